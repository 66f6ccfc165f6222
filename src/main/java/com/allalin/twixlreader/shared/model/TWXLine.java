/*
 * Plain holder for one line of browse cells: its items, its scroll direction string and its
 * horizontal and vertical spacing. Values are stored as given with no checks; items stays null
 * until setItems is called and both spacings start at 0.
 */
package com.allalin.twixlreader.shared.model;

import java.util.List;

/**
 * One line of cells in a browse collection, with the spacing and scroll direction of its style.
 */
public class TWXLine {

    private List<TWXContentItem> items;
    private String scrollDirection;
    private float spacingHorizontal;
    private float spacingVertical;

    public List<TWXContentItem> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getItems.
     */
    public void setItems(List<TWXContentItem> items) {
        this.items = items;
    }

    public String getScrollDirection() {
        return scrollDirection;
    }

    public void setScrollDirection(String scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    public float getSpacingHorizontal() {
        return spacingHorizontal;
    }

    public void setSpacingHorizontal(float spacingHorizontal) {
        this.spacingHorizontal = spacingHorizontal;
    }

    public float getSpacingVertical() {
        return spacingVertical;
    }

    public void setSpacingVertical(float spacingVertical) {
        this.spacingVertical = spacingVertical;
    }

}
