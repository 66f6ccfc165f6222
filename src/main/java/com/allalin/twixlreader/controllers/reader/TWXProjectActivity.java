/*
 * Shows the launch image, a spinner and a "loading content" label on black, then opens the
 * project's root collection. If the root collection is already stored it navigates straight away.
 * Otherwise it asks the server to reload the project and navigates once the reload completes. Any
 * failure shows an error view whose retry button hides the view and runs the loading again.
 */
package com.allalin.twixlreader.controllers.reader;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.analytics.TWXAnalytics;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.base.TWXActivityIndicatorView;
import com.allalin.twixlreader.views.base.TWXLabel;
import com.allalin.twixlreader.views.base.TWXLaunchImage;
import com.allalin.twixlreader.views.error.TWXErrorWithButtonView;

import needle.Needle;

/**
 * Shows the launch image with a loading indicator while the project's root
 * collection is loaded, then navigates to it.
 */
public final class TWXProjectActivity extends TWXBaseActivity {

  /**
   * Holds this activity for use inside the anonymous callbacks, which need an Activity for helpers
   * and navigation.
   */
  private Activity context;
  private TWXErrorWithButtonView twxErrorWithButtonView;
  private TWXActivityIndicatorView twxActivityIndicatorView;
  private RelativeLayout rl;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    context = this;

    hideNavigationTools();

    RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    rl = new RelativeLayout(TWXProjectActivity.this);
    rl.setBackgroundColor(Color.BLACK);

    TWXLaunchImage imageView = new TWXLaunchImage(this);
    rl.addView(imageView);

    twxActivityIndicatorView = new TWXActivityIndicatorView(TWXProjectActivity.this);
    twxActivityIndicatorView.setId(R.id.my_indicator);
    RelativeLayout.LayoutParams paramsIndicator = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    paramsIndicator.addRule(RelativeLayout.BELOW, R.id.my_image_view);
    paramsIndicator.addRule(RelativeLayout.CENTER_HORIZONTAL);
    TWXPixelKit.setScaledMargins(paramsIndicator, 0, 15, 0, 0, context);
    twxActivityIndicatorView.setLayoutParams(paramsIndicator);
    rl.addView(twxActivityIndicatorView);

    TWXLabel twxLabel = new TWXLabel(this, translate(R.string.loading_content));
    RelativeLayout.LayoutParams paramsTextview = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    paramsTextview.addRule(RelativeLayout.BELOW, R.id.my_indicator);
    paramsTextview.addRule(RelativeLayout.CENTER_HORIZONTAL);
    TWXPixelKit.setScaledMargins(paramsTextview, 0, 15, 0, 0, context);
    twxLabel.setLayoutParams(paramsTextview);
    twxLabel.setTextColor(Color.WHITE);
    rl.addView(twxLabel);

    // Retry hides the error view before loading again, so a second failure shows it afresh with
    // the new message.
    twxErrorWithButtonView = new TWXErrorWithButtonView(this, translate(R.string.error_view_title), "",
      translate(R.string.error_view_retry), new TWXCallback() {
        @Override
        public void callback() {
          twxErrorWithButtonView.setVisibility(RelativeLayout.INVISIBLE);
          startLoading();
        }
      });
    // Starts hidden. It is added last, so when shown it draws above the launch image, the spinner
    // and the label.
    twxErrorWithButtonView.setVisibility(RelativeLayout.INVISIBLE);
    rl.addView(twxErrorWithButtonView, lParams);

    setContentView(rl, lParams);

    startLoading();
  }

  /**
   * Starts a new analytics session on every call, including each retry.
   */
  private void startLoading() {
    final String projectId = TWXReaderSettings.applicationId(context);
    TWXAnalytics.sharedAnalytics(context).startSessionForProjectId(projectId);
    TWXCollection twxCollection = TWXContentRepository.rootCollectionForProjectId(projectId);

    // A stored root collection skips the project reload. Only a missing one triggers the network
    // call.
    if (twxCollection != null) {
      loadRootCollection(projectId);
    } else {
      TWXApplicationAPITask.reloadProject(projectId, context, new TWXCallbackCompletion() {
        @Override
        public void complete(final String error) {
          // The completion may arrive off the UI thread, so the view updates and navigation are
          // posted to the main thread.
          Needle.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
              if (error == null) {
                loadRootCollection(projectId);
              } else {
                TWXLogger.error(error);
                twxErrorWithButtonView.configureWithError(error);
                twxErrorWithButtonView.setVisibility(RelativeLayout.VISIBLE);
              }
            }
          });
        }
      });
    }
  }

  /**
   * Reads the repository again because the reload refreshes stored content. If the root collection
   * is still missing after a successful reload, it shows the "content unavailable" error with the
   * same retry button.
   */
  private void loadRootCollection(String projectId) {
    TWXCollection rootCollection = TWXContentRepository.rootCollectionForProjectId(projectId);
    if (rootCollection == null) {
      twxErrorWithButtonView.configureWithError(translate(R.string.error_content_unavailable));
      twxErrorWithButtonView.setVisibility(RelativeLayout.VISIBLE);
    } else {
      TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, context);
    }
  }

}
