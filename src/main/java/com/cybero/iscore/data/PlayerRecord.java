/*
 * Maps one row of the player table onto public fields and writes it back, while the inherited
 * LeagueMember side is pointed at the player_league link table for league membership. Loading runs
 * through loadFromDatabase into createFromRecord. insertIntoDatabase supplies a guid if there is
 * none, inserts the player row and then runs the inherited insert. flushToDatabase updates an
 * existing row by guid. The stats methods read stat_summary rows for this guid, limited to the
 * BASE row and games in active leagues, and turn each row into stat objects in caller-supplied
 * lists with totals appended. Guids beginning with "MLB" change how those totals are built.
 */
package com.cybero.iscore.data;

import android.util.Log;

import com.cybero.iscore.Database;
import com.cybero.iscore.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PlayerRecord extends LeagueMember {

    public String guid;
    public String firstName;
    public String lastName;
    public String throwsStr;
    public String bats;
    public boolean isTemp;

    /**
     * Stores the link table name and its player key column in the inherited table_name and
     * guid_name fields, after the base constructor has run; getLeagues and setLeague below use the
     * same player_league table keyed by player_guid.
     */
    public PlayerRecord() {
        super();
        
        this.table_name = "player_league";
        this.guid_name = "player_guid";
    }



    /**
     * Builds a record and at once reads the player row for the given guid, so every field of the
     * result comes from createFromRecord.
     */
    public static PlayerRecord initWithGuid(String guid) {
        
        PlayerRecord newPlayer = new PlayerRecord();
        newPlayer.guid = guid;
        newPlayer.loadFromDatabase();
        
        return newPlayer;
    }
    
    public void loadFromDatabase() {
        
        Database db = new Database();
        
        HashMap<String, Object> row = db.getRecord("SELECT * " + " FROM player" + " WHERE guid=?", new String [] { this.guid });
        createFromRecord(row);
        
    }
    
    /**
     * Copies the player columns into fields; is_temp is kept as an integer in the table and only
     * the value 1 becomes true, so 0 or any other number gives false.
     */
    public void createFromRecord(HashMap<String, Object> row) {
        
        this.guid = Utility.getHashString(row, "guid");
        this.firstName = Utility.getHashString(row, "first_nm");
        this.lastName = Utility.getHashString(row, "last_nm");
        this.throwsStr = Utility.getHashString(row, "throws");
        this.bats = Utility.getHashString(row, "bats");
        this.isTemp = Utility.getHashInt(row, "is_temp") == 1;
    }
    
    /**
     * A guid is generated only when the field is null or empty, so the player row and the
     * inherited insert that follows share one guid. The boolean returned is the inherited call's
     * result; the outcome of the player INSERT itself is not checked.
     */
    public boolean insertIntoDatabase() {
        
        if ((guid == null) || (guid.length() == 0)) {
            this.guid = Utility.generateGUID(); 
        }
        
        Database db = new Database();
        ArrayList<Object> params = new ArrayList<Object>();
        // Parameter order must match the column list of the INSERT below, with is_temp written
        // back as 1 or 0.
        params.add(this.guid);
        params.add(this.firstName);
        params.add(this.lastName);
        params.add(this.throwsStr);
        params.add(this.bats);
        params.add(this.isTemp ? 1 : 0);
        
        db.executeUpdateWithParams("INSERT INTO player" + " (guid, first_nm, last_nm, throws, bats, is_temp)" + " VALUES(?, ?, ?, ?, ?, ?)", params);
        
        return super.insertIntoDatabase(this.guid);
    }
    
    /**
     * Decides between a soft and a hard delete by joining player_game to game on either the home
     * or the visitor team-game key. With at least one such row the player row stays and is only
     * flagged. With none, the inherited delete and then the row delete run. In both cases the
     * team_player rows for this player are removed, so rosters lose the player either way.
     */
    public void deleteFromDatabase() {
        
        // see if the player has participated in any games
        //   if so, mark him with "is_deleted" flag so he can be restored
        Database db = new Database();
        ArrayList<HashMap<String, Object>> pgRecs = db.getRecords("SELECT PG.guid" + " FROM player_game PG" + " INNER JOIN game G ON G.home_game_guid=PG.team_game_guid"
                        + " OR G.visitor_game_guid=PG.team_game_guid" + " WHERE PG.player_guid=?", new String [] { this.guid });

        if (pgRecs.size() > 0) {
            db.executeUpdateWithParams("UPDATE player SET is_deleted=1" + " WHERE guid=?", new String [] { this.guid });
        } else {
            // The inherited delete for this guid runs before the player row itself is removed.
            super.deleteFromDatabase(this.guid);
            db.executeUpdateWithParams("DELETE FROM player" + " WHERE guid=?", new String [] { this.guid });
        }
        
        //Also delete any team_player tables
        db.executeUpdateWithParams("DELETE FROM team_player" + " WHERE player_guid=?", new String [] { this.guid } );
    }
    
    /**
     * Rewrites every editable column of an existing row; guid is added last because it binds to
     * the WHERE placeholder, and a record never inserted matches no row.
     */
    public boolean flushToDatabase() {
        
        Database db = new Database();
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(this.firstName);
        params.add(this.lastName);
        params.add(this.throwsStr);
        params.add(this.bats);
        params.add(this.isTemp ? 1 : 0);
        params.add(this.guid);
        
        return ((db.executeUpdateWithParams("UPDATE player" + " SET first_nm=?, last_nm=?, throws=?, bats=?, is_temp=?" + " WHERE guid=?", params)));
    }

    
    @Override
    public ArrayList<HashMap<String, Object>> getLeagues() {
        
        // all leagues, with a count telling whether this player belongs to each
        Database db = new Database();
        ArrayList<HashMap<String, Object>> resultItems;
        // The player filter sits in the LEFT JOIN condition rather than in a WHERE clause, so
        // every league is kept. cnt is 0 for leagues with no link row for this player and positive
        // for leagues that have one, and the list comes back sorted by league name.
        resultItems = db.getRecords("SELECT L.guid as guid, L.name as name, count(PL.player_guid) as cnt" + " FROM league L" + " LEFT JOIN player_league PL ON ("
                        + " L.guid = PL.league_guid" + " AND PL.player_guid = ? )" + " GROUP BY L.guid, L.name ORDER BY L.name",
                        new String [] { guid });

        return resultItems;
        
    }
    
    /**
     * true inserts a player_league row and false deletes the matching one; both branches bind the
     * player guid first and the league id second, matching the order of each statement's
     * placeholders.
     */
    @Override
    public void setLeague(String leagueId, boolean link) {
        
        Database db = new Database();
        if (link) {
            
            ArrayList<Object> params = new ArrayList<Object>();
            params.add(guid);
            params.add(leagueId);
            db.executeUpdateWithParams("INSERT INTO player_league (player_guid,league_guid) VALUES(?,?)", params);
            
        } else {
            
            ArrayList<Object> params = new ArrayList<Object>();
            params.add(guid);
            params.add(leagueId);
            db.executeUpdateWithParams("DELETE FROM player_league WHERE player_guid=? AND league_guid=?", params);
        }
        
    }

    /**
     * Clears the caller's map and stores a list under "rows". That list ends up holding one
     * PlayerStats per dated game row, followed by a single TOTAL entry. The return value is the
     * count of summary rows read, not the list size. Example: a regular player with 3 game rows
     * and 1 BASE row gets 3 game entries plus a TOTAL summing all 4 rows, and the method returns
     * 4.
     */
    public int getPlayerStats( HashMap statsMap )
    {
        statsMap.clear();
        
        ArrayList<PlayerStats> gamePlayedTargetLocal = new ArrayList<PlayerStats>();
        // The list is put into the map before it is filled, so the caller sees every entry added
        // to it below.
        statsMap.put( "rows", gamePlayedTargetLocal );
        
        PlayerStats playerTotal = PlayerStats.createEmptyStats( "TOTAL" );
        playerTotal.setStringVal( "player_guid", "TOTAL" );
        playerTotal.setStringVal( "player_name", "TOTAL" );
        playerTotal.setStringVal( "player_number", "" );
     
        Database db = new Database();

        // True only when the guid begins with "MLB"; the same test is repeated in the other stats
        // methods.
        boolean isMLBPlayer = (guid.indexOf("MLB") == 0);
        
        long beginTime = new Date().getTime();

        ArrayList<HashMap<String, Object>> resultItems;
        // team_game must match the joined game's home or visitor key, so a BASE row for which the
        // game join finds nothing cannot pass this inner join. The MLB branch below reads BASE
        // rows separately for that reason.
        resultItems = db.getRecordsWithTypes(
                "   SELECT  SS.*, G.game_nm, PG.player_number"
                + "        FROM  stat_summary SS"
                + "  LEFT JOIN  game G ON (SS.game_guid = G.guid)"
                + "  INNER JOIN player_game PG ON PG.player_guid=SS.player_game_guid"
                + "  INNER JOIN team_game TG ON TG.guid = PG.team_game_guid AND (G.home_game_guid=TG.guid OR G.visitor_game_guid=TG.guid) "
                // my stats and base stats from only active leagues
                + "     WHERE  SS.player_game_guid = ? "
                + "       AND  (SS.game_guid = 'BASE' OR SS.game_guid IN ( SELECT GL.game_guid FROM game_league GL INNER JOIN league L ON (GL.league_guid = L.guid AND L.active = 1) ) ) "
                + "  ORDER BY  G.start_dt DESC",
                new String[] { guid }, "update_dt=L");

        long endTime = new Date().getTime();
        long deltaTime = endTime - beginTime;
        // Logs the row count and the query time in milliseconds at debug level.
        Log.d( "jb", "Read Player Stats from db " + resultItems.size() + ":" + deltaTime );
        
        if( isMLBPlayer )
        {
            ArrayList<HashMap<String, Object>> resultItems2;
            resultItems2 = db.getRecordsWithTypes(
                "SELECT  SS.* "
                + "   FROM  stat_summary SS "
                // base stats only
                + "  WHERE  SS.player_game_guid = ? "
                + "   AND  (SS.game_guid = 'BASE' )",
                new String[] { guid }, "");

            // Appended after the date-ordered game rows, so base rows are processed last in the
            // loop.
            resultItems.addAll(resultItems2);
        }
            
        int resultItemSize = resultItems.size();
        for (int i = 0; i < resultItemSize; ++i) {
            
            HashMap<String, Object> row = resultItems.get(i);

            boolean isSeason = Utility.getHashString( row, "game_guid" ).equals( "BASE" );
            Calendar gameDate = Utility.getHashCalendar( row, "stats_dt" );
            SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy");
            // A row with no stats_dt gets an empty label instead of a formatted date.
            String gameDateStr = gameDate != null ? sdf.format(gameDate.getTime()) : "";

            String gameLabel = "";

            if( isSeason )
            {
                gameLabel = "Season";
            }
            else
            {
                gameLabel = gameDateStr;
            }
            
            String gameName = "";
            if( isSeason == false ) 
            {
            	gameName = Utility.getHashString( row, "game_nm" );
            }

            PlayerStats playerGameStats = PlayerStats.createPlayerStatsFromSummary
            		( gameLabel, 
            		  Utility.getHashString( row, "player_guid" ), 
              		  Utility.getHashString( row, "player_number" ),
              		  row, false );
            
            playerGameStats.updateCalculatedFields();
            
            // Season rows never become list entries; they only feed the total.
            if( !isSeason )
            {
                gamePlayedTargetLocal.add(playerGameStats);
            }
            
            //If it's not an mlb player, sum all the stats
            //otherwise, only add them if it is the base record
            if( !isMLBPlayer || (isMLBPlayer && isSeason) )
            {
                // For an MLB guid only BASE rows are summed, so its game rows are listed but are
                // not counted in TOTAL.
                playerTotal.addStat(playerGameStats, true);
            }
            
        }

        // Derived fields are recomputed once all rows have been added, and TOTAL goes last in the
        // list.
        playerTotal.updateCalculatedFields();
        gamePlayedTargetLocal.add(playerTotal);

        return resultItemSize;
    }

    /**
     * Counts the qualifying summary rows first; with none it returns 0 and leaves the lists
     * untouched. Otherwise both branches call getAllGameStats, which returns 0, so the method
     * returns 0 in every case.
     */
    public int getPlayerStats( ArrayList<PlayerStats> playersGamePlayedTarget, ArrayList<PitcherStats> pitchingTarget, ArrayList<FielderStats> fieldingTarget)
    {
        Database db = new Database();
        
        
        HashMap<String, Object> countItems;
        
        countItems = db.getRecord("SELECT  count(*) as cnt " 
                 + "   FROM  stat_summary SS "
                 // base stats and games from only active leagues
                 + "  WHERE  SS.player_game_guid = ? " 
                 + "    AND  (SS.game_guid = 'BASE' OR SS.game_guid IN ( SELECT GL.game_guid FROM game_league GL INNER JOIN league L ON (GL.league_guid = L.guid AND L.active = 1) ) ) ", 
                                                      new String[] { guid } );
                
        int cnt = Utility.getHashInt(countItems, "cnt");
        
        boolean isMLBPlayer = (guid.indexOf("MLB") == 0);
        //If there are no stats, return nothing
        if (cnt < 1 ) {
            return 0;
        }

        //An MLB player with a single stats record
        if ( cnt==1 && isMLBPlayer == true )
        {
            return getAllGameStats(playersGamePlayedTarget, pitchingTarget, fieldingTarget);
        }
        else
        {
            //If any more than 1 entries or a non MLB entry showing, show all games.
            return getAllGameStats(playersGamePlayedTarget, pitchingTarget, fieldingTarget);
        }

    }

    /**
     * Reads the same active-league rows as the map-based method, but without the player_game and
     * team_game joins, so BASE rows come through in this single query. Each row can yield one
     * fielding entry and one pitching entry, labelled "Season" for BASE rows or with the formatted
     * date otherwise. For guids not beginning with "MLB", TOTALS entries are appended that sum
     * everything in each list, including entries the caller put there before the call.
     */
    protected int getAllGameStats( ArrayList<PlayerStats> playersGamePlayedTarget, ArrayList<PitcherStats> pitchingTarget, ArrayList<FielderStats> fieldingTarget)
    {
        Database db = new Database();
        
        boolean isMLBPlayer = (guid.indexOf("MLB") == 0);
        
        ArrayList<HashMap<String, Object>> resultItems;

        resultItems = db.getRecordsWithTypes(
                  "   SELECT  SS.*, G.game_nm"
                + "       FROM  stat_summary SS"
                + "  LEFT JOIN  game G ON (SS.game_guid = G.guid) "
                    // my stats and base stats from only active leagues
                + "     WHERE  SS.player_game_guid = ? "
                + "       AND  (SS.game_guid = 'BASE' OR SS.game_guid IN ( SELECT GL.game_guid FROM game_league GL INNER JOIN league L ON (GL.league_guid = L.guid AND L.active = 1) ) ) "
                + "  ORDER BY  G.start_dt DESC",
                new String[] { guid }, "update_dt=L");
        
        FielderStats thisGameStats;
        
        int resultItemSize = resultItems.size();
        for ( int i = 0; i < resultItemSize; ++i ) 
        {
            HashMap<String, Object> row = resultItems.get(i);
            
            boolean isSeason = Utility.getHashString( row, "game_guid" ).equals( "BASE" );
            Calendar gameDate = Utility.getHashCalendar( row, "stats_dt" );
            SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy");
            String gameDateStr = gameDate != null ? sdf.format(gameDate.getTime()) : "";

            String gameLabel = "";
            // Season rows keep the name "BASE"; game rows take game_nm from the joined game.
            String gameName = "BASE";
            if( isSeason )
            {
                gameLabel = "Season";
            }
            else
            {
                gameLabel = gameDateStr;
                gameName = Utility.getHashString( row, "game_nm" );
            }            


            // the fielding stats
            int fieldingGames = Utility.getHashInt( row, "fld_games" );
            
            // Sums every fielding counter so that any fielding event at all, not only putouts, can
            // qualify a game row for display.
            int numFieldingEvents = Utility.getHashInt(row, "fld_putouts" )
                    + Utility.getHashInt(row, "fld_assists" )
                    + Utility.getHashInt(row, "fld_throw_errors" )
                    + Utility.getHashInt(row, "fld_field_errors" )
                    + Utility.getHashInt(row, "fld_steals_allowed" )
                    + Utility.getHashInt(row, "fld_caught_stealing" )
                    + Utility.getHashInt(row, "fld_pickoff_failed" )
                    + Utility.getHashInt(row, "fld_pickoff_success" )
                    + Utility.getHashInt(row, "fld_double_plays" )
                    + Utility.getHashInt(row, "fld_triple_plays" )
                    + Utility.getHashInt(row, "fld_passed_balls" );
            int games_started = Utility.getHashInt(row, "fld_started");
            int outs = Utility.getHashInt(row, "fld_outs_played");
            boolean showFielding = (fieldingGames > 0 || games_started > 0 || outs > 0 || numFieldingEvents > 0);

            // Fielding row when the player fielded in games, or had fielding events in a single game
            if( fieldingGames > 0 ||  ( (numFieldingEvents > 0) && !isSeason ) )
            {
                thisGameStats = FielderStats.createPlayerStatsFromSummary( gameLabel, guid, "", (showFielding ? 1 : 0), row );
                thisGameStats.setGameName( gameName );
                fieldingTarget.add( thisGameStats );
            }
            
            
            // Then the pitching stats
            int pitchGames = Utility.getHashInt( row, "pit_games" );
            int pitchStrikes = Utility.getHashInt( row, "pit_strikes" );
            int pitchBalls = Utility.getHashInt( row, "pit_balls" );
            int pitchBf = Utility.getHashInt( row, "pit_bf" );
            int pitchOuts = Utility.getHashInt( row, "pit_outs" );
            int pitchWalks = Utility.getHashInt( row, "pit_walks" );

            // Example: a game row with pit_games 0 but pit_bf 3 still qualifies, because any of
            // the five counters above zero is enough.
            boolean showPitching = ( pitchGames > 0 || ( (pitchStrikes+pitchBalls+pitchBf+pitchOuts+pitchWalks) > 0 ) );
        
            if( showPitching )
            {
                PitcherStats pitcherGameStats = PitcherStats.createPlayerStatsFromSummary
                		( gameLabel, 
                		  guid, 
                		  "", 
                		  (showPitching ? 1 : 0), 
                		  row );

                // MLB lines use a fixed 9 innings per game
                if( isMLBPlayer )
                {
                    pitcherGameStats.gameInnings = 9;
                }
                
                pitcherGameStats.setGameName( gameName );
                
                if( showPitching == true )
                {
                    pitchingTarget.add( pitcherGameStats );
                }
            }
        }
        
        
        if( !isMLBPlayer )
        {
            // batting rows get no totals row here
            for( int j = 0; j < playersGamePlayedTarget.size(); ++j )
            {
            }

            // The totals object is created apart from the list and added only after the loop, so
            // it never sums itself.
            PitcherStats pitchingTotals = new PitcherStats( "TOTALS", "TOTALS", "", 0 );

            for( int j = 0; j < pitchingTarget.size(); ++j )
            {
                pitchingTotals.addPlayerStats( pitchingTarget.get(j), true );
            }
            pitchingTarget.add( pitchingTotals );
            
            FielderStats fieldingTotals = new FielderStats( "", "TOTALS", "", 0 );

            for( int j = 0; j < fieldingTarget.size(); ++j )
            {
                fieldingTotals.addPlayerStats( fieldingTarget.get(j), true );
            }
            fieldingTarget.add( fieldingTotals );
            
        }
                
        return 0;
    }

}
