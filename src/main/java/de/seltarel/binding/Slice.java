/*
 * Wraps a native object from createConstantOp with nothing beyond its lifecycle. dispose releases
 * the owned specific handle through releaseOutput, zeroes it so later calls skip the release, then
 * calls super.dispose.
 */
package de.seltarel.binding;

public final class Slice extends NativeObject implements Disposable {
    private transient long handle;

    private Slice(long handle) {
        super(NativeBridge.upcastConstantOp(handle));
        this.handle = handle;
    }

    @Override
    protected final void finalize() {
        this.dispose();
    }

    @Override
    public final synchronized void dispose() {
        if (this.handle != 0) {
            if (this.owned) {
                this.owned = false;
                NativeBridge.releaseOutput(this.handle);
            }

            this.handle = 0;
        }

        super.dispose();
    }

    public Slice() {
        this(NativeBridge.createConstantOp());
    }
}
