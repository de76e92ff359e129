package com.cybero.iscore;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybero.iscore.activities.FtmBaseActivity;
import com.cybero.iscore.adapters.ScoringLineupAdapter;
import com.cybero.iscore.customview.ScoringPitchPositionView;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoringActivity extends FtmBaseActivity implements View.OnClickListener,
		ScoringPitchPositionView.PitchTouchListener,
		Utility.StatsArchiverListener
{	
	/**
	 * Set from pitchTypeClick, 1 to 8 once a type button has been tapped.
	 */
	private int 		currentPitchTypeIndex;
	/**
	 * Set from the speed list scroll position, starting at 1.
	 */
	private int 		currentPitchSpeedIndex;
	/**
	 * While true, pitch touches with no currentUpdate are stored rather than applied.
	 */
	private	boolean 	prePitch;
	private boolean 	viewFromCatcher;
	/**
	 * Pitch location kept from a touch made in pre-pitch mode.
	 */
	private	int			storedPitchX, storedPitchY;
	private UpdateRecord currentUpdate;
	
	private ScoringLineupAdapter	visitorLineupAdapter;
	private ScoringLineupAdapter	homeLineupAdapter;
	
	/**
	 * Slot i holds the button id for pitch type i+1, in the order pitchTypeClick searches. The
	 * order is not the button-name order: type3Button sits in slot 1, so tapping it selects pitch
	 * type 2.
	 */
	private int[]		pitchType = new int[8];
    /**
     * Index 0 is never assigned; fielders use slots 1 to 10, so loops over this array must skip
     * null entries.
     */
    private Button[] fielder = new Button[11]; //Pitcher, Catch, 1b, 2b, 3b, ss, lf, cf, rf, of (position = int)
	private TextView[]	fielderLabel = new TextView[11]; 
	/**
	 * Only slots 1 to 3 are assigned by initializeButtons.
	 */
	private Button[] runner = new Button[4]; //cr, 1st, 2nd, 3rd
    /**
     * Only slots 1 to 3 are assigned; the other entries stay null.
     */
    private TextView[] runnerLabel = new TextView[11];
    private Handler m_timer = new Handler();
	
	//Refreshes the run time and reschedules itself.
	private Runnable 	mUpdateTimeTask = new Runnable()
    {
			public void run()
			{
				updateRunTime();
				m_timer.postDelayed(this, 1000 * 30);		//Do it every 30 seconds.
			}
	};
	
	private void initializeButtons()
	{
		Utility.log("ScoringActivity.initializeButtons()");
		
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
		
		// The null check skips the unused slot 0.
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
		
		setPrePitchMode();
		
		String viewFromHint = Utility.getPreference(AppDelegate.KEY_VIEWER_LOCATION, "CATCHER");		
		// Any stored value other than "CATCHER" (in any case) means the view is not from the
		// catcher. It is read before setUIMode, which comes next.
		viewFromCatcher = viewFromHint.equalsIgnoreCase("CATCHER");
		setUIMode();

		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		// Builds the speed rows "40" through "109", 70 rows in all.
		for(int i=40; i<110; i++)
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
				// The speed index follows the top visible row and is 1-based. With "40" at the top
				// it is 1; scrolled so "45" is on top, firstVisibleItem is 5 and the index is 6.
				currentPitchSpeedIndex = firstVisibleItem + 1;
			} 
			
		});
		
		findViewById(R.id.outButton).setOnTouchListener(new View.OnTouchListener()
		{
			private boolean didSwipe;
			
			public boolean onTouch(final View v, MotionEvent event)
			{
				// didSwipe is reset only when a new gesture starts, so each touch can fire the
				// swipe action at most once.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					didSwipe = false;
				
				// A drag above the button's top edge counts as a swipe. This runs the quick-play
				// action instead of the normal click.
				if(event.getY() < 0.0f && !didSwipe)
				{
					didSwipe = true;
					onQuickPlay();
					// The pressed state is cleared a moment later, after this touch event has been
					// handled.
					new Handler().postDelayed(new Runnable() {
					    public void run() {
					    	v.setPressed(false);
					    }
					}, 10);
					return true;
				}
				
				// After a swipe, the rest of the gesture is consumed, so lifting the finger does
				// not also trigger the click listener.
				return didSwipe;
			}
		});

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

		findViewById(R.id.rhBatterImage).setOnTouchListener(new View.OnTouchListener()
		{
			private boolean didSwipe;
			
			public boolean onTouch(final View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					didSwipe = false;
				
				// For the right-hand batter, a drag past the right edge counts as a swipe. The
				// left-hand views below use a drag past the left edge.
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
					// startUpdate runs before getRunnerStatus so the runner change goes into an
					// update that is already open.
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
		// When this layout has no lineup selector, the pitch-tracking and pitch-by-pitch selectors
		// are assumed absent too. The lineup adapters then stay null.
		if (tempTextView != null)
		{
			tempTextView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(@SuppressWarnings("unused") View v) { lineup_pressed(); }
			});
			
			// Inside this branch, these selectors are looked up without a null check, so they must
			// exist in any layout that has selectorLineups.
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
		
		// One typeface instance is loaded and shared by the three labels.
		Typeface FontTypeKubas = Typeface.createFromAsset(this.getAssets(), "fonts/zillman.ttf");
		TextView txtVisitorLabel = (TextView) findViewById(R.id.txtVisitorLabel); 
		txtVisitorLabel.setTypeface(FontTypeKubas);

		TextView txtHomeLabel = (TextView) findViewById(R.id.txtHomeLabel);
		txtHomeLabel.setTypeface(FontTypeKubas);

		TextView txtOutLabel = (TextView) findViewById(R.id.txtOutLabel);
		txtOutLabel.setTypeface(FontTypeKubas);

		viewDidLoad();

		updateBallStrikeDisplay();
		 
		// Any pending run of the timer task is removed first, so calling this method again does
		// not start a second 30-second chain. The first refresh comes after 100 ms.
		m_timer.removeCallbacks(mUpdateTimeTask);
		m_timer.postDelayed(mUpdateTimeTask, 100);
		
		//Force a relayout of the field.
		View tempView = findViewById(R.id.frameField);
		tempView.requestLayout();
	}
	
	/**
	 * Opens the stats viewer only when the current batter has a non-empty guid; otherwise nothing
	 * happens. It always returns true.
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
            // PlayerStatsViewer reads the player from this extra, using the same "player_guid"
            // key.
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
	 * Shared click handler for all eight pitch-type buttons. It looks up the tapped view's id in
	 * pitchType.
	 */
	public void pitchTypeClick(View v)
	{
		for(int i=0; i<8; i++)
		{
			if(v.getId() == pitchType[i])
			{
				// Pitch type indexes are 1-based. The first button in pitchType gives 1, and the
				// last gives 8. An id not in the table leaves the current type unchanged.
				setCurrentPitchTypeIndex(i+1);
				break;
			}
		}
	}

	
	/**
	 * Called by ScoringPitchPositionView with the touched location. The first touch also hides the
	 * instructions.
	 */
	public void onPitchTouch(int x, int y)
	{
		setHidden(R.id.pitchInstructions, true);
		if(currentUpdate != null)
		{
			// Coordinates are stored as seen from the catcher, so x is mirrored when the view is
			// from the other side.
			currentUpdate.setPitchInfo(currentPitchTypeIndex, currentPitchSpeedIndex, 
					viewFromCatcher ? x : -x, y);
		}
		else if(prePitch)
		{
			storedPitchX = x;
			storedPitchY = y;
		}
		else
		{
			DataAccess.getCurrentGame().setCurrentUpdatePitchInfo(currentPitchTypeIndex, 
					currentPitchSpeedIndex, viewFromCatcher ? x : -x, y);
		}
	}
}
