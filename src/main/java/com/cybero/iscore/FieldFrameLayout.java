/*
 * A FrameLayout that reports each size change, together with its own view id, to an optional
 * resize listener.
 */
package com.cybero.iscore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FieldFrameLayout extends FrameLayout {

    /**
     * Listener for size changes, or null when none is set.
     */
    FieldFrameOnResizeListener  orl;

	public FieldFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        orl = null;
	}
	public FieldFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        orl = null;
	}
	public FieldFrameLayout(Context context) {
		super(context);
        orl = null;
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom );
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w,h,oldw,oldh);
        // Called after the superclass handles the change, so a null listener just skips the
        // notification.
        if (orl != null)
            orl.OnResize(this.getId(), w, h, oldw, oldh );
    }

    /**
     * Replaces any earlier listener, and passing null stops notifications.
     */
    public void SetOnResizeListener( FieldFrameOnResizeListener orl ) {
        this.orl = orl;
    }
}
