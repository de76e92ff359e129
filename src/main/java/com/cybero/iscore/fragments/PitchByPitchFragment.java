/*
 * Lists the game's update records one row per pitch. Each row shows the batter and pitcher taken
 * from the preceding record, the score, inning, outs and count, the pitch location on a
 * strike-zone image, speed, base runners and a text summary. onActivityCreated takes the game's
 * update list and has getUpdateListPlayers fill playerList and updateRowPlayerArray. Those two
 * collections are passed back into each DataAccess lookup the rows make. setDisplay and
 * onActivityResult refill them and redraw, and setDisplay also scrolls to the newest row. The row
 * count follows the game's current update index rather than the list size.
 */
package com.cybero.iscore.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cybero.iscore.AppDelegate;
import com.cybero.iscore.DataAccess;
import com.cybero.iscore.DetailPitch;
import com.cybero.iscore.R;
import com.cybero.iscore.customview.PitchPositionView;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays the pitch by pitch for the game
 */
public class PitchByPitchFragment extends Fragment {

    /**
     * Built in onActivityCreated; setDisplay and onActivityResult use it, so they must run after
     * that.
     */
    private PitchByPitchFragmentAdapter m_adapter; // to handle basic pitch data
	/**
	 * Fetched once; the adapter holds this same list reference.
	 */
	private ArrayList<UpdateRecord> m_urList = null; // update records of the game
	/**
	 * Filled in place by getUpdateListPlayers, together with updateRowPlayerArray, and read back
	 * by the per-row lookups.
	 */
	protected HashMap<String, String[]> playerList = null;
	protected ArrayList updateRowPlayerArray = null;
    
	/**
	 * Pixels-per-dp factor used to place the pitch marker inside the strike-zone image.
	 */
	private float scale = Utility.getContext().getResources().getDisplayMetrics().density;
	
    /**
     * Creates the view
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pitch_by_pitch, container, false);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }
    
    /**
     * Completes view creating
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The player collections must exist before the adapter draws any row, since every row
        // passes them to DataAccess.
        m_urList = DataAccess.getCurrentGame().getUpdateList();
        playerList = new HashMap<String, String[]>();
        updateRowPlayerArray = new ArrayList();
        DataAccess.getCurrentGame().getUpdateListPlayers(
        		playerList,
        		updateRowPlayerArray);
        m_adapter = new PitchByPitchFragmentAdapter(getActivity(), R.layout.pitchbypitch_row_fragment, m_urList);
        ListView theList = (ListView)getView().findViewById(R.id.pitchbypitchlist);
        theList.setAdapter(m_adapter);
        m_adapter.notifyDataSetChanged();
    }
    
    /**
     * Sets the pitches to display
     */
    public void setDisplay() {
        // Refills the player collections before the redraw so the rows use the latest data.
        DataAccess.getCurrentGame().getUpdateListPlayers(
        		playerList,
        		updateRowPlayerArray);
		m_adapter.notifyDataSetChanged();
		
		// make sure we're scrolling
		View aView = getView().findViewById(R.id.pitchbypitchlist);
		ListView listView = (ListView) aView;
		// Selects the last visible row; with a current update index of 9 there are 10 rows and row
		// 9 is selected.
		listView.setSelection(m_adapter.getCount()-1);
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DataAccess.getCurrentGame().getUpdateListPlayers(
        		playerList,
        		updateRowPlayerArray);
		m_adapter.notifyDataSetChanged();
	}
    
    /**
     * Adapter for the pitches
     */
    public class PitchByPitchFragmentAdapter extends ArrayAdapter<UpdateRecord> {

        private ArrayList<UpdateRecord> items;

        public PitchByPitchFragmentAdapter(Context context, int textViewResourceId, ArrayList<UpdateRecord> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        public int getCount()
        {   	
        	// Records past the current update index stay in the list but are not shown; an index
        	// of -1 gives no rows.
        	return DataAccess.getCurrentGame().getCurrentUpdateIndex() + 1;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.pitchbypitch_row_fragment, parent, false);
                }
                
                // The preceding record supplies the batter and pitcher for this row; row 0 has
                // none and leaves both blank.
                UpdateRecord u = items.get(position);
                UpdateRecord u_previous = null;
                if (position > 0) {
                	u_previous = items.get(position - 1);
                }
                
                TextView abView = (TextView) v.findViewById(R.id.batter);
                TextView pitcherView = (TextView) v.findViewById(R.id.pitcher);
                // Top-inning flag 0 means the visitors bat, so their lineup position is used;
                // otherwise the home lineup position is used.
                if (null != u_previous) {
                	String batterText = DataAccess.getCurrentGame()
		        		.getPlayerNumberAndNameAtBattingPosition(
		        			(u_previous.getTopInning() == 0) ? u_previous.getVisitorLineupPositionAtBat() : u_previous.getHomeLineupPositionAtBat(),
		        			u_previous.getTopInning(),
		        			position,
		        			playerList,
		        			updateRowPlayerArray);
		        	// Example: visitor lineup position 4 gives "B. (4) " followed by the player's
		        	// number and name.
		        	abView.setText("B. (" + ((u_previous.getTopInning() == 0) ? u_previous.getVisitorLineupPositionAtBat() : u_previous.getHomeLineupPositionAtBat()) + ") " + 
		        			batterText);
		        	// The pitcher is field position 1 of the other side, whose team flag is the
		        	// inverse of the top-inning flag.
		        	pitcherView.setText("P. " + DataAccess.getCurrentGame()
			    			.getPlayerNumberAndNameAtFieldingPosition(
			    				1,
			    				(u_previous.getTopInning() == 0) ? 1 : 0,
			    				position,
			    				playerList,
			    				updateRowPlayerArray));
                }
                else {
                	abView.setText("");
                	pitcherView.setText("");
                }
 
                TextView homeScoreView = (TextView) v.findViewById(R.id.homeScore);
                TextView visitorScoreView = (TextView) v.findViewById(R.id.visitorScore);
                TextView outsView = (TextView) v.findViewById(R.id.outs);
                TextView inningView = (TextView) v.findViewById(R.id.inning);
                TextView tinningView = (TextView) v.findViewById(R.id.tinning);
                TextView pitchCountView = (TextView) v.findViewById(R.id.pitchCount);

                homeScoreView.setText("" + u.homeScore);
                visitorScoreView.setText("" + u.visitorScore);
                inningView.setText("" + u.getInning());
                // Top-inning flag 0 shows the up arrow; any other value shows the down arrow.
                tinningView.setText((u.getTopInning() == 0) ? getString(R.string.uparrow) : getString(R.string.downarrow));
                outsView.setText("" + u.getOuts());
                pitchCountView.setText("" + u.getBalls() + "-" + u.getStrikes());
                
                // if the pitch has a location, place the marker in the strike zone
        		PitchPositionView pitchView = (PitchPositionView) v.findViewById(R.id.balloverlay);

        		View strikeZoneImg = v.findViewById(R.id.strikezone);
        		// X and Y both zero mean the pitch has no location: the zone is hidden and the
        		// marker is not moved.
        		strikeZoneImg.setVisibility(((u.getPitchX() == 0) && (u.getPitchY() == 0)) ? View.GONE : View.VISIBLE);
        		
        		if ((u.getPitchX() !=0) || (u.getPitchY() != 0)) {
                    // Example at density 2 with X 60 and Y 30: left = 38 + round(120/6) = 58 and
                    // top = 46 + round(60/6) = 56 pixels.
                    int marginLeft = Math.round(19.0f * scale);
                    int marginTop = Math.round(23.0f * scale);
        			marginLeft += Math.round(((float) u.getPitchX()) * scale / 6.0f);
        			marginTop += Math.round(((float) u.getPitchY()) * scale / 6.0f);
        			pitchView.setPosition(marginLeft, marginTop);
        			
        			// convert speed to mph
        			if (u.getPitchSpeed() > 0) {
	        			// The stored speed is offset by 43 before display, so 27 shows "70"; zero
	        			// or less blanks the field.
	        			int mph = 43 + u.getPitchSpeed();
	        			TextView speedView = (TextView) v.findViewById(R.id.mph);
	        			speedView.setText("" + mph);
        			}
        			else {
	        			TextView speedView = (TextView) v.findViewById(R.id.mph);
	        			speedView.setText("");        				
        			}
        		}
        		
        		// update baserunner icons
        		ImageView firstBaseImage = (ImageView) v.findViewById(R.id.first);
        		ImageView secondBaseImage = (ImageView) v.findViewById(R.id.second);
        		ImageView thirdBaseImage = (ImageView) v.findViewById(R.id.third);

        		// Lineup position 0 means the base is empty; INVISIBLE hides the icon but keeps
        		// its space in the row.
        		firstBaseImage.setVisibility(u.getLineupPosOnFirst() == 0 ? View.INVISIBLE : View.VISIBLE);
        		secondBaseImage.setVisibility(u.getLineupPosOnSecond() == 0 ? View.INVISIBLE : View.VISIBLE);
        		thirdBaseImage.setVisibility(u.getLineupPosOnThird() == 0 ? View.INVISIBLE : View.VISIBLE);
        		
                SharedPreferences sharedPreferences = 
                		PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
                String skin = sharedPreferences.getString(AppDelegate.KEY_SKIN, "DARK");

        		// Base colour is white for the dark skin and dark text otherwise; changed values
        		// may then turn red below.
        		int textColor = skin.equalsIgnoreCase("DARK") ? 0xFFFFFFFF : 0xFF222211;
        		homeScoreView.setTextColor(textColor);
        		visitorScoreView.setTextColor(textColor);
        		outsView.setTextColor(textColor);
        		inningView.setTextColor(textColor);
        		
                // Red marks a score or outs value that differs from the previous row.
                if (null != u_previous) {
                	// color results differently than the previous row
                	if (u.homeScore != u_previous.homeScore)
                		homeScoreView.setTextColor(0xFFFF0000);
                	else
                		homeScoreView.setTextColor(textColor);
                	
                	if (u.visitorScore != u_previous.visitorScore)
                		visitorScoreView.setTextColor(0xFFFF0000);
                	else
                		visitorScoreView.setTextColor(textColor);
                	
                	if (u.getOuts() != u_previous.getOuts())
                		outsView.setTextColor(0xFFFF0000);
                	else
                		outsView.setTextColor(textColor);
                	
                	// fix the inning information
                	if (u.getTopInning() != u_previous.getTopInning()) {
                        tinningView.setText((u_previous.getTopInning() == 0) ? getString(R.string.uparrow) : getString(R.string.downarrow));
                        inningView.setText("" + u_previous.getInning());
                        outsView.setText("" + (u_previous.getOuts() + 1));
                	}
                	
                	// The inning number turns red when the half-inning flag differed between the
                	// two preceding records.
                	if (position > 1) {
	            		UpdateRecord u_previous2 = items.get(position - 2);
		                if (u_previous.getTopInning() != u_previous2.getTopInning()) {
		                	inningView.setTextColor(0xFFFF0000);
		                }
		                else {
		                	inningView.setTextColor(textColor);
		                }
	                }
                }
                
                // add the summary of what happened on the pitch
                String abText = DataAccess.getCurrentGame().getPitchByPitchText(position, playerList, updateRowPlayerArray);
                TextView tv = (TextView)v.findViewById(R.id.abText);
                tv.setText(abText);
                
                return v; // the row view
        }
		
    	}
    
	/**
	 * Opens DetailPitch with the row position as the "ur_id" extra and as the request code, so the
	 * result returns through onActivityResult.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {

		UpdateRecord ur = m_urList.get((int)id);
    	Intent theUpdateViewIntent = new Intent(getActivity(), DetailPitch.class);
        Bundle b = new Bundle();
        b.putInt("ur_id", position);
        theUpdateViewIntent.putExtras(b);
        PitchByPitchFragment.this.startActivityForResult(theUpdateViewIntent, position);
    }
}
