/*
 * Opens the Google Play purchase screen for one product as a Runnable, so it can be handed to
 * BillingManager.whenConnected and started once billing is connected. run cannot return a value,
 * so it writes the launch response code into the caller's array.
 */
package de.seltarel.android.apps.argussearch.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;

import java.util.ArrayList;

public final class LaunchPurchaseFlow implements Runnable {
    final BillingManager manager;
    final String sku;
    final String skuType;
    final int[] resultHolder;
    final Activity activity;
    final ArrayList oldSkus;

    public LaunchPurchaseFlow(
            BillingManager manager,
            String sku, String skuType,
            int[] resultHolder, Activity activity) {
        this.manager = manager;
        // Set to null here and final, so no earlier product is named for replacement.
        this.oldSkus = null;
        this.sku = sku;
        this.skuType = skuType;
        this.resultHolder = resultHolder;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BillingFlowParams purchaseParams
                = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(skuType)
                .setOldSkus(oldSkus)
                .build();
        // resultHolder needs at least one element; the code lands in index 0.
        resultHolder[0] = manager.billingClient
                .launchBillingFlow(activity, purchaseParams);
    }
}
