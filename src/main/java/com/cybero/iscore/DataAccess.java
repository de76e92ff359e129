/*
 * Single shared gateway to the Database helper, caching teams, players, leagues and games in
 * memory and rebuilding each cache from SQL on the first read after it is cleared. Team, player
 * and game loads normally keep only rows linked to an active league; the static FORCE_ALL flag
 * switches them to unfiltered queries. Each add method writes through the record's own insert
 * method and then clears that record type's cache so the next read reloads it. The current game is
 * held by MyApp, and setCurrentGame fully loads a cached game before storing it there; resetAll
 * drops every cache and opens a fresh Database.
 */
package com.cybero.iscore;

import android.util.Log;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.LeagueRecord;
import com.cybero.iscore.data.PlayerGameBattingRecord;
import com.cybero.iscore.data.PlayerPitchingRecord;
import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.TeamRecord;
import com.cybero.iscore.util.OrderedHashMap;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class DataAccess
{
	private static DataAccess m_dataAccess;
	/**
	 * Read by getTeamList, getPlayerList and getGameList at load time to drop the active-league
	 * filter.
	 */
	public static boolean FORCE_ALL;
	private Database m_db = null;

	public static GameRecord getCurrentGame()
	{
		return MyApp.getCurrentGame();
	}
	
	/**
	 * Static, unlike the other caches, because the static game methods share it.
	 */
	private static ArrayList<GameRecord> m_gameList = null;
	private OrderedHashMap<TeamRecord> m_teamList = null;
	private OrderedHashMap<PlayerRecord> m_playerList = null;
	private OrderedHashMap<LeagueRecord> m_leagueList = null;
	
	private DataAccess()
	{
		m_db = new Database();
	}
	
	public static DataAccess getDataAccess()
	{
		if ( m_dataAccess == null )
			m_dataAccess = new DataAccess();
		return m_dataAccess;
	}
	
	/**
	 * Returns "" when no row has this name.
	 */
	public String getNameValue(String name)
	{
		String sql = "SELECT value FROM name_value WHERE name=?";
		HashMap<String, Object> map = m_db.getRecord(sql, new String[] {name});
		if ( map == null )
			return "";
		return Utility.getHashString(map, "value");
	}

	/**
	 * Updates first; if reading back doesn't give the value, no row existed, so one is inserted.
	 * E.g. a new name: the UPDATE matches 0 rows, the read returns "", and the INSERT adds it. The
	 * result is true on every path.
	 */
	public boolean setNameValue(String name, String value)
	{
		m_db.executeUpdateWithParams("UPDATE name_value SET value=? WHERE name=?",
				new String[] {value, name});
		if ( ! getNameValue(name).equals(value) )
			m_db.executeUpdateWithParams("INSERT INTO name_value (name, value) VALUES ( ?, ? )",
					new String[] {name, value});
		return true;
	}
	
	public void addTeam( TeamRecord team )
	{
		team.insertIntoDatabase();
		clearTeams();
	}

	public void removeTeam( String teamGuid )
	{
		TeamRecord team = getTeamByGuid( teamGuid );
		team.deleteFromDatabase();
		getTeamList().remove(team);
		clearTeams();
	}
	
	/**
	 * Empties but keeps the map; getTeamList treats an empty map as not loaded.
	 */
	public void clearTeams()
	{
		if ( m_teamList != null )
			m_teamList.clear();
	}

	public OrderedHashMap<TeamRecord> getTeamList()
	{
		// Reloads whenever the cache is empty, so with no matching teams the query runs on every
		// call.
		if ( m_teamList != null && m_teamList.size() > 0 )
			return m_teamList;
		
		m_teamList = new OrderedHashMap<TeamRecord>();
		
		String sql = "SELECT DISTINCT T.* FROM team T INNER JOIN team_league TL ON TL.team_guid=T.guid INNER JOIN league L ON L.guid=TL.league_guid WHERE L.active=1 ORDER BY lower(team_nm) ASC";
		if ( FORCE_ALL )
			sql = "SELECT DISTINCT T.* FROM team T ORDER BY lower(team_nm) ASC";
		
		ArrayList<HashMap<String, Object>> records = m_db.getRecords( sql, null );
		
		for ( int i=0; i<records.size(); i++ )
		{
			HashMap<String, Object> map = records.get(i);
		
			TeamRecord tempTeam = new TeamRecord();
			tempTeam.createFromRecord( map );
		
			m_teamList.put(tempTeam.guid, tempTeam);
		}
	
		Log.d("bcl", "team count="+m_teamList.size());
		return m_teamList;
	}
	
	/**
	 * A team outside any active league is found by reloading with FORCE_ALL on; the cache is then
	 * discarded and rebuilt filtered, so it again holds only active-league teams.
	 */
	public TeamRecord getTeamByGuid( String teamID )
	{
		TeamRecord team = getTeamList().get( teamID );
		if ( team == null )
		{
			m_teamList = null;
			FORCE_ALL = true;
			team = getTeamList().get( teamID );
			FORCE_ALL = false;
			m_teamList = null;
			getTeamList();
		}
		return team;
	}

	public void addPlayer( PlayerRecord player )
	{
		player.insertIntoDatabase();
		clearPlayers();
	}

	public void clearPlayers()
	{
		if ( m_playerList != null )
			m_playerList.clear();
		// Unlike clearTeams this also nulls the map, which is the only thing getPlayerList checks.
		m_playerList = null;
	}

	public OrderedHashMap<PlayerRecord> getPlayerList()
	{
		if ( m_playerList != null )
			return m_playerList;

		m_playerList = new OrderedHashMap<PlayerRecord>();

		String sql = "SELECT DISTINCT P.* FROM player P INNER JOIN player_league PL ON PL.player_guid=P.guid INNER JOIN league L ON L.guid=PL.league_guid WHERE L.active=1 AND (P.is_deleted IS NULL OR P.is_deleted=0) ORDER BY lower(ltrim(P.last_nm)), lower(ltrim(P.first_nm))";
		if ( FORCE_ALL )
			sql = "SELECT DISTINCT P.* FROM player P WHERE (P.is_deleted IS NULL OR P.is_deleted=0) ORDER BY lower(ltrim(P.last_nm)), lower(ltrim(P.first_nm))";
		
		ArrayList<HashMap<String, Object>> records = m_db.getRecords( sql, null );

		for ( int i=0; i<records.size(); i++ )
		{
			HashMap<String, Object> map = records.get(i);

			PlayerRecord tempPlayer = new PlayerRecord();
			tempPlayer.createFromRecord( map );

			m_playerList.put(tempPlayer.guid, tempPlayer);
		}
	
		return m_playerList;
	}
	
	public PlayerRecord getPlayerByGuid( String playerID )
	{
		return getPlayerByGuid( playerID, true );
	}

	/**
	 * With loadFromDB, a player missing from the filtered cache is read straight from the player
	 * table; that record is returned but not added to the cache.
	 */
	public PlayerRecord getPlayerByGuid( String playerID, boolean loadFromDB )
	{
		PlayerRecord player = getPlayerList().get( playerID );
		if ( loadFromDB && player == null )
		{
			HashMap <String, Object> map = m_db.getRecord(
					"SELECT DISTINCT P.* FROM player P WHERE P.guid=?", new String[] {playerID});
			if ( map != null )
			{
				player = new PlayerRecord();
				player.createFromRecord( map );
			}
		}
		return player;
	}

	public void removePlayer( String playerGuid )
	{
		PlayerRecord player = getPlayerByGuid( playerGuid );
		player.deleteFromDatabase();
		getPlayerList().remove(player);
    	clearTeams();
	}

	public void clearGames()
	{
		if ( m_gameList != null )
			m_gameList.clear();
		m_gameList = null;
	}
	
	/**
	 * Uses its own Database so it can be called statically; returns the number of matching games
	 * and adds their guids to the list only when one is given.
	 */
	public static int getAllGamesNeedingRecalc(ArrayList<String> list)
	{
		Database db = new Database();

		// games with a stat summary row lacking bat_qab_1 need a recalc
		String sql = ""
				+" SELECT"
				+"  G.guid"
				+"    FROM"
				+"  game G"
				+"   WHERE"
				+"  G.start_dt > 1"
				+"     AND"
				+"  (G.is_deleted IS NULL OR G.is_deleted=0)"
				+"     AND"
				+"  (SELECT count(1) FROM stat_summary SS WHERE SS.game_guid = G.guid AND bat_qab_1 IS NULL) > 0";

		ArrayList<HashMap<String, Object>> records = db.getRecordsWithTypes( sql, null, "" );
		int count = records.size();

		if ( list == null )
			return count;

		for ( int i=0; i<count; i++ )
		{
			HashMap<String, Object> map = records.get(i);
			list.add(Utility.getHashString(map, "guid"));
		}

		return count;
	}

	public static ArrayList<GameRecord> getGameList()
	{
		if ( m_gameList != null )
			return m_gameList;

		m_gameList = new ArrayList<GameRecord>();

		Database db = new Database();

		String sql = "SELECT DISTINCT G.* FROM game G INNER JOIN game_league GL ON GL.game_guid=G.guid INNER JOIN league L ON L.guid=GL.league_guid WHERE L.active=1  AND (G.is_deleted IS NULL OR G.is_deleted=0) ORDER BY start_dt DESC, scheduled_dt DESC";
		if ( FORCE_ALL )
			sql = "SELECT DISTINCT G.* FROM game G WHERE (G.is_deleted IS NULL OR G.is_deleted=0) ORDER BY start_dt DESC, scheduled_dt DESC";

		ArrayList<HashMap<String, Object>> records = db.getRecordsWithTypes( sql, null, "start_dt=L&end_dt=L&last_update_dt=L&scheduled_dt=L" );

		for ( int i=0; i<records.size(); i++ )
		{
			HashMap<String, Object> map = records.get(i);

			GameRecord tempGame = new GameRecord();
			tempGame.createFromRecord( map );

			// Games whose start_dt is "0" are moved to the front; each is inserted at index 0, so
			// their SQL order is reversed, e.g. A then B gives [B, A, ...].
			if ( Utility.getHashString(map, "start_dt").equals("0") )
				m_gameList.add(0, tempGame);
			else
				m_gameList.add(tempGame);
		}
	
		return m_gameList;
	}

	/**
	 * Linear search of the cached list; returns null when no game has this guid.
	 */
	public static GameRecord getGameByGuid(String gameID)
	{
		ArrayList<GameRecord> gameList = getGameList();
		
		for ( int i=0; i<gameList.size(); i++ )
		{
			GameRecord tempGame = gameList.get(i);
			if( tempGame.guid.equals(gameID) )
				return tempGame;
		}

		return null;
	}

	public static void setCurrentGame( String gameID )
	{
		// The guid must be in the cached game list, otherwise game is null here.
		GameRecord game = getGameByGuid( gameID );
		game.loadFull();
		game.getNewestLineupUpdate();
		MyApp.setCurrentGame( game );
	}

	public void addGame( GameRecord game, TeamRecord home, TeamRecord visitor )
	{
		game.addHomeTeam( home );
		game.addVisitorTeam( visitor );
		game.insertIntoDatabase();
		clearGames();
	}

	/**
	 * Removes the game from the cache without clearing it, so the list stays loaded.
	 */
	public void removeGame( String gameID )
	{
		GameRecord game = getGameByGuid( gameID );
		getGameList().remove(game);
		game.deleteFromDatabase();
	}

	public boolean hasActiveLeague()
	{
		HashMap<String, Object> game = m_db.getRecord(
				"SELECT count(*) as cnt FROM league WHERE active=1 ");
		int cnt = Utility.getHashInt(game, "cnt");
		return cnt > 0;
	}
	
	/**
	 * Leagues are never filtered by active or FORCE_ALL.
	 */
	public OrderedHashMap<LeagueRecord> getLeagueList()
	{
		if ( m_leagueList != null )
			return m_leagueList;

		m_leagueList = new OrderedHashMap<LeagueRecord>();
	
		ArrayList<HashMap<String, Object>> records = m_db.getRecords("SELECT * FROM league ORDER BY lower(name)", null);
		
		for ( int i=0; i<records.size(); i++ )
		{
			HashMap<String,Object> map2 = records.get(i);
		
			LeagueRecord tempLeague = new LeagueRecord();
			tempLeague.createFromRecord( map2 );
		
			m_leagueList.put(tempLeague.guid, tempLeague);
		}
	
		return m_leagueList;
	}
	
	public void addLeague(LeagueRecord league)
	{
		league.insertIntoDatabase();
		clearLeagues();
	}

	public LeagueRecord getLeagueByGuid( String leagueID )
	{
		return getLeagueList().get( leagueID );
	}

	public void removeLeague( String leagueID )
	{
		LeagueRecord league = getLeagueByGuid( leagueID );
		league.deleteFromDatabase();
		clearLeagues();
	}

	public void clearLeagues()
	{
		if ( m_leagueList != null )
			m_leagueList.clear();
		m_leagueList = null;
	}

	/**
	 * Reads at most the 20 newest hit locations from active-league games; inserting each at index
	 * 0 puts them oldest-first at the list's front, e.g. rows dated 3, 2, 1 become [1, 2, 3, ...].
	 */
	public void getArchiveHitLocations( String playerGuid, ArrayList<PlayerGameBattingRecord> list )
	{
		String sql = "" +
				"  SELECT" +
				"  HL.*" +
				"      FROM" +
				"  hit_location HL" +
				"     WHERE" +
				"  HL.player_guid = ?" +
				"       AND" +
				"  HL.game_guid IN ( SELECT GL.game_guid FROM game_league GL INNER JOIN league L ON (GL.league_guid = L.guid AND L.active = 1) )" +
				"  ORDER BY" +
				"  HL.hit_dt DESC" +
				"    LIMIT" +
				"  0, 20 " +
				"";

		ArrayList<HashMap<String, Object>> records = m_db.getRecords( sql, new String[]{playerGuid} );

		for ( int i=0; i<records.size(); i++ )
		{
			HashMap<String, Object> map = records.get(i);

			int hitLocX = Utility.getHashInt(map, "location_x");
			int hitLocY = Utility.getHashInt(map, "location_y");
			int hitType = Utility.getHashInt(map, "hit_type");
			int hitStrength = Utility.getHashInt(map, "hit_strength");
			int isHit = Utility.getHashInt(map, "is_hit");

			PlayerGameBattingRecord temp = new PlayerGameBattingRecord();
			temp.locX = hitLocX;
			temp.locY = hitLocY;
			temp.hitType = hitType;
			temp.hitStrength = hitStrength;
			temp.isHit = isHit;
			temp.archived = true;

			list.add(0, temp);
		}
	}

	/**
	 * Same as the hit-location load, without the 20-row limit.
	 */
	public void getArchivePitchLocations( String playerGuid, ArrayList<PlayerPitchingRecord> list )
	{
		String sql = "" +
				"  SELECT" +
				"  PL.*" +
				"      FROM" +
				"  pitch_location PL" +
				"     WHERE" +
				"  PL.player_guid = ?" +
				"       AND" +
				"  PL.game_guid IN ( SELECT GL.game_guid FROM game_league GL INNER JOIN league L ON (GL.league_guid = L.guid AND L.active = 1) )" +
				"  ORDER BY" +
				"  PL.pitch_dt DESC" +
				"";

		ArrayList<HashMap<String, Object>> records = m_db.getRecords( sql, new String[]{playerGuid} );

		for ( int i=0; i<records.size(); i++ )
		{
			HashMap<String, Object> map = records.get(i);

			int pitchLocX = Utility.getHashInt(map, "pitch_x");
			int pitchLocY = Utility.getHashInt(map, "pitch_y");
			int pitchType = Utility.getHashInt(map, "pitch_type");
			int pitchSpeed = Utility.getHashInt(map, "pitch_speed");
			int pitcherHandedness = Utility.getHashInt(map, "pitcher_handedness");
			int batterHandedness = Utility.getHashInt(map, "batter_handedness");

			PlayerPitchingRecord temp = new PlayerPitchingRecord();
			temp.locX = pitchLocX;
			temp.locY = pitchLocY;
			temp.type = pitchType;
			temp.speed = pitchSpeed;
			temp.pitchHandedness = pitcherHandedness;
			temp.batterHandedness = batterHandedness;

			list.add(0, temp);
		}
	}

	/**
	 * Clears every cache, including the static game list, before replacing the connection.
	 */
	public void resetAll()
	{
		getDataAccess().clearGames();
		getDataAccess().clearTeams();
		getDataAccess().clearPlayers();
		getDataAccess().clearLeagues();

		m_db.resetDatabaseConnection();
		m_db = new Database();
	}
}
