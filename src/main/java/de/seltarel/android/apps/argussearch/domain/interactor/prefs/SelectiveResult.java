package de.seltarel.android.apps.argussearch.domain.interactor.prefs;

public final class SelectiveResult {

    public final int value;

    /**
     * Package-private, so only this package creates results; SearchState.SelectiveResultMapper uses 0 and 1.
     */
    SelectiveResult(int value) {
        this.value = value;
    }

}
