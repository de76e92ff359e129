/*
 * Checks that a game made through GameManager's Add and NewGame is stored and listed. The first
 * test uses createGame from GameTestCase. It then reads the game, team_game and game_league rows
 * straight from Database and renders GameManager's first row through its adapter. The second test
 * walks the same screens by hand so it can set a scheduled date and time in the picker dialogs
 * before saving. It then hands NewGame's result back to GameManager with returnTo. The static text
 * helper reads a row's TextView and is reused by GameListTest.
 */
package com.cybero.iscore;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A new game from GameManager's Add, with both teams picked on NewGame. */
public class GameCreateTest extends GameTestCase {

	@Test
	public void savesGameWithBothTeams() {
		GameManager games = createGame(startApp(), "Otters", "Herons");

		// The unfiltered SELECT reads the first game row it gets; the list count of 1 checked
		// below shows only one game exists.
		HashMap<String, Object> game = new Database().getRecord("SELECT * FROM game", new String[0]);
		// The expected name is today's date in M/d/yy followed by "visitor at home", so it is
		// built from the clock rather than written out.
		String name = new SimpleDateFormat("M/d/yy").format(new Date()) + " Otters at Herons";
		assertEquals(name, game.get("game_nm"));
		// The game row holds only a guid for each side, so the team name is looked up in team_game
		// by visitor_game_guid here and by home_game_guid on the next line.
		assertEquals("Otters", new Database().getRecord("SELECT team_nm FROM team_game WHERE guid = ?", new String[] { (String) game.get("visitor_game_guid") }).get("team_nm"));
		assertEquals("Herons", new Database().getRecord("SELECT team_nm FROM team_game WHERE guid = ?", new String[] { (String) game.get("home_game_guid") }).get("team_nm"));
		// A new game is linked in game_league to the literal league_guid ALL.
		assertEquals("ALL", new Database().getRecord("SELECT league_guid FROM game_league WHERE game_guid = ?", new String[] { (String) game.get("guid") }).get("league_guid"));

		ListView list = games.getListView();
		assertEquals(1, list.getCount());
		// Passing a null convertView makes the adapter build a fresh row, so its text can be read
		// without laying out the ListView.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name, text(row, R.id.gamename));
		assertEquals("Otters", text(row, R.id.visitorname));
		assertEquals("Herons", text(row, R.id.homename));
		// The list shows the scheduled date in the longer MM/dd/yyyy form, unlike the short form
		// in the name; only the prefix is compared because a time follows it.
		assertTrue(text(row, R.id.gamedate).startsWith("Scheduled " + new SimpleDateFormat("MM/dd/yyyy").format(new Date())));
	}

	@Test
	public void scheduledDateNamesTheGame() {
		// Walks createGame's steps by hand so the date pickers can be used before Save.
		GameManager games = clickToStart(startApp(), R.id.btnGameManager);
		games.findViewById(R.id.rightbutton).performClick();
		// The intent is captured so returnTo can later deliver NewGame's result to GameManager as
		// the reply to this request.
		android.content.Intent newIntent = org.robolectric.Shadows.shadowOf(games).peekNextStartedActivity();
		NewGame newGame = (NewGame) next(games);
		pickNewTeam(newGame, R.id.visitorTeam_value, "Otters");
		pickNewTeam(newGame, R.id.homeTeam_value, "Herons");
		click(newGame.findViewById(R.id.scheduledDate_value));
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, so JUNE is 5. OK on the date dialog opens a time dialog,
		// so the two must be answered in this order.
		date.updateDate(2025, java.util.Calendar.JUNE, 7);
		click(date.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		android.app.TimePickerDialog time = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// 13:30 in 24-hour form is shown as 01:30PM below.
		time.updateTime(13, 30);
		click(time.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		// The name's date prefix follows the picked date, 6/7/25, not today.
		assertEquals("6/7/25 01:30PM", text(newGame.getWindow().getDecorView(), R.id.scheduledDate_value));
		assertEquals("6/7/25 Otters at Herons", text(newGame.getWindow().getDecorView(), R.id.gameName_value));

		click(newGame.findViewById(R.id.rightbutton));
		// Waiting for NewGame to finish ensures its result code is set before returnTo reads it.
		waitUntil(newGame::isFinishing);
		returnTo(games, newIntent, newGame);
		assertEquals("6/7/25 Otters at Herons", new Database().getRecord("SELECT game_nm FROM game", new String[0]).get("game_nm"));
		View row = games.getListView().getAdapter().getView(0, null, games.getListView());
		// In the list, the same moment is shown as MM/dd/yyyy hh:mma after the word Scheduled.
		assertEquals("Scheduled 06/07/2025 01:30PM", text(row, R.id.gamedate));
	}

	/**
	 * Casts the found view to TextView. A missing id gives null and so a NullPointerException.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
