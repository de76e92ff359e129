/*
 * Holds one pitch's type, speed, location and the batter's and pitcher's handedness.
 */
package com.cybero.iscore.data;

public class PlayerPitchingRecord {
    public int type;
    public int speed;
    public int locX;
    public int locY;
    public int batterHandedness;
    public int pitchHandedness;
}
