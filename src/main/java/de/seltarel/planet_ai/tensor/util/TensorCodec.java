package de.seltarel.planet_ai.tensor.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class provides utility functions to serialize/parse/format/encode tensors into strings.
 */
public final class TensorCodec {

  /**
   * Each entry is printed with its own toString. Integer header counts come out as "3", and Double
   * values come out as "1.5" or "1.0E-5"; the parsers accept both the plain and the exponent
   * forms.
   */
  private static String[] formatNumbers(final List<Number> list) {
    final String[] result = new String[list.size()];
    for (int i = 0; i < list.size(); ++i) {
      result[i] = list.get(i).toString();
    }
    return result;
  }

  /**
   * Double entries are narrowed to float before printing, so they appear at float precision. Every
   * other entry uses its own toString, including the Integer header counts and Float values. This
   * keeps the header as "2" rather than "2.0", which Integer.parseInt in the parsers accepts.
   */
  private static String[] formatFloats(final List<Number> list) {
    final String[] result = new String[list.size()];
    for (int i = 0; i < list.size(); ++i) {
      Number entry = list.get(i);
      if (entry instanceof Double) {
        result[i] = Float.toString((float) ((Double) list.get(i)).doubleValue());
      } else {
        result[i] = list.get(i).toString();
      }
    }
    return result;
  }

  /**
   * Strips all trailing \n from the string.
   *
   * @param pString a string to strip all newlines from the end.
   * @return a substring of pString that has no trailing newlines anymore.
   */
  public static String stripTrailingNewlines(final String pString) {
    // Only '\n' is stripped, not '\r', so "a\r\n" becomes "a\r". An empty string, or one made only
    // of newlines, returns "".
    final char[] chars = pString.toCharArray();
    int lastNonNewline = chars.length - 1;
    while (lastNonNewline >= 0 && chars[lastNonNewline] == '\n') {
      --lastNonNewline;
    }
    return pString.substring(0, lastNonNewline + 1);
  }

  private static String join(final String[] valueStrings) {
    final StringBuilder builder = new StringBuilder();
    for (String str : valueStrings) {
      builder.append(str).append(" ");
    }
    // trim drops the separator left after the last value, and an empty array yields "".
    return builder.toString().trim();
  }

  /**
   * Tokenizes (splits at whitespaces) the string.
   *
   * @param str some string to split into tokens.
   * @return an array of tokens from the input.
   */
  public static String[] tokenize(final String str) {
    final List<String> tokens = new ArrayList<>();
    // StringTokenizer splits on space, tab, newline, carriage return and form feed. Empty or
    // whitespace-only input gives an empty array.
    if (!str.isEmpty()) {
      final StringTokenizer tokenizer = new StringTokenizer(str);
      while (tokenizer.hasMoreTokens()) {
        tokens.add(tokenizer.nextToken());
      }
    }
    final String[] result = new String[tokens.size()];
    for (int i = 0; i < tokens.size(); ++i) {
      result[i] = tokens.get(i);
    }
    return result;
  }

  // VECTOR.

  /**
   * Encodes a 1d tensor into a string.
   *
   * @param doubleArray the tensor.
   * @return the string encoding.
   */
  public static String encodeDoubleVector(final double[] doubleArray) {
    // The encoding is the dimensionality, then one length per dimension, then all values. For
    // {1.5, 2.0} this gives "1 2 1.5 2.0", and an empty array gives "1 0".
    final List<Number> numbers = new ArrayList<>();
    // dimensionality of tensor (1: vector)
    numbers.add(1);
    // length of vector
    numbers.add(doubleArray.length);
    // values of vector
    for (double element : doubleArray) {
      numbers.add(element);
    }
    return join(formatNumbers(numbers));
  }

  /**
   * Encodes a 1d tensor into a string.
   *
   * @param floatArray the tensor.
   * @return the string encoding.
   */
  public static String encodeFloatVector(final float[] floatArray) {
    final List<Number> numbers = new ArrayList<>();
    // dimensionality of tensor (1: vector)
    numbers.add(1);
    // length of vector
    numbers.add(floatArray.length);
    // values of vector
    for (float element : floatArray) {
      numbers.add(element);
    }
    return join(formatFloats(numbers));
  }

  /**
   * Parses a string containing a 1d tensor.
   * Can deal with both exponential notation or without.
   *
   * @param input a string containing a 1d tensor encoded as double (8 bytes each)
   * @return the tensor represented by the string in doubles
   */
  public static double[] parseDoubleVector(final String input) {
    // Tokens are split on whitespace, so spaces, tabs and newlines all separate values. Too few
    // tokens end in NoSuchElementException, and a non-numeric token ends in NumberFormatException.
    // Tokens after the last value are ignored.
    if (input == null || input.isEmpty()) {
      throw new IllegalArgumentException("null or empty string");
    }
    final StringTokenizer tokenizer = new StringTokenizer(input);
    final int dimensions = Integer.parseInt(tokenizer.nextToken());
    // The header is checked before any value is read, so a matrix or tensor string is rejected
    // here by its dimensionality.
    if (dimensions != 1) {
      throw new IllegalArgumentException("illegal dimensions: expected:1, found:" + dimensions);
    }
    final int length = Integer.parseInt(tokenizer.nextToken());
    // A negative length throws NegativeArraySizeException. A length of 0 yields an empty array
    // without reading further tokens.
    final double[] result = new double[length];
    for (int i = 0; i < length; ++i) {
      result[i] = Double.parseDouble(tokenizer.nextToken());
    }
    return result;
  }

  /**
   * Parses a string containing a 1d tensor.
   * Can deal with both exponential notation or without.
   *
   * @param input a string containing a 1d tensor encoded as floats (4 bytes each)
   * @return the tensor represented by the string.
   */
  public static float[] parseFloatVector(final String input) {
    // Same layout as parseDoubleVector, but each value is rounded to float, so a string from
    // encodeDoubleVector loses precision here.
    if (input == null || input.isEmpty()) {
      throw new IllegalArgumentException("null or empty string");
    }
    final StringTokenizer tokenizer = new StringTokenizer(input);
    final int dimensions = Integer.parseInt(tokenizer.nextToken());
    if (dimensions != 1) {
      throw new IllegalArgumentException("illegal dimensions: expected:1, found:" + dimensions);
    }
    final int length = Integer.parseInt(tokenizer.nextToken());
    final float[] result = new float[length];
    for (int i = 0; i < length; ++i) {
      result[i] = Float.parseFloat(tokenizer.nextToken());
    }
    return result;
  }

  // MATRIX.

  /**
   * Encodes a 2d tensor into a string.
   *
   * @param doubleArray the tensor.
   * @return the string encoding.
   */
  public static String encodeDoubleMatrix(final double[][] doubleArray) {
    final int rows = doubleArray.length;
    // Row 0 defines the width. An empty outer array throws ArrayIndexOutOfBoundsException, and a
    // null row throws NullPointerException.
    final int cols = doubleArray[0].length;
    // check validity
    for (int i = 1; i < rows; ++i) {
      if (doubleArray[i].length != cols) {
        throw new IllegalArgumentException("not a valid tensor (inconsistent widths)");
      }
    }
    final List<Number> numbers = new ArrayList<>();
    final int[] lengths = {doubleArray.length, doubleArray[0].length,};
    // dimensionality of tensor (2: matrix)
    numbers.add(2);
    // lengths of matrix
    for (int i = 0; i < 2; ++i) {
      numbers.add(lengths[i]);
    }
    // values of matrix
    for (double[] aDoubleArray : doubleArray) {
      for (double i : aDoubleArray) {
        numbers.add(i);
      }
    }
    return join(formatNumbers(numbers));
  }

  /**
   * Encodes a 2d tensor into a string.
   *
   * @param floatArray the tensor.
   * @return the string encoding.
   */
  public static String encodeFloatMatrix(final float[][] floatArray) {
    final int rows = floatArray.length;
    final int cols = floatArray[0].length;
    // check validity
    for (int i = 1; i < rows; ++i) {
      if (floatArray[i].length != cols) {
        throw new IllegalArgumentException("not a valid tensor (inconsistent widths)");
      }
    }
    final List<Number> numbers = new ArrayList<>();
    final int[] lengths = {floatArray.length, floatArray[0].length,};
    // dimensionality of tensor (2: matrix)
    numbers.add(2);
    // lengths of matrix
    for (int i = 0; i < 2; ++i) {
      numbers.add(lengths[i]);
    }
    // values of matrix
    for (float[] aFloatArray : floatArray) {
      for (float i : aFloatArray) {
        numbers.add(i);
      }
    }
    // Float values print through Float.toString, so 0.1f is written as "0.1".
    return join(formatFloats(numbers));
  }

  /**
   * Parses a string containing a 2d tensor.
   * Can deal with both exponential notation or without.
   *
   * @param input a string containing a 2d tensor encoded as floats (4 bytes each)
   * @return the tensor represented by the string in floats
   */
  public static float[][] parseFloatMatrix(final String input) {
    if (input == null || input.isEmpty()) {
      throw new IllegalArgumentException("null or empty string");
    }
    final StringTokenizer tokenizer = new StringTokenizer(input);
    // read dimensionality
    final int dimensions = Integer.parseInt(tokenizer.nextToken());
    if (dimensions != 2) {
      throw new IllegalArgumentException(
          "invalid 2d float array string: illegal dimensions: expected:2, found:" + dimensions);
    }
    // read length in each dimension
    final int[] lengths = new int[dimensions];
    for (int i = 0; i < dimensions; ++i) {
      lengths[i] = Integer.parseInt(tokenizer.nextToken());
    }
    // allocate matrix
    final float[][] result = new float[lengths[0]][lengths[1]];
    // read values
    for (int i = 0; i < lengths[0]; ++i) {
      for (int j = 0; j < lengths[1]; ++j) {
        result[i][j] = Float.parseFloat(tokenizer.nextToken());
      }
    }
    return result;
  }

  /**
   * Encodes the 3d matrix into a string.
   *
   * @param matrix a 3d matrix of doubles.
   * @return the encoded matrix as string.
   */
  public static String encodeDoubleTensor3(final double[][][] matrix) {
    final int rows = matrix.length;
    final int cols = matrix[0].length;
    // The shape is taken from matrix[0] and matrix[0][0]. An empty outer array or an empty first
    // row therefore throws ArrayIndexOutOfBoundsException before any comparison.
    final int depth = matrix[0][0].length;
    // check validity
    for (int i = 0; i < rows; ++i) {
      if (matrix[i].length != cols) {
        throw new IllegalArgumentException("not a valid tensor (inconsistent heights)");
      }
      for (int j = 0; j < cols; ++j) {
        if (matrix[i][j].length != depth) {
          throw new IllegalArgumentException("not a valid tensor (inconsistent widths)");
        }
      }
    }
    final List<Number> numbers = new ArrayList<>();
    final int[] lengths = {matrix.length, matrix[0].length, matrix[0][0].length,};
    // dimensionality of tensor (3: 3d matrix)
    numbers.add(3);
    // size of dimensions
    for (int i = 0; i < 3; ++i) {
      numbers.add(lengths[i]);
    }
    // content
    for (double[][] aMatrix : matrix) {
      for (double[] anAMatrix : aMatrix) {
        for (double i : anAMatrix) {
          numbers.add(i);
        }
      }
    }
    return join(formatNumbers(numbers));
  }

  /**
   * Encodes the 3d matrix into a string.
   *
   * @param matrix a 3d matrix of floats.
   * @return the encoded matrix as string.
   */
  public static String encodeFloatTensor3(final float[][][] matrix) {
    final int rows = matrix.length;
    final int cols = matrix[0].length;
    final int depth = matrix[0][0].length;
    // check validity
    for (int i = 0; i < rows; ++i) {
      if (matrix[i].length != cols) {
        throw new IllegalArgumentException("not a valid tensor (inconsistent heights)");
      }
      for (int j = 0; j < cols; ++j) {
        if (matrix[i][j].length != depth) {
          throw new IllegalArgumentException("not a valid tensor (inconsistent widths)");
        }
      }
    }
    final List<Number> numbers = new ArrayList<>();
    final int[] lengths = {matrix.length, matrix[0].length, matrix[0][0].length,};
    // dimensionality of tensor (3: 3d matrix)
    numbers.add(3);
    // size of dimensions
    for (int i = 0; i < 3; ++i) {
      numbers.add(lengths[i]);
    }
    // content
    for (float[][] aMatrix : matrix) {
      for (float[] anAMatrix : aMatrix) {
        for (float i : anAMatrix) {
          numbers.add(i);
        }
      }
    }
    return join(formatFloats(numbers));
  }

  /**
   * Parses a string containing a 3d tensor.
   *
   * @param input a string containing a 3d tensor encoded as doubles (8 bytes each)
   * @return the tensor represented by the string in doubles
   */
  public static double[][][] parseDoubleTensor3(final String input) {
    if (input == null || input.isEmpty()) {
      throw new IllegalArgumentException("null or empty string");
    }
    final StringTokenizer tokenizer = new StringTokenizer(input);
    // read dimensionality
    final int dimensions = Integer.parseInt(tokenizer.nextToken());
    if (dimensions != 3) {
      throw new IllegalArgumentException("illegal dimensions: expected:3, found:" + dimensions);
    }
    // read length in each dimension
    final int[] lengths = new int[dimensions];
    for (int i = 0; i < dimensions; ++i) {
      lengths[i] = Integer.parseInt(tokenizer.nextToken());
    }
    // allocate matrix
    final double[][][] result = new double[lengths[0]][lengths[1]][lengths[2]];
    // read values
    for (int i = 0; i < lengths[0]; ++i) {
      for (int j = 0; j < lengths[1]; ++j) {
        for (int k = 0; k < lengths[2]; ++k) {
          result[i][j][k] = Double.parseDouble(tokenizer.nextToken());
        }
      }
    }
    return result;
  }

  /**
   * Parses a string containing a 3d tensor.
   *
   * @param input a string containing a 3d tensor encoded as floats (4 bytes each)
   * @return the tensor represented by the string in floats
   */
  public static float[][][] parseFloatTensor3(final String input) {
    if (input == null || input.isEmpty()) {
      throw new IllegalArgumentException("null or empty string");
    }
    final StringTokenizer tokenizer = new StringTokenizer(input);
    // read dimensionality
    final int dimensions = Integer.parseInt(tokenizer.nextToken());
    if (dimensions != 3) {
      throw new IllegalArgumentException("illegal dimensions: expected:3, found:" + dimensions);
    }
    // read length in each dimension
    final int[] lengths = new int[dimensions];
    for (int i = 0; i < dimensions; ++i) {
      lengths[i] = Integer.parseInt(tokenizer.nextToken());
    }
    // allocate matrix
    final float[][][] result = new float[lengths[0]][lengths[1]][lengths[2]];
    // read values
    for (int i = 0; i < lengths[0]; ++i) {
      for (int j = 0; j < lengths[1]; ++j) {
        for (int k = 0; k < lengths[2]; ++k) {
          result[i][j][k] = Float.parseFloat(tokenizer.nextToken());
        }
      }
    }
    return result;
  }

  /**
   * Encodes the 4d tensor a string.
   *
   * @param tensor a 4 dimensional matrix of doubles.
   * @return the encoded matrix as String.
   */
  public static String encodeDoubleTensor4(final double[][][][] tensor) {
    final int sides = tensor.length;
    final int rows = tensor[0].length;
    final int cols = tensor[0][0].length;
    // tensor[0][0][0] is read here, so any empty first entry at any level throws
    // ArrayIndexOutOfBoundsException.
    final int depth = tensor[0][0][0].length;
    // check validity
    for (int i = 0; i < sides; ++i) {
      if (tensor[i].length != rows) {
        throw new IllegalArgumentException("not a valid tensor (inconsistent depths)");
      }
      for (int j = 0; j < rows; ++j) {
        if (tensor[i][j].length != cols) {
          throw new IllegalArgumentException("not a valid tensor (inconsistent heights)");
        }
        for (int k = 0; k < cols; ++k) {
          if (tensor[i][j][k].length != depth) {
            throw new IllegalArgumentException("not a valid tensor (inconsistent widths)");
          }
        }
      }
    }
    final List<Number> numbers = new ArrayList<>();
    final int[] lengths = {tensor.length, tensor[0].length, tensor[0][0].length, tensor[0][0][0].length};
    // dimensionality of tensor (4: 4d matrix/tensor)
    numbers.add(4);
    // size of dimensions
    for (int i = 0; i < 4; ++i) {
      numbers.add(lengths[i]);
    }
    // content
    for (double[][][] aTensor : tensor) {
      for (double[][] anATensor : aTensor) {
        for (double[] anAnATensor : anATensor) {
          for (double i : anAnATensor) {
            numbers.add(i);
          }
        }
      }
    }
    return join(formatNumbers(numbers));
  }

  /**
   * Encodes the 4d tensor a string.
   *
   * @param tensor a 4 dimensional matrix of floats.
   * @return the encoded matrix as String.
   */
  public static String encodeFloatTensor4(final float[][][][] tensor) {
    final int sides = tensor.length;
    final int rows = tensor[0].length;
    final int cols = tensor[0][0].length;
    final int depth = tensor[0][0][0].length;
    // check validity
    for (int i = 0; i < sides; ++i) {
      if (tensor[i].length != rows) {
        throw new IllegalArgumentException("not a valid tensor (inconsistent depths)");
      }
      for (int j = 0; j < rows; ++j) {
        if (tensor[i][j].length != cols) {
          throw new IllegalArgumentException("not a valid tensor (inconsistent heights)");
        }
        for (int k = 0; k < cols; ++k) {
          if (tensor[i][j][k].length != depth) {
            throw new IllegalArgumentException("not a valid tensor (inconsistent widths)");
          }
        }
      }
    }
    final List<Number> numbers = new ArrayList<>();
    final int[] lengths = {tensor.length, tensor[0].length, tensor[0][0].length, tensor[0][0][0].length};
    // dimensionality of tensor (4: 4d matrix/tensor)
    numbers.add(4);
    // size of dimensions
    for (int i = 0; i < 4; ++i) {
      numbers.add(lengths[i]);
    }
    // content
    for (float[][][] aTensor : tensor) {
      for (float[][] anATensor : aTensor) {
        for (float[] anAnATensor : anATensor) {
          for (float i : anAnATensor) {
            // Each float is widened to double and printed by formatNumbers, so 0.1f is written as
            // 0.10000000149011612 instead of 0.1. Float.parseFloat still reads that text back to
            // the same float, but the text differs from what encodeFloatTensor3 writes for the
            // same value.
            numbers.add((double) i);
          }
        }
      }
    }
    return join(formatNumbers(numbers));
  }

  /**
   * Parses a string containing a 4d tensor.
   *
   * @param str a string containing a 4d tensor encoded as doubles (8 bytes each)
   * @return the double encoded tensor represented by the string
   */
  public static double[][][][] parseDoubleTensor4(final String str) {
    if (str == null || str.isEmpty()) {
      throw new IllegalArgumentException("null or empty string");
    }
    final StringTokenizer tokenizer = new StringTokenizer(str);
    // read dimensionality
    final int dimensions = Integer.parseInt(tokenizer.nextToken());
    if (dimensions != 4) {
      throw new IllegalArgumentException("illegal dimensions: expected:4, found:" + dimensions);
    }
    // read length in each dimension
    final int[] lengths = new int[dimensions];
    for (int i = 0; i < dimensions; ++i) {
      lengths[i] = Integer.parseInt(tokenizer.nextToken());
    }
    // allocate tensor
    final double[][][][] result = new double[lengths[0]][lengths[1]][lengths[2]][lengths[3]];
    // read values
    for (int i = 0; i < lengths[0]; ++i) {
      for (int j = 0; j < lengths[1]; ++j) {
        for (int k = 0; k < lengths[2]; ++k) {
          for (int l = 0; l < lengths[3]; ++l) {
            result[i][j][k][l] = Double.parseDouble(tokenizer.nextToken());
          }
        }
      }
    }
    return result;
  }

  /**
   * Parses a string containing a 4d tensor.
   *
   * @param str a string containing a 4d tensor encoded as floats (4 bytes each)
   * @return the float encoded tensor represented by the string
   */
  public static float[][][][] parseFloatTensor4(final String str) {
    if (str == null || str.isEmpty()) {
      throw new IllegalArgumentException("null or empty string");
    }
    final StringTokenizer tokenizer = new StringTokenizer(str);
    // read dimensionality
    final int dimensions = Integer.parseInt(tokenizer.nextToken());
    if (dimensions != 4) {
      throw new IllegalArgumentException("illegal dimensions: expected:4, found:" + dimensions);
    }
    // read length in each dimension
    final int[] lengths = new int[dimensions];
    for (int i = 0; i < dimensions; ++i) {
      lengths[i] = Integer.parseInt(tokenizer.nextToken());
    }
    // allocate tensor
    final float[][][][] result = new float[lengths[0]][lengths[1]][lengths[2]][lengths[3]];
    // read values
    for (int i = 0; i < lengths[0]; ++i) {
      for (int j = 0; j < lengths[1]; ++j) {
        for (int k = 0; k < lengths[2]; ++k) {
          for (int l = 0; l < lengths[3]; ++l) {
            result[i][j][k][l] = Float.parseFloat(tokenizer.nextToken());
          }
        }
      }
    }
    return result;
  }

  /**
   * Encodes a vector (1d tensor) of integers into a string.
   *
   * @param ints the vector.
   * @return its string encoding.
   */
  public static String encodeIntVector(final int[] ints) {
    // Each int is boxed as Integer and printed plainly: {7, -3} gives "1 2 7 -3".
    final List<Number> numbers = new ArrayList<>();
    // dimensionality of tensor (1: vector)
    numbers.add(1);
    // length of vector
    numbers.add(ints.length);
    // values of vector
    for (int anInt : ints) {
      numbers.add(anInt);
    }
    return join(formatNumbers(numbers));
  }

  /**
   * Parses a string containing a 1d int tensor.
   *
   * @param pString a string containing a 1d tensor encoded as integer
   * @return the tensor represented by the string in integers
   */
  public static int[] parseIntVector(final String pString) {
    if (pString == null || pString.isEmpty()) {
      throw new IllegalArgumentException("null or empty string");
    }
    final StringTokenizer tokenizer = new StringTokenizer(pString);
    final int dimensions = Integer.parseInt(tokenizer.nextToken());
    if (dimensions != 1) {
      throw new IllegalArgumentException("illegal dimensions: expected:1, found:" + dimensions);
    }
    final int length = Integer.parseInt(tokenizer.nextToken());
    final int[] result = new int[length];
    for (int i = 0; i < length; ++i) {
      // Values must be integer literals. A value such as "1.0" from the float or double encoders
      // throws NumberFormatException.
      result[i] = Integer.parseInt(tokenizer.nextToken());
    }
    return result;
  }
}
