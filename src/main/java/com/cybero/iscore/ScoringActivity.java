/*
 * Drives live scoring of one game. Taps and swipes on the pitch, field, runner and batter controls
 * change a local copy of the count, outs, score, inning and base occupancy. Each play is gathered
 * into an UpdateRecord: startUpdate opens it, addUpdateEvent fills it, and endUpdate stamps it
 * with that state and saves it through the current GameRecord. Plays that need more input go to
 * secondary screens, whose results return through onActivityResult and drive the runner-by-runner
 * chain in getRunnerStatus. setGameState rebuilds the local state from a saved record on resume,
 * undo, redo and cancel, and setDisplay redraws the screen from it.
 */
package com.cybero.iscore;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cybero.iscore.activities.FtmBaseActivity;
import com.cybero.iscore.adapters.ScoringLineupAdapter;
import com.cybero.iscore.customview.BallPositionView;
import com.cybero.iscore.customview.ScoringPitchPositionView;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameBattingRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.PlayerStats;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.HttpPostTask;
import com.cybero.iscore.util.TwitterWrapper;
import com.cybero.iscore.util.Utility;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives pitch-location taps through PitchTouchListener and archive completion through
 * StatsArchiverListener. The View.OnClickListener method is empty; every button gets its own
 * listener in initializeButtons or onCreate instead.
 */
public class ScoringActivity extends FtmBaseActivity implements View.OnClickListener, ScoringPitchPositionView.PitchTouchListener, Utility.StatsArchiverListener {

	public static final String ITEM_NAME			   = "name";

	/**
	 * The field is static, so all instances of this activity share one floating action label.
	 * showAction removes any label still on screen before it adds a new one, and the animation
	 * listener sets the field back to null when the animation ends.
	 */
	private static TextView  m_tvAction = null;
	/**
	 * The play being recorded, or null between plays. startUpdate creates a record only when this
	 * is null, so every event added before endUpdate saves it lands in the same record.
	 * scoreEntryCancelled throws the record away unsaved.
	 */
	private     UpdateRecord currentUpdate;

	/**
	 * Set by setUIMode from the mode preference. In softball mode setCurrentPitchTypeIndex shifts
	 * every pitch type up by 30.
	 */
	protected int uiMode=0;
	protected static int BASEBALL_MODE=0;
	protected static int SOFTBALL_MODE = 1;

	/**
	 * Set by showPostgameView and cleared again by undo. setDisplay stops after the scoreboard
	 * while it is true, and the play handlers return as soon as a walk-off sets it, so no new
	 * at-bat begins after the game has ended.
	 */
	private boolean isGameOver;
	/**
	 * Passed to TableLayout.setColumnCollapsed for the box score columns past the last inning
	 * shown, so true hides those columns.
	 */
	private boolean SHOULD_HIDE_EXTRA_INNINGS=true;

	private int visitorScore;
	private int homeScore;
	/**
	 * Innings count from 1. Every saved update copies the inning and half, and setGameState reads
	 * them back.
	 */
	private int inning;
	/**
	 * Reset to 0 by advanceInning. Reaching outsPerInning ends the half inning in checkEndInning.
	 */
	private int outs;
	private boolean topInning;
	private Animation slideLeftIn, slideLeftOut, slideRightIn, slideRightOut;
	/**
	 * Child 0 is the field page. showAction draws its label on the pitch-location frame when
	 * another child is showing, and the postgame view flips back to child 0.
	 */
	private ViewFlipper mainScroller;
	private Dialog dialogEmail;

	/**
	 * The scorecard lists are rebuilt by loadScorecardData each time a scorecard PDF is made.
	 */
	private ArrayList<ScorecardBox> m_visitorScorecard;
	private ArrayList<ScorecardPlayer> m_visitorScorecardPlayers;
	/**
	 * Batter counts taken by showLineup just before the lineup editor opens. onActivityResult
	 * compares them with the new counts to detect batters added during the game.
	 */
	private int visitorBatterCount = 0;

	/**
	 * Created only in layouts that have the lineup selector tabs.
	 */
	private ScoringLineupAdapter visitorLineupAdapter;

	private ArrayList<ScorecardBox> m_homeScorecard;
	private ArrayList<ScorecardPlayer> m_homeScorecardPlayers;
	private int homeBatterCount = 0;

	private ScoringLineupAdapter homeLineupAdapter;

	/**
	 * Pitcher rows passed to the scorecard builder; loadPitcherStats replaces them with new lists
	 * before each scorecard is made.
	 */
	private ArrayList<PlayerStats> m_visitorPitchers;
	private ArrayList<PlayerStats> m_homePitchers;

	/**
	 * Keeps the pregame lineup editor from opening automatically more than once per activity
	 * instance.
	 */
	private boolean lineupWasShown;
	/**
	 * True once Play! is pressed, or when the stored game has already started. showBatterStats,
	 * showBattingTeam, onNotes and the menu all check it.
	 */
	private boolean gameStarted;

	/**
	 * True while a coach pitches the current at-bat. onBall sets it when the ball limit is reached
	 * in coach-pitch mode, and setNewAtBatState clears it and puts the earlier pitcher back on the
	 * mound.
	 */
	protected boolean coachPitching;
	private HttpPostTask httpWorker;
	/**
	 * Batter and pitcher handedness use 1 for right and 2 for left. Both are copied into each
	 * saved update and sent to the dialogs.
	 */
	private int batterHandedness;
	private int pitcherHandedness;
	/**
	 * When true, and second base is empty, getRunnerStatus asks what happened to the batter
	 * instead of simply placing him on his base. Verbose mode or a recorded error turns it on.
	 */
	protected boolean askAboutBatterAsRunner;
	private GestureDetector gestureDetector;
	/**
	 * Read from the verbosity preference. In verbose mode the batter is always asked about as a
	 * runner, and strikeouts still go through every runner question.
	 */
	protected boolean verboseMode;
	/**
	 * When true, the pitch location is tapped before the pitch result. onPitchTouch stores the tap
	 * and startUpdate copies it into the next record. When false, the tap is attached to the open
	 * record or to the latest saved one.
	 */
	private boolean prePitch;
	
	/**
	 * Pre-pitch location, already mirrored for the viewer side. Both values go back to 0 once
	 * startUpdate has copied them into a record.
	 */
	private int storedPitchX;
	private int storedPitchY;
	/**
	 * 1-based row in the speed list, kept current by the list's scroll listener.
	 */
	private int currentPitchSpeedIndex;
	/**
	 * Pitch type from 1 to 8, plus 30 in softball mode; 0 means none chosen.
	 */
	private int currentPitchTypeIndex;
	/**
	 * When false the scorer views from the pitcher side, and onPitchTouch negates x so that stored
	 * locations always use the catcher's view.
	 */
	private boolean viewFromCatcher;
	/**
	 * Player info pages flipped by horizontal flings near the top of the screen. The postgame view
	 * shows page 1 and undo shows page 0.
	 */
	private ViewFlipper playerInfoFlipper;
	private RunnerActionView runnerActionView;
	private Dialog dialogRunnerAction;

	/**
	 * Forced true by the postgame view and false by checkEndInning and setGameState.
	 * updateNamesVisibility combines it with the show-names preference.
	 */
	private boolean hideFielderNames;

	ProgressDialog progressDialog;
	private EmailGameLink emailGameLink;
	private boolean playInputActive;
	private boolean needForceOutTouches;
	
	//Rules properties
	protected int startingStrikes;
	// These values are used for coach pitching.
	protected int startingBalls;
	/**
	 * The rule limits are loaded from the game record by loadGameSettings, so they can differ from
	 * game to game.
	 */
	protected int strikesPerOut;
	protected int outsPerInning;
	protected int ballsPerWalk;
	protected int visitorPitchCountWarning1;
	protected int visitorPitchCountWarning2;
	// Last fielding-team pitch count checked against each warning level
	protected int homePitchCountWarning1;
	protected int homePitchCountWarning2;
	/**
	 * Fielding-team pitch counts that trigger an alert in setDisplay; 0 turns a level off.
	 */
	protected int pitchCountWarning1;
	protected int pitchCountWarning2;
	
	/**
	 * The running end-of-game archive task. It is handed to the next instance through
	 * onRetainNonConfigurationInstance and cleared in statsArchiveComplete.
	 */
	Utility.StatsArchiverAsync statsArchiveWorker;


	View.OnTouchListener gestureListener;
	
	private int balls = 0; // 0 thru ballsPerWalk - 1
	/**
	 * Counts up from startingStrikes. calcStrikes clamps it at strikesPerOut - 1 when a strikeout
	 * is passed to the out/safe screen.
	 */
	private int strikes = 0;
	/**
	 * Set from the play code returned by the out/safe screen, then passed on to the runner action
	 * dialog.
	 */
	private boolean hasStrikeout = false;

	/**
	 * Screen density factor that turns the dp sizes below into pixels.
	 */
	final float scale = Utility.getContext().getResources().getDisplayMetrics().density;
	/**
	 * Fling thresholds in pixels. On a density 2.0 screen a fling must travel 180 px sideways,
	 * stay within 500 px vertically and move faster than 300 px per second.
	 */
	private int SWIPE_MIN_DISTANCE = Math.round(90.0f * scale);
	private int SWIPE_MAX_OFF_PATH = Math.round(250.0f * scale);
	private int SWIPE_THRESHOLD_VELOCITY = Math.round(150.0f * scale);

	/**
	 * Runs mUpdateTimeTask on the UI thread. Callbacks are removed before reposting and again in
	 * onDestroy, so only one refresh chain runs at a time.
	 */
	private Handler m_timer = new Handler();

	/**
	 * Button ids indexed by pitch type minus one. pitchTypeClick maps a tapped button to its slot,
	 * and setCurrentPitchTypeIndex highlights the button in that slot, so both depend on this one
	 * order.
	 */
	private int[] pitchType = new int[8];

	/**
	 * Indexed by field position 1 to 10; slot 0 stays null. onStart treats a null slot 1 as a sign
	 * that the controls are not wired yet.
	 */
	private Button fielder[] = new Button[11]; //Pitcher, Catch, 1b, 2b, 3b, ss, lf, cf, rf, of (position = int)
	private TextView fielderLabel[] = new TextView[11];

	/**
	 * Indexed by base 1 to 3; slot 0 is never filled.
	 */
	private Button runner[] = new Button[4]; //cr, 1st, 2nd, 3rd
	private TextView runnerLabel[] = new TextView[11];
	/**
	 * The 0-based batting lineup position of the player on each base, or -1 when the base is
	 * empty. Slot 0 holds the batter while a batted ball is being resolved. Saved updates store
	 * each value plus one, so an empty base is stored as 0.
	 */
	private int onBase[] = new int[4];
	/**
	 * The base the batter reached on the current play, with 4 for a home run. It is set from the
	 * out/safe screen and reset to 0 between at-bats.
	 */
	private int batterTargetBase;

	// 0 = nothing loaded, 1 = current game history shown, 2 = archived history shown.
	private int hitLocationMode = 0;

	//Fielding Error Dialog
	private String errFieldingAction="";

	/**
	 * Courtesy runners. The key is the batter's 1-based lineup position as a string and the value
	 * is the runner's player guid. The map is serialized into each update and cleared at every
	 * half inning.
	 */
	private HashMap<String,String> courtesyRunners = new HashMap<String,String>();

	/**
	 * Reused list filled by showBatterStats. Archived records are appended after the current
	 * game's records.
	 */
	private ArrayList<PlayerGameBattingRecord> batterHistory = new ArrayList<PlayerGameBattingRecord>();
	/**
	 * Set when a hit is made or a run scores. endUpdate sends one tweet from them and then clears
	 * both.
	 */
	protected boolean hasHit=false;
	protected boolean hasRun=false;
	/**
	 * Chosen in the illegal pitch Yes/No dialog. The second flag, when true, also makes
	 * onIllegalPitch count the pitch for the fielding team.
	 */
	protected boolean illegalPitchAdvanceRunners=false;
	protected boolean illegalPitchIncrementCount=false;

	/*
	 * Refreshes the game's run time and reschedules itself every 30 seconds.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			ScoringActivity.this.updateRunTime();
			// Reposting from inside run keeps the refresh going until onDestroy, or a later
			// initializeButtons, removes the callback.
			ScoringActivity.this.m_timer.postDelayed(this, 30000L);
		}
	};

	/**
	 * The exit and settings buttons get these listeners in onCreate, not in initializeButtons.
	 */
	private View.OnClickListener exitButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			ScoringActivity.this.onExit();
		}
	};
	private View.OnClickListener settingsButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			ScoringActivity.this.onTools();
		}
	};

	 
	
	/**
	 * Wires every control of the current layout and resets the screen. It runs from onStart the
	 * first time and again after each configuration change, because setContentView creates new
	 * views. It ends by calling viewDidLoad, which resets the local game state to a fresh game;
	 * viewWillAppear then restores that state from the saved record.
	 */
	private void initializeButtons()
	{
		Utility.log("ScoringActivity.initializeButtons()");
		
		// Slot order does not follow the button numbers: slot 1 holds type3Button and slot 3 holds
		// type2Button. A tap on type3Button therefore gives pitch type 2, and setUIMode puts the
		// labels on those buttons.
		pitchType[0] = R.id.type1Button;
		pitchType[1] = R.id.type3Button;
		pitchType[2] = R.id.type4Button;
		pitchType[3] = R.id.type2Button;
		pitchType[4] = R.id.type5Button;
		pitchType[5] = R.id.type7Button;
		pitchType[6] = R.id.type6Button;
		pitchType[7] = R.id.type8Button;

		fielder[1] = (Button) findViewById(R.id.btnFielder1);
		fielder[2] = (Button) findViewById(R.id.btnFielder2); 
		fielder[3] = (Button) findViewById(R.id.btnFielder3); 
		fielder[4] = (Button) findViewById(R.id.btnFielder4); 
		fielder[5] = (Button) findViewById(R.id.btnFielder5); 
		fielder[6] = (Button) findViewById(R.id.btnFielder6); 
		fielder[7] = (Button) findViewById(R.id.btnFielder7); 
		fielder[8] = (Button) findViewById(R.id.btnFielder8); 
		fielder[9] =  (Button) findViewById(R.id.btnFielder9); 
		fielder[10] = (Button) findViewById(R.id.btnFielder10); 

		fielderLabel[1] = (TextView) findViewById(R.id.lblFielder1);
		fielderLabel[2] = (TextView) findViewById(R.id.lblFielder2);
		fielderLabel[3] = (TextView) findViewById(R.id.lblFielder3);
		fielderLabel[4] = (TextView) findViewById(R.id.lblFielder4);
		fielderLabel[5] = (TextView) findViewById(R.id.lblFielder5);
		fielderLabel[6] = (TextView) findViewById(R.id.lblFielder6);
		fielderLabel[7] = (TextView) findViewById(R.id.lblFielder7);
		fielderLabel[8] = (TextView) findViewById(R.id.lblFielder8);
		fielderLabel[9] = (TextView) findViewById(R.id.lblFielder9);
		fielderLabel[10] = (TextView) findViewById(R.id.lblFielder10);

		runner[1] = (Button) findViewById(R.id.runnerFirstBaseButton);
		runner[2] = (Button) findViewById(R.id.runnerSecondBaseButton);
		runner[3] = (Button) findViewById(R.id.runnerThirdBaseButton);
       
        //Runner labels
        runnerLabel[1] = (TextView) findViewById(R.id.fieldRunnerFirstName);
        runnerLabel[2] = (TextView) findViewById(R.id.fieldRunnerSecondName);	
        runnerLabel[3] = (TextView) findViewById(R.id.fieldRunnerThirdName);	
		
		setFieldObjectPositions();
		
		// Tints each field-position button; the null check skips slot 0.
		for(int i=0; i<fielder.length; i++)
		{
			if(fielder[i] != null)
			{
				fielder[i].getBackground().setColorFilter(0xeeeff9c6, PorterDuff.Mode.MULTIPLY);
			}
		}
		
		findViewById(R.id.ballButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onBall(false); }
		});
		findViewById(R.id.strikeButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onStrike(); }
		});
		findViewById(R.id.foulButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onFoul(); }
		});
		
		findViewById(R.id.outButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onOutClicked(); }
		});
		
		findViewById(R.id.inPlayButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onInPlayClicked(); }
		});
		
		findViewById(R.id.miscButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onMenuButton(); }
		});
		
        findViewById(R.id.btnPlayBall).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(@SuppressWarnings("unused") View v) { beginPlay(); }
        });
		
		findViewById(R.id.lineupButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { showLineup(false); }
		});
		
		findViewById(R.id.undoButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onClickUndo(); }
		});
		
		findViewById(R.id.redoButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onClickRedo(); }
		});
		
		((ImageView) findViewById(R.id.type2Icon)).setColorFilter(0xffff6666, PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.type3Icon)).setColorFilter(0xff6666ff, PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.type4Icon)).setColorFilter(0xff66ffff, PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.type5Icon)).setColorFilter(0xffffff66, PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.type6Icon)).setColorFilter(0xffff66ff, PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.type7Icon)).setColorFilter(0xffffaaaa, PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.type8Icon)).setColorFilter(0xff64411c, PorterDuff.Mode.MULTIPLY);
		
		((ScoringPitchPositionView) findViewById(R.id.pitchLocations)).setPitchListener(this);
		
		// Pre-pitch mode and the viewer side are read before the pitch controls come into use, so
		// the first taps after start are stored with the right coordinates.
		setPrePitchMode();
		
		String viewFromHint = Utility.getPreference(AppDelegate.KEY_VIEWER_LOCATION, "CATCHER");		
		viewFromCatcher = viewFromHint.equalsIgnoreCase("CATCHER");
		setUIMode();

		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		// Builds the speed rows "44" through "113", 70 rows in all: row n stands for speed index
		// n + 1, which is read back with 43 added.
		for(int i=44; i<114; i++)
		{
			HashMap<String, String> map = new HashMap<String, String>(); 
	        map.put("name", ""+i);
	        mylist.add(map);
		}
		
		SimpleAdapter mAdapter = new SimpleAdapter(this,mylist, R.layout.cell_pitchspeed,
        		new String[] { "name", }, new int[] {
                        R.id.cell_name, });
		
		((ListView) findViewById(R.id.speedscroller)).setAdapter(mAdapter);
		((ListView) findViewById(R.id.speedscroller)).setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView scroller, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The speed index follows the top visible row and is 1-based. With "44" at the top
				// it is 1; scrolled so "49" is on top, firstVisibleItem is 5 and the index is 6.
				currentPitchSpeedIndex = firstVisibleItem + 1;
			} 
			
		});
		
		// Dragging out of the top edge of the Out button (y below 0) opens the quick-play screen
		// once per gesture. After that the rest of the gesture is consumed, so the normal click
		// does not also fire. The pressed look is cleared 10 ms later.
		findViewById(R.id.outButton).setOnTouchListener(new View.OnTouchListener()
		{
			private boolean didSwipe;
			
			public boolean onTouch(final View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					didSwipe = false;
				
				if(event.getY() < 0.0f && !didSwipe)
				{
					didSwipe = true;
					onQuickPlay();
					new Handler().postDelayed(new Runnable() {
					    public void run() {
					    	v.setPressed(false);
					    }
					}, 10);
					return true;
				}
				
				return didSwipe;
			}
		});

		// The same upward swipe on the Strike button records a swinging strike instead of a called
		// one.
		findViewById(R.id.strikeButton).setOnTouchListener(new View.OnTouchListener()
		{
			private boolean didSwipe;
			
			public boolean onTouch(final View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					didSwipe = false;
				
				if(event.getY() < 0.0f && !didSwipe)
				{
					didSwipe = true;
					onStrikeSwinging();
					new Handler().postDelayed(new Runnable() {
					    public void run() {
					    	v.setPressed(false);
					    }
					}, 10);
					return true;
				}
				
				return didSwipe;
			}
		});

		// The upward swipe on the Ball button records an intentional ball; four in a row walk the
		// batter with the intentional walk code.
		findViewById(R.id.ballButton).setOnTouchListener(new View.OnTouchListener()
		{
			private boolean didSwipe;
			
			public boolean onTouch(final View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					didSwipe = false;
				
				if(event.getY() < 0.0f && !didSwipe)
				{
					didSwipe = true;
					onBall(true);
					new Handler().postDelayed(new Runnable() {
					    public void run() {
					    	v.setPressed(false);
					    }
					}, 10);
					return true;
				}
				
				return didSwipe;
			}
		});

		findViewById(R.id.btnFielder1).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onClickPitcherPlayer(false); }
		});
		findViewById(R.id.btnFielder2).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onClickCatcherPlayer(false); }
		});
		findViewById(R.id.btnFielder3).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onClickFirstBasePlayer(false); }
		});
		findViewById(R.id.btnFielder4).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onClickSecondBasePlayer(false); }
		});
		findViewById(R.id.btnFielder5).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onClickThirdBasePlayer(false); }
		});
		findViewById(R.id.btnFielder6).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onClickShortStopPlayer(false); }
		});
		findViewById(R.id.btnFielder7).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onClickLeftFieldPlayer(false); }
		});
		findViewById(R.id.btnFielder8).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onClickCenterFieldPlayer(false); }
		});
		findViewById(R.id.btnFielder9).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onClickRightFieldPlayer(false); }
		});
		findViewById(R.id.btnFielder10).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") View v) { onClickOtherFieldPlayer(false); }
		});

       	// Wire up the handlers:
       	findViewById(R.id.lhBatterImage).setOnClickListener(new View.OnClickListener()
       	{
       		public void onClick(@SuppressWarnings("unused") View v) { onClickBatter(false); }
       	});
       	findViewById(R.id.rhBatterImage).setOnClickListener(new View.OnClickListener()
       	{
       		public void onClick(@SuppressWarnings("unused") View v) { onClickBatter(false); }
       	});
       	findViewById(R.id.lhBatterName).setOnClickListener(new View.OnClickListener()
       	{
       		public void onClick(@SuppressWarnings("unused") View v) { onClickBatter(false); }
       	});
       	findViewById(R.id.rhBatterName).setOnClickListener(new View.OnClickListener()
       	{
       		public void onClick(@SuppressWarnings("unused") View v) { onClickBatter(false); }
       	});

		// Dragging from the right-handed batter past the right edge of the view switches that
		// batter to hitting left-handed. The left-handed views below use the left edge and switch
		// back. Each swipe fires once per gesture.
		findViewById(R.id.rhBatterImage).setOnTouchListener(new View.OnTouchListener()
		{
			private boolean didSwipe;
			
			public boolean onTouch(final View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					didSwipe = false;
				
				if(event.getX() > v.getWidth() && !didSwipe)
				{
					didSwipe = true;
					v.setPressed(false);
					onDragRHBatter();
					return true;
				}
				
				return didSwipe;
			}
		});
		
		findViewById(R.id.rhBatterName).setOnTouchListener(new View.OnTouchListener()
		{
			private boolean didSwipe;
			
			public boolean onTouch(final View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					didSwipe = false;
				
				if(event.getX() > v.getWidth() && !didSwipe)
				{
					didSwipe = true;
					v.setPressed(false);
					onDragRHBatter();
					return true;
				}
				
				return didSwipe;
			}
		});
		
		findViewById(R.id.lhBatterImage).setOnTouchListener(new View.OnTouchListener()
		{
			private boolean didSwipe;
			
			public boolean onTouch(final View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					didSwipe = false;
				
				if(event.getX() < 0.0f && !didSwipe)
				{
					didSwipe = true;
					v.setPressed(false);
					onDragLHBatter();
					return true;
				}
				
				return didSwipe;
			}
		});
		
		findViewById(R.id.lhBatterName).setOnTouchListener(new View.OnTouchListener()
		{
			private boolean didSwipe;
			
			public boolean onTouch(final View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					didSwipe = false;
				
				if(event.getX() < 0.0f && !didSwipe)
				{
					didSwipe = true;
					v.setPressed(false);
					onDragLHBatter();
					return true;
				}
				
				return didSwipe;
			}
		});

        findViewById(R.id.currentBatterRow).setOnClickListener(new View.OnClickListener()
       	{
        	public void onClick(@SuppressWarnings("unused") View v) {  onClickCurrentBatter(false);  }
       	});

       	findViewById(R.id.runnerFirstBaseButton).setOnClickListener(new View.OnClickListener()
       	{
       		public void onClick(@SuppressWarnings("unused") View v) { onClickRunnerFirstBase(false); }
       	});

       	findViewById(R.id.runnerSecondBaseButton).setOnClickListener(new View.OnClickListener()
       	{
       		public void onClick(@SuppressWarnings("unused") View v) { onClickRunnerSecondBase(false); }
       	});
      	
       	findViewById(R.id.runnerThirdBaseButton).setOnClickListener(new View.OnClickListener()
       	{
       		public void onClick(@SuppressWarnings("unused") View v) { onClickRunnerThirdBase(false); }
       	});
       	
		// Swiping up on a runner opens an update and starts the runner questions at that base in
		// quick-play mode. The first and third base buttons pass suggestion 2, and the second base
		// button passes 1.
		findViewById(R.id.runnerFirstBaseButton).setOnTouchListener(new View.OnTouchListener()
		{
			private boolean didSwipe;
			
			public boolean onTouch(final View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					didSwipe = false;
				
				if(event.getY() < 0.0f && !didSwipe)
				{
					didSwipe = true;
					startUpdate();
					getRunnerStatus(2, 1, false, true);
					new Handler().postDelayed(new Runnable() {
					    public void run() {
					    	v.setPressed(false);
					    }
					}, 10);
					return true;
				}
				
				return didSwipe;
			}
		});

		findViewById(R.id.runnerSecondBaseButton).setOnTouchListener(new View.OnTouchListener()
		{
			private boolean didSwipe;
			
			public boolean onTouch(final View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					didSwipe = false;
				
				if(event.getY() < 0.0f && !didSwipe)
				{
					didSwipe = true;
					startUpdate();
					getRunnerStatus(1, 2, false, true);
					new Handler().postDelayed(new Runnable() {
					    public void run() {
					    	v.setPressed(false);
					    }
					}, 10);
					return true;
				}
				
				return didSwipe;
			}
		});	
		
		findViewById(R.id.runnerThirdBaseButton).setOnTouchListener(new View.OnTouchListener()
		{
			private boolean didSwipe;
			
			public boolean onTouch(final View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					didSwipe = false;
				
				if(event.getY() < 0.0f && !didSwipe)
				{
					didSwipe = true;
					startUpdate();
					getRunnerStatus(2, 3, false, true);
					new Handler().postDelayed(new Runnable() {
					    public void run() {
					    	v.setPressed(false);
					    }
					}, 10);
					return true;
				}
				
				return didSwipe;
			}
		});	
		
		//The lineup selectors are not present in every layout.
		TextView tempTextView = (TextView) findViewById(R.id.selectorLineups);
		// The tabs, the pitch-by-pitch view and the lineup lists are set up only in layouts that
		// have the selector.
		if (tempTextView != null)
		{
			tempTextView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(@SuppressWarnings("unused") View v) { lineup_pressed(); }
			});
			
			findViewById(R.id.selectorPitchTracking).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(@SuppressWarnings("unused") View v) {
					pitchtracking_pressed();
				}
			});
			
			findViewById(R.id.selectorPitchByPitch).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(@SuppressWarnings("unused") View v) {
					pitchbypitch_pressed();
				}
			});
			
			//Clicking on Lineup tab as default:
			this.lineup_pressed();

			//get the views
			ListView listVisitorLineupView = (ListView) findViewById(R.id.listVisitorLineup);
			ListView listHomeLineupView = (ListView) findViewById(R.id.listHomeLineup);

			//Set up home and visitor lineups
			homeLineupAdapter = new ScoringLineupAdapter(this, DataAccess.getCurrentGame().homeTeam);
			visitorLineupAdapter =  new ScoringLineupAdapter(this, DataAccess.getCurrentGame().visitorTeam);
			
			//load adapters
			listVisitorLineupView.setAdapter(visitorLineupAdapter);
			listHomeLineupView.setAdapter(homeLineupAdapter);
			
			//notify adapters of computed data
			homeLineupAdapter.notifyDataSetChanged();
			visitorLineupAdapter.notifyDataSetChanged();
		}
		
		// Loads the typeface from the app's assets and applies it to the visitor, home and outs
		// labels.
		Typeface FontTypeKubas = Typeface.createFromAsset(this.getAssets(), "fonts/zillman.ttf");
		TextView txtVisitorLabel = (TextView) findViewById(R.id.txtVisitorLabel); 
		txtVisitorLabel.setTypeface(FontTypeKubas);

		TextView txtHomeLabel = (TextView) findViewById(R.id.txtHomeLabel);
		txtHomeLabel.setTypeface(FontTypeKubas);

		TextView txtOutLabel = (TextView) findViewById(R.id.txtOutLabel);
		txtOutLabel.setTypeface(FontTypeKubas);

		// viewDidLoad resets the count, outs and score to a fresh game, so the count drawn next
		// stays empty until viewWillAppear restores the saved state.
		viewDidLoad();

		updateBallStrikeDisplay();
		 
		// Removing the callback first keeps a second timer chain from starting when this runs
		// again after a configuration change. The first refresh runs 100 ms later.
		m_timer.removeCallbacks(mUpdateTimeTask);
		m_timer.postDelayed(mUpdateTimeTask, 100);
		
		//Force a relayout of the field.
		View tempView = findViewById(R.id.frameField);
		// The field frame is laid out again after its children have been positioned.
		tempView.requestLayout();
	}
	
	/**
	 * Opens the stats viewer for the current batter's player guid; a null or empty guid opens
	 * nothing. The result is always true.
	 */
	private boolean onClickCurrentBatter(@SuppressWarnings("unused") boolean dragging)
    {
        // If the user tapped the current batter we will launch a window which will let them then
        //  view the batter's stats
        //
        // get the current batter:
        String batterGuid = DataAccess.getCurrentGame().getCurrentBattingTeam().getCurrentBatter().playerGuid;

        if (batterGuid != null && batterGuid.length() != 0 )
        {
            // then let them see the stats:
            Intent i = new Intent(this, PlayerStatsViewer.class);

            // put the player guid in there:
            Bundle b = new Bundle();
            b.putString("player_guid", batterGuid);
            i.putExtras(b);

            // and start it:
            startActivity(i);
        }
        return true;
    }
	
	public void hideFielderButtons(boolean hidden)
	{		
		setHidden(R.id.viewFielderButtons, hidden);
	}
	
	public void setPitchHidden()
	{
		((ScoringPitchPositionView) findViewById(R.id.pitchLocations)).hideAll();
	}

	/**
	 * Called from the layout's onClick attribute. The matching slot plus one becomes the pitch
	 * type, so slot 0 gives type 1. A view that is not in pitchType changes nothing.
	 */
	public void pitchTypeClick(View v)
	{
		for(int i=0; i<8; i++)
		{
			if(v.getId() == pitchType[i])
			{
				setCurrentPitchTypeIndex(i+1);
				break;
			}
		}
	}

	
	/**
	 * Sends a tap on the pitch-location view to the first of these that applies: the open update;
	 * in pre-pitch mode, the stored location for the next update; otherwise the latest saved
	 * update, through the game record. x is negated when viewing from the pitcher side.
	 */
	public void onPitchTouch(int x, int y)
	{
		setHidden(R.id.pitchInstructions, true);
		if(currentUpdate != null)
		{
			currentUpdate.setPitchInfo(currentPitchTypeIndex, currentPitchSpeedIndex, 
					viewFromCatcher ? x : -x, y);
		}
		else if(prePitch)
		{
			storedPitchX = viewFromCatcher ? x : -x;
			storedPitchY = y;
		}
		else
		{
			DataAccess.getCurrentGame().setCurrentUpdatePitchInfo(currentPitchTypeIndex, 
					currentPitchSpeedIndex, viewFromCatcher ? x : -x, y);
		}
	}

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


    /**
     * The icons can show up to three balls and two strikes. With at most 4 balls per walk and 3
     * strikes per out the icon container is shown; a larger limit switches to the numeric
     * container instead. The numeric text is updated either way. Example: two balls light ball1
     * and ball2 only.
     */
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

        ballStrikeVis = getBallsPerWalk() <=4 && getStrikesPerOut() <= 3 ? View.VISIBLE: View.GONE;
        findViewById(R.id.ballstrikeContainer).setVisibility(ballStrikeVis);
        // Counts beyond the icon display are shown in the numeric container instead.
        ballStrikeVis = getBallsPerWalk() > 4 || getStrikesPerOut() > 3 ? View.VISIBLE: View.GONE;
        findViewById(R.id.ballstrikeContainer2).setVisibility(ballStrikeVis);
        
        setText(R.id.txtBalls, "" + getBalls());
        setText(R.id.txtStrikes, "" + getStrikes());
    }

    /**
     * Shows a large animated label over whichever page is showing. col must be a color string that
     * Color.parseColor accepts, such as #FF0000.
     */
    private void showAction(String type, String col)
    {
        FrameLayout parent = (FrameLayout)findViewById(R.id.frameField);

        if (mainScroller.getDisplayedChild() != 0)
            parent = (FrameLayout)findViewById(R.id.framePitchLocation);

        // Only one label at a time: a label still animating is taken off its parent first, so
        // labels never pile up.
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
                    // The null check covers a label that a newer showAction call has already
                    // removed.
                    public void onAnimationEnd(Animation animation)
                    {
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
     * Each at-bat starts from the game's startingBalls and startingStrikes rather than from 0, so
     * a game can begin every at-bat with a preset count.
     */
    public void setStartingPitchCount()
    {
        balls = startingBalls;
        strikes = startingStrikes;
    }

    /**
     * Records a ball, or with ibb an intentional ball from the upward swipe, using event code B or
     * Bi. The batter is sent as his 1-based lineup position followed by :0.
     */
    private void onBall(boolean ibb)
    {
        Baseball.playBallSound();
        
        hideBatterStats();
        hidePitchLocations();

        startUpdate();
        addUpdateEvent(ibb ? "Bi": "B", getCurrentBatterLineupPosition() + 1 + ":0", "1-2");

        // Every ball counts as a pitch and as a ball for the fielding team.
        incrementPitchCount(true, 1);

        // Walk check. With ballsPerWalk 4 and balls already 3, 3 + 1 > 3, so this pitch is ball
        // four. With balls at 2 it is only ball three.
        if (balls + 1 > (ballsPerWalk - 1))
        {
            balls += 1;
            String txt = ibb ? getString(R.string.animated_intentional_walk): getString(R.string.ball) + " " + ballsPerWalk;

            showAction(txt, "#00FFFF");

            String coachPitchMode = PreferenceManager.getDefaultSharedPreferences(Utility.getContext()).getString(AppDelegate.KEY_COACH_PITCH_MODE, "NO");
            // If we're at our limit of balls, reset the pitch count, log pitching substitution (coach) and don't call for a walk
            if (coachPitchMode.equalsIgnoreCase("YES"))
            {
                GameRecord game = DataAccess.getCurrentGame();

                endUpdate();

                // The counts are reset and the COACH substitution is recorded only the first time
                // the limit is reached in an at-bat. In the top half the home team is fielding, so
                // its counts are the ones reset. coachPitching stays true until setNewAtBatState.
                if (!coachPitching)
                {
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
                // Normal walk: the count is reset, a walk event with :1 sends the batter to first,
                // and onWalk moves the forced runners. setNewAtBatState then moves to the next
                // batter and, through checkEndInning, saves the open update.
                setStartingPitchCount();
                addUpdateEvent(ibb ? "IW": "BB", getCurrentBatterLineupPosition() + 1 + ":1", "1-2");
                onWalk();
                // A walk-off from onWalk has already saved the play and shown the postgame view,
                // so nothing more runs.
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

    /**
     * Called strike, event code Sc. Only a strike below strikesPerOut is counted as a pitch and
     * closes the update here. The final strike leaves the update open for calcStrikes to pass to
     * the out/safe screen.
     */
    private void onStrike()
    {
        Baseball.playStrikeSound();
        hideBatterStats();
        hidePitchLocations();

        startUpdate();
        addUpdateEvent("Sc", getCurrentBatterLineupPosition() + 1 + ":0", "1-2");

        strikes += 1;
        if (strikes < strikesPerOut)
        {
            incrementPitchCount(false, 1);
            showAction(getString(R.string.animated_strike), "#FF0000");
            endUpdate();
        }
        calcStrikes();
    }

    /**
     * Swinging strike, event code Ss; the rest works the same as a called strike.
     */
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

    /**
     * On a strikeout, strikes is clamped to strikesPerOut - 1 (2 with the usual 3) before the
     * out/safe screen opens with isOut and isStrikeout set. The count sent along therefore never
     * shows the limit itself.
     */
    private void calcStrikes()
    {
        if (strikes > strikesPerOut - 1)
        {
            strikes = strikesPerOut - 1;
            evaluatePlayBegin(true, true);
        }
        setDisplay();
    }

    /**
     * Marks play input as active, opens the out/safe screen and hides the pitch buttons until a
     * result returns.
     */
    private void evaluatePlayBegin(boolean isOut, boolean isBack)
    {
        playInputActive = true;
        showOutSafeDialog(isOut, isBack, false);
        hideMainButtons(true);
    }

    /**
     * A foul always counts as a pitch but adds a strike only below strikesPerOut - 1; with 3
     * strikes per out, a foul at 2 strikes stays at 2. Because of that cap calcStrikes never finds
     * a strikeout here, and the update is saved at once.
     */
    private void onFoul()
    {
        Baseball.playFoulSound();
        hideBatterStats();
        hidePitchLocations();

        startUpdate();
        incrementPitchCount(false, 1);
        addUpdateEvent("F", getCurrentBatterLineupPosition() + 1 + ":0", "1-2");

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

    /**
     * Opens the out/safe screen in quick-play mode without going through evaluatePlayBegin, so the
     * main buttons stay visible.
     */
    private void onQuickPlay()
    {
        hideBatterStats();
        hidePitchLocations();

        showOutSafeDialog(false, false, true);
    }

    /**
     * The controls are wired only once, when fielder[1] is still null. After that each start
     * refreshes the display from the saved game and redraws the box score.
     */
    @Override
    public void onStart()
    {
        super.onStart();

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

    /**
     * Inflates the layout and wires the controls that do not depend on initializeButtons; the rest
     * is wired from onStart. A stats archive task handed over from the previous instance is
     * re-attached here, and its progress dialog is shown again.
     */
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

        Object retained = getLastNonConfigurationInstance();
        // The class-name check makes sure that only the archive task is taken from the retained
        // object.
        if (null != retained && retained.getClass().getName().equals("com.cybero.iscore.util.Utility$StatsArchiverAsync"))
        {
            statsArchiveWorker = (Utility.StatsArchiverAsync)retained;

            createProgressDialog(getString(R.string.calculating));

            statsArchiveWorker.setListener(this);
        }

    }

    /**
     * When this callback runs, the activity handles the change itself: it inflates the layout
     * again, rewires every control and restores the display from the saved game.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Utility.log("onConfigurationChanged");
        setContentView(R.layout.scoring_field);
        initializeButtons();
        viewWillAppear();
    }


    /**
     * Hides the hit entry controls and resets the local state to a fresh game, then reads whether
     * the stored game has started. A game that has not started shows the pregame view. The saved
     * state itself is restored later, by viewWillAppear through setGameState.
     */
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
        onBase[1] = onBase[2] = onBase[3] = -1;
        DataAccess.getCurrentGame().dataHasChanged = true;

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

        // Rule values are loaded last, so later display code uses this game's limits.
        loadGameSettings();
    }

    /**
     * For a started game, the local state comes from the latest saved update and either the game
     * view or the postgame view is shown. Before the start, the lineup editor opens once. Both
     * paths end by redrawing the fielding team.
     */
    private void viewWillAppear()
    {
        GameRecord game = DataAccess.getCurrentGame();
        if (gameStarted) // if the game was started already
        {
            UpdateRecord ur = game.currentUpdateRecord();

            // Batting-order change flags are cleared each time the screen reappears for a started
            // game.
            if (game.homeTeam.getBattingOrderHasChanged() || game.visitorTeam.getBattingOrderHasChanged())
            {
                game.homeTeam.setBattingOrderHasChanged(false);
                game.visitorTeam.setBattingOrderHasChanged(false);
            }

            setGameState(ur);
            // A finished game shows the final view without starting the archive again.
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
            // Before the lineup editor opens the first time, each lineup player's inning 1
            // fielding position is rewritten. The row for that game, team, player and inning 1 is
            // deleted and a new row is inserted, so each player ends with exactly one inning 1 row
            // in preset_fielders.
            if (!lineupWasShown)
            {
                Database db = new Database();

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

    /**
     * Fills the fielder buttons and labels for the team in the field, for positions 1 to
     * fielderCount; a missing player shows ? and the position name. While a coach pitches,
     * position 1 shows Coach with no number. pitcherHandedness is set only from a real pitcher, so
     * otherwise it keeps its old value.
     */
    private void showFieldingTeam()
    {
        GameRecord game = DataAccess.getCurrentGame();
        TeamGameRecord fieldingTeam = getFieldingTeam();

        PlayerGameRecord pl;

        // Starts as ? and is overwritten only when a pitcher or coach is found at position 1.
        setText(R.id.currentPitcherText, "?"); // pitcher is not here yet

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
                        pitcherHandedness = pl.throwsLeft() ? 2: 1;
                    }
                }
            }
        }

        // Set the appropriate image for the pitch selection page
        if (viewFromCatcher == true)
        {
            // From the catcher side the image follows the pitcher's throwing hand, with 2 meaning
            // left. From the other side a single image is used.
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

    /**
     * Shows one tab and hides the other two; the selected tab gets the brighter green background.
     */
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

    /**
     * Builds an HTML page with one div per saved update, shading the rows alternately with row0
     * and row1 by index parity. The page is loaded into the WebView with no base URL. Players and
     * update records are fetched once and shared by every text call.
     */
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
            sb.append("<DIV class='transparent row" + i % 2 + "'>");
            sb.append(gr.getPitchByPitchText(i, players, urs) + "</DIV>");
        }

        sb.append("</BODY></HTML>");

        WebView wv = (WebView)findViewById(R.id.webPitchByPitch);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
    }

    /**
     * Only the first press of a held key counts, since the repeat count must be 0. Menu opens the
     * play options and Back asks before leaving.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0))
        {
            // Do whatever the menu button is supposed to do

            onMenuButton();
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            onExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Setting hitLocationMode back to 0 makes the next showBatterStats reload the current game's
     * history.
     */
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
     * Opens a record stamped with the game guid and the current time, but only when none is open.
     * Nested handlers can therefore all call this and still share one record.
     */
    private void startUpdate()
    {
        if (null == currentUpdate)
        {
            currentUpdate = new UpdateRecord(DataAccess.getCurrentGame().guid, Calendar.getInstance());

            // In pre-pitch mode, the location tapped before this pitch is moved into the new
            // record and then cleared, so it is used only once.
            if (prePitch)
            {
                currentUpdate.setPitchInfo(currentPitchTypeIndex, currentPitchSpeedIndex, storedPitchX, storedPitchY);
                storedPitchX = storedPitchY = 0;
            }
        }
    }

    /**
     * Events need an open update; without one the event is dropped. l1 and l2 carry the event
     * data, often a 1-based lineup position and a base, such as 3:4 for the runner in slot 3
     * scoring.
     */
    private void addUpdateEvent(String id, String l1, String l2)
    {
        if (currentUpdate == null)
        {
            return;
        }

        currentUpdate.addEvent(id, l1, l2);
    }

	
	
	/**
	 * Stamps the open update with the full current state and saves it. This snapshot is what
	 * setGameState reads back on resume, undo, redo and cancel, so a state field added here needs
	 * a matching read there. With no open update it does nothing.
	 */
	private void endUpdate(){
		Utility.log("endUpdate()");
		if(this.currentUpdate==null){
			return;
		}
		GameRecord game = DataAccess.getCurrentGame();
		this.currentUpdate.setBalls(this.balls);
		this.currentUpdate.setStrikes(this.strikes);
		this.currentUpdate.setOuts(this.outs);
		this.currentUpdate.setInning(this.inning);
		// Stored as 0 for the top half and 1 for the bottom; setGameState reads 0 back as the top.
		this.currentUpdate.setTopInning(this.topInning?0:1);
		this.currentUpdate.setHomeScore(this.homeScore);
		this.currentUpdate.setVisitorScore(this.visitorScore);
		
		this.currentUpdate.setHomeLineupPositionAtBat(game.homeTeam.getCurrentBatterIndex());
		this.currentUpdate.setVisitorLineupPositionAtBat(game.visitorTeam.getCurrentBatterIndex());
		
		// Plus one, so an empty base (-1) is stored as 0 and lineup position 0 as 1.
		this.currentUpdate.setLineupPosOnFirst(this.onBase[1]+1);
		this.currentUpdate.setLineupPosOnSecond(this.onBase[2]+1);
		this.currentUpdate.setLineupPosOnThird(this.onBase[3]+1);
		
		this.currentUpdate.setHomePitchCountBalls(game.homeTeam.getBallCount());
		this.currentUpdate.setHomePitchCountStrikes(game.homeTeam.getStrikeCount());
		this.currentUpdate.setVisitorPitchCountBalls(game.visitorTeam.getBallCount());
		this.currentUpdate.setVisitorPitchCountStrikes(game.visitorTeam.getStrikeCount());
		
		this.currentUpdate.setBatterHandedness(this.batterHandedness);
		this.currentUpdate.setPitcherHandedness(this.pitcherHandedness);
		StringBuilder courtesyRunnersString=new StringBuilder(512);
		// Serialized as pos:guid pairs joined with ';', for example 3:abc;7:def, which
		// setGameState splits apart again. The order of the pairs follows the HashMap.
		for (Map.Entry<String,String> entry : this.courtesyRunners.entrySet()) {
			if(courtesyRunnersString.length()>0){
				courtesyRunnersString.append(";");
			}
			courtesyRunnersString.append(entry.getKey());
			courtesyRunnersString.append(":");
			courtesyRunnersString.append(entry.getValue());
		}
		this.currentUpdate.setCourtesyRunners(courtesyRunnersString.toString());
		game.saveUpdate(this.currentUpdate);
		Utility.log("after saveUpdate()");
		// At most one tweet per update, and a run takes precedence over a hit. The flags are
		// cleared only when tweeting is possible.
		if(TwitterWrapper.canTweet() && (this.hasHit || this.hasRun)){
			if(this.hasRun){
				game.sendRunTweet();
			}else{
				game.sendHitTweet();
			}
			this.hasHit=false;
			this.hasRun=false;
		}
		this.currentUpdate=null;

	}
	
	/**
	 * The team's batter index is 1-based; this returns the 0-based lineup position used in onBase.
	 * Index 4 gives 3.
	 */
	private int getCurrentBatterLineupPosition(){
		return DataAccess.getCurrentGame().getCurrentBattingTeam().getCurrentBatterIndex()-1;
	}
		
	/**
	 * Adds to the fielding team's total pitch count, and to its ball count when ball is true, then
	 * updates the t, b and s labels. The strike label is read from the team rather than changed
	 * here.
	 */
	private void incrementPitchCount(boolean ball,int amount){
		this.setHidden(R.id.pitchBaseball, true);
		TeamGameRecord team = DataAccess.getCurrentGame().getCurrentFieldingTeam();
		team.setPitchCount(team.getPitchCount()+amount);
		this.setText(R.id.pitchCount,team.getPitchCount()+"t");
		if(ball){
			team.setBallCount(team.getBallCount()+amount);
			this.setText(R.id.ballCount,team.getBallCount()+"b");
		}
		this.setText(R.id.strikeCount,team.getStrikeCount()+"s");
	}
	
	/**
	 * Moves only forced runners. Third scores only with the bases loaded, second moves to third
	 * only when first is occupied, and first always moves up. Example: with runners on first and
	 * third, the runner on third stays, first goes to second and the batter takes first. The
	 * top-down order keeps any runner from being overwritten.
	 */
	private void onWalk() {
		int batterLineupPos = this.getCurrentBatterLineupPosition();
		
		if(this.onBase[3]!=-1 && this.onBase[2]!=-1 && this.onBase[1]!=-1){
			this.addUpdateEvent("ADV", (this.onBase[3]+1)+":4", "");
			this.runnerScored(this.onBase[3]);
			this.onBase[3]=-1;
		}
		if(this.onBase[2]!=-1 && this.onBase[1]!=-1){
			this.onBase[3]=this.onBase[2];
			this.addUpdateEvent("ADV", (this.onBase[2]+1)+":3", "");
			this.onBase[2]=-1;
		}
		if(this.onBase[1]!=-1){
			this.onBase[2]=this.onBase[1];
			this.addUpdateEvent("ADV", (this.onBase[1]+1)+":2", "");
			this.onBase[1]=-1;
		}
		this.onBase[1]=batterLineupPos;

		this.checkWalkOff();
	}
	
	/**
	 * Runs go to the visitors in the top half and to the home team in the bottom half.
	 */
	private void runnerScored(int lineupPosition) {
		if(this.topInning){
			visitorScore++;
		}else{
			homeScore++;
		}
		hasRun=true;
	}
	/**
	 * Ends the game when, in the scheduled last inning or later, the home team leads during a
	 * bottom half. The half is read from the game record. Example: with 7 innings scheduled, a
	 * bases-loaded walk in the bottom of the 7th that makes it 4-3 for the home team ends the
	 * game.
	 */
	private boolean checkWalkOff(){
		GameRecord game = DataAccess.getCurrentGame();
		if(this.inning<game.inningsScheduled){
 			// Not yet the scheduled inning 
			return false;
		}
		if(game.isCurrentlyTopOfInning()){
			return false;
		}
		if(this.visitorScore>=this.homeScore){
			// Visitor score is equal or higher, no walk off
			return false;
		}
		// Otherwise, game over for real
		gameOver();
		return true;
	}

	/**
	 * Records a GE event, tweets the result, stamps the end time, saves the game and shows the
	 * final view with archiving turned on.
	 */
	private void gameOver(){
		this.startUpdate();
		this.addUpdateEvent("GE", "", "");
		this.endUpdate();
		GameRecord game = DataAccess.getCurrentGame();
		game.sendGameEndTweet();
		game.endTime=Calendar.getInstance();
		game.flushToDatabase();
		this.showPostgameView(true);
	}	
	
	/**
	 * Dismisses the progress dialog and drops the task reference. showPostgameView checks the
	 * dialog for null, so a new archive can start after this.
	 */
	@Override
	public void statsArchiveComplete(String message,int tag) {
		this.progressDialog.dismiss();
		this.progressDialog=null;
		this.statsArchiveWorker=null;
	}
	
	/**
	 * A spinner dialog that cannot be cancelled, which keeps the user off the screen while the
	 * archive task runs.
	 */
	protected void createProgressDialog(String message) {
    	this.progressDialog=new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(message);
        this.progressDialog.setCancelable(false);
    	this.progressDialog.show();
    }

	
	/**
	 * Switches to the final box score and hides every scoring control. With archive true it also
	 * saves the game summary and starts the stats archive task.
	 */
	private void showPostgameView(boolean archive){
		this.setViewVisibility(R.id.lineupButton, View.GONE);
		this.setViewVisibility(R.id.btnPlayBall, View.GONE);
		this.setViewVisibility(R.id.exitButton, View.VISIBLE);
		this.hideFielderButtons(true);
		this.setGone(R.id.playerInfoScroller, false);
		this.setGone(R.id.pregameInstructions, true);
		this.playerInfoFlipper.setDisplayedChild(1);
		if(this.mainScroller.getDisplayedChild()!=0){
			this.mainScroller.setDisplayedChild(0);
		}
		this.setHidden(R.id.playerbar,true);
		this.setHidden(R.id.lblRuntime,false);
		this.setHidden(R.id.playSequenceLabel,true);
		this.setHidden(R.id.nextBallLocationButton,true);
		this.setHidden(R.id.backBallLocationButton,true);
		this.setHidden(R.id.ballHitStrength, true);
		this.setHidden(R.id.ballHitType, true);
		this.setGone(R.id.instructionsSubs, true);
		
		
		this.updateBoxscore();
		
		this.isGameOver=true;
		this.setHidden(R.id.instructions,false);
		this.setText(R.id.instructions,getString(R.string.game_over));
		
		this.hideMainButtons(true, false);
		this.setViewVisibility(R.id.scoringButtons, View.GONE);
		this.setViewVisibility(R.id.miscButton, View.GONE);

		this.hideBatterStats();
		this.hidePitchLocations();
		this.setHidden(R.id.pitchLocationView, true);
		
		this.setHidden(R.id.playerPositionsView, true);
		this.hideFielderNames=true;
		this.updateNamesVisibility();
		this.setEnabled(R.id.batterStatsButton, false);

		this.setHidden(R.id.infoBarScroller, false);
		this.setHidden(R.id.currentStateView, true);
		this.showFieldPositionView(false);		
		this.setHidden(R.id.baseball, true);
		this.setHidden(R.id.runnerFirstBaseButton, true);
		this.setHidden(R.id.runnerSecondBaseButton, true);
		this.setHidden(R.id.runnerThirdBaseButton, true);
		this.setHidden(R.id.rhBatterName,true);
		this.setHidden(R.id.rhBatterImage,true);
		this.setHidden(R.id.lhBatterName,true);
		this.setHidden(R.id.lhBatterImage,true);
		this.setHidden(R.id.rhSequence,true);
		this.setHidden(R.id.lhSequence,true);
		
		this.setDisplay();
		// A progress dialog already exists when onCreate re-attached a retained task, so no second
		// task is started.
		if(archive){
			if(this.progressDialog==null){
				// Create a record for the game summary
				DataAccess.getCurrentGame().saveGameSummary();
				// Launch the archiver
				statsArchiveWorker = new Utility.StatsArchiverAsync(this, 0, null);
				statsArchiveWorker.execute(DataAccess.getCurrentGame(),"Y");
				this.createProgressDialog(getString(R.string.archiving));
			}
		}
		
	}
	
	/**
	 * Hands the running archive task to the next instance, where onCreate picks it up again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		if(this.statsArchiveWorker!=null){
			return this.statsArchiveWorker;
		}
		return null;
	}
	
	/**
	 * Stops the run-time refresh and detaches this activity from the archive task, so the task
	 * cannot call back into a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_timer.removeCallbacks(mUpdateTimeTask);
		if(this.statsArchiveWorker!=null){
			this.statsArchiveWorker.setListener(null);
		}
	}
	
	/**
	 * Resets the count and moves to the next batter. If a coach pitched this at-bat, the pitcher
	 * from before the coach is put back with his own ball and strike counts. It ends with
	 * checkEndInning, which saves the open update and ends the half inning when enough outs have
	 * been made.
	 */
	public void setNewAtBatState(){
		this.setStartingPitchCount();
		if(this.coachPitching){
			GameRecord game = DataAccess.getCurrentGame();
			this.coachPitching=false;
			String playerGuid = game.getPitcherBeforeCoach();
			PlayerGameRecord pitcher;
			TeamGameRecord fieldingTeam;
			if(topInning){
				pitcher=game.homeTeam.getPlayerByGuid(playerGuid);
				fieldingTeam=game.homeTeam;
			}else{
				pitcher=game.visitorTeam.getPlayerByGuid(playerGuid);
				fieldingTeam=game.visitorTeam;
			}
			// The game record's pitch count is loaded for this pitcher before his counts are read
			// below.
			game.getPlayerPitchCount(pitcher);
			DataAccess.getCurrentGame().getCurrentBattingTeam().nextBatter();
			// The open update is saved first, so the restored counts can be written onto the
			// newest saved record, which is the one setGameState reads.
			this.endUpdate();
			// Restore the previous pitcher's counts on the current update
			UpdateRecord newUpdate = DataAccess.getCurrentGame().currentUpdateRecord();
			if(topInning){
				newUpdate.setHomePitchCountBalls(pitcher == null ? 0 : pitcher.getBallCount());
				newUpdate.setHomePitchCountStrikes(pitcher == null ? 0 : pitcher.getStrikeCount());
			}else{
				newUpdate.setVisitorPitchCountBalls(pitcher == null ? 0 : pitcher.getBallCount());
				newUpdate.setVisitorPitchCountStrikes(pitcher == null ? 0 : pitcher.getStrikeCount());
			}
			
			game.homeTeam.setBallCount(newUpdate.getHomePitchCountBalls());
			// Team pitch count is rebuilt as balls plus strikes, the same rule setGameState uses.
			game.homeTeam.setPitchCount(newUpdate.getHomePitchCountBalls()+newUpdate.getHomePitchCountStrikes());
			game.visitorTeam.setBallCount(newUpdate.getVisitorPitchCountBalls());
			game.visitorTeam.setPitchCount(newUpdate.getVisitorPitchCountBalls()+newUpdate.getVisitorPitchCountStrikes());
			
			// Need a new update here!
			this.startUpdate();
			this.addUpdateEvent("SUBDEF", "", playerGuid+":1");
			this.endUpdate();
			
			fieldingTeam.updatePlayerAtFieldPosition(pitcher, 1);
			
			// When this at-bat also made the last out, a new update is opened for checkEndInning
			// to save.
			if(this.outs==this.outsPerInning){
				// Need a new update here!
				this.startUpdate();
			}			
		}else{
			DataAccess.getCurrentGame().getCurrentBattingTeam().nextBatter();
		}
		this.checkEndInning();
		this.updateBoxscore();
	}
	
	/**
	 * Closes an at-bat. It ends the half inning when outs have reached the limit, resets per-play
	 * state and the field display, saves the open update and reloads the batter panel. When
	 * advanceInning ends the game it returns at once, because gameOver has already saved
	 * everything.
	 */
	private void checkEndInning() {
		Utility.log("BCL: checkEndInning() start");
		boolean isEndInning=false;
		this.playInputActive=false;
		if(this.outs>=this.outsPerInning){
			if(!this.advanceInning()){
				return;
			}
			isEndInning=true;
		}
		this.needForceOutTouches=false;
		this.batterTargetBase=0;
		this.errFieldingAction="";

		// Reset the display to normal form
		this.setHidden(R.id.playerPositionsView, false);
		this.hideFielderNames=false;
		this.updateNamesVisibility();
		this.setHidden(R.id.baseball, true);
		this.setGone(R.id.instructions, true);
		this.showFieldPositionView(false);		
		this.hideMainButtons(false);
		int currentBatterLineupPos = this.getCurrentBatterLineupPosition();
		// Drops the courtesy runner entry keyed by the current batter's 1-based lineup position.
		this.courtesyRunners.remove(""+(currentBatterLineupPos+1));
		
		this.endUpdate();
		this.setDisplay();
		this.hitLocationMode=0;
		this.hideBatterStats();
		this.showBatterStats();
		if(isEndInning){
			DataAccess.getCurrentGame().sendEndInningTweet();
		}
		Utility.log("BCL: checkEndInning() end");
	}
	
	/**
	 * An empty base (-1), or a lineup slot with no player, hides both the button and the name
	 * label. getBattingTeamPlayer returns the courtesy runner in place of the batter when one is
	 * set.
	 */
	private void setPlayerOnBase(int buttonId, int nameLabelId, int lineupPos){
		String playerDisplayName;
		if(lineupPos==-1){
			this.setHidden(buttonId, true);
			this.setHidden(nameLabelId, true);
		}else{
			PlayerGameRecord player = this.getBattingTeamPlayer(lineupPos); 
			if(player!=null){
				playerDisplayName=player.getPlayerName();
				this.setButtonText(buttonId, player.getPlayerNumberForDisplay());
				this.setText(nameLabelId, playerDisplayName);
				this.setHidden(buttonId, false);
				this.setHidden(nameLabelId, false);
			}else{
				this.setHidden(buttonId, true);
				this.setHidden(nameLabelId, true);
			}
		}
	}
	
	/**
	 * Redraws the count, score, inning and team names, then, unless the game is over, the
	 * fielders, batters, pitch counts, due-up lists and runners. It ends with the pitch-count
	 * alert and the undo and redo button states.
	 */
	private void setDisplay(){
		GameRecord game = DataAccess.getCurrentGame();
		
		this.updateBallStrikeDisplay();
		// Refresh the box score after a single strike or ball with no outs
		if((this.strikes==this.startingStrikes+1 && this.balls==this.startingBalls && this.outs==0)
				|| (this.strikes==this.startingStrikes && this.balls==this.startingBalls+1 && this.outs==0)){
			this.updateBoxscore();
		}
		this.setText(R.id.rhSequence,game.getCurrentBatterSequence());
		this.setText(R.id.lhSequence,game.getCurrentBatterSequence());
		
		this.setText(R.id.txtOuts,""+this.outs);
		this.setText(R.id.txtHomeScore,""+this.homeScore);
		this.setText(R.id.txtVisitorScore,""+this.visitorScore);
		
		this.setText(R.id.txtHomeLabel,game.getHomeTeamShortName());
		this.setText(R.id.txtVisitorLabel,game.getVisitorTeamShortName());
		
		this.setText(R.id.homeTeamLineupLabel, game.homeTeam.teamName);
		this.setText(R.id.visitorTeamLineupLabel, game.visitorTeam.teamName);
		this.setText(R.id.homeTeamDueupLabel, game.homeTeam.teamName);
		this.setText(R.id.visitorTeamDueupLabel, game.visitorTeam.teamName);
		this.updateInning();
		
		if(this.isGameOver){
			return;
		}
		this.showFieldingTeam();
		
		this.showBattingTeam();
		
		// Update pitcher/team ball/strike/pitch info
		TeamGameRecord team = game.getCurrentFieldingTeam();
		this.setText(R.id.pitchCount,team.getPitchCount()+"t");
		this.setText(R.id.ballCount,team.getBallCount()+"b");
		this.setText(R.id.strikeCount,team.getStrikeCount()+"s");
		
		TeamGameRecord homeTeam = game.homeTeam;
		
		this.setText(R.id.homePitchCount,homeTeam.getPitchCount()+"t");
		this.setText(R.id.homeBallCount,homeTeam.getBallCount()+"b");
		this.setText(R.id.homeStrikeCount,homeTeam.getStrikeCount()+"s");
		
		TeamGameRecord visitorTeam = game.visitorTeam;
		
		this.setText(R.id.visitorPitchCount,visitorTeam.getPitchCount()+"t");
		this.setText(R.id.visitorBallCount,visitorTeam.getBallCount()+"b");
		this.setText(R.id.visitorStrikeCount,visitorTeam.getStrikeCount()+"s");
		
		this.showScheduledPlayers();
		
		this.setPlayerOnBase(R.id.runnerFirstBaseButton,R.id.fieldRunnerFirstName, this.onBase[1]);
		this.setPlayerOnBase(R.id.runnerSecondBaseButton,R.id.fieldRunnerSecondName, this.onBase[2]);
		this.setPlayerOnBase(R.id.runnerThirdBaseButton,R.id.fieldRunnerThirdName, this.onBase[3]);
		
		TeamGameRecord oppTeam = topInning ? game.homeTeam : game.visitorTeam;
 		
		String alertMessage = "";
		// Shows the alert once when the fielding team's pitch count reaches a warning level. The
		// count last seen is kept in homePitchCountWarning1 and 2, so redrawing at the same count
		// stays quiet. Example: with a warning at 75, going from 74 to 75 alerts, and another
		// redraw at 75 does not. If both levels match, the second message wins.
		if(this.pitchCountWarning1>0 && oppTeam.getPitchCount()==this.pitchCountWarning1 && this.homePitchCountWarning1!=oppTeam.getPitchCount()){
			alertMessage="Pitch Count Warning";
		}
		this.homePitchCountWarning1=oppTeam.getPitchCount();
		
		if(this.pitchCountWarning2>0 && oppTeam.getPitchCount()==this.pitchCountWarning2 && this.homePitchCountWarning2!=oppTeam.getPitchCount()){
			alertMessage="Pitch Count Alert";
		}
		this.homePitchCountWarning2=oppTeam.getPitchCount();

		if (alertMessage.length()>0){
			// Alert: the fielding team has reached a warning level of pitches
			PlayerGameRecord oppPitcher=oppTeam.getPlayerAtFieldPosition(1);
			String pitcherName =  oppPitcher!=null ? oppPitcher.getPlayerName() : "The pitcher";
			new AlertDialog.Builder(this)
			.setMessage(pitcherName+" has thrown "+oppTeam.getPitchCount()+" pitches")
			.setPositiveButton(this.getString(R.string.ok), null)
			.show();
		}
		
		this.setUndoRedo();
		
		
	}
	
	/**
	 * Also sets the instruction text shown over the pitch-location view.
	 */
	public void setPrePitchMode(){
		String pref = Utility.getPreference(AppDelegate.KEY_PRE_PITCH, "NO");
		if(pref.equalsIgnoreCase("YES")){
			this.prePitch=true;
			this.setText(R.id.pitchInstructions, this.getString(R.string.prepitch_instructions));
		}else{
			this.prePitch=false;
			this.setText(R.id.pitchInstructions, this.getString(R.string.postpitch_instructions));
		}
	}
	
	/**
	 * A show-names preference of NO always hides the names; otherwise hideFielderNames decides.
	 */
	public void updateNamesVisibility(){
		Utility.log("updateNamesVisibility()");
		String pref = Utility.getPreference(AppDelegate.KEY_SHOW_NAMES, "YES");
		if(pref.equalsIgnoreCase("NO")){
			this.setHidden(R.id.viewFielderNames, true);
		}else{
			this.setHidden(R.id.viewFielderNames, this.hideFielderNames);
		}
	}
	
	/**
	 * Ordinal suffix: 11, 12 and 13 take th, then a last digit of 1, 2 or 3 takes st, nd or rd.
	 * Examples: 1st, 12th, 22nd, 23rd. The arrow shows the half from the game record, and a
	 * finished game shows Final.
	 */
	private void updateInning(){
		GameRecord game = DataAccess.getCurrentGame();
		boolean isOver = game.hasEnded();
		boolean currentlyTop = game.isCurrentlyTopOfInning();
		String addIndicator=this.inning==11 ? "th" : this.inning%10==1?"st":this.inning==12 ? "th" : this.inning%10==2?"nd":this.inning==13?"th" :this.inning%10==3?"rd":"th";
		String txtInning= isOver ? "Final" : this.getString(currentlyTop ? R.string.uparrow : R.string.downarrow)+this.inning+addIndicator;
		this.setText(R.id.txtInning, txtInning);
	}
	/**
	 * Parses the game's box score string. Columns are separated by commas and each holds
	 * home:visitor values: column 0 is runs, 1 hits, 2 errors, 3 left on base, and every later
	 * column is one inning.
	 */
	private void updateBoxscore(){
		GameRecord game = DataAccess.getCurrentGame();
		String boxscoreString = game.getBoxScore();
		String[] columns=boxscoreString.split(",");
		// String.split drops trailing empty strings, so a string made only of commas gives no
		// columns.
		if(columns.length==0){
			return;
		}
		// Innings shown are at least the scheduled count, more when the string holds extra
		// innings, and at most 20. Example: 7 scheduled with 13 columns in all (9 innings) shows
		// 9.
		int maxInnings=game.inningsScheduled;
		if(maxInnings<columns.length-4){
			maxInnings=columns.length-4;
		}
		// The box score table holds at most 20 innings
		int safetyMax=20;
		if(maxInnings>safetyMax){
			maxInnings=safetyMax;
		}
		((TextView)this.findViewById(R.id.vName)).setText(game.visitorTeam.teamName);
		((TextView)this.findViewById(R.id.hName)).setText(game.homeTeam.teamName);
		TableLayout tl = (TableLayout)this.findViewById(R.id.boxscoreTable);
		
		// For every i from maxInnings up to 19, table columns 2i-1 and 2i are collapsed. With
		// maxInnings 9 that covers columns 17 and 18 through 37 and 38.
		for(int i=maxInnings;i<safetyMax;i++){
			int tn=(i*2);
			tl.setColumnCollapsed(tn-1, SHOULD_HIDE_EXTRA_INNINGS);	
			tl.setColumnCollapsed(tn, SHOULD_HIDE_EXTRA_INNINGS);			
		}
		for(int i=0;i<maxInnings;i++){
			// The string may hold fewer innings than are shown; cells past its end are blanked.
			String[] runs = (i+4<columns.length ? columns[i + 4] : "").split(":");
			// Cells are found by tag, v1 and h1 for the first inning and so on; a tag that is not
			// in the table is skipped.
			TextView vRunsCell = (TextView) tl.findViewWithTag("v" + (i + 1));
			if(vRunsCell!=null){
				vRunsCell.setText(runs.length>1 ? runs[1] : "");
			}
			TextView hRunsCell = (TextView) tl.findViewWithTag("h" + (i + 1));
			if(hRunsCell!=null){
				hRunsCell.setText(runs.length>0 ? runs[0] : "");
			}
		}

		String[] runsCol = columns[0].split(":");
		((TextView)this.findViewById(R.id.vR)).setText(runsCol.length>1 ? runsCol[1] : "");
		((TextView)this.findViewById(R.id.hR)).setText(runsCol.length>0 ? runsCol[0] : "");

		((TextView)this.findViewById(R.id.txtVisitorScore)).setText(runsCol.length>1 ? runsCol[1] : "");
		((TextView)this.findViewById(R.id.txtHomeScore)).setText(runsCol.length>0 ? runsCol[0] : "");
		
		this.updateInning();
		// Outs above 2 show as blank, and a finished game shows a dash.
		int outs = game.getCurrentOuts();
		((TextView)this.findViewById(R.id.txtOuts)).setText(isGameOver ? "-" : (outs>2?"":""+outs));

		
		String[] hitsCol = columns.length>1 ? columns[1].split(":") : "".split(":");
		((TextView)this.findViewById(R.id.vH)).setText(hitsCol.length>1 ? hitsCol[1] : "");
		((TextView)this.findViewById(R.id.hH)).setText(hitsCol.length>0 ? hitsCol[0] : "");
		
		String[] errCol = columns.length>2 ? columns[2].split(":") : "".split(":");
		((TextView)this.findViewById(R.id.vE)).setText(errCol.length>1 ? errCol[1] : "");
		((TextView)this.findViewById(R.id.hE)).setText(errCol.length>0 ? errCol[0] : "");
		
		String[] lobCol = columns.length>3 ? columns[3].split(":") : "".split(":");
		((TextView)this.findViewById(R.id.vL)).setText(lobCol.length>1 ? lobCol[1] : "");
		((TextView)this.findViewById(R.id.hL)).setText(lobCol.length>0 ? lobCol[0] : "");
	}

    /**
     * Ends the half inning. Bases, count and outs are reset, the game-over check runs, then
     * courtesy runners are cleared and the half is flipped. Returns false only when the game ended
     * here.
     */
    private boolean advanceInning()
    {
        onBase[0] = -1;
        onBase[1] = -1;
        onBase[2] = -1;
        onBase[3] = -1;
        setStartingPitchCount();
        outs = 0;

        // Check for game over condition.
        if (DataAccess.getCurrentGame().inningsScheduled <= inning)
        {
            // In the top half at or past the scheduled inning, a home lead means the home team
            // need not bat. After the bottom half, any result other than a tie ends the game.
            // Example: 7 scheduled and 2-2 after the bottom of the 7th moves on to the top of the
            // 8th.
            if (this.topInning)
            {
                // Home team won. The game is over.
                if (homeScore > visitorScore)
                {
                    // outs is set to the limit so the game-ending record keeps the final out
                    // count.
                    outs = outsPerInning;

                    gameOver();
                    return false;
                }
            }
            else
            {
                if (homeScore != visitorScore)
                {
                    outs = outsPerInning;
                    gameOver();
                    return false;
                }
            }

        }

        courtesyRunners.clear();

            // Half innings. We change them here.
        topInning = !topInning;

        if (topInning)
            inning++;

        setDisplay();

        doPresetSubstitution();

        return true;
    }

    /**
     * The play-sequence label and the field-position view are shown and hidden together.
     */
    private void showFieldPositionView(boolean show)
    {
        setHidden(R.id.playSequenceLabel, !show);
        setHidden(R.id.fieldPositionsView, !show);
    }

    private void hideMainButtons(boolean hidePlayButton)
    {
        hideMainButtons(hidePlayButton, true);
    }

    /**
     * Shows or hides the batter stats lines and the pitch-result buttons together, and always
     * shows the current state view.
     */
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

    /**
     * Fills the hit chart and the text panel for the current batter. Returns before the game
     * starts.
     */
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
        // Mode 0 loads this game's history and, if that is empty, tries the archive at once. Mode
        // 1 appends the archive to what is shown; if the archive adds nothing the mode drops to 0
        // and the panel is left as it is. Mode 2 loads nothing and draws the same list again.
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

        // The hits-for-at-bats text covers only the current game, so it is skipped once archived
        // records are mixed in.
        if (hitLocationMode == 2)
        {
            return;
        }

        hitLocationDescription = "";
        for (int idx = 0; idx < batterHistory.size(); idx++)
        {
            PlayerGameBattingRecord event;
            event = batterHistory.get(idx);

            hits += event.hits;
            atBats += event.atBats;

            if (idx > 0)
            {
                hitLocationDescription += ", ";
            }

            // A record with no type is marked ? and skipped, though its separator has already been
            // added.
            if (event.type == null)
            {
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
     * Plots each record that has any hit data. The current game's records are numbered by at-bat
     * and archived ones are unnumbered. The view is shown only when at least one point was added.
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

            // A record whose hit type, strength, hit flag and coordinates are all 0 has no
            // location to draw.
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

            // The number advances for every current-game record, plotted or not, so labels follow
            // the at-bat order. Example: a first-at-bat walk with no location and then a located
            // single labels the single 2.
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

    /**
     * Each tap steps from current game to archive to hidden. With the chart visible in mode 1,
     * showBatterStats appends the archive; with the chart visible in any other mode, it hides.
     */
    public void batterStatsClick(View v)
    {
        hidePitchLocations();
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

    /**
     * Clamps the index to 0 through 69 and scrolls the speed list to that row. A stored value of
     * 200 or more is first reduced by 243, so 280 becomes 37.
     */
    private void setCurrentPitchSpeedIndex(int speed)
    {
        currentPitchSpeedIndex = speed;
        // A stored value of 200 or more holds the mph plus 200.
        if (currentPitchSpeedIndex >= 200)
            currentPitchSpeedIndex -= 200 + 43;
        if (currentPitchSpeedIndex < 0)
            currentPitchSpeedIndex = 0;
        if (currentPitchSpeedIndex > (20 + 50 - 1))
            currentPitchSpeedIndex = (20 + 50 - 1);
        final ListView list = (ListView) findViewById(R.id.speedscroller);
        list.setSelection(currentPitchSpeedIndex);
    }

    /**
     * Softball types sit 30 higher than baseball types, so softball type 2 is stored as 32. The
     * highlight clears every button and then marks the slot for the last digit minus one.
     */
    private void setCurrentPitchTypeIndex(int type)
    {
        currentPitchTypeIndex = type;
        if (currentPitchTypeIndex < 0)
            currentPitchTypeIndex = 0;
        if (uiMode == SOFTBALL_MODE && currentPitchTypeIndex < 30)
            currentPitchTypeIndex += 30;

        if (pitchType != null)
        {
            for (int idx = 0; idx < 8; idx++)
            {
                if (findViewById(pitchType[idx]) != null)
                    findViewById(pitchType[idx]).setBackgroundColor(Color.TRANSPARENT);
            }

            // Example: 32 % 10 - 1 = 1 selects pitchType[1], the type3 button that produced type
            // 2. A type of 0 gives -1 and leaves nothing highlighted.
            type = (currentPitchTypeIndex % 10) - 1;
            if (type >= 0 && type < 8 && findViewById(pitchType[type]) != null)
            {
                findViewById(pitchType[type]).setBackgroundColor(0x66a9b04d);
            }
        }
    }

    /**
     * Pregame layout: only Play!, Exit and the lineup button are available, with the field and
     * batter open for substitutions. Ends by redrawing the display and hiding the hit chart.
     */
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

    /**
     * Undo and redo are hidden before the game starts.
     */
    private void setPregameToolbar()
    {
        setGone(R.id.undoButton, true);
        setGone(R.id.redoButton, true);
    }

    /**
     * Starts the game. A first update records the team info (GS) and the starting lineups
     * (LINEUP), visitor first. Then the start time is stamped, the game is saved and announced,
     * and the first batter's panel and the box score are drawn.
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
        r.startTime = Calendar.getInstance();
        r.flushToDatabase();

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

    /**
     * Switches to the scoring layout: pitch buttons, the misc menu and undo and redo shown, Play!
     * and the lineup button hidden.
     */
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

    /**
     * Shows the elapsed time from start to end, or to now when there is no end time or it is
     * before the start. Example: 125 minutes show as 2h 05m. More than 100 hours shows ?.
     */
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

        if (now == null || now.before(start))
            now = Calendar.getInstance();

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

    /**
     * setPregameToolbar hides undo and redo, and the next two calls show them again.
     */
    private void setGameToolbar()
    {
        setPregameToolbar();
        setGone(R.id.undoButton, false);
        setGone(R.id.redoButton, false);
    }

    /**
     * A courtesy runner registered for the lineup slot replaces the batter. The key is the 1-based
     * position, so lineup index 2 looks up "3".
     */
    private PlayerGameRecord getBattingTeamPlayer(int lineupIndex)
    {
        String playerGuid = courtesyRunners.get((lineupIndex + 1) + "");

        if (playerGuid != null && playerGuid.length() > 0)
        {
            return getBattingTeam().getPlayerByGuid(playerGuid);
        }
        return getBattingTeam().getRunnerAtLineupPosition(lineupIndex);

    }

    /**
     * The visitors bat in the top half and the home team in the bottom half; getFieldingTeam is
     * the reverse.
     */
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

    /**
     * Takes a 0-based field index and returns the name for the 1-based position, so 0 names the
     * pitcher.
     */
    private String getFieldingName(int playerNumber)
    {
        playerNumber++;
        return Baseball.getPositionName(playerNumber);
    }

    /**
     * Draws the current, on-deck and in-the-hole batters with their 1-based lineup numbers. It
     * returns when the team has no batters, and before the start it hides the batter views.
     */
    private void showBattingTeam()
    {
        TeamGameRecord battingTeam = getBattingTeam();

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

    /**
     * Marks the batter as right-handed for the next saved update and shows only the right-side
     * views. The undo and redo bar is pushed to the bottom left, and any exception from that
     * lookup or cast is ignored.
     */
    private void showRightyBatter(PlayerGameRecord currentBatter)
    {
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

        try
        {
            ((LinearLayout) findViewById(R.id.undoRedoView)).setGravity(Gravity.BOTTOM
                | Gravity.LEFT);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Mirror of showRightyBatter: left-handed (2), left-side views shown, and the undo and redo
     * bar pushed to the bottom right.
     */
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

        try
        {
            ((LinearLayout) findViewById(R.id.undoRedoView)).setGravity(Gravity.BOTTOM
                | Gravity.RIGHT);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Fills the due-up panels for both teams, whichever team is batting. Each team's pitcher line
     * shows that team's pitcher; a coach is shown only for the team in the field. The fielding
     * team's pitcher line is marked selected.
     */
    public void showScheduledPlayers()
    {
        TeamGameRecord awayTeam = DataAccess.getCurrentGame().visitorTeam;
        PlayerGameRecord rc = awayTeam.getCurrentBatter();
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

        if (this.coachPitching && topInning != true)
        {
            setText(R.id.visitorCurrentPitcherText, "Coach");
        }
        else
        {
            PlayerGameRecord pgr = awayTeam.getPlayerAtFieldPosition(1);
            setText(
                R.id.visitorCurrentPitcherText,
                pgr == null ? "Pitcher  ?" : "P   " + pgr.getPlayerNumberName());
        }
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

    /**
     * The buttons follow the game record's undo and redo stacks.
     */
    private void setUndoRedo()
    {
        GameRecord game = DataAccess.getCurrentGame();

        setEnabled(R.id.undoButton, game.canUndo());
        setEnabled(R.id.redoButton, game.canRedo());
    }

    /**
     * Loads local state from a saved update, or with null sets up a fresh game in the top of the
     * 1st with empty bases and zeroed counts. Courtesy runners, pitch counts, the last pitch type
     * and speed, and the pitch marker are restored as well, then the display is redrawn.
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

            courtesyRunners.clear();
            String cr = gameState.getCourtesyRunners();

            // Stored as "lineupPos:playerGuid" pairs separated by ';'
            if (cr != null && cr.length() > 0) {

                // Reverses the endUpdate format: each pair splits on ':' into the lineup key and
                // the runner's guid.
                String[] t = cr.split(";");

                for (int i = 0; i < t.length; i++) {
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
            // 0 means the top half, matching endUpdate.
            topInning = (gameState.getTopInning() == 0);
            homeScore = gameState.getHomeScore();
            visitorScore = gameState.getVisitorScore();

            setHomeBatterLineupPosition(gameState.getHomeLineupPositionAtBat());
            setVisitorBatterLineupPosition(gameState.getVisitorLineupPositionAtBat());

            // The stored value minus one; anything that falls below -1 is treated as an empty
            // base.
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
            game.homeTeam.setPitchCount(gameState.getHomePitchCountBalls()
                    + gameState.getHomePitchCountStrikes());
            game.visitorTeam.setBallCount(gameState.getVisitorPitchCountBalls());
            game.visitorTeam.setPitchCount(gameState.getVisitorPitchCountBalls()
                    + gameState.getVisitorPitchCountStrikes());

            setCurrentPitchSpeedIndex(gameState.getPitchSpeed());
            setCurrentPitchTypeIndex(gameState.getPitchType());

            // A stored location is drawn only when both coordinates are nonzero; otherwise the
            // pitch marker is hidden.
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
     * Saves both teams' batter counts just before the editor opens, so onActivityResult can tell
     * whether batters were added.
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

    /**
     * Sends the full base state plus whether the play starts as an out, a strikeout or a quick
     * play. The result returns under ACTIVITY_SAFE_OUT_VIEW.
     */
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

    /**
     * Copies the local state into the bundle for a secondary screen. The open update cannot go
     * into a bundle, so Utility.storeObject keeps it and returns a key string.
     */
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
        // The screens hand back a currentUpdateKey, which the completion handlers pass to
        // Utility.removeStoredObject.
        bundle.putString("updateRecordKey", Utility.storeObject(currentUpdate));

        // Filled from whether every player of the batting team is in the batting order.
        bundle.putBoolean("pinchRunnerHidden", getBattingTeam().allPlayersBatting());
    }

    /**
     * The dialogs use a translucent theme with no title. Callers remove the old dialog before
     * showDialog, so this runs every time and a new layout is inflated each time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {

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
     * Opens the runner action dialog for one runner or for the batter. Nothing happens when batter
     * is false. The result returns through the dismiss listener instead of onActivityResult.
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
              removeDialog(R.id.dialogRunnerAction);
            } catch(Exception ex) {
            
            }
            // The dismiss listener is attached after showDialog because dialogRunnerAction is
            // assigned only inside onCreateDialog.
            showDialog(R.id.dialogRunnerAction);

            dialogRunnerAction.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    // A null result bundle means the dialog closed without a choice, which counts
                    // as a cancel.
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

    /**
     * Runner questions without quick-play mode.
     */
    private void getRunnerStatus(int suggestion, int fromBase, boolean addBatterOnToUpdate) {

        getRunnerStatus(suggestion, fromBase, addBatterOnToUpdate, false);
    }

    /**
     * Walks the runners from the highest occupied base at or below fromBase downward, asking about
     * one runner per call. Each answer comes back through handleRunnerStatusResult, which calls
     * here again one base lower. When no runner is left, the batter is placed and the at-bat
     * closes, or a runner-only play is saved.
     */
    private void getRunnerStatus(int suggestion, int fromBase, boolean addBatterOnToUpdate,
            boolean quickplay) {

        // Home run: everybody on base scores
        if (batterTargetBase == 4) {

            // On a home run every runner and the batter score at once, and the batter in slot 0
            // gets no ADV event here.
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

            checkWalkOff();
            if (isGameOver) {
                return;
            }

            setNewAtBatState();

        } else if (fromBase >= 3 && onBase[3] != -1 && outs < outsPerInning) {

            // availableBases is a sum of the bit values 1, 2, 4 and 8, which the checks here line
            // up with first, second, third and home. A runner on third may always score (8) and
            // may stay at third (4) unless the batter reached third.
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

            // Runner on second: 8 and 4 need third base open, and 2, staying at second, needs the
            // batter short of second. Example: third empty and the batter on first give 8 + 4 + 2
            // = 14.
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

            // Runner on first: 8 and 4 need both second and third open, 2 needs second open and
            // the batter short of second, and 1 needs the batter still at the plate. Example:
            // bases otherwise empty and the batter on first give 8 + 4 + 2 = 14.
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

        } else if (outs >= outsPerInning) {

            // Reached once outs reach outsPerInning and no runner on base is left to ask about.
            if (addBatterOnToUpdate) {
                // With the inning's outs made and no runner left to ask about, a batter-started
                // play moves to the next batter, which ends the half inning; a runner-only play
                // ends the half inning directly.
                setNewAtBatState();
            } else {
                checkEndInning();
            }

        } else if (addBatterOnToUpdate) {

            // The batter reached base. In verbose mode, or when asked to with second base empty,
            // he is placed on his target base and asked about like a runner. Otherwise he is
            // placed there with an HLD event and the at-bat ends.
            if (onBase[0] != -1) {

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

                    // The batter is moved before the dialog opens, so the next round of questions
                    // finds him on his base.
                    onBase[batterTargetBase] = onBase[0];
                    onBase[0] = -1;

                    showRunnerStatusDialog(true,
                            String.format("What happened to the batter, %s?", getBattingTeamPlayer(
                                    onBase[batterTargetBase]).getPlayerNumberName(true)),
                            "", 1, batterTargetBase, 0, onBase[batterTargetBase], addBatterOnToUpdate,
                            availableBases, quickplay);

                    batterTargetBase = 0;

                } else {
                    onBase[batterTargetBase] = onBase[0];
                    onBase[0] = -1;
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
            // A runner-only play with nobody left to ask about: save it and refresh without
            // changing the batter.
            endUpdate();
            setDisplay();
            hideMainButtons(false);
            updateBoxscore();
        }
    }

    /**
     * Applies one runner's result. An out adds an out and clears his base. A safe result moves him
     * to the chosen base, or scores him. The walk-off check runs before the questions continue one
     * base lower.
     */
    private void handleRunnerStatusResult(Bundle bundle) {

        boolean safeOutResult = bundle.getBoolean("isOut");
        int atBaseSelectedIndexOriginal = bundle.getInt("targetBase");
        boolean addBatterOnToUpdate = bundle.getBoolean("batterInitiated");

        // targetBase is the base the runner started on, and atBaseSelectedIndex is where he ended,
        // with 3 meaning he scored.
        if (safeOutResult) { // if out

            outs++;
            onBase[atBaseSelectedIndexOriginal] = -1;
            setDisplay();

        } else { // if safe

            int atBaseSelectedIndex = bundle.getInt("atBaseSelectedIndex");
            if (atBaseSelectedIndex == 3) {
                runnerScored(atBaseSelectedIndexOriginal);
            } else {
                // Example: a runner from second (original 2) who stops at index 2 goes to
                // onBase[3], and 3 differs from 2, so second is cleared. If he stops at index 1 he
                // lands back on second, nothing is cleared and he stays put.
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

        // The next question starts one base lower, so after the runner on second, base 1 is
        // checked.
        getRunnerStatus(1, atBaseSelectedIndexOriginal - 1, addBatterOnToUpdate);
    }

    /**
     * The picker reports the chosen runner back under ACTIVITY_COURTEST_RUNNER_VIEW.
     */
    private void getRunnerCourtesyRunner(int targetBase) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("top_inning", topInning);
        bundle.putInt("target_base", targetBase);

        Intent courtesyRunner = new Intent(this, CourtesyRunner.class);
        courtesyRunner.putExtras(bundle);

        startActivityForResult(courtesyRunner, AppDelegate.ACTIVITY_COURTEST_RUNNER_VIEW);

    }

    /**
     * Opens the batting-side substitution picker for the runner's 1-based lineup position.
     */
    private void getRunnerPinchRunner(Bundle bundle) {

        int targetBase = bundle.getInt("targetBase");

        showPlayerSubPicker(true, 0, onBase[targetBase] + 1, "Substitute Batter", false);
    }

    /**
     * Records a courtesy runner for the player on the chosen base, keyed by his 1-based lineup
     * position, and saves a COURTESY update with position:guid.
     */
    protected void courtesyRunnerComplete(Bundle bundle) {

        int base = bundle.getInt("target_base");
        // -1 means the picker returned without a base.
        if (base == -1) {
            return;
        }

        int batterId = onBase[base] + 1;
        String guid = bundle.getString("player_game_guid");
        courtesyRunners.put("" + batterId, guid);

        startUpdate();
        addUpdateEvent("COURTESY", batterId + ":" + guid, "");
        endUpdate();

        setDisplay();
    }

    /**
     * Takes the corrected score, inning, half, outs and both teams' current batters, then saves an
     * ADJUST update so undo can step back over the correction.
     */
    protected void adjustScoreComplete(Bundle bundle) {

        homeScore = bundle.getInt("home_score");
        visitorScore = bundle.getInt("visitor_score");
        inning = bundle.getInt("inning");
        topInning = bundle.getBoolean("top_inning");
        outs = bundle.getInt("outs");

        int visitorBatter = bundle.getInt("visitor_position");
        int homeBatter = bundle.getInt("home_position");
        // The count goes back to 0-0 here, not to the game's starting count.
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
     * Places tie-breaker runners and, optionally, the batter. A value of -1 leaves that base or
     * the batter unchanged.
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

            setCurrentBatterLineupPosition(bundle.getInt("player_on_batting") + 1);
            onBase[0] = bundle.getInt("player_on_batting");
            batterTargetBase = 0;
            hitLocationMode = 0;

            showBatterStats();
        }

        startUpdate();
        // The event stores four comma-separated 1-based positions, batter first, so -1 is stored
        // as 0.
        addUpdateEvent("TIEBREAKER", (bundle.getInt("player_on_batting") + 1) + ","
                + (bundle.getInt("player_on_first") + 1) + ","
                + (bundle.getInt("player_on_second") + 1) + ","
                + (bundle.getInt("player_on_third") + 1), "");
        endUpdate();

        setDisplay();
    }

    /**
     * Builds the player action menu. A runner on base gets pinch runner and courtesy runner, a
     * fielder gets substitute, change position and change player, and a batter gets pinch hitter
     * and skip. Player card and edit player are always last.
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
     * Opens the substitution picker for the team at bat (position 0) or in the field (positions 1
     * to 10). The lineup, batting list, fielding list and DH player are passed as storeObject
     * keys. With useList the context menu opens instead.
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

        // The team lookup above only chooses the team for the picker, so the context menu path
        // skips it.
        if (useList) {
            onPlayerContextMenu(position, battingPos, 0);
            return true;
        }

        // The lists are filled from the team before they are stored, so the picker edits copies
        // that playerSelectorComplete reads back.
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
        bundle.putInt("mode", (!team.allPlayersBatting() ? 1 : 0));
        bundle.putString("dhPlayerKey", Utility.storeObject(team.getDHPlayer()));
        bundle.putBoolean("isHomeTeam", homeTeam);

        Intent sp = new Intent(this, PlayerSubPickerView.class);
        sp.putExtras(bundle);

        startActivityForResult(sp, AppDelegate.ACTIVITY_PLAYER_SUB_PICKER_VIEW);

        return true;
    }

	/**
	 * Activity results from secondary activities
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The main buttons come back for every returning screen, cancels included.
		hideMainButtons(false);

	    // The runner action result can also arrive here under ACTIVITY_RUNNER_ACTION_VIEW; a
	    // non-OK result is handled as a cancel.
	    if(requestCode == AppDelegate.ACTIVITY_RUNNER_ACTION_VIEW) {
	        if(resultCode != RESULT_OK) {
	        	runnerActionCanceled();
	        	return;
	        }
	        Bundle b = intent.getExtras();
	        runnerActionViewComplete(b);
	    } else if(requestCode == AppDelegate.ACTIVITY_SAFE_OUT_VIEW) {
	        // Cancelling the out/safe screen also drops any pending hit or run tweet.
	        if(resultCode != RESULT_OK) {
	        	hasHit = false;
	        	hasRun = false; 
	        	batterActionCanceled();
	        	return;
	        }
	        Bundle b = intent.getExtras();
	        batterActionViewComplete(b);
	    } else if(requestCode == AppDelegate.ACTIVITY_COURTEST_RUNNER_VIEW) {
	        if(resultCode != RESULT_OK) {
	        	return;
	        }
	        Bundle b = intent.getExtras();
	        courtesyRunnerComplete(b);
	    } else if(requestCode == AppDelegate.ACTIVITY_TIE_BREAKER_VIEW) {
	        if(resultCode != RESULT_OK) {
	        	return;
	        }
	        Bundle b = intent.getExtras();
	        tieBreakerComplete(b);
	    } else if(requestCode == AppDelegate.ACTIVITY_ADJUST_SCORE_VIEW) {
	        if(resultCode != RESULT_OK) {
	        	return;
	        }
	        Bundle b = intent.getExtras();
	        adjustScoreComplete(b);
	    } else if(requestCode == AppDelegate.ACTIVITY_PLAYER_SUB_PICKER_VIEW) {
	        if(resultCode != RESULT_OK) {
	        	return;
	        }
	        Bundle b = intent.getExtras();
	        playerSelectorComplete(b);
	    } else if(requestCode == AppDelegate.ACTIVITY_GAME_SETTINGS) {
	        if(resultCode != RESULT_OK) {
	        	return;
	        }
	        loadGameSettings();
	        updateBoxscore();
	        setFieldObjectPositions();
	        updateNamesVisibility();
	        setPrePitchMode();
			viewFromCatcher = Utility.getPreference(AppDelegate.KEY_VIEWER_LOCATION, "CATCHER").equalsIgnoreCase("CATCHER");
	        setUIMode();
	    } else if(requestCode == AppDelegate.ACTIVITY_LINEUP) {
	    	// After lineup editing, duplicate fielders are removed and the newest lineup is
	    	// loaded. If either team has no batters the scoring screen closes.
	    	DataAccess.getCurrentGame().removeDuplicateFielders();
	    	DataAccess.getCurrentGame().getNewestLineupUpdate();
	    	int hBc = DataAccess.getCurrentGame().homeTeam.getBatterCount();
	    	int vBc = DataAccess.getCurrentGame().visitorTeam.getBatterCount();
	        if(hBc == 0 || vBc == 0){
	        	// Without batters on both teams there is no game to score.
	        	finish();
	        	return;
	        }
	        // If a team gained batters after play began, the other team has pitched, and the
	        // team's batter index is 1, the index jumps to the first new batter. Example: nine
	        // batters before and ten now turn index 1 into 10. For the team at bat this happens
	        // only before any pitch of the at-bat.
	        if(DataAccess.getCurrentGame().currentUpdateRecord() != null) {
		        if(vBc > visitorBatterCount && DataAccess.getCurrentGame().hasHomePitch()) {
		        	if(topInning) {
		        		if(DataAccess.getCurrentGame().visitorTeam.getCurrentBatterIndex() == 1 && balls == startingBalls && strikes == startingStrikes) {
			        		DataAccess.getCurrentGame().visitorTeam.setCurrentBatterIndex(1 + visitorBatterCount);
			        		DataAccess.getCurrentGame().setCurrentUpdateVisitorBatter(1 + visitorBatterCount);	        			
		        		}
		        	} else {
		        		if(DataAccess.getCurrentGame().visitorTeam.getCurrentBatterIndex() == 1) {
			        		DataAccess.getCurrentGame().visitorTeam.setCurrentBatterIndex(1 + visitorBatterCount);
			        		DataAccess.getCurrentGame().setCurrentUpdateVisitorBatter(1 + visitorBatterCount);
		        		}
		        	}
		        }
		        if(hBc > homeBatterCount && DataAccess.getCurrentGame().hasVisitorPitch()) {
		        	if(!topInning) {
		        		if(DataAccess.getCurrentGame().homeTeam.getCurrentBatterIndex() == 1 && balls == startingBalls && strikes == startingStrikes) {
			        		DataAccess.getCurrentGame().homeTeam.setCurrentBatterIndex(1 + homeBatterCount);
			        		DataAccess.getCurrentGame().setCurrentUpdateHomeBatter(1 + homeBatterCount);
		        		}
		        	} else {
		        		if(DataAccess.getCurrentGame().homeTeam.getCurrentBatterIndex() == 1) {
			        		DataAccess.getCurrentGame().homeTeam.setCurrentBatterIndex(1 + homeBatterCount);
			        		DataAccess.getCurrentGame().setCurrentUpdateHomeBatter(1 + homeBatterCount);
		        		}
		        	}
		        }
	        }
	        // A started game sends the lineup change out; otherwise the preset substitution step
	        // runs.
	        DataAccess.getCurrentGame().setLineupChange(true);
	        if(gameStarted) {
		        DataAccess.getCurrentGame().sendLineupUpdate();
	        } else {
	        	doPresetSubstitution();
	        }
	    } else {
	    	if(resultCode != RESULT_OK) {
	    		return;
	    	}    	
	    	Toast.makeText(getApplicationContext(), "onActivityResult() for ??? " +requestCode + ", " + resultCode, Toast.LENGTH_LONG).show();        
	    }
	}
	/**
	 * Restores the update and the base state the runner dialog returns. resultType 1 applies a
	 * safe or out result, 2 moves on to the next lower base, 3 opens the courtesy runner picker
	 * and 4 the pinch runner picker.
	 */
	private void runnerActionViewComplete(Bundle b) {
		boolean batterInitiated = b.getBoolean("batterInitiated");

		currentUpdate = (UpdateRecord)Utility.removeStoredObject(b.getString("currentUpdateKey"));

		String playCode = b.getString("playCode");
		onBase[0] = b.getInt("onBase0");
		onBase[1] = b.getInt("onBase1");
		onBase[2] = b.getInt("onBase2");                    	
		onBase[3] = b.getInt("onBase3");
		
		// A fielding error (SE or CSERR) keeps the error description and makes the batter be asked
		// about as a runner.
		if(playCode.equalsIgnoreCase("SE") || playCode.equalsIgnoreCase("CSERR")) {
	        errFieldingAction = b.getString("errFieldingAction");
	        askAboutBatterAsRunner = true;
		}
		
		inning = b.getInt("inning");
		balls = b.getInt("balls");
		strikes = b.getInt("strikes");
		outs = b.getInt("outs");
		homeScore = b.getInt("homeScore");
		visitorScore = b.getInt("visitorScore");
		topInning = b.getBoolean("topInning");
		batterHandedness = b.getInt("batterHandedness");
		pitcherHandedness = b.getInt("pitcherHandedness");

		int resultType = b.getInt("resultType");
		int targetBase = b.getInt("targetBase");
		
		if(resultType == 1) {
			handleRunnerStatusResult(b);
		}
        if(resultType == 2) {
        	getRunnerStatus(1, targetBase - 1, batterInitiated);            		
        }
        if(resultType == 3) {
        	getRunnerCourtesyRunner(targetBase);        		        		
        }
        if(resultType == 4) {
        	getRunnerPinchRunner(b);                		
        }
	}
	
	/**
	 * Takes the out/safe screen's result. An assigned error only saves the update. Otherwise the
	 * local state is replaced from the bundle, and then either a walk is applied or the runner
	 * questions start.
	 */
	private void batterActionViewComplete(Bundle b) {
		currentUpdate = (UpdateRecord)Utility.removeStoredObject(b.getString("currentUpdateKey"));

		if(b.getBoolean("assignedError")) {
			endUpdate();
		} else {
			hasHit = b.getBoolean("hasHit");
			// Starts from verbose mode and is turned on below for error plays.
			askAboutBatterAsRunner = verboseMode;
			// Update game state
			batterTargetBase = b.getInt("batterTargetBase");
			onBase[0] = b.getInt("onBase0");
			onBase[1] = b.getInt("onBase1");
			onBase[2] = b.getInt("onBase2");                    	
			onBase[3] = b.getInt("onBase3");
			inning = b.getInt("inning");
			balls = b.getInt("balls");
			strikes = b.getInt("strikes");
			outs = b.getInt("outs");
			homeScore = b.getInt("homeScore");
			visitorScore = b.getInt("visitorScore");
			topInning = b.getBoolean("topInning");
			batterHandedness = b.getInt("batterHandedness");
			pitcherHandedness = b.getInt("pitcherHandedness");
			errFieldingAction = b.getString("errFieldingAction");
			storedPitchX = b.getInt("storedPitchX");
			storedPitchY = b.getInt("storedPitchY");
			String playCode = b.getString("playCode");
			// Kc and Ks are the strikeout play codes.
			hasStrikeout = (playCode.equalsIgnoreCase("Kc") || playCode.equalsIgnoreCase("Ks"));
	        // A returned walk takes the same path as ball four in onBall.
	        if(b.getBoolean("doWalk")) {
	        	onWalk();
	        	if(isGameOver)
	        		return;
	        	setNewAtBatState();
	        } else {
				// If an error was recorded, we'll need to ask about the batter as a runner after the error. 
	        	if(!askAboutBatterAsRunner && (playCode.equalsIgnoreCase("E") || playCode.equalsIgnoreCase("SFE") || playCode.equalsIgnoreCase("SACBTSE"))) {
					askAboutBatterAsRunner = true;
				}
	        	
				// If a K was recorded in concise mode, force a no action.
				if(!verboseMode && (playCode.equalsIgnoreCase("Kc") || playCode.equalsIgnoreCase("Ks"))) {		
	        		// fromBase 0 skips every runner question and goes straight to the batter and
	        		// outs handling; 3 asks about each runner from third down.
	        		getRunnerStatus(1, 0, true);				
				} else {
					getRunnerStatus(1, 3, true);				
				}
	        }
		}		
	}    

	protected void batterActionCanceled() {
		scoreEntryCancelled();
	}
	
	protected void runnerActionCanceled() {
		scoreEntryCancelled();
	}
	
	/**
	 * Drops the unsaved update and rebuilds the state from the last saved update, so anything the
	 * dialogs changed locally is undone.
	 */
	protected void scoreEntryCancelled(){
		// User canceled
		batterTargetBase = 0;
		currentUpdate = null;
		int lineupPosition = this.getCurrentBatterLineupPosition();			// Batter lineup position
		courtesyRunners.remove("" + lineupPosition);
		// Reset the game to its un-updated state.
		setGameState(DataAccess.getCurrentGame().currentUpdateRecord());
 		setDisplay();		
	}

	/**
	 * Reloads verbosity, the rule limits and the pitch-count warnings. A warning that is not a
	 * number becomes 0, which turns that alert off.
	 */
	protected void loadGameSettings() {
		// A "YES" verbosity preference turns verbose mode on; the default "NO" keeps it off.
		verboseMode = false;
		if(Utility.getPreference(AppDelegate.KEY_VERBOSITY, "NO").equalsIgnoreCase("YES")) {
			verboseMode = true;
		}
		ballsPerWalk = DataAccess.getCurrentGame().getBallPerWalk();
		strikesPerOut = DataAccess.getCurrentGame().getStrikesPerOut();
		outsPerInning = DataAccess.getCurrentGame().getOutsPerInning();
		startingBalls = DataAccess.getCurrentGame().getStartingBalls();
		startingStrikes = DataAccess.getCurrentGame().getStartingStrikes();
		try {
			pitchCountWarning1 = Integer.parseInt(Utility.getPreference(AppDelegate.KEY_PITCH_COUNT_WARNING_1, "0"));			
		} catch (Exception e) {
			pitchCountWarning1 = 0;
		}
		try {
			pitchCountWarning2 = Integer.parseInt(Utility.getPreference(AppDelegate.KEY_PITCH_COUNT_WARNING_2, "0"));			
		} catch (Exception e) {
			pitchCountWarning2 = 0;
		}
	}

	/**
	 * Set the pitch type labels for the selected baseball or softball mode
	 */	
	protected void setUIMode() {
		uiMode = Utility.getPreference(AppDelegate.KEY_MODE, "BASEBALL").equalsIgnoreCase("BASEBALL")?BASEBALL_MODE:SOFTBALL_MODE;
    	setText(R.id.type1, getString(R.string.fastball));
    	setText(R.id.type2, getString(R.string.curve));
    	setText(R.id.type3, getString(R.string.change));
   	    if(uiMode == BASEBALL_MODE) {
       	    setText(R.id.type4, getString(R.string.slider));
       	    setText(R.id.type5, getString(R.string.cutter));
       	    setText(R.id.type6, getString(R.string.splitter));
       	    setText(R.id.type7, getString(R.string.knuckle));
       	} else {
       	    setText(R.id.type4, getString(R.string.dropball));
       	    setText(R.id.type5, getString(R.string.riseball));
       	    setText(R.id.type6, getString(R.string.screwball));
       	    setText(R.id.type7, getString(R.string.dropcurve));
       	}
   	    setText(R.id.type8, getString(R.string.other));
	}

	/**
	 * Each fielder button passes its field position, 1 for the pitcher through 10; a batting
	 * position of 0 means no batter.
	 */
	private boolean onClickPitcherPlayer(boolean doubleClick) {
		return showPlayerSubPicker(true, 1, 0, getString(R.string.select_pitcher), doubleClick);
	}
	
	private boolean onClickCatcherPlayer(boolean doubleClick) {
		return showPlayerSubPicker(true, 2, 0, getString(R.string.select_catcher), doubleClick);
	}
	
	private boolean onClickFirstBasePlayer(boolean doubleClick) {
		return showPlayerSubPicker(true, 3, 0, getString(R.string.select_first_baseman), doubleClick);
	}
	
	private boolean onClickSecondBasePlayer(boolean doubleClick) {
		return showPlayerSubPicker(true, 4, 0, getString(R.string.select_second_baseman), doubleClick);
	}
	
	private boolean onClickThirdBasePlayer(boolean doubleClick) {
		return showPlayerSubPicker(true, 5, 0, getString(R.string.select_third_baseman), doubleClick);
	}
	
	private boolean onClickShortStopPlayer(boolean doubleClick) {
		return showPlayerSubPicker(true, 6, 0, getString(R.string.select_shortstop), doubleClick);
	}
	
	private boolean onClickLeftFieldPlayer(boolean doubleClick) {
		return showPlayerSubPicker(true, 7, 0, getString(R.string.select_left_fielder), doubleClick);
	}

	private boolean onClickCenterFieldPlayer(boolean doubleClick) {
		return showPlayerSubPicker(true, 8, 0, getString(R.string.select_center_fielder), doubleClick);
	}

	private boolean onClickRightFieldPlayer(boolean doubleClick) {
		return showPlayerSubPicker(true, 9, 0, getString(R.string.select_right_fielder), doubleClick);
	}

	private boolean onClickOtherFieldPlayer(boolean doubleClick) {
		return showPlayerSubPicker(true, 10, 0, getString(R.string.select_other_fielder), doubleClick);
	}
	
	/**
	 * Opens the picker for the current batter's 1-based lineup slot.
	 */
	private boolean onClickBatter(boolean doubleClick) {
		return showPlayerSubPicker(true, 0, this.getCurrentBatterLineupPosition() + 1, getString(R.string.substitute_batter), doubleClick);
	}

	/**
	 * A double tap asks in quick-play mode without opening an update. A single tap opens an update
	 * first and uses the normal questions.
	 */
	private boolean onClickedRunner(int atBaseIndex, boolean fromDoubleTap) {    		
		hideMainButtons(true);
		if(fromDoubleTap) {
			getRunnerStatus(1, atBaseIndex, false, true);        			
		} else {
			startUpdate();
    		getRunnerStatus(1, atBaseIndex, false);
		}
		return true;
	}
	
	private boolean onClickRunnerFirstBase(boolean doubleTap) {    	
		return onClickedRunner(1, doubleTap);
	}
	
	private boolean onClickRunnerSecondBase(boolean doubleTap) {    	
		return onClickedRunner(2, doubleTap);
	}
	
	private boolean onClickRunnerThirdBase(boolean doubleTap) {    	
		return onClickedRunner(3, doubleTap);
	}
	
	/**
	 * Steps back one saved update. A null result means the undo went back before the start, so the
	 * pregame view returns. Otherwise the state, batter panel, box score and game controls are
	 * restored, and isGameOver is cleared so an undone ending can be played again.
	 */
	private void onClickUndo() {		
		isGameOver = false;
		hideBatterStats();
		hidePitchLocations();
		setEnabled(R.id.batterStatsButton, true);
		UpdateRecord r = DataAccess.getCurrentGame().undoUpdate();
		showAction(getString(R.string.animated_undo), "#FFA500");
		// Coach pitching is read again from the game record, because the restored at-bat may or
		// may not have had a coach pitching.
		if(r == null) {
			coachPitching = false;
			gameStarted = false;
			showPregameView();
		} else {
			coachPitching = DataAccess.getCurrentGame().currentAtBatHasCoachPitching();
			setGameState(r);
			hitLocationMode = 0;
			showBatterStats();
			updateBoxscore();
			showScheduledPlayers();        			
			hideMainButtons(false, false);
			setViewVisibility(R.id.scoringButtons, View.VISIBLE);
			setViewVisibility(R.id.miscButton, View.VISIBLE);
			hideFielderButtons(false);
			playerInfoFlipper.setDisplayedChild(0);
			setHidden(R.id.playerbar, false);
		}
	}

	/**
	 * Steps forward one saved update and restores the state from it, then switches to the final
	 * view if the game record shows the game has ended.
	 */
	private void onClickRedo() {		
		hideBatterStats();
		hidePitchLocations();
		UpdateRecord r = DataAccess.getCurrentGame().redoUpdate();
		showAction(getString(R.string.animated_redo), "#FFA500");
		// Redoing back to the first update marks the game started and switches to the game view,
		// without restoring state from the record.
		if(DataAccess.getCurrentGame().getCurrentUpdateIndex() == 0) {
			gameStarted = true;
			showGameView();
		} else {
			coachPitching = DataAccess.getCurrentGame().currentAtBatHasCoachPitching();
			setGameState(r);
			hitLocationMode = 0;
			showBatterStats();
			updateBoxscore();
		}
		if(DataAccess.getCurrentGame().hasEnded()) {
			showPostgameView(false);
		}
	}

	/**
	 * Available only while a game is in progress. The chosen label is compared with the same
	 * strings to pick the action.
	 */
	public void onMenuButton() {    	    	
		if (gameStarted && !isGameOver) {
			final CharSequence[] items = {getString(R.string.option_balk), getString(R.string.option_illegal_pitch), getString(R.string.option_assign_error), getString(R.string.option_skip_batter), getString(R.string.option_end_inning), getString(R.string.option_adjust_score), getString(R.string.option_tie_breaker), getString(R.string.option_end_game), getString(R.string.option_show_starting_lineup)};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Option");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
			    public void onClick(DialogInterface dialog, int item) {
					if(items[item].equals(getString(R.string.option_balk))){
						onBalk(); 
					} if(items[item].equals(getString(R.string.option_illegal_pitch))){
						new AlertDialog.Builder(ScoringActivity.this)
						.setIcon(null)
						.setTitle("")
						.setMessage("Should the runners be advanced?")
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				        	public void onClick(DialogInterface dialog, int whichButton) {
				        		illegalPitchAdvanceRunners = true; 
				        		onIllegalPitch();
				        	}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
				        		illegalPitchAdvanceRunners = false;
				        		onIllegalPitch();
							}
						})
						.show();
					} else if(items[item].equals(getString(R.string.option_assign_error))) {
						onAssignError();
					} else if(items[item].equals(getString(R.string.option_skip_batter))){
						onSkipBatter(); 
					} else if(items[item].equals(getString(R.string.option_end_inning))){
						onEndInning(); 
					} else if(items[item].equals(getString(R.string.option_adjust_score))){ 
						onAdjustScore();
					} else if(items[item].equals(getString(R.string.option_tie_breaker))){ 
						onTieBreaker();
					} else if(items[item].equals(getString(R.string.option_end_game))){ 
						onEndGame();
					} else if(items[item].equals(getString(R.string.option_show_starting_lineup))){ 
						showLineup(false);
					}			    
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}
	/**
	 * Records an illegal pitch (IP) and a ball. When the scorer chose to advance runners, each
	 * runner moves up one base, with third scoring. Ball four walks the batter and starts the next
	 * at-bat.
	 */
	private void onIllegalPitch() {
		startUpdate();
		addUpdateEvent("IP", "" + (this.getCurrentBatterLineupPosition() + 1) + ":0", "1");
		showAction(getString(R.string.option_illegal_pitch), "#FF0000");
		boolean updateBoxscore = false;
		// Runners move from third down so that each one lands on a base that has just been
		// emptied.
		if(illegalPitchAdvanceRunners) {
			// Handle runners moving ahead in order from third to first.
			if(onBase[3] != -1) {
				runnerScored(onBase[3]);
				addUpdateEvent("ADV", (onBase[3]+1) + ":4", "");
				onBase[3] = -1;
				updateBoxscore = true;
			}
			if(onBase[2] != -1) {
				onBase[3] = onBase[2];
				addUpdateEvent("ADV", (onBase[2]+1) + ":3", "");
				onBase[2] = -1;
			}
			if(onBase[1] != -1) {
				onBase[2] = onBase[1];
				addUpdateEvent("ADV", (onBase[1]+1) + ":2", "");
				onBase[1] = -1;
			}
	        checkWalkOff();
		}
		// Increment balls
		addUpdateEvent("B", "" + (this.getCurrentBatterLineupPosition() + 1) + ":0", "1-2");
		// The ball always goes into the update, but the pitch count grows only when
		// illegalPitchIncrementCount is set.
		if(this.illegalPitchIncrementCount) {
        	incrementPitchCount(true, 1);
        }
		++balls;
		// Check for walk
        if(balls > ballsPerWalk - 1) {
        	// The walk is recorded with the starting count already restored, matching the normal
        	// walk in onBall.
        	setStartingPitchCount();
    		addUpdateEvent("BB", "" + (this.getCurrentBatterLineupPosition() + 1) + ":1", "1-2");
        	onWalk();
        	if(isGameOver) {
        		// One last check to make sure the game didn't end with this final batter walk.
        		return;
        	}
    		setNewAtBatState();
        }
		// endUpdate does nothing here when the walk branch has already saved the update through
		// setNewAtBatState.
		endUpdate();
		setDisplay();
		if(updateBoxscore) {
	        updateBoxscore();
		}
	}
	
	/**
	 * Records a balk (BK): every runner moves up one base, third scores, and no ball is added. The
	 * box score is redrawn only when a run scored.
	 */
	private void onBalk() {
		startUpdate();
		addUpdateEvent("BK", "" + (this.getCurrentBatterLineupPosition() + 1) + ":0", "1");
		showAction(getString(R.string.option_balk), "#FF0000");
		boolean updateBoxscore = false;
		// Advance all runners
		if(onBase[3] != -1) {
			runnerScored(onBase[3]);
			addUpdateEvent("ADV", (onBase[3]+1) + ":4", "");
			onBase[3] = -1;
			updateBoxscore = true;
		}
		if(onBase[2] != -1) {
			onBase[3] = onBase[2];
			addUpdateEvent("ADV", (onBase[2]+1) + ":3", "");
			onBase[2] = -1;
		}
		if(onBase[1] != -1) {
			onBase[2] = onBase[1];
			addUpdateEvent("ADV", (onBase[1]+1) + ":2", "");
			onBase[1] = -1;
		}
        // A balk with the bases loaded in the last inning can end the game.
        checkWalkOff();
		endUpdate();
		setDisplay();
		if(updateBoxscore) {
	        updateBoxscore();
		}
	}
	
	/**
	 * Reuses the out/safe screen in assigned-error mode; batterActionViewComplete only saves the
	 * update when assignedError comes back.
	 */
	private void onAssignError() {
		Bundle myBundle = new Bundle();
		setBundleBaseState(myBundle);
		myBundle.putBoolean("getAssignedError", true);
		Intent runnerActionView = new Intent(this, SafeOutView.class);
		runnerActionView.putExtras(myBundle);
		startActivityForResult(runnerActionView, AppDelegate.ACTIVITY_SAFE_OUT_VIEW);
	}
	
	/**
	 * Skips the current batter with or without charging an out. The SKIP or SKIPOUT event is added
	 * before setNewAtBatState saves the update; the endUpdate after it runs only if no update was
	 * saved.
	 */
	private void doSkipBatter(boolean forceOut) {
		batterTargetBase = 0;
		onBase[0] = -1;
        setStartingPitchCount();
		startUpdate();
		if(forceOut) {
			outs++;
		}
		addUpdateEvent(forceOut?"SKIPOUT":"SKIP", "", "");
		setNewAtBatState();
		endUpdate();
	}

    @Override
    public void onClick(View v) { }

    /**
     * Flips pages on horizontal flings. Any exception inside is ignored, and false is always
     * returned, so the touch is never consumed.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (isGameOver)
                    return false;
                // Flings with too much vertical movement are ignored, and so is every fling once
                // the game is over.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // right to left swipe
                    if (e1.getY() > (mainScroller.getTop() + (18 * scale))) {
                        // A fling starting lower than mainScroller's top plus 18 dp flips the main
                        // pages; a higher one flips the player info pages.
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
            return false;
        }
    }

    /**
     * Yes skips the batter with an out and No skips without one; the dialog has no neutral button.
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
     * Ends the half inning by hand. An INN update and an end-of-inning tweet follow only when the
     * game goes on.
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
     * Sends the current score, inning, half, outs and both teams' batter indexes;
     * adjustScoreComplete applies what comes back.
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

    /**
     * Ends the game at once, with a GE record and archiving.
     */
    private void onEndGame() { gameOver(); }

    /**
     * Sends which half is being played; tieBreakerComplete places the runners that come back.
     */
    private void onTieBreaker() {
        Bundle b = new Bundle();
        b.putBoolean("top_inning", topInning);
        Intent i = new Intent(ScoringActivity.this, TieBreaker.class);
        i.putExtras(b);
        startActivityForResult(i, AppDelegate.ACTIVITY_TIE_BREAKER_VIEW);
    }

    /**
     * Creates a fresh email dialog each time, and on dismiss sends the link to the address the
     * dialog returns. Any exception in that step is ignored.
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
        Bundle b = new Bundle();
        emailGameLink = new EmailGameLink(dialogEmail, b);
    }

    /**
     * Tool choices are matched by label text, in the same way as the play menu.
     */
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

    /**
     * Opening the settings with a request code makes onActivityResult reload the rules, the view
     * options and the mode.
     */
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
     * Builds the scorecard PDF for one team from fresh scorecard and pitcher lists, then opens it.
     * The same file name is used for both teams.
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

    /**
     * Replaces both pitcher lists with new empty lists.
     */
    private void loadPitcherStats() {
        m_homePitchers = new ArrayList<PlayerStats>();
        m_visitorPitchers = new ArrayList<PlayerStats>();
    }

    /**
     * Fills all four lists in one call to the game record, split by home and visitor.
     */
    private void loadScorecardData() {
        m_homeScorecard = new ArrayList<ScorecardBox>();
        m_visitorScorecard = new ArrayList<ScorecardBox>();
        m_homeScorecardPlayers = new ArrayList<ScorecardPlayer>();
        m_visitorScorecardPlayers = new ArrayList<ScorecardPlayer>();

        DataAccess.getCurrentGame().getScoreCardList(m_homeScorecard, m_visitorScorecard, m_homeScorecardPlayers, m_visitorScorecardPlayers);
    }

    /**
     * Shows how to enable tweeting when it is not set up; otherwise posts the current game tweet
     * and animates only when the send returns true.
     */
    protected void onTweet() {
        if (TwitterWrapper.canTweet() == false) {
            Toast toastInfo = Toast.makeText(Utility.getContext(), "To enable Twitter, go to the Options screen from the iScore main menu", Toast.LENGTH_LONG);
            toastInfo.show();
            return;
        }

        if (DataAccess.getCurrentGame().sendTweet())
            showAction(getString(R.string.animated_tweet), "#FF0000");
    }

    /**
     * Opens the notes dialog. Before the start it edits the game's notes text. After the start it
     * adds a NOTES event either as a new update (Next) or on the current update (Prev, the
     * default).
     */
    protected void onNotes() {
        final Dialog notesDialog = new Dialog(ScoringActivity.this);
        notesDialog.setTitle(R.string.notes);
        notesDialog.setContentView(R.layout.notesdialog);
        EditText notesText = ((EditText)notesDialog.findViewById(R.id.notesText));
        // After the start the text box begins empty because each save adds a new note; before the
        // start it shows the saved game notes.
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
                    // Next creates a separate update only while the game is still running; after
                    // the game ends the note always attaches to the current update.
                    if (((RadioGroup)notesDialog.findViewById(R.id.nextprevGroup)).getCheckedRadioButtonId() == R.id.nextButton && !isGameOver) {
                        startUpdate();
                        addUpdateEvent("NOTES", originalText, "");
                        endUpdate();
                    } else {
                        // attach the note to the current update record without starting a new one
                        UpdateRecord tempUpdateRecord = currentUpdate;
                        // The note goes onto the latest saved record. The open play record is set
                        // aside and put back afterwards, so any play in progress is not disturbed.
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
     * Applies the substitution picker's result. The three stored lists are always taken out of
     * storage, and the change is applied according to the game's record version.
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

        // Version 2 games: during play the changes are written as SUBOFF and SUBDEF events; before
        // the start, positions are reset and written to the database directly.
        if (game.getVersion() == 2) {
            if (gameStarted) {
                // A new pitcher who was not already at position 1 has his pitch count loaded from
                // the game record.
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
                StringBuilder changeStringBatting = new StringBuilder(1024);
                for (int i = 0; i < oldBattingArray.size(); i++) {
                    PlayerGameRecord old = oldBattingArray.get(i);
                    PlayerGameRecord newPlayer = newLineup.get(i);
                    // Players are compared by reference. Each change is written as guid:slot with
                    // a 1-based slot, and an emptied slot gives just :slot.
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
                // The new fielders are placed after both change strings are built, so the
                // comparisons use the old arrangement.
                for (int i = 0; i < fielders.size(); i++) {
                    PlayerGameRecord newPlayer = fielders.get(i);
                    team.updatePlayerAtFieldPosition(newPlayer, i + 1);
                }

                if (changeStringBatting.length() > 0 || changeStringFielding.length() > 0) {
                    startUpdate();
                    if (changeStringBatting.length() > 0) {
                        // A change string goes into the first event field when the changed team is
                        // batting and into the second when it is fielding. Home team changes
                        // during a top half land in the second field.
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
                // Before the start, every player's position is cleared to 0 except those at 11,
                // then the fielders are placed again at index + 1 and saved.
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
                game.setLineupChange(true);
            }
            // The batting order is rearranged for version 2 games, and before the start the flag
            // passed in is true.
            team.rearrangeBattingPositions(newLineup, !gameStarted);
        }

        // Version 1 games record the full player lists of both teams in one SUB event, team at bat
        // first.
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

        hideBatterStats();
        setText(R.id.batterStatsOne, "");
        setText(R.id.batterStatsTwo, "");
        showBatterStats();

        setDisplay();
    }

    /**
     * Forces the current batter to hit right-handed (1), which moves him to the right-side views.
     */
    private void onDragLHBatter() {
        TeamGameRecord team = (topInning ? DataAccess.getCurrentGame().visitorTeam : DataAccess.getCurrentGame().homeTeam);
        team.getCurrentBatter().setCurrentBattingHandedness(1);
        showBattingTeam();
    }

    /**
     * Forces the current batter to hit left-handed (2).
     */
    private void onDragRHBatter() {
        TeamGameRecord team = (topInning ? DataAccess.getCurrentGame().visitorTeam : DataAccess.getCurrentGame().homeTeam);
        team.getCurrentBatter().setCurrentBattingHandedness(2);
        showBattingTeam();
    }

    /**
     * Leaves the screen only after confirmation; the game is already saved update by update.
     */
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
     * Touches that reach the activity go to the fling detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (gestureDetector.onTouchEvent(me)) {
           return true;
        }
        return false;
    }

    /**
     * The batter index is 1-based and is set on the team currently at bat.
     */
    public void setCurrentBatterLineupPosition(int position) {
        if (topInning)
            DataAccess.getCurrentGame().visitorTeam.setCurrentBatterIndex(position);
        else
            DataAccess.getCurrentGame().homeTeam.setCurrentBatterIndex(position);
    }

    /**
     * Toggles between the fielding team's pitch history and the last pitch marker.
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
            // With no pitcher at position 1, the history is looked up under a fixed home or
            // visitor key.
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
     * Posts the sport, device id, lower-cased game guid, email address and game name as form
     * fields.
     */
    private class SendGameLink extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... args) {
            boolean success = false;
            String email = args[0];
            final ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("sport", "baseball"));
            nvps.add(new BasicNameValuePair("device", Utility.getDeviceId()));
            nvps.add(new BasicNameValuePair("guid", DataAccess.getCurrentGame().guid.toLowerCase()));
            nvps.add(new BasicNameValuePair("email", email));
            nvps.add(new BasicNameValuePair("game", DataAccess.getCurrentGame().gameName));

            try {
                String result = Utility.postData("http://data.gamecast.example/emailLinks.php", nvps);

                // A reply containing SUCCESS counts as sent; any exception leaves the result as
                // failed.
                if (result.indexOf("SUCCESS") >= 0)
                    success = true;
            } catch (Exception e) {
            }
            // A toast reports success or failure with the address.
            Utility.showToastMessage(ScoringActivity.this, (success ? "Email sent to " + email : "FAILED to send email to " + email + ". Please check email address and try again later."));
            return true;
        }
    }
}
