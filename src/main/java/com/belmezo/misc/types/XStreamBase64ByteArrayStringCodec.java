/*
 * Converts byte arrays to Base64 text and back by handing both directions to one XStream
 * Base64Encoder.
 */
package com.belmezo.misc.types;

import com.thoughtworks.xstream.core.util.Base64Encoder;

/**
 * Implementation of {@link ByteArrayStringCodec} based on "XStream"-package.
 */
public class XStreamBase64ByteArrayStringCodec implements ByteArrayStringCodec
{
	/**
	 * One static encoder is shared by all instances and both methods.
	 */
	private final static Base64Encoder base64Helper = new Base64Encoder();

	/**
	 * @see ByteArrayStringCodec#fromByteArray(byte[])
	 */
	public String fromByteArray(byte[] byteArray)
	{
		return base64Helper.encode(byteArray);
	}

	/**
	 * @see ByteArrayStringCodec#fromString(String)
	 */
	public byte[] fromString(String string)
	{
		// Reverses fromByteArray, so decoding its output gives back the original bytes.
		return base64Helper.decode(string);
	}

}
