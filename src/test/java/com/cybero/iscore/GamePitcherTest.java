/*
 * Checks picking the winning and losing pitcher from GameInfo rows 13 and 14, each of which opens
 * PitcherSelector. pick opens the selector, checks it lists None and one pitcher, and taps the
 * pitcher. It then waits for the selector to finish with RESULT_OK and returns that result to
 * GameInfo so the row text refreshes. For an unplayed game, the selector shows the save
 * instruction and has no adapter.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Winning and losing pitcher picked on PitcherSelector from GameInfo. */
public class GamePitcherTest extends GameTestCase {

	@Test
	public void picksWinnerAndLoser() {
		GameInfo info = scoreGame(startApp());
		ListView rows = (ListView) info.findViewById(R.id.gameinfo_listview);

		pick(info, rows, 13, "#7 Ann Abel");		// Otters won 1-0
		pick(info, rows, 14, "#3 Cy Cole");
		// Row text is the label, then a fixed run of spaces (six after win, five after lose), then
		// the chosen name.
		assertEquals(info.getString(R.string.win) + "      #7 Ann Abel", rows.getItemAtPosition(13));
		assertEquals(info.getString(R.string.lose) + "     #3 Cy Cole", rows.getItemAtPosition(14));
		// pitcher_win holds a player_game guid, not a player guid, so Abel's is found through the
		// join.
		String abel = (String) new Database().getRecord("SELECT PG.guid FROM player_game PG JOIN player P ON P.guid = PG.player_guid WHERE P.last_nm = ?", new String[] { "Abel" }).get("guid");
		assertEquals(abel, new Database().getRecord("SELECT pitcher_win FROM game", new String[0]).get("pitcher_win"));
	}

	@Test
	public void unplayedGameOffersNoPitchers() {
		GameInfo info = openGame(createGame(startApp(), "Otters", "Herons"), 0).get();
		ListView rows = (ListView) info.findViewById(R.id.gameinfo_listview);
		// With no winner chosen, the row is the label and padding only.
		assertEquals(info.getString(R.string.win) + "      ", rows.getItemAtPosition(13));
		// Row 15 also opens PitcherSelector; for a game with no plays it has nothing to list.
		shadowOf(rows).performItemClick(15);
		PitcherSelector selector = (PitcherSelector) next(info);
		assertEquals(info.getString(R.string.mm_instructions_save), ((android.widget.TextView) selector.findViewById(R.id.instructions)).getText().toString());
		assertEquals(null, selector.getListView().getAdapter());
	}

	private void pick(GameInfo info, ListView rows, int row, String name) {
		shadowOf(rows).performItemClick(row);
		Intent started = shadowOf(info).peekNextStartedActivity();
		PitcherSelector selector = (PitcherSelector) next(info);
		ListView list = selector.getListView();
		// scoreGame enters one pitcher per side, so exactly one name follows None.
		assertEquals(2, list.getCount());
		assertEquals("None", list.getItemAtPosition(0));
		assertEquals(name, list.getItemAtPosition(1));
		shadowOf(list).performItemClick(1);
		// The result code is set only once the selector finishes, so the check waits for that.
		waitUntil(selector::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		returnTo(info, started, selector);
	}
}
