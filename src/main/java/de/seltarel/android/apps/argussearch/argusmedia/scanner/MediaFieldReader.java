/*
 * Declares two accessors that read a long and an int from a target of type T.
 */
package de.seltarel.android.apps.argussearch.argusmedia.scanner;

public interface MediaFieldReader< T > {

	long readLong( T target );

	int readInt( T target );

}
