package com.allalin.twixlreader.controllers.base;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXInAppPurchasesKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXProject;

/**
 * Base of every screen: short forms of the TWXActivityKit helpers for this activity and the
 * hand-over of purchase results to the billing helper.
 */
public abstract class TWXBaseActivity extends AppCompatActivity {

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a laid-out window has the frame the bar heights are measured from.
        if (hasFocus) {
            TWXPreferences.setSystemBarHeight(TWXDeviceKit.getTotalSystemBarHeight(this), this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase flow is started on this activity, so its result comes back here.
        if (TWXInAppPurchasesKit.inAppBillingHelper == null || !TWXInAppPurchasesKit.inAppBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected String translate(@StringRes int resourceId) {
        return TWXTranslationKit.translate(this, resourceId);
    }

    protected void setBarTitle(CharSequence title) {
        TWXActivityKit.setBarTitle(this, getSupportActionBar(), title);
    }

    protected void setBarTitle(@StringRes int resourceId) {
        TWXActivityKit.setBarTitle(this, getSupportActionBar(), resourceId);
    }

    protected void configureWithProject(@Nullable TWXProject project) {
        TWXActivityKit.configureWithProject(this, getSupportActionBar(), null, project);
    }

    protected void configureWithProjectId(@Nullable String projectId) {
        TWXProject project = TextUtils.isEmpty(projectId) ? null : TWXContentRepository.projectById(projectId);
        // Overrides may expect a project, so an unknown one only gets the default colours.
        if (project != null) {
            configureWithProject(project);
        } else {
            TWXActivityKit.configureWithProject(this, getSupportActionBar(), null, null);
        }
    }

    protected void showEmptyViewIfNeeded(int numberOfItems, View normalView, View emptyView) {
        TWXActivityKit.showEmptyViewIfNeeded(this, numberOfItems, normalView, emptyView);
    }

    protected void hideNavigationTools() {
        TWXActivityKit.hideNavigationTools(this);
    }

    protected void showNavigationTools() {
        TWXActivityKit.showNavigationTools(this);
    }

    protected void installSettingsButton(Menu menu, @Nullable TWXProject project) {
        TWXActivityKit.installSettingsButton(this, menu, project);
    }

    protected void installShareButton(Menu menu, TWXCollection collection) {
        TWXProject project = collection.getProject();
        if (project != null && project.getAllowSocialSharing()) {
            TWXActivityKit.installShareButton(this, menu, project);
        }
    }

    protected void installTocButton(Menu menu, TWXCollection collection) {
        // The table of contents only lists something to choose with two or more entries.
        if (TWXContentRepository.allTocContentItemsForCollectionId(collection.getId()).size() > 1) {
            TWXActivityKit.installTocButton(this, menu, collection.getProject());
        }
    }
}
