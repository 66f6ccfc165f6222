package com.allalin.twixlreader.views.detail.article.util;

import android.widget.ScrollView;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.uibase.articlescroll.TWXArticleScrollview;
import com.allalin.twixlreader.views.detail.article.uibase.longpage.TWXLongpageScrollview;

import java.util.Locale;

/**
 * Special links ("tp-..." and "navto" URLs) found in actions and web content of an article.
 */
public class TWXLinkUtil {

    /**
     * Handles a special link and returns true, or returns false for null, empty and ordinary
     * URLs. Links for the page itself (toolbar, table of contents, top, bottom, next and previous
     * page) are handled here; every other special link goes to the page delegate.
     */
    public static boolean detectLink(TWXDetailPageArticle page, String url) {
        if (url == null) return false;
        String link = url.trim().toLowerCase(Locale.ENGLISH);
        if (!link.startsWith("tp-") && !link.startsWith("navto:")) return false;

        ScrollView scrollView = page.getScrollView();
        TWXArticleScrollview articleScrollview = scrollView instanceof TWXArticleScrollview ? (TWXArticleScrollview) scrollView : null;
        TWXLongpageScrollview longpageScrollview = scrollView instanceof TWXLongpageScrollview ? (TWXLongpageScrollview) scrollView : null;

        if (link.equals("tp-toolbar://toggle")) {
            page.onDetailPageToggleNavigationTools();
        } else if (link.equals("tp-toolbar://show")) {
            page.onDetailPageShowNavigationTools();
        } else if (link.equals("tp-toolbar://hide")) {
            page.onDetailPageHideNavigationTools();
        } else if (link.equals("tp-toc://show")) {
            page.onDetailPageShowTOC();
        } else if (link.startsWith("tp-article-top://")) {
            if (articleScrollview != null) articleScrollview.first();
            if (longpageScrollview != null) longpageScrollview.scrollToTop();
        } else if (link.startsWith("tp-article-bottom://")) {
            if (articleScrollview != null) articleScrollview.last();
            if (longpageScrollview != null) longpageScrollview.scrollToBottom();
        } else if (link.startsWith("tp-next-page://")) {
            if (articleScrollview != null) articleScrollview.next(true);
            else page.nextArticle();
        } else if (link.startsWith("tp-previous-page://")) {
            if (articleScrollview != null) articleScrollview.previous(true);
            else page.previousArticle();
        } else {
            TWXLogger.debug("Special link for the article list: " + url);
            page.onLoadURL(url.trim());
        }
        return true;
    }
}
