/*
 * Shows and edits one team's roster as a reorderable list, with the team found from the
 * "team_guid" extra; if no team matches, the activity finishes at once. Each row comes from
 * RosterAdapter and shows the jersey number, name, position abbreviation, batting status and
 * lineup slot. Dragging a row or deleting one through the long-press menu changes the adapter's
 * list and then calls team.updateBattingOrder(). Tapping a row, the Add button and the
 * quick-roster button each start another activity for a result. Any RESULT_OK that comes back
 * reloads the team's roster and refreshes the adapter.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cybero.iscore.customview.TouchListView;
import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.TeamPlayerRecord;
import com.cybero.iscore.data.TeamRecord;

import java.util.ArrayList;

public class Roster extends ListActivity {
	/**
	 * Set once in onCreate from teamGuid; getView, the row-click handler, the delete and drop
	 * handlers all read it, so none of them can run unless the lookup succeeded.
	 */
	TeamRecord team = null;
	String teamGuid = "";
	/**
	 * Overwritten from the configuration's fontScale on every getView call and read only there.
	 */
	private float fontSizeUserPref;

	/**
	 * Item id of the single context-menu entry; onContextItemSelected matches on it.
	 */
	protected static final int CONTEXTMENU_DELETEITEM = 0;
	public static final String ITEM_TITLE = "name";

	private RosterAdapter m_adapter = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roster);
		((TextView)findViewById(R.id.navbar_title)).setText(R.string.mm_team_roster);
		((Button)findViewById(R.id.rightbutton)).getBackground().setColorFilter(0xFFA2B29C, PorterDuff.Mode.MULTIPLY);
		((Button)findViewById(R.id.rightbutton)).setText(R.string.btn_txt_add);
		((ViewGroup)findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);
		findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
		((Button)findViewById(R.id.leftbutton)).setText(R.string.btn_txt_done);
		((Button)findViewById(R.id.leftbutton)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.leftbutton)).getBackground().setColorFilter(0xFFA2B29C, PorterDuff.Mode.MULTIPLY);
		findViewById(R.id.leftbutton).setOnClickListener(leftToolbarButtonListener);
		((Button)findViewById(R.id.quickRosterButton)).getBackground().setColorFilter(0xFFA2B29C, PorterDuff.Mode.MULTIPLY);
		findViewById(R.id.quickRosterButton).setOnClickListener(quickRosterListener);
		
		// The launching intent must carry a "team_guid" extra.
		Bundle bundle = getIntent().getExtras();
		teamGuid = bundle.getString("team_guid");
	  	team = DataAccess.getDataAccess().getTeamByGuid(teamGuid);
	  	// An unknown team ends the activity before the adapter and listeners are set up.
	  	if (team == null) {
	  		finish();
	  		return;
	  	}
	  	team.loadActiveInactiveRoster();
	  	ArrayList<TeamPlayerRecord> teamPlayers = team.getActiveInactiveRoster();

	  	// The quick-roster bar is shown only when the roster is empty at creation time.
	  	if (teamPlayers.size() == 0)
	  		findViewById(R.id.quickRosterBar).setVisibility(View.VISIBLE);
	  	// ArrayAdapter keeps the list it is given, so the adapter's remove and insert calls edit
	  	// the team's roster list directly.
	  	m_adapter = new RosterAdapter(teamPlayers);
	  	setListAdapter(m_adapter);
	  	
		// Reference the list
		TouchListView tlv = (TouchListView) this.getListView();

		// Tell the list view which controller we want to use.
		tlv.setDropListener(onDrop);
		tlv.setRemoveListener(onRemove);
		
		// A long press builds its menu in onCreateContextMenu.
		this.registerForContextMenu(getListView());

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TeamPlayerRecord teamPlayer = m_adapter.getItem(position);
				String playerGuid = teamPlayer.playerGuid;
				// Rows without a player GUID, or whose player cannot be loaded, open nothing.
				if (playerGuid == null || playerGuid.length() == 0)
					return;
				PlayerRecord player = DataAccess.getDataAccess().getPlayerByGuid( teamPlayer.playerGuid );
				if (player == null)
					return;
				Intent rosterPlayerInfo = new Intent(Roster.this, RosterPlayerInfo.class);
				Bundle bundle = new Bundle();
				bundle.putString("player_guid", teamPlayer.playerGuid);
				bundle.putString("team_player_guid", teamPlayer.guid);
				bundle.putString("team_guid", team.guid);
				rosterPlayerInfo.putExtras(bundle);
				// The row position is the request code; onActivityResult sends every code other
				// than 0 to its second branch.
				startActivityForResult(rosterPlayerInfo, position);
			}
		});
	}

	@Override
    protected void onStart() {
        super.onStart();
    }
	
    protected void showQuickRoster() {
		Intent quickRoster = new Intent(this, QuickRoster.class);
		Bundle bundle = new Bundle();
		bundle.putString("guid", teamGuid);
		quickRoster.putExtras(bundle);
		// Request code 999 falls into onActivityResult's second branch.
		startActivityForResult(quickRoster, 999);
	}

    protected void addPlayer() {
     	Intent rosterPlayerPicker = new Intent(this, RosterPlayerPicker.class);
     	Bundle bundle = new Bundle();
		// "player_guid" is empty, so no player is preselected. Request code 0 takes the first
		// branch of onActivityResult.
		bundle.putString("player_guid", "");
		bundle.putString("team_guid", team.guid);
		rosterPlayerPicker.putExtras(bundle);
    	startActivityForResult(rosterPlayerPicker, 0);
    }

    class RosterAdapter extends ArrayAdapter<TeamPlayerRecord> {
    	RosterAdapter(ArrayList<TeamPlayerRecord> teamPlayers) {
    		super(Roster.this, R.layout.cell_roster, teamPlayers);
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View row = convertView;

    		if(row == null) {
    			LayoutInflater inflater = getLayoutInflater();
    			row = inflater.inflate(R.layout.cell_roster, parent, false);
    		}

    		TeamPlayerRecord teamPlayer = getItem(position);
    		// A fontScale above 1.0, meaning larger system text, widens the number column to the
    		// roster_player_number_width dimension. A scale at or below 1.0 leaves the width
    		// alone, so a recycled row keeps whatever width it already had.
    		fontSizeUserPref = getResources().getConfiguration().fontScale;
    		
    		ViewGroup.LayoutParams params = ((TextView)row.findViewById(R.id.playerNumber)).getLayoutParams();
    		if (fontSizeUserPref > 1.0f) {
    			params.width = (int)getResources().getDimension(R.dimen.roster_player_number_width);
    			((TextView)row.findViewById(R.id.playerNumber)).setLayoutParams(params);
    		}
    		((TextView)row.findViewById(R.id.playerNumber)).setText( teamPlayer.getPlayerNumberForDisplay() );
    		((TextView) row.findViewById(R.id.label)).setText( "" + teamPlayer.playerName );
    		
    		((TextView) row.findViewById(R.id.fieldPosition)).setText( Baseball.getPositionAbbrev( teamPlayer.playerPosition ) );
    		// Inactive players show "Inactive" and hide the icon. Active rows map isStarter 0 to
    		// an empty label, 1 to "Batting", 2 to "DP" and any other value to "Flex" (3 gives
    		// "Flex").
    		if (teamPlayer.isInactive()) {
    			((TextView) row.findViewById(R.id.starter)).setText( "Inactive" );
    			row.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
    		} else {
    			((TextView) row.findViewById(R.id.starter)).setText( (teamPlayer.isStarter == 0 ? "" : (teamPlayer.isStarter == 1 ? "Batting" : (teamPlayer.isStarter == 2 ? "DP" : "Flex") ) ) );
        		row.findViewById(R.id.icon).setVisibility(View.VISIBLE);
    		}
    		
    		// Only a positive slot is shown; 0 or a negative value leaves the cell blank.
    		int battingPosition = team.getLineupBattingPositionOfPlayer( teamPlayer );
    		((TextView) row.findViewById(R.id.battingPosition)).setText( battingPosition > 0 ? "" + battingPosition : "" );

    		return row;
    	}
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      // The menu info carries the position of the long-pressed row.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      TeamPlayerRecord teamPlayer = m_adapter.getItem(info.position);
      menu.setHeaderTitle(teamPlayer.playerName);
      menu.add(Menu.NONE, CONTEXTMENU_DELETEITEM, 0, R.string.roster_remove);	
    }
 
    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
       // See which item was selected
       AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
       switch (aItem.getItemId()) {
          case CONTEXTMENU_DELETEITEM:
             // Remove the item from within our ListView
             TeamPlayerRecord teamPlayer = m_adapter.getItem(menuInfo.position);
             // The row leaves the list first, then its record is deleted and the batting order is
             // recomputed from the updated list.
             m_adapter.remove(teamPlayer);
             teamPlayer.deleteFromDatabase();
             team.updateBattingOrder();
             return true;
       }  
       return false;
    }
        
    private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
        @Override
        public void drop(int from, int to) {
        	// Moves the row by removing it and then inserting it at the target index. For example,
        	// with from=0 and to=3, the rows shift up after the removal and the item lands at
        	// index 3 of the shortened list.
        	TeamPlayerRecord item = m_adapter.getItem(from);

        	m_adapter.remove(item);
        	m_adapter.insert(item, to);
        	team.updateBattingOrder();
        }
    };

    private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
        @Override
        public void remove(int which) {
        	// Removes the row at index which from the adapter's list.
        	m_adapter.remove(m_adapter.getItem(which));
        }
    };

    private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
        @Override
		public void onClick(View v) {
			addPlayer();
		}
    };

    private View.OnClickListener leftToolbarButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
    };
    
    private View.OnClickListener quickRosterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showQuickRoster();
		}
    };

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 comes from addPlayer. Row positions and 999 go to the else branch, and both
		// branches reload only on RESULT_OK.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				team.loadActiveInactiveRoster();
				m_adapter.notifyDataSetChanged();
			}
		} else {
			if (resultCode == Activity.RESULT_OK) {
				team.loadActiveInactiveRoster();
				m_adapter.notifyDataSetChanged();
			}
		}
	}

}
