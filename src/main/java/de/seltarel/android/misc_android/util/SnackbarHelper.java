/*
 * Shows msg in a long-duration Snackbar attached to the given view's hierarchy.
 */
package de.seltarel.android.misc_android.util;

import android.support.design.widget.Snackbar;
import android.view.View;

public final class SnackbarHelper {

    public static void showSnackbar(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }
}
