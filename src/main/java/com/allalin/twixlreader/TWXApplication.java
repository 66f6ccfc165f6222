package com.allalin.twixlreader;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.core.TWXTasks;

/**
 * Runs the start-up tasks, and the foreground and background tasks whenever the app comes to the
 * front again or leaves it (no activity of it started any more).
 */
public class TWXApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private int startedActivities = 0;
    private boolean inBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            TWXTasks.performStartupTasks(this);
        } catch (Exception e) {
            TWXLogger.error(e);
        }
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1 && inBackground) {
            inBackground = false;
            TWXTasks.performEnterForegroundTasks(this);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // A rotating activity stops and starts again at once; that is no trip to the background.
        if (startedActivities == 0 && !activity.isChangingConfigurations()) {
            inBackground = true;
            TWXTasks.performEnterBackgroundTasks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
