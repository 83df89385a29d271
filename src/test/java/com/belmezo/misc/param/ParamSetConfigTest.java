/*
 * Exercises the parameter package end to end: a sample set of four typed params is written as CSV
 * or as a serialized object, reloaded through Config.load and compared value by value. Further
 * tests cover change-notification counts, string conversion into a param's type, command-line
 * parsing, prefix-scoped access through ParamAccessAdapter, a null string in the variant text
 * round trip and path recovery from a zip URI.
 */
package com.belmezo.misc.param;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmezo.misc.Task;
import com.belmezo.misc.Variant;
import com.belmezo.misc.VariantData;
import com.belmezo.misc.path.PathUtils;
import com.belmezo.misc.util.Serializer;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.sql.Types;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ParamSetConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ParamSet sample() {
        ParamSet ps = new ParamSet();
        ps.setParam("width", 12);
        ps.setParam("verbose", true);
        ps.setParam(new Param("classes", "member classes", "a.B;c.D"));
        ps.setParam(new NumericalParam("scale", 0.5, 1.0, 0.0, 0.1, 2.0, 0.1, true, "scale factor"));
        return ps;
    }

    /**
     * Checks the description and the numerical upper bound as well as the values, so a loader that
     * keeps values but drops metadata fails here.
     */
    private static void assertSample(ParamSet ps) throws Exception {
        assertEquals(12, ps.getInt("width"));
        assertTrue(ps.getBoolean("verbose"));
        assertEquals("a.B;c.D", ps.getString("classes"));
        assertEquals("member classes", ps.getParam("classes").getDescr());
        NumericalParam scale = ps.getNumericalParam("scale");
        assertEquals(0.5, scale.getDouble(), 0.0);
        assertEquals(2.0, scale.getMax(), 0.0);
        assertTrue(scale.checkRange());
    }

    @Test
    public void csvConfigRoundTripAndChangeListener() throws Exception {
        File csv = tmp.newFile("params.csv");
        Files.write(csv.toPath(), sample().toCSV().getBytes(StandardCharsets.UTF_8));

        ParamSet loaded = Config.load(csv.getPath());
        assertSample(loaded);
        // The int given to setParam must come back typed as java.sql.Types.INTEGER, not as text,
        // after the CSV round trip.
        assertEquals(Types.INTEGER, loaded.getParam("width").getType());

        // A one-element array lets the anonymous listener bump a count the test can read.
        final int[] calls = {0};
        loaded.addNotificationListener(new Task() {
            @Override
            public void run() {
                calls[0]++;
            }
        });
        loaded.setInt("width", 7);
        assertEquals(1, calls[0]);
        loaded.setParam("added", 1.5); // the added event, then the new param carries the listener
        assertEquals(2, calls[0]);
        // The listener was added before this param existed, so this third call shows the new param
        // took it over.
        loaded.getParam("added").setDouble(2.5);
        assertEquals(3, calls[0]);

        // typed setters convert into the param's type, or refuse
        assertTrue(loaded.getParam("width").copyFrom("42"));
        assertEquals(42, loaded.getInt("width"));
        // A string that does not parse as an int is refused and leaves the earlier value 42 in
        // place.
        assertFalse(loaded.getParam("width").copyFrom("many"));
        assertEquals(42, loaded.getInt("width"));
    }

    @Test
    public void csvConfigWithNonAsciiTextLoadsAsCsv() throws Exception {
        ParamSet ps = sample();
        // The non-ASCII description and value must not make the loader take the UTF-8 file for
        // binary.
        ps.setParam(new Param("unit", "Maßeinheit", "µm"));
        File csv = tmp.newFile("unit.csv");
        Files.write(csv.toPath(), ps.toCSV().getBytes(StandardCharsets.UTF_8));

        ParamSet loaded = Config.load(csv.getPath());
        assertSample(loaded);
        assertEquals("µm", loaded.getString("unit"));
    }

    @Test
    public void serializerWritesAndLoadsParamSet() throws Exception {
        File bin = tmp.newFile("params.bin");
        Serializer.writeFile(sample(), bin.getPath());

        assertSample((ParamSet) Serializer.loadObject(bin.getPath()));
        // The same file read through Config.load must be recognised as serialized rather than as
        // CSV.
        assertSample(Config.load(bin.getPath())); // detected as binary
    }

    @Test
    public void commandLineOptionGivenLast() throws Exception {
        ParamSet ps = new ParamSet();
        ps.setParam("quiet", false);
        ps.setParam("width", 12);
        // Here -width takes 3 as its value, and -quiet, with no token after it, sets the boolean
        // to true.
        ParamSet.parse(ps, new String[] {"-width", "3", "-quiet"}, ParamSet.ParseMode.STRICT);
        assertEquals(3, ps.getInt("width"));
        assertTrue(ps.getBoolean("quiet")); // a flag given last stands alone

        ParamSet late = new ParamSet();
        // The arguments are stored first and are looked at only when a matching param is added
        // later.
        late.setCommandLineArgs(new String[] {"-width"});
        late.setParam("width", 12); // the option lacks its value: logged, the value stays
        assertEquals(12, late.getInt("width"));
    }

    @Test
    public void adapterWithRootKeyReachesItsParams() throws Exception {
        ParamSet ps = new ParamSet();
        ps.setParam(new NumericalParam("net/scale", 0.5, 1.0, 0.0, 0.1, 2.0, 0.1, true, "scale factor"));
        // The adapter works on params whose names start with net/.
        ParamAccessAdapter paa = new ParamAccessAdapter(ps, "net/");
        assertTrue(paa.checkRange());
        assertArrayEquals(new double[] {0.5}, paa.getValues(), 0.0);
        assertFalse(paa.isOptimizingOn());
        // Making the param active turns optimizing on and puts its value among the active values.
        ps.getNumericalParam("net/scale").setActive(true);
        assertTrue(paa.isOptimizingOn());
        assertArrayEquals(new double[] {0.5}, paa.getActiveValues(), 0.0);
    }

    @Test
    public void nullStringSurvivesTextRoundTrip() throws Exception {
        VariantData data = new VariantData();
        // A null string turned into text and parsed back must still read as null, not as an empty
        // or literal string.
        data.fromText(new Variant((String) null).getData().toText());
        assertNull(new Variant(data).getString());
    }

    @Test
    public void pathFromUriKeepsItsFileSystem() throws Exception {
        URI zip = URI.create("jar:" + new File(tmp.getRoot(), "a.zip").toURI());
        try (FileSystem fs = FileSystems.newFileSystem(zip, Collections.singletonMap("create", "true"))) {
            URI uri = fs.getPath("/images/p.jpg").toUri();
            // The URI points inside the zip archive, so equality shows fromUri resolved it in that
            // file system and not in the default one.
            assertEquals(uri, PathUtils.fromUri(uri).toUri());
        }
    }
}
