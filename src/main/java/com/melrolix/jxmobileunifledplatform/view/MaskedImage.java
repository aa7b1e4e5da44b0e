/*
 * Abstract ImageView that draws its drawable through an alpha mask supplied by createMask, so only
 * pixels under opaque mask areas stay visible. onDraw draws the drawable, stretched to the view,
 * into an offscreen layer, composites the cached mask over it with DST_IN, then restores the
 * canvas.
 */
package com.melrolix.jxmobileunifledplatform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public abstract class MaskedImage extends ImageView
{
	private Bitmap maskBitmap;
    private Paint paint;
    /**
     * DST_IN keeps drawn pixels scaled by the mask's alpha; mask pixels with alpha 0 erase the
     * image there.
     */
    private static final Xfermode XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public MaskedImage(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public MaskedImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MaskedImage(Context context)
    {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Drawable drawable = getDrawable();
        if (drawable != null)
        {
            int saveCount = canvas.getSaveCount();
            try
            {
                if (paint == null)
                {
                    paint = new Paint();
                    paint.setFilterBitmap(false);
                    paint.setXfermode(XFERMODE);
                }

                // The offscreen layer makes DST_IN combine only with the drawable, not with
                // whatever is already behind the view.
                saveCount = canvas.saveLayer(0.0F, 0.0F, getWidth(), getHeight(), null, 31);

                drawable.setBounds(0, 0, getWidth(), getHeight());
                drawable.draw(canvas);
                // The mask is built once and reused, and rebuilt only if recycled, so a size
                // change does not produce a new mask.
                if ((this.maskBitmap == null) || (this.maskBitmap.isRecycled()))
                    this.maskBitmap = createMask();

                canvas.drawBitmap(this.maskBitmap, 0.0F, 0.0F, paint);
            }
            catch (Exception e)
            {
                Log.e("MaskedImage", "Failed to draw masked image. View ID = " + getId(), e);
            }
            finally
            {
                // Runs even if drawing threw, so the canvas is never left with the layer pushed.
                canvas.restoreToCount(saveCount);
            }
        }
    }

    /**
     * Returns the mask bitmap, which is drawn at 0,0 without scaling and so should match the
     * view's size.
     */
    public abstract Bitmap createMask();
}
