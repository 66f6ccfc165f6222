/*
 * Declares the accessor contract for a persisted cell style. Every property appears as a realmGet$
 * and realmSet$ pair with one shared type, and Realm model classes route field access through
 * these names. The properties cover border colours and widths, grid span and row height, cover
 * padding and scaling, and title and subtitle styling. Fonts and the owning project are each
 * reachable both as an id string and as a linked object, through separate pairs.
 */
package io.realm;

import com.allalin.twixlreader.shared.model.TWXCustomFont;
import com.allalin.twixlreader.shared.model.TWXProject;

/**
 * Any class implementing this must provide every pair below with exactly these names and types.
 * Renaming a property means renaming both of its methods.
 */
public interface TWXCellStyleRealmProxyInterface {
    /**
     * String key of the style. Other records hold it as a cellStyleId string.
     */
    public String realmGet$id();
    public void realmSet$id(String value);
    /**
     * All four border colours are Strings, and no format is enforced by this interface.
     */
    public String realmGet$borderColorBottom();
    public void realmSet$borderColorBottom(String value);
    public String realmGet$borderColorLeft();
    public void realmSet$borderColorLeft(String value);
    public String realmGet$borderColorRight();
    public void realmSet$borderColorRight(String value);
    public String realmGet$borderColorTop();
    public void realmSet$borderColorTop(String value);
    /**
     * Border widths are float per side, independent of the String colours above.
     */
    public float realmGet$borderWidthBottom();
    public void realmSet$borderWidthBottom(float value);
    public float realmGet$borderWidthLeft();
    public void realmSet$borderWidthLeft(float value);
    public float realmGet$borderWidthRight();
    public void realmSet$borderWidthRight(float value);
    public float realmGet$borderWidthTop();
    public void realmSet$borderWidthTop(float value);
    /**
     * Column and row spans are declared as float, not int, so whole-number spans must be converted
     * by callers.
     */
    public float realmGet$colSpan();
    public void realmSet$colSpan(float value);
    public String realmGet$coverBackgroundColor();
    public void realmSet$coverBackgroundColor(String value);
    /**
     * Cover paddings are float, while the title and subtitle paddings further down are int.
     */
    public float realmGet$coverPaddingBottom();
    public void realmSet$coverPaddingBottom(float value);
    public float realmGet$coverPaddingLeft();
    public void realmSet$coverPaddingLeft(float value);
    public float realmGet$coverPaddingRight();
    public void realmSet$coverPaddingRight(float value);
    public float realmGet$coverPaddingTop();
    public void realmSet$coverPaddingTop(float value);
    public String realmGet$coverScaling();
    public void realmSet$coverScaling(String value);
    public float realmGet$rowHeight();
    public void realmSet$rowHeight(float value);
    public float realmGet$rowSpan();
    public void realmSet$rowSpan(float value);
    /**
     * Session tag stored with the style. The same property appears on the project, collection and
     * content item interfaces.
     */
    public String realmGet$sessionId();
    public void realmSet$sessionId(String value);
    public String realmGet$subtitleBackgroundColor();
    public void realmSet$subtitleBackgroundColor(String value);
    /**
     * Opacity is a float kept apart from the String background colour, and nothing here combines
     * the two.
     */
    public float realmGet$subtitleBackgroundOpacity();
    public void realmSet$subtitleBackgroundOpacity(float value);
    public String realmGet$subtitleColor();
    public void realmSet$subtitleColor(String value);
    /**
     * Font id string paired with the subtitleFont link below. The two are set through separate
     * methods.
     */
    public String realmGet$subtitleFontId();
    public void realmSet$subtitleFontId(String value);
    public String realmGet$subtitleHorizontalAlignment();
    public void realmSet$subtitleHorizontalAlignment(String value);
    public float realmGet$subtitleLineHeight();
    public void realmSet$subtitleLineHeight(float value);
    /**
     * Subtitle paddings are int on all four sides, unlike the float cover paddings.
     */
    public int realmGet$subtitlePaddingBottom();
    public void realmSet$subtitlePaddingBottom(int value);
    public int realmGet$subtitlePaddingLeft();
    public void realmSet$subtitlePaddingLeft(int value);
    public int realmGet$subtitlePaddingRight();
    public void realmSet$subtitlePaddingRight(int value);
    public int realmGet$subtitlePaddingTop();
    public void realmSet$subtitlePaddingTop(int value);
    public float realmGet$subtitleSize();
    public void realmSet$subtitleSize(float value);
    public String realmGet$subtitleTextTransform();
    public void realmSet$subtitleTextTransform(String value);
    /**
     * A TOC variant of the text transform is kept alongside the plain one, for both title and
     * subtitle.
     */
    public String realmGet$subtitleTocTextTransform();
    public void realmSet$subtitleTocTextTransform(String value);
    public String realmGet$subtitleVerticalAlignment();
    public void realmSet$subtitleVerticalAlignment(String value);
    public String realmGet$titleBackgroundColor();
    public void realmSet$titleBackgroundColor(String value);
    public float realmGet$titleBackgroundOpacity();
    public void realmSet$titleBackgroundOpacity(float value);
    public String realmGet$titleColor();
    public void realmSet$titleColor(String value);
    public String realmGet$titleFontId();
    public void realmSet$titleFontId(String value);
    public String realmGet$titleHorizontalAlignment();
    public void realmSet$titleHorizontalAlignment(String value);
    public float realmGet$titleLineHeight();
    public void realmSet$titleLineHeight(float value);
    /**
     * Title paddings are int, matching the subtitle ones.
     */
    public int realmGet$titlePaddingBottom();
    public void realmSet$titlePaddingBottom(int value);
    public int realmGet$titlePaddingLeft();
    public void realmSet$titlePaddingLeft(int value);
    public int realmGet$titlePaddingRight();
    public void realmSet$titlePaddingRight(int value);
    public int realmGet$titlePaddingTop();
    public void realmSet$titlePaddingTop(int value);
    public float realmGet$titleSize();
    public void realmSet$titleSize(float value);
    public String realmGet$titleTextTransform();
    public void realmSet$titleTextTransform(String value);
    public String realmGet$titleTocTextTransform();
    public void realmSet$titleTocTextTransform(String value);
    public String realmGet$titleVerticalAlignment();
    public void realmSet$titleVerticalAlignment(String value);
    /**
     * Linked TWXCustomFont records for title and subtitle, separate from the titleFontId and
     * subtitleFontId strings above.
     */
    public TWXCustomFont realmGet$titleFont();
    public void realmSet$titleFont(TWXCustomFont value);
    public TWXCustomFont realmGet$subtitleFont();
    public void realmSet$subtitleFont(TWXCustomFont value);
    /**
     * Owning project as a link, with its id repeated as the projectId string below.
     */
    public TWXProject realmGet$project();
    public void realmSet$project(TWXProject value);
    public String realmGet$projectId();
    public void realmSet$projectId(String value);
}
