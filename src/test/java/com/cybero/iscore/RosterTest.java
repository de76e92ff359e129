/*
 * Exercises a team's roster screen end to end: adding a new and an existing player through the
 * picker and player form, editing a row, reordering by drag, removing through the context menu,
 * and making a player inactive. Screens are chained with clickToStart and next, and each result is
 * checked both in team_player, through teamPlayer(), and in the laid-out list, through label().
 * The three static helpers are package-level so other roster tests reuse them.
 */
package com.cybero.iscore;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.TeamRecord;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A team's roster, from the team screen. */
public class RosterTest extends AppTestCase {

	static HashMap<String, Object> teamPlayer(String teamGuid, String last) {
		// The row is found by joining player on its last name; the removal check relies on this
		// returning null once the player has left the team.
		return new Database().getRecord("SELECT TP.* FROM team_player TP INNER JOIN player P ON P.guid = TP.player_guid WHERE TP.team_guid = ? AND P.last_nm = ?",
				new String[] { teamGuid, last });
	}

	static String label(ListView list, int position) {
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition; the list must be laid out first or the child is missing.
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.label)).getText().toString();
	}

	/** Opens the roster of the first team in the list, through the team screen. */
	static Roster openRoster(AppTestCase t, Baseball splash) {
		TeamManager teams = t.clickToStart(splash, R.id.btnTeamManager);
		shadowOf(teams.getListView()).performItemClick(1);
		TeamInfo info = (TeamInfo) t.next(teams);
		return t.clickToStart(info, R.id.roster);
	}

	@Test
	public void addEditReorderRemove() {
		Baseball splash = startApp();
		TeamRecord gulls = TeamMergeTest.addTeam("Harbor Gulls");
		PlayerRecord park = new PlayerRecord();
		park.firstName = "Cy";
		park.lastName = "Park";
		DataAccess.getDataAccess().addPlayer(park);

		Roster roster = openRoster(this, splash);
		ListView list = roster.getListView();
		// The quick roster bar shows while the roster is empty; the second test shows it GONE once
		// players are on it.
		assertEquals(View.VISIBLE, roster.findViewById(R.id.quickRosterBar).getVisibility());

		// a new player
		RosterPlayerPicker picker = clickToStart(roster, R.id.rightbutton);
		RosterPlayerInfo info = clickToStart(picker, R.id.rightbutton);
		TeamTest.type(info, R.id.firstname, "Dee");
		TeamTest.type(info, R.id.lastname, "Lopez");
		TeamTest.type(info, R.id.playernumber, "5");
		((RadioGroup) info.findViewById(R.id.fieldingPosition)).check(R.id.shortStopButton);
		((RadioGroup) info.findViewById(R.id.batsGroup)).check(R.id.batsLeftButton);
		TeamTest.saveBack(picker, info);
		TeamTest.returnResult(roster, picker);
		HashMap<String, Object> lopez = teamPlayer(gulls.guid, "Lopez");
		assertEquals("5", lopez.get("player_number"));
		// Shortstop is stored as position 6, and a player added this way starts as a starter.
		assertEquals("6", lopez.get("player_position"));
		assertEquals("1", lopez.get("isStarter"));
		// Batting side lives on the player row as "l", not on team_player.
		assertEquals("l", new Database().getRecord("SELECT bats FROM player WHERE guid = ?", new String[] { (String) lopez.get("player_guid") }).get("bats"));

		// an existing player: rows L, Dee Lopez, P, Cy Park
		picker = clickToStart(roster, R.id.rightbutton);
		// Position 3 follows the row layout given in the comment above, landing on the existing
		// player.
		shadowOf(picker.getListView()).performItemClick(3);
		info = (RosterPlayerInfo) next(picker);
		assertEquals("Park", ((EditText) info.findViewById(R.id.lastname).findViewById(R.id.cell_value)).getText().toString());
		TeamTest.type(info, R.id.playernumber, "12");
		((RadioGroup) info.findViewById(R.id.fieldingPosition)).check(R.id.catcherButton);
		TeamTest.saveBack(picker, info);
		TeamTest.returnResult(roster, picker);
		assertEquals("12", teamPlayer(gulls.guid, "Park").get("player_number"));
		list.layout(0, 0, list.getWidth(), list.getHeight());
		assertEquals(2, list.getCount());
		assertEquals("Dee Lopez", label(list, 0));
		assertEquals("Cy Park", label(list, 1));
		// The added player joins the batting order second, shown as "2".
		assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.battingPosition)).getText().toString());

		// edit the roster row
		shadowOf(list).performItemClick(1);
		info = (RosterPlayerInfo) next(roster);
		assertEquals("12", ((EditText) info.findViewById(R.id.playernumber).findViewById(R.id.cell_value)).getText().toString());
		TeamTest.type(info, R.id.playernumber, "21");
		((RadioGroup) info.findViewById(R.id.fieldingPosition)).check(R.id.pitcherButton);
		((RadioGroup) info.findViewById(R.id.battingStatusGroup)).check(R.id.battingNo);
		TeamTest.saveBack(roster, info);
		HashMap<String, Object> row = teamPlayer(gulls.guid, "Park");
		assertEquals("21", row.get("player_number"));
		assertEquals("1", row.get("player_position"));
		assertEquals("0", row.get("isStarter"));

		// drag Park above Lopez
		list.layout(0, 0, list.getWidth(), list.getHeight());
		// batting_order is zero-based: the drag puts Park at 0 and pushes Lopez to 1.
		GameTestCase.drag(list, 1, 0);
		assertEquals("0", teamPlayer(gulls.guid, "Park").get("batting_order"));
		assertEquals("1", teamPlayer(gulls.guid, "Lopez").get("batting_order"));
		list.layout(0, 0, list.getWidth(), list.getHeight());
		assertEquals("Cy Park", label(list, 0));

		// remove Park (long-press)
		roster.onContextItemSelected(contextItem(0, 0));
		assertNull(teamPlayer(gulls.guid, "Park"));
		assertEquals("0", teamPlayer(gulls.guid, "Lopez").get("batting_order"));
		assertEquals(1, list.getCount());
	}

	@Test
	public void inactivePlayersSitOutAndGoLast() {
		Baseball splash = startApp();
		TeamRecord gulls = TeamMergeTest.addTeam("Harbor Gulls");
		TeamMergeTest.addPlayer(gulls, "Dee", "Lopez", 5);
		TeamMergeTest.addPlayer(gulls, "Cy", "Park", 12);
		// Both players are made starters straight in the database so the inactive change has a
		// batter to take out.
		new Database().executeUpdateWithParams("UPDATE team_player SET isStarter = 1", new String[0]);
		Roster roster = openRoster(this, splash);
		ListView list = roster.getListView();
		// With players already on the roster the quick roster bar is hidden.
		assertEquals(View.GONE, roster.findViewById(R.id.quickRosterBar).getVisibility());

		// Lopez made inactive while batting: he stops batting and moves below Park
		shadowOf(list).performItemClick(0);
		RosterPlayerInfo info = (RosterPlayerInfo) next(roster);
		// The inactive choice is offered when editing an existing roster row.
		assertEquals(View.VISIBLE, info.findViewById(R.id.inactiveGroup).getVisibility());
		((RadioGroup) info.findViewById(R.id.inactiveGroup)).check(R.id.inactiveButton);
		TeamTest.saveBack(roster, info);
		HashMap<String, Object> lopez = teamPlayer(gulls.guid, "Lopez");
		assertEquals("1", lopez.get("inactive"));
		assertEquals("0", lopez.get("isStarter"));
		list.layout(0, 0, list.getWidth(), list.getHeight());
		assertEquals("Cy Park", label(list, 0));
		// Park moves up to batter 1; the inactive player sorts last, with no batting number and a
		// hidden icon.
		assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.battingPosition)).getText().toString());
		assertEquals("Dee Lopez", label(list, 1));
		assertEquals("Inactive", ((TextView) list.getChildAt(1).findViewById(R.id.starter)).getText().toString());
		assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.battingPosition)).getText().toString());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.icon).getVisibility());

		// picking a player already on the roster updates his row instead of adding another
		RosterPlayerPicker picker = clickToStart(roster, R.id.rightbutton);
		// Picking someone already on the team edits his existing team_player row, so the count
		// stays at two while the number changes to 44.
		shadowOf(picker.getListView()).performItemClick(3);
		info = (RosterPlayerInfo) next(picker);
		TeamTest.type(info, R.id.playernumber, "44");
		TeamTest.saveBack(picker, info);
		assertEquals(2, new Database().getRecords("SELECT * FROM team_player WHERE team_guid = ?", new String[] { gulls.guid }).size());
		assertEquals("44", teamPlayer(gulls.guid, "Park").get("player_number"));
	}
}
