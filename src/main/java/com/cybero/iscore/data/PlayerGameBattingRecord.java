/*
 * Plain data holder for one batting record in a game: archive flag, type, field location and hit
 * counts.
 */
package com.cybero.iscore.data;

public class PlayerGameBattingRecord {
    public boolean archived;
    public String  type;
    public int     locX;
    public int     locY;
    
    public int isHit;
    public int hits;
    public int atBats     ;
    public int hitType    ;
    public int hitStrength;
}
