/*
 * Joins IDecoder with occurrence decoding and adds no methods.
 */
package de.seltarel.writingdecoder.decoder;

import de.evdetix.citlab.decoding.interfaces.IDecodingOccurrence;

public interface IDecoderOcc extends IDecoder, IDecodingOccurrence
{

}
