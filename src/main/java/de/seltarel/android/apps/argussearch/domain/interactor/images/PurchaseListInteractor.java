package de.seltarel.android.apps.argussearch.domain.interactor.images;

import de.seltarel.android.apps.argussearch.domain.interactor.repositories.PlanListLoader;

/**
 * Only holds the plan loader; the filtering lives in the numbered helpers.
 */
public final class PurchaseListInteractor {

    public final PlanListLoader repository;


    public PurchaseListInteractor(final PlanListLoader plans) {
        this.repository = plans;
    }
}
