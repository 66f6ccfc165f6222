package com.allalin.twixlreader.views.detail.article.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of an article: its background image and the interactive elements on it.
 */
public class TWXPage implements Serializable {

    private String number = "1";
    private String full = "";
    private double width, height;
    private boolean longPage;

    private final ArrayList<TWXButton> buttons = new ArrayList<>();
    private final ArrayList<TWXMovie> movies = new ArrayList<>();
    private final ArrayList<TWXSound> sounds = new ArrayList<>();
    private final ArrayList<TWXWebviewer> webviewers = new ArrayList<>();
    private final ArrayList<TWXImageSequence> imageSequences = new ArrayList<>();
    private final ArrayList<TWXScrollable> scrollables = new ArrayList<>();
    private final ArrayList<TWXMultistate> multistates = new ArrayList<>();

    /**
     * The 1-based page number, also the page index within a multi-page PDF background.
     */
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }

    /**
     * The background image (or PDF) of the page. Each publication XML names its own images, so
     * the path is the same for every XML type.
     */
    public String getFull(String publicationXml) { return full; }
    public void setFull(String full) { this.full = full; }

    public double getWidth() { return width; }
    public double getHeight() { return height; }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public boolean isLongPage() { return longPage; }
    public void setLongPage(boolean longPage) { this.longPage = longPage; }

    public List<TWXButton> getButtons() { return buttons; }
    public ArrayList<TWXMovie> getMovies() { return movies; }
    public ArrayList<TWXSound> getSounds() { return sounds; }
    public List<TWXWebviewer> getWebviewers() { return webviewers; }
    public List<TWXImageSequence> getImageSequences() { return imageSequences; }
    public ArrayList<TWXScrollable> getScrollables() { return scrollables; }
    public ArrayList<TWXMultistate> getMultistates() { return multistates; }
}
