/*
 * Covers a view group with a translucent full-size layer and places a white rounded box holding
 * the given content next to a screen rectangle. showPopoverFromRectInViewGroup positions the box
 * and attaches the layer, and a touch-down outside the box removes it. When a delegate is set, it
 * hears will and did calls around both steps. Set the content size before showing, because
 * placement uses it.
 */
package com.cybero.iscore;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A box of content shown over a screen next to a given rectangle. It covers the whole view group
 * it is shown in; a touch outside the box dismisses it.
 */
public class PopoverView extends RelativeLayout implements View.OnTouchListener
{
	/**
	 * Each pair is called in order: will before the layer is attached or removed, did after.
	 */
	public interface PopoverViewDelegate
	{
		void popoverViewWillShow(PopoverView view);
		void popoverViewDidShow(PopoverView view);
		void popoverViewWillDismiss(PopoverView view);
		void popoverViewDidDismiss(PopoverView view);
	}

	private FrameLayout				m_popoverView;
	/**
	 * (0, 0) means unset: the box wraps its content, and placement treats its size as zero.
	 */
	private Point					m_contentSize = new Point(0, 0);
	private PopoverViewDelegate		m_delegate;

	public PopoverView(Context context, int layoutId)
	{
		this(context, LayoutInflater.from(context).inflate(layoutId, null));
	}

	public PopoverView(Context context, View contentView)
	{
		super(context);

		// Sizes scale by screen density, so the stroke is 2 dp, the corner radius 6 dp and the
		// padding 4 dp.
		float scale = context.getResources().getDisplayMetrics().density;
		GradientDrawable box = new GradientDrawable();
		box.setColor(0xFFFFFFFF);
		box.setStroke(Math.round(2 * scale), 0xFF444444);
		box.setCornerRadius(6 * scale);

		m_popoverView = new FrameLayout(context);
		m_popoverView.setBackgroundDrawable(box);
		int pad = Math.round(4 * scale);
		m_popoverView.setPadding(pad, pad, pad, pad);
		m_popoverView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// ARGB 0x40 alpha makes the layer a dark wash about a quarter opaque over the group.
		setBackgroundColor(0x40000000);
		setOnTouchListener(this);
	}

	public void setContentSizeForViewInPopover(Point size)
	{
		m_contentSize = size;
	}

	public void setDelegate(PopoverViewDelegate delegate)
	{
		m_delegate = delegate;
	}

	/**
	 * rect is in screen coordinates (see getFrameForView). The box goes below the rectangle when
	 * it fits there, otherwise above it, and is kept inside the group.
	 */
	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirections, boolean animated)
	{
		int[] groupLocation = new int[2];
		group.getLocationOnScreen(groupLocation);
		Rect r = new Rect(rect);
		// Converts the screen rectangle into the group's coordinates, which the margins below use.
		r.offset(-groupLocation[0], -groupLocation[1]);

		int width = m_contentSize.x > 0 ? m_contentSize.x : ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = m_contentSize.y > 0 ? m_contentSize.y : ViewGroup.LayoutParams.WRAP_CONTENT;
		int top = r.bottom;
		// For example, with a group 800 tall, content 300 tall and a rect from 600 to 650: 650 +
		// 300 > 800 and 600 - 300 >= 0, so the top becomes 300.
		if (top + m_contentSize.y > group.getHeight() && r.top - m_contentSize.y >= 0)
			top = r.top - m_contentSize.y;
		// Clamps the top into 0 to group height minus content height; content taller than the
		// group ends at 0.
		top = Math.max(0, Math.min(top, group.getHeight() - m_contentSize.y));
		// Centres the box on the rect; a rect centred at 100 with content 400 wide gives -100,
		// which is clamped to 0.
		int left = Math.max(0, Math.min(r.centerX() - m_contentSize.x / 2, group.getWidth() - m_contentSize.x));

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.leftMargin = left;
		lp.topMargin = top;
		addView(m_popoverView, lp);

		if (m_delegate != null)
			m_delegate.popoverViewWillShow(this);
		// Attached after popoverViewWillShow and before any fade, so the delegate sees the layer
		// before it is in the group.
		group.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (animated)
		{
			AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
			fade.setDuration(200);
			startAnimation(fade);
		}
		if (m_delegate != null)
			m_delegate.popoverViewDidShow(this);
	}

	private void dismissPopover()
	{
		if (m_delegate != null)
			m_delegate.popoverViewWillDismiss(this);
		// The parent check lets a popover that is not attached still send both callbacks without
		// failing.
		if (getParent() != null)
			((ViewGroup)getParent()).removeView(this);
		if (m_delegate != null)
			m_delegate.popoverViewDidDismiss(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Touches the content does not take stop here, so the screen below never gets them.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			Rect box = new Rect();
			m_popoverView.getHitRect(box);
			// The hit rect is in this layer's coordinates, the same ones the event reports.
			if (!box.contains((int)event.getX(), (int)event.getY()))
				dismissPopover();
		}
		// Every touch is consumed, including moves and ups, whether or not it dismissed the
		// popover.
		return true;
	}

	/**
	 * The view's rectangle in screen coordinates.
	 */
	public static Rect getFrameForView(View v)
	{
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Uses the measured size, so a view that has not been measured yet gives an empty
		// rectangle at its location.
		return new Rect(location[0], location[1], location[0] + v.getMeasuredWidth(), location[1] + v.getMeasuredHeight());
	}
}
