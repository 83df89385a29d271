/*
 * Decoder driven by a transition matrix sized to the character map of each confidence matrix. init
 * reads NacLoopProb and CharToNaCProb, creates the cache and rejects short mode. setInput then
 * builds the matrices, creates the inner decoder on first input or updates its probabilities
 * afterwards, and forwards the input. init must therefore run before setInput, and setInput before
 * getNorm.
 */
package de.seltarel.writingdecoder.decoder;

import com.belmezo.misc.param.Param;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class CTCbPTrans extends DecoderAbstract
{

	public static final String P_NACLOOPPROB = "NacLoopProb";
	public static final String P_CHARTONACPROB = "CharToNaCProb";
	private double nacLoopProb = 0.4;
	private double charToNacProb = 1.0;
	/**
	 * Keyed by character count, so confidence matrices with equally sized maps share one matrix
	 * pair. Being transient, it is rebuilt only by init.
	 */
	private transient Map<Integer, Pair<double[][], double[]>> pairCache;

	public CTCbPTrans()
	{
		this.addParam(new Param(P_NACLOOPPROB, "probability for Nac to Nac (loop) transitions", nacLoopProb, true));
		this.addParam(new Param(P_CHARTONACPROB, "probability for character to Nac transitions", charToNacProb, true));
	}

	@Override
	public void init()
	{
		super.init();
		this.nacLoopProb = this.getParam(P_NACLOOPPROB).getDouble();
		this.charToNacProb = this.getParam(P_CHARTONACPROB).getDouble();
		this.pairCache = new LinkedHashMap<Integer, Pair<double[][], double[]>>();
		if (this.calcInShort)
		{
			// Short mode is refused, so enableShort(true) before init makes init throw.
			throw new IllegalArgumentException("no valid version for short available for CTCbPTrans");
		}
	}

	@Override
	public void setInput(Object object)
	{
		if (!(object instanceof ConfMat))
		{
			throw new IllegalArgumentException("can not handle other inputs than ConfMat");
		}
		// The first input creates the inner decoder; later inputs keep it and only swap its
		// probabilities.
		if (this.decoder == null)
		{
			Pair<double[][], double[]> probs = this.getProbs((ConfMat) object);
			this.decoder = new de.evdetix.citlab.decoding.CTCbPTrans(probs.first, probs.second);
		} else
		{
			Pair<double[][], double[]> probs = this.getProbs((ConfMat) object);
			((de.evdetix.citlab.decoding.CTCbPTrans) this.decoder).setProbs(probs.first, probs.second);
		}
		// Runs last because the inherited setInput forwards to the inner decoder, which must exist
		// by now.
		super.setInput(object);
	}

	private Pair<double[][], double[]> getProbs(ConfMat mat)
	{
		// For example, 3 characters with CharToNaCProb 1.0 and NacLoopProb 0.4 give rows
		// [0.4,1,1], [1,1,1], [1,1,1] and terminal values [1,1,1].
		int numNodes = mat.getCharMap().keySet().size();
		if (!this.pairCache.containsKey(numNodes))
		{
			double[][] matProp = new double[numNodes][numNodes];
			double[] terminalProp = new double[numNodes];
			for (double[] row : matProp)
			{
				Arrays.fill(row, 1);
			}
			// Row 0 is filled first and [0][0] is set afterwards; in the reverse order the loop
			// would overwrite the loop probability. At least one character is needed, since row 0
			// is accessed.
			double[] firstRow = matProp[0];
			for (int i = 0; i < firstRow.length; i++)
			{
				firstRow[i] = charToNacProb;
			}
			matProp[0][0] = this.nacLoopProb;
			Arrays.fill(terminalProp, 1);
			this.pairCache.put(numNodes, new Pair<double[][], double[]>(matProp, terminalProp));
		}
		return this.pairCache.get(numNodes);
	}

	public double getNorm(double[][] matProb, int startT, int endT)
	{
		// The cast needs the inner decoder created by setInput.
		return ((de.evdetix.citlab.decoding.CTCbPTrans) decoder).getNorm(matProb, startT, endT);
	}

}
