/*
 * Supplies two Function steps for plan lists. UnpurchasedInAppFilter narrows a list to in-app
 * plans not yet bought, and NonEmptyCheck turns a list into a yes/no answer. Chained in that
 * order, they tell whether any unbought in-app plan remains.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.images;

import android.arch.core.util.Function;

import de.seltarel.android.apps.argussearch.billing.ProductIds;
import de.seltarel.android.apps.argussearch.domain.interactor.repositories.PlanListLoader;
import de.seltarel.android.apps.argussearch.domain.interactor.repositories.model.Plan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Only holds the plan loader; the filtering lives in the nested UnpurchasedInAppFilter and NonEmptyCheck.
 */
public final class PurchaseListInteractor {

    public final PlanListLoader repository;


    public PurchaseListInteractor(final PlanListLoader plans) {
        this.repository = plans;
    }

    /**
     * Keeps the in-app plans that have not been purchased yet.
     */
    public static final class UnpurchasedInAppFilter implements Function<List<Plan>, List<Plan>> {
        final PurchaseListInteractor owner;

        public UnpurchasedInAppFilter(PurchaseListInteractor owner) {
            this.owner = owner;
        }

        @Override
        public final List<Plan> apply(List<Plan> plans) {
            // Input order is kept, and ProductIds.getSkus("inapp") is called once per plan. A null
            // list throws NullPointerException at iterator(), while an empty list yields an empty
            // list. For example, plan A (in-app, bought) and plan B (in-app, not bought) yield
            // [B].
            ArrayList result = new ArrayList();
            Iterator iterator = plans.iterator();
            while (iterator.hasNext()) {
                Plan plan = (Plan) iterator.next();
                if ((ProductIds.getSkus("inapp").contains(plan.id)) && (!plan.purchased)) {
                    result.add(plan);
                }
            }
            return (List) result;
        }
    }

    public static final class NonEmptyCheck implements Function<List<Plan>, Boolean> {
        final PurchaseListInteractor owner;

        public NonEmptyCheck(PurchaseListInteractor owner) {
            this.owner = owner;
        }

        @Override
        public final Boolean apply(List<Plan> plans) {
            // Null and empty both give false, so a missing list reads the same as a list with
            // nothing in it.
            return plans != null && plans.size() > 0;
        }
    }
}
