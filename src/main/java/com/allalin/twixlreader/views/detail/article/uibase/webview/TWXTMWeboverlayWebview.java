package com.allalin.twixlreader.views.detail.article.uibase.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;

/**
 * The web view inside a web overlay; links are handled as in embedded web viewers.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TWXTMWeboverlayWebview extends WebView {

    public TWXTMWeboverlayWebview(Context context, TWXDetailPageArticle page, String url) {
        super(context);
        TWXUIWebview.configure(this, page);
        loadUrl(TWXUIWebview.resolveUrl(url, page.articleFile));
    }

    public void unload() {
        stopLoading();
        loadUrl("about:blank");
        destroy();
    }
}
