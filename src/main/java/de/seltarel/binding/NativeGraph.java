/*
 * Creates and owns a Lerp through NativeBridge; dispose releases it once via releaseGraph, and the
 * cleared owned flag keeps NativeObject from releasing it again.
 */
package de.seltarel.binding;

public final class NativeGraph extends NativeObject implements Disposable {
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
				NativeBridge.releaseGraph(handle);
			}
			handle = 0;
		}
		super.dispose();
	}

	private NativeGraph(final long handle) {
		super(NativeBridge.upcastLerp(handle));
		this.handle = handle;
	}

	public NativeGraph() {
		this(NativeBridge.createLerp());
	}

}
