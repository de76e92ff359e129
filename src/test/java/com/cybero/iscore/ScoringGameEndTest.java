/*
 * Checks how the scoring screen ends a half inning and a game. Three strikeouts switch sides, and
 * a home run in the last scheduled inning ends the game at once. A home lead after the top half of
 * the last inning ends it without a bottom half, while a tie goes on into extra innings until the
 * menu ends it. innings() stores the scheduled count in the default preferences before scoring
 * opens, and summary() and stats() read the archived rows once the game is over.
 */
package com.cybero.iscore;

import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Three outs change sides, the game ends (walk-off, scheduled innings, menu), stats are archived. */
public class ScoringGameEndTest extends ScoringTestCase {

	@Test
	public void threeOutsThenWalkOffEndsAndArchives() {
		innings("1");
		openScoring();
		tap(R.id.btnPlayBall);
		strikeout();
		strikeout();
		strikeout();
		// After three outs the inning turns to the bottom half with the outs reset, and the home
		// leadoff bats against the visitor pitcher.
		assertEquals("▼1st", text(R.id.txtInning));
		assertEquals("0", text(R.id.txtOuts));
		assertEquals("1 Hom 1", text(R.id.currentBatterText));
		assertEquals("P   1 Vis 1", text(R.id.currentPitcherText));

		tap(R.id.inPlayButton);
		SafeOutView out = child();
		click(out.findViewById(R.id.btnSafeHomerun));
		// This touch becomes the LOC entry of the event string checked below.
		touchField(out, 150, 20);
		finishWith(out, R.id.btnNext);
		// With one scheduled inning, the home run in the bottom half puts home ahead and ends the
		// game, so GE is written in the same update.
		assertEquals("Final", text(R.id.txtInning));
		assertEquals(scoring.getString(R.string.game_over), text(R.id.instructions));
		assertEquals("1", text(R.id.txtHomeScore));
		assertEquals("LOC -2:221:1:3|;HR 1:4|;GE |;", events(last().get("guid")));
		assertTrue(Double.parseDouble((String) rows("SELECT end_dt FROM game WHERE guid = ?", gameGuid).get(0).get("end_dt")) > 0);

		// Waits for the dialog shown after the game ends to close before the archived rows are
		// read.
		waitUntil(() -> !isShowing(ShadowDialog.getLatestDialog()));
		assertEquals("0 0 0 1 1 0", summary("Hawks") + " " + summary("Owls"));
		assertEquals("1 1 0 0 0", stats("Vis", "1", "bat_pa, bat_ko_looking, bat_hr, bat_runs, bat_rbi"));
		assertEquals("1 0 1 1 1", stats("Hom", "1", "bat_pa, bat_ko_looking, bat_hr, bat_runs, bat_rbi"));
		assertEquals("3 9", stats("Hom", "1", "pit_bf, pit_strikes"));
		assertEquals("1 1 1 1", stats("Vis", "1", "pit_bf, pit_hits, pit_homeruns, pit_runs"));
		// Twenty player rows are archived; rows whose player_game_guid starts with TG_ are left
		// out of the count.
		assertEquals(20, rows("SELECT * FROM stat_summary WHERE game_guid = ? AND player_game_guid NOT LIKE 'TG_%'", gameGuid).size());
	}

	@Test
	public void endsAfterTheTopHalfOfTheLastInningWhenHomeLeads() {
		innings("2");
		openScoring();
		tap(R.id.btnPlayBall);
		// Menu index 4 is end inning; here it closes the top of the 1st with no runs.
		menu(4); // end inning
		tap(R.id.inPlayButton);
		SafeOutView out = child();
		click(out.findViewById(R.id.btnSafeHomerun));
		finishWith(out, R.id.btnNext);
		// The home run puts home ahead in the 1st of two innings, but the game goes on because
		// this is not the last inning.
		assertEquals("▼1st", text(R.id.txtInning)); // no walk-off before the last inning
		menu(4);
		// The first call ends the bottom of the 1st and the second ends the top of the 2nd; home
		// still leads, so the game ends there.
		menu(4);
		assertEquals("Final", text(R.id.txtInning));
		ArrayList<HashMap<String, Object>> u = updates();
		assertEquals("GE |;", events(u.get(u.size() - 1).get("guid")));
		assertEquals("INN |;", events(u.get(u.size() - 2).get("guid")));
		assertEquals("3 2 0", u.get(u.size() - 1).get("outs") + " " + u.get(u.size() - 1).get("inning") + " " + u.get(u.size() - 1).get("top_inning"));
	}

	@Test
	public void endGameFromTheMenuAndATieGoesOn() {
		innings("1");
		openScoring();
		tap(R.id.btnPlayBall);
		menu(4);
		menu(4);
		// Nobody scored in the single scheduled inning, so play goes on into the 2nd.
		assertEquals("▲2nd", text(R.id.txtInning)); // tied after the last inning: extra innings
		menu(7); // end game
		assertEquals("Final", text(R.id.txtInning));
		assertEquals("GE |;", events(last().get("guid")));
		assertTrue(DataAccess.getCurrentGame().hasEnded());
	}

	@Test
	public void basesLoadedHitByPitchFromThePlayScreenEndsTheGame() {
		innings("1");
		openScoring();
		tap(R.id.btnPlayBall);
		menu(4); // end the top half
		for (int i = 0; i < 12; i++)
			tap(R.id.ballButton); // three walks load the bases
		tap(R.id.inPlayButton);
		// A hit-by-pitch with the bases loaded forces in a run in the bottom of the last inning,
		// which ends the game.
		finishWith(child(), R.id.btnSafeHitByPitch);
		assertEquals("Final", text(R.id.txtInning));
		assertEquals(View.VISIBLE, scoring.findViewById(R.id.instructions).getVisibility());
		assertEquals(scoring.getString(R.string.game_over), text(R.id.instructions));
		waitUntil(() -> !isShowing(ShadowDialog.getLatestDialog()));
	}

	private void innings(String n) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(AppDelegate.KEY_INNINGS, n).commit();
	}

	private void strikeout() {
		tap(R.id.strikeButton);
		tap(R.id.strikeButton);
		tap(R.id.strikeButton);
		finishWith(child(), R.id.btnOutStrikeoutLooking);
	}

	private String summary(String team) {
		HashMap<String, Object> r = rows("SELECT S.runs, S.hits, S.errors FROM game_summary S JOIN team_game T ON T.guid = S.team_game_guid"
				+ " WHERE S.game_guid = ? AND T.team_nm = ? AND S.inning = -1", gameGuid, team).get(0);
		return r.get("runs") + " " + r.get("hits") + " " + r.get("errors");
	}

	private String stats(String first, String last, String columns) {
		// stat_summary keeps the player's guid in player_game_guid
		HashMap<String, Object> r = rows("SELECT " + columns + " FROM stat_summary S JOIN player P ON P.guid = S.player_game_guid"
				+ " WHERE S.game_guid = ? AND P.first_nm = ? AND P.last_nm = ?", gameGuid, first, last).get(0);
		StringBuilder sb = new StringBuilder();
		for (String c : columns.split(", "))
			sb.append(sb.length() > 0 ? " " : "").append(r.get(c));
		return sb.toString();
	}
}
