package com.allalin.twixlreader.views.detail.article.uibase.webview;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXAction;
import com.allalin.twixlreader.views.detail.article.uibase.TWXCloseableUIView;

/**
 * A web page shown over the visible part of the article (added to the scroll view's content at
 * its scroll position), with a close button that the article page handles ("closeview").
 */
public class TWXUIWeboverlay extends RelativeLayout {

    private static final double MARGIN_FRACTION = 0.05;
    private static final int CLOSE_BUTTON_SIZE_DP = 30;

    private final TWXDetailPageArticle page;
    private TWXTMWeboverlayWebview webview;

    /**
     * Without fullscreen the web page keeps a margin of 5% of the visible area on each side.
     */
    public TWXUIWeboverlay(Context context, TWXDetailPageArticle page, TWXAction action, boolean fullscreen, int scrollY) {
        super(context);
        this.page = page;
        int width = (int) page.width;
        int height = (int) page.height;
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(width, height);
        overlayParams.setMargins(0, scrollY, 0, 0);
        setLayoutParams(overlayParams);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        // Taps on the dimmed area must not reach the page below.
        setClickable(true);

        int marginX = fullscreen ? 0 : (int) (width * MARGIN_FRACTION);
        int marginY = fullscreen ? 0 : (int) (height * MARGIN_FRACTION);
        webview = new TWXTMWeboverlayWebview(context, page, action.getUrl());
        RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(width - 2 * marginX, height - 2 * marginY);
        webviewParams.setMargins(marginX, marginY, 0, 0);
        addView(webview, webviewParams);

        ImageView closeView = new ImageView(context);
        closeView.setImageResource(R.mipmap.webpopupclose);
        closeView.setTag("closeview");
        closeView.setOnClickListener(page);
        int closeSize = (int) (CLOSE_BUTTON_SIZE_DP * page.screenDensity);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        closeParams.setMargins(marginX + TWXCloseableUIView.CLOSE_BUTTON_INSET_PX, marginY + TWXCloseableUIView.CLOSE_BUTTON_INSET_PX, 0, 0);
        addView(closeView, closeParams);

        page.stopAutoPlay();
        page.stopCurrentMedia();
        page.mWeboverlay = webview;
        page.isWeboverlayShown = true;
    }

    public void cleanup() {
        if (webview != null) {
            webview.unload();
            if (page.mWeboverlay == webview) {
                page.mWeboverlay = null;
            }
            webview = null;
        }
    }
}
