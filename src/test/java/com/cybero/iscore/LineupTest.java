/*
 * Builds and checks both lineups of a new game on the Lineup screen opened as scoring starts, then
 * reads the roster and player_game tables. Each child screen is fetched with next after its intent
 * is peeked, and returnTo later hands the child's result back with that intent, so every peek
 * comes before its next. The first test fills the home and visitor lineups, edits, reorders and
 * deletes rows, copies a lineup to the roster, swaps teams and leaves with RESULT_OK. The second
 * uses the quick lineup for one team and gives the other team no batter, so leaving is refused.
 * The static helpers flatten query rows or list rows into comma-joined strings, so a whole order
 * is compared in one assertion.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lineups of a new game, from the scoring screen's first Lineup. */
public class LineupTest extends GameTestCase {

	@Test
	public void buildsEditsAndChecksLineups() {
		Baseball splash = startApp();
		GameInfo info = openGame(createGame(splash, "Otters", "Herons"), 0).get();
		ScoringActivity scoring = clickToStart(info, R.id.rightbutton);
		// Kept for returnTo at the end, where Lineup's result goes back to the scoring screen.
		Intent lineupIntent = shadowOf(scoring).peekNextStartedActivity();
		Lineup lineup = (Lineup) next(scoring);
		ListView list = lineup.getListView();
		assertEquals("Herons", ((TextView) lineup.findViewById(R.id.navbar_title)).getText().toString());
		// The screen asks about a quick lineup for each team it shows; switching to the visitors
		// asks again, answered at 181.
		answer(DialogInterface.BUTTON_NEGATIVE);	// no quick lineup

		addLineupPlayer(lineup, "Ann", "Abel", "7", R.id.pitcherButton);
		addLineupPlayer(lineup, "Bo", "Baker", "12", R.id.catcherButton);
		assertEquals(2, list.getCount());
		// an edit of the first row copies the lineup to the roster as any other row does
		shadowOf(list).performItemClick(0);
		Intent firstIntent = shadowOf(lineup).peekNextStartedActivity();
		LineupPlayerInfo first = (LineupPlayerInfo) next(lineup);
		click(first.findViewById(R.id.rightbutton));
		returnTo(lineup, firstIntent, first);
		// Opening and saving row 0 wrote both lineup players to the Herons roster; each entry
		// reads last name then player_position, in batting order.
		assertEquals("Abel 0,Baker 0", join(roster("Herons"), "last_nm", "player_position"));
		// With the visitors' lineup still empty, leaving is refused: the screen stays open under
		// the correction_required dialog.
		click(lineup.findViewById(R.id.leftbutton));
		assertFalse(lineup.isFinishing());
		assertEquals(lineup.getString(R.string.correction_required),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());

		click(lineup.findViewById(R.id.visitorButton));
		answer(DialogInterface.BUTTON_NEGATIVE);
		addLineupPlayer(lineup, "Cy", "Cole", "3", R.id.pitcherButton);
		addLineupPlayer(lineup, "Di", "Dunn", "4", R.id.shortStopButton);
		addLineupPlayer(lineup, "Ed", "Eck", "5", R.id.leftFieldButton);
		assertEquals("Otters", ((TextView) lineup.findViewById(R.id.navbar_title)).getText().toString());

		// edit Dunn: shortstop -> catcher, not batting
		shadowOf(list).performItemClick(1);
		Intent editIntent = shadowOf(lineup).peekNextStartedActivity();
		LineupPlayerInfo edit = (LineupPlayerInfo) next(lineup);
		click(edit.findViewById(R.id.catcherButton));
		click(edit.findViewById(R.id.battingNo));
		click(edit.findViewById(R.id.rightbutton));
		returnTo(lineup, editIntent, edit);

		// Before the drag the rows are Cole, Dunn, Eck. Moving row 2 to 0 gives Eck, Cole, Dunn,
		// and deleting row 1 removes Cole, leaving Eck, Dunn.
		drag(list, 2, 0);	// Eck leads off
		lineup.onContextItemSelected(contextItem(Lineup.CONTEXTMENU_DELETEITEM, 1));	// Cole out
		assertEquals("Eck,Dunn", names(list));
		// The batting place is empty because Dunn was set to not bat, which leaves the trailing
		// space.
		assertEquals("Dunn C ", row(list, 1));

		click(lineup.findViewById(R.id.rightToolbarbutton));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// lineup to roster
		idle();
		// Cole joined the roster on the bench when Dunn's edit copied the lineup (with confirmation)
		assertEquals("Cole 0,Eck 7,Dunn 2", join(roster("Otters"), "last_nm", "player_position"));

		click(lineup.findViewById(R.id.rightToolbarbutton));
		// Item 1 of the same menu swaps the teams: the screen shows Herons' lineup again, and the
		// current game's home team is now Otters.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// swap teams
		idle();
		assertEquals("Herons", ((TextView) lineup.findViewById(R.id.navbar_title)).getText().toString());
		assertEquals("Abel,Baker", names(list));
		assertEquals("Otters", DataAccess.getCurrentGame().homeTeam.teamName);

		// Both teams now have a batter, so leaving succeeds with RESULT_OK, and the scoring
		// screen, handed that result, stays open.
		click(lineup.findViewById(R.id.leftbutton));
		assertTrue(lineup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lineup).getResultCode());
		returnTo(scoring, lineupIntent, lineup);
		assertFalse(scoring.isFinishing());
		// After the swap, Herons are the visitors; their two player_game rows have batting_order 0
		// and 1, Abel first.
		assertEquals("Abel 0,Baker 1", join(new Database().getRecords(
				"SELECT P.last_nm, PG.batting_order FROM player_game PG JOIN player P ON P.guid = PG.player_guid WHERE PG.team_game_guid = ? ORDER BY PG.batting_order",
				new String[] { DataAccess.getCurrentGame().visitorTeam.guid }), "last_nm", "batting_order"));
	}

	@Test
	public void quickLineupAndATeamWithNoBatter() {
		Baseball splash = startApp();
		GameInfo info = openGame(createGame(splash, "Otters", "Herons"), 0).get();
		ScoringActivity scoring = clickToStart(info, R.id.rightbutton);
		Lineup lineup = (Lineup) next(scoring);
		ListView list = lineup.getListView();

		// Herons: yes to the quick lineup, 10 players of whom 8 bat
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent quickIntent = shadowOf(lineup).peekNextStartedActivity();
		QuickRoster quick = (QuickRoster) next(lineup);
		((TextView) quick.findViewById(R.id.numPlayers).findViewById(R.id.cell_value)).setText("10");
		((TextView) quick.findViewById(R.id.numBatters).findViewById(R.id.cell_value)).setText("8");
		click(quick.findViewById(R.id.rightbutton));
		// The test polls here instead of asserting right after the click, as QuickRoster does not
		// finish within the click.
		waitUntil(quick::isFinishing);
		returnTo(lineup, quickIntent, quick);
		assertEquals(10, list.getCount());
		assertEquals(8, DataAccess.getCurrentGame().homeTeam.getBatterCount());

		// Otters: one player who does not bat
		click(lineup.findViewById(R.id.visitorButton));
		answer(DialogInterface.BUTTON_NEGATIVE);
		// The add button opens a picker, whose own add button opens a new player's info. Results
		// go back innermost first: the player to the picker, then the picker to the lineup.
		lineup.findViewById(R.id.rightbutton).performClick();
		Intent pickIntent = shadowOf(lineup).peekNextStartedActivity();
		LineupPlayerPicker picker = (LineupPlayerPicker) next(lineup);
		picker.findViewById(R.id.rightbutton).performClick();
		Intent infoIntent = shadowOf(picker).peekNextStartedActivity();
		LineupPlayerInfo player = (LineupPlayerInfo) next(picker);
		((TextView) player.findViewById(R.id.lastname).findViewById(R.id.cell_value)).setText("Abel");
		click(player.findViewById(R.id.battingNo));
		click(player.findViewById(R.id.rightbutton));
		returnTo(picker, infoIntent, player);
		returnTo(lineup, pickIntent, picker);
		assertEquals(1, list.getCount());

		// Otters have a player but none batting, so leaving is refused with the batting message.
		click(lineup.findViewById(R.id.leftbutton));
		assertFalse(lineup.isFinishing());
		assertEquals("Please be sure that at least one player from each team is marked as Batting",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** A team's roster: last name and position, in batting order. */
	static ArrayList<HashMap<String, Object>> roster(String team) {
		// Joins team_player to player and team by guid and filters on team name; a name with no
		// team gives an empty list.
		return new Database().getRecords(
				"SELECT P.last_nm, TP.player_position FROM team_player TP JOIN player P ON P.guid = TP.player_guid JOIN team T ON T.guid = TP.team_guid WHERE T.team_nm = ? ORDER BY TP.batting_order",
				new String[] { team });
	}

	/**
	 * Writes each row as the value of a, a space, then the value of b, with commas between rows.
	 * Rows (Abel, 0) and (Baker, 0) give "Abel 0,Baker 0"; no rows give an empty string, and a
	 * missing key prints as "null".
	 */
	static String join(ArrayList<HashMap<String, Object>> rows, String a, String b) {
		StringBuilder sb = new StringBuilder();
		for (HashMap<String, Object> r : rows)
			sb.append(sb.length() > 0 ? "," : "").append(r.get(a)).append(' ').append(r.get(b));
		return sb.toString();
	}

	static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			sb.append(i > 0 ? "," : "").append(((com.cybero.iscore.data.PlayerGameRecord) list.getItemAtPosition(i)).getPlayerName().replaceAll(".* ", ""));
		return sb.toString();
	}

	/** A row's name, position and batting place as shown. */
	static String row(ListView list, int position) {
		// A fresh row view is built from the adapter with no view to reuse. Its label is cut like
		// names(), then joined by single spaces to the position and batting texts, so an empty
		// batting text leaves a trailing space.
		android.view.View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.label)).getText().toString().replaceAll(".* ", "") + " "
				+ ((TextView) v.findViewById(R.id.fieldPosition)).getText() + " " + ((TextView) v.findViewById(R.id.battingPosition)).getText();
	}
}
