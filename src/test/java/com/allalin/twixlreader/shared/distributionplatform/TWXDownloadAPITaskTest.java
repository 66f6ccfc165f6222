/*
 * Tests how content item downloads end: an unpaid reload, a PDF preload, a missing archive and an
 * archive that is not a zip. Each test starts from a freshly loaded sample project. Every
 * notification posted through the shared observable is recorded in a list. Failures are read from
 * the last non-progress notification for an item. The item's download flags and queue membership
 * are then checked, so a failed item is known not to keep its slot or count as downloaded.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.allalin.twixlreader.TWXTestPlatform;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.shared.networking.TWXObservableObject;
import com.allalin.twixlreader.shared.queues.TWXHighPriorityDownloadQueue;
import com.allalin.twixlreader.shared.queues.TWXLowPriorityDownloadQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.allalin.twixlreader.TWXTestKit.loadSampleProject;
import static com.allalin.twixlreader.TWXTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Opening and preloading content items against the platform stand-in: queues, download managers,
 * item paths and the notifications the screens observe.
 */
@RunWith(RobolectricTestRunner.class)
public class TWXDownloadAPITaskTest {

    /**
     * A copy-on-write list, because downloads may add notifications from other threads while the
     * test thread iterates; each loop reads a snapshot and cannot hit a
     * ConcurrentModificationException.
     */
    private final List<TWXNotification> notifications = new CopyOnWriteArrayList<>();
    /**
     * The cast assumes every value the observable posts is a TWXNotification; any other value
     * would throw in the posting thread.
     */
    private final Observer observer = (observable, value) -> notifications.add((TWXNotification) value);
    @Rule
    public final TWXTestPlatform platform = new TWXTestPlatform(false);
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Startup runs before the project load, so every test looks up ids such as article-2 and
        // indesign-1 in the same fresh project.
        TWXContentRepository.performStartupTasks(context);
        loadSampleProject();
        // The observer is registered after loading, so anything posted while the project loads is
        // not in the list.
        TWXObservableObject.getInstance().addObserver(observer);
    }

    @After
    public void tearDown() {
        // The observable is a single shared instance, so without this each finished test's
        // observer would keep collecting into its stale list.
        TWXObservableObject.getInstance().deleteObserver(observer);
    }

    @Test
    public void anUnpaidItemFailsAndFreesItsQueueSlot() throws Exception {
        // Passing false, unlike the preload below, asks for an ordinary reload, whose failure must
        // show up as a failed-download notification.
        TWXDownloadAPITask.reloadContentItem("article-2", false, context);
        assertEquals(TWXAppConstants.kNotificationsContentItemDownloadFailed, lastNotificationFor("article-2").getType());

        // The item is read back after the failure: neither flag may stay set, so it is neither
        // stuck downloading nor taken for downloaded.
        TWXContentItem item = TWXContentRepository.contentItemById("article-2");
        assertFalse(item.isDownloading());
        assertFalse(item.isDownloaded(context));
    }

    @Test
    public void aPreloadKeepsThePdfWithoutTellingTheScreens() throws Exception {
        TWXDownloadAPITask.reloadContentItem("pdf-guide", true, context);
        TWXContentItem item = TWXContentRepository.contentItemById("pdf-guide");
        // The test waits for both conditions, because the file can exist before the preload leaves
        // the low-priority queue.
        waitFor(() -> item.isDownloaded(context) && !TWXLowPriorityDownloadQueue.isInQueue("pdf-guide"));

        assertEquals(item.zipPath(context), item.getContentUrlString());
        // ISO-8859-1 maps each byte to one char, so the file's first four bytes compare literally
        // with the PDF header.
        assertTrue(new String(Files.readAllBytes(Paths.get(item.zipPath(context))), "ISO-8859-1").startsWith("%PDF"));
        // This passes trivially on an empty list, but any completed or failed notification from
        // the preload fails it.
        for (TWXNotification notification : notifications) {
            assertEquals(TWXAppConstants.kNotificationsContentItemProgress, notification.getType());
        }
    }

    @Test
    public void aMissingArchiveFailsAndFreesItsQueueSlot() throws Exception {
        TWXContentItem item = TWXContentRepository.contentItemById("indesign-1");
        String url = "http://127.0.0.1:" + platform.server.getPort() + "/content/items/missing.zip";
        // All arguments except the URL come from the item itself, so only the unreachable archive
        // differs from a real download.
        TWXDownloadAPITask.downloadContentItem("indesign-1", url, false, context, item.localFolder(context), item.zipPath(context), item.getContentSize(), item.localTempPath(context));
        assertEquals(TWXAppConstants.kNotificationsContentItemDownloadFailed, lastNotificationFor("indesign-1").getType());
        assertFalse(TWXHighPriorityDownloadQueue.isInQueue("indesign-1"));
    }

    @Test
    public void aCorruptArticleArchiveFailsAndItsProgressStops() throws Exception {
        File archive = File.createTempFile("indesign-1", ".zip");
        Files.write(archive.toPath(), "not a zip archive".getBytes("UTF-8"));
        TWXDownloadAPITask.processDownloadedContentItem("indesign-1", false, context, archive.getPath());
        assertEquals(TWXAppConstants.kNotificationsContentItemDownloadFailed, lastNotificationFor("indesign-1").getType());

        // Count, wait 1.2 s and count again: if 3 notifications for the item exist now, exactly 3
        // must exist later, so nothing keeps posting progress after the failure.
        long posted = notifications.stream().filter(n -> n.getItemId().equals("indesign-1")).count();
        Thread.sleep(1200);
        assertEquals(posted, notifications.stream().filter(n -> n.getItemId().equals("indesign-1")).count());
    }

    /**
     * Polls until some non-progress notification for the id exists. Each pass rescans the whole
     * list and overwrites the single-element array, which acts as a holder the lambda can write
     * to, so the newest match is returned.
     */
    private TWXNotification lastNotificationFor(String contentItemId) throws Exception {
        TWXNotification[] found = new TWXNotification[1];
        waitFor(() -> {
            for (TWXNotification notification : notifications) {
                if (notification.getItemId().equals(contentItemId)
                        && !notification.getType().equals(TWXAppConstants.kNotificationsContentItemProgress)) {
                    found[0] = notification;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
