package de.nortetro.sprnn.conv;

import de.nortetro.sprnn.SLayer;

/**
 * A layer of convolution units. SNetUtils.pruneLayers leaves its weights alone.
 */
public class LayerConv extends SLayer {

	private static final long serialVersionUID = 1L;

}
