package de.seltarel.android.apps.argussearch.ui.dialogs;

import android.content.DialogInterface;

public final class Dialogs$1 implements DialogInterface.OnClickListener {

  /**
   * Does nothing on click; the dialog's own handling still applies.
   */
  @Override
  public final void onClick(final DialogInterface dialog, final int id) {
    // nothing to do
  }
}
