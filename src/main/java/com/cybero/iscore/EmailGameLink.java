/*
 * Dialog controller that asks for an email address. It prefills the address from the saved
 * "Email.to" preference and shows the customer ID. On Send it saves the address and dismisses with
 * a Bundle holding it under "to"; Cancel dismisses with null.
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

public class EmailGameLink extends FtmBaseDialogController
{
	/**
	 * Uses the same key as the other email dialogs, so an address saved by one prefills the
	 * others.
	 */
	private static final String PREFERENCE_EMAIL_TO = "Email.to";
	/**
	 * Makes the one-time setup run once across the constructor and focus changes.
	 */
	private boolean isInitialized;

	public EmailGameLink(Dialog dialog, Bundle savedInstanceState)
	{
		super(dialog);
		isInitialized = false;
		initializeButtons();
	}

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
		
		setText(R.id.emailTo, Utility.getPreference(PREFERENCE_EMAIL_TO, ""));
		setText(R.id.customerID, "Customer ID: " + Utility.getCustomerId());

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
		String emailTo = ((EditText) (findViewById(R.id.emailTo))).getText().toString();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFERENCE_EMAIL_TO, emailTo);
		// Saved synchronously before dismiss, even when the field is empty.
		editor.commit();

		Bundle result = new Bundle();
		result.putString("to", emailTo);
		dismiss(result);
	}

	private void onCancel()
	{
		dismiss(null);
	}
}
