/*
 * Builds Mapping.Indexer instances that turn three coordinates into linear offsets, picking the
 * formula from the Order value the native library reports. Mapping itself is a disposable holder
 * whose handle and owned start at 0 and false, so dispose calls releaseArrayData only when both
 * have been set. The static factories do not use it.
 */
package de.seltarel.binding;

public final class Mapping implements Disposable {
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
                NativeBridge.releaseArrayData(this.handle);
            }

            this.handle = 0;
        }
    }

    // Builds an indexer for the element order reported by the native library.
    public static Indexer create(int sourceA, int sourceB, int sourceC, int targetA, int targetB, int targetC, int targetD) {
        // fromValue throws IllegalArgumentException if the native value is neither 0 nor 1.
        Order impl = Order.fromValue(NativeBridge.defaultPrecision());
        Indexer indexer;
        if (impl.value == Order.zyxOrder.value) {
            indexer = new Indexer() {
                @Override
                public final int forward(int targetsA, int targetsB, int targetsC) {
                    // Computes (k * sourceB + j) * sourceA + i, so i varies fastest; with sourceA
                    // 4, sourceB 3 and coordinates (1, 2, 1) this gives 12 + 8 + 1 = 21. inverse
                    // applies the same formula with targetA and targetB.
                    return sourceA * targetsC * sourceB + sourceA * targetsB + targetsA;
                }

                @Override
                public final int inverse(int targetsA, int targetsB, int targetsC) {
                    return targetB * targetsC * targetA + targetA * targetsB + targetsA;
                }
            };
        } else {
            if (impl.value != Order.yxcOrder.value) {
                throw new IllegalArgumentException(impl + " not yet implemented");
            }

            indexer = new Indexer() {
                @Override
                public final int forward(int targetsA, int targetsB, int targetsC) {
                    // Computes (j * sourceA + i) * sourceC + k, so k varies fastest; with sourceA
                    // 4, sourceC 3 and coordinates (1, 2, 1) this gives 24 + 3 + 1 = 28. inverse
                    // uses targetA and targetC the same way.
                    return sourceA * targetsB * sourceC + sourceC * targetsA + targetsC;
                }

                @Override
                public final int inverse(int targetsA, int targetsB, int targetsC) {
                    return targetA * targetsB * targetC + targetC * targetsA + targetsC;
                }
            };
        }

        return indexer;
    }

    /**
     * Because the source sizes are also passed as target sizes, forward and inverse return the
     * same offset in either order.
     */
    public static Indexer createSimple(int sourceA, int sourceB, int sourceC) {
        return create(sourceA, sourceB, sourceC, sourceA, sourceB, sourceC, sourceC);
    }

    // Converts three coordinates into linear offsets in the source and target layouts.
    public interface Indexer {
        int forward(int i, int j, int k);

        int inverse(int i, int j, int k);
    }

    public static final class Order {
        public static final Order zyxOrder = new Order("ZYX");
        public static final Order yxcOrder = new Order("YXC");
        private static Order[] ORDERS = new Order[]{zyxOrder, yxcOrder};
        private static int nextValue = 0;
        private final String label;
        public final int value;

        @Override
        public final String toString() {
            return this.label;
        }

        public static Order fromValue(int value) {
            // The constants are numbered 0 and 1 in declaration order, so the direct lookup covers
            // both; any other value scans and then throws.
            if (value < ORDERS.length && value >= 0 && ORDERS[value].value == value) {
                return ORDERS[value];
            } else {
                for(int v = 0; v < ORDERS.length; ++v) {
                    if (ORDERS[v].value == value) {
                        return ORDERS[v];
                    }
                }

                throw new IllegalArgumentException("No enum " + Order.class + " with value " + value);
            }
        }

        private Order(String label) {
            this.label = label;
            this.value = nextValue++;
        }
    }
}
