/*
 * Launches the app's launcher activity under Robolectric with native graphics. It lets the main
 * looper settle, then prints the texts of the visible views depth-first and saves the drawn decor
 * view as a PNG.
 */
package com.cybero.iscore.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (host only, not part of the test run): starts the app the way Android
 * does (the Application from the manifest, then its MAIN/LAUNCHER activity), prints the texts of the
 * visible views and writes a PNG of the screen. -Dtablet=true gives a tablet-size screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Boolean.getBoolean reads the system property and is true only for "true", ignoring case.
		// At mdpi 1 dp is 1 px, so the tablet shot is 1280x800 px. The phone's xhdpi doubles
		// 360x640 dp to 720x1280 px.
		RuntimeEnvironment.setQualifiers(Boolean.getBoolean("tablet") ? "w1280dp-h800dp-xlarge-land-mdpi" : "w360dp-h640dp-xhdpi");
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// The first matching activity is used, and get(0) throws if none is found. Setting the
		// class name makes the intent explicit, matching the one the activity is built with.
		main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), main).setup().get();
		// Fifty rounds of 20 ms each give about one second. Each round runs the main-looper tasks
		// queued so far, including ones posted by earlier tasks or by other threads during the
		// sleep.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(root);
		// The size comes from the laid-out decor view. createBitmap throws if the width or height
		// is zero.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target folder must already exist
		// or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
	}

	private static void print(View view) {
		// A view that is not VISIBLE hides its whole subtree from the listing.
		if (view.getVisibility() != View.VISIBLE) return;
		// Buttons and other TextView subclasses are printed too, but only when their text is
		// non-empty.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
