package com.allalin.twixlreader.views.detail.article.model;

/**
 * A web page embedded in an article page.
 */
public class TWXWebviewer extends TWXTwixlElement {

    private String url = "";

    /**
     * A web URL, or webresource://path for a file in the article's WebResources folder.
     */
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
