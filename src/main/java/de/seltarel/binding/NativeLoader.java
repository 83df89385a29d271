/*
 * Creates and owns an AddN through NativeBridge; dispose releases it once via releaseLoader, and
 * the cleared owned flag keeps NativeObject from releasing it again.
 */
package de.seltarel.binding;

public final class NativeLoader extends NativeObject implements Disposable {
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
				NativeBridge.releaseLoader(handle);
			}
			handle = 0;
		}
		super.dispose();
	}

	private NativeLoader(final long handle) {
		super(NativeBridge.upcastAddN(handle));
		this.handle = handle;
	}

	public NativeLoader() {
		this(NativeBridge.createAddN());
	}

}
