/*
 * Plays a visiting half inning and one home batter of balls in play through SafeOutView, then
 * checks the scoreboard and the stored rows. Each play goes through inPlay, which opens the out or
 * in-play screen, picks the play, touches the field and presses Next. back or finishWith then
 * hands the result to the scoring screen, and runnerDialog answers the runner question that
 * follows. The rows are read at the end, skipping the start row, and compared with each play's
 * events and with the outs, score and bases.
 */
package com.cybero.iscore;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/** Balls in play through SafeOutView: hits, outs with fielders, a quick double play, an error. */
public class ScoringPlayInFieldTest extends ScoringTestCase {

	@Test
	public void hitsOutsQuickDoublePlayAndError() {
		openScoring();
		tap(R.id.btnPlayBall);
		// The touch at (60, 80) is stored as LOC -89:162 in the first play's row.
		back(inPlay(R.id.btnSafeHitSingle, 60, 80, R.id.optionHitTypeLineDrive, R.id.optionHitHard));
		assertEquals("What happened to the batter, #1 Vis 1?", ((TextView) runnerDialog().findViewById(R.id.instructions)).getText().toString());
		runnerDialog(R.id.btnHeldUp);
		assertEquals("Vis 1", text(R.id.fieldRunnerFirstName));

		swipeUp(R.id.outButton);
		SafeOutView out = child();
		// With Vis 1 on first the quick 6-4-3 button is shown; its row holds DP for runner 1 and G
		// for batter 2, with LOC 0:0 because the field is not touched.
		assertEquals(View.VISIBLE, out.findViewById(R.id.btnQuickDP643).getVisibility());
		click(out.findViewById(R.id.btnQuickDP643));
		finishWith(out, R.id.btnNext);
		assertEquals("2", text(R.id.txtOuts));

		back(inPlay(R.id.btnSafeHitDouble, 200, 60, R.id.optionHitTypeFlyBall));
		runnerDialog(R.id.btnHeldUp);
		// The homer scores Vis 3 from second and Vis 4, giving a score of 2 and three hits.
		back(inPlay(R.id.btnSafeHomerun, 150, 20));
		assertEquals("2", text(R.id.txtVisitorScore));
		assertEquals("3", text(R.id.vH));

		// The error is charged to fielder 5 and shows in the home team's error column.
		finishWith(inPlay(R.id.btnSafeError, 80, 150), R.id.btnFielder5);
		runnerDialog(R.id.btnHeldUp);
		assertEquals("1", text(R.id.hE));
		assertEquals("Vis 5", text(R.id.fieldRunnerFirstName));

		out = inPlay(R.id.btnOutGroundOut, 100, 100);
		click(out.findViewById(R.id.btnFielder6));
		click(out.findViewById(R.id.btnFielder3));
		assertEquals("6-3", ((TextView) out.findViewById(R.id.playSequenceLabel)).getText().toString());
		finishWith(out, R.id.doneSequenceButton);
		// The 6-3 play is the third out, so the outs reset to 0 and the home team's first batter
		// is up.
		assertEquals("0", text(R.id.txtOuts));
		assertEquals("1 Hom 1", text(R.id.currentBatterText));

		out = inPlay(R.id.btnOutPopupFlyOut, 150, 40);
		click(out.findViewById(R.id.btnFielder8));
		finishWith(out, R.id.doneSequenceButton);
		assertEquals("1", text(R.id.txtOuts));

		ArrayList<HashMap<String, Object>> u = updates();
		String[] expected = { "LOC -89:162:2:1|;1B 1:1|;HLD 1:1|;", "LOC 0:0:1:0|;DP 1:2|;G 2:0|6-4-3;",
				"LOC 47:182:1:3|;2B 3:2|;HLD 3:2|;", "LOC -2:221:1:3|;HR 4:4|;ADV 3:4|;", "LOC -70:94:1:1|;E 5:1|5;HLD 5:1|;",
				"LOC -51:143:1:0|;G 6:0|6-3;", "LOC -2:201:1:3|;FO 1:0|8;" };
		assertEquals(expected.length + 1, u.size());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], events(u.get(i + 1).get("guid")));
		// outs, score, bases after each play; the third out's row already holds the next half
		String[] state = { "0 0 100", "2 0 000", "2 0 030", "2 2 000", "2 2 500", "0 2 000", "1 2 000" };
		// The bases read first, second, third, and digit n marks Vis n, so "030" is Vis 3 on
		// second.
		for (int i = 0; i < state.length; i++) {
			HashMap<String, Object> r = u.get(i + 1);
			assertEquals(state[i], r.get("outs") + " " + r.get("visitor_score") + " " + r.get("first") + r.get("second") + r.get("third"));
		}
		// Row 7 is the home half's fly out and stores top_inning "1".
		assertEquals("1", u.get(7).get("top_inning"));
	}

	/** In play or out: the play's button, a touch on the field and the hit type/strength, then Next. */
	private SafeOutView inPlay(int button, int x, int y, int... more) {
		// Only the two out plays sit on the out screen; every other play button is reached through
		// the in-play screen.
		tap(button == R.id.btnOutGroundOut || button == R.id.btnOutPopupFlyOut ? R.id.outButton : R.id.inPlayButton);
		SafeOutView out = child();
		click(out.findViewById(button));
		touchField(out, x, y);
		// The extra ids are optional hit type and strength choices, clicked before Next.
		for (int id : more)
			click(out.findViewById(id));
		click(out.findViewById(R.id.btnNext));
		return out;
	}
}
