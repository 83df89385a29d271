/*
 * Extends WritingDecoder with access to inherited state for development use: the inner decoder's
 * data box, the regex decoder, path dictionaries and the network. Constructors only forward to the
 * superclass. Regex decoding hands the current confidence matrix usedCM to the regex decoder on
 * first use, guarded by the regexdecoderSet flag. Each call then sets the time window, decodes,
 * and wraps a non-null result together with sf and scf.
 */
package de.seltarel.writingdecoder;

import de.seltarel.itrtech.reco.ISNetwork;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.evdetix.citlab.decoding.DecodingBase;
import de.evdetix.citlab.regexdecoding.CompiledRegEx;
import de.evdetix.citlab.regexdecoding.RegexDecodingResult;

import java.util.Collection;
import java.util.LinkedHashMap;

public class WritingDecoderDev extends WritingDecoder
{
	public WritingDecoderDev(boolean useSubsequentialAsDefault)
	{
		super(useSubsequentialAsDefault);
	}

	/**
	 * @param decodingTypeClass
	 * @param useSubsequentialAsDefault
	 */
	public WritingDecoderDev(String decodingTypeClass, boolean useSubsequentialAsDefault)
	{
		super(decodingTypeClass, useSubsequentialAsDefault);
	}

	public WritingDecoderDev()
	{
		super();
	}

	/**
	 * @param decodingTypeClass
	 */
	public WritingDecoderDev(String decodingTypeClass)
	{
		super(decodingTypeClass);
	}

	public DecodingBase getDataBox()
	{
		return decoder.getDataBox();
	}

	public CompiledRegEx getCompiledRegEx(String pattern)
	{
		return regexdecoder.compile(pattern);
	}

	public IWritingDecoder.DecodedResult getDecodedResult(CompiledRegEx regex)
	{
		// Decodes over the whole matrix, from 0 to usedCM.getLength().
		return getDecodedResult(regex, 0, usedCM.getLength());
	}

	public IWritingDecoder.DecodedResult getDecodedResult(CompiledRegEx regex, int start, int end)
	{
		// the regex decoder gets the confidence matrix only once
		if (!regexdecoderSet)
		{
			regexdecoder.setConfusion(usedCM);
			regexdecoderSet = true;
		}
		// The window is set on every call, so each decode covers only start..end.
		regexdecoder.setWindow(start, end);
		RegexDecodingResult result = regexdecoder.decode(regex);
		if (result != null)
		{
			return new WritingDecoder.RegexResult(result, sf, scf);
		}
		// A null decoding result is passed on as null.
		return null;
	}

	/**
	 * get the Path-Dict for the given segment.
	 *
	 * @param colSeg is the segment
	 * @return the PdictMap
	 */
	public LinkedHashMap<String, Double> getPDict(Collection<String> colSeg)
	{
		// Looks up by the collection itself as key and returns whatever the map holds for it, or
		// null.
		return dictOccMap.get(colSeg);
	}

	public void setNetwork(ISNetwork net)
	{
		// Replaces the network directly; nothing else is reset.
		network = net;
	}

	public ISNetwork getNetwork()
	{
		return network;
	}

}
