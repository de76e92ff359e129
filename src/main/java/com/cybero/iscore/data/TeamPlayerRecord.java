/*
 * Holds one team_player roster link between a player and a team, with jersey number, position,
 * starter flag, batting order and inactive flag, plus the player's name, throws and bats read from
 * the player table on load. Every constructor starts the numeric fields at -1. insertIntoDatabase
 * skips the insert when that player is already on that team. flushToDatabase rewrites all columns
 * by guid. Both load methods go through createFromRecord, which makes a second query for the
 * player's details.
 */
package com.cybero.iscore.data;

import com.cybero.iscore.Baseball;
import com.cybero.iscore.Database;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamPlayerRecord {

    public String guid;
    public String teamGuid;
    public String playerGuid;
    /**
     * Kept private behind accessors; the display form comes from Baseball.jerseyNumberToString,
     * which also receives the -1 starting value when no number was set.
     */
    private int playerNumber;
    public int playerPosition;
    public int battingOrder;
    
    public int isInactive;

    public int isStarter;
    
    public String playerName;
    public String throwsStr;
    public String bats;
    
    public int getPlayerNumber() {
        return playerNumber;
    }
    
    public void setPlayerNumber( int number ) {
        playerNumber = number;
    }
    
    public String getPlayerNumberForDisplay() {
    	return Baseball.jerseyNumberToString(playerNumber);
    }

    public TeamPlayerRecord() {
        playerNumber = -1;
        playerPosition = -1;
        isStarter = -1;
        battingOrder = -1;
        
        isInactive = -1;
    }
    
    public TeamPlayerRecord(String teamPlayerId) {
        guid = teamPlayerId;
        playerNumber = -1;
        playerPosition = -1;
        isStarter = -1;
        battingOrder = -1;
        
        isInactive = -1;
    }
    
    public TeamPlayerRecord(String teamPlayerId, String teamId, String playerId) {
        guid = teamPlayerId;
        playerGuid = playerId;
        teamGuid = teamId;
        playerNumber = -1;
        playerPosition = -1;
        isStarter = -1;
        battingOrder = -1;
        
        isInactive = -1;
    }
    
    /**
     * The guid is generated before the duplicate check, so it is assigned even when the insert is
     * skipped. A row that already exists for the same player and team is left unchanged, and the
     * caller gets no signal either way.
     */
    public void insertIntoDatabase() {
        
        if ((guid == null) || (guid.length() == 0)) {
            guid = Utility.generateGUID();
        }
        
        Database db = new Database();
        
        HashMap<String, Object> row = db.getRecord("SELECT * " + " FROM team_player" + " WHERE player_guid=? AND team_guid=?", new String []{ playerGuid, teamGuid });
        if( row != null ) {
            return;
        }
        
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(guid);
        params.add(playerGuid);
        params.add(teamGuid);
        params.add(playerNumber);
        params.add(playerPosition);
        params.add(isStarter);
        params.add(battingOrder);
        params.add(isInactive);
        
        db.executeUpdateWithParams("INSERT INTO team_player" + " (guid, player_guid, team_guid, player_number, player_position,isStarter,batting_order,inactive )" + " VALUES(?, ?, ?, ?, ?, ?, ?, ?)",
                        params);
        
    }
    
    public boolean flushToDatabase() {
        
        Database db = new Database();
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(playerGuid);
        params.add(teamGuid);
        params.add(playerNumber);
        params.add(playerPosition);
        params.add(isStarter);
        params.add(battingOrder);
        params.add(isInactive);
        params.add(guid);

        // guid is bound last to match the WHERE placeholder; every other column, including the
        // team and player keys, is overwritten.
        return db.executeUpdateWithParams("UPDATE team_player" + " SET player_guid=?, team_guid=?, player_number=?, player_position=?, isStarter=?, batting_order=?,inactive=?"
                        + " WHERE guid=?", params);
    }
    
    public void loadFromDatabase() {
        
        Database db = new Database();
        
        HashMap<String, Object> row = db.getRecord("SELECT * " + " FROM team_player" + " WHERE guid=?", new String [] { guid });
        createFromRecord(row);
    }
    
    public void loadFromDatabaseInBattingOrder()
    {
        Database db = new Database();
        
        // This is the same single-guid lookup as loadFromDatabase; the batting_order sort only
        // decides which row comes first if several share the guid.
        HashMap<String, Object> row = db.getRecord("SELECT * " + " FROM team_player" + " WHERE guid=?" + " ORDER BY batting_order", new String [] { guid });
        createFromRecord(row);
    }
    
    public void createFromRecord(HashMap<String, Object> row) {
        
        guid = Utility.getHashString(row, "guid");
        playerGuid = Utility.getHashString(row, "player_guid");
        teamGuid = Utility.getHashString(row, "team_guid");
        playerNumber = Utility.getHashInt(row, "player_number");
        playerPosition = Utility.getHashInt(row, "player_position");
        isStarter = Utility.getHashInt(row,"isStarter");
        battingOrder = Utility.getHashInt(row, "batting_order");
        isInactive = Utility.getHashInt(row, "inactive");
        
        Database db = new Database();
        // When no player row is found, placeholders are used instead: "DELETED PLAYER" as the name
        // and "r" for both throws and bats.
        HashMap<String, Object> pRow = db.getRecord("SELECT first_nm, last_nm, throws, bats" + " FROM player" + " WHERE guid = ?", new String []{ playerGuid });
        if( pRow == null ) {
            playerName = "DELETED PLAYER";
            bats = "r";
            throwsStr = "r";
        }
        else {
            // The display name is first name, a space, then last name.
            playerName = Utility.getHashString(pRow, "first_nm") + " " + Utility.getHashString(pRow, "last_nm");
            throwsStr = Utility.getHashString(pRow, "throws");
            bats = Utility.getHashString(pRow, "bats");
        }
    }
    
    public boolean deleteFromDatabase() {
        
        Database db = new Database();
        return ((db.executeUpdateWithParams("DELETE FROM team_player" + " WHERE guid=?", new String [] { guid })));
    }
    
    /**
     * Only isStarter values 1 and 2 count; the -1 starting value and 0 do not.
     */
    public boolean isStartingBatter() {
        return (isStarter == 1 || isStarter == 2 );
    }
    
    /**
     * Only the value 1 means inactive, so a record still at -1 reads as active.
     */
    public boolean isInactive() {
        return (isInactive==1);
    }
}
