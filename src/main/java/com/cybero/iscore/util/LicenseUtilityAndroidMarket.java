/*
 * Checks licensing by passing the package name, the app's version code and the device's ANDROID_ID
 * to checkLicense, and logs a warning for any response other than LICENSED.
 */
package com.cybero.iscore.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.licensing.LicenseServerStandIn;

public class LicenseUtilityAndroidMarket extends LicenseUtility {

	public LicenseUtilityAndroidMarket() {
	}

	@Override
	public void performCheck(ContentResolver resolver, Activity activity) {
		String l_deviceId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
		// Stays 0 when the package info can't be read, and the check still runs with it.
		int l_versionCode = 0;
		try {
			l_versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Log.w("LicenseUtility", "performCheck: no package info: " + e.getMessage());
		}

		int l_response = LicenseServerStandIn.checkLicense(activity.getPackageName(), l_versionCode, l_deviceId);
		if (l_response != LicenseServerStandIn.LICENSED) {
			// The refusal is only logged; the app goes on (Baseball ignores the outcome).
			Log.w("LicenseUtility", "License check refused, response " + l_response);
		}
	}
}
