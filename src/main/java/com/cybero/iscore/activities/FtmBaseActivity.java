/*
 * An Activity base with helpers that change or read a view by id: visibility, text, enabled and
 * selected state, and radio selection. Most helpers catch any exception, such as a missing id or a
 * wrong view type, and log only when DO_DEBUG is set. It also holds the FieldPositioning built by
 * setFieldObjectPositions. It keeps the current game across recreation: onSaveInstanceState stores
 * the guid from MyApp, and onCreate and onRestoreInstanceState both pass the bundle to
 * restoreInstanceState. That method selects the game again through DataAccess, but only when no
 * game is current.
 */
package com.cybero.iscore.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.DataAccess;
import com.cybero.iscore.FieldPositioning;
import com.cybero.iscore.MyApp;
import com.cybero.iscore.util.Utility;

public class FtmBaseActivity extends Activity {
    /**
     * Never assigned here, so it stays false and the warning logs below are skipped.
     */
    private static boolean DO_DEBUG;

	/**
	 * Bundle key written in onSaveInstanceState and read in restoreInstanceState.
	 */
	static final String STATE_CURRENTGAMEGUID = "currentGameGuid";
	
	/**
	 * Null until setFieldObjectPositions runs, so calling getHomePlateY before that throws
	 * NullPointerException.
	 */
	private FieldPositioning	m_fp = null;
	
	public void setHidden(int id, boolean hide) {
		// INVISIBLE keeps the view's layout space, while setGone's GONE removes it.
		setViewVisibility(id, hide ? View.INVISIBLE : View.VISIBLE);
	}

	public void setGone(int id, boolean hide) {
		setViewVisibility(id, hide ? View.GONE : View.VISIBLE);
	}

	public void setViewVisibility(int id, int visibility) {
		View view = findViewById(id);
		// A missing id is ignored without logging, unlike the try/catch helpers below.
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
			// A failed lookup returns false, which callers cannot tell apart from a disabled view.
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
			// RadioGroup also returns -1 when nothing is checked, so -1 covers both "no selection"
			// and "lookup failed".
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


	public void setViewWidth(View view, int width) {
		Resources resources = Utility.getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The view must already have layout params, for example from being added to a parent, or
		// oLP is null here; the width is applied as given, in pixels.
		ViewGroup.LayoutParams oLP = view.getLayoutParams();
		oLP.width = width;
		view.setLayoutParams(oLP);
	}
	
	
	protected void setFieldObjectPositions() {
		// Each call replaces the previous positioning object with a new one.
		m_fp = new FieldPositioning(this);
		m_fp.setFieldObjectPositions();
	}
	
	public int getHomePlateY() {
		return m_fp.getHomePlateY();
	}
	
	
	private void restoreInstanceState(Bundle savedInstanceState) {
		// The bundle is null on a first launch, so there is nothing to restore.
		if(savedInstanceState == null) {
			return;
		}
		// A game that is already current is never overwritten by the saved guid.
		if(DataAccess.getCurrentGame() == null) {
			String currentGuid = savedInstanceState.getString(STATE_CURRENTGAMEGUID);
			if(currentGuid != null && currentGuid.length() > 0) {
				DataAccess.setCurrentGame(currentGuid);
			}
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restore also runs in onRestoreInstanceState; once a game is current, the second call
        // changes nothing.
        restoreInstanceState(savedInstanceState);
    }


	@Override
	protected void onPause() {
		super.onPause();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is stored when no game is current, so a later restore finds no guid and leaves
		// state alone.
		if(MyApp.getCurrentGame() != null) {
			outState.putString(STATE_CURRENTGAMEGUID, MyApp.getCurrentGame().guid);
		}
	}
	
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreInstanceState(savedInstanceState);
	}
	
}
