/*
 * Wraps a confidence matrix and one decoded reading of it as a TEDresult, and derives new results
 * by decoding the same matrix again. Each derived result shares this object's decoder, language
 * model and part, so every decode first loads the matrix into the decoder through applyConfMat.
 * restrictToText keeps the full decoded result, which later lets getSubResult and getSubResults
 * cut out segments with their own cropped matrix and polygon. Results built from a dictionary
 * search or from segments hold no decoded result. The reported score is the cost divided by the
 * text length.
 */
package de.seltarel.ted.types;

import com.belmezo.misc.types.ConfMat;

import de.seltarel.api.types.TEDdict;
import de.seltarel.api.types.TEDpart;
import de.seltarel.api.types.TEDpolygon;
import de.seltarel.api.types.TEDresult;
import de.seltarel.api.types.TEDtexttype;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.ted.util.IdUtils;
import de.seltarel.writingdecoder.WritingDecoderDev;
import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.langmod.types.ILangMod;

import java.util.LinkedList;
import java.util.List;

public class ConfMatResult implements TEDresult, IResultConfMat {

	final ConfMat confMat;
	/**
	 * Held as the concrete type because getBestPathSubstr is used; the constructors cast, so any
	 * other IWritingDecoder implementation fails with ClassCastException.
	 */
	private final WritingDecoderDev decoder;
	private final ILangMod langMod;

	private Polygon2DInt polygon;
	private TEDpart part;
	/**
	 * Set only by the constructor taking a DecodedResult and null otherwise, in which case
	 * getSubResult returns null and getSubResults returns an empty list.
	 */
	private IWritingDecoder.DecodedResult decodingResult;

	TEDresult.Label label;
	String text;
	private String bestPath;
	/**
	 * Cost per character, as returned by getScore: a cost of 6.0 over "abc" gives 2.0.
	 */
	double meanScore;
	private double score;
	/**
	 * The decoder's overall score or confidence, shown by toString but not returned by getScore.
	 */
	private double totalScore;


	public ConfMatResult(ConfMat confMat, Polygon2DInt poly,
		IWritingDecoder decd, ILangMod langMod, String text, String bestPath,
		double score, double totalScore, Label label) {
		// Results built here have no part and no decoded result.
		this(confMat, poly, null, decd, langMod, text, bestPath, score,
			totalScore, label);

	}

	private ConfMatResult(ConfMat confMat, Polygon2DInt poly, TEDpart part,
		IWritingDecoder decd, ILangMod langMod, String text, String bestPath,
		double score, double totalScore, Label label) {
		this.confMat = confMat;
		this.decoder = (WritingDecoderDev) decd;
		this.langMod = langMod;
		this.polygon = poly;
		this.part = part;
		this.label = label;
		this.text = text;
		this.bestPath = bestPath;
		this.score = score;
		// Empty text makes this a floating-point division by zero, giving infinity or NaN rather
		// than an exception; null text throws.
		this.meanScore = this.score / this.text.length();
		this.totalScore = totalScore;
	}

	private ConfMatResult(ConfMat confMat, Polygon2DInt poly, TEDpart part,
		IWritingDecoder decd, ILangMod langMod, IWritingDecoder.DecodedResult deDres) {
		this.confMat = confMat;
		this.decoder = (WritingDecoderDev) decd;
		this.langMod = langMod;
		this.polygon = poly;
		this.part = part;
		this.decodingResult = deDres;

		// The label is fixed here rather than derived from a path with toLabel.
		this.label = Label.GROUP_REGEX;
		this.text = this.decodingResult.getText();
		this.bestPath = this.decodingResult.getPath();
		this.score = this.decodingResult.getCost();
		this.meanScore = this.score / this.text.length();

		this.totalScore = this.decodingResult.getScore();
	}

	private boolean applyConfMat() {
		// The decoder is shared by results derived from one another, so it may still hold a
		// different matrix; every decode must reload this one first.
		this.decoder.setConfMat(this.confMat);
		return true;
	}

	@Override
	public final String getText() {
		return this.text;
	}

	@Override
	public final double getScore() {
		return this.meanScore;
	}

	@Override
	public final ConfMat getConfMat() {
		return this.confMat;
	}

	@Override
	public final TEDresult restrictToText(String text) {

		applyConfMat();
		IWritingDecoder.DecodedResult res
			= this.decoder.getDecodedResult(text);

		ConfMatResult result = null;
		// A null from the decoder is passed on to the caller as null.
		if (res != null) {
			result = new ConfMatResult(this.confMat, this.polygon, this.part, this.decoder, this.langMod, res);
		}
		return result;
	}

	@Override
	public final TEDresult restrictToDict(TEDdict ddict) {

		applyConfMat();
		IWritingDecoder.BestResult res = this.decoder.getBestResult(ddict.getDictOccurrence());

		ConfMatResult result = null;
		if (res != null) {
			double confidence = res.getConfidence();
			// The path string names the decoding type of the match and selects the result label.
			Label label = toLabel(res.getPath());

			// The stored path is only the slice of the decoder's best path between the match's
			// start and end, not the whole line.
			result = new ConfMatResult(this.confMat, this.polygon, this.part, this.decoder, this.langMod,
				res.getText(),
				this.decoder.getBestPathSubstr(res.getStart(), res.getEnd()),
				res.getCost(), confidence, label);
		}
		return result;
	}

	@Override
	public final List<TEDresult> findResults(TEDdict ddict, int number) {

		applyConfMat();
		List<IWritingDecoder.BestResult> res = this.decoder.getBestResults(ddict.getDictOccurrence(), number);

		List<TEDresult> list = new LinkedList<>();
		// One result per returned match, in the decoder's order, so the list has exactly as many
		// entries as the decoder returned.
		for (int i = 0; i < res.size(); i++) {
			IWritingDecoder.BestResult best = res.get(i);
			double confidence = best.getConfidence();
			Label label = toLabel(best.getPath());
			list.add(new ConfMatResult(this.confMat, this.polygon, this.part, this.decoder, this.langMod,
				best.getText(),
				this.decoder.getBestPathSubstr(best.getStart(), best.getEnd()),
				best.getCost(), confidence, label));
		}
		return list;
	}

	@Override
	public final TEDresult getSubResult(String resultText) {
		ConfMatResult sub = null;

		if (this.decodingResult != null) {
			IWritingDecoder.Segment seg = this.decodingResult.getSegment(resultText);
			if (seg != null) {
				double totalScore = seg.getScore();

				// The sub-result gets the matrix slice and polygon crop for the segment's start
				// and end, plus the segment symbol as its path. It holds no decoded result, so it
				// cannot be split further.
				sub = new ConfMatResult(this.confMat.getSubConfMat(seg.getStart(), seg.getEnd()),
					IdUtils.cropPolygon(this.polygon, seg.getStart(), seg.getEnd(), this.confMat.getLength()),
					this.decoder, this.langMod, seg.getText(), seg.getSymbol(), seg.getCost(), totalScore, Label.GROUP_REGEX);
			}
		}

		return sub;
	}

	@Override
	public final List<TEDresult> getSubResults(String resultText) {
		List<TEDresult> sub = new LinkedList<>();

		if (this.decodingResult != null) {
			List<IWritingDecoder.Segment> all = this.decodingResult.getSegments(resultText);
			for (IWritingDecoder.Segment seg : all) {
				double totalScore = seg.getScore();

				sub.add(new ConfMatResult(this.confMat.getSubConfMat(seg.getStart(), seg.getEnd()),
					IdUtils.cropPolygon(this.polygon, seg.getStart(), seg.getEnd(), this.confMat.getLength()),
					this.decoder, this.langMod, seg.getText(), seg.getSymbol(), seg.getCost(), totalScore, Label.GROUP_REGEX));
			}
		}

		return sub;
	}

	// Maps a decoding type label name to the corresponding result label group.
	private static Label toLabel(String label) {
		Label newLabel = null;

		if (label.equals(IDecodingType.Label.SPACE.toString())) {
			newLabel = Label.GROUP_WHITESPACE;
		} else if (label.equals(IDecodingType.Label.PRECHAR.toString())
			|| label.equals(IDecodingType.Label.POSTCHAR.toString())) {
			newLabel = Label.GROUP_PUNCT;
		} else if (label.equals(IDecodingType.Label.DICT_ENTRY.toString())) {
			newLabel = Label.GROUP_WORD_DICT;
		} else if (label.equals(IDecodingType.Label.RAW_ENTRY.toString())) {
			newLabel = Label.GROUP_WORD_FREE;
		} else {
			// Any unrecognised name falls back to GROUP_USER; a null name throws.
			newLabel = Label.GROUP_USER;
		}

		return newLabel;
	}

	@Override
	public final Label getLabel() {
		return this.label;
	}

	@Override
	public TEDpolygon getPolygon() {
		// Builds a new wrapper on each call, and returns null when no polygon was given.
		return this.polygon != null ? new TEDpolygon(this.polygon, null) : null;
	}

	@Override
	public String toString() {
		// Positions holding ConfMat.NaC are shown as dots, and the total score, not the mean, is
		// printed with five decimals.
		return String.format("%s (%s) - score: %7.5f", this.text, this.bestPath.replace(ConfMat.NaC, '.'), this.totalScore);
	}

	@Override
	public final TEDtexttype getTexttype() {
		// The text type is never determined here: it is always UNKNOWN with a NaN value.
		return new TEDtexttype(TEDtexttype.TYPE.UNKNOWN, Double.NaN);
	}
}
