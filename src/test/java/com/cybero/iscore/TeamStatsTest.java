package com.cybero.iscore;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.TeamRecord;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: team stats from the team screen. */
public class TeamStatsTest extends AppTestCase {

	static void texts(View v, ArrayList<String> out) {
		if (v instanceof TextView) out.add(((TextView) v).getText().toString().trim());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** The texts of the stats grid, joined by commas. */
	static String grid(StatsViewer screen) {
		ArrayList<String> out = new ArrayList<String>();
		texts(screen.findViewById(R.id.layout_spreadsheet), out);
		return String.join(",", out);
	}

	static GameRecord addGame(String name, TeamRecord home, TeamRecord visitor, int day) {
		GameRecord game = new GameRecord();
		game.gameName = name;
		game.scheduledTime = Calendar.getInstance();
		game.scheduledTime.set(2024, Calendar.MAY, day, 13, 0, 0);
		game.startTime = game.scheduledTime;
		DataAccess.getDataAccess().addGame(game, home, visitor);
		return game;
	}

	/** A player's line in stat_summary, as archiving a scored game leaves it. */
	static void statLine(PlayerRecord p, GameRecord g, int pa, int bb, int singles, int hr, int rbi, int runs) {
		new Database().executeUpdateWithParams("INSERT INTO stat_summary (player_game_guid, game_guid, stats_dt, bat_games, bat_pa, bat_bb, bat_1b, bat_hr, bat_rbi, bat_runs) VALUES (?, ?, ?, 1, ?, ?, ?, ?, ?, ?)",
				new String[] { p.guid, g.guid, "" + g.startTime.getTimeInMillis() / 1000.0, "" + pa, "" + bb, "" + singles, "" + hr, "" + rbi, "" + runs });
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
	public void showsTeamStatsWithFilterAndPicker() throws Exception {
		Baseball splash = startApp();
		TeamRecord gulls = TeamMergeTest.addTeam("Harbor Gulls");
		TeamRecord owls = TeamMergeTest.addTeam("Pine Owls");
		TeamRecord crabs = TeamMergeTest.addTeam("Bay Crabs");
		PlayerRecord diaz = TeamMergeTest.addPlayer(gulls, "Ann", "Diaz", 7);
		PlayerRecord kim = TeamMergeTest.addPlayer(gulls, "Bo", "Kim", 12);
		GameRecord g1 = addGame("Owls at Gulls", gulls, owls, 4);
		GameRecord g2 = addGame("Crabs at Gulls", gulls, crabs, 11);

		TeamManager teams = clickToStart(splash, R.id.btnTeamManager);
		shadowOf(teams.getListView()).performItemClick(3);
		TeamInfo info = (TeamInfo) next(teams);
		TeamStatsViewer stats = clickToStart(info, R.id.leftToolbarbutton);
		waitUntil(() -> ((LinearLayout) stats.findViewById(R.id.layout_spreadsheet)).getChildCount() > 0);
		assertEquals("Includes All Games against All Opponents", ((TextView) stats.findViewById(R.id.filterlabel)).getText().toString());

		// Recalc archives the team's games: one team row per game
		click(stats.findViewById(R.id.rightbutton));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> new Database().getRecords("SELECT * FROM stat_summary WHERE player_game_guid = ?", new String[] { "TG_" + gulls.guid }).size() == 2);
		statLine(diaz, g1, 4, 0, 1, 1, 3, 1);
		statLine(kim, g1, 4, 1, 0, 0, 0, 0);
		statLine(diaz, g2, 3, 0, 1, 0, 0, 0);

		// filter: against Pine Owls only
		click(stats.findViewById(R.id.filterButton));
		WebView web = (WebView) stats.findViewById(R.id.webview);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<option value='" + owls.guid + "'>Pine Owls</option>"));
		assertTrue(html.contains("<option value='2024-05-11'>2024-05-11</option>"));
		filter(stats, "Includes All Games against Pine Owls%09all%09games%09" + owls.guid + "%09oldest%09newest%09");
		waitUntil(() -> grid(stats).contains("Ann Diaz"));
		assertEquals("Includes All Games against Pine Owls", ((TextView) stats.findViewById(R.id.filterlabel)).getText().toString());
		// names, then columns G PA AB R H 1B 2B 3B HR RBI BB SO HBP SB AVG OBP SLG OPS, a line a row
		assertTrue(grid(stats).startsWith("#,Player,7,Ann Diaz,12,Bo Kim,0,TOTAL,G,PA,AB,R,H,1B,2B,3B,HR,RBI,BB,SO,HBP,SB,AVG,OBP,SLG,OPS,"));
		assertTrue(grid(stats).endsWith(",1,4,4,1,2,1,0,0,1,3,0,0,0,0,0.500,0.500,1.250,1.750"
				+ ",1,4,3,0,0,0,0,0,0,0,1,0,0,0,0.000,0.250,0.000,0.250"
				+ ",1,8,7,1,2,1,0,0,1,3,1,0,0,0,0.286,0.375,0.714,1.089"));

		click(stats.findViewById(R.id.filterButton));
		filter(stats, "Includes All Games against All Opponents%09all%09games%09all%09oldest%09newest%09");
		waitUntil(() -> grid(stats).endsWith(",2,11,10,1,3,2,0,0,1,3,1,0,0,0,0.300,0.364,0.600,0.964"));
		assertTrue(grid(stats).contains(",2,7,7,1,3,2,0,0,1,3,0,0,0,0,0.429,0.429,0.857,1.286,"));

		// pitching lists only rows with pitching games
		click(stats.findViewById(R.id.pitchingButton));
		assertTrue(grid(stats).startsWith("#,Player,0,TOTAL,G,GS,W,L,SV,IP,BF,H,R,ER,BB,K,ERA,"));
		click(stats.findViewById(R.id.battingButton));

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
		assertTrue(grid(stats).contains(",RBI,SO,HBP,SB,TB,AVG,"));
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
