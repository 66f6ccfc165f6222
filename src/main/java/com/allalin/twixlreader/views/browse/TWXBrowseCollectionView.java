/*
 * Wraps a TWXBrowseCollectionViewLayout that fills this view, so one configureWithCollection call
 * sets the collection's background and builds its lines. It also reads and sets the scroll
 * position through the inner list's LayoutManager. That manager is only installed by
 * loadCollection, so before configuration getCurrentItem returns 0 and setCurrentItem does
 * nothing.
 */
package com.allalin.twixlreader.views.browse;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXCollectionStyle;

public final class TWXBrowseCollectionView extends RelativeLayout {

    public TWXBrowseCollectionViewLayout layout;


    public TWXBrowseCollectionView(Context context) {
        super(context);

        layout = new TWXBrowseCollectionViewLayout(context);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(layout, lParams);
    }

    public void configureWithCollection(TWXCollection collection, TWXBrowseCollectionActivity twxBrowseCollectionActivity) {

        TWXCollectionStyle style = collection.getCollectionStyle();
        if (style != null) {

            // Set background color
            if (style.getBackgroundColor() != null) {
                // The stored color has no leading '#', so it is added here; Color.parseColor
                // throws IllegalArgumentException if the result is not a valid color string.
                setBackgroundColor(Color.parseColor("#" + style.getBackgroundColor()));
            } else {
                setBackgroundColor(Color.WHITE);
            }
        } else {
            setBackgroundColor(Color.WHITE);
        }

        // The inner layout repeats the background handling, but unlike this method it reads the
        // style without a null check, so the collection must have a style.
        layout.loadCollection(collection, twxBrowseCollectionActivity);
    }


    /**
     * Returns the adapter position of the first attached child, which is the first line at least
     * partly on screen. It falls back to 0 when no child is attached or no layout manager is set.
     */
    public int getCurrentItem() {
        int currentItem = 0;

        if (layout != null) {
            // Get first child
            if (layout.getChildCount() > 0) {
                View firstChild = layout.getChildAt(0);

                RecyclerView.LayoutManager layoutManager = layout.getLayoutManager();
                if (layoutManager != null) {
                    currentItem = layoutManager.getPosition(firstChild);
                }
            }
        }

        return currentItem;
    }


    public void setCurrentItem(int position) {
        if (layout != null) {
            RecyclerView.LayoutManager layoutManager = layout.getLayoutManager();
            if (layoutManager != null) {
                // Jumps to the line position without animation; positions refer to lines, not to
                // individual content items.
                layoutManager.scrollToPosition(position);
            }
        }
    }

}
