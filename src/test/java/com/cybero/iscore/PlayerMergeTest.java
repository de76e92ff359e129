/*
 * Merges players on the PlayerMerge screen opened from the player manager and checks the player,
 * player_game, team_player and xref tables after each merge. Two Gulls starters, a Gulls bench
 * player and an Owls starter are set up, with one game between the two teams, so that each merge
 * meets a different case. The player at the second list index is the one kept, and the other is
 * removed. A merge is refused when both players started that game, and a player cannot be merged
 * with himself. A starter merged into a bench player of the same game leaves one starting row.
 */
package com.cybero.iscore;

import android.app.AlertDialog;
import android.widget.ListView;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.TeamRecord;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Merge two players from the player screen. */
public class PlayerMergeTest extends AppTestCase {

	private static PlayerRecord starter(TeamRecord team, String first, String last) {
		PlayerRecord p = TeamMergeTest.addPlayer(team, first, last, 0);
		// Marks every team_player row of the player as a starter; the player was just added, so
		// that is only the one row.
		new Database().executeUpdateWithParams("UPDATE team_player SET isStarter = 1 WHERE player_guid = ?", new String[] { p.guid });
		return p;
	}

	@Test
	public void keptPlayerTakesRowsUnlessTheyPlayedTogether() {
		Baseball splash = startApp();
		TeamRecord gulls = TeamMergeTest.addTeam("Gulls");
		TeamRecord owls = TeamMergeTest.addTeam("Pine Owls");
		PlayerRecord diaz = starter(gulls, "Ann", "Diaz");
		PlayerRecord park = starter(gulls, "Cy", "Park");
		PlayerRecord reyes = TeamMergeTest.addPlayer(gulls, "Bo", "Reyes", 0);
		PlayerRecord dias = starter(owls, "Anne", "Dias");
		GameRecord game = new GameRecord();
		game.gameName = "Owls at Gulls";
		// Adding the game gives it player_game rows for the teams' players, with Gulls as the home
		// team, as homeTeamGameGuid is used for Reyes below.
		DataAccess.getDataAccess().addGame(game, gulls, owls);

		PlayerManager players = clickToStart(splash, R.id.btnPlayerManager);
		PlayerMerge screen = clickToStart(players, R.id.leftToolbarbutton);
		// rows: D, Anne Dias, Ann Diaz, P, Cy Park, R, Bo Reyes
		click(screen.findViewById(R.id.rightbutton));
		// Pressing merge before anything is picked shows the need-info dialog instead of merging.
		assertEquals(screen.getString(R.string.playermerge_need_info_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Park (4) and Diaz (2) both started "Owls at Gulls", so the merge fails and names that
		// game.
		AlertDialog alert = TeamMergeTest.merge(screen, 4, 2);
		assertEquals(screen.getString(R.string.playermerge_fail), shadowOf(alert).getTitle().toString());
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Both players are listed as starters in game 'Owls at Gulls'"));

		// Dias (1) into Diaz (2): Dias's row is gone, and Diaz holds both game rows, an Owls
		// roster row, and an xref row linking Dias's guid to his.
		alert = TeamMergeTest.merge(screen, 1, 2);
		assertEquals(screen.getString(R.string.playermerge_complete), shadowOf(alert).getTitle().toString());
		assertEquals(0, TeamMergeTest.count("SELECT * FROM player WHERE guid = ?", dias.guid));
		assertEquals(2, TeamMergeTest.count("SELECT * FROM player_game WHERE player_guid = ?", diaz.guid));
		assertEquals(1, TeamMergeTest.count("SELECT * FROM team_player WHERE player_guid = ? AND team_guid = ?", diaz.guid, owls.guid));
		assertEquals(1, TeamMergeTest.count("SELECT * FROM xref WHERE local_guid = ? AND remote_guid = ?", diaz.guid, dias.guid));
		// The list is now D, Ann Diaz, P, Cy Park, R, Bo Reyes, so the indexes below are taken
		// from this order.
		assertEquals(6, ((ListView) screen.findViewById(R.id.toList)).getAdapter().getCount());

		alert = TeamMergeTest.merge(screen, 1, 1);
		assertEquals("You can not merge a player with himself - this will have no effect.", shadowOf(alert).getMessage().toString());

		// the starter merged into a bench player of the same game leaves one row, the starting one
		alert = TeamMergeTest.merge(screen, 3, 5);
		assertEquals(screen.getString(R.string.playermerge_complete), shadowOf(alert).getTitle().toString());
		assertEquals(0, TeamMergeTest.count("SELECT * FROM player WHERE guid = ?", park.guid));
		assertEquals(1, TeamMergeTest.count("SELECT * FROM player_game WHERE player_guid = ? AND team_game_guid = ?", reyes.guid, game.homeTeamGameGuid));
		assertEquals(1, TeamMergeTest.count("SELECT * FROM player_game WHERE player_guid = ? AND team_game_guid = ? AND isStarter = 1", reyes.guid, game.homeTeamGameGuid));
	}
}
