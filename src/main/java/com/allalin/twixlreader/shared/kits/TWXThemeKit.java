/*
 * Gives the light device-default dialog theme resource for building dialogs.
 */
package com.allalin.twixlreader.shared.kits;

public final class TWXThemeKit {

    private TWXThemeKit() {
    }

    public static int dialogTheme() {
        return android.R.style.Theme_DeviceDefault_Light_Dialog;
    }
}
