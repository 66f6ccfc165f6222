/*
 * Shows a full-screen overlay that offers ways to buy a collection or a single content item, then
 * reports the outcome through a completion callback. One of the configure methods stores the
 * callback and colours the view from the collection's style. It then builds a list of options: a
 * one-off "buy" option if the item is not yet purchased, one "subscribe" option per stored
 * duration of the project, and, on the collection path in debug mode, a test option. In simulated
 * mode the list is shown at once. Otherwise the option SKUs are queried from the in-app billing
 * inventory, prices and availability are filled in, and the list is shown on the main thread. A
 * configure method must run before the user can tap anything, because the close, entitlements and
 * option handlers all use the callback it stores.
 */
package com.allalin.twixlreader.controllers.reader;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXPurchaseAPITask;
import com.allalin.twixlreader.shared.inappbilling.IabHelper;
import com.allalin.twixlreader.shared.inappbilling.IabResult;
import com.allalin.twixlreader.shared.inappbilling.Inventory;
import com.allalin.twixlreader.shared.inappbilling.Purchase;
import com.allalin.twixlreader.shared.kits.TWXDebugKit;
import com.allalin.twixlreader.shared.kits.TWXDrawableKit;
import com.allalin.twixlreader.shared.kits.TWXInAppPurchasesKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXDuration;
import com.allalin.twixlreader.views.base.TWXBoldLabel;
import com.allalin.twixlreader.views.base.TWXLabel;
import com.allalin.twixlreader.views.paywall.TWXCloseButton;
import com.allalin.twixlreader.views.paywall.TWXEntitlementsButton;
import com.allalin.twixlreader.views.paywall.TWXPurchaseOption;
import com.allalin.twixlreader.views.paywall.TWXPurchaseOptionTableView;
import com.allalin.twixlreader.views.paywall.TWXPurchaseOptionTableViewAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import needle.Needle;

public class TWXPaywallView extends RelativeLayout {

    /**
     * Set by each configure method. Close, entitlements and simulated purchases complete it with
     * "OK", and a real purchase passes it on to the purchase registration task.
     */
    private TWXCallbackCompletion callback;
    /**
     * The constructor casts its context, so it requires a TWXBaseActivity. The purchase flow is
     * launched from that activity.
     */
    private TWXBaseActivity activity;

    private TWXBoldLabel titleLabel;
    private ImageView lockIcon;
    private TWXLabel errorLabel;
    private TWXPurchaseOptionTableView purchaseOptionsTableView;
    private TWXEntitlementsButton entitlementsButton;
    private TWXCloseButton closeButton;

    /**
     * The load methods replace this list as a whole. The item click handler indexes it by row
     * position, so it must match the list last given to adapter.reload.
     */
    private ArrayList<TWXPurchaseOption> purchaseOptions = new ArrayList<TWXPurchaseOption>();
    private TWXPurchaseOptionTableViewAdapter adapter;

    protected IabHelper inAppHelper;

    /**
     * Lays the views out around an invisible anchor at the centre. The error label sits above the
     * anchor, the title above the label and the lock icon above the title. The options table sits
     * below the anchor, the close button at the bottom edge and the entitlements button above the
     * close button.
     */
    public TWXPaywallView(Context context) {
        super(context);
        activity = (TWXBaseActivity) context;

        LayoutParams lPaywall = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lPaywall);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallow all touches so they don't reach the views below
                return true;
            }
        });

        // Stays transparent until configurePurchaseOptionsWithCollection applies the collection's
        // background colour.
        this.setBackgroundColor(Color.TRANSPARENT);

        // The 1x1 view is only a layout anchor. The other views use ABOVE and BELOW rules against
        // its id, so the stack splits at the screen centre.
        View centerView = new View(context);
        LayoutParams lCenterView = new LayoutParams(1,1);
        lCenterView.addRule(CENTER_IN_PARENT);
        centerView.setId(R.id.my_centered_view);
        this.addView(centerView, lCenterView);

        LayoutParams lErrorLabel = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lErrorLabel.addRule(CENTER_HORIZONTAL);
        lErrorLabel.addRule(ABOVE, R.id.my_centered_view);
        TWXPixelKit.setScaledMargins(lErrorLabel, 0, 0, 0, 20, this.getContext());

        // Starts with the "please wait" text. The same label is the empty-state message and stays
        // visible whenever the option list ends up empty.
        errorLabel = new TWXLabel(this.getContext(), this.getResources().getString(R.string.paywall_please_wait));
        errorLabel.setId(R.id.my_subtitle);
        this.addView(errorLabel, lErrorLabel);

        LayoutParams lTitle = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lTitle.addRule(CENTER_HORIZONTAL);
        lTitle.addRule(ABOVE, R.id.my_subtitle);
        TWXPixelKit.setScaledMargins(lTitle, 0, 0, 0, 20, this.getContext());

        titleLabel = new TWXBoldLabel(this.getContext(), "");
        titleLabel.setId(R.id.my_title);
        this.addView(titleLabel, lTitle);

        LayoutParams lTableView = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lTableView.addRule(BELOW, R.id.my_centered_view);
        TWXPixelKit.setScaledMargins(lTableView, 0, 0, 0, 40, this.getContext());
        purchaseOptionsTableView = new TWXPurchaseOptionTableView(this.getContext());
        adapter = new TWXPurchaseOptionTableViewAdapter(this.getContext(), purchaseOptions);
        purchaseOptionsTableView.setAdapter(adapter);
        purchaseOptionsTableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Reads the current field at tap time. That matches the displayed rows because
                // loadPurchaseOptions reloads the adapter with this same list.
                TWXPurchaseOption purchaseOption = purchaseOptions.get(position);
                // Kept final so the purchase listener can check that the store returned the SKU
                // that was tapped.
                final String sku = purchaseOption.productIdentifier;
                // In simulated mode no billing call is made, and the message's callback completes
                // the paywall with "OK" as if the item were bought.
                if (TWXInAppPurchasesKit.shouldSimulateInAppPurchases(getContext())) {
                    TWXAlerter.showMessage(purchaseOption.productName, R.string.paywall_test_purchase_message, getContext(), new TWXCallback() {
                        @Override
                        public void callback() {
                            callback.complete("OK");
                        }
                    });
                } else {
                    // An option becomes available only when the inventory query returns details
                    // for its SKU, or when it is the debug test option. Taps on any other option
                    // are just logged.
                    if (purchaseOption.available) {
                        TWXInAppPurchasesKit.launchPurchaseFlow(activity, purchaseOption.productIdentifier, new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                // A failed purchase is only logged. The paywall callback is not
                                // called, so the overlay stays open.
                                if (result.isFailure()) {
                                    TWXLogger.error(result.getMessage());
                                } else if (purchase != null) {
                                    TWXLogger.info(purchase.toString());
                                    // The purchase is registered only if its SKU matches the
                                    // tapped option, ignoring case, and the paywall callback is
                                    // handed to the registration task.
                                    if (purchase.getSku().equalsIgnoreCase(sku)) {
                                        TWXPurchaseAPITask.registerPurchase(purchase, getContext(), callback);
                                    } else {
                                        TWXLogger.error("In-App Purchase didn't return the same product idenifier");
                                    }
                                }
                            }
                        });
                    } else {
                        TWXLogger.error("Purchase option not available: " + purchaseOption);
                    }
                }
            }
        });

        this.addView(purchaseOptionsTableView, lTableView);

        int width = TWXPixelKit.scaledPixel(60, context);
        LayoutParams lLockIcon = new LayoutParams(width, width);
        lLockIcon.addRule(CENTER_HORIZONTAL);
        lLockIcon.addRule(ABOVE, R.id.my_title);
        TWXPixelKit.setScaledMargins(lLockIcon, 0, 16, 0, 16, this.getContext());

        lockIcon = new ImageView(this.getContext());
        lockIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lockIcon.setImageDrawable(this.getResources().getDrawable(R.mipmap.icon_lock));
        this.addView(lockIcon, lLockIcon);

        // The close button is a square whose side is twice the app's button height, scaled to the
        // screen.
        int dim = TWXPixelKit.scaledPixel(2 * TWXAppConstants.kButtonHeight, context);
        LayoutParams lCloseButton = new LayoutParams(dim, dim);
        lCloseButton.addRule(CENTER_HORIZONTAL);
        lCloseButton.addRule(ALIGN_PARENT_BOTTOM);
        closeButton = new TWXCloseButton(getContext());
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setImageDrawable(this.getResources().getDrawable(R.mipmap.icon_close));
        closeButton.setId(R.id.my_close_button);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.complete("OK");
            }
        });

        this.addView(closeButton, lCloseButton);

        LayoutParams lEntitlementButton = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lEntitlementButton.addRule(CENTER_HORIZONTAL);
        lEntitlementButton.addRule(ABOVE, R.id.my_close_button);
        entitlementsButton = new TWXEntitlementsButton(this.getContext(), new TWXCallbackCompletion() {

            @Override
            public void complete(String error) {
                // The error argument is ignored, and the paywall always completes with "OK" after
                // the entitlements flow.
                callback.complete("OK");
            }

        });
        this.addView(entitlementsButton, lEntitlementButton);

    }

    /**
     * Resets the status label to "please wait" before loading, so reusing the view never shows an
     * old message while new options arrive. Options load asynchronously, so the table may appear
     * after this method returns.
     */
    public void configureWithCollection(TWXCollection collection, boolean dismissable, TWXCallbackCompletion callback) {
        this.callback = callback;
        titleLabel.setText(collection.getTitle());
        errorLabel.setText(this.getResources().getString(R.string.paywall_please_wait));
        configurePurchaseOptionsWithCollection(collection, dismissable);
        loadPurchaseOptionsForCollection(collection);
    }

    /**
     * Styling comes from the item's collection. The "buy" option offers only this item, and the
     * subscriptions are those of the collection's project. This path adds no debug test option.
     */
    public void configureWithContentItem(TWXContentItem contentItem, boolean dismissable, TWXCallbackCompletion callback) {
        this.callback = callback;
        titleLabel.setText(contentItem.getTitle());
        errorLabel.setText(this.getResources().getString(R.string.paywall_please_wait));
        configurePurchaseOptionsWithCollection(contentItem.getCollection(), dismissable);
        loadPurchaseOptionsForContentItem(contentItem);
    }

    private void configurePurchaseOptionsWithCollection(TWXCollection collection, boolean dismissable) {
        // INVISIBLE rather than GONE keeps the close button's space, so the entitlements button
        // anchored above it stays in the same place.
        if (dismissable) {
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(INVISIBLE);
        }
        // The style value must be six hex digits without a leading "#". For example, "FFFFFF"
        // becomes "#FFFFFF". A value of any other length makes Color.parseColor throw
        // IllegalArgumentException.
        String foregroundColorString = "#" + collection.getCollectionStyle().getTextColor();
        int foregroundColor = Color.parseColor(foregroundColorString);
        // "F2" is the alpha byte, 242 of 255, which is about 95% opaque. For example, background
        // "000000" becomes "#F2000000", a nearly opaque black.
        String backgroundColorString = "#F2" + collection.getCollectionStyle().getBackgroundColor();
        int backgroundColor = Color.parseColor(backgroundColorString);
        this.setBackgroundColor(backgroundColor);

        // The lock icon takes the same text colour as the labels, so it stays legible on the
        // chosen background.
        TWXDrawableKit.setTintColorSrcIn(lockIcon.getDrawable(), foregroundColor);

        titleLabel.setTextColor(foregroundColor);
        errorLabel.setTextColor(foregroundColor);

        entitlementsButton.configureWithCollection(collection);
        closeButton.configureWithCollection(collection);
    }

    /**
     * Posted to the main thread because it runs from the inventory listener, and views may only be
     * changed on the UI thread. With an empty list, only the error label is shown and the table's
     * visibility is left unchanged.
     */
    private void loadPurchaseOptions() {
        Needle.onMainThread().execute(new Runnable() {

            @Override
            public void run() {
                if (purchaseOptions.size() > 0) {
                    purchaseOptionsTableView.setVisibility(VISIBLE);
                    adapter.reload(purchaseOptions);
                    errorLabel.setVisibility(INVISIBLE);
                } else {
                    errorLabel.setVisibility(VISIBLE);
                }
            }

        });
    }

    /**
     * Options are built in display order: buy first, then subscriptions, then the test option. For
     * example, an unpurchased collection with two durations in debug mode yields four rows: buy,
     * subscribe, subscribe, test.
     */
    private void loadPurchaseOptionsForCollection(TWXCollection collection) {
        ArrayList<TWXPurchaseOption> purchaseOptions = new ArrayList<TWXPurchaseOption>();

        // An already purchased collection offers no "buy" row, only subscriptions.
        if (!collection.isPurchased(getContext())) {
            TWXPurchaseOption optionCollection = TWXPurchaseOption.optionWithCollection(collection);
            optionCollection.type = "buy";
            purchaseOptions.add(optionCollection);
        }

        ArrayList<TWXPurchaseOption> optionsDurations = loadDurationsForCollection(collection);
        for (int i = 0; i < optionsDurations.size(); i++) {
            TWXPurchaseOption option = optionsDurations.get(i);
            option.type = "subscribe";
            purchaseOptions.add(option);
        }

        // The test option uses the fixed test SKU, is marked available at once and is priced
        // "0.00". Its SKU still goes into the inventory query.
        if (TWXDebugKit.isDebugMode()) {
            TWXPurchaseOption testOption = new TWXPurchaseOption();
            testOption.productName = "Test Purchase";
            testOption.productIdentifier = TWXAppConstants.kTestInAppPurchaseSku;
            testOption.collection = collection;
            testOption.available = true;
            testOption.price = "0.00";
            purchaseOptions.add(testOption);
        }

        // Assigned before the query starts, so the inventory listener updates these same option
        // objects in place.
        this.purchaseOptions = purchaseOptions;

        // Simulated mode skips the store, so prices and availability stay as the option factories
        // set them.
        if (TWXInAppPurchasesKit.shouldSimulateInAppPurchases(this.getContext())) {
            loadPurchaseOptions();
        } else {
            // One SKU per option, in list order. Duplicates are not removed.
            ArrayList<String> skuList = new ArrayList<String>();
            for (int i = 0; i < purchaseOptions.size(); i++) {
                TWXPurchaseOption option = purchaseOptions.get(i);
                skuList.add(option.productIdentifier);
            }

            requestProducts(skuList);
        }
    }

    /**
     * Follows the same sequence as the collection version: buy, then subscriptions, then either
     * showing the list or querying the store.
     */
    private void loadPurchaseOptionsForContentItem(TWXContentItem contentItem) {
        ArrayList<TWXPurchaseOption> purchaseOptions = new ArrayList<TWXPurchaseOption>();

        if (!contentItem.isPurchased(this.getContext())) {
            TWXPurchaseOption optionContentItem = TWXPurchaseOption.optionWithContentItem(contentItem);
            optionContentItem.type = "buy";
            purchaseOptions.add(optionContentItem);
        }

        ArrayList<TWXPurchaseOption> optionsDurations = loadDurationsForCollection(contentItem.getCollection());
        if (optionsDurations != null) {
            for (int i = 0; i < optionsDurations.size(); i++) {
                TWXPurchaseOption option = optionsDurations.get(i);
                option.type = "subscribe";
                purchaseOptions.add(option);
            }
        }

        this.purchaseOptions = purchaseOptions;

        if ((TWXInAppPurchasesKit.shouldSimulateInAppPurchases(this.getContext()))) {
            loadPurchaseOptions();
        } else {
            List<String> skuList = new ArrayList<String>();
            for (int i = 0; i < purchaseOptions.size(); i++) {
                TWXPurchaseOption option = purchaseOptions.get(i);
                skuList.add(option.productIdentifier);
            }

            requestProducts(skuList);
        }

    }

    /**
     * On success, the method consumes the owned test-SKU purchase so the test product can be
     * bought again. It then copies the store price into every option the inventory has details for
     * and marks that option available. A failed query, or an exception thrown while starting it,
     * is only logged and the table is never shown, so the label keeps its "please wait" text.
     */
    private void requestProducts(List<String> skuList) {
        try {
            TWXInAppPurchasesKit.queryInventoryAsync(skuList, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    if (result.isFailure()) {
                        TWXLogger.error(result.getMessage());
                    } else {
                        TWXLogger.info("queryInventoryAsync result: %s", result.getMessage());
                        if (inv.hasDetails(TWXAppConstants.kTestInAppPurchaseSku)) {
                            Purchase purchase = inv.getPurchase(TWXAppConstants.kTestInAppPurchaseSku);
                            TWXInAppPurchasesKit.consumeAsync(purchase);
                        }

                        // Iterates the field, so it updates the options from the most recent load
                        // even if another configure call replaced them after the query started.
                        if ((purchaseOptions != null) && (purchaseOptions.size() > 0)) {
                            for (TWXPurchaseOption purchaseOption : purchaseOptions) {
                                String sku = purchaseOption.productIdentifier;
                                if (inv.hasDetails(sku)) {
                                    TWXLogger.info("Found details for: %s", sku);
                                    purchaseOption.price = inv.getSkuDetails(sku).getPrice();
                                    purchaseOption.available = true;
                                } else {
                                    TWXLogger.warn("No details for: %s", sku);
                                }
                            }
                        }

                        loadPurchaseOptions();
                    }
                }
            });
        } catch (Exception ex) {
            TWXLogger.error(ex);
        }
    }

    /**
     * Builds one option per duration stored for the collection's project, in the order the
     * repository returns them. With no durations it returns an empty list, never null.
     */
    private ArrayList<TWXPurchaseOption> loadDurationsForCollection(TWXCollection collection) {
        ArrayList<TWXPurchaseOption> list = new ArrayList<>();
        RealmResults<TWXDuration> durations = TWXContentRepository.allDurationsForProjectId(collection.getProjectId());
        for (int i = 0; i < durations.size(); i++) {
            TWXDuration duration = durations.get(i);
            TWXPurchaseOption purchaseOption = TWXPurchaseOption.optionWithDuration(duration, collection);
            list.add(purchaseOption);
        }
        return list;
    }

}
