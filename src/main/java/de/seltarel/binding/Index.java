/*
 * Wraps a native object from createProductMerge with nothing beyond its lifecycle. dispose
 * releases the owned specific handle through releaseStream, zeroes it so later calls skip the
 * release, then calls super.dispose.
 */
package de.seltarel.binding;

public final class Index extends NativeObject implements Disposable {
    private transient long handle;

    private Index(long handle) {
        super(NativeBridge.upcastProductMerge(handle));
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
                NativeBridge.releaseStream(this.handle);
            }

            this.handle = 0;
        }

        super.dispose();
    }

    public Index() {
        this(NativeBridge.createProductMerge());
    }
}
