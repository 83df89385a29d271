/*
 * Models a text line of a block as an ordered set of parts, each with its own polygon, and hands
 * recognition queries on to those parts. One constructor takes a line polygon and an orientation
 * but creates no parts. The other builds parts from a list of polygons and keeps the line polygon
 * only when there are at least two of them. Results are gathered from the parts in insertion
 * order, and getPolygon falls back to the first part when the line has no polygon of its own.
 * partCnt supplies the numeric suffix of each new part id, and polygonChanged rebuilds the line as
 * one part over the new polygon.
 */
package de.seltarel.ted.types;

import com.belmezo.misc.exception.InvalidArgumentException;

import de.seltarel.api.types.PolygonParent;
import de.seltarel.api.types.TEDblock;
import de.seltarel.api.types.TEDdict;
import de.seltarel.api.types.TEDdictStd;
import de.seltarel.api.types.TEDline;
import de.seltarel.api.types.TEDpage;
import de.seltarel.api.types.TEDpart;
import de.seltarel.api.types.TEDpolygon;
import de.seltarel.api.types.TEDregex;
import de.seltarel.api.types.TEDresult;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class Line extends Base implements PolygonParent, TEDline {

    private static final long serialVersionUID = 4742042438739269464L;

    private transient PartImage partImage;
    private TEDline.Orientation orientation;
    private long partCnt;
    private final TEDblock parent;
    private final Parent<TEDpart> myChilds;
    private final TEDpolygon tp;
    private final double angle;

    public Line(String id, TEDblock parent, Polygon2DInt pdi, double angle, TEDline.Orientation ori) {
        super(id);
        // A null orientation defaults to horizontal.
        this.orientation = ori != null ? ori : TEDline.Orientation.HORIZONTAL;
        this.partCnt = 0;
        this.parent = parent;
        this.myChilds = new Parent<>();
        // No parts are created here, so with a null pdi the polygon and first-part result
        // accessors have nothing to return until a part is added.
        if (pdi != null) {
            this.tp = new TEDpolygon(pdi, this);
        } else {
            this.tp = null;
        }
        this.angle = angle;
        copyDictionaries(parent);
    }

    public Line(String id, TEDblock parent, Polygon2DInt pdi, List<Polygon2DInt> pdiParts, double angle) {
        super(id);
        orientation = TEDline.Orientation.HORIZONTAL;
        partCnt = 0;
        this.parent = parent;
        this.myChilds = new Parent<>();
        // Parts are numbered from zero in list order, so line 'L1' with three polygons gets
        // 'L1.P0', 'L1.P1' and 'L1.P2', and partCnt ends at 3. A null or empty list yields the
        // single part 'L1.P0' built from the line polygon pdi.
        if (pdiParts != null && !pdiParts.isEmpty()) {
            for (Polygon2DInt pdi2 : pdiParts) {
                myChilds.addChildren(new Part(getID() + ".P" + (partCnt++), this, pdi2, angle));
            }
        } else {
            myChilds.addChildren(new Part(getID() + ".P" + (partCnt++), this, pdi, angle));
        }
        // only a line made of several parts keeps a polygon of its own
        if (pdiParts != null && pdiParts.size() > 1) {
            this.tp = new TEDpolygon(pdi, this);
        } else {
            this.tp = null;
        }
        this.angle = angle;
        copyDictionaries(parent);
    }

    @Override
    public TEDresult getResult() {
        // Only the first part in insertion order is asked. A line without parts makes the iterator
        // throw NoSuchElementException.
        return myChilds.getChildren().iterator().next().getResult();
    }

    @Override
    public List<TEDresult> getResults() {
        List<TEDresult> results = new LinkedList<>();
        for (TEDpart part : myChilds.getChildren()) {
            results.add(part.getResult());
        }
        return results;
    }

    @Override
    public TEDresult getResult(TEDregex regex) {
        return myChilds.getChildren().iterator().next().getResult(regex);
    }

    @Override
    public List<TEDresult> getResults(TEDregex regex) {
        // Unlike getResults(), a part whose text does not match the regex within its score returns
        // null and is left out, so the list can be shorter than size() or empty.
        List<TEDresult> results = new LinkedList<>();
        for (TEDpart part : myChilds.getChildren()) {
            TEDresult result = part.getResult(regex);
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }

    @Override
    public TEDresult getResult(String str) {
        return getResult(new TEDregex(str));
    }

    public List<TEDresult> getResults(String str) {
        return getResults(new TEDregex(str));
    }

    /**
     * All parts go into one ConfMatCollectionResult in iteration order.
     */
    public TEDresult getCombinedResult() {
        List<TEDpart> parts = new LinkedList<>();
        for (TEDpart part : getChildren()) {
            parts.add(part);
        }
        return new ConfMatCollectionResult(parts);
    }

    @Override
    public void setReference(String ref, double alpha) {
        // A single reference string is accepted only for a line with at most one part; lines with
        // several parts go through setReferences.
        if (size() > 1) {
            throw new InvalidArgumentException("not supported for more than one part");
        }
        myChilds.getChildren().iterator().next().setReference(ref, alpha);
    }

    public void setReferences(List<String> refs, double alpha) {
        // The refs form a dictionary, and each part's result is restricted to it. A part takes the
        // dictionary text as its reference only when the restricted score is below 2; other parts
        // keep their previous reference.
        TEDdict dic = TEDdictStd.newInstance();
        dic.addItems(refs);

        for (TEDpart part : myChilds.getChildren()) {
            TEDresult result = part.getResult();
            result = result.restrictToDict(dic);
            if (result.getScore() < 2) {
                part.setReference(result.getText(), alpha);
            }
        }
    }

    @Override
    public TEDpage getPage() {
        return getParent().getPage();
    }

    @Override
    public Orientation getOrientation() {
        return orientation;
    }

    @Override
    public TEDpolygon getPolygon() {
        // A line built from one polygon or from a single-element list has no own polygon, so this
        // returns the first part's polygon.
        return tp == null ? myChilds.getChildren().iterator().next().getPolygon() : tp;
    }

    public boolean hasOwnPolyon() {
        return tp != null;
    }

    public HybridImage getImage() {
        // The image is built once and kept in a transient field, so it is rebuilt after
        // deserialization or after clearImage.
        if (partImage == null) {
            partImage = new PartImage(this, angle);
        }
        return partImage.getImage();
    }

    public void clearImage() {
        if (partImage != null) {
            partImage.releaseImage();
            partImage = null;
        }
    }

    public Parent getMyChilds() {
        return myChilds;
    }

    @Override
    public TEDblock getParent() {
        return parent;
    }

    @Override
    public Iterable<TEDpart> getChildren() {
        return myChilds.getChildren();
    }

    @Override
    public TEDpart getChild(String id) {
        return myChilds.getChild(id);
    }

    public Set<String> keySet() {
        return myChilds.keySet();
    }

    @Override
    public int size() {
        return myChilds.size();
    }

    @Override
    public void clear() {
        myChilds.clear();
    }

    /**
     * Externally built parts are counted as well, so later addChild ids continue after them. For
     * example, after two addChildren calls on a line with no parts, addChild names the next part
     * 'id.P2'.
     */
    public void addChildren(TEDpart child) {
        myChilds.addChildren(child);
        partCnt++;
    }

    @Override
    public TEDpart addChild(Polygon2DInt pdi, double angle) {
        // partCnt only grows outside polygonChanged, so ids are not reused after remove. A line
        // holding only P0 that removes it and adds a new part gets 'id.P1'.
        Part p = new Part(getID() + ".P" + (partCnt++), this, pdi, angle);
        myChilds.addChildren(p);
        return p;
    }

    @Override
    public boolean remove(String key) {
        return myChilds.remove(key);
    }

    public boolean hasToken() {
        for (TEDpart part : getChildren()) {
            // Every child must be a Part; any other TEDpart implementation causes a
            // ClassCastException.
            if (((Part) part).hasToken()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void polygonChanged(TEDpolygon poly) {
        // All parts are dropped and numbering restarts, so the line ends with exactly one part
        // 'id.P0' covering the new polygon, built with the line's angle.
        myChilds.clear();
        partCnt = 0;
        Part part = new Part(getID() + ".P" + (partCnt++), this, poly.getPolygon(), angle);
        myChilds.addChildren(part);
    }

    @Override
    public double getAngle() {
        return angle;
    }

}
