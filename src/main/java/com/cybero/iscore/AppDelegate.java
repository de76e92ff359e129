/*
 * Holds constants only and no state. They are the string keys used to store and read settings, the
 * sync mode values, the request codes for starting activities for a result, and the server host
 * names that callers build URLs from.
 */
package com.cybero.iscore;

/**
 * Application-wide constants: preference keys (the game keys are also keys inside game.settings),
 * sync modes, activity request codes and server hosts.
 */
public class AppDelegate
{
	// Preference keys
	public static final String KEY_INNINGS = "saved.innings";
	/**
	 * Changing any of these strings makes values already stored under the old key unreadable,
	 * because readers look up the new string.
	 */
	public static final String KEY_FIELDERS = "saved.fielders";
	public static final String KEY_BALLS_FOR_WALK = "saved.balls_for_walk";
	public static final String KEY_STRIKES_FOR_OUT = "saved.strikes_for_out";
	public static final String KEY_OUTS_PER_INNING = "saved.outs_per_inning";
	public static final String KEY_STARTING_BALLS = "saved.starting_balls";
	public static final String KEY_STARTING_STRIKES = "saved.starting_strikes";
	public static final String KEY_PITCH_COUNT_WARNING_1 = "saved.pitch_count_warning_1";
	public static final String KEY_PITCH_COUNT_WARNING_2 = "saved.pitch_count_warning_2";
	public static final String KEY_SOUNDS_ON = "saved.sounds_on";
	public static final String KEY_RECORD_HITS = "saved.record_hits";
	public static final String KEY_SHOW_NAMES = "saved.show_names";
	public static final String KEY_PRE_PITCH = "saved.pre_pitch";
	public static final String KEY_VERBOSITY = "saved.verbosity";
	public static final String KEY_COACH_PITCH_MODE = "saved.coach_pitch_mode";
	public static final String KEY_VIEWER_LOCATION = "saved.viewer_location";
	public static final String KEY_SKIN = "saved.skin";
	public static final String KEY_MODE = "saved.mode";
	public static final String KEY_ADVANCED = "saved.advanced";
	public static final String KEY_GAMECAST_TOGGLE = "saved.gamecasttoggle";
	public static final String KEY_UIMODE_TOGGLE = "saved.uimodetoggle";
	public static final String KEY_NO_RECALC = "saved.no_recalc";
	public static final String KEY_SYNC_MODE = "saved.sync_mode";

	// Same keys as the Twittercast screen writes
	public static final String KEY_TWITTERCAST_GAME_START = "twittercast_game_start";
	/**
	 * These carry no saved. prefix; each must stay equal to the string the other screen uses, or
	 * its stored choices are not found.
	 */
	public static final String KEY_TWITTERCAST_END_OF_HALF_INNING = "twittercast_end_of_half_inning";
	public static final String KEY_TWITTERCAST_END_OF_FULL_INNING = "twittercast_end_of_full_inning";
	public static final String KEY_TWITTERCAST_RUN_SCORED = "twittercast_run_scored";
	public static final String KEY_TWITTERCAST_BASE_HIT = "twittercast_base_hit";
	public static final String KEY_TWITTERCAST_HASHTAGS = "twittercast_hashtags";

	// Sync modes; 0 means not read yet
	public static final int SYNC_MODE_WIFI_ONLY = 1;
	/**
	 * The three modes are 1 to 3 and are compared as plain ints; a new mode needs a value not used
	 * here.
	 */
	public static final int SYNC_MODE_ANYTIME = 2;
	public static final int SYNC_MODE_NEVER = 3;

	// Activity request codes
	public static final int ACTIVITY_ADJUST_SCORE_VIEW = 101;
	/**
	 * The codes 101 to 110 are all distinct, so the value handed back with a result tells which
	 * screen returned; a new screen needs a code not listed here.
	 */
	public static final int ACTIVITY_COURTEST_RUNNER_VIEW = 102;
	public static final int ACTIVITY_GAME_SETTINGS = 103;
	public static final int ACTIVITY_LINEUP = 104;
	public static final int ACTIVITY_PLAYER_SUB_PICKER_VIEW = 105;
	public static final int ACTIVITY_RUNNER_ACTION_VIEW = 106;
	public static final int ACTIVITY_SAFE_OUT_VIEW = 107;
	public static final int ACTIVITY_STATS_PICKER = 108;
	public static final int ACTIVITY_STATS_VIEW = 109;
	public static final int ACTIVITY_TIE_BREAKER_VIEW = 110;

	/**
	 * Guid of the league row named "All" that Database.fixAnyIssues inserts when it is missing.
	 */
	public static final String ALL_GUID = "ALL";
	public static final String SPORT = "baseball";

	// Bare hosts: "http://" + SERVER_URL, "data." + SERVER_URL, "http://dc." + SCORECAST_SERVER_URL
	public static final String SERVER_URL = "scorekeeper.example";
	public static final String SCORECAST_SERVER_URL = "gamecast.example";
}
