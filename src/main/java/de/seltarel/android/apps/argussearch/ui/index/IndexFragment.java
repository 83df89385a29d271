/*
 * Builds the index screen: a pager with two tabs, device folders first and images second, a
 * toolbar and a navigation drawer toggle. onCreateView inflates the layout, connects the tab bar
 * to the pager and stores the toolbar. onActivityCreated, which runs later, installs that toolbar
 * as the activity's action bar and attaches a drawer toggle when the activity has a drawer.
 * onDestroyView detaches that toggle from the drawer.
 */
package de.seltarel.android.apps.argussearch.ui.index;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.databinding.DataBindingUtil;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.index.devicefolders.DeviceFoldersFragment;
import de.seltarel.android.apps.argussearch.ui.index.images.ImagesFragment;
import de.seltarel.android.apps.argussearch.utils.toUtils.NoSwipePager;
import de.seltarel.mobilesearch.databinding.FragmentIndexBinding;

public class IndexFragment extends Fragment {

    // region INNER CLASSES ========================================================================

    static final class TabsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Used only to resolve the tab title strings.
         */
        private final Context context;

        TabsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment;
            // Position 1 is the images tab; every other position, in practice 0, is the device
            // folders tab. FragmentPagerAdapter only calls this when the fragment manager holds no
            // fragment for that position yet.
            switch (position) {
                case 1:
                    fragment = new ImagesFragment();
                    break;
                default:
                    fragment = new DeviceFoldersFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public final int getCount() {
            // Must stay in step with the cases in getItem and getPageTitle.
            return 2;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            String title;

            switch (position) {
                case 1:
                    title = context.getString(R.string.tab_layout_item_images);
                    break;
                default:
                    title = context.getString(R.string.tab_layout_item_device_folder);
                    break;
            }

            return title;
        }
    }

    // endregion


    // region VARIABLE DECLARATION =================================================================

    public static final String TAG = IndexFragment.class.getName();

    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;

    // endregion


    // region LIFECYCLE METHODS ====================================================================

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentIndexBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_index, container, false);

        // The child fragment manager nests the tab fragments inside this fragment, so they follow
        // its lifecycle.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager(), getContext());
        NoSwipePager viewPager = binding.viewPager;
        viewPager.setAdapter(adapter);

        // The tab bar builds its tabs from the adapter's getPageTitle values.
        binding.tabLayout.setupWithViewPager(viewPager);

        // Kept for onActivityCreated, which needs the activity and so cannot run in this method.
        toolbar = binding.toolbar;

        return binding.getRoot();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be an AppCompatActivity; any other activity throws a
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);

            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            // Without a drawer in the activity layout no toggle is created, and drawerToggle stays
            // null.
            if (drawer != null) {
                drawerToggle = new ActionBarDrawerToggle(activity, drawer, toolbar,        R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(drawerToggle);
                // Makes the toggle's indicator match whether the drawer is currently open.
                drawerToggle.syncState();
            }
        }
    }

    @Override
    public final void onDestroyView() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
            // Removing the toggle stops the drawer from holding a listener tied to this fragment's
            // old toolbar after the view is gone.
            if (drawer != null && drawerToggle != null) {
                drawer.removeDrawerListener(drawerToggle);
            }
        }

        super.onDestroyView();
    }

    // endregion

}
