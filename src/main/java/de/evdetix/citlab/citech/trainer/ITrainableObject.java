package de.evdetix.citlab.citech.trainer;

import com.belmezo.misc.types.IModeHandler;

import java.io.Serializable;

/**
 * Interface for a trainable object. It enables access to the trainable parameters theta,
 * sets the input of the net and contains an interface for calculating the gradients.
 * <p/>
 *
 */
public interface ITrainableObject extends IModeHandler, Serializable {

    /**
     * Per setMode, a mode changes internal state for speed but should not change the result.
     */
    public enum Mode {

        /**
         * Java serializes enum constants by name, so renaming one breaks reading objects stored
         * with the old name; adding constants is harmless.
         */
        DEFAULT, GRAD, HESSIAN
    }

    /**
     * Interface for a Hessian vector multiplication.
     */
    interface IHessianVec extends ITrainableObject {
    }

    /**
     * Get the dimension of the trainable parameters.
     *
     * @return the dimension of the parameter vector theta
     */
    public int getThetaDim();

    /**
     * Set the parameter vector theta.
     *
     * @param theta the parameter vector
     */
    public void setTheta(double[] theta);

    /** Get the parameter vector theta. If theta == null, a new vector is created.
     */
    public double[] getTheta(double[] theta);

    /**
     * Get a representation of the gradients of all parameters of theta for a given input.
     * The returned gradient (dTheta) matches the structure of theta.
     *
     * @param dTheta a double array with the derivations of theta
     * @return the updated dTheta
     */
    public double[] getDTheta(double[] dTheta);
   

    /**
     * Update the result of this object.
     */
    public void calcResult();

    /**
     * Get the result of the last update.
     *
     * @return the result
     */
    public Object getResult();

    /**
     * Set the gradients of the result. This gradients should in same format as
     * the result.
     *
     * @param descriptor the optional gradient
     */
    public void setGrad(Object descriptor);

    /**
     * Set the input of the object.
     */
    public void setInput(Object input);

    /**
     * Get the gradient of the input.
     *
     * @return the input gradient
     */
    public Object getGradInput();

    /**
     * Add a gradient to the current gradient of theta.
     */
    public void backpropGrad();

    /**
     * Reset all gradients of theta.
     */
    public void resetDTheta();

    /**
     * Set the mode of the object. The mode changes the state of the object, the
     * result would be the same, see also ITrainableObject.Mode. This should
     * improve the performance.
     *
     * @param mode the state: values are ITrainableObject.Mode.DEFAULT,
     * ITrainableObject.Mode.GRAD or ITrainableObject.Mode.HESSIAN.
     */
    public void setMode(ITrainableObject.Mode mode);

    /**
     * Write a message with the given tag to the logger.
     */
    public void writeLogger(Object msg, String tag);

}
