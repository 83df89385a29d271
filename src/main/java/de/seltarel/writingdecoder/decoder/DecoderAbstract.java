/*
 * Base for decoders that keep their parameters through ParamSetOrganizer and delegate all decoding
 * to an inner decoder. Subclasses create that decoder in init or setInput, and every forwarding
 * method throws NullPointerException until then. The inner decoder is transient and must be
 * rebuilt after deserialization. enableShort only records a flag, which subclass init methods
 * read.
 */
package de.seltarel.writingdecoder.decoder;

import com.belmezo.misc.types.ParamSetOrganizer;

import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.decoding.DecodingBase;
import de.evdetix.citlab.decoding.interfaces.DecodingMatch;
import de.evdetix.citlab.decoding.interfaces.IDecodingStandard;

import java.util.Collection;

public abstract class DecoderAbstract extends ParamSetOrganizer implements IDecoder
{

	/**
	 * Transient, so it is not serialized and is null until a subclass builds it.
	 */
	protected transient IDecodingStandard decoder;
	/**
	 * Read by subclass init, so enableShort takes effect only if called before init.
	 */
	protected boolean calcInShort = false;

	@Override
	public void enableShort(boolean withShortCM)
	{
		this.calcInShort = withShortCM;
	}

	@Override
	public double getCostAbs(CharSequence matchSeq, int startTimeSteps, int endTimeSteps, double threshold)
	{
		return this.decoder.getCostAbs(matchSeq, startTimeSteps, endTimeSteps, threshold);
	}

	@Override
	public double getCostRel(CharSequence matchSeq, int startTimeSteps, int endTimeSteps, double threshold, ISortingFunction f)
	{
		return this.decoder.getCostRel(matchSeq, startTimeSteps, endTimeSteps, threshold, f);
	}

	@Override
	public double getCostTrans(CharSequence matchSeq, int startTimeSteps, int endTimeSteps, double threshold)
	{
		return this.decoder.getCostTrans(matchSeq, startTimeSteps, endTimeSteps, threshold);
	}

	@Override
	public DecodingMatch[] getMatchPosCostStd(Collection<? extends CharSequence> matchSeqs, int startTimeSteps, int endTimeSteps, double threshold, DecodingMatch[] inputArray, ISortingFunction f)
	{
		return this.decoder.getMatchPosCostStd(matchSeqs, startTimeSteps, endTimeSteps, threshold, inputArray, f);
	}

	@Override
	public void setInput(Object input)
	{
		// Forwards directly, so subclasses that build their decoder from the input, as CTCbPTrans
		// does, must do so before calling this.
		this.decoder.setInput(input);
	}

	@Override
	public DecodingBase getDataBox()
	{
		return this.decoder.getDataBox();
	}

	@Override
	public String getBestPath()
	{
		return this.decoder.getBestPath();
	}
}
