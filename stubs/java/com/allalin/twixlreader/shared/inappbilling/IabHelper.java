/*
 * Stand-in for the Google Play in-app billing helper, which cannot be had here: a local store that answers UNPAID.
 * Its catalogue (IabHelper.store) starts empty and nothing in the app can add to it, so setup succeeds, the
 * inventory holds no purchases and no SKU details, a purchase flow ends with a failure result through its listener
 * and handleActivityResult returns false. Only test code can make it answer paid: the catalogue is reachable only
 * from this package (package-private Inventory.addSkuDetails with a package-private SkuDetails constructor), and
 * the app has no code in this package, so only a test placed in it can stock the store.
 */
package com.allalin.twixlreader.shared.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper {

    static final int RESULT_OK = 0;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /** The store's catalogue (SKU details) and the purchases the device owns. Empty: nothing can be bought. */
    static final Inventory store = new Inventory();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private String debugTag = "IabHelper";

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLogging = enable;
        debugTag = tag;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        log("Starting in-app billing setup");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
            }
        });
    }

    public void dispose() {
        log("Disposing");
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        synchronized (store) {
            inventory.purchases.putAll(store.purchases);
            if (querySkuDetails && moreSkus != null) {
                for (String sku : moreSkus) {
                    if (store.hasDetails(sku)) {
                        inventory.addSkuDetails(store.getSkuDetails(sku));
                    }
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
        log("Purchase flow for " + sku);
        final IabResult result;
        Purchase purchase = null;
        synchronized (store) {
            if (store.getPurchase(sku) != null) {
                result = new IabResult(RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
            } else if (!store.hasDetails(sku)) {
                result = new IabResult(RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku);
            } else {
                purchase = new Purchase(sku, System.currentTimeMillis(), extraData);
                store.purchases.put(sku, purchase);
                result = new IabResult(RESULT_OK, "Success");
            }
        }
        final Purchase bought = purchase;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, bought);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No purchase screen is ever started, so no activity result belongs to this helper.
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result;
        synchronized (store) {
            result = store.purchases.remove(purchase.getSku()) != null
                    ? new IabResult(RESULT_OK, "Successful consume of sku " + purchase.getSku())
                    : new IabResult(RESULT_ITEM_UNAVAILABLE, "Item not owned: " + purchase.getSku());
        }
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onConsumeFinished(purchase, result);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d(debugTag, message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
