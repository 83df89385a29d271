/*
 * Only holds a purchase repository in a public final field, set once by the constructor.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.repositories;

import de.seltarel.android.apps.argussearch.billing.PurchaseRepository;

public final class BillingHolder {

    public final PurchaseRepository billingClient;

    public BillingHolder(PurchaseRepository billingClient) {
        this.billingClient = billingClient;
    }

}
