/*
 * Shows the help list inside a fragment that carries its own toolbar, for hosts that may have a
 * navigation drawer. onCreateView keeps the bound toolbar and adds the list as a child fragment.
 * onActivityCreated then makes that toolbar the activity's action bar and, if the activity has a
 * drawer layout, attaches a drawer toggle to it. onDestroyView detaches that toggle again.
 */
package de.seltarel.android.apps.argussearch.ui.help;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.mobilesearch.databinding.FragmentHelpContainerBinding;

/**
 * Fragment encapsulating a {@link HelpListFragment}.
 */
public class HelpContainerFragment extends Fragment {

    public static final String CLASS_NAME = HelpContainerFragment.class.getName();

    private Toolbar toolbar;

    private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        final FragmentHelpContainerBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_help_container, container, false);

        // Kept in a field because the toolbar is configured later, in onActivityCreated(). Until onCreateView has
        // run it is null.
        toolbar = binding.toolbar;

        // Child fragments are restored by the child fragment manager after recreation, so the list
        // is added only when there is no saved state.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(binding.contentFrame.getId(), new HelpListFragment(), HelpListFragment.CLASS_NAME)
                    .commit();
        }

        return binding.getRoot();
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            toolbar.setTitle(getString(R.string.activity_label_help));
            activity.setSupportActionBar(toolbar);

            // A host without a drawer_layout view gets the toolbar but no toggle, and both drawer
            // fields stay null.
            final DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            if (drawer != null) {
                final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        activity, drawer, toolbar,
                                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                // syncState sets the toggle icon to match whether the drawer is currently open or
                // closed.
                toggle.syncState();
                drawerLayout = drawer;
                drawerToggle = toggle;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in onActivityCreated, because the drawer belongs to the
        // activity and would otherwise keep holding the toggle and, through it, this fragment's
        // toolbar after the view is gone.
        if (drawerLayout != null && drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
        drawerLayout = null;
        drawerToggle = null;
        super.onDestroyView();
    }
}
