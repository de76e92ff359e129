/*
 * Checks substitutions on the scoring screen and that player notes survive the game being read
 * again. The main test puts a courtesy runner on first, replaces the pitcher with a bench player
 * whose number is edited in PlayerEditor_HD on the way, and sends up a pinch hitter. The label,
 * event and player_game rows are read after each change. The editor's result is handed to the
 * picker by hand before the pick is made.
 */
package com.cybero.iscore;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A courtesy runner, a pitching change with a player edited on the way, a pinch hitter; lineups read again. */
public class ScoringSubstitutionTest extends ScoringTestCase {

	@Test
	public void lineupReadAgainKeepsThePlayersNotes() {
		openScoring();
		// notes as an imported game brings them; the games are then read again, as on the next start
		new Database().executeUpdateWithParams("UPDATE player_game SET notes = ?", new String[] { "Sore arm" });
		DataAccess.getDataAccess().clearGames();
		GameManager games = clickToStart(splash, R.id.btnGameManager);
		shadowOf(games.getListView()).performItemClick(0);
		ScoringActivity again = clickToStart(next(games), R.id.rightbutton);
		// Scoring the game again opens the lineup screen first.
		assertEquals(Lineup.class, next(again).getClass());
		// All 20 player rows still hold the note after the game is read again.
		assertEquals(20, rows("SELECT guid FROM player_game WHERE notes = ?", "Sore arm").size());
	}

	@Test
	public void courtesyRunnerPitchingChangeAndPinchHitter() {
		openScoring();
		tap(R.id.btnPlayBall);
		for (int i = 0; i < 4; i++)
			tap(R.id.ballButton);
		String vis9 = guidOf("Vis", "9"), hom10 = guidOf("Hom", "10"), vis10 = guidOf("Vis", "10");

		tap(R.id.runnerFirstBaseButton);
		runnerDialog(R.id.btnCourtesyRunner);
		CourtesyRunner courtesy = child();
		// Item 8 is Vis 9.
		shadowOf(courtesy.getListView()).performItemClick(8);
		assertEquals("9 Vis 9 will run as the courtesy runner.", ((TextView) courtesy.findViewById(R.id.instructions)).getText().toString());
		finishWith(courtesy, R.id.rightbutton);
		assertEquals("Vis 9", text(R.id.fieldRunnerFirstName));
		HashMap<String, Object> last = last();
		assertEquals("COURTESY 1:" + vis9 + "|;", events(last.get("guid")));
		// courtesy_runners stores "1:" followed by Vis 9's guid.
		assertEquals("1:" + vis9, last.get("courtesy_runners"));

		tap(R.id.btnFielder1);
		PlayerSubPickerView picker = child();
		assertEquals("Select player to replace #1 Hom 1 at Pitcher", ((TextView) picker.findViewById(R.id.lblSubInstructions)).getText().toString());
		ListView list = picker.getListView();
		// setSelection scrolls row 9, Hom 10 on the bench, into view so editButton can reach its
		// row view.
		list.setSelection(9);
		idle();
		click(editButton(list, 9));
		PlayerEditor_HD editor = (PlayerEditor_HD) next(picker);
		((TextView) editor.findViewById(R.id.playernumber).findViewById(R.id.cell_value)).setText("22");
		click(editor.findViewById(R.id.rightbutton));
		assertTrue(editor.isFinishing());
		// The editor finished on its own; its result is passed to the picker as Android would pass
		// it.
		shadowOf(picker).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
		shadowOf(list).performItemClick(9);
		finishWith(picker, R.id.btnSave);
		assertEquals("P   22 Hom 10", text(R.id.currentPitcherText));
		// The new pitcher's count starts at 0t.
		assertEquals("0t", text(R.id.pitchCount));
		assertEquals("SUBDEF |" + hom10 + ":1;", events(last().get("guid")));
		assertEquals("22", rows("SELECT player_number FROM player_game WHERE guid = ?", hom10).get(0).get("player_number"));

		tap(R.id.rhBatterImage);
		picker = child();
		assertEquals("Select player that should bat in lineup position 2", ((TextView) picker.findViewById(R.id.lblSubInstructionsOffense)).getText().toString());
		shadowOf(picker.getListView()).performItemClick(9);
		finishWith(picker, R.id.btnSave);
		// Vis 10 now bats in the second lineup position.
		assertEquals("10 Vis 10", text(R.id.currentBatterText));
		assertEquals("SUBOFF " + vis10 + ":2|;", events(last().get("guid")));

		tap(R.id.strikeButton);
		last = last();
		assertEquals("Sc 2:0|1-2;", events(last.get("guid")));
		// The strike counts for Hom 10 only, as 0 balls and 1 strike; Hom 1's pitches are not
		// carried over.
		assertEquals("0", last.get("home_pc_balls"));
		assertEquals("1", last.get("home_pc_strikes"));
	}

	private View editButton(ListView list, int position) {
		// Only visible rows are children of the list, so the child index is the position minus the
		// first visible position; child 2 of that row is used as its edit button.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((android.view.ViewGroup) row).getChildAt(2);
	}
}
