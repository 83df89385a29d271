/*
 * Computes a sorting cost that mixes a node's own absolute cost (the prior) with its dictionary
 * cost: lambda*prior + (1-lambda)*cost. A word the dictionary lacks, or any word when no
 * dictionary is set, gets the oov offset if its label is RAW_ENTRY and otherwise its own prior.
 * init must run to copy the lambda parameter into the field; until then the field's value of 0.5
 * applies.
 */
package de.evdetix.citlab.util.sortfct;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;

import de.evdetix.citlab.citech.types.IDecodingType;

import java.util.List;

public class SortFunctionOOVPrior extends SortFunctionAbstract {
    private static final long serialVersionUID = 1L;
    private static final Logger2 LOG = Logger2.forTag(SortFunctionOOVPrior.class.getName());
    
    private double lambda = 0.5;
    
    private String P_LAMBDA = "lambda";
    
    public SortFunctionOOVPrior() {
        super();
        addParam(new Param(P_LAMBDA, "convex param in [0,1]", 0.5));
    }
    
    @Override
    public void init() {
        super.init();
        this.lambda = getParam(P_LAMBDA).getDouble();
    }
    
    @Override
    public double getSortingCost(final IDecodingType node) {
        final double nname;
        if (dict!=null) {
            nname = dict.getCost(node.getText());
        } else {
            // Double.MAX_VALUE marks a missing word, the same value DictOccurrence.getCost returns
            // for unknown words.
            nname = Double.MAX_VALUE;
        }
        
        double prior = node.getCostAbs();
        
        double cost = nname;
        if (cost>=Double.MAX_VALUE) {
            if (node.getLabel().equals(IDecodingType.Label.RAW_ENTRY)) {
                cost = getOOVCost(node);
            } else {
                cost = prior;
            }
        }
        
        final double priorLam = lambda*prior;
        // Example: lambda 0.5, prior 4 and dictionary cost 10 give 0.5*4 + 0.5*10 = 7.
        return priorLam+(1-lambda)*cost;
    }
    
    @Override
    public double getSortingCost(final List<? extends IDecodingType> nodes) {
        double cost = 0;
        double priorLam = 0;
        int l = 0;
        for (final IDecodingType n : nodes) {
            double nname = Double.MAX_VALUE;
            if (dict!=null) {
                nname = dict.getCost(n.getText());
            }
            priorLam += n.getCostAbs();
            if (nname>=Double.MAX_VALUE) {
                if (n.getLabel().equals(IDecodingType.Label.RAW_ENTRY)) {
                    cost += getOOVCost(n);
                } else {
                    cost += n.getCostAbs();
                }
            } else {
                cost += nname;
            }
            l++;
        }
        priorLam *= lambda;
        cost = cost/l;
        return priorLam+(1-lambda)*cost;
    }
}
