/*
 * Lists every update record of the current game as one pitch row showing score, inning and half,
 * outs, the ball-strike count, occupied bases, pitch location and speed, batter, pitcher and play
 * text. onCreate fetches the record list once. It also hands a player map and a row list to the
 * current game, and every row lookup then reads those two containers. Tapping a row opens
 * DetailPitch for that position. Any return from it refreshes the player containers and redraws
 * the same list.
 */
package com.cybero.iscore;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.iscore.customview.PitchPositionView;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class PitchByPitch extends ListActivity {
	private PitchByPitchAdapter m_adapter;
	private ArrayList<UpdateRecord> m_urList = null;
	protected HashMap<String, String[]> playerList = null;
	protected ArrayList updateRowPlayerArray = null;
	/**
	 * Screen density, used to turn the fixed pixel offsets and pitch coordinates below into device
	 * pixels.
	 */
	private float scale =  Utility.getContext().getResources().getDisplayMetrics().density;
	
	//---------------------------------------
	//
	// Page Load
	//
	//---------------------------------------
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pitchbypitch);
        
        ((TextView)this.findViewById(R.id.navbar_title)).setText(R.string.mm_pitch_by_pitch);
		((Button)this.findViewById(R.id.rightbutton)).getBackground().setColorFilter(0xff62726c, PorterDuff.Mode.MULTIPLY);
		// The navbar's right button has no job on this screen, so it is hidden.
		this.findViewById(R.id.rightbutton).setVisibility(View.INVISIBLE);
		
		m_urList = DataAccess.getCurrentGame().getUpdateList();
    	playerList = new HashMap<String, String[]>();
    	updateRowPlayerArray = new ArrayList();
    	// The two empty containers are passed to the current game before the adapter is created,
    	// because each row's batter, pitcher and text lookups read them.
    	DataAccess.getCurrentGame().getUpdateListPlayers(playerList, updateRowPlayerArray);
        setListAdapter(m_adapter = new PitchByPitchAdapter(this, R.layout.pitchbypitch_row, m_urList));
        m_adapter.notifyDataSetChanged();
	}

	
	//---------------------------------------
	//
	// Return / Display Results
	//
	//---------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Runs for any request and result code: it reloads player data, then redraws from the
		// unchanged m_urList.
		DataAccess.getCurrentGame().getUpdateListPlayers(playerList, updateRowPlayerArray);
		
		m_adapter.notifyDataSetChanged();
	}
	
	
	//---------------------------------------
	//
	// Selection
	//
	//---------------------------------------
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		UpdateRecord ur = m_urList.get((int)id);
		
		Intent i = new Intent(this, DetailPitch.class);
		Bundle b = new Bundle();
		// The row position is both the ur_id extra and the request code.
		b.putInt("ur_id", position);
		i.putExtras(b);
		
		startActivityForResult(i, position);
	}
	
	//---------------------------------------
	//
	// Adapter
	//
	//---------------------------------------
	private class PitchByPitchAdapter extends ArrayAdapter<UpdateRecord> {
		private ArrayList<UpdateRecord> items;
		public PitchByPitchAdapter(Context context, int textViewResourceId, ArrayList<UpdateRecord> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, so every field below must be set again on
			// each call.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.pitchbypitch_row, parent, false);
	        }
			UpdateRecord ur = items.get(position);
			// The previous record holds the state before this pitch; row 0 has none, so batter and
			// pitcher stay blank.
			UpdateRecord pur = null;
			if (position > 0) {
				pur = items.get(position-1);
			}
			TextView batter = (TextView)v.findViewById(R.id.batter);
			TextView pitcher = (TextView)v.findViewById(R.id.pitcher);
			if (pur != null) {
				// A top-inning value of 0 selects the visitor lineup position as the batting slot.
				// Example: visitor slot 4 in a top half shows "B. (4) " followed by the lookup
				// text.
				int lineupPos = (pur.getTopInning() == 0 ? pur.getVisitorLineupPositionAtBat() : pur.getHomeLineupPositionAtBat());
	        	String ans = DataAccess.getCurrentGame().getPlayerNumberAndNameAtBattingPosition(lineupPos, pur.getTopInning(), position, playerList, updateRowPlayerArray);
	        	batter.setText(new StringBuilder("B. (").append((pur.getTopInning() == 0 ? pur.getVisitorLineupPositionAtBat() : pur.getHomeLineupPositionAtBat())).append(") ").append(ans).toString());
	        	// Fielding position 1 is the pitcher; the team flag is the inverse of the batting
	        	// side (top 0 becomes 1).
	        	ans = DataAccess.getCurrentGame().getPlayerNumberAndNameAtFieldingPosition(1, (pur.getTopInning() == 0 ? 1 : 0), position, playerList, updateRowPlayerArray);
	        	pitcher.setText("P. " + ans);
			} else {
				batter.setText("");
				pitcher.setText("");
			}
			
			TextView hscore = (TextView)v.findViewById(R.id.homeScore);
			TextView vscore = (TextView)v.findViewById(R.id.visitorScore);
			TextView outs = (TextView)v.findViewById(R.id.outs);
			TextView inning = (TextView)v.findViewById(R.id.inning);
			TextView tinning = (TextView)v.findViewById(R.id.tinning);
			TextView pitchCount = (TextView)v.findViewById(R.id.pitchCount);
			
			hscore.setText(""+ur.homeScore);
			vscore.setText(""+ur.visitorScore);
			inning.setText(""+ur.getInning());
			// A top-inning value of 0 shows the up arrow, and any other value shows the down
			// arrow.
			tinning.setText(ur.getTopInning() == 0 ? getString(R.string.uparrow) : getString(R.string.downarrow));
			outs.setText(""+ur.getOuts());
			pitchCount.setText(""+ur.getBalls() + "-" + ur.getStrikes());
			
			PitchPositionView ppv = (PitchPositionView)v.findViewById(R.id.balloverlay);
			View pv = v.findViewById(R.id.strikezone);
			
			// (0,0) is read as no recorded location, so the strike zone is hidden.
			if (ur.getPitchX() == 0 && ur.getPitchY() == 0) {
				pv.setVisibility(View.GONE);
			} else {
				pv.setVisibility(View.VISIBLE);
			}		
			
            if (ur.getPitchX() != 0 || ur.getPitchY() != 0) {
            	// Fixed offsets of 19 and 23 plus a coordinate divided by 6, all scaled. Example:
            	// scale 2 and pitchX 60 give 38 + round(120/6) = 58.
            	int pitchXOffset = Math.round(19 * scale);
            	int pitchYOffset = Math.round(23 * scale);
            	ppv.setPosition(pitchXOffset + Math.round((ur.getPitchX() * scale) / 6.0f),
            					pitchYOffset + Math.round((ur.getPitchY() * scale) / 6.0f));
            	if (ur.getPitchSpeed() > 0) {
            		TextView mph = (TextView)v.findViewById(R.id.mph);
            		// The stored speed is shown plus 43; a stored 47 displays as 90.
            		mph.setText(""+(ur.getPitchSpeed() + 43));
            	} else {
            		((TextView)v.findViewById(R.id.mph)).setText("");
            	}
            }
            
			ImageView iv = (ImageView)v.findViewById(R.id.first);
			// A lineup position of 0 means the base is empty.
			iv.setVisibility(ur.getLineupPosOnFirst() == 0 ? View.INVISIBLE : View.VISIBLE);
			
			iv = (ImageView)v.findViewById(R.id.second);
			iv.setVisibility(ur.getLineupPosOnSecond() == 0 ? View.INVISIBLE : View.VISIBLE);
			
			iv = (ImageView)v.findViewById(R.id.third);
			iv.setVisibility(ur.getLineupPosOnThird() == 0 ? View.INVISIBLE : View.VISIBLE);
			
			// Colors are reset first because recycled rows may still carry red from an earlier
			// record.
			hscore.setTextColor(Color.WHITE);
			vscore.setTextColor(Color.WHITE);
			outs.setTextColor(Color.WHITE);
			inning.setTextColor(Color.WHITE);
			if (pur != null) {
				// A value that changed since the previous record is shown in red.
				if (ur.homeScore != pur.homeScore) {
					hscore.setTextColor(Color.RED);
				} else {
					hscore.setTextColor(Color.WHITE);
				}
				if (ur.visitorScore != pur.visitorScore) {
					vscore.setTextColor(Color.RED);
				} else {
					vscore.setTextColor(Color.WHITE);
				}
				if (ur.getOuts() != pur.getOuts()) {
					outs.setTextColor(Color.RED);
				} else {
					outs.setTextColor(Color.WHITE);
				}
				// When the half flips and this record does not start with an ADJUST event, the row
				// shows the previous half and inning with previous outs plus one. Example: 2 outs
				// before the pitch shows 3.
				if (ur.getTopInning() != pur.getTopInning()) {
					if (ur.eventList.size() <= 0 || !ur.eventList.get(0).type.equalsIgnoreCase("ADJUST")) {
						tinning.setText(pur.getTopInning() == 0 ? getString(R.string.uparrow) : getString(R.string.downarrow));
						inning.setText(""+pur.getInning());
						outs.setText(""+(pur.getOuts()+1));
					}
				} else {
					inning.setTextColor(Color.WHITE);
				}
				// The inning turns red when the previous row was itself the first of a new half.
				if (position > 1) {
					// ur now points two records back and is used only for this comparison.
					ur = items.get(position-2);
					if (pur.getTopInning() != ur.getTopInning()) {
						inning.setTextColor(Color.RED);
					} else {
						inning.setTextColor(Color.WHITE);
					}
				}
			}
			
            // Play text comes from the current game by row position and reads the same player
            // containers as the lookups above.
            String pbpString = DataAccess.getCurrentGame().getPitchByPitchText(position, playerList, updateRowPlayerArray);
            TextView summary = (TextView)v.findViewById(R.id.abText);
            summary.setText(pbpString);
			
			return v;
		}
	}
}
