package com.belmezo.misc.types;

/**
 * This class classifies data into at least one class. You can do this in a hierarchical way by
 * get the calculated classes from an object implementing {@link ClassificatonResult} and test
 * them in this classifier again.
 */
public interface Classificator {

    /**
     * The result of a classification.
     */
    public interface ClassificatonResult {
    }
}
