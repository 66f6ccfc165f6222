/*
 * Tests TWXApplicationAPITask.reloadProject against the platform from the TWXTestPlatform rule.
 * Its content is a copy the tests may edit. A reload stores the project so that
 * TWXContentRepository answers for it, and a later reload deletes items the platform no longer
 * sends. Font files whose checksum matches are kept, while a changed font is fetched again and
 * gives a new typeface. An unreachable platform yields an error and nothing is stored. reload
 * turns the asynchronous callback into a blocking call that returns null on success and the error
 * text otherwise.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;

import com.allalin.twixlreader.TWXTestPlatform;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TWXApplicationAPITaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    // A copy of the sample content, so a test can change the project.
    @Rule
    public final TWXTestPlatform platform = new TWXTestPlatform(true);

    @Test
    public void reloadStoresTheProjectAndTheRepositoryAnswersIt() throws Exception {
        // A null result means the reload succeeded.
        assertNull(reload());

        assertEquals("root", TWXContentRepository.rootCollectionForProjectId("sample-project").getId());
        // Counts from the sample content: 5 items in the root collection and 4 detail items in
        // issue-1.
        assertEquals(5, TWXContentRepository.allContentItemsForCollectionId("root").size());
        assertEquals(4, TWXContentRepository.allDetailContentItemsForCollectionId("issue-1").size());
        assertEquals(2, TWXContentRepository.allDurationsForProjectId("sample-project").size());
        assertEquals(1, TWXContentRepository.allCustomFontsForProjectId("sample-project").size());
        assertNotNull(TWXContentRepository.contentTemplateByName("basic-article", "sample-project"));
    }

    @Test
    public void reloadSweepsWhatThePlatformNoLongerSends() throws Exception {
        assertNull(reload());
        assertNotNull(TWXContentRepository.contentItemById("photo-1"));

        File projectFile = new File(platform.content, "project.json");
        JSONObject project = new JSONObject(new String(Files.readAllBytes(projectFile.toPath()), StandardCharsets.UTF_8));
        JSONArray items = project.getJSONArray("items");
        // Only the item with id photo-1 is removed from the copied project.json before the next
        // reload.
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals("photo-1")) {
                items.remove(i);
            }
        }
        Files.write(projectFile.toPath(), project.toString().getBytes(StandardCharsets.UTF_8));

        assertNull(reload());
        assertNull(TWXContentRepository.contentItemById("photo-1"));
        assertNotNull(TWXContentRepository.contentItemById("web-1"));
    }

    @Test
    public void reloadKeepsTheFontsLinkedAndAMatchingFontFileAndShowsAReplacedFont() throws Exception {
        assertNull(reload());
        File font = new File(TWXContentRepository.fontsPath(context), "font-sample-sans");
        // Setting the time to 0 marks the file, so a later download shows up as a changed
        // modification time.
        assertTrue(font.setLastModified(0));

        assertNull(reload());
        // Request 1 is the second reload's application call; it reports the local file's checksum
        // as installed_fonts, and the unchanged time shows the file was kept.
        assertEquals(TWXFileKit.checksum(font.getPath()), platform.server.received("application").get(1).getString("installed_fonts"));
        assertEquals(0, font.lastModified());
        // Held for an identity comparison after the font file changes.
        Typeface held = TWXContentRepository.projectById("sample-project").getTitleFont().getTypeface(context);
        assertNotNull(held);
        assertNotNull(TWXContentRepository.contentItemById("pdf-guide").getCellStyle().getTitleFont());

        // The platform replaces the font file: the reload fetches it and the screens get its typeface.
        Files.write(new File(platform.content, "fonts/SampleSans.ttf").toPath(), new byte[4], StandardOpenOption.APPEND);
        assertNull(reload());
        assertNotEquals(0, font.lastModified());
        assertNotSame(held, TWXContentRepository.projectById("sample-project").getTitleFont().getTypeface(context));
    }

    @Test
    public void reloadReportsAnUnreachablePlatformAndWritesNothing() throws Exception {
        platform.server.stop();
        assertNotNull(reload());
        // A failed reload leaves no root collection for the project.
        assertNull(TWXContentRepository.rootCollectionForProjectId("sample-project"));
    }

    private String reload() throws Exception {
        final List<String> results = new ArrayList<String>();
        // A null result is stored as "" and turned back into null on return.
        TWXApplicationAPITask.reloadProject("sample-project", context, result -> results.add(result == null ? "" : result));
        // The callback is posted to the main looper, so the loop idles it every 20 ms until a
        // result arrives or 20 seconds pass.
        for (long end = System.currentTimeMillis() + 20000; results.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The callback must run exactly once per reload.
        assertEquals(1, results.size());
        return results.get(0).isEmpty() ? null : results.get(0);
    }
}
