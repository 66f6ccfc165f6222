/*
 * A deprecated activity that adds nothing beyond the base onCreate, and declares fields for an
 * action, a web view, an entitlements URL and style, and a required flag.
 */
package com.allalin.twixlreader.controllers.reader;

import android.os.Bundle;
import android.webkit.WebView;

import com.allalin.twixlreader.controllers.base.TWXBaseActivity;

@Deprecated
public class TWXEntitlementsActivity extends TWXBaseActivity {

    private String action;

    private WebView webView;

    private String entitlementsUrl, entitlementsUrlStyle;
    private boolean entitlementsIsRequired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
