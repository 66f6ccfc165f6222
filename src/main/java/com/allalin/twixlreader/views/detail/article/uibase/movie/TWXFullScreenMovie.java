/*
 * Plays one movie full screen and tears the player down when the user leaves. onCreate reads the
 * movie and start position, sizes a TextureView to fit the screen while keeping the video's aspect
 * ratio, then adds a bottom control bar and, when the movie does not return to its poster frame, a
 * close button. Playback starts only once the texture's surface is available, which creates or
 * resets the MediaPlayer and seeks to startPos. A repeating CountDownTimer refreshes the labels
 * and seekbar and hides the controls, and startPos is kept current so a recreated activity resumes
 * where it left off.
 */
package com.allalin.twixlreader.views.detail.article.uibase.movie;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.uibase.TWXCloseableUIView;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUIMovie;
import com.allalin.twixlreader.views.detail.article.model.TWXMovie;
import com.allalin.twixlreader.views.detail.article.util.TWXFileLocator;

/**
 * Sizes, density and article file all come from the detail page taken from
 * TWXUIMovie.fullscreenPage, so that static field must be set before this activity is started.
 */
public class TWXFullScreenMovie extends Activity implements TextureView.SurfaceTextureListener {

    private TWXDetailPageArticle twxDetailPageArticle;
    private RelativeLayout videocontrols;
    /**
     * Pixel height of the control bar, from TWXUIMovie.MOVIE_CONTROLS_HEIGHT_DP times the page's
     * screen density; at density 2.0 each dp becomes 2 px.
     */
    public int MOVIE_CONTROLS_HEIGHT;
    public MediaPlayer mMediaPlayer;
    private SeekBar seekbar;
    /**
     * Drives both the progress refresh (each tick) and the auto-hide of the controls (on finish);
     * it is created in initMovieControls and cancelled in cleanupActivity.
     */
    protected CountDownTimer timer;
    private Activity mActivity;
    private TWXMovie movie;

    private int screenWidth, screenHeight;

    private int rsbSeekbar, rtvProgressCurrent, rtvProgressLeft, ribPlayPause, ribFullscreen;
    private int MOVIE_CONTROLS_BACKGROUND_COLOR = Color.argb(60, 163, 163, 163);

    /**
     * Playback position in milliseconds: seeded from the intent or saved state, refreshed on every
     * timer tick and used by seekTo when the surface becomes available.
     */
    private int startPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_movie_fullscreen);
        Intent intent = getIntent();
        // Read from a static field rather than the intent, since the page object is not put in the
        // extras.
        twxDetailPageArticle = TWXUIMovie.fullscreenPage;
        movie = (TWXMovie) intent.getSerializableExtra("Movie");
        // A fresh launch takes the "position" extra (0 if absent); a recreation takes the position
        // saved in onSaveInstanceState, so it resumes from the last tick.
        if (savedInstanceState == null) {
            startPos = intent.getIntExtra("position", 0);
        } else {
            startPos = savedInstanceState.getInt("startPos");
        }

        this.screenWidth = twxDetailPageArticle.getScreenWidth(getApplicationContext());
        this.screenHeight = twxDetailPageArticle.getScreenHeight(getApplicationContext());
        this.MOVIE_CONTROLS_HEIGHT = (int) (TWXUIMovie.MOVIE_CONTROLS_HEIGHT_DP * twxDetailPageArticle.screenDensity);

        setIds();

        mActivity = this;

        //movie fullscreen video widget
        final RelativeLayout relLayout = findViewById(R.id.relLayout);
        final RelativeLayout movieRelLayout = findViewById(R.id.videoRelLayout);
        RelativeLayout.LayoutParams videolp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        videolp.setMargins(0, 0, 0, 0);
        movieRelLayout.setLayoutParams(videolp);

        TextureView textureView = new TextureView(this);
        // Start from the size stored on the movie model; local files may override it below with
        // the size read from the file itself.
        double movieRealWidth = movie.getW();
        double movieRealHeight = movie.getH();
        // Only local files are probed for their real dimensions; remote http/https movies keep the
        // model size. If probing throws, the error is logged and the model size stays, and the
        // retriever is released in its own try either way.
        if (!movie.getUrl().startsWith("http://") && !movie.getUrl().startsWith("https://")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(TWXFileLocator.getPathForUrl(movie.getUrl(), 0, 0, 0, false, twxDetailPageArticle.articleFile).toString());

                movieRealWidth = Double.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                movieRealHeight = Double.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (Exception e) {
                TWXLogger.error(e.toString());
            }
            try {
                retriever.release();
            } catch (Exception e) {
                TWXLogger.error(e.toString());
            }
        }
        // Fit the movie to the screen by aspect ratio. Example on a 1920x1080 landscape screen
        // with a 1280x720 movie: height 1080, width 1280*1080/720 = 1920. A portrait 720x1280
        // movie gets width 1920 and height 3413 here, which the checks below shrink.
        double movieHeight, movieWidth;
        if (screenWidth > screenHeight) {
            if (movieRealWidth > movieRealHeight) {
                movieHeight = screenHeight;
                movieWidth = (movieRealWidth * screenHeight) / movieRealHeight;
            } else {
                movieWidth = screenWidth;
                movieHeight = (movieRealHeight * screenWidth) / movieRealWidth;
            }
        } else {
            if (movieRealWidth > movieRealHeight) {
                movieWidth = screenWidth;
                movieHeight = (movieRealHeight * screenWidth) / movieRealWidth;
            } else {
                movieHeight = screenHeight;
                movieWidth = (movieRealWidth * screenHeight) / movieRealHeight;
            }
        }
        // Second pass when the first guess overflows. Continuing the 720x1280 example: height 3413
        // > 1080, so height becomes 1080 and width 720*1080/1280 = 607.5, cast to 607. A 2560x1080
        // movie first gets width 2560, so width becomes 1920 and height 1080*1920/2560 = 810.
        if (movieWidth > screenWidth) {
            // Handles odd sizes
            movieWidth = screenWidth;
            movieHeight = (movieRealHeight * screenWidth) / movieRealWidth;
        } else if (movieHeight > screenHeight) {
            // Handles odd sizes
            movieHeight = screenHeight;
            movieWidth = (movieRealWidth * screenHeight) / movieRealHeight;
        }

        RelativeLayout.LayoutParams texturelp = new RelativeLayout.LayoutParams((int)movieWidth, (int)movieHeight);
        // Centres the movie in the screen-size area: each side gets (screen - movie)/2. For
        // example, (1080-960)/2 = 60 px top and bottom.
        texturelp.setMargins((screenWidth - (int)movieWidth)/2,(screenHeight - (int)movieHeight)/2,(screenWidth - (int)movieWidth)/2,(screenHeight - (int)movieHeight)/2);
        textureView.setLayoutParams(texturelp);
        // Playback cannot start here; it waits for onSurfaceTextureAvailable, which fires after
        // the view is attached.
        textureView.setSurfaceTextureListener(this);
        movieRelLayout.addView(textureView);

        initMovieControls(relLayout);

        // Without a close button, a return-to-poster-frame movie is left by back, the fullscreen
        // button or the completion listener.
        if (!movie.isReturnToPosterFrame()) {
            addCloseButton(relLayout);
        }

        // Tapping anywhere in the video area shows or hides the control bar; the timer's onFinish
        // also hides it after each run.
        movieRelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toggleMovieControls();
            }
        });
    }

    private void addCloseButton(RelativeLayout relLayout) {
        Resources res = mActivity.getResources();
        Drawable drawable = res.getDrawable(R.mipmap.webpopupclose);

        ImageView closeview = new ImageView(mActivity);
        closeview.setImageDrawable(drawable);
        closeview.setTag("closeview");
        // The close button is a square whose side is CLOSE_BUTTON_SIZE_DP converted to pixels with
        // the page density, inset from the top-left corner by a fixed pixel amount.
        RelativeLayout.LayoutParams closeview_lp = new RelativeLayout.LayoutParams((int)(TWXCloseableUIView.CLOSE_BUTTON_SIZE_DP*twxDetailPageArticle.screenDensity),(int)(TWXCloseableUIView.CLOSE_BUTTON_SIZE_DP*twxDetailPageArticle.screenDensity));
        closeview_lp.setMargins(TWXCloseableUIView.CLOSE_BUTTON_INSET_PX, TWXCloseableUIView.CLOSE_BUTTON_INSET_PX, 0, 0);
        closeview.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The player is released before finish so that playback stops right away and the
                // detail page's fullscreen flag is cleared.
                cleanupActivity();
                finish();
            }
        });
        relLayout.addView(closeview, closeview_lp);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // startPos holds the position from the last timer tick, so the recreated activity seeks
        // near where playback was.
        savedInstanceState.putInt("startPos", startPos);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        cleanupActivity();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        cleanupActivity();
        super.onDestroy();
    }

    /**
     * This runs from back, close, the fullscreen button, completion and onDestroy, so it can run
     * more than once. The null checks keep repeats harmless. The player is released and nulled,
     * playing or not.
     */
    private void cleanupActivity() {
        // Clearing this flag tells the detail page the fullscreen movie is no longer shown.
        twxDetailPageArticle.showMovieFullScreen = false;

        if (timer != null) {
            timer.cancel();
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Builds the control bar from layout_video, wires play/pause, seekbar and fullscreen-back
     * buttons, and creates the timer. onCreate calls it before the player exists, so the seekbar
     * max is normally set later, in onSurfaceTextureAvailable or on the first tick.
     */
    public void initMovieControls(final RelativeLayout relLayout) {
        videocontrols = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_video, null);
        RelativeLayout.LayoutParams videocontrolslp = new RelativeLayout.LayoutParams(screenWidth, MOVIE_CONTROLS_HEIGHT);
        // A top margin of screen height minus bar height pins the bar to the bottom edge of the
        // screen-sized area.
        videocontrolslp.setMargins(0, screenHeight - MOVIE_CONTROLS_HEIGHT, 0, 0);
        videocontrols.setLayoutParams(videocontrolslp);
        videocontrols.setBackgroundColor(MOVIE_CONTROLS_BACKGROUND_COLOR);
        videocontrols.setTag("videoControls");

        final TextView tvProgressCurrent = videocontrols.findViewById(rtvProgressCurrent);
        final TextView tvProgressLeft = videocontrols.findViewById(rtvProgressLeft);
        final ImageButton ibPlayPause = videocontrols.findViewById(ribPlayPause);
        ibPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer != null) {
                    // Resuming restarts the timer, so controls refresh and auto-hide again;
                    // pausing cancels it, so the controls stay as they are while paused.
                    if (!mMediaPlayer.isPlaying()) {
                        ibPlayPause.setImageResource(R.drawable.media_pause);
                        mMediaPlayer.start();
                        timer.start();
                    } else {
                        ibPlayPause.setImageResource(R.drawable.media_play);
                        mMediaPlayer.pause();
                        timer.cancel();
                    }
                }
            }
        });

        this.seekbar = videocontrols.findViewById(rsbSeekbar);
        if (mMediaPlayer != null) {
            this.seekbar.setMax(mMediaPlayer.getDuration());
        }
        this.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mMediaPlayer != null) {
                    // Restart timer
                    if (mMediaPlayer.isPlaying()) {
                        timer.start();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress calls made by the timer arrive with fromUser
                // false and are ignored here.
                if (fromUser) {
                    // Stop timer
                    timer.cancel();

                    // Seek the video and update the progress label from the seekbar position
                    if (mMediaPlayer != null) {
                        mMediaPlayer.seekTo(progress);

                        // Milliseconds are divided by 1000 as integers, so the label shows whole
                        // seconds: 125400 ms gives 125 s, that is 2 min 5 s, shown as "2:05".
                        double currentPositionSecs = (mMediaPlayer.getCurrentPosition()/1000);
                        int currentPositionMinutes = (int)(currentPositionSecs / 60);
                        int currentPositionSeconds = (int)(currentPositionSecs % 60);
                        tvProgressCurrent.setText(""+currentPositionMinutes+(currentPositionSeconds<10?":0":":")+currentPositionSeconds);
                    }
                }
            }
        });

        // Ticks every 300 ms for 5 s. onFinish restarts it, so once started it keeps ticking until
        // cancelled, and controls are hidden at the end of each 5 s run.
        timer = new CountDownTimer(5000, 300) {
            public void onTick(long millisUntilFinished) {
                // Storing the position on each tick is what lets onSaveInstanceState resume
                // playback later.
                startPos = mMediaPlayer.getCurrentPosition();
                double currentSecs = (mMediaPlayer.getCurrentPosition()/1000);
                int currentMins = (int)(currentSecs / 60);
                int currentSec = (int)(currentSecs % 60);
                tvProgressCurrent.setText(""+currentMins+(currentSec<10?":0":":")+currentSec);

                // Remaining time is whole-second duration minus current seconds, shown with a
                // leading minus: 200 s total at 125 s gives 75 s, shown as "-1:15".
                double leftSecs = (mMediaPlayer.getDuration()/1000) - currentSecs;
                int leftMins = (int)(leftSecs / 60);
                int leftSec = (int)(leftSecs % 60);
                tvProgressLeft.setText("-"+leftMins+(leftSec<10?":0":":")+leftSec);
                // A max below 1 means the duration was not known when the seekbar was set up, so
                // this tick sets the max instead of the progress.
                if (seekbar.getMax() < 1) {
                    seekbar.setMax(mMediaPlayer.getDuration());
                } else {
                    seekbar.setProgress(mMediaPlayer.getCurrentPosition());
                }
                // The play/pause icon is synced only while the bar is visible, which keeps it
                // matching the real player state after the completion or a seek.
                if (videocontrols.getVisibility() == View.VISIBLE) {
                    if (mMediaPlayer.isPlaying()) {
                        ibPlayPause.setImageResource(R.drawable.media_pause);
                    } else {
                        ibPlayPause.setImageResource(R.drawable.media_play);
                    }
                }
            }

            // Runs after each 5 s run: hides the controls, then restarts so ticks continue.
            public void onFinish() {
                // Hide controls
                if (videocontrols.getVisibility() == View.VISIBLE) {
                    videocontrols.setVisibility(View.INVISIBLE);
                }
                timer.cancel();
                timer.start();
            }
        };

        ImageButton ibFullscreen = videocontrols.findViewById(ribFullscreen);
        ibFullscreen.setTag("fullscreen");
        ibFullscreen.setImageResource(R.drawable.media_fullscreen_back);
        ibFullscreen.setEnabled(true);
        // Leaving fullscreen by this button ends the activity the same way as the close button.
        ibFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanupActivity();
                finish();
            }
        });

        relLayout.addView(videocontrols);
    }

    /**
     * Only visibility changes; the timer keeps ticking either way, so a bar shown by a tap is
     * hidden again at the end of the current 5 s run.
     */
    private void toggleMovieControls() {
        if (videocontrols.getVisibility() == View.VISIBLE) {
            videocontrols.setVisibility(View.INVISIBLE);
        } else {
            videocontrols.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the layout ids for the controls into fields that initMovieControls uses to look up
     * its views.
     */
    private void setIds() {
        this.rsbSeekbar = R.id.sbSeekbar;
        this.rtvProgressCurrent = R.id.tvProgressCurrent;
        this.rtvProgressLeft = R.id.tvProgressLeft;
        this.ribPlayPause = R.id.ibPlayPause;
        this.ribFullscreen = R.id.ibFullscreen;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Gives the new surface to the player and starts playback. A player that still exists is reset
     * before reuse. Any failure, including a bad data source, is logged and leaves the screen
     * without video.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Surface s = new Surface(surface);
        try {

            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            } else {
                mMediaPlayer.reset();
            }
            // Local movie URLs are resolved to a file path inside the article, as in onCreate;
            // http/https URLs go to the player unchanged.
            if (!movie.getUrl().startsWith("http://") && !movie.getUrl().startsWith("https://")) {
                mMediaPlayer.setDataSource(TWXFileLocator.getPathForUrl(movie.getUrl(), 0, 0, 0, false, twxDetailPageArticle.articleFile).toString());
            } else {
                mMediaPlayer.setDataSource(movie.getUrl());
            }
            // The surface must be set and the player prepared synchronously before seekTo and
            // start below are valid.
            mMediaPlayer.setSurface(s);
            mMediaPlayer.prepare();

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (timer != null) {
                        timer.start();
                    }
                }
            });

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(movie.isLoop());

            // Resumes at startPos, which is 0 on a fresh launch with no position extra.
            mMediaPlayer.seekTo(startPos);
            mMediaPlayer.start();
            // For return-to-poster-frame movies, reaching the end closes the activity. A looping
            // movie does not complete, so it stays open.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.setLooping(movie.isLoop());
                    if (movie.isReturnToPosterFrame()) {
                        cleanupActivity();
                        finish();
                    }
                }
            });

            // Returning false means the player then calls the completion listener, so an error
            // also closes a return-to-poster-frame movie.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });

            // Now that the player is prepared its duration is known, so the seekbar range matches
            // the movie in milliseconds.
            if (seekbar != null && mMediaPlayer != null) {
                this.seekbar.setMax(mMediaPlayer.getDuration());
            }
        } catch (Exception e) {
            TWXLogger.error(e.toString());
        }
    }
}
