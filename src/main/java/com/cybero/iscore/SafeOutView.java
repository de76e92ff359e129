/*
 * Records how a batter's turn ends: the scorer picks an out, safe or quick-out result, can mark
 * where the ball landed and which fielders handled it, and the activity returns the updated game
 * state to its caller. onCreate reads the game state and an optional pending UpdateRecord from the
 * launching Intent, and the buttons are wired once, on the first window focus change. Each out and
 * safe button goes through selectedOption and then processAction, which adjust pitch counts, outs
 * and onBase. processAction then moves to the ball-location screen, the fielder-sequence or error
 * screen, or straight to finishDialog. Events collect in currentUpdate, which finishDialog passes
 * back by key through Utility.storeObject, together with the base, count and score fields.
 */
package com.cybero.iscore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybero.iscore.activities.FtmBaseActivity;
import com.cybero.iscore.customview.BallPositionView;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.Utility;

import java.util.Calendar;

/**
 * Also acts as the touch listener of the ball-position drawing. The View.OnClickListener interface
 * is met by an empty onClick, because each button gets its own anonymous listener.
 */
public class SafeOutView extends FtmBaseActivity implements android.view.View.OnClickListener, View.OnTouchListener
{
	/**
	 * Guards initializeButtons so listeners and the starting UI state are set up only on the first
	 * window focus change, not every time focus returns.
	 */
	private boolean isInitialized;
	
	public SafeOutView()
	{
		// hasHit is a boxed Boolean, so it is set here; finishDialog unboxes it into putBoolean
		// and must never see null.
		hasHit = false;
		isInitialized = false;
	}
	
	
	/**
	 * True when the caller is re-editing a recorded play. The out/safe choice is then locked to
	 * the recorded side, and the ball position, hit type, strength and allowed bases come from the
	 * Intent.
	 */
	private boolean editMode;
	private int batterHandedness;
	private int pitcherHandedness;
	
	private int inning;
	
	/**
	 * Public accessors for the chosen result; finishDialog also returns playCode and isOut in the
	 * result Intent.
	 */
	public String getPlayCode()
	{
		return this.playCode;
	}
	
	/**
	 * Short code of the chosen result, for example "Kc", "G", "1B" or "DP643". It is the event
	 * name written to currentUpdate, picks branches in processAction, startSequenceStep and
	 * handleQuickPlay, and is returned as "playCode".
	 */
	private String playCode;
	private boolean isOut;
	
	public boolean isOut()
	{
		return this.isOut;
	}
	
	/**
	 * Set by selectedOption; when true, processAction goes through the ball-location screen before
	 * any sequence or error step.
	 */
	private boolean needBallLanded;
	
	public boolean needBallLanded()
	{
		return this.needBallLanded;
	}
	
	/**
	 * When true, startSequenceStep shows the fielder buttons so the scorer can tap the fielders
	 * involved before the event is written.
	 */
	private boolean needPlaySequence;
	
	public boolean needPlaySequence()
	{
		return this.needPlaySequence;
	}
	
	/**
	 * Base the batter reaches for the chosen result: 1 to 3 for first to third, 4 for a home run.
	 * It stays 0 for outs except the sacrifice bunt, which sets 1. processAction copies it into
	 * batterTargetBase for event targets.
	 */
	private int targetBase;
	
	public int getBallHitStrength()
	{
		return this.ballHitStrength;
	}
	
	public int getBallHitType()
	{
		return this.ballHitType;
	}
	
	public int getTargetBase()
	{
		return this.targetBase;
	}
	
	private boolean isWalk;
	
	public boolean isWalk()
	{
		return this.isWalk;
	}
	
	/**
	 * Returns the strikeout-menu flag the caller launched with, not whether a strikeout result was
	 * picked.
	 */
	public boolean isStrikeout()
	{
		return this.currentPlayStrikeout;
	}
	
	/**
	 * Copied from the "isStrikeout" extra. It swaps the out and safe panels for their strikeout
	 * variants and, outside edit mode, disables the quick option.
	 */
	private boolean currentPlayStrikeout;
	/**
	 * Set true by onBallLandedStep for safe results that need a ball location; returned as
	 * "hasHit".
	 */
	private Boolean hasHit;
	
	/**
	 * Set by the safe-with-error buttons. It sends the flow to onErrorStep after the location
	 * screen and makes a fielder tap record the position that erred.
	 */
	private boolean hasPlayerError;
	
	public boolean hasPlayerError()
	{
		return this.hasPlayerError;
	}
	
	/**
	 * Count and outs from the Intent. processAction resets the count to 0-0, each out adds one,
	 * and finishDialog returns the values.
	 */
	private int balls;
	private int strikes;
	private int outs;
	
	private int homeScore;
	private int visitorScore;
	private boolean topInning;
	
	/**
	 * Slot 0 is the batter and slots 1 to 3 are the runners on first to third. A slot holds a
	 * value in the same zero-based lineup form as the batter, and -1 marks it empty, as the
	 * double-play checks and updates show.
	 */
	private int[] onBase = new int[4];
	
	/**
	 * Event log for this play. It may arrive through the Intent; otherwise startUpdate creates it.
	 * addUpdateEvent drops events while it is null.
	 */
	private UpdateRecord currentUpdate;
	/**
	 * Pitch details from the Intent. startUpdate attaches them to a newly created record only when
	 * the pre-pitch preference is on.
	 */
	private int currentPitchSpeedIndex;
	private int currentPitchTypeIndex;
	
	private int storedPitchX;
	private int storedPitchY;
	
	/**
	 * True when launched only to assign an error (the "getAssignedError" extra). A fielder tap
	 * then logs an "AE" event and finishes.
	 */
	private boolean assignedError;
	/**
	 * clickedFielder reads runnerError as a further reason to treat a tap as an error position;
	 * setGameState clears both flags.
	 */
	private boolean runnerError;
	private boolean runnerPlaySequence;
	
	
	/**
	 * Hit type: 0 grounder, 1 line drive, 2 pop-up, 3 fly ball, as mapped by
	 * updateBallHitTypeStrengthResult and onBallLandedStep.
	 */
	private int ballHitType;
	/**
	 * Hit strength: 0 soft, 1 medium, 2 hard. The strikeout buttons reuse it as the "Ks" detail: 0
	 * swinging, 2 foul tip, 3 bunt foul.
	 */
	private int ballHitStrength;
	
	/**
	 * Only updateBallHitTypeStrengthResult writes the segment copies, and ballSetComplete puts
	 * them into the LOC event.
	 */
	private int ballHitTypeSelector_segment;
	
	private boolean viewFromCatcher;
	
	private int ballHitStrengthSelector_segment;
	/**
	 * Ball landing point in field coordinates, converted by BallPositionView from the touch point.
	 * It is 0,0 when no location is recorded.
	 */
	private int currentBallPosition_x;
	private int currentBallPosition_y;
	private boolean doubleSwitchSelection;
	private boolean needForceOutTouches;
	/**
	 * Base written into event targets as "lineup:base". processAction sets it from targetBase, and
	 * quick outs set it to 0.
	 */
	private int batterTargetBase;
	/**
	 * Set by onQuickButtonClicked so that ballSetComplete hands off to handleQuickPlay, which
	 * clears it again.
	 */
	private boolean quickPlayMode;
	/**
	 * True while the advanced error screen collects a fielder sequence and an error type. While it
	 * is set, fielder taps add to the sequence label instead of finishing.
	 */
	private boolean trackingAdvancedError = false;
	/**
	 * Returned as "doWalk". It is set only on processAction's walk branch, which hit by pitch also
	 * takes because it sets isWalk.
	 */
	private boolean doWalk;
	/**
	 * Read from the pre-pitch preference in setGameState; decides whether startUpdate attaches
	 * pitch info.
	 */
	private boolean prePitch;
	/**
	 * Fielding detail returned for the E, SACBTSE and SFE codes. It is one position such as "6",
	 * or in advanced mode a sequence plus error type such as "6-3:1".
	 */
	private String errFieldingAction = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before setGameState, which hides views inside it.
		super.onCreate(savedInstanceState);
		
		ballHitType = 0;
		ballHitStrength = 1;
		loadUI();
		
		// The caller must supply extras; they are read with no null check.
		final Bundle extras = this.getIntent().getExtras();
		
		this.editMode = extras.getBoolean("editMode");
		
		// The UpdateRecord is passed by key instead of inside the Bundle and is fetched through
		// Utility.removeStoredObject. A null record is accepted, because startUpdate creates one
		// when a result is chosen.
		this.setGameState(extras.getInt("inning"), extras.getInt("balls"),
				extras.getInt("strikes"), extras.getInt("outs"),
				extras.getInt("homeScore"), extras.getInt("visitorScore"),
				extras.getBoolean("topInning"),
				extras.getInt("batterHandedness"),
				extras.getInt("pitcherHandedness"), extras.getInt("onBase0"),
				extras.getInt("onBase1"), extras.getInt("onBase2"),
				extras.getInt("onBase3"),

				extras.getInt("currentPitchSpeedIndex"),
				extras.getInt("currentPitchTypeIndex"),
				extras.getInt("storedPitchX"),
				extras.getInt("storedPitchY"),

				(UpdateRecord) Utility.removeStoredObject(extras
						.getString("updateRecordKey")));
	}
	
	/**
	 * Protected, so a subclass may supply another layout with the same view ids.
	 */
	protected void loadUI()
	{
		this.setContentView(R.layout.safe_out_tab);
	}
	
	/**
	 * Called on every focus change; initializeButtons returns at once after its first run.
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		initializeButtons();
	}
	
	/**
	 * Wires every result, fielder and navigation button, then sets the starting selection. It runs
	 * after onCreate, so onBase, outs and editMode are already loaded when the double-play buttons
	 * and edit-mode locks are set.
	 */
	private void initializeButtons()
	{
		if(this.isInitialized)
		{
			return;
		}
		else
		{
			this.isInitialized = true;
		}
		
		final BallPositionView ballDrawing = (BallPositionView)this.findViewById(R.id.baseball);
		ballDrawing.setImage((ImageView)this.findViewById(R.id.imgFieldPos));
				
		//--------------------------------------------------
		// Strikeout Tab
		//--------------------------------------------------
		
		findViewById(R.id.btnOutCaughtFoulTip)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Foul tip and bunt foul both log "Ks"; they differ only in the strength detail
				// each stores before calling selectedOption.
				onStrikeoutFoulTip();
			}
		});
		findViewById(R.id.btnOutBuntFoul)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onStrikeoutBuntFoul();
			}
		});
		
		findViewById(R.id.btnOutStrikeoutLooking)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onStrikeoutLooking();
			}
		});
		findViewById(R.id.btnOutStrikeoutSwinging)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onStrikeoutSwinging();
			}
		});
		
		// duplicate functions
		
		findViewById(R.id.btnOutStrikeoutLooking2)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onStrikeoutLooking();
			}
		});
		
		findViewById(R.id.btnOutStrikeoutSwinging2)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onStrikeoutSwinging();
			}
		});
		
		//--------------------------------------------------
		// Normal Out Tab
		//--------------------------------------------------
		
		findViewById(R.id.btnOutGroundOut)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onGroundOut();
			}
		});
		findViewById(R.id.btnOutLineDrive)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onLineDriveOut();
			}
		});
		
		findViewById(R.id.btnOutPopupFlyOut)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onFlyOut();
			}
		});
		findViewById(R.id.btnOutBunt)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBuntOut();
			}
		});
		findViewById(R.id.btnOutSacrificeFly)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSacrificeFly();
			}
		});
		findViewById(R.id.btnOutSacrificeBunt)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSacrificeBunt();
			}
		});
		
		findViewById(R.id.btnOutInfieldFly)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onInfieldFly();
			}
		});
		
		findViewById(R.id.btnOutHitByBall)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onHitByBall();
			}
		});

		findViewById(R.id.btnOutDropped3rdStrike)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDroppedThirdOut();
			}
		});
		
		
		// duplicate functions
		findViewById(R.id.btnOutDropped3rdStrike2)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDroppedThirdOut();
			}
		});
		
		
		findViewById(R.id.btnOutRunnerInterference)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onRunnerInterferenceOut();
			}
		});
		
		findViewById(R.id.btnOutOffensiveInterference)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onOffensiveInterferenceOut();
			}
		});
		
		findViewById(R.id.btnOutOutOfOrder)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				outofOrderOutButton();
			}
		});
		
		findViewById(R.id.btnOutFanInterference)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onFanInterferenceOut();
			}
		});
		
		findViewById(R.id.btnOutThrownBat)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onThrownBatOut();
			}
		});
		
		findViewById(R.id.btnOutOutOfBox)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				outofBoxOutButton();
			}
		});
		
		findViewById(R.id.btnOutOther)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onOtherOut();
			}
		});
		
		
		findViewById(R.id.btnOutLeftBasePath)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onLeftBasePathOut();
			}
		});
		
		findViewById(R.id.btnOutTooManyHomeruns)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onTooManyHomerunsOut();
			}
		});
		
		
		
		//--------------------------------------------------
		// Safe Tab
		//--------------------------------------------------
		
		findViewById(R.id.btnSafeBaseOnBalls)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onWalk();
			}
		});
		
		findViewById(R.id.btnSafeIntentionalWalk)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onIntentionalWalk();
			}
		});
		
		findViewById(R.id.btnSafeHitSingle)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSingle();
			}
		});
		
		findViewById(R.id.btnSafeHitDouble)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDouble();
			}
		});
		
		findViewById(R.id.btnSafeHitSingleWithError)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSingleWithError();
			}
		});
		
		findViewById(R.id.btnSafeHitTriple)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onTriple();
			}
		});
		
		findViewById(R.id.btnSafeHitDoubleWithError)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDoubleWithError();
			}
		});
		
		
		findViewById(R.id.btnSafeHomerun)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onHomerun();
			}
		});
		
		findViewById(R.id.btnSafeInParkHomerun)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onInParkHomerun();
			}
		});
		
		
		findViewById(R.id.btnSafeBunt)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBuntSafe();
			}
		});
		
		findViewById(R.id.btnSafeError)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onErrorSafe();
			}
		});
		
		
		findViewById(R.id.btnSafeHitByPitch)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onHitByPitch();
			}
		});
		
		
		findViewById(R.id.btnSafeDropped3rdStrike)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDroppedThirdSafe();
			}
		});
		
		findViewById(R.id.btnSafeWildPitch3rdStrike)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onWildPitchSafe();
			}
		});
		
		findViewById(R.id.btnSafeFieldersChoice)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onFieldersChoiceSafe();
			}
		});
		
		
		// duplicate functions
		findViewById(R.id.batterSafeWildPitchButton)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onWildPitchSafe();
			}
		});
		findViewById(R.id.batterSafeDroppedThirdButton)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDroppedThirdSafe();
			}
		});
		
		
		findViewById(R.id.batterSafeSacBuntButton)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSacBuntSafe();
			}
		});
		
		findViewById(R.id.batterSafeSacBuntWithErrorButton)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSacBuntWithErrorSafe();
			}
		});
		
		findViewById(R.id.batterSafeSacFlyButton)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSacFlySafe();
			}
		});
		
		findViewById(R.id.batterSafeCatcherInterferenceButton)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCatcherInterferenceSafe();
			}
		});
		
		findViewById(R.id.batterSafeGroundRuleDoubleButton)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onGroundRuleDoubleSafe();
			}
		});
		

		//--------------------------------------------------
		// Quick Out Tab
		//--------------------------------------------------

		// Ground Outs
		findViewById(R.id.btnQuickG63)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Quick buttons only set a play code. onQuickButtonClicked records the out, and
				// handleQuickPlay turns the code into its fielding events after the ball location
				// is set.
				onGroundOut63();
			}
		});

		findViewById(R.id.btnQuickG53)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onGroundOut53();
			}
		});

		findViewById(R.id.btnQuickG43)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onGroundOut43();
			}
		});

		findViewById(R.id.btnQuickG13)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onGroundOut13();
			}
		});

		findViewById(R.id.btnQuickG23)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onGroundOut23();
			}
		});
		
		findViewById(R.id.btnQuickG31)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onGroundOut31();
			}
		});
		
		// Double Plays
		findViewById(R.id.btnQuickDP643)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDoublePlay643();
			}
		});
		

		findViewById(R.id.btnQuickDP543)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDoublePlay543();
			}
		});
		

		findViewById(R.id.btnQuickDP463)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDoublePlay463();
			}
		});
		
		
		findViewById(R.id.btnQuickDP163)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDoublePlay163();
			}
		});

		findViewById(R.id.btnQuickDP36)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDoublePlay36();
			}
		});

		findViewById(R.id.btnQuickDP361)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDoublePlay361();
			}
		});
		
		
		// Double plays are offered only with a runner on first (onBase[1] not -1) and fewer than
		// two outs; with outs at 2, all six are hidden. This is decided once, from the state
		// loaded in onCreate.
		setHidden(R.id.btnQuickDP643, !(onBase[1] != -1 && outs < 2));
		setHidden(R.id.btnQuickDP543, !(onBase[1] != -1 && outs < 2));
		setHidden(R.id.btnQuickDP463, !(onBase[1] != -1 && outs < 2));
		setHidden(R.id.btnQuickDP163, !(onBase[1] != -1 && outs < 2));
		setHidden(R.id.btnQuickDP36, !(onBase[1] != -1 && outs < 2));
		setHidden(R.id.btnQuickDP361, !(onBase[1] != -1 && outs < 2));
		
			
		
		//--------------------------------------------------
		// Main out/safe radio buttons
		//--------------------------------------------------
		
		this.findViewById(R.id.optionOut)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each of the three options only changes which result panel is shown.
				updateOutSafeButtons();
			}
		});
		
		this.findViewById(R.id.optionSafe)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateOutSafeButtons();
			}
		});
		
		this.findViewById(R.id.optionQuick)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateOutSafeButtons();
			}
		});
		
		//--------------------------------------------------
		// buttons
		//--------------------------------------------------
		
		this.findViewById(R.id.btnNext)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Next confirms the ball location and moves on through ballSetComplete.
				ballSetComplete();
			}
		});
		
		
		//--------------------------------------------------
		// Main hit type/strength radio buttons
		//--------------------------------------------------
		
		this.findViewById(R.id.optionHitSoft)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any type or strength change rereads both groups and redraws the marker.
				updateBallHitTypeStrengthResult();
			}
		});
		
		this.findViewById(R.id.optionHitMedium)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateBallHitTypeStrengthResult();
			}
		});
		
		this.findViewById(R.id.optionHitHard)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateBallHitTypeStrengthResult();
			}
		});
		
		
		this.findViewById(R.id.optionHitTypeGrounder)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateBallHitTypeStrengthResult();
			}
		});
		
		this.findViewById(R.id.optionHitTypeLineDrive)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateBallHitTypeStrengthResult();
			}
		});
		
		
		this.findViewById(R.id.optionHitTypePopUp)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateBallHitTypeStrengthResult();
			}
		});
		
		
		this.findViewById(R.id.optionHitTypeFlyBall)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateBallHitTypeStrengthResult();
			}
		});
		
		// Fielding is the default error type, and the error-type chooser stays gone until
		// onErrorStep needs it.
		this.selectRadioButton(R.id.groupErrorType, R.id.optionFielding);
		
		this.setGone(R.id.errorTypeView, true);
		
		this.setFieldObjectPositions();
		
		//--------------------------------------------------		
		// Hit Location Buttons
		//--------------------------------------------------
		
		this.findViewById(R.id.baseball).setOnTouchListener(this);
		
		this.findViewById(R.id.btnFielder1)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Fielder buttons pass the standard position numbers 1 to 9, plus 10 for the extra
				// button, to clickedFielder.
				onClickPitcher();
			}
		});
		
		findViewById(R.id.btnFielder2)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickCatcher();
			}
		});
		
		findViewById(R.id.btnFielder3)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickFirstBase();
			}
		});
		
		findViewById(R.id.btnFielder4)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickSecondBase();
			}
		});
		
		findViewById(R.id.btnFielder5)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickThirdBase();
			}
		});
		
		findViewById(R.id.btnFielder6)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickShortStop();
			}
		});
		
		findViewById(R.id.btnFielder7)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickLeftField();
			}
		});
		
		findViewById(R.id.btnFielder8)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickCenterField();
			}
		});
		
		findViewById(R.id.btnFielder9)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickRightField();
			}
		});
		
		findViewById(R.id.btnFielder10)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickOtherField();
			}
		});
		
		findViewById(R.id.undoPlaySequenceButton)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				undoPlaySequence();
			}
		});
		
		findViewById(R.id.doneSequenceButton)
		.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickDoneSequence();
			}
		});
		
		// Bits 1, 2, 4 and 8 allow first, second, third and home; 15 allows all four. Edit mode
		// replaces the value from the Intent below.
		allowedTargetMask = 15;
		
		
		final Bundle extras = this.getIntent().getExtras();
		
		// Line drive and medium are the starting hit type and strength; edit mode overwrites both
		// below.
		this.ballHitType = 1;
		
		this.ballHitStrength = 1;
		
		this.isWalk = false;
		
		this.targetBase = 0;
		
		this.hasPlayerError = false;
		
		// The quick option wins over the isOut flag when both are set.
		this.selectRadioButton(R.id.groupOutSafeQuick,
				
				extras.getBoolean("isQuickPlay") ?
						R.id.optionQuick :
							extras.getBoolean("isOut") ?
									R.id.optionOut :
									R.id.optionSafe);
		
		// This first update runs before edit mode loads its mask, so it uses the full mask of 15.
		// That is why edit mode calls updateOutSafeButtons again at the end.
		this.setOutSafeButtons(extras.getBoolean("isStrikeout"));
		
		this.setHidden(R.id.mainFieldView, true);

		this.currentBallPosition_x = 0;
		this.currentBallPosition_y = 0;
		
		// Editing locks the out/safe choice to the side already recorded and disables quick outs.
		if(this.editMode)
		{
			this.setEnabled(R.id.optionOut, extras.getBoolean("isOut"));
			this.setEnabled(R.id.optionSafe, !extras.getBoolean("isOut"));
			this.setEnabled(R.id.optionQuick, false);
			
			// The recorded landing point comes back so onBallLandedStep can redraw the marker
			// where it was.
			this.currentBallPosition_x = extras.getInt("ballPositionX");
			this.currentBallPosition_y = extras.getInt("ballPositionY");
			
			this.ballHitType = extras.getInt("hitType");
			
			this.ballHitStrength = extras.getInt("hitStrenth");
			
			this.allowedTargetMask = extras.getInt("allowedTargetBase");
			
			this.updateOutSafeButtons();
		}
	}
	
	
	/**
	 * Stores the touch in field coordinates for the LOC event and draws the marker at the raw
	 * touch point. Returning true consumes the gesture, so move events keep arriving and the
	 * marker follows the finger.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		final BallPositionView ballDrawing = (BallPositionView)this.findViewById(R.id.baseball);
		
		final int x = (int)event.getX();
		final int y = (int)event.getY();
		
		currentBallPosition_x = ballDrawing.deviceToField_x(x);
		currentBallPosition_y = ballDrawing.deviceToField_y(y);
		
		ballDrawing.setPosition(x, y);
		
		ballDrawing.invalidate();
		
		return true;
	}
	
	
    /**
     * Target bases the safe buttons may offer; updateOutSafeButtons tests its bits.
     */
    private int allowedTargetMask;
    
    
	/**
	 * Stores the game state for later use by the dialog.
	 */
	private void setGameState(final int inning, final int balls, final int strikes,
			final int outs, final int homeScore,
			final int visitorScore, final boolean topInning,
			final int batterHandedness, final int pitcherHandedness,
			final int onBase0, final int onBase1, final int onBase2,
			final int onBase3,
			
			
			final int currentPitchSpeedIndex,
			final int currentPitchTypeIndex,
			
			
			final int storedPitchX, final int storedPitchY,
			
			
			final UpdateRecord currentUpdate)
	{
		// Besides storing the state, this resets every per-play flag and hides the follow-up
		// views, so the dialog opens on the result panels.
		this.quickPlayMode = false;
		doWalk = false;
		// Only the exact text "YES" turns pre-pitch on; the default "NO" and any other value turn
		// it off.
		this.prePitch =
				Utility.getPreference(AppDelegate.KEY_PRE_PITCH, "NO")
				.equals("YES");
				
		this.currentUpdate = currentUpdate;
		
		this.batterHandedness = batterHandedness;
		this.pitcherHandedness = pitcherHandedness;
		
		this.inning = inning;
		this.balls = balls;
		this.strikes = strikes;
		this.outs = outs;
		
		this.homeScore = homeScore;
		this.visitorScore = visitorScore;
		
		this.topInning = topInning;
		
		// Slot 0 is the batter and 1 to 3 are the runners; -1 means empty.
		this.onBase[0] = onBase0;
		this.onBase[1] = onBase1;
		this.onBase[2] = onBase2;
		this.onBase[3] = onBase3;
		
		this.currentPitchSpeedIndex = currentPitchSpeedIndex;
		this.currentPitchTypeIndex = currentPitchTypeIndex;
		
		this.storedPitchX = storedPitchX;
		this.storedPitchY = storedPitchY;
		
		
		
		this.assignedError = false;
		this.runnerError = false;
        
		this.runnerPlaySequence = false;
        doubleSwitchSelection = false;
        this.needForceOutTouches = false;
        
        setHidden(R.id.nextBallLocationButton, true);
        setHidden(R.id.backBallLocationButton, true);
        setHidden(R.id.instructionsSubs, true);
        setHidden(R.id.instructions, true);
        setHidden(R.id.mainFieldView, true);
		
        errFieldingAction = "";
	}
	
	/**
	 * Common entry for every out and safe button: it records the code and routing flags, then
	 * processAction applies them. Buttons set targetBase, isWalk, hasPlayerError and hit type or
	 * strength before calling, because processAction reads them.
	 */
	private void selectedOption(final String play, final boolean isOut,
			final boolean needsBallLanded, final boolean needsSequenceSequence)
	{
		this.playCode = play;
		
		this.isOut = isOut;
		
		this.needBallLanded = needsBallLanded;
		
		this.needPlaySequence = needsSequenceSequence;
		
		this.processAction();
	}
	
	/**
	 * Increments the pitch and ball counts.
	 * 
	 * @param isBall is true, will increment both pitch and ball counts
	 */
	private void incrementPitchCount(final boolean isBall, final int count)
	{
		// Counts go to the team opposite the one getCurrentBatterLineupPosition reads the batter
		// from: home in the top of an inning, visitor in the bottom. count can be above one; a
		// walk with 2 balls already called adds 2 pitches and 2 balls.
		final GameRecord game = DataAccess.getCurrentGame();
		
		final TeamGameRecord team = this.topInning ? game.homeTeam : game.visitorTeam;
		team.setPitchCount(team.getPitchCount() + count);
		
		if(isBall)
		{
			team.setBallCount(team.getBallCount() + count);
		}
	}
	
	
	/**
	 * Returns the batting team's current batter index minus one. Event targets add the one back,
	 * so index 4 is written as "4:..." and onBase[0] stores 3.
	 */
	private int getCurrentBatterLineupPosition()
	{
		int lineupPosition = 0;
		
		if(this.topInning)
		{
			lineupPosition = DataAccess.getCurrentGame().visitorTeam.getCurrentBatterIndex();
		}
		else
		{
			lineupPosition = DataAccess.getCurrentGame().homeTeam.getCurrentBatterIndex();
		}
		
		return lineupPosition - 1;
	}
	
	
	/**
	 * Creates the update record at most once per dialog; a record passed in or already started is
	 * kept.
	 */
	private void startUpdate()
	{
		if(this.currentUpdate != null)
		{
			return;
		}
		
		this.currentUpdate =
				new UpdateRecord(DataAccess.getCurrentGame().guid, Calendar.getInstance());
		
		if(this.prePitch)
		{
			// Attaches the earlier pitch type, speed and location to the new record, then zeroes
			// the stored location, so finishDialog returns 0,0.
			this.currentUpdate.setPitchInfo(this.currentPitchTypeIndex, this.currentPitchSpeedIndex,
					this.storedPitchX, this.storedPitchY);
			
			this.storedPitchX = this.storedPitchY = 0;
		}
	}
	
	/**
	 * Drops events when no record exists. The assigned-error path does not go through
	 * processAction, so it calls startUpdate itself before logging.
	 */
	private void addUpdateEvent(final String event,
			final String target, final String detail)
	{
		if(this.currentUpdate == null)
		{
			return;
		}
		
		this.currentUpdate.addEvent(event, target, detail);
	}
	
	/**
	 * Writes the fielding events for a quick out after the ball location is set. A ground out logs
	 * one "G" event for the batter with target base 0. A double play also logs a "DP" event for
	 * the runner on first with base 2 as target, adds the second out and empties onBase[1]. For
	 * example, DP643 with no outs and runner value 2 logs "DP" "3:2", then "G" "<batter>:0"
	 * "6-4-3", and leaves outs at 2.
	 */
	private void handleQuickPlay()
	{
		// Cleared first, so a later ballSetComplete does not come back here.
		this.quickPlayMode = false;
		
		if(this.playCode.equals("G63"))
		{
			addUpdateEvent("G", this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "6-3");
			finishDialog();
		}
		
		else if(this.playCode.equals("G53"))
		{
			addUpdateEvent("G", this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "5-3");
			finishDialog();
		}
		
		else if(this.playCode.equals("G43"))
		{
			addUpdateEvent("G", this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "4-3");
			finishDialog();
		}
		
		else if(this.playCode.equals("G13"))
		{
			addUpdateEvent("G", this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "1-3");
			finishDialog();
		}
		
		else if(this.playCode.equals("G23"))
		{
			addUpdateEvent("G", this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "2-3");
			finishDialog();
		}
		
		else if(this.playCode.equals("G31"))
		{
			addUpdateEvent("G", this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "3-1");
			finishDialog();
		}
		
		else if(this.playCode.equals("DP643"))
		{
			// The first out was already added by onQuickButtonClicked; this increment is the
			// runner's.
			addUpdateEvent("DP", this.onBase[1] + 1 + ":2", "");
			this.outs++;
			this.onBase[1] = -1;
			addUpdateEvent("G", this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "6-4-3");
			
			finishDialog();
		}
		
		else if(this.playCode.equals("DP543"))
		{
			addUpdateEvent("DP", this.onBase[1] + 1 + ":2", "");
			this.outs++;
			this.onBase[1] = -1;
			addUpdateEvent("G", this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "5-4-3");
			
			finishDialog();
		}
		
		else if(this.playCode.equals("DP463"))
		{
			addUpdateEvent("DP", this.onBase[1] + 1 + ":2", "");
			this.outs++;
			this.onBase[1] = -1;
			addUpdateEvent("G", this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "4-6-3");
			
			finishDialog();
		}
		
		else if(this.playCode.equals("DP36"))
		{
			// DP36 is the only code that logs the batter's ground event before the runner's DP
			// event.
			addUpdateEvent("G", this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "3-6");
			addUpdateEvent("DP", this.onBase[1] + 1 + ":2", "");
			this.outs++;
			this.onBase[1] = -1;
			
			finishDialog();
		}
		
		else if(this.playCode.equals("DP361"))
		{
			addUpdateEvent("DP", this.onBase[1] + 1 + ":2", "");
			this.outs++;
			this.onBase[1] = -1;
			addUpdateEvent("G", this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "3-6-1");
			
			finishDialog();
		}
		
		else if(this.playCode.equals("DP163"))
		{
			addUpdateEvent("DP", this.onBase[1] + 1 + ":2", "");
			this.outs++;
			this.onBase[1] = -1;
			addUpdateEvent("G", this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "1-6-3");
			
			finishDialog();
		}
	}

	/**
	 * Shows the fielder diagram for an error. In advanced mode, unless this is an assigned error,
	 * it collects a tap sequence plus a fielding or throwing choice and waits for Done. Otherwise
	 * the next fielder tap records the position and finishes.
	 */
	private void onErrorStep()
	{
        setHidden(R.id.nextBallLocationButton, true);
        setHidden(R.id.backBallLocationButton, true);
        setHidden(R.id.instructionsSubs, true);
		trackingAdvancedError = false;
		
		// The preference is compared ignoring case; anything but "ADVANCED", including the "BASIC"
		// default, takes the single-tap branch.
		if(PreferenceManager.getDefaultSharedPreferences(
                Utility.getContext()).getString(AppDelegate.KEY_ADVANCED, "BASIC")
                .equalsIgnoreCase("ADVANCED") == true && !assignedError)
		{
			trackingAdvancedError = true;
			// Each advanced error entry starts with Fielding selected and an empty sequence label.
			this.selectRadioButton(R.id.groupErrorType, R.id.optionFielding);
			this.setGone(R.id.errorTypeView, false);
	        setHidden(R.id.errorTypeView, false);
			setHidden(R.id.undoPlaySequenceButton, true);
			setText(R.id.touchinstructions, getString(R.string.touch_player_caused_error_with_assist));
			setHidden(R.id.instructions, false);
	        setHidden(R.id.doneSequenceButton, false);
	        setHidden(R.id.playSequenceLabel, false);
			setText(R.id.playSequenceLabel, "");
			
		}
		else
		{
			setGone(R.id.errorTypeView, true);
	        setHidden(R.id.errorTypeView, true);
	        setHidden(R.id.undoPlaySequenceButton, true);
	        setText(R.id.touchinstructions, getString(R.string.touch_player_caused_error));
			setHidden(R.id.instructions, false);
	        setHidden(R.id.doneSequenceButton, true);
	        setHidden(R.id.playSequenceLabel, true);
		}
		// The handler below is created on the UI thread, so its delayed setFieldObjectPositions
		// call also runs on the UI thread.
		this.setFieldObjectPositions();
		// do screen redraw delay fix
		new SetPositionsRetry().sendMessageDelayed(new Message(), 50);

		showFieldPositionView(true);
        setHidden(R.id.fieldPositionsView, false);
	}
	/**
	 * true shows the fielder touch view and hides the hit-location and main scoring views; false
	 * does the reverse.
	 */
	private void showFieldPositionView(boolean show)
	{
		setHidden(R.id.touchesView, !show);
		setHidden(R.id.hitLocationView, show);
		setHidden(R.id.mainScoringView, show);		
	}

	/**
	 * Tied to the looper of the thread that creates it; any message it gets runs
	 * setFieldObjectPositions again.
	 */
	private class SetPositionsRetry extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			setFieldObjectPositions();
		}
	}

	/**
	 * Picks the step after the location screen, or directly after an out that needs no location.
	 * It shows the fielder sequence if needPlaySequence is set, the error step if hasPlayerError
	 * is set, and otherwise logs the event and finishes.
	 */
	private void startSequenceStep()
	{
		setFieldObjectPositions();
		if (this.needPlaySequence)
		{	
			setHidden(R.id.mainScoringView, false);
            setHidden(R.id.hitLocationView, true);
			// Infield fly and runner interference ask for one specific player; every other code
			// asks for the whole fielding sequence.
			if(this.playCode.equals("IF"))
			{
				setText(R.id.touchinstructions, getString(R.string.touch_infield_fly_player));
			}
			else if(this.playCode.equals("RI"))
			{
				setText(R.id.touchinstructions, getString(R.string.touch_interfering_player));
			}
			else
			{
				setText(R.id.touchinstructions, getString(R.string.touch_players));
			}
			setText(R.id.playSequenceLabel, "");
			showFieldPositionView(true);
		}
		else if (this.hasPlayerError)
		{
			setHidden(R.id.mainScoringView, false);
	        setHidden(R.id.hitLocationView, true);
	        
	        this.onErrorStep();
		}
		else 
		{
			// Only "Ks" carries a detail: the strength stored by its button. A foul tip logs "Ks"
			// with detail "2".
			if(this.playCode.equals("Ks"))
			{
				this.addUpdateEvent(this.playCode, this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "" + this.ballHitStrength);
			}
			else
			{
				this.addUpdateEvent(this.playCode, this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "");
			}
			this.finishDialog();
		}
	}
	
	/**
	 * Logs the LOC event as "x:y:strength:type"; a medium grounder at field point 120,80 gives
	 * "120:80:1:0". It then goes to the quick-out, error or sequence step. onBallLandedStep also
	 * calls it directly, with 0,0, when hit recording is off.
	 */
	private void ballSetComplete()
	{
        
		this.addUpdateEvent("LOC", this.currentBallPosition_x + ":" + this.currentBallPosition_y + ":" +
				this.ballHitStrengthSelector_segment + ":" + this.ballHitTypeSelector_segment, "");
		
        setHidden(R.id.doneSequenceButton, false);
		
		// Order matters: quick-out mode is tested before the error flag.
		if(this.quickPlayMode)
		{
			setHidden(R.id.mainScoringView, false);
	        setHidden(R.id.hitLocationView, true);
	        
			this.handleQuickPlay();
		}
		else if (this.hasPlayerError)
		{
			setHidden(R.id.mainScoringView, false);
	        setHidden(R.id.hitLocationView, true);
	        
	        this.onErrorStep();
		}
		else
		{
			this.startSequenceStep();
		}
	}
	
	/**
	 * Shows the hit-location screen with the radios and marker preset from the current type,
	 * strength and position; onGroundOut, for example, preselects grounder. When the hit-recording
	 * preference is not "YES", the screen is skipped and the location is logged as 0,0.
	 */
	private void onBallLandedStep(boolean isOut)
	{
		if (!isOut)
		{
			hasHit = true;
		}
		
		// The default is "YES", so hits are recorded unless the preference holds some other value.
		if (!Utility.getPreference(AppDelegate.KEY_RECORD_HITS, "YES").equals("YES"))
		{			
			// Default unknown location to 0,0
			this.currentBallPosition_x = 0;
			this.currentBallPosition_y = 0;
			
			this.ballSetComplete();			
		}
		else 
		{
			// A type outside 0 to 3 leaves the group's current selection as it is.
			if (this.ballHitType == 0)
			{
				this.selectRadioButton(R.id.groupHitType, R.id.optionHitTypeGrounder);
			}
			else if (this.ballHitType == 1)
			{
				this.selectRadioButton(R.id.groupHitType, R.id.optionHitTypeLineDrive);
			}
			else if (this.ballHitType == 2)
			{
				this.selectRadioButton(R.id.groupHitType, R.id.optionHitTypePopUp);
			}
			else if (this.ballHitType == 3)
			{
				this.selectRadioButton(R.id.groupHitType, R.id.optionHitTypeFlyBall);
			}
			
			// Strength 3 (bunt foul) matches none of these and leaves the current choice as it is.
			if (this.ballHitStrength == 0)
			{
				this.selectRadioButton(R.id.groupHitStrength, R.id.optionHitSoft);
			}
			else if (this.ballHitStrength == 1)
			{
				this.selectRadioButton(R.id.groupHitStrength, R.id.optionHitMedium);
			}
			else if (this.ballHitStrength == 2)
			{
				this.selectRadioButton(R.id.groupHitStrength, R.id.optionHitHard);
			}
			
			
			final BallPositionView ballDrawing = (BallPositionView)this.findViewById(R.id.baseball);
			// The stored field position is converted back to screen coordinates, so edit mode
			// reopens with the recorded marker.
			ballDrawing.setPosition(ballDrawing.fieldToDevice_x(this.currentBallPosition_x), ballDrawing.fieldToDevice_y(this.currentBallPosition_y));
			// Called after the radios are set, so type, strength and the segment values match what
			// is shown.
			this.updateBallHitTypeStrengthResult();
			setHidden(R.id.baseball, false);
			
	        setHidden(R.id.mainScoringView, true);
	        setHidden(R.id.hitLocationView, false);
	        ballDrawing.invalidate();
		}
	}
	
	/**
	 * Reads the two radio groups into type and strength, copies them into the segment fields used
	 * by the LOC event, and redraws the marker. No selection, or an unknown id, falls back to line
	 * drive (1) and medium (1).
	 */
	private void updateBallHitTypeStrengthResult()
	{
		int strength, type;
		
		final int ballHitTypeSelector = this.getSelectedRadioButton(R.id.groupHitType);
		
		if (ballHitTypeSelector == R.id.optionHitTypeGrounder)
		{
			type = 0;
		}
		else if (ballHitTypeSelector == R.id.optionHitTypePopUp)
		{
			type = 2;
		}
		else if (ballHitTypeSelector == R.id.optionHitTypeFlyBall)
		{
			type = 3;
		}
		else
		{
			type = 1;
		}
		
		this.ballHitType = type;
		this.ballHitTypeSelector_segment = type;
		
		final int ballHitStrengthSelector = this.getSelectedRadioButton(R.id.groupHitStrength);
		
		if (ballHitStrengthSelector == R.id.optionHitSoft)
		{
			strength = 0;
		}
		else if (ballHitStrengthSelector == R.id.optionHitHard)
		{
			strength = 2;
		}
		else
		{
			strength = 1;
		}
		
		this.ballHitStrength = strength;
		this.ballHitStrengthSelector_segment = strength;
		
		final BallPositionView ballDrawing = (BallPositionView)this.findViewById(R.id.baseball);
		ballDrawing.setHitTypeStrengthResult(type, strength, 1);
		ballDrawing.invalidate();
	}
	
	/**
	 * Applies the chosen result. It adds pitches to the fielding team's totals, resets the count,
	 * records the batter's target base, either charges an out or puts the batter in onBase[0],
	 * starts the update record, and then routes to the next step.
	 */
	private void processAction()
	{
		// Intentional walks add no pitches.
		if(!this.playCode.equals("IW"))
		{
			// Walks add the balls still needed for four, all counted as balls: 1 pitch with 3
			// balls, 4 with none. Hit by pitch skips this branch and falls to the last one, where
			// isWalk still counts its single pitch as a ball.
			if(this.isWalk && !this.playCode.equals("HBP"))
			{
				this.incrementPitchCount(this.isWalk, 4 - balls);
			}
			else if(this.playCode.equals("DRTO") || this.playCode.equals("DRTS") || this.playCode.equals("DTRS") || this.playCode.equals("WPS"))
			{
				// Dropped-third and wild-pitch results add the strikes still needed for three, not
				// counted as balls; with 2 strikes that is 1 pitch.
				incrementPitchCount(this.isWalk, 3 - strikes);
			}
			else if(this.playCode.equals("Kc") || this.playCode.equals("Ks"))
			{
				// Strikeouts also add 3 minus strikes; 1 strike adds 2 pitches.
				incrementPitchCount(this.isWalk, 3 - strikes);
			}
			// anything else must be a ball in play or HBP
			else 
			{
				incrementPitchCount(this.isWalk, 1);
			}
		}
		
		// The count is zeroed before finishDialog returns it.
		this.strikes = 0;
		this.balls = 0;
		this.batterTargetBase = this.targetBase;
		
		if(this.isOut)
		{
			// onBase[0] holds the batter: -1 after an out, otherwise the zero-based lineup value.
			this.outs++;
			this.onBase[0] = -1;
		}
		else
		{
			this.onBase[0] = this.getCurrentBatterLineupPosition();
		}
		
		if(!this.playCode.equals("FC"))
        {
            this.needForceOutTouches = true;
        }
		
		this.startUpdate();
		
		// Order matters: a needed ball location comes first, even for outs. After that, outs go to
		// the sequence step, walks and hit by pitch set doWalk, and any other safe result logs its
		// event and finishes.
		if(this.needBallLanded)
		{
			this.onBallLandedStep(this.isOut);
		}
		else if (this.isOut)
		{	
				this.startSequenceStep();
		}
		else if (this.isWalk)
		{
			this.addUpdateEvent(this.playCode, this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "");
			doWalk = true;
			finishDialog();
		}
		else
		{
			this.addUpdateEvent(this.playCode, this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "");
			finishDialog();
		}
	}
	
	private void onStrikeoutLooking()
	{
		// A looking strikeout needs no location or sequence, so startSequenceStep logs "Kc" with
		// no detail.
		this.selectedOption("Kc", true, false, false);
	}
	
	private void onStrikeoutSwinging()
	{
		// Strength doubles as the strikeout detail: 0 swinging, 2 foul tip, 3 bunt foul.
		this.ballHitStrength = 0;
		
		this.selectedOption("Ks", true, false, false);
	}
	
	private void onStrikeoutFoulTip()
	{
		this.ballHitStrength = 2;
		
		this.selectedOption("Ks", true, false, false);
	}
	
	private void onStrikeoutBuntFoul()
	{
		this.ballHitStrength = 3;
		
		this.selectedOption("Ks", true, false, false);
	}
	
	private void onGroundOut()
	{
		// Presets the hit type so the location screen opens on grounder. These batted-ball outs
		// then ask for the fielding sequence.
		this.ballHitType = 0;
		
		this.selectedOption("G", true, true, true);
	}
	
	private void onFlyOut()
	{
		this.ballHitType = 3;
		
		this.selectedOption("FO", true, true, true);
	}
	
	private void onLineDriveOut()
	{
		this.ballHitType = 1;
		
		this.selectedOption("LD", true, true, true);
	}
	
	private void onBuntOut()
	{
		this.ballHitStrength = 0;
		this.ballHitType = 0;
		
		this.selectedOption("BTO", true, true, true);
	}
	
	private void onSacrificeFly()
	{
		this.ballHitType = 3;
		
		this.selectedOption("SF", true, true, true);
	}
	
	private void onSacrificeBunt()
	{
		this.ballHitStrength = 0;
		this.ballHitType = 0;
		
		// The sacrifice bunt is an out that still puts target base 1 in its event.
		this.targetBase = 1;
		
		this.selectedOption("SACBT", true, true, true);
	}
	
	private void onInfieldFly()
	{
		this.ballHitType = 3;
		
		this.selectedOption("IF", true, true, true);
	}
	
	private void onHitByBall()
	{
		// This out and the ones that follow need neither location nor sequence, so
		// startSequenceStep logs the code at once and finishes.
		this.selectedOption("HBB", true, false, false);
	}
	
	private void onDroppedThirdOut()
	{
		// A dropped third strike out skips the location screen but asks for the fielders who made
		// the play.
		this.selectedOption("DRTO", true, false, true);
	}
	
	private void onRunnerInterferenceOut()
	{
		// Runner interference asks for a location and then for the interfering player.
		this.selectedOption("RI", true, true, true);
	}
	
	private void onLeftBasePathOut()
	{
		this.selectedOption("LBP", true, false, false);
	}
	
	private void onTooManyHomerunsOut()
	{
		this.selectedOption("XHR", true, false, false);
	}
	
	private void onOffensiveInterferenceOut()
	{
		this.selectedOption("OFFINT", true, false, false);
	}
	
	private void onFanInterferenceOut()
	{
		this.selectedOption("FANINT", true, false, false);
	}
	
	private void onThrownBatOut()
	{
		this.selectedOption("THRBAT", true, false, false);
	}
	
	private void onOtherOut()
	{
		this.selectedOption("BOTHEROUT", true, false, false);
	}
	
	private void outofBoxOutButton()
	{
		this.selectedOption("OUTOFBOX", true, false, false);
	}
	
	private void outofOrderOutButton()
	{
		this.selectedOption("OUTOFORDER", true, false, false);
	}
	
	private void onWalk()
	{
		this.targetBase = 1;
		// isWalk sends the play down processAction's walk branch: the pitches count as balls and
		// doWalk is returned.
		this.isWalk = true;
		
		this.selectedOption("BB", false, false, false);
	}
	
	private void onIntentionalWalk()
	{
		this.targetBase = 1;
		this.isWalk = true;
		
		// Takes the same walk branch but adds no pitches.
		this.selectedOption("IW", false, false, false);
	}
	
	private void onSingle()
	{
		this.targetBase = 1;
		
		this.selectedOption("1B", false, true, false);
	}
	
	private void onDouble()
	{
		this.targetBase = 2;
		
		this.selectedOption("2B", false, true, false);
	}
	private void onSingleWithError()
	{
		this.targetBase = 2;
		// Records target base 2; after the location screen it goes to onErrorStep to name the
		// fielder charged.
		this.hasPlayerError = true;
		
		this.selectedOption("1BWE", false, true, false);
	}
	
	private void onDoubleWithError()
	{
		this.targetBase = 3;
		this.hasPlayerError = true;
		
		this.selectedOption("2BWE", false, true, false);
	}
	
	private void onTriple()
	{
		this.targetBase = 3;
		
		this.selectedOption("3B", false, true, false);
	}
	
	private void onHomerun()
	{
		// Home runs preset fly ball for the location screen.
		ballHitType = 3;
		
		this.targetBase = 4;
		
		this.selectedOption("HR", false, true, false);
	}
	
	private void onInParkHomerun()
	{
		this.targetBase = 4;
		
		this.selectedOption("IPHR", false, true, false);
	}
	
	private void onBuntSafe()
	{
		this.ballHitStrength = 0;
		this.ballHitType = 0;
		
		this.targetBase = 1;
		
		this.selectedOption("BT", false, true, false);
	}
	
	private void onErrorSafe()
	{
		this.targetBase = 1;
		this.hasPlayerError = true;
		
		this.selectedOption("E", false, true, false);
	}
	
	private void onHitByPitch()
	{
		this.targetBase = 1;
		// Hit by pitch takes the walk branch for doWalk but adds only one pitch, counted as a
		// ball.
		this.isWalk = true;
		
		this.selectedOption("HBP", false, false, false);
	}
	
	private void onDroppedThirdSafe()
	{
		// This result and the next two skip location and sequence; processAction logs the code and
		// finishes.
		this.targetBase = 1;
		
		this.selectedOption("DRTS", false, false, false);
	}
	
	private void onWildPitchSafe()
	{
		this.targetBase = 1;
		
		this.selectedOption("WPS", false, false, false);
	}
	
	private void onCatcherInterferenceSafe()
	{
		this.targetBase = 1;
		
		this.selectedOption("CI", false, false, false);
	}
	
	private void onFieldersChoiceSafe()
	{
		// A fielder's choice asks for both a location and the fielding sequence.
		this.ballHitType = 0;
		this.targetBase = 1;
		
		this.selectedOption("FC", false, true, true);
	}
	
	private void onGroundRuleDoubleSafe()
	{
		this.targetBase = 2;
		
		this.selectedOption("GRD", false, true, false);
	}
	
	private void onSacBuntSafe()
	{
		this.targetBase = 1;
		this.ballHitStrength = 0;
		this.ballHitType = 0;
		
		this.selectedOption("SACBTS", false, true, false);
	}

	private void onSacBuntWithErrorSafe()
	{
		this.hasPlayerError = true;
		this.targetBase = 1;
		this.ballHitStrength = 0;
		this.ballHitType = 0;
		
		this.selectedOption("SACBTSE", false, true, false);
	}
	
	private void onSacFlySafe()
	{
		// Sets hasPlayerError, so after the location screen the error step asks which fielder
		// erred, and errFieldingAction is filled for this code.
		this.hasPlayerError = true;
		this.targetBase = 1;
		this.ballHitType = 3;
		
		this.selectedOption("SFE", false, true, false);
	}
	
		
	//--------------------------------------------------
	// Safe/Out Options View
	//--------------------------------------------------
	
	private void updateOutSafeButtons()
	{
		// When the activity is launched to assign an error, the panels are skipped and the error
		// step opens instead; a radio click repeats this redirect.
		final Bundle extras = this.getIntent().getExtras();
		if(extras.getBoolean("getAssignedError"))
		{
			this.getAssignedError();
			return;				
		}
		else if (!this.editMode)
		{
			// A strikeout launch cannot use quick outs.
			this.setEnabled(R.id.optionQuick, !this.currentPlayStrikeout);
		}
		
		// At most one panel is shown: the selected option, with out and safe split by the
		// strikeout flag.
		final int outSafeSelector = this.getSelectedRadioButton(R.id.groupOutSafeQuick);
		
		final boolean normalOut = (outSafeSelector == R.id.optionOut) && !this.currentPlayStrikeout;
		final boolean strikeOut = (outSafeSelector == R.id.optionOut) && this.currentPlayStrikeout;
		final boolean normalSafe = (outSafeSelector == R.id.optionSafe) && !this.currentPlayStrikeout;
		final boolean strikeSafe = (outSafeSelector == R.id.optionSafe) && this.currentPlayStrikeout;
		final boolean quickStats = outSafeSelector == R.id.optionQuick;
		
		this.setViewVisibility(R.id.safeOutQuickChoices, quickStats ? View.VISIBLE : View.INVISIBLE);
		this.setViewVisibility(R.id.safeOutSafeChoices, normalSafe ? View.VISIBLE : View.INVISIBLE);
		this.setViewVisibility(R.id.safeOutSafeChoicesStrikeout, strikeSafe ? View.VISIBLE : View.INVISIBLE);
		this.setViewVisibility(R.id.safeOutOutChoices, normalOut ? View.VISIBLE : View.INVISIBLE);
		this.setViewVisibility(R.id.safeOutOutChoicesStrikeout, strikeOut ? View.VISIBLE : View.INVISIBLE);
		
		// Each safe button is hidden when its base bit is clear in allowedTargetMask. With mask 3
		// (first and second), triple and both home runs are hidden, while single, double and
		// ground-rule double stay.
		this.setHidden(R.id.batterSafeDroppedThirdButton, (allowedTargetMask & 1) == 0);
		this.setHidden(R.id.batterSafeWildPitchButton, (allowedTargetMask & 1) == 0);
		
		this.setHidden(R.id.btnSafeDropped3rdStrike, (allowedTargetMask & 1) == 0);
		this.setHidden(R.id.btnSafeWildPitch3rdStrike, (allowedTargetMask & 1) == 0);
		this.setHidden(R.id.btnSafeBaseOnBalls, (allowedTargetMask & 1) == 0);
		this.setHidden(R.id.btnSafeIntentionalWalk, (allowedTargetMask & 1) == 0);
		this.setHidden(R.id.btnSafeHitSingle, (allowedTargetMask & 1) == 0);
		this.setHidden(R.id.btnSafeHitDouble, (allowedTargetMask & 2) == 0);
		this.setHidden(R.id.btnSafeHitTriple, (allowedTargetMask & 4) == 0);
		this.setHidden(R.id.btnSafeHomerun, (allowedTargetMask & 8) == 0);
		this.setHidden(R.id.btnSafeInParkHomerun, (allowedTargetMask & 8) == 0);
		this.setHidden(R.id.btnSafeBunt, (allowedTargetMask & 1) == 0);
		this.setHidden(R.id.btnSafeHitByPitch, (allowedTargetMask & 1) == 0);
		this.setHidden(R.id.btnSafeError, (allowedTargetMask & 1) == 0);
		this.setHidden(R.id.btnSafeFieldersChoice, (allowedTargetMask & 1) == 0);

		// Hits with error and homeruns are only restricted when editing a play
		if (this.editMode)
		{
			// A hit with error needs the next base up: single with error tests bit 2 and double
			// with error bit 4, matching their target bases 2 and 3.
			this.setHidden(R.id.btnSafeHitSingleWithError, (allowedTargetMask & 2) == 0);
			this.setHidden(R.id.btnSafeHitDoubleWithError, (allowedTargetMask & 4) == 0);
			this.setGone(R.id.btnSafeHomerun, (allowedTargetMask & 8) == 0);
			this.setGone(R.id.btnSafeInParkHomerun, (allowedTargetMask & 8) == 0);
		}
		
		this.setHidden(R.id.batterSafeSacBuntButton, (allowedTargetMask & 1) == 0);
		this.setHidden(R.id.batterSafeSacBuntWithErrorButton, (allowedTargetMask & 1) == 0);
		this.setHidden(R.id.batterSafeSacFlyButton, (allowedTargetMask & 1) == 0);
		this.setHidden(R.id.batterSafeCatcherInterferenceButton, (allowedTargetMask & 1) == 0);
		this.setHidden(R.id.batterSafeGroundRuleDoubleButton, (allowedTargetMask & 2) == 0);
	}
	
	/**
	 * Sets the strikeout menu
	 */
	private void setOutSafeButtons(final boolean isStrikeout)
	{
		// The flag is stored before updateOutSafeButtons runs, because that method reads it.
		this.currentPlayStrikeout = isStrikeout;
		this.updateOutSafeButtons();
	}
	
	//--------------------------------------------------
	// Other Options View
	//--------------------------------------------------
	
	public void finishDialog()
	{
		// Returns the game state plus the play result to the caller with RESULT_OK and closes the
		// activity.
		final Bundle bundle = new Bundle();
		
		// Only a key goes into the Bundle; the caller must fetch the record through Utility under
		// "currentUpdateKey".
		bundle.putString("currentUpdateKey", Utility.storeObject(this.currentUpdate));
		bundle.putBoolean("assignedError", this.assignedError);
		bundle.putInt("batterTargetBase", this.batterTargetBase);
		
		bundle.putInt("onBase0", this.onBase[0]);
		bundle.putInt("onBase1", this.onBase[1]);
		bundle.putInt("onBase2", this.onBase[2]);
		bundle.putInt("onBase3", this.onBase[3]);
		bundle.putInt("inning", this.inning);
		bundle.putInt("balls", this.balls);
		bundle.putInt("strikes", this.strikes);
		bundle.putInt("outs", this.outs);
		bundle.putInt("homeScore", this.homeScore);
		bundle.putInt("visitorScore", this.visitorScore);
		bundle.putBoolean("topInning", this.topInning);
		
		bundle.putInt("batterHandedness", this.batterHandedness);
		bundle.putInt("pitcherHandedness", this.pitcherHandedness);
		bundle.putInt("storedPitchX", this.storedPitchX);
		bundle.putInt("storedPitchY", this.storedPitchY);
		bundle.putBoolean("doWalk", this.doWalk);
		bundle.putString("playCode",  this.playCode);
		bundle.putBoolean("isOut",  this.isOut());
		bundle.putString("errFieldingAction", this.errFieldingAction);
		bundle.putBoolean("hasHit", hasHit);
		
		final Intent intent = new Intent();
		intent.putExtras(bundle);
		
		setResult(RESULT_OK, intent);
		
		this.finish();
	}
	
	/**
	 * Applies a quick out before the play code is handled: one pitch that is not a ball, the count
	 * reset, one out, and the batter removed with target base 0. It then opens the location
	 * screen; handleQuickPlay logs the events after Next and adds the second out for double plays.
	 */
	private void onQuickButtonClicked()
	{
		this.incrementPitchCount(false, 1);
		this.strikes = 0;
		this.balls = 0;
		this.outs++;
		this.batterTargetBase = 0;
		this.onBase[0] = -1;
		
		this.startUpdate();
		
		this.quickPlayMode = true;
		
		this.ballHitType = 0;
		this.ballHitStrength = 1;
		
		this.onBallLandedStep(true);
	}
	
	private void onGroundOut63()
	{
		// Quick handlers only set the code, because handleQuickPlay reads playCode after the
		// location screen.
		this.playCode = "G63";
		this.onQuickButtonClicked();
	}

	private void onGroundOut53()
	{
		this.playCode = "G53";
		this.onQuickButtonClicked();
	}

	private void onGroundOut43()
	{
		this.playCode = "G43";
		this.onQuickButtonClicked();
	}

	private void onGroundOut13()
	{
		this.playCode = "G13";
		this.onQuickButtonClicked();
	}

	private void onGroundOut23()
	{
		this.playCode = "G23";
		this.onQuickButtonClicked();
	}

	private void onGroundOut31()
	{
		this.playCode = "G31";
		this.onQuickButtonClicked();
	}

	private void onDoublePlay643()
	{
		this.playCode = "DP643";
		this.onQuickButtonClicked();
	}

	private void onDoublePlay543()
	{
		this.playCode = "DP543";
		this.onQuickButtonClicked();
	}

	private void onDoublePlay463()
	{
		this.playCode = "DP463";
		this.onQuickButtonClicked();
	}

	private void onDoublePlay163()
	{
		this.playCode = "DP163";
		this.onQuickButtonClicked();
	}

	private void onDoublePlay36()
	{
		this.playCode = "DP36";
		this.onQuickButtonClicked();
	}

	private void onDoublePlay361()
	{
		this.playCode = "DP361";
		this.onQuickButtonClicked();
	}

	/**
	 * Ends an error step with the tapped position pos. An assigned error starts a fresh record and
	 * logs "AE"; a player error logs the play code with pos as detail.
	 */
	private void onClickErrorPosition(int pos)
	{
		if (assignedError)
		{
			this.startUpdate();			
			this.addUpdateEvent("AE", this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "" + pos);
			finishDialog();
		}
		else if(hasPlayerError)
		{
			if(this.playCode.equals("E") || this.playCode.equals("SACBTSE") || this.playCode.equals("SFE"))
			{
				// Only E, SACBTSE and SFE carry the position back in errFieldingAction.
				errFieldingAction = "" + pos;
			}
			this.addUpdateEvent(this.playCode, this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, "" + pos);

			this.finishDialog();			
		}
		else
		{
			if(this.playCode.equals("E") || this.playCode.equals("SACBTSE") || this.playCode.equals("SFE"))
			{
				errFieldingAction = "" + pos;
			}
			
			// Here the target names the value in onBase[targetBase] instead of the batter, so
			// targetBase must be 0 to 3 to stay inside the array.
			this.addUpdateEvent(this.playCode, this.onBase[this.targetBase] + 1 + ":" + this.batterTargetBase, "" + pos);
			this.finishDialog();
		}
	}
	
	private void clickedFielder(int pos)
	{
	    // A tap ends an error step at once. When a sequence is being built, including on the
	    // advanced error screen, the position is added to the label instead: taps 6, 4, 3 give
	    // "6-4-3".
	    if (!trackingAdvancedError && (runnerError || assignedError || hasPlayerError) )
	    {
	    	onClickErrorPosition(pos);
	    }
		else
		{
			TextView label = (TextView)findViewById(R.id.playSequenceLabel);
	    	
			
			if (label.getText().length() > 0)
			{
				label.setText(label.getText() + "-" + pos);
			}
			else
			{
				label.setText("" + pos);
			}
			
			// Undo is offered once at least one position is in the label.
			this.setHidden(R.id.undoPlaySequenceButton,  false);
		}
	}
	
	private void onClickPitcher()
	{
		this.clickedFielder(1);
	}
	
	private void onClickCatcher()
	{
		this.clickedFielder(2);
	}
	
	private void onClickFirstBase()
	{
		this.clickedFielder(3);
	}
	
	private void onClickSecondBase()
	{
		this.clickedFielder(4);
	}
	
	private void onClickThirdBase()
	{
		this.clickedFielder(5);
	}
	
	private void onClickShortStop()
	{
		this.clickedFielder(6);
	}
	
	private void onClickLeftField()
	{
		this.clickedFielder(7);
	}
	
	private void onClickCenterField()
	{
		this.clickedFielder(8);
	}
	
	private void onClickRightField()
	{
		this.clickedFielder(9);
	}
	
	private void onClickOtherField()
	{
		this.clickedFielder(10);
	}
	
	private void undoPlaySequence()
	{
		// Clears the whole sequence; taps cannot be removed one by one.
		setText(R.id.playSequenceLabel, "");
		this.setHidden(R.id.undoPlaySequenceButton, true);
	}
	
	private void onClickDoneSequence()
	{
		// Done writes the label as the event detail and finishes.
		TextView label = (TextView)findViewById(R.id.playSequenceLabel);
		
		if(this.trackingAdvancedError)
		{
			this.trackingAdvancedError = false;
	    	this.setGone(R.id.errorTypeView, true);
			this.setHidden(R.id.undoPlaySequenceButton, true);
			this.setHidden(R.id.instructions, true);
	        this.setHidden(R.id.doneSequenceButton, true);
	        this.setHidden(R.id.playSequenceLabel, true);
			
			int prevSelected = this.getSelectedRadioButton(R.id.groupErrorType);
			
			// Throwing adds ":1" and anything else ":0", so "6-3" with throwing becomes "6-3:1".
			int errorPos = (prevSelected == R.id.optionThrowing) ? 1 : 0;  
			
			// 1BWE and 2BWE log the same detail but return errFieldingAction empty.
			if(this.playCode.equals("E") || this.playCode.equals("SACBTSE") || this.playCode.equals("SFE"))
			{
				errFieldingAction = label.getText().toString() + ":" + errorPos;
			}
			this.addUpdateEvent(this.playCode, this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, label.getText().toString() + ":" + errorPos);			
			finishDialog();
		}
		else
		{
			this.addUpdateEvent(this.playCode, this.getCurrentBatterLineupPosition() + 1 + ":" + this.batterTargetBase, label.getText().toString());
			finishDialog();
		}
	}
	
	
	private void getAssignedError()
	{
		// Drops any passed record so that onClickErrorPosition starts a new one. With
		// assignedError set, onErrorStep takes the single-tap branch.
		currentUpdate = null;
		showFieldPositionView(true);
		
		assignedError = true;
		onErrorStep();
	}	
	
	/**
	 * Required by View.OnClickListener. The buttons use their own listeners, so nothing happens
	 * here.
	 */
	@Override
	public void onClick(View v) {
	}
}
