/*
 * Holds one lineup entry: player name, batting order, jersey number, field position, the inning it
 * applies to, and an identifier string. The first constructor builds the identifier from "xxx"
 * plus a static counter that goes up for each instance made that way; the second takes the
 * identifier given by the caller. The database version is static, so setVersion on any instance
 * changes what getVersion returns on every instance.
 */
package com.cybero.iscore;

// *************************************************************************************************************
// ScorecardPlayer
// This class is used to hold data for a given player on a team.
//
public class ScorecardPlayer
{
    static private int _dbVersion = 0;

    private String m_guid;
    
    private int battingOrder = 0;
    private int jersey = 0;
    private String playerName;
    private String position;
    private int inning = 0;
    
    /**
     * Starts at 0 when the class loads, so generated identifiers run "xxx0", "xxx1" and so on
     * within one process.
     */
    private static int _uniqueGuid;

    public ScorecardPlayer(String name, int battingOrder, int jersey, String fieldPosition, int inning)
    {
        this.battingOrder = battingOrder;
        m_guid = "xxx" + _uniqueGuid++;
        this.jersey = jersey;
        playerName = name;
        this.position = fieldPosition;
        this.inning = inning;
    }
    
    public ScorecardPlayer(String name, String guid, int battingOrder, int jersey, String fieldPosition, int inning)
    {
        this.battingOrder = battingOrder;
        m_guid = guid;
        this.jersey = jersey;
        playerName = name;
        this.position = fieldPosition;
        this.inning = inning;
    }
    
    public void setVersion( int version) { _dbVersion = version; }
    public int getVersion() { return _dbVersion; }
    public void setBattingPosition(int position) { battingOrder = position; }
    public void setJersey(int jersey) { this.jersey = jersey; }
    public void setInning(int inning) { this.inning = inning; }
    public void setPosition(String pos) { this.position = pos; }
    public String getPlayerName() { return playerName; }
    public int getBattingPosition() { return battingOrder; }
    public int getJersey() { return jersey; }
    public int getInning() { return inning; }
    public String getGuid() { return m_guid; }
    public String getPosition() { return position; }
    public String toString()
    {
        // One-line text used for logging, giving every field including the identifier.
        return String.format("Name=%s, BatPos=%d, FieldPos=%s, Jersey#=%d, Inning=%d, Guid=%s",   
                playerName, battingOrder, position, jersey, inning, m_guid);
    }
}
