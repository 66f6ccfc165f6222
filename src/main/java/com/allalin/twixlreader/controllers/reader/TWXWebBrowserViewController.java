/*
 * Shows the URL from the launching intent in a TWXWebView, with back, forward, reload and stop
 * actions in the bar. onCreate looks up the optional project, builds the view and starts the load.
 * The web view then reports progress through the TWXCallbackWebView methods, which set isLoading
 * and invalidate the menu. onPrepareOptionsMenu reads isLoading and the view's history to enable
 * items and swap stop with reload, and onOptionsItemSelected passes each tap back to the web view.
 */
package com.allalin.twixlreader.controllers.reader;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallbackWebView;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXDrawableKit;
import com.allalin.twixlreader.shared.kits.TWXMenuItemKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.base.TWXWebView;

public final class TWXWebBrowserViewController extends TWXBaseActivity implements TWXCallbackWebView {

    /**
     * Null when the intent has no projectId or the repository finds none; it is passed on as is to
     * the bar setup and the web view.
     */
    private TWXProject project;
    private TWXWebView mWebView;
    /**
     * Set by onStartLoading, cleared by onFinishedLoading and onError, and read only when the menu
     * is prepared.
     */
    private boolean isLoading = false;

    /**
     * Assigned in onCreateOptionsMenu, which the framework runs before onPrepareOptionsMenu reads
     * them.
     */
    private MenuItem mMenuBack, mMenuForward, mMenuReload, mMenuStop;

    /**
     * Ids given to menu.add and matched in onOptionsItemSelected; they must stay distinct or a tap
     * would reach the wrong branch.
     */
    private int kBackMenuId = 0;
    private int kForwardMenuId = 1;
    private int kReloadMenuId = 2;
    private int kStopMenuId = 3;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");
        String projectId = getIntent().getStringExtra("projectId");

        project = null;
        if (!TextUtils.isEmpty(projectId)) project = TWXContentRepository.projectById(projectId);

        // The loading text stays until onReceivedTitle replaces it with the page title.
        setBarTitle(R.string.loading);
        configureWithProject(project);

        RelativeLayout rl = new RelativeLayout(this);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.setBackgroundColor(Color.WHITE);

        mWebView = new TWXWebView(this, project);
        // The callback is attached before loadUrl so the first start-of-load event reaches this
        // activity.
        mWebView.webViewCallback = this;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.addView(mWebView, layoutParams);

        mWebView.loadUrl(url);

        setContentView(rl, lParams);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {

        int appTintColor = TWXReaderSettings.navBarTintColor(this);
        // A project's tint overrides the reader default; the stored value has no leading hash, so
        // 336699 is parsed as #336699.
        if (project != null) {
            appTintColor = Color.parseColor("#" + project.getAppTintColor());
        }

        // One placement value is chosen by device type and applied to all four items.
        int showAsAction = TWXDeviceKit.isPhone(this) ? MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW : MenuItem.SHOW_AS_ACTION_IF_ROOM;

        mMenuBack = menu.add(Menu.NONE, kBackMenuId, 0, translate(R.string.webview_back_button_title));
        mMenuBack.setIcon(R.mipmap.ic_arrow_back);
        TWXDrawableKit.setTintColor(mMenuBack.getIcon(), appTintColor);

        mMenuBack.setShowAsAction(showAsAction);

        mMenuForward = menu.add(Menu.NONE, kForwardMenuId, 0, translate(R.string.webview_forward_button_title));
        mMenuForward.setIcon(R.mipmap.ic_arrow_forward);
        TWXDrawableKit.setTintColor(mMenuForward.getIcon(), appTintColor);

        mMenuForward.setShowAsAction(showAsAction);

        mMenuReload = menu.add(Menu.NONE, kReloadMenuId, 0, translate(R.string.webview_reload_button_title));
        mMenuReload.setIcon(R.mipmap.ic_refresh);
        TWXDrawableKit.setTintColor(mMenuReload.getIcon(), appTintColor);

        mMenuReload.setShowAsAction(showAsAction);

        mMenuStop = menu.add(Menu.NONE, kStopMenuId, 0, translate(R.string.webview_stop_button_title));
        mMenuStop.setIcon(R.mipmap.ic_stop);
        TWXDrawableKit.setTintColor(mMenuStop.getIcon(), appTintColor);

        mMenuStop.setShowAsAction(showAsAction);

        return true;
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {

        // While loading, back and forward are disabled and stop replaces reload; otherwise back
        // and forward follow the history, so on the first page back is disabled.
        if (isLoading) {
            TWXMenuItemKit.setEnabled(mMenuBack, false);
            TWXMenuItemKit.setEnabled(mMenuForward, false);
            mMenuStop.setVisible(true);
            mMenuReload.setVisible(false);
        } else {
            TWXMenuItemKit.setEnabled(mMenuBack, mWebView.canGoBack());
            TWXMenuItemKit.setEnabled(mMenuForward, mWebView.canGoForward());
            mMenuStop.setVisible(false);
            mMenuReload.setVisible(true);
        }

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == kBackMenuId) {
            mWebView.goBack();
        } else if (item.getItemId() == kForwardMenuId) {
            mWebView.goForward();
        } else if (item.getItemId() == kReloadMenuId) {
            mWebView.reload();
        } else if (item.getItemId() == kStopMenuId) {
            mWebView.stopLoading();
        } else {
            // Unknown ids return false so other handlers can take them.
            result = false;
        }
        return result;
    }

    @Override public void onReceivedTitle(String title) {
        setBarTitle(title);
        configureWithProject(project);
    }

    @Override public void onStartLoading() {
        // Invalidating makes the framework run onPrepareOptionsMenu again with the new isLoading
        // value.
        isLoading = true;
        supportInvalidateOptionsMenu();
    }

    @Override public void onFinishedLoading() {
        isLoading = false;
        supportInvalidateOptionsMenu();
    }

    @Override public void onError(String error) {
        // The error text is not shown; the load is treated as ended so reload returns.
        isLoading = false;
        supportInvalidateOptionsMenu();
    }

}
