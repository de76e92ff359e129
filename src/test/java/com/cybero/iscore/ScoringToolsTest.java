/*
 * Scores a short top of the first inning (a ball, then a single put in play with the runner held
 * up) and then drives the scoring screen's tools menu by item index: lineup, settings, inning
 * recap, pitch-by-pitch, in-game stats, notes, the visitor scorecard PDF and the exit
 * confirmation. The number of update rows is taken once the inning ends, and later steps compare
 * against it to show which tools write rows and which do not. tools and note open the menu through
 * the settings button and fill in the notes dialog, while texts and allText flatten view text into
 * strings the assertions can compare.
 */
package com.cybero.iscore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lineup and settings during the game, inning recap, pitch by pitch, stats, notes, scorecard, exit. */
public class ScoringToolsTest extends ScoringTestCase {

	@Test
	public void toolsDuringTheGame() {
		openScoring();
		tap(R.id.btnPlayBall);
		tap(R.id.ballButton);
		tap(R.id.inPlayButton);
		SafeOutView out = child();
		click(out.findViewById(R.id.btnSafeHitSingle));
		touchField(out, 60, 80);
		finishWith(out, R.id.btnNext);
		runnerDialog(R.id.btnHeldUp);
		// Ending the inning here gives the recap a finished row, and rows becomes the baseline
		// count for every later comparison.
		menu(4); // end inning
		int rows = updates().size();

		// Opened from the menu, the lineup must not be flagged as a first show, and leaving it
		// must keep the current batter and pitcher and add no update rows.
		menu(8); // the lineup, and back
		Lineup lineup = child();
		assertFalse(lineup.getIntent().getBooleanExtra("first_show", true));
		click(lineup.findViewById(R.id.leftbutton));
		back(lineup);
		assertEquals("1 Hom 1", text(R.id.currentBatterText));
		assertEquals("P   1 Vis 1", text(R.id.currentPitcherText));
		assertEquals(rows, updates().size());

		tools(0); // settings: fielder names off
		GameSettings settings = child();
		click(settings.findViewById(R.id.showNamesGroup).findViewById(R.id.noButton));
		finishWith(settings, R.id.rightbutton);
		// Choosing no for showing names hides the fielder-name overlay as INVISIBLE rather than
		// GONE.
		assertEquals(View.INVISIBLE, scoring.findViewById(R.id.viewFielderNames).getVisibility());

		tools(1); // inning recap
		InningRecap recap = (InningRecap) next(scoring);
		View row = recap.getListView().getChildAt(0);
		assertEquals(1, recap.getListView().getCount());
		// A single row for the inning just ended: top of the first, no runs, one hit from the
		// single, no errors and one left on base, the runner held up after the hit.
		assertEquals("Top 1 R 0 H 1 E 0 LOB 1", texts(row, R.id.inning, R.id.runs, R.id.hits, R.id.errors, R.id.lob));

		// The swipe brings up the selector, and the pitch-by-pitch page is read from the HTML last
		// passed to loadDataWithBaseURL, since nothing is rendered here.
		flingLeft();
		tap(R.id.selectorPitchByPitch);
		String pitches = shadowOf((WebView) scoring.findViewById(R.id.webPitchByPitch)).getLastLoadDataWithBaseURL().data;
		assertTrue(pitches, pitches.contains("Vis 1"));

		tools(5); // in-game stats
		ScoringStatsViewer stats = (ScoringStatsViewer) next(scoring);
		assertEquals(gameGuid, stats.getIntent().getStringExtra("game_guid"));
		// The stats screen shows a dialog while it loads, so its text is only read once that
		// dialog is gone.
		waitUntil(() -> !isShowing(ShadowDialog.getLatestDialog()));
		assertTrue(allText(stats.getWindow().getDecorView()).contains("Vis 1"));

		tools(4); // a note for the next update, then one added to the last update
		// nextButton puts the note on a new update row, so the count rises by one; prevButton
		// appends to the last row, so the count stays the same and that row's events hold both
		// notes in order.
		note("Rain delay", R.id.nextButton);
		assertEquals(rows + 1, updates().size());
		assertEquals("NOTES Rain delay|;", events(last().get("guid")));
		note("Resumed", R.id.prevButton);
		assertEquals(rows + 1, updates().size());
		assertEquals("NOTES Rain delay|;NOTES Resumed|;", events(last().get("guid")));

		tools(6); // visitor scorecard
		Intent view = shadowOf(scoring).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("com.cybero.iscore.provider", view.getData().getAuthority());
		// The scorecard is written under the app's external files directory and opened through the
		// app's content provider, so the test checks both the VIEW intent and that the file is not
		// empty.
		File pdf = new File(scoring.getExternalFilesDir(null), "iScore/tmp/scorecard.pdf");
		assertTrue(pdf.length() > 0);

		tap(R.id.exitButton);
		assertEquals(scoring.getString(R.string.confirmexitscoring), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A negative answer leaves scoring open; only the positive answer to a second exit tap
		// finishes the activity.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(scoring.isFinishing());
		tap(R.id.exitButton);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(scoring.isFinishing());
	}

	/**
	 * item is the position in the list dialog that the settings button opens, for example 4 for
	 * notes and 6 for the visitor scorecard; idle lets the work started by the click run before
	 * the caller checks anything.
	 */
	private void tools(int item) {
		tap(R.id.settingsButton);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/**
	 * The menu is reopened only when the latest dialog is no longer showing, so the first call,
	 * made right after tools(4), reuses the dialog that is already open.
	 */
	private void note(String text, int placement) {
		if (!isShowing(ShadowDialog.getLatestDialog()))
			tools(4);
		Dialog notes = ShadowDialog.getLatestDialog();
		((EditText) notes.findViewById(R.id.notesText)).setText(text);
		click(notes.findViewById(placement));
		click(notes.findViewById(R.id.saveButton));
	}

	/**
	 * Joins the text of each id in order with single spaces and no leading space, for example
	 * inning and runs giving "Top 1 R 0".
	 */
	private static String texts(View row, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append(sb.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
		return sb.toString();
	}

	/**
	 * Walks the tree depth first, adding each TextView's text plus a newline; a TextView is never
	 * searched further, and a view that is neither a TextView nor a group adds nothing.
	 */
	private static String allText(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(allText(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
