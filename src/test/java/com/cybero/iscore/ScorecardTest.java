/*
 * Scores a game with scoreGame, then taps the visitor and home scorecard rows in GameInfo's list
 * and reads back the PDF each one writes. The first tap asks for storage permission, so the test
 * grants it and replays onRequestPermissionsResult before the file appears; the second tap needs
 * no grant step. opened() checks the view intent and pulls each page's text out with the PDF
 * library so the assertions can look for line-ups, walks and pitching lines.
 */
package com.cybero.iscore;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A scored game's scorecard rows on GameInfo write scorecard.pdf and open it through the FileProvider. */
public class ScorecardTest extends GameTestCase {

	@Test
	public void writesAndOpensBothTeamsScorecards() throws Exception {
		GameInfo info = scoreGame(startApp());
		String game = info.game.gameName;
		ListView rows = (ListView) info.findViewById(R.id.gameinfo_listview);
		shadowOf(rows).performItemClick(6);	// visitor scorecard: storage permission asked first, then granted
		String[] asked = shadowOf(info).getLastRequestedPermission().requestedPermissions;
		shadowOf(info.getApplication()).grantPermissions(asked);
		info.onRequestPermissionsResult(shadowOf(info).getLastRequestedPermission().requestCode, asked,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		idle();
		String[] pages = opened(info);
		assertEquals(2, pages.length);
		assertTrue(pages[0].contains("Team: Otters        Game: " + game + " Runs: 1, Hits: 0"));
		for (String name : new String[] { "7 Ann Abel", "12 Bo Baker", "14 Cal Carr", "15 Del Dale" })
			assertTrue(name, pages[0].contains(name));
		// Splitting on a line holding only BB, with limit -1 so trailing pieces are kept, gives
		// one more piece than there are walk marks: 5 pieces here for 4 walks.
		assertEquals(4, pages[0].split("\nBB\n", -1).length - 1);	// the four walks
		assertTrue(pages[1].contains("Ann Abel - 0.00 innings"));

		shadowOf(rows).performItemClick(11);	// home scorecard
		idle();
		pages = opened(info);
		assertTrue(pages[0].contains("Team: Herons        Game: " + game + " Runs: 0, Hits: 0"));
		assertTrue(pages[0].contains("3 Cy Cole") && pages[0].contains("4 Di Dunn"));
		assertTrue(pages[1].contains("Walks: 4") && pages[1].contains("Cy Cole - 0.00 innings"));
	}

	/** Checks the viewer intent GameInfo started and returns the text of each page of the PDF it points at. */
	static String[] opened(GameInfo info) throws Exception {
		Intent view = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("content://com.cybero.iscore.provider/scorecards/scorecard.pdf", view.getData().toString());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Both scorecards are written to the same file and shared under the same content path, so
		// each call reads the latest one.
		File pdf = Scorecard.getScorecardFile(GameInfo.SCORECARD_FILENAME, false);
		PdfReader reader = new PdfReader(pdf.getPath());
		PdfTextExtractor text = new PdfTextExtractor(reader);
		String[] pages = new String[reader.getNumberOfPages()];
		// PdfReader numbers pages from 1, hence the p - 1 index.
		for (int p = 1; p <= pages.length; p++)
			pages[p - 1] = text.getTextFromPage(p);
		reader.close();
		return pages;
	}
}
