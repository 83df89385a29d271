// Stand-in for com.android.billingclient.api.BillingClient of Play Billing 1.x (not served on the registry): a billing
// service that has nothing for sale and no purchases (unpaid); a purchase flow never completes a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Connects at once (answers OK on the main thread, as the real client does after binding its service), then
 * answers every query with an empty list: no purchases, no product details. A purchase flow is refused with
 * BILLING_UNAVAILABLE and no purchase is ever reported.
 */
public abstract class BillingClient {

    /** Response codes. */
    /** Response codes (those this stand-in gives). */
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponse() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new UnpaidBillingClient();
        }
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract int isFeatureSupported(String feature);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract int launchBillingFlow(Activity activity, BillingFlowParams params);

    private static final class UnpaidBillingClient extends BillingClient {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingSetupFinished(BillingResponse.OK);
                }
            });
        }

        @Override
        public int isFeatureSupported(String feature) {
            return BillingResponse.OK;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
                }
            });
        }

        @Override
        public int launchBillingFlow(Activity activity, BillingFlowParams params) {
            return BillingResponse.BILLING_UNAVAILABLE;
        }
    }
}
