/*
 * Full-screen, themed variant of the player picker: it removes the title bar, applies the dark or
 * light theme from the saved skin preference (dark by default), and swaps in the HD screen and row
 * layouts.
 */
package com.cybero.iscore;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.cybero.iscore.util.Utility;

public class PlayerSubPickerView_HD extends PlayerSubPickerView
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		getWindow();

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
		String strSkin = prefs.getString(AppDelegate.KEY_SKIN, "DARK");

		if (strSkin.equalsIgnoreCase("DARK"))
		{
			setTheme(R.style.ThemeDark);
		}
		else
		{
			setTheme(R.style.ThemeLight);
		}

		// The title bar and theme must be set before super.onCreate, which inflates the layout
		// through loadUI.
		super.onCreate(savedInstanceState);
	}

	protected void loadUI()
	{
		setContentView(R.layout.player_selector_hd);
	}

	protected int getRowResource()
	{
		return R.layout.player_selector_player_hd;
	}
}
