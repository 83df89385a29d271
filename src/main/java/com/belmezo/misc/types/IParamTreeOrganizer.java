package com.belmezo.misc.types;

/**
 * About an object which manages other holders in a kind of tree.
 */
public interface IParamTreeOrganizer extends IParamSetOrganizer {
}
