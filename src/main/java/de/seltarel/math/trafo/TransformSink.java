package de.seltarel.math.trafo;

/**
 * Everything that can receive transform operations for some trafo
 * state. The actual trafo is delivered.
 */
public interface TransformSink {

    /**
     * Provide the sink with the newly manipulated trafo in one object.
     */
    public void accept(ITransform trafo);

}
