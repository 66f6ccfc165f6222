/*
 * Form row that shows a translated title next to a switch, black on white, with the same padding
 * as the other form rows.
 */
package com.allalin.twixlreader.views.form;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.widget.Switch;

import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;

/**
 * Form row with a title and an on/off switch.
 */
public class TWXFormToggleButton extends Switch {

    public TWXFormToggleButton(Context context, @StringRes int titleResId) {
        super(context);
        // The title is translated once here; only a resource id can be given.
        setText(TWXTranslationKit.translate(context, titleResId));
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.BLACK);
        setTextSize(TWXFontKit.kDefaultFontSize);
        TWXPixelKit.setScaledPadding(this, 15.0f, 15.0f, 15.0f, 15.0f, context);
    }
}
