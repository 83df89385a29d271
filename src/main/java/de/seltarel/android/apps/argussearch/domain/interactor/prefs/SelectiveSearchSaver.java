package de.seltarel.android.apps.argussearch.domain.interactor.prefs;

/**
 * Has no members; the write is done by SelectiveSearchSaver$1.
 */
public final class SelectiveSearchSaver {
}
