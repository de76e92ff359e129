/*
 * Draws a box score panel for the current game read from DataAccess: a rounded gradient
 * background, a header row of inning numbers and R, H, E and L, then a visitor row and a home row.
 * The score string is comma separated; its first four entries fill the R, H, E and L columns, the
 * rest fill the innings in order, and every entry is written home:visitor. All positions come from
 * fixed dp layout values scaled to pixels. The game is read again on each draw, so the panel shows
 * new data only after it is redrawn.
 */
package com.cybero.iscore.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.cybero.iscore.DataAccess;
import com.cybero.iscore.R;
import com.cybero.iscore.util.Utility;

public class BoxScoreView extends View
{
	private String					mText;
	private int						mAscent;
	private Paint					mTextPaint;

	// spreadsheet values
	final float scale = Utility.getContext().getResources().getDisplayMetrics().density;
	/**
	 * Layout values are dp times density. The x of column i is leftPad + teamNameWidth + i *
	 * cellWidth; at density 1, column 0 spans 90 to 108 px, with its text centered at 99.
	 */
	int cellWidth = (int)Math.round(18 * scale);
	int teamNameWidth = (int)Math.round(86 * scale);
	int headerY = (int)Math.round(13 * scale);
	int firstLine = (int)Math.round(16 * scale);
	int visitorY = (int)Math.round(30 * scale);
	int secondLine = (int)Math.round(34 * scale);
	int homeY = (int)Math.round(47 * scale);
	int leftPad = (int)Math.round(4 * scale);
	int rightPad = (int)Math.round(4 * scale);
	int verticalLineStart = (int)Math.round(2 * scale);
	int verticalLineEnd = (int)Math.round(51 * scale);
	int textLeftPad = (int)Math.round(4 * scale);
	int lineWidth = (int)Math.round(500 * scale); // this will get clipped for drawing
	int textSize = (int)Math.round(12 * scale);
	/**
	 * Count of inning columns, overwritten on every draw.
	 */
	int innings = 9;

	public BoxScoreView(Context context)
	{
		super(context);
		
		initView();
	}
	
	public BoxScoreView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initView();

		// Load attributes
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoxScoreView);

		a.recycle();
	}
	
	
	private final void initView()
	{
	}

	public void setText(String text)
	{
		mText = text;
		requestLayout();
		invalidate();
	}
	
	public void setTextSize(int size)
	{
		mTextPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}
	
	public void setTextColor(int color)
	{
		mTextPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);

		setMeasuredDimension(width, height);		
	}
	
	/**
	 * Returns the offered size in every measure mode.
	 */
	private int measureWidth(int measureSpec)
	{
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		result = specSize;

		return result;
	}

	private int measureHeight(int measureSpec)
	{
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		result = specSize;

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		Paint pt = new Paint();
		pt.setAntiAlias(true);
		pt.setTextSize(textSize);
		pt.setTextAlign(Paint.Align.CENTER);
		pt.setColor(0xFFFDD017);
		
		Paint pl = new Paint();
		pl.setAntiAlias(true);
		pl.setColor(0x88FFFFFF);
		pl.setStyle(Paint.Style.STROKE);
		pl.setStrokeWidth(0.0f);
		
		Paint pf = new Paint();
		pf.setAntiAlias(true);
		
		// draw background
		Shader shader = new LinearGradient(0, 0, 0, getHeight(), 0xBB63715A, 0xBB000000, Shader.TileMode.CLAMP);
		pf.setShader(shader);
		RectF rrect = new RectF(1*scale, 0, getWidth()-1*scale, getHeight());
		canvas.drawRoundRect(rrect, 5*scale, 5*scale, pf);



		String boxScore = DataAccess.getCurrentGame().getBoxScore();
		// With no score yet, only the background is drawn.
		if (boxScore.length() == 0)
		{
			return;
		}
		
		String inningScores[] = boxScore.split(",");

		if (inningScores.length == 0)
		{
			return;
		}

		// row separators
		canvas.drawLine(leftPad, firstLine, lineWidth, firstLine, pl);
		canvas.drawLine(leftPad, secondLine, lineWidth, secondLine, pl);

		// show extra innings beyond the scheduled count
		innings = DataAccess.getCurrentGame().inningsScheduled;
		// Extra innings get one column per stored inning once they outnumber the schedule. With 9
		// scheduled and 15 entries, there are 15 - 4 = 11 columns; with 6 entries there are 9
		// columns, and only the first two are filled.
		if (innings < inningScores.length - 4)
		{
			innings = inningScores.length - 4;
		}
		
		
		int i;
		for (i = 0; i < innings; ++i)
		{
			// line
			canvas.drawLine(leftPad + teamNameWidth + (i * cellWidth), verticalLineStart, leftPad + teamNameWidth + (i * cellWidth), verticalLineEnd, pl);

			// header
			pt.setColor(0xFFFDD017);
			canvas.drawText("" + (i + 1), leftPad + teamNameWidth + (i * cellWidth) + cellWidth/2, headerY, pt);
			
			pt.setColor(Color.WHITE);
			
			// innings
			if (i + 4 < inningScores.length)
			{
				// Each inning entry is home:visitor, so index 1 goes in the visitor row.
				String runs[] = inningScores[i + 4].split(":");

				// visitor
				canvas.drawText(runs[1], leftPad + teamNameWidth + (i * cellWidth) + cellWidth/2, visitorY, pt);

				// home
				canvas.drawText(runs[0], leftPad + teamNameWidth + (i * cellWidth) + cellWidth/2, homeY, pt);
			}
		}

		// The four summary columns follow the last inning column; this loop reads entries 0 to 3,
		// so the string needs at least four entries.
		for (i = 0; i < 4; ++i)
		{
			// line
			canvas.drawLine(leftPad + teamNameWidth + ((innings + i) * cellWidth), verticalLineStart, leftPad + teamNameWidth + ((innings + i) * cellWidth), verticalLineEnd, pl);

			// header
			pt.setColor(0xFFFDD017);
			if (i == 0) canvas.drawText("R", leftPad + teamNameWidth + ((innings + i) * cellWidth) + cellWidth/2, headerY, pt);
			if (i == 1) canvas.drawText("H", leftPad + teamNameWidth + ((innings + i) * cellWidth) + cellWidth/2, headerY, pt);
			if (i == 2) canvas.drawText("E", leftPad + teamNameWidth + ((innings + i) * cellWidth) + cellWidth/2, headerY, pt);
			if (i == 3) canvas.drawText("L", leftPad + teamNameWidth + ((innings + i) * cellWidth) + cellWidth/2, headerY, pt);
			
			pt.setColor(Color.WHITE);

			// totals
			String runs[] = inningScores[i].split(":");

			// Summary values are parsed as integers, while inning values are drawn as given; a
			// non-numeric summary value throws NumberFormatException.
			int homeVal = Integer.parseInt(runs[0]);
			int visitorVal = Integer.parseInt(runs[1]);
			
			// visitor
			canvas.drawText("" + visitorVal, leftPad + teamNameWidth + ((innings + i) * cellWidth) + cellWidth/2, visitorY, pt);

			// home
			canvas.drawText("" + homeVal, leftPad + teamNameWidth + ((innings + i) * cellWidth) + cellWidth/2, homeY, pt);
		}
		
		// team names
		pt.setTextAlign(Paint.Align.LEFT);
		pt.setColor(0xFFFDD017);

		// crude clipping of the text
		canvas.clipRect(0, 0, leftPad + teamNameWidth - 1, teamNameWidth);
		canvas.drawText(DataAccess.getCurrentGame().visitorTeam.teamName, leftPad + textLeftPad, visitorY, pt);
		canvas.drawText(DataAccess.getCurrentGame().homeTeam.teamName, leftPad + textLeftPad, homeY, pt);
	}
}
