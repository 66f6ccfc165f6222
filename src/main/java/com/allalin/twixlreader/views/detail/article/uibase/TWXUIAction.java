/*
 * Performs one interactive action on an article page at the moment it is constructed. The
 * constructor picks a branch from the action's widget type and handles movies, sounds, slideshows,
 * page links, web links or web overlays, with links recognised by TWXLinkUtil taking precedence
 * over all of them. Movie and sound actions search for the target id in the object that fired the
 * action and, for a scrollable or a state, also in the current page. Playback goes through static
 * fields of TWXUIMovie and TWXUISound, so one movie player and one audio stream are shared by all
 * actions.
 */
package com.allalin.twixlreader.views.detail.article.uibase;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.bitmap.TWXDrawableLoadImageWorkerTask;
import com.allalin.twixlreader.views.detail.article.model.TWXAction;
import com.allalin.twixlreader.views.detail.article.model.TWXMovie;
import com.allalin.twixlreader.views.detail.article.model.TWXMultistate;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;
import com.allalin.twixlreader.views.detail.article.model.TWXSound;
import com.allalin.twixlreader.views.detail.article.model.TWXState;
import com.allalin.twixlreader.views.detail.article.uibase.multistate.TWXMultistateViewFlipper;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXUIWeboverlay;
import com.allalin.twixlreader.views.detail.article.util.TWXFile;
import com.allalin.twixlreader.views.detail.article.util.TWXLinkUtil;
import com.allalin.twixlreader.views.detail.article.util.TWXPdfUtil;
import com.allalin.twixlreader.views.detail.article.util.TWXUtil;

import java.util.ArrayList;

/**
 * Keeps no result; creating an instance is how an action is carried out, and the instance only
 * holds the page for the helper methods.
 */
public class TWXUIAction {

    private TWXDetailPageArticle mDetailPage;

    /**
     * object is the element the action belongs to; movie and sound actions are ignored when it is
     * null and find no target when it is not a page, scrollable or state, while identifier is only
     * passed on to movie creation.
     */
    public TWXUIAction(TWXDetailPageArticle detailPage, TWXAction action, Object object, int identifier){

        this.mDetailPage = detailPage;

        //Special TP links
        if (TWXLinkUtil.detectLink(mDetailPage, action.getUrl())) {
            // When detectLink returns true only this warning is logged here, and no other branch
            // runs even if the widget type would match one.
            TWXLogger.warn("Special tp link detected : " + action.getUrl());
        }
        //Movie actions on the view
        else if (action.getActionWidget().equals(TWXAction.MOVIE) && object != null) {

            // Unlike the sound branch, current media is stopped for every movie option, including
            // pause and resume.
            detailPage.stopCurrentMedia();

            // checking if the movie is directly linked to the action
            if (object instanceof TWXPage) {

                TWXPage p = (TWXPage)object;
                ArrayList<TWXMovie> movies = p.getMovies();

                if (movies.size() > 0) {
                    checkForMovies(action, movies, TWXUIMovie.MovieLayoutType.VANILLA, identifier);
                }

            }
            else if (object instanceof TWXScrollable) {
                TWXScrollable s = (TWXScrollable)object;
                ArrayList<TWXMovie> movies = s.getMovies();

                if (movies.size() > 0) {
                    checkForMovies(action, movies, TWXUIMovie.MovieLayoutType.SCROLLABLE, identifier);
                }


                // For a scrollable, the current page's movies are searched as well, still with the
                // SCROLLABLE layout type; a movie whose id appears in both lists is handled once
                // per list.
                TWXPage p = detailPage.getCurrentPageObject();
                movies = p.getMovies();
                if (movies.size() > 0) {
                    checkForMovies(action, movies, TWXUIMovie.MovieLayoutType.SCROLLABLE, identifier);
                }
            }
            else if (object instanceof TWXState) {
                TWXState state = (TWXState)object;
                ArrayList<TWXMovie> movies = state.getMovies();

                if (movies.size() > 0) {
                    checkForMovies(action, movies, TWXUIMovie.MovieLayoutType.MULTISTATE, identifier);
                }

                // Same second search as for scrollables, using the MULTISTATE layout type for
                // movies found on the page.
                TWXPage p = detailPage.getCurrentPageObject();
                movies = p.getMovies();
                if (movies.size() > 0) {
                    checkForMovies(action, movies, TWXUIMovie.MovieLayoutType.MULTISTATE, identifier);
                }
            }

        }

        //Sound actions on view
        else if (action.getActionWidget().equals(TWXAction.SOUND) && object != null) {

            // Only a new sound stops the current media; pause and resume act on the playing one.
            if (action.getOption().equals(TWXSound.PLAY)) {
                detailPage.stopCurrentMedia();
            }

            // checking if the sound is directly linked to the action
            if (object instanceof TWXPage) {
                TWXPage p = (TWXPage)object;
                ArrayList<TWXSound> sounds = p.getSounds();

                if (sounds.size() > 0) {
                    checkForSounds(action, sounds);
                }

            }
            else if (object instanceof TWXScrollable) {
                TWXScrollable s = (TWXScrollable)object;
                ArrayList<TWXSound> sounds = s.getSounds();
                if (sounds.size() > 0) {
                    checkForSounds(action, sounds);
                }

                // Sounds on the current page can also be targeted from inside a scrollable, and
                // states do the same below.
                TWXPage p = detailPage.getCurrentPageObject();
                sounds = p.getSounds();
                if (sounds.size() > 0) {
                    checkForSounds(action, sounds);
                }
            }
            else if (object instanceof TWXState) {
                TWXState state = (TWXState)object;
                ArrayList<TWXSound> sounds = state.getSounds();

                if (sounds.size() > 0) {
                    checkForSounds(action, sounds);
                }

                TWXPage p = detailPage.getCurrentPageObject();
                sounds = p.getSounds();
                if (sounds.size() > 0) {
                    checkForSounds(action, sounds);
                }

            }

        }

        //Slideshow actions on view
        else if (action.getActionWidget().equals(TWXAction.SLIDESHOW)) {
            // Slideshow actions need no source object; the flipper is found by name in the
            // interactive container.
            checkForSlideshows(action);
        }

        //Page link actions
        else if (action.getActionWidget().equals(TWXAction.PAGELINK)) {

            detailPage.stopCurrentMedia();

            String twixlurl = "tp-pagelink://" + action.getArticle() + "/" + action.getPage();

            detailPage.checkForTpPagelink(twixlurl);

        }

        //weblink action
        else if (action.getActionWidget().equals(TWXAction.WEBLINK)) {
            detailPage.doWeblink(action.getUrl());
        }

        //weboverlay action
        else if (action.getActionWidget().equals(TWXAction.WEBOVERLAY)) {

            // The suffix test is case-sensitive, so a URL ending in .PDF goes to the web overlay
            // instead; only spaces are encoded, turning my doc.pdf into my%20doc.pdf.
            if (action.getUrl().endsWith(".pdf")) {
                TWXPdfUtil.handlePdf(this.mDetailPage, action.getUrl().replace(" ", "%20"));
            }
            else {
                String newUrl = TWXFile.getWebviewUrl(action.getUrl(), detailPage.articleFile);

                //only check the network connection if the url needs one
                if (detailPage.connectionNeededUrl(newUrl)) {

                    if(!TWXUtil.hasNetworkConnection(detailPage.getContext()))
                    {
                        detailPage.showNoConnectionDialog();
                        // Leaving the constructor here means no overlay is added and the rotation
                        // stays unlocked.
                        return;
                    }
                }

                ScrollView scrollview = detailPage.getScrollView();

                // The overlay goes into the scroll view's first child, which must be a
                // RelativeLayout, and receives the current vertical scroll offset.
                RelativeLayout rl = (RelativeLayout) scrollview.getChildAt(0);

                // Add the overlay to the page
                TWXUIWeboverlay overlay = new TWXUIWeboverlay(detailPage.getContext(), detailPage, action, false, scrollview.getScrollY());
                rl.addView(overlay);

                // lock the rotation
                TWXUtil.lockRotation(this.mDetailPage);
            }
        }
    }

    /**
     * When the loaded video view's tag equals the action's movie id, the option acts on the shared
     * player: pause, stop, resume, or play and start, which create the movie again. Otherwise only
     * PLAY has an effect, creating the matching movie either fullscreen or inside the interactive
     * container.
     */
    private void checkForMovies(TWXAction action, ArrayList<TWXMovie> movies, TWXUIMovie.MovieLayoutType layoutType, int identifier) {

        String movieid = "" + action.getMovie();

        if (TWXUIMovie.videoview != null && movieid.equals(TWXUIMovie.videoview.getTag().toString())) {

            if (action.getOption().equals(TWXMovie.PAUSE)) {
                TWXUIMovie.mMediaPlayer.pause();
            }

            if (action.getOption().equals(TWXMovie.STOP)) {

                // A movie that does not return to its poster frame is only paused and rewound,
                // keeping the player for a later play; one that does is taken off screen, and its
                // player is released and set to null.
                if (!TWXUIMovie.currentMovie.isReturnToPosterFrame()) {
                    TWXUIMovie.mMediaPlayer.pause();
                    TWXUIMovie.mMediaPlayer.seekTo(0);
                }
                else {
                    TWXUIMovie.currentMovie = new TWXMovie();

                    // The video view's grandparent is the layout that holds the global movie
                    // container.
                    RelativeLayout mcontainer = (RelativeLayout) TWXUIMovie.videoview.getParent().getParent();

                    mcontainer.removeView(TWXUIMovie.globalmoviecontainer);
                    TWXUIMovie.mMediaPlayer.release();
                    TWXUIMovie.mMediaPlayer = null;
                }
            }

            if (action.getOption().equals(TWXMovie.RESUME)) {
                TWXUIMovie.mMediaPlayer.start();
            }

            // START is only honoured here, for the movie already loaded; in the other branch a
            // movie that is not loaded can only be started with PLAY.
            if (action.getOption().equals(TWXMovie.PLAY) || action.getOption().equals(TWXMovie.START)) {

                for (int i = 0; i< movies.size(); i++) {

                    TWXUIMovie.currentMovie = new TWXMovie();

                    TWXMovie movie = movies.get(i);

                    if (movie.getId() == action.getMovie()) {

                        RelativeLayout interactiveContainer = mDetailPage.getInteractiveContainer();

                        TWXUIMovie uimovie = new TWXUIMovie();
                        uimovie.createMovie(this.mDetailPage, this.mDetailPage.getContext(), movie, layoutType, -1, -1, interactiveContainer, 0, identifier);

                    }
                }
            }

        }
        else {

            // No movie with this id is loaded, so PAUSE, STOP, RESUME and START have nothing to
            // act on and are ignored.
            if (action.getOption().equals(TWXMovie.PLAY)) {
                for (int i = 0; i< movies.size(); i++) {

                    TWXMovie movie = movies.get(i);

                    if (movie.getId() == action.getMovie()) {

                        // check if this movie needs to be played in fullscreen
                        if (movie.isPlayFullscreen()) {

                            TWXUIMovie uimovie = new TWXUIMovie();
                            uimovie.createFullscreenMovie(movie);

                        }
                        else {

                            RelativeLayout interactiveContainer = mDetailPage.getInteractiveContainer();

                            TWXUIMovie uimovie = new TWXUIMovie();
                            uimovie.createMovie(this.mDetailPage, this.mDetailPage.getContext(), movie, layoutType, -1, -1, interactiveContainer, 0, identifier);
                        }

                    }

                }
            }
        }


    }

    /**
     * Looks up the flipper whose view id, written as text, equals the action's slideshow name,
     * then applies go-to-state, next-state or previous-state to it. Nothing happens when no child
     * matches.
     */
    private void checkForSlideshows(TWXAction action) {

        TWXMultistateViewFlipper vf = null;

        //Locate the viewflipper to perform the action on
        RelativeLayout interactiveContainer = mDetailPage.getInteractiveContainer();

        for (int j = 0; j< interactiveContainer.getChildCount(); j++) {

            // The two defaults differ, so a child that is not a flipper never matches an action
            // without a slideshow name.
            String flipperId = "-1";
            String slideshowName = "-2";

            // getClass().equals matches only the exact class, not subclasses, and the first
            // matching child wins.
            if (interactiveContainer!= null && interactiveContainer.getChildAt(j).getClass().equals(TWXMultistateViewFlipper.class)) {
                flipperId = String.valueOf(interactiveContainer.getChildAt(j).getId());
            }

            if(action.getSlideshow()!= null) {
                slideshowName = action.getSlideshow();
            }

            if (interactiveContainer!= null && flipperId.equals(slideshowName)) {
                vf = (TWXMultistateViewFlipper)interactiveContainer.getChildAt(j);
                break;
            }
        }


        if(vf != null) {

            //Go to state X
            if (action.getOption().equals(TWXMultistate.GO_TO_STATE)) {

                // State names are compared ignoring case; when none matches, initialslide stays 0
                // and the first state is shown. With states Red, Blue and Green, a slide name blue
                // gives index 1.
                String slideName = action.getSlide();
                TWXMultistate ms = (TWXMultistate) vf.getTag(R.id.multistate);
                int initialslide = 0;
                // The currentslide tag still holds the index shown before this action, so
                // currentState is the outgoing state; it is read before the tag is overwritten
                // below.
                int currentSlideIndex = (Integer)vf.getTag(R.id.currentslide);
                TWXState currentState = ms.getStates().get(currentSlideIndex);


                for (int i =0; i < ms.getStates().size(); i++) {
                    TWXState s = ms.getStates().get(i);

                    if (s.getName().equalsIgnoreCase(slideName)) {
                        initialslide = i;
                        break;
                    }
                }

                // newVisibleState below reads this tag back, so it is the state at initialslide.
                vf.setTag(R.id.currentslide, initialslide);

                // The flipper holds two image views; for any state other than the first, the old
                // image is put in view zero and the new one in view one, so the flip between them
                // shows the transition.
                ImageView ivzero = vf.findViewById(R.id.zero);
                ImageView ivone = vf.findViewById(R.id.one);


                TWXState newVisibleState = ms.getStates().get((Integer)vf.getTag(R.id.currentslide));

                if(!ms.getTransitionStyle().equals("none")) {
                    vf.disableViewflipperOnAnimation();
                }

                vf.setDisplayedChild(0);

                // For the first state no flip follows: the image loads into view zero, which is
                // already displayed, and the animations set here apply to later flips.
                if (initialslide == 0) {

                    setAnimationToViewFlipper(vf, ms );

                    //load the needed multistate image into the correct view
                    TWXDrawableLoadImageWorkerTask task = new TWXDrawableLoadImageWorkerTask(this.mDetailPage, ivzero, 0, ms.getW(), ms.getH(), true);
                    task.execute(newVisibleState.getFile());
                    ivzero.setTag(newVisibleState.getFile());

                    vf.setTag(R.id.currentview, 0);
                }
                else {

                    //load hidden view
                    TWXDrawableLoadImageWorkerTask task = new TWXDrawableLoadImageWorkerTask(this.mDetailPage, ivzero, 0, ms.getW(), ms.getH(), true);
                    task.execute(currentState.getFile());
                    ivzero.setTag(currentState.getFile());

                    // the displayed child should be 0
                    if(vf.getDisplayedChild() != 0) {
                        vf.showPrevious();
                    }

                    // The animations are set after the jump to child 0 and before the switch to
                    // child 1, so only the change to the new state is animated.
                    setAnimationToViewFlipper(vf, ms );

                    //load new image in view one
                    TWXDrawableLoadImageWorkerTask task2 = new TWXDrawableLoadImageWorkerTask(this.mDetailPage, ivone, 0, ms.getW(), ms.getH(), true);
                    task2.execute(newVisibleState.getFile());
                    ivone.setTag(newVisibleState.getFile());

                    vf.setDisplayedChild(1);

                    vf.setTag(R.id.currentview, 1);
                }

                // update multistate indicator
                vf.moveMultistateIndicator(initialslide);

                vf.checkForNestedContent();

            }
            //go to next state command
            if (action.getOption().equals(TWXMultistate.GO_TO_NEXT_STATE)) {
                // Next and previous states are handled by the flipper itself.
                vf.nextMultistateState(action, true, false, true);
            }

            //go to previous state command
            if (action.getOption().equals(TWXMultistate.GO_TO_PREVIOUS_STATE)) {
                vf.previousMultistateState(action, false);
            }
        }

    }

    /**
     * Both animations come from the multistate's transition style; the two requests differ only in
     * the second argument, one for the incoming view and one for the outgoing.
     */
    private void setAnimationToViewFlipper(TWXMultistateViewFlipper viewFlipper, TWXMultistate multistate) {
        viewFlipper.setInAnimation(viewFlipper.getAnimation(multistate.getTransitionStyle(), true, false, false));
        viewFlipper.setOutAnimation(viewFlipper.getAnimation(multistate.getTransitionStyle(), false, false, false));
    }

    /**
     * Acts on every sound whose id matches the action. PLAY creates new audio, while PAUSE,
     * RESUME, STOP and PLAY_RESUME act on the shared TWXUISound.audiostream whichever sound
     * started it, and do nothing when there is no stream.
     */
    private void checkForSounds(TWXAction action, ArrayList<TWXSound> sounds) {

        for (int i =0; i< sounds.size(); i ++) {

            TWXSound s = sounds.get(i);

            if (s.getId() == action.getSound()) {

                if (action.getOption().equals(TWXSound.PLAY)) {
                    TWXUISound.createAudio(mDetailPage, s, 0);
                }

                if (action.getOption().equals(TWXSound.PAUSE) && TWXUISound.audiostream != null) {
                    TWXUISound.audiostream.pause();
                }

                if (action.getOption().equals(TWXSound.RESUME) && TWXUISound.audiostream != null) {

                    // RESUME toggles rather than only resuming: a playing stream is paused and a
                    // paused one is started, the same as PLAY_RESUME below.
                    if (TWXUISound.audiostream.isPlaying()) {
                        TWXUISound.audiostream.pause();
                    }
                    else {
                        TWXUISound.audiostream.start();
                    }

                }

                if (action.getOption().equals(TWXSound.STOP) && TWXUISound.audiostream != null) {
                    TWXUISound.audiostream.stop();
                }

                if (action.getOption().equals(TWXSound.PLAY_RESUME) && TWXUISound.audiostream != null) {
                    if (TWXUISound.audiostream.isPlaying()) {
                        TWXUISound.audiostream.pause();
                    }
                    else {
                        TWXUISound.audiostream.start();
                    }
                }
            }
        }

    }

}
