/*
 * Tests the paywall that guards a paid collection or item against the sample project. It checks
 * which options it lists with and without a sellable product, and how a purchase, a simulated
 * purchase or a refused one shows up in the platform's purchase and application requests. It also
 * checks how the sign-in form keeps and clears the project's entitlement token. The paid store,
 * the dialog and the cached settings are static, so they are reset after each test.
 */
package com.allalin.twixlreader.controllers.reader;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.TWXTestPlatform;
import com.allalin.twixlreader.shared.inappbilling.TWXPaidStore;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.entitlements.TWXEntitlementsDialog;
import com.allalin.twixlreader.views.entitlements.TWXEntitlementsUtil;
import com.allalin.twixlreader.views.paywall.TWXEntitlementsButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static com.allalin.twixlreader.TWXTestKit.loadSampleProject;
import static com.allalin.twixlreader.TWXTestKit.waitFor;
import static com.allalin.twixlreader.TWXTestKit.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TWXPaywallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TWXTestPlatform platform = new TWXTestPlatform(false);

    @Before
    public void loadProject() throws Exception {
        loadSampleProject();
    }

    @After
    public void resetStoreAndDialog() throws Exception {
        TWXPaidStore.reset();
        // The dialog is kept in a static field; a later test must not close this test's one.
        TWXEntitlementsDialog.alert = null;
        // These settings stay cached for the whole run, so they are set back to fixed values and a
        // test that changes them does not carry over into the next.
        TWXReaderSettings.getSettings(app).put("twxAppBuildType", "");
        TWXReaderSettings.getSettings(app).put("twxTwixlVersion", "2.5");
    }

    private TWXDetailCollectionActivity open(String collectionId) {
        Intent intent = new Intent(app, TWXDetailCollectionActivity.class).putExtra("collectionId", collectionId);
        // The first visit stores the display mode and opens the screen again.
        Robolectric.buildActivity(TWXDetailCollectionActivity.class, intent).setup();
        return Robolectric.buildActivity(TWXDetailCollectionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static TWXPaywallView paywall(TWXDetailCollectionActivity activity) {
        return find(activity.findViewById(android.R.id.content), TWXPaywallView.class);
    }

    /** The texts of the option rows, once the options are loaded. */
    private static List<String> options(TWXPaywallView paywall) throws Exception {
        final ListView list = find(paywall, ListView.class);
        // Waits until the list is shown and has rows. Each row is then built fresh through
        // getView, with no recycled view, and only its visible children are read, each as a
        // TextView.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (row.getChildAt(j).getVisibility() == View.VISIBLE) {
                    texts.add(((TextView) row.getChildAt(j)).getText().toString());
                }
            }
        }
        return texts;
    }

    private static void tap(TWXPaywallView paywall, int position) {
        ListView list = find(paywall, ListView.class);
        // Passing the fresh row, with the position as both position and id, runs the list's item
        // click listener as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void paidCollectionShowsOptionsTheUnpaidStoreCannotSell() throws Exception {
        TWXDetailCollectionActivity activity = open("issue-2");
        TWXPaywallView paywall = paywall(activity);
        // With no product sold, every option reads "is not available" and the close button is
        // hidden.
        assertEquals("[Issue 2 is not available, 1 month is not available, 1 year is not available]", options(paywall).toString());
        assertEquals(View.INVISIBLE, paywall.findViewById(R.id.my_close_button).getVisibility());
        assertEquals("Sign in", find(paywall, TWXEntitlementsButton.class).getText().toString());

        tap(paywall, 0);
        shadowOf(Looper.getMainLooper()).idle();
        boolean refused = false;
        // A refusal leaves only a log line. Finding one that names the product shows the tap
        // reached the purchase path, yet no purchase request was sent and the paywall is still
        // attached.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            refused |= item.msg.startsWith("Purchase option not available") && item.msg.contains("com.example.sample.issue2");
        }
        assertTrue(refused);
        assertFalse(TWXContentRepository.collectionById("issue-2").isPurchased(app));
        assertTrue(platform.server.received("purchase").isEmpty());
        assertTrue(paywall.getParent() != null);
    }

    @Test
    public void aPaidAnswerRegistersThePurchaseAndUnlocks() throws Exception {
        // Selling the product at a price makes its option a buy line carrying that price.
        TWXPaidStore.sell("com.example.sample.issue2", "€0.99");
        TWXDetailCollectionActivity activity = open("issue-2");
        final TWXPaywallView paywall = paywall(activity);
        assertEquals("Buy Issue 2 for €0.99", options(paywall).get(0));

        tap(paywall, 0);
        // The paywall's removal, the project reload request and the collection becoming free all
        // happen asynchronously, so the test awaits them together.
        waitFor(() -> paywall.getParent() == null && !platform.server.received("application").isEmpty()
                && TWXContentRepository.collectionById("issue-2").isFree());
        // The transactions field is a JSON array string. Stripping the leading [ and trailing ]
        // leaves a single object to parse.
        JSONObject transaction = new JSONObject(platform.server.received("purchase").get(0).getString("transactions").replaceAll("^\\[|\\]$", ""));
        assertEquals("com.example.sample.issue2", transaction.getString("product_identifier"));
        assertTrue(TWXPreferences.isRegisteredAsPurchase("com.example.sample.issue2", app));
        assertNull(paywall(activity));
    }

    @Test
    public void simulatedPurchasesShowTheTestMessageAndRegisterNothing() throws Exception {
        // With the android-test build type, a tapped option shows a message titled with the
        // option's name and registers no purchase.
        TWXReaderSettings.getSettings(app).put("twxAppBuildType", "android-test");
        TWXDetailCollectionActivity activity = open("issue-2");
        final TWXPaywallView paywall = paywall(activity);
        assertEquals(3, options(paywall).size());

        tap(paywall, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1 month", alert.getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The paywall completes, the project reloads, and the still unpaid collection is locked again.
        waitFor(() -> platform.server.received("application").size() == 2 && paywall.getParent() != null);
        assertTrue(platform.server.received("purchase").isEmpty());
    }

    @Test
    public void anItemPaywallOffersTheItemAndTheSubscriptions() throws Exception {
        Intent intent = new Intent(app, TWXPDFDownloadProgressActivity.class).putExtra("contentItemId", "pdf-report");
        TWXPDFDownloadProgressActivity activity = Robolectric.buildActivity(TWXPDFDownloadProgressActivity.class, intent).setup().get();
        TWXPaywallView paywall = find(activity.findViewById(android.R.id.content), TWXPaywallView.class);
        assertEquals("[Annual Report is not available, 1 month is not available, 1 year is not available]", options(paywall).toString());

        // An item bought before is not offered again.
        TWXPreferences.registerPurchase("com.example.sample.report", app);
        paywall.configureWithContentItem(TWXContentRepository.contentItemById("pdf-report"), true, error -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1 month is not available, 1 year is not available]", options(paywall).toString());
    }

    /** Sends the dialog's web form to the sign-in server, as the web view would; true: the web view does not load it. */
    private static boolean submit(String url) {
        WebView form = TWXEntitlementsDialog.alert.findViewById(R.id.wvEntitlementsSignup);
        // Works only while the dialog exists, because the web view is looked up through the static
        // alert.
        return shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, url);
    }

    private static String shownUrl() {
        WebView form = TWXEntitlementsDialog.alert.findViewById(R.id.wvEntitlementsSignup);
        // Idling the main looper first lets loads posted by the client show up in the last loaded
        // URL.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(form).getLastLoadedUrl();
    }

    @Test
    public void signingInKeepsATokenThatUnlocksNothingAndSigningOutClearsIt() throws Exception {
        TWXDetailCollectionActivity activity = open("issue-2");
        final TWXPaywallView paywall = paywall(activity);
        find(paywall, TWXEntitlementsButton.class).performClick();
        assertTrue(shownUrl().startsWith(platform.server.getBaseUrl() + "/entitlements?do=signin_form&uuid="));

        submit(platform.server.getBaseUrl() + "/entitlements?do=signin&username=subscriber&password=subscriber-pass");
        waitFor(() -> shownUrl().contains("do=signin_succeeded&token="));
        // The token is read right after sign-in succeeds. The tp-close link then closes the form
        // and the project reloads.
        final String token = TWXContentRepository.projectById("sample-project").getEntitlementToken();
        submit("tp-close://self");
        // The project reloads with the token; the sign-in stand-in unlocks no paid content.
        waitFor(() -> platform.server.received("application").size() == 2);
        // One more load gives a third application request, which must carry the stored token; the
        // collection stays paid and the paywall stays.
        loadSampleProject();
        assertEquals(token, platform.server.received("application").get(2).getString("entitlement_token"));
        assertFalse(TWXContentRepository.collectionById("issue-2").isFree());
        assertTrue(paywall(activity) != null);

        // Signed in, the form shows the account page, whose sign-out link clears the token.
        TWXProject project = TWXContentRepository.projectById("sample-project");
        TWXNavigator.navigateToEntitlementsForProject(project, activity);
        assertTrue(shownUrl().contains("do=signin_form") && shownUrl().contains("token=" + token));
        // The form's URL carries the token. The clear-token link must both close the dialog and
        // leave the project's token empty.
        submit("tp-entitlements-clear-token://self");
        assertFalse(TWXEntitlementsDialog.alert.isShowing());
        assertTrue(TextUtils.isEmpty(TWXContentRepository.projectById("sample-project").getEntitlementToken()));
    }

    @Test
    public void aRefusedSignInShowsTheErrorPageAndKeepsNoToken() throws Exception {
        TWXDetailCollectionActivity activity = open("issue-2");
        find(paywall(activity), TWXEntitlementsButton.class).performClick();
        submit(platform.server.getBaseUrl() + "/entitlements?do=signin&username=subscriber&password=wrong");
        waitFor(() -> shownUrl().contains("do=signin_error&error=Unauthorized"));
        assertTrue(TWXEntitlementsDialog.alert.isShowing());
        // After a refused sign-in the token stays null, not merely empty.
        assertNull(TWXContentRepository.projectById("sample-project").getEntitlementToken());

        // The form's own links stay with the app, and a mail link in it does no harm.
        assertTrue(submit("tp-entitlements-signin://self"));
        assertTrue(shownUrl().contains("do=signin_form"));
        submit("mailto:help@example.com");
        assertTrue(TWXEntitlementsDialog.alert.isShowing());
    }

    @Test
    public void theFormRanksALaterReaderVersionHigher() throws Exception {
        TWXProject project = TWXContentRepository.projectById("sample-project");
        TWXReaderSettings.getSettings(app).put("twxTwixlVersion", "2.10");
        // 2.10 must rank below 3.0, although running the digits together would put 210 above 30.
        String older = Uri.parse(TWXEntitlementsUtil.urlForAction(project, "signin_form", app)).getQueryParameter("twixl_version");
        TWXReaderSettings.getSettings(app).put("twxTwixlVersion", "3.0");
        String newer = Uri.parse(TWXEntitlementsUtil.urlForAction(project, "signin_form", app)).getQueryParameter("twixl_version");
        assertTrue(Integer.parseInt(older) < Integer.parseInt(newer));
    }
}
