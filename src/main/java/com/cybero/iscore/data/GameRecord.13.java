package com.cybero.iscore.data;
import com.cybero.iscore.Scorecard;
import com.cybero.iscore.ScorecardPlayer;
import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.HashMap;

public class GameRecord extends LeagueMember implements Utility.ExportListener 
{
    ArrayList<UpdateRecord> updateList;

    public TeamGameRecord homeTeam, visitorTeam;

    int currentUpdateIndex;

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

        UpdateRecord r = (UpdateRecord)updateList.get(currentUpdateIndex);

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

                        if(bits.length > 2)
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
    
}
