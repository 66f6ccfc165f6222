/*
 * WebView for project content, with JavaScript, DOM storage, databases, file access and multiple
 * windows enabled, that reports page events to an optional TWXCallbackWebView. Load start, load
 * end, load errors and page titles are each posted to the main thread through Needle. They are
 * forwarded only if webViewCallback is set at that moment. A request to open a new window never
 * gets one. Instead, the tapped link goes to TWXNavigator together with this view's project and
 * context.
 */
package com.allalin.twixlreader.views.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallbackWebView;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXProject;

import needle.Needle;

@SuppressLint("SetJavaScriptEnabled")
public final class TWXWebView extends WebView {

    private Context mContext;

    //MARK: Public callback variables
    public TWXCallbackWebView webViewCallback;

    private TWXWebChromeClient mWebChromeClient;

    private TWXProject project;

    /**
     * init runs before project is stored. That order works because project is read only later,
     * when a page asks for a new window.
     */
    public TWXWebView(Context context, TWXProject project) {
        super(context, null);
        init(context);
        this.project = project;
    }

    @SuppressWarnings("all")
    public void init (Context context) {
        mContext = context;

        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted (WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Needle.onMainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (webViewCallback != null) {
                            webViewCallback.onStartLoading();
                        }
                    }
                });
            }

            @Override
            public void onPageFinished (WebView view, String url) {
                super.onPageFinished(view, url);
                Needle.onMainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (webViewCallback != null) {
                            webViewCallback.onFinishedLoading();
                        }
                    }
                });
            }

            // WebView calls this overload only from Marshmallow on, and the error is forwarded as
            // its toString text.
            @Override
            public void onReceivedError (WebView view, WebResourceRequest request, final WebResourceError error) {
                super.onReceivedError(view, request, error);
                Needle.onMainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (webViewCallback != null) {
                            webViewCallback.onError(error.toString());
                        }
                    }
                });
            }
        });

        WebSettings webSettings = this.getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true);
        // Pages loaded from file URLs still may not read content from other origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDatabaseEnabled(true);
        // With multiple windows supported, links that target a new window reach onCreateWindow in
        // the chrome client instead of loading in place.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        this.requestFocus(View.FOCUS_DOWN);

        // Remote debugging of web contents exists only from KitKat on, so older versions skip this
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setWebContentsDebuggingEnabled(true);
        }

        //Webchrome client
        mWebChromeClient = new TWXWebChromeClient();
        this.setWebChromeClient(mWebChromeClient);
    }

    private class TWXWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt (String origin, GeolocationPermissions.Callback callback) {
            TWXLogger.debug("onGeolocationPermissionShowPrompt");
            // Grants the origin location access for this request. The final false means the choice
            // is not remembered.
            callback.invoke(origin, true, false);
        }

        @Override
        public boolean onConsoleMessage (ConsoleMessage consoleMessage) {
            TWXLogger.debug("onConsoleMessage: " + consoleMessage.message());
            // Returning false lets WebView also apply its default console handling after the
            // message is logged.
            return false;
        }

        @Override
        public boolean onCreateWindow (WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // For a tapped link, the hit-test extra holds its URL, which becomes the navigation
            // target.
            HitTestResult result = view.getHitTestResult();
            try {
                Uri uri = Uri.parse(result.getExtra());
                TWXNavigator.navigateToURL(uri, project, mContext);
            }
            catch (Exception e) {
                // If parsing or navigation fails, the failure is logged with a translated message
                // and the raw extra.
                TWXLogger.error(TWXTranslationKit.translate(mContext, R.string.error_failed_to_navigate_to_url) + ": " + result.getExtra(), e);
            }
            // Returning false tells WebView that no window was created, so resultMsg is never
            // sent.
            return false;
        }

        @Override
        public void onReceivedTitle (WebView view, final String title) {
            Needle.onMainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (webViewCallback != null) {
                        webViewCallback.onReceivedTitle(title);
                    }
                }
            });
        }
    }
}
