/*
 * Displays a full-size white error screen with a centered vertical stack holding a title, a
 * description and, optionally, a button. The two constructors differ only in taking string
 * resource ids or ready-made texts. A button press runs the caller's callback on the main thread.
 * After construction, configureWithError replaces the description text, and
 * configureWithCollection recolors the labels, the button and the background from a collection's
 * style or back to the defaults.
 */
package com.allalin.twixlreader.views.error;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXCollectionStyle;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.base.TWXButton;
import com.allalin.twixlreader.views.base.TWXLabel;

import needle.Needle;

public final class TWXErrorWithButtonView extends RelativeLayout
{
    private TWXLabel  titleLabel;
    private TWXLabel  descriptionLabel;
    private TWXButton refreshButton;

    // using label ids
    public TWXErrorWithButtonView(
        Context context,
        @StringRes
        int titleLabelId,
        @StringRes
        int descriptionLabelId,
        @StringRes
        int buttonLabelId,
        TWXCallback completionCallback
    )
    {
        // Each resource id is translated into its text, and construction is then delegated to the
        // text-based constructor, so both paths build the same view.
        this(
            context,
            TWXTranslationKit.translate(context, titleLabelId),
            TWXTranslationKit.translate(context, descriptionLabelId),
                        TWXTranslationKit.translate(context, buttonLabelId),
                        completionCallback
        );
    }

    // using actual label texts
    public TWXErrorWithButtonView(
        Context context,
        String titleLabelText,
        String descriptionLabelText,
        String buttonLabelText,
                final TWXCallback completionCallback)
    {
        super(context);
        setBackgroundColor(Color.WHITE);

        // Set up the container layout
        LinearLayout containerLayout = new LinearLayout(context);

        containerLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        );

        containerLayout.setLayoutParams(containerLayoutParams);

        // The container only wraps its content, and this rule centers that block both horizontally
        // and vertically inside the view.
        LayoutParams centeredParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centeredParams.addRule(CENTER_IN_PARENT);

        addView(
            containerLayout,
            centeredParams
        );

        // Only the title size is scaled. On a tablet the title uses twice kDefaultTitleFontSize,
        // and on other devices one and a half times it. The description keeps its default size.
        float multiplier = 1.5f; // default on normal phones
        if (TWXDeviceKit.isTablet(context)) {
            multiplier = 2;
                }

        // Set up the title label
        this.titleLabel = new TWXLabel(context, titleLabelText);

        titleLabel.setId(R.id.my_title);
        titleLabel.setTextSize(TWXFontKit.kDefaultTitleFontSize * multiplier);
        titleLabel.setTextColor(Color.BLACK);
        titleLabel.setGravity(Gravity.CENTER);
        TWXPixelKit.setScaledPadding(titleLabel, 0f, 20f, 0f, 10f, context); // top and bottom padding
        containerLayout.addView(titleLabel);

        // Set up the description label
        this.descriptionLabel = new TWXLabel(context, descriptionLabelText);

        descriptionLabel.setId(R.id.my_description);
        descriptionLabel.setTextColor(Color.BLACK);
        descriptionLabel.setGravity(Gravity.CENTER);
        TWXPixelKit.setScaledPadding(descriptionLabel, 0f, 20f, 0f, 20f, context); // top and bottom padding
        containerLayout.addView(descriptionLabel);

        // Set up the button
        if (!TextUtils.isEmpty(buttonLabelText)) {
            this.refreshButton = new TWXButton(context, buttonLabelText);
            this.refreshButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // The callback is posted to the main thread through Needle, so the caller can
                    // update the UI from it. A null callback makes the press do nothing.
                    Needle.onMainThread().execute(new Runnable() {

                        @Override
                        public void run() {
                            if (completionCallback != null) {
                               completionCallback.callback();
                            }
                        }

                    });
                }
            });

            containerLayout.addView(this.refreshButton);
        }

    } //cstor

    /**
     * Show an error description
     *
     * @param error
     */
    public void configureWithError(String error)
    {
        // Only the description text changes here. The title, the button and the colors keep
        // whatever they were set to before.
        this.descriptionLabel.setText(error);
    }

    /**
     * Show style associated with given #TWXCollection object
     *
     * @param collection
     */
    public void configureWithCollection(TWXCollection collection, Context context)
    {
        // A null collection restores the constructor's look: black labels, a white background and,
        // if a button exists, the app's tint color for its text.
        if (collection == null) {
            this.titleLabel.setTextColor(Color.BLACK);
            this.descriptionLabel.setTextColor(Color.BLACK);
            if (this.refreshButton != null) {
                this.refreshButton.setTextColor(TWXReaderSettings.appTintColor(context));
                        }
            setBackgroundColor(Color.WHITE);
        }
        else {
            TWXCollectionStyle collectionStyle = collection.getCollectionStyle();
            TWXProject         project         = collection.getProject();

            // The style colors are stored as hex without a leading "#", so one is added before
            // parsing. For example, "333333" becomes "#333333". Color.parseColor throws
            // IllegalArgumentException for a value it cannot parse.
            this.titleLabel.setTextColor(Color.parseColor("#" + collectionStyle.getTextColor()));
            this.descriptionLabel.setTextColor(Color.parseColor("#" + collectionStyle.getTextColor()));
            if (this.refreshButton != null) {
                this.refreshButton.setTextColor(Color.parseColor("#" + project.getAppTintColor()));
            }
            setBackgroundColor(Color.parseColor("#" + collectionStyle.getBackgroundColor()));
        }
    }
}
