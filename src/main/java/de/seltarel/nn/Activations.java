package de.seltarel.nn;

import de.seltarel.binding.NativeActivation.ActivationFunction;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of activation functions keyed by the ActivationFunction value. Only the five put in
 * below can be fetched through forId.
 */
public final class Activations extends NativeObject {

    /**
     * Internal initialization of functions map.
     */
    private static final HashMap<Integer, Function> FUNCTIONS
            = new HashMap<>();

    static {
        // initialization
        FUNCTIONS.put(ActivationFunction.IDENTITY.ordinal, new Function() {

            @Override
            public final float apply(float input) {
                return input;
            }
        });
        // NONE behaves exactly like IDENTITY and passes the input through unchanged.
        FUNCTIONS.put(ActivationFunction.NONE.ordinal, new Function() {

            @Override
            public final float apply(float input) {
                return input;
            }
        });
        FUNCTIONS.put(ActivationFunction.LOGISTIC.ordinal, new Function() {

            @Override
            public final float apply(float input) {
                return Sigmoid.sigmoid(input);
            }
        });
        // FERMI uses the same logistic sigmoid as LOGISTIC.
        FUNCTIONS.put(ActivationFunction.FERMI.ordinal, new Function() {

            @Override
            public final float apply(float input) {
                return Sigmoid.sigmoid(input);
            }
        });
        FUNCTIONS.put(ActivationFunction.TANH.ordinal, new Function() {

            @Override
            public final float apply(float input) {
                return (float) Math.tanh(input);
            }
        });

        // set the IDs
        for (Map.Entry<Integer, Function> entry : FUNCTIONS.entrySet()) {
            // Copies each map key into its function, so id always equals the key the function is
            // stored under.
            entry.getValue().id = entry.getKey();
        }
    }

    /**
     * Get the activation function name from operation.
     *
     * @param operation The type, e.g. the value of FUNCTION_LOGISTIC.
     * @return A string representation without the "FUNCTION_" prefix.
     */
    public static String nameOf(int operation) {
        // This lookup goes by ordinal, whereas the map keys and forId use the enum's value field.
        return ActivationFunction.fromOrdinal(operation).toString().replace("FUNCTION_", "");
    }

    /**
     * Get a function from the internal list, fetched by ID.
     *
     * @param id e.g. the value of FUNCTION_LOGISTIC
     * @return A {@link Function} instance
     */
    public static Function forId(int id) {
        final Function function = FUNCTIONS.get(id);
        // An unregistered id fails with IllegalArgumentException instead of returning null.
        if (function == null) {
            throw new IllegalArgumentException("no such function " + id);
        }
        return function;
    }

    /**
     * Function reference implementation.
     */
    public static abstract class Function {

        /**
         * Internal identifier.
         */
        int id;

        /**
         * Apply the function on a single value.
         *
         * @param x function argument
         * @return Function result
         */
        public abstract float apply(float x);

        /**
         * Apply the function onto all values of the input data. The original
         * values will be changed by this operation.
         *
         * @param input source data array
         */
        public final void applyInPlace(float[] input) {
            // Overwrites each element. An empty array is left unchanged.
            for (int i = 0; i < input.length; ++i) {
                input[i] = this.apply(input[i]);
            }
        }
    }
}
