package de.seltarel.android.apps.argussearch.ui.dialogs;

import android.content.DialogInterface;

/**
 * Only groups the dialog helpers by name.
 */
public final class Dialogs {

  public static final class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * Does nothing on click; the dialog's own handling still applies.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
      // nothing to do
    }
  }
}
