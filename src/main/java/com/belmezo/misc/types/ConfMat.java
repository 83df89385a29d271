package com.belmezo.misc.types;

import com.belmezo.misc.util.ShortQuantizer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * Confidence matrix of a CTC recogniser.
 * <p/>
 * Rows are frames, columns are the indices of the {@link CharMap}, values are log-probabilities. Index 0 holds
 * {@link #NaC}, the CTC blank. The matrix is held as doubles ({@link #getMat()}, {@link #getDoubleMat()}) and/or as
 * shorts quantised by a {@link ShortQuantizer} over [{@link #getMinLogValueForConversion()},
 * {@link #getMaxLogValueForConversion()}] ({@link #getShortMat()}); a matrix read from a short stream holds only the
 * shorts until the doubles are asked for.
 * <p/>
 * Costs are negative log-probabilities.
 * <p/>
 * Short stream of one matrix (written in native byte order, several matrices may follow each other):
 * <pre>
 * int   total length in shorts, this prefix included (high short first)
 * short flags (bit 0: rows are compressed)
 * char map: the {@link CharMapStore} number as short (-1: none), or, if written with the char map,
 *           int n (-1: none) and the n shorts of {@link CharMap#toShortArray()}
 * int   n (-1: none) and the n shorts of the additional stream data
 * int   rows, short columns
 * rows: rows*columns quantised values, or, compressed, per row:
 *       short k, short rest value, k pairs (column, value); the other columns get the rest value
 * </pre>
 * <DT> Multithreading/Atomicity:
 * <DD> access to the matrix and the cached values is guarded per instance
 */
public class ConfMat implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Not a character: the CTC blank, always at char-map index 0.
     */
    public static final Character NaC = '\u0000';

    /**
     * Line break symbol.
     */
    public static final char Return = '\n';

    private static final double MIN_LOG_VALUE = -50.0;
    private static final double MAX_LOG_VALUE = 0.0;

    private static final short FLAG_COMPRESSED = 1;

    /**
     * Probability mass per frame that a compressed stream may leave out; 0 writes uncompressed streams.
     */
    private static volatile double compressionRestProb = 0.0;

    private CharMap<Integer> charMap;

    /**
     * The double view; its values are null while only the shorts are known.
     */
    private final DoubleMatrix mat = new DoubleMatrix();

    /**
     * Quantised values; null while only the doubles are known (then built on demand).
     */
    private short[][] shortMat;

    private short[] additionalStreamData;

    private transient int[] maxIdxs;
    private transient String bestPath;
    private transient double[] leastCostValues;

    public ConfMat() {
    }

    public ConfMat(CharMap<Integer> charMap) {
        this.charMap = charMap;
    }

    /**
     * Copies matrix and additional stream data; the char map is shared.
     */
    public ConfMat(ConfMat copyFrom) {
        synchronized (copyFrom) {
            this.charMap = copyFrom.charMap;
            if (copyFrom.mat.values != null) {
                this.mat.values = copyTo(null, copyFrom.mat.values);
            }
            if (copyFrom.shortMat != null) {
                this.shortMat = copyShorts(copyFrom.shortMat, 0, copyFrom.shortMat.length);
            }
            if (copyFrom.additionalStreamData != null) {
                this.additionalStreamData = copyFrom.additionalStreamData.clone();
            }
        }
    }

    // ------------------------------------------------------------------ statics

    public static void setCompressionRestProb(double restProb) {
        compressionRestProb = restProb;
    }

    public static double getMinLogValueForConversion() {
        return MIN_LOG_VALUE;
    }

    public static double getMaxLogValueForConversion() {
        return MAX_LOG_VALUE;
    }

    private static ShortQuantizer quantizer() {
        return new ShortQuantizer(MIN_LOG_VALUE, MAX_LOG_VALUE);
    }

    /**
     * Deep copy of {@code src}; {@code dst} is reused where its shape fits.
     *
     * @param dst target or {@code null}
     * @param src source
     * @return the copy
     */
    public static double[][] copyTo(double[][] dst, double[][] src) {
        if (dst == null || dst.length != src.length) {
            dst = new double[src.length][];
        }
        for (int i = 0; i < src.length; i++) {
            if (dst[i] == null || dst[i].length != src[i].length) {
                dst[i] = src[i].clone();
            } else {
                System.arraycopy(src[i], 0, dst[i], 0, src[i].length);
            }
        }
        return dst;
    }

    private static short[][] copyShorts(short[][] src, int from, int to) {
        short[][] res = new short[to - from][];
        for (int i = from; i < to; i++) {
            res[i - from] = src[i].clone();
        }
        return res;
    }

    // ------------------------------------------------------------------ char map, matrix

    public CharMap<Integer> getCharMap() {
        return charMap;
    }

    public synchronized void setCharMap(CharMap<Integer> charMap) {
        this.charMap = charMap;
        bestPath = null;
    }

    public short[] getAdditionalStreamData() {
        return additionalStreamData;
    }

    public void setAdditionalStreamData(short[] additionalStreamData) {
        this.additionalStreamData = additionalStreamData;
    }

    /**
     * @return the double view of this matrix (changes through it change this matrix)
     */
    public synchronized DoubleMatrix getMat() {
        ensureDoubles();
        return mat;
    }

    /**
     * Copies {@code src} ([frame][channel]) into this matrix.
     */
    public void copyFrom(double[][] src) {
        mat.copyFrom(src);
    }

    /**
     * @return the matrix as [frame][channel] log-probabilities (not a copy)
     */
    public synchronized double[][] getDoubleMat() {
        ensureDoubles();
        return mat.values;
    }

    /**
     * @return the matrix quantised to shorts (not a copy)
     */
    public synchronized short[][] getShortMat() {
        if (shortMat == null) {
            ShortQuantizer q = quantizer();
            double[][] values = mat.values == null ? new double[0][0] : mat.values;
            short[][] res = new short[values.length][];
            for (int i = 0; i < values.length; i++) {
                res[i] = q.quantizeAll(values[i], null);
            }
            shortMat = res;
        }
        return shortMat;
    }

    private void ensureDoubles() {
        if (mat.values == null) {
            if (shortMat == null) {
                mat.values = new double[0][0];
            } else {
                ShortQuantizer q = quantizer();
                double[][] res = new double[shortMat.length][];
                for (int i = 0; i < shortMat.length; i++) {
                    res[i] = q.dequantizeAll(shortMat[i], null);
                }
                mat.values = res;
            }
        }
    }

    /**
     * Drops everything derived from the doubles after they changed.
     */
    private void changed() {
        shortMat = null;
        maxIdxs = null;
        bestPath = null;
        leastCostValues = null;
    }

    /**
     * @return number of frames
     */
    public synchronized int getLength() {
        return mat.values != null ? mat.values.length : shortMat != null ? shortMat.length : 0;
    }

    private int getChannels() {
        if (mat.values != null) {
            return mat.values.length == 0 ? 0 : mat.values[0].length;
        }
        return shortMat == null || shortMat.length == 0 ? 0 : shortMat[0].length;
    }

    /**
     * @return per frame the index of the most likely channel (the first one on ties)
     */
    public synchronized int[] getMaxIdxs() {
        if (maxIdxs == null) {
            int len = getLength();
            int[] res = new int[len];
            for (int i = 0; i < len; i++) {
                int best = 0;
                if (mat.values != null) {
                    double[] row = mat.values[i];
                    for (int c = 1; c < row.length; c++) {
                        if (row[c] > row[best]) {
                            best = c;
                        }
                    }
                } else {
                    short[] row = shortMat[i];
                    for (int c = 1; c < row.length; c++) {
                        if (row[c] > row[best]) {
                            best = c;
                        }
                    }
                }
                res[i] = best;
            }
            maxIdxs = res;
        }
        return maxIdxs;
    }

    // ------------------------------------------------------------------ best path, text

    /**
     * @return one character per frame: the (first) character of the most likely channel
     */
    public synchronized String getBestPath() {
        if (bestPath == null) {
            int[] idxs = getMaxIdxs();
            char[] res = new char[idxs.length];
            for (int i = 0; i < idxs.length; i++) {
                res[i] = charMap.get(idxs[i]).charAt(0);
            }
            bestPath = new String(res);
        }
        return bestPath;
    }

    /**
     * @return the best path of frames {@code [start, end)}
     */
    public String getBestPathSubstr(int start, int end) {
        return getBestPath().substring(start, end);
    }

    /**
     * Collapses a CTC path: repeated characters count once, {@link #NaC} separates and is dropped.
     *
     * @param bestPath one character per frame
     * @return the text
     */
    public String getString(String bestPath) {
        StringBuilder sb = new StringBuilder();
        char last = NaC;
        for (int i = 0; i < bestPath.length(); i++) {
            char c = bestPath.charAt(i);
            if (c != NaC && c != last) {
                sb.append(c);
            }
            last = c;
        }
        return sb.toString();
    }

    /**
     * @return the text of the best path
     */
    @Override
    public String toString() {
        return getString(getBestPath());
    }

    /**
     * @return per character of {@link #toString()} its log-likelihood: the best value of its channel over the
     * frames it spans in the best path
     */
    public synchronized double[] getShrinkedBestPathLLHProbs() {
        String path = getBestPath();
        int[] idxs = getMaxIdxs();
        double[][] values = getDoubleMat();
        double[] res = new double[path.length()];
        int n = 0;
        char last = NaC;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            double v = values[i][idxs[i]];
            if (c != NaC) {
                if (c != last) {
                    res[n++] = v;
                } else if (v > res[n - 1]) {
                    res[n - 1] = v;
                }
            }
            last = c;
        }
        return Arrays.copyOf(res, n);
    }

    /**
     * @return a new matrix of frames {@code [start, end)} ({@code end} is cut to the length) with the same char map
     */
    public synchronized ConfMat getSubConfMat(int start, int end) {
        end = Math.min(end, getLength());
        ConfMat res = new ConfMat(charMap);
        if (mat.values != null) {
            res.mat.values = copyTo(null, Arrays.copyOfRange(mat.values, start, end));
        } else if (shortMat != null) {
            res.shortMat = copyShorts(shortMat, start, end);
        }
        return res;
    }

    /**
     * Merges the channels of characters with the same upper case ({@link Character#toUpperCase(char)}): the new
     * char map holds the upper-case characters, keys in the order of the old keys, and each new channel gets the
     * summed probability of its old channels.
     *
     * @return a new matrix (with the same additional stream data)
     */
    public synchronized ConfMat toUpper() {
        CharMap<Integer> upper = new CharMap<Integer>();
        TreeSet<Integer> keys = new TreeSet<Integer>(charMap.keySet());
        int[] target = new int[keys.isEmpty() ? 0 : keys.last() + 1];
        for (Integer key : keys) {
            String chars = charMap.get(key);
            Integer newKey = null;
            StringBuilder up = new StringBuilder();
            for (int i = 0; i < chars.length(); i++) {
                char u = Character.toUpperCase(chars.charAt(i));
                up.append(u);
                if (newKey == null) {
                    newKey = upper.getKey(u);
                }
            }
            if (newKey == null) {
                newKey = upper.keySet().size();
            }
            upper.put(newKey, up.toString());
            target[key] = newKey;
        }

        ConfMat res = new ConfMat(upper);
        double[][] values = getDoubleMat();
        int cols = upper.keySet().size();
        double[][] merged = new double[values.length][cols];
        for (int i = 0; i < values.length; i++) {
            double[] row = merged[i];
            Arrays.fill(row, Double.NEGATIVE_INFINITY);
            for (int c = 0; c < values[i].length; c++) {
                row[target[c]] = logAdd(row[target[c]], values[i][c]);
            }
        }
        res.mat.values = merged;
        if (additionalStreamData != null) {
            res.additionalStreamData = additionalStreamData.clone();
        }
        return res;
    }

    private static double logAdd(double a, double b) {
        if (a == Double.NEGATIVE_INFINITY) {
            return b;
        }
        if (b == Double.NEGATIVE_INFINITY) {
            return a;
        }
        return a > b ? a + Math.log1p(Math.exp(b - a)) : b + Math.log1p(Math.exp(a - b));
    }

    // ------------------------------------------------------------------ least costs

    /**
     * @return per channel the least cost over all frames (+infinity for an empty matrix)
     */
    public synchronized double[] getLeastCostValues() {
        if (leastCostValues == null) {
            int cols = getChannels();
            double[] res = new double[cols];
            Arrays.fill(res, Double.POSITIVE_INFINITY);
            if (mat.values != null) {
                for (double[] row : mat.values) {
                    for (int c = 0; c < cols; c++) {
                        res[c] = Math.min(res[c], -row[c]);
                    }
                }
            } else if (shortMat != null && shortMat.length > 0) {
                short[] max = shortMat[0].clone();
                for (short[] row : shortMat) {
                    for (int c = 0; c < cols; c++) {
                        if (row[c] > max[c]) {
                            max[c] = row[c];
                        }
                    }
                }
                ShortQuantizer q = quantizer();
                for (int c = 0; c < cols; c++) {
                    res[c] = -q.dequantize(max[c]);
                }
            }
            leastCostValues = res;
        }
        return leastCostValues;
    }

    /**
     * A lower bound of the costs of any alignment of {@code text}: the sum of the least costs of its characters.
     *
     * @param text characters to look for
     * @return the sum, +infinity if a character is not in the char map
     */
    public double getLeastCosts(String text) {
        double[] values = getLeastCostValues();
        double sum = 0.0;
        for (int i = 0; i < text.length(); i++) {
            Integer key = charMap.getKey(text.charAt(i));
            if (key == null) {
                return Double.POSITIVE_INFINITY;
            }
            sum += values[key];
        }
        return sum;
    }

    /**
     * Joins each {@code blockSize} frames into one row holding per channel its best value in the block.
     *
     * @param blockSize frames per row (the last row may hold fewer)
     * @param costs     {@code true} for costs (the least cost per block), {@code false} for log-probabilities
     * @return [block][channel]
     */
    public synchronized double[][] getLeastCostDoubleMat(int blockSize, boolean costs) {
        int len = getLength();
        int cols = getChannels();
        int rows = (len + blockSize - 1) / blockSize;
        double[][] res = new double[rows][cols];
        ShortQuantizer q = mat.values == null ? quantizer() : null;
        for (int b = 0; b < rows; b++) {
            int from = b * blockSize;
            int to = Math.min(len, from + blockSize);
            for (int c = 0; c < cols; c++) {
                double best;
                if (mat.values != null) {
                    best = Double.NEGATIVE_INFINITY;
                    for (int i = from; i < to; i++) {
                        best = Math.max(best, mat.values[i][c]);
                    }
                } else {
                    short max = Short.MIN_VALUE;
                    for (int i = from; i < to; i++) {
                        if (shortMat[i][c] > max) {
                            max = shortMat[i][c];
                        }
                    }
                    best = q.dequantize(max);
                }
                res[b][c] = costs ? -best : best;
            }
        }
        return res;
    }

    // ------------------------------------------------------------------ short stream

    public void toShortStream(OutputStream os) throws IOException {
        toShortStream(os, false);
    }

    /**
     * Appends this matrix as a short stream in native byte order (see the class comment).
     *
     * @param os          target
     * @param withCharMap {@code true}: the char map itself is written, {@code false}: its {@link CharMapStore} number
     */
    public void toShortStream(OutputStream os, boolean withCharMap) throws IOException {
        short[] rec = toShortArray(withCharMap);
        ByteBuffer bytes = ByteBuffer.allocate(rec.length * 2).order(ByteOrder.nativeOrder());
        bytes.asShortBuffer().put(rec);
        os.write(bytes.array());
    }

    private synchronized short[] toShortArray(boolean withCharMap) {
        short[][] values = getShortMat();
        int rows = values.length;
        int cols = getChannels();
        double restProb = compressionRestProb;
        boolean compressed = restProb > 0.0;
        short[] map = null;
        if (withCharMap && charMap != null) {
            map = charMap.toShortArray();
        }
        int size = 2 + 1 + (withCharMap ? 2 + (map == null ? 0 : map.length) : 1)
                + 2 + (additionalStreamData == null ? 0 : additionalStreamData.length)
                + 3 + (compressed ? rows * (2 + 2 * cols) : rows * cols);
        ShortBuffer buf = ShortBuffer.allocate(size);
        putInt(buf, 0);
        buf.put(compressed ? FLAG_COMPRESSED : 0);
        if (withCharMap) {
            putInt(buf, map == null ? -1 : map.length);
            if (map != null) {
                buf.put(map);
            }
        } else {
            buf.put((short) (charMap == null ? -1 : CharMapStore.register(charMap)));
        }
        putInt(buf, additionalStreamData == null ? -1 : additionalStreamData.length);
        if (additionalStreamData != null) {
            buf.put(additionalStreamData);
        }
        putInt(buf, rows);
        buf.put((short) cols);
        if (compressed) {
            ShortQuantizer q = quantizer();
            long[] order = new long[cols];
            for (short[] row : values) {
                double total = 0.0;
                for (int c = 0; c < cols; c++) {
                    total += Math.exp(q.dequantize(row[c]));
                    // best values first, equal values by column
                    order[c] = ((long) (Short.MAX_VALUE - row[c]) << 16) | c;
                }
                Arrays.sort(order);
                int k = 0;
                double kept = 0.0;
                while (k < cols && (k == 0 || kept < (1.0 - restProb) * total)) {
                    kept += Math.exp(q.dequantize(row[(int) (order[k] & 0xffff)]));
                    k++;
                }
                buf.put((short) k);
                // the left-out columns get the best left-out value, so no cost grows
                buf.put(k < cols ? row[(int) (order[k] & 0xffff)] : Short.MIN_VALUE);
                for (int j = 0; j < k; j++) {
                    int c = (int) (order[j] & 0xffff);
                    buf.put((short) c);
                    buf.put(row[c]);
                }
            }
        } else {
            for (short[] row : values) {
                buf.put(row);
            }
        }
        int length = buf.position();
        short[] res = Arrays.copyOf(buf.array(), length);
        res[0] = (short) (length >>> 16);
        res[1] = (short) length;
        return res;
    }

    private static void putInt(ShortBuffer buf, int value) {
        buf.put((short) (value >>> 16));
        buf.put((short) value);
    }

    private static int getInt(ShortBuffer buf) {
        int high = buf.get() & 0xffff;
        return (high << 16) | (buf.get() & 0xffff);
    }

    /**
     * Takes exactly one matrix (its length prefix included) from a buffer that may hold several.
     *
     * @param buffer positioned at the start of a matrix; afterwards at its end
     * @return the shorts of the matrix, as {@link #fromShortArray(short[], boolean)} reads them
     */
    public static short[] shortArrayfromShortBuffer(ShortBuffer buffer) {
        short high = buffer.get();
        short low = buffer.get();
        int length = ((high & 0xffff) << 16) | (low & 0xffff);
        short[] res = new short[length];
        res[0] = high;
        res[1] = low;
        buffer.get(res, 2, length - 2);
        return res;
    }

    /**
     * Reads one matrix from the shorts of {@link #shortArrayfromShortBuffer(ShortBuffer)}.
     *
     * @param array       one matrix
     * @param withCharMap as given to {@link #toShortStream(OutputStream, boolean)}
     * @return the matrix (its values as shorts)
     */
    public static ConfMat fromShortArray(short[] array, boolean withCharMap) {
        ShortBuffer buf = ShortBuffer.wrap(array);
        getInt(buf);
        boolean compressed = (buf.get() & FLAG_COMPRESSED) != 0;
        CharMap<Integer> charMap = null;
        if (withCharMap) {
            int n = getInt(buf);
            if (n >= 0) {
                charMap = new CharMap<Integer>(array, buf.position(), buf.position() + n, Integer.class);
                buf.position(buf.position() + n);
            }
        } else {
            short num = buf.get();
            if (num >= 0) {
                charMap = CharMapStore.getCharMap(num);
            }
        }
        ConfMat res = new ConfMat(charMap);
        int n = getInt(buf);
        if (n >= 0) {
            res.additionalStreamData = new short[n];
            buf.get(res.additionalStreamData);
        }
        int rows = getInt(buf);
        int cols = buf.get();
        short[][] values = new short[rows][cols];
        for (short[] row : values) {
            if (compressed) {
                int k = buf.get();
                Arrays.fill(row, buf.get());
                for (int j = 0; j < k; j++) {
                    int c = buf.get();
                    row[c] = buf.get();
                }
            } else {
                buf.get(row);
            }
        }
        res.shortMat = values;
        return res;
    }

    /**
     * Reads one matrix from a buffer, see {@link #fromShortArray(short[], boolean)}.
     */
    public static ConfMat fromShortBuffer(ShortBuffer buffer, boolean withCharMap) {
        return fromShortArray(shortArrayfromShortBuffer(buffer), withCharMap);
    }

    /**
     * The matrix as [frame][channel] doubles; every change goes to its {@link ConfMat}.
     */
    public class DoubleMatrix implements Serializable {
        private static final long serialVersionUID = 1L;

        private double[][] values;

        /**
         * Starts a new matrix of zeros.
         */
        public void setDim(int rows, int cols) {
            synchronized (ConfMat.this) {
                values = new double[rows][cols];
                changed();
            }
        }

        public void set(int row, int col, double value) {
            synchronized (ConfMat.this) {
                values[row][col] = value;
                changed();
            }
        }

        public void copyFrom(double[][] src) {
            synchronized (ConfMat.this) {
                values = copyTo(null, src);
                changed();
            }
        }
    }
}
