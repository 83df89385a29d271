package de.seltarel.nn;

/**
 * List of tensors
 *
 */
public final class TensorVectorList extends ListVector<TensorVector> {
}
