/*
 * Declares an empty class with no fields or methods.
 */
package de.seltarel.ted.types;

public class PropertyKeys {

}
