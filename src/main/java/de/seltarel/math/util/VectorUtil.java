/*
 * Static helpers on primitive arrays: copies, type conversions, fills, element-wise arithmetic,
 * reversals, min/max and index searches, resampling, boolean masks, polyline length and sorted
 * unions. Most methods allocate a fresh result and leave their inputs untouched. The InPlace
 * methods, scaleBytesToUnit and copyInto write into their first argument instead. pathLength feeds
 * progression output as x coordinates into accumulateDistance, while resample and maxWithIndex
 * build on copyDoubles, filledDoubles and indexOfMax.
 */
package de.seltarel.math.util;

import com.belmezo.misc.types.Pair;
import de.seltarel.math.vectorfunction.ScaleFunction;

import java.util.Arrays;
import java.util.Random;

public abstract class VectorUtil
{
    private static final boolean[] BOOLEAN_VALUES = new boolean[2];

    static
    {
        BOOLEAN_VALUES[0] = false;
        BOOLEAN_VALUES[1] = true;
    }

    /**
     * Chooses the per-segment distance in accumulateDistance. EUKLID adds the straight-line
     * length, MANHATTAN the sum of the absolute x and y steps, and CHESSBOARD the larger of the
     * two.
     */
    public static enum DistType
    {
        EUKLID, MANHATTAN, CHESSBOARD;
    }
    
    /**
     * Counts with an int j from start in steps of step, so (2, 3, 4) gives 2, 5, 8, 11. n of 0
     * gives an empty array, and a negative n throws NegativeArraySizeException.
     */
    public static double[] progression(int start, int step, int n)
    {
        int i;
        int j;
        double[] x = new double[n];
        for (i = 0, j = start; i < x.length; ++i, j += step)
        {
            x[i] = j;
        }
        return x;
    }

    public static float[] progressionFloats(int start, int step, int n)
    {
        int i;
        int j;
        float[] x = new float[n];
        for (i = 0, j = start; i < x.length; ++i, j += step)
        {
            x[i] = j;
        }
        return x;
    }

    /**
     * Math.round(double) rounds halves toward positive infinity, so 2.5 becomes 3 and -2.5 becomes
     * -2; the long result is then cast to int.
     */
    public static int[] roundToInts(double[] vector)
    {
        int[] result = new int[vector.length];
        for (int i = 0; i < vector.length; ++i)
        {
            result[i] = (int)Math.round(vector[i]);
        }
        return result;
    }

    /**
     * The narrowing cast rounds each value to the nearest float, and magnitudes beyond the float
     * range become infinity.
     */
    public static float[] toFloats(double[] vector)
    {
        float[] result = new float[vector.length];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = (float)vector[i];
        }
        return result;
    }

    public static double[] toDoubles(float[] vector)
    {
        double[] result = new double[vector.length];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = vector[i];
        }
        return result;
    }

    /**
     * A separate array of the same length, so later writes to either array don't affect the other;
     * resample relies on this when no length change is needed.
     */
    public static double[] copyDoubles(double[] vector)
    {
        double[] result = new double[vector.length];
        System.arraycopy(vector, 0, result, 0, result.length);
        return result;
    }

    public static boolean[] copyBooleans(boolean[] vector)
    {
        boolean[] result = new boolean[vector.length];
        System.arraycopy(vector, 0, result, 0, result.length);
        return result;
    }

    public static int[] copyInts(int[] vector)
    {
        int[] result = new int[vector.length];
        System.arraycopy(vector, 0, result, 0, result.length);
        return result;
    }

    public static byte[] copyBytes(byte[] vector)
    {
        byte[] result = new byte[vector.length];
        System.arraycopy(vector, 0, result, 0, result.length);
        return result;
    }

    public static float[] copyFloats(float[] vector)
    {
        float[] result = new float[vector.length];
        System.arraycopy(vector, 0, result, 0, result.length);
        return result;
    }

    /**
     * Each entry comes from r.nextDouble() and lies in [0, 1). The dim draws are consumed in index
     * order, so a seeded Random gives the same vector again.
     */
    public static double[] randomVector(int dim, Random r)
    {
        double[] vec = new double[dim];
        for (int i = 0; i < dim; ++i)
        {
            vec[i] = r.nextDouble();
        }
        return vec;
    }

    public static double[] filledDoubles(int dim, double value)
    {
        double[] vec = new double[dim];
        Arrays.fill(vec, value);
        return vec;
    }

    public static float[] filledFloats(int dim, float value)
    {
        float[] vec = new float[dim];
        Arrays.fill(vec, value);
        return vec;
    }

    /**
     * Every byte is set to -1, which reads as 255 when treated as unsigned.
     */
    public static byte[] minusOneBytes(int dim)
    {
        byte[] vec = new byte[dim];
        Arrays.fill(vec, (byte) -1);
        return vec;
    }

    /**
     * Computes x * mul + add per element, so {1, 2} with mul 3 and add 1 gives {4, 7}.
     */
    public static double[] affine(double[] dArray, double mul, double add)
    {
        double[] result = new double[dArray.length];
        for (int i = 0; i < dArray.length; ++i)
        {
            result[i] = dArray[i] * mul + add;
        }
        return result;
    }

    public static float[] affineFloats(float[] iArray, float mul, float add)
    {
        float[] result = new float[iArray.length];
        for (int i = 0; i < iArray.length; ++i)
        {
            result[i] = iArray[i] * mul + add;
        }
        return result;
    }

    /**
     * min and max are seeded with the first element and then folded over every element. Math.min
     * and Math.max propagate NaN, so a single NaN makes both results NaN. Null and empty input are
     * rejected before any access.
     */
    public static Pair<Double, Double> minMaxDoubles(double[] vector)
    {
        if (vector == null)
        {
            throw new NullPointerException("vector is null");
        }
        final int dim = vector.length;
        if (dim == 0)
        {
            throw new IllegalArgumentException("vector has zero dimension");
        }
        double min = vector[0];
        double max = vector[0];
        for (final double v : vector)
        {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return new Pair(
                min,
                max);
    }

    public static Pair<Float, Float> minMaxFloats(float[] vector)
    {
        if (vector == null)
        {
            throw new NullPointerException("vector is null");
        }
        final int dim = vector.length;
        if (dim == 0)
        {
            throw new IllegalArgumentException("vector has zero dimension");
        }
        float min = vector[0];
        float max = vector[0];
        for (final float v : vector)
        {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return new Pair(
                min,
                max);
    }

    /**
     * Same fold as minMaxDoubles; ints have no NaN, so the result is always an actual element
     * pair.
     */
    public static Pair<Integer, Integer> minMaxInts(int[] vector)
    {
        if (vector == null)
        {
            throw new NullPointerException("vector is null");
        }
        final int dim = vector.length;
        if (dim == 0)
        {
            throw new IllegalArgumentException("vector has zero dimension");
        }
        int min = vector[0];
        int max = vector[0];
        for (final int v : vector)
        {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return new Pair(
                min,
                max);
    }

    /**
     * Scans only vector[0..end-1] and returns {min, max}. An end of 1 returns the first element
     * twice, and an end past vector.length throws ArrayIndexOutOfBoundsException.
     */
    public static int[] prefixMinMax(int[] vector, int end)
    {
        if (end <= 0)
        {
            throw new IllegalArgumentException("getMinMax: begin >= end");
        }
        int min = vector[0];
        int max = vector[0];
        for (int i = 1; i < end; ++i)
        {
            final int v = vector[i];
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return new int[]
        {
            min, max
        };
    }

    /**
     * Index i takes the element at length - i - 1, so {1, 2, 3} gives {3, 2, 1}. The three reverse
     * methods below follow the same scheme.
     */
    public static int[] reverseInts(int[] vector)
    {
        final int[] result = new int[vector.length];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = vector[vector.length - i - 1];
        }
        return result;
    }

    public static boolean[] reverseBooleans(boolean[] vector)
    {
        final boolean[] result = new boolean[vector.length];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = vector[vector.length - i - 1];
        }
        return result;
    }

    public static double[] reverseDoubles(double[] vector)
    {
        final double[] result = new double[vector.length];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = vector[vector.length - i - 1];
        }
        return result;
    }

    public static float[] reverseFloats(float[] vector)
    {
        final float[] result = new float[vector.length];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = vector[vector.length - i - 1];
        }
        return result;
    }

    /**
     * The strict > keeps the first index when the maximum repeats, so {1, 5, 5} gives 1. NaN never
     * compares greater, so NaN entries are passed over; if vector[0] is NaN, 0 is returned. An
     * empty array throws ArrayIndexOutOfBoundsException.
     */
    public static int indexOfMax(double[] vector)
    {
        int indexOfMax = 0;
        double currentMax = vector[0];
        for (int element = 1; element < vector.length; element++)
        {
            if (vector[element] > currentMax)
            {
                currentMax = vector[element];
                indexOfMax = element;
            }
        }
        return indexOfMax;
    }

    public static int indexOfMaxFloat(float[] vector)
    {
        int indexOfMax = 0;
        float currentMax = vector[0];
        for (int element = 1; element < vector.length; element++)
        {
            if (vector[element] > currentMax)
            {
                currentMax = vector[element];
                indexOfMax = element;
            }
        }
        return indexOfMax;
    }

    /**
     * The strict < returns the first of several equal minima; an empty array fails on vector[0].
     */
    public static int indexOfMin(double[] vector)
    {
        int indexOfMin = 0;
        double currentMin = vector[0];
        for (int element = 1; element < vector.length; ++element)
        {
            if (vector[element] < currentMin)
            {
                currentMin = vector[element];
                indexOfMin = element;
            }
        }
        return indexOfMin;
    }

    public static int indexOfMinInt(int[] vector)
    {
        int indexOfMin = 0;
        int currentMin = vector[0];
        for (int element = 1; element < vector.length; ++element)
        {
            if (vector[element] < currentMin)
            {
                currentMin = vector[element];
                indexOfMin = element;
            }
        }
        return indexOfMin;
    }

    /**
     * Works over the shorter length only. Entries of add beyond it stay as they were, and extra
     * entries of toAdd are ignored.
     */
    public static void addInPlace(double[] add, double[] toAdd)
    {
        int length = Math.min(add.length, toAdd.length);
        for (int i = 0; i < length; ++i)
        {
            add[i] += toAdd[i];
        }
    }

    /**
     * int additions here wrap on overflow, unlike the saturating sum in sumInts.
     */
    public static void addInPlaceInts(int[] add, int[] toAdd)
    {
        int length = Math.min(add.length, toAdd.length);
        for (int i = 0; i < length; ++i)
        {
            add[i] += toAdd[i];
        }
    }

    /**
     * The result has the shorter of the two lengths, so {5, 7, 9} minus {1, 2} gives {4, 5}.
     */
    public static double[] subtract(double[] minuend, double[] subtrahd)
    {
        final int n = Math.min(minuend.length, subtrahd.length);
        final double[] result = new double[n];
        for (int i = 0; i < n; ++i)
        {
            result[i] = minuend[i] - subtrahd[i];
        }
        return result;
    }

    /**
     * Minuend entries past the common length are left unchanged.
     */
    public static void subtractInPlace(double[] minuend, double[] subtrahd)
    {
        int length = Math.min(minuend.length, subtrahd.length);
        for (int i = 0; i < length; ++i)
        {
            minuend[i] -= subtrahd[i];
        }
    }

    public static double[] scale(double[] dArray, double scale)
    {
        double[] result = new double[dArray.length];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = dArray[i] * scale;
        }
        return result;
    }

    public static float[] scaleFloats(float[] iArray, float scale)
    {
        float[] result = new float[iArray.length];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = iArray[i] * scale;
        }
        return result;
    }

    public static void scaleInPlace(double[] dArray, double scale)
    {
        for (int i = 0; i < dArray.length; ++i)
        {
            dArray[i] *= scale;
        }
    }

    public static void scaleBytesToUnit(float[] vector)
    {
        // maps 8-bit values (0..255) to 0..1
        for (int i = 0; i < vector.length; ++i)
        {
            // The factor 1/255 is computed in float. Inputs outside 0..255 are scaled the same way
            // and end up outside 0..1.
            vector[i] = vector[i] * (1f / ((1 << 8) - 1));
        }
    }

    /**
     * Element-wise product over the shorter length, so {1, 2, 3} times {4, 5} gives {4, 10}.
     */
    public static double[] multiply(double[] dArray, double[] multi)
    {
        int length = Math.min(dArray.length, multi.length);
        double[] result = new double[length];
        for (int i = 0; i < length; ++i)
        {
            result[i] = dArray[i] * multi[i];
        }
        return result;
    }

    /**
     * Builds an n-by-1 matrix with one value per row; fromColumnMatrix reverses this.
     */
    public static double[][] toColumnMatrix(double[] vector)
    {
        double[][] matrix = new double[vector.length][1];
        for (int i = 0; i < vector.length; ++i)
        {
            matrix[i][0] = vector[i];
        }
        return matrix;
    }

    /**
     * Only column 0 of each row is read, so extra columns are dropped, and a row of length 0
     * throws ArrayIndexOutOfBoundsException.
     */
    public static double[] fromColumnMatrix(double[][] matrix)
    {
        double[] vector = new double[matrix.length];
        for (int i = 0; i < vector.length; ++i)
        {
            vector[i] = matrix[i][0];
        }
        return vector;
    }

    /**
     * Plain left-to-right accumulation; an empty array sums to 0.
     */
    public static double sum(double[] dArray)
    {
        double sum = 0;
        for (double val : dArray)
        {
            sum += val;
        }
        return sum;
    }

    public static float sumFloats(float[] dArray)
    {
        float sum = 0;
        for (float val : dArray)
        {
            sum += val;
        }
        return sum;
    }

    /**
     * For example, Integer.MAX_VALUE followed by 1 stays at Integer.MAX_VALUE rather than becoming
     * Integer.MIN_VALUE. Later negative values lower the sum again from that clamped value.
     */
    public static int sumInts(int[] iArray)
    {
        int sum = 0;
        for (int val : iArray)
        {
            // summed in double, so an overflow saturates instead of wrapping
            sum = (int) ((double) val + sum);
        }
        return sum;
    }

    /**
     * The output length follows vector1. A shorter vector2 throws ArrayIndexOutOfBoundsException,
     * and extra entries of vector2 are ignored. A NaN on either side yields NaN.
     */
    public static double[] elementwiseMax(double[] vector1, double[] vector2)
    {
        final double[] result = new double[vector1.length];
        for (int i = 0; i < vector1.length; ++i)
        {
            result[i] = Math.max(vector1[i], vector2[i]);
        }
        return result;
    }

    /**
     * Builds on indexOfMax, so ties report the first index; returns (value, index), and an empty
     * vector throws.
     */
    public static Pair<Double, Integer> maxWithIndex(double[] vector)
    {
        final int idx = indexOfMax(vector);
        return new Pair(vector[idx], idx);
    }

    /**
     * Changes the length of xa by averaging xa over proportional intervals. Equal lengths are
     * copied, and a length that is a multiple of targetLength is handled in fixed blocks. Any
     * other ratio integrates xa as a step function over each output's share.
     */
    public static double[] resample(double[] xa, int targetLength)
    {
        int i;
        double[] rs;
        int length = xa.length;
        // A targetLength of 0 reaches length % 0 and throws ArithmeticException, unless xa is
        // empty as well.
        if (length == targetLength)
        {
            rs = VectorUtil.copyDoubles(xa);
        }
        else if (length % targetLength == 0)
        {
            // sums[k] collects elements k*step through k*step+step-1. For length 6 and target 2,
            // step is 3, and the two block sums are passed through a ScaleFunction built with
            // factor 1/3.
            double[] sums = VectorUtil.filledDoubles(targetLength, 0d);
            int step = length / targetLength;
            for (i = 0; i < length; ++i)
            {
                sums[i / step] = sums[i / step] + xa[i];
            }
            rs = new ScaleFunction(1d / step).applyAll(sums);
        }
        else
        {
            // Output i covers input positions i*length/targetLength up to
            // (i+1)*length/targetLength. Both bounds are kept multiplied by targetLength so they
            // stay integers.
            rs = new double[targetLength];
            for (i = 0; i < targetLength; ++i)
            {
                rs[i] = 0;
                int beginPos = i * length;
                int endPos = (i + 1) * length;
                // Integer division gives the input element holding each bound, and the remainders
                // give how far into that element the bound lies, in units of 1/targetLength.
                int beginIdx = beginPos / targetLength;
                int endIdx = endPos / targetLength;
                for (int j = beginIdx; j < endIdx; ++j)
                {
                    rs[i] = rs[i] + xa[j];
                }
                // Whole elements get weight targetLength. The part of xa[beginIdx] before the
                // interval start is then removed, and the covered part of xa[endIdx] is added. For
                // length 3 and target 2, output 0 becomes (2*xa[0] + xa[1]) / 3 and output 1
                // becomes (xa[1] + 2*xa[2]) / 3.
                rs[i] = rs[i] * (double) targetLength;
                rs[i] = rs[i] - beginPos % targetLength * xa[beginIdx];
                int remainingRightPos = endPos % targetLength;
                // When endPos falls exactly on an element boundary, nothing partial remains; this
                // also keeps endIdx from reading index length at the last output.
                if (remainingRightPos > 0)
                {
                    rs[i] = rs[i] + remainingRightPos * xa[endIdx];
                }
                // The weights add up to length, so dividing by length gives the mean over the
                // interval.
                rs[i] = rs[i] / (double) length;
            }
        }
        return rs;
    }

    /**
     * a[i] becomes a[i] & b[i], and b is not written. The length check runs before any write, so a
     * mismatch leaves a unchanged.
     */
    public static void andInPlace(boolean[] a, boolean[] b)
    {
        if (a.length != b.length)
        {
            throw new IllegalArgumentException("dimension mismatch: " + a.length + " != " + b.length);
        }
        for (int i = 0; i < a.length; ++i)
        {
            a[i] &= b[i];
        }
    }

    /**
     * Same contract as andInPlace, with | instead of &.
     */
    public static void orInPlace(boolean[] a, boolean[] b)
    {
        if (a.length != b.length)
        {
            throw new IllegalArgumentException("dimension mismatch: " + a.length + " != " + b.length);
        }
        for (int i = 0; i < a.length; ++i)
        {
            a[i] |= b[i];
        }
    }

    /**
     * Counts every entry other than 0, negatives included, so {0, -1, 3} gives 2.
     */
    public static int countNonZero(int[] indices)
    {
        int count = 0;
        for (int a : indices)
        {
            count += a != 0 ? 1 : 0;
        }
        return count;
    }

    /**
     * Overwrites all of target with source. Unequal lengths throw IllegalArgumentException and
     * leave target unchanged.
     */
    public static void copyInto(double[] target, double[] source)
    {
        if (target.length != source.length)
        {
            throw new IllegalArgumentException(
                    "source and target array lengths must be equal");
        }
        System.arraycopy(source, 0, target, 0, source.length);
    }

    /**
     * Works on an Arrays.copyOf copy, so the input stays unchanged.
     */
    public static double[] addScalar(double[] vector, double scalar)
    {
        final double[] result = Arrays.copyOf(vector, vector.length);
        for (int i = 0; i < vector.length; ++i)
        {
            result[i] = result[i] + scalar;
        }
        return result;
    }

    public static float[] addScalarFloats(float[] vector, float scalar)
    {
        final float[] result = Arrays.copyOf(vector, vector.length);
        for (int i = 0; i < vector.length; ++i)
        {
            result[i] = result[i] + scalar;
        }
        return result;
    }

    ////
    //// geometry
    ////
    private static double accumulateDistance(
            double[] xa, double[] ya, DistType dist)
    {
        // Treats (xa[i], ya[i]) as polyline vertices and sums the chosen metric over each
        // consecutive pair. For points (0,0), (3,4), (3,5): EUKLID gives 5 + 1 = 6, MANHATTAN 7 +
        // 1 = 8 and CHESSBOARD 4 + 1 = 5.
        if (xa.length < 2 || xa.length != ya.length)
        {
            throw new IllegalArgumentException(
                    "xa.length < 2 || xa.length != ya.length");
        }
        final int length = xa.length;
        double length_ = 0d;
        switch (dist)
        {
            case EUKLID:
                for (int i = 1; i < length; ++i)
                {
                    double dx = xa[i] - xa[i - 1];
                    double dy = ya[i] - ya[i - 1];
                    length_ += Math.sqrt(dx * dx + dy * dy);
                }
                break;
            case MANHATTAN:
                for (int i = 1; i < length; ++i)
                {
                    length_ += Math.abs(xa[i] - xa[i - 1])
                            + Math.abs(ya[i] - ya[i - 1]);
                }
                break;
            case CHESSBOARD:
                for (int i = 1; i < length; ++i)
                {
                    length_ += Math.max(Math.abs(xa[i] - xa[i - 1]),
                            Math.abs(ya[i] - ya[i - 1]));
                }
                break;
            // Reached only by an enum constant without a case above; a null dist throws
            // NullPointerException at the switch instead.
            default:
                throw new IllegalArgumentException("invalid dist type");
        }
        return length_;
    }

    /**
     * Uses indices 0, 1, 2, ... as x coordinates, so every segment has dx = 1. For example, {0, 3}
     * gives sqrt(10), about 3.162, with EUKLID and 4 with MANHATTAN.
     */
    public static double pathLength(double[] ya, DistType metric)
    {
        if (ya.length < 2)
        {
            throw new IllegalArgumentException("ya.length < 2");
        }
        return accumulateDistance(progression(0, 1, ya.length), ya, metric);
    }

    /**
     * Concatenates all arrays, sorts the result and removes duplicates, so {3, 1} and {1, 2} give
     * {1, 2, 3}. No arrays, or only empty ones, give an empty array, and a null member array
     * throws NullPointerException.
     */
    public static int[] sortedUnion(final int[]... vectors)
    {
        int length = 0;
        for (int[] v : vectors)
        {
            length += v.length;
        }
        int[] u = new int[length];
        int begin = 0;
        for (int[] v : vectors)
        {
            int indicesLength = v.length;
            System.arraycopy(v, 0, u, begin, indicesLength);
            begin += indicesLength;
        }
        Arrays.sort(u);
        length = u.length;
        if (length != 0)
        {
            // After sorting, equal values sit next to each other, so comparing against the last
            // kept value is enough to drop duplicates. j counts the kept values, and the array is
            // trimmed to j.
            int[] tmp = new int[length];
            int lastValue = tmp[0] = u[0];
            int j = 1;
            for (int i = 1; i < length; ++i)
            {
                int v = u[i];
                if (v != lastValue)
                {
                    tmp[j++] = lastValue = v;
                }
            }
            u = Arrays.copyOf(tmp, j);
        }
        return u;
    }
}
