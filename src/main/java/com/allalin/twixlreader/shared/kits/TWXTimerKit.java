/*
 * Logs the wall-clock milliseconds since the last startTimer call at info level, with a label.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;

import com.allalin.twixlreader.shared.core.TWXLogger;

public final class TWXTimerKit {

    /**
     * Set when the class loads, so a printElapsed before any startTimer measures from then.
     */
    private static volatile long startTime = System.currentTimeMillis();

    private TWXTimerKit() {
    }

    public static void startTimer() {
        startTime = System.currentTimeMillis();
    }

    public static void printElapsed(String label, Context context) {
        TWXLogger.info(label + ": " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
