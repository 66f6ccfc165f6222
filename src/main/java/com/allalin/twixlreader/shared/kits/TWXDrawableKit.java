/*
 * Tints drawables with colour filters: MULTIPLY keeps the image's shading under the colour, while
 * SRC_IN paints the colour over every non-transparent pixel.
 */
package com.allalin.twixlreader.shared.kits;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class TWXDrawableKit {

    private TWXDrawableKit() {
    }

    public static void setTintColor(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate gives this drawable its own state, so the filter does not tint other
            // drawables loaded from the same resource.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    public static void setTintColorSrcIn(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setProgressTintColor(LayerDrawable drawable, int color) {
        Drawable progress = drawable.findDrawableByLayerId(android.R.id.progress);
        // Falls back to tinting the whole layer drawable when no layer has the progress id.
        setTintColorSrcIn(progress != null ? progress : drawable, color);
    }
}
