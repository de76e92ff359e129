/*
 * Lists the teams from DataAccess under letter headers and launches the screens that add, edit,
 * discover, merge and delete teams. setData rebuilds the SeparatedListAdapter from
 * DataAccess.getTeamList. A row tap opens TeamInfo with that team's guid, and onActivityResult
 * calls setData again when a child screen reports a change. The add, discover and merge controls
 * each start a child screen for a result, while deleting goes through a confirmation dialog and
 * rebuilds the list directly.
 */
package com.cybero.iscore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybero.iscore.activities.AlphabeticListActivity;
import com.cybero.iscore.adapters.SeparatedListAdapter;
import com.cybero.iscore.data.TeamRecord;
import com.cybero.iscore.util.OrderedHashMap;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamManager extends AlphabeticListActivity {


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teammanager);
        
        // The adapter must exist before setData, which clears it and adds sections to it.
        m_adapter = new SeparatedListAdapter(this); 
        
        setData();

        // Title bar...
        ((TextView) findViewById(R.id.navbar_title)).setText(R.string.mm_team_manager);

        ((Button) findViewById(R.id.rightbutton)).getBackground()
                .setColorFilter(-2007866804, PorterDuff.Mode.MULTIPLY);
        findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
        ((Button) findViewById(R.id.rightbutton)).setText(R.string.btn_txt_add);
        
        RelativeLayout navbar = (RelativeLayout) findViewById(R.id.navbar);
        navbar.setBackgroundResource(R.drawable.gradient1);

        ((Button) findViewById(R.id.leftbutton)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.leftbutton)).setText(R.string.btn_discover);
        ((Button) findViewById(R.id.leftbutton)).getBackground()
                .setColorFilter(-2002603364, PorterDuff.Mode.MULTIPLY);
        findViewById(R.id.leftbutton).setOnClickListener(leftNavButtonListener);

        findViewById(R.id.leftToolbarbutton).setOnClickListener(leftToolbarButtonListener);

        // The clicked row's map, taken from the sectioned adapter, supplies the guid that TeamInfo
        // loads. The row position becomes the request code, which onActivityResult treats as an
        // edit unless it equals 0 or 3.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                String guid = Utility.getHashString((HashMap<String, ?>)m_adapter.getItem(position), "guid"); 
                Intent iTeamViewer = new Intent(TeamManager.this, TeamInfo.class);
                Bundle bundle = new Bundle();
                bundle.putString("team_guid", guid);
                iTeamViewer.putExtras(bundle);
                startActivityForResult(iTeamViewer, position);
            }
        });

        registerForContextMenu(getListView());        
    }
    
    /**
     * Rebuilds every section from scratch and depends on getTeamList's order. Entries whose
     * upper-cased first character sorts below 'A' are gathered first for the trailing # section.
     * Each later entry then goes under the current letter header, which advances whenever a name
     * starts past it. For 3 Stars, aces, Bears, Cubs this yields A (aces), B (Bears), C (Cubs) and
     * # (3 Stars).
     */
    protected void setData() {
    	OrderedHashMap<TeamRecord> hmTeams = DataAccess.getDataAccess().getTeamList();
    	m_adapter.clear();
    	
    	// Split the list into two - one for the alphabetical sections and
    	// one for the names that sort before 'A'.
    	ArrayList<HashMap<String, Object>> aUserCreatedTeams = new ArrayList<HashMap<String, Object>>();
    	ArrayList<HashMap<String, Object>> aOtherTeams = new ArrayList<HashMap<String, Object>>();
    	
    	// First put all the team names that start before 'A' in the other category,
    	// the others we'll put in the first category.
    	int currentIx = 0;
    	
    	// Digits, punctuation and empty names (treated as a space) sort below 'A'; the loop stops
    	// at the first name that does not, and later entries are never moved back here.
    	for (; currentIx < hmTeams.size(); currentIx++) {
    		TeamRecord team = hmTeams.get(currentIx);
    		HashMap<String, Object> hmSelection = new HashMap<String, Object>();
    		String sName = team.teamName;
    		hmSelection.put("name", sName);
    		hmSelection.put("guid", team.guid);
    	    char c=' ';
    	    if(sName.length() > 0)
    	    	c = sName.toUpperCase().charAt(0);
            if (c >= 'A') {
            	// We've got an alphabetical char.
            	break;
            }
            // Ship it to the other location.
            aOtherTeams.add(hmSelection);
    	}
    	
    	// So those are all out of the way, now on to the rest of it.
    	boolean processingFirstLetter = true;
    	char letterLoop = 'A';

    	for (; currentIx < hmTeams.size(); currentIx++) {
    		TeamRecord team = hmTeams.get(currentIx);
    		HashMap<String, Object> hmSelection = new HashMap<String, Object>();
    		String sName = team.teamName;
    		hmSelection.put("name", sName);
    		hmSelection.put("guid", team.guid);
    		
    		// An empty or low-character name met here stays under the current letter instead of
    		// going to #, because letterLoop only moves forward.
    		char c;
    	    if(sName.length() > 0)
    	    	c = sName.toUpperCase().charAt(0);
    	    else
    	    	c = ' ';
    	    
    	    // If we found a new starting letter, break things up here.
    	    while (c > letterLoop) {
    	    	letterLoop++;
    			processingFirstLetter = true;
            }
    		
            // letterLoop steps up one letter at a time until it reaches c, so a jump from Aces to
            // Cubs creates only a C header, never an empty B section. Characters past Z, such as
            // '[', continue the same way and get their own headers.
            if (processingFirstLetter) {
            	// SimpleAdapter keeps a reference to this list, so rows added after the section is
            	// created still appear in it.
            	aUserCreatedTeams = new ArrayList<HashMap<String, Object>>();          	
            	// Create the header for this section.
        		m_adapter.addSection(""+ letterLoop, new SimpleAdapter(this, aUserCreatedTeams, R.layout.list_item, 
        				new String[] {"name"}, new int[] {R.id.list_item_title}));
        		
            	
            	// Now set the flag back because we have the category headed.
            	processingFirstLetter = false;         	
            }
    		
            aUserCreatedTeams.add(hmSelection);
    	}
    	
    	
    	// Now we can tack on the "other teams" section at the end.
    	if (aOtherTeams.size() > 0) {
    		// The # section is added last, after the lettered ones, and only when it has entries.
    		m_adapter.addSection("#", new SimpleAdapter(this, aOtherTeams, R.layout.list_item, 
    				new String[] {"name"}, new int[] {R.id.list_item_title}));
    	}
    	
    	// The adapter is set again on every rebuild so the list shows the new sections.
    	getListView().setAdapter(m_adapter);
    }
    
    protected View.OnClickListener leftToolbarButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            mergeTeams();
        }
    };
    
    private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            addTeam();
        }
    };
    
    private View.OnClickListener leftNavButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            discoverTeam();
        }
    };
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.teammanager_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.add:
            addTeam();
            return true;
        case R.id.merge:
        	mergeTeams();
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for confirmation before deleting; only Yes calls deleteTeam, and No just closes the
     * dialog.
     */
    @Override
    protected void callDeleteItem(final String guid) {
        new AlertDialog.Builder(TeamManager.this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.teammanager_confirm_delete_title)
        .setMessage(R.string.teammanager_confirm_delete)
        .setPositiveButton(R.string.yes, 
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	deleteTeam(guid);
            }}
        )
      .setNegativeButton(R.string.no, null).show();
    }
    
    /**
     * Discover and merge both use request code 3, which onActivityResult answers by rebuilding
     * whatever the result code.
     */
    protected void discoverTeam() {
    	Intent iTeamDiscover = new Intent(this, DiscoverTeam.class);

        Bundle bundle = new Bundle();
        iTeamDiscover.putExtras(bundle);
        
        // Activity 3 - discover a team.
        startActivityForResult(iTeamDiscover, 3);
    }
    
    /**
     * An empty team_guid is sent for a new team; request code 0 refreshes only when TeamInfo saves
     * and returns RESULT_OK.
     */
    protected void addTeam() {
    	Intent iTeamAdd = new Intent(this, TeamInfo.class);

        Bundle bundle = new Bundle();
        bundle.putString("team_guid", "");
        iTeamAdd.putExtras(bundle);
        
        // We are activity 0 - added a team.
        startActivityForResult(iTeamAdd, 0);
    }
    
    /**
     * Removes the team and rebuilds the list at once, without waiting for a child screen.
     */
    protected void deleteTeam(String guid) {
        DataAccess.getDataAccess().removeTeam(guid);
        setData();      
    }
    
    protected void mergeTeams() {
    	Intent iTeamAdd = new Intent(this, TeamMerge.class);

        Bundle bundle = new Bundle();
        iTeamAdd.putExtras(bundle);
        
        // We are activity 3 - merge teams.
        startActivityForResult(iTeamAdd, 3);
    }
    

    /**
     * Respond to various state returns.
     */
    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent) {
        // 0 = Team Add
        if (pRequestCode == 0) {
            // A new team appears only after TeamInfo saves it; a declined save returns
            // RESULT_CANCELED and the list stays as it was.
            if (pResultCode == RESULT_OK) {
                setData();
            }
        } 
        // 3 = Team Discover or Merge return.  Always reset data.
        else if (pRequestCode == 3) {
            setData();
        } 
        // Otherwise we assume it's a team edit.
        else {
            // Edits refresh only on RESULT_OK, which TeamInfo sets in saveTeam; leaving with Back
            // sets no result.
            if (pResultCode == RESULT_OK) {
                setData();
            }
        }
    }
}
