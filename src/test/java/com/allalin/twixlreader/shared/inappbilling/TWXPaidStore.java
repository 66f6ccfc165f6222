package com.allalin.twixlreader.shared.inappbilling;

/**
 * Test-only: makes the billing stand-in answer paid by stocking its store, which only code in
 * this package can reach.
 */
public final class TWXPaidStore {

    private TWXPaidStore() {
    }

    public static void sell(String sku, String price) {
        synchronized (IabHelper.store) {
            IabHelper.store.addSkuDetails(new SkuDetails(sku, price));
        }
    }

    /** Back to the unpaid store: nothing for sale, nothing owned. */
    public static void reset() {
        synchronized (IabHelper.store) {
            IabHelper.store.skuDetails.clear();
            IabHelper.store.purchases.clear();
        }
    }
}
