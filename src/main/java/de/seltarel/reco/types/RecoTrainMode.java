/*
 * Defines a training-mode enum whose only constant is NOISE.
 */
package de.seltarel.reco.types;

public enum RecoTrainMode {
    NOISE
}
