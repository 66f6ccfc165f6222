/*
 * The reviewer program for the start command and the tests (the host's part, no stand-in): the app run with its
 * settings less twxApplicationId, which makes it the reviewer app, and with TWXLoginActivity as launcher in place of
 * the manifest's one. Robolectric keeps the parsed settings between tests, so they are put back at the end.
 */
package standin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.allalin.twixlreader.TWXApplication;
import com.allalin.twixlreader.controllers.reviewer.TWXLoginActivity;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

import org.json.JSONException;

import static org.robolectric.Shadows.shadowOf;

public class TWXReviewerApplication extends TWXApplication {

    private Object applicationId;

    @Override
    public void onCreate() {
        applicationId = TWXReaderSettings.getSettings(this).remove("twxApplicationId");
        PackageManager packageManager = getPackageManager();
        ComponentName plainLauncher = packageManager.getLaunchIntentForPackage(getPackageName()).getComponent();
        packageManager.setComponentEnabledSetting(plainLauncher, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(new ComponentName(this, TWXLoginActivity.class), launcher);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        try {
            TWXReaderSettings.getSettings(this).put("twxApplicationId", applicationId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }
}
