/*
 * Keeps a single inline movie for the whole app in static fields, so any instance works on the
 * same player, container and controls. createMovie releases the previous movie, places a black
 * container over the movie's area, and adds a TextureView, the controls and a close button to it.
 * It then prepares a MediaPlayer whose delayed start is posted with the player as its token.
 * bindControls returns a timer that refreshes and hides the controls, and the attach listener
 * pauses the movie when the page removes its container. createFullscreenMovie pauses the inline
 * movie and hands the page over through fullscreenPage. movieCleanup blocks pending starts, and
 * releaseMovie tears everything down.
 */
package com.allalin.twixlreader.views.detail.article.uibase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXMovie;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;
import com.allalin.twixlreader.views.detail.article.model.TWXTwixlElement;
import com.allalin.twixlreader.views.detail.article.uibase.movie.TWXFullScreenMovie;
import com.allalin.twixlreader.views.detail.article.util.TWXFileLocator;

import java.io.File;

/**
 * Plays the movies of an article inline, one at a time: a movie container (video, controls and a
 * close button) over the movie's area of the interactive container, or full screen in
 * TWXFullScreenMovie.
 */
public class TWXUIMovie {

    /**
     * createMovie only checks for SCROLLABLE, and only when x and y are both -1; the other two
     * types differ only in the x and y passed in.
     */
    public enum MovieLayoutType { VANILLA, SCROLLABLE, MULTISTATE }

    /**
     * A new TWXMovie has id -1 and is no parsed movie, so the same-movie check in createMovie
     * fails until a real movie is set.
     */
    public static TWXMovie currentMovie = new TWXMovie();
    /**
     * releaseMovie clears the player, container, texture view and controls, but keeps the timer;
     * the timer is replaced by the next createMovie.
     */
    public static RelativeLayout globalmoviecontainer;
    public static TextureView videoview;
    public static MediaPlayer mMediaPlayer;
    public static CountDownTimer timer;
    public static RelativeLayout ctlr;
    /**
     * The page of the movie TWXFullScreenMovie plays: a live page cannot go through an Intent.
     */
    public static TWXDetailPageArticle fullscreenPage;

    public static final int MOVIE_CONTROLS_HEIGHT_DP = 40;
    private static final int CLOSE_BUTTON_SIZE_DP = 30;
    /**
     * Alpha 60 of 255, a grey about a quarter opaque.
     */
    private static final int MOVIE_CONTROLS_BACKGROUND_COLOR = Color.argb(60, 163, 163, 163);

    /**
     * Delayed starts are posted with their player as the token, so
     * removeCallbacksAndMessages(player) cancels exactly that movie's start.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * moviePage is the fallback page for fullscreen; movieIdentifier is the multistate id, or 0;
     * startAllowed is read by the start check of preparePlayer.
     */
    private static TWXDetailPageArticle moviePage;
    private static int movieIdentifier;
    private static boolean startAllowed;

    /**
     * Shows the movie in the container and starts it after delay milliseconds. With x and y of -1
     * the movie sits at its own place on the page (a movie of a scrollable at the scrollable's
     * place); otherwise x and y are the pixel origin of its multistate. The identifier is the id
     * of that multistate (0 otherwise). A tap for the movie already shown only shows its
     * controls.
     */
    public RelativeLayout createMovie(final TWXDetailPageArticle page, Context context, final TWXMovie movie, MovieLayoutType type, int x, int y,
                                      RelativeLayout container, final int delay, int identifier) {
        // Without a container nothing is built and the caller gets null.
        if (container == null) return null;
        // A second tap on the movie already playing in this container only shows the controls
        // instead of restarting it.
        if (movie == currentMovie && mMediaPlayer != null && globalmoviecontainer != null && globalmoviecontainer.getParent() == container) {
            showControls();
            return globalmoviecontainer;
        }
        // Released before the statics are overwritten, so the old player and container are gone
        // before the new ones take their place.
        releaseMovie();
        currentMovie = movie;
        moviePage = page;
        movieIdentifier = identifier;
        // Undoes a movieCleanup so the new movie may start.
        startAllowed = true;

        // Example: scale 0.5 and movie x 200 give left 100; a multistate origin x of 40 makes it
        // 140, and offsetX 12 makes it 152. Rounding happens once, at the end.
        double scale = page.scale;
        double left = movie.getX() * scale;
        double top = movie.getY() * scale;
        if (x != -1 || y != -1) {
            left += x;
            top += y;
        } else if (type == MovieLayoutType.SCROLLABLE && page.getCurrentPageObject() != null) {
            // contains uses equals, which TWXTwixlElement does not override, so this matches the
            // same movie object.
            for (TWXScrollable scrollable : page.getCurrentPageObject().getScrollables()) {
                if (scrollable.getMovies().contains(movie)) {
                    left += scrollable.getX() * scale;
                    top += scrollable.getY() * scale;
                }
            }
        }
        left += page.offsetX;
        // A container tagged "longpage" skips the vertical page offset.
        if (!"longpage".equals(container.getTag())) top += page.offsetY;

        final RelativeLayout movieContainer = new RelativeLayout(context);
        movieContainer.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams movieParams = new RelativeLayout.LayoutParams(movie.getScaledW(scale), movie.getScaledH(scale));
        movieParams.setMargins((int) Math.round(left), (int) Math.round(top), 0, 0);
        globalmoviecontainer = movieContainer;

        videoview = new TextureView(context);
        videoview.setTag("" + movie.getId());
        movieContainer.addView(videoview, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ctlr = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_video, null);
        // For example, 40 dp at density 2.0 gives 80 px, aligned to the bottom of the movie.
        RelativeLayout.LayoutParams controlsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (MOVIE_CONTROLS_HEIGHT_DP * page.screenDensity));
        controlsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        timer = bindControls(ctlr, new PlayerHolder() {
            @Override
            public MediaPlayer player() {
                // Returns the player only while this container is the current one, so the timer of
                // a replaced movie does nothing.
                return movieContainer == globalmoviecontainer ? mMediaPlayer : null;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFullscreenMovie(movie);
            }
        });
        movieContainer.addView(ctlr, controlsParams);

        ImageView closeView = new ImageView(context);
        closeView.setImageResource(R.mipmap.webpopupclose);
        closeView.setTag("closeviewvideo" + movie.getId());
        // The page handles the close through its click listener, which it finds by the
        // "closeviewvideo" tag plus the movie id.
        closeView.setOnClickListener(page);
        int closeSize = (int) (CLOSE_BUTTON_SIZE_DP * page.screenDensity);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        closeParams.setMargins(TWXCloseableUIView.CLOSE_BUTTON_INSET_PX, TWXCloseableUIView.CLOSE_BUTTON_INSET_PX, 0, 0);
        movieContainer.addView(closeView, closeParams);

        movieContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the controls; showing them restarts the five-second hide timer.
                if (ctlr != null && ctlr.getVisibility() == View.VISIBLE) ctlr.setVisibility(View.INVISIBLE);
                else showControls();
            }
        });
        // Closing (the page removes the container) pauses the movie.
        movieContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // releaseMovie clears globalmoviecontainer before removing the view, so a released
                // player is never paused here.
                if (movieContainer == globalmoviecontainer) pauseMovie(false);
            }
        });

        final MediaPlayer player = preparePlayer(movie, page.articleFile, delay, new PlayerHolder() {
            @Override
            public MediaPlayer player() {
                // Once movieCleanup clears startAllowed, the posted start finds null and skips;
                // the check runs in a posted task, after mMediaPlayer has been set below.
                return startAllowed ? mMediaPlayer : null;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion of a player that has since been replaced is ignored;
                // returnToPosterFrame removes the movie, so the next tap builds it anew.
                if (mp == mMediaPlayer && movie.isReturnToPosterFrame()) {
                    releaseMovie();
                    currentMovie = new TWXMovie();
                }
            }
        });
        // The player gets its surface only once the texture exists.
        videoview.setSurfaceTextureListener(new SurfaceListener(player));
        mMediaPlayer = player;

        // Added only after mMediaPlayer is set, so the controls and the attach listener see the
        // new player.
        container.addView(movieContainer, movieParams);
        showControls();
        return movieContainer;
    }

    /**
     * Plays the movie in TWXFullScreenMovie, from where the inline movie is (which pauses).
     */
    public void createFullscreenMovie(TWXMovie movie) {
        // detailPage is transient and is lost when the movie is serialized, so the page of the
        // last inline movie is used instead.
        TWXDetailPageArticle page = movie.getDetailPage() != null ? movie.getDetailPage() : moviePage;
        if (page == null || page.getActivity() == null) {
            TWXLogger.warn("No article page to play movie %d full screen", movie.getId());
            return;
        }
        int position = 0;
        // Only the current inline movie hands on its position; an unprepared player throws here
        // and the movie starts at 0.
        if (movie == currentMovie && mMediaPlayer != null) {
            try {
                position = mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                position = 0;
            }
            pauseMovie(false);
        }
        Intent intent = new Intent(page.getActivity(), TWXFullScreenMovie.class);
        // Set just before the activity starts; only the serializable movie and the position go
        // into the Intent.
        fullscreenPage = page;
        intent.putExtra("Movie", movie);
        intent.putExtra("position", position);
        page.startActivity(intent);
    }

    /**
     * A state change of multistate multistateId removes the movie that the state showed.
     */
    public void handleMultistateMovies(TWXDetailPageArticle page, int multistateId) {
        // Movies outside a multistate have identifier 0, so they never match.
        if (globalmoviecontainer != null && movieIdentifier != 0 && movieIdentifier == multistateId) {
            releaseMovie();
            currentMovie = new TWXMovie();
        }
    }

    public static void pauseMovie(boolean showControls) {
        if (mMediaPlayer != null) {
            try {
                // isPlaying and pause throw IllegalStateException in some player states; the movie
                // is then left as it is.
                if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
            } catch (IllegalStateException e) {
                TWXLogger.warn("Movie not paused: " + e);
            }
        }
        if (showControls) showControls();
    }

    /**
     * Keeps a movie stopped by the page from starting later (a delayed or still preparing start).
     * The paused movie stays in place, so a resume action can go on with it.
     */
    public static void movieCleanup() {
        startAllowed = false;
        // Only the pending start is removed; the player and its container stay.
        if (mMediaPlayer != null) handler.removeCallbacksAndMessages(mMediaPlayer);
    }

    /**
     * Releases the inline movie and removes its container.
     */
    private static void releaseMovie() {
        // With ctlr set to null below, showControls does nothing until a new movie exists.
        if (timer != null) timer.cancel();
        if (mMediaPlayer != null) {
            handler.removeCallbacksAndMessages(mMediaPlayer);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        RelativeLayout container = globalmoviecontainer;
        // Cleared before removal, so the detach listener sees a different container and does not
        // touch the released player.
        globalmoviecontainer = null;
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        videoview = null;
        ctlr = null;
        movieIdentifier = 0;
    }

    private static void showControls() {
        if (ctlr != null && timer != null) {
            ctlr.setVisibility(View.VISIBLE);
            timer.cancel();
            timer.start();
        }
    }

    /**
     * A player for the movie (a file in the article folder, or a web URL) that starts delay
     * milliseconds after it is prepared, if it is then still the player that startCheck holds.
     */
    static MediaPlayer preparePlayer(TWXMovie movie, File articleFile, final int delay, final PlayerHolder startCheck) {
        final MediaPlayer player = new MediaPlayer();
        try {
            String url = movie.getUrl();
            // Web URLs are streamed as they are; anything else is resolved to a file under the
            // article folder.
            player.setDataSource(TWXTwixlElement.isValidWebUrl(url) ? url : TWXFileLocator.getPathForUrl(url, 0, 0, 0, false, articleFile).getPath());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(movie.isLoop());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    // The delay runs from the moment preparation finishes; a negative delay is
                    // treated as 0.
                    handler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (startCheck.player() == mp) mp.start();
                            } catch (IllegalStateException e) {
                                TWXLogger.warn("Movie not started: " + e);
                            }
                        }
                    }, mp, SystemClock.uptimeMillis() + Math.max(0, delay));
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            TWXLogger.error("Could not play movie " + movie.getUrl() + ": " + e);
        }
        return player;
    }

    /**
     * Listeners ask for the player on each use; null makes them do nothing.
     */
    interface PlayerHolder {
        MediaPlayer player();
    }

    /**
     * Wires the controls of R.layout.layout_video to the held player. The returned timer refreshes
     * them every 300 ms and hides them after 5 s; start it to show them.
     */
    static CountDownTimer bindControls(final RelativeLayout controls, final PlayerHolder holder, View.OnClickListener fullscreenListener) {
        controls.setBackgroundColor(MOVIE_CONTROLS_BACKGROUND_COLOR);
        controls.setTag("videoControls");
        final ImageButton playPause = controls.findViewById(R.id.ibPlayPause);
        final SeekBar seekBar = controls.findViewById(R.id.sbSeekbar);
        final TextView progressCurrent = controls.findViewById(R.id.tvProgressCurrent);
        final TextView progressLeft = controls.findViewById(R.id.tvProgressLeft);
        ImageButton fullscreen = controls.findViewById(R.id.ibFullscreen);
        fullscreen.setTag("fullscreen");
        fullscreen.setOnClickListener(fullscreenListener);

        // 5000 ms total with ticks every 300 ms, about 16 refreshes before onFinish hides the
        // controls.
        final CountDownTimer controlsTimer = new CountDownTimer(5000, 300) {
            @Override
            public void onTick(long millisUntilFinished) {
                MediaPlayer player = holder.player();
                if (player == null) return;
                try {
                    int position = player.getCurrentPosition();
                    int duration = player.getDuration();
                    progressCurrent.setText(formatTime(position));
                    progressLeft.setText("-" + formatTime(duration - position));
                    // The maximum is reset only when the duration changes.
                    if (seekBar.getMax() != duration) seekBar.setMax(duration);
                    seekBar.setProgress(position);
                    playPause.setImageResource(player.isPlaying() ? R.drawable.media_pause : R.drawable.media_play);
                } catch (IllegalStateException e) {
                    // not prepared yet
                }
            }

            @Override
            public void onFinish() {
                controls.setVisibility(View.INVISIBLE);
            }
        };
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayer player = holder.player();
                if (player == null) return;
                try {
                    if (player.isPlaying()) {
                        player.pause();
                        playPause.setImageResource(R.drawable.media_play);
                    } else {
                        player.start();
                        playPause.setImageResource(R.drawable.media_pause);
                    }
                } catch (IllegalStateException e) {
                    TWXLogger.warn("Movie not ready: " + e);
                }
                // Restarting the timer keeps the controls up for five more seconds after a tap.
                controlsTimer.cancel();
                controlsTimer.start();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                MediaPlayer player = holder.player();
                // The tick's own setProgress calls arrive with fromUser false, so they never seek.
                if (!fromUser || player == null) return;
                try {
                    player.seekTo(progress);
                } catch (IllegalStateException e) {
                    TWXLogger.warn("Movie not ready: " + e);
                }
                controlsTimer.cancel();
                controlsTimer.start();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return controlsTimer;
    }

    /**
     * Milliseconds as minutes and seconds, e.g. 125400 as "2:05".
     */
    static String formatTime(int milliseconds) {
        // Negative input, such as a duration smaller than the position, shows "0:00"; 59999 gives
        // 59 seconds, so "0:59".
        int seconds = Math.max(0, milliseconds / 1000);
        return (seconds / 60) + (seconds % 60 < 10 ? ":0" : ":") + (seconds % 60);
    }

    /**
     * Shows the player's video on the texture once its surface exists.
     */
    static class SurfaceListener implements TextureView.SurfaceTextureListener {

        private final MediaPlayer player;

        SurfaceListener(MediaPlayer player) {
            this.player = player;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            try {
                player.setSurface(new Surface(surfaceTexture));
            } catch (IllegalStateException e) {
                TWXLogger.warn("Movie surface not set: " + e);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the view release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }
}
