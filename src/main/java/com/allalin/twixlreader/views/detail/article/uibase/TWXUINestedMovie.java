/*
 * Keeps a single shared MediaPlayer for movies nested in scrollables. All of its state is static,
 * so every instance and the page see the same player, texture view, controls and timer.
 * createScaleableMovie makes a texture view and records it as mTvMovie. Its surface is attached to
 * the player whenever both exist, whichever appears first. initMovieControls then prepares a
 * player for the movie, unless that movie is already loaded, and inflates controls bound through
 * playerHolder. stopCheck polling and the surface-destroyed callback release the player once
 * mTvMovie is dropped or its surface goes away.
 */
package com.allalin.twixlreader.views.detail.article.uibase;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXMovie;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;

/**
 * Plays the movies inside scrollables, one at a time, on a texture view that moves between the
 * movies' placeholders. The page drops the texture view (mTvMovie) to stop the movie.
 */
public class TWXUINestedMovie {

    /**
     * Starts as a fresh instance rather than null, and TWXScrollableZoomView.runAutoPlay compares
     * it by identity.
     */
    public static TWXMovie currentMovie = new TWXMovie();
    public static String nestedmovietag = "nestedmovie";
    public static RelativeLayout videocontrols;
    public static CountDownTimer timer;
    public static TextureView mTvMovie;
    /**
     * Pixel height from dp times density, truncated by the cast: 45 dp at density 1.33 gives
     * 59.85, stored as 59.
     */
    public static int MOVIE_CONTROLS_HEIGHT;

    private static final int STOP_CHECK_INTERVAL_MS = 500;
    /**
     * Page from the last createScaleableMovie, used by initMovieControls when the movie has no
     * detail page of its own.
     */
    private static TWXDetailPageArticle moviePage;
    private static MediaPlayer mediaPlayer;
    /**
     * Movie loaded in mediaPlayer, compared by identity so the same movie is not prepared twice.
     */
    private static TWXMovie playerMovie;
    /**
     * Current surface of the texture view; null after it is destroyed until a new one becomes
     * available.
     */
    private static Surface surface;

    private static final TWXUIMovie.PlayerHolder playerHolder = new TWXUIMovie.PlayerHolder() {
        @Override
        public MediaPlayer player() {
            // Once the page drops mTvMovie, the controls get null and stop driving a player that
            // stopCheck is about to release.
            return mTvMovie != null ? mediaPlayer : null;
        }
    };

    /**
     * Releases the player once the page has dropped the texture view (stopCurrentMedia).
     */
    private static final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            // The player was already released elsewhere, so polling ends without reposting.
            if (mediaPlayer == null) return;
            if (mTvMovie == null) releasePlayer();
            else TWXUIMovie.handler.postDelayed(this, STOP_CHECK_INTERVAL_MS);
        }
    };

    /**
     * The texture view that shows the nested movie; initMovieControls then loads the movie.
     */
    public TextureView createScaleableMovie(TWXDetailPageArticle page, Context context, TWXMovie movie) {
        moviePage = page;
        MOVIE_CONTROLS_HEIGHT = (int) (TWXUIMovie.MOVIE_CONTROLS_HEIGHT_DP * page.screenDensity);
        final TextureView textureView = new TextureView(context);
        textureView.setTag(nestedmovietag);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                surface = new Surface(surfaceTexture);
                // Covers the player being prepared before the texture is ready; initMovieControls
                // covers the reverse order.
                if (mediaPlayer != null) mediaPlayer.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                surface = null;
                // An older texture view destroyed after a newer one replaced it must not release
                // the newer movie's player.
                if (textureView == mTvMovie) releasePlayer();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        // Must be set before initMovieControls, since playerHolder and stopCheck treat a null
        // mTvMovie as stopped.
        mTvMovie = textureView;
        return textureView;
    }

    /**
     * Loads the movie into the nested player (unless it is already loaded; it starts when
     * prepared) and returns its controls, shown for 5 s. The movie's scrollable holds the
     * placeholder the controls go under.
     */
    public RelativeLayout initMovieControls(final TWXMovie movie, TWXScrollable scrollable) {
        TWXDetailPageArticle page = movie.getDetailPage() != null ? movie.getDetailPage() : moviePage;
        MOVIE_CONTROLS_HEIGHT = (int) (TWXUIMovie.MOVIE_CONTROLS_HEIGHT_DP * page.screenDensity);
        // Reopening the same movie instance keeps its player and playback position; a different
        // movie or a missing player is released and prepared afresh.
        if (mediaPlayer == null || playerMovie != movie) {
            releasePlayer();
            mediaPlayer = TWXUIMovie.preparePlayer(movie, page.articleFile, 0, playerHolder);
            playerMovie = movie;
            if (surface != null) mediaPlayer.setSurface(surface);
            // Polling starts only with a new player; releasePlayer removes it again.
            TWXUIMovie.handler.postDelayed(stopCheck, STOP_CHECK_INTERVAL_MS);
        }
        // Only the newest controls' countdown is left running.
        if (timer != null) timer.cancel();
        RelativeLayout controls = (RelativeLayout) LayoutInflater.from(page.getContext()).inflate(R.layout.layout_video, null);
        timer = TWXUIMovie.bindControls(controls, playerHolder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nested player is paused so it does not keep playing behind the fullscreen
                // movie.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
                new TWXUIMovie().createFullscreenMovie(movie);
            }
        });
        timer.start();
        return controls;
    }

    /**
     * Can be called repeatedly: with no player it only removes stopCheck.
     */
    private static void releasePlayer() {
        TWXUIMovie.handler.removeCallbacks(stopCheck);
        if (mediaPlayer != null) {
            // Drops anything posted on TWXUIMovie.handler with this player as token, so none of it
            // runs on a released player.
            TWXUIMovie.handler.removeCallbacksAndMessages(mediaPlayer);
            mediaPlayer.release();
            mediaPlayer = null;
            playerMovie = null;
        }
    }
}
