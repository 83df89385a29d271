/*
 * Keeps billing state in two LiveData fields: ownedProducts, the plans built from store product
 * details, and purchases, the list reported by BillingManager. The single instance creates a
 * BillingManager. Once billing is ready, it queries details for the in-app ids from ProductIds and
 * merges them into ownedProducts. Each purchase report replaces purchases.
 */
package de.seltarel.android.apps.argussearch.billing;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import de.seltarel.android.apps.argussearch.domain.interactor.repositories.model.Plan;

import java.util.ArrayList;
import java.util.List;

public class PurchaseRepository {

    private static PurchaseRepository instance;
    private static final String TAG = PurchaseRepository.class.getName();

    /**
     * Merges returned product details into the plans. Each detail updates every plan with the same
     * id, or is appended as a new plan when none matches. A non-zero response code leaves the
     * plans unchanged.
     */
    private SkuDetailsResponseListener purchaseListener = new SkuDetailsResponseListener() {
        @Override
        public final void onSkuDetailsResponse(int responseCode, List<SkuDetails> purchasesList) {
            if (responseCode == 0) {
                // Works on a copy so observers receive a new list. The empty list set in the
                // constructor keeps getValue from being null on the first response.
                List<Plan> updatedPlansValue = new ArrayList<>(ownedProducts.getValue());
                for (SkuDetails purchase : purchasesList) {
                    boolean matched = false;
                    for (Plan plan : updatedPlansValue) {
                        if (plan.id.equals(purchase.getSku())) {
                            Plan.updateFrom(plan, purchase);
                            matched = true;
                        }
                    }
                    if (!matched) {
                        updatedPlansValue.add(Plan.fromDetails(purchase));
                    }
                }
                // postValue may be called from any thread, such as the billing callback's, and
                // observers receive the value on the main thread.
                ownedProducts.postValue(updatedPlansValue);
            }
        }
    };
    public MutableLiveData<List<Plan>> ownedProducts = new MutableLiveData<>();
    public MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();
    public final BillingManager billingManager;

    /**
     * The context of the first call is the one the BillingManager is built with; later contexts
     * are ignored.
     */
    public static PurchaseRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (PurchaseRepository.class) {
                if (instance == null) {
                    instance = new PurchaseRepository(context);
                }
            }
        }
        return instance;
    }

    private PurchaseRepository(Context context) {
        // Both lists are set before BillingManager starts connecting, so the callbacks below
        // always find a list to read.
        ownedProducts.setValue(new ArrayList<Plan>());
        purchases.setValue(new ArrayList<Purchase>());
        billingManager = new BillingManager(context, new BillingManager.Listener() {
            @Override
            public void onReady() {
                // Load the details of the in-app products once billing is ready
                final List<String> skuList = ProductIds.getSkus("inapp");
                final SkuDetailsResponseListener listener = purchaseListener;
                // onReady runs from the setup callback only after connected is set, so this
                // runnable runs at once rather than reconnecting.
                billingManager.whenConnected(new Runnable() {
                    @Override
                    public final void run() {
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                                .setSkusList(skuList)
                                .setType("inapp");
                        // The query is asynchronous; its result is forwarded unchanged to
                        // purchaseListener.
                        billingManager.billingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public final void onSkuDetailsResponse(int responseCode,
                                                                           List<SkuDetails> purchasesList) {
                                        listener.onSkuDetailsResponse(responseCode, purchasesList);
                                    }
                                });
                    }
                });
            }

            @Override
            public void onPurchases(List<Purchase> purchases) {
                // Stores BillingManager's own purchases list object, which that class clears and
                // refills on each later query rather than copying.
                PurchaseRepository.this.purchases.setValue(purchases);
            }
        });
    }

}
