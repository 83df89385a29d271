package com.belmezo.misc.types;

/**
 * Hex-based {@link ByteArrayStringCodec}.
 */
public class HexByteArrayStringCodec implements ByteArrayStringCodec {
}
