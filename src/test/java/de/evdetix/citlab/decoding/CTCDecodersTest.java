package de.evdetix.citlab.decoding;

import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import de.evdetix.citlab.decoding.interfaces.DecodingMatch;
import de.evdetix.citlab.decoding.interfaces.IDecodingOccurrence;
import de.evdetix.citlab.decoding.shortmat.CTCbPPenalNaCLoopShort;
import de.evdetix.citlab.decoding.shortmat.CTCbestPathShort;
import de.evdetix.citlab.decoding.types.MatchPosAndWord;
import org.junit.Test;

import java.util.Arrays;

public class CTCDecodersTest {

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
    public void explore() {
        ConfMat cm = confMat("x ab_dc_ x");
        IDecodingOccurrence[] decs = {new CTCbestPathShort(), new CTCbestPath(), new CTCbPPenalNaCLoopShort(-Math.log(0.4)), new CTCbPPenalNaCLoop(0.4)};
        for (IDecodingOccurrence d : decs) {
            String n = d.getClass().getSimpleName();
            try {
                d.setInput(cm);
                System.out.println(n + " bp=" + d.getBestPath());
                DecodingMatch m = d.getMatchCostsOcc("abdc", new DecodingMatch[1], 0, cm.getLength(), 100)[0];
                System.out.println(n + " occ: " + m + " text=" + m.getText() + " " + m.getStart() + " " + m.getEnd() + " " + m.getCostAbs());
                DecodingMatch[] r = d.getMatchPosCostOcc(Arrays.asList("abc", "abdc", "xd", "bad"), 0, cm.getLength(), new MatchPosAndWord[2], null);
                System.out.println(n + " dict: " + Arrays.toString(r));
                System.out.println(n + " costAbs: " + d.getCostAbs("x abdc x", 0, cm.getLength(), 100));
            } catch (Exception e) { System.out.println(n + " " + e); e.printStackTrace(System.out); }
        }
    }
}
