/*
 * Exercises article pages in the detail screen, set up as a 1024 × 768 landscape device. It covers
 * page turns, multistates with autoplay, sound, link buttons, scrollables, an image sequence and a
 * movie with its full-screen screen. It also covers long pages, orientation changes, rebuilding a
 * page and PDF links. Elements are hit through tapElement, which turns publication units into view
 * coordinates using the page's offset and scale. The touch helper idles the main looper after each
 * gesture, so handlers posted by the gesture have run before the next assertion.
 */
package com.allalin.twixlreader.views.detail;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.VideoView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXTestPlatform;
import com.allalin.twixlreader.controllers.reader.TWXDetailCollectionActivity;
import com.allalin.twixlreader.controllers.reader.TWXPDFActivity;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.views.detail.article.model.TWXMultistate;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;
import com.allalin.twixlreader.views.detail.article.model.TWXState;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUIMovie;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUISound;
import com.allalin.twixlreader.views.detail.article.uibase.articlescroll.TWXArticleScrollview;
import com.allalin.twixlreader.views.detail.article.uibase.imagesequence.TWXImageSequenceView;
import com.allalin.twixlreader.views.detail.article.uibase.longpage.TWXLongpageBackgroundContainer;
import com.allalin.twixlreader.views.detail.article.uibase.longpage.TWXLongpageScrollview;
import com.allalin.twixlreader.views.detail.article.uibase.movie.TWXFullScreenMovie;
import com.allalin.twixlreader.views.detail.article.uibase.multistate.TWXMultistateViewFlipper;
import com.allalin.twixlreader.views.detail.article.tasks.TWXDownloadPdfTask;
import com.allalin.twixlreader.views.detail.article.uibase.scrollable.TWXScrollableView;
import com.allalin.twixlreader.views.detail.article.util.TWXFileLocator;

import org.apache.commons.io.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static com.allalin.twixlreader.TWXTestKit.loadSampleProject;
import static com.allalin.twixlreader.TWXTestKit.find;
import static com.allalin.twixlreader.TWXTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class TWXDetailPageArticleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TWXTestPlatform platform = new TWXTestPlatform(true);

    @Before
    public void loadProject() throws Exception {
        TWXContentRepository.performStartupTasks(app);
        loadSampleProject();
        // Every media source is reported as 1000 ms long with no preparation delay, so players can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The article's connection check reads the type names of the networks, which Robolectric's lack.
        for (NetworkInfo info : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            // Wi-Fi networks get the name WIFI and every other network MOBILE.
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    private ActivityController<TWXDetailCollectionActivity> open(String collectionId) {
        Intent intent = new Intent(app, TWXDetailCollectionActivity.class).putExtra("collectionId", collectionId);
        // The first visit stores the display mode and opens the screen again.
        Robolectric.buildActivity(TWXDetailCollectionActivity.class, intent).setup();
        return Robolectric.buildActivity(TWXDetailCollectionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Waits until the page at the position exists, its item is downloaded and its loading overlay
     * is gone, then returns it.
     */
    private static TWXDetailPage pageWhenLoaded(TWXDetailCollectionActivity activity, int position) throws Exception {
        final TWXDetailScrollView pager = activity.findViewById(R.id.my_viewpager);
        waitFor(() -> pager.getDetailPage(position) != null && pager.getDetailPage(position).getContentItem().isDownloaded(pager.getContext())
                && pager.getDetailPage(position).loadingRelativeLayout.getVisibility() == View.GONE);
        return pager.getDetailPage(position);
    }

    /**
     * A tap or, with a distance, a drag on the view, in its own coordinates.
     */
    private static void touch(View view, float x, float y, float dragX, float dragY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Without a distance only DOWN and UP at the same point are sent, which makes a tap.
        if (dragX != 0 || dragY != 0) {
            // The first move stays at the start point; the second jumps by the full distance 10 ms
            // later.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x + dragX, y + dragY, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x + dragX, y + dragY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the middle of an element of the current page, given in publication units.
     */
    private static void tapElement(TWXDetailPageArticle page, double x, double y, double w, double h) {
        // Example: an element at x 40, width 200 has its centre at 140 units, so with a scale of
        // 0.5 and an offset of 12 the tap lands at 12 + 140 × 0.5 = 82 px.
        touch(page.getScrollView(), (float) (page.offsetX + (x + w / 2) * page.scale), (float) (page.offsetY + (y + h / 2) * page.scale), 0, 0);
    }

    @Test
    public void theArticleShowsItsPagesAndItsElementsWork() throws Exception {
        ActivityController<TWXDetailCollectionActivity> controller = open("issue-1");
        final TWXDetailPageArticle page = (TWXDetailPageArticle) pageWhenLoaded(controller.get(), 0);
        assertEquals(2, page.article.getLandscapePages().size());
        TWXArticleScrollview scrollview = (TWXArticleScrollview) page.getScrollView();
        assertEquals(0, page.getCurrentPagePosition());

        // The multistate's "next state" button, then the sound.
        TWXMultistateViewFlipper flipper = page.getInteractiveContainer().findViewById(1);
        // The multistate with view id 1 starts on slide 0, as recorded in its currentslide tag.
        assertEquals(0, flipper.getTag(R.id.currentslide));
        tapElement(page, 40, 200, 200, 60);
        assertEquals(1, flipper.getTag(R.id.currentslide));
        // Autoplaying, a swipe while a step is pending leaves that one step pending, not a second.
        waitFor(() -> flipper.getDisplayedChild() == (Integer) flipper.getTag(R.id.currentview));
        TWXMultistate slideshow = (TWXMultistate) flipper.getTag(R.id.multistate);
        slideshow.setAutoPlay(true);
        slideshow.setLoop(true);
        slideshow.setInterval(5000);
        // The start time is kept so the clock can be advanced to 100 ms past the first 5000 ms
        // autoplay step, whatever time the swipe took.
        long autoplayStart = SystemClock.uptimeMillis();
        flipper.runAutoPlay();
        // A 250 px leftward drag from x 300 moves to slide 2.
        touch(flipper, 300, 100, -250, 0);
        assertEquals(2, flipper.getTag(R.id.currentslide));
        waitFor(() -> flipper.getDisplayedChild() == (Integer) flipper.getTag(R.id.currentview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(autoplayStart + 5100 - SystemClock.uptimeMillis()));
        // Advanced past the first autoplay step, the flipper still shows slide 2.
        assertEquals(2, flipper.getTag(R.id.currentslide));
        flipper.stopAutoPlay();
        tapElement(page, 40, 300, 100, 100);
        waitFor(() -> shadowOf(TWXUISound.audiostream).getState() == ShadowMediaPlayer.State.STARTED);
        // Its pause and resume buttons act on the playing sound.
        ShadowMediaPlayer sound = shadowOf(TWXUISound.audiostream);
        tapElement(page, 160, 300, 120, 45);
        assertEquals(ShadowMediaPlayer.State.PAUSED, sound.getState());
        tapElement(page, 160, 355, 120, 45);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        // The same shadow means pause and resume acted on the one player rather than creating
        // another.
        assertSame(sound, shadowOf(TWXUISound.audiostream));
        tapElement(page, 40, 120, 200, 60);
        assertEquals("https://www.example.com/", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        // The page link button moves to page 2, where the movie starts on a tap.
        tapElement(page, 40, 40, 200, 60);
        waitFor(() -> page.getCurrentPagePosition() == 1);
        TWXScrollableView scrollable = find(page.getInteractiveContainer(), TWXScrollableView.class);
        // The scrollable's content is taller than its view, so it can scroll down.
        assertTrue(scrollable.canScrollVertically(1));
        // Paged, a long drag back at the top and then a long drag on moves on.
        page.getCurrentPageObject().getScrollables().get(0).setEnablePaging(true);
        // A 300 px drag down from the top, then a 300 px drag up, must leave the scrollable
        // scrolled.
        touch(scrollable, 100, 50, 0, 300);
        touch(scrollable, 100, 350, 0, -300);
        assertTrue(scrollable.getScrollY() > 0);
        // Dragging through the image sequence keeps no frame file open.
        TWXImageSequenceView sequence = find(page.getInteractiveContainer(), TWXImageSequenceView.class);
        // The count of the process's open descriptors in /proc/self/fd is a Linux-only check; up
        // to 10 extra descriptors are tolerated.
        int openFiles = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 30; i++) {
            // Thirty drags alternate: 280 px right from x 10, then 280 px left from x 290.
            touch(sequence, i % 2 == 0 ? 10 : 290, 50, i % 2 == 0 ? 280 : -280, 0);
        }
        assertTrue(new File("/proc/self/fd").list().length < openFiles + 10);
        tapElement(page, 40, 580, 320, 160);
        waitFor(() -> TWXUIMovie.mMediaPlayer != null && shadowOf(TWXUIMovie.mMediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        // Full screen it goes on in its own screen.
        new TWXUIMovie().createFullscreenMovie(TWXUIMovie.currentMovie);
        TWXFullScreenMovie fullScreen = Robolectric.buildActivity(TWXFullScreenMovie.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The surface callback is called directly with a 100 × 100 size to start the full-screen
        // player.
        fullScreen.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        assertTrue(fullScreen.mMediaPlayer.isPlaying());
        // The movie is centred in its own shape (2:1).
        ViewGroup.LayoutParams textureParams = find(fullScreen.findViewById(R.id.videoRelLayout), TextureView.class).getLayoutParams();
        assertEquals(2.0, (double) textureParams.width / textureParams.height, 0.05);
        // Paused and then closed, it lets go of its player.
        MediaPlayer fullScreenPlayer = fullScreen.mMediaPlayer;
        fullScreen.findViewById(R.id.ibPlayPause).performClick();
        fullScreen.findViewById(R.id.ibFullscreen).performClick();
        // Pausing and then closing full screen must bring the player to the END state, which it
        // enters once released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fullScreenPlayer).getState());
        // A special link opens another collection.
        tapElement(page, 260, 40, 200, 60);
        assertEquals("extras", shadowOf(app).getNextStartedActivity().getStringExtra("collectionId"));

        // A swipe down returns to page 1.
        touch(scrollview, 200, 100, 0, 300);
        waitFor(() -> page.getCurrentPagePosition() == 0);

        // Turned to portrait, the page is laid out again with the portrait pages.
        RuntimeEnvironment.setQualifiers("w768dp-h1024dp-port");
        // The page object survives the configuration change, but its scroll view is new, it shows
        // portrait page 0, and the multistate with id 1 is rebuilt.
        controller.configurationChange();
        assertTrue(page.isPortrait);
        assertNotSame(scrollview, page.getScrollView());
        assertSame(page.article.getPortraitPages().get(0), page.getCurrentPageObject());
        assertTrue(page.getInteractiveContainer().findViewById(1) instanceof TWXMultistateViewFlipper);
    }

    @Test
    public void aLongPageArticleAndAMovieItem() throws Exception {
        // The extras collection holds a long-page article at position 0 and a movie at position 1.
        ActivityController<TWXDetailCollectionActivity> controller = open("extras");
        TWXDetailPageArticle page = (TWXDetailPageArticle) pageWhenLoaded(controller.get(), 0);
        // Twice as long, and with a multistate that opens full screen.
        TWXPage longPage = page.getCurrentPageObject();
        // Doubling the height makes the page a long page. The added multistate sits at y 1100,
        // inside the doubled page, and its full screen is shown on touch.
        longPage.setSize(longPage.getWidth(), longPage.getHeight() * 2);
        TWXMultistate multistate = new TWXMultistate();
        multistate.setId(7);
        multistate.setFrame(40, 1100, 320, 180);
        multistate.setShowFullscreen(true);
        TWXState state = new TWXState();
        state.setName("one");
        state.setFile("top.png");
        state.setFull("top.png");
        multistate.getStates().add(state);
        longPage.getMultistates().add(multistate);
        // Calling this with the current configuration rebuilds the page from the edited page
        // object.
        page.onConfigurationChanged(page.getResources().getConfiguration());
        final ScrollView longpage = page.getScrollView();
        assertTrue(longpage instanceof TWXLongpageScrollview);
        final ViewGroup strips = find(longpage, TWXLongpageBackgroundContainer.class);
        waitFor(() -> strips.getChildCount() > 0);
        // Without the animation a scroll is done at once; a jump to the end shows the strips there.
        longpage.setSmoothScrollingEnabled(false);
        longpage.fullScroll(View.FOCUS_DOWN);
        // The check passes if some background strip covers the bottom scroll position, that is,
        // topMargin <= bottom < topMargin + height.
        int bottom = longpage.getScrollY();
        boolean shown = false;
        for (int i = 0; i < strips.getChildCount(); i++) {
            RelativeLayout.LayoutParams strip = (RelativeLayout.LayoutParams) strips.getChildAt(i).getLayoutParams();
            shown |= strip.topMargin <= bottom && bottom < strip.topMargin + strip.height;
        }
        assertTrue(bottom > 0 && shown);
        // The multistate full screen and back: the page is where it was.
        longpage.scrollTo(0, 1000);
        View flipper = page.getInteractiveContainer().findViewById(7);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // Four events 60 ms apart, DOWN, UP, DOWN, UP, at (10, 10), make two quick taps on the
            // multistate with id 7.
            flipper.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 60, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 10, 10, 0));
        }
        page.getInteractiveContainer().findViewWithTag(TWXMultistateViewFlipper.CLOSE_BUTTON_TAG_PREFIX + 7).performClick();
        // Closing full screen keeps the long page at the y 1000 it had before.
        assertEquals(1000, longpage.getScrollY());
        longpage.scrollTo(0, 1000);
        page.doWeblink("tp-article-top://show");
        waitFor(() -> longpage.getScrollY() == 0);

        controller.get().onLoadURL("tp-last-article://show");
        TWXDetailPageMovie movie = (TWXDetailPageMovie) pageWhenLoaded(controller.get(), 1);
        ShadowVideoView video = shadowOf(find(movie.getView(), VideoView.class));
        waitFor(() -> video.getCurrentVideoState() == ShadowVideoView.START);
        // The movie page streams its clip from the server rather than from a local file.
        assertEquals(platform.server.getBaseUrl() + "/content/items/movie-1/clip.mp4", video.getVideoURIString());
    }

    @Test
    public void aPageStoppedOrTurnedToFewerPagesIsLaidOutAgain() throws Exception {
        // The portrait layout has one page only.
        File xml = new File(platform.content, "items/indesign-1/1024x768.xml");
        String publication = FileUtils.readFileToString(xml, StandardCharsets.UTF_8);
        // With (?s) the dot also matches line breaks, and the lazy match stops at the first
        // </page>. So a portrait block with pages A and B keeps only A.
        FileUtils.writeStringToFile(xml, publication.replaceFirst("(?s)(<portrait>.*?</page>).*?(</portrait>)", "$1$2"), StandardCharsets.UTF_8);
        ActivityController<TWXDetailCollectionActivity> controller = open("issue-1");
        TWXDetailPageArticle page = (TWXDetailPageArticle) pageWhenLoaded(controller.get(), 0);
        ScrollView scrollview = page.getScrollView();

        // Stopped and processed again, the page builds its views anew.
        page.stopProcessingContentItem();
        page.startProcessingContentItem();
        assertNotSame(scrollview, page.getScrollView());
        // After stopping and restarting, the container holds exactly one child, so the old views
        // were not kept next to the new ones.
        assertEquals(1, page.mContainer.getChildCount());

        // Turned on its second page, where portrait has none, it shows no page and plays nothing.
        tapElement(page, 40, 40, 200, 60);
        waitFor(() -> page.getCurrentPagePosition() == 1);
        RuntimeEnvironment.setQualifiers("w768dp-h1024dp-port");
        controller.configurationChange();
        // No portrait page exists at this position, so there is no scroll view; starting and
        // stopping autoplay must still not throw.
        assertNull(page.getScrollView());
        page.startAutoPlay();
        page.stopAutoPlay();
    }

    @Test
    public void pdfLinksOpenALocalFileAndNoFailedDownload() throws Exception {
        ActivityController<TWXDetailCollectionActivity> controller = open("issue-1");
        TWXDetailPageArticle page = (TWXDetailPageArticle) pageWhenLoaded(controller.get(), 0);
        // A relative PDF name opens the PDF screen.
        page.doWeblink("guide.pdf");
        assertEquals(TWXPDFActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        final String url = platform.server.getBaseUrl() + "/content/missing.pdf";
        page.doWeblink(url);
        // Waits for the download task for the missing PDF to finish, then checks that no screen
        // was started and no file was left at its download path.
        waitFor(() -> !TWXDownloadPdfTask.tasksRunning(url));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(TWXFileLocator.getDownloadPathForPDF("missing.pdf", page.articleFile).exists());
    }
}
