package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

/**
* Creates one roi for the given environment, containing the whole image
*/
public interface RoiProvider extends IParamSetHandler
{
/**
 * Returns one region covering the whole image of the environment.
 */
public Region getRoi();
}
