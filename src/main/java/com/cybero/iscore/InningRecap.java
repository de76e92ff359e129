/*
 * Shows a per-inning recap of the current game as a list. onCreate asks the current game to fill a
 * list of maps, reverses that list and hands it to the adapter. The adapter fills each row with
 * the inning's inning, runs, hits, errors and lob strings, then adds one pitcher sub-row for each
 * map in the inning's "pitchers" list. Row views are recycled, so the pitcher container is trimmed
 * back to its first child before its sub-rows are rebuilt.
 */
package com.cybero.iscore;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class InningRecap extends ListActivity {
	ArrayList<HashMap<String, Object> > inningList;
	private InningRecapAdapter m_adapter;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inningrecap);
        
        // Setup the title
        TextView title = (TextView) findViewById(R.id.navbar_title);
        title.setText(R.string.mm_inning_recap);
        
    	Button rb = (Button) findViewById(R.id.rightbutton);
		// The right toolbar button is tinted to match the navbar and then hidden, because this
		// screen has no action for it.
		rb.getBackground().setColorFilter(-10325396, PorterDuff.Mode.MULTIPLY);
		rb.setVisibility(View.INVISIBLE);

		inningList = new ArrayList<HashMap<String, Object>>();
		// getInningRecap fills the passed list in place, and the reverse puts the entry it added
		// last at the top of the screen.
		DataAccess.getCurrentGame().getInningRecap(inningList);
		Collections.reverse(inningList);
		// The adapter keeps the same list instance as inningList, so the two always hold the same
		// entries.
		m_adapter = new InningRecapAdapter(this, R.layout.inningrecap_row, inningList);
		setListAdapter(m_adapter);
		m_adapter.notifyDataSetChanged();
    }
    
    /**
     * Binds one inning map to one row. Each value is cast to String or to a list of maps, so a
     * value of another type under these keys throws ClassCastException while the row is drawn.
     */
    private class InningRecapAdapter extends ArrayAdapter<HashMap<String, Object> > {

        private ArrayList<HashMap<String, Object> > items;

        public InningRecapAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, Object> > items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	// A row is inflated only when no recycled view is offered; otherwise the old view is
        	// refilled.
        	if (convertView == null) {
        		convertView = vi.inflate(R.layout.inningrecap_row, parent, false);
        	}
        	
        	// A null entry returns the view without changing it.
        	HashMap<String, Object> runs = items.get(position);
        	if (runs != null) {
        		TextView tt = (TextView) convertView.findViewById(R.id.inning);
        		if (tt != null) {
        			tt.setText((String)runs.get("inning"));
        		}

        		tt = (TextView) convertView.findViewById(R.id.runs);
        		if (tt != null) {
        			tt.setText((String)runs.get("runs"));
        		}

        		tt = (TextView) convertView.findViewById(R.id.hits);
        		if (tt != null) {
        			tt.setText((String)runs.get("hits"));
        		}

        		tt = (TextView) convertView.findViewById(R.id.errors);
        		if (tt != null) {
        			tt.setText((String)runs.get("errors"));
        		}

        		tt = (TextView) convertView.findViewById(R.id.lob);
        		if (tt != null) {
        			tt.setText((String)runs.get("lob"));
        		}

        		// Now we just load the linear layout with each of the players...
        		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.pitchRow);
        		
        		// First, remove all but the first child...
        		for (int i = ll.getChildCount() -1; i >= 1; i--) {
        			// Removing runs from the last index down to 1, so the shifting indices stay
        			// valid and the first child is kept; without this, a recycled row would show
        			// the pitchers of its previous inning as well as the new ones.
        			ll.removeViewAt(i);
        		}
        		
        		// If the map has no "pitchers" entry, the row shows only the kept first child of
        		// the container.
        		ArrayList<HashMap<String, Object>> playr = (ArrayList<HashMap<String, Object>>) runs.get("pitchers");
        		if (playr != null) {
        			for (int j = 0; j < playr.size(); j++) {
        				HashMap<String, Object> row;
        				
        				row = playr.get(j);
        				
        				// With a null root, the layout parameters of the sub-row's root are not
        				// applied, so addView gives it the container's default parameters.
        				View playerRecap = vi.inflate(R.layout.inningrecap_row_pitcher, null, false);
        				
        				tt = (TextView) playerRecap.findViewById(R.id.player);
        				if (tt != null) {
        					tt.setText((String)row.get("player_name"));
        				}

        				tt = (TextView) playerRecap.findViewById(R.id.er);
        				if (tt != null) {
        					tt.setText((String)row.get("er"));
        				}

        				tt = (TextView) playerRecap.findViewById(R.id.balls);
        				if (tt != null) {
        					tt.setText((String)row.get("balls"));
        				}

        				tt = (TextView) playerRecap.findViewById(R.id.strikes);
        				if (tt != null) {
        					tt.setText((String)row.get("strikes"));
        				}

        				tt = (TextView) playerRecap.findViewById(R.id.total);
        				if (tt != null) {
        					tt.setText((String)row.get("total"));
        				}

        				// Sub-rows are appended in list order after the kept first child, so
        				// pitcher j ends up at child index j + 1.
        				ll.addView(playerRecap);
        			}        			
        		}
        		
        	}

        	return convertView;

        }
	}
}
