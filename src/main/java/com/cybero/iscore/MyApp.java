package com.cybero.iscore;

import android.app.Application;
import android.content.Context;

import com.cybero.iscore.data.GameRecord;

/*
 * 	The Application for iScore
 * 
 * 	Provides some globals like Context and Game objects
 *  Those implement essential singleton properties
 *
 */
public class MyApp extends Application
{
	private static Context m_context;
	/**
	 * Null until setCurrentGame is called; one game is shared by the whole process.
	 */
	private static GameRecord m_game;

	public static Context getContext() 
	{
		return m_context;
	}
	public static GameRecord getCurrentGame()
	{
		return m_game;
	}
	public static void setCurrentGame(GameRecord rec)
	{
		m_game = rec;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// getContext returns null until this runs.
		m_context = getApplicationContext();
	}
}
