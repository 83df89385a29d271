package de.seltarel.ted_base.types;

/**
 * Supplies images to be processed.
 */
public interface ImageSupplier
{
    /**
     * May return null, as the supplier in MobileIndex does after its single image.
     */
    ImageRef getImageRef();
}
