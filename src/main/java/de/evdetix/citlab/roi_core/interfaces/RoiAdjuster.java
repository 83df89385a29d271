package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import java.util.ArrayList;

/** Processor implementation, which adjusts the roi border-boxes */
public interface RoiAdjuster extends IParamSetHandler
{
/** Change the boxes in the roi */
public void process(ArrayList<BoundingBox> points, double value);
}
