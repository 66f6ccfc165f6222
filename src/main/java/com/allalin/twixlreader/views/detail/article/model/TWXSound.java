package com.allalin.twixlreader.views.detail.article.model;

/**
 * A sound on a page, in a scrollable or in a state; its area starts it on a tap.
 */
public class TWXSound extends TWXTwixlElement {

    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String RESUME = "resume";
    public static final String STOP = "stop";
    public static final String PLAY_RESUME = "playresume";

    private String url = "";
    private boolean auto;
    private double delay;
    private boolean loop;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public boolean isAuto() { return auto; }
    public void setAuto(boolean auto) { this.auto = auto; }

    /**
     * The autoplay delay in milliseconds.
     */
    public double getDelay() { return delay; }
    public void setDelay(double delay) { this.delay = delay; }

    public boolean isLoop() { return loop; }
    public void setLoop(boolean loop) { this.loop = loop; }
}
