/*
 * Declares a final subclass of SigmoidOp that adds no members of its own.
 */
package de.seltarel.nn;

public final class Noop extends SigmoidOp {
}
