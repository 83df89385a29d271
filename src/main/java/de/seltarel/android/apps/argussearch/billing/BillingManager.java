package de.seltarel.android.apps.argussearch.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    static final String TAG = BillingManager.class.getName();
    private final Listener listener;
    private boolean connected;
    BillingClient billingClient;
    /**
     * Purchases reported so far; cleared before each successful purchase query.
     */
    final List<Purchase> purchases = new ArrayList<>();
    /**
     * Response code of the last billing setup callback, -1 until the first one.
     */
    private int resultCode = -1;

    public BillingManager(Context context, final Listener listener) {
        this.listener = listener;
        this.billingClient = BillingClient.newBuilder(context).setListener(this).build();
        connect(new Runnable() {
            @Override
            public final void run() {
                listener.onReady();
                queryPurchases();
            }
        });
    }

    @Override
    public final void onPurchasesUpdated(int responseCode, List<Purchase> purchaseList) {
        if (responseCode == 0) {
            if (purchaseList != null) {
                for (Purchase purchase : purchaseList) {
                    handlePurchase(purchase);
                }
            }
            listener.onPurchases(this.purchases);
        }
    }

    /**
     * Start a billing service connection to Google, with a given request to invoke on connect.
     *
     * @param onConnected the operation to perform when connected
     */
    private void connect(Runnable onConnected) {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public final void onBillingSetupFinished(int responseCode) {
                if (responseCode == 0) {
                    BillingManager.this.connected = true;
                    if (onConnected != null) {
                        onConnected.run();
                    }
                }
                // Remember the latest setup response code
                BillingManager.this.resultCode = responseCode;
            }

            @Override
            public final void onBillingServiceDisconnected() {
                BillingManager.this.connected = false;
            }
        });
    }

    /**
     * Adds a verified purchase to the tracked purchases.
     */
    private void handlePurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /**
     * Query Google Play Billing for existing in-app purchases and subscriptions
     * and report them to the listener.
     */
    private void queryPurchases() {
        whenConnected(new Runnable() {
            @Override
            public final void run() {
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
                // If there are subscriptions supported, we add subscription rows as well
                if (billingClient.isFeatureSupported("subscriptions") == 0) {
                    Purchase.PurchasesResult subscriptionResult
                            = billingClient.queryPurchases("subs");

                    if (subscriptionResult.getResponseCode() == 0) {
                        purchasesResult.getPurchasesList().addAll(
                                subscriptionResult.getPurchasesList());
                    }
                }
                if (billingClient == null || purchasesResult.getResponseCode() != 0) {
                    // Billing client was null or the result code was bad - quitting
                    return;
                } else {
                    purchases.clear();
                    onQueryPurchasesFinished(purchasesResult.getPurchasesList());
                }
            }
        });
    }

    /**
     * Called to handle a callback when querying purchases is finished.
     */
    private void onQueryPurchasesFinished(List<Purchase> result) {
        onPurchasesUpdated(0, result);
    }

    /**
     * Executes Runnable if connected, otherwise, connect.
     */
    public final void whenConnected(final Runnable runnable) {
        // If already connected, execute immediately
        if (connected) {
            runnable.run();
        } else {
            // If not connected, connect, and then execute
            // runnable will be executed in callback onBillingSetupFinished
            connect(runnable);
        }
    }

    /**
     * Receives the billing readiness and the updated list of purchases.
     */
    public interface Listener {
        void onReady();

        void onPurchases(List<Purchase> purchases);
    }
}
