/*
 * Supplies device facts: a persisted install UUID, screen size in raw pixels and in scaled pixels
 * via TWXPixelKit, bar heights, orientation, a tablet flag, a size bucket name, the install time
 * and the model string. Screen dimensions come from the real display metrics on API 17 and later;
 * otherwise they come from a reflective raw-size call, with getSize as a last resort. The portrait
 * helpers take the min and max of width and height, so their results do not depend on the current
 * rotation, and twxDeviceType buckets those raw portrait values.
 */
package com.allalin.twixlreader.shared.kits;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.categories.TWXUUID;
import com.allalin.twixlreader.shared.core.TWXLogger;

import java.lang.reflect.Method;

public final class TWXDeviceKit {

  /* Constructor */
  private TWXDeviceKit() {
  }

  /* UUID */
  public static String getUUID(Context c) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
    // When no uuid is stored yet, a new one is generated and saved together with the install time
    // in seconds. commit writes synchronously, so later calls return the same value.
    String uuid = preferences.getString("uuid", "");

    if (uuid.equals("")) {
      SharedPreferences.Editor editor = preferences.edit();
      uuid = TWXUUID.UUIDString();
      editor.putString("uuid", uuid);
      editor.putLong("install_date", System.currentTimeMillis() / 1000);
      editor.commit();
    }

    return uuid;
  }

  /* dp / pixels */
  private static float density = 0.0f;
  public static float getDensity(Context context) {

    // The density is read once and kept in a static. Later calls ignore their context and return
    // the cached value.
    if (density == 0.0) {
      density = context.getResources().getDisplayMetrics().density;
    }

    return density;
  }
  public static int getScreenWidthPortraitAsScaledPixels(Context context) {
    int width = getScreenWidth(context);
    int height = getScreenHeight(context);
    // For example, a 1080x1920 screen at density 3.0 gives 360 as the portrait width and 640 as
    // the portrait height. The int cast drops fractions.
    return (int)(Math.min(width, height) / getDensity(context));
  }
  public static int getScreenHeightPortraitAsScaledPixels(Context context) {
    int width = getScreenWidth(context);
    int height = getScreenHeight(context);
    return (int)(Math.max(width, height) / getDensity(context));
  }
  public static int getScreenWidthPortrait(Context context) {
    int width = getScreenWidth(context);
    int height = getScreenHeight(context);
    return Math.min(width, height);
  }
  public static int getScreenHeightPortrait(Context context) {
    int width = getScreenWidth(context);
    int height = getScreenHeight(context);
    return Math.max(width, height);
  }

  /* Navigation height */
  public static int getTotalSystemBarHeight(@NonNull Activity activity) {
      // All three parts are already in scaled pixels, so the sum is in the same unit.
      int actionBarHeight = getActionBarHeight(activity);
      int statusBarHeight = getStatusBarHeight(activity);
      int systemBarHeight = getSystemBarHeight(activity);

    // Debug logging
    TWXLogger.info("Action Bar Height: " + actionBarHeight + " sp");
    TWXLogger.info("Status Bar Height: " + statusBarHeight + " sp");
    TWXLogger.info("System Bar Height: " + systemBarHeight + " sp");

    return (actionBarHeight + statusBarHeight + systemBarHeight);
  }
  public static int getStatusBarHeight(@NonNull Context context) {
    int result = 0;
    // The height is looked up from the platform dimension resource by name. When that resource is
    // not found, the result stays 0.
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0)
      result = context.getResources().getDimensionPixelSize(resourceId);

    return TWXPixelKit.deviceToScaledPixel(result, context);
  }
  public static int getSystemBarHeight(@NonNull Activity activity) {
    int result = 0;

    // A device with a hardware menu key is treated as having no on-screen system bar, so 0 is
    // returned.
    if (ViewConfiguration.get(activity).hasPermanentMenuKey()) { // true when the device has a physical menu key
      result = 0;
    }
    else {
      Rect rectangle = new Rect();
      android.view.Window window = activity.getWindow();
      // The result is the full screen height minus the height of the window's visible display
      // frame, both in scaled pixels. For example, 640 minus 592 gives 48.
      window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

      int screenHeight = getScreenHeightAsScaledPixels(activity);
      int windowHeight = TWXPixelKit.deviceToScaledPixel(rectangle.height(), activity);
      result = screenHeight - windowHeight;
    }

    return result;
  }
  public static int getActionBarHeight(@NonNull Context context) {
    // If the resource lookup throws, 64 is returned as it is, without conversion.
    int result = 64;

    try {
      result = (int) context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
      result = TWXPixelKit.deviceToScaledPixel(result, context);
    } catch (Exception e) {
      TWXLogger.error(e);
    }

    return result;
  }

  /* Orientation */
  public static boolean isPortrait(@NonNull Context context) {
    return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
  }

  /* Tablet / Phone */
  public static boolean isTablet(@NonNull Context context) {
    // The value comes from the boolean resource isTablet, which Android picks according to the
    // device configuration.
    return context.getResources().getBoolean(R.bool.isTablet);
  }
  public static boolean isPhone(@NonNull Context context) {
    return !isTablet(context);
  }

  /* Device Type */

  // android7 = < 800px
  // android10 = >= 800px
  // phone_s = < 720px
  // phone_m = >= 720px && < 1080px
  // phone_l = >= 1080px
  public static String twxDeviceType(Context context) {
    // Raw portrait pixels decide the bucket, and both sides must reach a threshold. A 1080x1920
    // phone is phone_l, 1080x1800 drops to phone_m, 720x1280 is phone_m, and anything smaller is
    // phone_s. A tablet of at least 800x1280 is android10, and any other tablet is android7.
    int width = getScreenWidthPortrait(context);
    int height = getScreenHeightPortrait(context);

    if (isTablet(context)) {

      // Tablets: android 7 or android 10
      if ((width >= 800) && (height >= 1280)) {
        return "android10";
      }
      else {
        return "android7";
      }

    }
    else {

      // Phones: Phone_s, Phone_m, Phone_l
      if ((width >= 1080) && (height >= 1920)) {
        return "phone_l";
      }
      else if ((width >= 720) && (height >= 1280)) {
        return "phone_m";
      }
      else {
        return "phone_s";
      }

    }

  }

  /* Screen height */
  public static int getScreenHeight(Context context) {
    int height = 0;
    Display display = getDisplay(context);

    // getRealMetrics includes the areas taken by system bars, unlike getSize, which is why getSize
    // is only the last fallback.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      DisplayMetrics realMetrics = new DisplayMetrics();
      display.getRealMetrics(realMetrics);
      height = realMetrics.heightPixels;
    }
    else {
      try {

        // Below API 17 the raw size is read by reflection. If that fails for any reason, getSize
        // is used instead.
        Method getRawHeight = Display.class.getMethod("getRawHeight");
        height = (Integer) getRawHeight.invoke(display);

      } catch (Exception e) {

        // this may not be 100% accurate, but it's all we've got
        Point size = new Point();
        getDisplay(context).getSize(size);
        height = size.y;

      }
    }

    return height;
  }
  public static int getScreenHeightAsScaledPixels(Context c) {
    int height = getScreenHeight(c);
    return TWXPixelKit.deviceToScaledPixel(height, c);
  }

  /* Screen width */
  public static int getScreenWidth(Context context) {
    int width = 0;
    Display display = getDisplay(context);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      DisplayMetrics realMetrics = new DisplayMetrics();
      display.getRealMetrics(realMetrics);
      width = realMetrics.widthPixels;
    }
    else {
      try {

        Method getRawWidth = Display.class.getMethod("getRawWidth");
        width = (Integer) getRawWidth.invoke(display);

      } catch (Exception e) {

        // this may not be 100% accurate, but it's all we've got
        Point size = new Point();
        getDisplay(context).getSize(size);
        width = size.x;

      }
    }

    return width;
  }
  public static int getScreenWidthAsScaledPixels(Context c) {
    int width = getScreenWidth(c);
    return TWXPixelKit.deviceToScaledPixel(width, c);
  }

  /* Display */
  private static Display getDisplay(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    return wm.getDefaultDisplay();
  }

  /* Install date */
  public static String twxInstallDate(Context context) {
    String installDate = "";

    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      // firstInstallTime is in milliseconds since the epoch, unlike the seconds stored by getUUID.
      // If the package lookup fails, an empty string is returned.
      installDate = String.valueOf(packageInfo.firstInstallTime);
    } catch (Exception e) {
      TWXLogger.error("Failed to get install date", e);
    }

    return installDate;
  }

  /* Device model */
  public static String twxDeviceModel() {
    return Build.MANUFACTURER + " " + Build.MODEL;
  }

}
