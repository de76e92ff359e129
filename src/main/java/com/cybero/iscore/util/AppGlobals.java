package com.cybero.iscore.util;

import android.content.Context;

import com.cybero.iscore.MyApp;

/**
 * Global access to the application context.
 */
public class AppGlobals
{
	public static Context getContext()
	{
		return MyApp.getContext();
	}
}
