/*
 * Wraps a native object from createScatterAdd and attaches source and target Config2 objects to
 * it. Both setters resolve their argument with Config2.handleOf, so passing null sends 0. dispose
 * releases the owned handle through releaseMatrix before calling super.dispose.
 */
package de.seltarel.binding;

public final class Transform extends NativeObject implements Disposable {
    private transient long handle;

    private Transform(long handle) {
        super(NativeBridge.upcastScatterAdd(handle));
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
                NativeBridge.releaseMatrix(this.handle);
            }

            this.handle = 0;
        }

        super.dispose();
    }

    public Transform() {
        this(NativeBridge.createScatterAdd());
    }

    public final void setSource(Config2 tfm) {
        NativeBridge.setScatterAddOffsetX(this.handle, Config2.handleOf(tfm));
    }

    public final void setTarget(Config2 tfm) {
        NativeBridge.setScatterAddOffsetY(this.handle, Config2.handleOf(tfm));
    }
}
