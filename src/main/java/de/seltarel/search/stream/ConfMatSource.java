/*
 * Declares one pull method that yields the next confidence matrix.
 */
package de.seltarel.search.stream;

import com.belmezo.misc.types.ConfMat;

public interface ConfMatSource {

    ConfMat nextMatrix();

}
