/*
 * Receives a Twitter request's result or error with the caller's tag.
 */
package com.cybero.iscore.util;

public interface TwitterResultListener {
	public void handleResult(String tag, String result);
	public void handleError(String tag, String error);
}
