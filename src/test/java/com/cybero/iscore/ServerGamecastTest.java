/*
 * Plays a game and checks the gamecast files on the server: metadata naming both teams, update 0
 * with the game start and lineup events, and update 1 with the game end. The game-end file is then
 * deleted and GameInfo's list rows are used first to re-send the whole game, which recreates that
 * file, and then to delete the gamecast, which removes its folder.
 */
package com.cybero.iscore;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** i-Scorecast: scoring posts each update and the metadata; GameInfo re-sends the whole game and deletes it. */
public class ServerGamecastTest extends ServerTestCase {

	@Test
	public void scoringPostsUpdatesAndGameInfoSyncsAndDeletes() throws Exception {
		Baseball splash = startApp();
		String guid = playGame(splash, "Otters", "Herons");
		Path cast = SERVER_DATA.resolve("gamecast").resolve(guid);
		String metadata = read(cast.resolve("metadata.xml"));
		assertTrue(metadata, metadata.startsWith("<METADATA sport='baseball'") && metadata.contains("htn='Herons' vtn='Otters'"));
		assertTrue(read(cast.resolve("update-000000.xml")).matches("<UPDATE ts='[^']*' index='0' .*<EVENT type='GS' .*<EVENT type='LINEUP' .*"));
		Path gameEnd = cast.resolve("update-000001.xml");
		assertTrue(read(gameEnd).matches("<UPDATE ts='[^']*' index='1' .*<EVENT type='GE' .*"));

		// The game-end update is deleted so the resync has to write it again.
		Files.delete(gameEnd);
		GameManager games = clickToStart(splash, R.id.btnGameManager);
		shadowOf(games.getListView()).performItemClick(0);
		GameInfo info = (GameInfo) next(games);
		ListView rows = (ListView) info.findViewById(R.id.gameinfo_listview);
		// The click on the row at position 29 is checked only through the sync toast and the
		// recreated file.
		shadowOf(rows).performItemClick(29);
		waitUntil(() -> "Sync Completed Successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(read(gameEnd).contains("<EVENT type='GE' "));

		shadowOf(rows).performItemClick(30);
		// idle lets the delete run before its toast and the removed folder are checked.
		idle();
		assertEquals("Scorecast deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(Files.exists(cast));
	}
}
