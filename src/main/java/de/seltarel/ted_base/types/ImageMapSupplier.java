package de.seltarel.ted_base.types;

/**
 * Supplies images and maps of named images.
 */
public interface ImageMapSupplier
        extends ImageSupplier
{
    /**
     * Gives a map of named images alongside the single image reference.
     */
    ImageMap getImageMap();
}
