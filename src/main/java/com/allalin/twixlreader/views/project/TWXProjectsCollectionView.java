package com.allalin.twixlreader.views.project;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Renders the list of projects in the library.
 */
public final class TWXProjectsCollectionView extends RecyclerView {
    /**
     * Code-only constructor; without a (Context, AttributeSet) constructor this view cannot be
     * inflated from XML.
     */
    public TWXProjectsCollectionView(final Context context) {
        super(context);
    }
}
