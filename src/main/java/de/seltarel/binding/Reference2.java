/*
 * Wraps a native list made by createActionQueue. bind appends any NativeObject's handle to it, and
 * toString reports its contents from native code. It owns its handle from construction, so dispose
 * releases it once through releaseChannel and then zeroes it.
 */
package de.seltarel.binding;

public final class Reference2 implements Disposable {
    protected transient boolean owned = true;
    public transient long handle;

    private Reference2(long handle) {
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
                NativeBridge.releaseChannel(this.handle);
            }

            this.handle = 0;
        }
    }

    public Reference2() {
        this(NativeBridge.createActionQueue());
    }

    public final void bind(NativeObject nativeObject) {
        NativeBridge.addLink(this.handle, NativeObject.getHandle(nativeObject));
    }

    @Override
    public final String toString() {
        return NativeBridge.describeList(this.handle);
    }
}
