/*
 * Drives the league screen of the app through its views and checks the league table and the list
 * after each step. The save helper fills LeagueInfo's name field, presses save and feeds
 * LeagueInfo's result back to the manager. It peeks the intent the manager started, so it must run
 * after the manager has started LeagueInfo. The first test takes one league through add, rename,
 * active toggle and delete. The second checks that the ALL row offers no menu items and that a
 * league's active flag decides which teams are shown.
 */
package com.cybero.iscore;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leagues from the start screen. */
public class LeagueTest extends AppTestCase {

	private static HashMap<String, Object> league(String name) {
		// The name is bound as a parameter. A null result is how the tests prove a row is gone,
		// and "active" comes back as a string such as "1".
		return new Database().getRecord("SELECT * FROM league WHERE name = ?", new String[] { name });
	}

	/** Types a name into LeagueInfo, saves, and hands its result back to the manager. */
	private void save(LeagueManager leagues, LeagueInfo info, String name) {
		// Peeked, not consumed, so that receiveResult below can be given the same request intent
		// the manager used to start LeagueInfo.
		Intent started = shadowOf(leagues).peekNextStartedActivityForResult().intent;
		((EditText) info.findViewById(R.id.leaguename).findViewById(R.id.cell_value)).setText(name);
		click(info.findViewById(R.id.rightbutton));
		// A named save finishes the screen, unlike the empty-name save in the test, which leaves
		// it open.
		assertTrue(info.isFinishing());
		// Hands LeagueInfo's result code and intent to the manager as a return from that screen
		// would, so the list checks that follow see the manager's handling of it.
		shadowOf(leagues).receiveResult(started, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
	}

	@Test
	public void addRenameToggleDelete() {
		Baseball splash = startApp();
		LeagueManager leagues = clickToStart(splash, R.id.btnLeagueManager);
		ListView list = leagues.getListView();

		// an empty name is not saved: the screen stays open
		leagues.findViewById(R.id.rightbutton).performClick();
		// Lets the click's start of LeagueInfo go through before next fetches the started screen.
		idle();
		LeagueInfo info = (LeagueInfo) next(leagues);
		click(info.findViewById(R.id.rightbutton));
		assertFalse(info.isFinishing());
		// The one row is the league present from the start, so the refused empty save wrote
		// nothing.
		assertEquals(1, new Database().getRecords("SELECT * FROM league", null).size());

		save(leagues, info, "Valley Minors");
		// A new league is stored active ("1"), is listed at index 1 after the ALL row, and is
		// shown checked.
		assertEquals("1", league("Valley Minors").get("active"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Valley Minors", list.getAdapter().getItem(1));
		assertTrue(list.isItemChecked(1));

		// rename through the long-press Edit item
		leagues.onContextItemSelected(contextItem(LeagueManager.CONTEXTMENU_EDITITEM, 1));
		info = (LeagueInfo) next(leagues);
		assertEquals("Valley Minors", ((EditText) info.findViewById(R.id.leaguename).findViewById(R.id.cell_value)).getText().toString());
		// Renaming updates that league rather than adding one: the old name no longer finds a row,
		// and index 1 shows the new name.
		save(leagues, info, "Valley Majors");
		assertNull(league("Valley Minors"));
		assertEquals("Valley Majors", list.getAdapter().getItem(1));

		// untick, tick
		shadowOf(list).performItemClick(1);
		// Each click on the row flips both the stored flag and the check mark: "1" to "0", then
		// back to "1".
		assertEquals("0", league("Valley Majors").get("active"));
		assertFalse(list.isItemChecked(1));
		shadowOf(list).performItemClick(1);
		assertEquals("1", league("Valley Majors").get("active"));

		// delete through the long-press Delete item, confirmed
		leagues.onContextItemSelected(contextItem(LeagueManager.CONTEXTMENU_DELETEITEM, 1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion waits for the dialog's positive button; idle lets it complete before the table
		// and the list are read, leaving only the ALL row.
		idle();
		assertNull(league("Valley Majors"));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void allLeagueIsFixedAndActiveLeaguesPickTheTeams() {
		Baseball splash = startApp();
		DataAccess.getDataAccess().addLeague(new com.cybero.iscore.data.LeagueRecord("", "Coast League", 1));
		LeagueManager leagues = clickToStart(splash, R.id.btnLeagueManager);
		ListView list = leagues.getListView();
		// rows: ALL, Coast League. The ALL row's long-press menu has no Edit or Delete.
		com.android.internal.view.menu.ContextMenuBuilder menu = new com.android.internal.view.menu.ContextMenuBuilder(leagues);
		// A menu info with position 0 stands for a long press on the ALL row, which adds no items;
		// position 1, a league row, gets two.
		leagues.onCreateContextMenu(menu, list, new android.widget.AdapterView.AdapterContextMenuInfo(null, 0, 0));
		assertEquals(0, menu.size());
		menu = new com.android.internal.view.menu.ContextMenuBuilder(leagues);
		leagues.onCreateContextMenu(menu, list, new android.widget.AdapterView.AdapterContextMenuInfo(null, 1, 1));
		assertEquals(2, menu.size());

		// a team made while Coast is active joins it; one made while it is off joins only ALL
		TeamMergeTest.addTeam("Harbor Gulls");
		// Gulls were added while Coast was active, as new leagues are. This click turns Coast off
		// before Pine Owls are added, and the click at 96 turns it on again. The team screen then
		// lists two rows, Harbor Gulls at index 1 and no Pine Owls.
		shadowOf(list).performItemClick(1);
		TeamMergeTest.addTeam("Pine Owls");
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(0);
		TeamManager teams = clickToStart(splash, R.id.btnTeamManager);
		assertEquals(2, teams.getListView().getAdapter().getCount());
		assertEquals("Harbor Gulls", ((HashMap<?, ?>) teams.getListView().getAdapter().getItem(1)).get("name"));
	}
}
