package de.seltarel.reco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belmezo.misc.types.Pair;

import org.junit.Test;

public class ProbabilityPathConverterTest {

    @Test
    public void bestPathWithProbabilitiesPerCharacter() {
        // channels: NaC, 'a', 'b'; the network gives log probabilities per frame
        double[][] probs = {
                {0.1, 0.7, 0.2},
                {0.1, 0.8, 0.1},
                {0.9, 0.05, 0.05},
                {0.1, 0.1, 0.8},
                {0.3, 0.6, 0.1},
        };
        double[][] logs = new double[probs.length][3];
        for (int t = 0; t < probs.length; t++) {
            for (int c = 0; c < 3; c++) {
                logs[t][c] = Math.log(probs[t][c]);
            }
        }
        Pair<String, double[]> result = new ProbabilityPathConverter().recognize(logs, new char[] {'a', 'b'});
        // repeated 'a' frames collapse to one character with the best frame's probability
        assertEquals("aba", result.first);
        assertArrayEquals(new double[] {0.8, 0.8, 0.6}, result.second, 1e-9);
    }
}
