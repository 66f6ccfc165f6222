package com.allalin.twixlreader.controllers.reader;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.networking.TWXObservableObject;
import com.allalin.twixlreader.views.base.TWXProgressView;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import standin.TWXPlatformServer;

import static com.allalin.twixlreader.TWXTestKit.waitFor;
import static com.allalin.twixlreader.TWXTestKit.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TWXPDFTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File content;
    private TWXPlatformServer server;
    private String apiUrl;

    @Before
    public void startPlatform() throws Exception {
        // A copy of the sample content, so a test can take the document away.
        content = Files.createTempDirectory("content").toFile();
        FileUtils.copyDirectory(new File("stubs/content"), content);
        server = new TWXPlatformServer(content).start(0);
        // The settings are cached for the whole run; stopPlatform puts the URL back.
        apiUrl = TWXReaderSettings.getSettings(app).getString("twxApiUrl");
        TWXReaderSettings.getSettings(app).put("twxApiUrl", server.getApiUrl());
        final boolean[] done = {false};
        TWXApplicationAPITask.reloadProject("sample-project", app, error -> done[0] = error == null);
        waitFor(() -> done[0]);
    }

    @After
    public void stopPlatform() throws Exception {
        server.stop();
        TWXReaderSettings.getSettings(app).put("twxApiUrl", apiUrl);
        FileUtils.deleteDirectory(content);
    }

    private TWXPDFDownloadProgressActivity download(String contentItemId) {
        Intent intent = new Intent(app, TWXPDFDownloadProgressActivity.class).putExtra("contentItemId", contentItemId);
        return Robolectric.buildActivity(TWXPDFDownloadProgressActivity.class, intent).setup().get();
    }

    @Test
    public void aPdfItemDownloadsWithProgressAndOpensInTheViewer() throws Exception {
        final List<String> progress = new ArrayList<>();
        Observer observer = (observable, data) -> {
            if (((TWXNotification) data).getType().equals(TWXAppConstants.kNotificationsContentItemProgress)) {
                progress.add(((TWXNotification) data).getInfo());
            }
        };
        TWXObservableObject.getInstance().addObserver(observer);
        TWXPDFDownloadProgressActivity screen = download("pdf-guide");
        assertTrue(find(screen.findViewById(android.R.id.content), TWXProgressView.class).isShown());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        TWXObservableObject.getInstance().deleteObserver(observer);
        assertTrue(progress.contains("100"));
        assertTrue(screen.isFinishing());

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TWXPDFActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Reader Guide", intent.getStringExtra("title"));
        assertTrue(new File(intent.getStringExtra("path")).length() > 0);

        TWXPDFActivity viewer = Robolectric.buildActivity(TWXPDFActivity.class, intent).setup().get();
        assertEquals("Reader Guide", viewer.getSupportActionBar().getTitle().toString());
        ViewGroup pages = viewer.findViewById(R.id.rlViewer);
        assertTrue(find(pages, TextView.class).getText().toString().contains("not licensed"));
    }

    @Test
    public void aFailedDownloadShowsTheError() throws Exception {
        FileUtils.deleteDirectory(new File(content, "items/pdf-guide"));
        TWXPDFDownloadProgressActivity progress = download("pdf-guide");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(progress.isFinishing());
    }
}
