/*
 * Builds the main activity and finds the start fragment, nested inside the search fragment, so
 * that its home list can be inspected. The list is forced through layout each time, and the first
 * row holding a given view is returned. With nothing indexed, the status row shows 0 of 0. Once
 * the limit is set to 0, the limit card appears with a change-plan button. A ScannedMedia set up
 * before each test provides the media state, and its reset afterwards keeps the tests apart.
 */
package de.seltarel.android.apps.argussearch.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.argus.ArgusActivity;
import de.seltarel.android.apps.argussearch.ui.index.ScannedMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {

    @Before
    public void setUp() throws Exception {
        // The media state is set up before the activity is built so that the activity sees it;
        // reset in tearDown clears it.
        new ScannedMedia("/sdcard/DCIM");
    }

    @After
    public void tearDown() {
        ScannedMedia.reset();
    }

    private static View rowWith(final RecyclerView list, final int viewId) {
        // requestLayout makes the next pass bind the adapter's current items, so rows added since
        // the last layout are found.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        // Searches the laid-out rows in order and returns the first view with the id, or null if
        // no row holds one.
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            final View view = list.getChildAt(i).findViewById(viewId);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The home list shows the index status, and the limit card once the index is at its limit. */
    @Test
    public void homeListShowsStatusAndLimitCard() {
        final ArgusActivity activity = Robolectric.buildActivity(ArgusActivity.class).setup().get();
        // idleFor advances the main looper clock by five seconds, running delayed tasks as well as
        // pending ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        final StartFragment home = (StartFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(de.seltarel.android.apps.argussearch.ui.search.SearchFragment.TAG)
                .getChildFragmentManager().findFragmentByTag(StartFragment.TAG);
        final RecyclerView list = home.getView().findViewById(R.id.recycler_view);
        final TextView progress = (TextView) rowWith(list, R.id.index_progress_text_view);
        assertNotNull(progress);
        // progress_written is formatted with 0 and 0: nothing has been indexed out of nothing.
        assertEquals(activity.getString(R.string.progress_written, 0, 0), progress.getText().toString());

        // A limit of 0 is already reached with an empty index, so the limit card should appear.
        InteractorFactory.getSearchLimitStore(activity).setLimit(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        final View upgrade = rowWith(list, R.id.change_plan_button);
        assertNotNull(upgrade);
        // The title is looked up in the button's parent, which ties it to the card holding the
        // button.
        final TextView title = ((View) upgrade.getParent()).findViewById(R.id.title_text_view);
        assertEquals(activity.getString(R.string.item_title_index_limit_reached), title.getText().toString());
    }
}
