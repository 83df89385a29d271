package de.seltarel.ted_mobileindex;

/**
 * Declares no methods; indexImage only checks whether one was passed.
 */
public interface IndexOptions {

}
