/*
 * Builds and manages the interactive layer of one article page: movie placeholders, sound
 * hotspots, web viewers, image sequences, scrollables, multistates and buttons, each placed by
 * turning the page model's coordinates into pixels with the article's scale and, for most kinds,
 * its vertical offset. render fills this layout once, guarded by a loaded flag. runAutoPlay starts
 * autoplay movies and sounds and forwards autoplay to scrollable and multistate children, which
 * exist only after render has added them. stopAutoPlay forwards the stop. cleanUp releases
 * children and unloads web views, then clears the flag so render can build the page again.
 */
package com.allalin.twixlreader.views.detail.article.uibase.articlescroll;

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

/**
 * A RelativeLayout whose children are positioned only by their left and top margins, so each
 * element's margins are its page coordinates.
 */
public class TWXPageInteractiveContent extends RelativeLayout {

    private TWXDetailPageArticle twxDetailPageArticle;
    private TWXPage page;
    private Context context;
    /**
     * Set at the start of render and cleared at the end of cleanUp; while true, further render
     * calls do nothing.
     */
    private boolean contentLoaded;

    public TWXPageInteractiveContent(TWXDetailPageArticle twxDetailPageArticle, Context context, TWXPage page) {
        super(context);
        this.context= context;
        this.page = page;
        this.twxDetailPageArticle = twxDetailPageArticle;
    }

    public void render(){

        // The flag is set before anything is built, so a second render call returns at once
        // instead of adding every element twice.
        if (contentLoaded) return;
        contentLoaded = true;

        // MOVIES (debug overlays, only when interactive elements are shown)
        for (int i = 0; i < page.getMovies().size(); i++) {
            TWXMovie m = page.getMovies().get(i);

            // The setting is checked for each movie; when interactive elements are hidden, this
            // loop adds no movie views at all, and movies appear only through runAutoPlay.
            if (!TWXReaderSettings.showInteractiveElements(context)) {
                continue;
            }

            // The x value is computed from the whole article while the other values use only its
            // scale; the vertical offset is added separately on the next lines.
            double moviex = m.getScaledX(twxDetailPageArticle);
            double moviey = m.getScaledY(twxDetailPageArticle.scale);
            moviey += twxDetailPageArticle.offsetY;
            double moview = m.getScaledW(twxDetailPageArticle.scale);
            double movieh = m.getScaledH(twxDetailPageArticle.scale);


            View stub = new View(context);
            stub.setBackgroundColor(Color.CYAN);
            stub.setAlpha(0.5f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)moview, (int)movieh);
            // Negative positions are clamped to zero, so an element reaching past the top or left
            // edge is moved onto the page with its full size, e.g. x -12.7 casts to -12 and
            // becomes 0.
            layoutParams.setMargins(Math.max(0, (int)moviex), Math.max(0, (int)moviey), 0, 0);
            stub.setLayoutParams(layoutParams);
            addView(stub);

        }

        // SOUNDS FIELDS
        for (int i = 0; i < page.getSounds().size(); i++) {
               TWXSound sound = page.getSounds().get(i);
               // A sound stub is added even when interactive elements are hidden; it then has no
               // background and only marks the area.
               View stub = new View(context);
                
               if (TWXReaderSettings.showInteractiveElements(context)) {
                   stub.setBackgroundColor(Color.GREEN);
                   stub.setAlpha(0.5f);
               }

               // Sound sizes and positions are already ints, and unlike movies their margins are
               // not clamped to zero.
               RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sound.getScaledW(twxDetailPageArticle.scale), sound.getScaledH(twxDetailPageArticle.scale));
               int soundy = sound.getScaledY(twxDetailPageArticle.scale);
               soundy  += twxDetailPageArticle.offsetY;
               layoutParams.setMargins(sound.getScaledX(twxDetailPageArticle), soundy, 0, 0);
               stub.setLayoutParams(layoutParams);
               addView(stub);

        }

       // WEBVIEWERS
       for (int i = 0; i < page.getWebviewers().size(); i++) {
           TWXWebviewer w = page.getWebviewers().get(i);
           // Web viewer geometry is scaled and rounded inline, e.g. scale 0.75 and x 101 give
           // 75.75, rounded to 76; the vertical offset is not added here.
           int webviewerx = (int) Math.round((twxDetailPageArticle.scale * w.getX()));
           int webviewery = (int) Math.round((twxDetailPageArticle.scale * w.getY()));
           int webviewerw = (int) Math.round((twxDetailPageArticle.scale * w.getW()));
           int webviewerh = (int) Math.round((twxDetailPageArticle.scale * w.getH()));

           LayoutParams lp = twxDetailPageArticle.getRelativeParam(webviewerx, webviewery, webviewerw, webviewerh, true);
           // The view returned by getLayout is added, not the TWXUIWebview itself, which is why
           // cleanUp searches nested layouts for web views.
           addView(new TWXUIWebview(twxDetailPageArticle.getContext(), twxDetailPageArticle,w,this, twxDetailPageArticle.mCustomViewContainer).getLayout(), lp);
       }

       // IMAGESEQUENCES
       for (int i = 0; i < page.getImageSequences().size(); i++) {
           // Each image sequence is sized and placed the same way as sounds and buttons, with the
           // offset added to the scaled y.
           TWXUIImageSequence imageSequenceView = new TWXUIImageSequence(twxDetailPageArticle.getContext() ,page.getImageSequences().get(i), twxDetailPageArticle);
           RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(page.getImageSequences().get(i).getScaledW(twxDetailPageArticle.scale), page.getImageSequences().get(i).getScaledH(twxDetailPageArticle.scale));
           int imagesequencey = page.getImageSequences().get(i).getScaledY(twxDetailPageArticle.scale);
           imagesequencey  += twxDetailPageArticle.offsetY;
           layoutParams.setMargins(page.getImageSequences().get(i).getScaledX(twxDetailPageArticle), imagesequencey, 0, 0);
           addView(imageSequenceView, layoutParams);
       }

       // SCROLLABLES
       for (int i = 0; i < page.getScrollables().size(); i++) {
           TWXScrollable s = page.getScrollables().get(i);


           // The plain scrollable is used only when zooming is off and the content is no wider
           // than the frame, e.g. content width 1200 in a frame of 800 picks the zoom view even
           // with zooming off.
           if (!s.isEnableZooming() && !(s.getContentW() > s.getW())) {
               TWXScrollableView scrollableView = new TWXScrollableView(twxDetailPageArticle.getContext(), twxDetailPageArticle, s);

               // DRAW
               RelativeLayout.LayoutParams scrollableParams = new RelativeLayout.LayoutParams(s.getScaledW(twxDetailPageArticle.scale), s.getScaledH(twxDetailPageArticle.scale));
               int scrollableviewy = s.getScaledY(twxDetailPageArticle.scale);
               scrollableviewy  += twxDetailPageArticle.offsetY;
               scrollableParams.setMargins(s.getScaledX(twxDetailPageArticle), scrollableviewy, 0, 0);
               addView(scrollableView, scrollableParams);
           } else {
               // The zoom view is added without layout parameters here, unlike the plain
               // scrollable, which gets explicit size and margins.
               TWXScrollableZoomView advancedScrollable = new TWXScrollableZoomView(twxDetailPageArticle.getContext(), twxDetailPageArticle, s);
               addView(advancedScrollable);
           }
       }

       // MULTISTATES
       for (int i = 0; i < page.getMultistates().size(); i++) {
           // The flipper is inflated with no parent and not added here; attendMultistate receives
           // this container along with the model.
           TWXMultistateViewFlipper vf = (TWXMultistateViewFlipper) LayoutInflater.from(twxDetailPageArticle.getContext()).inflate(R.layout.layout_multistate, null);
           vf.attendMultistate(twxDetailPageArticle, page.getMultistates().get(i), this);
       }


        // BUTTONS
        for (int i = 0; i < page.getButtons().size(); i++) {
            // Buttons are added last, so they are drawn above every element added before them.
            TWXButton b = page.getButtons().get(i);
            // button
            TWXUIButton btn = new TWXUIButton(twxDetailPageArticle.getContext(), b, twxDetailPageArticle);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(b.getScaledW(twxDetailPageArticle.scale), b.getScaledH(twxDetailPageArticle.scale));
            int buttony = b.getScaledY(twxDetailPageArticle.scale);
            buttony  += twxDetailPageArticle.offsetY;
            layoutParams.setMargins(b.getScaledX(twxDetailPageArticle), buttony, 0, 0);
            addView(btn, layoutParams);
        }

        // Set once render has built the page; runAutoPlay reads it before starting a fullscreen
        // autoplay movie.
        twxDetailPageArticle.showMovieFullScreen = true;
    }


    /**
     * Only movies and sounds flagged for autoplay are started here; other elements start through
     * their own views.
     */
    public void runAutoPlay(){

        // RUN AUTOPLAY
        for(int i = 0; i < page.getMovies().size(); i++) {

            final TWXMovie m = page.getMovies().get(i);

            if (!m.isAutoplay()) {
                continue;
            }

            if (m.isPlayFullscreen()) {

                // Fullscreen autoplay movies are skipped when the article's fullscreen flag is
                // false.
                if (!twxDetailPageArticle.showMovieFullScreen) {
                    continue;
                }
                TWXUIMovie uiMovie = new TWXUIMovie();
                uiMovie.createFullscreenMovie(m);
                continue;
            }


            // NORMAL
            TWXUIMovie.currentMovie = new TWXMovie();
            TWXUIMovie uiMovie = new TWXUIMovie();
            // A normal movie uses the VANILLA layout with this container as its parent; the delay
            // is cast to int, so 1.9 becomes 1.
            uiMovie.createMovie(twxDetailPageArticle, twxDetailPageArticle.getContext(), m, TWXUIMovie.MovieLayoutType.VANILLA, -1,-1,this, (int) m.getDelay(),0);

        }

        for(int i = 0; i < page.getSounds().size(); i++){
            TWXSound sound = page.getSounds().get(i);
            if (!sound.isAuto()) {
                continue;
            }
            // The sound's delay is truncated to an int the same way as a movie's.
            TWXUISound.createAudio(twxDetailPageArticle, page.getSounds().get(i), (int)page.getSounds().get(i).getDelay());
        }

        // LETS GO AUTOPLAY CHILD VIEWS THAT NEED IT
        for(int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);

            // Only direct children are checked, so a scrollable or multistate nested inside
            // another view is not started here.
            if (childView instanceof TWXScrollableView) ((TWXScrollableView)childView).runAutoPlay();
            else if (childView instanceof TWXScrollableZoomView) ((TWXScrollableZoomView)childView).runAutoPlay();
            else if (childView instanceof TWXMultistateViewFlipper) ((TWXMultistateViewFlipper)childView).runAutoPlay();
        }
    }



    /**
     * Only scrollable and multistate children are stopped; movies and sounds started by
     * runAutoPlay are not touched here.
     */
    public void stopAutoPlay() {
        // STOP AUTOPLAY CHILD VIEWS THAT NEED IT
        for(int i = 0; i < getChildCount(); i++){
            View childView = getChildAt(i);

            if (childView instanceof TWXScrollableView) ((TWXScrollableView)childView).stopAutoPlay();
            else if (childView instanceof TWXScrollableZoomView) ((TWXScrollableZoomView)childView).stopAutoPlay();
            else if (childView instanceof TWXMultistateViewFlipper) ((TWXMultistateViewFlipper)childView).stopAutoPlay();
        }
    }


    /**
     *  Releases the child views and unloads webviews, then clears the content
     */
    public void cleanUp(){

        // CYCLE ALL CHILD VIEWS AND UNLOAD WEBVIEWS
        for(int i = 0; i < getChildCount(); i++){

            View childView = getChildAt(i);

            // A null child is skipped so the type checks below are not reached for it.
            if (childView == null) continue;
            // Page image views are skipped before the ImageView check below, so they keep their
            // bitmap.
            if (childView instanceof TWXPageImageView) continue;

            // The custom view types are tested before the generic ImageView and FrameLayout
            // branches, so each child takes only the first branch that matches.
            if (childView instanceof TWXMultistateViewFlipper) ((TWXMultistateViewFlipper)childView).cleanUp();
            else if (childView instanceof TWXScrollableView) ((TWXScrollableView)childView).cleanUp();
            else if (childView instanceof TWXScrollableZoomView) ((TWXScrollableZoomView)childView).cleanUp();
            else if (childView instanceof ImageView) ((ImageView)childView).setImageBitmap(null);

            else if (childView instanceof FrameLayout) {
                // Web views are searched only along the path FrameLayout, FrameLayout,
                // LinearLayout, FrameLayout, then TWXUIWebview; a web view at any other depth is
                // not unloaded by this loop.
                FrameLayout outerFrame = (FrameLayout)childView;

                for (int j=0; j<outerFrame.getChildCount(); j++) {

                    View child = outerFrame.getChildAt(j);
                    if (child instanceof FrameLayout) {
                        FrameLayout fl = (FrameLayout)child;
                        for (int k=0; k<fl.getChildCount(); k++) {
                            View child2 = fl.getChildAt(k);
                            if (child2 instanceof LinearLayout) {
                                LinearLayout ll = (LinearLayout)child2;

                                for (int l=0; l < ll.getChildCount(); l++) {
                                    View child3 = ll.getChildAt(l);
                                    if (child3 instanceof FrameLayout) {
                                        FrameLayout fl2 = (FrameLayout)child3;
                                        for (int m=0; m < fl2.getChildCount(); m++) {
                                            View child4 = fl2.getChildAt(m);
                                            if (child4 instanceof TWXUIWebview) {
                                                ((TWXUIWebview)child4).unloadWebview();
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

        // Children are removed only after the loop, so the indices used while walking them stay
        // valid.
        removeAllViews();
        // Clearing the flag lets a later render call build the page again from the model.
        contentLoaded = false;


    }
}
