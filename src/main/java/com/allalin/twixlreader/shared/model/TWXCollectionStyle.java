/*
 * Stores one collection's display settings as a Realm object: colours, column count, four
 * paddings, item spacing, scroll direction and whether scrollbars and detail-view swiping are on.
 * Apart from setProject, which links the style to its TWXProject, it offers only getters, so every
 * other value has no setter in this class.
 */
package com.allalin.twixlreader.shared.model;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Realm model for the look and layout of a collection. Colours are hex without '#' (6 digits, the
 * paywall prefixes an alpha); backgroundColor may be null (white). scrollDirection is
 * "horizontal" or "vertical".
 */
public class TWXCollectionStyle extends RealmObject {

    @PrimaryKey
    @Required
    private String id;

    /**
     * Indexed so that queries filtering on projectId or sessionId can use an index.
     */
    @Index
    private String projectId;

    @Index
    private String sessionId;

    /**
     * Realm link to the owning project; setProject changes only this link and leaves the projectId
     * column untouched.
     */
    private TWXProject project;
    private String backgroundColor;
    private String textColor;
    private boolean allowSwipingInDetailView;
    private boolean showScrollbars;
    private int numberOfColumns;
    private float paddingTop;
    private float paddingLeft;
    private float paddingRight;
    private float paddingBottom;
    /**
     * A newly constructed object starts as "vertical" rather than null, so getScrollDirection
     * returns a value before any other is stored.
     */
    private String scrollDirection = "vertical";
    private float spacingHorizontal;
    private float spacingVertical;

    public String getId() {
        return id;
    }

    public void setProject(TWXProject project) {
        this.project = project;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public boolean getAllowSwipingInDetailView() {
        return allowSwipingInDetailView;
    }

    public boolean getShowScrollbars() {
        return showScrollbars;
    }

    public int getNumberOfColumns() {
        return numberOfColumns;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    public float getPaddingBottom() {
        return paddingBottom;
    }

    public String getScrollDirection() {
        return scrollDirection;
    }

    public float getSpacingHorizontal() {
        return spacingHorizontal;
    }

    public float getSpacingVertical() {
        return spacingVertical;
    }

}
