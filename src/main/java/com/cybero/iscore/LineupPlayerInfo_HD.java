package com.cybero.iscore;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.cybero.iscore.util.Utility;

/*
 *	Perform edit fucntions on a player in the lineup for an HD device
 */
public class LineupPlayerInfo_HD extends LineupPlayerInfo {
	public void onCreate(Bundle savedInstanceState)
	{
		getWindow();
		// Window features must be requested before content is set, so this precedes
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// 680 dp in pixels, rounded: density 2.0 gives 1360.5, stored as 1360.
		p.height = (int)(680 * (Utility.getContext().getResources().getDisplayMetrics().density) + 0.5f);
		getWindow().setAttributes(p);
	}
}
