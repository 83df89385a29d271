/*
 * Builds a feed-forward net with hand-set weights so that each step can be worked out by hand: a
 * 2x2 mean convolution with step 2, a rectified perceptron and a softmax with cross entropy,
 * applied to the 4x4 ramp 0..15. The tests check the forward pass, the input-size check, a softmax
 * that stays finite for huge logits, the preprocessing of a zero-mean frame, and that one step
 * against the gradient lowers the cross entropy. tinyNet and ramp are public so that
 * WrapperDRAMTest can reuse them.
 */
package de.evdetix.citlab.dram.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.evdetix.citlab.dram.actfunc.ActRect;
import de.evdetix.citlab.dram.interfaces.ILayer;
import de.evdetix.citlab.dram.layerff.LayerConv;
import de.evdetix.citlab.dram.layerff.LayerPerc;
import de.evdetix.citlab.dram.layerff.LayerSoftMaxCrossEntropy;
import de.evdetix.citlab.dram.preproc.PreProcMWN;

import java.util.ArrayList;

import org.junit.Test;

public class NetworkFFTest {

	/**
	 * conv (2x2 mean, step 2) -> perceptron (rectified) -> softmax over a 1x4x4 input 0..15.
	 */
	public static NetworkFF tinyNet() {
		LayerConv conv = new LayerConv(1, 1, new ActRect(), 2, 2, 2, 2);
		// A leading zero and four weights of 0.25 make each output the mean of its 2x2 block.
		conv.adjustWeights(new double[] { 0, 0.25, 0.25, 0.25, 0.25 });
		LayerPerc perc = new LayerPerc(4, 2, new ActRect());
		// bias (-2, 0), then weight[i][o] with o running fastest: out0 = 0.1*sum - 2, out1 = -0.1*sum
		perc.adjustWeights(new double[] { -2, 0, 0.1, -0.1, 0.1, -0.1, 0.1, -0.1, 0.1, -0.1 });
		LayerSoftMaxCrossEntropy soft = new LayerSoftMaxCrossEntropy(2, 2);
		// Zero biases and an identity weight make the logits equal to the perceptron outputs.
		soft.adjustWeights(new double[] { 0, 0, 1, 0, 0, 1 });
		ArrayList<ILayer> layers = new ArrayList<ILayer>();
		layers.add(conv);
		layers.add(perc);
		layers.add(soft);
		// The net takes one channel of height 4 and width 4.
		return new NetworkFF(layers, 1, 4, 4);
	}

	public static double[][][] ramp() {
		double[][][] in = new double[1][4][4];
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 4; x++)
				in[0][y][x] = y * 4 + x;
		return in;
	}

	@Test
	public void forwardPass() {
		NetworkFF net = tinyNet();
		net.setInput(ramp());
		net.update();
		// conv means 2.5, 4.5, 10.5, 12.5 (sum 30); perceptron gives (1, rect(-3) = 0)
		assertArrayEquals(new double[] { 2.5, 4.5 }, net.getLayer().get(0).getOutput()[0][0], 1e-12);
		assertArrayEquals(new double[] { 1, 0 }, net.getLayer().get(1).getOutput()[0][0], 1e-12);
		double e = Math.E;
		// The softmax of (1, 0) is e/(e+1) ≈ 0.731 and 1/(e+1) ≈ 0.269.
		assertArrayEquals(new double[] { e / (e + 1), 1 / (e + 1) }, net.getOutput()[0][0], 1e-12);

		try {
			// A height of 3 instead of 4 must be refused.
			net.setInput(new double[1][3][4]);
			fail("wrong input height accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void confidentSoftmaxKeepsAFiniteCrossEntropy() {
		// logits (1000, 0): exp must not overflow, and the class with target 0 and output 0 adds nothing
		LayerSoftMaxCrossEntropy soft = new LayerSoftMaxCrossEntropy(2, 2);
		soft.adjustWeights(new double[] { 0, 0, 1, 0, 0, 1 });
		// A plain exp(1000) overflows a double, yet the layer must still return (1, 0).
		soft.setInput(new double[][][] { { { 1000, 0 } } });
		soft.update();
		assertArrayEquals(new double[] { 1, 0 }, soft.getOutput()[0][0], 1e-12);
		soft.setTarget(new double[] { 1, 0 });
		assertEquals(0, soft.getObjectiveValue(), 1e-12);
	}

	@Test
	public void preprocessingScalesAFrameThatSumsToZero() {
		// The mean of (-2, 2) is already zero, and dividing by its length 2√2 gives (-1/√2, 1/√2).
		double[][][] out = new PreProcMWN().process(new double[][][] { { { -2, 2 } } });
		double s = 1 / Math.sqrt(2);
		assertArrayEquals(new double[] { -s, s }, out[0][0], 1e-12);
	}

	@Test
	public void gradientStepLowersCrossEntropy() {
		NetworkFF net = tinyNet();
		net.setMode(ILayer.LAYER_MODE_TRAIN);
		// The target favours the class that currently gets only 0.269, so there is loss to reduce.
		double[] target = { 0, 1 };
		net.setInput(ramp());
		net.update();
		net.setTarget(target);
		double before = net.getObjectiveValue();
		net.propError();
		double[][] grad = net.getGradient();
		for (double[] g : grad)
			for (int i = 0; i < g.length; i++)
				g[i] *= -0.1;
		net.adjustWeights(grad);
		// A new forward pass and a new target are needed before the objective is read again.
		net.update();
		net.setTarget(target);
		assertTrue(net.getObjectiveValue() < before);
	}
}
