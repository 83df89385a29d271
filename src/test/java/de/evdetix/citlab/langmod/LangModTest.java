/*
 * Decodes lines from RegexDecoderTest.confMat with LangMod under default parameters. An unsure
 * frame first reads as its likelier char, and once a dictionary is set the line switches to a
 * listed word whose group is labelled DICT_ENTRY. Further tests check that a word leaf's costs
 * favour the right word without disturbing the next result, and that a leaf made from a matrix
 * alone gives such costs.
 */
package de.evdetix.citlab.langmod;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ConfMat;
import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.langmod.group.LangModLeaf;
import de.evdetix.citlab.langmod.types.ILangMod;
import de.evdetix.citlab.regexdecoding.RegexDecoderTest;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LangModTest {

    @Test
    public void dictionaryCorrectsAnUncertainReading() {
        // "x ab?c x" where frame 5 says c (0.47) slightly more than d (0.43)
        ConfMat cm = RegexDecoderTest.confMat("x ab_cc_ x");
        double[][] m = cm.getDoubleMat();
        // All seven channels start at 0.02; after c and d are set, frame 5 sums to 5 · 0.02 + 0.47
        // + 0.43 = 1.
        Arrays.fill(m[5], Math.log(0.02));
        m[5][RegexDecoderTest.CHARS.indexOf('c')] = Math.log(0.47);
        m[5][RegexDecoderTest.CHARS.indexOf('d')] = Math.log(0.43);
        // The edited rows are written back into the matrix through copyFrom.
        cm.copyFrom(m);

        LangMod lm = new LangMod();
        lm.setParamSet(lm.getDefaultParamSet(new ParamSet()));
        lm.init();
        lm.setConfMat(cm);
        // c wins frame 5, so frames 5 and 6 merge into one c.
        assertEquals("x abc x", lm.getResult().getText());

        // Dictionary d lists abdc, so frame 5 reads as d despite c's slight lead.
        lm.setDict("d", Arrays.asList("abdc;3", "bad;1", "x;1"));
        ILangMod.ResultInfo res = lm.getResult();
        assertEquals("x abdc x", res.getText());
        ILangMod.ILangModGroup word = res.getChildren().get(2);
        assertEquals(IDecodingType.Label.DICT_ENTRY, word.getLabel());
        assertEquals("abdc", word.getText());
        // The children run x, space, word, so the word is the third group and starts at frame 2.
        assertEquals(2, word.getStart());
    }

    @Test
    public void costOfALeafLeavesTheDecoderOnTheWholeLine() {
        LangMod lm = new LangMod();
        lm.setParamSet(lm.getDefaultParamSet(new ParamSet()));
        lm.init();
        lm.setConfMat(RegexDecoderTest.confMat("x ab_dc_ x"));
        ILangMod.ILangModGroup word = lm.getResult().getChildren().get(2);
        assertEquals("abdc", word.getText());
        assertTrue(word.getCostAbs("abdc") < word.getCostAbs("bad"));
        // the leaf's own frames were only borrowed for its cost
        assertEquals("x abdc x", lm.getResult().getText());
    }

    @Test
    public void leafBuiltFromAMatrixAloneGivesCosts() {
        ConfMat cm = RegexDecoderTest.confMat("x ab_dc_ x");
        // Frames 2 to 7 of the best path, a, b, NaC, d, c, NaC, are passed as the leaf's raw text.
        LangModLeaf leaf = new LangModLeaf(IDecodingType.Label.RAW_ENTRY, "abdc", cm.getBestPath().substring(2, 8),
                2, 8, 0.2, 0.8, 0, cm);
        assertTrue(leaf.getCostAbs("abdc") < leaf.getCostAbs("bad"));
    }
}
