/*
 * Holds one player's entry in one game, stored as a player_game row, and keeps it in step with the
 * database. A record is filled from a query row, or loaded by its guid, and is written back by
 * insert, update or delete. The player's name, throwing hand and batting side come from the player
 * table, either as columns in the given row or through a second lookup by player guid. Ball and
 * strike counts, chosen batting handedness and the custom pitch slots live only in memory, because
 * none of the SQL here reads or writes them.
 */
package com.cybero.iscore.data;

import com.cybero.iscore.Baseball;
import com.cybero.iscore.DataAccess;
import com.cybero.iscore.Database;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The PlayerGameRecord links a player to a game.
 *
 */

public class PlayerGameRecord {

    /**
     * Starts empty so insertIntoDatabase can tell that no row guid has been assigned yet and
     * generate one.
     */
    public String guid = "";
    String playerName;
    private int playerNumber;
    int playerPosition;
    public String playerGuid;
    public String teamGameGuid;
    public int isStarter;
    int battingOrder;
    /**
     * Stays 0 until setCurrentBattingHandedness is called, since neither loader reads it from a
     * row.
     */
    int currentBattingHandedness = 0;      // Player chosen handedness

    /**
     * There are four custom pitch slots, each a speed index paired with a type index, all starting
     * at 0 and absent from every query here.
     */
    public int customPitchSpeedIndex1 = 0;
    public int customPitchTypeIndex1 = 0;

    public int customPitchSpeedIndex2 = 0;
    public int customPitchTypeIndex2 = 0;

    public int customPitchSpeedIndex3 = 0;
    public int customPitchTypeIndex3 = 0;

    public int customPitchSpeedIndex4 = 0;
    public int customPitchTypeIndex4 = 0;

    /**
     * These counts are changed only through their setters and are not part of the insert or update
     * parameter lists.
     */
    private int ballCount;
    private int strikeCount;

    public String throwsStr;
    public String bats;

    String notes;

    // Constructor populates all fields with blank values.

    public PlayerGameRecord() {
    }

    /**
     * Builds from a query row. A missing isStarter reads as -1, so isStartingBatter is false for
     * it.
     */
    public PlayerGameRecord(HashMap<String,Object> hm, boolean populateNames) {

        guid = Utility.getHashString(hm, "guid");
        playerGuid = Utility.getHashString(hm, "player_guid");
        teamGameGuid = Utility.getHashString(hm, "team_game_guid");
        playerNumber = Utility.getHashInt(hm, "player_number");
        playerPosition = Utility.getHashInt(hm, "player_position");
        battingOrder = Utility.getHashInt(hm, "batting_order");
        isStarter = Utility.getHashInt(hm, "isStarter", -1);
        notes = Utility.getHashString(hm, "notes");

        // If populateNames flag is true, we know the name, throws and
        // bats fields are in the hash map. Otherwise, they are not and
        // we will have to do another look up by player GUID.

        String first;
        String last;

        // Loading many records with populateNames false costs one extra player query per record.
        if (populateNames) {
            first = Utility.getHashString(hm, "first_nm");
            last = Utility.getHashString(hm, "last_nm");
            throwsStr = Utility.getHashString(hm, "throws");
            bats = Utility.getHashString(hm, "bats");
        } else {
            Database db = new Database();

            String sql = "SELECT first_nm, last_nm, throws, bats FROM player WHERE guid=?";
            HashMap<String, Object> lookup = db.getRecord(sql, new String[]{playerGuid});
            first = Utility.getHashString(lookup, "first_nm");
            last = Utility.getHashString(lookup, "last_nm");
            throwsStr = Utility.getHashString(lookup, "throws");
            bats = Utility.getHashString(lookup, "bats");
        }

        // Concatenates with a single space, so first "Ann" and last "Lee" give "Ann Lee".
        playerName = first + " " + last;
    }

    public PlayerGameRecord(String guid) {
        this.guid = guid;
        // Every persisted field, including guid, is overwritten from the stored row, followed by a
        // fresh player lookup.
        loadFromDatabase();
    }

    public void loadFromDatabase() {
        Database db = new Database();
        HashMap<String,Object> pg = db.getRecord("SELECT * FROM player_game WHERE guid=?", new String[] {guid});
        createFromRecord(pg);
    }

    /**
     * Unlike the map constructor, this always runs a second query against the player table for
     * name, throws and bats, even when the given map already holds them.
     */
    public void createFromRecord( HashMap<String,Object> pg )
    {
        guid = Utility.getHashString( pg, "guid" );
        playerGuid = Utility.getHashString( pg, "player_guid" );
        teamGameGuid = Utility.getHashString( pg, "team_game_guid" );
        playerNumber = Utility.getHashInt( pg, "player_number" );
        playerPosition = Utility.getHashInt( pg, "player_position" );
        isStarter = Utility.getHashInt( pg, "isStarter" );
        battingOrder = Utility.getHashInt( pg, "batting_order" );
        notes = Utility.getHashString( pg, "notes" );

        // We also know the player name, which means we have a few more
        // bits worth keeping

        Database db = new Database();

        HashMap<String,Object> pi = db.getRecord("SELECT first_nm, last_nm, throws, bats FROM player WHERE guid=?", new String[] {playerGuid});
        String first = Utility.getHashString(pi, "first_nm");
        String last = Utility.getHashString(pi, "last_nm");
        throwsStr = Utility.getHashString( pi, "throws");
        bats = Utility.getHashString( pi, "bats");

        playerName = first + " " + last;
    }

    public boolean insertIntoDatabase() {
        boolean rc = true;

        // A null or empty guid gets a new one here, and the field keeps it, so later calls to
        // flushToDatabase or deleteFromDatabase target the row just inserted.
        if ((guid == null) || (guid.length() == 0)) {
            guid = Utility.generateGUID();
        }

        Database db = new Database();

        // The parameters are added in the same order as the INSERT column list, because they bind
        // to the placeholders by position.
        ArrayList<Object> params = new ArrayList<>();
        params.add(guid);
        params.add(playerGuid);
        params.add(teamGameGuid);
        params.add(playerNumber);
        params.add(playerPosition);
        params.add(isStarter);
        params.add(battingOrder);
        params.add(notes);

        rc = db.executeUpdateWithParams("INSERT INTO player_game (guid, player_guid, team_game_guid, player_number, player_position, isStarter," +
                "batting_order, notes) VALUES(?, ?, ?, ?, ?, ?, ?, ?)", params);

        return (rc);
    }

    public boolean deleteFromDatabase() {
        boolean rc = true;

        Database db = new Database();

        // Removes only the player_game row; hit_location and stat_summary rows are left untouched.
        rc = db.executeUpdateWithParams("DELETE FROM player_game WHERE guid=?", new String[]{guid});

        return (rc);
    }

    public boolean flushToDatabase() {
        boolean rc = true;
        Database db = new Database();

        // guid is added last because it binds to the WHERE placeholder that follows the seven SET
        // placeholders.
        ArrayList<Object> params = new ArrayList<>();
        params.add(playerGuid);
        params.add(teamGameGuid);
        params.add(playerNumber);
        params.add(playerPosition);
        params.add(isStarter);
        params.add(battingOrder);
        params.add(notes);
        params.add(guid);

        rc = db.executeUpdateWithParams("UPDATE player_game SET player_guid=?, team_game_guid=?, player_number=?, player_position=?, " +
                "isStarter=?, batting_order=?, notes=? WHERE guid=?", params);
        return (rc);
    }

    public boolean isStartingBatter() {
        // Both 1 and 2 count as starting, while 0, the -1 default and any other value do not.
        return ((isStarter == 1) || (isStarter == 2));
    }

    public String getPlayerName() {
        return (playerName);
    }

    public void setPlayerName(String n) {
        playerName = n;
    }

    public int getPlayerNumber() {
        return (playerNumber);
    }

    public void setPlayerNumber(int n) {
        playerNumber = n;
    }

    public String getPlayerNumberForDisplay() {
        return(Baseball.jerseyNumberToString(playerNumber));
    }

    public String getPlayerNumberName(boolean showHashMark) {
        // If the display number is "7" and the name is "Ann Lee", passing true gives "#7 Ann Lee"
        // and passing false gives "7 Ann Lee".
        return((showHashMark ? "#" : "") + getPlayerNumberForDisplay() + " " + getPlayerName());
    }

    public String getPlayerNumberName() {
        return(getPlayerNumberName(false));
    }

    // getCurrentPositionName - get the current player abbreviation

    public String getCurrentPositionName() {
        // The position is read from the current game's team game record for teamGameGuid, not from
        // playerPosition, so that game must hold this team game record.
        return (Baseball.getPositionAbbrev(DataAccess.getCurrentGame().getTeamGameRecord(teamGameGuid)
                .getFieldPositionOfPlayer(this)));
    }

    public int getCurrentBattingHandedness() {
        return (currentBattingHandedness);
    }

    public void setCurrentBattingHandedness(int h) {
        currentBattingHandedness = h;
    }

    public boolean throwsLeft() {
        // Compares without regard to case, so "l" also counts, and throwsStr must be non-null.
        return throwsStr.equalsIgnoreCase("L");
    }

    public boolean batsLeft() {
        // Compares without regard to case, and bats must be non-null, which the loaders assume
        // after a player lookup.
        return bats.equalsIgnoreCase("L");
    }

    public int getPlayerPosition() {
        return playerPosition;
    }

    public void setPlayerPosition(int pos) {
        playerPosition = pos;
    }

    public String getGuid() {
        return guid;
    }

    public int getBallCount() {
        return(ballCount);
    }

    public void setBallCount(int c) {
        ballCount = c;
    }

    public int getStrikeCount() {
        return(strikeCount);
    }

    public void setStrikeCount(int c) {
        strikeCount = c;
    }
}
