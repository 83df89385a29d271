package de.seltarel.featext.interfaces;

/** components that can append a description of themselves to a builder */
public interface Describable {
	/**
	 * toString in AbstractConvolver passes a fresh builder and returns what is appended
	 */
	void appendTo(StringBuilder b);
}
