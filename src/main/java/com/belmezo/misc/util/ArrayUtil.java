package com.belmezo.misc.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Various static array utilities, mostly conversion between arrays and other {@linkplain Collection}s.
 * 
 * */
@SuppressWarnings("rawtypes")
public final class ArrayUtil {
	/**
	 * Shared instance; the implementation is stateless.
	 * 
	 * @see ByteArrayComparator
	 * */
	public static final Comparator<byte[]> byteComparator = new ByteArrayComparator();
	
	/**
	 * Shared instance; the implementation is stateless.
	 * 
	 * @see IntegerArrayComparator
	 * */
	public static final Comparator<int[]> intComparator = new IntegerArrayComparator();
	
	/**
	 * Shared instance; the implementation is stateless.
	 * 
	 * @see LongArrayComparator
	 * */
	public static final Comparator<long[]> longComparator = new LongArrayComparator();
	
	/**
	 * Shared instance; the implementation is stateless.
	 * 
	 * @see ShortArrayComparator
	 * */
	public static final Comparator<short[]> shortComparator = new ShortArrayComparator();
	
	/**
	 * Shared instance; the implementation is stateless.
	 * 
	 * @see DoubleArrayComparator
	 * */
	public static final Comparator<double[]> doubleComparator = new DoubleArrayComparator();
	
	/**
	 * Shared instance; the implementation is stateless.
	 * 
	 * @see FloatArrayComparator
	 * */
	public static final Comparator<float[]> floatComparator = new FloatArrayComparator();
	
	/**
	 * Shared instance; the implementation is stateless.
	 * 
	 * @see BooleanArrayComparator
	 * */
	public static final Comparator<boolean[]> booleanComparator = new BooleanArrayComparator();
	
	/**
	 * Shared instance; the implementation is stateless.
	 * 
	 * @see CharArrayComparator
	 * */
	public static final Comparator<char[]> charComparator = new CharArrayComparator();

	/**
	 * Returns the same {@linkplain Collection}, but in {@code double[]} format. If passed {@code newData} is too
	 * small, a new array will be allocated and returned with the values. Otherwise, {@code newData} will be filled in
	 * and returned. If it is passed in and larger than the collection, only its first values are filled in.
	 * 
	 * @param doubles
	 *            The values to convert.
	 * @param newData
	 *            An existing datastore that might be reused; must not be {@code null}.
	 * @return {@code newData} if it was large enough, or a new {@code double[]} that is large enough and filled.
	 * */
	public static double[] toDoubleArray(Collection<Double> doubles,
			double[] newData) {
		if (newData.length < doubles.size()) {
			newData = new double[doubles.size()];
		}
		Iterator<Double> iterator = doubles.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			newData[i++] = iterator.next().doubleValue();
		}
		return newData;
	}

	/**
	 * Returns the same {@linkplain Collection}, but in {@code float[]} format. If passed {@code newData} is too
	 * small, a new array will be allocated and returned with the values. Otherwise, {@code newData} will be filled in
	 * and returned. If it is passed in and larger than the collection, only its first values are filled in.
	 * 
	 * @param floats
	 *            The values to convert.
	 * @param newData
	 *            An existing datastore that might be reused; must not be {@code null}.
	 * @return {@code newData} if it was large enough, or a new {@code float[]} that is large enough and filled.
	 * */
	public static float[] toFloatArray(Collection<Float> floats, float[] newData) {
		if (newData.length < floats.size()) {
			newData = new float[floats.size()];
		}
		Iterator<Float> iterator = floats.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			newData[i++] = iterator.next().floatValue();
		}
		return newData;
	}

	/**
	 * Returns the same {@linkplain Collection}, but in {@code int[]} format. If passed {@code newData} is {@code
	 * null} or too small, a new array will be allocated and returned with the values. Otherwise, {@code newData} will
	 * be filled in and returned. If it is passed in and larger than the collection, only its first values are filled
	 * in.
	 * 
	 * @param ints
	 *            The values to convert.
	 * @param newData
	 *            An existing datastore that might be reused.
	 * @return {@code newData} if it was large enough, or a new {@code int[]} that is large enough and filled.
	 * */
	public static int[] toIntArray(Collection<Integer> ints, int[] newData) {
		if (newData == null || newData.length < ints.size()) {
			newData = new int[ints.size()];
		}
		Iterator<Integer> iterator = ints.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			newData[i++] = iterator.next().intValue();
		}
		return newData;
	}

	public static ArrayList<Integer> toIntegerList(int input[]) {
		ArrayList<Integer> inputList = new ArrayList<Integer>(input.length);
		for (int i : input) {
			inputList.add(i);
		}
		return inputList;
	}

	public static ArrayList<Double> toDoubleList(double input[]) {
		ArrayList<Double> inputList = new ArrayList<Double>(input.length);
		for (double i : input) {
			inputList.add(i);
		}
		return inputList;
	}

	public static ArrayList<Float> toFloatList(float input[]) {
		ArrayList<Float> inputList = new ArrayList<Float>(input.length);
		for (float i : input) {
			inputList.add(i);
		}
		return inputList;
	}

	/**
	 * Returns a newly created generic array of the given class type and length.
	 * 
	 * @param <E>
	 *            the class type
	 * @param len
	 *            the length of array
	 * @param c
	 *            the class object corresponding to {@code E}
	 * @return a newly created array of the requested type
	 */
	@SuppressWarnings("unchecked")
	public static <E> E[] newArray(int len, Class<E> c) {
		return (E[]) Array.newInstance(c, len);
	}
	public static <T extends Comparable<T>> int indexOf(final T[] array, final T key) {
        final int end = array.length;
        if (end > array.length)
            throw new IndexOutOfBoundsException("end > array.length");
        if (end < 0)
            throw new IllegalArgumentException("begin > end");
        for (int i = 0; i < end; i++)
            if (array[i].compareTo(key) == 0)
                return i;
        return -1;
    }

	private static class DoubleArrayComparator implements Serializable,
			Comparator<double[]> {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(double[] o1, double[] o2) {
			int s0 = o1.length, s1 = o2.length, len = Math.min(s0, s1);
			for (int i = 0; i < len; ++i) {
				int comp = Double.compare(o1[i], o2[i]);
				if (comp != 0)
					return comp;
			}
			int comp = 0;
			if (s0 < s1) {
				comp = -1;
			} else if (s0 > s1) {
				comp = 1;
			}
			return comp;
		}
	};

	private static class FloatArrayComparator implements Serializable,
			Comparator<float[]> {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(float[] o1, float[] o2) {
			int s0 = o1.length, s1 = o2.length, len = Math.min(s0, s1);
			for (int i = 0; i < len; ++i) {
				int comp = Float.compare(o1[i], o2[i]);
				if (comp != 0)
					return comp;
			}
			int comp = 0;
			if (s0 < s1) {
				comp = -1;
			} else if (s0 > s1) {
				comp = 1;
			}
			return comp;
		}
	};

	private static class IntegerArrayComparator implements Serializable,
			Comparator<int[]> {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(int[] o1, int[] o2) {
			int s0 = o1.length, s1 = o2.length, len = Math.min(s0, s1);
			for (int i = 0; i < len; ++i) {
				int comp = 0;
				if (o1[i] > o2[i]) {
					comp = 1;
				} else if (o1[i] < o2[i]) {
					comp = -1;
				}
				if (comp != 0)
					return comp;
			}
			int comp = 0;
			if (s0 < s1) {
				comp = -1;
			} else if (s0 > s1) {
				comp = 1;
			}
			return comp;
		}
	};

	private static class ByteArrayComparator implements Serializable,
			Comparator<byte[]> {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(byte[] o1, byte[] o2) {
			int s0 = o1.length, s1 = o2.length, len = Math.min(s0, s1);
			for (int i = 0; i < len; ++i) {
				int comp = 0;
				if (o1[i] > o2[i]) {
					comp = 1;
				} else if (o1[i] < o2[i]) {
					comp = -1;
				}
				if (comp != 0)
					return comp;
			}
			int comp = 0;
			if (s0 < s1) {
				comp = -1;
			} else if (s0 > s1) {
				comp = 1;
			}
			return comp;
		}
	};

	private static class BooleanArrayComparator implements Serializable,
			Comparator<boolean[]> {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(boolean[] o1, boolean[] o2) {
			int s0 = o1.length, s1 = o2.length, len = Math.min(s0, s1);
			for (int i = 0; i < len; ++i) {
				int comp = 0;
				if (o1[i] && !o2[i]) {
					comp = 1;
				} else if (!o1[i] && o2[i]) {
					comp = -1;
				}
				if (comp != 0)
					return comp;
			}
			int comp = 0;
			if (s0 < s1) {
				comp = -1;
			} else if (s0 > s1) {
				comp = 1;
			}
			return comp;
		}
	};

	private static class ShortArrayComparator implements Serializable,
			Comparator<short[]> {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(short[] o1, short[] o2) {
			int s0 = o1.length, s1 = o2.length, len = Math.min(s0, s1);
			for (int i = 0; i < len; ++i) {
				int comp = 0;
				if (o1[i] > o2[i]) {
					comp = 1;
				} else if (o1[i] < o2[i]) {
					comp = -1;
				}
				if (comp != 0)
					return comp;
			}
			int comp = 0;
			if (s0 < s1) {
				comp = -1;
			} else if (s0 > s1) {
				comp = 1;
			}
			return comp;
		}
	};

	private static class CharArrayComparator implements Serializable,
			Comparator<char[]> {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(char[] o1, char[] o2) {
			int s0 = o1.length, s1 = o2.length, len = Math.min(s0, s1);
			for (int i = 0; i < len; ++i) {
				int comp = 0;
				if (o1[i] > o2[i]) {
					comp = 1;
				} else if (o1[i] < o2[i]) {
					comp = -1;
				}
				if (comp != 0)
					return comp;
			}
			int comp = 0;
			if (s0 < s1) {
				comp = -1;
			} else if (s0 > s1) {
				comp = 1;
			}
			return comp;
		}
	}
	;

	private static class LongArrayComparator implements Serializable,
			Comparator<long[]> {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(long[] o1, long[] o2) {
			int s0 = o1.length, s1 = o2.length, len = Math.min(s0, s1);
			for (int i = 0; i < len; ++i) {
				int comp = 0;
				if (o1[i] > o2[i]) {
					comp = 1;
				} else if (o1[i] < o2[i]) {
					comp = -1;
				}
				if (comp != 0)
					return comp;
			}
			int comp = 0;
			if (s0 < s1) {
				comp = -1;
			} else if (s0 > s1) {
				comp = 1;
			}
			return comp;
		}
	}
}
