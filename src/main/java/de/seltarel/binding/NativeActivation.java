/*
 * Defines ActivationFunction, a fixed set of labelled constants whose integer ordinals fall in
 * three numbered ranges, plus a holder whose dispose releases its handle through NativeBridge at
 * most once. The one-argument constructor takes the next counter value. The two-argument
 * constructor sets an explicit ordinal and restarts the count after it. fromOrdinal maps a number
 * back to a constant.
 */
package de.seltarel.binding;

public final class NativeActivation implements Disposable {
	/**
	 * Starts false here, because it is a field of this class rather than of NativeObject.
	 */
	protected transient boolean owned;

	public static final class ActivationFunction {
		public static final ActivationFunction IDENTITY = new ActivationFunction("FUNCTION_IDENT", NativeBridge.identityBase());
		// NONE is an alias that shares the value of IDENTITY
		public static final ActivationFunction NONE = new ActivationFunction("FUNCTION_NONE", NativeBridge.identityKind());
		/**
		 * Takes 1001, since IDENTITY and NONE both left the counter at 1001; FERMI then copies
		 * this ordinal, and TANH gets 1002.
		 */
		public static final ActivationFunction LOGISTIC = new ActivationFunction("FUNCTION_LOGISTIC");
		// FERMI is an alias that shares the value of LOGISTIC
		public static final ActivationFunction FERMI = new ActivationFunction("FUNCTION_FERMI", NativeBridge.logisticKind());
		public static final ActivationFunction TANH = new ActivationFunction("FUNCTION_TANH");
		/**
		 * Starts the second range at 2000, so OMNI_WEIGHT_REC gets 2001; ADD_CELL likewise starts
		 * the third range at 3000, running to 3002.
		 */
		public static final ActivationFunction OMNI_HIST_REC = new ActivationFunction("FUNCTION_OMNI_HIST_REC", NativeBridge.omniBase());
		public static final ActivationFunction OMNI_WEIGHT_REC = new ActivationFunction("FUNCTION_OMNI_WEIGHT_REC");
		public static final ActivationFunction ADD_CELL = new ActivationFunction("FUNCTION_ADD_CELL", NativeBridge.cellBase());
		public static final ActivationFunction MULT_CELL = new ActivationFunction("FUNCTION_MULT_CELL");
		public static final ActivationFunction CONVEX_COMBINATION_CELL = new ActivationFunction("FUNCTION_CONVEX_COMBINATION_CELL");
		private final String label;

		public final int ordinal;
		private static ActivationFunction[] values = {IDENTITY, NONE, LOGISTIC, FERMI, TANH, OMNI_HIST_REC, OMNI_WEIGHT_REC, ADD_CELL, MULT_CELL,
				CONVEX_COMBINATION_CELL};
		/**
		 * Static initializers run in textual order, so the constants above already have their
		 * ordinals before this line sets the counter to 0.
		 */
		private static int nextOrdinal = 0;

		@Override
		public final String toString() {
			return label;
		}

		/**
		 * The direct index works only for a number below the array length whose slot holds that
		 * ordinal. Otherwise the scan returns the first match in array order, so 1001 yields
		 * LOGISTIC rather than FERMI, and 5 finds nothing and throws.
		 */
		public static ActivationFunction fromOrdinal(final int ordinal) {
			if (ordinal >= values.length || ordinal < 0 || values[ordinal].ordinal != ordinal) {
				for (int i = 0; i < values.length; i++) {
					if (values[i].ordinal == ordinal) {
						return values[i];
					}
				}
				throw new IllegalArgumentException("No enum " + ActivationFunction.class + " with value " + ordinal);
			} else {
				return values[ordinal];
			}
		}

		private ActivationFunction(final String label) {
			this.label = label;
			ordinal = nextOrdinal++;
		}

		private ActivationFunction(final String label, final int ordinal) {
			this.label = label;
			this.ordinal = ordinal;
			nextOrdinal = ordinal + 1;
		}

	}

	private transient long handle;

	@Override
	@SuppressWarnings("FinalizeDeclaration")
	protected final void finalize() {
		dispose();
	}

	@Override
	public final synchronized void dispose() {
		// Clearing owned before the release and zeroing handle afterwards make any second call,
		// including one from finalize, do nothing.
		if (handle != 0) {
			if (owned) {
				owned = false;
				NativeBridge.releaseActivation(handle);
			}
			handle = 0;
		}
	}

}
