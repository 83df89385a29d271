/*
 * Feed-forward network whose input first passes through a preprocessor; the processed result is
 * stored directly, so the fixed-shape check of NetworkFF is not applied to it.
 */
package de.evdetix.citlab.dram.net;

import de.evdetix.citlab.dram.interfaces.ILayer;
import de.evdetix.citlab.dram.interfaces.IPreproc;

import java.util.ArrayList;

/**
 *
 * This network contains a preprocessor step
 *
 */
public class NetworkFFPreproc extends NetworkFF {

    private static final long serialVersionUID = 1L;
    private IPreproc preproc;

    public NetworkFFPreproc(ArrayList<ILayer> list, int inpZ, int inpY, int inpX, IPreproc preproc) {
        super(list, inpZ, inpY, inpX);
        this.preproc = preproc;
    }

    @Override
    public boolean setInput(double[][][] input) {
        this.input = preproc.process(input);
        return true;
    }

}
