/*
 * A ListActivity version of the view helpers, with the same catch-and-optionally-log handling but
 * without setGone. It can position field objects with default offsets or with five offsets applied
 * first. getHomePlateY reads from the most recent FieldPositioning, so one of the
 * setFieldObjectPositions overloads must run before it.
 */
package com.cybero.iscore.activities;

import android.app.ListActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.FieldPositioning;

public class FtmBaseListActivity extends ListActivity {
    /**
     * Never assigned here, so logging of caught failures stays off.
     */
    private static boolean DO_DEBUG;

	/**
	 * Replaced on every setFieldObjectPositions call; it stays null until then.
	 */
	private FieldPositioning	m_fp = null;

	public void setHidden(int id, boolean hide) {
		setViewVisibility(id, hide ? View.INVISIBLE : View.VISIBLE);
	}

	public void setViewVisibility(int id, int visibility) {
		View view = findViewById(id);
		// A missing id is ignored without logging.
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
			RadioGroup group = (RadioGroup)this.findViewById(groupId);
			return group.getCheckedRadioButtonId();
		} catch(Exception e) {
			if(DO_DEBUG) {
				Log.w("FtmBaseActivity", "getSelectedRadioButton failed: " + e.getMessage());
			}
			// -1 means either nothing is checked or the group lookup failed.
			return -1;
		}
	}

	public void selectRadioButton(int groupId, int viewId) {
		try {
			RadioGroup group = (RadioGroup)this.findViewById(groupId);
			group.check(viewId);
		} catch(Exception e) {
			if(DO_DEBUG) {
				Log.w("FtmBaseActivity", "selectRadioButton failed: " + e.getMessage());
			}
		}
	}


	protected void setFieldObjectPositions() {
		m_fp = new FieldPositioning(this);
		m_fp.setFieldObjectPositions();
	}
	
	protected void setFieldObjectPositions(int leftFieldOffsetX, int rightFieldOffsetX, int centerFieldOffsetY, int pitcherOffsetY, int catcherOffsetY) {
		m_fp = new FieldPositioning(this);
		// Offsets must be set before setFieldObjectPositions, because positions are computed only
		// in that call.
		m_fp.setOffsets(leftFieldOffsetX, rightFieldOffsetX, centerFieldOffsetY, pitcherOffsetY, catcherOffsetY);
		m_fp.setFieldObjectPositions();
	}
	
	public int getHomePlateY() {
		return m_fp.getHomePlateY();
	}
	
}
