/*
 * Lets the user pick a player from the batting team's lineup as a courtesy runner and returns that
 * choice to the calling screen. onCreate reads the inning half and target base from the intent,
 * loads that team's lineup into the list, and calls setData. setData walks the game's update
 * history backwards to find the players behind the last two outs. The adapter tags those players
 * in each row, and the outs radio group switches between counting any out and counting batter outs
 * only. Tapping a row stores its position, and the save button returns that player with the target
 * base, or cancels when no row was tapped.
 */
package com.cybero.iscore;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cybero.iscore.activities.FtmBaseListActivity;
import com.cybero.iscore.data.EventRecord;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.data.UpdateRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class CourtesyRunner extends FtmBaseListActivity {

	protected TeamGameRecord team;
    ArrayList<PlayerGameRecord> lineup;
    /**
     * Stays -1 until a row is tapped; onSave treats a failed lookup at this index as "nothing
     * chosen".
     */
    protected int position = -1;
    private RosterAdapter m_lineupAdapter = null;
    /**
     * Copied from the intent and handed back unchanged in the result.
     */
    protected int targetBase = -1;
    /**
     * Player-game guids of the latest and second-latest batters put out; filled by setData and
     * read by the adapter when "batters only" is selected.
     */
    protected String lastBatterOut1 = null;
    protected String lastBatterOut2 = null;
    /**
     * Same as the batter pair but counting runner outs too; used when "any out" is selected.
     */
    protected String lastOut1 = null;
    protected String lastOut2 = null;
	
    private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
      public void onClick(View v) { onSave(); } };
	
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// Must run before any findViewById, because the subclass swaps in a different layout here
		// and the lookups below need its views.
		loadUI();
		((TextView) findViewById(R.id.navbar_title)).setText(R.string.mm_courtesyrunner);
		((Button)findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
		((Button) findViewById(R.id.rightbutton)).setText(R.string.btn_txt_save);
		((ViewGroup) findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);
    	findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
    	
        // The caller must supply extras; a missing top_inning reads as false (home team) and a
        // missing target_base reads as 0.
        Bundle extras = getIntent().getExtras();
        boolean topInning = extras.getBoolean("top_inning");
        targetBase = extras.getInt("target_base");
        
        // In the top of the inning the visitors bat, so their lineup supplies the runners.
        if ( topInning )
        	lineup = DataAccess.getCurrentGame().visitorTeam.getLineup();
        else
        	lineup = DataAccess.getCurrentGame().homeTeam.getLineup();
		
        // Each lineup entry is refreshed from the database before the adapter shows its number and
        // name.
        for ( int i=0; i<lineup.size(); i++ )
        	lineup.get(i).loadFromDatabase();
        
		m_lineupAdapter = new RosterAdapter(lineup);
		setListAdapter(m_lineupAdapter);

		if ( topInning )
			setData(DataAccess.getCurrentGame().visitorTeam);
		else
			setData(DataAccess.getCurrentGame().homeTeam);
		
		// "Any out" is the default, so rows are first tagged from lastOut1/lastOut2.
		selectRadioButton(R.id.groupOuts, R.id.optionAnyOut);
		
		findViewById(R.id.optionAnyOut).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Redrawing the list makes getView re-read the radio group and switch which pair
				// of guids tags the rows.
				updateList();
			}			
		});
		findViewById(R.id.optionBattersOnly).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateList();
			}			
		});
		
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		setSelectedPosition(position);
        	}
        });
	}

	protected void updateList()
	{
		m_lineupAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears the four guids, then scans updates from the current one back to index 1, comparing
	 * each with the one before it; index 0 has no predecessor.
	 */
	protected void setData(TeamGameRecord team)
	{
		this.team = team;
		this.lastBatterOut1 = null;
		this.lastBatterOut2 = null;
		this.lastOut1 = null;
		this.lastOut2 = null;
		
		GameRecord currentGame = DataAccess.getCurrentGame();
		HashMap playerGameListByTeam = new HashMap();
		ArrayList<ArrayList<ArrayList>> lineupGuidList = new ArrayList<ArrayList<ArrayList>>();
		currentGame.getUpdateListPlayers(playerGameListByTeam, lineupGuidList);
		
		// Visitors get 1 and home gets 0; this code picks which lineup position is read and is
		// XORed with 1 for the player lookup.
		int teamID;
		if ( team == currentGame.visitorTeam )
			teamID = 1;
		else
			teamID = 0;

		for ( int i=currentGame.getCurrentUpdateIndex(); i>0; i-- )
		{
			UpdateRecord currentUpdate = currentGame.getUpdateList().get(i);
			UpdateRecord prevUpdate = currentGame.getUpdateList().get(i-1);

			// Only updates whose out count or inning differs from the previous update are searched
			// for outs.
			if ( currentUpdate.getOuts() == prevUpdate.getOuts()
					&& currentUpdate.getInning() == prevUpdate.getInning() )
				continue;

			// a top-inning flag of 0 belongs to team 1, anything else to team 0
			if ( (prevUpdate.getTopInning() == 0 ? 1 : 0) != teamID )
				continue;

			String gameGuid;
			String[] playerInfo;
			int lineupPosition = -1;
			
			// Events are read newest-first, so the first out found fills slot 1 and the next fills
			// slot 2.
			for ( int j=currentUpdate.eventList.size()-1; j>= 0; j-- )
			{
				EventRecord event = currentUpdate.eventList.get(j);
				if ( event.isBatterOutEvent() )
				{
					// The batter's lineup spot comes from the previous update, which holds the
					// state before the play.
					if ( teamID != 0 )
						lineupPosition = prevUpdate.getVisitorLineupPositionAtBat();
					else
						lineupPosition = prevUpdate.getHomeLineupPositionAtBat();

					// teamID^1 passes the other team code, e.g. visitors (1) become 0.
					playerInfo = currentGame.getPlayerAtBattingPosition(lineupPosition, teamID^1, i, playerGameListByTeam, lineupGuidList);

					// Index 1 of the result is used as the player-game guid the adapter compares
					// with each row's guid.
					if ( playerInfo != null && playerInfo.length > 1 )
					{
						gameGuid = playerInfo[1];

						// Only the first two batter outs found are kept; later ones leave both
						// slots unchanged.
						if ( lastBatterOut1 == null )
							lastBatterOut1 = gameGuid;
						else if ( lastBatterOut2 == null )
							lastBatterOut2 = gameGuid;

						// A batter out also fills the any-out slots.
						if ( lastOut1 == null )
							lastOut1 = gameGuid;
						else if ( lastOut2 == null )
							lastOut2 = gameGuid;
					}
				}

				if ( event.isRunnerOutEvent() )
				{
					int runnerPosition;
					// The part before the first ':' is taken as the runner's position, e.g. "3:1"
					// gives 3; text that won't parse gives -1.
					String[] actionParts = event.battingTeamAction.split(":");
					
					if ( actionParts != null && actionParts.length > 0 )
						try { runnerPosition = Integer.parseInt(actionParts[0]); } catch ( Exception e ) {runnerPosition=-1;}
					else
						runnerPosition = -1;
					
					if ( actionParts != null && actionParts.length > 1 )
						try { Integer.parseInt(actionParts[1]); } catch ( Exception e ) {}

					playerInfo = currentGame.getPlayerAtBattingPosition(runnerPosition,
							teamID^1, i, playerGameListByTeam, lineupGuidList);

					if ( playerInfo != null && playerInfo.length > 1 )
					{
						gameGuid = playerInfo[1];

						if ( lastOut1 == null )
							lastOut1 = gameGuid;
						else if ( lastOut2 == null )
							lastOut2 = gameGuid;
					}
				}
				
				// Only this update's event loop ends here; earlier updates are still visited, but
				// with both second slots set none of the assignments above can fire.
				if ( lastBatterOut2 != null && lastOut2 != null )
					break;
			}
		}
		
	}

    /**
     * Shows lineup entries as number-and-name rows, reusing recycled row views when given one.
     */
    class RosterAdapter extends ArrayAdapter<PlayerGameRecord> {
		
        RosterAdapter(ArrayList<PlayerGameRecord> list) {
            super(CourtesyRunner.this, R.layout.cell_number_name, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View row = convertView;
            if (row == null) {
            	row = getLayoutInflater().inflate(R.layout.cell_number_name, parent, false);
            }

            PlayerGameRecord player = getItem(position);
            
            ((TextView)row.findViewById(R.id.playerNumber)).setText(player.getPlayerNumberForDisplay());
            String label = "" + player.getPlayerName();

    		// The radio choice picks which guid pair tags the rows; a player can receive both tags
    		// if both slots hold the same guid.
    		if ( getSelectedRadioButton(R.id.groupOuts) == R.id.optionAnyOut )
    		{
    			// equalsIgnoreCase returns false for a null argument, so an unfilled slot tags no
    			// one.
    			if ( player.guid.equalsIgnoreCase(lastOut1) )
        			label += " (Last Out)";
    			if ( player.guid.equalsIgnoreCase(lastOut2) )
        			label += " (2nd to Last Out)";
    		}
    		else
    		{
    			if ( player.guid.equalsIgnoreCase(lastBatterOut1) )
        			label += " (Last Out)";
    			if ( player.guid.equalsIgnoreCase(lastBatterOut2) )
        			label += " (2nd to Last Out)";    			
    		}
    		((TextView)row.findViewById(R.id.label)).setText(label);
            return(row);
        }
    }
    
	/**
	 * Overridden by the subclass to load its own layout.
	 */
	protected void loadUI()
	{
		setContentView(R.layout.courtesyrunner);
	}

	/**
	 * Shows the picked player with the result text as a confirmation before saving.
	 */
	protected void setSelectedPosition(int position)
	{
		this.position = position;
		PlayerGameRecord pgr = m_lineupAdapter.getItem(position);
		((TextView) findViewById(R.id.instructions)).
			setText(pgr.getPlayerNumberName()
					+ " " + getString(R.string.courtesy_runner_result));
	}

	protected void onSave()
	{
		PlayerGameRecord pgr = null;
		
		// With position still -1, getItem throws; the exception is swallowed, pgr stays null and
		// the result is RESULT_CANCELED.
		try { pgr = m_lineupAdapter.getItem(position); } catch ( Exception e ) {}
		
		if ( pgr == null )
		{
			setResult(RESULT_CANCELED);
		}
		else
		{
	    	Bundle bundle = new Bundle();
	        // The result carries both the player guid and the player-game guid, plus the base the
	        // caller asked about.
	        bundle.putString("player_guid", pgr.playerGuid);
	        bundle.putString("player_game_guid", pgr.guid);
	        bundle.putInt("target_base", targetBase);
	        Intent result = new Intent();
	        result.putExtras(bundle);
			setResult(RESULT_OK, result);
		}
		// finish runs on both paths, so the screen closes whether or not a player was chosen.
		finish();
	}
}
