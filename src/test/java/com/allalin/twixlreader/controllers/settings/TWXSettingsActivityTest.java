/*
 * Walks from TWXProjectActivity to the collection browser and on to the settings screen, checking
 * that the intent carries the project id. The test then uses each settings row in turn. The
 * preload radio group writes the chosen mode to TWXPreferences, and the analytics switch changes
 * only the analytics preference. The second button sends a test-device request to the platform,
 * and the first opens the report form. The form helpers rows and alert come from
 * TWXReportAProblemActivityTest.
 */
package com.allalin.twixlreader.controllers.settings;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RadioButton;

import com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity;
import com.allalin.twixlreader.controllers.reader.TWXProjectActivity;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.views.form.TWXFormButton;
import com.allalin.twixlreader.views.form.TWXFormRadioGroup;
import com.allalin.twixlreader.views.form.TWXFormToggleButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import standin.TWXPlatformServer;

import static com.allalin.twixlreader.TWXTestKit.nextStarted;
import static com.allalin.twixlreader.TWXTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.allalin.twixlreader.controllers.settings.TWXReportAProblemActivityTest.alert;
import static com.allalin.twixlreader.controllers.settings.TWXReportAProblemActivityTest.rows;

@RunWith(RobolectricTestRunner.class)
public class TWXSettingsActivityTest {

    private static TWXPlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class and stopped after it, so received counts build up
        // across tests; with this single test the test-device count starts at zero.
        server = new TWXPlatformServer().start(8923); // the port of twx_settings.json
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void settingsOpenFromTheRootCollectionAndKeepTheChoices() throws Exception {
        // Setting up TWXProjectActivity starts the collection browser, whose intent nextStarted
        // returns.
        Robolectric.buildActivity(TWXProjectActivity.class).setup();
        TWXBrowseCollectionActivity browse = Robolectric.buildActivity(TWXBrowseCollectionActivity.class, nextStarted()).setup().get();
        RoboMenu menu = new RoboMenu(browse);
        browse.onCreateOptionsMenu(menu);
        // onOptionsItemSelected returns true only if it handled the settings item.
        assertTrue(browse.onOptionsItemSelected(menu.findItem(TWXActivityKit.kSettingsMenuId)));
        Intent intent = nextStarted();
        assertEquals(TWXSettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("sample-project", intent.getStringExtra("projectId"));

        Context context = RuntimeEnvironment.getApplication();
        waitFor(() -> !TextUtils.isEmpty(TWXPreferences.pushNotificationToken(context))); // registered at start
        TWXSettingsActivity settings = Robolectric.buildActivity(TWXSettingsActivity.class, intent).setup().get();
        TWXFormRadioGroup preload = rows(settings, TWXFormRadioGroup.class).get(0);
        // The radio group opens on the stored preload mode.
        assertEquals(TWXPreferences.articlePreloadMode(context), preload.getSelectedValue());
        ((RadioButton) preload.getChildAt(2)).performClick();
        assertEquals(TWXAppConstants.kPreferencePreloadModeAlways, TWXPreferences.articlePreloadMode(context));

        // The analytics switch shows the analytics choice (on by default), not the status overlays one.
        TWXFormToggleButton analytics = rows(settings, TWXFormToggleButton.class).get(0);
        assertTrue(analytics.isChecked());
        analytics.performClick();
        assertFalse(TWXPreferences.sendAnalyticsData(context));
        assertFalse(TWXPreferences.showStatusOverlays(context));

        // Button 1 sends the test-device registration; the wait ends when the server has received
        // exactly one such request.
        rows(settings, TWXFormButton.class).get(1).performClick();
        waitFor(() -> server.received("test-device").size() == 1);
        alert("This device is registered as a test device.").dismiss();

        // Button 0 opens the report form.
        rows(settings, TWXFormButton.class).get(0).performClick();
        assertEquals(TWXReportAProblemActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
