/*
 * Lays out fielder buttons, labels, runner markers and batter views over a field image. It maps
 * coordinates given in a fixed 305 by 247 design space onto the image's current on-screen size.
 * setFieldObjectPositions measures the image, stores scale factors and offsets in fields, then
 * calls setViewPositionOnField for each view, which applies them and writes the result as top-left
 * margins. If the image has not been laid out yet, it defers itself through a layout listener and
 * a Handler message and runs again later. Offsets from the constructor or setOffsets must be set
 * before setFieldObjectPositions runs, since it reads them when building coordinates.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cybero.iscore.util.Utility;

// class FieldPositioning_XL
//---------------------------------------------------------------------------------------------------------
public class FieldPositioning_XL
{
	/**
	 * Only one of m_activity and m_dialog is set, depending on the constructor used, and
	 * findViewById searches whichever one is set.
	 */
	private Activity m_activity = null;
	private Dialog m_dialog = null;
	private DisplayMetrics m_metrics;
	
	private float scale = Utility.getContext().getResources().getDisplayMetrics().density;
	
	// field offsets for center field, left field, and right field toggle buttons
	protected int leftFieldOffsetX = 0;	
	protected int rightFieldOffsetX = 0;
	protected int centerFieldOffsetY = 0;
	/**
	 * These offsets are in design units and are added to design coordinates before scaling, so a
	 * value of -12 moves a view up by 12 times Y_MULTIPLIER pixels.
	 */
	protected int pitcherOffsetY = 0;
	protected int catcherOffsetY = 0;
	
	protected Boolean smallForm = false;
	
	/**
	 * The design-space size of the field artwork, assigned on each pass of setFieldObjectPositions
	 * that gets past the size check.
	 */
	private double width_original;
	private double height_original;
	/**
	 * Transform state shared by setViewPositionOnField and getHomePlateY. The defaults (no scale,
	 * no shift) apply until setFieldObjectPositions has measured the image, so earlier calls place
	 * views against an unscaled, unshifted field.
	 */
	private double Y_OFFSET = 0;
	private double X_MULTIPLIER = 1;
	private double Y_MULTIPLIER = 1;
	private double X_FIELD_CENTER = 0;
	
    // --------------------------------------------------------------
	public FieldPositioning_XL(Activity activity)
	{
        // keep local pointer to activity to use in findViewById
		m_activity = activity;
        // get display metrics
		m_metrics = new DisplayMetrics();
		m_activity.getWindowManager().getDefaultDisplay().getMetrics(m_metrics);
	}
	
    // --------------------------------------------------------------
	public FieldPositioning_XL(Activity activity, Boolean small_form)
	{
        // keep local pointer to activity to use in findViewById
		m_activity = activity;
        // get display metrics
		m_metrics = new DisplayMetrics();
		m_activity.getWindowManager().getDefaultDisplay().getMetrics(m_metrics);
		
		smallForm = small_form;
		
		// A negative offset subtracts from the design y, so pitcher and catcher views, their
		// labels and the catcher-linked batter views start nearer the top; setOffsets can later
		// replace these values.
		if (smallForm == true) {
			catcherOffsetY = -25;
			pitcherOffsetY = -12;
		}
	}
	
    // --------------------------------------------------------------
	public FieldPositioning_XL(Dialog dialog) {
        // keep local pointer to dialog to use in findViewById
		m_dialog = dialog;
        // get display metrics
		m_metrics = new DisplayMetrics();
		m_dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(m_metrics);
	}
	
    // --------------------------------------------------------------
	private View findViewById(int resID)
	{
		// The activity is checked before the dialog, and null comes back when neither is set or
		// the id is not found.
		if (this.m_activity != null)
			return this.m_activity.findViewById(resID);
		else if (this.m_dialog != null)
			return this.m_dialog.findViewById(resID);
		
		return null;
	}
	
	// --------------------------------------------------------------
	private void setViewMargins(View v, int left, int top, int right, int bottom)
	{
		// The cast requires the view's layout params to be MarginLayoutParams, as for a
		// FrameLayout child. setLayoutParams is called again so the view is laid out with the new
		// margins.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		v.setLayoutParams(lp);
	}
	
	// --------------------------------------------------------------
	public void setViewPositionOnField(int resID, double left, double top, int alpha)
	{
		View v = findViewById(resID);

		if(v == null)
			return;
		
		// Design x is re-centred on 153 before scaling, so x=153 lands exactly on X_FIELD_CENTER.
		// Example: left 205, X_MULTIPLIER 2 and X_FIELD_CENTER 300 give (205-153)*2+300 = 404, and
		// a 40 px wide view then gets a left margin of 404-20 = 384.
		left = (left - 153);
		left = left * X_MULTIPLIER;
		// y gets no centring term: design y 0 is the top of the scaled field, which is then
		// shifted down by Y_OFFSET.
		top = top * Y_MULTIPLIER;
		
		left += X_FIELD_CENTER;
		top += Y_OFFSET;
		
		// Subtracting half the measured size makes the computed point the view's centre instead of
		// its top-left corner. A view not yet measured has size 0, so its corner sits on the
		// point.
		left -= v.getMeasuredWidth()/2;
		top -= v.getMeasuredHeight()/2;
		
		// The int casts truncate the margins toward zero, and the right and bottom margins are
		// cleared. An alpha of -1 leaves the background alone; any other value goes to the
		// background drawable, which takes 0 to 255.
		setViewMargins(v, (int)left, (int)top, 0, 0);
		
		// set transparency of button image
		if (alpha >= 0)
			v.getBackground().setAlpha(alpha);
	}
	
	// ---------------------------------------------------------------------------------	
	// set toggle button offsets
	public void setOffsets(int leftFieldOffsetX, int rightFieldOffsetX, int centerFieldOffsetY, int pitcherOffsetY, int catcherOffsetY)
	{
		// These values are only stored here; they take effect on the next setFieldObjectPositions
		// call.
		this.leftFieldOffsetX = leftFieldOffsetX;
		this.rightFieldOffsetX = rightFieldOffsetX;
		this.centerFieldOffsetY = centerFieldOffsetY;
		this.pitcherOffsetY = pitcherOffsetY;
		this.catcherOffsetY = catcherOffsetY;
	}
	
	// --------------------------------------------------------------
	public int getHomePlateY() {
		// Applies the same y transform as setViewPositionOnField to design y 210, but without the
		// half-height subtraction. For example, Y_MULTIPLIER 1.5 and Y_OFFSET 20 give 335.
		int y = (int)(210 * Y_MULTIPLIER + Y_OFFSET);
		
		Utility.log("getHomePlateY()="+y);
		
		return y;
	}
	
	// --------------------------------------------------------------
	public void setFieldObjectPositions()
	{
		// When the image is missing, the method returns and every other view keeps its current
		// position.
		ImageView field = (ImageView)findViewById(R.id.imgField);
		FrameLayout frame = (FrameLayout)findViewById(R.id.frameField);
		if(field == null)
			return;
		
		double width_bounding_box = (double)field.getMeasuredWidth();
		double height_bounding_box = (double)field.getMeasuredHeight();
		frame.getMeasuredHeight();


		// we're getting called too early - imageview still has (0,0) size
		if (width_bounding_box < 1) {
            // Before layout the image measures 0 wide. Re-run on this thread's looper once the
            // image has been laid out with a size.
            field.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // A layout pass that still gives zero width keeps the listener attached for
                    // the next pass.
                    if (right - left < 1)
                        return;
                    // The listener is removed first so the retry runs once; otherwise each later
                    // layout of the image would queue another full pass.
                    v.removeOnLayoutChangeListener(this);
                    // Going through a Handler runs setFieldObjectPositions after the current
                    // layout callback returns, on the looper of the thread that created the
                    // Handler.
                    new SetPositionsRetry().sendMessage(new Message());
                }
            });
            return;
		}
			
		// ---------------------------------------
		// calculate scaling of field image (does it fill width of bounding box, or does it fill height?
		Utility.log("width_bounding_box="+width_bounding_box+", height_bounding_box="+height_bounding_box);
		
		// Every coordinate passed to setViewPositionOnField below is in this 305 by 247 space.
		width_original = 305;
		height_original = 247;
		
		Utility.log("width_original="+width_original+", height_original="+height_original);
		boolean isBoundByWidth = false;
		
		// Aspect-fit test: a box that is proportionally narrower than 305:247 is limited by its
		// width. Example: a 610x400 box has ratio 1.525, which is above 1.235, so the height
		// limits it: height_scaled is 400 and width_scaled is 305*400/247 ≈ 493.9.
		if (width_bounding_box/height_bounding_box < width_original/height_original) {
			isBoundByWidth = true;
		}
		double width_scaled = 0, height_scaled = 0;
		if (isBoundByWidth) 
		{
			width_scaled = width_bounding_box;
			height_scaled = height_original * width_scaled / width_original; 

		} else {
			height_scaled = height_bounding_box;
			width_scaled = width_original * height_scaled / height_original;
		}

		Utility.log("isBoundByWidth="+isBoundByWidth+", width_scaled="+width_scaled+", height_scaled="+height_scaled);
		
		// ---------------------------------------
		// calculate multipliers and offsets to position field objects
		
		X_MULTIPLIER = width_scaled/width_original;
		// Both multipliers come out equal because the aspect ratio is kept; in the example both
		// are about 1.62.
		Y_MULTIPLIER = height_scaled/height_original;
		
		// find center of field for absolute positioning of all the objects
		X_FIELD_CENTER = field.getLeft() + field.getWidth()/2;
		
		// scaled field sits at the bottom of the image view, above its bottom padding
		Y_OFFSET = field.getHeight() - height_scaled - field.getPaddingBottom();
		
		Utility.log("X_MULTIPLIER="+X_MULTIPLIER+", Y_MULTIPLIER="+Y_MULTIPLIER);
		
		// ---------------------------------------
		// calculate other objects and position them on field (uses many variables obtained above)
		setViewPositionOnField(R.id.playSequenceLabel, 153, 75, -1);
		
		// fielders
		setViewPositionOnField(R.id.btnFielder1, 155, 196 + 14 + pitcherOffsetY, 212);
		setViewPositionOnField(R.id.btnFielder2, 155, 251 + 14 + catcherOffsetY, 212);
		setViewPositionOnField(R.id.btnFielder3, 251, 164, 212);
		setViewPositionOnField(R.id.btnFielder4, 200, 118, 212);
		setViewPositionOnField(R.id.btnFielder5, 55, 164, 212);
		setViewPositionOnField(R.id.btnFielder6, 106, 118, 212);
		// The outfield side buttons are nudged sideways by leftFieldOffsetX and rightFieldOffsetX,
		// but their labels are not.
		setViewPositionOnField(R.id.btnFielder7, 62 + leftFieldOffsetX, 71, 212);     // 71
		setViewPositionOnField(R.id.btnFielder9, 244 + rightFieldOffsetX, 71, 212);   // 71
		// Labels pass alpha -1, so only the buttons get a translucent background.
		setViewPositionOnField(R.id.lblFielder1,153,165 + 17 + pitcherOffsetY, -1);
		setViewPositionOnField(R.id.lblFielder2,153,276 + 17 + catcherOffsetY, -1);
		setViewPositionOnField(R.id.lblFielder3,251,136, -1);
		setViewPositionOnField(R.id.lblFielder4,203,90, -1);
		setViewPositionOnField(R.id.lblFielder5,55,136, -1);
		setViewPositionOnField(R.id.lblFielder6,102,90, -1);
		setViewPositionOnField(R.id.lblFielder7,58,43, -1);
		setViewPositionOnField(R.id.lblFielder9,246,43, -1);
		
		// center field
		boolean has_ten_fielders = DataAccess.getCurrentGame().getFielderCount() == 10;
		// With ten fielders, 8 and 10 split centre field at x 120 and 186; otherwise 8 sits alone
		// at 155. Fielder 10's visibility is set in both branches, so a re-run after the fielder
		// count changes shows or hides it.
		if (has_ten_fielders) {
			View btnFielder10 = findViewById(R.id.btnFielder10);
			if (btnFielder10 != null) btnFielder10.setVisibility(View.VISIBLE);

			View lblFielder10 = findViewById(R.id.lblFielder10);
			if (lblFielder10 != null) lblFielder10.setVisibility(View.VISIBLE);
			
			setViewPositionOnField(R.id.btnFielder8, 120, 41 + 14 + centerFieldOffsetY, 212);     // 41
			setViewPositionOnField(R.id.btnFielder10, 186, 41 + 14 + centerFieldOffsetY, 212);    // 41
			setViewPositionOnField(R.id.lblFielder8,120,27, -1);
			setViewPositionOnField(R.id.lblFielder10,186,27, -1);
		}
		else {
			setViewPositionOnField(R.id.btnFielder8, 155, 37 + 14 + centerFieldOffsetY, 212);
			setViewPositionOnField(R.id.lblFielder8,155,2 + 21, -1);

			View btnFielder10 = findViewById(R.id.btnFielder10);
			if (btnFielder10 != null) btnFielder10.setVisibility(View.GONE);
			
			View lblFielder10 = findViewById(R.id.lblFielder10);
			if (lblFielder10 != null) lblFielder10.setVisibility(View.GONE);
		}

		// runners
		setViewPositionOnField(R.id.runnerFirstBaseButton, 205, 188, 184);
		// Runner buttons use alpha 184, and each runner name sits a fixed design distance below
		// its base marker.
		setViewPositionOnField(R.id.runnerSecondBaseButton, 154, 134, 184);
		setViewPositionOnField(R.id.runnerThirdBaseButton, 103, 188, 184);

		setViewPositionOnField(R.id.fieldRunnerFirstName, 205, 205 + 10, -1);
		setViewPositionOnField(R.id.fieldRunnerSecondName, 153, 151 + 10, -1);
		setViewPositionOnField(R.id.fieldRunnerThirdName, 99, 205 + 10, -1);
		
		// batters
		setViewPositionOnField(R.id.batterStatsOne, 38, 219 + catcherOffsetY, -1);
		// All batter views follow catcherOffsetY, so smallForm or setOffsets moves them together
		// with the catcher.
		setViewPositionOnField(R.id.batterStatsTwo, 43, 241 + catcherOffsetY, -1);

		// The left-hand and right-hand batter groups mirror each other 35 and 120 design units
		// either side of x 153.
		setViewPositionOnField(R.id.lhBatterImage, 188, 270 + catcherOffsetY, -1);
		setViewPositionOnField(R.id.lhBatterName, 273, 265 + catcherOffsetY, -1);
		setViewPositionOnField(R.id.lhSequence, 273, 279 + catcherOffsetY, -1);
		setViewPositionOnField(R.id.rhBatterImage, 118, 270 + catcherOffsetY, -1);
		setViewPositionOnField(R.id.rhBatterName, 33, 265 + catcherOffsetY, -1);
		setViewPositionOnField(R.id.rhSequence, 33, 279 + catcherOffsetY, -1);
	}

	// helper class: we're getting called too early - imageview still has (0,0) size
	//---------------------------------------------------------------------------------------------------------
	private class SetPositionsRetry extends Handler {
		/**
		 * Each message runs the whole positioning pass again, and that pass checks the image size
		 * again before using it.
		 */
		@Override
		public void handleMessage(Message msg) {
			setFieldObjectPositions();
		}
	}
}
