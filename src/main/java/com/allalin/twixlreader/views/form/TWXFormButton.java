/*
 * Form row button with a white background, a left-aligned title in the app tint colour, the
 * default font size and 15 scaled units of padding on every side.
 */
package com.allalin.twixlreader.views.form;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.Button;

import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

/**
 * White full-width form row whose title is drawn in the app tint colour.
 */
public class TWXFormButton extends Button {

    /**
     * Translates the string resource and then builds the button the same way as the text
     * constructor.
     */
    public TWXFormButton(Context context, @StringRes int titleResId) {
        this(context, TWXTranslationKit.translate(context, titleResId));
    }

    public TWXFormButton(Context context, String title) {
        super(context);
        setText(title);
        // Overrides the button style's capitalisation so the title shows as given.
        setAllCaps(false);
        setBackgroundColor(Color.WHITE);
        setTextColor(TWXReaderSettings.appTintColor(context));
        setTextSize(TWXFontKit.kDefaultFontSize);
        // Left-aligned and vertically centred, so it reads like a list row rather than a centred
        // button.
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        TWXPixelKit.setScaledPadding(this, 15.0f, 15.0f, 15.0f, 15.0f, context);
    }
}
