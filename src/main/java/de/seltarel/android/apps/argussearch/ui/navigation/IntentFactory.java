/*
 * Static helpers build intents for the app's activities, start them from a given context and
 * handle the shared help and feedback menu actions. Most methods only create an explicit intent
 * and start it. sendFeedback falls back to a toast when no mail app exists.
 * showEnableIndexingDialog asks for confirmation before indexing is turned on.
 */
package de.seltarel.android.apps.argussearch.ui.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.Toast;

import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.argus.ArgusActivity;
import de.seltarel.android.apps.argussearch.ui.devoptions.DevOptionsActivity;
import de.seltarel.android.apps.argussearch.ui.help.HelpActivity;
import de.seltarel.android.apps.argussearch.ui.imageviewer.imageinfo.ImageInfoActivity;
import de.seltarel.android.apps.argussearch.ui.onboard.SplashActivity;
import de.seltarel.android.apps.argussearch.ui.plan.PlanActivity;

/**
 * Static factory methods for {@link Intent} instances of the app's activities and other
 * navigation helpers.
 */
public final class IntentFactory {

    public static void startPlanActivity(Context context) {
        Intent startPlanIntent = new Intent(context, PlanActivity.class);
        context.startActivity(startPlanIntent);
    }

    /**
     * Plain explicit intent for the drawer-based main activity; callers add any flags before
     * starting it.
     */
    public static Intent createArgusIntent(Context context) {
        return new Intent(context, ArgusActivity.class);
    }

    /**
     * Content intent of the indexing progress notification: opens the app through its launcher,
     * which runs the licence check and routes on.
     */
    public static Intent createContentIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    /**
     * Called when the "change plan" action of the limit notification closes it: opens the app
     * through its launcher, as the content intent does. The context may be a receiver's, so the
     * activity starts in a new task.
     */
    public static void onNotificationClosed(Context context) {
        Intent launchIntent = createContentIntent(context);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }

    public static void startDevOptionsActivity(Context context) {
        Intent devOptionsIntent = new Intent(context, DevOptionsActivity.class);
        context.startActivity(devOptionsIntent);
    }

    public static void startHelpActivity(Context context) {
        Intent helpIntent = new Intent(context, HelpActivity.class);
        context.startActivity(helpIntent);
    }

    /**
     * Returns true only for the help and feedback ids, so callers can chain default handling with
     * ||; help here opens the separate help activity.
     */
    public static boolean handleMenuItem(MenuItem item, FragmentActivity activity) {
        switch (item.getItemId()) {
            case R.id.menu_item_help:
                startHelpActivity(activity);
                return true;
            case R.id.menu_item_send_feedback:
                sendFeedback(activity);
                return true;
            default:
                return false;
        }
    }

    public static Intent createImageInfoIntent(Context context, String imageId, String uri,
                                               int thumbWidth, int thumbHeight) {
        // Delegates to ImageInfoActivity.newIntent, passing the image id, uri and thumbnail size
        // unchanged.
        return ImageInfoActivity.newIntent(context, imageId, uri, thumbWidth, thumbHeight);
    }

    public static void showEnableIndexingDialog(final Context context) {
        // Does nothing when indexing is already on; otherwise it asks first, only the positive
        // button enables indexing, and the negative button just dismisses the dialog.
        if (!AppPrefs.isIndexingEnabled(context)) {
            // Show dialog
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AppPrefs.enableIndexing(context);
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dialog_title_enable_indexing);
            builder.setMessage(R.string.dialog_message_enable_indexing);
            builder.setPositiveButton(R.string.yes, listener);
            builder.setNegativeButton(R.string.no, null);
            builder.create().show();
        }
    }

    public static void sendFeedback(FragmentActivity activity) {
        try {
            // The builder fills in the address and subject; the action is then switched to SENDTO
            // with a bare mailto: uri, so only apps handling mail links are offered while the
            // extras still carry address and subject.
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
            String[] addresses = {activity.getString(R.string.help_mail_address)};
            builder.setEmailTo(addresses);
            final String subject = "Feedback for " + activity.getString(R.string.app_name);
            builder.setSubject(subject);
            final Intent intent = builder.getIntent();
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            String feedbackStr = activity.getString(R.string.send_feedback_email_with_chooser_title);
            // Wrapping in a chooser lets the user pick the mail app each time, under the given
            // title.
            activity.startActivity(Intent.createChooser(intent, feedbackStr));
        } catch (ActivityNotFoundException e) {
            // Reached when starting the intent throws ActivityNotFoundException; the toast tells
            // the user that no mail client is available.
            Toast.makeText(activity, R.string.no_email_client, Toast.LENGTH_SHORT).show();
        }
    }
}
