/*
 * Drives a dialog in which the scorer records what happened to one runner: safe, out, or a quick
 * pickoff or caught-stealing entry, plus the base reached and, for some plays, the fielders
 * involved. Setup pulls game state and an UpdateRecord out of the incoming Bundle, sets the radio
 * groups and wires every button. setOutSafeButtons then keeps the visible panels in step with the
 * chosen out/safe/quick option and base. Each play button routes a code through processAction,
 * which either records an event on the UpdateRecord and closes at once, or switches to a field
 * diagram where fielder touches build a sequence that onClickErrorPosition or onClickDoneSequence
 * records. Every path ends in finishDialog, which packs the state and the UpdateRecord into a
 * Bundle for dismiss.
 */
package com.cybero.iscore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cybero.iscore.activities.FtmBaseDialogController;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.Utility;

public class RunnerActionView extends FtmBaseDialogController {

	/**
	 * Taken out of Utility's object store during setup and put back into it by finishDialog;
	 * addUpdateEvent writes the play events into it.
	 */
	private UpdateRecord currentUpdate;
	/**
	 * Runner value per slot, read from onBase0..onBase3. -1 marks an empty slot, as the
	 * manOnFirst/Second/Third tests show, and slots 1 to 3 back those flags. Event descriptions
	 * use the slot value plus one.
	 */
	private int onBase[] = new int[4];
	/**
	 * targetBase is the slot of the runner this dialog is about, from the "base" key; the pickoff
	 * and caught-stealing buttons overwrite it. suggestedBase is the 0-based index (0 first to 3
	 * home) of the base button selected during setup, or -1 when no base button is enabled.
	 */
	private int targetBase,suggestedBase;
	/**
	 * Code of the play being recorded; set by processAction, showConfirmation and the quick
	 * buttons, then read by the touch handlers and returned as "playCode".
	 */
	private String playCode;
    /**
     * Returned as "resultType": 1 means an event was recorded, 2 runner left on base, 3 courtesy
     * runner, 4 pinch runner. It stays 0 if onClickDoneSequence finishes with nothing pending.
     */
    private int resultType;
    /**
     * Game state copied from the bundle during setup and handed back unchanged by finishDialog.
     */
    private int inning, balls, strikes, outs, homeScore, visitorScore, batterHandedness, pitcherHandedness;
    private boolean topInning;
    Dialog m_dialog;
    private Bundle m_bundle;

    public RunnerActionView() {
    }

    /**
     * Setup runs here, so the bundle must already carry every key that initializeButtons reads.
     */
    public RunnerActionView(Dialog controller, Bundle bundle) {
		super(controller);
		m_dialog = controller;
		m_bundle = bundle;
		initializeButtons();
	}

	/**
	 * Set from the bundle only when the dialog is locked; setOutSafeButtons hides the pinch-runner
	 * button while it is true.
	 */
	private boolean isPinchRunnerHidden = false;

	/**
	 * Calling this repeatedly is harmless, because initializeButtons returns at once after its
	 * first run.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		initializeButtons();
	}

	/**
	 * Recover the state information that we need to manage from the message
	 * that created us.
	 */
	private void initializeButtons() {

        // Guards against removing the stored UpdateRecord a second time and against adding every
        // listener twice.
        if (isInitialized) {
            return;
        }
        Utility.log("About to initialize buttons in RunnerActionView");
        isInitialized = true;
		this.hasStrikeout = false;
		// All later reads come from the bundle given to the constructor; a missing int key reads
		// as 0 and a missing boolean as false.
		Bundle stateData = m_bundle;

		String currentUpdateKey = stateData.getString("updateRecordKey");
		// removeStoredObject takes the record out of the store, so it cannot be fetched again by
		// this key. finishDialog stores it again under a new key.
		currentUpdate = (UpdateRecord) Utility.removeStoredObject(currentUpdateKey);

        batterHandedness = stateData.getInt("batterHandedness");
        pitcherHandedness = stateData.getInt("pitcherHandedness");

        inning = stateData.getInt("inning");
        balls = stateData.getInt("balls");
        strikes = stateData.getInt("strikes");
        outs = stateData.getInt("outs");
        homeScore = stateData.getInt("homeScore");
        visitorScore = stateData.getInt("visitorScore");
        topInning = stateData.getBoolean("topInning");

        onBase[0] = stateData.getInt("onBase0");
        onBase[1] = stateData.getInt("onBase1");
        onBase[2] = stateData.getInt("onBase2");
        onBase[3] = stateData.getInt("onBase3");

        boolean quickPlay = stateData.getBoolean("quickplay");
		hasStrikeout = stateData.getBoolean("hasStrikeout");
		errFieldingAction = stateData.getString("errFieldingAction");
		// A non-empty fielding string from an earlier error is what makes the same-error button
		// available; null or "" leaves it hidden.
		existingError = errFieldingAction != null && errFieldingAction.length() > 0;

		// Slot 0 is not checked here; slots 1 to 3 map to first, second and third.
		manOnFirst = onBase[1] != -1;
		manOnSecond = onBase[2] != -1;
		manOnThird = onBase[3] != -1;

		assignedError = false;
		runnerError = false;
		runnerPlaySequence = false;
		needForceOutTouches = false;

		// The substitution instructions and the main field view start hidden; only the touch views
		// are revealed later.
		setHidden(R.id.instructionsSubs, true);
		setHidden(R.id.mainFieldView, true);

		// Batter-initiated plays hide the pickoff attempt, courtesy and pinch-runner buttons in
		// setOutSafeButtons.
		batterInitiated = stateData.getBoolean("batterInitiated");

		// Bit mask of bases the runner may reach: 1 first, 2 second, 4 third, 8 home. For example,
		// 12 enables only third and home. With 0 nothing is reachable, so the suggestion is forced
		// to out.
		availableBases = stateData.getInt("availableBases");
		int suggestedStatus = stateData.getInt("suggestedStatus");
		if (availableBases == 0) {
			suggestedStatus = 0; /* Out */
		}

		setEnabled(R.id.optionFirst, (availableBases & 1) > 0);
		setEnabled(R.id.optionSecond, (availableBases & 2) > 0);
		setEnabled(R.id.optionThird, (availableBases & 4) > 0);
		setEnabled(R.id.optionHome, (availableBases & 8) > 0);

		// Read again below as the starting point of suggestedBase; the quick buttons and
		// stole-next-base use this value.
		this.targetBase = stateData.getInt("base");

		// Quick overrides both the incoming status and the forced out for an empty mask.
		if (quickPlay) {
			suggestedStatus = 2; /* Quick */
		}

		// A status of 0 selects Out, 2 selects Quick, and any other value selects Safe.
		selectRadioButton(R.id.groupOutSafe, (suggestedStatus == 0 ? R.id.optionOut : (suggestedStatus == 2 ? R.id.optionQuick : R.id.optionSafe)));

		/* Selects advancement base button based on first available 
		   Also, will leave home as default if it is a possibility */

		suggestedBase = stateData.getInt("base");
		// Turns the runner's slot plus the suggested advance into a 0-based button index. A runner
		// in slot 1 with suggestedAdvance 2 gives 1 + 2 - 1 = 2, which is third base.
		suggestedBase += (int) stateData.getInt("suggestedAdvance") - 1;

		// Clamp to home. The checks below then walk downward past disabled buttons in order from
		// home to first, so one pass can drop several bases: 3 with home and third disabled but
		// second enabled ends at 1, second base.
		if (suggestedBase > 3) {
			suggestedBase = 3;
		}
		if (suggestedBase == 3 && !isEnabled(R.id.optionHome)) {
			suggestedBase--;
		}
		if (suggestedBase == 2 && !isEnabled(R.id.optionThird)) {
			suggestedBase--;
		}
		if (suggestedBase == 1 && !isEnabled(R.id.optionSecond)) {
			suggestedBase--;
		}
		// If first is disabled too, the index ends at -1 and none of the selections below apply,
		// so getSelectedBaseNumber returns 0 until the user picks a base.
		if (suggestedBase == 0 && !isEnabled(R.id.optionFirst)) {
			suggestedBase--;
		}

		if (suggestedBase == 0) {
			selectRadioButton(R.id.groupSelectBase, R.id.optionFirst);
		}
		if (suggestedBase == 1) {
			selectRadioButton(R.id.groupSelectBase, R.id.optionSecond);
		}
		if (suggestedBase == 2) {
			selectRadioButton(R.id.groupSelectBase, R.id.optionThird);
		}
		if (suggestedBase == 3) {
			selectRadioButton(R.id.groupSelectBase, R.id.optionHome);
		}

		// The "msg" text from the bundle becomes the prompt; getRunnerError may replace it later.
		setText(R.id.instructions, stateData.getString("msg"));

		// Defaults for the advanced error questions: fielding error, no out. Both panels start
		// gone, and getRunnerError reveals them only in advanced mode.
		selectRadioButton(R.id.groupErrorType, R.id.optionFielding);
		selectRadioButton(R.id.groupErrorOut, R.id.optionNo);
		this.setGone(R.id.errorOutView, true);
		this.setGone(R.id.errorTypeView, true);
		
		// Lays out the fielder buttons once up front; getRunnerError does it again when the touch
		// view appears.
		this.setFieldObjectPositions();

		// When locked, only the suggested choice among Out and Safe stays enabled; Quick is left
		// as it was.
		if (stateData.getBoolean("locked")) {
			setEnabled(R.id.optionOut, suggestedStatus == 0);
			setEnabled(R.id.optionSafe, suggestedStatus == 1);

			isPinchRunnerHidden = stateData.getBoolean("pinchRunnerHidden");
		}

		// Every out/safe/quick choice and every base choice re-runs setOutSafeButtons, because the
		// visible panels depend on both groups.
		this.findViewById(R.id.optionOut).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setOutSafeButtons();
			}
		});
		this.findViewById(R.id.optionSafe).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setOutSafeButtons();
			}
		});
		this.findViewById(R.id.optionQuick).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setOutSafeButtons();
			}
		});
		this.findViewById(R.id.optionFirst).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setOutSafeButtons();
			}
		});
		this.findViewById(R.id.optionSecond).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setOutSafeButtons();
			}
		});
		this.findViewById(R.id.optionThird).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setOutSafeButtons();
			}
		});
		this.findViewById(R.id.optionHome).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setOutSafeButtons();
			}
		});
		
		// The same-error button needs an existing error to repeat.
		if(! existingError) {
			this.setGone(R.id.btnSameError, true);
		}

		// BATTER INITIATED SAFE
		
		this.findViewById(R.id.btnAdvancedByBatter).setOnClickListener(new Button.OnClickListener() {
            // "Advanced by batter" and "held up" have no confirmation and go straight to
            // processAction's default branch.
            public void onClick(View v) {
            	onSafeAdvancedByBatter();
            }
        });
		
		this.findViewById(R.id.btnHeldUp).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onSafeHeldUp();
            }
        });

		// ERROR ADVANCEMENT
		
		this.findViewById(R.id.btnStolenBase).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onSafeStolenBase();
            }
        });
		
		this.findViewById(R.id.btnError).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onSafeError();
            }
        });
		
		this.findViewById(R.id.btnSameError).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onSafeSameError();
            }
        });
		
		this.findViewById(R.id.btnPassedBall).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onSafePassedBall();
            }
        });
		
		this.findViewById(R.id.btnWildPitch).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onSafeWildPitch();
            }
        });
		
		this.findViewById(R.id.btnDefensiveIndifference).setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		onSafeDefensiveIndifference();
        	}
		});
		
		this.findViewById(R.id.btnOnTheThrow).setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		onSafeOnTheThrow();
        	}
		});
		
		this.findViewById(R.id.btnPickoffAttempt).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onSafePickoffAttempt();
            }
        });
		
		this.findViewById(R.id.btnBallOutOfPlay).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onSafeBallOutOfPlay();
            }
        });
		
		
		this.findViewById(R.id.btnNotScored).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onSafeRunNotScored();
            }
        });
		
		// The pinch and courtesy buttons record no event; they only set resultType for the caller.
		this.findViewById(R.id.btnPinchRunner).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onSafePinchRunner();
            }
        });
		this.findViewById(R.id.btnCourtesyRunner).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onSafeCourtesyRunner();
            }
        });
		
		this.findViewById(R.id.btnDefensiveInterference).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onSafeDefensiveInterference();
            }
        });
		
		this.findViewById(R.id.btnCaughtStealingWithError).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onSafeCaughtStealingWithError();
            }
        });


        // OUT TO

		this.findViewById(R.id.btnOutCaughtStealing).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutCaughtStealing();
            }
        });
		
		this.findViewById(R.id.btnOutPickedOff).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutPickedOff();
            }
        });
		
		this.findViewById(R.id.btnOutTaggedOut).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutTaggedOut();
            }
        });
		
		this.findViewById(R.id.btnOutForceOut).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutForceOut();
            }

        });
		this.findViewById(R.id.btnOutDoublePlay).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutDoublePlay();
            }
        });
		
		this.findViewById(R.id.btnOutTriplePlay).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutTriplePlay();
            }
        });
		
		this.findViewById(R.id.btnOutRunnerInterference).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutInterference();
            }
        });
		
		this.findViewById(R.id.btnOutHitByBall).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutHitByBall();
            }
        });

		this.findViewById(R.id.btnOutMissedBase).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutMissedBase();
            }
        });

		this.findViewById(R.id.btnOutLeftBaseEarly).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutLeftBaseEarly();
            }
        });

		this.findViewById(R.id.btnOutLeftBasePath).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutLeftBasePath();
            }
        });
		
		this.findViewById(R.id.btnOutOffensiveInterference).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutOffensiveInterference();
            }
        });

		this.findViewById(R.id.btnOutPassedRunner).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutPassedRunner();
            }
        });
		
		this.findViewById(R.id.btnOutHesitation).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutHesitation();
            }
        });
		
		this.findViewById(R.id.btnOutOther).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onOutOther();
            }
        });

		// With an existing error, both error buttons are narrowed to 89 so they share the row.
		if(this.existingError) {
			this.setViewWidth(findViewById(R.id.btnError), 89);
			this.setViewWidth(findViewById(R.id.btnSameError), 89);
		}
		else {
			this.setGone(R.id.btnSameError, true);
		}

		// The fielder buttons report position numbers 1 to 9, plus 10 for the extra fielder, to
		// clickedFielder.
		this.findViewById(R.id.btnFielder1).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onClickPitcher();
            }
        });
		this.findViewById(R.id.btnFielder2).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onClickCatcher();
            }
        });
		this.findViewById(R.id.btnFielder3).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onClickFirstBase();
            }
        });
		this.findViewById(R.id.btnFielder4).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onClickSecondBase();
            }
        });
		this.findViewById(R.id.btnFielder5).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onClickThirdBase();
            }
        });
		this.findViewById(R.id.btnFielder6).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onClickShortStop();
            }
        });
		this.findViewById(R.id.btnFielder7).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onClickLeftField();
            }
        });
		this.findViewById(R.id.btnFielder8).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onClickCenterField();
            }
        });
		this.findViewById(R.id.btnFielder9).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onClickRightField();
            }
        });
		this.findViewById(R.id.btnFielder10).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onClickOtherField();
            }
        });
		
		// Quick entries named P or C throw from position 1 or 2, as their sequences show. Unlike
		// the Safe-panel pickoff attempt, they record and close without the field diagram.
		this.findViewById(R.id.btnPickoffAttemptP1B).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffAttemptP1B();
            }
        });
		this.findViewById(R.id.btnPickoffAttemptC1B).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffAttemptC1B();
            }
        });
		this.findViewById(R.id.btnPickoffAttemptP2B).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffAttemptP2B();
            }
        });
		this.findViewById(R.id.btnPickoffAttemptC2B).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffAttemptC2B();
            }
        });
		this.findViewById(R.id.btnPickoffAttemptP3B).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffAttemptP3B();
            }
        });
		this.findViewById(R.id.btnPickoffAttemptC3B).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffAttemptC3B();
            }
        });
		this.findViewById(R.id.btnPickoffAttemptPSS).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffAttemptPSS();
            }
        });
		this.findViewById(R.id.btnPickoffAttemptCSS).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffAttemptCSS();
            }
        });
		
		// Quick pickoff entries use code "PK" and force Out before closing.
		this.findViewById(R.id.btnPickoffP1B).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffP1B();
            }
        });
		this.findViewById(R.id.btnPickoffC1B).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffC1B();
            }
        });
		this.findViewById(R.id.btnPickoffP3B).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffP3B();
            }
        });
		this.findViewById(R.id.btnPickoffC3B).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffC3B();
            }
        });
		this.findViewById(R.id.btnPickoffP2B).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffP2B();
            }
        });
		this.findViewById(R.id.btnPickoffC2B).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffC2B();
            }
        });
		this.findViewById(R.id.btnCaughtStealingC2B).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onCaughtStealingC2B();
            }
        });
		
		this.findViewById(R.id.btnPickoffPSS).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffPSS();
            }
        });
		this.findViewById(R.id.btnPickoffCSS).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onPickoffCSS();
            }
        });
		this.findViewById(R.id.btnCaughtStealingCSS).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onCaughtStealingCSS();
            }
        });
		
		this.findViewById(R.id.btnCaughtStealingC3B).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onCaughtStealingC3B();
            }
        });
		
		// Only offered in Quick mode, and hidden there when the next base is occupied.
		this.findViewById(R.id.btnStoleNextBase).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onStoleNextBase();
            }
        });

		this.findViewById(R.id.undoPlaySequenceButton).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	undoPlaySequence();
            }
        });

		// The done button ends both the advanced error flow and the plain play sequence flow.
		this.findViewById(R.id.doneSequenceButton).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onClickDoneSequence();
            }
        });

		// Brings the panels in line with the initial radio selections.
		setOutSafeButtons();

        Utility.log("Finished initializing buttons in RunnerActionView");
	}

	/**
	 * Records a pickoff attempt thrown pitcher to first (1-3) against the runner in slot 1, with
	 * description "runner+1:1". The out/safe group is left untouched, so when reached from the
	 * Quick panel the returned isOut is false.
	 */
	private void onPickoffAttemptP1B() {
		targetBase = 1;
		playCode = "PKA";
		addUpdateEvent("PKA", "" + (onBase[targetBase] + 1) + ":" + targetBase, "1-3");
		runnerPlaySequence = false;
		resultType = 1;
        finishDialog();
	}
	/**
	 * Each attempt variant differs only in slot and throw: second base is 4, shortstop 6 and third
	 * base 5 in the sequence.
	 */
	private void onPickoffAttemptP2B() {
		targetBase = 2;
		playCode = "PKA";
        addUpdateEvent("PKA", "" + (onBase[targetBase] + 1) + ":" + targetBase, "1-4");
		runnerPlaySequence = false;
		resultType = 1;
        finishDialog();
	}
	/**
	 * The throw goes to shortstop (6), but the runner is still the one in slot 2.
	 */
	private void onPickoffAttemptPSS() {
		targetBase = 2;
		playCode = "PKA";
        addUpdateEvent("PKA", "" + (onBase[targetBase] + 1) + ":" + targetBase, "1-6");
        runnerPlaySequence = false;
		resultType = 1;
        finishDialog();
	}
	private void onPickoffAttemptP3B() {
		targetBase = 3;
		playCode = "PKA";
        addUpdateEvent("PKA", "" + (onBase[targetBase] + 1) + ":" + targetBase, "1-5");
		runnerPlaySequence = false;

		resultType = 1;
        finishDialog();
	}
	/**
	 * Catcher variants start the sequence with 2 instead of 1.
	 */
	private void onPickoffAttemptC1B() {
		targetBase = 1;
		playCode = "PKA";
		addUpdateEvent("PKA", "" + (onBase[targetBase] + 1) + ":" + targetBase, "2-3");
		runnerPlaySequence = false;

		resultType = 1;
        finishDialog();
	}
	private void onPickoffAttemptC2B() {
		targetBase = 2;
		playCode = "PKA";
		addUpdateEvent("PKA", "" + (onBase[targetBase] + 1) + ":" + targetBase, "2-4");
		runnerPlaySequence = false;

		resultType = 1;
        finishDialog();
	}
	private void onPickoffAttemptCSS() {
		targetBase = 2;
		playCode = "PKA";
		addUpdateEvent("PKA", "" + (onBase[targetBase] + 1) + ":" + targetBase, "2-6");
		runnerPlaySequence = false;

		resultType = 1;
        finishDialog();
	}
	private void onPickoffAttemptC3B() {
		targetBase = 3;
		playCode = "PKA";
		addUpdateEvent("PKA", "" + (onBase[targetBase] + 1) + ":" + targetBase, "2-5");
		runnerPlaySequence = false;

		resultType = 1;
        finishDialog();
	}

	/**
	 * Same as the attempt variants but with code "PK". Out is selected before finishDialog, so the
	 * returned isOut is true.
	 */
	private void onPickoffP1B() {
		targetBase = 1;
		playCode = "PK";
		addUpdateEvent("PK", "" + (onBase[targetBase] + 1) + ":" + targetBase, "1-3");
		runnerPlaySequence = false;

		resultType = 1;
		selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
        finishDialog();
	}
	private void onPickoffP2B() {
		targetBase = 2;
		playCode = "PK";
		addUpdateEvent("PK", "" + (onBase[targetBase] + 1) + ":" + targetBase, "1-4");
		runnerPlaySequence = false;

		resultType = 1;
		selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
        finishDialog();
	}
	private void onPickoffPSS() {
		targetBase = 2;
		playCode = "PK";
		addUpdateEvent("PK", "" + (onBase[targetBase] + 1) + ":" + targetBase, "1-6");
		runnerPlaySequence = false;

		resultType = 1;
		selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
        finishDialog();
	}
	private void onPickoffP3B() {
		targetBase = 3;
		playCode = "PK";
		addUpdateEvent("PK", "" + (onBase[targetBase] + 1) + ":" + targetBase, "1-5");
		runnerPlaySequence = false;

		resultType = 1;
		selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
        finishDialog();
	}
	private void onPickoffC1B() {
		targetBase = 1;
		playCode = "PK";
		addUpdateEvent("PK", "" + (onBase[targetBase] + 1) + ":" + targetBase, "2-3");
		runnerPlaySequence = false;

		resultType = 1;
		selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
        finishDialog();
	}
	private void onPickoffC2B() {
		targetBase = 2;
		playCode = "PK";
		addUpdateEvent("PK", "" + (onBase[targetBase] + 1) + ":" + targetBase, "2-4");
		runnerPlaySequence = false;

		resultType = 1;
		selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
        finishDialog();
	}
	private void onPickoffCSS() {
		targetBase = 2;
		playCode = "PK";
		addUpdateEvent("PK", "" + (onBase[targetBase] + 1) + ":" + targetBase, "2-6");
		runnerPlaySequence = false;

		resultType = 1;
		selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
        finishDialog();
	}
	private void onPickoffC3B() {
		targetBase = 3;
		playCode = "PK";
		addUpdateEvent("PK", "" + (onBase[targetBase] + 1) + ":" + targetBase, "2-5");
		runnerPlaySequence = false;

		resultType = 1;
		selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
        finishDialog();
	}
	/**
	 * Caught stealing second: the runner came from slot 1, so targetBase becomes 1 while the throw
	 * is catcher to second (2-4).
	 */
	private void onCaughtStealingC2B() {
		targetBase = 1;
		playCode = "CS";
		addUpdateEvent("CS", "" + (onBase[targetBase] + 1) + ":" + targetBase, "2-4");
		runnerPlaySequence = false;

		resultType = 1;
		selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
        finishDialog();
	}
	/**
	 * A throw to shortstop covering second also catches the runner from slot 1.
	 */
	private void onCaughtStealingCSS() {
		targetBase = 1;
		playCode = "CS";
		addUpdateEvent("CS", "" + (onBase[targetBase] + 1) + ":" + targetBase, "2-6");
		runnerPlaySequence = false;

		resultType = 1;
		selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
        finishDialog();
	}
	/**
	 * Catcher to third (2-5) catches the runner from slot 2.
	 */
	private void onCaughtStealingC3B() {
		targetBase = 2;
		playCode = "CS";
		addUpdateEvent("CS", "" + (onBase[targetBase] + 1) + ":" + targetBase, "2-5");
		runnerPlaySequence = false;

		resultType = 1;
		selectRadioButton(R.id.groupOutSafe, R.id.optionOut);
        finishDialog();
	}
	/**
	 * Uses targetBase as received from the bundle. The event destination is targetBase + 1, so
	 * slot 1 gives "r:2".
	 */
	private void onStoleNextBase() {
		playCode = "SB";
		addUpdateEvent("SB", "" + (onBase[targetBase] + 1) + ":" + (targetBase + 1), "");
		runnerPlaySequence = false;

		// Button index targetBase is one base past the runner's slot. For slot 1 Second is
		// selected, so the returned atBaseSelectedIndex is 1, matching the new base 2.
		if(targetBase == 0)
			selectRadioButton(R.id.groupSelectBase, R.id.optionFirst);
		if(targetBase == 1)
			selectRadioButton(R.id.groupSelectBase, R.id.optionSecond);
		if(targetBase == 2)
			selectRadioButton(R.id.groupSelectBase, R.id.optionThird);
		if(targetBase == 3)
			selectRadioButton(R.id.groupSelectBase, R.id.optionHome);
		resultType = 1;
        finishDialog();
	}

	/**
	 * setOutSafeButtons
	 * 
	 * Occurs when the safe/out/quick buttons are pressed, sets state to
	 * show proper screen elements for the action.
	 */
	private void setOutSafeButtons() {
		// os holds the checked radio id of the out/safe/quick group, not an index.
		int os = getSelectedRadioButton(R.id.groupOutSafe);
		int selectedBaseButton = getSelectedRadioButton(R.id.groupSelectBase);
		boolean safeHome = selectedBaseButton == R.id.optionHome;

		System.out.println("" + os);
		// The three choice panels use INVISIBLE rather than GONE, so they keep their space while
		// switched.
		setViewVisibility(R.id.runnerSafeChoices, os == R.id.optionSafe ? View.VISIBLE : View.INVISIBLE);
		setViewVisibility(R.id.runnerOutChoices, os == R.id.optionOut ? View.VISIBLE : View.INVISIBLE);
		setViewVisibility(R.id.runnerQuickChoices, os == R.id.optionQuick ? View.VISIBLE : View.INVISIBLE);
		// Quick mode needs no destination, so the base group is hidden.
		this.setHidden(R.id.groupSelectBase, os == R.id.optionQuick);
		// A runner safe at home loses the runner row and the pickoff attempt button; the
		// not-scored button shows only while home is selected.
		this.setGone(R.id.runnerRow, safeHome && os == R.id.optionSafe);
		this.setHidden(R.id.btnPickoffAttempt, batterInitiated || (safeHome && os == R.id.optionSafe));
        this.setHidden(R.id.btnCourtesyRunner, batterInitiated);
        // The bundle flag applies even when not locked; the isPinchRunnerHidden check below covers
        // the locked case.
        this.setHidden(R.id.btnPinchRunner, batterInitiated || m_bundle.getBoolean("pinchRunnerHidden"));
		this.setHidden(R.id.btnNotScored, !safeHome);

		if(isPinchRunnerHidden) {
			setHidden(R.id.btnPinchRunner, true);
		}

		// In Quick mode, only the buttons matching the runner's slot stay. Slot 1 shows the
		// first-base pickoffs and caught stealing at second; slot 2 shows second and shortstop
		// pickoffs and caught stealing at third; slot 3 shows the third-base pickoffs.
		if(os == R.id.optionQuick) {
			this.setGone(R.id.btnPickoffAttemptP1B, targetBase != 1);
			this.setGone(R.id.btnPickoffAttemptC1B, targetBase != 1);
			
			this.setGone(R.id.btnPickoffAttemptP2B, targetBase != 2);
			this.setGone(R.id.btnPickoffAttemptC2B, targetBase != 2);
			
			this.setGone(R.id.btnPickoffAttemptP3B, targetBase != 3);
			this.setGone(R.id.btnPickoffAttemptC3B, targetBase != 3);
			
			this.setGone(R.id.btnPickoffAttemptPSS, targetBase != 2);
			this.setGone(R.id.btnPickoffAttemptCSS, targetBase != 2);

			this.setGone(R.id.btnPickoffP1B, targetBase != 1);
			this.setGone(R.id.btnPickoffC1B, targetBase != 1);
			
			this.setGone(R.id.btnPickoffP3B, targetBase != 3);
			this.setGone(R.id.btnPickoffC3B, targetBase != 3);
			
			this.setGone(R.id.btnPickoffP2B, targetBase != 2);
			this.setGone(R.id.btnPickoffC2B, targetBase != 2);
			this.setGone(R.id.btnCaughtStealingC2B, targetBase != 1);
			
			this.setGone(R.id.btnPickoffPSS, targetBase != 2);
			this.setGone(R.id.btnPickoffCSS, targetBase != 2);
			this.setGone(R.id.btnCaughtStealingCSS, targetBase != 1);
			
			this.setGone(R.id.btnCaughtStealingC3B, targetBase != 2);
            // Stealing the next base is hidden when that base is occupied, for example a runner in
            // slot 1 with a man on second.
            this.setGone(R.id.btnStoleNextBase, (targetBase == 1 && manOnSecond) || (targetBase == 2 && manOnThird));
		}
	}

    protected void showConfirmation(String message, String pCode)
    {
        // playCode is stored before the dialog opens so the Yes handler can read it. Choosing No
        // leaves everything as it was, except that playCode has already changed.
        playCode = pCode;

        new AlertDialog.Builder(m_dialog.getContext())
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.confirm_play)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    // Confirmation goes through the same dispatch as an unconfirmed press.
                    public void onClick(DialogInterface dialog, int which) {
                        processAction(playCode);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Central dispatch. Codes that need fielder touches switch to the field view and return
     * without finishing; all others record or set a result and finish at once.
     */
    private void processAction(String playCode) {

        this.playCode = playCode;

        if( playCode.equals("SE")
                || playCode.equals("CSERR")
                || playCode.equals("DEFINT")
                ) {
            // The error codes wait for the fielder who committed the error; see getRunnerError.
            getRunnerError(playCode);
        }
        else if (playCode.equals("SSE")) {
            // "Same error" reuses errFieldingAction from the bundle as the event data and records
            // it under SE, not SSE.
            addUpdateEvent("SE", "" + (onBase[targetBase] + 1) + ":" + getSelectedBaseNumber(), "" + errFieldingAction);
            resultType = 1;
            finishDialog();
        }
        else if( playCode.equals("CS")
                || playCode.equals("PK")
                || playCode.equals("TOR")
                || (playCode.equals("FOR") && needForceOutTouches)
                || (playCode.equals("DP") && hasStrikeout)
                ) {
            // FOR goes here only when needForceOutTouches is set and DP only when hasStrikeout is
            // set; otherwise both drop to the default branch and record with empty data.
            getRunnerPlaySequence(playCode);
        }
        else if( playCode.equals("HBBR")
                || playCode.equals("LBPR")
                || playCode.equals("RIR")
                || playCode.equals("PASSRUN")
                )
        {
            getRunnerPlaySequence(playCode);
        }
        else if( playCode.equals("PKA")) {
            // A pickoff attempt entered from the Safe panel asks for the ordered throw sequence
            // and ends on the done button.
            getRunnerSafePlaySequence();
        }
        else if (playCode.equals("PINCH")) {
            // The pinch, courtesy and not-scored outcomes add no event to the record; the caller
            // acts on resultType.
            resultType = 4; /* Result is pinch-run */
            finishDialog();
        }
        else if (playCode.equals("COURTESY")) {
            resultType = 3; /* Result is courtesy run */
            finishDialog();
        }
        else if (playCode.equals("NOTSCORED")) {
            // Man left on base.
            if(targetBase < 4) {
                // This is the only branch that changes onBase; the emptied slot goes back in the
                // result.
                onBase[targetBase] = -1;
            }
            resultType = 2; /* Result is man left on base */
            finishDialog();
        }
        else {
            // Default: record the chosen destination with no fielder data. HLD for a runner in
            // slot 2 held at third gives the description "r:3".
            addUpdateEvent(playCode, "" + (onBase[targetBase] + 1)  + ":" + getSelectedBaseNumber(), "");
            resultType = 1;
            finishDialog();
        }
    }

    /**
     * True only for Out; Safe, Quick or nothing selected all give false.
     */
    private boolean isOut() {
        int os = getSelectedRadioButton(R.id.groupOutSafe);
        return os == R.id.optionOut;
    }

    /**
     * Maps the base group to 1..4. It returns 0 when nothing is checked, which makes
     * atBaseSelectedIndex -1 in finishDialog.
     */
    private int getSelectedBaseNumber() {
        int selectedBaseButton = getSelectedRadioButton(R.id.groupSelectBase);
        if(selectedBaseButton == R.id.optionFirst) {
            return 1;
        }
        else if(selectedBaseButton == R.id.optionSecond) {
            return 2;
        }
        else if(selectedBaseButton == R.id.optionThird) {
            return 3;
        }
        else if(selectedBaseButton == R.id.optionHome) {
            return 4;
        }

        return 0;
    }

    /**
     * True when the destination number equals the runner's slot, so the runner did not move: slot
     * 2 with Second selected gives 2 == 2. The advance buttons use this to ask for confirmation.
     */
    private boolean hasPotentialError() {
        return targetBase == getSelectedBaseNumber();
    }

	private void onSafeAdvancedByBatter() {
        processAction("ADV");
	}

	private void onSafeError() {
        processAction("SE");
	}

	private void onSafeSameError() {
        processAction("SSE");
	}

	private void onSafeHeldUp() {
        processAction("HLD");
	}

	private void onSafeStolenBase() {
        if(hasPotentialError()) {
            showConfirmation("You indicated the runner stole the same base that was already occupied. Is this what you wanted to do?", "SB");
        }
        else {
            processAction("SB");
        }
	}

	private void onSafeDefensiveIndifference() {
        if(hasPotentialError()) {
            showConfirmation("You indicated the runner advanced by defensive indifference to the same base that was already occupied. Is this what you wanted to do?", "DI");
        }
        else {
            processAction("DI");
        }
	}

	private void onSafeOnTheThrow() {
        processAction("OTT");
    }

	private void onSafeWildPitch() {
        if(hasPotentialError()) {
            showConfirmation("You indicated the runner advanced by wild pitch to the same base that was already occupied. Is this what you wanted to do?", "WP");
        }
        else {
            processAction("WP");
        }
	}

	private void onSafePassedBall() {
        if(hasPotentialError()) {
            showConfirmation("You indicated the runner advanced by pased ball to the same base that was already occupied. Is this what you wanted to do?", "PB");
        }
        else {
            processAction("PB");
        }
	}

	private void onSafeBallOutOfPlay() {
        processAction("OOP");
	}

	private void onSafePickoffAttempt() {
        // The opposite test from hasPotentialError: a pickoff attempt is expected at the runner's
        // own base, so a different base asks first.
        if(targetBase != getSelectedBaseNumber()) {
            showConfirmation("You indicated a pickoff attempt to a base that the runner did not occupy. Is this what you wanted to do?", "PKA");
        }
        else {
            processAction("PKA");
        }
	}

	private void onSafePinchRunner() {
        processAction("PINCH");
    }

	private void onSafeCourtesyRunner() {
        processAction("COURTESY");
	}

	private void onSafeRunNotScored() {
        processAction("NOTSCORED");
	}

	private void onSafeDefensiveInterference() {
        if(hasPotentialError()) {
            showConfirmation("You indicated the runner advanced to the same base that was already occupied. Is this what you wanted to do?", "DEFINT");
        }
        else {
            processAction("DEFINT");
        }
	}

	private void onSafeCaughtStealingWithError() {
        if(hasPotentialError()) {
            showConfirmation("You indicated the runner stole the same base that was already occupied. Is this what you wanted to do?", "CSERR");
        }
        else {
            processAction("CSERR");
        }
	}



	private void onOutTaggedOut() {
        processAction("TOR");
	}

	private void onOutDoublePlay() {
        processAction("DP");
	}

	private void onOutTriplePlay() {
        processAction("TP");
	}

	private void onOutInterference() {
        processAction("RIR");
	}

	private void onOutHitByBall() {
        processAction("HBBR");
	}

	private void onOutCaughtStealing() {
        processAction("CS");
	}

	private void onOutPickedOff() {
        processAction("PK");
	}

	private void onOutMissedBase() {
        processAction("MISS");
	}

	private void onOutForceOut() {
        // FOR reaches the touch sequence only when needForceOutTouches is set.
        processAction("FOR");
    }

	private void onOutLeftBasePath() {
        processAction("LBPR");
	}

	private void onOutLeftBaseEarly() {
        processAction("LBER");
	}

	private void onOutOffensiveInterference() {
        processAction("ROFFINT");
	}

	private void onOutPassedRunner() {
        processAction("PASSRUN");
	}

	private void onOutHesitation() {
        processAction("HESITATE");
	}



	/**
	 * Any out code that processAction does not list goes through the default branch and closes
	 * immediately.
	 */
	private void onOutOther() {
        processAction("ROTHEROUT");
	}


	/**
	 * getRunnerError
	 * 
	 * Occurs when the error buttons are pressed for the runner,
	 * instructs the view to display field positions.
	 */
	private void getRunnerError(String code) {
		// Hides the play buttons and shows the touch view.
		this.showFieldPositionView(true);
        trackingAdvancedRunnerError = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
        // Reads the app-wide detail level. Any value other than "ADVANCED" (case ignored) uses the
        // basic single-touch flow.
        String advancedOptions = preferences.getString(AppDelegate.KEY_ADVANCED, "BASIC");

        // Advanced mode lets the user touch several fielders and answer error type and whether an
        // out followed. Defensive interference always uses the single-touch flow.
        if(
                advancedOptions.equalsIgnoreCase("ADVANCED")
                && ! code.equals("DEFINT")
            ) {
            trackingAdvancedRunnerError = true;
            this.setGone(R.id.errorTypeView, false);
            selectRadioButton(R.id.groupErrorType, R.id.optionFielding);

            // For an error on a caught-stealing play, the out answer is preset to yes and the
            // question hidden.
            if(code.equalsIgnoreCase("CSERR")) {
                setGone(R.id.errorOutView, true);
                selectRadioButton(R.id.groupErrorOut, R.id.optionYes);
            }
            else {
                setGone(R.id.errorOutView, false);
                selectRadioButton(R.id.groupErrorOut, R.id.optionNo);
                setText(R.id.errorOutLabel, this.getString(R.string.error_out));
            }

            // Undo stays hidden until the first fielder touch reveals it.
            this.setHidden(R.id.undoPlaySequenceButton, true);
            this.setText(R.id.touchinstructions, this.getString(R.string.touch_player_caused_error_with_assist));
            this.setHidden(R.id.instructions, false);
            this.setHidden(R.id.doneSequenceButton, false);
            this.setHidden(R.id.playSequenceLabel, false);
            this.setText(R.id.playSequenceLabel, "");
        }
        else {
            // Basic flow: the next fielder touch goes to onClickErrorPosition and finishes, so the
            // done button and sequence label stay hidden.
            this.setGone(R.id.errorTypeView, true);
            this.setGone(R.id.errorOutView, true);
            this.setHidden(R.id.undoPlaySequenceButton, true);
            this.setText(R.id.touchinstructions, this.getString(R.string.touch_player_cause_error));
            this.setText(R.id.instructions, this.getString(R.string.touch_player_cause_error));
            if(code.equals("DEFINT")) {
                this.setText(R.id.touchinstructions, this.getString(R.string.touch_player_caused_obstruction));
                this.setText(R.id.instructions, this.getString(R.string.touch_player_caused_obstruction));
            }

            this.setHidden(R.id.instructions, false);
            this.setHidden(R.id.doneSequenceButton, true);
            this.setHidden(R.id.playSequenceLabel, true);
        }

        this.setFieldObjectPositions();
		// Positions are laid out now and again 50 ms later through a Handler on the thread that
		// creates it, once the touch view has been shown.
		new SetPositionsRetry().sendMessageDelayed(new Message(), 50);
		this.setHidden(R.id.fieldPositionsView, false);
		// Makes clickedFielder treat the next touches as error attribution.
		this.runnerError = true;
		
	}
	
	/**
	 * True while a fielder touch is expected to name an error; onClickErrorPosition clears it
	 * after recording.
	 */
	private boolean runnerError;

    /**
     * The no-argument Handler binds to the creating thread's Looper; this one only repeats
     * setFieldObjectPositions.
     */
    private class SetPositionsRetry extends  Handler {
        @Override
        public void handleMessage(Message msg) {
            RunnerActionView.this.setFieldObjectPositions();
        }
    }

    /**
     * Decides whether FOR goes to the touch sequence in processAction.
     */
    private boolean needForceOutTouches;

	/**
	 * Read from the bundle during setup; decides whether DP goes to the touch sequence.
	 */
	private boolean hasStrikeout = false;
	/**
	 * getRunnerPlaySequence
	 * 
	 * Occurs when the errorous out buttons are pressed for the runner,
	 * instructs the view to display field positions.
	 */
	private void getRunnerPlaySequence(String code) {
		// Picks the prompt by code. Codes with no match, such as TOR and DP, use the handled-ball
		// text.
		if(code.equals("FOR") || code.equals("CS") || code.equals("PK")) {
			this.setText(R.id.touchinstructions, this.getString(R.string.touch_fielder_handled_ball));
		}
		else if(code.equals("HBBR")) {
			this.setText(R.id.touchinstructions, this.getString(R.string.touch_fielder_closest_hit_by_ball));
		}
		else if(code.equals("PASSRUN")) {
			this.setText(R.id.touchinstructions, this.getString(R.string.touch_fielder_closest_passed_runner));
		}
		else if(code.equals("LBPR")) {
			this.setText(R.id.touchinstructions, this.getString(R.string.touch_fielder_runner_avoided));
		}
		else if(code.equals("RIR")) {
			this.setText(R.id.touchinstructions, this.getString(R.string.touch_fielder_interfered));
		}
        else {
			this.setText(R.id.touchinstructions, this.getString(R.string.touch_fielder_handled_ball));
		}

		// Starts the sequence empty so clickedFielder's first touch carries no leading dash.
		this.setText(R.id.playSequenceLabel, "");
		showFieldPositionView(true);
		// From here, touches build a sequence that onClickDoneSequence records.
		runnerPlaySequence = true;
		needForceOutTouches = false;
	}

	private void showFieldPositionView(boolean show) {
        // Swaps the play button area for the fielder touch area.
        this.setHidden(R.id.touchesView, false);
        this.setHidden(R.id.buttonsView, true);
	}

	/**
	 * getRunnerSafePlaySequence
	 * 
	 * Occurs when the safe buttons are pressed for the runner,
	 * instructs the view to display field positions.
	 */
	private void getRunnerSafePlaySequence() {
		// Unlike getRunnerPlaySequence, this one shows the done button itself.
		this.setHidden(R.id.undoPlaySequenceButton, true);
        this.setText(R.id.touchinstructions, this.getString(R.string.touch_fielder_handled_ball_in_order));
		this.setHidden(R.id.touchinstructions, false);
        this.setHidden(R.id.doneSequenceButton, false);

        // Empty label so the first throw starts the sequence cleanly.
        this.setText(R.id.playSequenceLabel, "");
		showFieldPositionView(true);
		runnerPlaySequence = true;
	}

	/**
	 * finishDialog
	 * 
	 * Completed the dialog, and passes all results back to the calling
	 * view controller.
	 */
	private void finishDialog() {
		// The game-state keys mirror the incoming ones. The record's key comes back as
		// "currentUpdateKey" rather than "updateRecordKey", and isOut, atBaseSelectedIndex and
		// resultType come from the current selections.
		Bundle resultData = new Bundle();
		// storeObject puts the record back into the shared store, because setup removed it.
		resultData.putString("currentUpdateKey", Utility.storeObject(currentUpdate));
		resultData.putBoolean("assignedError", assignedError);
        resultData.putInt("targetBase", targetBase);
        resultData.putInt("onBase0", onBase[0]);
        resultData.putInt("onBase1", onBase[1]);
        resultData.putInt("onBase2", onBase[2]);
        resultData.putInt("onBase3", onBase[3]);
        resultData.putInt("inning", inning);
        resultData.putInt("balls", balls);
        resultData.putInt("strikes", strikes);
        resultData.putInt("outs", outs);
        resultData.putInt("homeScore", homeScore);
        resultData.putInt("visitorScore", visitorScore);
        resultData.putBoolean("topInning", topInning);
        resultData.putInt("batterHandedness", batterHandedness);
        resultData.putInt("pitcherHandedness", pitcherHandedness);
        resultData.putInt("resultType", resultType);
        // Converts the 1..4 base number to a 0-based index; no selection gives -1.
        resultData.putInt("atBaseSelectedIndex", getSelectedBaseNumber() - 1);
        resultData.putBoolean("isOut", this.isOut());
        resultData.putBoolean("batterInitiated", this.batterInitiated);
        resultData.putString("playCode", playCode);
		resultData.putString("errFieldingAction", errFieldingAction);

        // Hands the result bundle to the base controller, which ends the dialog.
        dismiss(resultData);
	}

	/**
	 * Records a step of the play sequence on the current update so it
	 * can go back to the controller.
	 */
	private void addUpdateEvent(String abbreviation, String eventDescription, String eventData) {
		// With no record the event is dropped, but the dialog still finishes and returns its
		// result.
		if (currentUpdate == null) {
			return;
		}

		currentUpdate.addEvent(abbreviation, eventDescription, eventData);
	}

	private String errFieldingAction = "";
	private boolean assignedError;

	private boolean existingError = false;
	/**
	 * Only manOnSecond and manOnThird are read, in the Quick filtering of setOutSafeButtons.
	 */
	private boolean manOnFirst, manOnSecond, manOnThird = false;
	private boolean runnerPlaySequence;
	private boolean trackingAdvancedRunnerError = false;
	private boolean batterInitiated;
	/**
	 * Kept after setup only as the received mask; the enabled state of the base buttons already
	 * reflects it.
	 */
	private int availableBases = 0;
    /**
     * Set once in initializeButtons, before any work, so repeat calls return immediately.
     */
    private boolean isInitialized = false;

    private void undoPlaySequence() {
		// Clears the whole sequence, not only the last touch, and hides itself until the next
		// touch.
		this.setText(R.id.playSequenceLabel, "");
		this.setHidden(R.id.undoPlaySequenceButton, true);
	}
	
	private void onClickErrorPosition(int position) {
        // Basic error flow: one fielder number finishes the play. Touches that come while
        // runnerError is false do nothing here.
        if (runnerError) {
            if(playCode.equalsIgnoreCase("SE")
                    || playCode.equalsIgnoreCase("CSERR") ) {
                // Only SE and CSERR keep the fielder as errFieldingAction, for example "6"; DEFINT
                // records the position but leaves errFieldingAction unchanged.
                errFieldingAction = "" + position;
            }

            // Event data is the single position number, with the same runner and destination
            // description as the other paths.
            addUpdateEvent(playCode, "" + (onBase[targetBase] + 1) + ":" + getSelectedBaseNumber(), "" + position);
            runnerError = false;
            resultType = 1;
            finishDialog();
        }
	}

	private void clickedFielder(int position) {
		// Touches append to the label as a dash-joined sequence: 6, then 4, then 3 gives "6-4-3".
		// In basic error mode the touch instead records the error at once.
		if(trackingAdvancedRunnerError || ! runnerError) {
            TextView playSequenceLabel = (TextView)this.findViewById(R.id.playSequenceLabel);
            boolean hasSequenceText = playSequenceLabel.getText().length() > 0;
            playSequenceLabel.setText(hasSequenceText ? playSequenceLabel.getText() + "-" + position : "" + position);

            // Undo becomes available once at least one touch is in the label.
            this.setHidden(R.id.undoPlaySequenceButton, false);
		} else {
			onClickErrorPosition(position);
		}
	}

	private void onClickPitcher() {
		clickedFielder(1);
	}
	private void onClickCatcher() {
		clickedFielder(2);
	}
	private void onClickFirstBase() {
		clickedFielder(3);
	}
	private void onClickSecondBase() {
		clickedFielder(4);
	}
	private void onClickThirdBase() {
		clickedFielder(5);
	}
	private void onClickShortStop() {
		clickedFielder(6);
	}
	private void onClickLeftField() {
		clickedFielder(7);
	}
	private void onClickCenterField() {
		clickedFielder(8);
	}
	private void onClickRightField() {
		clickedFielder(9);
	}
	private void onClickOtherField() {
		clickedFielder(10);
	}
	
	private void onClickDoneSequence() {
		TextView playSequenceLabel = (TextView)this.findViewById(R.id.playSequenceLabel);
		// Advanced error flow: the panels are hidden and the flag cleared before the answers are
		// read and recorded.
		if(trackingAdvancedRunnerError) {
			this.trackingAdvancedRunnerError = false;
			
			this.setGone(R.id.errorTypeView, true);
			this.setGone(R.id.errorOutView, true);
			this.setHidden(R.id.undoPlaySequenceButton, true);
			this.setHidden(R.id.instructions, true);
			this.setHidden(R.id.doneSequenceButton, true);
			this.setHidden(R.id.playSequenceLabel, true);

			// Only the throwing option maps to 1; anything else, including fielding, is 0.
			int errorType = getSelectedRadioButton(R.id.groupErrorType) == R.id.optionThrowing ? 1 : 0;
			int errorOut  = getSelectedRadioButton(R.id.groupErrorOut) == R.id.optionYes ? 1 : 0;

            if(playCode.equalsIgnoreCase("SE")
                    || playCode.equalsIgnoreCase("CSERR") ) {
                // Encodes sequence, error type and out flag with colons: "6-3", a throwing error
                // and no out give "6-3:1:0".
                errFieldingAction = playSequenceLabel.getText().toString() + ":" + errorType + ":" + errorOut;
            }

            // The event data uses the same colon form, so it matches errFieldingAction for SE and
            // CSERR.
            addUpdateEvent(playCode, "" + (onBase[targetBase] + 1) + ":" + getSelectedBaseNumber(), playSequenceLabel.getText().toString() + ":" + errorType + ":" + errorOut);
            resultType = 1;
		}
        else if (runnerPlaySequence) {
			// Plain play sequences record the touched sequence as data; an empty label records an
			// empty string.
			addUpdateEvent(playCode, "" + (onBase[targetBase] + 1) + ":" + getSelectedBaseNumber(), playSequenceLabel.getText().toString());
			runnerPlaySequence = false;
            resultType = 1;
		}

        // Runs on every path, so pressing done with nothing pending still closes the dialog, with
        // resultType left at whatever it already held.
        this.finishDialog();
	}
}
