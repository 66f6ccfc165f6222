/*
 * Shows a scrollable's content, its image plus an interactive container of movie placeholders and
 * web viewers. The content is laid out at page scale, then scaled by zoom and shifted about its
 * top-left corner. Touches go to a pinch detector and, when no pinch is under way, to a gesture
 * detector for drags and taps. Every change of zoom or offset goes through applyTransformation,
 * which clamps the offsets. The image is decoded on a background thread and handed to a worker
 * task on the UI thread, unless cleanUp ran first. runAutoPlay starts sounds and a nested movie
 * through TWXUISound and TWXUINestedMovie.
 */
package com.allalin.twixlreader.views.detail.article.uibase.scrollable;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.bitmap.TWXBitmapDecoderWorkerTask;
import com.allalin.twixlreader.views.detail.article.model.TWXMovie;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;
import com.allalin.twixlreader.views.detail.article.model.TWXSound;
import com.allalin.twixlreader.views.detail.article.model.TWXWebviewer;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUINestedMovie;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUISound;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXUIWebview;
import com.allalin.twixlreader.views.detail.article.util.TWXFileLocator;

import java.io.File;

/**
 * A scrollable whose content pans in both directions and, when zooming is enabled, zooms with a
 * pinch. It places itself on the page. The content (image and elements) is laid out at the page
 * scale and shown at the zoom factor.
 */
public class TWXScrollableZoomView extends FrameLayout {

    /**
     * Upper bound for pinch zoom; half of it sets the resolution the content image is decoded at
     * when zooming is on.
     */
    private static final float MAX_ZOOM = 4f;

    private final TWXDetailPageArticle page;
    private final TWXScrollable scrollable;
    private final RelativeLayout content;
    private final ImageView contentImage;
    private final TWXScrollableInteractiveContainer interactiveContainer;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Pixel sizes at page scale: the visible frame, and the full content at zoom 1.
     */
    private final int viewWidth, viewHeight, contentWidth, contentHeight;
    private final float minZoom;
    private float zoom, translateX, translateY;
    private BitmapRegionDecoder bitmapDecoder;
    /**
     * Set by cleanUp and checked when the background decoder arrives, so a late decoder is
     * recycled instead of kept.
     */
    private volatile boolean cleanedUp;

    public TWXScrollableZoomView(Context context, final TWXDetailPageArticle page, final TWXScrollable scrollable) {
        super(context);
        this.page = page;
        this.scrollable = scrollable;
        final double scale = page.scale;
        viewWidth = scrollable.getScaledW(scale);
        viewHeight = scrollable.getScaledH(scale);
        contentWidth = scrollable.getScaledContentW(scale);
        contentHeight = scrollable.getScaledContentH(scale);
        minZoom = scrollable.isEnableZooming() ? Math.min(1f, scrollable.getFullVisibleScale()) : 1f;
        // With a full-visible scale of 0.5, minZoom and the starting zoom are both 0.5; with 2.0,
        // minZoom is 1 and zoom starts at 2; with 6, zoom starts at the cap of 4.
        zoom = scrollable.isEnableZooming() ? Math.max(minZoom, Math.min(MAX_ZOOM, scrollable.getFullVisibleScale())) : 1f;

        // Long pages place their elements without the vertical page offset.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        int offsetY = page.currentArticleType.equals("long") ? 0 : (int) Math.round(page.offsetY);
        params.setMargins(scrollable.getScaledX(page), scrollable.getScaledY(scale) + offsetY, 0, 0);
        setLayoutParams(params);

        content = new RelativeLayout(context);
        // Top-left pivots keep the mapping simple: screen = translate + content × zoom, which the
        // tap and pinch math rely on.
        content.setPivotX(0);
        content.setPivotY(0);
        contentImage = new ImageView(context);
        contentImage.setScaleType(ImageView.ScaleType.FIT_XY);
        content.addView(contentImage, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        interactiveContainer = new TWXScrollableInteractiveContainer(context);
        interactiveContainer.setTag("default");
        content.addView(interactiveContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(content, new FrameLayout.LayoutParams(contentWidth, contentHeight));

        for (TWXMovie movie : scrollable.getMovies()) {
            RelativeLayout placeholder = new RelativeLayout(context);
            placeholder.setTag("Placeholder" + movie.getId());
            // Each movie gets an empty placeholder in its frame; the texture view itself is added
            // only when the movie plays.
            interactiveContainer.addView(placeholder, elementParams(movie.getX(), movie.getY(), movie.getW(), movie.getH()));
        }
        for (TWXWebviewer webviewer : scrollable.getWebviewers()) {
            TWXUIWebview webview = new TWXUIWebview(context, page, webviewer, interactiveContainer, page.mCustomViewContainer);
            interactiveContainer.addView(webview.getLayout(), elementParams(webviewer.getX(), webviewer.getY(), webviewer.getW(), webviewer.getH()));
        }
        loadContentImage();
        // Applies the starting zoom and clamps the initial offsets of 0.
        applyTransformation();

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scrollable.isEnableZooming()) return false;
                float newZoom = Math.max(minZoom, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                // The content point under the fingers stays there.
                translateX = detector.getFocusX() - (detector.getFocusX() - translateX) * newZoom / zoom;
                translateY = detector.getFocusY() - (detector.getFocusY() - translateY) * newZoom / zoom;
                zoom = newZoom;
                applyTransformation();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Keeps the article from taking the gesture; returning true lets the detector go
                // on to report scrolls and taps.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float previousX = translateX, previousY = translateY;
                // The distances are previous minus current position, so they are subtracted.
                translateX -= distanceX;
                translateY -= distanceY;
                applyTransformation();
                // At an edge, a drag along it goes back to the article (page swipe or scroll).
                boolean horizontal = Math.abs(distanceX) > Math.abs(distanceY);
                // Clamping leaves the offset exactly at its bound, so equality detects an edge.
                // For example, at translateX 0 a rightward drag stays at 0.
                if ((horizontal && translateX == previousX) || (!horizontal && translateY == previousY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Inverts the content mapping: a tap at x 300 with translate −200 and zoom 2 hits
                // content x 250.
                int contentX = (int) ((e.getX() - translateX) / zoom);
                int contentY = (int) ((e.getY() - translateY) / zoom);
                if (!page.tapCheckScrollable(scrollable, interactiveContainer, contentX, contentY)) {
                    // Page coordinates come from the page offset, the scrollable's scaled position
                    // and the tap's position in the frame.
                    page.tapCheck(page.offsetX + e.getX() + scrollable.getX() * scale, page.offsetY + e.getY() + scrollable.getY() * scale);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event so it can notice a pinch starting; the gesture
        // detector is skipped during a pinch so two fingers don't also pan.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Starts the scrollable's autoplay sounds and its first autoplay movie.
     */
    public void runAutoPlay() {
        // createAudio drops any pending or playing sound, so with several autoplay sounds only the
        // last one remains.
        for (TWXSound sound : scrollable.getSounds()) {
            if (sound.isAuto()) {
                TWXUISound.createAudio(page, sound, (int) sound.getDelay());
            }
        }
        for (TWXMovie movie : scrollable.getMovies()) {
            if (movie.isAutoplay()) {
                // Stops at the first autoplay movie whether or not it was already current: a
                // playing movie is not restarted, and later ones are never considered.
                if (TWXUINestedMovie.currentMovie != movie) playNestedMovie(movie);
                break;
            }
        }
    }

    /**
     * Nothing keeps running here after autoplay has started; the page stops the media.
     */
    public void stopAutoPlay() {
    }

    public void cleanUp() {
        cleanedUp = true;
        contentImage.setImageBitmap(null);
        if (bitmapDecoder != null) {
            bitmapDecoder.recycle();
        }
        interactiveContainer.cleanup();
    }

    private void playNestedMovie(TWXMovie movie) {
        page.removePreviousMovies(interactiveContainer);
        TWXUINestedMovie nestedMovie = new TWXUINestedMovie();
        // Must come before initMovieControls, because it sets mTvMovie, which the shared player's
        // holder and stop check require.
        TextureView textureView = nestedMovie.createScaleableMovie(page, getContext(), movie);
        // Uses the same frame as the movie's placeholder.
        RelativeLayout.LayoutParams movieParams = elementParams(movie.getX(), movie.getY(), movie.getW(), movie.getH());
        interactiveContainer.addView(textureView, movieParams);
        TWXUINestedMovie.currentMovie = movie;
        TWXUINestedMovie.videocontrols = nestedMovie.initMovieControls(movie, scrollable);
        page.addMovieControlsToContainer(TWXUINestedMovie.videocontrols, interactiveContainer, movie, movieParams);
        // Keeps the controls above the texture view just added.
        TWXUINestedMovie.videocontrols.bringToFront();
    }

    private RelativeLayout.LayoutParams elementParams(double x, double y, double w, double h) {
        // Rounds rather than truncates: x 10.4 at scale 2 gives 21.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) Math.round(w * page.scale), (int) Math.round(h * page.scale));
        params.setMargins((int) Math.round(x * page.scale), (int) Math.round(y * page.scale), 0, 0);
        return params;
    }

    /**
     * Keeps the content covering the frame (or at its top-left corner when smaller) and shows it.
     */
    private void applyTransformation() {
        // Offsets stay within [view − content × zoom, 0]: a view of 400 and content of 600 at zoom
        // 1 give [−200, 0]. Content of 300 gives a lower bound of 100, and the min() pins the
        // offset to 0.
        translateX = Math.min(0, Math.max(viewWidth - contentWidth * zoom, translateX));
        translateY = Math.min(0, Math.max(viewHeight - contentHeight * zoom, translateY));
        content.setScaleX(zoom);
        content.setScaleY(zoom);
        content.setTranslationX(translateX);
        content.setTranslationY(translateY);
    }

    /**
     * Decodes the content image off the UI thread, sampled down to about the largest size shown.
     */
    private void loadContentImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BitmapRegionDecoder decoder;
                try {
                    File image = TWXFileLocator.getPathForUrl(scrollable.getFile(), 0, scrollable.getContentW(), scrollable.getContentH(), true, page.articleFile);
                    decoder = BitmapRegionDecoder.newInstance(image.getPath(), true);
                } catch (Exception e) {
                    TWXLogger.error("Could not open scrollable content " + scrollable.getFile() + ": " + e);
                    return;
                }
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // When zooming is enabled, the image is decoded for twice the content width rather
                // than for the full maximum zoom.
                int largestWidth = (int) (contentWidth * (scrollable.isEnableZooming() ? MAX_ZOOM / 2 : 1));
                options.inSampleSize = 1;
                // Doubles the sample size while the halved width still reaches largestWidth: 4000
                // against 900 stops at 4, giving 1000 pixels. A largestWidth of 0 would otherwise
                // never end the loop.
                while (decoder.getWidth() / (options.inSampleSize * 2) >= largestWidth && largestWidth > 0) {
                    options.inSampleSize *= 2;
                }
                // The view's fields and the image view are handled on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (cleanedUp) {
                            decoder.recycle();
                            return;
                        }
                        bitmapDecoder = decoder;
                        // Requests the region from 0,0 to the image's last pixel, which is the
                        // whole image.
                        new TWXBitmapDecoderWorkerTask(contentImage, decoder, options).execute(0, 0, decoder.getWidth() - 1, decoder.getHeight() - 1);
                    }
                });
            }
        }).start();
    }
}
