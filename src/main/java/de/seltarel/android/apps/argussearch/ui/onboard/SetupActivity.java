/*
 * Runs the second half of onboarding: a two-page pager that first asks for storage access and then
 * shows index selection, ending in a button that opens the main app. Page and button visibility
 * follow the state of the activity-scoped SetupViewModel, which CustomSlideFragment sets to
 * PERMISSION_GRANTED. Because the ViewModel outlives rotation, the observer gets the last state
 * again and restores the right page. Pressing the button launches the main app in a fresh task and
 * then clears first run and marks setup finished, so later launches from the splash screen skip
 * onboarding while storage permission is held.
 */
package de.seltarel.android.apps.argussearch.ui.onboard;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.data.sync.mediastore.MediaStoreChangeReceiver;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;
import de.seltarel.android.apps.argussearch.ui.onboard.setup.SetupViewModel;
import de.seltarel.android.apps.argussearch.ui.onboard.setup.indexable_selection.IndexSelectionFragment;
import de.seltarel.android.apps.argussearch.ui.onboard.setup.slide.CustomSlideFragment;
import de.seltarel.android.apps.argussearch.utils.toUtils.NoSwipePager;
import de.seltarel.mobilesearch.databinding.ActivitySetupBinding;

/**
 * Onboarding setup screen with a two-page, non-swipeable pager.
 */
public class SetupActivity extends AppCompatActivity {

    /**
     * Holds the fully qualified class name of this activity.
     */
    public static String CLASS_NAME = SetupActivity.class.getName();

    private NoSwipePager pager;
    private FloatingActionButton fab;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActivitySetupBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_setup);

        this.pager = binding.viewPager;
        this.pager.setAdapter(new SetupPagerAdapter(this.getSupportFragmentManager()));
        // Paging is disabled so the user cannot reach index selection before the permission step
        // reports success; only the observer below changes pages.
        this.pager.setPagingEnabled(false); // No swiping allowed here
        this.fab = binding.doneButton;

        final SetupViewModel myViewModel =
                ViewModelProviders.of(this).get(SetupViewModel.class);

        // The button stays hidden before any state arrives; the FIRST case hides it again and also
        // sets it GONE.
        this.fab.hide(null);

        myViewModel.state.observe(this, new Observer<SetupViewModel.State>() {
            @Override
            public void onChanged(final SetupViewModel.State state) {
                // Null values are ignored and leave the page and the button as they are.
                if (state == null) {
                    return;
                }

                switch (state) {
                    case FIRST:
                        // Initial state
                        fab.hide(null);
                        pager.setCurrentItem(0);
                        fab.setVisibility(View.GONE);
                        break;

                    case PERMISSION_GRANTED:
                        fab.show(null);
                        // A media store refresh is requested as soon as storage can be read,
                        // before index selection is shown.
                        MediaStoreChangeReceiver.requestUpdate(SetupActivity.this);
                        pager.setCurrentItem(1);

                        fab.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        });

        binding.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                binding.doneButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                    @Override
                    public void onHidden(final FloatingActionButton fab) {
                        super.onHidden(fab);

                        final Intent startMainAppIntent = IntentFactory.createArgusIntent(SetupActivity.this);
                        // NEW_TASK together with CLEAR_TASK drops the onboarding screens, so Back
                        // from the main app does not return here.
                        startMainAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        SetupActivity.this.startActivity(startMainAppIntent);

                        // The preferences are written only after the main app has been started,
                        // and only once the button's hide animation has finished.
                        AppPrefs.clearFirstRun(
                                SetupActivity.this.getApplicationContext()
                        );

                        AppPrefs.setSetupFinished(
                                SetupActivity.this.getApplicationContext(),
                                true
                        );
                    }

                });
            }
        });
    }//end onCreate


    /**
     * Pager adapter for the setup pages of this {@link SetupActivity}
     */
    static final class SetupPagerAdapter extends FragmentPagerAdapter {

        SetupPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }//end constructor

        @Override
        public int getCount() {
            return 2;
        }//end getCount

        @Override
        public Fragment getItem(final int position) {
            // getCount returns 2, so only positions 0 and 1 are requested; any other value falls
            // through to the permission slide.
            switch (position) {
                case 1:
                    return IndexSelectionFragment.newInstance();

                case 0:
                default:
                    return CustomSlideFragment.newInstance();
            }//end switch
        }//end getItem

    }//end static class SetupPagerAdapter


}//end class SetupActivity
