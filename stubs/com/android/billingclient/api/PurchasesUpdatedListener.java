// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener of Play Billing 1.x (not served on the registry): a billing
// service that has nothing for sale and no purchases (unpaid); a purchase flow never completes a purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
