package com.cybero.iscore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts screens the way the app does and waits for their background tasks. The app keeps its
 * database connection and caches in statics, which outlive one test's files: they are reset after
 * each test.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {

	@After
	public void resetAppState() {
		DataAccess.getDataAccess().resetAll();
		MyApp.setCurrentGame(null);
		// FileProvider caches the file roots of the first test that used it
		try {
			Field roots = FileProvider.class.getDeclaredField("sCache");
			roots.setAccessible(true);
			((Map<?, ?>) roots.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The launcher screen, started as Android starts it, after its start-up task has finished. */
	protected Baseball startApp() {
		Baseball splash = Robolectric.buildActivity(Baseball.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Dialog starting = ShadowDialog.getLatestDialog();
		waitUntil(() -> !starting.isShowing());
		return splash;
	}

	/** Clicks a view and returns the activity it started (built and resumed). */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T clickToStart(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		return (T) next(from);
	}

	/** Builds and resumes the activity that the given one started last. */
	protected Activity next(Activity from) {
		idle();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), started);
		try {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
			return c.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static boolean isShowing(Dialog d) {
		return d != null && d.isShowing();
	}

	/** Runs the main looper and lets background tasks finish. */
	protected static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitUntil(Callable<Boolean> done) {
		for (int i = 0; i < 500; i++) {
			idle();
			try {
				if (done.call()) return;
			} catch (Exception e) {
				// not ready yet
			}
		}
		fail("timed out waiting");
	}

	/** A context-menu item as a long-press on list row `position` hands it to onContextItemSelected. */
	protected static android.view.MenuItem contextItem(int itemId, int position) {
		final android.widget.AdapterView.AdapterContextMenuInfo info =
				new android.widget.AdapterView.AdapterContextMenuInfo(null, position, position);
		return new org.robolectric.fakes.RoboMenuItem(itemId) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	protected static void click(View v) {
		v.performClick();
		idle();
	}
}
