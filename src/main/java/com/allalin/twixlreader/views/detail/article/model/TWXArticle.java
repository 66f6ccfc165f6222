package com.allalin.twixlreader.views.detail.article.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The pages of one article, per orientation. A list is null when the publication has no pages
 * for that orientation (the reader then falls back to the other one).
 */
public class TWXArticle implements Serializable {

    private ArrayList<TWXPage> landscapePages;
    private ArrayList<TWXPage> portraitPages;

    public ArrayList<TWXPage> getLandscapePages() { return landscapePages; }
    public void setLandscapePages(ArrayList<TWXPage> landscapePages) { this.landscapePages = landscapePages; }

    public ArrayList<TWXPage> getPortraitPages() { return portraitPages; }
    public void setPortraitPages(ArrayList<TWXPage> portraitPages) { this.portraitPages = portraitPages; }
}
