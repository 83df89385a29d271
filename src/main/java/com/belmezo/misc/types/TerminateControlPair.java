package com.belmezo.misc.types;

/**
 * 
 * Pair used to control 2 sequential operation simultaneously.
 * <p>
 * This functionality is used to control the sequential operation of copying and manipulation a
 * potentially large dataset - both operations can independently be terminated.
 * 
 * @see Pair
 */
public class TerminateControlPair extends Pair<TerminateControl, TerminateControl> implements
		TerminateControl
{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a pair out of an existing set of controls.
	 * 
	 * @param pair
	 */
	public TerminateControlPair(Pair<TerminateControl, TerminateControl> pair)
	{
		super(pair);
	}

	public TerminateControlPair(TerminateControl firstControl, TerminateControl secondControl)
	{
		super(firstControl, secondControl);
	}

	public TerminateControlPair()
	{
	}

	/**
	 * If one of the two controls handed at construction time is terminated, the pair is regarded
	 * as terminated. A <code>null</code> control is not regarded as terminated.
	 * 
	 * @see TerminateControlPair
	 */
	@Override
	public boolean isTerminated()
	{
		// Either control alone is enough to report termination; a null control counts as not
		// terminated.
		return ((first != null && first.isTerminated()) || (second != null && second
				.isTerminated()));
	}

	/**
	 * Sets the same flag on both controls, first then second, so the pair and each of its parts
	 * agree afterwards.
	 */
	@Override
	public void setTerminate(boolean terminate)
	{
		if (first != null)
			first.setTerminate(terminate);
		if (second != null)
			second.setTerminate(terminate);		
	}
}
