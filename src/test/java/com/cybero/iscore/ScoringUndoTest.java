/*
 * Checks undo and redo on the scoring screen by comparing one state string after each tap: balls,
 * strikes, pitch count, whether undo and redo are enabled, and the number of game_update rows. The
 * test covers a pitch undone and redone, an in-play double undone back to the count, a new pitch
 * dropping what could have been redone, and undoing all the way back to before play ball.
 */
package com.cybero.iscore;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Undo and redo restore the state and the rows; the buttons follow canUndo/canRedo. */
public class ScoringUndoTest extends ScoringTestCase {

	@Test
	public void undoRedoRestoreStateAndRows() {
		openScoring();
		tap(R.id.btnPlayBall);
		tap(R.id.ballButton);
		tap(R.id.strikeButton);
		// After a ball and a strike the count is 1 and 1, undo is enabled, redo is disabled and
		// there are 3 rows.
		assertEquals("1 1 2t true false 3", state());
		tap(R.id.undoButton);
		assertEquals("1 0 1t true true 2", state());
		tap(R.id.redoButton);
		assertEquals("1 1 2t true false 3", state());

		tap(R.id.inPlayButton);
		SafeOutView out = child();
		click(out.findViewById(R.id.btnSafeHitDouble));
		touchField(out, 150, 20);
		finishWith(out, R.id.btnNext);
		runnerDialog(R.id.btnHeldUp);
		assertEquals("0 0 3t true false 4", state());
		assertEquals("2 Vis 2", text(R.id.currentBatterText));
		assertEquals("1", text(R.id.vH));
		tap(R.id.undoButton);
		// Undoing the double brings back the 1-1 count and the first batter, removes the hit and
		// the runner on second, and enables redo.
		assertEquals("1 1 2t true true 3", state());
		assertEquals("1 Vis 1", text(R.id.currentBatterText));
		assertEquals("0", text(R.id.vH));
		assertEquals(View.INVISIBLE, scoring.findViewById(R.id.runnerSecondBaseButton).getVisibility());

		// a new pitch drops what could have been redone
		tap(R.id.foulButton);
		// The foul is recorded on a fresh row, and redo turns off because the undone double can no
		// longer be replayed.
		assertEquals("1 2 3t true false 4", state());
		assertEquals("F 1:0|1-2;", events(last().get("guid")));

		// The four undos remove the foul, the strike, the ball and play ball in turn, taking the
		// row count from 4 down to 0 and showing play ball again.
		for (int i = 0; i < 4; i++)
			tap(R.id.undoButton);
		assertEquals("0 0 0t false true 0", state());
		assertEquals(View.VISIBLE, scoring.findViewById(R.id.btnPlayBall).getVisibility());
		assertEquals(View.GONE, scoring.findViewById(R.id.scoringButtons).getVisibility());
	}

	/** balls, strikes, pitches, undo and redo enabled, rows in game_update */
	private String state() {
		return text(R.id.txtBalls) + " " + text(R.id.txtStrikes) + " " + text(R.id.pitchCount) + " "
				+ scoring.findViewById(R.id.undoButton).isEnabled() + " " + scoring.findViewById(R.id.redoButton).isEnabled() + " " + updates().size();
	}
}
