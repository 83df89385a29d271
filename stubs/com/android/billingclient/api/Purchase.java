// Stand-in for com.android.billingclient.api.Purchase of Play Billing 1.x (not served on the registry): a billing
// service that has nothing for sale and no purchases (unpaid); a purchase flow never completes a purchase.
package com.android.billingclient.api;

import java.util.List;

/** A purchase; this stand-in never makes one. */
public class Purchase {
    private final String sku;

    private Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /** The answer to a purchase query. */
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
