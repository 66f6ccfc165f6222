package com.allalin.twixlreader.views.detail.article.uibase.longpage;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Holds the image strips of a long page, below its interactive container.
 */
public class TWXLongpageBackgroundContainer extends RelativeLayout {

    public TWXLongpageBackgroundContainer(Context context) {
        super(context);
    }
}
