package de.seltarel.copy;

/**
 * Base interface to use for clonable objects, typed by the copy's type.
 */
public interface Copyable<T>
    extends Cloneable {
}
