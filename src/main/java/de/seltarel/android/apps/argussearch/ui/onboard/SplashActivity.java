/*
 * Decides where a launch goes. In restricted builds without a stored license verification, it
 * first runs the license Checker, whose listener either continues or shows a blocking dialog that
 * closes the app; otherwise it continues at once. Continuing applies launch defaults and updates
 * the stored latest version. It then opens the main app directly when first run is over and
 * storage permission is held, or the intro otherwise, and finishes the splash screen in both
 * cases. onDestroy dismisses the stored error dialog and destroys the checker.
 */
package de.seltarel.android.apps.argussearch.ui.onboard;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import de.seltarel.android.apps.argussearch.MainApp;
import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;
import de.seltarel.android.apps.argussearch.ui.onboard.main_benefits.MainBenefitsActivity;
import de.seltarel.android.apps.argussearch.utils.version.VersionChecker;
import de.seltarel.android.lvl_checker.Checker;

/**
 * Entry screen: runs the license check when required, then opens the next screen.
 */
public class SplashActivity extends AppCompatActivity {

    public static final String CLASS_NAME = SplashActivity.class.getName();

    /**
     * Kept in a field so onDestroy can destroy the checker built in onCreate.
     */
    private Checker checker;
    /**
     * Holds the application-error dialog so it can be dismissed when the activity is destroyed.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        final Checker checker = new Checker(this);
        // The checker is configured through public fields; the same listener is passed again to
        // check below.
        checker.enabled = true;
        checker.publicKey = MainApp.publicKey;
        checker.listener = new Checker.ResultListener() {
                    @Override
                    public void onAllow() {
                        // A granted license continues exactly like an unrestricted launch.
                        openNextScreen();
                    }

                    @Override
                    public void onDontAllow(final Checker.DontAllowReason reason) {
                        // Skips the dialog when the activity is already finishing, so nothing is
                        // shown over a closing screen.
                        if (!SplashActivity.this.isFinishing()) {
                            // Title and message start empty; a reason not matched below shows a
                            // dialog with empty text.
                            String title = "";
                            String message = "";

                            switch (reason) {
                                case NOT_LICENSED:
                                    title = getString(R.string.lvl_not_licensed_title);
                                    message = getString(R.string.lvl_not_licensed_message);
                                    break;
                                case LICENSED_OLD_KEY:
                                    title = getString(R.string.lvl_licensed_old_key_title);
                                    message = getString(R.string.lvl_licensed_old_key_title_message);
                                    break;
                                case ERROR_NOT_MARKET_MANAGED:
                                    title = getString(R.string.lvl_error_not_market_managed_title);
                                    message = getString(R.string.lvl_error_not_market_managed_message);
                                    break;
                                case ERROR_SERVER_FAILURE:
                                    title = getString(R.string.lvl_error_server_failure_title);
                                    message = getString(R.string.lvl_error_server_failure_message);
                                    break;
                                case UNKNOWN:
                                    title = getString(R.string.lvl_unknown_error_title);
                                    message = getString(R.string.lvl_unknown_error_message);
                                    break;
                                default:
                                    break;
                            }

                            // The dialog cannot be cancelled, so OK is the only way out, and it
                            // finishes the splash screen without opening any next screen.
                            new AlertDialog.Builder(SplashActivity.this)
                                    .setCancelable(false)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int which) {
                                                    // finish is called only if the activity is not
                                                    // already finishing.
                                                    if (!SplashActivity.this.isFinishing()) {
                                                        finish();
                                                    }
                                                }
                                            })
                                    .show();
                        }
                    }

                    @Override
                    public void onApplicationError(final Checker.ApplicationError error) {
                        // Follows the same pattern as onDontAllow, for errors the checker reports
                        // about the app itself.
                        if (!SplashActivity.this.isFinishing()) {
                            String title = "";
                            String message = "";

                            switch (error) {
                                case ERROR_CONTACTING_SERVER:
                                    title = getString(R.string.lvl_error_contacting_server_title);
                                    message = getString(R.string.lvl_error_contacting_server_message);
                                    break;
                                case ERROR_INVALID_PACKAGE_NAME:
                                    title = getString(R.string.lvl_error_invalid_package_name_title);
                                    message = getString(R.string.lvl_error_invalid_package_name_message);
                                    break;
                                case ERROR_NON_MATCHING_UID:
                                    title = getString(R.string.lvl_error_non_matching_uid_title);
                                    message = getString(R.string.lvl_error_non_matching_uid_message);
                                    break;
                                case UNKNOWN:
                                    title = getString(R.string.lvl_unknown_error_title);
                                    message = getString(R.string.lvl_unknown_error_message);
                                    break;
                                default:
                                    break;
                            }

                            // Stored in the dialog field so onDestroy can dismiss it if the
                            // activity goes away while it is showing.
                            SplashActivity.this.dialog = new AlertDialog.Builder(SplashActivity.this)
                                    .setCancelable(false)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int which) {
                                                    if (!SplashActivity.this.isFinishing()) {
                                                        finish();
                                                    }
                                                }
                                            })
                                    .show();
                        }
                    }
                };
        this.checker = checker;

        // The license check runs in every restricted build unless the license is already
        // verified; only then does the app continue straight on.
        if (MainApp.isRestricted
                && !AppPrefs.isLicenseVerified(getApplicationContext())) {
            // On this path openNextScreen runs only from onAllow; the other callbacks end in a
            // dialog.
            this.checker.check(this.checker.listener);
        } else {
            openNextScreen();
        }

    }//end onCreate

    /**
     * Transforms the Splash screen into one of the next Activities
     */
    private void openNextScreen() {
        // Defaults and version info are updated on every forward, whether or not the license check
        // ran.
        AppPrefs.applyLaunchDefaults(getApplicationContext());

        //Calling latest version update
        VersionChecker.updateLatestVersion(getApplicationContext());

        // Example: a returning user who has since revoked storage access fails this check and is
        // sent through the intro and setup again instead of to the main app.
        if (!AppPrefs.isFirstRun(getApplicationContext())) {
            if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // Unlike the intro path, no task flags are set here; finish takes the splash
                // screen off the back stack.
                startActivity(IntentFactory.createArgusIntent(SplashActivity.this));
                finish();
                return;
            }
        }

        final Intent mainBenefits = new Intent(SplashActivity.this, MainBenefitsActivity.class);
        // Clears the task so Back from the intro does not land on the splash screen.
        mainBenefits.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Asks for no transition animation between the splash screen and the intro.
        SplashActivity.this.overridePendingTransition(0, 0);
        SplashActivity.this.startActivity(mainBenefits);

        finish();

    }//end openNextScreen

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving its window when the activity is
        // destroyed.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        if (this.checker != null) {
            this.checker.destroy();
        }
        super.onDestroy();
    }



}//end class SplashActivity
