package com.cybero.iscore.data;
import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.HashMap;

public class GameRecord extends LeagueMember implements Utility.ExportListener 
{
	public TeamGameRecord homeTeam;
	public TeamGameRecord visitorTeam;
	ArrayList<UpdateRecord> updateList;
	int currentUpdateIndex;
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
	
}
