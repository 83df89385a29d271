/*
 * Creates and owns a Conv through NativeBridge, passing its ten integer arguments in order, and
 * can set the Conv's weights from a Config2 handle. dispose releases it once via
 * releaseLayerBuilder, and NativeObject then only clears its copy of the handle.
 */
package de.seltarel.binding;

public final class NativeLayerBuilder extends NativeObject implements Disposable {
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
				NativeBridge.releaseLayerBuilder(handle);
			}
			handle = 0;
		}
		super.dispose();
	}

	private NativeLayerBuilder(final long handle) {
		super(NativeBridge.upcastConv(handle));
		this.handle = handle;
	}

	public NativeLayerBuilder(final int xbegin, final int xend, final int xstride, final int ybegin, final int yend, final int wbegin, final int wend, final int wstride, final int hbegin, final int hend) {
		this(NativeBridge.createConv(xbegin, xend, xstride, ybegin, yend, wbegin, wend, wstride, hbegin, hend));
	}

	/**
	 * Stores the data object named by cfg's handle as the Conv weights.
	 */
	public final void setWeights(final Config2 cfg) {
		NativeBridge.setConvWeights(handle, Config2.handleOf(cfg));
	}

}
