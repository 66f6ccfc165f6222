/*
 * Button with its title shown exactly as given, no background and text in the app tint colour at
 * the title size.
 */
package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

/**
 * Borderless text button tinted with the app tint colour.
 */
public class TWXButton extends Button {

    public TWXButton(Context context, String title) {
        super(context);
        setText(title);
        // Stops the platform button style from upper-casing the title.
        setAllCaps(false);
        // A transparent colour replaces the default button background, leaving only the text.
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(TWXReaderSettings.appTintColor(context));
        setTextSize(TWXFontKit.kDefaultTitleFontSize);
    }
}
