package de.seltarel.imaging.convert;

import com.belmezo.misc.types.Pair;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.util.ArrayShapes;
import de.seltarel.math.util.Clamp;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/**
 * Methods for converting between different image formats (Java:
 * BufferedImage), representations (bytes, floats, doubles), matrix shapes
 * (1D, 2D).
 */
abstract public class ImageConverter
{
	final private static double[] invertedLevels = new double[256], levels = new double[256];
	final private static double[] rComps = new double[256], gComps = new double[256],
	bComps = new double[256];
	final private static float[] invertedFloatLevels = new float[256], floatLevels = new float[256];
	final private static float[] rCompsFloat = new float[256], gCompsFloat = new float[256],
			bCompsFloat = new float[256];

	static
	{ // fill lookup tables
		for(int i = 0 ; i < 256 ; ++i)
		{
			// Range is [0,1]. For example, i = 51 gives level 0.2 and inverted level 0.8.
			invertedLevels[i] = Clamp.clampDouble(0, (255-i)/255.0, 1);
			levels[i] = Clamp.clampDouble(0, i/255.0, 1);
			invertedFloatLevels[i] = Clamp.clampFloat((255-i)/255f, 1);
			floatLevels[i] = Clamp.clampFloat(i/255f, 1);
		}
		// Each table holds its luma weight divided by 255 (0.299/255, 0.587/255, 0.114/255), so
		// the sum of three lookups times 255 gives 0.299R + 0.587G + 0.114B. For example, white
		// (255,255,255) gives 255.
		for(int i = 0 ; i < 256 ; ++i)
			rComps[i] = i * 0.001172549019607843;
		for(int i = 0 ; i < 256 ; ++i)
			gComps[i] = i * 0.0023019607843137255;
		for(int i = 0 ; i < 256 ; ++i)
			bComps[i] = i * 0.0004470588235294118;
		// the color weights are filled again with float precision
		for(int i = 0 ; i < 256 ; ++i)
			rCompsFloat[i] = i * 0.001172549f;
		// These loops fill the float tables with weights given as float literals, so the
		// stored values carry float precision. The double tables keep their double weights.
		for(int i = 0 ; i < 256 ; ++i)
			gCompsFloat[i] = i * 0.0023019607f;
		for(int i = 0 ; i < 256 ; ++i)
			bCompsFloat[i] = i * 0.00044705882f;
	}

	/**
	 * Computes the inverted gray-scale value for the given channels
	 * (1 - (0.299*R + 0.587*G + 0.114*B)). Note that the values are cropped
	 * between 0 and 1.
	 * @param channels array of matrices
	 * @return merged channels, values between 0 and 1
	 */
	public static double[][] grayscaleOfChannels(double[][][] channels)
	{
		int w, h;
		double[][] result;
		switch(channels.length)
		{
			case 1:
				result = MatrixUtil.complement(channels[0]);
				break;
			case 3:
				// Width and height come from the first channel and its first row, so every channel
				// must be at least that large.
				w = channels[0][0].length;
				h = channels[0].length;
				result = new double[h][w];
				for(int l = 0 ; l < h ; ++l)
				{
					final double[] row = result[l],
							rr = channels[0][l],
							rg = channels[1][l],
							rb = channels[2][l];
					for(int i = 0 ; i < w ; ++i)
						row[i] = Clamp.clampDouble(0, 1 -0.299 * rr[i] -0.587 * rg[i] -0.114 * rb[i], 1);
				}
				break;
			default:
				throw new IllegalArgumentException("unsupported number of channels - must be 1 or 3");
		}
		return result;
	}

	public static float[][] grayscaleOfFloatChannels(float[][][] channels)
	{
		int w, h;
		float[][] result;
		switch(channels.length)
		{
			case 1:
				// The single channel goes through MatrixUtil.complement, so it is inverted like
				// the three-channel case.
				result = MatrixUtil.complement(channels[0]);
				break;
			case 3:
				w = channels[0][0].length;
				h = channels[0].length;
				result = new float[h][w];
				for(int l = 0 ; l < h ; ++l)
				{
					final float[] row = result[l],
							rr = channels[0][l],
							rg = channels[1][l],
							rb = channels[2][l];
					for(int i = 0 ; i < w ; ++i)
						row[i] = Clamp.clampFloat(1 -0.299f * rr[i] -0.587f * rg[i] -0.114f * rb[i], 1);
				}
				break;
			default:
				throw new IllegalArgumentException("unsupported number of channels - must be 1 or 3");
		}
		return result;
	}

	/**
	 * Row lengths are kept, so ragged matrices stay ragged. The narrowing cast loses precision
	 * beyond float range and digits.
	 */
	public static float[][] toFloatMatrix(double[][] data)
	{
		final int h = data.length;
		final float[][] result = new float[h][];
		for(int l = 0 ; l < h ; ++l)
		{
			final double[] source = data[l];
			final float[] target = new float[source.length];
			for(int i = 0 ; i < source.length ; ++i)
				target[i] = (float)source[i];
			result[l] = target;
		}
		return result;
	}

	public static double[][] toDoubleMatrix(float[][] data)
	{
		final int h = data.length;
		final double[][] result = new double[h][];
		for(int l = 0 ; l < h ; ++l)
		{
			final float[] source = data[l];
			final double[] target = new double[source.length];
			for(int i = 0 ; i < source.length ; ++i)
				target[i] = source[i];
			result[l] = target;
		}
		return result;
	}

	/**
	 * Converts the given matrix of byte triples to a matrix of double
	 * triples.
	 * @param channels input matrix
	 * @return the scaled matrix (i.e. contained values are between 0 and 1)
	 */
	public static double[][][] bytesToDoubleChannels(byte[][][] channels)
	{
		final double[][][] result = new double[channels.length][][];
		for(int c = 0 ; c < channels.length ; ++c)
		{
			final byte[][] chan = channels[c];
			final double[][] resultChan = new double[chan.length][];
			for(int l = 0 ; l < chan.length ; ++l)
			{
				final byte[] line = chan[l];
				final double[] resultLine = new double[line.length];
				for(int i = 0 ; i < line.length ; ++i)
					resultLine[i] = levels[line[i] & 0xFF];
				resultChan[l] = resultLine;
			}
			result[c] = resultChan;
		}
		return result;
	}

	public static float[][][] bytesToFloatChannels(byte[][][] channels)
	{
		final float[][][] result = new float[channels.length][][];
		for(int c = 0 ; c < channels.length ; ++c)
		{
			final byte[][] chan = channels[c];
			final float[][] resultChan = new float[chan.length][];
			for(int l = 0 ; l < chan.length ; ++l)
			{
				final byte[] line = chan[l];
				final float[] resultLine = new float[line.length];
				for(int i = 0 ; i < line.length ; ++i)
					resultLine[i] = floatLevels[line[i] & 0xFF];
				resultChan[l] = resultLine;
			}
			result[c] = resultChan;
		}
		return result;
	}

	public static double[][][] floatChannelsToDouble(float[][][] data)
	{
		double[][][] result = new double[data.length][][];
		for(int z = 0 ; z < data.length ; ++z)
			result[z] = toDoubleMatrix(data[z]);
		return result;
	}

	public static float[][][] doubleChannelsToFloat(double[][][] data)
	{
		float[][][] result = new float[data.length][][];
		for(int z = 0 ; z < data.length ; ++z)
			result[z] = toFloatMatrix(data[z]);
		return result;
	}

	/**
	 * Converts an one-dimensional array of doubles in the range of [0,1]
	 * to an one-dimensional array of bytes (range [0,255]). Note that
	 * negative is viewed as 0 and all number greater than 1 as 1.
	 * @param input double values (range [0,1])
	 * @return byte values (range [0,255])
	 */
	public static byte[] doublesToBytes(double[] input)
	{
		final byte[] b = new byte[input.length];

		for (int i = 0; i < input.length; i++)
		{
			// For example, 0.5 becomes round(127.5) = 128, negatives become 0 and values above 1
			// become 255. The byte cast stores 200 as -56.
			final int bi = Clamp.clampInt(0, (int) Math.round(255 * input[i]), 255);
			b[i] = (byte) bi;
		}
		return b;
	}

	/**
	 * Converts an one-dimensional array of floats in the range of [0,1] to
	 * an one-dimensional array of bytes (range [0,255]). Note that negative
	 * is viewed as 0 and all number greater than 1 as 1.
	 * @param input float values (range [0,1])
	 * @return byte values (range [0,255])
	 */
	public static byte[] floatsToBytes(float[] input)
	{
		final byte[] b = new byte[input.length];

		for (int i = 0; i < input.length; i++)
		{
			final int bi = Clamp.clampInt(0, Math.round(255 * input[i]), 255);
			b[i] = (byte) bi;
		}
		return b;
	}

	/**
	 * Converts the two dimensional array of doubles in the range [0,1] to
	 * a two-dimensional array of bytes in the range [0,255]. Note that
	 * numbers less than 0 are viewed as 0 and numbers greater than 1 as 1.
	 * @param input double values (range [0,1])
	 * @return byte values (range [0,255])
	 */
	public static byte[][] doubleMatrixToBytes(double[][] input)
	{
		// Every row is sized from row 0, and the loop bound comes from row 0 as well. An empty
		// matrix throws at input[0], and a row shorter than row 0 throws.
		final byte[][] output = new byte[input.length][input[0].length];

		for (int y = 0; y < input.length; y++)
			for (int x = 0; x < input[0].length; x++)
			{
				final int bi = Clamp.clampInt(0, (int) Math.round(255 * input[y][x]), 255);
				output[y][x] = (byte) bi;
			}

		return output;
	}

	/**
	 * Scales the input (array of double y,x,RGB) to the range [0,255]. If
	 * the input values are outside the range of [0,1], the results are
	 * undefined.
	 * @param input array of doubles in the range of [0,1]
	 * @return array of bytes in the range of [0,255]
	 */
	public static byte[][][] doubleChannelsToBytes(double[][][] input)
	{
		final byte[][][] output = new byte[input.length][][];

		for (int z = 0; z < input.length; z++)
			output[z] = doubleMatrixToBytes(input[z]);

		return output;
	}

	/**
	 * Scales the input (array of float y,x,RGB) to the range [0,255]. If
	 * the input values are outside the range of [0,1], the results are
	 * undefined.
	 * @param input array of floats in the range of [0,1]
	 * @return array of bytes in the range of [0,255]
	 */
	public static byte[][][] floatChannelsToBytes(float[][][] input)
	{
		final byte[][][] output = new byte[input.length][][];

		for (int z = 0; z < input.length; z++)
		{
			// Each channel is sized from its own first row, so channels may differ in size.
			final byte[][] img2d = new byte[input[z].length][input[z][0].length];

			for (int y = 0; y < input[z].length; y++)
				for (int x = 0; x < input[z][0].length; x++)
				{
					// The float is widened to double, so Math.round returns a long before the int
					// cast.
					img2d[y][x] = (byte) Clamp.clampInt(0, (int) Math.round(255.0 * input[z][y][x]), 255);
				}

			output[z] = img2d;
		}

		return output;
	}

	/**
	 * Converts the given RGB-color values to an gray-scale values.
	 * @param r red channel value (0-255)
	 * @param g green channel value (0-255)
	 * @param b blue channel value (0-255)
	 * @return gray-scale value (0=black, 255=white)
	 */
	public static int rgbToGrayLevel(int r, int g, int b)
	{
		// r, g and b index 256-entry tables, so each must be in 0..255 or the lookup throws. For
		// example, (255,0,0) gives round(76.245) = 76.
		return (int) Math.round((rComps[r] + gComps[g] + bComps[b]) * 255);
	}

	/**
	 * Returns one gray value per pixel in row-major order (length width*height). Only byte or int
	 * buffers with one gray band or three RGB bands are accepted. Everything else throws
	 * UnsupportedOperationException.
	 */
	private static int[] extractSamples(BufferedImage src)
	{
		Object buf;
		Raster r = src.getData();
		int[] imgBuffer = null;
		SampleModel sm = r.getSampleModel();
		final int bands = sm.getNumBands();

		if (sm.getDataType() != DataBuffer.TYPE_BYTE &&
				sm.getDataType() != DataBuffer.TYPE_INT)
			throw new UnsupportedOperationException("unsupported buffer data type: " +
					sm.getDataType());

		final ColorModel cm = src.getColorModel();
		final ColorSpace cs = cm.getColorSpace();

		if (bands == 1 && cs.getType() == ColorSpace.TYPE_GRAY)
			imgBuffer = sm.getSamples(0, 0, r.getWidth(), r.getHeight(), 0,
					imgBuffer, r.getDataBuffer());
		else if (bands == 3 && cs.getType() == ColorSpace.TYPE_RGB)
		{
			buf = r.getDataBuffer();
			int[] r_buf = sm.getSamples(0, 0, r.getWidth(), r.getHeight(), 0,
					(int[]) null, (DataBuffer) buf);
			int[] g_buf = sm.getSamples(0, 0, r.getWidth(), r.getHeight(), 1,
					(int[]) null, (DataBuffer) buf);
			int[] b_buf = sm.getSamples(0, 0, r.getWidth(), r.getHeight(), 2,
					(int[]) null, (DataBuffer) buf);
			imgBuffer = new int[r_buf.length];
			for (int i = 0; i < imgBuffer.length; i++)
			{
				// RGB is reduced to luma here, in the same way as rgbToGrayLevel.
				final int c =
						(int)Math.round(255 * (rComps[r_buf[i]] + gComps[g_buf[i]] + bComps[b_buf[i]]));
				imgBuffer[i] = c;
			}
		}
		else
			throw new UnsupportedOperationException("unsupported buffer data type");

		// check minimum / maximum value (should be inside of [0,255])
		Pair<Integer,Integer> p = VectorUtil.minMaxInts(imgBuffer);
		// The callers use these values as indexes into 256-entry tables, so anything outside
		// 0..255 is rejected here.
		if (p.first < 0)
			throw new UnsupportedOperationException(
					"negative gray values are not supported");
		if (p.second > 255)
			throw new UnsupportedOperationException(
					"gray values with more than 8 bit are not supported");
		return imgBuffer;
	}

	/**
	 * Converts the given gray-scale or rgb image to a matrix with scaled
	 * values. The image values are 8-bit which results in a double-matrix
	 * with scaled values between 0 and 1. If contained values of the image
	 * are outside this specified range, the results of this calculation are
	 * undefined.
	 * @param img gray-scale and rgb are supported
	 * @return matrix with values between 0 and 1
	 */
	public static double[][] imageToDoubles(BufferedImage img)
	{
		int[] imgBuffer = extractSamples(img);
		final int width = img.getWidth();
		final int height = img.getHeight();

		final double[] dmc = new double[imgBuffer.length];

		for (int i = 0; i < dmc.length; i++)
			dmc[i] = invertedLevels[imgBuffer[i]];

		final double[][] output = new double[height][width];

		for (int y = 0; y < height; y++)
			System.arraycopy(dmc, y * width, output[y], 0, width);

		return output;
	}

	/**
	 * Converts the given gray-scale or rgb image to a matrix with scaled
	 * values. The image values are 8-bit which results in a float-matrix
	 * with scaled values between 0 and 1. If contained values of the image
	 * are outside this specified range, the results of this calculation are
	 * undefined.
	 * @param img gray-scale and rgb are supported
	 * @return matrix with values between 0 and 1
	 */
	public static float[][] imageToFloats(BufferedImage img)
	{
		final int[] imgBuffer = extractSamples(img);
		final int width = img.getWidth();
		final int height = img.getHeight();

		final float[] dmc = new float[imgBuffer.length];

		for (int i = 0; i < dmc.length; i++)
			dmc[i] = invertedFloatLevels[imgBuffer[i]];

		final float[][] output = new float[height][width];

		for (int y = 0; y < height; y++)
			System.arraycopy(dmc, y * width, output[y], 0, width);

		return output;
	}

	/**
	 * Converts the given gray-scale or rgb byte-image to a matrix with
	 * scaled values. The image values are 8-bit which results in a
	 * double-matrix with scaled values between 0 and 1. If contained values
	 * of the image are outside this specified range, the results of this
	 * calculation are undefined.
	 * @param img gray-scale and rgb are supported
	 * @return matrix with values between 0 and 1
	 */
	public static double[][] byteImageToDoubles(ByteImage img)
	{
		// toGrayscale is called on a copy, so the caller's ByteImage keeps its channels.
		if (img.channels != 1)
		{
			img = img.deepCopy();
			img.toGrayscale();
		}

		double[][] result = new double[img.height][img.width];
		for (int y = 0; y < img.height; y++)
		{
			byte[] source = img.planes[0][y];
			double[] target = result[y];
			for (int x = 0; x < img.width; x++)
				target[x] = 1 - (source[x] & 0xff)/255.0;
		}

		return result;
	}

	/**
	 * Converts the given gray-scale or rgb byte-image to a matrix with
	 * scaled values. The image values are 8-bit which results in a
	 * float-matrix with scaled values between 0 and 1. If contained values
	 * of the image are outside this specified range, the results of this
	 * calculation are undefined.
	 * @param img gray-scale and rgb are supported
	 * @return matrix with values between 0 and 1
	 */
	public static float[][] byteImageToFloats(ByteImage img)
	{
		if (img.channels != 1)
		{
			img = img.deepCopy();
			img.toGrayscale();
		}
		float[][] result = new float[img.height][img.width];
		for (int y = 0; y < img.height; y++)
		{
			byte[] source = img.planes[0][y];
			float[] target = result[y];
			for (int x = 0; x < img.width; x++)
				target[x] = 1 - (source[x] & 0xff)/255f;
		}
		return result;
	}

	private static BufferedImage renderDoubles(double[][] data)
	{
		// A null matrix yields a null image instead of an exception.
		if (data == null)
			return null;

		final int width, height;
		try
		{
			int[] wh = ArrayShapes.getWidthAndHeight(data);
			width = wh[0];
			height = wh[1];
		}
		catch(IllegalArgumentException ex)
		{
			// A malformed shape from ArrayShapes surfaces as a RuntimeException wrapping the
			// IllegalArgumentException.
			throw new RuntimeException(ex);
		}

		final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		// getData returns a copy of the raster, so samples written into r reach the image only
		// through the setData call below.
		final WritableRaster r = (WritableRaster) image.getData();
		final SampleModel sm = r.getSampleModel();
		final double[] linearized = ArrayShapes.flatten(data);

		final int[] output = new int[linearized.length];
		for (int i = 0; i < output.length; i++)
			output[i] = (int)Math.round(255 * (1 -linearized[i]));
		sm.setSamples(0, 0, width, height, 0, output, r.getDataBuffer());

		image.setData(r);
		return image;
	}

	private static BufferedImage renderFloats(float[][] data)
	{
		if (data == null)
			return null;

		final int width, height;
		try
		{
			int[] wh = ArrayShapes.getWidthAndHeight(data);
			width = wh[0];
			height = wh[1];
		}
		catch(IllegalArgumentException ex)
		{
			throw new RuntimeException(ex);
		}

		final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		final WritableRaster r = (WritableRaster) image.getData();
		final SampleModel sm = r.getSampleModel();
		final float[] linearized = ArrayShapes.flatten(data);

		final int[] output = new int[linearized.length];
		for (int i = 0; i < output.length; i++)
			output[i] = Math.round(255 * (1 -linearized[i]));
		sm.setSamples(0, 0, width, height, 0, output, r.getDataBuffer());

		image.setData(r);
		return image;
	}

	/**
	 * This method converts a double matrix to an 8-bit image
	 * (TYPE_BYTE_GRAY). The double values are inverted (0=white and
	 * 1=black) and scaled from 0..255.
	 */
	public static BufferedImage doubleMatrixToImage(double[][] data)
	{
		return renderDoubles(data);
	}

	/**
	 * This method converts a float matrix to an 8-bit image
	 * (TYPE_BYTE_GRAY). The float values are inverted (0=white and
	 * 1=black) and scaled from 0..255.
	 */
	public static BufferedImage floatMatrixToImage(float[][] data)
	{
		return renderFloats(data);
	}

	/**
	 * This method does a save conversion of a double matrix to an 8-bit
	 * image. The double values are inverted (0=white and 1=black) and
	 * scaled from 0..255. If some values are outside the range of 0 to 1
	 * they are cut.
	 */
	public static ByteImage doublesToByteImage(double[][] data)
	{
		try
		{
			int[] wh = ArrayShapes.getWidthAndHeight(data);
			int width = wh[0];
			int height = wh[1];
			// Only plane 0 is written, so the result is a single gray plane.
			ByteImage result = new ByteImage(width, height);
			for (int y = 0; y < height; y++)
			{
				final double[] source = data[y];
				final byte[] target = result.planes[0][y];
				for (int x = 0; x < width; x++)
					target[x] = (byte)Math.round(Clamp.clampDouble(0, 255*(1-source[x]), 255));
			}
			return result;
		}
		catch(IllegalArgumentException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	public static ByteImage floatsToByteImage(float[][] data)
	{
		try
		{
			int[] wh = ArrayShapes.getWidthAndHeight(data);
			int width = wh[0];
			int height = wh[1];
			ByteImage result = new ByteImage(width, height);
			for (int y = 0; y < height; y++)
			{
				final float[] source = data[y];
				final byte[] target = result.planes[0][y];
				for (int x = 0; x < width; x++)
					target[x] = (byte)Math.round(Clamp.clampFloat((1-source[x])*255, 255));
			}
			return result;
		}
		catch(IllegalArgumentException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	public static float[][] byteMatrixToFloats(byte[][] input)
	{
		float[][] result = new float[input.length][];
		for(int y = 0; y < input.length; y++)
		{
		int width = input[y].length;
		final float[] row = result[y] = new float[width];
		final byte[] src = input[y];
		for (int x=0; x<width;x++)
		{
			int level = src[x] & 0xFF;
			// Inverted mapping: 0 becomes 1.0 and 255 becomes 0.0, matching imageToFloats rather
			// than bytesToFloatChannels.
			row[x] = invertedFloatLevels[level];
		}
		}
		return result;
	}
}
