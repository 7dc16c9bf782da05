/*
 * An ImageView whose height always equals its measured width, giving square grid cells.
 */
package com.beldario.appid1679.images;

import android.content.Context;
import android.widget.ImageView;

final class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
     // Set a square layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width measured by the superclass is reused as the height.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
