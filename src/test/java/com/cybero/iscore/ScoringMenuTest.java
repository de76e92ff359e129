/*
 * Walks through the seven entries of the scoring screen's misc menu by index, checking the screen
 * after each one. It then compares the last seven update rows' events and a short state string
 * with the expected values. The first five updates come from the game start and the four balls of
 * a walk, so the menu's updates begin at index 5.
 */
package com.cybero.iscore;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The misc menu: balk, illegal pitch, assign error, skip batter, end inning, adjust score, tie breaker. */
public class ScoringMenuTest extends ScoringTestCase {

	@Test
	public void menuItemsWriteTheirEvents() {
		openScoring();
		tap(R.id.btnPlayBall);
		for (int i = 0; i < 4; i++)
			tap(R.id.ballButton);
		// The walk put the batter on first, so the balk moves him to second.
		menu(0); // balk
		assertEquals("Vis 1", text(R.id.fieldRunnerSecondName));
		menu(1); // illegal pitch, runners advanced
		assertEquals("Should the runners be advanced?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A yes answer moves the runner to third, and the illegal pitch also adds a ball to the
		// batter's count.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Vis 1", text(R.id.fieldRunnerThirdName));
		assertEquals("1", text(R.id.txtBalls));
		menu(2); // assign error to the second baseman
		finishWith(child(), R.id.btnFielder4);
		menu(3); // skip batter, counted as an out
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1", text(R.id.txtOuts));
		// The skipped batter counts as an out, which brings up the third batter.
		assertEquals("3 Vis 3", text(R.id.currentBatterText));
		assertEquals("1", text(R.id.hE));
		menu(4); // end inning
		assertEquals("▼1st", text(R.id.txtInning));
		assertEquals("1 Hom 1", text(R.id.currentBatterText));
		menu(5); // adjust score
		AdjustScoreActivity adjust = child();
		((TextView) adjust.findViewById(R.id.editText1)).setText("3");
		((TextView) adjust.findViewById(R.id.editText2)).setText("1");
		((TextView) adjust.findViewById(R.id.EditText02)).setText("2");
		finishWith(adjust, R.id.rightbutton);
		assertEquals("3", text(R.id.txtVisitorScore));
		assertEquals("1", text(R.id.txtHomeScore));
		assertEquals("2", text(R.id.txtOuts));
		menu(6); // tie breaker: the last batter goes to second
		finishWith(child(), R.id.rightbutton);
		assertEquals("Hom 9", text(R.id.fieldRunnerSecondName));
		assertEquals(View.VISIBLE, scoring.findViewById(R.id.fieldRunnerSecondName).getVisibility());

		ArrayList<HashMap<String, Object>> u = updates();
		String[] expected = { "BK 2:0|1;ADV 1:2|;", "IP 2:0|1;ADV 1:3|;B 2:0|1-2;", "AE 2:0|4;", "SKIPOUT |;", "INN |;", "ADJUST |;", "TIEBREAKER 1,0,9,0|;" };
		assertEquals(5 + expected.length, u.size());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], events(u.get(i + 5).get("guid")));
		// state reads balls, outs, top_inning and the three base fields; u.get(6) is the illegal
		// pitch, with one ball and a runner on third.
		assertEquals("1 0 0 001", state(u.get(6)));
		assertEquals("0 1 0 001", state(u.get(8)));
		assertEquals("0 0 1 000", state(u.get(9)));
		assertEquals("0 2 1 000", state(u.get(10)));
		assertEquals("3 1", u.get(10).get("visitor_score") + " " + u.get(10).get("home_score"));
		// The tie breaker puts home batter 9 on second, which reads as 090.
		assertEquals("0 2 1 090", state(u.get(11)));
	}

	private String state(HashMap<String, Object> u) {
		return u.get("balls") + " " + u.get("outs") + " " + u.get("top_inning") + " " + u.get("first") + u.get("second") + u.get("third");
	}
}
