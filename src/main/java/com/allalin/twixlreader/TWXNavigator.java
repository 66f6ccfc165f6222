package com.allalin.twixlreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXUserSession;
import com.allalin.twixlreader.views.entitlements.TWXEntitlementsDialog;

/**
 * Opens the app's screens and the system's share sheet. Screens are named by class name, so a
 * screen is reached as soon as it is declared in the manifest.
 */
public final class TWXNavigator {

    private static final String kBrowseCollectionActivity = "com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity";
    private static final String kDetailCollectionActivity = "com.allalin.twixlreader.controllers.reader.TWXDetailCollectionActivity";
    private static final String kPDFDownloadProgressActivity = "com.allalin.twixlreader.controllers.reader.TWXPDFDownloadProgressActivity";
    private static final String kWebBrowserActivity = "com.allalin.twixlreader.controllers.reader.TWXWebBrowserViewController";
    private static final String kLoginActivity = "com.allalin.twixlreader.controllers.reviewer.TWXLoginActivity";
    private static final String kProjectsActivity = "com.allalin.twixlreader.controllers.reviewer.TWXProjectsActivity";
    private static final String kSettingsActivity = "com.allalin.twixlreader.controllers.settings.TWXSettingsActivity";
    private static final String kPDFActivity = "com.allalin.twixlreader.controllers.reader.TWXPDFActivity";
    private static final String kReportAProblemActivity = "com.allalin.twixlreader.controllers.settings.TWXReportAProblemActivity";
    // The mark of links for the external browser: TWXUIWebview.EXTERNAL_BROWSER_STRING, whose class
    // needs the detail pages to compile.
    private static final String kExternalBrowserMarker = "tp-browser=external";

    private TWXNavigator() {
    }

    public static void navigateToViewControllerForCollection(TWXCollection collection, @Nullable TWXContentItem initialContentItem, Context context) {
        String screen = "detail".equalsIgnoreCase(collection.getOpenCollectionAs()) ? kDetailCollectionActivity : kBrowseCollectionActivity;
        Intent intent = new Intent().setClassName(context, screen);
        intent.putExtra("collectionId", collection.getId());
        if (initialContentItem != null) {
            intent.putExtra("contentItemId", initialContentItem.getId());
        }
        start(intent, context);
    }

    /**
     * Opens what an item leads to: its target collection, the PDF screen for a pdf, otherwise the
     * item in the detail view of the given collection.
     */
    public static void navigateToContentItem(TWXContentItem contentItem, TWXCollection collection, Context context) {
        TWXCollection targetCollection = TextUtils.isEmpty(contentItem.getTargetCollectionId()) ? null : TWXContentRepository.collectionById(contentItem.getTargetCollectionId());
        if (targetCollection != null) {
            navigateToViewControllerForCollection(targetCollection, null, context);
        } else if ("pdf".equalsIgnoreCase(contentItem.getContentType())) {
            start(new Intent().setClassName(context, kPDFDownloadProgressActivity).putExtra("contentItemId", contentItem.getId()), context);
        } else {
            Intent intent = new Intent().setClassName(context, kDetailCollectionActivity);
            intent.putExtra("collectionId", collection.getId());
            intent.putExtra("contentItemId", contentItem.getId());
            start(intent, context);
        }
    }

    public static void navigateToRootCollection(TWXProject project, Context context) {
        TWXCollection rootCollection = TWXContentRepository.rootCollectionForProjectId(project.getId());
        if (rootCollection != null) {
            navigateToViewControllerForCollection(rootCollection, null, context);
        }
    }

    /**
     * Web pages open in the in-app browser; other schemes, and links marked for the external
     * browser, go to the app the system picks.
     */
    public static void navigateToURL(Uri uri, @Nullable TWXProject project, Context context) {
        Intent intent;
        boolean isWebLink = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        if (isWebLink && !uri.toString().contains(kExternalBrowserMarker)) {
            intent = new Intent().setClassName(context, kWebBrowserActivity).putExtra("url", uri.toString());
            if (project != null) {
                intent.putExtra("projectId", project.getId());
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        start(intent, context);
    }

    public static void navigateToCall(Context context, String url) {
        start(new Intent(Intent.ACTION_DIAL, Uri.parse(url.replaceFirst("^callto:", "tel:"))), context);
    }

    public static void navigateToPDFController(String path, String password, String title, @Nullable TWXProject project, Context context) {
        Intent intent = new Intent().setClassName(context, kPDFActivity);
        intent.putExtra("path", path);
        intent.putExtra("password", password);
        intent.putExtra("title", title);
        intent.putExtra("projectId", project == null ? null : project.getId());
        start(intent, context);
    }

    public static void navigateToURLString(String url, @Nullable TWXProject project, Context context) {
        navigateToURL(Uri.parse(url), project, context);
    }

    public static void navigateToProjects(Context context) {
        start(new Intent().setClassName(context, kProjectsActivity), context);
    }

    /**
     * Logs the reviewer out: the session ends and the login screen becomes the only screen.
     */
    public static void navigateToLogin(Context context) {
        TWXUserSession.reset(context);
        Intent intent = new Intent().setClassName(context, kLoginActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        start(intent, context);
    }

    public static boolean navigateToSettingsForProject(@Nullable TWXProject project, Context context) {
        Intent intent = new Intent().setClassName(context, kSettingsActivity);
        if (project != null) {
            intent.putExtra("projectId", project.getId());
        }
        start(intent, context);
        return true;
    }

    public static void navigateToReportAProblemForProject(@Nullable TWXProject project, Context context) {
        Intent intent = new Intent().setClassName(context, kReportAProblemActivity);
        if (project != null) {
            intent.putExtra("projectId", project.getId());
        }
        start(intent, context);
    }

    public static void navigateToShare(TWXContentItem contentItem, Context context) {
        String text = contentItem.getSharingText();
        if (text == null || text.isEmpty()) {
            text = contentItem.getTitleText();
        }
        if (contentItem.getArticleUrl() != null && !contentItem.getArticleUrl().isEmpty()) {
            text = text + " " + contentItem.getArticleUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, contentItem.getTitleText());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(Intent.createChooser(intent, null), context);
    }

    /** Opens the downloaded file of a pdf item, titled like the item's download screen. */
    public static void navigateToPDFControllerForContentItem(TWXContentItem contentItem, Context context) {
        String title = TextUtils.isEmpty(contentItem.getTitleText()) ? contentItem.getName() : contentItem.getTitleText();
        navigateToPDFController(contentItem.localURL(context), "", title, contentItem.getProject(), context);
    }

    public static void navigateToEntitlementsForProject(@Nullable TWXProject project, Context context) {
        if (project != null) {
            TWXEntitlementsDialog.show(project, false, context);
        }
    }

    public static void navigateToEmailSheet(Uri mailtoUri, Context context) {
        // A chooser, so a device without a mail app shows a notice instead of failing.
        start(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, mailtoUri), null), context);
    }

    private static void start(Intent intent, Context context) {
        // Views and tasks may pass a context that is no activity; that needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
