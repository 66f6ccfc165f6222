package com.allalin.twixlreader.views.detail.article.uibase.scrollable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXUIWebview;

/**
 * Holds the elements of a scrollable (web viewers, movie placeholders and nested movies), in
 * content coordinates.
 */
public class TWXScrollableInteractiveContainer extends RelativeLayout {

    public TWXScrollableInteractiveContainer(Context context) {
        super(context);
    }

    /**
     * Unloads the nested web viewers, then removes every element.
     */
    public void cleanup() {
        unloadWebviews(this);
        removeAllViews();
    }

    private static void unloadWebviews(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TWXUIWebview) {
                ((TWXUIWebview) child).unloadWebview();
            } else if (child instanceof ViewGroup) {
                unloadWebviews((ViewGroup) child);
            }
        }
    }
}
