/*
 * Turns a formatted string into a gray-value double matrix of a given height. The text is drawn
 * with AWT in black on white in a Courier font at twice the target height, then converted to
 * doubles and cropped tightly to the ink. A margin is padded around it before the matrix is
 * rescaled to the requested height. A shared scratch graphics context supplies font metrics before
 * the drawing image's size is known.
 */
package de.seltarel.imaging.util;

import de.seltarel.imaging.algo.inverse_gray_matrix.AutoCropFilter;
import de.seltarel.imaging.algo.inverse_gray_matrix.GrayMatrixScaler;
import de.seltarel.imaging.convert.ImageConverter;
import de.seltarel.math.util.MatrixUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Formatter;

/**
 *
 * Renders text into gray value matrices.
 *
 *
 */
public final class TextRenderer {

    /**
     * Its only purpose is to supply scratchGraphics for measuring text; nothing is drawn on it.
     */
    private static final BufferedImage scratchImage = new BufferedImage(10, 10, BufferedImage.TYPE_BYTE_GRAY);

    private static final Graphics2D scratchGraphics = scratchImage.createGraphics();

    private static double[][] renderText(String msg, int height) {

        // Rendering at twice the target height gives the later downscale more detail. For
        // height=20 the font is 40 and border is 20, so there is a 20-pixel margin above the
        // tallest ascent.
        int fontSize = 2 * height;
        Font f = new Font("Courier", Font.PLAIN, fontSize);
        FontMetrics fm = scratchGraphics.getFontMetrics(f);

        int textWidth = fm.stringWidth(msg);
        int up = fm.getMaxAscent();
        int down = fm.getMaxDescent();
        int border = fontSize / 2;
        // Width allows one font size of space on each side of the text; height covers ascent,
        // descent and one font size more.
        BufferedImage image = new BufferedImage(textWidth + fontSize * 2, up + down + fontSize, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g2d = image.createGraphics();

        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setBackground(Color.WHITE);
        g2d.setPaint(Color.BLACK);
        g2d.setFont(f);
        g2d.clearRect(0, 0, image.getWidth(), image.getHeight());
        g2d.drawString(msg, fontSize, up + border);
        g2d.dispose();
        double[][] raw = ImageConverter.imageToDoubles(image);
        raw = AutoCropFilter.cropTight(raw);
        // The padding is a third of the second size entry from sizeChecked, but at least 1, so a
        // value of 31 gives 10 on every side.
        int inflate = Math.max(1, MatrixUtil.sizeChecked(raw, false)[1] / 3);

        double[][] fat = MatrixUtil.padMatrix(raw, inflate, inflate, inflate, inflate);
        double[][] ret;
        try {
            ret = GrayMatrixScaler.resizeSecondAxis(fat, height, true);
        } catch (Exception ex) {
            // If scaling fails, a blank zero-filled height x height matrix is returned instead.
            ret = new double[height][height];
        }

        return ret;
    }

    /**
     * Formats with java.util.Formatter in the default locale, so renderText(12, "%d%%", 5) renders
     * "5%".
     */
    public static double[][] renderText(int height, String fmt, Object... args) {
        Formatter fm = new Formatter();
        fm.format(fmt, args);
        return renderText(fm.toString(), height);
    }
}
