/*
 * Adapts a DRAM INet to the INNWrapper interface: update feeds a 3-D double array into the net and
 * runs it, and getProbs then reads one vector of the net's output. saveInstance is a file-to-file
 * helper: it deserializes a net, wraps it, and serializes the wrapper.
 */
package de.dralarel.citlab.nnwrapper.dram;

import com.belmezo.misc.util.Serializer;

import de.evdetix.citlab.citech.roi.INNWrapper;
import de.evdetix.citlab.dram.interfaces.INet;

import java.io.IOException;

/**
 * Wrapper for a trained recurrent net using the DRAM libraries.
 * 
 */
public class WrapperDRAM implements INNWrapper {

    private static final long serialVersionUID = 1L;

    /**
     * The wrapped net keeps the state between update and getProbs, so getProbs reflects whichever
     * input was last passed to update.
     */
    private INet net;

    public WrapperDRAM(INet _net) {
        net = _net;
    }

    public static WrapperDRAM newInstance(INet _net) {
        return new WrapperDRAM(_net);
    }

    /**
     * A null result, an IOException or a ClassNotFoundException becomes a RuntimeException naming
     * the input path. Nothing is written to out unless the net loaded.
     */
    public static void saveInstance(String in, String out) {
        try {
            INet net = (INet) Serializer.loadObject(in);
            if (net == null) {
                throw new RuntimeException("Wrapping error with '" + in + "'.");
            }
            WrapperDRAM wrapperRNN2CTC = WrapperDRAM.newInstance(net);
            Serializer.writeFile(wrapperRNN2CTC, out);
        } catch (IOException | ClassNotFoundException ex) {
            throw new RuntimeException("Wrapping error with '" + in + "'.", ex);
        }
    }

    @Override
    public void update(Object in) {
        // Only a double[][][] is accepted, which for a DRAM net is [t][u][x'] per INNWrapper; any
        // other type, including null, throws.
        if (in instanceof double[][][]) {
            double[][][] input = (double[][][]) in;
            net.setInput(input);
            net.update();
        } else {
            throw new RuntimeException("Wrong input format.");
        }
    }

    @Override
    public double[] getProbs() {
        // Returns the vector at [0][0] of the net's 3-D output from the last update, so update
        // must have run first.
        return net.getOutput()[0][0];
    }

    @Override
    public double[] getProbs(Object[] input) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    
    @Override
    public double[] getCosts() {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public double getCost(Object input) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double[] getCosts(Object[] input) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
