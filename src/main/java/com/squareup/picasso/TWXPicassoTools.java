package com.squareup.picasso;

import android.content.Context;

/**
 * Lives in Picasso's package to reach its package-private memory cache.
 */
public final class TWXPicassoTools {

    private TWXPicassoTools() {
    }

    public static void clearCache(Context context) {
        Picasso.with(context).cache.clear();
    }
}
