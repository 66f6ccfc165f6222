/*
 * An image button that shows the close icon on a transparent background; configureWithCollection
 * tints it with the app colour of the collection's project.
 */
package com.allalin.twixlreader.views.paywall;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageButton;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.model.TWXCollection;

public class TWXCloseButton extends ImageButton {

    public TWXCloseButton(Context context) {
        super(context);
        setImageDrawable(getResources().getDrawable(R.mipmap.icon_close));
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void configureWithCollection(TWXCollection collection) {
        String projectTint = collection.getProject().getAppTintColor();
        // The tint is stored as hex without a hash, so one is added before parsing.
        setColorFilter(Color.parseColor("#" + projectTint));
    }
}
