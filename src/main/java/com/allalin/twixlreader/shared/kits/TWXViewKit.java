/*
 * Logs a layout's size at debug level, adding the four margins for margin-aware params.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.view.ViewGroup;

import com.allalin.twixlreader.shared.core.TWXLogger;

public final class TWXViewKit {

    private TWXViewKit() {
    }

    public static void logLayoutParams(ViewGroup.LayoutParams params, String name, String id, Context context) {
        String margins = "";
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
            margins = " margins " + m.leftMargin + "," + m.topMargin + "," + m.rightMargin + "," + m.bottomMargin;
        }
        // Width and height print as raw numbers, so -1 means MATCH_PARENT and -2 means
        // WRAP_CONTENT.
        TWXLogger.debug(name + " [" + id + "] " + params.width + "x" + params.height + margins);
    }
}
