/*
 * Decoder contract joining parameter handling, standard decoding and serialization with a
 * short-matrix switch.
 */
package de.seltarel.writingdecoder.decoder;

import com.belmezo.misc.types.IParamSetHandler;

import de.evdetix.citlab.decoding.interfaces.IDecodingStandard;

import java.io.Serializable;

public interface IDecoder extends IParamSetHandler, IDecodingStandard, Serializable
{

	void enableShort(boolean withShortCM);
}
