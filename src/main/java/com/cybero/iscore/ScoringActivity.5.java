package com.cybero.iscore;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cybero.iscore.activities.FtmBaseActivity;
import com.cybero.iscore.customview.BallPositionView;
import com.cybero.iscore.customview.ScoringPitchPositionView;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameBattingRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ScoringActivity extends FtmBaseActivity
    implements View.OnClickListener, ScoringPitchPositionView.PitchTouchListener, Utility.StatsArchiverListener
{
    protected static int SOFTBALL_MODE = 1;

    private int batterHandedness;

    private boolean gameStarted;

    protected boolean coachPitching;

    protected int outsPerInning;

    private boolean topInning;
    private int inning;
    private int outs;
    private int homeScore;
    private int visitorScore;

    protected int uiMode = 0;
    private int currentPitchSpeedIndex;
    private int currentPitchTypeIndex;

    private int pitchType[] = new int[8];

    private int onBase[] = new int[4];

    // 0 = nothing loaded, 1 = current game history shown, 2 = archived history shown.
    private int hitLocationMode = 0;

    private HashMap<String, String> courtesyRunners = new HashMap<String, String>();

    private ArrayList<PlayerGameBattingRecord> batterHistory = new ArrayList<PlayerGameBattingRecord>();

    /**
     * Ends the current half inning. Returns false when the game is over, in which case the half is
     * not switched and setDisplay is left to gameOver.
     */
    private boolean advanceInning()
    {
        // -1 marks a base as empty. All four slots are cleared before the game-over check, so a
        // finished game also shows no runners.
        onBase[0] = -1;
        onBase[1] = -1;
        onBase[2] = -1;
        onBase[3] = -1;
        setStartingPitchCount();
        outs = 0;

        // Check for game over condition.
        if (DataAccess.getCurrentGame().inningsScheduled <= inning)
        {
            // The top half just ended. If the home team is already ahead it does not need to bat,
            // so the game ends after the visitors' half.
            if (this.topInning)
            {
                // Home team won. The game is over.
                if (homeScore > visitorScore)
                {
                    // Outs are set to the full count so the final state reads as a completed half
                    // inning rather than 0 outs.
                    outs = outsPerInning;

                    gameOver();
                    return false;
                }
            }
            else
            {
                // After the bottom half, any difference in score ends the game. A tie falls
                // through and play continues into extra innings.
                if (homeScore != visitorScore)
                {
                    outs = outsPerInning;
                    gameOver();
                    return false;
                }
            }

        }

        // Courtesy runners last only for the half inning they were assigned in.
        courtesyRunners.clear();

            // Half innings. We change them here.
        topInning = !topInning;

        // The inning number advances only on the switch to the top half, so each inning covers one
        // visitor half and one home half.
        if (topInning)
            inning++;

        setDisplay();

        doPresetSubstitution();

        return true;
    }

    private void showFieldPositionView(boolean show)
    {
        setHidden(R.id.playSequenceLabel, !show);
        setHidden(R.id.fieldPositionsView, !show);
    }

    private void hideMainButtons(boolean hidePlayButton)
    {
        hideMainButtons(hidePlayButton, true);
    }

    private void hideMainButtons(boolean hidePlayButton, boolean hideStats)
    {
        setHidden(R.id.batterStatsOne, hidePlayButton);
        setHidden(R.id.batterStatsTwo, hidePlayButton);
        setHidden(R.id.ballButton, hidePlayButton);
        setHidden(R.id.strikeButton, hidePlayButton);
        setHidden(R.id.foulButton, hidePlayButton);
        setHidden(R.id.outButton, hidePlayButton);
        setHidden(R.id.inPlayButton, hidePlayButton);

        setHidden(R.id.currentStateView, false);
    }

    private void showBatterStats()
    {
        if (!gameStarted)
        {
            return;
        }

        TeamGameRecord team = DataAccess.getCurrentGame().getCurrentBattingTeam();
        PlayerGameRecord currentBatter = team.getCurrentBatter();

        Utility.log("BCL: showBaterStats(): " + team.teamName + ", " + currentBatter.getPlayerName());

        int hits = 0;
        int atBats = 0;

        String hitLocationDescription;
        // hitLocationMode steps through states on successive calls. From 0 it loads this game's
        // history (mode 1). If that is empty it falls back to the archive (mode 2). If the archive
        // adds nothing too, it resets to 0 and leaves the stat lines blank.
        if (hitLocationMode == 0 && batterHistory != null)
        {
            batterHistory.clear();
            DataAccess.getCurrentGame().getBatterHistory(
                currentBatter.guid,
                batterHistory);

            hitLocationMode = 1;
            if (batterHistory.size() == 0)
            {
                setHidden(R.id.batterStatsOne, false);
                setText(R.id.batterStatsOne, "");
                setHidden(R.id.batterStatsTwo, false);
                setText(R.id.batterStatsTwo, "");

                int beforeGet = batterHistory.size();

                DataAccess.getDataAccess().getArchiveHitLocations(
                    currentBatter.playerGuid,
                    batterHistory);

                if (beforeGet == batterHistory.size())
                {
                    hitLocationMode = 0;
                    return;
                }

                hitLocationMode = 2;
            }
        }
        else
        {
            // On a second call in mode 1, archived at-bats are appended after this game's entries,
            // so both sets are drawn together. In mode 2 nothing is reloaded and the current list
            // is just redrawn.
            if (hitLocationMode == 1)
            {
                int beforeGet = batterHistory.size();

                DataAccess.getDataAccess().getArchiveHitLocations(
                    currentBatter.playerGuid,
                    batterHistory);

                if (beforeGet == batterHistory.size())
                {
                    hitLocationMode = 0;
                    return;
                }

                hitLocationMode = 2;
            }
        }

        showHitLocations(batterHistory);

        // Hits, at-bats and the text summary describe only this game. Once archived records are
        // mixed in, only the field plot is updated.
        if (hitLocationMode == 2)
        {
            return;
        }

        hitLocationDescription = "";
        for (int idx = 0; idx < batterHistory.size(); idx++)
        {
            PlayerGameBattingRecord event;
            event = batterHistory.get(idx);

            // Counts are added before the null check below, so a record with no type still counts
            // toward hits and at-bats.
            hits += event.hits;
            atBats += event.atBats;

            // The separator goes in before the type is checked. A record with a null type adds
            // only ", " to the text.
            if (idx > 0)
            {
                hitLocationDescription += ", ";
            }

            if (event.type == null)
            {
                // Writes "?" back into the record itself, so later passes over the same list see
                // "?" instead of null.
                event.type = "?";
                continue;
            }

            if (event.type.equals("BB"))
                hitLocationDescription += "Walk";
            else if (event.type.equals("G"))
                hitLocationDescription += "Ground Out";
            else if (event.type.equals("LD"))
                hitLocationDescription += "Line Drive";
            else if (event.type.equals("BTO") || event.type.equals("BT"))
                hitLocationDescription += "Bunt";
            else if (event.type.equals("SACBT") || event.type.equals("SACBTSE")
                || event.type.equals("SACBTS"))
                hitLocationDescription += "Sac Bunt";
            else if (event.type.equals("SF") || event.type.equals("SFE"))
                hitLocationDescription += "Sac Fly";
            else if (event.type.equals("1B"))
                hitLocationDescription += "Single";
            else if (event.type.equals("2B"))
                hitLocationDescription += "Double";
            else if (event.type.equals("3B"))
                hitLocationDescription += "Triple";
            else if (event.type.equals("HR"))
                hitLocationDescription += "Homerun";
            else if (event.type.equals("FO"))
                hitLocationDescription += "Fly Out";
            else if (event.type.equals("E"))
                hitLocationDescription += "Err";
            else if (event.type.equals("DTS"))
                hitLocationDescription += "Dropped Third";
            else if (event.type.equals("WPS"))
                hitLocationDescription += "Wild Pitch";
            else
                hitLocationDescription += event.type;
        }

        if (batterHistory.size() > 0)
        {
            setHidden(R.id.batterStatsOne, false);
            setText(R.id.batterStatsOne,hits + " for " + atBats);
            setHidden(R.id.batterStatsTwo, false);
            setText(R.id.batterStatsTwo, hitLocationDescription);
        }
        else
        {
            setHidden(R.id.batterStatsOne, false);
            setText(R.id.batterStatsOne, "");
            setHidden(R.id.batterStatsTwo, false);
            setText(R.id.batterStatsTwo, "");
        }
    }

    /**
     * Plots each record that has any nonzero hit field. Records whose fields are all zero are
     * skipped.
     */
    protected void showHitLocations(ArrayList<PlayerGameBattingRecord> batterHistory)
    {
        BallPositionView bpv = (BallPositionView) findViewById(R.id.hitLocations);
        bpv.setImage ((ImageView) findViewById(R.id.imgField));
        bpv.clear();

        int seq = 1;
        boolean hasOne = false;
        for (int idx = 0; idx < batterHistory.size(); idx++)
        {
            PlayerGameBattingRecord pbr = batterHistory.get(idx);

            if (pbr.hitType != 0 || pbr.hitStrength != 0 || pbr.isHit != 0 || pbr.locX != 0
                || pbr.locY != 0)
            {
                bpv.add(
                    pbr.hitType,
                    pbr.hitStrength,
                    pbr.isHit,
                    pbr.locX,
                    pbr.locY,
                    pbr.archived ? 0 : (seq));
                hasOne = true;
            }

            // The counter advances for every entry from this game, even one that was not plotted.
            // A walk followed by a line drive therefore shows the drive as 2, matching its at-bat
            // number.
            if (false == pbr.archived)
            {
                seq++;
            }
        }

        if (hasOne)
        {
            bpv.invalidate();

            setHidden(R.id.hitLocations, false);
        }
        else
        {
            setHidden(R.id.hitLocations, true);
        }
    }

    public void batterStatsClick(View v)
    {
        hidePitchLocations();
        // Taps cycle through the views. The first tap shows this game, the second adds the
        // archive, and the third hides the plot and resets to mode 0. In mode 1 the plot is
        // visible, but the tap must still load the archive rather than hide.
        if (findViewById(R.id.hitLocations).isShown() && hitLocationMode != 1)
        {
            hideBatterStats();
            hitLocationMode = 0;
        }
        else
        {
            showBatterStats();

            setHidden(R.id.batterStatsOne, false);
            setHidden(R.id.batterStatsTwo, false);
        }
    }

    private void setCurrentPitchSpeedIndex(int speed)
    {
        currentPitchSpeedIndex = speed;
        if (currentPitchSpeedIndex < 0)
            currentPitchSpeedIndex = 0;
        // Clamps the index to 0..69 before selecting it in the list.
        if (currentPitchSpeedIndex > (20 + 50 - 1))
            currentPitchSpeedIndex = (20 + 50 - 1);
        final ListView list = (ListView) findViewById(R.id.speedscroller);
        list.setSelection(currentPitchSpeedIndex);
    }

    private void setCurrentPitchTypeIndex(int type)
    {
        currentPitchTypeIndex = type;
        if (currentPitchTypeIndex < 0)
            currentPitchTypeIndex = 0;
        // Softball indices are kept 30 above baseball ones. The stored value includes this offset.
        if (uiMode == SOFTBALL_MODE)
            currentPitchTypeIndex += 30;

        if (pitchType != null)
        {
            for (int idx = 0; idx < 8; idx++)
            {
                if (findViewById(pitchType[idx]) != null)
                    findViewById(pitchType[idx]).setBackgroundColor(Color.TRANSPARENT);
            }

            // Only the last digit picks a button. Digits 1..8 map to buttons 0..7, and 0 or 9
            // highlight nothing. For example, softball type 3 is stored as 33 and highlights
            // button 2.
            type = (currentPitchTypeIndex % 10) - 1;
            if (type >= 0 && type < 8 && findViewById(pitchType[type]) != null)
            {
                findViewById(pitchType[type]).setBackgroundColor(0x66a9b04d);
            }
        }
    }

    private void showPregameView()
    {
        setHidden(R.id.lblRuntime, true);

        setHidden(R.id.playSequenceLabel, true);

        setHidden(R.id.instructions, false);
        setText(R.id.instructions, "Touch Play! when the umpire says Play! to begin.");

        setGone(R.id.playerInfoScroller, true);
        setGone(R.id.pregameInstructions, false);

        hideMainButtons(true, false);

        setViewVisibility(R.id.scoringButtons, View.GONE);
        setViewVisibility(R.id.miscButton, View.GONE);
        setViewVisibility(R.id.btnPlayBall, View.VISIBLE);
        setViewVisibility(R.id.exitButton, View.VISIBLE);

        setViewVisibility(R.id.lineupButton, View.VISIBLE);

        setHidden(R.id.runnerFirstBaseButton, true);
        setHidden(R.id.runnerSecondBaseButton, true);
        setHidden(R.id.runnerThirdBaseButton, true);

        setHidden(R.id.pitchLocationView, true);

        setPregameToolbar();
        setEnabled(R.id.batterStatsButton, true);

        setText(
            R.id.instructionsSubs,
            "To make substitutions touch the field position for defense or the batter for offense");
        setHidden(R.id.instructionsSubs, false);

        setDisplay();
        findViewById(R.id.everything).requestLayout();
        hideBatterStats();
    }

    private void setPregameToolbar()
    {
        setGone(R.id.undoButton, true);
        setGone(R.id.redoButton, true);
    }

    /**
     * The GS and LINEUP events are sent in one update batch, with the team info before the
     * lineups.
     */
    private void beginPlay()
    {
        GameRecord r = DataAccess.getCurrentGame();
        gameStarted = true;
 
        startUpdate();
        addUpdateEvent("GS",
            r.visitorTeam.getEscapedTeamInfoAsString(), 
            r.homeTeam.getEscapedTeamInfoAsString());
        addUpdateEvent("LINEUP",
            r.visitorTeam.getEscapedLineupAsString (true), 
            r.homeTeam.getEscapedLineupAsString (true));
        endUpdate();

        showGameView();
        r.sendGamecastCreation(false);
        // The start time is set before the flush so it is saved, and before updateRunTime so the
        // clock starts at 0h 00m.
        r.startTime = Calendar.getInstance();
        r.flushToDatabase();

        // Batting-order changes are cleared only after the starting lineup has been sent, so the
        // lineup itself is not reported as a change.
        r.homeTeam.setBattingOrderHasChanged(false);
        r.visitorTeam.setBattingOrderHasChanged(false);

        setHidden(R.id.nextBallLocationButton, true);
        setHidden(R.id.backBallLocationButton, true);

        setHidden(R.id.ballHitStrength, true);
        setHidden(R.id.ballHitType, true);

        setGone(R.id.instructionsSubs, true);
        updateRunTime();

        showBatterStats();

        r.sendGameStartTweet();
        updateBoxscore();

        setDisplay();
    }

    private void showGameView()
    {
        setHidden(R.id.lblRuntime, false);

        setGone(R.id.instructions, true);
        hideMainButtons(false, false);

        setGone(R.id.playerInfoScroller, false);
        setGone(R.id.pregameInstructions, true);

        setViewVisibility(R.id.scoringButtons, View.VISIBLE);
        setViewVisibility(R.id.miscButton, View.VISIBLE);
        setViewVisibility(R.id.btnPlayBall, View.GONE);
        setViewVisibility(R.id.lineupButton, View.GONE);
        setViewVisibility(R.id.exitButton, View.VISIBLE);

        setGameToolbar();

        setHidden(R.id.pitchLocationView, false);
        setEnabled(R.id.batterStatsButton, true);

        setHidden(R.id.nextBallLocationButton, true);
        setHidden(R.id.backBallLocationButton, true);

        setHidden(R.id.ballHitStrength, true);
        setHidden(R.id.ballHitType, true);

        setGone(R.id.instructionsSubs, true);
    }

    private void updateRunTime()
    {
        GameRecord cgr = DataAccess.getCurrentGame();

        if (!cgr.hasStarted())
        {
            setText(R.id.lblRuntime, "");
            return;
        }

        Calendar now;
        Calendar start = cgr.startTime;
        now = cgr.endTime;

        // Uses the end time for a finished game. It falls back to the current time if there is no
        // end time or the end time is earlier than the start.
        if (now == null || now.before(start))
            now = Calendar.getInstance();

        // Whole minutes elapsed, split into hours and remaining minutes. For example, 7,500,000 ms
        // is 125 minutes, shown as "2h 05m".
        long minutes = now.getTime().getTime() - start.getTime().getTime();
        minutes /= 1000; // Seconds
        minutes /= 60; // Minutes

        long hours = minutes / 60;
        minutes %= 60;

        // Something went wrong and we've gone over 100. So let's not care.
        if (hours > 100)
        {
            setText(R.id.lblRuntime, "?");
        }
        else
        {
            setText(R.id.lblRuntime, String.format("%dh %02dm", hours, minutes));
        }
    }

    private void setGameToolbar()
    {
        // Resets both buttons through the pregame state first, then shows them. The result is that
        // both buttons are visible.
        setPregameToolbar();
        setGone(R.id.undoButton, false);
        setGone(R.id.redoButton, false);
    }

    private PlayerGameRecord getBattingTeamPlayer(int lineupIndex)
    {
        // Courtesy runners are keyed by the 1-based lineup position as a string. Lineup index 0 is
        // looked up as "1".
        String playerGuid = courtesyRunners.get((lineupIndex + 1) + "");

        if (playerGuid != null && playerGuid.length() > 0)
        {
            return getBattingTeam().getPlayerByGuid(playerGuid);
        }
        return getBattingTeam().getRunnerAtLineupPosition(lineupIndex);

    }

    public TeamGameRecord getBattingTeam()
    {
        if (topInning)
            return DataAccess.getCurrentGame().visitorTeam;
        else
            return DataAccess.getCurrentGame().homeTeam;
    }

    public TeamGameRecord getFieldingTeam()
    {
        if (topInning)
            return DataAccess.getCurrentGame().homeTeam;
        else
            return DataAccess.getCurrentGame().visitorTeam;

    }

    private String getFieldingName(int playerNumber)
    {
        // Converts a 0-based index to the 1-based position number that Baseball.getPositionName
        // expects.
        playerNumber++;
        return Baseball.getPositionName(playerNumber);
    }

    private void showBattingTeam()
    {
        TeamGameRecord battingTeam = getBattingTeam();

        // With no batters there is nothing to show, and the previous text is left as it was.
        if (battingTeam.getBatterCount() < 1)
        {
            return;
        }

        if (!gameStarted)
        {
            setHidden(R.id.rhBatterName, true);
            setHidden(R.id.rhBatterImage, true);
            setHidden(R.id.rhSequence, true);
            setHidden(R.id.lhBatterName, true);
            setHidden(R.id.lhBatterImage, true);
            setHidden(R.id.lhSequence, true);

            return;
        }

        setText(R.id.onDeckBatterText, battingTeam.getOnDeckBatter()
            .getPlayerNumberName());
        setText(
            R.id.onDeckBatterLineupPositionText,
            "(" + battingTeam.getOnDeckBatterIndex() + ")");

        setText(R.id.inHoleBatterText, battingTeam.getInHoleBatter()
            .getPlayerNumberName());
        setText(
            R.id.inHoleBatterLineupPositionText,
            "(" + battingTeam.getInHoleBatterIndex() + ")");

        PlayerGameRecord currentBatter = battingTeam.getCurrentBatter();
        setText(R.id.currentBatterText, currentBatter.getPlayerNumberName());
        setText(
            R.id.currentBatterLineupPositionText,
            "(" + battingTeam.getCurrentBatterIndex() + ")");

        // 0 = use the player's default side, 1 = right, otherwise left.
        if (currentBatter.getCurrentBattingHandedness() == 0)
        {
            if (currentBatter.batsLeft())
            {
                showLeftyBatter(currentBatter);
            }
            else
            {
                showRightyBatter(currentBatter);
            }
        }
        else if (currentBatter.getCurrentBattingHandedness() == 1)
        {
            showRightyBatter(currentBatter);
        }
        else
        {
            showLeftyBatter(currentBatter);
        }
    }

    private void showRightyBatter(PlayerGameRecord currentBatter)
    {
        // 1 means right-handed and 2 means left-handed. The value tracks whichever batter image is
        // currently shown.
        batterHandedness = 1;
        setHidden(R.id.rhBatterImage, false);
        setHidden(R.id.rhSequence, false);
        setHidden(R.id.lhBatterImage, true);
        setHidden(R.id.lhSequence, true);
        setText(R.id.rhBatterName, "#" + currentBatter.getPlayerNumberForDisplay() + " \n"
            + currentBatter.getPlayerName());
        setHidden(R.id.rhBatterName, false);
        setHidden(R.id.lhBatterName, true);
        setHidden(R.id.rhSequence, false);
        setHidden(R.id.lhSequence, true);

        // Undo/redo is moved to the side away from the batter. Any failure to find or cast the
        // view is ignored, leaving the layout as it was.
        try
        {
            ((LinearLayout) findViewById(R.id.undoRedoView)).setGravity(Gravity.BOTTOM
                | Gravity.LEFT);
        }
        catch (Exception e)
        {

        }
    }

    private void showLeftyBatter(PlayerGameRecord currentBatter)
    {
        batterHandedness = 2;
        setHidden(R.id.rhBatterImage, true);
        setHidden(R.id.rhSequence, true);
        setHidden(R.id.lhBatterImage, false);
        setHidden(R.id.lhSequence, false);
        setText(R.id.lhBatterName, "#" + currentBatter.getPlayerNumberForDisplay() + " \n"
            + currentBatter.getPlayerName());
        setHidden(R.id.rhBatterName, true);
        setHidden(R.id.lhBatterName, false);
        setHidden(R.id.rhSequence, true);
        setHidden(R.id.lhSequence, false);

        // Mirrors the right-handed case: for a left-handed batter the controls move to the right.
        try
        {
            ((LinearLayout) findViewById(R.id.undoRedoView)).setGravity(Gravity.BOTTOM
                | Gravity.RIGHT);
        }
        catch (Exception e)
        {

        }
    }

    public void showScheduledPlayers()
    {
        TeamGameRecord awayTeam = DataAccess.getCurrentGame().visitorTeam;
        PlayerGameRecord rc = awayTeam.getCurrentBatter();
        // The name is left unchanged when there is no such batter, but the lineup index text is
        // always updated.
        if (rc != null)
            setText(R.id.visitorCurrentBatterText, rc.getPlayerNumberName());

        setText(
            R.id.visitorCurrentBatterLineupPositionText,
            "(" + awayTeam.getCurrentBatterIndex() + ")");

        rc = awayTeam.getOnDeckBatter();
        if (rc != null)
            setText(R.id.visitorOnDeckBatterText, rc.getPlayerNumberName());
        setText(
            R.id.visitorOnDeckBatterLineupPositionText,
            "(" + awayTeam.getOnDeckBatterIndex() + ")");

        rc = awayTeam.getInHoleBatter();
        if (rc != null)
            setText(R.id.visitorInHoleBatterText, rc.getPlayerNumberName());
        setText(
            R.id.visitorInHoleBatterLineupPositionText,
            "(" + awayTeam.getInHoleBatterIndex() + ")");

        // The visitors are fielding in the bottom half, so a coach pitcher shows on their side
        // only then.
        if (this.coachPitching && topInning != true)
        {
            setText(R.id.visitorCurrentPitcherText, "Coach");
        }
        else
        {
            // Field position 1 is read as the pitcher slot.
            PlayerGameRecord pgr = awayTeam.getPlayerAtFieldPosition(1);
            setText(
                R.id.visitorCurrentPitcherText,
                pgr == null ? "Pitcher  ?" : "P   " + pgr.getPlayerNumberName());
        }
        // Highlights the pitcher of the team currently fielding. Exactly one of the two pitcher
        // labels is selected.
        setSelected(R.id.visitorCurrentPitcherText, topInning != true);

        TeamGameRecord homeTeam = DataAccess.getCurrentGame().homeTeam;
        rc = homeTeam.getCurrentBatter();
        if (rc != null)
            setText(R.id.homeCurrentBatterText, rc.getPlayerNumberName());
        setText(
            R.id.homeCurrentBatterLineupPositionText,
            "(" + homeTeam.getCurrentBatterIndex() + ")");

        rc = homeTeam.getOnDeckBatter();
        if (rc != null)
            setText(R.id.homeOnDeckBatterText, rc.getPlayerNumberName());
        setText(
            R.id.homeOnDeckBatterLineupPositionText,
            "(" + homeTeam.getOnDeckBatterIndex() + ")");

        rc = homeTeam.getInHoleBatter();
        if (rc != null)
            setText(R.id.homeInHoleBatterText, rc.getPlayerNumberName());
        setText(
            R.id.homeInHoleBatterLineupPositionText,
            "(" + homeTeam.getInHoleBatterIndex() + ")");

        if (this.coachPitching && topInning == true)
        {
            setText(R.id.homeCurrentPitcherText, "Coach");
        }
        else
        {
            PlayerGameRecord pgr = homeTeam.getPlayerAtFieldPosition(1);
            setText(
                R.id.homeCurrentPitcherText,
                pgr == null ? "Pitcher  ?" : "Pitcher  " + pgr.getPlayerNumberName());
        }
        setSelected(R.id.homeCurrentPitcherText, topInning == true);
    }

    private void setUndoRedo()
    {
        GameRecord game = DataAccess.getCurrentGame();

        setEnabled(R.id.undoButton, game.canUndo());
        setEnabled(R.id.redoButton, game.canRedo());
    }
}
