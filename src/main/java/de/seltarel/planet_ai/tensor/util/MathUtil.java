/*
 * Applies the logistic (Fermi) function 1/(1+e^-x) and tanh element by element, from an input
 * array into an output array the caller supplies, in both float and double. The flat-array
 * overloads call the native routine when NativeVerifier reports the library loaded. With
 * verification on, they run both the native and the Java routine and pass the two results to
 * NativeVerifier for comparison. The three-level overloads only walk the outer two levels and
 * delegate each innermost row to the flat overload.
 */
package de.seltarel.planet_ai.tensor.util;

public class MathUtil {

	public static void fermiAct(double[] in, double[] out) {
		// In verify mode the native routine writes into a clone of out, while the Java loop writes
		// into out itself, so the caller receives the Java result and the clone only feeds the
		// comparison.
		if (NativeVerifier.nativeLoaded) {
			if (NativeVerifier.verifyEnabled) {
				double[] nativeOut = out.clone();
				applyFermiActDoubleNative2(in, nativeOut);
				fermiActJava(in, out);
				NativeVerifier.checkDouble("fermi2", in, out, nativeOut);
			} else {
				applyFermiActDoubleNative2(in, out);
			}
		} else {
			fermiActJava(in, out);
		}
	}

	private static void fermiActJava(double[] in, double[] out) {
		// The loop bound is in.length, so out must be at least that long, and any extra out
		// elements stay untouched. Example: in[i] = 0 gives 1/(1+1) = 0.5, and a large negative
		// input makes exp overflow to infinity, giving 0.
		for (int i = 0; i < in.length; i++) {
			out[i] = 1D / (1D + Math.exp(-in[i])); // Fermi function
		}
	}

	public static void fermiAct(float[] in, float[] out) {
		if (NativeVerifier.nativeLoaded) {
			if (NativeVerifier.verifyEnabled) {
				float[] nativeOut = out.clone();
				applyFermiActFloatNative2(in, nativeOut);
				fermiActJava(in, out);
				NativeVerifier.checkFloat("fermi2", in, out, nativeOut);
			} else {
				applyFermiActFloatNative2(in, out);
			}
		} else {
			fermiActJava(in, out);
		}
	}

	private static void fermiActJava(float[] in, float[] out) {
		for (int i = 0; i < in.length; i++) {
			// The exponential is computed in double and narrowed to float before the float
			// addition and division.
			out[i] = 1F / (1F + (float) Math.exp(-in[i])); // Fermi function
		}
	}

	public static void tanhAct(double[] in, double[] out) {
		if (NativeVerifier.nativeLoaded) {
			if (NativeVerifier.verifyEnabled) {
				double[] nativeOut = out.clone();
				applyTanHActDoubleNative2(in, nativeOut);
				tanhActJava(in, out);
				NativeVerifier.checkDouble("tanh2", in, out, nativeOut);
			} else {
				applyTanHActDoubleNative2(in, out);
			}
		} else {
			tanhActJava(in, out);
		}
	}

	private static void tanhActJava(double[] in, double[] out) {
		for (int i = 0; i < in.length; i++) {
			// Uses tanh(x) = 1 - 2/(e^(2x)+1). For example, x = 0 gives 1 - 2/2 = 0, and a large
			// positive x drives exp to infinity, so the result settles at 1 rather than NaN.
			out[i] = 1D - 2D / (Math.exp(in[i] * 2D) + 1D); // tanh
		}
	}

	public static void tanhAct(float[] in, float[] out) {
		if (NativeVerifier.nativeLoaded) {
			if (NativeVerifier.verifyEnabled) {
				float[] nativeOut = out.clone();
				applyTanHActFloatNative2(in, nativeOut);
				tanhActJava(in, out);
				NativeVerifier.checkFloat("tanh2", in, out, nativeOut);
			} else {
				applyTanHActFloatNative2(in, out);
			}
		} else {
			tanhActJava(in, out);
		}
	}

	private static void tanhActJava(float[] in, float[] out) {
		for (int i = 0; i < in.length; i++) {
			out[i] = 1F - 2F / ((float) Math.exp(in[i] * 2F) + 1F); // tanh
		}
	}

	public static void fermiAct(double[][][] in, double[][][] out) {
		// Only the outer two levels of in set the loop bounds, so out needs at least as many
		// blocks and rows. Each row pair goes through the flat overload, so the native path and
		// verification apply row by row.
		for (int o = 0; o < in.length; o++) {
			double[][] oin = in[o];
			double[][] oout = out[o];

			for (int i = 0; i < oin.length; i++) {
				fermiAct(oin[i], oout[i]);
			}
		}
	}

	public static void fermiAct(float[][][] in, float[][][] out) {
		for (int o = 0; o < in.length; o++) {
			float[][] oin = in[o];
			float[][] oout = out[o];

			for (int i = 0; i < oin.length; i++) {
				fermiAct(oin[i], oout[i]);
			}
		}
	}

	public static void tanhAct(double[][][] in, double[][][] out) {
		for (int o = 0; o < in.length; o++) {
			double[][] oin = in[o];
			double[][] oout = out[o];

			for (int i = 0; i < oin.length; i++) {
				tanhAct(oin[i], oout[i]);
			}
		}
	}

	public static void tanhAct(float[][][] in, float[][][] out) {
		for (int o = 0; o < in.length; o++) {
			float[][] oin = in[o];
			float[][] oout = out[o];

			for (int i = 0; i < oin.length; i++) {
				tanhAct(oin[i], oout[i]);
			}
		}
	}

	/**
	 * These are bound by the library that NativeVerifier loads, and the flat overloads call them
	 * only when nativeLoaded is true.
	 */
	public static native void applyFermiActFloatNative2(float[] in, float[] out);

	public static native void applyFermiActDoubleNative2(double[] in, double[] out);

	public static native void applyTanHActFloatNative2(float[] in, float[] out);

	public static native void applyTanHActDoubleNative2(double[] in, double[] out);
}
