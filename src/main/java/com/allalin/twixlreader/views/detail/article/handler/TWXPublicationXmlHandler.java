/*
 * Builds the article model and publication settings from a publication XML while a SAX parser
 * streams it. Each start tag is lowercased, its attributes go into a map with lowercase keys and
 * trimmed values, and one entry is pushed on a stack: the model object for pages, buttons,
 * scrollables, multistates and states, a placeholder for anything else. New buttons, movies,
 * sounds and webviewers attach to the innermost open page, scrollable or state found on that
 * stack, and landscape and portrait tags switch the current page list. At the end the layout's
 * long and short side go to the detail page; getArticles and getPublicationSettings are read after
 * parsing.
 */
package com.allalin.twixlreader.views.detail.article.handler;

import android.content.Context;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXAction;
import com.allalin.twixlreader.views.detail.article.model.TWXArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXButton;
import com.allalin.twixlreader.views.detail.article.model.TWXImageSequence;
import com.allalin.twixlreader.views.detail.article.model.TWXMovie;
import com.allalin.twixlreader.views.detail.article.model.TWXMultistate;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;
import com.allalin.twixlreader.views.detail.article.model.TWXPublication;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;
import com.allalin.twixlreader.views.detail.article.model.TWXSound;
import com.allalin.twixlreader.views.detail.article.model.TWXState;
import com.allalin.twixlreader.views.detail.article.model.TWXTwixlElement;
import com.allalin.twixlreader.views.detail.article.model.TWXWebviewer;
import com.allalin.twixlreader.views.detail.article.util.TWXPublicationUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads a publication XML into the article model. Element and attribute names are matched
 * case-insensitively:
 * <pre>
 * publication  width height (the layout in landscape terms) orientations=both|portrait|landscape
 *              scrollEnabled showStatusBar
 *   article    name (the content item name, by default the shown item's; the default target of
 *              page links)
 *     landscape | portrait
 *       page   number image width height longPage
 * elements (x y width height in units of their container):
 *   button     image clickImage, with action children
 *     action   type=movie|sound|multistate|pagelink|weblink|weboverlay command url movie sound
 *              multistate state article page loop
 *   movie      id url autoplay delay loop playFullscreen returnToPosterFrame
 *   sound      id url autoplay delay loop
 *   webviewer  url
 *   imagesequence  basePath format count firstImage loop reverse           (pages only)
 *   scrollable contentImage contentX contentY contentWidth contentHeight paging zooming
 *              scrollbars initialZoom; holds buttons, movies, sounds, webviewers (pages only)
 *   multistate id initialState swipe autoplay delay interval loop transition transitionDuration
 *              fullscreen fullscreenBackground tapPlayPause indicator indicatorOpacity
 *              indicatorColor indicatorInactiveColor indicatorBackground          (pages only)
 *     state    name image fullscreenImage; holds buttons, movies, sounds, webviewers
 * </pre>
 * Times are milliseconds, colours hex (a leading "#" is dropped), booleans true|yes|1.
 */
public class TWXPublicationXmlHandler extends DefaultHandler {

    /**
     * Pushed for tags that hold no children, such as actions, movies and unknown tags, and for a
     * state outside a multistate, so each endElement pop still matches its own start tag.
     */
    private static final Object OTHER_ELEMENT = new Object();

    /**
     * Gives the article file path, the content item used for default names and the page handed to
     * movies, and receives the final dimensions.
     */
    private final TWXDetailPageArticle detailPage;
    private final ArrayList<TWXArticle> articles = new ArrayList<>();
    private final TWXPublication publication = new TWXPublication();
    /**
     * Open elements, innermost at the head; push, peek and pop work on the head, and iteration
     * runs from the head outward.
     */
    private final ArrayDeque<Object> elements = new ArrayDeque<>();

    /**
     * The same list object is handed to the article, so pages added later appear there; pages
     * before any landscape or portrait tag go into this first list, which no article holds.
     */
    private ArrayList<TWXPage> pages = new ArrayList<>();
    /**
     * Picks which side of the publication size a page defaults to for its width.
     */
    private boolean portrait;
    /**
     * The latest article's name, the default target of page links read after it.
     */
    private String articleName = "";
    /**
     * Both stay 0 when the publication tag or its size attributes are missing.
     */
    private double publicationWidth, publicationHeight;
    /**
     * Generated ids start at 100001 and go up by one per element without a positive id.
     */
    private int generatedId = 100000;

    public TWXPublicationXmlHandler(Context context, TWXDetailPageArticle detailPage) {
        this.detailPage = detailPage;
        if (detailPage.articleFile != null) {
            // Without an article file no publication XML is set.
            publication.setPublicationXml(TWXPublicationUtil.getXmlFileForDevice(detailPage.articleFile.getPath(), TWXDeviceKit.twxDeviceType(context)));
        }
    }

    public ArrayList<TWXArticle> getArticles() {
        return articles;
    }

    public TWXPublication getPublicationSettings() {
        return publication;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // SAX fills localName only when namespace-aware, so qName is the fallback; Locale.ENGLISH
        // keeps lowercasing the same on every device locale.
        String name = (localName == null || localName.isEmpty() ? qName : localName).toLowerCase(Locale.ENGLISH);
        Map<String, String> a = new HashMap<>();
        for (int i = 0; i < attributes.getLength(); i++) {
            String attributeName = attributes.getLocalName(i);
            if (attributeName == null || attributeName.isEmpty()) attributeName = attributes.getQName(i);
            // Attribute names differing only in case collapse into one key, and the later value
            // wins.
            a.put(attributeName.toLowerCase(Locale.ENGLISH), attributes.getValue(i).trim());
        }
        // Looked up before this element is pushed, so it is the enclosing container, not the new
        // element.
        Object owner = owner();
        Object element = OTHER_ELEMENT;

        switch (name) {
            case "publication":
                publicationWidth = number(a, "width", 0);
                publicationHeight = number(a, "height", 0);
                String orientations = text(a, "orientations", "both").toLowerCase(Locale.ENGLISH);
                // Any other value becomes "both"; "Landscape" is lowercased first and kept as
                // "landscape".
                publication.setBothOrientations(orientations.equals("portrait") || orientations.equals("landscape") ? orientations : "both");
                publication.setScrollEnabled(flag(a, "scrollenabled", true));
                publication.setShowStatusBar(flag(a, "showstatusbar", false));
                break;
            case "article":
                articles.add(new TWXArticle());
                // Without a name attribute the shown item's name is used, or "" when there is no
                // content item.
                articleName = text(a, "name", detailPage.getContentItem() != null ? detailPage.getContentItem().getName() : "");
                break;
            case "landscape":
            case "portrait":
                // An orientation block before any article tag creates an article to hold its
                // pages.
                if (articles.isEmpty()) articles.add(new TWXArticle());
                pages = new ArrayList<>();
                portrait = name.equals("portrait");
                if (portrait) articles.get(articles.size() - 1).setPortraitPages(pages);
                else articles.get(articles.size() - 1).setLandscapePages(pages);
                break;
            case "page":
                TWXPage page = new TWXPage();
                // The default number is the 1-based position in the current block, so the third
                // page without a number reads "3".
                page.setNumber(text(a, "number", String.valueOf(pages.size() + 1)));
                page.setFull(text(a, "image", ""));
                // With width 1024 and height 768, a portrait page defaults to 768 by 1024 and a
                // landscape page to 1024 by 768.
                double longSide = Math.max(publicationWidth, publicationHeight);
                double shortSide = Math.min(publicationWidth, publicationHeight);
                page.setSize(number(a, "width", portrait ? shortSide : longSide), number(a, "height", portrait ? longSide : shortSide));
                page.setLongPage(flag(a, "longpage", false));
                pages.add(page);
                element = page;
                break;
            case "button":
                TWXButton button = frame(new TWXButton(), a);
                button.setNormal(text(a, "image", ""));
                button.setClick(text(a, "clickimage", null));
                if (owner instanceof TWXPage) ((TWXPage) owner).getButtons().add(button);
                else if (owner instanceof TWXScrollable) ((TWXScrollable) owner).getButtons().add(button);
                else if (owner instanceof TWXState) ((TWXState) owner).getButtons().add(button);
                // Pushed even when no container took it, so its action children still find it with
                // peek.
                element = button;
                break;
            case "action":
                // Only a button that directly encloses the action gets it; the head of the stack
                // is the immediate parent.
                if (elements.peek() instanceof TWXButton) {
                    ((TWXButton) elements.peek()).getActions().add(action(a));
                }
                break;
            case "movie":
                TWXMovie movie = frame(new TWXMovie(), a);
                movie.setId(id(a));
                movie.setUrl(text(a, "url", ""));
                movie.setAutoplay(flag(a, "autoplay", false));
                movie.setDelay(number(a, "delay", 0));
                movie.setLoop(flag(a, "loop", false));
                movie.setPlayFullscreen(flag(a, "playfullscreen", false));
                movie.setReturnToPosterFrame(flag(a, "returntoposterframe", false));
                // Each movie is given the detail page it will play on.
                movie.setDetailPage(detailPage);
                if (owner instanceof TWXPage) ((TWXPage) owner).getMovies().add(movie);
                else if (owner instanceof TWXScrollable) ((TWXScrollable) owner).getMovies().add(movie);
                else if (owner instanceof TWXState) ((TWXState) owner).getMovies().add(movie);
                break;
            case "sound":
                TWXSound sound = frame(new TWXSound(), a);
                sound.setId(id(a));
                sound.setUrl(text(a, "url", ""));
                sound.setAuto(flag(a, "autoplay", false));
                sound.setDelay(number(a, "delay", 0));
                sound.setLoop(flag(a, "loop", false));
                if (owner instanceof TWXPage) ((TWXPage) owner).getSounds().add(sound);
                else if (owner instanceof TWXScrollable) ((TWXScrollable) owner).getSounds().add(sound);
                else if (owner instanceof TWXState) ((TWXState) owner).getSounds().add(sound);
                break;
            case "webviewer":
                TWXWebviewer webviewer = frame(new TWXWebviewer(), a);
                webviewer.setUrl(text(a, "url", ""));
                if (owner instanceof TWXPage) ((TWXPage) owner).getWebviewers().add(webviewer);
                else if (owner instanceof TWXScrollable) ((TWXScrollable) owner).getWebviewers().add(webviewer);
                else if (owner instanceof TWXState) ((TWXState) owner).getWebviewers().add(webviewer);
                break;
            case "imagesequence":
                TWXImageSequence imageSequence = frame(new TWXImageSequence(), a);
                imageSequence.setBasepath(text(a, "basepath", ""));
                imageSequence.setFormat(text(a, "format", "png"));
                imageSequence.setCount((int) number(a, "count", 1));
                imageSequence.setFirstImageUrl(text(a, "firstimage", null));
                imageSequence.setLoop(flag(a, "loop", false));
                imageSequence.setReverse(flag(a, "reverse", false));
                // Only a page that is the innermost container takes the sequence; inside a
                // scrollable or state it attaches nowhere.
                if (owner instanceof TWXPage) ((TWXPage) owner).getImageSequences().add(imageSequence);
                break;
            case "scrollable":
                TWXScrollable scrollable = frame(new TWXScrollable(), a);
                scrollable.setFile(text(a, "contentimage", ""));
                scrollable.setContentFrame(number(a, "contentx", 0), number(a, "contenty", 0),
                        number(a, "contentwidth", scrollable.getW()), number(a, "contentheight", scrollable.getH()));
                scrollable.setEnablePaging(flag(a, "paging", false));
                scrollable.setEnableZooming(flag(a, "zooming", false));
                scrollable.setShowScrollbars(flag(a, "scrollbars", false));
                scrollable.setFullVisibleScale((float) number(a, "initialzoom", 1));
                if (owner instanceof TWXPage) ((TWXPage) owner).getScrollables().add(scrollable);
                element = scrollable;
                break;
            case "multistate":
                TWXMultistate multistate = frame(new TWXMultistate(), a);
                multistate.setId(id(a));
                multistate.setInitialSlide(text(a, "initialstate", ""));
                multistate.setUserInteractionAllowed(flag(a, "swipe", true));
                multistate.setAutoPlay(flag(a, "autoplay", false));
                multistate.setDelay((int) number(a, "delay", 0));
                // Defaults read from the new multistate keep the values it starts with.
                multistate.setInterval((int) number(a, "interval", multistate.getInterval()));
                multistate.setLoop(flag(a, "loop", false));
                multistate.setTransitionStyle(text(a, "transition", "none").toLowerCase(Locale.ENGLISH));
                multistate.setTransitionDuration((int) number(a, "transitionduration", multistate.getTransitionDuration()));
                multistate.setShowFullscreen(flag(a, "fullscreen", false));
                // color strips a leading "#" from both the attribute and the default.
                multistate.setFullScreenBackgroundColor(color(a, "fullscreenbackground", multistate.getFullScreenBackgroundColor()));
                multistate.setTapPlayPause(flag(a, "tapplaypause", false));
                multistate.setShowScrollViewIndicator(flag(a, "indicator", false));
                multistate.setScrollViewIndicatorOpacity(number(a, "indicatoropacity", multistate.getScrollViewIndicatorOpacity()));
                multistate.setScrollViewIndicatorActiveColor(color(a, "indicatorcolor", multistate.getScrollViewIndicatorActiveColor()));
                multistate.setScrollViewIndicatorInactiveColor(color(a, "indicatorinactivecolor", multistate.getScrollViewIndicatorInactiveColor()));
                multistate.setScrollViewIndicatorBackgroundColor(color(a, "indicatorbackground", multistate.getScrollViewIndicatorBackgroundColor()));
                // As with image sequences, only a page directly enclosing it takes the multistate.
                if (owner instanceof TWXPage) ((TWXPage) owner).getMultistates().add(multistate);
                element = multistate;
                break;
            case "state":
                // Outside a multistate the placeholder is pushed, so children of that state attach
                // to the outer container.
                if (elements.peek() instanceof TWXMultistate) {
                    TWXState state = new TWXState();
                    state.setName(text(a, "name", ""));
                    state.setFile(text(a, "image", ""));
                    // The fullscreen image defaults to the state's normal image.
                    state.setFull(text(a, "fullscreenimage", state.getFile()));
                    ((TWXMultistate) elements.peek()).getStates().add(state);
                    element = state;
                }
                break;
            default:
                TWXLogger.debug("Publication XML: element <%s> ignored", name);
                break;
        }
        // Every start tag pushes exactly one entry, which keeps the stack in step with endElement.
        elements.push(element);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Pops the entry pushed by the matching start tag.
        Object element = elements.pop();
        // A multistate is shown by its states, so one without any is left out.
        if (element instanceof TWXMultistate && ((TWXMultistate) element).getStates().isEmpty()) {
            TWXLogger.warn("Publication XML: multistate %d has no states and is left out", ((TWXMultistate) element).getId());
            // With the multistate already popped, owner() gives the page that holds it.
            Object owner = owner();
            if (owner instanceof TWXPage) ((TWXPage) owner).getMultistates().remove(element);
        }
    }

    @Override
    public void endDocument() {
        // The layout size in landscape terms; without one on the root the first page gives it.
        double width = publicationWidth, height = publicationHeight;
        // With no size on the root, the first article's first landscape page gives it, or its
        // first portrait page if it has no landscape list; a first page of 1024 by 768 gives
        // setDimensions(1024, 768).
        if ((width <= 0 || height <= 0) && !articles.isEmpty()) {
            TWXArticle article = articles.get(0);
            ArrayList<TWXPage> firstPages = article.getLandscapePages() != null ? article.getLandscapePages() : article.getPortraitPages();
            if (firstPages != null && !firstPages.isEmpty()) {
                width = firstPages.get(0).getWidth();
                height = firstPages.get(0).getHeight();
            }
        }
        // Long side first, short side second; both are 0 when neither the root nor a first page
        // gives a size.
        detailPage.setDimensions((int) Math.round(Math.max(width, height)), (int) Math.round(Math.min(width, height)));
    }

    /**
     * The innermost open element that holds buttons, movies, sounds and webviewers.
     */
    private Object owner() {
        // Walks from the head, so the innermost matching container is found first.
        for (Object element : elements) {
            if (element instanceof TWXPage || element instanceof TWXScrollable || element instanceof TWXState) {
                return element;
            }
        }
        return null;
    }

    private TWXAction action(Map<String, String> a) {
        TWXAction action = new TWXAction();
        action.setActionWidget(keyword(text(a, "type", "")));
        action.setOption(keyword(text(a, "command", "")));
        action.setUrl(text(a, "url", null));
        // -1 means no movie or sound; page defaults to 1 and article to the latest article name at
        // the time the action is read.
        action.setMovie((int) number(a, "movie", -1));
        action.setSound((int) number(a, "sound", -1));
        action.setSlideshow(text(a, "multistate", null));
        action.setSlide(text(a, "state", ""));
        action.setArticle(text(a, "article", articleName));
        action.setPage((int) number(a, "page", 1));
        action.setLoop(flag(a, "loop", false));
        return action;
    }

    private <T extends TWXTwixlElement> T frame(T element, Map<String, String> a) {
        element.setFrame(number(a, "x", 0), number(a, "y", 0), number(a, "width", 0), number(a, "height", 0));
        return element;
    }

    /**
     * The element's id, or a generated one that no publication is expected to use.
     */
    private int id(Map<String, String> a) {
        int id = (int) number(a, "id", -1);
        // A missing, non-numeric, zero or negative id gets a generated one; the cast truncates, so
        // "12.7" becomes 12.
        return id > 0 ? id : ++generatedId;
    }

    /**
     * Lower case without separators, so "Next-State" and "next_state" read as "nextstate".
     */
    private static String keyword(String value) {
        return value.toLowerCase(Locale.ENGLISH).replaceAll("[-_ ]", "");
    }

    private static String text(Map<String, String> a, String name, String defaultValue) {
        String value = a.get(name);
        return value == null ? defaultValue : value;
    }

    private static String color(Map<String, String> a, String name, String defaultValue) {
        String value = text(a, name, defaultValue);
        // "#FF0000" becomes "FF0000"; a value without "#" is kept unchanged.
        return value.startsWith("#") ? value.substring(1) : value;
    }

    private static boolean flag(Map<String, String> a, String name, boolean defaultValue) {
        String value = a.get(name);
        // An empty value counts as missing; any value other than true, yes or 1, such as "on",
        // reads as false.
        if (value == null || value.isEmpty()) return defaultValue;
        value = value.toLowerCase(Locale.ENGLISH);
        return value.equals("true") || value.equals("yes") || value.equals("1");
    }

    private static double number(Map<String, String> a, String name, double defaultValue) {
        String value = a.get(name);
        if (value == null || value.isEmpty()) return defaultValue;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            // An unreadable value is logged, and the default is used as if the attribute were
            // missing.
            TWXLogger.warn("Publication XML: %s=\"%s\" is not a number", name, value);
            return defaultValue;
        }
    }
}
