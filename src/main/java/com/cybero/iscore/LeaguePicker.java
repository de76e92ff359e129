/*
 * Shows a multiple-choice list of leagues for the "guid" extra, checking each row whose "cnt"
 * value is 1. The rows come from getLeagueArray, and the base version returns null, so the list is
 * empty unless a subclass overrides it. Tapping a row only toggles its check mark, and nothing is
 * saved.
 */
package com.cybero.iscore;

import android.app.ListActivity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class LeaguePicker extends ListActivity {
	protected ArrayAdapter<String> m_adapter;
	ArrayList<HashMap<String, Object> > leagueArray;
    protected String guid = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaguepicker);
        
        // The guid is read first because getLeagueArray receives it.
        guid = getIntent().getExtras().getString("guid");
        
        // Setup the title
        TextView title = (TextView) findViewById(R.id.navbar_title);
        title.setText(R.string.mm_league_picker);
        
    	Button rb = (Button) findViewById(R.id.rightbutton);
		rb.getBackground().setColorFilter(-2007866804, PorterDuff.Mode.MULTIPLY);
		rb.setVisibility(View.INVISIBLE);

		// Setup the background color
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.navbar);	
		viewGroup.setBackgroundResource(R.drawable.gradient1);

		m_adapter = new ArrayAdapter<String>(this, R.layout.cell_name_checked);
		ArrayList<HashMap<String, Object> > leagues = getLeagueArray(guid);

		// A null array skips both loops and leaves the list empty.
		if (leagues != null) {
			for (int i = 0; i < leagues.size(); i++) {
				HashMap<String, Object> map;
				
				map = leagues.get(i);
				m_adapter.add(Utility.getHashString(leagues.get(i), "name"));
			}
		}

		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setListAdapter(m_adapter);

		if (leagues != null) {
			for (int i = 0; i < leagues.size(); i++) {
				// Only a "cnt" of exactly 1 checks a row; 0 or 2 leave it unchecked.
				getListView().setItemChecked(i, (Utility.getHashInt(leagues.get(i), "cnt") == 1) ? true : false);
			}
		}
    }   
    
    @Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
    	// The ListView toggles the check itself; this handler reads the state but keeps nothing.
    	getListView().isItemChecked(position);
	}
    
    /**
     * Subclasses override this to supply name and cnt maps; this version returns null.
     */
    protected ArrayList<HashMap<String, Object> > getLeagueArray(String _guid) {
    	ArrayList<HashMap<String, Object> > leagueArray = null;
    	
    	return leagueArray;
    }
}
