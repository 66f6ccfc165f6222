/*
 * Base fragment for a page in the detail pager. onCreateView builds a root layout holding a
 * hidden, centred placeholder; subclasses call startProcessingContentItem, report progress through
 * didUpdateProgress, and on error call failedProcessingContentItem, which reveals the placeholder
 * with the message, while prepareForReuse clears it again. Every view field is null until
 * onCreateView, so the methods touching views check first. Navigation and URL requests reach the
 * delegate through the page's own TWXDetailPageDelegate methods and are dropped while no delegate
 * is set.
 */
package com.allalin.twixlreader.views.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.views.base.TWXBoldLabel;
import com.allalin.twixlreader.views.base.TWXLabel;
import com.allalin.twixlreader.views.base.TWXProgressView;

/**
 * One content item in the detail pager. The base builds the placeholder shown while the item
 * downloads (cover, title, status text, progress bar) and forwards page requests to its delegate;
 * subclasses add the content view and load it.
 */
public abstract class TWXDetailPage extends Fragment implements TWXDetailPageDelegate {

    /**
     * Null until assigned; configureColors does nothing while it is null.
     */
    protected TWXContentItem contentItem;
    protected boolean processOnInstantiateItem;

    protected RelativeLayout loadingRelativeLayout;
    protected ImageView articleThumbnailView;
    protected TWXBoldLabel titleLabel;
    protected TWXLabel descriptionLabel;
    /**
     * Private, so subclasses drive it only through the processing and progress methods below.
     */
    private TWXProgressView downloadProgressBar;
    private RelativeLayout rootView;

    private TWXDetailPageDelegate pageDelegate;
    /**
     * True from startProcessingContentItem until prepareForReuse; failedProcessingContentItem
     * leaves it set.
     */
    private boolean processing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view tree is built in code; the root fills its container.
        rootView = new RelativeLayout(inflater.getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Same placeholder as the PDF download screen.
        loadingRelativeLayout = new RelativeLayout(inflater.getContext());
        LinearLayout loadingLinearLayout = new LinearLayout(inflater.getContext());
        loadingLinearLayout.setOrientation(LinearLayout.VERTICAL);

        articleThumbnailView = new ImageView(inflater.getContext());
        // The thumbnail is a square whose side is the shared thumbnail constant scaled for the
        // screen density.
        int thumbnailSize = TWXPixelKit.scaledPixel(TWXAppConstants.kArticleThumbnailSize, inflater.getContext());
        LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
        thumbnailLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        articleThumbnailView.setLayoutParams(thumbnailLayoutParams);
        articleThumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        titleLabel = new TWXBoldLabel(inflater.getContext(), "");
        titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        // 10 scaled units above the title; the description below gets 10 above and 10 below.
        TWXPixelKit.setScaledPadding(titleLabel, 0.0f, 10.0f, 0.0f, 0.0f, inflater.getContext());

        descriptionLabel = new TWXLabel(inflater.getContext(), "");
        descriptionLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        TWXPixelKit.setScaledPadding(descriptionLabel, 0.0f, 10.0f, 0.0f, 10.0f, inflater.getContext());

        downloadProgressBar = new TWXProgressView(inflater.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // The bar is 280 by 4 in scaled units.
        downloadProgressBar.setLayoutParams(TWXPixelKit.layoutWithScaledSize(280.0f, 4.0f, inflater.getContext()));

        loadingLinearLayout.addView(articleThumbnailView);
        loadingLinearLayout.addView(titleLabel);
        loadingLinearLayout.addView(descriptionLabel);
        loadingLinearLayout.addView(downloadProgressBar);
        loadingRelativeLayout.addView(loadingLinearLayout);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Stays hidden until failedProcessingContentItem shows it.
        loadingRelativeLayout.setVisibility(View.GONE);
        rootView.addView(loadingRelativeLayout, params);
        return rootView;
    }

    /**
     * Colours of the item's collection style and project tint, once contentItem is set.
     */
    protected void configureColors() {
        TWXCollection collection = contentItem == null ? null : contentItem.getCollection();
        // Before onCreateView rootView is null, so an early call returns without colouring
        // anything.
        if (collection == null || rootView == null) {
            return;
        }
        // Style colours are stored without the leading '#', which is added here, e.g. "FF0000"
        // becomes "#FF0000". Color.parseColor throws IllegalArgumentException on a malformed
        // value, and nothing here catches it.
        int textColor = Color.parseColor("#" + collection.getCollectionStyle().getTextColor());
        titleLabel.setTextColor(textColor);
        descriptionLabel.setTextColor(textColor);
        rootView.setBackgroundColor(Color.parseColor("#" + collection.getCollectionStyle().getBackgroundColor()));
        downloadProgressBar.setBarTintColor(Color.parseColor("#" + collection.getProject().getAppTintColor()));
    }

    protected String translate(int resourceId) {
        return TWXTranslationKit.translate(getContext(), resourceId);
    }

    /**
     * Subclasses call this first, then show their content or the placeholder.
     */
    public void startProcessingContentItem() {
        // The flag is set even before the views exist; the bar is only reset once it has been
        // created.
        processing = true;
        if (downloadProgressBar != null) {
            downloadProgressBar.setProgress(0);
            downloadProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void stopProcessingContentItem() {
        // Stopping only resets the placeholder through prepareForReuse.
        prepareForReuse();
    }

    protected abstract void startLoading();

    public abstract void consumeNotification(TWXNotification notification);

    public void scrollToPage(int pageNumber) {
    }

    /**
     * Resets the placeholder; the content views of subclasses stay.
     */
    protected void prepareForReuse() {
        processing = false;
        // All placeholder views are made together in onCreateView, so this one null check covers
        // each of them.
        if (loadingRelativeLayout != null) {
            loadingRelativeLayout.setVisibility(View.GONE);
            titleLabel.setText("");
            descriptionLabel.setText("");
            articleThumbnailView.setImageDrawable(null);
            downloadProgressBar.setProgress(0);
        }
    }

    protected void makeEmptyForContent() {
        if (loadingRelativeLayout != null) {
            loadingRelativeLayout.setVisibility(View.GONE);
        }
    }

    protected void didUpdateProgress(int progress) {
        if (downloadProgressBar != null) {
            downloadProgressBar.setProgress(progress);
        }
    }

    protected void failedProcessingContentItem(String error) {
        // The error replaces the description text and the progress bar is hidden, so only cover,
        // title and message remain visible.
        if (loadingRelativeLayout != null) {
            descriptionLabel.setText(error);
            downloadProgressBar.setVisibility(View.GONE);
            loadingRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Package-private, so only classes of this package can ask whether a page is processing.
     */
    boolean isProcessing() {
        return processing;
    }

    public TWXContentItem getContentItem() {
        return contentItem;
    }

    public TWXDetailPageDelegate getPageDelegate() {
        return pageDelegate;
    }

    public void setPageDelegate(TWXDetailPageDelegate pageDelegate) {
        this.pageDelegate = pageDelegate;
    }

    /**
     * The page is itself a TWXDetailPageDelegate, so subclasses can call these methods on
     * themselves; each one forwards to the delegate only while one is set.
     */
    @Override
    public void onDetailPageShowNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate.onDetailPageShowNavigationTools();
        }
    }

    @Override
    public void onDetailPageHideNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate.onDetailPageHideNavigationTools();
        }
    }

    @Override
    public void onDetailPageToggleNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate.onDetailPageToggleNavigationTools();
        }
    }

    @Override
    public void onDetailPageShowTOC() {
        if (pageDelegate != null) {
            pageDelegate.onDetailPageShowTOC();
        }
    }

    @Override
    public void onLoadURL(String url) {
        // The URL is passed on unchanged; with no delegate the request is ignored.
        if (pageDelegate != null) {
            pageDelegate.onLoadURL(url);
        }
    }
}
