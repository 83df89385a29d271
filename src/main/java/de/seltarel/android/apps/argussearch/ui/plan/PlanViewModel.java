/*
 * Keeps the plan list loader and a BillingHolder over the shared PurchaseRepository alive across
 * configuration changes. PlanFragment reads both fields directly, loading plans from the first and
 * reaching the billing manager through the second.
 */
package de.seltarel.android.apps.argussearch.ui.plan;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import de.seltarel.android.apps.argussearch.billing.PurchaseRepository;
import de.seltarel.android.apps.argussearch.domain.interactor.repositories.BillingHolder;
import de.seltarel.android.apps.argussearch.domain.interactor.repositories.PlanListLoader;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;

public class PlanViewModel extends AndroidViewModel {

    PlanListLoader planRepository;
    BillingHolder planInteractor;

    public PlanViewModel(Application app) {
        super(app);

        planRepository = InteractorFactory.getPlanListLoader(app);
        planInteractor = new BillingHolder(PurchaseRepository
                .getInstance(app));
    }

}
