package de.seltarel.featext.convolution;

import de.seltarel.featext.FoldingSamplePoint2d;
import de.seltarel.featext.interfaces.Kernel2dSetSubsamplingConvolver;
import de.seltarel.math.util.MatrixUtil;

import java.lang.reflect.Array;

/** Convolves a matrix with a set of complex kernels at subsampled positions
 * (offset + step * n in x and y).
 * 
 * depending on the mode, either the full 2d kernels are used (OFF) 
 * or their separable parts (MODE1: horizontal pass first, MODE2: vertical pass first). */
public class SubsamplingConvolver implements Kernel2dSetSubsamplingConvolver {
	/**
	 * must be set before convolve; each entry's kernel supplies its centre, its size and the full
	 * or separable complex coefficients
	 */
	public FoldingSamplePoint2d[] kernels = null;
	/**
	 * steps must be positive and offsets below the matrix size, see outputSize
	 */
	public int stepX = 1, stepY = 1, offsetX = 0, offsetY = 0;
	private boolean checkInput = false;
	public Kernel2dSetSubsamplingConvolver.OptMode mode = Kernel2dSetSubsamplingConvolver.OptMode.OFF;
	
	/** number of sample positions offset + step * n along an axis of the given size */
	private static int outputSize(int size, int offset, int step) { 
		// e.g. size 10, offset 1, step 4 gives (10-1-1)/4+1 = 3 positions, at 1, 5 and 9. A step
		// of 0 throws ArithmeticException.
		return (size - offset - 1) / step + 1;
	}

	/** {width, height} of the matrix; with check set, a null, empty or ragged matrix throws */
	private static int[] dimensions(final double[][] matrix, final boolean check) {
		if (check) {
			MatrixUtil.dimensions(matrix);
		}
		return MatrixUtil.sizeOf(matrix);
	}
	
	
	@Override
	public final double[][][] convolve(double[][] matrix) {
		// stays null for a mode without a case below
		double[][][] dst = null;
		switch (mode) {
		case OFF: dst = magnitudes(matrix); break;
		case MODE1: { 
			int[] dims = new int[3];
			// some sizes
			int[] size = dimensions(matrix, checkInput);
			int w_orig = size[0], h_orig = size[1];
			int w_result = outputSize(w_orig, offsetX, stepX);
			int h_result = outputSize(h_orig, offsetY, stepY);
			dims[0] = kernels.length;
			dims[1] = h_result;
			dims[2] = w_result;
			// indexed [kernel][y][x], as the interface promises
			dst = (double[][][]) Array.newInstance(double.class, dims);
			
			dims = new int[3];
			dims[0] = kernels.length;
			dims[1] = w_result;
			dims[2] = h_orig; 
			// real parts of the horizontal sums: one column of h_orig values per kernel and
			// subsampled x
			double[][][] subspace_re = (double[][][]) Array.newInstance(Double.TYPE, dims);
			
			dims = new int[3];
			dims[0] = kernels.length;
			dims[1] = w_result;
			dims[2] = h_orig; 
			// imaginary parts, same layout as subspace_re
			double[][][] subspace = (double[][][]) Array.newInstance(Double.TYPE, dims);

			/* horizontal sums at every subsampled x, for all rows */
			for (int i_pt = 0; i_pt < kernels.length; i_pt++) {
				for (int u_o = 0; u_o < w_result; u_o++) { // we have to subsample x
					final int u = offsetX + stepX * u_o;
					FoldingSamplePoint2d p = kernels[i_pt];
					double[] out_re, out_im;
					out_re = subspace_re[i_pt][u_o];
					out_im = subspace[i_pt][u_o];
					// the row length comes from row 0, so the matrix must be non-empty and
					// rectangular
					final int h = matrix.length, w = matrix[0].length;
					
					if (checkInput) { 
						if (out_re.length != h) { throw new RuntimeException("invalid out array: out_re.length:"+out_re.length+" != h:"+h); }
						if (out_im.length != h) { throw new RuntimeException("invalid out array: out_re.length:"+out_im.length+" != h:"+h); }
					}
					
					/* clip the kernel range a..b to the matrix; off_final converts matrix x to kernel x */
					final int a = Math.max(0, u - p.kernel.centerX);
					final int b = Math.min(w, u - p.kernel.centerX + p.kernel.width);
					// pairs run while i < e, so i + 1 never reaches the exclusive end b
					final int e = b - 1;
					// e.g. u 10 and centerX 3 give off_final -7, so matrix x 7 reads kernel tap 0
					final int off_final = -u + p.kernel.centerX;
					final double[] m_re = p.kernel.sep_x_re;
					final double[] m_im = p.kernel.sep_x_im;
					
					for (int y = 0; y < h; y++) {
						final double[] arr = matrix[y];
						double re = 0, im = 0;
						int i = a;
						
						// odd count: take the first element alone, the rest in pairs
						if (((b - a) % 2)  != 0) {
							re += (arr[i] * (m_re[i + off_final])); im += (arr[i] * (m_im[i + off_final])); 
							i++;
						}
						
						for (; i < e; i+=2) {
							final int i0 = i;
							final int i1 = i+1;
							re += (arr[i0] * (m_re[i0 + off_final]) + arr[i1] * (m_re[i1 + off_final]));
							im += (arr[i0] * (m_im[i0 + off_final]) + arr[i1] * (m_im[i1 + off_final]));
						}
						
						out_re[y] = re;
						out_im[y] = im;
					}
				}
			}
			
			/* vertical responses at every subsampled y */
			for (int i_kernel = 0; i_kernel < kernels.length; i_kernel++) {
				// for this kernel, o_rsps_restore holds the real sums and o_rsps_lower the
				// imaginary ones
				final double[][] o = dst[i_kernel], o_rsps_restore = subspace_re[i_kernel], o_rsps_lower = subspace[i_kernel];
				final FoldingSamplePoint2d k = kernels[i_kernel];
				for (int u = 0; u < h_result; u++) { // subsample y
					final int i_in = offsetY + stepY * u;
					final double[] o_u = o[u];
					for (int i_rsp = 0; i_rsp < w_result; i_rsp++) {
						// gets the input row i_in, not the output index u
						o_u[i_rsp] = k.verticalResponse(o_rsps_restore[i_rsp], o_rsps_lower[i_rsp], i_in, checkInput);
					}
				}
			}
		} break;
		case MODE2: { 
			dst = convolveSeparable(matrix);
		} break;
		// reached for no listed mode, so null is returned
		default: break;
		}
		return dst;
	}
	
	/** direct 2d convolution of each kernel at each sampled position, returns the magnitudes */
	private double[][][] magnitudes(double[][] matrix) {
		double[][][] dst;
		int[] dims = new int[3];
		// some sizes
		int[] size = dimensions(matrix, checkInput);
		int w_orig = size[0], h_orig = size[1];
		int w_result = outputSize(w_orig, offsetX, stepX);
		int h_result = outputSize(h_orig, offsetY, stepY);
		dims[0] = kernels.length;
		dims[1] = h_result;
		dims[2] = w_result;
		dst = (double[][][]) Array.newInstance(double.class, dims);
		
		for (int i_kernel = 0; i_kernel < kernels.length; i_kernel++) {
			final double[][] o = dst[i_kernel];
			final FoldingSamplePoint2d p = kernels[i_kernel];
			for (int u = 0; u < h_result; u++) { // subsample y
				final int y = offsetY + stepY * u; 
				final double[] o_y = o[u];
				for (int v = 0; v < w_result; v++) { // subsample x
					final int x = stepX * v + offsetX; 
					// when enabled, these checks repeat for every kernel and every sampled
					// position
					if (checkInput) { // tests if the inputs are right
						if (matrix == null) {
							throw new RuntimeException("matrix is null");
						}
						if (p.kernel == null) {
							throw new RuntimeException("point or kernel is null");
						}
						p.kernel.check();
						if (matrix.length == 0) {
							throw new RuntimeException("matrix is empty");
						}
						for (double[] e : matrix) {
							if (e == null) {
								throw new RuntimeException("matrix row is null");
							}
						}
						if (matrix[0].length == 0) {
							throw new RuntimeException("matrix is empty");
						}
						for (double[] ar : matrix) {
							if (ar.length != matrix[0].length) {
								throw new RuntimeException("invalid matrix");
							}
						}
					}
					
					// same clipping as the separable passes, in both axes; ex and ey are exclusive
					// ends
					final int h = matrix.length, w = matrix[0].length;
					/* clip the kernel area to the matrix; off_x/off_y convert matrix coordinates to kernel coordinates */
					final int ax = Math.max(0, x - p.kernel.centerX);
					final int ay = Math.max(0, y - p.kernel.centerY);
					final int ex = Math.min(w, x - p.kernel.centerX + p.kernel.width);
					final int e = ex - 1;
					final int ey = Math.min(h, y - p.kernel.centerY + p.kernel.height);
					final int off_x = -x + p.kernel.centerX;
					final int off_y = -y + p.kernel.centerY;
					double re = 0.0;
					double im = 0.0;
					final double[][] m_re = p.kernel.re;
					final double[][] m_im = p.kernel.im;
					
					for (int i_y = ay; i_y < ey; i_y++) {
						final double[] matrix_y = matrix[i_y];
						final double[] m_re_y = m_re[i_y + off_y];
						final double[] m_im_y = m_im[i_y + off_y];
						int i = ax;
						
						// odd count: take the first element alone, the rest in pairs
						if (((ex - ax) % 2)  != 0) {
							re += (matrix_y[i] * (m_re_y[i + off_x]));
							im += (matrix_y[i] * (m_im_y[i + off_x]));
							i++;
						}
						for (; i < e; i += 2) {
							final int i0 = i;
							final int i1 = i+1;
							re += (matrix_y[i0] * (m_re_y[i0 + off_x]) + matrix_y[i1] * (m_re_y[i1 + off_x]));
							im += (matrix_y[i0] * (m_im_y[i0 + off_x]) + matrix_y[i1] * (m_im_y[i1 + off_x]));
						}
					}
					// magnitude of the complex response, e.g. re 3 and im 4 give 5
					o_y[v] = Math.sqrt(re * re + im * im);
				}
			}
		}
		
		return dst;
	}

	/** separable convolution: vertical sums at every subsampled y first, 
	 * then the horizontal responses at every subsampled x */
	private double[][][] convolveSeparable(double[][] matrix) {
		double[][][] subspace;
		double[][][] dst;
		int[] dims = new int[3];
		// some sizes
		int[] size = dimensions(matrix, checkInput);
		int w_orig = size[0], h_orig = size[1];
		int w_result = outputSize(w_orig, offsetX, stepX);
		int h_result = outputSize(h_orig, offsetY, stepY);
		dims[0] = kernels.length;
		dims[1] = h_result;
		dims[2] = w_result;
		dst = (double[][][]) Array.newInstance(double.class, dims);
		
		dims = new int[3]; 
		dims[0] = kernels.length;
		dims[1] = h_result; // vertical sums
		dims[2] = w_orig; 
		// real parts of the vertical sums: one row of w_orig values per kernel and subsampled y
		double[][][] subspace_re = (double[][][]) Array.newInstance(Double.TYPE, dims);
		
		dims = new int[3];
		dims[0] = kernels.length;
		dims[1] = h_result; // vertical sums 
		dims[2] = w_orig; 
		// imaginary parts, same layout as subspace_re
		subspace = (double[][][]) Array.newInstance(Double.TYPE, dims);

		/* vertical sums */
		for (int i_pt = 0; i_pt < kernels.length; i_pt++) {
			for (int i_y_out_all = 0; i_y_out_all < h_result; i_y_out_all++) { // we have to subsample y
				final int i_y_all = offsetY + stepY * i_y_out_all;
				FoldingSamplePoint2d p = kernels[i_pt];
				double[] out_re, out_im;
				out_re = subspace_re[i_pt][i_y_out_all];
				out_im = subspace[i_pt][i_y_out_all];
				final int h = matrix.length, w = matrix[0].length;
				
				if (checkInput) { 
					if (out_re.length != w) { throw new RuntimeException("invalid out array"); }
					if (out_im.length != w) { throw new RuntimeException("invalid out array"); }
				}
				
				/* clip the kernel range a..b to the matrix; off_final converts matrix y to kernel y */
				final int a = Math.max(0, i_y_all - p.kernel.centerY);
				// exclusive end row; kernel rows that fall outside the matrix add nothing
				final int b = Math.min(h, i_y_all - p.kernel.centerY + p.kernel.height);
				final int off_final = -i_y_all + p.kernel.centerY;
				final double[] m_re = p.kernel.sep_y_re;
				final double[] m_im = p.kernel.sep_y_im;
				
				for (int i = 0; i < w; i++) { // first initialize so adding step by step will result in the sum
					out_re[i] = 0.0;
					out_im[i] = 0.0;
				}
				for (int i_y = a; i_y < b; i_y++) {
					final double[] arr = matrix[i_y];
					// one vertical tap weights the whole matrix row
					final double m_re_i = m_re[i_y + off_final], m_im_i = m_im[i_y + off_final];
					int i = 0;
					
					// odd width: take the first column alone, the rest in pairs
					if ((w % 2)  != 0) { 
						out_re[0] += ( arr[0] * m_re_i); 
						out_im[0] += ( arr[0] * m_im_i); 
						i = 1;
					}
					for (; i < w; i++) {
						// i advances twice per pass, here and in the loop header; after the odd
						// column the remaining count is even, so i1 stays below w
						final int i0 = i; i++;
						final int i1 = i;
						out_re[i0] += ( (arr[i0] * m_re_i) );
						out_im[i0] += ( (arr[i0] * m_im_i) );
						out_re[i1] += ( (arr[i1] * m_re_i) );
						out_im[i1] += ( (arr[i1] * m_im_i) );
					}
				}
			}
		}
		
		// 2nd pass: horizontal responses at the subsampled x positions
		for (int i_kernel = 0; i_kernel < kernels.length; i_kernel++) {
			final double[][] o_rsps = dst[i_kernel], o_rsps_restore = subspace_re[i_kernel], o_rsps_lower = subspace[i_kernel];
			final FoldingSamplePoint2d p = kernels[i_kernel];
			for (int u = 0; u < h_result; u++) { // subsample y
				final double[] o_y = o_rsps[u];
				for (int i_x = 0; i_x < w_result; i_x++) { // subsample x
					// gets the input x coordinate, not the output index i_x
					o_y[i_x] = p.horizontalResponse(o_rsps_restore[u], o_rsps_lower[u], (offsetX + stepX * i_x), checkInput);
				}
			}
		}
		return dst;
	}
	
	
}
