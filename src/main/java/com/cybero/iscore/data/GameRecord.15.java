package com.cybero.iscore.data;
import com.cybero.iscore.Baseball;
import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds both teams and the ordered update list. getUpdateListPlayers replays that list into
 * per-record lineup snapshots, which the position lookups below read.
 */
public class GameRecord extends LeagueMember implements Utility.ExportListener
{

    public TeamGameRecord homeTeam;

    public TeamGameRecord visitorTeam;

    int currentUpdateIndex;

    public int fielderCount;

    ArrayList<UpdateRecord> updateList;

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
}
