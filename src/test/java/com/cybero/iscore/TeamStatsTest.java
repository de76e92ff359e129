package com.cybero.iscore;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Team stats from the team screen, of a game scored on the scoring screen. */
public class TeamStatsTest extends ScoringTestCase {

	/**
	 * A one-inning game, Hawks at Owls, pitcher Hom 1: to Vis 1 a change-up located on the pitch tracking
	 * page and three balls more (a walk); Vis 2 strikes out swinging; End inning; Hom 1's home run to
	 * centre ends the game, and the app archives its stats.
	 */
	static void scoreGame(ScoringTestCase s) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(AppDelegate.KEY_INNINGS, "1").commit();
		s.openScoring();
		s.tap(R.id.btnPlayBall);
		s.flingLeft();
		s.tap(R.id.selectorPitchTracking);
		s.tap(R.id.type3Button);
		s.tap(R.id.ballButton);
		View zone = s.scoring.findViewById(R.id.pitchLocations);
		float x = zone.getWidth() / 2 + 10 * zone.getResources().getDisplayMetrics().density;
		float y = zone.getHeight() / 2 - 20 * zone.getResources().getDisplayMetrics().density;
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, x, y, 0));
		for (int id : new int[] { R.id.ballButton, R.id.ballButton, R.id.ballButton, R.id.strikeButton, R.id.strikeButton, R.id.strikeButton })
			s.tap(id);
		s.finishWith(s.child(), R.id.btnOutStrikeoutSwinging);
		s.runnerDialog(R.id.btnHeldUp);
		s.menu(4);
		s.tap(R.id.inPlayButton);
		SafeOutView play = s.child();
		click(play.findViewById(R.id.btnSafeHomerun));
		s.touchField(play, 150, 20);
		s.finishWith(play, R.id.btnNext);
		waitUntil(() -> !isShowing(ShadowDialog.getLatestDialog()));
	}

	/** Closes the filter popover with a touch outside it, the page answering getFilter() with filter. */
	static void filter(StatsViewer stats, String filter) {
		WebView web = (WebView) stats.findViewById(R.id.webview);
		View box = (View) web.getParent().getParent();
		View popover = (View) box.getParent();
		long t = SystemClock.uptimeMillis();
		popover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, box.getTop() > 0 ? 0 : popover.getHeight() - 1, 0));
		assertEquals("javascript:alert(getFilter())", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onJsAlert(web, null, filter, new JsResult(r -> { }) { });
		idle();
	}

	@Test
	public void showsTeamStatsWithFilterAndPicker() {
		scoreGame(this);
		TeamManager teams = clickToStart(splash, R.id.btnTeamManager);
		shadowOf(teams.getListView()).performItemClick(3);	// rows: H, Hawks, O, Owls
		TeamStatsViewer stats = clickToStart(next(teams), R.id.leftToolbarbutton);
		GameStatsTest.waitForGrid(stats);
		assertEquals("Includes All Games against All Opponents", ((TextView) stats.findViewById(R.id.filterlabel)).getText().toString());
		// Hom 1's home run: a hit, a run, an RBI; the team total is his line
		List<String> grid = GameStatsTest.grid(stats);
		assertEquals("G PA AB R H 1B 2B 3B HR RBI BB SO HBP SB AVG OBP SLG OPS", grid.get(1));
		assertEquals("1 Hom 1|1 1 1 1 1 0 0 0 1 1 0 0 0 0 1.000 1.000 4.000 5.000", grid.get(2));
		assertEquals("0 TOTAL|1 1 1 1 1 0 0 0 1 1 0 0 0 0 1.000 1.000 4.000 5.000", grid.get(grid.size() - 1));

		// pitching: Hom 1 faced two, walked one, struck out one, on seven pitches
		click(stats.findViewById(R.id.pitchingButton));
		grid = GameStatsTest.grid(stats);
		assertEquals("G GS W L SV IP BF H R ER BB K ERA WHIP BAA #P", grid.get(1));
		assertEquals("1 Hom 1|1 1 0 0 0 0.33 2 0 0 0 1 1 0.00 3.000 0.000 7", grid.get(2));
		click(stats.findViewById(R.id.battingButton));

		// filter: away games hold none of the Owls' games; home games against the Hawks hold the game
		click(stats.findViewById(R.id.filterButton));
		String html = shadowOf((WebView) stats.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		String hawks = (String) rows("SELECT guid FROM team WHERE team_nm = 'Hawks'").get(0).get("guid");
		assertTrue(html.contains("<option value='" + hawks + "'>Hawks</option>"));
		filter(stats, "Includes All Away Games against All Opponents%09all%09away%09all%09oldest%09newest%09");
		GameStatsTest.waitForGrid(stats);
		grid = GameStatsTest.grid(stats);
		assertEquals("[0 TOTAL|0 0 0 0 0 0 0 0 0 0 0 0 0 0 0.000 0.000 0.000 0.000]", grid.subList(2, grid.size()).toString());
		click(stats.findViewById(R.id.filterButton));
		filter(stats, "Includes All Home Games against Hawks%09all%09home%09" + hawks + "%09oldest%09newest%09");
		GameStatsTest.waitForGrid(stats);
		assertEquals("Includes All Home Games against Hawks", ((TextView) stats.findViewById(R.id.filterlabel)).getText().toString());
		assertEquals("1 Hom 1|1 1 1 1 1 0 0 0 1 1 0 0 0 0 1.000 1.000 4.000 5.000", GameStatsTest.grid(stats).get(2));

		// the stats picker: rows are Batting, G, PA, AB, R, H, 1B, 2B, 3B, HR, RBI, BB, ..., 15 TB
		StatsPicker picker = clickToStart(stats, R.id.rightToolbarbutton);
		ListView list = picker.getListView();
		assertEquals("TB-Total Bases", list.getAdapter().getItem(15));
		assertFalse(list.isItemChecked(15));
		shadowOf(list).performItemClick(15);
		shadowOf(list).performItemClick(11);
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(picker.isFinishing());
		TeamTest.returnResult(stats, picker);
		assertEquals("G PA AB R H 1B 2B 3B HR RBI SO HBP SB TB AVG OBP SLG OPS", GameStatsTest.grid(stats).get(1));
		assertEquals("1 Hom 1|1 1 1 1 1 0 0 0 1 1 0 0 0 4 1.000 1.000 4.000 5.000", GameStatsTest.grid(stats).get(2));
	}

	@Test
	public void filterLabelNamesTheActiveLeagues() {
		Baseball splash = startApp();
		DataAccess.getDataAccess().addLeague(new com.cybero.iscore.data.LeagueRecord("", "Coast League", 1));
		DataAccess.getDataAccess().addLeague(new com.cybero.iscore.data.LeagueRecord("", "Valley League", 1));
		TeamMergeTest.addTeam("Harbor Gulls");
		LeagueManager leagues = clickToStart(splash, R.id.btnLeagueManager);
		// rows: ALL, Coast League, Valley League
		shadowOf(leagues.getListView()).performItemClick(0);
		TeamManager teams = clickToStart(splash, R.id.btnTeamManager);
		shadowOf(teams.getListView()).performItemClick(1);
		TeamStatsViewer stats = clickToStart(next(teams), R.id.leftToolbarbutton);
		assertEquals("Includes All Games against All Opponents in leagues Coast League, Valley League",
				((TextView) stats.findViewById(R.id.filterlabel)).getText().toString());
		shadowOf(leagues.getListView()).performItemClick(2);
		shadowOf(teams.getListView()).performItemClick(1);
		stats = clickToStart(next(teams), R.id.leftToolbarbutton);
		assertEquals("Includes All Games against All Opponents in league Coast League",
				((TextView) stats.findViewById(R.id.filterlabel)).getText().toString());
	}
}
