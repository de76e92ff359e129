/*
 * Stores a team's own row, roster entries and league links in the database, keeps its roster as an
 * in-memory list, and builds team statistics from its games. Each method creates its own Database
 * object for its queries. The roster list is shared state: loadRoster or loadActiveInactiveRoster
 * fill it from team_player rows, and the add, batting order and lineup methods read and change it.
 * One of the loaders should run first if the list is to match what is stored. getTeamStats calls
 * getGameGuidsForTeam to choose games from a tab-separated filter, then sums per-player and
 * team-wide stat_summary values over those games into a rows list with a TOTAL row at the end.
 */
package com.cybero.iscore.data;

import com.cybero.iscore.Database;
import com.cybero.iscore.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TeamRecord extends LeagueMember
{	
    /**
     * Name fields start as empty strings so they are non-null before createFromRecord runs; guid
     * starts null, which insertIntoDatabase treats the same as empty and replaces with a generated
     * value.
     */
    public String teamName = "";
    public String teamShortName = "";
    public String manager = "";
    public String teamColor = "";
    public String guid;

    public String teamWebsiteExpiration;
    public String teamWebsiteCode;

    public boolean isTemporary;

    /**
     * Contains an ArrayList of TeamPlayerRecord for every player on the team,
     * both active and inactive.
     */
    ArrayList<TeamPlayerRecord> roster;

    public TeamRecord()
    {
        super();
        // Points the inherited table and key column names at the team_league link table and its
        // team_guid column, and starts an empty roster so roster methods can run before any load.
        table_name = "team_league";
        guid_name = "team_guid";
        roster = new ArrayList<TeamPlayerRecord>();
    }

    public TeamRecord(String in_Guid, String in_Name)
    {
        super();
        table_name = "team_league";
        guid_name = "team_guid";
        roster = new ArrayList<TeamPlayerRecord>();
        // Only guid and name are set here; manager, short name and color keep their empty defaults
        // until createFromRecord or direct assignment.
        guid = in_Guid;
        teamName = in_Name;
    }

    public void loadFromDatabase()
    {
        // guid must already be set, since it is the only lookup key; the row is handed to
        // createFromRecord, which also overwrites guid with the value read from the row.
        Database db = new Database();

        HashMap<String,Object> record = db.getRecord(
            "SELECT *  FROM team WHERE guid=?",
            new String[] {guid }
            );

        createFromRecord(record);
    }

    /**
     Loads this instance from the record passed in (typically loaded from the database)
     */
    public void createFromRecord(HashMap<String,Object> record)
    {
        // Each column is read through Utility.getHashString; the website fields and isTemporary
        // are not read here and keep their current values.
        guid = Utility.getHashString(record, "guid");
        teamName = Utility.getHashString(record, "team_nm");
        manager = Utility.getHashString(record, "manager_nm");
        teamShortName = Utility.getHashString(record, "team_short_nm");
        teamColor = Utility.getHashString(record, "team_color");
    }

    public boolean insertIntoDatabase()
    {
        // A null or empty guid is replaced before the insert, so after this call guid is set even
        // when the insert fails.
        if ( guid == null || guid.length() == 0 ) {
            guid = Utility.generateGUID(); 
        }

        Database db = new Database();

        ArrayList<Object> fieldValues = new ArrayList<Object>();
        fieldValues.add(guid);
        fieldValues.add(teamName);
        fieldValues.add(manager);
        fieldValues.add(teamShortName);
        fieldValues.add(teamColor);

        // The parent's insertIntoDatabase(guid) runs only after the team row insert reports
        // success; otherwise false is returned without calling it.
        if(db.executeUpdateWithParams(
                "INSERT INTO team (guid,team_nm,manager_nm,team_short_nm,team_color) VALUES(?,?,?,?,?)",
                fieldValues )) 
        {
            return super.insertIntoDatabase(guid);
        }

        return false;
    }

    public boolean flushToDatabase()
    {	
        Database db = new Database();
        // Values are added in placeholder order, so guid goes last to fill the WHERE clause;
        // reordering either the list or the SQL would write values into the wrong columns.
        ArrayList<Object> fieldValues = new ArrayList<Object>();
        fieldValues.add(teamName);
        fieldValues.add(manager);
        fieldValues.add(teamShortName);
        fieldValues.add(teamColor);
        fieldValues.add(guid);
        return db.executeUpdateWithParams(
                "UPDATE team SET team_nm=?, manager_nm=?, team_short_nm=?, team_color=? WHERE guid=?",
                fieldValues 
                ); 
    }

    public void deleteFromDatabase() 
    {
        // The parent removal with this guid runs first, then the roster rows, then the team row;
        // none of the three results is checked and nothing is returned.
        super.deleteFromDatabase(guid);

        Database db = new Database();

        // Remove roster entries before the team itself
        db.executeUpdateWithParams(
            "DELETE FROM team_player WHERE team_guid=?",
            new String[] {guid }
            );

        db.executeUpdateWithParams(
            "DELETE FROM team WHERE guid=?",
            new String[] {guid }
            ); 
    }

    /**
    This clears the roster and fills it with all of the TeamPlayerRecords loaded from the database
     */
    public void loadRoster()
    {
        // The list is cleared first, so entries added in memory are dropped. Only guid,
        // player_guid and team_guid are read, so other fields of each entry keep whatever the
        // three-argument constructor gives them.
        roster.clear();
        Database db = new Database();
        int i;

        ArrayList<HashMap<String,Object>> records = db.getRecords(
            "SELECT guid, player_guid, team_guid FROM team_player WHERE team_guid=? ORDER BY batting_order",
            new String[]{guid}
            );

        for (i = 0; i < records.size(); i++) {
            HashMap<String, Object> arrayRecord = records.get(i);

            // This local guid is the team_player row key and shadows the team's guid field inside
            // the loop.
            String guid = Utility.getHashString( arrayRecord, "guid");
            String player_guid = Utility.getHashString( arrayRecord, "player_guid");
            String team_guid = Utility.getHashString( arrayRecord, "team_guid");

            TeamPlayerRecord teamPlayerRecord = new TeamPlayerRecord(guid, team_guid, player_guid);

            roster.add(teamPlayerRecord);
        } // end for
    } // end loadRoster

    public ArrayList<TeamPlayerRecord> getRoster()
    {
        // Returns the field itself, not a copy, so callers that add or remove entries change this
        // team's roster.
        return roster;
    }

    /**
     This is the list of players who are active and inactive. These are players who 
     * are on the team, but might not necessarily be able to play in the lineup (those players are inactive)
     */
    public ArrayList<TeamPlayerRecord> getActiveInactiveRoster()
    {
        // Creates the list when null so callers always receive a list object; it is the same list
        // getRoster returns.
        if (roster == null) {
            roster = new ArrayList<TeamPlayerRecord>();
        }

        return roster;
    }

    /**
     Holds which players from the Active/Inactive roster are able to be put into the lineup
     */
    ArrayList<TeamPlayerRecord> activeRoster;

    /**
     This is the list of players who are active
     */
    public ArrayList<TeamPlayerRecord> getActiveRoster()
    {
        // Returns the activeRoster field directly rather than a copy.
        return activeRoster;
    }

    /**
     *  Reloads the active inactive roster and places it in the member variable.
     Active players are first in batting order, then inactive second
     */
    public void loadActiveInactiveRoster()
    {
        if (roster == null) {
            roster = new ArrayList<TeamPlayerRecord>();
        }

        // Unlike loadRoster, full team_player rows are read and passed to createFromRecord, so
        // each entry carries its stored inactive flag and other columns.
        roster.clear();
        ArrayList<TeamPlayerRecord> inactive = new ArrayList<TeamPlayerRecord>();

        Database db = new Database();
        int i;

        // Load all of the team's players from the database
        ArrayList<HashMap<String,Object>> records = db.getRecords(
            "SELECT * FROM team_player WHERE team_guid=? ORDER BY batting_order",
            new String[]{guid}
            );

        for (i = 0; i < records.size(); i++) {
            HashMap<String, Object> arrayRecord = records.get(i);

            String guid = Utility.getHashString(arrayRecord, "guid");

            TeamPlayerRecord teamPlayerRecord = new TeamPlayerRecord(guid);
            teamPlayerRecord.createFromRecord(arrayRecord);

            // Active players go into roster in batting order while inactive ones wait in a second
            // list that is appended after the loop, so each group keeps its own batting order.
            // Stored orders 0 A active, 1 B inactive, 2 C active give A, C, B.
            if ( teamPlayerRecord.isInactive() == false ) {
                roster.add(teamPlayerRecord);
            } else {
                inactive.add(teamPlayerRecord);
            }
        } // end for

        roster.addAll( inactive );
    }

    /**
     Returns a list of leagues and whether the the team is a part of them
     */	
    @Override
    public ArrayList<HashMap<String, Object>> getLeagues()
    {
        Database db = new Database();

        // The team condition sits in the LEFT JOIN's ON clause rather than in WHERE, so every
        // league is listed; cnt counts matching team_league rows and is 0 for a league the team is
        // not in.
        ArrayList<HashMap<String, Object>> records = db.getRecords(
            "SELECT L.guid as guid, L.name as name, count(TL.team_guid) as cnt FROM league L LEFT JOIN team_league TL ON ( L.guid = TL.league_guid AND TL.team_guid = ? ) GROUP BY L.guid, L.name ORDER BY L.name",
            new String[]{guid}
            );

        return records;
    }

    /**
     Sets the league with whether the team is a part of it
     */
    @Override
    public void setLeague(String league_guid, boolean select)
    {
        Database db = new Database();

        // select
        if ( select ) {
            // Both branches bind the team guid first and the league guid second, matching the
            // column order in each statement.
            ArrayList<Object> fieldValues = new ArrayList<Object>();
            fieldValues.add( guid );
            fieldValues.add( league_guid );

            db.executeUpdateWithParams(
                "INSERT INTO team_league (team_guid,league_guid) VALUES(?,?)",
                fieldValues 
                ); 

            // deselect
        } else {
            ArrayList<Object> fieldValues = new ArrayList<Object>();
            fieldValues.add( guid );
            fieldValues.add( league_guid );

            db.executeUpdateWithParams( 
                "DELETE FROM team_league WHERE team_guid=? AND league_guid=?",
                fieldValues 
                ); 
        }
    }

    public boolean hasRoster()
    {
        // Checks only the in-memory list, so it reports false until a loader or add method has put
        // entries in it, whatever rows are stored.
        return (roster.size() > 0) ? true : false;
    }

    public void updateBattingOrder()
    {
        // Saves the current list order as batting order starting at 0. The reload runs before the
        // assignment, so the list index is what gets written; a roster of C, A, B saves C as 0, A
        // as 1 and B as 2.
        for(int i = 0; i < roster.size(); i++)
        {
            TeamPlayerRecord teamPlayer = roster.get(i);
            teamPlayer.loadFromDatabaseInBattingOrder();
            teamPlayer.battingOrder = i;
            teamPlayer.flushToDatabase();
        }
    }

    public void addTeamPlayerToRoster(TeamPlayerRecord teamPlayer)
    {
        // Players are matched by playerGuid, so teamPlayer.playerGuid must not be null; the loop
        // stops at the first match, so at most one existing entry is updated.
        Boolean playerExists = false;

        for (int i = 0; i < roster.size(); i++) {
            TeamPlayerRecord temp = roster.get(i);
            if (teamPlayer.playerGuid.equals(temp.playerGuid)) {

                // Update the player in the game
                temp.playerName = teamPlayer.playerName;
                temp.playerPosition = teamPlayer.playerPosition;

                // Make sure to set up the player for being inactive or not
                temp.setPlayerNumber(teamPlayer.getPlayerNumber());
                // The matched entry keeps its own teamGuid and battingOrder; only the copied
                // fields change before it is saved, and the passed object itself is not added to
                // the roster.
                temp.isStarter = teamPlayer.isStarter;
                temp.isInactive = teamPlayer.isInactive;
                temp.throwsStr = teamPlayer.throwsStr;
                temp.bats = teamPlayer.bats;

                temp.flushToDatabase();
                playerExists = true;
                break;
            }
        } // end for

        if (playerExists == false) {
            teamPlayer.teamGuid = guid;
            // A new player is placed last: battingOrder is the current roster size, so with three
            // players listed it gets 3, then it is inserted and appended so list index and batting
            // order agree.
            teamPlayer.battingOrder = roster.size();
            teamPlayer.insertIntoDatabase();
            roster.add(teamPlayer);
        }
    }

    /**
     Adds the player to the team. Does not add duplicate players.
     updates information from the game roster into the database if 
     found, or addes the new TeamPlayerRecord if the info wasn't found
     */
    public void addGamePlayerToRoster(PlayerGameRecord gamePlayer, int battingOrder, Boolean clearOldLineup)
    {
        // clearOldLineup is a Boolean compared with false, so it is unboxed and must not be null;
        // gamePlayer.playerGuid must not be null either, since equals is called on it.
        Boolean playerExists = false;

        for (int i = 0; i < roster.size(); i++) {
            TeamPlayerRecord temp = roster.get(i);
            if (gamePlayer.playerGuid.equals(temp.playerGuid)) {
                // Without clearing, starter flag, position and the given battingOrder come from
                // the game. With clearing, the entry is reloaded through its loadFromDatabase and
                // its batting order becomes its list index, so the game's position and starter
                // flag are not applied.
                if(clearOldLineup == false) {
                    temp.isStarter = gamePlayer.isStarter;
                    temp.playerPosition = gamePlayer.playerPosition;
                    temp.battingOrder = battingOrder;
                } else {
                    temp.loadFromDatabase();
                    temp.battingOrder = i;
                }
                // Update the player in the game
                temp.playerName = gamePlayer.playerName;

                // Name and number are copied from the game record in both cases before the entry
                // is saved.
                temp.setPlayerNumber(gamePlayer.getPlayerNumber());
                temp.flushToDatabase();
                playerExists = true;
                break;
            }
        } // end for

        if (playerExists == false) {
            TeamPlayerRecord newPlayer = new TeamPlayerRecord();
            newPlayer.playerGuid = gamePlayer.playerGuid;
            newPlayer.playerName = gamePlayer.playerName;
            newPlayer.setPlayerNumber(gamePlayer.getPlayerNumber());

            if(clearOldLineup == false) {
                newPlayer.playerPosition = gamePlayer.playerPosition;
                newPlayer.isStarter = gamePlayer.isStarter;
                newPlayer.battingOrder = battingOrder;
            } else {
                // When clearing, a new player gets position 0, is not a starter, and takes the
                // next batting order after the current roster, for example 5 when five players are
                // listed.
                newPlayer.playerPosition = 0;
                newPlayer.isStarter = 0;
                newPlayer.battingOrder = roster.size();
            }

            newPlayer.teamGuid = guid;
            // The new record is inserted and then flushed as well, in that order, before it joins
            // the list.
            newPlayer.insertIntoDatabase();
            newPlayer.flushToDatabase();

            roster.add(newPlayer);
        }
    }

    /**
     Returns which batting order player it is in relation to the starting lineup
     */
    public int getLineupBattingPositionOfPlayer(TeamPlayerRecord aPlayer)
    {
        // Counts only starting batters in roster order, so the result is a 1-based spot among
        // them; with A starting, B not, C starting, C returns 2. The match uses ==, so aPlayer
        // must be the same object held in roster, and 0 means not found or not a starting batter.
        int battingOrder = 0;

        for (int i = 0; i < roster.size(); i++) {
            TeamPlayerRecord tempPlayer = roster.get(i);

            if ( tempPlayer.isStartingBatter() )
            {
                battingOrder++;

                if ( tempPlayer == aPlayer )
                {
                    // Found the player
                    return battingOrder;
                }
            }
        }

        // Couldn't find player
        return 0;
    }

    // Make hashmap 'dic' so we can reference team player guid to real world info to put into the 
    // UI stats
    public void getTeamStats(HashMap<String, Object>dic ,String filter)
    {
        // dic is cleared and given the rows list first; every player row and the final TOTAL row
        // go into that same list, so callers read results from dic under rows.
        dic.clear();
        ArrayList<PlayerStats> array = new ArrayList<PlayerStats>();
        dic.put("rows", array);

        PlayerStats total;
        PlayerStats temp;
        HashMap<String,PlayerStats> playerDic = new HashMap<String,PlayerStats>();
        ArrayList<String>gameArray = new ArrayList<String>();

        getGameGuidsForTeam( gameArray, filter );

        // Game guids are joined as quoted, comma-separated literals, for example 'g1','g2', and
        // placed directly into the IN lists of both queries below rather than bound.
        StringBuffer guids  = new StringBuffer();
        boolean first = true;
        for (int j = 0; j < gameArray.size(); j++) {

            if ( first == true ) {
                first = false;
            } else {
                guids.append(",");
            }

            guids.append( "'" + gameArray.get(j) + "'" );
        }

        Database db = new Database();

        // Build query:
        StringBuffer basicStatQuery = new StringBuffer();
        // Builds one aggregate column per stored int stat, aliased to its own key; fields marked
        // calculated or typed other than int are skipped, and an int field needs a calctype
        // because equalsIgnoreCase is called on it. Key k with calctype min becomes
        // MIN(IFNULL(SS.k,0)) as k, max becomes MAX(SS.k) as k, anything else SUM(SS.k) as k.
        // Column order follows HashMap iteration, which the aliases make irrelevant.
        HashMap<String, HashMap<String,String>> summaryFields = PlayerStats.getFieldList();

        for ( String key : summaryFields.keySet() ) 
        {
            HashMap<String, String> fieldInfo = summaryFields.get(key);

            String isCalculated = fieldInfo.get("calculated");
            String fieldType = fieldInfo.get("type");

            if ( isCalculated != null && isCalculated.equalsIgnoreCase("true") ) {
                continue;
            }

            if ( fieldType.equalsIgnoreCase("int") == false ) {
                continue;
            }

            // For certain stats, it makes more sense to calc them differently instead of as a 
            // sum
            String calcType = fieldInfo.get("calctype"); 

            if ( basicStatQuery.length() > 0 ) {
                basicStatQuery.append(", ");
            }

            if ( calcType.equalsIgnoreCase("min") ) {
                basicStatQuery.append("MIN(IFNULL(SS.");
            } else if ( calcType.equalsIgnoreCase("max") ) {
                basicStatQuery.append("MAX(SS.");
            } else {
                basicStatQuery.append("SUM(SS." );
            }

            basicStatQuery.append(key);
            if ( calcType.equalsIgnoreCase("min") ) {
                basicStatQuery.append(",0)) as ");
            } else {
                basicStatQuery.append(") as ");
            }

            basicStatQuery.append(key);
        }	

        // Per-player totals over the chosen games, limited to players on this team through
        // team_player and grouped so each player gives one row.
        ArrayList<HashMap<String, Object>>summaryList = db.getRecords(
            " SELECT TP.player_guid, P.first_nm, P.last_nm, TP.player_number, "
            + " " + basicStatQuery
            + " FROM  game G, player_game PG "
            + " INNER JOIN player P ON ( PG.player_guid = P.guid ) "
            + " INNER JOIN stat_summary SS ON ( SS.player_game_guid = PG.player_guid AND SS.game_guid = G.guid ) "
            + " INNER JOIN team_player TP ON ( PG.player_guid = TP.player_guid AND TP.team_guid = ? ) "
            + " WHERE "
            + " G.guid IN ( " + guids + " ) "
            + " AND (PG.team_game_guid = G.home_game_guid OR PG.team_game_guid = G.visitor_game_guid ) "
            + " AND (G.is_deleted IS NULL OR G.is_deleted=0) "
            + " GROUP BY TP.player_guid, P.first_nm, P.last_nm, TP.player_number "
            + " ORDER BY PG.batting_order "
            ,
            new String[] {
                guid
                }
            );

        // Team Games array
        ArrayList<HashMap<String, Object>>tgSumArr = db.getRecords(
            " SELECT SS.player_game_guid, count(SS.game_guid) as game_cnt, "
            + basicStatQuery + " "
            + " FROM game G "
            + " INNER JOIN stat_summary SS ON ( SS.game_guid = G.guid AND SS.player_game_guid = ? ) "
            + " WHERE "
            + " G.guid IN ( " + guids + " ) "
            + " AND (G.is_deleted IS NULL OR G.is_deleted=0) "
            + " GROUP BY SS.player_game_guid ",
            new String[] {
                "TG_" + guid 
                }
            );

        // Team-wide totals come from stat_summary rows keyed by TG_ plus the team guid; only the
        // first row is used, and its game count is copied into bat_games, pit_games and fld_games
        // before the TOTAL stats are built.
        if ( tgSumArr.size() > 0 ) {
            HashMap<String, Object> record = tgSumArr.get(0);
            record.put("bat_games", record.get("game_cnt"));
            record.put("pit_games", record.get("game_cnt"));
            record.put("fld_games", record.get("game_cnt"));
            total = PlayerStats.createPlayerStatsFromSummary( "TOTAL", "TOTAL", "", record );
        } else {
            total = null;
        }

        for ( int i = 0, l = summaryList.size(); i < l; i++ ) {
            HashMap<String, Object> record = summaryList.get(i);
            String player_guid = Utility.getHashString(record, "player_guid");

            // Each player's display name is first and last name joined by a space, and entries are
            // keyed by player guid.
            temp = PlayerStats.createPlayerStatsFromSummary(
                    Utility.getHashString(record, "first_nm") 
                    + " " 
                    + Utility.getHashString(record, "last_nm"), 
                    player_guid, 
                    Utility.getHashString(record, "player_number"), 
                    record,
                    false );

            playerDic.put(player_guid, temp);
        }

        // With no team-level row, TOTAL starts empty. Otherwise the team's double and triple play
        // counts are saved before the players are added and written back afterwards, so those two
        // TOTAL values come from the team row and not from what addStat leaves.
        if ( total == null ) {
            total = PlayerStats.createEmptyStats("TOTAL");
        } else {
            total.teamDoublePlay = total.getIntVal( "fld_double_plays" );
            total.teamTriplePlay = total.getIntVal( "fld_triple_plays" );
        }

        // sortDictionary fills array, which is the rows list in dic, from playerDic using bat_avg
        // and bat_obp; the loop then adds each player into TOTAL.
        PlayerStats.sortDictionary( playerDic, "bat_avg", "bat_obp", array );

        for ( int i = 0, l = array.size(); i < l; i++ ) {
            temp = array.get(i);
            total.addStat( temp, false );
        }

        if ( total != null ) {
            total.setVal( "fld_double_plays", total.teamDoublePlay );
            total.setVal( "fld_triple_plays", total.teamTriplePlay );
            // Calculated fields are refreshed only after all additions and the restored play
            // counts, and TOTAL is appended as the last row.
            total.updateCalculatedFields(); 

            array.add(total);
        }
    }

    /**
    The team filter is a "tab" seperated list:

    <unused>
    <number of games>
    <home/away/wins/losses>
    <all/team_guid>
    <from_date/newest>
    <to_date/oldest>
    <ALL/comma separated league_guid list>
     */
    public void getGameGuidsForTeam(ArrayList<String>gameArray ,String filter)
    {
        Database db = new Database();

        String[] arr;
        // A null filter is split like an empty string, giving one field, so it takes the all-games
        // path like any filter with fewer than six tab-separated fields.
        if ( filter != null ) {
            arr = filter.split("\t");
        } else {
            arr = "".split("\t");
        }

        // gameArray is cleared first, so results replace rather than extend what the caller passed
        // in.
        gameArray.clear();

        Utility.log("QAZ - getGameGuidsForTeam(): " + filter + ": " + arr.length);

        // All games for the team.
        if ( arr.length < 6 )
        {
            // Every non-deleted game of this team that is linked to an active league; GROUP BY
            // G.guid lists each game once even when it is in several leagues, and no order or
            // limit is applied.
            ArrayList<HashMap<String, Object>>records = db.getRecords(
                "SELECT G.guid FROM "
                + "league L  "
                + "INNER JOIN game_league GL on (L.guid=GL.league_guid) "
                + "INNER JOIN game G ON (GL.game_guid=G.guid) "
                + "INNER JOIN team_game TG on TG.guid=G.home_game_guid OR TG.guid=G.visitor_game_guid "
                + "INNER JOIN team T on T.guid=TG.team_guid "
                + "WHERE T.guid=? AND L.active=1 "
                + "AND (G.is_deleted IS NULL OR G.is_deleted=0) "
                + "GROUP BY G.guid"
                ,
                new String[] { guid }
                );

            for (int i = 0; i < records.size(); i++) {
                HashMap<String, Object> record = records.get(i);
                gameArray.add( Utility.getHashString( record, "guid" ) );
            }
        } else {
            // Start of big parsing run if we have the paramaters

            // Parse options
            String game_guids_array = arr[0];
            String numGamesStr = arr[1];
            String home_away = arr[2];
            String team = arr[3];
            String from_date_str = arr[4];
            String to_date_str = arr[5];
            String leagues = "";
            if ( arr.length > 6 ) {
                leagues = arr[6];
            }

            // Setup 
            int maxCount = 5000;
            // maxCount stays 5000 when the games field is not an integer.
            try 
            {
                maxCount = Integer.parseInt(numGamesStr);
            } catch ( Exception ex ) { }

            // home_away holds one value, so at most one of the four flags is set; incl_home is
            // false only for away and incl_away only for home, and any other value, including wins
            // and losses, keeps both sides.
            boolean filter_win = ( home_away.equalsIgnoreCase("wins")) ? true : false;
            boolean filter_loss = ( home_away.equalsIgnoreCase("losses")) ? true : false;

            boolean filter_home = ( home_away.equalsIgnoreCase("home") ) ? true : false;
            boolean filter_away = ( home_away.equalsIgnoreCase("away") ) ? true : false;

            // None are checked, check em all.
            boolean incl_home;
            if ( filter_home == false && filter_away == true ) {
                incl_home = false;
            } else {
                incl_home = true;
            }

            boolean incl_away;
            if ( filter_away == false && filter_home == true ) {
                incl_away = false;
            } else {
                incl_away = true;
            }

            boolean match_team = false;
            // team is the opponent's guid; an empty value or all turns the opponent check off.
            if ( team != null && team.length() > 0 && !team.equalsIgnoreCase("all") ) {
                match_team = true;
            }

            boolean match_from_game = false;
            // Any date field other than oldest or newest, compared without case, is treated as a
            // yyyy-MM-dd date.
            if ( from_date_str != null && from_date_str.equalsIgnoreCase("oldest") == false 
                    && from_date_str.equalsIgnoreCase("newest") == false ) {
                match_from_game = true;
            }

            boolean match_to_game = false;
            if ( to_date_str != null && to_date_str.equalsIgnoreCase("oldest") == false 
                    && to_date_str.equalsIgnoreCase("newest") == false ) {
                match_to_game = true;
            }

            StringBuilder dateClause = new StringBuilder(1024);
            SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );

            // The from date is taken at 00:00 and the to date at 23:59 in the JVM's default time
            // zone, then compared with scheduled_dt as whole seconds since the epoch. A field that
            // fails to parse, including an empty one, adds no bound at all.
            if ( match_from_game ) {
                Date d; 
                try {
                    d = formatter.parse( from_date_str + " 00:00" );
                    dateClause.append(" AND G.scheduled_dt >= " + (d.getTime()/1000) + " ");
                } catch (Exception ex) {
                }
            }

            if ( match_to_game ) {
                Date d; 
                try {
                    d = formatter.parse( to_date_str + " 23:59" );
                    dateClause.append(" AND G.scheduled_dt <= " + (d.getTime()/1000) + " ");
                } catch (Exception ex) {
                }
            }
            StringBuilder queryStr = new StringBuilder(2048);

            // Bound values, in the order their placeholders appear in the query
            ArrayList<String> queryParams = new ArrayList<String>();
            // The two team guids fill the visitor and home placeholders, which come before the
            // league placeholders; dateClause inlines its numbers and adds no placeholders, so
            // this order matches the query.
            queryParams.add( guid );
            queryParams.add( guid );

            StringBuilder leagueGuidClause = new StringBuilder(2048);
            boolean all_leagues = true;

            if ( leagues == null || leagues.length() < 1 || leagues.equalsIgnoreCase("ALL") ) {
                all_leagues = true;
            } else {
                all_leagues = false;
            }

            if ( all_leagues == false ) {
                // Each comma-separated league guid becomes one placeholder and one bound value, as
                // written and without trimming; L1,L2 gives ?, ? with values guid, guid, L1, L2.
                String[] ary = leagues.split(",");

                for ( int i = 0; i < ary.length; i++ ) {
                    String str = ary[i];

                    if ( leagueGuidClause.length() > 0 ) {
                        leagueGuidClause.append(", ");
                    }
                    leagueGuidClause.append("?");
                    queryParams.add( str );
                }

            }

            String leagueQuery;
            if ( all_leagues ) {
                leagueQuery = "";
            } else {
                leagueQuery = " AND G.guid IN (SELECT GL.game_guid FROM game_league GL "
                    + " WHERE GL.league_guid IN ( " + leagueGuidClause + " )) ";
            }

            // Newest games come first, so the maxCount cut below keeps the most recent matching
            // games.
            queryStr.append (
                "     SELECT "
                + " G.guid, TGV.team_guid as vtg, TGH.team_guid as htg "
                + "       FROM "
                + " game G "
                + " INNER JOIN "
                + " team_game TGV ON ( TGV.guid = G.visitor_game_guid ) "
                + " INNER JOIN "
                + " team_game TGH ON ( TGH.guid = G.home_game_guid ) "
                + "       WHERE "
                + " ( TGV.team_guid = ? "
                + " OR "
                + " TGH.team_guid = ? ) "
                + "      "
                + " AND "
                + " ( G.is_deleted IS NULL OR G.is_deleted = 0 ) "
                + dateClause
                + leagueQuery
                + " ORDER BY "
                + " G.scheduled_dt DESC "
                );

            Utility.log(queryStr.toString());

            ArrayList<HashMap<String, Object>> records = db.getRecords(
                queryStr.toString()
                ,
                queryParams.toArray(new String[queryParams.size()]));

            for ( int i = 0, l = records.size(); i < l; i++ ) 
            {
                HashMap<String, Object> record = records.get(i);
                String gid = Utility.getHashString(record, "guid");
                String home_guid = Utility.getHashString(record, "htg");
                String visit_guid = Utility.getHashString(record, "vtg");

                // Guids are compared without case; a game is dropped when it is a home game and
                // home is excluded, or an away game and away is excluded.
                boolean is_home_team = ( home_guid.equalsIgnoreCase(guid)) ? true : false;
                boolean is_visit_team = ( visit_guid.equalsIgnoreCase(guid)) ? true : false;

                // Ok, here we check if they matched what they wanted for home/away
                boolean match_home_away = (incl_home == false && is_home_team == true)
                    ? false : true;

                if ( match_home_away == true ) {
                    match_home_away = (incl_away == false && is_visit_team == true)
                        ? false : true;
                }

                // Here we match the team as well
                boolean match_team_filter = true;
                // With an opponent set, the other side of the game must have that guid, whichever
                // side this team is on.
                if ( match_team ) {

                    // The opposing team has to be the one from the filter
                    if ( ( is_home_team && visit_guid.equalsIgnoreCase(team) == false ) ||
                        ( is_visit_team && home_guid.equalsIgnoreCase(team) == false ) )
                    {
                        match_team_filter = false;
                    }
                }

                // If either is false, we should not match
                if ( (match_home_away && match_team_filter) == false ) 
                {
                    continue;
                }

                // See if we have to break parameters for a win/loss
                if ( filter_win || filter_loss ) 
                {
                    // The result comes from the game's latest game_update row by ROWID; a missing
                    // row or an unparseable score counts as 0.
                    HashMap<String,Object> gameData = db.getRecord( 
                            "SELECT guid, inning, top_inning, home_score, visitor_score FROM game_update WHERE game_guid = ? ORDER BY ROWID desc LIMIT 1",
                            new String[] {
                                gid
                                }
                            );

                    int home_score;
                    int visit_score;
                    try {
                        String data = Utility.getHashString(gameData,"home_score");
                        home_score = Integer.parseInt(data);
                    } catch ( Exception ex ) {
                        home_score = 0;
                    }

                    try {
                        String data = Utility.getHashString(gameData,"visitor_score");
                        visit_score = Integer.parseInt(data);
                    } catch ( Exception ex ) {
                        visit_score = 0;
                    }

                    // A tie is not a win for either side, so with scores 3 and 3 the wins filter
                    // drops the game and the losses filter keeps it; a game with no updates scores
                    // 0 to 0 and is treated the same way.
                    boolean win_for_team;
                    if ( is_home_team ) {
                        win_for_team = ( home_score > visit_score ) ? true : false;
                    } else {
                        win_for_team = ( visit_score > home_score ) ? true : false;
                    }

                    if ( ( filter_win && ( win_for_team == false ) ) ||
                        ( filter_loss && ( win_for_team == true ))	)
                    {
                        continue;
                    }
                }

                gameArray.add( gid );

                // The count is checked after each add, so numGames 10 returns at most the 10
                // newest matches, and a value of 0 or less still returns one game if any matches.
                if ( gameArray.size() >= maxCount ) {
                    break;
                }
            } // end for

        } // end else
    }

    /**
     * Returns 0 and neither reads nor changes the three lists.
     */
    public int getTeamStatsOld(ArrayList<PlayerStats>array, ArrayList<PitcherStats>parray, ArrayList<FielderStats>farray)
    {
        return 0;
    }
}
