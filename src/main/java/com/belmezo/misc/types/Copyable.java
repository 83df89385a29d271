package com.belmezo.misc.types;

/**
 * Marks objects as copyable.
 */
public interface Copyable {
}
