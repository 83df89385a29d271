package de.seltarel.nn;

import de.seltarel.binding.Mapping;

public final class ModelConfig {

    private static Mapping.Order config = Mapping.Order.yxcOrder;

    /**
     * Get size from model config
     *
     * @return value of the configured order
     */
    public static int getSize() {
        // Returns the numeric value of the configured order, not a tensor size.
        return config.value;
    }
}
