/*
 * Callback with separate success and failure methods, each receiving result and detail strings.
 */
package com.cybero.iscore.util;

public interface SimpleCallback {

	public void success(String result, String detail);
	public void failed(String result, String detail);
}
