/*
 * Tests the TensorFlow network wrappers without running a graph. The graph file is a stub text
 * file, and a subclass overrides runNetworkTensorflow to return fixed outputs. Char map files are
 * written to a temporary folder. The tests check that a net without preprocessing can be built,
 * that per-char-map matrices are cached across setInputs and setInput calls, and, through
 * reflection on imgProcess, how the speech net scales and orders the pixels it feeds.
 */
package de.seltarel.tensorflow.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageSource;
import de.seltarel.itrtech.reco.ISNetworkMulti.CMIdent;
import de.seltarel.reco.cache.ConfMatCacheTransient;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TensorFlow's natives load on linux x86_64 alone, so the graph's run is replaced by fixed outputs: image i of a
 * batch reads char i + 1 of each char map ('a'/'x', then 'b'/'y').
 */
public class SNetworkTFMultiTest {

    /**
     * The enum names key both the char map files and the output map.
     */
    private static final String RECO = CMIdent.CM_RECO.name();
    private static final String TYPE = CMIdent.CM_TEXTTYPE.name();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 to a new file in the per-test folder and returns its path; newFile
     * throws if the name is already used in the same test.
     */
    private String file(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getPath();
    }

    /**
     * Gives each image three frames of -9 with 0 at channel i + 1, so image i reads the (i + 1)th
     * channel in every frame. It needs images <= channels - 2, or the index runs out of the frame.
     */
    private static double[][][] frames(int images, int channels) {
        double[][][] out = new double[images][3][channels];
        for (int i = 0; i < images; i++) {
            for (double[] frame : out[i]) {
                Arrays.fill(frame, -9);
                frame[i + 1] = 0;
            }
        }
        return out;
    }

    /**
     * The decoded text of the matrix at position image for the given char map.
     */
    private static String text(SNetworkTFMulti net, String charMap, int image) {
        return net.getConfMats(charMap).get(image).toString();
    }

    @Test
    public void netWithoutPreprocInitialises() throws Exception {
        Map<String, String> charMaps = new HashMap<>();
        charMaps.put(RECO, file("reco.txt", "a\nb\n"));
        SNetworkTFMulti net = new SNetworkTFMulti(null, file("graph.pb", "pb"), charMaps, 16);
        // a net may come without preprocessing, which update already allows
        net.initPreproc();
    }

    @Test
    public void cachedCallGivesEachCharMapItsOwnMatrix() throws Exception {
        Map<String, String> charMaps = new HashMap<>();
        charMaps.put(RECO, file("reco.txt", "a\nb\nc\n"));
        charMaps.put(TYPE, file("type.txt", "x\ny\n"));
        // Each map gets one channel more than it has lines: 4 channels for a, b, c and 3 for x, y.
        SNetworkTFMulti net = new SNetworkTFMulti(null, file("graph.pb", "pb"), charMaps, 16) {
            @Override
            public Map<String, double[][][]> runNetworkTensorflow(List<HybridImage> images) {
                Map<String, double[][][]> out = new HashMap<>();
                out.put(RECO, frames(images.size(), 4));
                out.put(TYPE, frames(images.size(), 3));
                return out;
            }
        };
        // Without a cache the second call could not be served from stored matrices.
        net.setCache(new ConfMatCacheTransient());
        // An all-ones image beside an all-zeros one, so the two inputs differ and are cached
        // separately.
        double[][] bright = new double[16][20];
        for (double[] row : bright) {
            Arrays.fill(row, 1);
        }
        List<ImageSource> two = Arrays.<ImageSource>asList(HybridImage.fromDoubles(new double[16][20]),
                HybridImage.fromDoubles(bright));

        // true here means the inputs were not yet cached.
        assertTrue(net.setInputs(two));
        net.update();
        // the second call is served from the cache
        assertFalse(net.setInputs(two));
        net.update();
        // The three identical frames decode to a single character.
        assertEquals("a", text(net, RECO, 0));
        assertEquals("x", text(net, TYPE, 0));
        assertEquals("b", text(net, RECO, 1));
        assertEquals("y", text(net, TYPE, 1));
        // A single cached image returns false, and its matrices move to position 0 while keeping
        // the second image's "b" and "y".
        assertFalse(net.setInput(two.get(1)));
        assertEquals("b", text(net, RECO, 0));
        assertEquals("y", text(net, TYPE, 0));
    }

    @Test
    public void speechNetRescalesATallImageAndFeedsItColumnByColumn() throws Exception {
        SNetworkTFSpeech net = new SNetworkTFSpeech(null, file("graph.pb", "pb"), file("map.txt", "a\n"), 4, 1);
        Method imgProcess = SNetworkTFSpeech.class.getDeclaredMethod("imgProcess", List.class, int.class);
        imgProcess.setAccessible(true);
        // An 8 x 6 image with a vertical bar of 1s in column 2.
        double[][] bar = new double[8][6];
        for (double[] row : bar) {
            row[2] = 1;
        }
        // 8 rows for a net 4 high: scaled to 4 rows, then width w, height h is fed at w * 4 + h
        float[] fed = (float[]) imgProcess.invoke(net, Arrays.asList(HybridImage.fromDoubles(bar)), 6);
        // Column 2 at row 3 sits at 2 × 4 + 3 = 11 and column 3 at 15. The bar's 1 arrives as 0
        // and the background's 0 as 1, so the fed values are inverted.
        assertEquals(0, fed[2 * 4 + 3], 0.01);
        assertEquals(1, fed[3 * 4 + 3], 0.01);
    }
}
