/*
 * Declares an empty final class with no fields or methods.
 */
package de.evdetix.citlab.regexdecoding.graph;

public final class GraphMarker {
}
