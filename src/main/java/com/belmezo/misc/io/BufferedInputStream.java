package com.belmezo.misc.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Extended JRE {@link java.io.BufferedInputStream} that includes a <code>#readLine()</code>
 * method as well as the <code>#readBlock()</code> family of methods.
 *
 */
public class BufferedInputStream extends java.io.BufferedInputStream {

  /**
   * atomic CAS updater
   */
  private static final AtomicReferenceFieldUpdater<BufferedInputStream, byte[]> bufUpdater = AtomicReferenceFieldUpdater.newUpdater(BufferedInputStream.class, byte[].class, "buffer");

  // initialize delimiter
  private int[] delimiter = new int[] { '\n' };

  // keeps reference to the buffer used internally
  private volatile byte[] buffer;

  // line buffer.
  private byte[] line;

  /**
   * Constructor
   *
   * @param in
   *          input stream to use
   */
  public BufferedInputStream(InputStream in) {
    super(in);
    // Mirrors the inherited buf so fill() can swap it with the CAS updater.
    buffer = buf;
    // The line buffer has the same size as the internal buffer, so readLine() returns at most that
    // many bytes per call.
    line = new byte[buffer.length];
  }

  /**
   * Constructor
   *
   * @param in
   *          input stream to use
   * @param size
   *          size of internal buffer to use
   */
  public BufferedInputStream(InputStream in, int size) {
    super(in, size);
    buffer = buf;
    line = new byte[buffer.length];
  }

  /**
   * Returns the buffer field, if not <code>null</code>.
   *
   * @return buf
   * @throws IOException
   */
  private byte[] getBufIfOpen() throws IOException {
    // A local copy means the null check and the return see the same array, even if the field is
    // nulled meanwhile.
    byte[] buffer = this.buffer;
    if (buffer == null) {
      throw new IOException("Stream closed");
    }
    return buffer;
  }

  /**
   * Returns the {@link InputStream} reference of this object, if not
   * <code>null</code>.
   *
   * @return superclass input stream
   * @throws IOException
   */
  private InputStream getInIfOpen() throws IOException {
    InputStream input = in;
    if (input == null) {
      throw new IOException("Stream closed");
    }
    return input;
  }

  /**
   * Fills the buffer with more data, taking into account shuffling and other
   * tricks for dealing with marks. Assumes that it is being called by a
   * synchronized method. This method also assumes that all data has already
   * been read in, hence pos > count.
   */
  private void fill() throws IOException {

    byte[] tmpBuf = getBufIfOpen();
    // With no mark, all buffered bytes are consumed and can be overwritten from the start.
    if (markpos < 0) {
      pos = 0; // no mark: throw away the buffer
    }
    else if (pos >= tmpBuf.length) { // no room left in buffer
      if (markpos > 0) { // can throw away early part of the buffer
        // Keeps only the bytes from the mark on; e.g. markpos 100 and pos 8192 move 8092 bytes to
        // the front.
        int sz = pos - markpos;
        System.arraycopy(tmpBuf, markpos, tmpBuf, 0, sz);
        pos = sz;
        markpos = 0;
      }
      else if (tmpBuf.length >= marklimit) {
        // The buffer already reached marklimit, so the mark can no longer be honored.
        markpos = -1; // buffer got too big, invalidate mark
        pos = 0; // drop buffer contents
      }
      else { // grow buffer
        // Doubles the size but caps it at marklimit; e.g. pos 8192 with marklimit 10000 gives
        // 10000.
        int nsz = pos * 2;
        nsz = (nsz > marklimit) ? marklimit : nsz;
        byte[] nbuf = new byte[nsz];
        System.arraycopy(tmpBuf, 0, nbuf, 0, pos);
        // The CAS fails if the buffer field changed in the meantime, e.g. when it was set to null
        // on close.
        if (!bufUpdater.compareAndSet(this, tmpBuf, nbuf)) {
          // Can't replace buf if there was an async close.
          throw new IOException("Stream closed");
        }
        tmpBuf = nbuf;
      }
    }
    // If the read returns 0 or -1, count stays at pos, meaning no new bytes.
    count = pos;
    int n = getInIfOpen().read(tmpBuf, pos, tmpBuf.length - pos);
    if (n > 0) {
      count = n + pos;
    }
  }

  /**
   * Reads from the underlying stream until either <code>output</code> is
   * full or the given delimiter was encountered. The delimiter is not
   * stored in <code>output</code>.
   *
   * @param output
   *          buffer to fill
   * @param delim
   *          delimiter, must be greater or equal to zero
   * @return number of bytes in buffer, -1 for EOF
   * @throws IOException when i/o error occurs
   */
  public synchronized int readBlock(byte[] output, int delim) throws IOException {
    // Reuses the shared one-element delimiter array. Because the method is synchronized,
    // concurrent calls cannot overwrite it.
    delimiter[0] = delim;
    return readBlock(output, delimiter, null);
  }

  /**
   * Reads from the underlying stream until either <code>iLast</code> number
   * of bytes have been read, or the delimiter <code>delim</code> was
   * encountered.
   *
   * @param output
   *          buffer to fill
   * @param offset
   *          where in the <code>output</code> array to place the bytes read
   * @param iLast
   *          max number of bytes to read
   * @param delim
   *          delimiter, must be greater or equal to zero
   * @param delimOut
   *          not used
   * @return number of bytes in buffer, -1 for EOF
   * @throws IOException when i/o error occurs
   */
  public synchronized int readBlock(byte[] output, int offset, int iLast,
      int delim, int[] delimOut) throws IOException {
    // delimOut is ignored, so the delimiter found is not reported.
    delimiter[0] = delim;
    return readBlock(output, offset, iLast, delimiter, null);
  }

  /**
   * Reads from the underlying stream until the size of
   * <code>output</code> number of bytes have been read, or a
   * delimiter (any delimiter) in <code>delim[]</code> was encountered.
   * <p>
   *
   * The array variable <code>delim</code> should not be null.
   *
   * @param output
   *          buffer to fill
   * @param delim
   *          delimiters, each must be greater or equal to zero
   * @param delimOut
   *          stores the delimiter when it's found or -1 for not found
   * @return number of bytes in buffer, -1 for EOF
   * @throws IOException when i/o error occurs
   */
  public synchronized int readBlock(byte[] output, int[] delim, int[] delimOut) throws IOException {
    // Fills from index 0 up to the full output length.
    return readBlock(output, 0, output.length, delim, delimOut);
  }

  /**
   * Reads from the underlying stream until either <code>iLast</code> number
   * of bytes have been read, or a delimiter (any delimiter) in
   * <code>delim[]</code> was encountered.
   * <p>
   *
   * The array variable <code>delim</code> should not be null.
   *
   * @param output
   *          buffer to fill
   * @param offset
   *          where in the <code>output</code> array to place the bytes read
   * @param iLast
   *          max number of bytes to read
   * @param delim
   *          delimiters, each must be greater or equal to zero
   * @param delimOut
   *          stores the delimiter when it's found or -1 for not found
   * @return number of bytes in buffer, -1 for EOF
   * @throws IOException when i/o error occurs
   */
  public synchronized int readBlock(byte[] output, int offset, int iLast,
      int[] delim, int[] delimOut) throws IOException {

    // clear the delimiter if possible
    if ((delimOut != null) && (delimOut.length > 0)) {
      // Stays -1 when the block ends by length or at end of stream.
      delimOut[0] = -1;
    }

    // nothing to do
    if ((output == null) || (output.length == 0)) {
      // Null or empty output returns 0 without reading, not -1, even at end of stream.
      return (0);
    }

    // Caps iLast so writes never pass the end of output; e.g. length 10 with offset 4 allows at
    // most 6 bytes.
    int lim = output.length - offset;
    if (iLast > lim) {
      iLast = lim;
    }

    // initialize
    int charsRead = 0;

    // loop over all chars
    // c = next char from stream
    int tmp;
    // Bytes come one at a time from the inherited read(), as 0..255, or -1 at end of stream.
    while ((tmp = read()) != -1) {

      boolean delimited = false;
      int tmpDelim;

      // test against delimiter
      for (int delimIndex = 0; delimIndex < delim.length; delimIndex++) {
        tmpDelim = delim[delimIndex];
        // Delimiters are compared with unsigned byte values, so only values 0..255 can match.
        if (tmp == tmpDelim) {
          // report the delimiter that was found
          if ((delimOut != null) && (delimOut.length > 0)) {
            delimOut[0] = tmpDelim;
          }

          delimited = true;

          break;
        }
      }
      // A matched delimiter is consumed from the stream but not stored in output.
      if (delimited) {
        return charsRead;
      }
      if (charsRead >= iLast) {
        // Output is full: step back so the byte just read stays in the buffer for the next read.
        pos--;
        return charsRead;
      }

      // copy into byte buffer and keep going
      output[charsRead + offset] = (byte) (tmp & 0xFF);
      charsRead++;
    }

    // Returns -1 only if the stream ended before any byte was stored. A delimiter met first
    // returns 0.
    return (charsRead == 0) ? -1 : charsRead;
  }

  /**
   * Reads until end of line.
   * 
   * @return next line or null if end of stream is reached
   * @throws IOException when i/o error occurs
   */
  public synchronized String readLine() throws IOException {
    byte[] buf = line;
    int n = readBlock(buf, '\n');
    // Decodes with the platform default charset. The newline is not part of the result.
    return (n == -1) ? null : new String(buf, 0, n);
  }
}
