package com.allalin.twixlreader.views.detail.article.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A tappable area with an optional normal and click image; a tap runs all of its actions.
 */
public class TWXButton extends TWXTwixlElement {

    private String normal = "";
    private String click;
    private boolean normalVisible = true;
    private final ArrayList<TWXAction> actions = new ArrayList<>();

    /**
     * The normal image, "" when the button has none.
     */
    public String getNormal() { return normal; }
    public void setNormal(String normal) { this.normal = normal; }

    /**
     * The image shown after a tap, null when the button has none.
     */
    public String getClick() { return click; }
    public void setClick(String click) { this.click = click; }

    public List<TWXAction> getActions() { return actions; }

    public void reset() { normalVisible = true; }

    public boolean normalIsVisible() { return normalVisible; }

    public void toggle() { normalVisible = !normalVisible; }
}
