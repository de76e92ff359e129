/*
 * Checks the start screen on first run: the version label, the seeded "ALL" league being active,
 * and the help dialog. It then turns that league off in the league manager and checks that Team
 * Manager shows the league problem alert instead of opening a screen.
 */
package com.cybero.iscore;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen: splash, database verified on first run, help, leagues and the league check. */
public class StartTest extends AppTestCase {

	@Test
	public void startsAtSplashAndChecksLeagues() {
		Baseball splash = startApp();
		assertEquals("v1.0", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
		// active comes back from the database as the string "1", not a number.
		assertEquals("1", new Database().getRecord("SELECT active FROM league WHERE guid = ?", new String[] { "ALL" }).get("active"));

		click(splash.findViewById(R.id.imgHelp));
		assertEquals(splash.getString(R.string.splash_help_title),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());

		LeagueManager leagues = clickToStart(splash, R.id.btnLeagueManager);
		ListView list = leagues.getListView();
		// The first list row is the "ALL" league, checked because it is active; clicking it turns
		// it off in the database.
		assertTrue(list.isItemChecked(0));
		shadowOf(list).performItemClick(0);
		assertEquals("0", new Database().getRecord("SELECT active FROM league WHERE guid = ?", new String[] { "ALL" }).get("active"));

		click(splash.findViewById(R.id.btnTeamManager));
		// With no active league, Team Manager opens no screen and shows an alert instead.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals(splash.getString(R.string.league_problem_alert),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
	}
}
