package de.seltarel.binding;

public final class NativeFilter extends NativeObject implements Disposable {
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
				NativeBridge.releaseFilter(handle);
			}
			handle = 0;
		}
		super.dispose();
	}

	private NativeFilter(final long handle) {
		super(NativeBridge.upcastSweep2D(handle));
		this.handle = handle;
	}

	public NativeFilter(final int steps) {
		this(NativeBridge.createSweep2D(steps));
	}

	/**
	 * addBackwardOp ops go to the Sweep2D backward list and addForwardOp ops to the forward list. Each keeps call
	 * order, and a null op passes handle 0.
	 */
	public final void addBackwardOp(final NativeObject op) {
		NativeBridge.addSweep2DBackwardOp(handle, NativeObject.getHandle(op));
	}

	public final void addForwardOp(final NativeObject op) {
		NativeBridge.addSweep2DForwardOp(handle, NativeObject.getHandle(op));
	}

}
