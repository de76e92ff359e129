/*
 * Drives the scoring screen's pitch tracking page and checks what one pitch stores: its type,
 * speed and strike zone location in the update row, and the dot drawn for it on the zone. The
 * first test turns to the tracker with a fling, picks a type, a speed row and a zone touch, then
 * reads the row back and renders the view. The second runs in softball mode and checks that the
 * chosen type survives a strike that is undone and entered again. Both rely on ScoringTestCase for
 * the game setup, the taps and the database reads.
 */
package com.cybero.iscore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.cybero.iscore.customview.ScoringPitchPositionView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Pitch type, speed and location on the pitch tracking page, and the scatter chart. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoringPitchInfoTest extends ScoringTestCase {

	@Test
	public void pitchTypeSpeedLocationAndScatterChart() {
		openScoring();
		tap(R.id.btnPlayBall);
		flingLeft();
		// The fling must land on the second page, index 1, before any of the tracker's views are
		// used.
		assertEquals(1, ((ViewFlipper) scoring.findViewById(R.id.mainScroller)).getDisplayedChild());
		tap(R.id.selectorPitchTracking);
		assertEquals(scoring.getString(R.string.change), text(R.id.type3));
		tap(R.id.type3Button);
		((ListView) scoring.findViewById(R.id.speedscroller)).setSelection(45);
		idle();
		tap(R.id.ballButton);

		ScoringPitchPositionView zone = (ScoringPitchPositionView) scoring.findViewById(R.id.pitchLocations);
		// The cast truncates the density to whole pixels per unit, so a touch 10*d right of and
		// 20*d above the centre is stored as pitch_x 10 and pitch_y -20.
		int d = (int) scoring.getResources().getDisplayMetrics().density;
		int x = zone.getWidth() / 2 + 10 * d, y = zone.getHeight() / 2 - 20 * d;
		// A down and an up at the same point make one touch on the zone; idle lets the pitch row
		// be written before it is read.
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		HashMap<String, Object> pitch = last();
		assertEquals("B 1:0|1-2;", events(pitch.get("guid")));
		assertEquals("2 46 10 -20", pitch.get("pitch_type") + " " + pitch.get("pitch_speed") + " " + pitch.get("pitch_x") + " " + pitch.get("pitch_y"));
		// the row picked reads as the speed that is stored: the index plus 43
		assertEquals("89", ((Map<?, ?>) ((ListView) scoring.findViewById(R.id.speedscroller)).getItemAtPosition(45)).get("name"));

		ViewGroup frame = (ViewGroup) scoring.findViewById(R.id.framePitchLocation);
		// Every Button in the location frame is clicked; after them the zone's history is shown,
		// which the pixel check below depends on.
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof Button)
				click(frame.getChildAt(i));
		assertFalse(zone.isHistoryHidden());
		// Drawing the zone into an off-screen ARGB bitmap lets the test read the colour under the
		// earlier touch point.
		Bitmap drawn = Bitmap.createBitmap(zone.getWidth(), zone.getHeight(), Bitmap.Config.ARGB_8888);
		zone.draw(new Canvas(drawn));
		// the pitcher's change-up is drawn as a dot in the type's colour where it crossed
		assertEquals(0xff4b38cf, drawn.getPixel(x, y));
	}

	@Test
	public void softballTypeIsSavedOnceShiftedAfterAnUndo() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(AppDelegate.KEY_MODE, "SOFTBALL").commit();
		openScoring();
		tap(R.id.btnPlayBall);
		flingLeft();
		tap(R.id.selectorPitchTracking);
		tap(R.id.type3Button);
		tap(R.id.ballButton);
		ScoringPitchPositionView zone = (ScoringPitchPositionView) scoring.findViewById(R.id.pitchLocations);
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, zone.getWidth() / 2, zone.getHeight() / 2, 0));
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, zone.getWidth() / 2, zone.getHeight() / 2, 0));
		idle();
		// The same third type button that stores 2 in the baseball test stores 32 in softball
		// mode.
		assertEquals("32", "" + last().get("pitch_type"));
		tap(R.id.strikeButton);
		tap(R.id.undoButton); // back to the ball: its saved type is restored
		// After the undo the strike is entered again, and the second zone touch must still save 32
		// rather than a reset type.
		tap(R.id.strikeButton);
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, zone.getWidth() / 2, zone.getHeight() / 2, 0));
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, zone.getWidth() / 2, zone.getHeight() / 2, 0));
		idle();
		assertEquals("32", "" + last().get("pitch_type"));
	}
}
