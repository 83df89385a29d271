package de.seltarel.math.trafo;

/**
 * A transform-"target", which adds nothing to a transform-"sink".
 */
public interface TransformTarget extends TransformSink {
}
