/*
 * Exposes a ConfMatResult as a TEDresult by forwarding each call to the delegate: text, score,
 * confusion matrix and label are read straight from its fields, and every other method calls the
 * matching delegate method.
 */
package de.seltarel.ted.types;

import com.belmezo.misc.types.ConfMat;

import de.seltarel.api.types.TEDdict;
import de.seltarel.api.types.TEDpolygon;
import de.seltarel.api.types.TEDresult;
import de.seltarel.api.types.TEDtexttype;

import java.util.List;

public class CombinedResult implements TEDresult, IResultConfMat {

    private ConfMatResult delegate;

    @Override
    public final String getText() {
        return delegate.text;
    }

    @Override
    public final double getScore() {
        // The reported score is the delegate's mean score field.
        return delegate.meanScore;
    }

    @Override
    public final ConfMat getConfMat() {
        return delegate.confMat;
    }

    @Override
    public final TEDresult restrictToText(String text) {
        // The restrict, find and sub-result methods hand back the delegate's own results, so
        // further calls act on those objects, not on this wrapper.
        return delegate.restrictToText(text);
    }

    @Override
    public final TEDresult restrictToDict(TEDdict ddict) {
        return delegate.restrictToDict(ddict);
    }

    @Override
    public final List<TEDresult> findResults(TEDdict ddict, int limit) {
        return delegate.findResults(ddict, limit);
    }

    @Override
    public final TEDresult getSubResult(String text) {
        return delegate.getSubResult(text);
    }

    @Override
    public final List<TEDresult> getSubResults(String text) {
        return delegate.getSubResults(text);
    }

    @Override
    public final TEDresult.Label getLabel() {
        return delegate.label;
    }

    @Override
    public TEDpolygon getPolygon() {
        return delegate.getPolygon();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    @Override
    public final TEDtexttype getTexttype() {
        return delegate.getTexttype();
    }
}
