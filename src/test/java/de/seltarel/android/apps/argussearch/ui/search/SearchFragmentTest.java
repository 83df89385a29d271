/*
 * Drives the search bar of ArgusActivity's SearchFragment with an Enter press on an empty input.
 * It expects a dialog with the empty-query message and no current results fragment. StartFragment
 * must still fill the child content container, and the child back stack must be empty.
 */
package de.seltarel.android.apps.argussearch.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.argus.ArgusActivity;
import de.seltarel.android.apps.argussearch.ui.home.StartFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /** Submitting an empty query shows its message and starts no search. */
    @Test
    public void emptyQueryShowsMessageAndStartsNoSearch() {
        final ArgusActivity activity = Robolectric.buildActivity(ArgusActivity.class).setup().get();
        // The search fragment is attached as the activity is set up; idling first makes sure it
        // can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        final SearchFragment search = (SearchFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SearchFragment.TAG);
        final View input = search.getView().findViewById(R.id.search_bar_text);
        // A full press is dispatched, down and then up, so a listener reacting to either event is
        // exercised.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestDialog returns the most recently shown dialog; android.R.id.message is the
        // framework view that holds an alert dialog's message text.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.dialog_message_search_query_empty), message.getText().toString());
        assertNull(search.getCurrentResultsFragment());
        assertEquals(StartFragment.class,
                search.getChildFragmentManager().findFragmentById(R.id.content).getClass());
        // An empty child back stack shows no transaction was pushed, so the start screen was never
        // replaced.
        assertEquals(0, search.getChildFragmentManager().getBackStackEntryCount());
    }
}
