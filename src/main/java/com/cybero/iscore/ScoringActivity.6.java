package com.cybero.iscore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybero.iscore.activities.FtmBaseActivity;
import com.cybero.iscore.customview.ScoringPitchPositionView;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoringActivity extends FtmBaseActivity implements View.OnClickListener,
    ScoringPitchPositionView.PitchTouchListener, Utility.StatsArchiverListener {

    /**
     * Index 0 holds the batter and 1 to 3 hold the bases. Each value is a zero-based lineup index,
     * and -1 means the spot is empty.
     */
    private int[] onBase = new int[4];
    private int visitorScore, homeScore, inning, outs;
    protected int outsPerInning;
    protected boolean verboseMode, coachPitching, askAboutBatterAsRunner;
    private int hitLocationMode = 0, batterTargetBase, batterHandedness, pitcherHandedness;
    private boolean topInning, playInputActive;
    private UpdateRecord currentUpdate;
    private Dialog dialogRunnerAction, dialogEmail;
    private boolean hideFielderNames;
    private boolean isGameOver = false;
    private int homeBatterCount, visitorBatterCount;
    private int storedPitchX, storedPitchY, currentPitchSpeedIndex, currentPitchTypeIndex;
    private HashMap<String, String> courtesyRunners = new HashMap<String, String>();
    private RunnerActionView runnerActionView;
    private String errFieldingAction = "";

    /**
     * Restores the scoreboard, runners, counts and pitch marker from a saved update. A null state
     * starts a new game from the first inning with both lineups at position 1 and the bases empty.
     */
    private void setGameState(UpdateRecord gameState) {

        final GameRecord game = DataAccess.getCurrentGame();

        if (gameState == null) {
            setStartingPitchCount();
            outs = 0;
            inning = 1;
            topInning = true;
            homeScore = 0;
            visitorScore = 0;
            setHomeBatterLineupPosition(1);
            setVisitorBatterLineupPosition(1);
            onBase[1] = -1;
            onBase[2] = -1;
            onBase[3] = -1;
            coachPitching = false;
            game.homeTeam.setBallCount(0);
            game.homeTeam.setPitchCount(0);
            game.visitorTeam.setBallCount(0);
            game.visitorTeam.setPitchCount(0);
            courtesyRunners.clear();

        } else {

            // Cleared before parsing, so stale entries never survive a restore.
            courtesyRunners.clear();
            String cr = gameState.getCourtesyRunners();

            // Stored as "lineupPos:playerGuid" pairs separated by ';'
            if (cr != null && cr.length() > 0) {

                String[] t = cr.split(";");

                for (int i = 0; i < t.length; i++) {
                    // Each entry must hold a key and a value separated by ':'. The key is the
                    // one-based lineup position, matching what courtesyRunnerComplete stores.
                    String[] s = t[i].split(":");
                    String k = s[0];
                    String v = s[1];
                    courtesyRunners.put(k, v);
                }
            }

            setHidden(R.id.playerPositionsView, false);

            hideFielderNames = false;
            updateNamesVisibility();

            hideMainButtons(false);
            setGone(R.id.instructions, true);

            balls = gameState.getBalls();
            strikes = gameState.getStrikes();
            outs = gameState.getOuts();
            inning = gameState.getInning();
            // A stored value of 0 marks the top half. Any other value means the bottom.
            topInning = (gameState.getTopInning() == 0);
            homeScore = gameState.getHomeScore();
            visitorScore = gameState.getVisitorScore();

            setHomeBatterLineupPosition(gameState.getHomeLineupPositionAtBat());
            setVisitorBatterLineupPosition(gameState.getVisitorLineupPositionAtBat());

            // Stored positions are one-based, and 0 means nobody is on the base. For example, a
            // stored 0 becomes -1 (empty) and a stored 4 becomes index 3. The clamp also maps any
            // negative stored value to -1.
            onBase[1] = gameState.getLineupPosOnFirst() - 1;
            if (onBase[1] < -1) {
                onBase[1] = -1;
            }

            onBase[2] = gameState.getLineupPosOnSecond() - 1;
            if (onBase[2] < -1) {
                onBase[2] = -1;
            }

            onBase[3] = gameState.getLineupPosOnThird() - 1;
            if (onBase[3] < -1) {
                onBase[3] = -1;
            }

            game.homeTeam.setBallCount(gameState.getHomePitchCountBalls());
            // The pitch count is rebuilt as balls plus strikes. For example, 12 balls and 30
            // strikes restore a count of 42.
            game.homeTeam.setPitchCount(gameState.getHomePitchCountBalls()
                    + gameState.getHomePitchCountStrikes());
            game.visitorTeam.setBallCount(gameState.getVisitorPitchCountBalls());
            game.visitorTeam.setPitchCount(gameState.getVisitorPitchCountBalls()
                    + gameState.getVisitorPitchCountStrikes());

            setCurrentPitchSpeedIndex(gameState.getPitchSpeed());
            setCurrentPitchTypeIndex(gameState.getPitchType());

            // The marker is restored only when both coordinates are nonzero. Otherwise the pitch
            // baseball is hidden.
            if (gameState.getPitchX() != 0 && gameState.getPitchY() != 0) {
                ScoringPitchPositionView spp = (ScoringPitchPositionView) findViewById(R.id.pitchLocations);
                spp.setFieldPosition(gameState.getPitchX(), gameState.getPitchY());
            } else {
                setHidden(R.id.pitchBaseball, true);
            }
        }

        setDisplay();
    }

    private void setHomeBatterLineupPosition(int lineupPosition) {
        GameRecord game = DataAccess.getCurrentGame();
        game.homeTeam.setCurrentBatterIndex(lineupPosition);
    }

    private void setVisitorBatterLineupPosition(int lineupPosition) {
        GameRecord game = DataAccess.getCurrentGame();
        game.visitorTeam.setCurrentBatterIndex(lineupPosition);
    }

    /**
     * Records both teams' batter counts before the lineup screen opens.
     */
    private void showLineup(boolean firstShow) {

        GameRecord game = DataAccess.getCurrentGame();

        homeBatterCount = game.homeTeam.getBatterCount();
        visitorBatterCount = game.visitorTeam.getBatterCount();

        Bundle bundle = new Bundle();
        bundle.putBoolean("first_show", firstShow);

        Intent maintainLineupView = new Intent(this, Lineup.class);
        maintainLineupView.putExtras(bundle);

        startActivityForResult(maintainLineupView, AppDelegate.ACTIVITY_LINEUP);
    }

    private void showOutSafeDialog(boolean out, boolean strikeout, boolean quickplay) {

        Bundle bundle = new Bundle();
        setBundleBaseState(bundle);
        bundle.putBoolean("isOut", out);
        bundle.putBoolean("isStrikeout", strikeout);
        bundle.putBoolean("isQuickPlay", quickplay);

        Intent safeOutView = new Intent(this, SafeOutView.class);
        safeOutView.putExtras(bundle);

        startActivityForResult(safeOutView, AppDelegate.ACTIVITY_SAFE_OUT_VIEW);
    }

    private void setBundleBaseState(Bundle bundle) {
        bundle.putInt("inning", inning);
        bundle.putInt("balls", balls);
        bundle.putInt("strikes", strikes);
        bundle.putInt("outs", outs);
        bundle.putInt("homeScore", homeScore);
        bundle.putInt("visitorScore", visitorScore);
        bundle.putBoolean("topInning", topInning);
        bundle.putInt("batterHandedness", batterHandedness);
        bundle.putInt("pitcherHandedness", pitcherHandedness);
        bundle.putInt("onBase0", onBase[0]);
        bundle.putInt("onBase1", onBase[1]);
        bundle.putInt("onBase2", onBase[2]);
        bundle.putInt("onBase3", onBase[3]);
        bundle.putInt("currentPitchSpeedIndex", currentPitchSpeedIndex);
        bundle.putInt("currentPitchTypeIndex", currentPitchTypeIndex);
        bundle.putInt("storedPitchX", storedPitchX);
        bundle.putInt("storedPitchY", storedPitchY);
        // The update record is passed as a key from Utility.storeObject, not placed in the bundle
        // directly.
        bundle.putString("updateRecordKey", Utility.storeObject(currentUpdate));

        // The pinch-runner option is hidden when every player on the batting team bats.
        bundle.putBoolean("pinchRunnerHidden", getBattingTeam().allPlayersBatting());
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {

            // Each created dialog is kept in a field, because callers use it straight after
            // showDialog, which builds the dialog through this method.
            case R.id.dialogEmail:
                dialogEmail = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                dialogEmail.setContentView(R.layout.email_game_link);
                return dialogEmail;

            case R.id.dialogRunnerAction:
                dialogRunnerAction = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                dialogRunnerAction.setContentView(R.layout.runner_action);
                return dialogRunnerAction;

            default:
                return null;
        }
    }

    /**
     * Does nothing unless batter is true. The answer is not returned here; it arrives later
     * through the dismiss listener.
     */
    private void showRunnerStatusDialog(boolean batter, String dialogText, String advanceText,
            int advanceType, int fromBase, int maxStatusTo, int altBatterLineupPosition,
            boolean addBatterOnToUpdate, int availableAdvancements, boolean quickplay) {

        if (batter) {

            playInputActive = true;

            Bundle bundle = new Bundle();
            setBundleBaseState(bundle);
            bundle.putString("msg", dialogText);
            bundle.putString("playerName", advanceText);
            bundle.putInt("suggestedStatus", advanceType);
            bundle.putInt("base", fromBase);
            bundle.putInt("suggestedAdvance", maxStatusTo);
            bundle.putInt("lineupPos", altBatterLineupPosition);
            bundle.putBoolean("batterInitiated", addBatterOnToUpdate);
            bundle.putInt("availableBases", availableAdvancements);
            bundle.putBoolean("quickplay", quickplay);
            bundle.putBoolean("hasStrikeout", hasStrikeout);
            bundle.putString("errFieldingAction", errFieldingAction);

            Utility.log("About to create intent and call startActivityForResult in showRunnerStatusDialog");

            // Drop any previous runner action dialog so a fresh one is created
            try {
              // Removing first makes showDialog rebuild the dialog through onCreateDialog, so
              // dialogRunnerAction points at the new instance. Any exception from the removal is
              // ignored.
              removeDialog(R.id.dialogRunnerAction);
            } catch(Exception ex) {
            
            }
            showDialog(R.id.dialogRunnerAction);

            // runnerActionView is assigned below this listener. That works because dismissal can
            // only happen after this method returns. A null result bundle is treated as a cancel.
            dialogRunnerAction.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    Bundle bundle = runnerActionView.getResultBundle();

                    if (bundle != null) {
                        runnerActionViewComplete(bundle);
                    } else {
                        runnerActionCanceled();
                    }

                    hideMainButtons(false);
                }
            });

            runnerActionView = new RunnerActionView(dialogRunnerAction, bundle);
        }
    }

    private void getRunnerStatus(int suggestion, int fromBase, boolean addBatterOnToUpdate) {

        getRunnerStatus(suggestion, fromBase, addBatterOnToUpdate, false);
    }

    /**
     * Runners are asked about from third down to first. Each answer reaches
     * handleRunnerStatusResult, which calls back here with the next lower base. That way a base is
     * always cleared before the runner behind it is asked about.
     */
    private void getRunnerStatus(int suggestion, int fromBase, boolean addBatterOnToUpdate,
            boolean quickplay) {

        // Home run: everybody on base scores
        if (batterTargetBase == 4) {

            if (onBase[3] != -1) {
                runnerScored(onBase[3]);
                addUpdateEvent("ADV", (onBase[3] + 1) + ":4", "");
                onBase[3] = -1;
            }

            if (onBase[2] != -1) {
                runnerScored(onBase[2]);
                addUpdateEvent("ADV", (onBase[2] + 1) + ":4", "");
                onBase[2] = -1;
            }

            if (onBase[1] != -1) {
                runnerScored(onBase[1]);
                addUpdateEvent("ADV", (onBase[1] + 1) + ":4", "");
                onBase[1] = -1;
            }

            if (onBase[0] != -1) {
                runnerScored(onBase[0]);
                onBase[0] = -1;
            }

            // Checked before a new at-bat is set up, so a game-ending run stops play here.
            checkWalkOff();
            if (isGameOver) {
                return;
            }

            setNewAtBatState();

        } else if (fromBase >= 3 && onBase[3] != -1 && outs < outsPerInning) {

            // availableBases holds one bit per destination: 1 first, 2 second, 4 third, 8 home.
            // The runner on third may always score, and may stay only if the batter is not headed
            // to third.
            int availableBases = 8;

            if (batterTargetBase < 3) {
                availableBases += 4;
            }

            PlayerGameRecord player = getBattingTeamPlayer(onBase[3]);

            if (player != null) {

                showRunnerStatusDialog(true, String.format(
                        "What happened to the runner that was on third base, %s?",
                        player.getPlayerNumberName(true)), "", suggestion, 3, batterTargetBase,
                        onBase[3], addBatterOnToUpdate, availableBases, quickplay);
            }

        } else if (fromBase >= 2 && onBase[2] != -1 && outs < outsPerInning) {

            // Third base has already been settled at this point, so scoring is offered only if it
            // is now empty.
            int availableBases = 0;
            int forcePlay = 0;

            if (onBase[3] == -1) {
                availableBases += 8;
                forcePlay++;
            }

            if (batterTargetBase < 3 && forcePlay > 0) {
                availableBases += 4;
            }

            if (batterTargetBase < 2) {
                availableBases += 2;
            }

            PlayerGameRecord player = getBattingTeamPlayer(onBase[2]);

            if (player != null) {

                showRunnerStatusDialog(true, String.format(
                        "What happened to the runner that was on second base, %s?",
                        player.getPlayerNumberName(true)), "", suggestion, 2, batterTargetBase,
                        onBase[2], addBatterOnToUpdate, availableBases, quickplay);
            }

        } else if (fromBase >= 1 && onBase[1] != -1 && outs < outsPerInning) {

            // For example, with second and third empty and the batter headed to first (1), the
            // result is 8 + 4 + 2 = 14.
            int availableBases = 0;
            int forcePlay = 0;

            if (onBase[3] == -1) {
                forcePlay++;
            }
            if (onBase[2] == -1) {
                forcePlay++;
            }

            if (forcePlay > 1) {
                availableBases += 8;
            }

            if (batterTargetBase < 3 && forcePlay > 1) {
                availableBases += 4;
            }

            if (batterTargetBase < 2 && onBase[2] == -1) {
                availableBases += 2;
            }

            if (batterTargetBase < 1) {
                availableBases += 1;
            }

            PlayerGameRecord player = getBattingTeamPlayer(onBase[1]);

            if (player != null) {

                showRunnerStatusDialog(true, String.format(
                        "What happened to the runner that was on first base, %s?",
                        player.getPlayerNumberName(true)), "", suggestion, 1, batterTargetBase,
                        onBase[1], addBatterOnToUpdate, availableBases, quickplay);
            }

        } else if (outs >= 3) {

            // Reached once outs reach 3 and no runner on base is left to ask about.
            if (addBatterOnToUpdate) {
                setNewAtBatState();
            } else {
                checkEndInning();
            }

        } else if (addBatterOnToUpdate) {

            if (onBase[0] != -1) {

                // Outside verbose mode, the batter is asked about only when askAboutBatterAsRunner
                // is set and second is empty. In every other case the batter simply holds the
                // target base.
                if (verboseMode || (askAboutBatterAsRunner && onBase[2] == -1)) {

                    int availableBases = 0;
                    int forcePlay = 0;

                    if (onBase[3] == -1) {
                        forcePlay++;
                    }
                    if (onBase[2] == -1) {
                        forcePlay++;
                    }

                    if (forcePlay > 1) {
                        availableBases += 8;
                    }

                    if (batterTargetBase < 4 && forcePlay > 1) {
                        availableBases += 4;
                    }

                    if (batterTargetBase < 3 && onBase[2] == -1) {
                        availableBases += 2;
                    }

                    if (batterTargetBase < 2) {
                        availableBases += 1;
                    }

                    // The batter is moved onto the target base before the dialog opens, because
                    // the dialog text and bundle read the batter from there.
                    onBase[batterTargetBase] = onBase[0];
                    onBase[0] = -1;

                    showRunnerStatusDialog(true,
                            String.format("What happened to the batter, %s?", getBattingTeamPlayer(
                                    onBase[batterTargetBase]).getPlayerNumberName(true)),
                            "", 1, batterTargetBase, 0, onBase[batterTargetBase], addBatterOnToUpdate,
                            availableBases, quickplay);

                    // This reset happens while the dialog is still open. The bundle has already
                    // captured the target base.
                    batterTargetBase = 0;

                } else {
                    onBase[batterTargetBase] = onBase[0];
                    onBase[0] = -1;
                    // The HLD value is the one-based lineup position followed by the base. For
                    // example, lineup index 2 holding second gives "3:2".
                    addUpdateEvent("HLD", (onBase[batterTargetBase] + 1) + ":" + batterTargetBase, "");
                    checkWalkOff();
                    if (isGameOver) {
                        return;
                    }
                    setNewAtBatState();
                }

            } else {
                setNewAtBatState();
            }

        } else {
            // No runner is left to ask about and the batter is not part of this update, so the
            // update is closed and the display refreshed.
            endUpdate();
            setDisplay();
            hideMainButtons(false);
            updateBoxscore();
        }
    }

    private boolean hasStrikeout = false;
    private int balls = 0;
    private int strikes = 0;

    /**
     * Applies one runner answer, then moves on to the next lower base.
     */
    private void handleRunnerStatusResult(Bundle bundle) {

        boolean safeOutResult = bundle.getBoolean("isOut");
        int atBaseSelectedIndexOriginal = bundle.getInt("targetBase");
        boolean addBatterOnToUpdate = bundle.getBoolean("batterInitiated");

        if (safeOutResult) { // if out

            outs++;
            onBase[atBaseSelectedIndexOriginal] = -1;
            setDisplay();

        } else { // if safe

            int atBaseSelectedIndex = bundle.getInt("atBaseSelectedIndex");
            // A selected index of 3 means the runner scored. Any other index moves the runner to
            // base index + 1.
            if (atBaseSelectedIndex == 3) {
                runnerScored(atBaseSelectedIndexOriginal);
            } else {
                onBase[atBaseSelectedIndex + 1] = onBase[atBaseSelectedIndexOriginal];
            }

            checkWalkOff();
            if (isGameOver) {
                return;
            }
            
            // bring the runner into the next base so we can adjust for them below
            // if we are skipping that step then he needs to go away
            if (atBaseSelectedIndex + 1 != atBaseSelectedIndexOriginal) {
                onBase[atBaseSelectedIndexOriginal] = -1;
            }

            setDisplay();
        }

        getRunnerStatus(1, atBaseSelectedIndexOriginal - 1, addBatterOnToUpdate);
    }

    private void getRunnerCourtesyRunner(int targetBase) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("top_inning", topInning);
        bundle.putInt("target_base", targetBase);

        Intent courtesyRunner = new Intent(this, CourtesyRunner.class);
        courtesyRunner.putExtras(bundle);

        startActivityForResult(courtesyRunner, AppDelegate.ACTIVITY_COURTEST_RUNNER_VIEW);

    }

    private void getRunnerPinchRunner(Bundle bundle) {

        int targetBase = bundle.getInt("targetBase");

        // Opens the batting-team picker (position 0) at the runner's one-based lineup position.
        showPlayerSubPicker(true, 0, onBase[targetBase] + 1, "Substitute Batter", false);
    }

    protected void courtesyRunnerComplete(Bundle bundle) {

        int base = bundle.getInt("target_base");
        // A base of -1 means no runner was chosen, and nothing is recorded.
        if (base == -1) {
            return;
        }

        // Converted to one-based, so the key matches both the stored courtesy string and the event
        // value.
        int batterId = onBase[base] + 1;
        String guid = bundle.getString("player_game_guid");
        courtesyRunners.put("" + batterId, guid);

        startUpdate();
        addUpdateEvent("COURTESY", batterId + ":" + guid, "");
        endUpdate();

    }

    protected void adjustScoreComplete(Bundle bundle) {

        homeScore = bundle.getInt("home_score");
        visitorScore = bundle.getInt("visitor_score");
        inning = bundle.getInt("inning");
        topInning = bundle.getBoolean("top_inning");
        outs = bundle.getInt("outs");

        int visitorBatter = bundle.getInt("visitor_position");
        int homeBatter = bundle.getInt("home_position");
        // The count is reset after a manual adjustment.
        balls = 0;
        strikes = 0;

        final GameRecord game = DataAccess.getCurrentGame();
        game.visitorTeam.setCurrentBatter(visitorBatter);
        game.homeTeam.setCurrentBatter(homeBatter);

        startUpdate();
        addUpdateEvent("ADJUST", "", "");
        endUpdate();

        setDisplay();
        updateBoxscore();

    }

    /**
     * A -1 leaves that base unchanged. In the event string every value is written +1, so -1
     * becomes 0. For example, batter index 4 with first base empty starts "5,0".
     */
    protected void tieBreakerComplete(Bundle bundle) {

        if (bundle.getInt("player_on_first") != -1) {
            onBase[1] = bundle.getInt("player_on_first");
        }
        if (bundle.getInt("player_on_second") != -1) {
            onBase[2] = bundle.getInt("player_on_second");
        }
        if (bundle.getInt("player_on_third") != -1) {
            onBase[3] = bundle.getInt("player_on_third");
        }
        if (bundle.getInt("player_on_batting") != -1) {

            // The batter position is set one-based, while onBase[0] keeps the zero-based index.
            setCurrentBatterLineupPosition(bundle.getInt("player_on_batting") + 1);
            onBase[0] = bundle.getInt("player_on_batting");
            batterTargetBase = 0;
            hitLocationMode = 0;

            showBatterStats();
        }

        startUpdate();
        addUpdateEvent("TIEBREAKER", (bundle.getInt("player_on_batting") + 1) + ","
                + (bundle.getInt("player_on_first") + 1) + ","
                + (bundle.getInt("player_on_second") + 1) + ","
                + (bundle.getInt("player_on_third") + 1), "");
        endUpdate();

    }

    /**
     * The onBase parameter hides the field of the same name inside this method. A positive onBase
     * gives runner options, otherwise a positive fieldPos gives fielder options, and otherwise a
     * positive lineupPos gives batter options. Player card and edit are always offered.
     */
    public void onPlayerContextMenu(int fieldPos, int lineupPos, int onBase) {

        ArrayList<String> list = new ArrayList<String>();

        if (onBase > 0) {

            list.add(getString(R.string.runner_pinch_runner));
            list.add(getString(R.string.runner_courtesy_runner));

        } else {

            if (fieldPos > 0) {
                list.add(getString(R.string.substitute));
                list.add(getString(R.string.change_position));
                list.add(getString(R.string.change_player));
            } else if (lineupPos > 0) {
                list.add(getString(R.string.batter_pinch_hitter));
                list.add(getString(R.string.option_skip_batter));
            }

        }

        list.add(getString(R.string.player_card));
        list.add(getString(R.string.edit_player));

        CharSequence[] items = new CharSequence[list.size()];
        for (int i = 0; i < list.size(); i++) {
            items[i] = list.get(i);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.player_action));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * With on false, this only hides the stats and pitch panels. Position 0 picks the batting team
     * and any other value picks the fielding team. The method always returns true.
     */
    private boolean showPlayerSubPicker(boolean on, int position, int battingPos, String caption,
            boolean useList) {

        hideBatterStats();
        hidePitchLocations();

        if (!on) {
            return true;
        }

        boolean homeTeam;
        boolean battingTeam = (position == 0);
        TeamGameRecord team;

        if (battingTeam) {

            // Visitors bat in the top half, so the top half means the visitors bat and the home
            // team fields.
            if (topInning) {
                team = DataAccess.getCurrentGame().visitorTeam;
                homeTeam = false;
            } else {
                team = DataAccess.getCurrentGame().homeTeam;
                homeTeam = true;
            }

        } else {

            if (!topInning) {
                team = DataAccess.getCurrentGame().visitorTeam;
                homeTeam = false;
            } else {
                team = DataAccess.getCurrentGame().homeTeam;
                homeTeam = true;
            }
        }

        if (useList) {
            onPlayerContextMenu(position, battingPos, 0);
            return true;
        }

        ArrayList lookupList = new ArrayList<>();
        ArrayList<PlayerGameRecord> fielderList = new ArrayList<PlayerGameRecord>();
        team.getLineupArray(lookupList);
        team.getFieldingArray(fielderList);

        Bundle bundle = new Bundle();
        bundle.putString("teamLineupKey", Utility.storeObject(team.getLineup()));
        bundle.putString("batterListKey", Utility.storeObject(lookupList));
        bundle.putString("fielderListKey", Utility.storeObject(fielderList));
        bundle.putInt("battingPosition", battingPos);
        bundle.putInt("fieldingPosition", position);
        // Mode 1 is sent when not every player on the team bats. Otherwise mode is 0.
        bundle.putInt("mode", (!team.allPlayersBatting() ? 1 : 0));
        bundle.putString("dhPlayerKey", Utility.storeObject(team.getDHPlayer()));
        bundle.putBoolean("isHomeTeam", homeTeam);

        Intent sp = new Intent(this, PlayerSubPickerView.class);
        sp.putExtras(bundle);

        startActivityForResult(sp, AppDelegate.ACTIVITY_PLAYER_SUB_PICKER_VIEW);

        return true;
    }

}
