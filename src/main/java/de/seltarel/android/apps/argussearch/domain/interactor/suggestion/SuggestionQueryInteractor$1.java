package de.seltarel.android.apps.argussearch.domain.interactor.suggestion;

import android.arch.core.util.Function;

import de.seltarel.android.apps.argussearch.domain.interactor.suggestion.model.SearchSuggestion;
import de.seltarel.android.apps.argussearch.suggestion.SuggestionEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Maps stored suggestion entities to search suggestions; an empty expression yields no suggestions.
 *
 */

public final class SuggestionQueryInteractor$1 implements Function<List<SuggestionEntity>, List<SearchSuggestion>> {

    final SuggestionQueryInteractor interactor;
    final String expression;

    public SuggestionQueryInteractor$1(final SuggestionQueryInteractor interactor, final String expression) {
        this.interactor = interactor;
        this.expression = expression;
    }

    @Override
    public final List<SearchSuggestion> apply(List<SuggestionEntity> suggestions) {
        List searchSuggestions = new ArrayList();
        // An empty expression returns an empty list even when the store found matches, so a
        // cleared search box shows no suggestions.
        if(expression.length() != 0) {
            // The expression must not be null, and the list must not be null whenever the
            // expression is non-empty.
            Iterator iterator = suggestions.iterator();
            while(iterator.hasNext()) {
                SuggestionEntity suggestion = (SuggestionEntity)iterator.next();
                // Only the entity's expression text is kept, and each suggestion starts with
                // fromHistory false.
                searchSuggestions.add(new SearchSuggestion(suggestion.expression));
            }
        }
        return searchSuggestions;
    }

}
