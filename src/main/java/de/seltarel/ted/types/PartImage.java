/*
 * Wraps one region of a page as a masked image source. The constructor walks up the parent chain
 * to find the page and records the region's bounding box, which only feeds getUniqueId. getImage
 * builds the masked image on first use from the page image and keeps it until releaseImage drops
 * it, so the next call rebuilds it.
 */
package de.seltarel.ted.types;

import de.seltarel.api.types.TEDbound;
import de.seltarel.api.types.TEDchild;
import de.seltarel.api.types.TEDpage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageSource;
import de.seltarel.imaging.types.MaskUtil;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.roi_core.contour.PolygonRegionCropper;

import java.util.ArrayList;
import java.util.List;

/**
 * encloses an TEDbound image and can produce a HybridImage out of it
 */
public class PartImage implements ImageSource {

    private HybridImage image = null;

    private final TEDbound bound;
    private final double scale;
    private final boolean invertMask;

    private final TEDpage page;
    private final int originX;
    private final int originY;
    private final int width;
    private final int height;

    public PartImage(TEDbound b, double scale, boolean invertMask) {
        this.bound = b;
        this.scale = scale;
        this.invertMask = invertMask;

        // TODO: check for "must not be null" constraint
        TEDchild child = (TEDchild) bound;
        // The bound must be a TEDchild with a TEDpage somewhere above it; the loop stops at the
        // first ancestor whose parent is a page.
        while (!(child.getParent() instanceof TEDpage)) {
            child = (TEDchild) child.getParent();
        }
        page = (TEDpage) child.getParent();

        Rectangle2DInt bounds = bound.getPolygon().getPolygon().getBounds();
        originX = bounds.x;
        originY = bounds.y;
        width = bounds.w + 1;
        height = bounds.h + 1;
    }

    public PartImage(TEDbound b, double scale) {
        this(b, scale, false);
    }

    @Override
    public String getUniqueId() {
        return page.getID() + "_" + originX + "." + originY + "." + width + "." + height;
    }

    @Override
    public HybridImage getImage() {
        if (image == null) {
            // TODO: maybe add origin x/y ?
            Polygon2DInt polygon = bound.getPolygon().getPolygon();
            HybridImage base = page.getImage();
            // TODO: remove nearly any such beauty via added "transformation" param
            if (scale != 0) {
                base = HybridImage.fromByteImage(PolygonRegionCropper.cropRotatedPolygon(base.getByteImage(), polygon, scale, 0, 0));
                // !!! MODIFIES POLYGON !!!
                polygon = PolygonUtil.copy(polygon);
                PolygonUtil.transform(polygon, base.getTransform());
            }
            // TODO: maskImage could accept a mask directly
            List<Polygon2DInt> polys = new ArrayList<Polygon2DInt>();
            polys.add(polygon);
            image = MaskUtil.maskImage(base, polys, ImagePropertyIDs.MASK.toString(), invertMask);
        }
        return image;
    }	

    public final void releaseImage(){
        if(image!=null){
            image.releaseSlots(-1, false);
            image = null;
        }
    }
    
}
