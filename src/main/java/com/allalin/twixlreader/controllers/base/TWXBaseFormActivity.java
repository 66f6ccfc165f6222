/*
 * In onCreate the content view is replaced with a grey ScrollView that holds one vertical
 * LinearLayout. Subclasses then add rows from top to bottom with addView, addHeader,
 * addDescriptionLabel and addSpacer, and each row spans the full width. Headers and descriptions
 * share one grey text style and differ only in casing and top padding. The add methods need the
 * layout from onCreate, so they must be called after super.onCreate.
 */
package com.allalin.twixlreader.controllers.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;

/**
 * Screen holding a scrolling column of form rows: headers, fields, buttons and hints.
 */
public abstract class TWXBaseFormActivity extends TWXBaseActivity {

    /**
     * The activity itself, set in onCreate; null before that.
     */
    protected Context context;
    private LinearLayout formLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.parseColor("#EFEFF4"));
        formLayout = new LinearLayout(this);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        // Only top and bottom get padding, 10 scaled units each, so the rows reach the screen's
        // sides.
        TWXPixelKit.setScaledPadding(formLayout, 0.0f, 10.0f, 0.0f, 10.0f, this);
        scrollView.addView(formLayout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scrollView);
    }

    protected void addView(View view) {
        formLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected void addHeader(@StringRes int textResId) {
        addHeader(translate(textResId));
    }

    protected void addHeader(String text) {
        // toUpperCase without a locale uses the device's default locale; 20 units on top set the
        // header apart from the row above.
        addText(text.toUpperCase(), 20.0f, 5.0f);
    }

    protected void addDescriptionLabel(@StringRes int textResId) {
        addDescriptionLabel(translate(textResId));
    }

    protected void addDescriptionLabel(String text) {
        addText(text, 5.0f, 5.0f);
    }

    protected void addSpacer() {
        View spacer = new View(this);
        // The spacer is 20 scaled units high and fills the row's width.
        formLayout.addView(spacer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TWXPixelKit.scaledPixel(20.0f, this)));
    }

    /**
     * Small grey text between the rows, as used for section headers and hints.
     */
    private void addText(String text, float top, float bottom) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextColor(Color.GRAY);
        // Two units below TWXFontKit's default size, in sp, the unit setTextSize uses by default.
        label.setTextSize(TWXFontKit.kDefaultFontSize - 2);
        TWXPixelKit.setScaledPadding(label, 15.0f, top, 15.0f, bottom, this);
        addView(label);
    }
}
