/*
 * Carries one suggestion text and a history flag, implements the suggestion interface of the
 * floatingsearchview library, and can be written to and rebuilt from an Android Parcel.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.suggestion.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * POJO for the suggestions returned by the main suggestion interactors.
 *
 */
public final class SearchSuggestion implements com.arlib.floatingsearchview.suggestions.model.SearchSuggestion {
    private String text;
    private boolean fromHistory;

    /**
     * Reads the string first and then the int, in the order writeToParcel writes them; changing
     * one order without the other corrupts the rebuilt suggestion.
     */
    private SearchSuggestion(Parcel source) {
        fromHistory = false;
        text = source.readString();
        fromHistory = source.readInt() != 0;
    }

    public SearchSuggestion(final String text) {
        fromHistory = false;
        this.text = text;
    }

    public final String getBody() {
        return text;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(text);
        dest.writeInt(fromHistory ? 1 : 0);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<SearchSuggestion> CREATOR = new Parcelable.Creator() {
        public SearchSuggestion createFromParcel(Parcel source) {
            return new SearchSuggestion(source);
        }

        public SearchSuggestion[] newArray(final int size) {
            return new SearchSuggestion[size];
        }
    };
}
