/*
 * Edits a player's personal details and that player's entry on one team's roster, extending
 * PlayerInfoBase. onCreate reads "team_player_guid" and "team_guid". When a team-player GUID is
 * given, it loads that TeamPlayerRecord and takes the player from it; otherwise it hides the
 * league button. The radio groups and text fields are then filled from the records, or from
 * defaults when a record is absent. savePlayer writes the controls back, creating or updating the
 * PlayerRecord and then the TeamPlayerRecord, and finishes with RESULT_OK.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.TeamPlayerRecord;

public class RosterPlayerInfo extends PlayerInfoBase {
	/**
	 * An empty or null value makes savePlayer create a new TeamPlayerRecord instead of updating
	 * one.
	 */
	String teamPlayerGuid = "";
	String teamGuid = "";
  	/**
  	 * Stays null unless onCreate receives a team-player GUID; savePlayer then assigns a new
  	 * record.
  	 */
  	protected TeamPlayerRecord teamPlayer = null; 

  	private View.OnClickListener onLeagueClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The league picker opens only when playerGuid is non-empty.
			if (playerGuid != null && playerGuid.length() != 0) {
				Intent leagues = new Intent(RosterPlayerInfo.this, PlayerLeaguePicker.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", playerGuid);
				leagues.putExtras(bundle);
				startActivity(leagues);
			}
		}
  	};
  	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  	super.onCreate(savedInstanceState);
	  	
	  	Bundle bundle = this.getIntent().getExtras();
	  	teamPlayerGuid = bundle.getString("team_player_guid");
	  	teamGuid = bundle.getString("team_guid");
		// A playerGuid shorter than 2 characters counts as no player here and in savePlayer.
		player = playerGuid == null || playerGuid.length() < 2 ? null : DataAccess.getDataAccess().getPlayerByGuid(playerGuid);
	  	if (teamPlayerGuid == null || teamPlayerGuid.length() == 0)
	  		findViewById(R.id.league).setVisibility(View.GONE);
	  	else {
	  		// For an existing team player, the record is loaded and its playerGuid replaces the
	  		// player looked up above. playerGuid is then reset from that player.
	  		teamPlayer = new TeamPlayerRecord(teamPlayerGuid);
	  		teamPlayer.loadFromDatabase();
	  		player = DataAccess.getDataAccess().getPlayerByGuid(teamPlayer.playerGuid);
	  		playerGuid = player.guid;
	  	}
	  	// The listener is attached even when the league view was just hidden.
	  	findViewById(R.id.league).setOnClickListener(this.onLeagueClick);
	  	int rghtbtn = R.id.throwsRightButton;
	  	int rghtbtnbats = R.id.batsRightButton;
	  	// A "r" or "l" code selects right or left; any other code, such as "b", selects both. The
	  	// starting names are kept so that savePlayer can detect a rename.
	  	if (player != null) {
	  		((RadioGroup)findViewById(R.id.batsGroup)).check( player.bats.equals("r") ? rghtbtnbats : (player.bats.equals("l") ? R.id.batsLeftButton : R.id.batsBothButton)); 
	  		((RadioGroup)findViewById(R.id.throwsGroup)).check( player.throwsStr.equals("r") ? rghtbtn : (player.throwsStr.equals("l") ? R.id.throwsLeftButton : R.id.throwsBothButton));
	  		((TextView)findViewById(R.id.firstname).findViewById(R.id.cell_value)).setText(player.firstName);
	  		((TextView)findViewById(R.id.lastname).findViewById(R.id.cell_value)).setText(player.lastName);
	  		this.startingFirstName = player.firstName;
	  		this.startingLastName = player.lastName;
	  	} else {
	  		((RadioGroup)findViewById(R.id.batsGroup)).check(rghtbtnbats);
	  		((RadioGroup)findViewById(R.id.throwsGroup)).check(rghtbtn);
	  	}
	  	if (teamPlayer != null) {
	  		((TextView)findViewById(R.id.playernumber).findViewById(R.id.cell_value)).setText( teamPlayer.getPlayerNumberForDisplay() );
	  		((TextView)findViewById(R.id.playernumber).findViewById(R.id.cell_value)).setSelectAllOnFocus(true);
	  		// Position 0 or -1 selects Out, 1 through 10 select their field buttons, and any other
	  		// value selects DH (11 gives DH).
	  		int playerPos = teamPlayer.playerPosition;
	  		((RadioGroup)findViewById(R.id.fieldingPosition)).check( playerPos == 0 || playerPos == -1 ? R.id.outButton : (playerPos == 1 ? R.id.pitcherButton : (playerPos == 2 ? R.id.catcherButton : (playerPos == 3 ? R.id.firstBaseButton : (playerPos == 4 ? R.id.secondBaseButton : (playerPos == 5 ? R.id.thirdBaseButton : (playerPos == 6 ? R.id.shortStopButton : (playerPos == 7 ? R.id.leftFieldButton : (playerPos == 8 ? R.id.centerFieldButton : (playerPos == 9 ? R.id.rightFieldButton : (playerPos == 10 ? R.id.otherFieldButton : R.id.dhButton)))))))))) );
	  		// isStarter 0 or -1 selects No, 1 Yes, 2 DP, and anything else Flex. Without a team
	  		// player, the controls default to Out and batting Yes.
	  		int isStartVal = teamPlayer.isStarter;
	  		((RadioGroup)findViewById(R.id.battingStatusGroup)).check( (isStartVal == 0 || isStartVal == -1) ? R.id.battingNo : (isStartVal == 1 ? R.id.battingYes : (isStartVal == 2 ? R.id.battingDP : R.id.battingFlex)) );
			findViewById(R.id.inactiveGroup).setVisibility(View.VISIBLE);
			((RadioGroup)findViewById(R.id.inactiveGroup)).check( teamPlayer.isInactive() ? R.id.inactiveButton : R.id.activeButton ); 
	  	} else {
	  		((RadioGroup)findViewById(R.id.fieldingPosition)).check(R.id.outButton);
	  		((RadioGroup)findViewById(R.id.battingStatusGroup)).check(R.id.battingYes);
	  	}
	}
	
	@Override
	protected void savePlayer() {
		// A missing or short GUID builds a new PlayerRecord; otherwise the stored record is
		// fetched again.
		if (playerGuid == null || playerGuid.length() < 2) {
			player = new PlayerRecord();
		} else {
			player = DataAccess.getDataAccess().getPlayerByGuid(playerGuid);
		}
		player.firstName = ((TextView)findViewById(R.id.firstname).findViewById(R.id.cell_value)).getText().toString();
		player.lastName = ((TextView)findViewById(R.id.lastname).findViewById(R.id.cell_value)).getText().toString();
		int throwsId = ((RadioGroup)findViewById(R.id.throwsGroup)).getCheckedRadioButtonId();
		// Any checked id other than Both or Left, including -1 when nothing is checked, saves "r".
		player.throwsStr = (throwsId == R.id.throwsBothButton ? "b" : (throwsId == R.id.throwsLeftButton ? "l" : "r" ));
		throwsId = ((RadioGroup)findViewById(R.id.batsGroup)).getCheckedRadioButtonId();
		player.bats = (throwsId == R.id.batsBothButton ? "b" : (throwsId == R.id.batsLeftButton ? "l" : "r" ));

		// A new player is added with isTemp false. An existing player has isTemp cleared only when
		// either name changed, is flushed, and causes a clearPlayers call when the last name
		// changed.
		if (playerGuid == null || playerGuid.length() < 2) {
			player.isTemp = false;
			DataAccess.getDataAccess().addPlayer(player);
		} else {
			if (!startingFirstName.equals(player.firstName) || !startingLastName.equals(player.lastName)) {
				player.isTemp = false;
			}
			player.flushToDatabase();
			if (!startingLastName.equals(player.lastName)) {
				DataAccess.getDataAccess().clearPlayers();
			}
		}
		// When a team player already exists, the record loaded in onCreate is updated.
		if (teamPlayerGuid == null || teamPlayerGuid.length() == 0) 
			teamPlayer = new TeamPlayerRecord();
		int playerNumber = 0;
		// Any exception while parsing the jersey text leaves the number at 0.
		try {
			playerNumber = Baseball.jerseyStringToNumber( ((TextView)findViewById(R.id.playernumber).findViewById(R.id.cell_value)).getText().toString() );
		} catch (Exception e) {
		}
		teamPlayer.setPlayerNumber(playerNumber);
		int positionId = ((RadioGroup)findViewById(R.id.fieldingPosition)).getCheckedRadioButtonId();
		// Inverse of the mapping in onCreate; any unmatched id saves 11.
		teamPlayer.playerPosition = (positionId == R.id.outButton ? 0 : (positionId == R.id.pitcherButton ? 1 : (positionId == R.id.catcherButton ? 2 : (positionId == R.id.firstBaseButton ? 3 : (positionId == R.id.secondBaseButton ? 4 : (positionId == R.id.thirdBaseButton ? 5 : (positionId == R.id.shortStopButton ? 6 : (positionId == R.id.leftFieldButton ? 7 : (positionId == R.id.centerFieldButton ? 8 : (positionId == R.id.rightFieldButton ? 9 : (positionId == R.id.otherFieldButton ? 10 : 11 ) ) ) ) ) ) ) ) ) ) );
		positionId = ((RadioGroup)findViewById(R.id.battingStatusGroup)).getCheckedRadioButtonId();
		// No saves 0, Yes 1, DP 2, and any other id 3.
		teamPlayer.isStarter = (positionId == R.id.battingNo ? 0 : (positionId == R.id.battingYes ? 1 : (positionId == R.id.battingDP ? 2 : 3) ) );
		teamPlayer.playerGuid = player.guid;
		positionId = ((RadioGroup)findViewById(R.id.inactiveGroup)).getCheckedRadioButtonId();
		teamPlayer.isInactive = positionId == R.id.inactiveButton ? 1 : 0;
		// An inactive player is never saved as a starter.
		if (teamPlayer.isInactive())
			teamPlayer.isStarter = 0;
		// A new team player is added to the roster only when teamGuid is non-empty; an existing
		// one is flushed instead.
		if (teamPlayerGuid == null || teamPlayerGuid.length() == 0) {
			if (teamGuid != null && teamGuid.length() > 0)
				DataAccess.getDataAccess().getTeamByGuid(teamGuid).addTeamPlayerToRoster(teamPlayer);
		} else {
			teamPlayer.flushToDatabase();
		}
   	  	// RESULT_OK makes the calling Roster reload its list.
   	  	setResult(Activity.RESULT_OK);
		finish();
	}
	
}
