/*
 * Checks the count and the pitcher's totals as balls, strikes and fouls are entered by tap and by
 * swipe up, through a strikeout and a walk. A pitch count warning of 3 is set first, so the alert
 * after the third pitch can be read. The update rows are then compared, after the start row at
 * index 0, with the expected event strings, and at chosen rows with the count and the pitcher's
 * ball and strike totals.
 */
package com.cybero.iscore;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ball, strike, foul and the swipe variants; ball four; strike three. */
public class ScoringPitchTest extends ScoringTestCase {

	@Test
	public void pitchesCountWalkAndStrikeout() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(AppDelegate.KEY_PITCH_COUNT_WARNING_1, "3").commit();
		openScoring();
		tap(R.id.btnPlayBall);
		tap(R.id.ballButton);
		tap(R.id.strikeButton);
		tap(R.id.foulButton);
		assertEquals("1", text(R.id.txtBalls));
		assertEquals("2", text(R.id.txtStrikes));
		// The warning appears after ball, strike and foul, the third pitch, matching the
		// preference of 3.
		assertEquals("Hom 1 has thrown 3 pitches", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		swipeUp(R.id.ballButton);
		// With two strikes this foul leaves txtStrikes at 2, but the pitcher's strike total still
		// rises to 3s.
		tap(R.id.foulButton);
		assertEquals("2", text(R.id.txtBalls));
		assertEquals("2", text(R.id.txtStrikes));
		assertEquals("5t", text(R.id.pitchCount));
		assertEquals("2b", text(R.id.ballCount));
		assertEquals("3s", text(R.id.homeStrikeCount));

		// A swipe up on the strike button opens the out screen flagged as a strikeout; its Ss and
		// Ks events land in one row.
		swipeUp(R.id.strikeButton);
		SafeOutView out = child();
		assertTrue(out.getIntent().getBooleanExtra("isStrikeout", false));
		finishWith(out, R.id.btnOutStrikeoutSwinging);
		assertEquals("1", text(R.id.txtOuts));
		assertEquals("0", text(R.id.txtStrikes));
		assertEquals("6t", text(R.id.pitchCount));
		assertEquals("2 Vis 2", text(R.id.currentBatterText));

		for (int i = 0; i < 4; i++)
			tap(R.id.ballButton);
		assertEquals("Vis 2", text(R.id.fieldRunnerFirstName));
		assertEquals("3 Vis 3", text(R.id.currentBatterText));
		assertEquals("0", text(R.id.txtBalls));

		ArrayList<HashMap<String, Object>> u = updates();
		String[] expected = { "B 1:0|1-2;", "Sc 1:0|1-2;", "F 1:0|1-2;", "Bi 1:0|1-2;", "F 1:0|1-2;", "Ss 1:0|1-2;Ks 1:0|0;",
				"B 2:0|1-2;", "B 2:0|1-2;", "B 2:0|1-2;", "B 2:0|1-2;BB 2:1|1-2;" };
		// The extra row is the game start row at index 0, so expected[i] is checked against row i
		// + 1.
		assertEquals(expected.length + 1, u.size());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], events(u.get(i + 1).get("guid")));
		// count after each pitch, then the pitcher's balls/strikes
		assertEquals("1 2 0 1 2", row(u.get(3)));
		// Row 5 is the second foul: the batter stays 2-2 while the pitcher reaches 2 balls and 3
		// strikes.
		assertEquals("2 2 0 2 3", row(u.get(5)));
		// The strikeout resets the count to 0-0 with one out; the pitcher's totals stay at 2 balls
		// and 4 strikes.
		assertEquals("0 0 1 2 4", row(u.get(6)));
		assertEquals("0 0 1 6 4", row(u.get(10)));
		// After ball four, first holds "2" for Vis 2, and visitor_at_bat moves on to 3.
		assertEquals("2", u.get(10).get("first"));
		assertEquals("3", u.get(10).get("visitor_at_bat"));
	}

	/**
	 * Joins balls, strikes, outs and the home pitcher's balls and strikes with spaces, the format
	 * of the expected strings.
	 */
	private String row(HashMap<String, Object> u) {
		return u.get("balls") + " " + u.get("strikes") + " " + u.get("outs") + " " + u.get("home_pc_balls") + " " + u.get("home_pc_strikes");
	}
}
