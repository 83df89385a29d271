package com.belmezo.misc.types;

/**
 * About an object which manages other holders.
 */
public interface IParamSetOrganizer extends IParamSetHandler {
}
