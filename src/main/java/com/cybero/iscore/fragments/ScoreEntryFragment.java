/*
 * Runs the scoring screen of a live game. It wires the pitch buttons (ball, strike, foul, out, in
 * play), the fielder and runner buttons and the batter views to callbacks on the hosting scoring
 * activity. Two handlers drive repeating jobs: a run-time clock, and an attendance poll whose
 * background result returns through refreshHandler into updateAttendance, which sets the next poll
 * delay. Field layout is applied by FieldPositioning_XL from a message delayed by 500 ms, and
 * until it runs, `initializing` keeps setDisplay and showGameView from revealing fielders and
 * batters. showBatterStats steps hitLocationMode through 0, 1 and 2 to show the current game's
 * results and then archived hit locations.
 */
package com.cybero.iscore.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybero.iscore.AppDelegate;
import com.cybero.iscore.Baseball;
import com.cybero.iscore.DataAccess;
import com.cybero.iscore.FieldPositioning_XL;
import com.cybero.iscore.R;
import com.cybero.iscore.ScoringActivity_Multires;
import com.cybero.iscore.customview.BallPositionView;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameBattingRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Besides plain taps, an upward swipe off the ball, strike, out and runner buttons triggers an
 * alternate action, and a sideways drag off a batter view flips that batter's side.
 */
public class ScoreEntryFragment extends FtmBaseFragment {
	/**
	 * The host activity, set in onAttach. Nearly every scoring action and game query goes through
	 * it, and it is null before attach, which showBatterStats checks for.
	 */
	ScoringActivity_Multires mListener;
	/**
	 * Built with no looper argument, so it posts to the thread that constructs the fragment; it
	 * only carries mUpdateTimeTask.
	 */
	private Handler m_timer = new Handler();
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			updateRunTime();
			// Reschedules itself every 30 s until onDestroy removes it.
			m_timer.postDelayed(this, 30 * 1000);
		}
	};
	/**
	 * Carries the attendance poll. Each run starts a GetAttendance request and, unless the game is
	 * over, queues itself again after attendeeRefreshTime.
	 */
	private Handler m_attendeeTimer = new Handler();
	private Runnable mUpdateAttendeeTask = new Runnable() {

		public void run() {

			new GetAttendance().execute();
			if (!mListener.isGameOver()) {
				m_attendeeTimer.postDelayed(this, attendeeRefreshTime);
			}
		}

	};
	/**
	 * Next poll delay in ms: 300000 (5 minutes) by default; updateAttendance switches it to 900000
	 * (15 minutes) while zero viewers are reported and back to 5 minutes otherwise.
	 */
	public int attendeeRefreshTime = 300 * 1000;
	/**
	 * Indexed directly by field position 1 to 10, filled in initializeButtons; slot 0 is never
	 * set, so showFieldingTeam can only reach positions up to 10.
	 */
	private Button[] fielder = new Button[11];
	private TextView[] fielderLabel = new TextView[11];

	/**
	 * Indexed by base number 1 to 3; slot 0 stays null.
	 */
	private Button[] runner = new Button[4];
	private TextView[] runnerLabel = new TextView[11];

	/**
	 * Static, so it is shared by every instance of this fragment: the one flying-text label
	 * currently animating, or null. showAction removes the old label before adding a new one.
	 */
	private static TextView m_tvAction;
	/**
	 * Reused buffer that showBatterStats fills first with the current game's at-bats and then
	 * appends archived records to; it is cleared only when a load starts from mode 0.
	 */
	private ArrayList<PlayerGameBattingRecord> batterHistory = new ArrayList<PlayerGameBattingRecord>();
	/**
	 * 0 means nothing loaded; 1 means the current game's history is loaded and drawn; 2 means
	 * archived hit locations were appended and drawn. batterStatsClick and showBatterStats move
	 * between these states.
	 */
	private int hitLocationMode = 0;
	private FieldPositioning_XL m_fp = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ScoringActivity_Multires; any other activity makes this cast throw
		// when the fragment attaches.
		mListener = (ScoringActivity_Multires) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_score_entry, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Buttons and timers are set up first; setFieldObjectPositionsInit then hides the field
		// views and sets initializing until the delayed positioning message restores them.
		initializeButtons();
		setFieldObjectPositionsInit();

	}

	@Override
	public void onResume() {
		super.onResume();
		// showBatterStats advances hitLocationMode when it loads, so each resume can move the
		// hit-location panel to its next state.
		showBatterStats();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both runnables queue themselves again, so without removing them here they would keep
		// firing against this fragment after it is destroyed.
		m_timer.removeCallbacks(mUpdateTimeTask);
		m_attendeeTimer.removeCallbacks(mUpdateAttendeeTask);
	}

	/**
	 * Before the game starts, the pitch buttons and runners are hidden and only the instruction
	 * text set in initializeButtons is shown.
	 */
	public void showPregameView() {
		hideMainButtons(true, false);
		setHidden(R.id.runnerFirstBaseButton, true);
		setHidden(R.id.runnerSecondBaseButton, true);
		setHidden(R.id.runnerThirdBaseButton, true);
		setViewVisibility(R.id.instructions, View.VISIBLE);

		setGone(R.id.scoringButtons, true);
	}

	public void showGameView() {
		// Fielder views are revealed here only after SetPositionsRetry has cleared initializing;
		// before that, that handler reveals them itself.
		if (!initializing) {
			setHidden(R.id.viewFielderButtons, false);
			setHidden(R.id.viewFielderNames, false);

		}
		setGone(R.id.instructions, true);
		setHidden(R.id.lblRuntime, false);
		hideMainButtons(false, false);
		setViewVisibility(R.id.scoringButtons, View.VISIBLE);
		// Both sequence labels get the same text, and showRightyBatter or showLeftyBatter decides
		// which of the two is visible.
		setText(R.id.rhSequence,
				DataAccess.getCurrentGame().getCurrentBatterSequence());
		setText(R.id.lhSequence,
				DataAccess.getCurrentGame().getCurrentBatterSequence());
	}

	/**
	 * After the game, every batter, fielder, runner and stats view is hidden and the hit-location
	 * panel is closed through hideBatterStats.
	 */
	public void showPostgameView() {
		hideMainButtons(true, false);
		setGone(R.id.instructions, true);
		setHidden(R.id.viewFielderButtons, true);
		setHidden(R.id.viewFielderNames, true);
		setHidden(R.id.lhBatterName, true);
		setHidden(R.id.rhBatterName, true);
		setHidden(R.id.lhSequence, true);
		setHidden(R.id.rhSequence, true);
		setHidden(R.id.lhBatterImage, true);
		setHidden(R.id.rhBatterImage, true);
		setHidden(R.id.batterStatsOne, true);
		setHidden(R.id.batterStatsTwo, true);
		hideBatterStats();

		setHidden(R.id.runnerFirstBaseButton, true);
		setHidden(R.id.runnerSecondBaseButton, true);
		setHidden(R.id.runnerThirdBaseButton, true);
	}

	/**
	 * Hand-off slot between GetAttendance.onPostExecute and refreshHandler; holds the raw server
	 * reply.
	 */
	protected String viewersStr = "";
	/**
	 * True from construction and again from setFieldObjectPositionsInit; only SetPositionsRetry
	 * sets it false, and only if its whole try block completes.
	 */
	public boolean initializing = true;
	/**
	 * handleMessage ignores the message content and reads viewersStr, so the latest stored reply
	 * is the one shown.
	 */
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			updateAttendance(viewersStr);
		}
	};

	public void updateAttendance(String v) {
		// A poll that answers after the screen is gone queues no new one.
		if (mListener.isGameOver() || !isAdded())
			return;
		// The reply is comma-separated and the count is taken from the first field only when there
		// are at least two fields. "12,x" yields "12", while "12" alone or an empty reply leaves
		// "0".
		String[] viewers = v.split(",");
		String viewersNum = "0";
		if (viewers.length > 1) {
			viewersNum = viewers[0];

		}
		int nViewers = 0;
		try {
			// A non-numeric first field is swallowed and leaves nViewers at 0.
			nViewers = Integer.parseInt(viewersNum);
		} catch (Exception ex) {

		}

		// Zero viewers (which includes a failed or empty reply) slows polling to every 15 minutes,
		// and any positive count restores 5 minutes.
		if (nViewers == 0) {
			attendeeRefreshTime = 900 * 1000;
		} else {
			attendeeRefreshTime = 300 * 1000;
		}

		String viewerStr = "";
		// Builds an empty label for 0, "1 viewer" for 1 and, for example, "3 viewers" for 3.
		viewerStr = "" + (nViewers > 0 ? nViewers + (nViewers > 1 ? " viewers"
				: " viewer") : "");

		setText(R.id.lblAttendence, "" + viewerStr);

		// Removing before posting keeps at most one pending poll, even when a tap on the label
		// started an extra request alongside the timer.
		m_attendeeTimer.removeCallbacks(mUpdateAttendeeTask);
		m_attendeeTimer.postDelayed(mUpdateAttendeeTask, attendeeRefreshTime);

	}

	private void initializeButtons() {

		// The clock's first tick comes after 100 ms and the first attendance poll after 2 minutes;
		// clearing first keeps a repeated call from double-scheduling either job.
		m_timer.removeCallbacks(mUpdateTimeTask);
		m_timer.postDelayed(mUpdateTimeTask, 100);

		m_attendeeTimer.removeCallbacks(mUpdateAttendeeTask);
		m_attendeeTimer.postDelayed(mUpdateAttendeeTask, 2 * 60 * 1000);

		// Ids btnFielder1..10 map to slots 1..10, the same numbers the tap handlers below pass to
		// showPlayerSubPicker.
		fielder[1] = (Button) getView().findViewById(R.id.btnFielder1);
		fielder[2] = (Button) getView().findViewById(R.id.btnFielder2);
		fielder[3] = (Button) getView().findViewById(R.id.btnFielder3);
		fielder[4] = (Button) getView().findViewById(R.id.btnFielder4);
		fielder[5] = (Button) getView().findViewById(R.id.btnFielder5);
		fielder[6] = (Button) getView().findViewById(R.id.btnFielder6);
		fielder[7] = (Button) getView().findViewById(R.id.btnFielder7);
		fielder[8] = (Button) getView().findViewById(R.id.btnFielder8);
		fielder[9] = (Button) getView().findViewById(R.id.btnFielder9);
		fielder[10] = (Button) getView().findViewById(R.id.btnFielder10);

		fielderLabel[1] = (TextView) getView()
				.findViewById(R.id.lblFielder1);
		fielderLabel[2] = (TextView) getView()
				.findViewById(R.id.lblFielder2);
		fielderLabel[3] = (TextView) getView()
				.findViewById(R.id.lblFielder3);
		fielderLabel[4] = (TextView) getView()
				.findViewById(R.id.lblFielder4);
		fielderLabel[5] = (TextView) getView()
				.findViewById(R.id.lblFielder5);
		fielderLabel[6] = (TextView) getView()
				.findViewById(R.id.lblFielder6);
		fielderLabel[7] = (TextView) getView()
				.findViewById(R.id.lblFielder7);
		fielderLabel[8] = (TextView) getView()
				.findViewById(R.id.lblFielder8);
		fielderLabel[9] = (TextView) getView()
				.findViewById(R.id.lblFielder9);
		fielderLabel[10] = (TextView) getView()
				.findViewById(R.id.lblFielder10);

		// Slots 1 to 3 match the base numbers used by setDisplay and the runner handlers.
		runner[1] = (Button) getView().findViewById(
				R.id.runnerFirstBaseButton);
		runner[2] = (Button) getView().findViewById(
				R.id.runnerSecondBaseButton);
		runner[3] = (Button) getView().findViewById(
				R.id.runnerThirdBaseButton);

		runnerLabel[1] = (TextView) getView().findViewById(
				R.id.fieldRunnerFirstName);
		runnerLabel[2] = (TextView) getView().findViewById(
				R.id.fieldRunnerSecondName);
		runnerLabel[3] = (TextView) getView().findViewById(
				R.id.fieldRunnerThirdName);

		// A tap on Ball passes false to onBall, and the upward-swipe listener further down passes
		// true.
		getView().findViewById(R.id.ballButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onBall(false);
					}
				});

		getView().findViewById(R.id.strikeButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onStrike();
					}
				});
		getView().findViewById(R.id.foulButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onFoul();
					}
				});
		getView().findViewById(R.id.outButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onOutClicked();
					}
				});
		getView().findViewById(R.id.inPlayButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onInPlayClicked();
					}
				});

		// All four batter views, image and name for each side, open the batter substitution picker
		// on a tap.
		getView().findViewById(R.id.lhBatterImage).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickBatter(false);
					}
				});
		getView().findViewById(R.id.rhBatterImage).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickBatter(false);
					}
				});
		getView().findViewById(R.id.lhBatterName).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickBatter(false);
					}
				});
		getView().findViewById(R.id.rhBatterName).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickBatter(false);
					}
				});

		// Each fielder button opens the substitution picker for its own position number, from 1
		// for the pitcher to 10 for the extra fielder.
		getView().findViewById(R.id.btnFielder1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickPitcherPlayer(false);
					}
				});
		getView().findViewById(R.id.btnFielder2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickCatcherPlayer(false);
					}
				});
		getView().findViewById(R.id.btnFielder3).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickFirstBasePlayer(false);
					}
				});
		getView().findViewById(R.id.btnFielder4).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickSecondBasePlayer(false);
					}
				});
		getView().findViewById(R.id.btnFielder5).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickThirdBasePlayer(false);
					}
				});
		getView().findViewById(R.id.btnFielder6).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickShortStopPlayer(false);
					}
				});
		getView().findViewById(R.id.btnFielder7).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickLeftFieldPlayer(false);
					}
				});
		getView().findViewById(R.id.btnFielder8).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickCenterFieldPlayer(false);
					}
				});
		getView().findViewById(R.id.btnFielder9).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickRightFieldPlayer(false);
					}
				});
		getView().findViewById(R.id.btnFielder10).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickOtherFieldPlayer(false);
					}
				});

		// A tap on a runner goes through onClickedRunner with fromSwipe false, which asks the
		// activity for that runner's status.
		getView().findViewById(R.id.runnerFirstBaseButton)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickRunnerFirstBase(false);
					}
				});

		getView().findViewById(R.id.runnerSecondBaseButton)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickRunnerSecondBase(false);
					}
				});
		getView().findViewById(R.id.runnerThirdBaseButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickRunnerThirdBase(false);
					}
				});

		getView().findViewById(R.id.batterStatsOne).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						batterStatsClick();
					}
				});

		getView().findViewById(R.id.batterStatsTwo).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						batterStatsClick();
					}
				});

		// A tap on the viewer count polls at once; its reply reaches updateAttendance, which also
		// re-arms the poll timer.
		getView().findViewById(R.id.lblAttendence).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						GetAttendance attn = new GetAttendance();
						attn.execute();

					}
				});

		// Instruction text shown by showPregameView until play begins.
		setText(R.id.instructions,
				"Touch Play! when the umpire says Play! to begin.");

		// Touch gestures for runner menus - swipe up to access
		getView().findViewById(R.id.runnerFirstBaseButton).setOnTouchListener(
				new OnTouchListener() {
					// Reset on each ACTION_DOWN so the swipe fires at most once per gesture. Once
					// it is set, every later event of the gesture is consumed, so the view never
					// sees the release and its click listener does not also run.
					private boolean didSwipe = false;

					@Override
					public boolean onTouch(final View view, MotionEvent ev) {
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							didSwipe = false;
						}
						// Touch coordinates are relative to the view, so a negative y means the
						// finger has moved above the button's top edge.
						if (ev.getY() < 0 && !didSwipe) {
							didSwipe = true;
							mListener.startUpdate();
							// The swipe passes the base as both of the first two arguments and
							// true last, while a tap passes 1, the base, false and false.
							mListener.getRunnerStatus(1, 1, false, true);
							// The consumed events never reach the view's own handler, so its
							// pressed highlight is cleared here 10 ms later on a fresh Handler.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									view.setPressed(false);
								}
							}, 10);
							return true;
						}
						return didSwipe;
					}
				});

		getView().findViewById(R.id.runnerSecondBaseButton).setOnTouchListener(
				new OnTouchListener() {
					private boolean didSwipe = false;

					@Override
					public boolean onTouch(final View view, MotionEvent ev) {
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							didSwipe = false;
						}
						if (ev.getY() < 0 && !didSwipe) {
							didSwipe = true;
							mListener.startUpdate();
							// Same swipe handling as first base, for the runner on second.
							mListener.getRunnerStatus(2, 2, false, true);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									view.setPressed(false);
								}
							}, 10);
							return true;
						}
						return didSwipe;
					}
				});
		getView().findViewById(R.id.runnerThirdBaseButton).setOnTouchListener(
				new OnTouchListener() {
					private boolean didSwipe = false;

					@Override
					public boolean onTouch(final View view, MotionEvent ev) {
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							didSwipe = false;
						}
						if (ev.getY() < 0 && !didSwipe) {
							didSwipe = true;
							mListener.startUpdate();
							// Same swipe handling, for the runner on third.
							mListener.getRunnerStatus(3, 3, false, true);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									view.setPressed(false);
								}
							}, 10);
							return true;
						}
						return didSwipe;
					}
				});
		getView().findViewById(R.id.outButton).setOnTouchListener(
				new OnTouchListener() {
					private boolean didSwipe = false;

					@Override
					public boolean onTouch(final View view, MotionEvent ev) {
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							didSwipe = false;
						}
						if (ev.getY() < 0 && !didSwipe) {
							didSwipe = true;
							// An upward swipe on Out opens the quick-play dialog through
							// onQuickPlay instead of the normal out flow.
							onQuickPlay();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									view.setPressed(false);
								}
							}, 10);
							return true;
						}
						return didSwipe;
					}
				});
		getView().findViewById(R.id.strikeButton).setOnTouchListener(
				new OnTouchListener() {
					private boolean didSwipe = false;

					@Override
					public boolean onTouch(final View view, MotionEvent ev) {
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							didSwipe = false;
						}
						if (ev.getY() < 0 && !didSwipe) {
							didSwipe = true;
							// An upward swipe on Strike records a swinging strike, where a tap
							// calls onStrike.
							mListener.onStrikeSwinging();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									view.setPressed(false);
								}
							}, 10);
							return true;
						}
						return didSwipe;
					}
				});
		getView().findViewById(R.id.ballButton).setOnTouchListener(
				new OnTouchListener() {
					private boolean didSwipe = false;

					@Override
					public boolean onTouch(final View view, MotionEvent ev) {
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							didSwipe = false;
						}
						if (ev.getY() < 0 && !didSwipe) {
							didSwipe = true;
							// An upward swipe on Ball calls onBall(true), where a tap passes
							// false.
							mListener.onBall(true);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									view.setPressed(false);
								}
							}, 10);
							return true;
						}
						return didSwipe;
					}
				});
		getView().findViewById(R.id.rhBatterImage).setOnTouchListener(
				new OnTouchListener() {
					private boolean didSwipe = false;

					@Override
					public boolean onTouch(final View view, MotionEvent ev) {
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							didSwipe = false;
						}
						// Dragging past the right edge of the right-handed batter's image (x
						// greater than the view width) moves him to the left side; pressed state
						// is cleared at once here.
						if (ev.getX() > view.getWidth() && !didSwipe) {
							didSwipe = true;
							view.setPressed(false);
							onDragRHBatter();
							return true;
						}
						return didSwipe;
					}
				});
		getView().findViewById(R.id.rhBatterName).setOnTouchListener(
				new OnTouchListener() {
					private boolean didSwipe = false;

					@Override
					public boolean onTouch(final View view, MotionEvent ev) {
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							didSwipe = false;
						}
						// Same right-edge drag for the right-handed batter's name label.
						if (ev.getX() > view.getWidth() && !didSwipe) {
							didSwipe = true;
							view.setPressed(false);
							onDragRHBatter();
							return true;
						}
						return didSwipe;
					}
				});
		getView().findViewById(R.id.lhBatterImage).setOnTouchListener(
				new OnTouchListener() {
					private boolean didSwipe = false;

					@Override
					public boolean onTouch(final View view, MotionEvent ev) {
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							didSwipe = false;
						}
						// For the left-handed batter's views, the trigger is a drag past the left
						// edge, where x is below 0.
						if (ev.getX() < 0 && !didSwipe) {
							didSwipe = true;
							view.setPressed(false);
							onDragLHBatter();
							return true;
						}
						return didSwipe;
					}
				});
		getView().findViewById(R.id.lhBatterName).setOnTouchListener(
				new OnTouchListener() {
					private boolean didSwipe = false;

					@Override
					public boolean onTouch(final View view, MotionEvent ev) {
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							didSwipe = false;
						}
						// Same left-edge drag for the left-handed batter's name label.
						if (ev.getX() < 0 && !didSwipe) {
							didSwipe = true;
							view.setPressed(false);
							onDragLHBatter();
							return true;
						}
						return didSwipe;
					}
				});

	}

	/**
	 * These ten pickers pass the field position as the second argument and 0 as the third;
	 * onClickBatter does the reverse, passing position 0 and a lineup value. Every caller in this
	 * file passes fromSwipe false.
	 */
	private boolean onClickPitcherPlayer(boolean fromSwipe) {
		return mListener.showPlayerSubPicker(true, 1, 0,
				getString(R.string.select_pitcher), fromSwipe);
	}

	private boolean onClickCatcherPlayer(boolean fromSwipe) {
		return mListener.showPlayerSubPicker(true, 2, 0,
				getString(R.string.select_catcher), fromSwipe);
	}

	private boolean onClickFirstBasePlayer(boolean fromSwipe) {
		return mListener.showPlayerSubPicker(true, 3, 0,
				getString(R.string.select_first_baseman), fromSwipe);
	}

	private boolean onClickSecondBasePlayer(boolean fromSwipe) {
		return mListener.showPlayerSubPicker(true, 4, 0,
				getString(R.string.select_second_baseman), fromSwipe);
	}

	private boolean onClickThirdBasePlayer(boolean fromSwipe) {
		return mListener.showPlayerSubPicker(true, 5, 0,
				getString(R.string.select_third_baseman), fromSwipe);
	}

	private boolean onClickShortStopPlayer(boolean fromSwipe) {
		return mListener.showPlayerSubPicker(true, 6, 0,
				getString(R.string.select_shortstop), fromSwipe);
	}

	private boolean onClickLeftFieldPlayer(boolean fromSwipe) {
		return mListener.showPlayerSubPicker(true, 7, 0,
				getString(R.string.select_left_fielder), fromSwipe);
	}

	private boolean onClickCenterFieldPlayer(boolean fromSwipe) {
		return mListener.showPlayerSubPicker(true, 8, 0,
				getString(R.string.select_center_fielder), fromSwipe);
	}

	private boolean onClickRightFieldPlayer(boolean fromSwipe) {
		return mListener.showPlayerSubPicker(true, 9, 0,
				getString(R.string.select_right_fielder), fromSwipe);
	}

	private boolean onClickOtherFieldPlayer(boolean fromSwipe) {
		return mListener.showPlayerSubPicker(true, 10, 0,
				getString(R.string.select_other_fielder), fromSwipe);
	}

	/**
	 * Fielding and batting team views refresh only after initialization, but the base runners and
	 * sequence labels refresh on every call.
	 */
	public void setDisplay() {

		if (!initializing) {
			showFieldingTeam();
			showBattingTeam();

		}

		// onBase returns a batting-team player index, or -1 for an empty base, which
		// setPlayerOnBase hides.
		setPlayerOnBase(R.id.runnerFirstBaseButton, R.id.fieldRunnerFirstName,
				mListener.onBase(1));
		setPlayerOnBase(R.id.runnerSecondBaseButton,
				R.id.fieldRunnerSecondName, mListener.onBase(2));
		setPlayerOnBase(R.id.runnerThirdBaseButton, R.id.fieldRunnerThirdName,
				mListener.onBase(3));

		setText(R.id.rhSequence, DataAccess.getCurrentGame()
				.getCurrentBatterSequence());
		setText(R.id.lhSequence, DataAccess.getCurrentGame()
				.getCurrentBatterSequence());

		// Only a stored value equal to "NO" in any letter case hides the fielder names, and a
		// missing preference counts as "YES".
		boolean hideFielderNames = Utility.getPreference(
				AppDelegate.KEY_SHOW_NAMES, "YES").equalsIgnoreCase("NO");
		if (!initializing) {

			setHidden(R.id.viewFielderNames, hideFielderNames);

		}

	}

	/**
	 * Re-applies field positions after settings change, creating m_fp first if needed.
	 */
	public void settingsUpdate() {

		setFieldObjectPositions();

	}

	private void hideMainButtons(boolean hide) {
		hideMainButtons(hide, true);
	}

	/**
	 * Shows or hides the two stats labels and the five pitch buttons together, while
	 * currentStateView is made visible on every call.
	 */
	public void hideMainButtons(boolean hide, boolean changeState) {
		setHidden(R.id.batterStatsOne, hide);
		setHidden(R.id.batterStatsTwo, hide);
		setHidden(R.id.ballButton, hide);
		setHidden(R.id.strikeButton, hide);
		setHidden(R.id.foulButton, hide);
		setHidden(R.id.outButton, hide);
		setHidden(R.id.inPlayButton, hide);
		setHidden(R.id.currentStateView, false);

	}

	private boolean onClickBatter(boolean fromSwipe) {
		// Position 0 with getCurrentBatterLineupPosition() plus one as the third argument selects
		// the batter picker rather than a fielder picker.
		return mListener.showPlayerSubPicker(true, 0,
				getCurrentBatterLineupPosition() + 1,
				getString(R.string.substitute_batter), fromSwipe);
	}

	/**
	 * A swipe opens the player context menu for the base; a tap starts an update and requests
	 * runner status with 1 as the first argument. It returns true in both cases.
	 */
	private boolean onClickedRunner(int base, boolean fromSwipe) {
		if (fromSwipe) {
			mListener.onPlayerContextMenu(0, 0, base);
		} else {
			mListener.startUpdate();
			mListener.getRunnerStatus(1, base, false, false);
		}
		return true;
	}

	private boolean onClickRunnerFirstBase(boolean fromSwipe) {
		return onClickedRunner(1, fromSwipe);
	}

	private boolean onClickRunnerSecondBase(boolean fromSwipe) {
		return onClickedRunner(2, fromSwipe);
	}

	private boolean onClickRunnerThirdBase(boolean fromSwipe) {
		return onClickedRunner(3, fromSwipe);
	}

	/**
	 * Out and In Play both close the hit-location and pitch-location overlays and start the
	 * out/safe dialog, and they differ only in cameFromOutButton.
	 */
	private void onOutClicked() {
		hideBatterStats();
		hidePitchLocations();
		evaluatePlayBegin(true, false);
	}

	private void onInPlayClicked() {
		hideBatterStats();
		hidePitchLocations();
		evaluatePlayBegin(false, false);

	}

	/**
	 * Unlike evaluatePlayBegin, the quick play leaves the pitch buttons enabled and passes true as
	 * the third dialog argument.
	 */
	private void onQuickPlay() {
		hideBatterStats();
		hidePitchLocations();
		mListener.showOutSafeDialog(false, false, true);
	}

	/**
	 * The pitch buttons stay disabled from here until setNewAtBatState enables them again.
	 */
	public void evaluatePlayBegin(boolean cameFromOutButton, boolean wasError) {
		enableMainButtons(false);
		mListener.showOutSafeDialog(cameFromOutButton, wasError, false);
	}

	/**
	 * Re-enables the pitch buttons and hides the pitch ball graphic before the activity resets its
	 * own at-bat state.
	 */
	public void setNewAtBatState() {
		enableMainButtons(true);
		setHidden(R.id.pitchBaseball, true);
		mListener.setNewAtBatState();
	}

	public void enableMainButtons(boolean enable) {
		setEnabled(R.id.ballButton, enable);
		setEnabled(R.id.strikeButton, enable);
		setEnabled(R.id.foulButton, enable);
		setEnabled(R.id.outButton, enable);
		setEnabled(R.id.inPlayButton, enable);
	}

	public void batterStatsClick() {

		// While the panel shows current-game data (mode 1), a tap loads archived locations; while
		// it shows archived data or nothing loaded, a tap closes it. If the panel is hidden, a tap
		// loads it.
		if (getView().findViewById(R.id.hitLocations).isShown()
				&& hitLocationMode != 1) {
			hideBatterStats();
			hitLocationMode = 0;
		} else {
			showBatterStats();
			setHidden(R.id.batterStatsOne, false);
			setHidden(R.id.batterStatsTwo, false);
		}
	}

	public void hideBatterStats() {
		hitLocationMode = 0;
		setHidden(R.id.hitLocations, true);
	}

	public void showBatterStats() {
		// Nothing is shown unless an activity is attached and the game has started and is not
		// over.
		if (mListener == null || !mListener.hasGameStarted()
				|| mListener.isGameOver())
			return;
		// The visitors bat in the top of the inning and the home team otherwise.
		TeamGameRecord batterTeam = DataAccess.getCurrentGame().homeTeam;
		if (mListener.getTopInning()) {
			batterTeam = DataAccess.getCurrentGame().visitorTeam;
		}
		if (batterTeam == null)
			return;
		PlayerGameRecord batter = batterTeam.getCurrentBatter();
		if (batter == null)
			return;
		// Mode 0 starts a fresh load of this game's history for the current batter and moves to
		// mode 1.
		if (hitLocationMode == 0 && batterHistory != null) {
			batterHistory.clear();
			DataAccess.getCurrentGame().getBatterHistory(batter.guid,
					batterHistory);
			hitLocationMode = 1;
			// With no at-bats yet this game, the labels are blanked and archived locations are
			// tried at once.
			if (batterHistory.size() == 0) {
				setHidden(R.id.batterStatsOne, false);
				setText(R.id.batterStatsOne, "");
				setHidden(R.id.batterStatsTwo, false);
				setText(R.id.batterStatsTwo, "");

				int oldCnt = batterHistory.size();

				DataAccess.getDataAccess().getArchiveHitLocations(
						batter.playerGuid, batterHistory);

				// If the archive adds nothing either, the mode goes back to 0 and the panel is
				// left as it was.
				if (oldCnt == batterHistory.size()) {
					hitLocationMode = 0;
					return;
				}

				hitLocationMode = 2;
			}
		} else if (hitLocationMode == 1 && batterHistory != null) {

			// Mode 1 appends archived locations behind the current-game records; if none arrive it
			// falls back to mode 0 without redrawing.
			int oldCnt = batterHistory.size();

			DataAccess.getDataAccess().getArchiveHitLocations(
					batter.playerGuid, batterHistory);

			if (oldCnt == batterHistory.size()) {
				hitLocationMode = 0;
				return;
			}
			hitLocationMode = 2;

		}

		// In mode 2 the text labels are not recomputed, so they keep the current game's summary
		// while the field also shows archived points.
		showHitLocations(batterHistory);
		if (hitLocationMode == 2)
			return;

		// The loop sums hits and at-bats and joins readable names. For example, records (1 hit, 1
		// at-bat, "1B") and (0, 1, "G") give "1 for 2" and "Single, Ground Out".
		int hits = 0;
		int atBats = 0;
		String seq = "";
		if (batterHistory != null) {
			for (int i = 0; i < batterHistory.size(); i++) {
				PlayerGameBattingRecord batterStat = batterHistory.get(i);
				if (batterStat == null)
					continue;
				hits += batterStat.hits;
				atBats += batterStat.atBats;
				if (i > 0) {
					seq += ", ";
				}
				if (batterStat.type == null) {
					batterStat.type = "?";
				} else if (batterStat.type.equals("BB")) {
					seq += "Walk";
				} else if (batterStat.type.equals("G")) {
					seq += "Ground Out";
				} else if (batterStat.type.equals("LD")) {
					seq += "Line Drive";
				} else if (batterStat.type.equals("BTO")
						|| batterStat.type.equals("BT")) {
					seq += "Bunt";
				} else if (batterStat.type.equals("SACBT")
						|| batterStat.type.equals("SACBTSE")
						|| batterStat.type.equals("SACBTS")) {
					seq += "Sac Bunt";
				} else if (batterStat.type.equals("SF")
						|| batterStat.type.equals("SFE")) {
					seq += "Sac Fly";
				} else if (batterStat.type.equals("1B")) {
					seq += "Single";
				} else if (batterStat.type.equals("2B")) {
					seq += "Double";
				} else if (batterStat.type.equals("3B")) {
					seq += "Triple";
				} else if (batterStat.type.equals("HR")) {
					seq += "Homerun";
				} else if (batterStat.type.equals("FO")) {
					seq += "Fly Out";
				} else if (batterStat.type.equals("E")) {
					seq += "Err";
				} else if (batterStat.type.equals("DTS")) {
					seq += "Dropped Third";
				} else if (batterStat.type.equals("WPS")) {
					seq += "Wild Pitch";
				} else {
					// Any code not listed is shown as it stands.
					seq += batterStat.type;
				}
			}
		}

		// Both labels stay visible either way and are given empty text when there is no history.
		if (batterHistory != null && batterHistory.size() > 0) {
			setHidden(R.id.batterStatsOne, false);
			setText(R.id.batterStatsOne, hits + " for " + atBats);
			setHidden(R.id.batterStatsTwo, false);
			setText(R.id.batterStatsTwo, seq);
		} else {
			setHidden(R.id.batterStatsOne, false);
			setText(R.id.batterStatsOne, "");
			setHidden(R.id.batterStatsTwo, false);
			setText(R.id.batterStatsTwo, "");
		}

	}

	/**
	 * Draws one point per record that has any non-zero type, strength, hit flag or location, and
	 * skips records where all five are zero.
	 */
	protected void showHitLocations(
			ArrayList<PlayerGameBattingRecord> batterHistory2) {

		BallPositionView ballPositionView = (BallPositionView) getView()
				.findViewById(R.id.hitLocations);
		ballPositionView.setImage((ImageView) getView().findViewById(
				R.id.imgField));
		ballPositionView.clear();

		boolean hadHit = false;
		// Counts only current-game records, including ones not drawn, so numbers follow at-bat
		// order. Current records A (no location) and B, then archived C, are drawn as B 2 and C 0.
		int atBatCnt = 1;

		for (int i = 0; i < batterHistory2.size(); i++) {
			PlayerGameBattingRecord batterStat = batterHistory2.get(i);
			if (batterStat.hitType != 0
					|| batterStat.hitStrength != 0
					|| batterStat.isHit != 0 || batterStat.locX != 0
					|| batterStat.locY != 0) {
				// archived records are drawn without an at-bat number
				ballPositionView.add(batterStat.hitType, batterStat.hitStrength,
						batterStat.isHit, batterStat.locX, batterStat.locY,
						batterStat.archived ? 0 : atBatCnt);
				hadHit = true;
			}
			if (!batterStat.archived) {
				atBatCnt++;
			}
		}

		// The panel becomes visible only if at least one point was added.
		if (hadHit) {
			ballPositionView.invalidate();
			setHidden(R.id.hitLocations, false);
		} else {
			setHidden(R.id.hitLocations, true);
		}
	}

	private void hidePitchLocations() {
		mListener.hidePitchLocations();
	}

	/**
	 * Shows one short animated caption over the field. The color must be a string Color.parseColor
	 * accepts, or it throws.
	 */
	public void showAction(String action, String color) {
		FrameLayout stage = (FrameLayout) getView().findViewById(
				R.id.frameField);

		// Any caption still animating is removed first, so two never overlap.
		if (m_tvAction != null) {
			FrameLayout parent = (FrameLayout) m_tvAction.getParent();
			if (parent != null)
				parent.removeView(m_tvAction);
			m_tvAction = null;
		}

		TextView txtView = new TextView(getActivity());
		txtView.setText(action);
		txtView.setGravity(Gravity.CENTER);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f);
		txtView.setTextColor(Color.parseColor(color));
		txtView.setShadowLayer(3, 2, 2, Color.parseColor("#000000"));
		stage.addView(txtView);
		txtView.setMaxLines(2);

		Animation objAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.flyingtext);

		objAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation anim) {
				// The end callback removes whatever label m_tvAction points to at that moment and
				// clears the reference.
				if (m_tvAction == null)
					return;
				FrameLayout parent = (FrameLayout) m_tvAction.getParent();
				if (parent != null)
					parent.removeView(m_tvAction);

				m_tvAction = null;

			}

			@Override
			public void onAnimationRepeat(Animation anim) {

			}

			@Override
			public void onAnimationStart(Animation anim) {

			}
		});
		// Assigned before the animation starts so the end callback can find and remove it.
		m_tvAction = txtView;
		m_tvAction.startAnimation(objAnim);
	}

	/**
	 * Only the LARGE screen-size class passes true, since the masked size must equal it exactly
	 * and any other size passes false.
	 */
	protected void setFieldObjectPositions() {
		if (m_fp == null)
			m_fp = new com.cybero.iscore.FieldPositioning_XL(
					getActivity(),
					(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		m_fp.setFieldObjectPositions();
	}

	protected void setFieldObjectPositionsInit() {
		if (m_fp == null)
			m_fp = new com.cybero.iscore.FieldPositioning_XL(
					getActivity(),
					(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		// Set again so that setDisplay and showGameView skip the team views until
		// SetPositionsRetry has run.
		initializing = true;

		setHidden(R.id.viewFielderNames, true);
		setHidden(R.id.viewFielderButtons, true);
		setHidden(R.id.rhBatterName, true);
		setHidden(R.id.rhBatterImage, true);
		setHidden(R.id.rhSequence, true);
		setHidden(R.id.lhBatterName, true);
		setHidden(R.id.lhBatterImage, true);
		setHidden(R.id.lhSequence, true);

		SetPositionsRetry teamRefresh = new SetPositionsRetry();
		Message msg = new Message();
		// The positioning runs once, 500 ms later, on a new handler from the thread that calls
		// this method.
		teamRefresh.sendMessageDelayed(msg, 500);

	}

	/**
	 * Applies field positions, reveals fielder views and fills both teams; any exception after
	 * positioning is swallowed and leaves initializing true.
	 */
	private class SetPositionsRetry extends Handler {
		public void handleMessage(Message msg) {
			// This call sits outside the try block, so its exceptions propagate out of
			// handleMessage.
			m_fp.setFieldObjectPositions();

			try {
				setHidden(R.id.viewFielderNames, false);
				setHidden(R.id.viewFielderButtons, false);

				showBattingTeam();
				showFieldingTeam();
				initializing = false;
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Needs m_fp, which onActivityCreated creates through setFieldObjectPositionsInit.
	 */
	public int getHomePlateY() {
		return m_fp.getHomePlateY();
	}

	private void showFieldingTeam() {
		GameRecord currentGame = DataAccess.getCurrentGame();
		TeamGameRecord fieldingTeam = mListener.getFieldingTeam();
		boolean coachPitching = mListener.isCoachPitching();
		// The pitcher label starts as "?" and is replaced only when a player holds position 1.
		setText(R.id.currentPitcherText, "" + "?");
		for (int i = 0; i < currentGame.getFielderCount(); i++) {
			// Loop index 0 is field position 1, the pitcher.
			int fieldPosition = i + 1;
			PlayerGameRecord player = fieldingTeam
					.getPlayerAtFieldPosition(fieldPosition);
			// When a coach pitches, slot 1 shows "Coach" with a blank number whether or not a
			// player is listed there.
			if (i == 0 && coachPitching) {
				fielderLabel[fieldPosition].setText("Coach");
				fielder[fieldPosition].setText("");
			} else {
				// An empty position shows the position's name on the label and "?" on the button.
				fielderLabel[fieldPosition].setText(player == null ? Baseball
						.getPlayerPositionName(fieldPosition) : player
						.getPlayerName());
				fielder[fieldPosition]
						.setText(player == null ? "?" : "" + player
								.getPlayerNumberForDisplay());
			}
			if (player != null && i == 0) {
				if (coachPitching) {
					setText(R.id.currentPitcherText, "P   Coach");
				} else {
					setText(R.id.currentPitcherText, "P   "
							+ player.getPlayerNumberName());
					// Pitcher handedness uses 2 for a left-handed thrower and 1 otherwise, the
					// same coding the batter methods use.
					mListener
							.setPitcherHandedness(player.throwsLeft() ? 2
									: 1);

				}

			}
		}

	}

	private void showBattingTeam() {
		TeamGameRecord battingTeam = mListener.getBattingTeam();
		// An empty lineup returns without touching any batter view.
		if (battingTeam.getBatterCount() < 1)
			return;

		// Before the game starts, every batter view on both sides is hidden.
		if (mListener.hasGameStarted() == false) {
			setHidden(R.id.rhBatterName, true);
			setHidden(R.id.rhBatterImage, true);
			setHidden(R.id.rhSequence, true);
			setHidden(R.id.lhBatterName, true);
			setHidden(R.id.lhBatterImage, true);
			setHidden(R.id.lhSequence, true);
			return;
		}

		PlayerGameRecord batter = battingTeam.getOnDeckBatter();
		if (batter != null) {
			setText(R.id.onDeckBatterText, batter.getPlayerNumberName());
			setText(R.id.onDeckBatterLineupPositionText, "("
					+ battingTeam.getOnDeckBatterIndex() + ")");
		}
		batter = battingTeam.getInHoleBatter();
		if (batter != null) {
			setText(R.id.inHoleBatterText, batter.getPlayerNumberName());
			setText(R.id.inHoleBatterLineupPositionText, "("
					+ battingTeam.getInHoleBatterIndex() + ")");
		}
		batter = battingTeam.getCurrentBatter();
		if (batter != null) {

			setText(R.id.currentBatterText, batter.getPlayerNumberName());
			
			setText(R.id.currentBatterLineupPositionText, "("
					+ battingTeam.getCurrentBatterIndex() + ")");
			// Handedness 0 falls back to the player's batsLeft flag, 1 forces right-handed, and
			// any other value forces left-handed.
			if (batter.getCurrentBattingHandedness() == 0) {
				if (batter.batsLeft()) {
					showLeftyBatter(batter);
				} else {
					showRightyBatter(batter);
				}
			} else if (batter.getCurrentBattingHandedness() == 1) {
				showRightyBatter(batter);
			} else {
				showLeftyBatter(batter);
			}
		}
	}

	/**
	 * Tells the activity the batter is right-handed (1), shows the right-side image, name and
	 * sequence, and hides the left-side ones.
	 */
	private void showRightyBatter(PlayerGameRecord batter) {
		mListener.setBatterHandedness(1);
		setHidden(R.id.rhBatterImage, false);
		setHidden(R.id.rhSequence, false);
		setHidden(R.id.lhBatterImage, true);
		setHidden(R.id.lhSequence, true);
		setText(R.id.rhBatterName,
				"#" + batter.getPlayerNumberForDisplay() + " \n"
						+ batter.getPlayerName());

		setHidden(R.id.rhBatterName, false);
		setHidden(R.id.lhBatterName, true);
		setHidden(R.id.rhSequence, false);
		setHidden(R.id.lhSequence, true);

		try {
			LinearLayout undoRedo = (LinearLayout) getView().findViewById(
					R.id.undoRedoView);
			// The undo/redo bar moves to the bottom-left, and showLeftyBatter moves it to the
			// bottom-right; a missing or non-LinearLayout view is ignored.
			undoRedo.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		} catch (Exception ex) {

		}
	}

	/**
	 * Mirror of showRightyBatter, coding left-handed as 2.
	 */
	private void showLeftyBatter(PlayerGameRecord batter) {
		mListener.setBatterHandedness(2);
		setHidden(R.id.rhBatterImage, true);
		setHidden(R.id.rhSequence, true);
		setHidden(R.id.lhBatterImage, false);
		setHidden(R.id.lhSequence, false);
		setText(R.id.lhBatterName,
				"#" + batter.getPlayerNumberForDisplay() + " \n"
						+ batter.getPlayerName());
		setHidden(R.id.rhBatterName, true);
		setHidden(R.id.lhBatterName, false);
		setHidden(R.id.rhSequence, true);
		setHidden(R.id.lhSequence, false);

		try {
			LinearLayout undoRedo = (LinearLayout) getView().findViewById(
					R.id.undoRedoView);
			undoRedo.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		} catch (Exception ex) {

		}
	}

	// dragging the left-handed batter away switches him to batting right-handed
	private void onDragLHBatter() {
		TeamGameRecord batterTeam = mListener.getBattingTeam();
		PlayerGameRecord batter = batterTeam.getCurrentBatter();
		// The value is stored on the player record and is checked before batsLeft, so it holds
		// until it is set again.
		batter.setCurrentBattingHandedness(1);
		showBattingTeam();
	}

	// dragging the right-handed batter away switches him to batting left-handed
	private void onDragRHBatter() {
		TeamGameRecord batterTeam = mListener.getBattingTeam();
		PlayerGameRecord batter = batterTeam.getCurrentBatter();
		// 2 is the value showBattingTeam sends to showLeftyBatter.
		batter.setCurrentBattingHandedness(2);
		showBattingTeam();
	}

	private void setPlayerOnBase(int resButton, int resLabel, int playerIndex) {
		// -1 marks an empty base, and a player lookup that returns null is hidden the same way.
		if (playerIndex == -1) {
			setHidden(resButton, true);
			setHidden(resLabel, true);
		} else {
			PlayerGameRecord player = mListener
					.getBattingTeamPlayer(playerIndex);
			if (player != null) {
				setButtonText(resButton, player.getPlayerNumberForDisplay());
				setText(resLabel, player.getPlayerName());
				setHidden(resButton, false);
				setHidden(resLabel, false);
			} else {
				setHidden(resButton, true);
				setHidden(resLabel, true);
			}
		}
	}

	private void updateRunTime() {

		GameRecord game = DataAccess.getCurrentGame();
		// Before the game starts the clock label is blank.
		if (!game.hasStarted()) {
			setText(R.id.lblRuntime, "");
			return;
		}
		long milliDiff;
		Calendar start = game.startTime;
		Calendar end = game.endTime;
		// With no end time, or one earlier than the start, the clock measures up to now.
		if (null == end || end.before(start)) {
			end = Calendar.getInstance();
		}
		milliDiff = end.getTime().getTime() - start.getTime().getTime();
		// Whole minutes are split into hours and minutes; 125 minutes shows as "2h 05m".
		long minutesDiff = milliDiff / 1000 / 60;
		long hours = minutesDiff / 60;
		long minutes = minutesDiff % 60;

		// A span over 1000 hours is shown as "?".
		if (hours > 1000) {
			setText(R.id.lblRuntime, "?");
		} else {
			setText(R.id.lblRuntime,
					String.format("%dh %02dm", hours, minutes));
		}

	}

	/**
	 * Posts the current game's guid as parameter "gg" to the viewer-count service on a background
	 * thread. Any failure leaves an empty reply, which updateAttendance reads as 0 viewers and so
	 * schedules the next poll after 15 minutes.
	 */
	private class GetAttendance extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {

			PreferenceManager
					.getDefaultSharedPreferences(Utility.getContext());

			String result = "";

			ArrayList<NameValuePair> activityParams = new ArrayList<NameValuePair>();
			activityParams.add(new BasicNameValuePair("gg", DataAccess
					.getCurrentGame().guid));

			try {
				result = Utility.postData(
						"http://dc.viewercount.example/getviewercount.jsp",
						activityParams);
			} catch (Exception ex) {

			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the reply is stored and passed through refreshHandler to
			// updateAttendance.
			viewersStr = result;
			refreshHandler.sendEmptyMessage(0);
		}

	}

}
