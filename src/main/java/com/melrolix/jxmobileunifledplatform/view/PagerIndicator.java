/*
 * Row of dot indicators for paged content, with one highlighted dot that slides between dots as
 * the page scrolls. Colors come from XML attributes and are fixed into two Paints at construction;
 * setScrollPosition stores the page and fractional offset and redraws. Dots are centered
 * horizontally on the screen width rather than the view's width, and vertically at the half-height
 * found in onSizeChanged.
 */
package com.melrolix.jxmobileunifledplatform.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.library.jsinterface.utils.UIUtils;

public class PagerIndicator extends View
{
	private int width;
	private int startX;
	private int centerY;
	private int dotRadius = 10;
	private Paint normalPaint;
	private Paint selectedPaint;
	private int pageCount = 5;
	private int currentPosition;
	private float positionOffset;
	private int normalColor = 0xffe7e7e7;
	private int selectedColor = 0xffff6600;

	public PagerIndicator(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PagerIndicator(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);
		// Screen width, not the view's width, so the dots are centered only when the view spans
		// the screen.
		this.width = UIUtils.getScreenWidth(context);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PagerIndicator, defStyle, 0);
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++)
		{
			int attr = a.getIndex(i);
			switch (attr)
			{
				case 0:
					normalColor = a.getColor(attr, Color.BLACK);
					break;

				case 1:
					selectedColor = a.getColor(attr,Color.BLACK);
					break;

				case 2:
					a.getString(attr);
					break;
			}
		}

		a.recycle();

		// The Paints take the colors read above, so they must be built after the attribute loop.
		this.initPaints();
	}

	private void initPaints()
	{
		this.normalPaint = new Paint();
		this.normalPaint.setColor(normalColor);
		this.normalPaint.setAntiAlias(true);

		this.selectedPaint = new Paint();
		this.selectedPaint.setColor(selectedColor);
		this.selectedPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Centers the row: with width 1080, 5 pages and radius 10, startX = 540 - 4*30/2 = 480,
		// giving dots at 480, 510, 540, 570 and 600.
		startX = this.width / 2 - (this.pageCount - 1) * 3 * this.dotRadius / 2;
		for (int i = 0; i < this.pageCount; i++)
		{
			// Centers sit 3 radii apart, leaving one radius of gap, and circles are drawn 1 px
			// smaller than dotRadius.
			canvas.drawCircle(
					startX + i * 3 * this.dotRadius,
					this.centerY,
					this.dotRadius - 1,
					this.normalPaint
			);
		}

		// The selected dot is drawn last, over the others; position 1 with offset 0.5 puts it at
		// 480 + 1.5*30 = 525, halfway between the second and third dots.
		canvas.drawCircle(
				startX + (currentPosition + this.positionOffset) * 3 * this.dotRadius,
				this.centerY,
				this.dotRadius - 1,
				this.selectedPaint
		);
	}

	@Override
	protected void onSizeChanged(int wNew, int hNew, int wOld, int hOld)
	{
		// The vertical center is known only once a size is assigned; before that it stays 0.
		this.centerY = hNew / 2;
		super.onSizeChanged(wNew, hNew, wOld, hOld);
	}

	public void setCount(int count)
	{
		// The new count takes effect on the next draw, since no redraw is requested here.
		this.pageCount = count;
	}

	public void setScrollPosition(int position, float positionOffset)
	{
		this.currentPosition = position;
		this.positionOffset = positionOffset;
		this.invalidate();
	}
}
