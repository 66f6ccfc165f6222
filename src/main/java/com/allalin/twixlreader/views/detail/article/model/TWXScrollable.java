package com.allalin.twixlreader.views.detail.article.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame on the page through which a larger content image scrolls. Its elements are positioned
 * relative to the content.
 */
public class TWXScrollable extends TWXTwixlElement {

    private String file = "";
    private double contentW, contentH, contentX, contentY;
    private boolean showScrollbars;
    private boolean enablePaging;
    private boolean enableZooming;
    private float fullVisibleScale = 1.0f;

    private final ArrayList<TWXButton> buttons = new ArrayList<>();
    private final ArrayList<TWXMovie> movies = new ArrayList<>();
    private final ArrayList<TWXSound> sounds = new ArrayList<>();
    private final ArrayList<TWXWebviewer> webviewers = new ArrayList<>();

    /**
     * The content image (or PDF).
     */
    public String getFile() { return file; }
    public void setFile(String file) { this.file = file; }

    public double getContentW() { return contentW; }
    public double getContentH() { return contentH; }
    public double getContentX() { return contentX; }
    public double getContentY() { return contentY; }

    public void setContentFrame(double contentX, double contentY, double contentW, double contentH) {
        this.contentX = contentX;
        this.contentY = contentY;
        this.contentW = contentW;
        this.contentH = contentH;
    }

    public int getScaledContentW(double scale) { return (int) Math.round(contentW * scale); }
    public int getScaledContentH(double scale) { return (int) Math.round(contentH * scale); }

    public boolean isShowScrollbars() { return showScrollbars; }
    public void setShowScrollbars(boolean showScrollbars) { this.showScrollbars = showScrollbars; }

    public boolean isEnablePaging() { return enablePaging; }
    public void setEnablePaging(boolean enablePaging) { this.enablePaging = enablePaging; }

    public boolean isEnableZooming() { return enableZooming; }
    public void setEnableZooming(boolean enableZooming) { this.enableZooming = enableZooming; }

    /**
     * The zoom factor the content of a zooming scrollable is first shown at (also its smallest
     * zoom when below 1); the plain scrollable view scales nested movies by it.
     */
    public float getFullVisibleScale() { return fullVisibleScale; }
    public void setFullVisibleScale(float fullVisibleScale) { this.fullVisibleScale = fullVisibleScale; }

    public List<TWXButton> getButtons() { return buttons; }
    public ArrayList<TWXMovie> getMovies() { return movies; }
    public ArrayList<TWXSound> getSounds() { return sounds; }
    public List<TWXWebviewer> getWebviewers() { return webviewers; }
}
