/*
 * Turns stored suggestion entities into search suggestions. The nested SuggestionMapper holds the
 * typed expression. On each apply it either returns an empty list or wraps each entity's
 * expression text in a SearchSuggestion.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.suggestion;

import android.arch.core.util.Function;
import android.support.annotation.NonNull;

import de.seltarel.android.apps.argussearch.data.SuggestionDataStore;
import de.seltarel.android.apps.argussearch.domain.interactor.suggestion.model.SearchSuggestion;
import de.seltarel.android.apps.argussearch.suggestion.SuggestionEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Holds the suggestion data store used to provide suggestions.
 *
 */
public final class SuggestionQueryInteractor {

    @NonNull
    public final SuggestionDataStore repository;

    /**
     * Creates a new instance of SuggestionQueryInteractor.
     *
     * @param repository used for querying suggestions from data storage.
     */
    public SuggestionQueryInteractor(final SuggestionDataStore repository){
        this.repository = repository;
    }

    /**
     *
     * Maps stored suggestion entities to search suggestions; an empty expression yields no suggestions.
     *
     */

    public static final class SuggestionMapper implements Function<List<SuggestionEntity>, List<SearchSuggestion>> {

        final SuggestionQueryInteractor interactor;
        final String expression;

        public SuggestionMapper(final SuggestionQueryInteractor interactor, final String expression) {
            this.interactor = interactor;
            this.expression = expression;
        }

        @Override
        public final List<SearchSuggestion> apply(List<SuggestionEntity> suggestions) {
            List<SearchSuggestion> searchSuggestions = new ArrayList<>();
            // The expression only decides between no suggestions and all of them, and entities are
            // not filtered by it here; with expression "ab" and three entities the result holds
            // three suggestions in the entities' order.
            if(expression.length() != 0) {
                Iterator<SuggestionEntity> iterator = suggestions.iterator();
                while(iterator.hasNext()) {
                    SuggestionEntity suggestion = iterator.next();
                    // Only the entity's expression text is copied, so fromHistory stays false.
                    searchSuggestions.add(new SearchSuggestion(suggestion.expression));
                }
            }
            return searchSuggestions;
        }

    }
}
