/*
 * Draws a small ball bitmap centered at a pixel position set with setPosition, in a view that
 * takes the full size its parent offers.
 */
package com.cybero.iscore.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.cybero.iscore.R;
import com.cybero.iscore.util.Utility;

public class PitchPositionView extends View
{
	/**
	 * Starts at 999, 999, so the ball is centered at that pixel until a position is set.
	 */
	protected int m_x = 999;
	protected int m_y = 999;
	protected Bitmap baseballImage;
		
	public PitchPositionView(Context context)
	{
		super(context);

		init();
	}
	
	public PitchPositionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	protected void init()
	{
		this.baseballImage = BitmapFactory.decodeResource(Utility.getContext().getResources(), R.drawable.baseball_tiny);
	}
	
	/**
	 * Pixel coordinates of the ball's center; the view is not invalidated here, so the caller must
	 * trigger the redraw.
	 */
	public void setPosition(int x, int y)
	{
		m_x = x;
		m_y = y;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Offset by half the bitmap size so the ball's center, not its top-left corner, lands on
		// the position.
		canvas.drawBitmap(baseballImage, m_x - (baseballImage.getWidth()/2), m_y - (baseballImage.getHeight()/2), null);
	}

	/**
	 * Uses the offered size in every measure mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);

		setMeasuredDimension(width, height);		
	}
	
	private int measureWidth(int measureSpec)
	{
		int result = 0;
		int specSize = MeasureSpec.getSize(measureSpec);

		result = specSize;

		return result;
	}

	private int measureHeight(int measureSpec)
	{
		int result = 0;
		int specSize = MeasureSpec.getSize(measureSpec);

		result = specSize;

		return result;
	}
		
}
