package com.cybero.iscore.data;
import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data wrapper for a game schedule/score records.
 */
public class GameRecord extends LeagueMember implements Utility.ExportListener {
	/**
	 * One entry per game update, indexed the same as the index passed to getPitchByPitchText.
	 * Entries may be null.
	 */
	ArrayList<UpdateRecord> updateList;

	/**
	 * Builds one line of play-by-play text for the update at index, using the given event and the
	 * previous update's lineup state. Returns "" for a null update, a null eventList, or an
	 * unmatched event type. Only the nullness of eventList is checked; the text always comes from
	 * the event argument, which must be non-null whenever eventList is.
	 */
	public String getPitchByPitchText(int index, EventRecord event, HashMap playerBank, ArrayList lineupLists, int hitZone, int hitType ) {
        // An index outside updateList throws IndexOutOfBoundsException; only a null entry is
        // turned into "".
        UpdateRecord currentUpdate = updateList.get(index);
        if ( currentUpdate == null ) return "";

        String pitchText = "";
        UpdateRecord prevUpdate = null;
        if ( index > 0 ) {
            prevUpdate = updateList.get(index-1);
        }

        int battingTeam = 1;
        int fieldingTeam = 0;
        // The batting side comes from the previous update's topInning, not the current one,
        // because the current update may already reflect a flipped half-inning. At index 0 the
        // short-circuit keeps the null prevUpdate from being read, and team 0 bats.
        if ( index == 0 || prevUpdate.topInning == 0 ) {
            battingTeam = 0;
            fieldingTeam = 1;
        }
        String playerName = "Batter";
        String runnerName = "Runner";
        int targetBase = 0;
        if ( currentUpdate.eventList != null ) {
            // At index 0 there is no previous update, so names stay "Batter" and "Runner" and
            // targetBase stays 0.
            if ( prevUpdate != null ) {
                // Runner events carry "lineupPosition:targetBase" in battingTeamAction, so the
                // name comes from that position instead of the batter at the plate. A non-numeric
                // part makes parseInt throw NumberFormatException out of this method.
                if ( isRunner( event)) {
                    String playMap[] = event.battingTeamAction.split(":");
                    int playerPos = 0;
                    // With fewer than two parts, runnerName stays "Runner" and targetBase stays 0,
                    // and later text is built from base 0.
                    if ( playMap.length > 1) {
                        playerPos = Integer.parseInt(playMap[0]);
                        targetBase = Integer.parseInt(playMap[1]);
                        runnerName = getPlayerNumberAndNameAtBattingPosition(playerPos, battingTeam, index, playerBank, lineupLists);
                    }
                } else if ( battingTeam == 0 ) {
                     // The batter is read from the previous update's lineup position at bat,
                     // because the current update may already point at the next batter.
                     playerName = getPlayerNumberAndNameAtBattingPosition(prevUpdate.visitorLineupPosAtBat, battingTeam, index, playerBank, lineupLists);
                } else {
                     playerName = getPlayerNumberAndNameAtBattingPosition(prevUpdate.homeLineupPosAtBat, battingTeam, index, playerBank, lineupLists);
                }
            }
            // Types are matched ignoring case, so two codes that differ only in case, such as "Kc"
            // and "KC", cannot be told apart.
            if ( event.type.equalsIgnoreCase("GS")) {
                pitchText = "Game Starts. ";
            } else if ( event.type.equalsIgnoreCase("INN")) {
                pitchText = "Inning was ended. ";
            } else if ( event.type.equalsIgnoreCase("ADJUST")) {
                pitchText = "Game Adjustment. ";
            } else if ( event.type.equalsIgnoreCase("GE")) {
                pitchText = "Game Over. ";
            } else if ( event.type.equalsIgnoreCase("SUB")) {
                // A substitution at the first update gives no text; later ones read
                // "Substitution."
                if ( (index > 0) ) {
                    pitchText = "Substitution. ";
                }
            } else if ( event.type.equalsIgnoreCase("SUBOFF")) {
                pitchText = "Substitution. ";
            } else if ( event.type.equalsIgnoreCase("SUBDEF")) {
                if (event.fieldingTeamAction.equalsIgnoreCase("COACH:1")) {
                    pitchText = "Coach comes in to pitch. ";
                } else {
                    pitchText = "Substitution. ";
                }
            } else if ( event.type.equalsIgnoreCase("B")) {
                int ballNumber = currentUpdate.balls;
                // When the count equals the starting balls, the pitch is reported as the
                // walk-completing ball. With a starting count of 0 and 4 balls per walk, a ball
                // that leaves the count at 0 reads "Ball 4."
                if ( currentUpdate.balls == getStartingBalls() ) ballNumber = getBallPerWalk();
                pitchText = "Ball " + ballNumber + ". ";
            } else if ( event.type.equalsIgnoreCase("Bi")) {
                int ballNumber = currentUpdate.balls;
                if ( currentUpdate.balls == getStartingBalls() ) ballNumber = getBallPerWalk();
                pitchText = "Intentional Ball " + ballNumber + ". ";
            } else if ( event.type.equalsIgnoreCase("S")) {
                int strikeNumber = currentUpdate.strikes;
                // Same rule for strikes: a count back at the starting strikes is reported as the
                // strike-out number. With a start of 0 and 3 per out, it reads "Strike 3."
                if ( currentUpdate.strikes == getStartingStrikes() ) strikeNumber = getStrikesPerOut();
                pitchText = "Strike " + strikeNumber + ". ";
            } else if ( event.type.equalsIgnoreCase("Sc")) {
                int strikeNumber = currentUpdate.strikes;
                if ( currentUpdate.strikes == getStartingStrikes() ) strikeNumber = getStrikesPerOut();
                pitchText = "Strike " + strikeNumber + " Called. ";
            } else if ( event.type.equalsIgnoreCase("Ss")) {
                int strikeNumber = currentUpdate.strikes;
                if ( currentUpdate.strikes == getStartingStrikes() ) strikeNumber = getStrikesPerOut();
                pitchText = "Strike " + strikeNumber + " Swinging. ";
            } else if ( event.type.equalsIgnoreCase("F")) {
                pitchText = "Foul Ball. ";
            } else if ( event.type.equalsIgnoreCase("BT")) {
                pitchText = playerName + " bunts to reach first safely. ";
            } else if ( event.type.equalsIgnoreCase("GRD")) {
                pitchText = playerName + " hits a " + "ground rule double. ";
            }  else if ( event.type.equalsIgnoreCase("1B") || event.type.equalsIgnoreCase("2B") 
                    || event.type.equalsIgnoreCase("3B")
                    || event.type.equalsIgnoreCase("HR") || event.type.equalsIgnoreCase("IPHR")) {
                String hitText = "";
                // A hitZone of -1 means no hit location, and the text leaves out the "... for a"
                // part.
                if ( hitZone != -1 )  {
                    hitText = getHitText( hitZone, hitType ) + " for a ";
                }
                if ( event.type.equalsIgnoreCase("1B")) {
                    pitchText = playerName + " hits a " + hitText + "single. ";
                } else if ( event.type.equalsIgnoreCase("2B")) {
                    pitchText = playerName + " hits a " + hitText + "double. ";
                } else if ( event.type.equalsIgnoreCase("3B")) {
                    pitchText = playerName + " hits a " + hitText + "triple. ";
                } else if ( event.type.equalsIgnoreCase("HR")) {
                    pitchText = playerName + " hits a " + hitText + "Homerun! ";
                } else if ( event.type.equalsIgnoreCase("IPHR")) {
                    // IPHR rebuilds hitText so the article reads "hits a <zone> for an in the park
                    // homerun" rather than "hits a <zone> for a an ...".
                    if ( hitZone != -1 )  hitText = "a " + getHitText( hitZone, hitType ) + " for ";
                    pitchText = playerName + " hits " + hitText + "an in the park homerun!. ";
                }
            } else if ( event.type.equalsIgnoreCase("IW")) {
                pitchText = playerName + " is intentionally walked. ";
            } else if ( event.type.equalsIgnoreCase("BB")) {
                pitchText = playerName + " is walked. ";
            } else if ( event.type.equalsIgnoreCase("HBP")) {
                pitchText = playerName + " is hit by the pitch, goes to first. ";
            } else if ( event.type.equalsIgnoreCase("CI")) {
                pitchText = playerName + " is awarded first base due to catcher obstruction. ";
            } else if ( event.type.equalsIgnoreCase("Kc")) {
                pitchText = playerName + " strikes out looking. ";
            } else if ( event.type.equalsIgnoreCase("Ks")) {
                String extraText = "";
                // Fielding codes "2" and "3" add a qualifier to the swinging strikeout; any other
                // code adds nothing.
                if ( event.fieldingTeamAction.equalsIgnoreCase("2")) extraText = " (caught foul tip)";
                if ( event.fieldingTeamAction.equalsIgnoreCase("3")) extraText = " (bunt foul)";
                pitchText = playerName + " strikes out swinging" + extraText + ". ";
            } else if ( event.type.equalsIgnoreCase("SACBTS")) {
                pitchText = playerName + " reaches first safely while laying down a sacrifice bunt. ";
            } else if ( event.type.equalsIgnoreCase("SACBTSE")) {
                String errorText = "an error";
                String errorFielder = getErrorFielder( event.fieldingTeamAction );
                if ( isThrowingError( event.fieldingTeamAction )) errorText = "a throwing error";
                pitchText = playerName + " reaches first safely while laying down a sacrifice bunt due to " + errorText + " on the " + getFirstFielder(errorFielder, fieldingTeam, index, playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("SACBT")) {
                String onTheThrowText = " on the throw ";
                // A one-character fielding action is a single fielder, so the text says the out
                // was unassisted instead of describing a throw.
                if ( event.fieldingTeamAction.length() == 1 ) onTheThrowText = ". Unassisted out by ";
                pitchText = playerName + " lays down a sacrifice bunt to the " + getFirstFielder( event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + onTheThrowText +  getPlaySequence(event.fieldingTeamAction, fieldingTeam, index , playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("SF")) {
                pitchText = playerName + " hits a sacrifice fly to the " + getFirstFielder( event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("SFE")) {
                String errorText = "an error";
                String errorFielder = getErrorFielder( event.fieldingTeamAction );
                if ( isThrowingError( event.fieldingTeamAction )) errorText = "a throwing error";
                pitchText = playerName + " hits a sacrifice fly and reaches first safely due to " + errorText + " on the " + getFirstFielder( errorFielder, fieldingTeam , index, playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("E") ) {
                String errorText = "an error";
                String errorFielder = getErrorFielder( event.fieldingTeamAction );
                if ( isThrowingError( event.fieldingTeamAction )) errorText = "a throwing error";
                pitchText = playerName + " reaches base due to " + errorText + " on the " + getFirstFielder( errorFielder, fieldingTeam, index, playerBank, lineupLists) + ". ";
            } else if (event.type.equalsIgnoreCase("DRTS") || event.type.equalsIgnoreCase("DTRS") ) {
                pitchText = playerName + " reaches base due to a dropped third strike. ";
            } else if (event.type.equalsIgnoreCase("WPS")) {
                // This overwrites fieldingTeamAction on the caller's event with "1" before naming
                // the fielder, so the passed record keeps that value after the call returns.
                event.fieldingTeamAction = "1";
                pitchText = playerName + " reaches base due to a wild pitch third strike by the " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("FC") ) {
                String onTheThrowText = " on the throw ";
                if ( event.fieldingTeamAction.length() == 1 ) onTheThrowText = ". Unassisted out by ";
                // When outs are back to 0 and topInning differs from the previous update, this
                // play ended the half-inning. The batter is then described as hitting into the
                // play rather than reaching base.
                if (  currentUpdate.outs == 0 && prevUpdate != null && (currentUpdate.topInning != prevUpdate.topInning )) {
                    pitchText = playerName + " hits to " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + onTheThrowText + getPlaySequence(event.fieldingTeamAction, fieldingTeam, index , playerBank, lineupLists) + ". ";
                } else {
                    // An empty fielding action gives generic wording and skips the fielder
                    // lookups.
                    if ( event.fieldingTeamAction.length() == 0 )  {
                        pitchText = playerName + " reaches base on a fielder's choice. ";
                    } else {
                        pitchText = playerName + " reaches base on a fielder's choice to the " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + onTheThrowText + getPlaySequence(event.fieldingTeamAction, fieldingTeam, index , playerBank, lineupLists) + ". ";
                    }
                }
            } else if ( event.type.equalsIgnoreCase("G") ) {
                String onTheThrowText = " on the throw ";
                if ( event.fieldingTeamAction.length() == 1 ) onTheThrowText = ". Unassisted out by ";
                pitchText = playerName + " grounds out " + onTheThrowText + getPlaySequence(event.fieldingTeamAction, fieldingTeam, index , playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("LD") ) {
                String unassistedText = "";
                if ( event.fieldingTeamAction.length() == 1 ) unassistedText = " unassisted ";
                pitchText = playerName + " hits a line drive to the " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + " for an out. ";
            } else if ( event.type.equalsIgnoreCase("BTO") ) {
                String onTheThrowText = " on the throw ";
                if ( event.fieldingTeamAction.length() == 1 ) onTheThrowText = ". Unassisted out by ";
                pitchText = playerName + " bunts for an out to the " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + onTheThrowText +  getPlaySequence(event.fieldingTeamAction, fieldingTeam, index , playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("IF")) {
                pitchText = playerName + " is out on an infield fly rule. ";
            } else if ( event.type.equalsIgnoreCase("HBB")) {
                    pitchText = playerName + " is hit by the ball and called out. ";
            } else if ( event.type.equalsIgnoreCase("RI")) {
                    pitchText = playerName + " is called out due to runner interference. ";
            } else if ( event.type.equalsIgnoreCase("LBP")) {
                    pitchText = playerName + " is called out for leaving the base path. ";
            } else if ( event.type.equalsIgnoreCase("XHR")) {
                    pitchText = playerName + " is called out because of too many homeruns. ";
            } else if ( event.type.equalsIgnoreCase("OFFINT")) {
                    pitchText = playerName + " is called out for offensive interference. ";
            } else if ( event.type.equalsIgnoreCase("FANINT")) {
                    pitchText = playerName + " is called out for fan interference. ";
            } else if ( event.type.equalsIgnoreCase("THRBAT")) {
                    pitchText = playerName + " is called out for thrown bat. ";
            } else if ( event.type.equalsIgnoreCase("BOTHEROUT")) {
                    pitchText = playerName + " is called out. ";
            } else if ( event.type.equalsIgnoreCase("OUTOFBOX")) {
                    pitchText = playerName + " is called out for batting out of the box. ";
            } else if ( event.type.equalsIgnoreCase("OUTOFORDER")) {
                    pitchText = playerName + " is called out for batting out of order. ";
            } else if ( event.type.equalsIgnoreCase("SKIP")) {
                    pitchText = playerName + " is skipped. ";
            } else if ( event.type.equalsIgnoreCase("SKIPOUT")) {
                    pitchText = playerName + " is skipped for an out. ";
            } else if ( event.type.equalsIgnoreCase("DRTO") ) {
                String onTheThrowText = " on the throw ";
                if ( event.fieldingTeamAction.length() == 1 ) onTheThrowText = ". Unassisted out by ";
                pitchText = playerName + " strikes out but the third strike is dropped. Batter is thrown out by the " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + onTheThrowText +  getPlaySequence(event.fieldingTeamAction, fieldingTeam, index , playerBank, lineupLists) + ". ";
            } else if ( event.type.equalsIgnoreCase("FO") ) {
                // A hitType of 2 is worded as a pop-up; any other value, including -1, is worded
                // as a fly out.
                if ( hitType == 2 ) {
                    pitchText = playerName + " pops up to the " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + ". ";
                } else {
                    pitchText = playerName + " flies out to the " + getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + ". ";
                }
            } else if ( event.type.equalsIgnoreCase("PKA")) {
                pitchText = "Pickoff attempt " + getPlaySequence( event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + " ";
            } else if ( event.type.equalsIgnoreCase("DP")) {
                pitchText = "DOUBLE PLAY! ";
            } else if ( event.type.equalsIgnoreCase("TP")) {
                pitchText = "TRIPLE PLAY! ";
            } else if (event.type.equalsIgnoreCase("NOTSCORED") ) {
                pitchText = runnerName + " reaches home but run did not score. ";
            } else if (event.type.equalsIgnoreCase("ADV") ||  event.type.equalsIgnoreCase("HLD") || event.type.equalsIgnoreCase("FOR") ) {
                String suffix = ". ";
                if ( event.type.equalsIgnoreCase("HLD")) {
                    // A hold only produces text when the runner scores
                    if ( targetBase == 4 ) pitchText = runnerName + " scores. ";
                }
                else if ( event.type.equalsIgnoreCase("FOR") ) {
                    pitchText = runnerName + " is forced out at "  + getTargetBaseText(targetBase) + suffix;
                } else {
                    pitchText = runnerName + " " + getAdvancesText(targetBase) + suffix;
                }
            } else if (event.type.equalsIgnoreCase("SB") ) {
                pitchText = runnerName + " steals " + getTargetBaseText(targetBase) + ". ";
            } else if (event.type.equalsIgnoreCase("TOR") ) {
                pitchText = runnerName + " is tagged out at " + getTargetBaseText(targetBase) + ". ";
            } else if (event.type.equalsIgnoreCase("FCR")) {
                pitchText = runnerName + " is out on a fielder's choice at " + getTargetBaseText(targetBase) + ". ";
            } else if ( event.type.equalsIgnoreCase("LBPR")) {
                 pitchText = runnerName + " is called out leaving the base path. " ;
            } else if ( event.type.equalsIgnoreCase("ROFFINT")) {
                 pitchText = runnerName + " is called out due to offensive interference. " ;
            } else if ( event.type.equalsIgnoreCase("PASSRUN")) {
                 pitchText = runnerName + " is called out due for passing another runner. " ;
            } else if ( event.type.equalsIgnoreCase("HESITATE")) {
                 pitchText = runnerName + " is called out due for hesitation. " ;
            } else if ( event.type.equalsIgnoreCase("ROTHEROUT")) {
                 pitchText = runnerName + " is called out. " ;
            } else if ( event.type.equalsIgnoreCase("LBER")) {
                 pitchText = runnerName + " is called out leaving "  + getTargetBaseText(targetBase) + " base early. " ;
            } else if ( event.type.equalsIgnoreCase("RIR")) {
                 pitchText = runnerName + " is called out on runner interference. " ;
            } else if ( event.type.equalsIgnoreCase("HBBR")) {
                 pitchText = runnerName + " is called out on hit by ball. " ;
            } else if ( event.type.equalsIgnoreCase("CS")) {
                 pitchText = runnerName + " is caught stealing at " + getTargetBaseText(targetBase) + ". " ;
            } else if ( event.type.equalsIgnoreCase("PK")) {
                 pitchText = runnerName + " is picked off at " + getTargetBaseText(targetBase) + ". " ;
            } else if ( event.type.equalsIgnoreCase("MISS")) {
                 pitchText = runnerName + " is called out for missing "  + getTargetBaseText(targetBase) + " base. " ;
            } else if (event.type.equalsIgnoreCase("BK")) {
                 pitchText = "Balk is called. ";
            } else if (event.type.equalsIgnoreCase("IP")) {
                 pitchText = "An Illegal Pitch is called. ";
            } else if (event.type.equalsIgnoreCase("SE")) {
                String errorFielder = getErrorFielder( event.fieldingTeamAction );
                String errorText = "an error";
                String fielder = getFirstFielder( errorFielder, fieldingTeam, index, playerBank, lineupLists);
                if ( isThrowingError( event.fieldingTeamAction )) errorText = "a throwing error";
                pitchText = runnerName + " " + getAdvancesText(targetBase) + " on " + errorText + " by " + fielder + ". ";
            } else if (event.type.equalsIgnoreCase("DEFINT") ) {
                pitchText = runnerName + " advances to " + getTargetBaseText(targetBase) + " due to defensive obstruction on " + getFirstFielder( event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists) + ". ";
            } else if (event.type.equalsIgnoreCase("CSERR") ) {
                String errorFielder = getErrorFielder( event.fieldingTeamAction );
                String errorText = "an error";
                String fielder = getFirstFielder( errorFielder, fieldingTeam, index, playerBank, lineupLists);
                if ( isThrowingError( event.fieldingTeamAction )) errorText = "a throwing error";
                pitchText = runnerName + " ";
                // A target base of 4 is worded as scoring rather than as advancing to a base.
                if ( targetBase == 4 )  {
                    pitchText += "should have been caught stealing but scores";
                } else {
                    pitchText += "should have been caught stealing but advances to " + getTargetBaseText(targetBase);
                }
                pitchText += " on " + errorText + " by " + fielder;
            } else if (event.type.equalsIgnoreCase("DI") ) {
                 pitchText = runnerName + " goes to " + getTargetBaseText(targetBase) + " on defensive indifference. ";
            } else if (event.type.equalsIgnoreCase("OTT") ) {
                 pitchText = runnerName + " goes to " + getTargetBaseText(targetBase) + " on the throw. ";
            } else if (event.type.equalsIgnoreCase("WP") ) {
                 pitchText = runnerName + " " + getAdvancesText(targetBase) + " on a wild pitch. ";
            } else if (event.type.equalsIgnoreCase("PB") ) {
                 pitchText = runnerName + " " + getAdvancesText(targetBase) + " on a passed ball. ";
            } else if (event.type.equalsIgnoreCase("OOP") ) {
                 pitchText = runnerName + " " + getAdvancesText(targetBase) + " because the ball went out of play. ";
            } else if (event.type.equalsIgnoreCase("AE") ) {
                 String fielder = getFirstFielder(event.fieldingTeamAction, fieldingTeam, index, playerBank, lineupLists);
                 pitchText  = "An error is assigned to " + fielder + ". ";
            } else if (event.type.equalsIgnoreCase("TIEBREAKER")) {
                 pitchText = "Tie breaker rules in effect. ";
            } else if (event.type.equalsIgnoreCase("COURTESY") ) {
                // COURTESY finds the base by matching the lineup position against the runners in
                // the current update. Matches are checked first, second, third, so a later match
                // wins. With no match, targetBase stays 0.
                String playMap[] = event.battingTeamAction.split(":");
                if ( playMap.length > 1) {
                    int playerPos = Integer.parseInt(playMap[0]);
                    if ( playerPos == currentUpdate.lineupPosOnFirst) {
                        targetBase = 1;
                    }
                    if ( playerPos == currentUpdate.lineupPosOnSecond) {
                        targetBase = 2;
                    }
                    if ( playerPos == currentUpdate.lineupPosOnThird) {
                        targetBase = 3;
                    }
                    runnerName = getPlayerNumberAndNameAtBattingPosition(playerPos, battingTeam, index, playerBank, lineupLists);

                }
                pitchText = "Courtesy runner " + runnerName + " comes in at " + getTargetBaseText(targetBase) + ". ";
            } else if ( event.type.equalsIgnoreCase("NOTES")) {
                 // NOTES carries free text in battingTeamAction, which is printed unchanged.
                 pitchText = "NOTE: " + event.battingTeamAction + " ";
            } else if ( event.type.equalsIgnoreCase("DELAY")) {
                 pitchText = "Game is Delayed";
            } else if (event.type.equalsIgnoreCase("RESUME")) {
                 pitchText = "Game Resumes";
            }
        }
        return pitchText;
    }

    /**
     * Base 4 reads as "scores"; any other value reads "advances to" with the base text.
     */
    public String getAdvancesText( int targetBase ) {
        if (targetBase == 4) return "scores";
        return "advances to " + getTargetBaseText(targetBase);
    }

    /**
     * Every event type listed here takes its name and target base from battingTeamAction in
     * getPitchByPitchText. A runner type missing from this list prints "Runner" and base 0.
     * COURTESY is not listed because its branch parses battingTeamAction itself.
     */
    public boolean isRunner(EventRecord event) {
        if ( event.type.equalsIgnoreCase("ADV") ||  event.type.equalsIgnoreCase("FOR") || event.type.equalsIgnoreCase("HLD") || event.type.equalsIgnoreCase("SB") ||
                event.type.equalsIgnoreCase("DEFINT") || event.type.equalsIgnoreCase("TOR") || event.type.equalsIgnoreCase("FCR") ||
                event.type.equalsIgnoreCase("LBPR") || event.type.equalsIgnoreCase("LBER") ||
                event.type.equalsIgnoreCase("RIR") || event.type.equalsIgnoreCase("HBBR") || event.type.equalsIgnoreCase("CS") ||
                event.type.equalsIgnoreCase("PK") || event.type.equalsIgnoreCase("MISS") || event.type.equalsIgnoreCase("OOP") ||
                event.type.equalsIgnoreCase("SE") || event.type.equalsIgnoreCase("DI") || event.type.equalsIgnoreCase("OTT") ||
                event.type.equalsIgnoreCase("WP") || event.type.equalsIgnoreCase("CSERR") || event.type.equalsIgnoreCase("PB") ||
                event.type.equalsIgnoreCase("ROFFINT") || event.type.equalsIgnoreCase("PASSRUN") ||
                event.type.equalsIgnoreCase("HESITATE") || event.type.equalsIgnoreCase("ROTHEROUT") || event.type.equalsIgnoreCase("NOTSCORED") ) {
            return true;
    }
    return false;
    }

	/**
	 * Returns "" when no player record is found for the batting position.
	 */
	public String getPlayerNameAtBattingPosition(int battingPosition, int battingTeam, int updateIndex, HashMap<String, String[]> playerBank, ArrayList lineupLists ) {
		String[] playerRecord = getPlayerAtBattingPosition(battingPosition, battingTeam, updateIndex, playerBank, lineupLists);
        if ( playerRecord != null ) return playerRecord[5];
        return "";
	}

	/**
	 * Returns "" when no player record is found for the fielding position.
	 */
	public String getPlayerNameAtFieldingPosition(int fieldingPosition, int fieldingTeam, int updateIndex, HashMap<String, String[]> playerBank, ArrayList lineupLists ) {
		String[] playerRecord = getPlayerAtFieldingPosition(fieldingPosition, fieldingTeam, updateIndex, playerBank, lineupLists);
        if ( playerRecord != null ) return playerRecord[5];
        return "";
	}

}
