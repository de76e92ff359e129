/*
 * Checks GameInfo's list of game details and that edits reach the database. The first test makes a
 * league through LeagueManager and LeagueInfo, then creates and opens a game. It writes into list
 * cells by adapter position, sets the scheduled and start dates through paired date and time
 * dialogs, and unchecks the league on LeaguePicker. Only after the controller is paused and
 * stopped does it read the game, team_game and game_league rows. The second test shows that Play
 * stores edits before starting ScoringActivity, and that refusing storage for a scorecard finishes
 * the screen without writing the file.
 */
package com.cybero.iscore;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GameInfo's name, dates, details and leagues, saved when the screen is left. */
public class GameInfoTest extends GameTestCase {

	@Test
	public void editsDetailsAndSavesOnLeaving() {
		// The same splash screen is used for both the league and the game, so the league exists
		// when the game is opened.
		Baseball splash = startApp();
		LeagueManager leagues = clickToStart(splash, R.id.btnLeagueManager);
		LeagueInfo league = clickToStart(leagues, R.id.rightbutton);
		((TextView) league.findViewById(R.id.leaguename).findViewById(R.id.cell_value)).setText("River League");
		click(league.findViewById(R.id.rightbutton));

		// openGame returns the controller so the test can later pause and stop GameInfo, which is
		// when its values are stored.
		ActivityController<GameInfo> c = openGame(createGame(splash, "Otters", "Herons"), 0);
		GameInfo info = c.get();
		((TextView) info.findViewById(R.id.game_name)).setText("Opening Day");
		ListView list = (ListView) info.findViewById(R.id.gameinfo_listview);
		// These six values go into rows 21 to 26 in order: visitor name, home name, location,
		// weather, field conditions and notes, as the database checks below confirm.
		String[] details = { "Big Otters", "Big Herons", "Riverside Park", "Sunny", "Wet infield", "Rain delay at 3" };
		for (int i = 0; i < details.length; i++) {
			((TextView) list.getAdapter().getView(21 + i, null, list).findViewById(R.id.cell_value)).setText(details[i]);
		}

		// Row 17 is the scheduled date. OK on its date dialog opens a time dialog for the same
		// row.
		shadowOf(list).performItemClick(17);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2023, Calendar.AUGUST, 3);
		click(date.getButton(DialogInterface.BUTTON_POSITIVE));
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(10, 20);
		click(time.getButton(DialogInterface.BUTTON_POSITIVE));
		// OK on the unset start row takes today, not the scheduled date or time just picked
		shadowOf(list).performItemClick(18);
		click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		click(((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		String startRow = (String) list.getItemAtPosition(18);
		// The start row is a label padded with spaces, then M/d/yy. The absence of ":20" shows
		// that the 10:20 picked for the scheduled row was not carried over.
		assertTrue(startRow, startRow.startsWith("Started         " + new SimpleDateFormat("M/d/yy ").format(new Date())) && !startRow.contains(":20"));

		shadowOf(list).performItemClick(18);
		date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2024, Calendar.MAY, 12);
		click(date.getButton(DialogInterface.BUTTON_POSITIVE));
		time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(19, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// 12 May 2024 at 19:05 is shown as 5/12/24 07:05PM.
		assertEquals("Started         5/12/24 07:05PM", list.getItemAtPosition(18));

		// Row 28 opens LeaguePicker for this game.
		shadowOf(list).performItemClick(28);
		LeaguePicker picker = (LeaguePicker) next(info);
		assertEquals("River League", picker.getListView().getItemAtPosition(0));
		// The league made above starts checked for the new game. Clicking it unchecks it, so the
		// game_league link is expected to be gone once the screen is left.
		assertTrue(picker.getListView().isItemChecked(0));
		shadowOf(picker.getListView()).performItemClick(0);

		// Pause and stop are what store GameInfo's values; every database read below depends on
		// coming after this.
		c.pause().stop();
		Database db = new Database();
		HashMap<String, Object> game = db.getRecord("SELECT * FROM game WHERE guid = ?", new String[] { info.game.guid });
		assertEquals("Opening Day", game.get("game_nm"));
		assertEquals("Riverside Park", game.get("location"));
		assertEquals("Sunny", game.get("weather"));
		assertEquals("Wet infield", game.get("field_conditions"));
		assertEquals("Rain delay at 3", game.get("notes"));
		Calendar started = Calendar.getInstance();
		started.set(2024, Calendar.MAY, 12, 19, 5, 0);
		// start_dt is stored as whole seconds. The picked local time in milliseconds is divided by
		// 1000, which also drops the stray milliseconds that Calendar.getInstance kept.
		// "start_dt=L" asks getRecordsWithTypes to return the column as a long.
		assertEquals(started.getTimeInMillis() / 1000, db.getRecordsWithTypes("SELECT start_dt FROM game", null, "start_dt=L").get(0).get("start_dt"));
		assertEquals("Big Otters", db.getRecord("SELECT team_nm FROM team_game WHERE guid = ?", new String[] { (String) game.get("visitor_game_guid") }).get("team_nm"));
		assertEquals("Big Herons", db.getRecord("SELECT team_nm FROM team_game WHERE guid = ?", new String[] { (String) game.get("home_game_guid") }).get("team_nm"));
		// A null record means no row joins this game to River League after the uncheck.
		assertEquals(null, db.getRecord("SELECT * FROM game_league G JOIN league L ON L.guid = G.league_guid WHERE G.game_guid = ? AND L.name = ?",
				new String[] { info.game.guid, "River League" }));
	}

	@Test
	public void playSavesEditsAndRefusedStorageClosesScreen() {
		GameInfo info = openGame(createGame(startApp(), "Otters", "Herons"), 0).get();
		ListView list = (ListView) info.findViewById(R.id.gameinfo_listview);
		((TextView) list.getAdapter().getView(23, null, list).findViewById(R.id.cell_value)).setText("Harbor Field");
		click(info.findViewById(R.id.rightbutton));		// Play
		// Play must start ScoringActivity, and the location typed into row 23 must already be in
		// the game row when that happens.
		assertEquals(ScoringActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Harbor Field", new Database().getRecord("SELECT location FROM game", new String[0]).get("location"));

		shadowOf(list).performItemClick(11);	// home scorecard, storage refused
		String[] asked = shadowOf(info).getLastRequestedPermission().requestedPermissions;
		// The permission result is fed back by hand with the same request code and permissions,
		// and PERMISSION_DENIED for both entries.
		info.onRequestPermissionsResult(shadowOf(info).getLastRequestedPermission().requestCode, asked,
				new int[] { android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_DENIED });
		assertTrue(info.isFinishing());
		// With storage refused, no file exists at the path Scorecard gives for
		// GameInfo.SCORECARD_FILENAME.
		assertTrue(!Scorecard.getScorecardFile(GameInfo.SCORECARD_FILENAME, false).exists());
	}
}
