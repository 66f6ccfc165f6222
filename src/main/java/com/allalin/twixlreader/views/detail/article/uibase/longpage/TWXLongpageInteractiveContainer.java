/*
 * Builds the interactive overlays of one page as child views of a relative layout and manages
 * their life cycle. render adds, once per load, views for webviewers, image sequences, scrollables
 * and buttons, and hands multistates to a flipper; movies get a cyan stub and sounds a colored
 * stub only when the interactive-elements setting is on, though every sound still gets an
 * uncolored stub. runAutoPlay starts autoplay movies and sounds from the page model and forwards
 * to scrollable and multistate children, so it needs render first; stopAutoPlay forwards the stop.
 * cleanup releases child resources, removes every child and clears the loaded flag so a later
 * render rebuilds everything.
 */
package com.allalin.twixlreader.views.detail.article.uibase.longpage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXButton;
import com.allalin.twixlreader.views.detail.article.model.TWXImageSequence;
import com.allalin.twixlreader.views.detail.article.model.TWXMovie;
import com.allalin.twixlreader.views.detail.article.model.TWXMultistate;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;
import com.allalin.twixlreader.views.detail.article.model.TWXSound;
import com.allalin.twixlreader.views.detail.article.model.TWXWebviewer;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUIButton;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUIMovie;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUISound;
import com.allalin.twixlreader.views.detail.article.uibase.imagesequence.TWXUIImageSequence;
import com.allalin.twixlreader.views.detail.article.uibase.multistate.TWXMultistateViewFlipper;
import com.allalin.twixlreader.views.detail.article.uibase.scrollable.TWXScrollableView;
import com.allalin.twixlreader.views.detail.article.uibase.scrollable.TWXScrollableZoomView;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXUIWebview;

public class TWXLongpageInteractiveContainer extends RelativeLayout {
    private TWXPage page;
    private Context context;
    /**
     * Guards render: set on the first render and cleared only by cleanup.
     */
    private boolean contentLoaded;

    private TWXDetailPageArticle twxDetailPageArticle;


    /**
     * Only stores its arguments; no child view exists until render is called.
     */
    public TWXLongpageInteractiveContainer(Context context, TWXPage page, TWXDetailPageArticle twxDetailPageArticle) {
        super(context);

        this.page = page;
        this.context = context;
        this.twxDetailPageArticle = twxDetailPageArticle;

    }

    public void render() {
        if (!contentLoaded) {
            // Set before any view is built, so further render calls add nothing until cleanup
            // clears it.
            contentLoaded = true;

            /* Movies */
            for (int i = 0; i < page.getMovies().size(); i++) {

                TWXMovie m = page.getMovies().get(i);

                // When this setting is off, render adds no view for a movie; movies are only
                // started by runAutoPlay.
                if ( TWXReaderSettings.showInteractiveElements(context) ) {
                    double moviex = m.getScaledX(twxDetailPageArticle);
                    double moviey = m.getScaledY(twxDetailPageArticle.scale);
                    double moview = m.getScaledW(twxDetailPageArticle.scale);
                    double movieh = m.getScaledH(twxDetailPageArticle.scale);

                    View stub = new View(context);
                    stub.setBackgroundColor(Color.CYAN);
                    stub.setAlpha(0.5f);
                    LayoutParams layoutParams = new LayoutParams((int) moview, (int) movieh);
                    // Negative scaled positions are clamped to zero, e.g. x -12.4 casts to -12 and
                    // gives margin 0; width and height are truncated by the int cast.
                    layoutParams.setMargins(Math.max(0, (int) moviex), Math.max(0, (int) moviey), 0, 0);
                    stub.setLayoutParams(layoutParams);

                    addView(stub);
                    }


            }

            /* Sounds */
            for (int i = 0; i < page.getSounds().size(); i++) {

                TWXSound sound = page.getSounds().get(i);
                // Every sound gets a stub; it is only colored green and half transparent when the
                // setting is on, otherwise it stays uncolored.
                View stub = new View(context);

                if ( TWXReaderSettings.showInteractiveElements(context) ) {
                    stub.setBackgroundColor(Color.GREEN);
                    stub.setAlpha(0.5f);
                }

                // The x getter takes the whole article while y, width and height take only its
                // scale.
                LayoutParams layoutParams = new LayoutParams( sound.getScaledW(twxDetailPageArticle.scale), sound.getScaledH(twxDetailPageArticle.scale));
                int soundy = sound.getScaledY(twxDetailPageArticle.scale);
                layoutParams.setMargins(sound.getScaledX(twxDetailPageArticle), soundy, 0, 0);
                stub.setLayoutParams(layoutParams);
                addView(stub);
            }


            /* Webview */
            for (int i = 0; i < page.getWebviewers().size(); i++) {
                TWXWebviewer w = page.getWebviewers().get(i);

                // Webviewer geometry is scaled here with rounding, e.g. scale 1.5 and x 101 give
                // 151.5, rounded to 152.
                int webviewerx = (int) Math.round(twxDetailPageArticle.scale * w.getX());
                int webviewery = (int) Math.round(twxDetailPageArticle.scale * w.getY());
                int webviewerw = (int) Math.round(twxDetailPageArticle.scale * w.getW());
                int webviewerh = (int) Math.round(twxDetailPageArticle.scale * w.getH());

                RelativeLayout.LayoutParams lp = twxDetailPageArticle.getRelativeParam(webviewerx, webviewery, webviewerw, webviewerh,
                        true);

                // The layout returned by the webviewer wrapper is added, not the wrapper itself,
                // which is why cleanup walks nested frame and linear layouts to find each
                // TWXUIWebview.
                addView(new TWXUIWebview(twxDetailPageArticle.getContext(), twxDetailPageArticle, w, this, twxDetailPageArticle.mCustomViewContainer).getLayout(), lp);
            }

            /* ImageSequences */
            for (int i = 0; i < page.getImageSequences().size(); i++) {
                // Each image sequence is sized and placed from its model's scaled width, height
                // and position.
                TWXUIImageSequence imageSequenceView = new TWXUIImageSequence(twxDetailPageArticle.getContext(), page.getImageSequences().get(i), twxDetailPageArticle);

                LayoutParams layoutParams = new  LayoutParams( page.getImageSequences().get(i).getScaledW(twxDetailPageArticle.scale), page.getImageSequences().get(i).getScaledH(twxDetailPageArticle.scale));

                int imagesequencey = page.getImageSequences().get(i).getScaledY(twxDetailPageArticle.scale);
                layoutParams.setMargins(page.getImageSequences().get(i).getScaledX(twxDetailPageArticle), imagesequencey, 0, 0);

                addView(imageSequenceView, layoutParams);
            }

            /* Scrollables */
            for (int i = 0; i < page.getScrollables().size(); i++) {
                TWXScrollable s = page.getScrollables().get(i);

                // zoomable scrollables, or content wider than the frame, use the zoom view
                if (s.isEnableZooming() || (s.getContentW() > s.getW())) {
                    TWXScrollableZoomView advancedScrollable = new TWXScrollableZoomView(twxDetailPageArticle.getContext(), twxDetailPageArticle, s);
                    addView(advancedScrollable);

                } else {

                    TWXScrollableView scrollableView = new TWXScrollableView(twxDetailPageArticle.getContext(), twxDetailPageArticle, s);

                    LayoutParams scrollableParams = new  LayoutParams( s.getScaledW(twxDetailPageArticle.scale), s.getScaledH(twxDetailPageArticle.scale));

                    int scrollableviewy = s.getScaledY(twxDetailPageArticle.scale);
                    scrollableParams.setMargins(s.getScaledX(twxDetailPageArticle), scrollableviewy, 0, 0);

                    addView(scrollableView, scrollableParams);


                }
            }

            /* Multistates */
            for (int i = 0; i < page.getMultistates().size(); i++) {

                // The inflated flipper is not added in this loop; attendMultistate receives this
                // container along with the multistate model.
                TWXMultistateViewFlipper vf = (TWXMultistateViewFlipper) LayoutInflater.from(twxDetailPageArticle.getContext()).inflate(R.layout.layout_multistate, null);
                vf.attendMultistate(twxDetailPageArticle, page.getMultistates().get(i), this);

            }

            /* Buttons */
            for (int i = 0; i < page.getButtons().size(); i++) {
                // Buttons are added last, so they are drawn above the views added before them.
                TWXButton b = page.getButtons().get(i);

                TWXUIButton btn = new TWXUIButton(twxDetailPageArticle.getContext(), b, twxDetailPageArticle);

                LayoutParams layoutParams = new LayoutParams( b.getScaledW(twxDetailPageArticle.scale), b.getScaledH(twxDetailPageArticle.scale));

                int buttony = b.getScaledY(twxDetailPageArticle.scale);
                layoutParams.setMargins(b.getScaledX(twxDetailPageArticle), buttony, 0, 0);

                addView(btn, layoutParams);

            }

            // Set only after render has run; runAutoPlay checks it before starting any fullscreen
            // movie.
            twxDetailPageArticle.showMovieFullScreen = true;

        }

    }


    /**
     * Starts autoplay content; call after render, since the forwarding loop only reaches children
     * that render created.
     */
    public void runAutoPlay() {

        /* Movies */
        for (int i = 0; i < page.getMovies().size(); i++) {

            TWXMovie m = page.getMovies().get(i);
            if (m.isAutoplay()) {
                if (m.isPlayFullscreen()) {
                    // A fullscreen autoplay movie is skipped while showMovieFullScreen is false.
                    if (twxDetailPageArticle.showMovieFullScreen) {
                        TWXUIMovie uiMovie = new TWXUIMovie();
                        uiMovie.createFullscreenMovie(m);
                    }

                } else {
                    // The shared current movie is replaced with an empty one before an inline
                    // movie is created; the delay is truncated to whole units by the cast.
                    TWXUIMovie.currentMovie = new TWXMovie();
                    TWXUIMovie uiMovie = new TWXUIMovie();
                    uiMovie.createMovie(twxDetailPageArticle, twxDetailPageArticle.getContext(), m, TWXUIMovie.MovieLayoutType.VANILLA, -1, -1, this, (int) m.getDelay(), 0);

                }
            }

        }

        /* Sounds */
        for (int i = 0; i < page.getSounds().size(); i++) {
            TWXSound sound = page.getSounds().get(i);
            if (sound.isAuto()) {

                // The sound's delay is truncated by the int cast, e.g. 1.9 becomes 1.
                TWXUISound.createAudio(twxDetailPageArticle, page.getSounds().get(i), (int) page.getSounds().get(i).getDelay());
            }
        }

        // Only scrollable, zoomable scrollable and multistate children are forwarded to; webviews,
        // buttons and image sequences get no call.
        for (int childIndex = 0; childIndex < this.getChildCount(); childIndex++) {
            View childView = this.getChildAt(childIndex);
            if (childView instanceof TWXScrollableView) {
                ((TWXScrollableView) childView).runAutoPlay();

            } else if (childView instanceof TWXScrollableZoomView) {
                ((TWXScrollableZoomView) childView).runAutoPlay();

            } else if (childView instanceof TWXMultistateViewFlipper) {
                ((TWXMultistateViewFlipper) childView).runAutoPlay();
            }
        }


    }

    /**
     * Forwards the stop only to the same three child types that runAutoPlay forwards to.
     */
    public void stopAutoPlay() {

        for (int childIndex = 0; childIndex < this.getChildCount(); childIndex++) {
            View childView = this.getChildAt(childIndex);

            if (childView instanceof  TWXScrollableView) {
                ((TWXScrollableView) childView).stopAutoPlay();

            } else if (childView instanceof TWXScrollableZoomView) {
                ((TWXScrollableZoomView) childView).stopAutoPlay();

            } else if (childView instanceof TWXMultistateViewFlipper) {
                ((TWXMultistateViewFlipper) childView).stopAutoPlay();
            }
        }
    }

    /**
     * Releases resources held by children, then empties the container so the next render starts
     * fresh.
     */
    public void cleanup() {

        View childFrameLayout;
        View childView;

        for (int childIndex = 0; childIndex < this.getChildCount(); childIndex++) {

            // backgroundControllers and foregroundControllers:
            childView = this.getChildAt(childIndex);

            // The checks run in this order, so a child that is a scrollable type gets cleanUp even
            // if it is also an ImageView or FrameLayout.
            if (childView instanceof TWXScrollableView) {
                ((TWXScrollableView) childView).cleanUp();
            } else if (childView instanceof  TWXScrollableZoomView) {
                ((TWXScrollableZoomView) childView).cleanUp();
            } else if (childView instanceof ImageView) {
                ((ImageView) childView).setImageBitmap(null);
            } else if (childView instanceof TWXMultistateViewFlipper) {
                ((TWXMultistateViewFlipper) childView).cleanUp();
            } else if (childView instanceof FrameLayout) {

                // Walks frame, frame, linear, frame layouts down to TWXUIWebview children; any
                // branch of another shape is skipped.
                FrameLayout outerFrame = (FrameLayout) childView;

                for (int j = 0; j < outerFrame.getChildCount(); j++) {

                    childFrameLayout = outerFrame.getChildAt(j);
                    /* Different FrameLayout - contains foregroundControllers */
                    if (childFrameLayout instanceof FrameLayout) {

                        FrameLayout fl = (FrameLayout) childFrameLayout;
                        for (int k = 0; k < fl.getChildCount(); k++) {

                            // childView and childFrameLayout are reused by the inner loops; the
                            // outer loop reassigns childView at the start of each pass, so this
                            // reuse does not change which children it visits.
                            childView = fl.getChildAt(k);

                            /* Different LinearLayout - contains webviews */
                            if (childView instanceof LinearLayout) {

                                LinearLayout ll = (LinearLayout) childView;

                                for (int l = 0; l < ll.getChildCount(); l++) {
                                    childFrameLayout = ll.getChildAt(l);

                                    /* back again to frameLayout - contains the actual webviews */
                                    if (childFrameLayout instanceof FrameLayout) {

                                        FrameLayout fl2 = (FrameLayout) childFrameLayout;

                                        for (int m = 0; m < fl2.getChildCount(); m++) {

                                            childView = fl2.getChildAt(m);

                                            if (childView instanceof TWXUIWebview) {
                                                ((TWXUIWebview) childView).unloadWebview();
                                            }
                                        }
                                    }
                                }
                            }

                        }

                    }
                }
            }

        }

        // Removal happens after the walk, since the loops above need the children still attached.
        this.removeAllViews();

        // Lets the next render call build the views again.
        contentLoaded = false;

    }


}
