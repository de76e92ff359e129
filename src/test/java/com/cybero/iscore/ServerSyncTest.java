/*
 * Tests that a finished game is sent to the server only when the sync mode allows it. The test
 * plays a game, then presses the mode buttons on the synchronization screen one at a time. After
 * each press it checks both the game row's last_sync_dt and whether the server's games folder
 * holds a folder for the game's guid. Robolectric's connectivity shadow turns Wi-Fi on between the
 * two Wi-Fi-only presses. The HTML of the screen's WebView is checked before and after the send.
 */
package com.cybero.iscore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Options -> Synchronization sends the finished game's zip to the server: not in mode
 * "never", and in "Wi-Fi only" only once Wi-Fi is connected.
 */
public class ServerSyncTest extends ServerTestCase {

	@Test
	public void finishedGameReachesServerOnlyWhenModeAllows() throws Exception {
		Baseball splash = startApp();
		String guid = playGame(splash, "Otters", "Herons");
		Path stored = SERVER_DATA.resolve("games").resolve(guid);
		ProgramOptions options = clickToStart(splash, R.id.btnOptions);

		SynchronizerView sync = clickToStart(options, R.id.synchronization);
		// Before any mode allows sending, the page lists this game under the queued heading.
		assertTrue(page(sync).matches("(?s).*Queued for Sending</h2>.*Otters at Herons.*Waiting for Game Over.*"));
		click(sync.findViewById(R.id.neverButton));
		// idle lets any send that the button could start run to the end before the test checks
		// that nothing arrived.
		idle();
		assertNull(game(guid).get("last_sync_dt"));
		assertFalse(Files.exists(stored));

		click(sync.findViewById(R.id.wifiOnlyButton));
		idle();
		assertNull(game(guid).get("last_sync_dt"));
		assertFalse(Files.exists(stored));

		ConnectivityManager network = (ConnectivityManager) sync.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected Wi-Fi one, so pressing Wi-Fi only again can send.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		click(sync.findViewById(R.id.wifiOnlyButton));
		// The send runs off the test's thread; a set last_sync_dt marks it done.
		waitUntil(() -> game(guid).get("last_sync_dt") != null);
		assertTrue(read(stored.resolve("datashare.xml")).contains("game_nm=\"" + game(guid).get("game_nm") + "\""));
		// Each of these files must exist in the stored game folder and be non-empty; the file name
		// is the assertion's message.
		for (String f : new String[] { "metadata.txt", "lineup.txt", "iscorecast.txt", "scorecard.pdf" })
			assertTrue(f, Files.size(stored.resolve(f)) > 0);
		assertTrue(read(stored.resolve("upload.properties")).contains("gg=" + guid));

		// Opening the screen again reloads its page, now with no queued game and this game under
		// the sent heading.
		sync = clickToStart(options, R.id.synchronization);
		assertTrue(page(sync).matches("(?s).*No queued games.*Already Sent</h2>.*Otters at Herons.*"));
	}

	/**
	 * Returns the HTML last given to the screen's WebView through loadData, as Robolectric's
	 * WebView shadow records it.
	 */
	static String page(SynchronizerView sync) {
		return shadowOf((WebView) sync.findViewById(R.id.webview)).getLastLoadData().data;
	}
}
