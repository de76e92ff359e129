/*
 * Checks the scoring screen before and after Play is pressed. Before Play, the first lineup screen
 * has been opened with first_show, inning 1 has 20 preset fielder rows, no update rows exist and
 * the scoring buttons are hidden. Pressing Play writes one row whose events start the game with
 * both teams and their lineups, and fills in the batter, pitcher, fielder and scoreboard labels.
 */
package com.cybero.iscore;

import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Play ball. */
public class ScoringPlayTest extends ScoringTestCase {

	@Test
	public void playBallStartsTheGame() {
		openScoring();
		assertEquals(Lineup.class.getName(), firstLineup.getComponent().getClassName());
		assertTrue(firstLineup.getBooleanExtra("first_show", false));
		// Two teams of ten players each from addTeam give the 20 rows.
		assertEquals(20, rows("SELECT * FROM preset_fielders WHERE game_guid = ? AND inning = 1", gameGuid).size());
		assertEquals("Touch Play! when the umpire says Play! to begin.", text(R.id.instructions));
		assertEquals(View.GONE, scoring.findViewById(R.id.scoringButtons).getVisibility());
		assertEquals(0, updates().size());

		tap(R.id.btnPlayBall);
		ArrayList<HashMap<String, Object>> u = updates();
		assertEquals(1, u.size());
		String ev = events(u.get(0).get("guid"));
		// Names in the LINEUP event are URL-encoded, so "Vis 1" appears as Vis%201; guids differ
		// on each run and are matched as hex digits and dashes.
		assertTrue(ev, ev.matches("GS [-0-9a-f]+:[-0-9a-f]+:Hawks:\\|[-0-9a-f]+:[-0-9a-f]+:Owls:;LINEUP .*:1:1:1:Vis%201,.*:10:0:0:Vis%2010\\|.*:1:1:1:Hom%201,.*;"));
		assertEquals("0", u.get(0).get("top_inning"));
		assertEquals("1", u.get(0).get("inning"));
		// start_dt comes back as text, so it is parsed as a number and only checked to be
		// positive.
		assertTrue(Double.parseDouble((String) rows("SELECT start_dt FROM game WHERE guid = ?", gameGuid).get(0).get("start_dt")) > 0);

		assertEquals("1 Vis 1", text(R.id.currentBatterText));
		assertEquals("2 Vis 2", text(R.id.onDeckBatterText));
		assertEquals("#1 \nVis 1", text(R.id.rhBatterName));
		assertEquals("P   1 Hom 1", text(R.id.currentPitcherText));
		assertEquals("Hom 1", text(R.id.lblFielder1));
		assertEquals("2", text(R.id.btnFielder2));
		assertEquals("Hom 9", text(R.id.lblFielder9));
		assertEquals("HAW", text(R.id.txtVisitorLabel));
		assertEquals("OWL", text(R.id.txtHomeLabel));
		assertEquals("0h 00m", text(R.id.lblRuntime));
		assertEquals(View.GONE, scoring.findViewById(R.id.btnPlayBall).getVisibility());
		assertEquals(View.VISIBLE, scoring.findViewById(R.id.scoringButtons).getVisibility());
		assertTrue(scoring.findViewById(R.id.undoButton).isEnabled());
	}
}
