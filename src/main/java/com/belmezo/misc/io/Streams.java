package com.belmezo.misc.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Stream utilities.
 * 
 *
 */
public final class Streams {

  /**
   * Read entire stream into byte array.
   * 
   * @param is
   *          input stream
   * @return byte array
   * @throws IOException
   *           when i/o error occurs
   */
  public static byte[] readAll(InputStream is) throws IOException {
    byte[] buf = null;
    int offset = 0;
    for (;;) {
      // Reads in chunks of at least 1 MiB, or more if available() reports more.
      int s = Math.max(is.available(), 1024 * 1024);
      if (buf == null) {
        buf = new byte[offset + s];
      }
      if (buf.length < offset + s) {
        buf = Arrays.copyOf(buf, offset + s);
      }
      int i = is.read(buf, offset, s);
      if (i < 0) {
        // Trims the buffer to the bytes actually read, so an empty stream gives a zero-length
        // array.
        if (buf.length > offset) {
          buf = Arrays.copyOf(buf, offset);
        }
        return buf;
      }
      offset += i;
    }
  }
}
