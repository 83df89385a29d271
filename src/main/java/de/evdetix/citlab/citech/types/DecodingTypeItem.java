/*
 * Marker subtype of IDecodingType that adds no members.
 */
package de.evdetix.citlab.citech.types;

public interface DecodingTypeItem extends IDecodingType {

}
