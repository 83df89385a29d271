package de.seltarel.android.lvl_checker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Builds the dialog shown when the application is not allowed to run.
 */
final class DialogFactory {

   // placeholder salt, replace with the application's own random bytes
   final static byte[] obfuscationSalt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

   /**
    * Creates a dialog to show if the application could not be validated.
    *
    * @return  A Dialog to indicate the user cannot use the application because
    *          the LVL could not correctly validate it.
    * @param dialogTitleRes String resource id for dialogs title.
    * @param dialogMessageRes String resource id for dialogs message.
    * @param dialogButtonRes String resource id for dialogs button.
    */
   static AlertDialog createDialog(final Context context,
       int dialogTitleRes, int dialogMessageRes, int dialogButtonRes) {

       // The context must be an Activity or this cast throws; the dialog button finishes that
       // activity.
       final Activity activity = (Activity) context;
       AlertDialog dialog = new AlertDialog.Builder(
           context).setCancelable(false).setTitle(dialogTitleRes).setMessage(
           dialogMessageRes).setPositiveButton(context.getString(dialogButtonRes),
               new DialogInterface.OnClickListener() {

               @Override
               public final void onClick(DialogInterface dialog, int which) {
                   // Skips finish when the activity is already finishing, so repeated clicks do
                   // nothing more.
                   if (!activity.isFinishing()) {
                     activity.finish();
                   }
           }
       }).create();
       return dialog;
   }
}
