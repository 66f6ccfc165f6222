package com.allalin.twixlreader.shared.kits;

import android.view.MenuItem;

public final class TWXMenuItemKit {

    private TWXMenuItemKit() {
    }

    /** Enables or disables the item and dims its icon when disabled. */
    public static void setEnabled(MenuItem item, boolean enabled) {
        if (item == null) {
            return;
        }
        item.setEnabled(enabled);
        if (item.getIcon() != null) {
            item.getIcon().mutate().setAlpha(enabled ? 255 : 80);
        }
    }
}
