package de.seltarel.android.apps.argussearch.ui.imageviewer.detailview;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows an indeterminate progress dialog with a title and a message.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = ProgressDialogFragment.class.getName();

    /**
     * Title and message travel in the argument bundle under the keys read back in onCreateDialog.
     */
    public static ProgressDialogFragment newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MESSAGE", message);

        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("TITLE");
        String message = getArguments().getString("MESSAGE");
        // Indeterminate: the dialog shows no progress value, only the title and message until it
        // is dismissed.
        ProgressDialog progressDialog = ProgressDialog.show(getContext(), title, message);
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

}
