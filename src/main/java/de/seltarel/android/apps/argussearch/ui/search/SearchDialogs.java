/*
 * Shows three one-button alert dialogs that tell the user why a search could not run: the query is
 * empty, nothing has been indexed yet, or the search space is empty. Each method builds a fresh
 * dialog from string resources on the given context. The OK button has no listener, so pressing it
 * only dismisses the dialog.
 */
package de.seltarel.android.apps.argussearch.ui.search;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import de.seltarel.android.apps.argussearch.production.R;

final class SearchDialogs {

    /**
     * Called from the search fragment when a typed, suggested or spoken query is null or empty.
     */
    static void showSearchQueryEmptyDialog(final Context context) {
        new AlertDialog.Builder(context)
            .setTitle(R.string.dialog_title_search_query_empty)
            .setMessage(R.string.dialog_message_search_query_empty)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    static void showNothingIndexedYetDialog(final Context context) {
        new AlertDialog.Builder(context)
            .setTitle(R.string.dialog_title_nothing_indexed_yet)
            .setMessage(R.string.dialog_message_nothing_indexed_yet)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    static void showNothingSelectedInSearchConfig(final Context context) {
        new AlertDialog.Builder(context)
            .setTitle(R.string.dialog_title_search_space_empty)
            .setMessage(R.string.dialog_message_search_space_empty)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }
}
