package com.allalin.twixlreader.views.entitlements;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.distributionplatform.TWXEntitlementsSigninTask;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.base.TWXProgressHUD;

/**
 * Shows the entitlements web form in an AlertDialog. The project and context from the latest
 * show() call are kept in static fields so that handleUrls() and dismiss() can use them, and only
 * one dialog is tracked at a time.
 */
public class TWXEntitlementsDialog {

    private static TWXProject  mProject;
    private static Context     mContext;
    public static final String ENTITLEMENTS_SIGNIN                          // 'Sign in'-button in entitlements form is pressed
                                   = "tp-entitlements-signin://self";
    public static final String ENTITLEMENTS_REGISTER                        // 'Register'-button in entitlements form is pressed
                                   = "tp-entitlements-register://self";
    public static final String ENTITLEMENTS_DIALOG_CLOSE = "tp-close://self"; // 'close'-button in entitlements form is pressed
    public static final String ENTITLEMENTS_CLEAR_TOKEN                       //    entitlements token should be cleared
                                   = "tp-entitlements-clear-token://self";
         public static final String ACTION_SIGNIN = "signin";
         public static AlertDialog alert;

        private void TWXEntitlementsDialog()
        {
        }

        /**
         * Each call replaces any dialog already tracked in alert. A forced signup form or a
         * project that requires entitlements makes the dialog non-cancelable.
         */
        public static void show(final TWXProject project, boolean forcedSignupForm, final Context context)
        {
            mContext = context;
            mProject = project;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            boolean isTablet = TWXDeviceKit.isTablet(context);

            // Phones use 80% of each screen side; for example, 1080x1920 gives 864x1536.
            int w = (int) (TWXDeviceKit.getScreenWidth(context) * 0.80);
            int h = (int) (TWXDeviceKit.getScreenHeight(context) * 0.80);
            // On tablets both sides come from the shorter screen side, so the web view is square;
            // for example, 2560x1600 gives 1280x1280 in either orientation.
            if (isTablet) { // if a tablet, always return sizes for portrait mode
                if (TWXDeviceKit.getScreenHeight(context) > TWXDeviceKit.getScreenWidth(context)) { // this is already portrait mode, so base both sizes on the width
                    w = (int) (TWXDeviceKit.getScreenWidth(context) * 0.80);
                    h = (int) (TWXDeviceKit.getScreenWidth(context) * 0.80);
                }
                else { // tablet in landscape, so use switched parameters so it match portrait mode
                    w = (int) (TWXDeviceKit.getScreenHeight(context) * 0.80);
                    h = (int) (TWXDeviceKit.getScreenHeight(context) * 0.80);
                }
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View entitlementsFormLayout = inflater.inflate(R.layout.layout_entitlements, null);
            builder.setView(entitlementsFormLayout);

            final WebView wvSignup = entitlementsFormLayout.findViewById(R.id.wvEntitlementsSignup);
            ViewGroup.LayoutParams layoutParams = wvSignup.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            wvSignup.setLayoutParams(layoutParams);
            wvSignup.getSettings().setJavaScriptEnabled(true);
            wvSignup.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The form's own tp- links are handled by handleUrls() alone; the WebView
                    // still loads every other url itself after handleUrls() has acted on it.
                    TWXEntitlementsDialog.handleUrls(url, view);
                    return url.startsWith("tp-");
                }
            });
            // The token is only appended when it is non-empty, so a project without a token gets
            // the plain sign-in form.
            String url = TWXEntitlementsUtil.urlForAction(project, "signin_form", "token", project.getEntitlementToken(), context);
            wvSignup.loadUrl(url);

            // A non-cancelable dialog ignores the back button and outside touches, so only the
            // form's close or clear-token links can close it, through dismiss().
            if (forcedSignupForm || project.isEntitlementsRequired()) {
                // Disable 'go back button' when entitlements are required
                builder.setCancelable(false);
            }
            else {
                builder.setCancelable(true);
            }
            // Dismissing the previous dialog keeps the static field pointing at the one that is
            // visible.
            if(alert!=null) {
                alert.dismiss();
            }
            alert = builder.create();
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });


            alert.show();

            //==== code to change position and size of AlertDialog ====
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window is 50 px larger than the web view in each direction, for example 914x1586
            // for an 864x1536 web view.
            alert.getWindow().setLayout(w+50, h+50); // set size and add a bit for webview padding

        }

        /**
         * Handler for incoming urls. If the url is a button in the entitlements form,
         * we need to do something. All other urls are handled based on their 'do' parameter.
         *
         * @param url the url from the webview
         */
        public static void handleUrls(String url, WebView webView)
        {
            // The special urls are matched as exact whole strings, so a variant with a query or
            // trailing path falls through to the 'do' parameter branch.
            Uri uri = Uri.parse(url);
            if (url.equals(ENTITLEMENTS_SIGNIN)) {
                // The 'sign in' button in the entitlements signup form is pressed
                String signinFormUrl = TWXEntitlementsUtil.urlForAction(mProject,"signin_form","token", mProject.getEntitlementToken(),mContext);
                loadUrl(webView, signinFormUrl);// load 'sign-in' part of entitlements form
            }
            else if (url.equals(ENTITLEMENTS_REGISTER)) {
                // nothing to do here, user will see full registration form
            }
            else if (url.equals(ENTITLEMENTS_DIALOG_CLOSE)) {

                dismiss();
            }
            else if (url.equals(ENTITLEMENTS_CLEAR_TOKEN)) {

                mProject.clearEntitlementToken();
                dismiss();
            }
            else {
                // A url without a 'do' parameter (a mail or phone link has no query at all) leaves
                // action empty, and nothing further is done here.
                String action = "";
                if (!uri.isHierarchical() || uri.getQueryParameter("do") == null) {
                    action = "";
                }
                else {
                    action = uri.getQueryParameter("do");
                }

                // Called via sign-in button press (this could be a register or sign in)
                if (!action.equals("")) {
                    if (action.equals(ACTION_SIGNIN)) { // do a regular signin
                        TWXProgressHUD.showMessage(R.string.loading, mContext);
                        // The project id and the full form url, including its query, are passed to
                        // the sign-in task. Its completion then loads either the success page or
                        // the error page into the same web view.
                        TWXEntitlementsSigninTask.signin(mProject.getId(), uri, mContext, new TWXCallbackCompletion()
                        {
                            @Override
                            public void complete(String errorMessage)
                            {
                                TWXProgressHUD.dismiss();
                                String urlToLoad = "";
                                // A null or empty error message counts as a successful sign-in.
                                // The token read here is the one stored by the sign-in task.
                                if (TextUtils.isEmpty(errorMessage)) {
                                    String token = mProject.getEntitlementToken();
                                    urlToLoad =
                                        TWXEntitlementsUtil.urlForAction(mProject, "signin_succeeded", "token", token, mContext);
                                }
                                else {
                                    urlToLoad =
                                        TWXEntitlementsUtil.urlForAction(mProject, "signin_error", "error", errorMessage, mContext);
                                }
                                if (!TextUtils.isEmpty(urlToLoad)) {
                                    loadUrl(webView, urlToLoad);
                                }
                            }
                        });
                    } else {

                        // unknown action, just load the url in the webview
                        loadUrl(webView, url);


                    }
                }
            }
        }


    /**
     * Dismiss the entitlements form, unless entitlements are required
     * and no entitlements token is available
     */
    private static void dismiss()
    {
        // Dismiss alert only if project does not require entitlements,
        // or if the signing in process was successful ...
        String token = mProject.getEntitlementToken();
        // If entitlements are required and there is no token, the dialog stays open. For that
        // reason, clearing the token on such a project never closes the form.
        if (mProject.isEntitlementsRequired() &&  TextUtils.isEmpty(token)) {
            // An empty token is not supported as entitlements are required for this project.
            return;
        }

        // Close the dialog
        if (alert!= null && alert.isShowing()) {
            alert.dismiss();
        }
    }

    /**
     * Posting to the view runs loadUrl on the thread that owns the WebView, whichever thread the
     * caller is on.
     */
    private static void loadUrl(final WebView wv, final String url)
    {

        wv.post(new Runnable()
        {
            public void run()
            {
                wv.loadUrl(url);


            }
        });


    }



}
