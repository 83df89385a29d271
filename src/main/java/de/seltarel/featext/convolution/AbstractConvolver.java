package de.seltarel.featext.convolution;

import de.seltarel.featext.interfaces.Describable;

/** base class whose string form is its description (see {@link Describable#appendTo}). */
public abstract class AbstractConvolver implements Describable {
	/**
	 * not read by toString; subclasses describe themselves only through appendTo
	 */
	protected int offset = 0;

	/**
	 * final, so a subclass's string form always comes from appendTo
	 */
	@Override
	public final String toString() { 
		StringBuilder b = new StringBuilder();
		
		appendTo(b);

		return b.toString();
	}
}
