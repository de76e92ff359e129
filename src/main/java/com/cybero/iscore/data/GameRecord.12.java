package com.cybero.iscore.data;
import com.cybero.iscore.ScorecardBox;
import com.cybero.iscore.ScorecardPlayer;
import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A game with home and visitor team records and an ordered list of state updates. getScoreCardList
 * replays those updates into scorecards.
 */
public class GameRecord extends LeagueMember implements Utility.ExportListener{

    public TeamGameRecord homeTeam;
    public TeamGameRecord visitorTeam;
    ArrayList<UpdateRecord> updateList;

    int currentUpdateIndex;

    /**
     * Replays updates 1 to currentUpdateIndex into scorecard boxes, one per plate appearance plus
     * tie-break runners, appended to the home or visitor list. The output lists are only added to,
     * never cleared. Returns at once when there are no updates.
     */
    public void getScoreCardList( ArrayList<ScorecardBox> scorecardHomeList,  ArrayList<ScorecardBox> scorecardVisitorList,  ArrayList<ScorecardPlayer> scorecardHomePlayerList,  ArrayList<ScorecardPlayer> scorecardVisitorPlayerList){

        int i;
        int j;
        EventRecord event = null;
        EventRecord previousEvent = null;
        UpdateRecord update;
        UpdateRecord previousUpdate;
        String homePitcher;
        String visitorPitcher;
        String homePitcherNew;
        String visitorPitcherNew;
        int battingPos = 0;

        if (this.updateList.size() == 0) return;

        ArrayList<ScorecardBox> currentScorecardList = null;
        HashMap<String, String> homeLineup, visitorLineup;
        homeLineup = new HashMap<String, String>();
        visitorLineup = new HashMap<String, String>();
        ArrayList homeStarters = new ArrayList();
        ArrayList visitorStarters = new ArrayList();
        ArrayList<String> startingPitchers = new ArrayList<String>();
        // Two slots are seeded so the reads at index 0 (home) and 1 (visitor) below always find an
        // entry.
        startingPitchers.add("");
        startingPitchers.add("");

        // Fills the lineup maps, the starter lists and the starting pitchers. Without starters no
        // box can be built.
        if (!getScorecardStarters(scorecardHomePlayerList, scorecardVisitorPlayerList, homeLineup, visitorLineup, homeStarters, visitorStarters, startingPitchers)){
            // no starters available, nothing to build a scorecard from
            return;
        }

        boolean homeAllBatting = homeTeam.allPlayersBatting();
        boolean visitorAllBatting = visitorTeam.allPlayersBatting();
        homePitcher = startingPitchers.get(0);
        visitorPitcher = startingPitchers.get(1);

        // These are copies, so subs can change who holds a slot while the starter lists keep who
        // was last drawn there.
        ArrayList homeLineupWorking = new ArrayList();
        homeLineupWorking.addAll(homeStarters);
        ArrayList visitorLineupWorking = new ArrayList();
        visitorLineupWorking.addAll(visitorStarters);
        // Maps a lineup slot, as a string, to its latest box in the current half-inning.
        HashMap scorecardBoxList = new HashMap();
        HashMap<String, String> currentHomeRunners = new HashMap<String, String>();
        HashMap<String, String> currentVisitorRunners = new HashMap<String, String>();
        HashMap<String, String> previousHomeRunners = new HashMap<String, String>();
        HashMap<String, String> previousVisitorRunners = new HashMap<String, String>();
        boolean newPlay = true;
        ScorecardBox tempScorecardBox;

        // Slot of the last batter whose turn ended. 0 means none yet.
        int currentLineupPos = 0;
        int numberOfOuts = 0;
        tempScorecardBox = null;
        homePitcherNew = homePitcher;
        visitorPitcherNew = visitorPitcher;
        String fcBatter;
        String flySFFielder;
        int wpBalkFlag;
        int flySF;
        int flySFErrorFielded;
        int tpdp;
        int rbi;

        // Update 0 is only the starting state. Each step compares update i with i-1, so
        // currentUpdateIndex must be a valid index into updateList.
        for (i = 1; i < this.currentUpdateIndex+1; i++){

            update = (UpdateRecord) this.updateList.get(i);
            previousUpdate = (UpdateRecord)this.updateList.get(i-1);
            HashMap<String, String> currentRunners;
            HashMap<String, String> previousRunners;
            ArrayList currentStarters;
            ArrayList currentLineupWorking;
            HashMap<String, String> currentLineup;
            // The box and lineups are chosen from the previous update's half. topInning 0 means
            // the visitors are batting.
            if (previousUpdate.topInning == 0){
                battingPos = previousUpdate.visitorLineupPosAtBat;
                currentStarters = visitorStarters;
                currentRunners = currentVisitorRunners;
                previousRunners = previousVisitorRunners;
                currentLineupWorking = visitorLineupWorking;
                currentLineup = visitorLineup;
                currentScorecardList = scorecardVisitorList;
            } else {
                battingPos = previousUpdate.homeLineupPosAtBat;
                currentStarters = homeStarters;
                currentLineupWorking = homeLineupWorking;
                previousRunners = previousHomeRunners;
                currentScorecardList = scorecardHomeList;
                currentLineup = homeLineup;
                currentRunners = currentHomeRunners;
            }
            if (newPlay){
                // A new box is opened for each plate appearance unless the update starts with INN
                // or GE. An update with no events still gets one. When newPlay is false the
                // previous box stays current, so one at-bat can span several updates.
                if (update.eventList.size() <= 0 || !update.eventList.get(0).type.equalsIgnoreCase("INN") && !update.eventList.get(0).type.equalsIgnoreCase("GE")) {
                    // battingPos is read as a 1-based lineup slot.
                    tempScorecardBox = new ScorecardBox("", battingPos, previousUpdate.inning);
                    if (currentLineupWorking.size() != 0){
                        String previousBatter;
                        String currentBatter;
                        if (battingPos <= currentStarters.size()){
                            previousBatter = (String)currentStarters.get(battingPos - 1);
                        } else {
                            previousBatter = "";
                        }
                        if (battingPos <= currentLineupWorking.size()){
                            currentBatter = (String)currentLineupWorking.get(battingPos - 1);
                        } else {
                            currentBatter = "";
                        }
                        // currentStarters holds the batter last drawn in each slot, not the
                        // original starters. It is overwritten on a change so the batter change is
                        // flagged only on the first box after it.
                        if (!previousBatter.equalsIgnoreCase(currentBatter)){
                            tempScorecardBox.setBatterChange();
                            if (battingPos <= currentStarters.size()) currentStarters.set(battingPos - 1, currentBatter);
                        }
                    }
                    currentScorecardList.add(tempScorecardBox);
                    scorecardBoxList.remove("" + battingPos);
                    scorecardBoxList.put("" + battingPos, tempScorecardBox);
                }
            }
            String oldRunner;
            String newRunner;
            oldRunner = currentRunners.get("" + battingPos);
            newRunner = previousRunners.get("" + battingPos);
            // If nothing is recorded for this slot yet, it is seeded with the slot's batter. After
            // that, a different name in the current runner map flags a batter change and is
            // remembered. The current runner maps change only through the SUBOFF calls below.
            if (newRunner == null){
                if (battingPos - 1 < currentStarters.size()) previousRunners.put("" + battingPos, (String)currentStarters.get(battingPos - 1));
            } else if (oldRunner != null){
                if (!newRunner.equals(oldRunner)){
                    previousRunners.put("" + battingPos, oldRunner);
                    tempScorecardBox.setBatterChange();
                }
            }
            // Checked before this update's events run, so a pitcher set by SUB or SUBDEF shows on
            // the next box, not the one open during the sub. With the visitors batting, the home
            // pitcher is the one compared.
            if (previousUpdate.topInning == 0){
                if (!homePitcher.equalsIgnoreCase(homePitcherNew)){
                    tempScorecardBox.setPitcherChange();
                    homePitcher = homePitcherNew;
                }
            } else {
                if (!visitorPitcher.equalsIgnoreCase(visitorPitcherNew)){
                    tempScorecardBox.setPitcherChange();
                    visitorPitcher = visitorPitcherNew;
                }
            }
            // These flags link events inside one update only, such as an FC to later force or tag
            // outs, or SF and BK to later advances. They are reset before each update's events.
            fcBatter = "";
            flySFFielder = "";
            wpBalkFlag = 0;
            flySF = 0;
            flySFErrorFielded = 0;
            tpdp = 0;
            rbi = 0;
            for (j = 0; j < update.eventList.size(); j ++){
                event = (EventRecord) update.eventList.get(j);
                if (j > 0){
                    previousEvent = (EventRecord) update.eventList.get(j - 1);
                } else {
                    previousEvent = null;
                }
                String actionType = event.type;
                // GS carries nothing for the scorecard and is skipped before any parsing.
                if (actionType.equalsIgnoreCase("GS")){
                    continue;
                }
                if (event.type.equalsIgnoreCase("LOC")) {
                int startX = 0;
                int startY = 0;
                int inZoneSpeed = -1;
                int outZoneSpeed = -1;
                    // The action is "x:y:inZoneSpeed:outZoneSpeed". Missing parts default to 0, 0,
                    // -1 and -1. Example: "120:85" gives a location of 120,85 with both speeds -1.
                    // A non-numeric part throws, since it is not caught here.
                    String[] items = event.battingTeamAction.split(":");
                    if (items != null&& items.length >0) {
                        startX = Integer.parseInt(items[0]);
                    }
                    if (items != null&& items.length >1) {
                        startY = Integer.parseInt(items[1]);
                    }
                    if (items != null&& items.length >2) {
                        inZoneSpeed = Integer.parseInt(items[2]);
                    }
                    if (items != null&& items.length >3) {
                        outZoneSpeed = Integer.parseInt(items[3]);
                    }
                        tempScorecardBox.setHitLocation(startX, startY);
                        tempScorecardBox.setHitStrength(inZoneSpeed, outZoneSpeed);

                }else if (event.type.equalsIgnoreCase("GE")){
                    // Ends the inning on the box of the last batter whose turn ended. If there is
                    // none, for example with currentLineupPos still 0, the failure is swallowed.
                    try{
                        ((ScorecardBox)scorecardBoxList.get("" + currentLineupPos)).setEndInning();
                    } catch(Exception e){}
                } else if (event.type.equalsIgnoreCase("LINEUP")){

                } else if (event.type.equalsIgnoreCase("INN")){

                } else if (event.type.equalsIgnoreCase("SUBOFF")){
                    ArrayList<ScorecardPlayer> fieldingTeam = null;
                    ArrayList<ScorecardPlayer> battingTeam = null;
                    HashMap<String, String> fieldingRunners = null;
                    HashMap<String, String> battingRunners = null;
                    HashMap<String, String> fieldingLineup = null;
                    HashMap<String, String> battingLineup = null;
                    // Substitution events pick sides from the current update's half, not the
                    // previous one. A sub in the update that flips the half-inning is applied to
                    // the teams of the new half.
                    if (update.topInning == 0){
                        fieldingTeam = scorecardHomePlayerList;
                        battingTeam = scorecardVisitorPlayerList;
                        fieldingRunners = currentHomeRunners;
                        battingRunners = currentVisitorRunners;
                        fieldingLineup = homeLineup;
                        battingLineup = visitorLineup;
                    } else {
                        battingTeam = scorecardHomePlayerList;
                        fieldingTeam = scorecardVisitorPlayerList;
                        battingRunners = currentHomeRunners;
                        fieldingRunners = currentVisitorRunners;
                        battingLineup = homeLineup;
                        fieldingLineup = visitorLineup;
                    }
                    // The return value is ignored here. Only SUBDEF reads the pitcher it returns.
                    addToSCPList(event.fieldingTeamAction, fieldingTeam, fieldingLineup, ((UpdateRecord)update).inning, true, fieldingRunners);
                    addToSCPList(event.battingTeamAction, battingTeam, battingLineup, update.inning, true, battingRunners);
                } else if (event.type.equalsIgnoreCase("SUBDEF")){
                    ArrayList<ScorecardPlayer> fieldingTeam = null;
                    ArrayList<ScorecardPlayer> battingTeam = null;
                    HashMap<String, String> fieldingLineup = null;
                    HashMap<String, String> battingLineup = null;
                    if (update.topInning == 0){
                        fieldingTeam = scorecardHomePlayerList;
                        battingTeam = scorecardVisitorPlayerList;
                        fieldingLineup = homeLineup;
                        battingLineup = visitorLineup;
                    } else {
                        battingTeam = scorecardHomePlayerList;
                        fieldingTeam = scorecardVisitorPlayerList;
                        battingLineup = homeLineup;
                        fieldingLineup = visitorLineup;
                    }
                    String fieldingCurrentPitcher = addToSCPList(event.fieldingTeamAction, fieldingTeam, fieldingLineup, ((UpdateRecord)update).inning, false, null);
                    // A non-empty result becomes that side's pending pitcher. With topInning 0 the
                    // fielding side is home.
                    if (fieldingCurrentPitcher.length() > 0){
                        if (update.topInning == 0){
                            homePitcherNew = fieldingCurrentPitcher;
                        } else {
                            visitorPitcherNew = fieldingCurrentPitcher;
                        }
                    }
                    String battingCurrentPitcher = addToSCPList(event.battingTeamAction, battingTeam, battingLineup, update.inning, false, null);
                    if (battingCurrentPitcher.length() > 0){
                        if (update.topInning == 0){
                            visitorPitcherNew = battingCurrentPitcher;
                        } else {
                            homePitcherNew = battingCurrentPitcher;
                        }
                    }
                } else if (event.type.equalsIgnoreCase("SUB")){

                    // fielding team first
                    String working[] = event.fieldingTeamAction.split(",");
                    ScorecardPlayer tempPlayer;
                    ScorecardPlayer teamPlayer;
                    HashMap teamLineup = new HashMap<String, ScorecardPlayer>();
                    ArrayList players;
                    boolean allPlayersBatting;
                    ArrayList workingLineup;
                    HashMap<String, String> subLineup;
                    if (update.topInning == 0){
                        players = scorecardHomePlayerList;
                        allPlayersBatting = homeAllBatting;
                        subLineup = homeLineup;
                        workingLineup = homeLineupWorking;
                    } else {
                        players = scorecardVisitorPlayerList;
                        allPlayersBatting = visitorAllBatting;
                        workingLineup = visitorLineupWorking;
                        subLineup = visitorLineup;
                    }

                    // Each item is "name:lineupSlot:credit", and all three parts must be present
                    // and numeric. Credit 1 makes that player the side's new pitcher. A slot
                    // outside 1 to size does not touch the working lineup.
                    for (int k = 0; k < working.length; k++){
                        String playerItem[] = working[k].split(":");
                        String playerName = playerItem[0];
                        int playerPosition = Integer.parseInt(playerItem[1]);
                        int playerCredit = Integer.parseInt(playerItem[2]);
                        if (update.topInning == 0){
                            if (playerCredit == 1) homePitcherNew = playerName;
                        } else {
                            if (playerCredit == 1) visitorPitcherNew = playerName;
                        }
                        if (playerPosition > 0 && playerPosition <= workingLineup.size() && !allPlayersBatting){
                            // allPlayersBatting means it doesn't track a specific lineup
                            workingLineup.set(playerPosition - 1, playerName);
                        }
                        String currentPlayerDetails = subLineup.get(playerName);
                        // Only names found in the lineup map produce a player entry. The map
                        // value's first field is read as the number and the second as the
                        // position.
                        if (currentPlayerDetails != null){ String[] details = currentPlayerDetails.split(":");
                            int number = Integer.parseInt(details[0]);
                            String position = details[1];
                            teamPlayer = new ScorecardPlayer(position, playerName, playerPosition, number, ""+playerCredit, ((UpdateRecord)update).inning );
                            if (allPlayersBatting){
                                // temporary player get positioned in order after  the sub is determined
                                teamLineup.put(playerName, teamPlayer);
                            } else {
                                players.add(teamPlayer);
                            }
                        }
                    }
                    // sort out teamLineup to add in the correct players in order
                    if (allPlayersBatting){
                        for (int p = 0; p < workingLineup.size(); p++){
                            tempPlayer = (ScorecardPlayer)teamLineup.get(workingLineup.get(p));
                            if (tempPlayer != null){
                                tempPlayer.setBattingPosition(p+1);
                                players.add(tempPlayer);
                            }
                        }
                    }
                    // The same map is reused for the batting team, so it must be emptied first.
                    teamLineup.clear();

                    // batting team
                    working = event.battingTeamAction.split(",");
                    if (update.topInning == 0){
                        players = scorecardVisitorPlayerList;
                        allPlayersBatting = visitorAllBatting;
                        workingLineup = visitorLineupWorking;
                        subLineup = visitorLineup;
                    } else {
                        players = scorecardHomePlayerList;
                        allPlayersBatting = homeAllBatting;
                        subLineup = homeLineup;
                        workingLineup = homeLineupWorking;
                    }

                    for (int k = 0; k < working.length; k++){
                        String playerItem[] = working[k].split(":");
                        String playerName = playerItem[0];
                        int playerPosition = Integer.parseInt(playerItem[1]);
                        int playerCredit = Integer.parseInt(playerItem[2]);
                        if (update.topInning == 0){
                            if (playerCredit == 1) visitorPitcherNew = playerName;
                        } else {
                            if (playerCredit == 1) homePitcherNew = playerName;
                        }
                        if (playerPosition > 0 && playerPosition <= workingLineup.size() && !allPlayersBatting){
                            // allPlayersBatting means it doesn't track a specific lineup
                            workingLineup.set(playerPosition - 1, playerName);
                        }
                        String currentPlayerDetails = subLineup.get(playerName);
                        if (currentPlayerDetails != null){ String[] details = currentPlayerDetails.split(":");
                            int number = Integer.parseInt(details[0]);
                            String position = details[1];
                            teamPlayer = new ScorecardPlayer(position, playerName, playerPosition, number, ""+playerCredit, ((UpdateRecord)update).inning );
                            if (allPlayersBatting){
                                teamLineup.put(playerName, teamPlayer);
                            } else {
                                players.add(teamPlayer);
                            }
                        }
                    }
                    // sort out teamLineup to add in the correct players in order
                    if (allPlayersBatting){
                        for (int p = 0; p < workingLineup.size(); p++){
                            tempPlayer = (ScorecardPlayer)teamLineup.get(workingLineup.get(p));
                            if (tempPlayer != null){
                                tempPlayer.setBattingPosition(p+1);
                                players.add(tempPlayer);
                            }
                        }
                    }
                    teamLineup.clear();

                } else {
                    // battingTeamAction is "lineupSlot:base". A part that is missing or not a
                    // number leaves -1, and no box is keyed "-1". Events that null-check their box
                    // are then ignored.
                    int mainBattingPos = -1;
                    int runnerBase = -1;
                    String[] items = event.battingTeamAction.split(":");
                    if (items != null && items.length >0) {
                        try {
                            mainBattingPos = Integer.parseInt(items[0]);
                        } catch (Exception e){}
                    }
                    if (items != null && items.length >1) {
                        try {
                            runnerBase = Integer.parseInt(items[1]);
                        } catch (Exception e){}
                    }

                    if (event.type.equalsIgnoreCase("B") || event.type.equalsIgnoreCase("Bi")){
                        tempScorecardBox.addPitch("B");
                    } else if (event.type.equalsIgnoreCase("S") || event.type.equalsIgnoreCase("Sc")){
                        tempScorecardBox.addPitch("L");
                    } else if (event.type.equalsIgnoreCase("Ss")){
                        tempScorecardBox.addPitch("S");
                    } else if (event.type.equalsIgnoreCase("F")){
                        tempScorecardBox.addPitch("F");
                    } else if (event.type.equalsIgnoreCase("Kc")){
                        tempScorecardBox.setStrikeoutLooking();
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        // currentLineupPos follows the last batter whose turn ended. GE and the
                        // half-inning change mark the end of inning on that box.
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("Ks")){
                        tempScorecardBox.setStrikeoutSwinging();
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("SKIPOUT")){
                        // batter was skipped in the order and is now out
                        tempScorecardBox.setOutSkippedBatter();
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("SKIP")){
                        // batter was skipped in the order
                        tempScorecardBox.setSkippedBatter();
                    } else if (event.type.equalsIgnoreCase("BB")){
                        tempScorecardBox.setWalk();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("IW")){
                        tempScorecardBox.setIntentionalWalk();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("BT")){
                        tempScorecardBox.setBuntSingle();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("1B")){
                        tempScorecardBox.setSingle();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("2B")){
                        tempScorecardBox.setDouble();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("GRD")){
                        tempScorecardBox.setGroundRuleDouble();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("3B")){
                        tempScorecardBox.setTriple();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("HR")){
                        tempScorecardBox.setHomerun();
                        tempScorecardBox.addRBI();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("IPHR")){
                        tempScorecardBox.setHomerunInPark();
                        tempScorecardBox.addRBI();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("CI")){
                        tempScorecardBox.setCatcherInterference();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("LD")){
                        tempScorecardBox.setLineDrive(event.fieldingTeamAction);
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("IF")){
                        tempScorecardBox.setInfieldFly(event.fieldingTeamAction);
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("FO")){
                        tempScorecardBox.setFlyOut(event.fieldingTeamAction);
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("G")){
                        tempScorecardBox.setGroundOut(event.fieldingTeamAction);
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("SF")){
                        flySFFielder = event.fieldingTeamAction;
                        tempScorecardBox.setFlyOut(event.fieldingTeamAction);
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                        flySF = 1;
                    } else if (event.type.equalsIgnoreCase("SFE")){
                        flySFFielder = event.fieldingTeamAction;
                        tempScorecardBox.onBaseByError(1,event.fieldingTeamAction);
                        currentLineupPos = battingPos;
                        flySFErrorFielded = 1;
                    } else if (event.type.equalsIgnoreCase("E")){
                        // Error -- on base
                        tempScorecardBox.onBaseByError(1,event.fieldingTeamAction);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("SACBTS")){
                        tempScorecardBox.setSacBuntSafe(event.fieldingTeamAction);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("SACBTSE")){
                        tempScorecardBox.setSacBuntSafeError(event.fieldingTeamAction);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("SACBT")){
                        tempScorecardBox.setSacBunt(event.fieldingTeamAction);
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("BTO")){
                        tempScorecardBox.setBuntForOut(event.fieldingTeamAction);
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("HBP")){
                        tempScorecardBox.setHitByPitch();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("DRTS")){
                        tempScorecardBox.setDroppedThirdStrikePassedBall();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("DTRS")){
                        tempScorecardBox.setDroppedThirdStrikePassedBall();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("WPS")){
                        tempScorecardBox.setDroppedThirdStrikeWildPitch();
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("DRTO")){
                        // Runner events mark the box of the slot named in the event, the box where
                        // that runner batted. Outs that end the batter's turn are numbered on the
                        // current box.
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setDroppedThirdStrikeBatterOut(event.fieldingTeamAction);
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("HBB")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setHitByBall(runnerBase, battingPos);
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("MISS")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            // For runner-only outs the count rises only when the runner's box is
                            // found, so a missing box leaves the out total unchanged.
                            scoreBox.setMissedBase(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("DI")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advanceOnDefensiveIndifference(runnerBase, battingPos);
                        }
                    } else if (event.type.equalsIgnoreCase("DEFINT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advanceOnDefensiveInterference(runnerBase, battingPos, event.fieldingTeamAction);
                        }
                    } else if (event.type.equalsIgnoreCase("OTT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advanceOnTheThrow(runnerBase, battingPos);
                        }
                    } else if (event.type.equalsIgnoreCase("FANINT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setOutByFanInterference();
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("OFFINT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setOutByOffensiveInterference();
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("BK")||event.type.equalsIgnoreCase("IP")){
                        // Only sets the flag. The runners are moved by the ADV or HLD events that
                        // follow.
                        wpBalkFlag = 1;
                    } else if (event.type.equalsIgnoreCase("RI")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setRunnerInterference(runnerBase, battingPos);
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("RIR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setRunnerInterference(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("HBBR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        scoreBox.setHitByBall(runnerBase, battingPos);
                        numberOfOuts++;
                        scoreBox.setOutNumber(numberOfOuts);
                    } else if (event.type.equalsIgnoreCase("THRBAT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        scoreBox.setOutByThrownBat();
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("FC")){
                        tempScorecardBox.setFieldersChoice();
                        currentLineupPos = battingPos;
                        fcBatter = event.fieldingTeamAction;
                    } else if (event.type.equalsIgnoreCase("HLD") && runnerBase != 4){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setHeldUp(runnerBase, battingPos);
                        }
                    } else if (event.type.equalsIgnoreCase("ADV")||event.type.equalsIgnoreCase("HLD")){
                        // After BK or IP earlier in the same update, advances are drawn as balk
                        // advances and earn no RBI or sac fly. The balk event must come before the
                        // ADV events in the list.
                        if (wpBalkFlag == 0){
                            ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                            if (scoreBox != null){
                                scoreBox.advanceByBatter(runnerBase, battingPos);
                            }
                            // base 4 is treated as scoring. The first runner to score after SF or
                            // SFE turns the box into a sac fly. The flag is then cleared, so only
                            // one sac fly is recorded per update.
                            if (flySF==1 && runnerBase == 4 && battingPos != -1) {
                                tempScorecardBox.setSacFly(flySFFielder);
                                flySF=0;
                            }
                            if (flySFErrorFielded==1 && runnerBase == 4 && battingPos != -1){
                                tempScorecardBox.setSacFlyWithError(flySFFielder);
                                flySFErrorFielded=0;
                            }
                            if (runnerBase == 4 && battingPos != -1 && tpdp == 0) {
                                rbi++;
                                tempScorecardBox.addRBI();
                            }
                        } else {
                            ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                            if (scoreBox != null){
                                scoreBox.advancedByBalk(runnerBase, battingPos);
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("PK")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setPickedOff(runnerBase, battingPos, event.fieldingTeamAction);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("BOTHEROUT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setOutByBatterOther();
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("ROTHEROUT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setRunningOther(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("LBPR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setLeftBasePath(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("LBP")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setLeftBasePath(runnerBase, battingPos);
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("LBER")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setLeftBaseEarly(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("XHR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setLeftBasePath(runnerBase, battingPos);
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("FOR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setForceOut(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                            // If an FC was recorded earlier in this update and this out names no
                            // fielder, it is redrawn as a fielder's choice out with the FC's
                            // fielding action.
                            if (fcBatter.length() != 0 && event.fieldingTeamAction.length() == 0){
                                scoreBox.setOutByFieldersChoice(runnerBase, battingPos, fcBatter);
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("COURTESY")){
                        String working[] = event.battingTeamAction.split(":");
                        int courtesyBase = 0;
                        int runnerLineupPos = Integer.parseInt(working[0]);
                        // The courtesy runner's slot is the first field of their lineup entry, the
                        // same field SUB reads as the player number. If the name is not in the
                        // lineup it stays -1.
                        String courtesyRunner = currentLineup.get(working[1]);
                        int courtesyRunnerLineupPos = -1;
                        if (courtesyRunner != null){
                            String courtesyRunnerItems[] = courtesyRunner.split(":");
                            courtesyRunnerLineupPos = Integer.parseInt(courtesyRunnerItems[0]);
                        }
                        // The base comes from where the runner's slot stands in this update. A
                        // later match wins, and 0 means the slot is on no base.
                        if (update.lineupPosOnFirst == runnerLineupPos) courtesyBase = 1;
                        if (update.lineupPosOnSecond == runnerLineupPos) courtesyBase = 2;
                        if (update.lineupPosOnThird == runnerLineupPos) courtesyBase = 3;
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        // mainBattingPos was parsed from the same first field as runnerLineupPos,
                        // so this null check guards the box that is read next.
                        if (scoreBox != null){
                            ((ScorecardBox)scorecardBoxList.get(""+runnerLineupPos)).setCourtesyRunner(courtesyBase, courtesyRunnerLineupPos);
                        }
                    } else if (event.type.equalsIgnoreCase("DP")){
                        tempScorecardBox.setTouchPrefix("DP");
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setForceOut(runnerBase, battingPos);
                            // When true, the two outs are swapped between boxes. Example: outs at
                            // 0, a "G" gives the batter out 1. The DP then gives the runner 1 and
                            // moves the batter's box to 2. Otherwise the runner just takes the
                            // next number.
                            if (shouldSwapOutNumber(event, previousEvent)){
                                scoreBox.setOutNumber(numberOfOuts);
                                numberOfOuts++;
                                tempScorecardBox.setOutNumber(numberOfOuts);
                            } else {
                                numberOfOuts++;
                                scoreBox.setOutNumber(numberOfOuts);
                            }
                        }
                        // if the batter earned an RBI, take it off them
                        for (int p = 0; p < rbi; p++) tempScorecardBox.removeRBI();
                        tpdp = 1;
                        rbi = 0;
                    } else if (event.type.equalsIgnoreCase("TP")){
                        tempScorecardBox.setTouchPrefix("TP");
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setForceOut(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("FCR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        // Uses the FC's fielding action when one was seen in this update,
                        // otherwise this event's own.
                        if (fcBatter.length() == 0) fcBatter = event.fieldingTeamAction;
                        if (scoreBox != null){
                            scoreBox.setOutByFieldersChoice(runnerBase, battingPos, fcBatter);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("AE")){
                        tempScorecardBox.setAssignedError(event.fieldingTeamAction);
                    } else if (event.type.equalsIgnoreCase("CSERR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advanceOnError(runnerBase, battingPos, event.fieldingTeamAction);
                        }
                    } else if (event.type.equalsIgnoreCase("SE")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advanceOnError(runnerBase, battingPos, event.fieldingTeamAction);
                        }
                    } else if (event.type.equalsIgnoreCase("CS")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setCaughtStealing(runnerBase, battingPos, event.fieldingTeamAction);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("SB")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setStolenBase(runnerBase, battingPos);
                        }
                    } else if (event.type.equalsIgnoreCase("PASSRUN")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setPassedRunner(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("HESITATE")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setHesitate(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("ROFFINT")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setRunningOffensiveInterference(runnerBase, battingPos);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                        }
                    } else if (event.type.equalsIgnoreCase("OUTOFBOX")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setOutByOutofBox();
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("OUTOFORDER")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setOutByOutofOrder();
                        }
                        numberOfOuts++;
                        tempScorecardBox.setOutNumber(numberOfOuts);
                        currentLineupPos = battingPos;
                    } else if (event.type.equalsIgnoreCase("WP")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advancedByWildPitch(runnerBase, battingPos);
                        }
                    } else if (event.type.equalsIgnoreCase("PB")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advancedByPassedBall(runnerBase, battingPos);
                        }
                    } else if (event.type.equalsIgnoreCase("OOP")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.advanceOnBallOutOfPlay(runnerBase, battingPos);
                        }
                    } else if (event.type.equalsIgnoreCase("TOR")){
                        ScorecardBox scoreBox = (ScorecardBox)scorecardBoxList.get(""+mainBattingPos);
                        if (scoreBox != null){
                            scoreBox.setTagOut(runnerBase, battingPos, event.fieldingTeamAction);
                            numberOfOuts++;
                            scoreBox.setOutNumber(numberOfOuts);
                            if (fcBatter.length() != 0 && event.fieldingTeamAction.length() == 0){
                                scoreBox.setOutByFieldersChoice(runnerBase, battingPos, fcBatter);
                            }
                        }
                    } else if (event.type.equalsIgnoreCase("TIEBREAKER")){
                        int tieBreakBatter = 0;
                        int tieBreakFirst = 0;
                        int tieBreakSecond = 0;
                        int tieBreakThird = 0;
                        // The format is "batter,first,second,third" as lineup slots, with 0 for an
                        // empty base. Example: "4,3,0,0" places slot 3 on first. An empty action
                        // takes the bases from this update.
                        if (event.battingTeamAction != null && event.battingTeamAction.length() != 0){
                            // batter, then the runners on first, second and third
                            String tieBreakers[] = event.battingTeamAction.split(",");
                            if (tieBreakers.length > 0) tieBreakBatter = Integer.parseInt(tieBreakers[0]);
                            if (tieBreakers.length > 1) tieBreakFirst = Integer.parseInt(tieBreakers[1]);
                            if (tieBreakers.length > 2) tieBreakSecond = Integer.parseInt(tieBreakers[2]);
                            if (tieBreakers.length > 3) tieBreakThird = Integer.parseInt(tieBreakers[3]);
                        } else {
                            tieBreakFirst = update.lineupPosOnFirst;
                            tieBreakSecond = update.lineupPosOnSecond;
                            tieBreakThird = update.lineupPosOnThird;
                            if (update.topInning == 0){
                                tieBreakBatter = update.visitorLineupPosAtBat;
                            } else {
                                tieBreakBatter = update.homeLineupPosAtBat;
                            }
                        }

                        if (tieBreakFirst != 0){
                            // Each placed runner gets a fresh box that replaces its slot's entry.
                            // Later advances for that slot are then drawn on the tie-break box.
                            ScorecardBox tieBreakBox = new ScorecardBox("", tieBreakFirst, update.inning);
                            tieBreakBox.setTieBreakerRunner(1);
                            currentScorecardList.add(tieBreakBox);
                            scorecardBoxList.remove(""+tieBreakFirst);
                            scorecardBoxList.put(""+tieBreakFirst, tieBreakBox);
                        }
                        if (tieBreakSecond != 0){
                            ScorecardBox tieBreakBox = new ScorecardBox("", tieBreakSecond, update.inning);
                            tieBreakBox.setTieBreakerRunner(2);
                            currentScorecardList.add(tieBreakBox);
                            scorecardBoxList.remove(""+tieBreakSecond);
                            scorecardBoxList.put(""+tieBreakSecond, tieBreakBox);
                        }
                        if (tieBreakThird != 0){
                            ScorecardBox tieBreakBox = new ScorecardBox("", tieBreakThird, update.inning);
                            tieBreakBox.setTieBreakerRunner(3);
                            currentScorecardList.add(tieBreakBox);
                            scorecardBoxList.remove(""+tieBreakThird);
                            scorecardBoxList.put(""+tieBreakThird, tieBreakBox);
                        }
                    }
                }

            }
            newPlay = true;
            // A new play starts only when the half or either team's batting slot changed.
            // Otherwise the next update keeps adding to the same box.
            if (previousUpdate.topInning == update.topInning && update.homeLineupPosAtBat == previousUpdate.homeLineupPosAtBat && update.visitorLineupPosAtBat == previousUpdate.visitorLineupPosAtBat){
                newPlay = false;
            }
            int newOuts = update.outs;
            int oldOuts = previousUpdate.outs;

            // Half-inning change. Box keys are bare lineup slots shared by both teams, so the map
            // must be cleared here. Otherwise runner events in the next half would find the other
            // team's boxes. The last batter's box is marked first, while the key still resolves;
            // outs and currentLineupPos restart at 0.
            if (previousUpdate.topInning != update.topInning) {
                ScorecardBox lastBox = (ScorecardBox)scorecardBoxList.get(""+currentLineupPos);
                if (lastBox != null){
                    lastBox.setEndInning();
                }
                scorecardBoxList.clear();
                numberOfOuts = 0;
                currentLineupPos = 0;
            }
        }
    }

}
