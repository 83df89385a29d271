/*
 * Wraps a native object from createTanhOp with nothing beyond its lifecycle. dispose releases the
 * owned specific handle through releaseParams, zeroes it and then calls super.dispose.
 */
package de.seltarel.binding;

public final class Cursor2 extends NativeObject implements Disposable {
    private transient long handle;

    private Cursor2(long handle) {
        super(NativeBridge.upcastTanhOp(handle));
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
                NativeBridge.releaseParams(this.handle);
            }

            this.handle = 0;
        }

        super.dispose();
    }

    public Cursor2() {
        this(NativeBridge.createTanhOp());
    }
}
