package com.allalin.twixlreader.views.base;

import android.content.Context;

import com.allalin.twixlreader.shared.kits.TWXFontKit;

/**
 * Label in the bold base face and the title font size.
 */
public class TWXBoldLabel extends TWXLabel {

    public TWXBoldLabel(Context context, String text) {
        super(context, text);
        setTextSize(TWXFontKit.kDefaultTitleFontSize);
        setTypeface(null, TWXFontKit.boldBaseFontTypeFace());
    }
}
