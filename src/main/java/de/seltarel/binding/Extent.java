/*
 * Wraps a native shape object of zero to four dimensions, choosing the native constructor by how
 * many counts are given. The owned flag decides whether dispose releases the native object, so
 * borrowed instances such as the one from Config2.getExtent leave it alone.
 */
package de.seltarel.binding;

public final class Extent implements Disposable {
    protected transient boolean owned;
    public transient long handle;

    /**
     * Public constructors pass true because they create the native object, while false makes
     * dispose only clear the handle.
     */
    protected Extent(long handle, boolean owned) {
        this.owned = owned;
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
                NativeBridge.releaseTensor(this.handle);
            }

            this.handle = 0;
        }
    }

    public Extent() {
        this(NativeBridge.createTensor(), true);
    }

    public Extent(int countA) {
        this(NativeBridge.createVector(countA), true);
    }

    public Extent(int countA, int countB) {
        this(NativeBridge.createMatrix(countA, countB), true);
    }

    public Extent(int countA, int countB, int countC) {
        this(NativeBridge.createTensor3(countA, countB, countC), true);
    }

    public Extent(int countA, int countB, int countC, int countD) {
        this(NativeBridge.createTensor4(countA, countB, countC, countD), true);
    }
}
