/*
 * Checks SNetUtils on small nets. getLayerInfo reports one entry per level, counts the input as
 * level 0 and merges the two scan directions of biNet into one entry. pruneLayers removes a middle
 * layer and must leave the output unchanged.
 */
package de.nortetro.sprnn.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.nortetro.sprnn.SLayer;
import de.nortetro.sprnn.SNet;
import de.nortetro.sprnn.SNetTest;
import de.nortetro.sprnn.SUnitAbstract;
import de.nortetro.sprnn.act.SActSNR;
import de.nortetro.sprnn.unit.SUnitAF;
import de.nortetro.sprnn.unit.SUnitDft;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

public class SNetUtilsTest {

	@Test
	public void layerInfoMergesScanDirectionsPerLevel() {
		ArrayList<Map<String, Object>> info = SNetUtils.getLayerInfo(SNetTest.biNet(false));
		// Three entries, although SNet.getLevels lists two for the same net, because here the
		// input layer counts as level 0.
		assertEquals(3, info.size());
		assertEquals(0, info.get(0).get("level"));
		assertEquals(1, info.get(0).get("dirs"));
		assertEquals("CellDft(SActIdent)", info.get(0).get("cell"));
		assertEquals(1, info.get(1).get("level"));
		assertEquals(2, info.get(1).get("dirs"));
		assertEquals(3, info.get(1).get("numberOfCells"));
		assertEquals(2, info.get(2).get("level"));
		assertEquals(1, info.get(2).get("numberOfCells"));
	}

	@Test
	public void pruneLayersBypassesPassThroughLayer() {
		SNet net = new SNet();
		SLayer in = net.addLayer(new SLayer());
		SUnitAbstract input = in.addUnit(new SUnitDft(true, null)).getUnits().get(0);
		SLayer snr = net.addLayer(new SLayer().setParam(in, 1, 1, 1, 1));
		// The middle layer's single SActSNR unit reads only the input unit, and the output unit
		// takes two connections from that layer.
		snr.addUnit(new SUnitAF(true, new SActSNR())).getUnits().get(0).connect2U(input, 0, 0);
		SLayer out = net.addLayer(new SLayer().setParam(snr, 1, 1, 1, 1));
		SUnitAbstract output = out.addUnit(new SUnitDft(true, null)).getUnits().get(0);
		out.connect2L(snr, 0, 0);
		out.connect2L(snr, 0, 1);
		net.init();
		net.initWeights(-1, 1);
		net.init();
		double[][][] x = { { { 0.5, -1, 2, 0.25 } } };
		net.setInput(x);
		net.update();
		double[] before = net.getOutput3D()[0][0];

		// Pruning must leave two layers and rewire both output connections straight to the input
		// unit. After a fresh init, the output must match the output from before pruning to within
		// 1e-12.
		SNetUtils.pruneLayers(net);
		assertEquals(2, net.getLayers().size());
		assertSame(input, output.getWeights().get(0).srcUnit);
		assertSame(input, output.getWeights().get(1).srcUnit);
		net.init();
		net.setInput(x);
		net.update();
		assertArrayEquals(before, net.getOutput3D()[0][0], 1e-12);
	}
}
