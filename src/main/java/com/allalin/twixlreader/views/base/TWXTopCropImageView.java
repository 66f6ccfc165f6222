/*
 * Image view that computes its own image matrix whenever layout gives it a new frame, scaling the
 * image to cover the padded area and aligning it to the top.
 */
package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that scales its image to fill the view, like CENTER_CROP, but keeps the top edge
 * and crops at the bottom (and equally left and right).
 */
public class TWXTopCropImageView extends ImageView {

    public TWXTopCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public TWXTopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TWXTopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * setFrame runs whenever layout assigns new bounds, so the matrix follows each size change
     * before the view is redrawn.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Drawable drawable = getDrawable();
        // Drawables with no intrinsic size report 0 or -1; skipping them avoids dividing by zero
        // or a negative scale.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float width = r - l - getPaddingLeft() - getPaddingRight();
            float height = b - t - getPaddingTop() - getPaddingBottom();
            // The larger ratio makes the image cover both sides. Example: a 300x100 image in a
            // 400x300 area gives max(1.33, 3) = 3, so it is drawn 900x300.
            float scale = Math.max(width / drawable.getIntrinsicWidth(), height / drawable.getIntrinsicHeight());

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Centres horizontally with no vertical shift, so only the bottom is cut. In the
            // example above x = (400 - 900) / 2 = -250, cropping 250 on each side.
            matrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2f, 0);
            setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }
}
