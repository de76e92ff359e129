/*
 * Checks the rows GameManager shows, and deleting a game through its context menu. One test scores
 * a full game with scoreGame, exits the scoring screen and finishes GameInfo. It then returns
 * GameInfo's result to the stored GameManager so the row shows the final score and period. The
 * other test creates two games, deletes the second through the menu item and a confirm dialog, and
 * checks the game is flagged rather than removed.
 */
package com.cybero.iscore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** GameManager's rows, and deleting a game by long-press. */
public class GameListTest extends GameTestCase {

	@Test
	public void finishedGameRowShowsScoreAndF() {
		GameInfo info = scoreGame(startApp());
		// Exit asks for confirmation, which the positive button gives.
		click(scoring.findViewById(R.id.exitButton));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(scoring.isFinishing());
		// GameInfo was built directly by openGame, so it is finished here before its result is
		// handed back.
		info.finish();
		returnTo(games, infoIntent, info);
		View row = games.getListView().getAdapter().getView(0, null, games.getListView());
		// The Otters forced in one run with four walks in the top of the first, and the period
		// column shows F for the ended game.
		assertEquals("1 0 F", GameCreateTest.text(row, R.id.visitorscore) + " " + GameCreateTest.text(row, R.id.homescore) + " " + GameCreateTest.text(row, R.id.period));
		// A played game shows two MM/dd/yyyy hh:mma stamps, start and end, joined by " - ".
		assertTrue(GameCreateTest.text(row, R.id.gamedate).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d[AP]M - \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d[AP]M"));
	}

	@Test
	public void longPressDeletesGame() {
		Baseball splash = startApp();
		createGame(splash, "Otters", "Herons");
		GameManager games = createGame(splash, "Moles", "Wrens");
		ListView list = games.getListView();
		assertEquals(2, list.getCount());
		// Items are GameRecord objects. Position 1 is the game created second, Moles at Wrens, and
		// its guid is kept to find the row after deletion.
		String guid = ((com.cybero.iscore.data.GameRecord) list.getItemAtPosition(1)).guid;
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Moles", GameCreateTest.text(row, R.id.visitorname));
		// A game that has not been played has an empty period.
		assertEquals("", GameCreateTest.text(row, R.id.period));

		// The delete item is sent for row 1 directly, without a long-press gesture.
		games.onContextItemSelected(contextItem(GameManager.CONTEXTMENU_DELETEITEM, 1));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// is_deleted reads back as the string "1": the row stays in the table, marked, while the
		// list drops it.
		assertEquals("1", new Database().getRecord("SELECT is_deleted FROM game WHERE guid = ?", new String[] { guid }).get("is_deleted"));
		assertEquals(1, list.getCount());
		assertEquals("Otters", GameCreateTest.text(list.getAdapter().getView(0, null, list), R.id.visitorname));
	}
}
