/*
 * Checks how the reader routes web links and how its in-app browser tracks the pages visited. A
 * link marked with the tp-browser=external query and a mailto link each start an ACTION_VIEW
 * intent, while a plain http page opens TWXWebBrowserViewController. The test then drives the
 * browser's WebView shadow by hand: it pushes history entries and calls the WebViewClient and
 * WebChromeClient callbacks. After each step it rebuilds the options menu and checks which items
 * are enabled or visible. A local TWXPlatformServer serves the pages and is stopped in the finally
 * block.
 */
package com.allalin.twixlreader.controllers.reader;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.views.base.TWXWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

import java.net.URI;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.TWXPlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TWXWebBrowserViewControllerTest {

    /** The browser's menu as the action bar builds it. */
    private static RoboMenu menu(TWXWebBrowserViewController browser) {
        // Create runs before prepare so the items exist before their enabled and visible state is
        // set; a fresh menu on each call reflects the browser's state at that moment.
        RoboMenu menu = new RoboMenu(browser);
        browser.onCreateOptionsMenu(menu);
        browser.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void webLinksOpenTheBrowserWhoseHistoryFollowsTheLinksTaken() throws Exception {
        // Port 0 lets the server take any free port, which is why firstPage is built from
        // getBaseUrl and not from a fixed address.
        TWXPlatformServer server = new TWXPlatformServer().start(0);
        try {
            Application application = RuntimeEnvironment.getApplication();
            String firstPage = server.getBaseUrl() + "/content/pages/page1.html";

            // Marked links and other schemes go to the apps of the system.
            TWXNavigator.navigateToURLString(firstPage + "?tp-browser=external", null, application);
            // getNextStartedActivity removes the intent it returns, so each assertion reads only
            // the intent started by the call just before it.
            assertEquals(Intent.ACTION_VIEW, shadowOf(application).getNextStartedActivity().getAction());
            TWXNavigator.navigateToURL(Uri.parse("mailto:reader@example.com"), null, application);
            assertEquals(Intent.ACTION_VIEW, shadowOf(application).getNextStartedActivity().getAction());

            TWXNavigator.navigateToURL(Uri.parse(firstPage), null, application);
            Intent intent = shadowOf(application).getNextStartedActivity();
            assertEquals(TWXWebBrowserViewController.class.getName(), intent.getComponent().getClassName());
            // setup runs create, start and resume, so the WebView has been asked to load the
            // intent's URL before the test inspects it.
            TWXWebBrowserViewController browser = Robolectric.buildActivity(TWXWebBrowserViewController.class, intent).setup().get();
            ViewGroup content = browser.findViewById(android.R.id.content);
            // The WebView is reached as the first child of the content view's first child, so a
            // change in the browser's layout nesting breaks this cast.
            TWXWebView webView = (TWXWebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
            ShadowWebView engine = shadowOf(webView);
            assertEquals(firstPage, engine.getLastLoadedUrl());

            // The page the stand-in serves links to a second one; the engine stand-in follows it.
            String html = new Scanner(new URL(firstPage).openStream(), "UTF-8").useDelimiter("\\A").next();
            Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
            assertTrue(link.find());
            // Resolving against firstPage turns a relative href such as "page2.html" into a full
            // URL on the same server.
            String secondPage = URI.create(firstPage).resolve(link.group(1)).toString();
            // The engine stand-in keeps no history and reports no loads itself: play its part.
            engine.pushEntryToHistory(firstPage);
            webView.loadUrl(secondPage);
            engine.pushEntryToHistory(secondPage);
            engine.getWebViewClient().onPageStarted(webView, secondPage, null);
            // Idling the main looper runs any UI updates the callbacks posted before the menu is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            RoboMenu menu = menu(browser);
            // While the page is only started, item 0 is expected disabled and item 3 shown.
            assertFalse(menu.getItem(0).isEnabled());
            assertTrue(menu.getItem(3).isVisible());

            engine.getWebChromeClient().onReceivedTitle(webView, "Second Page");
            engine.getWebViewClient().onPageFinished(webView, secondPage);
            shadowOf(Looper.getMainLooper()).idle();
            // The received title becomes the action bar title.
            assertEquals("Second Page", browser.getSupportActionBar().getTitle().toString());
            menu = menu(browser);
            assertTrue(menu.getItem(0).isEnabled());
            assertFalse(menu.getItem(1).isEnabled());
            assertTrue(menu.getItem(2).isVisible());
            assertFalse(menu.getItem(3).isVisible());

            // Item 0 acts as back: it moves the WebView to firstPage, the earlier pushed entry,
            // after which item 0 is disabled and item 1 enabled.
            browser.onOptionsItemSelected(menu.getItem(0));
            menu = menu(browser);
            assertEquals(firstPage, webView.getUrl());
            assertFalse(menu.getItem(0).isEnabled());
            assertTrue(menu.getItem(1).isEnabled());

            // Item 1 acts as forward and returns to secondPage.
            browser.onOptionsItemSelected(menu.getItem(1));
            assertEquals(secondPage, webView.getUrl());
        } finally {
            // Stopping in finally frees the server's port even when an assertion above fails.
            server.stop();
        }
    }
}
