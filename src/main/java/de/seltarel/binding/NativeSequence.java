/*
 * Owns a TensorVector in NativeBridge's registry and appends data objects to it by handle. Other
 * wrappers, such as NativeConnection, pass it by handle to their list-valued setters. dispose
 * releases it once and ignores any further calls.
 */
package de.seltarel.binding;

public final class NativeSequence implements Disposable {
	protected transient boolean owned = true;
	private transient long handle;

	private NativeSequence(final long handle) {
		this.handle = handle;
	}

	/**
	 * A null sequence maps to 0, which names no registered object.
	 */
	protected static long getHandle(final NativeSequence seq) {
		return seq == null ? 0 : seq.handle;
	}

	@Override
	@SuppressWarnings("FinalizeDeclaration")
	protected final void finalize() {
		dispose();
	}

	@Override
	public final synchronized void dispose() {
		if (handle != 0) {
			if (owned) {
				owned = false;
				NativeBridge.releaseSequence(handle);
			}
			handle = 0;
		}
	}

	public NativeSequence() {
		this(NativeBridge.createTensorVector());
	}

	/**
	 * Items keep call order, which index-based readers such as setWeightedSumKernels rely on.
	 */
	public final void append(final Config2 cfg) {
		NativeBridge.appendItem(handle, Config2.handleOf(cfg));
	}

}
