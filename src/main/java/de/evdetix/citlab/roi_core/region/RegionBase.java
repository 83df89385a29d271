package de.evdetix.citlab.roi_core.region;

import com.belmezo.misc.PropertyMap;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;
import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.contour.PolygonRegionCropper;
import de.evdetix.citlab.roi_core.shape.PolygonShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A named region whose outline is the convex hull of the union of its part polygons;
 * manualPolygon, when set, replaces that outline.
 */
public class RegionBase implements Region {
		
	protected PropertyMap propSet;
	
	/**
	 * A confidence value for the region
	 */
	protected double conf = 0.0;	
	
	/**
	 * The rotation angle of this box in radians.
	 */
	protected double angle = 0.0;
	
	/**
	 * If set, used instead of the computed outline.
	 */
	public Polygon2DInt manualPolygon = null;
	
	private int shiftX = 0;
	
	private int shiftY = 0;
		
	private final String name;
	
	private final boolean closed;	
	
	/**
	 * The elements contained in this region.
	 */
	protected ArrayList<BoundingBox> parts;	
	
	/**
	 * The polygon representing the convex hull of all the parts in the ROI.
	 */
	private Polygon2DInt outline;
	
	@Override
	public int compareTo(Region other) {
		// Sorts in descending order of confidence; the other side's value comes from getConfidence,
		// which here returns conf.
		return -Double.compare(conf, other.getConfidence());
	}
	
	
	/**
	 * Constructor, requires a polygon.
	 * @param polygon
	 */	
	private RegionBase(final String name, Polygon2DInt polygon, byte dummy) {
				
		this.name = name;
		// closed is final and false here and in the other constructor, so isClosed always returns
		// false.
		this.closed = false;
		this.parts = new ArrayList<>();
		parts.add(new PolygonShape(polygon));
		ArrayList<Polygon2DInt> k = new ArrayList<>();
		k.add(polygon);
		outline = PolygonUtil.convexHull(PolygonUtil.union(k));
	}
	
	
	private RegionBase(final String name, ArrayList<Polygon2DInt> polygons, byte dummy) {
		
		this.name = name;
		this.closed = false;		
		
		parts = new ArrayList<>();
		for(Polygon2DInt p : polygons) {
			parts.add(new PolygonShape(p));
		}		
		
		outline = PolygonUtil.convexHull(PolygonUtil.union(polygons));
	}
	
	
	/**
	 * The byte argument only separates the private constructors' signatures from these; its value
	 * is never read.
	 */
	public RegionBase(final String name, Polygon2DInt polygon) {
		this(name, polygon, (byte)0);
	}
	
	
	public RegionBase(final String name, ArrayList<Polygon2DInt> polygons) {
		this(name, polygons, (byte)0);
	}
	

	@Override
	public final PropertyMap getSource() {
		if(propSet == null) {
			propSet = new PropertyMap(this.name);
		}
		return propSet;
	}
	
	

	@Override
	public final Polygon2DInt getPolygon() {
		if(this.manualPolygon != null) {
			return this.manualPolygon;
		}
		return outline;
	}	
	
	
	@Override
	public final HybridImage render(HybridImage orig, double forceScaleO) {
		
		// With no parts the input image itself is returned, not a copy, after its corners are
		// recorded.
		if(parts == null || parts.isEmpty() ) {
			//If there are no additional parts, we
			//directly return the given image
			//without any further modifications
			addCorners(orig);
			return orig;
		}

		Polygon2DInt outline_trans = (manualPolygon != null ? manualPolygon : outline);		
		//If parts are available then we actually create
		//a new image
		
		//transform outline polygon to original image coordinates
		outline_trans = PolygonUtil.copy(outline_trans);		
		// The copy keeps the stored outline unscaled; at forceScaleO 0.5 every coordinate doubles
		// to reach original-image coordinates.
		PolygonUtil.scale(outline_trans, 1.0 / forceScaleO, 1.0 / forceScaleO);
				
		
		// The crop is rotated by angle and offset by shiftX and shiftY, which setShiftX and
		// setShiftY set.
		ByteImage img = PolygonRegionCropper.cropRotatedPolygon(orig.getByteImage(), outline_trans, this.angle, shiftX, shiftY);
		//wrap image
		HybridImage res = HybridImage.fromByteImage(img);
		addCorners(res);
		return res;
	}
	
	
	private void addCorners(HybridImage i) {
		double[] point_trans = new double[2];
		double[] point_orig = new double[2];
		
		//add corners to transformation
		int w = i.getWidth() - 1;
		int h = i.getHeight() - 1;
		ITransform t = i.getTransform();
		
		Polygon2DInt tPoly = new Polygon2DInt();
		
		// Corners go in the order (0,0), (0,h), (w,h), (w,0), each mapped back through the inverse
		// of the image transform.
		addTransformedPoint(tPoly, t, point_orig, point_trans, 0, 0);
		addTransformedPoint(tPoly, t, point_orig, point_trans, 0, h);
		addTransformedPoint(tPoly, t, point_orig, point_trans, w, h);
		addTransformedPoint(tPoly, t, point_orig, point_trans, w, 0);	
		
		
		//check if the region base as already added some additional bounds
		//to its source prop set
		HashMap<String, Polygon2DInt> map;
		if(this.getSource().hasProperty("RegionBase")) {
			map = (HashMap<String, Polygon2DInt>) getSource().getVariant("RegionBase").getObject();
		}	else {
			map =new LinkedHashMap<>();
		}
	
		if(!this.getSource().hasProperty("RegionBase")) {
			getSource().addProperty("RegionBase", map);
		}		
		// Keys are the running count "0", "1", ... so every render appends one more corner polygon
		// to the shared map.
		map.put(Integer.toString(map.size()), tPoly);
	}
	
	private static void addTransformedPoint(Polygon2DInt outline, ITransform t,
			double[] point_orig, double[] point_trans, int x, int y) {
		point_orig[0] = x;
		point_orig[1] = y;
		
		// Both arrays are reused across the four corners.
		t.invert(point_trans, point_orig);
		
		outline.addPoint((int)Math.round(point_trans[0]), (int)Math.round(point_trans[1]));
	}


	@Override
	public final double getConfidence() {		
		return this.conf;
	}
	
	
	public final void setConf(double sc) {		
		this.conf = sc;
	}
	

	@Override
	public final double getAngle() {
		return this.angle;
	}

	@Override
	public final void setAngle(double angle) {
		this.angle = angle;	
	}
	
	
	@Override
	public final String getName() {		
		return this.name;
	}

	@Override
	public final void setShiftX(int x) {
		this.shiftX = x;		
	}

	@Override
	public final void setShiftY(int y) {
		this.shiftY = y;
	}

	@Override
	public final boolean isClosed() {				
		return closed;
	}	

	/**
	 * Recomputes only the hull from the parts; a manualPolygon stays in effect for getPolygon.
	 */
	@Override
	public final void reset() {
		ArrayList<Polygon2DInt> polygons_orig = new ArrayList<>();
		for(BoundingBox p : this.parts) {		
			polygons_orig.add(p.getPolygon());
		}		
		outline = PolygonUtil.convexHull( PolygonUtil.union(polygons_orig));
	}
	

	@Override
	public String toString() {
		return "RegionBase{" + "conf=" + conf + ", angle=" + angle + ", properties=" + propSet + ", name=" + name + '}';
	}

	@Override
	public final ArrayList<BoundingBox> getPoints() {		
		// Returns the live list; after changing it, call reset to bring the outline up to date.
		return parts;
	}

		
}
