package com.cybero.iscore;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cybero.iscore.activities.FtmBaseActivity;
import com.cybero.iscore.adapters.ScoringLineupAdapter;
import com.cybero.iscore.customview.ScoringPitchPositionView;
import com.cybero.iscore.data.PlayerGameBattingRecord;
import com.cybero.iscore.data.PlayerStats;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.HttpPostTask;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoringActivity extends FtmBaseActivity implements View.OnClickListener, ScoringPitchPositionView.PitchTouchListener, Utility.StatsArchiverListener {

	public static final String ITEM_NAME			   = "name";

	private static TextView  m_tvAction = null;
	private     UpdateRecord currentUpdate;

	/**
	 * Defaults to 0, which equals BASEBALL_MODE, so baseball is the mode unless it is set
	 * otherwise.
	 */
	protected int uiMode=0;
	protected static int BASEBALL_MODE=0;
	protected static int SOFTBALL_MODE = 1;

	private boolean isGameOver;
	private boolean SHOULD_HIDE_EXTRA_INNINGS=true;

	private int visitorScore;
	private int homeScore;
	private int inning;
	private boolean topInning;
	private Animation slideLeftIn, slideLeftOut, slideRightIn, slideRightOut;
	private ViewFlipper mainScroller;
	private Dialog dialogEmail;

	private ArrayList<ScorecardBox> m_visitorScorecard;
	private ArrayList<ScorecardPlayer> m_visitorScorecardPlayers;
	private int visitorBatterCount = 0;

	private ScoringLineupAdapter visitorLineupAdapter;

	private ArrayList<ScorecardBox> m_homeScorecard;
	private ArrayList<ScorecardPlayer> m_homeScorecardPlayers;
	private int homeBatterCount = 0;

	private ScoringLineupAdapter homeLineupAdapter;

	private ArrayList<PlayerStats> m_visitorPitchers;
	private ArrayList<PlayerStats> m_homePitchers;

	private boolean lineupWasShown;
	private boolean gameStarted;

	protected boolean coachPitching;
	private HttpPostTask httpWorker;
	private int batterHandedness;
	private int pitcherHandedness;
	protected boolean askAboutBatterAsRunner;
	private GestureDetector gestureDetector;
	protected boolean verboseMode;
	private boolean prePitch;
	
	private int storedPitchX;
	private int storedPitchY;
	private int currentPitchSpeedIndex;
	private int currentPitchTypeIndex;
	private boolean viewFromCatcher;
	private ViewFlipper playerInfoFlipper;
	private RunnerActionView runnerActionView;
	private Dialog dialogRunnerAction;

	private boolean hideFielderNames;

	ProgressDialog progressDialog;
	private EmailGameLink emailGameLink;
	private boolean playInputActive;
	private boolean needForceOutTouches;
	
	//Rules properties
	protected int startingStrikes;
	protected int startingBalls;
	protected int strikesPerOut;
	protected int outsPerInning;
	protected int ballsPerWalk;
	protected int visitorPitchCountWarning1;
	protected int visitorPitchCountWarning2;
	protected int homePitchCountWarning1;
	protected int homePitchCountWarning2;
	protected int pitchCountWarning1;
	protected int pitchCountWarning2;
	
	Utility.StatsArchiverAsync statsArchiveWorker;


	View.OnTouchListener gestureListener;
	
	/**
	 * The count starts empty. startingBalls and startingStrikes are kept separately and are not
	 * applied here.
	 */
	private int balls = 0;
	private int strikes = 0;
	private boolean hasStrikeout = false;

	/**
	 * Display density, used to turn the swipe thresholds below from density-independent units into
	 * pixels. This runs at construction, so Utility.getContext() must already return a context
	 * when the activity is created.
	 */
	final float scale = Utility.getContext().getResources().getDisplayMetrics().density;
	/**
	 * Rounded to whole pixels. At density 2.0 this is 180 px, with 500 px max off-path and 300
	 * px/s velocity below.
	 */
	private int SWIPE_MIN_DISTANCE = Math.round(90.0f * scale);
	private int SWIPE_MAX_OFF_PATH = Math.round(250.0f * scale);
	private int SWIPE_THRESHOLD_VELOCITY = Math.round(150.0f * scale);

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
	 * mUpdateTimeTask runs on that thread.
	 */
	private Handler m_timer = new Handler();

	private int[] pitchType = new int[8];

	private Button fielder[] = new Button[11];
	private TextView fielderLabel[] = new TextView[11];

	private Button runner[] = new Button[4];
	private TextView runnerLabel[] = new TextView[11];
	private int onBase[] = new int[4];
	private int batterTargetBase;

	private int hitLocationMode = 0;

	//Fielding Error Dialog
	private String errFieldingAction="";

	/**
	 * Keys and values are both strings, and a repeated key replaces the earlier entry.
	 */
	private HashMap<String,String> courtesyRunners = new HashMap<String,String>();

	private ArrayList<PlayerGameBattingRecord> batterHistory = new ArrayList<PlayerGameBattingRecord>();
	protected boolean hasHit=false;
	protected boolean hasRun=false;
	protected boolean illegalPitchAdvanceRunners=false;
	protected boolean illegalPitchIncrementCount=false;

	/*
	 * Refreshes the game's run time and reschedules itself every 30 seconds.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			ScoringActivity.this.updateRunTime();
			// Posting this same runnable again makes it repeat every 30 seconds until it is
			// removed from m_timer with removeCallbacks.
			ScoringActivity.this.m_timer.postDelayed(this, 30000L);
		}
	};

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
}
