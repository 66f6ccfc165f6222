package com.allalin.twixlreader.views.detail.article.model;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;

/**
 * A movie on a page, in a scrollable or in a state. A new TWXMovie (id -1) stands for "no movie".
 */
public class TWXMovie extends TWXTwixlElement {

    public static final String PLAY = "play";
    public static final String START = "start";
    public static final String PAUSE = "pause";
    public static final String STOP = "stop";
    public static final String RESUME = "resume";

    private String url = "";
    private boolean autoplay;
    private double delay;
    private boolean loop;
    private boolean playFullscreen;
    private boolean returnToPosterFrame;
    private transient TWXDetailPageArticle detailPage;

    public TWXMovie() {
        setId(-1);
    }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public boolean isAutoplay() { return autoplay; }
    public void setAutoplay(boolean autoplay) { this.autoplay = autoplay; }

    /**
     * The autoplay delay in milliseconds.
     */
    public double getDelay() { return delay; }
    public void setDelay(double delay) { this.delay = delay; }

    public boolean isLoop() { return loop; }
    public void setLoop(boolean loop) { this.loop = loop; }

    public boolean isPlayFullscreen() { return playFullscreen; }
    public void setPlayFullscreen(boolean playFullscreen) { this.playFullscreen = playFullscreen; }

    public boolean isReturnToPosterFrame() { return returnToPosterFrame; }
    public void setReturnToPosterFrame(boolean returnToPosterFrame) { this.returnToPosterFrame = returnToPosterFrame; }

    /**
     * The article page this movie was parsed for (not serialized); used to start it fullscreen.
     */
    public TWXDetailPageArticle getDetailPage() { return detailPage; }
    public void setDetailPage(TWXDetailPageArticle detailPage) { this.detailPage = detailPage; }
}
