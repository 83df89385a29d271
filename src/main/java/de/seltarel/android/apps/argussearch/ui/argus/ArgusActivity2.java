/*
 * Shows the same tab fragments as the drawer-based activity but switches them from a bottom
 * navigation bar and the options menu. Both the bar and the menu route through onNavItemSelected,
 * which maps an item id to a tab tag or an activity launch. The activity-scoped ArgusViewModel
 * feeds the optional global indexing switch. A back press first pops a child fragment back stack,
 * then returns to the search tab, then falls to the default behaviour.
 */
package de.seltarel.android.apps.argussearch.ui.argus;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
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
import de.seltarel.mobilesearch.databinding.ActivityArgus2Binding;

/**
 * Activity hosting the main tabs with bottom navigation.
 */
public class ArgusActivity2 extends AppCompatActivity {

    /**
     * Activity-scoped, so it survives configuration changes and is shared by the observers
     * registered in onCreate.
     */
    private ArgusViewModel viewModel;

    private BottomNavigationView bottomNav;
    private FragmentTabHost tabHost;
    private FrameLayout contentFrame;

    private static void onTabSelected(String tabId) {
        if (!tabId.equals(SearchFragment.TAG)) {
            tabId.equals(IndexFragment.TAG);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityArgus2Binding binding = DataBindingUtil.setContentView(this, R.layout.activity_argus2);
        bottomNav = binding.bottomNavigationView;
        tabHost = binding.appBarArgus.tabHost;
        contentFrame = binding.appBarArgus.contentFrame;

        // Forces the content frame and the bottom bar visible whatever the layout declares.
        binding.appBarArgus.contentFrame.setVisibility(View.VISIBLE);
        binding.bottomNavigationView.setVisibility(View.VISIBLE);

        // setup has to come before the addTab calls; tab fragments are placed into the content
        // frame.
        tabHost.setup(this, getSupportFragmentManager(), contentFrame.getId());

        // Tags double as hidden indicator labels and are the keys that onNavItemSelected and
        // onBackPressed use to switch tabs.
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
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                onTabSelected(tabId);
            }
        });
        // With the tab strip hidden, the bottom bar and the options menu are the visible ways to
        // change tabs.
        tabHost.getTabWidget().setVisibility(View.GONE);

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The returned flag tells the bottom bar whether to show the item as selected; an
                // unmapped id returns false and leaves the selection as it was.
                return onNavItemSelected(item);
            }
        });

        // ViewModel that holds indexingEnabled state
        viewModel = ViewModelProviders.of(this).get(ArgusViewModel.class);

        // The switch may be missing from this layout, hence the null check; when present it stays
        // hidden but is still bound to the preference both ways.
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
                    // Writes the preference only; the ViewModel's preference listener then updates
                    // indexingEnabled, which the observer above mirrors onto the switch.
                    viewModel.setIndexingEnabled(enabled);
                }
            });
        }

        viewModel.devOptionsEnabled.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isEnabled) {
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
        getMenuInflater().inflate(R.menu.menu_activity_argus, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Options menu items share the bottom bar's mapping; an id the mapping does not know
        // returns false and falls through to the default handling.
        return onNavItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Updates items in navigation when app goes from background to foreground
        onTabSelected(tabHost.getCurrentTabTag());
    }

    @Override
    public void onBackPressed() {
        // Loop through all fragments and see if they have handled the back event
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (!fragment.isVisible()) {
                continue;
            }
            // A visible search fragment refreshes on every back press, whether or not the press
            // later pops a child back stack.
            if (fragment instanceof SearchFragment) {
                ((SearchFragment) fragment).refreshResults();
            }
            FragmentManager children = fragment.getChildFragmentManager();
            // There is no drawer to close first here; the first visible fragment with child back
            // stack entries pops one and ends the handling.
            if (children.getBackStackEntryCount() > 0) {
                // Fragment has indeed handled the back event
                children.popBackStack();
                return;
            }
        }
        // No fragment has handled the back event, check if we are in the search fragment
        if (!(getSupportFragmentManager().findFragmentById(contentFrame.getId()) instanceof SearchFragment)) {
            // Other tabs return to search on back; from search the press goes to the default
            // handling. For example, help tab, back, search tab, back, default handling.
            tabHost.setCurrentTabByTag(SearchFragment.TAG);
        } else {
            // We are already in search fragment, let implicit handling of BACK button occur
            super.onBackPressed();
        }
    }

    /**
     * Tab ids switch tabs and the plan and developer-options ids start activities, each returning
     * true; help switches to the help tab here rather than starting the help activity, and any
     * other id returns false.
     */
    public final boolean onNavItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_search) {
            tabHost.setCurrentTabByTag(SearchFragment.TAG);
        } else if (itemId == R.id.menu_item_index) {
            tabHost.setCurrentTabByTag(IndexFragment.TAG);
        } else if (itemId == R.id.menu_item_settings) {
            tabHost.setCurrentTabByTag(SettingsTabsFragment.TAG);
        } else if (itemId == R.id.menu_item_help) {
            tabHost.setCurrentTabByTag(HelpContainerFragment.CLASS_NAME);
        } else if (itemId == R.id.menu_item_plan) {
            IntentFactory.startPlanActivity(this);
        } else if (itemId == R.id.menu_item_dev_options) {
            IntentFactory.startDevOptionsActivity(this);
        } else {
            return false;
        }
        return true;
    }
}
