/*
 * Stand-in for the in-app billing helper's product details (see IabHelper): a SKU and its display price.
 */
package com.allalin.twixlreader.shared.inappbilling;

public class SkuDetails {

    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
