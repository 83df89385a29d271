package de.seltarel.android.apps.argussearch.ui.index.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * Utility class to display the dialog "Delete analyse data" to the user
 *
 */
public final class DeleteAnalyseDataDialog {

    /*----------------------------------------------------------------------------------------------------------------*/
    /*-- Methods ---------------------------------------------------------------------------------------------------- */

    /**
     * Displays the dialog "Delete analyse data" to get confirmation from the user that he really wants to delete the
     * indexed data
     *
     * @param context       context
     * @param okOnClickListener listener receiving the positive click
     */
    public static void show2(final Context context, final DialogInterface.OnClickListener okOnClickListener) {
        // create dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Deletion only ever happens inside okOnClickListener, which is tied to the yes string.
        // The other listener passed is null, so dismissing or declining runs no callback and
        // leaves the index data in place.
        builder.setTitle(R.string.delete_analyse_data_dialog_title);
        builder.setMessage(R.string.delete_analyse_data_dialog_message);
        builder.setPositiveButton(R.string.yes, okOnClickListener);
        builder.setNegativeButton(R.string.no, null);

        // show dialog
        builder.create().show();
    }

}
