/*
 * Shows the player editor as a popup with no title bar and sets the window height to 680
 * density-independent pixels.
 */
package com.cybero.iscore;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.cybero.iscore.util.Utility;

public class PlayerEditor_HD extends PlayerEditor {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.getWindow();
		// Android requires window features to be requested before setContentView, which runs
		// inside super.onCreate.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
	    
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        
	    // Set the height of this popup window
	    Resources r = Utility.getContext().getResources();
	    // Converts to pixels and rounds to the nearest: density 1.5 gives 1020 + 0.5, which
	    // truncates to 1020.
	    float px = 680 * (r.getDisplayMetrics().density);
	    lp.height = (int) (px + 0.5f);
	    
	    getWindow().setAttributes(lp);
	}	

}
