package com.cybero.iscore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.TeamRecord;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: a player's stats, hit chart and pitch chart from the player screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerStatsTest extends AppTestCase {

	static Bitmap draw(View v) {
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return bm;
	}

	@Test
	public void showsStatsAndCharts() {
		Baseball splash = startApp();
		TeamRecord gulls = TeamMergeTest.addTeam("Harbor Gulls");
		PlayerRecord diaz = TeamMergeTest.addPlayer(gulls, "Ann", "Diaz", 7);
		GameRecord game = TeamStatsTest.addGame("Owls at Gulls", gulls, TeamMergeTest.addTeam("Pine Owls"), 4);
		TeamStatsTest.statLine(diaz, game, 4, 0, 1, 1, 3, 1);
		String when = "" + game.startTime.getTimeInMillis() / 1000.0;
		new Database().executeUpdateWithParams("INSERT INTO hit_location (player_guid, game_guid, hit_dt, location_x, location_y, hit_type, hit_strength, is_hit) VALUES (?, ?, ?, 60, 150, 1, 2, 1)",
				new String[] { diaz.guid, game.guid, when });
		new Database().executeUpdateWithParams("INSERT INTO pitch_location (player_guid, game_guid, pitch_dt, pitch_type, pitch_speed, pitch_x, pitch_y) VALUES (?, ?, ?, 2, 70, 30, -20)",
				new String[] { diaz.guid, game.guid, when });

		PlayerManager players = clickToStart(splash, R.id.btnPlayerManager);
		shadowOf(players.getListView()).performItemClick(1);
		PlayerInfo info = (PlayerInfo) next(players);
		PlayerStatsViewer stats = clickToStart(info, R.id.leftToolbarbutton);
		assertEquals("Ann Diaz", ((TextView) stats.findViewById(R.id.playerName)).getText().toString());
		waitUntil(() -> ((LinearLayout) stats.findViewById(R.id.layout_spreadsheet)).getChildCount() > 0);
		assertEquals("#,Date,7,5/4/24,0,TOTAL,G,PA,AB,R,H,1B,2B,3B,HR,RBI,BB,SO,HBP,SB,AVG,OBP,SLG,OPS"
				+ ",1,4,4,1,2,1,0,0,1,3,0,0,0,0,0.500,0.500,1.250,1.750"
				+ ",1,4,4,1,2,1,0,0,1,3,0,0,0,0,0.500,0.500,1.250,1.750", TeamStatsTest.grid(stats));

		// hit chart: the hit is drawn in green (a hit) over the field
		click(stats.findViewById(R.id.hitchartButton));
		View field = stats.findViewById(R.id.frameField);
		assertEquals(View.VISIBLE, field.getVisibility());
		assertEquals(View.GONE, stats.findViewById(R.id.statsContainer).getVisibility());
		Bitmap bm = draw(field);
		int green = 0;
		for (int x = 0; x < bm.getWidth(); x++) for (int y = 0; y < bm.getHeight(); y++) if (bm.getPixel(x, y) == Color.GREEN) green++;
		assertTrue(green > 100);

		// pitch chart: a type-2 pitch, 30dp right of and 20dp above the centre
		click(stats.findViewById(R.id.pitchchartButton));
		View pitches = stats.findViewById(R.id.pitchLocations);
		assertEquals(View.VISIBLE, stats.findViewById(R.id.pitchLocation).getVisibility());
		float d = stats.getResources().getDisplayMetrics().density;
		bm = draw(pitches);
		assertEquals(Color.rgb(75, 56, 207), bm.getPixel(Math.round(pitches.getWidth() / 2f + 30 * d), Math.round(pitches.getHeight() / 2f - 20 * d)));
	}
}
