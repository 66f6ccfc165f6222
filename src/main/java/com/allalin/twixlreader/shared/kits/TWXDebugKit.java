package com.allalin.twixlreader.shared.kits;

public final class TWXDebugKit {

    /** True in a debug build; the shipped build is a release build. */
    private static final boolean DEBUG = false;

    private TWXDebugKit() {
    }

    public static boolean isDebugMode() {
        return DEBUG;
    }
}
