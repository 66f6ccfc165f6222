/*
 * Builds intents for the app's screens and for system actions, fills extras such as collectionId,
 * contentItemId and projectId that the target screens read back, and starts every one through
 * start. navigateToContentItem and navigateToRootCollection resolve collections through
 * TWXContentRepository and then defer to navigateToViewControllerForCollection, which picks the
 * detail or browse screen from the collection's open-as setting. navigateToLogin resets the user
 * session before it opens the login screen. All methods are static and take the caller's context,
 * which may or may not be an activity.
 */
package com.allalin.twixlreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity;
import com.allalin.twixlreader.controllers.reader.TWXDetailCollectionActivity;
import com.allalin.twixlreader.controllers.reader.TWXPDFActivity;
import com.allalin.twixlreader.controllers.reader.TWXPDFDownloadProgressActivity;
import com.allalin.twixlreader.controllers.reader.TWXWebBrowserViewController;
import com.allalin.twixlreader.controllers.reviewer.TWXLoginActivity;
import com.allalin.twixlreader.controllers.reviewer.TWXProjectsActivity;
import com.allalin.twixlreader.controllers.settings.TWXReportAProblemActivity;
import com.allalin.twixlreader.controllers.settings.TWXSettingsActivity;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXUserSession;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXUIWebview;
import com.allalin.twixlreader.views.entitlements.TWXEntitlementsDialog;

/**
 * Opens the app's screens and the system's share sheet.
 */
public final class TWXNavigator {


    /**
     * Private constructor: only static methods are used.
     */
    private TWXNavigator() {
    }

    public static void navigateToViewControllerForCollection(TWXCollection collection, @Nullable TWXContentItem initialContentItem, Context context) {
        // Only the value "detail", in any case, opens the detail screen; any other value, null
        // included, opens the browse screen.
        Class<?> screen = "detail".equalsIgnoreCase(collection.getOpenCollectionAs()) ? TWXDetailCollectionActivity.class : TWXBrowseCollectionActivity.class;
        Intent intent = new Intent(context, screen);
        intent.putExtra("collectionId", collection.getId());
        if (initialContentItem != null) {
            // Without an initial item the extra is left out entirely, so the target screen finds
            // no contentItemId.
            intent.putExtra("contentItemId", initialContentItem.getId());
        }
        start(intent, context);
    }

    /**
     * Opens what an item leads to: its target collection, the PDF screen for a pdf, otherwise the
     * item in the detail view of the given collection.
     */
    public static void navigateToContentItem(TWXContentItem contentItem, TWXCollection collection, Context context) {
        // A null or empty target id skips the lookup; a null lookup result also falls through to
        // the pdf and detail cases.
        TWXCollection targetCollection = TextUtils.isEmpty(contentItem.getTargetCollectionId()) ? null : TWXContentRepository.collectionById(contentItem.getTargetCollectionId());
        if (targetCollection != null) {
            navigateToViewControllerForCollection(targetCollection, null, context);
        } else if ("pdf".equalsIgnoreCase(contentItem.getContentType())) {
            // pdf items go to the download progress screen with only the item id; the collection
            // is not passed on.
            start(new Intent(context, TWXPDFDownloadProgressActivity.class).putExtra("contentItemId", contentItem.getId()), context);
        } else {
            Intent intent = new Intent(context, TWXDetailCollectionActivity.class);
            // This is the only branch that reads the collection, so it must be non-null whenever
            // the item has neither a target nor the pdf type.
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
        // The scheme test ignores case, so "HTTPS" counts too; a Uri without a scheme counts as no
        // web link.
        boolean isWebLink = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        // The marker may appear anywhere in the link, the query included, to send a web link
        // outside.
        if (isWebLink && !uri.toString().contains(TWXUIWebview.EXTERNAL_BROWSER_STRING)) {
            intent = new Intent(context, TWXWebBrowserViewController.class).putExtra("url", uri.toString());
            if (project != null) {
                intent.putExtra("projectId", project.getId());
            }
        } else {
            // ACTION_VIEW leaves the choice of app to the system; the project is not passed on in
            // this branch.
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        start(intent, context);
    }

    public static void navigateToCall(Context context, String url) {
        // Only a leading "callto:" is replaced, so "callto:123" becomes "tel:123" and a "tel:"
        // link passes unchanged. ACTION_DIAL fills in the dialer but does not place the call.
        start(new Intent(Intent.ACTION_DIAL, Uri.parse(url.replaceFirst("^callto:", "tel:"))), context);
    }

    public static void navigateToPDFController(String path, String password, String title, @Nullable TWXProject project, Context context) {
        Intent intent = new Intent(context, TWXPDFActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("password", password);
        intent.putExtra("title", title);
        // projectId is always put, as null when there is no project.
        intent.putExtra("projectId", project == null ? null : project.getId());
        start(intent, context);
    }

    public static void navigateToURLString(String url, @Nullable TWXProject project, Context context) {
        navigateToURL(Uri.parse(url), project, context);
    }

    public static void navigateToProjects(Context context) {
        start(new Intent(context, TWXProjectsActivity.class), context);
    }

    /**
     * Logs the reviewer out: the session ends and the login screen becomes the only screen.
     */
    public static void navigateToLogin(Context context) {
        // The session is reset before the intent is built, so the login screen starts with no
        // user.
        TWXUserSession.reset(context);
        Intent intent = new Intent(context, TWXLoginActivity.class);
        // CLEAR_TASK only works together with NEW_TASK; together they remove every screen of the
        // task below the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        start(intent, context);
    }

    public static boolean navigateToSettingsForProject(@Nullable TWXProject project, Context context) {
        Intent intent = new Intent(context, TWXSettingsActivity.class);
        if (project != null) {
            intent.putExtra("projectId", project.getId());
        }
        start(intent, context);
        // Always true once the screen has been started.
        return true;
    }

    public static void navigateToReportAProblemForProject(@Nullable TWXProject project, Context context) {
        Intent intent = new Intent(context, TWXReportAProblemActivity.class);
        if (project != null) {
            intent.putExtra("projectId", project.getId());
        }
        start(intent, context);
    }

    public static void navigateToShare(TWXContentItem contentItem, Context context) {
        String text = contentItem.getSharingText();
        // A missing or empty sharing text falls back to the title text.
        if (text == null || text.isEmpty()) {
            text = contentItem.getTitleText();
        }
        if (contentItem.getArticleUrl() != null && !contentItem.getArticleUrl().isEmpty()) {
            // Example: sharing text "Read this" and article URL "u" give "Read this u".
            text = text + " " + contentItem.getArticleUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, contentItem.getTitleText());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser with a null title shows the system's default chooser each time, so no
        // remembered default app is used.
        start(Intent.createChooser(intent, null), context);
    }

    /** Opens the downloaded file of a pdf item, titled like the item's download screen. */
    public static void navigateToPDFControllerForContentItem(TWXContentItem contentItem, Context context) {
        // A null or empty title text falls back to the item's name.
        String title = TextUtils.isEmpty(contentItem.getTitleText()) ? contentItem.getName() : contentItem.getTitleText();
        // The password is empty, and the path comes from localURL, so the file is expected to be
        // on the device already.
        navigateToPDFController(contentItem.localURL(context), "", title, contentItem.getProject(), context);
    }

    public static void navigateToEntitlementsForProject(@Nullable TWXProject project, Context context) {
        // Without a project nothing is shown.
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
