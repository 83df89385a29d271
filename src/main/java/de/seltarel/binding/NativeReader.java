/*
 * Creates and owns a BiasAdd built around the data object named by the input's handle; dispose
 * releases it once via releaseReader before NativeObject clears its copy.
 */
package de.seltarel.binding;

public final class NativeReader extends NativeObject implements Disposable {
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
				NativeBridge.releaseReader(handle);
			}
			handle = 0;
		}
		super.dispose();
	}

	private NativeReader(final long handle) {
		super(NativeBridge.upcastBiasAdd(handle));
		this.handle = handle;
	}

	public NativeReader(final Config2 input) {
		this(NativeBridge.createBiasAdd(Config2.handleOf(input)));
	}

}
