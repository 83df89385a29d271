/*
 * Hosts the app's main screens as tabs of a FragmentTabHost whose own tab strip is hidden, so a
 * navigation drawer drives the switching. A drawer tap closes the drawer and then either switches
 * tabs or starts another activity, and each tab change flows back to update which drawer item is
 * checked. An activity-scoped ArgusViewModel supplies indexing and developer-options state as
 * LiveData. That state drives an optional global indexing switch and the visibility of the
 * developer-options drawer item. Back presses go first to the drawer, then to child fragment back
 * stacks, then to the search tab, and only then to the default handling.
 */
package de.seltarel.android.apps.argussearch.ui.argus;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TabHost;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.help.HelpContainerFragment;
import de.seltarel.android.apps.argussearch.ui.index.IndexFragment;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;
import de.seltarel.android.apps.argussearch.ui.search.SearchFragment;
import de.seltarel.android.apps.argussearch.ui.settings.SettingsTabsFragment;
import de.seltarel.mobilesearch.databinding.ActivityArgusBinding;

/**
 * Activity hosting the main tabs with drawer navigation.
 */
public class ArgusActivity extends AppCompatActivity {

    /**
     * Obtained from the activity-scoped provider in onCreate, so the same instance survives
     * configuration changes and serves all observers registered there.
     */
    private ArgusViewModel viewModel;

    private NavigationView navigationView;
    /**
     * Holds one tab per main screen, each keyed by its fragment's tag; the drawer, onStart and
     * onBackPressed all switch or read tabs through these tags.
     */
    FragmentTabHost tabHost;
    DrawerLayout drawerLayout;
    private FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityArgusBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_argus);
        tabHost = binding.appBarArgus.tabHost;
        drawerLayout = binding.drawerLayout;
        navigationView = binding.navView;
        contentFrame = binding.appBarArgus.contentFrame;

        // setup must run before any addTab call; it names the fragment manager and the content
        // frame into which tab fragments are swapped.
        tabHost.setup(this, getSupportFragmentManager(), contentFrame.getId());

        // Each tag doubles as the indicator label, but the tab strip is hidden below, so only the
        // tag matters for lookups.
        tabHost.addTab(
                tabHost.newTabSpec(SearchFragment.TAG)
                        .setIndicator(SearchFragment.TAG),
                SearchFragment.class, null);
        tabHost.addTab(
                tabHost.newTabSpec(IndexFragment.TAG)
                        .setIndicator(IndexFragment.TAG),
                IndexFragment.class, null);
        tabHost.addTab(
                tabHost.newTabSpec(SettingsTabsFragment.TAG)
                        .setIndicator(SettingsTabsFragment.TAG),
                SettingsTabsFragment.class, null);
        tabHost.addTab(
                tabHost.newTabSpec(HelpContainerFragment.CLASS_NAME)
                        .setIndicator(HelpContainerFragment.CLASS_NAME),
                HelpContainerFragment.class, null);
        // Keeps the drawer's checked item in step with tab switches that do not come from the
        // drawer, such as the return to search on back.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabTag) {
                updateNavSelection(tabTag);
            }
        });

        // With the tab strip hidden, the drawer is the visible way to change tabs.
        tabHost.getTabWidget().setVisibility(View.GONE);

        // Set up drawer in front of the content
        navigationView.bringToFront();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                final int itemId = menuItem.getItemId();
                Runnable runnable = new Runnable() {
                    public void run() {
                        switch (itemId) {
                            case R.id.menu_item_dev_options:
                                IntentFactory.startDevOptionsActivity(ArgusActivity.this);
                                break;
                            case R.id.menu_item_send_feedback:
                                IntentFactory.sendFeedback(ArgusActivity.this);
                                break;
                            case R.id.menu_item_plan:
                                IntentFactory.startPlanActivity(ArgusActivity.this);
                                break;
                            case R.id.menu_item_search:
                                tabHost.setCurrentTabByTag(SearchFragment.TAG);
                                break;
                            case R.id.menu_item_index:
                                tabHost.setCurrentTabByTag(IndexFragment.TAG);
                                break;
                            case R.id.menu_item_settings:
                                tabHost.setCurrentTabByTag(SettingsTabsFragment.TAG);
                                break;
                            case R.id.menu_item_help:
                                tabHost.setCurrentTabByTag(HelpContainerFragment.CLASS_NAME);
                                break;
                            default:
                                break;
                        }
                    }
                };

                // Closing first and posting with zero delay queues the tab switch or activity
                // start behind the current event, so the drawer begins closing before the new
                // content is set up.
                drawerLayout.closeDrawers();
                drawerLayout.postDelayed(runnable, 0);
                // Returning true marks the tapped item as selected in the navigation view,
                // including items that start other activities.
                return true;
            }
        });

        // ViewModel that holds indexingEnabled state
        viewModel = ViewModelProviders.of(this).get(ArgusViewModel.class);

        // Header view of the navigation view; the result is not used
        navigationView.getHeaderView(0);

        // The switch may be absent from this layout, hence the null check; when present it is
        // hidden but still kept in sync with the preference.
        final Switch globalIndexSwitch = findViewById(R.id.global_index_switch);
        if (globalIndexSwitch != null) {
            globalIndexSwitch.setVisibility(View.GONE);
            // Observe LiveData wrapped state of indexingEnabled property
            viewModel.indexingEnabled.observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isEnabled) {
                    // Update indexing enabled switch state
                    if (isEnabled != null) {
                        // Ignoring null avoids unboxing a null Boolean into setChecked.
                        globalIndexSwitch.setChecked(isEnabled);
                    }
                }
            });
            // Notify logic via ViewModel about change in global indexing switch
            globalIndexSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                    // Only writes the preference through the ViewModel; its preference listener
                    // then pushes the value into indexingEnabled, which the observer above
                    // reflects back onto the switch.
                    viewModel.setIndexingEnabled(enabled);
                }
            });
        }

        // Handle state of dev options menu item to be visible or hidden
        viewModel.devOptionsEnabled.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isEnabled) {
                // Shows or hides the developer options entry on every preference change, starting
                // with the value the ViewModel read when it was built.
                MenuItem item = navigationView.getMenu().findItem(R.id.menu_item_dev_options);
                item.setVisible(isEnabled);
            }
        });

        // Start indexing only on a fresh start
        if (savedInstanceState == null) {
            viewModel.startIndexing();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help_feedback, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // IntentFactory handles help and feedback, and its help action starts the help activity
        // rather than switching to the help tab; other items fall through to the default handling.
        return IntentFactory.handleMenuItem(item, this) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Updates items in navigation when app goes from background to foreground
        updateNavSelection(tabHost.getCurrentTabTag());
    }

    /**
     * Checks drawer items by position, so search and index must stay the first two menu entries;
     * for the settings and help tags the current check is left as it is.
     */
    private void updateNavSelection(String tabTag) {
        if (tabTag.equals(SearchFragment.TAG)) {
            navigationView.getMenu().getItem(0).setChecked(true);
        } else if (tabTag.equals(IndexFragment.TAG)) {
            navigationView.getMenu().getItem(1).setChecked(true);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the back press: it is closed and nothing else happens.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            // Loop through all fragments and see if they have handled the back event
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // Fragments that are not visible are skipped.
                if (!fragment.isVisible()) {
                    continue;
                }
                // A visible search fragment refreshes its results on every back press, before its
                // child back stack is checked, even when the press then pops that stack.
                if (fragment instanceof SearchFragment) {
                    ((SearchFragment) fragment).refreshResults();
                }
                FragmentManager children = fragment.getChildFragmentManager();
                // The first visible fragment with entries on its child back stack consumes the
                // press by popping one entry; later fragments are not visited.
                if (children.getBackStackEntryCount() > 0) {
                    // Fragment has indeed handled the back event
                    children.popBackStack();
                    return;
                }
            }
            // No fragment has handled the back event, check if we are in the search fragment
            if (!(getSupportFragmentManager().findFragmentById(contentFrame.getId()) instanceof SearchFragment)) {
                // From any other tab, back returns to search instead of leaving. For example,
                // index tab, back, search tab, back, and only then does the press reach the
                // default handling.
                tabHost.setCurrentTabByTag(SearchFragment.TAG);
            } else {
                // We are already in search fragment, let implicit handling of BACK button occur
                super.onBackPressed();
            }
        }
    }
}
