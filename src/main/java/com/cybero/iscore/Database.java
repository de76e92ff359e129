/*
 * Gives the app one SQLite connection, opened on first use in the files directory and shared by
 * every instance. It also offers helpers for schema upkeep, transactions, parameterised updates
 * and queries that return rows as maps from column name to value. fixAnyIssues brings an existing
 * file up to SCHEMA and the PlayerStats fields. The query and update helpers catch their own
 * exceptions, log them and return an empty list, null or false instead of throwing.
 * resetDatabaseConnection closes the connection, and the next helper call reopens the file.
 */
package com.cybero.iscore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.cybero.iscore.data.PlayerStats;
import com.cybero.iscore.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Thin wrapper over one SQLite file. Every instance shares the same static connection, so a
 * transaction begun through one instance also covers writes made through another on the same
 * thread. Row values are Strings (NULL gives null) unless a types string asks for a Long.
 */
public class Database
{
	/**
	 * getDatabaseFilename and getDb both join this name to s_filesDir, so they refer to the same
	 * file.
	 */
	private static final String DB_NAME = "iscore.sqlite";
	/**
	 * Set by setFilesDir, or taken from the app context the first time a path is needed; a later
	 * setFilesDir only takes effect when the connection is next opened.
	 */
	private static File s_filesDir = null;
	/**
	 * Guarded by the Database class lock in getDb and resetDatabaseConnection; every instance
	 * reads it through getDb.
	 */
	private static SQLiteDatabase s_db = null;

	/**
	 * Tables and their columns. A column carrying a constraint (PRIMARY KEY, UNIQUE) is only made
	 * with the table; every other column is added to an older table when it is missing.
	 */
	private static final String[][] SCHEMA = {
		{ "game", "guid TEXT PRIMARY KEY", "game_nm TEXT", "home_game_guid TEXT", "visitor_game_guid TEXT",
			"start_dt REAL", "end_dt REAL", "last_update_dt REAL", "scheduled_dt REAL", "innings_scheduled INTEGER",
			"fielders INTEGER", "pitcher_win TEXT", "pitcher_lose TEXT", "pitcher_save TEXT", "location TEXT",
			"weather TEXT", "field_conditions TEXT", "notes TEXT", "settings TEXT", "is_deleted INTEGER",
			"last_sync_dt REAL", "last_export_dt REAL" },
		{ "team", "guid TEXT PRIMARY KEY", "team_nm TEXT", "team_short_nm TEXT", "manager_nm TEXT", "team_color TEXT",
			"is_deleted INTEGER" },
		{ "player", "guid TEXT PRIMARY KEY", "first_nm TEXT", "last_nm TEXT", "throws TEXT", "bats TEXT", "notes TEXT",
			"height TEXT", "weight TEXT", "reach TEXT", "settings TEXT", "is_temp INTEGER", "is_deleted INTEGER" },
		{ "league", "guid TEXT PRIMARY KEY", "name TEXT", "active INTEGER" },
		{ "game_league", "game_guid TEXT", "league_guid TEXT", "UNIQUE (game_guid, league_guid) ON CONFLICT IGNORE" },
		{ "team_league", "team_guid TEXT", "league_guid TEXT", "UNIQUE (team_guid, league_guid) ON CONFLICT IGNORE" },
		{ "player_league", "player_guid TEXT", "league_guid TEXT", "UNIQUE (player_guid, league_guid) ON CONFLICT IGNORE" },
		{ "team_game", "guid TEXT PRIMARY KEY", "team_guid TEXT", "team_nm TEXT", "manager_nm TEXT" },
		{ "team_player", "guid TEXT PRIMARY KEY", "player_guid TEXT", "team_guid TEXT", "player_number INTEGER",
			"player_position INTEGER", "isStarter INTEGER", "batting_order INTEGER", "inactive INTEGER" },
		{ "player_game", "guid TEXT PRIMARY KEY", "player_guid TEXT", "team_game_guid TEXT", "player_number INTEGER",
			"player_position INTEGER", "isStarter INTEGER", "batting_order INTEGER", "notes TEXT" },
		{ "game_update", "guid TEXT PRIMARY KEY", "game_guid TEXT", "update_dt REAL", "balls INTEGER", "strikes INTEGER",
			"outs INTEGER", "inning INTEGER", "top_inning INTEGER", "home_score INTEGER", "visitor_score INTEGER",
			"home_at_bat INTEGER", "visitor_at_bat INTEGER", "first INTEGER", "second INTEGER", "third INTEGER",
			"home_pc_balls INTEGER", "home_pc_strikes INTEGER", "visitor_pc_balls INTEGER", "visitor_pc_strikes INTEGER",
			"pitch_type INTEGER", "pitch_speed INTEGER", "pitch_x INTEGER", "pitch_y INTEGER",
			"batter_handedness INTEGER", "pitcher_handedness INTEGER", "courtesy_runners TEXT" },
		{ "game_update_event", "guid TEXT PRIMARY KEY", "game_update_guid TEXT", "type TEXT", "bt_act TEXT", "ft_act TEXT" },
		{ "stat_summary", "player_game_guid TEXT", "game_guid TEXT", "stats_dt REAL", "override TEXT",
			"bat_ab INTEGER", "pit_ip REAL" },
		{ "game_summary", "game_guid TEXT", "team_game_guid TEXT", "stats_dt INTEGER", "inning INTEGER", "runs INTEGER",
			"errors INTEGER", "hits INTEGER", "lob INTEGER" },
		{ "hit_location", "player_guid TEXT", "player_game_guid TEXT", "update_guid TEXT", "game_guid TEXT", "code TEXT",
			"hit_dt INTEGER", "location_x INTEGER", "location_y INTEGER", "hit_type INTEGER", "hit_strength INTEGER",
			"is_hit INTEGER", "is_atbat INTEGER" },
		{ "pitch_location", "player_guid TEXT", "player_game_guid TEXT", "update_guid TEXT", "game_guid TEXT",
			"pitch_dt INTEGER", "pitch_type INTEGER", "pitch_speed INTEGER", "pitch_x INTEGER", "pitch_y INTEGER",
			"batter_handedness INTEGER", "pitcher_handedness INTEGER" },
		{ "xref", "local_guid TEXT", "remote_guid TEXT" },
		{ "name_value", "name TEXT PRIMARY KEY", "value TEXT" },
		{ "preset_fielders", "game_guid TEXT", "team_game_guid TEXT", "player_game_guid TEXT", "inning INTEGER",
			"fielding_pos INTEGER" },
	};

	/**
	 * Holds no state of its own, so any instance behaves the same as any other.
	 */
	public Database()
	{
	}

	public static void setFilesDir(File filesDir)
	{
		s_filesDir = filesDir;
	}

	/**
	 * Opens the shared connection on first use, and again after resetDatabaseConnection.
	 */
	private static synchronized SQLiteDatabase getDb()
	{
		if ( s_db == null || !s_db.isOpen() )
		{
			if ( s_filesDir == null )
				s_filesDir = Utility.getContext().getFilesDir();
			// Creates an empty file when none exists; tables appear only after fixAnyIssues runs.
			s_db = SQLiteDatabase.openOrCreateDatabase(new File(s_filesDir, DB_NAME), null);
		}
		return s_db;
	}

	public String getDatabaseFilename()
	{
		if ( s_filesDir == null )
			s_filesDir = Utility.getContext().getFilesDir();
		// Builds the path only and does not open the database.
		return new File(s_filesDir, DB_NAME).getAbsolutePath();
	}

	public void resetDatabaseConnection()
	{
		synchronized (Database.class)
		{
			// Closing here ends the connection for every instance at once.
			if ( s_db != null )
				s_db.close();
			s_db = null;
		}
	}

	/**
	 * Creates missing tables and columns, including one stat_summary column per base stat field,
	 * and the 'ALL' league.
	 */
	public void fixAnyIssues()
	{
		SQLiteDatabase db = getDb();
		for ( String[] table : SCHEMA )
		{
			// For example, the league entry yields CREATE TABLE IF NOT EXISTS league ( guid TEXT
			// PRIMARY KEY, name TEXT, active INTEGER ).
			StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS " + table[0] + " ( ");
			for ( int i=1; i<table.length; i++ )
				sql.append(i > 1 ? ", " : "").append(table[i]);
			db.execSQL(sql.append(" )").toString());

			ArrayList<String> columns = getColumns(table[0]);
			for ( int i=1; i<table.length; i++ )
			{
				// Only two-word definitions (name and type) are added to an existing table; "guid
				// TEXT PRIMARY KEY" splits into four words and UNIQUE (...) into more, and
				// SQLite's ADD COLUMN cannot add such constraints.
				String[] def = table[i].split(" ");
				if ( def.length == 2 )
					addColumn(columns, table[0], def[0], def[1]);
			}
		}

		// Read after the table loop, so columns added there are already counted.
		ArrayList<String> statColumns = getColumns("stat_summary");
		ArrayList<String> fieldNames = new ArrayList<String>();
		PlayerStats.getAllBaseFields(fieldNames);
		for ( String fieldName : fieldNames )
		{
			String type = PlayerStats.getFieldList().get(fieldName).get("type");
			// The stat field player_guid is stored as player_game_guid, which SCHEMA already
			// defines, so addColumn skips it.
			if ( fieldName.equalsIgnoreCase("player_guid") )
				fieldName = "player_game_guid";
			// The field type int maps to INTEGER, real maps to REAL and anything else maps to
			// TEXT; names already in the table are left alone.
			addColumn(statColumns, "stat_summary", fieldName,
					"int".equalsIgnoreCase(type) ? "INTEGER" : ("real".equalsIgnoreCase(type) ? "REAL" : "TEXT"));
		}

		// Inserts the league only when no row with guid ALL exists, so repeated calls never add a
		// second one.
		if ( getRecord("SELECT guid FROM league WHERE guid=?", new String[] {AppDelegate.ALL_GUID}) == null )
			executeUpdateWithParams("INSERT INTO league (guid, name, active) VALUES ( ?, ?, ? )",
					new String[] {AppDelegate.ALL_GUID, "All", "1"});
	}

	private ArrayList<String> getColumns(String table)
	{
		ArrayList<String> columns = new ArrayList<String>();
		// The table name goes into the SQL text itself; getColumns is only called with names from
		// SCHEMA.
		for ( HashMap<String, Object> row : getRecords("PRAGMA table_info(" + table + ")", null) )
			columns.add(((String)row.get("name")).toLowerCase());
		return columns;
	}

	private void addColumn(ArrayList<String> columns, String table, String column, String type)
	{
		if ( columns.contains(column.toLowerCase()) )
			return;
		getDb().execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
		// Records the new name in the caller's list, so the same name later in one pass is not
		// altered a second time.
		columns.add(column.toLowerCase());
	}

	public void beginTransaction()
	{
		getDb().beginTransaction();
	}

	/**
	 * May be called more than once in one transaction; the later calls do nothing.
	 */
	public void setTransactionSuccessful()
	{
		try
		{
			// The platform throws IllegalStateException here, for instance when success is already
			// marked; swallowing it lets several writers each mark success.
			getDb().setTransactionSuccessful();
		}
		catch (IllegalStateException e)
		{
		}
	}

	public void endTransaction()
	{
		// Each beginTransaction needs a matching endTransaction on the same thread; changes are
		// committed only if setTransactionSuccessful ran before it.
		getDb().endTransaction();
	}

	public boolean executeUpdate(String sql)
	{
		// The cast selects the List overload, since a bare null would match both.
		return executeUpdateWithParams(sql, (List<?>)null);
	}

	public boolean executeUpdateWithParams(String sql, String[] params)
	{
		// A null array becomes an empty list, and every element binds as text through the List
		// path.
		ArrayList<Object> list = new ArrayList<Object>();
		if ( params != null )
			for ( String p : params )
				list.add(p);
		return executeUpdateWithParams(sql, list);
	}

	/**
	 * Binds null as NULL, Integer/Long as integers, Float/Double as reals and anything else as
	 * its text. Returns false on an SQL error.
	 */
	public boolean executeUpdateWithParams(String sql, List<?> params)
	{
		try
		{
			SQLiteStatement stmt = getDb().compileStatement(sql);
			try
			{
				// Positions start at 1, SQLite's first parameter index.
				for ( int i=0; params != null && i<params.size(); i++ )
				{
					Object p = params.get(i);
					if ( p == null )
						stmt.bindNull(i+1);
					else if ( p instanceof Integer || p instanceof Long )
						stmt.bindLong(i+1, ((Number)p).longValue());
					else if ( p instanceof Float || p instanceof Double )
						stmt.bindDouble(i+1, ((Number)p).doubleValue());
					else
						stmt.bindString(i+1, p.toString());
				}
				stmt.execute();
			}
			finally
			{
				// Closed in finally, so a failed bind or execute still releases the statement.
				stmt.close();
			}
			return true;
		}
		catch (Exception e)
		{
			Log.d("Database", "executeUpdate failed: " + e.toString() + " : " + sql);
			// The exception is logged and not rethrown, so a caller sees only false.
			return false;
		}
	}

	public HashMap<String, Object> getRecord(String sql)
	{
		return getRecordWithTypes(sql, null, "");
	}

	public HashMap<String, Object> getRecord(String sql, String[] params)
	{
		return getRecordWithTypes(sql, params, "");
	}

	public HashMap<String, Object> getRecord(String sql, List<String> params)
	{
		return getRecordWithTypes(sql, params == null ? null : params.toArray(new String[0]), "");
	}

	/**
	 * First row, or null when there is none.
	 */
	public HashMap<String, Object> getRecordWithTypes(String sql, String[] params, String types)
	{
		ArrayList<HashMap<String, Object>> rows = getRecordsWithTypes(sql, params, types);
		// Every row is read into the list before the first one is returned.
		return rows.size() > 0 ? rows.get(0) : null;
	}

	public ArrayList<HashMap<String, Object>> getRecords(String sql, String[] params)
	{
		return getRecordsWithTypes(sql, params, "");
	}

	/**
	 * types is "col=L&col2=L": those columns come back as Long, all others as String. An SQL error
	 * gives an empty list.
	 */
	public ArrayList<HashMap<String, Object>> getRecordsWithTypes(String sql, String[] params, String types)
	{
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// For example, "bat_ab=L" returns bat_ab as a Long and every other column as a String.
		HashMap<String, String> typeMap = Utility.queryStringToHashmap(types == null ? "" : types);
		Cursor c = null;
		try
		{
			c = getDb().rawQuery(sql, params);
			String[] names = c.getColumnNames();
			while ( c.moveToNext() )
			{
				HashMap<String, Object> row = new HashMap<String, Object>();
				for ( int i=0; i<names.length; i++ )
				{
					// NULL is checked first, so a column typed L that holds NULL comes back as
					// null, not 0.
					if ( c.isNull(i) )
						row.put(names[i], null);
					else if ( "L".equals(typeMap.get(names[i])) )
						row.put(names[i], Long.valueOf(c.getLong(i)));
					else
						row.put(names[i], c.getString(i));
				}
				rows.add(row);
			}
		}
		catch (Exception e)
		{
			// An error after some rows were read still returns those rows.
			Log.d("Database", "query failed: " + e.toString() + " : " + sql);
		}
		finally
		{
			if ( c != null )
				c.close();
		}
		return rows;
	}

	/**
	 * True when sql, run with value as its only parameter, returns a row with a value in column.
	 */
	public boolean recordExists(String sql, String column, String value)
	{
		HashMap<String, Object> row = getRecord(sql, new String[] {value});
		// No row, a NULL value or a column name missing from the row all give false.
		return row != null && row.get(column) != null;
	}
}
