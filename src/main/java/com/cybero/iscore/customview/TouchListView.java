package com.cybero.iscore.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place by their left edge (the grabber area) and
 * removed with a sideways fling. The list only reports; the listeners change the data.
 */
public class TouchListView extends ListView
{
	public interface DropListener
	{
		/**
		 * to is the index of the row under the finger at the drop, which is the dragged row's
		 * index once it has been removed and inserted there.
		 */
		void drop(int from, int to);
	}

	public interface RemoveListener
	{
		void remove(int which);
	}

	private DropListener		m_dropListener;
	private RemoveListener		m_removeListener;
	private GestureDetector		m_gestureDetector;
	// -1 means no row is being dragged
	private int					m_dragPos = -1;
	private int					m_dragY;
	private int					m_dragOffset;
	private Bitmap				m_dragBitmap;
	private Paint				m_dragPaint;
	private int					m_flingPos = -1;
	private float				scale;

	public TouchListView(Context context)
	{
		super(context);

		init(context);
	}

	public TouchListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context);
	}

	private void init(Context context)
	{
		scale = context.getResources().getDisplayMetrics().density;
		m_dragPaint = new Paint();
		m_dragPaint.setAlpha(180);
		m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				if (e1 == null)
					return false;
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) > 80 * scale && Math.abs(dy) < 40 * scale && Math.abs(velocityX) > 200 * scale)
				{
					m_flingPos = pointToPosition((int)e1.getX(), (int)e1.getY());
					return m_flingPos != INVALID_POSITION;
				}
				return false;
			}
		});
	}

	public void setDropListener(DropListener listener)
	{
		m_dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener)
	{
		m_removeListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		int x = (int)ev.getX();
		int y = (int)ev.getY();
		int action = ev.getAction();

		if (m_dragPos == -1 && action == MotionEvent.ACTION_DOWN && m_dropListener != null && x < 40 * scale)
		{
			int pos = pointToPosition(x, y);
			if (pos != INVALID_POSITION)
			{
				startDrag(pos, y);
				return true;
			}
		}

		if (m_dragPos != -1)
		{
			if (action == MotionEvent.ACTION_MOVE)
			{
				m_dragY = y;
				invalidate();
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				int from = m_dragPos;
				int to = positionAtY(y);
				m_dragPos = -1;
				m_dragBitmap = null;
				invalidate();
				if (action == MotionEvent.ACTION_UP && to != from && to != INVALID_POSITION)
					m_dropListener.drop(from, to);
			}
			return true;
		}

		if (m_removeListener != null)
		{
			m_flingPos = -1;
			if (m_gestureDetector.onTouchEvent(ev) && m_flingPos != -1 && action == MotionEvent.ACTION_UP)
			{
				// The row is not clicked when it is flung away.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				m_removeListener.remove(m_flingPos);
				return true;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	private void startDrag(int pos, int y)
	{
		View row = getChildAt(pos - getFirstVisiblePosition());
		m_dragPos = pos;
		m_dragY = y;
		m_dragOffset = y - row.getTop();
		m_dragBitmap = null;
		if (row.getWidth() > 0 && row.getHeight() > 0)
		{
			m_dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(m_dragBitmap));
		}
		invalidate();
	}

	/**
	 * The row at height y; above the first row gives the first visible row, below the last the
	 * last one.
	 */
	private int positionAtY(int y)
	{
		int count = getChildCount();
		if (count == 0)
			return INVALID_POSITION;
		for (int i = 0; i < count; i++)
		{
			if (y < getChildAt(i).getBottom())
				return Math.min(getFirstVisiblePosition() + i, getCount() - 1);
		}
		return Math.min(getFirstVisiblePosition() + count - 1, getCount() - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);

		if (m_dragPos != -1 && m_dragBitmap != null)
		{
			canvas.drawBitmap(m_dragBitmap, 0, m_dragY - m_dragOffset, m_dragPaint);
		}
	}
}
