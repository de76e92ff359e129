/*
 * Controls a dialog that chooses which player statistics to email and where to send them. On the
 * first setup it loads the saved choices from preferences into on/off radio groups and fills the
 * address field. On Send it writes the choices back to preferences and dismisses with a Bundle of
 * include flags plus the address. Cancel dismisses with null and saves nothing.
 */
package com.cybero.iscore;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.cybero.iscore.activities.FtmBaseDialogController;
import com.cybero.iscore.util.Utility;

public class EmailPlayerActionView extends FtmBaseDialogController
{
	/**
	 * Each include key stores "YES" or "NO"; "Email.to" is the address shared with the other email
	 * dialogs.
	 */
	private static final String PREFERENCE_EMAIL_INC_BATTING = "Email.Include.Batting";
	private static final String PREFERENCE_EMAIL_INC_PITCHING = "Email.Include.Pitching";
	private static final String PREFERENCE_EMAIL_INC_FIELDING = "Email.Include.Fielding";
	private static final String PREFERENCE_EMAIL_INC_HITCHART = "Email.Include.HitChart";
	private static final String PREFERENCE_EMAIL_INC_POSITIONS = "Email.Include.Positions";
	private static final String PREFERENCE_EMAIL_TO = "Email.to";
	/**
	 * Makes initializeButtons run its setup only once, whether the constructor or a later focus
	 * change calls it first.
	 */
	private boolean isInitialized;

	public EmailPlayerActionView(Dialog dialog, Bundle savedInstanceState)
	{
		super(dialog);
		isInitialized = false;
		initializeButtons();
	}

	/**
	 * Called on each focus change; after the first setup the flag makes this a no-op.
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		initializeButtons();
	}

	private void initializeButtons()
	{
		if (isInitialized)
		{
			return;
		}
		isInitialized = true;

		// A missing preference defaults to "YES", so every section starts on; any stored value
		// other than exactly "YES" counts as off.
		boolean isBattingOn = Utility.getPreference(PREFERENCE_EMAIL_INC_BATTING, "YES").equals("YES");
		boolean isPitchingOn = Utility.getPreference(PREFERENCE_EMAIL_INC_PITCHING, "YES").equals("YES");
		boolean isFieldingOn = Utility.getPreference(PREFERENCE_EMAIL_INC_FIELDING, "YES").equals("YES");
		boolean isHitChartOn = Utility.getPreference(PREFERENCE_EMAIL_INC_HITCHART, "YES").equals("YES");
		boolean isPositionsOn = Utility.getPreference(PREFERENCE_EMAIL_INC_POSITIONS, "YES").equals("YES");

		int idBatting = isBattingOn ? R.id.optionBattingOn : R.id.optionBattingOff;
		int idPitching = isPitchingOn ? R.id.optionPitchingOn : R.id.optionPitchingOff;
		int idFielding = isFieldingOn ? R.id.optionFieldingOn : R.id.optionFieldingOff;
		int idHitChart = isHitChartOn ? R.id.optionHitchartOn : R.id.optionHitchartOff;
		int idPositions = isPositionsOn ? R.id.optionPositionsOn : R.id.optionPositionsOff;

		// Each group gets its On or Off option selected according to the saved value.
		selectRadioButton(R.id.groupBattingOnOff, idBatting);
		selectRadioButton(R.id.groupPitchingOnOff, idPitching);
		selectRadioButton(R.id.groupFieldingOnOff, idFielding);
		selectRadioButton(R.id.groupHitchartOnOff, idHitChart);
		selectRadioButton(R.id.groupPositionsOnOff, idPositions);

		setText(R.id.emailTo, Utility.getPreference(PREFERENCE_EMAIL_TO, ""));

		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onSend();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onCancel();
			}
		});
	}

	private void onSend()
	{
		int selBatting = getSelectedRadioButton(R.id.groupBattingOnOff);
		// A section counts as on only when its On option is selected; any other selection reads as
		// off.
		boolean isBattingOn = selBatting == R.id.optionBattingOn;

		int selPitching = getSelectedRadioButton(R.id.groupPitchingOnOff);
		boolean isPitchingOn = selPitching == R.id.optionPitchingOn;

		int selFielding = getSelectedRadioButton(R.id.groupFieldingOnOff);
		boolean isFieldingOn = selFielding == R.id.optionFieldingOn;

		int selHitChart = getSelectedRadioButton(R.id.groupHitchartOnOff);
		boolean isHitChartOn = selHitChart == R.id.optionHitchartOn;

		int selPositions = getSelectedRadioButton(R.id.groupPositionsOnOff);
		boolean isPositionsOn = selPositions == R.id.optionPositionsOn;

		String emailTo = ((EditText) (findViewById(R.id.emailTo))).getText().toString();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFERENCE_EMAIL_INC_BATTING, isBattingOn ? "YES" : "NO");
		editor.putString(PREFERENCE_EMAIL_INC_PITCHING, isPitchingOn ? "YES" : "NO");
		editor.putString(PREFERENCE_EMAIL_INC_FIELDING, isFieldingOn ? "YES" : "NO");
		editor.putString(PREFERENCE_EMAIL_INC_HITCHART, isHitChartOn ? "YES" : "NO");
		editor.putString(PREFERENCE_EMAIL_INC_POSITIONS, (isPositionsOn ? "YES" : "NO"));
		editor.putString(PREFERENCE_EMAIL_TO, emailTo);
		// commit() writes synchronously, so the next time the dialog opens it shows these choices.
		editor.commit();

		Bundle result = new Bundle();
		// The Bundle keys here ("includeBatting" and the others) differ from the preference keys,
		// and the caller reads these keys.
		result.putBoolean("includeBatting", isBattingOn);
		result.putBoolean("includePitching", isPitchingOn);
		result.putBoolean("includeFielding", isFieldingOn);
		result.putBoolean("includeHitChart", isHitChartOn);
		result.putBoolean("includePositions", isPositionsOn);
		result.putString("to", emailTo);
		dismiss(result);
	}

	private void onCancel()
	{
		// Dismisses with no result Bundle, leaving the saved preferences unchanged.
		dismiss(null);
	}
}
