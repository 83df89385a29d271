/*
 * Wraps a Convolution registered through NativeBridge and forwards each setter's argument handle
 * to the matching Convolution field. dispose releases the handle once, then lets NativeObject
 * clear its own copy of it.
 */
package de.seltarel.binding;

public final class NativeConnection extends NativeObject implements Disposable {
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
				NativeBridge.releaseConnection(handle);
			}
			handle = 0;
		}
		// owned was cleared above, so NativeObject only zeroes its handle here and does not
		// release the same handle a second time.
		super.dispose();
	}

	private NativeConnection(final long handle) {
		super(NativeBridge.upcastConvolution(handle));
		this.handle = handle;
	}

	/**
	 * inputOps and outputOps reach createConvolution as rows and cols.
	 */
	public NativeConnection(final int inputOps, final int outputOps) {
		this(NativeBridge.createConvolution(inputOps, outputOps));
	}

	public final void setKernels(final NativeSequence list) {
		NativeBridge.setConvolutionKernels(handle, NativeSequence.getHandle(list));
	}

	/**
	 * InHeight ends up in kernelSizesX, and InWidth ends up in kernelSizesY.
	 */
	public final void setInHeight(final Config2 cfg) {
		NativeBridge.setConvolutionInHeight(handle, Config2.handleOf(cfg));
	}

	public final void setInWidth(final Config2 cfg) {
		NativeBridge.setConvolutionInWidth(handle, Config2.handleOf(cfg));
	}

	public final void setOffsetX(final Config2 cfg) {
		NativeBridge.setConvolutionOffsetX(handle, Config2.handleOf(cfg));
	}

	public final void setOffsetY(final Config2 cfg) {
		NativeBridge.setConvolutionOffsetY(handle, Config2.handleOf(cfg));
	}

	public final void setRowStarts(final NativeSequence list) {
		NativeBridge.setConvolutionRowStarts(handle, NativeSequence.getHandle(list));
	}

	public final void setRowEnds(final NativeSequence list) {
		NativeBridge.setConvolutionRowEnds(handle, NativeSequence.getHandle(list));
	}

}
