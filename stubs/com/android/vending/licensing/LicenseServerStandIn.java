// Stand-in for the app store's licence server (the server side of the store's licence check).
// It always refuses: every request is answered NOT_LICENSED. It never grants a licence.
package com.android.vending.licensing;

public final class LicenseServerStandIn {
	public static final int LICENSED = 0x0;
	public static final int NOT_LICENSED = 0x1;

	private LicenseServerStandIn() {
	}

	public static int checkLicense(String packageName, int versionCode, String deviceId) {
		return NOT_LICENSED;
	}
}
