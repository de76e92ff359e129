/*
 * Checks the runner question dialog after walks: a stolen base, a run scored and a batter held on
 * a single, a pickoff and a caught stealing, and which pickoff buttons the quick option shows.
 * Each base button opens the dialog, runnerDialog clicks an option and then an outcome, and
 * question reads the prompt so the order of the runner and batter questions can be checked.
 */
package com.cybero.iscore;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/** Runner questions: a steal, a run scoring on a single, a pickoff, a caught stealing. */
public class ScoringRunnerTest extends ScoringTestCase {

	@Test
	public void stealScorePickoffCaughtStealing() {
		openScoring();
		tap(R.id.btnPlayBall);
		walk();
		tap(R.id.runnerFirstBaseButton);
		assertEquals("What happened to the runner that was on first base, #1 Vis 1?", question());
		runnerDialog(R.id.optionSecond, R.id.btnStolenBase);
		assertEquals("Vis 1", text(R.id.fieldRunnerSecondName));

		tap(R.id.inPlayButton);
		SafeOutView out = child();
		click(out.findViewById(R.id.btnSafeHitSingle));
		touchField(out, 60, 80);
		finishWith(out, R.id.btnNext);
		// After the single, the runner on second is asked about first and the batter second.
		assertEquals("What happened to the runner that was on second base, #1 Vis 1?", question());
		runnerDialog(R.id.optionHome, R.id.btnAdvancedByBatter);
		assertEquals("What happened to the batter, #2 Vis 2?", question());
		runnerDialog(R.id.btnHeldUp);
		assertEquals("1", text(R.id.txtVisitorScore));
		assertEquals("Vis 2", text(R.id.fieldRunnerFirstName));

		tap(R.id.runnerFirstBaseButton);
		runnerDialog(R.id.optionQuick, R.id.btnPickoffP1B);
		assertEquals("1", text(R.id.txtOuts));
		walk();
		tap(R.id.runnerFirstBaseButton);
		runnerDialog(R.id.optionQuick, R.id.btnCaughtStealingC2B);
		assertEquals("2", text(R.id.txtOuts));
		// The pickoff and the caught stealing make two outs, with Vis 4 up after Vis 3's walk.
		assertEquals("4 Vis 4", text(R.id.currentBatterText));

		// The rows are: 0 start, 1-4 balls, 5 steal, 6 single, 7 pickoff, 8-11 the second walk, 12
		// caught stealing.
		ArrayList<HashMap<String, Object>> u = updates();
		assertEquals("SB 1:2|;", events(u.get(5).get("guid")));
		assertEquals("LOC -89:162:1:1|;1B 2:1|;ADV 1:4|;HLD 2:1|;", events(u.get(6).get("guid")));
		// The single's row holds a score of 1 and Vis 2 on first.
		assertEquals("1 200", u.get(6).get("visitor_score") + " " + u.get(6).get("first") + u.get(6).get("second") + u.get(6).get("third"));
		assertEquals("PK 2:1|1-3;", events(u.get(7).get("guid")));
		assertEquals("CS 3:1|2-4;", events(u.get(12).get("guid")));
		assertEquals("2 000", u.get(12).get("outs") + " " + u.get(12).get("first") + u.get(12).get("second") + u.get(12).get("third"));
	}

	@Test
	public void quickModeOffersThePickoffAtThirdOnlyToTheRunnerOnThird() {
		openScoring();
		tap(R.id.btnPlayBall);
		walk();
		tap(R.id.runnerFirstBaseButton);
		runnerDialog(R.id.optionSecond, R.id.btnStolenBase);
		tap(R.id.runnerSecondBaseButton);
		Dialog d = runnerDialog(R.id.optionQuick);
		// With the runner on second only, the quick option hides the pickoff at third and shows
		// the one at second.
		assertEquals(View.GONE, d.findViewById(R.id.btnPickoffP3B).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.btnPickoffP2B).getVisibility());
	}

	private void walk() {
		// Four balls walk the current batter onto first.
		for (int i = 0; i < 4; i++)
			tap(R.id.ballButton);
	}

	private String question() {
		return ((TextView) runnerDialog().findViewById(R.id.instructions)).getText().toString();
	}
}
