// Stand-in for com.android.billingclient.api.SkuDetails of Play Billing 1.x (not served on the registry): a billing
// service that has nothing for sale and no purchases (unpaid); a purchase flow never completes a purchase.
package com.android.billingclient.api;

/** A product's details as the store describes it; this stand-in's store describes none. */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final String title;
    private final String description;

    private SkuDetails(String sku, String type, String price, String title, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
