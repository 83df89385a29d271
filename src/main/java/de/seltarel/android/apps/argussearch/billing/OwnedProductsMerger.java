/*
 * Takes the current plans and purchases as one pair so it can serve as a Function; it flags the
 * plans in place and hands the same list back.
 */
package de.seltarel.android.apps.argussearch.billing;

import android.arch.core.util.Function;
import android.util.Pair;

import com.android.billingclient.api.Purchase;

import de.seltarel.android.apps.argussearch.domain.interactor.repositories.model.Plan;

import java.util.List;

/**
 * Marks each plan as purchased when a purchase with the same product id exists.
 */
public final class OwnedProductsMerger implements Function<Pair<List<Plan>, List<Purchase>>, List<Plan>> {

    final PurchaseRepository repository;

    public OwnedProductsMerger(PurchaseRepository repository) {
        this.repository = repository;
    }

    @Override
    public final List<Plan> apply(Pair<List<Plan>, List<Purchase>> input) {
        List<Plan> plans = input.first;
        List<Purchase> purchases = input.second;
        for (Plan plan : plans) {
            // Reset first, so a plan whose id no longer appears among the purchases loses a flag
            // set by an earlier call.
            plan.purchased = false;
            for (Purchase purchase : purchases) {
                // plan.id must not be null, since equals is called on it.
                if (plan.id.equals(purchase.getSku())) {
                    plan.purchased = true;
                    // One match is enough; duplicate purchases of the same id change nothing.
                    break;
                }
            }
        }
        return plans;
    }
}
