package com.allalin.twixlreader.views.detail.article.uibase.scrollable;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Holds the content image of a scrollable.
 */
public class TWXScrollableBackgroundContainer extends RelativeLayout {

    public TWXScrollableBackgroundContainer(Context context) {
        super(context);
    }
}
