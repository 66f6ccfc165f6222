package com.allalin.twixlreader.views.detail.article.uibase;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXSound;
import com.allalin.twixlreader.views.detail.article.model.TWXTwixlElement;
import com.allalin.twixlreader.views.detail.article.util.TWXFileLocator;

/**
 * Plays the sounds of an article, one at a time.
 */
public class TWXUISound {

    public static MediaPlayer audiostream;
    public static TWXSound mSound;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Replaces the playing sound by this one, which starts after delay milliseconds. A sound file
     * is looked up in the article folder; web URLs are streamed.
     */
    public static void createAudio(TWXDetailPageArticle page, TWXSound sound, int delay) {
        handler.removeCallbacksAndMessages(null);
        if (audiostream != null) {
            audiostream.release();
        }
        final MediaPlayer player = new MediaPlayer();
        audiostream = player;
        mSound = sound;
        try {
            String url = sound.getUrl();
            if (TWXTwixlElement.isValidWebUrl(url)) {
                player.setDataSource(url);
            } else {
                player.setDataSource(TWXFileLocator.getPathForUrl(url, 0, 0, 0, false, page.articleFile).getPath());
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(sound.isLoop());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // stopCurrentMedia may have replaced the stream in the meantime.
                    if (mp == audiostream) {
                        mp.start();
                    }
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player == audiostream) {
                        player.prepareAsync();
                    }
                }
            }, Math.max(0, delay));
        } catch (Exception e) {
            TWXLogger.error("Could not play sound " + sound.getUrl() + ": " + e);
        }
    }
}
