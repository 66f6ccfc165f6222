/*
 * Persists one content item of a collection as a Realm object and derives from it the item's disk
 * locations and its download, purchase and analytics state. Every file path starts from
 * localFolder, the repository folder joined with the item id; localPath, zipPath, localTempPath
 * and localURL each append to it, and the content type decides which of them applies. The public
 * getters and setters go through the realmGet$ and realmSet$ accessors rather than the fields, so
 * they follow whatever a subclass overriding those accessors stores. Download state combines the
 * contentUrlString column, the files on disk and the high-priority queue. Purchase state combines
 * the item's own flag and product with its parent collection.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;
import android.text.TextUtils;

import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.queues.TWXHighPriorityDownloadQueue;

import io.realm.RealmObject;
import io.realm.TWXContentItemRealmProxyInterface;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.File;
import java.util.Date;

/**
 * Realm model for a content item (an article, PDF, image or web page of a collection). Every file
 * of an item lives under its own folder <repository>/<id>, because the cache cleanup treats each
 * entry of the repository folder as an item id.
 */
public class TWXContentItem extends RealmObject implements TWXContentItemRealmProxyInterface {

    /**
     * Besides being the primary key, the id names the item's folder under the repository and is
     * what TWXHighPriorityDownloadQueue is asked about, so it has to be usable as a file name.
     */
    @Required
    @PrimaryKey
    private String id;

    @Index
    private String projectId;

    @Index
    private String sessionId;

    /**
     * Stored beside the collection link; setCollection updates only the link, so whoever writes
     * them keeps the two in step.
     */
    @Index
    private String collectionId;

    private String articleUrl;
    private String author;
    private String category;
    private String contentData;
    /**
     * Template name resolved by postProcess; null or empty means the item gets no rendering.
     */
    private String contentTemplate;
    /**
     * Starts as the empty string; every type test here puts the constant first, so "" or null
     * matches no type and counts as neither packaged nor an article.
     */
    private String contentType = "";
    /**
     * isDownloaded returns false while this is null, even if files exist on disk.
     */
    private String contentUrlString;
    private String coverImageUrl;
    /**
     * isPurchased asks TWXPreferences whether this identifier is registered as a purchase.
     */
    private String productIdentifier;
    private String name;
    private String sharingText;
    private String status;
    private String subtitleText;
    private String tagline;
    private String title;
    private String titleText = "";
    private String tocTitleText;
    private String tocSubtitleText;
    /**
     * Read by getTargetCollectionId; the matching link has a setter but no public getter.
     */
    private String targetCollectionId;
    private String cellStyleId;

    private long contentSize;
    private long contentVersion;
    private long createdOn;
    /**
     * Bytes under localFolder as last measured by updateDiskUsage, distinct from contentSize,
     * which this class never computes.
     */
    private long diskUsage;
    private long publishedOn;
    private long sortOrder;
    private long updatedOn;

    private float heightLandscape;
    private float heightPortrait;
    private float widthLandscape;
    private float widthPortrait;

    private boolean hasContent;
    private boolean isFavourite;
    private boolean isFree;
    private boolean showInDetail;
    private boolean showInToc;

    /**
     * Written through setLastVisit; no public getter here reads it back.
     */
    private Date lastVisit;

    // Realm relations, set beside their id columns by TWXApplicationAPITask
    private TWXCollection targetCollection;
    /**
     * Link to the parent collection; isPurchased checks it for null before reading its free and
     * purchased state.
     */
    private TWXCollection collection;
    /**
     * getCellStyle returns this link, which may be null; getCellStyleId reads the id column
     * separately.
     */
    private TWXCellStyle cellStyle;
    private TWXProject project;

    public String getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getTagline() {
        return realmGet$tagline();
    }

    public String getAuthor() {
        return realmGet$author();
    }

    public String getCategory() {
        return realmGet$category();
    }

    public String getArticleUrl() {
        return realmGet$articleUrl();
    }

    public String getSharingText() {
        return realmGet$sharingText();
    }

    public String getProductIdentifier() {
        return realmGet$productIdentifier();
    }

    public boolean isFree() {
        return realmGet$isFree();
    }

    public String getTitleText() {
        return realmGet$titleText();
    }

    public String getSubtitleText() {
        return realmGet$subtitleText();
    }

    public String getTocTitleText() {
        return realmGet$tocTitleText();
    }

    public String getTocSubtitleText() {
        return realmGet$tocSubtitleText();
    }

    public String getContentType() {
        return realmGet$contentType();
    }

    public String getContentData() {
        return realmGet$contentData();
    }

    public long getContentSize() {
        return realmGet$contentSize();
    }

    public String getContentUrlString() {
        return realmGet$contentUrlString();
    }

    /**
     * Storing a non-null value is what lets isDownloaded return true; for packaged items the file
     * at the checked path must exist as well.
     */
    public void setContentUrlString(String contentUrlString) {
        realmSet$contentUrlString(contentUrlString);
    }

    public String getCoverImageUrl() {
        return realmGet$coverImageUrl();
    }

    public long getDiskUsage() {
        return realmGet$diskUsage();
    }

    public void setDiskUsage(long diskUsage) {
        realmSet$diskUsage(diskUsage);
    }

    public void setLastVisit(Date lastVisit) {
        realmSet$lastVisit(lastVisit);
    }

    public float getWidthPortrait() {
        return realmGet$widthPortrait();
    }

    public float getHeightPortrait() {
        return realmGet$heightPortrait();
    }

    public float getWidthLandscape() {
        return realmGet$widthLandscape();
    }

    public float getHeightLandscape() {
        return realmGet$heightLandscape();
    }

    public boolean isHasContent() {
        return realmGet$hasContent();
    }

    public TWXCellStyle getCellStyle() {
        return realmGet$cellStyle();
    }

    public void setCellStyle(TWXCellStyle cellStyle) {
        realmSet$cellStyle(cellStyle);
    }

    public String getCellStyleId() {
        return realmGet$cellStyleId();
    }

    public TWXCollection getCollection() {
        return realmGet$collection();
    }

    public void setCollection(TWXCollection collection) {
        realmSet$collection(collection);
    }

    public String getCollectionId() {
        return realmGet$collectionId();
    }

    public void setTargetCollection(TWXCollection targetCollection) {
        realmSet$targetCollection(targetCollection);
    }

    public String getTargetCollectionId() {
        return realmGet$targetCollectionId();
    }

    public TWXProject getProject() {
        return realmGet$project();
    }

    public void setProject(TWXProject project) {
        realmSet$project(project);
    }

    public String getProjectId() {
        return realmGet$projectId();
    }

    /**
     * Packaged items are files downloaded to disk (the types processDownloadedContentItem
     * handles); all other types are URLs used directly.
     */
    public boolean isPackaged() {
        String type = getContentType();
        // Example: "pdf" and "image" give true directly, "indesign-article" through isArticle; any
        // other string, or null, gives false.
        return "pdf".equals(type) || "image".equals(type) || isArticle();
    }

    private boolean isArticle() {
        String type = getContentType();
        return "article".equals(type) || "indesign-article".equals(type);
    }

    /**
     * Only user-initiated downloads count: a preload in progress must not stop a user opening the
     * item from getting its notifications.
     */
    public boolean isDownloading() {
        // The queue is queried by id, so any instance with the same id gets the same answer.
        return TWXHighPriorityDownloadQueue.isInQueue(getId());
    }

    /**
     * A download counts only once it completed (contentUrlString is set then) and, for packaged
     * items, while its files are still on disk (the cache cleanup may have removed them).
     */
    public boolean isDownloaded(Context context) {
        if (getContentUrlString() == null) {
            return false;
        }
        if (!isPackaged()) {
            return true;
        }
        // Articles are checked by their extracted folder, PDFs and images by the downloaded file:
        // a "pdf" item with id a1 checks <repository>/a1/content.pdf, an "article" item checks
        // <repository>/a1/content.
        return new File(isArticle() ? localPath(context) : zipPath(context)).exists();
    }

    /**
     * A paid item is unlocked by its own product or by the purchase of its paid collection.
     */
    public boolean isPurchased(Context context) {
        // A free item or a registered product is enough; the collection is consulted only when
        // both fail.
        if (isFree() || TWXPreferences.isRegisteredAsPurchase(getProductIdentifier(), context)) {
            return true;
        }
        TWXCollection collection = getCollection();
        // A free collection unlocks nothing extra, so a paid item inside it needs its own
        // purchase; an item in a paid, purchased collection is unlocked, and a null collection
        // leaves it locked.
        return collection != null && !collection.isFree() && collection.isPurchased(context);
    }

    /**
     * Project "Mag", collection "Issues" and item "cover-story" give "Mag/Issues/cover-story".
     */
    public String analyticsName() {
        // getProject() and getCollection() are used without null checks, so both links must be set
        // before this is called.
        return getProject().getName() + "/" + getCollection().getName() + "/" + getName();
    }

    public String localFolder(Context context) {
        // Example: repository path R and id a1 give R/a1; every path below is built from this
        // folder.
        return TWXContentRepository.localPath(context) + File.separator + getId();
    }

    /**
     * Folder an article archive is extracted to.
     */
    public String localPath(Context context) {
        // Shares the base name "content" with zipPath, so an article's archive content.zip and its
        // extracted folder content sit side by side.
        return localFolder(context) + File.separator + "content";
    }

    public String localFolderPath(String fileName, Context context) {
        return localPath(context) + File.separator + fileName;
    }

    /**
     * Where the downloaded file is kept: the PDF or image itself, or the article archive.
     */
    public String zipPath(Context context) {
        String type = getContentType();
        // Trace: "pdf" gives .pdf, "image" gives .png, and articles, like any other type, give
        // .zip.
        String extension = "pdf".equals(type) ? ".pdf" : "image".equals(type) ? ".png" : ".zip";
        return localFolder(context) + File.separator + "content" + extension;
    }

    public String localTempPath(Context context) {
        // Lies inside localFolder, so it is within the folder clearDiskCache hands to
        // deleteRecursive and within what updateDiskUsage measures.
        return localFolder(context) + File.separator + "download.tmp";
    }

    /**
     * A plain file path (callers add "file://" themselves): the rendered index file of an
     * article, the article folder of an InDesign article, or the downloaded PDF or image.
     */
    public String localURL(Context context) {
        if ("article".equals(getContentType())) {
            // Example: id a1 gives R/a1/content/ followed by TWXAppConstants.kIndexFileName.
            return localFolderPath(TWXAppConstants.kIndexFileName, context);
        }
        // InDesign articles resolve to the extracted folder itself, PDFs and images to content.pdf
        // or content.png; any other type also falls through to zipPath.
        return isArticle() ? localPath(context) : zipPath(context);
    }

    /**
     * Deletes the item's files only; the caller resets diskUsage in its own transaction.
     */
    public void clearDiskCache(Context context) {
        // contentUrlString stays set, so afterwards isDownloaded turns false for packaged items,
        // whose files are gone, but stays true for other types.
        TWXFileKit.deleteRecursive(localFolder(context));
    }

    /**
     * Must be called inside a write transaction.
     */
    public void updateDiskUsage(Context context) {
        // Measures the whole item folder, so a leftover download.tmp counts, as do both an article
        // archive and its extracted content.
        realmSet$diskUsage(TWXFileKit.fileSize(localFolder(context)));
    }

    /**
     * Renders index.json into the index file of a template-based article. Called inside the
     * download-complete transaction.
     */
    public void postProcess(Context context) {
        // TextUtils.isEmpty treats null and "" alike; the lookup takes the item's projectId as
        // well as the name, and a null result means nothing is rendered and no error is raised.
        if (!TextUtils.isEmpty(realmGet$contentTemplate())) {
            TWXContentTemplate template = TWXContentRepository.contentTemplateByName(realmGet$contentTemplate(), getProjectId());
            if (template != null) {
                template.renderWithContentItemId(getId(), context);
            }
        }
    }

    // The accessors below implement TWXContentItemRealmProxyInterface over the plain fields.

    @Override
    public String realmGet$id() {
        // On an unmanaged object these field reads and writes are the storage itself; a managed
        // Realm proxy overrides them.
        return id;
    }

    @Override
    public String realmGet$articleUrl() {
        return articleUrl;
    }

    @Override
    public String realmGet$author() {
        return author;
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    @Override
    public String realmGet$contentData() {
        return contentData;
    }

    @Override
    public long realmGet$contentSize() {
        return contentSize;
    }

    @Override
    public String realmGet$contentTemplate() {
        return contentTemplate;
    }

    /**
     * Returns "" on a new unmanaged object because of the field initializer, not null.
     */
    @Override
    public String realmGet$contentType() {
        return contentType;
    }

    /**
     * Non-null only once set, which is the first thing isDownloaded tests.
     */
    @Override
    public String realmGet$contentUrlString() {
        return contentUrlString;
    }

    @Override
    public long realmGet$contentVersion() {
        return contentVersion;
    }

    @Override
    public String realmGet$coverImageUrl() {
        return coverImageUrl;
    }

    @Override
    public long realmGet$createdOn() {
        return createdOn;
    }

    /**
     * Holds the value updateDiskUsage last wrote; clearDiskCache does not change it.
     */
    @Override
    public long realmGet$diskUsage() {
        return diskUsage;
    }

    @Override
    public boolean realmGet$hasContent() {
        return hasContent;
    }

    @Override
    public float realmGet$heightLandscape() {
        return heightLandscape;
    }

    @Override
    public float realmGet$heightPortrait() {
        return heightPortrait;
    }

    @Override
    public boolean realmGet$isFavourite() {
        return isFavourite;
    }

    @Override
    public String realmGet$productIdentifier() {
        return productIdentifier;
    }

    @Override
    public Date realmGet$lastVisit() {
        return lastVisit;
    }

    @Override
    public boolean realmGet$isFree() {
        return isFree;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public long realmGet$publishedOn() {
        return publishedOn;
    }

    @Override
    public String realmGet$sessionId() {
        return sessionId;
    }

    @Override
    public long realmGet$sortOrder() {
        return sortOrder;
    }

    @Override
    public boolean realmGet$showInDetail() {
        return showInDetail;
    }

    @Override
    public boolean realmGet$showInToc() {
        return showInToc;
    }

    @Override
    public String realmGet$sharingText() {
        return sharingText;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$subtitleText() {
        return subtitleText;
    }

    @Override
    public String realmGet$tagline() {
        return tagline;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$titleText() {
        return titleText;
    }

    @Override
    public long realmGet$updatedOn() {
        return updatedOn;
    }

    @Override
    public float realmGet$widthLandscape() {
        return widthLandscape;
    }

    @Override
    public float realmGet$widthPortrait() {
        return widthPortrait;
    }

    @Override
    public String realmGet$tocTitleText() {
        return tocTitleText;
    }

    @Override
    public String realmGet$tocSubtitleText() {
        return tocSubtitleText;
    }

    @Override
    public String realmGet$targetCollectionId() {
        return targetCollectionId;
    }

    @Override
    public String realmGet$collectionId() {
        return collectionId;
    }

    @Override
    public String realmGet$cellStyleId() {
        return cellStyleId;
    }

    @Override
    public TWXCollection realmGet$targetCollection() {
        return targetCollection;
    }

    @Override
    public TWXCollection realmGet$collection() {
        return collection;
    }

    @Override
    public TWXCellStyle realmGet$cellStyle() {
        return cellStyle;
    }

    @Override
    public TWXProject realmGet$project() {
        return project;
    }

    @Override
    public String realmGet$projectId() {
        return projectId;
    }

    /**
     * Changing the id points every path method at another folder and changes the queue key, so
     * files stored under the old id are no longer found.
     */
    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$articleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    @Override
    public void realmSet$author(String author) {
        this.author = author;
    }

    @Override
    public void realmSet$category(String category) {
        this.category = category;
    }

    @Override
    public void realmSet$contentData(String contentData) {
        this.contentData = contentData;
    }

    @Override
    public void realmSet$contentSize(long contentSize) {
        this.contentSize = contentSize;
    }

    @Override
    public void realmSet$contentTemplate(String contentTemplate) {
        this.contentTemplate = contentTemplate;
    }

    /**
     * Changing the type switches which path isDownloaded checks and which extension zipPath uses.
     */
    @Override
    public void realmSet$contentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public void realmSet$contentUrlString(String contentUrlString) {
        this.contentUrlString = contentUrlString;
    }

    @Override
    public void realmSet$contentVersion(long contentVersion) {
        this.contentVersion = contentVersion;
    }

    @Override
    public void realmSet$coverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    @Override
    public void realmSet$createdOn(long createdOn) {
        this.createdOn = createdOn;
    }

    @Override
    public void realmSet$diskUsage(long diskUsage) {
        this.diskUsage = diskUsage;
    }

    @Override
    public void realmSet$hasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    @Override
    public void realmSet$heightLandscape(float heightLandscape) {
        this.heightLandscape = heightLandscape;
    }

    @Override
    public void realmSet$heightPortrait(float heightPortrait) {
        this.heightPortrait = heightPortrait;
    }

    @Override
    public void realmSet$isFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    @Override
    public void realmSet$productIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    @Override
    public void realmSet$lastVisit(Date lastVisit) {
        this.lastVisit = lastVisit;
    }

    /**
     * When this is true, isPurchased returns true at once without looking at productIdentifier or
     * the collection.
     */
    @Override
    public void realmSet$isFree(boolean isFree) {
        this.isFree = isFree;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$publishedOn(long publishedOn) {
        this.publishedOn = publishedOn;
    }

    @Override
    public void realmSet$sessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void realmSet$sortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public void realmSet$showInDetail(boolean showInDetail) {
        this.showInDetail = showInDetail;
    }

    @Override
    public void realmSet$showInToc(boolean showInToc) {
        this.showInToc = showInToc;
    }

    @Override
    public void realmSet$sharingText(String sharingText) {
        this.sharingText = sharingText;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$subtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    @Override
    public void realmSet$tagline(String tagline) {
        this.tagline = tagline;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$titleText(String titleText) {
        this.titleText = titleText;
    }

    @Override
    public void realmSet$updatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    @Override
    public void realmSet$widthLandscape(float widthLandscape) {
        this.widthLandscape = widthLandscape;
    }

    @Override
    public void realmSet$widthPortrait(float widthPortrait) {
        this.widthPortrait = widthPortrait;
    }

    @Override
    public void realmSet$tocTitleText(String tocTitleText) {
        this.tocTitleText = tocTitleText;
    }

    @Override
    public void realmSet$tocSubtitleText(String tocSubtitleText) {
        this.tocSubtitleText = tocSubtitleText;
    }

    /**
     * Writes only the id; setTargetCollection writes the link through realmSet$targetCollection.
     */
    @Override
    public void realmSet$targetCollectionId(String targetCollectionId) {
        this.targetCollectionId = targetCollectionId;
    }

    @Override
    public void realmSet$collectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    /**
     * setCellStyle changes only the link, so this id keeps its old value unless written here too.
     */
    @Override
    public void realmSet$cellStyleId(String cellStyleId) {
        this.cellStyleId = cellStyleId;
    }

    @Override
    public void realmSet$targetCollection(TWXCollection targetCollection) {
        this.targetCollection = targetCollection;
    }

    /**
     * Only the link changes and collectionId keeps its old value; isPurchased and analyticsName
     * follow the link.
     */
    @Override
    public void realmSet$collection(TWXCollection collection) {
        this.collection = collection;
    }

    @Override
    public void realmSet$cellStyle(TWXCellStyle cellStyle) {
        this.cellStyle = cellStyle;
    }

    /**
     * analyticsName reads the project name through this link, not through projectId.
     */
    @Override
    public void realmSet$project(TWXProject project) {
        this.project = project;
    }

    /**
     * postProcess passes this id, not the project link, to the template lookup.
     */
    @Override
    public void realmSet$projectId(String projectId) {
        this.projectId = projectId;
    }
}
