/*
 * Lists the leagues of the game identified by the inherited guid, leaving out the 'All' league,
 * and sets or clears the game's membership in a league whenever its row is clicked.
 */
package com.cybero.iscore;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

// GameLeaguePicker for choosing the leagues of a game
//---------------------------------------------------------------------------------------------------------
public class GameLeaguePicker extends LeaguePicker
{
	GameRecord game = null;
	
	// --------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	// --------------------------------------------------------------
	@Override
	protected ArrayList<HashMap<String, Object>> getLeagueArray(String ignored_guid)
	{
		DataAccess.getDataAccess();
		// The parameter is ignored and the game comes from the picker's guid field; a missing game
		// gives null.
		game = DataAccess.getGameByGuid(guid);
		if (game == null)
			return null;
		
		leagueArray = game.getLeagues();
		
        // don't list the 'All' league
		int j = -1;
		// Only the last index that matches ALL_GUID is kept, so at most one entry is removed.
		for (int i=0; i < leagueArray.size(); i++) 
			if (Utility.getHashString(leagueArray.get(i), "guid").equals(AppDelegate.ALL_GUID))
				j = i;
		if (j != -1)
            leagueArray.remove(j);

        return leagueArray;
	}
	
	// --------------------------------------------------------------
	// toggle the clicked league for the game
	@Override
	public void onListItemClick(ListView list, View v, int position, long id)
	{
		// Relies on getLeagueArray having set game and leagueArray. The row's checked state after
		// the click becomes the league flag.
		boolean checked = getListView().isItemChecked(position);

		game.setLeague(Utility.getHashString(leagueArray.get(position), "guid"), checked);
	}
}
