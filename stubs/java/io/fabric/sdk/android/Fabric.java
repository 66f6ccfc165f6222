/*
 * Stand-in for the Fabric SDK (crash reporting host), which cannot be had here: it only records that it was
 * started with its kits. Nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static volatile boolean initialized;

    public static void with(Context context, Object... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
