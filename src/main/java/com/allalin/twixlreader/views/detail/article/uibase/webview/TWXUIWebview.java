/*
 * Embeds a web viewer in an article page and gives the page a finished view tree from getLayout().
 * The constructor nests the web view in its frames, applies the settings and link handling it
 * shares with the web overlay through configure(), and then loads the viewer's URL, resolved
 * against the article folder. A chrome client swaps the browser frame for full-screen content in a
 * container and swaps it back when that content is hidden. The container is either the one passed
 * in or a hidden frame of its own. unloadWebview() ends this web view's use.
 */
package com.allalin.twixlreader.views.detail.article.uibase.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXWebviewer;
import com.allalin.twixlreader.views.detail.article.util.TWXFile;
import com.allalin.twixlreader.views.detail.article.util.TWXLinkUtil;

import java.io.File;
import java.util.Locale;

/**
 * A web viewer embedded in an article page. getLayout() is what gets added to the page: a frame
 * holding the browser frame (frame, content column, content frame, this web view) and a frame
 * for the full-screen views web content asks for (video).
 */
@SuppressLint("SetJavaScriptEnabled")
public class TWXUIWebview extends WebView {

    /**
     * A link containing this text opens outside the article.
     */
    public static final String EXTERNAL_BROWSER_STRING = "tp-browser=external";

    /**
     * Root view handed out by getLayout(); it holds the browser frame and, only when none was
     * passed in, the own full-screen container.
     */
    private final FrameLayout layout;
    private final FrameLayout browserFrame;
    private final FrameLayout customViewContainer;
    /**
     * Non-null while full-screen content is shown; customViewCallback belongs to it and is told
     * when that content goes away.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public TWXUIWebview(Context context, final TWXDetailPageArticle page, TWXWebviewer webviewer, RelativeLayout parentContainer, FrameLayout customViewContainer) {
        super(context);
        layout = new FrameLayout(context);
        browserFrame = new FrameLayout(context);
        LinearLayout contentColumn = new LinearLayout(context);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        FrameLayout contentFrame = new FrameLayout(context);
        contentFrame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentColumn.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        browserFrame.addView(contentColumn);
        layout.addView(browserFrame);
        // Without a caller's container, a hidden frame is stacked over the browser frame inside
        // layout, so full-screen content covers only this viewer's area; a passed-in container is
        // not added here.
        if (customViewContainer == null) {
            customViewContainer = new FrameLayout(context);
            customViewContainer.setVisibility(View.GONE);
            layout.addView(customViewContainer);
        }
        this.customViewContainer = customViewContainer;

        // Settings and the link handler are set before the first loadUrl, so the first page
        // already gets them.
        configure(this, page);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second request while content is shown is declined at once through its own
                // callback, and the first view stays.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customViewCallback = callback;
                // Hiding the browser frame leaves only the full-screen view visible.
                browserFrame.setVisibility(View.GONE);
                TWXUIWebview.this.customViewContainer.addView(view);
                TWXUIWebview.this.customViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                // Nothing to undo when no content is shown; before any show, customViewCallback is
                // still null.
                if (customView == null) return;
                TWXUIWebview.this.customViewContainer.removeView(customView);
                TWXUIWebview.this.customViewContainer.setVisibility(View.GONE);
                browserFrame.setVisibility(View.VISIBLE);
                // The callback is told after the view is removed, and customView is cleared last
                // so the next show request is accepted.
                customViewCallback.onCustomViewHidden();
                customView = null;
            }
        });
        // A URL without a scheme, such as "index.html", becomes a file URI inside the article
        // folder.
        loadUrl(resolveUrl(webviewer.getUrl(), page.articleFile));
    }

    public View getLayout() {
        return layout;
    }

    /**
     * Stops loading and replaces the page with a blank one, then detaches this view from its
     * parent before destroying it; the instance must not be used afterwards.
     */
    public void unloadWebview() {
        stopLoading();
        loadUrl("about:blank");
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    /**
     * The settings and link handling shared with the web overlay.
     */
    static void configure(WebView webView, final TWXDetailPageArticle page) {
        // Wide viewport with overview mode lets pages laid out for a wider viewport open zoomed
        // out to fit, and media may start without a tap.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Each navigation the page starts goes through overrideUrlLoading(); returning true
        // cancels the load in this view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrlLoading(page, url);
            }
        });
    }

    /**
     * Special links, PDFs, external links and other apps' schemes go to the article page; web and
     * file pages load in place.
     */
    static boolean overrideUrlLoading(TWXDetailPageArticle page, String url) {
        // Special "tp-" and "navto:" links are handled by detectLink(), and then nothing loads.
        if (TWXLinkUtil.detectLink(page, url)) return true;
        String scheme = Uri.parse(url).getScheme();
        boolean inPlace = scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("file"));
        // Returning false lets the web view load the URL itself.
        if (inPlace && !url.contains(EXTERNAL_BROWSER_STRING) && !url.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) return false;
        page.doWeblink(url);
        return true;
    }

    /**
     * A URL without a scheme names a file in the article folder.
     */
    static String resolveUrl(String url, File articleFile) {
        // For example, "page2.html" with no scheme turns into a file URI for
        // articleFile/page2.html; URLs with a scheme are passed on to TWXFile.getWebviewUrl().
        if (Uri.parse(url).getScheme() == null) {
            return Uri.fromFile(new File(articleFile, url)).toString();
        }
        return TWXFile.getWebviewUrl(url, articleFile);
    }
}
