/*
 * Accumulates one fielder's defensive counts and serves them as display strings keyed by column
 * label. Counts are filled from a summary record through createFromRecord, combined across games
 * or players with addPlayerStats, and read back through getStatValue using the labels that
 * getLabels returns. getLabelMapping gives the record column for each label at the same index,
 * with LOCKED where a label has no stored column. A row whose playerGuid is TOTALS reports team
 * double and triple plays instead of the summed player ones.
 */
package com.cybero.iscore.data;

import com.cybero.iscore.Baseball;
import com.cybero.iscore.util.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FielderStats
{
    public String playerGameGuid = "";
    public String playerGuid = "";
    public String playerName = "";
    public String playerNumber = "1";
    public int games = 0;
    public int putouts = 0;
    public int assists = 0;
    public int errors = 0;
    public int stolenBasesAllowed = 0;
    public int caughtStealing = 0;
    public int pickoffUnsuccessful = 0;
    public int pickoffSuccessful = 0;
    public int doublePlays = 0;
    public int triplePlays = 0;
    public int passedBalls = 0;

    /**
     * Reported in place of doublePlays and triplePlays only when playerGuid is TOTALS;
     * addPlayerStats sums them like the other counts.
     */
    public int teamDoublePlay = 0;
    public int teamTriplePlay = 0;

    public int started = 0;

    public int outsPlayed = 0;
    
    /**
     * Column labels that getStatValue compares against and that getLabels returns in display
     * order.
     */
    static public String FSTAT_GAMES = "G";
    static public String FSTAT_NAME = "PLAYER";
    static public String FSTAT_NUMBER = "#";
    static public String FSTAT_PUT_OUTS = "PO";
    static public String FSTAT_ASSISTS = "A";
    static public String FSTAT_STOLEN_BASES_ATTEMPTS = "SBA";
    static public String FSTAT_CAUGHT_STEALING = "CS";
    static public String FSTAT_ERRORS = "ERR";
    static public String FSTAT_DOUBLE_PLAYS = "DP";
    static public String FSTAT_TRIPLE_PLAYS = "TP";
    static public String FSTAT_PASSED_BALLS = "PB";
    static public String FSTAT_AVERAGE = "FP";
    static public String FSTAT_PICKOFF_ATTEMPTS = "PKA";
    static public String FSTAT_PICKOFF_SUCCESSFUL = "PK";

    ArrayList stats = null;
    
    protected String gameName;
    
    
    static public FielderStats createFielderStats(String aPlayerGameGuid, String aPlayerName, String aNumber, int aGames)
    {
    	FielderStats stats = new FielderStats(aPlayerGameGuid, aPlayerName, aNumber, aGames);
    	
    	return stats;
    }
    
    /**
     * Both playerGameGuid and playerGuid start as the given value, so passing TOTALS here makes
     * getStatValue use the team counters.
     */
    public FielderStats(String aPlayerGame, String aPlayerName, String aNumber, int aGames)
    {
        playerGameGuid = aPlayerGame;
        playerGuid = aPlayerGame;
        playerName = aPlayerName;
        playerNumber = aNumber;
        games = aGames;
        putouts = 0;
        assists = 0;
        errors = 0;
        stolenBasesAllowed = 0;
        caughtStealing = 0;
        pickoffUnsuccessful = 0;
        pickoffSuccessful=0;
        doublePlays = 0;
        triplePlays = 0;
        passedBalls = 0;
        started = 0;
        outsPlayed = 0;
    }

    /**
     * Identity and game count come from the arguments; only the ten fielding counts are read from
     * rec.
     */
    static public FielderStats createPlayerStatsFromSummary(String aPlayerName, String aPlayerGameGuid, String aPlayerNumber, int aGames, HashMap<String,Object>rec)
    {
        FielderStats stats = new FielderStats(aPlayerGameGuid, aPlayerName, aPlayerNumber, aGames);
        stats.createFromRecord(rec);
        
        return stats;
    }

    /**
     * Reads only the fld_ columns; games, started, outsPlayed and the team counters keep their
     * current values.
     */
    public void createFromRecord(HashMap<String,Object> rec) {
    	putouts 				= Utility.getHashInt(rec, "fld_putouts");
    	assists 				= Utility.getHashInt(rec, "fld_assists");
        errors 					= Utility.getHashInt(rec, "fld_field_errors");
        stolenBasesAllowed 		= Utility.getHashInt(rec, "fld_steals_allowed");
        caughtStealing 			= Utility.getHashInt(rec, "fld_caught_stealing");
        pickoffUnsuccessful 	= Utility.getHashInt(rec, "fld_pickoff_failed");
        pickoffSuccessful 		= Utility.getHashInt(rec, "fld_pickoff_success");
        doublePlays 			= Utility.getHashInt(rec, "fld_double_plays");
        triplePlays 			= Utility.getHashInt(rec, "fld_triple_plays");
        passedBalls 			= Utility.getHashInt(rec, "fld_passed_balls");
    }

    /**
     * Index-aligned with getLabelMapping: both arrays hold 12 entries, and entry i of one pairs
     * with entry i of the other.
     */
    static public String[] getLabels() {
        String[] results = {FSTAT_GAMES,
                           FSTAT_ERRORS,
                           FSTAT_PUT_OUTS,
                           FSTAT_ASSISTS,
                           FSTAT_STOLEN_BASES_ATTEMPTS,
                           FSTAT_CAUGHT_STEALING,
                           FSTAT_DOUBLE_PLAYS,
                           FSTAT_TRIPLE_PLAYS,
                           FSTAT_PASSED_BALLS,
                           FSTAT_PICKOFF_ATTEMPTS,
                           FSTAT_PICKOFF_SUCCESSFUL,
                           FSTAT_AVERAGE};
        return results;
    }
    
    static public String[] getLabelMapping() {
        // G and FP, the first and last labels, map to LOCKED; reordering either array without the
        // other shifts every later column onto the wrong label.
        String[] results = {"LOCKED",
                "fld_field_errors",
                "fld_putouts",
                "fld_assists",
                "fld_steals_allowed",
                "fld_caught_stealing",
                "fld_double_plays",
                "fld_triple_plays",

                "fld_passed_balls",
                "fld_pickoff_failed",
                "fld_pickoff_success", "LOCKED"};
        return results;
    }

    public void setGameName(String aName) {
    	gameName = aName;
    }
    
    public String getStatValue(String label)
    {
    	String result = null;

        // The TOTALS check runs first so that DP and TP on that row come from the team counters;
        // any other label falls through to the per-player values below.
        if(playerGuid.equals("TOTALS")) {
        	if(label.equals(FielderStats.FSTAT_DOUBLE_PLAYS)) {
            	result = teamDoublePlay + "";
            	return result;
            }
            if(label.equals(FielderStats.FSTAT_TRIPLE_PLAYS)) {
            	result = teamTriplePlay + "";
            	return result;
            }
        }
    	
        if(label.equals(FSTAT_NAME)) {
            result =  this.playerName;
            return result;
        }
        if(label.equals(FSTAT_GAMES)) {
            result =  this.games + "";
            return result;
        }

        if(label.equals(FSTAT_PUT_OUTS)) {
            result =  this.putouts + "";
            return result;
        }
        
        if(label.equals(FSTAT_ASSISTS)) {
            result =  this.assists + "";
            return result;
        }
        if(label.equals(FSTAT_ERRORS)){
            result =  this.errors + "";
            return result;
        }

        // Attempts are derived: for example, 3 steals allowed and 2 caught stealing give 5.
        if(label.equals(FSTAT_STOLEN_BASES_ATTEMPTS)){
            result =  (stolenBasesAllowed+caughtStealing) + "";
            return result;
        }

        if(label.equals(FSTAT_CAUGHT_STEALING)){
            result =  caughtStealing + "";
            return result;
        }

        if(label.equals(FSTAT_DOUBLE_PLAYS)){
            result =  doublePlays + "";
            return result;
        }
        if(label.equals(FSTAT_TRIPLE_PLAYS)){
            result =  triplePlays + "";
            return result;
        }

        if(label.equals(FSTAT_PASSED_BALLS)){
            result =  passedBalls + "";
            return result;
        }

        // Attempts add failed and successful pickoffs, for example 1 + 2 = 3.
        if(label.equals(FSTAT_PICKOFF_ATTEMPTS)) {
            result =  (pickoffUnsuccessful+pickoffSuccessful) + "";
            return result;
        }
        if(label.equals(FSTAT_PICKOFF_SUCCESSFUL)) {
            result =  pickoffSuccessful + "";
            return result;
        }
        if(label.equals(FSTAT_AVERAGE)){
            result =  decFormat(getFieldingAverage());
            return result;
        }
        
        // An unknown label such as XYZ comes back as ?XYZ? rather than null.
        return "?" + label + "?";
    }
    
    /*
     * We want to add the stats from one player to another and depending on the parameter
     * we either add or set the games played. This way we can handle total stats and
     * game by game stats.
     */
    public void addPlayerStats(FielderStats rhs, boolean bAccumulate) {
    	// Accumulating adds the game counts, so 3 and 5 give 8; otherwise the larger count is
    	// kept, which gives 5.
    	if (bAccumulate) {
    		games += rhs.games;
    	} else {
    		if (games < rhs.games) {
    			games = rhs.games;
    		}
    	}
        // Every counting stat is summed in both modes; started and outsPlayed are left unchanged.
        putouts += rhs.putouts;
        assists += rhs.assists;
        errors += rhs.errors;
        stolenBasesAllowed += rhs.stolenBasesAllowed;
        caughtStealing += rhs.caughtStealing;
        doublePlays += rhs.doublePlays;
        triplePlays += rhs.triplePlays;
        passedBalls += rhs.passedBalls;
        pickoffUnsuccessful += rhs.pickoffUnsuccessful;
        pickoffSuccessful += rhs.pickoffSuccessful;
        teamDoublePlay += rhs.teamDoublePlay;
        teamTriplePlay += rhs.teamTriplePlay;
    }

    /**
     * Always prints three decimals with no grouping, so 1 prints as 1.000 and 0.9231 as 0.923.
     */
    public String decFormat(double aAvg) {
        DecimalFormat av = new DecimalFormat("0.000");
        av.setGroupingUsed(false);
        String result = av.format(aAvg);
        return result;
    }

    public double getFieldingAverage() {
        // Fielding percentage is (PO + A) / (PO + A + E): 8 putouts, 4 assists and 1 error give 12
        // / 13, which displays as 0.923.
        double numerator = (double)putouts + (double)assists;
        double denominator = (double)putouts + (double)assists + (double)errors;

        double result = 0.0;
        // The counts are whole numbers, so this test means at least one chance; a fielder with
        // none gets 0.0 instead of a division by zero, which would yield NaN.
        if (denominator > 0.99) {
            result = numerator / denominator;
        }
        return result;
    }

    public String getPlayerNumberForDisplay()
    {
    	String result = null;
    	int i = 0;
    	
    	// A null or non-numeric number leaves i at 0, and that 0 is what gets passed to
    	// jerseyNumberToString.
    	try	{
    		i = Integer.parseInt(playerNumber);
    	} catch (Exception e) { ; }
    	
    	result = Baseball.jerseyNumberToString(i);
    	
    	return result;
    }
}
