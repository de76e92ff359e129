package com.cybero.iscore.util;

import android.content.Context;

public class TwitterWrapper
{

	/**
	 * Gets whether tweets can be sent.
	 * @return true if a tweet can be sent, false otherwise.
	 */
	public static boolean canTweet() 
	{
		// Always false, so callers must treat tweeting as unavailable and hide or skip any sharing
		// path.
		return false;
	}

	/**
	 * Send a message through twitter.
	 * @param aMessage - message to be sent
	 * @return true if message sent successfully, false otherwise.
	 */
	public static boolean send( String aMessage ) {
		return false;
	}

	/**
	 * Send a message through twitter.
	 * @param aMessage - message to be sent
	 * @param bitmapFileName - image given at filename
	 * @param aSimpleCallback - interface that returns if it was successful.
	 * @return true if message sent successfully, false otherwise.
	 */
	public static boolean sendWithCallback( String aMessage, String bitmapFileName, SimpleCallback aSimpleCallback ) {
		// Returns false without ever calling aSimpleCallback, so callers must not wait for the
		// callback.
		return false;
	}

	/**
     * Initialize wrapper functions
     */
	public static boolean init() {
		// Always reports success even though nothing is set up here.
		return true;
	}

	public static void logout( Context aContext ) {
	}


	/**
	 * Remove any saved data on twitter functionality.
	 * @param aContext - current activity
	 */
	public static void ClearCookies( Context aContext ) {
		
	}

    /**
     * Checks to see if the given twitter username is followed by the current account.
     * @param theID - ID of user to check for following.
     * @param aDisplayName - Human readable name
     * @param aListener - callback for the result.
     * @return true on success - the callback is valid, false otherwise.
     */
	public static boolean isFollowingAccount( String theID, String aDisplayName, final SimpleCallback aListener ) 
	{
		// aListener is never called; a false return means no result will arrive.
		return false;
    }


	/**
	 * Makes a twitter user follow or unfollow a twitter account.
	 * @param aName - name to follow or unfollow
	 * @param aIsFollowing - true if you want to follow, false if you want to unfollow.
	 * @param aDisplayName - Human readable name.
	 * @param aListener - listener which gets passed back the result code
	 * @return - true on successful call
	 */
	public static boolean followAccount( final String aName, final Boolean aIsFollowing, final String aDisplayName, final SimpleCallback aListener )
	{
		// The follow state is never changed and aListener is never called.
		return false;
	}	
	

}
