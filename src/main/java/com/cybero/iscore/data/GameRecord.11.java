package com.cybero.iscore.data;

import com.cybero.iscore.Database;
import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A recorded game: both teams' records plus an ordered list of updates whose events are replayed
 * up to currentUpdateIndex.
 */
public class GameRecord extends LeagueMember implements Utility.ExportListener
{
	public TeamGameRecord homeTeam;
	public TeamGameRecord visitorTeam;
	public String guid;

	/**
	 * Index of the last update in effect; the replay loops include it.
	 */
	int currentUpdateIndex;
	
	ArrayList<UpdateRecord> updateList;

	/**
	 * True if any entry of actionList parses to numPlayers. Non-numeric entries are skipped
	 * because they stay at -1, but that also means a numPlayers of -1 matches them.
	 */
	public boolean reachedHome(int numPlayers, ArrayList<String> actionList)
	{
		for (int i=0; i<actionList.size(); i++)
		{
			String playerResult = (String)actionList.get(i);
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
						UpdateRecord prevUpdate = (UpdateRecord)updateList.get(i-1);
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
}
