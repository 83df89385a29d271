/*
 * Tests the command-line tools that pack networks. The first test writes a plain-Java network,
 * pulls its preproc out with ExtractPreproc, then packs that preproc with a graph file and a
 * char-map text through CreateSNetworkTF. The second test packs a multi network through
 * CreateSNetworkTFMulti, whose two char maps are read from a fixed directory. Each tool is run
 * through its main method, and its output file is loaded back with Serializer.loadObject and
 * checked.
 */
package de.seltarel.tensorflow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.Serializer;

import de.seltarel.reco.preproc.SizeNormalizerSimple;
import de.seltarel.reco.types.DummySNet;
import de.seltarel.reco.types.SNetwork;
import de.seltarel.itrtech.reco.ISNetworkMulti.CMIdent;
import de.seltarel.tensorflow.types.SNetworkTF;
import de.seltarel.tensorflow.types.SNetworkTFMulti;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tools pack networks without TensorFlow's natives (TensorFlow 1.15 serves them for linux x86_64 only), so these
 * tests run on every machine; running a packed graph needs the natives.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateSNetworkTFTest {

    /**
     * Used both as the preproc's target size and as the -imageHeight argument, so every height
     * check compares against this one value.
     */
    static final int H = 16;

    /**
     * Gives each test a fresh directory that JUnit deletes afterwards; the multi test cannot put
     * its char maps here because that tool reads them from the working directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractedPreprocAndPackedGraphReload() throws Exception {
        // the preproc comes out of a plain-Java network file
        SizeNormalizerSimple pre = new SizeNormalizerSimple();
        pre.setTargetSize(H);
        DummySNet dummy = new DummySNet();
        CharMap<Integer> dm = new CharMap<>();
        dm.put(0, ConfMat.NaC);
        dummy.setCharmap(dm);
        File sprnn = tmp.newFile("line.sprnn");
        Serializer.writeFile(new SNetwork(dummy, "line", pre, null), sprnn);
        File preFile = new File(tmp.getRoot(), "preproc.bin");
        // Reads the serialized network and writes only its preproc, which the next line loads back
        // to check that target size 16 survived.
        ExtractPreproc.main(new String[] {"-net", sprnn.getPath(), "-out", preFile.getPath()});
        assertEquals(H, ((SizeNormalizerSimple) Serializer.loadObject(preFile.getPath())).getTargetSize());

        File pb = tmp.newFile("tiny.pb");
        Files.write(pb.toPath(), new byte[] {1, 2, 3}); // packed as bytes, imported only by init()
        File cm = tmp.newFile("charmap.txt");
        Files.write(cm.toPath(), "a\nb\nc\n".getBytes("UTF-8"));
        File out = new File(tmp.getRoot(), "tiny.tf");

        CreateSNetworkTF.main(new String[] {"-preproc", preFile.getPath(), "-net", pb.getPath(), "-cm", cm.getPath(),
            "-imageHeight", Integer.toString(H), "-out", out.getPath()});

        SNetworkTF net = (SNetworkTF) Serializer.loadObject(out.getPath());
        CharMap<Integer> map = net.getCharMap();
        // The three lines of charmap.txt give four keys in all, and the first line lands at key 1.
        assertEquals(4, map.keySet().size());
        assertEquals("a", map.get(1));
        assertEquals(H, ((SizeNormalizerSimple) net.getPreproc()).getTargetSize());
    }

    /** The multi tool needs no natives; its init always takes both char maps from multi/ under the working directory. */
    @Test
    public void multiToolPacksTheNetWithBothCharMaps() throws Exception {
        File dir = new File("multi");
        // Skips rather than fails when multi/ already exists, so the finally block never deletes a
        // directory this test did not create.
        Assume.assumeFalse("multi/ exists in the working directory", dir.exists());
        File reco = new File(dir, "cm_acme_hand.txt");
        File textType = new File(dir, "cm_acme_hand_tc.txt");
        try {
            assertTrue(dir.mkdir());
            Files.write(reco.toPath(), "a\nb\nc\n".getBytes("UTF-8"));
            Files.write(textType.toPath(), "x\ny\n".getBytes("UTF-8"));
            File pre = tmp.newFile("preproc.bin");
            Serializer.writeFile(new SizeNormalizerSimple(), pre);
            File pb = tmp.newFile("graph.pb");
            Files.write(pb.toPath(), new byte[] {1, 2, 3}); // packed as bytes, imported only by init()
            File out = new File(tmp.getRoot(), "multi.tf");

            // No -cm argument is passed; both char maps come from the files just written to
            // multi/.
            CreateSNetworkTFMulti.main(new String[] {"-preproc", pre.getPath(), "-net", pb.getPath(), "-out", out.getPath()});

            SNetworkTFMulti net = (SNetworkTFMulti) Serializer.loadObject(out.getPath());
            // The network takes the graph file's name, not the output file's.
            assertEquals("graph.pb", net.getName());
            assertEquals("a", net.getCharMap(CMIdent.CM_RECO.name()).get(1));
            // The two lines of the text-type file are expected to give three keys, one more than
            // the lines, as in the first test.
            assertEquals(3, net.getCharMap(CMIdent.CM_TEXTTYPE.name()).keySet().size());
        } finally {
            // The files are deleted before the directory because File.delete leaves a non-empty
            // directory in place.
            reco.delete();
            textType.delete();
            dir.delete();
        }
    }
}
