/*
 * Creates and owns a Transpose through NativeBridge; dispose releases it once via releaseRecorder,
 * and the cleared owned flag keeps NativeObject from releasing it again.
 */
package de.seltarel.binding;

public final class NativeRecorder extends NativeObject implements Disposable {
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
				NativeBridge.releaseRecorder(handle);
			}
			handle = 0;
		}
		super.dispose();
	}

	private NativeRecorder(final long handle) {
		super(NativeBridge.upcastTranspose(handle));
		this.handle = handle;
	}

	public NativeRecorder() {
		this(NativeBridge.createTranspose());
	}

}
