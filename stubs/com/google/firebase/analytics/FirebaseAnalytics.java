// Stand-in for Google's Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics).
// Only what Baseball calls: getInstance(Context). Nothing is collected or sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics m_instance;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (m_instance == null) {
			m_instance = new FirebaseAnalytics();
		}
		return m_instance;
	}
}
