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

/**
 * Places fielder, runner and batter views over the field image. It maps points from the 305x247
 * source image into the area the scaled image covers on screen.
 */
public class FieldPositioning
{
    private Activity m_activity;
    private Dialog m_dialog;
    private DisplayMetrics m_metrics;
    private float scale;

    protected int leftFieldOffsetX = 0;
    protected int rightFieldOffsetX = 0;
    protected int centerFieldOffsetY = 0;
    protected int pitcherOffsetY = 0;
    protected int catcherOffsetY = 0;

    private double width_original;  // the original width of the field image in pixels
    private double height_original; // the original height of the field image in pixels
    /**
     * These start as an identity mapping until setFieldObjectPositions measures the field. Before
     * that, getHomePlateY returns the raw 210.
     */
    private double Y_OFFSET = 0;
    private double X_MULTIPLIER = 1;
    private double Y_MULTIPLIER = 1;
    private double X_FIELD_CENTER = 0;
    
    public FieldPositioning(Activity activity)
    {
        this.scale = Utility.getContext().getResources().getDisplayMetrics().density;
        m_activity = activity;
        m_metrics = new DisplayMetrics();
        m_activity.getWindowManager().getDefaultDisplay().getMetrics( m_metrics );
    }
    
    public FieldPositioning(Dialog dialog)
    {
        this.scale = Utility.getContext().getResources().getDisplayMetrics().density;
        m_dialog = dialog;
        m_metrics = new DisplayMetrics();
        m_dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics( m_metrics );
    }
    
    private View findViewById(int resource)
    {
        if (m_activity != null)
            return m_activity.findViewById(resource);
        else if (m_dialog != null)
            return m_dialog.findViewById(resource);
        
        return null;
    }
    
    private void setViewMargins(View view, int left, int top, int right, int bottom)
    {
        // The cast requires the view's layout params to be MarginLayoutParams, as a FrameLayout
        // child's are.
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        
        margins.setMargins(left, top, right, bottom);
        view.setLayoutParams(margins);
    }    
    
    public void setViewPositionOnField(int id, double x, double y, int alpha)
    {
        View view = findViewById(id);
        
        if (view == null) return;
        
        // the x and y coordinates for the fielder positions are relative to the field graphic.
        // however, the field graphic does not occupy the full screen due to preserving the
        // aspect ratio.  so we need to adjust the coordinates to account for the solid color
        // background that is underlying the scaled field graphic image.
        double newX = (x - 153) * X_MULTIPLIER;
        double newY = y * Y_MULTIPLIER;

        // center the field within the layout and then add the new coordinates
        newX = X_FIELD_CENTER + newX;
        newY = Y_OFFSET + newY;
        
        // The margins put the view's center on the point. Measured sizes are used, so a view not
        // yet measured is offset by 0 and its top-left lands on the point.
        setViewMargins( view, (int)(newX - view.getMeasuredWidth()/2), (int)(newY - view.getMeasuredHeight()/2), 0, 0);
        
        // A negative alpha leaves the background as is. 0xd4 is 212 of 255. A non-negative alpha
        // needs the view to have a background.
        if (alpha >= 0)
            view.getBackground().setAlpha(alpha);
    }

    /**
     * The offsets only take effect on the next setFieldObjectPositions call.
     */
    public void setOffsets(int leftFieldOffsetX, int rightFieldOffsetX, int centerFieldOffsetY, int pitcherOffsetY, int catcherOffsetY)
    {
        this.leftFieldOffsetX = leftFieldOffsetX;
        this.rightFieldOffsetX = rightFieldOffsetX;
        this.centerFieldOffsetY = centerFieldOffsetY;
        this.pitcherOffsetY = pitcherOffsetY;
        this.catcherOffsetY = catcherOffsetY;
    }

    /**
     * This method causes the recursive time consuming calls to findViewById, etc.  Do it once only and make
     * sure to call only when really needed.
     */
    public void setFieldObjectPositions()
    {
        ImageView field = (ImageView)findViewById(R.id.imgField);
        FrameLayout frameField = (FrameLayout)findViewById(R.id.frameField);
        // we need the final size of the image, which is dependent on the screen size and aspect ratio.
        // however, there are times when the image is not yet initialized
        double width_bounding_box = field.getMeasuredWidth();
        double height_bounding_box = field.getMeasuredHeight();

        // If we happen to be called too early in the initialization process such that we don't yet have a valid field image,
        // the measured field image is size 0.  So try again a little later.
        if ((width_bounding_box < 1) || (height_bounding_box < 1))
        {
            // try again once the image has been laid out with a size
            field.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (right - left < 1 || bottom - top < 1)
                        return;
                    v.removeOnLayoutChangeListener(this);
                    new SetPositionsRetry().sendMessage(new Message());
                }
            });
            return;
        }

        // at this point, we should have the final view hierarchy set up, so lets
        // execute the special code to size and position objects on the field

        Utility.log("width_bounding_box=" + width_bounding_box + ", height_bounding_box=" + height_bounding_box);

        // the original field image was 305 x 247:
        width_original = 305;
        height_original = 247;
        
        Utility.log("width_original=" + width_original + ", height_original=" + height_original);
        
        // determine if width or height of original field image will bound the scaled field image
        // compute the ratio of width to height for the original field image and the image view
        boolean isBoundByWidth = true;
        double ratio_bounding_box = width_bounding_box / height_bounding_box;
        double ratio_original = width_original / height_original;		// 305 / 247 = 1.234
        
        // For example, a 600x400 box has ratio 1.5, which is above 1.234, so height drives:
        // height_scaled=400 and width_scaled=305*400/247≈493.9.
        isBoundByWidth = ratio_bounding_box < ratio_original;

        // if the width of the image view is a tighter bound on the original width
        // than the height of the image view is a bound on the original height,
        // then it is the width that drives the dimension of the scaled field image
        double width_scaled;
        double height_scaled;
        if (isBoundByWidth)
        {
            // width drives
            width_scaled = width_bounding_box;
            height_scaled = height_original * width_scaled / width_original;
        }
        else
        {
            // height drives
            height_scaled = height_bounding_box;
            width_scaled = width_original * height_scaled / height_original;
        }
        
        Utility.log("isBoundByWidth=" + isBoundByWidth + ", width_scaled=" + width_scaled + ", height_scaled=" + height_scaled);
        
        // compute the scale factor to convert from coordinate from the original dimensions to the scaled dimensions        
        X_MULTIPLIER = width_scaled/width_original;
        Y_MULTIPLIER = height_scaled/height_original;
        // Assumes the scaled image is centered horizontally in the image view. This value is in
        // the parent's coordinates.
        X_FIELD_CENTER = field.getLeft() + (field.getWidth()/2);
        // Assumes the scaled image rests on the bottom padding, so source y=0 maps to its top
        // edge. For example, a view 500 high with 0 padding and height_scaled 400 gives Y_OFFSET
        // 100.
        Y_OFFSET = (field.getHeight() - height_scaled) - field.getPaddingBottom();
        
        Utility.log("X_MULTIPLIER=" + X_MULTIPLIER + ", Y_MULTIPLIER=" + Y_MULTIPLIER);
                        
        // determine the margins for each of the views.
        // coordinates are based on the positions in the original field image which was 305x247
        setViewPositionOnField(R.id.playSequenceLabel, 153, 75, -1);
        setViewPositionOnField(R.id.btnFielder1, 153, 193 + pitcherOffsetY, 0xd4);
        setViewPositionOnField(R.id.btnFielder2, 153, 241 + catcherOffsetY, 0xd4);
        setViewPositionOnField(R.id.btnFielder3, 251, 155, 0xd4);   // 1b
        setViewPositionOnField(R.id.btnFielder4, 197, 104, 0xd4);   // 2b
        setViewPositionOnField(R.id.btnFielder5, 55, 155, 0xd4);    // 3b
        setViewPositionOnField(R.id.btnFielder6, 112, 104, 0xd4);   // ss
        setViewPositionOnField(R.id.btnFielder7, 62 + leftFieldOffsetX, 72, 0xd4);    // lf
        setViewPositionOnField(R.id.btnFielder9, 244 + rightFieldOffsetX, 72, 0xd4);   // rf

        setViewPositionOnField(R.id.lblFielder1, 153, 161, -1);     // p
        setViewPositionOnField(R.id.lblFielder2, 153, 216, -1);     // c
        setViewPositionOnField(R.id.lblFielder3, 251, 124, -1);     // 1b
        setViewPositionOnField(R.id.lblFielder4, 197, 73, -1);      // 2b
        setViewPositionOnField(R.id.lblFielder5, 55, 124, -1);      // 3b
        setViewPositionOnField(R.id.lblFielder6, 112, 73, -1);     // ss
        setViewPositionOnField(R.id.lblFielder7, 62 , 41, -1);     // lf
        setViewPositionOnField(R.id.lblFielder9, 244, 41, -1);     // rf
        
        // if we need 10 fielders, then reposition center fielder and display second cf button
        boolean isSoftball = (DataAccess.getCurrentGame().getFielderCount() == 10);
        if (isSoftball)
        {
            // display edit box
            View rfView = findViewById(R.id.btnFielder10);
            if (rfView != null)
                rfView.setVisibility(View.VISIBLE);
            
            View lblView = findViewById(R.id.lblFielder10);
            if (lblView != null)
                lblView.setVisibility(View.VISIBLE);
            
            // adjust center field editbox
            setViewPositionOnField(R.id.btnFielder8, 120, 47 + centerFieldOffsetY, 0xd4);    // cf
            setViewPositionOnField(R.id.btnFielder10, 186, 47 + centerFieldOffsetY, 0xd4);   // second cf
            setViewPositionOnField(R.id.lblFielder8, 120, 16, -1);     // cf
            setViewPositionOnField(R.id.lblFielder10, 186, 16, -1);     // second cf
        }
        else
        {
            setViewPositionOnField(R.id.btnFielder8, 153, 47 + centerFieldOffsetY, 0xd4);    // cf
            setViewPositionOnField(R.id.lblFielder8, 153, 16, -1);     // cf
            
            // hide edit box
            View rfView = findViewById(R.id.btnFielder10);
            if (rfView != null)
                rfView.setVisibility(View.GONE);
            
            View lblView = findViewById(R.id.lblFielder10);
            if (lblView != null)
                lblView.setVisibility(View.GONE);
        }
        
        setViewPositionOnField(R.id.runnerFirstBaseButton, 203, 185, 0xb8);
        setViewPositionOnField(R.id.runnerSecondBaseButton, 153, 134, 0xb8);
        setViewPositionOnField(R.id.runnerThirdBaseButton, 102, 185, 0xb8);
        setViewPositionOnField(R.id.fieldRunnerFirstName, 202, 150, -1);
        setViewPositionOnField(R.id.fieldRunnerSecondName, 153, 102, -1);
        setViewPositionOnField(R.id.fieldRunnerThirdName, 102, 150, -1);

        // Adjust batter stats to align with batter buttons.  Batter stats are not a soft button.
        setViewPositionOnField(R.id.batterStatsOne, 38, 184, -1);   
        setViewPositionOnField(R.id.batterStatsTwo, 43, 211, -1);
            
        // lefthanded batter
        setViewPositionOnField(R.id.lhBatterImage, 188, 245, -1);
        
        View img = findViewById(R.id.lhBatterImage);
        View txt = findViewById(R.id.lhBatterName);
        View seq = findViewById(R.id.lhSequence);
        
        // Uses the margins just set on the batter image, so the image must be positioned first.
        // Widths and heights come from the last layout pass.
        if ((img != null) && (txt != null))
        {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)img.getLayoutParams();
            
            // place to the right of the image
            setViewMargins(txt, margins.leftMargin + img.getWidth() + 4, margins.topMargin + img.getHeight()/2 - txt.getHeight()/2 - 4, 0, 0);
            
            // The sequence sits 3 px below the image's vertical middle, with the name centered
            // just above it.
            setViewMargins(seq, margins.leftMargin + img.getWidth() + 4, margins.topMargin + img.getHeight()/2+3, 0, 0);
        }

        // right handed batter
        setViewPositionOnField(R.id.rhBatterImage, 118, 245, -1);
        
        img = findViewById(R.id.rhBatterImage);
        txt = findViewById(R.id.rhBatterName);
        seq = findViewById(R.id.rhSequence);
        
        if ((img != null) && (txt != null))
        { 
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)img.getLayoutParams();
            
            // place to the left of the image
            setViewMargins(txt, margins.leftMargin - txt.getWidth() - 4, margins.topMargin + img.getHeight()/2 - txt.getHeight()/2 - 4, 0, 0 );
            
            // right align, staggered below player name
            setViewMargins(seq, margins.leftMargin - seq.getWidth() - 4, margins.topMargin + img.getHeight()/2+3, 0, 0);
        }
    }

    /**
     * Calculates and returns the y coordinate of the home plate edit boxes position, taking into account
     * any y offsets or scale multipliers
     */
    public int getHomePlateY()
    {
        // 210 is home plate's y in the source image. For example, Y_MULTIPLIER 2 and Y_OFFSET 10
        // give 430.
        int home_plate_y = (int)((210 * Y_MULTIPLIER) + Y_OFFSET);
        
        Utility.log("getHomePlateY()=" + home_plate_y);

        return home_plate_y;
    }

    private class SetPositionsRetry extends Handler
    {
        public SetPositionsRetry()
        {
            super();
        }

        @Override
        public void handleMessage( Message msg )
        {
            // Runs on the looper of the thread that created this handler, repeating the whole
            // layout pass.
            FieldPositioning.this.setFieldObjectPositions();
        }
    }
}
