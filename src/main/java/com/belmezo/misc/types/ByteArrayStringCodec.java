package com.belmezo.misc.types;

/**
 * A {@link String} codec to a {@code byte[]}.
 */
public interface ByteArrayStringCodec {
}
