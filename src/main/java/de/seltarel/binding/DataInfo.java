/*
 * Declares DataInfo, a disposable holder of a native handle, and its nested Type constants, whose
 * int values are passed to native code, for example by Config2's constructors. Type acts like an
 * enum: each constant takes the next counter value when it is created, and fromValue maps an int
 * back to its constant.
 */
package de.seltarel.binding;

public final class DataInfo implements Disposable {
    /**
     * Both fields start at their defaults, false and 0, so dispose calls releaseHandle only when
     * handle is nonzero and owned is true.
     */
    protected transient boolean owned;
    private transient long handle;

    @Override
    protected final void finalize() {
        this.dispose();
    }

    @Override
    public final synchronized void dispose() {
        if (this.handle != 0) {
            if (this.owned) {
                this.owned = false;
                NativeBridge.releaseHandle(this.handle);
            }

            this.handle = 0;
        }
    }

    public static final class Type {
        public static final Type UNDEFINED = new Type("Undefined");
        public static final Type SINT_8 = new Type("SInt_8");
        public static final Type UINT_8 = new Type("UInt_8");
        public static final Type SINT_16 = new Type("SInt_16");
        public static final Type UINT_16 = new Type("UInt_16");
        public static final Type SINT_32 = new Type("SInt_32");
        public static final Type UINT_32 = new Type("UInt_32");
        public static final Type SINT_64 = new Type("SInt_64");
        public static final Type UINT_64 = new Type("UInt_64");
        public static final Type FLOAT_32 = new Type("Float_32");
        public static final Type FLOAT_64 = new Type("Float_64");
        public static final Type FIX_8 = new Type("Fix_8");
        public static final Type FIX_16 = new Type("Fix_16");
        public static final Type FIX_32 = new Type("Fix_32");
        public static final Type FIX_64 = new Type("Fix_64");
        public static final Type BOOLEAN_8 = new Type("Boolean_8");
        public static final Type UTF8 = new Type("UTF8");
        private static Type[] TYPES;
        private static int nextValue;
        private final String label;
        public final int value;

        @Override
        public final String toString() {
            return this.label;
        }

        public static Type fromValue(int value) {
            // Values equal array positions, so the direct lookup hits for 0 through 16; for
            // example, 9 gives FLOAT_32. Any other value falls through to a full scan and then
            // throws, so -1 or 17 raise IllegalArgumentException.
            if (value < TYPES.length && value >= 0 && TYPES[value].value == value) {
                return TYPES[value];
            } else {
                for(int v = 0; v < TYPES.length; ++v) {
                    if (TYPES[v].value == value) {
                        return TYPES[v];
                    }
                }

                throw new IllegalArgumentException("No enum " + Type.class + " with value " + value);
            }
        }

        private Type(String label) {
            this.label = label;
            // Constants are built in declaration order before the static block runs, so UNDEFINED
            // gets 0 and UTF8 gets 16, matching their positions in TYPES.
            this.value = nextValue++;
        }

        static {
            TYPES = new Type[]{UNDEFINED, SINT_8, UINT_8, SINT_16, UINT_16, SINT_32, UINT_32, SINT_64, UINT_64, FLOAT_32, FLOAT_64, FIX_8, FIX_16, FIX_32, FIX_64, BOOLEAN_8, UTF8};
            nextValue = 0;
        }
    }
}
