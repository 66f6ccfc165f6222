/*
 * Reports the total size and the used space of the data partition in bytes, using StatFs.
 */
package com.allalin.twixlreader.shared.kits;

import android.os.Environment;
import android.os.StatFs;

public final class TWXFileSystemKit {

    private TWXFileSystemKit() {
    }

    public static long totalDiskSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long usedDiskSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Used space counts every block not available to apps, so blocks reserved by the system
        // count as used.
        return (stat.getBlockCountLong() - stat.getAvailableBlocksLong()) * stat.getBlockSizeLong();
    }
}
