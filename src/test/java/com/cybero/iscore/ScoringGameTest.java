/*
 * Scores a two-inning game through the scoring screen's buttons and play screens. It then checks
 * every game update row in order: its events, sampled states, pitch counts, team totals and
 * archived player stats. The helpers wrap repeated input: pitches taps buttons, and strikeout
 * throws three strikes and picks the kind. hit and out open the play screen, choose a result and
 * touch the field, and out also taps the fielders in order. state(), summary() and stats() flatten
 * rows into space-joined strings for compact comparison.
 */
package com.cybero.iscore;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A whole short game scored from the start screen: two innings with a walk, hits, outs, a run, a
 * pitching change and an undo; then the rows, the events and the archived stats.
 */
public class ScoringGameTest extends ScoringTestCase {

	@Test
	public void twoInningGame() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(AppDelegate.KEY_INNINGS, "2").commit();
		openScoring();
		tap(R.id.btnPlayBall);

		// top of the 1st
		pitches(R.id.ballButton, R.id.ballButton, R.id.ballButton, R.id.ballButton);
		hit(R.id.btnSafeHitSingle, 60, 80);
		// The runner on first is sent to second, advanced by the batter on the single.
		runnerDialog(R.id.optionSecond, R.id.btnAdvancedByBatter);
		runnerDialog(R.id.btnHeldUp);
		strikeout(R.id.btnOutStrikeoutLooking);
		runnerDialog(R.id.btnHeldUp);
		runnerDialog(R.id.btnHeldUp);
		out(R.id.btnOutGroundOut, 100, 100, R.id.btnFielder6, R.id.btnFielder3);
		runnerDialog(R.id.btnHeldUp);
		runnerDialog(R.id.btnHeldUp);
		out(R.id.btnOutPopupFlyOut, 150, 40, R.id.btnFielder8);
		assertEquals("▼1st", text(R.id.txtInning));
		assertEquals("2", text(R.id.vL));

		// bottom of the 1st: a new pitcher, a ball taken back, a home run, three strikeouts
		tap(R.id.btnFielder1);
		PlayerSubPickerView picker = child();
		// Picking list item 9 makes visitor player 10 the pitcher, as the label below shows.
		shadowOf(picker.getListView()).performItemClick(9);
		finishWith(picker, R.id.btnSave);
		assertEquals("P   10 Vis 10", text(R.id.currentPitcherText));
		tap(R.id.ballButton);
		// Undo takes back the ball just tapped, so no update for it appears in the expected list.
		tap(R.id.undoButton);
		assertEquals("0", text(R.id.txtBalls));
		hit(R.id.btnSafeHomerun, 150, 20);
		assertEquals("1", text(R.id.txtHomeScore));
		strikeout(R.id.btnOutStrikeoutSwinging);
		strikeout(R.id.btnOutStrikeoutSwinging);
		strikeout(R.id.btnOutStrikeoutSwinging);
		assertEquals("▲2nd", text(R.id.txtInning));

		// top of the 2nd: three outs and the home team wins
		swipeUp(R.id.outButton);
		SafeOutView quick = child();
		click(quick.findViewById(R.id.btnQuickG63));
		finishWith(quick, R.id.btnNext);
		strikeout(R.id.btnOutStrikeoutLooking);
		strikeout(R.id.btnOutStrikeoutLooking);
		assertEquals("Final", text(R.id.txtInning));
		waitUntil(() -> !isShowing(ShadowDialog.getLatestDialog()));

		ArrayList<HashMap<String, Object>> u = updates();
		// Events of each update are joined in order, so the fourth ball and the walk share one
		// entry.
		String[] expected = { "B 1:0|1-2;", "B 1:0|1-2;", "B 1:0|1-2;", "B 1:0|1-2;BB 1:1|1-2;",
				"LOC -89:162:1:1|;1B 2:1|;ADV 1:2|;HLD 2:1|;", "Sc 3:0|1-2;", "Sc 3:0|1-2;", "Sc 3:0|1-2;Kc 3:0|;HLD 1:2|;HLD 2:1|;",
				"LOC -51:143:1:0|;G 4:0|6-3;HLD 1:2|;HLD 2:1|;", "LOC -2:201:1:3|;FO 5:0|8;",
				"SUBDEF |" + guidOf("Vis", "10") + ":1;", "LOC -2:221:1:3|;HR 1:4|;",
				"Sc 2:0|1-2;", "Sc 2:0|1-2;", "Sc 2:0|1-2;Ks 2:0|0;", "Sc 3:0|1-2;", "Sc 3:0|1-2;", "Sc 3:0|1-2;Ks 3:0|0;",
				"Sc 4:0|1-2;", "Sc 4:0|1-2;", "Sc 4:0|1-2;Ks 4:0|0;", "LOC 0:0:1:0|;G 6:0|6-3;",
				"Sc 7:0|1-2;", "Sc 7:0|1-2;", "Sc 7:0|1-2;Kc 7:0|;", "Sc 8:0|1-2;", "Sc 8:0|1-2;", "Sc 8:0|1-2;Kc 8:0|;GE |;" };
		// Index 0 is the game start, written as GS, so expected[i] is compared with u.get(i + 1).
		assertEquals(expected.length + 1, u.size());
		assertTrue(events(u.get(0).get("guid")).startsWith("GS "));
		for (int i = 0; i < expected.length; i++)
			assertEquals("update " + (i + 1), expected[i], events(u.get(i + 1).get("guid")));
		// outs, inning, half, score, bases after some of the plays
		assertEquals("0 1 0 0-0 210", state(u.get(5)));
		assertEquals("2 1 0 0-0 210", state(u.get(9)));
		assertEquals("0 1 1 0-0 000", state(u.get(10)));
		assertEquals("0 1 1 0-1 000", state(u.get(12)));
		assertEquals("0 2 0 0-1 000", state(u.get(21)));
		assertEquals("3 2 0 0-1 000", state(u.get(28)));
		// the new pitcher's count starts at the change: one pitch to the home run batter
		assertEquals("0 0", u.get(11).get("visitor_pc_balls") + " " + u.get(11).get("visitor_pc_strikes"));
		assertEquals("0 1", u.get(12).get("visitor_pc_balls") + " " + u.get(12).get("visitor_pc_strikes"));
		// Four balls from the walk; strikes are 3 for each of three strikeouts plus 1 for each of
		// four balls put in play (single, ground out, fly out, G63), so 9 + 4 = 13.
		assertEquals("4 13", u.get(28).get("home_pc_balls") + " " + u.get(28).get("home_pc_strikes"));

		assertEquals("0 1 0 2", summary("Hawks"));
		assertEquals("1 1 0 0", summary("Owls"));
		String bat = "bat_pa, bat_bb, bat_1b, bat_hr, bat_ko_looking, bat_ko_swinging, bat_runs, bat_rbi";
		assertEquals("1 1 0 0 0 0 0 0", stats("Vis", "1", bat));
		assertEquals("1 0 1 0 0 0 0 0", stats("Vis", "2", bat));
		assertEquals("1 0 0 0 1 0 0 0", stats("Vis", "3", bat));
		assertEquals("1 0 0 1 0 0 1 1", stats("Hom", "1", bat));
		assertEquals("1 0 0 0 0 1 0 0", stats("Hom", "2", bat));
		String pit = "pit_bf, pit_outs, pit_balls, pit_strikes, pit_walks, pit_hits, pit_homeruns, pit_strikeouts, pit_runs, pit_er";
		assertEquals("8 6 4 13 1 1 0 3 0 0", stats("Hom", "1", pit));
		// The reliever faced four batters, the home run and three strikeouts: 1 + 9 = 10 strikes,
		// and the run counts as earned.
		assertEquals("4 3 0 10 0 1 1 3 1 1", stats("Vis", "10", pit));
		assertEquals("2 2 1", stats("Hom", "3", "fld_putouts") + " " + stats("Hom", "6", "fld_assists") + " " + stats("Hom", "8", "fld_putouts"));
	}

	private String state(HashMap<String, Object> r) {
		return r.get("outs") + " " + r.get("inning") + " " + r.get("top_inning") + " " + r.get("visitor_score") + "-" + r.get("home_score")
				+ " " + r.get("first") + r.get("second") + r.get("third");
	}

	/** runs, hits, errors, left on base of a team for the whole game */
	private String summary(String team) {
		HashMap<String, Object> r = rows("SELECT S.* FROM game_summary S JOIN team_game T ON T.guid = S.team_game_guid"
				+ " WHERE S.game_guid = ? AND T.team_nm = ? AND S.inning = -1", gameGuid, team).get(0);
		return r.get("runs") + " " + r.get("hits") + " " + r.get("errors") + " " + r.get("lob");
	}

	/** Archived stats of a player; stat_summary keeps the player's guid in player_game_guid. */
	private String stats(String first, String last, String columns) {
		HashMap<String, Object> r = rows("SELECT " + columns + " FROM stat_summary S JOIN player P ON P.guid = S.player_game_guid"
				+ " WHERE S.game_guid = ? AND P.first_nm = ? AND P.last_nm = ?", gameGuid, first, last).get(0);
		StringBuilder sb = new StringBuilder();
		for (String c : columns.split(", "))
			sb.append(sb.length() > 0 ? " " : "").append(r.get(c) == null ? "0" : r.get(c));
		return sb.toString();
	}

	private void pitches(int... buttons) {
		for (int b : buttons)
			tap(b);
	}

	private void strikeout(int how) {
		pitches(R.id.strikeButton, R.id.strikeButton, R.id.strikeButton);
		finishWith(child(), how);
	}

	private void hit(int button, int x, int y) {
		tap(R.id.inPlayButton);
		SafeOutView play = child();
		click(play.findViewById(button));
		touchField(play, x, y);
		finishWith(play, R.id.btnNext);
	}

	private void out(int button, int x, int y, int... fielders) {
		tap(R.id.outButton);
		SafeOutView play = child();
		click(play.findViewById(button));
		touchField(play, x, y);
		// Next moves the out screen to the fielder buttons, and the fielders are then tapped in
		// throwing order before doneSequenceButton closes the sequence.
		click(play.findViewById(R.id.btnNext));
		for (int f : fielders)
			click(play.findViewById(f));
		finishWith(play, R.id.doneSequenceButton);
	}
}
