/*
 * Marker interface that adds nothing beyond ImageSupplier's own method.
 */
package de.seltarel.ted_base.types;

public interface ImageProvider
        extends ImageSupplier
{
}
