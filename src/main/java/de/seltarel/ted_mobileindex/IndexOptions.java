package de.seltarel.ted_mobileindex;

/**
 * Options handed to indexImage; indexImage only checks whether one was passed.
 */
public interface IndexOptions {

	boolean isIndexRunningAllowed();

	boolean isReindexAllowed();

	boolean hasFullLicense();
}
