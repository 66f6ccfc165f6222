/*
 * Runs the PDF download screen against a copy of the sample content, loading the sample project
 * first so that the items exist in the repository. A successful download reports progress through
 * the shared observable and hands a file to the viewer. A missing document leaves the screen open
 * with the server's error. A screen that was stopped picks up the progress and completion of a
 * download again once it is back on top.
 */
package com.allalin.twixlreader.controllers.reader;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXTestPlatform;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.shared.networking.TWXObservableObject;
import com.allalin.twixlreader.views.base.TWXProgressView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import static com.allalin.twixlreader.TWXTestKit.loadSampleProject;
import static com.allalin.twixlreader.TWXTestKit.nextStarted;
import static com.allalin.twixlreader.TWXTestKit.waitFor;
import static com.allalin.twixlreader.TWXTestKit.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TWXPDFTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // A copy of the sample content, so a test can take the document away.
    @Rule
    public final TWXTestPlatform platform = new TWXTestPlatform(true);

    @Before
    public void loadProject() throws Exception {
        loadSampleProject();
    }

    private TWXPDFDownloadProgressActivity download(String contentItemId) {
        Intent intent = new Intent(app, TWXPDFDownloadProgressActivity.class).putExtra("contentItemId", contentItemId);
        return Robolectric.buildActivity(TWXPDFDownloadProgressActivity.class, intent).setup().get();
    }

    @Test
    public void aPdfItemDownloadsWithProgressAndOpensInTheViewer() throws Exception {
        final List<String> progress = new ArrayList<>();
        // Collects the info of each item-progress notification. The observer is removed from the
        // shared singleton before asserting, so it does not outlive the test.
        Observer observer = (observable, data) -> {
            if (((TWXNotification) data).getType().equals(TWXAppConstants.kNotificationsContentItemProgress)) {
                progress.add(((TWXNotification) data).getInfo());
            }
        };
        TWXObservableObject.getInstance().addObserver(observer);
        TWXPDFDownloadProgressActivity screen = download("pdf-guide");
        assertTrue(find(screen.findViewById(android.R.id.content), TWXProgressView.class).isShown());
        // The viewer starts only after the download, so this waits for the download to end. By
        // then progress must have reached 100 and the download screen must be finishing.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        TWXObservableObject.getInstance().deleteObserver(observer);
        assertTrue(progress.contains("100"));
        assertTrue(screen.isFinishing());

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TWXPDFActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Reader Guide", intent.getStringExtra("title"));
        // The path extra must name a non-empty file on disk, not just a planned location.
        assertTrue(new File(intent.getStringExtra("path")).length() > 0);

        TWXPDFActivity viewer = Robolectric.buildActivity(TWXPDFActivity.class, intent).setup().get();
        assertEquals("Reader Guide", viewer.getSupportActionBar().getTitle().toString());
        ViewGroup pages = viewer.findViewById(R.id.rlViewer);
        // The first text view under the pages container carries a notice containing "not
        // licensed"; the test checks for that text rather than for rendered pages.
        assertTrue(find(pages, TextView.class).getText().toString().contains("not licensed"));
    }

    @Test
    public void aScreenBackOnTopFollowsItsDownloadAgain() throws Exception {
        // The first try finds no document on the platform, so the screen stays.
        File folder = new File(platform.content, "items/pdf-guide");
        File away = new File(platform.content, "items/pdf-guide-away");
        // Renaming rather than deleting lets the second half put the folder back. Meanwhile the
        // first download fails with an error dialog and the screen stays open.
        assertTrue(folder.renameTo(away));
        Intent intent = new Intent(app, TWXPDFDownloadProgressActivity.class).putExtra("contentItemId", "pdf-guide");
        ActivityController<TWXPDFDownloadProgressActivity> screen = Robolectric.buildActivity(TWXPDFDownloadProgressActivity.class, intent).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After a full stop and restart cycle, a progress notification run on the main looper must
        // still reach the screen's progress view.
        screen.pause().stop().restart().start().resume();
        TWXObservableObject.getInstance().updateValue(new TWXNotification(TWXAppConstants.kNotificationsContentItemProgress, "40", "pdf-guide"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, find(screen.get().findViewById(android.R.id.content), TWXProgressView.class).getProgress());

        // The next try ends while the screen is stopped: back on top, the screen opens the viewer.
        assertTrue(away.renameTo(folder));
        screen.pause().stop();
        // The download is started directly and awaited while the screen is stopped, so it
        // completes with nothing on top. Resuming must then start the viewer and finish the
        // screen.
        TWXDownloadAPITask.reloadContentItem("pdf-guide", false, app);
        waitFor(() -> TWXContentRepository.contentItemById("pdf-guide").isDownloaded(app));
        screen.restart().start().resume();
        assertEquals(TWXPDFActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aFailedDownloadShowsTheError() throws Exception {
        // With the item's folder gone, the dialog message is "Not Found" and the screen does not
        // finish.
        FileUtils.deleteDirectory(new File(platform.content, "items/pdf-guide"));
        TWXPDFDownloadProgressActivity progress = download("pdf-guide");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(progress.isFinishing());
    }
}
