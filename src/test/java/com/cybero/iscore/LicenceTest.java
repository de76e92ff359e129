package com.cybero.iscore;

import android.util.Log;

import com.cybero.iscore.util.LicenseUtilityAndroidMarket;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The licence check at start: asked of the licence server stand-in, refused, and start-up goes on. */
public class LicenceTest extends AppTestCase {

	@Test
	public void refusedLicenceIsLoggedAndStartGoesOn() {
		Baseball splash = startApp();
		assertTrue(Baseball.getLicenseUtility() instanceof LicenseUtilityAndroidMarket);
		ShadowLog.LogItem refused = ShadowLog.getLogsForTag("LicenseUtility").get(0);
		assertEquals(Log.WARN, refused.type);
		assertEquals("License check refused, response 1", refused.msg);

		assertTrue(clickToStart(splash, R.id.btnOptions) instanceof ProgramOptions);
	}
}
