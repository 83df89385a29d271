/*
 * Creates and owns a Blend through NativeBridge; dispose releases it once via releaseWindow, and
 * the cleared owned flag keeps NativeObject from releasing it again.
 */
package de.seltarel.binding;

public final class NativeWindow extends NativeObject implements Disposable {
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
				NativeBridge.releaseWindow(handle);
			}
			handle = 0;
		}
		super.dispose();
	}

	private NativeWindow(final long handle) {
		super(NativeBridge.upcastBlend(handle));
		this.handle = handle;
	}

	public NativeWindow() {
		this(NativeBridge.createBlend());
	}

}
