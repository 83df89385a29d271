package de.seltarel.reco;

import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;

import de.seltarel.itrtech.recognition.Recognizer;
import de.nortetro.sprnn.util.CharMapUtils;

/**
 * exponentiates scores from a Recognizer over allCat to the same Recognizer over
 * allCat.* interpreting the inputs as logarithmized probabilities.
 * also produces a recognized string
 */
public final class ProbabilityPathConverter implements Recognizer {
	
	/**
	 * Changes the given array in place and returns the same array.
	 */
	private static double[] exponentiate(final double[] scores) {
		
		for (int i = 0; i < scores.length; i++) {
			scores[i] = Math.exp(scores[i]);
		}
		return scores;
	}
	
	@Override
	public final Pair<String, double[]> recognize(final double[][] allCat, final char[] allCatStar) {
		final ConfMat output = new ConfMat(CharMapUtils.toCharMap(allCatStar));
		output.getMat().copyFrom(allCat);
		return new Pair<String, double[]>(output.toString(), exponentiate(output.getShrinkedBestPathLLHProbs()));
	}
}
