/*
 * Manages players from the start screen: adds one through PlayerInfo, edits it, links and unlinks
 * its league in PlayerLeaguePicker, then deletes two players. A Coast League, two teams and one
 * game between them are set up first, so Kim has played a game and the new player has not. Each
 * save returns to the manager through TeamTest.saveBack, after which the list rows are checked.
 * The outcome of a delete depends on whether the player took part in a game.
 */
package com.cybero.iscore;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.LeagueRecord;
import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.TeamRecord;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add, edit, link and delete players from the start screen. */
public class PlayerTest extends AppTestCase {

	static HashMap<String, Object> player(String last) {
		// Looks a player up by last name; the tests use a null result to prove a row is gone.
		return new Database().getRecord("SELECT * FROM player WHERE last_nm = ?", new String[] { last });
	}

	private void delete(PlayerManager players, int position) {
		// Chooses menu item id 0 on the given row and confirms the dialog; idle lets the delete
		// finish before the tables are read.
		players.onContextItemSelected(contextItem(0, position));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void addEditLinkDelete() {
		Baseball splash = startApp();
		DataAccess.getDataAccess().addLeague(new LeagueRecord("", "Coast League", 1));
		String coast = (String) new Database().getRecord("SELECT guid FROM league WHERE name = ?", new String[] { "Coast League" }).get("guid");
		TeamRecord gulls = TeamMergeTest.addTeam("Harbor Gulls");
		PlayerRecord kim = TeamMergeTest.addPlayer(gulls, "Bo", "Kim", 12);
		DataAccess.getDataAccess().addGame(new GameRecord(), gulls, TeamMergeTest.addTeam("Pine Owls"));

		PlayerManager players = clickToStart(splash, R.id.btnPlayerManager);
		PlayerInfo info = clickToStart(players, R.id.rightbutton);
		// For a new player opened from this manager, the number and league rows are hidden.
		assertEquals(View.GONE, info.findViewById(R.id.playernumber).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.league).getVisibility());
		TeamTest.type(info, R.id.firstname, "Ann");
		TeamTest.type(info, R.id.lastname, "Diaz");
		((RadioGroup) info.findViewById(R.id.batsGroup)).check(R.id.batsLeftButton);
		((RadioGroup) info.findViewById(R.id.throwsGroup)).check(R.id.throwsBothButton);
		TeamTest.saveBack(players, info);
		HashMap<String, Object> diaz = player("Diaz");
		assertEquals("Ann", diaz.get("first_nm"));
		// The radio choices are stored as single letters: "l" for bats left and "b" for throws
		// both. A player added here has is_temp "0".
		assertEquals("l", diaz.get("bats"));
		assertEquals("b", diaz.get("throws"));
		assertEquals("0", diaz.get("is_temp"));
		String guid = (String) diaz.get("guid");
		// The new player is linked to two leagues, Coast League's link among them, as the picker
		// later shows.
		assertEquals(2, new Database().getRecords("SELECT * FROM player_league WHERE player_guid = ?", new String[] { guid }).size());
		ListView list = players.getListView();
		// Row 0 is the letter header "D", and the player's row follows at index 1.
		assertEquals("D", list.getAdapter().getItem(0));
		assertEquals("Ann Diaz", ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("name"));

		// edit, then unlink and link the league
		shadowOf(list).performItemClick(1);
		info = (PlayerInfo) next(players);
		TeamTest.type(info, R.id.firstname, "Anna");
		((RadioGroup) info.findViewById(R.id.throwsGroup)).check(R.id.throwsRightButton);
		// The picker changes the player's league links as soon as a row is clicked, before the
		// player is saved: one click removes Coast's link and a second restores it.
		PlayerLeaguePicker leagues = clickToStart(info, R.id.league);
		assertEquals("Coast League", leagues.getListView().getAdapter().getItem(0));
		assertTrue(leagues.getListView().isItemChecked(0));
		shadowOf(leagues.getListView()).performItemClick(0);
		assertNull(new Database().getRecord("SELECT * FROM player_league WHERE player_guid = ? AND league_guid = ?", new String[] { guid, coast }));
		shadowOf(leagues.getListView()).performItemClick(0);
		assertEquals(2, new Database().getRecords("SELECT * FROM player_league WHERE player_guid = ?", new String[] { guid }).size());
		TeamTest.saveBack(players, info);
		assertEquals("Anna", player("Diaz").get("first_nm"));
		assertEquals("r", player("Diaz").get("throws"));
		assertEquals("Anna Diaz", ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("name"));

		// rows: D, Anna Diaz, K, Bo Kim. Kim played a game: marked deleted; Diaz did not: removed
		delete(players, 3);
		// Kim is kept with is_deleted "1", but his team_player rows are removed.
		assertEquals("1", player("Kim").get("is_deleted"));
		assertEquals(0, new Database().getRecords("SELECT * FROM team_player WHERE player_guid = ?", new String[] { kim.guid }).size());
		delete(players, 1);
		assertNull(player("Diaz"));
		assertEquals(0, new Database().getRecords("SELECT * FROM player_league WHERE player_guid = ?", new String[] { guid }).size());
		// After both deletes the list has no rows, not even the letter headers.
		assertEquals(0, list.getAdapter().getCount());
	}
}
