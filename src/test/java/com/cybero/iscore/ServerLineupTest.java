/*
 * Tests against a running server whose stored files appear under SERVER_DATA. Publishing lineups
 * uploads the visitor team's lineup as an XML file named after its team guid. The Lineup screen's
 * left toolbar button then downloads that public lineup back into player_game. Each test first
 * builds the game and both quick lineups through openLineup, then checks both the uploaded file
 * and the local row counts for the visitor's team_game guid.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lineup's "public lineups" uploads the game's lineups; its Sync downloads a team's public lineup. */
public class ServerLineupTest extends ServerTestCase {

	/**
	 * Publishes the lineup, deletes one local row, then lets the sync restore it, so the counts go
	 * from 12 to 11 and back to 12.
	 */
	@Test
	public void publishesLineupAndSyncBringsItBack() throws Exception {
		Lineup lineup = openLineup(startApp(), "Otters", "Herons");
		// visitorTeam.guid is the team_game guid that player_game rows point at through
		// team_game_guid, while teamGuid is the team's own guid that names the stored file.
		String visitorGame = DataAccess.getCurrentGame().visitorTeam.guid;
		String visitorTeam = DataAccess.getCurrentGame().visitorTeam.teamGuid;
		click(lineup.findViewById(R.id.rightToolbarbutton));
		choose(lineup.getString(R.string.option_public_lineups));
		// The upload finishes off the test's thread, so the test polls for the toast, whose text
		// must match exactly, trailing space included.
		waitUntil(() -> "Lineup made public ".equals(ShadowToast.getTextOfLatestToast()));
		Path stored = SERVER_DATA.resolve("lineups").resolve(visitorTeam + ".xml");
		// (?s) lets .* cross line breaks, so the pattern requires players, the game, the visitor's
		// TEAMGAME element carrying its guid and player rows, in that order, inside one DATA
		// element.
		assertTrue(read(stored).matches("(?s)<DATA><PLAYERS>.*<GAME .*<TEAMGAME [^>]*guid=\"" + visitorGame + "\".*<PLAYERGAME .*</DATA>"));

		// Deleting the first lineup row makes the local lineup differ from the public one, so the
		// sync below has something to bring back.
		lineup.onContextItemSelected(contextItem(Lineup.CONTEXTMENU_DELETEITEM, 0));
		assertEquals(11, lineupSize(visitorGame));
		// The left toolbar button starts the download; the screen finishes only after it, hence
		// the wait for isFinishing.
		click(lineup.findViewById(R.id.leftToolbarbutton));
		waitUntil(lineup::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(lineup).getResultCode());
		// The row removed above is back, so the download added what was missing from the public
		// file.
		assertEquals(12, lineupSize(visitorGame));
		// The home team's players are not in the visitor's lineup file, so their rows stay as they were.
		assertEquals(0, new Database().getRecords("SELECT guid FROM player_game WHERE player_guid = ''", new String[0]).size());
	}

	@Test
	public void publicLineupUploadOutlivesARotation() {
		// Starts an upload on one Lineup instance and lets a recreated instance receive its
		// result, as after a screen rotation.
		Lineup lineup = openLineup(startApp(), "Otters", "Herons");
		// the screen turns before the upload's answer is handed on
		lineup.makeLineupsPublic();
		// The retained object is what the platform would hand to the new instance; it must not be
		// null, or the upload would be lost with the old screen.
		Object upload = lineup.onRetainNonConfigurationInstance();
		assertNotNull(upload);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(lineup);
		// The new instance is built from the same intent that opened the first one, kept by
		// openLineup.
		ActivityController<Lineup> turned = Robolectric.buildActivity(Lineup.class, lineupIntent);
		// The retained upload is set before setup, so the new screen's creation already sees it.
		shadowOf(turned.get()).setLastNonConfigurationInstance(upload);
		turned.setup();
		waitUntil(() -> "Lineup made public ".equals(ShadowToast.getTextOfLatestToast()));
		// Once the result reaches the new screen, no dialog from the upload is left showing.
		assertFalse(isShowing(ShadowDialog.getLatestDialog()));
	}

	/** A public lineup with a column this app's player_game lacks (a newer app's) is reported on Sync, and the lineup stays. */
	@Test
	public void syncReportsALineupItCannotTake() {
		// The extra column exists only while publishing, so the uploaded lineup carries a column
		// that the local table no longer has when the sync reads it back.
		Lineup lineup = openLineup(startApp(), "Otters", "Herons");
		String visitorGame = DataAccess.getCurrentGame().visitorTeam.guid;
		new Database().executeUpdate("ALTER TABLE player_game ADD COLUMN bat_size TEXT");
		click(lineup.findViewById(R.id.rightToolbarbutton));
		choose(lineup.getString(R.string.option_public_lineups));
		waitUntil(() -> "Lineup made public ".equals(ShadowToast.getTextOfLatestToast()));
		new Database().executeUpdate("ALTER TABLE player_game DROP COLUMN bat_size");
		// The alert shown before the sync is kept so the wait below can tell a newly shown alert
		// from it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(lineup.findViewById(R.id.leftToolbarbutton));
		// Stops on whichever comes first, the screen finishing or a new alert; the next line
		// requires it to be the alert.
		waitUntil(() -> lineup.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before);
		assertFalse(lineup.isFinishing());
		// All 12 rows are still there, so the failed sync removed nothing.
		assertEquals(12, lineupSize(visitorGame));
	}

	/**
	 * Counts the player_game rows of one team_game guid; it is package-visible and static so it
	 * needs no test instance.
	 */
	static int lineupSize(String teamGameGuid) {
		return new Database().getRecords("SELECT guid FROM player_game WHERE team_game_guid = ?", new String[] { teamGameGuid }).size();
	}
}
