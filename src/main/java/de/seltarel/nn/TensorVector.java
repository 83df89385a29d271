package de.seltarel.nn;

/**
 * Vector of tensors
 *
 */
public final class TensorVector extends ListVector<DataObject> {
}
