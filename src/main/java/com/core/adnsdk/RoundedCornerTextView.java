/*
 * A TextView that paints a rounded filled background, then its text through the superclass, then a
 * rounded border stroke. Styling starts from the values in initDefaults, which XML attributes may
 * override when the view is inflated. Setters take dp values, scale them by screen density, and
 * redraw only on a real change. onMeasure widens or heightens the superclass measurement so the
 * one-line text plus padding fits, within the measure spec limits. draw reuses the rect, paint and
 * path fields on every call, and buildRoundRectPath resets and returns that same shared path
 * field.
 */
package com.core.adnsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

class RoundedCornerTextView extends TextView {
    // the size of the border of the RCTV, in pixels
    private float strokeWidth;
    // the color of the border of the RCTV
    private int strokeColor;
    // the color of the interior of the RCTV
    private int solidColor;
    // the desired x and y radius, in pixels
    private float radius;

    /**
     * Defaults are set first so that any attribute missing from the XML keeps its default value.
     */
    public RoundedCornerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
        readStyleAttrs(context, attrs);
    }

    /**
     * Without an AttributeSet only the defaults apply.
     */
    public RoundedCornerTextView(Context context) {
        super(context);
        initDefaults();
    }

    /**
     * Absent attributes fall back to a 1dp stroke, a 2dp radius and color 0, which is fully
     * transparent ARGB.
     */
    private void readStyleAttrs(Context context, AttributeSet attrs) {
        float dp = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = readDimensionAttr(context, attrs, "strokeWidth", 1*dp);
        strokeColor = readColorAttr(context, attrs, "strokeColor", 0);
        solidColor = readColorAttr(context, attrs, "solidColor", 0);
        radius  = readDimensionAttr(context, attrs, "radius", 2*dp);
    }

    /**
     * A resource reference wins: getAttributeResourceValue returns 0 when the attribute is not a
     * reference. Otherwise a literal string is passed to UnitConverter.toPixels along with the
     * default, and a missing attribute returns defValue unchanged.
     */
    private float readDimensionAttr(Context context, AttributeSet attrs, String name, float defValue) {
        float result = defValue;
        int id = attrs.getAttributeResourceValue(null, name, 0);
        if (id > 0){
            result = context.getResources().getDimension(id);
        }
        else {
            String value = attrs.getAttributeValue(null, name);
            if (value != null) {
                result = UnitConverter.toPixels(context, value, result);
            }
        }
        return result;
    }

    /**
     * Resolved like the dimensions, but a literal goes through Color.parseColor, which throws
     * IllegalArgumentException on an unrecognized string, so a bad value fails construction.
     */
    private int readColorAttr(Context context, AttributeSet attrs, String name, int defValue) {
        int result = defValue;
        int id = attrs.getAttributeResourceValue(null, name, 0);
        if (id > 0){
            result = context.getResources().getColor(id);
        }
        else {
            String value = attrs.getAttributeValue(null, name);
            if (value != null) {
                result = Color.parseColor(value);
            }
        }
        return result;
    }

    /**
     * Density turns dp into pixels: at density 2 the stroke is 2px and the radius 4px.
     */
    private void initDefaults() {
        float dp = getContext().getResources().getDisplayMetrics().density;
        this.strokeWidth = 1 * dp;
        this.strokeColor = 0;
        this.solidColor = 0;
        this.radius = 2 * dp;
    }

    // calculation of the size of the view
    private final Rect textBounds = new Rect();
    /**
     * Result is the larger of the superclass size and text bounds plus padding, then fitted to the
     * spec. Example: measured width 100, text 90, padding 20 gives extra 90+20-100 = 10, so width
     * 110, or 105 under AT_MOST 105.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Padding is already in pixels.
        final int hPadding = getPaddingLeft() + getPaddingRight();
        final int vPadding = getPaddingTop() + getPaddingBottom();
        // getTextBounds measures the whole string as one run and ignores line wrapping.
        getPaint().getTextBounds(getText().toString(),0, getText().length(), textBounds);
        // How many extra pixels needed to show the text in one line
        int extraWidthNeeded = hPadding - (getMeasuredWidth() - (textBounds.right - textBounds.left));
        // Extra height needed to show the text in one line
        int extraHeightNeeded = vPadding - (getMeasuredHeight() - (textBounds.bottom - textBounds.top));

        // Clamping keeps the view from shrinking below what the superclass measured.
        if (extraWidthNeeded <= 0) {
            extraWidthNeeded = 0;
        }

        if (extraHeightNeeded <= 0) {
            extraHeightNeeded = 0;
        }

        int resultWidth = getMeasuredWidth() + extraWidthNeeded;
        int resultHeight = getMeasuredHeight() + extraHeightNeeded;

        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSpecSize =  MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize =  MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY forces the spec size, AT_MOST caps it, and UNSPECIFIED keeps the computed size.
        if ( widthSpecMode == MeasureSpec.EXACTLY) {
            resultWidth = widthSpecSize;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            resultWidth = Math.min(resultWidth,widthSpecSize);
        }

        if ( heightSpecMode == MeasureSpec.EXACTLY) {
            resultHeight = heightSpecSize;
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            resultHeight = Math.min(resultHeight,heightSpecSize);
        }
        setMeasuredDimension(resultWidth, resultHeight );
    }

    public void setStrokeWidth(float width) {
        float dp = getContext().getResources().getDisplayMetrics().density;
        // Width is taken in dp and scaled by the density. The tolerance check skips redundant
        // invalidates.
        float newValue = width * dp;
        if (Math.abs(this.strokeWidth - newValue) > 0.000001f) {
            this.strokeWidth = newValue;
            invalidate();
        }
    }

    /**
     * Equal colors skip invalidate, so repeated calls cause no redraw.
     */
    public void setStrokeColor(int color) {
        if (this.strokeColor != color) {
            this.strokeColor = color;
            invalidate();
        }
    }

    public void setSolidColor(int color) {
        if (this.solidColor != color) {
            this.solidColor = color;
            invalidate();
        }
    }

    /**
     * Radius is given in dp and scaled by density like the stroke width.
     */
    public void setRadius(float radius) {
        float dp = getContext().getResources().getDisplayMetrics().density;
        float newValue = radius * dp;

        if (Math.abs((this.radius - newValue)) > 0.000001f) {
            this.radius = newValue;
            invalidate();
        }
    }

    /**
     * These objects are reused on every draw. The path field is also the object buildRoundRectPath
     * resets and returns.
     */
    Path path = new Path();
    RectF rect = new RectF();
    Paint fillPaint = new Paint();
    Paint strokePaint = new Paint();
    /**
     * Order matters: the fill goes down first so the text lies on top of it, and the border goes
     * last so it overlays both.
     */
    @Override
    public void draw(Canvas canvas) {
        // fill interior
        fillPaint.reset();
        fillPaint.setColor(this.solidColor);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The fill covers the full view bounds, with no inset for the stroke.
        rect.set(0, 0, getWidth(), getHeight());
        fillPaint.setAntiAlias(true);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        // render text
        // this will render the text on the canvas
        canvas.translate(0,0);

        super.draw(canvas);

        // then the border
        strokePaint.reset();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(this.strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // inset by half the stroke width so the border stays inside the view
        Path path = buildRoundRectPath(0 + strokeWidth / 2,
                     0 + strokeWidth / 2,
                getWidth()- strokeWidth / 2,
                getHeight() - strokeWidth / 2,
                radius,
                radius,
                true,
                true,
                true,
                true);
        // The path edges sit half a stroke inside the view: width 100 with stroke 2 gives edges at
        // 1 and 99, so the stroke spans 0 to 100.
        canvas.drawPath(path,strokePaint);
    }

    /**
     * Radii are clamped to between 0 and half the width or height, and the outline runs from the
     * top-right corner through top-left, bottom-left and bottom-right. Each corner flag picks a
     * quadratic curve or a square corner of two straight segments. Example: width 10, height 6,
     * radius 4 clamps yRadius to 3, leaving a straight top run of 2 and straight side runs of 0.
     */
    public Path buildRoundRectPath(float left, float top,
                              float right, float bottom,
                              float xRadius, float yRadius,
                              boolean tl, boolean tr,
                              boolean br, boolean bl) {
        // Because the path is a shared field, each call overwrites the path returned by the
        // previous call.
        path.reset();

        if (xRadius < 0) {
            xRadius = 0;
        }
        if (yRadius < 0) {
            yRadius = 0;
        }

        float width = right - left;
        float height = bottom - top;
        if (xRadius > width/2.0f) {
            xRadius = width/2.0f;
        }
        if (yRadius > height/2.0f) {
            yRadius = height/2.0f;
        }

        float widthMinusCorners = width - 2 * xRadius;
        float heightMinusCorners = height - 2 * yRadius;

        // The start point lies on the right edge, yRadius below the top. Every later move is
        // relative to it.
        path.moveTo(right, top + yRadius);

        if (tr)
            path.rQuadTo(0, -yRadius, -xRadius, -yRadius);//top-right corner
        else{
            path.rLineTo(0, -yRadius);
            path.rLineTo(-xRadius,0);
        }

        path.rLineTo(-widthMinusCorners, 0);

        if (tl)
            path.rQuadTo(-xRadius, 0, -xRadius, yRadius); //top-left corner
        else{
            path.rLineTo(-xRadius,0);
            path.rLineTo(0, yRadius);
        }

        path.rLineTo(0, heightMinusCorners);

        if (bl)
            path.rQuadTo(0, yRadius, xRadius, yRadius);//bottom-left corner
        else{
            path.rLineTo(0, yRadius);
            path.rLineTo(xRadius,0);
        }

        path.rLineTo(widthMinusCorners, 0);

        if (br)
            path.rQuadTo(xRadius, 0, xRadius, -yRadius); //bottom-right corner
        else{
            path.rLineTo(xRadius, 0);
            path.rLineTo(0, -yRadius);
        }

        path.rLineTo(0, -heightMinusCorners);

        // close joins the last point back to the start, so the final right-edge segment already
        // ends there.
        path.close();//Given close, last lineto can be removed.
        return path;
    }
}
