/*
 * Draws hit lines over a baseball field image, each running from a home point at the bottom center
 * of the view to a hit position and styled by hit type, strength and result. Stored hits are kept
 * in field units and converted to pixels on every draw with fieldToDevice_x and fieldToDevice_y. A
 * single live position is kept in pixels and is drawn with a ball bitmap only while no hits are
 * stored. The conversions read the size and padding of the ImageView passed to setImage, so
 * setImage must come before any conversion or draw. The portrait branches also refresh the shared
 * width and bottom offset that getHomeY reads.
 */
package com.cybero.iscore.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cybero.iscore.R;
import com.cybero.iscore.activities.FtmBaseActivity;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;

public class BallPositionView extends View
{
	/**
	 * Style of the live position only; stored hits carry their own style values.
	 */
	private int				m_hitType;
	private int				m_hitStrength;
	private int				m_hitResult;
	/**
	 * Each entry is {hitType, hitStrength, hitResult, fieldX, fieldY, number}, in the index order
	 * onDraw reads them back.
	 */
	protected ArrayList<int []>	hitList;
	
	// 9999 means no live position has been set
	private int x = 9999;
	private int y = 9999;
	
	private Paint paintShadow;
	private Bitmap baseballImage;
	private FtmBaseActivity m_baseActivity;
	/**
	 * Bottom padding of the field image in pixels; the home point sits this far above the view's
	 * bottom edge.
	 */
	private int fieldBottomOffsetPX;

	/**
	 * Width of the field image inside its horizontal padding; it is 0 until the image has been
	 * laid out, and onDraw draws nothing while it stays 0.
	 */
	private int fieldWidthPX;
	/**
	 * Display density, used to turn dp stroke widths, radii and text sizes into pixels.
	 */
	private float scale = Utility.getContext().getResources().getDisplayMetrics().density;
	/**
	 * Used only in the portrait conversions, and in the forward and inverse directions alike, so
	 * they undo each other.
	 */
	private double translationFactor = 250.0/255.0;
		
	public BallPositionView(Context context)
	{
		super(context);

		init();
	}
	
	public BallPositionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	/**
	 * Coordinates are in field units, not pixels, and nothing is redrawn here, so callers
	 * invalidate after adding.
	 */
	public void add(int hitType, int hitStrength, int hitResult, int x, int y, int number)
	{
		int[] elem = new int[]{hitType, hitStrength, hitResult, x, y, number};
		hitList.add(elem);
	}
	
	/**
	 * Once the list is empty, onDraw falls back to the live position from setPosition, if one is
	 * set.
	 */
	public void clear()
	{
		hitList.clear();
	}
	
	/**
	 * Reads the image's size. If the image has not been laid out yet, its width is 0 and onDraw
	 * reads the size again when it draws.
	 */
	public void setImage(ImageView m_iv)
	{
		m_fieldimage = m_iv;
		fieldWidthPX = m_fieldimage.getWidth() - (m_fieldimage.getPaddingLeft() + m_fieldimage.getPaddingRight());
		fieldBottomOffsetPX = m_fieldimage.getPaddingBottom();
	}
	
	/**
	 * Pixel row of the home point, one pixel above the bottom padding; a 400 px tall view with 20
	 * px padding gives 379.
	 */
	public int getHomeY()
	{
		return getHeight() - fieldBottomOffsetPX - 1;
	}
	
	private void init()
	{
		hitList = new ArrayList();

		paintShadow = new Paint();
		paintShadow.setAntiAlias(true);
		paintShadow.setColor(0x40444444);
		paintShadow.setStrokeWidth(4);
		paintShadow.setStrokeCap(Paint.Cap.ROUND);

		// Decoded once per view and drawn centered on the live position.
		this.baseballImage = BitmapFactory.decodeResource(Utility.getContext().getResources(), R.drawable.baseball_med);
	}
	
	public void setHitTypeStrengthResult(int hitType, int hitStrength, int hitResult)
	{
		m_hitType = hitType;
		m_hitStrength = hitStrength;
		m_hitResult = hitResult;
	}
	
	/**
	 * Pixel coordinates, unlike add; drawn only while the hit list is empty and neither value is
	 * 9999, and no redraw is requested here.
	 */
	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	protected ImageView m_fieldimage = null;
	
	// these features allow me to translate screen coordinates to scaled, normalized field coordinates
	public int deviceToField_x(int x)
	{
		int imageHeightInPixels = m_fieldimage.getHeight();
		int width = getWidth();
		int height = getHeight();
		
		double FTM_scale;
		long rez;
		
		if (height > width)
		{
			// portrait
			fieldWidthPX = m_fieldimage.getWidth() - (m_fieldimage.getPaddingLeft() + m_fieldimage.getPaddingRight());
			fieldBottomOffsetPX = m_fieldimage.getPaddingBottom();
			FTM_scale = width / 320.0;
			rez = Math.round(((x - width/2) * translationFactor * width / fieldWidthPX / FTM_scale));
		}
		else
		{
			// landscape
			FTM_scale = (imageHeightInPixels - (m_fieldimage.getPaddingTop() + m_fieldimage.getPaddingBottom())) / 240.0;
			rez = Math.round((x - width/2)/FTM_scale);
		}

		return (int)rez;
		
	}
	
	// these features allow me to translate screen coordinates to scaled, normalized field coordinates
	public int deviceToField_y(int y)
	{
		int imageHeightInPixels = m_fieldimage.getHeight();
		int width = getWidth();
		int height = getHeight();

		double FTM_scale;
		long rez;
		
		if (height > width)
		{
			// portrait
			fieldWidthPX = m_fieldimage.getWidth() - (m_fieldimage.getPaddingLeft() + m_fieldimage.getPaddingRight());
			fieldBottomOffsetPX =  m_fieldimage.getPaddingBottom();
			FTM_scale = width / 320.0;
			rez = Math.round(((height - fieldBottomOffsetPX - y) * translationFactor * width / fieldWidthPX / FTM_scale));
		}
		else
		{
			// landscape
			FTM_scale = (imageHeightInPixels - (m_fieldimage.getPaddingTop() + m_fieldimage.getPaddingBottom())) / 240.0;
			fieldBottomOffsetPX = m_fieldimage.getPaddingBottom();
			rez = Math.round((height - fieldBottomOffsetPX - y)/FTM_scale);
		}

		return (int)rez;
	}
	
	/**
	 * Inverse of deviceToField_x. With the portrait numbers above, 63 gives 63 * 2 * 600 / (640 *
	 * 250/255) ≈ 120.5, rounded to 120, plus 320, which is 440, the original pixel.
	 */
	public int fieldToDevice_x(int x)
	{
		int imageHeightInPixels = m_fieldimage.getHeight();
		int width = getWidth();
		int height = getHeight();
		
		double FTM_scale;
		int rez;

		if (height > width)
		{
			// portrait
			fieldWidthPX = m_fieldimage.getWidth() - (m_fieldimage.getPaddingLeft() + m_fieldimage.getPaddingRight());
			fieldBottomOffsetPX =  m_fieldimage.getPaddingBottom();
			FTM_scale = width / 320.0;
			rez = (int)Math.round(((x * FTM_scale * fieldWidthPX) / (width * translationFactor))) + (width/2);
		}
		else
		{
			// landscape
			FTM_scale = (imageHeightInPixels - (m_fieldimage.getPaddingTop() + m_fieldimage.getPaddingBottom())) / 240.0;
			rez = (int)Math.round(x*FTM_scale) + (width/2);
		}

		return (int)rez;
	}

	/**
	 * Inverse of deviceToField_y: the field y is scaled to pixels and subtracted from the row of
	 * the bottom padding. With the landscape numbers above, 110 gives 500 - 20 - 220 = 260.
	 */
	public int fieldToDevice_y(int y)
	{
		double FTM_scale;
		
		int imageHeightInPixels = m_fieldimage.getHeight();
		int width = getWidth();
		int height = getHeight();
		
		int rez;
		
		if (height > width)
		{
			// portrait
			fieldWidthPX = m_fieldimage.getWidth() - (m_fieldimage.getPaddingLeft() + m_fieldimage.getPaddingRight());
			fieldBottomOffsetPX =  m_fieldimage.getPaddingBottom();
			FTM_scale = width / 320.0;
			// -(scaled + offset - height) equals height - offset - scaled, the same form as the
			// landscape branch.
			rez = -1*(  ((int)Math.round(((y * FTM_scale * fieldWidthPX) / (width * translationFactor))) + fieldBottomOffsetPX - height));
		}
		else
		{
			// landscape
			FTM_scale = (imageHeightInPixels - (m_fieldimage.getPaddingTop() + m_fieldimage.getPaddingBottom())) / 240.0;
			fieldBottomOffsetPX = m_fieldimage.getPaddingBottom();
			rez = height - fieldBottomOffsetPX - (int)Math.round(y*FTM_scale);
		}
		 
		return rez;
	}
	
	/**
	 * Takes the size the parent offers in every measure mode, whatever the content.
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

	/**
	 * Draws one hit with p, setting its path effect, color and stroke width first so no setting
	 * from the previous hit carries over. hitType 0 is dashed; hitResult 0 is red, 2 is yellow and
	 * any other value green; hitStrength 1 and 2 give 2 and 3 dp lines, and anything else 1 dp.
	 * number -1 draws the ball bitmap; any other value draws a ringed dot, labeled unless the
	 * number is 0.
	 */
	protected void drawHit(Canvas c, Paint p, int hitType, int hitStrength, int hitResult, int x, int y, int number)
	{
		if (hitType == 0)
		{
			p.setPathEffect(new DashPathEffect(new float[]{10,  7}, 1));
		}
		else
		{
			p.setPathEffect(null);
		}

		if (hitResult == 0)
		{
			p.setColor(Color.RED);
		}
		else if (hitResult == 2)
		{
			p.setColor(Color.YELLOW);
		}
		else
		{
			p.setColor(Color.GREEN);
		}
		
		if (hitStrength == 1)
		{
			p.setStrokeWidth(2.0f * scale);
		}
		else if (hitStrength == 2)
		{
			p.setStrokeWidth(3.0f * scale);
		}
		else
		{
			p.setStrokeWidth(1.0f * scale);
		}
			
		// Home point: one pixel right of the horizontal center, at the row from getHomeY.
		int homeX = (getWidth()/2) + 1;
		int homeY = getHomeY();

		// hit types 2 and 3 are drawn as a curve, the rest as a straight line
		if (hitType == 2 || hitType == 3)
		{
			// A straight shadow under the curve marks the direct path.
			c.drawLine(homeX, homeY, x, y, paintShadow);
			
			Path path = new Path();
			Point startPt = new Point(homeX, homeY);
			// The control point bends the curve. It sits 30 px right of the end point, 20 px above
			// it for hits left of home and 20 px below it otherwise; for end (100, 200) with home
			// x 321 it is (130, 180).
			Point controlPt = new Point(x+30, (x < homeX) ? (y - 20) : (y + 20));
			Point endPt = new Point(x, y);

			path.reset();
			
			path.moveTo(startPt.x, startPt.y);
			path.quadTo(controlPt.x, controlPt.y, endPt.x, endPt.y);
			c.drawPath(path, p);
		}
		else
		{
			// The shadow is drawn first and 3 px to the left, so the colored line lies over it.
			c.drawLine(homeX - 3, homeY, x - 3, y, paintShadow);
			c.drawLine(homeX, homeY, x, y, p);

		}


		if (number == -1)
		{
			c.drawBitmap(baseballImage, x - (baseballImage.getWidth()/2), y - (baseballImage.getHeight()/2), null);
		}
		else
		{
			// A separate Paint keeps the dot and label styles off p, which the caller reuses for
			// later hits.
			Paint dotPaint = new Paint();
			dotPaint.setAntiAlias(true);
			dotPaint.setStrokeCap(Paint.Cap.ROUND);
			dotPaint.setColor(Color.WHITE);
			dotPaint.setStyle(Paint.Style.FILL);
			// White fill first, then a ring of the same radius drawn over it in stroke style.
			c.drawCircle(x, y, 8.0f * scale, dotPaint);
			if (hitResult == 0)
			{
				dotPaint.setColor(Color.RED);
			}
			else if (hitResult == 2)
			{
				dotPaint.setColor(Color.YELLOW);
			}
			else
			{
				dotPaint.setColor(Color.GREEN);
			}
			
			if (hitStrength == 1)
			{
				dotPaint.setStrokeWidth(2.0f * scale);
			}
			else if (hitStrength == 2)
			{
				dotPaint.setStrokeWidth(3.0f * scale);
			}
			else
			{
				dotPaint.setStrokeWidth(1.0f * scale);
			}
			
			dotPaint.setStyle(Paint.Style.STROKE);
			c.drawCircle(x, y, 8.0f * scale, dotPaint);
			

			// draw numbers
			if (number != 0)
			{
				dotPaint.setStyle(Paint.Style.FILL);
				dotPaint.setTextAlign(Paint.Align.CENTER);
				dotPaint.setColor(Color.BLACK);
				dotPaint.setTextSize(10.0f * scale);
				// Baseline 4 dp below the dot center; center alignment handles x.
				c.drawText("" + number, x, y + 4.0f * scale, dotPaint);
			}
			
		}
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (getHeight() == 0)
		{
			return;
		}

		// If this view was laid out before its image, setImage set fieldWidthPX to 0; reading the
		// size again picks up the layout that may have happened since.
		if (fieldWidthPX == 0 && m_fieldimage != null)
			setImage(m_fieldimage);

		if (fieldWidthPX == 0)
		{
			return;
		}
			
		// redrawing of lines and text
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStyle(Paint.Style.STROKE);
		
		// Stored hits take priority, so the live position is drawn only when none are stored.
		if (hitList.size() == 0)
		{
			if ((x != 9999) && (y != 9999))
			{
				// use live-updated position
				drawHit(canvas, p, m_hitType, m_hitStrength, m_hitResult, x, y, -1);
			}
		}
		else
		{
			// draw all hits, with numbers
			for (int i = 0; i < hitList.size(); ++i)
			{
				int[] elem = hitList.get(i);
				
				int hitType = elem[0];
				int hitStrength = elem[1];
				int hitResult = elem[2];
				// Stored hits are converted on every draw, so they follow size and orientation
				// changes.
				int x = fieldToDevice_x(elem[3]);
				int y = fieldToDevice_y(elem[4]);
				int number = elem[5];
				
				drawHit(canvas, p, hitType, hitStrength, hitResult, x, y, number);
			}
		}
	
		
	}
	
}
