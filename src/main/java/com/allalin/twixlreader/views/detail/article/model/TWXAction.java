package com.allalin.twixlreader.views.detail.article.model;

import java.io.Serializable;

/**
 * What a button does. The widget says which kind of action it is; the other members are read
 * according to that kind.
 */
public class TWXAction implements Serializable {

    public static final String MOVIE = "movie";
    public static final String SOUND = "sound";
    public static final String SLIDESHOW = "multistate";
    public static final String PAGELINK = "pagelink";
    public static final String WEBLINK = "weblink";
    public static final String WEBOVERLAY = "weboverlay";

    private String actionWidget = "";
    private String option = "";
    private String url;
    private int movie = -1;
    private int sound = -1;
    private String slideshow;
    private String slide = "";
    private String article = "";
    private int page = 1;
    private boolean loop;

    public String getActionWidget() { return actionWidget; }
    public void setActionWidget(String actionWidget) { this.actionWidget = actionWidget; }

    /**
     * The movie, sound or slideshow command (the constants of TWXMovie, TWXSound, TWXMultistate).
     */
    public String getOption() { return option; }
    public void setOption(String option) { this.option = option; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    /**
     * The id of the target movie.
     */
    public int getMovie() { return movie; }
    public void setMovie(int movie) { this.movie = movie; }

    /**
     * The id of the target sound.
     */
    public int getSound() { return sound; }
    public void setSound(int sound) { this.sound = sound; }

    /**
     * The id of the target multistate, as text.
     */
    public String getSlideshow() { return slideshow; }
    public void setSlideshow(String slideshow) { this.slideshow = slideshow; }

    /**
     * The name of the target state.
     */
    public String getSlide() { return slide; }
    public void setSlide(String slide) { this.slide = slide; }

    /**
     * The name of the content item a page link goes to.
     */
    public String getArticle() { return article; }
    public void setArticle(String article) { this.article = article; }

    /**
     * The 1-based page a page link goes to.
     */
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }

    public boolean isLoop() { return loop; }
    public void setLoop(boolean loop) { this.loop = loop; }
}
