package com.allalin.twixlreader.views.detail.article.model;

import java.io.Serializable;

/**
 * Publication-wide settings read from the root of the publication XML.
 */
public class TWXPublication implements Serializable {

    private String publicationXml = "";
    private boolean scrollEnabled = true;
    private String bothOrientations = "both";
    private boolean showStatusBar;

    /**
     * The name of the parsed publication XML file; TWXPublicationUtil derives its type from it.
     */
    public String getPublicationXml() { return publicationXml; }
    public void setPublicationXml(String publicationXml) { this.publicationXml = publicationXml; }

    public boolean isScrollEnabled() { return scrollEnabled; }
    public void setScrollEnabled(boolean scrollEnabled) { this.scrollEnabled = scrollEnabled; }

    /**
     * One of "both", "portrait" or "landscape".
     */
    public String getBothOrientations() { return bothOrientations; }
    public void setBothOrientations(String bothOrientations) { this.bothOrientations = bothOrientations; }

    public boolean isShowStatusBar() { return showStatusBar; }
    public void setShowStatusBar(boolean showStatusBar) { this.showStatusBar = showStatusBar; }
}
