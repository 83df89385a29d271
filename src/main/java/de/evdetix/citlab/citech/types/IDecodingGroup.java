package de.evdetix.citlab.citech.types;

/**
 * A decoded candidate that can be part of a group of candidates (see ILangMod.ILangModGroup).
 */
public interface IDecodingGroup extends IDecodingType {

}
