/*
 * Wraps a native object from createWeightedSum and sets on it a source and a target Config2 and a
 * NativeSequence of kernels. Each setter forwards its argument's handle, and the Config2 setters
 * send 0 for null via handleOf.
 */
package de.seltarel.binding;

public final class Filter extends NativeObject implements Disposable {
    private transient long handle;

    private Filter(long handle) {
        super(NativeBridge.upcastWeightedSum(handle));
        this.handle = handle;
    }

    @Override
    protected final void finalize() {
        this.dispose();
    }

    @Override
    public final synchronized void dispose() {
        // After releasing through releaseBuffer and zeroing the handle, super.dispose is still
        // called so NativeObject can handle its own state.
        if (this.handle != 0) {
            if (this.owned) {
                this.owned = false;
                NativeBridge.releaseBuffer(this.handle);
            }

            this.handle = 0;
        }

        super.dispose();
    }

    public Filter() {
        this(NativeBridge.createWeightedSum());
    }

    public final void setSource(Config2 tfm) {
        NativeBridge.setWeightedSumOffsetX(this.handle, Config2.handleOf(tfm));
    }

    public final void setTarget(Config2 tfm) {
        NativeBridge.setWeightedSumOffsetY(this.handle, Config2.handleOf(tfm));
    }

    public final void setKernels(NativeSequence sequence) {
        NativeBridge.setWeightedSumKernels(this.handle, NativeSequence.getHandle(sequence));
    }
}
