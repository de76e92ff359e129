/*
 * The same view helpers as the activity base, but views are looked up in a wrapped Dialog. It also
 * keeps the Bundle passed to dismiss, so whoever shows the dialog can read it through
 * getResultBundle after the dialog closes. An instance made with the no-argument constructor has
 * no dialog: getString, findViewById and dismiss throw NullPointerException, and the try/catch
 * helpers swallow the same failure.
 */
package com.cybero.iscore.activities;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.FieldPositioning;
import com.cybero.iscore.util.Utility;

public class FtmBaseDialogController {
    /**
     * Never assigned here, so it stays false and failures are swallowed without logging.
     */
    private static boolean DO_DEBUG;

	private Dialog m_dialog;
	/**
	 * Stays null unless the dialog is closed through dismiss(Bundle).
	 */
	private Bundle m_bundleResult = null;

	public FtmBaseDialogController() {
		
	}
	
	public FtmBaseDialogController(Dialog dialog) {
		m_dialog = dialog;
	}
	
	public String getString(int id) {
		return m_dialog.getContext().getString(id);
	}
	
	public void setHidden(int id, boolean hide) {
		setViewVisibility(id, hide ? View.INVISIBLE : View.VISIBLE);
	}

	public void setGone(int id, boolean hide) {
		setViewVisibility(id, hide ? View.GONE : View.VISIBLE);
	}

	public View findViewById(int id) {
		// Lookup is limited to the dialog's own view hierarchy.
		return m_dialog.findViewById(id);
	}
	
	public void setViewVisibility(int id, int visibility) {
		View view = findViewById(id);
		if(view != null) {
			view.setVisibility(visibility);
		}
	}
		
	public void setText(int id, String s) {
		try {
			TextView text = (TextView)findViewById(id);
			text.setText(s);
		} catch(Exception e) {
			if(DO_DEBUG) {
				// The tag is the same as in the activity bases, so one log filter catches failures
				// from all of them.
				Log.w("FtmBaseActivity", "setText failed: " + e.getMessage());
			}
		}
	}
	
	public void setButtonText(int id, String text) {
		try {
			Button view = (Button)findViewById(id);
			view.setText(text);
		} catch(Exception e) {
			if(DO_DEBUG) {
				Log.w("FtmBaseActivity", "setButtonText failed: " + e.getMessage());
			}
		}
	}
	
	public void setEnabled(int id, boolean enable) {
		try {
			findViewById(id).setEnabled(enable);
		} catch(Exception e) {
			if(DO_DEBUG) {
				Log.w("FtmBaseActivity", "setEnabled failed: " + e.getMessage());
			}
		}
	}

	public boolean isEnabled(int id) {
		try {
			return findViewById(id).isEnabled();
		} catch(Exception e) {
			if(DO_DEBUG) {
				Log.w("FtmBaseActivity", "isEnabled failed: " + e.getMessage());
			}
			// Returns false when the view is missing or the lookup fails, the same value as a
			// disabled view.
			return false;
		}
	}

	public void setSelected(int id, boolean enable) {
		try {
			findViewById(id).setSelected(enable);
		} catch(Exception e) {
			if(DO_DEBUG) {
				Log.w("FtmBaseActivity", "setSelected failed: " + e.getMessage());
			}
		}
	}

	public int getSelectedRadioButton(int groupId) {
		try {
			RadioGroup group = (RadioGroup)findViewById(groupId);
			return group.getCheckedRadioButtonId();
		} catch(Exception e) {
			if(DO_DEBUG) {
				Log.w("FtmBaseActivity", "getSelectedRadioButton failed: " + e.getMessage());
			}
			// -1 is also RadioGroup's value for no checked button.
			return -1;
		}
	}

	public void selectRadioButton(int groupId, int viewId) {
		try {
			RadioGroup group = (RadioGroup)findViewById(groupId);
			group.check(viewId);
		} catch(Exception e) {
			if(DO_DEBUG) {
				Log.w("FtmBaseActivity", "selectRadioButton failed: " + e.getMessage());
			}
		}
	}


	protected void setFieldObjectPositions() {
		// The local object is discarded after positioning, so this class offers no getHomePlateY.
		FieldPositioning m_fp = new FieldPositioning(m_dialog);
		m_fp.setFieldObjectPositions();
	}
	
	public Bundle getResultBundle() {
		return m_bundleResult;
	}
	
	public void dismiss(Bundle bundleResult) {
		// The result is set before dismiss, so a dismiss listener that calls getResultBundle
		// already sees it.
		m_bundleResult = bundleResult;
		m_dialog.dismiss();
	}
	
	public void setViewWidth(View view, int width) {
		Resources resources = Utility.getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The view must already have layout params, or oLP is null; the width is used as raw
		// pixels.
		ViewGroup.LayoutParams oLP = view.getLayoutParams();
		oLP.width = width;
		view.setLayoutParams(oLP);
	}
		
}
