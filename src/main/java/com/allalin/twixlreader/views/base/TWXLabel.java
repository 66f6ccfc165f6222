package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.allalin.twixlreader.shared.kits.TWXFontKit;

/**
 * Plain text label in the default font size and face.
 */
public class TWXLabel extends TextView {

    public TWXLabel(Context context, String text) {
        super(context);
        setText(text);
        setTextColor(Color.BLACK);
        setTextSize(TWXFontKit.kDefaultFontSize);
        setTypeface(null, TWXFontKit.baseFontTypeFace());
    }
}
