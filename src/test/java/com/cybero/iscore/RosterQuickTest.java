/*
 * Builds placeholder rosters through the QuickRoster screen, reached either from a team's roster
 * or from the team screen's menu, then checks the team_player and player rows it wrote and the
 * roster list shown. The tests lean on sibling test classes: TeamMergeTest adds the team,
 * RosterTest opens the roster and reads row labels, and TeamTest types into fields and passes
 * QuickRoster's result back to the roster.
 */
package com.cybero.iscore;

import android.widget.ListView;
import android.widget.TextView;

import com.cybero.iscore.data.TeamRecord;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A quick roster of placeholder players, from the empty roster. */
public class RosterQuickTest extends AppTestCase {

	@Test
	public void createsPlayersAndBatters() {
		Baseball splash = startApp();
		TeamRecord owls = TeamMergeTest.addTeam("Pine Owls");
		Roster roster = RosterTest.openRoster(this, splash);
		QuickRoster quick = clickToStart(roster, R.id.quickRosterButton);
		TeamTest.type(quick, R.id.numPlayers, "11");
		TeamTest.type(quick, R.id.numBatters, "9");
		TeamTest.type(quick, R.id.firstName, "Owl");
		// The letter button switches the name suffix from numbers to letters, as the example line
		// for the first player then shows.
		click(quick.findViewById(R.id.letterButton));
		assertEquals("Example: Owl A", ((TextView) quick.findViewById(R.id.exampleText)).getText().toString());
		click(quick.findViewById(R.id.rightbutton));
		waitUntil(quick::isFinishing);
		// QuickRoster's result has to be handed back to the roster before its list is read below.
		TeamTest.returnResult(roster, quick);

		assertEquals(11, new Database().getRecords("SELECT * FROM team_player WHERE team_guid = ?", new String[] { owls.guid }).size());
		// Eleven players with nine batters: only nine rows are stored as starters, all flagged
		// is_temp.
		assertEquals(9, new Database().getRecords("SELECT * FROM team_player WHERE team_guid = ? AND isStarter = 1", new String[] { owls.guid }).size());
		assertEquals(11, new Database().getRecords("SELECT * FROM player WHERE is_temp = 1 AND first_nm = ?", new String[] { "Owl" }).size());
		ListView list = roster.getListView();
		// Laying the list out turns its rows into children, which RosterTest.label needs in order
		// to read position 0.
		list.layout(0, 0, list.getWidth(), list.getHeight());
		assertEquals(11, list.getCount());
		assertEquals("Owl A", RosterTest.label(list, 0));
		// Position 8 is the ninth and last batter; position 9, the tenth player, gets no batting
		// label.
		assertEquals("Batting", ((TextView) list.getAdapter().getView(8, null, list).findViewById(R.id.starter)).getText().toString());
		assertEquals("9", ((TextView) list.getAdapter().getView(8, null, list).findViewById(R.id.battingPosition)).getText().toString());
		assertEquals("", ((TextView) list.getAdapter().getView(9, null, list).findViewById(R.id.starter)).getText().toString());
	}

	@Test
	public void lettersGoOnPastZ() {
		Baseball splash = startApp();
		TeamRecord owls = TeamMergeTest.addTeam("Pine Owls");
		Roster roster = RosterTest.openRoster(this, splash);
		QuickRoster quick = clickToStart(roster, R.id.quickRosterButton);
		// Twenty-seven lettered players run past Z, so the 27th gets the two-letter suffix AA,
		// checked below.
		TeamTest.type(quick, R.id.numPlayers, "27");
		TeamTest.type(quick, R.id.firstName, "Owl");
		click(quick.findViewById(R.id.letterButton));
		click(quick.findViewById(R.id.rightbutton));
		waitUntil(quick::isFinishing);

		assertEquals(27, new Database().getRecords("SELECT * FROM team_player WHERE team_guid = ?", new String[] { owls.guid }).size());
		assertEquals(1, new Database().getRecords("SELECT * FROM player WHERE first_nm = ? AND last_nm = ?", new String[] { "Owl", "AA" }).size());
	}

	@Test
	public void quickPlayersAreTemporaryUntilRenamed() {
		Baseball splash = startApp();
		TeamRecord owls = TeamMergeTest.addTeam("Pine Owls");
		TeamManager teams = clickToStart(splash, R.id.btnTeamManager);
		shadowOf(teams.getListView()).performItemClick(1);
		TeamInfo info = (TeamInfo) next(teams);
		info.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.quick_roster));
		QuickRoster quick = (QuickRoster) next(info);
		// With nothing typed, the defaults give the example "Player 1" and, as checked below,
		// twelve players of whom nine start.
		assertEquals("Example: Player 1", ((TextView) quick.findViewById(R.id.exampleText)).getText().toString());
		click(quick.findViewById(R.id.rightbutton));
		waitUntil(quick::isFinishing);
		assertEquals(12, new Database().getRecords("SELECT * FROM player WHERE is_temp = 1 AND first_nm = ?", new String[] { "Player" }).size());
		assertEquals("Player", PlayerTest.player("12").get("first_nm"));
		assertEquals(9, new Database().getRecords("SELECT * FROM team_player WHERE team_guid = ? AND isStarter = 1", new String[] { owls.guid }).size());

		// temporary players are left out of the player list until one is renamed on the roster
		PlayerManager players = clickToStart(splash, R.id.btnPlayerManager);
		// Zero rows: none of the twelve temporary players is listed.
		assertEquals(0, players.getListView().getAdapter().getCount());
		Roster roster = clickToStart(info, R.id.roster);
		shadowOf(roster.getListView()).performItemClick(0);
		RosterPlayerInfo edit = (RosterPlayerInfo) next(roster);
		TeamTest.type(edit, R.id.firstname, "Eve");
		TeamTest.type(edit, R.id.lastname, "Quinn");
		TeamTest.saveBack(roster, edit);
		// Saving a new name clears is_temp, after which the player shows in the player list.
		assertEquals("0", PlayerTest.player("Quinn").get("is_temp"));
		players = clickToStart(splash, R.id.btnPlayerManager);
		assertEquals("Eve Quinn", ((java.util.HashMap<?, ?>) players.getListView().getAdapter().getItem(1)).get("name"));
	}
}
