/*
 * Looks up a string resource for the context's current configuration; an unknown id throws
 * Resources.NotFoundException.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;

public final class TWXTranslationKit {

    private TWXTranslationKit() {
    }

    public static String translate(Context context, int resourceId) {
        return context.getString(resourceId);
    }
}
