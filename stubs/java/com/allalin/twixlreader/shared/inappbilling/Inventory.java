/*
 * Stand-in for the in-app billing helper's inventory (see IabHelper): SKU details and owned purchases by SKU.
 */
package com.allalin.twixlreader.shared.inappbilling;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    final Map<String, SkuDetails> skuDetails = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {
    }

    public boolean hasDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }
}
