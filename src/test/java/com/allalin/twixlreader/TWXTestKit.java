package com.allalin.twixlreader;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers the tests share. */
public final class TWXTestKit {

    private TWXTestKit() {
    }

    /** Runs the main looper, its clock included, until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** Loads the sample project from the platform that the settings name, and waits until it is stored. */
    public static void loadSampleProject() throws Exception {
        final String[] result = {"pending"};
        TWXApplicationAPITask.reloadProject("sample-project", RuntimeEnvironment.getApplication(), error -> result[0] = error);
        waitFor(() -> !"pending".equals(result[0]));
        assertNull(result[0]);
    }

    /** The next screen that was started, once one is (10 s at most). */
    public static Intent nextStarted() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(application).peekNextStartedActivity() != null);
        return shadowOf(application).getNextStartedActivity();
    }

    /** The first view of the type in the tree, the root included. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
