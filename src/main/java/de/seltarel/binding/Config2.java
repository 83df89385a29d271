/*
 * Wraps a native object that can be built from a DataInfo.Type and channel count and that carries
 * a name, user data and a child Extent. Other wrappers read its handle through handleOf. Unlike
 * the NativeObject subclasses, it owns its handle from construction and releases it directly in
 * dispose.
 */
package de.seltarel.binding;

public final class Config2 implements Disposable {
    /**
     * Both flag constants are read from the native library once, when the class initializes.
     */
    public static final int DEFAULT_FLAGS = NativeBridge.zeroKind();
    public static final int ALT_FLAGS = NativeBridge.oneKind();
    protected transient boolean owned = true;
    public transient long handle;

    private Config2(long handle) {
        this.handle = handle;
    }

    /**
     * Maps null to 0, so the setters in Filter, Transform and Window can pass an absent Config2 to
     * native code.
     */
    protected static long handleOf(Config2 tfm) {
        return tfm == null ? 0 : tfm.handle;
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
                NativeBridge.releaseVector(this.handle);
            }

            this.handle = 0;
        }
    }

    @Deprecated
    public final void setUserData(Object payload) {
        // A non-null payload is wrapped in a Holder marked copied, while null is passed on to the
        // native side as null.
        NativeBridge.setData(this.handle, payload != null ? new Config2.Holder(payload, (byte)0) : null);
    }

    public Config2(DataInfo.Type pixelType, int channels) {
        this(NativeBridge.createView2(pixelType.value, channels));
    }

    public Config2(DataInfo.Type pixelType) {
        this(NativeBridge.createView1(pixelType.value));
    }

    public Config2() {
        this(NativeBridge.createView());
    }

    public final void setName(String name) {
        NativeBridge.setName(this.handle, name);
    }

    @Override
    public final String toString() {
        return NativeBridge.describe(this.handle);
    }

    public final Extent getExtent() {
        // The returned Extent is created with owned false, so disposing it only clears its handle
        // and never calls releaseTensor on the child.
        return new Extent(NativeBridge.getChild(this.handle), false);
    }

    public final void setExtent(Extent size) {
        NativeBridge.setChild(this.handle, size == null ? 0 : size.handle);
    }

    public static final class Holder {
        public Object value;
        public boolean copied;

        public Holder() {
            this.value = null;
            this.copied = false;
        }

        public Holder(Object value) {
            this.value = value;
            this.copied = false;
        }

        @Deprecated
        public Holder(Object value, byte discriminator) {
            this.value = value;
            this.copied = true;
        }
    }
}
