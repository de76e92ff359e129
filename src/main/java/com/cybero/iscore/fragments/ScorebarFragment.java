/*
 * Draws the game's scoreboard bar: team names, scores, inning (with a top or bottom arrow, or
 * "Final"), outs, and the ball and strike counts. Counts and scores come from the attached
 * ScoringActivity_Multires, while team names and the game's ended and top-of-inning state come
 * from DataAccess.getCurrentGame(). Taps on the visitor area, the home area and the ball/strike
 * container are passed back to that activity. onAttach must run before any redraw, and the click
 * wiring waits for onActivityCreated because it needs getView(). The three show methods all redraw
 * through setDisplay, and the postgame one then blanks out the count indicators.
 */
package com.cybero.iscore.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybero.iscore.DataAccess;
import com.cybero.iscore.R;
import com.cybero.iscore.ScoringActivity_Multires;
import com.cybero.iscore.data.GameRecord;

public class ScorebarFragment extends FtmBaseFragment  
{
	
    ScoringActivity_Multires mListener;
    
    @Override
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
		// The host activity must be a ScoringActivity_Multires, otherwise the cast throws
		// ClassCastException; every later read and click goes through this reference.
		mListener = (ScoringActivity_Multires)activity;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_scorebar_x, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has returned the inflated layout, so getView() is non-null for
		// the findViewById calls.
		initializeButtons();
	}
    public void initializeButtons()
    {
    	View.OnClickListener visitorOnClickListener = new View.OnClickListener()
    	{
			public void onClick(View v)
			{
				mListener.onVisitorClick();
			}
    	};
    	// The image, name and score share one listener, so a tap on any of the three triggers the
    	// same visitor action.
    	getView().findViewById(R.id.imgVisitor).setOnClickListener(visitorOnClickListener);
    	getView().findViewById(R.id.txtVisitorName).setOnClickListener(visitorOnClickListener);
    	getView().findViewById(R.id.txtVisitorScore).setOnClickListener(visitorOnClickListener);

    	View.OnClickListener homeOnClickListener = new View.OnClickListener()
    	{
			public void onClick(View v)
			{
				mListener.onHomeClick();
			}
    	};
    	getView().findViewById(R.id.imgHome).setOnClickListener(homeOnClickListener);
    	getView().findViewById(R.id.txtHomeName).setOnClickListener(homeOnClickListener);
    	getView().findViewById(R.id.txtHomeScore).setOnClickListener(homeOnClickListener);

    	getView().findViewById(R.id.ballstrikeContainer).setOnClickListener(new View.OnClickListener()
    	{
			public void onClick(View v)
			{
				mListener.onBallStrikeClick();
			}
    	});
    }

    public void showPregameView()
    {
    	setDisplay();
    }
    
    public void showGameView()
    {
    	setDisplay();
    }

    public void showPostgameView()
    {
    	// setDisplay runs first because it writes the outs text and the indicator images, and the
    	// blanking below must overwrite them.
    	setDisplay();
    	
    	// -- blank out the outs text
    	setText(R.id.txtOuts, "");
    	
    	// -- blank out the balls and strikes. -- //
    	((ImageView)getView().findViewById(R.id.ball1)).setVisibility(View.INVISIBLE);
    	((ImageView)getView().findViewById(R.id.ball2)).setVisibility(View.INVISIBLE);
    	((ImageView)getView().findViewById(R.id.ball3)).setVisibility(View.INVISIBLE);
    	((ImageView)getView().findViewById(R.id.strike1)).setVisibility(View.INVISIBLE);
    	((ImageView)getView().findViewById(R.id.strike2)).setVisibility(View.INVISIBLE);
    }
    
    /**
     * Rebuilds every field of the bar from current state. It is safe to call repeatedly because it
     * only sets text and visibility.
     */
    public void setDisplay()
    {
    	// -- balls and strikes -- ///
    	updateBallStrikeDisplay();
    	       	
    	// -- inning, outs -- //
    	updateInning();
    	
    	// Two outs, for example, shows "2 OUT".
    	setText(R.id.txtOuts, mListener.getOuts() + " OUT");	    			

    	// Bottom line
    	setText(R.id.txtHomeScore, "" + mListener.getHomeScore());
    	setText(R.id.txtVisitorScore, "" + mListener.getVisitorScore());
    	setText(R.id.txtHomeName, DataAccess.getCurrentGame().homeTeam.teamName);
    	setText(R.id.txtVisitorName, DataAccess.getCurrentGame().visitorTeam.teamName); 
    }
    
    /**
     * Ball image k is visible when balls >= k. For example, 2 balls shows ball1 and ball2 and
     * hides ball3. There are only three ball and two strike images.
     */
    private void updateBallStrikeDisplay()
    {
    	// -- Balls and strikes in old format
    	((ImageView)getView().findViewById(R.id.ball1)).setVisibility(mListener.getBalls() >= 1 ? View.VISIBLE : View.INVISIBLE);
    	((ImageView)getView().findViewById(R.id.ball2)).setVisibility(mListener.getBalls() >= 2 ? View.VISIBLE : View.INVISIBLE);
    	((ImageView)getView().findViewById(R.id.ball3)).setVisibility(mListener.getBalls() >= 3 ? View.VISIBLE : View.INVISIBLE);
    	((ImageView)getView().findViewById(R.id.strike1)).setVisibility(mListener.getStrikes() >= 1 ? View.VISIBLE : View.INVISIBLE);
    	((ImageView)getView().findViewById(R.id.strike2)).setVisibility(mListener.getStrikes() >= 2 ? View.VISIBLE : View.INVISIBLE);

    	// With at most 4 balls per walk and 3 strikes per out, the image container shows and the
    	// numeric one is removed (GONE); otherwise the reverse, so only one format is on screen.
    	// Five balls per walk, for example, switches to the numeric view.
    	getView().findViewById(R.id.ballstrikeContainer).setVisibility(mListener.getBallsPerWalk() <= 4 && mListener.getStrikesPerOut() <= 3 ? View.VISIBLE : View.GONE);
    	getView().findViewById(R.id.ballstrikeContainer2).setVisibility(mListener.getBallsPerWalk() <= 4 && mListener.getStrikesPerOut() <= 3 ? View.GONE : View.VISIBLE);
    	
    	// Balls and strikes in the new format
    	setText(R.id.txtBalls, "" + mListener.getBalls());
    	// Both numeric fields are set whatever container is visible, so switching formats needs no
    	// extra refresh.
    	setText(R.id.txtStrikes, "" + mListener.getStrikes());
    }
    
    private void updateInning()
    {
    	GameRecord gameRecord = DataAccess.getCurrentGame(); 
    	boolean hasEnded = gameRecord.hasEnded();
    	boolean isTopOfInning = gameRecord.isCurrentlyTopOfInning();
    	int inning = mListener.getInning();
    	// 11, 12 and 13 are checked first so they get "th" instead of the suffix their last digit
    	// would give. Otherwise the last digit decides: 21 gets "st", 22 "nd", 4 "th".
    	String postfix;
    	if (inning == 11)
    	{
    		postfix = "th";
    	}
    	else if (inning == 12)
    	{
    		postfix= "th";
    	}
    	else if (inning == 13)
    	{
    		postfix = "th";
    	}
    	else if (inning % 10 == 1)
    	{
    		postfix = "st";
    	}
    	else if (inning % 10 == 2)
    	{
    		postfix = "nd";
    	}
    	else if (inning % 10 == 3)
    	{
    		postfix = "rd";
    	}
    	else
    	{
    		postfix = "th";
    	}
    	
    	// For example, the top of inning 3 shows the up-arrow string followed by "3rd", and a
    	// finished game shows "Final" instead.
    	setText(R.id.txtInning,
    			hasEnded ? "Final" : getString(isTopOfInning ? R.string.uparrow : R.string.downarrow) + inning + postfix);
    }

}
