package com.cybero.iscore.data;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cybero.iscore.AppDelegate;
import com.cybero.iscore.DataAccess;
import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameRecord extends LeagueMember implements Utility.ExportListener {
	public String guid;
	public Calendar scheduledTime;
	public Calendar startTime;
	public Calendar endTime;
	public String gameName;
	public String fieldConditions;
	public String fieldLocation;
	public String weather;
	public TeamGameRecord homeTeam;
	public TeamGameRecord visitorTeam;
	ArrayList<UpdateRecord> updateList;
	int currentUpdateIndex;
	public int inningsScheduled;
	boolean lineupChange;
	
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

}
