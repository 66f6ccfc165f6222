package com.allalin.twixlreader.shared.model;

import android.content.Context;

/**
 * The reviewer's login session. It lives in memory only: after the process ends the reviewer
 * logs in again.
 */
public final class TWXUserSession {

    public static TWXUser user;
    public static String fullName;
    public static String adminApiKey;
    public static int userType;

    private TWXUserSession() {
    }

    public static void reset(Context context) {
        user = null;
        fullName = null;
        adminApiKey = null;
        userType = 0;
    }

    public static boolean isLoggedIn() {
        return user != null && adminApiKey != null;
    }

}
