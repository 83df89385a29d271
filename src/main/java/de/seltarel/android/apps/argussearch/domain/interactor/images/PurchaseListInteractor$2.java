package de.seltarel.android.apps.argussearch.domain.interactor.images;

import android.arch.core.util.Function;

import de.seltarel.android.apps.argussearch.domain.interactor.repositories.model.Plan;

import java.util.List;

public final class PurchaseListInteractor$2 implements Function<List<Plan>, Boolean> {
    final PurchaseListInteractor owner;

    public PurchaseListInteractor$2(PurchaseListInteractor owner) {
        this.owner = owner;
    }

    @Override
    public final Boolean apply(List<Plan> plans) {
        // Null and empty lists both give false, so callers need no separate null check.
        return plans != null && plans.size() > 0;
    }
}
