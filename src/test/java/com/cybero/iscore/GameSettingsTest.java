/*
 * Checks GameSettings in two roles. Opened from NewGame's options row, it edits the app defaults
 * in SharedPreferences. Opened from the scoring screen's settings menu, it edits the current game
 * and also writes back to those defaults. The first test sets defaults and builds a game from
 * them. It then sets lineups and changes the game's settings, and delivers RESULT_OK to
 * ScoringActivity by hand before reading the game row and DataAccess's current game. The second
 * test checks that blank, non-numeric and overlong numbers leave the stored defaults unchanged.
 * value and set read and write a settings row's cell_value.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.util.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GameSettings from NewGame (the defaults) and from a game's scoring screen (the game). */
public class GameSettingsTest extends GameTestCase {

	@Test
	public void savesDefaultsAndGameSettings() {
		Baseball splash = startApp();
		GameManager games = clickToStart(splash, R.id.btnGameManager);
		games.findViewById(R.id.rightbutton).performClick();
		Intent newIntent = shadowOf(games).peekNextStartedActivity();
		NewGame newGame = (NewGame) next(games);

		newGame.findViewById(R.id.options_value).performClick();
		// The settings screen is built from NewGame's started intent with its own controller, so
		// the test decides when it pauses, stops and is destroyed.
		ActivityController<GameSettings> c = Robolectric.buildActivity(GameSettings.class, shadowOf(newGame).getNextStartedActivity()).setup();
		GameSettings defaults = c.get();
		// Nine innings is the value shown before any edit.
		assertEquals("9", value(defaults, R.id.innings));
		set(defaults, R.id.innings, "7");
		// The row with id balkPerWalk carries the label Balls per Walk, and its value is stored
		// under KEY_BALLS_FOR_WALK.
		assertEquals("Balls per Walk", ((TextView) defaults.findViewById(R.id.balkPerWalk).findViewById(R.id.cell_name)).getText().toString());
		set(defaults, R.id.balkPerWalk, "3");
		set(defaults, R.id.pitchCountWarning1, "60");
		set(defaults, R.id.pitchCountWarning2, "85");
		// The radio choices made here are ten fielders, softball mode, sounds off and verbose on,
		// which appear in that order in the joined preference string.
		click(defaults.findViewById(R.id.tenButton));
		click(defaults.findViewById(R.id.softballButton));
		click(defaults.findViewById(R.id.playSoundsGroup).findViewById(R.id.noButton));
		click(defaults.findViewById(R.id.verboseGroup).findViewById(R.id.yesButton));
		click(defaults.findViewById(R.id.rightbutton));
		assertTrue(defaults.isFinishing());
		// The full lifecycle runs before the preferences are read, so anything the screen writes
		// on closing is in place.
		c.pause().stop().destroy();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
		// Each preference is read with an empty default, so a missing one would show as an empty
		// slot between slashes.
		assertEquals("7/10/SOFTBALL/3/60/85/NO/YES", prefs.getString(AppDelegate.KEY_INNINGS, "") + "/" + prefs.getString(AppDelegate.KEY_FIELDERS, "")
				+ "/" + prefs.getString(AppDelegate.KEY_MODE, "") + "/" + prefs.getString(AppDelegate.KEY_BALLS_FOR_WALK, "")
				+ "/" + prefs.getString(AppDelegate.KEY_PITCH_COUNT_WARNING_1, "") + "/" + prefs.getString(AppDelegate.KEY_PITCH_COUNT_WARNING_2, "")
				+ "/" + prefs.getString(AppDelegate.KEY_SOUNDS_ON, "") + "/" + prefs.getString(AppDelegate.KEY_VERBOSITY, ""));

		pickNewTeam(newGame, R.id.visitorTeam_value, "Otters");
		pickNewTeam(newGame, R.id.homeTeam_value, "Herons");
		click(newGame.findViewById(R.id.rightbutton));
		waitUntil(newGame::isFinishing);
		returnTo(games, newIntent, newGame);
		// The new game takes innings and fielders from the defaults into their own columns, while
		// the mode is found inside the settings text.
		HashMap<String, Object> game = new Database().getRecord("SELECT * FROM game", new String[0]);
		assertEquals("7", game.get("innings_scheduled"));
		assertEquals("10", game.get("fielders"));
		assertTrue(((String) game.get("settings")).contains("SOFTBALL"));

		// the game's own settings, from the scoring screen's tools
		GameInfo info = openGame(games, 0).get();
		ScoringActivity scoring = clickToStart(info, R.id.rightbutton);
		Intent lineupIntent = shadowOf(scoring).peekNextStartedActivity();
		Lineup lineup = (Lineup) next(scoring);
		// The alert Lineup shows first is answered with the negative button before any player is
		// added, as in scoreGame.
		answer(DialogInterface.BUTTON_NEGATIVE);
		addLineupPlayer(lineup, "Cy", "Cole", "3", R.id.pitcherButton);
		// Switches Lineup to the visitor side; its alert is answered the same way.
		click(lineup.findViewById(R.id.visitorButton));
		answer(DialogInterface.BUTTON_NEGATIVE);
		addLineupPlayer(lineup, "Ann", "Abel", "7", R.id.pitcherButton);
		click(lineup.findViewById(R.id.leftbutton));
		returnTo(scoring, lineupIntent, lineup);

		click(scoring.findViewById(R.id.settingsButton));
		// Item 0 of the settings menu starts GameSettings for this game.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		// The started intent is kept because receiveResult below must name the same request.
		Intent settingsIntent = shadowOf(scoring).getNextStartedActivity();
		c = Robolectric.buildActivity(GameSettings.class, settingsIntent).setup();
		GameSettings settings = c.get();
		// Opened for the game, the screen starts from the game's values: 7 innings, ten fielders,
		// softball.
		assertEquals("7", value(settings, R.id.innings));
		assertEquals(R.id.tenButton, ((RadioGroup) settings.findViewById(R.id.fieldersGroup)).getCheckedRadioButtonId());
		assertEquals(R.id.softballButton, ((RadioGroup) settings.findViewById(R.id.modeGroup)).getCheckedRadioButtonId());
		set(settings, R.id.innings, "6");
		set(settings, R.id.strikesForOut, "2");
		set(settings, R.id.outsPerInning, "4");
		set(settings, R.id.startingBalls, "1");
		set(settings, R.id.startingStrikes, "1");
		click(settings.findViewById(R.id.nineButton));
		click(settings.findViewById(R.id.baseballButton));
		click(settings.findViewById(R.id.rightbutton));
		c.pause().stop().destroy();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// The result is delivered with no data intent, and idle runs before the game row is read.
		shadowOf(scoring).receiveResult(settingsIntent, Activity.RESULT_OK, null);
		idle();

		game = new Database().getRecord("SELECT * FROM game", new String[0]);
		assertEquals("6", game.get("innings_scheduled"));
		assertEquals("9", game.get("fielders"));
		com.cybero.iscore.data.GameRecord g = DataAccess.getCurrentGame();
		// The joined values are mode, balls per walk, strikes per out, outs per inning, starting
		// balls and starting strikes.
		assertEquals("BASEBALL 4 2 4 1 1", g.getSetting("game_mode") + " " + g.getBallPerWalk() + " " + g.getStrikesPerOut() + " "
				+ g.getOutsPerInning() + " " + g.getStartingBalls() + " " + g.getStartingStrikes());
		// Edits made to the game also reach the defaults: 6 innings and 2 strikes for an out.
		assertEquals("6", prefs.getString(AppDelegate.KEY_INNINGS, ""));
		assertEquals("2", prefs.getString(AppDelegate.KEY_STRIKES_FOR_OUT, ""));
	}

	@Test
	public void unreadableNumbersKeepTheirDefaults() {
		GameManager games = clickToStart(startApp(), R.id.btnGameManager);
		games.findViewById(R.id.rightbutton).performClick();
		NewGame newGame = (NewGame) next(games);
		newGame.findViewById(R.id.options_value).performClick();
		ActivityController<GameSettings> c = Robolectric.buildActivity(GameSettings.class, shadowOf(newGame).getNextStartedActivity()).setup();
		set(c.get(), R.id.innings, "");
		set(c.get(), R.id.balkPerWalk, "four");
		set(c.get(), R.id.outsPerInning, "99999999999");
		// Preferences are read after pause alone, so pause is where this screen writes them.
		c.pause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
		assertEquals("9 4 3", prefs.getString(AppDelegate.KEY_INNINGS, "") + " " + prefs.getString(AppDelegate.KEY_BALLS_FOR_WALK, "")
				+ " " + prefs.getString(AppDelegate.KEY_OUTS_PER_INNING, ""));
	}

	static String value(Activity a, int row) {
		// Each settings row is a layout whose cell_value child holds the number as text.
		return ((TextView) a.findViewById(row).findViewById(R.id.cell_value)).getText().toString();
	}

	static void set(Activity a, int row, String text) {
		((TextView) a.findViewById(row).findViewById(R.id.cell_value)).setText(text);
	}
}
