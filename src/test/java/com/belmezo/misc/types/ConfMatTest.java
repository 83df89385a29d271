/*
 * Checks a confusion matrix of per-frame log probabilities over a char map whose channel 0 is the
 * NaC: best-path decoding and text, least costs of texts and of frame blocks, the short stream
 * that packs several matrices into one buffer, Java serialization and the merging of lower case
 * into upper case. The abc and matrix helpers build most inputs: four channels and one frame per
 * entry of best, where the chosen channel holds probability p and the others share 1 - p evenly,
 * so each frame sums to one.
 */
package com.belmezo.misc.types;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConfMatTest {

    /** NaC, a, b, c */
    private static CharMap<Integer> abc() {
        CharMap<Integer> cm = new CharMap<Integer>();
        cm.put(0, ConfMat.NaC);
        cm.put(1, 'a');
        cm.put(2, 'b');
        cm.put(3, 'c');
        return cm;
    }

    /** One frame per entry: the given channel gets {@code p}, the others share the rest. */
    private static ConfMat matrix(CharMap<Integer> cm, double p, int... best) {
        int cols = cm.keySet().size();
        double[][] m = new double[best.length][cols];
        for (int i = 0; i < best.length; i++) {
            for (int c = 0; c < cols; c++) {
                // With p = 0.7 and four channels every other channel gets log(0.1); cols - 1 must
                // not be zero, so the char map needs at least two keys.
                m[i][c] = Math.log(c == best[i] ? p : (1 - p) / (cols - 1));
            }
        }
        ConfMat res = new ConfMat(cm);
        // The constructor gets the char map alone; the values arrive only through copyFrom.
        res.copyFrom(m);
        return res;
    }

    @Test
    public void decodesBestPathAndText() {
        // The frames read a, a, NaC, a, b, b, NaC.
        ConfMat cm = matrix(abc(), 0.7, 1, 1, 0, 1, 2, 2, 0);
        assertArrayEquals(new int[]{1, 1, 0, 1, 2, 2, 0}, cm.getMaxIdxs());
        assertEquals("aa\0abb\0", cm.getBestPath());
        // Repeats merge and NaC drops out: a a | NaC | a | b b | NaC gives a, a, b.
        assertEquals("aab", cm.toString());
        // Frames 2 to 4 are NaC, a, b, so the substring decodes to "ab".
        assertEquals("ab", cm.getString(cm.getBestPathSubstr(2, 5)));
        double[] llh = cm.getShrinkedBestPathLLHProbs();
        assertEquals(3, llh.length);
        // There is one value per decoded char, and the last one, for b, is the log of its
        // best-path probability 0.7.
        assertEquals(Math.log(0.7), llh[2], 1e-9);
        // the short view and a sub-matrix decode alike
        assertEquals("ab", cm.getSubConfMat(3, 7).toString());
        // There is one short row per frame, seven in all.
        assertEquals(7, cm.getShortMat().length);
    }

    @Test
    public void leastCostsOfRightTextAreLower() {
        ConfMat cm = matrix(abc(), 0.7, 1, 1, 0, 1, 2, 2, 0);
        double right = cm.getLeastCosts("aab");
        // The expected cost is -3 · log(0.7) ≈ 1.070.
        assertEquals(-3 * Math.log(0.7), right, 1e-9);
        // "acb" asks for c where the frames prefer b, so its cost is higher.
        assertTrue(right < cm.getLeastCosts("acb"));
        // x has no channel in the char map, so no alignment exists and the cost is infinite.
        assertEquals(Double.POSITIVE_INFINITY, cm.getLeastCosts("ax"), 0.0);
        // blocks of 5 frames: channel a is not best in the second block
        double[][] blocks = cm.getLeastCostDoubleMat(5, true);
        // Seven frames in blocks of five give two rows, and the second row comes from frames 5 and
        // 6 only.
        assertEquals(2, blocks.length);
        assertEquals(-Math.log(0.7), blocks[0][1], 1e-9);
        // Frames 5 and 6 are b and NaC, where a has 0.1, so its least cost there is -log(0.1) ≈
        // 2.303.
        assertEquals(-Math.log(0.1), blocks[1][1], 1e-9);
        assertEquals(-Math.log(0.7), blocks[1][2], 1e-9);
        // the same from a matrix that holds shorts only
        ConfMat read = ConfMat.fromShortArray(streamed(cm, true), true);
        assertEquals(right, read.getLeastCosts("aab"), 3e-3);
        assertEquals(-Math.log(0.7), read.getLeastCostDoubleMat(5, true)[1][2], 1e-3);
    }

    private static short[] streamed(ConfMat cm, boolean withCharMap) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            cm.toShortStream(bos, withCharMap);
            // The written bytes are viewed as shorts in the platform's native byte order and then
            // copied into an array.
            ShortBuffer buf = ByteBuffer.wrap(bos.toByteArray()).order(ByteOrder.nativeOrder()).asShortBuffer();
            return ConfMat.shortArrayfromShortBuffer(buf);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void streamsSeveralMatricesIntoOneBuffer() throws Exception {
        ConfMat first = matrix(abc(), 0.7, 1, 0, 2);
        first.setAdditionalStreamData(new short[]{7, 8, 9});
        ConfMat second = matrix(abc(), 0.7, 3, 3, 0, 1).toUpper();
        ConfMat third = matrix(abc(), 0.97, 2, 0, 3, 1);
        // Frame 0 of the third matrix becomes NaC 0.005, a 0.01 and c 0.015 beside b's 0.97, so
        // the left-out channels together hold 0.03.
        third.getMat().set(0, 0, Math.log(0.005));
        third.getMat().set(0, 1, Math.log(0.01));
        third.getMat().set(0, 3, Math.log(0.015));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        first.toShortStream(bos);
        second.toShortStream(bos, false);
        // The compression rest probability is static state, so it is set only for the third write
        // and reset to 0.0 in the finally block so that other tests are not affected.
        ConfMat.setCompressionRestProb(0.05);
        try {
            third.toShortStream(bos);
        } finally {
            ConfMat.setCompressionRestProb(0.0);
        }

        ShortBuffer buf = ByteBuffer.wrap(bos.toByteArray()).order(ByteOrder.nativeOrder()).asShortBuffer();
        // The three reads take one matrix each from the same buffer, in the order they were
        // written.
        ConfMat r1 = ConfMat.fromShortArray(ConfMat.shortArrayfromShortBuffer(buf), false);
        ConfMat r2 = ConfMat.fromShortBuffer(buf, false);
        ConfMat r3 = ConfMat.fromShortBuffer(buf, false);
        assertFalse(buf.hasRemaining());

        assertEquals(first.getCharMap(), r1.getCharMap());
        assertArrayEquals(first.getShortMat(), r1.getShortMat());
        assertArrayEquals(new short[]{7, 8, 9}, r1.getAdditionalStreamData());
        assertEquals(second.getCharMap(), r2.getCharMap());
        assertArrayEquals(second.getShortMat(), r2.getShortMat());
        // second was written without additional data, so none comes back.
        assertEquals(null, r2.getAdditionalStreamData());
        // The frames c, c, NaC, a, upper-cased, decode to "CA".
        assertEquals("CA", r2.toString());
        assertEquals(first.getDoubleMat()[0][1], r1.getDoubleMat()[0][1], 1e-3);

        // compressed: the best channels stay, the left-out ones get the best left-out value
        assertEquals("bca", r3.toString());
        short[] orig = third.getShortMat()[0];
        short[] comp = r3.getShortMat()[0];
        assertEquals(orig[2], comp[2]);
        // c's value, the largest of the left-out channels, is copied to NaC, a and c, so NaC's
        // short rises above its original.
        assertEquals(orig[3], comp[0]);
        assertEquals(orig[3], comp[1]);
        assertEquals(orig[3], comp[3]);
        assertTrue(comp[0] > orig[0]);

        // the char map itself instead of its store number
        ConfMat inline = ConfMat.fromShortArray(streamed(second, true), true);
        assertEquals(second.getCharMap(), inline.getCharMap());
        assertArrayEquals(second.getShortMat(), inline.getShortMat());
    }

    @Test
    public void survivesJavaSerialization() throws Exception {
        ConfMat cm = matrix(abc(), 0.7, 1, 0, 2);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        new ObjectOutputStream(bos).writeObject(cm);
        ConfMat read = (ConfMat) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
        assertEquals("ab", read.toString());
        assertArrayEquals(cm.getDoubleMat()[2], read.getDoubleMat()[2], 0.0);
        // the double view still belongs to the read matrix
        read.getMat().set(2, 3, 0.0);
        // The frames read a, NaC, and then c, which now sits at log 1 = 0 above b's log 0.7, so
        // the text becomes "ac".
        assertEquals("ac", read.toString());
    }

    @Test
    public void toUpperMergesChannels() {
        CharMap<Integer> cm = new CharMap<Integer>();
        cm.put(0, ConfMat.NaC);
        cm.put(1, 'a');
        cm.put(2, 'b');
        cm.put(3, 'A');
        ConfMat mat = new ConfMat(cm);
        // Frame 0 prefers b (0.35) over a (0.3) and A (0.25); frame 1 is NaC.
        mat.copyFrom(new double[][]{
                {Math.log(0.1), Math.log(0.3), Math.log(0.35), Math.log(0.25)},
                {Math.log(0.9), Math.log(0.05), Math.log(0.03), Math.log(0.02)}});
        assertEquals("b", mat.toString());

        // toUpper adds a and A into one channel, and 0.3 + 0.25 = 0.55 now beats b's 0.35, so
        // frame 0 decodes to A.
        ConfMat up = mat.toUpper();
        // Only NaC, A and B remain.
        assertEquals(3, up.getCharMap().keySet().size());
        assertEquals("A", up.getCharMap().get(1));
        assertEquals("B", up.getCharMap().get(2));
        assertEquals(Integer.valueOf(1), up.getCharMap().getKey('A'));
        assertEquals(null, up.getCharMap().getKey('a'));
        assertEquals(Math.log(0.55), up.getDoubleMat()[0][1], 1e-9);
        assertEquals(Math.log(0.35), up.getDoubleMat()[0][2], 1e-9);
        assertEquals(Math.log(0.9), up.getDoubleMat()[1][0], 1e-9);
        assertEquals("A", up.toString());
        // the source is left unchanged
        assertEquals("b", mat.toString());
    }
}
