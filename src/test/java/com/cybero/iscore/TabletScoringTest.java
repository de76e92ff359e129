/*
 * Drives the tablet scoring screen ScoringActivity_Multires under Robolectric with an extra-large
 * landscape configuration. Each test writes a Hawks and Owls game straight through DataAccess,
 * opens it from the splash through Games and GameInfo, and usually accepts the lineup and presses
 * Play Ball. It then works the screen's buttons, menu options and _HD child screens. Started
 * children are taken with next or child, and handBack feeds their result code and intent to sa by
 * hand. The checks read game_update, game_update_event, player_game and stat_summary rows, plus
 * the text of the fragments' views.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.TeamPlayerRecord;
import com.cybero.iscore.data.TeamRecord;
import com.cybero.iscore.fragments.ScoreEntryFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scoring on a tablet-size screen: ScoringActivity_Multires, its fragments and the _HD screens. */
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class TabletScoringTest extends AppTestCase {

	/**
	 * The scoring screen under test; openScoring sets it and nearly every helper reads it, so
	 * openScoring or playBall must run first.
	 */
	ScoringActivity_Multires sa;

	/** Two teams, Hawks (home) and Owls: nine starters "H 1".."H 9" numbered and placed 1-9 and a bench player "H 10"; a game, as the app's own code makes them. */
	private static void newGame(int innings) {
		TeamRecord[] teams = new TeamRecord[2];
		for (int t = 0; t < 2; t++) {
			teams[t] = new TeamRecord();
			teams[t].teamName = t == 0 ? "Hawks" : "Owls";
			DataAccess.getDataAccess().addTeam(teams[t]);
			for (int i = 0; i < 10; i++) {
				PlayerRecord pr = new PlayerRecord();
				// The first name is the team's initial and the last name the 1-based index, so
				// players read "H 1" to "H 10" and "O 1" to "O 10"; later queries find them by
				// these names.
				pr.firstName = teams[t].teamName.substring(0, 1);
				pr.lastName = "" + (i + 1);
				pr.throwsStr = "r";
				pr.bats = "r";
				DataAccess.getDataAccess().addPlayer(pr);
				TeamPlayerRecord tpr = new TeamPlayerRecord(pr.guid);
				tpr.setPlayerNumber(i + 1);
				// The nine starters take positions 1 to 9 in index order; the tenth player gets
				// position 0 and is not a starter.
				tpr.playerPosition = i < 9 ? i + 1 : 0;
				tpr.isStarter = i < 9 ? 1 : 0;
				tpr.playerGuid = pr.guid;
				teams[t].addTeamPlayerToRoster(tpr);
			}
			// The batting order is built only after the whole roster is added.
			teams[t].updateBattingOrder();
		}
		GameRecord game = new GameRecord();
		game.gameName = "Owls at Hawks";
		game.inningsScheduled = innings;
		game.fielderCount = 9;
		game.scheduledTime = Calendar.getInstance();
		game.setSetting("game_mode", "BASEBALL");
		// Hawks are passed first and Owls second; the tests go on to treat Owls as batting first.
		DataAccess.getDataAccess().addGame(game, teams[0], teams[1]);
	}

	/** From the splash: Games, the game's row, Play; the lineup shows first and is closed with Done. */
	private Lineup_HD openScoring(int innings) {
		// startApp runs before the game rows are written, and the game manager lists the new game
		// as its first row.
		Baseball splash = startApp();
		newGame(innings);
		GameManager games = clickToStart(splash, R.id.btnGameManager);
		shadowOf(games.getListView()).performItemClick(0);
		GameInfo info = (GameInfo) next(games);
		sa = clickToStart(info, R.id.rightbutton);
		// the field's views are placed and shown half a second after the screen opens
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The first activity the scoring screen starts is the Lineup_HD screen.
		return (Lineup_HD) next(sa);
	}

	/**
	 * The starting point of most tests: a two-inning game, the lineup accepted, Play Ball pressed,
	 * with the Owls' first batter up.
	 */
	private void playBall() {
		Lineup_HD lineup = openScoring(2);
		done(lineup, R.id.leftbutton);
		click(sa.findViewById(R.id.btnPlayBall));
	}

	/** Clicks a child screen's button and hands its result to the scoring screen. */
	private void done(Activity child, int buttonId) {
		click(child.findViewById(buttonId));
		handBack(child);
	}

	private void handBack(Activity child) {
		// Fails here if the button did not finish the child, rather than handing a stale or empty
		// result to sa.
		assertTrue(child.isFinishing());
		// Delivers the child's result to sa's result handling; the child's own intent lets
		// Robolectric match it to the request sa started it with.
		shadowOf(sa).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T child(Class<T> type) {
		Activity a = next(sa);
		assertEquals(type, a.getClass());
		return (T) a;
	}

	/**
	 * Opens the scoring menu and clicks the item whose label equals the given string resource;
	 * throws AssertionError when no item matches.
	 */
	private void menu(int option) {
		click(sa.findViewById(R.id.miscButton));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = d.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItemAtPosition(i).toString().equals(sa.getString(option))) {
				shadowOf(d).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no option " + sa.getString(option));
	}

	private String text(int fragmentId, int viewId) {
		// Finds the fragment by its container id and reads a TextView inside its view.
		return ((TextView) sa.getSupportFragmentManager().findFragmentById(fragmentId).getView().findViewById(viewId)).getText().toString();
	}

	private static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** The game's events in order: "type bt_act ft_act" each. */
	private static ArrayList<String> events() {
		ArrayList<String> list = new ArrayList<>();
		// Ordering by the update's rowid, then the event's rowid, gives the order the rows were
		// written. An empty ft_act leaves a trailing space, as in "1B 2:1 ".
		for (HashMap<String, Object> r : new Database().getRecords("SELECT e.type, e.bt_act, e.ft_act FROM game_update u JOIN game_update_event e ON e.game_update_guid = u.guid ORDER BY u.rowid, e.rowid", new String[0])) {
			list.add(r.get("type") + " " + r.get("bt_act") + " " + r.get("ft_act"));
		}
		return list;
	}

	private static HashMap<String, Object> lastUpdate() {
		// The newest game_update row, which holds the game state after the latest action.
		return new Database().getRecord("SELECT * FROM game_update ORDER BY rowid DESC LIMIT 1", new String[0]);
	}

	@Test
	public void playBallAfterTheLineup() {
		Lineup_HD lineup = openScoring(2);
		// The lineup opened by the scoring screen on its first show carries first_show true.
		assertTrue(lineup.getIntent().getBooleanExtra("first_show", false));
		assertEquals("20", "" + new Database().getRecord("SELECT count(*) AS n FROM preset_fielders WHERE inning = 1", new String[0]).get("n"));
		assertTrue(shown(sa.findViewById(R.id.btnPlayBall)));
		done(lineup, R.id.leftbutton);

		click(sa.findViewById(R.id.btnPlayBall));
		ArrayList<String> ev = events();
		// Play Ball writes exactly two events, GS then LINEUP, and nothing else.
		assertEquals(2, ev.size());
		assertTrue(ev.get(0).startsWith("GS "));
		assertTrue(ev.get(1).startsWith("LINEUP "));
		assertTrue(shown(sa.findViewById(R.id.miscButton)));
		assertEquals(View.GONE, sa.findViewById(R.id.btnPlayBall).getVisibility());
		// Owls bat first: batter number 1, "O 1", leads off, while the home team's "H 1" pitches
		// from position 1.
		assertEquals("1 O 1", text(R.id.scoreentry, R.id.currentBatterText));
		assertEquals("P   1 H 1", text(R.id.scoreentry, R.id.currentPitcherText));
		assertEquals("P   1 H 1", text(R.id.pitchtracker, R.id.currentPitcherText));
		assertEquals("0 OUT", text(R.id.scorebar, R.id.txtOuts));
	}

	@Test
	public void pitchTypeSpeedAndLocationFromThePitchTracker() {
		// A long press on the custom button stores the current type and speed; switching to
		// another type and speed and then tapping the custom button brings the stored pair back
		// for the pitch.
		playBall();
		View tracker = sa.getSupportFragmentManager().findFragmentById(R.id.pitchtracker).getView();
		click(tracker.findViewById(R.id.type2Button));
		((ListView) tracker.findViewById(R.id.speedscroller)).setSelection(42);
		idle();
		// holding a custom button keeps the current type and speed for this pitcher
		assertTrue(tracker.findViewById(R.id.customPitchButton1).performLongClick());
		assertEquals("Curveball\n85 mph", text(R.id.pitchtracker, R.id.customPitchButton1));
		assertEquals("85", ((Map<?, ?>) ((ListView) tracker.findViewById(R.id.speedscroller)).getItemAtPosition(42)).get("name"));
		click(tracker.findViewById(R.id.type1Button));
		((ListView) tracker.findViewById(R.id.speedscroller)).setSelection(10);
		click(tracker.findViewById(R.id.customPitchButton1));

		// The ball button waits for a location, and the touch in the zone below records it.
		click(sa.findViewById(R.id.ballButton));
		View zone = tracker.findViewById(R.id.pitchLocations);
		// The touch lands 12 to the right of and 7 above the zone's centre; the update stores
		// these offsets as pitch_x 12 and pitch_y -7.
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, zone.getWidth() / 2 + 12, zone.getHeight() / 2 - 7, 0));
		idle();
		// The third event follows GS and LINEUP.
		assertEquals("B 1:0 1-2", events().get(2));
		HashMap<String, Object> u = lastUpdate();
		assertEquals("1 4 42 12 -7", u.get("balls") + " " + u.get("pitch_type") + " " + u.get("pitch_speed") + " " + u.get("pitch_x") + " " + u.get("pitch_y"));
		assertEquals("1", text(R.id.scorebar, R.id.txtBalls));
	}

	@Test
	public void leavingTheScreenStopsTheClockAndTheViewerPoll() throws Exception {
		// Destroys the screen, then reads two private Handler and Runnable pairs of the score
		// entry fragment by reflection and checks that neither task is still posted.
		playBall();
		Object entry = sa.getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(sa);
		for (String[] timer : new String[][] { { "m_timer", "mUpdateTimeTask" }, { "m_attendeeTimer", "mUpdateAttendeeTask" } }) {
			Field handler = ScoreEntryFragment.class.getDeclaredField(timer[0]), task = ScoreEntryFragment.class.getDeclaredField(timer[1]);
			handler.setAccessible(true);
			task.setAccessible(true);
			assertFalse(timer[1], ((Handler) handler.get(entry)).hasCallbacks((Runnable) task.get(entry)));
		}
	}

	@Test
	public void softballCustomPitchKeepsItsType() {
		// The mode preference is written before the game is built, so this game is scored in
		// softball mode.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(AppDelegate.KEY_MODE, "SOFTBALL").commit();
		playBall();
		View tracker = sa.getSupportFragmentManager().findFragmentById(R.id.pitchtracker).getView();
		click(tracker.findViewById(R.id.type2Button));
		assertTrue(tracker.findViewById(R.id.customPitchButton1).performLongClick());
		click(tracker.findViewById(R.id.type1Button));
		click(tracker.findViewById(R.id.customPitchButton1));
		click(sa.findViewById(R.id.ballButton));
		View zone = tracker.findViewById(R.id.pitchLocations);
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, zone.getWidth() / 2, zone.getHeight() / 2, 0));
		idle();
		// Type 2 was stored on the custom button, so its softball code, not type 1's, ends up in
		// pitch_type.
		assertEquals("34", "" + lastUpdate().get("pitch_type"));
	}

	/** Out or In Play (or a third strike) opens SafeOutView_HD: the play, where the ball went, the fielders who touched it. */
	private void play(int startButton, int playButton, int... fielders) {
		click(sa.findViewById(startButton));
		SafeOutView_HD play = child(SafeOutView_HD.class);
		play.onWindowFocusChanged(true); // its buttons are wired when its window gets focus
		click(play.findViewById(playButton));
		// Some result buttons finish the play screen at once; otherwise a tap on the field,
		// centred across and a third down, gives where the ball went, and Next moves on.
		if (!play.isFinishing()) {
			View field = play.findViewById(R.id.baseball);
			field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() / 2, field.getHeight() / 3, 0));
			click(play.findViewById(R.id.btnNext));
		}
		if (fielders.length > 0) {
			for (int f : fielders) {
				// Index 0 is an unused slot, so a fielder's position number 1 to 9 indexes its
				// button directly.
				click(play.findViewById(new int[] { 0, R.id.btnFielder1, R.id.btnFielder2, R.id.btnFielder3, R.id.btnFielder4, R.id.btnFielder5, R.id.btnFielder6, R.id.btnFielder7, R.id.btnFielder8, R.id.btnFielder9 }[f]));
			}
			// Ends the sequence of fielders; it is pressed only when fielders were given.
			click(play.findViewById(R.id.doneSequenceButton));
		}
		handBack(play);
	}

	@Test
	public void groundOutAndSingleThroughSafeOutView() {
		playBall();
		play(R.id.outButton, R.id.btnOutGroundOut, 6, 3);
		ArrayList<String> ev = events();
		// The LOC event from the field tap comes before the play's own event.
		assertTrue(ev.get(2).startsWith("LOC "));
		assertEquals("G 1:0 6-3", ev.get(3));
		assertEquals("1 OUT", text(R.id.scorebar, R.id.txtOuts));
		// After the out, batter 2 of the Owls is up.
		assertEquals("2 O 2", text(R.id.scoreentry, R.id.currentBatterText));

		play(R.id.inPlayButton, R.id.btnSafeHitSingle);
		ev = events();
		// A single writes 1B for the batter and HLD after it.
		assertEquals("1B 2:1 ", ev.get(5));
		assertEquals("HLD 2:1 ", ev.get(6));
		assertEquals("O 2", text(R.id.scoreentry, R.id.fieldRunnerFirstName));
		assertEquals("3 O 3", text(R.id.scoreentry, R.id.currentBatterText));
		HashMap<String, Object> u = lastUpdate();
		// One out, batter 2 on first, and the Owls' next batter is 3.
		assertEquals("1 2 3", u.get("outs") + " " + u.get("first") + " " + u.get("visitor_at_bat"));
	}

	@Test
	public void stolenBaseAndCourtesyRunnerThroughTheRunnerScreen() {
		playBall();
		play(R.id.inPlayButton, R.id.btnSafeHitSingle);
		click(sa.findViewById(R.id.runnerFirstBaseButton));
		RunnerActionView_HD runner = child(RunnerActionView_HD.class);
		// After a single by batter 1, the runner screen names him as the runner on first.
		assertTrue(((TextView) runner.findViewById(R.id.instructions)).getText().toString().contains("first base, #1 O 1"));
		click(runner.findViewById(R.id.optionSecond));
		done(runner, R.id.btnStolenBase);
		ArrayList<String> ev = events();
		assertEquals("SB 1:2 ", ev.get(ev.size() - 1));
		HashMap<String, Object> u = lastUpdate();
		// The runner has left first, so first is 0 and second holds batter 1.
		assertEquals("0 1", u.get("first") + " " + u.get("second"));
		assertEquals("O 1", text(R.id.scoreentry, R.id.fieldRunnerSecondName));

		click(sa.findViewById(R.id.runnerSecondBaseButton));
		done(child(RunnerActionView_HD.class), R.id.btnCourtesyRunner);
		CourtesyRunner_HD courtesy = child(CourtesyRunner_HD.class);
		// Row 8 of the courtesy list is "O 9", the runner the assertions below expect.
		shadowOf(courtesy.getListView()).performItemClick(8);
		done(courtesy, R.id.rightbutton);
		String guid = playerGameGuid("O", "9");
		ev = events();
		assertEquals("COURTESY 1:" + guid + " ", ev.get(ev.size() - 1));
		// The game_update row records the courtesy runner with the same text as the event's
		// bt_act.
		assertEquals("1:" + guid, lastUpdate().get("courtesy_runners"));
		assertEquals("O 9", text(R.id.scoreentry, R.id.fieldRunnerSecondName));
	}

	private static String playerGameGuid(String first, String last) {
		// Player names are unique in these games, so a single row matches.
		return (String) new Database().getRecord("SELECT p.guid FROM player_game p JOIN player pl ON pl.guid = p.player_guid WHERE pl.first_nm = ? AND pl.last_nm = ?", new String[] { first, last }).get("guid");
	}

	@Test
	public void newPitcherThroughThePlayerPicker() {
		playBall();
		click(sa.findViewById(R.id.btnFielder1));
		PlayerSubPickerView_HD picker = child(PlayerSubPickerView_HD.class);
		assertEquals(picker.getString(R.string.abbrevP) + "\n#1", ((TextView) picker.findViewById(R.id.btnFielder1)).getText().toString());
		// Row 9 of the picker is "H 10", the bench player, whose number now shows on the pitcher's
		// button.
		shadowOf(picker.getListView()).performItemClick(9);
		assertEquals(picker.getString(R.string.abbrevP) + "\n#10", ((TextView) picker.findViewById(R.id.btnFielder1)).getText().toString());
		done(picker, R.id.btnSave);
		ArrayList<String> ev = events();
		// A defensive substitution leaves bt_act empty and writes the new player's game guid and
		// the position, 1, in ft_act.
		assertEquals("SUBDEF  " + playerGameGuid("H", "10") + ":1", ev.get(ev.size() - 1));
		assertEquals("H 10", text(R.id.scoreentry, R.id.lblFielder1));
		assertEquals("P   10 H 10", text(R.id.pitchtracker, R.id.currentPitcherText));
	}

	@Test
	public void tieBreakerPutsTheLastBatterOnSecond() {
		playBall();
		menu(R.string.option_tie_breaker);
		TieBreaker_HD tie = child(TieBreaker_HD.class);
		// Batter 1 is up, so the batter placed on second is number 9, the last in the order.
		assertEquals(tie.getString(R.string.abbrev2B) + "\n#9", ((TextView) tie.findViewById(R.id.btn2B)).getText().toString());
		done(tie, R.id.rightbutton);
		ArrayList<String> ev = events();
		assertEquals("TIEBREAKER 1,0,9,0 ", ev.get(ev.size() - 1));
		// The game row puts that batter on second.
		assertEquals("9", "" + lastUpdate().get("second"));
		assertEquals("O 9", text(R.id.scoreentry, R.id.fieldRunnerSecondName));
	}

	@Test
	public void adjustScoreMovesTheGameOn() {
		playBall();
		menu(R.string.option_adjust_score);
		AdjustScoreActivity_HD adjust = child(AdjustScoreActivity_HD.class);
		// The Owls' current batting position is shown as 1.
		assertEquals("1", ((TextView) adjust.findViewById(R.id.visitorPosition)).getText().toString());
		((TextView) adjust.findViewById(R.id.editText1)).setText("3");
		((TextView) adjust.findViewById(R.id.EditText02)).setText("2");
		((TextView) adjust.findViewById(R.id.visitorPosition)).setText("5");
		// Visitor score 3, outs 2 and batting position 5 are entered and accepted.
		done(adjust, R.id.rightbutton);
		ArrayList<String> ev = events();
		assertEquals("ADJUST  ", ev.get(ev.size() - 1));
		HashMap<String, Object> u = lastUpdate();
		// The update stores exactly what was entered, and the screen reads it back below.
		assertEquals("3 0 2 5", u.get("visitor_score") + " " + u.get("home_score") + " " + u.get("outs") + " " + u.get("visitor_at_bat"));
		assertEquals("3", text(R.id.scorebar, R.id.txtVisitorScore));
		assertEquals("2 OUT", text(R.id.scorebar, R.id.txtOuts));
		assertEquals("5 O 5", text(R.id.scoreentry, R.id.currentBatterText));

		// a point earlier than now is refused and the screen stays open
		menu(R.string.option_adjust_score);
		adjust = child(AdjustScoreActivity_HD.class);
		((TextView) adjust.findViewById(R.id.EditText02)).setText("0");
		click(adjust.findViewById(R.id.rightbutton));
		// Because the screen stays open, no result is handed back and the game stays at 2 outs.
		assertTrue(!adjust.isFinishing());
	}

	/** A player's archived line for the game (the archive keys it by the player's guid). */
	private static HashMap<String, Object> stats(String first, String last) {
		return new Database().getRecord("SELECT s.* FROM stat_summary s JOIN player pl ON pl.guid = s.player_game_guid WHERE pl.first_nm = ? AND pl.last_nm = ?", new String[] { first, last });
	}

	@Test
	public void wholeOneInningGameWithStats() {
		Lineup_HD lineup = openScoring(1);
		done(lineup, R.id.leftbutton);
		click(sa.findViewById(R.id.btnPlayBall));
		// top: a strikeout looking, a ground out, a fly out
		click(sa.findViewById(R.id.strikeButton));
		click(sa.findViewById(R.id.strikeButton));
		play(R.id.strikeButton, R.id.btnOutStrikeoutLooking);
		play(R.id.outButton, R.id.btnOutGroundOut, 6, 3);
		play(R.id.outButton, R.id.btnOutPopupFlyOut, 8);
		// Three outs end the top half; the down arrow marks the bottom of the 1st, with the home
		// leadoff batter up.
		assertEquals(sa.getString(R.string.downarrow) + "1st", text(R.id.scorebar, R.id.txtInning));
		assertEquals("1 H 1", text(R.id.scoreentry, R.id.currentBatterText));
		// bottom: a home run wins it
		play(R.id.inPlayButton, R.id.btnSafeHomerun);
		// The game end starts a stats archive; a null worker means it has finished.
		waitUntil(() -> sa.statsArchiveWorker == null);
		ArrayList<String> types = new ArrayList<>();
		for (String e : events()) types.add(e.substring(0, e.indexOf(' ')));
		// Only the type, the text before the first space, is compared for each event.
		assertEquals("[GS, LINEUP, Sc, Sc, Sc, Kc, LOC, G, LOC, FO, LOC, HR, GE]", types.toString());
		HashMap<String, Object> u = lastUpdate();
		// Home 1, visitor 0, still inning 1, with 0 outs recorded and home batter 1 as the last at
		// bat.
		assertEquals("1 0 1 0 1", u.get("home_score") + " " + u.get("visitor_score") + " " + u.get("inning") + " " + u.get("outs") + " " + u.get("home_at_bat"));
		// the screen shows the final and no next batter; the box score has the inning
		assertEquals("Final", text(R.id.scorebar, R.id.txtInning));
		assertEquals("1", text(R.id.scorebar, R.id.txtHomeScore));
		assertEquals(View.INVISIBLE, sa.findViewById(R.id.rhBatterName).getVisibility());
		assertEquals(View.GONE, sa.findViewById(R.id.miscButton).getVisibility());
		View box = sa.getSupportFragmentManager().findFragmentById(R.id.boxscore).getView();
		TextView h1 = (TextView) box.findViewWithTag("h1");
		assertEquals("1", h1.getText().toString());
		assertTrue(shown(h1));
		assertEquals("1 1", text(R.id.boxscore, R.id.hR) + " " + text(R.id.boxscore, R.id.hH));
		assertNotNull(new Database().getRecord("SELECT end_dt FROM game", new String[0]).get("end_dt"));
		// the archive: the home run, the strikeout, the pitchers' lines
		HashMap<String, Object> h = stats("H", "1"), o = stats("O", "1");
		// The home run is H 1's only plate appearance, scoring himself for one RBI; as pitcher he
		// struck out one batter and got three outs.
		assertEquals("1 1 1 1", h.get("bat_hr") + " " + h.get("bat_rbi") + " " + h.get("bat_runs") + " " + h.get("bat_pa"));
		assertEquals("1 3 5", h.get("pit_strikeouts") + " " + h.get("pit_outs") + " " + h.get("pit_strikes"));
		assertEquals("1 1 1", o.get("bat_ko_looking") + " " + o.get("pit_homeruns") + " " + o.get("pit_runs"));
		// Fielder 6 assisted the ground out and fielder 8 caught the fly.
		assertEquals("1", "" + stats("H", "6").get("fld_assists_6"));
		assertEquals("1", "" + stats("H", "8").get("fld_putouts_8"));
	}

	@Test
	public void undoAndRedoFromTheFooter() {
		playBall();
		click(sa.findViewById(R.id.ballButton));
		assertEquals("1", text(R.id.scorebar, R.id.txtBalls));
		click(sa.findViewById(R.id.undoButton));
		assertEquals("0", text(R.id.scorebar, R.id.txtBalls));
		// Undo removed the ball's event, leaving GS and LINEUP.
		assertEquals(2, events().size());
		assertTrue(sa.findViewById(R.id.redoButton).isEnabled());
		click(sa.findViewById(R.id.redoButton));
		assertEquals("1", text(R.id.scorebar, R.id.txtBalls));
		assertEquals("B 1:0 1-2", events().get(2));
		// After the one redo is used, Redo is off.
		assertTrue(!sa.findViewById(R.id.redoButton).isEnabled());
		// undoing everything goes back to before Play Ball
		click(sa.findViewById(R.id.undoButton));
		// The first undo takes back the ball and the second takes back Play Ball's two events, so
		// none remain.
		click(sa.findViewById(R.id.undoButton));
		assertEquals(0, events().size());
		assertTrue(shown(sa.findViewById(R.id.btnPlayBall)));
		assertEquals(View.GONE, sa.findViewById(R.id.miscButton).getVisibility());
	}

	@Test
	public void lineupPlayerEditedOnTheTabletLineup() {
		Lineup_HD lineup = openScoring(2);
		shadowOf(lineup.getListView()).performItemClick(0);
		LineupPlayerInfo_HD info = (LineupPlayerInfo_HD) next(lineup);
		// Each field is a row layout whose value sits in its own cell_value view.
		TextView number = (TextView) info.findViewById(R.id.playernumber).findViewById(R.id.cell_value);
		assertEquals("1", number.getText().toString());
		number.setText("21");
		click(info.findViewById(R.id.rightbutton));
		assertTrue(info.isFinishing());
		// The player screen was started by the lineup, not by sa, so its result goes to the
		// lineup.
		shadowOf(lineup).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		idle();
		done(lineup, R.id.leftbutton);
		assertEquals("21", "" + new Database().getRecord("SELECT player_number FROM player_game WHERE guid = ?", new String[] { playerGameGuid("H", "1") }).get("player_number"));

		click(sa.findViewById(R.id.btnPlayBall));
		ListView home = (ListView) sa.getSupportFragmentManager().findFragmentById(R.id.homelineup).getView().findViewById(R.id.lineupscoringlist);
		assertEquals("21", ((TextView) home.getChildAt(0).findViewById(R.id.lblJersey)).getText().toString());
		assertEquals("P   21 H 1", text(R.id.pitchtracker, R.id.currentPitcherText));
		// The LINEUP event carries the new number, with the space in "H 1" written as %20.
		assertTrue(events().get(1).contains(":21:1:1:H%201"));
	}

	@Test
	public void verboseSettingFromTheTabletSettingsAsksAboutTheBatter() {
		playBall();
		click(sa.findViewById(R.id.settingsButton));
		// The settings screen is built by hand from the intent sa started, with a controller so it
		// can be taken through pause, stop and destroy.
		Intent started = shadowOf(sa).getNextStartedActivity();
		assertEquals(GameSettings_HD.class.getName(), started.getComponent().getClassName());
		ActivityController<GameSettings_HD> settings = Robolectric.buildActivity(GameSettings_HD.class, started).setup();
		RadioGroup verbose = (RadioGroup) settings.get().findViewById(R.id.verboseGroup);
		// Verbose starts switched off.
		assertEquals(R.id.noButton, verbose.getCheckedRadioButtonId());
		verbose.check(verbose.findViewById(R.id.yesButton).getId());
		click(settings.get().findViewById(R.id.rightbutton));
		settings.pause().stop().destroy();
		handBack(settings.get());

		click(sa.findViewById(R.id.inPlayButton));
		SafeOutView_HD play = child(SafeOutView_HD.class);
		play.onWindowFocusChanged(true);
		click(play.findViewById(R.id.btnSafeHitSingle));
		click(play.findViewById(R.id.btnNext));
		handBack(play);
		// With verbose on, a single leads to a runner screen asking about the batter.
		RunnerActionView_HD batter = child(RunnerActionView_HD.class);
		assertEquals("What happened to the batter, #1 O 1?", ((TextView) batter.findViewById(R.id.instructions)).getText().toString());
	}

	@Test
	public void inningRecapFromTheFooter() {
		playBall();
		play(R.id.inPlayButton, R.id.btnSafeHitSingle);
		menu(R.string.option_end_inning);
		// Ending the inning writes an INN event with empty bt_act and ft_act, and moves to the
		// bottom of the 1st.
		assertEquals("INN  ", events().get(events().size() - 1));
		assertEquals(sa.getString(R.string.downarrow) + "1st", text(R.id.scorebar, R.id.txtInning));
		click(sa.findViewById(R.id.infoButton));
		InningRecap_HD recap = child(InningRecap_HD.class);
		// The recap list's last row is built straight from its adapter: the top of the 1st with
		// one hit and one runner left on base.
		View row = recap.getListView().getAdapter().getView(recap.getListView().getCount() - 1, null, recap.getListView());
		String line = "";
		for (int id : new int[] { R.id.inning, R.id.runs, R.id.hits, R.id.errors, R.id.lob }) line += ((TextView) row.findViewById(id)).getText() + "|";
		assertEquals("Top 1|R 0|H 1|E 0|LOB 1|", line);
		menu(R.string.option_end_inning);
		// A second end moves on to the top of the 2nd.
		assertEquals(sa.getString(R.string.uparrow) + "2nd", text(R.id.scorebar, R.id.txtInning));
	}

	private boolean hidden(int fragmentId) {
		return sa.getSupportFragmentManager().findFragmentById(fragmentId).isHidden();
	}

	/** The panes switch only on a LARGE screen (an XLARGE one shows them all at once). */
	@Test
	@Config(qualifiers = "w1024dp-h768dp-large-land")
	public void boxScorePitchByPitchAndTheToggles() {
		playBall();
		// Owls bat first, so their lineup shows and the home one is hidden; the pitch tracker
		// shows instead of the pitch-by-pitch list.
		assertTrue(!hidden(R.id.visitorlineup) && hidden(R.id.homelineup));
		assertTrue(!hidden(R.id.pitchtracker) && hidden(R.id.pitchbypitch));
		click(sa.findViewById(R.id.ballButton));
		play(R.id.inPlayButton, R.id.btnSafeHitSingle);

		// Tapping the ball and strike area swaps the pitch tracker for the pitch-by-pitch list;
		// tapping it again swaps back.
		click(sa.findViewById(R.id.ballstrikeContainer));
		assertTrue(hidden(R.id.pitchtracker) && !hidden(R.id.pitchbypitch));
		ListView pbp = (ListView) sa.findViewById(R.id.pitchbypitchlist);
		assertEquals(3, pbp.getCount());
		View row = pbp.getAdapter().getView(1, null, pbp);
		// Row 1 is the first ball, with a count of 1-0.
		assertEquals("1-0", ((TextView) row.findViewById(R.id.pitchCount)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.batter)).getText().toString().startsWith("B. (1) "));
		click(sa.findViewById(R.id.ballstrikeContainer));
		assertTrue(!hidden(R.id.pitchtracker) && hidden(R.id.pitchbypitch));

		// Tapping a team's name shows that team's lineup and hides the other.
		click(sa.findViewById(R.id.txtHomeName));
		assertTrue(hidden(R.id.visitorlineup) && !hidden(R.id.homelineup));
		click(sa.findViewById(R.id.txtVisitorName));
		assertTrue(!hidden(R.id.visitorlineup) && hidden(R.id.homelineup));

		assertEquals("Owls ", text(R.id.boxscore, R.id.vName));
		assertEquals("0 1", text(R.id.boxscore, R.id.vR) + " " + text(R.id.boxscore, R.id.vH));
		// the batting side's lineup follows the half-inning
		menu(R.string.option_end_inning);
		assertTrue(hidden(R.id.visitorlineup) && !hidden(R.id.homelineup));
		// The Owls' box score shows one runner left on base after the single.
		assertEquals("1", text(R.id.boxscore, R.id.vL));
	}

	@Test
	public void scorecardForTheChosenTeam() throws Exception {
		playBall();
		play(R.id.inPlayButton, R.id.btnSafeHitSingle);
		click(sa.findViewById(R.id.scorecardButton));
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Show Scorecard for", shadowOf(chooser).getTitle().toString());
		// The chooser lists the visitor first and the home team second, so item 1 is Hawks.
		assertEquals("Owls", chooser.getListView().getItemAtPosition(0).toString());
		assertEquals("Hawks", chooser.getListView().getItemAtPosition(1).toString());
		shadowOf(chooser).clickOnItem(1);
		idle();
		Intent view = shadowOf(sa).getNextStartedActivity();
		// The scorecard opens as a PDF viewed through the app's content provider.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("com.cybero.iscore.provider", view.getData().getAuthority());
		assertTrue(view.getData().getPath().endsWith("/scorecard.pdf"));
		// The file the intent points at must start with the PDF header "%PDF-".
		java.io.InputStream in = new java.io.FileInputStream(new java.io.File(sa.getExternalFilesDir(null), "iScore/tmp/scorecard.pdf"));
		byte[] head = new byte[5];
		assertEquals(5, in.read(head));
		in.close();
		assertEquals("%PDF-", new String(head, "US-ASCII"));
	}

	@Test
	public void emailLinkDialogSendsThroughTheServer() throws Exception {
		playBall();
		menu(R.string.option_email_game_link);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView to = (TextView) dialog.findViewById(R.id.emailTo);
		// nanoTime makes the address unique, so the outbox search below finds this test's message
		// and not an older one.
		String address = "tablet-" + System.nanoTime() + "@example.com";
		to.setText(address);
		click(dialog.findViewById(R.id.btnSend));
		// The dialog closes on Send, before the server's answer arrives as a toast.
		assertTrue(!dialog.isShowing());
		waitUntil(() -> ("Email sent to " + address).equals(ShadowToast.getTextOfLatestToast()));
		File[] found = new File[1];
		// Every outbox folder is scanned; a folder counts only if its message holds this address.
		for (File m : new File("target/server/data/outbox").listFiles()) {
			String text = new String(Files.readAllBytes(new File(m, "message.txt").toPath()), "UTF-8");
			if (text.contains(address)) {
				found[0] = m;
				assertTrue(text, text.contains("data.scorefeed.example/emailLinks.php"));
				// The message holds the current game's guid in lower case and the game's name.
				assertTrue(text, text.contains(DataAccess.getCurrentGame().guid.toLowerCase()));
				assertTrue(text, text.contains("Owls at Hawks"));
			}
		}
		assertNotNull(found[0]);
		// the address is kept for the next time
		menu(R.string.option_email_game_link);
		assertEquals(address, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.emailTo)).getText().toString());
	}

	@Test
	public void exitAsksFirst() {
		playBall();
		click(sa.findViewById(R.id.exitButton));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sa.getString(R.string.exitscoring), shadowOf(confirm).getTitle().toString());
		assertEquals(sa.getString(R.string.confirmexitscoring), shadowOf(confirm).getMessage().toString());
		// No leaves the screen open.
		click(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(!sa.isFinishing());
		// the back key asks the same
		sa.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(sa.isFinishing());
		// Exiting wrote no events beyond Play Ball's two.
		assertEquals(2, events().size());
	}

	@Test
	public void assignedErrorThroughSafeOutView() {
		playBall();
		menu(R.string.option_assign_error);
		SafeOutView_HD play = child(SafeOutView_HD.class);
		// The menu option opens the play screen in assigned-error mode.
		assertTrue(play.getIntent().getBooleanExtra("getAssignedError", false));
		play.onWindowFocusChanged(true);
		// In this mode, tapping a fielder finishes the screen; handBack checks that it did.
		click(play.findViewById(R.id.btnFielder6));
		handBack(play);
		ArrayList<String> ev = events();
		// The error is charged to fielder 6 with no out, and the same batter stays up.
		assertEquals("AE 1:0 6", ev.get(ev.size() - 1));
		assertEquals("0 OUT", text(R.id.scorebar, R.id.txtOuts));
		assertEquals("1 O 1", text(R.id.scoreentry, R.id.currentBatterText));
	}

	@Test
	public void endGameFromTheMenuThenUndoReopensIt() {
		playBall();
		click(sa.findViewById(R.id.ballButton));
		menu(R.string.option_end_game);
		// Ending the game starts a stats archive; the test waits for it before reading
		// stat_summary.
		waitUntil(() -> sa.statsArchiveWorker == null);
		assertEquals("GE  ", events().get(events().size() - 1));
		assertEquals("Final", text(R.id.scorebar, R.id.txtInning));
		assertTrue(sa.isGameOver());
		assertEquals(View.GONE, sa.findViewById(R.id.miscButton).getVisibility());
		assertNotNull(stats("O", "1"));

		// Undo takes back the game end, so play resumes with the earlier ball still counted.
		click(sa.findViewById(R.id.undoButton));
		assertTrue(!sa.isGameOver());
		assertEquals(sa.getString(R.string.uparrow) + "1st", text(R.id.scorebar, R.id.txtInning));
		assertTrue(shown(sa.findViewById(R.id.miscButton)));
		assertEquals("1", text(R.id.scorebar, R.id.txtBalls));
	}

	@Test
	public void undoBlanksTheBoxScoreInningItTakesBack() {
		playBall();
		click(sa.findViewById(R.id.ballButton));
		View box = sa.getSupportFragmentManager().findFragmentById(R.id.boxscore).getView();
		// The Owls' first-inning cell shows "0" once their half has a pitch.
		assertEquals("0", ((TextView) box.findViewWithTag("v1")).getText().toString());
		click(sa.findViewById(R.id.undoButton));
		// Undoing that pitch blanks the cell again.
		assertEquals("", ((TextView) box.findViewWithTag("v1")).getText().toString());
	}

	@Test
	public void basesLoadedHitByPitchEndsTheGame() {
		Lineup_HD lineup = openScoring(1);
		done(lineup, R.id.leftbutton);
		click(sa.findViewById(R.id.btnPlayBall));
		// Ending the top half sends the home team up in the bottom of the 1st.
		menu(R.string.option_end_inning);
		// Twelve balls are three walks of four balls each, loading the bases.
		for (int i = 0; i < 12; i++) click(sa.findViewById(R.id.ballButton));
		// Being hit with the bases loaded forces in the run that wins the one-inning game.
		play(R.id.inPlayButton, R.id.btnSafeHitByPitch);
		waitUntil(() -> sa.statsArchiveWorker == null);
		assertEquals("Final", text(R.id.scorebar, R.id.txtInning));
		// With the game over, the ball button is off and no next batter is shown.
		assertTrue(!sa.findViewById(R.id.ballButton).isEnabled());
		assertEquals(View.INVISIBLE, sa.findViewById(R.id.rhBatterName).getVisibility());
	}

	@Test
	public void ballFourForcesTheRunnerAlong() {
		playBall();
		play(R.id.inPlayButton, R.id.btnSafeHitSingle);
		for (int i = 0; i < 4; i++) click(sa.findViewById(R.id.ballButton));
		ArrayList<String> ev = events();
		// The fourth ball writes B, then BB puts batter 2 on first, and ADV forces runner 1 from
		// first to second.
		assertEquals("[B 2:0 1-2, BB 2:1 1-2, ADV 1:2 ]", ev.subList(ev.size() - 3, ev.size()).toString());
		HashMap<String, Object> u = lastUpdate();
		// Batter 2 is on first and batter 1 on second; the count is reset, batter 3 is up, and the
		// home pitcher's ball count is 4.
		assertEquals("2 1 0 3 4", u.get("first") + " " + u.get("second") + " " + u.get("balls") + " " + u.get("visitor_at_bat") + " " + u.get("home_pc_balls"));
		assertEquals("O 2", text(R.id.scoreentry, R.id.fieldRunnerFirstName));
		assertEquals("O 1", text(R.id.scoreentry, R.id.fieldRunnerSecondName));
	}

	@Test
	public void cancelledPlayScreenLeavesTheCountAsItWas() {
		playBall();
		click(sa.findViewById(R.id.strikeButton));
		click(sa.findViewById(R.id.outButton));
		SafeOutView_HD play = child(SafeOutView_HD.class);
		// While the play screen is open, the ball button is off.
		assertTrue(!sa.findViewById(R.id.ballButton).isEnabled());
		// Finishing without a choice hands back a result with no play.
		play.finish();
		handBack(play);
		// Only GS, LINEUP and the strike are recorded; the out was not.
		assertEquals(3, events().size());
		assertEquals("1 0", text(R.id.scorebar, R.id.txtStrikes) + " " + sa.getOuts());
		assertTrue(sa.findViewById(R.id.ballButton).isEnabled());
	}

	@Test
	public void anotherSkinStartsTheScreenAfresh() {
		playBall();
		click(sa.findViewById(R.id.settingsButton));
		ActivityController<GameSettings_HD> settings = Robolectric.buildActivity(GameSettings_HD.class, shadowOf(sa).getNextStartedActivity()).setup();
		assertTrue(shown(settings.get().findViewById(R.id.skinSelector)));
		RadioGroup skin = (RadioGroup) settings.get().findViewById(R.id.skinGroup);
		// Choosing another skin makes sa finish and start a fresh copy of itself.
		skin.check(R.id.lightButton);
		click(settings.get().findViewById(R.id.rightbutton));
		settings.pause().stop().destroy();
		handBack(settings.get());
		assertTrue(sa.isFinishing());
		// The new instance replaces sa, so later helpers act on it; it reloads the game state
		// already played.
		sa = child(ScoringActivity_Multires.class);
		assertTrue(shown(sa.findViewById(R.id.miscButton)));
		assertEquals("0 OUT", text(R.id.scorebar, R.id.txtOuts));
	}

	@Test
	public void smallUiModeOptionPlaysOnThePhoneScreen() {
		Baseball splash = startApp();
		newGame(2);
		ProgramOptions options = clickToStart(splash, R.id.btnOptions);
		View uimode = options.findViewById(R.id.uimode);
		assertTrue(shown(uimode));
		// Turning the tablet UI mode off makes the next game open the phone scoring screen.
		click(uimode.findViewById(R.id.offButton));
		GameManager games = clickToStart(splash, R.id.btnGameManager);
		shadowOf(games.getListView()).performItemClick(0);
		GameInfo info = (GameInfo) next(games);
		click(info.findViewById(R.id.rightbutton));
		// GameInfo's Play now starts ScoringActivity instead of the tablet screen.
		assertEquals(ScoringActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}
}
