/*
 * ImageView whose height is always derived from its measured width at a 1.91 to 1 ratio.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NativeAdImageView extends ImageView {

    private double aspectRatio = 1.91 ;


    public NativeAdImageView(Context context)
    {
        super(context);
    }

    public NativeAdImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NativeAdImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's height constraint is discarded after the normal measure, and the division
        // truncates; for example a width of 1000 gives a height of 523 (1000 / 1.91 ≈ 523.56).
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // read measured dimensions
        int measuredWidth = this.getMeasuredWidth();

        // accept the measurements an adjust height
        setMeasuredDimension(measuredWidth, (int) (measuredWidth / this.aspectRatio));
    }

}
