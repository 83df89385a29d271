package de.seltarel.planet_ai.crx5.ops;

/**
 * Cell-level op held by a layer op.
 */
public interface CellOp extends Initializable,
        Propagator,
        TextSerializable,
        Visitor,
        HistoryHolder {

    /**
     * Returns the enum identifier used for serialization/deserialization.
     *
     * @return algorithm enum value
     */
    OpRegistry.CellOpType getCellOpType();

}
