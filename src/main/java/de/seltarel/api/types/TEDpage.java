/*
 * Page node: child of the document, parent of blocks, and exposes its HybridImage.
 */
package de.seltarel.api.types;

import de.seltarel.imaging.types.HybridImage;

public interface TEDpage extends TEDbase, TEDbound, TEDchild<TEDdocument>, TEDparent<TEDblock>
{
    public HybridImage getImage();

}
