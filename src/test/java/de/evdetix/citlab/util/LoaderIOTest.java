/*
 * Checks how LoaderIO.createImageHolder loads a line image together with the side files named
 * after it. The test writes a gray PNG into a temporary folder, plus a ".txt" target file and a
 * ".info" file of alternating key and value lines. It then asks the holder for the image, the
 * target and the info map. It also checks that the holder survives Java serialisation and reloads
 * its image from the path. Finally, a bare image with no side files must still load, with no
 * target and only the image path in its info.
 */
package de.evdetix.citlab.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.evdetix.citlab.citech.trainer.loader.IImageLoader;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.util.PolygonUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoaderIOTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a blank w x h gray PNG and returns its path. That path is both the holder's unique id
     * and the prefix of the ".txt" and ".info" files.
     */
    private String image(String name, int w, int h) throws Exception {
        File f = tmp.newFile(name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY), "png", f);
        return f.getPath();
    }

    @Test
    public void holderLoadsImageTargetAndInfoOnDemand() throws Exception {
        String path = image("line.png", 40, 12);
        Charset cs = Charset.defaultCharset();
        // The two target lines come back joined by "\n", as "Hello\nworld".
        Files.write(new File(path + ".txt").toPath(), Arrays.asList("Hello", "world"), cs);
        // alternating key and value lines; an unpaired last line is ignored
        Files.write(new File(path + ".info").toPath(), Arrays.asList("MASK", "[[0,0];[39,0];[39,11]]:[[1,1];[2,2];[3,1]]",
                "DEBUG_DESCR", "a line", "trafo", "shift", "writer", "w7", "unpaired"), cs);

        IImageLoader.IImageHolder holder = LoaderIO.createImageHolder(path);
        assertEquals(path, holder.getUniqueId());
        HybridImage img = holder.getImage();
        assertEquals(40, img.getWidth());
        assertEquals(12, img.getHeight());
        // Getting the same object twice shows the image is loaded once and then kept.
        assertSame(img, holder.getImage());
        assertEquals("Hello\nworld", holder.getTarget());
        // The MASK value holds two polygons separated by ':', and each one is parsed into a
        // Polygon2DInt.
        List<Polygon2DInt> mask = (List<Polygon2DInt>) holder.getInfo().get("MASK");
        assertEquals(2, mask.size());
        assertEquals("[[1,1];[2,2];[3,1]]", PolygonUtil.toText(mask.get(1)));
        // The parsed mask list is the same object as the image's MASK property, not a copy.
        assertSame(mask, img.getProperty("MASK"));
        assertEquals("a line", img.getProperty("DEBUG_DESCR"));
        // The "trafo" key from the file is stored under "trafo_orig".
        assertEquals("shift", holder.getInfo().get("trafo_orig"));
        assertEquals("w7", holder.getInfo().get("writer"));
        assertEquals(path, holder.getInfo().get("img_dir"));
        // The five entries are the four key and value pairs from the file plus img_dir; the
        // unpaired "unpaired" line adds nothing.
        assertEquals(5, holder.getInfo().size());

        // the image is not serialised; a copy loads it again
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(data)) {
            out.writeObject(holder);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data.toByteArray()))) {
            IImageLoader.IImageHolder copy = (IImageLoader.IImageHolder) in.readObject();
            assertEquals(40, copy.getImage().getWidth());
            assertEquals("Hello\nworld", copy.getTarget());
        }

        // without target and info files the default holder still loads the image
        IImageLoader.IImageHolder bare = LoaderIO.createImageHolder(image("bare.png", 8, 5));
        assertEquals(5, bare.getImage().getHeight());
        assertNull(bare.getTarget());
        // With no side files, img_dir is the only info entry.
        assertEquals(1, bare.getInfo().size());
    }
}
