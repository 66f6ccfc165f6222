package com.allalin.twixlreader.shared.kits;

import android.content.Context;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public final class TWXCrashKit {

    private TWXCrashKit() {
    }

    public static void performStartupTasks(Context context) {
        if (TWXReaderSettings.enableCrashReporting(context)) {
            Fabric.with(context, new Crashlytics());
            // The logger was set up before Fabric started; set it up again so it forwards to Crashlytics.
            TWXLogger.performStartupTasks(context);
        }
    }
}
