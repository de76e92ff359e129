/*
 * Each test plays and syncs a game, reads the customer ID shown in Options, reinstalls, and goes
 * through Options to Data sharing: the login dialog, the DataShareSelect list of shared teams and
 * games, DataShareMapping, and the import. The first test also checks that a wrong user is
 * rejected and that the server received requests at the expected endpoints, then checks the
 * imported teams and players. The second adds a column to the local game table before syncing, so
 * the shared game carries a column the reinstalled app's table lacks; the import must then report
 * a result without finishing and leave no game or home team_game row.
 */
package com.cybero.iscore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Options -> Data sharing: sign in, pick a shared game, map its teams and players, import it. */
public class ServerDataShareTest extends ServerTestCase {

	@Test
	public void importsSharedGameAfterLogin() throws Exception {
		Baseball splash = startApp();
		String guid = playAndSync(splash, "Otters", "Herons");
		String shown = ((TextView) clickToStart(splash, R.id.btnOptions).findViewById(R.id.customerID)).getText().toString();
		// The label prefix is cut off to leave the bare id that serves as the login user.
		String customerId = shown.substring("Customer ID: ".length());

		ProgramOptions options = clickToStart(reinstall(), R.id.btnOptions);
		DataSharing sharing = clickToStart(options, R.id.datasharing);
		// An unknown user gets the Login Failed alert and no next screen.
		login(sharing, "nobody0000", "secret");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Login Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(sharing).peekNextStartedActivity());

		login(sharing, customerId, "secret");
		waitUntil(() -> shadowOf(sharing).peekNextStartedActivity() != null);
		Intent selectIntent = shadowOf(sharing).peekNextStartedActivity();
		DataShareSelect select = (DataShareSelect) next(sharing);
		ListView list = select.getListView();
		// More than two rows means the list holds the teams as well as the game, not just headers
		// or a placeholder.
		waitUntil(() -> list.getCount() > 2);
		// The server records the URL each sharing request was made to, so this file shows which
		// endpoint the app called.
		assertEquals("https://leagues.scorekeeper.example/getavailabledata.php", read(SERVER_DATA.resolve("sharing-getavailabledata.php.txt")));
		ArrayList<String> names = new ArrayList<>();
		int gameRow = -1;
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Rows are either maps with a name or plain items; names are collected for the
			// message, and the game's row is the map whose game_guid matches, which must not be
			// the first row.
			names.add(item instanceof Map ? (String) ((Map<?, ?>) item).get("name") : String.valueOf(item));
			if (item instanceof Map && guid.equals(((Map<?, ?>) item).get("game_guid")))
				gameRow = i;
		}
		assertTrue(names.toString(), names.contains("Otters") && names.contains("Herons") && gameRow > 0);

		shadowOf(list).performItemClick(gameRow);
		Intent mappingIntent = shadowOf(select).peekNextStartedActivity();
		DataShareMapping mapping = (DataShareMapping) next(select);
		waitUntil(() -> mapping.getListView().getCount() > 2);
		// The mapping list starts with a team row, whose name begins with "Team: ".
		assertTrue(((Map<?, ?>) mapping.getListView().getItemAtPosition(0)).get("name").toString().startsWith("Team: "));
		assertEquals("https://leagues.scorekeeper.example/getdata.php", read(SERVER_DATA.resolve("sharing-getdata.php.txt")));
		click(mapping.findViewById(R.id.rightbutton));
		waitUntil(mapping::isFinishing);
		// The mapping's result is handed back to the select screen, and the import is checked
		// after that.
		returnTo(select, mappingIntent, mapping);

		assertNotNull(DataAccess.getGameByGuid(guid));
		// Joins each game to both its home and visitor team_game rows and to their teams.
		String teamGames = " FROM game G JOIN team_game TG ON TG.guid IN (G.home_game_guid, G.visitor_game_guid) JOIN team T ON T.guid = TG.team_guid";
		assertEquals("Otters at Herons", teams(guid));
		// 24 player_game rows across both team_game rows of the imported game.
		assertEquals(24, new Database().getRecords("SELECT PG.guid" + teamGames + " JOIN player_game PG ON PG.team_game_guid = TG.guid JOIN player P ON P.guid = PG.player_guid WHERE G.guid = ?", new String[] { guid }).size());
	}

	/** A shared game with a column this app's game table lacks (a newer app's) is reported, and no game row is half imported. */
	@Test
	public void reportsASharedGameItCannotTake() {
		Baseball splash = startApp();
		new Database().executeUpdate("ALTER TABLE game ADD COLUMN venue_nm TEXT");
		String guid = playAndSync(splash, "Otters", "Herons");
		// The home team_game guid is saved before the reinstall so that row can be checked for
		// afterward.
		String homeGame = (String) game(guid).get("home_game_guid");
		String customerId = ((TextView) clickToStart(splash, R.id.btnOptions).findViewById(R.id.customerID)).getText().toString().substring("Customer ID: ".length());
		DataSharing sharing = clickToStart(clickToStart(reinstall(), R.id.btnOptions), R.id.datasharing);
		login(sharing, customerId, "secret");
		waitUntil(() -> shadowOf(sharing).peekNextStartedActivity() != null);
		DataShareSelect select = (DataShareSelect) next(sharing);
		ListView list = select.getListView();
		waitUntil(() -> list.getCount() > 2);
		int row = 0;
		// The game's row is found as the first one whose string form contains the guid.
		while (!String.valueOf(list.getItemAtPosition(row)).contains(guid))
			row++;
		shadowOf(list).performItemClick(row);
		DataShareMapping mapping = (DataShareMapping) next(select);
		waitUntil(() -> mapping.getListView().getCount() > 2);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(mapping.findViewById(R.id.rightbutton));
		// The alert is compared with the one that existed before the click, so an earlier alert
		// cannot satisfy the wait.
		waitUntil(() -> mapping.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals("Import Result", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(mapping.isFinishing());
		// Neither the game row nor the home team_game row exists, so nothing of the game was half
		// imported.
		assertNull(game(guid));
		assertNull(new Database().getRecord("SELECT guid FROM team_game WHERE guid = ?", new String[] { homeGame }));
	}

	/** Types into the login dialog that the "get web database" row opens and taps OK. */
	private void login(DataSharing sharing, String user, String password) {
		click(sharing.findViewById(R.id.getWeb));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.user)).setText(user);
		((EditText) dialog.findViewById(R.id.pwd)).setText(password);
		click(dialog.findViewById(R.id.ok));
	}
}
