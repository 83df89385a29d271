package com.belmezo.misc.types;

/**
 * A {@link String} codec to a {@code byte[]}.
 */
public interface ByteArrayStringCodec {

    /** @return the text form of the bytes */
    String fromByteArray(byte[] byteArray);

    /** @return the bytes of a text made by {@link #fromByteArray(byte[])} */
    byte[] fromString(String string);
}
