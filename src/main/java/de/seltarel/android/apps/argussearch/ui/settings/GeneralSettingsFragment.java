/*
 * Builds the General settings page from pref_general and attaches click handlers to its entries:
 * version, help, feedback, privacy policy, open-source licenses and dev options. Taps on the
 * version row add to the static AppCounter.counter when MainApp.devOptionsEnabled is set. Once the
 * count passes 9, dev options are switched on through AppPrefs. preferenceChangeListener then
 * shows or hides devOptionsPreference, but only while it is registered between onResume() and
 * onDestroy(). onCreatePreferences must run before the listener can reach devOptionsPreference.
 * The home menu item becomes a back press on the host activity.
 */
package de.seltarel.android.apps.argussearch.ui.settings;

import android.os.Bundle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import de.seltarel.android.apps.argussearch.MainApp;
import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.license.LicensesActivity;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;
import de.seltarel.android.apps.AppCounter;
import de.seltarel.android.logging.Logger2;
import de.seltarel.mobilesearch.BuildConfig;

import java.io.InputStream;

public final class GeneralSettingsFragment extends PreferenceFragmentCompat {
    /**
     * Kept as a field, unlike the other entries, because preferenceChangeListener needs it after
     * onCreatePreferences has returned.
     */
    private Preference devOptionsPreference;

    /**
     * Acts only on pref_dev_options_key and ignores every other key. It reads the flag again
     * through AppPrefs rather than from the passed preferences, so visibility follows what
     * AppPrefs.isDevOptionsEnabled reports.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                    if (key.equals(getString(R.string.pref_dev_options_key))) {
                        boolean devOptionsEnabled = AppPrefs.isDevOptionsEnabled(getContext());
                        // devOptionsPreference stays null until onCreatePreferences has looked it up, and
                        // also when pref_general has no such entry.
                        if (devOptionsPreference != null) {
                            devOptionsPreference.setVisible(devOptionsEnabled);
                        }
                    }
                }
            };

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Without this call onOptionsItemSelected would not receive menu items, including the home
        // item handled below.
        setHasOptionsMenu(true);
        // Every findPreference call below depends on this tree being inflated first. Each lookup
        // is null-checked because a key missing from the XML yields null.
        setPreferencesFromResource(R.xml.pref_general, rootKey);
        Preference appVersionPreference = findPreference(getString(R.string.pref_app_version_key));
        if (appVersionPreference != null) {
            // The summary shows the build's version name from BuildConfig.
            appVersionPreference.setSummary(BuildConfig.VERSION_NAME);
            appVersionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {
                    // Taps are counted only while MainApp.devOptionsEnabled is set; otherwise the
                    // click is consumed and nothing changes.
                    if (MainApp.devOptionsEnabled) {
                        // The counter is static, so taps add up across instances of this fragment
                        // for as long as the process keeps the value. Example: starting from 0,
                        // the tenth tap makes it 10, which passes the > 9 check.
                        AppCounter.counter++;
                        Context applicationContext = preference.getContext().getApplicationContext();
                        // The counter is not reset here. Every tap after the threshold enables dev
                        // options again and shows the toast again.
                        if (AppCounter.counter > 9) {
                            // If this write changes pref_dev_options_key while
                            // preferenceChangeListener is registered, the dev-options entry
                            // becomes visible without rebuilding the page.
                            AppPrefs.enableDevOptions(applicationContext);
                            Toast.makeText(applicationContext, "dev options activated",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    // Returning true marks the click as handled, whether or not it was counted.
                    return true;
                }
            });
        }

        Preference helpPreference = findPreference(getString(R.string.pref_help_key));
        if (helpPreference != null) {
            helpPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {
                    IntentFactory.startHelpActivity(getContext());
                    return true;
                }
            });
        }
        Preference feedbackPreference = findPreference(getString(R.string.pref_send_feedback_key));
        if (feedbackPreference != null) {
            feedbackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {
                    IntentFactory.sendFeedback(getActivity());
                    return true;
                }
            });
        }
        Preference privacyPreference = findPreference(getString(R.string.pref_privacy_policy_key));
        if (privacyPreference != null) {
            privacyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {
                    // The raw privacy_policy resource is read into a single byte array sized by
                    // available(). The bytes are turned into a String and loaded into a WebView as
                    // text/html, and the WebView becomes the body of a dialog.
                    Context context = getActivity();
                    InputStream inputStream = null;
                    try {
                        inputStream = context.getResources().openRawResource(R.raw.privacy_policy);
                        byte[] bytes = new byte[inputStream.available()];
                        inputStream.read(bytes);
                        String data = new String(bytes);
                        WebView webView = new WebView(context);
                        webView.loadData(data, "text/html", "utf-8");
                        // With an empty title the dialog shows only the WebView and the ok button.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("").setView(webView);
                        // positive button text and listener
                        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } catch (Exception e) {
                        // Any exception while reading or building the dialog is logged and no
                        // dialog appears; the click still returns true.
                        Logger2.logError("Privacy Policy", "error while loading privacy policy", e);
                    } finally {
                        // The stream is closed whether or not loading succeeded, and a failure
                        // while closing is ignored.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    return true;
                }
            });
        }

        Preference licensesPreference = findPreference(getString(R.string.pref_open_source_licenses_key));
        if (licensesPreference != null) {
            licensesPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {
                    // getActivity() is used without a null check, so this click expects the
                    // fragment to be attached.
                    FragmentActivity activity = getActivity();
                    activity.startActivity(new Intent(activity, LicensesActivity.class));
                    return true;
                }
            });
        }

        // The starting visibility comes from the stored flag; later changes arrive only through
        // preferenceChangeListener.
        devOptionsPreference = findPreference(getString(R.string.pref_dev_options_key));
        if (devOptionsPreference != null) {
            devOptionsPreference.setVisible(AppPrefs.isDevOptionsEnabled(getContext()));
            devOptionsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {
                    IntentFactory.startDevOptionsActivity(getActivity());
                    return true;
                }
            });
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registered here and removed in onDestroy(), so changes are seen only between those two calls.
        AppPrefs.registerPreferenceListener(getContext(), preferenceChangeListener);
    }

    @Override
    public final void onDestroy() {
        // Removed before super.onDestroy(), the reverse of the order in onResume().
        AppPrefs.unregisterPreferenceListener(getContext(), preferenceChangeListener);
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final boolean value;
        // Up/home turns into a back press on the host activity; any other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            value = true;
        } else {
            value = super.onOptionsItemSelected(item);
        }
        return value;
    }
}
