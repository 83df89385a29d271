/*
 * Wraps a decoder whose only parameter is NacLoopProb (default 0.4). init reads the parameter and
 * builds the short-matrix variant or the double variant, depending on calcInShort, so enableShort
 * must be called before init. getNorm dispatches on whichever variant init built.
 */
package de.seltarel.writingdecoder.decoder;

import com.belmezo.misc.param.Param;

import de.evdetix.citlab.decoding.shortmat.CTCbPPenalNaCLoopShort;

public class CTCbPPenalNaCLoop extends DecoderAbstract
{

	public static final String P_NACLOOPPROB = "NacLoopProb";
	private double nacLoopProb = 0.4;

	public CTCbPPenalNaCLoop()
	{
		this.addParam(new Param(P_NACLOOPPROB, "probability for Nac to Nac (loop) transitions", nacLoopProb, true));
	}

	@Override
	public void init()
	{
		super.init();
		this.nacLoopProb = this.getParam(P_NACLOOPPROB).getDouble();
		if (this.calcInShort)
		{
			// The short variant takes a cost rather than a probability: 0.4 becomes -ln(0.4) ≈
			// 0.916.
			this.decoder = new CTCbPPenalNaCLoopShort(-Math.log(nacLoopProb));
		} else
		{
			this.decoder = new de.evdetix.citlab.decoding.CTCbPPenalNaCLoop(nacLoopProb);
		}
	}

	/**
	 * The log of the amount the inner decoder's cost methods add over startT..endT.
	 */
	public double getNorm(double[][] matProb, int startT, int endT)
	{
		if (this.decoder instanceof CTCbPPenalNaCLoopShort)
		{
			// The short variant ignores matProb and works on the window alone.
			return ((CTCbPPenalNaCLoopShort) decoder).getNorm(startT, endT);
		}
		return ((de.evdetix.citlab.decoding.CTCbPPenalNaCLoop) decoder).getNorm(matProb, startT, endT);
	}

}
