/*
 * Converts bytes to a text of hex digits and back, two characters per byte.
 */
package com.belmezo.misc.types;

import com.belmezo.misc.util.HexUtil;

/**
 * Hex-based {@link ByteArrayStringCodec}.
 */
public class HexByteArrayStringCodec implements ByteArrayStringCodec {

    public String fromByteArray(byte[] byteArray) {
        StringBuilder sb = new StringBuilder(2 * byteArray.length);
        for (byte b : byteArray) {
            sb.append(HexUtil.toHex(b));
        }
        return sb.toString();
    }

    public byte[] fromString(String string) {
        // An odd final character is ignored, and each pair is parsed base 16 and then narrowed, so
        // "ff" gives the byte -1.
        byte[] bytes = new byte[string.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(string.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
