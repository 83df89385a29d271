package de.seltarel.itrtech.types;

/**
 * predefined properties for HybridImage property support (additional to the generic properties)
 */
public enum ImagePropertyIDs {
    MASK, DEBUG_DESCR, TRAFO, MD5;

    /**
     * The value is the ordinal, so reordering or inserting constants changes every existing ID.
     */
    final public int getValue() {
        return ordinal();
    }
}
