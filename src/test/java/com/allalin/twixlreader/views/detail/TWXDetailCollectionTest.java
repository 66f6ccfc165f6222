/*
 * Drives the detail collection screen with Robolectric: pages, table of contents, sharing, a
 * template-rendered article, link handling, an offline root collection, a missing title and
 * refused downloads. The platform rule serves a copy of the sample content. Tests edit
 * project.json or delete item folders in that copy, then reload the project or open the screen.
 * The open helper returns the screen the app starts itself after its first launch.
 */
package com.allalin.twixlreader.views.detail;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXTestPlatform;
import com.allalin.twixlreader.controllers.reader.TWXDetailCollectionActivity;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.queues.TWXHighPriorityDownloadQueue;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.allalin.twixlreader.TWXTestKit.loadSampleProject;
import static com.allalin.twixlreader.TWXTestKit.waitFor;
import static com.allalin.twixlreader.TWXTestKit.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TWXDetailCollectionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // A copy of the sample content, so a test can take an item's files away.
    @Rule
    public final TWXTestPlatform platform = new TWXTestPlatform(true);

    @Before
    public void loadProject() throws Exception {
        loadSampleProject();
    }

    private ActivityController<TWXDetailCollectionActivity> open(String collectionId) {
        Intent intent = new Intent(app, TWXDetailCollectionActivity.class).putExtra("collectionId", collectionId);
        // The first visit stores the display mode and opens the screen again.
        Robolectric.buildActivity(TWXDetailCollectionActivity.class, intent).setup();
        // The second build uses the Intent the first screen started, so any extras it added are
        // kept.
        return Robolectric.buildActivity(TWXDetailCollectionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void showsTheItemsAsPagesWithTocShareAndARenderedTemplateArticle() throws Exception {
        TWXDetailCollectionActivity activity = open("issue-1").get();
        final TWXDetailScrollView pager = activity.findViewById(R.id.my_viewpager);
        // Issue-1 has 4 items, and the screen opens on the first.
        assertEquals(4, pager.adapter.getCount());
        assertEquals("indesign-1", activity.getCurrentContentItem().getId());
        // Waits until the first page is downloaded and its loading overlay is gone, so the menu
        // actions below act on a loaded screen.
        waitFor(() -> pager.getDetailPage(0).getContentItem().isDownloaded(app) && pager.getDetailPage(0).loadingRelativeLayout.getVisibility() == View.GONE);

        // Three of the four items are in the table of contents; the second entry is the template article.
        RoboMenu menu = new RoboMenu(activity);
        // A RoboMenu is filled through the activity's own menu code, so the table-of-contents item
        // can be found by its id.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(TWXActivityKit.kTocMenuId));
        RecyclerView toc = find(activity.findViewById(android.R.id.content), RecyclerView.class);
        assertEquals(View.VISIBLE, toc.getVisibility());
        assertEquals(3, toc.getAdapter().getItemCount());
        // Tapping entry 1 hides the list (INVISIBLE, not GONE) and moves the pager to that item.
        toc.getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, toc.getVisibility());
        assertEquals("article-1", activity.getCurrentContentItem().getId());

        // It downloads, renders index.json through its template and shows the result.
        final TWXDetailPage article = pager.getDetailPage(1);
        final WebView webView = find(article.getView(), WebView.class);
        waitFor(() -> webView.getVisibility() == View.VISIBLE);
        // The article's local URL points at the rendered index file; it must contain the heading
        // and be what the web view loaded as a file URL.
        File index = new File(article.getContentItem().localURL(app));
        assertTrue(FileUtils.readFileToString(index, "UTF-8").contains("<h1>News of the Week</h1>"));
        assertEquals("file://" + index.getPath(), shadowOf(webView).getLastLoadedUrl());
        assertEquals("News of the Week", activity.getSupportActionBar().getTitle().toString());

        activity.onOptionsItemSelected(menu.findItem(TWXActivityKit.kShareMenuId));
        // Sharing goes through a chooser, so the real share Intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("News of the week"));

        // The article's own "Next article" link moves on to the web page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tp-next-article://self");
        assertEquals("web-1", activity.getCurrentContentItem().getId());
    }

    @Test
    public void linksFromPagesMoveBetweenItemsOrOpenOtherScreens() throws Exception {
        TWXDetailCollectionActivity activity = open("issue-1").get();
        TWXDetailScrollView pager = activity.findViewById(R.id.my_viewpager);
        // Each move starts from where the last one ended: last goes to 3; next at the end stays at
        // 3; previous goes to 2; first goes to 0; page link 1 goes to 2; navto goes to 3; and a
        // page link to an unknown name leaves 3.
        String[][] moves = {{"tp-last-article://show", "3"}, {"tp-next-article://show", "3"}, {"tp-previous-article://show", "2"},
                {"tp-first-article://show", "0"}, {"tp-pagelink://links/1", "2"}, {"navto://PHOTO#0", "3"}, {"tp-pagelink://none/1", "3"}};
        for (String[] move : moves) {
            activity.onLoadURL(move[0]);
            assertEquals(move[0], Integer.parseInt(move[1]), pager.getCurrentItem());
        }

        // A mailto link opens through a chooser wrapping an ACTION_SENDTO Intent.
        activity.onLoadURL("mailto:support@publisher.example");
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // A collection link with a second segment starts the collection screen with both ids; here
        // the segment selects article-2.
        activity.onLoadURL("tp-collection://issue-2/interview");
        Intent collection = shadowOf(app).getNextStartedActivity();
        assertEquals("issue-2", collection.getStringExtra("collectionId"));
        assertEquals("article-2", collection.getStringExtra("contentItemId"));
        activity.onLoadURL("tp-collection://issue-2");
        assertFalse(shadowOf(app).getNextStartedActivity().hasExtra("contentItemId"));
        // A web link starts a screen that receives the address as its url extra.
        activity.onLoadURL("https://publisher.example/more");
        assertEquals("https://publisher.example/more", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        activity.onLoadURL("ftp://publisher.example");
        // The main looper is idled so the error dialog for the unsupported scheme is shown before
        // it is read; the screen stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(": ftp://publisher.example"));
        assertFalse(activity.isFinishing());
        // The parent link closes the screen instead of opening another.
        activity.onLoadURL("tp-collection://parent");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRootCollectionShownAsDetailStartsAndKeepsItsMenuWhileItsReloadFails() throws Exception {
        File project = new File(platform.content, "project.json");
        // The replace needs this exact text; if project.json differs, nothing changes and the root
        // still opens as browse.
        FileUtils.writeStringToFile(project, FileUtils.readFileToString(project, "UTF-8")
                .replace("\"isRoot\": true, \"productIdentifier\": \"\", \"sortMode\": \"manual\", \"openCollectionAs\": \"browse\"",
                        "\"isRoot\": true, \"productIdentifier\": \"\", \"sortMode\": \"manual\", \"openCollectionAs\": \"detail\""), "UTF-8");
        // Reloading picks up the edited project, so the root collection now opens as detail.
        loadSampleProject();
        // Offline, the reload the screen starts with leaves it without items.
        platform.server.stop();
        TWXDetailCollectionActivity activity = Robolectric.buildActivity(TWXDetailCollectionActivity.class,
                new Intent(app, TWXDetailCollectionActivity.class).putExtra("collectionId", "root")).setup().get();
        // The failed reload ends with an error dialog; only then is the screen's state checked.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(activity.getCurrentContentItem());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The settings item is still handled without a current item and starts a screen with the
        // project's id.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(TWXActivityKit.kSettingsMenuId)));
        assertEquals("sample-project", shadowOf(app).getNextStartedActivity().getStringExtra("projectId"));
    }

    @Test
    public void aPageWithoutATitleOpensAndAVisitToAnItemNoLongerStoredKeepsLaterVisits() throws Exception {
        // The platform now sends the first item without a table-of-contents title.
        File project = new File(platform.content, "project.json");
        // The table-of-contents title of the first item becomes null in the served project.
        FileUtils.writeStringToFile(project, FileUtils.readFileToString(project, "UTF-8").replace("\"tocTitleText\": \"Cover Story\"", "\"tocTitleText\": null"), "UTF-8");
        // The second load has stored the display mode, so the screen opens at once.
        loadSampleProject();
        Intent intent = new Intent(app, TWXDetailCollectionActivity.class).putExtra("collectionId", "issue-1");
        TWXDetailCollectionActivity activity = Robolectric.buildActivity(TWXDetailCollectionActivity.class, intent).setup().get();
        assertEquals("indesign-1", activity.getCurrentContentItem().getId());
        // TextUtils.isEmpty accepts both a null and an empty title.
        assertTrue(TextUtils.isEmpty(activity.getSupportActionBar().getTitle()));

        // A visit to an item that is no longer stored records nothing, and the next visit is kept.
        TWXContentRepository.updateLastVisitDateForContentItemId("gone");
        // The earlier visit to an unknown id must not stop this one from being stored.
        TWXContentRepository.updateLastVisitDateForContentItemId("web-1");
        assertNotNull(TWXContentRepository.contentItemById("web-1").realmGet$lastVisit());
    }

    @Test
    public void aRefusedDownloadShowsItsFailureOnThePage() throws Exception {
        // The platform no longer has the first item's files and answers "Not Found".
        FileUtils.deleteDirectory(new File(platform.content, "items/indesign-1"));
        ActivityController<TWXDetailCollectionActivity> screen = open("issue-1");
        final TWXDetailScrollView pager = screen.get().findViewById(R.id.my_viewpager);
        // The server's "Not Found" answer is shown in the page's description label, while the
        // loading overlay stays visible.
        waitFor(() -> "Not Found".equals(pager.getDetailPage(0).descriptionLabel.getText().toString()));
        assertEquals(View.VISIBLE, pager.getDetailPage(0).loadingRelativeLayout.getVisibility());

        // Back on top after the user left, the pages hear of downloads again: a file the platform
        // refuses ends the download too, and frees its slot for a retry.
        screen.pause().stop().restart().start().resume();
        // After the restart, a download of article-1 from a file the server lacks is started
        // directly.
        TWXContentItem item = TWXContentRepository.contentItemById("article-1");
        TWXDownloadAPITask.downloadContentItem("article-1", platform.server.getBaseUrl() + "/content/items/none.zip", false, app,
                item.localFolder(app), item.zipPath(app), item.getContentSize(), item.localTempPath(app));
        // Page 1 showing the failure proves the restarted screen listens to download notifications
        // again.
        waitFor(() -> "Not Found".equals(pager.getDetailPage(1).descriptionLabel.getText().toString()));
        // The failed download must leave the high-priority queue, so a retry can be queued.
        assertFalse(TWXHighPriorityDownloadQueue.isInQueue("article-1"));
    }
}
