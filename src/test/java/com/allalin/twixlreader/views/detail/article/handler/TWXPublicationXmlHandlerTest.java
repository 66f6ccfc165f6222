/*
 * Checks that a SAX parse of publication XML through TWXPublicationXmlHandler builds the article,
 * page, button, action and multistate models, and picks the XML file that suits a device. The
 * handler reads results through its getters after parsing ends. It also writes the page size into
 * the shared TWXDetailPageArticle, which the tests then read back. Robolectric supplies the
 * application context the handler needs.
 */
package com.allalin.twixlreader.views.detail.article.handler;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXAction;
import com.allalin.twixlreader.views.detail.article.model.TWXArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXMultistate;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;
import com.allalin.twixlreader.views.detail.article.util.TWXLinkUtil;
import com.allalin.twixlreader.views.detail.article.util.TWXPublicationUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TWXPublicationXmlHandlerTest {

    /**
     * A relative path, so Java resolves it against the working directory and the tests must run
     * from the folder that holds stubs.
     */
    private static final File SAMPLE_ARTICLE = new File("stubs/content/items/indesign-1");

    /**
     * Gives each test an empty directory that is deleted afterwards; the device-pick test relies
     * on it starting empty.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The handler writes xmlWidth and xmlHeight into this object. JUnit makes a new test instance
     * per method, so no size carries over between tests.
     */
    private final TWXDetailPageArticle page = new TWXDetailPageArticle();

    /**
     * Builds a new parser and handler on each call and returns the handler for reading results.
     * Any parse error propagates and fails the test.
     */
    private TWXPublicationXmlHandler parse(InputSource source) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        TWXPublicationXmlHandler handler = new TWXPublicationXmlHandler(RuntimeEnvironment.getApplication(), page);
        reader.setContentHandler(handler);
        reader.parse(source);
        return handler;
    }

    @Test
    public void parsesTheSamplePublicationIntoPagesElementsAndActions() throws Exception {
        page.articleFile = SAMPLE_ARTICLE;
        // The returned name is relative to the article folder, so it is joined to SAMPLE_ARTICLE
        // on the next line.
        String xmlFile = TWXPublicationUtil.getXmlFileForDevice(SAMPLE_ARTICLE.getPath(), "android10");
        TWXPublicationXmlHandler handler;
        // try-with-resources closes the stream once parsing has finished or thrown.
        try (InputStream in = new FileInputStream(new File(SAMPLE_ARTICLE, xmlFile))) {
            handler = parse(new InputSource(in));
        }
        assertEquals("1024x768.xml", handler.getPublicationSettings().getPublicationXml());
        assertEquals(1024, page.xmlWidth);
        assertEquals(768, page.xmlHeight);
        assertEquals("both", handler.getPublicationSettings().getBothOrientations());

        TWXArticle article = handler.getArticles().get(0);
        assertEquals(2, article.getLandscapePages().size());
        assertEquals(2, article.getPortraitPages().size());
        TWXPage first = article.getLandscapePages().get(0);
        // The full image path depends on which publication XML was chosen, so that name is passed
        // in.
        assertEquals("pages/landscape-1.png", first.getFull(handler.getPublicationSettings().getPublicationXml()));
        // A delta of 0 makes the float comparison exact: the landscape height and the portrait
        // width are both the 768 short side.
        assertEquals(768, first.getHeight(), 0);
        assertEquals(768, article.getPortraitPages().get(0).getWidth(), 0);

        // Buttons and actions keep document order, so index 0 is the first button's first action.
        TWXAction pageLink = first.getButtons().get(0).getActions().get(0);
        assertEquals(TWXAction.PAGELINK, pageLink.getActionWidget());
        assertEquals("cover-story", pageLink.getArticle());
        assertEquals(2, pageLink.getPage());
        assertEquals(TWXAction.WEBLINK, first.getButtons().get(1).getActions().get(0).getActionWidget());
        TWXAction next = first.getButtons().get(2).getActions().get(0);
        assertEquals(TWXMultistate.GO_TO_NEXT_STATE, next.getOption());
        // The slideshow is named as the string "1", which matches the id 1 of the multistate
        // checked below.
        assertEquals("1", next.getSlideshow());

        TWXMultistate multistate = first.getMultistates().get(0);
        assertEquals(1, multistate.getId());
        assertEquals(3, multistate.getStates().size());
        assertEquals("states/one.png", multistate.getStates().get(0).getFull());
        assertEquals("FFFFFF", multistate.getScrollViewIndicatorActiveColor());
        assertEquals(2, first.getSounds().get(0).getId());

        TWXPage second = article.getLandscapePages().get(1);
        TWXScrollable scrollable = second.getScrollables().get(0);
        assertEquals(1200, scrollable.getContentH(), 0);
        assertEquals(1, scrollable.getButtons().size());
        assertEquals("webresource://widget/index.html", second.getWebviewers().get(0).getUrl());
        assertEquals("sequence/frame_000.png", second.getImageSequences().get(0).getFirstImageUrl());
    }

    @Test
    public void fillsDefaultsAndLeavesOutMultistatesWithoutStates() throws Exception {
        // A portrait-only page with no number or ids, to show the defaults the handler fills in.
        TWXPublicationXmlHandler handler = parse(new InputSource(new StringReader(
                "<publication><article><portrait><page image='p.png' width='600' height='800'>"
                        + "<multistate/><multistate><state image='s.png'/></multistate><movie/><movie/>"
                        + "<button><action type='Next-State'/></button></page></portrait></article></publication>")));
        TWXPage only = handler.getArticles().get(0).getPortraitPages().get(0);
        // An absent landscape element leaves the list null, not empty.
        assertNull(handler.getArticles().get(0).getLandscapePages());
        assertEquals("1", only.getNumber());
        // For this portrait page the sizes come out swapped: width 600 and height 800 give
        // xmlWidth 800 and xmlHeight 600.
        assertEquals(800, page.xmlWidth);
        assertEquals(600, page.xmlHeight);
        // The empty multistate is dropped; the one with a state has no id attribute yet gets a
        // positive id.
        assertEquals(1, only.getMultistates().size());
        assertTrue(only.getMultistates().get(0).getId() > 0);
        // Movies without ids are still given distinct ids.
        assertNotEquals(only.getMovies().get(0).getId(), only.getMovies().get(1).getId());
        // The type 'Next-State' is stored as "nextstate".
        assertEquals("nextstate", only.getButtons().get(0).getActions().get(0).getActionWidget());
        // A button with no images gets a null click image but an empty normal image.
        assertNull(only.getButtons().get(0).getClick());
        assertEquals("", only.getButtons().get(0).getNormal());
    }

    @Test
    public void picksThePublicationXmlForTheDevice() throws Exception {
        File article = folder.getRoot();
        // In an empty folder the phone default "800x480.xml" is returned even though no such file
        // exists.
        assertEquals("800x480.xml", TWXPublicationUtil.getXmlFileForDevice(article.getPath(), "phone_s"));
        new File(article, "other.xml").createNewFile();
        // A lone XML file is chosen over that default, whatever its name.
        assertEquals("other.xml", TWXPublicationUtil.getXmlFileForDevice(article.getPath(), "phone_s"));
        new File(article, "1280x800.xml").createNewFile();
        new File(article, "2560x1600.xml").createNewFile();
        // Sized names win over other.xml; "android10" takes the larger 2560x1600 and "android7"
        // takes 1280x800.
        assertEquals("2560x1600.xml", TWXPublicationUtil.getXmlFileForDevice(article.getPath(), "android10"));
        assertEquals("1280x800.xml", TWXPublicationUtil.getXmlFileForDevice(article.getPath(), "android7"));
        // The type is read from the size in the name; a name with no size gives null.
        assertTrue(TWXPublicationUtil.getPublicationXmlType("1920x1080.xml").isPhone());
        assertNull(TWXPublicationUtil.getPublicationXmlType("other.xml"));
        // Both a null link and a plain https URL give false.
        assertFalse(TWXLinkUtil.detectLink(page, null));
        assertFalse(TWXLinkUtil.detectLink(page, "https://www.example.com/"));
    }
}
