/*
 * Loads the native library once at class initialization and compares native results against the
 * Java reference results, keeping float and double separate. Callers such as MathUtil read
 * nativeLoaded and verifyEnabled, then hand both outputs to checkFloat, checkDouble or their batch
 * forms. Each check finds the largest absolute element difference. Whenever that exceeds the worst
 * error recorded so far, the inputs and both outputs are copied into the public static fields, and
 * the report file is rewritten if dumpPath is set. Each report includes whichever float and double
 * records exist.
 */
package de.seltarel.planet_ai.tensor.util;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Locale;

public final class NativeVerifier {

	/**
	 * Callers read these switches on every call, and setting dumpPath makes each new worst
	 * mismatch overwrite that file.
	 */
	public static boolean verifyEnabled = false;
	public static String dumpPath = null;

	/**
	 * These hold the worst float mismatch recorded so far and stay null until the first float
	 * check.
	 */
	public static String floatCause;
	public static float[][] floatInputs;
	public static float[] floatJavaOutput;
	public static float[] floatNativeOutput;

	public static String doubleCause;
	public static double[][] doubleInputs;
	public static double[] doubleJavaOutput;
	public static double[] doubleNativeOutput;

	/**
	 * RoboVM and Dalvik runtimes are detected by VM name and skip loading the library.
	 */
	private static final boolean isRoboVm = System.getProperty("java.vm.name").contains("RoboVM");
	private static final boolean isDalvik = System.getProperty("java.vm.name").contains("Dalvik");
	private static final boolean isMobileVm = isRoboVm || isDalvik;

	/**
	 * This is declared after the VM flags so loadNativeLibrary sees them set, because static
	 * fields initialize in textual order.
	 */
	public static boolean nativeLoaded = loadNativeLibrary();
	/**
	 * Starting at -1 makes the first check record even a zero difference, since max never drops
	 * below 0. After that the field holds the worst error seen, and only a larger one replaces the
	 * record.
	 */
	public static float floatMaxError = -1F;
	public static double doubleMaxError = -1D;

	private static boolean loadNativeLibrary() {
		boolean loaded = false;

		if (!isMobileVm) {
			if (nativeLoaded) {
				loaded = nativeLoaded;
			} else {
				// Any Throwable, including UnsatisfiedLinkError when the library is absent, leaves
				// nativeLoaded false, so callers fall back to the Java routines.
				try {
					System.loadLibrary("planetai_crx_acc2");
					loaded = true;
				} catch (Throwable t) {
					loaded = false;
				}
			}
		}

		return (loaded);
	}

	public static void checkFloatBatch(final String cause, final float[][] inputs, final float[] javaOutput, final float[] nativeOutput) {
		// A length mismatch records -1 as the error, which resets the threshold so the next check
		// of matching length records again, and then throws.
		if (javaOutput.length != nativeOutput.length) {
			recordFloatMismatch(cause, -1F, inputs, javaOutput, nativeOutput);
			throw (new IllegalArgumentException(cause + "-float: java + cpp length differs"));
		} else {
			float max = 0F;

			for (int i = 0; i < javaOutput.length; i++) {
				// A NaN difference fails the comparison below and leaves max unchanged.
				float delta = Math.abs(javaOutput[i] - nativeOutput[i]);

				if (delta > max) {
					max = delta;
				}
			}

			// Example: with 1e-7 recorded, a new max of 3e-7 replaces the record and rewrites the
			// dump, while 1e-7 or less leaves both unchanged.
			if (max > floatMaxError) {
				recordFloatMismatch(cause, max, inputs, javaOutput, nativeOutput);

				if (dumpPath != null) {
					dumpReport(dumpPath);
				}
			}
		}
	}

	public static void checkFloat(final String cause, final float[] in, final float[] javaOutput, final float[] nativeOutput) {
		// Wraps the single input as a one-row batch so it shares the batch comparison and report
		// format.
		checkFloatBatch(cause, new float[][] { in }, javaOutput, nativeOutput);
	}

	private static void recordFloatMismatch(final String cause, final float error, final float[][] inputs, final float[] javaOutput, final float[] nativeOutput) {
		floatCause = cause;
		floatMaxError = error;
		// Inputs and outputs are copied so that later reuse of the caller's buffers cannot alter
		// the recorded mismatch.
		float[][] copiedInputs = new float[inputs.length][];

		for (int i = 0; i < inputs.length; i++) {
			final float[] in = inputs[i];
			copiedInputs[i] = Arrays.copyOf(in, in.length);
		}

		floatInputs = copiedInputs;
		floatJavaOutput = Arrays.copyOf(javaOutput, javaOutput.length);
		floatNativeOutput = Arrays.copyOf(nativeOutput, nativeOutput.length);
	}

	private static void writeFormatted(final PrintWriter wr, final String pattern, final Object... args) {
		// Locale.ROOT keeps '.' as the decimal separator whatever the default locale is.
		wr.printf(Locale.ROOT, pattern, args);
	}

	private static void writeFloatRow(final PrintWriter wr, final String label, final float[] row) {

		writeFormatted(wr, "%s:", label);

		// Values follow the label on one line, each printed with eight decimals.
		for (final float v : row) {
			writeFormatted(wr, " %.8f", v);
		}

		wr.println();
	}

	public static void checkDouble(final String cause, final double[] in, final double[] javaOutput, final double[] nativeOutput) {
		checkDoubleBatch(cause, new double[][] { in }, javaOutput, nativeOutput);
	}

	public static void checkDoubleBatch(final String cause, final double[][] inputs, final double[] javaOutput, final double[] nativeOutput) {
		if (javaOutput.length != nativeOutput.length) {
			// This mirrors the float path, with its own record and its own threshold.
			recordDoubleMismatch(cause, -1D, inputs, javaOutput, nativeOutput);
			throw (new IllegalArgumentException(cause + "-double: java + cpp length differs"));
		} else {
			double max = 0D;

			for (int i = 0; i < javaOutput.length; i++) {
				double delta = Math.abs(javaOutput[i] - nativeOutput[i]);

				if (delta > max) {
					max = delta;
				}
			}

			if (max > doubleMaxError) {
				recordDoubleMismatch(cause, max, inputs, javaOutput, nativeOutput);

				if (dumpPath != null) {
					dumpReport(dumpPath);
				}
			}
		}
	}

	private static void recordDoubleMismatch(final String cause, final double error, final double[][] inputs, final double[] javaOutput, final double[] nativeOutput) {
		doubleCause = cause;
		doubleMaxError = error;
		double[][] copiedInputs = new double[inputs.length][];

		for (int i = 0; i < inputs.length; i++) {
			final double[] in = inputs[i];
			copiedInputs[i] = Arrays.copyOf(in, in.length);
		}

		doubleInputs = copiedInputs;
		doubleJavaOutput = Arrays.copyOf(javaOutput, javaOutput.length);
		doubleNativeOutput = Arrays.copyOf(nativeOutput, nativeOutput.length);
	}

	private static void writeDoubleRow(final PrintWriter wr, final String label, final double[] row) {

		writeFormatted(wr, "%s:", label);

		for (final double v : row) {
			writeFormatted(wr, " %.8f", v);
		}

		wr.println();
	}

	private static void writeReport(final PrintWriter wr) {

		// A section appears only once its precision has recorded a mismatch, and a blank line
		// separates the two sections when both exist.
		if (floatInputs != null) {
			writeFormatted(wr, "cause: %s - float\n", floatCause);
			writeFormatted(wr, "error: %.8f\n", floatMaxError);
			for (final float[] in : floatInputs) {
				writeFloatRow(wr, "input", in);
			}
			writeFloatRow(wr, "java ", floatJavaOutput);
			writeFloatRow(wr, "cpp  ", floatNativeOutput);
			if (doubleInputs != null) {
				wr.println();
			}
		}

		if (doubleInputs != null) {
			writeFormatted(wr, "cause: %s - double\n", doubleCause);
			writeFormatted(wr, "error: %.8f\n", doubleMaxError);
			for (final double[] in : doubleInputs) {
				writeDoubleRow(wr, "input", in);
			}
			writeDoubleRow(wr, "java ", doubleJavaOutput);
			writeDoubleRow(wr, "cpp  ", doubleNativeOutput);
		}
	}

	/**
	 * PrintWriter(path) creates or truncates the file, so each dump holds only the current
	 * records. A FileNotFoundException is rethrown unchecked and propagates out of the check call,
	 * and the writer is closed in finally either way.
	 */
	private static void dumpReport(final String path) {
		PrintWriter wr = null;

		try {
			wr = new PrintWriter(path);
			writeReport(wr);
		} catch (FileNotFoundException e) {
			throw (new RuntimeException(e));
		} finally {
			if (wr != null) {
				wr.close();
			}
		}
	}
}
