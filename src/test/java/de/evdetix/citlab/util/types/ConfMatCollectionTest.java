/*
 * Builds a ConfMatCollection from two character confidence matrices and checks its total length,
 * its decoded text and how collection indices map back to (part, frame) pairs. A second case joins
 * two parts whose char map has no space in it.
 */
package de.evdetix.citlab.util.types;

import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;
import de.evdetix.citlab.regexdecoding.RegexDecoderTest;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ConfMatCollectionTest {

    @Test
    public void joinsPartsAndMapsIndicesBack() {
        ConfMatCollection c = new ConfMatCollection(1.0, Arrays.asList(
                RegexDecoderTest.confMat("ab_"), RegexDecoderTest.confMat("cd_x")));
        // one separator frame (a space) between the parts
        assertEquals(8, c.getLength());
        assertEquals("ab cdx", c.toString());
        // Index 3 is the separator after part 0's three frames and maps to (0, 3), one past that
        // part; index 8 is one past the end of the collection and maps to (1, 4).
        int[][] expected = {{0, 0}, {0, 2}, {0, 3}, {1, 0}, {1, 3}, {1, 4}};
        int[] idx = {0, 2, 3, 4, 7, 8};
        for (int i = 0; i < idx.length; i++) {
            Pair<Integer, Integer> p = c.getOrigIdx(idx[i]);
            assertEquals(expected[i][0], (int) p.first);
            assertEquals(expected[i][1], (int) p.second);
        }
        // without a space in the char map the separator is NaC
        ConfMat noSpace = new ConfMat(new com.belmezo.misc.types.CharMap<Integer>());
        noSpace.getCharMap().put(0, ConfMat.NaC);
        noSpace.getCharMap().put(1, 'a');
        // One frame per part that scores 'a' above NaC, so each part reads "a" and the join puts
        // nothing between them.
        noSpace.copyFrom(new double[][]{{-5, -0.01}});
        assertEquals("aa", new ConfMatCollection(1.0, Arrays.asList(noSpace, noSpace)).toString());
    }
}
