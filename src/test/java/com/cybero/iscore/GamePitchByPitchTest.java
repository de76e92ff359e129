/*
 * Checks PitchByPitch, opened from GameInfo row 1, and editing one pitch in DetailPitch. The test
 * scores the shared game and checks rows through the row helper, formatted as
 * batter|pitcher|visitor-home|play text. It then opens row 19 and changes three of its event rows:
 * the call from called to swinging, a note, and a score adjustment. After DetailPitch finishes,
 * its result is returned to PitchByPitch. The test then checks the redrawn rows, the events stored
 * in game_update_event for that update, and the visitor score in game_update.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.iscore.data.UpdateRecord;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** PitchByPitch from GameInfo, and DetailPitch editing one pitch of a scored game. */
public class GamePitchByPitchTest extends GameTestCase {

	@Test
	public void listsPitchesAndEditsOne() {
		GameInfo info = scoreGame(startApp());
		ListView rows = (ListView) info.findViewById(R.id.gameinfo_listview);
		shadowOf(rows).performItemClick(1);
		PitchByPitch pbp = (PitchByPitch) next(info);
		ListView list = pbp.getListView();
		// One row per recorded update of the scored game; row indexes below depend on this count.
		assertEquals(22, list.getCount());
		// Row 16 is the fourth walk to Dale, which forces Abel home and makes the score 1-0.
		assertEquals("B. (4) #15 Del Dale|P. #3 Cy Cole|1-0|Ball 4. #15 Del Dale is walked. #7 Ann Abel scores. #12 Bo Baker advances to third. #14 Cal Carr advances to second. ", row(list, 16));
		// Row 19 is Cole batting against Abel after the top of the first, with the score still
		// 1-0.
		assertEquals("B. (1) #3 Cy Cole|P. #7 Ann Abel|1-0|Strike 1 Called. ", row(list, 19));

		// the called strike becomes swinging, gets a note, and the score from here on becomes 2-1
		shadowOf(list).performItemClick(19);
		// Peeked before next() so returnTo can deliver DetailPitch's result to this request.
		Intent detailIntent = shadowOf(pbp).peekNextStartedActivity();
		DetailPitch detail = (DetailPitch) next(pbp);
		ListView events = detail.getListView();
		// DetailPitch lists four rows: index 1 is the pitch's event, 2 the note and 3 the game
		// adjustment, each with its own editButton.
		assertEquals("[Substitution NONE, Strike 1 Called. , NOTE:, Game Adjustment:]", items(events));
		edit(events, 1);
		click(detail.findViewById(R.id.rightButton));		// swinging
		edit(events, 2);
		((TextView) detail.findViewById(R.id.notesText)).setText("Checked swing, ump asked first");
		// button searches only inside notesDialog, so the Save found here is not the one in
		// adjustScoreDialog below.
		click(button(detail, R.id.notesDialog, "Save"));
		edit(events, 3);
		((TextView) detail.findViewById(R.id.adjustVisitor)).setText("2");
		((TextView) detail.findViewById(R.id.adjustHome)).setText("1");
		click(button(detail, R.id.adjustScoreDialog, "Save"));
		// This is R.id.rightbutton, which saves and finishes, and is distinct from
		// R.id.rightButton, used above for swinging.
		click(detail.findViewById(R.id.rightbutton));
		waitUntil(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		returnTo(pbp, detailIntent, detail);

		assertEquals("B. (1) #3 Cy Cole|P. #7 Ann Abel|2-1|Strike 1 Swinging. NOTE: Checked swing, ump asked first ", row(list, 19));
		// Row 21, later in the game, also shows 2-1, so the adjustment carries forward.
		assertEquals("2-1", row(list, 21).split("\\|")[2]);
		// The update list's index 19 is the same update shown in list row 19.
		UpdateRecord u = DataAccess.getCurrentGame().getUpdateList().get(19);
		ArrayList<HashMap<String, Object>> stored = new Database().getRecords(
				"SELECT type, bt_act FROM game_update_event WHERE game_update_guid = ? ORDER BY rowid", new String[] { u.getGuid() });
		// Events are read in rowid order: a strike stored as type Ss with bt_act 1:0, then a NOTES
		// event holding the note text.
		assertEquals("[Ss 1:0, NOTES Checked swing, ump asked first]", stored.stream().map(e -> e.get("type") + " " + e.get("bt_act")).toList().toString());
		assertEquals("2", new Database().getRecord("SELECT visitor_score FROM game_update WHERE guid = ?", new String[] { u.getGuid() }).get("visitor_score"));
	}

	/** The button with this text inside one of the screen's panels. */
	static View button(Activity a, int panel, String text) {
		// Returns the first match; if no view in the panel has the text, get(0) throws
		// IndexOutOfBoundsException.
		ArrayList<View> found = new ArrayList<>();
		a.findViewById(panel).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	static void edit(ListView events, int row) {
		// Clicks the editButton on a row view built by getView with no convertView.
		click(events.getAdapter().getView(row, null, events).findViewById(R.id.editButton));
	}

	static String items(ListView list) {
		ArrayList<Object> out = new ArrayList<>();
		// Collects every adapter item in list order, so the result is their toString values in
		// brackets.
		for (int i = 0; i < list.getCount(); i++) out.add(list.getItemAtPosition(i));
		return out.toString();
	}

	/** A row's batter, pitcher, score (visitor-home) and play text. */
	static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		// For row 19 this gives "B. (1) #3 Cy Cole|P. #7 Ann Abel|1-0|Strike 1 Called. ".
		return t(v, R.id.batter) + "|" + t(v, R.id.pitcher) + "|" + t(v, R.id.visitorScore) + "-" + t(v, R.id.homeScore) + "|" + t(v, R.id.abText);
	}

	static String t(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
