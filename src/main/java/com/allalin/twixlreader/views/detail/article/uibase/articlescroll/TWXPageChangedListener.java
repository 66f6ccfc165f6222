package com.allalin.twixlreader.views.detail.article.uibase.articlescroll;

/**
 * Told when a swipe has settled on another page of the article.
 */
public interface TWXPageChangedListener {

    void onPageChanged(int newPageIndex);
}
