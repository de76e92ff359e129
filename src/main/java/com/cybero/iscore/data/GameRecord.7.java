package com.cybero.iscore.data;
import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Game state for both teams: the ordered update history, the index of the current update, and the
 * winning, losing and saving pitchers.
 */
public class GameRecord extends LeagueMember implements Utility.ExportListener
{
    public TeamGameRecord visitorTeam;
    public TeamGameRecord homeTeam;
    /**
     * Updates in game order. Each holds the count, bases, score and events after one pitch.
     */
    ArrayList<UpdateRecord> updateList;
    int currentUpdateIndex;

    /**
     * These names must match keys of the map built by getPitcherStats to be credited.
     */
    public String pitcherWin;
    public String pitcherLose;
    public String pitcherSave;

    /**
     * Both are cleared at the start of each getPitcherStats call. The potential list is also
     * cleared at each half-inning change.
     */
    HashMap<String,String> m_earnedRuns;
    ArrayList<String> m_potentialEarnedRuns;

    /**
     * Replays the update history to build pitching stats for each pitcher key, placeholders
     * included. Each pitcher's key is appended to p_orderedArray when he first appears. When
     * p_outPlaysByBatter is not null, each half-inning slot also gets a "pitchers" list with that
     * half-inning's per-pitcher rows.
     */
    public HashMap<String,PlayerStats> getPitcherStats (ArrayList<String> p_orderedArray, ArrayList<HashMap<String,Object>> p_outPlaysByBatter)
    {
        // The starting counts mark the first pitch. getBallPerWalk and getStrikesPerOut set the
        // counts that end a walk or a strikeout.
        int maxBalls = getStartingBalls();
        int maxStrikes = getStartingStrikes();
        int maxPitches = getBallPerWalk();
        int maxStrikeouts = getStrikesPerOut();
        HashMap<String,PlayerStats> stats = new HashMap<String, PlayerStats>();
        // Lineup players who are not pitching
        HashMap<String, String> lineupPlayers = new HashMap<String, String>();
        // Balls, strikes and earned runs of each pitcher at the last half-inning summary
        HashMap<String, HashMap<String, String>> pitcherCounts = new HashMap<String, HashMap<String, String>>();
        // Runners left on base by the previous pitcher
        HashMap<String, String> batCountRecord = new HashMap<String, String>();

        // Each side starts on a placeholder pitcher so pitches before any LINEUP or SUB have a
        // stats entry to land on.
        String homePitcher = "Unknown Home";
        String visitorPitcher = "Unknown Visitor";
        stats.put(homePitcher, new PlayerStats());
        // The first update is counted on the visitor placeholder.
        PlayerStats pitcherStats = new PlayerStats();
        stats.put(visitorPitcher, pitcherStats);
        ArrayList<PlayerStats> listOfPitchers = new ArrayList<PlayerStats>();

        // Earned-run tracking is rebuilt on every call, so repeated calls do not add up.
        if ( m_earnedRuns == null)
            m_earnedRuns = new HashMap<String, String>();
        m_earnedRuns.clear();

        if ( m_potentialEarnedRuns == null)
            m_potentialEarnedRuns = new ArrayList<String>();
        m_potentialEarnedRuns.clear();

        ArrayList<String> batterAtBat = new ArrayList<String>();

        EventRecord event;
        UpdateRecord update, before_update = null;
        String pitcherName = "";
        // Pitcher who is charged with the walk of a batter he left behind
        String loser = null;
        String key;
        String[] parts, parts2;
        int fielderNum;
        boolean bottomInning = true;
        int outs = 0;
        int numAtBat = 0;
        boolean firstStrike = false;
        boolean gameStarted = false;
        boolean gameOver = false;

        // Replays every update up to and including currentUpdateIndex, which must be less than
        // updateList.size(). Later updates are ignored.
        for (int ur_ndx=0;ur_ndx < currentUpdateIndex+1;ur_ndx++)
        {
            update = updateList.get(ur_ndx);

            // Load the pitcher who was on the mound for the previous update
            if (ur_ndx > 0)
            {
                // An update holds the state after its pitch, so the half-inning and pitcher come
                // from the previous update.
                before_update = updateList.get(ur_ndx - 1);
                // When the previous update's topInning is 0, the home pitcher is charged and the
                // visitor bats, as in the first-batter seeding below. bottomInning is the name
                // used for that case.
                bottomInning = before_update.topInning == 0;
                if (bottomInning == true)
                    key = homePitcher;
                else
                    key = visitorPitcher;

                pitcherStats = getCurrentPitcherStats(stats, key, bottomInning);
                // listOfPitchers keeps everyone who pitched in this half-inning, in order of
                // appearance. All earned-run bookkeeping walks it in that order.
                int pitcherIndex = listOfPitchers.indexOf(pitcherStats);
                if (pitcherIndex == -1)
                    listOfPitchers.add(pitcherStats);
                pitcherName = key;
            }

            // The first batter is listed up front so the leadoff checks work in the first
            // half-inning.
            if ( ur_ndx == 0)
            {
                key = "";
                if ( update.topInning == 0 )
                    key += update.visitorLineupPosAtBat;
                else
                    key += update.homeLineupPosAtBat;
                batterAtBat.add(key);
            }

            // Handle range of pitch speed
            int pitchSpeed = update.pitchSpeed;
            // A negative speed is treated as no speed, so it never reaches the min and max
            // tracking.
            if ( pitchSpeed < 0)
                pitchSpeed = 0;

            // Speeds from 1 to 199 are capped at 69 and then raised by 43, giving 44 to 112.
            // Example: 30 becomes 73, and 150 becomes 112.
            if ( pitchSpeed > 0 && pitchSpeed < 200)
            {
                if ( pitchSpeed > 69)
                    pitchSpeed = 69;
                pitchSpeed += 43;
            }
            else
            {
                // Zero stays zero. Speeds of 200 and up wrap by 200 and are capped at 110.
                // Example: 250 becomes 50, and 395 becomes 110.
                pitchSpeed %= 200;
                if ( pitchSpeed > 110)
                    pitchSpeed = 110;
            }

            // Pitch type (fast, curve, knuckler)
            int pitchType = 0;
            // The first update never counts a pitch type. It holds the state before any pitch.
            if ( ur_ndx > 0)
            {
                pitchType = update.pitchType;
                // A pitch without speed and without a location is not counted
                if (pitchSpeed == 0)
                {
                    // A pitch with no speed and either of these location pairs is not counted by
                    // type. It still takes part in the event outcomes.
                    if ( update.pitchX == 0 && update.pitchY == 0)
                        pitchType = 0;
                    else if (update.pitchX == -1000 && update.pitchY == -1000)
                        pitchType = 0;
                }
            }

            // Count pitch depending on pitch type
            if (pitchType == 0)
            {
            }
            else if ( pitchType == 1)
            {
                pitcherStats.inc("pit_fastballs");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "fastball");
            }
            else if ( pitchType == 2)
            {
                pitcherStats.inc("pit_changes");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "change");
            }
            else if ( pitchType == 3)
            {
                pitcherStats.inc("pit_sliders");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "slider");
            }
            else if ( pitchType == 4)
            {
                pitcherStats.inc("pit_curves");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "curve");
            }
            else if ( pitchType == 5)
            {
                pitcherStats.inc("pit_cutters");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "cutter");
            }
            else if ( pitchType == 6)
            {
                pitcherStats.inc("pit_knuckle");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "knuckle");
            }
            else if ( pitchType == 7)
            {
                pitcherStats.inc("pit_splitter");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "splitter");
            }
            else if ( pitchType == 99)
            {
                pitcherStats.inc("pit_other");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "other");
            }
            else if ( pitchType == 30)
            {
            }
            else if ( pitchType == 31)
            {
                // Types 31, 32 and 34 share the counters of 1, 2 and 4. Types 8 and 38 share
                // pit_other with 99.
                pitcherStats.inc("pit_fastballs");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "fastball");
            }
            else if ( pitchType == 32)
            {
                pitcherStats.inc("pit_changes");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "change");
            }
            else if ( pitchType == 33)
            {
                pitcherStats.inc("pit_dropball");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "dropball");
            }
            else if ( pitchType == 34)
            {
                pitcherStats.inc("pit_curves");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "curve");
            }
            else if ( pitchType == 35)
            {
                pitcherStats.inc("pit_riseball");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "riseball");
            }
            else if ( pitchType == 36)
            {
                pitcherStats.inc("pit_dropcurve");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "dropcurve");
            }
            else if ( pitchType == 37)
            {
                pitcherStats.inc("pit_screwball");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "screwball");
            }
            else if ( pitchType == 8 || pitchType == 38)
            {
                pitcherStats.inc("pit_other");
                if ( pitchSpeed > 0)
                    this.setMinMax(pitcherStats, pitchSpeed, "other");
            }

            //////////////////////////////////////
            // Go through the event list
            boolean pitchWasStrike = false;
            boolean wildPitch = false;
            ArrayList<EventRecord> eventList = update.eventList;

            if ( eventList != null)
            {
                // Count the number of Double Plays and Triple Plays, so we can figure out if runs are ER.
                for (int event_ndx = 0; event_ndx < update.eventList.size();event_ndx++ )
                {
                    event = update.eventList.get(event_ndx);

                    // These are counted before the main pass. The extra out then weighs on the
                    // three-out limit for every run judged later in this update.
                    if ( event.type.equalsIgnoreCase("DP"))
                    {
                        removePotentialOuts(listOfPitchers, 0);
                        outs++;
                        pitcherStats.inc("pit_outs");
                    }
                    else if ( event.type.equalsIgnoreCase("TP"))
                    {
                        removePotentialOuts(listOfPitchers, 0);
                        outs++;
                        pitcherStats.inc("pit_outs");
                    }
                }

                // Pick up pitcher changes
                boolean pitcherChanged = false;
                // Pitcher changes are applied before the outcomes, so outcomes in this update are
                // charged to the new pitcher.
                for (int event_ndx = 0; event_ndx < update.eventList.size();event_ndx++ ) {
                    event = update.eventList.get(event_ndx);

                    if ( event.type.equalsIgnoreCase("SUBDEF"))
                    {
                        if ( event.fieldingTeamAction.length() > 0)
                        {
                            // The fielding action is a comma list of key:position. Entries with
                            // fewer than two fields are skipped, and a non-numeric position
                            // throws.
                            parts = event.fieldingTeamAction.split(",");
                            for (int part_ndx=0;part_ndx < parts.length;part_ndx++)
                            {
                                parts2 = parts[part_ndx].split(":");
                                if ( parts2.length >= 2)
                                {
                                    key = parts2[0];
                                    fielderNum = Integer.parseInt(parts2[1]);
                                    if ( fielderNum == 1)
                                    {
                                        // The side comes from the previous update's half-inning.
                                        // topInning 0 means the home pitcher is on the mound. An
                                        // empty key brings back the placeholder.
                                        if ( before_update.topInning == 0)
                                        {
                                            if ( key.length() != 0)
                                                homePitcher = key;
                                            else
                                                homePitcher = "Unknown Home";
                                        }
                                        else
                                        {
                                            if ( key.length() != 0)
                                                visitorPitcher = key;
                                            else
                                                visitorPitcher = "Unknown Visitor";
                                        }
                                        // A pitcher seen for the first time gets an entry and is
                                        // appended to p_orderedArray, so the array lists pitchers
                                        // in order of first appearance.
                                        if (stats.get(key) == null) {
                                            p_orderedArray.add(key);
                                            PlayerStats stats_entry = new PlayerStats();
                                            stats_entry.playerGameGuid = key;
                                            stats.put(key, stats_entry);
                                        }
                                        pitcherChanged = true;
                                    }
                                }
                            }
                        }

                        if ( event.battingTeamAction.length() > 0)
                        {
                            parts = event.battingTeamAction.split(",");
                            for (int part_ndx=0;part_ndx < parts.length;part_ndx++)
                            {
                                parts2 = parts[part_ndx].split(":");
                                if ( parts2.length >= 2)
                                {
                                    key = parts2[0];
                                    fielderNum = Integer.parseInt(parts2[1]);
                                    if ( fielderNum == 1)
                                    {
                                        // A pitcher named in the batting team's action sets the
                                        // other side's pitcher. It does not count as a mid-update
                                        // change.
                                        if ( before_update.topInning == 1 )
                                            homePitcher = key;
                                        else
                                            visitorPitcher = key;
                                        if (stats.get(key) == null) {
                                            p_orderedArray.add(key);
                                            PlayerStats stats_entry = new PlayerStats();
                                            stats_entry.playerGameGuid = key;
                                            stats.put(key, stats_entry);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if  ( event.type.equalsIgnoreCase("SUB") && ur_ndx > 0)
                    {
                        // Update pitcher Name
                        parts = event.fieldingTeamAction.split(",");
                        int got_pitcher = 0;
                        for (int part_ndx = 0; part_ndx < parts.length; part_ndx++) {
                            parts2 = parts[part_ndx].split(":");
                            // In SUB actions the position is the third field, not the second as in
                            // SUBDEF. Every entry must have at least three fields, or the lookup
                            // throws.
                            key = parts2[0];
                            fielderNum = Integer.parseInt(parts2[2]);
                            if (fielderNum == 1) {
                                // The player is at the pitcher position
                                if (update.topInning == 0)
                                    homePitcher = key;
                                else
                                    visitorPitcher = key;
                                if (stats.get(key) == null) {
                                    p_orderedArray.add(key);
                                    PlayerStats stats_entry = new PlayerStats();
                                    stats_entry.playerGameGuid = key;
                                    stats.put(key, stats_entry);
                                }
                                got_pitcher = 1;
                            }
                        }
                        // A SUB that names no pitcher for the fielding side puts that side back on
                        // its placeholder.
                        if (got_pitcher == 0 ) {
                            if ( update.topInning == 0 )
                                homePitcher = "Unknown Home";
                            else
                                visitorPitcher = "Unknown Visitor";
                        }

                        parts = event.battingTeamAction.split(",");
                        for (int part_ndx = 0; part_ndx < parts.length; part_ndx++) {
                            parts2 = parts[part_ndx].split(":");
                            key = parts2[0];
                            fielderNum = Integer.parseInt(parts2[2]);
                            if ( fielderNum == 1)
                            {
                                if (update.topInning == 1)
                                    homePitcher = key;
                                else
                                    visitorPitcher = key;
                                if (stats.get(key) == null) {
                                    p_orderedArray.add(key);
                                    PlayerStats stats_entry = new PlayerStats();
                                    stats_entry.playerGameGuid = key;
                                    stats.put(key, stats_entry);
                                }
                            }
                        }
                    }
                }

                if (pitcherChanged == true ) {
                    // The departing pitcher is charged with a walk to this batter when the count
                    // after this update holds more than one ball and more balls than strikes.
                    // Example: 2-1 sets loser, 2-2 and 1-0 do not. The charge takes effect only if
                    // a BB or IW follows.
                    if ((update.balls > 1) && (update.balls > update.strikes))
                        loser = pitcherName;

                    // After a pitcher change, the rest of this update's outcomes are charged to
                    // the new pitcher. The side comes from the previous update's half-inning.
                    if (updateList.get(ur_ndx - 1).topInning == 0) {
                        key = homePitcher;
                        bottomInning = true;
                    }
                    else {
                        key = visitorPitcher;
                        bottomInning = false;
                    }
                    pitcherStats = getCurrentPitcherStats(stats, key, bottomInning);

                    // The runner on base IS the responsibility of the last pitcher and not the current pitcher
                    batCountRecord.clear();

                    // Runners on base at the change are recorded as inherited and counted on the
                    // new pitcher. The record is keyed by lineup position as text and emptied at
                    // each change and each half-inning end.
                    if (update.lineupPosOnFirst != 0) {
                        batCountRecord.put("" + update.lineupPosOnFirst, "A");
                        pitcherStats.inc("pit_inherited_runners");
                    }
                    if (update.lineupPosOnSecond != 0) {
                        batCountRecord.put("" + update.lineupPosOnSecond, "A");
                        pitcherStats.inc("pit_inherited_runners");
                    }
                    if (update.lineupPosOnThird != 0) {
                        batCountRecord.put("" + update.lineupPosOnThird, "A");
                        pitcherStats.inc("pit_inherited_runners");
                    }
                    pitcherName = key;
                }

                // State of the current at bat
                int fcRunner = -1;
                // These flags hold only within one update. They tell each outcome whether a B, S
                // or IP event in the same update already counted the pitch.
                boolean strikeThrown = false;
                boolean ballThrown = false;
                boolean strikeLooking = false;
                boolean illegalPitch = false;
                boolean fielderChoice = false;

                for (int event_ndx = 0; event_ndx < update.eventList.size();event_ndx++ ) {

                    event = update.eventList.get(event_ndx);
                    // Events are skipped until a GS event arrives. Any other event before it ends
                    // this update's pass, so GS must come first in its list. After that, every
                    // later event is processed.
                    if ( gameStarted == false)
                    {
                        if ( event.type.equalsIgnoreCase("GS"))
                            gameStarted = true;
                        else
                            break;
                    }

                    if ( event.type.equalsIgnoreCase("GS")) {
                    }
                    else if ( event.type.equalsIgnoreCase("GE"))
                    {
                        // Both pitchers on the mound at game end get a finish. setVal keeps the
                        // value at 1, so a repeated GE does not add more.
                        PlayerStats homeStats = getCurrentPitcherStats(stats, homePitcher,true);
                        if (homeStats != null)
                            homeStats.setVal("pit_finishes", 1);
                        PlayerStats visitorStats = getCurrentPitcherStats(stats, visitorPitcher,false);
                        if (visitorStats != null)
                            visitorStats.setVal("pit_finishes", 1);

                        // A shutout goes to the pitcher whose opponents did not score: a home
                        // score of 0 credits the visitor pitcher.
                        if ((update.homeScore == 0) && (visitorStats != null))
                            visitorStats.setVal("pit_shutouts", 1);
                        if ((update.visitorScore == 0) && (homeStats != null))
                            homeStats.setVal("pit_shutouts", 1);

                        // gameOver forces the half-inning summary for this update even though
                        // topInning did not change.
                        gameOver = true;
                    }
                    else if ( event.type.equalsIgnoreCase("LINEUP")) {
                        // Lineup entries are colon-separated: index 1 is the player key, 2 the
                        // guid and 3 the position. Position 1 becomes the starting pitcher. A
                        // non-numeric position throws.
                        if ( homeTeam.lineup.size() > 0)
                        {
                            parts = homeTeam.getLineupAsString(true).split(",");
                            for (int part_ndx=0;part_ndx < parts.length;part_ndx++)
                            {
                                parts2 = parts[part_ndx].split(":");

                                key = parts2[1];
                                String batter_guid = parts2[2];
                                fielderNum = Integer.parseInt(parts2[3]);
                                if ( fielderNum == 1)
                                {
                                    // The player is at the pitcher position
                                    if (stats.get(key) == null) {
                                        p_orderedArray.add(key);
                                        PlayerStats stats_entry = new PlayerStats();
                                        stats_entry.playerGameGuid = key;
                                        stats.put(key, stats_entry);
                                    }
                                    homePitcher = key;
                                }
                                else {
                                    lineupPlayers.put(key, batter_guid);
                                }
                            }
                        }
                        // A side with no pitcher in its lineup keeps the placeholder, which is
                        // then listed in p_orderedArray.
                        if ( homePitcher.equalsIgnoreCase("Unknown Home")) {
                            p_orderedArray.add("Unknown Home");
                        }

                        if ( visitorTeam.lineup.size() > 0)
                        {
                            parts = visitorTeam.getLineupAsString(true).split(",");
                            for (int part_ndx=0;part_ndx < parts.length;part_ndx++)
                            {
                                parts2 = parts[part_ndx].split(":");
                                key = parts2[1];
                                String batter_guid = parts2[2];
                                fielderNum = Integer.parseInt(parts2[3]);
                                if ( fielderNum == 1)
                                {
                                    // The player is at the pitcher position
                                    if (stats.get(key) == null) {
                                        p_orderedArray.add(key);
                                        PlayerStats stats_entry = new PlayerStats();
                                        stats_entry.playerGameGuid = key;
                                        stats.put(key, stats_entry);
                                    }
                                    visitorPitcher = key;
                                }
                                else {
                                    lineupPlayers.put(key, batter_guid);
                                }
                            }
                        }
                        if ( visitorPitcher.equalsIgnoreCase("Unknown Visitor"))
                        {
                            p_orderedArray.add("Unknown Visitor");
                        }

                        // Starts are given to whoever is pitching for each side once both lineups
                        // are read, placeholders included.
                        PlayerStats startStats = getCurrentPitcherStats(stats, homePitcher, true);
                        if (startStats != null)
                            startStats.setVal("pit_starts", 1);
                        startStats = getCurrentPitcherStats(stats, visitorPitcher, false);
                        if (startStats != null)
                            startStats.setVal("pit_starts", 1);
                    }
                    else if ( event.type.equalsIgnoreCase("SUBDEF") ||
                            (event.type.equalsIgnoreCase("SUB") && ur_ndx > 0))
                    {
                        // Pitcher changes were handled before this loop
                    }
                    else
                    {
                        // The batting team action starts with the runner index and the base he reached
                        parts = event.battingTeamAction.split(":");
                        int runnerIndex;
                        // The batting action begins runner:base. A non-numeric field becomes 0,
                        // and a missing field becomes -1.
                        if (parts != null && parts.length > 0) {
                            try {
                                runnerIndex = Integer.parseInt(parts[0]);
                            } catch (Exception e) {
                                runnerIndex = 0;
                            }
                        }
                        else
                            runnerIndex = -1;
                        int runnerBase;
                        if (parts != null && parts.length > 1) {
                            try {
                                runnerBase = Integer.parseInt(parts[1]);
                            } catch (Exception e) {
                                runnerBase = 0;
                            }
                        }
                        else
                            runnerBase = -1;

                        // Set, not added, so any number of events leaves pit_games at 1 for each
                        // pitcher charged.
                        pitcherStats.setVal("pit_games", 1);
                        String type = event.type;

                        if (type.equalsIgnoreCase("LOC"))
                        {
                            // Batted ball type and how hard it was hit
                            if (parts != null && parts.length > 3)
                            {
                                // LOC actions carry strength in field 2 and type in field 3. Type
                                // 0 to 3 and strength 0 to 2 pick one of twelve counters, and
                                // other values count nothing. Example: "0:0:2:0" counts
                                // pit_ground_balls_h.
                                int hitType;
                                try {
                                    hitType = Integer.parseInt(parts[3]);
                                } catch (Exception e) {
                                    hitType = -1;
                                }
                                int hitStrength;
                                try {
                                    hitStrength = Integer.parseInt(parts[2]);
                                } catch (Exception e) {
                                    hitStrength = -1;
                                }
                                if (hitType == 0 && hitStrength == 0)
                                    pitcherStats.inc("pit_ground_balls_s");
                                if (hitType == 1 && hitStrength == 0)
                                    pitcherStats.inc("pit_line_drives_s");
                                if (hitType == 2 && hitStrength == 0)
                                    pitcherStats.inc("pit_popups_s");
                                if (hitType == 3 && hitStrength == 0)
                                    pitcherStats.inc("pit_fly_balls_s");
                                if (hitType == 0 && hitStrength == 1)
                                    pitcherStats.inc("pit_ground_balls_m");
                                if (hitType == 1 && hitStrength == 1)
                                    pitcherStats.inc("pit_line_drives_m");
                                if (hitType == 2 && hitStrength == 1)
                                    pitcherStats.inc("pit_popups_m");
                                if (hitType == 3 && hitStrength == 1)
                                    pitcherStats.inc("pit_fly_balls_m");
                                if (hitType == 0 && hitStrength == 2)
                                    pitcherStats.inc("pit_ground_balls_h");
                                if (hitType == 1 && hitStrength == 2)
                                    pitcherStats.inc("pit_line_drives_h");
                                if (hitType == 2 && hitStrength == 2)
                                    pitcherStats.inc("pit_popups_h");
                                if (hitType == 3 && hitStrength == 2)
                                    pitcherStats.inc("pit_fly_balls_h");
                            }
                        }
                        else if (type.equalsIgnoreCase("B") || type.equalsIgnoreCase("Bi"))
                        {
                            // maxBalls and maxStrikes hold the starting count. A pitch thrown from
                            // that count is the first pitch of the plate appearance.
                            if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                pitcherStats.inc("pit_first_balls");
                            // Once an IP event has come earlier in this update, a following ball
                            // is not added to pit_balls. It is still counted on the count.
                            if (illegalPitch == false)
                                pitcherStats.inc("pit_balls");
                            // Count keys join the balls and strikes before the pitch. Example: 1
                            // ball and 2 strikes gives pit_12_count.
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            numAtBat++;
                            ballThrown = true;
                        }
                        else if (type.equalsIgnoreCase("S") || type.equalsIgnoreCase("Ss") ||
                                type.equalsIgnoreCase("Sc") || type.equalsIgnoreCase("F"))
                        {
                            if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                            {
                                pitcherStats.inc("pit_first_strikes");
                                firstStrike = true;
                            }
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            // S and Sc are called strikes. The flag lets a later strikeout in the
                            // same update count as looking.
                            if (type.equalsIgnoreCase("S") || type.equalsIgnoreCase("Sc"))
                            {
                                pitcherStats.inc("pit_strikes_looking");
                                strikeLooking = true;
                            }
                            if (type.equalsIgnoreCase("Ss"))
                                pitcherStats.inc("pit_strikes_swinging");
                            if (type.equalsIgnoreCase("F"))
                                pitcherStats.inc("pit_fouls");
                            pitcherStats.inc("pit_strikes");
                            numAtBat++;
                            strikeThrown = true;
                            pitchWasStrike = true;
                        }
                        else if (type.equalsIgnoreCase("BT") || type.equalsIgnoreCase("1B") ||
                                type.equalsIgnoreCase("2B") || type.equalsIgnoreCase("GRD") ||
                                type.equalsIgnoreCase("3B"))
                        {
                            // erCalcDict maps a runner, given as his 0-based lineup index in text,
                            // to how he reached base: OK, OUT (reached through an error),
                            // INTERFERENCE or CIADVANCE. Only a runner still marked OK yields an
                            // earned run when he scores. An existing entry is kept, so the first
                            // recorded way of reaching wins.
                            if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                                pitcherStats.erCalcDict.put("" + runnerIndex, "OK");

                            // Turn all Potential Earned Runs into Earned Runs.
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                // A hit settles the inning: each pitcher below the three-out limit
                                // has all his potential earned runs turned into earned runs. The
                                // limit is outs plus that pitcher's error outs.
                                if ((outs + pitcher.erCalcErrorOuts) < 3) {
                                    pitcher.erCalcPotentialERBasesLoaded = false;
                                    pitcher.add("pit_er", pitcher.erCalcPotentialERs);
                                    pitcher.erCalcPotentialERs = 0;
                                    turnPotentialIntoEarnedRuns(4);
                                }
                            }

                            pitcherStats.inc("pit_hits");
                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_negative");
                            // numAtBat holds the earlier pitches of this plate appearance, and the
                            // +1 adds the pitch that was put in play.
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat + 1);

                            if ( type.equalsIgnoreCase("BT"))
                                pitcherStats.inc("pit_bunt");
                            if ( type.equalsIgnoreCase("1B"))
                                pitcherStats.inc("pit_1B");
                            if ( type.equalsIgnoreCase("2B") || type.equalsIgnoreCase("GRD"))
                                pitcherStats.inc("pit_2B");
                            if ( type.equalsIgnoreCase("3B"))
                                pitcherStats.inc("pit_3B");

                            // A ball in play counts as a strike unless an S, Ss, Sc or F event in
                            // this update already counted the pitch.
                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_hit");
                            if ( firstStrike == true)
                                pitcherStats.inc("pit_first_strike_hit");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("HR") || type.equalsIgnoreCase("IPHR"))
                        {
                            // The batter's own run is earned only if he has no earlier entry and
                            // the pitcher is below the three-out limit. It is passed to
                            // trackEarnedRun either way.
                            if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                            {
                                if ((outs + pitcherStats.erCalcErrorOuts) < 3)
                                    pitcherStats.inc("pit_er");
                                trackEarnedRun(getRunKey(bottomInning, before_update.inning, runnerIndex), (outs + pitcherStats.erCalcErrorOuts) < 3);
                            }

                            // Turn all Potential Earned Runs into Earned Runs.
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                if ((outs + pitcher.erCalcErrorOuts) < 3) {
                                    pitcher.erCalcPotentialERBasesLoaded = false;
                                    pitcher.add("pit_er", pitcher.erCalcPotentialERs);
                                    pitcher.erCalcPotentialERs = 0;
                                    turnPotentialIntoEarnedRuns(4);
                                }
                            }

                            // Every inherited runner scores
                            for (String runGUID : batCountRecord.keySet()) {
                                pitcherStats.inc("pit_inherited_runners_scored");
                            }
                            // Emptied so a later scoring event does not count the same inherited
                            // runners again.
                            batCountRecord.clear();

                            pitcherStats.inc("pit_runs");
                            pitcherStats.inc("pit_hits");
                            pitcherStats.inc("pit_homeruns");
                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_negative");
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat + 1);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_hit");
                            if ( firstStrike == true)
                                pitcherStats.inc("pit_first_strike_hit");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("HBP"))
                        {
                            if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                                pitcherStats.erCalcDict.put("" + runnerIndex, "OK");

                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                // A hit batter turns only one potential earned run into an earned
                                // run. This needs the bases-loaded flag, so only a run forced in
                                // counts, and the flag is cleared after use.
                                if (((outs + pitcher.erCalcErrorOuts) < 3) && (pitcher.erCalcPotentialERs > 0) && (pitcher.erCalcPotentialERBasesLoaded == true)) {
                                    pitcher.erCalcPotentialERBasesLoaded = false;
                                    pitcher.inc("pit_er");
                                    pitcher.erCalcPotentialERs--;
                                    turnPotentialIntoEarnedRuns(1);
                                }
                            }

                            pitcherStats.inc("pit_hit_batters");
                            pitcherStats.inc("pit_balls");
                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_negative");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);
                            if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                pitcherStats.inc("pit_first_balls");
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_hit_batter");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("BB"))
                        {
                            if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                                pitcherStats.erCalcDict.put("" + runnerIndex, "OK");

                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                // As with a hit batter, a walk with the bases loaded makes one
                                // potential earned run earned.
                                if (((outs + pitcher.erCalcErrorOuts) < 3) && (pitcher.erCalcPotentialERs > 0) && (pitcher.erCalcPotentialERBasesLoaded == true)) {
                                    pitcher.erCalcPotentialERBasesLoaded = false;
                                    pitcherStats.inc("pit_er");
                                    pitcher.erCalcPotentialERs--;
                                    turnPotentialIntoEarnedRuns(1);
                                }
                            }

                            // The walk goes to the pitcher who left the batter behind
                            PlayerStats walkStats = pitcherStats;
                            if (loser != null)
                                walkStats = getCurrentPitcherStats(stats, loser, bottomInning);

                            int lastBall = maxPitches - 1;
                            // The walk supplies any balls still missing from the count. If a B
                            // event in this update already counted the fourth ball, the target is
                            // one fewer. Example with getBallPerWalk() 4: from 3 balls with a B
                            // event, 3 - 3 = 0 are added. From 3 balls without one, 4 - 3 = 1.
                            // From 1 ball without one, 4 - 1 = 3.
                            int ballsAdded = (ballThrown ? lastBall : maxPitches) - before_update.balls;
                            walkStats.inc("pit_walks");
                            walkStats.inc("pit_bf");
                            // The negative outcome is filed under the last-ball count, not the
                            // count before the pitch. With 4 balls per walk and 2 strikes the key
                            // is pit_32_negative.
                            walkStats.inc("pit_" + lastBall + "" + before_update.strikes + "_negative");
                            setPitchesPerPlaterAppearance(walkStats, numAtBat + ballsAdded);
                            pitcherStats.add("pit_balls", ballsAdded);
                            if ( ballThrown == false)
                            {
                                // Each count the batter passed through gets one count hit. Example
                                // from 1-2 with 4 balls per walk: pit_12_count, pit_22_count and
                                // pit_32_count.
                                for (int ball = before_update.balls; ball < maxPitches; ball++)
                                    walkStats.inc("pit_" + ball + "" + before_update.strikes + "_count");
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                    pitcherStats.inc("pit_first_balls");
                            }
                            if ( batterAtBat.size() == 1)
                                walkStats.inc("pit_leadoff_walk");
                            if ( firstStrike == true)
                                walkStats.inc("pit_first_strike_walk");
                            // A carried-over walk is charged only once. The next walk goes to
                            // whoever is pitching.
                            loser = null;
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("IW"))
                        {
                            if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                                pitcherStats.erCalcDict.put("" + runnerIndex, "OK");

                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                if (((outs + pitcher.erCalcErrorOuts) < 3) && (pitcher.erCalcPotentialERs > 0) && (pitcher.erCalcPotentialERBasesLoaded == true)) {
                                    pitcher.erCalcPotentialERBasesLoaded = false;
                                    pitcherStats.inc("pit_er");
                                    pitcher.erCalcPotentialERs--;
                                    turnPotentialIntoEarnedRuns(1);
                                }
                            }

                            // The walk goes to the pitcher who left the batter behind
                            PlayerStats walkStats = pitcherStats;
                            if (loser != null)
                                walkStats = getCurrentPitcherStats(stats, loser, bottomInning);

                            walkStats.inc("pit_int_walks");
                            walkStats.inc("pit_walks");
                            walkStats.inc("pit_bf");
                            walkStats.inc("pit_" + (maxPitches - 1) + "" + before_update.strikes + "_negative");
                            setPitchesPerPlaterAppearance(walkStats, numAtBat);
                            if ( ballThrown == false)
                            {
                                for (int ball = before_update.balls; ball < maxPitches; ball++)
                                    walkStats.inc("pit_" + ball + "" + before_update.strikes + "_count");
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                    pitcherStats.inc("pit_first_balls");
                            }
                            if ( batterAtBat.size() == 1)
                                walkStats.inc("pit_leadoff_walk");
                            if ( firstStrike == true)
                                walkStats.inc("pit_first_strike_walk");
                            loser = null;
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("CI"))
                        {
                            // Interference is stored over any earlier status, so the batter never
                            // yields an earned run.
                            pitcherStats.erCalcDict.put("" + runnerIndex, "INTERFERENCE");

                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                // This applies only when the bases were loaded before the pitch.
                                // The runner from third is forced home.
                                if ( before_update.lineupPosOnFirst != 0 && before_update.lineupPosOnSecond != 0 && before_update.lineupPosOnThird != 0) {
                                    pitcherStats.erCalcPotentialERBasesLoaded = true;
                                    // Runner keys are the base's lineup position minus one.
                                    // Example: lineupPosOnThird 5 gives key "4". An empty base
                                    // (position 0) gives "-1".
                                    String thirdKey = "" + (before_update.lineupPosOnThird - 1);
                                    if (((outs + pitcher.erCalcErrorOuts) < 3) && (pitcher.erCalcDict.get(thirdKey) != null)
                                            && pitcher.erCalcDict.get(thirdKey).equalsIgnoreCase("OK")) {
                                        // The forced runner is marked CIADVANCE so that, when he
                                        // scores, he is not taken as an OK runner a second time.
                                        // For the pitcher who had him as OK, he becomes one
                                        // potential earned run.
                                        pitcherStats.erCalcDict.put(thirdKey, "CIADVANCE");
                                        pitcher.erCalcPotentialERs++;
                                        addPotential(bottomInning, before_update.inning, (before_update.lineupPosOnThird - 1));
                                    }
                                }
                            }

                            pitcherStats.inc("pit_ci");
                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_neutral");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_ci");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("E"))
                        {
                            pitcherStats.erCalcDict.put("" + runnerIndex, "OUT");
                            // The batter reached on an error. Every pitcher already in this
                            // half-inning gets one error out, so later runs are judged as if that
                            // out had been made. Example: with 2 outs and 1 error out, no further
                            // run is earned for those pitchers. A pitcher who enters later does
                            // not get this extra out.
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++)
                                listOfPitchers.get(ndx).erCalcErrorOuts++;

                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_positive");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_error");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("AE"))
                        {
                            pitcherStats.erCalcDict.put("" + runnerIndex, "OUT");
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++)
                                listOfPitchers.get(ndx).erCalcErrorOuts++;
                        }
                        else if (type.equalsIgnoreCase("Kc") || type.equalsIgnoreCase("Ks") ||
                                type.equalsIgnoreCase("DRTO") || type.equalsIgnoreCase("DRTS") ||
                                type.equalsIgnoreCase("DTRS") || type.equalsIgnoreCase("WPS"))
                        {
                            // Strikeouts: the strikes still missing from the count are added here
                            boolean strikeoutOnWildPitch = type.equalsIgnoreCase("WPS");
                            // On a DRTS or DTRS the batter reaches base through an error: there is
                            // no out, and every pitcher gets one error out.
                            if (type.equalsIgnoreCase("DRTS") || type.equalsIgnoreCase("DTRS"))
                            {
                                pitcherStats.erCalcDict.put("" + runnerIndex, "OUT");
                                for (int ndx = 0; ndx < listOfPitchers.size(); ndx++)
                                    listOfPitchers.get(ndx).erCalcErrorOuts++;
                            }
                            else if (strikeoutOnWildPitch)
                            {
                                // On a WPS the batter reaches cleanly (OK) and there is no out.
                                // The wild pitch is charged below.
                                if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                                    pitcherStats.erCalcDict.put("" + runnerIndex, "OK");
                            }
                            else
                            {
                                outs++;
                                pitcherStats.inc("pit_outs");
                            }

                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_strikeouts");
                            // Kc and Ks fix the kind of strikeout. Other types follow whether an S
                            // or Sc earlier in this update was a called strike.
                            if (type.equalsIgnoreCase("Kc"))
                                pitcherStats.inc("pit_strikeouts_looking");
                            else if (type.equalsIgnoreCase("Ks"))
                                pitcherStats.inc("pit_strikeouts_swinging");
                            else if (strikeLooking)
                                pitcherStats.inc("pit_strikeouts_looking");
                            else
                                pitcherStats.inc("pit_strikeouts_swinging");

                            int lastStrike = maxStrikeouts - 1;
                            // The positive outcome is filed under the last-strike count. Example:
                            // 2 balls with 3 strikes per out gives pit_22_positive.
                            pitcherStats.inc("pit_" + before_update.balls + "" + lastStrike + "_positive");
                            // A strikeout supplies the strikes still missing, the same way a walk
                            // supplies balls. With getStrikesPerOut() 3, from 2 strikes with an S
                            // event already counted this update, 2 - 2 = 0 are added. From 2
                            // strikes without one, 3 - 2 = 1. From 0 strikes without one, 3 - 0 =
                            // 3.
                            int strikesAdded = (strikeThrown ? lastStrike : maxStrikeouts) - before_update.strikes;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat + strikesAdded);
                            pitcherStats.add("pit_strikes", strikesAdded);

                            if ( strikeThrown == false)
                            {
                                // Every count passed on the way to the strikeout gets a count hit
                                // and a strike hit. Example from 1-1 with 3 strikes per out:
                                // pit_11_* and pit_12_*.
                                for (int strike = before_update.strikes; strike < maxStrikeouts; strike++)
                                {
                                    pitcherStats.inc("pit_" + before_update.balls + "" + strike + "_strike");
                                    pitcherStats.inc("pit_" + before_update.balls + "" + strike + "_count");
                                }
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                            }

                            // A WPS is charged as a wild pitch and not as a leadoff or
                            // first-strike strikeout. Every other strikeout type gets those.
                            if (strikeoutOnWildPitch)
                                wildPitch = true;
                            else
                            {
                                if ( batterAtBat.size() == 1)
                                    pitcherStats.inc("pit_leadoff_strikeout");
                                if ( firstStrike == true)
                                    pitcherStats.inc("pit_first_strike_strikeout");
                            }
                            pitchWasStrike = true;
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("FC"))
                        {
                            if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                                pitcherStats.erCalcDict.put("" + runnerIndex, "OK");

                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_positive");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_hit");
                            // Remembered so a later FOR or TOR event in this same update can move
                            // the out runner's status onto this batter.
                            fcRunner = runnerIndex;
                            fielderChoice = true;
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("SACBT"))
                        {
                            // A sacrifice bunt out counts as both an out and a ground out.
                            outs++;
                            pitcherStats.inc("pit_outs");
                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_scb");
                            pitcherStats.inc("pit_ground_outs");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_neutral");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_field_out");
                            if ( firstStrike == true)
                                pitcherStats.inc("pit_first_strike_field_out");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("SACBTS"))
                        {
                            // A SACBTS lets the batter reach cleanly, and, like a hit, it turns
                            // all potential earned runs into earned runs.
                            if (pitcherStats.erCalcDict.get("" + runnerIndex) == null)
                                pitcherStats.erCalcDict.put("" + runnerIndex, "OK");

                            // Turn all Potential Earned Runs into Earned Runs.
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                if ((outs + pitcher.erCalcErrorOuts) < 3) {
                                    pitcher.erCalcPotentialERBasesLoaded = false;
                                    pitcher.add("pit_er", pitcher.erCalcPotentialERs);
                                    pitcher.erCalcPotentialERs = 0;
                                    turnPotentialIntoEarnedRuns(4);
                                }
                            }

                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_scb");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_neutral");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_hit");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("SACBTSE"))
                        {
                            // A SACBTSE lets the batter reach through an error: he is marked OUT
                            // and every pitcher gets one error out.
                            pitcherStats.erCalcDict.put("" + runnerIndex, "OUT");
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++)
                                listOfPitchers.get(ndx).erCalcErrorOuts++;

                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_scb");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_neutral");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_hit");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("SF"))
                        {
                            outs++;
                            pitcherStats.inc("pit_outs");
                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_scf");
                            pitcherStats.inc("pit_air_outs");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_neutral");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_field_out");
                            if ( firstStrike == true)
                                pitcherStats.inc("pit_first_strike_field_out");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("SFE"))
                        {
                            // An SFE is handled like an error: the batter is marked OUT and every
                            // pitcher gets one error out.
                            pitcherStats.erCalcDict.put("" + runnerIndex, "OUT");
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++)
                                listOfPitchers.get(ndx).erCalcErrorOuts++;

                            pitcherStats.inc("pit_bf");
                            pitcherStats.inc("pit_scf");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_neutral");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_error");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("G") || type.equalsIgnoreCase("BTO") ||
                                type.equalsIgnoreCase("FO") || type.equalsIgnoreCase("LD") ||
                                type.equalsIgnoreCase("IF"))
                        {
                            // G and BTO count as ground outs, and FO, LD and IF as air outs.
                            outs++;
                            pitcherStats.inc("pit_outs");
                            pitcherStats.inc("pit_bf");
                            if (type.equalsIgnoreCase("G") || type.equalsIgnoreCase("BTO"))
                                pitcherStats.inc("pit_ground_outs");
                            else
                                pitcherStats.inc("pit_air_outs");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_positive");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_field_out");
                            if ( firstStrike == true)
                                pitcherStats.inc("pit_first_strike_field_out");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("HBB") || type.equalsIgnoreCase("RI") ||
                                type.equalsIgnoreCase("LBP") || type.equalsIgnoreCase("XHR") ||
                                type.equalsIgnoreCase("FANINT") || type.equalsIgnoreCase("BOTHEROUT") ||
                                type.equalsIgnoreCase("THRBAT") || type.equalsIgnoreCase("OUTOFBOX") ||
                                type.equalsIgnoreCase("OFFINT") || type.equalsIgnoreCase("OUTOFORDER"))
                        {
                            // Each of these types is a batter out charged as a batter faced.
                            outs++;
                            pitcherStats.inc("pit_outs");
                            pitcherStats.inc("pit_bf");
                            // Interference and batting out of order are not counted as a strike thrown
                            if (!type.equalsIgnoreCase("OFFINT") && !type.equalsIgnoreCase("OUTOFORDER"))
                                pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_strike");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_count");
                            pitcherStats.inc("pit_" + before_update.balls + "" + before_update.strikes + "_neutral");
                            numAtBat++;
                            setPitchesPerPlaterAppearance(pitcherStats, numAtBat);

                            if ( strikeThrown == false)
                            {
                                if (before_update.strikes == maxStrikes && before_update.balls == maxBalls)
                                {
                                    pitcherStats.inc("pit_first_strikes");
                                    firstStrike = true;
                                }
                                pitcherStats.inc("pit_strikes");
                                pitchWasStrike = true;
                            }
                            if ( batterAtBat.size() == 1)
                                pitcherStats.inc("pit_leadoff_field_out");
                            if ( firstStrike == true)
                                pitcherStats.inc("pit_first_strike_field_out");
                            numAtBat = 0;
                        }
                        else if (type.equalsIgnoreCase("BK"))
                        {
                            pitcherStats.inc("pit_balks");
                        }
                        else if (type.equalsIgnoreCase("IP"))
                        {
                            // Balls after an illegal pitch are not counted
                            pitcherStats.inc("pit_balks");
                            illegalPitch = true;
                        }
                        else if (type.equalsIgnoreCase("FOR"))
                        {
                            String runnerStatus = pitcherStats.erCalcDict.get("" + runnerIndex);
                            // When a fielder's choice in this update put out a runner who had
                            // reached on an error, the batter who reached on that play takes over
                            // the OUT status.
                            if (fielderChoice && runnerStatus != null && runnerStatus.equalsIgnoreCase("OUT"))
                                pitcherStats.erCalcDict.put("" + fcRunner, "OUT");

                            // Runners of the previous update, then the batter
                            UpdateRecord lastUpdate = updateList.get(ur_ndx - 1);
                            ArrayList<String> runnerKeys = new ArrayList<String>();
                            runnerKeys.add("" + (lastUpdate.lineupPosOnThird - 1));
                            runnerKeys.add("" + (lastUpdate.lineupPosOnSecond - 1));
                            runnerKeys.add("" + (lastUpdate.lineupPosOnFirst - 1));
                            runnerKeys.add("" + ((bottomInning ? lastUpdate.visitorLineupPosAtBat : lastUpdate.homeLineupPosAtBat) - 1));

                            // The runner put out hands his status over to a runner of a later pitcher
                            int runner = runnerIndex;
                            // A runner put out here hands his place in each pitcher's earned-run
                            // record to a runner of a later pitcher. Pitchers are walked in the
                            // order they appeared this half-inning. Only pitchers below the
                            // three-out limit who hold the runner as OK or OUT take part. Example:
                            // pitcher A left lineup key "2" on first, and reliever B's batter "5"
                            // forces him out. A then drops "2" and takes "5" with A's status, and
                            // B drops "5", so A stays charged with a runner on base.
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                String status = pitcher.erCalcDict.get("" + runner);
                                if ((outs + pitcher.erCalcErrorOuts) < 3 && status != null
                                        && (status.equalsIgnoreCase("OK") || status.equalsIgnoreCase("OUT"))) {
                                    pitcher.erCalcDict.remove("" + runner);
                                    // The search for a replacement starts at the pitcher after the
                                    // one who lost the runner. Candidates are the previous
                                    // update's runners on third, second and first, then the
                                    // batter, so the lead-most runner is taken first.
                                    ndx++;
                                    boolean found = false;
                                    while (ndx < listOfPitchers.size()) {
                                        PlayerStats nextPitcher = listOfPitchers.get(ndx);
                                        for (int key_ndx = 0; key_ndx < runnerKeys.size(); key_ndx++) {
                                            String nextStatus = nextPitcher.erCalcDict.get(runnerKeys.get(key_ndx));
                                            if (nextStatus != null && (nextStatus.equalsIgnoreCase("OK") || nextStatus.equalsIgnoreCase("OUT"))) {
                                                // The replacement keeps the status of the runner who
                                                // was put out, not his own. A runner who reached on
                                                // an error is still treated as such for this
                                                // pitcher.
                                                pitcher.erCalcDict.put(runnerKeys.get(key_ndx), status);
                                                if (status.equalsIgnoreCase("OUT"))
                                                    pitcher.erCalcErrorOuts--;
                                                runner = Integer.parseInt(runnerKeys.get(key_ndx));
                                                nextPitcher.erCalcDict.remove("" + runner);
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (found)
                                            break;
                                        ndx++;
                                    }
                                    // This undoes the for-loop's increment, so the scan resumes at
                                    // the pitcher who just gave up a runner. He may in turn need a
                                    // replacement for the runner now named by runner. When no
                                    // replacement is found, ndx ends at the list size and the loop
                                    // stops.
                                    ndx--;
                                }
                            }

                            outs++;
                            pitcherStats.inc("pit_outs");
                            if (fielderChoice)
                                pitcherStats.inc("pit_ground_outs");
                        }
                        else if (type.equalsIgnoreCase("TOR"))
                        {
                            String runnerStatus = pitcherStats.erCalcDict.get("" + runnerIndex);
                            if (fielderChoice && runnerStatus != null && runnerStatus.equalsIgnoreCase("OUT"))
                                pitcherStats.erCalcDict.put("" + fcRunner, "OUT");

                            if (fielderChoice)
                            {
                                // Runners of the previous update, then the batter
                                UpdateRecord lastUpdate = updateList.get(ur_ndx - 1);
                                ArrayList<String> runnerKeys = new ArrayList<String>();
                                runnerKeys.add("" + (lastUpdate.lineupPosOnThird - 1));
                                runnerKeys.add("" + (lastUpdate.lineupPosOnSecond - 1));
                                runnerKeys.add("" + (lastUpdate.lineupPosOnFirst - 1));
                                runnerKeys.add("" + ((bottomInning ? lastUpdate.visitorLineupPosAtBat : lastUpdate.homeLineupPosAtBat) - 1));

                                int runner = runnerIndex;
                                for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                    PlayerStats pitcher = listOfPitchers.get(ndx);
                                    String status = pitcher.erCalcDict.get("" + runner);
                                    if ((outs + pitcher.erCalcErrorOuts) < 3 && status != null
                                            && (status.equalsIgnoreCase("OK") || status.equalsIgnoreCase("OUT"))) {
                                        pitcher.erCalcDict.remove("" + runner);
                                        ndx++;
                                        boolean found = false;
                                        while (ndx < listOfPitchers.size()) {
                                            PlayerStats nextPitcher = listOfPitchers.get(ndx);
                                            for (int key_ndx = 0; key_ndx < runnerKeys.size(); key_ndx++) {
                                                String nextStatus = nextPitcher.erCalcDict.get(runnerKeys.get(key_ndx));
                                                if (nextStatus != null && (nextStatus.equalsIgnoreCase("OK") || nextStatus.equalsIgnoreCase("OUT"))) {
                                                    // Unlike the handover above, the replacement here
                                                    // always gets OK, whatever the status of the runner
                                                    // who was put out.
                                                    pitcher.erCalcDict.put(runnerKeys.get(key_ndx), "OK");
                                                    if (status.equalsIgnoreCase("OUT"))
                                                        pitcher.erCalcErrorOuts--;
                                                    runner = Integer.parseInt(runnerKeys.get(key_ndx));
                                                    nextPitcher.erCalcDict.remove("" + runner);
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            if (found)
                                                break;
                                            ndx++;
                                        }
                                        ndx--;
                                    }
                                }
                            }
                            else
                                removePotentialOuts(listOfPitchers, runnerIndex);

                            outs++;
                            pitcherStats.inc("pit_outs");
                            if (fielderChoice)
                                pitcherStats.inc("pit_ground_outs");
                        }
                        else if (type.equalsIgnoreCase("RIR") || type.equalsIgnoreCase("ROFFINT") ||
                                type.equalsIgnoreCase("PASSRUN") || type.equalsIgnoreCase("HESITATE") ||
                                type.equalsIgnoreCase("ROTHEROUT") || type.equalsIgnoreCase("HBBR") ||
                                type.equalsIgnoreCase("CS") || type.equalsIgnoreCase("PK") ||
                                type.equalsIgnoreCase("MISS") || type.equalsIgnoreCase("LBPR") ||
                                type.equalsIgnoreCase("LBER"))
                        {
                            // A pickoff counts for the pitcher only when the first fielder in the
                            // dash-separated play is position 1. Example: "1-3" counts and "2-6"
                            // does not.
                            if ( type.equalsIgnoreCase("PK") && event.fieldingTeamAction.length() != 0)
                            {
                                parts2 = event.fieldingTeamAction.split("-");
                                if (( parts2.length > 0) &&
                                        (parts2[0].equalsIgnoreCase("1")) &&
                                        (pitcherStats != null))
                                {
                                    pitcherStats.inc("pit_pick_success");
                                }
                            }
                            // Runner outs also go through removePotentialOuts with the runner put
                            // out.
                            removePotentialOuts(listOfPitchers, runnerIndex);
                            outs++;
                            pitcherStats.inc("pit_outs");
                        }
                        else if (type.equalsIgnoreCase("SKIPOUT"))
                        {
                            // This out counts toward the inning's outs only. No batter faced is
                            // recorded.
                            outs++;
                            pitcherStats.inc("pit_outs");
                        }
                        else if (type.equalsIgnoreCase("FCR"))
                        {
                            // Runners of the previous update, then the batter
                            UpdateRecord lastUpdate = updateList.get(ur_ndx - 1);
                            ArrayList<String> runnerKeys = new ArrayList<String>();
                            runnerKeys.add("" + (lastUpdate.lineupPosOnThird - 1));
                            runnerKeys.add("" + (lastUpdate.lineupPosOnSecond - 1));
                            runnerKeys.add("" + (lastUpdate.lineupPosOnFirst - 1));
                            runnerKeys.add("" + ((bottomInning ? lastUpdate.visitorLineupPosAtBat : lastUpdate.homeLineupPosAtBat) - 1));

                            int runner = runnerIndex;
                            for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                PlayerStats pitcher = listOfPitchers.get(ndx);
                                // Only runners recorded as OK are handed over here. The later
                                // pitcher keeps his own entry for the replacement runner.
                                if ((outs + pitcher.erCalcErrorOuts) < 3 && pitcher.erCalcDict.get("" + runner) != null) {
                                    if (pitcher.erCalcDict.get("" + runner).equalsIgnoreCase("OK")) {
                                        pitcher.erCalcDict.remove("" + runner);
                                        ndx++;
                                        boolean found = false;
                                        while (ndx < listOfPitchers.size()) {
                                            PlayerStats nextPitcher = listOfPitchers.get(ndx);
                                            for (int key_ndx = 0; key_ndx < runnerKeys.size(); key_ndx++) {
                                                if (nextPitcher.erCalcDict.get(runnerKeys.get(key_ndx)) != null
                                                        && nextPitcher.erCalcDict.get(runnerKeys.get(key_ndx)).equalsIgnoreCase("OK")) {
                                                    pitcher.erCalcDict.put(runnerKeys.get(key_ndx), "OK");
                                                    runner = Integer.parseInt(runnerKeys.get(key_ndx));
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            if (found)
                                                break;
                                            ndx++;
                                        }
                                        ndx--;
                                    }
                                }
                            }
                            outs++;
                            pitcherStats.inc("pit_outs");
                        }
                        else if (type.equalsIgnoreCase("SB") || type.equalsIgnoreCase("WP") ||
                                type.equalsIgnoreCase("ADV") || type.equalsIgnoreCase("HLD") ||
                                type.equalsIgnoreCase("OTT") || type.equalsIgnoreCase("PKA") ||
                                type.equalsIgnoreCase("DI") || type.equalsIgnoreCase("OOP"))
                        {
                            // A failed pickoff is charged the same way: position 1 must come first
                            // in the play.
                            if ( type.equalsIgnoreCase("PKA") && event.fieldingTeamAction.length() != 0)
                            {
                                parts2 = event.fieldingTeamAction.split("-");
                                if (( parts2.length > 0) &&
                                        (parts2[0].equalsIgnoreCase("1")) &&
                                        (pitcherStats != null))
                                {
                                    pitcherStats.inc("pit_pick_failed");
                                }
                            }

                            // The runner reached home
                            if (runnerBase == 4)
                            {
                                for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                    PlayerStats pitcher = listOfPitchers.get(ndx);
                                    if (pitcher.erCalcDict.get("" + runnerIndex) != null) {
                                        pitcher.inc("pit_runs");
                                        boolean earnedRunScored = false;
                                        // Every pitcher who holds this runner is charged the run.
                                        // It is earned only if the runner is still OK for that
                                        // pitcher and the pitcher is below the three-out limit.
                                        if (((outs + pitcher.erCalcErrorOuts) < 3) && (pitcher.erCalcDict.get("" + runnerIndex).equalsIgnoreCase("OK"))) {
                                            pitcher.inc("pit_er");
                                            earnedRunScored = true;
                                        }
                                        trackEarnedRun(getRunKey(bottomInning, update.inning, runnerIndex), earnedRunScored);
                                        // The runner is dropped so a later event cannot score him
                                        // a second time.
                                        pitcher.erCalcDict.remove("" + runnerIndex);
                                    }
                                }
                                if (batCountRecord.get("" + runnerIndex) != null)
                                {
                                    pitcherStats.inc("pit_inherited_runners_scored");
                                    batCountRecord.remove("" + runnerIndex);
                                }
                            }

                            if (type.equalsIgnoreCase("WP"))
                                wildPitch = true;
                        }
                        else if (type.equalsIgnoreCase("SE") || type.equalsIgnoreCase("CSERR") ||
                                type.equalsIgnoreCase("PB") || type.equalsIgnoreCase("DEFINT"))
                        {
                            if (type.equalsIgnoreCase("SE") || type.equalsIgnoreCase("CSERR"))
                            {
                                // A CSERR always counts as an error out. An SE counts only when
                                // isEROut accepts its fielding action.
                                if (type.equalsIgnoreCase("CSERR") || isEROut(event.fieldingTeamAction))
                                {
                                    for (int ndx = 0; ndx < listOfPitchers.size(); ndx++)
                                        listOfPitchers.get(ndx).erCalcErrorOuts++;
                                }
                                if (type.equalsIgnoreCase("CSERR") || isEROut(event.fieldingTeamAction))
                                {
                                    for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                        PlayerStats pitcher = listOfPitchers.get(ndx);
                                        // Only pitchers who already hold the runner switch him to
                                        // OUT. Pitchers without an entry are left alone.
                                        if (pitcher.erCalcDict.get("" + runnerIndex) != null)
                                            pitcher.erCalcDict.put("" + runnerIndex, "OUT");
                                    }
                                }
                            }

                            // The runner reached home, the run is only a potential earned run
                            if (runnerBase == 4)
                            {
                                for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                                    PlayerStats pitcher = listOfPitchers.get(ndx);
                                    int runnersOnBase = 0;
                                    if (update.lineupPosOnFirst != 0)
                                        runnersOnBase++;
                                    if (update.lineupPosOnSecond != 0)
                                        runnersOnBase++;
                                    if (update.lineupPosOnThird != 0)
                                        runnersOnBase++;
                                    // Two or more runners still on base after this update mark the
                                    // current pitcher as having the bases loaded. Forced runs can
                                    // then settle his potential earned runs.
                                    if (runnersOnBase >= 2)
                                        pitcherStats.erCalcPotentialERBasesLoaded = true;

                                    if (pitcher.erCalcDict.get("" + runnerIndex) != null) {
                                        pitcher.inc("pit_runs");
                                        if (((outs + pitcher.erCalcErrorOuts) < 3) && (pitcher.erCalcDict.get("" + runnerIndex).equalsIgnoreCase("OK"))) {
                                            // A run that scores on these plays is charged to the
                                            // pitcher but held as potential earned. It becomes
                                            // earned on a later hit, home run or SACBTS, or one at
                                            // a time on a bases-loaded BB, IW or HBP. If the
                                            // half-inning ends first, it is dropped.
                                            pitcher.erCalcPotentialERs++;
                                            addPotential(bottomInning, before_update.inning, runnerIndex);
                                        }
                                        pitcher.erCalcDict.remove("" + runnerIndex);
                                    }
                                }
                                if (batCountRecord.get("" + runnerIndex) != null)
                                {
                                    pitcherStats.inc("pit_inherited_runners_scored");
                                    batCountRecord.remove("" + runnerIndex);
                                }
                            }
                        }
                    }
                }
            }

            // Count the strike by pitch type
            if (pitchWasStrike && pitchType != 0)
            {
                // Strikes by pitch type use the same grouping as the pitch counts above. Types 30
                // and 0 are never counted.
                if (pitchType == 1 || pitchType == 31)
                    pitcherStats.inc("pit_fastballs_strike");
                else if (pitchType == 2 || pitchType == 32)
                    pitcherStats.inc("pit_changes_strike");
                else if (pitchType == 3)
                    pitcherStats.inc("pit_sliders_strike");
                else if (pitchType == 4 || pitchType == 34)
                    pitcherStats.inc("pit_curves_strike");
                else if (pitchType == 5)
                    pitcherStats.inc("pit_cutters_strike");
                else if (pitchType == 6)
                    pitcherStats.inc("pit_knuckle_strike");
                else if (pitchType == 7)
                    pitcherStats.inc("pit_splitter_strike");
                else if (pitchType == 99 || pitchType == 8 || pitchType == 38)
                    pitcherStats.inc("pit_other_strike");
                else if (pitchType == 33)
                    pitcherStats.inc("pit_dropball_strike");
                else if (pitchType == 35)
                    pitcherStats.inc("pit_riseball_strike");
                else if (pitchType == 36)
                    pitcherStats.inc("pit_dropcurve_strike");
                else if (pitchType == 37)
                    pitcherStats.inc("pit_screwball_strike");
            }

            // The mound pitcher is looked up again after the events, so a SUB in this update moves
            // the half-inning summary and the wild pitch onto the new pitcher.
            PlayerStats inningPitcherStats = pitcherStats;
            if (ur_ndx > 0)
            {
                if (updateList.get(ur_ndx - 1).topInning == 0) {
                    key = homePitcher;
                    bottomInning = true;
                }
                else {
                    key = visitorPitcher;
                    bottomInning = false;
                }
                inningPitcherStats = getCurrentPitcherStats(stats, key, bottomInning);

                // Half-inning is over: summarize the pitchers
                if (before_update.topInning != update.topInning || gameOver)
                {
                    // Runners left on base come from the last update before the switch and go to
                    // the pitcher who was on the mound.
                    if (before_update.lineupPosOnFirst != 0)
                        inningPitcherStats.inc("pit_lob");
                    if (before_update.lineupPosOnSecond != 0)
                        inningPitcherStats.inc("pit_lob");
                    if (before_update.lineupPosOnThird != 0)
                        inningPitcherStats.inc("pit_lob");

                    // Index of the half-inning in p_outPlaysByBatter: two slots per inning plus
                    // topInning. Example: inning 1 with topInning 0 gives 0, and inning 3 with
                    // topInning 1 gives 5.
                    int halfInning = (before_update.inning - 1) * 2 + before_update.topInning;
                    ArrayList<HashMap<String, String>> inningPitchers = new ArrayList<HashMap<String, String>>();
                    if ( p_outPlaysByBatter != null)
                    {
                        try {
                            // The list is attached before it is filled, so rows added below show
                            // up in the caller's map. A missing slot, or a null map at that index,
                            // is skipped by the catch and the summary still runs.
                            p_outPlaysByBatter.get(halfInning).put("pitchers", inningPitchers);
                        } catch (Exception e) {}
                    }

                    for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                        PlayerStats pitcher = listOfPitchers.get(ndx);
                        String guid = pitcher.playerGameGuid;
                        // A placeholder pitcher has no guid. He is keyed by the side that was
                        // pitching, so snapshots of the two placeholders stay apart.
                        if (guid == null)
                        {
                            if (before_update.topInning == 0)
                                guid = "Unknown Home";
                            else
                                guid = "Unknown Visitor";
                        }

                        HashMap<String, String> lastCounts = pitcherCounts.get(guid);
                        int lastBalls = 0;
                        int lastStrikes = 0;
                        int lastEr = 0;
                        if (lastCounts != null)
                        {
                            int ballsCurrent;
                            try {
                                ballsCurrent = Integer.parseInt(lastCounts.get("ballsCurrent"));
                            } catch (Exception e) {
                                ballsCurrent = 0;
                            }
                            int strikesCurrent;
                            try {
                                strikesCurrent = Integer.parseInt(lastCounts.get("strikessCurrent"));
                            } catch (Exception e) {
                                strikesCurrent = 0;
                            }
                            // Skip a pitcher whose counts match the stored ones
                            if (ballsCurrent == pitcher.getIntVal("pit_balls") && strikesCurrent == pitcher.getIntVal("pit_strikes"))
                                continue;

                            try {
                                lastBalls = Integer.parseInt(lastCounts.get("ballsCurrent"));
                            } catch (Exception e) {
                                lastBalls = 0;
                            }
                            try {
                                lastStrikes = Integer.parseInt(lastCounts.get("strikesCurrent"));
                            } catch (Exception e) {
                                lastStrikes = 0;
                            }
                            try {
                                lastEr = Integer.parseInt(lastCounts.get("erCurrent"));
                            } catch (Exception e) {
                                lastEr = 0;
                            }
                        }

                        HashMap<String, String> row = new HashMap<String, String>();
                        int ballsNow = pitcher.getIntVal("pit_balls");
                        int strikesNow = pitcher.getIntVal("pit_strikes");
                        // A row is made only when the pitcher's balls or strikes rose since his
                        // last row. Each row shows the change and, in brackets, the running total.
                        // Example: last row at 10 balls and 20 strikes, now 14 and 27, gives "4
                        // (14) b", "7 (27) s" and "11 (41) t".
                        if (ballsNow - lastBalls > 0 || strikesNow - lastStrikes > 0)
                        {
                            inningPitchers.add(row);
                            // The row becomes this pitcher's snapshot, and the next half-inning's
                            // change is measured from it.
                            pitcherCounts.put(guid, row);
                            int erNow = pitcher.getIntVal("pit_er");
                            row.put("ballsCurrent", "" + ballsNow);
                            row.put("strikesCurrent", "" + strikesNow);
                            row.put("erCurrent", "" + erNow);
                            // Earned runs in this half-inning only: the current total minus the
                            // total stored in the last snapshot.
                            row.put("er", "" + (erNow - lastEr));
                            row.put("balls", ballsNow - lastBalls + " (" + ballsNow + ") b");
                            row.put("strikes", strikesNow - lastStrikes + " (" + strikesNow + ") s");
                            int inningPitches = strikesNow - lastStrikes + ballsNow - lastBalls;
                            row.put("total", inningPitches + " (" + (strikesNow + ballsNow) + ") t");

                            // Number of pitches thrown in the inning
                            if (inningPitches >= 3 && inningPitches <= 15)
                                pitcher.inc("pit_" + inningPitches);
                            // Per-half-inning pitch totals from 3 to 15 each have their own
                            // counter, such as pit_11. Anything above 15 goes to pit_16, and fewer
                            // than 3 is not counted.
                            if (inningPitches > 15)
                                pitcher.inc("pit_16");

                            if (pitcher.playerGameGuid == null)
                            {
                                row.put("player_name", "Unknown");
                            }
                            else
                            {
                                PlayerGameRecord player = visitorTeam.getPlayerByGuid(pitcher.playerGameGuid);
                                if (player == null)
                                    player = homeTeam.getPlayerByGuid(pitcher.playerGameGuid);
                                if (player != null)
                                    row.put("player_name", player.getPlayerNumberName(true));
                            }
                        }
                    }

                    // One pitcher faced only three batters in the inning
                    if (inningPitchers.size() == 1 && batterAtBat.size() == 3)
                        listOfPitchers.get(listOfPitchers.size() - 1).inc("pit_123");

                    // The new half-inning starts with its first batter already listed.
                    // batterAtBat.size() == 1 then marks the leadoff batter, as in the first
                    // update.
                    batterAtBat.clear();
                    String batterKey = "";
                    if ( update.topInning == 0 )
                        batterKey += update.visitorLineupPosAtBat;
                    else
                        batterKey += update.homeLineupPosAtBat;
                    batterAtBat.add(batterKey);
                    // Inherited runners do not carry across half-innings.
                    batCountRecord.clear();
                    firstStrike = false;
                }

                // UpdateRecords - Clear out the potential earned runs when inning changes
                if (updateList.get(ur_ndx - 1).topInning != update.topInning)
                {
                    // All earned-run state is reset and the pitcher list is emptied. The pitcher
                    // for the next half-inning is added again at the start of the next update.
                    for (int ndx = 0; ndx < listOfPitchers.size(); ndx++) {
                        PlayerStats pitcher = listOfPitchers.get(ndx);
                        pitcher.erCalcPotentialERBasesLoaded = false;
                        pitcher.erCalcPotentialERs = 0;
                        pitcher.erCalcErrorOuts = 0;
                        pitcher.erCalcDict.clear();
                    }
                    listOfPitchers.clear();
                    // Cleared on its own because a pitcher brought in during this update is not
                    // yet in the list.
                    inningPitcherStats.erCalcPotentialERBasesLoaded = false;
                    inningPitcherStats.erCalcPotentialERs = 0;
                    inningPitcherStats.erCalcErrorOuts = 0;
                    inningPitcherStats.erCalcDict.clear();
                    m_potentialEarnedRuns.clear();
                    outs = 0;
                }
                pitcherName = key;

                // A new batter came up
                if (update.topInning == 0)
                {
                    // A change in the batting lineup position marks a new batter. The first-strike
                    // flag is tracked per batter.
                    if (update.visitorLineupPosAtBat != before_update.visitorLineupPosAtBat)
                    {
                        batterAtBat.add("" + update.visitorLineupPosAtBat);
                        firstStrike = false;
                    }
                }
                else if (update.homeLineupPosAtBat != before_update.homeLineupPosAtBat)
                {
                    batterAtBat.add("" + update.homeLineupPosAtBat);
                    firstStrike = false;
                }
            }

            // A wild pitch is charged to the pitcher on the mound after this update's changes.
            if (wildPitch)
                inningPitcherStats.inc("pit_wild_pitch");
        }

        lineupPlayers.clear();
        listOfPitchers.clear();
        pitcherCounts.clear();

        // Decisions are applied after the replay. Each name must match a key in the stats map, and
        // a null or unknown name adds nothing.
        PlayerStats ps = stats.get(pitcherWin);
        if ( ps != null)
            ps.inc("pit_win");
        ps = stats.get(pitcherLose);
        if ( ps != null)
            ps.inc("pit_loss");
        ps = stats.get(pitcherSave);
        if ( ps != null)
            ps.inc("pit_save");

        return stats;
    }

}
