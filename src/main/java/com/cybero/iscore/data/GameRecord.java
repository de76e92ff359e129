package com.cybero.iscore.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;
import com.cybero.iscore.AppDelegate;
import com.cybero.iscore.Baseball;
import com.cybero.iscore.DataAccess;
import com.cybero.iscore.DataShareExport;
import com.cybero.iscore.Database;
import com.cybero.iscore.Scorecard;
import com.cybero.iscore.ScorecardBox;
import com.cybero.iscore.ScorecardPlayer;
import com.cybero.iscore.Synchronizer;
import com.cybero.iscore.util.HttpPostTask;
import com.cybero.iscore.util.TwitterWrapper;
import com.cybero.iscore.util.Utility;
import com.cybero.iscore.util.XMLUtility;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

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

	/**
	 * These names must match keys of the map built by getPitcherStats to be credited.
	 */
	public String pitcherWin = "";
	public String pitcherLose = "";
	public String pitcherSave = "";
	public int currentSelectedLineup = 0;
	/**
	 * Maps a run key from getRunKey to a comma separated history of "1" (earned) and "0"
	 * (unearned).
	 */
	HashMap<String, String> m_earnedRuns;
	/* Used to track runs that are not currently earned but may be as the game progresses.
	 * i.e. E - a runner on first base after an error is not earned, but if the runner
	 *	scores, it would be earned - BUT a fielders choice or strike out while
	 *	the runner is on first base will make this run unearned.
	 */
	ArrayList<String> m_potentialEarnedRuns;
	
	public HashMap<String, Object> gameInfo;		/* Cached result of getGameInfo */
	public boolean dataHasChanged;
	private ArrayList<ScorecardPlayer> m_homeScorecardPlayers;
	private ArrayList<ScorecardPlayer> m_visitorScorecardPlayers;
	private ArrayList<ScorecardBox> m_homeScorecard;
    private ArrayList<ScorecardBox> m_visitorScorecard;
    private ArrayList<PlayerStats> m_homePitchers;
    private ArrayList<PlayerStats> m_visitorPitchers;
    /**
     * These swing kinds are passed with the pitch zone to addPlateDisciplineStat.
     */
    private int NO_SWING = 0;
    private int SWING = 1;
    private int CONTACT = 2;
	boolean dirty;

	boolean lineupChange;

	protected boolean _isSynching = false;


	/**
	 * Index of the last update in effect; the replay loops include it.
	 */
	int currentUpdateIndex;
	/**
	 * Updates in game order. Each holds the count, bases, score and events after one pitch.
	 */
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
		if (guid == null || guid.length() == 0)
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
				strBuff.append(entry.getValue() == null ? "" : XMLUtility.getSafeXMLData(String.valueOf(entry.getValue())));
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
				strBuff.append(entry.getValue() == null ? "" : XMLUtility.getSafeXMLData(String.valueOf(entry.getValue())));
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
			strBuff.append(entry.getValue() == null ? "" : XMLUtility.getSafeXMLData(String.valueOf(entry.getValue())));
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
				strBuff.append(entry.getValue() == null ? "" : XMLUtility.getSafeXMLData(String.valueOf(entry.getValue())));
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
			strBuff.append(entry.getValue() == null ? "" : XMLUtility.getSafeXMLData(String.valueOf(entry.getValue())));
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
				strBuff.append(entry.getValue() == null ? "" : XMLUtility.getSafeXMLData(String.valueOf(entry.getValue())));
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
			strBuff.append(entry.getValue() == null ? "" : XMLUtility.getSafeXMLData(String.valueOf(entry.getValue())));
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

/************************************************************************
 *	Holds the information of a game.  Corresponds to the game table
 *	Holds on to references to the team records.
 *
 ***********************************************************************/
	
	
	public void saveGameSummary() {

		HashMap<String, String> errorByAction;
		int[] awayRunsByInning;
		int[] homeRunsByInning;
		int[] awayHits;
		int[] homeHits;
		int[] awayErrors;
		int[] awayLob;
		UpdateRecord lastUpdate = null;

		EventRecord eventRecord;
		int previousAwayRuns;
		int previousHomeRuns;
		int homeRuns;
		int awayRuns;
		int currentInning;
		int lob;
		int[] basePos = new int[4];
		int[] homeLob;
		int[] homeErrors;
		boolean gameEnded;
		int runsScored;
		boolean batterOnBase;
		
		Database db = new Database();

		String sql;
		String table;

		// Delete any that have occurred, will have to regenerate them all
		sql = "DELETE FROM game_summary WHERE game_guid=?";
		db.executeUpdateWithParams(sql, new String[] {guid});
				
		errorByAction = new HashMap<String, String>();
		gameEnded = false;

		// Indexed directly by inning number, so an inning of 200 or more throws. A value of -1
		// marks an inning with no update; it is replaced by the previous cumulative score below.
		awayRunsByInning = new int[200];
		homeRunsByInning = new int[200];
		awayHits = new int[200];
		homeHits = new int[200];
		awayErrors = new int[200];
		homeErrors = new int[200];
		homeLob = new int[200];
		awayLob = new int[200];
		
		for (int i=0; i<200; i++) {
			awayRunsByInning[i] = -1;
			homeRunsByInning[i] = -1;
			awayHits[i] = 0;
			homeHits[i] = 0;
			awayErrors[i] = 0;
			homeErrors[i] = 0;
			homeLob[i] = 0;
			awayLob[i] = 0;
		}

		// Index 0 of updateList is the baseline. Each update from 1 through currentUpdateIndex is
		// charged to the inning and half of the update before it, since it records the result of
		// plays made in that state.
		for (int i=1; i < currentUpdateIndex+1 ; i++) {
			
			lastUpdate = updateList.get(i);
			UpdateRecord previousUpdate = updateList.get(i-1);
			
			if (i > 0) {
				// The last update in an inning wins, so these arrays hold the cumulative score as
				// of the end of that inning, not the runs scored in it.
				awayRunsByInning[previousUpdate.inning] = lastUpdate.visitorScore;
				homeRunsByInning[previousUpdate.inning] = lastUpdate.homeScore;
				basePos[1] = previousUpdate.lineupPosOnFirst;
				basePos[2] = previousUpdate.lineupPosOnSecond;
				basePos[3] = previousUpdate.lineupPosOnThird;
				runsScored = 0;
				batterOnBase = false;
				if (lastUpdate.eventList != null) {
					for (int j=0; j<lastUpdate.eventList.size(); j++) {
						eventRecord = (EventRecord) lastUpdate.eventList.get(j);
						table = eventRecord.type;
						if (table.equalsIgnoreCase("GS") || eventRecord.type.equalsIgnoreCase("LINEUP")) {
							/* Do nothing */

						} else if (eventRecord.type.equalsIgnoreCase("GE")) {
							/* Game has ended */
							gameEnded = true;
						} else if (eventRecord.type.equalsIgnoreCase("SUB") || 
								eventRecord.type.equalsIgnoreCase("SUBDEF") ||
								eventRecord.type.equalsIgnoreCase("SUBOFF")) {
							/* Do nothing - no change on hit summary */
							/* Or errors */

						} else if (eventRecord.type.equalsIgnoreCase("BT") || 
								eventRecord.type.equalsIgnoreCase("1B") ||
								eventRecord.type.equalsIgnoreCase("2B") ||
								eventRecord.type.equalsIgnoreCase("GRD") ||
								eventRecord.type.equalsIgnoreCase("3B")) {
							/* Base hit */
							if (previousUpdate.topInning == 0) {
								// A topInning of 0 means the visitors are batting, so hits go to
								// the away arrays and errors to the home side.
								awayHits[previousUpdate.inning] = awayHits[previousUpdate.inning] + 1;
							} else {
								homeHits[previousUpdate.inning] = homeHits[previousUpdate.inning] + 1;
							}
							batterOnBase = true;

						} else if (eventRecord.type.equalsIgnoreCase("HR") || eventRecord.type.equalsIgnoreCase("IPHR")) {
							/* Home run */
							if (previousUpdate.topInning == 0) {
								awayHits[previousUpdate.inning] = awayHits[previousUpdate.inning] + 1;
							} else {
								homeHits[previousUpdate.inning] = homeHits[previousUpdate.inning] + 1;
							}

						} else if (eventRecord.type.equalsIgnoreCase("HBP") || 
								eventRecord.type.equalsIgnoreCase("BB") || 
								eventRecord.type.equalsIgnoreCase("IW")) {
							/* Walk or hit by pitch - batter counts for left on base */
							batterOnBase = true;

						} else if (eventRecord.type.equalsIgnoreCase("CI")) {
							/* Catcher's interference */
							setExistingError(eventRecord.fieldingTeamAction, errorByAction);
							batterOnBase = true;

						} else if (eventRecord.type.equalsIgnoreCase("E") || eventRecord.type.equalsIgnoreCase("AE")) {
							/* Error */
							setExistingError(eventRecord.fieldingTeamAction, errorByAction);
							if (eventRecord.type.equalsIgnoreCase("E")) {
								batterOnBase = true;
							}

						} else if (eventRecord.type.equalsIgnoreCase("DRTS") || eventRecord.type.equalsIgnoreCase("FC")) {
							/* Fielder's choice or dropped third strike */
							/* No hit */
							batterOnBase = true;

						} else if (eventRecord.type.equalsIgnoreCase("Kc") || eventRecord.type.equalsIgnoreCase("Ks")) {
							/* Strike out KL or KS */
							continue;

						} else if (eventRecord.type.equalsIgnoreCase("SACBT")) {
							/* Sacrifice - No hit */

						} else if (eventRecord.type.equalsIgnoreCase("SF")) {
							/* Sacrifice fly - No hit */

						} else if (eventRecord.type.equalsIgnoreCase("SFE")) {
							/* Sacrifice fly with error */
							setExistingError(eventRecord.fieldingTeamAction, errorByAction);
							batterOnBase = true;

						} else if (eventRecord.type.equalsIgnoreCase("SACBTSE")) {
							/* Sacrifice with error */
							setExistingError(eventRecord.fieldingTeamAction, errorByAction);
							batterOnBase = true;

						} else if (eventRecord.type.equalsIgnoreCase("SACBTS")) {
							/* Sacrifice */
							batterOnBase = true;

						} else if (eventRecord.type.equalsIgnoreCase("G") || 
								eventRecord.type.equalsIgnoreCase("FO") || 
								eventRecord.type.equalsIgnoreCase("LD") ||
								eventRecord.type.equalsIgnoreCase("BTO") || 
								eventRecord.type.equalsIgnoreCase("IF") || 
								eventRecord.type.equalsIgnoreCase("HBB") || 
								eventRecord.type.equalsIgnoreCase("DRTO") || 
								eventRecord.type.equalsIgnoreCase("RI") || 
								eventRecord.type.equalsIgnoreCase("LBP") || 
								eventRecord.type.equalsIgnoreCase("XHR") || 
								eventRecord.type.equalsIgnoreCase("OFFINT") || 
								eventRecord.type.equalsIgnoreCase("FANINT") || 
								eventRecord.type.equalsIgnoreCase("THRBAT") || 
								eventRecord.type.equalsIgnoreCase("BOTHEROUT") || 
								eventRecord.type.equalsIgnoreCase("OUTOFBOX") || 
								eventRecord.type.equalsIgnoreCase("OUTOFORDER") || 
								eventRecord.type.equalsIgnoreCase("ROFFINT") || 
								eventRecord.type.equalsIgnoreCase("PASSRUN") || 
								eventRecord.type.equalsIgnoreCase("HESITATE") || 
								eventRecord.type.equalsIgnoreCase("ROTHEROUT") || 
								eventRecord.type.equalsIgnoreCase("BK") || 
								eventRecord.type.equalsIgnoreCase("IP"))  {
							/* Ground out, fly out, line drive and other plays that don't put the batter on base */
							continue;

						} else if (eventRecord.type.equalsIgnoreCase("WPS"))  {
							/* Walk with strike out */
							batterOnBase = true;

						} else if (eventRecord.type.equalsIgnoreCase("WP"))  {
							/* Walk with passed ball */

						} else if (eventRecord.type.equalsIgnoreCase("SE") || eventRecord.type.equalsIgnoreCase("DEFINT"))  {
							/* Defensive interference */
							setExistingError(eventRecord.fieldingTeamAction, errorByAction);
							// The second colon-separated field is the runner's resulting base, and
							// 4 means home. A non-numeric field throws NumberFormatException,
							// which is not caught here.
							String[] items = eventRecord.battingTeamAction.split(":");
							if (items != null && items.length > 1) {
								/* Position 4 means the runner scored */
								if (Integer.parseInt(items[1]) == 4) {
									runsScored++;
								}
							}

						} else if (eventRecord.type.equalsIgnoreCase("TOR") || 
								eventRecord.type.equalsIgnoreCase("FOR") || 
								eventRecord.type.equalsIgnoreCase("DP") || 
								eventRecord.type.equalsIgnoreCase("TP") || 
								eventRecord.type.equalsIgnoreCase("RIR") ||
								eventRecord.type.equalsIgnoreCase("HBBR") || 
								eventRecord.type.equalsIgnoreCase("CS") || 
								eventRecord.type.equalsIgnoreCase("PK") || 
								eventRecord.type.equalsIgnoreCase("MISS") || 
								eventRecord.type.equalsIgnoreCase("LBPR") ||
								eventRecord.type.equalsIgnoreCase("ROFFINT") || 
								eventRecord.type.equalsIgnoreCase("PASSRUN") || 
								eventRecord.type.equalsIgnoreCase("HESITATE") || 
								eventRecord.type.equalsIgnoreCase("ROTHEROUT") ||
								eventRecord.type.equalsIgnoreCase("LBER"))  {
							/* Triple out, force out 
							 * double play, triple play, residual infield rule */
							/* Runner is out and no longer counts as left on base */
							runsScored++;
							continue;

						} else if (eventRecord.type.equalsIgnoreCase("SB") || eventRecord.type.equalsIgnoreCase("WP") || eventRecord.type.equalsIgnoreCase("PB"))  {
							/* Stolen base, Wild pitch, passed ball */
							String[] items = eventRecord.battingTeamAction.split(":");
							if (items != null && items.length > 1) {
								if (Integer.parseInt(items[1]) == 4) {
									runsScored++;
								}
							}
							

						} else if (eventRecord.type.equalsIgnoreCase("ADV") || 
								eventRecord.type.equalsIgnoreCase("HLD") || 
								eventRecord.type.equalsIgnoreCase("OTT") || 
								eventRecord.type.equalsIgnoreCase("PKA") || 
								eventRecord.type.equalsIgnoreCase("DI") ||
								eventRecord.type.equalsIgnoreCase("OOP")) {
							/* Advance, hold, overthrow, pickoff attempt, defensive indifference, */
							/* Out-of-order */
							String[] items = eventRecord.battingTeamAction.split(":");
							if (items != null && items.length > 1) {
								if (Integer.parseInt(items[1]) == 4) {
									runsScored++;
								}
							}
							
						} 
					}
				} 
				if (previousUpdate.topInning == 0) {
					/* Check for leaving runners */
					if (lastUpdate.topInning == 1 || lastUpdate.outs == 3 || gameEnded) {
						/* changed half innings, record number of runners left on base  */
						lob = (basePos[1] > 0 ? 1 : 0) + 
								(basePos[2] > 0 ? 1 : 0) + 
								(basePos[3] > 0 ? 1 : 0) + 
								( (batterOnBase) ? 1 : 0) - runsScored;
						awayLob[previousUpdate.inning] = lob;

					}	
				}
				if (previousUpdate.topInning == 1) {
					if (lastUpdate.topInning == 0 || lastUpdate.outs == 3 || gameEnded) {
						/* changed half innings, record number of runners left on base  */
						lob = (basePos[1] > 0 ? 1 : 0) + 
								(basePos[2] > 0 ? 1 : 0) + 
								(basePos[3] > 0 ? 1 : 0) + 
								( (batterOnBase) ? 1 : 0) - runsScored;
						homeLob[previousUpdate.inning] = lob;

					}
				}
				/* Errors go to the fielding team */
				if (previousUpdate.topInning == 0) {
					// Each update adds the number of entries in errorByAction. The map is cleared
					// after every update, so entries never carry into the next one.
					homeErrors[previousUpdate.inning] += errorByAction.size();
				} else {
					awayErrors[previousUpdate.inning] += errorByAction.size();
				}
				errorByAction.clear();

				
			}
			
		}

		previousAwayRuns = 0;
		previousHomeRuns = 0;
		int awayErrorAccum = 0;
		int homeErrorAccum = 0;
		int awayHitAccum = 0;
		int homeHitAccum = 0;
		int awayLobAccum = 0;
		int homeLobAccum = 0;
		String sql2;
		int tempAwayRuns;
		int tempHomeRuns;
		ArrayList<Object> params;
		// lastUpdate stays null when currentUpdateIndex is below 1. In that case no inning rows
		// are written, and the totals rows below carry 0 runs.
		if (lastUpdate != null) {
			currentInning = lastUpdate.inning;
		} else {
			currentInning = 0;
		}
		for (int inn = 1; inn <= currentInning; inn++) {
			homeRuns = homeRunsByInning[inn];
			if (homeRuns == -1)
				homeRuns = previousHomeRuns;
			awayRuns = awayRunsByInning[inn];
			if (awayRuns == -1)
				awayRuns = previousAwayRuns;
			tempAwayRuns = awayRuns;
			tempHomeRuns = homeRuns;
			// Cumulative scores become per-inning runs here. For example, away totals of 2 after
			// inning 1 and 5 after inning 2 give 3 runs for inning 2.
			awayRuns = awayRuns - previousAwayRuns;
			homeRuns = homeRuns - previousHomeRuns;
			// In the final inning the home row gets -1 when the home half was not played or does
			// not count. This covers a game ending in the top half, or in the bottom half with no
			// home runs and fewer than 3 outs.
			if (inn == currentInning && gameEnded) {
				if (lastUpdate.topInning == 0) {
					/* away's last chance */
					if (awayRuns == 0 && lastUpdate.outs != 3) {
						/* Game ended with walk off or early */
						awayRuns = 0;
						homeRuns = -1;
					} else {
						/* Home's inning doesn't count */
						homeRuns = -1;
					}
				} else {
					/* Home's last chance */
					if (homeRuns == 0 && lastUpdate.outs != 3) {
						/* Game ended with walk off or early */
						homeRuns = -1;
					}
				}
			} else if (inn == currentInning && lastUpdate.topInning == 0) {
				/* Current inning and still on the away team */
				homeRuns = -1;
			}
			// Cumulative values are kept because the next inning's difference is taken from them.
			previousAwayRuns = tempAwayRuns;
			previousHomeRuns = tempHomeRuns;
			/* Do insert */
			params = new ArrayList<Object>();
			params.add(guid);
			params.add(visitorTeamGameGuid);
			params.add(new Long(new Date().getTime()));
			params.add(new Integer(inn));
			params.add(new Integer(awayRuns));
			params.add(new Integer(awayErrors[inn]));
			awayErrorAccum += awayErrors[inn];
			params.add(new Integer(awayHits[inn]));
			awayHitAccum += awayHits[inn];
			params.add(new Integer(awayLob[inn]));
			awayLobAccum += awayLob[inn];
			sql2 = "INSERT INTO game_summary (game_guid, team_game_guid, stats_dt, inning, runs, errors, hits, lob) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
			db.executeUpdateWithParams(sql2, params);

			params = new ArrayList<Object>();
			params.add(guid);
			params.add(homeTeamGameGuid);
			params.add(new Long(new Date().getTime()));
			params.add(new Integer(inn));
			if (!gameEnded) {
				params.add(new Integer(homeRuns));
			} else {
				params.add(new Integer(homeRuns));
			}
			params.add(new Integer(homeErrors[inn]));
			homeErrorAccum += homeErrors[inn];
			params.add(new Integer(homeHits[inn]));
			homeHitAccum += homeHits[inn];
			params.add(new Integer(homeLob[inn]));
			homeLobAccum += homeLob[inn];
			db.executeUpdateWithParams(sql2, params);
		}
		
		int awayFinalRuns = 0;
		int homeFinalRuns = 0;
		// Final runs come from the last update's scores rather than from the sum of the inning
		// rows.
		if (lastUpdate != null) {
			awayFinalRuns = lastUpdate.visitorScore;
			homeFinalRuns = lastUpdate.homeScore;
		}
		
		/* Totals are stored with inning -1 */
		sql2 = "INSERT INTO game_summary (game_guid, team_game_guid, stats_dt, inning, runs, errors, hits, lob) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		// Totals use inning -1, and these parameters are all bound as strings.
		db.executeUpdateWithParams(sql2, new String[] {guid, visitorTeamGameGuid, "" + new Date().getTime(), "-1", "" + awayFinalRuns, "" + awayErrorAccum, "" + awayHitAccum, "" + awayLobAccum});
		db.executeUpdateWithParams(sql2, new String[] {guid, homeTeamGameGuid, "" + new Date().getTime(), "-1", "" + homeFinalRuns, "" + homeErrorAccum, "" + homeHitAccum, "" + homeLobAccum});
		
	}
	
	public HashMap<String, Object> getGameInfo() {
		HashMap<String,Object> map;
		ArrayList<HashMap<String,Object>> updates;
		boolean gameEnded;

		// Once built, the map is returned unchanged on every later call. It reflects the database
		// only as it was on the first call, until gameInfo is set back to null.
		if (gameInfo != null) {
			Log.d("jb", "GameRecord getGameInfo was already set.");
			return gameInfo;
		}
		
		gameInfo = new HashMap<String, Object>();
		Database db = new Database();
		gameInfo.put("guid", guid);
		gameInfo.put("scheduledTime", scheduledTime);
		gameInfo.put("startTime", startTime);
		gameInfo.put("endTime", endTime);
		gameInfo.put("inningsScheduled", inningsScheduled);
		gameInfo.put("gameName", gameName);

		map = db.getRecord("SELECT team_nm FROM team_game WHERE guid=?", new String[] {visitorTeamGameGuid});
		// A missing team_game row gives an empty name rather than null.
		gameInfo.put("visitorTeamName", (map == null) ? "" : Utility.getHashString(map, "team_nm"));
		map = db.getRecord("SELECT team_nm FROM team_game WHERE guid=?", new String[] {homeTeamGameGuid});
		gameInfo.put("homeTeamName", (map == null) ? "" : Utility.getHashString(map, "team_nm"));
		// Only the most recently inserted update, by ROWID, decides the displayed score and
		// whether the game is over.
		map = db.getRecord("SELECT guid, inning, top_inning, home_score, visitor_score FROM game_update WHERE game_guid=? ORDER BY ROWID desc LIMIT 1", 
				new String[] {guid});
		gameEnded = false;
		String inning = "";
		if (map != null) {
			String updateGuid = Utility.getHashString(map, "guid");
			gameInfo.put("homeScore", Utility.getHashString(map, "home_score"));
			gameInfo.put("visitorScore", Utility.getHashString(map, "visitor_score"));
			updates = db.getRecords("SELECT type FROM game_update_event WHERE game_update_guid=? ", 
					new String[] {updateGuid});
			for (int i=0; i<updates.size(); i++) {
				gameEnded = Utility.getHashString(updates.get(i), "type").equalsIgnoreCase("GE");
				if (gameEnded) {
					break;
				}
			}
			inning = Utility.getHashString(map, "inning");
		}
		// "F" replaces the inning once the latest update holds a GE event.
		gameInfo.put("innings", (gameEnded) ? "F" : inning);
			
		return gameInfo;
	}

	
	

	/**
	 * Applies the score change to every update from index through currentUpdateIndex inclusive,
	 * and saves each one, so later cumulative scores stay consistent.
	 */
	public void cascadeUpdate(int index, int awayDelta, int homeDelta) {
		int i=index;
		UpdateRecord record;

		while (i < currentUpdateIndex+1) {
			record = updateList.get(i);
			record.homeScore = record.homeScore + homeDelta;
			record.visitorScore = record.visitorScore + awayDelta;
			record.flushToDatabase();
			i++;
		}
	}
	

	public void removeDuplicateFielders() {
		if (homeTeam != null)
			homeTeam.removeDuplicateFielders();
		if (visitorTeam != null)
			visitorTeam.removeDuplicateFielders();
		flushToDatabase();
	}
	public String getHomeTeamShortName() {
		String s;
		TeamRecord t;
		
		if (homeTeam == null)
			return "";
		
		t = DataAccess.getDataAccess().getTeamByGuid(homeTeam.teamGuid);
		if (t == null)
			return "";
		
		s = t.teamName;
		// The full name is cut to 5 characters, for example "Tigers" becomes "Tiger". A non-empty
		// short name replaces it entirely.
		if (s.length() > 5)
			s = s.substring(0, 5);
		
		if (t.teamShortName.length() != 0)
			s = t.teamShortName;

		return s;
	}
	

	public String getVisitorTeamShortName() {
		String s;
		TeamRecord t;
		
		if (visitorTeam == null)
			return "";
		t = DataAccess.getDataAccess().getTeamByGuid(visitorTeam.teamGuid);
		if (t == null)
			return "";
		s = t.teamName;
		if (s.length() > 5)
			s = s.substring(0, 5);
		
		if (t.teamShortName.length() != 0)
			s = t.teamShortName;
		
		return s;
	}
	
	
	public String getHomeTeamName() {
		if (homeTeam == null)
			return "";
		return homeTeam.teamName;
	}
	
	public String getVisitorTeamName() {
		if (visitorTeam == null)
			return "";
		return visitorTeam.teamName;
	}
	
	/**
	 * Both homeTeam and visitorTeam must be set before this is called.
	 */
	public void updateFielderCount(int fldCount) {
		fielderCount = fldCount;
		homeTeam.setFielderCount(fldCount);
		visitorTeam.setFielderCount(fldCount);

	}
	
	public void addHomeTeam(TeamRecord team) {
		homeTeam = new TeamGameRecord();
		homeTeam.teamGuid = team.guid;
		homeTeam.teamName = team.teamName;
		homeTeam.manager = team.manager;
		// The game's fielder count is applied before insertion, so the team row is stored with it.
		homeTeam.setFielderCount(fielderCount);
		homeTeam.insertIntoDatabase();
		homeTeam.reloadPlayers();
		// Read only after insertIntoDatabase, so it takes whatever guid the team record holds once
		// inserted.
		homeTeamGameGuid = homeTeam.guid;
	}
	
	public void addVisitorTeam(TeamRecord team) {
		visitorTeam = new TeamGameRecord();
		visitorTeam.teamGuid = team.guid;
		visitorTeam.teamName = team.teamName;
		visitorTeam.manager = team.manager;
		visitorTeam.setFielderCount(fielderCount);
		visitorTeam.insertIntoDatabase();
		visitorTeam.reloadPlayers();
		visitorTeamGameGuid = visitorTeam.guid;
	}

	public void swapLineups() {
		if (visitorTeam == null || homeTeam == null)
			return;
		
		ArrayList<PlayerGameRecord> tempHome;
		
		// Only the lineups move; each team re-links afterwards so its lineup is tied to the team
		// now holding it.
		tempHome = visitorTeam.lineup;
		visitorTeam.lineup = homeTeam.lineup;
		homeTeam.lineup = tempHome;
		
		visitorTeam.linkLineup();
		homeTeam.linkLineup();
	}
	
	public void swapTeams() {
		TeamGameRecord tempAway;
		
		tempAway = visitorTeam;
		visitorTeam = homeTeam;
		homeTeam = tempAway;
		
		/* Swap team game guids */
		String temp;
		
		// The guids are swapped along with the records, so the stored home and visitor references
		// keep matching the objects.
		temp = visitorTeamGameGuid;
		visitorTeamGameGuid = homeTeamGameGuid;
		homeTeamGameGuid = temp;

		/* Save changes */
		flushToDatabase();
		
		/* Send update to server */
		this.sendAllDataToServer();
	}
	
	public UpdateRecord createUpdate() {
		UpdateRecord update;
		
		update = new UpdateRecord();
		update.gameGuid = guid;
		update.updateTime = Calendar.getInstance();
		return update;
	}
	
	/* Entries are comma separated "playerGuid:battingPosition" pairs */
	public void updateOffense(String lineup, TeamGameRecord team) {
		String[] entries;
		String[] parts;
		String playerGuid;
		int battingPos;
		
		if (lineup.length() > 0) {
			entries = lineup.split(",");
			for (int i=0; i<entries.length; i++) {
				parts = entries[i].split(":");
				playerGuid = parts[0];
				try {
					// An entry with no colon or a non-numeric position is logged and skipped, and
					// the remaining entries are still processed.
					battingPos = Integer.parseInt(parts[1]);
				} catch (Exception e) {
					Log.d("bcl", "Exception converting player position for " + entries[i]);
					continue;
				}
				team.setPlayerAtBattingPosition(team.getPlayerByGuid(playerGuid), battingPos);
			}
		}
	}
	
	/* Entries are comma separated "playerGuid:fieldPosition" pairs */
	public void updateDefense(String defense, TeamGameRecord team) {
		String[] entries;
		String[] parts;
		String playerGuid;
		int fieldPos;
		
		if (defense.length() > 0) {
			entries = defense.split(",");
			for (int i=0; i<entries.length; i++) {
				parts = entries[i].split(":");
				playerGuid = parts[0];
				// Every entry must have a numeric position after the colon, or parsing throws and
				// the remaining entries are not processed.
				fieldPos = Integer.parseInt(parts[1]);
				team.setPlayerAtFieldPosition(team.getPlayerByGuid(playerGuid), fieldPos);
			}
		}
	}
	
	/**
	 * Returns true once batting position 1 comes up again after any later position has batted. For
	 * example, positions 1, 2, ..., 9, 1 give true.
	 */
	public boolean hasHomeLineupLooped() {
		int i;
		UpdateRecord record;
		boolean hit;
		
		hit = false;
		// Starts at 1 to skip the baseline update at index 0.
		for (i=1; i < currentUpdateIndex + 1; i++) {
			record = updateList.get(i);
			if (record.homeLineupPosAtBat > 1)
				hit = true;
			if (hit) {
				if (record.homeLineupPosAtBat == 1) {
					return true;
				}
			}
		}
		return false;
	}
	

	public boolean hasVisitorLineupLooped() {
		int i;
		UpdateRecord record;
		boolean hit;
		
		hit = false;
		for (i=1; i < currentUpdateIndex + 1; i++) {
			record = updateList.get(i);
			if (record.visitorLineupPosAtBat > 1)
				hit = true;
			if (hit) {
				if (record.visitorLineupPosAtBat == 1) {
					return true;
				}
			}
		}
		return false;
	}

/*
 * Holds the update history of one game; currentUpdateIndex points at the update now shown, -1
 * meaning none, and records after it are kept for redo.
 */

    private class SendTweetTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // A null status sends nothing but still reports success.
            if (params[0] == null) {
                return true;
            }

            // Setup tweet
            final int kTwitterLimit = 280;
            String status = params[0];
            // Long statuses are cut, not rejected: a 300-character status goes out as its first
            // 280 characters.
            if (status.length() > kTwitterLimit) {
                status = status.substring(0, kTwitterLimit);
            }

            TwitterWrapper.send(status);

            return true;
        }
    }

	// Takes a string like "0355:3,1111:7,3333:9,4444:5,2222:4,5555:6,6666:8,9999:2,1010:1"
	// Where the number after the colon is the fielding position of the guid before the colon.
	public String addToSCPList(String lineup, ArrayList<ScorecardPlayer> scpList, HashMap<String, String> lineupMap, int teamID, boolean getDefense, HashMap<String, String> positionMap)
	{
		// Entries must be "guid:number"; an entry without a colon or with a non-numeric number
		// throws, since nothing here catches it.
		int batOrd = 0;
		int fieldPos = -1;
		String pitcher = "";
		
		if (lineup.length() > 0)
		{
			String[] lineupArr = lineup.split(",");
			for (int index = 0; index < lineupArr.length; index++)
			{
				String[] fromArray = lineupArr[index].split(":");
				String playerID = fromArray[0];
				int pos = Integer.parseInt(fromArray[1]);
				
				// In defense mode the number becomes the fielding position and the player is
				// passed "-1" as its position text. Otherwise the fielding position stays -1 and a
				// player listed at 1 is taken as the pitcher.
				if (getDefense == true)
				{
					fieldPos = pos;
                    pos = -1;
					if (positionMap != null)
					{
						positionMap.put("" + fieldPos, playerID);
					}
				}
				else
				{
					if (pos == 1)
					{
						pitcher = playerID;
					}
					fieldPos = -1;
				}
				
				String firstAndLast = "";
                // Reset for each player so one not found in lineupMap gets batting order 0 and an
                // empty name rather than the previous player's values.
                batOrd = 0;
				String orderAndName = lineupMap.get(playerID);
				if (orderAndName != null)
				{
					// lineupMap values are "battingOrder:name", so "3:Jo Smith" gives batOrd 3.
					String[] orderAndNameArray = orderAndName.split(":");
					batOrd = Integer.parseInt(orderAndNameArray[0]);
					firstAndLast = orderAndNameArray[1];
				}

				ScorecardPlayer sp = new ScorecardPlayer(firstAndLast, playerID, fieldPos, batOrd, "" + pos, teamID);
				scpList.add(sp);
			}
		}
		return pitcher;
	}

	/**
	 * Lineup rows are [guid, batting position, fielding position]. Each "guid:battingPos" entry
	 * moves that player to the batting slot and sets any other player holding that slot to "0".
	 */
	public void offensiveSub(String offSubArray, ArrayList<ArrayList<String>> lineup)
	{
		// Being carefull of offsubs with no information
		if (offSubArray.length() > 0)
		{
			String[] offSubs = offSubArray.split(",");
			for (int os = 0; os < offSubs.length; os++)
			{
				String[] offSub = offSubs[os].split(":");
				String guid = offSub[0];
				// An entry with no number or an unparsable one is skipped by the catch below. Rows
				// already rewritten for that entry stay rewritten.
				try
				{
					int position = Integer.parseInt(offSub[1]);
					for (int index = 0; index < lineup.size(); index++)
					{
						ArrayList<String> thisPlayer = lineup.get(index);
						if (thisPlayer.get(0).equalsIgnoreCase(guid))
						{
							ArrayList<String> newPlayer = new ArrayList<String>();
							newPlayer.add(guid);
                            newPlayer.add("" + position);
							newPlayer.add(thisPlayer.get(2));
							lineup.set(index, newPlayer);
						}
						else if (Integer.parseInt(thisPlayer.get(1)) == position)
						{
							ArrayList<String> newPlayer = new ArrayList<String>();
							newPlayer.add(thisPlayer.get(0));
							newPlayer.add("0");
							newPlayer.add(thisPlayer.get(2));
							lineup.set(index, newPlayer);
						}	
					}
				}
				// subs that involve pinch hit or ran never set a battingPos, so do nothing
				catch (Exception ex)
				{
				}
			}
		}
	}

	/**
	 * Same as offensiveSub but for the fielding position in column 2: "1111:6" puts 1111 at
	 * position 6 and sets a former holder of 6 to "0".
	 */
	public void defensiveSub(String defSubArray, ArrayList<ArrayList<String>> lineup)
	{
		if (defSubArray.length() > 0)
		{
			String[] defSubs = defSubArray.split(",");
			for (int ds = 0; ds < defSubs.length; ds++)
			{
				String[] defSub = defSubs[ds].split(":");
				// Entries without a position are skipped, but an unparsable number here throws.
				if (defSub.length >= 2)
				{
					String guid = defSub[0];
					int position = Integer.parseInt(defSub[1]);
					for (int index = 0; index < lineup.size(); index++)
					{
						ArrayList<String> thisPlayer = lineup.get(index);
						if (thisPlayer.get(0).equalsIgnoreCase(guid))
						{
							ArrayList<String> newPlayer = new ArrayList<String>();
							newPlayer.add(guid);
							newPlayer.add(thisPlayer.get(1));
							newPlayer.add("" + position);
							lineup.set(index, newPlayer);
						}
						else if (Integer.parseInt(thisPlayer.get(2)) == position)
						{
							ArrayList<String> newPlayer = new ArrayList<String>();
							newPlayer.add(thisPlayer.get(0));
							newPlayer.add(thisPlayer.get(1));
							newPlayer.add("0");
							lineup.set(index, newPlayer);
						}
					}						
				}
			}
		}
	}

	/**
	 * Rebuilds both teams' orders from scratch, then replays substitution events from update 0
	 * through the current one, so undo and redo leave the lineups matching the history.
	 */
	public void getNewestLineupUpdate()
	{		
		homeTeam.createNewFieldingOrder(true);
        homeTeam.createNewBattingOrder(true);
		visitorTeam.createNewFieldingOrder(true);
        visitorTeam.createNewBattingOrder(true);

		// With a single update there is nothing to replay beyond the fresh orders.
		if (updateList.size() > 1)
		{
			for (int index = 0; index <= currentUpdateIndex; index++)
			{
				UpdateRecord ur = updateList.get(index);
				
				if (ur.eventList != null)
				{

					TeamGameRecord offenseTeam = null;
					TeamGameRecord defenseTeam = null;


					if (ur.topInning == 0)
					{
						offenseTeam = homeTeam;
						defenseTeam = visitorTeam;
					}
					else
					{
						offenseTeam = visitorTeam;
						defenseTeam = homeTeam;
					}
					offenseTeam.getPlayerAtFieldPosition(1);
					
					for (int evtIndex = 0; evtIndex < ur.eventList.size(); evtIndex++)
					{
						EventRecord evr = ur.eventList.get(evtIndex);
						if (evr.type.equalsIgnoreCase("SUB"))
						{
							// Stops without printing the orders, leaving the replay as far as it
							// got.
							if (index > 0)
							{
								// A SUB event after the first update stops the replay.
								return;
							}
						}
						if (evr.type.equalsIgnoreCase("SUBOFF"))
						{
							updateOffense(evr.fieldingTeamAction, offenseTeam);
							updateOffense(evr.battingTeamAction, defenseTeam);
						}
						if (evr.type.equalsIgnoreCase("SUBDEF"))
						{
							updateDefense(evr.fieldingTeamAction, offenseTeam);
							updateDefense(evr.battingTeamAction, defenseTeam);
						}
					}
				}
			}
		}

        homeTeam.printBattingOrder();
        homeTeam.printFieldingOrder();
        visitorTeam.printBattingOrder();
        visitorTeam.printFieldingOrder();
	}

	
	public UpdateRecord currentUpdateRecord()
	{
		// Returns null both before the first update and if the index is past the list.
		if (currentUpdateIndex != -1 && currentUpdateIndex < updateList.size())
		{
			return updateList.get(currentUpdateIndex);
		}
		else
		{
			return null;
		}
	}

    public UpdateRecord updateRecordAtIndex(int index)
    {
        if (index >= 0 && index < updateList.size())
        {
            return updateList.get(index);
        }
        else
        {
            return null;
        }
    }


	
	public UpdateRecord getLastUpdateRecord()
	{
        if (updateList.size() == 0)
        {
            return null;
        }
		return updateList.get(updateList.size() - 1);
	}

	public void setCurrentUpdatePitchInfo(int balls, int strikes, int pitchType, int pitchSpeed)
	{
		UpdateRecord currentUpdate = currentUpdateRecord();
        if (currentUpdate != null)
        {
            currentUpdate.setPitchInfo(balls, strikes, pitchType, pitchSpeed);
            currentUpdate.flushToDatabase();

            Context ctx = Utility.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

            // The pre-pitch setting defaults to "YES", so by default pitch info is stored but not
            // sent; sending also needs the gamecast setting "ON".
            if (!prefs.getString(AppDelegate.KEY_PRE_PITCH, "YES").equalsIgnoreCase("YES") &&
                    prefs.getString(AppDelegate.KEY_GAMECAST_TOGGLE, "OFF").equalsIgnoreCase("ON")) {
                // get XML
                String xml = currentUpdate.getXML(currentUpdateIndex);
                sendUpdateToServer(xml, currentUpdateIndex);
            }

        }
	}

	public void setCurrentUpdateVisitorBatter(int lineupPos)
	{
		UpdateRecord currentUpdate = currentUpdateRecord();
        if (currentUpdate != null)
        {
            currentUpdate.visitorLineupPosAtBat = lineupPos;
            currentUpdate.flushToDatabase();

            // Sent without checking the gamecast setting, unlike sendCurrentUpdate.
            String xml = currentUpdate.getXML(currentUpdateIndex);
            sendUpdateToServer(xml, currentUpdateIndex);
        }
	}

	public boolean hasHomePitch()
	{
		boolean ret = false;
		// Only updates up to the current one count, so undone pitches are ignored; with index -1
		// this returns false.
		for (int index = 0; index <= currentUpdateIndex; index++)
		{
			UpdateRecord ur = updateList.get(index);
			if (ur.homePitchCountBalls > 0 || ur.homePitchCountStrikes > 0)
			{
				ret = true;
                break;
			}
		}
		return ret;
	}
	public boolean hasVisitorPitch()
	{
		boolean ret = false;
		for (int index = 0; index <= currentUpdateIndex; index++)
		{
			UpdateRecord ur = updateList.get(index);
			if (ur.visitorPitchCountBalls > 0 || ur.visitorPitchCountStrikes > 0)
			{
				ret = true;
                break;
			}
		}
		return ret;
	}


	public void setCurrentUpdateHomeBatter(int lineupPos)
	{
		UpdateRecord currentUpdate = currentUpdateRecord();
        if (currentUpdate != null) {

            currentUpdate.homeLineupPosAtBat = lineupPos;
            currentUpdate.flushToDatabase();

            String xml = currentUpdate.getXML(currentUpdateIndex);
            sendUpdateToServer(xml, currentUpdateIndex);
        }
	}

	public void setCurrentUpdatePitchType(int pt)
	{
		UpdateRecord currentUpdate = currentUpdateRecord();
        if (currentUpdate != null)
        {
            currentUpdate.pitchType = pt;
            currentUpdate.flushToDatabase();
        }
	}

	public void setCurrentUpdatePitchSpeed(int ps)
	{
		UpdateRecord currentUpdate = currentUpdateRecord();
		if (currentUpdate != null)
        {
		    currentUpdate.pitchSpeed = ps;
		    currentUpdate.flushToDatabase();
        }
	}

	/**
	 * Builds the pitch letters (B, S, F) for the current at-bat: it walks back to the latest
	 * update where the count equals the starting count and the same batter is up, then collects
	 * events from the updates after it. A ball, a called strike and a foul give "BSF".
	 */
	public String getCurrentBatterSequence()
	{
		int startingBalls = getStartingBalls();
		int startingStrikes = getStartingStrikes();

		int startingIndex = 0;
		
		String ret = "";
		UpdateRecord ur = currentUpdateRecord();
		if (ur != null)
		{
			if (ur.topInning == 0)
			{
				for (int index = currentUpdateIndex; index >= 0; index--)
				{
					UpdateRecord tur = updateList.get(index);
					if (tur.balls == startingBalls && tur.strikes == startingStrikes && tur.homeLineupPosAtBat == ur.homeLineupPosAtBat)
					{
						// If no match is found the start stays 0, and update 0's own events are
						// never included.
						startingIndex = index;
						break;
					}
				}
			}
			else
			{
				for (int index = currentUpdateIndex; index >= 0; index--)
				{
					UpdateRecord tur = updateList.get(index);
					if (tur.balls == startingBalls && tur.strikes == startingStrikes && tur.visitorLineupPosAtBat == ur.visitorLineupPosAtBat)
					{
						startingIndex = index;
						break;
					}
				}				
			}

			for (int index = startingIndex + 1; index < (currentUpdateIndex + 1); index++)
			{
				UpdateRecord tur = updateList.get(index);
				if (tur.eventList != null)
				{
					for (int evtIndex = 0; evtIndex < tur.eventList.size(); evtIndex++)
					{
						EventRecord evr = tur.eventList.get(evtIndex);
						if (evr.type.equalsIgnoreCase("B") || (evr.type.equalsIgnoreCase("Bi")))
						{
							ret += "B";
						}
						else if (evr.type.equalsIgnoreCase("S") || evr.type.equalsIgnoreCase("Ss") || evr.type.equalsIgnoreCase("Sc"))
						{
							ret += "S";
						}
						else if (evr.type.equalsIgnoreCase("F"))
						{
							ret += "F";
						}
					}
				}
			}
			
		}	
		return ret;
	}

    public void sendCurrentUpdate()
    {
        Context ctx = Utility.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (prefs.getString(AppDelegate.KEY_GAMECAST_TOGGLE, "OFF").equalsIgnoreCase("ON"))
        {
            UpdateRecord currentUpdate = currentUpdateRecord();
            String xml = currentUpdate.getXML(currentUpdateIndex);

            sendUpdateToServer(xml, currentUpdateIndex);
        }
    }

	/**
	 * Order matters: redo records are dropped while currentUpdateIndex still marks the last kept
	 * one, then the new record is stored, appended, and made current.
	 */
	public void saveUpdate(UpdateRecord ur)
	{
        if (ur == null)
        {
            return;
        }

		if (updateList == null)
		{
			updateList = new ArrayList<UpdateRecord>();
		}
		clearRedoList();
		ur.insertIntoDatabase();
		updateList.add(ur);
		++currentUpdateIndex;

        sendCurrentUpdate();
	}
	
	public void clearRedoList()
	{
		if (currentUpdateIndex < (updateList.size() - 1))
		{
			// Removes from the end so earlier indexes stay valid while deleting.
			for (int index = updateList.size() - 1; index > currentUpdateIndex; index--)
			{
				UpdateRecord ur = updateList.get(index);
				ur.deleteFromDatabase();
				updateList.remove(index);			
			}
		}
	}
	
	public UpdateRecord undoUpdate()
	{
		try
		{
            String undoXml = "<UNDO guid='" + guid +
                    "' index='" + currentUpdateIndex + "'/>";

            sendUpdateToServer(undoXml, (currentUpdateIndex - 1));

            // Read before the index moves, so the lineup replay below is keyed to the update being
            // undone.
            boolean hasSubEvent = updateList.get(currentUpdateIndex).hasSubstitutionEvent();

			if (updateList.size() > 0)
			{
				UpdateRecord tur = updateList.get(currentUpdateIndex);
				// The record leaves the database but stays in updateList so redo can put it back.
				tur.loadFromDatabase();
				tur.deleteFromDatabase();
			}
			--currentUpdateIndex;
			if (currentUpdateIndex < -1)
			{
				currentUpdateIndex = -1;
			}

            if (hasSubEvent)
            {
                getNewestLineupUpdate();
            }

            // Returns the update now current, or null when none is left or anything above threw.
            if (currentUpdateIndex >= 0)
            {
                UpdateRecord tur = updateList.get(currentUpdateIndex);
                return tur;
            }
		}
		catch (Exception ex)
		{		
		}
		return null;
	}
	
	public UpdateRecord redoUpdate()
	{
		++currentUpdateIndex;
		if (currentUpdateIndex > (updateList.size() - 1))
		{
			// Clamped so redo at the end of the list reapplies the last update instead of running
			// past it.
			currentUpdateIndex = updateList.size() - 1;
		}
		
		if (updateList.get(currentUpdateIndex).hasSubstitutionEvent())
		{
			getNewestLineupUpdate();
		}

        String redoXml = updateList.get(currentUpdateIndex).getXML(currentUpdateIndex);
        sendUpdateToServer(redoXml, currentUpdateIndex);

		if (currentUpdateIndex < updateList.size())
		{
			UpdateRecord tur = updateList.get(currentUpdateIndex);
			// Inserted again because undo deleted this row from the database.
			tur.insertIntoDatabase();
			tur.flushToDatabase();

			return tur;
		}
		else
		{
			return null;
		}
	}

	public boolean canUndo()
	{
		// -1 means no update is current, so there is nothing to undo.
		return (currentUpdateIndex != -1);
	}

	public boolean canRedo()
	{
		return (currentUpdateIndex < (updateList.size() - 1));
	}

	public boolean hasStarted()
	{
		boolean ret = false;
		// Looks for a game-start event in any update up to the current one.
		for (int index = 0; index <= currentUpdateIndex; index++)
		{
			UpdateRecord ur = updateList.get(index);
			if (ur.eventList != null)
			{
				for (int evtIndex = 0; evtIndex < ur.eventList.size(); evtIndex++)
				{
					EventRecord evr = ur.eventList.get(evtIndex);
					if (evr.type.equalsIgnoreCase("GS"))
					{
						return true;
					}
				}
			}
		}
		return ret;
	}

	public boolean hasEnded()
	{
        if ((currentUpdateIndex >= 0) && (currentUpdateIndex < updateList.size()))
        {
            UpdateRecord ur = updateList.get(currentUpdateIndex);
            // The current record is reloaded from the database before its events are checked; only
            // this update is searched for a game-end event.
            ur.loadFromDatabase();
            if (ur.eventList != null)
            {
                for (int evtIndex = 0; evtIndex < ur.eventList.size(); evtIndex++)
                {
                    EventRecord evr = ur.eventList.get(evtIndex);
                    if (evr.type.equalsIgnoreCase("GE"))
                    {
                        return true;
                    }
                }
            }

        }
		return false;
	}

    public String getCustomerID()
    {
        return Utility.getCustomerId();
    }

    public void sendGameStartTweet()
    {
        if (!TwitterWrapper.canTweet())
            return;

        Context ctx = Utility.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (prefs.getBoolean(AppDelegate.KEY_TWITTERCAST_GAME_START, true))
        {
            // Short names by default; with gamecast on, full names plus a scorecast link for this
            // game and device.
            String tweet = getVisitorTeamShortName() + " at " + getHomeTeamShortName() + " has started.";

            if (prefs.getString(AppDelegate.KEY_GAMECAST_TOGGLE, "OFF").equalsIgnoreCase("ON"))
            {
                String scorecastStr  = "http://data.gamecast.example/cast/baseball/scorecast.html?g=";
                String deviceGuidStr = "&dg=";

                String scorecastURL  = scorecastStr + this.guid + deviceGuidStr + Utility.getDeviceId();
                tweet = getVisitorTeamName() + " at " + getHomeTeamName() + " has started.\n Go to " + scorecastURL + "\nto watch the game live.";
            }

            String hashtags = prefs.getString(AppDelegate.KEY_TWITTERCAST_HASHTAGS, "#iscore");
            // An empty hashtag setting adds no extra line.
            if (!hashtags.isEmpty())
                tweet += "\n" + hashtags;

            new SendTweetTask().execute(new String[] {tweet});
        }
    }

    public void sendGameEndTweet()
    {
        if (!TwitterWrapper.canTweet())
            return;

        UpdateRecord ur = updateList.get(currentUpdateIndex);
        if (ur == null)
            return;

        String tweet = "Game over. " + getVisitorTeamShortName() + " - " + ur.visitorScore + ", " + getHomeTeamShortName() + " - " + ur.homeScore;

        Context ctx = Utility.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (prefs.getString(AppDelegate.KEY_GAMECAST_TOGGLE, "OFF").equalsIgnoreCase("ON"))
        {
            String scorecastStr  = "http://data.gamecast.example/cast/baseball/scorecast.html?g=";
            String deviceGuidStr = "&dg=";

            String scorecastURL  = scorecastStr + this.guid + deviceGuidStr + Utility.getDeviceId();
            tweet = "Game over. " + getVisitorTeamName() + " - " + ur.visitorScore + ", " + getHomeTeamName() + " - " + ur.homeScore + ".\nGo to " + scorecastURL + "\nto see results or watch a full replay.";
        }

        String hashtags = prefs.getString(AppDelegate.KEY_TWITTERCAST_HASHTAGS, "#iscore");
        if (!hashtags.isEmpty())
            tweet += "\n" + hashtags;

        new SendTweetTask().execute(new String[] {tweet});
    }

    public void sendHitTweet()
    {
        if (!TwitterWrapper.canTweet())
            return;

        Context ctx = Utility.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (prefs.getBoolean(AppDelegate.KEY_TWITTERCAST_BASE_HIT, true))
        {
            sendTweet();
        }
    }

    public void sendRunTweet()
    {
        if (!TwitterWrapper.canTweet())
            return;

        Context ctx = Utility.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (prefs.getBoolean(AppDelegate.KEY_TWITTERCAST_RUN_SCORED, true))
        {
            sendTweet();
        }
    }

    public boolean sendEndInningTweet()
    {
        if (!TwitterWrapper.canTweet())
            return false;

        boolean ret = true;

        Context ctx = Utility.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        // Half inning
        if (prefs.getBoolean(AppDelegate.KEY_TWITTERCAST_END_OF_HALF_INNING, true))
        {
            ret = doSendTweet(true);
        }
        else
        {
            // full inning
            if (prefs.getBoolean(AppDelegate.KEY_TWITTERCAST_END_OF_FULL_INNING, false))
            {
                // Only send on top
                UpdateRecord ur = updateList.get(currentUpdateIndex);
                if (ur == null)
                    return false;

                if (ur.topInning == 0)
                    ret = doSendTweet(true);
            }
        }

        // True when neither setting asks for a tweet.
        return ret;
    }

    public boolean sendTweet()
    {
        return doSendTweet(false);
    }

    /**
     * True means the tweet was queued on a background task, not that it was sent. halfInning
     * leaves out outs and runners.
     */
    public boolean doSendTweet(boolean halfInning)
    {
        if (!TwitterWrapper.canTweet())
            return false;

        if (currentUpdateIndex == -1)
            return false;

        UpdateRecord ur = updateList.get(currentUpdateIndex);
        if (ur == null)
            return false;

        // 11, 12 and 13 keep "th"
        String inningSuffix = "th";

        // 11, 12 and 13 fall through to "th"; for example 1 gives "1st", 22 gives "22nd", 13 gives
        // "13th".
        if (ur.inning != 11 && ur.inning % 10 == 1)
        {
            inningSuffix = "st";
        }

        if (ur.inning != 12 && ur.inning % 10 == 2)
        {
            inningSuffix = "nd";
        }

        if (ur.inning != 13 && ur.inning % 10 == 3)
        {
            inningSuffix = "rd";
        }

        PlayerGameRecord currentPitcher = null;
        PlayerGameRecord pitchingBatter = null;
        // With topInning 0 the home team pitches and the visitor bats, and the text below says
        // "Top".
        if (ur.topInning == 0)
        {
            currentPitcher = homeTeam.getPlayerAtFieldPosition(1);
            pitchingBatter = visitorTeam.getCurrentBatter();
        }
        else
        {
            currentPitcher = visitorTeam.getPlayerAtFieldPosition(1);
            pitchingBatter = homeTeam.getCurrentBatter();
        }

        String curPitcherName = "Pitching: ";
        if (currentPitcher != null)
        {
            if (currentPitcher.getPlayerNumber() > 0)
            {
                curPitcherName = "Pitching: #" + currentPitcher.getPlayerNumberForDisplay() + " ";
            }
            curPitcherName += currentPitcher.playerName;
        }

        String inningText = "Bottom";

        if (ur.topInning == 0)
        {
            inningText = "Top";
        }

        String batterName = "Batting: ";
        if (pitchingBatter != null)
        {
            if (pitchingBatter.getPlayerNumber() > 0)
            {
                batterName = "Batting: #" + pitchingBatter.getPlayerNumberForDisplay() + " ";
            }
            batterName += pitchingBatter.playerName;
        }

        String runnersString = "No one on";
        // A base counts as occupied when its lineup position is not 0.
        if (ur.lineupPosOnFirst != 0 && ur.lineupPosOnSecond != 0 && ur.lineupPosOnThird != 0)
        {
            runnersString = "Man on first,second and third";
        }
        else if (ur.lineupPosOnFirst != 0 && ur.lineupPosOnSecond != 0 && ur.lineupPosOnThird == 0)
        {
            runnersString = "Man on first and second";
        }
        else if (ur.lineupPosOnFirst != 0 && ur.lineupPosOnSecond == 0 && ur.lineupPosOnThird == 0)
        {
            runnersString = "Man on first";
        }
        else if (ur.lineupPosOnFirst != 0 && ur.lineupPosOnSecond == 0 && ur.lineupPosOnThird != 0)
        {
            runnersString = "Man on first and third";
        }
        else if (ur.lineupPosOnFirst == 0 && ur.lineupPosOnSecond != 0 && ur.lineupPosOnThird == 0)
        {
            runnersString = "Man on second";
        }
        else if (ur.lineupPosOnFirst == 0 && ur.lineupPosOnSecond != 0 && ur.lineupPosOnThird != 0)
        {
            runnersString = "Man on second and third";
        }
        else if (ur.lineupPosOnFirst == 0 && ur.lineupPosOnSecond == 0 && ur.lineupPosOnThird != 0)
        {
            runnersString = "Man on third";
        }

        String halfInningString = "";
        if (!halfInning)
        {
            halfInningString = ur.outs + " Out, " + runnersString;
        }

        Context ctx = Utility.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String hashtags = prefs.getString(AppDelegate.KEY_TWITTERCAST_HASHTAGS, "#iscore");

        // Each team's line shows its pitcher while it fields and its batter while it bats.
        String tweet = getVisitorTeamName() + "  " + ur.visitorScore + "  (" +
                        ((ur.topInning == 1)?curPitcherName:batterName) + ")\n" +
                        getHomeTeamName() + "  " + ur.homeScore + "  (" +
                        ((ur.topInning == 0)?curPitcherName:batterName) + ")\n" +
                        inningText + " of " + ur.inning + inningSuffix + " " + halfInningString + "\n" +
                        hashtags;

        new SendTweetTask().execute(new String[] {tweet});

        return true;
    }
	
	/**
	 * Params are positional: game guid, seq, data, then optional sport and optional type. A type
	 * can only be sent along with a sport. Failures are only printed, and the result is always
	 * true.
	 */
	private class SendScorecastTask extends AsyncTask<String, Void, Boolean> {
		@Override 
		protected Boolean doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
			nameValuePairs.add(new BasicNameValuePair("cguid", Utility.getDeviceId()));
			nameValuePairs.add(new BasicNameValuePair("gguid", params[0]));
			nameValuePairs.add(new BasicNameValuePair("seq", params[1]));
			nameValuePairs.add(new BasicNameValuePair("data", params[2]));
			if( params.length > 3 ) {
				nameValuePairs.add(new BasicNameValuePair("sport", params[3]));
			}
			if( params.length > 4 ) {
				nameValuePairs.add(new BasicNameValuePair("type", params[4]));
			}
			
			try {
				String output = Utility.postData("http://dc." + AppDelegate.SCORECAST_SERVER_URL + "/publish.jsp", nameValuePairs);
				System.out.println("BCL: " + output);
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			
			return true;
		}
	}
	
	/**
	 * Update 0 goes out through sendGamecastCreation as seq 0. Updates 1..currentUpdateIndex
	 * inclusive follow in order, each with seq equal to its index. Both calls are forced, so the
	 * gamecast toggle is ignored.
	 */
	public boolean sendAllDataToServer() {
		sendGamecastMetadata( true );
		sendGamecastCreation( true );
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
		nameValuePairs.add(new BasicNameValuePair("cguid", Utility.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("gguid", guid));
		nameValuePairs.add(new BasicNameValuePair("seq", "0"));
		nameValuePairs.add(new BasicNameValuePair("data", ""));
		for( int i = 1; i < currentUpdateIndex+1; i++ ) {
			String data = updateList.get(i).getXML(i);
			// Indices 2 and 3 rely on the add order above: cguid, gguid, seq, data.
			nameValuePairs.set(2, new BasicNameValuePair("seq", "" + i));
			nameValuePairs.set(3, new BasicNameValuePair("data", data));		
			try {
				Utility.postData("http://dc." + AppDelegate.SCORECAST_SERVER_URL + "/publish.jsp", nameValuePairs);
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
		}
		return true;
	}
	
	public void sendUpdateToServer(String data, int index) {
	    // The gamecast is off when the setting is absent. "ON" is matched case-insensitively.
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
	    String toggleValue = sharedPreferences.getString(AppDelegate.KEY_GAMECAST_TOGGLE, "OFF");
		if( toggleValue.equalsIgnoreCase("ON") ) {
			int seq = index;
			new SendScorecastTask().execute(guid, "" + seq, data); 
		}
	}

	public void setLineupChange(boolean b) {
		lineupChange = b;
	}

	/**
	 * The flag is cleared only after sending. With the toggle off, the change stays pending for a
	 * later call.
	 */
	public void sendLineupUpdate() {
		if( lineupChange ) {
		    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
		    String toggleValue = sharedPreferences.getString(AppDelegate.KEY_GAMECAST_TOGGLE, "OFF");
			if( toggleValue.equalsIgnoreCase("ON") ) {
				UpdateRecord update = updateList.get(0);
				String data = update.getFirstXML(visitorTeam.getEscapedLineupAsString( true ), homeTeam.getEscapedLineupAsString( true ));
				// Seq 0 resends the first record with the current lineups of both teams.
				new SendScorecastTask().execute(guid, "0", data);	
				lineupChange = false;
			}
		}
	}
	
	/**
	 * forceSend bypasses the toggle. Without any updates, a PREGAME record stands in for the first
	 * record.
	 */
	public void sendGamecastCreation(boolean forceSend) {
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
	    String toggleValue = sharedPreferences.getString(AppDelegate.KEY_GAMECAST_TOGGLE, "OFF");
		if( toggleValue.equalsIgnoreCase("ON") 
				|| forceSend
				) {
			String data = "";
			UpdateRecord update;
			if( updateList.size() > 0 ) {
				update = updateList.get(0);
				data = update.getFirstXML(visitorTeam.getEscapedLineupAsString( true ), homeTeam.getEscapedLineupAsString( true ));
			} else {
				long seconds = 0;
				if( scheduledTime != null ) {
					// Millis become epoch seconds, e.g. 1,700,000,000,000 ms gives 1,700,000,000.
					// An unset time sends 0.
					seconds = scheduledTime.getTimeInMillis() / 1000;
				}
				data = "<PREGAME scheduled='" + seconds + "' htg='" + homeTeam.teamGuid + "' vtg='" + visitorTeam.teamGuid +"' htn='" + Utility.escape(homeTeam.teamName) + "' vtn='" + Utility.escape(visitorTeam.teamName) + "'/>";
			}
			new SendScorecastTask().execute(guid, "0", data);
			// The game list is refreshed only when a creation record was sent.
			updateServerGameList();
		}
	}

	public void updateServerGameList() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("cguid", Utility.getDeviceId() ));
		nameValuePairs.add(new BasicNameValuePair("gguid", guid));
		nameValuePairs.add(new BasicNameValuePair("type", "GAMEDATA"));
		// The device id goes out twice, as cguid and as attrcustID.
		nameValuePairs.add(new BasicNameValuePair("attrcustID", Utility.getDeviceId()));
		nameValuePairs.add(new BasicNameValuePair("attrgameName", gameName));		
		new Utility.PostDataAsyncTask().execute("http://dc." + AppDelegate.SCORECAST_SERVER_URL + "/updategame.php", nameValuePairs);		
	}
	
	/**
	 * Builds the METADATA element, with one LEAGUE child per active league other than ALL_GUID.
	 */
	public String getMetadataXml() {
		StringBuilder leagueXML = new StringBuilder(1024);
		ArrayList<HashMap<String, Object>> leagues = getLeagues();
		for( int i = 0; i < leagues.size(); i++ ) {
			HashMap<String, Object> leagueDict = leagues.get(i);
			// This guid is the league's and shadows the game's guid field.
			String guid = Utility.getHashString(leagueDict, "guid");
			if(guid.equals(AppDelegate.ALL_GUID)) {
				continue;
			}
			if( isLeagueActive(leagues.get(i)) == false ) {
				continue;
			}
			
			leagueXML.append("<LEAGUE guid='" + guid + "'" + " name='" + Utility.escape(Utility.getHashString(leagueDict, "name"), true) + "'" + "/>");
		}
		
		TeamRecord htrec = DataAccess.getDataAccess().getTeamByGuid(homeTeam.teamGuid);
		TeamRecord vtrec = DataAccess.getDataAccess().getTeamByGuid(visitorTeam.teamGuid);
		String htsn = "";
		// A missing team or short name leaves the short name as "".
		try {
			if( htrec.teamShortName.length() != 0 ) {
				htsn = htrec.teamShortName;
			}
		} catch ( Exception ex ) {
			
		}
		
		String vtsn = "";
		try {
			if( vtrec.teamShortName.length() != 0 ) {
				vtsn = vtrec.teamShortName;
			}
		} catch ( Exception ex ) {
			
		}
		
		long start = 0;
		long end = 0;
		long scheduled = 0;

		if( startTime != null ) {
			start = startTime.getTimeInMillis() / 1000;
		}
		if( endTime != null ) {
			end = endTime.getTimeInMillis() / 1000;
		}
		if( scheduledTime != null ) {
			scheduled = scheduledTime.getTimeInMillis() / 1000;
		}
		
		StringBuilder metadata = new StringBuilder(1024);
		StringBuilder output = metadata.append("<METADATA sport='baseball'")
				.append(" start='" + start + "'")
				.append(" end='" + end + "'")
				.append(" scheduled='" + scheduled + "'")
				.append(" htg='" + homeTeam.teamGuid + "'")
				.append(" vtg='" + visitorTeam.teamGuid + "'")
				.append(" htn='" + Utility.escape(homeTeam.teamName, true) + "'")
				.append(" vtn='" + Utility.escape(visitorTeam.teamName, true) + "'")
				.append(" htsn='" + Utility.escape(htsn, true) + "'")
				.append(" vtsn='" + Utility.escape(vtsn, true) + "'")
				.append(" htc='" + Utility.escape(htrec.teamColor) + "'")
				.append(" vtc='" + Utility.escape(vtrec.teamColor) + "'")
				.append(" gn='" + Utility.escape(gameName, true) + "'")
		 		.append(" fc='" + Utility.escape(fieldConditions, true) + "'")
		 		.append(" fl='" + Utility.escape(fieldLocation, true) + "'")
		 		.append(" w='" + Utility.escape(weather, true) + "'")
		 		.append(" att=''")
		 		.append(" mode='" + getSetting("game_mode") + "'")
		 		.append(" inn='" + inningsScheduled + "'")
				.append(">")
		 		.append(leagueXML)
				.append("</METADATA>");
		return output.toString();
	}
	
	public void sendGamecastMetadata( boolean forceSend ) {
		Log.d("BCL", "sendGamecastMetadata, override=" + forceSend);
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
	    String toggleValue = sharedPreferences.getString(AppDelegate.KEY_GAMECAST_TOGGLE, "OFF");
		if( toggleValue.equalsIgnoreCase("ON") 
				|| forceSend
				) {
			Log.d("BCL", "sendGamecastMetadata IN HERE");
			String metadata = getMetadataXml();
			Log.d("BCL", "" + metadata);
			// Metadata always goes out as seq 0, with the sport and type "metadata".
			new SendScorecastTask().execute(guid, "0", metadata, AppDelegate.SPORT, "metadata");
		} else {
			Log.d("BCL", "sendGamecastMetadata NOT WORKING");
		}
	}

	/**
	 * Walks updates from newest to oldest. First it finds a SUBDEF whose whole fielding action is
	 * "COACH:1". Then it returns the earlier pitcher for that side. Returns "" when none is found.
	 */
	public String getPitcherBeforeCoach() {
		String p = "";
		boolean coachFound = false;
		int inningCoach = 0;
		
		int i;
		for( i = currentUpdateIndex; i >= 0; i-- ) {
			UpdateRecord updateRecord = updateList.get(i);
			if( updateRecord.eventList != null ) {
				EventRecord eventRecord;
				for( int j = 0; j < updateRecord.eventList.size(); j++ ) {
					eventRecord = updateRecord.eventList.get(j);
					if( eventRecord.type.equalsIgnoreCase("SUBDEF") == true ) {
						if( coachFound == false ) {
							if( eventRecord.fieldingTeamAction.equalsIgnoreCase("COACH:1") ) {
								inningCoach = updateRecord.topInning;
								coachFound = true;
							}
						} else {
							// Matches on the topInning value only, so any earlier update with the
							// same value qualifies.
							if( updateRecord.topInning == inningCoach ) {
								if( eventRecord.fieldingTeamAction.length() > 0 ) {
									String pairs[] = eventRecord.fieldingTeamAction.split(",");
									for( int k = 0; k < pairs.length; k++ ) {
										String keyval[] = pairs[k].split(":");
										String guid = keyval[0];
										int code = 0;
										try {
											// A pair with no numeric second field keeps code 0 and
											// is skipped.
											code = Integer.parseInt(keyval[1]);
										}
										catch( Exception e ) {}
										if( code == 1 && guid.equalsIgnoreCase("COACH") == false ) {
											p = guid;
											return p;
										}
									}
								}
							}
						}
					}
					
					if( eventRecord.type.equalsIgnoreCase("LINEUP") == true ) {
						if( coachFound ) {
							// topInning 0 means the home team is fielding.
							TeamGameRecord tgr = (inningCoach == 0 ? homeTeam : visitorTeam);
							// Lineup entries split on ':' with the guid at index 1 and the
							// position at index 3.
							String pairs[] = tgr.getLineupAsString(true).split(",");
							for( int k = 0; k < pairs.length; k++ ) {
								String keyval[] = pairs[k].split(":");
								String guid = keyval[1];
								
								int jerseyPosition = 0;
								try {
									jerseyPosition = Integer.parseInt( keyval[3] );
								}
								catch( Exception e ) {}
								
								if( jerseyPosition == 1 ) {
									p = guid;
									return p;
								}
							}
						}
					}
				}
			}
		}
		return p;
	}
	
	/**
	 * Fills in the player's current ball and strike counts by walking updates from newest to
	 * oldest until an event puts this player at position 1. A player on neither roster is left
	 * untouched.
	 */
	public void getPlayerPitchCount( PlayerGameRecord player ) {
		if( player == null ) {
			return;
		}
		TeamGameRecord tgr = homeTeam;
		boolean isHomePlayer = true;
		if( tgr.getPlayerByGuid(player.guid) == null ) {
			tgr = visitorTeam;
			isHomePlayer = false;
			if( tgr.getPlayerByGuid(player.guid) == null ) {
				return;
			}
		}
		
		// Counts are read from the update just before this index. It moves back to i whenever a
		// same-side pitcher change for someone else is seen, or a SUB update does not involve this
		// player.
		int lastValidPitchCountIndex = currentUpdateIndex;
		for( int i = currentUpdateIndex; i >= 0; i-- ) {
			UpdateRecord updateRecord = updateList.get(i);
			if( updateRecord.eventList != null ) {
				EventRecord eventRecord;
				boolean pitcher = false;
				boolean bHomePitcher = false;
				for( int j = 0; j < updateRecord.eventList.size(); j++ ) {
					eventRecord = updateRecord.eventList.get(j);
					if( eventRecord.type.equalsIgnoreCase("LINEUP") == true ) {
						String pairs[] = homeTeam.getLineupAsString(true).split(",");
						for( int k = 0; k < pairs.length; k++ ) {
							try {
								String keyval[] = pairs[k].split(":");
								String guid = keyval[1];
								
								int jerseyPosition = Integer.parseInt( keyval[3] );
								
								if( player.guid.equalsIgnoreCase( guid ) 
										&& jerseyPosition == 1 ) {
									pitcher = true;
									// bHomePitcher picks which side's counts are read. For a
									// home-lineup match it is true only when this update's
									// topInning is 0; the visitor branch below inverts that.
									bHomePitcher = (updateList.get(i).topInning == 0 ? true : false);
									break;
								}
								
							} catch ( Exception ex ) {
								
							}
						}
						
						if( pitcher == false ) {
							pairs = visitorTeam.getLineupAsString(true).split(",");
							for( int k = 0; k < pairs.length; k++ ) {
								try {
									String keyval[] = pairs[k].split(":");
									String guid = keyval[1];
									
									int jerseyPosition = Integer.parseInt( keyval[3] );
									
									if( player.guid.equalsIgnoreCase( guid ) 
											&& jerseyPosition == 1 ) {
										pitcher = true;
										bHomePitcher = (updateList.get(i).topInning == 0 ? false : true);
										break;
									}
									
								} catch ( Exception ex ) {
									
								}
							}
						}
						
						if( pitcher == true ) {
							break;
						}
						
					} else if( eventRecord.type.equalsIgnoreCase("SUBDEF") == true ) {
						if( eventRecord.fieldingTeamAction.length() > 0 ) {
							// SUBDEF and SUB take the side from the previous update's topInning,
							// not this one's.
							bHomePitcher = (updateList.get(i-1).topInning == 0 ? true : false);
							String pairs[] = eventRecord.fieldingTeamAction.split(",");
							for( int k = 0; k < pairs.length; k++ ) {
								try {
									String keyval[] = pairs[k].split(":");
									String guid = keyval[0];
									
									int jerseyPosition = Integer.parseInt( keyval[1] );
									
									// Only position-1 entries on the player's own side count. If
									// one names another player, counts before that change are used
									// instead.
									if( ((isHomePlayer == true && bHomePitcher == true)
											||
										(isHomePlayer == false && bHomePitcher == false))
											&& jerseyPosition == 1 ) {
										if( player.guid.equalsIgnoreCase( guid ) ) {
											pitcher = true;
											// This break leaves only the pair loop; the check
											// after the loop leaves the event loop.
											break; //get out of the for
										}
										lastValidPitchCountIndex = i;
									}
								} catch ( Exception ex ) {
									
								}
							}
						}
						
						if( pitcher == true ) {
							break; //get out of the for
						}
						if( eventRecord.battingTeamAction.length() > 0 ) {
							bHomePitcher = (updateList.get(i-1).topInning == 0 ? false : true);
							String pairs[] = eventRecord.battingTeamAction.split(",");
							for( int k = 0; k < pairs.length; k++ ) {
								try {
									String keyval[] = pairs[k].split(":");
									String guid = keyval[0];
									
									int jerseyPosition = Integer.parseInt( keyval[1] );
									
									if( ((isHomePlayer == true && bHomePitcher == true)
											||
										(isHomePlayer == false && bHomePitcher == false))
											&& jerseyPosition == 1 ) {
										if( player.guid.equalsIgnoreCase( guid ) ) {
											pitcher = true;
											break; //get out of the for
										}
										lastValidPitchCountIndex = i;
									}
								} catch ( Exception ex ) {
									
								}
							}
						}
						if( pitcher == true ) {
							break; //get out of the for
						}
					} else if( eventRecord.type.equalsIgnoreCase("SUB") == true ) {
						String pairs[] = eventRecord.fieldingTeamAction.split(",");
						for( int k = 0; k < pairs.length; k++ ) {
							try {
								String keyval[] = pairs[k].split(":");
								String guid = keyval[0];
								
								// SUB pairs carry the position at index 2, while SUBDEF pairs
								// carry it at index 1.
								int jerseyPosition = Integer.parseInt( keyval[2] );
								
								if( player.guid.equalsIgnoreCase( guid ) 
										&& jerseyPosition == 1 ) {
									pitcher = true;
									bHomePitcher = (updateList.get(i-1).topInning == 0 ? true : false);
									break;
								}
								
							} catch ( Exception ex ) {
								
							}
						}
						
						if( pitcher == true ) {
							break;
						}
						
						pairs = eventRecord.battingTeamAction.split(",");
						for( int k = 0; k < pairs.length; k++ ) {
							try {
								String keyval[] = pairs[k].split(":");
								String guid = keyval[0];
								
								int jerseyPosition = Integer.parseInt( keyval[2] );
								
								if( player.guid.equalsIgnoreCase( guid ) 
										&& jerseyPosition == 1 ) {
									pitcher = true;
									bHomePitcher = (updateList.get(i-1).topInning == 0 ? false : true);
									break;
								}
								
							} catch ( Exception ex ) {
								
							}
						}
						
						if( pitcher == true ) {
							break;
						}
						lastValidPitchCountIndex = i;
					}
					
				}
				// Stop at the newest update that made this player pitcher.
				if( pitcher == true ) {
					UpdateRecord record = updateList.get(lastValidPitchCountIndex-1);
					if( bHomePitcher ) {
						player.setBallCount( record.homePitchCountBalls );
						player.setStrikeCount( record.homePitchCountStrikes );
					} else {
						player.setBallCount( record.visitorPitchCountBalls );
						player.setStrikeCount( record.visitorPitchCountStrikes );
					}
					
					return;
				}
			}
		}
		// No event back to update 0 made this player pitcher, so both counts are zero.
		player.setBallCount( 0 );
		player.setStrikeCount( 0 );
			
	}
	
	public void getPitcherData( ArrayList<PlayerStats> outHomePitchers, ArrayList<PlayerStats> outAwayPitchers )
	{
		ArrayList<String> pitcherGuids = new ArrayList<String>();
		// getPitcherStats also fills pitcherGuids, and that order sets each side's pit_seq.
		HashMap<String, PlayerStats> pitcherStats = getPitcherStats(pitcherGuids);
		PlayerGameRecord pgr;
		PlayerStats pitcherStat;
		// pit_seq counts from 1 per side and only advances for pitchers with pit_games above 0.
		int awayTeamPlayerNumber = 1;
		int homeTeamPlayerNumber = 1;
		for( int i = 0; i < pitcherGuids.size(); i++ ) {
			String pitcherGuid = pitcherGuids.get(i);
			pgr = homeTeam.getPlayerByGuid(pitcherGuid);
			if( pgr != null ) {
				pitcherStat = pitcherStats.get( pgr.guid );
				if( pitcherStat != null ) {
					pitcherStat.setVal("pit_game_sum",pitcherStat.getIntVal("pit_games") );
					if( pitcherStat.getIntVal("pit_games") > 0 ) {
						pitcherStat.playerGameGuid = pgr.guid;
						pitcherStat.setVal("player_name", pgr.playerName );
						pitcherStat.setVal("player_guid", pgr.playerGuid );
						pitcherStat.setVal("pit_seq", homeTeamPlayerNumber );
						pitcherStat.setVal("pit_outs_per_inning", getOutsPerInning() );
						outHomePitchers.add( pitcherStat );
						homeTeamPlayerNumber++;
					}
				}
			} else {
				pgr = visitorTeam.getPlayerByGuid(pitcherGuid);
				if( pgr != null ) {
					pitcherStat = pitcherStats.get( pgr.guid );
					if( pitcherStat != null ) {
						pitcherStat.setVal("pit_game_sum",pitcherStat.getIntVal("pit_games") );	
						if( pitcherStat.getIntVal("pit_games") > 0 ) {
							pitcherStat.playerGameGuid = pgr.guid;
							pitcherStat.setVal("player_name", pgr.playerName );
							pitcherStat.setVal("player_guid", pgr.playerGuid );							
							pitcherStat.setVal("pit_seq", awayTeamPlayerNumber );
							pitcherStat.setVal("pit_outs_per_inning", getOutsPerInning() );
							outAwayPitchers.add( pitcherStat );
							awayTeamPlayerNumber++;
						}
					}
				} else {
					// A guid on neither roster is only kept when it is "Unknown Visitor" or
					// "Unknown Home"; others are dropped.
					pitcherStat = pitcherStats.get( pitcherGuid );
					if( pitcherStat != null ) {
						pitcherStat.setVal("pit_game_sum",pitcherStat.getIntVal("pit_games") );
						if( pitcherStat.getIntVal("pit_games") > 0 ) {
							pitcherStat.setVal("player_name", "Unknown" );
							pitcherStat.setVal("player_guid", pitcherGuid );
							pitcherStat.setVal("pit_outs_per_inning", getOutsPerInning() );
							if( pitcherGuid.equalsIgnoreCase("Unknown Visitor") ) {
								pitcherStat.setVal("pit_seq", awayTeamPlayerNumber );
								outAwayPitchers.add( pitcherStat );
								awayTeamPlayerNumber++;
							}
							if( pitcherGuid.equalsIgnoreCase("Unknown Home") ) {
								pitcherStat.setVal("pit_seq", homeTeamPlayerNumber );
								outHomePitchers.add( pitcherStat );
								homeTeamPlayerNumber++;
							}
						}
					}
					
				}
			}
		}
		
		// A side with a single pitcher credits that pitcher with a complete game. Otherwise
		// shutouts are cleared for every pitcher on that side.
		if( outHomePitchers.size() == 1 ) {
			outHomePitchers.get(0).setVal("pit_complete_games", 1);
		} else {
			for( int i = 0; i < outHomePitchers.size(); i++ ) {
				outHomePitchers.get(i).setVal("pit_shutouts", 0);
			}
		}
		if( outAwayPitchers.size() == 1 ) {
			outAwayPitchers.get(0).setVal("pit_complete_games", 1);
		} else {
			for( int i = 0; i < outAwayPitchers.size(); i++ ) {
				outAwayPitchers.get(i).setVal("pit_shutouts", 0);
			}
		}

		PlayerStats ps;
		for( int i = 0; i < outHomePitchers.size(); i++ ) {
			ps = outHomePitchers.get(i);
			ps.setVal("pit_game_innings", inningsScheduled);
			if( ps.getIntVal("pit_starts") == 1 ) {
				// full innings completed beyond the fourth
				double extraInnings = (ps.getIntVal("pit_outs") - getOutsPerInning() * 4) / getOutsPerInning();
				// Starter game score, where getOutsPerInning() is the outs in one inning. Example
				// with 3 outs per inning: 21 outs, 6 K, 5 H, 3 R (2 ER), 2 BB gives 50 + 21 + 2*3
				// + 6 - 10 - 8 - 2 - 2 = 61.
				int gameScore = 50 + ps.getIntVal("pit_outs") + ((ps.getIntVal("pit_outs") > getOutsPerInning() * 4) ? 2 * ((int)Math.floor( extraInnings ))  : 0) + ps.getIntVal("pit_strikeouts") - (2 * ps.getIntVal("pit_hits")) - (4 * ps.getIntVal("pit_er")) - (2 * (ps.getIntVal("pit_runs") - ps.getIntVal("pit_er"))) - ps.getIntVal("pit_walks");
				ps.setVal("pit_game_score", gameScore);
				// The comparisons are strict, so a score of exactly 50 sets none of the quality,
				// cheap-win or tough-loss flags.
				if( gameScore > 50 ) {
					ps.setVal("pit_quality_starts", 1);
				}
				if( gameScore < 50 && ps.getIntVal("pit_win") == 1 ) {
					ps.setVal("pit_cheap_wins", 1);
				}
				if( gameScore > 50 && ps.getIntVal("pit_loss") == 1 ) {
					ps.setVal("pit_tough_losses", 1);
				}
			}
		}
		for( int i = 0; i < outAwayPitchers.size(); i++ ) {
			ps = outAwayPitchers.get(i);
			ps.setVal("pit_game_innings", inningsScheduled);
			if( ps.getIntVal("pit_starts") == 1 ) {
				// full innings completed beyond the fourth
				double extraInnings = (ps.getIntVal("pit_outs") - getOutsPerInning() * 4) / getOutsPerInning();
				int gameScore = 50 + ps.getIntVal("pit_outs") + ((ps.getIntVal("pit_outs") > getOutsPerInning() * 4) ? 2 * ((int)Math.floor( extraInnings ))  : 0) + ps.getIntVal("pit_strikeouts") - (2 * ps.getIntVal("pit_hits")) - (4 * ps.getIntVal("pit_er")) - (2 * (ps.getIntVal("pit_runs") - ps.getIntVal("pit_er"))) - ps.getIntVal("pit_walks");
				ps.setVal("pit_game_score", gameScore);
				if( gameScore > 50 ) {
					ps.setVal("pit_quality_starts", 1);
				}
				if( gameScore < 50 && ps.getIntVal("pit_win") == 1 ) {
					ps.setVal("pit_cheap_wins", 1);
				}
				if( gameScore > 50 && ps.getIntVal("pit_loss") == 1 ) {
					ps.setVal("pit_tough_losses", 1);
				}
			}
		}
	}

	/**
	 * Fills the given list with one HashMap per half-inning, holding the half-inning,
	 * its hits, its runs, the errors of the fielding team and the runners left on base.
	 */
	public void getInningRecap(ArrayList<HashMap<String, Object>> inningRecapInfo) {
		HashMap<String, String> existingErrors = new HashMap<String, String>();

		//--- recap of innings
		int[] homescore = new int[200];
		int[] awayscore = new int[200];
		int[] bottomlobcount = new int[200];
		int[] toplobcount = new int[200];
		int[] toperrors = new int[200];
		int[] bottomerrors = new int[200];
		int errornumber;
		int[] basenumber = new int[4];
		boolean addperson = false;
		boolean gameended = false;

		// Reset every inning slot so that unplayed innings read as -1 and have no LOB or errors.
		for (errornumber = 0; errornumber < homescore.length; errornumber++) {
			homescore[errornumber] = -1;
			awayscore[errornumber] = -1;
			bottomlobcount[errornumber] = 0;
			toplobcount[errornumber] = 0;
			toperrors[errornumber] = 0;
			bottomerrors[errornumber] = 0;
		}
		int bottomnumhits = 0;
		int topnumhits = 0;
		int totalerrors = 0;
		// Each update is paired with the one before it, so updateList needs at least
		// currentUpdateIndex + 1 entries.
		for (int u = 1; u < currentUpdateIndex + 1; u++) {
			UpdateRecord oldUpdate;
			UpdateRecord newUpdate = updateList.get(u);
			oldUpdate = updateList.get(u - 1);

			if (u > 0) {
				// Scores are running totals taken after the update but stored under the inning the
				// play started in, so the last update of an inning leaves that inning's closing
				// total.
				awayscore[oldUpdate.inning] = newUpdate.visitorScore;
				homescore[oldUpdate.inning] = newUpdate.homeScore;

				basenumber[1] = oldUpdate.lineupPosOnFirst;
				basenumber[2] = oldUpdate.lineupPosOnSecond;
				basenumber[3] = oldUpdate.lineupPosOnThird;

				int bases = 0;
				int batternumberadded = 0;
				if (newUpdate.eventList != null) {
					for (errornumber = 0; errornumber < newUpdate.eventList.size(); errornumber++) {
						EventRecord event = newUpdate.eventList.get(errornumber);
						String[] parts;
						if ((!event.type.equalsIgnoreCase("GS")) && (!event.type.equalsIgnoreCase("LINEUP"))) {
							if (event.type.equalsIgnoreCase("GE")) {
								gameended = true;
							} else if ((event.type.equalsIgnoreCase("SUB")) || (event.type.equalsIgnoreCase("SUBDEF")) || (event.type.equalsIgnoreCase("SUBOFF"))) {
									// do nothing

							} else if ((event.type.equalsIgnoreCase("BT")) || (event.type.equalsIgnoreCase("1B")) || (event.type.equalsIgnoreCase("2B")) || (event.type.equalsIgnoreCase("GRD")) || (event.type.equalsIgnoreCase("3B")) || (event.type.equalsIgnoreCase("IPHR"))) {
								if (oldUpdate.topInning == 0) {
									topnumhits++;
								}
								else {
									bottomnumhits++;
								}
								addperson = true;

								// Add a batter to the LOB for this inning
							} else if (event.type.equalsIgnoreCase("HR")) {
								if (oldUpdate.topInning == 0) {
									topnumhits++;
								}
								else {
									bottomnumhits++;
								}
							} else if ((event.type.equalsIgnoreCase("HBP")) || (event.type.equalsIgnoreCase("BB")) || (event.type.equalsIgnoreCase("IW"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("CI"))) {
								// Keyed by fieldingTeamAction, so several error events with the
								// same key in one update count as one error.
								existingErrors.put(event.fieldingTeamAction, "A");
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("E")) || (event.type.equalsIgnoreCase("AE"))) {
								existingErrors.put(event.fieldingTeamAction, "A");
								if (event.type.equalsIgnoreCase("E")) {
									addperson = true;
								}
							} else if ((event.type.equalsIgnoreCase("DRTS")) || (event.type.equalsIgnoreCase("FC"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("Kc")) || (event.type.equalsIgnoreCase("Ks"))) {
									// do nothing
							} else if ((event.type.equalsIgnoreCase("SACBT")) || (event.type.equalsIgnoreCase("SF"))) {
									// do nothing
							} else if ((event.type.equalsIgnoreCase("SFE"))) {
								existingErrors.put(event.fieldingTeamAction, "A");
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("SACBTSE"))) {
								existingErrors.put(event.fieldingTeamAction, "A");
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("SACBTS"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("G")) || (event.type.equalsIgnoreCase("FO")) || (event.type.equalsIgnoreCase("LD")) || (event.type.equalsIgnoreCase("BTO")) || (event.type.equalsIgnoreCase("IF")) || (event.type.equalsIgnoreCase("HBB")) || (event.type.equalsIgnoreCase("DRTO")) || (event.type.equalsIgnoreCase("RI")) || (event.type.equalsIgnoreCase("LBP")) || (event.type.equalsIgnoreCase("XHR")) || (event.type.equalsIgnoreCase("OFFINT")) || (event.type.equalsIgnoreCase("FANINT")) || (event.type.equalsIgnoreCase("THRBAT")) || (event.type.equalsIgnoreCase("BOTHEROUT")) || (event.type.equalsIgnoreCase("OUTOFBOX")) || (event.type.equalsIgnoreCase("OUTOFORDER")) || (event.type.equalsIgnoreCase("BK")) || (event.type.equalsIgnoreCase("IP"))) {
								// do nothing
							} else if ((event.type.equalsIgnoreCase("WPS"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("SE")) || (event.type.equalsIgnoreCase("DEFINT"))) {
								existingErrors.put(event.fieldingTeamAction, "A");
								// Runs can score on a safe-on-error or interference play. Only a
								// second field of 4 counts toward "bases".
								parts = event.battingTeamAction.split(":");
								// parts[1] must be numeric or Integer.parseInt throws
								// NumberFormatException, and a null battingTeamAction throws here;
								// a second field of 4 counts one runner as no longer left on base.
								if ((parts != null) && (parts.length > 1) && (Integer.parseInt(parts[1]) == 4)) {
									bases++;
		}
							} else if ((event.type.equalsIgnoreCase("TOR")) || (event.type.equalsIgnoreCase("FOR")) || (event.type.equalsIgnoreCase("DP")) || (event.type.equalsIgnoreCase("TP")) || (event.type.equalsIgnoreCase("RIR")) || (event.type.equalsIgnoreCase("HBBR")) || (event.type.equalsIgnoreCase("CS")) || (event.type.equalsIgnoreCase("PK")) || (event.type.equalsIgnoreCase("MISS")) || (event.type.equalsIgnoreCase("LBPR")) || (event.type.equalsIgnoreCase("ROFFINT")) || (event.type.equalsIgnoreCase("PASSRUN")) || (event.type.equalsIgnoreCase("HESITATE")) || (event.type.equalsIgnoreCase("ROTHEROUT")) || (event.type.equalsIgnoreCase("LBER"))) {
								// Each of these events removes one runner from the base paths
								// without a ":4" check.
								bases++;
							} else if ((event.type.equalsIgnoreCase("SB")) || (event.type.equalsIgnoreCase("WP")) || (event.type.equalsIgnoreCase("PB"))) {
								parts = event.battingTeamAction.split(":");
								if ((parts != null) && (parts.length > 1) && (Integer.parseInt(parts[1]) == 4)) {
									bases++;
		}
							} else if ((event.type.equalsIgnoreCase("ADV")) || (event.type.equalsIgnoreCase("HLD")) || (event.type.equalsIgnoreCase("OTT")) || (event.type.equalsIgnoreCase("PKA")) || (event.type.equalsIgnoreCase("DI")) || (event.type.equalsIgnoreCase("OOP"))) {
								parts = event.battingTeamAction.split(":");
								if ((parts != null) && (parts.length > 1) && (Integer.parseInt(parts[1]) == 4)) {
									bases++;
		}
							}
						}
					}
					if (addperson) {
						batternumberadded = 1;
					}
					// Errors are summed per update and only reset when a half-inning closes, so
					// they cover the whole half.
					totalerrors += existingErrors.size();
					existingErrors.clear();
				}

				// A top half (topInning 0, visitors batting) closes when the next update flips to
				// the bottom, reaches three outs, or the game has ended. gameended stays true, so
				// every later update also closes a half.
				if ((oldUpdate.topInning == 0) && ((newUpdate.topInning == 1) || (newUpdate.outs == 3) || (gameended == true))) {
					HashMap<String, Object> hashforinning = new HashMap<String, Object>();
					hashforinning.put("inning", "Top " + oldUpdate.inning);
					hashforinning.put("hits", "H " + topnumhits);
					if (oldUpdate.inning == 1) {
						hashforinning.put("runs", "R " + awayscore[oldUpdate.inning]);
					} else {
						// Inning 1 is read directly because index 0 still holds -1. Otherwise runs
						// are this inning's total minus the previous one. Example: away 3 after
						// inning 2 and 5 after inning 3 gives "R 2".
						hashforinning.put("runs", "R " + (awayscore[oldUpdate.inning] - awayscore[oldUpdate.inning - 1]));
					}
					hashforinning.put("errors", "E " + totalerrors);
					topnumhits = 0;
					toperrors[oldUpdate.inning] = totalerrors;
					totalerrors = 0;
					int lobcount = 0;
					if (basenumber[1] > 0) {
						lobcount++;
					}
					if (basenumber[2] > 0) {
						lobcount++;
					}
					if (basenumber[3] > 0) {
						lobcount++;
					}
					if (batternumberadded == 1) {
						lobcount++;
					}
					if (bases > 0) {
						// LOB is runners on base before the play, plus the batter if any event put
						// him on, minus runners removed by "bases". Example: runners on first and
						// third, batter walks, a runner scores with ":4", giving 2 + 1 - 1 = 2.
						lobcount -= bases;
					}
					toplobcount[oldUpdate.inning] = lobcount;
					hashforinning.put("lob", "LOB " + toplobcount[oldUpdate.inning]);
					inningRecapInfo.add(hashforinning);
				}

				if ((oldUpdate.topInning == 1) && ((newUpdate.topInning == 0) || (newUpdate.outs == 3) || (gameended == true))) {
					HashMap<String, Object> hashforinning = new HashMap<String, Object>();
					hashforinning.put("inning", "Bottom " + oldUpdate.inning);
					hashforinning.put("hits", "H " + bottomnumhits);
					if (oldUpdate.inning == 1) {
						hashforinning.put("runs", "R " + homescore[oldUpdate.inning]);
					} else {
						hashforinning.put("runs", "R " + (homescore[oldUpdate.inning] - homescore[oldUpdate.inning - 1]));
					}
					hashforinning.put("errors", "E " + totalerrors);
					bottomnumhits = 0;
					bottomerrors[oldUpdate.inning] = totalerrors;
					totalerrors = 0;
					int lobcount = 0;
					if (basenumber[1] > 0) {
						lobcount++;
					}
					if (basenumber[2] > 0) {
						lobcount++;
					}
					if (basenumber[3] > 0) {
						lobcount++;
					}
					if (batternumberadded == 1) {
						lobcount++;
					}
					if (bases > 0) {
						lobcount -= bases;
					}
					bottomlobcount[oldUpdate.inning] = lobcount;
					hashforinning.put("lob", "LOB " + bottomlobcount[oldUpdate.inning]);
					inningRecapInfo.add(hashforinning);
				}
				// addperson is cleared only here, once per update, so any reaching event in the
				// update marks the batter as on base.
				addperson = false;
			}
		}
        ArrayList<String> freePlayers = new ArrayList<String>();
		// Pitcher entries are appended to the same list after all half-inning entries.
		getPitcherStats(freePlayers, inningRecapInfo);
        freePlayers.clear();
	}

	public String getBoxScore() {
		return getBoxScore(true);
	}

	public String getBoxScore(boolean allThreeRows) {
		String scoreString = "";
        HashMap<String, String> existingErrors = new HashMap<String, String>();
		int[] homescore;
		int[] awayscore;
		int[] bottomlobcount;
		int[] toplobcount;
		int errornumber;
		int toperrors;
		int bottomerrors;
		int[] basenumber;
		int i;
		boolean addperson;
		boolean gameended = false;
		UpdateRecord newUpdate = null;
		UpdateRecord oldUpdate;
		int insideinning;
		// -1 means no updates at all. Index 0 alone leaves newUpdate null, lastinning 0, and no
		// inning cells.
		if (currentUpdateIndex == -1) {
			return "";
		}
		homescore = new int[200];
		awayscore = new int[200];
		bottomlobcount = new int[200];
		toplobcount = new int[200];
		basenumber = new int[4];
		addperson = false;
		for (errornumber = 0; errornumber < homescore.length; errornumber++) {
			homescore[errornumber] = -1;
			awayscore[errornumber] = -1;
			bottomlobcount[errornumber] = 0;
			toplobcount[errornumber] = 0;
		}
		int bottomnumhits = 0;
		// These are never reset here, so they are game totals, not per-half counts.
		int topnumhits = 0;
		toperrors = 0;
		bottomerrors = 0;
		for (int u = 1; u < currentUpdateIndex + 1; u++) {
			newUpdate = updateList.get(u);
			oldUpdate = updateList.get(u - 1);

			if (u > 0) {
				awayscore[oldUpdate.inning] = newUpdate.visitorScore;
				homescore[oldUpdate.inning] = newUpdate.homeScore;

				basenumber[1] = oldUpdate.lineupPosOnFirst;
				basenumber[2] = oldUpdate.lineupPosOnSecond;
				basenumber[3] = oldUpdate.lineupPosOnThird;

				int bases = 0;
				int batternumberadded = 0;
				if (newUpdate.eventList != null) {
					for (i = 0; i < newUpdate.eventList.size(); i++) {
						EventRecord event = newUpdate.eventList.get(i);
	          String[] parts;
						if ((!event.type.equalsIgnoreCase("GS")) && (!event.type.equalsIgnoreCase("LINEUP"))) {
							if (event.type.equalsIgnoreCase("GE")) {
								gameended = true;
							} else if ((event.type.equalsIgnoreCase("SUB")) || (event.type.equalsIgnoreCase("SUBDEF")) || (event.type.equalsIgnoreCase("SUBOFF"))) {
									// do nothing

							} else if ((event.type.equalsIgnoreCase("BT")) || (event.type.equalsIgnoreCase("1B")) || (event.type.equalsIgnoreCase("2B")) || (event.type.equalsIgnoreCase("GRD")) || (event.type.equalsIgnoreCase("3B")) || (event.type.equalsIgnoreCase("IPHR"))) {
								if (oldUpdate.topInning == 0) {
									topnumhits++;
								}
								else {
									bottomnumhits++;
								}
								addperson = true;

								// Add a batter to the LOB for this inning
							} else if (event.type.equalsIgnoreCase("HR")) {
								if (oldUpdate.topInning == 0) {
									topnumhits++;
								}
								else {
									bottomnumhits++;
								}
							} else if ((event.type.equalsIgnoreCase("HBP")) || (event.type.equalsIgnoreCase("BB")) || (event.type.equalsIgnoreCase("IW"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("CI"))) {
								setExistingError(event.fieldingTeamAction, existingErrors);
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("E")) || (event.type.equalsIgnoreCase("AE"))) {
								setExistingError(event.fieldingTeamAction, existingErrors);
								if (event.type.equalsIgnoreCase("E")) {
									addperson = true;
								}
							} else if ((event.type.equalsIgnoreCase("DRTS")) || (event.type.equalsIgnoreCase("FC"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("Kc")) || (event.type.equalsIgnoreCase("Ks"))) {
									// do nothing
							} else if ((event.type.equalsIgnoreCase("SACBT")) || (event.type.equalsIgnoreCase("SF"))) {
									// do nothing
							} else if ((event.type.equalsIgnoreCase("SFE"))) {
								setExistingError(event.fieldingTeamAction, existingErrors);
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("SACBTSE"))) {
								setExistingError(event.fieldingTeamAction, existingErrors);
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("SACBTS"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("G")) || (event.type.equalsIgnoreCase("FO")) || (event.type.equalsIgnoreCase("LD")) || (event.type.equalsIgnoreCase("BTO")) || (event.type.equalsIgnoreCase("IF")) || (event.type.equalsIgnoreCase("HBB")) || (event.type.equalsIgnoreCase("DRTO")) || (event.type.equalsIgnoreCase("RI")) || (event.type.equalsIgnoreCase("LBP")) || (event.type.equalsIgnoreCase("XHR")) || (event.type.equalsIgnoreCase("OFFINT")) || (event.type.equalsIgnoreCase("FANINT")) || (event.type.equalsIgnoreCase("THRBAT")) || (event.type.equalsIgnoreCase("BOTHEROUT")) || (event.type.equalsIgnoreCase("OUTOFBOX")) || (event.type.equalsIgnoreCase("OUTOFORDER")) || (event.type.equalsIgnoreCase("BK")) || (event.type.equalsIgnoreCase("IP"))) {
								// do nothing
							} else if ((event.type.equalsIgnoreCase("WPS"))) {
								addperson = true;
							} else if ((event.type.equalsIgnoreCase("SE")) || (event.type.equalsIgnoreCase("DEFINT")) || (event.type.equalsIgnoreCase("CSERR"))) {
								setExistingError(event.fieldingTeamAction, existingErrors);
								parts = event.battingTeamAction.split(":");
								if ((parts != null) && (parts.length > 1) && (Integer.parseInt(parts[1]) == 4)) {
									bases++;
		}
							} else if ((event.type.equalsIgnoreCase("TOR")) || (event.type.equalsIgnoreCase("FOR")) || (event.type.equalsIgnoreCase("DP")) || (event.type.equalsIgnoreCase("TP")) || (event.type.equalsIgnoreCase("RIR")) || (event.type.equalsIgnoreCase("HBBR")) || (event.type.equalsIgnoreCase("CS")) || (event.type.equalsIgnoreCase("PK")) || (event.type.equalsIgnoreCase("MISS")) || (event.type.equalsIgnoreCase("LBPR")) || (event.type.equalsIgnoreCase("ROFFINT")) || (event.type.equalsIgnoreCase("PASSRUN")) || (event.type.equalsIgnoreCase("HESITATE")) || (event.type.equalsIgnoreCase("ROTHEROUT")) || (event.type.equalsIgnoreCase("LBER"))) {
								bases++;
							} else if ((event.type.equalsIgnoreCase("SB")) || (event.type.equalsIgnoreCase("WP")) || (event.type.equalsIgnoreCase("PB"))) {
								parts = event.battingTeamAction.split(":");
								if ((parts != null) && (parts.length > 1) && (Integer.parseInt(parts[1]) == 4)) {
									bases++;
		}
							} else if ((event.type.equalsIgnoreCase("ADV")) || (event.type.equalsIgnoreCase("HLD")) || (event.type.equalsIgnoreCase("OTT")) || (event.type.equalsIgnoreCase("PKA")) || (event.type.equalsIgnoreCase("DI")) || (event.type.equalsIgnoreCase("OOP"))) {
								parts = event.battingTeamAction.split(":");
								if ((parts != null) && (parts.length > 1) && (Integer.parseInt(parts[1]) == 4)) {
									bases++;
		}
							}
						}
					}
					if (addperson) {
						batternumberadded = 1;
					}
				}
				if ((oldUpdate.topInning == 0) && ((newUpdate.topInning == 1) || (newUpdate.outs == 3) || (gameended == true))) {
					// Same LOB rule as in getInningRecap. A half that never closes keeps its
					// initial 0.
					toplobcount[oldUpdate.inning] = (batternumberadded > 0 ? 1 : 0) + (basenumber[1] > 0 ? 1 : 0) + (basenumber[2] > 0 ? 1 : 0) + (basenumber[3] > 0 ? 1 : 0) - bases;
				}
				if ((oldUpdate.topInning == 1) && ((newUpdate.topInning == 0) || (newUpdate.outs == 3) || (gameended == true))) {
					bottomlobcount[oldUpdate.inning] = (batternumberadded > 0 ? 1 : 0) + (basenumber[1] > 0 ? 1 : 0) + (basenumber[2] > 0 ? 1 : 0) + (basenumber[3] > 0 ? 1 : 0) - bases;
				}
				if (oldUpdate.topInning == 0) {
					// Errors made while the visitors bat (topInning 0) are charged to the home
					// fielders.
					toperrors = toperrors + existingErrors.size();
				}
				else {
					bottomerrors = bottomerrors + existingErrors.size();
				}
				existingErrors.clear();
				addperson = false;
			}
		}
		// one ",home:away" entry per inning
		String inningcounts = "";
		int lastinning;
		int prevhomescore = 0;
		int prevawayscore = 0;
		if (newUpdate == null) {
			lastinning = 0;
		} else {
			lastinning = newUpdate.inning;
		}
		int currenthomescore;
		int currentawayscore;
		int totaltoplobcount = 0;
		int totalbottomlobcount = 0;
		// The loop runs only when lastinning is at least 1, which needs a non-null newUpdate, so
		// newUpdate.inning below is always readable.
		for (insideinning = 1; insideinning <= lastinning; insideinning++) {
			totaltoplobcount += toplobcount[insideinning];
			totalbottomlobcount += bottomlobcount[insideinning];
			currenthomescore = homescore[insideinning];
			// An inning with no recorded total carries the previous total forward, so it shows 0
			// runs instead of a negative count.
			if (currenthomescore == -1) {
				currenthomescore = prevhomescore;
			}
			currentawayscore = awayscore[insideinning];
			if (currentawayscore == -1) {
				currentawayscore = prevawayscore;
			}
			int homeCountInInning = currenthomescore - prevhomescore;
			int awayCountInInning = currentawayscore - prevawayscore;
			inningcounts += ",";
			if ((insideinning == newUpdate.inning) && (gameended == true)) {
				if (newUpdate.topInning == 0) {
					// The game ended during a top half that scored nothing and did not reach three
					// outs, so both cells are left blank.
					if ((awayCountInInning == 0) && (newUpdate.outs != 3)) {
						inningcounts += " : ";
					} else {
						inningcounts += "-:" + awayCountInInning;
					}
				} else {
					// The game ended in a bottom half with no home runs and fewer than three outs,
					// so the home cell shows "-".
					if ((homeCountInInning == 0) && (newUpdate.outs != 3)) {
						inningcounts += "-:" + awayCountInInning;
					} else {
						inningcounts += homeCountInInning + ":" + awayCountInInning;
					}
				}
			} else {
				// The current inning is still in its top half, so the home cell stays blank.
				if ((insideinning == newUpdate.inning) && (newUpdate.topInning == 0)) {
					inningcounts += " :" + awayCountInInning;
				} else {
					inningcounts += homeCountInInning + ":" + awayCountInInning;
				}
			}

			prevawayscore = currentawayscore;
			prevhomescore = currenthomescore;
		}
		int hr = 0;
		int vr = 0;
		if (newUpdate != null) {
			hr = newUpdate.homeScore;
			vr = newUpdate.visitorScore;
		}
		// Format is "homeR:awayR,homeH:awayH,topE:bottomE,homeLOB:awayLOB" followed by one
		// ",home:away" cell per inning. Top-half errors are made by the home fielders, so home
		// still comes first.
		scoreString = hr + ":" + vr + "," + bottomnumhits + ":" + topnumhits + "," + toperrors + ":" + bottomerrors + "," + totalbottomlobcount + ":" + totaltoplobcount + inningcounts;
		return scoreString;
	}

  // Delete any pitch_location records that already exist for this game
  // and copy over the records currently in memory.
	public void archivePitchLocations() {
    Database database = new Database();
    // Existing rows are deleted first so that archiving the same game again replaces its rows
    // rather than duplicating them.
    database.executeUpdateWithParams("DELETE FROM pitch_location WHERE game_guid=?", new String[]{guid});
    HashMap<String, ArrayList<UpdateRecord>> players = new HashMap<String, ArrayList<UpdateRecord>>();
    getPitchLocations(players);
    for (String playerGameGUID : players.keySet()) {
      String playerGUID = getPlayerGuidFromPlayerGameGuid(playerGameGUID);
      ArrayList<UpdateRecord> updates = players.get(playerGameGUID);
      for (int i=0; i<updates.size(); i++) {
        UpdateRecord curUpdate = updates.get(i);
        // Pitches whose player game guid maps to no player guid are not stored.
        if ((playerGUID != null) && (playerGUID.length() > 0)) {
          ArrayList<Object> dataToInsert = new ArrayList<Object>();
          dataToInsert.add(playerGUID);
          dataToInsert.add(playerGameGUID);
          dataToInsert.add(curUpdate.guid);
          dataToInsert.add(guid);
          // The update time is stored as a millisecond timestamp.
          dataToInsert.add(Long.valueOf(curUpdate.updateTime.getTime().getTime()));
          dataToInsert.add(Integer.valueOf(curUpdate.pitchType));
          dataToInsert.add(Integer.valueOf(curUpdate.pitchSpeed));
          dataToInsert.add(Integer.valueOf(curUpdate.pitchX));
          dataToInsert.add(Integer.valueOf(curUpdate.pitchY));
          dataToInsert.add(Integer.valueOf(curUpdate.batterHandedness));
          dataToInsert.add(Integer.valueOf(curUpdate.pitcherHandedness));
          // Values are bound in the order they were added above and must match this column list
          // one for one.
          database.executeUpdateWithParams("INSERT INTO pitch_location (player_guid, player_game_guid, update_guid, game_guid, pitch_dt, " +
              " pitch_type, pitch_speed, pitch_x, pitch_y, batter_handedness, pitcher_handedness)" +
              " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", dataToInsert);
        }
      }
    }
	}
	
	
	public String getPlayerGuidFromPlayerGameGuid(String playerGameGuid)
	{
		PlayerGameRecord player = null;

		// The visitor team is searched first; an empty string is returned when neither team has
		// the guid.
		player = visitorTeam.getPlayerByGuid(playerGameGuid);
		if(player == null)
			player = homeTeam.getPlayerByGuid(playerGameGuid);

		if(player != null)
			return player.playerGuid;

		return "";
	}
	
	public ArrayList<UpdateRecord> getPitcherPitchLocations(String sPitcherName)
	{
		HashMap<String, ArrayList<UpdateRecord>> dict = new HashMap<String, ArrayList<UpdateRecord>>();
		
		getPitchLocations(dict);
		
		// Null when the pitcher never took the mound. Clearing dict leaves the returned list
		// intact.
		ArrayList<UpdateRecord> ret = dict.get(sPitcherName);
		
		dict.clear();
		
		return ret;
	}
	
	
	/*
	 * Fills dict with the updates that carry a pitch location, keyed by the pitcher on the mound.
	 * currentHomePlayer and currentVisitorPlayer hold the current pitcher of each team.
	 */
	public void getPitchLocations(HashMap<String, ArrayList<UpdateRecord>> dict)
	{
		UpdateRecord update = null;
		UpdateRecord upd = null;
		EventRecord event = null;
		ArrayList<UpdateRecord> list = null;
		final String unknownVisitor = "Unknown Visitor";
		String currentHomePlayer = "Unknown Home";
		String currentVisitorPlayer = unknownVisitor;
		
		if(updateList.size() == 0)
			return;
			
		update = updateList.get(0);
		
		if(update == null)
			return;

		dict.put("Unknown Home", new ArrayList<UpdateRecord>());
		dict.put(unknownVisitor, new ArrayList<UpdateRecord>());

		if(update.eventList != null)
		{
			for(int i = 0; i < update.eventList.size(); i++)
			{
				event = update.eventList.get(i);

				if(!event.type.equalsIgnoreCase("GS"))
				{
					if(event.type.equalsIgnoreCase("LINEUP"))
					{
						// Lineup entries are comma separated and colon split, with the player at
						// index 1 and the fielding position at index 3; position 1 is the pitcher.
						// Only the first pitcher found is taken. A short or non-numeric entry
						// throws.
						String[] playerList = homeTeam.getLineupAsString(true).split(",");
						for(int j = 0; j < playerList.length; j++)
						{
							String[] p = playerList[j].split(":");
							String homePlayer = p[1];
							int fieldingPos = Integer.parseInt(p[3]);

							if(fieldingPos == 1)
							{
								dict.put(homePlayer, new ArrayList<UpdateRecord>());
								currentHomePlayer = homePlayer;
								break;
							}
						}

						playerList = visitorTeam.getLineupAsString(true).split(",");
						for(int j = 0; j < playerList.length; j++)
						{
							String[] p = playerList[j].split(":");
							String visitorPlayer = p[1];
							int fieldingPos = Integer.parseInt(p[3]);

							if(fieldingPos == 1)
							{
								dict.put(visitorPlayer, new ArrayList<UpdateRecord>());
								currentVisitorPlayer = visitorPlayer;
								break;
							}
						}
					}
				}
			}
		}

		// if the game has been updated, collect a list of players for the pitchers.
		for(int i = 1; i < currentUpdateIndex + 1; i++)
		{
			upd = updateList.get(i);
			update = updateList.get(i);

			// topInning 0 selects the home slot and 1 the visitor slot; the substitution branches
			// below update the slots by the same rule.
			String currentPlayer = upd.topInning == 0 ? currentHomePlayer : currentVisitorPlayer;

			// A location of (0,0) means none was recorded, so that pitch is not collected.
			if(update.pitchX != 0 || update.pitchY != 0)
			{
				list = dict.get(currentPlayer);
				// Only names already put in dict receive pitches. The two placeholders are put in
				// up front so pitches before a known pitcher are still kept.
				if(list != null)
					list.add(update);
			}
			
			for(int j = 0; j < update.eventList.size(); j++)
			{
				event = update.eventList.get(j);
				if(event.type.equalsIgnoreCase("SUBDEF"))
				{
					if(event.fieldingTeamAction.length() > 0)
					{
						String[] playerList = event.fieldingTeamAction.split(",");
						for(int k = 0; k < playerList.length; k++)
						{
							String[] p = playerList[k].split(":");
							String playerFielding = p[0];
							// SUBDEF entries carry the position at index 1, while SUB entries
							// below carry it at index 2.
							int fieldingPos = Integer.parseInt(p[1]);

							if(fieldingPos == 1)
							{
								if(upd.topInning == 0)
								{
									// An empty name falls back to the placeholder so the pitches
									// still have a list to go to.
									if(playerFielding.length() == 0)
										playerFielding = "Unknown Home";

									currentHomePlayer = playerFielding;
								}
								else
								{
									if(playerFielding.length() == 0)
										playerFielding = unknownVisitor;

									currentVisitorPlayer = playerFielding;
								}

								list = dict.get(playerFielding);
								if(list == null)
									dict.put(playerFielding, new ArrayList<UpdateRecord>());
							}
						}
					}

					if(event.battingTeamAction.length() > 0)
					{
						String[] playerList = event.battingTeamAction.split(",");
						for(int k = 0; k < playerList.length; k++)
						{
							String[] p = playerList[k].split(":");
							String playerBatting = p[0];
							int fieldingPos = Integer.parseInt(p[1]);

							if(fieldingPos == 1)
							{
								if(upd.topInning == 1)
								{
									if(playerBatting.length() == 0)
										playerBatting = "Unknown Home";

									currentHomePlayer = playerBatting;
								}
								else
								{
									if(playerBatting.length() == 0)
										playerBatting = unknownVisitor;

									currentVisitorPlayer = playerBatting;
								}
								list = dict.get(playerBatting);
								if(list == null)
									dict.put(playerBatting, new ArrayList<UpdateRecord>());
							}
						}
					}
				} // END if all pitcher changes.

				if(event.type.equalsIgnoreCase("SUB"))
				{
					if(event.fieldingTeamAction.length() > 0)
					{
						String[] playerList = event.fieldingTeamAction.split(",");
						for(int k = 0; k < playerList.length; k++)
						{
							String[] p = playerList[k].split(":");
							String playerFielding = p[0];
							int fieldingPos = Integer.parseInt(p[2]);

							if(fieldingPos == 1)
							{
								if(upd.topInning == 0)
								{
									currentHomePlayer = playerFielding;
								}
								else
								{
									currentVisitorPlayer = playerFielding;
								}

								list = dict.get(playerFielding);
								if(list == null)
									dict.put(playerFielding, new ArrayList<UpdateRecord>());
							}
						}
					}

					if(event.battingTeamAction.length() > 0)
					{
						String[] playerList = event.battingTeamAction.split(",");
						for(int k = 0; k < playerList.length; k++)
						{
							String[] p = playerList[k].split(":");
							String playerBatting = p[0];
							int fieldingPos = Integer.parseInt(p[2]);

							if(fieldingPos == 1)
							{
								if(upd.topInning == 1)
								{
									currentHomePlayer = playerBatting;
								}
								else
								{
									currentVisitorPlayer = playerBatting;
								}
								list = dict.get(playerBatting);
								if(list == null)
									dict.put(playerBatting, new ArrayList<UpdateRecord>());
							}
						}
					}
				}
			}
		}
	}
	
	public void removePotentialOuts(ArrayList<PlayerStats> pitchers, int inningNumber)
	{
		for(int i = 0; i < pitchers.size(); i++)
		{
			PlayerStats ps = pitchers.get(i);
			
			if(ps.erCalcDict.get("" + inningNumber) != null)
			{
				// "OUT" entries are also counted in erCalcErrorOuts, so removing one must
				// decrement that count to keep the two in step.
				if(ps.erCalcDict.get("" + inningNumber).equalsIgnoreCase("OUT"))
					ps.erCalcErrorOuts--;
					
				ps.erCalcDict.remove("" + inningNumber);
			}
		}
	}

	public void getPitcherOrder(ArrayList<String> pitchersInOrderOfAppearence)
	{
		HashMap<String, String> dict = new HashMap<String, String>();

		String currentHomePlayer = "Unknown Home";
		String currentVisitorPlayer = "Unknown Visitor";

		for(int i = 0; i < currentUpdateIndex + 1; i++)
		{
			UpdateRecord update = updateList.get(i);

			if(update.eventList != null)
			{
				for(int j = 0; j < update.eventList.size(); j++)
				{
					EventRecord event = update.eventList.get(j);

					if(event.type.equalsIgnoreCase("SUBDEF"))
					{
						if(event.fieldingTeamAction.length() > 0)
						{
							String[] playerList = event.fieldingTeamAction.split(",");
							for(int k = 0; k < playerList.length; k++)
							{
								// SUBDEF entries with fewer than two fields are skipped instead of
								// throwing.
								String[] p = playerList[k].split(":");
								if(p.length >= 2)
								{
									String playerFielding = p[0];
									int fieldingPos = Integer.parseInt(p[1]);

									if(fieldingPos == 1)
									{
										if(dict.get(playerFielding) == null)
										{
											pitchersInOrderOfAppearence.add(playerFielding);
											// dict is used as a set; only the presence of a key
											// matters, not the "A" value.
											dict.put(playerFielding, "A");
										}
									}
								}
							}
						}

						if(event.battingTeamAction.length() > 0)
						{
							String[] playerList = event.battingTeamAction.split(",");
							for(int k = 0; k < playerList.length; k++)
							{
								String[] p = playerList[k].split(":");
								if(p.length >= 2)
								{
									String playerBatting = p[0];
									int fieldingPos = Integer.parseInt(p[1]);

									if(fieldingPos == 1)
									{
										if(dict.get(playerBatting) == null)
										{
											pitchersInOrderOfAppearence.add(playerBatting);
											dict.put(playerBatting, "A");
										}
									}
								}
							}
						}
					}
					else if(event.type.equalsIgnoreCase("SUB"))
					{
						// SUB events in the first update are skipped, but SUBDEF events are
						// counted in every update.
						if(i > 0)
						{
							if(event.fieldingTeamAction.length() > 0)
							{
								String[] playerList = event.fieldingTeamAction.split(",");
								for(int k = 0; k < playerList.length; k++)
								{
									String[] p = playerList[k].split(":");
									String playerFielding = p[0];
									int fieldingPos = Integer.parseInt(p[2]);

									if(fieldingPos == 1)
									{
										if(dict.get(playerFielding) == null)
										{
											pitchersInOrderOfAppearence.add(playerFielding);
											dict.put(playerFielding, "A");
										}
									}
								}
							}

							if(event.battingTeamAction.length() > 0)
							{
								String[] playerList = event.battingTeamAction.split(",");
								for(int k = 0; k < playerList.length; k++)
								{
									String[] p = playerList[k].split(":");
									String playerBatting = p[0];
									int fieldingPos = Integer.parseInt(p[2]);

									if(fieldingPos == 1)
									{
										if(dict.get(playerBatting) == null)
										{
											pitchersInOrderOfAppearence.add(playerBatting);
											dict.put(playerBatting, "A");
										}
									}
								}
							}
						}
					}
				}

				for(int j = 0; j < update.eventList.size(); j++)
				{
					EventRecord event = update.eventList.get(j);

					if(event.type.equalsIgnoreCase("LINEUP"))
					{
						if(homeTeam.lineup.size() > 0)
						{
							String[] playerList = homeTeam.getLineupAsString(true).split(",");
							for(int k = 0; k < playerList.length; k++)
							{
								String[] p = playerList[k].split(":");
								String homePlayer = p[1];
								int fieldingPos = Integer.parseInt(p[3]);

								if(fieldingPos == 1)
								{
									if(dict.get(homePlayer) == null)
									{
										pitchersInOrderOfAppearence.add(homePlayer);
										dict.put(homePlayer, "A");
									}
									currentHomePlayer = homePlayer;
								}
							}
						}

						// This placeholder is not recorded in dict, so every LINEUP event without
						// a home pitcher appends it again.
						if(currentHomePlayer.equalsIgnoreCase("Unknown Home"))
							pitchersInOrderOfAppearence.add("Unknown Home");

						if(visitorTeam.lineup.size() > 0)
						{
							String[] playerList = visitorTeam.getLineupAsString(true).split(",");
							for(int k = 0; k < playerList.length; k++)
							{
								String[] p = playerList[k].split(":");
								String visitorPlayer = p[1];
								int fieldingPos = Integer.parseInt(p[3]);

								if(fieldingPos == 1)
								{
									if(dict.get(visitorPlayer) == null)
									{
										pitchersInOrderOfAppearence.add(visitorPlayer);
										dict.put(visitorPlayer, "A");
									}
									currentVisitorPlayer = visitorPlayer;
								}
							}
						}

						if(currentVisitorPlayer.equalsIgnoreCase("Unknown Visitor"))
							pitchersInOrderOfAppearence.add("Unknown Visitor");
					}
				}
			}
		} // end for each update.
	}
		
	/**
	 * Builds keys such as "T-3-2" for the top of the 3rd, runner 2, or "B-7-0" for the bottom of
	 * the 7th, runner 0.
	 */
	public String getRunKey(boolean isTop, int inning, int runnerIndex)
	{
		String sRet = "";
		sRet += "" + (isTop ? "T" : "B");
		sRet += "-" + inning;
		sRet += "-" + runnerIndex;
		
		return sRet;
	}
		
	/*
	 * Appends "1" (earned) or "0" (unearned) to the comma separated list kept for the run key.
	 */
	public void trackEarnedRun(String runKey, boolean isEarnedRun)
	{
		// A key tracked as earned, then unearned, then earned holds "1,0,1".
		String s = m_earnedRuns.get(runKey);
		
		if(s == null)
			s = isEarnedRun ? "1" : "0";
		else
			s += "," + (isEarnedRun ? "1" : "0");
		
		m_earnedRuns.put(runKey, s);
	}
	
	/*
	 * Remembers a run that may later turn out to be earned.
	 */
	public void addPotential(boolean isTopInning, int inningNumber, int runner)
	{
		m_potentialEarnedRuns.add(getRunKey(isTopInning, inningNumber, runner));
	}
	
	/*
	 * Marks up to howMany of the oldest potential runs as earned, then drops the rest.
	 */
	public void turnPotentialIntoEarnedRuns(int howMany)
	{
		if(m_potentialEarnedRuns.size() < 1)
			return;
		
		// Runs are taken oldest first. A howMany of zero or less takes none, and the clear below
		// still drops the whole list.
		for(int i = 0; i < howMany; i++)
		{
			if(m_potentialEarnedRuns.size() >= 1)
			{
				String key = m_potentialEarnedRuns.get(0);

				trackEarnedRun(key, true);
				m_potentialEarnedRuns.remove(0);
			}
		}
		// Leftover potential runs are discarded even when howMany was smaller than the list.
		m_potentialEarnedRuns.clear();
	}
	
	/*
	 * Entries look like: name:1:1:7:0
	 */
	public boolean isEROut(String o)
	{
		String[] vals = o.split(":");
		
		// With "name:1:1:7:0" the third field is "1", so it counts as an out; fewer than three
		// fields is never an out.
		if(vals.length < 3)
			return false;
			
		if(vals[2].equalsIgnoreCase("1"))
			return true;
		else
			return false;
	}
	
	public void setMinMax(PlayerStats ps, int data, String name)
	{
		int t = ps.getIntVal("pit_" + name + "_min");
		// A stored minimum of 0 means none is set yet, so the first reading always replaces it.
		if(t == 0 || data < t)
			ps.setVal("pit_" + name + "_min", data);

		if(data > ps.getIntVal("pit_" + name + "_max"))
			ps.setVal("pit_" + name + "_max", data);

		// Total and count are kept so an average speed can be derived, e.g. 170 over 2 pitches
		// gives 85.
		ps.add("pit_" + name + "_speed_total", data);
		ps.inc("pit_" + name + "_speed_count");
	}
	
	public void setPitchesPerPlaterAppearance(PlayerStats ps, int totalPitches)
	{
		if(totalPitches == 1)
			ps.inc("pit_1pa");
		else if(totalPitches == 2)
			ps.inc("pit_2pa");
		else if(totalPitches == 3)
			ps.inc("pit_3pa");
		else if(totalPitches == 4)
			ps.inc("pit_4pa");
		else if(totalPitches == 5)
			ps.inc("pit_5pa");
		else if(totalPitches == 6)
			ps.inc("pit_6pa");
		else if(totalPitches == 7)
			ps.inc("pit_7pa");
		else if(totalPitches >= 8)
			ps.inc("pit_8pa");
	}

/*
 * Game state for both teams: the ordered update history, the index of the current update, and the
 * winning, losing and saving pitchers.
 */

    /**
     * Replays the update history to build pitching stats for each pitcher key, placeholders
     * included. Each pitcher's key is appended to p_orderedArray when he first appears. When
     * p_outPlaysByBatter is not null, each half-inning slot also gets a "pitchers" list with that
     * half-inning's per-pitcher rows.
     */
    public HashMap<String,PlayerStats> getPitcherStats (ArrayList<String> p_orderedArray, ArrayList<HashMap<String,Object>> p_outPlaysByBatter)
    {
        // The starting counts mark the first pitch. getBallPerWalk and getStrikesPerOut set the
        // counts that end a walk or a strikeout.
        int maxBalls = getStartingBalls();
        int maxStrikes = getStartingStrikes();
        int maxPitches = getBallPerWalk();
        int maxStrikeouts = getStrikesPerOut();
        HashMap<String,PlayerStats> stats = new HashMap<String, PlayerStats>();
        // Lineup players who are not pitching
        HashMap<String, String> lineupPlayers = new HashMap<String, String>();
        // Balls, strikes and earned runs of each pitcher at the last half-inning summary
        HashMap<String, HashMap<String, String>> pitcherCounts = new HashMap<String, HashMap<String, String>>();
        // Runners left on base by the previous pitcher
        HashMap<String, String> batCountRecord = new HashMap<String, String>();

        // Each side starts on a placeholder pitcher so pitches before any LINEUP or SUB have a
        // stats entry to land on.
        String homePitcher = "Unknown Home";
        String visitorPitcher = "Unknown Visitor";
        stats.put(homePitcher, new PlayerStats());
        // The first update is counted on the visitor placeholder.
        PlayerStats pitcherStats = new PlayerStats();
        stats.put(visitorPitcher, pitcherStats);
        ArrayList<PlayerStats> listOfPitchers = new ArrayList<PlayerStats>();

        // Earned-run tracking is rebuilt on every call, so repeated calls do not add up.
        if ( m_earnedRuns == null)
            m_earnedRuns = new HashMap<String, String>();
        m_earnedRuns.clear();

        if ( m_potentialEarnedRuns == null)
            m_potentialEarnedRuns = new ArrayList<String>();
        m_potentialEarnedRuns.clear();

        ArrayList<String> batterAtBat = new ArrayList<String>();

        EventRecord event;
        UpdateRecord update, before_update = null;
        String pitcherName = "";
        // Pitcher who is charged with the walk of a batter he left behind
        String loser = null;
        String key;
        String[] parts, parts2;
        int fielderNum;
        boolean bottomInning = true;
        int outs = 0;
        int numAtBat = 0;
        boolean firstStrike = false;
        boolean gameStarted = false;
        boolean gameOver = false;

        // Replays every update up to and including currentUpdateIndex, which must be less than
        // updateList.size(). Later updates are ignored.
        for (int ur_ndx=0;ur_ndx < currentUpdateIndex+1;ur_ndx++)
        {
            update = updateList.get(ur_ndx);

            // Load the pitcher who was on the mound for the previous update
            if (ur_ndx > 0)
            {
                // An update holds the state after its pitch, so the half-inning and pitcher come
                // from the previous update.
                before_update = updateList.get(ur_ndx - 1);
                // When the previous update's topInning is 0, the home pitcher is charged and the
                // visitor bats, as in the first-batter seeding below. bottomInning is the name
                // used for that case.
                bottomInning = before_update.topInning == 0;
                if (bottomInning == true)
                    key = homePitcher;
                else
                    key = visitorPitcher;

                pitcherStats = getCurrentPitcherStats(stats, key, bottomInning);
                // listOfPitchers keeps everyone who pitched in this half-inning, in order of
                // appearance. All earned-run bookkeeping walks it in that order.
                int pitcherIndex = listOfPitchers.indexOf(pitcherStats);
                if (pitcherIndex == -1)
                    listOfPitchers.add(pitcherStats);
                pitcherName = key;
            }

            // The first batter is listed up front so the leadoff checks work in the first
            // half-inning.
            if ( ur_ndx == 0)
            {
                key = "";
                if ( update.topInning == 0 )
                    key += update.visitorLineupPosAtBat;
                else
                    key += update.homeLineupPosAtBat;
                batterAtBat.add(key);
            }

            // Handle range of pitch speed
            int pitchSpeed = update.pitchSpeed;
            // A negative speed is treated as no speed, so it never reaches the min and max
            // tracking.
            if ( pitchSpeed < 0)
                pitchSpeed = 0;

            // Speeds from 1 to 199 are capped at 69 and then raised by 43, giving 44 to 112.
            // Example: 30 becomes 73, and 150 becomes 112.
            if ( pitchSpeed > 0 && pitchSpeed < 200)
            {
                if ( pitchSpeed > 69)
                    pitchSpeed = 69;
                pitchSpeed += 43;
            }
            else
            {
                // Zero stays zero. Speeds of 200 and up wrap by 200 and are capped at 110.
                // Example: 250 becomes 50, and 395 becomes 110.
                pitchSpeed %= 200;
                if ( pitchSpeed > 110)
                    pitchSpeed = 110;
            }

            // Pitch type (fast, curve, knuckler)
            int pitchType = 0;
            // The first update never counts a pitch type. It holds the state before any pitch.
            if ( ur_ndx > 0)
            {
                pitchType = update.pitchType;
                // A pitch without speed and without a location is not counted
                if (pitchSpeed == 0)
                {
                    // A pitch with no speed and either of these location pairs is not counted by
                    // type. It still takes part in the event outcomes.
                    if ( update.pitchX == 0 && update.pitchY == 0)
                        pitchType = 0;
                    else if (update.pitchX == -1000 && update.pitchY == -1000)
                        pitchType = 0;
                }
            }

            // Count pitch depending on pitch type
            if (pitchType == 0)
            {
            }
            else if ( pitchType == 1)
            {
                pitcherStats.inc("pit_fastballs");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "fastball");
            }
            else if ( pitchType == 2)
            {
                pitcherStats.inc("pit_changes");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "change");
            }
            else if ( pitchType == 3)
            {
                pitcherStats.inc("pit_sliders");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "slider");
            }
            else if ( pitchType == 4)
            {
                pitcherStats.inc("pit_curves");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "curve");
            }
            else if ( pitchType == 5)
            {
                pitcherStats.inc("pit_cutters");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "cutter");
            }
            else if ( pitchType == 6)
            {
                pitcherStats.inc("pit_knuckle");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "knuckle");
            }
            else if ( pitchType == 7)
            {
                pitcherStats.inc("pit_splitter");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "splitter");
            }
            else if ( pitchType == 99)
            {
                pitcherStats.inc("pit_other");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "other");
            }
            else if ( pitchType == 30)
            {
            }
            else if ( pitchType == 31)
            {
                // Types 31, 32 and 34 share the counters of 1, 2 and 4. Types 8 and 38 share
                // pit_other with 99.
                pitcherStats.inc("pit_fastballs");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "fastball");
            }
            else if ( pitchType == 32)
            {
                pitcherStats.inc("pit_changes");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "change");
            }
            else if ( pitchType == 33)
            {
                pitcherStats.inc("pit_dropball");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "dropball");
            }
            else if ( pitchType == 34)
            {
                pitcherStats.inc("pit_curves");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "curve");
            }
            else if ( pitchType == 35)
            {
                pitcherStats.inc("pit_riseball");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "riseball");
            }
            else if ( pitchType == 36)
            {
                pitcherStats.inc("pit_dropcurve");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "dropcurve");
            }
            else if ( pitchType == 37)
            {
                pitcherStats.inc("pit_screwball");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "screwball");
            }
            else if ( pitchType == 8 || pitchType == 38)
            {
                pitcherStats.inc("pit_other");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "other");
            }

            //////////////////////////////////////
            // Go through the event list
            boolean pitchWasStrike = false;
            boolean wildPitch = false;
            ArrayList<EventRecord> eventList = update.eventList;

            if ( eventList != null)
            {
                // Count the number of Double Plays and Triple Plays, so we can figure out if runs are ER.
                for (int event_ndx = 0; event_ndx < update.eventList.size();event_ndx++ )
                {
                    event = update.eventList.get(event_ndx);

                    // These are counted before the main pass. The extra out then weighs on the
                    // three-out limit for every run judged later in this update.
                    if ( event.type.equalsIgnoreCase("DP"))
                    {
                        removePotentialOuts(listOfPitchers, 0);
                        outs++;
                        pitcherStats.inc("pit_outs");
                    }
                    else if ( event.type.equalsIgnoreCase("TP"))
                    {
                        removePotentialOuts(listOfPitchers, 0);
                        outs++;
                        pitcherStats.inc("pit_outs");
                    }
                }

                // Pick up pitcher changes
                boolean pitcherChanged = false;
                // Pitcher changes are applied before the outcomes, so outcomes in this update are
                // charged to the new pitcher.
                for (int event_ndx = 0; event_ndx < update.eventList.size();event_ndx++ ) {
                    event = update.eventList.get(event_ndx);

                    if ( event.type.equalsIgnoreCase("SUBDEF"))
                    {
                        if ( event.fieldingTeamAction.length() > 0)
                        {
                            // The fielding action is a comma list of key:position. Entries with
                            // fewer than two fields are skipped, and a non-numeric position
                            // throws.
                            parts = event.fieldingTeamAction.split(",");
                            for (int part_ndx=0;part_ndx < parts.length;part_ndx++)
                            {
                                parts2 = parts[part_ndx].split(":");
                                if ( parts2.length >= 2)
                                {
                                    key = parts2[0];
                                    fielderNum = Integer.parseInt(parts2[1]);
                                    if ( fielderNum == 1)
                                    {
                                        // The side comes from the previous update's half-inning.
                                        // topInning 0 means the home pitcher is on the mound. An
                                        // empty key brings back the placeholder.
                                        if ( before_update.topInning == 0)
                                        {
                                            if ( key.length() != 0)
                                                homePitcher = key;
                                            else
                                                homePitcher = "Unknown Home";
                                        }
                                        else
                                        {
                                            if ( key.length() != 0)
                                                visitorPitcher = key;
                                            else
                                                visitorPitcher = "Unknown Visitor";
                                        }
                                        // A pitcher seen for the first time gets an entry and is
                                        // appended to p_orderedArray, so the array lists pitchers
                                        // in order of first appearance.
                                        if (stats.get(key) == null) {
                                            p_orderedArray.add(key);
                                            PlayerStats stats_entry = new PlayerStats();
                                            stats_entry.playerGameGuid = key;
                                            stats.put(key, stats_entry);
                                        }
                                        pitcherChanged = true;
                                    }
                                }
                            }
                        }

                        if ( event.battingTeamAction.length() > 0)
                        {
                            parts = event.battingTeamAction.split(",");
                            for (int part_ndx=0;part_ndx < parts.length;part_ndx++)
                            {
                                parts2 = parts[part_ndx].split(":");
                                if ( parts2.length >= 2)
                                {
                                    key = parts2[0];
                                    fielderNum = Integer.parseInt(parts2[1]);
                                    if ( fielderNum == 1)
                                    {
                                        // A pitcher named in the batting team's action sets the
                                        // other side's pitcher. It does not count as a mid-update
                                        // change.
                                        if ( before_update.topInning == 1 )
                                            homePitcher = key;
                                        else
                                            visitorPitcher = key;
                                        if (stats.get(key) == null) {
                                            p_orderedArray.add(key);
                                            PlayerStats stats_entry = new PlayerStats();
                                            stats_entry.playerGameGuid = key;
                                            stats.put(key, stats_entry);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if  ( event.type.equalsIgnoreCase("SUB") && ur_ndx > 0)
                    {
                        // Update pitcher Name
                        parts = event.fieldingTeamAction.split(",");
                        int got_pitcher = 0;
                        for (int part_ndx = 0; part_ndx < parts.length; part_ndx++) {
                            parts2 = parts[part_ndx].split(":");
                            // In SUB actions the position is the third field, not the second as in
                            // SUBDEF. Every entry must have at least three fields, or the lookup
                            // throws.
                            key = parts2[0];
                            fielderNum = Integer.parseInt(parts2[2]);
                            if (fielderNum == 1) {
                                // The player is at the pitcher position
                                if (update.topInning == 0)
                                    homePitcher = key;
                                else
                                    visitorPitcher = key;
                                if (stats.get(key) == null) {
                                    p_orderedArray.add(key);
                                    PlayerStats stats_entry = new PlayerStats();
                                    stats_entry.playerGameGuid = key;
                                    stats.put(key, stats_entry);
                                }
                                got_pitcher = 1;
                            }
                        }
                        // A SUB that names no pitcher for the fielding side puts that side back on
                        // its placeholder.
                        if (got_pitcher == 0 ) {
                            if ( update.topInning == 0 )
                                homePitcher = "Unknown Home";
                            else
                                visitorPitcher = "Unknown Visitor";
                        }

                        parts = event.battingTeamAction.split(",");
                        for (int part_ndx = 0; part_ndx < parts.length; part_ndx++) {
                            parts2 = parts[part_ndx].split(":");
                            key = parts2[0];
                            fielderNum = Integer.parseInt(parts2[2]);
                            if ( fielderNum == 1)
                            {
                                if (update.topInning == 1)
                                    homePitcher = key;
                                else
                                    visitorPitcher = key;
                                if (stats.get(key) == null) {
                                    p_orderedArray.add(key);
                                    PlayerStats stats_entry = new PlayerStats();
                                    stats_entry.playerGameGuid = key;
                                    stats.put(key, stats_entry);
                                }
                            }
                        }
                    }
                }

                if (pitcherChanged == true ) {
                    // The departing pitcher is charged with a walk to this batter when the count
                    // after this update holds more than one ball and more balls than strikes.
                    // Example: 2-1 sets loser, 2-2 and 1-0 do not. The charge takes effect only if
                    // a BB or IW follows.
                    if ((update.balls > 1) && (update.balls > update.strikes))
                        loser = pitcherName;

                    // After a pitcher change, the rest of this update's outcomes are charged to
                    // the new pitcher. The side comes from the previous update's half-inning.
                    if (updateList.get(ur_ndx - 1).topInning == 0) {
                        key = homePitcher;
                        bottomInning = true;
                    }
                    else {
                        key = visitorPitcher;
                        bottomInning = false;
                    }
                    pitcherStats = getCurrentPitcherStats(stats, key, bottomInning);

                    // The runner on base IS the responsibility of the last pitcher and not the current pitcher
                    batCountRecord.clear();

                    // Runners on base at the change are recorded as inherited and counted on the
                    // new pitcher. The record is keyed by lineup position as text and emptied at
                    // each change and each half-inning end.
                    if (update.lineupPosOnFirst != 0) {
                        batCountRecord.put("" + update.lineupPosOnFirst, "A");
                        pitcherStats.inc("pit_inherited_runners");
                    }
                    if (update.lineupPosOnSecond != 0) {
                        batCountRecord.put("" + update.lineupPosOnSecond, "A");
                        pitcherStats.inc("pit_inherited_runners");
                    }
                    if (update.lineupPosOnThird != 0) {
                        batCountRecord.put("" + update.lineupPosOnThird, "A");
                        pitcherStats.inc("pit_inherited_runners");
                    }
                    pitcherName = key;
                }

                // State of the current at bat
                int fcRunner = -1;
                // These flags hold only within one update. They tell each outcome whether a B, S
                // or IP event in the same update already counted the pitch.
                boolean strikeThrown = false;
                boolean ballThrown = false;
                boolean strikeLooking = false;
                boolean illegalPitch = false;
                boolean fielderChoice = false;

                for (int event_ndx = 0; event_ndx < update.eventList.size();event_ndx++ ) {

                    event = update.eventList.get(event_ndx);
                    // Events are skipped until a GS event arrives. Any other event before it ends
                    // this update's pass, so GS must come first in its list. After that, every
                    // later event is processed.
                    if ( gameStarted == false)
                    {
                        if ( event.type.equalsIgnoreCase("GS"))
                            gameStarted = true;
                        else
                            break;
                    }

                    if ( event.type.equalsIgnoreCase("GS")) {
                    }
                    else if ( event.type.equalsIgnoreCase("GE"))
                    {
                        // Both pitchers on the mound at game end get a finish. setVal keeps the
                        // value at 1, so a repeated GE does not add more.
                        PlayerStats homeStats = getCurrentPitcherStats(stats, homePitcher,true);
                        if (homeStats != null)
                            homeStats.setVal("pit_finishes", 1);
                        PlayerStats visitorStats = getCurrentPitcherStats(stats, visitorPitcher,false);
                        if (visitorStats != null)
                            visitorStats.setVal("pit_finishes", 1);

                        // A shutout goes to the pitcher whose opponents did not score: a home
                        // score of 0 credits the visitor pitcher.
                        if ((update.homeScore == 0) && (visitorStats != null))
                            visitorStats.setVal("pit_shutouts", 1);
                        if ((update.visitorScore == 0) && (homeStats != null))
                            homeStats.setVal("pit_shutouts", 1);

                        // gameOver forces the half-inning summary for this update even though
                        // topInning did not change.
                        gameOver = true;
                    }
                    else if ( event.type.equalsIgnoreCase("LINEUP")) {
                        // Lineup entries are colon-separated: index 1 is the player key, 2 the
                        // guid and 3 the position. Position 1 becomes the starting pitcher. A
                        // non-numeric position throws.
                        if ( homeTeam.lineup.size() > 0)
                        {
                            parts = homeTeam.getLineupAsString(true).split(",");
                            for (int part_ndx=0;part_ndx < parts.length;part_ndx++)
                            {
                                parts2 = parts[part_ndx].split(":");

                                key = parts2[1];
                                String batter_guid = parts2[2];
                                fielderNum = Integer.parseInt(parts2[3]);
                                if ( fielderNum == 1)
                                {
                                    // The player is at the pitcher position
                                    if (stats.get(key) == null) {
                                        p_orderedArray.add(key);
                                        PlayerStats stats_entry = new PlayerStats();
                                        stats_entry.playerGameGuid = key;
                                        stats.put(key, stats_entry);
                                    }
                                    homePitcher = key;
                                }
                                else {
                                    lineupPlayers.put(key, batter_guid);
                                }
                            }
                        }
                        // A side with no pitcher in its lineup keeps the placeholder, which is
                        // then listed in p_orderedArray.
                        if ( homePitcher.equalsIgnoreCase("Unknown Home")) {
                            p_orderedArray.add("Unknown Home");
                        }

                        if ( visitorTeam.lineup.size() > 0)
                        {
                            parts = visitorTeam.getLineupAsString(true).split(",");
                            for (int part_ndx=0;part_ndx < parts.length;part_ndx++)
                            {
                                parts2 = parts[part_ndx].split(":");
                                key = parts2[1];
                                String batter_guid = parts2[2];
                                fielderNum = Integer.parseInt(parts2[3]);
                                if ( fielderNum == 1)
                                {
                                    // The player is at the pitcher position
                                    if (stats.get(key) == null) {
                                        p_orderedArray.add(key);
                                        PlayerStats stats_entry = new PlayerStats();
                                        stats_entry.playerGameGuid = key;
                                        stats.put(key, stats_entry);
                                    }
                                    visitorPitcher = key;
                                }
                                else {
                                    lineupPlayers.put(key, batter_guid);
                                }
                            }
                        }
                        if ( visitorPitcher.equalsIgnoreCase("Unknown Visitor"))
                        {
                            p_orderedArray.add("Unknown Visitor");
                        }

                        // Starts are given to whoever is pitching for each side once both lineups
                        // are read, placeholders included.
                        PlayerStats startStats = getCurrentPitcherStats(stats, homePitcher, true);
                        if (startStats != null)
                            startStats.setVal("pit_starts", 1);
                        startStats = getCurrentPitcherStats(stats, visitorPitcher, false);
                        if (startStats != null)
                            startStats.setVal("pit_starts", 1);
                    }
                    else if ( event.type.equalsIgnoreCase("SUBDEF") ||
                            (event.type.equalsIgnoreCase("SUB") && ur_ndx > 0))
                    {
                        // Pitcher changes were handled before this loop
                    }
                    else
                    {
                        // The batting team action starts with the runner index and the base he reached
                        parts = event.battingTeamAction.split(":");
                        int runnerIndex;
                        // The batting action begins runner:base. A non-numeric field becomes 0,
                        // and a missing field becomes -1.
                        if (parts != null && parts.length > 0) {
                            try {
                                runnerIndex = Integer.parseInt(parts[0]);
                            } catch (Exception e) {
                                runnerIndex = 0;
                            }
                        }
                        else
                            runnerIndex = -1;
                        int runnerBase;
                        if (parts != null && parts.length > 1) {
                            try {
                                runnerBase = Integer.parseInt(parts[1]);
                            } catch (Exception e) {
                                runnerBase = 0;
                            }
                        }
                        else
                            runnerBase = -1;

                        // Set, not added, so any number of events leaves pit_games at 1 for each
                        // pitcher charged.
                        pitcherStats.setVal("pit_games", 1);
                        String type = event.type;

                        if (type.equalsIgnoreCase("LOC"))
                        {
                            // Batted ball type and how hard it was hit
                            if (parts != null && parts.length > 3)
                            {
                                // LOC actions carry strength in field 2 and type in field 3. Type
                                // 0 to 3 and strength 0 to 2 pick one of twelve counters, and
                                // other values count nothing. Example: "0:0:2:0" counts
                                // pit_ground_balls_h.
                                int hitType;
                                try {
                                    hitType = Integer.parseInt(parts[3]);
                                } catch (Exception e) {
                                    hitType = -1;
                                }
                                int hitStrength;
                                try {
                                    hitStrength = Integer.parseInt(parts[2]);
                                } catch (Exception e) {
                                    hitStrength = -1;
                                }
                                if (hitType == 0 && hitStrength == 0)
                                    pitcherStats.inc("pit_ground_balls_s");
                                if (hitType == 1 && hitStrength == 0)
                                    pitcherStats.inc("pit_line_drives_s");
                                if (hitType == 2 && hitStrength == 0)
                                    pitcherStats.inc("pit_popups_s");
                                if (hitType == 3 && hitStrength == 0)
                                    pitcherStats.inc("pit_fly_balls_s");
                                if (hitType == 0 && hitStrength == 1)
                                    pitcherStats.inc("pit_ground_balls_m");
                                if (hitType == 1 && hitStrength == 1)
                                    pitcherStats.inc("pit_line_drives_m");
                                if (hitType == 2 && hitStrength == 1)
                                    pitcherStats.inc("pit_popups_m");
                                if (hitType == 3 && hitStrength == 1)
                                    pitcherStats.inc("pit_fly_balls_m");
                                if (hitType == 0 && hitStrength == 2)
                                    pitcherStats.inc("pit_ground_balls_h");
                                if (hitType == 1 && hitStrength == 2)
                                    pitcherStats.inc("pit_line_drives_h");
                                if (hitType == 2 && hitStrength == 2)
                                    pitcherStats.inc("pit_popups_h");
                                if (hitType == 3 && hitStrength == 2)
                                    pitcherStats.inc("pit_fly_balls_h");
                            }
                        }
                        else if (type.equalsIgnoreCase("B") || type.equalsIgnoreCase("Bi"))
                        {
                            // maxBalls and maxStrikes hold the starting count. A pitch thrown from
                            // that count is the first pitch of the plate appearance.
                            if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                pitcherStats.inc("pit_first_balls");
                            // Once an IP event has come earlier in this update, a following ball
                            // is not added to pit_balls. It is still counted on the count.
                            if (illegalPitch == false)
                                pitcherStats.inc("pit_balls");
                            // Count keys join the balls and strikes before the pitch. Example: 1
                            // ball and 2 strikes gives pit_12_count.
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            numAtBat++;
                            ballThrown = true;
                        }
                        else if (type.equalsIgnoreCase("S") || type.equalsIgnoreCase("Ss") ||
                                type.equalsIgnoreCase("Sc") || type.equalsIgnoreCase("F"))
                        {
                            if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                            {
                                pitcherStats.inc("pit_first_strikes");
                                firstStrike = true;
                            }
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            // S and Sc are called strikes. The flag lets a later strikeout in the
                            // same update count as looking.
                            if (type.equalsIgnoreCase("S") || type.equalsIgnoreCase("Sc"))
                            {
                                pitcherStats.inc("pit_strikes_looking");
                                strikeLooking = true;
                            }
                            if (type.equalsIgnoreCase("Ss"))
                                pitcherStats.inc("pit_strikes_swinging");
                            if (type.equalsIgnoreCase("F"))
                                pitcherStats.inc("pit_fouls");
                            pitcherStats.inc("pit_strikes");
                            numAtBat++;
                            strikeThrown = true;
                            pitchWasStrike = true;
                        }
                        else if (type.equalsIgnoreCase("BT") || type.equalsIgnoreCase("1B") ||
                                type.equalsIgnoreCase("2B") || type.equalsIgnoreCase("GRD") ||
                                type.equalsIgnoreCase("3B"))
                        {
                            // erCalcDict maps a runner, given as his 0-based lineup index in text,
                            // to how he reached base: OK, OUT (reached through an error),
                            // INTERFERENCE or CIADVANCE. Only a runner still marked OK yields an
                            // earned run when he scores. An existing entry is kept, so the first
                            // recorded way of reaching wins.
                            if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                                pitcherStats.erCalcDict.put("" + runnerIndex, "OK");

                            // Turn all Potential Earned Runs into Earned Runs.
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                // A hit settles the inning: each pitcher below the three-out limit
                                // has all his potential earned runs turned into earned runs. The
                                // limit is outs plus that pitcher's error outs.
                                if ((outs + pitcher.erCalcErrorOuts) < 3) {
                                    pitcher.erCalcPotentialERBasesLoaded = false;
                                    pitcher.add("pit_er", pitcher.erCalcPotentialERs);
                                    pitcher.erCalcPotentialERs = 0;
                                    turnPotentialIntoEarnedRuns(4);
                                }
                            }

                            pitcherStats.inc("pit_hits");
                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_negative");
                            // numAtBat holds the earlier pitches of this plate appearance, and the
                            // +1 adds the pitch that was put in play.
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat + 1);

                            if ( type.equalsIgnoreCase("BT"))
                                pitcherStats.inc("pit_bunt");
                            if ( type.equalsIgnoreCase("1B"))
                                pitcherStats.inc("pit_1B");
                            if ( type.equalsIgnoreCase("2B") || type.equalsIgnoreCase("GRD"))
                                pitcherStats.inc("pit_2B");
                            if ( type.equalsIgnoreCase("3B"))
                                pitcherStats.inc("pit_3B");

                            // A ball in play counts as a strike unless an S, Ss, Sc or F event in
                            // this update already counted the pitch.
                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_hit");
                            if ( firstStrike == true)
                                pitcherStats.inc("pit_first_strike_hit");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("HR") || type.equalsIgnoreCase("IPHR"))
                        {
                            // The batter's own run is earned only if he has no earlier entry and
                            // the pitcher is below the three-out limit. It is passed to
                            // trackEarnedRun either way.
                            if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                            {
                                if ((outs + pitcherStats.erCalcErrorOuts) < 3)
                                    pitcherStats.inc("pit_er");
                                trackEarnedRun(getRunKey(bottomInning, before_update.inning, runnerIndex), (outs + pitcherStats.erCalcErrorOuts) < 3);
                            }

                            // Turn all Potential Earned Runs into Earned Runs.
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                if ((outs + pitcher.erCalcErrorOuts) < 3) {
                                    pitcher.erCalcPotentialERBasesLoaded = false;
                                    pitcher.add("pit_er", pitcher.erCalcPotentialERs);
                                    pitcher.erCalcPotentialERs = 0;
                                    turnPotentialIntoEarnedRuns(4);
                                }
                            }

                            // Every inherited runner scores
                            for (String runGUID : batCountRecord.keySet()) {
                                pitcherStats.inc("pit_inherited_runners_scored");
                            }
                            // Emptied so a later scoring event does not count the same inherited
                            // runners again.
                            batCountRecord.clear();

                            pitcherStats.inc("pit_runs");
                            pitcherStats.inc("pit_hits");
                            pitcherStats.inc("pit_homeruns");
                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_negative");
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat + 1);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_hit");
                            if ( firstStrike == true)
                                pitcherStats.inc("pit_first_strike_hit");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("HBP"))
                        {
                            if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                                pitcherStats.erCalcDict.put("" + runnerIndex, "OK");

                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                // A hit batter turns only one potential earned run into an earned
                                // run. This needs the bases-loaded flag, so only a run forced in
                                // counts, and the flag is cleared after use.
                                if (((outs + pitcher.erCalcErrorOuts) < 3) && (pitcher.erCalcPotentialERs > 0) && (pitcher.erCalcPotentialERBasesLoaded == true)) {
                                    pitcher.erCalcPotentialERBasesLoaded = false;
                                    pitcher.inc("pit_er");
                                    pitcher.erCalcPotentialERs--;
                                    turnPotentialIntoEarnedRuns(1);
                                }
                            }

                            pitcherStats.inc("pit_hit_batters");
                            pitcherStats.inc("pit_balls");
                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_negative");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);
                            if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                pitcherStats.inc("pit_first_balls");
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_hit_batter");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("BB"))
                        {
                            if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                                pitcherStats.erCalcDict.put("" + runnerIndex, "OK");

                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                // As with a hit batter, a walk with the bases loaded makes one
                                // potential earned run earned.
                                if (((outs + pitcher.erCalcErrorOuts) < 3) && (pitcher.erCalcPotentialERs > 0) && (pitcher.erCalcPotentialERBasesLoaded == true)) {
                                    pitcher.erCalcPotentialERBasesLoaded = false;
                                    pitcherStats.inc("pit_er");
                                    pitcher.erCalcPotentialERs--;
                                    turnPotentialIntoEarnedRuns(1);
                                }
                            }

                            // The walk goes to the pitcher who left the batter behind
                            PlayerStats walkStats = pitcherStats;
                            if (loser != null)
                                walkStats = getCurrentPitcherStats(stats, loser, bottomInning);

                            int lastBall = maxPitches - 1;
                            // The walk supplies any balls still missing from the count. If a B
                            // event in this update already counted the fourth ball, the target is
                            // one fewer. Example with getBallPerWalk() 4: from 3 balls with a B
                            // event, 3 - 3 = 0 are added. From 3 balls without one, 4 - 3 = 1.
                            // From 1 ball without one, 4 - 1 = 3.
                            int ballsAdded = (ballThrown ? lastBall : maxPitches) - before_update.balls;
                            walkStats.inc("pit_walks");
                            walkStats.inc("pit_bf");
                            // The negative outcome is filed under the last-ball count, not the
                            // count before the pitch. With 4 balls per walk and 2 strikes the key
                            // is pit_32_negative.
                            walkStats.inc("pit_" + lastBall + "" + before_update.strikes + "_negative");
                            setPitchesPerPlaterAppearance(walkStats, numAtBat + ballsAdded);
                            pitcherStats.add("pit_balls", ballsAdded);
                            if ( ballThrown == false)
                            {
                                // Each count the batter passed through gets one count hit. Example
                                // from 1-2 with 4 balls per walk: pit_12_count, pit_22_count and
                                // pit_32_count.
                                for (int ball = before_update.balls; ball < maxPitches; ball++)
                                    walkStats.inc("pit_" + ball + "" + before_update.strikes + "_count");
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                    pitcherStats.inc("pit_first_balls");
                            }
                            if ( batterAtBat.size() == 1)
                                walkStats.inc("pit_leadoff_walk");
                            if ( firstStrike == true)
                                walkStats.inc("pit_first_strike_walk");
                            // A carried-over walk is charged only once. The next walk goes to
                            // whoever is pitching.
                            loser = null;
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("IW"))
                        {
                            if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                                pitcherStats.erCalcDict.put("" + runnerIndex, "OK");

                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                if (((outs + pitcher.erCalcErrorOuts) < 3) && (pitcher.erCalcPotentialERs > 0) && (pitcher.erCalcPotentialERBasesLoaded == true)) {
                                    pitcher.erCalcPotentialERBasesLoaded = false;
                                    pitcherStats.inc("pit_er");
                                    pitcher.erCalcPotentialERs--;
                                    turnPotentialIntoEarnedRuns(1);
                                }
                            }

                            // The walk goes to the pitcher who left the batter behind
                            PlayerStats walkStats = pitcherStats;
                            if (loser != null)
                                walkStats = getCurrentPitcherStats(stats, loser, bottomInning);

                            walkStats.inc("pit_int_walks");
                            walkStats.inc("pit_walks");
                            walkStats.inc("pit_bf");
                            walkStats.inc("pit_" + (maxPitches - 1) + "" + before_update.strikes + "_negative");
                            setPitchesPerPlaterAppearance(walkStats, numAtBat);
                            if ( ballThrown == false)
                            {
                                for (int ball = before_update.balls; ball < maxPitches; ball++)
                                    walkStats.inc("pit_" + ball + "" + before_update.strikes + "_count");
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                    pitcherStats.inc("pit_first_balls");
                            }
                            if ( batterAtBat.size() == 1)
                                walkStats.inc("pit_leadoff_walk");
                            if ( firstStrike == true)
                                walkStats.inc("pit_first_strike_walk");
                            loser = null;
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("CI"))
                        {
                            // Interference is stored over any earlier status, so the batter never
                            // yields an earned run.
                            pitcherStats.erCalcDict.put("" + runnerIndex, "INTERFERENCE");

                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                // This applies only when the bases were loaded before the pitch.
                                // The runner from third is forced home.
                                if ( before_update.lineupPosOnFirst != 0 && before_update.lineupPosOnSecond != 0 && before_update.lineupPosOnThird != 0) {
                                    pitcherStats.erCalcPotentialERBasesLoaded = true;
                                    // Runner keys are the base's lineup position minus one.
                                    // Example: lineupPosOnThird 5 gives key "4". An empty base
                                    // (position 0) gives "-1".
                                    String thirdKey = "" + (before_update.lineupPosOnThird - 1);
                                    if (((outs + pitcher.erCalcErrorOuts) < 3) && (pitcher.erCalcDict.get(thirdKey) != null)
                                            && pitcher.erCalcDict.get(thirdKey).equalsIgnoreCase("OK")) {
                                        // The forced runner is marked CIADVANCE so that, when he
                                        // scores, he is not taken as an OK runner a second time.
                                        // For the pitcher who had him as OK, he becomes one
                                        // potential earned run.
                                        pitcherStats.erCalcDict.put(thirdKey, "CIADVANCE");
                                        pitcher.erCalcPotentialERs++;
                                        addPotential(bottomInning, before_update.inning, (before_update.lineupPosOnThird - 1));
                                    }
                                }
                            }

                            pitcherStats.inc("pit_ci");
                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_neutral");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_ci");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("E"))
                        {
                            pitcherStats.erCalcDict.put("" + runnerIndex, "OUT");
                            // The batter reached on an error. Every pitcher already in this
                            // half-inning gets one error out, so later runs are judged as if that
                            // out had been made. Example: with 2 outs and 1 error out, no further
                            // run is earned for those pitchers. A pitcher who enters later does
                            // not get this extra out.
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++)
                                listOfPitchers.get(ndx).erCalcErrorOuts++;

                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_positive");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_error");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("AE"))
                        {
                            pitcherStats.erCalcDict.put("" + runnerIndex, "OUT");
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++)
                                listOfPitchers.get(ndx).erCalcErrorOuts++;
                        }
                        else if (type.equalsIgnoreCase("Kc") || type.equalsIgnoreCase("Ks") ||
                                type.equalsIgnoreCase("DRTO") || type.equalsIgnoreCase("DRTS") ||
                                type.equalsIgnoreCase("DTRS") || type.equalsIgnoreCase("WPS"))
                        {
                            // Strikeouts: the strikes still missing from the count are added here
                            boolean strikeoutOnWildPitch = type.equalsIgnoreCase("WPS");
                            // On a DRTS or DTRS the batter reaches base through an error: there is
                            // no out, and every pitcher gets one error out.
                            if (type.equalsIgnoreCase("DRTS") || type.equalsIgnoreCase("DTRS"))
                            {
                                pitcherStats.erCalcDict.put("" + runnerIndex, "OUT");
                                for (int ndx = 0; ndx < listOfPitchers.size(); ndx++)
                                    listOfPitchers.get(ndx).erCalcErrorOuts++;
                            }
                            else if (strikeoutOnWildPitch)
                            {
                                // On a WPS the batter reaches cleanly (OK) and there is no out.
                                // The wild pitch is charged below.
                                if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                                    pitcherStats.erCalcDict.put("" + runnerIndex, "OK");
                            }
                            else
                            {
                                outs++;
                                pitcherStats.inc("pit_outs");
                            }

                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_strikeouts");
                            // Kc and Ks fix the kind of strikeout. Other types follow whether an S
                            // or Sc earlier in this update was a called strike.
                            if (type.equalsIgnoreCase("Kc"))
                                pitcherStats.inc("pit_strikeouts_looking");
                            else if (type.equalsIgnoreCase("Ks"))
                                pitcherStats.inc("pit_strikeouts_swinging");
                            else if (strikeLooking)
                                pitcherStats.inc("pit_strikeouts_looking");
                            else
                                pitcherStats.inc("pit_strikeouts_swinging");

                            int lastStrike = maxStrikeouts - 1;
                            // The positive outcome is filed under the last-strike count. Example:
                            // 2 balls with 3 strikes per out gives pit_22_positive.
                            pitcherStats.inc("pit_" + before_update.balls + "" + lastStrike + "_positive");
                            // A strikeout supplies the strikes still missing, the same way a walk
                            // supplies balls. With getStrikesPerOut() 3, from 2 strikes with an S
                            // event already counted this update, 2 - 2 = 0 are added. From 2
                            // strikes without one, 3 - 2 = 1. From 0 strikes without one, 3 - 0 =
                            // 3.
                            int strikesAdded = (strikeThrown ? lastStrike : maxStrikeouts) - before_update.strikes;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat + strikesAdded);
                            pitcherStats.add("pit_strikes", strikesAdded);

                            if ( strikeThrown == false)
                            {
                                // Every count passed on the way to the strikeout gets a count hit
                                // and a strike hit. Example from 1-1 with 3 strikes per out:
                                // pit_11_* and pit_12_*.
                                for (int strike = before_update.strikes; strike < maxStrikeouts; strike++)
                                {
                                    pitcherStats.inc("pit_" + before_update.balls + "" + strike + "_strike");
                                    pitcherStats.inc("pit_" + before_update.balls + "" + strike + "_count");
                                }
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                            }

                            // A WPS is charged as a wild pitch and not as a leadoff or
                            // first-strike strikeout. Every other strikeout type gets those.
                            if (strikeoutOnWildPitch)
                                wildPitch = true;
                            else
                            {
                                if ( batterAtBat.size() == 1)
                                    pitcherStats.inc("pit_leadoff_strikeout");
                                if ( firstStrike == true)
                                    pitcherStats.inc("pit_first_strike_strikeout");
                            }
                            pitchWasStrike = true;
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("FC"))
                        {
                            if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                                pitcherStats.erCalcDict.put("" + runnerIndex, "OK");

                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_positive");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_hit");
                            // Remembered so a later FOR or TOR event in this same update can move
                            // the out runner's status onto this batter.
                            fcRunner = runnerIndex;
                            fielderChoice = true;
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("SACBT"))
                        {
                            // A sacrifice bunt out counts as both an out and a ground out.
                            outs++;
                            pitcherStats.inc("pit_outs");
                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_scb");
                            pitcherStats.inc("pit_ground_outs");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_neutral");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_field_out");
                            if ( firstStrike == true)
                                pitcherStats.inc("pit_first_strike_field_out");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("SACBTS"))
                        {
                            // A SACBTS lets the batter reach cleanly, and, like a hit, it turns
                            // all potential earned runs into earned runs.
                            if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                                pitcherStats.erCalcDict.put("" + runnerIndex, "OK");

                            // Turn all Potential Earned Runs into Earned Runs.
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                if ((outs + pitcher.erCalcErrorOuts) < 3) {
                                    pitcher.erCalcPotentialERBasesLoaded = false;
                                    pitcher.add("pit_er", pitcher.erCalcPotentialERs);
                                    pitcher.erCalcPotentialERs = 0;
                                    turnPotentialIntoEarnedRuns(4);
                                }
                            }

                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_scb");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_neutral");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_hit");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("SACBTSE"))
                        {
                            // A SACBTSE lets the batter reach through an error: he is marked OUT
                            // and every pitcher gets one error out.
                            pitcherStats.erCalcDict.put("" + runnerIndex, "OUT");
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++)
                                listOfPitchers.get(ndx).erCalcErrorOuts++;

                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_scb");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_neutral");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_hit");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("SF"))
                        {
                            outs++;
                            pitcherStats.inc("pit_outs");
                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_scf");
                            pitcherStats.inc("pit_air_outs");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_neutral");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_field_out");
                            if ( firstStrike == true)
                                pitcherStats.inc("pit_first_strike_field_out");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("SFE"))
                        {
                            // An SFE is handled like an error: the batter is marked OUT and every
                            // pitcher gets one error out.
                            pitcherStats.erCalcDict.put("" + runnerIndex, "OUT");
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++)
                                listOfPitchers.get(ndx).erCalcErrorOuts++;

                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_scf");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_neutral");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_error");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("G") || type.equalsIgnoreCase("BTO") ||
                                type.equalsIgnoreCase("FO") || type.equalsIgnoreCase("LD") ||
                                type.equalsIgnoreCase("IF"))
                        {
                            // G and BTO count as ground outs, and FO, LD and IF as air outs.
                            outs++;
                            pitcherStats.inc("pit_outs");
                            pitcherStats.inc("pit_bf");
                            if (type.equalsIgnoreCase("G") || type.equalsIgnoreCase("BTO"))
                                pitcherStats.inc("pit_ground_outs");
                            else
                                pitcherStats.inc("pit_air_outs");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_positive");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_field_out");
                            if ( firstStrike == true)
                                pitcherStats.inc("pit_first_strike_field_out");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("HBB") || type.equalsIgnoreCase("RI") ||
                                type.equalsIgnoreCase("LBP") || type.equalsIgnoreCase("XHR") ||
                                type.equalsIgnoreCase("FANINT") || type.equalsIgnoreCase("BOTHEROUT") ||
                                type.equalsIgnoreCase("THRBAT") || type.equalsIgnoreCase("OUTOFBOX") ||
                                type.equalsIgnoreCase("OFFINT") || type.equalsIgnoreCase("OUTOFORDER"))
                        {
                            // Each of these types is a batter out charged as a batter faced.
                            outs++;
                            pitcherStats.inc("pit_outs");
                            pitcherStats.inc("pit_bf");
                            // Interference and batting out of order are not counted as a strike thrown
                            if (!type.equalsIgnoreCase("OFFINT") && !type.equalsIgnoreCase("OUTOFORDER"))
                                pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_neutral");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_field_out");
                            if ( firstStrike == true)
                                pitcherStats.inc("pit_first_strike_field_out");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("BK"))
                        {
                            pitcherStats.inc("pit_balks");
                        }
                        else if (type.equalsIgnoreCase("IP"))
                        {
                            // Balls after an illegal pitch are not counted
                            pitcherStats.inc("pit_balks");
                            illegalPitch = true;
                        }
                        else if (type.equalsIgnoreCase("FOR"))
                        {
                            String runnerStatus = pitcherStats.erCalcDict.get("" + runnerIndex);
                            // When a fielder's choice in this update put out a runner who had
                            // reached on an error, the batter who reached on that play takes over
                            // the OUT status.
                            if (fielderChoice && runnerStatus != null && runnerStatus.equalsIgnoreCase("OUT"))
                                pitcherStats.erCalcDict.put("" + fcRunner, "OUT");

                            // Runners of the previous update, then the batter
                            UpdateRecord lastUpdate = updateList.get(ur_ndx - 1);
                            ArrayList<String> runnerKeys = new ArrayList<String>();
                            runnerKeys.add("" + (lastUpdate.lineupPosOnThird - 1));
                            runnerKeys.add("" + (lastUpdate.lineupPosOnSecond - 1));
                            runnerKeys.add("" + (lastUpdate.lineupPosOnFirst - 1));
                            runnerKeys.add("" + ((bottomInning ? lastUpdate.visitorLineupPosAtBat : lastUpdate.homeLineupPosAtBat) - 1));

                            // The runner put out hands his status over to a runner of a later pitcher
                            int runner = runnerIndex;
                            // A runner put out here hands his place in each pitcher's earned-run
                            // record to a runner of a later pitcher. Pitchers are walked in the
                            // order they appeared this half-inning. Only pitchers below the
                            // three-out limit who hold the runner as OK or OUT take part. Example:
                            // pitcher A left lineup key "2" on first, and reliever B's batter "5"
                            // forces him out. A then drops "2" and takes "5" with A's status, and
                            // B drops "5", so A stays charged with a runner on base.
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                String status = pitcher.erCalcDict.get("" + runner);
                                if ((outs + pitcher.erCalcErrorOuts) < 3 && status != null
                                        && (status.equalsIgnoreCase("OK") || status.equalsIgnoreCase("OUT"))) {
                                    pitcher.erCalcDict.remove("" + runner);
                                    // The search for a replacement starts at the pitcher after the
                                    // one who lost the runner. Candidates are the previous
                                    // update's runners on third, second and first, then the
                                    // batter, so the lead-most runner is taken first.
                                    ndx++;
                                    boolean found = false;
                                    while (ndx < listOfPitchers.size()) {
                                        PlayerStats nextPitcher = listOfPitchers.get(ndx);
                                        for (int key_ndx = 0; key_ndx < runnerKeys.size(); key_ndx++) {
                                            String nextStatus = nextPitcher.erCalcDict.get(runnerKeys.get(key_ndx));
                                            if (nextStatus != null && (nextStatus.equalsIgnoreCase("OK") || nextStatus.equalsIgnoreCase("OUT"))) {
                                                // The replacement keeps the status of the runner who
                                                // was put out, not his own. A runner who reached on
                                                // an error is still treated as such for this
                                                // pitcher.
                                                pitcher.erCalcDict.put(runnerKeys.get(key_ndx), status);
                                                if (status.equalsIgnoreCase("OUT"))
                                                    pitcher.erCalcErrorOuts--;
                                                runner = Integer.parseInt(runnerKeys.get(key_ndx));
                                                nextPitcher.erCalcDict.remove("" + runner);
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (found)
                                            break;
                                        ndx++;
                                    }
                                    // This undoes the for-loop's increment, so the scan resumes at
                                    // the pitcher who just gave up a runner. He may in turn need a
                                    // replacement for the runner now named by runner. When no
                                    // replacement is found, ndx ends at the list size and the loop
                                    // stops.
                                    ndx--;
                                }
                            }

                            outs++;
                            pitcherStats.inc("pit_outs");
                            if (fielderChoice)
                                pitcherStats.inc("pit_ground_outs");
                        }
                        else if (type.equalsIgnoreCase("TOR"))
                        {
                            String runnerStatus = pitcherStats.erCalcDict.get("" + runnerIndex);
                            if (fielderChoice && runnerStatus != null && runnerStatus.equalsIgnoreCase("OUT"))
                                pitcherStats.erCalcDict.put("" + fcRunner, "OUT");

                            if (fielderChoice)
                            {
                                // Runners of the previous update, then the batter
                                UpdateRecord lastUpdate = updateList.get(ur_ndx - 1);
                                ArrayList<String> runnerKeys = new ArrayList<String>();
                                runnerKeys.add("" + (lastUpdate.lineupPosOnThird - 1));
                                runnerKeys.add("" + (lastUpdate.lineupPosOnSecond - 1));
                                runnerKeys.add("" + (lastUpdate.lineupPosOnFirst - 1));
                                runnerKeys.add("" + ((bottomInning ? lastUpdate.visitorLineupPosAtBat : lastUpdate.homeLineupPosAtBat) - 1));

                                int runner = runnerIndex;
                                for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                    PlayerStats pitcher = listOfPitchers.get(ndx);
                                    String status = pitcher.erCalcDict.get("" + runner);
                                    if ((outs + pitcher.erCalcErrorOuts) < 3 && status != null
                                            && (status.equalsIgnoreCase("OK") || status.equalsIgnoreCase("OUT"))) {
                                        pitcher.erCalcDict.remove("" + runner);
                                        ndx++;
                                        boolean found = false;
                                        while (ndx < listOfPitchers.size()) {
                                            PlayerStats nextPitcher = listOfPitchers.get(ndx);
                                            for (int key_ndx = 0; key_ndx < runnerKeys.size(); key_ndx++) {
                                                String nextStatus = nextPitcher.erCalcDict.get(runnerKeys.get(key_ndx));
                                                if (nextStatus != null && (nextStatus.equalsIgnoreCase("OK") || nextStatus.equalsIgnoreCase("OUT"))) {
                                                    // Unlike the handover above, the replacement here
                                                    // always gets OK, whatever the status of the runner
                                                    // who was put out.
                                                    pitcher.erCalcDict.put(runnerKeys.get(key_ndx), "OK");
                                                    if (status.equalsIgnoreCase("OUT"))
                                                        pitcher.erCalcErrorOuts--;
                                                    runner = Integer.parseInt(runnerKeys.get(key_ndx));
                                                    nextPitcher.erCalcDict.remove("" + runner);
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            if (found)
                                                break;
                                            ndx++;
                                        }
                                        ndx--;
                                    }
                                }
                            }
                            else
                                removePotentialOuts(listOfPitchers, runnerIndex);

                            outs++;
                            pitcherStats.inc("pit_outs");
                            if (fielderChoice)
                                pitcherStats.inc("pit_ground_outs");
                        }
                        else if (type.equalsIgnoreCase("RIR") || type.equalsIgnoreCase("ROFFINT") ||
                                type.equalsIgnoreCase("PASSRUN") || type.equalsIgnoreCase("HESITATE") ||
                                type.equalsIgnoreCase("ROTHEROUT") || type.equalsIgnoreCase("HBBR") ||
                                type.equalsIgnoreCase("CS") || type.equalsIgnoreCase("PK") ||
                                type.equalsIgnoreCase("MISS") || type.equalsIgnoreCase("LBPR") ||
                                type.equalsIgnoreCase("LBER"))
                        {
                            // A pickoff counts for the pitcher only when the first fielder in the
                            // dash-separated play is position 1. Example: "1-3" counts and "2-6"
                            // does not.
                            if ( type.equalsIgnoreCase("PK") && event.fieldingTeamAction.length() != 0)
                            {
                                parts2 = event.fieldingTeamAction.split("-");
                                if (( parts2.length > 0) &&
                                        (parts2[0].equalsIgnoreCase("1")) &&
                                        (pitcherStats != null))
                                {
                                    pitcherStats.inc("pit_pick_success");
                                }
                            }
                            // Runner outs also go through removePotentialOuts with the runner put
                            // out.
                            removePotentialOuts(listOfPitchers, runnerIndex);
                            outs++;
                            pitcherStats.inc("pit_outs");
                        }
                        else if (type.equalsIgnoreCase("SKIPOUT"))
                        {
                            // This out counts toward the inning's outs only. No batter faced is
                            // recorded.
                            outs++;
                            pitcherStats.inc("pit_outs");
                        }
                        else if (type.equalsIgnoreCase("FCR"))
                        {
                            // Runners of the previous update, then the batter
                            UpdateRecord lastUpdate = updateList.get(ur_ndx - 1);
                            ArrayList<String> runnerKeys = new ArrayList<String>();
                            runnerKeys.add("" + (lastUpdate.lineupPosOnThird - 1));
                            runnerKeys.add("" + (lastUpdate.lineupPosOnSecond - 1));
                            runnerKeys.add("" + (lastUpdate.lineupPosOnFirst - 1));
                            runnerKeys.add("" + ((bottomInning ? lastUpdate.visitorLineupPosAtBat : lastUpdate.homeLineupPosAtBat) - 1));

                            int runner = runnerIndex;
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                // Only runners recorded as OK are handed over here. The later
                                // pitcher keeps his own entry for the replacement runner.
                                if ((outs + pitcher.erCalcErrorOuts) < 3 && pitcher.erCalcDict.get("" + runner) != null) {
                                    if (pitcher.erCalcDict.get("" + runner).equalsIgnoreCase("OK")) {
                                        pitcher.erCalcDict.remove("" + runner);
                                        ndx++;
                                        boolean found = false;
                                        while (ndx < listOfPitchers.size()) {
                                            PlayerStats nextPitcher = listOfPitchers.get(ndx);
                                            for (int key_ndx = 0; key_ndx < runnerKeys.size(); key_ndx++) {
                                                if (nextPitcher.erCalcDict.get(runnerKeys.get(key_ndx)) != null
                                                        && nextPitcher.erCalcDict.get(runnerKeys.get(key_ndx)).equalsIgnoreCase("OK")) {
                                                    pitcher.erCalcDict.put(runnerKeys.get(key_ndx), "OK");
                                                    runner = Integer.parseInt(runnerKeys.get(key_ndx));
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            if (found)
                                                break;
                                            ndx++;
                                        }
                                        ndx--;
                                    }
                                }
                            }
                            outs++;
                            pitcherStats.inc("pit_outs");
                        }
                        else if (type.equalsIgnoreCase("SB") || type.equalsIgnoreCase("WP") ||
                                type.equalsIgnoreCase("ADV") || type.equalsIgnoreCase("HLD") ||
                                type.equalsIgnoreCase("OTT") || type.equalsIgnoreCase("PKA") ||
                                type.equalsIgnoreCase("DI") || type.equalsIgnoreCase("OOP"))
                        {
                            // A failed pickoff is charged the same way: position 1 must come first
                            // in the play.
                            if ( type.equalsIgnoreCase("PKA") && event.fieldingTeamAction.length() != 0)
                            {
                                parts2 = event.fieldingTeamAction.split("-");
                                if (( parts2.length > 0) &&
                                        (parts2[0].equalsIgnoreCase("1")) &&
                                        (pitcherStats != null))
                                {
                                    pitcherStats.inc("pit_pick_failed");
                                }
                            }

                            // The runner reached home
                            if (runnerBase == 4)
                            {
                                for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                    PlayerStats pitcher = listOfPitchers.get(ndx);
                                    if (pitcher.erCalcDict.get("" + runnerIndex) != null) {
                                        pitcher.inc("pit_runs");
                                        boolean earnedRunScored = false;
                                        // Every pitcher who holds this runner is charged the run.
                                        // It is earned only if the runner is still OK for that
                                        // pitcher and the pitcher is below the three-out limit.
                                        if (((outs + pitcher.erCalcErrorOuts) < 3) && (pitcher.erCalcDict.get("" + runnerIndex).equalsIgnoreCase("OK"))) {
                                            pitcher.inc("pit_er");
                                            earnedRunScored = true;
                                        }
                                        trackEarnedRun(getRunKey(bottomInning, update.inning, runnerIndex), earnedRunScored);
                                        // The runner is dropped so a later event cannot score him
                                        // a second time.
                                        pitcher.erCalcDict.remove("" + runnerIndex);
                                    }
                                }
                                if (batCountRecord.get("" + runnerIndex) != null)
                                {
                                    pitcherStats.inc("pit_inherited_runners_scored");
                                    batCountRecord.remove("" + runnerIndex);
                                }
                            }

                            if (type.equalsIgnoreCase("WP"))
                                wildPitch = true;
                        }
                        else if (type.equalsIgnoreCase("SE") || type.equalsIgnoreCase("CSERR") ||
                                type.equalsIgnoreCase("PB") || type.equalsIgnoreCase("DEFINT"))
                        {
                            if (type.equalsIgnoreCase("SE") || type.equalsIgnoreCase("CSERR"))
                            {
                                // A CSERR always counts as an error out. An SE counts only when
                                // isEROut accepts its fielding action.
                                if (type.equalsIgnoreCase("CSERR") || isEROut(event.fieldingTeamAction))
                                {
                                    for (int ndx = 0; ndx < listOfPitchers.size(); ndx++)
                                        listOfPitchers.get(ndx).erCalcErrorOuts++;
                                }
                                if (type.equalsIgnoreCase("CSERR") || isEROut(event.fieldingTeamAction))
                                {
                                    for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                        PlayerStats pitcher = listOfPitchers.get(ndx);
                                        // Only pitchers who already hold the runner switch him to
                                        // OUT. Pitchers without an entry are left alone.
                                        if (pitcher.erCalcDict.get("" + runnerIndex) != null)
                                            pitcher.erCalcDict.put("" + runnerIndex, "OUT");
                                    }
                                }
                            }

                            // The runner reached home, the run is only a potential earned run
                            if (runnerBase == 4)
                            {
                                for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                    PlayerStats pitcher = listOfPitchers.get(ndx);
                                    int runnersOnBase = 0;
                                    if (update.lineupPosOnFirst != 0)
                                        runnersOnBase++;
                                    if (update.lineupPosOnSecond != 0)
                                        runnersOnBase++;
                                    if (update.lineupPosOnThird != 0)
                                        runnersOnBase++;
                                    // Two or more runners still on base after this update mark the
                                    // current pitcher as having the bases loaded. Forced runs can
                                    // then settle his potential earned runs.
                                    if (runnersOnBase >= 2)
                                        pitcherStats.erCalcPotentialERBasesLoaded = true;

                                    if (pitcher.erCalcDict.get("" + runnerIndex) != null) {
                                        pitcher.inc("pit_runs");
                                        if (((outs + pitcher.erCalcErrorOuts) < 3) && (pitcher.erCalcDict.get("" + runnerIndex).equalsIgnoreCase("OK"))) {
                                            // A run that scores on these plays is charged to the
                                            // pitcher but held as potential earned. It becomes
                                            // earned on a later hit, home run or SACBTS, or one at
                                            // a time on a bases-loaded BB, IW or HBP. If the
                                            // half-inning ends first, it is dropped.
                                            pitcher.erCalcPotentialERs++;
                                            addPotential(bottomInning, before_update.inning, runnerIndex);
                                        }
                                        pitcher.erCalcDict.remove("" + runnerIndex);
                                    }
                                }
                                if (batCountRecord.get("" + runnerIndex) != null)
                                {
                                    pitcherStats.inc("pit_inherited_runners_scored");
                                    batCountRecord.remove("" + runnerIndex);
                                }
                            }
                        }
                    }
                }
            }

            // Count the strike by pitch type
            if (pitchWasStrike && pitchType != 0)
            {
                // Strikes by pitch type use the same grouping as the pitch counts above. Types 30
                // and 0 are never counted.
                if (pitchType == 1 || pitchType == 31)
                    pitcherStats.inc("pit_fastballs_strike");
                else if (pitchType == 2 || pitchType == 32)
                    pitcherStats.inc("pit_changes_strike");
                else if (pitchType == 3)
                    pitcherStats.inc("pit_sliders_strike");
                else if (pitchType == 4 || pitchType == 34)
                    pitcherStats.inc("pit_curves_strike");
                else if (pitchType == 5)
                    pitcherStats.inc("pit_cutters_strike");
                else if (pitchType == 6)
                    pitcherStats.inc("pit_knuckle_strike");
                else if (pitchType == 7)
                    pitcherStats.inc("pit_splitter_strike");
                else if (pitchType == 99 || pitchType == 8 || pitchType == 38)
                    pitcherStats.inc("pit_other_strike");
                else if (pitchType == 33)
                    pitcherStats.inc("pit_dropball_strike");
                else if (pitchType == 35)
                    pitcherStats.inc("pit_riseball_strike");
                else if (pitchType == 36)
                    pitcherStats.inc("pit_dropcurve_strike");
                else if (pitchType == 37)
                    pitcherStats.inc("pit_screwball_strike");
            }

            // The mound pitcher is looked up again after the events, so a SUB in this update moves
            // the half-inning summary and the wild pitch onto the new pitcher.
            PlayerStats inningPitcherStats = pitcherStats;
            if (ur_ndx > 0)
            {
                if (updateList.get(ur_ndx - 1).topInning == 0) {
                    key = homePitcher;
                    bottomInning = true;
                }
                else {
                    key = visitorPitcher;
                    bottomInning = false;
                }
                inningPitcherStats = getCurrentPitcherStats(stats, key, bottomInning);

                // Half-inning is over: summarize the pitchers
                if (before_update.topInning != update.topInning || gameOver)
                {
                    // Runners left on base come from the last update before the switch and go to
                    // the pitcher who was on the mound.
                    if (before_update.lineupPosOnFirst != 0)
                        inningPitcherStats.inc("pit_lob");
                    if (before_update.lineupPosOnSecond != 0)
                        inningPitcherStats.inc("pit_lob");
                    if (before_update.lineupPosOnThird != 0)
                        inningPitcherStats.inc("pit_lob");

                    // Index of the half-inning in p_outPlaysByBatter: two slots per inning plus
                    // topInning. Example: inning 1 with topInning 0 gives 0, and inning 3 with
                    // topInning 1 gives 5.
                    int halfInning = (before_update.inning - 1) * 2 + before_update.topInning;
                    ArrayList<HashMap<String, String>> inningPitchers = new ArrayList<HashMap<String, String>>();
                    if ( p_outPlaysByBatter != null)
                    {
                        try {
                            // The list is attached before it is filled, so rows added below show
                            // up in the caller's map. A missing slot, or a null map at that index,
                            // is skipped by the catch and the summary still runs.
                            p_outPlaysByBatter.get(halfInning).put("pitchers", inningPitchers);
                        } catch (Exception e) {}
                    }

                    for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                        PlayerStats pitcher = listOfPitchers.get(ndx);
                        String guid = pitcher.playerGameGuid;
                        // A placeholder pitcher has no guid. He is keyed by the side that was
                        // pitching, so snapshots of the two placeholders stay apart.
                        if (guid == null)
                        {
                            if (before_update.topInning == 0)
                                guid = "Unknown Home";
                            else
                                guid = "Unknown Visitor";
                        }

                        HashMap<String, String> lastCounts = pitcherCounts.get(guid);
                        int lastBalls = 0;
                        int lastStrikes = 0;
                        int lastEr = 0;
                        if (lastCounts != null)
                        {
                            int ballsCurrent;
                            try {
                                ballsCurrent = Integer.parseInt(lastCounts.get("ballsCurrent"));
                            } catch (Exception e) {
                                ballsCurrent = 0;
                            }
                            int strikesCurrent;
                            try {
                                strikesCurrent = Integer.parseInt(lastCounts.get("strikessCurrent"));
                            } catch (Exception e) {
                                strikesCurrent = 0;
                            }
                            // Skip a pitcher whose counts match the stored ones
                            if (ballsCurrent == pitcher.getIntVal("pit_balls") && strikesCurrent == pitcher.getIntVal("pit_strikes"))
                                continue;

                            try {
                                lastBalls = Integer.parseInt(lastCounts.get("ballsCurrent"));
                            } catch (Exception e) {
                                lastBalls = 0;
                            }
                            try {
                                lastStrikes = Integer.parseInt(lastCounts.get("strikesCurrent"));
                            } catch (Exception e) {
                                lastStrikes = 0;
                            }
                            try {
                                lastEr = Integer.parseInt(lastCounts.get("erCurrent"));
                            } catch (Exception e) {
                                lastEr = 0;
                            }
                        }

                        HashMap<String, String> row = new HashMap<String, String>();
                        int ballsNow = pitcher.getIntVal("pit_balls");
                        int strikesNow = pitcher.getIntVal("pit_strikes");
                        // A row is made only when the pitcher's balls or strikes rose since his
                        // last row. Each row shows the change and, in brackets, the running total.
                        // Example: last row at 10 balls and 20 strikes, now 14 and 27, gives "4
                        // (14) b", "7 (27) s" and "11 (41) t".
                        if (ballsNow - lastBalls > 0 || strikesNow - lastStrikes > 0)
                        {
                            inningPitchers.add(row);
                            // The row becomes this pitcher's snapshot, and the next half-inning's
                            // change is measured from it.
                            pitcherCounts.put(guid, row);
                            int erNow = pitcher.getIntVal("pit_er");
                            row.put("ballsCurrent", "" + ballsNow);
                            row.put("strikesCurrent", "" + strikesNow);
                            row.put("erCurrent", "" + erNow);
                            // Earned runs in this half-inning only: the current total minus the
                            // total stored in the last snapshot.
                            row.put("er", "" + (erNow - lastEr));
                            row.put("balls", ballsNow - lastBalls + " (" + ballsNow + ") b");
                            row.put("strikes", strikesNow - lastStrikes + " (" + strikesNow + ") s");
                            int inningPitches = strikesNow - lastStrikes + ballsNow - lastBalls;
                            row.put("total", inningPitches + " (" + (strikesNow + ballsNow) + ") t");

                            // Number of pitches thrown in the inning
                            if (inningPitches >= 3 && inningPitches <= 15)
                                pitcher.inc("pit_" + inningPitches);
                            // Per-half-inning pitch totals from 3 to 15 each have their own
                            // counter, such as pit_11. Anything above 15 goes to pit_16, and fewer
                            // than 3 is not counted.
                            if (inningPitches > 15)
                                pitcher.inc("pit_16");

                            if (pitcher.playerGameGuid == null)
                            {
                                row.put("player_name", "Unknown");
                            }
                            else
                            {
                                PlayerGameRecord player = visitorTeam.getPlayerByGuid(pitcher.playerGameGuid);
                                if (player == null)
                                    player = homeTeam.getPlayerByGuid(pitcher.playerGameGuid);
                                if (player != null)
                                    row.put("player_name", player.getPlayerNumberName(true));
                            }
                        }
                    }

                    // One pitcher faced only three batters in the inning
                    if (inningPitchers.size() == 1 && batterAtBat.size() == 3)
                        listOfPitchers.get(listOfPitchers.size() - 1).inc("pit_123");

                    // The new half-inning starts with its first batter already listed.
                    // batterAtBat.size() == 1 then marks the leadoff batter, as in the first
                    // update.
                    batterAtBat.clear();
                    String batterKey = "";
                    if ( update.topInning == 0 )
                        batterKey += update.visitorLineupPosAtBat;
                    else
                        batterKey += update.homeLineupPosAtBat;
                    batterAtBat.add(batterKey);
                    // Inherited runners do not carry across half-innings.
                    batCountRecord.clear();
                    firstStrike = false;
                }

                // UpdateRecords - Clear out the potential earned runs when inning changes
                if (updateList.get(ur_ndx - 1).topInning != update.topInning)
                {
                    // All earned-run state is reset and the pitcher list is emptied. The pitcher
                    // for the next half-inning is added again at the start of the next update.
                    for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                        PlayerStats pitcher = listOfPitchers.get(ndx);
                        pitcher.erCalcPotentialERBasesLoaded = false;
                        pitcher.erCalcPotentialERs = 0;
                        pitcher.erCalcErrorOuts = 0;
                        pitcher.erCalcDict.clear();
                    }
                    listOfPitchers.clear();
                    // Cleared on its own because a pitcher brought in during this update is not
                    // yet in the list.
                    inningPitcherStats.erCalcPotentialERBasesLoaded = false;
                    inningPitcherStats.erCalcPotentialERs = 0;
                    inningPitcherStats.erCalcErrorOuts = 0;
                    inningPitcherStats.erCalcDict.clear();
                    m_potentialEarnedRuns.clear();
                    outs = 0;
                }
                pitcherName = key;

                // A new batter came up
                if (update.topInning == 0)
                {
                    // A change in the batting lineup position marks a new batter. The first-strike
                    // flag is tracked per batter.
                    if (update.visitorLineupPosAtBat != before_update.visitorLineupPosAtBat)
                    {
                        batterAtBat.add("" + update.visitorLineupPosAtBat);
                        firstStrike = false;
                    }
                }
                else if (update.homeLineupPosAtBat != before_update.homeLineupPosAtBat)
                {
                    batterAtBat.add("" + update.homeLineupPosAtBat);
                    firstStrike = false;
                }
            }

            // A wild pitch is charged to the pitcher on the mound after this update's changes.
            if (wildPitch)
                inningPitcherStats.inc("pit_wild_pitch");
        }

        lineupPlayers.clear();
        listOfPitchers.clear();
        pitcherCounts.clear();

        // Decisions are applied after the replay. Each name must match a key in the stats map, and
        // a null or unknown name adds nothing.
        PlayerStats ps = stats.get(pitcherWin);
        if ( ps != null)
            ps.inc("pit_win");
        ps = stats.get(pitcherLose);
        if ( ps != null)
            ps.inc("pit_loss");
        ps = stats.get(pitcherSave);
        if ( ps != null)
            ps.inc("pit_save");

        return stats;
    }

/*
 * Fielding and batting figures are keyed by the per-game player guid (playerGameGuid), while
 * "player_guid" holds the player's own guid.
 */

    public HashMap<String, PlayerStats> getPitcherStats(ArrayList<String> pitcherGuidsForStats) {
        return getPitcherStats(pitcherGuidsForStats, null);
    }

    /**
     * Falls back to the team's "Unknown Home" or "Unknown Visitor" entry when the guid has no
     * stats. It still returns null if that entry is absent as well.
     */
    public PlayerStats getCurrentPitcherStats(HashMap<String, PlayerStats> stats, String guid, boolean home) {
        PlayerStats current = null;

        current = stats.get(guid);

        if (current == null) {
            if (home) {
                current = stats.get("Unknown Home");
            } else
                current = stats.get("Unknown Visitor");
        }

        return current;
    }


    /**
     * Only adds stats when getBattingStats returns true. Each team is numbered separately from 1
     * in lineup order. Null lineup slots and players without stats are skipped, so lineup [A,
     * null, B] gives A bat_seq 1 and B bat_seq 2.
     */
    public void generateBattingsStats(ArrayList<PlayerStats> homeStats, ArrayList<PlayerStats> visitorStats) {
        ArrayList<String> homeGuids = new ArrayList<>();
        ArrayList<String> visitorGuids = new ArrayList<>();
        HashMap<String, PlayerStats> homeStatsByGuid = new HashMap<>();
        HashMap<String, PlayerStats> visitorStatsByGuid = new HashMap<>();
        PlayerGameRecord rec;
        PlayerStats stats;
        int seqNo;
        boolean peek;

        peek = getBattingStats(homeGuids, visitorGuids, homeStatsByGuid, visitorStatsByGuid);

        if (peek) {
            seqNo = 1;

            for (int s = 0; s < homeTeam.lineup.size(); s++) {
                rec = homeTeam.lineup.get(s);

                if (rec != null) {
                    stats = homeStatsByGuid.get(rec.guid);

                    if (stats != null) {
                        stats.setVal("bat_seq", seqNo);
                        homeStats.add(stats);
                        seqNo++;
                    }
                }
            }

            seqNo = 1;

            for (int s = 0; s < visitorTeam.lineup.size(); s++) {
                rec = visitorTeam.lineup.get(s);

                if (rec != null) {
                    stats = visitorStatsByGuid.get(rec.guid);

                    if (stats != null) {
                        stats.setVal("bat_seq", seqNo);
                        visitorStats.add(stats);
                        seqNo++;
                    }
                }
            }
        }
    }


    /**
     * Returns null, not an empty list, when getBattingStats returns false. Otherwise stats come in
     * lineup order, skipping null slots and players without stats.
     */
    public ArrayList<PlayerStats> generateStats(int whichTeam) {
        ArrayList<String> homeGuids = new ArrayList<>();
        ArrayList<String> visitorGuids = new ArrayList<>();
        HashMap<String, PlayerStats> homeStatsByGuid = new HashMap<>();
        HashMap<String, PlayerStats> visitorStatsByGuid = new HashMap<>();
        ArrayList<PlayerStats> list;
        PlayerGameRecord rec;
        PlayerStats stats;
        boolean peek;

        peek = getBattingStats(homeGuids, visitorGuids, homeStatsByGuid, visitorStatsByGuid);

        if (peek) {
            list = new ArrayList<PlayerStats>();

            // 0 selects the home team, anything else the visitors
            if (whichTeam == 0) {
                for (int s = 0; s < homeTeam.lineup.size(); s++) {
                    rec = homeTeam.lineup.get(s);

                    if (rec != null) {
                        stats = homeStatsByGuid.get(rec.guid);

                        if (stats != null) {
                            list.add(stats);
                        }
                    }
                }
            } else {
                for (int s = 0; s < visitorTeam.lineup.size(); s++) {
                    rec = visitorTeam.lineup.get(s);

                    if (rec != null) {
                        stats = visitorStatsByGuid.get(rec.guid);

                        if (stats != null) {
                            list.add(stats);
                        }
                    }
                }
            }
        } else
            list = null;

        return list;
    }

    /**
     * Replays updates 0 through currentUpdateIndex into one fielding entry per lineup player, with
     * "player_guid" set like the batting and pitching entries. Each out credits its fielding chain;
     * each error, counted once per update, credits the assists before it and is charged to the
     * last fielder of the chain.
     */
    public void getDefensiveStats(ArrayList<PlayerStats> home, ArrayList<PlayerStats> visitor) {
        HashMap<String, PlayerStats> homeStatsByGuid = new HashMap<>();
        HashMap<String, PlayerStats> visitorStatsByGuid = new HashMap<>();
        HashMap<String, String> homeFielders = new HashMap<>();
        HashMap<String, String> visitorFielders = new HashMap<>();
        HashMap<String, String> errors = new HashMap<>();
        ArrayList<String> guids = new ArrayList<>();

        for (int i = 0; i <= currentUpdateIndex && i < updateList.size(); i++) {
            UpdateRecord update = updateList.get(i);
            // Plays are made in the half inning of the update before; topInning 0 has the home
            // team in the field.
            boolean homeFielding = i == 0 || updateList.get(i - 1).topInning == 0;

            errors.clear();

            for (int e = 0; update.eventList != null && e < update.eventList.size(); e++) {
                EventRecord event = update.eventList.get(e);

                if (event.type.equalsIgnoreCase("LINEUP")) {
                    if (homeTeam.lineup.size() > 0) {
                        addFielders(homeTeam.getLineupAsString(true), homeStatsByGuid, guids, homeFielders);
                    }

                    if (visitorTeam.lineup.size() > 0) {
                        addFielders(visitorTeam.getLineupAsString(true), visitorStatsByGuid, guids, visitorFielders);
                    }

                    continue;
                }

                // Side 0 is the fielding team (fieldingTeamAction), side 1 the batting team.
                for (int side = 0; side < 2; side++) {
                    boolean isHome = (side == 0) == homeFielding;
                    HashMap<String, PlayerStats> stats = isHome ? homeStatsByGuid : visitorStatsByGuid;
                    HashMap<String, String> fielders = isHome ? homeFielders : visitorFielders;
                    String action = (side == 0) ? event.fieldingTeamAction : event.battingTeamAction;

                    if (action.length() == 0) {
                        continue;
                    }

                    if (event.type.equalsIgnoreCase("SUB") && i > 0) {
                        setFielders(action, stats, fielders);
                    } else if (event.type.equalsIgnoreCase("SUBDEF")) {
                        // SUBDEF entries are "guid:position"; setFielders reads the third field.
                        setFielders(action.replace(":", "::"), stats, fielders);
                    } else if (side == 0 && ",E,AE,CI,SFE,SACBTSE,SE,DEFINT,CSERR,".indexOf("," + event.type + ",") != -1) {
                        if (!hasExistingError(action, errors)) {
                            setExistingError(action, errors);
                            setFielderStatsWithError(action, stats, fielders);

                            PlayerStats fielder = getFielder(stats, fielders, getErrorFielder(action));

                            if (fielder != null) {
                                fielder.inc(isThrowingError(action) ? "fld_throw_errors" : "fld_field_errors");
                            }
                        }
                    } else if (side == 0 && (event.isBatterOutEvent() || event.isRunnerOutEvent()) && !event.type.startsWith("K")) {
                        // Strikeouts carry no fielding chain.
                        setFielderStats(action, stats, fielders);
                    }
                }
            }
        }

        for (int s = 0; s < homeTeam.lineup.size(); s++) {
            if (homeTeam.lineup.get(s) != null && homeStatsByGuid.get(homeTeam.lineup.get(s).guid) != null) {
                home.add(homeStatsByGuid.get(homeTeam.lineup.get(s).guid));
            }
        }

        for (int s = 0; s < visitorTeam.lineup.size(); s++) {
            if (visitorTeam.lineup.get(s) != null && visitorStatsByGuid.get(visitorTeam.lineup.get(s).guid) != null) {
                visitor.add(visitorStatsByGuid.get(visitorTeam.lineup.get(s).guid));
            }
        }
    }

    public void addFielders(String line, HashMap<String, PlayerStats> fielderStatsByGuid, ArrayList<String> fielderGuids, HashMap<String, String> fielders) {
        // each entry: guid:gameGuid:number:position:eligible:type
        String[] parts = line.split(",");
        String[] fieldingParts;
        String guid;
        String gameGuid;
        String number;
        String pos;
        String type;
        int elig;
        PlayerStats stats;
        int posNo;

        // Every entry needs all six fields, or the index lookups throw. The eligible field must be
        // an integer, or parseInt throws.
        for (int s = 0; s < parts.length; s++) {
            fieldingParts = parts[s].split(":");

            guid = fieldingParts[0];
            gameGuid = fieldingParts[1];
            number = fieldingParts[2];
            pos = fieldingParts[3];

            type = fieldingParts[5];
            elig = Integer.parseInt(fieldingParts[4]);

            // The maps are keyed by game guid. A later entry for the same position replaces the
            // earlier one in fielders.
            fielderGuids.add(gameGuid);
            fielders.put(pos, gameGuid);

            stats = PlayerStats.createEmptyStats(type);
            stats.setVal("player_guid", guid);
            stats.setVal("player_number", number);

            posNo = 0;

            // A non-numeric position falls back to 0 and so counts as not started.
            try {
                posNo = Integer.parseInt(pos);
            } catch (Exception e) {
            }

            // Only positions 1 to 10 count as a start and a game played.
            if (posNo > 0 && posNo < 11) {
                stats.setVal("fld_started", "1");
            } else {
                stats.setVal("fld_started", "0");
            }

            stats.playerGameGuid = gameGuid;

            if (posNo > 0 && posNo < 11) {
                stats.setVal("fld_games", 1);
            }

            fielderStatsByGuid.put(gameGuid, stats);
        }
    }

    public void setFielders(String line, HashMap<String, PlayerStats> statsByGuid, HashMap<String, String> fielders) {
        // NOTE: this is a slightly modified version of the one used above
        String[] parts = line.split(",");
        String[] fieldingParts;
        String guid;
        String pos;
        PlayerStats stats;

        // Entries here have the position in the third field. Unlike addFielders, a non-numeric
        // position throws here.
        for (int s = 0; s < parts.length; s++) {
            fieldingParts = parts[s].split(":");

            guid = fieldingParts[0];
            pos = fieldingParts[2];

            // Position 0 gets no fld_games credit but is still mapped, under key "0".
            if (Integer.parseInt(pos) != 0) {
                stats = statsByGuid.get(guid);

                if (stats != null) {
                    stats.setVal("fld_games", 1);
                }
            }

            fielders.put(pos, guid);
        }
    }

    /**
     * In a chain such as "6-4-3", every fielder but the last gets an assist and the last gets the
     * putout. The claims map limits each position to one assist per play, so "6-4-6-3" credits 6
     * once. The final fielder gets the putout even if it already assisted.
     */
    public void setFielderStats(String plays, HashMap<String, PlayerStats> fielders, HashMap<String, String> fieldersByGuid) {
        String[] parts = plays.split("-");

        PlayerStats stats;
        String pos;
        HashMap claims;

        claims = new HashMap();

        for (int p = 0; p < parts.length; p++) {
            pos = parts[p];

            if (p < (parts.length - 1)) {
                if (claims.get(pos) == null) {
                    stats = getFielder(fielders, fieldersByGuid, pos);

                    if (stats != null) {
                        stats.inc("fld_assists");
                    }

                    if (stats != null) {
                        stats.inc("fld_assists_" + pos);
                    }
                }

                claims.put(pos, "A");
            } else {
                stats = getFielder(fielders, fieldersByGuid, pos);

                if (stats != null) {
                    stats.inc("fld_putouts");
                }

                if (stats != null) {
                    stats.inc("fld_putouts_" + pos);
                }
            }
        }

        claims.clear();
    }

    /**
     * Two-step lookup: position to game guid, then game guid to stats. The result is null if
     * either step finds nothing.
     */
    protected PlayerStats getFielder(HashMap<String, PlayerStats> fielders, HashMap fieldersByPos, String pos) {
        PlayerStats stats = null;

        if (fieldersByPos.get(pos) != null) {
            stats = fielders.get(fieldersByPos.get(pos));
        }

        return stats;
    }

    /**
     * The play is "chain:flag". Only assists are credited, and the last fielder in the chain gets
     * nothing at all.
     */
    public void setFielderStatsWithError(String play, HashMap stats, HashMap positions) {
        String[] parts = play.split(":");
        String[] players;

        if (parts.length == 0) {
            return;
        }

        players = parts[0].split("-");

        PlayerStats fielderStats;
        String pos;
        HashMap claims = new HashMap();

        for (int p = 0; p < players.length; p++) {
            pos = players[p];

            if (p < (players.length - 1)) {
                if (claims.get(pos) == null) {
                    fielderStats = getFielder(stats, positions, pos);

                    if (fielderStats != null) {
                        fielderStats.inc("fld_assists");
                    }

                    if (fielderStats != null) {
                        fielderStats.inc("fld_assists_" + pos);
                    }
                }

                claims.put(pos, "A");
            }
        }

        claims.clear();
    }

    /**
     * A throwing error is marked by "1" in the second field.
     */
    public boolean isThrowingError(String play) {
        String[] parts = play.split(":");

        if (parts.length < 2) {
            return false;
        }

        if (parts[1].equalsIgnoreCase("1")) {
            return true;
        } else
            return false;
    }

    /**
     * The error is charged to the last position in the chain, for example "4" for "6-4:1".
     */
    public String getErrorFielder(String play) {
        String[] parts = play.split(":");
        String[] players;

        if (parts.length == 0) {
            return "";
        }

        players = parts[0].split("-");

        if (players.length > 0) {
            return players[players.length - 1];
        }

        return "";
    }

    /**
     * With three or more fields, only the first two form the key, so "6-3:1:a" and "6-3:1:b" count
     * as the same error. setExistingError must build the key the same way.
     */
    public boolean hasExistingError(String token, HashMap<String, String> errors) {
        String[] parts = token.split(":");
        String check;

        if (parts.length > 2) {
            check = parts[0] + ":" + parts[1];
        } else {
            check = token;
        }

        if (errors.get(check) != null) {
            return true;
        } else {
            return false;
        }
    }

    public void setExistingError(String token, HashMap<String, String> errors) {
        String[] parts = token.split(":");
        String check;

        if (parts.length > 2) {
            check = parts[0] + ":" + parts[1];
        } else {
            check = token;
        }

        errors.put(check, "A");
    }

	public PlayerStats getPlayerStats(String position, ArrayList batters, HashMap<String, PlayerStats> battingStats){
		PlayerStats thisBatter = null;

		int batterNum = -1;
		
		try {
			// The text before the first colon is a 1-based batting slot, so "3:..." maps to index
			// 2. An unparsable value leaves -1, and the method then returns null.
			batterNum = Integer.parseInt(position.split(":")[0])-1;
		} catch (Exception e) {
			//TODO: Should probably inform someone that this should throw
		}

		if (batterNum >= 0 && batterNum < batters.size())
			thisBatter = battingStats.get(batters.get(batterNum));
		
		return thisBatter;
	}
	
	/**
	 * Zone 0 feeds the bat_o counters and zone 1 the bat_z ones. Other zone or swing values, or a
	 * null batter, record nothing.
	 */
	public void addPlateDisciplineStat(PlayerStats batter, int swing, int zone) {
		if(swing == NO_SWING) {
			if(zone == 0 && batter != null) batter.inc("bat_o_total");
			if(zone == 1 && batter != null) batter.inc("bat_z_total");
		}
		
		if(swing == SWING) {
			if(zone == 0) {
				if (batter != null) batter.inc("bat_o_swing");
				if (batter != null) batter.inc("bat_o_total");				
			}
			if(zone == 1) {
				if (batter != null) batter.inc("bat_z_swing");
				if (batter != null) batter.inc("bat_z_total");
			}
		}
		
		// Contact also counts as a swing, so per zone contact never exceeds swing, which never
		// exceeds total.
		if(swing == CONTACT) {
			if(zone == 0) {
				if (batter != null) batter.inc("bat_o_swing");
				if (batter != null) batter.inc("bat_o_contact");
				if (batter != null) batter.inc("bat_o_total");
			}
			if(zone == 1) {
				if (batter != null) batter.inc("bat_z_swing");
				if (batter != null) batter.inc("bat_z_contact");
				if (batter != null) batter.inc("bat_z_total");
			}
		}		
	}
	
	public void initQAB(HashMap<String, String> ab){
		// Grab definition of QAB values
		HashMap<String,String> qabFieldList = PlayerStats.getQABFieldList();
		// By default, every field is assumed false.
		// So if a field is doesn't exist in any definition, it gets defaulted to 
		// false. Implicitly.
		int whichqab = 0;
		// Runs for definitions 1, 2 and 3.
		while(++whichqab <= 3){
			
			// Get definition to test against this same number of fields and criteria.
			HashMap<String,String> qabDefinition = PlayerStats.getQABDefinition(whichqab);
			for(String key : qabFieldList.keySet()){
				// If the key is defined and is not set to "No" then this value is Yes.
				String value = (qabDefinition.get(key) != null) && (qabDefinition.get(key).equalsIgnoreCase("N") == false) ? "Y" : "N";
				ab.put("QAB"+whichqab+"_"+key, value);
			}
		}
		// And the collated QAB flags are set to false here. setQAB only ever
		// sets them to "Y", so once set they can't be unset.
		ab.put("QAB1", "N");
		ab.put("QAB2", "N");
		ab.put("QAB3", "N");
	}
	
	public void setQAB(String field, HashMap<String, String> ab){
		// Call initQAB on this map first. A field that isn't in the QAB field list gives null here
		// and throws.
		if(ab.get("QAB1_"+field).equalsIgnoreCase("Y")) ab.put("QAB1", "Y");
		if(ab.get("QAB2_"+field).equalsIgnoreCase("Y")) ab.put("QAB2", "Y");
		if(ab.get("QAB3_"+field).equalsIgnoreCase("Y")) ab.put("QAB3", "Y");
	}

/*
 * A game's update history and both teams' records. getBattingStats rebuilds batting stats by
 * replaying the updates.
 */

    /**
     * Replays updates up to currentUpdateIndex and adds batting totals into the caller's lists and
     * maps without clearing them first. homeBatters and visitorBatters end up as lineup order by
     * name, and the stat maps are keyed by name. Returns false, with nothing added, when there are
     * no updates or the first update is null; returns true otherwise.
     */
    public boolean getBattingStats(ArrayList<String> homeBatters, ArrayList<String> visitorBatters, HashMap<String, PlayerStats> homeStats, HashMap<String, PlayerStats> visitorStats) {
        // These values top up the closing pitch of a walk or strikeout to a full count.
        int ballsPerWalk = getBallPerWalk();
        int strikesPerOut = getStrikesPerOut();

        // An empty update list leaves every output argument untouched.
        if (updateList.size() == 0) {
            return false;
        }

        // Maps a 1-based lineup position (as a string) to a courtesy runner's name. It is rebuilt
        // for each update and cleared before returning.
        HashMap<String, String> courtesyRunnerMap = new HashMap<String, String>();

        UpdateRecord u = updateList.get(0);

        if (u == null) {
            return false;
        }

        // This holds the QAB1 to QAB3 flags of the at-bat in progress.
        HashMap<String, String> currentAB = new HashMap<String, String>();
        initQAB(currentAB);

        // Cleared once a lineup lists a player who is not a starter
        boolean homeAllStarters = true;
        boolean visitorAllStarters = true;

        if (u.eventList != null) {
            for (int j = 0; j < u.eventList.size(); j++) {
                EventRecord event = u.eventList.get(j);

                // The result of this check is not used
                event.type.equalsIgnoreCase("GS");

                if (event.type.equalsIgnoreCase("LINEUP")) {
                    ArrayList<String> pending = new ArrayList<String>();
                    // Each lineup entry is "guid:name:number:position:starter:abbPos". An entry
                    // with fewer than six ':' fields, or non-numeric number fields, throws.
                    String[] homePlayerParts = homeTeam.getLineupAsString(true).split(",");

                    if (homeTeam.lineup.size() > 0) {
                        for (int i = 0; i < homePlayerParts.length; i++) {
                            String player = homePlayerParts[i];
                            String[] subParts = player.split(":");

                            String guid = subParts[0];
                            String name = subParts[1];
                            int playerNumber = Integer.parseInt(subParts[2]);
                            int position = Integer.parseInt(subParts[3]);
                            int isStarter = Integer.parseInt(subParts[4]);
                            int isStart = 0;

                            // Starter codes 1 and 2 both count as starting and give bat_games 1.
                            // Every other code is bench.
                            if (isStarter == 1 || Integer.parseInt(subParts[4]) == 2) {
                                isStart = 1;
                            }

                            if (isStart == 0) {
                                homeAllStarters = false;
                            }

                            String abbPos = subParts[5];

                            // Starters are added in lineup order and the bench names go after
                            // them. Lineup position n then matches index n - 1 for starters, which
                            // every later lookup relies on.
                            if (isStart != 0) {
                                homeBatters.add(name);
                            } else {
                                pending.add(name);
                            }

                            PlayerStats s = PlayerStats.createEmptyStats(abbPos);
                            s.setVal("player_guid", guid);
                            s.setVal("player_number", playerNumber);
                            s.setVal("bat_games", isStart);

                            // Stats are keyed by name, so two players with the same name share one
                            // entry, and the last one parsed wins.
                            homeStats.put(name, s);
                        }
                    }

                    // Bench players follow all starters, so a substitution into a batting slot can
                    // overwrite them by index.
                    for (int i = 0; i < pending.size(); i++) {
                        homeBatters.add(pending.get(i));
                    }
                    pending.clear();

                    if (visitorTeam.lineup.size() > 0) {
                        String[] visitorPlayerParts = visitorTeam.getLineupAsString(true).split(",");

                        for (int i = 0; i < visitorPlayerParts.length; i++) {
                            String player = visitorPlayerParts[i];
                            String[] subParts = player.split(":");

                            String guid = subParts[0];
                            String name = subParts[1];
                            int playerNumber = Integer.parseInt(subParts[2]);

                            int position = Integer.parseInt(subParts[3]);

                            int isStarter = Integer.parseInt(subParts[4]);
                            int isStart = 0;

                            if (isStarter == 1 || Integer.parseInt(subParts[4]) == 2) {
                                isStart = 1;
                            }

                            if (isStart == 0) {
                                visitorAllStarters = false;
                            }

                            String abbPos = subParts[5];

                            if (isStart != 0) {
                                visitorBatters.add(name);
                            } else {
                                pending.add(name);
                            }

                            PlayerStats s = PlayerStats.createEmptyStats(abbPos);

                            s.setVal("player_guid", guid);
                            s.setVal("player_number", playerNumber);
                            s.setVal("bat_games", isStart);

                            visitorStats.put(name, s);
                        }
                    }

                    for (int i = 0; i < pending.size(); i++) {
                        visitorBatters.add(pending.get(i));
                    }
                    pending.clear();
                }

                if (event.type.equalsIgnoreCase("SUB")) {
                    // Opening-update fielders are "name:newPosition:isStart" and runners
                    // "name:newPosition". The fielding list is looked up in homeStats and the
                    // batting list in visitorStats.
                    String[] fielders = event.fieldingTeamAction.split(",");

                    for (int i = 0; i < fielders.length; i++) {
                        String[] subParts = fielders[i].split(":");
                        String name = subParts[0];
                        int newPosition = Integer.parseInt(subParts[1]);
                        int isStart = Integer.parseInt(subParts[2]);

                        if (isStart != 0) {
                            PlayerStats stat = homeStats.get(name);

                            stat.setVal("bat_games", 1);
                        }

                        // Slot n - 1 is replaced, or the name is appended when n is past the end.
                        // This happens only for a side whose lineup listed a non-starter.
                        if (!homeAllStarters && newPosition > 0) {
                            if (newPosition <= homeBatters.size()) {
                                homeBatters.set(newPosition - 1, name);
                            } else {
                                homeBatters.add(name);
                            }
                        }
                    }

                    String[] runners = event.battingTeamAction.split(",");

                    for (int i = 0; i < runners.length; i++) {
                        String[] subParts = runners[i].split(":");
                        String name = subParts[0];
                        int newPosition = Integer.parseInt(subParts[1]);

                        if (newPosition != 0) {
                            PlayerStats stat = visitorStats.get(name);
                            stat.setVal("bat_games", 1);
                        }

                        if (!visitorAllStarters && newPosition > 0) {
                            if (newPosition <= visitorBatters.size()) {
                                visitorBatters.set(newPosition - 1, name);
                            } else {
                                visitorBatters.add(name);
                            }
                        }
                    }
                }
            }
        }

        boolean gameEnded = false;
        int pitchesInAtBat = 0;
        boolean firstStrike = false;
        boolean firstBall = false;

        // Update 0 holds the opening lineup and is handled above. Updates 1 through
        // currentUpdateIndex inclusive are replayed, each against the one before it, so
        // currentUpdateIndex must be below updateList.size().
        for (int i = 1; i < this.currentUpdateIndex + 1; i++) {
            courtesyRunnerMap.clear();

            UpdateRecord current = this.updateList.get(i);
            int pitchX = current.pitchX;
            int pitchY = current.pitchY;

            // -1: no pitch location, 1: inside the strike zone, 0: outside it
            int zone;
            // A location of exactly (0, 0) is treated as unlocated, even though it lies inside the
            // box. Otherwise the zone is x from -60 to 55 and y from -85 to 75, bounds included.
            if (pitchX == 0 && pitchY == 0) {
                zone = -1;
            } else if (pitchX >= -60 && pitchX <= 55 && pitchY >= -85 && pitchY <= 75) {
                zone = 1;
            } else {
                zone = 0;
            }

            // The previous update supplies the inning half, base runners, balls and strikes in
            // effect while this update's events happened.
            UpdateRecord previous = this.updateList.get(i - 1);

            ArrayList<String> batters;
            HashMap<String, PlayerStats> battingStats;
            ArrayList<String> fielding;
            HashMap<String, PlayerStats> fieldingStats;
            boolean battingAllStarters;
            boolean fieldingAllStarters;

            // The visitors bat in the top of the inning
            if (previous.topInning == 0) {
                batters = visitorBatters;
                battingStats = visitorStats;
                fielding = homeBatters;
                fieldingStats = homeStats;
                battingAllStarters = visitorAllStarters;
                fieldingAllStarters = homeAllStarters;
            } else {
                batters = homeBatters;
                battingStats = homeStats;
                fielding = visitorBatters;
                fieldingStats = visitorStats;
                battingAllStarters = homeAllStarters;
                fieldingAllStarters = visitorAllStarters;
            }

            // courtesyRunners is "lineupPos:name" entries joined by ';'. Each courtesy runner
            // found in the batting team's stats is marked as having played. The map is rebuilt for
            // every update.
            if (previous.courtesyRunners.length() != 0) {
                String[] parts = previous.courtesyRunners.split(";");
                for (int k = 0; k < parts.length; k++) {
                    String[] subParts = parts[k].split(":");
                    String key = subParts[0];
                    String name = subParts[1];

                    courtesyRunnerMap.put(key, name);
                    if (name != null && battingStats.get(name) != null) {
                        PlayerStats s = battingStats.get(name);
                        s.setVal("bat_games", 1);
                    }
                }
            }

            // Lineup positions of runners who scored during this update
            ArrayList<String> scoredRunners = new ArrayList<String>();

            // These are also per update and feed the left-on-base and at-bat totals below.
            // runnerOutPos, batterBasePos and doublePlayRunnerPos are 1-based lineup positions,
            // with 0 meaning none.
            int runnersRemoved = 0;
            boolean batterReached = false;
            boolean fieldersChoice = false;
            int runnerOutPos = 0;
            int batterBasePos = 0;
            int doublePlayRunnerPos = 0;

            if (current.eventList != null) {
                // These are per update. A LOC, a pending sacrifice fly, a double play or a called
                // strike never carries into the next update. batterIndex stays -1 until a batter
                // event in this update parses it.
                int batterIndex = -1;
                int hitType = -1;
                int rbiCount = 0;
                int contactQuality = -1;
                boolean locPending = false;
                boolean strikeCounted = false;
                boolean ballCounted = false;
                boolean calledStrike = false;
                boolean doublePlay = false;
                boolean sacFlyPending = false;
                boolean triplePlay = false;
                String doublePlayAction = "";

                for (int j = 0; j < current.eventList.size(); j++) {
                    EventRecord event = current.eventList.get(j);
                    // The player is resolved from each event's battingTeamAction and may be null.
                    // Every stat update below checks for that, except where a branch uses another
                    // lookup.
                    PlayerStats stat = getPlayerStats(event.battingTeamAction, batters, battingStats);

                    // A located ball in play is credited with the event that follows it
                    if (locPending && stat != null) {
                        // hitType 0 to 3 selects ground ball, line drive, popup or fly ball.
                        // contactQuality 0 to 2 selects the _s, _m or _h counter. Values outside
                        // those ranges add nothing.
                        if ((hitType == 0) && (contactQuality == 0)) {
                            stat.inc("bat_ground_balls_s");
                        }
                        if ((hitType == 1) && (contactQuality == 0)) {
                            stat.inc("bat_line_drives_s");
                        }
                        if ((hitType == 2) && (contactQuality == 0)) {
                            stat.inc("bat_popups_s");
                        }
                        if ((hitType == 3) && (contactQuality == 0)) {
                            stat.inc("bat_fly_balls_s");
                        }

                        if ((hitType == 0) && (contactQuality == 1)) {
                            stat.inc("bat_ground_balls_m");
                        }
                        if ((hitType == 1) && (contactQuality == 1)) {
                            stat.inc("bat_line_drives_m");
                        }
                        if ((hitType == 2) && (contactQuality == 1)) {
                            stat.inc("bat_popups_m");
                        }
                        if ((hitType == 3) && (contactQuality == 1)) {
                            stat.inc("bat_fly_balls_m");
                        }

                        if ((hitType == 0) && (contactQuality == 2)) {
                            stat.inc("bat_ground_balls_h");
                        }
                        if ((hitType == 1) && (contactQuality == 2)) {
                            stat.inc("bat_line_drives_h");
                        }
                        if ((hitType == 2) && (contactQuality == 2)) {
                            stat.inc("bat_popups_h");
                        }
                        if ((hitType == 3) && (contactQuality == 2)) {
                            stat.inc("bat_fly_balls_h");
                        }

                        // Medium and hard contact are also marked for the at-bat's QAB record.
                        // Popups (hitType 2) are left out of the per-type flags.
                        if (contactQuality == 1) {
                            setQAB("medium_hit", currentAB);
                        }
                        if (contactQuality == 2) {
                            setQAB("hard_hit", currentAB);
                        }

                        if ((hitType == 0) && (contactQuality == 1)) {
                            setQAB("gb_medium", currentAB);
                        }
                        if ((hitType == 1) && (contactQuality == 1)) {
                            setQAB("ld_medium", currentAB);
                        }
                        if ((hitType == 3) && (contactQuality == 1)) {
                            setQAB("fb_medium", currentAB);
                        }

                        if ((hitType == 0) && (contactQuality == 2)) {
                            setQAB("gb_hard", currentAB);
                        }
                        if ((hitType == 1) && (contactQuality == 2)) {
                            setQAB("ld_hard", currentAB);
                        }
                        if ((hitType == 3) && (contactQuality == 2)) {
                            setQAB("fb_hard", currentAB);
                        }

                        locPending = false;
                    }

                    if (event.type.equalsIgnoreCase("S") || event.type.equalsIgnoreCase("Sc")) {
                        if (stat != null) {
                            stat.inc("bat_strikes_looking");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.NO_SWING, zone);

                        // Only the first pitch of the at-bat sets firstStrike or firstBall. After
                        // that, both stay as they are until the at-bat closes.
                        if (!firstStrike && !firstBall) {
                            firstStrike = true;
                        }
                        strikeCounted = true;
                        calledStrike = true;
                    } else if (event.type.equalsIgnoreCase("Ss")) {
                        if (stat != null) {
                            stat.inc("bat_strikes_swinging");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.SWING, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_swing_strike");
                            }

                            firstStrike = true;
                        }
                        strikeCounted = true;
                    } else if (event.type.equalsIgnoreCase("B")) {
                        if (stat != null) {
                            stat.inc("bat_balls");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.NO_SWING, zone);

                        if (!firstStrike && !firstBall) {
                            firstBall = true;
                        }
                        ballCounted = true;
                    } else if (event.type.equalsIgnoreCase("Bi")) {
                        if (stat != null) {
                            stat.inc("bat_intentional_balls");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.NO_SWING, zone);

                        if (!firstStrike && !firstBall) {
                            firstBall = true;
                        }
                        ballCounted = true;
                    } else if (event.type.equalsIgnoreCase("GE")) {
                        // Game end forces the left-on-base and at-bat closing steps for this
                        // update even though the inning has not changed.
                        gameEnded = true;
                    } else if (event.type.equalsIgnoreCase("F")) {
                        if (stat != null) {
                            stat.inc("bat_foul_balls");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_foul");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("LOC")) {
                        // LOC needs at least four ':' fields: field 2 is the contact quality and
                        // field 3 the hit type. A field that fails to parse keeps the earlier
                        // value in this update, which starts at -1.
                        String[] props = event.battingTeamAction.split(":");
                        if ((props != null) && (props.length > 3)) {
                            try {
                                hitType = Integer.parseInt(props[3]);
                            } catch (Exception ex) {
                            }
                            try {
                                contactQuality = Integer.parseInt(props[2]);
                            } catch (Exception ex) {
                            }
                            // The location is applied when the next event is processed, and only
                            // if that event resolves to a player. Otherwise it stays pending.
                            locPending = true;
                        }
                    } else if (event.type.equalsIgnoreCase("Kc")) {
                        try {
                            // The first field is the batter's 1-based lineup position, stored
                            // 0-based. A parse failure leaves batterIndex unchanged, so a later
                            // lookup may use the previous value or -1.
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_ko_looking");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }

                        if (stat != null) {
                            // The final strike of the strikeout is topped up to strikesPerOut.
                            // Example with strikesPerOut 3 and previous.strikes 2: if an "S" or
                            // "Sc" event in this update already counted a strike, 3 - 1 - 2 = 0 is
                            // added; otherwise 3 - 2 = 1. A count already at strikesPerOut would
                            // add a negative amount.
                            stat.add("bat_strikes_looking", (strikeCounted ? strikesPerOut - 1 : strikesPerOut) - previous.strikes);
                        }
                        // The pitch is counted here only if no strike event in this update counted
                        // it already. Otherwise the strikeout pitch would be counted twice in
                        // pitchesInAtBat and in plate discipline.
                        if (!strikeCounted) {
                            pitchesInAtBat++;
                            addPlateDisciplineStat(stat, this.NO_SWING, zone);
                        }

                        if (!firstStrike && !firstBall) {
                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("Ks")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_ko_swinging");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }

                        if (stat != null) {
                            stat.add("bat_strikes_swinging", (strikeCounted ? strikesPerOut - 1 : strikesPerOut) - previous.strikes);
                        }
                        if (!strikeCounted) {
                            pitchesInAtBat++;
                            addPlateDisciplineStat(stat, this.SWING, zone);
                        }

                        if (!firstStrike && !firstBall) {
                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("BT")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        // A positive batterBasePos marks the batter as on base for the
                        // end-of-half-inning left-on-base count. A home run does not set it.
                        batterBasePos = batterIndex + 1;
                        setQAB("bunt_single", currentAB);
                        setQAB("hit", currentAB);

                        if (stat != null) {
                            stat.inc("bat_bunt_singles");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_hits_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                            setQAB("hit_risp", currentAB);
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_bunt");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("1B")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;
                        setQAB("single", currentAB);
                        setQAB("hit", currentAB);

                        if (stat != null) {
                            stat.inc("bat_1b");
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_hits_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                            setQAB("hit_risp", currentAB);
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_single");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("2B") || event.type.equalsIgnoreCase("GRD")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;
                        setQAB("double", currentAB);
                        setQAB("hit", currentAB);

                        if (stat != null) {
                            stat.inc("bat_2b");
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_hits_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                            setQAB("hit_risp", currentAB);
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_double");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("3B")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;
                        setQAB("triple", currentAB);
                        setQAB("hit", currentAB);

                        if (stat != null) {
                            stat.inc("bat_3b");
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_hits_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                            setQAB("hit_risp", currentAB);
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_triple");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("HR") || event.type.equalsIgnoreCase("IPHR")) {
                        // A home run gives the batter a run and one RBI here. Runners who score on
                        // the same play add theirs through ADV events.
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        setQAB("homerun", currentAB);
                        setQAB("hit", currentAB);
                        setQAB("rbi", currentAB);

                        if (stat != null) {
                            stat.inc("bat_hr");
                        }
                        if (stat != null) {
                            stat.inc("bat_rbi");
                        }
                        if (stat != null) {
                            stat.inc("bat_runs");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_hits_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                            setQAB("hit_risp", currentAB);
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_homerun");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("HBP")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        if (stat != null) {
                            stat.inc("bat_hbp");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_hbp_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }
                        // A hit by pitch is also counted as a ball pitch, and for first-pitch
                        // purposes it counts as a ball.
                        setQAB("hbp", currentAB);

                        if (stat != null) {
                            stat.inc("bat_balls");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.NO_SWING, zone);

                        if (!firstStrike && !firstBall) {
                            firstBall = true;
                        }
                        batterReached = true;
                    } else if ((event.type.equalsIgnoreCase("BB")) || (event.type.equalsIgnoreCase("IW"))) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        if (stat != null) {
                            stat.inc("bat_bb");
                        }
                        // An intentional walk adds to both bat_bb and bat_bbi.
                        if (event.type.equalsIgnoreCase("IW")) {
                            setQAB("int_walk", currentAB);
                            if (stat != null) {
                                stat.inc("bat_bbi");
                            }
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_bb_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }

                        if (event.type.equalsIgnoreCase("BB")) {
                            setQAB("walk", currentAB);
                            if (stat != null) {
                                // Only BB tops up bat_balls; IW does not. Example with
                                // ballsPerWalk 4 and previous.balls 3: with no "B" event in this
                                // update, 4 - 3 = 1 is added; with one, 4 - 1 - 3 = 0.
                                stat.add("bat_balls", (ballCounted ? ballsPerWalk - 1 : ballsPerWalk) - previous.balls);
                            }
                        }
                        // The walk pitch is counted only when no ball event in this update has
                        // counted it. This applies to IW as well as BB.
                        if (!ballCounted) {
                            pitchesInAtBat++;
                            addPlateDisciplineStat(stat, this.NO_SWING, zone);
                        }

                        if (!firstStrike && !firstBall) {
                            firstBall = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("CI")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        if (stat != null) {
                            stat.inc("bat_ci");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_ci_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        // Catcher interference is recorded as a swing for plate discipline.
                        addPlateDisciplineStat(stat, this.SWING, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_ci");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("SACBT")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;
                        setQAB("sac_bunt", currentAB);

                        if (stat != null) {
                            stat.inc("bat_scb");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_sac_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_scb");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("SACBTS")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;
                        setQAB("sac_bunt", currentAB);

                        if (stat != null) {
                            stat.inc("bat_scb");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_sac_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_scb");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("SACBTSE")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;
                        setQAB("sac_bunt", currentAB);

                        if (stat != null) {
                            stat.inc("bat_scb");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_sac_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_scb");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("SF")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_sf");
                            }

                            firstStrike = true;
                        }
                        sacFlyPending = true;
                    } else if (event.type.equalsIgnoreCase("SFE")) {
                        batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        batterBasePos = batterIndex + 1;

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_sf");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                        sacFlyPending = true;
                    } else if (event.type.equalsIgnoreCase("E")) {
                        // An E with an empty action changes no batter stats but still marks the
                        // batter as reached. The lookup goes through the batters list by index
                        // rather than through stat.
                        if (event.battingTeamAction.length() != 0) {
                            try {
                                batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                            } catch (Exception ex) {
                            }
                            batterBasePos = batterIndex + 1;

                            if (batterIndex < batters.size()) {
                                PlayerStats reachedStats = battingStats.get(batters.get(batterIndex));

                                if (reachedStats != null) {
                                    reachedStats.inc("bat_roe");
                                }
                                if (reachedStats != null) {
                                    reachedStats.inc("bat_pa");
                                }

                                if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                        && (reachedStats != null)) {
                                    reachedStats.inc("bat_pa_risp");
                                }

                                if (reachedStats != null) {
                                    reachedStats.inc("bat_bip");
                                }
                                pitchesInAtBat++;
                                addPlateDisciplineStat(reachedStats, this.CONTACT, zone);

                                if (!firstStrike && !firstBall) {
                                    if (stat != null) {
                                        stat.inc("bat_first_pitch_roe");
                                    }

                                    firstStrike = true;
                                }
                            }
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("DRTS") || event.type.equalsIgnoreCase("DTRS")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;

                        // calledStrike is set by "S" or "Sc" and is per update. A called strike
                        // recorded in an earlier update does not make this a looking strikeout.
                        if (calledStrike) {
                            if (stat != null) {
                                stat.inc("bat_ko_looking");
                            }
                        } else if (stat != null) {
                            stat.inc("bat_ko_swinging");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }

                        // The strikeout counts as looking if any called strike was seen earlier in
                        // this update, and swinging otherwise. The top-up below still goes to
                        // bat_strikes_swinging, using the same strikesPerOut arithmetic as Ks.
                        if (stat != null) {
                            stat.add("bat_strikes_swinging", (strikeCounted ? strikesPerOut - 1 : strikesPerOut) - previous.strikes);
                        }
                        if (!strikeCounted) {
                            pitchesInAtBat++;
                            addPlateDisciplineStat(stat, this.SWING, zone);
                        }

                        if (!firstStrike && !firstBall) {
                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("WPS")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;

                        if (calledStrike) {
                            if (stat != null) {
                                stat.inc("bat_ko_looking");
                            }
                        } else if (stat != null) {
                            stat.inc("bat_ko_swinging");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }

                        if (stat != null) {
                            stat.add("bat_strikes_swinging", (strikeCounted ? strikesPerOut - 1 : strikesPerOut) - previous.strikes);
                        }
                        if (!strikeCounted) {
                            pitchesInAtBat++;
                            addPlateDisciplineStat(stat, this.NO_SWING, zone);
                        }

                        if (!firstStrike && !firstBall) {
                            firstBall = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("FC")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;

                        if (stat != null) {
                            stat.inc("bat_fc");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_fc");
                            }

                            firstStrike = true;
                        }

                        batterReached = true;
                        // With fieldersChoice set, the batter is still charged with runners left
                        // even though batterReached is true.
                        fieldersChoice = true;
                    } else if (event.type.equalsIgnoreCase("G")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }

                        // A ground out after a double play is checked for a grounded-into double play
                        if (doublePlay) {
                            // doublePlayAction is the battingTeamAction of the DP seen earlier in
                            // this update. A missing or unparsable field becomes 0, which matches
                            // no runner.
                            String[] parts = doublePlayAction.split(":");

                            int credit;
                            try {
                                credit = Integer.parseInt(parts[0]);
                            } catch (Exception ex) {
                                credit = 0;
                            }
                            int advancedTo;
                            try {
                                advancedTo = Integer.parseInt(parts[1]);
                            } catch (Exception ex) {
                                advancedTo = 0;
                            }

                            // The batter is charged with bat_gidp only when the runner in
                            // doublePlayAction was forced. That means a move from first to second,
                            // from second to third with first occupied, or from third home with
                            // the bases loaded. Here credit is the 1-based lineup position,
                            // compared directly with the lineupPosOn fields, so unlike ADV it is
                            // not reduced by one.
                            if (((advancedTo == 2)
                                    && (previous.lineupPosOnFirst == credit))
                                    || ((advancedTo == 3)
                                    && (previous.lineupPosOnSecond == credit)
                                    && (previous.lineupPosOnFirst != 0))
                                    || ((advancedTo == 4)
                                    && (previous.lineupPosOnThird == credit)
                                    && (previous.lineupPosOnSecond != 0)
                                    && (previous.lineupPosOnFirst != 0))) {
                                PlayerStats batterStats = battingStats.get(batters.get(batterIndex));
                                if (batterStats != null) {
                                    batterStats.inc("bat_gidp");
                                }
                            }
                            // The double-play runner is kept out of the end-of-half-inning bat_lob
                            // count.
                            doublePlayRunnerPos = credit;
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                        // Setting hitType to 0 lets a later DP or TP in this update qualify as a
                        // ground-ball double or triple play.
                        hitType = 0;
                    } else if (event.type.equalsIgnoreCase("FO")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("LD")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("BTO")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("IF")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("HBB")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("DRTO")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (calledStrike) {
                            if (stat != null) {
                                stat.inc("bat_ko_looking");
                            }
                        } else if (stat != null) {
                            stat.inc("bat_ko_swinging");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }

                        if (stat != null) {
                            stat.add("bat_strikes_swinging", (strikeCounted ? strikesPerOut - 1 : strikesPerOut) - previous.strikes);
                        }
                        if (!strikeCounted) {
                            pitchesInAtBat++;
                            addPlateDisciplineStat(stat, this.SWING, zone);
                        }

                        if (!firstStrike && !firstBall) {
                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("RI")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("LBP")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("XHR")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("OFFINT")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("FANINT")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("THRBAT")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("BOTHEROUT")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("OUTOFBOX")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("OUTOFORDER")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                    } else if ((event.type.equalsIgnoreCase("ADV"))
                            || (event.type.equalsIgnoreCase("HLD"))) {
                        // ADV and HLD expect at least "lineupPos:base". Shorter actions are
                        // ignored. credit is the 0-based lineup index, and a field that fails to
                        // parse falls back to 0, which is the first lineup slot, not "no runner".
                        String[] parts = event.battingTeamAction.split(":");
                        if (parts.length >= 2) {
                            int credit;
                            try {
                                credit = Integer.parseInt(parts[0]) - 1;
                            } catch (Exception ex) {
                                credit = 0;
                            }
                            int advancedTo;
                            try {
                                advancedTo = Integer.parseInt(parts[1]);
                            } catch (Exception ex) {
                                advancedTo = 0;
                            }

                            // A courtesy runner registered for this lineup position takes
                            // precedence over the player listed in that slot. The lineup lookup
                            // runs only when credit is within the batters list.
                            String runnerID = courtesyRunnerMap.get("" + (credit + 1));
                            if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                    && (credit < batters.size())) {
                                runnerID = batters.get(credit);
                            }

                            // A run scoring after a sacrifice fly credits the batter with it
                            if (sacFlyPending && (advancedTo == 4) && (batterIndex != -1)) {
                                if (batterIndex < batters.size()) {
                                    PlayerStats batterStats = battingStats.get(batters.get(batterIndex));
                                    if (batterStats != null) {
                                        batterStats.inc("bat_sf");
                                    }
                                    setQAB("sac_fly", currentAB);

                                    if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                            && (batterStats != null)) {
                                        batterStats.inc("bat_sac_risp");
                                    }
                                }
                                sacFlyPending = false;
                            }

                            if (advancedTo == 4) {
                                // No RBI is given once a DP has been seen in this update, or
                                // before any batter event has set batterIndex. rbiCount records
                                // each RBI so that a later DP can subtract them again.
                                if ((batterIndex != -1) && (!doublePlay)) {
                                    if (batterIndex < batters.size()) {
                                        PlayerStats batterStats = battingStats.get(batters.get(batterIndex));
                                        if (batterStats != null) {
                                            batterStats.inc("bat_rbi");
                                        }
                                        setQAB("rbi", currentAB);
                                    }
                                    rbiCount++;
                                }

                                // Positions are stored 1-based as strings, matching the courtesy
                                // runner keys. They are later used to keep scoring runners out of
                                // bat_lob.
                                scoredRunners.add("" + (credit + 1));

                                // If the action named lineup position 0, credit is -1. Then only a
                                // courtesy runner can be credited with the run.
                                if ((credit < batters.size()) && (runnerID != null)) {
                                    PlayerStats runnerStats = battingStats.get(runnerID);
                                    if (runnerStats != null) {
                                        runnerStats.inc("bat_runs");
                                    }
                                }
                                runnersRemoved++;
                            }

                            // The advance flag is set only for ADV, not HLD, and only when the
                            // runner who moved is not the batter. batterIndex and credit are both
                            // 0-based here, so they compare directly.
                            if ((event.type.equalsIgnoreCase("ADV"))
                                    && (batterIndex != -1)
                                    && (batterIndex < batters.size())
                                    && (batterIndex != credit)) {
                                setQAB("advance", currentAB);
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("SB")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit;
                        try {
                            credit = Integer.parseInt(parts[0]) - 1;
                        } catch (Exception ex) {
                            credit = 0;
                        }
                        int advancedTo;
                        try {
                            advancedTo = Integer.parseInt(parts[1]);
                        } catch (Exception ex) {
                            advancedTo = 0;
                        }

                        String index = "" + (credit + 1);

                        String runnerID = courtesyRunnerMap.get(index);
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = batters.get(credit);
                        }

                        if (runnerID != null) {
                            PlayerStats runnerStats = battingStats.get(runnerID);
                            // bat_sb is counted whether or not the steal reached home. A steal of
                            // home (base 4) also scores the run and removes the runner.
                            if (advancedTo == 4) {
                                if (runnerStats != null) {
                                    runnerStats.inc("bat_runs");
                                }
                                runnersRemoved++;
                            }
                            if (runnerStats != null) {
                                runnerStats.inc("bat_sb");
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("CS")) {
                        // The out is counted in runnersRemoved before the action is parsed, so it
                        // counts even when no player can be credited.
                        runnersRemoved++;

                        String[] parts = event.battingTeamAction.split(":");
                        int credit;
                        try {
                            credit = Integer.parseInt(parts[0]) - 1;
                        } catch (Exception ex) {
                            credit = 0;
                        }
                        // runnerOutPos is the 1-based position, used to keep this runner out of
                        // bat_lob. A later out in the same update overwrites it.
                        runnerOutPos = credit + 1;

                        String runnerID = courtesyRunnerMap.get("" + runnerOutPos);
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = batters.get(credit);
                        }

                        if (runnerID != null) {
                            PlayerStats runnerStats = battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_cs");
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("CSERR")) {
                        String[] parts = event.battingTeamAction.split(":");
                        // These branches parse without a fallback. An action without a second ':'
                        // field, or with non-numeric fields, throws out of the method.
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = batters.get(credit);
                        }

                        if (runnerID != null) {
                            PlayerStats runnerStats = battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_cs");
                            }
                            // The runner gets bat_cs and, when the play ends at home, also a run.
                            if (advancedTo == 4) {
                                if (runnerStats != null) {
                                    runnerStats.inc("bat_runs");
                                }
                                runnersRemoved++;
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("SE") || event.type.equalsIgnoreCase("DEFINT")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = batters.get(credit);
                        }

                        if ((advancedTo == 4) && (runnerID != null)) {
                            PlayerStats runnerStats = battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_runs");
                            }
                            runnersRemoved++;
                        }
                    } else if (event.type.equalsIgnoreCase("PK")) {
                        runnersRemoved++;

                        String[] parts = event.battingTeamAction.split(":");
                        int credit;
                        try {
                            credit = Integer.parseInt(parts[0]) - 1;
                        } catch (Exception ex) {
                            credit = 0;
                        }
                        runnerOutPos = credit + 1;

                        String runnerID = courtesyRunnerMap.get("" + runnerOutPos);
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = batters.get(credit);
                        }

                        if (runnerID != null) {
                            PlayerStats runnerStats = battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_picked");
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("PKA")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = batters.get(credit);
                        }

                        if ((advancedTo == 4) && (runnerID != null)) {
                            PlayerStats runnerStats = battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_runs");
                            }
                            runnersRemoved++;
                        }
                    } else if (event.type.equalsIgnoreCase("DI")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = batters.get(credit);
                        }

                        if ((advancedTo == 4) && (runnerID != null)) {
                            PlayerStats runnerStats = battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_runs");
                            }
                            runnersRemoved++;
                        }
                    } else if (event.type.equalsIgnoreCase("OTT")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = batters.get(credit);
                        }

                        if ((advancedTo == 4) && (runnerID != null)) {
                            PlayerStats runnerStats = battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_runs");
                            }
                            runnersRemoved++;
                        }
                    } else if (event.type.equalsIgnoreCase("WP")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = batters.get(credit);
                        }

                        if ((advancedTo == 4) && (runnerID != null)) {
                            PlayerStats runnerStats = battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_runs");
                            }
                            runnersRemoved++;
                        }
                    } else if (event.type.equalsIgnoreCase("PB")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = batters.get(credit);
                        }

                        if ((advancedTo == 4) && (runnerID != null)) {
                            PlayerStats runnerStats = battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_runs");
                            }
                            runnersRemoved++;
                        }
                    } else if (event.type.equalsIgnoreCase("OOP")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = batters.get(credit);
                        }

                        if ((advancedTo == 4) && (runnerID != null)) {
                            PlayerStats runnerStats = battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_runs");
                            }
                            runnersRemoved++;
                        }
                    } else if (event.type.equalsIgnoreCase("DP")) {
                        // Each DP event removes one runner for the runners-left count, whatever
                        // the action says.
                        runnersRemoved++;

                        String battingTeamAction = event.battingTeamAction;

                        // bat_gidp needs a known batter and a ground ball, either from LOC
                        // (hitType 0) or from a preceding "G" in this update.
                        if ((batterIndex != -1) && (batterIndex < batters.size())
                                && (hitType == 0)) {
                            String[] parts = event.battingTeamAction.split(":");

                            int credit = Integer.parseInt(parts[0]);
                            int advancedTo = Integer.parseInt(parts[1]);
                            // This uses the same forced-runner test as the ground-out branch, and
                            // credit is again 1-based. Example: previous.lineupPosOnFirst is 4 and
                            // the action is "4:2". The runner batting fourth was forced at second,
                            // so the batter gets bat_gidp.
                            if (((advancedTo == 2)
                                    && (previous.lineupPosOnFirst == credit))
                                    || ((advancedTo == 3)
                                    && (previous.lineupPosOnSecond == credit)
                                    && (previous.lineupPosOnFirst != 0))
                                    || ((advancedTo == 4)
                                    && (previous.lineupPosOnThird == credit)
                                    && (previous.lineupPosOnSecond != 0)
                                    && (previous.lineupPosOnFirst != 0))) {
                                PlayerStats batterStats = battingStats.get(batters.get(batterIndex));
                                if (batterStats != null) {
                                    batterStats.inc("bat_gidp");
                                }
                                if (batterStats != null) {
                                    // RBIs already given for runs scored by ADV earlier in this
                                    // update are taken back, and rbiCount is cleared, so a
                                    // grounded-into double play earns no RBI. This only undoes ADV
                                    // events that came before the DP. Later ones are blocked by
                                    // the doublePlay flag checked in the ADV branch.
                                    batterStats.add("bat_rbi", -rbiCount);
                                }
                                rbiCount = 0;
                            }
                            doublePlayRunnerPos = credit;
                        }

                        // A non-empty fieldingTeamAction means a runner was put out. He is charged
                        // bat_picked if he was out at the base he occupied before the update, and
                        // bat_cs otherwise.
                        if (!event.fieldingTeamAction.equalsIgnoreCase("")) {
                            UpdateRecord before = this.updateList.get(i - 1);

                            String[] parts = event.battingTeamAction.split(":");

                            // A runner out at the base he stood on was picked off
                            boolean hasRO = false;

                            if (parts.length > 1) {
                                int positionFrom;
                                try {
                                    positionFrom = Integer.parseInt(parts[0]);
                                } catch (Exception ex) {
                                    positionFrom = 0;
                                }
                                int advancedTo;
                                try {
                                    advancedTo = Integer.parseInt(parts[1]);
                                } catch (Exception ex) {
                                    advancedTo = 0;
                                }

                                if ((positionFrom != 0) && (advancedTo != 0)) {
                                    // advancedTo equal to the runner's own base (1, 2 or 3) marks
                                    // the out at the bag he stood on.
                                    if ((before.lineupPosOnFirst == positionFrom)
                                            && (advancedTo == 1)) {
                                        hasRO = true;
                                    }

                                    if ((before.lineupPosOnSecond == positionFrom)
                                            && (advancedTo == 2)) {
                                        hasRO = true;
                                    }

                                    if ((before.lineupPosOnThird == positionFrom)
                                            && (advancedTo == 3)) {
                                        hasRO = true;
                                    }
                                }
                            }

                            String[] runnerParts = event.battingTeamAction.split(":");

                            int credit;
                            try {
                                credit = Integer.parseInt(runnerParts[0]) - 1;
                            } catch (Exception ex) {
                                credit = 0;
                            }

                            String runnerID = courtesyRunnerMap.get("" + (credit + 1));
                            if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                    && (credit < batters.size())) {
                                runnerID = batters.get(credit);
                            }

                            if (runnerID != null) {
                                PlayerStats runnerStats = battingStats.get(runnerID);
                                if (runnerStats != null) {
                                    runnerStats.inc(hasRO ? "bat_picked" : "bat_cs");
                                }
                            }
                        }

                        // These are saved so that a "G" later in this update can test for a
                        // grounded-into double play and so that ADV stops giving RBIs.
                        doublePlayAction = battingTeamAction;
                        doublePlay = true;
                    } else if (event.type.equalsIgnoreCase("TP")) {
                        runnersRemoved++;

                        // bat_gitp is given at most once per update, for a known batter on a
                        // ground ball with at least first and second occupied before the play.
                        if ((batterIndex != -1) && (batterIndex < batters.size()) && (hitType == 0)
                                && (!triplePlay)
                                && ((previous.lineupPosOnSecond != 0)
                                && (previous.lineupPosOnFirst != 0)
                                || ((previous.lineupPosOnThird != 0)
                                && (previous.lineupPosOnSecond != 0)
                                && (previous.lineupPosOnFirst != 0)))) {
                            String playerId = batters.get(batterIndex);
                            PlayerStats batterStats = battingStats.get(playerId);
                            if (batterStats != null) {
                                batterStats.inc("bat_gitp");
                            }
                        }

                        triplePlay = true;
                    } else if (event.type.equalsIgnoreCase("TOR")) {
                        runnersRemoved++;
                        // Here the action's first field is already 1-based and is stored without
                        // adjustment. Only the last runner out in an update is remembered.
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("FOR")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("RIR")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("HBBR")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("MISS")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("LBPR")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("ROFFINT")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("PASSRUN")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("HESITATE")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("ROTHEROUT")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("LBER")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("SUBOFF")) {
                        // Entries are "name:newPosition". Unlike SUB, the substitute replaces the
                        // slot whether or not the side started with only starters. Slots beyond
                        // the list are appended.
                        if (event.fieldingTeamAction.length() > 0) {
                            String[] fielders = event.fieldingTeamAction.split(",");

                            for (int k = 0; k < fielders.length; k++) {
                                String[] subParts = fielders[k].split(":");
                                String name = subParts[0];
                                int newPosition = Integer.parseInt(subParts[1]);

                                if ((newPosition != 0) && (fieldingStats != null)
                                        && (name.length() != 0)
                                        && (fieldingStats.get(name) != null)) {
                                    PlayerStats s = fieldingStats.get(name);
                                    s.setVal("bat_games", 1);
                                }

                                // newPosition n replaces index n - 1. A position past the end
                                // appends instead, so the player may land in a different slot than
                                // n.
                                if (newPosition > 0) {
                                    if (newPosition <= fielding.size()) {
                                        fielding.set(newPosition - 1, name);
                                    } else {
                                        fielding.add(name);
                                    }
                                }
                            }
                        }

                        if (event.battingTeamAction.length() > 0) {
                            String[] runners = event.battingTeamAction.split(",");

                            for (int k = 0; k < runners.length; k++) {
                                String[] subParts = runners[k].split(":");
                                String name = subParts[0];
                                int newPosition = Integer.parseInt(subParts[1]);

                                if ((newPosition != 0) && (battingStats != null)
                                        && (name.length() != 0)
                                        && (battingStats.get(name) != null)) {
                                    PlayerStats s = battingStats.get(name);
                                    s.setVal("bat_games", 1);
                                }

                                if (newPosition > 0) {
                                    if (newPosition <= batters.size()) {
                                        batters.set(newPosition - 1, name);
                                    } else {
                                        batters.add(name);
                                    }
                                }
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("SUBDEF")) {
                        if (event.fieldingTeamAction.length() > 0) {
                            String[] fielders = event.fieldingTeamAction.split(",");

                            for (int k = 0; k < fielders.length; k++) {
                                int length = fielders[k].split(":").length;
                            }
                        }
                        if (event.battingTeamAction.length() > 0) {
                            String[] runners = event.battingTeamAction.split(",");

                            for (int k = 0; k < runners.length; k++) {
                                String[] subParts = runners[k].split(":");
                                if (subParts.length >= 2) {
                                    String name = subParts[0];
                                }
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("SUB")) {
                        // Fielders are "name:newPosition:isStart" and runners "name:newPosition".
                        // The batting order changes only for a side whose lineup listed a
                        // non-starter; when all were starters, only bat_games is set.
                        String[] fielders = event.fieldingTeamAction.split(",");

                        for (int k = 0; k < fielders.length; k++) {
                            String[] subParts = fielders[k].split(":");
                            String name = subParts[0];
                            int newPosition = Integer.parseInt(subParts[1]);

                            if ((Integer.parseInt(subParts[2]) != 0)
                                    && (fieldingStats != null)
                                    && (name.length() != 0)
                                    && (fieldingStats.get(name) != null)) {
                                PlayerStats s = fieldingStats.get(name);
                                s.setVal("bat_games", 1);
                            }

                            if ((!fieldingAllStarters) && (newPosition > 0)) {
                                if (newPosition <= fielding.size()) {
                                    fielding.set(newPosition - 1, name);
                                } else {
                                    fielding.add(name);
                                }
                            }
                        }

                        String[] runners = event.battingTeamAction.split(",");

                        for (int k = 0; k < runners.length; k++) {
                            String[] subParts = runners[k].split(":");
                            String name = subParts[0];
                            int newPosition = Integer.parseInt(subParts[1]);

                            if ((newPosition != 0) && (battingStats != null)
                                    && (name.length() != 0)
                                    && (battingStats.get(name) != null)) {
                                PlayerStats s = battingStats.get(name);
                                s.setVal("bat_games", 1);
                            }

                            // Same rule for the batting side: all-starter lineups keep their
                            // order.
                            if ((!battingAllStarters) && (newPosition > 0)) {
                                if (newPosition <= batters.size()) {
                                    batters.set(newPosition - 1, name);
                                } else {
                                    batters.add(name);
                                }
                            }
                        }
                    }
                }
            }

            // Runners still on base when the half inning (or the game) ends are left on base
            if ((previous.topInning != current.topInning) || gameEnded) {
                // The batter who reached base in the final update of the half inning is left on
                // base unless he is the runner recorded as out. runnerOutPos holds only the last
                // such out in the update.
                if ((batterBasePos > 0) && (batterBasePos != runnerOutPos)
                        && (batterBasePos <= batters.size())) {
                    PlayerStats stat = battingStats.get(batters.get(batterBasePos - 1));
                    if (stat != null) {
                        stat.inc("bat_lob");
                    }
                }

                if ((previous.lineupPosOnFirst != 0)
                        && (runnerOutPos != previous.lineupPosOnFirst)
                        && (doublePlayRunnerPos != previous.lineupPosOnFirst)
                        && (!reachedHome(previous.lineupPosOnFirst, scoredRunners))
                        && (previous.lineupPosOnFirst - 1 < batters.size())) {
                    PlayerStats stat = battingStats.get(batters.get(previous.lineupPosOnFirst - 1));
                    if (stat != null) {
                        stat.inc("bat_lob");
                    }
                }

                if ((previous.lineupPosOnSecond != 0)
                        && (runnerOutPos != previous.lineupPosOnSecond)
                        && (doublePlayRunnerPos != previous.lineupPosOnSecond)
                        && (!reachedHome(previous.lineupPosOnSecond, scoredRunners))
                        && (previous.lineupPosOnSecond - 1 < batters.size())) {
                    PlayerStats stat = battingStats.get(batters.get(previous.lineupPosOnSecond - 1));
                    if (stat != null) {
                        stat.inc("bat_lob");
                    }
                }

                if ((previous.lineupPosOnThird != 0)
                        && (runnerOutPos != previous.lineupPosOnThird)
                        && (doublePlayRunnerPos != previous.lineupPosOnThird)
                        && (!reachedHome(previous.lineupPosOnThird, scoredRunners))
                        && (previous.lineupPosOnThird - 1 < batters.size())) {
                    PlayerStats stat = battingStats.get(batters.get(previous.lineupPosOnThird - 1));
                    if (stat != null) {
                        stat.inc("bat_lob");
                    }
                }
            }

            // The at-bat is over once the inning or the batter changes
            if ((current.topInning != previous.topInning)
                    || ((previous.topInning == 0)
                    && (current.visitorLineupPosAtBat != previous.visitorLineupPosAtBat))
                    || ((previous.topInning == 1)
                    && (current.homeLineupPosAtBat != previous.homeLineupPosAtBat))
                    || gameEnded) {
                int lastBatter;
                // The side that batted is taken from the previous update, matching the team
                // selection at the top of the loop.
                if (previous.topInning == 0) {
                    lastBatter = previous.visitorLineupPosAtBat;
                } else {
                    lastBatter = previous.homeLineupPosAtBat;
                }

                // A lineupPosAtBat of 0 means nobody was at bat, so no at-bat stats are written.
                // The counters below are still reset.
                if (lastBatter > 0) {
                    lastBatter--;

                    if (lastBatter < batters.size()) {
                        PlayerStats stat = battingStats.get(batters.get(lastBatter));

                        if (stat != null) {
                            // Runners left by this batter are counted only when he did not reach
                            // base, or reached on a fielder's choice. The count is the occupied
                            // bases before the update, plus one if he reached, minus
                            // runnersRemoved. Example: runners on first and third, the batter
                            // grounds out, and one runner scores by ADV to base 4, giving 2 + 0 -
                            // 1 = 1.
                            if ((!batterReached) || (fieldersChoice)) {
                                int left = 0;
                                if (previous.lineupPosOnFirst > 0) {
                                    left++;
                                }
                                if (previous.lineupPosOnSecond > 0) {
                                    left++;
                                }
                                if (previous.lineupPosOnThird > 0) {
                                    left++;
                                }
                                left += batterReached ? 1 : 0;

                                // runnersRemoved includes every out and run counted in this
                                // update, so the result can go below zero, and that value is added
                                // as is.
                                left -= runnersRemoved;

                                stat.add("bat_runners_lob", left);
                            }
                            // Each closed at-bat lands in exactly one pitch-count bucket, with 13
                            // or more pitches sharing bat_bat_13. From six pitches up the at-bat
                            // is also marked through setQAB. An at-bat with zero counted pitches
                            // gets no bucket.
                            if (pitchesInAtBat == 1) {
                                stat.inc("bat_bat_1");
                            }
                            if (pitchesInAtBat == 2) {
                                stat.inc("bat_bat_2");
                            }
                            if (pitchesInAtBat == 3) {
                                stat.inc("bat_bat_3");
                            }
                            if (pitchesInAtBat == 4) {
                                stat.inc("bat_bat_4");
                            }
                            if (pitchesInAtBat == 5) {
                                stat.inc("bat_bat_5");
                            }
                            if (pitchesInAtBat == 6) {
                                stat.inc("bat_bat_6");
                                setQAB("bat_6", currentAB);
                            }
                            if (pitchesInAtBat == 7) {
                                stat.inc("bat_bat_7");
                                setQAB("bat_7", currentAB);
                            }
                            if (pitchesInAtBat == 8) {
                                stat.inc("bat_bat_8");
                                setQAB("bat_8", currentAB);
                            }
                            if (pitchesInAtBat == 9) {
                                stat.inc("bat_bat_9");
                                setQAB("bat_9", currentAB);
                            }
                            if (pitchesInAtBat == 10) {
                                stat.inc("bat_bat_10");
                                setQAB("bat_10", currentAB);
                            }
                            if (pitchesInAtBat == 11) {
                                stat.inc("bat_bat_11");
                                setQAB("bat_11", currentAB);
                            }
                            if (pitchesInAtBat == 12) {
                                stat.inc("bat_bat_12");
                                setQAB("bat_12", currentAB);
                            }
                            if (pitchesInAtBat >= 13) {
                                stat.inc("bat_bat_13");
                                setQAB("bat_13", currentAB);
                            }

                            if (firstStrike) {
                                stat.inc("bat_first_strike");
                            }
                            if (firstBall) {
                                stat.inc("bat_first_ball");
                            }

                            // This relies on initQAB having put QAB1, QAB2 and QAB3 into currentAB
                            // before the first at-bat closes. A missing key would make get return
                            // null here.
                            if (currentAB.get("QAB1").equalsIgnoreCase("Y")) {
                                stat.inc("bat_qab_1");
                            }
                            if (currentAB.get("QAB2").equalsIgnoreCase("Y")) {
                                stat.inc("bat_qab_2");
                            }
                            if (currentAB.get("QAB3").equalsIgnoreCase("Y")) {
                                stat.inc("bat_qab_3");
                            }
                        }

                    }

                }

                // The flags are reset after every closed at-bat, even when no batter was credited.
                // This keeps one at-bat's QAB marks from leaking into the next.
                currentAB.put("QAB1", "N");
                currentAB.put("QAB2", "N");
                currentAB.put("QAB3", "N");

                // These three counters live across updates and are cleared only here. A pitch in
                // one update and the result in the next are therefore still one at-bat.
                pitchesInAtBat = 0;
                firstStrike = false;
                firstBall = false;
            }
        }

        // The map is cleared before returning, so no courtesy runner state remains after the call.
        courtesyRunnerMap.clear();

        return true;
    }

/*
 * A recorded game: both teams' records plus an ordered list of updates whose events are replayed
 * up to currentUpdateIndex.
 */

	/**
	 * True if any entry of actionList parses to numPlayers. Non-numeric entries are skipped
	 * because they stay at -1, but that also means a numPlayers of -1 matches them.
	 */
	public boolean reachedHome(int numPlayers, ArrayList<String> actionList)
	{
		for (int i=0; i<actionList.size(); i++)
		{
			String playerResult = actionList.get(i);
			int playerNum = -1;
			try
			{
				playerNum = Integer.parseInt(playerResult);
			}
			catch (Exception e)
			{}
			
			if (playerNum == numPlayers)
				return true;
		}
		
		return false;
	}
	
	public void archiveHitLocations()
	{
		// An empty list triggers a full load. If it is still empty there is nothing to archive,
		// and the old rows are left in place.
		if (updateList.size() == 0)
		{
			loadFull();
		}
		
		if (updateList.size() == 0)
			return;
		
		Database database = new Database();
		// Existing rows for this game are deleted first, so rerunning replaces them instead of
		// adding duplicates.
		database.executeUpdateWithParams("DELETE FROM hit_location WHERE game_guid=?",
			new String[] { guid });
		
		HashMap<String, String> homeLineup = new HashMap<String, String>();
		HashMap<String, String> visitorLineup = new HashMap<String, String>();
		HashMap<String, String> guidLookup = new HashMap<String, String>();
		
		// Only updates up to and including currentUpdateIndex are replayed, so the index must stay
		// below updateList.size().
		for (int i=0; i<currentUpdateIndex + 1; i++)
		{
			UpdateRecord update = updateList.get(i);
			PlayerGameBattingRecord hitLocation = null;
			// The batter comes from the previous update's at-bat position. It is resolved before
			// this update's events run, so a LINEUP or substitution in the same update never
			// changes who is credited. The first update (i == 0) credits nobody.
			String batterGUID = "";
			UpdateRecord prevUpdate = null;
			if (i > 0)
			{
				prevUpdate = updateList.get(i-1);
				
				// topInning 0 means the visitor bats. The lineup maps are keyed by the 1-based
				// batting-order position, as a string.
				if (prevUpdate.topInning == 0)
					batterGUID = visitorLineup.get("" + prevUpdate.visitorLineupPosAtBat);
				else
					batterGUID = homeLineup.get("" + prevUpdate.homeLineupPosAtBat);
			}

			if (update.eventList != null)
			{
				for (int j=0; j<update.eventList.size(); j++)
				{
					EventRecord event = update.eventList.get(j);
					
					if (event.type.equalsIgnoreCase("LINEUP"))
					{
						String currentHomeStr = homeTeam.getLineupAsString(true);
						if (currentHomeStr != null && currentHomeStr.length() > 0)
						{
							// Each entry is colon-separated. Field 0 is what the insert stores as
							// player_guid, field 1 is the GUID kept in the lineup, and field 4
							// equal to 1 or 2 marks a starter. Starters are numbered in list
							// order, so flags 1,0,2 give positions 1 and 2 to the first and third
							// entries. Non-starters only get a guidLookup entry.
							String[] players = currentHomeStr.split(",");
							int numBatters = 0;
							for (int k=0; k<players.length; k++)
							{
								String[] playerVals = players[k].split(":");
								String playerNum = playerVals[0];
								String playerGUID = playerVals[1];
								guidLookup.put(playerGUID, playerNum);
								
								boolean starter = (Integer.parseInt(playerVals[4]) == 1 ||
										Integer.parseInt(playerVals[4]) == 2);

								if (starter)
								{
									numBatters++;
									homeLineup.put("" + numBatters, playerGUID);
								}
							}
						}
						
						String currentVisitorStr = visitorTeam.getLineupAsString(true);
						if (currentVisitorStr != null && currentVisitorStr.length() > 0)
						{
							String[] players = currentVisitorStr.split(",");
							int numBatters = 0;
							for (int k=0; k<players.length; k++)
							{
								String[] playerVals = players[k].split(":");
								String playerNum = playerVals[0];
								String playerGUID = playerVals[1];
								guidLookup.put(playerGUID, playerNum);
								
								boolean starter = (Integer.parseInt(playerVals[4]) == 1 ||
										Integer.parseInt(playerVals[4]) == 2);

								if (starter)
								{
									numBatters++;
									visitorLineup.put("" + numBatters, playerGUID);
								}
							}
						}
					}
					else if (event.type.equalsIgnoreCase("SUBOFF"))
					{
						// Entries are "guid:position". Fielding changes go to the home lineup when
						// the previous update had topInning 0 or there is none, else to the
						// visitor lineup. Batting changes go to the other side. Empty action
						// strings are skipped.
						if (event.fieldingTeamAction.length() > 0)
						{
							String[] players = event.fieldingTeamAction.split(",");
							for (int k=0; k<players.length; k++)
							{
								String[] playerVals = players[k].split(":");
								String playerGUID = playerVals[0];
								int position = Integer.parseInt(playerVals[1]);
								
								if (prevUpdate != null && prevUpdate.topInning != 0)
									visitorLineup.put("" + position, playerGUID);
								else
									homeLineup.put("" + position, playerGUID);
							}
						}
						
						if (event.battingTeamAction.length() > 0)
						{
							String[] players = event.battingTeamAction.split(",");
							for (int k=0; k<players.length; k++)
							{
								String[] playerVals = players[k].split(":");
								String playerGUID = playerVals[0];
								int position = Integer.parseInt(playerVals[1]);
								
								if (prevUpdate != null && prevUpdate.topInning != 0)
									homeLineup.put("" + position, playerGUID);
								else
									visitorLineup.put("" + position, playerGUID);
							}
						}
					}
					else if (event.type.equalsIgnoreCase("SUB"))
					{
						// Same side mapping as SUBOFF, but keyed on this update's topInning
						// instead of the previous one.
						String[] players = event.fieldingTeamAction.split(",");
						for (int k=0; k<players.length; k++)
						{
							String[] playerVals = players[k].split(":");
							String playerGUID = playerVals[0];
							int position = Integer.parseInt(playerVals[1]);
							
							if (update.topInning == 0)
								homeLineup.put("" + position, playerGUID);
							else
								visitorLineup.put("" + position, playerGUID);
						}

						players = event.battingTeamAction.split(",");
						for (int k=0; k<players.length; k++)
						{
							String[] playerVals = players[k].split(":");
							String playerGUID = playerVals[0];
							int position = Integer.parseInt(playerVals[1]);
							
							if (update.topInning == 0)
								visitorLineup.put("" + position, playerGUID);
							else
								homeLineup.put("" + position, playerGUID);
						}
					}
					// Current player is not null and they're batting!
					else if (i > 0 && (batterGUID != null && batterGUID.length() != 0))
					{
						if (event.type.equalsIgnoreCase("LOC"))
						{
							if (hitLocation == null)
								hitLocation = new PlayerGameBattingRecord();
							
							// The payload is "x:y[:strength[:hitType]]". Missing coordinates stay
							// 0, and strength and hitType default to 1. A non-numeric field throws
							// NumberFormatException.
							String[] eventVals = event.battingTeamAction.split(":");
							hitLocation.hitStrength = 1;
							hitLocation.hitType = 1;
							
							int xLoc = 0;
							int yLoc = 0;
							if (eventVals != null && eventVals.length > 0)
								xLoc = Integer.parseInt(eventVals[0]);
							if (eventVals != null && eventVals.length > 1)
								yLoc = Integer.parseInt(eventVals[1]);
							
							if (eventVals != null && eventVals.length > 2)
							{
								hitLocation.hitStrength = Integer.parseInt(eventVals[2]);
							}
							if (eventVals != null && eventVals.length > 3)
							{
								hitLocation.hitType = Integer.parseInt(eventVals[3]);
							}

							hitLocation.locX = xLoc;
							hitLocation.locY = yLoc;
						}
						else if ((!(event.type.equalsIgnoreCase("BT"))) &&
							(!(event.type.equalsIgnoreCase("1B"))) &&
							(!(event.type.equalsIgnoreCase("2B"))) &&
							(!(event.type.equalsIgnoreCase("GRD"))) &&
							(!(event.type.equalsIgnoreCase("3B")) &&
							 !(event.type.equalsIgnoreCase("IPHR"))) &&
							(!(event.type.equalsIgnoreCase("HR")) &&
							 !(event.type.equalsIgnoreCase("E")) &&
							 !(event.type.equalsIgnoreCase("FC")) &&
							 !(event.type.equalsIgnoreCase("SACBT")) &&
						     !(event.type.equalsIgnoreCase("SF")) &&
						     !(event.type.equalsIgnoreCase("SFE")) &&
						     !(event.type.equalsIgnoreCase("SACBTS")) &&
						     !(event.type.equalsIgnoreCase("SACBTSE"))))
						{
							// Of the codes that are not balls in play, only these count as
							// plate-appearance results, and any other code is skipped. This list
							// lacks WPS, which getBatterHistory accepts.
							if ((!(event.type.equalsIgnoreCase("HBP"))) &&
								(!(event.type.equalsIgnoreCase("BB"))) &&
								(!(event.type.equalsIgnoreCase("IW"))) &&
								(!(event.type.equalsIgnoreCase("CI"))) &&
								(!(event.type.equalsIgnoreCase("DRTS")) &&
								 !(event.type.equalsIgnoreCase("DTRS"))) &&
								(!(event.type.equalsIgnoreCase("Kc"))) &&
								(!(event.type.equalsIgnoreCase("Ks"))) &&
								(!(event.type.equalsIgnoreCase("G"))) &&
								(!(event.type.equalsIgnoreCase("FO"))) &&
								(!(event.type.equalsIgnoreCase("LD"))) &&
								(!(event.type.equalsIgnoreCase("BTO"))) &&
								(!(event.type.equalsIgnoreCase("IF"))) &&
								(!(event.type.equalsIgnoreCase("HBB"))) &&
								(!(event.type.equalsIgnoreCase("DRTO"))) &&
								(!(event.type.equalsIgnoreCase("RI"))) &&
								(!(event.type.equalsIgnoreCase("LBP"))) &&
								(!(event.type.equalsIgnoreCase("OFFINT"))) &&
								(!(event.type.equalsIgnoreCase("FANINT"))) &&
								(!(event.type.equalsIgnoreCase("THRBAT"))) &&
								(!(event.type.equalsIgnoreCase("BOTHEROUT"))) &&
								(!(event.type.equalsIgnoreCase("OUTOFBOX"))) &&
								(!(event.type.equalsIgnoreCase("OUTOFORDER"))) &&
								(!(event.type.equalsIgnoreCase("XHR"))))
								continue;
							
							if (hitLocation == null)
							{
								hitLocation = new PlayerGameBattingRecord();
								hitLocation.hitStrength = -1;
							}

							hitLocation.isHit = 0;
							// These three codes are all stored under the single code DTS.
							if ((event.type.equalsIgnoreCase("DRTO")) ||
								(event.type.equalsIgnoreCase("DTRS")) ||
								(event.type.equalsIgnoreCase("DRTS")))
							{
								hitLocation.type = "DTS";
							}
							else
							{
								hitLocation.type = event.type;
							}

							if ((!(event.type.equalsIgnoreCase("HBP"))) &&
								(!(event.type.equalsIgnoreCase("BB"))) &&
								(!(event.type.equalsIgnoreCase("IW"))) &&
								(!(event.type.equalsIgnoreCase("CI"))))
								hitLocation.atBats = 1;
						}
						else
						{
							if (hitLocation == null)
							{
								hitLocation = new PlayerGameBattingRecord();
								hitLocation.hitStrength = -1;
							}

							// isHit is 2 for FC, E and the sacrifice codes, 1 for the other balls
							// in play, and 0 for the results in the branch above.
							if ((event.type.equalsIgnoreCase("FC")) ||
								(event.type.equalsIgnoreCase("E")) ||
								(event.type.equalsIgnoreCase("SACBT")) ||
								(event.type.equalsIgnoreCase("SF")) ||
							    (event.type.equalsIgnoreCase("SFE")) ||
							    (event.type.equalsIgnoreCase("SACBTS")) ||
							    (event.type.equalsIgnoreCase("SACBTSE")))
								hitLocation.isHit = 2;
							else
								hitLocation.isHit = 1;

							hitLocation.type = event.type;

							// Sacrifice codes never count as at-bats, just as HBP, BB, IW and CI
							// don't in the branch above.
							if ((!(event.type.equalsIgnoreCase("SACBT"))) &&
								(!(event.type.equalsIgnoreCase("SF"))) &&
								(!(event.type.equalsIgnoreCase("SFE"))) &&
								(!(event.type.equalsIgnoreCase("SACBTS"))) &&
								(!(event.type.equalsIgnoreCase("SACBTSE"))))
							{
								hitLocation.atBats = 1;
							}

							// Only these seven codes add a hit. FC, E and the sacrifice codes
							// reach this branch with hits left at 0.
							if ((event.type.equalsIgnoreCase("BT")) ||
								(event.type.equalsIgnoreCase("1B")) ||
								(event.type.equalsIgnoreCase("2B")) ||
								(event.type.equalsIgnoreCase("GRD")) ||
								(event.type.equalsIgnoreCase("3B")) ||
								(event.type.equalsIgnoreCase("IPHR")) ||
								(event.type.equalsIgnoreCase("HR")))
								hitLocation.hits = 1;
						}
					}
				}
			}
				
			// A row is written only if a LOC event set a real strength in this update. Results
			// without a location leave hitStrength at -1 and are dropped. LOC may come before or
			// after the result event, since both fill the same record.
			if (hitLocation != null && hitLocation.hitStrength != -1)
			{
				// The values must stay in the same order as the column list of the insert.
				ArrayList<Object> params = new ArrayList<Object>();
				params.add(guidLookup.get(batterGUID));
				params.add(batterGUID);
				params.add(update.guid);
				params.add(guid);
				params.add(hitLocation.type);
				params.add(update.updateTime.getTime().getTime());
				params.add(hitLocation.locX);
				params.add(hitLocation.locY);
				params.add(hitLocation.hitType);
				params.add(hitLocation.hitStrength);
				params.add(hitLocation.isHit);
				params.add(hitLocation.atBats);
				
				database.executeUpdateWithParams("INSERT INTO hit_location (player_guid, player_game_guid," +
					" update_guid, game_guid, code, hit_dt, location_x, location_y, hit_type, hit_strength," +
					" is_hit, is_atbat) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						params);
			}
		}
	}
	
	/**
	 * Replays the game for one batter and appends one record per plate appearance to hitHistory.
	 * The same list is returned, so a caller can pass it across several games. currentBatterPos is
	 * that batter's 1-based order position, or -1 while he has none.
	 */
	public ArrayList<PlayerGameBattingRecord> getBatterHistory(String batterGUID, ArrayList<PlayerGameBattingRecord> hitHistory)
	{
		int currentBatterPos = -1;
		boolean currentIsHome = false;
		
		for (int i=0; i<currentUpdateIndex + 1; i++)
		{
			UpdateRecord update = updateList.get(i);
			PlayerGameBattingRecord hitLocation = null;
			if (update.eventList != null)
			{
				for (int j=0; j<update.eventList.size(); j++)
				{
					EventRecord event = (EventRecord)update.eventList.get(j);
					if (event.type.equalsIgnoreCase("LINEUP"))
					{
						String currentHomeStr = homeTeam.getLineupAsString(true);
						String[] players = currentHomeStr.split(",");
						int numBatters = 0;
						for (int k=0; k<players.length; k++)
						{
							String[] playerVals = players[k].split(":");
							String playerGUID = playerVals[1];
							boolean starter = (Integer.parseInt(playerVals[4]) == 1 ||
									Integer.parseInt(playerVals[4]) == 2);

							if (starter)
								numBatters++;
							
							// Only starters take a spot in the batting order.
							if (batterGUID.equalsIgnoreCase(playerGUID))
							{
								// If the GUID appears in both lineups, the visitor side wins
								// because it is scanned second.
								currentIsHome = true;
								if (starter)
									currentBatterPos = numBatters;
							}
						}
						
						String currentVisitorStr = visitorTeam.getLineupAsString(true);
						players = currentVisitorStr.split(",");
						numBatters = 0;
						for (int k=0; k<players.length; k++)
						{
							String[] playerVals = players[k].split(":");
							String playerGUID = playerVals[1];
							boolean starter = (Integer.parseInt(playerVals[4]) == 1 ||
									Integer.parseInt(playerVals[4]) == 2);

							if (starter)
								numBatters++;
							
							// Only starters take a spot in the batting order.
							if (batterGUID.equalsIgnoreCase(playerGUID))
							{
								if (starter)
									currentBatterPos = numBatters;
								currentIsHome = false;
							}
						}
					}
					else if (event.type.equalsIgnoreCase("SUBOFF"))
					{
						// Fielding-side changes apply when the player's team is in the field
						if ((currentIsHome == false && update.topInning == 1) ||
							(currentIsHome == true && update.topInning == 0))
						{
							if (event.fieldingTeamAction.length() > 0)
							{
								String[] players = event.fieldingTeamAction.split(",");
								for (int k=0; k<players.length; k++)
								{
									String[] playerVals = players[k].split(":");
									String playerGUID = playerVals[0];
									int position = Integer.parseInt(playerVals[1]);
									
									if (batterGUID.equalsIgnoreCase(playerGUID))
									{
										// When another player takes the tracked position, the
										// batter has been replaced and stops being tracked.
										currentBatterPos = position;
									}
									else if (currentBatterPos == position)
									{
										currentBatterPos = -1;
									}
								}
							}
						}

						if ((currentIsHome == false && update.topInning == 0) ||
							(currentIsHome == true && update.topInning == 1))
						{
							if (event.battingTeamAction.length() > 0)
							{
								String[] players = event.battingTeamAction.split(",");
								for (int k=0; k<players.length; k++)
								{
									String[] playerVals = players[k].split(":");
									String playerGUID = playerVals[0];
									int position = Integer.parseInt(playerVals[1]);
									
									if (batterGUID.equalsIgnoreCase(playerGUID))
									{
										currentBatterPos = position;
									}
									else if (currentBatterPos == position)
									{
										currentBatterPos = -1;
									}
								}
							}
						}
					}
					else if (event.type.equalsIgnoreCase("SUB"))
					{
						String[] players = event.fieldingTeamAction.split(",");
						for (int k=0; k<players.length; k++)
						{
							String[] playerVals = players[k].split(":");
							String playerGUID = playerVals[0];
							int position = Integer.parseInt(playerVals[1]);
							
							if (batterGUID.equalsIgnoreCase(playerGUID))
								currentBatterPos = position;
							else if (currentBatterPos == position)
								currentBatterPos = -1;
						}

						players = event.battingTeamAction.split(",");
						for (int k=0; k<players.length; k++)
						{
							String[] playerVals = players[k].split(":");
							String playerGUID = playerVals[0];
							int position = Integer.parseInt(playerVals[1]);
							
							if (batterGUID.equalsIgnoreCase(playerGUID))
								currentBatterPos = position;
							else if (currentBatterPos == position)
								currentBatterPos = -1;
						}
					}
					// Current player is not null and they're batting!
					else if ((i > 0) && (currentBatterPos != -1))
					{
						UpdateRecord prevUpdate = updateList.get(i-1);
						// Home bats when the previous update has topInning 1, and the visitor bats
						// when it has 0. The batter is credited only when his position was the one
						// at bat.
						if ((currentIsHome == true && prevUpdate.topInning == 1 && currentBatterPos == prevUpdate.homeLineupPosAtBat) ||
							(currentIsHome == false && prevUpdate.topInning == 0 && currentBatterPos == prevUpdate.visitorLineupPosAtBat))
						{
							if (event.type.equalsIgnoreCase("LOC"))
							{
								// LOC always starts a new record, so a LOC after a result in the
								// same update adds a separate entry, while a LOC before the result
								// shares one. Unlike archiveHitLocations, results here are kept
								// even without a location.
								hitLocation = new PlayerGameBattingRecord();
								String[] eventVals = event.battingTeamAction.split(":");
								hitLocation.hitStrength = 1;
								hitLocation.hitType = 1;
								
								int xLoc = 0;
								int yLoc = 0;
								if (eventVals != null && eventVals.length > 0)
									xLoc = Integer.parseInt(eventVals[0]);
								if (eventVals != null && eventVals.length > 1)
									yLoc = Integer.parseInt(eventVals[1]);
								
								if (eventVals != null && eventVals.length > 2)
								{
									hitLocation.hitStrength = Integer.parseInt(eventVals[2]);
								}
								if (eventVals != null && eventVals.length > 3)
								{
									hitLocation.hitType = Integer.parseInt(eventVals[3]);
								}
								
								hitLocation.locX = xLoc;
								hitLocation.locY = yLoc;
								hitHistory.add(hitLocation);
							}
							else if ((!(event.type.equalsIgnoreCase("BT"))) &&
								(!(event.type.equalsIgnoreCase("1B"))) &&
								(!(event.type.equalsIgnoreCase("2B"))) &&
								(!(event.type.equalsIgnoreCase("GRD"))) &&
								(!(event.type.equalsIgnoreCase("3B")) &&
								 !(event.type.equalsIgnoreCase("IPHR"))) &&
								(!(event.type.equalsIgnoreCase("HR")) &&
								 !(event.type.equalsIgnoreCase("E")) &&
								 !(event.type.equalsIgnoreCase("FC")) &&
								 !(event.type.equalsIgnoreCase("SACBT")) &&
								 !(event.type.equalsIgnoreCase("SF")) &&
							     !(event.type.equalsIgnoreCase("SFE")) &&
							     !(event.type.equalsIgnoreCase("SACBTS")) &&
							     !(event.type.equalsIgnoreCase("SACBTSE"))))
							{
								// These codes record a non-hit result. Other codes that are not
								// balls in play add nothing.
								if ((event.type.equalsIgnoreCase("HBP")) ||
									(event.type.equalsIgnoreCase("BB")) ||
									(event.type.equalsIgnoreCase("IW")) ||
									(event.type.equalsIgnoreCase("CI")) ||
									(event.type.equalsIgnoreCase("DRTS")) ||
								    (event.type.equalsIgnoreCase("DTRS")) ||
									(event.type.equalsIgnoreCase("Kc")) ||
									(event.type.equalsIgnoreCase("Ks")) ||
									(event.type.equalsIgnoreCase("G")) ||
									(event.type.equalsIgnoreCase("FO")) ||
									(event.type.equalsIgnoreCase("LD")) ||
									(event.type.equalsIgnoreCase("BTO")) ||
									(event.type.equalsIgnoreCase("IF")) ||
									(event.type.equalsIgnoreCase("HBB")) ||
									(event.type.equalsIgnoreCase("DRTO")) ||
									(event.type.equalsIgnoreCase("RI")) ||
									(event.type.equalsIgnoreCase("LBP")) ||
									(event.type.equalsIgnoreCase("OFFINT")) ||
									(event.type.equalsIgnoreCase("XHR")) ||
									(event.type.equalsIgnoreCase("FANINT")) ||
									(event.type.equalsIgnoreCase("THRBAT")) ||
									(event.type.equalsIgnoreCase("BOTHEROUT")) ||
									(event.type.equalsIgnoreCase("OUTOFBOX")) ||
									(event.type.equalsIgnoreCase("OUTOFORDER")) ||
									(event.type.equalsIgnoreCase("WPS")))
								{
									if (hitLocation == null)
									{
										hitLocation = new PlayerGameBattingRecord();
										hitHistory.add(hitLocation);
									}
		
									hitLocation.isHit = 0;
									if ((event.type.equalsIgnoreCase("DRTO")) ||
										(event.type.equalsIgnoreCase("DTRS")) ||
										(event.type.equalsIgnoreCase("DRTS")))
									{
										hitLocation.type = "DTS";
									}
									else
									{
										hitLocation.type = event.type;
									}
			
									if ((!(event.type.equalsIgnoreCase("HBP"))) &&
										(!(event.type.equalsIgnoreCase("BB"))) &&
										(!(event.type.equalsIgnoreCase("IW"))) &&
										(!(event.type.equalsIgnoreCase("CI"))))
										hitLocation.atBats = 1;
								}
							}
							else
							{
								if (hitLocation == null)
								{
									hitLocation = new PlayerGameBattingRecord();
									hitHistory.add(hitLocation);
								}
	
								if ((event.type.equalsIgnoreCase("FC")) ||
									(event.type.equalsIgnoreCase("E")) ||
									(event.type.equalsIgnoreCase("SACBT")) ||
									(event.type.equalsIgnoreCase("SF")) ||
								    (event.type.equalsIgnoreCase("SFE")) ||
								    (event.type.equalsIgnoreCase("SACBTS")) ||
								    (event.type.equalsIgnoreCase("SACBTSE")))
									hitLocation.isHit = 2;
								else
									hitLocation.isHit = 1;
	
								hitLocation.type = event.type;
	
								if ((!(event.type.equalsIgnoreCase("SACBT"))) &&
									(!(event.type.equalsIgnoreCase("SF"))) &&
									(!(event.type.equalsIgnoreCase("SFE"))) &&
									(!(event.type.equalsIgnoreCase("SACBTS"))) &&
									(!(event.type.equalsIgnoreCase("SACBTSE"))))
								{
									hitLocation.atBats = 1;
								}
	
								if ((event.type.equalsIgnoreCase("BT")) ||
									(event.type.equalsIgnoreCase("1B")) ||
									(event.type.equalsIgnoreCase("2B")) ||
									(event.type.equalsIgnoreCase("GRD")) ||
									(event.type.equalsIgnoreCase("3B")) ||
									(event.type.equalsIgnoreCase("IPHR")) ||
									(event.type.equalsIgnoreCase("HR")))
									hitLocation.hits = 1;
							}
						}
					}
				}
			}
		}
		
		return hitHistory;
	}

	/**
	 * Only type "G" qualifies, compared case-sensitively here, unlike the other methods.
	 * fieldingTeamAction is split on "-". One fielder, as in "6", gives true. Two fielders give
	 * true unless the first is "3", so "6-3" is true and "3-1" is false. Three or more give true
	 * only when the last is "3", as in "5-4-3".
	 */
	public boolean shouldSwapOutNumber(EventRecord prevEvent, EventRecord groundBallEvent)
	{
		if (groundBallEvent == null)
		{
			return false;
		}
		
		String fieldingTeamAction = groundBallEvent.fieldingTeamAction;

		if (fieldingTeamAction == null)
		{
			return false;
		}
				
		if (!groundBallEvent.type.equals("G"))
		{
			return false;
		}
		
		String[] playersInvolved = fieldingTeamAction.split("-");
		int numPlayers = playersInvolved.length;
		
		// Only a string made of dashes, such as "-", splits into zero parts. An empty string gives
		// one part and returns true.
		if (numPlayers == 0)
		{
			return false;
		}
		
		if (numPlayers == 1)
		{
			return true;
		}
		else if (numPlayers == 2)
		{
			if (playersInvolved[0].equalsIgnoreCase("3"))
			{
				return false;
			}
			return true;
		}
		else
		{
			if (playersInvolved[numPlayers-1].equalsIgnoreCase("3"))
			{
				return true;
			}
			
			return false;
		}
	}

/*
 * A game with home and visitor team records and an ordered list of state updates. getScoreCardList
 * replays those updates into scorecards.
 */

    /**
     * Replays updates 1 to currentUpdateIndex into scorecard boxes, one per plate appearance plus
     * tie-break runners, appended to the home or visitor list. The output lists are only added to,
     * never cleared. Returns at once when there are no updates.
     */
    public void getScoreCardList( ArrayList<ScorecardBox> scorecardHomeList,  ArrayList<ScorecardBox> scorecardVisitorList,  ArrayList<ScorecardPlayer> scorecardHomePlayerList,  ArrayList<ScorecardPlayer> scorecardVisitorPlayerList){

        int i;
        int j;
        EventRecord event = null;
        EventRecord previousEvent = null;
        UpdateRecord update;
        UpdateRecord previousUpdate;
        String homePitcher;
        String visitorPitcher;
        String homePitcherNew;
        String visitorPitcherNew;
        int battingPos = 0;

        if (this.updateList.size() == 0) return;

        ArrayList<ScorecardBox> currentScorecardList = null;
        HashMap<String, String> homeLineup, visitorLineup;
        homeLineup = new HashMap<String, String>();
        visitorLineup = new HashMap<String, String>();
        ArrayList homeStarters = new ArrayList();
        ArrayList visitorStarters = new ArrayList();
        ArrayList<String> startingPitchers = new ArrayList<String>();
        // Two slots are seeded so the reads at index 0 (home) and 1 (visitor) below always find an
        // entry.
        startingPitchers.add("");
        startingPitchers.add("");

        // Fills the lineup maps, the starter lists and the starting pitchers. Without starters no
        // box can be built.
        if (!getScorecardStarters(scorecardHomePlayerList, scorecardVisitorPlayerList, homeLineup, visitorLineup, homeStarters, visitorStarters, startingPitchers)){
            // no starters available, nothing to build a scorecard from
            return;
        }

        boolean homeAllBatting = homeTeam.allPlayersBatting();
        boolean visitorAllBatting = visitorTeam.allPlayersBatting();
        homePitcher = startingPitchers.get(0);
        visitorPitcher = startingPitchers.get(1);

        // These are copies, so subs can change who holds a slot while the starter lists keep who
        // was last drawn there.
        ArrayList homeLineupWorking = new ArrayList();
        homeLineupWorking.addAll(homeStarters);
        ArrayList visitorLineupWorking = new ArrayList();
        visitorLineupWorking.addAll(visitorStarters);
        // Maps a lineup slot, as a string, to its latest box in the current half-inning.
        HashMap scorecardBoxList = new HashMap();
        HashMap<String, String> currentHomeRunners = new HashMap<String, String>();
        HashMap<String, String> currentVisitorRunners = new HashMap<String, String>();
        HashMap<String, String> previousHomeRunners = new HashMap<String, String>();
        HashMap<String, String> previousVisitorRunners = new HashMap<String, String>();
        boolean newPlay = true;
        ScorecardBox tempScorecardBox;

        // Slot of the last batter whose turn ended. 0 means none yet.
        int currentLineupPos = 0;
        int numberOfOuts = 0;
        tempScorecardBox = null;
        homePitcherNew = homePitcher;
        visitorPitcherNew = visitorPitcher;
        String fcBatter;
        String flySFFielder;
        int wpBalkFlag;
        int flySF;
        int flySFErrorFielded;
        int tpdp;
        int rbi;

        // Update 0 is only the starting state. Each step compares update i with i-1, so
        // currentUpdateIndex must be a valid index into updateList.
        for (i = 1; i < this.currentUpdateIndex+1; i++){

            update = this.updateList.get(i);
            previousUpdate = this.updateList.get(i-1);
            HashMap<String, String> currentRunners;
            HashMap<String, String> previousRunners;
            ArrayList currentStarters;
            ArrayList currentLineupWorking;
            HashMap<String, String> currentLineup;
            // The box and lineups are chosen from the previous update's half. topInning 0 means
            // the visitors are batting.
            if (previousUpdate.topInning == 0){
                battingPos = previousUpdate.visitorLineupPosAtBat;
                currentStarters = visitorStarters;
                currentRunners = currentVisitorRunners;
                previousRunners = previousVisitorRunners;
                currentLineupWorking = visitorLineupWorking;
                currentLineup = visitorLineup;
                currentScorecardList = scorecardVisitorList;
            } else {
                battingPos = previousUpdate.homeLineupPosAtBat;
                currentStarters = homeStarters;
                currentLineupWorking = homeLineupWorking;
                previousRunners = previousHomeRunners;
                currentScorecardList = scorecardHomeList;
                currentLineup = homeLineup;
                currentRunners = currentHomeRunners;
            }
            if (newPlay){
                // A new box is opened for each plate appearance unless the update starts with INN
                // or GE. An update with no events still gets one. When newPlay is false the
                // previous box stays current, so one at-bat can span several updates.
                if (update.eventList.size() <= 0 || !update.eventList.get(0).type.equalsIgnoreCase("INN") && !update.eventList.get(0).type.equalsIgnoreCase("GE")) {
                    // battingPos is read as a 1-based lineup slot.
                    tempScorecardBox = new ScorecardBox("", battingPos, previousUpdate.inning);
                    if (currentLineupWorking.size() != 0){
                        String previousBatter;
                        String currentBatter;
                        if (battingPos <= currentStarters.size()){
                            previousBatter = (String)currentStarters.get(battingPos - 1);
                        } else {
                            previousBatter = "";
                        }
                        if (battingPos <= currentLineupWorking.size()){
                            currentBatter = (String)currentLineupWorking.get(battingPos - 1);
                        } else {
                            currentBatter = "";
                        }
                        // currentStarters holds the batter last drawn in each slot, not the
                        // original starters. It is overwritten on a change so the batter change is
                        // flagged only on the first box after it.
                        if (!previousBatter.equalsIgnoreCase(currentBatter)){
                            tempScorecardBox.setBatterChange();
                            if (battingPos <= currentStarters.size()) currentStarters.set(battingPos - 1, currentBatter);
                        }
                    }
                    currentScorecardList.add(tempScorecardBox);
                    scorecardBoxList.remove("" + battingPos);
                    scorecardBoxList.put("" + battingPos, tempScorecardBox);
                }
            }
            String oldRunner;
            String newRunner;
            oldRunner = currentRunners.get("" + battingPos);
            newRunner = previousRunners.get("" + battingPos);
            // If nothing is recorded for this slot yet, it is seeded with the slot's batter. After
            // that, a different name in the current runner map flags a batter change and is
            // remembered. The current runner maps change only through the SUBOFF calls below.
            if (newRunner == null){
                if (battingPos - 1 < currentStarters.size()) previousRunners.put("" + battingPos, (String)currentStarters.get(battingPos - 1));
            } else if (oldRunner != null){
                if (!newRunner.equals(oldRunner)){
                    previousRunners.put("" + battingPos, oldRunner);
                    tempScorecardBox.setBatterChange();
                }
            }
            // Checked before this update's events run, so a pitcher set by SUB or SUBDEF shows on
            // the next box, not the one open during the sub. With the visitors batting, the home
            // pitcher is the one compared.
            if (previousUpdate.topInning == 0){
                if (!homePitcher.equalsIgnoreCase(homePitcherNew)){
                    tempScorecardBox.setPitcherChange();
                    homePitcher = homePitcherNew;
                }
            } else {
                if (!visitorPitcher.equalsIgnoreCase(visitorPitcherNew)){
                    tempScorecardBox.setPitcherChange();
                    visitorPitcher = visitorPitcherNew;
                }
            }
            // These flags link events inside one update only, such as an FC to later force or tag
            // outs, or SF and BK to later advances. They are reset before each update's events.
            fcBatter = "";
            flySFFielder = "";
            wpBalkFlag = 0;
            flySF = 0;
            flySFErrorFielded = 0;
            tpdp = 0;
            rbi = 0;
            for (j = 0; j < update.eventList.size(); j ++){
                event = (EventRecord) update.eventList.get(j);
                if (j > 0){
                    previousEvent = (EventRecord) update.eventList.get(j - 1);
                } else {
                    previousEvent = null;
                }
                String actionType = event.type;
                // GS carries nothing for the scorecard and is skipped before any parsing.
                if (actionType.equalsIgnoreCase("GS")){
                    continue;
                }
                if (event.type.equalsIgnoreCase("LOC")) {
                int startX = 0;
                int startY = 0;
                int inZoneSpeed = -1;
                int outZoneSpeed = -1;
                    // The action is "x:y:inZoneSpeed:outZoneSpeed". Missing parts default to 0, 0,
                    // -1 and -1. Example: "120:85" gives a location of 120,85 with both speeds -1.
                    // A non-numeric part throws, since it is not caught here.
                    String[] items = event.battingTeamAction.split(":");
                    if (items != null&& items.length >0) {
                        startX = Integer.parseInt(items[0]);
                    }
                    if (items != null&& items.length >1) {
                        startY = Integer.parseInt(items[1]);
                    }
                    if (items != null&& items.length >2) {
                        inZoneSpeed = Integer.parseInt(items[2]);
                    }
                    if (items != null&& items.length >3) {
                        outZoneSpeed = Integer.parseInt(items[3]);
                    }
                        tempScorecardBox.setHitLocation(startX, startY);
                        tempScorecardBox.setHitStrength(inZoneSpeed, outZoneSpeed);

                }else if (event.type.equalsIgnoreCase("GE")){
                    // Ends the inning on the box of the last batter whose turn ended. If there is
                    // none, for example with currentLineupPos still 0, the failure is swallowed.
                    try{
                        ((ScorecardBox)scorecardBoxList.get("" + currentLineupPos)).setEndInning();
                    } catch(Exception e){}
                } else if (event.type.equalsIgnoreCase("LINEUP")){

                } else if (event.type.equalsIgnoreCase("INN")){

                } else if (event.type.equalsIgnoreCase("SUBOFF")){
                    ArrayList<ScorecardPlayer> fieldingTeam = null;
                    ArrayList<ScorecardPlayer> battingTeam = null;
                    HashMap<String, String> fieldingRunners = null;
                    HashMap<String, String> battingRunners = null;
                    HashMap<String, String> fieldingLineup = null;
                    HashMap<String, String> battingLineup = null;
                    // Substitution events pick sides from the current update's half, not the
                    // previous one. A sub in the update that flips the half-inning is applied to
                    // the teams of the new half.
                    if (update.topInning == 0){
                        fieldingTeam = scorecardHomePlayerList;
                        battingTeam = scorecardVisitorPlayerList;
                        fieldingRunners = currentHomeRunners;
                        battingRunners = currentVisitorRunners;
                        fieldingLineup = homeLineup;
                        battingLineup = visitorLineup;
                    } else {
                        battingTeam = scorecardHomePlayerList;
                        fieldingTeam = scorecardVisitorPlayerList;
                        battingRunners = currentHomeRunners;
                        fieldingRunners = currentVisitorRunners;
                        battingLineup = homeLineup;
                        fieldingLineup = visitorLineup;
                    }
                    // The return value is ignored here. Only SUBDEF reads the pitcher it returns.
                    addToSCPList(event.fieldingTeamAction, fieldingTeam, fieldingLineup, update.inning, true, fieldingRunners);
                    addToSCPList(event.battingTeamAction, battingTeam, battingLineup, update.inning, true, battingRunners);
                } else if (event.type.equalsIgnoreCase("SUBDEF")){
                    ArrayList<ScorecardPlayer> fieldingTeam = null;
                    ArrayList<ScorecardPlayer> battingTeam = null;
                    HashMap<String, String> fieldingLineup = null;
                    HashMap<String, String> battingLineup = null;
                    if (update.topInning == 0){
                        fieldingTeam = scorecardHomePlayerList;
                        battingTeam = scorecardVisitorPlayerList;
                        fieldingLineup = homeLineup;
                        battingLineup = visitorLineup;
                    } else {
                        battingTeam = scorecardHomePlayerList;
                        fieldingTeam = scorecardVisitorPlayerList;
                        battingLineup = homeLineup;
                        fieldingLineup = visitorLineup;
                    }
                    String fieldingCurrentPitcher = addToSCPList(event.fieldingTeamAction, fieldingTeam, fieldingLineup, update.inning, false, null);
                    // A non-empty result becomes that side's pending pitcher. With topInning 0 the
                    // fielding side is home.
                    if (fieldingCurrentPitcher.length() > 0){
                        if (update.topInning == 0){
                            homePitcherNew = fieldingCurrentPitcher;
                        } else {
                            visitorPitcherNew = fieldingCurrentPitcher;
                        }
                    }
                    String battingCurrentPitcher = addToSCPList(event.battingTeamAction, battingTeam, battingLineup, update.inning, false, null);
                    if (battingCurrentPitcher.length() > 0){
                        if (update.topInning == 0){
                            visitorPitcherNew = battingCurrentPitcher;
                        } else {
                            homePitcherNew = battingCurrentPitcher;
                        }
                    }
                } else if (event.type.equalsIgnoreCase("SUB")){

                    // fielding team first
                    String working[] = event.fieldingTeamAction.split(",");
                    ScorecardPlayer tempPlayer;
                    ScorecardPlayer teamPlayer;
                    HashMap teamLineup = new HashMap<String, ScorecardPlayer>();
                    ArrayList players;
                    boolean allPlayersBatting;
                    ArrayList workingLineup;
                    HashMap<String, String> subLineup;
                    if (update.topInning == 0){
                        players = scorecardHomePlayerList;
                        allPlayersBatting = homeAllBatting;
                        subLineup = homeLineup;
                        workingLineup = homeLineupWorking;
                    } else {
                        players = scorecardVisitorPlayerList;
                        allPlayersBatting = visitorAllBatting;
                        workingLineup = visitorLineupWorking;
                        subLineup = visitorLineup;
                    }

                    // Each item is "name:lineupSlot:credit", and all three parts must be present
                    // and numeric. Credit 1 makes that player the side's new pitcher. A slot
                    // outside 1 to size does not touch the working lineup.
                    for (int k = 0; k < working.length; k++){
                        String playerItem[] = working[k].split(":");
                        String playerName = playerItem[0];
                        int playerPosition = Integer.parseInt(playerItem[1]);
                        int playerCredit = Integer.parseInt(playerItem[2]);
                        if (update.topInning == 0){
                            if (playerCredit == 1) homePitcherNew = playerName;
                        } else {
                            if (playerCredit == 1) visitorPitcherNew = playerName;
                        }
                        if (playerPosition > 0 && playerPosition <= workingLineup.size() && !allPlayersBatting){
                            // allPlayersBatting means it doesn't track a specific lineup
                            workingLineup.set(playerPosition - 1, playerName);
                        }
                        String currentPlayerDetails = subLineup.get(playerName);
                        // Only names found in the lineup map produce a player entry. The map
                        // value's first field is read as the number and the second as the
                        // position.
                        if (currentPlayerDetails != null){ String[] details = currentPlayerDetails.split(":");
                            int number = Integer.parseInt(details[0]);
                            String position = details[1];
                            teamPlayer = new ScorecardPlayer(position, playerName, playerPosition, number, ""+playerCredit, update.inning );
                            if (allPlayersBatting){
                                // temporary player get positioned in order after  the sub is determined
                                teamLineup.put(playerName, teamPlayer);
                            } else {
                                players.add(teamPlayer);
                            }
                        }
                    }
                    // sort out teamLineup to add in the correct players in order
                    if (allPlayersBatting){
                        for (int p = 0; p < workingLineup.size(); p++){
                            tempPlayer = (ScorecardPlayer)teamLineup.get(workingLineup.get(p));
                            if (tempPlayer != null){
                                tempPlayer.setBattingPosition(p+1);
                                players.add(tempPlayer);
                            }
                        }
                    }
                    // The same map is reused for the batting team, so it must be emptied first.
                    teamLineup.clear();

                    // batting team
                    working = event.battingTeamAction.split(",");
                    if (update.topInning == 0){
                        players = scorecardVisitorPlayerList;
                        allPlayersBatting = visitorAllBatting;
                        workingLineup = visitorLineupWorking;
                        subLineup = visitorLineup;
                    } else {
                        players = scorecardHomePlayerList;
                        allPlayersBatting = homeAllBatting;
                        subLineup = homeLineup;
                        workingLineup = homeLineupWorking;
                    }

                    for (int k = 0; k < working.length; k++){
                        String playerItem[] = working[k].split(":");
                        String playerName = playerItem[0];
                        int playerPosition = Integer.parseInt(playerItem[1]);
                        int playerCredit = Integer.parseInt(playerItem[2]);
                        if (update.topInning == 0){
                            if (playerCredit == 1) visitorPitcherNew = playerName;
                        } else {
                            if (playerCredit == 1) homePitcherNew = playerName;
                        }
                        if (playerPosition > 0 && playerPosition <= workingLineup.size() && !allPlayersBatting){
                            // allPlayersBatting means it doesn't track a specific lineup
                            workingLineup.set(playerPosition - 1, playerName);
                        }
                        String currentPlayerDetails = subLineup.get(playerName);
                        if (currentPlayerDetails != null){ String[] details = currentPlayerDetails.split(":");
                            int number = Integer.parseInt(details[0]);
                            String position = details[1];
                            teamPlayer = new ScorecardPlayer(position, playerName, playerPosition, number, ""+playerCredit, update.inning );
                            if (allPlayersBatting){
                                teamLineup.put(playerName, teamPlayer);
                            } else {
                                players.add(teamPlayer);
                            }
                        }
                    }
                    // sort out teamLineup to add in the correct players in order
                    if (allPlayersBatting){
                        for (int p = 0; p < workingLineup.size(); p++){
                            tempPlayer = (ScorecardPlayer)teamLineup.get(workingLineup.get(p));
                            if (tempPlayer != null){
                                tempPlayer.setBattingPosition(p+1);
                                players.add(tempPlayer);
                            }
                        }
                    }
                    teamLineup.clear();

                } else {
                    // battingTeamAction is "lineupSlot:base". A part that is missing or not a
                    // number leaves -1, and no box is keyed "-1". Events that null-check their box
                    // are then ignored.
                    int mainBattingPos = -1;
                    int runnerBase = -1;
                    String[] items = event.battingTeamAction.split(":");
                    if (items != null && items.length >0) {
                        try {
                            mainBattingPos = Integer.parseInt(items[0]);
                        } catch (Exception e){}
                    }
                    if (items != null && items.length >1) {
                        try {
                            runnerBase = Integer.parseInt(items[1]);
                        } catch (Exception e){}
                    }

                    if (event.type.equalsIgnoreCase("B") || event.type.equalsIgnoreCase("Bi")){
                        tempScorecardBox.addPitch("B");
                    } else if (event.type.equalsIgnoreCase("S") || event.type.equalsIgnoreCase("Sc")){
                        tempScorecardBox.addPitch("L");
                    } else if (event.type.equalsIgnoreCase("Ss")){
                        tempScorecardBox.addPitch("S");
                    } else if (event.type.equalsIgnoreCase("F")){
                        tempScorecardBox.addPitch("F");
                    } else if (event.type.equalsIgnoreCase("Kc")){
                        tempScorecardBox.setStrikeoutLooking();
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        // currentLineupPos follows the last batter whose turn ended. GE and the
                        // half-inning change mark the end of inning on that box.
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("Ks")){
                        tempScorecardBox.setStrikeoutSwinging();
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("SKIPOUT")){
                        // batter was skipped in the order and is now out
                        tempScorecardBox.setOutSkippedBatter();
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("SKIP")){
                        // batter was skipped in the order
                        tempScorecardBox.setSkippedBatter();
                    } else if (event.type.equalsIgnoreCase("BB")){
                        tempScorecardBox.setWalk();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("IW")){
                        tempScorecardBox.setIntentionalWalk();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("BT")){
                        tempScorecardBox.setBuntSingle();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("1B")){
                        tempScorecardBox.setSingle();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("2B")){
                        tempScorecardBox.setDouble();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("GRD")){
                        tempScorecardBox.setGroundRuleDouble();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("3B")){
                        tempScorecardBox.setTriple();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("HR")){
                        tempScorecardBox.setHomerun();
                        tempScorecardBox.addRBI();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("IPHR")){
                        tempScorecardBox.setHomerunInPark();
                        tempScorecardBox.addRBI();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("CI")){
                        tempScorecardBox.setCatcherInterference();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("LD")){
                        tempScorecardBox.setLineDrive(event.fieldingTeamAction);
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("IF")){
                        tempScorecardBox.setInfieldFly(event.fieldingTeamAction);
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("FO")){
                        tempScorecardBox.setFlyOut(event.fieldingTeamAction);
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("G")){
                        tempScorecardBox.setGroundOut(event.fieldingTeamAction);
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("SF")){
                        flySFFielder = event.fieldingTeamAction;
                        tempScorecardBox.setFlyOut(event.fieldingTeamAction);
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                        flySF = 1;
                    } else if (event.type.equalsIgnoreCase("SFE")){
                        flySFFielder = event.fieldingTeamAction;
                        tempScorecardBox.onBaseByError(1,event.fieldingTeamAction);
                        currentLineupPos = battingPos;
                        flySFErrorFielded = 1;
                    } else if (event.type.equalsIgnoreCase("E")){
                        // Error -- on base
                        tempScorecardBox.onBaseByError(1,event.fieldingTeamAction);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("SACBTS")){
                        tempScorecardBox.setSacBuntSafe(event.fieldingTeamAction);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("SACBTSE")){
                        tempScorecardBox.setSacBuntSafeError(event.fieldingTeamAction);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("SACBT")){
                        tempScorecardBox.setSacBunt(event.fieldingTeamAction);
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("BTO")){
                        tempScorecardBox.setBuntForOut(event.fieldingTeamAction);
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("HBP")){
                        tempScorecardBox.setHitByPitch();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("DRTS")){
                        tempScorecardBox.setDroppedThirdStrikePassedBall();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("DTRS")){
                        tempScorecardBox.setDroppedThirdStrikePassedBall();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("WPS")){
                        tempScorecardBox.setDroppedThirdStrikeWildPitch();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("DRTO")){
                        // Runner events mark the box of the slot named in the event, the box where
                        // that runner batted. Outs that end the batter's turn are numbered on the
                        // current box.
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setDroppedThirdStrikeBatterOut(event.fieldingTeamAction);
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("HBB")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setHitByBall(runnerBase, battingPos);
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("MISS")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            // For runner-only outs the count rises only when the runner's box is
                            // found, so a missing box leaves the out total unchanged.
                            scoreBox.setMissedBase(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("DI")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advanceOnDefensiveIndifference(runnerBase, battingPos);
                        }
                    } else if (event.type.equalsIgnoreCase("DEFINT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advanceOnDefensiveInterference(runnerBase, battingPos, event.fieldingTeamAction);
                        }
                    } else if (event.type.equalsIgnoreCase("OTT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advanceOnTheThrow(runnerBase, battingPos);
                        }
                    } else if (event.type.equalsIgnoreCase("FANINT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setOutByFanInterference();
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("OFFINT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setOutByOffensiveInterference();
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("BK")||event.type.equalsIgnoreCase("IP")){
                        // Only sets the flag. The runners are moved by the ADV or HLD events that
                        // follow.
                        wpBalkFlag = 1;
                    } else if (event.type.equalsIgnoreCase("RI")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setRunnerInterference(runnerBase, battingPos);
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("RIR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setRunnerInterference(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("HBBR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        scoreBox.setHitByBall(runnerBase, battingPos);
                        numberOfOuts++;
                        scoreBox.setOutNumber(numberOfOuts);
                    } else if (event.type.equalsIgnoreCase("THRBAT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        scoreBox.setOutByThrownBat();
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("FC")){
                        tempScorecardBox.setFieldersChoice();
                        currentLineupPos = battingPos;
                        fcBatter = event.fieldingTeamAction;
                    } else if (event.type.equalsIgnoreCase("HLD") && runnerBase != 4){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setHeldUp(runnerBase, battingPos);
                        }
                    } else if (event.type.equalsIgnoreCase("ADV")||event.type.equalsIgnoreCase("HLD")){
                        // After BK or IP earlier in the same update, advances are drawn as balk
                        // advances and earn no RBI or sac fly. The balk event must come before the
                        // ADV events in the list.
                        if (wpBalkFlag == 0){
                            ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                            if (scoreBox != null){
                                scoreBox.advanceByBatter(runnerBase, battingPos);
                            }
                            // base 4 is treated as scoring. The first runner to score after SF or
                            // SFE turns the box into a sac fly. The flag is then cleared, so only
                            // one sac fly is recorded per update.
                            if (flySF==1 && runnerBase == 4 && battingPos != -1) {
                                tempScorecardBox.setSacFly(flySFFielder);
                                flySF=0;
                            }
                            if (flySFErrorFielded==1 && runnerBase == 4 && battingPos != -1){
                                tempScorecardBox.setSacFlyWithError(flySFFielder);
                                flySFErrorFielded=0;
                            }
                            if (runnerBase == 4 && battingPos != -1 && tpdp == 0) {
                                rbi++;
                                tempScorecardBox.addRBI();
                            }
                        } else {
                            ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                            if (scoreBox != null){
                                scoreBox.advancedByBalk(runnerBase, battingPos);
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("PK")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setPickedOff(runnerBase, battingPos, event.fieldingTeamAction);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("BOTHEROUT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setOutByBatterOther();
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("ROTHEROUT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setRunningOther(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("LBPR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setLeftBasePath(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("LBP")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setLeftBasePath(runnerBase, battingPos);
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("LBER")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setLeftBaseEarly(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("XHR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setLeftBasePath(runnerBase, battingPos);
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("FOR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setForceOut(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                            // If an FC was recorded earlier in this update and this out names no
                            // fielder, it is redrawn as a fielder's choice out with the FC's
                            // fielding action.
                            if (fcBatter.length() != 0 && event.fieldingTeamAction.length() == 0){
                                scoreBox.setOutByFieldersChoice(runnerBase, battingPos, fcBatter);
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("COURTESY")){
                        String working[] = event.battingTeamAction.split(":");
                        int courtesyBase = 0;
                        int runnerLineupPos = Integer.parseInt(working[0]);
                        // The courtesy runner's slot is the first field of their lineup entry, the
                        // same field SUB reads as the player number. If the name is not in the
                        // lineup it stays -1.
                        String courtesyRunner = currentLineup.get(working[1]);
                        int courtesyRunnerLineupPos = -1;
                        if (courtesyRunner != null){
                            String courtesyRunnerItems[] = courtesyRunner.split(":");
                            courtesyRunnerLineupPos = Integer.parseInt(courtesyRunnerItems[0]);
                        }
                        // The base comes from where the runner's slot stands in this update. A
                        // later match wins, and 0 means the slot is on no base.
                        if (update.lineupPosOnFirst == runnerLineupPos) courtesyBase = 1;
                        if (update.lineupPosOnSecond == runnerLineupPos) courtesyBase = 2;
                        if (update.lineupPosOnThird == runnerLineupPos) courtesyBase = 3;
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        // mainBattingPos was parsed from the same first field as runnerLineupPos,
                        // so this null check guards the box that is read next.
                        if (scoreBox != null){
                            ((ScorecardBox)scorecardBoxList.get(""+runnerLineupPos)).setCourtesyRunner(courtesyBase, courtesyRunnerLineupPos);
                        }
                    } else if (event.type.equalsIgnoreCase("DP")){
                        tempScorecardBox.setTouchPrefix("DP");
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setForceOut(runnerBase, battingPos);
                            // When true, the two outs are swapped between boxes. Example: outs at
                            // 0, a "G" gives the batter out 1. The DP then gives the runner 1 and
                            // moves the batter's box to 2. Otherwise the runner just takes the
                            // next number.
                            if (shouldSwapOutNumber(event, previousEvent)){
                                scoreBox.setOutNumber(numberOfOuts);
                                numberOfOuts++;
                                tempScorecardBox.setOutNumber(numberOfOuts);
                            } else {
                                numberOfOuts++;
                                scoreBox.setOutNumber(numberOfOuts);
                            }
                        }
                        // if the batter earned an RBI, take it off them
                        for (int p = 0; p < rbi; p++) tempScorecardBox.removeRBI();
                        tpdp = 1;
                        rbi = 0;
                    } else if (event.type.equalsIgnoreCase("TP")){
                        tempScorecardBox.setTouchPrefix("TP");
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setForceOut(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("FCR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        // Uses the FC's fielding action when one was seen in this update,
                        // otherwise this event's own.
                        if (fcBatter.length() == 0) fcBatter = event.fieldingTeamAction;
                        if (scoreBox != null){
                            scoreBox.setOutByFieldersChoice(runnerBase, battingPos, fcBatter);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("AE")){
                        tempScorecardBox.setAssignedError(event.fieldingTeamAction);
                    } else if (event.type.equalsIgnoreCase("CSERR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advanceOnError(runnerBase, battingPos, event.fieldingTeamAction);
                        }
                    } else if (event.type.equalsIgnoreCase("SE")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advanceOnError(runnerBase, battingPos, event.fieldingTeamAction);
                        }
                    } else if (event.type.equalsIgnoreCase("CS")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setCaughtStealing(runnerBase, battingPos, event.fieldingTeamAction);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("SB")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setStolenBase(runnerBase, battingPos);
                        }
                    } else if (event.type.equalsIgnoreCase("PASSRUN")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setPassedRunner(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("HESITATE")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setHesitate(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("ROFFINT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setRunningOffensiveInterference(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("OUTOFBOX")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setOutByOutofBox();
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("OUTOFORDER")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setOutByOutofOrder();
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("WP")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advancedByWildPitch(runnerBase, battingPos);
                        }
                    } else if (event.type.equalsIgnoreCase("PB")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advancedByPassedBall(runnerBase, battingPos);
                        }
                    } else if (event.type.equalsIgnoreCase("OOP")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advanceOnBallOutOfPlay(runnerBase, battingPos);
                        }
                    } else if (event.type.equalsIgnoreCase("TOR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setTagOut(runnerBase, battingPos, event.fieldingTeamAction);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                            if (fcBatter.length() != 0 && event.fieldingTeamAction.length() == 0){
                                scoreBox.setOutByFieldersChoice(runnerBase, battingPos, fcBatter);
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("TIEBREAKER")){
                        int tieBreakBatter = 0;
                        int tieBreakFirst = 0;
                        int tieBreakSecond = 0;
                        int tieBreakThird = 0;
                        // The format is "batter,first,second,third" as lineup slots, with 0 for an
                        // empty base. Example: "4,3,0,0" places slot 3 on first. An empty action
                        // takes the bases from this update.
                        if (event.battingTeamAction != null && event.battingTeamAction.length() != 0){
                            // batter, then the runners on first, second and third
                            String tieBreakers[] = event.battingTeamAction.split(",");
                            if (tieBreakers.length > 0) tieBreakBatter = Integer.parseInt(tieBreakers[0]);
                            if (tieBreakers.length > 1) tieBreakFirst = Integer.parseInt(tieBreakers[1]);
                            if (tieBreakers.length > 2) tieBreakSecond = Integer.parseInt(tieBreakers[2]);
                            if (tieBreakers.length > 3) tieBreakThird = Integer.parseInt(tieBreakers[3]);
                        } else {
                            tieBreakFirst = update.lineupPosOnFirst;
                            tieBreakSecond = update.lineupPosOnSecond;
                            tieBreakThird = update.lineupPosOnThird;
                            if (update.topInning == 0){
                                tieBreakBatter = update.visitorLineupPosAtBat;
                            } else {
                                tieBreakBatter = update.homeLineupPosAtBat;
                            }
                        }

                        if (tieBreakFirst != 0){
                            // Each placed runner gets a fresh box that replaces its slot's entry.
                            // Later advances for that slot are then drawn on the tie-break box.
                            ScorecardBox tieBreakBox = new ScorecardBox("", tieBreakFirst, update.inning);
                            tieBreakBox.setTieBreakerRunner(1);
                            currentScorecardList.add(tieBreakBox);
                            scorecardBoxList.remove(""+tieBreakFirst);
                            scorecardBoxList.put(""+tieBreakFirst, tieBreakBox);
                        }
                        if (tieBreakSecond != 0){
                            ScorecardBox tieBreakBox = new ScorecardBox("", tieBreakSecond, update.inning);
                            tieBreakBox.setTieBreakerRunner(2);
                            currentScorecardList.add(tieBreakBox);
                            scorecardBoxList.remove(""+tieBreakSecond);
                            scorecardBoxList.put(""+tieBreakSecond, tieBreakBox);
                        }
                        if (tieBreakThird != 0){
                            ScorecardBox tieBreakBox = new ScorecardBox("", tieBreakThird, update.inning);
                            tieBreakBox.setTieBreakerRunner(3);
                            currentScorecardList.add(tieBreakBox);
                            scorecardBoxList.remove(""+tieBreakThird);
                            scorecardBoxList.put(""+tieBreakThird, tieBreakBox);
                        }
                    }
                }

            }
            newPlay = true;
            // A new play starts only when the half or either team's batting slot changed.
            // Otherwise the next update keeps adding to the same box.
            if (previousUpdate.topInning == update.topInning && update.homeLineupPosAtBat == previousUpdate.homeLineupPosAtBat && update.visitorLineupPosAtBat == previousUpdate.visitorLineupPosAtBat){
                newPlay = false;
            }

            // Half-inning change. Box keys are bare lineup slots shared by both teams, so the map
            // must be cleared here. Otherwise runner events in the next half would find the other
            // team's boxes. The last batter's box is marked first, while the key still resolves;
            // outs and currentLineupPos restart at 0.
            if (previousUpdate.topInning != update.topInning) {
                ScorecardBox lastBox = (ScorecardBox)scorecardBoxList.get(""+currentLineupPos);
                if (lastBox != null){
                    lastBox.setEndInning();
                }
                scorecardBoxList.clear();
                numberOfOuts = 0;
                currentLineupPos = 0;
            }
        }
    }

    public boolean getScorecardStarters(ArrayList<ScorecardPlayer> homeBatting, ArrayList<ScorecardPlayer> visitingBatting, HashMap<String, String> homeIdNumbers, HashMap<String, String> visitingIdNumbers, ArrayList<String> homeLineup, ArrayList<String> visitingLineup, ArrayList<String> startingPitchers)
    {
    	boolean ret = true;

        // Version 2 is set before the scan so that any SUB event in update #0 can lower it to 1
        // afterwards.
        Scorecard.setVersion(2);

        // Use the first update record (update #0)
        UpdateRecord u = updateList.get(0);

        // updateList must hold at least one record, since get(0) throws on an empty list.
        if(u == null)
        {
            ret = false;
        }
        else
        {
            if(u.eventList != null)
            {
                // Only walk through the list once to find the starters - or the start of game record
                for(int i = 0; i < u.eventList.size(); ++i)
                {
                    EventRecord r = (EventRecord)u.eventList.get(i);

                    if(r.type.equalsIgnoreCase("GS"))
                    {
                    }
                    // Each LINEUP event appends both teams' rosters again, so the output lists are
                    // expected to start empty.
                    if(r.type.equalsIgnoreCase("LINEUP"))
                    {
                    	// Home team lineup is first
                        String lineup = homeTeam.getLineupAsString(true); 
                        
                        // Each comma-separated entry has colon fields: 1 player id, 2 static
                        // lineup number, 3 position, 4 starter flag, 5 name. For example
                        // "x:17:3:6:1:Smith" gives id 17, lineup 3, position 6, starting. Fewer
                        // than six fields or a non-numeric field throws.
                        String listOfPlayers[] = lineup.split(",");
                        
                        int starterCount = 0;

                        for(int index = 0; index < listOfPlayers.length; ++index)
                        {
                        	String positionPlayer[] = listOfPlayers[index].split(":");
                        
                        	String playerId = positionPlayer[1];
                        	int staticLineupNumber = Integer.parseInt(positionPlayer[2]);
                            int position = Integer.parseInt(positionPlayer[3]);
	                        String starterFlag = positionPlayer[4];
                        	
                        	String name = positionPlayer[5];
                        	
                        	int sfl = Integer.parseInt(starterFlag);
                        	// Flags 1 and 2 both count as starting. Any other value puts the
                        	// player on the roster only.
                        	boolean isStarting = ((sfl == 1) || (sfl == 2));
                        	
	                        if(isStarting == true)
	                        {
	                        	if(position == 1)
	                        	{
	                        		// startingPitchers must already have at least two slots: 0 is
	                        		// home, 1 is visiting. A later starter at position 1
	                        		// overwrites an earlier one.
	                        		startingPitchers.set(0, playerId);
	                        	}
	                        	// Batting order runs 1..n in lineup-string order, apart from the
	                        	// static lineup number.
	                        	++starterCount;
	                        	homeBatting.add(new ScorecardPlayer(name, playerId, starterCount, staticLineupNumber, "" + position, 1));
	                        }
                        	// Every player goes into the lineup and id map, starter or not. The
                        	// map value looks like "3:Smith", and a repeated id replaces the
                        	// earlier value.
                        	homeLineup.add(playerId);
                        	
                        	homeIdNumbers.put(playerId, staticLineupNumber + ":" + name);
                        }

                      	// Visiting team lineup is second
                        lineup = visitorTeam.getLineupAsString(true); 
                        listOfPlayers = lineup.split(",");
                        
                        starterCount = 0;

                        for(int index = 0; index < listOfPlayers.length; ++index)
                        {
                        	String positionPlayer[] = listOfPlayers[index].split(":");

                    		String playerId = positionPlayer[1];
                    		int staticLineupNumber = Integer.parseInt(positionPlayer[2]);
                            int position = Integer.parseInt(positionPlayer[3]);
	                        String starterFlag = positionPlayer[4];
                        	
                        	String name = positionPlayer[5];
                        	
                        	int sfl = Integer.parseInt(starterFlag);
                        	boolean isStarting = ((sfl == 1) || (sfl == 2));

	                        if(isStarting == true)
	                        {
	                        	if(position == 1)
	                        	{
	                        		startingPitchers.set(1, playerId);
	                        	}
	                        	++starterCount;
	                        	visitingBatting.add(new ScorecardPlayer(name, playerId, starterCount, staticLineupNumber, "" + position, 1));
	                        }
                        	visitingLineup.add(playerId);
                        	visitingIdNumbers.put(playerId, staticLineupNumber + ":" + name);
                        }
                    }
                    if(r.type.equalsIgnoreCase("SUB"))
                    {
                        Scorecard.setVersion(1);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Adds home score, visitor score, then "F" or the inning. If there is no current update (index
     * -1), nothing is added.
     */
    public void getScore(ArrayList scores)
    {
    	// If there isn't an active update, get out of here
        if(currentUpdateIndex == -1)
        {
            return;
        }

        UpdateRecord r = updateList.get(currentUpdateIndex);

        scores.add(r.homeScore + "");
        scores.add(r.visitorScore + "");
        boolean gameEndEventFound = false;
        // A GE event anywhere in the current update marks the game final.
        for(int i = 0; i < r.eventList.size(); ++i)
        {
        	EventRecord er = (EventRecord)r.eventList.get(i);
            if(er.type.equalsIgnoreCase("GE"))
            {
                gameEndEventFound = true;
            }
        }

        if(gameEndEventFound == true)
        {
            scores.add("F");
        }
        else
        {
            scores.add(r.inning + "");
        }
    }

    /**
     * Passes -1 for lastPitch and lastRun.
     */
    public String getPitchByPitchText(int updateNumber, HashMap jerseyNumbers, ArrayList nameLookup)
    {
    	ArrayList buffers = new ArrayList(); 
    	getPitchByPitchText(updateNumber, jerseyNumbers, nameLookup, buffers, null, -1, -1);
    
    	StringBuilder sb = new StringBuilder(8192);
    
    	for(int i = 0; i < buffers.size(); ++i)
    	{
    		String s = (String)buffers.get(i);
    		sb.append(s);
    	}
    	buffers.clear();
    
    	return sb.toString();
    }

    public String getPitchByPitchText(int updateNumber, HashMap jerseyNumbers, ArrayList nameLookup, int lastPitch, int lastRun)
    {
    	ArrayList buffers = new ArrayList(); 
    	getPitchByPitchText(updateNumber, jerseyNumbers, nameLookup, buffers, null, lastPitch, lastRun);

    	StringBuilder sb = new StringBuilder(8192);

    	for(int i = 0; i < buffers.size(); ++i)
    	{
    		String s = (String)buffers.get(i);
        	sb.append(s);
    	}
    	buffers.clear();

    	return sb.toString();
    }

    public void getPitchByPitchText(int updateNumber, HashMap jerseyNumbers, ArrayList nameLookup, ArrayList eventRecords, ArrayList eventTags, int lastPitch, int lastRun)
    {
        UpdateRecord u = updateList.get(updateNumber);

        if(u == null)
        {
        }
        else
        {
            if(u.eventList != null)
            {
                // -1 means no location. A LOC event sets the location for every following event
                // until the next LOC.
                int xL = -1;
                int yL = -1;

                for(int i = 0; i < u.eventList.size(); ++i)
                {
                    EventRecord r = (EventRecord) u.eventList.get(i);

                    // LOC events produce no text of their own.
                    if(r.type.equalsIgnoreCase("LOC"))
                    {
                        String[] bits = r.battingTeamAction.split(":");

                        if(bits.length > 3)
                        {
                            xL = Integer.parseInt(bits[2]);
                            yL = Integer.parseInt(bits[3]);
                        }
                    }
                    else
                    {
                        String text = getPitchByPitchText(updateNumber, r, jerseyNumbers, nameLookup, xL, yL);
                        // Events that yield empty text are left out.
                        if(text.length() != 0)
                        {
                            eventRecords.add(text);
                        }
                    }
                }
            }
        }
    }

    /**
     * Strength 0 gives soft, 2 gives hard, any other value medium. Depth 0 gives grounder, 2 pop
     * up, 3 fly ball, any other value line drive. For example (2, 3) gives "hard fly ball".
     */
    public String getHitText(int strength, int depth)
    {
        String response = null; 

        if(strength == 0)
        {
            response = "soft ";
        }
        else if(strength == 2)
        {
            response = "hard ";
        }
        else
        {
            response = "medium ";
        }

        if(depth == 0)
        {
            response += "grounder";
        }
        else if(depth == 2)
        {
            response += "pop up";
        }
        else if(depth == 3)
        {
            response += "fly ball";
        }
        else
        {
            response += "line drive";
        }

        return response;
    }

    /**
     * Called without a location, so x and y are -1.
     */
    public String getPitchByPitchText(int updateNumber, EventRecord r, HashMap jerseyNumbers, ArrayList nameLookup)
    {
        return getPitchByPitchText(updateNumber, r, jerseyNumbers, nameLookup, -1, -1);
    }

/*
 * Data wrapper for a game schedule/score records.
 */

	/**
	 * Builds one line of play-by-play text for the update at index, using the given event and the
	 * previous update's lineup state. Returns "" for a null update, a null eventList, or an
	 * unmatched event type. Only the nullness of eventList is checked; the text always comes from
	 * the event argument, which must be non-null whenever eventList is.
	 */
	public String getPitchByPitchText(int index, EventRecord event, HashMap playerBank, ArrayList lineupLists, int hitZone, int hitType ) {
        // An index outside updateList throws IndexOutOfBoundsException; only a null entry is
        // turned into "".
        UpdateRecord currentUpdate = updateList.get(index);
        if ( currentUpdate == null ) return "";

        String pitchText = "";
        UpdateRecord prevUpdate = null;
        if ( index > 0 ) {
            prevUpdate = updateList.get(index-1);
        }

        int battingTeam = 1;
        int fieldingTeam = 0;
        // The batting side comes from the previous update's topInning, not the current one,
        // because the current update may already reflect a flipped half-inning. At index 0 the
        // short-circuit keeps the null prevUpdate from being read, and team 0 bats.
        if ( index == 0 || prevUpdate.topInning == 0 ) {
            battingTeam = 0;
            fieldingTeam = 1;
        }
        String playerName = "Batter";
        String runnerName = "Runner";
        int targetBase = 0;
        if ( currentUpdate.eventList != null ) {
            // At index 0 there is no previous update, so names stay "Batter" and "Runner" and
            // targetBase stays 0.
            if ( prevUpdate != null ) {
                // Runner events carry "lineupPosition:targetBase" in battingTeamAction, so the
                // name comes from that position instead of the batter at the plate. A non-numeric
                // part makes parseInt throw NumberFormatException out of this method.
                if ( isRunner( event)) {
                    String playMap[] = event.battingTeamAction.split(":");
                    int playerPos = 0;
                    // With fewer than two parts, runnerName stays "Runner" and targetBase stays 0,
                    // and later text is built from base 0.
                    if ( playMap.length > 1) {
                        playerPos = Integer.parseInt(playMap[0]);
                        targetBase = Integer.parseInt(playMap[1]);
                        runnerName = getPlayerNumberAndNameAtBattingPosition(playerPos, battingTeam, index, playerBank, lineupLists);
                    }
                } else if ( battingTeam == 0 ) {
                     // The batter is read from the previous update's lineup position at bat,
                     // because the current update may already point at the next batter.
                     playerName = getPlayerNumberAndNameAtBattingPosition(prevUpdate.visitorLineupPosAtBat, battingTeam, index, playerBank, lineupLists);
                } else {
                     playerName = getPlayerNumberAndNameAtBattingPosition(prevUpdate.homeLineupPosAtBat, battingTeam, index, playerBank, lineupLists);
                }
            }
            // Types are matched ignoring case, so two codes that differ only in case, such as "Kc"
            // and "KC", cannot be told apart.
            if ( event.type.equalsIgnoreCase("GS")) {
                pitchText = "Game Starts. ";
            } else if ( event.type.equalsIgnoreCase("INN")) {
                pitchText = "Inning was ended. ";
            } else if ( event.type.equalsIgnoreCase("ADJUST")) {
                pitchText = "Game Adjustment. ";
            } else if ( event.type.equalsIgnoreCase("GE")) {
                pitchText = "Game Over. ";
            } else if ( event.type.equalsIgnoreCase("SUB")) {
                // A substitution at the first update gives no text; later ones read
                // "Substitution."
                if ( (index > 0) ) {
                    pitchText = "Substitution. ";
                }
            } else if ( event.type.equalsIgnoreCase("SUBOFF")) {
                pitchText = "Substitution. ";
            } else if ( event.type.equalsIgnoreCase("SUBDEF")) {
                if (event.fieldingTeamAction.equalsIgnoreCase("COACH:1")) {
                    pitchText = "Coach comes in to pitch. ";
                } else {
                    pitchText = "Substitution. ";
                }
            } else if ( event.type.equalsIgnoreCase("B")) {
                int ballNumber = currentUpdate.balls;
                // When the count equals the starting balls, the pitch is reported as the
                // walk-completing ball. With a starting count of 0 and 4 balls per walk, a ball
                // that leaves the count at 0 reads "Ball 4."
                if ( currentUpdate.balls == getStartingBalls() ) ballNumber = getBallPerWalk();
                pitchText = "Ball " + ballNumber + ". ";
            } else if ( event.type.equalsIgnoreCase("Bi")) {
                int ballNumber = currentUpdate.balls;
                if ( currentUpdate.balls == getStartingBalls() ) ballNumber = getBallPerWalk();
                pitchText = "Intentional Ball " + ballNumber + ". ";
            } else if ( event.type.equalsIgnoreCase("S")) {
                int strikeNumber = currentUpdate.strikes;
                // Same rule for strikes: a count back at the starting strikes is reported as the
                // strike-out number. With a start of 0 and 3 per out, it reads "Strike 3."
                if ( currentUpdate.strikes == getStartingStrikes() ) strikeNumber = getStrikesPerOut();
                pitchText = "Strike " + strikeNumber + ". ";
            } else if ( event.type.equalsIgnoreCase("Sc")) {
                int strikeNumber = currentUpdate.strikes;
                if ( currentUpdate.strikes == getStartingStrikes() ) strikeNumber = getStrikesPerOut();
                pitchText = "Strike " + strikeNumber + " Called. ";
            } else if ( event.type.equalsIgnoreCase("Ss")) {
                int strikeNumber = currentUpdate.strikes;
                if ( currentUpdate.strikes == getStartingStrikes() ) strikeNumber = getStrikesPerOut();
                pitchText = "Strike " + strikeNumber + " Swinging. ";
            } else if ( event.type.equalsIgnoreCase("F")) {
                pitchText = "Foul Ball. ";
            } else if ( event.type.equalsIgnoreCase("BT")) {
                pitchText = playerName + " bunts to reach first safely. ";
            } else if ( event.type.equalsIgnoreCase("GRD")) {
                pitchText = playerName + " hits a " + "ground rule double. ";
            }  else if ( event.type.equalsIgnoreCase("1B") || event.type.equalsIgnoreCase("2B") 
                    || event.type.equalsIgnoreCase("3B")
                    || event.type.equalsIgnoreCase("HR") || event.type.equalsIgnoreCase("IPHR")) {
                String hitText = "";
                // A hitZone of -1 means no hit location, and the text leaves out the "... for a"
                // part.
                if ( hitZone != -1 )  {
                    hitText = getHitText( hitZone, hitType ) + " for a ";
                }
                if ( event.type.equalsIgnoreCase("1B")) {
                    pitchText = playerName + " hits a " + hitText + "single. ";
                } else if ( event.type.equalsIgnoreCase("2B")) {
                    pitchText = playerName + " hits a " + hitText + "double. ";
                } else if ( event.type.equalsIgnoreCase("3B")) {
                    pitchText = playerName + " hits a " + hitText + "triple. ";
                } else if ( event.type.equalsIgnoreCase("HR")) {
                    pitchText = playerName + " hits a " + hitText + "Homerun! ";
                } else if ( event.type.equalsIgnoreCase("IPHR")) {
                    // IPHR rebuilds hitText so the article reads "hits a <zone> for an in the park
                    // homerun" rather than "hits a <zone> for a an ...".
                    if ( hitZone != -1 )  hitText = "a " + getHitText( hitZone, hitType ) + " for ";
                    pitchText = playerName + " hits " + hitText + "an in the park homerun!. ";
                }
            } else if ( event.type.equalsIgnoreCase("IW")) {
                pitchText = playerName + " is intentionally walked. ";
            } else if ( event.type.equalsIgnoreCase("BB")) {
                pitchText = playerName + " is walked. ";
            } else if ( event.type.equalsIgnoreCase("HBP")) {
                pitchText = playerName + " is hit by the pitch, goes to first. ";
            } else if ( event.type.equalsIgnoreCase("CI")) {
                pitchText = playerName + " is awarded first base due to catcher obstruction. ";
            } else if ( event.type.equalsIgnoreCase("Kc")) {
                pitchText = playerName + " strikes out looking. ";
            } else if ( event.type.equalsIgnoreCase("Ks")) {
                String extraText = "";
                // Fielding codes "2" and "3" add a qualifier to the swinging strikeout; any other
                // code adds nothing.
                if ( event.fieldingTeamAction.equalsIgnoreCase("2")) extraText = " (caught foul tip)";
                if ( event.fieldingTeamAction.equalsIgnoreCase("3")) extraText = " (bunt foul)";
                pitchText = playerName + " strikes out swinging" + extraText + ". ";
            } else if ( event.type.equalsIgnoreCase("SACBTS")) {
                pitchText = playerName + " reaches first safely while laying down a sacrifice bunt. ";
            } else if ( event.type.equalsIgnoreCase("SACBTSE")) {
                String errorText = "an error";
                String errorFielder = getErrorFielder( event.fieldingTeamAction );
                if ( isThrowingError( event.fieldingTeamAction )) errorText = "a throwing error";
                pitchText = playerName + " reaches first safely while laying down a sacrifice bunt due to " + errorText + " on the " + getFirstFielder(errorFielder, fieldingTeam, index, playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("SACBT")) {
                String onTheThrowText = " on the throw ";
                // A one-character fielding action is a single fielder, so the text says the out
                // was unassisted instead of describing a throw.
                if ( event.fieldingTeamAction.length() == 1 ) onTheThrowText = ". Unassisted out by ";
                pitchText = playerName + " lays down a sacrifice bunt to the " + getFirstFielder( event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + onTheThrowText +  getPlaySequence(event.fieldingTeamAction, fieldingTeam, index , playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("SF")) {
                pitchText = playerName + " hits a sacrifice fly to the " + getFirstFielder( event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("SFE")) {
                String errorText = "an error";
                String errorFielder = getErrorFielder( event.fieldingTeamAction );
                if ( isThrowingError( event.fieldingTeamAction )) errorText = "a throwing error";
                pitchText = playerName + " hits a sacrifice fly and reaches first safely due to " + errorText + " on the " + getFirstFielder( errorFielder, fieldingTeam , index, playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("E") ) {
                String errorText = "an error";
                String errorFielder = getErrorFielder( event.fieldingTeamAction );
                if ( isThrowingError( event.fieldingTeamAction )) errorText = "a throwing error";
                pitchText = playerName + " reaches base due to " + errorText + " on the " + getFirstFielder( errorFielder, fieldingTeam, index, playerBank, lineupLists) + ". ";
            } else if (event.type.equalsIgnoreCase("DRTS") || event.type.equalsIgnoreCase("DTRS") ) {
                pitchText = playerName + " reaches base due to a dropped third strike. ";
            } else if (event.type.equalsIgnoreCase("WPS")) {
                // This overwrites fieldingTeamAction on the caller's event with "1" before naming
                // the fielder, so the passed record keeps that value after the call returns.
                event.fieldingTeamAction = "1";
                pitchText = playerName + " reaches base due to a wild pitch third strike by the " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("FC") ) {
                String onTheThrowText = " on the throw ";
                if ( event.fieldingTeamAction.length() == 1 ) onTheThrowText = ". Unassisted out by ";
                // When outs are back to 0 and topInning differs from the previous update, this
                // play ended the half-inning. The batter is then described as hitting into the
                // play rather than reaching base.
                if (  currentUpdate.outs == 0 && prevUpdate != null && (currentUpdate.topInning != prevUpdate.topInning )) {
                    pitchText = playerName + " hits to " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + onTheThrowText + getPlaySequence(event.fieldingTeamAction, fieldingTeam, index , playerBank, lineupLists) + ". ";
                } else {
                    // An empty fielding action gives generic wording and skips the fielder
                    // lookups.
                    if ( event.fieldingTeamAction.length() == 0 )  {
                        pitchText = playerName + " reaches base on a fielder's choice. ";
                    } else {
                        pitchText = playerName + " reaches base on a fielder's choice to the " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + onTheThrowText + getPlaySequence(event.fieldingTeamAction, fieldingTeam, index , playerBank, lineupLists) + ". ";
                    }
                }
            } else if ( event.type.equalsIgnoreCase("G") ) {
                String onTheThrowText = " on the throw ";
                if ( event.fieldingTeamAction.length() == 1 ) onTheThrowText = ". Unassisted out by ";
                pitchText = playerName + " grounds out " + onTheThrowText + getPlaySequence(event.fieldingTeamAction, fieldingTeam, index , playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("LD") ) {
                String unassistedText = "";
                if ( event.fieldingTeamAction.length() == 1 ) unassistedText = " unassisted ";
                pitchText = playerName + " hits a line drive to the " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + " for an out. ";
            } else if ( event.type.equalsIgnoreCase("BTO") ) {
                String onTheThrowText = " on the throw ";
                if ( event.fieldingTeamAction.length() == 1 ) onTheThrowText = ". Unassisted out by ";
                pitchText = playerName + " bunts for an out to the " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + onTheThrowText +  getPlaySequence(event.fieldingTeamAction, fieldingTeam, index , playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("IF")) {
                pitchText = playerName + " is out on an infield fly rule. ";
            } else if ( event.type.equalsIgnoreCase("HBB")) {
                    pitchText = playerName + " is hit by the ball and called out. ";
            } else if ( event.type.equalsIgnoreCase("RI")) {
                    pitchText = playerName + " is called out due to runner interference. ";
            } else if ( event.type.equalsIgnoreCase("LBP")) {
                    pitchText = playerName + " is called out for leaving the base path. ";
            } else if ( event.type.equalsIgnoreCase("XHR")) {
                    pitchText = playerName + " is called out because of too many homeruns. ";
            } else if ( event.type.equalsIgnoreCase("OFFINT")) {
                    pitchText = playerName + " is called out for offensive interference. ";
            } else if ( event.type.equalsIgnoreCase("FANINT")) {
                    pitchText = playerName + " is called out for fan interference. ";
            } else if ( event.type.equalsIgnoreCase("THRBAT")) {
                    pitchText = playerName + " is called out for thrown bat. ";
            } else if ( event.type.equalsIgnoreCase("BOTHEROUT")) {
                    pitchText = playerName + " is called out. ";
            } else if ( event.type.equalsIgnoreCase("OUTOFBOX")) {
                    pitchText = playerName + " is called out for batting out of the box. ";
            } else if ( event.type.equalsIgnoreCase("OUTOFORDER")) {
                    pitchText = playerName + " is called out for batting out of order. ";
            } else if ( event.type.equalsIgnoreCase("SKIP")) {
                    pitchText = playerName + " is skipped. ";
            } else if ( event.type.equalsIgnoreCase("SKIPOUT")) {
                    pitchText = playerName + " is skipped for an out. ";
            } else if ( event.type.equalsIgnoreCase("DRTO") ) {
                String onTheThrowText = " on the throw ";
                if ( event.fieldingTeamAction.length() == 1 ) onTheThrowText = ". Unassisted out by ";
                pitchText = playerName + " strikes out but the third strike is dropped. Batter is thrown out by the " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + onTheThrowText +  getPlaySequence(event.fieldingTeamAction, fieldingTeam, index , playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("FO") ) {
                // A hitType of 2 is worded as a pop-up; any other value, including -1, is worded
                // as a fly out.
                if ( hitType == 2 ) {
                    pitchText = playerName + " pops up to the " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + ". ";
                } else {
                    pitchText = playerName + " flies out to the " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + ". ";
                }
            } else if ( event.type.equalsIgnoreCase("PKA")) {
                pitchText = "Pickoff attempt " + getPlaySequence( event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + " ";
            } else if ( event.type.equalsIgnoreCase("DP")) {
                pitchText = "DOUBLE PLAY! ";
            } else if ( event.type.equalsIgnoreCase("TP")) {
                pitchText = "TRIPLE PLAY! ";
            } else if (event.type.equalsIgnoreCase("NOTSCORED") ) {
                pitchText = runnerName + " reaches home but run did not score. ";
            } else if (event.type.equalsIgnoreCase("ADV") ||  event.type.equalsIgnoreCase("HLD") || event.type.equalsIgnoreCase("FOR") ) {
                String suffix = ". ";
                if ( event.type.equalsIgnoreCase("HLD")) {
                    // A hold only produces text when the runner scores
                    if ( targetBase == 4 ) pitchText = runnerName + " scores. ";
                }
                else if ( event.type.equalsIgnoreCase("FOR") ) {
                    pitchText = runnerName + " is forced out at "  + getTargetBaseText(targetBase) + suffix;
                } else {
                    pitchText = runnerName + " " + getAdvancesText(targetBase) + suffix;
                }
            } else if (event.type.equalsIgnoreCase("SB") ) {
                pitchText = runnerName + " steals " + getTargetBaseText(targetBase) + ". ";
            } else if (event.type.equalsIgnoreCase("TOR") ) {
                pitchText = runnerName + " is tagged out at " + getTargetBaseText(targetBase) + ". ";
            } else if (event.type.equalsIgnoreCase("FCR")) {
                pitchText = runnerName + " is out on a fielder's choice at " + getTargetBaseText(targetBase) + ". ";
            } else if ( event.type.equalsIgnoreCase("LBPR")) {
                 pitchText = runnerName + " is called out leaving the base path. " ;
            } else if ( event.type.equalsIgnoreCase("ROFFINT")) {
                 pitchText = runnerName + " is called out due to offensive interference. " ;
            } else if ( event.type.equalsIgnoreCase("PASSRUN")) {
                 pitchText = runnerName + " is called out due for passing another runner. " ;
            } else if ( event.type.equalsIgnoreCase("HESITATE")) {
                 pitchText = runnerName + " is called out due for hesitation. " ;
            } else if ( event.type.equalsIgnoreCase("ROTHEROUT")) {
                 pitchText = runnerName + " is called out. " ;
            } else if ( event.type.equalsIgnoreCase("LBER")) {
                 pitchText = runnerName + " is called out leaving "  + getTargetBaseText(targetBase) + " base early. " ;
            } else if ( event.type.equalsIgnoreCase("RIR")) {
                 pitchText = runnerName + " is called out on runner interference. " ;
            } else if ( event.type.equalsIgnoreCase("HBBR")) {
                 pitchText = runnerName + " is called out on hit by ball. " ;
            } else if ( event.type.equalsIgnoreCase("CS")) {
                 pitchText = runnerName + " is caught stealing at " + getTargetBaseText(targetBase) + ". " ;
            } else if ( event.type.equalsIgnoreCase("PK")) {
                 pitchText = runnerName + " is picked off at " + getTargetBaseText(targetBase) + ". " ;
            } else if ( event.type.equalsIgnoreCase("MISS")) {
                 pitchText = runnerName + " is called out for missing "  + getTargetBaseText(targetBase) + " base. " ;
            } else if (event.type.equalsIgnoreCase("BK")) {
                 pitchText = "Balk is called. ";
            } else if (event.type.equalsIgnoreCase("IP")) {
                 pitchText = "An Illegal Pitch is called. ";
            } else if (event.type.equalsIgnoreCase("SE")) {
                String errorFielder = getErrorFielder( event.fieldingTeamAction );
                String errorText = "an error";
                String fielder = getFirstFielder( errorFielder, fieldingTeam, index, playerBank, lineupLists);
                if ( isThrowingError( event.fieldingTeamAction )) errorText = "a throwing error";
                pitchText = runnerName + " " + getAdvancesText(targetBase) + " on " + errorText + " by " + fielder + ". ";
            } else if (event.type.equalsIgnoreCase("DEFINT") ) {
                pitchText = runnerName + " advances to " + getTargetBaseText(targetBase) + " due to defensive obstruction on " + getFirstFielder( event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + ". ";
            } else if (event.type.equalsIgnoreCase("CSERR") ) {
                String errorFielder = getErrorFielder( event.fieldingTeamAction );
                String errorText = "an error";
                String fielder = getFirstFielder( errorFielder, fieldingTeam, index, playerBank, lineupLists);
                if ( isThrowingError( event.fieldingTeamAction )) errorText = "a throwing error";
                pitchText = runnerName + " ";
                // A target base of 4 is worded as scoring rather than as advancing to a base.
                if ( targetBase == 4 )  {
                    pitchText += "should have been caught stealing but scores";
                } else {
                    pitchText += "should have been caught stealing but advances to " + getTargetBaseText(targetBase);
                }
                pitchText += " on " + errorText + " by " + fielder;
            } else if (event.type.equalsIgnoreCase("DI") ) {
                 pitchText = runnerName + " goes to " + getTargetBaseText(targetBase) + " on defensive indifference. ";
            } else if (event.type.equalsIgnoreCase("OTT") ) {
                 pitchText = runnerName + " goes to " + getTargetBaseText(targetBase) + " on the throw. ";
            } else if (event.type.equalsIgnoreCase("WP") ) {
                 pitchText = runnerName + " " + getAdvancesText(targetBase) + " on a wild pitch. ";
            } else if (event.type.equalsIgnoreCase("PB") ) {
                 pitchText = runnerName + " " + getAdvancesText(targetBase) + " on a passed ball. ";
            } else if (event.type.equalsIgnoreCase("OOP") ) {
                 pitchText = runnerName + " " + getAdvancesText(targetBase) + " because the ball went out of play. ";
            } else if (event.type.equalsIgnoreCase("AE") ) {
                 String fielder = getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists);
                 pitchText  = "An error is assigned to " + fielder + ". ";
            } else if (event.type.equalsIgnoreCase("TIEBREAKER")) {
                 pitchText = "Tie breaker rules in effect. ";
            } else if (event.type.equalsIgnoreCase("COURTESY") ) {
                // COURTESY finds the base by matching the lineup position against the runners in
                // the current update. Matches are checked first, second, third, so a later match
                // wins. With no match, targetBase stays 0.
                String playMap[] = event.battingTeamAction.split(":");
                if ( playMap.length > 1) {
                    int playerPos = Integer.parseInt(playMap[0]);
                    if ( playerPos == currentUpdate.lineupPosOnFirst) {
                        targetBase = 1;
                    }
                    if ( playerPos == currentUpdate.lineupPosOnSecond) {
                        targetBase = 2;
                    }
                    if ( playerPos == currentUpdate.lineupPosOnThird) {
                        targetBase = 3;
                    }
                    runnerName = getPlayerNumberAndNameAtBattingPosition(playerPos, battingTeam, index, playerBank, lineupLists);

                }
                pitchText = "Courtesy runner " + runnerName + " comes in at " + getTargetBaseText(targetBase) + ". ";
            } else if ( event.type.equalsIgnoreCase("NOTES")) {
                 // NOTES carries free text in battingTeamAction, which is printed unchanged.
                 pitchText = "NOTE: " + event.battingTeamAction + " ";
            } else if ( event.type.equalsIgnoreCase("DELAY")) {
                 pitchText = "Game is Delayed";
            } else if (event.type.equalsIgnoreCase("RESUME")) {
                 pitchText = "Game Resumes";
            }
        }
        return pitchText;
    }

    /**
     * Base 4 reads as "scores"; any other value reads "advances to" with the base text.
     */
    public String getAdvancesText( int targetBase ) {
        if (targetBase == 4) return "scores";
        return "advances to " + getTargetBaseText(targetBase);
    }

    /**
     * Every event type listed here takes its name and target base from battingTeamAction in
     * getPitchByPitchText. A runner type missing from this list prints "Runner" and base 0.
     * COURTESY is not listed because its branch parses battingTeamAction itself.
     */
    public boolean isRunner(EventRecord event) {
        if ( event.type.equalsIgnoreCase("ADV") ||  event.type.equalsIgnoreCase("FOR") || event.type.equalsIgnoreCase("HLD") || event.type.equalsIgnoreCase("SB") ||
                event.type.equalsIgnoreCase("DEFINT") || event.type.equalsIgnoreCase("TOR") || event.type.equalsIgnoreCase("FCR") ||
                event.type.equalsIgnoreCase("LBPR") || event.type.equalsIgnoreCase("LBER") ||
                event.type.equalsIgnoreCase("RIR") || event.type.equalsIgnoreCase("HBBR") || event.type.equalsIgnoreCase("CS") ||
                event.type.equalsIgnoreCase("PK") || event.type.equalsIgnoreCase("MISS") || event.type.equalsIgnoreCase("OOP") ||
                event.type.equalsIgnoreCase("SE") || event.type.equalsIgnoreCase("DI") || event.type.equalsIgnoreCase("OTT") ||
                event.type.equalsIgnoreCase("WP") || event.type.equalsIgnoreCase("CSERR") || event.type.equalsIgnoreCase("PB") ||
                event.type.equalsIgnoreCase("ROFFINT") || event.type.equalsIgnoreCase("PASSRUN") ||
                event.type.equalsIgnoreCase("HESITATE") || event.type.equalsIgnoreCase("ROTHEROUT") || event.type.equalsIgnoreCase("NOTSCORED") ) {
            return true;
    }
    return false;
    }

	/**
	 * Returns "" when no player record is found for the batting position.
	 */
	public String getPlayerNameAtBattingPosition(int battingPosition, int battingTeam, int updateIndex, HashMap<String, String[]> playerBank, ArrayList lineupLists ) {
		String[] playerRecord = getPlayerAtBattingPosition(battingPosition, battingTeam, updateIndex, playerBank, lineupLists);
        if ( playerRecord != null ) return playerRecord[5];
        return "";
	}

	/**
	 * Returns "" when no player record is found for the fielding position.
	 */
	public String getPlayerNameAtFieldingPosition(int fieldingPosition, int fieldingTeam, int updateIndex, HashMap<String, String[]> playerBank, ArrayList lineupLists ) {
		String[] playerRecord = getPlayerAtFieldingPosition(fieldingPosition, fieldingTeam, updateIndex, playerBank, lineupLists);
        if ( playerRecord != null ) return playerRecord[5];
        return "";
	}

/*
 * Holds both teams and the ordered update list. getUpdateListPlayers replays that list into
 * per-record lineup snapshots, which the position lookups below read.
 */

    /**
     * Returns "#number name" for the player at a specific slot in a batting order,
     * or an empty string if there is none.
     */
    public String getPlayerNumberAndNameAtBattingPosition(int slot, int isTop, int inning,
                                                          HashMap<String, String[]> updateListPlayers,
                                                          ArrayList updateListLineups)
    {
        String playerNameAndNumber = "";

        String[] player = getPlayerAtBattingPosition(slot,isTop,inning,updateListPlayers,updateListLineups);

        if(player!=null)
        {
            // Field 2 is shown as the jersey and field 5 as the name, so any player array found
            // must have at least six fields.
            playerNameAndNumber = "#"+Baseball.jerseyNumberForDisplay(player[2]) + " " + player[5];
        }

        return playerNameAndNumber;
    }

    /**
     * Returns "#number name" for the player at a specific fielding position,
     * or an empty string if there is none.
     */
    public String getPlayerNumberAndNameAtFieldingPosition(int slot, int isTop, int inning,
                                                           HashMap<String, String[]> updateListPlayers,
                                                           ArrayList updateListLineups)
    {
        String playerNameAndNumber = "";

        String[] player = getPlayerAtFieldingPosition(slot,isTop,inning,updateListPlayers,updateListLineups);

        if(player!=null)
        {
            // Same field layout as the batting lookup; a coach entry displays its empty jersey
            // field with "Coach".
            playerNameAndNumber = "#"+Baseball.jerseyNumberForDisplay(player[2]) + " " + player[5];
        }

        return playerNameAndNumber;
    }

    /**
     * Returns player info for a player at a specific slot in a batting order.
     */
    public String[] getPlayerAtBattingPosition(int slot, int isTop, int inning,
                                               HashMap<String, String[]> updateListPlayers,
                                               ArrayList<ArrayList<ArrayList>> updateListLineups)
    {
        String[] player = null;

        // inning indexes the lineups list; with lineups from getUpdateListPlayers, that is an
        // update-record index. Out of range gives null. isTop picks the pair element: 0 is the
        // visitor list, 1 the home list.
        if(inning>=0&&inning<updateListLineups.size())
        {
            ArrayList inningLineup = updateListLineups.get(inning);
            ArrayList teamLineup = (ArrayList) inningLineup.get(isTop);

            for(int x = 0;x<teamLineup.size();x++)
            {
                ArrayList entry = (ArrayList) teamLineup.get(x);
                // Null entries are skipped and the first matching slot wins. The slot field must
                // be numeric, or parseInt throws. Bench players carry slot "0", so slot 0 matches
                // the first of them.
                if(entry!=null&&Integer.parseInt((String)entry.get(1))==slot)
                {
                    player = updateListPlayers.get(entry.get(0));
                    break;
                }
            }
        }
        return player;
    }

    /**
     * Returns player info for a player at a specific fielding position.
     */
    public String[] getPlayerAtFieldingPosition(int slot, int isTop, int inning,
                                                HashMap<String, String[]> updateListPlayers,
                                                ArrayList<ArrayList<ArrayList>> updateListLineups)
    {
        String[] player = null;

        if(inning>=0&&inning<updateListLineups.size())
        {
            ArrayList inningLineup = updateListLineups.get(inning);

            ArrayList teamLineup = (ArrayList) inningLineup.get(isTop);

            for(int x = 0;x<teamLineup.size();x++)
            {
                ArrayList entry = (ArrayList) teamLineup.get(x);

                // The fielding position is entry field 2. Rebuilt entries carry "0" when
                // unassigned, so position 0 matches the first such entry.
                if(entry!=null&&Integer.parseInt((String) entry.get(2))==slot)
                {
                    if(((String) entry.get(0)).equalsIgnoreCase("COACH"))
                    {
                        // Example: ",,,,,Coach".split(",") yields six fields, five empty ones then
                        // "Coach". Index 5 therefore gives the name and index 2 an empty jersey
                        // number.
                        player = ",,,,,Coach".split(",");
                    }
                    else
                    {
                        player = updateListPlayers.get(entry.get(0));
                    }
                    break;
                }
            }
        }
        return player;
    }

    public String getFirstFielder(String playSequence,int isTop,int inning,
                                  HashMap<String,String[]> updateListPlayers,
                                  ArrayList<ArrayList<ArrayList>> updateListLineups)
    {
        String result = "";

        String[] positions = playSequence.split("-");

        if(positions.length>0)
        {
            int firstPosition = 0;

            try
            {
                // An unparseable first token falls back to position 0 instead of throwing.
                // split("-") gives an empty array only for input made of dashes alone, such as
                // "--"; an empty string still yields one empty token.
                firstPosition = Integer.parseInt(positions[0]);
            }
            catch(Exception e)
            {
            }
            result = getFielder(firstPosition) + " " +
                    getPlayerNumberAndNameAtFieldingPosition(firstPosition,
                            isTop,inning,updateListPlayers,updateListLineups);
        }

        return result;
    }

    public String getFirstFielder(String playSequence)
    {
        String result = "";

        String[] positions = playSequence.split("-");

        if(positions.length>0)
        {
            // Unlike the overload above, a non-numeric first token throws NumberFormatException
            // here.
            int firstPosition = Integer.parseInt(positions[0]);

            result = getFielder(firstPosition);
        }

        return result;
    }

    public int getFirstFielderPositionNumber(String playSequence)
    {
        String[] positions = playSequence.split("-");

        int result = 0;

        if(positions.length>0)
        {
            // This stays 0 only for dash-only input; a non-numeric first token throws.
            result = Integer.parseInt(positions[0]);
        }

        return result;
    }

    public String getFielder(int number)
    {
        String result = fielderString(number);

        return result;
    }

    /**
     * Returns a displayable representation of a play sequence.
     */
    public String getPlaySequence(String raw)
    {
        String result = "";

        String[] numbers = raw.split("-");
        // Example: "6-4-3" gives getFielder(6) + " to " + getFielder(4) + " to " + getFielder(3).
        // Any non-numeric token throws.
        for(int x = 0;x<numbers.length;x++)
        {
            int toHere = Integer.parseInt(numbers[x]);

            if(x>0)
            {
                result += " to ";
            }

            result += getFielder(toHere);
        }

        return result;
    }

    /**
     * Returns a displayable representation of a play sequence.
     */
    public String getPlaySequence(String raw, int isTop, int inning,
                                  HashMap updateListPlayers,
                                  ArrayList updateListLineups)
    {
        String result = "";

        String[] numbers = raw.split("-");
        for(int x = 0;x<numbers.length;x++)
        {
            int toHere = 0;
            try
            {
                // Non-numeric tokens become position 0 and are still appended. Each one is
                // followed by a space and the player at that position, which may be empty.
                toHere = Integer.parseInt(numbers[x]);
            }
            catch(Exception e)
            {
            }
            if(x>0)
            {
                result += " to ";
            }

            result += getFielder(toHere) + " " +
                    getPlayerNumberAndNameAtFieldingPosition(toHere,
                            isTop,inning,updateListPlayers,updateListLineups);
        }

        return result;
    }

    public void getUpdateListPlayers(HashMap<String,String[]> players,
                                     ArrayList lineups)
    {
        // Both output collections are emptied first. lineups ends with one [visitor, home] pair
        // per update record, in update order.
        players.clear();
        lineups.clear();

        ArrayList visitorTeamAll = new ArrayList();
        ArrayList homeTeamAll = new ArrayList();
        HashMap subs = new HashMap();

        ArrayList homeTeamActive = new ArrayList();
        ArrayList visitorTeamActive = new ArrayList();

        ArrayList reserves = new ArrayList();

        // This stays true for an empty lineup as well.
        boolean allVPlayersAreActive = true;
        // Each entry is [id, slot, position], taken from fields 1 and 3; a code of 1 or 2 in field
        // 4 counts as active. Active players get batting slots 1, 2, 3... in lineup order. Others
        // get slot "0" and are appended after all active players. Example: active, bench, active
        // gives slots 1, 2, 0, with the bench player listed last.
        if(visitorTeam.lineup.size()>0)
        {
            String[] starters = visitorTeam.getLineupAsString(true).split(",");
            int rosterSlot = 1;
            for(int x = 0;x<starters.length;x++)
            {
                String[] params = starters[x].split(":");
                boolean isActive = (Integer.parseInt(params[4])==1||
                        (Integer.parseInt(params[4])==2));
                if(!isActive)
                {
                    allVPlayersAreActive = false;   // Roster isn't just a starting lineup
                }
                ArrayList p1 = new ArrayList();
                p1.add(params[1]);
                int rosterSlotToAdd = 0;
                if(isActive)
                {
                    rosterSlotToAdd = rosterSlot++;
                }
                p1.add(""+rosterSlotToAdd);
                p1.add(params[3]);
                // The map keeps the whole field array, keyed by id, and is shared by both teams. A
                // repeated id keeps the later array.
                players.put(params[1],params);
                if(isActive)
                {
                    visitorTeamActive.add(p1);
                    visitorTeamAll.add(p1);
                }
                else
                {
                    reserves.add(p1);
                }
            }

        }

        // add reserves to full visitor roster
        for(int x = 0;x<reserves.size();x++)
        {
            visitorTeamActive.add(reserves.get(x));
            visitorTeamAll.add(reserves.get(x));
        }
        reserves.clear();

        boolean allHPlayersAreActive = true;
        if(homeTeam.lineup.size()>0)
        {
            String[] starters = homeTeam.getLineupAsString(true).split(",");
            int rosterSlot = 1;
            for(int x = 0;x<starters.length;x++)
            {
                String[] params = starters[x].split(":");
                boolean isActive = (Integer.parseInt(params[4])==1||
                        (Integer.parseInt(params[4])==2));
                if(!isActive)
                {
                    allHPlayersAreActive = false;   // Roster isn't just a starting lineup
                }
                ArrayList p1 = new ArrayList();
                p1.add(params[1]);
                int rosterSlotToAdd = 0;
                if(isActive)
                {
                    rosterSlotToAdd = rosterSlot++;
                }
                p1.add(""+rosterSlotToAdd);
                p1.add(params[3]);
                players.put(params[1],params);
                if(isActive)
                {
                    homeTeamActive.add(p1);
                    homeTeamAll.add(p1);
                }
                else
                {
                    reserves.add(p1);
                }
            }
        }

        // add reserves to full home roster
        for(int x = 0;x<reserves.size();x++)
        {
            homeTeamActive.add(reserves.get(x));
            homeTeamAll.add(reserves.get(x));
        }
        reserves.clear();

        // Move through the update list, updating the players as needed, and store the collection
        // for each update record.
        for(int x = 0;x<updateList.size();x++)
        {
            UpdateRecord u = updateList.get(x);

            // A record's half-inning is read from the record before it. The first record is always
            // treated as top, and a record is bottom when its predecessor has a non-zero
            // topInning. This is computed once, before any of this record's events are applied.
            boolean isBottom = x != 0 && updateList.get(x-1).topInning!=0;

            // Apply substitutions (use CLONE of teamActive IIF modification)
            if(u.eventList!=null)
            {
                ArrayList cloneHomeTeamActive = null;
                ArrayList cloneVisitorTeamActive = null;
                for(int y = 0;y<u.eventList.size();y++)
                {
                    EventRecord e = u.eventList.get(y);

                    if(e.type.equalsIgnoreCase("SUBOFF"))
                    {
                        // This reads the previous record, so a SUBOFF event relies on x being at
                        // least 1. In the top half the home team fields and the visitor bats; in
                        // the bottom half the roles swap. The fielding team's action is always
                        // applied before the batting team's.
                        if(updateList.get(x-1).topInning == 0)
                        {
                            // top of inning
                            if(e.fieldingTeamAction.length()>0)
                            {
                                // Copy-on-write. The list is copied at most once per update
                                // record, and the copy replaces the running list. Later records
                                // see the change, while snapshots already stored for earlier
                                // records keep the old contents.
                                if(cloneHomeTeamActive==null)
                                {
                                    cloneHomeTeamActive = new ArrayList();
                                    for(int z = 0;z<homeTeamActive.size();z++)
                                    {
                                        cloneHomeTeamActive.add(homeTeamActive.get(z));
                                    }
                                    homeTeamActive = cloneHomeTeamActive;
                                }
                            }
                            if(e.battingTeamAction.length()>0)
                            {
                                if(cloneVisitorTeamActive==null)
                                {
                                    cloneVisitorTeamActive = new ArrayList();
                                    for(int z = 0;z<visitorTeamActive.size();z++)
                                    {
                                        cloneVisitorTeamActive.add(visitorTeamActive.get(z));
                                    }
                                    visitorTeamActive = cloneVisitorTeamActive;
                                }
                           }

                            offensiveSub(e.fieldingTeamAction,cloneHomeTeamActive);
                            offensiveSub(e.battingTeamAction,cloneVisitorTeamActive);
                        }
                        else
                        {
                            // bottom of inning
                            if(e.battingTeamAction.length()>0)
                            {
                                if(cloneHomeTeamActive==null)
                                {
                                    cloneHomeTeamActive = new ArrayList();
                                    for(int z = 0;z<homeTeamActive.size();z++)
                                    {
                                        cloneHomeTeamActive.add(homeTeamActive.get(z));
                                    }
                                    homeTeamActive = cloneHomeTeamActive;
                                }
                            }
                            if(e.fieldingTeamAction.length()>0)
                            {
                                if(cloneVisitorTeamActive==null)
                                {
                                    cloneVisitorTeamActive = new ArrayList();
                                    for(int z = 0;z<visitorTeamActive.size();z++)
                                    {
                                        cloneVisitorTeamActive.add(visitorTeamActive.get(z));
                                    }
                                    visitorTeamActive = cloneVisitorTeamActive;
                                }
                            }

                            offensiveSub(e.fieldingTeamAction,cloneVisitorTeamActive);
                            offensiveSub(e.battingTeamAction,cloneHomeTeamActive);
                        }

                    }

                    if(e.type.equalsIgnoreCase("SUBDEF"))
                    {
                        // As with SUBOFF, this branch reads the previous record and so relies on x
                        // being at least 1. The fielding team's action goes first.
                        if(updateList.get(x-1).topInning == 0)
                        {
                            // top of inning
                            if(e.fieldingTeamAction.length()>0)
                            {
                                if(cloneHomeTeamActive==null)
                                {
                                    cloneHomeTeamActive = new ArrayList();
                                    for(int z = 0;z<homeTeamActive.size();z++)
                                    {
                                        cloneHomeTeamActive.add(homeTeamActive.get(z));
                                    }
                                    homeTeamActive = cloneHomeTeamActive;
                                }
                            }
                            if(e.battingTeamAction.length()>0)
                            {
                                if(cloneVisitorTeamActive==null)
                                {
                                    cloneVisitorTeamActive = new ArrayList();
                                    for(int z = 0;z<visitorTeamActive.size();z++)
                                    {
                                        cloneVisitorTeamActive.add(visitorTeamActive.get(z));
                                    }
                                    visitorTeamActive = cloneVisitorTeamActive;
                                }
                            }

                            defensiveSub(e.fieldingTeamAction,cloneHomeTeamActive);
                            defensiveSub(e.battingTeamAction,cloneVisitorTeamActive);
                        }
                        else
                        {
                            // bottom of inning
                            if(e.battingTeamAction.length()>0)
                            {
                                if(cloneHomeTeamActive==null)
                                {
                                    cloneHomeTeamActive = new ArrayList();
                                    for(int z = 0;z<homeTeamActive.size();z++)
                                    {
                                        cloneHomeTeamActive.add(homeTeamActive.get(z));
                                    }
                                    homeTeamActive = cloneHomeTeamActive;
                                }
                            }
                            if(e.fieldingTeamAction.length()>0)
                            {
                                if(cloneVisitorTeamActive==null)
                                {
                                    cloneVisitorTeamActive = new ArrayList();
                                    for(int z = 0;z<visitorTeamActive.size();z++)
                                    {
                                        cloneVisitorTeamActive.add(visitorTeamActive.get(z));
                                    }
                                    visitorTeamActive = cloneVisitorTeamActive;
                                }
                            }

                            defensiveSub(e.fieldingTeamAction,cloneVisitorTeamActive);
                            defensiveSub(e.battingTeamAction,cloneHomeTeamActive);
                        }
                    }

                    if(e.type.equalsIgnoreCase("SUB"))
                    {
                        // SUB on the first record is ignored. Otherwise both running lists are
                        // replaced by new lists rather than cleared, so earlier snapshots keep
                        // their contents. The fielding team's list is rebuilt first, then the
                        // batting team's.
                        if(x>0)
                        {

                            homeTeamActive = new ArrayList();
                            visitorTeamActive = new ArrayList();

                            ArrayList fromTeamAll;
                            ArrayList toTeamActive;
                            boolean fromAToBAllActive;
                            if(isBottom)
                            {
                                fromTeamAll = visitorTeamAll;
                                toTeamActive = visitorTeamActive;
                                fromAToBAllActive = allVPlayersAreActive;
                            }
                            else
                            {
                                toTeamActive = homeTeamActive;
                                fromTeamAll = homeTeamAll;
                                fromAToBAllActive = allHPlayersAreActive;
                            }

                            String[] subs1 = e.fieldingTeamAction.split(",");

                            for(int z = 0;z<subs1.length;z++)
                            {
                                String[] params = subs1[z].split(":");

                                // When the team's starting roster had no bench players, each sub
                                // entry is keyed by params[0] and the full roster is rebuilt
                                // below. If a key repeats, the later entry wins.
                                if(fromAToBAllActive)
                                {
                                    subs.put(params[0],params);
                                }
                                else
                                {
                                    // Every player has been moved up into the active roster, we can just push the ongoing moves
                                    // into the correct roster.
                                    toTeamActive.add(params);
                                }
                            }

                            if(fromAToBAllActive)
                            {
                                // This keeps roster order and gives one entry per roster player:
                                // id, slot, then the matched sub's field 2 or "0". Example: roster
                                // [12 slot 1, 7 slot 2] with a sub whose fields 0 and 2 are 7 and
                                // 6 gives [12,1,0] and [7,2,6].
                                for(int z = 0;z<fromTeamAll.size();z++)
                                {
                                    ArrayList player = (ArrayList)fromTeamAll.get(z);
                                    String numb = (String) player.get(0);
                                    String[] match = (String[]) subs.get(numb);
                                    // need to put SOMETHING here for numb (even if 0) so that the player/slot/position always exists.
                                    String[] newEntry;
                                    if(match==null)
                                    {
                                        newEntry = new String[]{(String) player.get(0),
                                                (String) player.get(1),
                                                "0"};
                                    }
                                    else
                                    {
                                        newEntry = new String[]{(String) player.get(0),
                                                (String) player.get(1),
                                                match[2]};

                                    }
                                    toTeamActive.add(newEntry);
                                }
                            }
                            // subs is shared by the fielding and batting blocks. It must be
                            // emptied before the second block, or one team's entries could match
                            // the other team's players.
                            subs.clear();


                            ArrayList fromTeamAllB;
                            ArrayList fromTeamActiveB;
                            boolean fromAToBAllActiveB;
                            if(isBottom)
                            {
                                fromTeamAllB = homeTeamAll;
                                fromTeamActiveB = homeTeamActive;
                                fromAToBAllActiveB = allHPlayersAreActive;
                            }
                            else
                            {
                                fromTeamActiveB = visitorTeamActive;
                                fromTeamAllB = visitorTeamAll;
                                fromAToBAllActiveB = allVPlayersAreActive;
                            }

                            // Do batting team subs
                            String[] subs2 = e.battingTeamAction.split(",");

                            for(int z = 0;z<subs2.length;z++)
                            {
                                String[] params = subs2[z].split(":");
                                if(fromAToBAllActiveB)
                                {
                                    subs.put(params[0],params);
                                }
                                else
                                {
                                    // Every player has been moved up into the active roster, we can just push the ongoing moves
                                    // into the correct roster.
                                    fromTeamActiveB.add(params);
                                }
                            }

                            if(fromAToBAllActiveB)
                            {
                                for(int z = 0;z<fromTeamAllB.size();z++)
                                {
                                    ArrayList player = (ArrayList)fromTeamAllB.get(z);
                                    String numb = (String) player.get(0);
                                    String[] match = (String[]) subs.get(numb);
                                    String[] newEntry;
                                    if(match==null)
                                    {
                                        newEntry = new String[]{(String) player.get(0),
                                                (String) player.get(1),
                                                "0"};
                                    }
                                    else
                                    {
                                        newEntry = new String[]{(String) player.get(0),
                                                (String) player.get(1),
                                                match[2]};
                                    }
                                    fromTeamActiveB.add(newEntry);
                                }
                            }
                            subs.clear();
                        }

                    }
                }
            }

            UpdateRecord lastUpdateRecord;
            if(x>0)
            {
                lastUpdateRecord = updateList.get(x - 1);
            }
            else
            {
                lastUpdateRecord = null;
            }
            // Is this inning late enough?
            // If there's no event list at all, it sure isn't! ;)
            boolean lateEnoughInning = false;
            // Only a COURTESY event on this record makes its own courtesyRunners apply. Otherwise
            // the previous record's are used, and on the first record that means none.
            if(u.eventList!=null)
            {
                for(int y = 0;y<u.eventList.size();y++)
                {
                    if(u.eventList.get(y).type.equalsIgnoreCase("COURTESY"))
                        lateEnoughInning = true;
                }
            }

            if(!lateEnoughInning)
            {
                u = lastUpdateRecord;
            }

            // If there is no courtesy runner, just stop processing here
            if(u==null||u.courtesyRunners.length()==0)
            {
                ArrayList inningLineup = new ArrayList();

                // The running lists are stored by reference, so consecutive update records with no
                // changes share the same list objects. Any edit must go to a fresh list, or it
                // would also rewrite every earlier snapshot.
                inningLineup.add(visitorTeamActive);
                inningLineup.add(homeTeamActive);

                lineups.add(inningLineup);

                continue;
            }

            HashMap cr = new HashMap();

            // courtesyRunners holds "key:value" pairs separated by ";". Each pair needs a colon,
            // or pr[1] throws. The key is matched against an entry's batting slot, and a repeated
            // key keeps the last value.
            String[] crs = u.courtesyRunners.split(";");

            for(int w = 0;w<crs.length;w++)
            {
                String[] pr = crs[w].split(":");
                cr.put(pr[0],pr[1]);
            }

            // The batting team's lineup is walked below; in the bottom of the inning the
            // two lists are swapped for the walk and swapped back afterwards.
            ArrayList homeTeamActive1;
            ArrayList visitorTeamActive1;
            // Only the batting team gets courtesy runners; the fielding team's list goes into the
            // snapshot unchanged.
            if(isBottom)
            {
                homeTeamActive1 = homeTeamActive;
                homeTeamActive = new ArrayList();
                visitorTeamActive1 = visitorTeamActive;
                visitorTeamActive = homeTeamActive1;
            }
            else
            {
                visitorTeamActive1 = new ArrayList();
            }

            for(int y = 0;y<visitorTeamActive.size();y++)
            {
                ArrayList player = (ArrayList)visitorTeamActive.get(y);
                if(player!=null)
                {
                    // Example: with "3:22", the entry at batting slot 3 is copied with its id
                    // replaced by "22", keeping the same slot and position. The stored entry
                    // itself is not modified. Null entries pass through as null.
                    String pinchNumber = (String) cr.get(player.get(1));
                    if(pinchNumber!=null&&pinchNumber.length()!=0)
                    {
                        // Create a new record with pinch number instead of number
                        ArrayList crPlayer = new ArrayList();
                        crPlayer.add(pinchNumber);
                        crPlayer.add(player.get(1));
                        crPlayer.add(player.get(2));
                        player = crPlayer;
                    }
                }
                if(isBottom)
                {
                    homeTeamActive.add(player);
                }
                else
                {
                    visitorTeamActive1.add(player);
                }
            }

            cr.clear();

            ArrayList inningLineup = new ArrayList();

            inningLineup.add(visitorTeamActive1);
            inningLineup.add(homeTeamActive);

            lineups.add(inningLineup);

            // This restores the running lists to the originals. Courtesy replacements therefore
            // exist only in this record's snapshot and never carry into later records.
            if(isBottom)
            {
                homeTeamActive = visitorTeamActive;
                visitorTeamActive = visitorTeamActive1;
            }

        }

        // Memory management
        subs.clear();
        // Only the roster-wide lists are cleared. The entries they held are also held by the
        // stored snapshots, which keep them.
        visitorTeamAll.clear();
        homeTeamAll.clear();

    }

    /**
     * Return true if the update record contains a strikeout, false if not.
     */
    public boolean updateRecordIsBatterStrikeOut(int recordNumber)
    {
        UpdateRecord record = updateList.get(recordNumber);

        boolean flag = false;

        if(record!=null)
        {
            // Only Kc and Ks count, ignoring case, and the first match ends the scan. A
            // recordNumber outside the list throws from ArrayList.get.
            for(int x = 0;x<record.eventList.size();x++)
            {
                EventRecord eventRecord = record.eventList.get(x);

                if(eventRecord.type.equalsIgnoreCase("Kc")||eventRecord.type.equalsIgnoreCase("Ks"))
                {
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    /**
     * Return true if the update record represents a batter out, false if not.
     */
    public boolean updateRecordIsBatterOut(int recordNumber)
    {
        UpdateRecord record = updateList.get(recordNumber);

        boolean flag = false;

        if(record!=null)
        {
            for(int x = 0;x<record.eventList.size();x++)
            {
                EventRecord eventRecord = record.eventList.get(x);

                String[] params = eventRecord.battingTeamAction.split(":");

                // An event counts as a batter out when the second ":" field of its batting action
                // parses to 0 and its type is none of B, Bi, S, Ss, Sc, F. A non-numeric second
                // field throws.
                if(params.length>1&&Integer.parseInt(params[1])==0&&
                        (!eventRecord.type.equalsIgnoreCase("B")&&
                                !eventRecord.type.equalsIgnoreCase("Bi")&&
                                !eventRecord.type.equalsIgnoreCase("S")&&
                                !eventRecord.type.equalsIgnoreCase("Ss")&&
                                !eventRecord.type.equalsIgnoreCase("Sc")&&
                                !eventRecord.type.equalsIgnoreCase("F")))
                {
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    public String getUpdateEventHitLocation(int recordNumber)
    {
        UpdateRecord record = updateList.get(recordNumber);

        String result = "";

        if(record!=null)
        {
            for(int x = 0;x<record.eventList.size();x++)
            {
                EventRecord eventRecord = record.eventList.get(x);

                // The first LOC event wins; the result is an empty string when there is none.
                if(eventRecord.type.equalsIgnoreCase("LOC"))
                {
                    result = eventRecord.battingTeamAction;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * @return Categories: 0 = n/a, 1 = hit, 2 = K or other batter out, 3 = runner option one, 4 = runner option two
     */
    public int getUpdateRecordEventCategory(EventRecord eventRecord1)
    {
        // All comparisons ignore case, and a type in no list returns 0. Strikeouts and other outs
        // share category 2.
        int eventCategory = 0;

        if(eventRecord1.type.equalsIgnoreCase("BB")||
                eventRecord1.type.equalsIgnoreCase("IW")||
                eventRecord1.type.equalsIgnoreCase("BT")||
                eventRecord1.type.equalsIgnoreCase("1B")||
                eventRecord1.type.equalsIgnoreCase("2B")||
                eventRecord1.type.equalsIgnoreCase("GRD")||
                eventRecord1.type.equalsIgnoreCase("HBP")||
                eventRecord1.type.equalsIgnoreCase("3B")||
                eventRecord1.type.equalsIgnoreCase("IPHR")||
                eventRecord1.type.equalsIgnoreCase("DRTS")||
                eventRecord1.type.equalsIgnoreCase("DTRS")||
                eventRecord1.type.equalsIgnoreCase("HR")||
                eventRecord1.type.equalsIgnoreCase("E")||
                eventRecord1.type.equalsIgnoreCase("WPS")||
                eventRecord1.type.equalsIgnoreCase("CI")||
                eventRecord1.type.equalsIgnoreCase("FC")||
                eventRecord1.type.equalsIgnoreCase("SFE")||
                eventRecord1.type.equalsIgnoreCase("SACBTS")||
                eventRecord1.type.equalsIgnoreCase("SACBTSE"))
        {
            // Hit
            eventCategory = 1;
        }
        else

        if(eventRecord1.type.equalsIgnoreCase("Kc")||
                eventRecord1.type.equalsIgnoreCase("Ks"))
        {
            // Strike-outs
            eventCategory = 2;
        }
        else

        if(eventRecord1.type.equalsIgnoreCase("G")||
                eventRecord1.type.equalsIgnoreCase("FO")||
                eventRecord1.type.equalsIgnoreCase("LD")||
                eventRecord1.type.equalsIgnoreCase("BTO")||
                eventRecord1.type.equalsIgnoreCase("SF")||
                eventRecord1.type.equalsIgnoreCase("SACBT")||
                eventRecord1.type.equalsIgnoreCase("IF")||
                eventRecord1.type.equalsIgnoreCase("HBB")||
                eventRecord1.type.equalsIgnoreCase("DRTO")||
                eventRecord1.type.equalsIgnoreCase("RI")||
                eventRecord1.type.equalsIgnoreCase("LBP")||
                eventRecord1.type.equalsIgnoreCase("OFFINT")||
                eventRecord1.type.equalsIgnoreCase("FANINT")||
                eventRecord1.type.equalsIgnoreCase("THRBAT")||
                eventRecord1.type.equalsIgnoreCase("XHR")||
                eventRecord1.type.equalsIgnoreCase("BOTHEROUT")||
                eventRecord1.type.equalsIgnoreCase("OUTOFBOX")||
                eventRecord1.type.equalsIgnoreCase("OUTOFORDER"))
        {
            // Other out
            eventCategory = 2;
        }
        else

        if(eventRecord1.type.equalsIgnoreCase("ADV")||
                eventRecord1.type.equalsIgnoreCase("SE")||
                eventRecord1.type.equalsIgnoreCase("HLD")||
                eventRecord1.type.equalsIgnoreCase("SB")||
                eventRecord1.type.equalsIgnoreCase("DI")||
                eventRecord1.type.equalsIgnoreCase("OTT")||
                eventRecord1.type.equalsIgnoreCase("WP")||
                eventRecord1.type.equalsIgnoreCase("DEFINT")||
                eventRecord1.type.equalsIgnoreCase("CSERR")||
                eventRecord1.type.equalsIgnoreCase("PB")||
                eventRecord1.type.equalsIgnoreCase("OOP")||
                eventRecord1.type.equalsIgnoreCase("PKA")||
                eventRecord1.type.equalsIgnoreCase("NOTSCORED"))
        {
            // Runner option one.
            eventCategory = 3;
        }
        else

        if(eventRecord1.type.equalsIgnoreCase("TOR")||
                eventRecord1.type.equalsIgnoreCase("FCR")||
                eventRecord1.type.equalsIgnoreCase("DP")||
                eventRecord1.type.equalsIgnoreCase("TP")||
                eventRecord1.type.equalsIgnoreCase("RIR")||
                eventRecord1.type.equalsIgnoreCase("HBBR")||
                eventRecord1.type.equalsIgnoreCase("CS")||
                eventRecord1.type.equalsIgnoreCase("PK")||
                eventRecord1.type.equalsIgnoreCase("MISS")||
                eventRecord1.type.equalsIgnoreCase("FOR")||
                eventRecord1.type.equalsIgnoreCase("LBPR")||
                eventRecord1.type.equalsIgnoreCase("ROFFINT")||
                eventRecord1.type.equalsIgnoreCase("PASSRUN")||
                eventRecord1.type.equalsIgnoreCase("HESITATE")||
                eventRecord1.type.equalsIgnoreCase("ROTHEROUT")||
                eventRecord1.type.equalsIgnoreCase("LBER"))
        {
            // Runner option two.
            eventCategory = 4;
        }

        return eventCategory;
    }

    /**
     * Returns fielder count.
     */
    public int getFielderCount()
    {
        return fielderCount;
    }

    public boolean isCurrentlyTopOfInning()
    {
        boolean topOfInning;

        UpdateRecord u = currentUpdateRecord();
        // No current record counts as top, so before any updates the visitor bats and the home
        // team fields. This reads the current record's own topInning, whereas getUpdateListPlayers
        // reads the previous record's.
        if(u==null||u.topInning==0)
        {
            topOfInning = true;
        }
        else
        {
            topOfInning = false;
        }
        return topOfInning;
    }

    public TeamGameRecord getCurrentBattingTeam()
    {
        TeamGameRecord team;
        if(isCurrentlyTopOfInning())
        {
            team = visitorTeam;
        }
        else
        {
            team = homeTeam;
        }
        return team;
    }

    public TeamGameRecord getCurrentFieldingTeam()
    {
        TeamGameRecord team;
        if(isCurrentlyTopOfInning())
        {
            team = homeTeam;
        }
        else
        {
            team = visitorTeam;
        }
        return team;
    }

    public int getCurrentOuts()
    {
        int outs = 0;

        UpdateRecord u = currentUpdateRecord();
        if(u!=null)
        {
            outs = u.outs;
        }
        return outs;
    }

    public int getCurrentInning()
    {
        int inning = 0;

        UpdateRecord u = currentUpdateRecord();
        if(u!=null)
        {
            inning = u.inning;
        }
        return inning;
    }

    public int getUpdateRecordCount()
    {
        return updateList.size();
    }

    public UpdateRecord getUpdateRecord(int recordOfInterest)
    {
        UpdateRecord update;
        // An index at or past the end gives null instead of throwing.
        if(recordOfInterest>=updateList.size())
        {
            update = null;
        }
        else
        {
            update = updateList.get(recordOfInterest);
        }
        return update;
    }

    public TeamGameRecord getTeamGameRecord(String teamGUID)
    {
        TeamGameRecord r = null;

        // The home team is checked first; the result is null when neither guid matches.
        if(homeTeam.guid.equals(teamGUID))
        {
            r = homeTeam;
        }
        else
        if(visitorTeam.guid.equals(teamGUID))
        {
            r = visitorTeam;
        }
        return r;
    }

    public int getCurrentUpdateIndex()
    {
        return currentUpdateIndex;
    }

	public int getVersion()
	{
		return( version );
	}

	public void getHomePitcherList(ArrayList<PlayerGameRecord> pitcherList )
	{
		getPitcherList( pitcherList, HOME_TYPE );
	}

	public void getVisitorPitcherList(ArrayList<PlayerGameRecord> playerList )
	{
		getPitcherList( playerList, VISITOR_TYPE );
	}

	/**
	 * Pitchers come out in getPitcherOrder order, and only those found on the chosen team are
	 * added. A player found on neither team is skipped. Results are appended; the list is not
	 * cleared first.
	 */
	public void getPitcherList(ArrayList<PlayerGameRecord> pitcherList, int team )
	{
		ArrayList<String>			pitcherOrder = new ArrayList<>();
		getPitcherOrder( pitcherOrder );
		for (int i = 0; i < pitcherOrder.size(); i++ )
		{
			String pitcherGuid = pitcherOrder.get( i );
			PlayerGameRecord player = homeTeam.getPlayerByGuid( pitcherGuid );
			if ( team == VISITOR_TYPE )
				player = visitorTeam.getPlayerByGuid( pitcherGuid );
			if ( player != null )
				pitcherList.add( player );
		}
	}

	/**
	 * "Unknown Home" and "Unknown Visitor" are stored as markers and returned unchanged. Anything
	 * else is looked up as a player guid, home team first, and an unmatched guid yields "".
	 */
	public String getWinningPitcher()
	{
		String pitcher = "Unknown Home";
		if ( !pitcherWin.equals( pitcher ) )
		{
			pitcher = "Unknown Visitor";
			if ( !pitcherWin.equals( pitcher ) )
			{
				PlayerGameRecord p = homeTeam.getPlayerByGuid( pitcherWin );
				if ( p == null )
					p = visitorTeam.getPlayerByGuid( pitcherWin );
				pitcher = ((p != null) ? p.getPlayerNumberName(true) : "" );
			}
		}
		return( pitcher );
	}

	public String getLosingPitcher()
	{
		String pitcher = "Unknown Home";
		if ( !pitcherLose.equals( pitcher ) )
		{
			pitcher = "Unknown Visitor";
			if ( !pitcherLose.equals( pitcher ) )
			{
				PlayerGameRecord p = homeTeam.getPlayerByGuid( pitcherLose );
				if ( p == null )
					p = visitorTeam.getPlayerByGuid( pitcherLose );
				pitcher = ((p != null) ? p.getPlayerNumberName(true) : "" );
			}
		}
		return( pitcher );
	}

	public String getSavingPitcher()
	{
		String pitcher = "Unknown Home";
		if ( !pitcherSave.equals( pitcher ) )
		{
			pitcher = "Unknown Visitor";
			if ( !pitcherSave.equals( pitcher ) )
			{
				PlayerGameRecord p = homeTeam.getPlayerByGuid( pitcherSave );
				if ( p == null )
					p = visitorTeam.getPlayerByGuid( pitcherSave );
				pitcher = ((p != null) ? p.getPlayerNumberName(true) : "" );
			}
		}
		return( pitcher );
	}

	public ArrayList<UpdateRecord> getUpdateList()
	{
		return updateList;
	}

	public void sendGameEmail( Bundle bundle, Utility.ExportListener listener, Handler handler )
	{
		// The request is posted on port 80 to this host and script; the optional scorecard PDF
		// goes with it as a file.
		final String SERVER = "www.mailserver.example";
		final String CGI_PATH = "/amazonemail/email/email_game_baseball.php";
		boolean excelOn = bundle.getBoolean("isExcelOn");
		boolean csvOn = bundle.getBoolean("isCsvOn");
		boolean htmlOn = bundle.getBoolean("isHtmlOn");
		boolean scorebookOn = bundle.getBoolean("isScorebookOn");
		String to = bundle.getString("to");
		boolean homeOn = bundle.getBoolean("includeHome");
		boolean visitorOn = bundle.getBoolean("includeVisitor");

		String xml;

		HashMap<String,String> params = new HashMap<>();

		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xmlDoc = builder.parse(new InputSource(new StringReader("<DATA />")));
			Node dataNode = xmlDoc.getFirstChild();

			// Create our game node
			Element game = xmlDoc.createElement("GAME");
			// Times are sent as whole seconds, so the milliseconds are dropped, e.g. 90,500 ms
			// becomes "90". A null scheduled, start or end time throws and lands in the catch
			// below.
			XMLUtility.setAttribute( game, "scheduled_dt", "" + (scheduledTime.getTime().getTime() / 1000) );
			XMLUtility.setAttribute( game, "start_dt", "" + (startTime.getTime().getTime() / 1000) );
			XMLUtility.setAttribute( game, "end_dt", "" + (endTime.getTime().getTime() / 1000) );
			XMLUtility.setAttribute( game, "htg", homeTeam.teamGuid );
			XMLUtility.setAttribute( game, "vtg", visitorTeam.teamGuid );
			XMLUtility.setAttribute( game, "htn", homeTeam.teamName );
			XMLUtility.setAttribute( game, "vtn", visitorTeam.teamName );
			XMLUtility.setAttribute( game, "wp", getWinningPitcher() );
			XMLUtility.setAttribute( game, "lp", getLosingPitcher() );
			XMLUtility.setAttribute( game, "sp", getSavingPitcher() );
			XMLUtility.setAttribute( game, "game_nm", gameName );

			XMLUtility.setAttribute( game, "location", fieldLocation );
			XMLUtility.setAttribute( game, "weather", weather );
			XMLUtility.setAttribute( game, "fieldcondition", fieldConditions );
			XMLUtility.setAttribute( game, "notes", notes );

			dataNode.appendChild( game );

			// Inning runs
			String sql = "SELECT  TG.team_guid, GS.inning, GS.runs, GS.errors, GS.hits, GS.lob        FROM  game_summary GS  INNER JOIN  team_game TG ON (TG.guid = GS.team_game_guid)       WHERE  GS.game_guid = '" +
					guid + "'    ORDER BY  GS.inning";

			Element innings = xmlDoc.createElement("INNINGS");
			XMLUtility.addQueryToNode( innings, "INNING", sql, "" );
			dataNode.appendChild( innings );

			// Player order
			getPlayerOrderXML( xmlDoc );

			// Teams
			Element teams = xmlDoc.createElement("TEAMS");
			Element home = xmlDoc.createElement("TEAM");
			XMLUtility.setAttribute( home, "hv", "h" );
			XMLUtility.setAttribute( home, "guid", homeTeamGameGuid );
			XMLUtility.setAttribute( home, "team_guid", homeTeam.teamGuid );
			XMLUtility.setAttribute( home, "team_nm", homeTeam.teamName );
			XMLUtility.setAttribute( home, "manager_nm", homeTeam.manager );
			teams.appendChild( home );
			Element visitor = xmlDoc.createElement("TEAM");
			XMLUtility.setAttribute( visitor, "hv", "v" );
			XMLUtility.setAttribute( visitor, "guid", visitorTeamGameGuid );
			XMLUtility.setAttribute( visitor, "team_guid", visitorTeam.teamGuid );
			XMLUtility.setAttribute( visitor, "team_nm", visitorTeam.teamName );
			XMLUtility.setAttribute( visitor, "manager_nm", visitorTeam.manager );
			teams.appendChild( visitor );
			dataNode.appendChild( teams );

			// Players
			ArrayList<PlayerGameRecord> pitchers = new ArrayList<PlayerGameRecord>();
			// Batting order "bo" is 1-based and restarts at 1 for the visitor loop.
			int order = 1;
			getHomePitcherList( pitchers );
			for (PlayerGameRecord player : homeTeam.getLineup())
			{
				// "po" is the player's 0-based index in the pitching order. A player who never
				// pitched gets 100 plus batting order, e.g. 103 for the third batter, so it cannot
				// clash with a pitcher index below 101.
				int pitcherOrder = pitchers.indexOf( player );
				if (pitcherOrder < 0)
					pitcherOrder = order + 100;
				Element p = xmlDoc.createElement("PLAYER");
				XMLUtility.setAttribute( p, "guid", player.guid );
				XMLUtility.setAttribute( p, "player_guid", player.playerGuid );
				XMLUtility.setAttribute( p, "name", player.getPlayerName() );
				XMLUtility.setAttribute( p, "number", player.getPlayerNumberForDisplay() );
				XMLUtility.setAttribute( p, "bo", "" + order );
				XMLUtility.setAttribute( p, "po", "" + pitcherOrder );
				home.appendChild( p );
				order++;
			}
			ArrayList<PlayerGameRecord> visitorPitchers = new ArrayList<PlayerGameRecord>();
			order = 1;
			getVisitorPitcherList( visitorPitchers );
			for (PlayerGameRecord player : visitorTeam.getLineup())
			{
				int pitcherOrder = visitorPitchers.indexOf( player );
				if (pitcherOrder < 0)
					pitcherOrder = order + 100;
				Element p = xmlDoc.createElement("PLAYER");
				XMLUtility.setAttribute( p, "guid", player.guid );
				XMLUtility.setAttribute( p, "player_guid", player.playerGuid );
				XMLUtility.setAttribute( p, "name", player.getPlayerName() );
				XMLUtility.setAttribute( p, "number", player.getPlayerNumberForDisplay() );
				XMLUtility.setAttribute( p, "bo", "" + order );
				XMLUtility.setAttribute( p, "po", "" + pitcherOrder );
				visitor.appendChild( p );
				order++;
			}

			// Stats
			String statFields = PlayerStats.getUsersFieldSelections();
			Element stats = xmlDoc.createElement("STATS");
			stats.setAttribute( "include", statFields);
			sql = "SELECT * FROM stat_summary WHERE game_guid = '" + guid + "'";
			XMLUtility.addQueryToNode( stats, "STAT", sql, "stats_dt=L");

			dataNode.appendChild( stats );

			xml = XMLUtility.getStringFromNode( xmlDoc );
		}
		catch (Exception e)
		{
			// On any failure the request is still sent below, with an empty "xml" value.
			Toast.makeText(Utility.getContext(), "Exception trying to send email:\n\n" +
					e.getMessage(), Toast.LENGTH_LONG ).show();
			Log.e("GameInfo", "Exception in sendGameEmail(): " + e.getMessage() );
			e.printStackTrace();
			xml = "";
		}

		params.put("to", to);
		params.put("xml", xml);
		params.put("sport","baseball");
		params.put("dg",Utility.getDeviceId() );
		params.put("gg",DataAccess.getCurrentGame().guid );

		if (excelOn)
			params.put( "excel", "1" );
		if (csvOn)
			params.put( "csv", "1" );
		if (htmlOn)
			params.put( "html", "1" );
		if (scorebookOn)
			params.put( "pdf", "1" );
		if (homeOn)
			params.put( "h", "1" );
		if ( visitorOn )
			params.put( "v", "1" );
		// The box score is requested on every send, whatever the bundle holds.
		params.put( "boxscore", "1" );

		String scorebookFile = "";
		if ( scorebookOn )
		{
			// The PDF must be written before the task is built, because only its path is handed to
			// the request.
			generateScorecard( homeOn, visitorOn );
			File f = Scorecard.getScorecardFile( "scorecard.pdf", false );
			scorebookFile = f.getPath();
		}

		final String EMAIL_LABEL = "Email";
		HttpPostTask email = new HttpPostTask( listener,
											   EMAIL_LABEL,
												SERVER,
												CGI_PATH, 80,
											    scorebookOn ? scorebookFile : null,
												params,
												"Email sent",
												"Failed to send email - please try again later" );
		email.execute();
	}

	/**
	 * All PITCHER nodes for a team come first, then its BATTER nodes, grouped by ascending lineup
	 * position.
	 */
	protected void getPlayerOrderXML( Document doc )
	{
		// For every update, find the pitcher of each team and the batter at the
		// current lineup position. A new <PITCHER> node is written whenever the
		// pitcher changes, and each batting position collects the players who
		// batted there, written afterwards as <BATTER> nodes.
		Node dataNode = doc.getFirstChild();

		Element home = doc.createElement("HOMEORDER");
		Element visitor = doc.createElement("VISITORORDER");
		dataNode.appendChild( home );
		dataNode.appendChild( visitor );

		/*
		    <PITCHER pgg=, inn=, row=/>
		    <BATTER pos=, pgg=/>
		 */
		HashMap<String, String[]> updateMap = new HashMap<String, String[]>();
		ArrayList<ArrayList<ArrayList>> updatePositions = new ArrayList<ArrayList<ArrayList>>();
		getUpdateListPlayers(updateMap, updatePositions);

		ArrayList<ArrayList> homeBatters = new ArrayList<ArrayList>();
		ArrayList<ArrayList> visitorBatters = new ArrayList<ArrayList>();
		ArrayList<String[]>  homePrevious = new ArrayList<String[]>();
		ArrayList<String[]>  visitorPrevious = new ArrayList<String[]>();
		String[] prevHomePitcher = null, prevVisitorPitcher = null;

		ArrayList<UpdateRecord> updateList = this.updateList;
		int updateIndex = -1;
		for (UpdateRecord u : updateList)
		{
			updateIndex++;
			UpdateRecord prev = null;
			// Row 0 has no previous row and writes nothing. Each later row is credited to the
			// previous row's inning and lineup positions.
			if ( updateIndex > 0 )
				prev = this.updateList.get( updateIndex - 1 );
			if ( prev != null )
			{
				String c[];
				int pos;

				c = getPlayerAtFieldingPosition(1, 1, updateIndex, updateMap, updatePositions);
				// A change is detected by array identity, not content, so an unchanged pitcher
				// must come back as the same array instance.
				if (c != null && c != prevHomePitcher)
				{
					Element pitcher = doc.createElement("PITCHER");
					home.appendChild(pitcher);
					pitcher.setAttribute("pgg", c[0]);
					pitcher.setAttribute("row", "" + updateIndex);
					pitcher.setAttribute("inn", "" + prev.inning);
				}
				else
					c = prevHomePitcher;
				prevHomePitcher = c;

				c = getPlayerAtFieldingPosition(1, 0, updateIndex, updateMap, updatePositions);
				if (c != null && c != prevVisitorPitcher)
				{
					Element pitcher = doc.createElement("PITCHER");
					visitor.appendChild(pitcher);
					pitcher.setAttribute("pgg", c[0]);
					pitcher.setAttribute("row", "" + updateIndex);
					pitcher.setAttribute("inn", "" + prev.inning);
					prevVisitorPitcher = c;
				}

				pos = prev.homeLineupPosAtBat;
				c = getPlayerAtBattingPosition( pos, 1, updateIndex, updateMap, updatePositions );
				// Pads both lists up to pos with empty placeholder arrays. A lookup never returns
				// such a placeholder, so the first real batter at a new position is always
				// recorded.
				while ( pos >= homePrevious.size() )
				{
					homePrevious.add( new String[0] );
					homeBatters.add( new ArrayList() );
				}
				// Only a change at a position is recorded, so a player who leaves and returns is
				// listed again.
				if ( homePrevious.get( pos ) != c && c != null )
				{
					homePrevious.set( pos, c );
					ArrayList a = homeBatters.get( pos );
					a.add( c );
				}

				pos = prev.visitorLineupPosAtBat;
				c = getPlayerAtBattingPosition( pos, 0, updateIndex, updateMap, updatePositions );
				while ( pos >= visitorPrevious.size() )
				{
					visitorPrevious.add( new String[0] );
					visitorBatters.add( new ArrayList() );
				}
				if ( visitorPrevious.get( pos ) != c && c != null )
				{
					visitorPrevious.set( pos, c );
					ArrayList a = visitorBatters.get( pos );
					a.add( c );
				}

			}
		}

		// Write out the lists
		for (int i = 0; i < homeBatters.size(); i++)
		{
			ArrayList l = homeBatters.get( i );
			if ( l.size() > 0 )
			{
				for (int j = 0; j < l.size(); j++)
				{
					String [] c = (String [])l.get( j );
					Element batter = doc.createElement("BATTER");
					home.appendChild(batter);
					batter.setAttribute( "pgg", c[0] );
					batter.setAttribute( "pos", "" + i );
				}
			}
		}

		for (int i = 0; i < visitorBatters.size(); i++)
		{
			ArrayList l = visitorBatters.get( i );
			if ( l.size() > 0 )
			{
				for (int j = 0; j < l.size(); j++)
				{
					String [] c = (String [])l.get( j );
					Element batter = doc.createElement("BATTER");
					visitor.appendChild( batter );
					batter.setAttribute( "pgg", c[0] );
					batter.setAttribute( "pos", "" + i );
				}
			}
		}
	}

	/**
	 * Both teams are rendered when the flags match, including when both are false. The visitor's
	 * data comes first in that call.
	 */
	private void generateScorecard( boolean render_home, boolean render_visitor )
	{
		loadPitcherStats( this );
		loadScorecardData();

		Scorecard scorecard = new Scorecard();
		if ( render_home == render_visitor )
		{
			scorecard.createScorecardBothTeams("scorecard.pdf",
					m_visitorScorecardPlayers, m_visitorScorecard,
					m_homeScorecardPlayers, m_homeScorecard,
					homeTeam.teamName, visitorTeam.teamName, gameName,
					m_homePitchers, m_visitorPitchers, this );
		}
		else
		{
			scorecard.createScorecard("scorecard.pdf",
					render_visitor ? m_visitorScorecardPlayers : m_homeScorecardPlayers,
					render_visitor ? m_visitorScorecard : m_homeScorecard,
					!render_visitor,
					homeTeam.teamName, visitorTeam.teamName,
					gameName,
					m_homePitchers, m_visitorPitchers, this );
		}
	}

	private void loadPitcherStats()
	{
		loadPitcherStats( DataAccess.getCurrentGame() );
	}

	/**
	 * Loaded once per instance; later calls reuse the cached lists, even after the game changes. A
	 * null game leaves the lists null.
	 */
	private void loadPitcherStats( GameRecord game )
	{
		if ( game == null )
			return;

		if ( m_homePitchers == null )
		{
			m_homePitchers = new ArrayList<>();
			m_visitorPitchers = new ArrayList<>();

			game.getPitcherData(m_homePitchers, m_visitorPitchers);
		}
	}

	private void loadScorecardData()
	{
		// Cached like the pitcher stats: the four lists are filled on the first call only.
		if ( m_homeScorecard == null )
		{
			m_homeScorecard = new ArrayList<>();
			m_visitorScorecard = new ArrayList<>();
			m_homeScorecardPlayers = new ArrayList<>();
			m_visitorScorecardPlayers = new ArrayList<>();

			getScoreCardList( m_homeScorecard, m_visitorScorecard, m_homeScorecardPlayers, m_visitorScorecardPlayers );
		}
	}

	/**
	 * Joins update records 1 through currentUpdateIndex inclusive, skipping record 0, with "\n#\n"
	 * between entries and none after the last. For example, index 3 gives records 1, 2 and 3 with
	 * two separators; index 0 gives "".
	 */
	private String getIscorecastBatchData()
	{
		// Build the batch of updates, with separators

		StringBuilder xmlStr = new StringBuilder( 48000 );

		boolean first = true;

		int i;
		for ( i = 1; i < currentUpdateIndex + 1; i++)
		{
			if ( first )
				first = false;
			else
				xmlStr.append( "\n#\n" );		// Append field separator

			UpdateRecord ur = updateList.get( i );
			xmlStr.append( ur.getXML(i) );
		}
		return( xmlStr.toString() );
	}

	/**
	 * Writes the string as UTF-8, replacing any existing file. Returns false for a null file or
	 * any exception.
	 */
	private boolean writeFile( File out, String data )
	{
		if ( out == null )
		{
			return( false );
		}
		try
		{
			FileOutputStream fo = new FileOutputStream( out );
			byte[] dataBytes = data.getBytes( "UTF-8" );
			fo.write(dataBytes );
			fo.close();
		}
		catch( Exception e )
		{
			return( false );
		}
		return( true );
	}

	/**
	 * Children are deleted before their directory, since a non-empty directory cannot be deleted.
	 * The result is true in every case, even when a deletion fails, and a null path is accepted.
	 */
	private boolean doDeleteRecurse( File toDelete )
	{
		if ( toDelete == null )
			return( true );

		File files[] = toDelete.listFiles();
		if ( files != null )
		{
			for (int i = 0; i < files.length; i++)
			{
				if ( files[i].isDirectory() )
					doDeleteRecurse(files[i]);
				else
				{
					try
					{
						files[i].delete();
					}
					catch( Exception e )
					{
						// Did not delete file
					}
				}
			}
		}
		try
		{
			toDelete.delete();
		}
		catch( Exception e )
		{
			// Did not delete top-level folder
		}
		return( true );
	}

	private boolean deleteAllFilesInPath( File path )
	{
		return( doDeleteRecurse(path) );
	}

	/**
	 * Returns false if opening, reading or writing throws. Close errors are ignored, including
	 * when a stream was never opened.
	 */
	private boolean copyFile( File src, File des )
	{
		InputStream fi = null;
		FileOutputStream fo = null;
		try
		{
			fi = new FileInputStream( src );
			fo = new FileOutputStream( des );
			byte buffer[] = new byte[16384];

			int nread;
			boolean done = false;
			while ( !done )
			{
				// read returns -1 at end of stream, which ends the loop.
				nread = fi.read( buffer );
				if ( nread > 0 )
					fo.write( buffer, 0, nread );
				else
					break;
			}
		}
		catch( Exception e )
		{
			return( false );
		}
		finally
		{
			try
			{
				fo.flush();
				fo.close();
			} catch (Exception e)
			{
			}
			try
			{
				fi.close();
			}
			catch( Exception e )
			{
			}
		}

		return( true );
	}

	private boolean zipDirectoryToFile( File dirPath, File zipFile )
	{
		StringBuilder errors = new StringBuilder( 1024 );

		// doZipFiles appends its error text to the builder, which is logged only on failure.
		if ( Utility.doZipFiles(dirPath.getAbsolutePath(), zipFile.getAbsolutePath(), errors) )
			return( true );

		// Error
		Log.d("bcl", "Failed to create ZIP file in GameRecord.zipDirectoryToFile: " + errors.toString() );
		return( false );
	}
  
  @Override
  public void setProgressPercent(int percent) {
  }

  public boolean syncGameToServer() {
    try {
      String subfolder = "/sync";
      File syncDir = new File(Environment.getExternalStorageDirectory(), "/iScore" + subfolder);
      syncDir.mkdirs();
      if (!syncDir.exists()) {
        syncDir = new File(Utility.getContext().getCacheDir(), subfolder);
        syncDir.mkdirs();
      }
      if (!syncDir.exists()) {
        throw new Exception ("Could not create work folder for Sync file");
      }


      this.deleteAllFilesInPath(syncDir);
      syncDir.mkdirs();


      File zipFile = new File(syncDir.getParentFile(), "sync.zip");
      zipFile.delete();



      String metadataXML  = getMetadataXml();
      File f = new File(syncDir, "metadata.txt");
      if (!writeFile(f, metadataXML)) {
        throw new Exception ("Could not create metadata.txt");
      }

      String visitorLineup = visitorTeam.getEscapedLineupAsString(true);
      String homeLineup = homeTeam.getEscapedLineupAsString(true);

      UpdateRecord firstUpdate = this.updateList.get(0);
      String firstLineupXML = firstUpdate.getFirstXML(visitorLineup, homeLineup);
      f = new File(syncDir, "lineup.txt");
      if (!writeFile(f, firstLineupXML)) {
        throw new Exception ("Could not create lineup.txt");
      }

      String iscorecastBatchData = getIscorecastBatchData();
      f = new File(syncDir, "iscorecast.txt");
      if (!writeFile(f, iscorecastBatchData)) {
        throw new Exception ("Could not create iscorecast.txt");
      }


      String datashareData  = DataShareExport.getGameData(this.guid);

      f = new File(syncDir, "datashare.xml");
      if (!writeFile(f, datashareData)) {
        throw new Exception ("Could not create datashare.xml");
      }

      generateScorecard(true, true);
      File scorecard = new File (syncDir, "scorecard.pdf");
      File reportFile =Scorecard.getScorecardFile("scorecard.pdf", false);
      if (!this.copyFile(reportFile, scorecard)) {
        throw new Exception ("Could not create scorecard.pdf");
      }

      //Zip the folder
      if (!zipDirectoryToFile(syncDir, zipFile)) {
        throw new Exception ("Could not create sync.zip file");
      }

      //Upload the zip to server
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("dg", Utility.getDeviceId());
      params.put("gg",  this.guid);
      params.put("sport",  "baseball");
      params.put("htg",  homeTeam.teamGuid);
      params.put("vtg",  visitorTeam.teamGuid);
      params.put("UploadParamName",  "file_1");
      HttpPostTask postTask = new HttpPostTask(this, "SyncGame","dc.gamesync.example", "/syncgame.jsp", 80, zipFile.getAbsolutePath(), params);
      postTask.execute();
    } catch (Exception e) {
      Log.d("bcl", "Exception in GameRecord.syncGameToServer: " + e.getMessage());
      Synchronizer.getInstance().failed(this.guid);
      return false;
    }
    return true;
  }

  public void onUploadError(Object caller) {
  }

  public void onUploadDone(Object caller) {
 }

  @Override
  public void exportComplete(String result) {
    Log.d("bcl", "Sync File result: " + result + " : for game : " + this.guid);
    if (result.indexOf("SUCCESS") >= 0) {
      Synchronizer.getInstance().success(this.guid);
    } else {
      Synchronizer.getInstance().failed(this.guid);
    }


  }

  public boolean currentAtBatHasCoachPitching() {
    UpdateRecord ur = updateRecordAtIndex(this.currentUpdateIndex-1);
    if (ur != null) {
      int inning = ur.inning;
      int topInning = ur.topInning;
      int lineupPos =  (ur.topInning == 0) ?  ur.visitorLineupPosAtBat: ur.homeLineupPosAtBat;

      for (int i = this.currentUpdateIndex; i >= 0; i--) {
        UpdateRecord updateRecord = this.updateList.get(i);
        if (updateRecord.eventList != null) {

          int thisLineupPos =  (updateRecord.topInning == 0) ?  updateRecord.visitorLineupPosAtBat: updateRecord.homeLineupPosAtBat;
          if ((updateRecord.inning == inning) && (updateRecord.topInning == topInning) && (lineupPos == thisLineupPos)) {
            for (int j = 0; j < updateRecord.eventList.size(); j++) {
              EventRecord ev =  updateRecord.eventList.get(j);
              //Look for a coach at this at bat
              if (ev.type.equalsIgnoreCase("SUBDEF") && ev.fieldingTeamAction.equalsIgnoreCase("COACH:1")) {
                return true;
              }
            }

          }
        }
      }
    }
    return false;
  }


  public static void syncAllGames() {
    Log.d("bcl", "syncAllGames called");
    if (Baseball.getSyncMode() == AppDelegate.SYNC_MODE_NEVER) {
      Log.d("bcl", "syncAllGames was set to never");
      return;
    }
    Synchronizer.getInstance().syncGames();
  }

  public String fielderString(int fielderPosition) {
    String fielderText = "";
    switch (fielderPosition) {
      case 1:
        fielderText = "pitcher";
        break;
      case 2:
        fielderText = "catcher";
        break;
      case 3:
        fielderText = "first baseman";
        break;
      case 4:
        fielderText = "second baseman";
        break;
      case 5:
        fielderText = "third baseman";
        break;
      case 6:
        fielderText = "shortstop";
        break;
      case 7:
        fielderText = "left fielder";
        break;
      case 8:
        fielderText = "center fielder";
        break;
      case 9:
        fielderText = "right fielder";
        break;
      case 10:
        fielderText = "other fielder";
        break;
      case 11:
        fielderText = "designated hitter";
        break;
      case 0:
      default:
        fielderText = "";
        break;
    }
    return fielderText;
  }

  public String getTargetBaseText(int targetBaseBase) {
    String targetBase;
    if (targetBaseBase == 1) {
      targetBase = "first";
    } else if (targetBaseBase == 2) {
      targetBase = "second";
    } else if (targetBaseBase == 3) {
      targetBase = "third";
    } else {
      targetBase = "home";
    }
    return targetBase;
  }

  public static class SendFullGamecastAsync extends AsyncTask<Object, Integer, String> {
    SendFullGamecastListener caller;
    int callbackCode;
    public SendFullGamecastAsync(SendFullGamecastListener caller, int callbackCode) {
      this.caller = caller;
      this.callbackCode = callbackCode;
    }

    public void setListener(SendFullGamecastListener caller) {
      this.caller = caller;
    }

    @Override
    protected String doInBackground(Object... args) {
      GameRecord gameRecord = (GameRecord) args[0];
      String result = "";
      try {
        boolean isPublish = true;
        gameRecord.sendGamecastMetadata(isPublish);
        gameRecord.sendGamecastCreation(isPublish);

        StringBuilder sb = new StringBuilder(48000);
        boolean isFirst = true;
        for (int i = 1; i < gameRecord.currentUpdateIndex + 1; i++) {
          if (isFirst) {
            isFirst = false;
          } else {
            sb.append("\n#\n");
          }
          String xml = gameRecord.updateList.get(i).getXML(i);
          sb.append(xml);
          int percent = (int) ((((i * 100) / gameRecord.currentUpdateIndex + 1) * 0.75));
          this.publishProgress(percent);
        }

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("cguid", Utility.getDeviceId()));
        params.add(new BasicNameValuePair("gguid", gameRecord.guid));
        params.add(new BasicNameValuePair("seq", "1"));
        params.add(new BasicNameValuePair("batch", "1"));
        params.add(new BasicNameValuePair("data", sb.toString()));

        try {
          result = Utility.postData("http://dc." + AppDelegate.SCORECAST_SERVER_URL + "/publish.jsp", params);
          if (result.startsWith("SUCCESS")) {
            result = "Sync Completed Successfully";
          } else {
            result = "Sync Failed: Please check your internet connection and try again later";
          }

        } catch (Exception e) {
          System.out.println(e.toString());
          result = e.toString();
        } finally {
          Utility.log("result: " + result);
        }

        this.publishProgress(100);


      } catch (Exception e) {
        System.out.println(e.toString());
      }
      return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      int percent = values[0];
      if (caller != null) {
        caller.setProgressPercent(percent);
      }
    }


    @Override
    protected void onPostExecute(String result) {
      if (caller != null) {
        caller.sendGamecastComplete(result, callbackCode);
      }
    }

  }

  public interface SendFullGamecastListener {
    public void sendGamecastComplete(String result, int callbackCode);
    public void setProgressPercent(int percent);

  }
}
