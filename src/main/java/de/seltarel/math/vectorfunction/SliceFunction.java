package de.seltarel.math.vectorfunction;

import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.util.VectorUtil;

/**
 * Single dimension slice of a transformation
 */
public final class SliceFunction extends AbstractVectorFunction {

	private final ITransform transform;
	private final int index;
	private final double[] point;

	/**
	 * transformation slice
	 * length of startPoint should match trafo source DIM
	 *
	 * @param trafo the trafo
	 * @param sliceDim which dimension should be sliced ?
	 * @param startPoint original start point
	 */
	public SliceFunction(ITransform trafo, int sliceDim, double... startPoint) {
		transform=trafo;
		index=sliceDim;
		// The varargs array is stored by reference, so later caller changes to it affect apply.
		point=startPoint;
	}

	@Override
	public final double apply(double position) {
		// Every coordinate stays at the start point except the sliced one, which takes position.
		final double[] positions=VectorUtil.copyDoubles(point);
		positions[index]=position;
		// Returns only the sliced coordinate of the result. index must lie within the point's
		// length.
		return transform.transform(positions)[index];
	}
}
