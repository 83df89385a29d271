/*
 * Builds a live, price-ordered plan list: owned products and purchases from the purchase
 * repository are combined, merged into plans by OwnedProductsMerger, then sorted.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.repositories;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;

import de.seltarel.android.apps.argussearch.billing.OwnedProductsMerger;
import de.seltarel.android.apps.argussearch.billing.PurchaseRepository;
import de.seltarel.android.apps.argussearch.domain.interactor.repositories.model.Plan;
import de.seltarel.android.apps.argussearch.utils.toUtils.LiveDataCombiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlanListLoader {

    private final PurchaseRepository billingClient;

    public PlanListLoader(PurchaseRepository billingClient) {
        this.billingClient = billingClient;
    }

    public LiveData<List<Plan>> loadPlans() {
        // Transformations.map applies both the merger and the sort on the main thread each time
        // the combined LiveData emits.
        return Transformations.map(Transformations.map(LiveDataCombiner.combine(billingClient.ownedProducts, billingClient.purchases), new OwnedProductsMerger(billingClient)), new Function<List<Plan>, List<Plan>>() {
            @Override
            public List<Plan> apply(List<Plan> input) {
                // Sorts a copy, so the list the merger produced keeps its own order.
                List<Plan> sorted = new ArrayList<>(input);
                Collections.sort(sorted, new Comparator<Plan>() {
                    @Override
                    public int compare(Plan o1, Plan o2) {
                        // Prices compare in String order, character by character, not by numeric
                        // amount.
                        return o1.price.compareTo(o2.price);
                    }
                });
                return sorted;
            }
        });
    }

}
