/*
 * Syncs a game, reinstalls, and then imports its home team from DiscoverTeam and the game itself
 * from DiscoverGame. Because the WebView runs no script here, the test fetches the pages from the
 * server, extracts what getResult() returns, and passes that to the screen's own callbacks. First
 * a HASRESULT resource load makes the import button visible, then the button's javascript URL
 * leads to onJsAlert for the team or onConsoleMessage for the game. Each import is delivered twice
 * so the second pass goes through the already-exists path.
 */
package com.cybero.iscore;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Discover a team (Team Manager) and a game (Game Manager) that another scorer shared. The
 * WebView can't run the page's script here, so the screen's own callback gets what the page's
 * getResult() returns, fetched from the server.
 */
public class ServerDiscoverTest extends ServerTestCase {

	@Test
	public void importsDiscoveredTeamAndGame() throws Exception {
		String guid = playAndSync(startApp(), "Otters", "Herons");
		// The home team's guid is read before the reinstall erases the local data.
		String teamGuid = (String) new Database().getRecord("SELECT TG.team_guid FROM game G JOIN team_game TG ON TG.guid = G.home_game_guid WHERE G.guid = ?", new String[] { guid }).get("team_guid");
		Baseball splash = reinstall();

		DiscoverTeam team = clickToStart(clickToStart(splash, R.id.btnTeamManager), R.id.leftbutton);
		ShadowWebView web = shadowOf((WebView) team.findViewById(R.id.webview));
		assertTrue(web.getLastLoadedUrl().startsWith("https://data.teamfinder.example/discover/team.php?dg="));
		String link = "https://data.teamfinder.example/discover/team.php?t=" + teamGuid;
		// The landing page must link to the team page for this guid, which is then fetched
		// directly.
		assertTrue(fetch(web.getLastLoadedUrl()).contains("team.php?t=" + teamGuid));
		String rows = getResult(fetch(link));
		// The result is tab-separated and begins with the team guid and the team name.
		assertTrue(rows, rows.startsWith(teamGuid + "\tHerons\t"));
		// Loading the HASRESULT image for the team is what shows the import button.
		web.getWebViewClient().onLoadResource((WebView) team.findViewById(R.id.webview), "https://data.teamfinder.example/discover/team/HASRESULT.gif?t=" + teamGuid);
		assertEquals(View.VISIBLE, team.findViewById(R.id.rightbutton).getVisibility());
		click(team.findViewById(R.id.rightbutton));
		// The team screen asks for the result through an alert, the game screen through
		// console.log.
		assertEquals("javascript:alert(getResult())", web.getLastLoadedUrl());
		web.getWebChromeClient().onJsAlert((WebView) team.findViewById(R.id.webview), link, rows, new JsResult(r -> { }));
		yes(team.getString(R.string.confirm_import_team));
		// The first delivery creates the team with 12 players; the second asks about the existing
		// team and updates it.
		assertEquals("Successfully added 12 players to new team 'Herons'", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// 12 team_player rows join to player rows for the team's guid.
		assertEquals(12, new Database().getRecords("SELECT * FROM team_player TP JOIN player P ON P.guid = TP.player_guid WHERE TP.team_guid = ?", new String[] { teamGuid }).size());
		web.getWebChromeClient().onJsAlert((WebView) team.findViewById(R.id.webview), link, rows, new JsResult(r -> { }));
		yes(team.getString(R.string.team_exists));
		assertEquals("Successfully updated team 'Herons'", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		DiscoverGame discover = clickToStart(clickToStart(splash, R.id.btnGameManager), R.id.leftbutton);
		web = shadowOf((WebView) discover.findViewById(R.id.webview));
		assertTrue(web.getLastLoadedUrl().startsWith("http://data.discovery.example/discover/game.php?dg="));
		link = "http://data.discovery.example/discover/game.php?g=" + guid;
		assertTrue(fetch(web.getLastLoadedUrl()).contains("game.php?g=" + guid));
		rows = getResult(fetch(link));
		web.getWebViewClient().onLoadResource((WebView) discover.findViewById(R.id.webview), "http://data.discovery.example/discover/game/HASRESULT.gif?g=" + guid);
		click(discover.findViewById(R.id.rightbutton));
		assertEquals("javascript:console.log(getResult())", web.getLastLoadedUrl());
		// The game screen takes its rows from the console message instead of an alert.
		web.getWebChromeClient().onConsoleMessage(new ConsoleMessage(rows, link, 1, ConsoleMessage.MessageLevel.LOG));
		yes(discover.getString(R.string.confirm_import_game));
		assertEquals("Import Complete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Otters at Herons", teams(guid));
		web.getWebChromeClient().onConsoleMessage(new ConsoleMessage(rows, link, 1, ConsoleMessage.MessageLevel.LOG));
		// Delivering the same game again is rejected as existing, and the game keeps 24
		// player_game rows over its two team_game rows.
		assertEquals(discover.getString(R.string.game_exists), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(24, new Database().getRecords("SELECT PG.guid FROM game G JOIN team_game TG ON TG.guid IN (G.home_game_guid, G.visitor_game_guid)"
				+ " JOIN player_game PG ON PG.team_game_guid = TG.guid WHERE G.guid = ?", new String[] { guid }).size());
	}
}
