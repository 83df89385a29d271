package de.seltarel.android.apps.argussearch.suggestion;

import android.arch.lifecycle.LiveData;

import java.util.List;

public interface SuggestionDao {

    void insert(SuggestionEntity suggestion);

    /**
     * Returns how many rows were changed; 0 when no row has that id.
     */
    int update(SuggestionEntity suggestion);

    void clear();

    /**
     * Returns null when nothing matches.
     */
    SuggestionEntity findByExpression(String expression);

    // newest suggestions whose expression starts with the given text
    LiveData<List<SuggestionEntity>> searchLive(final String value);

}
