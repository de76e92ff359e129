package com.cybero.iscore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cybero.iscore.activities.FtmBaseActivity;
import com.cybero.iscore.customview.ScoringPitchPositionView;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.Utility;
import java.util.HashMap;

/**
 * Scoring screen: keeps the live count, outs, score and base runners, and takes results back from
 * the secondary views it opens for runner, batter, lineup and settings entry.
 */
public class ScoringActivity extends FtmBaseActivity implements View.OnClickListener, ScoringPitchPositionView.PitchTouchListener, Utility.StatsArchiverListener {

	// Constants
	protected static int BASEBALL_MODE = 0;
	protected static int SOFTBALL_MODE = 1;
	// UI state
	
	protected boolean coachPitching;
	protected int uiMode = ScoringActivity.BASEBALL_MODE;
	private boolean viewFromCatcher;
	protected boolean verboseMode;
	private boolean gameStarted;
	private boolean isGameOver;
	private ViewFlipper playerInfoFlipper;
	protected boolean illegalPitchAdvanceRunners = false;
	protected boolean illegalPitchIncrementCount = false;
	private int visitorBatterCount;
	private int homeBatterCount;
	
	// Game settings
	protected int ballsPerWalk;
	protected int strikesPerOut;
	protected int outsPerInning;
	protected int startingBalls;
	protected int startingStrikes;
	
	// Scoring state
	private boolean topInning;
	private int inning;
	private int balls = 0; // 0 thru ballsPerWalk - 1
	private int strikes = 0;
	protected boolean askAboutBatterAsRunner;
	private int outs;
	private int batterTargetBase;
	private int batterHandedness;
	private int pitcherHandedness;
	protected int pitchCountWarning1;
	protected int pitchCountWarning2;
	private UpdateRecord currentUpdate;
	private String errFieldingAction = "";
	
	// Data display points
	private int homeScore;
	private int visitorScore;
	/**
	 * Slot 0 is the batter and slots 1 to 3 are first to third base; -1 marks an empty slot.
	 * Values are zero-based lineup indexes, written one-based into events, so a runner at index 2
	 * is logged as "3".
	 */
	private int[] onBase = new int[4];
	
	// Pitch locations for current batter
	private int storedPitchX;
	private int storedPitchY;
	private int hitLocationMode = 0;
	
	/**
	 * Keyed by the lineup position as a string, so cancelling an entry can drop the entry for the
	 * current batter.
	 */
	private HashMap<String, String> courtesyRunners = new HashMap<String, String>();
	private boolean hasStrikeout = false;
	
	// Misc event scoring states
	protected boolean hasHit = false;
	protected boolean hasRun = false;

	/**
	 * Activity results from secondary activities
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Runs before any branch so the main buttons come back even when the child view was
		// cancelled.
		hideMainButtons(false);

	    if(requestCode == AppDelegate.ACTIVITY_RUNNER_ACTION_VIEW) {
	        if(resultCode != RESULT_OK) {
	        	runnerActionCanceled();
	        	return;
	        }
	        Bundle b = intent.getExtras();
	        runnerActionViewComplete(b);
	    } else if(requestCode == AppDelegate.ACTIVITY_SAFE_OUT_VIEW) {
	        if(resultCode != RESULT_OK) {
	        	// A cancelled batter entry must not leave hit or run flags set for the next play.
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
	    	// Duplicate fielders are removed before the batter counts are read, so the counts
	    	// reflect the cleaned lineup.
	    	DataAccess.getCurrentGame().removeDuplicateFielders();
	    	DataAccess.getCurrentGame().getNewestLineupUpdate();
	    	int hBc = DataAccess.getCurrentGame().homeTeam.getBatterCount();
	    	int vBc = DataAccess.getCurrentGame().visitorTeam.getBatterCount();
	        // Finishing here leaves the scoring screen entirely rather than scoring against an
	        // empty lineup.
	        if(hBc == 0 || vBc == 0){
	        	// Without batters on both teams there is no game to score.
	        	finish();
	        	return;
	        }
	        if(DataAccess.getCurrentGame().currentUpdateRecord() != null) {
		        // When the visitors' lineup grew, a pointer still at batter 1 moves to the first
		        // added slot; with 9 batters before and a 10th added, it moves to 10. While the
		        // visitors bat, this only happens if no pitch changed the count from its starting
		        // values.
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
		        // Same rule for the home lineup, with the batting side checked through !topInning.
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
	        // A started game sends the change as a lineup update; before the first pitch it is
	        // applied as a preset substitution instead.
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
	    	// Only reached with RESULT_OK for a request code not handled above.
	    	Toast.makeText(getApplicationContext(), "onActivityResult() for ??? " +requestCode + ", " + resultCode, Toast.LENGTH_LONG).show();        
	    }
	}
	private void runnerActionViewComplete(Bundle b) {
		boolean batterInitiated = b.getBoolean("batterInitiated");

		// The UpdateRecord comes back through the object store under the key carried in the
		// bundle, since the bundle holds only the key.
		currentUpdate = (UpdateRecord)Utility.removeStoredObject(b.getString("currentUpdateKey"));

		String playCode = b.getString("playCode");
		onBase[0] = b.getInt("onBase0");
		onBase[1] = b.getInt("onBase1");
		onBase[2] = b.getInt("onBase2");                    	
		onBase[3] = b.getInt("onBase3");
		
		// These play codes carry a fielding error, so the batter's fate as a runner still has to
		// be asked.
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
		
		// resultType 1 to 4 pick one follow-up; any other value copies the state and does nothing
		// more.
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
	
	private void batterActionViewComplete(Bundle b) {
		currentUpdate = (UpdateRecord)Utility.removeStoredObject(b.getString("currentUpdateKey"));

		// An assigned error closes the update at once; none of the bundle's game state is copied
		// back.
		if(b.getBoolean("assignedError")) {
			endUpdate();
		} else {
			hasHit = b.getBoolean("hasHit");
			// Verbose mode always asks about the batter as a runner; concise mode asks only after
			// the error codes checked below.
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
			// Both strikeout codes, Kc and Ks, count as a strikeout.
			hasStrikeout = (playCode.equalsIgnoreCase("Kc") || playCode.equalsIgnoreCase("Ks"));
	        if(b.getBoolean("doWalk")) {
	        	onWalk();
	        	setNewAtBatState();
	        } else {
				// If an error was recorded, we'll need to ask about the batter as a runner after the error. 
	        	if(!askAboutBatterAsRunner && (playCode.equalsIgnoreCase("E") || playCode.equalsIgnoreCase("SFE") || playCode.equalsIgnoreCase("SACBTSE"))) {
					askAboutBatterAsRunner = true;
				}
	        	
				// If a K was recorded in concise mode, force a no action.
				if(!verboseMode && (playCode.equalsIgnoreCase("Kc") || playCode.equalsIgnoreCase("Ks"))) {		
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
	 * Drops the pending update and restores every field from the last committed record, so partly
	 * entered changes are discarded.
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

	protected void loadGameSettings() {
		// A "YES" verbosity preference turns verbose mode off; the default "NO" keeps it on.
		verboseMode = true;
		if(Utility.getPreference(AppDelegate.KEY_VERBOSITY, "NO").equalsIgnoreCase("YES")) {
			verboseMode = false;
		}
		ballsPerWalk = DataAccess.getCurrentGame().getBallPerWalk();
		strikesPerOut = DataAccess.getCurrentGame().getStrikesPerOut();
		outsPerInning = DataAccess.getCurrentGame().getOutsPerInning();
		startingBalls = DataAccess.getCurrentGame().getStartingBalls();
		startingStrikes = DataAccess.getCurrentGame().getStartingStrikes();
		// A missing or non-numeric warning preference falls back to 0.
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
		// Any value other than "BASEBALL", ignoring case, selects softball mode.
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

	private boolean onClickPitcherPlayer(boolean doubleClick) {
		// Fielder pickers pass position numbers 1 to 10 with lineup slot 0; the batter picker
		// passes position 0 with the one-based lineup slot.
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
	
	private boolean onClickBatter(boolean doubleClick) {
		return showPlayerSubPicker(true, 0, this.getCurrentBatterLineupPosition() + 1, getString(R.string.substitute_batter), doubleClick);
	}

	private boolean onClickedRunner(int atBaseIndex, boolean fromDoubleTap) {    		
		hideMainButtons(true);
		// A double tap reuses the update already open; a single tap opens a new one before asking
		// about the runner.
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
	
	private void onClickUndo() {		
		isGameOver = false;
		hideBatterStats();
		hidePitchLocations();
		setEnabled(R.id.batterStatsButton, true);
		UpdateRecord r = DataAccess.getCurrentGame().undoUpdate();
		showAction(getString(R.string.animated_undo), "#FFA500");
		// A null result means nothing is left to undo, so the screen returns to pregame with coach
		// pitching cleared.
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

	private void onClickRedo() {		
		hideBatterStats();
		hidePitchLocations();
		UpdateRecord r = DataAccess.getCurrentGame().redoUpdate();
		showAction(getString(R.string.animated_redo), "#FFA500");
		// Redoing back to the first update only switches to the game view, without restoring state
		// from the record.
		if(DataAccess.getCurrentGame().getCurrentUpdateIndex() == 0) {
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
	private void onIllegalPitch() {
		startUpdate();
		addUpdateEvent("IP", "" + (this.getCurrentBatterLineupPosition() + 1) + ":0", "1");
		showAction(getString(R.string.option_illegal_pitch), "#FF0000");
		boolean updateBoxscore = false;
		// Runners move from third down to first so each base is cleared before the runner behind
		// moves onto it. With runners at indexes 2 on third and 4 on first, the events are "3:4"
		// (scores) and "5:2". The batter in slot 0 is not moved.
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
	        // A run scored by the advance may end the game.
	        checkWalkOff();
		}
		// Increment balls
		addUpdateEvent("B", "" + (this.getCurrentBatterLineupPosition() + 1) + ":0", "1-2");
		// The illegal pitch is added to the pitch count only when illegalPitchIncrementCount is
		// set.
		if(this.illegalPitchIncrementCount) {
        	incrementPitchCount(true, 1);
        }
		++balls;
		// Check for walk
        if(balls > ballsPerWalk - 1) {
        	// The count is reset before the BB event is logged.
        	setStartingPitchCount();
    		addUpdateEvent("BB", "" + (this.getCurrentBatterLineupPosition() + 1) + ":1", "1-2");
        	onWalk();
        	// Returning here skips endUpdate, setDisplay and the boxscore refresh for the final
        	// walk.
        	if(isGameOver) {
        		// One last check to make sure the game didn't end with this final batter walk.
        		return;
        	}
    		setNewAtBatState();
        }
		endUpdate();
		setDisplay();
		if(updateBoxscore) {
	        updateBoxscore();
		}
	}
	
	/**
	 * Same runner advance as an illegal pitch with runners moved, but no ball is added to the
	 * count.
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
        checkWalkOff();
		endUpdate();
		setDisplay();
		if(updateBoxscore) {
	        updateBoxscore();
		}
	}
	
	/**
	 * The result returns under ACTIVITY_SAFE_OUT_VIEW and is handled by the assignedError branch
	 * of batterActionViewComplete.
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
	 * The count is reset before the update opens. With forceOut, outs is raised here with no check
	 * against outsPerInning.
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
}
