/*
 * Lets the user tick which leagues a team belongs to, reusing LeaguePicker's list screen.
 * getLeagueArray supplies the team's leagues minus the all-leagues entry, and each tap writes that
 * row's checked state straight to the team.
 */
package com.cybero.iscore;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cybero.iscore.data.TeamRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamLeaguePicker extends LeaguePicker {

	public TeamLeaguePicker() {
		super();

		team = null;
	}

	TeamRecord team;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * Returns null when the inherited guid matches no team; the parameter is not used.
	 */
	@Override
	protected ArrayList<HashMap<String, Object>> getLeagueArray(String pNULL) {
		team = DataAccess.getDataAccess().getTeamByGuid(guid);
		if (team == null) {
			return null;
		}
		// Grab all leagues.
		leagueArray = team.getLeagues();
		
		// If several entries carry ALL_GUID, only the last one found is removed.
		int iAll = -1;
		for (int i = 0; i < leagueArray.size(); i++) {
			if (Utility.getHashString(leagueArray.get(i), "guid").equals(AppDelegate.ALL_GUID)) {
				iAll = i;
			}
		}
		if (iAll != -1) {
			leagueArray.remove(iAll);
		}
		
		return leagueArray;
	}

	@Override
	public void onListItemClick(ListView pListView, View pView, int pPosition,
			long pID) {
		// Positions index leagueArray after that removal, so the list rows must follow the same
		// order.
		boolean checked = getListView().isItemChecked(pPosition);
		
		team.setLeague(Utility.getHashString(leagueArray.get(pPosition), "guid"), checked);

	}
}
