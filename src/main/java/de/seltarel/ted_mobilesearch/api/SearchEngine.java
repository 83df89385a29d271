package de.seltarel.ted_mobilesearch.api;

import com.belmezo.misc.types.TerminateControl;
import de.seltarel.itrtech.types.ValueReceiver;
import de.seltarel.ted_mobilesearch.model.SearchDefinition;

/**
 * api to access the search engine functions.
 */
public interface SearchEngine {
    /**
     * prepares the engine and any needed resources.
     */
    void initialize();

    /**
     * executes the shutdown and closes any needed resources.
     */
    void shutdown();

    /**
     * starts a new search with the given definition and termination control.
     * also a receiver can be supplied to track the maximum score.
     *
     * @param searchDefinition the definition of the search.
     * @param terminateControl the control used to terminate the task if needed.
     * @param maxScoreReceiver the receiver for max scores.
     * @return the results of the search.
     */
    SearchResults search(SearchDefinition searchDefinition,
                         TerminateControl terminateControl,
                         ValueReceiver maxScoreReceiver);
}
