package com.cybero.iscore.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.cybero.iscore.AppDelegate;
import com.cybero.iscore.ScorecardPlayer;
import com.cybero.iscore.util.TwitterWrapper;
import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the update history of one game; currentUpdateIndex points at the update now shown, -1
 * meaning none, and records after it are kept for redo.
 */
public class GameRecord extends LeagueMember implements Utility.ExportListener
{

    public String guid;
	public TeamGameRecord homeTeam;
	public TeamGameRecord visitorTeam;
	ArrayList<UpdateRecord> updateList;
	int currentUpdateIndex;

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
}
