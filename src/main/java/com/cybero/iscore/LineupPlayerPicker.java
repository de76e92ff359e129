package com.cybero.iscore;

import android.content.Intent;

/*
 *
 *	The picker for game players
 */
public class LineupPlayerPicker extends PlayerPicker
{
	protected Intent getInfoIntent()
	{
		// Picked players open the lineup editor.
		return new Intent(LineupPlayerPicker.this, LineupPlayerInfo.class);
	}
}
