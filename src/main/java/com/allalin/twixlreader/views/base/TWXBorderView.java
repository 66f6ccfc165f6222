package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Thin separator line; its size comes from the layout params it is given.
 */
public final class TWXBorderView extends View {

    public TWXBorderView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }
}
