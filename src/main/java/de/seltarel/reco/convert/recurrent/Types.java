package de.seltarel.reco.convert.recurrent;

/**
 * Activation function identifiers that the TypesPlanet activation names are mapped onto.
 */
public final class Types {

    /**
     * This enumeration contains the values that are used for identifying
     * different activation functions of network units.
     */
    public enum ActivationFunctionType {
        /** Just the identity */
        NONE,

        /** Fermi function */
        FERMI,

        /** hyperbolic tangens */
        TANH,
        /** special function */
        COLLAPSE
    }
}
