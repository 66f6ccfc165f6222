/*
 * Start launcher for `stubs/start` (the host's part only, no stand-in): builds the app from its manifest under
 * Robolectric, starts the launcher activity, runs the main looper until the screen has loaded (started screens are
 * built in turn), prints the activity in front and the texts it shows, and saves a screenshot under target/.
 * With -Dtwx.retry=<button text> it then starts the platform stand-in on -Dtwx.port, taps that button and does
 * the same again. With -Dtwx.tap=<text>|<text>... it taps the shown views with those texts in turn (a cell is tapped
 * through its text) and reports each screen. Not a test: its name keeps it out of `mvn test`.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w768dp-h1024dp") // a tablet: the sample publication is laid out for 1024x768
public class TWXLauncher {

    private static final long kQuietMillis = Long.getLong("twx.quiet", 3000);
    private static final long kMaxMillis = 60000;

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity front;
    private int screens = 0;

    @Test
    public void launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(launcher);
        runUntilLoaded();
        report();

        String retry = System.getProperty("twx.retry");
        if (retry != null) {
            TWXPlatformServer platform = new TWXPlatformServer().start(Integer.getInteger("twx.port", 8923));
            try {
                View button = find(front.getWindow().getDecorView(), retry);
                System.out.println("== tapping \"" + retry + "\"" + (button == null ? ": not shown" : ""));
                if (button != null) {
                    button.performClick();
                    runUntilLoaded();
                    report();
                }
            } finally {
                platform.stop();
            }
        }
        for (String text : System.getProperty("twx.tap", "").split("\\|")) {
            if (text.isEmpty()) {
                continue;
            }
            View view = find(front.getWindow().getDecorView(), text);
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            System.out.println("== tapping \"" + text + "\"" + (view == null ? ": not shown" : ""));
            if (view != null) {
                view.performClick();
                runUntilLoaded();
                report();
            }
        }
    }

    /** Builds and shows the activity an intent names, when that class is in the build. */
    private void show(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(String.valueOf(intent.getComponent() == null ? null : intent.getComponent().getClassName())).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("== started " + intent + " " + intent.getExtras() + " (screen not in the build)");
            return;
        }
        front = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== started " + type.getName());
    }

    /** Runs the main looper and starts requested screens until nothing happened for kQuietMillis. */
    private void runUntilLoaded() throws InterruptedException {
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - quietSince < kQuietMillis && System.currentTimeMillis() - start < kMaxMillis) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                show(next);
                busy = true;
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            // The clock runs on as on a device (animations, timers); that does not count as loading.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void report() throws Exception {
        View root = front.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("== in front: " + front.getClass().getName());
        System.out.println("== texts shown: " + texts);

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "screen-" + (++screens) + "-" + front.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }

    /** Texts of the shown views, skipping views covered by a later full-size opaque sibling. */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int first = 0;
            for (int i = group.getChildCount() - 1; i > 0 && first == 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && child.getWidth() == group.getWidth() && child.getHeight() == group.getHeight()
                        && child.getBackground() instanceof ColorDrawable && ((ColorDrawable) child.getBackground()).getAlpha() == 255) {
                    first = i;
                }
            }
            for (int i = first; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
