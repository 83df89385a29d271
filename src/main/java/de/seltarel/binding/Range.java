/*
 * Wraps a native object from createProductSame with nothing beyond its lifecycle. dispose releases
 * the owned specific handle through releaseMeter, zeroes it so later calls skip the release, then
 * calls super.dispose.
 */
package de.seltarel.binding;

public final class Range extends NativeObject implements Disposable {
    private transient long handle;

    private Range(long handle) {
        super(NativeBridge.upcastProductSame(handle));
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
                NativeBridge.releaseMeter(this.handle);
            }

            this.handle = 0;
        }

        super.dispose();
    }

    public Range() {
        this(NativeBridge.createProductSame());
    }
}
