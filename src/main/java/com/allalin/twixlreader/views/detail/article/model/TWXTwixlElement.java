package com.allalin.twixlreader.views.detail.article.model;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;

import java.io.Serializable;
import java.util.Locale;

/**
 * Common part of every positioned element of a publication page. The position and size are in XML
 * units of the element's container (the page, a scrollable or a multistate).
 */
public class TWXTwixlElement implements Serializable {

    private int id;
    private double x, y, w, h;

    /**
     * True only for URLs with an http or https scheme.
     */
    public static boolean isValidWebUrl(String url) {
        if (url == null) return false;
        String lowerUrl = url.trim().toLowerCase(Locale.ENGLISH);
        return lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://");
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getW() { return w; }
    public double getH() { return h; }

    public void setFrame(double x, double y, double w, double h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * Screen x in pixels, including the page's horizontal centering offset. Callers add the
     * vertical offset to getScaledY themselves.
     */
    public int getScaledX(TWXDetailPageArticle page) {
        return (int) Math.round(x * page.scale + page.offsetX);
    }

    public int getScaledY(double scale) { return (int) Math.round(y * scale); }
    public int getScaledW(double scale) { return (int) Math.round(w * scale); }
    public int getScaledH(double scale) { return (int) Math.round(h * scale); }
}
