/*
 * Scales design units by the density from TWXDeviceKit, divides device pixels back by it, and
 * applies the results to layout sizes, margins and padding.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A scaled pixel is a design unit (like dp) times the screen density.
 */
public final class TWXPixelKit {

    private TWXPixelKit() {
    }

    public static int scaledPixel(float designUnits, Context context) {
        // Math.round rounds halves up: at density 1.5, 3 units gives 4.5, which becomes 5.
        return Math.round(designUnits * TWXDeviceKit.getDensity(context));
    }

    public static int deviceToScaledPixel(int devicePixels, Context context) {
        // The inverse: at density 2.0, 25 device pixels gives 12.5, which becomes 13.
        return Math.round(devicePixels / TWXDeviceKit.getDensity(context));
    }

    public static RelativeLayout.LayoutParams layoutWithScaledSize(float width, float height, Context context) {
        return new RelativeLayout.LayoutParams(scaledSize(width, context), scaledSize(height, context));
    }

    public static void setScaledMargins(ViewGroup.MarginLayoutParams params, float left, float top, float right, float bottom, Context context) {
        params.setMargins(scaledPixel(left, context), scaledPixel(top, context), scaledPixel(right, context), scaledPixel(bottom, context));
    }

    public static void setScaledPadding(View view, float left, float top, float right, float bottom, Context context) {
        view.setPadding(scaledPixel(left, context), scaledPixel(top, context), scaledPixel(right, context), scaledPixel(bottom, context));
    }

    /* MATCH_PARENT and WRAP_CONTENT pass unchanged */
    private static int scaledSize(float size, Context context) {
        // Any negative size is cast to int without scaling, so -1.0 stays -1.
        return size < 0 ? (int) size : scaledPixel(size, context);
    }
}
