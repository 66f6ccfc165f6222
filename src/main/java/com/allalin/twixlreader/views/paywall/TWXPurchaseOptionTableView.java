package com.allalin.twixlreader.views.paywall;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

/**
 * Transparent list of the paywall's purchase options, without dividers.
 */
public class TWXPurchaseOptionTableView extends ListView {

    public TWXPurchaseOptionTableView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setDivider(null);
        setDividerHeight(0);
    }
}
