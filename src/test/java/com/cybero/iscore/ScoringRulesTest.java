/*
 * Checks branches the other scoring tests pass over: a cancelled strikeout and an unanswered
 * runner question, an intentional walk by swipe, a zone location touched before the pitch, coach
 * pitching, misc menu choices answered No, a rejected score adjustment, and Verbose set to No.
 * Each test sets its preferences through pref before openScoring, then drives the screen with the
 * base class's taps and reads the update rows or labels.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cybero.iscore.customview.ScoringPitchPositionView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Rules and branches the scoring tests rest on. */
public class ScoringRulesTest extends ScoringTestCase {

	@Test
	public void cancelledEntriesRestoreTheStateAndIntentionalBallsWalk() {
		openScoring();
		tap(R.id.btnPlayBall);
		tap(R.id.strikeButton);
		tap(R.id.strikeButton);
		tap(R.id.strikeButton);
		Activity out = child();
		out.finish(); // back out of the strikeout
		back(out);
		// The cancelled third strike leaves no row: strikes stay at 2, the pitch count at 2t, and
		// only the start row and two strikes exist.
		assertEquals("2 0 2t", text(R.id.txtStrikes) + " " + text(R.id.txtOuts) + " " + text(R.id.pitchCount));
		assertEquals(3, updates().size());

		for (int i = 0; i < 4; i++)
			tap(R.id.ballButton);
		tap(R.id.runnerFirstBaseButton);
		runnerDialog().dismiss(); // no answer
		idle();
		// Left unanswered, the runner stays on first, and no row is added beyond the start row and
		// the six pitches.
		assertEquals("Vis 1", text(R.id.fieldRunnerFirstName));
		assertEquals(7, updates().size());

		for (int i = 0; i < 4; i++)
			swipeUp(R.id.ballButton);
		// Four swiped balls end in one row holding Bi and IW for batter 2, with runner 1 forced to
		// second.
		assertEquals("Bi 2:0|1-2;IW 2:1|1-2;ADV 1:2|;", events(last().get("guid")));
		assertEquals("Vis 1", text(R.id.fieldRunnerSecondName));
		assertEquals("Vis 2", text(R.id.fieldRunnerFirstName));
	}

	@Test
	public void prePitchLocationGoesWithTheNextPitchAsSeenFromTheCatcher() {
		// The pre-pitch setting makes a zone touch wait for the next pitch; the viewer setting
		// below decides the side the zone is seen from.
		pref(AppDelegate.KEY_PRE_PITCH, "YES");
		pref(AppDelegate.KEY_VIEWER_LOCATION, "PITCHER");
		openScoring();
		tap(R.id.btnPlayBall);
		flingLeft();
		tap(R.id.selectorPitchTracking);
		tap(R.id.type1Button);
		// A touch before any pitch saves nothing yet, so only the start row exists.
		touchZone(15, 5);
		assertEquals(1, updates().size());
		tap(R.id.strikeButton);
		touchZone(-7, 5); // held for the pitch after
		tap(R.id.ballButton);
		ArrayList<HashMap<String, Object>> u = updates();
		// The strike takes the earlier touch with x's sign flipped, so (15, 5) is stored as -15 5
		// with type 1.
		assertEquals("Sc 1 -15 5", events(u.get(1).get("guid")).substring(0, 2) + " " + u.get(1).get("pitch_type") + " " + u.get(1).get("pitch_x") + " " + u.get(1).get("pitch_y"));
		// The ball takes the touch made after the strike, (-7, 5) stored as 7 5, and keeps type 1.
		assertEquals("B 1 7 5", events(u.get(2).get("guid")).substring(0, 1) + " " + u.get(2).get("pitch_type") + " " + u.get(2).get("pitch_x") + " " + u.get(2).get("pitch_y"));
	}

	@Test
	public void coachPitchesAfterBallFourUntilTheAtBatEnds() {
		pref(AppDelegate.KEY_COACH_PITCH_MODE, "YES");
		openScoring();
		tap(R.id.btnPlayBall);
		for (int i = 0; i < 4; i++)
			tap(R.id.ballButton);
		// After ball four the coach takes over with a count of 0t, and the same batter stays up.
		assertEquals("P   Coach", text(R.id.currentPitcherText));
		assertEquals("Coach", text(R.id.lblFielder1));
		assertEquals("0t", text(R.id.pitchCount));
		assertEquals("1 Vis 1", text(R.id.currentBatterText));
		assertEquals("SUBDEF |COACH:1;", events(last().get("guid")));
		tap(R.id.strikeButton);
		tap(R.id.strikeButton);
		tap(R.id.strikeButton);
		finishWith(child(), R.id.btnOutStrikeoutLooking);
		assertEquals("P   1 Hom 1", text(R.id.currentPitcherText));
		// Hom 1's count resumes at 4t from the four balls; the coach's three strikes leave
		// home_pc_strikes at 0.
		assertEquals("4t", text(R.id.pitchCount));
		HashMap<String, Object> back = last();
		assertEquals("SUBDEF |" + guidOf("Hom", "1") + ":1;", events(back.get("guid")));
		assertEquals("4 0 1", back.get("home_pc_balls") + " " + back.get("home_pc_strikes") + " " + back.get("outs"));
	}

	@Test
	public void menuChoicesNotToAdvanceOrCountAnOutAndNoEarlierAdjustment() {
		openScoring();
		tap(R.id.btnPlayBall);
		for (int i = 0; i < 4; i++)
			tap(R.id.ballButton);
		menu(1); // illegal pitch, runners stay
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Choice 1 answered No stores IP and a ball for batter 2, and Vis 1 stays on first.
		assertEquals("IP 2:0|1;B 2:0|1-2;", events(last().get("guid")));
		assertEquals("Vis 1", text(R.id.fieldRunnerFirstName));
		menu(3); // skip batter, no out
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("SKIP |;", events(last().get("guid")));
		assertEquals("0", text(R.id.txtOuts));
		// The skip row adds no out and moves the order on to Vis 3.
		assertEquals("3 Vis 3", text(R.id.currentBatterText));
		int rows = updates().size();

		menu(5);
		AdjustScoreActivity adjust = child();
		((TextView) adjust.findViewById(R.id.EditText01)).setText("0");
		click(adjust.findViewById(R.id.rightbutton));
		// A value of 0 is rejected: the screen stays open, the toast is shown and no row is
		// written.
		assertFalse(adjust.isFinishing());
		assertEquals("Adjustment can only be made to a future point in the game", ShadowToast.getTextOfLatestToast());
		assertEquals(rows, updates().size());

		// a batter place past the lineup, saved without Done, keeps the current batter
		((TextView) adjust.findViewById(R.id.EditText01)).setText("1");
		((TextView) adjust.findViewById(R.id.visitorPosition)).setText("12");
		finishWith(adjust, R.id.rightbutton);
		assertEquals("3 Vis 3", text(R.id.currentBatterText));
	}

	@Test
	public void verboseNoPutsTheBatterOnBaseWithoutAsking() {
		openScoring();
		tap(R.id.btnPlayBall);
		tap(R.id.settingsButton);
		// Item 0 of the settings list opens GameSettings.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		GameSettings settings = child();
		// Verbose No replaces the YES that openScoring stored, so no runner questions are asked.
		click(settings.findViewById(R.id.verboseGroup).findViewById(R.id.noButton));
		finishWith(settings, R.id.rightbutton);

		tap(R.id.inPlayButton);
		SafeOutView out = child();
		click(out.findViewById(R.id.btnSafeHitSingle));
		touchField(out, 60, 80);
		click(out.findViewById(R.id.btnNext));
		back(out);
		// No runner question is showing; the batter is placed on first directly.
		assertFalse(isShowing(ShadowDialog.getLatestDialog()));
		assertEquals("Vis 1", text(R.id.fieldRunnerFirstName));
	}

	private void pref(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	/** Touches the strike zone at (dx, dy) px from its centre. */
	private void touchZone(int dx, int dy) {
		ScoringPitchPositionView zone = (ScoringPitchPositionView) scoring.findViewById(R.id.pitchLocations);
		// The offsets are pixels added to the zone's centre, and idle lets any pitch row be
		// written.
		int x = zone.getWidth() / 2 + dx, y = zone.getHeight() / 2 + dy;
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
