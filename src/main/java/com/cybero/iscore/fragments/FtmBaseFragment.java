/*
 * Base fragment with helpers that find a view by resource id in the fragment's own layout and
 * change or read its visibility, text, enabled or selected state, or radio choice. Most helpers
 * catch any exception from a missing id or a mismatched view type, and log it only when DO_DEBUG
 * is set. The class also carries the current game across fragment recreation: onSaveInstanceState
 * stores the game's guid, and onCreate loads it back into DataAccess when no game is current.
 */
package com.cybero.iscore.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cybero.iscore.DataAccess;
import com.cybero.iscore.MyApp;

public class FtmBaseFragment extends Fragment {
    /**
     * Gates the warning logs in the helpers below; while false, failures are swallowed silently.
     */
    private static boolean DO_DEBUG = false;
    /**
     * Bundle key shared by onSaveInstanceState and restoreInstanceState.
     */
    static final String STATE_CURRENTGAMEGUID = "currentGameGuid";

    /**
     * INVISIBLE keeps the view's layout space, while setGone uses GONE, which gives that space up
     * to neighbouring views.
     */
    public void setHidden(int resourceId, boolean isHidden) {
        setViewVisibility(resourceId, (isHidden) ? View.INVISIBLE : View.VISIBLE);
    }

    public void setGone(int resourceId, boolean isGone) {
        setViewVisibility(resourceId, (isGone) ? View.GONE : View.VISIBLE);
    }

    /**
     * A missing id is ignored through the null check, but getView() itself has no guard, so
     * callers need the fragment's view to exist.
     */
    public void setViewVisibility(int resourceId, int isHiddenOrGone) {
        View v = getView().findViewById(resourceId);
        if (v != null) {
            v.setVisibility(isHiddenOrGone);
        }
    }

    /**
     * Both a missing id, which leaves a null view, and a view of another type, which fails the
     * cast, end in the catch and leave the screen unchanged.
     */
    public void setText(int resourceId, String value) {
        try {
            TextView v = getView().findViewById(resourceId);
            v.setText(value);
        } catch (Exception ex) {
            if (DO_DEBUG) {
                Log.w("FtmBaseActivity", "setText failed: " + ex.getMessage());
            }
        }
    }

    public void setButtonText(int resourceId, String value) {
        try {
            Button v = getView().findViewById(resourceId);
            v.setText(value);
        } catch (Exception ex) {
            if (DO_DEBUG) {
                Log.w("FtmBaseActivity", "setButtonText failed: " + ex.getMessage());
            }
        }
    }

    public void setEnabled(int resourceId, boolean isEnabled) {
        try {
            View item = getView().findViewById(resourceId);
            item.setEnabled(isEnabled);
        } catch (Exception ex) {
            if (DO_DEBUG) {
                Log.w("FtmBaseActivity", "setEnabled failed: " + ex.getMessage());
            }
        }
    }

    /**
     * Reports false whenever the lookup fails, so a missing view reads the same as a disabled one.
     */
    public boolean isEnabled(int resourceId) {
        boolean result = false;
        try {
            result = getView().findViewById(resourceId).isEnabled();
        } catch (Exception ex) {
            if (DO_DEBUG) {
                Log.w("FtmBaseActivity", "isEnabled failed: " + ex.getMessage());
            }
        }
        return result;
    }

    public void setSelected(int resourceId, boolean isSelected) {
        try {
            View item = getView().findViewById(resourceId);
            item.setSelected(isSelected);
        } catch (Exception ex) {
            if (DO_DEBUG) {
                Log.w("FtmBaseActivity", "setSelected failed: " + ex.getMessage());
            }
        }
    }

    /**
     * Returns -1 when the lookup fails; getCheckedRadioButtonId also gives -1 when nothing is
     * checked, so callers cannot tell the two cases apart.
     */
    public int getSelectedRadioButton(int resourceId) {
        int checkedId = -1;
        try {
            RadioGroup v = getView().findViewById(resourceId);
            checkedId = v.getCheckedRadioButtonId();
        } catch (Exception ex) {
            if (DO_DEBUG) {
                Log.w("FtmBaseActivity", "getSelectedRadioButton failed: " + ex.getMessage());
            }
        }
        return checkedId;
    }

    public void selectRadioButton(int resourceId, int buttonResourceId) {
        try {
            RadioGroup g = getView().findViewById(resourceId);
            g.check(buttonResourceId);
        } catch (Exception ex) {
            if (DO_DEBUG) {
                Log.w("FtmBaseActivity", "selectRadioButton failed: " + ex.getMessage());
            }
        }
    }

    /**
     * Subtracts one from the batting team's current batter index, so an index of 1 gives lineup
     * position 0.
     */
    protected int getCurrentBatterLineupPosition() {
        return DataAccess.getCurrentGame().getCurrentBattingTeam().getCurrentBatterIndex() - 1;
    }

    // Called from onCreate()
    private void restoreInstanceState(Bundle savedInstanceState) {
        // Restore value of members from saved state
        if (savedInstanceState != null && DataAccess.getCurrentGame() == null) {
            // Get guid of current game
            String currentGameGuid = savedInstanceState.getString(STATE_CURRENTGAMEGUID);
            // Restores only when the bundle holds a non-empty guid and no game is already current,
            // so a game that is already loaded is never replaced.
            if (currentGameGuid != null && currentGameGuid.length() > 0) {
                DataAccess.setCurrentGame(currentGameGuid);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore value of members from saved state
        restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * When there is no current game nothing is written, so restoreInstanceState finds no guid on
     * recreation and leaves DataAccess as it is.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the user's current game state
        if (MyApp.getCurrentGame() != null) {
            outState.putString(STATE_CURRENTGAMEGUID, MyApp.getCurrentGame().guid);
        }
    }

}
