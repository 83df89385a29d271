package de.evdetix.citlab.regexdecoding;

import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import de.evdetix.citlab.regexdecoding.RegexDecodingResult.RegexEntry;
import de.evdetix.citlab.regexdecoding.calculator.Graph;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class RegexDecoderTest {

    static final String CHARS = "\u0000abcdx ";

    static ConfMat confMat(String path) {
        CharMap<Integer> cm = new CharMap<Integer>();
        for (int i = 0; i < CHARS.length(); i++) cm.put(i, CHARS.charAt(i));
        double[][] m = new double[path.length()][CHARS.length()];
        for (int f = 0; f < path.length(); f++) {
            char c = path.charAt(f) == '_' ? '\u0000' : path.charAt(f);
            for (int k = 0; k < CHARS.length(); k++) {
                m[f][k] = Math.log(CHARS.charAt(k) == c ? 0.88 : 0.02);
            }
        }
        ConfMat res = new ConfMat(cm);
        res.copyFrom(m);
        return res;
    }

    @Test
    public void explore0() {
        for (String rx : new String[]{".*", "abc*", "ab[cd]*", "ab(c|d)", "ab(c|d)*", "(.*)?(?<XXX>ab)(.*)?", "(?<XXX>ab[cd]*)"}) {
            RegexDecoder dec = new RegexDecoder(true);
            dec.setConfusion(confMat("x ab_dc_ x"));
            try {
                CompiledRegEx re = dec.compile(rx);
                RegexDecodingResult r = dec.decode(re);
                System.out.println(rx + " -> " + (r == null ? null : r.getText() + " raw=" + r.rawText));
            } catch (Exception e) { System.out.println(rx + " -> " + e); }
        }
    }

    @Test
    public void explore() {
        for (boolean s : new boolean[]{true, false}) {
            ConfMat cm = confMat("x ab_dc_ x");
            RegexDecoder dec = new RegexDecoder(s);
            dec.enableGraphCache();
            dec.setConfusion(cm);
            Graph g = dec.buildGraph("(.*)?(?<XXX>ab[cd]*)(.*)?");
            CompiledRegEx re = new CompiledRegEx(g);
            re.setLimit(dec.limit);
            RegexDecodingResult r = dec.decode(re);
            System.out.println("short=" + s + " text=" + r.getText() + " raw=" + r.rawText + " cost=" + r.getCostAbs());
            for (RegexEntry e : r.entriesForGroup("XXX")) System.out.println("  " + e.getText() + " " + e.getStart() + " " + e.getEnd() + " " + e.getCostAbs());
            dec.createDict("w", new ArrayList<String>(Arrays.asList("abc", "abdc", "xd", "bad")));
            CompiledRegEx re2 = dec.compile("(.*)?(?<XXX>[[:w:]])(.*)?");
            RegexDecodingResult r2 = dec.decode(re2);
            System.out.println(" dict text=" + r2.getText() + " raw=" + r2.rawText);
            for (RegexEntry e : r2.entriesForGroup("XXX")) System.out.println("  " + e.getText() + " " + e.getStart() + " " + e.getEnd() + " " + e.getCostAbs());
        }
    }
    @Test
    public void explore2() {
        String[][] cases = {{"ab_dc", "(?<XXX>[[:w:]])"}, {"x ab_dc_ x", "(?<XXX>abc|abdc|xd)"}, {"x ab_dc_ x", "(.*)?(?<XXX>abc|abdc|xd)(.*)?"}, {"ab_dc", "[[:w:]]"}, {"x ab_dc", "x [[:w:]]"}, {"x ab_dc", ".*[[:w:]]"}, {"x ab_dc", "(x )?[[:w:]]"}};
        for (boolean s : new boolean[]{true, false})
        for (String[] c : cases) {
            RegexDecoder dec = new RegexDecoder(s);
            dec.setConfusion(confMat(c[0]));
            dec.createDict("w", new ArrayList<String>(Arrays.asList("abc", "abdc", "xd", "bad")));
            try {
                RegexDecodingResult r = dec.decode(dec.compile(c[1]));
                System.out.println(s + " " + c[0] + " " + c[1] + " -> " + (r == null ? null : r.getText() + " raw=" + r.rawText + " cost=" + r.getCostAbs()));
            } catch (Exception e) { System.out.println(c[1] + " -> " + e); e.printStackTrace(System.out); }
        }
    }
    @Test
    public void explore3() {
        for (boolean s : new boolean[]{true, false}) {
            RegexDecoder dec = new RegexDecoder(s);
            dec.setConfusion(confMat("ab_dc"));
            ArrayList<String> w = new ArrayList<String>(Arrays.asList("abc", "abdc", "xd", "bad"));
            de.evdetix.citlab.regexdecoding.graph.NFATable nfa = (de.evdetix.citlab.regexdecoding.graph.NFATable) de.evdetix.citlab.regexdecoding.graph.GraphBuilder.buildFromDictionary(w);
            de.evdetix.citlab.regexdecoding.types.IGraph g = s ? Graph.newInstanceExactBPShort(nfa) : Graph.newInstanceExactBP(nfa);
            CompiledRegEx re = new CompiledRegEx(g); re.setLimit(dec.limit);
            RegexDecodingResult r = dec.decode(re);
            System.out.println("dictgraph " + s + " -> " + (r == null ? null : r.getText() + " cost=" + r.getCostAbs()));
            nfa = (de.evdetix.citlab.regexdecoding.graph.NFATable) de.evdetix.citlab.regexdecoding.graph.GraphBuilder.buildFromWords(w);
            g = s ? Graph.newInstanceExactBPShort(nfa) : Graph.newInstanceExactBP(nfa);
            re = new CompiledRegEx(g); re.setLimit(dec.limit);
            r = dec.decode(re);
            System.out.println("wordsgraph " + s + " -> " + (r == null ? null : r.getText() + " cost=" + r.getCostAbs()));
            re = new CompiledRegEx(g.copy()); re.setLimit(dec.limit);
            r = dec.decode(re);
            System.out.println("copy " + s + " -> " + (r == null ? null : r.getText() + " cost=" + r.getCostAbs()));
        }
    }
    @Test
    public void explore4() throws Exception {
        for (boolean s : new boolean[]{false, true}) {
            RegexDecoder dec = new RegexDecoder(s);
            dec.setConfusion(confMat("ab_dc"));
            dec.createDict("w", new ArrayList<String>(Arrays.asList("abc", "abdc", "xd", "bad")));
            CompiledRegEx re = dec.compile("[[:w:]]");
            Graph g = (Graph) re.getGraph();
            System.out.println("mode " + s + " knots=" + g.getKnots().size() + " ends=" + g.getKnotsEnd().size());
            for (Object k : g.getKnots()) {
                de.evdetix.citlab.regexdecoding.calculator.StateDft st = (de.evdetix.citlab.regexdecoding.calculator.StateDft) k;
                StringBuilder b = new StringBuilder();
                for (Object o : st.getStatesBefore()) b.append(((de.evdetix.citlab.regexdecoding.calculator.StateDft) o).id).append(g.getKnots().contains(o) ? "" : "!").append(',');
                System.out.println("  id=" + st.id + " " + st.getClass().getSimpleName() + " ch=" + new String(st.characters) + " acc=" + st.isAccepting() + " end=" + g.getKnotsEnd().contains(st) + " before=" + b);
            }
            try { System.out.println(" cost=" + dec.decode(re).getText()); } catch (Exception e) { System.out.println(e); }
        }
    }
}
