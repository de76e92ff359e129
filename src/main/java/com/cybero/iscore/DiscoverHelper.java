/*
 * Parses import text made of newline-separated rows, each a tab-separated record whose first field
 * names its type, and writes those records into the local database. hasGameData and
 * gameExistsInDatabase look only at the row count and at the second field of the first row.
 * doImport walks every row inside one transaction on _db. G and TG rows replace any record with
 * the same guid, while T, P, TP and PG rows are added only when no matching record exists. After
 * the commit it clears DataAccess's player, game and team data.
 */
package com.cybero.iscore;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscoverHelper
{
	
	private String[] _rows = new String[0];
	/**
	 * Handles every read and write in doImport, so all rows share one transaction.
	 */
	Database _db = new Database();
	/**
	 * Guid of the last G row that doImport wrote; it stays null when no G row had at least 11
	 * fields.
	 */
	String _importedGameGuid = null;
	
	public String getImportedGameGuid()
	{
		return _importedGameGuid;
	}
	
	public DiscoverHelper( String rows )
	{
		// split drops trailing empty strings, so "A\nB\n\n" gives 2 rows, while an empty string
		// gives one empty row.
		_rows = rows.split( "\\n" );
	}
	
	public boolean hasGameData()
	{
		// doImport applies the same two-row minimum before it writes anything.
		return _rows.length >= 2;
	}
	
	public boolean gameExistsInDatabase()
	{
		if( _rows.length < 1 )
		{
			return false;
		}
		
		// Limit -1 keeps trailing empty fields, so "G\tabc\t" gives 3 values rather than 2;
		// doImport splits the same way, so blank trailing columns count toward each length check.
		String[] vals = _rows[0].split( "\\t", -1 );
		if( vals.length < 2 )
		{
			return false;
		}
		// Taken from the first row whatever its type field says.
		String guid = vals[1];
		
		Database db = new Database();
		// Games marked with a non-zero is_deleted are not counted, and a row only counts when its
		// game_nm is non-empty.
		HashMap<String,Object> row = db.getRecord( "SELECT game_nm FROM game WHERE guid = ? AND (is_deleted IS NULL OR is_deleted=0) ", new String[]{ guid } );
		
		String gameNm = null;
		if( row != null )
		{
			gameNm = Utility.getHashString( row, "game_nm" );
		}
		
		return ( gameNm != null && gameNm.length() > 0 );
	}
	
	/**
	 * Falls back to theDefault for anything Integer.parseInt rejects, including null, blanks and
	 * out-of-range values; "12" gives 12 and "x" gives theDefault.
	 */
	private int convertToInt( String val, int theDefault )
	{
		int retval = theDefault;
		try
		{
			retval = Integer.parseInt( val );
		}
		catch( Exception ex )
		{
			retval = theDefault; 
		}
		return retval;
	}
	
	public boolean doImport()
	{		
		if( _rows.length < 2 )
		{
			return false;
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( Utility.getContext() );
		
		_db.beginTransaction();
		
		// Rows are skipped when they are empty, have fewer than two fields, have an unknown type,
		// or have too few fields for their type.
		for( String row : _rows )
		{
			if( row.length() < 1 ) 
			{
				continue;
			}
			
			String[] vals = row.split( "\\t", -1 );
			
			if( vals.length < 2 ) 
			{
				continue;
			}
			
			String type = vals[ 0 ];

			// Type codes are matched case-insensitively, so "g" is handled the same as "G".
			if( type.equalsIgnoreCase( "G" ) ) // Game
			{
				if( vals.length < 11 )
				{
					continue;
				}
				String guid = vals[1];
				String gameNm = vals[2];
				String homeGuid = vals[3];
				String visitorGuid = vals[4];
				String scheduledDt = vals[5];
				String fielders = vals[6];
				String innings = vals[7];
				String location = vals[8];
				String notes = vals[9];
				String settings = vals[10];
				
				_importedGameGuid = guid;
				
				int intFielders = 0;
				try { intFielders = Integer.parseInt( fielders ); } catch ( Exception ex ) {}
				// Below 9, the fielders value falls back to the preference, then to 9. For
				// example, "7" with a preference of "10" gives 10, and "7" with a preference of
				// "8" gives 9.
				if( intFielders < 9 ) { try { intFielders = Integer.parseInt( prefs.getString( AppDelegate.KEY_FIELDERS, "9" ) ); } catch ( Exception ex ) {} }
				if( intFielders < 9 ) { intFielders = 9; }
				
				int intInnings = 0;
				try { intInnings = Integer.parseInt( innings ); } catch ( Exception ex ) {}
				// Innings below 1 fall back to the preference (default "7"), then to 7 if that is
				// also unusable or below 1.
				if( intInnings < 1 ) { try { intInnings = Integer.parseInt( prefs.getString( AppDelegate.KEY_INNINGS, "7" ) ); } catch ( Exception ex ) {} }
				if( intInnings < 1 ) { intInnings = 7; }
				
				double doubleScheduledDt = 0.0;
				// An unparsable scheduled date is stored as 0.0.
				try { doubleScheduledDt = Double.parseDouble( scheduledDt ); } catch ( Exception ex ) {}
				
				// Deleting first means a repeated import of the same guid replaces the game and
				// its league links instead of keeping the old ones.
				_db.executeUpdateWithParams( "DELETE FROM game WHERE guid = ?",  
						new String[] { guid } );
				
				_db.executeUpdateWithParams( "DELETE FROM game_league WHERE game_guid = ?",  
						new String[] { guid } );
				
				ArrayList<Object> args = new ArrayList<Object>();
				args.add( guid );
				args.add( gameNm );
				args.add( homeGuid );
				args.add( visitorGuid );
				args.add( doubleScheduledDt );
				args.add( intInnings );
				args.add( intFielders );
				args.add( location );
				args.add( notes );
				args.add( settings );
				
				// start_dt, end_dt and last_update_dt always start at 0.0 for an imported game.
				_db.executeUpdateWithParams(
								"INSERT INTO game (guid, game_nm, home_game_guid, visitor_game_guid, scheduled_dt, innings_scheduled, fielders, location, notes, settings, start_dt, end_dt, last_update_dt ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0.0, 0.0, 0.0 )",
								args );

				// Links the game to every active league and to the league with guid ALL.
				_db.executeUpdateWithParams(
								"INSERT INTO game_league ( game_guid, league_guid ) SELECT ?, guid FROM league WHERE ( active = 1  OR  guid = 'ALL' )",
								new String[]{ guid } );
			}
			else if( type.equalsIgnoreCase( "TG" ) ) // Team Game
			{
				if( vals.length < 5 )
				{
					continue;
				}
				String guid = vals[1];
				String teamNm = vals[2];
				String teamGuid = vals[3];
				String managerNm = vals[4];
				
				// TG rows are replaced like games, not skipped when present.
				_db.executeUpdateWithParams( "DELETE FROM team_game WHERE guid = ?",  
						new String[] { guid } );
				
				_db.executeUpdateWithParams(
						"INSERT INTO team_game ( guid, team_nm, team_guid, manager_nm ) VALUES ( ?, ?, ?, ? )",
						new String[] { guid, teamNm, teamGuid, managerNm } );

			}
			else if( type.equalsIgnoreCase( "T" ) ) // Team
			{
				if( vals.length < 6 )
				{
					continue;
				}
				String guid = vals[1];
				String teamNm = vals[2];
				String teamShortNm = vals[3];
				String managerNm = vals[4];
				String teamColor = vals[5];
				
				// An existing team keeps its current name, colour and league links.
				if( !_db.recordExists( "SELECT guid FROM team WHERE guid = ?", "guid", guid ) )
				{
					_db.executeUpdateWithParams(
							"INSERT INTO team (guid, team_nm, team_short_nm, manager_nm, team_color ) VALUES ( ?, ?, ?, ?, ? )",
							new String[]{ guid, teamNm, teamShortNm, managerNm, teamColor } );
					
					_db.executeUpdateWithParams(
							"INSERT INTO team_league ( team_guid, league_guid ) SELECT ?, guid FROM league WHERE ( active = 1  OR  guid = 'ALL' )",
							new String[]{ guid } );
				}
			}
			else if( type.equalsIgnoreCase( "P" ) ) // Player
			{
				if( vals.length < 11 )
				{
					continue;
				}
				String guid = vals[1];
				String firstNm = vals[2];
				String lastNm = vals[3];
				String throwsHand = vals[4];
				String bats = vals[5];
				String notes = vals[6];
				String height = vals[7];
				String weight = vals[8];
				String reach = vals[9];
				String settings = vals[10];
				
				if( !_db.recordExists( "SELECT guid FROM player WHERE guid = ?", "guid", guid ) )
				{
					// Guids of one character or less are skipped even when no such player exists.
					if( guid != null && guid.length() > 1 )
					{
						_db.executeUpdateWithParams(
								"INSERT INTO player (guid, first_nm, last_nm, throws, bats, notes, height, weight, reach, settings) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )",
								new String[]{ guid, firstNm, lastNm, throwsHand, bats, notes, height, weight, reach, settings } );
						
						_db.executeUpdateWithParams(
								"INSERT INTO player_league ( player_guid, league_guid ) SELECT ?, guid FROM league WHERE ( active = 1  OR  guid = 'ALL' )",
								new String[]{ guid } );
					}
				}
			}
			else if( type.equalsIgnoreCase( "TP" ) ) // Team Player
			{
				if( vals.length < 8 )
				{
					continue;
				}
				String guid = vals[1];
				String playerGuid = vals[2];
				String teamGuid = vals[3];
				String playerNumber = vals[4];
				String playerPosition = vals[5];
				String isStarter = vals[6];
				String battingOrder = vals[7];
				
				// Existence is tested by the team and player pair, not by the row's guid, so a
				// player is added to a given team at most once.
				HashMap<String,Object> existingRow = _db.getRecord( "SELECT guid FROM team_player WHERE team_guid = ? AND player_guid = ?", new String[]{ teamGuid, playerGuid } );
				
				boolean recordExists = false;
				if( existingRow != null )
				{
					String existingGuid = Utility.getHashString( existingRow, "guid" );
					
					recordExists = ( existingGuid.length() > 0 );
				}
				
				if( !recordExists )
				{
					int iPlayerNumber = convertToInt( playerNumber, 0 );
					int iPlayerPosition = convertToInt( playerPosition, 0 );
					int iIsStarter = convertToInt( isStarter, 0 );
					int iBattingOrder = convertToInt( battingOrder, 0 );
					
					ArrayList<Object> args = new ArrayList<Object>();
					args.add( guid );
					args.add( playerGuid );
					args.add( teamGuid );
					args.add( iPlayerNumber );
					args.add( iPlayerPosition );
					args.add( iIsStarter );
					args.add( iBattingOrder );
					
					_db.executeUpdateWithParams( 
							"INSERT INTO team_player (guid, player_guid, team_guid, player_number, player_position, isStarter, batting_order) VALUES ( ?, ?, ?, ?, ?, ?, ? )",
							args );

				}
			}
			else if( type.equalsIgnoreCase( "PG" ) ) // Player Game
			{
				if( vals.length < 9 )
				{
					continue;
				}
				String guid = vals[1];
				String playerGuid = vals[2];
				String teamGameGuid = vals[3];
				String playerNumber = vals[4];
				String playerPosition = vals[5];
				String isStarter = vals[6];
				String battingOrder = vals[7];
				String notes = vals[8];				
				
				int iPlayerNumber = convertToInt( playerNumber, 0 );
				int iPlayerPosition = convertToInt( playerPosition, 0 );
				int iIsStarter = convertToInt( isStarter, 0 );
				int iBattingOrder = convertToInt( battingOrder, 0 );

				// Unlike TP rows, PG rows are matched by their own guid.
				if( !_db.recordExists( "SELECT guid FROM player_game WHERE guid = ?", "guid", guid ) )
				{
					ArrayList<Object> args = new ArrayList<Object>();
					args.add( guid );
					args.add( playerGuid );
					args.add( teamGameGuid );
					args.add( iPlayerNumber );
					args.add( iPlayerPosition );
					args.add( iIsStarter );
					args.add( iBattingOrder );
					args.add( notes );
					
					_db.executeUpdateWithParams( 
							"INSERT INTO player_game (guid, player_guid, team_game_guid, player_number, player_position, isStarter, batting_order, notes) VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )",
							args );
				}
			}
		}
		
		// The transaction is marked successful only after every row has been processed.
		_db.setTransactionSuccessful();
		_db.endTransaction();

		// Runs after the commit so that DataAccess drops what it held for players, games and teams
		// before this import.
		DataAccess.getDataAccess().clearPlayers();
		DataAccess.getDataAccess().clearGames();
		DataAccess.getDataAccess().clearTeams();
		
		return true;
	}
}
