/*
 * Keeps one team's side of a game: the team_game row, the list of player_game records in lineup,
 * and optional batting and fielding orders used while scoring. The lineup is loaded from
 * player_game rows or, when there are none, seeded from active team_player rows, and many player
 * changes are written back at once through each PlayerGameRecord. battingOrder and fieldingOrder
 * stay null until a create or set method builds them; until then lookups take batting spots from
 * isStartingBatter and field spots from playerPosition, both in lineup order. atBat is a
 * zero-based index into the batting order, while the public batter indexes and the position
 * getters are one-based, and field position 11 is kept in its own field rather than in the
 * fielding slots. The class also tracks the current pitcher's counts and turns the same data into
 * XML, colon-delimited strings and stat tables.
 */
package com.cybero.iscore.data;

import android.util.Log;

import com.cybero.iscore.Database;
import com.cybero.iscore.util.Utility;
import com.cybero.iscore.util.XMLUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class TeamGameRecord {
    /**
     * Key of the team_game row; an empty value means the row has not been inserted yet, and
     * insertIntoDatabase fills it in.
     */
    public String guid;
    /**
     * Used to select this team's team_player rows and to build the team totals key "TG_" plus this
     * value in getStatsData.
     */
    public String teamGuid;
    public String teamName;
    public String manager;
    /**
     * Number of fielding slots; it must be set before a fielding order is created, since
     * createFieldingOrder and createNewFieldingOrder size the list from it and a count of 0 gives
     * an empty list.
     */
    int fielderCount;
    /**
     * Every player game record of this team game, in stored batting order; null batting and
     * fielding orders fall back to scanning this list.
     */
    ArrayList<PlayerGameRecord> lineup = new ArrayList<PlayerGameRecord>();
    /**
     * Batting spots, index 0 being spot 1; may hold null for an unassigned spot and stays null
     * until createBattingOrder, createNewBattingOrder or setPlayerAtBattingPosition builds it.
     */
    ArrayList<PlayerGameRecord> battingOrder;
    /**
     * Field slots, index 0 being position 1; may hold null for an empty slot and has fielderCount
     * slots when built.
     */
    ArrayList<PlayerGameRecord> fieldingOrder;
    /**
     * Cache keyed by playerGuid, built from lineup on the first getPlayerByPlayerGuid call;
     * reloadPlayers sets it to null so it is rebuilt.
     */
    HashMap<String, PlayerGameRecord> playerHash;


    int atBat;    //current batting player; batting order position index (zero based)
    /**
     * Player held for field position 11, which is kept outside fieldingOrder; set when a populated
     * fielding order finds playerPosition 11 or by setPlayerAtFieldPosition with index 11.
     */
    PlayerGameRecord dh;

    //
    // pitch counts of the current pitcher.
    //
    int pitchCount;
    /**
     * Balls of the current pitcher; strikes are derived as pitchCount minus this value.
     */
    int ballCount;
    /**
     * Set to true by updateBattingOrder and updateStartingLineupBattingOrder; only
     * setBattingOrderHasChanged clears it.
     */
    boolean battingOrderHasChanged;

    public TeamGameRecord()
    {
        // An empty guid makes insertIntoDatabase generate a new one.
        guid = "";
    }

    public TeamGameRecord(String _guid)
    {
        guid = _guid;
    }


    /**
     * Inserts the team_game row and returns the result of the update; fields not yet set are
     * passed as they are.
     */
    public boolean insertIntoDatabase()
    {
        // Only an empty guid is replaced; a guid given to the constructor is inserted unchanged.
        if ( guid.length() == 0 )
            guid = Utility.generateGUID();

        Database db = new Database();
        String sql = "INSERT INTO team_game (guid, team_nm, team_guid, manager_nm) VALUES(?, ?, ?, ?)";

        // Parameters must stay in the same order as the column list in the SQL.
        ArrayList params = new ArrayList();
        params.add(guid);
        params.add(teamName);
        params.add(teamGuid);
        params.add(manager);

        boolean retval = db.executeUpdateWithParams(sql, params);

        return retval;
    }

    public void loadLineup()
    {
        Database db = new Database();
        // Ordering by batting_order, then rowID, makes lineup order match the stored batting
        // order, with insertion order breaking ties.
        String sql = "SELECT PG.guid, PG.player_guid, PG.team_game_guid, PG.player_number, "
                + "PG.player_position, PG.isStarter, PG.batting_order, PG.notes, "
                + "P.first_nm, P.last_nm, P.throws, P.bats "
                + "FROM player_game PG INNER JOIN player P ON P.guid=PG.player_guid "
                + "WHERE PG.team_game_guid=? ORDER BY PG.batting_order, PG.rowID";
        String[] params = new String[1];
        params[0] = this.guid;
        ArrayList<HashMap<String, Object>> recs = db.getRecords(sql, params);

        // Appends to lineup without clearing it, so calling this on a filled lineup duplicates
        // players; reloadPlayers clears first.
        for(int i = 0; i < recs.size(); i++ ) {
            HashMap<String, Object> rec = recs.get(i);
            PlayerGameRecord lineupPlayer = new PlayerGameRecord(rec, true);
            lineup.add(lineupPlayer);
        }
    }

    //
    // updateLineup keeps the lineup current with changes in the team_player table. This should only
    // need to be called during scoring.
    //
    public void updateLineup()
    {

        // Needs teamGuid set. Players already in the game only get their number refreshed and
        // saved; players no longer active on the team are left in the lineup.
        Database db = new Database();

        // active players of the team_player table.
        String sql = "SELECT * FROM team_player WHERE team_guid=? AND ifnull(inactive,0) <> 1 ORDER BY batting_order, rowID ";
        String[] params = new String[1];
        params[0] = this.teamGuid;
        ArrayList<HashMap<String, Object>> records = db.getRecords(sql, params);

        for(int i = 0; i < records.size(); i++ ) {
            HashMap<String, Object> rec = records.get(i);
            String teamPlayerGuid = Utility.getHashString(rec, "guid");
            String teamPlayerPlayerGuid = Utility.getHashString(rec, "player_guid");
            String teamPlayerTeamGuid = Utility.getHashString(rec, "team_guid");
            int playerNumber = Utility.getHashInt(rec, "player_number");
            // A player is matched by playerGuid through the cache, which this call builds if
            // needed.
            PlayerGameRecord player = this.getPlayerByPlayerGuid(teamPlayerPlayerGuid);
            if ( player == null ) {
                TeamPlayerRecord tpr = new TeamPlayerRecord();
                tpr.createFromRecord(rec);
                tpr.setPlayerNumber(playerNumber);
                // addTeamPlayerToLineup returns null for an inactive player, so only real
                // additions go into the cache.
                PlayerGameRecord added = this.addTeamPlayerToLineup(tpr);
                if ( added != null )
                    playerHash.put(added.playerGuid, added);
            } else {
                // Keeps the game record's number in step with the team roster and saves it at
                // once.
                player.setPlayerNumber(playerNumber);
                player.flushToDatabase();
            }
        }

    }

    //
    // loadRoster adds every active player of the team_player table to the lineup.
    //
    public void loadRoster()
    {
        // Each added player is inserted as a new player_game row, so this is meant for a lineup
        // with no stored rows, as loadFromDatabase and reloadPlayers use it.
        Database db = new Database();

        String sql = "SELECT * FROM team_player WHERE team_guid=? AND ifnull(inactive,0) <> 1 ORDER BY batting_order, rowID ";
        String[] params = new String[1];
        params[0] = this.teamGuid;
        ArrayList<HashMap<String, Object>> records = db.getRecords(sql, params);

        for(int i = 0; i < records.size(); i++ ) {
            HashMap<String, Object> rec = records.get(i);

            TeamPlayerRecord tpr = new TeamPlayerRecord();
            tpr.createFromRecord(rec);

            // The returned record is ignored; inactive rows come back as null and are skipped.
            this.addTeamPlayerToLineup(tpr);

        }
    }


    /**
     * Deletes only the team_game row; player_game rows keyed by this guid are left in place.
     */
    public boolean deleteFromDatabase()
    {
        Database db = new Database();
        String sql = "DELETE FROM team_game WHERE guid=?";
        String[] params = new String[1];
        params[0] = this.guid;
        boolean retval = db.executeUpdateWithParams(sql, params);

        return retval;
    }

    /**
     * Requires guid to be set; reads team fields from the row, then fills lineup.
     */
    public void loadFromDatabase()
    {
        Database db = new Database();
        String sql = "SELECT * FROM team_game WHERE guid=?";
        String[] params = new String[1];
        params[0] = this.guid;
        HashMap<String, Object> rec = db.getRecord(sql, params);


        teamGuid = Utility.getHashString(rec, "team_guid");
        teamName = Utility.getHashString(rec, "team_nm");
        manager = Utility.getHashString(rec, "manager_nm");
        // When no player_game rows exist yet, the active roster is copied in so a new game starts
        // with the team's players.
        loadLineup();
        if ( lineup.size() == 0 )
            this.loadRoster();
    }

    /**
     * Writes the in-memory team fields over the row with this guid; the guid itself is the key and
     * is not changed.
     */
    public boolean flushToDatabase()
    {
        Database db = new Database();
        String sql = "UPDATE team_game SET team_nm=?, team_guid=?, manager_nm=? WHERE guid=?";
        ArrayList params = new ArrayList();
        params.add(teamName);
        params.add(teamGuid);
        params.add(manager);
        params.add(guid);

        boolean retval = db.executeUpdateWithParams(sql, params);

        return retval;
    }

    /**
     * Appends one TEAMGAME element whose attributes are the columns of the team_game row, with one
     * PLAYERGAME child per player_game row; data comes from the database, not from lineup.
     */
    public void loadToNodes(StringBuffer sb)
    {
        sb.append("<TEAMGAME");
        Database db = new Database();
        String sql = "SELECT * FROM team_game WHERE guid=?";
        String[] params = new String[1];
        params[0] = this.guid;
        HashMap<String, Object> rec = db.getRecord(sql, params);
        // Attribute order follows the HashMap's iteration order, so it is not fixed.
        for ( Map.Entry<String, Object> me : rec.entrySet() ) {
            sb.append(" "+me.getKey());
            sb.append("=\"");
            // String.valueOf turns a null column into the text "null" before it is made safe for
            // XML.
            sb.append(XMLUtility.getSafeXMLData(String.valueOf(me.getValue())));
            sb.append("\"");
        }

        sb.append(">");

        // Players are read in unspecified row order here, unlike loadLineup, which orders by
        // batting_order.
        sql = "SELECT * FROM player_game WHERE team_game_guid = ?";
        params = new String[1];
        params[0] = this.guid;
        ArrayList<HashMap<String, Object>> recs = db.getRecords(sql, params);

        for(int i = 0; i < recs.size(); i++ )
        {
            rec = recs.get(i);
            sb.append("<PLAYERGAME");

            for ( Map.Entry<String, Object> me : rec.entrySet() ) {
                sb.append(" "+me.getKey());
                sb.append("=\"");
                sb.append(XMLUtility.getSafeXMLData(String.valueOf(me.getValue())));
                sb.append("\"");
            }
            sb.append("/>");
        }
        sb.append("</TEAMGAME>");
    }

    /**
     * Throws away in-memory players and the playerHash cache, then reloads the same way
     * loadFromDatabase does, so reloading a game with no stored players seeds it from the roster.
     */
    public void reloadPlayers()
    {
        if ( lineup != null )
            lineup.clear();

        lineup = new ArrayList<PlayerGameRecord>();
        // Forces getPlayerByPlayerGuid to rebuild the cache from the new lineup objects.
        playerHash = null;

        loadLineup();

        if ( lineup.size() == 0 )
            this.loadRoster();

    }

    /**
     * Walks lineup in order so the first player found at a position keeps it and later ones are
     * moved to position 0; for example players at positions 6, 6 and 4 end as 6, 0 and 4. Every
     * player is saved.
     */
    public void removeDuplicateFielders()
    {
        Hashtable<String, String> posHash = new Hashtable<String, String>();
        for(int i = 0; i < lineup.size(); i++ ) {
            PlayerGameRecord pgr = lineup.get(i);
            // A player with batting order -1 is first reloaded from its row, which also refreshes
            // playerPosition before the check, then given its lineup index.
            if ( pgr.battingOrder == -1 ) {
                pgr.loadFromDatabase();
                pgr.battingOrder = i;
            }

            // Position 0 is tracked too, but resetting another 0 to 0 changes nothing.
            String key = pgr.playerPosition+"";
            String dupCheck = posHash.get(key);

            if ( dupCheck == null )
                posHash.put(key, "A");
            else
                pgr.playerPosition = 0;

            // Saved whether or not the position changed.
            pgr.flushToDatabase();
        }
    }


    //
    // If the player already has a player game record, then no new record will be created and
    // the player game record will be updated with its new values.
    //
    public PlayerGameRecord addNewPlayerToLineup(PlayerRecord pr, int number, int position, int starter,
                                                 boolean removeOldPositions)
    {
        //
        // Do we have the player?
        //
        for(int i = 0; i < lineup.size(); i++ ) {
            PlayerGameRecord pgr0 = lineup.get(i);
            // Players are matched by playerGuid ignoring case. An existing player is updated in
            // place and saved, and its isStarter only changes when removeOldPositions is false.
            if ( pr.guid.equalsIgnoreCase(pgr0.playerGuid) ) {
                //
                // found the player. Let's update him.
                //
                if ( removeOldPositions == false )
                    pgr0.isStarter = starter;
                pgr0.teamGameGuid = this.guid;
                pgr0.playerName = pr.firstName+ " " + pr.lastName;
                pgr0.throwsStr = pr.throwsStr;
                pgr0.bats = pr.bats;
                pgr0.setPlayerNumber(number);
                pgr0.playerPosition = position;
                pgr0.flushToDatabase();
                return pgr0;
            }
        }

        //
        // If we got here, then the player does not exist on the team. Let's add him.
        //
        PlayerGameRecord pgr = new PlayerGameRecord();

        pgr.playerGuid = pr.guid;
        pgr.teamGameGuid = this.guid;
        pgr.playerName = pr.firstName+ " " + pr.lastName;
        pgr.throwsStr = pr.throwsStr;
        pgr.bats = pr.bats;
        pgr.setPlayerNumber(number);
        pgr.playerPosition = position;
        pgr.isStarter = starter;
        // A new record is inserted before it is appended, so it has its stored row before any
        // caller reads it from lineup.
        pgr.insertIntoDatabase();
        lineup.add(pgr);

        // An existing batting order only grows at the end, and only for a starting batter; a null
        // order is left for later creation.
        if ( battingOrder != null ) {
            if ( pgr.isStartingBatter() )
                battingOrder.add(pgr);
        }
        return pgr;
    }

    /**
     * Copies a team roster entry into a new player game record for this game; no check is made for
     * a player already in lineup.
     */
    public PlayerGameRecord addTeamPlayerToLineup(TeamPlayerRecord tpr)
    {
        PlayerGameRecord pgr;

        // Returns null for an inactive roster entry, and callers must handle that.
        if ( tpr.isInactive == 1 )
            return null;

        pgr = new PlayerGameRecord();
        pgr.playerGuid = tpr.playerGuid;
        pgr.teamGameGuid = this.guid;
        pgr.playerName = tpr.playerName;
        pgr.setPlayerNumber(tpr.getPlayerNumber());
        pgr.playerPosition = tpr.playerPosition;
        pgr.isStarter = tpr.isStarter;
        pgr.throwsStr = tpr.throwsStr;
        pgr.bats = tpr.bats;
        // Inserted, appended, then flushed, so fields written only by the update also reach the
        // row.
        pgr.insertIntoDatabase();
        lineup.add(pgr);
        pgr.flushToDatabase();

        return pgr;
    }

    /**
     * Merges by playerGuid ignoring case: an existing entry takes the given record's values and is
     * saved, otherwise the given object itself joins lineup.
     */
    public PlayerGameRecord addGamePlayerToLineup(PlayerGameRecord apgr)
    {
        for(int i = 0; i < lineup.size(); i++ ) {
            PlayerGameRecord pgr0 = lineup.get(i);
            if ( apgr.playerGuid.equalsIgnoreCase(pgr0.playerGuid) ) {
                pgr0.isStarter = apgr.isStarter;
                pgr0.playerName = apgr.playerName;
                pgr0.throwsStr = apgr.throwsStr;
                pgr0.bats = apgr.bats;
                pgr0.setPlayerNumber(apgr.getPlayerNumber());
                pgr0.playerPosition = apgr.playerPosition;
                pgr0.teamGameGuid = this.guid;
                pgr0.flushToDatabase();
                return pgr0;
            }
        }

        // Ties the new record to this team game before it is stored.
        apgr.teamGameGuid = this.guid;
        apgr.insertIntoDatabase();
        apgr.flushToDatabase();
        lineup.add(apgr);

        return apgr;
    }

    /**
     * Looks up by exact playerGuid through the cached map, unlike the case-insensitive linear
     * searches of the add methods.
     */
    public PlayerGameRecord getPlayerByPlayerGuid(String playerGuid)
    {
        // Built once from the current lineup; later lineup changes reach the cache only where a
        // caller puts them in, as updateLineup does.
        if ( playerHash == null ) {
            playerHash = new HashMap<String, PlayerGameRecord>();
            for ( int i = 0; i < lineup.size(); i++ )
            {
                PlayerGameRecord pgr = lineup.get(i);
                playerHash.put(pgr.playerGuid, pgr);
            }
        }

        PlayerGameRecord pgr = playerHash.get(playerGuid);
        return pgr;
    }

    /**
     * Matches the player game record's own guid, not its playerGuid, ignoring case.
     */
    public PlayerGameRecord getPlayerByGuid(String pgrGuid)
    {
        for(int i = 0; i < lineup.size(); i++ ) {
            if ( lineup.get(i).guid.equalsIgnoreCase(pgrGuid) )
                return lineup.get(i);
        }
        return null;
    }

    /**
     * Returns the player at a one-based field position, or null when none is there.
     */
    public PlayerGameRecord getPlayerAtFieldPosition(int position)
    {

        // Without a fielding order, the first lineup player whose stored playerPosition matches is
        // returned, position 11 included.
        if ( fieldingOrder == null )
        {
            for(int i = 0; i < lineup.size(); i++ ) {
                PlayerGameRecord pgr = lineup.get(i);
                if ( pgr.playerPosition == position )
                    return pgr;
            }

            return null;
        }

        // Position 11 is never a slot of fieldingOrder; it is held in its own field.
        if ( position == 11 )
            return dh;

        // One-based position maps to index position minus 1; for example position 3 reads index 2,
        // and anything outside 1 to the list size returns null.
        if ( position < 1 || position > (fieldingOrder.size()) )
            return null;

        if ( fieldingOrder.get(position-1) == null )
            return null;

        return fieldingOrder.get(position-1);
    }

    public int getFieldPositionOfPlayer(PlayerGameRecord pgr)
    {
        //
        // Returns 1 - ... the index of the player. Returns 0 if the player is not found.
        //
        if ( pgr == null )
            return 0;

        // Without a fielding order, the stored playerPosition is returned as it is, which can be
        // 11 or 0. With one, slots are compared by object identity, and position 11 is checked
        // only when no slot holds the player.
        if ( fieldingOrder == null ) {
            //
            // pgr.playerPosition == 1 - fielderCount;
            //
            return pgr.playerPosition;
        } else {
            for ( int i = 0; i < fieldingOrder.size(); i++ )
            {
                if ( fieldingOrder.get(i) == pgr )
                    return (i+1);
            }
        }

        if ( pgr == dh )
            return 11;

        return 0;
    }

    /**
     * The fielding order grows to fielderCount slots, or shrinks by at most one slot per call,
     * always at the end. For example, with 11 slots, setFielderCount(9) leaves 10 slots while
     * fielderCount is 9.
     */
    public void setFielderCount(int count)
    {
        fielderCount = count;
        if ( fieldingOrder != null )
        {
            while ( fielderCount > fieldingOrder.size() )
                fieldingOrder.add(null);
            // A player in the dropped last slot leaves only fieldingOrder; lineup and the stored
            // playerPosition keep them.
            if ( fielderCount < fieldingOrder.size() )
            {
                int removeIndex = fieldingOrder.size() - 1;
                fieldingOrder.remove(removeIndex);
            }

        }
    }

    public int getFielderCount()
    {
        return fielderCount;
    }

    /**
     * Builds fieldingOrder only if it is absent. On an existing order, populate false empties
     * every slot and populate true leaves it untouched; the player at position 11 is not cleared
     * either way.
     */
    public void createFieldingOrder(boolean populate)
    {
        if ( fieldingOrder == null ) {
            fieldingOrder = new ArrayList<PlayerGameRecord>();
            // Slots are created up front so set can place players by index; fielderCount must
            // already be set.
            for (int i = 0; i < fielderCount; i++)
                fieldingOrder.add(null);
            if ( populate == true ) {
                for (int i = 0; i < lineup.size(); i++) {
                    PlayerGameRecord pgr = lineup.get(i);
                    // A player at position 11 fills that separate field; a player above
                    // fielderCount is left out of the slots.
                    if (pgr.playerPosition == 11)
                        dh = pgr;
                    if (pgr.playerPosition > 0 && pgr.playerPosition <= fielderCount)
                        fieldingOrder.set(pgr.playerPosition - 1, pgr);
                }
            }
        } else {

            // Emptying the slots keeps the list size, so positions stay valid for later set calls.
            if ( populate == false ) {
                for(int i = 0; i < fieldingOrder.size(); i++ )
                    fieldingOrder.set(i, null);
            }

        }
    }

    /**
     * Always starts a fresh fielding order sized by fielderCount, unlike createFieldingOrder,
     * which keeps an existing one.
     */
    public void createNewFieldingOrder(boolean populate)
    {
        if ( fieldingOrder != null )
        {
            fieldingOrder.clear();
            fieldingOrder = null;
        }
        fieldingOrder = new ArrayList<PlayerGameRecord>();
        for(int i = 0; i < fielderCount; i++ )
            fieldingOrder.add(null);

        if ( populate == true ) {
            for ( int i = 0; i < lineup.size(); i++ )
            {
                PlayerGameRecord pgr = lineup.get(i);
                if ( pgr.playerPosition == 11 )
                    dh = pgr;
                if ( pgr.playerPosition > 0 && pgr.playerPosition <= fielderCount )
                    fieldingOrder.set(pgr.playerPosition - 1, pgr);
            }
        }
    }

    /**
     * Appends to the caller's list without clearing it; with no fielding order, slots are built
     * from stored positions, and position 11 is left out unless fielderCount reaches 11.
     */
    public void getFieldingArray(ArrayList<PlayerGameRecord> fieldingArray)
    {
        if ( fieldingOrder == null)
        {
            // The list is first padded to fielderCount nulls so players can be set by position
            // minus 1.
            for( int i = 0; i < fielderCount; i++ )
                fieldingArray.add(null);

            for ( int i = 0; i < lineup.size(); i++ )
            {
                PlayerGameRecord pgr = lineup.get(i);
                if ( pgr.playerPosition > 0 && pgr.playerPosition <= fielderCount )
                    fieldingArray.set(pgr.playerPosition - 1, pgr);
            }
        } else {
            // Copies the current slots as they are, including empty ones.
            for( int i = 0; i < fieldingOrder.size(); i++ )
                fieldingArray.add(fieldingOrder.get(i));
        }
    }


    /**
     * Returns the position 11 player only if they also hold a batting spot, so a player in that
     * position who does not bat gives null.
     */
    public PlayerGameRecord getDHPlayer()
    {
        PlayerGameRecord pgr = getPlayerAtFieldPosition(11);
        if ( pgr == null )
            return null;

        // Zero means the player is not in the batting order.
        int dhPosition = getBattingPositionOfPlayer(pgr);
        if ( dhPosition > 0 )
            return pgr;

        return null;
    }

    /**
     * Takes a one-based index; an index outside 1 to fielderCount changes no slot, and 11 sets the
     * separately held player, null included.
     */
    public void setPlayerAtFieldPosition(PlayerGameRecord pgr, int index )
    {
        if ( index > 0 && index <= fielderCount ) {
            // Ensures the fielding order exists, populated from lineup, before a slot is written.
            createFieldingOrder(true);
            if ( pgr == null )
                fieldingOrder.set(index - 1, null);
            else
                fieldingOrder.set(index-1, pgr);
        }
        if ( index == 11 )
            dh = pgr;
    }

    /**
     * Moves a player to a new field position, vacating the old slot first, and does nothing when
     * the player is already there.
     */
    public void updatePlayerAtFieldPosition(PlayerGameRecord pgr1, int position)
    {
        int index;

        index = getFieldPositionOfPlayer(pgr1);
        // With no fielding order the current index is the stored playerPosition, so the vacate
        // step below builds the fielding order from lineup before clearing that slot.
        if ( index != position )
        {
            if ( index > 0 && index <= fielderCount )
                setPlayerAtFieldPosition(null, index);

            if ( pgr1 != null ) {
                // A player who is not batting takes over the batting spot of whoever now holds the
                // target position; when that spot is 0, setPlayerAtBattingPosition ignores it but
                // still builds battingOrder.
                int battingPos = getBattingPositionOfPlayer(pgr1);
                if ( battingPos == 0 ) {
                    PlayerGameRecord pgr2 = this.getPlayerAtFieldPosition(position);
                    int pos2 = this.getBattingPositionOfPlayer(pgr2);

                    this.updatePlayerAtBattingPosition(pgr1, pos2);
                }
            }
            // Placed only after the batting spot is taken, since the target slot is overwritten
            // here.
            this.setPlayerAtFieldPosition(pgr1, position);
            // A player moving off position 11 no longer holds that separate field.
            if ( index == 11 )
                dh = null;

            // Moving a player to position 1 resets the pitch counts to that player's own counts.
            if ( position == 1 )
                doPitchingChange(pgr1);

        }

    }

    /**
     * pitchCount becomes the player's balls plus strikes; for example 12 balls and 20 strikes give
     * pitchCount 32 and ballCount 12, and getStrikeCount then returns 20. A null player resets
     * both counts to 0.
     */
    public void doPitchingChange(PlayerGameRecord pgr)
    {
        if ( pgr != null ) {
            pitchCount = pgr.getBallCount() + pgr.getStrikeCount();
            ballCount = pgr.getBallCount();
        } else {
            pitchCount = 0;
            ballCount = 0;
        }
    }

    /**
     * Advances atBat and wraps; with 9 batters, atBat 8 becomes 9 and then 0. With no batters
     * atBat stays 0.
     */
    public void nextBatter()
    {
        atBat++;
        if ( atBat >= this.getBatterCount() )
            atBat = 0;
    }

    /**
     * Resets atBat to the first batter when the order has shrunk below it.
     */
    public void verifyAtBat()
    {
        if ( this.atBat >= this.getBatterCount() )
            this.atBat = 0;
    }

    public PlayerGameRecord getRunnerAtLineupPosition(int position)
    {
        //
        // The runner is taken to be the player at the given (zero based) lineup position.
        //
        return getPlayerAtLineupPosition(position);
    }

    /**
     * Counts starting batters in lineup order until the first player whose isStarter is 2 and
     * returns that count, which includes that player only if isStartingBatter holds for them;
     * returns -1 when no player has isStarter 2.
     */
    public int getDPPosition()
    {
        int count;

        count = 0;
        for(int i = 0; i < lineup.size(); i++ )
        {
            PlayerGameRecord pgr = lineup.get(i);
            if ( pgr.isStartingBatter() )
                count++;
            if ( pgr.isStarter == 2 )
                return count;
        }

        return -1;
    }

    public PlayerGameRecord getPlayerAtLineupPosition(int index)
    {
        //
        // Searches the batting order, or the starters of the lineup when there is no separate
        // batting order. Returns null if there is no player in the index position.
        //
        //If we've got no batting order, or the batting order covers the whole lineup...
        if ( battingOrder == null || getBatterCount() == lineup.size() ) {
            //
            // Then search through the lineup for a starter at the index
            //
            int count = 0;
            // Batter count equals lineup size either when every lineup player starts batting and
            // there is no order, or when the order has a spot per lineup player; both cases count
            // starting batters in lineup order with a zero-based index.
            for(int i = 0; i < lineup.size(); i++ )
            {
                PlayerGameRecord pgr = lineup.get(i);
                if ( pgr.isStartingBatter() ) {
                    if ( index == count )
                        return pgr;

                    count++;
                }
            }

            // The checks that follow use battingOrder directly and return null whenever the
            // current atBat spot is out of range or empty, even for a different index.
            return null;
        }

        //If we have no batters...return null
        if ( battingOrder.size() == 0 )
            return null;

        //... or if the current batter record is null...return null
        if ( atBat >= battingOrder.size() || battingOrder.get(atBat) == null )
            return null;

        //If the index is not a valid starting batter, return null
        if ( index >= battingOrder.size() )
            return null;

        //Ok, return the batting order index.
        return battingOrder.get(index);

    }

    /**
     * Returns the player at atBat, the zero-based current spot, or null when none is there.
     */
    public PlayerGameRecord getCurrentBatter()
    {
        //
        // Select a player based on the current atBat index. This will choose the correct player
        // from the starting batting order, or an inserted DH, PH, etc.
        //
        //If we've got no batting order, or the batting order covers the whole lineup...
        if ( battingOrder == null || getBatterCount() == lineup.size() ) {
            //
            // Then search through the lineup for a starter at the index
            //
            int count = 0;
            // Counts starting batters in lineup order until the count equals atBat.
            for(int i = 0; i < lineup.size(); i++ )
            {
                PlayerGameRecord pgr = lineup.get(i);
                if ( pgr.isStartingBatter() ) {
                    if ( atBat == count )
                        return pgr;

                    count++;
                }
            }

            // Reached when atBat is past the number of starting batters in lineup.
            return null;
        }

        //If we're asking for a batter at a position higher than the total number of batters...
        if ( atBat >= battingOrder.size() )
            return null;

        //If the current batter record is null, return null.
        if ( battingOrder.get(atBat) == null )
            return null;

        //Ok, return the current batter, checking for null.
        return battingOrder.get(atBat);
    }

    /**
     * Returns the batter after atBat, wrapping to the first batter.
     */
    public PlayerGameRecord getOnDeckBatter()
    {
        //treat atBat as zero base, which is the correct index if there are no subs.
        int index = atBat + 1;
        // With 9 batters and atBat 8, index wraps to 0 so the leadoff batter is on deck; with no
        // batters index is 0.
        if ( index >= this.getBatterCount() )
        {
            index = 0;
        }

        //If we've got no batters, or the batting order covers the whole lineup...
        if ( battingOrder == null || getBatterCount() == 0 || getBatterCount() == lineup.size() ) {
            //
            // Then search through the lineup for a starter at the index
            //
            int count = 0;
            // The lineup pass also serves an empty batting order, where indexing it below would
            // fail.
            for(int i = 0; i < lineup.size(); i++ )
            {
                PlayerGameRecord pgr = lineup.get(i);
                if ( pgr.isStartingBatter() ) {
                    if (index == count)
                        return pgr;

                    count++;
                }
            }

            return null;
        }


        // Index is already wrapped to the order's size, so only an empty spot gives null.
        if ( battingOrder.get(index) == null )
            return null;

        return battingOrder.get(index);
    }

    /**
     * Returns the batter two spots after atBat, wrapping past the end of the order.
     */
    public PlayerGameRecord getInHoleBatter()
    {
        //zero based index of the batter after the on deck batter
        int index = getInHoleBatterIndex() - 1;

        //If we've got no batters, or the batting order covers the whole lineup...
        if ( battingOrder == null || getBatterCount() == 0 || getBatterCount() == lineup.size() ) {
            //
            // Then search through the lineup for a starter at the index
            //
            int count = 0;
            // The same lineup scan as getOnDeckBatter, with the in-hole index.
            for(int i = 0; i < lineup.size(); i++ )
            {
                PlayerGameRecord pgr = lineup.get(i);
                if ( pgr.isStartingBatter() ) {
                    if (index == count)
                        return pgr;

                    count++;
                }
            }

            return null;
        }


        // getInHoleBatterIndex wraps twice, so the index is within the order unless it is empty.
        if ( battingOrder.get(index) == null )
            return null;

        return battingOrder.get(index);
    }

    /**
     * Takes a one-based batter number and hands it to setCurrentBatterIndex.
     */
    public void setCurrentBatter(int batterIndex)
    {
        //Users decide who is at bat in terms of a base one index.
        setCurrentBatterIndex(batterIndex);
    }

    /**
     * One-based: atBat 0 is reported as batter 1.
     */
    public int getCurrentBatterIndex()
    {
        int batterIndex;

        //Let the user have a base one index.
        batterIndex = atBat + 1;

        return batterIndex;
    }

    /**
     * Returns the one-based on-deck number; with 9 batters and atBat 8, 9 wraps to 0 and is
     * returned as 1.
     */
    public int getOnDeckBatterIndex()
    {
        int nextAtBat;

        //
        // Users get a base one index for this
        //
        nextAtBat = this.atBat + 1;
        // The wrap uses the zero-based value before converting to one-based.
        if ( nextAtBat >= this.getBatterCount() )
        {
            nextAtBat = 0;
        }

        nextAtBat++;

        return nextAtBat;
    }

    /**
     * Returns the one-based number two spots after atBat. With 9 batters and atBat 7: 8 stays,
     * becomes 9, wraps to 0, and 1 is returned, the leadoff batter.
     */
    public int getInHoleBatterIndex()
    {
        int nextAtBat;

        //
        // Users get what they think is a base one index for this
        //
        nextAtBat = this.atBat + 1;
        // Each step wraps before adding 1, so the result stays within 1 to the batter count.
        if ( nextAtBat >= this.getBatterCount() )
        {
            nextAtBat = 0;
        }

        nextAtBat++;

        if ( nextAtBat >= this.getBatterCount() )
        {
            nextAtBat = 0;
        }

        nextAtBat++;

        return nextAtBat;
    }

    /**
     * Converts a one-based number to zero-based atBat; a number past the end resets to the first
     * batter, so with 9 batters, 10 gives atBat 0.
     */
    public void setCurrentBatterIndex(int batterIndex)
    {
        //
        // atBat itself is zero based.
        //
        atBat = batterIndex - 1;
        if ( atBat >= this.getBatterCount() )
        {
            atBat = 0;
        }
    }

    /**
     * Appends batters to the caller's list without clearing it.
     */
    public void getLineupArray(ArrayList lineupArray)
    {
        // Without an order, starting batters are taken in lineup order; with one, every spot is
        // copied, empty ones as null.
        if ( battingOrder == null)
        {
            for ( int i = 0; i < lineup.size(); i++ )
            {
                PlayerGameRecord pgr = lineup.get(i);
                if ( pgr.isStartingBatter() )
                    lineupArray.add(pgr);

            }
        } else {
            for( int i = 0; i < battingOrder.size(); i++ )
                lineupArray.add(battingOrder.get(i));
        }
    }

    /**
     * Returns true for an empty lineup, since no player fails the check.
     */
    public boolean allPlayersBatting()
    {
        for(int i = 0; i < this.lineup.size(); i++ ) {
            PlayerGameRecord pgr0 = lineup.get(i);
            if ( pgr0.isStartingBatter() == false )
                return false;
        }

        return true;
    }

    /**
     * Counts starting batters in lineup when there is no batting order, otherwise returns the
     * order's size, empty spots included.
     */
    public int getBatterCount()
    {
        int retval;

        if ( battingOrder == null )
        {
            retval = 0;
            for(int i = 0; i < lineup.size(); i++ )
                if ( lineup.get(i).isStartingBatter() )
                    retval++;
        } else
            retval = battingOrder.size();

        return retval;
    }

    /**
     * Builds battingOrder only if it is absent. On an existing order, populate false empties every
     * spot and populate true leaves it as it is.
     */
    public void createBattingOrder(boolean populate)
    {
        int count, index;

        // Read before the list is created, so the size comes from lineup's starting batters.
        count = this.getBatterCount();

        if ( battingOrder == null ) {
            battingOrder = new ArrayList<PlayerGameRecord>();
            for ( int i = 0; i < count; i++ )
                battingOrder.add((PlayerGameRecord)null);

            if ( populate == true ) {

                index = 0;
                // Starting batters fill spots 1 to n in lineup order.
                for ( int i = 0; i < lineup.size(); i++ ) {
                    PlayerGameRecord pgr = lineup.get(i);
                    if (pgr.isStartingBatter() == false)
                        continue;
                    battingOrder.set(index, pgr);
                    index++;
                }
            }

        } else {

            // Emptying keeps the size, so spot numbers stay valid.
            if ( populate == false ) {
                for(int i = 0; i < battingOrder.size(); i++ )
                    battingOrder.set(i, null);
            }

        }
    }

    /**
     * Always rebuilds the batting order from lineup.
     */
    public void createNewBattingOrder(boolean populate)
    {
        int count, index;

        // battingOrder must be null before getBatterCount, so the new size comes from lineup
        // starters and not the old order's size.
        if ( battingOrder != null )
        {
            battingOrder.clear();
            battingOrder = null;
        }

        count = this.getBatterCount();
        battingOrder = new ArrayList<PlayerGameRecord>();
        for(int i = 0; i < count; i++ )
            battingOrder.add((PlayerGameRecord)null);

        if ( populate == true ) {
            index = 0;
            for ( int i = 0; i < lineup.size(); i++ )
            {
                PlayerGameRecord pgr = lineup.get(i);
                if ( pgr.isStartingBatter() == false )
                    continue;
                battingOrder.set(index, pgr);
                index++;
            }
        }
    }

    /**
     * Logs each spot one-based; needs battingOrder to exist.
     */
    public void printBattingOrder()
    {
        Log.d("jb", this.teamName +  " Current Batting Order");
        for(int i = 0; i < battingOrder.size(); i++ ) {
            PlayerGameRecord pgr = battingOrder.get(i);
            if ( pgr == null )
                Log.d("jb", ( i+1 ) + " Unassigned");
            else
                Log.d("jb", ( i+1 ) + " " + pgr.getPlayerNumberName() + " " + pgr.playerGuid);
        }
    }

    /**
     * Logs each fielding slot one-based; needs fieldingOrder to exist.
     */
    public void printFieldingOrder()
    {
        Log.d("jb", this.teamName +  " Current Fielding Order");
        for(int i = 0; i < fieldingOrder.size(); i++ ) {
            PlayerGameRecord pgr = fieldingOrder.get(i);
            if ( pgr == null )
                Log.d("jb", ( i+1 ) + " Unassigned");
            else
                Log.d("jb", ( i+1 ) + " " + pgr.getPlayerNumberName() + " " + pgr.playerGuid);
        }
    }

    /**
     * Without resetSubs, players[0] goes to spot 1, players[1] to spot 2 and so on, building the
     * batting order if needed; a null entry or a spot past the order's end is skipped.
     */
    public void rearrangeBattingPositions(ArrayList<PlayerGameRecord> players, boolean resetSubs)
    {
        //
        // Rearranges the batting order according to the list. Players coming into the game must
        // be assigned a batting order number elsewhere.
        //
        int index;

        if ( resetSubs == false ) {
            index = 0;
            // A player already in another spot is not removed from it.
            for(PlayerGameRecord pgr : players)
            {
                index++;
                setPlayerAtBattingPosition(pgr, index);
            }
        } else {
            //
            // If resetSubs = true, then all players in players are now starting batters, and players
            // not in players are now subs.
            //
            ArrayList<PlayerGameRecord> tempArray;

            tempArray = new ArrayList<PlayerGameRecord>();
            // Each listed player takes the isStarter value of the player now at the same
            // zero-based spot, read before the lineup is reordered; for example a bench player
            // listed first takes the current leadoff batter's value.
            for(int i = 0; i < players.size(); i++ ) {
                PlayerGameRecord pgr1 = players.get(i);
                // Uses the current batting order, so this must run before lineup or battingOrder
                // change.
                PlayerGameRecord pgr2 = this.getPlayerAtLineupPosition(i);   //the new batter takes over the starter status
                                                                             // of the player at this position

                if ( pgr1 == null || pgr2 == null )
                    continue;

                pgr1.isStarter = pgr2.isStarter;
            }

            for(int i = 0; i < players.size(); i++ )
                tempArray.add(players.get(i));

            // Players not in the list become non-starters and follow the listed players in their
            // existing lineup order.
            for(int i = 0; i < lineup.size(); i++ ) {
                PlayerGameRecord pgr = lineup.get(i);
                if ( tempArray.contains(pgr) == false ) {
                    pgr.isStarter = 0;
                    tempArray.add(pgr);
                }
            }

            //
            // the lineup now may have out of order starters. Fix em.
            //
            for(int i = 0; i < lineup.size(); i++ )
            {
                // Each lineup entry is replaced and saved, so the new order and isStarter values
                // reach the database.
                lineup.set(i, tempArray.get(i));
                lineup.get(i).flushToDatabase();
            }

            tempArray.clear();

            // Stores each player's lineup index as batting_order and rebuilds any existing batting
            // order from the new lineup.
            updateBattingOrder();
        }

    }

    /**
     * Takes a one-based spot; builds the batting order from lineup first if absent. A null player
     * or a spot outside 1 to the order's size changes nothing.
     */
    public void setPlayerAtBattingPosition(PlayerGameRecord pgr, int orderIndex)
    {
        createBattingOrder(true);
        if ( orderIndex > 0 && orderIndex <= battingOrder.size() ) {
            if ( pgr != null )
                battingOrder.set(orderIndex - 1, pgr);
        }
    }

    public int getBattingPositionOfPlayer(PlayerGameRecord pgr)
    {
        //
        // Returns zero if not found, which is how we determine whether a player is playing or not. So batting
        // order numbering is 1 - n in the API.
        //
        int battingIndex = 0;

        // Without an order, the one-based position is the player's rank among starting batters in
        // lineup order; with one, spots are compared by object identity.
        if ( battingOrder == null )
        {
            for(int i = 0; i < lineup.size(); i++ ) {
                PlayerGameRecord pgr2 = lineup.get(i);
                if (pgr2.isStartingBatter() == false)
                    continue;
                battingIndex++;
                if ( pgr2 == pgr )
                    return battingIndex;
            }

        } else {
            for (int i = 0; i < battingOrder.size(); i++) {
                if (battingOrder.get(i) == pgr)
                    return i + 1;
            }
        }

        return 0;
    }

    /**
     * Always ranks among lineup starting batters, ignoring any current batting order; 0 means not
     * a starting batter.
     */
    public int getStartingLineupBattingPositionOfPlayer(PlayerGameRecord pgr)
    {
        int battingIndex = 0;

        for(int i = 0; i < lineup.size(); i++ ) {
            PlayerGameRecord pgr2 = lineup.get(i);
            if ( pgr2.isStartingBatter() == false )
                continue;
            battingIndex++;
            if ( pgr2 == pgr )
                return battingIndex;
        }

        return 0;
    }

    /**
     * Places a player at a one-based spot only when they are not batting yet; a player already
     * batting elsewhere is left where they are.
     */
    public void updatePlayerAtBattingPosition(PlayerGameRecord pgr, int position)
    {
        int index;

        index = this.getBattingPositionOfPlayer(pgr);
        // Already at the requested spot means nothing to do.
        if ( index != position ) {
            if ( index != 0 )
                return;

            setPlayerAtBattingPosition(pgr, position);
        }
    }

    /**
     * Like updatePlayerAtBattingPosition, but the player being replaced also loses their field
     * slot.
     */
    public void pinchHitPlayerAtBattingPosition(PlayerGameRecord pgr, int position)
    {
        int index;

        index = this.getBattingPositionOfPlayer(pgr);
        if ( index != position ) {
            if ( index != 0 )
                return;

            // Position is one-based while getPlayerAtLineupPosition is zero-based, hence the minus
            // 1.
            PlayerGameRecord prevPlayer = this.getPlayerAtLineupPosition(position - 1); //player replaced by the ph
            if ( prevPlayer != null ) {
                // A field index of 0 or one past fielderCount leaves the slots alone; index 11
                // clears the separately held position 11 player.
                index = getFieldPositionOfPlayer(prevPlayer);
                setPlayerAtFieldPosition(null, index);
            }

            setPlayerAtBattingPosition(pgr, position);
        }
    }

    /**
     * A player is available when not in the batting order or, with no order, not a starting
     * batter.
     */
    public boolean isAvailableForBattingSubstitution(PlayerGameRecord pgr)
    {
        if ( battingOrder == null )
        {
            if ( pgr.isStartingBatter() )
                return false;
        } else {
            for(int i = 0; i < battingOrder.size(); i++ ) {
                if ( battingOrder.get(i) == pgr )
                    return false;
            }
        }

        return true;
    }

    /**
     * Appends non-batting players to the caller's list without clearing it, in lineup order.
     */
    public void getSubs(ArrayList subArray)
    {
        if ( battingOrder == null )
        {
            for(int i = 0; i < this.lineup.size(); i++ ) {
                PlayerGameRecord pgr = lineup.get(i);
                if (pgr.isStartingBatter() == false)
                    subArray.add(pgr);
            }
        } else {
            for(int i = 0; i < this.lineup.size(); i++ ) {
                PlayerGameRecord pgr = lineup.get(i);
                if ( battingOrder.contains(pgr) == false )
                    subArray.add(pgr);
            }
        }
    }

    /**
     * Makes the stored batting order match lineup order: each player's batting_order becomes its
     * index 0, 1, 2 and so on, which loadLineup's ORDER BY restores.
     */
    public void updateBattingOrder()
    {
        Database db = new Database();
        // The player writes are grouped in one transaction that is marked successful only if every
        // write completes.
        db.beginTransaction();
        try {
            battingOrderHasChanged = true;
            for(int i = 0; i < lineup.size(); i++ )
            {
                PlayerGameRecord pgr = lineup.get(i);
                // Reloading first replaces any unsaved in-memory changes to the player with its
                // stored values before the new batting order is written.
                pgr.loadFromDatabase();
                pgr.battingOrder = i;
                pgr.flushToDatabase();
            }
            db.setTransactionSuccessful();
        } catch ( Exception inner ) {
            // A failure is printed and the transaction ends without being marked successful; the
            // batting order below is still rebuilt.
            System.out.println(inner.toString());
        } finally {
            db.endTransaction();
        }

        // An existing order is rebuilt from lineup starters; a null order stays null.
        if ( battingOrder != null ) {
            battingOrder.clear();
            battingOrder = null;

            createBattingOrder(true);
        }
    }


    /**
     * Same stored renumbering as updateBattingOrder, without a transaction and without rebuilding
     * battingOrder.
     */
    public void updateStartingLineupBattingOrder()
    {
        battingOrderHasChanged = true;
        for(int i = 0; i < lineup.size(); i++ )
        {
            PlayerGameRecord pgr = lineup.get(i);
            pgr.loadFromDatabase();
            pgr.battingOrder = i;
            pgr.flushToDatabase();
        }
    }

    /**
     * Points every lineup player at this team game's guid and saves it, for example after
     * insertIntoDatabase has just generated a guid.
     */
    public void linkLineup()
    {
        for(int i = 0; i < lineup.size(); i++ ) {
            PlayerGameRecord pgr = lineup.get(i);
            pgr.teamGameGuid = this.guid;
            pgr.flushToDatabase();
        }
    }

    /**
     * Drops both orders so later lookups fall back to lineup; requires both to exist, and the
     * position 11 player is kept.
     */
    public void removeSubLineups()
    {
        battingOrder.clear();
        battingOrder = null;
        fieldingOrder.clear();
        fieldingOrder = null;
    }

    /**
     * Builds comma-separated entries of player game guid, batting spot and field position, so
     * "g7:3:6" means spot 3 at position 6; 0 stands for none.
     */
    public String getPlayerListAsString()
    {
        String val = "";

        for(int i = 0; i < lineup.size(); i++ ) {
            PlayerGameRecord pgr = lineup.get(i);
            if ( val.length() > 0 )
                val = val + ",";

            val = val + pgr.guid + ":" + getBattingPositionOfPlayer(pgr) + ":"
                    + getFieldPositionOfPlayer(pgr);
        }

        return val;
    }

    /**
     * Colons inside the names become spaces so the result always splits on ":" into four fields;
     * for example name "A:B" is written as "A B".
     */
    public String getTeamInfoAsString()
    {
        return this.guid + ":"
                + this.teamGuid + ":"
                + this.teamName.replaceAll(":", " ") + ":"
                + this.manager.replaceAll(":", " ")
                ;
    }

    /**
     * Same four fields as getTeamInfoAsString, with the names also passed through Utility.escape.
     */
    public String getEscapedTeamInfoAsString()
    {
        return this.guid + ":"
                + this.teamGuid + ":"
                + Utility.escape(this.teamName.replaceAll(":", " "), true) + ":"
                + Utility.escape(this.manager.replaceAll(":", " "), true)
                ;
    }



    /**
     * A null name is set to the empty string on the record itself, so the player object is changed
     * by this call.
     */
    public String getLineupAsString(boolean forAll)
    {
        //
        // When forAll is true, each entry starts with the player's playerGuid; otherwise the
        // entry starts with the player game guid.
        //
        String val = "";

        for(int i = 0; i < lineup.size(); i++ ) {
            PlayerGameRecord pgr = lineup.get(i);
            if ( val.length() > 0 )
                val = val + ",";

            if ( pgr.playerName == null )
                pgr.playerName = "";

            // Commas and colons in names become spaces so they cannot break entry or field
            // splitting; "X, Y" becomes "X  Y".
            String playerName = pgr.playerName.replaceAll(",", " ");
            playerName = playerName.replaceAll(":", " ");

            // Entry fields are number, position, isStarter and name after the one or two leading
            // guids; for example "g7:12:6:1:X  Y" without forAll.
            if ( forAll )
                val = val + pgr.playerGuid + ":" + pgr.guid + ":" + pgr.getPlayerNumber() + ":" + pgr.playerPosition + ":" + pgr.isStarter + ":" + playerName;
            else
                val = val + pgr.guid + ":" + pgr.getPlayerNumber() + ":" + pgr.playerPosition + ":" + pgr.isStarter + ":" + playerName;
        }

        return val;
    }

    public String getEscapedLineupAsString(boolean forAll)
    {
        //
        // Same as getLineupAsString, with the player name escaped.
        //
        String val = "";

        for(int i = 0; i < lineup.size(); i++ ) {
            PlayerGameRecord pgr = lineup.get(i);
            if ( val.length() > 0 )
                val = val + ",";

            if ( pgr.playerName == null )
                pgr.playerName = "";

            String playerName = pgr.playerName.replaceAll(",", " ");
            playerName = playerName.replaceAll(":", " ");

            // Only the name is escaped; the separators and other fields are written as in
            // getLineupAsString.
            if ( forAll )
                val = val + pgr.playerGuid + ":" + pgr.guid + ":" + pgr.getPlayerNumber() + ":" + pgr.playerPosition + ":" + pgr.isStarter + ":" + Utility.escape(playerName, true);
            else
                val = val + pgr.guid + ":" + pgr.getPlayerNumber() + ":" + pgr.playerPosition + ":" + pgr.isStarter + ":" + Utility.escape(playerName, true);
        }

        return val;
    }

    /**
     * Replaces the map's contents with "rows", a list of per-player stats ending with a totals
     * row, and "overrides", a map from playerGuid to the set of stat names listed in that player's
     * override column.
     */
    public void getStatsData(HashMap<String, Object> data, String gameGuid)
    {
        data.clear();
        ArrayList<PlayerStats> rows = new ArrayList<PlayerStats>();
        HashMap<String, HashMap<String, String>> overrides = new HashMap<String, HashMap<String, String>>();
        data.put("rows", rows);
        data.put("overrides", overrides);

        PlayerStats ps;
        Database db = new Database();
        // Player rows come in stored batting order, and only players with a stat summary for the
        // given game appear.
        ArrayList<HashMap<String, Object>> playerRecs = db.getRecordsWithTypes(
                "    SELECT  SS.*, PG.player_guid, P.first_nm, P.last_nm, "
                + "PG.player_number "
                + "      FROM  player_game PG "
                + " INNER JOIN  player P ON ( PG.player_guid = P.guid ) "
                + " INNER JOIN  stat_summary SS ON ( SS.player_game_guid = PG.player_guid AND SS.game_guid = ? ) "
                + "      WHERE  PG.team_game_guid = ? "
                + "   ORDER BY  PG.batting_order ",
                new String[] { gameGuid, this.guid }, "");

        // Team-level figures are stored under the key "TG_" plus teamGuid; at most the first
        // matching row is used.
        ArrayList<HashMap<String, Object>> teamRecs = db.getRecordsWithTypes(
                " SELECT SS.*, SS.player_game_guid as player_guid, 'TOTAL' as first_nm "
                        + " FROM stat_summary SS "
                        + " WHERE SS.player_game_guid = ? "
                        + " AND SS.game_guid = ? ",
                new String[] { "TG_" + this.teamGuid, gameGuid }, ""
        );


        // Totals start from the team summary when one exists, otherwise from empty stats named
        // "TOTAL".
        PlayerStats totalStats = null;
        if ( teamRecs.size() > 0 ) {
            HashMap<String, Object> teamRec = teamRecs.get(0);
            String playerGuid = Utility.getHashString(teamRec, "player_guid");
            totalStats = PlayerStats.createPlayerStatsFromSummary(Utility.getHashString(teamRec,"first_nm") + " " + Utility.getHashString(teamRec,"last_nm"), playerGuid,"", teamRec);
            // Kept aside so the team's double and triple plays can be written back after player
            // stats are added.
            totalStats.teamDoublePlay = totalStats.getIntVal("fld_double_plays");
            totalStats.teamTriplePlay = totalStats.getIntVal("fld_triple_plays");
        }

        if ( totalStats == null )
            totalStats = PlayerStats.createEmptyStats("TOTAL");

        for(int i = 0; i < playerRecs.size(); i++ ) {
            HashMap<String, Object> rec = playerRecs.get(i);
            String playerGuid = Utility.getHashString(rec, "player_guid");
            ps = PlayerStats.createPlayerStatsFromSummary(Utility.getHashString(rec,"first_nm") + " " + Utility.getHashString(rec,"last_nm"), playerGuid,
                    Utility.getHashString(rec,"player_number"), rec);
            ps.updateCalculatedFields();
            // Each player's stats are added into the totals after their calculated fields are
            // updated.
            totalStats.addStat(ps, false);
            rows.add(ps);

            // The override column is a comma-separated list of stat names, each stored as a key of
            // the player's set.
            String [] split = Utility.getHashString(rec, "override").split(",");
            HashMap<String, String> statHash = new HashMap<String, String>();
            for(int j = 0; j < split.length; j++ )
                statHash.put(split[j], "A");
            overrides.put(playerGuid, statHash);
        }

        if ( totalStats != null ) {
            // Restores the team summary's double and triple play counts, so the totals row ends
            // with those values whatever adding the players' rows did to them.
            totalStats.setVal("fld_double_plays", totalStats.teamDoublePlay);
            totalStats.setVal("fld_triple_plays", totalStats.teamTriplePlay);
            totalStats.updateCalculatedFields();
            rows.add(totalStats);
        }
    }

    /**
     * Returns the live list, or null when no batting order has been built.
     */
    public ArrayList<PlayerGameRecord> getBattingOrder()
    {
        return battingOrder;
    }

    /**
     * Returns the live list, or null when no fielding order has been built.
     */
    public ArrayList<PlayerGameRecord> getFieldingOrder()
    {
        return fieldingOrder;
    }

    public int getPitchCount()
    {
        return pitchCount;
    }

    public int getBallCount()
    {
        return ballCount;
    }

    /**
     * Strikes are not stored; for example 32 pitches with 12 balls give 20.
     */
    public int getStrikeCount()
    {
        return pitchCount - ballCount;
    }

    public void setPitchCount(int pitches)
    {
        pitchCount = pitches;
    }

    public void setBallCount(int balls)
    {
        ballCount = balls;
    }

    public boolean getBattingOrderHasChanged()
    {
        return battingOrderHasChanged;
    }

    public void setBattingOrderHasChanged(boolean val)
    {
        battingOrderHasChanged = val;
    }

    /**
     * Returns the live list, so changes made by callers affect this record directly.
     */
    public ArrayList<PlayerGameRecord> getLineup()
    {
        return lineup;
    }

    /**
     * True when at least one lineup player is a starting batter; any batting order is not
     * consulted.
     */
    public boolean hasBatter()
    {
        if ( lineup == null )
            return false;

        for(int i = 0; i < lineup.size(); i++ )
        {
            if ( lineup.get(i).isStartingBatter() )
                return true;
        }

        return false;
    }
}
