package com.allalin.twixlreader.views.detail.article.model;

/**
 * Frames basepath_000.format .. basepath_(count-1).format, scrubbed by a horizontal drag.
 */
public class TWXImageSequence extends TWXTwixlElement {

    private String basepath = "";
    private String format = "png";
    private String firstImageUrl;
    private int count = 1;
    private boolean loop;
    private boolean reverse;

    public String getBasepath() { return basepath; }
    public void setBasepath(String basepath) { this.basepath = basepath; }

    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }

    /**
     * The image shown before the first frame loads; the first frame when none is given.
     */
    public String getFirstImageUrl() {
        return firstImageUrl != null ? firstImageUrl : basepath + "_000." + format;
    }
    public void setFirstImageUrl(String firstImageUrl) { this.firstImageUrl = firstImageUrl; }

    /**
     * The number of frames, at least 1.
     */
    public int getCount() { return count; }
    public void setCount(int count) { this.count = Math.max(1, count); }

    public boolean isLoop() { return loop; }
    public void setLoop(boolean loop) { this.loop = loop; }

    public boolean isReverse() { return reverse; }
    public void setReverse(boolean reverse) { this.reverse = reverse; }
}
