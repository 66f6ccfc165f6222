/*
 * Checks connectivity from the active network: any connected network counts as reachable, but the
 * Wi-Fi check needs a connected Wi-Fi network.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class TWXHttpKit {

    private TWXHttpKit() {
    }

    public static boolean isReachable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isReachableViaWiFi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network gives null, which both checks turn
        // into false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
