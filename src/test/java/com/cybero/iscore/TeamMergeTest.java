/*
 * Robolectric tests of the team-merge screen. Helpers add teams, players and roster links to the
 * database, and merge() picks a source row, picks a target row, confirms, and returns the alert
 * that follows. One test checks that a merge removes the source team, moves its games and roster
 * onto the target, folds a matching player into an existing one, and records a cross-reference.
 * The other checks the refusal alerts for an empty pick, a team merged into itself, and two teams
 * that have played each other.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.TeamPlayerRecord;
import com.cybero.iscore.data.TeamRecord;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Merge one team into another from the team screen. */
public class TeamMergeTest extends AppTestCase {

	static TeamRecord addTeam(String name) {
		TeamRecord t = new TeamRecord(null, name);
		DataAccess.getDataAccess().addTeam(t);
		return t;
	}

	/**
	 * The player is saved first so that p.guid exists for the roster link. The shirt number is
	 * stored on the team_player link, not on the player.
	 */
	static PlayerRecord addPlayer(TeamRecord team, String first, String last, int number) {
		PlayerRecord p = new PlayerRecord();
		p.firstName = first;
		p.lastName = last;
		DataAccess.getDataAccess().addPlayer(p);
		TeamPlayerRecord tp = new TeamPlayerRecord(null, team.guid, p.guid);
		tp.setPlayerNumber(number);
		tp.insertIntoDatabase();
		return p;
	}

	/**
	 * Counts the rows the query returns, with args bound in order to its ? placeholders.
	 */
	static int count(String sql, String... args) {
		return new Database().getRecords(sql, args).size();
	}

	/** Picks rows in both lists and confirms Merge; returns the alert that follows. */
	static AlertDialog merge(Activity screen, int from, int to) {
		// Row indexes count the letter header rows too, so in a list like G, Gulls, H, Harbor
		// Gulls, index 3 is Harbor Gulls.
		shadowOf((ListView) screen.findViewById(R.id.fromList)).performItemClick(from);
		shadowOf((ListView) screen.findViewById(R.id.toList)).performItemClick(to);
		// Merge opens a confirmation dialog, and the next line accepts it.
		click(screen.findViewById(R.id.rightbutton));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the merge run before the latest alert, its result, is read.
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void mergeMovesPlayersGamesAndLinks() {
		Baseball splash = startApp();
		TeamRecord gulls = addTeam("Gulls");
		TeamRecord harbor = addTeam("Harbor Gulls");
		TeamRecord owls = addTeam("Pine Owls");
		PlayerRecord dixon = addPlayer(gulls, "Ann", "Dixon", 7);
		PlayerRecord diaz = addPlayer(harbor, "Ann", "Diaz", 7);
		PlayerRecord kim = addPlayer(harbor, "Bo", "Kim", 12);
		// Lu is on both rosters and starts for Harbor beside Lee, who matches him
		PlayerRecord lu = addPlayer(gulls, "Al", "Lu", 5);
		// This second link gives Lu no number, so he sits on the Harbor roster without one.
		new TeamPlayerRecord(null, harbor.guid, lu.guid).insertIntoDatabase();
		PlayerRecord lee = addPlayer(harbor, "Cy", "Lee", 5);
		new Database().executeUpdateWithParams("UPDATE team_player SET isStarter = 1 WHERE team_guid = ? AND player_guid IN (?, ?)", new String[] { harbor.guid, lu.guid, lee.guid });
		GameRecord game = new GameRecord();
		game.gameName = "Owls at Harbor";
		// Harbor is the home side, so game.homeTeamGameGuid names Harbor's team_game row, which
		// the check below expects to find under Gulls.
		DataAccess.getDataAccess().addGame(game, harbor, owls);

		TeamManager teams = clickToStart(splash, R.id.btnTeamManager);
		TeamMerge screen = clickToStart(teams, R.id.leftToolbarbutton);
		// rows: G, Gulls, H, Harbor Gulls, P, Pine Owls
		AlertDialog done = merge(screen, 3, 1);
		assertEquals(screen.getString(R.string.teammerge_complete), shadowOf(done).getTitle().toString());

		assertNull(TeamTest.team("Harbor Gulls"));
		assertEquals(0, count("SELECT * FROM team_league WHERE team_guid = ?", harbor.guid));
		assertEquals(1, count("SELECT * FROM team_game WHERE team_guid = ? AND guid = ?", gulls.guid, game.homeTeamGameGuid));
		assertEquals(1, count("SELECT * FROM team_player WHERE team_guid = ? AND player_guid = ?", gulls.guid, kim.guid));
		// Diaz (same number, same last-name initial) is merged into Dixon
		assertEquals(0, count("SELECT * FROM player WHERE guid = ?", diaz.guid));
		assertEquals(1, count("SELECT * FROM team_player WHERE team_guid = ? AND player_guid = ?", gulls.guid, dixon.guid));
		// Lee cannot be merged into Lu, so he moves over
		assertEquals(1, count("SELECT * FROM team_player WHERE team_guid = ? AND player_guid = ?", gulls.guid, lee.guid));
		// The surviving team's guid is linked to the removed team's guid.
		assertEquals(1, count("SELECT * FROM xref WHERE local_guid = ? AND remote_guid = ?", gulls.guid, harbor.guid));
		// Harbor Gulls and its H header are gone, leaving G, Gulls, P, Pine Owls.
		assertEquals(4, ((ListView) screen.findViewById(R.id.fromList)).getAdapter().getCount());
	}

	@Test
	public void mergeRefusals() {
		Baseball splash = startApp();
		TeamRecord gulls = addTeam("Gulls");
		TeamRecord owls = addTeam("Pine Owls");
		GameRecord game = new GameRecord();
		game.gameName = "Owls at Gulls";
		DataAccess.getDataAccess().addGame(game, gulls, owls);
		TeamMerge screen = clickToStart(clickToStart(splash, R.id.btnTeamManager), R.id.leftToolbarbutton);

		// nothing picked
		click(screen.findViewById(R.id.rightbutton));
		// Merge with no rows picked asks for more input instead of confirming.
		assertEquals(screen.getString(R.string.teammerge_need_info_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// into itself
		AlertDialog refused = merge(screen, 1, 1);
		assertEquals(screen.getString(R.string.teammerge_fail), shadowOf(refused).getTitle().toString());
		assertEquals("You can not merge a team with himself - this will have no effect.", shadowOf(refused).getMessage().toString());

		// teams that played each other
		refused = merge(screen, 3, 1);
		assertEquals(screen.getString(R.string.teammerge_fail), shadowOf(refused).getTitle().toString());
		assertEquals(true, shadowOf(refused).getMessage().toString().contains("'Owls at Gulls'"));
		// Neither refusal removed a team.
		assertEquals(2, count("SELECT * FROM team"));
	}
}
