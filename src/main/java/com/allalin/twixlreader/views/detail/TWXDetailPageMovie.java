/*
 * Plays one movie item in a VideoView that is laid over the inherited page layout and kept hidden
 * until it has a URI. Processing loads the movie at once if the item is downloaded and has a
 * content URL. Otherwise it shows the title, a preparing message, the cover and the loading
 * layout, asks for the item again, and waits in consumeNotification for this item's progress,
 * downloaded or failed notice. Playback needs two flags, loaded (URI set) and playRequested (page
 * became current), and whichever of startLoading and startPlayingMovie runs second starts the
 * video. stopProcessingContentItem clears both flags.
 */
package com.allalin.twixlreader.views.detail;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;

/**
 * Detail page that plays a movie item. The movie starts when the page becomes the current one,
 * also when that happens before its URL is known.
 */
public final class TWXDetailPageMovie extends TWXDetailPage {
    /**
     * Created in onCreateView; startLoading gives it its URI and makes it visible.
     */
    private VideoView videoView;
    private Context context;
    /**
     * True from startLoading until stopProcessingContentItem; startPlayingMovie only starts the
     * video when this is set.
     */
    private boolean loaded;
    /**
     * Lets startLoading start playback when the URL arrives after the page has already become the
     * current one.
     */
    private boolean playRequested;

    /**
     * The id and processing flag travel in the arguments bundle, so onCreateView reads them again
     * also when the fragment is recreated from saved state.
     */
    public static TWXDetailPageMovie newInstance(String contentItemId, boolean processOnInstantiateItem) {
        TWXDetailPageMovie pageFragment = new TWXDetailPageMovie();
        Bundle args = new Bundle();
        args.putString("contentItemId", contentItemId);
        args.putBoolean("processOnInstantiateItem", processOnInstantiateItem);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        context = inflater.getContext();
        contentItem = TWXContentRepository.contentItemById(getArguments().getString("contentItemId"));
        processOnInstantiateItem = getArguments().getBoolean("processOnInstantiateItem");

        videoView = new VideoView(context);
        // Stays invisible until startLoading sets a URI, so no empty video surface covers the
        // loading views.
        videoView.setVisibility(View.INVISIBLE);
        MediaController controller = new MediaController(context);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(videoView, params);

        configureColors();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared first, so a later onStart, for example after the activity returns to
        // the foreground, does not process the item a second time.
        if (processOnInstantiateItem) {
            processOnInstantiateItem = false;
            startProcessingContentItem();
        }
    }

    @Override
    public void startProcessingContentItem() {
        super.startProcessingContentItem();
        // Both checks must pass; a downloaded item without a content URL also takes the download
        // path.
        if (contentItem.isDownloaded(context) && contentItem.getContentUrlString() != null) {
            makeEmptyForContent();
            startLoading();
        } else {
            // The item name stands in when the title text is empty.
            titleLabel.setText(contentItem.getTitleText().isEmpty() ? contentItem.getName() : contentItem.getTitleText());
            descriptionLabel.setText(translate(R.string.preparing_download));
            if (!contentItem.getCellStyle().getCoverScaling().equals("none")) {
                Picasso.with(context).load(contentItem.getCoverImageUrl()).into(articleThumbnailView);
            }
            loadingRelativeLayout.setVisibility(View.VISIBLE);
            // The outcome arrives as notifications for this item id, handled in
            // consumeNotification.
            TWXDownloadAPITask.reloadContentItem(contentItem.getId(), false, context.getApplicationContext());
        }
    }

    @Override
    public void stopProcessingContentItem() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setVisibility(View.INVISIBLE);
        }
        // Resetting both flags makes a reused page wait again for a new load and a new play
        // request.
        loaded = false;
        playRequested = false;
        prepareForReuse();
    }

    @Override
    protected void startLoading() {
        videoView.setVideoURI(Uri.parse(contentItem.getContentUrlString()));
        videoView.setVisibility(View.VISIBLE);
        loaded = true;
        // playRequested already true means the page is current, so the movie starts as soon as its
        // URI is set.
        if (playRequested) {
            videoView.start();
        }
    }

    /**
     * Starts or resumes the movie; called each time the page becomes the current one.
     */
    public void startPlayingMovie() {
        playRequested = true;
        // Before loading only the request is recorded and startLoading starts the video later; the
        // isPlaying check leaves a running movie as it is.
        if (loaded && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    public void consumeNotification(TWXNotification notification) {
        // Notifications for other items are ignored; for progress, the info text holds an integer
        // that Integer.parseInt reads.
        if (notification.getItemId().equals(contentItem.getId())) {
            if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemProgress)) {
                didUpdateProgress(Integer.parseInt(notification.getInfo()));
            } else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloaded)) {
                makeEmptyForContent();
                startLoading();
            } else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloadFailed)) {
                failedProcessingContentItem(notification.getInfo());
            }
        }
    }
}
