/*
 * Loads the plan list through InteractorFactory over a billing client whose purchase flow reports
 * BILLING_UNAVAILABLE. It checks that no plan is purchased and that the default processing limit
 * equals ProductIds.itemLimit. It then checks that a refused purchase leaves the limit at 250.
 */
package de.seltarel.android.apps.argussearch.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Observer;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import de.seltarel.android.apps.argussearch.argusmedia.ArgusMediaDatabase;
import de.seltarel.android.apps.argussearch.domain.interactor.repositories.model.Plan;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plans over the billing stand-in, which knows no purchase. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @Test
    public void plansLoadUnpaidAndARefusedPurchaseLeavesTheLimitAt250() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Holds the value the observer receives; it stays null until the plans arrive.
        final Object[] plans = new Object[1];
        InteractorFactory.getPlanListLoader(context).loadPlans().observeForever(new Observer<List<Plan>>() {
            @Override
            public void onChanged(List<Plan> value) {
                plans[0] = value;
            }
        });
        ArgusMediaDatabase db = ArgusMediaDatabase.getInstance(context);
        // Polls for up to 10 seconds in 50 ms steps, idling the main looper each time, until the
        // plans have arrived and the default limit reads 250. On timeout the loop simply ends, and
        // the asserts below report the failure.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && (plans[0] == null || db.getPlaylistDao().getProcessingCount("default") != 250); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(plans[0]);
        for (Plan plan : (List<Plan>) plans[0]) {
            assertFalse(plan.id, plan.purchased);
        }
        // The loop waits for 250, so this holds only while ProductIds.itemLimit is 250.
        assertEquals(ProductIds.itemLimit, db.getPlaylistDao().getProcessingCount("default"));

        // -1 shows that LaunchPurchaseFlow has not yet written a response code.
        int[] result = {-1};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity hosts the flow, and the product id and the "inapp" type go to the
        // billing manager.
        new LaunchPurchaseFlow(PurchaseRepository.getInstance(context).billingManager,
                "de.seltarel.android.apps.argussearch_index_contingent_plus_1000", "inapp", result, activity).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BillingClient.BillingResponse.BILLING_UNAVAILABLE, result[0]);
        // The refused purchase must leave the limit where the loop found it.
        assertEquals(250, db.getPlaylistDao().getProcessingCount("default"));
    }
}
