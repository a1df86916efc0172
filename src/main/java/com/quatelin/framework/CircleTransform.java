/*
 * A Picasso transformation: it cuts the centred square from the picture, paints it through a
 * shader into a circle on a new bitmap, optionally strokes a white ring, then recycles the inputs.
 * key keeps bordered and plain results apart in Picasso's cache.
 */
package com.quatelin.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a picture to the circle in its centre, with a white ring around it when bordered.
 */
public class CircleTransform implements Transformation {
    private final boolean mBordered;

    public CircleTransform(boolean bordered) {
        mBordered = bordered;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // A 300×200 picture gives size 200 and a square starting at x 50, y 0.
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        if (mBordered) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setColor(Color.WHITE);
            ring.setStrokeWidth(size / 20f);
            // For size 200 the 10px stroke sits on radius 95 and spans 90 to 100, so it stays
            // inside the bitmap.
            new Canvas(result).drawCircle(radius, radius, radius - size / 40f, ring);
        }
        // createBitmap can return the source itself when the square is the whole picture; this
        // check keeps it from being recycled twice.
        if (squared != source) {
            squared.recycle();
        }
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "circle(" + mBordered + ")";
    }
}
