package com.cybero.iscore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cybero.iscore.activities.FtmBaseActivity;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.Utility;

public class RunnerActionView_HD extends FtmBaseActivity
{
	/**
	 * Intent extras kept for the whole activity; setOutSafeButtons reads "pinchRunnerHidden" from
	 * it on every call, so it must be assigned before that method first runs, which
	 * initializeButtons does.
	 */
	private Bundle m_bundle;
	/**
	 * The update record is fetched from Utility's object store by the key in "updateRecordKey" and
	 * is handed back in finishDialog under a freshly stored key. It may be null, in which case
	 * addUpdateEvent records nothing.
	 */
	private UpdateRecord currentUpdate;
	/**
	 * The handedness, count, score and inning fields below are read from the extras and written
	 * back unchanged by finishDialog; nothing in this class modifies them.
	 */
	private int batterHandedness;
	private int pitcherHandedness;
	private int inning;
	private int balls;
	private int strikes;
	private int outs;
	private int homeScore;
	private int visitorScore;
	private boolean topInning;
	/**
	 * The value at index 1 to 3 is the occupant of first to third, and -1 means the base is empty.
	 * Index 0 is copied in and out untouched. An occupant value plus one is written as the runner
	 * part of each base-advance string.
	 */
	private int onBase[] = new int[4];
    /**
     * Bit mask of bases the runner may reach: 1 first, 2 second, 4 third, 8 home. For example 6
     * enables only second and third; 0 forces the suggested status to out.
     */
    private int availableBases = 0;
    /**
     * Set only when the extras mark the dialog as locked; it then hides the pinch-runner button on
     * top of the other hiding rules in setOutSafeButtons.
     */
    private boolean isPinchRunnerHidden = false;
    
    // Gets set as a result of processing in this dialog    
	private int targetBase;
	/**
	 * Outcome code returned to the caller: 1 means an event was recorded, 2 means the run was not
	 * scored, 3 means courtesy runner and 4 means pinch runner, as assigned in processAction and
	 * the handlers.
	 */
	private int resultType;
	/**
	 * Play code of the chosen action. showConfirmation, processAction and the pickoff handlers set
	 * it, and onClickErrorPosition and onClickDoneSequence read it back when the later fielder
	 * taps arrive.
	 */
	private String playCode;
	/**
	 * A non-empty value on entry marks an earlier error on the play and enables the Same Error
	 * button. SE and CSERR overwrite it with the fielder or sequence that was charged.
	 */
	private String errFieldingAction = "";
	
    /**
     * Gates the "FOR" branch of processAction. In this class it is only ever cleared, in
     * initializeButtons and getRunnerPlaySequence, so "FOR" is handled by the final default
     * branch.
     */
    private boolean needForceOutTouches;
    /**
     * True while the dialog waits for the fielder tap that charges a runner error. clickedFielder
     * uses it to route taps, and onClickErrorPosition ignores taps while it is false.
     */
    private boolean runnerError;
    private boolean assignedError;
    /**
     * True while fielder taps build a play sequence for the pending playCode; onClickDoneSequence
     * records the event only when this flag or the advanced-error flag is set.
     */
    private boolean runnerPlaySequence;
    /**
     * When true, the pickoff-attempt, courtesy-runner and pinch-runner buttons are hidden by
     * setOutSafeButtons.
     */
    private boolean batterInitiated;
    /**
     * When true, a double play goes through the fielder-sequence view instead of being recorded at
     * once.
     */
    private boolean hasStrikeout = false;
    /**
     * Zero-based base index: 0 first, 1 second, 2 third, 3 home. It ends at -1 when every base
     * button is disabled.
     */
    private int suggestedBase; 
    
	Dialog m_dialog = null;
	/**
	 * Derived from errFieldingAction. It decides whether the Same Error button is shown beside the
	 * Error button or removed.
	 */
	private boolean existingError = false;
	
    /**
     * Derived from onBase at start-up. manOnSecond and manOnThird decide whether a steal of the
     * next base can be offered in quick mode.
     */
    private boolean manOnFirst = false;
	private boolean manOnSecond = false;
	private boolean manOnThird = false;

	/**
	 * Set in getRunnerError when the ADVANCED preference is on and the play is not DEFINT. Fielder
	 * taps then build a sequence, and the error type and out choice are appended to it when Done
	 * is pressed.
	 */
	private boolean trackingAdvancedRunnerError = false;
	/**
	 * Guards initializeButtons so the extras are read and the listeners are wired only once per
	 * activity instance.
	 */
	private boolean isInitialized = false;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.getWindow();
		
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout call below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final SharedPreferences prefs =
        	    PreferenceManager.getDefaultSharedPreferences(
        	            Utility.getContext());
        
        // Any stored skin other than DARK, compared without case, selects the light theme; a
        // missing value falls back to DARK.
        String sSkin = prefs.getString(AppDelegate.KEY_SKIN, "DARK");
        
		if(sSkin.equalsIgnoreCase("DARK"))
			this.setTheme(R.style.ThemeDark);
		else
			this.setTheme(R.style.ThemeLight);
		
		// setTheme is called before super.onCreate and setContentView so that the chosen theme
		// applies to the inflated layout.
		super.onCreate(savedInstanceState);

		Utility.log("about to call setContentView in RunnerActionView.onCreate()");
		
		setContentView(R.layout.runner_action_hd);
		
		// Display density is used to turn the fixed dp sizes below into pixels, with +0.5f
		// rounding to the nearest pixel.
		final float scale = Utility.getContext().getResources().getDisplayMetrics().density;
		
	    android.view.WindowManager.LayoutParams wl1= getWindow().getAttributes();
	    // The base width of 530 dp becomes, for example, 530 × 2.0 + 0.5 = 1060.5, truncated to
	    // 1060 px on a density-2.0 screen.
	    wl1.width = 530;
	    wl1.width = (int) (wl1.width * scale + 0.5f);
	    int iHeight = Utility.getContext().getResources().getDisplayMetrics().heightPixels;
		// h is the screen height in dp. For example, 1200 px at density 2.0 gives 600 dp.
		int h = (int) (iHeight/scale + 0.5f);
	    int iOrientation = Utility.getContext().getResources().getConfiguration().orientation;
		// In portrait the window height is set to 680 dp. In landscape on a screen shorter than
		// 680 dp, the width is widened to 940 dp instead and the height is left unchanged; with h
		// = 600 at density 2.0 that gives a width of 1880 px.
		if(iOrientation == Configuration.ORIENTATION_PORTRAIT)
		    wl1.height = (int) (680 * scale + 0.5f);
		else
			if(h < 680)
				wl1.width = (int) (940 * scale + 0.5f);
		    
	    
		// The modified layout parameters only take effect once they are handed back to the window.
		getWindow().setAttributes( (WindowManager.LayoutParams) wl1);
		

		// Button wiring needs the inflated layout, so it must follow setContentView.
		initializeButtons();
	}
	
  
	private void initializeButtons()
	{
		// A second call returns early, which keeps the stored update record from being fetched
		// again and the listeners from being attached twice.
		if(isInitialized == true)
			return;
		
		Utility.log("About to initialize buttons in RunnerActionView");
		isInitialized = true;

		hasStrikeout = false;
		
		Intent intent = getIntent();
		m_bundle = intent.getExtras();
		
		// The update record travels by key rather than inside the Bundle; the key is read from the
		// "updateRecordKey" extra.
		currentUpdate = (UpdateRecord)Utility.removeStoredObject(m_bundle.getString("updateRecordKey"));
		batterHandedness = m_bundle.getInt("batterHandedness");
		pitcherHandedness = m_bundle.getInt("pitcherHandedness");
		inning = m_bundle.getInt("inning");
		balls = m_bundle.getInt("balls");
		strikes = m_bundle.getInt("strikes");
		outs = m_bundle.getInt("outs");
		homeScore = m_bundle.getInt("homeScore");
		visitorScore = m_bundle.getInt("visitorScore");
		topInning = m_bundle.getBoolean("topInning");

		onBase[0] = m_bundle.getInt("onBase0");
		onBase[1] = m_bundle.getInt("onBase1");
		onBase[2] = m_bundle.getInt("onBase2");
		onBase[3] = m_bundle.getInt("onBase3");
		
		// A quick-play launch overrides the suggested status with 2 further down, so the quick
		// panel opens first.
		boolean quickPlay = m_bundle.getBoolean("quickplay");
		hasStrikeout = m_bundle.getBoolean("hasStrikeout");
		
		errFieldingAction = m_bundle.getString("errFieldingAction");
		// A null or empty errFieldingAction means there is no earlier error to reuse.
		existingError = errFieldingAction != null && errFieldingAction.length()>0;
        
		// A base counts as occupied when its onBase entry is anything other than -1.
		manOnFirst = (onBase[1] != -1);
		manOnSecond = (onBase[2] != -1);
		manOnThird = (onBase[3] != -1);

                assignedError = false;
               runnerError = false;
                runnerPlaySequence = false;
                needForceOutTouches = false;
				
				// The substitution instructions and the field view stay hidden until an action
				// that needs fielder taps reveals them.
				setHidden(R.id.instructionsSubs,true);
                setHidden(R.id.mainFieldView, true);
                
                batterInitiated = m_bundle.getBoolean("batterInitiated");
                availableBases = m_bundle.getInt("availableBases");
                
                // Suggested status codes: 0 out, 1 safe, 2 quick, as mapped to radio buttons when
                // the out/safe group is selected below.
                int suggestedStatus = m_bundle.getInt("suggestedStatus");
                
                // No base is available to advance to, so default to out
                if(availableBases == 0)
                {
                	suggestedStatus = 0;
                }

                // Each base button is enabled only when its bit is set in availableBases. For
                // example, a mask of 9 enables first and home only.
                setEnabled(R.id.optionFirst, (availableBases & 1) > 0);
                setEnabled(R.id.optionSecond, (availableBases & 2) > 0);
                setEnabled(R.id.optionThird, (availableBases & 4) > 0);
                setEnabled(R.id.optionHome, (availableBases & 8) > 0);
               
                
                targetBase = m_bundle.getInt("base");
                if(quickPlay)
                	suggestedStatus = 2;
                // Status 0 selects Out, 2 selects Quick, and any other value selects Safe;
                // quickPlay has already forced 2 by this point.
                selectRadioButton(R.id.groupOutSafe, suggestedStatus == 0 ? R.id.optionOut : (suggestedStatus == 2 ? R.id.optionQuick : R.id.optionSafe));
                
                // The suggested target is the current base plus the suggested advance, minus one,
                // giving an index. For example, base 1 with an advance of 2 gives 2, which is
                // third; anything above 3 is clamped to home.
                suggestedBase = m_bundle.getInt("base") + m_bundle.getInt("suggestedAdvance") - 1;
                if(suggestedBase > 3)
                {
                	suggestedBase = 3;
                }

                // These checks run in sequence, each stepping down one base when its button is
                // disabled. A suggestion of home with home and third disabled becomes 2, then 1,
                // and stops at second if second is enabled. With every base disabled it ends at
                // -1, and no base radio is selected.
                if(suggestedBase == 3)
                {
                	if(isEnabled(R.id.optionHome) == false)
                		suggestedBase--;
                }
                if(suggestedBase == 2)
                {
                	if(isEnabled(R.id.optionThird) == false)
                		suggestedBase--;                	
                }
                if(suggestedBase == 1)
                {
                	if(isEnabled(R.id.optionSecond) == false)
                		suggestedBase--;                	
                }
                if(suggestedBase == 0)
                {
                	if(isEnabled(R.id.optionFirst) == false)
                		suggestedBase--;                	
                }

                if(suggestedBase == 0)
                	selectRadioButton(R.id.groupSelectBase, R.id.optionFirst);
                if(suggestedBase == 1)
                	selectRadioButton(R.id.groupSelectBase, R.id.optionSecond);
                if(suggestedBase == 2)
                	selectRadioButton(R.id.groupSelectBase, R.id.optionThird);
                if(suggestedBase == 3)
                	selectRadioButton(R.id.groupSelectBase, R.id.optionHome);
                
                // The caller supplies the instruction text in the "msg" extra.
                setText(R.id.instructions, m_bundle.getString("msg"));
                // The error-detail radios get defaults of fielding error and no out, and their
                // rows are removed until getRunnerError shows them in advanced mode.
                selectRadioButton(R.id.groupErrorType, R.id.optionFielding);
                selectRadioButton(R.id.groupErrorOut, R.id.optionNo);
                setGone(R.id.errorOutView, true);
                setGone(R.id.errorTypeView, true);

                FieldFrameLayout ffl = (FieldFrameLayout)findViewById(R.id.frameField);
                // The registered listener does nothing, so resize notifications have no effect on
                // the field layout.
                ffl.SetOnResizeListener(orlResized);

                setFieldObjectPositions();
                
                // In locked mode only the suggested out/safe button stays enabled. The quick
                // button is not touched here, so with a suggested status of 2 both Out and Safe
                // end up disabled.
                if(m_bundle.getBoolean("locked"))
                {
                	setEnabled(R.id.optionOut, suggestedStatus == 0);
                	setEnabled(R.id.optionSafe, suggestedStatus == 1);
                	isPinchRunnerHidden = m_bundle.getBoolean("pinchRunnerHidden");
                }

                // Every out/safe/quick and base radio button calls setOutSafeButtons, so the
                // visible panel and the per-base buttons always follow the current selection.
                findViewById(R.id.optionOut).setOnClickListener(new View.OnClickListener()
                {
                	public void onClick(View v) { setOutSafeButtons(); }
                }); 
                findViewById(R.id.optionSafe).setOnClickListener(new View.OnClickListener()
                {
                	public void onClick(View v) { setOutSafeButtons(); }
                });
                findViewById(R.id.optionQuick).setOnClickListener(new View.OnClickListener()
                {
                	public void onClick(View v) { setOutSafeButtons(); }
                });
                findViewById(R.id.optionFirst).setOnClickListener(new View.OnClickListener()
                {
                	public void onClick(View v) { setOutSafeButtons(); }
                });
                findViewById(R.id.optionSecond).setOnClickListener(new View.OnClickListener()
                {
                	public void onClick(View v) { setOutSafeButtons(); }
                });
                findViewById(R.id.optionThird).setOnClickListener(new View.OnClickListener()
                {
                	public void onClick(View v) { setOutSafeButtons(); }
                });
                findViewById(R.id.optionHome).setOnClickListener(new View.OnClickListener()
                {
                	public void onClick(View v) { setOutSafeButtons(); }
                });
                 
         
        // The safe-panel buttons each call an onSafe handler, which either records the play at
        // once or passes it on to confirmation or to fielder selection.
        findViewById(R.id.btnAdvancedByBatter).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafeAdvancedByBatter(); }
        }); 
        findViewById(R.id.btnHeldUp).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafeHeldUp(); }
        }); 
        findViewById(R.id.btnStolenBase).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafeStolenBase(); }
        }); 
        findViewById(R.id.btnError).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafeError(); }
        }); 
        findViewById(R.id.btnSameError).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafeSameError(); }
        }); 
        findViewById(R.id.btnPassedBall).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafePassedBall(); }
        }); 
        findViewById(R.id.btnWildPitch).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafeWildPitch(); }
        }); 
        findViewById(R.id.btnDefensiveIndifference).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafeDefensiveIndifference(); }
        }); 
        findViewById(R.id.btnOnTheThrow).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafeOnTheThrow(); }
        }); 
        findViewById(R.id.btnPickoffAttempt).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafePickoffAttempt(); }
        }); 
        findViewById(R.id.btnBallOutOfPlay).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafeBallOutOfPlay(); }
        }); 
        findViewById(R.id.btnNotScored).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafeRunNotScored(); }
        }); 
        findViewById(R.id.btnPinchRunner).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafePinchRunner(); }
        }); 
        findViewById(R.id.btnCourtesyRunner).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafeCourtesyRunner(); }
        }); 
        findViewById(R.id.btnDefensiveInterference).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafeDefensiveInterference(); }
        }); 
        findViewById(R.id.btnCaughtStealingWithError).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onSafeCaughtStealingWithError(); }
        }); 


        // The out-panel buttons each pass a fixed play code to processAction.
        findViewById(R.id.btnOutCaughtStealing).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutCaughtStealing(); }
        }); 
        findViewById(R.id.btnOutPickedOff).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutPickedOff(); }
        }); 
        findViewById(R.id.btnOutTaggedOut).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutTaggedOut(); }
        }); 
        findViewById(R.id.btnOutForceOut).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutForceOut(); }
        }); 
        findViewById(R.id.btnOutDoublePlay).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutDoublePlay(); }
        }); 
        findViewById(R.id.btnOutTriplePlay).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutTriplePlay(); }
        }); 
        findViewById(R.id.btnOutRunnerInterference).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutInterference(); }
        });         
        findViewById(R.id.btnOutHitByBall).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutHitByBall(); }
        }); 
        findViewById(R.id.btnOutMissedBase).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutMissedBase(); }
        }); 
        findViewById(R.id.btnOutLeftBaseEarly).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutLeftBaseEarly(); }
        });         
        findViewById(R.id.btnOutLeftBasePath).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutLeftBasePath(); }
        }); 
        findViewById(R.id.btnOutOffensiveInterference).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutOffensiveInterference(); }
        });         
        findViewById(R.id.btnOutPassedRunner).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutPassedRunner(); }
        }); 
        findViewById(R.id.btnOutHesitation).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutHesitation(); }
        }); 
        findViewById(R.id.btnOutOther).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onOutOther(); }
        }); 
        // With an earlier error both error buttons are shown side by side at a reduced width;
        // without one, the Same Error button is removed from the layout.
        if(existingError)
        {
        	setViewWidth(findViewById(R.id.btnError), 89);
        	setViewWidth(findViewById(R.id.btnSameError), 89);
        }
        else
        	setGone(R.id.btnSameError, true);
        
        // Set the onClick for the field positions
        findViewById(R.id.btnFielder1).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onClickPitcher(); }
        }); 
        findViewById(R.id.btnFielder2).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onClickCatcher(); }
        }); 
        findViewById(R.id.btnFielder3).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onClickFirstBase(); }
        }); 
        findViewById(R.id.btnFielder4).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onClickSecondBase(); }
        }); 
        findViewById(R.id.btnFielder5).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onClickThirdBase(); }
        }); 
        findViewById(R.id.btnFielder6).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onClickShortStop(); }
        }); 
        findViewById(R.id.btnFielder7).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onClickLeftField(); }
        }); 
        findViewById(R.id.btnFielder8).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onClickCenterField(); }
        }); 
        findViewById(R.id.btnFielder9).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onClickRightField(); }
        }); 
        findViewById(R.id.btnFielder10).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onClickOtherField(); }
        }); 

    	// Quick-mode pickoff-attempt buttons record a PKA event and finish without leaving the
    	// runner's base; setOutSafeButtons shows only those for the current base.
    	findViewById(R.id.btnPickoffAttemptP1B).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffAttemptP1B(); }
        }); 
       	findViewById(R.id.btnPickoffAttemptC1B).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffAttemptC1B(); }
        }); 
       	findViewById(R.id.btnPickoffAttemptP2B).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffAttemptP2B(); }
        }); 
       	findViewById(R.id.btnPickoffAttemptC2B).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffAttemptC2B(); }
        }); 
       	findViewById(R.id.btnPickoffAttemptP3B).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffAttemptP3B(); }
        }); 
       	findViewById(R.id.btnPickoffAttemptC3B).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffAttemptC3B(); }
        }); 
       	findViewById(R.id.btnPickoffAttemptPSS).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffAttemptPSS(); }
        }); 
       	findViewById(R.id.btnPickoffAttemptCSS).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffAttemptCSS(); }
        }); 

       	// Quick-mode pickoff-out and caught-stealing buttons record the out directly and force the
       	// Out radio so the result reports isOut.
       	findViewById(R.id.btnPickoffP1B).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffP1B(); }
        }); 
       	findViewById(R.id.btnPickoffC1B).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffC1B(); }
        }); 
       	findViewById(R.id.btnPickoffP3B).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffP3B(); }
        }); 
       	findViewById(R.id.btnPickoffC3B).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffC3B(); }
        }); 
       	findViewById(R.id.btnPickoffP2B).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffP2B(); }
        });
       	findViewById(R.id.btnPickoffC2B).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffC2B(); }
        });
       	findViewById(R.id.btnCaughtStealingC2B).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onCaughtStealingC2B(); }
        });
       	findViewById(R.id.btnPickoffPSS).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffPSS(); }
        });
       	findViewById(R.id.btnPickoffCSS).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onPickoffCSS(); }
        });
       	findViewById(R.id.btnCaughtStealingCSS).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onCaughtStealingCSS(); }
        });
       	findViewById(R.id.btnCaughtStealingC3B).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onCaughtStealingC3B(); }
        });
       	findViewById(R.id.btnStoleNextBase).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onStoleNextBase(); }
        });
        // Undo and Done are used only in the fielder-sequence view.
        findViewById(R.id.undoPlaySequenceButton).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { undoPlaySequence(); }
        });
        findViewById(R.id.doneSequenceButton).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) { onClickDoneSequence(); }
        });
        
        // The initial call makes the panels match the selections preset above before the user
        // touches anything.
        setOutSafeButtons();
        Utility.log("Finished initializing buttons in RunnerActionView");
	}
	
    /**
     * Records an unsuccessful pitcher-to-first pickoff throw in which the runner stays on first.
     * With onBase[1] = 6 the event is "PKA", "7:1", "1-3", and the dialog finishes with resultType
     * 1.
     */
    private void onPickoffAttemptP1B()
    {
    	targetBase = 1;
   		playCode = "PKA";
   		addUpdateEvent("PKA", "" + (onBase[targetBase] + 1) + ":" + targetBase, "1-3"); 		
   		runnerPlaySequence = false;
   		resultType = 1;
   		finishDialog();
    	
    }
    /**
     * Same as the first-base attempt, but for second with the second baseman covering, so the
     * throw sequence is "1-4".
     */
    private void onPickoffAttemptP2B()
    {
    	targetBase = 2;
   		playCode = "PKA";
   		addUpdateEvent("PKA", "" + (onBase[targetBase] +1) + ":" + targetBase, "1-4"); 		
   		runnerPlaySequence = false;
   		resultType = 1;
   		finishDialog();
    	
    } 
    /**
     * A throw to second where the shortstop covers, so targetBase is still 2 but the sequence is
     * "1-6".
     */
    private void onPickoffAttemptPSS()
    {
    	targetBase = 2;
   		playCode = "PKA";
   		addUpdateEvent("PKA", "" + (onBase[targetBase] +1) + ":" + targetBase, "1-6"); 		
   		runnerPlaySequence = false;
   		resultType = 1;
   		finishDialog();
    	
    } 
    /**
     * Pickoff attempt at third with sequence "1-5"; the runner value is read from onBase[3].
     */
    private void onPickoffAttemptP3B()
    {
    	targetBase = 3;
   		playCode = "PKA";
   		addUpdateEvent("PKA", "" + (onBase[targetBase] +1) + ":" + targetBase, "1-5"); 		
   		runnerPlaySequence = false;
   		resultType = 1;
   		finishDialog();
    	
    } 
    /**
     * Catcher-initiated attempts use fielder 2 as the first number in the sequence, here "2-3" at
     * first.
     */
    private void onPickoffAttemptC1B()
    {
    	targetBase = 1;
   		playCode = "PKA";
   		addUpdateEvent("PKA", "" + (onBase[targetBase] +1) + ":" + targetBase, "2-3"); 		
   		runnerPlaySequence = false;
   		resultType = 1;
   		finishDialog();
    	
    } 
    private void onPickoffAttemptC2B()
    {
    	targetBase = 2;
   		playCode = "PKA";
   		addUpdateEvent("PKA", "" + (onBase[targetBase] +1) + ":" + targetBase, "2-4"); 		
   		runnerPlaySequence = false;
   		resultType = 1;
   		finishDialog();
    	
    } 
    private void onPickoffAttemptCSS()
    {
    	targetBase = 2;
   		playCode = "PKA";
   		addUpdateEvent("PKA", "" + (onBase[targetBase] +1) + ":" + targetBase, "2-6"); 		
   		runnerPlaySequence = false;
   		resultType = 1;
   		finishDialog();
    	
    } 
    private void onPickoffAttemptC3B()
    {
    	targetBase = 3;
   		playCode = "PKA";
   		addUpdateEvent("PKA", "" + (onBase[targetBase] +1) + ":" + targetBase, "2-5"); 		
   		runnerPlaySequence = false;
   		resultType = 1;
   		finishDialog();
    	
    } 

    /**
     * Unlike the attempts above, a successful pickoff selects the Out radio before finishing,
     * because finishDialog reads isOut from the radio group at that moment.
     */
    private void onPickoffP1B()
    {
    	targetBase = 1;
   		playCode = "PK";
   		addUpdateEvent("PK", "" + (onBase[targetBase] + 1) + ":" + targetBase, "1-3"); 		
   		runnerPlaySequence = false;
   		resultType = 1;
   		selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
   		finishDialog();
    	
    }
    private void onPickoffP2B()
    {
    	targetBase = 2;
   		playCode = "PK";
   		addUpdateEvent("PK", "" + (onBase[targetBase] +1) + ":" + targetBase, "1-4"); 		
   		runnerPlaySequence = false;
   		resultType = 1;
   		selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
   		finishDialog();
    	
    } 
    /**
     * Out at second where the pitcher's throw goes to the shortstop; the advance string still
     * names base 2, the runner's own base.
     */
    private void onPickoffPSS()
    {
    	targetBase = 2;
	    playCode = "PK";
	    addUpdateEvent("PK", "" + (onBase[targetBase] +1) + ":" + targetBase, "1-6"); 		
	    runnerPlaySequence = false;
	    resultType = 1;
	    selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
	    finishDialog();
    	
    } 

    private void onPickoffP3B()
    {
    	targetBase = 3;
	    playCode = "PK";
	    addUpdateEvent("PK", "" + (onBase[targetBase] +1) + ":" + targetBase, "1-5"); 		
	    runnerPlaySequence = false;
	    resultType = 1;
	    selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
	    finishDialog();
    	
    } 
    /**
     * Catcher pickoff outs follow the same pattern as the pitcher versions, with sequences
     * starting at 2.
     */
    private void onPickoffC1B()
    {
    	targetBase = 1;
	    playCode = "PK";
	    addUpdateEvent("PK", "" + (onBase[targetBase] +1) + ":" + targetBase, "2-3"); 		
	    runnerPlaySequence = false;
	    resultType = 1;
	    selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
	    finishDialog();
    	
    } 

    private void onPickoffC2B()
    {
    	targetBase = 2;
	    playCode = "PK";
	    addUpdateEvent("PK", "" + (onBase[targetBase] +1) + ":" + targetBase, "2-4"); 		
	    runnerPlaySequence = false;
	    resultType = 1;
	    selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
	    finishDialog();
    	
    } 

    private void onPickoffCSS()
    {
    	targetBase = 2;
	    playCode = "PK";
	    addUpdateEvent("PK", "" + (onBase[targetBase] +1) + ":" + targetBase, "2-6"); 		
	    runnerPlaySequence = false;
	    resultType = 1;
	    selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
	    finishDialog();
    	
    } 

    private void onPickoffC3B()
    {
    	targetBase = 3;
	    playCode = "PK";
	    addUpdateEvent("PK", "" + (onBase[targetBase] +1) + ":" + targetBase, "2-5"); 		
	    runnerPlaySequence = false;
	    resultType = 1;
	    selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
	    finishDialog();
    	
    } 

    /**
     * Caught stealing second after starting from first. targetBase is set to 1 so the runner value
     * comes from onBase[1], and the advance string names base 1, not the base the runner tried
     * for.
     */
    private void onCaughtStealingC2B()
    {
    	targetBase = 1;
	    playCode = "CS";
	    addUpdateEvent("CS", "" + (onBase[targetBase]+1) + ":" + targetBase, "2-4"); 		
	    runnerPlaySequence = false;
	    resultType = 1;
	    selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
	    finishDialog();
    	
    } 
    
    /**
     * Caught stealing second with the shortstop taking the catcher's throw; the runner again comes
     * from first.
     */
    private void onCaughtStealingCSS()
    {
    	targetBase = 1;
	    playCode = "CS";
	    addUpdateEvent("CS", "" + (onBase[targetBase]+1) + ":" + targetBase, "2-6"); 		
	    runnerPlaySequence = false;
	    resultType = 1;
	    selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
	    finishDialog();
    	
    } 

    /**
     * Caught stealing third, so the runner is taken from second (targetBase 2) and the throw goes
     * to fielder 5.
     */
    private void onCaughtStealingC3B()
    {
    	targetBase = 2;
	    playCode = "CS";
	    addUpdateEvent("CS", "" + (onBase[targetBase]+1) + ":" + targetBase, "2-5"); 		
	    runnerPlaySequence = false;
	    resultType = 1;
	    selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
	    finishDialog();
    	
    } 
    
    /**
     * Records a steal to the base after targetBase without changing targetBase, and selects the
     * matching base radio so the returned atBaseSelectedIndex agrees with it. For example,
     * targetBase 2 with onBase[2] = 3 gives "SB", "4:3", selects third, and returns index 2.
     */
    private void onStoleNextBase()
    {
	    playCode = "SB";
	    addUpdateEvent("SB", "" + (onBase[targetBase]+1) + ":" + (targetBase+1), ""); 		
	    runnerPlaySequence = false;
	    if (targetBase == 0)
	    	selectRadioButton(R.id.groupSelectBase, R.id.optionFirst);
	    if (targetBase == 1)
	    	selectRadioButton(R.id.groupSelectBase, R.id.optionSecond);
	    if (targetBase == 2)
	    	selectRadioButton(R.id.groupSelectBase, R.id.optionThird);
	    if (targetBase == 3)
	    	selectRadioButton(R.id.groupSelectBase, R.id.optionHome);
	    resultType = 1;
	    finishDialog();
    }


    /**
     * Recomputes the visible panel and the per-base buttons from the two radio groups and the
     * fields set at start-up; every radio click calls it again.
     */
    private void setOutSafeButtons()
    {
    	int outSafeID = getSelectedRadioButton(R.id.groupOutSafe);
    	int baseID = getSelectedRadioButton(R.id.groupSelectBase);
    	boolean isHomeRun = baseID == R.id.optionHome;

		
        // Exactly one of the three choice panels is visible, the one matching the out/safe/quick
        // radio; the other two are made invisible rather than removed, so they keep their layout
        // space.
        setViewVisibility(R.id.runnerSafeChoices, (outSafeID == R.id.optionSafe ? View.VISIBLE : View.INVISIBLE));
        setViewVisibility(R.id.runnerOutChoices, (outSafeID == R.id.optionOut ? View.VISIBLE : View.INVISIBLE));
        setViewVisibility(R.id.runnerQuickChoices, (outSafeID == R.id.optionQuick ? View.VISIBLE : View.INVISIBLE));
		
		setHidden(R.id.groupSelectBase, outSafeID == R.id.optionQuick);
		
		// A runner who is safe at home loses the runner row and the pickoff-attempt button. The
		// Not Scored button appears only when home is the selected base.
		setGone(R.id.runnerRow, isHomeRun && (outSafeID == R.id.optionSafe));
		setHidden(R.id.btnPickoffAttempt, batterInitiated || (isHomeRun && (outSafeID == R.id.optionSafe)));
		setHidden(R.id.btnCourtesyRunner, batterInitiated);

		setHidden(R.id.btnPinchRunner, batterInitiated || m_bundle.getBoolean("pinchRunnerHidden"));

		setHidden(R.id.btnNotScored, !isHomeRun);
		
		if(isPinchRunnerHidden)
    		setHidden(R.id.btnPinchRunner, true);
        
		// In quick mode only the buttons for the runner's current base remain. Base 1 keeps P1B,
		// C1B and the two caught-stealing-at-second buttons; base 2 keeps P2B, C2B, PSS, CSS, CS
		// at third and the pickoff attempts; base 3 keeps P3B and C3B.
		if (outSafeID == R.id.optionQuick)
		{
			setGone(R.id.btnPickoffAttemptP1B, targetBase != 1);
			setGone(R.id.btnPickoffAttemptC1B, targetBase != 1);
			setGone(R.id.btnPickoffAttemptP2B, targetBase != 2);
			setGone(R.id.btnPickoffAttemptC2B, targetBase != 2);
			setGone(R.id.btnPickoffAttemptP3B, targetBase != 3);
			setGone(R.id.btnPickoffAttemptC3B, targetBase != 3);
			setGone(R.id.btnPickoffAttemptPSS, targetBase != 2);
			setGone(R.id.btnPickoffAttemptCSS, targetBase != 2);
			
			setGone(R.id.btnPickoffP1B, targetBase != 1);
			setGone(R.id.btnPickoffC1B, targetBase != 1);
			setGone(R.id.btnPickoffP3B, targetBase != 3);
			setGone(R.id.btnPickoffC3B, targetBase != 3);
			setGone(R.id.btnPickoffP2B, targetBase != 2);
			setGone(R.id.btnPickoffC2B, targetBase != 2);
			setGone(R.id.btnCaughtStealingC2B, targetBase != 1);
			
			setGone(R.id.btnPickoffPSS, targetBase != 2);
			setGone(R.id.btnPickoffCSS, targetBase != 2);
			setGone(R.id.btnCaughtStealingCSS, targetBase != 1);
			setGone(R.id.btnCaughtStealingC3B, targetBase != 2);

			// Stealing is not offered when the next base is already occupied
			setGone(R.id.btnStoleNextBase, (targetBase == 1 && manOnSecond) || (targetBase == 2 && manOnThird));
		}
    }


	/**
	 * Stores the play before showing a Yes/No alert. Yes runs processAction with that play, while
	 * No only dismisses the alert and leaves this activity open on the same panel.
	 */
	protected void showConfirmation(String msg, String play)
    {
		playCode = play;

		new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(R.string.confirm_play)
        .setMessage(msg)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                
            	processAction(playCode);
                    }
                })
            .setNegativeButton(R.string.no, null)
            .show();   		
    }
	
	/**
	 * Dispatches a play code. Error plays wait for a fielder tap; sequence plays wait for taps and
	 * Done; substitutions and "not scored" finish with their own result types; everything else
	 * records an event with an empty sequence and finishes.
	 */
	private void processAction(String play)
	{
		playCode = play;
	
        // Error-type plays switch to the field view; the event is written later, by
        // onClickErrorPosition or onClickDoneSequence.
        if(play.equals("SE") || play.equals("CSERR") || play.equals("DEFINT"))
        {
            getRunnerError(play);
        }
        else if(play.equals("SSE"))
        {
   			// Same Error reuses the stored errFieldingAction as the sequence, but records the play
   			// under code "SE" rather than "SSE".
   			addUpdateEvent("SE", "" + (onBase[targetBase] + 1) + ":" + getSelectedBaseNumber(), "" + errFieldingAction);
   			resultType = 1;
   			finishDialog();
        	
        }
        else if(play.equals("CS") || play.equals("PK") || play.equals("TOR") || (play.equals("FOR") && needForceOutTouches) ||
        		(play.equals("DP") && hasStrikeout))
        {
            getRunnerPlaySequence(play);
        }
        else if(play.equals("HBBR") || play.equals("LBPR") || play.equals("RIR") || play.equals("PASSRUN"))
        {
            getRunnerPlaySequence(play);
        }
        else if (play.equals("PKA"))
        {
            // A pickoff attempt chosen from the safe panel collects the throw sequence in tap
            // order before it is recorded.
            getRunnerSafePlaySequence();        	
        }
        else if (play.equals("PINCH"))
        {
            // Substitutions record no event here; the caller receives only resultType and the
            // unchanged state.
            resultType = 4;
   			finishDialog();
        }
        else if (play.equals("COURTESY"))
        {
            resultType = 3;
   			finishDialog();
        }
        else if(play.equals("NOTSCORED"))
        {
            // This approach doesn't deal with first and second base with a quick-home play
        	if(targetBase<4)
        		onBase[targetBase] = -1;
            resultType = 2;
            finishDialog();
        }
        else
        {
   			// Default path. For example, "ADV" with onBase[1] = 2 and second selected records
   			// "ADV", "3:2", "" and finishes with resultType 1.
   			addUpdateEvent(play, "" + (onBase[targetBase] + 1) + ":" + getSelectedBaseNumber(), "");
   			resultType = 1;
   			finishDialog();
        	
        }
	}

    private boolean isOut()
    {
    	return (getSelectedRadioButton(R.id.groupOutSafe) == R.id.optionOut);
    }

    /**
     * Maps the selected base radio to 1 to 4 for first to home; with no base selected it returns
     * 0, so finishDialog reports an index of -1.
     */
    private int getSelectedBaseNumber()
    {
    	int btnID = getSelectedRadioButton(R.id.groupSelectBase);
    	if(btnID == R.id.optionFirst)
    		return 1;
    	else if(btnID == R.id.optionSecond)
    		return 2;
    	else if(btnID == R.id.optionThird)
    		return 3;
    	else if(btnID == R.id.optionHome)
    		return 4;
    	return 0;
    }

    // For the buttons that aren't advancing errors, we want to confirm with the user if they want to enter
    //   an error for a base that was already occupied.
    private boolean hasPotentialError()
    {
    	// Base numbers and targetBase share the same scale (1 is first), so equality means the
    	// selected base is the one the runner already holds.
    	return targetBase == getSelectedBaseNumber();
    }

	  private void onSafeAdvancedByBatter()
      {
          processAction("ADV");
      }

      private void onSafeError()
      {
          processAction("SE");
      }

      private void onSafeSameError()
      {
          processAction("SSE");
      }

      private void onSafeHeldUp()
      {
          processAction("HLD");
      }

      private void onSafeStolenBase()
      {
    	  // If the runner "stole" the base it already occupies, the scorer must confirm before
    	  // "SB" is processed.
    	  if(hasPotentialError())
    	  {
        		showConfirmation("You indicated the runner stole the same base that was already occupied. Is this what you wanted to do?", "SB");
    	  }
    	  else
    		  processAction("SB");
      }

      private void onSafeDefensiveIndifference()
      {
    	  if(hasPotentialError())
    	  {
        		showConfirmation("You indicated the runner advanced by defensive indifference to the same base that was already occupied. Is this what you wanted to do?", "DI");
    	  }
    	  else
    		  processAction("DI");
      }

      private void onSafeOnTheThrow()
      {
          processAction("OTT");
      }

      private void onSafeWildPitch()
      {
    	  if(hasPotentialError())
    	  {
        		showConfirmation("You indicated the runner advanced by wild pitch to the same base that was already occupied. Is this what you wanted to do?", "WP");
    	  }
    	  else
    		  processAction("WP");
      }

      private void onSafePassedBall()
      {
    	  if(hasPotentialError())
    	  {
        		showConfirmation("You indicated the runner advanced by pased ball to the same base that was already occupied. Is this what you wanted to do?", "PB");
    	  }
    	  else
    		  processAction("PB");
      }

      private void onSafeBallOutOfPlay()
      {
          processAction("OOP");
      }

      private void onSafePickoffAttempt()
      {
    	  // The opposite test from hasPotentialError: the confirmation appears when the selected
    	  // base differs from the runner's current base.
    	  if(targetBase != getSelectedBaseNumber())
    	  {
    		  showConfirmation("You indicated a pickoff attempt to a base that the runner did not occupy. Is this what you wanted to do?", "PKA");    		  
    	  }
    	  else
    		  processAction("PKA");
      }

      private void onSafePinchRunner()
      {
          processAction("PINCH");
      }

      private void onSafeCourtesyRunner()
      {
          processAction("COURTESY");
      }

      private void onSafeRunNotScored()
      {
          processAction("NOTSCORED");
      }

      private void onSafeDefensiveInterference()
      {
        	if(hasPotentialError())
        	{
        		showConfirmation("You indicated the runner advanced to the same base that was already occupied. Is this what you wanted to do?", "DEFINT");
        	}
        	else
        		processAction("DEFINT");
      }

      private void onSafeCaughtStealingWithError()
      {
        	if(hasPotentialError())
        	{
        		showConfirmation("You indicated the runner stole the same base that was already occupied. Is this what you wanted to do?", "CSERR");
        	}
        	else
        		processAction("CSERR");
      }


      private void onOutTaggedOut()
      {
          processAction("TOR");
      }

      private void onOutDoublePlay()
      {
          processAction("DP");
      }

      private void onOutTriplePlay()
      {
          processAction("TP");
      }

      private void onOutInterference()
      {
          processAction("RIR");
      }

      private void onOutHitByBall()
      {
          processAction("HBBR");
      }

      private void onOutCaughtStealing()
      {
          processAction("CS");
      }

      private void onOutPickedOff()
      {
          processAction("PK");
      }

      private void onOutMissedBase()
      {
          processAction("MISS");
      }

      private void onOutForceOut()
      {
          processAction("FOR");
      }

      private void onOutLeftBasePath()
      {
          processAction("LBPR");
      }

      private void onOutLeftBaseEarly()
      {
          processAction("LBER");
      }

      private void onOutOffensiveInterference()
      {
          processAction("ROFFINT");
      }
      
      private void onOutPassedRunner()
      {
          processAction("PASSRUN");
      }
      
      private void onOutHesitation()
      {
          processAction("HESITATE");
      }
      
      private void onOutOther()
      {
          processAction("ROTHEROUT");
      }

      /**
       * Prepares error entry. In advanced mode, fielder taps build a sequence and Done appends the
       * error type and out choice. In basic mode, a single fielder tap records the error at once.
       * DEFINT always uses basic mode.
       */
      private void getRunnerError(String play)
      {
		showFieldPositionView(true);
          trackingAdvancedRunnerError = false;
          final SharedPreferences prefs =
                  PreferenceManager.getDefaultSharedPreferences(
          	            Utility.getContext());

          if(prefs.getString(AppDelegate.KEY_ADVANCED, "BASIC").equalsIgnoreCase("ADVANCED") && !play.equals("DEFINT"))
          {
        	  trackingAdvancedRunnerError = true;
        	  setGone(R.id.errorTypeView, false);
        	  selectRadioButton(R.id.groupErrorType, R.id.optionFielding);
              // Caught stealing with an error removes the out question and presets it to Yes, so
              // the appended out flag becomes 1.
              if(play.equalsIgnoreCase("CSERR"))
              {
            	  setGone(R.id.errorOutView, true);
            	  selectRadioButton(R.id.groupErrorOut, R.id.optionYes);
              }
              else
              {
            	  setGone(R.id.errorOutView, false);
            	  selectRadioButton(R.id.groupErrorOut, R.id.optionNo);
            	  setText(R.id.errorOutLabel, getString(R.string.error_out));
              }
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
        	  setGone(R.id.errorOutView, true);
          	  setHidden(R.id.undoPlaySequenceButton, true);
		      setText(R.id.touchinstructions, getString(R.string.touch_player_cause_error));
		      setText(R.id.instructions, getString(R.string.touch_player_cause_error));
		      // Defensive interference shows obstruction wording in place of the error wording, in
		      // both instruction labels.
		      if(play.equals("DEFINT"))
		      {
		      	  setText(R.id.touchinstructions, getString(R.string.touch_player_caused_obstruction));
		          setText(R.id.instructions, getString(R.string.touch_player_caused_obstruction));
		      }

				  setHidden(R.id.instructions, false);
			      setHidden(R.id.doneSequenceButton, true);
     		    setHidden(R.id.playSequenceLabel, true);

          }
          
          setHidden(R.id.fieldPositionsView, false);
          
          // Positions are set now and again after 50 ms. The Handler is created on the UI thread,
          // so the second pass also runs there.
          setFieldObjectPositions();
          SetPositionsRetry spr = new SetPositionsRetry();
          Message m = new Message();
          spr.sendMessageDelayed(m, 50);
          // runnerError is set last; until then, fielder taps are treated as sequence entries by
          // clickedFielder.
          runnerError = true;
      }
      
      // Resize notifications are currently ignored
  	  FieldFrameOnResizeListener orlResized =
  			  new FieldFrameOnResizeListener() 
  	  	{
  		  public void OnResize(int id, int w, int h, int oldw, int oldh)
  		  {
          }
  	  };
      
  	  /**
  	   * Handler whose only job is to rerun setFieldObjectPositions when the delayed message from
  	   * getRunnerError arrives.
  	   */
  	  private class SetPositionsRetry extends Handler
	    {
	  	  @Override
	      public void handleMessage(Message msg)
	      {
	      		setFieldObjectPositions();

	      }
	    };
      

      /**
       * Picks the tap instructions for the play, clears any earlier sequence and enters sequence
       * mode. Taps are then collected until Done records them under the current playCode.
       */
      private void getRunnerPlaySequence(String play)
      {
          
          if (play.equals("HBBR"))
          {
				setText(R.id.touchinstructions, getString(R.string.touch_fielder_closest_hit_by_ball));
          }
          else if(play.equals("PASSRUN"))
          {
              setText(R.id.touchinstructions, getString(R.string.touch_fielder_closest_passed_runner));
          }
          else if (play.equals("LBPR"))
          {
        	   setText(R.id.touchinstructions, getString(R.string.touch_fielder_runner_avoided));
          }
          else if (play.equals("RIR"))
          {
        	   setText(R.id.touchinstructions, getString(R.string.touch_fielder_interfered));
          }
          else
          {
        	   setText(R.id.touchinstructions, getString(R.string.touch_fielder_handled_ball));
          }
          setText(R.id.playSequenceLabel, "");
          showFieldPositionView(true);
          runnerPlaySequence = true;
          needForceOutTouches = false;
      }
      
      /**
       * The parameter is not read; every call hides the button panels and shows the fielder-touch
       * view.
       */
      private void showFieldPositionView(boolean show)
      {
          setHidden(R.id.touchesView, false);
          setHidden(R.id.buttonsView, true);        	  
      }
      /**
       * Like getRunnerPlaySequence but for the safe pickoff attempt: it also reveals the Done
       * button and instructions and uses the in-order wording.
       */
      private void getRunnerSafePlaySequence()
      {
		setHidden(R.id.undoPlaySequenceButton, true);
          setText(R.id.touchinstructions, getString(R.string.touch_fielder_handled_ball_in_order));
        		setHidden(R.id.touchinstructions, false);
        		setHidden(R.id.doneSequenceButton, false);
          setText(R.id.playSequenceLabel, "");
          showFieldPositionView(true);
          runnerPlaySequence = true;
      }

      // Fill values in from your dialog, bundle them, and then exit the dialog
      private void finishDialog()
      {
    	  Bundle mbResult = new Bundle();
    	  // The update record goes back through the object store, and the caller receives the new
    	  // key in place of the object.
    	  mbResult.putString("currentUpdateKey", Utility.storeObject(currentUpdate));
    	  mbResult.putBoolean("assignedError", assignedError);
    	  mbResult.putInt("targetBase", targetBase);
    	  mbResult.putInt("onBase0", onBase[0]);
    	  mbResult.putInt("onBase1", onBase[1]);
    	  mbResult.putInt("onBase2", onBase[2]);
    	  mbResult.putInt("onBase3", onBase[3]);

    	  mbResult.putInt("inning", inning);
    	  mbResult.putInt("balls", balls);
    	  mbResult.putInt("strikes", strikes);
    	  mbResult.putInt("outs", outs);
    	  mbResult.putInt("homeScore", homeScore);
    	  mbResult.putInt("visitorScore", visitorScore);
    	  mbResult.putBoolean("topInning", topInning);

    	  mbResult.putInt("batterHandedness", batterHandedness);
    	  mbResult.putInt("pitcherHandedness", pitcherHandedness);

    	  mbResult.putInt("resultType", resultType);
    	  // A 1-to-4 base number becomes a 0-to-3 index, for example home gives 3. With no base
    	  // selected the value is -1.
    	  mbResult.putInt("atBaseSelectedIndex", getSelectedBaseNumber()-1);
    	  mbResult.putBoolean("isOut", isOut());
    	  mbResult.putBoolean("batterInitiated", batterInitiated);
    	  
    	  mbResult.putString("playCode", playCode);
    	  mbResult.putString("errFieldingAction", errFieldingAction);
    	  Intent mIntent = new Intent();
    	  mIntent.putExtras(mbResult);
    	   
    	  // RESULT_OK is set before finish so the caller receives these extras.
    	  setResult(RESULT_OK, mIntent);
    	        
    	  finish();

      }
      
      
      private void addUpdateEvent(String playCode, String baseAdvance, String sequence)
      {
    	  // A null record means the event is dropped, while the caller still gets the result.
    	  if (currentUpdate == null)
    		  return;
    	  currentUpdate.addEvent(playCode, baseAdvance, sequence);
      }

      private void undoPlaySequence()
      {
      		// Undo clears the whole sequence, not just the last tap.
      		setText(R.id.playSequenceLabel, "");
    		setHidden(R.id.undoPlaySequenceButton, true);
      }

      private void onClickErrorPosition(int field)
      {
          // Only acts in basic error mode. For "SE" and "CSERR" the fielder number becomes
          // errFieldingAction, while "DEFINT" leaves it unchanged. For example, SE with onBase[1]
          // = 0, second selected and fielder 6 records "SE", "1:2", "6".
          if (runnerError)
          {
              if(playCode.equalsIgnoreCase("SE") || playCode.equalsIgnoreCase("CSERR"))
                  errFieldingAction = "" + field;
              addUpdateEvent(playCode, "" + (onBase[targetBase] +1) + ":" + getSelectedBaseNumber(), field + ""); 		
              runnerError = false;
              resultType = 1;
              finishDialog();
          }    	
      }
      
       private void clickedFielder(int number)
       {
           // In sequence or advanced-error mode taps are appended with hyphens, so tapping 6, 4
           // and 3 builds "6-4-3". In basic error mode the first tap records the error and
           // finishes at once.
           if (trackingAdvancedRunnerError || !runnerError)
           {
               TextView tv = (TextView)findViewById(R.id.playSequenceLabel);
               if(tv.getText().length() > 0)
                   tv.setText(tv.getText() + "-" + number); 
               else
               	tv.setText("" + number);
         		setHidden(R.id.undoPlaySequenceButton, false);
               
           }
           else
               onClickErrorPosition(number);
       }
       
       private void onClickPitcher()
       {
           clickedFielder(1);
       }

       private void onClickCatcher()
       {
           clickedFielder(2);
       }

       private void onClickFirstBase()
       {
           clickedFielder(3);
       }

       private void onClickSecondBase()
       {
           clickedFielder(4);
       }

       private void onClickThirdBase()
       {
           clickedFielder(5);
       }

       private void onClickShortStop()
       {
           clickedFielder(6);
       }

       private void onClickLeftField()
       {
           clickedFielder(7);
       }

       private void onClickCenterField()
       {
           clickedFielder(8);
       }

       private void onClickRightField()
       {
           clickedFielder(9);
       }

       private void onClickOtherField()
       {
           clickedFielder(10);
       }


       private void onClickDoneSequence()
       {
           // Done appends the error type (1 throwing, 0 otherwise) and the caused-out flag in
           // advanced-error mode, giving for example "5-3:0:0", or records the plain sequence in
           // play-sequence mode. With neither mode active, it finishes without adding an event and
           // keeps the current resultType.
           TextView tv = (TextView)findViewById(R.id.playSequenceLabel);
           
           if (trackingAdvancedRunnerError)
           {
	              trackingAdvancedRunnerError = false;
	              
	      		  setGone(R.id.errorTypeView, true);
	        	  setGone(R.id.errorOutView, true);
	        	  
	        	  setHidden(R.id.undoPlaySequenceButton, true);
	              
		      	  setHidden(R.id.instructions, true);
				  setHidden(R.id.doneSequenceButton, true);
	     		  setHidden(R.id.playSequenceLabel, true);

				  int iErrorType = 0;
	              if (getSelectedRadioButton(R.id.groupErrorType) == R.id. optionThrowing)
	                  iErrorType = 1;
	              int iCausedOut = 0;
	              if (getSelectedRadioButton(R.id.groupErrorOut) == R.id. optionYes)
	                  iCausedOut = 1;
		              // For Advanced errors we don't know the fielder assisting until we ask
	              if(playCode.equalsIgnoreCase("SE") || playCode.equalsIgnoreCase("CSERR"))
	            	  errFieldingAction = tv.getText().toString() + ":" + iErrorType + ":" + iCausedOut;
	              addUpdateEvent(playCode, "" + (onBase[targetBase] +1) + ":" + getSelectedBaseNumber(), tv.getText().toString() + ":" + iErrorType + ":" + iCausedOut);
	              resultType = 1;
	           
	           }
           else if(runnerPlaySequence)
           {
	              // The sequence label text is recorded exactly as built by clickedFielder, and it
	              // may be empty if Done is pressed before any tap.
	              addUpdateEvent(playCode, "" + (onBase[targetBase] +1) + ":" + getSelectedBaseNumber(), tv.getText().toString());
	              runnerPlaySequence = false;
	              resultType = 1;
           }
	         finishDialog();
       		}
       
    	
}
