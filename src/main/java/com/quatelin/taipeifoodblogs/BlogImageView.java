/*
 * Image view whose height is always derived from its measured width, keeping a fixed
 * width-to-height ratio of 1.71.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BlogImageView extends ImageView {

    public BlogImageView(Context context) {
        super(context);
    }

    public BlogImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlogImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // The width comes from the normal measure pass; the height is width / 1.71, truncated. For
        // example, 1080 px wide gives 631 px high.
        int measuredHeight = (int) (measuredWidth / 1.71);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
