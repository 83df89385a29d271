package de.seltarel.writingdecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;

import de.seltarel.itrtech.writingdecoder.IWritingDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WritingDecoderDevTest {

    static final String CHARS = "\u0000 abcdefghijklmnopqrstuvwxyz";

    /** one frame per character, 0.88 on it and the rest spread over the others */
    static ConfMat confMat(String text) {
        CharMap<Integer> cm = new CharMap<Integer>();
        for (int i = 0; i < CHARS.length(); i++) {
            cm.put(i, i == 0 ? ConfMat.NaC : CHARS.charAt(i));
        }
        double[][] m = new double[text.length()][CHARS.length()];
        for (int f = 0; f < text.length(); f++) {
            for (int k = 0; k < CHARS.length(); k++) {
                m[f][k] = Math.log(CHARS.charAt(k) == text.charAt(f) ? 0.88 : 0.12 / (CHARS.length() - 1));
            }
        }
        ConfMat res = new ConfMat(cm);
        res.copyFrom(m);
        return res;
    }

    @Test
    public void decodesBestPathRegexAndDictionary() {
        System.setProperty("NETWORK_LOAD_ONDEMAND", "true");
        WritingDecoderDev dec = new WritingDecoderDev();
        dec.setParamSet(dec.getDefaultParamSet(new ParamSet()));
        dec.init();
        ConfMat cm = confMat(" the quick fox ");
        dec.setConfMat(cm);
        assertEquals(" the quick fox ", cm.getString(dec.getBestPath()).replace("\u0000", ""));

        IWritingDecoder.DecodedResult res = dec.getDecodedResult("(.*)?(?<XXX>qu[a-z]ck)(.*)?");
        assertNotNull(res);
        IWritingDecoder.Segment seg = res.getSegment("XXX");
        assertEquals("quick", seg.getText());
        assertEquals(5, seg.getStart());
        assertTrue(seg.getScore() > 0.5);

        IWritingDecoder.BestResult best = dec.getBestResult(Arrays.asList("fix", "fox", "box"), 11, 14);
        assertEquals("fox", best.getText());
        assertTrue(best.getConfidence() > 0.5);
    }
}
