/*
 * Checks the Tools menu's Tweet item while no Twitter session exists. The test opens scoring and
 * confirms the Twittercast activity is declared: getActivityInfo throws NameNotFoundException,
 * failing the test, if it is not. It then finds the item, taps it and checks the outcome.
 */
package com.cybero.iscore;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.cybero.iscore.util.TwitterWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Tools "Tweet" with no Twitter session: the message shows, nothing is sent, nothing opens. */
public class TweetTest extends ScoringTestCase {

	@Test
	public void tweetWithoutSessionOnlyShowsItsMessage() throws PackageManager.NameNotFoundException {
		openScoring();
		// Twittercast is registered, though nothing starts it
		scoring.getPackageManager().getActivityInfo(new ComponentName(scoring, Twittercast.class), 0);
		// This is the precondition: every later assert expects the signed-out path.
		assertFalse(TwitterWrapper.canTweet());

		tap(R.id.settingsButton);
		AlertDialog tools = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView items = tools.getListView();
		// The item is matched by its label text, not its position, so menu order does not matter.
		// If no label matches, nothing is clicked and the toast check fails.
		for (int i = 0; i < items.getCount(); i++)
			if (scoring.getString(R.string.tools_tweet).equals(items.getItemAtPosition(i).toString()))
				shadowOf(tools).clickOnItem(i);
		idle();
		assertEquals("To enable Twitter, go to the Options screen from the iScore main menu", ShadowToast.getTextOfLatestToast());
		// Null means the click started no activity.
		assertNull(shadowOf(scoring).getNextStartedActivity());
		// The current game must also report that nothing was sent.
		assertFalse(DataAccess.getCurrentGame().sendTweet());
	}
}
