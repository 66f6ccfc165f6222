package com.allalin.twixlreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXProject;

/**
 * Opens the app's screens and the system's share sheet. Screens are named by class name, so a
 * screen is reached as soon as it is declared in the manifest.
 */
public final class TWXNavigator {

    private static final String kBrowseCollectionActivity = "com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity";
    private static final String kDetailCollectionActivity = "com.allalin.twixlreader.controllers.reader.TWXDetailCollectionActivity";
    private static final String kSettingsActivity = "com.allalin.twixlreader.controllers.settings.TWXSettingsActivity";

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

    public static boolean navigateToSettingsForProject(@Nullable TWXProject project, Context context) {
        Intent intent = new Intent().setClassName(context, kSettingsActivity);
        if (project != null) {
            intent.putExtra("projectId", project.getId());
        }
        start(intent, context);
        return true;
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
