/*
 * Checks StatsViewer, reached from GameInfo rows for a scored game. The screen's grid is two
 * children of layout_spreadsheet, a names table and a values table, which grid pairs row by row
 * into "number name|values" strings. waitForGrid blocks until both tables exist and the progress
 * dialog is hidden, and each reload must be waited for before reading. The first test removes a
 * column through StatsPicker and edits one cell so an override is stored in stat_summary. It then
 * recalculates twice, once keeping and once dropping the override. The second test checks that
 * pitching lists only pitchers and fielding lists every player.
 */
package com.cybero.iscore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A scored game's stats on StatsViewer from GameInfo: columns, recalc, an edited cell. */
public class GameStatsTest extends GameTestCase {

	@Test
	public void showsPicksRecalcsAndEditsStats() {
		GameInfo info = scoreGame(startApp());
		ListView rows = (ListView) info.findViewById(R.id.gameinfo_listview);
		shadowOf(rows).performItemClick(3);	// visitor batting
		StatsViewer stats = (StatsViewer) next(info);
		waitForGrid(stats);
		List<String> grid = grid(stats);
		assertEquals("G PA AB R H 1B 2B 3B HR RBI BB SO HBP SB AVG OBP SLG OPS", grid.get(1));
		// Abel walked and scored, giving PA 1, R 1, BB 1 and AB 0, so AVG is 0.000 and OBP is
		// 1.000.
		assertEquals("7 Ann Abel|1 1 0 1 0 0 0 0 0 0 1 0 0 0 0.000 1.000 0.000 1.000", grid.get(2));
		assertEquals("15 Del Dale|1 1 0 0 0 0 0 0 0 1 1 0 0 0 0.000 1.000 0.000 1.000", grid.get(5));
		// The Otters' totals are 4 plate appearances, all walks, with 1 run and 1 RBI from Dale's
		// walk with the bases loaded.
		assertEquals("0 TOTAL|1 4 0 1 0 0 0 0 0 1 4 0 0 0 0.000 1.000 0.000 1.000", grid.get(6));

		// StatsPicker: drop the SB column, Back returns the picks
		click(stats.findViewById(R.id.rightToolbarbutton));
		Intent pickerIntent = shadowOf(stats).peekNextStartedActivity();
		StatsPicker picker = (StatsPicker) next(stats);
		ListView columns = picker.getListView();
		int sb = -1;
		// Picker rows begin with the column code and a dash. The loop stops at the first SB row
		// and leaves sb at -1 if there is none.
		for (int i = 0; i < columns.getCount() && sb < 0; i++)
			if (String.valueOf(columns.getItemAtPosition(i)).startsWith("SB-")) sb = i;
		assertTrue(columns.isItemChecked(sb));
		shadowOf(columns).performItemClick(sb);
		// The Back key, not a button, sends the picks back as the picker's result.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnTo(stats, pickerIntent, picker);
		// The SB column is gone from the code row after the picks return.
		assertEquals("G PA AB R H 1B 2B 3B HR RBI BB SO HBP AVG OBP SLG OPS", grid(stats).get(1));

		// Baker's singles edited to 1: stored as an override and shown after the reload
		EditText hits = cell(stats, 3, 5);
		hits.performClick();
		hits.setText("1");
		// IME_ACTION_DONE commits the edit, after which the grid reloads.
		hits.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitForGrid(stats);
		// One single also makes H 1. With AB 0, AVG, SLG and OPS show Inf, and OBP is 2.000: two
		// times on base over one appearance.
		assertEquals("12 Bo Baker|1 1 0 0 1 1 0 0 0 0 1 0 0 Inf 2.000 Inf Inf", grid(stats).get(3));
		// The cell's tag is a map whose "field" entry is the text expected in
		// stat_summary.override.
		String field = (String) ((java.util.HashMap<?, ?>) hits.getTag()).get("field");
		assertEquals(field, new Database().getRecord("SELECT override FROM stat_summary WHERE override <> ''", new String[0]).get("override"));

		// recalc, keeping the edited cell (No), then from the plays alone (Yes)
		click(stats.findViewById(R.id.rightbutton));
		// No recalculates but keeps the edited cell, so Baker's row is unchanged.
		click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
		waitForGrid(stats);
		assertEquals("12 Bo Baker|1 1 0 0 1 1 0 0 0 0 1 0 0 Inf 2.000 Inf Inf", grid(stats).get(3));

		click(stats.findViewById(R.id.rightbutton));
		// Yes rebuilds from the plays alone, so Baker's H and 1B return to 0.
		click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		waitForGrid(stats);
		assertEquals("12 Bo Baker|1 1 0 0 0 0 0 0 0 0 1 0 0 0.000 1.000 0.000 1.000", grid(stats).get(3));
	}

	@Test
	public void pitchingListsOnlyPitchersAndFieldingEveryPlayer() {
		GameInfo info = scoreGame(startApp());
		ListView rows = (ListView) info.findViewById(R.id.gameinfo_listview);
		shadowOf(rows).performItemClick(9);	// home pitching
		StatsViewer pitching = (StatsViewer) next(info);
		waitForGrid(pitching);
		List<String> grid = grid(pitching);
		// Two header rows plus two more; Dunn, who only caught, is not among them.
		assertEquals(4, grid.size());		// Dunn did not pitch
		assertEquals("3 Cy Cole|1 1 0 0 0 0.00 4 0 1 1 4 0 Inf Inf 0.000 16", grid.get(2));

		shadowOf(rows).performItemClick(10);	// home fielding
		StatsViewer fielding = (StatsViewer) next(info);
		waitForGrid(fielding);
		grid = grid(fielding);
		// Fielding lists Dunn, the catcher, right after Cole.
		assertTrue(grid.get(2) + grid.get(3), grid.get(2).startsWith("3 Cy Cole|") && grid.get(3).startsWith("4 Di Dunn|"));
	}

	static void waitForGrid(StatsViewer stats) {
		// Both halves must be present and the progress dialog hidden, so a grid still being
		// reloaded is not read.
		waitUntil(() -> ((LinearLayout) stats.findViewById(R.id.layout_spreadsheet)).getChildCount() == 2
				&& !stats.progressDialog.isShowing());
	}

	/** Rows of the grid: [0] name header, [1] column codes, then "number name|values" per player. */
	static List<String> grid(StatsViewer stats) {
		// TableRows are collected from each half in layout order. Row 0 of each is a header, and
		// later rows are paired by index, so the values half needs at least as many rows as the
		// names half.
		List<TableRow> names = new ArrayList<>(), values = new ArrayList<>();
		rows(((ViewGroup) stats.findViewById(R.id.layout_spreadsheet)).getChildAt(0), names);
		rows(((ViewGroup) stats.findViewById(R.id.layout_spreadsheet)).getChildAt(1), values);
		List<String> out = new ArrayList<>();
		out.add(text(names.get(0)));
		out.add(text(values.get(0)));
		for (int i = 1; i < names.size(); i++)
			out.add(text(names.get(i)) + "|" + text(values.get(i)));
		return out;
	}

	/** An editable cell: grid row (as in grid()) and column. */
	static EditText cell(StatsViewer stats, int row, int column) {
		List<TableRow> values = new ArrayList<>();
		rows(((ViewGroup) stats.findViewById(R.id.layout_spreadsheet)).getChildAt(1), values);
		// Uses row - 1 because grid() gives the names header its own entry at 0; for example, grid
		// row 3 is values row 2.
		return (EditText) values.get(row - 1).getChildAt(column);
	}

	static void rows(View v, List<TableRow> out) {
		// Searches depth-first, so TableRows come out in on-screen order; children of a TableRow
		// are not searched.
		if (v instanceof TableRow) out.add((TableRow) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				rows(((ViewGroup) v).getChildAt(i), out);
	}

	static String text(TableRow row) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++)
			sb.append(i > 0 ? " " : "").append(((TextView) row.getChildAt(i)).getText().toString().trim());
		return sb.toString();
	}
}
