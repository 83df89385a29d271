package de.seltarel.nn;

import de.seltarel.binding.Mapping;

public final class ModelConfig {

    private static Mapping.Order config = Mapping.Order.yxcOrder;

    /**
     * Get the configured order value from model config
     *
     * @return value of the configured order
     */
    public static int getOrderValue() {
        return config.value;
    }
}
