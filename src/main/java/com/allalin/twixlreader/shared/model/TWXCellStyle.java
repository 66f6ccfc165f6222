/*
 * Stores one cell style as a Realm object and turns its string settings into Android layout
 * values. The public getters read through the realmGet$ methods of
 * TWXCellStyleRealmProxyInterface, which on this class return the plain fields, so a subclass
 * overriding those methods decides what the getters see. Three helpers map strings to constants:
 * getTextAlignment to Gravity, coverContentMode to ImageView.ScaleType, and the vertical-alignment
 * getters to RelativeLayout rules, each with a fallback for null or unknown input. The font and
 * project relations are set with their own setters and are kept apart from the id strings.
 */
package com.allalin.twixlreader.shared.model;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.realm.RealmObject;
import io.realm.TWXCellStyleRealmProxyInterface;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Realm model for the look of a cell in a browse collection. Colours are hex without '#'.
 * Vocabulary: horizontal alignment "left"/"center"/"right", vertical alignment
 * "top"/"middle"/"bottom", cover scaling "fit"/"fill"/"stretch"/"none" (no cover image).
 */
public class TWXCellStyle extends RealmObject implements TWXCellStyleRealmProxyInterface {

    @Required
    @PrimaryKey
    private String id;

    /**
     * Indexed so that equality queries on the project id avoid scanning every style.
     */
    @Index
    private String projectId;

    /**
     * Indexed like projectId, but it has no public getter or setter here, only the
     * realmGet$/realmSet$ pair.
     */
    @Index
    private String sessionId;

    /**
     * Border colours are set per side and stay null on a new object until written.
     */
    private String borderColorBottom;
    private String borderColorLeft;
    private String borderColorRight;
    private String borderColorTop;
    private String coverBackgroundColor;
    /**
     * Defaults to "fit" on a new object, which coverContentMode maps to FIT_CENTER.
     */
    private String coverScaling = "fit";
    private String subtitleBackgroundColor;
    private String subtitleColor;
    private String subtitleFontId;
    /**
     * Has no default, so a null value falls through getTextAlignment to Gravity.LEFT.
     */
    private String subtitleHorizontalAlignment;
    /**
     * The text transforms and their toc variants have no public getters here and are reached only
     * through realmGet$.
     */
    private String subtitleTextTransform;
    private String subtitleTocTextTransform;
    /**
     * Defaults to "top", which matches ruleForVerticalAlignment's fallback, ALIGN_PARENT_TOP.
     */
    private String subtitleVerticalAlignment = "top";
    private String titleBackgroundColor;
    private String titleColor;
    private String titleFontId;
    private String titleHorizontalAlignment;
    private String titleTextTransform;
    private String titleTocTextTransform;
    private String titleVerticalAlignment = "top";

    /**
     * Float fields start at 0 on a new object. Border widths and cover paddings are floats; the
     * title and subtitle paddings below are ints.
     */
    private float borderWidthBottom;
    private float borderWidthLeft;
    private float borderWidthRight;
    private float borderWidthTop;
    /**
     * colSpan and rowHeight have public getters; rowSpan is read only through realmGet$rowSpan.
     */
    private float colSpan;
    private float coverPaddingBottom;
    private float coverPaddingLeft;
    private float coverPaddingRight;
    private float coverPaddingTop;
    private float rowHeight;
    private float rowSpan;
    private float subtitleBackgroundOpacity;
    private float subtitleLineHeight;
    private float subtitleSize;
    private float titleBackgroundOpacity;
    private float titleLineHeight;
    private float titleSize;

    /**
     * Whole-number paddings, unlike the float cover paddings above.
     */
    private int subtitlePaddingBottom;
    private int subtitlePaddingLeft;
    private int subtitlePaddingRight;
    private int subtitlePaddingTop;
    private int titlePaddingBottom;
    private int titlePaddingLeft;
    private int titlePaddingRight;
    private int titlePaddingTop;

    // Realm relations, linked by TWXApplicationAPITask from the font ids
    private TWXCustomFont titleFont;
    private TWXCustomFont subtitleFont;
    /**
     * A link to a TWXProject, written by setProject. projectId is a separate indexed string, and
     * setProject does not change it.
     */
    private TWXProject project;

    public String getId() {
        // Each plain getter reads through its realmGet$ method rather than the field, so an
        // override of that method also changes what the getter returns.
        return realmGet$id();
    }

    /**
     * Sets the relation only; projectId keeps its old value.
     */
    public void setProject(TWXProject project) {
        realmSet$project(project);
    }

    public String getTitleFontId() {
        return realmGet$titleFontId();
    }

    /**
     * Sets the relation only; titleFontId keeps its old value.
     */
    public void setTitleFont(TWXCustomFont titleFont) {
        realmSet$titleFont(titleFont);
    }

    public String getSubtitleFontId() {
        return realmGet$subtitleFontId();
    }

    public void setSubtitleFont(TWXCustomFont subtitleFont) {
        realmSet$subtitleFont(subtitleFont);
    }

    public TWXCustomFont getTitleFont() {
        return realmGet$titleFont();
    }

    public TWXCustomFont getSubtitleFont() {
        return realmGet$subtitleFont();
    }

    public float getColSpan() {
        return realmGet$colSpan();
    }

    public float getRowHeight() {
        return realmGet$rowHeight();
    }

    public float getBorderWidthLeft() {
        return realmGet$borderWidthLeft();
    }

    public float getBorderWidthTop() {
        return realmGet$borderWidthTop();
    }

    public float getBorderWidthRight() {
        return realmGet$borderWidthRight();
    }

    public float getBorderWidthBottom() {
        return realmGet$borderWidthBottom();
    }

    public String getBorderColorLeft() {
        return realmGet$borderColorLeft();
    }

    public String getBorderColorTop() {
        return realmGet$borderColorTop();
    }

    public String getBorderColorRight() {
        return realmGet$borderColorRight();
    }

    public String getBorderColorBottom() {
        return realmGet$borderColorBottom();
    }

    public float getCoverPaddingLeft() {
        return realmGet$coverPaddingLeft();
    }

    public float getCoverPaddingTop() {
        return realmGet$coverPaddingTop();
    }

    public float getCoverPaddingRight() {
        return realmGet$coverPaddingRight();
    }

    public float getCoverPaddingBottom() {
        return realmGet$coverPaddingBottom();
    }

    public String getCoverBackgroundColor() {
        return realmGet$coverBackgroundColor();
    }

    public String getCoverScaling() {
        return realmGet$coverScaling();
    }

    public float getTitleSize() {
        return realmGet$titleSize();
    }

    public float getSubtitleSize() {
        return realmGet$subtitleSize();
    }

    public float getTitleLineHeight() {
        return realmGet$titleLineHeight();
    }

    public float getSubtitleLineHeight() {
        return realmGet$subtitleLineHeight();
    }

    public String getTitleColor() {
        return realmGet$titleColor();
    }

    public String getSubtitleColor() {
        return realmGet$subtitleColor();
    }

    public String getTitleBackgroundColor() {
        return realmGet$titleBackgroundColor();
    }

    public String getSubtitleBackgroundColor() {
        return realmGet$subtitleBackgroundColor();
    }

    public float getTitleBackgroundOpacity() {
        return realmGet$titleBackgroundOpacity();
    }

    public float getSubtitleBackgroundOpacity() {
        return realmGet$subtitleBackgroundOpacity();
    }

    public int getTitlePaddingLeft() {
        return realmGet$titlePaddingLeft();
    }

    public int getTitlePaddingTop() {
        return realmGet$titlePaddingTop();
    }

    public int getTitlePaddingRight() {
        return realmGet$titlePaddingRight();
    }

    public int getTitlePaddingBottom() {
        return realmGet$titlePaddingBottom();
    }

    public int getSubtitlePaddingLeft() {
        return realmGet$subtitlePaddingLeft();
    }

    public int getSubtitlePaddingTop() {
        return realmGet$subtitlePaddingTop();
    }

    public int getSubtitlePaddingRight() {
        return realmGet$subtitlePaddingRight();
    }

    public int getSubtitlePaddingBottom() {
        return realmGet$subtitlePaddingBottom();
    }

    public String getTitleHorizontalAlignment() {
        return realmGet$titleHorizontalAlignment();
    }

    public String getSubtitleHorizontalAlignment() {
        return realmGet$subtitleHorizontalAlignment();
    }

    public String getTitleVerticalAlignment() {
        return realmGet$titleVerticalAlignment();
    }

    public String getSubtitleVerticalAlignment() {
        return realmGet$subtitleVerticalAlignment();
    }

    /**
     * Text gravity for a horizontal alignment; anything unknown aligns left.
     */
    public int getTextAlignment(String horizontalAlignment) {
        // Calling equalsIgnoreCase on the literal accepts null and any letter case: "Center" gives
        // CENTER_HORIZONTAL, and null gives LEFT.
        if ("center".equalsIgnoreCase(horizontalAlignment)) {
            return Gravity.CENTER_HORIZONTAL;
        }
        // Gravity.RIGHT and Gravity.LEFT are absolute rather than start and end, so right-to-left
        // layouts do not flip them.
        return "right".equalsIgnoreCase(horizontalAlignment) ? Gravity.RIGHT : Gravity.LEFT;
    }

    public ImageView.ScaleType coverContentMode() {
        // Read through the getter, so an overridden realmGet$coverScaling is honoured.
        String scaling = getCoverScaling();
        if ("fill".equalsIgnoreCase(scaling)) {
            // For "fill", CENTER_CROP scales the image to cover the whole view, keeps its aspect
            // ratio and crops the overflow.
            return ImageView.ScaleType.CENTER_CROP;
        }
        // For "stretch", FIT_XY ignores the aspect ratio. Any other value, including "fit", "none"
        // and null, gives FIT_CENTER, which shows the whole image centred.
        return "stretch".equalsIgnoreCase(scaling) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER;
    }

    public int getTitleVerticalAlignmentForRule() {
        // Returns a RelativeLayout rule constant, which is used with LayoutParams.addRule.
        return ruleForVerticalAlignment(getTitleVerticalAlignment());
    }

    public int getSubtitleVerticalAlignmentForRule() {
        return ruleForVerticalAlignment(getSubtitleVerticalAlignment());
    }

    private static int ruleForVerticalAlignment(String verticalAlignment) {
        // "middle", in any letter case, centres the view vertically in its parent.
        if ("middle".equalsIgnoreCase(verticalAlignment)) {
            return RelativeLayout.CENTER_VERTICAL;
        }
        // "bottom" pins the view to the parent's bottom edge. Anything else, including null and
        // the default "top", pins it to the top.
        return "bottom".equalsIgnoreCase(verticalAlignment) ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
    }

    // The accessors below implement TWXCellStyleRealmProxyInterface over the plain fields.

    @Override
    public String realmGet$id() {
        // The realmGet$ and realmSet$ methods from here on only read or write the matching field
        // of this object; the plain getters and setters above call them.
        return id;
    }

    @Override
    public String realmGet$borderColorBottom() {
        return borderColorBottom;
    }

    @Override
    public String realmGet$borderColorLeft() {
        return borderColorLeft;
    }

    @Override
    public String realmGet$borderColorRight() {
        return borderColorRight;
    }

    @Override
    public String realmGet$borderColorTop() {
        return borderColorTop;
    }

    /**
     * Border widths are returned as stored; no density scaling happens here.
     */
    @Override
    public float realmGet$borderWidthBottom() {
        return borderWidthBottom;
    }

    @Override
    public float realmGet$borderWidthLeft() {
        return borderWidthLeft;
    }

    @Override
    public float realmGet$borderWidthRight() {
        return borderWidthRight;
    }

    @Override
    public float realmGet$borderWidthTop() {
        return borderWidthTop;
    }

    /**
     * Read by getColSpan.
     */
    @Override
    public float realmGet$colSpan() {
        return colSpan;
    }

    @Override
    public String realmGet$coverBackgroundColor() {
        return coverBackgroundColor;
    }

    @Override
    public float realmGet$coverPaddingBottom() {
        return coverPaddingBottom;
    }

    @Override
    public float realmGet$coverPaddingLeft() {
        return coverPaddingLeft;
    }

    @Override
    public float realmGet$coverPaddingRight() {
        return coverPaddingRight;
    }

    @Override
    public float realmGet$coverPaddingTop() {
        return coverPaddingTop;
    }

    /**
     * Returns "fit" on a fresh object because of the field initializer.
     */
    @Override
    public String realmGet$coverScaling() {
        return coverScaling;
    }

    @Override
    public float realmGet$rowHeight() {
        return rowHeight;
    }

    /**
     * No public getter calls this, so it is the only way to read rowSpan in this class.
     */
    @Override
    public float realmGet$rowSpan() {
        return rowSpan;
    }

    /**
     * sessionId has no public accessor; only this pair reads and writes it.
     */
    @Override
    public String realmGet$sessionId() {
        return sessionId;
    }

    @Override
    public String realmGet$subtitleBackgroundColor() {
        return subtitleBackgroundColor;
    }

    @Override
    public float realmGet$subtitleBackgroundOpacity() {
        return subtitleBackgroundOpacity;
    }

    @Override
    public String realmGet$subtitleColor() {
        return subtitleColor;
    }

    @Override
    public String realmGet$subtitleFontId() {
        return subtitleFontId;
    }

    @Override
    public String realmGet$subtitleHorizontalAlignment() {
        return subtitleHorizontalAlignment;
    }

    @Override
    public float realmGet$subtitleLineHeight() {
        return subtitleLineHeight;
    }

    @Override
    public int realmGet$subtitlePaddingBottom() {
        return subtitlePaddingBottom;
    }

    @Override
    public int realmGet$subtitlePaddingLeft() {
        return subtitlePaddingLeft;
    }

    @Override
    public int realmGet$subtitlePaddingRight() {
        return subtitlePaddingRight;
    }

    @Override
    public int realmGet$subtitlePaddingTop() {
        return subtitlePaddingTop;
    }

    @Override
    public float realmGet$subtitleSize() {
        return subtitleSize;
    }

    /**
     * No public getter wraps the subtitle text transform; callers use this method directly.
     */
    @Override
    public String realmGet$subtitleTextTransform() {
        return subtitleTextTransform;
    }

    @Override
    public String realmGet$subtitleTocTextTransform() {
        return subtitleTocTextTransform;
    }

    /**
     * Returns "top" unless another value was set, because of the field initializer.
     */
    @Override
    public String realmGet$subtitleVerticalAlignment() {
        return subtitleVerticalAlignment;
    }

    @Override
    public String realmGet$titleBackgroundColor() {
        return titleBackgroundColor;
    }

    @Override
    public float realmGet$titleBackgroundOpacity() {
        return titleBackgroundOpacity;
    }

    @Override
    public String realmGet$titleColor() {
        return titleColor;
    }

    /**
     * Read by getTitleFontId. The linked font itself comes separately, from realmGet$titleFont.
     */
    @Override
    public String realmGet$titleFontId() {
        return titleFontId;
    }

    @Override
    public String realmGet$titleHorizontalAlignment() {
        return titleHorizontalAlignment;
    }

    @Override
    public float realmGet$titleLineHeight() {
        return titleLineHeight;
    }

    @Override
    public int realmGet$titlePaddingBottom() {
        return titlePaddingBottom;
    }

    @Override
    public int realmGet$titlePaddingLeft() {
        return titlePaddingLeft;
    }

    @Override
    public int realmGet$titlePaddingRight() {
        return titlePaddingRight;
    }

    @Override
    public int realmGet$titlePaddingTop() {
        return titlePaddingTop;
    }

    @Override
    public float realmGet$titleSize() {
        return titleSize;
    }

    @Override
    public String realmGet$titleTextTransform() {
        return titleTextTransform;
    }

    @Override
    public String realmGet$titleTocTextTransform() {
        return titleTocTextTransform;
    }

    @Override
    public String realmGet$titleVerticalAlignment() {
        return titleVerticalAlignment;
    }

    /**
     * Returns the linked TWXCustomFont, or null when none was set; getTitleFont passes this
     * straight through.
     */
    @Override
    public TWXCustomFont realmGet$titleFont() {
        return titleFont;
    }

    @Override
    public TWXCustomFont realmGet$subtitleFont() {
        return subtitleFont;
    }

    /**
     * No public getter in this class reads the project link; setProject writes it through
     * realmSet$project.
     */
    @Override
    public TWXProject realmGet$project() {
        return project;
    }

    /**
     * projectId has no public getter here, and only realmSet$projectId fills it.
     */
    @Override
    public String realmGet$projectId() {
        return projectId;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$borderColorBottom(String borderColorBottom) {
        this.borderColorBottom = borderColorBottom;
    }

    @Override
    public void realmSet$borderColorLeft(String borderColorLeft) {
        this.borderColorLeft = borderColorLeft;
    }

    @Override
    public void realmSet$borderColorRight(String borderColorRight) {
        this.borderColorRight = borderColorRight;
    }

    @Override
    public void realmSet$borderColorTop(String borderColorTop) {
        this.borderColorTop = borderColorTop;
    }

    /**
     * Accepts any float, negatives included; nothing clamps border widths.
     */
    @Override
    public void realmSet$borderWidthBottom(float borderWidthBottom) {
        this.borderWidthBottom = borderWidthBottom;
    }

    @Override
    public void realmSet$borderWidthLeft(float borderWidthLeft) {
        this.borderWidthLeft = borderWidthLeft;
    }

    @Override
    public void realmSet$borderWidthRight(float borderWidthRight) {
        this.borderWidthRight = borderWidthRight;
    }

    @Override
    public void realmSet$borderWidthTop(float borderWidthTop) {
        this.borderWidthTop = borderWidthTop;
    }

    @Override
    public void realmSet$colSpan(float colSpan) {
        this.colSpan = colSpan;
    }

    @Override
    public void realmSet$coverBackgroundColor(String coverBackgroundColor) {
        this.coverBackgroundColor = coverBackgroundColor;
    }

    @Override
    public void realmSet$coverPaddingBottom(float coverPaddingBottom) {
        this.coverPaddingBottom = coverPaddingBottom;
    }

    @Override
    public void realmSet$coverPaddingLeft(float coverPaddingLeft) {
        this.coverPaddingLeft = coverPaddingLeft;
    }

    @Override
    public void realmSet$coverPaddingRight(float coverPaddingRight) {
        this.coverPaddingRight = coverPaddingRight;
    }

    @Override
    public void realmSet$coverPaddingTop(float coverPaddingTop) {
        this.coverPaddingTop = coverPaddingTop;
    }

    /**
     * Stores the raw string. coverContentMode matches it ignoring case, so "FILL" works like
     * "fill".
     */
    @Override
    public void realmSet$coverScaling(String coverScaling) {
        this.coverScaling = coverScaling;
    }

    @Override
    public void realmSet$rowHeight(float rowHeight) {
        this.rowHeight = rowHeight;
    }

    @Override
    public void realmSet$rowSpan(float rowSpan) {
        this.rowSpan = rowSpan;
    }

    /**
     * The only write path for sessionId.
     */
    @Override
    public void realmSet$sessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void realmSet$subtitleBackgroundColor(String subtitleBackgroundColor) {
        this.subtitleBackgroundColor = subtitleBackgroundColor;
    }

    @Override
    public void realmSet$subtitleBackgroundOpacity(float subtitleBackgroundOpacity) {
        this.subtitleBackgroundOpacity = subtitleBackgroundOpacity;
    }

    @Override
    public void realmSet$subtitleColor(String subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    @Override
    public void realmSet$subtitleFontId(String subtitleFontId) {
        this.subtitleFontId = subtitleFontId;
    }

    /**
     * Any string is stored; getTextAlignment treats every value other than center and right as
     * left.
     */
    @Override
    public void realmSet$subtitleHorizontalAlignment(String subtitleHorizontalAlignment) {
        this.subtitleHorizontalAlignment = subtitleHorizontalAlignment;
    }

    @Override
    public void realmSet$subtitleLineHeight(float subtitleLineHeight) {
        this.subtitleLineHeight = subtitleLineHeight;
    }

    @Override
    public void realmSet$subtitlePaddingBottom(int subtitlePaddingBottom) {
        this.subtitlePaddingBottom = subtitlePaddingBottom;
    }

    @Override
    public void realmSet$subtitlePaddingLeft(int subtitlePaddingLeft) {
        this.subtitlePaddingLeft = subtitlePaddingLeft;
    }

    @Override
    public void realmSet$subtitlePaddingRight(int subtitlePaddingRight) {
        this.subtitlePaddingRight = subtitlePaddingRight;
    }

    @Override
    public void realmSet$subtitlePaddingTop(int subtitlePaddingTop) {
        this.subtitlePaddingTop = subtitlePaddingTop;
    }

    @Override
    public void realmSet$subtitleSize(float subtitleSize) {
        this.subtitleSize = subtitleSize;
    }

    @Override
    public void realmSet$subtitleTextTransform(String subtitleTextTransform) {
        this.subtitleTextTransform = subtitleTextTransform;
    }

    @Override
    public void realmSet$subtitleTocTextTransform(String subtitleTocTextTransform) {
        this.subtitleTocTextTransform = subtitleTocTextTransform;
    }

    /**
     * Setting null removes the "top" default, but ruleForVerticalAlignment still maps null to
     * ALIGN_PARENT_TOP.
     */
    @Override
    public void realmSet$subtitleVerticalAlignment(String subtitleVerticalAlignment) {
        this.subtitleVerticalAlignment = subtitleVerticalAlignment;
    }

    @Override
    public void realmSet$titleBackgroundColor(String titleBackgroundColor) {
        this.titleBackgroundColor = titleBackgroundColor;
    }

    @Override
    public void realmSet$titleBackgroundOpacity(float titleBackgroundOpacity) {
        this.titleBackgroundOpacity = titleBackgroundOpacity;
    }

    @Override
    public void realmSet$titleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Changing the id does not relink titleFont; that relation is written separately through
     * setTitleFont.
     */
    @Override
    public void realmSet$titleFontId(String titleFontId) {
        this.titleFontId = titleFontId;
    }

    @Override
    public void realmSet$titleHorizontalAlignment(String titleHorizontalAlignment) {
        this.titleHorizontalAlignment = titleHorizontalAlignment;
    }

    @Override
    public void realmSet$titleLineHeight(float titleLineHeight) {
        this.titleLineHeight = titleLineHeight;
    }

    @Override
    public void realmSet$titlePaddingBottom(int titlePaddingBottom) {
        this.titlePaddingBottom = titlePaddingBottom;
    }

    @Override
    public void realmSet$titlePaddingLeft(int titlePaddingLeft) {
        this.titlePaddingLeft = titlePaddingLeft;
    }

    @Override
    public void realmSet$titlePaddingRight(int titlePaddingRight) {
        this.titlePaddingRight = titlePaddingRight;
    }

    @Override
    public void realmSet$titlePaddingTop(int titlePaddingTop) {
        this.titlePaddingTop = titlePaddingTop;
    }

    @Override
    public void realmSet$titleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    @Override
    public void realmSet$titleTextTransform(String titleTextTransform) {
        this.titleTextTransform = titleTextTransform;
    }

    @Override
    public void realmSet$titleTocTextTransform(String titleTocTextTransform) {
        this.titleTocTextTransform = titleTocTextTransform;
    }

    @Override
    public void realmSet$titleVerticalAlignment(String titleVerticalAlignment) {
        this.titleVerticalAlignment = titleVerticalAlignment;
    }

    /**
     * Called by setTitleFont; passing null clears the link.
     */
    @Override
    public void realmSet$titleFont(TWXCustomFont titleFont) {
        this.titleFont = titleFont;
    }

    @Override
    public void realmSet$subtitleFont(TWXCustomFont subtitleFont) {
        this.subtitleFont = subtitleFont;
    }

    /**
     * Called by setProject.
     */
    @Override
    public void realmSet$project(TWXProject project) {
        this.project = project;
    }

    /**
     * The only setter for projectId. setProject does not call it, so the id and the relation are
     * written separately.
     */
    @Override
    public void realmSet$projectId(String projectId) {
        this.projectId = projectId;
    }
}
