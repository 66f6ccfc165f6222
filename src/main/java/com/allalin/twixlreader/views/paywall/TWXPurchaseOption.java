package com.allalin.twixlreader.views.paywall;

import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXDuration;

/**
 * One row of the paywall: a product to buy or subscribe to. It is available only once the store
 * returned details (and the price) for its product identifier.
 */
public class TWXPurchaseOption {

    public String productIdentifier;
    public String productName;
    public String type;
    public String price;
    /** The collection whose style and project colour the row. */
    public TWXCollection collection;
    public boolean available;

    public static TWXPurchaseOption optionWithCollection(TWXCollection collection) {
        TWXPurchaseOption option = new TWXPurchaseOption();
        option.productIdentifier = collection.getProductIdentifier();
        option.productName = collection.getTitle();
        option.collection = collection;
        return option;
    }

    public static TWXPurchaseOption optionWithContentItem(TWXContentItem contentItem) {
        TWXPurchaseOption option = new TWXPurchaseOption();
        option.productIdentifier = contentItem.getProductIdentifier();
        option.productName = contentItem.getTitle();
        option.collection = contentItem.getCollection();
        return option;
    }

    public static TWXPurchaseOption optionWithDuration(TWXDuration duration, TWXCollection collection) {
        TWXPurchaseOption option = new TWXPurchaseOption();
        option.productIdentifier = duration.getProductIdentifier();
        option.productName = duration.getName();
        option.collection = collection;
        return option;
    }

    @Override
    public String toString() {
        return "TWXPurchaseOption{" + type + " " + productIdentifier + " '" + productName + "' price " + price + ", available " + available + "}";
    }
}
