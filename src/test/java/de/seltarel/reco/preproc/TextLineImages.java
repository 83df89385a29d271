package de.seltarel.reco.preproc;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Random;

/** Makes a gray text-line image (dark ink on a light, slightly noisy background) with Java2D. */
final class TextLineImages {

    static final int WIDTH = 240;
    static final int HEIGHT = 60;

    private TextLineImages() {
    }

    /** @param shear horizontal shear of the glyphs (x' = x + shear * y); 0 gives upright text */
    static double[][] line(double shear) {
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 28).deriveFont(AffineTransform.getShearInstance(shear, 0)));
        g.drawString("Hello quick", 10, 40);
        g.dispose();
        Random rnd = new Random(7);
        double[][] d = new double[HEIGHT][WIDTH];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                double v = 0.15 + 0.65 * img.getRaster().getSample(x, y, 0) / 255.0 + 0.03 * rnd.nextGaussian();
                d[y][x] = Math.max(0, Math.min(1, v));
            }
        }
        return d;
    }
}
