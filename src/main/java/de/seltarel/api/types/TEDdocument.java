/*
 * Root of the tree: a document holds TEDpage children created from HybridImage inputs, optionally
 * with an image URL and sheet number.
 */
package de.seltarel.api.types;

import de.seltarel.api.exceptions.MemoryTemporarilyDepletedException;
import de.seltarel.imaging.types.HybridImage;

import java.net.URL;
import java.util.Map;

public interface TEDdocument extends TEDbase, TEDparent<TEDpage>
{
    /**
     * Every createPage overload declares MemoryTemporarilyDepletedException, so callers must
     * handle that checked exception.
     */
    public TEDpage createPage(HybridImage hi) throws MemoryTemporarilyDepletedException;

    public TEDpage createPage(HybridImage hi, int sheetNum) throws MemoryTemporarilyDepletedException;

    public TEDpage createPage(HybridImage hi, URL imageUrl) throws MemoryTemporarilyDepletedException;

    public TEDpage createPage(HybridImage hi, URL imageUrl, int sheetNum) throws MemoryTemporarilyDepletedException;

    /**
     * Second getChildren overload that takes a parameter map.
     */
    public Iterable<TEDpage> getChildren(Map<String, Object> params);

}
