package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.graphics.Color;
import android.widget.ProgressBar;

import com.allalin.twixlreader.shared.kits.TWXDrawableKit;

/**
 * Large indeterminate spinner, tinted light grey to show on a dark background.
 */
public final class TWXActivityIndicatorView extends ProgressBar {

    public TWXActivityIndicatorView(Context context) {
        super(context, null, android.R.attr.progressBarStyleLarge);
        setIndeterminate(true);
        TWXDrawableKit.setTintColorSrcIn(getIndeterminateDrawable(), Color.LTGRAY);
    }
}
