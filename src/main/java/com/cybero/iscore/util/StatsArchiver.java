package com.cybero.iscore.util;

import android.os.Handler;
import android.util.Log;

import com.cybero.iscore.Database;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerStats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class StatsArchiver
{
	// Handler of the calling thread, if any
	protected Handler handler;
	
	// Default constructor - do not use a handler
	public StatsArchiver()
	{
		handler = null;
	}
	
	// Keep the handler passed in by the calling thread
	public StatsArchiver(Handler handler)
	{
		this.handler = handler;
	}
	

	public void addStats(HashMap<String,PlayerStats> tgtMap, ArrayList<PlayerStats> letsAdd)
	{
		for(int i=0; i<letsAdd.size(); i++)
		{
			PlayerStats ps = letsAdd.get(i);
			String playerGuid = ps.getVal("player_guid");
			// merge into the existing entry for this player, if any
			PlayerStats targetPs = tgtMap.get(playerGuid);
			if (targetPs == null)
			{
				tgtMap.put(playerGuid, ps);
			}
			else
			{
				// combine - don't add
				tgtMap.get(playerGuid).addStat(ps, false);
			}
		}	
	}
	// Here is where we are going to actually run the archive
	public boolean archiveGame(GameRecord game)
	{
		return archiveGame(game, true);
	}
	
	public boolean archiveGame(GameRecord game, boolean writeOverrides)
	{
		/* Pre-archive items
		 * 
		 *  - Make sure the hit and pitch locations are archived
		 */ 
		Database db = new Database();
		
		db.beginTransaction();
		try
		{
			// time records this to make sure we run fast enough
			long startTime = new java.util.Date().getTime();
			game.archiveHitLocations();
			game.archivePitchLocations();
			long endTime = new java.util.Date().getTime();
			db.setTransactionSuccessful();
			Log.d("jb", "Stats Archiver " + (endTime - startTime) + ":" + (new java.util.Date().getTime() - startTime));
		}
		catch (Exception ex)
		{
			// archiving failures are ignored
		}
		finally
		{
			db.endTransaction();
		}
		
		// archive batting stats
		HashMap<String, PlayerStats> homeStatMap = new HashMap<String,PlayerStats>();
		HashMap<String, PlayerStats> visitingStatMap = new HashMap<String,PlayerStats>();
		ArrayList<PlayerStats> allHomeStats = new ArrayList<PlayerStats>();
		ArrayList<PlayerStats> allVisitingStats = new ArrayList<PlayerStats>();
		
		// retrieves all batting stats for both teams in this game
		game.generateBattingsStats(allHomeStats, allVisitingStats);
		for(int i=0; i<allHomeStats.size(); i++)
		{
			PlayerStats ps = allHomeStats.get(i);
			homeStatMap.put(ps.getVal("player_guid"), ps);
		}
		for(int i=0; i<allVisitingStats.size(); i++)
		{
			PlayerStats ps = allVisitingStats.get(i);
			visitingStatMap.put(ps.getVal("player_guid"), ps);
		}
		
		// now get pitching stats and combine them with the existing stats appropriately
		ArrayList<PlayerStats> pitchingHome = new ArrayList<PlayerStats>();
		ArrayList<PlayerStats> pitchingVisiting = new ArrayList<PlayerStats>();
		game.getPitcherData(pitchingHome, pitchingVisiting);
		addStats(homeStatMap, pitchingHome);
		addStats(visitingStatMap, pitchingVisiting);
		
		// Next are fielding stats 
		ArrayList<PlayerStats> defenseHome = new ArrayList<PlayerStats>();
		ArrayList<PlayerStats> defenseVisiting = new ArrayList<PlayerStats>();
		game.getDefensiveStats(defenseHome, defenseVisiting);
		addStats(homeStatMap, defenseHome);
		addStats(visitingStatMap, defenseVisiting);

		// keep the manually overridden stat values, keyed by player game guid
		HashMap<String, HashMap<String, Object>> overrideMap = null;
		if (writeOverrides)
		{
			overrideMap = new HashMap<String, HashMap<String, Object>>();
			ArrayList<HashMap<String, Object>> overrideRows = db.getRecords(" SELECT SS.* FROM stat_summary SS  WHERE SS.game_guid=? ", new String[] {game.guid});
			for(int i=0; i<overrideRows.size(); i++)
			{
				HashMap<String, Object> row = overrideRows.get(i);
				String overrideList = Utility.getHashString(row, "override");
				String[] overrideFields = overrideList.split(",");
				HashMap<String, Object> overrides = new HashMap<String, Object>();
				for(int f=0; f<overrideFields.length; f++)
				{
					// innings pitched is stored as a fraction
					if (overrideFields[f].equals("pit_ip"))
					{
						overrides.put(overrideFields[f], Utility.getHashDouble(row, overrideFields[f]));
					}
					else
					{
						overrides.put(overrideFields[f], Utility.getHashInt(row, overrideFields[f]));
					}
				}
				overrides.put("override", overrideList);
				overrideMap.put(Utility.getHashString(row, "player_game_guid"), overrides);
			}
		}

		boolean summaryWritten = false;
		db.beginTransaction();
		try
		{
			// Now write all these stats, notice that we have extensively overwritten all
			// but the PlayerStats base fields, which are indicated below using the 
			// PlayerStats.getAllBaseFields command
			
			// clear the records we are about to add
			db.executeUpdateWithParams("DELETE FROM stat_summary WHERE game_guid = ?", new String[] {game.guid});

			// Snag fields with a PlayerStats compilation of all base fields
			ArrayList<String> fieldNames = new ArrayList<String>();
			PlayerStats.getAllBaseFields(fieldNames);
			
			// add stat summary record
			// Create the insert statement with all of the fields above added as columns
			String insertStatement = "";
			StringBuffer sbFieldNames = new StringBuffer();
			StringBuffer sbPlaceholders = new StringBuffer(); 
			sbFieldNames.append("override");
			sbPlaceholders.append("?");
			
			for(int f=0; f<fieldNames.size(); f++)
			{
				String fieldName = fieldNames.get(f);

				// for the one exception (the player game table is going to have a slightly different
				// name for player guid, snag that here
				if (fieldName.equalsIgnoreCase("player_guid"))
				{
					fieldName = "player_game_guid";
				}


				// make sure we have a comma before adding placeholders and field names
				if (sbFieldNames.length() > 0)
				{
					sbFieldNames.append(",");
				}
				sbFieldNames.append(fieldName);
				
				if (sbPlaceholders.length() > 0)
				{
					sbPlaceholders.append(",");
				}				
				sbPlaceholders.append("?");
			}
			insertStatement = "INSERT INTO stat_summary ( " + sbFieldNames + " ) VALUES ( " + sbPlaceholders + " )"; 
			
			// Now insert for each team
			ArrayList<Object> insertArgs = new ArrayList<Object>();
			for (int k=0; k<2; k++)
			{
				int teamDoublePlays = 0;
				int teamTriplePlays = 0;
				
				ArrayList<PlayerStats> statsForTeam = allVisitingStats;
				if (k == 0)
				{
					statsForTeam = allHomeStats;
				} 
				for(int j=0; j<statsForTeam.size(); j++)
				{
					insertArgs.clear();
					PlayerStats ps = statsForTeam.get(j);
					
					ps.setVal("game_guid", game.guid);
					ps.setVal("stats_dt", ""+(game.startTime==null?0:game.startTime.getTimeInMillis()/1000.0));

					HashMap root = null;
					if (writeOverrides)
					{
						root = overrideMap.get(ps.getVal("player_guid"));
					}
	
					String overrideString = "";
					if (root != null && root.get("override") != null)
					{
						overrideString = (String)root.get("override"); 
					}
					
					insertArgs.add(overrideString);  // override
					// Now load up the values into our arrayList
					for(int f=0; f<fieldNames.size(); f++)
					{
						String fieldName = fieldNames.get(f);
						if (root != null && root.get(fieldName) != null)
						{
							Object tai = root.get(fieldName);
							insertArgs.add(tai);
						}
						else
						{
							insertArgs.add(ps.getVal(fieldName));
						}
					}
					
					db.executeUpdateWithParams(insertStatement, insertArgs);
					
					// COUNT STATS TOO
					teamDoublePlays += ps.teamDoublePlay;
					teamTriplePlays += ps.teamTriplePlay;					
				}

				// Add a cumulative record for this team
				insertArgs.clear();
				insertArgs.add("");
				PlayerStats teamRollupStat = PlayerStats.createEmptyStats("TOTAL");
				teamRollupStat.setVal("game_guid", game.guid);
				teamRollupStat.setVal("stats_dt", ""+(game.startTime==null?0:game.startTime.getTimeInMillis()/1000.0));
				teamRollupStat.setVal("player_guid", "TG_"+(k==0?game.homeTeam.teamGuid:game.visitorTeam.teamGuid));
				teamRollupStat.setVal("fld_double_plays", teamDoublePlays);
				teamRollupStat.setVal("fld_triple_plays", teamTriplePlays);

				teamRollupStat.setVal("bat_games", 1);
				teamRollupStat.setVal("pit_games", 1);
				teamRollupStat.setVal("fld_games", 1);
				
				for(int f=0; f<fieldNames.size(); f++)
				{
					insertArgs.add(teamRollupStat.getVal(fieldNames.get(f)));
				}
				db.executeUpdateWithParams(insertStatement, insertArgs);
			}
			
			db.setTransactionSuccessful();
			summaryWritten = true;
		}
		catch (Exception dberr)
		{
			System.out.println(dberr.toString());
		}
		finally
		{
			db.endTransaction();
		}
		
		game.lastUpdateTime = Calendar.getInstance();
		game.flushToDatabase();
		// sync all games
		GameRecord.syncAllGames();

		return summaryWritten;
	}
	
	
	
	public static void setStat(String statname, String statval, String playerGameRemote, String gameRemote)
	{
		Database db = new Database();
		
		String checkCommand = " SELECT override  FROM stat_summary  WHERE player_game_guid = ? AND game_guid = ? ";
		
		HashMap<String,Object> statOverride = db.getRecord(checkCommand, new String[] {playerGameRemote, gameRemote});
		
		HashMap<String,String> overriddenStats = new HashMap<String,String>();
		overriddenStats.put(statname, "A");
		
		if (statOverride != null)
		{
			String alreadyOverridden = Utility.getHashString(statOverride, "override");
			if (alreadyOverridden.length() > 0)
			{
				String[] aoSplit = alreadyOverridden.split(",");
				for (int i=0; i<aoSplit.length; i++)
				{
					overriddenStats.put(aoSplit[i], "A");
				}
			}
		}
		String totalOverride = "";
		Set<String> overriddenNames = overriddenStats.keySet();
		for(String key : overriddenNames)
		{
			if (totalOverride.length() == 0)
			{
				totalOverride = key;
			}else
			{
				totalOverride += "," + key;
			}
		}
		
		String updateCommand = "UPDATE stat_summary SET " + statname + " = ?, " +
								"override" + " = ? " +
								"WHERE player_game_guid = ? AND game_guid = ? ";
		
		db.executeUpdateWithParams(updateCommand, new String[] {statval, totalOverride, playerGameRemote, gameRemote});
	}
		
}
