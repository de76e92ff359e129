package com.cybero.iscore.util;

import android.app.Activity;
import android.content.ContentResolver;

public abstract class LicenseUtility {

	/**
	 * Asks the store's licence server whether this install is licensed.
	 * @param resolver - used to read the device's id for the request
	 * @param activity - the activity that runs the check
	 */
	public abstract void performCheck(ContentResolver resolver, Activity activity);
}
