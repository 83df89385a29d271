/*
 * Runs a short-matrix CTC decoder and its double counterpart through the same checks on the
 * ten-frame line "x ab_dc_ x": the best path, where and at what cost the word abdc occurs, a miss
 * beyond the cost limit, the best of a word list, and the list form. check stores each decoder's
 * absolute cost and finally requires the two to agree within 0.01, once for the plain best-path
 * pair and once for the pair with a NaC-loop penalty.
 */
package de.evdetix.citlab.decoding;

import com.belmezo.misc.types.ConfMat;
import de.evdetix.citlab.decoding.interfaces.DecodingMatch;
import de.evdetix.citlab.decoding.interfaces.IDecodingOccurrence;
import de.evdetix.citlab.decoding.shortmat.CTCbPPenalNaCLoopShort;
import de.evdetix.citlab.decoding.shortmat.CTCbestPathShort;
import de.evdetix.citlab.decoding.types.MatchPosAndWord;
import de.evdetix.citlab.regexdecoding.RegexDecoderTest;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class CTCDecodersTest {

    /**
     * Both decoders of each pair share this matrix, and each one gets it through setInput.
     */
    private static final ConfMat LINE = RegexDecoderTest.confMat("x ab_dc_ x");

    /** The short decoder (as the search and the writing decoder use it) and its double twin. */
    private static void check(IDecodingOccurrence shortDec, IDecodingOccurrence doubleDec) {
        double[] costs = new double[2];
        IDecodingOccurrence[] decs = {shortDec, doubleDec};
        for (int k = 0; k < 2; k++) {
            IDecodingOccurrence d = decs[k];
            d.setInput(LINE);
            // NaC frames print as spaces, so the frames read x, space, a, b, NaC, d, c, NaC,
            // space, x.
            assertEquals("x ab dc  x", d.getBestPath().replace(ConfMat.NaC, ' '));
            // The search covers the whole line with a cost limit of 6.2, and the match must start
            // at the a frame, index 2.
            DecodingMatch m = d.getMatchCostsOcc("abdc", new DecodingMatch[1], 0, LINE.getLength(), 6.2)[0];
            assertEquals("abdc", m.getText());
            assertEquals(2, m.getStart());
            assertEquals(7, m.getEnd());
            costs[k] = m.getCostAbs();
            // no occurrence within the cost limit (checked as RegexDecodingTask does)
            assertTrue(d.getMatchCostsOcc("ddd", new DecodingMatch[1], 0, LINE.getLength(), 1.0)[0].getCostAbs() >= Double.MAX_VALUE);

            // Asks for the two best of four words; best[0] must cost exactly what the single-word
            // search found.
            DecodingMatch[] best = d.getMatchPosCostOcc(Arrays.asList("abc", "abdc", "xd", "bad"), 0, LINE.getLength(),
                    new MatchPosAndWord[2], null);
            assertEquals("abdc", best[0].getText());
            assertEquals(2, best[0].getStart());
            assertEquals(7, best[0].getEnd());
            assertEquals(costs[k], best[0].getCostAbs(), 1e-9);
            // the same alignment extended by a trailing NaC is no second match
            assertNotEquals("abdc", best[1].getText());

            // the list form gives the occurrence its own start and end, too
            List<DecodingMatch> occ = d.getMatchPosCostOcc(Arrays.asList("abdc"), 0, LINE.getLength(), 6.2,
                    new ArrayList<DecodingMatch>());
            assertEquals("abdc", occ.get(0).getText());
            assertEquals(2, occ.get(0).getStart());
            assertEquals(7, occ.get(0).getEnd());
        }
        // The short and double costs may differ by at most 0.01.
        assertEquals(costs[1], costs[0], 0.01);
    }

    @Test
    public void bestPathDecodersFindWordAndAgree() {
        check(new CTCbestPathShort(), new CTCbestPath());
    }

    @Test
    public void nacLoopDecodersFindWordAndAgree() {
        // The short decoder takes the NaC-loop penalty as the cost -log(0.4) ≈ 0.916, and the
        // double decoder takes it as the probability 0.4.
        check(new CTCbPPenalNaCLoopShort(-Math.log(0.4)), new CTCbPPenalNaCLoop(0.4));
    }
}
