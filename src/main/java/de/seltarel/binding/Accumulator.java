/*
 * Wraps a native object built from an int layout and lets callers add forward and backward
 * operations to it, each given as another NativeObject's handle. The specific handle is kept for
 * these calls and the upcast form goes to NativeObject.
 */
package de.seltarel.binding;

public final class Accumulator extends NativeObject implements Disposable {
    private transient long handle;

    private Accumulator(long handle) {
        super(NativeBridge.upcastSweep(handle));
        this.handle = handle;
    }

    @Override
    protected final void finalize() {
        this.dispose();
    }

    @Override
    public final synchronized void dispose() {
        // Clearing owned and then zeroing the handle means a second call, such as from finalize
        // after an explicit dispose, skips the release and only reaches super.dispose.
        if (this.handle != 0) {
            if (this.owned) {
                this.owned = false;
                NativeBridge.releaseSlice(this.handle);
            }

            this.handle = 0;
        }

        super.dispose();
    }

    public Accumulator(int layout) {
        this(NativeBridge.createSweep(layout));
    }

    public final void addForwardOp(NativeObject range) {
        NativeBridge.addSweepForwardOp(this.handle, getHandle(range));
    }

    public final void addBackwardOp(NativeObject range) {
        NativeBridge.addSweepBackwardOp(this.handle, getHandle(range));
    }
}
