package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybero.iscore.adapters.SelectableSeparatedListAdapter;
import com.cybero.iscore.adapters.SeparatedListAdapter;
import com.cybero.iscore.data.PlayerMerger;
import com.cybero.iscore.data.TeamRecord;
import com.cybero.iscore.util.OrderedHashMap;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

//-----------------------------------------------------------------------
public class TeamMerge extends Activity 
{
	/**
	 * Key the SimpleAdapters read for the row text; setData also stores each team's "guid" beside
	 * it.
	 */
	public static final String ITEM_TITLE = "name";
	protected SelectableSeparatedListAdapter from_adapter;
	protected SelectableSeparatedListAdapter to_adapter;
	ArrayList<HashMap<String, Object>> sharedGames;

	//-----------------------------------------------------------------------
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.teammerge );

		// Each list gets its own adapter, so the selection in one never affects the other.
		from_adapter = new SelectableSeparatedListAdapter( this );
		to_adapter = new SelectableSeparatedListAdapter( this );

		ListView lv_from = (ListView)findViewById( R.id.fromList );
		ListView lv_to = (ListView)findViewById( R.id.toList );
		setData( lv_from, from_adapter );
		setData( lv_to, to_adapter );
		
		// Navbar label
		TextView Title = (TextView)findViewById( R.id.navbar_title );
		Title.setText( R.string.mm_team_merge );
		
		// Right toolbar button
		((Button)findViewById( R.id.rightbutton )).getBackground().setColorFilter( 0x8852624C, PorterDuff.Mode.MULTIPLY );
		findViewById( R.id.rightbutton ).setOnClickListener( rightToolbarButtonListener );
		((Button)findViewById( R.id.rightbutton )).setText( R.string.btn_txt_merge );

		// Background graphic
        ViewGroup bar = (ViewGroup)findViewById( R.id.navbar );
        bar.setBackgroundResource( R.drawable.gradient1 );

        lv_from.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
        	public void onItemClick( AdapterView<?> a, View v, int position, long id )
            {
    			// Selecting a row only marks it; nothing is merged until the toolbar button is
    			// pressed.
    			HashMap<String, Object> hm = (HashMap<String, Object>)from_adapter.getItem(position);
    			// We've selected a team so remember that for later
    			from_adapter.setSelected( hm );
    			from_adapter.notifyDataSetChanged();
            }
        });
        
        lv_to.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
        	public void onItemClick( AdapterView<?> a, View v, int position, long id )
        	{
        		// The team picked here is the one that survives the merge.
        		HashMap<String, Object> hm = (HashMap<String, Object>)to_adapter.getItem(position);
        		// We've selected a team so remember that for later
        		to_adapter.setSelected( hm );
        		to_adapter.notifyDataSetChanged();
        	}
        });
	}
	
	//----------------------------------------------------------------------------------------------------------
	protected void setData( ListView lv, SelectableSeparatedListAdapter adapter )
	{

		// Both lists are built from the same team list; clear() below lets this run again after a
		// merge without duplicating sections.
		OrderedHashMap<TeamRecord> teamList = DataAccess.getDataAccess().getTeamList();
		
    	adapter.clear();
        ArrayList<HashMap<String, Object>> teamHashList = new ArrayList< HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> teamsNoCharacters = new ArrayList< HashMap<String, Object>>();

        // i is shared with the next loop, which resumes at the first team this loop did not take.
        int i = 0;
        boolean flag = true;
    	for (i = 0; i < teamList.size(); i++)
    	{
    		TeamRecord tr = (TeamRecord)teamList.get(i);
    		HashMap<String, Object> team = new HashMap<String, Object>();
    		team.put( ITEM_TITLE, tr.teamName );
    		team.put( "guid", tr.guid );
    		// An empty name counts as ' ', which sorts below 'A' and lands in the "#" section.
    		char c = (tr.teamName.length() > 0) ? tr.teamName.toUpperCase().charAt(0) : ' ';
    		
    		if ( c < 'A' )
    		{
    			teamsNoCharacters.add( team );
    		}
    		else
    		{
    			// Stops at the first name starting at or above 'A'; with sorted input every later
    			// name is also at or above 'A'.
    			break;
    		}
    	}
    	
        // one section per initial letter, starting with 'A'
        char key = 'A';
        
        for (; i < teamList.size(); i++)
        {
    		TeamRecord tr = (TeamRecord)teamList.get(i);
    		HashMap<String, Object> team = new HashMap<String, Object>();
    		team.put( ITEM_TITLE, tr.teamName );
    		team.put( "guid", tr.guid );
    		char c = (tr.teamName.length() > 0) ? tr.teamName.toUpperCase().charAt(0) : ' ';
        	
    		// Skips letters that have no teams; a first character above 'Z' carries key past 'Z'
    		// and gets its own section under that character.
    		while (c > key)
    		{
    			key++;
    			flag = true;
    		}
    		
    		if ( flag )
    		{
    			  flag = false;
    			  // Each SimpleAdapter keeps its own list, so a new section needs a new list;
    			  // later teams are added to the newest one.
    			  teamHashList = new ArrayList< HashMap<String, Object>>();

    			  adapter.addSection( ""+key, new SimpleAdapter(
    					  													this, 
    					  													teamHashList, 
    					  													R.layout.list_item, 
    					  													new String[] { "name" }, 
    					  													new int[] {R.id.list_item_title}
    					  												) 
    			  					);
    		}

    		teamHashList.add( team );
        }

        // Added after the letters, so teams not starting with a letter show at the end under "#".
        if (teamsNoCharacters.size() > 0)
        {
        	adapter.addSection( "#", new SimpleAdapter( 
        													this,
        													teamsNoCharacters, 
        													R.layout.list_item, 
        													new String[] { "name" }, 
        													new int[] {R.id.list_item_title}
      													) 
      								);
        }

        lv.setAdapter( adapter );
	}
	
	//----------------------------------------------------------------------------------------------------------
	public void alphaClick( View v )
	{
		ListView lv = (ListView)findViewById( R.id.fromList );
		// The parent bar tells which list to scroll: alphabet_bar2 drives the "to" list, any other
		// bar the "from" list.
		int parent_ref = ((LinearLayout)v.getParent()).getId();
		if( parent_ref == R.id.alphabet_bar2 )
		{
			lv = (ListView)findViewById( R.id.toList );
		}
		TextView letter = (TextView)v;
		char letter_char = letter.getText().charAt(0);
		SeparatedListAdapter adapter = (SeparatedListAdapter)lv.getAdapter();
		// The letter is looked up by section title, the same one addSection gave it in setData.
		int posInList = adapter.getIndexOf( ""+letter_char );
		lv.setSelectionFromTop( posInList, 0 );
	}
	//----------------------------------------------------------------------------------------------------------
	private View.OnClickListener rightToolbarButtonListener = new Button.OnClickListener()
	{
		public void onClick( View v ) 
		{
			HashMap<String, Object> hm_from = (HashMap<String, Object>)from_adapter.getSelected();
			HashMap<String, Object> hm_to = (HashMap<String, Object>)to_adapter.getSelected();

			// With either side unselected, OK still calls mergeTeams, which returns at once
			// because a selection is null.
			if ( (hm_to == null) || (hm_from == null) )
			{
				new AlertDialog.Builder( TeamMerge.this )
					.setIcon( android.R.drawable.ic_dialog_info)
					.setTitle(R.string.teammerge_need_info_title)
					.setMessage(R.string.teammerge_need_info)
					.setPositiveButton(
							R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) 
								{
									mergeTeams();
								}
							}
					)
					.show();
			}
			else
			{
				new AlertDialog.Builder( TeamMerge.this )
					.setIcon( android.R.drawable.ic_dialog_info)
					.setTitle(R.string.teammerge_confirm_title)
					.setMessage(R.string.teammerge_confirm)
					.setPositiveButton(
							R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) 
								{
									mergeTeams();
								}
							}
					)
					.setNegativeButton( R.string.cancel, null )
					.show();
			}

		}
	};
	
	//----------------------------------------------------------------------------------------------------------
	protected void mergeTeams()
	{
		// Selections are read again here because this runs later, from a dialog button.
		HashMap<String, Object> hm_from = (HashMap<String, Object>)from_adapter.getSelected();
		HashMap<String, Object> hm_to = (HashMap<String, Object>)to_adapter.getSelected();
		
		if ( (hm_to == null) || (hm_from == null) )
		{
			return;
		}

		String from_guid = Utility.getHashString( hm_from, "guid" );
		String to_guid = Utility.getHashString( hm_to, "guid" );

		String err = validateMerge( to_guid, from_guid );
		if ( err != null )
		{
			new AlertDialog.Builder( TeamMerge.this )
				.setIcon( android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.teammerge_fail)
				.setMessage( err )
				.setPositiveButton(
						R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) 
							{
								return;
							}
						}
				)
				.show();
		}
		else
		{
			err = doMerge(to_guid, from_guid);
			if ( err != null )
			{
				new AlertDialog.Builder( this )
					.setIcon( android.R.drawable.ic_dialog_alert)
					.setTitle( R.string.teammerge_fail )
					.setMessage( err )
					.setPositiveButton( R.string.ok, null )
					.show();
				return;
			}
			// Drops the cached players and teams so the reload below sees the deleted team and
			// moved players.
			DataAccess.getDataAccess().clearPlayers();
			DataAccess.getDataAccess().clearTeams();
			new AlertDialog.Builder( this )
				.setIcon( android.R.drawable.ic_dialog_alert)
				.setTitle( R.string.teammerge_complete )
				.setMessage( R.string.teammerge_complete_msg )
				.setPositiveButton( R.string.ok, null )
				.show();
			// Clear the selections
			from_adapter.setSelected( null );
			to_adapter.setSelected( null );
			// Reload both lists to reflect the merge
			ListView lv_from = (ListView)findViewById( R.id.fromList );
			ListView lv_to = (ListView)findViewById( R.id.toList );
			setData( lv_from, from_adapter );
			setData( lv_to, to_adapter );
			from_adapter.notifyDataSetChanged();
			to_adapter.notifyDataSetChanged();
		}
	}
	
	// returns null if it's ok to merge the teams specified
	// otherwise returns a message explaining why the teams can't be merged
	String validateMerge( String to_guid, String from_guid )
	{
		// Checked first because merging a team into itself would delete it after moving its data
		// onto itself.
		if ( from_guid.equals( to_guid ) )
		{
			return "You can not merge a team with himself - this will have no effect.";
		}
		
		// Look for a game where these two teams play against each other
		Database db = new Database();
        // Finds undeleted games with one side on each team; HTG != VTG keeps a team playing itself
        // out of the result.
        sharedGames = db.getRecords( 
				"    SELECT  G.guid, G.game_nm        FROM  game G" +
				"  INNER JOIN  team_game HTG ON (G.home_game_guid = HTG.guid)" +
				"  INNER JOIN  team_game VTG ON (G.visitor_game_guid = VTG.guid)" +
				"       WHERE  HTG.team_guid IN ( ?, ? )         AND  VTG.team_guid IN ( ?, ? ) AND" +
				" HTG.team_guid != VTG.team_guid" +
				" AND (G.is_deleted IS NULL  OR  G.is_deleted = 0)",
				new String[] { from_guid, to_guid, from_guid, to_guid }
			);

		// if there are any shared games, failed
		if ( sharedGames.size() > 0 )
		{
			// Only the first shared game is named in the message.
			HashMap<String, Object> row = sharedGames.get(0);
			String game_nm = Utility.getHashString( row, "game_nm" );
			
			return "The teams ae playing against each other in game '"+game_nm+"'\n\n" +
					"Merged teams must not play against each other";
		}

		return null;
	}
	
	// Merges the team identified by from_guid into the second team (to_guid) 
	protected String doMerge( String to_guid, String from_guid )
	{
		Database db = new Database();
		// All statements below share one transaction; success is only marked when none of them
		// throws.
		db.beginTransaction();
		try
		{
			// get the list of players for the from team
			ArrayList<HashMap<String, Object>> from_playerList;
	    	// Both rosters are read before any change, so to_playerList does not grow as players
	    	// move over.
	    	from_playerList = db.getRecords( "" +
					 "     SELECT  TP.*, P.first_nm, P.last_nm" +
					 "        FROM  team_player TP" +
					 "  INNER JOIN  player P ON (TP.player_guid = P.guid)" +
					 "       WHERE  TP.team_guid = ? ",
					 new String[] { from_guid }
			);

	    	// and the one for the to team
			ArrayList<HashMap<String, Object>> to_playerList;
	    	to_playerList = db.getRecords( "" +
					 "     SELECT  TP.*, P.first_nm, P.last_nm" +
					 "        FROM  team_player TP" +
					 "  INNER JOIN  player P ON (TP.player_guid = P.guid)" +
					 "       WHERE  TP.team_guid = ? ",
					 new String[] { to_guid }
			);
			
	    	// walk through each of the from team's players and see if one of them 
	    		// is already on the to team or there's an equivalent player
	    	for ( int i=0; i < from_playerList.size(); i++ )
	    	{
	    		// Players go first, while from_guid's team_player rows still exist to be moved.
	    		doPlayerMerge( from_playerList.get(i), to_playerList, to_guid, from_guid, db );
	    	}

	    	// move all the games from the from_guid team to the to_guid team
			db.executeUpdateWithParams( "UPDATE team_game SET team_guid = ? WHERE team_guid = ?", 
					new String[] { to_guid, from_guid } 
			);
			
			// remove the team
			db.executeUpdateWithParams( "DELETE FROM team_player WHERE team_guid = ?", 
					new String[] { from_guid } 
			);
			
			// League memberships of the removed team are dropped, not carried over.
			db.executeUpdateWithParams( "DELETE FROM team_league WHERE team_guid = ?", 
					new String[] { from_guid } 
			);
			
			db.executeUpdateWithParams( "DELETE FROM team WHERE guid = ?", 
					new String[] { from_guid } 
			);

			// point existing cross-references at the surviving team
			db.executeUpdateWithParams( "UPDATE xref SET local_guid = ? WHERE local_guid = ?", 
					new String[] { to_guid, from_guid } 
			);
			// map the removed team's guid to the surviving team
			db.executeUpdateWithParams( "INSERT INTO xref (local_guid, remote_guid) VALUES ( ?, ? )", 
					new String[] { to_guid, from_guid} 
			);

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			System.out.println( e.toString() );
			return e.toString();
		}
		finally
		{
			db.endTransaction();
		}
		
		// Null on success; otherwise the text of the exception that stopped the merge.
		return null;
	}
	
	// If a player is on the from team but not on the to team:
		// if there is a matching player already on the to team,
		// we need to merge the two players into one
		// else - add him onto the to team
	// If he's already on the to team - don't worry about it
	protected void doPlayerMerge( HashMap<String, Object> from_player, ArrayList<HashMap<String, Object>> to_playerList, String to_guid, String from_guid, Database db )
	{
		// The same player on both teams needs nothing here; his old team_player row is deleted
		// later in doMerge.
		String from_guid_str = Utility.getHashString( from_player, "player_guid" );
		
		// is the from player on the to team already?
		for ( int i=0; i < to_playerList.size(); i++ )
		{
			String to_guid_str = Utility.getHashString( to_playerList.get(i), "player_guid" );
			if ( from_guid_str.equals(to_guid_str) )
			{
				return;
			}
		}
		
		int from_player_number = Utility.getHashInt( from_player, "player_number" );
		String from_player_last_nm = Utility.getHashString( from_player, "last_nm" );
		String from_player_first_nm = Utility.getHashString( from_player, "first_nm" );
		
		// is there a player on the to list that matches (probably)?
		String matching_player_guid = null;
		for ( int i=0; i < to_playerList.size(); i++ )
		{
			HashMap<String, Object> to_player = to_playerList.get(i);
			
			int to_player_number = Utility.getHashInt( to_player, "player_number" );
			String to_player_last_nm = Utility.getHashString( to_player, "last_nm" );
			String to_player_first_nm = Utility.getHashString( to_player, "first_nm" );
			String to_player_guid = Utility.getHashString( to_player, "player_guid" );
			
			// if the from_player has a player number, and it matches to_player, check names (first initial either match)
			if ( from_player_number > 0 && from_player_number == to_player_number )
			{
				if ( 
						// if both do not have names (unnamed players) but their numbers match =  match!
						(to_player_last_nm.length() == 0 && to_player_first_nm.length() == 0 && from_player_last_nm.length() == 0 && from_player_first_nm.length() == 0)
						||
						// if the last names match to the first letter =  match!
						  ( 
								to_player_last_nm.length() > 0 
								&& from_player_last_nm.startsWith( to_player_last_nm.substring(0,1) )
							)
						|| 
						// if the first names match to the first letter =  match!
						( 
								to_player_first_nm.length() > 0 
								&& from_player_first_nm.startsWith( to_player_first_nm.substring(0,1) )
							)
				)
				{
					matching_player_guid = to_player_guid;
					break;
				}
			}

			// match on full name
			if ( from_player_first_nm.equals(to_player_first_nm) && from_player_last_nm.equals(to_player_last_nm) && from_player_first_nm.length() > 0 && from_player_last_nm.length() > 0 )
			{
				matching_player_guid = to_player_guid;
				break;
			}
		}
		
		// The first matching player in to_playerList wins. If checkCircularReferences returns an
		// error nothing is merged, and the player is moved instead.
		if ( matching_player_guid != null )
		{
			PlayerMerger pm = new PlayerMerger();
			String err = pm.checkCircularReferences( matching_player_guid, from_guid_str );
			
			if ( err == null )
			{
				pm.doMerge( matching_player_guid , from_guid_str );
			}
			else
			{
				matching_player_guid = null;
			}
			
		}
		
		// We didn't find a player to merge with on the to team. 
		// Just move this player from the from team to the to team
		if ( matching_player_guid == null )
		{
			db.executeUpdateWithParams( "UPDATE team_player SET team_guid = ? WHERE team_guid = ? AND player_guid = ?", 
					new String[] { to_guid, from_guid, from_guid_str } 
			);
		}
	}
}
