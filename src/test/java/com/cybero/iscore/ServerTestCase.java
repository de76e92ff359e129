package com.cybero.iscore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.cybero.iscore.util.Utility;

import org.junit.After;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the server tests share: a game played and ended through the app's own screens, the
 * app installed afresh, and what the replacement server stored (its data folder, its pages).
 */
public abstract class ServerTestCase extends GameTestCase {

	/** The replacement server's data folder (stubs/server/run.sh). */
	protected static final Path SERVER_DATA = Paths.get("target/server/data").toAbsolutePath();

	/** The scoring screen of the game that openLineup made, and the Lineup intent it started. */
	protected ScoringActivity scoring;
	protected Intent lineupIntent;

	/** When the test started: older outbox messages are not its own. */
	private final long testStart = System.currentTimeMillis() - 1000;

	/** The sync mode is cached in a static field that outlives one test's preferences. */
	@After
	public void forgetSyncMode() {
		Baseball.m_sync_mode = 0;
	}

	protected static HashMap<String, Object> game(String guid) {
		return new Database().getRecord("SELECT * FROM game WHERE guid = ?", new String[] { guid });
	}

	/** Answers Lineup's empty-lineup prompt with Yes and creates the quick roster it offers. */
	private void quickLineup(Lineup lineup) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent started = shadowOf(lineup).peekNextStartedActivity();
		QuickRoster quick = (QuickRoster) next(lineup);
		click(quick.findViewById(R.id.rightbutton));
		waitUntil(quick::isFinishing);
		returnTo(lineup, started, quick);
	}

	/**
	 * From the splash: a new game, GameInfo's Play, and on the Lineup screen that the scoring
	 * screen opens, quick lineups for both teams. Returns that Lineup screen.
	 */
	protected Lineup openLineup(Baseball splash, String visitor, String home) {
		GameManager games = createGame(splash, visitor, home);
		shadowOf(games.getListView()).performItemClick(0);
		GameInfo info = (GameInfo) next(games);
		scoring = clickToStart(info, R.id.rightbutton);
		lineupIntent = shadowOf(scoring).peekNextStartedActivity();
		Lineup lineup = (Lineup) next(scoring);
		quickLineup(lineup);
		click(lineup.findViewById(R.id.visitorButton));
		quickLineup(lineup);
		return lineup;
	}

	/**
	 * From the splash: the lineups as in openLineup, then Play Ball and End Game from the scoring
	 * menu; waits until the stats are archived. Returns the game's guid.
	 */
	protected String playGame(Baseball splash, String visitor, String home) {
		Lineup lineup = openLineup(splash, visitor, home);
		String guid = DataAccess.getCurrentGame().guid;
		click(lineup.findViewById(R.id.leftbutton));
		returnTo(scoring, lineupIntent, lineup);
		click(scoring.findViewById(R.id.btnPlayBall));
		click(scoring.findViewById(R.id.miscButton));
		choose(scoring.getString(R.string.option_end_game));
		waitUntil(() -> Double.parseDouble(String.valueOf(game(guid).get("last_update_dt"))) > 0);
		return guid;
	}

	/** Answers the confirmation alert with the given title with Yes. */
	protected static void yes(String title) {
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(confirm).getTitle().toString());
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Picks the item with this label in the list dialog shown last. */
	protected static void choose(String label) {
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (label.equals(items.getItemAtPosition(i).toString()))
				shadowOf(menu).clickOnItem(i);
		idle();
	}

	/**
	 * Options -> Synchronization -> "anytime", then plays a game: the sync that follows the stats
	 * archive sends it. Returns the synced game's guid.
	 */
	protected String playAndSync(Baseball splash, String visitor, String home) {
		ProgramOptions options = clickToStart(splash, R.id.btnOptions);
		click(clickToStart(options, R.id.synchronization).findViewById(R.id.anyButton));
		String guid = playGame(splash, visitor, home);
		waitUntil(() -> game(guid).get("last_sync_dt") != null);
		return guid;
	}

	/** The app installed afresh on the same phone: no database, no settings (the device id file stays). */
	protected Baseball reinstall() {
		DataAccess.getDataAccess().resetAll();
		MyApp.setCurrentGame(null);
		new java.io.File(new Database().getDatabaseFilename()).delete();
		android.preference.PreferenceManager.getDefaultSharedPreferences(Utility.getContext()).edit().clear().commit();
		Baseball.m_sync_mode = 0;
		return startApp();
	}

	/** GETs a page from the replacement server, as the app's WebView would. */
	protected static String fetch(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The value that a discover page's getResult() returns: the JavaScript string literal in it, decoded. */
	protected static String getResult(String page) {
		String start = "function getResult() { return \"";
		int from = page.indexOf(start);
		if (from < 0)
			throw new AssertionError("no getResult() in " + page);
		StringBuilder sb = new StringBuilder();
		String s = page.substring(from + start.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"')
				break;
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			c = s.charAt(++i);
			if (c == 'n') sb.append('\n');
			else if (c == 't') sb.append('\t');
			else if (c == 'u') { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
			else sb.append(c);
		}
		return sb.toString();
	}

	/** The message the server wrote into its outbox for this recipient during this test (waits for it). */
	protected Path outbox(String to) {
		Path[] found = new Path[1];
		waitUntil(() -> {
			try (java.util.stream.Stream<Path> s = Files.list(SERVER_DATA.resolve("outbox"))) {
				for (Path p : (Iterable<Path>) s::iterator)
					if (p.toFile().lastModified() >= testStart && read(p.resolve("message.txt")).contains(": " + to + "\n"))
						found[0] = p;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** "Visitor at Home": the team names of a game as its team_game rows link them. */
	protected static String teams(String gameGuid) {
		return (String) new Database().getRecord("SELECT V.team_nm || ' at ' || H.team_nm AS teams FROM game G"
				+ " JOIN team_game VG ON VG.guid = G.visitor_game_guid JOIN team V ON V.guid = VG.team_guid"
				+ " JOIN team_game HG ON HG.guid = G.home_game_guid JOIN team H ON H.guid = HG.team_guid WHERE G.guid = ?", new String[] { gameGuid }).get("teams");
	}

	protected static String read(Path p) throws Exception {
		return new String(Files.readAllBytes(p), "UTF-8");
	}
}
