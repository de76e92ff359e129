package com.cybero.iscore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cybero.iscore.activities.FtmBaseActivity;
import com.cybero.iscore.customview.ScoringPitchPositionView;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.PlayerStats;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.TwitterWrapper;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The live scoring screen. It keeps the inning, outs and score state and turns user actions into
 * update records for the current game.
 */
public class ScoringActivity extends FtmBaseActivity implements View.OnClickListener, ScoringPitchPositionView.PitchTouchListener, Utility.StatsArchiverListener {

    /**
     * Read once when the activity object is constructed, so Utility.getContext() must already
     * return a context by then. The swipe limits below are in dp and are scaled by this density
     * into pixels.
     */
    final float scale = Utility.getContext().getResources().getDisplayMetrics().density;
    private GestureDetector gestureDetector;

    private ViewFlipper mainScroller;
    private ViewFlipper playerInfoFlipper;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    /**
     * Example: at density 1.5 these give 135 px minimum travel, 375 px maximum vertical drift and
     * 225 px/s minimum speed.
     */
    private int SWIPE_MIN_DISTANCE = Math.round(90 * scale);
    private int SWIPE_MAX_OFF_PATH = Math.round(250 * scale);
    private int SWIPE_THRESHOLD_VELOCITY = Math.round(150 * scale);
    private boolean isGameOver;

    private Dialog dialogEmail;
    private EmailGameLink emailGameLink;

    private UpdateRecord currentUpdate;

    private ArrayList<PlayerStats> m_homePitchers;
    private ArrayList<PlayerStats> m_visitorPitchers;
    private ArrayList<ScorecardBox> m_homeScorecard;
    private ArrayList<ScorecardBox> m_visitorScorecard;
    private ArrayList<ScorecardPlayer> m_homeScorecardPlayers;
    private ArrayList<ScorecardPlayer> m_visitorScorecardPlayers;

    /**
     * When topInning is true the visitors bat and the home team fields.
     */
    private int inning;
    private int outs;
    private boolean topInning;
    private int homeScore;
    private int visitorScore;
    private boolean gameStarted;

    @Override
    public void onClick(View v) { }

    /**
     * Only horizontal flings count. The start point picks the flipper: a fling starting more than
     * 18 dp below the top of mainScroller flips mainScroller, and any higher fling flips
     * playerInfoFlipper.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (isGameOver)
                    return false;
                // A fling that drifts vertically by more than SWIPE_MAX_OFF_PATH is ignored, so
                // vertical scrolling does not flip pages.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // right to left swipe
                    if (e1.getY() > (mainScroller.getTop() + (18 * scale))) {
                        mainScroller.setInAnimation(slideLeftIn);
                        mainScroller.setOutAnimation(slideLeftOut);
                        mainScroller.showNext();
                    } else {
                        playerInfoFlipper.setInAnimation(slideLeftIn);
                        playerInfoFlipper.setOutAnimation(slideLeftOut);
                        playerInfoFlipper.showNext();
                    }
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // left to right swipe
                    if (e1.getY() > (mainScroller.getTop() + (18 * scale))) {
                        mainScroller.setInAnimation(slideRightIn);
                        mainScroller.setOutAnimation(slideRightOut);
                        mainScroller.showPrevious();
                    } else {
                        playerInfoFlipper.setInAnimation(slideRightIn);
                        playerInfoFlipper.setOutAnimation(slideRightOut);
                        playerInfoFlipper.showPrevious();
                    }
                }
            } catch (Exception e) {
            }
            // Returns false even after a flip, so onTouchEvent reports the event as unhandled. Any
            // exception above, such as a null first event, is swallowed and the fling is dropped.
            return false;
        }
    }

    /**
     * No neutral button is set, so only yes or no reach doSkipBatter.
     */
    private void onSkipBatter() {
        AlertDialog.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: // yes
                        doSkipBatter(true);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE: // no
                        doSkipBatter(false);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        // do nothing
                        break;
                }
            }
        };
        AlertDialog.Builder options = new AlertDialog.Builder(this);
        options.setMessage(getString(R.string.skip_batter_options_yesno))
               .setPositiveButton(getString(R.string.yes), dialogListener)
               .setNegativeButton(getString(R.string.no), dialogListener)
               .show();
    }

    /**
     * The INN update and the tweet happen only when advanceInning succeeds. The boxscore is
     * refreshed either way.
     */
    private void onEndInning() {
        if (advanceInning()) {
            startUpdate();
            addUpdateEvent("INN", "", "");
            endUpdate();
            DataAccess.getCurrentGame().sendEndInningTweet();
        }
        updateBoxscore();
    }

    /**
     * Sends a snapshot of the score, inning, outs and both batting positions. The result comes
     * back under ACTIVITY_ADJUST_SCORE_VIEW.
     */
    private void onAdjustScore() {
        Bundle b = new Bundle();
        b.putInt("home_score", homeScore);
        b.putInt("visitor_score", visitorScore);
        b.putInt("inning", inning);
        b.putBoolean("top_inning", topInning);
        b.putInt("outs", outs);
        b.putInt("visitor_position", DataAccess.getCurrentGame().visitorTeam.getCurrentBatterIndex());
        b.putInt("home_position", DataAccess.getCurrentGame().homeTeam.getCurrentBatterIndex());
        Intent i = new Intent(ScoringActivity.this, AdjustScoreActivity.class);
        i.putExtras(b);
        startActivityForResult(i, AppDelegate.ACTIVITY_ADJUST_SCORE_VIEW);
    }

    private void onEndGame() { gameOver(); }

    private void onTieBreaker() {
        Bundle b = new Bundle();
        b.putBoolean("top_inning", topInning);
        Intent i = new Intent(ScoringActivity.this, TieBreaker.class);
        i.putExtras(b);
        startActivityForResult(i, AppDelegate.ACTIVITY_TIE_BREAKER_VIEW);
    }

    /**
     * removeDialog forces showDialog to build a fresh dialog, and dialogEmail must be assigned by
     * the time showDialog returns. The link is sent only if the dialog leaves a result bundle.
     */
    private void onEmailScorecastLink() {
        try { removeDialog(R.id.dialogEmail); } catch (Exception e) { }
        showDialog(R.id.dialogEmail);
        dialogEmail.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                try {
                    Bundle b = emailGameLink.getResultBundle();
                    if (b != null)
                        new SendGameLink().execute(b.getString("to"));
                } catch (Exception e) { }
            }
        });
        // emailGameLink is created after the listener is attached. The listener reads it only when
        // the dialog is dismissed.
        Bundle b = new Bundle();
        emailGameLink = new EmailGameLink(dialogEmail, b);
    }

    public void onTools() {
        final CharSequence[] fItems = {
            getString(R.string.tools_settings),
            getString(R.string.tools_inning_recap),
            getString(R.string.option_email_game_link),
            getString(R.string.tools_tweet),
            getString(R.string.tools_notes),
            getString(R.string.tools_stats),
            getString(R.string.tools_scorecard_visitor),
            getString(R.string.tools_scorecard_home)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Option");
        // Dispatch compares labels rather than indices, so reordering fItems keeps each option
        // working. Two options with the same label would both run the first matching branch.
        builder.setItems(fItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (fItems[item].equals(getString(R.string.tools_settings)))
                    onSettings();
                else if (fItems[item].equals(getString(R.string.tools_stats)))
                    onStats();
                else if (fItems[item].equals(getString(R.string.tools_scorecard_visitor)))
                    onScorecard(GameRecord.VISITOR_TYPE);
                else if (fItems[item].equals(getString(R.string.tools_scorecard_home)))
                    onScorecard(GameRecord.HOME_TYPE);
                else if (fItems[item].equals(getString(R.string.tools_tweet)))
                    onTweet();
                else if (fItems[item].equals(getString(R.string.tools_notes)))
                    onNotes();
                else if (fItems[item].equals(getString(R.string.tools_inning_recap)))
                    onRecap();
                else if (fItems[item].equals(getString(R.string.option_email_game_link)))
                    onEmailScorecastLink();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void onSettings() {
        Intent i = new Intent(this, GameSettings.class);
        Bundle b = new Bundle();
        b.putString("game_guid", DataAccess.getCurrentGame().guid);
        i.putExtras(b);
        startActivityForResult(i, AppDelegate.ACTIVITY_GAME_SETTINGS);
    }

    protected void onRecap() {
        Intent i = new Intent(this, InningRecap.class);
        startActivity(i);
    }

    protected void onStats() {
        Intent i = new Intent(this, ScoringStatsViewer.class);
        Bundle b = new Bundle();
        b.putString("game_guid", DataAccess.getCurrentGame().guid);
        i.putExtras(b);
        startActivityForResult(i, AppDelegate.ACTIVITY_STATS_VIEW);
    }

    /**
     * Scorecard data is rebuilt on every call, and each call overwrites the same "scorecard.pdf".
     * The home flag passed on is the inverse of isVisitor.
     */
    protected void onScorecard(int nTeamType) {
        GameRecord game = DataAccess.getCurrentGame();
        boolean isVisitor = (nTeamType == GameRecord.VISITOR_TYPE) ? true : false;
        loadPitcherStats();
        loadScorecardData();
        Scorecard newCard = new Scorecard(this);
        newCard.createScorecard("scorecard.pdf", isVisitor ? m_visitorScorecardPlayers : m_homeScorecardPlayers, isVisitor ? m_visitorScorecard : m_homeScorecard, !isVisitor, game.homeTeam.teamName, game.visitorTeam.teamName, game.gameName, m_homePitchers, m_visitorPitchers, game);
        newCard.viewScorecard(this, "scorecard.pdf");
    }

    private void loadPitcherStats() {
        // Both pitcher lists are new and empty on every call.
        m_homePitchers = new ArrayList<PlayerStats>();
        m_visitorPitchers = new ArrayList<PlayerStats>();
    }

    private void loadScorecardData() {
        m_homeScorecard = new ArrayList<ScorecardBox>();
        m_visitorScorecard = new ArrayList<ScorecardBox>();
        m_homeScorecardPlayers = new ArrayList<ScorecardPlayer>();
        m_visitorScorecardPlayers = new ArrayList<ScorecardPlayer>();

        // The four lists are output parameters filled by the game record.
        DataAccess.getCurrentGame().getScoreCardList(m_homeScorecard, m_visitorScorecard, m_homeScorecardPlayers, m_visitorScorecardPlayers);
    }

    protected void onTweet() {
        // When tweeting is off, a toast explains how to turn it on and nothing is sent. The
        // animation runs only if sendTweet reports success.
        if (TwitterWrapper.canTweet() == false) {
            Toast toastInfo = Toast.makeText(Utility.getContext(), "To enable Twitter, go to the Options screen from the iScore main menu", Toast.LENGTH_LONG);
            toastInfo.show();
            return;
        }

        if (DataAccess.getCurrentGame().sendTweet())
            showAction(getString(R.string.animated_tweet), "#FF0000");
    }

    /**
     * Before the game starts, this edits the game-level notes. After that, it starts blank and
     * offers next/previous placement, defaulting to previous.
     */
    protected void onNotes() {
        final Dialog notesDialog = new Dialog(ScoringActivity.this);
        notesDialog.setTitle(R.string.notes);
        notesDialog.setContentView(R.layout.notesdialog);
        EditText notesText = ((EditText)notesDialog.findViewById(R.id.notesText));
        if (gameStarted) {
            notesText.setText("");
            ((RadioGroup)notesDialog.findViewById(R.id.nextprevGroup)).setVisibility(View.VISIBLE);
        } else {
            notesText.setText(DataAccess.getCurrentGame().notes);
            ((RadioGroup)notesDialog.findViewById(R.id.nextprevGroup)).setVisibility(View.INVISIBLE);
        }
        ((RadioGroup)notesDialog.findViewById(R.id.nextprevGroup)).check(R.id.prevButton);
        Button saveButton = (Button)notesDialog.findViewById(R.id.saveButton);
        saveButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                EditText notesText = (EditText)notesDialog.findViewById(R.id.notesText);
                String originalText = notesText.getText().toString();
                notesText.setText("");
                if (gameStarted) {
                    // A note goes into a new update only when "next" is chosen and the game is not
                    // over. Otherwise it attaches to the game's current record.
                    if (((RadioGroup)notesDialog.findViewById(R.id.nextprevGroup)).getCheckedRadioButtonId() == R.id.nextButton && !isGameOver) {
                        startUpdate();
                        addUpdateEvent("NOTES", originalText, "");
                        endUpdate();
                    } else {
                        // attach the note to the current update record without starting a new one
                        UpdateRecord tempUpdateRecord = currentUpdate;
                        currentUpdate = DataAccess.getCurrentGame().currentUpdateRecord();
                        currentUpdate.addEvent("NOTES", originalText, "").insertIntoDatabase();
                        currentUpdate.flushToDatabase();
                        DataAccess.getCurrentGame().sendCurrentUpdate();
                        currentUpdate = tempUpdateRecord;
                    }
                } else {
                    DataAccess.getCurrentGame().notes = originalText;
                    DataAccess.getCurrentGame().flushToDatabase();
                }
                notesDialog.dismiss();
            }
        });
        Button cancelButton = (Button)notesDialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notesDialog.dismiss();
            }
        });
        notesDialog.show();
    }

    /**
     * Each bundle key names a stored object that is removed as it is read, so calling this twice
     * with the same bundle gets nulls. The team lineup object is removed and discarded.
     */
    private void playerSelectorComplete(Bundle b) {
        if (b == null)
            return;

        ArrayList<PlayerGameRecord> newLineup, fielders;
        boolean isHomeTeam;
        String currentKey = b.getString("teamLineupKey");
        Utility.removeStoredObject(currentKey);
        currentKey = b.getString("batterListKey");
        newLineup = (ArrayList<PlayerGameRecord>)Utility.removeStoredObject(currentKey);
        currentKey = b.getString("fielderListKey");
        fielders = (ArrayList<PlayerGameRecord>)Utility.removeStoredObject(currentKey);
        isHomeTeam = b.getBoolean("isHomeTeam");

        GameRecord game = DataAccess.getCurrentGame();
        TeamGameRecord team = (isHomeTeam ? game.homeTeam : game.visitorTeam);

        Utility.log("in playerSelectorComplete, version = " + game.getVersion());

        if (game.getVersion() == 2) {
            if (gameStarted) {
                // Index 0 of fielders is field position 1, because positions are assigned as index
                // + 1 below.
                PlayerGameRecord newPitcher = fielders.get(0);
                if (newPitcher != null) {
                    int pos = team.getFieldPositionOfPlayer(newPitcher);
                    if (pos != 1) {
                        game.getPlayerPitchCount(newPitcher);
                    }
                }
                ArrayList<PlayerGameRecord> oldBattingArray = new ArrayList<PlayerGameRecord>();
                ArrayList<PlayerGameRecord> oldFieldingArray = new ArrayList<PlayerGameRecord>();
                team.getLineupArray(oldBattingArray);
                team.getFieldingArray(oldFieldingArray);
                // Format is a comma-separated list of "guid:slot", with 1-based slots and an empty
                // guid for an emptied slot. Example: "g1:3,:7". Players are compared by reference,
                // and newLineup must be at least as long as the old batting array.
                StringBuilder changeStringBatting = new StringBuilder(1024);
                for (int i = 0; i < oldBattingArray.size(); i++) {
                    PlayerGameRecord old = oldBattingArray.get(i);
                    PlayerGameRecord newPlayer = newLineup.get(i);
                    if (old != newPlayer) {
                        if (changeStringBatting.length() > 0)
                            changeStringBatting.append(",");
                        if (newPlayer != null)
                            changeStringBatting.append(newPlayer.guid);
                        changeStringBatting.append(":").append(i + 1);
                    }
                }
                StringBuilder changeStringFielding = new StringBuilder(1024);
                for (int i = 0; i < oldFieldingArray.size(); i++) {
                    PlayerGameRecord old = oldFieldingArray.get(i);
                    PlayerGameRecord newPlayer = fielders.get(i);
                    if (old != newPlayer) {
                        if (changeStringFielding.length() > 0)
                            changeStringFielding.append(",");
                        if (newPlayer != null)
                            changeStringFielding.append(newPlayer.guid);
                        changeStringFielding.append(":").append(i + 1);
                    }
                }
                // The field positions are applied only after both diffs are built from the old
                // arrays, so the diffs reflect the state before this change.
                for (int i = 0; i < fielders.size(); i++) {
                    PlayerGameRecord newPlayer = fielders.get(i);
                    team.updatePlayerAtFieldPosition(newPlayer, i + 1);
                }

                if (changeStringBatting.length() > 0 || changeStringFielding.length() > 0) {
                    startUpdate();
                    if (changeStringBatting.length() > 0) {
                        // The change string goes in the second argument when the changed team is
                        // batting and in the third when it is fielding. The other argument is left
                        // empty, so the receiver reads offense and defense by position, not by
                        // "new" and "old".
                        String old = (topInning && isHomeTeam) || (!topInning && !isHomeTeam) ? changeStringBatting.toString() : "";
                        String newStr = (topInning && !isHomeTeam) || (!topInning && isHomeTeam) ? changeStringBatting.toString() : "";
                        addUpdateEvent("SUBOFF", newStr, old);
                    }
                    if (changeStringFielding.length() > 0) {
                        String old = (topInning && isHomeTeam) || (!topInning && !isHomeTeam) ? changeStringFielding.toString() : "";
                        String newStr = (topInning && !isHomeTeam) || (!topInning && isHomeTeam) ? changeStringFielding.toString() : "";
                        addUpdateEvent("SUBDEF", newStr, old);
                    }
                    endUpdate();
                }
            } else {
                // reset
                ArrayList<PlayerGameRecord> list = team.getLineup();
                // Players whose position is 11 keep it; every other lineup entry is cleared to 0
                // before fielders are reassigned.
                for (int i = 0; i < list.size(); i++)
                    if (list.get(i).getPlayerPosition() != 11)
                        list.get(i).setPlayerPosition(0);

                // replace players at their positions on the field
                for (int i = 0; i < fielders.size(); i++) {
                    PlayerGameRecord pgr = fielders.get(i);
                    team.updatePlayerAtFieldPosition(pgr, i + 1);
                    if (pgr != null) {
                        pgr.setPlayerPosition(i + 1);
                        pgr.flushToDatabase();
                    }
                }
                // Only the pre-game path marks the lineup as changed. After the game starts,
                // changes are recorded as SUBOFF/SUBDEF events instead.
                game.setLineupChange(true);
            }
            // Runs for both paths of version 2. The second argument is true only before the game
            // has started.
            team.rearrangeBattingPositions(newLineup, !gameStarted);
        }

        // Version 1 records whole player lists in one SUB event, with the batting team first and
        // the fielding team second.
        if (game.getVersion() == 1 && gameStarted) {
            TeamGameRecord teamUp, teamDown;
            if (topInning) {
                teamUp = game.visitorTeam;
                teamDown = game.homeTeam;
            } else {
                teamUp = game.homeTeam;
                teamDown = game.visitorTeam;
            }

            startUpdate();
            addUpdateEvent("SUB", teamUp.getPlayerListAsString(), teamDown.getPlayerListAsString());
            endUpdate();
        }

        // Batter stats are hidden, cleared and shown again so the display does not keep the stats
        // of a replaced batter.
        hideBatterStats();
        setText(R.id.batterStatsOne, "");
        setText(R.id.batterStatsTwo, "");
        showBatterStats();

        setDisplay();
    }

    private void onDragLHBatter() {
        // The batting team is the visitors in the top half and the home team in the bottom half.
        TeamGameRecord team = (topInning ? DataAccess.getCurrentGame().visitorTeam : DataAccess.getCurrentGame().homeTeam);
        team.getCurrentBatter().setCurrentBattingHandedness(1);
        showBattingTeam();
    }

    private void onDragRHBatter() {
        TeamGameRecord team = (topInning ? DataAccess.getCurrentGame().visitorTeam : DataAccess.getCurrentGame().homeTeam);
        team.getCurrentBatter().setCurrentBattingHandedness(2);
        showBattingTeam();
    }

    protected void onExit() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.exitscoring)
                .setMessage(R.string.confirmexitscoring)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })

                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Touches are consumed only when the gesture detector reports them handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (gestureDetector.onTouchEvent(me)) {
           return true;
        }
        return false;
    }

    /**
     * The index goes to the team currently batting.
     */
    public void setCurrentBatterLineupPosition(int position) {
        if (topInning)
            DataAccess.getCurrentGame().visitorTeam.setCurrentBatterIndex(position);
        else
            DataAccess.getCurrentGame().homeTeam.setCurrentBatterIndex(position);
    }

    /**
     * Toggles between the live ball and the pitch history of the fielding team's pitcher at
     * position 1. With no pitcher there, the per-team "Unknown" key is used.
     */
    public void showScatterChart(View v)  {
        if (((ScoringPitchPositionView)findViewById(R.id.pitchLocations)).isHistoryHidden()) {
            ((ScoringPitchPositionView)findViewById(R.id.pitchLocations)).setBallHidden(true);
            TeamGameRecord team;
            PlayerGameRecord pitcher;
            String defaultKey;
            if (topInning) {
                team = DataAccess.getCurrentGame().homeTeam;
                pitcher = team.getPlayerAtFieldPosition(1);
                defaultKey = "Home Unknown";
            } else {
                team = DataAccess.getCurrentGame().visitorTeam;
                pitcher = team.getPlayerAtFieldPosition(1);
                defaultKey = "Visitor Unknown";
            }
            setHidden(R.id.pitchInstructions, true);
            ArrayList<UpdateRecord> pitchLocations;
            if (pitcher == null)
                pitchLocations = DataAccess.getCurrentGame().getPitcherPitchLocations(defaultKey);
            else
                pitchLocations = DataAccess.getCurrentGame().getPitcherPitchLocations(pitcher.guid);
            ((ScoringPitchPositionView)findViewById(R.id.pitchLocations)).setPitchLocations(pitchLocations);
        } else {
            ((ScoringPitchPositionView)findViewById(R.id.pitchLocations)).setHistoryHidden(true);
            ((ScoringPitchPositionView)findViewById(R.id.pitchLocations)).setBallHidden(false);
        }
    }

    private void doPresetSubstitution() {
    }

    /**
     * Posts the address to the game link service off the UI thread. Success means the response
     * contains "SUCCESS", and any exception counts as failure. The task returns true whatever the
     * outcome; the toast carries the result.
     */
    private class SendGameLink extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... args) {
            boolean success = false;
            String email = args[0];
            final ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("sport", "baseball"));
            nvps.add(new BasicNameValuePair("device", Utility.getDeviceId()));
            // The game guid is sent in lower case.
            nvps.add(new BasicNameValuePair("guid", DataAccess.getCurrentGame().guid.toLowerCase()));
            nvps.add(new BasicNameValuePair("email", email));
            nvps.add(new BasicNameValuePair("game", DataAccess.getCurrentGame().gameName));

            try {
                String result = Utility.postData("http://data.gamecast.example/emailLinks.php", nvps);

                if (result.indexOf("SUCCESS") >= 0)
                    success = true;
            } catch (Exception e) {
            }
            Utility.showToastMessage(ScoringActivity.this, (success ? "Email sent to " + email : "FAILED to send email to " + email + ". Please check email address and try again later."));
            return true;
        }
    }
}
