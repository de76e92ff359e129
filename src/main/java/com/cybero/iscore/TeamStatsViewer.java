/*
 * Shows statistics for one team, reusing the StatsViewer base with team-specific batting, pitching
 * and fielding groups. onCreate loads the team named by the intent's team_guid and restores the
 * chosen stats type and any running recalc or email worker. It also queries game dates, opponents
 * and active leagues, and builds the filter label from them. loadStats fills a fresh map through
 * team.getTeamStats, recalcStats starts an async archiver, and sendEmail posts an XML document of
 * roster and per-player stats through HttpPostTask. A running worker is retained across recreation
 * and has its listener cleared in onDestroy.
 */
package com.cybero.iscore;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerStats;
import com.cybero.iscore.data.TeamPlayerRecord;
import com.cybero.iscore.data.TeamRecord;
import com.cybero.iscore.util.HttpPostTask;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Being an ExportListener lets the restored workers report back to this activity through
 * setListener(this).
 */
public class TeamStatsViewer extends StatsViewer implements Utility.ExportListener {
	/**
	 * Loaded in onCreate from team_guid, then used by loadStats, recalcStats and sendEmail.
	 */
	TeamRecord team;
	
	/**
	 * Non-null only while a recalc runs; statsArchiveComplete clears it so a finished worker is
	 * not retained.
	 */
	Utility.TeamStatsArchiverAsync teamStatsArchiveWorker;
	
	/**
	 * Set by sendEmail, or in onCreate when a retained email task is handed over.
	 */
	private HttpPostTask httpWorker;
	
	public TeamStatsViewer() {
		super();
		team = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("In Create");
		
		// Set before super.onCreate so the base class's own onCreate already sees it.
		override = true;
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.teamstatsviewer);
		
		HashMap<String,String> groupHash;
		
		// Define the groups
		groups.clear();
		// The base lists are emptied so that only the three team groups below are defined; each
		// group map holds a label, a filter field, a sort order field and an optional direction.
		categories.clear();
		
		groupHash = new HashMap<String,String> ();
		groupHash.put("label", "Batting");
		groupHash.put("filter", "");
		groupHash.put("order", "bat_avg");
		groupHash.put("sortdirection", "D");
		groups.add(groupHash);
		
		// Unlike the batting and fielding groups, this one sets no "sortdirection" and filters on
		// pit_games.
		groupHash = new HashMap<String,String> ();
		groupHash.put("label", "Pitching");
		groupHash.put("filter", "pit_games");
		groupHash.put("order", "pit_era9");
		groups.add(groupHash);
		
		groupHash = new HashMap<String,String> ();
		groupHash.put("label", "Fielding");
		groupHash.put("filter", "");
		groupHash.put("order", "fld_fielding_percentage");
		groupHash.put("sortdirection", "D");
		groups.add(groupHash);

		// The extras must be present and carry team_guid; the same guid is bound into the SQL
		// queries below.
		String teamGuid = getIntent().getExtras().getString("team_guid");
		// Batting is the default, and a saved instance state overrides it a few lines down.
		statsType = GameRecord.BATTING_STATS;
		team = DataAccess.getDataAccess().getTeamByGuid(teamGuid);
		
		// set up navbar
		createToolbar();

		if (savedInstanceState != null) {
			statsType = savedInstanceState.getInt("stats_type");
		}
		
		// Retrieve the last recalc or email worker if it exists
		Object obj = (Object) getLastNonConfigurationInstance();
		if (obj != null) {
			// The retained object is matched by class name, and the nested class appears under its
			// binary name with "$". Each worker found gets a new progress dialog and is pointed at
			// this new activity instance.
			if (obj.getClass().getName().equals("com.cybero.iscore.util.Utility$TeamStatsArchiverAsync")) {
				teamStatsArchiveWorker = (Utility.TeamStatsArchiverAsync) obj;
				createProgressDialog(getString(R.string.calculating));
				teamStatsArchiveWorker.setListener(this);
			}
			
	        if (obj.getClass().getName().equals("com.cybero.iscore.util.HttpPostTask")) {
	        	httpWorker = (HttpPostTask) obj;
	        	createProgressDialog(getString(R.string.sending_email));
	        	httpWorker.setListener(this);
	        }
		}
		
		// Hide the team chooser, we only have one team per team stats screen
		RadioGroup teamGroup = (RadioGroup) findViewById(R.id.teamGroup);
		teamGroup.setVisibility(View.GONE);
		
		// Checks the radio button that matches statsType, so a restored type is shown as selected.
		if (statsType == GameRecord.BATTING_STATS) {
			RadioGroup typeGroup = (RadioGroup) findViewById(R.id.typeGroup);
			typeGroup.check(R.id.battingButton);
		}
		else if (statsType == GameRecord.PITCHING_STATS) { 
			RadioGroup typeGroup = (RadioGroup) findViewById(R.id.typeGroup);
			typeGroup.check(R.id.pitchingButton);
		}
		else if (statsType == GameRecord.FIELDING_STATS) { 
			RadioGroup typeGroup = (RadioGroup) findViewById(R.id.typeGroup);
			typeGroup.check(R.id.fieldingButton);
		}
		
		findViewById(R.id.battingButton).setOnClickListener(typeGroupListener);
		findViewById(R.id.pitchingButton).setOnClickListener(typeGroupListener);
		findViewById(R.id.fieldingButton).setOnClickListener(typeGroupListener);
		
    	Button rightButton = (Button) findViewById(R.id.rightbutton);
    	rightButton.setText(R.string.statsviewer_recalc_short);
    	// The right navbar button becomes the recalc trigger.
    	findViewById(R.id.rightbutton).setOnClickListener(rightNavbarButtonListener);

    	Database database = new Database();
    		   		
    	// Gets the distinct scheduled dates, oldest first, of games where this team was home or
    	// visitor; games with is_deleted NULL or 0 both count as live.
    	m_gameDates = database.getRecords(
          		"    SELECT  DISTINCT G.scheduled_dt" +
               	"        FROM  game G" +
        		"  INNER JOIN  team_game TG ON ( TG.guid = G.home_game_guid OR TG.guid = G.visitor_game_guid )" + 
        		"  INNER JOIN  team T ON ( T.guid = TG.team_guid )" +
        		"       WHERE  T.guid = ?" +
        		"         AND  ( G.is_deleted IS NULL OR G.is_deleted=0 )" +
        		"    ORDER BY  G.scheduled_dt ",
        		new String[] { teamGuid }
        );
    	
    	// Lists every other team that met this team, sorted by name. The guid is bound three
    	// times, once for each placeholder: home side, visitor side and the self-exclusion in
    	// T.guid <> ?.
    	m_opponents = database.getRecords(
    	        "    SELECT  DISTINCT T.guid, T.team_nm" + 
    		    "        FROM  game G" +
    		    "  INNER JOIN  team_game TG ON ( TG.guid = G.home_game_guid OR TG.guid = G.visitor_game_guid )" + 
    		    "  INNER JOIN  team T ON ( T.guid = TG.team_guid )" +
    		    "  INNER JOIN  team_game TGH ON ( TGH.guid = G.home_game_guid )" +
    		    "  INNER JOIN  team_game TGV ON ( TGV.guid = G.visitor_game_guid )" +
    		    "       WHERE  ( TGH.team_guid = ? OR TGV.team_guid = ? )" +
    		    "         AND  ( G.is_deleted IS NULL OR G.is_deleted=0 )" +
    		    "         AND  T.guid <> ?" + 
    		    "    GROUP BY  T.team_nm, T.guid" +
    		    "    ORDER BY  T.team_nm ",
    		 new String[] { teamGuid, teamGuid, teamGuid }
    		);
    	
    	// Get active leagues names
    	m_leagues = database.getRecords("SELECT name, guid, active FROM league ORDER BY name", null);
    	// Collects the names of active leagues, comma-separated, with the "ALL" pseudo-league left
    	// out.
    	StringBuilder activeLeagues = new StringBuilder(1024);
    	
    	boolean isAllChecked = false;
    	int numLeaguesChecked = 0;
    	
    	for (int i = 0; i < m_leagues.size(); i++) {
    		HashMap<String, Object> league = m_leagues.get(i);
    		String guid= Utility.getHashString(league, "guid");
    		String name = Utility.getHashString(league, "name");
			
    		// The active flag is compared as the string "1", so any other value counts as
    		// inactive.
    		boolean active = Utility.getHashString(league, "active").equalsIgnoreCase("1");
			if (active) {
				// An active "ALL" row only sets isAllChecked, which later suppresses the league
				// suffix on the label.
				if (guid.equalsIgnoreCase("ALL")) {
					 isAllChecked = true;
				}
				else {
        	        if (activeLeagues.length() > 0) {
        	        	activeLeagues.append(", ");
        	        }	
        	        activeLeagues.append(name);
        	        numLeaguesChecked++;
				}
        	}
    	}
    	
    	StringBuilder labelText = new StringBuilder(1024);
    	
    	labelText.append("Includes All Games against All Opponents");
    	
    	// Active leagues A and B give "Includes All Games against All Opponents in leagues A, B",
    	// one league gives "in league A", and an active ALL or no active league leaves only the
    	// base text.
    	if (isAllChecked == false) {
        	if (activeLeagues.length() > 0) {
        		labelText.append(" in league");
        		if (numLeaguesChecked > 1) {
            		labelText.append("s");
        		}
        		labelText.append(" ");
    			labelText.append(activeLeagues);
        	}
    	}
    	
    	TextView filterLabel = ((TextView) findViewById(R.id.filterlabel));
    	filterLabel.setText(labelText.toString());
	}
	
	@Override
	protected void loadStats() {
		// The start time in milliseconds; it is subtracted after loading to log the duration.
		long dDate = (new Date()).getTime();

		// A fresh map is filled on every load and replaces the previous one once complete. The
		// load time is logged in milliseconds.
		HashMap<String, Object> newData = new HashMap<String, Object> ();

		Utility.log("BCL - loadStats() with filter: " + m_current_filter);
	
		team.getTeamStats(newData, m_current_filter);
		data = newData;

		dDate = (new Date()).getTime() - dDate;
		Log.d("jb", "Load Stats " + dDate);
		System.out.println("Load Stats " + dDate);		
	}
	
	@Override
	protected void recalcStats(boolean calledFromRecalcRip) {
		// Runs the archiver over this team with argument 0 and the base updateHandler; the
		// progress dialog opens right after execute starts.
		teamStatsArchiveWorker = new Utility.TeamStatsArchiverAsync(this, 0, updateHandler);
		
        teamStatsArchiveWorker.execute(team);
        
        this.createProgressDialog(this.getString(R.string.calculating));
	}
	
	@Override
	public void statsArchiveComplete(String message, int state) {
		super.statsArchiveComplete(message, state);
		// Dropping the reference keeps onRetainNonConfigurationInstance from handing a finished
		// worker to the next instance.
		teamStatsArchiveWorker = null;
	}
	
    /*
     * This is used if the activity is being torn down and recreated for some reason
     */
	public Object onRetainNonConfigurationInstance() {
		// Only one worker can be retained. The running recalc worker wins if both are set.
		if (teamStatsArchiveWorker != null) 
			return teamStatsArchiveWorker;
		
		// Returned only when no recalc worker is present.
		if (httpWorker != null)
			return httpWorker;
		
		return null;
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches both workers so a callback arriving after destruction does not reach this
		// instance; a recreated activity reattaches them in onCreate.
		if (httpWorker != null) {
			httpWorker.setListener(null);
		}
		
		if (teamStatsArchiveWorker != null) {
			teamStatsArchiveWorker.setListener(null);
		}
	}	
	
	protected Dialog onCreateDialog(int id) {
        switch (id) {
        case (R.id.dialogEmail):
            // Stored in dialogEmail so that getEmailStatsView can build its view on this dialog.
            dialogEmail = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            dialogEmail.setContentView(R.layout.email_game_stats);
            return dialogEmail;         
        default:
            return null;
        }
	}
	
	/*
	 * Click listeners
	 */
	private View.OnClickListener typeGroupListener = new View.OnClickListener() {
		public void onClick(View v) {
			RadioGroup typeGroup = (RadioGroup) findViewById(R.id.typeGroup);
			// Reads the group's checked id rather than the clicked view; an unmatched id leaves
			// statsType unchanged.
			int button = typeGroup.getCheckedRadioButtonId();
			if (button == R.id.battingButton)
				statsType = GameRecord.BATTING_STATS;
			else if (button == R.id.pitchingButton)
				statsType = GameRecord.PITCHING_STATS;
			else if (button == R.id.fieldingButton)
				statsType = GameRecord.FIELDING_STATS;
			
			// Redraws from the cached data with no reload, since every stats type comes from the
			// same map.
			showCurrentGroup();
			TeamStatsViewer.this.showData(data);
	    }
	};
	
	private View.OnClickListener rightNavbarButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			requestRecalcStats();
	    }	
	};
	
	protected void sendEmail(Bundle bundle) {
		// Missing keys read as false, so only formats the bundle explicitly enables are requested.
		boolean excel = bundle.getBoolean("isExcelOn");
		boolean csv = bundle.getBoolean("isCsvOn");
		boolean html = bundle.getBoolean("isHtmlOn");
		String toEmailAddress = bundle.getString("to");

		try {
			ArrayList<String> fldCols = new ArrayList<String> ();
			
			StringBuffer xml = new StringBuffer();
			
			// Takes the first tab-separated field, and only when at least two fields exist: "a\tb"
			// yields "a", while "a" or null yields "".
			String filterCSV = "";
			if (m_current_filter != null) {
				String[] strings = m_current_filter.split("\t");
				if (strings.length > 1) {
					filterCSV = strings[0];
				}
			}			
			
			xml.append("<DATA filter='");
			xml.append(Utility.escape(filterCSV));
			xml.append("'>");
			// Team data
			xml.append("<TEAMS>");
			// The team is written as the home side, with its guid used for both guid and
			// team_guid.
			xml.append("<TEAM hv='h' " + 
					"guid='" + team.guid + "' " +
					"team_guid='" + team.guid + "' " +
					"team_nm='" + Utility.escape(team.teamName, true) + "' " +
					"manager='" + Utility.escape(team.manager, true ) + "' " +
                    ">");	
			
			// The roster is reloaded, and each player is loaded from the database before its name
			// and number are written.
			team.loadRoster();
			ArrayList<TeamPlayerRecord> roster = team.getRoster();
			for (int i = 0; i < roster.size(); i++) {
				TeamPlayerRecord playr = roster.get(i);
				playr.loadFromDatabase();
				xml.append("<PLAYER guid='" + playr.guid + "' player_guid='" + playr.playerGuid + 
						"' name='" + Utility.escape(playr.playerName, true) + "' number='" + playr.getPlayerNumberForDisplay() + "'" + 
						"  />");				
			}
			xml.append("</TEAM>");
			xml.append("</TEAMS>");
			// END Team Data
			

			if (data == null) {
				// If no stats were loaded yet, they are computed now with the current filter and
				// kept in data for later display.
				data = new HashMap<String, Object> ();
				team.getTeamStats(data, m_current_filter);
			}
			
			
			ArrayList<PlayerStats> teamstats = (ArrayList<PlayerStats>) data.get("rows");
			
			// fldCols receives every base field name, so each STAT element carries one attribute
			// per field, whatever the user's selection; string concatenation writes a null value
			// as "null".
			PlayerStats.getAllBaseFields(fldCols);
			
			// The user's field selections travel separately in the include attribute.
			xml.append("<STATS include='"+PlayerStats.getUsersFieldSelections()+"'>");
			for (int i = 0; i < teamstats.size(); i++) {
				
				PlayerStats playerStats = teamstats.get(i);
				
				xml.append("<STAT ");
				for (int j = 0; j < fldCols.size(); j++) {
					String name = fldCols.get(j);
					Object value = playerStats.getVal(name);
					xml.append(name + "='" + value + "' ");
				}
				xml.append("/>");				
			}
			
			xml.append("</STATS>");
			xml.append("</DATA>");
			
			// call the webservice
			HashMap<String, String> params = new HashMap<String, String> ();
		
			// The format flags below are added only when enabled, and absent keys mean that format
			// is off.
			params.put("to", toEmailAddress);
			params.put("xml", xml.toString());
    		params.put("sport", "baseball");
			params.put("dg", Utility.getDeviceId());    	
			params.put("z", "1");
			System.out.println(xml.toString());
    		
			if (excel == true) {
	    		params.put("excel", "1");
			}

			if (csv== true) {
	    		params.put("csv", "1");
			}		
			
			if (html == true) {
	    		params.put("html", "1");
			}
    	
			params.put("h", "1");
			
			// The task posts over port 443 and shows the success or failure message it is given;
			// execute runs it asynchronously.
			httpWorker = new HttpPostTask(TeamStatsViewer.this, "Email", 
					"stats-mail.example", "/amazonemail/email/email_stats.php", 443, null, params, 
					"Email sent to " + toEmailAddress, 
					"Failed to send email - please try again later");
			
			httpWorker.execute();
			
		} catch (Exception e) {
			System.out.println(e.toString());
			// Posted to the UI thread so the Toast is shown there whatever thread hit the
			// exception.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(TeamStatsViewer.this, "Failed to send email - please try again later", Toast.LENGTH_LONG).show();
				}
			});
		}
	}	
	
	@Override
	protected TextView getStatFieldElement() {
		// Each stat cell is a plain TextView created for this activity.
		return new TextView(this);
	}

	@Override
	protected void getEmailStatsView() {
		Bundle params = new Bundle();
		// Builds on the dialog from onCreateDialog and passes an empty parameter bundle.
		emailStatsView = new EmailStatsView(dialogEmail, params);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	// Email opens the export flow, and all other items go to the base class.
    	case R.id.menuEmail:
    		emailClicked();
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    }
}
