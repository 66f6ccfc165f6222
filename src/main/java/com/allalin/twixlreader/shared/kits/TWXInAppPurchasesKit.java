/*
 * Holds one process-wide helper for Google Play In-app Billing and sends inventory queries,
 * purchase flows and purchase consumption through it. performStartupTasks must run first. It
 * either skips setup when purchases are simulated, or it creates the helper and starts its
 * asynchronous setup. performShutdownTasks disposes the helper and clears the static field. The
 * three billing methods check the field for null and only log an error when no helper exists, so
 * in simulation mode or after shutdown they do nothing.
 */
package com.allalin.twixlreader.shared.kits;

import android.app.Activity;
import android.content.Context;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.inappbilling.IabHelper;
import com.allalin.twixlreader.shared.inappbilling.IabResult;
import com.allalin.twixlreader.shared.inappbilling.Purchase;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

import java.util.List;

public final class TWXInAppPurchasesKit {

    private TWXInAppPurchasesKit() {

    }

    /**
     * Shared by every static method here. It is null before startup, after shutdown, and for the
     * whole run when purchases are simulated.
     */
    public static IabHelper inAppBillingHelper;

    public static void performStartupTasks(final Context context) {

        // In debug mode, stored purchases are wiped at each startup before billing setup, so
        // purchase state starts empty.
        if (TWXDebugKit.isDebugMode()) {
            TWXLogger.warn("Debug build, removing all previous purchases");
            TWXPreferences.removeAllPurchases(context);
        }

        if (TWXInAppPurchasesKit.shouldSimulateInAppPurchases(context)) {
            TWXLogger.warn("Simulating in-app purchases");
        } else {
            TWXLogger.warn("Setting up Google Play In-app Billing");
            inAppBillingHelper = new IabHelper(context, TWXReaderSettings.publicKey(context));
            inAppBillingHelper.enableDebugLogging(TWXDebugKit.isDebugMode(), "TWXInAppPurchasesKit");
            // Setup runs asynchronously and the listener only logs the outcome. A failed setup
            // still leaves the helper assigned, so later calls are still passed to it.
            inAppBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                @Override
                public void onIabSetupFinished(final IabResult result) {
                    if (!result.isSuccess()) {
                        TWXLogger.error("Google In-app Billing setup failed: " + result);
                    } else {
                        TWXLogger.info("Google In-app Billing is set up OK");
                    }
                }

            });
        }
    }

    public static void performShutdownTasks(Context context) {
        if (inAppBillingHelper != null) {
            inAppBillingHelper.dispose();
        }
        // The field is cleared even when it was already null, so a later startup creates a fresh
        // helper.
        inAppBillingHelper = null;
    }

    public static boolean shouldSimulateInAppPurchases(Context context) {
        // Either condition alone is enough: the reviewer app type, or a build type equal to
        // "android-test" ignoring case.
        return TWXReaderSettings.appType(context) == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer || TWXReaderSettings.appBuildType(context).equalsIgnoreCase("android-test");
    }

    public static void queryInventoryAsync(List<String> moreSkus, IabHelper.QueryInventoryFinishedListener listener) {
        if (inAppBillingHelper != null) {
            TWXLogger.info("Requesting in-app purchase info from Google Play for: %s", moreSkus);
            inAppBillingHelper.queryInventoryAsync(true, moreSkus, listener);
        } else {
            TWXLogger.error("Cannot query inventory, in-app billing helper is not setup");
        }
    }

    public static void launchPurchaseFlow(Activity act, String sku, IabHelper.OnIabPurchaseFinishedListener listener) {
        if (inAppBillingHelper != null) {
            // The SKU is passed twice: as the product and again as the last argument.
            inAppBillingHelper.launchPurchaseFlow(act, sku, 10001, listener, sku);
        } else {
            TWXLogger.error("Cannot launch purchase flow for %s, in-app billing helper is not setup", sku);
        }
    }

    public static void consumeAsync(Purchase purchase) {
        if (inAppBillingHelper != null && purchase != null) {
            // No listener is given, so the outcome of the consume is never reported back to the
            // caller.
            inAppBillingHelper.consumeAsync(purchase, null);
        } else {
            TWXLogger.error("Cannot consume purchase %s, in-app billing helper is not setup", purchase);
        }
    }

}
