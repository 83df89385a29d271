package de.seltarel.search.model;

import com.belmezo.misc.types.ConfMat;

/**
 * Pull interface. Call hasNext before each next, because implementations refill only in hasNext.
 */
public interface ConfMatReader {
    /**
     * @return returns the next matrix
     */
    ConfMat next();

    /**
     * @return returns true if another matrix exists
     */
    boolean hasNext();
}
