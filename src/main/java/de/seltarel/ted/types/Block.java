/*
 * Represents a text block on a page: it holds the block's polygon and rotation angle and a
 * container of lines whose IDs are built from the block ID plus a running counter. Result queries
 * go either to the lines in order or to a block language model obtained from the owning Document's
 * RecoConfig organizer, and line-by-line collection stops once the page reports termination.
 * refindLines reruns line detection on a copy of the page image inside this block's polygon and
 * replaces every line. Dictionaries come from the parent page when the block is constructed and
 * flow through Base.addDict.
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
import de.seltarel.itrtech.line.LineFinder.Line2;
import de.seltarel.itrtech.line.LineFinder.Region;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.ted.config.RecoConfig;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * a text block with several lines
 */
public class Block extends Base
        implements PolygonParent, TEDblock {

    private static final long serialVersionUID = -8901176810886700376L;

    private final TEDpage parent;

    private final Parent<TEDline> myChilds;

    private final TEDpolygon tp;

    private final double angle;

    /**
     * Next line number for generated IDs; it is only ever incremented, never reset by clear,
     * remove or refindLines, so numbers are not reused.
     */
    private long lineCnt = 0;

    /**
     * Transient, so a deserialized block rebuilds it lazily in getImage; clearImage releases it
     * and drops the reference.
     */
    private transient PartImage image;

    public Block(String id, TEDpage parent, Polygon2DInt polygon, double angle) {
        super(id);

        // Must be assigned before copyDictionaries below, because that call dispatches to this
        // class's addDict override, which reads parent.getParent().
        this.parent = parent;
        this.myChilds = new Parent();

        this.tp = new TEDpolygon(polygon, this);

        this.angle = angle;

        //copy dictionaries from parent and apply them to all child items
        copyDictionaries(parent);
    }

    public Line addLine(Polygon2DInt polygon, List<Polygon2DInt> regions, double lineAngle) {
        // With block ID "B3", the first two calls give "B3.L0" and "B3.L1"; Base.getLocalID on
        // "B3.L12" lets the lazy prefix stop at "B3.L" and returns 12.
        Line result = new Line(getID() + ".L" + (lineCnt++), this, polygon, regions, lineAngle);
        myChilds.addChildren(result);

        return result;
    }

    /**
     * Only the one-argument form is overridden; Base.addDict(ddict, true) does not pass through
     * here. super.addDict runs first, so the dictionary is already stored and passed on before the
     * block language model is requested.
     */
    @Override
    public void addDict(TEDdict ddict) {
        super.addDict(ddict);

        Document doc = (Document) parent.getParent();
        RecoConfig organizer = doc.getOrganizer();
        // return value is not used
        organizer.getBlockLanguageModel(this);
    }

    @Override
    public TEDpage getPage() {
        return getParent();
    }

    @Override
    public TEDresult getResult() {

        // Uses only the first line's result and needs at least one line.
        return myChilds.getChildren().iterator().next().getResult();
    }

    @Override
    public List<TEDresult> getResults() {

        List<TEDresult> results = new LinkedList<>();
        Document d = (Document) parent.getParent();
        RecoConfig organizer = d.getOrganizer();
        IBlockLanguageModel blockLanguageModel = organizer.getBlockLanguageModel(this);

        // Without a block language model, results are concatenated line by line in child order and
        // left unsorted, unlike getResults(TEDregex).
        if (blockLanguageModel == null) {
            for (TEDline line : myChilds.getChildren()) {
                Page page = (Page) getPage();

                // Termination is checked before each line, either through the page's own flag or
                // through its optional terminate control, so a partial list is returned if
                // termination happens midway.
                if (page.isTerminated() || (page.getTerminateControl() != null && page.getTerminateControl().isTerminated())) {
                    break;
                }

                results.addAll(line.getResults());
            }
        } else {
            results.addAll(blockLanguageModel.getResults());
        }

        return results;
    }

    @Override
    public TEDresult getResult(TEDregex regex) {

        return myChilds.getChildren().iterator().next().getResult(regex);
    }

    @Override
    public List<TEDresult> getResults(TEDregex regex) {

        List<TEDresult> result = new LinkedList<>();
        for (TEDline part : myChilds.getChildren()) {

            Page page = (Page) getPage();

            if (page.isTerminated() || (page.getTerminateControl() != null && page.getTerminateControl().isTerminated())) {
                break;
            }

            result.addAll(part.getResults(regex));
        }

        // Only this variant sorts, merging all lines' matches into one cost-ordered list.
        Collections.sort(result, Result.costComparator);
        return result;
    }

    @Override
    public TEDresult getResult(String regex) {
        return getResult(new TEDregex(regex));
    }

    public List<TEDresult> getResults(String regex) {

        return getResults(new TEDregex(regex));
    }

    public TEDresult getCombinedResult() {

        return getCombinedResult(false);
    }

    public TEDresult getCombinedResult(boolean temporaryResult) {

        List<TEDpart> list = new LinkedList<>();
        for (TEDline line : getChildren()) {
            for (TEDpart part : line.getChildren()) {
                list.add(part);
            }
        }

        // Parts of all lines are flattened in line order; a block with no lines, or lines with no
        // parts, yields null instead of an empty result.
        return list.isEmpty() ? null : new ConfMatCollectionResult(list, temporaryResult);
    }

    @Override
    public void setReference(String value, double score) {

        // A block with exactly one line forwards to it; a block with zero lines silently does
        // nothing.
        if (size() > 1) {
            throw new InvalidArgumentException("not supported for more than one line");
        }
        final Iterator<TEDline> lines = myChilds.getChildren().iterator();
        final TEDline l = lines.hasNext() ? lines.next() : null;
        if (l != null) {
            l.setReference(value, score);
        }
    }

    /**
     * set referenceText to words composing this block
     *
     * @param words words of this block
     * @param score score
     */
    public void setReferences(List<String> words, double score) {

        //for all lines, try to find the best matching with given dictionary (words)
        //with less than 3 errors/steps
        TEDdict dict = TEDdictStd.newInstance();
        dict.addItems(words);

        for (TEDline line : myChilds.getChildren()) {
            // Each line's best result is restricted to the given words; for example, a restricted
            // score of 2 sets the reference text with the caller's score, while 3 leaves the line
            // unchanged.
            TEDresult restricted = line.getResult().restrictToDict(dict);

            if (restricted.getScore() < 3) {
                String restrictedText = restricted.getText();
                line.setReference(restrictedText, score);
            }
        }
    }

    /**
     * @return iterator of all contained lines
     */
    public Iterable<TEDline> getLines() {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * @param key key name
     * @return line which is assigned to specified key name
     */
    public TEDline getLine(String key) {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * get set of keys, which references a line
     *
     * @return set of keys
     */
    public Set<String> lineKeySet() {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * counts number of containing lines
     *
     * @return linecount
     */
    public int lineCount() {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * @return iterator of all contained columns
     */
    public Iterable<TEDline> getColumns() {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * @param key key name
     * @return column which is assigned to specified key name
     */
    public TEDline getColumn(String key) {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * get set of keys, which references a column
     *
     * @return set of keys
     */
    public Set<String> columnKeySet() {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * counts number of containing columns
     *
     * @return colcount
     */
    public int columnCount() {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * return rotation angle of this block
     *
     * @return angle
     */
    @Override
    public double getAngle() {
        return angle;
    }

    /**
     * return polygon which represents this object
     *
     * @return polygon
     */
    @Override
    public TEDpolygon getPolygon() {

        return tp;
    }

    @Override
    public void polygonChanged(TEDpolygon poly) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean refindLines(List<Polygon2DInt> polygons) {

        // The page image is copied so detection works on its own instance, whose slots are
        // released right after findLines.
        HybridImage original = parent.getImage().copy();
        Page pg = (Page) parent;
        Document doc = (Document) pg.getParent();
        RecoConfig organizer = doc.getOrganizer();
        List<Line2> linesFound = organizer.getTextFinder(pg).findLines(original, getPolygon().getPolygon(), polygons);
        original.releaseSlots(-1, false);

        boolean changed = false;
        // When nothing is found, the existing lines are kept and false is returned.
        if (linesFound == null || linesFound.isEmpty()) {
            return changed;
        } else {
            // All old lines are dropped, but lineCnt continues: a block that had L0 and L1 gets
            // new lines named L2, L3, and so on.
            myChilds.clear();
            for (Line2 line : linesFound) {
                List<Region> lineRegions = line.getRegions();
                List<Polygon2DInt> newLineRegions = new LinkedList<>();
                for (Region region : lineRegions) {
                    newLineRegions.add(region.getPolygon());
                }
                // Every refound line takes the block's angle rather than an angle of its own.
                addLine(line.getPolygon(), newLineRegions, angle);
            }
            changed = true;
        }

        return changed;
    }

    public HybridImage getImage() {
        if (image == null) {
            // Built on first use from this block and its angle, then reused until clearImage.
            image = new PartImage(this, angle);
        }

        return image.getImage();
    }

    public void clearImage() {
        if (image != null) {
            image.releaseImage();
            image = null;
        }
    }

    public Parent getMyChilds() {
        return myChilds;
    }

    @Override
    public de.seltarel.api.types.TEDpage getParent() {
        return parent;
    }

    @Override
    public Iterable<TEDline> getChildren() {
        return myChilds.getChildren();
    }

    @Override
    public TEDline getChild(String key) {
        return myChilds.getChild(key);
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
        // Removes only the lines; dictionaries, properties and lineCnt are untouched.
        myChilds.clear();
    }

    public void addChildren(TEDline item) {
        // Adds a line built elsewhere without checking its ID, yet still advances lineCnt, so the
        // next generated ID skips one number.
        myChilds.addChildren(item);

        lineCnt++;
    }

    @Override
    public TEDline addChild(Polygon2DInt polygon, double angle) {
        // Same as addLine but with an empty region list.
        Line result = new Line(getID() + ".L" + (lineCnt++), this, polygon, new LinkedList<>(), angle);
        myChilds.addChildren(result);

        return result;
    }

    @Override
    public boolean remove(String key) {

        return myChilds.remove(key);
    }
}
