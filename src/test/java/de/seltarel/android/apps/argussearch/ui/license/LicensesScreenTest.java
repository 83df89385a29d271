/*
 * Tests the open-source licence screens with Rx IO and main-thread work run synchronously on the
 * test thread. The first test starts from the settings screen, finds the general-settings tab
 * among the tab fragment's children, and clicks its licences preference. It then opens the licence
 * list, locates the RxAndroid row and follows it to the licence text. The second test recreates
 * the licence screen and checks that its text and toolbar title survive.
 */
package de.seltarel.android.apps.argussearch.ui.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.settings.GeneralSettingsFragment;
import de.seltarel.android.apps.argussearch.ui.settings.SettingsActivity;
import de.seltarel.android.apps.argussearch.ui.settings.SettingsTabsFragment;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LicensesScreenTest {

    @Before
    public void setUp() {
        // Only the IO and main-thread schedulers are replaced. The computation scheduler keeps its
        // default.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** The licences list (from the general settings) shows the libraries; tapping one opens its licence text. */
    @Test
    public void licenceListOpensLicenceText() {
        // opened from the licences entry of the general settings tab
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment tabs = settings.getSupportFragmentManager().findFragmentByTag(SettingsTabsFragment.TAG);
        // Scans the tab fragment's children for the general-settings tab, keeping the last match.
        // If none matches, findPreference throws on null.
        GeneralSettingsFragment general = null;
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (fragment instanceof GeneralSettingsFragment) {
                general = (GeneralSettingsFragment) fragment;
            }
        }
        // Clicking the preference starts the licence list, which is then read from the
        // started-activity queue.
        general.findPreference(settings.getString(R.string.pref_open_source_licenses_key)).performClick();
        final Intent licences = shadowOf(settings).getNextStartedActivity();
        assertEquals(LicensesActivity.class.getName(), licences.getComponent().getClassName());

        final LicensesActivity activity = Robolectric.buildActivity(LicensesActivity.class, licences).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // An exact 20000-pixel height lets the list lay out every row at once, so the RxAndroid
        // row is a child wherever it sits.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);

        View rxAndroidRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            final TextView title = list.getChildAt(i).findViewById(R.id.title_text_view);
            // Row titles begin with the library name and a colon, and the last matching row is
            // kept.
            if (title.getText().toString().startsWith("RxAndroid:")) {
                rxAndroidRow = list.getChildAt(i);
            }
        }
        assertNotNull(rxAndroidRow);
        rxAndroidRow.performClick();

        final Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), opened.getComponent().getClassName());
        // The library name travels to the licence screen as an intent extra.
        assertTrue(opened.getStringExtra(LicenseActivity.EXTRA_LIBRARY_NAME).startsWith("RxAndroid:"));

        // The licence text is set during setup, so no looper idling is needed before reading it.
        final LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class, opened).setup().get();
        final TextView text = licence.findViewById(R.id.license_description_text_view);
        assertTrue(text.getText().toString().startsWith("Licensed under the Apache License, Version 2.0"));
    }

    /** A rotation keeps the licence text and the library name on the licence screen. */
    @Test
    public void licenceTextSurvivesRecreation() {
        // recreate mimics a configuration change such as a rotation. The name and text must then
        // come back from the intent or saved state rather than from the earlier instance.
        final ActivityController<LicenseActivity> licence = Robolectric.buildActivity(LicenseActivity.class,
                LicenseActivity.createIntent(RuntimeEnvironment.getApplication(), "Glide", "Copyright 2014 Google")).setup();
        licence.recreate();
        final TextView text = licence.get().findViewById(R.id.license_description_text_view);
        assertEquals("Copyright 2014 Google", text.getText().toString());
        final Toolbar toolbar = licence.get().findViewById(R.id.toolbar);
        assertEquals("Glide", toolbar.getTitle().toString());
    }
}
