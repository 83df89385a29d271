/*
 * Creates and owns a Mean through NativeBridge; dispose releases it once via releaseTimer, and the
 * cleared owned flag keeps NativeObject from releasing it again.
 */
package de.seltarel.binding;

public final class NativeTimer extends NativeObject implements Disposable {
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
				NativeBridge.releaseTimer(handle);
			}
			handle = 0;
		}
		super.dispose();
	}

	private NativeTimer(final long handle) {
		super(NativeBridge.upcastMean(handle));
		this.handle = handle;
	}

	public NativeTimer() {
		this(NativeBridge.createMean());
	}

}
