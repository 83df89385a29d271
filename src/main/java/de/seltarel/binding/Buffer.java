/*
 * Wraps a native object from createNoop with no calls of its own beyond its lifecycle. The private
 * constructor keeps the specific handle for releasePattern and passes the upcast handle to
 * NativeObject.
 */
package de.seltarel.binding;

public final class Buffer extends NativeObject implements Disposable {
    private transient long handle;

    private Buffer(long handle) {
        super(NativeBridge.upcastNoop(handle));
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
                NativeBridge.releasePattern(this.handle);
            }

            this.handle = 0;
        }

        super.dispose();
    }

    public Buffer() {
        this(NativeBridge.createNoop());
    }
}
