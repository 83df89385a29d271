package de.seltarel.writingdecoder;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WritingDecoderDevTest {

    private static final String CHARS = "\u0000abcdx ";

    /** One frame per char of path ('_' = NaC): that channel gets 0.88, the others 0.02 each. */
    static ConfMat confMat(String path) {
        CharMap<Integer> cm = new CharMap<Integer>();
        for (int i = 0; i < CHARS.length(); i++) {
            cm.put(i, CHARS.charAt(i));
        }
        double[][] m = new double[path.length()][CHARS.length()];
        for (int f = 0; f < path.length(); f++) {
            char c = path.charAt(f) == '_' ? ConfMat.NaC : path.charAt(f);
            for (int k = 0; k < CHARS.length(); k++) {
                m[f][k] = Math.log(CHARS.charAt(k) == c ? 0.88 : 0.02);
            }
        }
        ConfMat res = new ConfMat(cm);
        res.copyFrom(m);
        return res;
    }

    private static WritingDecoderDev decoder(boolean dynLimit) {
        WritingDecoderDev wd = new WritingDecoderDev();
        ParamSet ps = wd.getDefaultParamSet(new ParamSet());
        ps.getParam("calcDynLimit").setBoolean(dynLimit);
        wd.setParamSet(ps);
        wd.init();
        wd.setConfMat(confMat("x ab_dc_ x"));
        return wd;
    }

    @Test
    public void bestPathRegexAndDictionaryDecoding() {
        WritingDecoderDev wd = decoder(false);
        assertEquals("x abdc x", wd.getString(wd.getBestPath()));
        assertEquals(10, wd.getLength());

        IWritingDecoder.DecodedResult res = wd.getDecodedResult("(.*)?(?<XXX>ab[cd]*)(.*)?");
        assertEquals("x abdc x", res.getText());
        IWritingDecoder.Segment seg = res.getSegment("XXX");
        assertEquals("abdc", seg.getText());
        assertEquals(2, seg.getStart());
        assertEquals(8, seg.getEnd());
        assertTrue(seg.getScore() > 0.5);
        // the development variant decodes a compiled pattern over a chosen range
        IWritingDecoder.DecodedResult part = wd.getDecodedResult(wd.getCompiledRegEx("abdc"), 2, 8);
        assertEquals("abdc", part.getText());
        assertNull(wd.getDecodedResult("(.*)?zz(.*)?"));

        // dictionary: the best entry over the word's frames, then the entries ranked by cost
        Collection<String> dict = new ArrayList<>(Arrays.asList("abc", "abdc", "bad", "xd"));
        IWritingDecoder.BestResult best = wd.getBestResult(dict, 2, 8);
        assertEquals("abdc", best.getText());
        List<IWritingDecoder.BestResult> ranked = wd.getBestResults(dict, 2, 8, 3);
        assertEquals(3, ranked.size());
        assertEquals("abdc", ranked.get(0).getText());
        assertTrue(ranked.get(0).getCost() < ranked.get(1).getCost());
        assertTrue(ranked.get(0).getConfidence() > ranked.get(1).getConfidence());
    }

    @Test
    public void dynamicLimitWorksWithShortCalculation() {
        // MobileIndex switches calc.short on: the inner decoders then work on short matrices
        for (String shortCalc : new String[]{"false", "true"}) {
            System.setProperty("calc.short", shortCalc);
            try {
                WritingDecoderDev wd = decoder(true);
                assertEquals(shortCalc.equals("true"), wd.getDataBox().getClass().getSimpleName().equals("PathDecoder"));
                List<IWritingDecoder.BestResult> ranked = wd.getBestResults(Arrays.asList("abc", "abdc", "bad", "xd"), 2, 8, 2);
                assertEquals("abdc", ranked.get(0).getText());
            } finally {
                System.clearProperty("calc.short");
            }
        }
    }
}
