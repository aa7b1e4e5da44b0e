/*
 * Supplies MaskedImage with an oval mask that fills the view's bounds, drawn as opaque black on an
 * otherwise transparent bitmap.
 */
package com.melrolix.jxmobileunifledplatform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends MaskedImage {

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap createMask() {
        // This uses the current laid-out size, so it must run after layout; Bitmap.createBitmap
        // throws for a zero width or height.
        int width = this.getWidth();
        int height = this.getHeight();
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff000000);
        float _width = this.getWidth();
        float _height = this.getHeight();
        // The oval spans the whole view, so a 200 by 100 view gets an ellipse, and only a square
        // view gets a true circle.
        RectF rect = new RectF(0, 0, _width, _height);
        canvas.drawOval(rect, paint);
        return mask;
    }
}
