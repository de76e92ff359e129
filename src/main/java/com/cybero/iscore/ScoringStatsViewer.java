/*
 * Shows one game's stats, reading the game guid from the launching intent and starting with
 * visitor batting stats. Each team's stats map is built on first use, kept in home_data or
 * visitor_data, and handed to the inherited data field by loadStats. A team radio click changes
 * teamType and calls updateData, while a stat type click only changes statsType and redraws the
 * data already loaded through showCurrentGroup and showData.
 */
package com.cybero.iscore;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.data.GameRecord;

import java.util.HashMap;

public class ScoringStatsViewer extends StatsViewer
{
    protected HashMap<String, Object> home_data;
    protected HashMap<String, Object> visitor_data;
    
    // *********************************************************************************************
    // onCreate()
    //
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Set before super.onCreate runs, so the inherited onCreate already sees it.
    	override = true;
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.scoringstatsviewer);
	        Bundle extras = getIntent().getExtras();
	        String game_guid = extras.getString("game_guid");

            // These defaults make the radio checks below always pick Visitor and Batting; the
            // other branches matter only if the defaults change.
            teamType = GameRecord.VISITOR_TYPE;
            statsType = GameRecord.BATTING_STATS;
	        game = DataAccess.getGameByGuid(game_guid);
            
	        if (teamType == GameRecord.VISITOR_TYPE)
	            ((RadioGroup)findViewById(R.id.teamGroup)).check(R.id.visitorButton);
	        else
	            ((RadioGroup)findViewById(R.id.teamGroup)).check(R.id.homeButton);
	        
	        if (statsType == GameRecord.BATTING_STATS)
	            ((RadioGroup)findViewById(R.id.typeGroup)).check(R.id.battingButton);
	        else if (statsType == GameRecord.PITCHING_STATS)
	            ((RadioGroup)findViewById(R.id.typeGroup)).check(R.id.pitchingButton);
	        else if (statsType == GameRecord.FIELDING_STATS)
	            ((RadioGroup)findViewById(R.id.typeGroup)).check(R.id.fieldingButton);
	        
	        findViewById(R.id.homeButton).setOnClickListener(teamGroupListener);
	        findViewById(R.id.visitorButton).setOnClickListener(teamGroupListener);
	        findViewById(R.id.battingButton).setOnClickListener(typeGroupListener);
	        findViewById(R.id.pitchingButton).setOnClickListener(typeGroupListener);
	        findViewById(R.id.fieldingButton).setOnClickListener(typeGroupListener);
	        
	        // Inherited recalculation that produces the first display with the defaults chosen
	        // above.
	        recalcStats(true);
	}
        
	// *********************************************************************************************
	// loadStats()
	//
	protected void loadStats() 
	{
		// Without a game, data keeps whatever value it already had.
		if (game == null)
			return;
		
	    // The stats data for each team is built once and then reused.
	    
		if (teamType == GameRecord.HOME_TYPE)
		{
	        // Built only once per team for the life of this screen, so switching teams back and
	        // forth reuses the first result.
	        if ( home_data == null)
	        {
	            home_data = new HashMap<String, Object>();
	            // The team fills the new map with its stats for this game, selected by the game
	            // guid.
	            game.homeTeam.getStatsData(home_data, game.guid);
	        }
	        data = home_data;
		}
		else
		{
	        if ( visitor_data == null)
	        {
	            visitor_data = new HashMap<String, Object>();
	            game.visitorTeam.getStatsData(visitor_data, game.guid);
	        }
	        data = visitor_data;
		}
	}
	
	
	// *********************************************************************************************
	// getStatFieldElement()
	//
    protected TextView getStatFieldElement()
    {
        // Gives the inherited layout code an unstyled TextView for each stat cell.
        TextView tv = new TextView(this);
        return tv;
    }

    // Handle the user clicking on team group. By default selection is "Visitor"
    private View.OnClickListener teamGroupListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	
            // Reads the group's checked id instead of using the clicked view; any id other than
            // Visitor is treated as Home.
            switch (((RadioGroup)findViewById(R.id.teamGroup)).getCheckedRadioButtonId())
            {
            case R.id.visitorButton:
	            teamType = GameRecord.VISITOR_TYPE;
                break;
            default:
	            teamType = GameRecord.HOME_TYPE;
            }
            
            updateData();
        }
    };
    
    
    //Handle the user clicking on one of the radio buttons. By default selection is "Batting"
    private View.OnClickListener typeGroupListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // There is no default case, so an unknown id leaves statsType unchanged; the team has
            // not changed, so the current data is redrawn without reloading.
            switch (((RadioGroup)findViewById(R.id.typeGroup)).getCheckedRadioButtonId())
            {
            case R.id.battingButton:
                statsType = GameRecord.BATTING_STATS;
                break;
                
            case R.id.pitchingButton:
                statsType = GameRecord.PITCHING_STATS;
                break;

            case R.id.fieldingButton:
                statsType = GameRecord.FIELDING_STATS;
                break;
            }
            showCurrentGroup();
            showData(data);
        }
    };
        
}
