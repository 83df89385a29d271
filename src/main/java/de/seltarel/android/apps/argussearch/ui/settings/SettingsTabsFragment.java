/*
 * Shows the three settings pages as tabs. onCreateView binds fragment_settings, gives its
 * ViewPager a SettingsPagerAdapter on the child fragment manager, and links the tab layout to the
 * pager. onActivityCreated makes the toolbar the activity's action bar and attaches a drawer
 * toggle if the activity layout has a drawer_layout. onDestroyView removes that toggle again. The
 * adapter builds the General, Search and Indexing fragments by position.
 */
package de.seltarel.android.apps.argussearch.ui.settings;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.databinding.DataBindingUtil;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.mobilesearch.databinding.FragmentSettingsBinding;

public class SettingsTabsFragment extends Fragment {

    public static final String TAG = SettingsTabsFragment.class.getName();
    /**
     * Assigned in onCreateView and used in onActivityCreated, which runs after the view exists.
     */
    private Toolbar toolbar;
    /**
     * This field and drawerToggle are set only when the host has a drawer_layout, and both are
     * cleared in onDestroyView.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    public SettingsTabsFragment() {
        // Required empty public constructor
    }

    /**
     * An empty Bundle is passed to setArguments; this class reads no arguments.
     */
    public static SettingsTabsFragment newInstance() {
        Bundle args = new Bundle();

        SettingsTabsFragment fragment = new SettingsTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSettingsBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false);
        toolbar = binding.toolbar;
        ViewPager viewPager = binding.viewPager;

        // The child fragment manager makes the page fragments belong to this fragment, so they go
        // away along with it.
        SettingsPagerAdapter adapter = new SettingsPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(adapter);

        // Tabs take their titles from SettingsPagerAdapter.getPageTitle, in adapter order.
        binding.tabLayout.setupWithViewPager(viewPager);

        return binding.getRoot();
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // The cast assumes the host is an AppCompatActivity, as SettingsActivity is.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            // toolbar was assigned when the view was built in onCreateView.
            toolbar.setTitle(getString(R.string.title_activity_settings));
            activity.setSupportActionBar(toolbar);

            // findViewById returns null when the activity layout has no drawer_layout; then no
            // toggle is made and the toolbar serves only as the action bar.
            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = null;
            if (drawer != null) {
                // The toggle links the toolbar's navigation button to the drawer; the two strings
                // are its accessibility descriptions for opening and closing.
                toggle = new ActionBarDrawerToggle(activity, drawer, toolbar,        R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                // syncState sets the indicator to match whether the drawer is open at this moment.
                toggle.syncState();
                drawerLayout = drawer;
                drawerToggle = toggle;
            }
        }

    }

    @Override
    public void onDestroyView() {
        // The drawer belongs to the activity and outlives this view. The toggle is removed from it
        // before the references are cleared, so the drawer stops calling a toggle tied to the old
        // toolbar.
        if (drawerLayout != null && drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
        drawerLayout = null;
        drawerToggle = null;
        super.onDestroyView();
    }

    /**
     * Positions 0 to 2 map to General, Search and Indexing; getCount, getItem and getPageTitle must stay in step.
     */
    public static final class SettingsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Used only to look up page titles in getPageTitle.
         */
        private final Context context;

        SettingsPagerAdapter(FragmentManager fm, Context context) {
            // FragmentStatePagerAdapter can destroy off-screen pages and keep only their saved
            // state, and it calls getItem again when such a page returns.
            super(fm);
            this.context = context;
        }

        @Override
        public final int getCount() {
            // Must equal the number of cases in getItem and getPageTitle; any other position throws
            // IllegalArgumentException.
            return 3;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment value;
            switch (position) {
                case 0:
                    // A new fragment is built on every call; the position order must match the
                    // titles in getPageTitle.
                    value = new GeneralSettingsFragment();
                    break;
                case 1:
                    value = new SearchSettingsFragment();
                    break;
                case 2:
                    value = new IndexingSettingsFragment();
                    break;
                default:
                    throw new IllegalArgumentException("position " + position + " is not supported");
            }
            return value;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Example: position 2 gives the pref_header_analyse title, which labels the Indexing
            // page that getItem builds for the same position.
            switch (position) {
                case 0:
                    return context.getString(R.string.pref_header_general);
                case 1:
                    return context.getString(R.string.pref_header_search);
                case 2:
                    return context.getString(R.string.pref_header_analyse);
            }
            throw new IllegalArgumentException("position " + position + " is not supported");
        }
    }
}
