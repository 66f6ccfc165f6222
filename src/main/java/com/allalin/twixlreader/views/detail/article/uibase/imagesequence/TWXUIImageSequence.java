package com.allalin.twixlreader.views.detail.article.uibase.imagesequence;

import android.content.Context;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXImageSequence;

/**
 * The frame of an image sequence on a page; the sequence view inside fills it.
 */
public class TWXUIImageSequence extends RelativeLayout {

    public TWXUIImageSequence(Context context, TWXImageSequence imageSequence, TWXDetailPageArticle page) {
        super(context);
        addView(new TWXImageSequenceView(context, page, null, imageSequence),
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
