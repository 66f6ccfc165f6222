/*
 * Holds two public static flags that switch entitlement handling, and whether it is required at
 * startup, on or off.
 */
package com.allalin.twixlreader.shared;

public final class TWXAppFeatures {

    // Entitlements
    public static boolean enableEntitlements = true;
    public static boolean enableEntitlementsRequiredOnStartup = false;

    private TWXAppFeatures() {
    }
}
