package com.cybero.iscore.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cybero.iscore.R;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;

/**
 * Pitch location area of the scoring screens. Locations are in dp from the centre of the view,
 * x to the right and y down; a touch moves the ball there and reports it to the listener. The
 * history shows stored pitches as dots coloured by pitch type.
 */
public class ScoringPitchPositionView extends View
{
	public interface PitchTouchListener
	{
		void onPitchTouch(int x, int y);
	}

	private PitchTouchListener	m_listener;
	// 9999 means no ball position has been set
	private int					m_x = 9999;
	private int					m_y = 9999;
	private boolean				m_ballHidden = true;
	private boolean				m_historyHidden = true;
	private ArrayList<UpdateRecord>	m_pitches = new ArrayList<UpdateRecord>();
	private Bitmap				baseballImage;
	private Paint				dotPaint;
	private float				scale = Utility.getContext().getResources().getDisplayMetrics().density;

	public ScoringPitchPositionView(Context context)
	{
		super(context);

		init();
	}

	public ScoringPitchPositionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	private void init()
	{
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);

		this.baseballImage = BitmapFactory.decodeResource(Utility.getContext().getResources(), R.drawable.baseball_med);
	}

	public void setPitchListener(PitchTouchListener listener)
	{
		m_listener = listener;
	}

	public void hideAll()
	{
		m_ballHidden = true;
		m_historyHidden = true;
		invalidate();
	}

	public boolean isHistoryHidden()
	{
		return m_historyHidden;
	}

	public void setHistoryHidden(boolean hidden)
	{
		m_historyHidden = hidden;
		invalidate();
	}

	public void setBallHidden(boolean hidden)
	{
		m_ballHidden = hidden;
		invalidate();
	}

	/**
	 * Shows the given pitches and makes the history visible.
	 */
	public void setPitchLocations(ArrayList<UpdateRecord> pitches)
	{
		m_pitches = (pitches == null) ? new ArrayList<UpdateRecord>() : pitches;
		m_historyHidden = false;
		invalidate();
	}

	/**
	 * Shows the ball at a location in dp from the centre.
	 */
	public void setFieldPosition(int x, int y)
	{
		m_x = x;
		m_y = y;
		m_ballHidden = false;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP)
		{
			int x = Math.round((event.getX() - getWidth() / 2) / scale);
			int y = Math.round((event.getY() - getHeight() / 2) / scale);

			setFieldPosition(x, y);
			// The listener hears only the final location.
			if (event.getAction() == MotionEvent.ACTION_UP && m_listener != null)
			{
				m_listener.onPitchTouch(x, y);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private int colorForPitchType(int pitchType)
	{
		// Same colours as the scorecard's pitch chart.
		if (pitchType == 2) return Color.rgb(75, 56, 207);
		else if (pitchType == 3) return Color.rgb(27, 185, 132);
		else if (pitchType == 4) return Color.rgb(196, 63, 23);
		else if (pitchType == 5) return Color.rgb(179, 161, 21);
		else if (pitchType == 6) return Color.rgb(198, 161, 149);
		else if (pitchType == 7) return Color.rgb(163, 48, 157);
		else if (pitchType == 99) return Color.rgb(96, 60, 27);
		return Color.rgb(242, 242, 228);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		float cx = getWidth() / 2.0f;
		float cy = getHeight() / 2.0f;

		if (!m_historyHidden)
		{
			for (int i = 0; i < m_pitches.size(); i++)
			{
				UpdateRecord u = m_pitches.get(i);
				float px = cx + u.getPitchX() * scale;
				float py = cy + u.getPitchY() * scale;

				dotPaint.setStyle(Paint.Style.FILL);
				dotPaint.setColor(colorForPitchType(u.getPitchType()));
				canvas.drawCircle(px, py, 5.0f * scale, dotPaint);
				dotPaint.setStyle(Paint.Style.STROKE);
				dotPaint.setStrokeWidth(1.0f * scale);
				dotPaint.setColor(Color.BLACK);
				canvas.drawCircle(px, py, 5.0f * scale, dotPaint);
			}
		}

		if (!m_ballHidden && m_x != 9999 && m_y != 9999)
		{
			float px = cx + m_x * scale;
			float py = cy + m_y * scale;
			canvas.drawBitmap(baseballImage, px - (baseballImage.getWidth()/2), py - (baseballImage.getHeight()/2), null);
		}
	}
}
