package com.allalin.twixlreader.views.browse;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.allalin.twixlreader.shared.kits.TWXFontKit;

/**
 * Title or subtitle of a cell; the cell style sets its size, font, colours and padding.
 */
public final class TWXTitleLabel extends TextView {

    public TWXTitleLabel(Context context) {
        super(context);
        setTypeface(null, TWXFontKit.baseFontTypeFace());
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
