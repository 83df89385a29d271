package de.evdetix.citlab.regexdecoding;

import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.ArrayUtil;
import de.evdetix.citlab.regexdecoding.RegexDecodingResult.RegexEntry;
import de.evdetix.citlab.regexdecoding.calculator.Graph;
import de.evdetix.citlab.regexdecoding.calculator.StateDft;
import de.evdetix.citlab.regexdecoding.graph.CycleDetector;
import de.evdetix.citlab.regexdecoding.graph.GraphBuilder;
import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterDflt;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterDict;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterOperator;
import de.evdetix.citlab.regexdecoding.types.IKnotDict;
import de.evdetix.citlab.regexdecoding.types.IKnotGraph;
import de.evdetix.citlab.regexdecoding.util.AlphabetMapper;
import de.evdetix.citlab.regexdecoding.util.NfaFragment;
import de.evdetix.citlab.regexdecoding.util.NfaState;
import de.evdetix.citlab.regexdecoding.util.RegexCompiler;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RegexDecoderTest {

    public static final String CHARS = "\u0000abcdx ";

    /** One frame per char of path ('_' = NaC): that channel gets 0.88, the others 0.02 each. */
    public static ConfMat confMat(String path) {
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

    /** As RegexDecodingTask does it: the match in group XXX, anywhere in the line. */
    private static RegexEntry search(RegexDecoder dec, String re) {
        CompiledRegEx regEx = new CompiledRegEx(dec.buildGraph("(.*)?(?<XXX>" + re + ")(.*)?"));
        regEx.setLimit(dec.limit);
        RegexDecodingResult res = dec.decode(regEx);
        assertEquals("x abdc x", res.getText());
        return res.entriesForGroup("XXX").get(0);
    }

    @Test
    public void regexAndWordListFindBestMatchInShortAndDoubleMode() {
        ConfMat cm = confMat("x ab_dc_ x");
        double[] costs = new double[2];
        for (int mode = 0; mode < 2; mode++) {
            RegexDecoder dec = new RegexDecoder(mode == 0);
            dec.enableGraphCache();
            dec.setConfusion(cm);
            RegexEntry e = search(dec, "ab[cd]*");
            assertEquals("abdc", e.getText());
            assertEquals(2, e.getStart());
            assertEquals(8, e.getEnd());
            costs[mode] = e.getCostAbs();

            dec.createDict("w", new ArrayList<String>(Arrays.asList("abc", "abdc", "xd", "bad")));
            e = search(dec, "[[:w:]]");
            assertEquals("abdc", e.getText());
            assertEquals(2, e.getStart());
            assertEquals(costs[mode], e.getCostAbs(), 1e-9);

            // a dictionary right after the root (the start states of a graph)
            dec.setConfusion(confMat("ab_dc"));
            assertEquals("abdc", dec.decode(dec.compile("[[:w:]]")).getText());
            // too few frames for the pattern: no result
            assertNull(dec.decode(dec.compile("abdcabdc")));
        }
        assertEquals(costs[1], costs[0], 0.01);
    }

    @Test
    public void cyclesOtherThanSelfLoopsAreRejected() {
        RegexDecoder dec = new RegexDecoder(true);
        dec.setConfusion(confMat("ab_dc"));
        try {
            dec.buildGraph("ab(c|d)*");
            fail();
        } catch (RuntimeException expected) {
            assertEquals("Circle found!", expected.getMessage());
        }
    }

    @Test
    public void characterCompareToIsZeroExactlyWhenEqual() {
        IMyCharacter[] meta = {new CharacterOperator('*'), new CharacterDict("w"), CycleDetector.anyChar};
        assertEquals(2, ArrayUtil.indexOf(meta, CycleDetector.anyChar));
        assertEquals(-1, ArrayUtil.indexOf(meta, new CharacterDflt(' ')));
        assertEquals(0, new CharacterDflt('a').compareTo(new CharacterDflt('a')));
        assertTrue(new CharacterDflt('a').compareTo(new CharacterDflt('b')) < 0);
        assertTrue(new CharacterDict("w").compareTo(new CharacterDict("v")) != 0);
    }

    @Test
    public void veryImprobableFrameDoesNotHideTheMatch() {
        // the second frame is blank; 'a' and 'b' are both below e^-25 there
        double[][] m = new double[2][CHARS.length()];
        for (int k = 0; k < CHARS.length(); k++) {
            m[0][k] = Math.log(k == 1 ? 0.88 : 0.02);
            m[1][k] = Math.log(k == 0 ? 0.96 : k == 1 ? 1e-12 : k == 2 ? 1e-13 : 0.01);
        }
        ConfMat cm = confMat("ab");
        cm.copyFrom(m);
        for (int mode = 0; mode < 2; mode++) {
            RegexDecoder dec = new RegexDecoder(mode == 0);
            dec.setConfusion(cm);
            RegexDecodingResult res = dec.decode(dec.compile("a[ab]"));
            assertEquals("ab", res == null ? null : res.getText());
        }
    }

    @Test
    public void optionalPartInsideRepetitionCompiles() {
        // an epsilon cycle while the graph is built
        RegexDecoder dec = new RegexDecoder(true);
        dec.setConfusion(confMat("x_a_a"));
        assertEquals("xaa", dec.decode(dec.compile("x(a?)*")).getText());
    }

    @Test
    public void nacLoopOffsetOnOneCharacterLoopInDoubleMode() {
        // as WritingDecoder sets its regexNacLoop
        RegexDecoder dec = new RegexDecoder(false);
        dec.setConfusion(confMat("aa_a"));
        CompiledRegEx loop = dec.compile("a+");
        loop.setTransitionOffset(ConfMat.NaC, ConfMat.NaC, 0.5);
        assertEquals("aa", dec.decode(loop).getText());
    }

    /** As RegexDecodingTask's pre-filter: the least mean cost of the regex over each char's cheapest frame. */
    private static double leastCost(String re, ConfMat cm) {
        NfaFragment f = new RegexCompiler().compile(re);
        f.alphabet = new AlphabetMapper(cm.getCharMap());
        for (NfaState s : f.states) {
            s.mapper = f.alphabet;
            s.forwardEdges = new HashMap<>();
            for (Map.Entry<String, List<NfaState>> e : s.stringEdges.entrySet()) {
                s.forwardEdges.put(f.alphabet.alphabetOf(e.getKey(), null), e.getValue());
            }
            for (Map.Entry<IMyCharacter, List<NfaState>> e : s.charEdges.entrySet()) {
                s.forwardEdges.put(f.alphabet.alphabetOf(null, e.getKey()), e.getValue());
            }
        }
        return f.shortestCost(cm.getLeastCostValues());
    }

    @Test
    public void preFilterKeepsTextBetweenNamedGroupsAndReadsEachQuantifier() {
        ConfMat cm = confMat("ab");
        // 'd' never shows, so it makes the pattern costly; the group syntax alone is removed
        assertEquals((2 * -Math.log(0.88) - Math.log(0.02)) / 3, leastCost("(?<g>a)d(?<h>b)", cm), 1e-9);
        // a {min,max} quantifier followed by a {count} one
        assertEquals(-Math.log(0.88), leastCost("a{3,4}b{2}", cm), 1e-9);
    }

    @Test
    public void copiedGraphKeepsItsDictionaryState() {
        for (int mode = 0; mode < 2; mode++) {
            IKnotGraph knots = GraphBuilder.buildFromRegex("a[[:w:]]", new CycleDetector());
            Graph copy = (Graph) (mode == 0 ? Graph.newInstanceExactBPShort(knots) : Graph.newInstanceExactBP(knots)).copy();
            int dicts = 0;
            for (StateDft state : copy.getKnots()) {
                if (state instanceof IKnotDict && "w".equals(((IKnotDict) state).getDictname())) {
                    dicts++;
                }
            }
            assertEquals(1, dicts);
        }
    }
}
