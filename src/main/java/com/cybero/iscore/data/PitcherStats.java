/*
 * Holds one pitcher's counting stats, either for a single game or as a running sum, and turns them
 * into display strings for a stats table. Counts come in through createFromRecord from a keyed
 * record, or are added up by addPlayerStats. Rate stats such as ERA, WHIP and OBP are computed on
 * demand from those counts rather than stored. getLabels gives the column headers, and
 * getLabelMapping gives, at the same index, the record key behind each column or LOCKED for a
 * derived column. getStatValue maps a header back to its formatted value.
 */
package com.cybero.iscore.data;

import com.cybero.iscore.Baseball;
import com.cybero.iscore.util.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PitcherStats {

    /**
     * These labels double as lookup keys: getStatValue matches its argument against them with
     * equals, so the header text shown and the text passed back must be identical.
     */
    public static String PSTAT_NAME = "PLAYER";
    public static String PSTAT_NUMBER = "#";
    public static String PSTAT_GAMES = "G";
    public static String PSTAT_WINS = "W";
    public static String PSTAT_LOSSES = "L";
    public static String PSTAT_SAVES = "SV";
    public static String PSTAT_INNINGS_PITCHED = "IP";
    public static String PSTAT_BATTERS_FACED = "BF";
    public static String PSTAT_BALLS = "Ball";
    public static String PSTAT_STRIKES = "Str";
    public static String PSTAT_PITCHES_THROWN = "PIT";
    public static String PSTAT_STRIKEOUTS_TO_WALKS_RATIO = "K/BB";
    public static String PSTAT_RUNS = "R";
    public static String PSTAT_RUN_AVERAGE = "RA";
    public static String PSTAT_EARNED_RUNS = "ER";
    public static String PSTAT_STRIKEOUTS = "K";
    public static String PSTAT_HITS = "H";
    public static String PSTAT_WALKS = "BB";
    public static String PSTAT_INTENTIONAL_WALKS = "IBB";
    public static String PSTAT_HIT_BATTER = "HB";
    public static String PSTAT_BALKS = "BK";
    public static String PSTAT_WILD_PITCHES = "WP";
    public static String PSTAT_HOME_RUNS = "HR";
    public static String PSTAT_FIRST_STRIKES = "FPS";
    public static String PSTAT_FIRST_BALLS = "FPB";
    public static String PSTAT_FIRST_STRIKE_PERCENT = "FPS%";
    public static String PSTAT_WHIP = "WHIP";
    public static String PSTAT_ERA = "ERA9"; // Earned run average per 9 innings
    public static String PSTAT_ERG = "ERA";  // Earned run average per game innings
    public static String PSTAT_OBP = "OBP";
    public static String PSTAT_BATTING_AVERAGE_AGAINST = "BAA";
    public static String PSTAT_AIR_OUTS = "AO";
    public static String PSTAT_GROUND_OUTS = "GO";

    /**
     * Column order for the pitching table; PSTAT_NAME and PSTAT_NUMBER are not in it. The order
     * must stay aligned index by index with getLabelMapping.
     */
    public static String[] getLabels() {

        return new String[] {
            PitcherStats.PSTAT_GAMES,
            PitcherStats.PSTAT_WINS,
            PitcherStats.PSTAT_LOSSES,
            PitcherStats.PSTAT_SAVES,
            PitcherStats.PSTAT_INNINGS_PITCHED,
            PitcherStats.PSTAT_BATTERS_FACED,

            PitcherStats.PSTAT_BALLS,
            PitcherStats.PSTAT_STRIKES,
            PitcherStats.PSTAT_PITCHES_THROWN,

            PitcherStats.PSTAT_RUNS,
            PitcherStats.PSTAT_RUN_AVERAGE,
            PitcherStats.PSTAT_EARNED_RUNS,
            PitcherStats.PSTAT_ERA,
            PitcherStats.PSTAT_ERG, // ERG - Earned Run Average based on the innings of a game.
            PitcherStats.PSTAT_STRIKEOUTS,
            PitcherStats.PSTAT_HITS,
            PitcherStats.PSTAT_WALKS,
            PitcherStats.PSTAT_INTENTIONAL_WALKS,
            PitcherStats.PSTAT_STRIKEOUTS_TO_WALKS_RATIO,
            PitcherStats.PSTAT_HIT_BATTER,
            PitcherStats.PSTAT_BALKS,
            PitcherStats.PSTAT_WILD_PITCHES,
            PitcherStats.PSTAT_HOME_RUNS,
            PitcherStats.PSTAT_WHIP,
            PitcherStats.PSTAT_OBP,
            PitcherStats.PSTAT_BATTING_AVERAGE_AGAINST,
            PitcherStats.PSTAT_AIR_OUTS,
            PitcherStats.PSTAT_GROUND_OUTS,
            PitcherStats.PSTAT_FIRST_STRIKES,
            PitcherStats.PSTAT_FIRST_BALLS,
            PitcherStats.PSTAT_FIRST_STRIKE_PERCENT
        };
    }

    /**
     * Parallel to getLabels: entry i is the record key for label i, e.g. index 1 (W) maps to
     * pit_win and index 4 (IP) to pit_ip. LOCKED marks columns with no single stored key, such as
     * G, PIT and the computed rates. Both arrays hold 31 entries, so a new label needs a mapping
     * at the same position.
     */
    public static String[] getLabelMapping() {
        return new String[] {

                                "LOCKED",
                                "pit_win","pit_loss","pit_save","pit_ip","pit_bf",
                                "pit_balls","pit_strikes",
                                "LOCKED",
                                "pit_runs","LOCKED","pit_er","LOCKED","LOCKED",
                                "pit_strikeouts","pit_hits","pit_walks","pit_int_walks","LOCKED","pit_hit_batters","pit_balks",
                                "pit_wild_pitch","pit_homeruns","LOCKED","LOCKED","LOCKED",
                                "pit_air_outs","pit_ground_outs",
                                "pit_first_strikes","pit_first_balls","LOCKED"
        };
    }
    
    public String m_playerGuid;
    protected String gameName;

    /**
     * Leaves name, guid, number and all counts at their defaults (null or 0) with era_games at -1;
     * only the collections are created, so addPlayerStats can merge into it.
     */
    public PitcherStats() {
        erCalcDict = new HashMap<String,String>();
        
        gameInningsScheduled = new HashMap<String,String>();
        
        gameGuidList = new ArrayList<String>();
        gamesHash = new HashMap();
    }
    
    /**
     * Identity and game count are set here; the counts stay zero until createFromRecord or
     * addPlayerStats fills them.
     */
    public PitcherStats(String name, String playerGuid, String playerNumber, int games) {
        this.name = name;
        this.playerGuid = playerGuid;
        this.playerNumber = playerNumber;
        this.games = games;
        
        erCalcDict = new HashMap<String,String>();
        
        gameInningsScheduled = new HashMap<String,String>();
        
        gameGuidList = new ArrayList<String>();
        gamesHash = new HashMap();
    }

    /**
     * Builds a pitcher from summary data in two steps: the constructor sets identity, then
     * createFromRecord fills the counts.
     */
    public static PitcherStats createPlayerStatsFromSummary(String name,
                                                            String playerGuid,
                                                            String playerNumber,
                                                            int games,
                                                            HashMap<String, Object>record) {
        PitcherStats pitcherStats = new PitcherStats(name,playerGuid,playerNumber,games);
        pitcherStats.createFromRecord(record);
        
        return pitcherStats;
    }

    /**
     * Overwrites the counting fields from the record's pit_* keys and leaves name, games,
     * era_games and the game lists alone. Innings arrive as outs (pit_outs) and become IP only
     * when displayed; pit_game_innings feeds ERG.
     */
    public void createFromRecord(HashMap<String, Object>record) {
        battersFaced = Utility.getHashInt(record,"pit_bf");
        ballsThrown = Utility.getHashInt(record,"pit_balls");
        strikesThrown = Utility.getHashInt(record,"pit_strikes");
        runsAllowed = Utility.getHashInt(record,"pit_runs");
        earnedRuns = Utility.getHashInt(record, "pit_er");
        outsPitched = Utility.getHashInt(record,"pit_outs");
        strikeouts = Utility.getHashInt(record,"pit_strikeouts");
        walks = Utility.getHashInt(record,"pit_walks");
        intentionalWalks = Utility.getHashInt(record,"pit_int_walks");
        hitsAllowed = Utility.getHashInt(record, "pit_hits");
        hitBatsmen = Utility.getHashInt(record, "pit_hit_batters");
        balks = Utility.getHashInt(record, "pit_balks");
        wildPitches = Utility.getHashInt(record, "pit_wild_pitch");
        homerunsAllowed = Utility.getHashInt(record, "pit_homeruns");
        catcherInterference = Utility.getHashInt(record,"pit_ci");
        sacBunts = Utility.getHashInt(record,"pit_scb");
        sacFlys = Utility.getHashInt(record,"pit_scf");
        wins = Utility.getHashInt(record,"pit_win");
        losses = Utility.getHashInt(record,"pit_loss");
        saves = Utility.getHashInt(record,"pit_save");
        gameInnings = Utility.getHashInt(record,"pit_game_innings");
        airOuts = Utility.getHashInt(record,"pit_air_outs");
        groundOuts = Utility.getHashInt(record,"pit_ground_outs");
        firstPitchStrikes = Utility.getHashInt(record,"pit_first_strikes");
        firstPitchBalls = Utility.getHashInt(record,"pit_first_balls");
    }
    
    /**
     * Dispatches on the label through a chain of equals tests. Counts come back as plain integers,
     * and rates go through dec2Format (two places) or decFormat (three). A null statName throws on
     * the first equals. A label with no branch, including PSTAT_NUMBER, returns the marker built
     * at the end, e.g. ?#?.
     */
    public String getStatValue(String statName) {
        if(statName.equals(PitcherStats.PSTAT_NAME)) {
            return name;
        }
        else if(statName.equals(PitcherStats.PSTAT_GAMES)) {
            // gamesTotal is shown when it is above zero; otherwise the games count from the
            // constructor or from addPlayerStats is used.
            return ""+(gamesTotal > 0 ? gamesTotal : games);
        }
        else if(statName.equals(PitcherStats.PSTAT_WINS)) {
            return ""+wins;
        }
        else if(statName.equals(PitcherStats.PSTAT_LOSSES)) {
            return ""+losses;
        }
        else if(statName.equals(PitcherStats.PSTAT_SAVES)) {
            return ""+saves;
        }
        else if(statName.equals(PitcherStats.PSTAT_INNINGS_PITCHED)) {
            // Example: 20 outs gives 6.666..., shown as 6.67.
            return dec2Format(inningPitched());
        }
        else if(statName.equals(PitcherStats.PSTAT_BATTERS_FACED)) {
            return ""+battersFaced;
        }
        else if(statName.equals(PitcherStats.PSTAT_BALLS)) {
            return ""+ballsThrown;
        }
        else if(statName.equals(PitcherStats.PSTAT_STRIKES)) {
            return ""+strikesThrown;
        }
        else if(statName.equals(PitcherStats.PSTAT_PITCHES_THROWN)) {
            // Total pitches are derived rather than stored, which is why this column is LOCKED in
            // the mapping.
            return ""+(ballsThrown+strikesThrown);
        }
        else if(statName.equals(PitcherStats.PSTAT_STRIKEOUTS_TO_WALKS_RATIO)) {
            return dec2Format(KtoBBRatio());
        }
        else if(statName.equals(PitcherStats.PSTAT_RUNS)) {
            return ""+runsAllowed;
        }
        else if(statName.equals(PitcherStats.PSTAT_RUN_AVERAGE)) {
            return dec2Format(RA());
        }
        else if(statName.equals(PitcherStats.PSTAT_EARNED_RUNS)) {
            return ""+earnedRuns;
        }
        else if(statName.equals(PitcherStats.PSTAT_STRIKEOUTS)) {
            return ""+strikeouts;
        }
        else if(statName.equals(PitcherStats.PSTAT_HITS)) {
            return ""+hitsAllowed;
        }
        else if(statName.equals(PitcherStats.PSTAT_WALKS)) {
            return ""+walks;
        }
        else if(statName.equals(PitcherStats.PSTAT_INTENTIONAL_WALKS)) {
            return ""+intentionalWalks;
        }
        else if(statName.equals(PitcherStats.PSTAT_HIT_BATTER)) {
            return ""+hitBatsmen;
        }
        else if(statName.equals(PitcherStats.PSTAT_BALKS)) {
            return ""+balks;
        }
        else if(statName.equals(PitcherStats.PSTAT_WILD_PITCHES)) {
            return ""+wildPitches;
        }
        else if(statName.equals(PitcherStats.PSTAT_HOME_RUNS)) {
            return ""+homerunsAllowed;
        }
        else if(statName.equals(PitcherStats.PSTAT_FIRST_STRIKES)) {
            return ""+firstPitchStrikes;
        }
        else if(statName.equals(PitcherStats.PSTAT_FIRST_BALLS)) {
            return ""+firstPitchBalls;
        }
        else if(statName.equals(PitcherStats.PSTAT_FIRST_STRIKE_PERCENT)) {
            return decFormat(FPS_PERCENT());
        }
        else if(statName.equals(PitcherStats.PSTAT_WHIP)) {
            return decFormat(WHIP());
        }
        else if(statName.equals(PitcherStats.PSTAT_ERA)) {
            return dec2Format(ERA());
        }
        else if(statName.equals(PitcherStats.PSTAT_ERG)) {
            return dec2Format(ERG());
        }
        else if(statName.equals(PitcherStats.PSTAT_OBP)) {
            return decFormat(OBP());
        }
        else if(statName.equals(PitcherStats.PSTAT_BATTING_AVERAGE_AGAINST)) {
            return decFormat(BAA());
        }
        else if(statName.equals(PitcherStats.PSTAT_AIR_OUTS)) {
            return ""+airOuts;
        }
        else if(statName.equals(PitcherStats.PSTAT_GROUND_OUTS)) {
            return ""+groundOuts;
        }

        return "?" + statName + "?";
    }
    
    /**
     * Adds another line's counts into this one. With gameSum true the other line is a separate
     * game: its game guids and scheduled innings are appended, and games and gameInnings are
     * summed. With gameSum false gameInnings is replaced rather than added, so it keeps the last
     * merged value. The counting fields below are summed in both modes; gamesTotal, name and the
     * guids are not touched.
     */
    public void addPlayerStats(PitcherStats pitcherStats,boolean gameSum) {
        if(gameSum == true) {
            for (int i=0;i < pitcherStats.gameGuidList.size();i++) {
                this.gameGuidList.add(pitcherStats.gameGuidList.get(i));
                // The map is keyed by game guid, so merging the same game twice keeps one map
                // entry but puts the guid in the list twice.
                this.gameInningsScheduled.put(pitcherStats.gameGuidList.get(i),
                        pitcherStats.gameInningsScheduled.get(pitcherStats.gameGuidList.get(i)));
            }
            // Chained assignment: games is increased first, then era_games takes that total, which
            // moves it off its -1 default so ERG divides by the summed count. Example: 3 + 2 games
            // gives games = era_games = 5.
            this.era_games = this.games += pitcherStats.games;
            this.gameInnings += pitcherStats.gameInnings;
        }
        else {
            this.gameInnings = pitcherStats.gameInnings;
        }
        this.wins += pitcherStats.wins;
        this.losses += pitcherStats.losses;
        this.saves += pitcherStats.saves;
        this.gamesStarted += pitcherStats.gamesStarted;
        this.gamesFinished += pitcherStats.gamesFinished;
        this.outsPitched += pitcherStats.outsPitched;
        this.ballsThrown += pitcherStats.ballsThrown;
        this.strikesThrown += pitcherStats.strikesThrown;
        this.walks += pitcherStats.walks;
        this.strikeouts += pitcherStats.strikeouts;
        this.battersFaced += pitcherStats.battersFaced;
        this.balks += pitcherStats.balks;
        this.earnedRuns += pitcherStats.earnedRuns;
        this.groundBallsAllowed += pitcherStats.groundBallsAllowed;
        this.flyBallsAllowed += pitcherStats.flyBallsAllowed;
        this.hitsAllowed += pitcherStats.hitsAllowed;
        this.homerunsAllowed += pitcherStats.homerunsAllowed;
        this.runsAllowed += pitcherStats.runsAllowed;
        this.hitBatsmen += pitcherStats.hitBatsmen;
        this.catcherInterference += pitcherStats.catcherInterference;
        this.sacBunts += pitcherStats.sacBunts;
        this.sacFlys += pitcherStats.sacFlys;
        this.intentionalWalks += pitcherStats.intentionalWalks;
        this.inheritedRunners += pitcherStats.inheritedRunners;
        this.inheritedRunnersAllowedToScore += pitcherStats.inheritedRunnersAllowedToScore; // allowed the runner to score that was left on base...
        
        this.wildPitches += pitcherStats.wildPitches;
        this.firstPitchStrikes += pitcherStats.firstPitchStrikes;
        this.firstPitchBalls += pitcherStats.firstPitchBalls;
        this.airOuts += pitcherStats.airOuts;
        this.groundOuts += pitcherStats.groundOuts;
    }
    
    public void setGameName(String inName) {
        gameName = inName;
    }
    
    /**
     * Three decimals with no thousands grouping, used for fractional rates such as OBP and BAA;
     * e.g. 0.2 becomes 0.200. A new formatter is built on each call.
     */
    public String decFormat(double inDouble) {
        DecimalFormat threeDecimals = new DecimalFormat("0.000");
        threeDecimals.setGroupingUsed(false);
        return threeDecimals.format(inDouble);
    }
    /**
     * Two decimals for per-inning and ratio stats; e.g. 4.5 becomes 4.50.
     */
    public String dec2Format(double inDouble) {
        DecimalFormat threeDecimals = new DecimalFormat("0.00");
        threeDecimals.setGroupingUsed(false);
        return threeDecimals.format(inDouble);
    }
    
    /**
     * Outs divided by three, as a true fraction rather than the 6.2-style baseball notation: 20
     * outs is 6.666..., not 6.2.
     */
    public double inningPitched() {
        return outsPitched/3.0;
    }
    
    /**
     * Walks plus hits per inning. No walks or hits gives 0 even with zero innings; walks or hits
     * with no outs return the 99.999 marker instead of dividing by zero. Example: 3 walks + 6 hits
     * over 18 outs (6 IP) gives 1.5, shown as 1.500.
     */
    public double WHIP() {
        int walksHits = walks+hitsAllowed;
        if(walksHits < 1) return 0.0;
        
        double iP = inningPitched();
        // A single out already makes IP 0.333, so this test catches only zero outs.
        if(iP < 0.1) return 99.999;
        
        double dblVal = walksHits/iP;
        
        return dblVal;
    }
    /**
     * With no walks the result is 0 or 1 rather than a division by zero. Example: 8 K and 2 BB
     * give 4.00.
     */
    public double KtoBBRatio() {
        if(walks == 0) {
            if(strikeouts == 0) {
                return 0.0;
            }
            else {
                return 1.0;
            }
        }
        
        double dblVal = strikeouts/(double)walks;
        return dblVal;
    }
    /**
     * Plate appearances are batters faced minus sacrifice bunts, and reaching base counts hits,
     * walks and hit batters. Example: 25 BF and 1 SH with 5 H, 2 BB and 1 HB give 8/24 = 0.333.
     * With no appearances left it returns 0.
     */
    public double OBP() {
        float pa = battersFaced - sacBunts;
        float times_reached_base = (float)hitsAllowed + walks + hitBatsmen;
        
        if(pa < 0.1) return 0;
        
        double dblVal = times_reached_base/pa;
        return dblVal;
    }
    /**
     * The share of first pitches that were strikes, as a fraction from 0 to 1: 12 strikes and 8
     * balls give 0.600. No first pitches recorded gives 0.
     */
    public double FPS_PERCENT() {
        double dblVal;
        float totalPitches = firstPitchBalls + firstPitchStrikes;
        
        if(totalPitches == 0) {
            return 0;
        }
        else {
            dblVal = (float)firstPitchStrikes/totalPitches;
        }
        return dblVal;
    }
    
    public double RA() { // Run Average per inning pitched
        double dValue = 0.0;
        double inPit = inningPitched();
        
        // With no outs the raw run total is returned, as if all the runs came in one inning.
        if(inPit == 0.0) {
            dValue = runsAllowed;
        }
        else {
            dValue = ((float)runsAllowed/inningPitched());
        }
        
        return dValue;
    }
    
    public double ERA() { // ERA based on 9 innings
        double dValue = 0.0;
        double inPit = inningPitched();
        
        if(inPit == 0.0) {
            // Zero outs is treated as one out (a third of an inning), so 2 earned runs with no
            // outs give 2 / 0.333 * 9, about 54.
            dValue = (float)earnedRuns / 0.3333333;
        }
        else {
            dValue = (float)earnedRuns / inPit;
        }
        
        // Scales the per-inning rate to nine innings: 3 ER over 27 outs is 3 / 9 * 9 = 3.00.
        dValue = dValue * 9;
        
        return dValue;
    }
    
    public double ERG() { // ERG based on average innings per game for this pitcher (if all starters similar to ERA)
        double dValue = 0.0;
        double inPit = inningPitched();
        
        // Less than one out's worth of innings is raised to one out so that the division below
        // stays finite.
        if(inPit < 0.01) {
            inPit = 0.333333333;
        }

        double league_inn_per_game = gameInnings * 1.0;
        // An era_games of -1 means no gameSum merge has set it yet, so the games count from the
        // constructor is used.
        int divByGam = era_games == -1 ? games : era_games;
        
        // Average scheduled innings per game: 14 game innings over 2 games gives 7, so 2 ER over
        // 21 outs (7 IP) gives 2 / 7 * 7 = 2.00.
        league_inn_per_game = league_inn_per_game/divByGam;
        
        dValue = (float)earnedRuns / inPit;
        
        dValue = dValue * league_inn_per_game;
        
        return dValue;
    }
    
    /**
     * Hits over an at-bat estimate, which is batters faced minus walks, hit batters, sacrifices
     * and catcher interference. Example: 30 BF, 3 BB, 1 HB and 1 SH leave 25, and 5 hits give
     * 0.200. Fewer than one at-bat gives 0.
     */
    public double BAA() {
        double dValue = 0;
        double plateAppearances = battersFaced - walks - hitBatsmen - sacBunts - sacFlys - catcherInterference;
        
        if(plateAppearances < 1.0) return dValue;
        
        dValue = (double)hitsAllowed / plateAppearances;
        
        return dValue;
    }
    
    public String m_playerNumber;
    
    /**
     * Summed by addPlayerStats; no column in getLabels shows these two.
     */
    public int inheritedRunners;
    public int inheritedRunnersAllowedToScore;

    public HashMap<String,String> erCalcDict;
    /**
     * Maps a game guid to its scheduled innings text; in this class it is filled only by gameSum
     * merges, alongside gameGuidList.
     */
    HashMap<String,String> gameInningsScheduled;
    ArrayList<String> gameGuidList;
    HashMap gamesHash;

    public int saves;
    public int airOuts;
    public int groundOuts;
    /**
     * Total scheduled innings of the games pitched in; ERG divides it by the game count to get
     * innings per game.
     */
    public int gameInnings;
    public int wins;
    public int losses;
    
    public int wildPitches;
    public int firstPitchStrikes;
    public int firstPitchBalls;

    public int games;
    /**
     * -1 is the "not yet set" marker checked by ERG; addPlayerStats with gameSum sets it to the
     * summed games.
     */
    public int era_games = -1;
    public String name;
    public String playerGuid;
    public String playerNumber;
    public String playerGameGuid;
    /**
     * Overrides the G column when it is above zero.
     */
    public int gamesTotal;
    public int gamesStarted;
    public int gamesFinished;
    /**
     * Innings are kept as outs so that sums stay exact; IP is derived by dividing by three.
     */
    public int outsPitched;
    public int ballsThrown;
    public int strikesThrown;
    public int walks;
    public int strikeouts;
    public int battersFaced;
    public int balks;
    public int earnedRuns;
    public int groundBallsAllowed;
    public int flyBallsAllowed;
    public int hitsAllowed;
    public int homerunsAllowed;
    public int runsAllowed;
    public int hitBatsmen;
    public int catcherInterference;
    public int sacBunts;
    public int sacFlys;
    public int intentionalWalks;
    ArrayList stats;

    /* ER calculation */
    public int erCalcPotentialERs;
    public int erCalcErrorOuts;
    public boolean erCalcPotentialERBasesLoaded;

    /**
     * Parses the stored number and passes it to Baseball.jerseyNumberToString. A null or
     * non-numeric playerNumber makes parseInt throw NumberFormatException, which is caught, and 0
     * is used.
     */
    public String getPlayerNumberForDisplay() {
        int jerseyNum = 0;
        
        try {
            jerseyNum = Integer.parseInt(playerNumber);
        }
        catch (Exception ex) {
            // Not a number; fall back to 0
        }
        
        return Baseball.jerseyNumberToString(jerseyNum);
    }
}
