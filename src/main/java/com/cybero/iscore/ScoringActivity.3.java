package com.cybero.iscore;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cybero.iscore.activities.FtmBaseActivity;
import com.cybero.iscore.customview.ScoringPitchPositionView;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ScoringActivity extends FtmBaseActivity implements View.OnClickListener,
        ScoringPitchPositionView.PitchTouchListener, Utility.StatsArchiverListener
{

    private int homeScore;
    private int visitorScore;
    private int outs;
    private int inning;
    private boolean topInning;

    protected int ballsPerWalk;
    protected int strikesPerOut;

    // These values are used for coach pitching.
    protected int startingBalls;
    protected int startingStrikes;
    protected boolean coachPitching;

    private int[] onBase = new int[4];

    private boolean prePitch;
    private int storedPitchX;
    private int storedPitchY;

    private UpdateRecord currentUpdate;

    private boolean isGameOver;

    private int balls = 0;
    private int strikes = 0;
    private int currentPitchSpeedIndex;
    private int currentPitchTypeIndex;

    private Button[] fielder = new Button[11];
    private TextView[] fielderLabel = new TextView[11];
    private int hitLocationMode = 0;
    private boolean viewFromCatcher;

    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    private ViewFlipper mainScroller;
    private ViewFlipper playerInfoFlipper;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;

    private View.OnClickListener exitButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            ScoringActivity.this.onExit();
        }
    };

    private View.OnClickListener settingsButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            ScoringActivity.this.onTools();
        }
    };

    public int getBallsPerWalk()
    {
        return this.ballsPerWalk;
    }

    public void setBallsPerWalk(int value)
    {
        this.ballsPerWalk = value;
    }

    public int getStrikesPerOut()
    {
        return this.strikesPerOut;
    }

    public void setStrikesPerOut(int value)
    {
        this.strikesPerOut = value;
    }

    public int getBalls()
    {
        return this.balls;
    }

    public void setBalls(int value)
    {
        this.balls = value;
    }

    public int getStrikes()
    {
        return this.strikes;
    }

    public void setStrikes(int value)
    {
        this.strikes = value;
    }


    private void updateBallStrikeDisplay()
    {
        int ballVis, strikeVis, ballStrikeVis;

        ballVis = balls >= 1 ? View.VISIBLE: View.INVISIBLE;
        ((ImageView)findViewById(R.id.ball1)).setVisibility(ballVis);
        ballVis = balls >= 2 ? View.VISIBLE: View.INVISIBLE;
        ((ImageView)findViewById(R.id.ball2)).setVisibility(ballVis);
        ballVis = balls >= 3 ? View.VISIBLE: View.INVISIBLE;
        ((ImageView)findViewById(R.id.ball3)).setVisibility(ballVis);

        strikeVis = strikes >= 1 ? View.VISIBLE: View.INVISIBLE;
        ((ImageView)findViewById(R.id.strike1)).setVisibility(strikeVis);
        strikeVis = strikes >= 2 ? View.VISIBLE: View.INVISIBLE;
        ((ImageView)findViewById(R.id.strike2)).setVisibility(strikeVis);

        // Exactly one of the two containers is visible. The icons cover at most three balls and
        // two strikes, so the numeric container takes over when ballsPerWalk exceeds 4 or
        // strikesPerOut exceeds 3.
        ballStrikeVis = getBallsPerWalk() <=4 && getStrikesPerOut() <= 3 ? View.VISIBLE: View.GONE;
        findViewById(R.id.ballstrikeContainer).setVisibility(ballStrikeVis);
        // Counts beyond the icon display are shown in the numeric container instead.
        ballStrikeVis = getBallsPerWalk() > 4 || getStrikesPerOut() > 3 ? View.VISIBLE: View.GONE;
        findViewById(R.id.ballstrikeContainer2).setVisibility(ballStrikeVis);
        
        setText(R.id.txtBalls, "" + getBalls());
        setText(R.id.txtStrikes, "" + getStrikes());
    }

    /**
     * Static, so at most one flying label exists at a time, shared by every instance of this
     * activity.
     */
    private static TextView m_tvAction;

    private void showAction(String type, String col)
    {
        FrameLayout parent = (FrameLayout)findViewById(R.id.frameField);

        // The label is placed on whichever page is showing: the field frame for child 0, otherwise
        // the pitch-location frame.
        if (mainScroller.getDisplayedChild() != 0)
            parent = (FrameLayout)findViewById(R.id.framePitchLocation);

        // Any label still animating is removed first so labels never stack.
        if (null != m_tvAction)
        {
            FrameLayout parentOld = (FrameLayout)m_tvAction.getParent();
            parentOld.removeView(m_tvAction);
            m_tvAction = null;
        }

        m_tvAction = new TextView(this);
        m_tvAction.setText(type);
        m_tvAction.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        m_tvAction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f);
        m_tvAction.setTextColor(Color.parseColor(col));

        m_tvAction.setShadowLayer(3, 2, 2, Color.parseColor("#000000"));
        parent.addView(m_tvAction);


        m_tvAction.setMaxLines(2);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.flyingtext);
        anim.setAnimationListener(
                new Animation.AnimationListener()
                {
                    public void onAnimationEnd(Animation animation)
                    {
                        // The label may already have been removed by a later showAction call.
                        if (null == m_tvAction)
                            return;
                        FrameLayout parent = (FrameLayout)m_tvAction.getParent();
                        parent.removeView(m_tvAction);
                        m_tvAction = null;
                    }

                    public void onAnimationRepeat(Animation animation)
                    {
                    }


                    public void onAnimationStart(Animation animation)
                    {
                    }
                }
        );

        m_tvAction.startAnimation(anim);
    }

    /**
     * Used for coach pitching, where an at-bat may start from a count other than 0-0.
     */
    public void setStartingPitchCount()
    {
        balls = startingBalls;
        strikes = startingStrikes;
    }

    private void onBall(boolean ibb)
    {
        Baseball.playBallSound();
        
        hideBatterStats();
        hidePitchLocations();

        startUpdate();
        // The lineup position is stored 1-based: index 0 gives "1:0". The ":1" suffix on the walk
        // event below marks the walk itself.
        addUpdateEvent(ibb ? "Bi": "B", getCurrentBatterLineupPosition() + 1 + ":0", "1-2");

        // Every ball counts toward the pitch count, including the one that completes a walk.
        incrementPitchCount(true, 1);

        // The test uses the count before this pitch, so it fires on the pitch that reaches
        // ballsPerWalk. With ballsPerWalk 4 and balls 3, 3 + 1 > 3 is true and the walk branch
        // runs.
        if (balls + 1 > (ballsPerWalk - 1))
        {
            balls += 1;
            String txt = ibb ? getString(R.string.animated_intentional_walk): getString(R.string.ball) + " " + ballsPerWalk;

            showAction(txt, "#00FFFF");

            // Coach-pitch mode turns ball four into a switch to coach pitching rather than a walk.
            // The ball update is closed first, so any SUBDEF entry goes into a separate update.
            String coachPitchMode = PreferenceManager.getDefaultSharedPreferences(Utility.getContext()).getString(AppDelegate.KEY_COACH_PITCH_MODE, "NO");
            // If we're at our limit of balls, reset the pitch count, log pitching substitution (coach) and don't call for a walk
            if (coachPitchMode.equalsIgnoreCase("YES"))
            {
                GameRecord game = DataAccess.getCurrentGame();

                endUpdate();

                // The fielding team's pitch and ball counts are reset, and SUBDEF is logged, only
                // when coach pitching starts. Later ball fours while the coach is already pitching
                // add no more substitutions.
                if (!coachPitching)
                {
                    // In the top of the inning the home team fields, so its pitcher's counts are
                    // reset.
                    if (topInning)
                    {
                        game.homeTeam.setPitchCount(0);
                        game.homeTeam.setBallCount(0);
                    }
                    else
                    {
                        game.visitorTeam.setPitchCount(0);
                        game.visitorTeam.setBallCount(0);
                    }

                    startUpdate();
                    addUpdateEvent("SUBDEF", "", "COACH:1");
                    endUpdate();
                }

                coachPitching = true;
            }
            else
            {
                // The count is reset before the walk event is added, so the next batter starts
                // from the configured starting balls and strikes.
                setStartingPitchCount();
                addUpdateEvent(ibb ? "IW": "BB", getCurrentBatterLineupPosition() + 1 + ":1", "1-2");
                onWalk();
                // onWalk can end the game. Returning here skips setNewAtBatState and setDisplay
                // for a finished game.
                if (isGameOver == true)
                    return;
                setNewAtBatState();
            }
        }
        else
        {
            balls += 1;
            String txt = getString(ibb ? R.string.animated_intentional_ball: R.string.animated_ball);
            showAction(txt, "#00FFFF");
            endUpdate();
        }
        setDisplay();
    }

    private void onStrike()
    {
        Baseball.playStrikeSound();
        hideBatterStats();
        hidePitchLocations();

        startUpdate();
        addUpdateEvent("Sc", getCurrentBatterLineupPosition() + 1 + ":0", "1-2");

        strikes += 1;
        // Below the limit, the strike is counted and its update closed here. On the final strike
        // both are skipped: the update stays open and calcStrikes opens the out dialog.
        if (strikes < strikesPerOut)
        {
            incrementPitchCount(false, 1);
            showAction(getString(R.string.animated_strike), "#FF0000");
            endUpdate();
        }
        calcStrikes();
    }

    private void onStrikeSwinging()
    {
        Baseball.playStrikeSound();
        hideBatterStats();
        hidePitchLocations();

        startUpdate();
        addUpdateEvent("Ss", getCurrentBatterLineupPosition() + 1 + ":0", "1-2");

        strikes += 1;
        if (strikes < strikesPerOut)
        {
            incrementPitchCount(false, 1);
            showAction(getString(R.string.animated_strike_swinging), "#FF0000");
            endUpdate();
        }
        calcStrikes();
    }

    private void calcStrikes()
    {
        // On the final strike the count is clamped to one below the limit, and the out/safe dialog
        // is opened with isOut and isBack true. With strikesPerOut 3, strikes 3 becomes 2, so the
        // display still shows two strikes while the play is entered.
        if (strikes > strikesPerOut - 1)
        {
            strikes = strikesPerOut - 1;
            evaluatePlayBegin(true, true);
        }
        setDisplay();
    }

    private boolean playInputActive;

    private void evaluatePlayBegin(boolean isOut, boolean isBack)
    {
        // Marks play input as in progress and hides the main buttons while the dialog is open.
        playInputActive = true;
        showOutSafeDialog(isOut, isBack, false);
        hideMainButtons(true);
    }

    private void onFoul()
    {
        Baseball.playFoulSound();
        hideBatterStats();
        hidePitchLocations();

        startUpdate();
        incrementPitchCount(false, 1);
        addUpdateEvent("F", getCurrentBatterLineupPosition() + 1 + ":0", "1-2");

        // A foul never supplies the final strike. With strikesPerOut 3 and two strikes, the count
        // stays at 2, so calcStrikes does not open the out dialog. The pitch is still counted
        // above.
        if (strikes < strikesPerOut - 1)
            strikes += 1;
        showAction(getString(R.string.animated_foul), "#FF0000");
        calcStrikes();
        endUpdate();
        setDisplay();
    }

    private void onOutClicked()
    {
        hideBatterStats();
        hidePitchLocations();

        evaluatePlayBegin(true, false);
    }

    private void onInPlayClicked()
    {
        hideBatterStats();
        hidePitchLocations();

        evaluatePlayBegin(false, false);
    }

    private void onQuickPlay()
    {
        hideBatterStats();
        hidePitchLocations();

        // Unlike evaluatePlayBegin, this leaves playInputActive and the main buttons as they are.
        showOutSafeDialog(false, false, true);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Buttons are bound only once, on the first start. fielder[1] is the first slot filled,
        // because index 0 of the fielder arrays is never used.
        if (fielder[1] == null)
            initializeButtons();

        viewWillAppear();
        updateBoxscore();
    }


    @Override
    public void onWindowFocusChanged(boolean focus)
    {
        super.onWindowFocusChanged(focus);
    }

    Utility.StatsArchiverAsync statsArchiveWorker;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scoring_field);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ((Button)findViewById(R.id.exitButton)).getBackground().setColorFilter(0x88565D5B, PorterDuff.Mode.MULTIPLY);
        ((Button)findViewById(R.id.undoButton)).getBackground().setColorFilter(0x88565D5B, PorterDuff.Mode.MULTIPLY);
        ((Button)findViewById(R.id.redoButton)).getBackground().setColorFilter(0x88565D5B, PorterDuff.Mode.MULTIPLY);
        ((Button)findViewById(R.id.settingsButton)).getBackground().setColorFilter(0x88565D5B, PorterDuff.Mode.MULTIPLY);
        ((Button)findViewById(R.id.btnPlayBall)).getBackground().setColorFilter(0x88565D5B, PorterDuff.Mode.MULTIPLY);

        ((Button)findViewById(R.id.lineupButton)).getBackground().setColorFilter(0x88565D5B, PorterDuff.Mode.MULTIPLY);

        findViewById(R.id.exitButton).setOnClickListener(exitButtonListener);
        findViewById(R.id.settingsButton).setOnClickListener(settingsButtonListener);

        playerInfoFlipper = (ViewFlipper)findViewById(R.id.playerInfoScroller);

        mainScroller = (ViewFlipper)findViewById(R.id.mainScroller);

        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

        // Gesture detection
        gestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (gestureDetector.onTouchEvent(event))
                {
                    return true;
                }
                return false;
            }
        };

        // A stats archiving task passed on across a configuration change is matched by its class
        // name and reattached. Its progress dialog is shown again, and this activity becomes its
        // listener.
        Object retained = getLastNonConfigurationInstance();
        if (null != retained && retained.getClass().getName().equals("com.cybero.iscore.util.Utility$StatsArchiverAsync"))
        {
            statsArchiveWorker = (Utility.StatsArchiverAsync)retained;

            createProgressDialog(getString(R.string.calculating));

            statsArchiveWorker.setListener(this);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Utility.log("onConfigurationChanged");
        // Inflating the layout again replaces every view, so buttons must be bound again and the
        // state redrawn.
        setContentView(R.layout.scoring_field);
        initializeButtons();
        viewWillAppear();
    }


    public void viewDidLoad()
    {
        setHidden(R.id.ballHitStrength, true);
        setHidden(R.id.ballHitType, true);
        setHidden(R.id.nextBallLocationButton, true);
        setHidden(R.id.backBallLocationButton, true);
        setHidden(R.id.playSequenceLabel, true);
        setHidden(R.id.pitchBaseball, true);
        setText(R.id.batterStatsOne, "");
        setText(R.id.batterStatsTwo, "");
        setGone(R.id.instructions, true);
        setGone(R.id.instructionsSubs, true);

        setCurrentPitchSpeedIndex(0);
        setCurrentPitchTypeIndex(0);

        isGameOver = false;

        balls = 0;
        strikes = 0;
        outs = 0;
        homeScore = 0;
        visitorScore = 0;
        inning = 1;
        topInning = true;
        // -1 marks an empty base. Bases are indexed 1 to 3, and slot 0 is not used.
        onBase[1] = onBase[2] = onBase[3] = -1;
        DataAccess.getCurrentGame().dataHasChanged = true;

        // Game info is cleared before hasStarted is asked, and coachPitching is then restored from
        // the current at-bat.
        DataAccess.getCurrentGame().clearGameInfo();
        if (DataAccess.getCurrentGame().hasStarted() == true)
            gameStarted = true;
        else
        {
            gameStarted = false;
            showPregameView();
        }

        // we need to repopulate the coachPitch
        coachPitching = DataAccess.getCurrentGame().currentAtBatHasCoachPitching();

        loadGameSettings();
    }

    private boolean gameStarted;
    private boolean lineupWasShown;

    private void viewWillAppear()
    {
        GameRecord game = DataAccess.getCurrentGame();
        if (gameStarted) // if the game was started already
        {
            UpdateRecord ur = game.currentUpdateRecord();

            // Both batting-order flags are cleared together once either is set.
            if (game.homeTeam.getBattingOrderHasChanged() || game.visitorTeam.getBattingOrderHasChanged())
            {
                game.homeTeam.setBattingOrderHasChanged(false);
                game.visitorTeam.setBattingOrderHasChanged(false);
            }

            setGameState(ur);
            if (game.hasEnded() == true)
                showPostgameView(false);
            else
            {
                showGameView();
                hitLocationMode = 0;
                showBatterStats();
            }
            updateBoxscore();
        }
        else
        {
            // Before the first pitch, the inning-1 fielding positions of every lineup player are
            // written once. The lineup is then shown.
            if (!lineupWasShown)
            {
                Database db = new Database();

                // Team index 0 is the home team and 1 is the visitor.
                for (int teamIdx = 0; teamIdx < 2; ++teamIdx)
                {
                    TeamGameRecord team;
                    if (teamIdx == 0)
                        team = game.homeTeam;
                    else
                        team = game.visitorTeam;

                    ArrayList<PlayerGameRecord> aHomePl = team.getLineup();
                    for (int i = 0; i < aHomePl.size(); ++i)
                    {
                        PlayerGameRecord rec = aHomePl.get(i);

                        // have to rewrite the 1st inning of the lineup to make sure all the player positions are saved
                        ArrayList<Object> params = new ArrayList<Object>();
                        params.add(game.guid);
                        params.add(team.guid);
                        params.add(rec.getGuid());
                        params.add(1);

                        // The row is deleted before it is inserted, so each player keeps a single
                        // inning-1 row even when this runs again.
                        String sql = "DELETE FROM preset_fielders WHERE game_guid=? AND team_game_guid=? AND player_game_guid=? AND inning=? ";
                        db.executeUpdateWithParams(sql, params);

                        params.clear();
                        params.add(game.guid);
                        params.add(team.guid);
                        params.add(rec.getGuid());
                        params.add(1);
                        params.add(rec.getPlayerPosition());

                        sql = "INSERT INTO preset_fielders (game_guid,team_game_guid,player_game_guid,inning,fielding_pos) VALUES (?,?,?,?,?)";
                        db.executeUpdateWithParams(sql, params);
                    }
                }

                showLineup(true);
            }

            lineupWasShown = true;
        }

        showFieldingTeam();

        updateNamesVisibility();
    }

    private int pitcherHandedness;

    private void showFieldingTeam()
    {
        GameRecord game = DataAccess.getCurrentGame();
        TeamGameRecord fieldingTeam = getFieldingTeam();

        PlayerGameRecord pl;

        // This stays "?" when no pitcher is at position 1 and no coach is pitching.
        setText(R.id.currentPitcherText, "?"); // pitcher is not here yet

        // Slot i + 1 holds field position i + 1, so i == 0 is the pitcher. When a coach pitches,
        // the pitcher slot shows "Coach" whether or not a player is assigned.
        for (int i = 0; i < game.fielderCount; ++i)
        {
            pl = fieldingTeam.getPlayerAtFieldPosition(i + 1);
            if (pl == null)
            {
                if (coachPitching && i == 0)
                {
                    fielder[i + 1].setText("");
                    fielderLabel[i + 1].setText("Coach");
                    setText(R.id.currentPitcherText, "P   Coach");
                }
                else
                {
                    fielder[i + 1].setText("?");
                    fielderLabel[i + 1].setText(getFieldingName(i));
                }
            }
            else
            {
                if (coachPitching && i == 0)
                    fielder[i + 1].setText("");
                else
                    fielder[i + 1].setText(pl.getPlayerNumberForDisplay());

                if (coachPitching && i == 0)
                    fielderLabel[i + 1].setText("Coach");
                else
                    fielderLabel[i + 1].setText(pl.getPlayerName());
                if (i == 0)
                {
                    if (coachPitching)
                    {
                        setText(R.id.currentPitcherText, "P   Coach");
                    }
                    else
                    {
                        setText(R.id.currentPitcherText, "P   " + pl.getPlayerNumberName());
                        // 2 means the pitcher throws left, 1 means right. The value is only set
                        // here, so a coach-pitched or empty mound keeps the previous handedness.
                        pitcherHandedness = pl.throwsLeft() ? 2: 1;
                    }
                }
            }
        }

        // Set the appropriate image for the pitch selection page
        if (viewFromCatcher == true)
        {
            if (pitcherHandedness == 2)
                ((ImageView)findViewById(R.id.pitchOrientationImage)).setImageResource(R.drawable.pitcheros);

            else
                ((ImageView)findViewById(R.id.pitchOrientationImage)).setImageResource(R.drawable.pitcheros_r);
        }
        else
        {
            ((ImageView)findViewById(R.id.pitchOrientationImage)).setImageResource(R.drawable.catcheros);

        }
    }

    private void lineup_pressed()
    {
        setViewVisibility(R.id.tabLineups, View.VISIBLE);
        setViewVisibility(R.id.tabPitchTracking, View.GONE);
        setViewVisibility(R.id.tabPitchByPitch, View.GONE);

        findViewById(R.id.selectorLineups).setBackgroundColor(Color.parseColor("#8000FF00"));
        findViewById(R.id.selectorPitchTracking).setBackgroundColor(Color.parseColor("#80008000"));
        findViewById(R.id.selectorPitchByPitch).setBackgroundColor(Color.parseColor("#80008000"));
    }

    private void pitchtracking_pressed()
    {
        setViewVisibility(R.id.tabLineups, View.GONE);
        setViewVisibility(R.id.tabPitchTracking, View.VISIBLE);
        setViewVisibility(R.id.tabPitchByPitch, View.GONE);

        findViewById(R.id.selectorLineups).setBackgroundColor(Color.parseColor("#80008000"));
        findViewById(R.id.selectorPitchTracking).setBackgroundColor(Color.parseColor("#8000FF00"));
        findViewById(R.id.selectorPitchByPitch).setBackgroundColor(Color.parseColor("#80008000"));
    }

    private void pitchbypitch_pressed()
    {
        setViewVisibility(R.id.tabLineups, View.GONE);
        setViewVisibility(R.id.tabPitchTracking, View.GONE);
        setViewVisibility(R.id.tabPitchByPitch, View.VISIBLE);

        findViewById(R.id.selectorLineups).setBackgroundColor(Color.parseColor("#80008000"));
        findViewById(R.id.selectorPitchTracking).setBackgroundColor(Color.parseColor("#80008000"));
        findViewById(R.id.selectorPitchByPitch).setBackgroundColor(Color.parseColor("#8000FF00"));

        GameRecord gr = DataAccess.getCurrentGame();

        HashMap players = new HashMap();
        ArrayList urs = new ArrayList();

        // The player map and update list are filled once and shared by every row built below.
        gr.getUpdateListPlayers(players, urs);

        StringBuilder sb = new StringBuilder(32768);

        sb.append("<HTML><HEAD>\r\n<STYLE>\r\n");
        sb.append("BODY { margin:0px;font-size:8pt;font-family:Arial;color:black }\r\n");
        sb.append(".row0 { background-color:#dddddd; }\r\n");
        sb.append(".row1 { background-color:#eeeeee; }\r\n");
        sb.append(".transparent { filter:alpha(opacity=50);-moz-opacity:0.5;-khtml-opacity: 0.5;opacity: 0.5; }\r\n");
        sb.append("</STYLE>\r\n</HEAD>\r\n<BODY>");

        for (int i = 0, l = gr.getUpdateRecordCount(); i < l; ++i)
        {
            // Rows alternate between the row0 and row1 background shades.
            sb.append("<DIV class='transparent row" + i % 2 + "'>");
            sb.append(gr.getPitchByPitchText(i, players, urs) + "</DIV>");
        }

        sb.append("</BODY></HTML>");

        WebView wv = (WebView)findViewById(R.id.webPitchByPitch);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.loadData(sb.toString(), "text/html", "utf-8");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The key only acts on its first press event, so holding it down does not fire repeatedly.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0))
        {
            // Do whatever the menu button is supposed to do

            onMenuButton();
            return true;
        }
        // Back goes through the same exit path as the exit button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            onExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void hideBatterStats()
    {
        hitLocationMode = 0;
        setHidden(R.id.hitLocations, true);
    }

    private void hidePitchLocations()
    {
        setPitchHidden();
    }

    /**
     * Only one update is open at a time; repeated calls during one action reuse it. A stored
     * pre-pitch location is attached once and then zeroed so it is not reused by the next update.
     */
    private void startUpdate()
    {
        if (null == currentUpdate)
        {
            currentUpdate = new UpdateRecord(DataAccess.getCurrentGame().guid, Calendar.getInstance());

            if (prePitch)
            {
                currentUpdate.setPitchInfo(currentPitchTypeIndex, currentPitchSpeedIndex, storedPitchX, storedPitchY);
                storedPitchX = storedPitchY = 0;
            }
        }
    }

    private void addUpdateEvent(String id, String l1, String l2)
    {
        // Events added while no update is open are dropped.
        if (currentUpdate == null)
        {
            return;
        }

        currentUpdate.addEvent(id, l1, l2);
    }
}
