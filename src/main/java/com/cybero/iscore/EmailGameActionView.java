/*
 * Controls a dialog of email options for a game. The first time the buttons are set up, it copies
 * the saved choices from preferences into radio groups and fills the address field. On Send it
 * reads the choices back, saves them, and dismisses with a Bundle describing what to include.
 * Cancel dismisses with null.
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

public class EmailGameActionView extends FtmBaseDialogController
{
	/**
	 * These preference keys store "YES" or "NO", except VHB, which stores "V", "H" or "B", and
	 * "Email.to", which stores the address.
	 */
	private static final String PREFERENCE_EMAIL_EXCEL = "Email.Excel";
	private static final String PREFERENCE_EMAIL_CSV = "Email.CSV";
	private static final String PREFERENCE_EMAIL_HTML = "Email.HTML";
	private static final String PREFERENCE_EMAIL_SCORECARD = "Email.Scorecard";
	private static final String PREFERENCE_EMAIL_VHB = "Email.VHB";
	private static final String PREFERENCE_EMAIL_TO = "Email.to";
	/**
	 * Makes initializeButtons run only once, whether the constructor or a later focus change calls
	 * it first.
	 */
	private boolean isInitialized;

	public EmailGameActionView(Dialog dialog, Bundle savedInstanceState)
	{
		super(dialog);
		isInitialized = false;
		initializeButtons();
	}

	/**
	 * Tries to set up the buttons on each focus change; the flag turns every call after the first
	 * into a no-op.
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		initializeButtons();
	}

	private void initializeButtons()
	{
		if(isInitialized)
		{
			return;
		}
		isInitialized = true;

		// A missing preference defaults to "YES"; any stored value other than exactly "YES" counts
		// as off.
		boolean isExcelOn = Utility.getPreference(PREFERENCE_EMAIL_EXCEL, "YES").equals("YES");
		boolean isCsvOn = Utility.getPreference(PREFERENCE_EMAIL_CSV, "YES").equals("YES");
		boolean isHtmlOn = Utility.getPreference(PREFERENCE_EMAIL_HTML, "YES").equals("YES");
		boolean isScorecardOn = Utility.getPreference(PREFERENCE_EMAIL_SCORECARD, "YES").equals("YES");
		String vhb = Utility.getPreference(PREFERENCE_EMAIL_VHB, "B");

		int idExcel = isExcelOn ? R.id.optionExcelOn : R.id.optionExcelOff;
		int idCsv = isCsvOn ? R.id.optionCsvOn : R.id.optionCsvOff;
		int idHtml = isHtmlOn ? R.id.optionHtmlOn : R.id.optionHtmlOff;
		int idScorecard = isScorecardOn ? R.id.optionScorebookOn : R.id.optionScorebookOff;

		selectRadioButton(R.id.groupExcelOnOff, idExcel);
		selectRadioButton(R.id.groupCsvOnOff, idCsv);
		selectRadioButton(R.id.groupHtmlOnOff, idHtml);
		selectRadioButton(R.id.groupScorebookOnOff, idScorecard);

		// Any VHB value other than "V" or "H", including the default "B", selects Both.
		if (vhb.equals("V"))
		{
			selectRadioButton(R.id.groupVisitorHomeBoth, R.id.optionVisitor);
		}
		else if (vhb.equals("H"))
		{
			selectRadioButton(R.id.groupVisitorHomeBoth, R.id.optionHome);
		}
		else
		{
			selectRadioButton(R.id.groupVisitorHomeBoth, R.id.optionBoth);
		}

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
		int selExcel = getSelectedRadioButton(R.id.groupExcelOnOff);
		boolean isExcelOn = selExcel == R.id.optionExcelOn;

		int selCsv = getSelectedRadioButton(R.id.groupCsvOnOff);
		boolean isCsvOn = selCsv == R.id.optionCsvOn;

		int selHtml = getSelectedRadioButton(R.id.groupHtmlOnOff);
		boolean isHtmlOn = selHtml == R.id.optionHtmlOn;

		int selScorecard = getSelectedRadioButton(R.id.groupScorebookOnOff);
		boolean isScorecardOn = selScorecard == R.id.optionScorebookOn;

		int selVhb = getSelectedRadioButton(R.id.groupVisitorHomeBoth);
		String vhb;
		// A selection that is neither Visitor nor Home maps to "B".
		if (selVhb == R.id.optionVisitor)
		{
			vhb = "V";
		}
		else if (selVhb == R.id.optionHome)
		{
			vhb = "H";
		}
		else
		{
			vhb = "B";
		}

		String emailTo = ((EditText) (findViewById(R.id.emailTo))).getText().toString();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFERENCE_EMAIL_EXCEL, isExcelOn ? "YES" : "NO");
		editor.putString(PREFERENCE_EMAIL_CSV, isCsvOn ? "YES" : "NO");
		editor.putString(PREFERENCE_EMAIL_HTML, isHtmlOn ? "YES" : "NO");
		editor.putString(PREFERENCE_EMAIL_SCORECARD, (isScorecardOn ? "YES" : "NO"));
		editor.putString(PREFERENCE_EMAIL_VHB, vhb);
		editor.putString(PREFERENCE_EMAIL_TO, emailTo);
		// commit() writes synchronously, so the choices are stored before the dialog is dismissed.
		editor.commit();

		Bundle result = new Bundle();
		result.putBoolean("isExcelOn", isExcelOn);
		result.putBoolean("isCsvOn", isCsvOn);
		result.putBoolean("isHtmlOn", isHtmlOn);
		result.putBoolean("isScorebookOn", isScorecardOn);
		result.putString("to", emailTo);
		// "V" gives includeHome false and includeVisitor true, "H" gives the reverse, and "B" sets
		// both to true.
		result.putBoolean("includeHome", !(vhb.equals("V")));
		result.putBoolean("includeVisitor", !(vhb.equals("H")));
		dismiss(result);
	}

	private void onCancel()
	{
		// Dismisses without a result Bundle and saves no preferences.
		dismiss(null);
	}
}
