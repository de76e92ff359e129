package com.cybero.iscore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.TeamPlayerRecord;
import com.cybero.iscore.data.TeamRecord;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the splash to the phone scoring screen: two teams with nine starters (batting order n plays
 * position n) and one bench player each, written as QuickRoster writes them; a game made through
 * GameManager, NewGame and TeamPicker; GameInfo's Play; the first lineup shown and closed with Done.
 */
public abstract class ScoringTestCase extends AppTestCase {

	protected Baseball splash;
	protected ScoringActivity scoring;
	protected String gameGuid;
	/** What the scoring screen started on its first visit (the lineup), closed with Done by openScoring. */
	protected Intent firstLineup;

	/** Adds a team with players "<prefix>1".."<prefix>10" numbered 1..10; the 10th is on the bench. */
	protected TeamRecord addTeam(String name, String prefix) {
		TeamRecord team = new TeamRecord();
		team.teamName = name;
		team.teamShortName = name.substring(0, 3).toUpperCase();
		DataAccess.getDataAccess().addTeam(team);
		for (int i = 0; i < 10; i++) {
			PlayerRecord pr = new PlayerRecord();
			pr.firstName = prefix;
			pr.lastName = "" + (i + 1);
			pr.throwsStr = "r";
			pr.bats = (i == 1) ? "l" : "r";
			DataAccess.getDataAccess().addPlayer(pr);
			TeamPlayerRecord tpr = new TeamPlayerRecord(null, team.guid, pr.guid);
			tpr.setPlayerNumber(i + 1);
			tpr.playerPosition = i < 9 ? i + 1 : 0;
			tpr.isStarter = i < 9 ? 1 : 0;
			tpr.isInactive = 0;
			team.addTeamPlayerToRoster(tpr);
		}
		team.updateBattingOrder();
		return team;
	}

	/** Splash -> games -> new game (visitor Hawks, home Owls) -> GameInfo -> Play -> scoring screen. */
	protected ScoringActivity openScoring() {
		// a phone is used by touch: lists then select nothing on their own
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		splash = startApp();
		// the scorekeeper wants to be asked about every runner (game settings: Verbose "Yes")
		PreferenceManager.getDefaultSharedPreferences(splash).edit().putString(AppDelegate.KEY_VERBOSITY, "YES").commit();
		TeamRecord hawks = addTeam("Hawks", "Vis");
		TeamRecord owls = addTeam("Owls", "Hom");

		GameManager games = clickToStart(splash, R.id.btnGameManager);
		games.onOptionsItemSelected(new RoboMenuItem(R.id.add));
		NewGame newGame = (NewGame) next(games);
		pickTeam(newGame, R.id.visitorTeam_value, hawks.guid);
		pickTeam(newGame, R.id.homeTeam_value, owls.guid);
		click(newGame.findViewById(R.id.rightbutton));
		waitUntil(newGame::isFinishing);
		shadowOf(games).receiveResult(newGame.getIntent(), Activity.RESULT_OK, null);

		shadowOf(games.getListView()).performItemClick(0);
		GameInfo info = (GameInfo) next(games);
		gameGuid = DataAccess.getCurrentGame().guid;
		scoring = clickToStart(info, R.id.rightbutton);
		Lineup lineup = (Lineup) next(scoring);
		firstLineup = lineup.getIntent();
		click(lineup.findViewById(R.id.leftbutton));
		back(lineup);
		return scoring;
	}

	private void pickTeam(NewGame newGame, int viewId, String teamGuid) {
		TeamPicker picker = clickToStart(newGame, viewId);
		ListView list = picker.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof HashMap && teamGuid.equals(((HashMap<?, ?>) item).get("guid"))) {
				shadowOf(list).performItemClick(i);
				break;
			}
		}
		assertTrue(picker.isFinishing());
		shadowOf(newGame).receiveResult(picker.getIntent(),
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The child screen the scoring screen started last, built, resumed and focused. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T child() {
		T c = (T) next(scoring);
		c.onWindowFocusChanged(true);
		idle();
		return c;
	}

	/** Hands a finished child's result back to the scoring screen, after pausing the child as Android does. */
	protected void back(Activity child) {
		assertTrue(child.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(child);
		shadowOf(scoring).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** Taps a view on a child screen, then hands its result back. */
	protected void finishWith(Activity child, int id) {
		click(child.findViewById(id));
		back(child);
	}

	/** Touches the hit location field of SafeOutView at (x, y) px from its top left. */
	protected void touchField(Activity out, float x, float y) {
		View field = out.findViewById(R.id.baseball);
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps views of the runner question dialog now showing (RunnerActionView). */
	protected Dialog runnerDialog(int... ids) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		for (int id : ids)
			click(d.findViewById(id));
		return d;
	}

	/** Picks an item of the misc menu. */
	protected void menu(int item) {
		tap(R.id.miscButton);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** Presses a button of the alert now showing. */
	protected void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Drags from inside a view to above its top edge, as the swipe-up gestures expect. */
	protected void swipeUp(int id) {
		View v = scoring.findViewById(id);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, -40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, -40, 0));
		idle();
	}

	/** Flings right to left across the middle of the field page, which turns it to the next page. */
	protected void flingLeft() {
		View field = scoring.findViewById(R.id.mainScroller);
		int[] at = new int[2];
		field.getLocationInWindow(at);
		float y = at[1] + field.getHeight() / 2f, right = at[0] + field.getWidth() - 5;
		scoring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, y, 0));
		for (int i = 1; i <= 5; i++)
			scoring.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, right - i * field.getWidth() / 6f, y, 0));
		scoring.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, right - 5 * field.getWidth() / 6f, y, 0));
		idle();
	}

	protected void tap(int id) {
		click(scoring.findViewById(id));
	}

	protected String text(int id) {
		return ((TextView) scoring.findViewById(id)).getText().toString();
	}

	protected ArrayList<HashMap<String, Object>> rows(String sql, String... params) {
		return new Database().getRecords(sql, params);
	}

	/** The game's update rows in the order they were written. */
	protected ArrayList<HashMap<String, Object>> updates() {
		return rows("SELECT * FROM game_update WHERE game_guid = ? ORDER BY rowid", gameGuid);
	}

	/** The newest update row of the game. */
	protected HashMap<String, Object> last() {
		ArrayList<HashMap<String, Object>> all = updates();
		return all.get(all.size() - 1);
	}

	/** The player_game guid of the player with that name in this game. */
	protected String guidOf(String first, String last) {
		return (String) rows("SELECT PG.guid FROM player_game PG JOIN player P ON P.guid = PG.player_guid WHERE P.first_nm = ? AND P.last_nm = ?", first, last).get(0).get("guid");
	}

	/** The events of an update, each as "TYPE bt_act|ft_act;". */
	protected String events(Object updateGuid) {
		StringBuilder sb = new StringBuilder();
		for (HashMap<String, Object> e : rows("SELECT * FROM game_update_event WHERE game_update_guid = ? ORDER BY rowid", (String) updateGuid))
			sb.append(e.get("type")).append(' ').append(e.get("bt_act")).append('|').append(e.get("ft_act")).append(';');
		return sb.toString();
	}
}
