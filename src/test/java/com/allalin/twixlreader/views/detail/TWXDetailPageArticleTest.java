package com.allalin.twixlreader.views.detail;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.VideoView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXTestPlatform;
import com.allalin.twixlreader.controllers.reader.TWXDetailCollectionActivity;
import com.allalin.twixlreader.controllers.reader.TWXPDFActivity;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUIMovie;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUISound;
import com.allalin.twixlreader.views.detail.article.uibase.articlescroll.TWXArticleScrollview;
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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The article's connection check reads the type names of the networks, which Robolectric's lack.
        for (NetworkInfo info : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    private ActivityController<TWXDetailCollectionActivity> open(String collectionId) {
        Intent intent = new Intent(app, TWXDetailCollectionActivity.class).putExtra("collectionId", collectionId);
        // The first visit stores the display mode and opens the screen again.
        Robolectric.buildActivity(TWXDetailCollectionActivity.class, intent).setup();
        return Robolectric.buildActivity(TWXDetailCollectionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static TWXDetailPage pageWhenLoaded(TWXDetailCollectionActivity activity, int position) throws Exception {
        final TWXDetailScrollView pager = activity.findViewById(R.id.my_viewpager);
        waitFor(() -> pager.getDetailPage(position) != null && pager.getDetailPage(position).getContentItem().isDownloaded(pager.getContext())
                && pager.getDetailPage(position).loadingRelativeLayout.getVisibility() == View.GONE);
        return pager.getDetailPage(position);
    }

    /**
     * A tap or, with a distance, a vertical drag on the view, in its own coordinates.
     */
    private static void touch(View view, float x, float y, float dragY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dragY != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x, y + dragY, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, y + dragY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the middle of an element of the current page, given in publication units.
     */
    private static void tapElement(TWXDetailPageArticle page, double x, double y, double w, double h) {
        touch(page.getScrollView(), (float) (page.offsetX + (x + w / 2) * page.scale), (float) (page.offsetY + (y + h / 2) * page.scale), 0);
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
        assertEquals(0, flipper.getTag(R.id.currentslide));
        tapElement(page, 40, 200, 200, 60);
        assertEquals(1, flipper.getTag(R.id.currentslide));
        tapElement(page, 40, 300, 100, 100);
        waitFor(() -> shadowOf(TWXUISound.audiostream).getState() == ShadowMediaPlayer.State.STARTED);
        // Its pause and resume buttons act on the playing sound.
        ShadowMediaPlayer sound = shadowOf(TWXUISound.audiostream);
        tapElement(page, 160, 300, 120, 45);
        assertEquals(ShadowMediaPlayer.State.PAUSED, sound.getState());
        tapElement(page, 160, 355, 120, 45);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        assertSame(sound, shadowOf(TWXUISound.audiostream));
        tapElement(page, 40, 120, 200, 60);
        assertEquals("https://www.example.com/", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        // The page link button moves to page 2, where the movie starts on a tap.
        tapElement(page, 40, 40, 200, 60);
        waitFor(() -> page.getCurrentPagePosition() == 1);
        assertTrue(find(page.getInteractiveContainer(), TWXScrollableView.class).canScrollVertically(1));
        tapElement(page, 40, 580, 320, 160);
        waitFor(() -> TWXUIMovie.mMediaPlayer != null && shadowOf(TWXUIMovie.mMediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        // Full screen it goes on in its own screen.
        new TWXUIMovie().createFullscreenMovie(TWXUIMovie.currentMovie);
        TWXFullScreenMovie fullScreen = Robolectric.buildActivity(TWXFullScreenMovie.class, shadowOf(app).getNextStartedActivity()).setup().get();
        fullScreen.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        assertTrue(fullScreen.mMediaPlayer.isPlaying());
        // A special link opens another collection.
        tapElement(page, 260, 40, 200, 60);
        assertEquals("extras", shadowOf(app).getNextStartedActivity().getStringExtra("collectionId"));

        // A swipe down returns to page 1.
        touch(scrollview, 200, 100, 300);
        waitFor(() -> page.getCurrentPagePosition() == 0);

        // Turned to portrait, the page is laid out again with the portrait pages.
        RuntimeEnvironment.setQualifiers("w768dp-h1024dp-port");
        controller.configurationChange();
        assertTrue(page.isPortrait);
        assertNotSame(scrollview, page.getScrollView());
        assertSame(page.article.getPortraitPages().get(0), page.getCurrentPageObject());
        assertTrue(page.getInteractiveContainer().findViewById(1) instanceof TWXMultistateViewFlipper);
    }

    @Test
    public void aLongPageArticleAndAMovieItem() throws Exception {
        ActivityController<TWXDetailCollectionActivity> controller = open("extras");
        TWXDetailPageArticle page = (TWXDetailPageArticle) pageWhenLoaded(controller.get(), 0);
        final ScrollView longpage = page.getScrollView();
        assertTrue(longpage instanceof TWXLongpageScrollview);
        // Without the animation a scroll is done at once.
        longpage.setSmoothScrollingEnabled(false);
        longpage.scrollTo(0, 1000);
        page.doWeblink("tp-article-top://show");
        waitFor(() -> longpage.getScrollY() == 0);

        controller.get().onLoadURL("tp-last-article://show");
        TWXDetailPageMovie movie = (TWXDetailPageMovie) pageWhenLoaded(controller.get(), 1);
        ShadowVideoView video = shadowOf(find(movie.getView(), VideoView.class));
        waitFor(() -> video.getCurrentVideoState() == ShadowVideoView.START);
        assertEquals(platform.server.getBaseUrl() + "/content/items/movie-1/clip.mp4", video.getVideoURIString());
    }

    @Test
    public void aPageStoppedOrTurnedToFewerPagesIsLaidOutAgain() throws Exception {
        // The portrait layout has one page only.
        File xml = new File(platform.content, "items/indesign-1/1024x768.xml");
        String publication = FileUtils.readFileToString(xml, StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(xml, publication.replaceFirst("(?s)(<portrait>.*?</page>).*?(</portrait>)", "$1$2"), StandardCharsets.UTF_8);
        ActivityController<TWXDetailCollectionActivity> controller = open("issue-1");
        TWXDetailPageArticle page = (TWXDetailPageArticle) pageWhenLoaded(controller.get(), 0);
        ScrollView scrollview = page.getScrollView();

        // Stopped and processed again, the page builds its views anew.
        page.stopProcessingContentItem();
        page.startProcessingContentItem();
        assertNotSame(scrollview, page.getScrollView());
        assertEquals(1, page.mContainer.getChildCount());

        // Turned on its second page, where portrait has none, it shows no page and plays nothing.
        tapElement(page, 40, 40, 200, 60);
        waitFor(() -> page.getCurrentPagePosition() == 1);
        RuntimeEnvironment.setQualifiers("w768dp-h1024dp-port");
        controller.configurationChange();
        assertNull(page.getScrollView());
        page.startAutoPlay();
        page.stopAutoPlay();
    }

    @Test
    public void pdfLinksOpenALocalFileAndNoFailedDownload() throws Exception {
        ActivityController<TWXDetailCollectionActivity> controller = open("issue-1");
        TWXDetailPageArticle page = (TWXDetailPageArticle) pageWhenLoaded(controller.get(), 0);
        page.doWeblink("guide.pdf");
        assertEquals(TWXPDFActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        final String url = platform.server.getBaseUrl() + "/content/missing.pdf";
        page.doWeblink(url);
        waitFor(() -> !TWXDownloadPdfTask.tasksRunning(url));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(TWXFileLocator.getDownloadPathForPDF("missing.pdf", page.articleFile).exists());
    }
}
