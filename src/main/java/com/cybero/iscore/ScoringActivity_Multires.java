/*
 * Runs a live baseball scoring screen. It holds the count, outs, inning, score and who is on each
 * base, and turns pitch and play input into update records saved on the current game. Every change
 * follows the same sequence: startUpdate, then one or more addUpdateEvent calls, then endUpdate,
 * which snapshots the state into the record and saves it. Undo, redo and onStart rebuild the state
 * from a saved record through setGameState. Runners are resolved one base at a time, from third
 * down, by getRunnerStatus and child screens whose results come back through onActivityResult.
 * Fragments found by id are refreshed through setDisplay and the show*View methods.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cybero.iscore.adapters.ScoringLineupAdapter;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameBattingRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.PlayerStats;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.fragments.BoxscoreFragment;
import com.cybero.iscore.fragments.FooterbarFragment;
import com.cybero.iscore.fragments.LineupFragment;
import com.cybero.iscore.fragments.PitchByPitchFragment;
import com.cybero.iscore.fragments.PitchTrackerFragment;
import com.cybero.iscore.fragments.ScoreEntryFragment;
import com.cybero.iscore.fragments.ScorebarFragment;
import com.cybero.iscore.util.HttpPostTask;
import com.cybero.iscore.util.TwitterWrapper;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Hosts the scoring fragments and acts as the footer bar's listener. statsArchiveComplete is the
 * callback for the stats archiver that starts when a game ends.
 */
public class ScoringActivity_Multires extends FragmentActivity
	implements FooterbarFragment.FooterbarListener, Utility.StatsArchiverListener 
{
    public final static String ITEM_NAME = "name";

	private boolean gameStarted;
	
	private boolean SHOULD_HIDE_EXTRA_INNINGS = true;
	
	private int inning;
	private int outs;
	private int homeScore;
	private int visitorScore;
	/**
	 * Index 0 holds the batter once he becomes a runner, and indexes 1 to 3 hold first, second and
	 * third base. Each entry is a zero-based lineup index, or -1 when the base is empty.
	 */
	private int [] onBase = new int [4];
	
	/**
	 * Both limits are loaded from the game by loadGameSettings. A walk or strikeout happens when
	 * the count reaches the limit, not when it passes it.
	 */
	protected int ballsPerWalk;
	protected int strikesPerOut;
	/**
	 * This is the live count. Between at-bats it is reset to startingBalls and startingStrikes,
	 * not to zero.
	 */
	private int balls = 0;
	private int strikes = 0;
	/**
	 * True while the visitors bat. getBattingTeam and getFieldingTeam choose the team from this
	 * flag rather than from the game record.
	 */
	private boolean topInning;

	/**
	 * This is the count each at-bat starts from. setDisplay and the lineup-return code compare the
	 * live count with it to tell whether a pitch has been thrown yet.
	 */
	protected int startingBalls;
	protected int startingStrikes;

	/**
	 * Handedness is copied into every saved update and into the bundles sent to child screens, and
	 * is read back from their results.
	 */
	private int batterHandedness;
	private int pitcherHandedness;
	
	private int hitLocationMode = 0;
	/**
	 * Key is a one-based lineup position as a string, value is a player guid. endUpdate serializes
	 * the map as "pos:guid" pairs joined by ";" and setGameState parses that string back.
	 */
	private HashMap<String, String> courtesyRunners = new HashMap<String, String>();
	
	/**
	 * The scorecard lists are rebuilt by loadScorecardData and loadPitcherStats each time
	 * doScorecard runs, so they only hold data from the last scorecard request.
	 */
	private ArrayList<ScorecardBox> m_homeScorecard;
	private ArrayList<ScorecardBox> m_visitorScorecard;
	private ArrayList<ScorecardPlayer> m_homeScorecardPlayers;
	private ArrayList<ScorecardPlayer> m_visitorScorecardPlayers;
	private ArrayList<PlayerStats> m_homePitchers;
	private ArrayList<PlayerStats> m_visitorPitchers;
	
	/**
	 * Built by onCreateDialog when showDialog is called. onEmailScorecastLink relies on that call
	 * having run before it adds its listener.
	 */
	private Dialog dialogEmail;
	private Dialog dialogRunnerAction;
	
	private EmailGameLink emailGameLink;
	
	private ArrayList<PlayerGameBattingRecord> batterHistory = new ArrayList<PlayerGameBattingRecord>();

	/**
	 * Loaded from the game settings. checkEndInning compares outs against it, and advanceInning
	 * sets outs back to it when the game ends.
	 */
	protected int outsPerInning;
	
	/**
	 * This is the update being built. It is null between updates, and startUpdate creates one only
	 * when it is null, so a nested start joins the open record instead of replacing it.
	 */
	private UpdateRecord currentUpdate;
	
	/**
	 * When true, the pitch location is captured before the outcome. It is held in storedPitchX and
	 * storedPitchY until the next startUpdate attaches it.
	 */
	private boolean prePitch;
	private int currentPitchTypeIndex;
	private int currentPitchSpeedIndex;
	
	private int storedPitchX;
	private int storedPitchY;
	
	/**
	 * When false, onPitchTouch negates x before storing it, so saved locations always use the
	 * catcher's side as reference.
	 */
	private boolean viewFromCatcher;
	private boolean hideFielderNames;

	/**
	 * Base the batter is heading to, as returned by the safe/out screen. A value of 4 makes
	 * getRunnerStatus score every runner at once. The field is reset to 0 when an at-bat ends or
	 * is cancelled.
	 */
	private int batterTargetBase;
	private boolean needForceOutTouches;
	
	/**
	 * Sent to the runner action screen. It is filled from that screen's results and cleared by
	 * checkEndInning at the end of each at-bat.
	 */
	private String errFieldingAction = "";
	
	/**
	 * Batter counts taken just before the lineup editor opens. The lineup result branch compares
	 * them with the new counts to detect an added hitter.
	 */
	private int homeBatterCount;
	private int visitorBatterCount;
	
	/**
	 * When true, onIllegalPitch moves every runner up one base. The increment flag decides whether
	 * the illegal pitch adds to the fielding team's pitch count.
	 */
	protected boolean illegalPitchAdvanceRunners = false;
	protected boolean illegalPitchIncrementCount = false;
	
	/**
	 * Read from the verbosity preference. When true, the batter is always asked about as a runner,
	 * and strikeouts go through full runner resolution.
	 */
	protected boolean verboseMode;
	
	// Pitch count warning thresholds
	protected int pitchCountWarning1;
	/**
	 * Warning thresholds from preferences, where 0 turns a warning off. The next two fields hold
	 * the last pitch count setDisplay saw, whichever team was fielding, so each alert fires once.
	 */
	protected int pitchCountWarning2;
	protected int homePitchCountWarning1;
	protected int homePitchCountWarning2;
	
	protected int visitorPitchCountWarning1;
	protected int visitorPitchCountWarning2;
	
	/**
	 * Skin value captured by onSettings. It is compared with the preference after the settings
	 * screen returns.
	 */
	private String currentSkinState;
	
	private ScoringLineupAdapter homeLineupAdapter;
	private ScoringLineupAdapter visitorLineupAdapter;

	// Coach pitch mode
	protected boolean coachPitching;
	
	/**
	 * Set while the runner action screen is open and cleared by checkEndInning.
	 */
	private boolean playInputActive;

	private ViewFlipper playerInfoFlipper;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;

    private boolean isGameOver;
    
    private Handler m_timer = new Handler();
    
    // Play outcome flags; hits and runs trigger tweets
    protected boolean hasStrikeout = false;
    protected boolean hasHit = false;
    protected boolean hasRun = false;
    
    private RunnerActionView runnerActionView;
    
    
    /**
     * Non-null while an archive runs. showPostgameView will not start a second archive while it is
     * set.
     */
    ProgressDialog progressDialog;
    /**
     * Handed to the next activity instance through onRetainCustomNonConfigurationInstance, so an
     * archive survives a configuration change.
     */
    Utility.StatsArchiverAsync statsArchiveWorker;
    private HttpPostTask httpWorker;
    
    View.OnTouchListener gestureListener;
    private GestureDetector gestureDetector;
    private ViewFlipper mainScroller;

    
    private boolean lineupWasShown;

    /**
     * Swipe thresholds are converted from dp to pixels with the display density. At density 2.0,
     * the 90 dp minimum distance becomes 180 px.
     */
    final float scale = Utility.getContext().getResources().getDisplayMetrics().density;
    private int SWIPE_MIN_DISTANCE = Math.round(90 * scale);
    private int SWIPE_MAX_OFF_PATH = Math.round(250 * scale);
    private int SWIPE_THRESHOLD_VELOCITY = Math.round(150 * scale);
	
    @Override
	public void onCreate(Bundle savedInstanceState)  {
		// The theme must be set before super.onCreate and setContentView so that the layout
		// inflates with the chosen skin.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
		String value = settings.getString(AppDelegate.KEY_SKIN, "DARK");
		if ( value.equalsIgnoreCase("DARK") ) {
			setTheme(R.style.ThemeDark);
		} else {
			setTheme(R.style.ThemeLight);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scoring_field_multires);
		// lineupWasShown survives recreation, so onStart does not reset preset fielders or reopen
		// the lineup editor after a rotation.
		if ( savedInstanceState != null ) {
			lineupWasShown = savedInstanceState.getBoolean("lineupWasShown");
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// A retained object means an archive was running when the previous instance was torn down.
		// The archiver is recognised by its class name, gets its listener reattached and has its
		// spinner shown again.
		Object data = getLastCustomNonConfigurationInstance();
		if ( data != null ) {
			String className = data.getClass().getName();
			if ( className.equals("com.cybero.iscore.util.Utility$StatsArchiverAsync") ) {
				statsArchiveWorker = (Utility.StatsArchiverAsync) data;
				createProgressDialog(getString(R.string.archiving));
				statsArchiveWorker.setListener(this);
			}
		}
		
		isGameOver = DataAccess.getCurrentGame().hasEnded();
		setStartingPitchCount();
		
		// These are default values for a game that has not started. onStart replaces them through
		// setGameState when the game already has updates.
		outs = 0;
		homeScore = 0;
		visitorScore = 0;
		inning = 1;
		topInning = true;
		onBase[1] = -1;
		onBase[2] = -1;
		onBase[3] = -1;
		
		// Any stored viewer location other than CATCHER, compared without regard to case, mirrors
		// pitch x coordinates.
		viewFromCatcher = Utility.getPreference(AppDelegate.KEY_VIEWER_LOCATION, "CATCHER").equalsIgnoreCase("CATCHER");


		DataAccess.getCurrentGame().dataHasChanged = true;
		DataAccess.getCurrentGame().clearGameInfo();
		
		// The lineup fragments may be absent from a given layout, so each lookup is null-checked.
		LineupFragment lineupFragment = (LineupFragment) getSupportFragmentManager().findFragmentById(R.id.homelineup);
		if ( lineupFragment != null ) {
			lineupFragment.setTeam(DataAccess.getCurrentGame().homeTeam);
		}
		LineupFragment lineupFragment2 = (LineupFragment) getSupportFragmentManager().findFragmentById(R.id.visitorlineup);
		if ( lineupFragment2 != null ) {
			lineupFragment2.setTeam(DataAccess.getCurrentGame().visitorTeam);
		}
		
		initLargeScreen();
		
		// Restores coach pitching if the at-bat being resumed was already using a coach.
		coachPitching = DataAccess.getCurrentGame().currentAtBatHasCoachPitching();
		
		// Loads the walk, strikeout and out limits, the starting count and the pitch-count
		// warnings. Everything above that depends on them runs after this call.
		loadGameSettings();
	}

	/**
	 * Returns the default display's rotation constant through the older getOrientation call.
	 */
	private int _getScreenOrientation() {
		return ((WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
	}
	
	/**
	 * Returns true only when the manufacturer string and one of the two listed model strings both
	 * match. lockOrientation uses it to flip its landscape mapping.
	 */
	public static boolean isKindleFireHD89() {
		if (!Build.MANUFACTURER.equals("Amazon")) {
			return false;
		}
		if (Build.MODEL.equals("KFJWI")) {
			return true;
		}
		if (Build.MODEL.equals("KFJWA")) { 
			return true;
		}
		return false;
	}
	
	/**
	 * Pins the activity to the orientation it is shown in before a child screen opens.
	 * unlockOrientation releases it once the result is handled. The current rotation is mapped to
	 * a fixed orientation: in portrait, rotations 0 and 270 give PORTRAIT and 90 and 180 give
	 * REVERSE_PORTRAIT.
	 */
	public void lockOrientation() {
		int screenLayout = getResources().getConfiguration().orientation;
		int rotation = getWindowManager().getDefaultDisplay().getOrientation();
		getWindowManager().getDefaultDisplay().getOrientation();
		_getScreenOrientation();
		
		if ( screenLayout == Configuration.ORIENTATION_PORTRAIT ) {
			if (rotation == Surface.ROTATION_0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			if (rotation == Surface.ROTATION_90) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			if (rotation == Surface.ROTATION_180) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			if (rotation == Surface.ROTATION_270) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		// In landscape, rotations 0 and 90 give LANDSCAPE and 180 and 270 give REVERSE_LANDSCAPE.
		// Devices matched by isKindleFireHD89 use the opposite pairing.
		if (screenLayout == Configuration.ORIENTATION_LANDSCAPE ) {
			if ( isKindleFireHD89() == true ) {
				if (rotation == Surface.ROTATION_0) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				if (rotation == Surface.ROTATION_90) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				if (rotation == Surface.ROTATION_180) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				if (rotation == Surface.ROTATION_270) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				if (rotation == Surface.ROTATION_0) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				if (rotation == Surface.ROTATION_90) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				if (rotation == Surface.ROTATION_180) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				if (rotation == Surface.ROTATION_270) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}
		}
	}
	
	/**
	 * Lets the system pick the orientation again.
	 */
	public void unlockOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	/**
	 * Only runs for the large screen size class. The first at-bat belongs to the visitors, so
	 * their lineup is shown and the pitch tracker is shown instead of the pitch-by-pitch list.
	 * commitAllowingStateLoss lets the transaction run even after the instance state has been
	 * saved.
	 */
	public void initLargeScreen() {
    	boolean isLargeScreen = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
    		== Configuration.SCREENLAYOUT_SIZE_LARGE);
    	if ( !isLargeScreen ) {
    		return;
    	}
    	
		LineupFragment lineupFragment = (LineupFragment) getSupportFragmentManager().findFragmentById(R.id.homelineup);
		LineupFragment lineupFragment2 = (LineupFragment) getSupportFragmentManager().findFragmentById(R.id.visitorlineup);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(lineupFragment2);
		ft.hide(lineupFragment);
		PitchTrackerFragment pitchtrackerFragment = (PitchTrackerFragment) getSupportFragmentManager().findFragmentById(R.id.pitchtracker);
		PitchByPitchFragment pitchbypitchFragment = (PitchByPitchFragment) getSupportFragmentManager().findFragmentById(R.id.pitchbypitch);
		ft.show(pitchtrackerFragment);
		ft.hide(pitchbypitchFragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Shows the batting team's lineup on large screens: visitors in the top half, home in the
	 * bottom.
	 */
	public void updateLineupState() {
    	boolean isLargeScreen = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
    		== Configuration.SCREENLAYOUT_SIZE_LARGE);
    	if ( !isLargeScreen ) {
    		return;
    	}
    	
		LineupFragment lineupFragment = (LineupFragment) getSupportFragmentManager().findFragmentById(R.id.homelineup);
		LineupFragment lineupFragment2 = (LineupFragment) getSupportFragmentManager().findFragmentById(R.id.visitorlineup);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if ( getTopInning() ) {
			ft.show(lineupFragment2);
			ft.hide(lineupFragment);
		} else {
			ft.show(lineupFragment);
			ft.hide(lineupFragment2);
		}
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Toggles the large-screen panel between the pitch tracker and the pitch-by-pitch list.
	 * pitchByPitchTrackerVisible records which one is showing.
	 */
	public void onBallStrikeClick() {
    	boolean isLargeScreen = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
    		== Configuration.SCREENLAYOUT_SIZE_LARGE);
    	if ( !isLargeScreen ) {
    		return;
    	}
    	
		PitchTrackerFragment pitchtrackerFragment = (PitchTrackerFragment) getSupportFragmentManager().findFragmentById(R.id.pitchtracker);
		PitchByPitchFragment pitchbypitchFragment = (PitchByPitchFragment) getSupportFragmentManager().findFragmentById(R.id.pitchbypitch);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if ( pitchByPitchTrackerVisible ) {
			ft.show(pitchtrackerFragment);
			ft.hide(pitchbypitchFragment);
			pitchByPitchTrackerVisible = false;
		} else { 
			ft.show(pitchbypitchFragment);
			ft.hide(pitchtrackerFragment);
			pitchByPitchTrackerVisible = true;
		}
		ft.commitAllowingStateLoss();
	}
	/**
	 * Starts false because initLargeScreen shows the tracker first.
	 */
	private boolean pitchByPitchTrackerVisible = false;
	
	/**
	 * Lets the user look at the home lineup on large screens whatever half inning it is. The next
	 * updateLineupState call switches the panel back.
	 */
	public void onHomeClick() {
    	boolean isLargeScreen = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        		== Configuration.SCREENLAYOUT_SIZE_LARGE);
    	if ( !isLargeScreen ) {
    		return;
    	}
        
		LineupFragment lineupFragment = (LineupFragment) getSupportFragmentManager().findFragmentById(R.id.homelineup);
		LineupFragment lineupFragment2 = (LineupFragment) getSupportFragmentManager().findFragmentById(R.id.visitorlineup);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(lineupFragment);
		ft.hide(lineupFragment2);
		ft.commitAllowingStateLoss();
	}
	
	public void onVisitorClick() {
    	boolean isLargeScreen = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        		== Configuration.SCREENLAYOUT_SIZE_LARGE);
    	if ( !isLargeScreen ) {
    		return;
    	}
        
		LineupFragment lineupFragment = (LineupFragment) getSupportFragmentManager().findFragmentById(R.id.homelineup);
		LineupFragment lineupFragment2 = (LineupFragment) getSupportFragmentManager().findFragmentById(R.id.visitorlineup);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(lineupFragment2);
		ft.hide(lineupFragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * For a started game, the screen is rebuilt from the latest saved update and then switched to
	 * the postgame or game view. Otherwise the pregame view is shown.
	 */
	@Override
	public void onStart() {
		super.onStart();

		GameRecord game = DataAccess.getCurrentGame();
		gameStarted = DataAccess.getCurrentGame().hasStarted();
		if (gameStarted) {
			UpdateRecord update = game.currentUpdateRecord();
			// Both batting-order-changed flags are cleared as soon as either is set, so the change
			// is not reported again.
			if (game.homeTeam.getBattingOrderHasChanged() || game.visitorTeam.getBattingOrderHasChanged()) {
				game.homeTeam.setBattingOrderHasChanged(false);
				game.visitorTeam.setBattingOrderHasChanged(false);
			}

			setGameState(update);
			if (game.hasEnded()) {
				showPostgameView(false);
			} else {
				showGameView();
			}
			updateBoxscore();
			
			updateLineupState();
				
		} else {
			showPregameView();
			// Reset the first-inning preset fielders from the current lineup
			if ( !lineupWasShown ) {
				Database db = new Database();
				for (int i = 0; i < 2; ++i) {
					TeamGameRecord team =  i==0 ? game.homeTeam : game.visitorTeam;
					ArrayList<PlayerGameRecord> lineup = team.getLineup();
					for (int j = 0; j < lineup.size(); ++j) {
						PlayerGameRecord player = lineup.get(j);
						ArrayList<Object> args = new ArrayList<Object>();
						args.add(game.guid);
						args.add(team.guid);
						args.add(player.getGuid());
						args.add(new Integer(1));
						db.executeUpdateWithParams("DELETE FROM preset_fielders WHERE game_guid=? AND team_game_guid=? AND player_game_guid=? AND inning=? ", args);
						args.clear();
						
						args.add(game.guid);
						args.add(team.guid);
						args.add(player.getGuid());
						args.add(new Integer(1));				// Set first inning (start of game)
						args.add(new Integer(player.getPlayerPosition()));
						db.executeUpdateWithParams("INSERT INTO preset_fielders (game_guid,team_game_guid,player_game_guid,inning,fielding_pos) VALUES (?,?,?,?,?)", args);
					}
				}
				
				showLineup(true);
			}
			lineupWasShown = true;
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so that a recreated activity does not repeat the pregame preset reset.
		outState.putBoolean("lineupWasShown", lineupWasShown);
		super.onSaveInstanceState(outState);
	}
	
	public boolean hasGameStarted() {
		return gameStarted;
	}
	
	public boolean isGameOver() {
		return isGameOver;
	}
	
	public void setGameOver(boolean isOver) {
		this.isGameOver = isOver;
	}
	
	public int getInning() { 
		return inning;
	}

	public int getOuts() { 
		return outs;
	}

	public int getHomeScore() { 
		return homeScore;
	}
	
	public int getVisitorScore() { 
		return visitorScore;
	}
	
	public int getBalls() { 
		return balls;
	}

	public int getBallsPerWalk() { 
		return ballsPerWalk;
	}
	
	public void setBallsPerWalk(int balls) { 
		ballsPerWalk = balls;
	}
	
	public int getStrikesPerOut() { 
		return strikesPerOut;
	}
	
	public void setStrikesPerOut(int strikes) { 
		strikesPerOut = strikes;
	}
	
	public void setBalls(int balls) { 
		this.balls = balls;
	}
	
	public int getStrikes() { 
		return strikes;
	}
	
    public void setStrikes(int strikes) {
		this.strikes = strikes;
	}

	public boolean getTopInning() { 
		return topInning;
	}
	
	public int onBase(int basePos) { 
		// basePos 0 is the batter-runner and 1 to 3 are the bases. The value is a zero-based
		// lineup index or -1.
		return onBase[basePos];
	}
	
	public void setOnBase(int basePos, int CalledPos) { 
		onBase[basePos] = CalledPos;
	}
	
	public void setBatterHandedness(int newHand) { 
		batterHandedness = newHand;
	}
	
	public void setPitcherHandedness(int newHand) { 
		pitcherHandedness = newHand;
	}
	
	/**
	 * Credits the run to the batting team according to topInning and raises hasRun, so the next
	 * endUpdate sends a run post. The position argument is not used.
	 */
	public void runnerScored(int CalledPos) {
		if (topInning) { 
			visitorScore++;
		} else { 
			homeScore++;
		}
		hasRun = true;
	}

	/**
	 * Ends the game when the home team takes the lead in the bottom half of the scheduled final
	 * inning or later. For example, with 7 innings scheduled, bottom 7 and a 5 to 4 home lead ends
	 * the game and returns true. With 7 innings scheduled, bottom 6 returns false whatever the
	 * score.
	 */
	public boolean checkWalkOff() {
		GameRecord currentGame = DataAccess.getCurrentGame();

		// Can't walkoff in an earlier inning than specified in the game schedule
		if (inning < currentGame.inningsScheduled) {
			return false;
		}

		// The half inning is read from the game record here, not from the topInning field.
		if (currentGame.isCurrentlyTopOfInning()) {
			return false;
		}

		if (visitorScore >= homeScore) {
			return false;		
		}

		gameOver();
		return true;
	}
	
	/**
	 * Opens the game with one update that holds the GS event (team info) and the LINEUP event,
	 * with visitor data in the before column and home data in the after column. It then switches
	 * to the game view, opens the gamecast, stamps and saves the start time, and sends the start
	 * post.
	 */
	public void beginPlay() {
    	GameRecord currentGame = DataAccess.getCurrentGame();
    	
    	gameStarted = true;
    	startUpdate();
    	addUpdateEvent("GS", currentGame.visitorTeam.getEscapedTeamInfoAsString(), 
    			currentGame.homeTeam.getEscapedTeamInfoAsString());
    	addUpdateEvent("LINEUP", currentGame.visitorTeam.getEscapedLineupAsString(true),
    			currentGame.homeTeam.getEscapedLineupAsString(true));
    	endUpdate();

    	showGameView();
    	
    	// Open the initial gamecast
    	currentGame.sendGamecastCreation(false);
    	
    	currentGame.startTime = Calendar.getInstance();
    	currentGame.flushToDatabase();

    	currentGame.homeTeam.setBattingOrderHasChanged(false);
    	currentGame.visitorTeam.setBattingOrderHasChanged(false);
    	
    	updateBoxscore();
    	

		currentGame.sendGameStartTweet();
	}
	
	/**
	 * Records a GE event in its own update, sends the end post, stamps and saves the end time, and
	 * shows the postgame view with archiving turned on.
	 */
	private void gameOver() {
		startUpdate();
		addUpdateEvent("GE", "", "");
		endUpdate();

		GameRecord currentGame = DataAccess.getCurrentGame();
		currentGame.sendGameEndTweet();
		currentGame.endTime = Calendar.getInstance();
		currentGame.flushToDatabase();

		showPostgameView(true);
	}
	
	public void updateAttendance(String attendance) {
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		if ( scoreEntryFragment != null ) {
			scoreEntryFragment.updateAttendance(attendance);
		}
	}

	public void hidePitchLocations() {
		PitchTrackerFragment pitchTrackerFragment = (PitchTrackerFragment) getSupportFragmentManager().findFragmentById(R.id.pitchtracker);
		if ( pitchTrackerFragment != null ) {
			pitchTrackerFragment.hidePitchLocations();
		}
	}

	/**
	 * Does nothing when the layout has no boxscore fragment.
	 */
	private void updateBoxscore() {
		BoxscoreFragment boxscoreFragment = (BoxscoreFragment) getSupportFragmentManager().findFragmentById(R.id.boxscore);
		if ( boxscoreFragment != null ) {
			boxscoreFragment.updateBoxscore();
		}
	}
	
	/**
	 * Each fragment present in the layout switches to its pregame form. setDisplay runs first here
	 * but last in showGameView.
	 */
	private void showPregameView() {
		setDisplay();
		FooterbarFragment footerbarFragment = (FooterbarFragment) getSupportFragmentManager().findFragmentById(R.id.footerbar);
		if ( footerbarFragment != null ) {
			footerbarFragment.showPregameView();
		}

		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		if ( scoreEntryFragment != null ) {
			scoreEntryFragment.showPregameView();
		}

		BoxscoreFragment boxscoreFragment = (BoxscoreFragment) getSupportFragmentManager().findFragmentById(R.id.boxscore);
		if ( boxscoreFragment != null ) {
			boxscoreFragment.showPregameView();
		}

		PitchTrackerFragment pitchTrackerFragment = (PitchTrackerFragment) getSupportFragmentManager().findFragmentById(R.id.pitchtracker);
		if ( pitchTrackerFragment != null ) {
			pitchTrackerFragment.showPregameView();
		}
		
		ScorebarFragment scorebarFragment = (ScorebarFragment) getSupportFragmentManager().findFragmentById(R.id.scorebar);
		if ( scorebarFragment != null ) {
			scorebarFragment.showPregameView();
		}
	}
	
	private void showGameView() {
		FooterbarFragment footerbarFragment = (FooterbarFragment) getSupportFragmentManager().findFragmentById(R.id.footerbar);
		if ( footerbarFragment != null ) {
			footerbarFragment.showGameView();
		}
		
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		if ( scoreEntryFragment != null ) {
			scoreEntryFragment.showGameView();
		}

		BoxscoreFragment boxscoreFragment = (BoxscoreFragment) getSupportFragmentManager().findFragmentById(R.id.boxscore);
		if ( boxscoreFragment != null ) {
			boxscoreFragment.showGameView();
		}
		
		PitchTrackerFragment pitchTrackerFragment = (PitchTrackerFragment) getSupportFragmentManager().findFragmentById(R.id.pitchtracker);
		if ( pitchTrackerFragment != null ) {
			pitchTrackerFragment.showGameView();
		}
		
		ScorebarFragment scorebarFragment = (ScorebarFragment) getSupportFragmentManager().findFragmentById(R.id.scorebar);
		if ( scorebarFragment != null ) {
			scorebarFragment.showGameView();
		}
		
		setDisplay();
	}
	
	/**
	 * Marks the game over and switches every fragment to postgame. The archive starts only when
	 * asked for and when no progress dialog is up, so a redo or restart that reaches the end does
	 * not archive twice.
	 */
	public void showPostgameView(boolean startArchive) {		
		setGameOver(true);
		updateBoxscore();
		FooterbarFragment footerbarFragment = (FooterbarFragment) getSupportFragmentManager().findFragmentById(R.id.footerbar);
		if ( footerbarFragment != null ) {
			footerbarFragment.showPostgameView();
		}
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		if ( scoreEntryFragment != null ) {
			scoreEntryFragment.showPostgameView();
		}

		BoxscoreFragment boxscoreFragment = (BoxscoreFragment) getSupportFragmentManager().findFragmentById(R.id.boxscore);
		if ( boxscoreFragment != null ) {
			boxscoreFragment.showPostgameView();
		}
		PitchTrackerFragment pitchTrackerFragment = (PitchTrackerFragment) getSupportFragmentManager().findFragmentById(R.id.pitchtracker);
		if ( pitchTrackerFragment != null ) {
			pitchTrackerFragment.showPostgameView();
		}
		
		ScorebarFragment scorebarFragment = (ScorebarFragment) getSupportFragmentManager().findFragmentById(R.id.scorebar);
		if ( scorebarFragment != null ) {
			scorebarFragment.showPostgameView();
		}

		if ( startArchive && progressDialog == null ) {
			// Default summary record
			DataAccess.getCurrentGame().saveGameSummary();

			statsArchiveWorker  = (Utility.StatsArchiverAsync) new Utility.StatsArchiverAsync(this, 0, null).execute(new Object [] { DataAccess.getCurrentGame(), new String("Y") });
			createProgressDialog(getString(R.string.archiving));
		}
	}

	public void showBatterStats() {
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		if ( scoreEntryFragment != null ) {
			scoreEntryFragment.showBatterStats();
		}
	}
	/**
	 * This callback is invoked when the archiver finishes
	 */
	public void statsArchiveComplete(String status, int callbackCode) {
		// Clearing both fields lets onRetainCustomNonConfigurationInstance return null and lets a
		// later showPostgameView start a new archive.
		progressDialog.dismiss();
		progressDialog = null;
		statsArchiveWorker = null;
	}
		
	/**
	 * The spinner cannot be cancelled, so it stays up until statsArchiveComplete dismisses it.
	 */
	protected void createProgressDialog(String message) {
		progressDialog = new ProgressDialog(this);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		if ( progressDialog != null ) {
			progressDialog.show();
		}
	}
	/* Orientation change handling */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Only a running archiver is handed to the next instance, and onCreate picks it out by
		// class name.
		if ( statsArchiveWorker != null ) {
			return statsArchiveWorker;
		}
		return null;
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();

        // Detaches the listener so the archiver cannot call back into this destroyed instance. A
        // new instance reattaches itself in onCreate.
        if ( statsArchiveWorker != null ) {
            statsArchiveWorker.setListener(null);
        }

		unbindDrawables(findViewById(R.id.everything));
        System.gc();
	}
	
	/**
	 * Walks the view tree depth-first, clears each background drawable's callback, then removes
	 * the children. removeAllViews throws for adapter views, and the catch lets the walk go on.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
		view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (Exception e) {
				/* This will happen for adapter views */
			}
		}
	}	
	
	public void settingsUpdate() {
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		if ( scoreEntryFragment != null ) {
			scoreEntryFragment.settingsUpdate();
		}		
	}
	
	public void onContextMenu() {
		
		FooterbarFragment footerbarFragment = (FooterbarFragment) getSupportFragmentManager().findFragmentById(R.id.footerbar);
		if ( footerbarFragment != null ) {
			footerbarFragment.onContextMenu();
		}
	}
	
	/**
	 * Refreshes every fragment present from the current state, and also refreshes the boxscore and
	 * raises pitch count alerts.
	 */
	public void setDisplay() {
		GameRecord theGame = DataAccess.getCurrentGame();
		FooterbarFragment footerbarFragment = (FooterbarFragment) getSupportFragmentManager().findFragmentById(R.id.footerbar);
		if ( footerbarFragment != null ) {
			footerbarFragment.setDisplay();
		}

		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		if ( scoreEntryFragment != null ) {
			scoreEntryFragment.setDisplay();
		}
		PitchTrackerFragment pitchTrackerFragment = (PitchTrackerFragment) getSupportFragmentManager().findFragmentById(R.id.pitchtracker);
		if ( pitchTrackerFragment != null ) {
			pitchTrackerFragment.setDisplay();
		}
		ScorebarFragment scorebarFragment = (ScorebarFragment) getSupportFragmentManager().findFragmentById(R.id.scorebar);
		if ( scorebarFragment != null ) {
			scorebarFragment.setDisplay();
		}
		PitchByPitchFragment pitchBypitchFragment = (PitchByPitchFragment) getSupportFragmentManager().findFragmentById(R.id.pitchbypitch);
		if ( pitchBypitchFragment != null ) {
			pitchBypitchFragment.setDisplay();
		}

		LineupFragment homeLineupFragment = (LineupFragment) getSupportFragmentManager().findFragmentById(R.id.homelineup);
		if ( homeLineupFragment != null ) {
			homeLineupFragment.setDisplay(coachPitching);
		}
		LineupFragment visitorLineupFragment = (LineupFragment) getSupportFragmentManager().findFragmentById(R.id.visitorlineup);
		if ( visitorLineupFragment != null ) {
			visitorLineupFragment.setDisplay(coachPitching);
		}

		// Refresh the boxscore after the first pitch of an at-bat with no outs
		if ( (strikes == (startingStrikes + 1) && balls == startingBalls && outs == 0) ||
				(strikes == startingStrikes && balls == (startingBalls + 1)  && outs == 0) ) {
			// True only right after the first pitch of an at-bat with no outs. From a 0-0 start,
			// one strike (1-0 in strikes) or one ball meets one branch. A second pitch matches
			// neither branch.
			updateBoxscore();
		}
		
		// The fielding team is the one whose pitcher is throwing, so its pitch count is checked.
		TeamGameRecord fieldingTeam = topInning ? theGame.homeTeam : theGame.visitorTeam;
		String msg = "";
		// If there is a pitch count warning setting and we hit it....
		if ( pitchCountWarning1 > 0 && fieldingTeam.getPitchCount() == pitchCountWarning1 && homePitchCountWarning1 != fieldingTeam.getPitchCount() ) {
			msg = "Pitch Count Warning";
		} 
		// For example, with a threshold of 75, the count moving from 74 to 75 shows the warning
		// once. A later setDisplay call while still at 75 sees 75 stored and stays silent. The
		// same stored value covers whichever team is fielding.
		homePitchCountWarning1 = fieldingTeam.getPitchCount();
		// If both thresholds are equal, the alert text replaces the warning text.
		if ( pitchCountWarning2 > 0 && fieldingTeam.getPitchCount() == pitchCountWarning2 && homePitchCountWarning2 != fieldingTeam.getPitchCount() ) {
			msg = "Pitch Count Alert";
		} 
		homePitchCountWarning2 = fieldingTeam.getPitchCount();
		if ( msg.length() > 0 ) {
			// Fielding position 1's player is named in the alert, with a generic subject when that
			// position is empty.
			PlayerGameRecord pitcherRecord = fieldingTeam.getPlayerAtFieldPosition(1);
			String pitcherName = "The pitcher";
			if ( pitcherRecord != null ) {
				pitcherName = pitcherRecord.getPlayerName();
			}
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setMessage(pitcherName + " has thrown " + fieldingTeam.getPitchCount() + " pitches");
	    	alertBuilder.setPositiveButton(getString(R.string.ok), null);
	    	alertBuilder.show();
		}
	}
	
	/**
	 * lineupIndex is zero-based, and the courtesy map key is one-based. For index 2, key "3" is
	 * looked up, and a stored guid returns the courtesy runner instead of the lineup runner.
	 */
	public PlayerGameRecord getBattingTeamPlayer(int lineupIndex) {
	
		String playerGuid = courtesyRunners.get("" + (lineupIndex + 1));
		if ( playerGuid != null && playerGuid.length() > 0) {
			return getBattingTeam().getPlayerByGuid(playerGuid);	
		}
		return getBattingTeam().getRunnerAtLineupPosition(lineupIndex);
	}
	
	/**
	 * The team's batter index is one-based, so the result is the zero-based position used in
	 * onBase.
	 */
	public int getCurrentBatterLineupPosition() {
		return DataAccess.getCurrentGame().getCurrentBattingTeam().getCurrentBatterIndex() - 1;
	}
	public TeamGameRecord getBattingTeam() {
		if (topInning) {
			return DataAccess.getCurrentGame().visitorTeam;
		} else {
			return DataAccess.getCurrentGame().homeTeam;
		}
	}
	public TeamGameRecord getFieldingTeam() {
		if (!topInning) {		
			return DataAccess.getCurrentGame().visitorTeam;
		} else {
			return DataAccess.getCurrentGame().homeTeam;
		}
	}
	/**
	 * Turns a zero-based field index into the one-based position number that
	 * Baseball.getPositionName expects.
	 */
	public String getFieldingName(int fieldPos) {
		return Baseball.getPositionName(fieldPos + 1);
	}
	
	/**
	 * Opens a record only when none is open. In pre-pitch mode, the stored location and the
	 * current pitch type and speed are attached, and the stored coordinates are reset to 0 so they
	 * are used only once.
	 */
	public void startUpdate() {
		if (currentUpdate == null) {
			currentUpdate = new UpdateRecord(DataAccess.getCurrentGame().guid, Calendar.getInstance());
			if (prePitch) {
				currentUpdate.setPitchInfo(currentPitchTypeIndex, currentPitchSpeedIndex,
					storedPitchX, storedPitchY);
				storedPitchX = 0;
				storedPitchY = 0;
			}
		}
	}
	
	/**
	 * Events added while no update is open are dropped silently, so callers must call startUpdate
	 * first.
	 */
	public void addUpdateEvent(String code, String beforeArgs, String afterArgs) {
		if (currentUpdate == null) {
			return;
		}
		currentUpdate.addEvent(code, beforeArgs, afterArgs);
	}

	/**
	 * Copies the whole scoring state into the open record, saves it on the game, sends any pending
	 * hit or run post, and clears currentUpdate so the next startUpdate begins a fresh record.
	 */
	public void endUpdate() {
		Utility.log("endUpdate()");
		if (currentUpdate == null) {
			return;
		}

		GameRecord currentGame = DataAccess.getCurrentGame();
		
		currentUpdate.setBalls(balls);
		currentUpdate.setStrikes(strikes);
		currentUpdate.setOuts(outs);
		currentUpdate.setInning(inning);
		// The record stores 0 for the top half and 1 for the bottom, the reverse of the boolean.
		// setGameState turns it back.
		currentUpdate.setTopInning(topInning ? 0 : 1);
		currentUpdate.setHomeScore(homeScore);
		currentUpdate.setVisitorScore(visitorScore);
		currentUpdate.setHomeLineupPositionAtBat(currentGame.homeTeam.getCurrentBatterIndex());
		currentUpdate.setVisitorLineupPositionAtBat(currentGame.visitorTeam.getCurrentBatterIndex());
		// Base occupants are stored one-based, so an empty base (-1) is saved as 0.
		currentUpdate.setLineupPosOnFirst(onBase[1] + 1);
		currentUpdate.setLineupPosOnSecond(onBase[2] + 1);
		currentUpdate.setLineupPosOnThird(onBase[3] + 1);
		currentUpdate.setHomePitchCountBalls(currentGame.homeTeam.getBallCount());
		currentUpdate.setHomePitchCountStrikes(currentGame.homeTeam.getStrikeCount());
		currentUpdate.setVisitorPitchCountBalls(currentGame.visitorTeam.getBallCount());
		currentUpdate.setVisitorPitchCountStrikes(currentGame.visitorTeam.getStrikeCount());
		currentUpdate.setBatterHandedness(batterHandedness);
		currentUpdate.setPitcherHandedness(pitcherHandedness);
		
		// For example, courtesy entries 3 to A and 5 to B are saved as "3:A;5:B", in HashMap
		// iteration order.
		StringBuilder courtesyRunnersStr = new StringBuilder(512);
		Set<Map.Entry<String, String>> keys = courtesyRunners.entrySet();
		for (Map.Entry<String, String> entry : keys) {
			if ( courtesyRunnersStr.length() > 0 ) {
				courtesyRunnersStr.append(";");
			}			
			courtesyRunnersStr.append(entry.getKey())
			.append(":")
			.append(entry.getValue());
		}
		currentUpdate.setCourtesyRunners(courtesyRunnersStr.toString());
		currentGame.saveUpdate(currentUpdate);
		Utility.log("after saveUpdate()");
		
		// When both a hit and a run happened, only the run post is sent. Both flags are cleared
		// only when posting is possible, so otherwise they carry over to the next update.
		if ( TwitterWrapper.canTweet() && (hasHit || hasRun) )  {
			// Don't allow duplicate hit tweets for the current update, or the runs
			if ( hasRun ) {
				currentGame.sendRunTweet();
			} else { 
				currentGame.sendHitTweet();
			}
			hasHit = hasRun = false;
		}

		// Allow a new update
		currentUpdate = null;
    }

	/**
	 * Moves to the next batter. When a coach was pitching, the earlier pitcher is put back at
	 * position 1 and the update is closed. The saved record then gets that pitcher's own ball and
	 * strike counts, those counts become the teams' totals, and a SUBDEF event with "guid:1" is
	 * recorded.
	 */
	public void setNewAtBatState() {
		if (coachPitching) {
			GameRecord currentGame = DataAccess.getCurrentGame();
			coachPitching = false;
			
			// Put the pitcher from before coach pitching back on the mound
			String pitcherGuid = currentGame.getPitcherBeforeCoach();
			PlayerGameRecord pitcher;
			TeamGameRecord fieldingTeam;
			if (topInning) {
				pitcher = currentGame.homeTeam.getPlayerByGuid(pitcherGuid);
				fieldingTeam = currentGame.homeTeam; 
			} else {
				pitcher = currentGame.visitorTeam.getPlayerByGuid(pitcherGuid);
				fieldingTeam = currentGame.visitorTeam; 
			}
			fieldingTeam.updatePlayerAtFieldPosition(pitcher, 1);
			currentGame.getPlayerPitchCount(pitcher);

			DataAccess.getCurrentGame().getCurrentBattingTeam().nextBatter();
			
	    	endUpdate();
	    	
	    	// Grab the record and set the correct pitch count into it
	    	UpdateRecord record = DataAccess.getCurrentGame().currentUpdateRecord();
	    	// The team in the field is home in the top half, so the home columns get the restored
	    	// pitcher's counts.
	    	if (topInning) {
	    		record.setHomePitchCountBalls(pitcher == null ? 0 : pitcher.getBallCount());
	    		record.setHomePitchCountStrikes(pitcher == null ? 0 : pitcher.getStrikeCount());
	    	} else {
	    		record.setVisitorPitchCountBalls(pitcher == null ? 0 : pitcher.getBallCount());
	    		record.setVisitorPitchCountStrikes(pitcher == null ? 0 : pitcher.getStrikeCount());
	    	}

	    	// Now set the pitch count on the current game
	    	currentGame.homeTeam.setBallCount(record.getHomePitchCountBalls());
	    	currentGame.homeTeam.setPitchCount(record.getHomePitchCountBalls() + record.getHomePitchCountStrikes());
	    	currentGame.visitorTeam.setBallCount(record.getVisitorPitchCountBalls());
	    	currentGame.visitorTeam.setPitchCount(record.getVisitorPitchCountBalls() + record.getVisitorPitchCountStrikes());

	    	startUpdate();
	    	addUpdateEvent("SUBDEF", "", pitcherGuid + ":1");
	    	endUpdate();
	    	
		    // With the inning over, an update is left open here so the end-of-inning work in
		    // checkEndInning is saved into a record.
		    if (outs == outsPerInning) {
		    	// Recreate our update object (since by now, it is null)
		    	startUpdate();
		    }    	

		    setStartingPitchCount();
		} else {
			// The count is reset before nextBatter so the new batter starts from the configured
			// count.
			setStartingPitchCount();
			DataAccess.getCurrentGame().getCurrentBattingTeam().nextBatter();
		}
		checkEndInning();
		updateBoxscore();
	}

	/**
	 * Closes an at-bat. When outs reach the limit, the inning advances, and if that ends the game
	 * the method stops after unlocking the orientation. Otherwise it clears per-at-bat state and
	 * the current batter's courtesy runner, saves the update, refreshes the screen and sends the
	 * end-of-inning post if needed.
	 */
	private void checkEndInning() {
		boolean endingInning = false;
		playInputActive = false;
		if (outs >= outsPerInning) {
			endingInning = true;
			if (!advanceInning()) {
				unlockOrientation();
				return;
			}
		}
		

		needForceOutTouches = false;
        batterTargetBase = 0;
		
		errFieldingAction = "";

		// Remove any courtesy running we have going
		int lineupPos = getCurrentBatterLineupPosition();
		// The courtesy map is keyed one-based, so the zero-based position gets +1.
		courtesyRunners.remove("" + (lineupPos + 1));

		endUpdate();
		setDisplay();
		unlockOrientation();
		hideBatterStats();
		showBatterStats();
		if (endingInning) {
			DataAccess.getCurrentGame().sendEndInningTweet();
		}
	}
	
	/**
	 * Copies the scoring state into a bundle for a child screen. The open update is passed as a
	 * key from Utility.storeObject, and results hand it back under "currentUpdateKey".
	 */
	public void setBundleBaseState(Bundle bundle) {
        bundle.putInt("inning", this.inning);
        bundle.putInt("balls", this.balls);
        bundle.putInt("strikes", this.strikes);
        bundle.putInt("outs", this.outs);
        bundle.putInt("homeScore", this.homeScore);
        bundle.putInt("visitorScore", this.visitorScore);
        bundle.putBoolean("topInning", this.topInning);
        bundle.putInt("batterHandedness", this.batterHandedness);
        bundle.putInt("pitcherHandedness", this.pitcherHandedness);
        bundle.putInt("onBase0", this.onBase[0]);
        bundle.putInt("onBase1", this.onBase[1]);
        bundle.putInt("onBase2", this.onBase[2]);
        bundle.putInt("onBase3", this.onBase[3]);
        bundle.putInt("currentPitchSpeedIndex", this.currentPitchSpeedIndex);
        bundle.putInt("currentPitchTypeIndex", this.currentPitchTypeIndex);
        
        bundle.putInt("storedPitchX", storedPitchX);
        bundle.putInt("storedPitchY", storedPitchY);
        
        bundle.putString("updateRecordKey", Utility.storeObject(currentUpdate));
        
        // pinchRunnerHidden is true when every player on the batting team bats.
        bundle.putBoolean("pinchRunnerHidden", getBattingTeam().allPlayersBatting());
	}

	public void hideBatterStats() {
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		if ( scoreEntryFragment != null ) {
			scoreEntryFragment.hideBatterStats();
		}
	}
	
	public void setStartingPitchCount() {
		this.balls = startingBalls;
		this.strikes = startingStrikes;
	}
	
	public boolean isCoachPitching() {
		return coachPitching;
	}
	
	/**
	 * Records a ball (B, or Bi when intentional) and counts it toward the fielding team's pitch
	 * and ball totals. For example, with 4 balls per walk, a fourth ball makes balls 4, which
	 * passes 4 - 1, so a walk follows.
	 */
	public void onBall(boolean intentional) {
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		hideBatterStats();
		hidePitchLocations();
		startUpdate();
		addUpdateEvent(intentional ? "Bi" : "B", (getCurrentBatterLineupPosition() + 1) + ":0", "1-2");
		incrementPitchCount(true, 1);
		++balls;
		if (this.balls > ballsPerWalk - 1) {
			if ( scoreEntryFragment != null ) {					
				scoreEntryFragment.showAction(intentional ? getString(R.string.animated_intentional_walk) :
					getString(R.string.ball) + " " + ballsPerWalk, "#00FFFF");
			}
			// Switch to coach if that option is selected
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
			boolean coachPitch = settings.getString(AppDelegate.KEY_COACH_PITCH_MODE, "NO").equalsIgnoreCase("YES");
			// In coach pitch mode the walk is not scored. The update is closed, and if no coach is
			// pitching yet, the fielding team's counts are zeroed and a SUBDEF event with
			// "COACH:1" is recorded. The coach then pitches to the same batter.
			if (coachPitch) {
				GameRecord game = DataAccess.getCurrentGame();
		    	endUpdate();

				if (!coachPitching) {
					TeamGameRecord team = topInning ? game.homeTeam : game.visitorTeam;
					team.setPitchCount(0);
					team.setBallCount(0);
					startUpdate();
					addUpdateEvent("SUBDEF", "", "COACH:1");
			    	endUpdate();
				}
				coachPitching = true;
			} else {
				// On a normal walk the count is reset and the BB or IW event joins the same open
				// update before onWalk moves runners. A walk-off stops further handling.
				setStartingPitchCount();
				addUpdateEvent(intentional ? "IW" : "BB", (getCurrentBatterLineupPosition() + 1) + ":1", "1-2");
				onWalk();
				if (isGameOver ()) { 
					return;
				}				
				if ( scoreEntryFragment != null ) {					
					scoreEntryFragment.setNewAtBatState();
				}
			}
		} else { 
			if ( scoreEntryFragment != null ) {					
				scoreEntryFragment.showAction(getString(
					intentional ? R.string.animated_intentional_ball : R.string.animated_ball), "#00FFFF");
			}
			// A pitch that does not complete a walk is saved on its own.
			endUpdate();
		}
		setDisplay();
		Baseball.playBallSound();
	}
	
	/**
	 * Records a called strike (Sc). Only a strike that does not complete the out is counted toward
	 * the pitch count and saved here. On the final strike the update stays open and calcStrikes
	 * starts play entry for the strikeout.
	 */
	public void onStrike() {
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		hideBatterStats();
		hidePitchLocations();
		startUpdate();
		addUpdateEvent("Sc", (getCurrentBatterLineupPosition() + 1) + ":0", "1-2");
		++strikes;
		if ( strikes < strikesPerOut ) {
			incrementPitchCount(false, 1);
			if ( scoreEntryFragment != null ) {					
				scoreEntryFragment.showAction(getString(R.string.animated_strike), "#FF0000");
			}
			endUpdate();
		}
		calcStrikes();
		Baseball.playStrikeSound();
	}

	/**
	 * Same flow as onStrike, with the swinging code Ss and its own animation.
	 */
	public void onStrikeSwinging() {
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		hideBatterStats();
		hidePitchLocations();
		startUpdate();
		addUpdateEvent("Ss", (getCurrentBatterLineupPosition() + 1) + ":0", "1-2");
		++strikes;
		if (strikes < strikesPerOut ) {
			incrementPitchCount(false, 1);
			if ( scoreEntryFragment != null ) {					
				scoreEntryFragment.showAction(getString(R.string.animated_strike_swinging), "#FF0000");
			}			
			endUpdate();
		}
		calcStrikes();
		Baseball.playStrikeSound();
	}

	/**
	 * Caps the strike count one below the limit and starts play evaluation. For example, with 3
	 * strikes per out, a third strike makes strikes 3, which is capped to 2, and evaluatePlayBegin
	 * is called. The display never shows the full limit.
	 */
	public void calcStrikes() {
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		if (strikes > strikesPerOut - 1) {
			strikes = strikesPerOut - 1;
			if ( scoreEntryFragment != null ) {					
				scoreEntryFragment.evaluatePlayBegin(true, true);
			}
		}
		setDisplay();
	}
	
	/**
	 * A foul always counts as a pitch, but adds a strike only below strikesPerOut - 1. With 3
	 * strikes per out, a foul at 2 strikes leaves the count at 2, so calcStrikes never triggers a
	 * strikeout here.
	 */
	public void onFoul() {
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		hideBatterStats();
		hidePitchLocations();
		startUpdate();
		incrementPitchCount(false, 1);
		addUpdateEvent("F", (getCurrentBatterLineupPosition()+ 1) + ":0", "1-2");
		if (strikes < strikesPerOut - 1) {
			++strikes;
		}
		if ( scoreEntryFragment != null ) {					
			scoreEntryFragment.showAction(getString(R.string.animated_foul), "#FF0000");
		}
		calcStrikes();
		endUpdate();
		setDisplay();
		Baseball.playFoulSound();
	}

	/**
	 * Moves every runner up one base. Third is handled first, then second, then first, so each
	 * destination is empty before it is filled. A runner from third scores, and only then is the
	 * boxscore refreshed.
	 */
	public void onBalk() {
		startUpdate();
		addUpdateEvent("BK", (getCurrentBatterLineupPosition() + 1) + ":0", "1");

		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		if ( scoreEntryFragment != null ) {					
			scoreEntryFragment.showAction(getString(R.string.option_balk), "#FF0000");
		}
		
		boolean updateRequired = false;
		if (onBase[3] != -1) {
			runnerScored(onBase[3]);
			addUpdateEvent("ADV", (onBase[3] + 1) + ":4", "");
			onBase[3] = -1;
			updateRequired = true;
		}
		if (onBase[2] != -1) {			
			onBase[3] = onBase[2];
			addUpdateEvent("ADV", (onBase[2] + 1) + ":3", "");
			onBase[2] = -1;
		}
		if (onBase[1] != -1) {
			onBase[2] = onBase[1];
			addUpdateEvent("ADV", (onBase[1] + 1) + ":2", "");
			onBase[1] = -1;
		}
		
		checkWalkOff();

		endUpdate();
		
		setDisplay();
		
		if (updateRequired) {
			updateBoxscore();
		}
	}


	/**
	 * Optionally advances all runners as a balk does, then counts the pitch as a ball. The pitch
	 * adds to the pitch count only when illegalPitchIncrementCount is set. A ball that reaches
	 * ballsPerWalk becomes a walk within the same update.
	 */
	public void onIllegalPitch(boolean illegalAdvanceRunners) {
		this.illegalPitchAdvanceRunners = illegalAdvanceRunners;
		startUpdate();
		addUpdateEvent("IP", (getCurrentBatterLineupPosition() + 1) + ":0", "1");
		
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		if ( scoreEntryFragment != null ) {					
			scoreEntryFragment.showAction(getString(R.string.option_illegal_pitch), "#FF0000");
		}

		boolean updateRequired = false;
		if ( illegalPitchAdvanceRunners == true) {
			if (onBase[3] != -1) {
				runnerScored(onBase[3]);
				addUpdateEvent("ADV", (onBase[3] + 1) + ":4", "");
				onBase[3] = -1;
				updateRequired = true;
			}
			if (onBase[2] != -1) {			
				onBase[3] = onBase[2];
				addUpdateEvent("ADV", (onBase[2] + 1) + ":3", "");
				onBase[2] = -1;
			}
			if (onBase[1] != -1) {
				onBase[2] = onBase[1];
				addUpdateEvent("ADV", (onBase[1] + 1) + ":2", "");
				onBase[1] = -1;
			}
			
			checkWalkOff();
		}
		
		addUpdateEvent("B", (getCurrentBatterLineupPosition() + 1) + ":0", "1-2");
		if ( illegalPitchIncrementCount == true ) {
			incrementPitchCount(true, 1);
		}
		++balls;
		if (balls > ballsPerWalk - 1) {
			setStartingPitchCount();
			addUpdateEvent("BB", (getCurrentBatterLineupPosition() + 1) + ":1", "1-2");
			onWalk();
			if (isGameOver) {
				return;
			}
			if ( scoreEntryFragment != null ) {					
				scoreEntryFragment.setNewAtBatState();
			}
		}

		endUpdate();
		setDisplay();
		
		if (updateRequired) {
			updateBoxscore();
		}
	}
	
	/**
	 * Moves only runners who are forced. For example, with runners on first and third, the runner
	 * on third stays because second is empty, the runner on first moves to second, and the batter
	 * takes first. With the bases loaded, the runner on third scores.
	 */
	private void onWalk() {
		int lineupPos = getCurrentBatterLineupPosition();
		if (onBase[3] != -1 && onBase[2] != -1 && onBase[1] != -1) {
			addUpdateEvent("ADV", (onBase[3] + 1) + ":4", "");
			runnerScored(onBase[3]);
			onBase[3] = -1;
		}
		if (onBase[2] != -1 && onBase[1] != -1) {
			onBase[3] = onBase[2];
			addUpdateEvent("ADV", (onBase[2] + 1) + ":3", "");			
			onBase[2] = -1;
		}
		if (onBase[1] != -1) {
			onBase[2] = onBase[1];
			addUpdateEvent("ADV", (onBase[1] + 1) + ":2", "");			
			onBase[1] = -1;
		}
		// The batter's zero-based lineup position goes onto first only after forced runners have
		// moved.
		onBase[1] = lineupPos;
		checkWalkOff();
	}
	
	/**
	 * undoUpdate returns the record that is now current. A null record means every update has been
	 * undone, so the screen goes back to pregame. Otherwise the state, coach flag and views are
	 * rebuilt from that record.
	 */
	public void onUndo() {
		isGameOver = false;
		hideBatterStats();
		hidePitchLocations();
		UpdateRecord record = DataAccess.getCurrentGame().undoUpdate();
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		if ( scoreEntryFragment != null ) {					
			scoreEntryFragment.showAction(getString(R.string.animated_undo), "#FFA500");
		}
		if (record == null) {
			// We fell off the beginning of time. Return to pregame
			coachPitching = false;
			gameStarted = false;
			showPregameView();
		} else { 
			coachPitching = DataAccess.getCurrentGame().currentAtBatHasCoachPitching();
			hitLocationMode = 0;
			setGameState(record);
			updateBoxscore();
			showGameView();

			showBatterStats();
			LineupFragment lineup = (LineupFragment) getSupportFragmentManager().findFragmentById(R.id.homelineup);
			if ( lineup != null ) {
				lineup.setDisplay(coachPitching);
			}
			LineupFragment lineup2 = (LineupFragment) getSupportFragmentManager().findFragmentById(R.id.visitorlineup);
			if ( lineup2 != null ) {
				lineup2.setDisplay(coachPitching);
			}
		}
		updateLineupState();
	}
	
	public void onRedo() {
		hideBatterStats();
		hidePitchLocations();
		UpdateRecord record = DataAccess.getCurrentGame().redoUpdate();
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		if ( scoreEntryFragment != null ) {					
			scoreEntryFragment.showAction(getString(R.string.animated_redo), "#FFA500");
		}
		// A current index of 0 after redo means the first update, the game start, has been
		// reapplied, so only the game view is needed.
		if (DataAccess.getCurrentGame().getCurrentUpdateIndex() == 0) {
			gameStarted = true;
			showGameView();
		} else {
			coachPitching = DataAccess.getCurrentGame().currentAtBatHasCoachPitching();
			hitLocationMode = 0;
			updateBoxscore();
			setGameState(record);
			showBatterStats();
		}
		updateLineupState();
		// Shows the postgame screen without archiving when the redone update ended the game.
		if (DataAccess.getCurrentGame().hasEnded()) {
			showPostgameView(false);
		}
	}
	
	/**
	 * Opens the safe/out screen in assign-error mode. batterActionViewComplete sees
	 * "assignedError" in the result and only saves the update.
	 */
	public void onAssignError() {
		Bundle bundle = new Bundle();
		setBundleBaseState(bundle);
		bundle.putBoolean("getAssignedError", true);
		lockOrientation();
		
		Intent i = new Intent(this, SafeOutView_HD.class);
		i.putExtras(bundle);	
		startActivityForResult(i, AppDelegate.ACTIVITY_SAFE_OUT_VIEW);
	}
	
	/**
	 * Ends the current batter's turn without a play. The count is reset, an out is added if asked,
	 * SKIP or SKIPOUT is recorded, and the score entry fragment starts the next at-bat before the
	 * update is saved.
	 */
	private void doSkipBatter(boolean increaseOuts) {
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		batterTargetBase = 0;
		onBase[0] = -1;
		setStartingPitchCount();
		startUpdate();
		if ( increaseOuts ) {				
			outs++;
		}
		String code = increaseOuts ? "SKIPOUT" : "SKIP";
		addUpdateEvent(code, "", "");
	
		if ( scoreEntryFragment != null ) {					
			scoreEntryFragment.setNewAtBatState();
		}
		
		endUpdate();
	}
	
	/**
	 * Yes skips the batter with an out, and No skips him without one.
	 */
	public void onSkipBatter() {
		DialogInterface.OnClickListener skipBatterDialogListener
		= new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {
				switch (whichButton) {
				case DialogInterface.BUTTON_POSITIVE:
					doSkipBatter(true);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					doSkipBatter(false);
					break;
				}
			}
		};
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.skip_batter_options_yesno))
		.setPositiveButton(getString(R.string.yes), skipBatterDialogListener)
		.setNegativeButton(getString(R.string.no), skipBatterDialogListener)
		.show();
	}

	/**
	 * Clears the bases, count and outs, then checks for the end of the game from the scheduled
	 * final inning on. With 9 innings scheduled, the home team leading after the top of the 9th
	 * ends the game. A tie after the bottom of the 9th goes on to the top of the 10th. Returns
	 * false when the game ended.
	 */
	private boolean advanceInning() {
		// Clear the bases
		onBase[0] = -1;
		onBase[1] = -1;
		onBase[2] = -1;
		onBase[3] = -1;
		setStartingPitchCount();
		outs = 0;

		// Check for end of game
		if (inning >= DataAccess.getCurrentGame().inningsScheduled) {
			if (topInning) {	// we're ending the top of an inning
				// home team ahead: they win
				if (homeScore > visitorScore) {					
					// Outs go back to the limit before gameOver saves, so the final record shows a
					// finished half inning.
					outs = outsPerInning;
					gameOver();
					return false;
				} 
			}
			else {	// we're ending the bottom of an inning
				// no tie: game is decided
				if (homeScore != visitorScore) {					
					outs = outsPerInning;
					gameOver();
					return false;					
				}
			}
		}

		// Courtesy runners are cleared only when the half inning actually changes. The inning
		// number goes up only when play returns to the top half.
		courtesyRunners.clear();
		topInning = !topInning;
		if (topInning) {
			++inning;
		}
		setDisplay();
		updateLineupState();
		doPresetSubstitution();
		return true;
	}

	private void doPresetSubstitution() {
	}
	
	/**
	 * Ends the half inning by hand. An INN event is saved only when the game goes on, and the
	 * boxscore is refreshed either way.
	 */
	public void onEndInning() {
		if (advanceInning()) {
			startUpdate();
			addUpdateEvent("INN", "", "");
			endUpdate();
			setDisplay();
			DataAccess.getCurrentGame().sendEndInningTweet();
		}
		updateBoxscore();
	}
	
	public void onEndGame() {
		gameOver();
	}
	
	/**
	 * Sends the half inning to the tie-breaker screen. Its result places runners through
	 * tieBreakerComplete.
	 */
	public void onTieBreaker() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("top_inning", topInning);
		
		Intent i = new Intent(this, TieBreaker_HD.class);
        i.putExtras(bundle);
        startActivityForResult(i, AppDelegate.ACTIVITY_TIE_BREAKER_VIEW);

	}
	
	/**
	 * Sends the editable state to the adjust-score screen. adjustScoreComplete applies whatever
	 * comes back.
	 */
	public void onAdjustScore() {
		Bundle bundle = new Bundle();
		bundle.putInt("home_score",  homeScore);
		bundle.putInt("visitor_score", visitorScore);
		bundle.putInt("inning", inning);
		bundle.putBoolean("top_inning", topInning);
		bundle.putInt("outs", outs);
		bundle.putInt("visitor_position", DataAccess.getCurrentGame().visitorTeam.getCurrentBatterIndex());
		bundle.putInt("home_position", DataAccess.getCurrentGame().homeTeam.getCurrentBatterIndex());
		
		Intent i = new Intent(this, AdjustScoreActivity_HD.class);
        i.putExtras(bundle);
        startActivityForResult(i, AppDelegate.ACTIVITY_ADJUST_SCORE_VIEW);		
	}
	
	/**
	 * Applies the edited score, inning, half, outs and batter pointers. It resets the count to 0-0
	 * rather than to the starting count, and records ADJUST.
	 */
	protected void adjustScoreComplete(Bundle bundle) {
		homeScore = bundle.getInt("home_score");
		visitorScore = bundle.getInt("visitor_score");
		inning = bundle.getInt("inning");
		topInning = bundle.getBoolean("top_inning");
		outs = bundle.getInt("outs");
		
		int visitorPosition = bundle.getInt("visitor_position");
		int homePosition = bundle.getInt("home_position");
		balls = 0;
		strikes = 0;
		DataAccess.getCurrentGame().visitorTeam.setCurrentBatter(visitorPosition);
		DataAccess.getCurrentGame().homeTeam.setCurrentBatter(homePosition);
		
		startUpdate();
		addUpdateEvent("ADJUST", "", "");
		endUpdate();
		setDisplay();
		updateBoxscore();
	}

	/**
	 * Removes any earlier email dialog so onCreateDialog builds a fresh one, then shows it. The
	 * dismiss listener reads emailGameLink only at dismiss time, by which point it has been
	 * assigned below. A null result bundle sends nothing, and exceptions in the listener are
	 * swallowed.
	 */
	public void onEmailScorecastLink() {
	   	try {
	   		removeDialog(R.id.dialogEmail);
    	} catch (Exception e) {
    	}
    	this.showDialog(R.id.dialogEmail);
		dialogEmail.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				try { 
					Bundle bundle = emailGameLink.getResultBundle();
					// Do email
					if (bundle != null) {
						new SendGameLink().execute(bundle.getString("to"));
					}
				} catch ( Exception e ) {
				}
			}
		});
		Bundle data = new Bundle();
		emailGameLink = new EmailGameLink(dialogEmail, data);			
	}
	/**
	 * Posts the sport, device id, lower-cased game guid, address and game name as form fields. The
	 * send counts as successful when the response contains SUCCESS. Any exception counts as a
	 * failure, and either way a message is shown. The task always returns true.
	 */
	private class SendGameLink extends AsyncTask<String, Void, Boolean> {
	         protected Boolean doInBackground(final String... args) {
	            	String email = args[0];
	            	boolean sent = true;
	            	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	            	params.add(new BasicNameValuePair("sport", "baseball"));
	    	        params.add(new BasicNameValuePair("device", Utility.getDeviceId()));
	    	        params.add(new BasicNameValuePair("guid", DataAccess.getCurrentGame().guid.toLowerCase()));
	    	        params.add(new BasicNameValuePair("email", email));	    	        
	    	        params.add(new BasicNameValuePair("game", DataAccess.getCurrentGame().gameName));
	    	        try {
		    	        String response = Utility.postData("http://data.scorefeed.example/emailLinks.php", params);
		    	        sent = response.indexOf("SUCCESS") >= 0;
	    	        } catch ( Exception e ) {
	    	        	sent = false;
	    	        }
	    	        
	    	        String msg = "";
	    	        if ( sent ) {
	    	        	msg = "Email sent to " + email;	    	        	
		    	    
	    	        } else {
	    	        	msg = "FAILED to send email to " + email + ". Please check email address and try again later.";
	    	        }
	    	        Utility.showToastMessage(ScoringActivity_Multires.this, msg);
	            	return true;
	        }
	     }

	/**
	 * Adds to the fielding team's total pitch count, and also to its ball count for balls. Strikes
	 * are not stored separately, and setGameState rebuilds the total as balls plus strikes.
	 */
	private void incrementPitchCount(boolean isBall, int count) {
		TeamGameRecord fieldingTeam = DataAccess.getCurrentGame().getCurrentFieldingTeam();
		fieldingTeam.setPitchCount(fieldingTeam.getPitchCount() + count);
		if (isBall) {
			fieldingTeam.setBallCount(fieldingTeam.getBallCount() + count);
		}
	}

	/**
	 * lineupPos is one-based, and the team is the batting one for the current half.
	 */
	public void setCurrentBatterLineupPosition(int lineupPos) {
		if (topInning) {
			DataAccess.getCurrentGame().visitorTeam.setCurrentBatterIndex(lineupPos);
		} else {
			DataAccess.getCurrentGame().homeTeam.setCurrentBatterIndex(lineupPos);
		}
	}

	private void setHomeBatterLineupPosition(int lineupPos) {
		DataAccess.getCurrentGame().homeTeam.setCurrentBatterIndex(lineupPos);
	}

	private void setVisitorBatterLineupPosition(int lineupPos) {
		DataAccess.getCurrentGame().visitorTeam.setCurrentBatterIndex(lineupPos);
	}
	
	/**
	 * Restores the scoring state from the given update record
	 * @param record
	 */
	private void   setGameState(UpdateRecord record) {
		// A null record sets up a fresh game: first inning top, score 0 to 0, both batter pointers
		// at 1, empty bases, zeroed pitch counts and no coach.
		GameRecord currentGame = DataAccess.getCurrentGame();

		if (record == null) { 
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
			currentGame.homeTeam.setBallCount(0);
			currentGame.homeTeam.setPitchCount(0);
			currentGame.visitorTeam.setBallCount(0);
			currentGame.visitorTeam.setPitchCount(0);
			courtesyRunners.clear();
		} else { 
			courtesyRunners.clear();
			String courtesyStr = record.getCourtesyRunners();
			if ( courtesyStr != null && courtesyStr.length() > 0 ) {
				// Each ";" entry is split at ":" into position and guid, the reverse of the format
				// endUpdate writes.
				String [] entries = courtesyStr.split(";");
				for (int i = 0; i < entries.length; ++i) {
					String parts [] = entries[i].split(":");
					String lineupPos = parts[0];
					String player = parts[1];
					courtesyRunners.put(lineupPos, player);
				}
			}
			hideFielderNames = false;
			this.balls = record.getBalls();
			this.strikes = record.getStrikes();
			this.outs = record.getOuts();
			this.inning = record.getInning();
			// A stored 0 means the top half.
			this.topInning = record.getTopInning() == 0;
			this.homeScore = record.getHomeScore();
			this.visitorScore = record.getVisitorScore();
			setHomeBatterLineupPosition(record.getHomeLineupPositionAtBat());
			setVisitorBatterLineupPosition(record.getVisitorLineupPositionAtBat());
			// Stored occupants are one-based. A stored 3 becomes lineup index 2, and a stored 0
			// (empty) becomes -1 through the clamp below.
			onBase[1] = record.getLineupPosOnFirst() - 1;
			if (onBase[1] < -1) {
				onBase[1] = -1;		// ':0' case
			}			
			onBase[2] = record.getLineupPosOnSecond() - 1;
			if (onBase[2] < -1) {
				onBase[2] = -1;		// ':0' case
			}			
			onBase[3] = record.getLineupPosOnThird() - 1;
			if (onBase[3] < -1) {
				onBase[3] = -1;		// ':0' case
			}			
			currentGame.homeTeam.setBallCount(record.getHomePitchCountBalls());
			// Team pitch totals are rebuilt as balls plus strikes from the record.
			currentGame.homeTeam.setPitchCount(record.getHomePitchCountBalls() + record.getHomePitchCountStrikes());
			currentGame.visitorTeam.setBallCount(record.getVisitorPitchCountBalls());
			currentGame.visitorTeam.setPitchCount(record.getVisitorPitchCountBalls() + record.getVisitorPitchCountStrikes());

			PitchTrackerFragment pitchTrackerFragment = (PitchTrackerFragment) getSupportFragmentManager().findFragmentById(R.id.pitchtracker);
			if ( pitchTrackerFragment != null ) {
				pitchTrackerFragment.setGameState(record);
			}
		}
		setDisplay();
	}

	/**
	 * Opens the lineup editor, remembering the current batter counts
	 */
	public void showLineup(boolean firstShow) {
		// Remembers batter counts so the lineup result branch can tell whether a hitter was added,
		// then opens the editor with the orientation locked.
		GameRecord game = DataAccess.getCurrentGame();
		homeBatterCount = game.homeTeam.getBatterCount();
		visitorBatterCount = game.visitorTeam.getBatterCount();
		lockOrientation();
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("first_show", firstShow);

		Intent i = new Intent(this, Lineup_HD.class);
        i.putExtras(bundle);
        startActivityForResult(i, AppDelegate.ACTIVITY_LINEUP);
	}
	public boolean isPrePitch() {
		return prePitch;
	}
	
	public void setPrePitch(boolean enabled) {
		prePitch = enabled;
	}
	
	public boolean isViewFromCatcher() {
		return viewFromCatcher;
	}
	
	public void setCurrentPitchTypeIndex(int index) {
		currentPitchTypeIndex = index;
	}

	public void setCurrentPitchSpeedIndex(int index) {
		currentPitchSpeedIndex = index;
	}
	
	public int getCurrentPitchTypeIndex() {
		return currentPitchTypeIndex;
	}
	
	public int getCurrentPitchSpeedIndex() {
		return currentPitchSpeedIndex;
	}

	public void setPrePitchMode() {
		PitchTrackerFragment pitchTrackerFragment = (PitchTrackerFragment) getSupportFragmentManager().findFragmentById(R.id.pitchtracker);

		// Reads the pre-pitch preference and has the pitch tracker redraw for the mode either way.
		if ( Utility.getPreference(AppDelegate.KEY_PRE_PITCH, "NO").equalsIgnoreCase("YES") ) {
			prePitch = true;
			if ( pitchTrackerFragment != null ) {
				pitchTrackerFragment.updatePitchMode();
			}
		} else {
			prePitch = false;
			if ( pitchTrackerFragment != null ) {
				pitchTrackerFragment.updatePitchMode();
			}
		}
	}

	/**
	 * Records the pitch location on the open update, stores it for pre-pitch mode,
	 * or applies it to the last saved update
	 */
	public void onPitchTouch(int x, int y) {
		// An open update gets the location directly, with x negated when the view is not from the
		// catcher.
		if (currentUpdate != null) {
			currentUpdate.setPitchInfo(
				currentPitchTypeIndex,
				currentPitchSpeedIndex,
				viewFromCatcher ? x : -x,
				y
			);
		} else if (isPrePitch()) {
			// In pre-pitch mode with no open update, the raw coordinates are kept for the next
			// startUpdate.
			storedPitchX = x;
			storedPitchY = y;
		} else {
			// Otherwise the location is applied to the last saved update.
			DataAccess.getCurrentGame().setCurrentUpdatePitchInfo(
				currentPitchTypeIndex,
				currentPitchSpeedIndex,
				viewFromCatcher ? x : -x,
				y
			);
		}
	}

	/**
	 * Picks menu items from the first positive argument, checked in the order running, fielding,
	 * batting. The player card and edit items are always appended last.
	 */
	public void onPlayerContextMenu(int fieldingTeam, int battingTeam, int runningTeam) {
		ArrayList<String> options = new ArrayList<String>();

		if ( runningTeam > 0 ) {
			options.add(getString(R.string.runner_pinch_runner));
			options.add(getString(R.string.runner_courtesy_runner));
		} else if (fieldingTeam > 0) {
			options.add(getString(R.string.substitute));
			options.add(getString(R.string.change_position));
			options.add(getString(R.string.change_player));
		} else if (battingTeam > 0) {
			options.add(getString(R.string.batter_pinch_hitter));
			options.add(getString(R.string.option_skip_batter));
		}
		options.add(getString(R.string.player_card));
		options.add(getString(R.string.edit_player));
		
		CharSequence[] selItems = new CharSequence[options.size()];
		for ( int i = 0; i < options.size(); ++i ) {
			selItems[i] = options.get(i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.player_action));
		builder.setItems(selItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
			}
		});
		builder.create().show();
	}
	
	/**
	 * Touches that are not hit touches return without doing anything. fieldingHit 0 selects the
	 * batting team, and any other value the fielding team. With showAll the context menu opens
	 * instead of the picker.
	 */
	public boolean showPlayerSubPicker(boolean isHitTouch, int fieldingHit, int battingHit, String title, boolean showAll) {

		hideBatterStats();
		hidePitchLocations();

		if (!isHitTouch) { 
			return true;
		}
		TeamGameRecord team; 
		boolean isHome;
		if (fieldingHit == 0) {	
			if (topInning) {
				team = DataAccess.getCurrentGame().visitorTeam;
				isHome = false;
			} else { 
				team = DataAccess.getCurrentGame().homeTeam;
				isHome = true;
			}
		} else {
			if (!topInning) {
				team = DataAccess.getCurrentGame().visitorTeam;
				isHome = false;
			} else { 
				team = DataAccess.getCurrentGame().homeTeam;
				isHome = true;
			}
		}
		if ( showAll ) {
			onPlayerContextMenu(fieldingHit, battingHit, 0);
			return true;
		}
		Bundle bundle = new Bundle();
		bundle.putString("teamGuid", team.guid);
		bundle.putInt("battingPosition", battingHit);
		bundle.putInt("fieldingPosition", fieldingHit);
		// Mode is 1 when not every player bats and 0 when all do. The DH player is passed through
		// Utility.storeObject.
		bundle.putInt("mode", !team.allPlayersBatting() ? 1 : 0);
		bundle.putString("dhPlayerKey", Utility.storeObject(team.getDHPlayer()));
		bundle.putBoolean("isHomeTeam", isHome);
		lockOrientation();
		
		Intent i = new Intent(this, PlayerSubPickerView_HD.class);
        i.putExtras(bundle);
        startActivityForResult(i, AppDelegate.ACTIVITY_PLAYER_SUB_PICKER_VIEW);				
		return true;
	}

	/**
	 * Both dialogs are translucent and untitled, and each is kept in a field for the code that
	 * showed it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
	    switch(id) {
	    case R.id.dialogEmail:
	        dialogEmail = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
	        dialogEmail.setContentView(R.layout.email_game_link);
	        dialog = dialogEmail;
	        break;
	    case R.id.dialogRunnerAction:
	    	dialogRunnerAction = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
	    	dialogRunnerAction.setContentView(R.layout.runner_action);
	    	dialog = dialogRunnerAction;
	        break;
	    default:
	        dialog = null;
	        break;
	    }
	    return dialog;
	}	
	

	
	/**
	 * Shorthand for runner resolution when the play did not end the at-bat.
	 */
	private void getRunnerStatus(final int baseResult, final int nextBase, 
			final boolean batterInitiated) {
		getRunnerStatus(baseResult, nextBase, batterInitiated, false);
	}
	
	/**
	 * Asks about each runner in turn, from the highest base down, then about the batter
	 * @param baseResult
	 * @param nextBase - highest base whose runner still has to be resolved
	 */
	public void getRunnerStatus(final int baseResult, final int nextBase, 
			final boolean batterInitiated, boolean endedAtbat) {

		// Batter reached home: everyone on base scores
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
			// The batter-runner in slot 0 scores too, but no ADV event is added for him.
			if (onBase[0] != -1) {
				runnerScored(onBase[0]);
				onBase[0] = -1;
			}
			// A walk-off stops everything, and otherwise the next at-bat starts.
			checkWalkOff();
			if ( isGameOver ) { 
				return;
			}
			ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
			if ( scoreEntryFragment != null ) {
				scoreEntryFragment.setNewAtBatState();
			}			
			return;
		}

		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);

		int caseString = 0;		//string index for sending
		// Third base is asked about first, and only while outs remain. Flag 8 is always set, and 4
		// is added when the batter is headed short of third. For example, a batter going to first
		// gives 12. After the screen opens the method returns, and resolution resumes through the
		// result handlers with the next base down.
		if (nextBase >= 3) {
			if (onBase[3] != -1) {
				if (outs < outsPerInning) {
					caseString = 8;
					if (batterTargetBase < 3) {
						caseString += 4;
					}
					PlayerGameRecord player = getBattingTeamPlayer(onBase[3]);
					if ( player != null ) {
						final String playerName = player.getPlayerNumberName(true);
						String message = String.format("What happened to the runner that was on third base, %s?", playerName);
						String suggested = "";
						final int suggestedTarget = 3;
						
						showRunnerStatusDialog (true, message, suggested, baseResult,
							suggestedTarget, batterTargetBase, onBase[3], batterInitiated, caseString, endedAtbat);
					}
					return;
				}
			}
		}
		// The flags depend on what is above second. With third empty and the batter going to
		// first, 8, 4 and 2 give 14. With third occupied and the batter going to second, no flag
		// is set and 0 is sent.
		if (nextBase >= 2) {
			if (onBase[2] != -1) {
				if (outs < outsPerInning) {
					caseString = 0;
					if (onBase[3] == -1) {
						caseString += 8;
					}
					if (batterTargetBase < 3 && onBase[3] == -1) {
						caseString += 4;
					}
					if (batterTargetBase < 2) {
						caseString += 2;
					}
					PlayerGameRecord player = getBattingTeamPlayer(onBase[2]);
					if ( player != null ) {
						final String playerName = player.getPlayerNumberName(true);
						String message = String.format("What happened to the runner that was on second base, %s?", playerName);
						String suggested = "";
						final int suggestedTarget = 2;
						
						showRunnerStatusDialog (true, message, suggested, baseResult,
							suggestedTarget, batterTargetBase, onBase[suggestedTarget], batterInitiated, caseString, endedAtbat);
					}
					return;
				}
			}
		}	
		// For the runner on first, with second and third empty and a batter who is out (target 0),
		// all four flags are set: 8+4+2+1 = 15. A batter going to first leaves off 1, giving 14.
		if (nextBase >= 1) {
			if (onBase[1] != -1) {
				if (outs < outsPerInning) {
					caseString = 0;
					if (onBase[3] == -1 && onBase[2] == -1) {
						caseString += 8;
					}
					if (onBase[3] == -1 && onBase[2] == -1) {
						if (batterTargetBase < 3) {
							caseString += 4;
						}
					}
					if (batterTargetBase < 2 && onBase[2] == -1) {
						caseString += 2;
					}
					if (batterTargetBase < 1) {
						caseString ++;
					}
					PlayerGameRecord player = getBattingTeamPlayer(onBase[1]);
					if ( player != null ) {
						final String playerName = player.getPlayerNumberName(true);
						String message = String.format("What happened to the runner that was on first base, %s?", playerName);
						String suggested = "";
						final int suggestedTarget = 1;
						
						showRunnerStatusDialog (true, message, suggested, baseResult,
							suggestedTarget, batterTargetBase, onBase[suggestedTarget], batterInitiated, caseString, endedAtbat);
					}
					return;
				}
			}
		}
		// With the side out, a batter play passes control to the score entry fragment's new at-bat
		// step. A runner-only play closes out the inning through checkEndInning.
		if (outs >= outsPerInning) {
			if (batterInitiated) {
				if ( scoreEntryFragment != null ) {
					scoreEntryFragment.setNewAtBatState();
				}
			}
			else {
				checkEndInning();
			}
			return;
		}

		if (batterInitiated) {	
			if (onBase[0] != -1) {
				// In non-verbose mode the batter is placed on his target base without a question,
				// unless he must be asked about. When second base is occupied he is placed without
				// a question even if asking was requested. An HLD event records "position:base".
				if (!verboseMode && (!askAboutBatterAsRunner || onBase[2] != -1)) {		// default to remain on base if on second base because there's no place else to go!
					onBase[batterTargetBase] = onBase[0];
					onBase[0] = -1;
					addUpdateEvent("HLD", (onBase[batterTargetBase] + 1) + ":" + batterTargetBase, "");
					if ( scoreEntryFragment != null ) {
						scoreEntryFragment.enableMainButtons(true);
					}                               
					checkWalkOff();
		        	if ( isGameOver ) {
		        		return;
		        	}
					setNewAtBatState();
				} else {						
					// For example, with second and third empty and the batter stopped at first,
					// 8+4+2+1 gives 15.
					caseString = 0;
					if (onBase[3] == -1 && onBase[2] == -1) {
						caseString += 8;
					}
					if ((onBase[3] == -1 && onBase[2] == -1) && batterTargetBase < 4) {
						caseString += 4;
					}
					if (onBase[2] == -1 && batterTargetBase < 3) {
						caseString += 2;
					}
					if (batterTargetBase < 2) {		// target base will default to go ahead and take the next base
						++caseString;
					}
					// The batter is moved onto his target base before the dialog, so the screen
					// works on onBase at that base and batterTargetBase can be reset.
					onBase[batterTargetBase] = onBase[0];
					onBase[0] = -1;
					final String playerName = getBattingTeamPlayer(onBase[batterTargetBase]).getPlayerNumberName(true);
					String message = String.format("What happened to the batter, %s?", playerName);
					String suggested = "";
					final int suggestedTarget = batterTargetBase;
					final int defaultOutcome = 1;
					
					showRunnerStatusDialog (true, message, suggested, defaultOutcome,
						suggestedTarget, 0, onBase[suggestedTarget], batterInitiated, caseString, endedAtbat);						
					batterTargetBase = 0;
					return;
				}
			}
			else {
				if ( scoreEntryFragment != null ) {
					scoreEntryFragment.setNewAtBatState();
				}
			}
			return;
		}

		// Cleanup
		endUpdate();
		// Reached only for runner-initiated plays that leave outs in the inning. The update is
		// saved and the screen refreshed.
		setDisplay();
    	updateBoxscore();
		unlockOrientation();
	}

	/**
	 * Opens the runner action screen.
	 * caseString holds bit flags for the bases the runner can still be moved to.
	 */
	private void showRunnerStatusDialog (boolean show, String message, 
			String suggested, int baseResult, int suggestedTarget, 
			int targetBase, int targetRunner, boolean batterInitiated,
			int caseString, boolean endedAtbat) {

		// Always called with show true, and sets playInputActive. The suggested base and the
		// batter's target go in as "base" and "suggestedAdvance", the runner's lineup index as
		// "lineupPos" and the flags as "availableBases".
		if (show) {
			playInputActive = true;
			Bundle bundle = new Bundle();
	        setBundleBaseState(bundle);
			bundle.putString("msg", message);
			bundle.putString("playerName", suggested);
			bundle.putInt("suggestedStatus", baseResult);
			bundle.putInt("base", suggestedTarget);
			bundle.putInt("suggestedAdvance", targetBase);
			bundle.putInt("lineupPos", targetRunner);
			bundle.putBoolean("batterInitiated", batterInitiated);
			bundle.putInt("availableBases", caseString);
			bundle.putBoolean("quickplay", endedAtbat);
			bundle.putBoolean("hasStrikeout", hasStrikeout);
			bundle.putString("errFieldingAction", errFieldingAction);
			
			Intent i = new Intent(this, RunnerActionView_HD.class);
	        i.putExtras(bundle);
	        startActivityForResult(i, AppDelegate.ACTIVITY_RUNNER_ACTION_VIEW);				
		}
	}
	
	/**
	 * A cancelled runner screen rolls back to the last saved record, the same way a cancelled
	 * batter screen does.
	 */
	protected void runnerActionCanceled() {
		scoreEntryCancelled();
	}
	
    /**
     * Puts back the open update the child screen carried, copies the returned state, then sends
     * resultType on: 1 resolves this runner, 2 moves to the base below unchanged, 3 asks for a
     * courtesy runner, 4 opens the pinch-runner picker.
     */
    private void runnerActionViewComplete(Bundle bundle) {
    	boolean isDefense = bundle.getBoolean("batterInitiated");
    	currentUpdate = (UpdateRecord) Utility.removeStoredObject(bundle.getString("currentUpdateKey"));

        this.onBase[0] = bundle.getInt("onBase0");
        this.onBase[1] = bundle.getInt("onBase1");
        this.onBase[2] = bundle.getInt("onBase2");
        this.onBase[3] = bundle.getInt("onBase3");

        String code = bundle.getString("playCode");
        // After the SE or CSERR codes, the next runner question also asks about the batter.
        if ( code.equalsIgnoreCase("SE") || code.equalsIgnoreCase("CSERR") ) {
        	errFieldingAction = bundle.getString("errFieldingAction");
        	askAboutBatterAsRunner = true;
        }
        
        this.inning = bundle.getInt("inning");
        this.balls = bundle.getInt("balls");
        this.strikes = bundle.getInt("strikes");
        this.outs = bundle.getInt("outs");
        this.homeScore = bundle.getInt("homeScore");
        this.visitorScore = bundle.getInt("visitorScore");
        this.topInning = bundle.getBoolean("topInning");
        this.batterHandedness = bundle.getInt("batterHandedness");
        this.pitcherHandedness = bundle.getInt("pitcherHandedness");
	    
        int targetRunnerStatus = bundle.getInt("resultType");
	    int targetBase = bundle.getInt("targetBase");
	    if (targetRunnerStatus == 1) {
	    	handleRunnerStatusResult(bundle);
	    }
	    if (targetRunnerStatus == 2) {
	    	this.getRunnerStatus(1, targetBase - 1, isDefense);
	    }
	    if (targetRunnerStatus == 3) {
	    	getRunnerCourtesyRunner(targetBase);
	    }
	    if (targetRunnerStatus == 4) {
	    	getRunnerPinchRunner(bundle);
	    }
    }

    /**
     * An out adds to outs and empties the base. Otherwise atBaseSelectedIndex counts from 0 for
     * first to 2 for third, and 3 means the runner scored. For example, a runner on second
     * (targetBase 2) choosing index 2 moves to third and second is emptied. Choosing index 1 keeps
     * him on second. Resolution then goes on with the base below.
     */
    private void handleRunnerStatusResult(Bundle bundle) {
    	boolean runnerOut = bundle.getBoolean("isOut");
    	int targetBase = bundle.getInt("targetBase");
    	boolean isDefense = bundle.getBoolean("batterInitiated");
    	if (runnerOut) {	    		
    		outs++;
    		onBase[targetBase] = -1;
    		setDisplay();
    	} else {
    		// Move the runner to the selected base
    		int baseId = bundle.getInt("atBaseSelectedIndex");
    		if ( baseId == 3 ) {
    			runnerScored(targetBase);
    		} else { 
    			onBase[baseId + 1] = onBase[targetBase];
    		}
    		checkWalkOff();
    		if ( isGameOver ) {
    			return;
    		}
    		// The base is cleared only when the runner left it. An index that maps back to the
    		// same base keeps him there.
    		if ( baseId + 1 != targetBase ) {
    			onBase[targetBase] = -1;
    		}
    		setDisplay();
    	}
	    getRunnerStatus(1, targetBase - 1, isDefense);				
    }
    
    private void getRunnerCourtesyRunner(int targetBase) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("top_inning", topInning);
		bundle.putInt("target_base", targetBase);
		
		Intent i = new Intent(this, CourtesyRunner_HD.class);
        i.putExtras(bundle);
        startActivityForResult(i, AppDelegate.ACTIVITY_COURTEST_RUNNER_VIEW);    
	}
    
	/**
	 * A target base of -1 means nothing was chosen. The key is the one-based lineup index of the
	 * runner on that base, and COURTESY records "position:guid" in its own update.
	 */
	protected void courtesyRunnerComplete(Bundle data) {
		int targetBase = data.getInt("target_base");
		if ( targetBase == -1 ) {
			return;
		}
		int lineupIndex = onBase[targetBase] + 1;
		String playerGuid = data.getString("player_game_guid");
		courtesyRunners.put("" + lineupIndex, playerGuid);
		
		startUpdate();
		addUpdateEvent("COURTESY", lineupIndex + ":" + playerGuid, "");
		endUpdate();
		
		setDisplay();
		unlockOrientation();
	}
	
    /**
     * Opens the sub picker for the batting team (fieldingHit 0) at the runner's one-based batting
     * position.
     */
    private void getRunnerPinchRunner(Bundle bundle) {
	    int targetBase = bundle.getInt("targetBase");
		showPlayerSubPicker(true, 0, onBase[targetBase] + 1, "Substitute Batter", false);
   }
    
	protected void batterActionCanceled() {
		scoreEntryCancelled();		
	}
	
	/**
	 * Discards the open update without saving it, resets the batter target, and reloads the state
	 * from the last saved record, so nothing from the cancelled entry remains.
	 */
	protected void scoreEntryCancelled() {
		ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
		if ( scoreEntryFragment != null ) {
			scoreEntryFragment.enableMainButtons(true);
		}
		// Restore the state
		batterTargetBase = 0;
		currentUpdate = null;
	
		int lineupIndex = getCurrentBatterLineupPosition();
		courtesyRunners.remove("" + lineupIndex);
		// Take our state back from the database
		setGameState(DataAccess.getCurrentGame().currentUpdateRecord());
		setDisplay();
	}
	
	/**
	 * In assign-error mode the update is only saved. Otherwise the returned state is copied, the
	 * strikeout flag comes from the Kc and Ks codes, a walk goes to onWalk, and every other play
	 * starts runner resolution.
	 */
	private void batterActionViewComplete(Bundle bundle) {
	    
		currentUpdate = (UpdateRecord) Utility.removeStoredObject(bundle.getString("currentUpdateKey"));
		
		// assign error isn't a primary exit
		boolean assignError = bundle.getBoolean("assignedError");
		
	    if (assignError) {
	    	// Refresh display and continue input
	    	endUpdate();
			setDisplay();
			unlockOrientation();
	    }
	    else
	    {
		    this.hasHit = bundle.getBoolean("hasHit");		    
		    
	        askAboutBatterAsRunner = verboseMode;

	        batterTargetBase = bundle.getInt("batterTargetBase");
	        this.onBase[0] = bundle.getInt("onBase0");
	        this.onBase[1] = bundle.getInt("onBase1");
	        this.onBase[2] = bundle.getInt("onBase2");
	        this.onBase[3] = bundle.getInt("onBase3");
	        
	        this.inning = bundle.getInt("inning");
	        this.balls = bundle.getInt("balls");
	        this.strikes = bundle.getInt("strikes");
	        this.outs = bundle.getInt("outs");
	        this.homeScore = bundle.getInt("homeScore");
	        this.visitorScore = bundle.getInt("visitorScore");
	        this.topInning = bundle.getBoolean("topInning");
	        this.batterHandedness = bundle.getInt("batterHandedness");
	        this.pitcherHandedness = bundle.getInt("pitcherHandedness");
	        errFieldingAction = bundle.getString("errFieldingAction");
	        
	        // Back up the pitch our position
	        storedPitchX = bundle.getInt("storedPitchX");
	        storedPitchY = bundle.getInt("storedPitchY");
	        
	        String code = bundle.getString("playCode");
	        hasStrikeout = code.equalsIgnoreCase("Kc") || code.equalsIgnoreCase("Ks");
	        
	        boolean isWalk = bundle.getBoolean("doWalk");
	        
	        if (isWalk) { 
	    		onWalk();
	    		if (isGameOver)
	    			return;
				ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
				if ( scoreEntryFragment != null ) {
					scoreEntryFragment.setNewAtBatState();
				}
	    	} else { 
	    		// After the E, SFE and SACBTSE codes, the batter is always asked about as a
	    		// runner.
	    		if (!askAboutBatterAsRunner
	    		&& (code.equalsIgnoreCase("E") 
	        			|| code.equalsIgnoreCase("SFE") 
	        			|| code.equalsIgnoreCase("SACBTSE"))) {
	        		askAboutBatterAsRunner = true;
	        	}
	
	        	// In non-verbose mode, strikeouts skip the runner questions by starting at base 0
	        	// and go straight to the batter step. All other plays start at third.
	        	if ( !verboseMode && (code.equalsIgnoreCase("Kc") || code.equalsIgnoreCase("Ks")) ) {
	        		getRunnerStatus(1, 0, true);
	        	} else {
	        		getRunnerStatus(1, 3, true);
	        	}
	    	}
	    }
	}

	/**
	 * -1 in any field means leave it as is. The batter value is a zero-based index and becomes the
	 * one-based pointer. The TIEBREAKER event stores all four values one-based, so -1 is stored as
	 * 0.
	 */
	protected void tieBreakerComplete(Bundle data) {
		if (data.getInt("player_on_first") != -1) {
			onBase[1] = data.getInt("player_on_first");
		}
		if (data.getInt("player_on_second") != -1) {
			onBase[2] = data.getInt("player_on_second");
		}
		if (data.getInt("player_on_third") != -1) {
			onBase[3] = data.getInt("player_on_third");
		}
		if (data.getInt("player_on_batting") != -1) {
			setCurrentBatterLineupPosition(data.getInt("player_on_batting") + 1);
			onBase[0] = data.getInt("player_on_batting");
			batterTargetBase = 0;
			hitLocationMode = 0;

			showBatterStats();
			setDisplay();
		}
		
		startUpdate();
    	addUpdateEvent("TIEBREAKER", (data.getInt("player_on_batting") + 1) + ","
    			+ (data.getInt("player_on_first") + 1) + ","
    			+ (data.getInt("player_on_second") + 1) + ","
    			+ (data.getInt("player_on_third") + 1), "");
    	endUpdate();
	}
	
	/**
	 * Set from verboseMode after each batter play and raised by the error codes. It decides
	 * whether getRunnerStatus asks about the batter or places him.
	 */
	protected boolean askAboutBatterAsRunner;

	

	/**
	 * Applies a lineup edit. Version 2 games that have started record only the slots that changed.
	 * Version 2 games before the start rewrite field positions, and version 1 games that have
	 * started record full player lists.
	 */
	private void playerSelectorComplete(Bundle bundle) {
		if ( bundle == null ) {
			return;
		}
		
		ArrayList<PlayerGameRecord> lineupList  = (ArrayList<PlayerGameRecord>) Utility.removeStoredObject(bundle.getString("teamLineupKey"));
		ArrayList<PlayerGameRecord> batterList = (ArrayList<PlayerGameRecord>) Utility.removeStoredObject(bundle.getString("batterListKey"));
		ArrayList<PlayerGameRecord> fielderList = (ArrayList<PlayerGameRecord>) Utility.removeStoredObject(bundle.getString("fielderListKey"));
		boolean home = bundle.getBoolean("isHomeTeam");
		
		GameRecord game = DataAccess.getCurrentGame();
		TeamGameRecord team = home ? game.homeTeam : game.visitorTeam;
		Utility.log("in playerSelectorComplete, version = " + game.getVersion());
		
		if ( game.getVersion() == 2 ) {
			if ( gameStarted ) {
				// Update pitcher pitch-count
				PlayerGameRecord pitcher = fielderList.get(0);
				// A pitcher who was not already at position 1 gets his pitch count loaded before
				// the swap.
				if ( pitcher != null && team.getFieldPositionOfPlayer(pitcher) != 1 ) {
					game.getPlayerPitchCount(pitcher);
				}
				
				ArrayList<PlayerGameRecord> battingList = new ArrayList<PlayerGameRecord>();
				ArrayList<PlayerGameRecord> fieldingList = new ArrayList<PlayerGameRecord>();
				team.getLineupArray(battingList);
				team.getFieldingArray(fieldingList);
			
				// Determine the string to send with the update record 
				// by comparing to what it was upon entry 
				StringBuilder battingStr = new StringBuilder(1024);
				StringBuilder fieldingStr = new StringBuilder(1024);
				
				// Slots are compared by reference. Each changed slot adds "guid:slot", or ":slot"
				// when it was emptied. For example, a new player G in slot 3 gives "G:3", and
				// entries are joined with commas.
				for (int i = 0; i < battingList.size(); ++i) {
					PlayerGameRecord oldPlayer = battingList.get(i);
					PlayerGameRecord newPlayer = batterList.get(i);
					if (oldPlayer != newPlayer) {
						if ( battingStr.length() > 0) {
							battingStr.append(",");	
						}
						if ( newPlayer != null ) {
							battingStr.append(newPlayer.guid);
						}
						battingStr.append(":").append(i + 1);
					}
				}
				for (int i = 0; i < fieldingList.size(); ++i) {
					PlayerGameRecord oldPlayer = fieldingList.get(i);
					PlayerGameRecord newPlayer = fielderList.get(i);
					if (oldPlayer != newPlayer) {
						if ( fieldingStr.length() > 0) {
							fieldingStr.append(",");	
						}
						if ( newPlayer != null ) {
							fieldingStr.append(newPlayer.guid);
						}
						fieldingStr.append(":").append(i + 1);
					}
				}
				// Defensive swap is now active
				for ( int i = 0; i < fielderList.size(); ++i ) {
					PlayerGameRecord player = fielderList.get(i);
					team.updatePlayerAtFieldPosition(player, i + 1);
				}
				
				if (battingStr.length() > 0  || fieldingStr.length() > 0 ) {
					startUpdate();
					if ( battingStr.length() > 0) {
						// The first event argument gets the string when the edited team is batting
						// and the second when it is fielding. So a home team edit in the top half
						// goes in the second argument.
						boolean val = topInning ? !home : home;
						String visitorStr = val ? battingStr.toString() : "";
						val = topInning ? home : !home;
						String homeStr = val ? battingStr.toString() : "";
						addUpdateEvent("SUBOFF", visitorStr, homeStr);
					}
					if ( fieldingStr.length() > 0  ) {
						boolean val = topInning ? !home : home;
						String visitorStr = val ? fieldingStr.toString() : "";
						val = topInning ? home : !home;
						String homeStr = val ? fieldingStr.toString() : "";
						addUpdateEvent("SUBDEF", visitorStr, homeStr);
					}
					endUpdate();
				}
			} else {
				// Clear field positions before applying the new ones
				ArrayList<PlayerGameRecord> list = team.getLineup();
				// Before the game starts, positions are cleared except for players whose position
				// is 11. Each fielder then gets position index + 1 and is saved.
				for (int i = 0; i < list.size(); ++ i ) {
					PlayerGameRecord player = list.get(i);
					if ( player.getPlayerPosition() != 11 ) {
						player.setPlayerPosition(0);
					}
				}
				for ( int i = 0; i < fielderList.size(); ++i ) {
					PlayerGameRecord player = fielderList.get(i);
					team.updatePlayerAtFieldPosition(player, i+1);
					if ( player != null ) {
						player.setPlayerPosition(i+1);
						player.flushToDatabase();
					}
				}
		    	game.setLineupChange(true);
			}

			// The second argument is true before the game starts.
			team.rearrangeBattingPositions(batterList, !gameStarted);
		} 

		if ( game.getVersion() == 1 && gameStarted ) {
			TeamGameRecord battingTeam = null;
			TeamGameRecord fieldingTeam = null;
			if ( topInning ) { 
				battingTeam = game.visitorTeam;
				fieldingTeam = game.homeTeam;
			} else {
				battingTeam = game.homeTeam;
				fieldingTeam = game.visitorTeam;
			}
			// Version 1 games record complete batting and fielding lists as a SUB event.
			startUpdate();
			addUpdateEvent("SUB", battingTeam.getPlayerListAsString(), fieldingTeam.getPlayerListAsString());
	    	endUpdate();			
		}
		
		// Close out existing and reopen to refresh list geometry
		hideBatterStats();
		showBatterStats();
		setDisplay();
	}
	
    /**
     * Opens the safe/out screen. Its result comes back through batterActionViewComplete.
     */
    public void showOutSafeDialog(boolean out, boolean KOOnly, boolean quickplay) {
		Bundle bundle = new Bundle();
        setBundleBaseState(bundle);
        bundle.putBoolean("isOut", out);
        bundle.putBoolean("isStrikeout", KOOnly);
        bundle.putBoolean("isQuickPlay", quickplay);
        
		lockOrientation();
		
		Intent i = new Intent(this, SafeOutView_HD.class);
		i.putExtras(bundle);
		startActivityForResult(i, AppDelegate.ACTIVITY_SAFE_OUT_VIEW);
    }
    
	/**
	 * A value that is missing or cannot be parsed leaves a warning at 0, and setDisplay treats 0
	 * as turned off.
	 */
	protected void loadGameSettings()
	{
		String value = Utility.getPreference(AppDelegate.KEY_VERBOSITY, "NO");
		verboseMode = false;
		if ( value.equalsIgnoreCase("YES") ) {
			verboseMode = true;
		} 
		ballsPerWalk = DataAccess.getCurrentGame().getBallPerWalk();
		strikesPerOut = DataAccess.getCurrentGame().getStrikesPerOut();
		outsPerInning = DataAccess.getCurrentGame().getOutsPerInning();
		
		startingBalls = DataAccess.getCurrentGame().getStartingBalls();
		startingStrikes = DataAccess.getCurrentGame().getStartingStrikes();
		
		try {
		value = Utility.getPreference(AppDelegate.KEY_PITCH_COUNT_WARNING_1, "0");
		pitchCountWarning1 = Integer.parseInt(value);
		} catch (Exception e) {
			pitchCountWarning1 = 0;
		}
		try {
		value = Utility.getPreference(AppDelegate.KEY_PITCH_COUNT_WARNING_2, "0");
		pitchCountWarning2 = Integer.parseInt(value);
		} catch (Exception e) {
			pitchCountWarning2 = 0;
		}
	}
	  
	/**
	 * Sends each child screen's result to its handler. Cancelled runner and safe/out screens roll
	 * back to the last saved record and unlock the orientation. Cancelled tie-breaker,
	 * adjust-score and courtesy screens leave the state unchanged.
	 */
	@Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data)
   	{
		if (requestCode == AppDelegate.ACTIVITY_RUNNER_ACTION_VIEW) {
			if (resultCode != Activity.RESULT_OK ) {
				runnerActionCanceled();
        		unlockOrientation();
				return;
			}
   			runnerActionViewComplete(data.getExtras());			
		} 
		else if (requestCode == AppDelegate.ACTIVITY_SAFE_OUT_VIEW) {	        
			if (resultCode != Activity.RESULT_OK ) {
				// Hit and run flags from the cancelled play are dropped so they cannot trigger a
				// post later.
				hasHit = hasRun = false;
				batterActionCanceled();
        		unlockOrientation();
				return;
			}
			batterActionViewComplete(data.getExtras());
		}
		else if (requestCode == AppDelegate.ACTIVITY_COURTEST_RUNNER_VIEW) {	        
			if (resultCode != Activity.RESULT_OK ) {
				return;
			}
			courtesyRunnerComplete(data.getExtras());			
		}	
		
		else if (requestCode == AppDelegate.ACTIVITY_TIE_BREAKER_VIEW) {	        
			if (resultCode != Activity.RESULT_OK ) {
				return;
			}
			tieBreakerComplete(data.getExtras());			
		}	
		else if (requestCode == AppDelegate.ACTIVITY_ADJUST_SCORE_VIEW) {	        
			if (resultCode != Activity.RESULT_OK ) {
				return;
			}
			adjustScoreComplete(data.getExtras());			
		}	
		else if (requestCode == AppDelegate.ACTIVITY_PLAYER_SUB_PICKER_VIEW) {	        
			if (resultCode != Activity.RESULT_OK ) {
        		unlockOrientation();
				return;
			}
			playerSelectorComplete(data.getExtras());			
    		unlockOrientation();
		}	
		else if (requestCode == AppDelegate.ACTIVITY_GAME_SETTINGS)		{
			if (resultCode != Activity.RESULT_OK )
				return;
			
			// Reload visual state if we change skins
			if ( Utility.getPreference(AppDelegate.KEY_SKIN, "DARK").equalsIgnoreCase(currentSkinState) ) {
				loadGameSettings();
				updateBoxscore();				
				viewFromCatcher = Utility.getPreference(AppDelegate.KEY_VIEWER_LOCATION, "CATCHER").equalsIgnoreCase("CATCHER");
				
				settingsUpdate();
				setDisplay();
			} else {
				startActivity(getIntent());
				finish();
			}
		}  
		else if (requestCode == AppDelegate.ACTIVITY_LINEUP) {
			// All lineup follow-up runs in one database transaction. An exception skips
			// setTransactionSuccessful and is swallowed, and the finally block always ends the
			// transaction.
			long startTime = new Date().getTime();
			
			// Wrap everything into a single transaction so we can actually go quick
			Database db = new Database();
			db.beginTransaction();
			try {
				DataAccess.getCurrentGame().removeDuplicateFielders();

				DataAccess.getCurrentGame().getNewestLineupUpdate();
				int currHomeCount  = DataAccess.getCurrentGame().homeTeam.getBatterCount();
				int currVisitorCount = DataAccess.getCurrentGame().visitorTeam.getBatterCount();
				DataAccess.getCurrentGame().visitorTeam.verifyAtBat();
				DataAccess.getCurrentGame().homeTeam.verifyAtBat();
				
				// An empty lineup can't be scored, so leave the game
				if ( currVisitorCount == 0 || currHomeCount == 0 ) {
					finish();
					unlockOrientation();
					return;
				}
				
				// This is for the visitor batter
				// If we have a new hitter in the lineup, move the batter pointer onto the new player
				UpdateRecord record = DataAccess.getCurrentGame().currentUpdateRecord();
				if ( record != null ) { 
					// When a team gained hitters and its pointer is still at 1, the pointer moves
					// to the first new hitter. For the batting team this also needs the count to
					// still be at its starting values. For example, visitors going from 9 to 10
					// batters in the top half before any pitch moves their pointer to 10.
					if ( currVisitorCount > visitorBatterCount && DataAccess.getCurrentGame().hasHomePitch() ) {
						if ( topInning ) {
							// Only if the player has not seen a pitch yet
							if (
									DataAccess.getCurrentGame().visitorTeam.getCurrentBatterIndex() == 1
									&&	balls == startingBalls && strikes == startingStrikes ) {
								DataAccess.getCurrentGame().visitorTeam.setCurrentBatterIndex(visitorBatterCount + 1);
								DataAccess.getCurrentGame().setCurrentUpdateVisitorBatter(visitorBatterCount + 1);
							}
						} else {
							if ( DataAccess.getCurrentGame().visitorTeam.getCurrentBatterIndex() == 1 ) {
								DataAccess.getCurrentGame().visitorTeam.setCurrentBatterIndex(visitorBatterCount + 1);
								DataAccess.getCurrentGame().setCurrentUpdateVisitorBatter(visitorBatterCount + 1);
							}
						}
					}
					// if this is for the home batter
					if ( currHomeCount > homeBatterCount && DataAccess.getCurrentGame().hasVisitorPitch() ) {
						if ( topInning == false ) {
							if (
									DataAccess.getCurrentGame().homeTeam.getCurrentBatterIndex() == 1
									&&	balls == startingBalls && strikes == startingStrikes ) {
								DataAccess.getCurrentGame().homeTeam.setCurrentBatterIndex(homeBatterCount + 1);
								DataAccess.getCurrentGame().setCurrentUpdateHomeBatter(homeBatterCount + 1);
							}
						} else {
							if ( DataAccess.getCurrentGame().homeTeam.getCurrentBatterIndex() == 1 ) {
								DataAccess.getCurrentGame().homeTeam.setCurrentBatterIndex(homeBatterCount + 1);
								DataAccess.getCurrentGame().setCurrentUpdateHomeBatter(homeBatterCount + 1);
							}
						}
					}
				}
				setDisplay();

				long afterLineupEntry = new Date().getTime();
				
				// After the game starts the lineup change is sent with sendLineupUpdate. Before
				// the start, preset substitution runs instead.
				DataAccess.getCurrentGame().setLineupChange(true);
				if ( gameStarted ) {				
					DataAccess.getCurrentGame().sendLineupUpdate();
				} else {
					doPresetSubstitution();
				}
				db.setTransactionSuccessful();
				Log.d("jb", "Lineup change " + (afterLineupEntry - startTime) + ":" + (new Date().getTime() - startTime));			
			} catch (Exception e) {
				
			} finally { 
				db.endTransaction();
			}

			unlockOrientation();
		}
		else {
		 	if (resultCode != Activity.RESULT_OK )
				return;

			// Any other request code that returns OK only shows its code as a toast.
			Toast.makeText(getApplicationContext(), "onActivityResult() for ??? " + requestCode + ", " + resultCode, Toast.LENGTH_LONG).show();
		}
   	}
	
	public void onSettings() {
    	// The skin is captured so the settings result can tell whether it changed.
    	currentSkinState = Utility.getPreference(AppDelegate.KEY_SKIN, "DARK");
		Intent i = new Intent(this, GameSettings_HD.class);
		Bundle bundle = new Bundle();
		bundle.putString("game_guid", DataAccess.getCurrentGame().guid);
		i.putExtras(bundle);
        startActivityForResult(i, AppDelegate.ACTIVITY_GAME_SETTINGS);
	}
	
	public void onRecap() {
		Intent intent = new Intent(this, InningRecap_HD.class);
		startActivity(intent);
	}
	
	public void onStats() {
		Intent i = new Intent(this, ScoringStatsViewer.class);
		Bundle bundle = new Bundle();
		bundle.putString("game_guid", DataAccess.getCurrentGame().guid);
		i.putExtras(bundle);
        startActivityForResult(i, AppDelegate.ACTIVITY_STATS_VIEW);
	}
	
	/**
	 * Offers the two team names with the visitors first. The chosen name is matched against the
	 * visitors' name to decide which card to build.
	 */
	public void onScorecard() {
		CharSequence [] fItems = {
				DataAccess.getCurrentGame().visitorTeam.teamName,
				DataAccess.getCurrentGame().homeTeam.teamName 
			};
		showTeamScorecardSelector(fItems);
	}
	protected void showTeamScorecardSelector(CharSequence [] fItems) { 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Show Scorecard for");
		builder.setItems(fItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (fItems[item].equals(DataAccess.getCurrentGame().visitorTeam.teamName)) {
					doScorecard(true);
				} else {
					doScorecard(false);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reloads pitcher and scorecard data, writes scorecard.pdf for the chosen team and opens it.
	 * The home flag passed in is the opposite of visTeam.
	 */
	public void doScorecard(boolean visTeam) {
		GameRecord currentGame = DataAccess.getCurrentGame();
		loadPitcherStats();
		loadScorecardData();
		Scorecard scorecard = new Scorecard(this);
		ArrayList<ScorecardPlayer> scorecardPlayers = visTeam ? m_visitorScorecardPlayers : m_homeScorecardPlayers;
		ArrayList<ScorecardBox> scorecardBoxes = visTeam ? m_visitorScorecard : m_homeScorecard;
		scorecard.createScorecard("scorecard.pdf", scorecardPlayers,
				scorecardBoxes, !visTeam, currentGame.homeTeam.teamName, 
				currentGame.visitorTeam.teamName, currentGame.gameName,
				m_homePitchers, m_visitorPitchers, currentGame);
		scorecard.viewScorecard(this, "scorecard.pdf");
	}
	
	private void loadPitcherStats() {
		GameRecord currentGame = DataAccess.getCurrentGame();
		m_homePitchers = new ArrayList<PlayerStats>();
        m_visitorPitchers = new ArrayList<PlayerStats>();
        currentGame.getPitcherData(m_homePitchers, m_visitorPitchers);
	}
	
	private void loadScorecardData() {
    	GameRecord currentGame = DataAccess.getCurrentGame(); 
		m_homeScorecard = new ArrayList<ScorecardBox>();
		m_visitorScorecard = new ArrayList<ScorecardBox>();
		m_homeScorecardPlayers = new ArrayList<ScorecardPlayer>();
		m_visitorScorecardPlayers = new ArrayList<ScorecardPlayer>();
		currentGame.getScoreCardList(m_homeScorecard, m_visitorScorecard, m_homeScorecardPlayers, m_visitorScorecardPlayers);
	}
	
	/**
	 * Shows how to turn on posting when it is off. The animation plays only when sendTweet reports
	 * success.
	 */
	public void onTweet() {
    	if ( !TwitterWrapper.canTweet() ) {
    		Toast.makeText(Utility.getContext(), "To enable Twitter, go to the Options screen from the iScore main menu", Toast.LENGTH_LONG).show();
    		return; 
    	}
    	if ( DataAccess.getCurrentGame().sendTweet() ) {
        	ScoreEntryFragment scoreEntryFragment = (ScoreEntryFragment) getSupportFragmentManager().findFragmentById(R.id.scoreentry);
    		if ( scoreEntryFragment != null ) {					
    			scoreEntryFragment.showAction(getString(R.string.animated_tweet), "#FF0000");
    		}
    	}
	}

	/**
	 * Before the game starts, the dialog edits the game's notes text. After the start, a new NOTES
	 * update is created when the next button is chosen. Otherwise, or once the game is over, the
	 * note is added to the last saved update and sent again.
	 */
	public void onNotes() {
    	final Dialog dl = new Dialog(this);
    	dl.setTitle(R.string.notes);
    	dl.setContentView(R.layout.notesdialog);
    	
    	EditText note = (EditText) dl.findViewById(R.id.notesText);
    	if ( gameStarted ) {
    		note.setText("");
    		((RadioGroup)dl.findViewById(R.id.nextprevGroup)).setVisibility(View.VISIBLE);
    	} else {
    		note.setText(DataAccess.getCurrentGame().notes);
    		((RadioGroup)dl.findViewById(R.id.nextprevGroup)).setVisibility(View.INVISIBLE);    	
    	}
    	((RadioGroup)dl.findViewById(R.id.nextprevGroup)).check(R.id.prevButton);

        Button saveButton = (Button)dl.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)  {
				EditText note = (EditText) dl.findViewById(R.id.notesText);
		    	// Grab text
		    	String strNote = note.getText().toString();
		    	note.setText("");
		    	if ( gameStarted ) {
		    		boolean savePrevious = ((RadioGroup)dl.findViewById(R.id.nextprevGroup)).getCheckedRadioButtonId() == R.id.nextButton;			    		
		    		if ( savePrevious == false || isGameOver ) {
		    			// The open update is set aside and put back afterwards, so an entry in
		    			// progress is not affected by the note.
		    			UpdateRecord update = currentUpdate;
		    			currentUpdate = DataAccess.getCurrentGame().currentUpdateRecord();
		
		    			// Attach the note to the last saved update
						currentUpdate.addEvent("NOTES", strNote, "")
			            	.insertIntoDatabase();	       


						currentUpdate.flushToDatabase();
						DataAccess.getCurrentGame().sendCurrentUpdate();  
						
						currentUpdate = update;
		    		} else { 
						startUpdate();
						addUpdateEvent("NOTES", strNote, "");
						endUpdate();
		    		}
		    	} else {
		    		DataAccess.getCurrentGame().notes = strNote;
		    		DataAccess.getCurrentGame().flushToDatabase();
		    	}
				// destroy the dialog
		    	dl.dismiss();
			}
        });
        Button cancelButton = (Button)dl.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
				// destroy the dialog
        		dl.dismiss();
        	}
        });

        dl.show();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Disable context menu if view is post-game
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
	    	// Menu opens the context menu unless the game has ended. Back asks for confirmation.
	    	// Repeated key events go to the default handling.
	    	if (!DataAccess.getCurrentGame().hasEnded()) {
	    	    onContextMenu();
	    	}
	    	return true;
	    } 
		else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	onExit();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the scoring screen only after the user confirms. No saves are needed here because
     * each update is saved by endUpdate when it is made.
     */
    public void onExit() {
		new AlertDialog.Builder(this)
    	.setIcon(android.R.drawable.ic_dialog_alert)
    	.setTitle(R.string.exitscoring)
    	.setMessage(R.string.confirmexitscoring)
    	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			finish();
    		}
    	}).setNegativeButton(R.string.no, null).show();
    }
        

}
