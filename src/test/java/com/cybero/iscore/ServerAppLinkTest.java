/*
 * Plays and syncs a game, reinstalls so the game exists only on the server, and then opens a
 * browsable VIEW intent for the game's scorekeeping link. The first test checks that Baseball is
 * the only activity that resolves the link, that it imports the game and starts GameManager with
 * the guid, and that GameManager then opens GameInfo with that game current. The second test gives
 * a guid the server doesn't have and expects a Failure alert with no activity started.
 */
package com.cybero.iscore;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cybero.iscore.util.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A scorekeeping link opens Baseball, which imports that game and opens it in GameManager. */
public class ServerAppLinkTest extends ServerTestCase {

	@Test
	public void linkImportsGameAndOpensIt() {
		String guid = playAndSync(startApp(), "Otters", "Herons");
		reinstall();

		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://diamondapp.example/baseball/scorekeeping/" + guid + "/1"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		List<ResolveInfo> handlers = Utility.getContext().getPackageManager().queryIntentActivities(link, 0);
		// Exactly one resolved activity shows that the manifest filter matches this link and
		// nothing else in the app does.
		assertEquals(1, handlers.size());
		assertEquals(Baseball.class.getName(), handlers.get(0).activityInfo.name);

		Baseball splash = Robolectric.buildActivity(Baseball.class, link).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The wait needs both conditions because the loading dialog can close before the next
		// activity is queued; peeking leaves the intent in place for next(splash).
		waitUntil(() -> !loading.isShowing() && shadowOf(splash).peekNextStartedActivity() != null);
		Intent opened = shadowOf(splash).peekNextStartedActivity();
		assertEquals(guid, opened.getStringExtra("importedGameGuid"));
		GameManager games = (GameManager) next(splash);
		GameInfo info = (GameInfo) next(games);
		// GameInfo is opened for the imported game, so that game is current and its teams come
		// from the imported rows.
		assertEquals(guid, DataAccess.getCurrentGame().guid);
		assertNotNull(DataAccess.getGameByGuid(guid));
		assertEquals("Otters at Herons", teams(guid));
	}

	@Test
	public void linkToUnknownGameShowsFailure() {
		startApp();
		Baseball splash = Robolectric.buildActivity(Baseball.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://diamondapp.example/baseball/scorekeeping/no-such-game/1"))).setup().get();
		waitUntil(() -> "Failure".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertEquals("Unable to import the game - please try again later", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A failed import must not move on from the splash screen.
		assertNull(shadowOf(splash).peekNextStartedActivity());
	}
}
