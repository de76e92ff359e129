package com.cybero.iscore.util;

import android.os.Handler;
import android.os.Looper;

public class TwitterHelper
{
	private static final String NOT_SIGNED_IN = "Not signed in to Twitter";

	/**
	 * Posts a tweet for the signed-in account.
	 * Reports through aListener on the UI thread with the given tag.
	 */
	public static void postTweet(String aText, String aTag, TwitterResultListener aListener)
	{
		reportNotSignedIn(aTag, aListener);
	}

	/**
	 * Checks whether the signed-in account follows aScreenName; the result is "true" or "false".
	 */
	public static void checkFollowing(String aScreenName, String aTag, TwitterResultListener aListener)
	{
		reportNotSignedIn(aTag, aListener);
	}

	/**
	 * Makes the signed-in account follow (or unfollow) aScreenName.
	 */
	public static void follow(String aScreenName, boolean aFollow, String aTag, TwitterResultListener aListener)
	{
		reportNotSignedIn(aTag, aListener);
	}

	/**
	 * There is no Twitter session (the sign-in SDK never makes one), so every request ends
	 * with handleError on the UI thread. The same tag object is passed back.
	 */
	private static void reportNotSignedIn(final String aTag, final TwitterResultListener aListener)
	{
		if (aListener == null) {
			return;
		}
		final String l_error = (b.e.a.a.a.s.e().f().c() == null) ? NOT_SIGNED_IN : "Twitter is not available";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				aListener.handleError(aTag, l_error);
			}
		});
	}
}
