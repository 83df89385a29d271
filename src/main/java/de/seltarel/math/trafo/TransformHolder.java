package de.seltarel.math.trafo;

/**
 * Something which holds a transform operation/instance.
 */
public interface TransformHolder {

    /**
     * TransformUtil.extend stores here what concat returns, which may be the same stack object
     * that was held before.
     */
    public void setTransform(ITransform trafo);


    public ITransform getTransform();

}
