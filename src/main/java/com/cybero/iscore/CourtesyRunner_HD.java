/*
 * Runs the courtesy-runner screen without a window title and with its own layout; all other
 * behaviour is inherited.
 */
package com.cybero.iscore;

import android.os.Bundle;
import android.view.Window;

public class CourtesyRunner_HD extends CourtesyRunner
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Window w = getWindow();
        // Must be requested before super.onCreate, since that sets the content view and Android
        // rejects feature requests made afterwards.
        w.requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void loadUI()
	{
		setContentView(R.layout.courtesyrunner_hd);
	}
}
