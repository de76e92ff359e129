package com.cybero.iscore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cybero.iscore.customview.BallPositionView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A player's stats, hit chart and pitch chart from the player screen, of a scored game. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerStatsTest extends ScoringTestCase {

	static Bitmap draw(View v) {
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return bm;
	}

	@Test
	public void showsStatsAndCharts() {
		TeamStatsTest.scoreGame(this);
		PlayerManager players = clickToStart(splash, R.id.btnPlayerManager);
		shadowOf(players.getListView()).performItemClick(1);
		PlayerStatsViewer stats = clickToStart(next(players), R.id.leftToolbarbutton);
		assertEquals("Hom 1", ((TextView) stats.findViewById(R.id.playerName)).getText().toString());
		GameStatsTest.waitForGrid(stats);
		// the game's line and the total: Hom 1's home run
		List<String> grid = GameStatsTest.grid(stats);
		assertEquals("G PA AB R H 1B 2B 3B HR RBI BB SO HBP SB AVG OBP SLG OPS", grid.get(1));
		assertTrue(grid.get(2).endsWith("|1 1 1 1 1 0 0 0 1 1 0 0 0 0 1.000 1.000 4.000 5.000"));
		assertEquals("0 TOTAL|1 1 1 1 1 0 0 0 1 1 0 0 0 0 1.000 1.000 4.000 5.000", grid.get(3));

		// hit chart: the home run to centre (stored at -2, 221) is a green-ringed disc at its place
		click(stats.findViewById(R.id.hitchartButton));
		assertEquals(View.VISIBLE, stats.findViewById(R.id.frameField).getVisibility());
		assertEquals(View.GONE, stats.findViewById(R.id.statsContainer).getVisibility());
		BallPositionView hits = (BallPositionView) stats.findViewById(R.id.hitLocations);
		float d = stats.getResources().getDisplayMetrics().density;
		int x = hits.fieldToDevice_x(-2), y = hits.fieldToDevice_y(221);
		Bitmap bm = draw(hits);
		assertEquals(Color.WHITE, bm.getPixel(x, y));
		assertEquals(Color.GREEN, bm.getPixel(x, Math.round(y - 8 * d)));

		// pitch chart: the change-up, 10dp right of and 20dp above the centre, in the change-up's colour
		click(stats.findViewById(R.id.pitchchartButton));
		View pitches = stats.findViewById(R.id.pitchLocations);
		assertEquals(View.VISIBLE, stats.findViewById(R.id.pitchLocation).getVisibility());
		bm = draw(pitches);
		assertEquals(Color.rgb(75, 56, 207), bm.getPixel(Math.round(pitches.getWidth() / 2f + 10 * d), Math.round(pitches.getHeight() / 2f - 20 * d)));
	}
}
