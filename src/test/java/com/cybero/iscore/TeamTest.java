/*
 * Robolectric tests of the team list, the team editor and the league picker, checked against the
 * app database. Helpers read a team row by name, type into an editor row, find a view by its exact
 * text, and pass a finished child activity's result back to its parent. returnResult() is what
 * lets the parent react to the child. The tests cover creating, editing, linking and deleting a
 * team, the letter bar's jumps to a section, and the Back prompt on an unsaved new team.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.iscore.data.LeagueRecord;
import com.cybero.iscore.data.TeamRecord;
import com.cybero.iscore.util.ColorPickerDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add, edit and delete teams from the start screen. */
public class TeamTest extends AppTestCase {

	static HashMap<String, Object> team(String name) {
		// Returns null when no team has that name, which the deletion checks rely on.
		return new Database().getRecord("SELECT * FROM team WHERE team_nm = ?", new String[] { name });
	}

	/**
	 * row is the id of an editor row layout. The text goes into that row's cell_value field.
	 */
	static void type(Activity a, int row, String text) {
		((EditText) a.findViewById(row).findViewById(R.id.cell_value)).setText(text);
	}

	/** The first view under root showing exactly this text. */
	static View withText(View root, String text) {
		// Depth-first: a view is checked before its children, and children are checked in order,
		// so the first match in layout order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Clicks the child's Save and hands its result to the parent. */
	static void saveBack(Activity parent, Activity child) {
		click(child.findViewById(R.id.rightbutton));
		// Save must finish the child before its result can be handed back.
		assertTrue(child.isFinishing());
		returnResult(parent, child);
	}

	/** Hands a finished child's result to the parent that started it. */
	static void returnResult(Activity parent, Activity child) {
		// The child's own start intent serves as the request. The result code and data come from
		// what the child set, and idle() lets the parent's handling run.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	@Test
	public void addEditLinkDelete() {
		Baseball splash = startApp();
		DataAccess.getDataAccess().addLeague(new LeagueRecord("", "Coast League", 1));
		String coast = (String) new Database().getRecord("SELECT guid FROM league WHERE name = ?", new String[] { "Coast League" }).get("guid");
		TeamManager teams = clickToStart(splash, R.id.btnTeamManager);

		teams.findViewById(R.id.rightbutton).performClick();
		TeamInfo info = (TeamInfo) next(teams);
		// Tapping add inserts a team with an empty name at once, before anything is typed.
		assertEquals(1, new Database().getRecords("SELECT * FROM team WHERE team_nm = ''", null).size());
		// A new team hides the league row. On a saved team the same row opens the league picker
		// (see the edit below).
		assertEquals(View.GONE, info.findViewById(R.id.league).getVisibility());
		type(info, R.id.teamname, "Harbor Gulls");
		type(info, R.id.teamshortname, "HGL");
		type(info, R.id.manager, "Pat Reyes");

		click(info.findViewById(R.id.teamcolor));
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		// The Default choice gives green, which is saved as the ARGB hex string ff00ff00.
		click(withText(picker.getWindow().getDecorView(), "Default"));
		assertEquals(Color.GREEN, ((ColorDrawable) info.findViewById(R.id.teamcolor).findViewById(R.id.cell_value).getBackground()).getColor());

		click(info.findViewById(R.id.website));
		// The website row starts TeamWebsite. The test only checks the intent and never runs that
		// screen.
		assertEquals(TeamWebsite.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		saveBack(teams, info);
		HashMap<String, Object> row = team("Harbor Gulls");
		assertEquals("HGL", row.get("team_short_nm"));
		assertEquals("Pat Reyes", row.get("manager_nm"));
		assertEquals("ff00ff00", row.get("team_color"));
		String guid = (String) row.get("guid");
		assertEquals(2, new Database().getRecords("SELECT * FROM team_league WHERE team_guid = ?", new String[] { guid }).size());
		ListView list = teams.getListView();
		// Row 0 is the H section header, so the team itself is row 1.
		assertEquals("H", list.getAdapter().getItem(0));

		// edit: link and unlink the league, change the manager
		shadowOf(list).performItemClick(1);
		info = (TeamInfo) next(teams);
		assertEquals("Harbor Gulls", ((TextView) info.findViewById(R.id.teamname).findViewById(R.id.cell_value)).getText().toString());
		click(info.findViewById(R.id.league));
		TeamLeaguePicker leagues = (TeamLeaguePicker) next(info);
		assertEquals(1, leagues.getListView().getCount());
		assertEquals("Coast League", leagues.getListView().getAdapter().getItem(0));
		assertTrue(leagues.getListView().isItemChecked(0));
		// Each tap toggles the link in the database straight away, without Save. This tap unlinks,
		// and the next one relinks.
		shadowOf(leagues.getListView()).performItemClick(0);
		assertNull(new Database().getRecord("SELECT * FROM team_league WHERE team_guid = ? AND league_guid = ?", new String[] { guid, coast }));
		shadowOf(leagues.getListView()).performItemClick(0);
		assertEquals(1, new Database().getRecords("SELECT * FROM team_league WHERE team_guid = ? AND league_guid = ?", new String[] { guid, coast }).size());
		type(info, R.id.manager, "Lee Moss");
		saveBack(teams, info);
		assertEquals("Lee Moss", team("Harbor Gulls").get("manager_nm"));

		// delete: long-press, confirm
		teams.onContextItemSelected(contextItem(0, 1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the delete run. It removes the team and its league links and empties the list,
		// header included.
		idle();
		assertNull(team("Harbor Gulls"));
		assertEquals(0, new Database().getRecords("SELECT * FROM team_league WHERE team_guid = ?", new String[] { guid }).size());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void letterBarJumpsToSection() {
		Baseball splash = startApp();
		for (String name : new String[] { "Aces", "Angels", "Astros", "Bears", "Bees", "Bobcats", "Cardinals", "Comets",
				"Cubs", "Dodgers", "Ducks", "Eagles", "Elks", "Falcons", "Foxes", "Giants", "Grizzlies", "Yankees", "Zephyrs", "49ers" }) {
			DataAccess.getDataAccess().addTeam(new TeamRecord(null, name));
		}
		// The letters are tapped, so the list is in touch mode, where a jump lands on the header itself.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		TeamManager teams = clickToStart(splash, R.id.btnTeamManager);
		ListView list = teams.getListView();
		// 49ers starts with a digit, so it falls under the # section after the letter sections.
		assertEquals("#", list.getAdapter().getItem(list.getCount() - 2));
		click(withText(teams.getWindow().getDecorView(), "D"));
		// Lays the list out again so that getFirstVisiblePosition reflects the jump.
		list.layout(0, 0, list.getWidth(), list.getHeight());
		assertEquals("D", list.getAdapter().getItem(list.getFirstVisiblePosition()));
		click(withText(teams.getWindow().getDecorView(), "A"));
		list.layout(0, 0, list.getWidth(), list.getHeight());
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void backOnANewTeamAsksToSaveOrRemoveIt() {
		Baseball splash = startApp();
		TeamManager teams = clickToStart(splash, R.id.btnTeamManager);
		TeamInfo info = clickToStart(teams, R.id.rightbutton);
		type(info, R.id.teamname, "Bay Crabs");
		// Back on a new team asks whether to save it. The positive button keeps it under the typed
		// name.
		info.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(info.getString(R.string.team_info_save_team), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Bay Crabs", team("Bay Crabs").get("team_nm"));
		returnResult(teams, info);
		// Row 1 follows the B header. Its item is a map with the team's name.
		assertEquals("Bay Crabs", ((HashMap<?, ?>) teams.getListView().getAdapter().getItem(1)).get("name"));

		info = clickToStart(teams, R.id.rightbutton);
		info.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		// The negative button removes the unsaved new team, so only Bay Crabs remains.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(info.isFinishing());
		assertEquals(1, new Database().getRecords("SELECT * FROM team", null).size());

		// an existing team just closes
		shadowOf(teams.getListView()).performItemClick(1);
		info = (TeamInfo) next(teams);
		// A saved team's editor finishes on Back without asking.
		info.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(info.isFinishing());
	}
}
