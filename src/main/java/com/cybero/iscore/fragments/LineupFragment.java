/*
 * Shows one team's batting order as a list plus the pitcher status for the game, highlighting the
 * current batter and the fielding team's pitcher. setTeam must be called before onActivityCreated,
 * because the adapter is built from m_team's batting order and the click handlers read m_team.
 * setDisplay then refreshes the list and pitcher text, and does nothing while m_team is null. On
 * large screens it fills both teams' pitcher counts; otherwise it fills only this team's pitcher
 * line. Tapping a lineup row or the pitcher line opens PlayerStatsViewer for that player.
 */
package com.cybero.iscore.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.iscore.AppDelegate;
import com.cybero.iscore.DataAccess;
import com.cybero.iscore.PlayerStatsViewer;
import com.cybero.iscore.R;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;

/**
 * Displays the game lineups and current batter/pitcher status. It handles a couple of different layout files, so some of its functionality must
 * be called conditionally.
 */
public class LineupFragment extends FtmBaseFragment {

    /**
     * Created in onActivityCreated; setDisplay and onActivityResult dereference it, so they must
     * not run before that point.
     */
    private LineupFragmentAdapter m_adapter; // to handle scoring data

    /**
     * Team whose lineup is shown; assigned through setTeam and handed to the adapter when it is
     * created.
     */
    private TeamGameRecord m_team;
    
	/**
	 * Pixels-per-dp factor, read from the application context when the fragment instance is
	 * constructed.
	 */
	private float scale = Utility.getContext().getResources().getDisplayMetrics().density;

    /**
     * Completes activity creation
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        // Requires m_team to be set already, or building the adapter from its batting order fails.
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with the list returned now; setDisplay later swaps in a fresh one.
        m_adapter = new LineupFragmentAdapter(getActivity(), R.layout.cell_lineup_scoringscreen, m_team.getBattingOrder());
        // The adapter needs the team to compare against the batting team and to read the current
        // batter index for each row.
        m_adapter.setTeam(m_team);
        ListView theList = (ListView)getView().findViewById(R.id.lineupscoringlist);
        theList.setAdapter(m_adapter);
        // The pitcher name and the pitch-count text both open the same stats screen.
        View teamPitcherView = getView().findViewById(R.id.txtCurrentPitcher);
        teamPitcherView.setOnClickListener(new View.OnClickListener() {
            @Override
        	public void onClick(View v) {
                onClickCurrentPitcher(false);
            }
        });
        View teamPitcherView2 = getView().findViewById(R.id.txtCurrentPitcherCount);
        teamPitcherView2.setOnClickListener(new View.OnClickListener(){
            @Override
        	public void onClick(View view) {
                onClickCurrentPitcher(false);
            }

        });
        // The list position is passed unchanged as the lineup index, so row 0 asks for lineup
        // position 0.
        theList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onClickCurrentBatter(position, false);
			}
        });
        m_adapter.notifyDataSetChanged();
    }
    
    /**
     * @return true if the layout is designed to show both teams' info on the page
     */
    private boolean shouldShowBoth() {
    	// Only an exact LARGE size bucket returns true; NORMAL, SMALL and XLARGE all pick the
    	// single-team layout.
    	return ((getResources().getConfiguration().screenLayout & 
                Configuration.SCREENLAYOUT_SIZE_MASK) == 
                	Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
    
    /**
     * Creates the view
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) {
        // The inflated layout contains both pitcher groups; setDisplay removes whichever one the
        // screen size does not use.
        View v = inflater.inflate(R.layout.fragment_lineup, container, false);
        
        return v;
    }
    
    /**
     * When bChangePitcher is true, the fielding team's pitcher name is replaced with "Coach".
     */
    public void setDisplay(boolean bChangePitcher) {
    	if (null == m_team)
    		return;
    
        // The batting order is fetched again so that a new list returned by the team is shown
        // rather than the one given at creation.
        m_adapter.setItems(m_team.getBattingOrder());
        m_adapter.notifyDataSetChanged();
        
        setText(R.id.txtTeamName, "" + m_team.teamName);
        SharedPreferences sharedPreferences = 
        		PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
        // The skin defaults to "DARK"; any other stored value, compared case-insensitively,
        // selects the light colours.
        String skin = sharedPreferences.getString(AppDelegate.KEY_SKIN, "DARK");
        boolean isDarkSkin = skin.equalsIgnoreCase("DARK");
        
        // which layout?
        if (shouldShowBoth()) {
        	// blow away the view that we're not using
        	{
        		// After the first call this group is already gone, so findViewById returns null
        		// and the removal is skipped on later refreshes.
        		View viewToRemove = getView().findViewById(R.id.grpSinglePitcher);
    	    	if (viewToRemove != null) {
    	        	ViewGroup vg = (ViewGroup)viewToRemove.getParent();
    	        	vg.removeView(viewToRemove);
    	    	}
        	}
        	
        	// get the rest of the info
        	TeamGameRecord visitorTeam = DataAccess.getCurrentGame().visitorTeam;
        	TeamGameRecord homeTeam = DataAccess.getCurrentGame().homeTeam;
        	
        	// Field position 1 is the pitcher in standard scoring numbers; each team's pitcher is
        	// looked up separately.
        	PlayerGameRecord p1 = visitorTeam.getPlayerAtFieldPosition(1);
        	PlayerGameRecord p2 = homeTeam.getPlayerAtFieldPosition(1);
        	
            // "?" is shown when no player holds position 1.
            String thePitcher1Name = "?";
            if (null != p1)
            	thePitcher1Name = p1.getPlayerNumberName();
            
            String thePitcher2Name = "?";
            if (null != p2)
            	thePitcher2Name = p2.getPlayerNumberName();
	        
            // Example: with bChangePitcher true and the home team fielding, the home name becomes
            // "Coach" and visitorFielding stays false.
            boolean visitorFielding = false;
            
	        if (bChangePitcher) {
	        	if (DataAccess.getCurrentGame().getCurrentFieldingTeam() == visitorTeam) {
	        		thePitcher1Name = "Coach";
	        		
	        		visitorFielding = true;
	        	}
	        	else {
	        		thePitcher2Name = "Coach"; 
	        	}
	        }
	        else {
	        	if (DataAccess.getCurrentGame().getCurrentFieldingTeam() == visitorTeam)
	        		visitorFielding = true;
	        }
	        
	        // With 3 balls, 2 strikes and 12 pitches, the visitor fields read "3b", "2s" and
	        // "12t".
	        setText(R.id.txtVisitorPitcher, thePitcher1Name);
	        setText(R.id.txtVisitorBalls, "" + visitorTeam.getBallCount() + "b");
	        setText(R.id.txtVisitorStrikes, "" + visitorTeam.getStrikeCount() + "s");
	        setText(R.id.txtVisitorTotal, "" + visitorTeam.getPitchCount() + "t");

	        setText(R.id.txtHomePitcher, thePitcher2Name);
	        setText(R.id.txtHomeBalls, "" + homeTeam.getBallCount() + "b");
	        setText(R.id.txtHomeStrikes, "" + homeTeam.getStrikeCount() + "s");
	        setText(R.id.txtHomeTotal, "" + homeTeam.getPitchCount() + "t");
	        
	        // color fields based on dark/light skin and who's fielding
	        int lightgold = 0xFFFDD017;
	        int darkgold = 0xFFB3963E;
	        int darktext = 0xFF222211;
	        
	        // visitor pitcher
	        ((TextView)getView().findViewById(R.id.txtVisitorPitcher)).setTextColor(visitorFielding ? 
	        	(isDarkSkin ? lightgold : darkgold) : 
	        	(isDarkSkin ? 0xFFFFFFFF : darktext));
	        
	        // visitor number of balls
	        ((TextView)getView().findViewById(R.id.txtVisitorBalls)).setTextColor(visitorFielding ?
		        	(isDarkSkin ? lightgold : darkgold) : 
		        	(isDarkSkin ? 0xFFFFFFFF : darktext));
	        
	        // visitor number of strikes
	        ((TextView)getView().findViewById(R.id.txtVisitorStrikes)).setTextColor(visitorFielding ? 
		        	(isDarkSkin ? lightgold : darkgold) : 
		        	(isDarkSkin ? 0xFFFFFFFF : darktext));
	        
	        // total visitor pitches
	        ((TextView)getView().findViewById(R.id.txtVisitorTotal)).setTextColor(visitorFielding ? 
		        	(isDarkSkin ? lightgold : darkgold) : 
		        	(isDarkSkin ? 0xFFFFFFFF : darktext));
	        
	        // home pitcher
	        ((TextView)getView().findViewById(R.id.txtHomePitcher)).setTextColor(!visitorFielding ? 
		        	(isDarkSkin ? lightgold : darkgold) : 
		        	(isDarkSkin ? 0xFFFFFFFF : darktext));
	        
	        // home number of balls
	        ((TextView)getView().findViewById(R.id.txtHomeBalls)).setTextColor(!visitorFielding ? 
		        	(isDarkSkin ? lightgold : darkgold) : 
		        	(isDarkSkin ? 0xFFFFFFFF : darktext));
	        
	        // home number of strikes
	        ((TextView)getView().findViewById(R.id.txtHomeStrikes)).setTextColor(!visitorFielding ? 
		        	(isDarkSkin ? lightgold : darkgold) : 
		        	(isDarkSkin ? 0xFFFFFFFF : darktext));
	        
	        // total home pitches
	        ((TextView)getView().findViewById(R.id.txtHomeTotal)).setTextColor(!visitorFielding ? 
		        	(isDarkSkin ? lightgold : darkgold) : 
		        	(isDarkSkin ? 0xFFFFFFFF : darktext));
	        
	        // Ends here so the single-team branch below runs only on non-large screens.
	        return;
        }

    	// else we don't stretch across
    	{
    		// Mirrors the large-screen branch: drops the two-team group, and does nothing once it
    		// has already been removed.
    		View viewToRemove = getView().findViewById(R.id.grpBothPitchers);
	    	if (viewToRemove != null) {
	        	ViewGroup vg = (ViewGroup)viewToRemove.getParent();
	        	vg.removeView(viewToRemove);
	    	}
    	}
        
        // Stays "Coach" only when a pitching change is requested while m_team is fielding.
        // Otherwise it becomes the pitcher's number and name, or "?" if position 1 is empty.
        String thePitcherName = "Coach";
        if (!bChangePitcher || (DataAccess.getCurrentGame().getCurrentFieldingTeam() != m_team)) {
	        PlayerGameRecord p = m_team.getPlayerAtFieldPosition(1);
	        if (null != p)
	        	thePitcherName = p.getPlayerNumberName();
	        else
	        	thePitcherName = "?";
        }
        setText(R.id.txtCurrentPitcher, "Pitcher " + thePitcherName);
        // Example: 2 balls, 1 strike and 15 pitches give "2b         1s         15t", with fixed
        // runs of spaces as separators.
        String theText = "" + m_team.getBallCount() + "b         " + m_team.getStrikeCount() + "s" + 
				"         " + m_team.getPitchCount() + "t";
        setText(R.id.txtCurrentPitcherCount, theText);
        
        final int dark_alert = 0xFFFDD017;
        final int light_alert = 0xFFB3963E;
        
        TextView pitcherView = (TextView) getView().findViewById(R.id.txtCurrentPitcher);
        // The pitcher line is highlighted only while m_team is the fielding team.
        if (DataAccess.getCurrentGame().getCurrentFieldingTeam() == m_team) {
        	if (isDarkSkin)
        		pitcherView.setTextColor(dark_alert);
        	else
        		pitcherView.setTextColor(light_alert);
        }
        else {
	        if (isDarkSkin)
	        	pitcherView.setTextColor(0xFFFFFFFF);
	    	else
	        	pitcherView.setTextColor(0xFF222211);
        }
    }
    
    /**
     * Must be called before onActivityCreated, which passes this team on to the adapter.
     */
    public void setTeam(TeamGameRecord t) {
    	m_team = t;   	
    }
    
    public void showGameView() {
    }
    
    public void showPostgameView() {
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Redraws the lineup rows when an activity result arrives.
		m_adapter.notifyDataSetChanged();
	}

    /**
     * A row lacking the view id is skipped without error.
     */
    private void updateTextView(View row, int id, String s, String name) {
    	TextView tv = (TextView)row.findViewById(id);
    	if (null != tv)
    		tv.setText(s);
    	if (null != s && s.length() != 0) {
    	}
    }
    
    /**
     * Handles clicking on a lineup entry; show the stats for the player
     */
	private boolean onClickCurrentBatter(int lineupIndex, boolean skipSelect) {
		// get the player from the lineup
		PlayerGameRecord pgr = m_team.getPlayerAtLineupPosition(lineupIndex);
		if (null == pgr)
			return true;
		
		// get the GUID from the player
    	String playerGuid = pgr.playerGuid;
    	
    	// The GUID is passed to PlayerStatsViewer under the "player_guid" extra.
    	if (null != playerGuid && 0 != playerGuid.length()) {
	        Intent thePlayerStatsViewIntent = new Intent(getActivity(), PlayerStatsViewer.class);
	        Bundle b = new Bundle();
	        b.putString("player_guid", playerGuid);
	        thePlayerStatsViewIntent.putExtras(b);
	        getActivity().startActivity(thePlayerStatsViewIntent);
    	}
		return true;
	}

	/**
	 * Handles clicking the current pitcher; show player stats for this guy
	 */
    private boolean onClickCurrentPitcher(boolean skipSelect) {
		// get the player from the lineup
		PlayerGameRecord pgr = m_team.getPlayerAtFieldPosition(1);
		if (null == pgr)
			return true;
		
		// get the GUID from the player
    	String playerGuid = pgr.playerGuid;
    	
    	if (null != playerGuid && 0 != playerGuid.length()) {
	        Intent thePlayerStatsViewIntent = new Intent(getActivity(), PlayerStatsViewer.class);
	        Bundle b = new Bundle();
	        b.putString("player_guid", playerGuid);
	        thePlayerStatsViewIntent.putExtras(b);
	        getActivity().startActivity(thePlayerStatsViewIntent);
    	}
		return true;
	}
    
	/**
	 * Array adapter that handles a lineup
	 */
	public class LineupFragmentAdapter extends ArrayAdapter<PlayerGameRecord> {

        /**
         * Starts as the same list given to ArrayAdapter. setItems replaces only this field, and
         * getCount, getItem and getView all read it.
         */
        private ArrayList<PlayerGameRecord> items;
        /**
         * Team whose batter index and batting status drive the row highlighting; set by setTeam
         * after construction.
         */
        private TeamGameRecord m_team;

        public LineupFragmentAdapter(Context context, int textViewResourceId, ArrayList<PlayerGameRecord> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        /**
         * A null list yields an empty list view instead of failing.
         */
        public int getCount()
        {   	
        	if (null == items)
        		return 0;
        	return items.size();
        }

        /**
         * Row ids are simply the positions.
         */
        public long getItemId(int id) {
        	return (long) id;
        }
        
        public PlayerGameRecord getItem(int id) {
        	return items.get(id);
        }
        
        /**
         * Reuses convertView when offered and inflates a fresh row only for a new view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.cell_lineup_scoringscreen, parent, false);
                }
                
                // The skin preference is read again for every row drawn.
                SharedPreferences sharedPreferences = 
                		PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
                String skin = sharedPreferences.getString(AppDelegate.KEY_SKIN, "DARK");
                boolean isDarkSkin = skin.equalsIgnoreCase("DARK");
                
                // The batter index is 1-based against the 0-based position: with index 3, the row
                // at position 2 is highlighted. Highlighting also requires m_team to be the
                // batting team.
                int batterIndex = m_team.getCurrentBatterIndex();
                
                // color fields based on dark/light skin and who's at bat
                int lightgold = 0xFFFDD017;
                int darkgold = 0xFFB3963E;
                int darktext = 0xFF222211;
                
                // batter index
                ((TextView)v.findViewById(R.id.lblAB)).setTextColor((DataAccess.getCurrentGame().getCurrentBattingTeam() == m_team) 
                	&& (batterIndex == (position + 1)) ?
	                (isDarkSkin ? lightgold : darkgold) : 
	                (isDarkSkin ? 0xFFFFFFFF : darktext));
                
                // jersey number
                ((TextView)v.findViewById(R.id.lblJersey)).setTextColor((DataAccess.getCurrentGame().getCurrentBattingTeam() == m_team) 
                	&& (batterIndex == (position + 1)) ?
	                (isDarkSkin ? lightgold : darkgold) : 
	                (isDarkSkin ? 0xFFFFFFFF : darktext));
                
                // player name
                ((TextView)v.findViewById(R.id.lblName)).setTextColor((DataAccess.getCurrentGame().getCurrentBattingTeam() == m_team) 
                	&& (batterIndex == (position + 1)) ?
	                (isDarkSkin ? lightgold : darkgold) : 
	                (isDarkSkin ? 0xFFFFFFFF : darktext));
                
                // player position
                ((TextView)v.findViewById(R.id.lblPosition)).setTextColor((DataAccess.getCurrentGame().getCurrentBattingTeam() == m_team) 
                	&& (batterIndex == (position + 1)) ?
	                (isDarkSkin ? lightgold : darkgold) : 
	                (isDarkSkin ? 0xFFFFFFFF : darktext));
                
                // lineup index
                ((TextView)v.findViewById(R.id.lblOrder)).setTextColor((DataAccess.getCurrentGame().getCurrentBattingTeam() == m_team) 
                	&& (batterIndex == (position + 1)) ?
	                (isDarkSkin ? lightgold : darkgold) : 
	                (isDarkSkin ? 0xFFFFFFFF : darktext));
                
                // The arrow marker compares only the batter index, so it also appears while m_team
                // is fielding.
                updateTextView(v, R.id.lblAB, m_team.getCurrentBatterIndex() == (position + 1) ? 
                		getString(R.string.rightarrow) : "", "lineup position");
                // The order label is 1-based: position 0 shows "1".
                updateTextView(v, R.id.lblOrder, ((Integer)(position + 1)).toString(), "lineup position");
                
                // A null entry shows "-" for the jersey and blank name and position.
                PlayerGameRecord player = items.get(position);
                if (null != player) {
                	updateTextView(v, R.id.lblJersey, player.getPlayerNumberForDisplay(), "jersey");
                	updateTextView(v, R.id.lblName, player.getPlayerName(), "name");
                	updateTextView(v, R.id.lblPosition, player.getCurrentPositionName(), "position name");
                }
                else {
                	updateTextView(v, R.id.lblJersey, "-", "null jersey");
                	updateTextView(v, R.id.lblName, "", "null name");
                	updateTextView(v, R.id.lblPosition, "", "null position");
                }
                
                return v; // the row view
    	}
		
        public void setItems(ArrayList<PlayerGameRecord> items) {
        	this.items = items;
        }

        public void setTeam(TeamGameRecord t) {
        	m_team = t;
        }
        
		}
}
