/*
 * Holds one state of a multistate: its name, its image and fullscreen image paths, and four
 * element lists that callers fill through the getters. Empty strings are the defaults for the name
 * and both paths.
 */
package com.allalin.twixlreader.views.detail.article.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One state of a multistate: its image, its fullscreen image and the elements shown on it
 * (positioned relative to the multistate).
 */
public class TWXState implements Serializable {

    /**
     * Matched against the initial slide and against the slide name of slideshow actions.
     */
    private String name = "";
    private String file = "";
    private String full = "";

    /**
     * The lists are final with no setters, so a parser adds to them in place.
     */
    private final ArrayList<TWXButton> buttons = new ArrayList<>();
    private final ArrayList<TWXMovie> movies = new ArrayList<>();
    private final ArrayList<TWXSound> sounds = new ArrayList<>();
    private final ArrayList<TWXWebviewer> webviewers = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getFile() { return file; }
    public void setFile(String file) { this.file = file; }

    public String getFull() { return full; }
    public void setFull(String full) { this.full = full; }

    public List<TWXButton> getButtons() { return buttons; }
    public ArrayList<TWXMovie> getMovies() { return movies; }
    public ArrayList<TWXSound> getSounds() { return sounds; }
    public List<TWXWebviewer> getWebviewers() { return webviewers; }
}
