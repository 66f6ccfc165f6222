package com.allalin.twixlreader.views.paywall;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

/**
 * Borderless title of an available purchase option; the list row, not the button, takes the tap.
 */
public class TWXPurchaseButton extends Button {

    public TWXPurchaseButton(Context context, String title) {
        super(context);
        setText(title);
        setAllCaps(false);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
