/*
 * Waiting screen for a content item: a centred column with the cover thumbnail, title, status text
 * and a progress bar. An unpurchased item gets a paywall first; a purchased item, or one bought
 * through that paywall, is reloaded through TWXDownloadAPITask. Broadcasts from
 * TWXObservableObject are moved to the main thread, and only those for this item update the bar,
 * open the PDF reader, or show an error. The observer is registered in onCreate and onRestart and
 * removed in onStop, so onRestart also checks for a download that finished while the screen was
 * stopped.
 */
package com.allalin.twixlreader.controllers.reader;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.shared.networking.TWXObservableObject;
import com.allalin.twixlreader.views.base.TWXBoldLabel;
import com.allalin.twixlreader.views.base.TWXLabel;
import com.allalin.twixlreader.views.base.TWXProgressView;

import java.util.Observable;
import java.util.Observer;

import needle.Needle;

public final class TWXPDFDownloadProgressActivity extends TWXBaseActivity implements Observer {

    private RelativeLayout relativeLayout;
    private RelativeLayout loadingRelativeLayout;
    private ImageView articleThumbnailView;
    private TWXProgressView downloadProgressBar;
    private TWXBoldLabel titleLabel;
    private TWXLabel descriptionLabel;
    private TWXContentItem contentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        String id = intent.getStringExtra("contentItemId");
        // The item looked up by the intent's id is dereferenced right away and throughout, so the
        // id must resolve to a stored item.
        contentItem = TWXContentRepository.contentItemById(id);

        setBarTitle(contentItem.getTocTitleText());
        this.configureWithProjectId(contentItem.getProjectId());

        relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setBackgroundColor(Color.WHITE);

        loadingRelativeLayout = new RelativeLayout(this);

        LinearLayout loadingLinearLayout = new LinearLayout(this);
        loadingLinearLayout.setOrientation(LinearLayout.VERTICAL);

        articleThumbnailView = new ImageView(this);
        LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(
                TWXPixelKit.scaledPixel(TWXAppConstants.kArticleThumbnailSize, this),
                TWXPixelKit.scaledPixel(TWXAppConstants.kArticleThumbnailSize, this));
        thumbnailLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        articleThumbnailView.setLayoutParams(thumbnailLayoutParams);
        articleThumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Falls back to the item's name when its title text is empty.
        titleLabel = new TWXBoldLabel(this, (contentItem.getTitleText().isEmpty()) ? contentItem.getName() : contentItem.getTitleText());
        titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        TWXPixelKit.setScaledPadding(titleLabel, 0.0f, 10.0f, 0.0f, 0.0f, this);

        descriptionLabel = new TWXLabel(this, translate(R.string.preparing_download));
        descriptionLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        TWXPixelKit.setScaledPadding(descriptionLabel, 0.0f, 10.0f, 0.0f, 10.0f, this);

        downloadProgressBar = new TWXProgressView(this, null, android.R.attr.progressBarStyleHorizontal);
        // A 280 by 4 bar, scaled to device pixels, tinted with the project's app colour given as
        // hex without '#'.
        RelativeLayout.LayoutParams progressLayoutParams = TWXPixelKit.layoutWithScaledSize(280.0f, 4.0f, getApplicationContext());
        downloadProgressBar.setLayoutParams(progressLayoutParams);
        downloadProgressBar.setBarTintColor(Color.parseColor("#" + contentItem.getProject().getAppTintColor()));

        // With cover scaling "none" no image is loaded and the thumbnail stays empty but keeps its
        // size.
        if(!contentItem.getCellStyle().getCoverScaling().equals("none")) {
            Picasso.with(this).load(contentItem.getCoverImageUrl()).into(articleThumbnailView);
        }

        loadingLinearLayout.addView(articleThumbnailView);
        loadingLinearLayout.addView(titleLabel);
        loadingLinearLayout.addView(descriptionLabel);
        loadingLinearLayout.addView(downloadProgressBar);

        loadingRelativeLayout.addView(loadingLinearLayout);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        relativeLayout.addView(loadingRelativeLayout, params);

        setContentView(relativeLayout, lParams);

        // From here until onStop, and again from onRestart, every TWXObservableObject broadcast
        // reaches update().
        TWXObservableObject.getInstance().addObserver(this);

        // The paywall offers no close option here. A purchased item is reloaded at once, and its
        // progress comes back through update.
        if(!contentItem.isPurchased(getApplicationContext())) {
            actionShowPaywall(false);
        } else {
            TWXDownloadAPITask.reloadContentItem(contentItem.getId(), false, getApplicationContext());
        }
    }

    /**
     * Configures the inherited paywallView for this item. Only a completion result equal to "OK",
     * ignoring case, starts the download; any other result leaves the paywall in place. The view
     * is added only when it has no parent, since adding a child that already has a parent throws.
     */
    private void actionShowPaywall(boolean allowClose) {

        paywallView.configureWithContentItem(contentItem, allowClose, new TWXCallbackCompletion() {
            @Override
            public void complete(String resultOrError) {
                if (resultOrError.equalsIgnoreCase("OK")) {
                    TWXDownloadAPITask.reloadContentItem(contentItem.getId(), false, getApplicationContext());
                }
            }
        });

        if(paywallView.getParent() == null) {
            relativeLayout.addView(paywallView);
        }
    }

    /* TWXObservableObject delegate */

    @Override
    protected void onRestart() {
        super.onRestart();
        TWXObservableObject.getInstance().addObserver(this);
        // A download that completed while the screen was stopped notified no one, so the reader
        // is opened now.
        if (contentItem.isPurchased(getApplicationContext()) && contentItem.isDownloaded(getApplicationContext())) {
            // finish removes this screen so going back from the reader does not return to the
            // waiting screen.
            TWXNavigator.navigateToPDFControllerForContentItem(contentItem, this);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistered while stopped, so broadcasts received then never reach this screen;
        // onRestart checks for them instead.
        TWXObservableObject.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, final Object data) {

        // Observable calls update on whichever thread posts the notification, so the work moves to
        // the main thread before views are touched. Every broadcast is cast to TWXNotification.
        Needle.onMainThread().execute(new Runnable() {
            public void run() {
                consumeNotification((TWXNotification) data);
            }
        });
    }

    private void consumeNotification(TWXNotification notification) {
        // Broadcasts are shared by all items, so anything for another item id is ignored.
        if (notification.getItemId().equals(this.contentItem.getId())) {

            if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemProgress)) {
                // The info text must hold an integer; a non-numeric value makes parseInt throw.
                downloadProgressBar.setProgress(Integer.parseInt(notification.getInfo()));

            } else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloaded)) {
                TWXNavigator.navigateToPDFControllerForContentItem(contentItem, this);
                finish();

            } else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloadFailed)) {
                // The screen stays open after the error so the user still sees it.
                TWXAlerter.showError(notification.getInfo(), this);
            }
        }
    }
}
