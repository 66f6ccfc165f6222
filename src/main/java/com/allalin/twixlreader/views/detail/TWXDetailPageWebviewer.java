/*
 * Shows one content item in a web view inside a detail page fragment. newInstance stores the item
 * id and a processing flag as arguments, and onCreateView resolves the item from
 * TWXContentRepository and adds a hidden TWXWebView. startProcessingContentItem either loads the
 * content at once or shows a loading state and asks TWXDownloadAPITask to reload the item.
 * Download notifications for this item then report progress, start loading or report failure
 * through consumeNotification. The page's own navigation requests are always intercepted: toolbar,
 * TOC and scroll commands act locally, and anything else goes to onLoadURL.
 */
package com.allalin.twixlreader.views.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.views.base.TWXWebView;

public final class TWXDetailPageWebviewer extends TWXDetailPage {
    private WebView webView;
    private Context context;

    /**
     * The argument keys written here must match the ones onCreateView reads back.
     */
    public static TWXDetailPageWebviewer newInstance(String contentItemId, boolean processOnInstantiateItem) {
        TWXDetailPageWebviewer pageFragment = new TWXDetailPageWebviewer();
        Bundle args = new Bundle();
        args.putString("contentItemId", contentItemId);
        args.putBoolean("processOnInstantiateItem", processOnInstantiateItem);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // The context is kept because startProcessingContentItem and startLoading run after view
        // creation and need it.
        context = inflater.getContext();
        String contentItemId = getArguments().getString("contentItemId");
        contentItem = TWXContentRepository.contentItemById(contentItemId);
        processOnInstantiateItem = getArguments().getBoolean("processOnInstantiateItem");

        webView = new TWXWebView(context, contentItem.getProject());
        // The view stays hidden until startLoading makes it visible, and stopProcessingContentItem
        // hides it again.
        webView.setVisibility(View.INVISIBLE); // Hide from user for now
        webView.setWebViewClient(new MyWebViewClient());

        rootView.addView(webView);

        configureColors();
        return rootView;
    }

    /**
     * Handles every URL the page tries to open, so page links act as commands instead of
     * navigating the web view.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // "tp-" URLs are in-page commands. A "tp-" URL matching none of the branches below goes
            // to the delegate, which moves between items and collections.
            if (url.startsWith("tp-")) {
                if (url.equalsIgnoreCase("tp-toolbar://toggle")) {
                    onDetailPageToggleNavigationTools();
                } else if (url.equalsIgnoreCase("tp-toolbar://show")) {

                    onDetailPageShowNavigationTools();
                } else if (url.equalsIgnoreCase("tp-toolbar://hide")) {
                    onDetailPageHideNavigationTools();
                } else if (url.equalsIgnoreCase("tp-article-top://show")) {
                    view.scrollTo(0, 0);
                } else if (url.equalsIgnoreCase("tp-article-bottom://show")) {
                    view.scrollTo(0, view.getContentHeight());
                } else if (url.equalsIgnoreCase("tp-toc://show")) {
                    onDetailPageShowTOC();

                } else {
                    onLoadURL(url);
                }
            } else {
                onLoadURL(url);
            }

            return true; // the web view never loads URLs itself
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag is cleared first, so a later onStart, such as on return to this fragment, does
        // not start processing a second time.
        if (processOnInstantiateItem) {
            processOnInstantiateItem = false;
            startProcessingContentItem();
        }
    }

    @Override
    public void startProcessingContentItem() {
        super.startProcessingContentItem();

        // Content loads only when the item is downloaded and also has a content URL; a downloaded
        // item with a null URL takes the download path instead.
        if (contentItem.isDownloaded(context) && contentItem.getContentUrlString() != null) {
            makeEmptyForContent();

            startLoading();
        } else {
            // An empty title text falls back to the item name.
            titleLabel.setText(contentItem.getTitleText().isEmpty() ? contentItem.getName() : contentItem.getTitleText());
            descriptionLabel.setText(translate(R.string.preparing_download));

            // The cover is fetched unless the cell style's cover scaling is "none".
            if (!contentItem.getCellStyle().getCoverScaling().equals("none")) {
                Picasso.with(context).load(contentItem.getCoverImageUrl()).into(articleThumbnailView);
            }

            loadingRelativeLayout.setVisibility(View.VISIBLE);

            // consumeNotification handles the progress, downloaded and failed notifications for
            // this item's id.
            TWXDownloadAPITask.reloadContentItem(contentItem.getId(), false, context.getApplicationContext());
        }
    }

    @Override
    public void stopProcessingContentItem() {
        webView.setVisibility(View.INVISIBLE);

        prepareForReuse();
    }

    @Override
    protected void startLoading() {
        String contentUrlString = contentItem.getContentUrlString();
        // Packaged items load from their local path instead of the content URL.
        if (contentItem.isPackaged()) {
            contentUrlString = contentItem.localURL(context);
        }

        if (contentUrlString.startsWith("http") || contentUrlString.startsWith("https")) {
            webView.loadUrl(contentUrlString);

        } else {
            webView.loadUrl("file://" + contentUrlString);
        }

        RelativeLayout.LayoutParams webviewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The top margin is the action bar height, passed through TWXPixelKit.setScaledMargins, so
        // the content starts below the bar.
        int marginTop = TWXDeviceKit.getActionBarHeight(context);

        TWXPixelKit.setScaledMargins(webviewLayoutParams, 0, marginTop, 0, 0, context);

        webView.setLayoutParams(webviewLayoutParams);

        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void consumeNotification(TWXNotification notification) {
        // Notifications reach every page, so those for other items are ignored here.
        if (notification.getItemId().equals(contentItem.getId())) {
            if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemProgress)) {
                // The info string holds the progress as an integer, and a non-numeric value throws
                // NumberFormatException.
                didUpdateProgress(Integer.parseInt(notification.getInfo()));
            } else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloaded)) {
                makeEmptyForContent();

                startLoading();
            } else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloadFailed)) {
                // The notification's info string is passed on to the failure handler.
                failedProcessingContentItem(notification.getInfo());
            }
        }
    }
}
