/*
 * Small helpers that read the system clock and calendar.
 */
package com.allalin.twixlreader.shared.kits;

import java.util.Calendar;
import java.util.Date;

public final class TWXDateKit {

    private TWXDateKit() {
    }

    /** Seconds since the epoch. */
    public static long getUnixTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    public static Date twxDateByAddingMinutes(int minutes) {
        // 60000L makes the product a long, so large minute counts don't overflow int. For example,
        // 60 gives a time 3,600,000 ms ahead, and a negative count gives a time in the past.
        return new Date(System.currentTimeMillis() + minutes * 60000L);
    }

    public static boolean twxIsInTheFuture(Date date) {
        return date.getTime() > System.currentTimeMillis();
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
