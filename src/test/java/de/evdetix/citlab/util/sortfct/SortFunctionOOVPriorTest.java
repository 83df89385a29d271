package de.evdetix.citlab.util.sortfct;

import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.util.scorefct.ScoreFunctionExp;
import de.evdetix.citlab.util.types.DecodingTypeFactory;
import de.evdetix.citlab.util.types.DictOccurrence;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SortFunctionOOVPriorTest {

    @Test
    public void dictionaryPriorsSortAndScoreHits() {
        // word;count as TEDdictStd hands its items over
        DictOccurrence dict = new DictOccurrence(Arrays.asList("bad;1", "abdc;3"));
        assertEquals(Arrays.asList("abdc", "bad"), dict.getDict());
        assertEquals(Math.log(4.0 / 3.0), dict.getCost("abdc"), 1e-12);
        assertEquals(Double.MAX_VALUE, dict.getCost("xd"), 0);

        SortFunctionOOVPrior sf = new SortFunctionOOVPrior();
        assertTrue(sf.setDict(dict));
        assertFalse(sf.setDict(dict));
        IDecodingType known = DecodingTypeFactory.create("abdc", "abdc", 2.0, 1.0, 4);
        IDecodingType oov = DecodingTypeFactory.create("xd", "xd", 2.0, 1.0, 4);
        // lambda 0.5: half the decoding cost, half the dictionary cost (oov offset 18 for raw entries)
        assertEquals(1.0 + 0.5 * Math.log(4.0 / 3.0), known.getSortingCosts(sf, true), 1e-12);
        assertEquals(1.0 + 9.0, oov.getSortingCosts(sf, true), 1e-12);
        // score: exp of minus the sorting cost per frame
        assertEquals(Math.exp(-(1.0 + 0.5 * Math.log(4.0 / 3.0)) / 4), new ScoreFunctionExp().getScore(known), 1e-12);
    }
}
