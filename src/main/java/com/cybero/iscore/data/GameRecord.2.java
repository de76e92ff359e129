package com.cybero.iscore.data;

import android.util.Log;
import com.cybero.iscore.DataAccess;
import com.cybero.iscore.Database;
import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/************************************************************************
 *	Holds the information of a game.  Corresponds to the game table
 *	Holds on to references to the team records.
 *
 ***********************************************************************/

public class GameRecord extends LeagueMember implements Utility.ExportListener {

	public String guid;
	public String visitorTeamGameGuid;
	public String homeTeamGameGuid;
	public int inningsScheduled;
	public Calendar scheduledTime;
	public Calendar startTime;
	public Calendar endTime;

	public String gameName;
	
	/* Helper fields */
	int currentUpdateIndex;
	public TeamGameRecord homeTeam;
	public TeamGameRecord visitorTeam;
	public HashMap<String, Object> gameInfo;		/* Cached result of getGameInfo */
	public int fielderCount;
	ArrayList<UpdateRecord> updateList;
	
	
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
		int homeLobdAccum = 0;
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
			homeLobdAccum += homeLob[inn];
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
		db.executeUpdateWithParams(sql2, new String[] {guid, homeTeamGameGuid, "" + new Date().getTime(), "-1", "" + homeFinalRuns, "" + homeErrorAccum, "" + homeHitAccum, "" + homeLobdAccum});
		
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
			record = (UpdateRecord) updateList.get(i);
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
	

}
