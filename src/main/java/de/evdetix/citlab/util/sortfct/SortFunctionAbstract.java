/*
 * Base for sorting functions: it holds the dictionary and a configurable out-of-vocabulary cost
 * (default 18.0), and fills a cost array by calling the subclass's per-node getSortingCost on each
 * list element in order. Subclasses can look up dictionary costs only after setDict has stored a
 * dictionary.
 */
package de.evdetix.citlab.util.sortfct;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.types.ParamTreeOrganizer;

import de.seltarel.itrtech.types.DictOccurrenceBase;
import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.ISortingFunction;

import java.util.Collections;
import java.util.List;

public abstract class SortFunctionAbstract extends ParamTreeOrganizer implements ISortingFunction {
    private static final long serialVersionUID = 1L;
    private static final Logger2 LOG = Logger2.forTag(SortFunctionAbstract.class.getName());
    
    /**
     * Marked transient, so Java serialization skips it and setDict has to be called again after
     * deserialization.
     */
    protected transient DictOccurrenceBase dict;
    
    protected String P_OOV = "oov";
    
    public SortFunctionAbstract() {
        super();
        addParam(new Param(P_OOV, "oov offset", 18.0));
    }
    
    @Override
    public boolean setDict(final DictOccurrenceBase dict) {
        // Returns false when the same instance is set again, so the check below runs once per new
        // dictionary.
        if (this.dict == dict) {
            return false;
        }
        this.dict = dict;
        
        // If the largest dictionary cost exceeds the oov offset, a word outside the dictionary
        // would be cheaper than that known word. An empty probability map makes Collections.max
        // throw.
        if (Collections.max(this.dict.getProbMap().values())>getParam(P_OOV).getDouble()) {
            LOG.log(Logger2.WARN, "smallest prior for dictionary item is greater than oov offset."
                           + " Try to cut the dictionary or increase the oov value!");
        }
        return true;
    }
    
    /**
     * Ignores the node and returns the same offset for every node; subclasses can override this to
     * vary it per node.
     */
    protected double getOOVCost(final IDecodingType n) {
        return getParam(P_OOV).getDouble();
    }
    
    @Override
    public double[] getSortingCosts(final List<? extends IDecodingType> nodes) {
        final double[] sorting = new double[nodes.size()];
        int c = 0;
        for (final IDecodingType node : nodes) {
            sorting[c] = getSortingCost(node);
            c++;
        }
        return sorting;
    }
    
}
