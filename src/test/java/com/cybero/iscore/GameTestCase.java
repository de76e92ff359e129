package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the game tests share: teams and a new game made through the app's own screens. */
public abstract class GameTestCase extends AppTestCase {

	/** Hands the result of a finished child back to the activity that started it. */
	protected static void returnTo(Activity parent, Intent started, Activity child) {
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** Picks the team for one side of NewGame, adding it through TeamPicker's Add -> TeamInfo. */
	protected void pickNewTeam(NewGame newGame, int valueId, String name) {
		newGame.findViewById(valueId).performClick();
		Intent pickerIntent = shadowOf(newGame).peekNextStartedActivity();
		TeamPicker picker = (TeamPicker) next(newGame);
		click(picker.findViewById(R.id.rightbutton));
		Intent infoIntent = shadowOf(picker).peekNextStartedActivity();
		TeamInfo info = (TeamInfo) next(picker);
		((TextView) info.findViewById(R.id.teamname).findViewById(R.id.cell_value)).setText(name);
		click(info.findViewById(R.id.rightbutton));
		returnTo(picker, infoIntent, info);
		if (!picker.isFinishing()) {
			ListView list = picker.getListView();
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				if (item instanceof Map && name.equals(((Map<?, ?>) item).get("name"))) {
					shadowOf(list).performItemClick(i);
				}
			}
		}
		returnTo(newGame, pickerIntent, picker);
	}

	/** Taps a GameManager row; returns the GameInfo it opened, with its controller to leave it. */
	protected ActivityController<GameInfo> openGame(GameManager games, int position) {
		shadowOf(games.getListView()).performItemClick(position);
		infoIntent = shadowOf(games).getNextStartedActivity();
		return Robolectric.buildActivity(GameInfo.class, infoIntent).setup();
	}

	/** The intent of the last GameInfo opened by openGame; the GameManager and scoring screen of scoreGame. */
	protected Intent infoIntent;
	protected GameManager games;
	protected ScoringActivity scoring;

	/** Lineup's Add -> LineupPlayerPicker's Add -> LineupPlayerInfo: a new player at a position, batting. */
	protected void addLineupPlayer(Lineup lineup, String first, String last, String number, int positionButton) {
		lineup.findViewById(R.id.rightbutton).performClick();
		Intent pickIntent = shadowOf(lineup).peekNextStartedActivity();
		LineupPlayerPicker picker = (LineupPlayerPicker) next(lineup);
		picker.findViewById(R.id.rightbutton).performClick();
		Intent infoIntent = shadowOf(picker).peekNextStartedActivity();
		LineupPlayerInfo info = (LineupPlayerInfo) next(picker);
		((TextView) info.findViewById(R.id.firstname).findViewById(R.id.cell_value)).setText(first);
		((TextView) info.findViewById(R.id.lastname).findViewById(R.id.cell_value)).setText(last);
		((TextView) info.findViewById(R.id.playernumber).findViewById(R.id.cell_value)).setText(number);
		click(info.findViewById(positionButton));
		click(info.findViewById(R.id.rightbutton));
		returnTo(picker, infoIntent, info);
		returnTo(lineup, pickIntent, picker);
	}

	/** Answers the latest alert with one of its buttons. */
	protected static void answer(int whichButton) {
		click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(whichButton));
	}

	/** A drag by the row's left edge (the grabber) from one row to another. */
	protected static void drag(ListView list, int from, int to) {
		long t = SystemClock.uptimeMillis();
		float x = 10 * list.getResources().getDisplayMetrics().density;
		View a = list.getChildAt(from - list.getFirstVisiblePosition());
		View b = list.getChildAt(to - list.getFirstVisiblePosition());
		float y0 = (a.getTop() + a.getBottom()) / 2f, y1 = (b.getTop() + b.getBottom()) / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y1, 0));
		idle();
	}

	/**
	 * A game scored on the phone scoring screen: Otters (Abel P, Baker C, Carr 1B, Dale 2B) at
	 * Herons (Cole P, Dunn C), lineups made on Lineup; Play ball; four walks force in a run in the
	 * top of the 1st; End inning; a ball, a strike and a foul to Cole; End game. Returns the game's
	 * GameInfo (the scoring screen is in `scoring`) after the stats archive has finished.
	 */
	protected GameInfo scoreGame(Baseball splash) {
		games = createGame(splash, "Otters", "Herons");
		GameInfo info = openGame(games, 0).get();
		scoring = clickToStart(info, R.id.rightbutton);
		Intent lineupIntent = shadowOf(scoring).peekNextStartedActivity();
		Lineup lineup = (Lineup) next(scoring);
		answer(DialogInterface.BUTTON_NEGATIVE);
		addLineupPlayer(lineup, "Cy", "Cole", "3", R.id.pitcherButton);
		addLineupPlayer(lineup, "Di", "Dunn", "4", R.id.catcherButton);
		click(lineup.findViewById(R.id.visitorButton));
		answer(DialogInterface.BUTTON_NEGATIVE);
		addLineupPlayer(lineup, "Ann", "Abel", "7", R.id.pitcherButton);
		addLineupPlayer(lineup, "Bo", "Baker", "12", R.id.catcherButton);
		addLineupPlayer(lineup, "Cal", "Carr", "14", R.id.firstBaseButton);
		addLineupPlayer(lineup, "Del", "Dale", "15", R.id.secondBaseButton);
		click(lineup.findViewById(R.id.leftbutton));
		returnTo(scoring, lineupIntent, lineup);

		click(scoring.findViewById(R.id.btnPlayBall));
		for (int i = 0; i < 16; i++)
			click(scoring.findViewById(R.id.ballButton));
		misc(scoring, R.string.option_end_inning);
		click(scoring.findViewById(R.id.ballButton));
		click(scoring.findViewById(R.id.strikeButton));
		click(scoring.findViewById(R.id.foulButton));
		misc(scoring, R.string.option_end_game);
		Dialog archiving = ShadowDialog.getLatestDialog();
		waitUntil(() -> !archiving.isShowing());
		return info;
	}

	/** Picks an item of the scoring screen's misc menu by its text. */
	protected static void misc(ScoringActivity scoring, int option) {
		click(scoring.findViewById(R.id.miscButton));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (scoring.getString(option).equals(items.getItemAtPosition(i).toString()))
				shadowOf(menu).clickOnItem(i);
		idle();
	}

	/** From the splash: Games -> Add -> both teams -> Save; returns GameManager with the list reloaded. */
	protected GameManager createGame(Baseball splash, String visitor, String home) {
		GameManager games = clickToStart(splash, R.id.btnGameManager);
		games.findViewById(R.id.rightbutton).performClick();
		Intent newIntent = shadowOf(games).peekNextStartedActivity();
		NewGame newGame = (NewGame) next(games);
		pickNewTeam(newGame, R.id.visitorTeam_value, visitor);
		assertFalse(newGame.findViewById(R.id.rightbutton).isEnabled());
		pickNewTeam(newGame, R.id.homeTeam_value, home);
		assertTrue(newGame.findViewById(R.id.rightbutton).isEnabled());
		click(newGame.findViewById(R.id.rightbutton));
		waitUntil(newGame::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(newGame).getResultCode());
		returnTo(games, newIntent, newGame);
		return games;
	}
}
