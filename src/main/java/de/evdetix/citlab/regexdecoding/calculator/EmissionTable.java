/*
 * Keeps, for each position, up to three ranked emissions taken from several candidate emission
 * rows, and hands them out as forward, backward and combined emission arrays. The constructor
 * merges the rows column by column through a TreeSet ordered by Emission's natural ordering, so
 * row 0 holds the smallest entry of each column, row 1 the next and row 2 the third. Each getter
 * falls back to defaultEmissions when fewer rows exist, and reset prints the table to standard
 * output.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import com.belmezo.misc.logging.Logger2;
import de.evdetix.citlab.regexdecoding.types.EmissionSource;

import java.util.TreeSet;

public class EmissionTable implements EmissionSource {
	private static final Logger2 logger = Logger2.forTag(EmissionTable.class.getName());
	private final Emission[][] sortedEmissions;
	private final Emission[] defaultEmissions;

	EmissionTable(Emission[][] pairsAlphI, Emission[] defaultAlphI, int numChars) {
		defaultEmissions = defaultAlphI;
		if (pairsAlphI.length > 0) {
			// The row count is capped at three and at the number of input rows, e.g. two input
			// rows give two sorted rows, so getCombinedEmissions then returns the defaults.
			sortedEmissions = new Emission[Math.min(3, pairsAlphI.length)][numChars];
			TreeSet<Emission> emissioncosts = new TreeSet<>();
			for (int i = 0; i < numChars; i++) {
				emissioncosts.clear();
				for (Emission[] fast1 : pairsAlphI) {
					// The TreeSet keeps only one of several emissions that compare equal, so a
					// column can hold fewer distinct values than there are rows; pollFirst then
					// yields null for the remaining slots.
					emissioncosts.add(fast1[i]);
				}
				// the rows receive the emissions of position i in ascending order
				for (Emission[] f : sortedEmissions) {
					f[i] = emissioncosts.pollFirst();
				}
			}
		} else {
			sortedEmissions = new Emission[0][0];
		}
	}

	@Override
	public final Emission[] getForwardEmissions() {
		Emission[] result;
		if (sortedEmissions.length > 0) {
			result = sortedEmissions[0];
		} else {
			logger.log(Logger2.DEBUG, "Asked for invalid emission returning infty");
			result = defaultEmissions;
		}
		return result;
	}

	@Override
	public final Emission[] getBackwardEmissions() {
		return sortedEmissions.length > 1 ? sortedEmissions[1] : defaultEmissions;
	}

	@Override
	public final Emission[] getCombinedEmissions() {
		return sortedEmissions.length > 2 ? sortedEmissions[2] : defaultEmissions;
	}

	@Override
	public final void reset() {
		for (int j = 0; j < sortedEmissions.length; j++) {
			StringBuilder emline = new StringBuilder();
			StringBuilder idxL = new StringBuilder();
			emline.append("costs").append(j).append(": ");
			idxL.append("idx").append(j).append(":   ");
			Emission[] arr = sortedEmissions[j];
			for (int i = 0; i < arr.length; i++) {
				emline.append(String.format("%1.4e; ", arr[i].cost));
				idxL.append(String.format("%4d; ", arr[i].idx));
			}
			System.out.println(emline.toString());
			System.out.println(idxL.toString());
		}
	}
}
