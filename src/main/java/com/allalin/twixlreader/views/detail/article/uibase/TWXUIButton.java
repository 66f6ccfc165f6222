/*
 * Shows a button's images in an image view. The constructor resets the button model to its normal
 * state and loads the normal image asynchronously at the model's width and height. toggle loads
 * the other image before flipping the model's state, and the normal image path is kept as the
 * view's tag.
 */
package com.allalin.twixlreader.views.detail.article.uibase;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.bitmap.TWXDrawableLoadImageWorkerTask;
import com.allalin.twixlreader.views.detail.article.model.TWXButton;

public class TWXUIButton extends ImageView{

    Context mContext;
    private TWXButton mButton;
    private TWXDetailPageArticle mDetailPage;

    public TWXUIButton(Context context, TWXButton button, TWXDetailPageArticle detailPage) {
        super(context);

        mContext = context;
        mButton = button;
        mDetailPage = detailPage;

        // set the button to the normal state
        mButton.reset();

        setLayerType(View.LAYER_TYPE_NONE, null);

        // if show interactive elements is turned on, then the background should get a different color
        if (TWXReaderSettings.showInteractiveElements(context)) {
            // Alpha 125 of 255 gives a roughly half transparent magenta.
            setBackgroundColor(Color.argb(125, 255, 0, 255));
        }

        // only load an image when the button has a "normal" image
        if (!button.getNormal().equals("")) {
            TWXDrawableLoadImageWorkerTask task = new TWXDrawableLoadImageWorkerTask(mDetailPage, this, 0, button.getW(), button.getH(), true);
            task.execute(mButton.getNormal());
        }

        if (!mButton.getNormal().equals("")) {
            // The tag keeps the normal image path; toggle does not change it.
            this.setTag(mButton.getNormal());
        }

    }

    /**
     * Needs both a click and a normal image; normalIsVisible picks which one to load, and
     * mButton.toggle runs right after the load starts, so the model already reports the new state
     * while the image is still arriving.
     */
    public void toggle() {

        // without a click image the button won't do anything
        if (mButton != null && mButton.getClick() != null && !mButton.getClick().equals("") && !mButton.getNormal().equals("")) {

            if (mButton.normalIsVisible()) {

                TWXDrawableLoadImageWorkerTask task = new TWXDrawableLoadImageWorkerTask(mDetailPage, this, 0, mButton.getW(), mButton.getH(), true);
                task.execute(mButton.getClick());
            }
            else {

                TWXDrawableLoadImageWorkerTask task = new TWXDrawableLoadImageWorkerTask(mDetailPage, this, 0, mButton.getW(), mButton.getH(), true);
                task.execute(mButton.getNormal());
            }

            mButton.toggle();
        }
    }
}
