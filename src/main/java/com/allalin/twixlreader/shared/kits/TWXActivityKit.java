/*
 * Static helpers that style an AppCompatActivity's action bar, status bar and options menu, drive
 * the soft keyboard, swap between a normal and an empty content view, and route option-menu taps.
 * configureWithProject applies a project's nav-bar colours, title font, icon tint and orientation,
 * and falls back to reader settings through setDefaultBarColors when there is no project. The
 * install*Button methods add menu items under the k*MenuId ids, and onOptionsItemSelected
 * dispatches on those same ids. Title styling rebuilds whatever title the bar currently shows, so
 * a title has to be set before the colour calls.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.base.TWXCustomTypefaceSpan;

public final class TWXActivityKit {

  /* Constructor */
  private TWXActivityKit() {
  }

  /* Menu item ids */
  public static int kSettingsMenuId = 0;

  /**
   * These ids, together with kSettingsMenuId, are assigned by the install methods and matched in
   * the if-else chain of onOptionsItemSelected. They are mutable statics, so changing one affects
   * both sides. If two of them were equal, the first matching branch would win.
   */
  public static int kShareMenuId = 1;

  public static int kTocMenuId = 2;

  /* Configure transitions */
  public static void configureTransitions(@NonNull AppCompatActivity activity) {
    // This fades the entering screen in and the leaving one out, and it only takes effect when
    // called right after startActivity or finish.
    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  /* Show/Hide navigation */
  public static void hideNavigationTools(@NonNull AppCompatActivity activity) {
    // getSupportActionBar returns null when the theme has no action bar, so hide and show are
    // simply skipped.
    if (activity.getSupportActionBar() != null) {
      activity.getSupportActionBar().hide();
    }
  }

  public static void showNavigationTools(@NonNull AppCompatActivity activity) {
    if (activity.getSupportActionBar() != null) {
      activity.getSupportActionBar().show();
    }
  }

  /* Show keyboard */
  public static void showKeyboard(@NonNull AppCompatActivity activity) {
    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // toggleSoftInput flips the current keyboard state, so calling this while the keyboard is
    // already shown hides it.
    inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_IMPLICIT);
  }

  /* Hide keyboard */
  public static void hideKeyboard(@NonNull AppCompatActivity activity)   {
    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View currentFocus = activity.getCurrentFocus();
    if (currentFocus != null) {
      // Hiding needs the window token of a focused view. With nothing focused the call is skipped
      // and the keyboard stays as it is.
      inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }
  }

  /* Empty view */
  public static void showEmptyViewIfNeeded(@NonNull AppCompatActivity activity, int numberOfItems, @NonNull View normalView, @NonNull View emptyView) {

    // Whichever view is chosen fills the whole window.
    RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    // A count of zero shows emptyView, and any other count, including a negative one, shows
    // normalView.
    if (numberOfItems == 0) {
      // A parent check serves as the "already shown" test, so repeated calls with the same count
      // do not call setContentView again.
      if (emptyView.getParent() == null) {
        activity.setContentView(emptyView, lParams);
      }
    }
    else {
      if (normalView.getParent() == null) {
        activity.setContentView(normalView, lParams);
      }
    }

  }

  /* Configure with Project */
  public static void configureWithProject(@NonNull AppCompatActivity activity, @Nullable ActionBar actionBar, @Nullable Menu optionsMenu, @Nullable TWXProject project) {

    // The home icon and home button are switched off in both the project and the default branch.
    if (actionBar != null) {
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setHomeButtonEnabled(false);
    }

    if (project == null) {

      // Default configuration
      setDefaultBarColors(activity, actionBar);

    }
    else {

      // Project colours are stored as hex without the leading '#', so "FF0000" becomes "#FF0000".
      // Color.parseColor throws IllegalArgumentException for a malformed value, and nothing here
      // catches it.
      int backgroundColor = Color.parseColor("#" + project.getNavBarBackgroundColor());
      int foregroundColor = Color.parseColor("#" + project.getNavBarForegroundColor());
      int appTintColor = Color.parseColor("#" + project.getAppTintColor());
      Typeface font = null;

      if (project.getTitleFont() != null) {
        font = project.getTitleFont().getTypeface(activity);
      }

      // This value reaches RelativeSizeSpan, so 1.0 keeps the default title size and 1.5 makes it
      // half again as large.
      float fontScale = project.getTitleFontSize();

      // Navigation bar
      setBarBackgroundColor(activity, actionBar, backgroundColor);
      setBarForegroundColor(activity, actionBar, foregroundColor, font, fontScale);

      // Options menu
      if (optionsMenu != null) {

        // Only items already in the menu are tinted with the app tint colour. Items added after
        // this call are not tinted here.
        for (int i = 0; i < optionsMenu.size(); i++) {

          MenuItem item = optionsMenu.getItem(i);

          if (item != null) {
            TWXDrawableKit.setTintColor(item.getIcon(), appTintColor);
          }

        }

      }

      // Orientation overload
      if ("portrait".equals(project.getSupportedOrientations())) {
        // Only the exact strings "portrait" and "landscape" lock the orientation. Any other value,
        // including null, leaves the requested orientation unchanged.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      else
      if ("landscape".equals(project.getSupportedOrientations())) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }

    }

  }

  /* Title */
  public static void setBarTitle(@NonNull AppCompatActivity activity, @Nullable ActionBar actionBar, @Nullable CharSequence title) {

    if (actionBar != null) {
      // This sets the plain title only. To apply project colours and font, call
      // setBarForegroundColor or configureWithProject afterwards, because they restyle whatever
      // title is present.
      actionBar.setTitle(title);
    }

  }

  public static void setBarTitle(@NonNull AppCompatActivity activity, @Nullable ActionBar actionBar, @StringRes int resId) {

    if (actionBar != null) {
      actionBar.setTitle(resId);
    }

  }

  /* Bar Colors */
  public static void setDefaultBarColors(@NonNull AppCompatActivity activity, @Nullable ActionBar actionBar) {

    // The default colours come from TWXReaderSettings, with no custom font and an unscaled title.
    setBarBackgroundColor(activity, actionBar, TWXReaderSettings.navBarBackgroundColor(activity));
    setBarForegroundColor(activity, actionBar, TWXReaderSettings.navBarForegroundColor(activity), null, 1.0f);

  }

  public static void setBarColors(@NonNull AppCompatActivity activity, @Nullable ActionBar actionBar, int backgroundColor, int foregroundColor, float titleScale) {

    setBarBackgroundColor(activity, actionBar, backgroundColor);
    // This works like setDefaultBarColors but takes the caller's colours and title scale, and it
    // never applies a typeface.
    setBarForegroundColor(activity, actionBar, foregroundColor, null, titleScale);

  }

  public static void setBarForegroundColor(@NonNull AppCompatActivity activity, @Nullable ActionBar actionBar, int foregroundColor, @Nullable Typeface typeFace, float titleScale) {

    if (actionBar != null) {

      // The current title is copied into a SpannableString so that the colour, font and size spans
      // can cover its full length. A null title becomes empty.
      Spannable text = new SpannableString(actionBar.getTitle() == null ? "" : actionBar.getTitle());

      // With an empty title no spans are added and the bar's title is left untouched.
      if (!TextUtils.isEmpty(text)) {
        text.setSpan(new ForegroundColorSpan(foregroundColor), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The typeface span is only added when a font is given, so default and setBarColors calls
        // keep the standard title font.
        if (typeFace != null) {
          text.setSpan(new TWXCustomTypefaceSpan("", typeFace), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // As an example, a titleScale of 1.2 on a 20sp title renders it at 24sp.
        text.setSpan(new RelativeSizeSpan(titleScale), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        actionBar.setTitle(text);
      }

    }

  }

  public static void setBarBackgroundColor(@NonNull AppCompatActivity activity, @Nullable ActionBar actionBar, int backgroundColor) {

    if (actionBar != null) {
      // Each call installs a new ColorDrawable as the bar background.
      actionBar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
    }

    // From Lollipop on, the status bar is forced to opaque black whatever backgroundColor is.
    // Earlier versions keep their default status bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

      // Opaque black status bar
      Window window = activity.getWindow();

      // clear FLAG_TRANSLUCENT_STATUS flag:
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
      // status bar is not translucent, which is why the flags are changed first.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.BLACK);
    }

  }

  /* Menu Buttons */
  public static void installSettingsButton(@NonNull AppCompatActivity activity, @NonNull Menu menu, @Nullable TWXProject project) {

    // The default tint comes from reader settings. A project overrides it with its nav-bar tint,
    // parsed from hex with a '#' prefix, and the same parsing also throws on malformed input here.
    int appTintColor = TWXReaderSettings.navBarTintColor(activity);

    if (project != null) {
      appTintColor = Color.parseColor("#" + project.getNavBarTintColor());
    }

    // The order values 0, 1 and 2 across the three install methods keep settings, share and table
    // of contents in that order whatever order they are installed in. SHOW_AS_ACTION_IF_ROOM sends
    // an item to the overflow menu when the bar is full.
    MenuItem settings = menu.add(Menu.NONE, kSettingsMenuId, 0, "Settings");
    settings.setIcon(R.mipmap.ic_settings);
    TWXDrawableKit.setTintColor(settings.getIcon(), appTintColor);
    settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

  }

  public static void installShareButton(@NonNull AppCompatActivity activity, @NonNull Menu menu, @Nullable TWXProject project) {

    int appTintColor = TWXReaderSettings.navBarTintColor(activity);

    if (project != null) {
      appTintColor = Color.parseColor("#" + project.getNavBarTintColor());
    }

    MenuItem share = menu.add(Menu.NONE, kShareMenuId, 1, "Share");
    share.setIcon(R.mipmap.ic_share);
    TWXDrawableKit.setTintColor(share.getIcon(), appTintColor);
    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

  }

  public static void installTocButton(@NonNull AppCompatActivity activity, @NonNull Menu menu, @Nullable TWXProject project) {

    int appTintColor = TWXReaderSettings.navBarTintColor(activity);

    if (project != null) {
      appTintColor = Color.parseColor("#" + project.getNavBarTintColor());
    }

    MenuItem toc = menu.add(Menu.NONE, kTocMenuId, 2, "Table-Of-Contents");
    toc.setIcon(R.mipmap.ic_toc);
    TWXDrawableKit.setTintColor(toc.getIcon(), appTintColor);
    toc.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

  }

  /* Menu item selected */
  public static boolean onOptionsItemSelected(@NonNull AppCompatActivity activity, @NonNull MenuItem item, @Nullable String projectId, @Nullable String contentItemId) {

    // The result starts as handled, and only an unknown id sets it to false, which lets the caller
    // fall back to default menu handling.
    boolean handledAction = true;
    TWXLogger.info("Menu selected: " + item.getItemId());

    if (item.getItemId() == TWXActivityKit.kSettingsMenuId) {

      TWXProject project = null;

      // An empty or null projectId leaves project null, and that null is passed on to the
      // navigator.
      if (!TextUtils.isEmpty(projectId)) {
        project = TWXContentRepository.projectById(projectId);
      }

      // For settings, the navigator's return value decides whether the tap counts as handled.
      handledAction = TWXNavigator.navigateToSettingsForProject(project, activity);

    }
    else if (item.getItemId() == TWXActivityKit.kShareMenuId) {

      // contentItemId may be null. When no item is found nothing happens, yet the tap is still
      // reported as handled.
      TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId);

      if (contentItem != null) {
        // Before the share screen opens, the activity is asked through TWXClassKit.callMethod, by
        // the method name onDetailPageHideTOC, to hide its table of contents.
        TWXClassKit.callMethod(activity, "onDetailPageHideTOC");
        TWXNavigator.navigateToShare(contentItem, activity);
      }

    }
    else if (item.getItemId() == TWXActivityKit.kTocMenuId) {
      // Toggling the table of contents is left to the activity, which is reached through
      // TWXClassKit.callMethod with the name onDetailPageToggleTOC.
      TWXClassKit.callMethod(activity, "onDetailPageToggleTOC");
    }
    else {
      handledAction = false;
    }

    return handledAction;

  }

}
