/*
 * Declares the realmGet$ and realmSet$ accessor pairs for a persisted content item. It covers
 * descriptive text, content location and size, timestamps, per-orientation dimensions, display
 * flags and four relations. The item links to a target collection, its own collection, a cell
 * style and a project, and each link has a matching id string set through its own method.
 * Timestamps are mixed: createdOn, publishedOn and updatedOn are long values, while lastVisit is a
 * Date.
 */
package io.realm;

import com.allalin.twixlreader.shared.model.TWXCellStyle;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXProject;

import java.util.Date;

public interface TWXContentItemRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$articleUrl();
    public void realmSet$articleUrl(String value);
    public String realmGet$author();
    public void realmSet$author(String value);
    public String realmGet$category();
    public void realmSet$category(String value);
    /**
     * Inline content data is a String, separate from contentUrlString further down.
     */
    public String realmGet$contentData();
    public void realmSet$contentData(String value);
    /**
     * contentSize and diskUsage are both long, so byte-scale counts fit without overflow at int
     * range.
     */
    public long realmGet$contentSize();
    public void realmSet$contentSize(long value);
    public String realmGet$contentTemplate();
    public void realmSet$contentTemplate(String value);
    public String realmGet$contentType();
    public void realmSet$contentType(String value);
    public String realmGet$contentUrlString();
    public void realmSet$contentUrlString(String value);
    /**
     * The content version is a long number, not a String.
     */
    public long realmGet$contentVersion();
    public void realmSet$contentVersion(long value);
    public String realmGet$coverImageUrl();
    public void realmSet$coverImageUrl(String value);
    /**
     * createdOn is a long, unlike lastVisit, which is a Date.
     */
    public long realmGet$createdOn();
    public void realmSet$createdOn(long value);
    public long realmGet$diskUsage();
    public void realmSet$diskUsage(long value);
    /**
     * Boolean presence flag, stored independently of contentUrlString and contentData.
     */
    public boolean realmGet$hasContent();
    public void realmSet$hasContent(boolean value);
    /**
     * Dimensions are floats, with separate portrait and landscape pairs.
     */
    public float realmGet$heightLandscape();
    public void realmSet$heightLandscape(float value);
    public float realmGet$heightPortrait();
    public void realmSet$heightPortrait(float value);
    public boolean realmGet$isFavourite();
    public void realmSet$isFavourite(boolean value);
    public String realmGet$productIdentifier();
    public void realmSet$productIdentifier(String value);
    /**
     * The only Date field on this interface. It may hold null, unlike the primitive long
     * timestamps.
     */
    public Date realmGet$lastVisit();
    public void realmSet$lastVisit(Date value);
    public boolean realmGet$isFree();
    public void realmSet$isFree(boolean value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public long realmGet$publishedOn();
    public void realmSet$publishedOn(long value);
    public String realmGet$sessionId();
    public void realmSet$sessionId(String value);
    /**
     * Sort position as a long, matching the sortOrder type on the collection interface.
     */
    public long realmGet$sortOrder();
    public void realmSet$sortOrder(long value);
    /**
     * These two independent flags control whether the item appears in a detail view and in a table
     * of contents.
     */
    public boolean realmGet$showInDetail();
    public void realmSet$showInDetail(boolean value);
    public boolean realmGet$showInToc();
    public void realmSet$showInToc(boolean value);
    public String realmGet$sharingText();
    public void realmSet$sharingText(String value);
    public String realmGet$status();
    public void realmSet$status(String value);
    /**
     * Several text fields coexist: plain title, titleText, subtitleText and separate TOC variants
     * further down.
     */
    public String realmGet$subtitleText();
    public void realmSet$subtitleText(String value);
    public String realmGet$tagline();
    public void realmSet$tagline(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$titleText();
    public void realmSet$titleText(String value);
    public long realmGet$updatedOn();
    public void realmSet$updatedOn(long value);
    public float realmGet$widthLandscape();
    public void realmSet$widthLandscape(float value);
    public float realmGet$widthPortrait();
    public void realmSet$widthPortrait(float value);
    /**
     * TOC-specific texts are kept apart from titleText and subtitleText.
     */
    public String realmGet$tocTitleText();
    public void realmSet$tocTitleText(String value);
    public String realmGet$tocSubtitleText();
    public void realmSet$tocSubtitleText(String value);
    /**
     * Id of the collection this item leads to, distinct from collectionId, which names the
     * collection holding it.
     */
    public String realmGet$targetCollectionId();
    public void realmSet$targetCollectionId(String value);
    public String realmGet$collectionId();
    public void realmSet$collectionId(String value);
    /**
     * Style id string paired with the cellStyle link below.
     */
    public String realmGet$cellStyleId();
    public void realmSet$cellStyleId(String value);
    /**
     * Two TWXCollection links with different roles: targetCollection and the containing
     * collection.
     */
    public TWXCollection realmGet$targetCollection();
    public void realmSet$targetCollection(TWXCollection value);
    public TWXCollection realmGet$collection();
    public void realmSet$collection(TWXCollection value);
    /**
     * Linked TWXCellStyle, the record described by TWXCellStyleRealmProxyInterface.
     */
    public TWXCellStyle realmGet$cellStyle();
    public void realmSet$cellStyle(TWXCellStyle value);
    /**
     * Project link, with projectId duplicated as a string.
     */
    public TWXProject realmGet$project();
    public void realmSet$project(TWXProject value);
    public String realmGet$projectId();
    public void realmSet$projectId(String value);
}
