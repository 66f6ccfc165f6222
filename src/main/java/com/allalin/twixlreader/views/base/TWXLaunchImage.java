package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;

/**
 * The launch image, centred in its RelativeLayout parent. It carries the id R.id.my_image_view,
 * so views can be placed below it.
 */
public final class TWXLaunchImage extends ImageView {

    public TWXLaunchImage(Context context) {
        super(context);
        setId(R.id.my_image_view);
        setImageResource(R.drawable.launch_image);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }
}
