/*
 * Sends four e-mails through the server's mail scripts and checks the message file written to the
 * outbox folder for each address: the game from GameInfo, a player card reached through the team
 * roster, team stats from the menu, and the game link from scoring settings. Each message begins
 * with an endpoint line and carries fields as lines in the form "name: value", so fields are
 * matched as whole lines. send fills the address in the e-mail dialog and taps Send.
 */
package com.cybero.iscore;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-mails through the server's mail scripts, written to its outbox. */
public class ServerEmailTest extends ServerTestCase {

	@Test
	public void emailsGameScorecardPlayerCardTeamStatsAndGameLink() throws Exception {
		Baseball splash = startApp();
		String guid = playGame(splash, "Otters", "Herons");
		GameManager games = clickToStart(splash, R.id.btnGameManager);
		shadowOf(games.getListView()).performItemClick(0);
		GameInfo info = (GameInfo) next(games);

		click(info.findViewById(R.id.leftToolbarbutton));
		// An empty address gives the failure toast first; the same button then sends to a real
		// address.
		send(ShadowDialog.getLatestDialog(), "");
		waitUntil(() -> "Email: Failed to send email - please try again later".equals(ShadowToast.getTextOfLatestToast()));
		click(info.findViewById(R.id.leftToolbarbutton));
		send(ShadowDialog.getLatestDialog(), "scorer.one@example.org");
		waitUntil(() -> "Email: Email sent".equals(ShadowToast.getTextOfLatestToast()));
		Path mail = outbox("scorer.one@example.org");
		String message = read(mail.resolve("message.txt"));
		assertTrue(message, message.startsWith("endpoint: http://www.mailserver.example/amazonemail/email/email_game_baseball.php\n"));
		// Each field must appear as a complete line, enclosed in newlines, so a longer value
		// cannot match by prefix.
		for (String field : new String[] { "gg: " + guid, "sport: baseball", "boxscore: 1", "pdf: 1", "excel: 1", "h: 1", "v: 1" })
			assertTrue(field, message.contains("\n" + field + "\n"));
		// (?s) lets .* run across lines, while [^\n]* keeps the GAME element and its visitor team
		// name on the xml line.
		assertTrue(message.matches("(?s).*\nxml: <DATA><GAME [^\n]*vtn=\"Otters\".*"));
		assertTrue(Files.size(mail.resolve("scorecard.pdf")) > 0);

		TeamManager teams = clickToStart(splash, R.id.btnTeamManager);
		ListView teamRows = teams.getListView();
		// Only map rows are compared, and the Herons row is clicked to open its TeamInfo.
		for (int i = 0; i < teamRows.getCount(); i++)
			if (teamRows.getItemAtPosition(i) instanceof java.util.Map && "Herons".equals(((java.util.Map<?, ?>) teamRows.getItemAtPosition(i)).get("name")))
				shadowOf(teamRows).performItemClick(i);
		TeamInfo team = (TeamInfo) next(teams);
		Roster roster = clickToStart(team, R.id.roster);
		shadowOf(roster.getListView()).performItemClick(0);
		PlayerStatsViewer card = clickToStart((RosterPlayerInfo) next(roster), R.id.leftToolbarbutton);
		click(card.findViewById(R.id.leftToolbarbutton));
		send(ShadowDialog.getLatestDialog(), "parent.three@example.org");
		waitUntil(() -> "Email: Email sent to parent.three@example.org".equals(ShadowToast.getTextOfLatestToast()));
		message = read(outbox("parent.three@example.org").resolve("message.txt"));
		assertTrue(message, message.startsWith("endpoint: http://www.stats-mailer.example/amazonemail/email/email_playercard.php\n"));
		// The STAT element must name the game just played, read from the game row by guid.
		assertTrue(message, message.matches("(?s).*\nxml: <DATA [^\n]*<PLAYER [^>]*name=\"Player 1\".*<STAT [^>]*game_nm=\"" + game(guid).get("game_nm") + "\".*"));

		TeamStatsViewer teamStats = clickToStart(team, R.id.leftToolbarbutton);
		// The team stats e-mail is reached by passing the menu item straight to
		// onOptionsItemSelected.
		teamStats.onOptionsItemSelected(new RoboMenuItem(R.id.menuEmail));
		send(ShadowDialog.getLatestDialog(), "league.four@example.org");
		waitUntil(() -> "Email: Email sent to league.four@example.org".equals(ShadowToast.getTextOfLatestToast()));
		message = read(outbox("league.four@example.org").resolve("message.txt"));
		assertTrue(message, message.startsWith("endpoint: https://stats-mail.example/amazonemail/email/email_stats.php\n"));
		assertTrue(message, message.matches("(?s).*\nxml: <DATA [^\n]*<TEAM hv='h' [^>]*team_nm='Herons'.*"));

		ScoringActivity scoring = clickToStart(info, R.id.rightbutton);
		click(scoring.findViewById(R.id.settingsButton));
		// The option is picked by its label text rather than by its position.
		choose(scoring.getString(R.string.option_email_game_link));
		send(ShadowDialog.getLatestDialog(), "fan.two@example.org");
		waitUntil(() -> "Email sent to fan.two@example.org".equals(ShadowToast.getTextOfLatestToast()));
		message = read(outbox("fan.two@example.org").resolve("message.txt"));
		assertTrue(message, message.startsWith("endpoint: http://data.gamecast.example/emailLinks.php\n"));
		// The game link message carries the guid in lower case together with the game's name.
		assertTrue(message.contains("\nguid: " + guid.toLowerCase() + "\n") && message.contains("\ngame: " + game(guid).get("game_nm") + "\n"));
	}

	/** Fills in the e-mail dialog's address and taps Send. */
	static void send(Dialog dialog, String to) {
		((EditText) dialog.findViewById(R.id.emailTo)).setText(to);
		click(dialog.findViewById(R.id.btnSend));
	}
}
