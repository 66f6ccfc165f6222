package com.allalin.twixlreader.shared.kits;

import android.content.Context;

import com.allalin.twixlreader.shared.distributionplatform.TWXRegisterAPITask;

import pushservice.PushService;

public final class TWXPushNotificationKit {

    private TWXPushNotificationKit() {
    }

    /** Gets this device's push token and registers it with the platform, which stores it on success. */
    public static void performStartupTasks(Context context) {
        TWXRegisterAPITask.registerDevice(PushService.getToken(context), context);
    }
}
