/*
 * Exercises the SNet recurrent network. biNet builds a small bidirectional net, and sequence makes
 * reproducible inputs from a seed. The tests compare threaded against serial updates, train with
 * STrainer until the error falls, and check seeded weight initialisation. They also check the
 * circular receptive field of a convolution unit and that an STrainer's parameter prefix survives
 * serialization. Every test builds its own net, so the tests share no state.
 */
package de.nortetro.sprnn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.evdetix.citlab.citech.trainer.ITrainableObject;
import com.belmezo.misc.util.Serializer;

import de.nortetro.sprnn.cell.CellDft;
import de.nortetro.sprnn.conv.unit.UnitConvSrcField;
import de.nortetro.sprnn.unit.SUnitDft;
import de.nortetro.sprnn.util.RandomRange;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class SNetTest {

	/**
	 * input (1 unit) -> two recurrent layers scanning the sequence forwards and backwards (3 units
	 * each) -> output (1 unit); weights drawn from a fixed seed. The net is initialised.
	 */
	public static SNet biNet(boolean multithread) {
		SNet net = new SNet();
		SLayer in = net.addLayer(new SLayer());
		in.addUnit(new SUnitDft(true, null));
		// The hidden layers come back as an array with one layer per scan direction, and the
		// output layer connects to both of them through connect2Ls.
		SLayer[] hidden = net.addLayerStructD1(new SLayer[] { in }, new CellDft(new SUnitDft(true, null)), 3, 1, 2, 2);
		SLayer out = net.addLayer(new SLayer().setParam(hidden[0], 1, 1, 1, 1));
		out.addUnit(new SUnitDft(true, null));
		out.connect2Ls(hidden, 0, 0);
		// The net is initialised once before the multithread mode is switched on and once more
		// after initWeights has drawn the weights.
		net.init();
		if (multithread) {
			net.activateModes(TrainMode.MULTITHREAD);
		}
		net.setSeed(7);
		net.initWeights(-0.3, 0.3);
		net.init();
		return net;
	}

	static double[][][] sequence(long seed, int length) {
		Random r = new Random(seed);
		// The shape is [1][1][length]: one input unit over length time steps. Each value is 2 * u
		// - 1 for u in [0, 1), so it lies in [-1, 1), and equal seeds give equal sequences.
		double[][][] x = new double[1][1][length];
		for (int t = 0; t < length; t++) {
			x[0][0][t] = 2 * r.nextDouble() - 1;
		}
		return x;
	}

	@Test
	public void multithreadedUpdateEqualsSingleThreaded() {
		SNet net = biNet(true);
		// levels without the input: the two scan directions together, then the output layer
		assertEquals(2, net.getLevels().size());
		assertEquals(2, net.getLevels().get(0).layers.length);
		assertEquals(1, net.getLevels().get(1).layers.length);

		double[][][] x = sequence(1, 9);
		// Both runs use the same net and the same input; only the MULTITHREAD mode differs between
		// them.
		net.setInput(x);
		assertTrue(net.update());
		double[][][] parallel = net.getOutput3D();

		net.deactivateModes(TrainMode.MULTITHREAD);
		net.setInput(x);
		assertTrue(net.update());
		double[][][] serial = net.getOutput3D();

		assertEquals(9, serial[0][0].length);
		// A tolerance of 0.0 demands bit-identical outputs from the threaded and the serial
		// update.
		assertArrayEquals(serial[0][0], parallel[0][0], 0.0);
		// Keeps the comparison from passing trivially on two all-zero outputs, checked at the
		// middle step.
		assertTrue(Math.abs(serial[0][0][4]) > 0);
	}

	/**
	 * Target: y(t) = x(t-1) + x(t+1), which needs both scan directions.
	 */
	@Test
	public void strainerStepsLowerError() {
		SNet net = biNet(false);
		net.setMode(ITrainableObject.Mode.GRAD);
		STrainer trainer = new STrainer();
		trainer.init(net);
		trainer.setDelta(0.02);
		trainer.setMom(0.5);

		double[][][][] xs = new double[5][][][];
		double[][] ys = new double[5][];
		for (int s = 0; s < xs.length; s++) {
			xs[s] = sequence(10 + s, 8);
			double[] x = xs[s][0][0];
			ys[s] = new double[x.length];
			for (int t = 0; t < x.length; t++) {
				// Missing neighbours count as 0, so for x of length 8, y(0) = x(1) and y(7) =
				// x(6).
				ys[s][t] = (t > 0 ? x[t - 1] : 0) + (t + 1 < x.length ? x[t + 1] : 0);
			}
		}
		double first = 0, last = 0;
		for (int epoch = 0; epoch < 10; epoch++) {
			double err = 0;
			for (int s = 0; s < xs.length; s++) {
				net.setInput(xs[s]);
				net.update();
				double[] out = net.getOutput3D()[0][0];
				double[][][] eps = new double[1][1][out.length];
				for (int t = 0; t < out.length; t++) {
					// eps is output minus target, the gradient of half the squared error, while
					// err adds the squares over all sequences of the epoch.
					eps[0][0][t] = out[t] - ys[s][t];
					err += eps[0][0][t] * eps[0][0][t];
				}
				// Weights change after every sequence, not once per epoch, so even the first
				// epoch's error already includes the effect of four updates.
				net.setGrad(eps);
				net.backpropError();
				for (SUnitAbstract unit : net.getUnitsAbstractTrainable()) {
					unit.changeWeights(trainer);
				}
			}
			if (epoch == 0) {
				first = err;
			}
			last = err;
		}
		// The tenth epoch's error must be below half of the first epoch's error.
		assertTrue("error " + first + " -> " + last, last < 0.5 * first);
	}

	static double[] weightsAfterSeed(long seed) {
		SNet net = new SNet();
		SLayer in = net.addLayer(new SLayer());
		in.addUnit(new SUnitDft(true, null));
		SLayer out = net.addLayer(new SLayer().setParam(in, 1, 1, 1, 1));
		out.addUnit(new SUnitDft(true, null));
		out.connect2L(in, 0, 0);
		out.connect2L(in, 0, 1);
		// One output unit with three connections from the one input unit; getTheta must yield the
		// four values the test expects.
		out.connect2L(in, 0, 2);
		net.setSeed(seed);
		net.init();
		net.initWeights(-0.3, 0.3);
		net.init();
		return net.getTheta(null);
	}

	/**
	 * A seed set before init draws the weights, and the weights of a unit are spread over the range.
	 */
	@Test
	public void initWeightsFollowTheSeedAndDiffer() {
		double[] w = weightsAfterSeed(7);
		assertEquals(4, w.length);
		assertArrayEquals(w, weightsAfterSeed(7), 0.0);
		assertFalse(Arrays.equals(w, weightsAfterSeed(8)));
		// No two of the four values may coincide, so each parameter gets its own draw.
		for (int i = 0; i < w.length; i++) {
			assertTrue(w[i] >= -0.3 && w[i] < 0.3);
			for (int j = 0; j < i; j++) {
				assertTrue(w[i] != w[j]);
			}
		}
	}

	/**
	 * A circle of radius 1.5 around the centre of a 5 x 5 matrix covers the inner 3 x 3 block.
	 */
	@Test
	public void receptiveFieldWithHalfRadiusCoversItsCircle() {
		// Radius 1.5 gives a 5 x 5 matrix. A cell at offset (1, 1) lies sqrt(2), about 1.41, from
		// the centre and is inside; a cell at offset (2, 0) lies 2 away and is outside. That
		// leaves 3 x 3 = 9 cells.
		UnitConvSrcField field = new UnitConvSrcField(false, 1.5);
		// Coefficients are drawn from the range 0.5 to 1 with a fixed seed, so every covered cell
		// must hold at least 0.5.
		field.initWeights(new RandomRange(new Random(3), 0.5, 1));
		assertEquals(5, field.convSizeY);
		assertEquals(5, field.convCoeffs[0].length);
		int covered = 0;
		for (int y = 0; y < 5; y++) {
			// convStartX and convEndX give, for each row, the half-open run of columns inside the
			// circle.
			for (int x = field.convStartX[y]; x < field.convEndX[y]; x++) {
				assertTrue(field.convCoeffs[y][x] >= 0.5);
				covered++;
			}
		}
		assertEquals(9, covered);
	}

	@Test
	public void trainerKeepsItsParamPrefixThroughSerialization() throws Exception {
		STrainer trainer = new STrainer();
		trainer.setParamPrefix("trainer/");
		trainer.init();
		// The trainer is copied after init, so the prefix must survive both init and the
		// serialization round trip.
		STrainer copy = (STrainer) Serializer.deepCopy(trainer);
		assertEquals("trainer/", copy.getParamPrefix());
	}
}
