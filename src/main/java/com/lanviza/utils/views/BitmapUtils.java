/*
 * Paints a rectangle in the solid MASK_COLOR over a bitmap or a canvas to cover hidden content;
 * the bitmap form wraps the bitmap in a new Canvas and passes it to the canvas form.
 */
package com.lanviza.utils.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapUtils {
    /**
     * The solid colour that covers hidden content.
     */
    public static final int MASK_COLOR = Color.DKGRAY;

    public static void maskRect(Bitmap bitmap, Rect rect) {
        maskRect(new Canvas(bitmap), rect);
    }

    public static void maskRect(Canvas canvas, Rect rect) {
        Paint paint = new Paint();
        paint.setColor(MASK_COLOR);
        canvas.drawRect(rect, paint);
    }
}
