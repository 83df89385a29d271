/*
 * Saves NetworkFFTest's tiny network to a temporary file, has WrapperDRAM write a wrapper for it,
 * and loads that wrapper as an INNWrapper. It checks that the wrapper's probabilities for the ramp
 * input equal the network's softmax of (1, 0), and that a two-dimensional input ends in a runtime
 * exception.
 */
package de.dralarel.citlab.nnwrapper.dram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.belmezo.misc.util.Serializer;

import de.evdetix.citlab.citech.roi.INNWrapper;
import de.evdetix.citlab.dram.net.NetworkFFTest;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WrapperDRAMTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void saveLoadGetProbs() throws Exception {
		String netPath = new File(tmp.getRoot(), "net.conv").getPath();
		String wrapperPath = new File(tmp.getRoot(), "net.wrapper").getPath();
		Serializer.writeFile(NetworkFFTest.tinyNet(), netPath);

		WrapperDRAM.saveInstance(netPath, wrapperPath);
		INNWrapper wrapper = (INNWrapper) Serializer.loadObject(wrapperPath);
		wrapper.update(NetworkFFTest.ramp());
		double e = Math.E;
		// The expected values are e/(e+1) ≈ 0.731 and 1/(e+1) ≈ 0.269, the same ones the network
		// gives directly.
		assertArrayEquals(new double[] { e / (e + 1), 1 / (e + 1) }, wrapper.getProbs(), 1e-12);

		try {
			wrapper.update(new double[4][4]);
			fail("2D input accepted");
		} catch (RuntimeException expected) {
		}
	}
}
