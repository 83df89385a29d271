/*
 * Base for finders that chain five pluggable stages: preFinder, fineFinder, voter, postFinder and
 * lineSorter, each loaded by class name. getDefaultParamSet registers the stage class names and
 * the border sizes. For every non-empty class name it also pulls that stage's defaults under a
 * short prefix. init reads the names back, loads and initializes each stage under the same
 * prefixes, and reads addx and addy. FinderResultIterator then post-processes each scored region
 * lazily, on every call to next, using the enclosing finder's postFinder, lineSorter and borders,
 * so init must run before iterating. setTerminate passes the termination flag on to every stage
 * that is already loaded.
 */
package de.evdetix.citlab.roi_core.finder;

import com.belmezo.misc.PropertyMap;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.roi_core.interfaces.BatchRegionProcessor;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;
import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.interfaces.RegionGrouper;
import de.evdetix.citlab.roi_core.interfaces.RegionIteratorProcessor;
import de.evdetix.citlab.roi_core.interfaces.RegionRefiner;
import de.evdetix.citlab.roi_core.interfaces.RegionScorer;
import de.evdetix.citlab.roi_core.interfaces.RoiAdjuster;
import de.evdetix.citlab.roi_core.finefinder.FineFinderDft;
import de.evdetix.citlab.roi_core.linesorter.LineSorterDft;
import de.evdetix.citlab.roi_core.postfinder.PostFinderDft;
import de.evdetix.citlab.roi_core.prefinder.PreFinderDft;
import de.evdetix.citlab.roi_core.voter.VoterDft;

import java.util.Iterator;

public abstract class FinderAbstract extends ParamSetHandlerAbstract
        implements RegionIteratorProcessor
{
    /**
     * Each stage field stays null until init. Its name field holds the default class name until
     * init overwrites it from the parameters.
     */
    protected BatchRegionProcessor preFinder = null;
    protected String preName = PreFinderDft.class.getName();

    protected RegionGrouper fineFinder = null;
    protected String fineName = FineFinderDft.class.getName();

    protected RegionScorer voter = null;
    protected String voterName = VoterDft.class.getName();

    protected RegionRefiner postFinder = null;
    protected String postName = PostFinderDft.class.getName();

    protected RoiAdjuster lineSorter = null;
    protected String sortName = LineSorterDft.class.getName();
    /**
     * Left-right border, and below it the top-bottom border, from addx and addy. Both are set as
     * shifts on each region in FinderResultIterator and default to 0.
     */
    private int add_x = 0;
    private int add_y = 0;

    /**
     * Stages that are still null, as before init, are skipped. Calling this early only sets the
     * finder's own flag.
     */
    @Override
    public void setTerminate(boolean terminate)
    {
        super.setTerminate(terminate);
        if (preFinder != null)
        {
            preFinder.setTerminate(terminate);
        }
        if (fineFinder != null)
        {
            fineFinder.setTerminate(terminate);
        }
        if (voter != null)
        {
            voter.setTerminate(terminate);
        }
        if (postFinder != null)
        {
            postFinder.setTerminate(terminate);
        }
        if (lineSorter != null)
        {
            lineSorter.setTerminate(terminate);
        }
    }

    /**
     * The prefixes pF, fF, vo, postF and lineS used here must match those in init, or the stages
     * will not find their parameters.
     */
    @Override
    public ParamSet getDefaultParamSet(ParamSet prev)
    {
        paa.setParamSet(prev);

        paa.setParam(new Param("preFin",
                "name of preselector Class", preName, true), false);
        paa.setParam(new Param("fineFin",
                "name of fineselector Class", fineName, true), false);
        paa.setParam(new Param("voter", "name of voter Class",
                voterName, true), false);
        paa.setParam(new Param("postFin",
                "name of postfinder Class", postName, true), false);
        paa.setParam(new Param("sorter",
                "name of linesorter Class", sortName, true), false);
        paa.setParam(
                new Param("addx", "add left-right-border around roi", add_x, true), false);
        paa.setParam(
                new Param("addy", "add top-bottom-border around roi", add_y, true), false);
        // An empty class name skips merging that stage's defaults.
        if (!paa.getParam("preFin").getString().equals(""))
        {
            getParamSetOfIParamSetHandler("pF",
                    paa.getParam("preFin").getString(), prev,
                    this.getClass().getName(), getParamPrefix());
        }
        if (!paa.getParam("fineFin").getString().equals(""))
        {
            getParamSetOfIParamSetHandler("fF",
                    paa.getParam("fineFin").getString(), prev,
                    this.getClass().getName(), getParamPrefix());
        }
        if (!paa.getParam("voter").getString().equals(""))
        {
            getParamSetOfIParamSetHandler("vo",
                    paa.getParam("voter").getString(), prev,
                    this.getClass().getName(), getParamPrefix());
        }
        if (!paa.getParam("postFin").getString().equals(""))
        {
            getParamSetOfIParamSetHandler("postF",
                    paa.getParam("postFin").getString(), prev,
                    this.getClass().getName(), getParamPrefix());
        }
        if (!paa.getParam("sorter").getString().equals(""))
        {
            getParamSetOfIParamSetHandler("lineS",
                    paa.getParam("sorter").getString(), prev,
                    this.getClass().getName(), getParamPrefix());
        }
        return (paa.getParamSet());
    }

    /**
     * Stage names are read first, then each stage is loaded and initialized in pipeline order with
     * this finder's parameter set. The borders are read last.
     */
    @Override
    public void init()
    {
        preName = paa.getParam("preFin").getString();
        fineName = paa.getParam("fineFin").getString();
        voterName = paa.getParam("voter").getString();
        postName = paa.getParam("postFin").getString();
        sortName = paa.getParam("sorter").getString();

        // Pre Finder;
        preFinder = (BatchRegionProcessor) loadIParamSetHandler(
                "pF", preName, this.getClass().getName(), getParamPrefix());
        tryInitParamSetHandler(preFinder,
                this.getClass().getName(), getParamSet());

        // Fine Finder;
        fineFinder = (RegionGrouper) loadIParamSetHandler("fF",
                fineName, this.getClass().getName(), getParamPrefix());
        tryInitParamSetHandler(fineFinder,
                this.getClass().getName(), getParamSet());

        // Voter;
        voter = (RegionScorer) loadIParamSetHandler("vo",
                voterName, this.getClass().getName(), getParamPrefix());
        tryInitParamSetHandler(voter,
                this.getClass().getName(), getParamSet());

        // Postfinder
        postFinder = (RegionRefiner) loadIParamSetHandler("postF",
                postName, this.getClass().getName(), getParamPrefix());
        tryInitParamSetHandler(postFinder,
                this.getClass().getName(), getParamSet());

        // Sorter
        lineSorter = (RoiAdjuster) loadIParamSetHandler("lineS",
                sortName, this.getClass().getName(), getParamPrefix());
        tryInitParamSetHandler(lineSorter,
                this.getClass().getName(), getParamSet());

        add_x = paa.getParam("addx").getInt();
        add_y = paa.getParam("addy").getInt();
    }

    /**
     * Yields one processed Region per scored region. hasNext and remove go straight to the source
     * iterator, so regions are processed only when next is called.
     */
    protected final class FinderResultIterator implements Iterator<Region>
    {
        private Iterator<RegionScorer.ScoredRegion> sourceIterator = null;
        private HybridImage image = null;
        private PropertyMap attribute;
        private ITransform transform;

        @Override
        public final boolean hasNext()
        {
            return (this.sourceIterator.hasNext());
        }

        @Override
        public final Region next()
        {
            // The borders are set on the scored region before postFinder sees it, so that stage
            // can use them when building its result.
            RegionScorer.ScoredRegion scR = this.sourceIterator.next();
            Region reg = scR.getRegion();
            // The x border is passed via setShiftX and the y border via setShiftY before
            // post-processing. Both are set again on the result, since the postfinder may return a
            // different region object.
            reg.setShiftX(add_x);
            reg.setShiftY(add_y);
            Region toReturn = FinderAbstract.this.postFinder.process(this.image,
                    reg);
            if (toReturn != null)
            {
                // The voter's score is stored on the result's source as a Double under
                // "confidence".
                toReturn.getSource().addProperty("confidence", Double.valueOf(scR.getScore()));

                // A null attribute map skips merging producers.
                if (attribute != null)
                {
                    toReturn.getSource().mergeProducers(attribute);
                }
                toReturn.setShiftX(add_x);
                toReturn.setShiftY(add_y);
            }
            // Maps the region outline, and then each line's polygon, back with the inverse of the
            // transform. This step is skipped when no transform was given.
            if (transform != null)
            {
                PolygonUtil.inverseTransform(toReturn.getPolygon(), transform);
                for (BoundingBox line : toReturn.getPoints())
                {
                    PolygonUtil.inverseTransform(line.getPolygon(), transform);
                }
            }
            // Lines are sorted using the region's angle after the inverse transform, so their
            // order refers to the mapped-back coordinates.
            FinderAbstract.this.lineSorter.process(toReturn.getPoints(),
                    toReturn.getAngle());
            return toReturn;
        }

        /**
         * attribute and transform may be null; next checks each before use.
         */
        public FinderResultIterator(Iterator<RegionScorer.ScoredRegion> scoredRegionIterator,
                HybridImage image,
                PropertyMap attribute, ITransform transform)
        {
            this.sourceIterator = scoredRegionIterator;
            this.image = image;
            this.attribute = attribute;
            this.transform = transform;
        }

        @Override
        public final void remove()
        {
            this.sourceIterator.remove();
        }
    }
}
