package com.belmezo.misc.types;

/**
 * Handle to the results of a classification.
 */
public interface IClassificationHandle {
}
