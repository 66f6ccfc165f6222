/*
 * Form row showing black text on white, at the default font size, taken from a string resource or
 * a given string.
 */
package com.allalin.twixlreader.views.form;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.widget.TextView;

import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;

/**
 * Plain form row showing a line of text on white.
 */
public class TWXFormLabel extends TextView {

    /**
     * Translates the string resource and delegates to the text constructor.
     */
    public TWXFormLabel(Context context, @StringRes int textResId) {
        this(context, TWXTranslationKit.translate(context, textResId));
    }

    public TWXFormLabel(Context context, String text) {
        super(context);
        setText(text);
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.BLACK);
        setTextSize(TWXFontKit.kDefaultFontSize);
        // Same 15-unit scaled padding as the form buttons and toggles, so the text of stacked rows
        // lines up.
        TWXPixelKit.setScaledPadding(this, 15.0f, 15.0f, 15.0f, 15.0f, context);
    }
}
