/*
 * Builds the main activity and checks that choosing index and settings in the navigation drawer
 * switches the tab host's tab and closes the drawer. Back from the settings tab then lands on the
 * search tab again.
 */
package de.seltarel.android.apps.argussearch.ui.argus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.index.IndexFragment;
import de.seltarel.android.apps.argussearch.ui.search.SearchFragment;
import de.seltarel.android.apps.argussearch.ui.settings.SettingsTabsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArgusActivityTest {

    /** The drawer switches the tabs; back returns to the search tab. */
    @Test
    public void drawerSwitchesTabs() {
        final ArgusActivity activity = Robolectric.buildActivity(ArgusActivity.class).setup().get();
        // The setup posts work to the main looper; idling it gives the tab host its first tab
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        final FragmentTabHost tabs = activity.tabHost;
        final NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(SearchFragment.TAG, tabs.getCurrentTabTag());

        // Selects the menu item the same way a tap in the drawer would, running the navigation
        // view's listener.
        nav.getMenu().performIdentifierAction(R.id.menu_item_index, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IndexFragment.TAG, tabs.getCurrentTabTag());
        // Choosing an item also closes the start-side drawer.
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        nav.getMenu().performIdentifierAction(R.id.menu_item_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsTabsFragment.TAG, tabs.getCurrentTabTag());

        // Back is pressed from the settings tab and must land on search, not on the index tab
        // visited before.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SearchFragment.TAG, tabs.getCurrentTabTag());
    }
}
