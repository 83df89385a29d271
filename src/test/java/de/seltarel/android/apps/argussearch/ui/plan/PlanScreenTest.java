/*
 * Builds PlanActivity under Robolectric and checks that IntentFactory.startPlanActivity targets
 * that activity. It then asserts the screen's empty state: no adapter items, a hidden list and a
 * visible empty-text view.
 */
package de.seltarel.android.apps.argussearch.ui.plan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanScreenTest {

    /** The plan screen opens from the navigation; the billing stand-in sells nothing, so no plan is shown as bought. */
    @Test
    public void planListShowsNoPurchase() {
        final PlanActivity activity = Robolectric.buildActivity(PlanActivity.class).setup().get();
        IntentFactory.startPlanActivity(activity);
        // Robolectric only records the started intent; no second activity is launched, so the
        // checks below run against the activity built above.
        assertEquals(PlanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Lets posted work such as filling the list finish before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text_view).getVisibility());
    }
}
