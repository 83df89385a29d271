/*
 * Declares an abstract class whose only member is a private constructor.
 */
package de.evdetix.citlab.util.preproc;

public abstract class NormUtilReco {

    /**
     * Being private, this prevents instantiation and subclassing from other classes.
     */
    private NormUtilReco() {
        super();
    }
}
