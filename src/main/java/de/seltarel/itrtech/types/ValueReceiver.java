/*
 * Callback that is handed one double value per call to accept.
 */
package de.seltarel.itrtech.types;

public interface ValueReceiver {

        void accept(double value);
    }
