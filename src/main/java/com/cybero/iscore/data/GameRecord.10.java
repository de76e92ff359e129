package com.cybero.iscore.data;
import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A game's update history and both teams' records. getBattingStats rebuilds batting stats by
 * replaying the updates.
 */
public class GameRecord extends LeagueMember implements Utility.ExportListener {

    /**
     * Index 0 is the opening update carrying lineups and substitutions. Each later entry is one
     * step of the game.
     */
    ArrayList<UpdateRecord> updateList;
    /**
     * This is the last update replayed, inclusive. It must be below updateList.size().
     */
    int currentUpdateIndex;

    public TeamGameRecord homeTeam;
    public TeamGameRecord visitorTeam;
    /**
     * These swing kinds are passed with the pitch zone to addPlateDisciplineStat.
     */
    private int NO_SWING = 0;
    private int SWING = 1;
    private int CONTACT = 2;

    /**
     * Replays updates up to currentUpdateIndex and adds batting totals into the caller's lists and
     * maps without clearing them first. homeBatters and visitorBatters end up as lineup order by
     * name, and the stat maps are keyed by name. Returns false, with nothing added, when there are
     * no updates or the first update is null; returns true otherwise.
     */
    public boolean getBattingStats(ArrayList<String> homeBatters, ArrayList<String> visitorBatters, HashMap<String, PlayerStats> homeStats, HashMap<String, PlayerStats> visitorStats) {
        // These values top up the closing pitch of a walk or strikeout to a full count.
        int ballsPerWalk = getBallPerWalk();
        int strikesPerOut = getStrikesPerOut();

        // An empty update list leaves every output argument untouched.
        if (updateList.size() == 0) {
            return false;
        }

        // Maps a 1-based lineup position (as a string) to a courtesy runner's name. It is rebuilt
        // for each update and cleared before returning.
        HashMap<String, String> courtesyRunnerMap = new HashMap<String, String>();

        UpdateRecord u = updateList.get(0);

        if (u == null) {
            return false;
        }

        // This holds the QAB1 to QAB3 flags of the at-bat in progress.
        HashMap<String, String> currentAB = new HashMap<String, String>();
        initQAB(currentAB);

        // Cleared once a lineup lists a player who is not a starter
        boolean homeAllStarters = true;
        boolean visitorAllStarters = true;

        if (u.eventList != null) {
            for (int j = 0; j < u.eventList.size(); j++) {
                EventRecord event = u.eventList.get(j);

                // The result of this check is not used
                event.type.equalsIgnoreCase("GS");

                if (event.type.equalsIgnoreCase("LINEUP")) {
                    ArrayList<String> pending = new ArrayList<String>();
                    // Each lineup entry is "guid:name:number:position:starter:abbPos". An entry
                    // with fewer than six ':' fields, or non-numeric number fields, throws.
                    String[] homePlayerParts = homeTeam.getLineupAsString(true).split(",");

                    if (homeTeam.lineup.size() > 0) {
                        for (int i = 0; i < homePlayerParts.length; i++) {
                            String player = homePlayerParts[i];
                            String[] subParts = player.split(":");

                            String guid = (String) subParts[0];
                            String name = (String) subParts[1];
                            int playerNumber = Integer.parseInt(subParts[2]);
                            int position = Integer.parseInt(subParts[3]);
                            int isStarter = Integer.parseInt(subParts[4]);
                            int isStart = 0;

                            // Starter codes 1 and 2 both count as starting and give bat_games 1.
                            // Every other code is bench.
                            if (isStarter == 1 || Integer.parseInt(subParts[4]) == 2) {
                                isStart = 1;
                            }

                            if (isStart == 0) {
                                homeAllStarters = false;
                            }

                            String abbPos = subParts[5];

                            // Starters are added in lineup order and the bench names go after
                            // them. Lineup position n then matches index n - 1 for starters, which
                            // every later lookup relies on.
                            if (isStart != 0) {
                                homeBatters.add(name);
                            } else {
                                pending.add(name);
                            }

                            PlayerStats s = PlayerStats.createEmptyStats(abbPos);
                            s.setVal("player_guid", guid);
                            s.setVal("player_number", playerNumber);
                            s.setVal("bat_games", isStart);

                            // Stats are keyed by name, so two players with the same name share one
                            // entry, and the last one parsed wins.
                            homeStats.put(name, s);
                        }
                    }

                    // Bench players follow all starters, so a substitution into a batting slot can
                    // overwrite them by index.
                    for (int i = 0; i < pending.size(); i++) {
                        homeBatters.add((String) pending.get(i));
                    }
                    pending.clear();

                    if (visitorTeam.lineup.size() > 0) {
                        String[] visitorPlayerParts = visitorTeam.getLineupAsString(true).split(",");

                        for (int i = 0; i < visitorPlayerParts.length; i++) {
                            String player = visitorPlayerParts[i];
                            String[] subParts = player.split(":");

                            String guid = (String) subParts[0];
                            String name = (String) subParts[1];
                            int playerNumber = Integer.parseInt(subParts[2]);

                            int position = Integer.parseInt(subParts[3]);

                            int isStarter = Integer.parseInt(subParts[4]);
                            int isStart = 0;

                            if (isStarter == 1 || Integer.parseInt(subParts[4]) == 2) {
                                isStart = 1;
                            }

                            if (isStart == 0) {
                                visitorAllStarters = false;
                            }

                            String abbPos = subParts[5];

                            if (isStart != 0) {
                                visitorBatters.add(name);
                            } else {
                                pending.add(name);
                            }

                            PlayerStats s = PlayerStats.createEmptyStats(abbPos);

                            s.setVal("player_guid", guid);
                            s.setVal("player_number", playerNumber);
                            s.setVal("bat_games", isStart);

                            visitorStats.put(name, s);
                        }
                    }

                    for (int i = 0; i < pending.size(); i++) {
                        visitorBatters.add((String) pending.get(i));
                    }
                    pending.clear();
                }

                if (event.type.equalsIgnoreCase("SUB")) {
                    // Opening-update fielders are "name:newPosition:isStart" and runners
                    // "name:newPosition". The fielding list is looked up in homeStats and the
                    // batting list in visitorStats.
                    String[] fielders = event.fieldingTeamAction.split(",");

                    for (int i = 0; i < fielders.length; i++) {
                        String[] subParts = fielders[i].split(":");
                        String name = subParts[0];
                        int newPosition = Integer.parseInt(subParts[1]);
                        int isStart = Integer.parseInt(subParts[2]);

                        if (isStart != 0) {
                            PlayerStats stat = (PlayerStats) homeStats.get(name);

                            stat.setVal("bat_games", 1);
                        }

                        // Slot n - 1 is replaced, or the name is appended when n is past the end.
                        // This happens only for a side whose lineup listed a non-starter.
                        if (!homeAllStarters && newPosition > 0) {
                            if (newPosition <= homeBatters.size()) {
                                homeBatters.set(newPosition - 1, name);
                            } else {
                                homeBatters.add(name);
                            }
                        }
                    }

                    String[] runners = event.battingTeamAction.split(",");

                    for (int i = 0; i < runners.length; i++) {
                        String[] subParts = runners[i].split(":");
                        String name = subParts[0];
                        int newPosition = Integer.parseInt(subParts[1]);

                        if (newPosition != 0) {
                            PlayerStats stat = (PlayerStats) visitorStats.get(name);
                            stat.setVal("bat_games", 1);
                        }

                        if (!visitorAllStarters && newPosition > 0) {
                            if (newPosition <= visitorBatters.size()) {
                                visitorBatters.set(newPosition - 1, name);
                            } else {
                                visitorBatters.add(name);
                            }
                        }
                    }
                }
            }
        }

        boolean gameEnded = false;
        int pitchesInAtBat = 0;
        boolean firstStrike = false;
        boolean firstBall = false;

        // Update 0 holds the opening lineup and is handled above. Updates 1 through
        // currentUpdateIndex inclusive are replayed, each against the one before it, so
        // currentUpdateIndex must be below updateList.size().
        for (int i = 1; i < this.currentUpdateIndex + 1; i++) {
            courtesyRunnerMap.clear();

            UpdateRecord current = (UpdateRecord) this.updateList.get(i);
            int pitchX = current.pitchX;
            int pitchY = current.pitchY;

            // -1: no pitch location, 1: inside the strike zone, 0: outside it
            int zone;
            // A location of exactly (0, 0) is treated as unlocated, even though it lies inside the
            // box. Otherwise the zone is x from -60 to 55 and y from -85 to 75, bounds included.
            if (pitchX == 0 && pitchY == 0) {
                zone = -1;
            } else if (pitchX >= -60 && pitchX <= 55 && pitchY >= -85 && pitchY <= 75) {
                zone = 1;
            } else {
                zone = 0;
            }

            // The previous update supplies the inning half, base runners, balls and strikes in
            // effect while this update's events happened.
            UpdateRecord previous = (UpdateRecord) this.updateList.get(i - 1);

            ArrayList<String> batters;
            HashMap<String, PlayerStats> battingStats;
            ArrayList<String> fielding;
            HashMap<String, PlayerStats> fieldingStats;
            boolean battingAllStarters;
            boolean fieldingAllStarters;

            // The visitors bat in the top of the inning
            if (previous.topInning == 0) {
                batters = visitorBatters;
                battingStats = visitorStats;
                fielding = homeBatters;
                fieldingStats = homeStats;
                battingAllStarters = visitorAllStarters;
                fieldingAllStarters = homeAllStarters;
            } else {
                batters = homeBatters;
                battingStats = homeStats;
                fielding = visitorBatters;
                fieldingStats = visitorStats;
                battingAllStarters = homeAllStarters;
                fieldingAllStarters = visitorAllStarters;
            }

            // courtesyRunners is "lineupPos:name" entries joined by ';'. Each courtesy runner
            // found in the batting team's stats is marked as having played. The map is rebuilt for
            // every update.
            if (previous.courtesyRunners.length() != 0) {
                String[] parts = previous.courtesyRunners.split(";");
                for (int k = 0; k < parts.length; k++) {
                    String[] subParts = parts[k].split(":");
                    String key = subParts[0];
                    String name = subParts[1];

                    courtesyRunnerMap.put(key, name);
                    if (name != null && battingStats.get(name) != null) {
                        PlayerStats s = (PlayerStats) battingStats.get(name);
                        s.setVal("bat_games", 1);
                    }
                }
            }

            // Lineup positions of runners who scored during this update
            ArrayList<String> scoredRunners = new ArrayList<String>();

            // These are also per update and feed the left-on-base and at-bat totals below.
            // runnerOutPos, batterBasePos and doublePlayRunnerPos are 1-based lineup positions,
            // with 0 meaning none.
            int runnersRemoved = 0;
            boolean batterReached = false;
            boolean fieldersChoice = false;
            int runnerOutPos = 0;
            int batterBasePos = 0;
            int doublePlayRunnerPos = 0;

            if (current.eventList != null) {
                // These are per update. A LOC, a pending sacrifice fly, a double play or a called
                // strike never carries into the next update. batterIndex stays -1 until a batter
                // event in this update parses it.
                int batterIndex = -1;
                int hitType = -1;
                int rbiCount = 0;
                int contactQuality = -1;
                boolean locPending = false;
                boolean strikeCounted = false;
                boolean ballCounted = false;
                boolean calledStrike = false;
                boolean doublePlay = false;
                boolean sacFlyPending = false;
                boolean triplePlay = false;
                String doublePlayAction = "";

                for (int j = 0; j < current.eventList.size(); j++) {
                    EventRecord event = current.eventList.get(j);
                    // The player is resolved from each event's battingTeamAction and may be null.
                    // Every stat update below checks for that, except where a branch uses another
                    // lookup.
                    PlayerStats stat = getPlayerStats(event.battingTeamAction, batters, battingStats);

                    // A located ball in play is credited with the event that follows it
                    if (locPending && stat != null) {
                        // hitType 0 to 3 selects ground ball, line drive, popup or fly ball.
                        // contactQuality 0 to 2 selects the _s, _m or _h counter. Values outside
                        // those ranges add nothing.
                        if ((hitType == 0) && (contactQuality == 0)) {
                            stat.inc("bat_ground_balls_s");
                        }
                        if ((hitType == 1) && (contactQuality == 0)) {
                            stat.inc("bat_line_drives_s");
                        }
                        if ((hitType == 2) && (contactQuality == 0)) {
                            stat.inc("bat_popups_s");
                        }
                        if ((hitType == 3) && (contactQuality == 0)) {
                            stat.inc("bat_fly_balls_s");
                        }

                        if ((hitType == 0) && (contactQuality == 1)) {
                            stat.inc("bat_ground_balls_m");
                        }
                        if ((hitType == 1) && (contactQuality == 1)) {
                            stat.inc("bat_line_drives_m");
                        }
                        if ((hitType == 2) && (contactQuality == 1)) {
                            stat.inc("bat_popups_m");
                        }
                        if ((hitType == 3) && (contactQuality == 1)) {
                            stat.inc("bat_fly_balls_m");
                        }

                        if ((hitType == 0) && (contactQuality == 2)) {
                            stat.inc("bat_ground_balls_h");
                        }
                        if ((hitType == 1) && (contactQuality == 2)) {
                            stat.inc("bat_line_drives_h");
                        }
                        if ((hitType == 2) && (contactQuality == 2)) {
                            stat.inc("bat_popups_h");
                        }
                        if ((hitType == 3) && (contactQuality == 2)) {
                            stat.inc("bat_fly_balls_h");
                        }

                        // Medium and hard contact are also marked for the at-bat's QAB record.
                        // Popups (hitType 2) are left out of the per-type flags.
                        if (contactQuality == 1) {
                            setQAB("medium_hit", currentAB);
                        }
                        if (contactQuality == 2) {
                            setQAB("hard_hit", currentAB);
                        }

                        if ((hitType == 0) && (contactQuality == 1)) {
                            setQAB("gb_medium", currentAB);
                        }
                        if ((hitType == 1) && (contactQuality == 1)) {
                            setQAB("ld_medium", currentAB);
                        }
                        if ((hitType == 3) && (contactQuality == 1)) {
                            setQAB("fb_medium", currentAB);
                        }

                        if ((hitType == 0) && (contactQuality == 2)) {
                            setQAB("gb_hard", currentAB);
                        }
                        if ((hitType == 1) && (contactQuality == 2)) {
                            setQAB("ld_hard", currentAB);
                        }
                        if ((hitType == 3) && (contactQuality == 2)) {
                            setQAB("fb_hard", currentAB);
                        }

                        locPending = false;
                    }

                    if (event.type.equalsIgnoreCase("S") || event.type.equalsIgnoreCase("Sc")) {
                        if (stat != null) {
                            stat.inc("bat_strikes_looking");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.NO_SWING, zone);

                        // Only the first pitch of the at-bat sets firstStrike or firstBall. After
                        // that, both stay as they are until the at-bat closes.
                        if (!firstStrike && !firstBall) {
                            firstStrike = true;
                        }
                        strikeCounted = true;
                        calledStrike = true;
                    } else if (event.type.equalsIgnoreCase("Ss")) {
                        if (stat != null) {
                            stat.inc("bat_strikes_swinging");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.SWING, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_swing_strike");
                            }

                            firstStrike = true;
                        }
                        strikeCounted = true;
                    } else if (event.type.equalsIgnoreCase("B")) {
                        if (stat != null) {
                            stat.inc("bat_balls");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.NO_SWING, zone);

                        if (!firstStrike && !firstBall) {
                            firstBall = true;
                        }
                        ballCounted = true;
                    } else if (event.type.equalsIgnoreCase("Bi")) {
                        if (stat != null) {
                            stat.inc("bat_intentional_balls");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.NO_SWING, zone);

                        if (!firstStrike && !firstBall) {
                            firstBall = true;
                        }
                        ballCounted = true;
                    } else if (event.type.equalsIgnoreCase("GE")) {
                        // Game end forces the left-on-base and at-bat closing steps for this
                        // update even though the inning has not changed.
                        gameEnded = true;
                    } else if (event.type.equalsIgnoreCase("F")) {
                        if (stat != null) {
                            stat.inc("bat_foul_balls");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_foul");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("LOC")) {
                        // LOC needs at least four ':' fields: field 2 is the contact quality and
                        // field 3 the hit type. A field that fails to parse keeps the earlier
                        // value in this update, which starts at -1.
                        String[] props = event.battingTeamAction.split(":");
                        if ((props != null) && (props.length > 3)) {
                            try {
                                hitType = Integer.parseInt(props[3]);
                            } catch (Exception ex) {
                            }
                            try {
                                contactQuality = Integer.parseInt(props[2]);
                            } catch (Exception ex) {
                            }
                            // The location is applied when the next event is processed, and only
                            // if that event resolves to a player. Otherwise it stays pending.
                            locPending = true;
                        }
                    } else if (event.type.equalsIgnoreCase("Kc")) {
                        try {
                            // The first field is the batter's 1-based lineup position, stored
                            // 0-based. A parse failure leaves batterIndex unchanged, so a later
                            // lookup may use the previous value or -1.
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_ko_looking");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }

                        if (stat != null) {
                            // The final strike of the strikeout is topped up to strikesPerOut.
                            // Example with strikesPerOut 3 and previous.strikes 2: if an "S" or
                            // "Sc" event in this update already counted a strike, 3 - 1 - 2 = 0 is
                            // added; otherwise 3 - 2 = 1. A count already at strikesPerOut would
                            // add a negative amount.
                            stat.add("bat_strikes_looking", (strikeCounted ? strikesPerOut - 1 : strikesPerOut) - previous.strikes);
                        }
                        // The pitch is counted here only if no strike event in this update counted
                        // it already. Otherwise the strikeout pitch would be counted twice in
                        // pitchesInAtBat and in plate discipline.
                        if (!strikeCounted) {
                            pitchesInAtBat++;
                            addPlateDisciplineStat(stat, this.NO_SWING, zone);
                        }

                        if (!firstStrike && !firstBall) {
                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("Ks")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_ko_swinging");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }

                        if (stat != null) {
                            stat.add("bat_strikes_swinging", (strikeCounted ? strikesPerOut - 1 : strikesPerOut) - previous.strikes);
                        }
                        if (!strikeCounted) {
                            pitchesInAtBat++;
                            addPlateDisciplineStat(stat, this.SWING, zone);
                        }

                        if (!firstStrike && !firstBall) {
                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("BT")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        // A positive batterBasePos marks the batter as on base for the
                        // end-of-half-inning left-on-base count. A home run does not set it.
                        batterBasePos = batterIndex + 1;
                        setQAB("bunt_single", currentAB);
                        setQAB("hit", currentAB);

                        if (stat != null) {
                            stat.inc("bat_bunt_singles");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_hits_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                            setQAB("hit_risp", currentAB);
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_bunt");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("1B")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;
                        setQAB("single", currentAB);
                        setQAB("hit", currentAB);

                        if (stat != null) {
                            stat.inc("bat_1b");
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_hits_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                            setQAB("hit_risp", currentAB);
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_single");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("2B") || event.type.equalsIgnoreCase("GRD")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;
                        setQAB("double", currentAB);
                        setQAB("hit", currentAB);

                        if (stat != null) {
                            stat.inc("bat_2b");
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_hits_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                            setQAB("hit_risp", currentAB);
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_double");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("3B")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;
                        setQAB("triple", currentAB);
                        setQAB("hit", currentAB);

                        if (stat != null) {
                            stat.inc("bat_3b");
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_hits_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                            setQAB("hit_risp", currentAB);
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_triple");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("HR") || event.type.equalsIgnoreCase("IPHR")) {
                        // A home run gives the batter a run and one RBI here. Runners who score on
                        // the same play add theirs through ADV events.
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        setQAB("homerun", currentAB);
                        setQAB("hit", currentAB);
                        setQAB("rbi", currentAB);

                        if (stat != null) {
                            stat.inc("bat_hr");
                        }
                        if (stat != null) {
                            stat.inc("bat_rbi");
                        }
                        if (stat != null) {
                            stat.inc("bat_runs");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_hits_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                            setQAB("hit_risp", currentAB);
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_homerun");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("HBP")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        if (stat != null) {
                            stat.inc("bat_hbp");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_hbp_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }
                        // A hit by pitch is also counted as a ball pitch, and for first-pitch
                        // purposes it counts as a ball.
                        setQAB("hbp", currentAB);

                        if (stat != null) {
                            stat.inc("bat_balls");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.NO_SWING, zone);

                        if (!firstStrike && !firstBall) {
                            firstBall = true;
                        }
                        batterReached = true;
                    } else if ((event.type.equalsIgnoreCase("BB")) || (event.type.equalsIgnoreCase("IW"))) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        if (stat != null) {
                            stat.inc("bat_bb");
                        }
                        // An intentional walk adds to both bat_bb and bat_bbi.
                        if (event.type.equalsIgnoreCase("IW")) {
                            setQAB("int_walk", currentAB);
                            if (stat != null) {
                                stat.inc("bat_bbi");
                            }
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_bb_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }

                        if (event.type.equalsIgnoreCase("BB")) {
                            setQAB("walk", currentAB);
                            if (stat != null) {
                                // Only BB tops up bat_balls; IW does not. Example with
                                // ballsPerWalk 4 and previous.balls 3: with no "B" event in this
                                // update, 4 - 3 = 1 is added; with one, 4 - 1 - 3 = 0.
                                stat.add("bat_balls", (ballCounted ? ballsPerWalk - 1 : ballsPerWalk) - previous.balls);
                            }
                        }
                        // The walk pitch is counted only when no ball event in this update has
                        // counted it. This applies to IW as well as BB.
                        if (!ballCounted) {
                            pitchesInAtBat++;
                            addPlateDisciplineStat(stat, this.NO_SWING, zone);
                        }

                        if (!firstStrike && !firstBall) {
                            firstBall = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("CI")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        if (stat != null) {
                            stat.inc("bat_ci");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_ci_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        // Catcher interference is recorded as a swing for plate discipline.
                        addPlateDisciplineStat(stat, this.SWING, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_ci");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("SACBT")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;
                        setQAB("sac_bunt", currentAB);

                        if (stat != null) {
                            stat.inc("bat_scb");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_sac_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_scb");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("SACBTS")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;
                        setQAB("sac_bunt", currentAB);

                        if (stat != null) {
                            stat.inc("bat_scb");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_sac_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_scb");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("SACBTSE")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;
                        setQAB("sac_bunt", currentAB);

                        if (stat != null) {
                            stat.inc("bat_scb");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if ((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0)) {
                            if (stat != null) {
                                stat.inc("bat_sac_risp");
                            }
                            if (stat != null) {
                                stat.inc("bat_pa_risp");
                            }
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_scb");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("SF")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_sf");
                            }

                            firstStrike = true;
                        }
                        sacFlyPending = true;
                    } else if (event.type.equalsIgnoreCase("SFE")) {
                        batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        batterBasePos = batterIndex + 1;

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_sf");
                            }

                            firstStrike = true;
                        }
                        batterReached = true;
                        sacFlyPending = true;
                    } else if (event.type.equalsIgnoreCase("E")) {
                        // An E with an empty action changes no batter stats but still marks the
                        // batter as reached. The lookup goes through the batters list by index
                        // rather than through stat.
                        if (event.battingTeamAction.length() != 0) {
                            try {
                                batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                            } catch (Exception ex) {
                            }
                            batterBasePos = batterIndex + 1;

                            if (batterIndex < batters.size()) {
                                PlayerStats reachedStats = (PlayerStats) battingStats.get(batters.get(batterIndex));

                                if (reachedStats != null) {
                                    reachedStats.inc("bat_roe");
                                }
                                if (reachedStats != null) {
                                    reachedStats.inc("bat_pa");
                                }

                                if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                        && (reachedStats != null)) {
                                    reachedStats.inc("bat_pa_risp");
                                }

                                if (reachedStats != null) {
                                    reachedStats.inc("bat_bip");
                                }
                                pitchesInAtBat++;
                                addPlateDisciplineStat(reachedStats, this.CONTACT, zone);

                                if (!firstStrike && !firstBall) {
                                    if (stat != null) {
                                        stat.inc("bat_first_pitch_roe");
                                    }

                                    firstStrike = true;
                                }
                            }
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("DRTS") || event.type.equalsIgnoreCase("DTRS")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;

                        // calledStrike is set by "S" or "Sc" and is per update. A called strike
                        // recorded in an earlier update does not make this a looking strikeout.
                        if (calledStrike) {
                            if (stat != null) {
                                stat.inc("bat_ko_looking");
                            }
                        } else if (stat != null) {
                            stat.inc("bat_ko_swinging");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }

                        // The strikeout counts as looking if any called strike was seen earlier in
                        // this update, and swinging otherwise. The top-up below still goes to
                        // bat_strikes_swinging, using the same strikesPerOut arithmetic as Ks.
                        if (stat != null) {
                            stat.add("bat_strikes_swinging", (strikeCounted ? strikesPerOut - 1 : strikesPerOut) - previous.strikes);
                        }
                        if (!strikeCounted) {
                            pitchesInAtBat++;
                            addPlateDisciplineStat(stat, this.SWING, zone);
                        }

                        if (!firstStrike && !firstBall) {
                            firstStrike = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("WPS")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;

                        if (calledStrike) {
                            if (stat != null) {
                                stat.inc("bat_ko_looking");
                            }
                        } else if (stat != null) {
                            stat.inc("bat_ko_swinging");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }

                        if (stat != null) {
                            stat.add("bat_strikes_swinging", (strikeCounted ? strikesPerOut - 1 : strikesPerOut) - previous.strikes);
                        }
                        if (!strikeCounted) {
                            pitchesInAtBat++;
                            addPlateDisciplineStat(stat, this.NO_SWING, zone);
                        }

                        if (!firstStrike && !firstBall) {
                            firstBall = true;
                        }
                        batterReached = true;
                    } else if (event.type.equalsIgnoreCase("FC")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }
                        batterBasePos = batterIndex + 1;

                        if (stat != null) {
                            stat.inc("bat_fc");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_fc");
                            }

                            firstStrike = true;
                        }

                        batterReached = true;
                        // With fieldersChoice set, the batter is still charged with runners left
                        // even though batterReached is true.
                        fieldersChoice = true;
                    } else if (event.type.equalsIgnoreCase("G")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }

                        // A ground out after a double play is checked for a grounded-into double play
                        if (doublePlay) {
                            // doublePlayAction is the battingTeamAction of the DP seen earlier in
                            // this update. A missing or unparsable field becomes 0, which matches
                            // no runner.
                            String[] parts = doublePlayAction.split(":");

                            int credit;
                            try {
                                credit = Integer.parseInt(parts[0]);
                            } catch (Exception ex) {
                                credit = 0;
                            }
                            int advancedTo;
                            try {
                                advancedTo = Integer.parseInt(parts[1]);
                            } catch (Exception ex) {
                                advancedTo = 0;
                            }

                            // The batter is charged with bat_gidp only when the runner in
                            // doublePlayAction was forced. That means a move from first to second,
                            // from second to third with first occupied, or from third home with
                            // the bases loaded. Here credit is the 1-based lineup position,
                            // compared directly with the lineupPosOn fields, so unlike ADV it is
                            // not reduced by one.
                            if (((advancedTo == 2)
                                    && (previous.lineupPosOnFirst == credit))
                                    || ((advancedTo == 3)
                                    && (previous.lineupPosOnSecond == credit)
                                    && (previous.lineupPosOnFirst != 0))
                                    || ((advancedTo == 4)
                                    && (previous.lineupPosOnThird == credit)
                                    && (previous.lineupPosOnSecond != 0)
                                    && (previous.lineupPosOnFirst != 0))) {
                                PlayerStats batterStats = (PlayerStats) battingStats.get(batters.get(batterIndex));
                                if (batterStats != null) {
                                    batterStats.inc("bat_gidp");
                                }
                            }
                            // The double-play runner is kept out of the end-of-half-inning bat_lob
                            // count.
                            doublePlayRunnerPos = credit;
                        }

                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                        // Setting hitType to 0 lets a later DP or TP in this update qualify as a
                        // ground-ball double or triple play.
                        hitType = 0;
                    } else if (event.type.equalsIgnoreCase("FO")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("LD")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("BTO")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("IF")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("HBB")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("DRTO")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (calledStrike) {
                            if (stat != null) {
                                stat.inc("bat_ko_looking");
                            }
                        } else if (stat != null) {
                            stat.inc("bat_ko_swinging");
                        }
                        if (stat != null) {
                            stat.inc("bat_pa");
                        }

                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }

                        if (stat != null) {
                            stat.add("bat_strikes_swinging", (strikeCounted ? strikesPerOut - 1 : strikesPerOut) - previous.strikes);
                        }
                        if (!strikeCounted) {
                            pitchesInAtBat++;
                            addPlateDisciplineStat(stat, this.SWING, zone);
                        }

                        if (!firstStrike && !firstBall) {
                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("RI")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("LBP")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("XHR")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("OFFINT")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("FANINT")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("THRBAT")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("BOTHEROUT")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            if (stat != null) {
                                stat.inc("bat_first_pitch_out");
                            }

                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("OUTOFBOX")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                        if (stat != null) {
                            stat.inc("bat_bip");
                        }
                        pitchesInAtBat++;
                        addPlateDisciplineStat(stat, this.CONTACT, zone);

                        if (!firstStrike && !firstBall) {
                            firstStrike = true;
                        }
                    } else if (event.type.equalsIgnoreCase("OUTOFORDER")) {
                        try {
                            batterIndex = Integer.parseInt(event.battingTeamAction.split(":")[0]) - 1;
                        } catch (Exception ex) {
                        }

                        if (stat != null) {
                            stat.inc("bat_pa");
                        }
                        if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                && (stat != null)) {
                            stat.inc("bat_pa_risp");
                        }
                    } else if ((event.type.equalsIgnoreCase("ADV"))
                            || (event.type.equalsIgnoreCase("HLD"))) {
                        // ADV and HLD expect at least "lineupPos:base". Shorter actions are
                        // ignored. credit is the 0-based lineup index, and a field that fails to
                        // parse falls back to 0, which is the first lineup slot, not "no runner".
                        String[] parts = event.battingTeamAction.split(":");
                        if (parts.length >= 2) {
                            int credit;
                            try {
                                credit = Integer.parseInt(parts[0]) - 1;
                            } catch (Exception ex) {
                                credit = 0;
                            }
                            int advancedTo;
                            try {
                                advancedTo = Integer.parseInt(parts[1]);
                            } catch (Exception ex) {
                                advancedTo = 0;
                            }

                            // A courtesy runner registered for this lineup position takes
                            // precedence over the player listed in that slot. The lineup lookup
                            // runs only when credit is within the batters list.
                            String runnerID = (String) courtesyRunnerMap.get("" + (credit + 1));
                            if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                    && (credit < batters.size())) {
                                runnerID = (String) batters.get(credit);
                            }

                            // A run scoring after a sacrifice fly credits the batter with it
                            if (sacFlyPending && (advancedTo == 4) && (batterIndex != -1)) {
                                if (batterIndex < batters.size()) {
                                    PlayerStats batterStats = (PlayerStats) battingStats.get(batters.get(batterIndex));
                                    if (batterStats != null) {
                                        batterStats.inc("bat_sf");
                                    }
                                    setQAB("sac_fly", currentAB);

                                    if (((previous.lineupPosOnSecond != 0) || (previous.lineupPosOnThird != 0))
                                            && (batterStats != null)) {
                                        batterStats.inc("bat_sac_risp");
                                    }
                                }
                                sacFlyPending = false;
                            }

                            if (advancedTo == 4) {
                                // No RBI is given once a DP has been seen in this update, or
                                // before any batter event has set batterIndex. rbiCount records
                                // each RBI so that a later DP can subtract them again.
                                if ((batterIndex != -1) && (!doublePlay)) {
                                    if (batterIndex < batters.size()) {
                                        PlayerStats batterStats = (PlayerStats) battingStats.get(batters.get(batterIndex));
                                        if (batterStats != null) {
                                            batterStats.inc("bat_rbi");
                                        }
                                        setQAB("rbi", currentAB);
                                    }
                                    rbiCount++;
                                }

                                // Positions are stored 1-based as strings, matching the courtesy
                                // runner keys. They are later used to keep scoring runners out of
                                // bat_lob.
                                scoredRunners.add("" + (credit + 1));

                                // If the action named lineup position 0, credit is -1. Then only a
                                // courtesy runner can be credited with the run.
                                if ((credit < batters.size()) && (runnerID != null)) {
                                    PlayerStats runnerStats = (PlayerStats) battingStats.get(runnerID);
                                    if (runnerStats != null) {
                                        runnerStats.inc("bat_runs");
                                    }
                                }
                                runnersRemoved++;
                            }

                            // The advance flag is set only for ADV, not HLD, and only when the
                            // runner who moved is not the batter. batterIndex and credit are both
                            // 0-based here, so they compare directly.
                            if ((event.type.equalsIgnoreCase("ADV"))
                                    && (batterIndex != -1)
                                    && (batterIndex < batters.size())
                                    && (batterIndex != credit)) {
                                setQAB("advance", currentAB);
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("SB")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit;
                        try {
                            credit = Integer.parseInt(parts[0]) - 1;
                        } catch (Exception ex) {
                            credit = 0;
                        }
                        int advancedTo;
                        try {
                            advancedTo = Integer.parseInt(parts[1]);
                        } catch (Exception ex) {
                            advancedTo = 0;
                        }

                        String index = "" + (credit + 1);

                        String runnerID = (String) courtesyRunnerMap.get(index);
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = (String) batters.get(credit);
                        }

                        if (runnerID != null) {
                            PlayerStats runnerStats = (PlayerStats) battingStats.get(runnerID);
                            // bat_sb is counted whether or not the steal reached home. A steal of
                            // home (base 4) also scores the run and removes the runner.
                            if (advancedTo == 4) {
                                if (runnerStats != null) {
                                    runnerStats.inc("bat_runs");
                                }
                                runnersRemoved++;
                            }
                            if (runnerStats != null) {
                                runnerStats.inc("bat_sb");
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("CS")) {
                        // The out is counted in runnersRemoved before the action is parsed, so it
                        // counts even when no player can be credited.
                        runnersRemoved++;

                        String[] parts = event.battingTeamAction.split(":");
                        int credit;
                        try {
                            credit = Integer.parseInt(parts[0]) - 1;
                        } catch (Exception ex) {
                            credit = 0;
                        }
                        // runnerOutPos is the 1-based position, used to keep this runner out of
                        // bat_lob. A later out in the same update overwrites it.
                        runnerOutPos = credit + 1;

                        String runnerID = (String) courtesyRunnerMap.get("" + runnerOutPos);
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = (String) batters.get(credit);
                        }

                        if (runnerID != null) {
                            PlayerStats runnerStats = (PlayerStats) battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_cs");
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("CSERR")) {
                        String[] parts = event.battingTeamAction.split(":");
                        // These branches parse without a fallback. An action without a second ':'
                        // field, or with non-numeric fields, throws out of the method.
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = (String) courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = (String) batters.get(credit);
                        }

                        if (runnerID != null) {
                            PlayerStats runnerStats = (PlayerStats) battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_cs");
                            }
                            // The runner gets bat_cs and, when the play ends at home, also a run.
                            if (advancedTo == 4) {
                                if (runnerStats != null) {
                                    runnerStats.inc("bat_runs");
                                }
                                runnersRemoved++;
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("SE") || event.type.equalsIgnoreCase("DEFINT")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = (String) courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = (String) batters.get(credit);
                        }

                        if ((advancedTo == 4) && (runnerID != null)) {
                            PlayerStats runnerStats = (PlayerStats) battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_runs");
                            }
                            runnersRemoved++;
                        }
                    } else if (event.type.equalsIgnoreCase("PK")) {
                        runnersRemoved++;

                        String[] parts = event.battingTeamAction.split(":");
                        int credit;
                        try {
                            credit = Integer.parseInt(parts[0]) - 1;
                        } catch (Exception ex) {
                            credit = 0;
                        }
                        runnerOutPos = credit + 1;

                        String runnerID = (String) courtesyRunnerMap.get("" + runnerOutPos);
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = (String) batters.get(credit);
                        }

                        if (runnerID != null) {
                            PlayerStats runnerStats = (PlayerStats) battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_picked");
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("PKA")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = (String) courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = (String) batters.get(credit);
                        }

                        if ((advancedTo == 4) && (runnerID != null)) {
                            PlayerStats runnerStats = (PlayerStats) battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_runs");
                            }
                            runnersRemoved++;
                        }
                    } else if (event.type.equalsIgnoreCase("DI")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = (String) courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = (String) batters.get(credit);
                        }

                        if ((advancedTo == 4) && (runnerID != null)) {
                            PlayerStats runnerStats = (PlayerStats) battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_runs");
                            }
                            runnersRemoved++;
                        }
                    } else if (event.type.equalsIgnoreCase("OTT")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = (String) courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = (String) batters.get(credit);
                        }

                        if ((advancedTo == 4) && (runnerID != null)) {
                            PlayerStats runnerStats = (PlayerStats) battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_runs");
                            }
                            runnersRemoved++;
                        }
                    } else if (event.type.equalsIgnoreCase("WP")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = (String) courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = (String) batters.get(credit);
                        }

                        if ((advancedTo == 4) && (runnerID != null)) {
                            PlayerStats runnerStats = (PlayerStats) battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_runs");
                            }
                            runnersRemoved++;
                        }
                    } else if (event.type.equalsIgnoreCase("PB")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = (String) courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = (String) batters.get(credit);
                        }

                        if ((advancedTo == 4) && (runnerID != null)) {
                            PlayerStats runnerStats = (PlayerStats) battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_runs");
                            }
                            runnersRemoved++;
                        }
                    } else if (event.type.equalsIgnoreCase("OOP")) {
                        String[] parts = event.battingTeamAction.split(":");
                        int credit = Integer.parseInt(parts[0]) - 1;
                        int advancedTo = Integer.parseInt(parts[1]);

                        String runnerID = (String) courtesyRunnerMap.get("" + (credit + 1));
                        if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                && (credit < batters.size())) {
                            runnerID = (String) batters.get(credit);
                        }

                        if ((advancedTo == 4) && (runnerID != null)) {
                            PlayerStats runnerStats = (PlayerStats) battingStats.get(runnerID);
                            if (runnerStats != null) {
                                runnerStats.inc("bat_runs");
                            }
                            runnersRemoved++;
                        }
                    } else if (event.type.equalsIgnoreCase("DP")) {
                        // Each DP event removes one runner for the runners-left count, whatever
                        // the action says.
                        runnersRemoved++;

                        String battingTeamAction = event.battingTeamAction;

                        // bat_gidp needs a known batter and a ground ball, either from LOC
                        // (hitType 0) or from a preceding "G" in this update.
                        if ((batterIndex != -1) && (batterIndex < batters.size())
                                && (hitType == 0)) {
                            String[] parts = event.battingTeamAction.split(":");

                            int credit = Integer.parseInt(parts[0]);
                            int advancedTo = Integer.parseInt(parts[1]);
                            // This uses the same forced-runner test as the ground-out branch, and
                            // credit is again 1-based. Example: previous.lineupPosOnFirst is 4 and
                            // the action is "4:2". The runner batting fourth was forced at second,
                            // so the batter gets bat_gidp.
                            if (((advancedTo == 2)
                                    && (previous.lineupPosOnFirst == credit))
                                    || ((advancedTo == 3)
                                    && (previous.lineupPosOnSecond == credit)
                                    && (previous.lineupPosOnFirst != 0))
                                    || ((advancedTo == 4)
                                    && (previous.lineupPosOnThird == credit)
                                    && (previous.lineupPosOnSecond != 0)
                                    && (previous.lineupPosOnFirst != 0))) {
                                PlayerStats batterStats = (PlayerStats) battingStats.get(batters.get(batterIndex));
                                if (batterStats != null) {
                                    batterStats.inc("bat_gidp");
                                }
                                if (batterStats != null) {
                                    // RBIs already given for runs scored by ADV earlier in this
                                    // update are taken back, and rbiCount is cleared, so a
                                    // grounded-into double play earns no RBI. This only undoes ADV
                                    // events that came before the DP. Later ones are blocked by
                                    // the doublePlay flag checked in the ADV branch.
                                    batterStats.add("bat_rbi", -rbiCount);
                                }
                                rbiCount = 0;
                            }
                            doublePlayRunnerPos = credit;
                        }

                        // A non-empty fieldingTeamAction means a runner was put out. He is charged
                        // bat_picked if he was out at the base he occupied before the update, and
                        // bat_cs otherwise.
                        if (!event.fieldingTeamAction.equalsIgnoreCase("")) {
                            UpdateRecord before = (UpdateRecord) this.updateList.get(i - 1);

                            String[] parts = event.battingTeamAction.split(":");

                            // A runner out at the base he stood on was picked off
                            boolean hasRO = false;

                            if (parts.length > 1) {
                                int positionFrom;
                                try {
                                    positionFrom = Integer.parseInt(parts[0]);
                                } catch (Exception ex) {
                                    positionFrom = 0;
                                }
                                int advancedTo;
                                try {
                                    advancedTo = Integer.parseInt(parts[1]);
                                } catch (Exception ex) {
                                    advancedTo = 0;
                                }

                                if ((positionFrom != 0) && (advancedTo != 0)) {
                                    // advancedTo equal to the runner's own base (1, 2 or 3) marks
                                    // the out at the bag he stood on.
                                    if ((before.lineupPosOnFirst == positionFrom)
                                            && (advancedTo == 1)) {
                                        hasRO = true;
                                    }

                                    if ((before.lineupPosOnSecond == positionFrom)
                                            && (advancedTo == 2)) {
                                        hasRO = true;
                                    }

                                    if ((before.lineupPosOnThird == positionFrom)
                                            && (advancedTo == 3)) {
                                        hasRO = true;
                                    }
                                }
                            }

                            String[] runnerParts = event.battingTeamAction.split(":");

                            int credit;
                            try {
                                credit = Integer.parseInt(runnerParts[0]) - 1;
                            } catch (Exception ex) {
                                credit = 0;
                            }

                            String runnerID = (String) courtesyRunnerMap.get("" + (credit + 1));
                            if (((runnerID == null) || (runnerID.length() == 0)) && (credit >= 0)
                                    && (credit < batters.size())) {
                                runnerID = (String) batters.get(credit);
                            }

                            if (runnerID != null) {
                                PlayerStats runnerStats = (PlayerStats) battingStats.get(runnerID);
                                if (runnerStats != null) {
                                    runnerStats.inc(hasRO ? "bat_picked" : "bat_cs");
                                }
                            }
                        }

                        // These are saved so that a "G" later in this update can test for a
                        // grounded-into double play and so that ADV stops giving RBIs.
                        doublePlayAction = battingTeamAction;
                        doublePlay = true;
                    } else if (event.type.equalsIgnoreCase("TP")) {
                        runnersRemoved++;

                        // bat_gitp is given at most once per update, for a known batter on a
                        // ground ball with at least first and second occupied before the play.
                        if ((batterIndex != -1) && (batterIndex < batters.size()) && (hitType == 0)
                                && (!triplePlay)
                                && ((previous.lineupPosOnSecond != 0)
                                && (previous.lineupPosOnFirst != 0)
                                || ((previous.lineupPosOnThird != 0)
                                && (previous.lineupPosOnSecond != 0)
                                && (previous.lineupPosOnFirst != 0)))) {
                            String playerId = (String) batters.get(batterIndex);
                            PlayerStats batterStats = (PlayerStats) battingStats.get(playerId);
                            if (batterStats != null) {
                                batterStats.inc("bat_gitp");
                            }
                        }

                        triplePlay = true;
                    } else if (event.type.equalsIgnoreCase("TOR")) {
                        runnersRemoved++;
                        // Here the action's first field is already 1-based and is stored without
                        // adjustment. Only the last runner out in an update is remembered.
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("FOR")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("RIR")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("HBBR")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("MISS")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("LBPR")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("ROFFINT")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("PASSRUN")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("HESITATE")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("ROTHEROUT")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("LBER")) {
                        runnersRemoved++;
                        runnerOutPos = Integer.parseInt(event.battingTeamAction.split(":")[0]);
                    } else if (event.type.equalsIgnoreCase("SUBOFF")) {
                        // Entries are "name:newPosition". Unlike SUB, the substitute replaces the
                        // slot whether or not the side started with only starters. Slots beyond
                        // the list are appended.
                        if (event.fieldingTeamAction.length() > 0) {
                            String[] fielders = event.fieldingTeamAction.split(",");

                            for (int k = 0; k < fielders.length; k++) {
                                String[] subParts = fielders[k].split(":");
                                String name = subParts[0];
                                int newPosition = Integer.parseInt(subParts[1]);

                                if ((newPosition != 0) && (fieldingStats != null)
                                        && (name.length() != 0)
                                        && (fieldingStats.get(name) != null)) {
                                    PlayerStats s = (PlayerStats) fieldingStats.get(name);
                                    s.setVal("bat_games", 1);
                                }

                                // newPosition n replaces index n - 1. A position past the end
                                // appends instead, so the player may land in a different slot than
                                // n.
                                if (newPosition > 0) {
                                    if (newPosition <= fielding.size()) {
                                        fielding.set(newPosition - 1, name);
                                    } else {
                                        fielding.add(name);
                                    }
                                }
                            }
                        }

                        if (event.battingTeamAction.length() > 0) {
                            String[] runners = event.battingTeamAction.split(",");

                            for (int k = 0; k < runners.length; k++) {
                                String[] subParts = runners[k].split(":");
                                String name = subParts[0];
                                int newPosition = Integer.parseInt(subParts[1]);

                                if ((newPosition != 0) && (battingStats != null)
                                        && (name.length() != 0)
                                        && (battingStats.get(name) != null)) {
                                    PlayerStats s = (PlayerStats) battingStats.get(name);
                                    s.setVal("bat_games", 1);
                                }

                                if (newPosition > 0) {
                                    if (newPosition <= batters.size()) {
                                        batters.set(newPosition - 1, name);
                                    } else {
                                        batters.add(name);
                                    }
                                }
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("SUBDEF")) {
                        if (event.fieldingTeamAction.length() > 0) {
                            String[] fielders = event.fieldingTeamAction.split(",");

                            for (int k = 0; k < fielders.length; k++) {
                                int length = fielders[k].split(":").length;
                            }
                        }
                        if (event.battingTeamAction.length() > 0) {
                            String[] runners = event.battingTeamAction.split(",");

                            for (int k = 0; k < runners.length; k++) {
                                String[] subParts = runners[k].split(":");
                                if (subParts.length >= 2) {
                                    String name = subParts[0];
                                }
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("SUB")) {
                        // Fielders are "name:newPosition:isStart" and runners "name:newPosition".
                        // The batting order changes only for a side whose lineup listed a
                        // non-starter; when all were starters, only bat_games is set.
                        String[] fielders = event.fieldingTeamAction.split(",");

                        for (int k = 0; k < fielders.length; k++) {
                            String[] subParts = fielders[k].split(":");
                            String name = subParts[0];
                            int newPosition = Integer.parseInt(subParts[1]);

                            if ((Integer.parseInt(subParts[2]) != 0)
                                    && (fieldingStats != null)
                                    && (name.length() != 0)
                                    && (fieldingStats.get(name) != null)) {
                                PlayerStats s = (PlayerStats) fieldingStats.get(name);
                                s.setVal("bat_games", 1);
                            }

                            if ((!fieldingAllStarters) && (newPosition > 0)) {
                                if (newPosition <= fielding.size()) {
                                    fielding.set(newPosition - 1, name);
                                } else {
                                    fielding.add(name);
                                }
                            }
                        }

                        String[] runners = event.battingTeamAction.split(",");

                        for (int k = 0; k < runners.length; k++) {
                            String[] subParts = runners[k].split(":");
                            String name = subParts[0];
                            int newPosition = Integer.parseInt(subParts[1]);

                            if ((newPosition != 0) && (battingStats != null)
                                    && (name.length() != 0)
                                    && (battingStats.get(name) != null)) {
                                PlayerStats s = (PlayerStats) battingStats.get(name);
                                s.setVal("bat_games", 1);
                            }

                            // Same rule for the batting side: all-starter lineups keep their
                            // order.
                            if ((!battingAllStarters) && (newPosition > 0)) {
                                if (newPosition <= batters.size()) {
                                    batters.set(newPosition - 1, name);
                                } else {
                                    batters.add(name);
                                }
                            }
                        }
                    }
                }
            }

            // Runners still on base when the half inning (or the game) ends are left on base
            if ((previous.topInning != current.topInning) || gameEnded) {
                // The batter who reached base in the final update of the half inning is left on
                // base unless he is the runner recorded as out. runnerOutPos holds only the last
                // such out in the update.
                if ((batterBasePos > 0) && (batterBasePos != runnerOutPos)
                        && (batterBasePos <= batters.size())) {
                    PlayerStats stat = (PlayerStats) battingStats.get(batters.get(batterBasePos - 1));
                    if (stat != null) {
                        stat.inc("bat_lob");
                    }
                }

                if ((previous.lineupPosOnFirst != 0)
                        && (runnerOutPos != previous.lineupPosOnFirst)
                        && (doublePlayRunnerPos != previous.lineupPosOnFirst)
                        && (!reachedHome(previous.lineupPosOnFirst, scoredRunners))
                        && (previous.lineupPosOnFirst - 1 < batters.size())) {
                    PlayerStats stat = (PlayerStats) battingStats.get(batters.get(previous.lineupPosOnFirst - 1));
                    if (stat != null) {
                        stat.inc("bat_lob");
                    }
                }

                if ((previous.lineupPosOnSecond != 0)
                        && (runnerOutPos != previous.lineupPosOnSecond)
                        && (doublePlayRunnerPos != previous.lineupPosOnSecond)
                        && (!reachedHome(previous.lineupPosOnSecond, scoredRunners))
                        && (previous.lineupPosOnSecond - 1 < batters.size())) {
                    PlayerStats stat = (PlayerStats) battingStats.get(batters.get(previous.lineupPosOnSecond - 1));
                    if (stat != null) {
                        stat.inc("bat_lob");
                    }
                }

                if ((previous.lineupPosOnThird != 0)
                        && (runnerOutPos != previous.lineupPosOnThird)
                        && (doublePlayRunnerPos != previous.lineupPosOnThird)
                        && (!reachedHome(previous.lineupPosOnThird, scoredRunners))
                        && (previous.lineupPosOnThird - 1 < batters.size())) {
                    PlayerStats stat = (PlayerStats) battingStats.get(batters.get(previous.lineupPosOnThird - 1));
                    if (stat != null) {
                        stat.inc("bat_lob");
                    }
                }
            }

            // The at-bat is over once the inning or the batter changes
            if ((current.topInning != previous.topInning)
                    || ((previous.topInning == 0)
                    && (current.visitorLineupPosAtBat != previous.visitorLineupPosAtBat))
                    || ((previous.topInning == 1)
                    && (current.homeLineupPosAtBat != previous.homeLineupPosAtBat))
                    || gameEnded) {
                int lastBatter;
                // The side that batted is taken from the previous update, matching the team
                // selection at the top of the loop.
                if (previous.topInning == 0) {
                    lastBatter = previous.visitorLineupPosAtBat;
                } else {
                    lastBatter = previous.homeLineupPosAtBat;
                }

                // A lineupPosAtBat of 0 means nobody was at bat, so no at-bat stats are written.
                // The counters below are still reset.
                if (lastBatter > 0) {
                    lastBatter--;

                    if (lastBatter < batters.size()) {
                        PlayerStats stat = (PlayerStats) battingStats.get((String) batters.get(lastBatter));

                        if (stat != null) {
                            // Runners left by this batter are counted only when he did not reach
                            // base, or reached on a fielder's choice. The count is the occupied
                            // bases before the update, plus one if he reached, minus
                            // runnersRemoved. Example: runners on first and third, the batter
                            // grounds out, and one runner scores by ADV to base 4, giving 2 + 0 -
                            // 1 = 1.
                            if ((!batterReached) || (fieldersChoice)) {
                                int left = 0;
                                if (previous.lineupPosOnFirst > 0) {
                                    left++;
                                }
                                if (previous.lineupPosOnSecond > 0) {
                                    left++;
                                }
                                if (previous.lineupPosOnThird > 0) {
                                    left++;
                                }
                                left += batterReached ? 1 : 0;

                                // runnersRemoved includes every out and run counted in this
                                // update, so the result can go below zero, and that value is added
                                // as is.
                                left -= runnersRemoved;

                                stat.add("bat_runners_lob", left);
                            }
                            // Each closed at-bat lands in exactly one pitch-count bucket, with 13
                            // or more pitches sharing bat_bat_13. From six pitches up the at-bat
                            // is also marked through setQAB. An at-bat with zero counted pitches
                            // gets no bucket.
                            if (pitchesInAtBat == 1) {
                                stat.inc("bat_bat_1");
                            }
                            if (pitchesInAtBat == 2) {
                                stat.inc("bat_bat_2");
                            }
                            if (pitchesInAtBat == 3) {
                                stat.inc("bat_bat_3");
                            }
                            if (pitchesInAtBat == 4) {
                                stat.inc("bat_bat_4");
                            }
                            if (pitchesInAtBat == 5) {
                                stat.inc("bat_bat_5");
                            }
                            if (pitchesInAtBat == 6) {
                                stat.inc("bat_bat_6");
                                setQAB("bat_6", currentAB);
                            }
                            if (pitchesInAtBat == 7) {
                                stat.inc("bat_bat_7");
                                setQAB("bat_7", currentAB);
                            }
                            if (pitchesInAtBat == 8) {
                                stat.inc("bat_bat_8");
                                setQAB("bat_8", currentAB);
                            }
                            if (pitchesInAtBat == 9) {
                                stat.inc("bat_bat_9");
                                setQAB("bat_9", currentAB);
                            }
                            if (pitchesInAtBat == 10) {
                                stat.inc("bat_bat_10");
                                setQAB("bat_10", currentAB);
                            }
                            if (pitchesInAtBat == 11) {
                                stat.inc("bat_bat_11");
                                setQAB("bat_11", currentAB);
                            }
                            if (pitchesInAtBat == 12) {
                                stat.inc("bat_bat_12");
                                setQAB("bat_12", currentAB);
                            }
                            if (pitchesInAtBat >= 13) {
                                stat.inc("bat_bat_13");
                                setQAB("bat_13", currentAB);
                            }

                            if (firstStrike) {
                                stat.inc("bat_first_strike");
                            }
                            if (firstBall) {
                                stat.inc("bat_first_ball");
                            }

                            // This relies on initQAB having put QAB1, QAB2 and QAB3 into currentAB
                            // before the first at-bat closes. A missing key would make get return
                            // null here.
                            if (((String) currentAB.get("QAB1")).equalsIgnoreCase("Y")) {
                                stat.inc("bat_qab_1");
                            }
                            if (((String) currentAB.get("QAB2")).equalsIgnoreCase("Y")) {
                                stat.inc("bat_qab_2");
                            }
                            if (((String) currentAB.get("QAB3")).equalsIgnoreCase("Y")) {
                                stat.inc("bat_qab_3");
                            }
                        }

                    }

                }

                // The flags are reset after every closed at-bat, even when no batter was credited.
                // This keeps one at-bat's QAB marks from leaking into the next.
                currentAB.put("QAB1", "N");
                currentAB.put("QAB2", "N");
                currentAB.put("QAB3", "N");

                // These three counters live across updates and are cleared only here. A pitch in
                // one update and the result in the next are therefore still one at-bat.
                pitchesInAtBat = 0;
                firstStrike = false;
                firstBall = false;
            }
        }

        // The map is cleared before returning, so no courtesy runner state remains after the call.
        courtesyRunnerMap.clear();

        return true;
    }

}
