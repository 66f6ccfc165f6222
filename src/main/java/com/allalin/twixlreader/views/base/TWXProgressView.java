/*
 * Progress bar with a range of 0 to 100 on a light grey background. Every constructor runs init,
 * which tints the bar with the app tint colour from the reader settings. setBarTintColor can
 * change the tint later.
 */
package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.allalin.twixlreader.shared.kits.TWXDrawableKit;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

public final class TWXProgressView extends ProgressBar {

    public TWXProgressView(Context context) {
        super(context);
        init(context);
    }

    public TWXProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TWXProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        // With a maximum of 100, setProgress takes a percentage, so 40 fills two fifths of the
        // bar.
        this.setMax(100);
        this.setBackgroundColor(Color.parseColor("#EEEEEE"));

        this.setBarTintColor(TWXReaderSettings.appTintColor(context));
    }

    public void setBarTintColor(int color) {

        //Set the progressbar tint color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setProgressTintList(ColorStateList.valueOf(color));
        }
        else {
            // Before Lollipop there is no tint list API, so the drawable is tinted through the kit
            // instead. A null drawable leaves the bar untinted.
            LayerDrawable drawable = (LayerDrawable)this.getProgressDrawable();

            if (drawable != null) {
                TWXDrawableKit.setProgressTintColor(drawable, color);
            }
        }
    }
}
