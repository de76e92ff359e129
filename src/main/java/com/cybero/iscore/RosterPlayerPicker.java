/*
 * PlayerPicker whose info screen is RosterPlayerInfo.
 */
package com.cybero.iscore;

import android.content.Intent;

public class RosterPlayerPicker extends PlayerPicker {
	@Override
	protected Intent getInfoIntent() {
		return new Intent(RosterPlayerPicker.this, RosterPlayerInfo.class);
	}
}
