/*
 * A TabActivity version of a subset of the view helpers: visibility, text, enabled and selected
 * state. Unlike the other bases, it has no debug flag and logs every caught failure as a warning.
 */
package com.cybero.iscore.activities;

import android.app.TabActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FtmBaseTabActivity extends TabActivity {

	public void setHidden(int id, boolean hide) {
		setViewVisibility(id, hide ? View.INVISIBLE : View.VISIBLE);
	}

	public void setViewVisibility(int id, int visibility) {
		View view = findViewById(id);
		// A missing id is ignored here, while the try/catch helpers below log a warning.
		if(view != null) {
			view.setVisibility(visibility);
		}
	}
		
	public void setText(int id, String s) {
		try {
			TextView text = (TextView)findViewById(id);
			text.setText(s);
		} catch(Exception e) {
			// The warning is always logged, because this class has no DO_DEBUG check.
			Log.w("FtmBaseActivity", "setText failed: " + e.getMessage());
		}
	}
	
	public void setButtonText(int id, String text) {
		try {
			Button view = (Button)findViewById(id);
			view.setText(text);
		} catch(Exception e) {
			Log.w("FtmBaseActivity", "setButtonText failed: " + e.getMessage());
		}
	}
	
	public void setEnabled(int id, boolean enable) {
		try {
			findViewById(id).setEnabled(enable);
		} catch(Exception e) {
			// A null view from findViewById ends here as a logged warning, not a crash.
			Log.w("FtmBaseActivity", "setEnabled failed: " + e.getMessage());
		}
	}

	public void setSelected(int id, boolean enable) {
		try {
			findViewById(id).setSelected(enable);
		} catch(Exception e) {
			Log.w("FtmBaseActivity", "setSelected failed: " + e.getMessage());
		}
	}


}
