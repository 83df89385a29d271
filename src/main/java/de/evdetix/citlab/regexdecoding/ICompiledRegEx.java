/*
 * Declares what a compiled regular expression offers: named group lookup, transition offsets, a
 * limit, its decoding graph, and a hook that runs after loading.
 */
package de.evdetix.citlab.regexdecoding;

import de.evdetix.citlab.regexdecoding.types.IGraph;
import de.evdetix.citlab.regexdecoding.types.ILimit;

import java.io.Serializable;

public interface ICompiledRegEx extends Serializable {

    GroupSet getGroups(String val);

    void setTransitionOffset(char in, char out, double offset);

    void setLimit(ILimit limit);

    ILimit getLimit();

    public void initAfterLoading();

     IGraph getGraph();

    public interface GroupSet {
    }

}
