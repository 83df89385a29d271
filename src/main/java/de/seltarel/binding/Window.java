/*
 * Wraps a native object created from three source and three target sizes and attaches a weights
 * Config2 through setWeights, where null becomes 0 via handleOf. dispose releases the owned
 * specific handle through releaseStack, zeroes it and then calls super.dispose, while the upcast
 * handle goes to NativeObject.
 */
package de.seltarel.binding;

public final class Window extends NativeObject implements Disposable {
    private transient long handle;

    private Window(long handle) {
        super(NativeBridge.upcastTiledLayer(handle));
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
                NativeBridge.releaseStack(this.handle);
            }

            this.handle = 0;
        }

        super.dispose();
    }

    public Window(int sourceA, int sourceB, int sourceC, int targetA, int targetB, int targetC) {
        this(NativeBridge.createTiledLayer(sourceA, sourceB, sourceC, targetA, targetB, targetC));
    }

    public final void setWeights(Config2 tfm) {
        NativeBridge.setTiledLayerWeights(this.handle, Config2.handleOf(tfm));
    }
}
