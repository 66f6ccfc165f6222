/*
 * Stand-in for the in-app billing helper's purchase record (see IabHelper), made by its local store.
 */
package com.allalin.twixlreader.shared.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String sku;
    private final long purchaseTime;
    private final String originalJson;

    Purchase(String sku, long purchaseTime, String developerPayload) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        JSONObject json = new JSONObject();
        try {
            // Only these three fields, unlike the JSON Google Play returns, which also holds
            // orderId, packageName and purchaseToken.
            json.put("productId", sku).put("purchaseTime", purchaseTime).put("developerPayload", developerPayload);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        this.originalJson = json.toString();
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo: " + originalJson;
    }
}
