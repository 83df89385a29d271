// Stand-in for com.android.billingclient.api.BillingClientStateListener of Play Billing 1.x (not served on the registry): a billing
// service that has nothing for sale and no purchases (unpaid); a purchase flow never completes a purchase.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
