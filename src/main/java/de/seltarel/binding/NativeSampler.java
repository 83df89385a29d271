/*
 * Creates and owns a SumInputs through NativeBridge; dispose releases it once via releaseModel,
 * and the cleared owned flag keeps NativeObject from releasing it again.
 */
package de.seltarel.binding;

public final class NativeSampler extends NativeObject implements Disposable {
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
				NativeBridge.releaseModel(handle);
			}
			handle = 0;
		}
		super.dispose();
	}

	private NativeSampler(final long handle) {
		super(NativeBridge.upcastSumInputs(handle));
		this.handle = handle;
	}

	public NativeSampler() {
		this(NativeBridge.createSumInputs());
	}

}
