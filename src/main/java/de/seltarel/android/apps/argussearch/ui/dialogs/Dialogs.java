package de.seltarel.android.apps.argussearch.ui.dialogs;

/**
 * Has no members; it only groups the dialog helpers by name.
 */
public final class Dialogs {
}
