package com.cybero.iscore.data;

import com.cybero.iscore.AppDelegate;
import com.cybero.iscore.Database;
import com.cybero.iscore.ScorecardBox;
import com.cybero.iscore.ScorecardPlayer;
import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A game row in the game table, with its two team-game records, its update history and a map of
 * per-game rule settings. The settings map is saved as a single string column.
 */
public class GameRecord extends LeagueMember  implements Utility.ExportListener
{
	public static int VISITOR_TYPE = 1;
	public static int HOME_TYPE = 0;
	public static int BATTING_STATS = 1;
	public static int FIELDING_STATS = 2;
	public static int PITCHING_STATS = 4;
	public static final String SCORECARD_FILENAME = "scorecard.pdf";
	public static String PITCHER_WIN_TYPE = "win";
	public static String PITCHER_SAVE_TYPE = "save";
	public static String PITCHER_LOSE_TYPE = "lose";

	// game table
	public String guid = "";
	public Calendar startTime;
	public Calendar endTime;
	int version = 2;
	public String homeTeamGameGuid;
	public String visitorTeamGameGuid;
	public TeamGameRecord homeTeam;
	public TeamGameRecord visitorTeam;
	public String gameName = "";
	public int inningsScheduled;
	public int fielderCount;
	public int startingStrikes;
	public int startingBalls;
	public String notes;
	public Calendar lastUpdateTime;
	public Calendar scheduledTime;
	public String fieldLocation = "";
    public String weather = "";
    public String fieldConditions = "";

	public String pitcherWin = "";
	public String pitcherLose = "";
	public String pitcherSave = "";
	public int currentSelectedLineup = 0;
	HashMap<String, String> m_earnedRuns;
	ArrayList<String> m_potentialEarnedRuns;
	
	public HashMap<String, Object> gameInfo;
	public boolean dataHasChanged;
	private ArrayList<ScorecardPlayer> m_homeScorecardPlayers;
	private ArrayList<ScorecardPlayer> m_visitorScorecardPlayers;
	private ArrayList<ScorecardBox> m_homeScorecard;
    private ArrayList<ScorecardBox> m_visitorScorecard;
    private ArrayList<PlayerStats> m_homePitchers;
    private ArrayList<PlayerStats> m_visitorPitchers;
    private int NO_SWING = 0;
    private int SWING = 1;
    private int CONTACT = 2;
	boolean dirty;

	boolean lineupChange;

	protected boolean _isSynching = false;


	int currentUpdateIndex;
	ArrayList<UpdateRecord> updateList = new ArrayList<>();

	public HashMap<String,String> gameSettings = new HashMap<String, String>();


	/**
	 * table_name and guid_name are inherited fields, set here to the game_league table and its
	 * game_guid column.
	 */
	public GameRecord()
	{
		table_name = "game_league";
		guid_name ="game_guid";

	}
	/**
	 * Unlike the no-argument constructor, this one also replaces updateList and gameSettings with
	 * fresh empty instances.
	 */
	public GameRecord(String g)
	{
		guid = g;
		updateList = new ArrayList<>();
		gameSettings = new HashMap<String, String>();

		table_name = "game_league";
		guid_name ="game_guid";
	}

	/**
	 * The parameter list must stay in the same order as the column list in insertCmd, since
	 * placeholders are bound by position.
	 */
	public boolean insertIntoDatabase()
	{

		Database db = new Database();
		// A record built without a guid gets a new one here, so the super call below receives the
		// generated value.
		if (guid == null || guid == "")
			guid = Utility.generateGUID();
		// Times are stored as seconds since the epoch, so 1500 ms becomes 1.5. An unset Calendar
		// is stored as 0.0.
		Double decDate = 0.0;
		Float EndTime = 0.0F;
		Double updateTime = 0.0;
		Double SchedTime = 0.0;
		if (startTime != null )
			decDate = startTime.getTimeInMillis()/1000.0;
		if (endTime != null )
			EndTime = (float) (endTime.getTimeInMillis()/1000.0);

		if (lastUpdateTime != null )
			updateTime = lastUpdateTime.getTimeInMillis() / 1000.0;
		if (scheduledTime != null )
			SchedTime = scheduledTime.getTimeInMillis()/1000.0;


		String gameSettingsStr = Utility.mapToString(gameSettings);
		ArrayList<Object> dbParams = new ArrayList<Object>();
		dbParams.add(guid);
		dbParams.add(gameName);
		dbParams.add(homeTeamGameGuid);
		dbParams.add(visitorTeamGameGuid);
		dbParams.add(decDate);
		dbParams.add(EndTime);
		dbParams.add(inningsScheduled);
		dbParams.add(fielderCount);
		dbParams.add(pitcherWin);
		dbParams.add(pitcherLose);
		dbParams.add(pitcherSave);
		dbParams.add(fieldLocation);
		dbParams.add(weather);
		dbParams.add(fieldConditions);
		dbParams.add(notes);
		dbParams.add(updateTime);
		dbParams.add(SchedTime);
		dbParams.add(gameSettingsStr);

		String insertCmd = "INSERT INTO game (guid, game_nm, home_game_guid, visitor_game_guid, start_dt, end_dt, innings_scheduled, fielders,pitcher_win,pitcher_lose,pitcher_save, location, weather, field_conditions, notes, last_update_dt, scheduled_dt, settings) VALUES (?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		boolean retValue = db.executeUpdateWithParams(insertCmd, dbParams);


		// The super insert runs only if the game insert returned true, and the result is true only
		// when both succeed.
		return retValue && super.insertIntoDatabase(guid);
	}

	/**
	 * Parameters follow the SET clause order, and guid goes last because it binds the WHERE
	 * placeholder.
	 */
	public boolean flushToDatabase()
	{

		Database db = new Database();
		ArrayList<Object> dbParams = new ArrayList<Object>();
		String gameSettingsStr = Utility.mapToString(gameSettings);

		dbParams.add(gameName);
		dbParams.add(homeTeamGameGuid);
		dbParams.add(visitorTeamGameGuid);

		Double decDate = 0.0;
		Double EndTime = 0.0;
		Double updateTime = 0.0;
		Double SchedTime = 0.0;
		if (startTime != null )
			decDate = startTime.getTimeInMillis()/1000.0;
		dbParams.add(decDate);
		if (endTime != null )
			EndTime = endTime.getTimeInMillis()/1000.0;

		dbParams.add(EndTime);
		dbParams.add(inningsScheduled);
		dbParams.add(fielderCount);
		dbParams.add(pitcherWin);
		dbParams.add(pitcherLose);
		dbParams.add(pitcherSave);
		dbParams.add(fieldLocation);
		dbParams.add(weather);
		dbParams.add(fieldConditions);
		dbParams.add(notes);
		if (lastUpdateTime != null )
			updateTime = lastUpdateTime.getTimeInMillis() / 1000.0;
		dbParams.add(updateTime);
		if (scheduledTime != null )
			SchedTime = scheduledTime.getTimeInMillis()/1000.0;
		dbParams.add(SchedTime);
		dbParams.add(gameSettingsStr);
		dbParams.add(guid);

		return db.executeUpdateWithParams("UPDATE game SET game_nm=?, home_game_guid=?, visitor_game_guid=?, start_dt=?, end_dt=?, innings_scheduled=?, fielders=?,pitcher_win=?,pitcher_lose=?,pitcher_save=?, location=?, weather=?, field_conditions=?, notes=?, last_update_dt=?, scheduled_dt=?, settings=? WHERE guid=?", dbParams);
	}


	/**
	 * loadFromDatabase must run first, because it supplies the two team-game guids and
	 * fielderCount that the team records need.
	 */
	public void loadFull()
	{
		this.loadFromDatabase();
		this.homeTeam = new TeamGameRecord(homeTeamGameGuid);
		// The fielder count is set before each team loads from the database.
		this.homeTeam.setFielderCount(fielderCount);
		homeTeam.loadFromDatabase();
		this.visitorTeam = new TeamGameRecord(visitorTeamGameGuid);
		this.visitorTeam.setFielderCount(fielderCount);
		visitorTeam.loadFromDatabase();
		loadUpdatesFull();
	}
	public void loadFromDatabase()
	{
		Database db = new Database();
		String query = "SELECT * ";
		query += " FROM game WHERE guid=?";
		String[] qParams = new String[]{guid};

		// The four date columns are requested with type L so that createFromRecord can read them
		// back with getHashCalendar.
		String formatString = "start_dt=L&end_dt=L&last_update_dt=L&scheduled_dt=L";

		HashMap<String, Object> record = db.getRecordWithTypes(query, qParams, formatString );

		createFromRecord(record);
	}
	/**
	 * Appends one PLAYER element per player row, visitor players first and then home players.
	 * Every column becomes an attribute, and a null value is written as an empty string.
	 */
	public void loadPlayersToNodes(StringBuffer strBuff)  {
		strBuff.append("<PLAYERS>");
		Database db = new Database();
		String query;
		int index;
		query = "SELECT  P.* ";
		query += "FROM  game G ";
		query += "INNER JOIN  player_game PG ON (G.visitor_game_guid = PG.team_game_guid) ";
		query += "INNER JOIN  player P ON (PG.player_guid = P.guid) ";
		query += "WHERE  G.guid = ? ";

		String[] qParams = new String[]{guid};

		ArrayList<HashMap<String, Object>> dbResults = db.getRecords(query, qParams);
		for (index = 0; index <  dbResults.size(); index++)
		{
			HashMap<String, Object> aRecord = dbResults.get(index);
			strBuff.append("<PLAYER");
			for (Map.Entry<String, Object> entry : aRecord.entrySet())
			{
				strBuff.append(" " + entry.getKey());
				strBuff.append("=\"");
				strBuff.append(entry.getValue() == null ? "" : entry.getValue());
				strBuff.append("\"");

			}
			strBuff.append("/>");
		}

		query = "SELECT  P.* ";
		query += "FROM  game G ";
		query += "INNER JOIN  player_game PG ON (G.home_game_guid = PG.team_game_guid) ";
		query += "INNER JOIN  player P ON (PG.player_guid = P.guid) ";
		query += "WHERE  G.guid = ? ";

		qParams = new String[]{guid};

		dbResults = db.getRecords(query, qParams);
		for (index = 0; index <  dbResults.size(); index++)
		{
			HashMap<String, Object> aRecord = dbResults.get(index);
			strBuff.append("<PLAYER");
			for (Map.Entry<String, Object> entry : aRecord.entrySet())
			{
				strBuff.append(" " + entry.getKey());
				strBuff.append("=\"");
				strBuff.append(entry.getValue() == null ? "" : entry.getValue());
				strBuff.append("\"");

			}
			strBuff.append("/>");
		}

		strBuff.append("</PLAYERS>");
	}
	/**
	 * A missing, non-numeric or zero setting falls back to 4. getSetting returns "" for a missing
	 * key, which parseInt rejects, and the catch leaves the count at 0.
	 */
	public int getBallPerWalk()
	{
		int balls = 0;
		try
		{
			balls = Integer.parseInt(getSetting(AppDelegate.KEY_BALLS_FOR_WALK));
		} catch (Exception e)
		{

		}

		return balls != 0 ? balls : 4;

	}
	/**
	 * A missing, non-numeric or zero setting falls back to 3.
	 */
	public int getStrikesPerOut()
	{
		int strikes = 0;
		try
		{
			strikes = Integer.parseInt(getSetting(AppDelegate.KEY_STRIKES_FOR_OUT));

		} catch (Exception e)
		{

		}
		return strikes != 0 ? strikes : 3;
	}
	/**
	 * A missing, non-numeric or zero setting falls back to 3.
	 */
	public int getOutsPerInning()
	{
		int outs = 0;
		try
		{
			outs = Integer.parseInt(getSetting(AppDelegate.KEY_OUTS_PER_INNING));

		} catch (Exception e)
		{

		}
		return outs != 0 ? outs : 3;
	}
	/**
	 * A missing or non-numeric setting yields 0, and both branches of the return give the same
	 * value.
	 */
	public int getStartingBalls()
	{
		int balls = 0;
		try
		{
			balls = Integer.parseInt(getSetting(AppDelegate.KEY_STARTING_BALLS));

		} catch (Exception e)
		{

		}

		return balls != 0 ? balls : 0;
	}
	public int getStartingStrikes()
	{
		int strikes = 0;
		try
		{
			strikes = Integer.parseInt(getSetting(AppDelegate.KEY_STARTING_STRIKES));
		} catch (Exception e)
		{

		}

		return strikes != 0 ? strikes : 0;
	}

	/**
	 * Expects visitorTeam and homeTeam to be loaded already, because their teamGuid is read here.
	 * The LEFT JOIN keeps a row for a team_game that has no matching team.
	 */
	public void loadTeamsToNodes(StringBuffer strBuff)
	{
		strBuff.append("<TEAMS>");
		Database db = new Database();
		String query;
		query = "SELECT  T.* ";
		query += "FROM  game G ";
		query += "INNER JOIN  team_game TG ON (TG.guid = G.visitor_game_guid) ";
		query += "LEFT JOIN  team T ON (TG.team_guid = T.guid) ";
		query += "WHERE  G.guid = ?";

		String[] qParams = new String[]{guid};

		HashMap<String, Object> aRecord = db.getRecord(query, qParams);
		strBuff.append("<TEAM");
		for (Map.Entry<String, Object> entry : aRecord.entrySet())
		{
			strBuff.append(" " + entry.getKey());
			strBuff.append("=\"");
			strBuff.append(entry.getValue() == null ? "" : entry.getValue());
			strBuff.append("\"");

		}
		strBuff.append(">");
		// TEAMPLAYER children are nested inside their TEAM element, so this must run before the
		// closing tag is written.
		ArrayList<HashMap<String, Object>> dbResults = db.getRecords("SELECT * FROM team_player WHERE team_guid = ?", new String[]{visitorTeam.teamGuid});
		for (int i = 0; i <  dbResults.size(); i++)
		{
			HashMap<String, Object> cRecord = dbResults.get(i);
			strBuff.append("<TEAMPLAYER");
			for (Map.Entry<String, Object> entry : cRecord.entrySet())
			{
				strBuff.append(" " + entry.getKey());
				strBuff.append("=\"");
				strBuff.append(entry.getValue() == null ? "" : entry.getValue());
				strBuff.append("\"");

			}
			strBuff.append("/>");
		}
		strBuff.append("</TEAM>");

		query = "SELECT  T.* ";
		query += "FROM  game G ";
		query += "INNER JOIN  team_game TG ON (TG.guid = G.home_game_guid) ";
		query += "LEFT JOIN  team T ON (TG.team_guid = T.guid) ";
		query += "WHERE  G.guid = ?";

		qParams = new String[]{guid};

		aRecord = db.getRecord(query, qParams);
		strBuff.append("<TEAM");
		for (Map.Entry<String, Object> entry : aRecord.entrySet())
		{
			strBuff.append(" " + entry.getKey());
			strBuff.append("=\"");
			strBuff.append(entry.getValue() == null ? "" : entry.getValue());
			strBuff.append("\"");

		}
		strBuff.append(">");

		dbResults = db.getRecords("SELECT * FROM team_player WHERE team_guid = ?", new String[]{homeTeam.teamGuid});
		for (int i = 0; i <  dbResults.size(); i++)
		{
			HashMap<String, Object> cRecord = dbResults.get(i);
			strBuff.append("<TEAMPLAYER");
			for (Map.Entry<String, Object> entry : cRecord.entrySet())
			{
				strBuff.append(" " + entry.getKey());
				strBuff.append("=\"");
				strBuff.append(entry.getValue() == null ? "" : entry.getValue());
				strBuff.append("\"");

			}
			strBuff.append("/>");
		}
		strBuff.append("</TEAM>");
		strBuff.append("</TEAMS>");
	}
	/**
	 * Output order is PLAYERS, XREFS, TEAMS, then GAME, with the two team-game nodes nested inside
	 * GAME.
	 */
	public void loadToNodes(StringBuffer strBuff)
	{
		loadPlayersToNodes(strBuff);
		loadXREFSToNodes(strBuff);
		loadTeamsToNodes(strBuff);


		Database db = new Database();
		String query;
		query = "SELECT *  FROM game WHERE guid=?";
		String[] qParams = new String[]{guid};
		String formatStr = "start_dt=L&end_dt=L&last_update_dt=L&scheduled_dt=L";
		HashMap<String, Object> aRecord = db.getRecordWithTypes(query, qParams, formatStr);

		strBuff.append("<GAME");
		for (Map.Entry<String, Object> entry : aRecord.entrySet())
		{
			strBuff.append(" " + entry.getKey());
			strBuff.append("=\"");
			strBuff.append(entry.getValue() == null ? "" : entry.getValue());
			strBuff.append("\"");

		}
		strBuff.append(">");

		// A missing team record is built from its guid alone, without loadFromDatabase, before its
		// nodes are written.
		if (homeTeam == null)
			homeTeam = new TeamGameRecord(homeTeamGameGuid);

		homeTeam.loadToNodes(strBuff);

		if (visitorTeam == null)
			visitorTeam = new TeamGameRecord(visitorTeamGameGuid);

		visitorTeam.loadToNodes(strBuff);

		strBuff.append("</GAME>");
	}

	/**
	 * Runs four passes: visitor player xrefs, home player xrefs, visitor team xrefs, then home
	 * team xrefs.
	 */
	public void loadXREFSToNodes(StringBuffer strBuff)
	{
		strBuff.append("<XREFS>");
		Database db = new Database();
		String query;

		query = "SELECT  X.* ";
		query += "FROM  game G ";
		query += "INNER JOIN  player_game PG ON (G.visitor_game_guid = PG.team_game_guid) ";
		query += "INNER JOIN  xref X ON (PG.player_guid = X.local_guid) ";
		query += "WHERE  G.guid = ?";
		String[] qParams = new String[]{guid};

		ArrayList<HashMap<String, Object>> dbResults = db.getRecords(query, qParams);
		for (int i = 0; i <  dbResults.size(); i++)
		{
			HashMap<String, Object> aRecord = dbResults.get(i);
			strBuff.append("<XREF");
			for (Map.Entry<String, Object> entry : aRecord.entrySet())
			{
				strBuff.append(" " + entry.getKey());
				strBuff.append("=\"");
				strBuff.append(entry.getValue() == null ? "" : entry.getValue());
				strBuff.append("\"");

			}
			strBuff.append("/>");
		}


		query = "SELECT  X.* ";
		query += "FROM  game G ";
		query += "INNER JOIN  player_game PG ON (G.home_game_guid = PG.team_game_guid) ";
		query += "INNER JOIN  xref X ON (PG.player_guid = X.local_guid) ";
		query += "WHERE  G.guid = ?";
		qParams = new String[]{guid};

		dbResults = db.getRecords(query, qParams);
		for (int i = 0; i <  dbResults.size(); i++)
		{
			HashMap<String, Object> aRecord = dbResults.get(i);
			strBuff.append("<XREF");
			for (Map.Entry<String, Object> entry : aRecord.entrySet())
			{
				strBuff.append(" " + entry.getKey());
				strBuff.append("=\"");
				strBuff.append(entry.getValue() == null ? "" : entry.getValue());
				strBuff.append("\"");

			}
			strBuff.append("/>");
		}

		query = "SELECT  X.* ";
		query += "FROM  game G ";
		query += "INNER JOIN  team_game TG ON (TG.guid = G.visitor_game_guid) ";
		query += "INNER JOIN  xref X ON (TG.team_guid = X.local_guid) ";
		query += "WHERE  G.guid = ?";
		qParams = new String[]{guid};

		dbResults = db.getRecords(query, qParams);
		for (int i = 0; i <  dbResults.size(); i++)
		{
			HashMap<String, Object> aRecord = dbResults.get(i);
			strBuff.append("<XREF");
			for (Map.Entry<String, Object> entry : aRecord.entrySet())
			{
				strBuff.append(" " + entry.getKey());
				strBuff.append("=\"");
				strBuff.append(entry.getValue() == null ? "" : entry.getValue());
				strBuff.append("\"");

			}
			strBuff.append("/>");
		}

		query = "SELECT  X.* ";
		query += "FROM  game G ";
		query += "INNER JOIN  team_game TG ON (TG.guid = G.home_game_guid) ";
		query += "INNER JOIN  xref X ON (TG.team_guid = X.local_guid) ";
		query += "WHERE  G.guid = ?";
		qParams = new String[]{guid};

		dbResults = db.getRecords(query, qParams);
		for (int i = 0; i <  dbResults.size(); i++)
		{
			HashMap<String, Object> aRecord = dbResults.get(i);
			strBuff.append("<XREF");
			for (Map.Entry<String, Object> entry : aRecord.entrySet())
			{
				strBuff.append(" " + entry.getKey());
				strBuff.append("=\"");
				strBuff.append(entry.getValue() == null ? "" : entry.getValue());
				strBuff.append("\"");

			}
			strBuff.append("/>");
		}

		strBuff.append("</XREFS>");
	}

	/**
	 * settings is the string written by mapToString in insertIntoDatabase and flushToDatabase,
	 * turned back into a map here.
	 */
	public void createFromRecord(HashMap<String, Object> aRecord)
	{
		guid = Utility.getHashString(aRecord,"guid");
		gameName = Utility.getHashString(aRecord,"game_nm");
		visitorTeamGameGuid = Utility.getHashString(aRecord,"visitor_game_guid");
		homeTeamGameGuid = Utility.getHashString(aRecord,"home_game_guid");
		startTime = Utility.getHashCalendar(aRecord,"start_dt");
		endTime = Utility.getHashCalendar(aRecord,"end_dt");
		inningsScheduled = Utility.getHashInt(aRecord,"innings_scheduled");
		fielderCount = Utility.getHashInt(aRecord,"fielders");
		pitcherWin = Utility.getHashString(aRecord,"pitcher_win");
    	pitcherLose = Utility.getHashString(aRecord,"pitcher_lose");
		pitcherSave = Utility.getHashString(aRecord,"pitcher_save");
		fieldLocation = Utility.getHashString(aRecord,"location");
        weather = Utility.getHashString(aRecord,"weather");
        fieldConditions = Utility.getHashString(aRecord,"field_conditions");
		notes = Utility.getHashString(aRecord,"notes");
		lastUpdateTime = Utility.getHashCalendar(aRecord,"last_update_dt");
		scheduledTime = Utility.getHashCalendar(aRecord,"scheduled_dt");
		gameSettings = Utility.stringToMap(Utility.getHashString(aRecord,"settings"));
	}

    /**
     * The game row is only flagged with is_deleted, while its stat_summary and hit_location rows
     * are removed outright.
     */
    public void deleteFromDatabase()
    {
        Database db = new Database();
        db.executeUpdateWithParams("UPDATE game SET is_deleted=1 WHERE guid=?", new String[]{guid});
		db.executeUpdateWithParams("DELETE FROM stat_summary WHERE game_guid = ?", new String[]{guid});
		db.executeUpdateWithParams("DELETE FROM hit_location WHERE game_guid = ?", new String[]{guid});

    }

    /**
     * Rebuilds updateList in update_dt order and attaches each event to its update.
     */
    public void loadUpdatesFull()
    {
		if (updateList == null)
			updateList = new ArrayList<>();

		updateList.clear();
		// The guid index lets events be attached without scanning the list. Both queries filter on
		// the same game_guid, and the inner join ties each event to an update row, so the lookup
		// finds every event's update.
		HashMap<String, UpdateRecord> updates = new HashMap<>();
		Database db = new Database();

		ArrayList<HashMap<String, Object>> allUpdates = db.getRecordsWithTypes("SELECT * FROM game_update WHERE game_guid=? ORDER BY update_dt", new String[]{guid}, "update_dt=L");

		for (int i = 0 ; i < allUpdates.size(); i++)
		{
			HashMap<String, Object> aRow = allUpdates.get(i);
			UpdateRecord aRecord = new UpdateRecord();
			aRecord.createFromRecord(aRow);
			updateList.add(aRecord);
			updates.put(aRecord.guid, aRecord);

		}
		// This query has no ORDER BY, so events within one update keep whatever order the database
		// returns.
		ArrayList<HashMap<String, Object>> allEvents = db.getRecords("     SELECT  GUE.guid, GUE.game_update_guid, type, bt_act, ft_act        FROM  game_update GU  INNER JOIN  game_update_event GUE ON (GU.guid = GUE.game_update_guid)       WHERE  GU.game_guid = ? ", new String[]{guid});

		for (int i = 0; i < allEvents.size(); i++)
		{
			HashMap<String, Object> aRow = allEvents.get(i);
			EventRecord anEvent = new EventRecord();
			anEvent.createFromRecord(aRow);
			updates.get(Utility.getHashString(aRow, "game_update_guid")).eventList.add(anEvent);
		}
		// Points at the newest update, or at -1 when the game has no updates.
		currentUpdateIndex = updateList.size() - 1;
    }

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}


	/**
	 * The join condition on game_guid sits in the ON clause, so every league is listed. cnt is 0
	 * for leagues that do not contain this game.
	 */
	@Override
	public ArrayList<HashMap<String, Object>> getLeagues()
	{
		Database db = new Database();
		String query = "SELECT L.guid as guid, L.name as name, count(TL.game_guid) as cnt ";
		query += "FROM league L LEFT JOIN game_league TL ";
		query += "ON ( L.guid = TL.league_guid AND TL.game_guid = ? ) ";
		query += "GROUP BY L.guid, L.name ORDER BY L.name";
		ArrayList<HashMap<String, Object>> result = db.getRecords(query, new String[]{guid});
		return result;
	}

	/**
	 * Adds or removes this game's game_league row for the given league.
	 */
	@Override
	public void setLeague(String league_guid, boolean isIn) {
		Database db = new Database();

		if (isIn)
		{
			ArrayList<Object> dbParams = new ArrayList<Object>();
			dbParams.add(guid);
			dbParams.add(league_guid);
			db.executeUpdateWithParams("INSERT INTO game_league (game_guid,league_guid) VALUES(?,?)", dbParams);
		}
		else
		{
			ArrayList<Object> dbParams = new ArrayList<Object>();
			dbParams.add(guid);
			dbParams.add(league_guid);
			db.executeUpdateWithParams("DELETE FROM game_league WHERE game_guid=? AND league_guid=?", dbParams);
		}

	}

	/**
	 * Returns "" instead of null for an absent key.
	 */
	public String getSetting(String keyName)
	{
		String result = gameSettings.get(keyName);
		return (result == null ? "" : result);
	}
	/**
	 * Changes only the in-memory map and returns the previous value, or null. The change is stored
	 * only by insertIntoDatabase or flushToDatabase.
	 */
	public String setSetting(String keyName, String value)
	{
		return 	gameSettings.put(keyName, value);
	}


	/**
	 * Leaves gameInfo null, so callers must check it before use.
	 */
	public void clearGameInfo() {
		if (gameInfo != null)
			gameInfo.clear();
		gameInfo = null;
	}



}
