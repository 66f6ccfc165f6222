/*
 * Shows one downloaded article inside a detail page. It reads the publication XML chosen for the
 * device and builds a normal or long-page scroll view inside mContainer. Taps on buttons, movies,
 * sounds and multistates are sent to their handlers. Loading starts from onStart when
 * processOnInstantiateItem is set, from startProcessingContentItem, or from a downloaded
 * notification; until then the cover and download progress are shown. setOrientationAndWidthHeight
 * runs first, then the XML parse, then calculateScaleAndOffset; together they set width, height,
 * scale and the offsets that every tap test and layout helper reads. Movie and sound playback
 * state lives in static fields of the media UI classes, and stopCurrentMedia resets it.
 */
package com.allalin.twixlreader.views.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.shared.queues.TWXArticleProcessingQueue;
import com.allalin.twixlreader.views.detail.article.handler.TWXPublicationXmlHandler;
import com.allalin.twixlreader.views.detail.article.model.TWXAction;
import com.allalin.twixlreader.views.detail.article.model.TWXArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXButton;
import com.allalin.twixlreader.views.detail.article.model.TWXMovie;
import com.allalin.twixlreader.views.detail.article.model.TWXMultistate;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;
import com.allalin.twixlreader.views.detail.article.model.TWXPublication;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;
import com.allalin.twixlreader.views.detail.article.model.TWXSound;
import com.allalin.twixlreader.views.detail.article.model.TWXState;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUIAction;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUIButton;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUIMovie;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUINestedMovie;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUISound;
import com.allalin.twixlreader.views.detail.article.uibase.articlescroll.TWXArticleScrollview;
import com.allalin.twixlreader.views.detail.article.uibase.longpage.TWXLongpageScrollview;
import com.allalin.twixlreader.views.detail.article.uibase.multistate.TWXMultistateViewFlipper;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXTMWeboverlayWebview;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXUIWeboverlay;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXUIWebview;
import com.allalin.twixlreader.views.detail.article.util.TWXFile;
import com.allalin.twixlreader.views.detail.article.util.TWXFileLocator;
import com.allalin.twixlreader.views.detail.article.util.TWXLinkUtil;
import com.allalin.twixlreader.views.detail.article.util.TWXPdfUtil;
import com.allalin.twixlreader.views.detail.article.util.TWXPublicationUtil;
import com.allalin.twixlreader.views.detail.article.util.TWXUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Fragment for an article page. It is its own click listener, and handles the close tags of web
 * overlays and inline videos.
 */
public final class TWXDetailPageArticle extends TWXDetailPage implements View.OnClickListener, Serializable {

    /* Class Members */

    private ArrayList<String> history = new ArrayList<String>();
    /**
     * Root folder of the downloaded item. doWeblink and preloadPdfRendering resolve relative file
     * paths against it, so it must be set by startLoading before links or PDFs are handled.
     */
    public File articleFile;
    /**
     * Page size in XML units, set only through setDimensions. calculateScale divides by these
     * values, so they must be set before calculateScaleAndOffset runs.
     */
    public int xmlWidth;
    public int xmlHeight;

    /**
     * Usable screen size in pixels, from setOrientationAndWidthHeight. height already has the
     * status bar subtracted.
     */
    public double width, height;
    public TWXMultistateViewFlipper currentFullscreenVF;

    public TWXArticle article;
    public TWXPublication publicationsettings = new TWXPublication();
    /**
     * True when the display is not wider than it is tall, so a square display counts as portrait.
     * It chooses between the portrait and landscape page lists and the matching scale and offset
     * math.
     */
    public boolean isPortrait;

    public boolean showMovieFullScreen;

    public RelativeLayout mContainer;
    public FrameLayout mCustomViewContainer;

    public boolean isMultistateFullscreen;
    /**
     * Set by the scrollable checks when a tap is used, so the later checks in tapCheckScrollable
     * are skipped.
     */
    public boolean interactionTriggerAfterTap;

    public RelativeLayout fullscreenMovieLayout;

    /**
     * Reset to true at the start of each page tap and set false by any check that uses the tap. If
     * it is still true at the end, the tap toggles the navigation tools.
     */
    public boolean showTopbar;

    public boolean isWeboverlayShown = false;
    public ArrayList<Integer> visibleloadings = new ArrayList<Integer>();

    /**
     * Subtracted from the XML width of iPad-sized publications in portrait when the publication
     * shows a status bar.
     */
    public int IPAD_STATUSBAR_HEIGHT = 20;

    /**
     * scale turns XML units into screen pixels. offsetX and offsetY are the margins that center
     * the scaled page. All three are recomputed by calculateScaleAndOffset.
     */
    public double scale = 1.0;
    public double offsetX = 0.0;
    public double offsetY = 0.0;

    public double screenDensity = 1.0; //Factor to scale to obey DIP

    public TWXTMWeboverlayWebview mWeboverlay;

    /**
     * Becomes true only after startLoading has rendered the first page, and is cleared by
     * stopProcessingContentItem. Both autoplay methods do nothing while it is false.
     */
    private boolean isPreloaded = false;
    private boolean doAutoPlay = false;
	public boolean isKindleFire = false;

    public String subPath = "";

    public Map<String, Object> properties = null;

    private Context context;

    private TWXArticleScrollview articleScrollview;
    private TWXLongpageScrollview longpageScrollview;
    private String previousVisitUrl;

    /**
     * Maps an article index to its stored page position. SparseIntArray returns 0 for a missing
     * key, so an article with no entry opens on its first page.
     */
    public SparseIntArray articlemap = new SparseIntArray();

    /**
     * Reads the position stored under the currentArticle key, which is 0 unless something changes
     * it.
     */
    public int getCurrentPagePosition() {
        return articlemap.get(currentArticle);
    }
    public int currentArticle = 0;
    public String currentArticleType = "normal";

    public int previousItem = 0;
    public int previousArticle = 0;
    /* Constructor */

    public static TWXDetailPageArticle newInstance(String contentItemId, boolean processOnInstantiateItem) {
        // The values go into the argument Bundle rather than fields, so Android restores them when
        // it recreates the fragment. onCreateView reads them back.
        final TWXDetailPageArticle fragment = new TWXDetailPageArticle();
        final Bundle args = new Bundle();
        args.putString("contentItemId", contentItemId);
        args.putBoolean("processOnInstantiateItem", processOnInstantiateItem);
        fragment.setArguments(args);
        return fragment;
    }

    /* View Life Cycle */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is kept and a full-size mContainer is added to it; startLoading and
        // onConfigurationChanged later resize mContainer and fill it with the scroll views.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        context = inflater.getContext();
        final String contentItemId = getArguments().getString("contentItemId");
        // The content item is looked up by id in the repository each time the view is created, so
        // the fragment never holds it across recreation through its arguments.
        contentItem = TWXContentRepository.contentItemById(contentItemId);
        processOnInstantiateItem = getArguments().getBoolean("processOnInstantiateItem");
        configureColors();
        mContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        view.addView(mContainer, params);
        return view;
    }

    @Override
    public void onStart() {
        // The flag is cleared before processing starts, so later onStart calls, such as on
        // returning to the page, do not reload the item. Loading that starts here also enables
        // autoplay.
        super.onStart();
        if (processOnInstantiateItem) {
            doAutoPlay = true;
            processOnInstantiateItem = false;
            startProcessingContentItem();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Width, height and orientation must be recomputed before the scale, because
        // calculateScale reads them.
        setOrientationAndWidthHeight(getActivity());
        calculateScaleAndOffset();

        // Here the container is sized to one screen, unlike startLoading, which stretches it over
        // all pages of a normal article.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
        mContainer.setLayoutParams(params);

        // The old scroll views belong to the previous orientation's page list. They are cleaned up
        // and dropped so renderPageFromView creates new ones for the new list.
        if (longpageScrollview != null) {
            longpageScrollview.cleanup();
            longpageScrollview = null;
        } else if (articleScrollview != null) {
            articleScrollview.cleanUp();
            articleScrollview = null;
        }

        mContainer.removeAllViews();

        if (article != null) {
            // The position is read under key 0, not currentArticle, so it restores the first
            // article's stored page.
            int currentpage = articlemap.get(0);
            ArrayList<TWXPage> articlePages = TWXUtil.getCorrectPages(article, isPortrait);

            if (!articlePages.isEmpty()) {

                // As in startLoading, a stored position beyond the new orientation's pages
                // renders nothing.
                if (currentpage < articlePages.size()) {
                    TWXPage currentPageObject = articlePages.get(currentpage);
                    renderPageFromView(currentpage, currentPageObject, 0);
                }
            } else {
                // An article with no pages for the new orientation is reported as having no
                // content.
                failedProcessingContentItem(context.getResources().getString(R.string.error_no_content_available));
            }
        }
    }

    @Override
    public void startProcessingContentItem() {
        super.startProcessingContentItem();
        // Loads at once only when the item is on disk and has a content URL. Otherwise it shows a
        // placeholder and asks for a download, and the result comes back through
        // consumeNotification.
        if (contentItem.isDownloaded(context) && contentItem.getContentUrlString() != null) {
            makeEmptyForContent();
            startLoading();
        } else {
            // Falls back to the item's name when its title text is empty.
            titleLabel.setText(contentItem.getTitleText().isEmpty() ? contentItem.getName() : contentItem.getTitleText());
            descriptionLabel.setText(translate(R.string.preparing_download));

            // A cover scaling of none means no thumbnail is loaded.
            if (!contentItem.getCellStyle().getCoverScaling().equals("none")) {
                Picasso.with(context).load(contentItem.getCoverImageUrl()).into(articleThumbnailView);
            }

            loadingRelativeLayout.setVisibility(View.VISIBLE);
            // Starts the reload with the application context so the task does not hold on to this
            // fragment's context.
            TWXDownloadAPITask.reloadContentItem(contentItem.getId(), false, context.getApplicationContext());
        }
    }

    @Override
    public void stopProcessingContentItem() {
        // Media is stopped before the scroll views are cleaned up. Clearing isPreloaded turns
        // startAutoPlay and stopAutoPlay into no-ops until the next load finishes. As on a
        // configuration change, the views go, so the next load builds new ones.
        stopCurrentMedia();
        if (longpageScrollview != null)
            longpageScrollview.cleanup();
        else if (articleScrollview != null)
            articleScrollview.cleanUp();
        longpageScrollview = null;
        articleScrollview = null;
        mContainer.removeAllViews();
        doAutoPlay = false;
        isPreloaded = false;
        prepareForReuse();
    }

    /* Start Loading Article */

    @Override
    protected void startLoading() {
        // The device type picks which XML layout of the publication is parsed, since a publication
        // can ship several files for different device sizes.
        final String deviceType = TWXDeviceKit.twxDeviceType(context);

        final String articlePath = contentItem.localPath(context);

        articleFile = new File(articlePath);
        final String xmlFileName = TWXPublicationUtil.getXmlFileForDevice(articlePath, deviceType);
        final String xmlPath = articlePath + "/" + xmlFileName;

        // Orientation and screen size must be known before parsing, because the handler receives
        // this fragment, and because calculateScaleAndOffset below reads them.
        this.setOrientationAndWidthHeight(getActivity());

        try {
            if (xmlPath != null) {
                TWXLogger.info("Parsing XML: %s", xmlPath);
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();

                XMLReader xr = sp.getXMLReader();

                // Publication XML does not need external entities
                try {
                    // Both features are only requested. A parser that rejects them throws, and the
                    // catch just logs a warning so parsing still goes ahead.
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    TWXLogger.warn("Could not disable external XML entities");
                }

                // The handler gets this fragment as well as the context, so it can set fields on
                // it while the XML is parsed.
                TWXPublicationXmlHandler publicationXmlHandler = new TWXPublicationXmlHandler(context, this);

                xr.setContentHandler(publicationXmlHandler);

                // try-with-resources closes the file stream whether or not parsing succeeds. The
                // input is read as UTF-8 whatever the file declares.
                try (InputStream fis = new FileInputStream(new File(xmlPath))) {
                    InputSource inputSource = new InputSource(fis);
                    inputSource.setEncoding("UTF-8");
                    xr.parse(inputSource);
                }

                // Only the first parsed article is used. An empty list throws here, and the outer
                // catch shows the no-content error.
                article = publicationXmlHandler.getArticles().get(0);
                // The publication settings must be in place before calculateScaleAndOffset,
                // because getXmlCorrection and calculateOffSetPortrait read them.
                publicationsettings = publicationXmlHandler.getPublicationSettings();

                calculateScaleAndOffset();

                //Pages
                ArrayList<TWXPage> articlePages = TWXUtil.getCorrectPages(article, isPortrait);

                if (!articlePages.isEmpty()) {

                    TWXPage page = articlePages.get(0);
                    RelativeLayout.LayoutParams fullPageParams;
                    // A long page gets one tall container: its height is the scaled page height
                    // plus offsetY. For example, a page 2000 units tall at scale 1.5 with offsetY
                    // 10 gives 3010 px.
                    if (page.isLongPage()) {
                        fullPageParams = new RelativeLayout.LayoutParams((int) width, (int) (Math.round((page.getHeight() * scale)) + offsetY));
                        mContainer.setLayoutParams(fullPageParams);
                    } else {
                        // A normal article gets one screen height per page. For example, 3 pages
                        // on a 1032 px tall screen give 3096 px.
                        fullPageParams = new RelativeLayout.LayoutParams((int) width, (int) (articlePages.size() * (height)));
                        mContainer.setLayoutParams(fullPageParams);
                    }

                    // Same bounds rule as in onConfigurationChanged: a stored position past the
                    // last page renders nothing, but the load still counts as preloaded.
                    int currentpage = articlemap.get(0);

                    if (currentpage < articlePages.size()) {
                        TWXPage currentPageObject = articlePages.get(currentpage);
                        renderPageFromView(currentpage, currentPageObject, 0);
                    }

                    // Marked as preloaded only after the first page has been rendered, so autoplay
                    // finds a scroll view to act on.
                    isPreloaded = true;

                    if (doAutoPlay)
                        startAutoPlay();

                } else {
                    failedProcessingContentItem(context.getResources().getString(R.string.error_no_content_available));
                }
            }

        } catch (Exception e) {
            // Any failure while parsing or rendering, including a missing XML file or no parsed
            // articles, ends in the same no-content error.
            TWXLogger.error(e.toString());
            failedProcessingContentItem(context.getResources().getString(R.string.error_no_content_available));
        }
    }

    private void preloadArticles() {
        for (int i = 0; i < article.getLandscapePages().size(); i++) {
            TWXPage tmpLandpage = article.getLandscapePages().get(i);

            // 1 - PDF in Landscape Pages
            if (tmpLandpage.getFull(publicationsettings.getPublicationXml()).endsWith(".pdf")) {
                preloadPdfRendering(tmpLandpage.getFull(publicationsettings.getPublicationXml()), Integer.parseInt(tmpLandpage.getNumber()), tmpLandpage.getWidth() * scale, tmpLandpage.getHeight() * scale, false);
            } // 1 end

            // 2 - Multistates in Landscape Pages
            for (int j = 0; j < tmpLandpage.getMultistates().size(); j++) {
                TWXMultistate tmpMultistate = tmpLandpage.getMultistates().get(j);

                for (int k = 0; k < tmpMultistate.getStates().size(); k++) {
                    TWXState tmpState = tmpMultistate.getStates().get(k);
                    if (tmpState.getFile().endsWith(".pdf")) {
                        preloadPdfRendering(tmpState.getFile(), 1, tmpMultistate.getW() * scale, tmpMultistate.getH() * scale, true);

                        if (tmpMultistate.isShowFullscreen()) {
                            double scaleX = width / (tmpMultistate.getW() * scale);
                            double scaleY = height / (tmpMultistate.getH() * scale);

                            double scaleXY = Math.min(scaleX, scaleY);

                            double fullWidth = (tmpMultistate.getW() * scaleXY);
                            double fullHeight = (tmpMultistate.getH() * scaleXY);

                            preloadPdfRendering(tmpState.getFull(), 1, (fullWidth * scale), (fullHeight * scale), true);
                        }
                    }
                }
            } // 2 end

            // 3 - Scrollables in Landscape Pages
            for (int j = 0; j < tmpLandpage.getScrollables().size(); j++) {
                TWXScrollable tmpScrollable = tmpLandpage.getScrollables().get(j);
                if (tmpScrollable.getFile().endsWith(".pdf")) {
                    preloadPdfRendering(tmpScrollable.getFile(), 1, tmpScrollable.getContentW(), tmpScrollable.getContentH(), true);
                }
            } // 3 end
        }

        for (int i = 0; i < article.getPortraitPages().size(); i++) {
            TWXPage tmpPortpage = article.getPortraitPages().get(i);

            // 4 - PDF in Portrait Pages
            if (tmpPortpage.getFull(publicationsettings.getPublicationXml()).endsWith(".pdf")) {
                preloadPdfRendering(tmpPortpage.getFull(publicationsettings.getPublicationXml()), Integer.parseInt(tmpPortpage.getNumber()), tmpPortpage.getWidth() * scale, tmpPortpage.getHeight() * scale, false);
            } // 4 end

            // 5 - Multistates in Portrait Pages
            for (int j = 0; j < tmpPortpage.getMultistates().size(); j++) {
                TWXMultistate tmpMultistate = tmpPortpage.getMultistates().get(j);

                for (int k = 0; k < tmpMultistate.getStates().size(); k++) {
                    TWXState tmpState = tmpMultistate.getStates().get(k);
                    if (tmpState.getFile().endsWith(".pdf")) {
                        preloadPdfRendering(tmpState.getFile(), 1, tmpMultistate.getW() * scale, tmpMultistate.getH() * scale, true);

                        if (tmpMultistate.isShowFullscreen()) {
                            double scaleX = width / (tmpMultistate.getW() * scale);
                            double scaleY = height / (tmpMultistate.getH() * scale);

                            double scaleXY = Math.min(scaleX, scaleY);

                            double fullWidth = (tmpMultistate.getW() * scaleXY) * scale;
                            double fullHeight = (tmpMultistate.getH() * scaleXY) * scale;

                            preloadPdfRendering(tmpState.getFull(), 1, fullWidth, fullHeight, true);
                        }
                    }
                }
            } // 5 end

            // 6 - Scrollables in Portrait Pages
            for (int j = 0; j < tmpPortpage.getScrollables().size(); j++) {
                TWXScrollable tmpScrollable = tmpPortpage.getScrollables().get(j);
                if (tmpScrollable.getFile().endsWith(".pdf")) {
                    preloadPdfRendering(tmpScrollable.getFile(), 1, tmpScrollable.getContentW(), tmpScrollable.getContentH(), true);
                }
            } // 6 end
        }
    }

    /* Scrolling and Interactions */

    @Override
    public void scrollToPage(int pageNumber) {
        // Only a normal article's scroll view can jump to a page. On a long page this call does
        // nothing.
        if (articleScrollview != null) {
            articleScrollview.gotoPage(pageNumber);
        }
    }

    /**
     * The page index passed as tag is used only by the normal article view. The long page view is
     * built from the page object alone. Each kind of view is created once and reused until
     * something clears the field.
     */
    private void renderPageFromView(int tag, TWXPage page, int articleNumber) {
        if (page != null) {
            if (page.isLongPage()) {
                currentArticleType = "long";
                if (longpageScrollview == null) {
                    longpageScrollview = new TWXLongpageScrollview(context, page, this, publicationsettings);
                    mContainer.addView(longpageScrollview);
                }
                longpageScrollview.render();
            } else {
                if (articleScrollview == null) {
                    // The view is built with the full page list for the current orientation, so
                    // later calls only need to render by index.
                    ArrayList<TWXPage> articlePages = TWXUtil.getCorrectPages(article, isPortrait);
                    articleScrollview = new TWXArticleScrollview(context, articleNumber, articlePages, height, publicationsettings.isScrollEnabled(), this);
                    mContainer.addView(articleScrollview);
                }
                articleScrollview.renderPage(tag, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String tag = "";
        // A view whose tag is not a String leaves tag empty, which matches neither close case
        // below.
        if (v.getTag().getClass() == String.class) {
            tag = (String) v.getTag();
        }

        if (tag.equals("closeview")) {
            closeWebOverlay(v);
        }

        // A prefix test, so close buttons with any suffix after closeviewvideo are handled. The
        // plain closeview tag does not match it, so at most one branch runs.
        if (tag.startsWith("closeviewvideo")) {
            RelativeLayout rl = getInteractiveContainer();
            if (rl != null) {
                if (TWXUIMovie.globalmoviecontainer != null) {
                    try {
                        // Removes the shared movie container from the current page's interactive
                        // layer. A failure is only logged, so the orientation reset below still
                        // runs.
                        rl.removeView(TWXUIMovie.globalmoviecontainer);
                    } catch (Exception e) {
                        TWXLogger.error("Failed to stop movie" + e.toString());
                    }
                }
            }
            // While a video or overlay is shown the orientation is held. Only publications that
            // support both orientations get free sensor rotation back.
            if (publicationsettings.getBothOrientations().equals("both"))
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    public void closeWebOverlay(View v) {
        // The close button sits inside a wrapper view whose parent is the layout holding the
        // overlay. The first overlay child in that layout is cleaned up before the wrapper is
        // removed.
        RelativeLayout rl = (RelativeLayout) v.getParent().getParent();
        if (rl != null) {

            for (int i = 0; i < rl.getChildCount(); i++) {
                View childView = rl.getChildAt(i);
                if (childView instanceof TWXUIWeboverlay) {
                    TWXUIWeboverlay webOverlay = (TWXUIWeboverlay) childView;
                    webOverlay.cleanup();
                    break;
                }
            }

            rl.removeView((View) v.getParent());
        }

        if (publicationsettings.getBothOrientations().equals("both"))
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        isWeboverlayShown = false;
        // Closing the overlay clears the shown flag and resumes autoplay, which had been held
        // while the overlay was open.
        startAutoPlay();
    }

    /**
     * Returns null until a scroll view exists. A long page has one fixed container; a normal
     * article returns the container of the page currently shown.
     */
    public RelativeLayout getInteractiveContainer() {
        ScrollView scrollview = getScrollView();
        RelativeLayout layout;
        if (scrollview == null) {
            layout = null;
        } else if (scrollview instanceof TWXLongpageScrollview) {
            layout = ((TWXLongpageScrollview) scrollview).interactiveContainer;
        } else {
            layout = ((TWXArticleScrollview) scrollview).getCurrentInteractiveContainer();
        }

        return layout;
    }

    public TWXArticle getCurrentArticle() {
        return this.article;
    }

    /**
     * Returns null only when no article is loaded. A position outside the page list is logged, and
     * a new empty TWXPage is returned instead, so callers find nothing to tap.
     */
    public TWXPage getCurrentPageObject() {
        TWXArticle article = getCurrentArticle();
        TWXPage page;
        if (article == null) {
            page = null;
        } else {
            ArrayList<TWXPage> thepages = TWXUtil.getCorrectPages(article, isPortrait);
            page = new TWXPage();
            try {
                page = thepages.get(getCurrentPagePosition());
            } catch (Exception e) {
                TWXLogger.error("Error getting the pages for the current article");
            }
        }
        return page;
    }

    /* Tap Interactions */

    public void tapCheck(double x, double y) {
        // Each check below runs only while showTopbar is still true, so the first element that
        // uses the tap stops the rest. The order is buttons, movies, sounds, then multistates.
        TWXPage p = getCurrentPageObject();
        if (p != null) {
            showTopbar = true;
            if (!isMultistateFullscreen) {
                checkForButtons(p, (int) x, (int) y);
                if (this.showTopbar) checkForMovies(x, y, p);
                if (this.showTopbar) checkForSounds(p, (int) x, (int) y);
                if (this.showTopbar) checkForMultistates((int) x, (int) y, p);
            }
            // A fullscreen multistate swallows every tap, even one that no element used.
            if (showTopbar && !isMultistateFullscreen){
                onDetailPageToggleNavigationTools();
            }
        }
    }

    /**
     * Scrollable coordinates are already relative to the scrollable's content, so unlike tapCheck
     * no page offset is added. Returns true when a button, movie or sound used the tap.
     */
    public boolean tapCheckScrollable(TWXScrollable s, RelativeLayout childContainer, int x, int y) {
        this.interactionTriggerAfterTap = false;

        checkForButtonsInScrollable(s, x, y, childContainer);
        if (!this.interactionTriggerAfterTap) checkForMoviesInScrollable(s, x, y, childContainer);
		if (!this.interactionTriggerAfterTap) checkForSoundsInScrollable(s, x, y);

        return interactionTriggerAfterTap;
    }

    private void checkForButtons(TWXPage p, int x, int y) {
        for (int j = 0; j < p.getButtons().size(); j++) {
            if (this.showTopbar) {
                TWXButton button = p.getButtons().get(j);
                // The element box is its XML position times scale plus the page offset. For
                // example, with offsetX 272 and scale 1.5, a button at x 100 starts at 422 px.
                // tapAreaCheck takes height before width.
                if (TWXUtil.tapAreaCheck(x, y, (this.offsetX + (button.getX() * scale)), (this.offsetY + (button.getY() * scale)), (button.getH() * scale), (button.getW() * scale))) {
                    if (!button.getNormal().equals("")) {

                        RelativeLayout interactiveContainer = getInteractiveContainer();

                        if (interactiveContainer != null) {

                            // A button with a normal image has a view tagged with that image name;
                            // toggling it shows the pressed state. The actions run even when no
                            // such view is found.
                            TWXUIButton uiButton = interactiveContainer.findViewWithTag(button.getNormal());

                            if (uiButton != null) {
                                uiButton.toggle();
                            }
                        }
                    }
                    doActions(button, p, 0);
                    showTopbar = false;
                }
            }
        }
    }

    private void checkForButtonsInScrollable(TWXScrollable scrollable, int x, int y, RelativeLayout childContainer) {
        for (int j = 0; j < scrollable.getButtons().size(); j++) {
            if (!this.interactionTriggerAfterTap) {
                TWXButton button = scrollable.getButtons().get(j);
                // The same box test as on the page, but without offsetX and offsetY, because
                // scrollable content is laid out from its own origin.
                if (TWXUtil.tapAreaCheck(x, y, (button.getX() * scale), (button.getY() * scale), (button.getH() * scale), (button.getW() * scale))) {
                    if (!button.getNormal().equals("")) {
                        TWXUIButton uiButton = childContainer.findViewWithTag(button.getNormal());

                        if (uiButton != null) {
                            uiButton.toggle();
                        }
                    }
                    doActions(button, scrollable, 0);
                    this.interactionTriggerAfterTap = true;
                    return;
                }
            }
        }
    }

    private void checkForSounds(TWXPage p, int x, int y) {
        for (int j = 0; j < p.getSounds().size(); j++) {
            if (this.showTopbar) {
                TWXSound sound = p.getSounds().get(j);
                if (TWXUtil.tapAreaCheck(x, y, (this.offsetX + (sound.getX() * scale)), (this.offsetY + (sound.getY() * scale)), (sound.getH() * scale), (sound.getW() * scale))) {
                    // Playback of the sound that was hit starts at once; later sounds are skipped
                    // because showTopbar is now false.
                    TWXUISound.createAudio(this, sound, 0);
                    showTopbar = false;
                }
            }
        }
    }

    private void checkForSoundsInScrollable(TWXScrollable s, int x, int y) {
        for (int j = 0; j < s.getSounds().size(); j++) {
            if (!this.interactionTriggerAfterTap) {
                TWXSound sound = s.getSounds().get(j);
                if (TWXUtil.tapAreaCheck(x, y, (sound.getX() * scale), (sound.getY() * scale), (sound.getH() * scale), (sound.getW() * scale))) {
                    TWXUISound.createAudio(this, sound, 0);
                    this.interactionTriggerAfterTap = true;
                    return;
                }
            }
        }
    }

    private void checkForMovies(double x, double y, TWXPage p) {
        ArrayList<TWXMovie> movies = p.getMovies();
        for (TWXMovie m : movies) {
            if (this.showTopbar) {
                if (TWXUtil.tapAreaCheck(x, y, (this.offsetX + (m.getX() * scale)), (this.offsetY + (m.getY() * scale)), (m.getH() * scale), (m.getW() * scale))) {
                    showTopbar = false;
                    // A fullscreen movie needs no container. An inline movie is built as a plain
                    // movie in the current page's interactive container.
                    if (m.isPlayFullscreen()) {
                        TWXUIMovie uimovie = new TWXUIMovie();
                        uimovie.createFullscreenMovie(m);
                    } else {
                        TWXUIMovie uimovie = new TWXUIMovie();
                        uimovie.createMovie(this, getContext(), m, TWXUIMovie.MovieLayoutType.VANILLA, -1, -1, getInteractiveContainer(), 0, 0);
                    }
                }
            }
        }
    }

    private void checkForMoviesInScrollable(TWXScrollable scrollable, int x, int y, RelativeLayout childContainer) {
        for (int j = 0; j < scrollable.getMovies().size(); j++) {
            if (!this.interactionTriggerAfterTap) {
                TWXMovie movie = scrollable.getMovies().get(j);
                if (TWXUtil.tapAreaCheck(x, y, (movie.getX() * scale), (movie.getY() * scale), (movie.getH() * scale), (movie.getW() * scale))) {
                    if (movie.isPlayFullscreen()) {
                        TWXUIMovie uimovie = new TWXUIMovie();
                        uimovie.createFullscreenMovie(movie);
                    } else {
                        // An inline movie in a scrollable can only play where a placeholder tagged
                        // with its id exists. Without one the tap is left unused and the other
                        // checks go on.
                        RelativeLayout newMovie = childContainer.findViewWithTag("Placeholder" + movie.getId());
                        if (newMovie == null) {
                            return;
                        }

                        // Tapping the movie that is already playing skips all setup and only shows
                        // the controls again.
                        if (movie.getId() != TWXUINestedMovie.currentMovie.getId()) {

                            TextureView t = childContainer.findViewWithTag(TWXUINestedMovie.nestedmovietag);

                            // Before the shared texture view moves, a new placeholder is left at
                            // its old position so the movie that was playing can be tapped again
                            // later.
                            if (TWXUINestedMovie.currentMovie != null && TWXUINestedMovie.currentMovie.getId() != -1) {

                                if (t != null) {
                                    RelativeLayout placeholder = new RelativeLayout(getContext());
                                    placeholder.setTag("Placeholder" + TWXUINestedMovie.currentMovie.getId());
                                    childContainer.addView(placeholder, t.getLayoutParams());
                                }
                            }

                            TWXUINestedMovie uimovie = new TWXUINestedMovie();

                            // One texture view is shared by all nested movies in the container. It
                            // is created only when none exists yet.
                            if(t==null) {
                                t = uimovie.createScaleableMovie(this, getContext(), movie);
                            }

                            TWXUINestedMovie.currentMovie = movie;

                            if (movie.isPlayFullscreen()) {
                                RelativeLayout interactiveContainer = getInteractiveContainer();

                                fullscreenMovieLayout = new TWXUIMovie().createMovie(this, getContext(), movie, TWXUIMovie.MovieLayoutType.SCROLLABLE, 0, 0, interactiveContainer, 0, 0);
                                this.interactionTriggerAfterTap = true;
                                return;
                            }

                            // The texture view takes the placeholder's layout and is removed and
                            // added again, so it ends up as the last child and is drawn above the
                            // placeholder.
                            t.setLayoutParams(newMovie.getLayoutParams());
                            childContainer.removeView(t);
                            childContainer.addView(t);

                            TWXUINestedMovie.videocontrols = uimovie.initMovieControls(movie, scrollable);
                            TWXUINestedMovie.videocontrols.bringToFront();

                            // The controls are rebuilt for this movie and placed along the bottom
                            // edge of its placeholder.
                            addMovieControlsToContainer(TWXUINestedMovie.videocontrols, childContainer, movie, (RelativeLayout.LayoutParams) newMovie.getLayoutParams());

                        }

                        // Each tap on a nested movie shows the controls and restarts the hide
                        // timer, so the controls stay up for a full period after the last tap.
                        startControlsTimer();
                        this.interactionTriggerAfterTap = true;
                    }
                }
            }
        }
    }

    private void checkForMultistates(double x, double y, TWXPage p) {
        ArrayList<TWXMultistate> multistates = p.getMultistates();
        for (TWXMultistate m : multistates) {
            if (showTopbar) {

                RelativeLayout interactiveContainer = getInteractiveContainer();
                if (interactiveContainer != null) {
                    TWXMultistateViewFlipper vf = interactiveContainer.findViewById(m.getId());

                    if (vf != null) {
                        // The tap point is turned into coordinates relative to the multistate's
                        // top-left corner. For example, a tap at x 500 with offsetX 272, a
                        // multistate at x 100 and scale 1.5 gives 78. When the flipper uses the
                        // tap, the remaining checks stop.
                        this.showTopbar = !vf.tapCheck((int) (x - offsetX - (m.getX() * scale)), (int) (y - offsetY - (m.getY() * scale)));
                    }
                }
            }
        }
    }

    /**
     * Cancel comes before start, so the countdown starts again from its full length rather than
     * running on.
     */
    private void startControlsTimer() {
        if (TWXUINestedMovie.videocontrols != null) {
            TWXUINestedMovie.videocontrols.setVisibility(View.VISIBLE);
            TWXUINestedMovie.timer.cancel();
            TWXUINestedMovie.timer.start();
        }
    }

    /* Media */

    public void stopCurrentMedia() {
        // Movie state is reset to an empty movie rather than null, so later id comparisons have an
        // object to read.
        if (TWXUIMovie.timer != null) TWXUIMovie.timer.cancel();
        TWXUIMovie.pauseMovie(false);
        TWXUIMovie.currentMovie = new TWXMovie();
        TWXUIMovie.ctlr = null;
        TWXUIMovie.movieCleanup();

        if (TWXUISound.audiostream != null) {
            // The released player is replaced by a new one so code that reads the static field
            // keeps finding a player object.
            TWXUISound.audiostream.release();
            TWXUISound.audiostream = new MediaPlayer();
            TWXUISound.mSound = null;
        }

        // The nested movie state is reset only when a nested texture view is still recorded.
        if (TWXUINestedMovie.mTvMovie != null) {
            if (TWXUINestedMovie.timer != null) {
                TWXUINestedMovie.timer.cancel();
            }
            TWXUINestedMovie.currentMovie = new TWXMovie();
            TWXUINestedMovie.mTvMovie = null;
        }
    }

    /* Autoplay */

    public void startAutoPlay() {
        // The flag is set even before loading finishes, so startLoading starts autoplay once the
        // page is preloaded. The long-page view is used when there is no article scroll view;
        // with neither (no page rendered), there is nothing to play.
        this.doAutoPlay = true;
        if (this.isPreloaded) {
            if (articleScrollview != null)
                articleScrollview.runAutoPlay();
            else if (longpageScrollview != null)
                longpageScrollview.runAutoPlay();
        }
    }

    /**
     * Unlike startAutoPlay, this leaves doAutoPlay as it is, so a later load can still start
     * playback.
     */
    public void stopAutoPlay() {
        if (this.isPreloaded) {
            if (articleScrollview != null)
                articleScrollview.stopAutoPlay();
            else if (longpageScrollview != null)
                longpageScrollview.stopAutoPlay();
        }
    }

    /* Actions, File handling (Webview, PDF) and other utility functions */

    public void doActions(TWXButton btn, Object o, int identifier) {
        // Runs one TWXUIAction for each action, in list order. The owner (a page or a scrollable)
        // and the identifier are passed through, and a null button does nothing.
        if (btn != null) {
            for (TWXAction action : btn.getActions()) {
                new TWXUIAction(this, action, o, identifier);
            }
        }
    }

    public void doWeblink(String url) {
        try {
            // PDF links are checked before the URL is rewritten and only have their spaces encoded
            // as %20. Every other link is first turned into a webview URL relative to articleFile.
            if (url.endsWith(".pdf")) {
                TWXPdfUtil.handlePdf(this, url.replace(" ", "%20"));
            } else {
                url = TWXFile.getWebviewUrl(url, articleFile);
                if (url.startsWith("mailto:")) {
                    TWXNavigator.navigateToEmailSheet(Uri.parse(url), getContext());
                } else if (url.startsWith("tel:") || url.startsWith("callto:")) {
                    TWXNavigator.navigateToCall(getContext(), url);
                } else if (url.contains(TWXUIWebview.EXTERNAL_BROWSER_STRING)) {
                    TWXNavigator.navigateToURL(Uri.parse(url), contentItem.getProject(), getContext());
                } else {
                    // Special tp links are handled inside detectLink; here they are only logged.
                    boolean isTp = TWXLinkUtil.detectLink(this, url);

                    if (isTp) {
                        TWXLogger.warn("Special tp link detected : " + url);
                    } else {
                        try {
                            Uri uri = Uri.parse(url);
                            // A URL without a scheme makes getScheme return null. That lands in
                            // the inner catch, which logs it and goes on to normal navigation.
                            if (uri.getScheme().equals("fb") || uri.getScheme().equals("facebook")) {

                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                this.startActivity(intent);
                                return;
                            }
                        } catch (Exception e) {
                            TWXLogger.error(e.toString());
                        }

                        // A link that needs the network shows a dialog when there is no
                        // connection, instead of failing to navigate.
                        if (connectionNeededUrl(url) && !TWXUtil.hasNetworkConnection(getContext())) {
                            showNoConnectionDialog();
                        } else {
                            TWXNavigator.navigateToURL(Uri.parse(url), contentItem.getProject(), context);
                        }
                    }
                }
            }
        } catch (Exception e) {
            TWXLogger.error("Failed to load URL: " + url);
            TWXAlerter.showError(R.string.error_failed_loading_weblink, getContext());
        }
    }

    /**
     * True for any URL starting with http, which includes https, or containing the widget marker.
     * Other schemes and relative paths count as offline.
     */
    public boolean connectionNeededUrl(String newUrl) {
        if (newUrl.startsWith("http"))
            return true;
        else if (newUrl.contains("com.allalin.widget"))
            return true;
        else
            return false;
    }

    public void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Not cancelable, so the OK button is the only way to close it. The empty listener leaves
        // closing to the dialog's default behavior.
        builder.setMessage(R.string.error_no_internet_connection)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    public void checkForTpPagelink(String url) {
        onLoadURL(url);
    }

    /**
     * The long-page view is returned first when both exist. Null until a page has been rendered.
     */
    public ScrollView getScrollView() {
        return longpageScrollview != null ? longpageScrollview : articleScrollview;
    }

    public void removePreviousMovies(RelativeLayout childContainer) {
        View v = childContainer.findViewWithTag(TWXUINestedMovie.nestedmovietag);
        if (v != null) {
            TextureView tv = (TextureView) v;
            // The surface texture is released before the view is removed.
            if (tv.getSurfaceTexture() != null) tv.getSurfaceTexture().release();
            childContainer.removeView(v);
        }
    }

    public void addMovieControlsToContainer(RelativeLayout movieControls, RelativeLayout childContainer, TWXMovie movie, RelativeLayout.LayoutParams lpnested) {
        // The controls view is reused across movies, so it is detached from any old parent before
        // being added here.
        ViewParent parent = movieControls.getParent();
        if (parent != null)
            ((ViewGroup) parent).removeView(movieControls);

        RelativeLayout.LayoutParams movieControlsLayoutParams = new RelativeLayout.LayoutParams(lpnested.width, TWXUINestedMovie.MOVIE_CONTROLS_HEIGHT);
        // The controls go at the bottom of the movie. For example, a movie 300 px tall scaled,
        // with controls 60 px tall, puts them 240 px below the movie's top margin.
        int movieControlsHeightOffset = movie.getScaledH(this.scale) - TWXUINestedMovie.MOVIE_CONTROLS_HEIGHT;
        movieControlsLayoutParams.setMargins(lpnested.leftMargin, lpnested.topMargin + movieControlsHeightOffset, lpnested.rightMargin, lpnested.bottomMargin);
        childContainer.addView(movieControls, movieControlsLayoutParams);
    }

    public void preloadPdfRendering(final String url, final int pageNumber, final double width, final double height, final boolean transparency) {
        final String contentItemId = contentItem.getId();
        // Checks on the calling thread whether the rendered file already exists; the last argument
        // is passed as false here but left out in the background call. Page numbers are 1-based
        // while getPathForUrl takes a 0-based index, hence the minus one.
        File fileToRender = TWXFileLocator.getPathForUrl(url, pageNumber - 1, width, height, transparency, articleFile, false);
        if (!fileToRender.exists()) {
            // Rendering runs on the shared article processing queue, so the calling thread does
            // not wait for a PDF page to draw.
            TWXArticleProcessingQueue.execute(new Runnable() {
                public void run() {
                    TWXLogger.debug("[%s] Preloading: %s page %d, %.0f x %.0f px", contentItemId, url, pageNumber, width, height);
                    TWXFileLocator.getPathForUrl(url, pageNumber - 1, width, height, transparency, articleFile);
                }
            });
        }

    }

    /* Parameters */

    public RelativeLayout.LayoutParams getRelativeParam(int x, int y, int w, int h, boolean defaultPage) {
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(w, h);

        // offsetX is always added. offsetY is added only for the default page, whose elements are
        // centered vertically; other positions keep their y as given, truncated instead of
        // rounded.
        if (defaultPage) {
            layoutParams.setMargins((int) Math.round(this.offsetX + x), (int) Math.round((this.height * 0) + (this.offsetY + y)), 0, 0);
        } else {
            layoutParams.setMargins((int) Math.round(this.offsetX + x), (int) ((this.height * 0) + y), 0, 0);
        }

        return layoutParams;
    }

    /* Scaling and positioning */

    public void setDimensions(int w, int h) {
        xmlWidth = w;
        xmlHeight = h;
    }

    /**
     * Reads the screen size to set the orientation and the usable width and height (minus the status bar).
     */
    public void setOrientationAndWidthHeight(FragmentActivity activity) {
        // Reads the full display metrics from the activity's window manager. The status bar height
        // is converted to pixels before it is subtracted, so height is the space left for the
        // page.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int wPix = dm.widthPixels;
        int hPix = dm.heightPixels;

        isPortrait = (wPix <= hPix);

        width = wPix;
        height = hPix - TWXPixelKit.scaledPixel(TWXDeviceKit.getStatusBarHeight(context), context);
    }

    /**
     * Calculate offset and scale of the current page
     */
    public void calculateScaleAndOffset() {
        // The scale must be known before the offsets, because both offset methods multiply XML
        // sizes by it.
        calculateScale();

        if (isPortrait) {
            calculateOffSetPortrait();
        } else {
            calculateOffSetLandscape();
        }
    }

    private void calculateScale() {
        screenDensity = getResources().getDisplayMetrics().density;

        // In portrait, xmlHeight is compared with the screen width and xmlWidth, less the bar
        // correction, with the screen height. For example, width 1080, height 1800 and an
        // iPad-sized XML of 1024 by 768 give 1080/768 = 1.406 and 1800/1024 = 1.758, so the scale
        // is 1.406.
        if (isPortrait) {
            double horizontalScale = width / xmlHeight;

            int realXmlHeight = xmlWidth - getXmlCorrection(xmlWidth, xmlHeight);

            double verticalScale = height / realXmlHeight;

            scale = Math.min(verticalScale, horizontalScale);
        } else {
            // The smaller ratio makes the whole page fit. For example, a 1920 by 1032 screen with
            // a 1024 by 768 XML gives 1.344 and 1.875, so the scale is 1.344.
            double verticalScale = height / xmlHeight;
            double horizontalScale = width / xmlWidth;
            scale = Math.min(verticalScale, horizontalScale);
        }
    }

    public int getScreenWidth(Context context) {
        return TWXDeviceKit.getScreenWidth(context);
    }

    public int getScreenHeight(Context context) {
        return TWXDeviceKit.getScreenHeight(context);
    }

    private void calculateOffSetLandscape() {
        // A negative slack, when the page is wider than the screen, is set to 0 so the page is not
        // shifted left.
        double deltaw = width - (scale * xmlWidth);

        int realXmlHeight = xmlHeight - getXmlCorrection(xmlWidth, xmlHeight);

        // With the landscape example, 1032 - 1.344 * 768 = 0, so offsetY is 0, and 1920 - 1.344 *
        // 1024 = 544, so offsetX is 272 and the page is centered.
        if (this.height != realXmlHeight) {
            double deltah = height - (scale * realXmlHeight);

            if (deltah < 0)
                deltah = 0;

            offsetY = deltah / 2.0;
        } else
            offsetY = 0;

        if (deltaw < 0)
            deltaw = 0;

        offsetX = deltaw / 2.0;
    }

    private void calculateOffSetPortrait() {
        boolean showStatusBar = publicationsettings.isShowStatusBar();

        double deltah = 0.0;

        int newHeight;
        // For iPad-sized XML, the portrait page height is the XML width, less
        // IPAD_STATUSBAR_HEIGHT when the publication shows a status bar. Other XML sizes use
        // getXmlCorrection instead.
        if (isiPadXml(xmlWidth, xmlHeight)) {
            if (showStatusBar) {
                newHeight = xmlWidth - IPAD_STATUSBAR_HEIGHT;
            } else {
                newHeight = xmlWidth;
            }
        } else {
            newHeight = xmlWidth - getXmlCorrection(xmlWidth, xmlHeight);
        }

        // With the portrait example and a status bar, newHeight is 1004, so deltah = 1800 - 1.406
        // * 1004 = 388.1 and offsetY is about 194. deltaw = 1080 - 1.406 * 768 = 0, so offsetX is
        // 0.
        if (this.height != newHeight) {
            deltah = height - (scale * newHeight);
        } else if (this.height == xmlHeight) {
            if (scale == 1) {
                deltah = 0;
            } else {
                deltah = height - (scale * newHeight);
            }
        }

        double deltaw = width - (scale * xmlHeight);

        offsetX = (deltaw < 0) ? 0 : deltaw / 2.0;
        offsetY = (deltah < 0) ? 0 : deltah / 2.0;
    }

    /**
     * Returns 0 for phone or iPad-sized XML, 96 for the 2560x1600 type, and 48 for any other type
     * or when the type is unknown. The parameters are used only for the iPad check.
     */
    public int getXmlCorrection(int width, int height) {
        int systemBarHeight = 48;
        TWXPublicationUtil.XmlTypes publicationType = TWXPublicationUtil.getPublicationXmlType(publicationsettings.getPublicationXml());

        if (publicationType != null) {
            boolean phoneXml = TWXPublicationUtil.getPublicationXmlType(publicationsettings.getPublicationXml()).isPhone();
            boolean isiPadXml = this.isiPadXml(width, height);

            if (phoneXml || isiPadXml) {
                systemBarHeight = 0;
            } else {
                if (publicationType.getName().equalsIgnoreCase("2560x1600")) {
                    systemBarHeight = 96;
                } else {
                    systemBarHeight = 48;
                }
            }
        }

        return systemBarHeight;
    }

    public boolean isiPadXml(int width, int height) {
        // True only for a width of 1024 with a height of 768 or 748.
        return width == 1024 && (height == 768 || height == 748);
    }

    /* Article navigation */

    public void previousArticle() {
        // Both navigation methods hand a special URL to the page delegate, which chooses the
        // article to show.
        getPageDelegate().onLoadURL("tp-previous-article://show");
    }

    public void nextArticle() {
        getPageDelegate().onLoadURL("tp-next-article://show");
    }


    /* Notification */

    @Override
    public void consumeNotification(TWXNotification notification) {
        // Notifications for other content items are ignored. A progress notification carries its
        // value as an integer string, which parseInt turns into a number.
        if (notification.getItemId().equals(contentItem.getId())) {
            if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemProgress)) {
                didUpdateProgress(Integer.parseInt(notification.getInfo()));
            } else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloaded)) {
                // Downloaded content takes the same path as an item already on disk in
                // startProcessingContentItem. The notification's info string is shown as the
                // failure message.
                makeEmptyForContent();
                startLoading();
            } else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloadFailed)) {
                failedProcessingContentItem(notification.getInfo());
            }
        }
    }

}
