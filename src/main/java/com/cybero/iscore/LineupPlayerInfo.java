/*
 * Edits one player's entry in the current game's lineup. onCreate reads the game-player guid and
 * team guid from the intent extras, loads the per-game record and its linked player, and fills the
 * name, handedness, jersey, fielding position and batting status controls, using defaults when no
 * game record exists. savePlayer reads the controls back, saves or adds the player record, then
 * either flushes the existing game record or creates one and appends it to whichever current-game
 * team matches the team guid. The league button opens a picker only once a player guid is known.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.util.Utility;

/*
 *	Perform edit fucntions on a player in the lineup
 */
public class LineupPlayerInfo extends PlayerInfoBase
{
	String playerGameGuid = "";				// the guid of the player to edit
	String teamGameGuid = "";				// guid of the team (needed to add player)
	/**
	 * Stays null when no game-player guid is passed; savePlayer then creates a fresh record.
	 */
	protected PlayerGameRecord gamePlayer = null;
										    // edit the passed-in info

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		this.playerGameGuid = b.getString("player_game_guid");
		this.teamGameGuid = b.getString("team_guid");

		// Guids shorter than two characters are treated as absent, so no lookup is made and player
		// stays null.
		this.player = this.playerGuid != null && this.playerGuid.length() >= 2 ?
			DataAccess.getDataAccess().getPlayerByGuid(this.playerGuid) : null;

		// An empty game-player guid means a new lineup entry, so the league button is hidden. Its
		// listener is still attached below.
		if (this.playerGameGuid == null || this.playerGameGuid.length() == 0) {
			findViewById(R.id.league).setVisibility(View.GONE);
		} else {
			this.gamePlayer = new PlayerGameRecord(this.playerGameGuid);
			this.gamePlayer.loadFromDatabase();
			// The game record's own player guid replaces the earlier lookup. The next line syncs
			// playerGuid to it, so savePlayer and the league click act on that player. If the
			// lookup fails, playerGuid becomes null and savePlayer adds a new player.
			this.player = this.gamePlayer.playerGuid != null && this.gamePlayer.playerGuid.length() >= 2 ?
				DataAccess.getDataAccess().getPlayerByGuid(this.gamePlayer.playerGuid): null;
			this.playerGuid = this.player != null ? this.player.guid : null;
		}
		findViewById(R.id.league).setOnClickListener(onLeagueClick);

		Utility.log("BCL... in here and this.player = " + (this.player == null ? "NULL" : "NOT NULL") +
						", this.playerGuid = " + this.playerGuid);
		if (this.player != null)
		{

			((RadioGroup) findViewById(R.id.batsGroup)).check(
					this.player.bats.equals("r") ? R.id.batsRightButton :
						this.player.bats.equals("l") ? R.id.batsLeftButton : R.id.batsBothButton
					);
			((RadioGroup) findViewById(R.id.throwsGroup)).check(
					this.player.throwsStr.equals("r") ? R.id.throwsRightButton :
						this.player.throwsStr.equals("l") ? R.id.throwsLeftButton : R.id.throwsBothButton
					);

			((TextView) findViewById(R.id.firstname).findViewById(R.id.cell_value)).setText(
				this.player.firstName);
			((TextView) findViewById(R.id.lastname).findViewById(R.id.cell_value)).setText(
				this.player.lastName);

			startingFirstName = this.player.firstName;
			startingLastName = this.player.lastName;
		} else {
			// defaults
			((RadioGroup) findViewById(R.id.batsGroup)).check(R.id.batsRightButton);
			((RadioGroup) findViewById(R.id.throwsGroup)).check(R.id.throwsRightButton);
		}
		if (this.gamePlayer != null)
		{
			((TextView) findViewById(R.id.playernumber).findViewById(R.id.cell_value)).setText(
				this.gamePlayer.getPlayerNumberForDisplay());
			((TextView) findViewById(R.id.playernumber).findViewById(R.id.cell_value))
				.setSelectAllOnFocus(true);
			// 0 and -1 select Out, 1 to 10 select their buttons, and any other value selects DH.
			// savePlayer writes DH back as 11.
			int pos = this.gamePlayer.getPlayerPosition();
			((RadioGroup) findViewById(R.id.fieldingPosition)).check(
				(pos == 0 || pos == -1) ? R.id.outButton :
					pos == 1 ? R.id.pitcherButton :
					pos == 2 ? R.id.catcherButton :
					pos == 3 ? R.id.firstBaseButton :
					pos == 4 ? R.id.secondBaseButton :
					pos == 5 ? R.id.thirdBaseButton :
					pos == 6 ? R.id.shortStopButton :
					pos == 7 ? R.id.leftFieldButton :
					pos == 8 ? R.id.centerFieldButton :
					pos == 9 ? R.id.rightFieldButton :
					pos == 10 ? R.id.otherFieldButton : R.id.dhButton
				);
			// 0 and -1 mean not batting, 1 starter, 2 DP, and anything else Flex, which savePlayer
			// stores as 3.
			int status = this.gamePlayer.isStarter;
			((RadioGroup) findViewById(R.id.battingStatusGroup)).check(
				(status == 0 || status == -1) ? R.id.battingNo :
					status == 1 ? R.id.battingYes :
					status == 2 ? R.id.battingDP : R.id.battingFlex
				);
		} else {
			((RadioGroup) findViewById(R.id.fieldingPosition)).check(R.id.outButton);
		    // A new entry defaults to not batting once the game has started, and to batting
		    // otherwise.
		    if (DataAccess.getCurrentGame().hasStarted())
			{
				((RadioGroup) findViewById(R.id.battingStatusGroup)).check(R.id.battingNo);
			} else {
				((RadioGroup) findViewById(R.id.battingStatusGroup)).check(R.id.battingYes);
			}
		}
	}
	protected void savePlayer()
	{
		// The stored record is fetched again so the edits land on it rather than on the copy
		// loaded in onCreate.
		if (this.playerGuid != null && this.playerGuid.length() != 0) {
			this.player = DataAccess.getDataAccess().getPlayerByGuid(this.playerGuid);
		} else {
			this.player = new PlayerRecord();
		}
		this.player.firstName = ((TextView) findViewById(R.id.firstname).findViewById(R.id.cell_value))
			.getText().toString();
		this.player.lastName = ((TextView) findViewById(R.id.lastname).findViewById(R.id.cell_value))
			.getText().toString();
		// The variable named bats first holds the throws choice. An unchecked group returns -1,
		// which matches no button and falls through to "r".
		int bats = ((RadioGroup) findViewById(R.id.throwsGroup)).getCheckedRadioButtonId();
		this.player.throwsStr = bats ==  R.id.throwsBothButton ? "b" :
			(bats ==  R.id.throwsLeftButton ? "l" : "r");
		bats = ((RadioGroup) findViewById(R.id.batsGroup)).getCheckedRadioButtonId();
		this.player.bats = bats ==  R.id.batsBothButton ? "b" :
			(bats ==  R.id.batsLeftButton ? "l" : "r");
		// A new player is added. For an existing one, isTemp is cleared only when the first or
		// last name differs from the values captured in onCreate.
		if (this.playerGuid == null || this.playerGuid.length() == 0) {
			this.player.isTemp = false;
			DataAccess.getDataAccess().addPlayer(this.player);
		} else { 
			if (! startingFirstName.equals(this.player.firstName) ||
					! startingLastName.equals(this.player.lastName)) {
				this.player.isTemp = false;
			}
			this.player.flushToDatabase();
			// The player list is cleared only after a last-name change, and only after the flush.
			if (! startingLastName.equals(this.player.lastName)) {
				DataAccess.getDataAccess().clearPlayers();
			}
		}
		if (this.playerGameGuid == null || this.playerGameGuid.length() == 0) {
			this.gamePlayer = new PlayerGameRecord();
		}
		int num = 0;
		// An unparsable jersey string leaves the number at 0, because the exception is swallowed.
		try {
			 num = Baseball.jerseyStringToNumber(
			 ((TextView) findViewById(R.id.playernumber).findViewById(R.id.cell_value)).getText().toString());
		 } catch (Exception ex) { }
		this.gamePlayer.setPlayerNumber(num);
		// An unchecked group yields -1, which falls through to 11, the value onCreate shows as DH.
		num = ((RadioGroup) findViewById(R.id.fieldingPosition)).getCheckedRadioButtonId();
		this.gamePlayer.setPlayerPosition(
			num ==  R.id.outButton ? 0 :
			num == R.id.pitcherButton ? 1 :
			num == R.id.catcherButton ? 2 :
			num == R.id.firstBaseButton ? 3 :
			num == R.id.secondBaseButton ? 4 :
			num == R.id.thirdBaseButton ? 5 :
			num == R.id.shortStopButton ? 6 :
			num == R.id.leftFieldButton ? 7 :
			num == R.id.centerFieldButton ? 8 :
			num == R.id.rightFieldButton ? 9 :
			num == R.id.otherFieldButton ? 10 : 11
			);
		num = ((RadioGroup) findViewById(R.id.battingStatusGroup)).getCheckedRadioButtonId();
		// An unchecked group falls through to 3 (Flex).
		this.gamePlayer.isStarter =
			num == R.id.battingNo ? 0 :
			num == R.id.battingYes ? 1 :
			num == R.id.battingDP ? 2 : 3;
		// The game record keeps its own copy of the handedness, mapped the same way as on the
		// player.
		num = ((RadioGroup) findViewById(R.id.throwsGroup)).getCheckedRadioButtonId();
		this.gamePlayer.throwsStr = num ==  R.id.throwsBothButton ? "b" :
			(num ==  R.id.throwsLeftButton ? "l" : "r");
		num = ((RadioGroup) findViewById(R.id.batsGroup)).getCheckedRadioButtonId();
		this.gamePlayer.bats = num ==  R.id.batsBothButton ? "b" :
			(num ==  R.id.batsLeftButton ? "l" : "r");
		this.gamePlayer.playerGuid = this.player.guid;
		// A new game record with no team guid is appended to the home or visitor lineup whose guid
		// equals teamGameGuid. If neither matches, it is not added anywhere.
		if (this.playerGameGuid == null || this.playerGameGuid.length() == 0) {
			if (this.gamePlayer.teamGameGuid == null || this.gamePlayer.teamGameGuid.length() == 0) {
				// add new player to the team
				if (DataAccess.getCurrentGame().homeTeam.guid.equals(this.teamGameGuid)) {
					DataAccess.getCurrentGame().homeTeam.addGamePlayerToLineup(
						this.gamePlayer);
				}
				if (DataAccess.getCurrentGame().visitorTeam.guid.equals(this.teamGameGuid)) {
					DataAccess.getCurrentGame().visitorTeam.addGamePlayerToLineup(
						this.gamePlayer);
				}
			}
		} else {
			// An existing entry is only flushed, because it is already in a lineup.
			this.gamePlayer.flushToDatabase();
		}
		// The caller receives RESULT_OK on every completed save. There is no failure result.
		setResult(Activity.RESULT_OK);
		finish();
	}
 	private View.OnClickListener onLeagueClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Does nothing for a player not yet saved. The picker receives the guid under the
			// "guid" key.
			if (playerGuid == null || playerGuid.length() == 0) return;
			Intent in = new Intent(LineupPlayerInfo.this, PlayerLeaguePicker.class);
			Bundle b = new Bundle();
			b.putString("guid", playerGuid);
			in.putExtras(b);
			startActivity(in);
		}
	};
}
