/*
 * Drives the launch counter and first-launch date in the "apprater" shared preferences through
 * repeated launcher starts of Baseball, checking when the rate dialog shows and how each of its
 * three buttons postpones or ends it. Each test seeds both values directly. start() builds the
 * activity and waits out the start-up progress dialog, rateDialogShows() checks the latest
 * dialog's title, and button() finds a choice by its label.
 */
package com.cybero.iscore;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rate dialog: after 7 launches and 3 days; "Remind me later" brings it back, "No, thanks" ends it. */
public class RaterTest extends AppTestCase {

	@Test
	public void rateDialogAfterLaunchesAndDays() {
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		// Five seeded launches with the first launch four days back: the next start makes 6, one
		// short of seven, though the day condition is already met.
		rater.edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();

		start();
		assertEquals(6, rater.getLong("launch_count", 0));
		assertFalse(rateDialogShows());

		start();
		assertTrue(rateDialogShows());
		click(button("Remind me later"));
		assertFalse(rateDialogShows());

		// After "Remind me later" the counter keeps running, and the dialog is back on launch 8
		// without seven more launches.
		start();
		assertEquals(8, rater.getLong("launch_count", 0));
		assertTrue(rateDialogShows());
		click(button("No, thanks"));
		assertTrue(rater.getBoolean("dontshowagain", false));

		start();
		assertFalse(rateDialogShows());
		// Once dontshowagain is set the counter stays at 8, so later starts are no longer counted.
		assertEquals(8, rater.getLong("launch_count", 0));
	}

	@Test
	public void notBeforeThreeDays() {
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		rater.edit().putLong("launch_count", 20).putLong("date_firstlaunch", System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000).commit();
		start();
		assertFalse(rateDialogShows());
	}

	@Test
	public void rateWithNoStoreAppStillEndsIt() {
		// With activity checking on, Robolectric throws when no activity handles a started intent,
		// so the rate button meets the case of no store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		rater.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
		start();
		assertTrue(rateDialogShows());
		click(button("Rate iScore Baseball"));
		assertFalse(rateDialogShows());
		assertTrue(rater.getBoolean("dontshowagain", false));
	}

	/** Starts Baseball as the launcher does and waits for its start-up task (the rate dialog may follow at once). */
	private static void start() {
		Robolectric.buildActivity(Baseball.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// All shown dialogs are scanned, not only the latest, so a progress dialog behind a later
		// one still holds the wait.
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	private static boolean rateDialogShows() {
		Dialog d = ShadowDialog.getLatestDialog();
		return isShowing(d) && "Rate iScore Baseball".equals(String.valueOf(shadowOf(d).getTitle()));
	}

	private static Button button(String text) {
		// Buttons are looked for among the children of the content frame's first child only;
		// anything nested deeper ends in the AssertionError below.
		ViewGroup ll = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ll = (ViewGroup) ll.getChildAt(0);
		for (int i = 0; i < ll.getChildCount(); i++)
			if (ll.getChildAt(i) instanceof Button && text.equals(((Button) ll.getChildAt(i)).getText().toString()))
				return (Button) ll.getChildAt(i);
		throw new AssertionError("no button " + text);
	}
}
