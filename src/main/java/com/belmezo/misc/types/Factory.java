package com.belmezo.misc.types;

/**
 * Defines a factory interface.
 */
public interface Factory {
}
