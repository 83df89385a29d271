/*
 * Creates and owns a ComplexMagnitude through NativeBridge; dispose releases it once with
 * releaseCounter, after which NativeObject's dispose only clears its copy of the handle.
 */
package de.seltarel.binding;

public final class NativeCounter extends NativeObject implements Disposable {
	private transient long handle;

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
				NativeBridge.releaseCounter(handle);
			}
			handle = 0;
		}
		super.dispose();
	}

	private NativeCounter(final long handle) {
		super(NativeBridge.upcastComplexMagnitude(handle));
		this.handle = handle;
	}

	public NativeCounter() {
		this(NativeBridge.createComplexMagnitude());
	}

}
