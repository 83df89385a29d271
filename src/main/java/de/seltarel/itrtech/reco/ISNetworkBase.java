package de.seltarel.itrtech.reco;

import com.belmezo.misc.concurrent.CountingBarrier;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.imaging.types.ImageSource;

import java.io.Serializable;
import java.util.List;

/**
 * The ISNetworkBase interface provides the basic functionality for a
 * neural network (NN). It inherits from the {@link IModeHandler} interface
 * to switch between single-thread mode and multi-thread mode.
 *
 * <p>
 * It is extended e. g. by {@link ISNetwork}.
 * </p>
 */
public interface ISNetworkBase extends IModeHandler, IParamSetHandler, Serializable {

	/**
	 * Returns a unique id (String) for this network.
	 *
	 * @return the uniqueid of the network
	 */
	public abstract String getUniqueId();

	/**
	 * Sets the unique id (String) for this network.
	 *
	 * @param id the uniqueid of the network
	 */
	public abstract void setUniqueId(String id);

	/**
	 * Prepares this network for processing (not learning), the
	 * input slices have to be defined before calling this method.
	 *
	 * @return true for OK, false for NOT OK
	 */
	public abstract boolean update();

	/**
	 * Apply the backpropagation algorithm.
	 * This is a vital part of the learning process for neural networks.
	 *
	 * @param bar a counting barrier, may be null if unused.
	 * @throws InterruptedException
	 */
	public abstract void backpropError(CountingBarrier bar) throws InterruptedException;

	/**
	 * Change the weights according to the training data and the current output.
	 *
	 * @param bar a counting barrier, may be null if unused.
	 */
	public abstract void changeWeights(CountingBarrier bar);

	/**
	 * Use a given image as (first) input slice.
	 *
	 * @param img the image which should serve as input
	 * @return true for OK, false for NOT OK
	 */
	public abstract boolean setInput(ImageSource img);

	/**
	 * Use a given list of images as input slices.
	 *
	 * @param img a list of images that should serve as input.
	 * @return true for OK, false for NOT OK
	 */
	public abstract boolean setInputs(List<ImageSource> img);

	/**
	 * Use the provided error matrix as the error value of this network.
	 * It is expected to match the dimensions of the output matrix.
	 *
	 * @param errors the error values
	 */
	public abstract void setError(double[][][] errors);

	/**
	 * Returns this networks paramater access adapter.
	 *
	 * @return the ParamAccess adapter of this NN
	 */
	public abstract ParamAccessAdapter getPAA();

	/**
	 * Returns the network output, if this is a list of outputs, then only the first one is returned.
	 *
	 * @return the network output
	 */
	public abstract double[][][] getOutput();

	/**
	 * Returns the i-th network output, if there are more than one.
	 *
	 * @param idx the index of the network output
	 * @return the network output
	 */
	public abstract double[][][] getOutput(int idx);

	/**
	 * Returns a list of outputs.
	 *
	 * @return the list ot outputs of the NNs
	 */
	public abstract List<double[][][]> getOutputs();

	/**
	 * Returns the name of this network.
	 *
	 * @return the name of the network
	 */
	public abstract String getName();

	/**
	 * Write a message to a logger.
	 *
	 * @param logger the logger
	 * @param logMsg the text for the log message
	 */
	public abstract void writeLogger(Object logger, String logMsg);

	/**
	 * Get a copy of this network that can not be modified by any learning process,
	 * but can be used for multi-threaded testing.
	 * The type of the copy may be {@link ISNetwork} or {@link ISNetworkMulti} depending on the type of this network.
	 *
	 * @return the readonly copy of this network
	 */
	public abstract ISNetworkBase getCopyWRef();
}
