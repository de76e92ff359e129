/*
 * Runs the new-game form: the user picks a visitor and a home team in TeamPicker, then a date and
 * a time in two chained dialogs, and a game name is built from those choices. The Save button
 * becomes usable only once both teams are set. Pressing it shows a progress dialog and runs
 * CreateGameTask. That task builds a GameRecord from the form plus default shared preferences,
 * adds it through DataAccess, optionally sends gamecast data, then sets RESULT_OK and finishes.
 * The team guids, the scheduled time and the override flag are put in the instance-state bundle so
 * onCreate can rebuild the form after recreation.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cybero.iscore.adapters.SeparatedListAdapter;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.TeamRecord;
import com.cybero.iscore.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NewGame extends Activity {
	
	/**
	 * Request codes for startActivityForResult; onActivityResult compares against them to decide
	 * which team slot a TeamPicker result fills.
	 */
	public static final int VISITOR_TEAM = 1;
	public static final int HOME_TEAM = 2;
	public static final int SCHEDULED_DATE = 3;
	public static final int GAME_NAME = 4;
	
    public static final String ITEM_NAME = "name";
    public static final String ITEM_VALUE = "value";
    
	protected SeparatedListAdapter m_adapter;
	protected SimpleDateFormat sdf;
	/**
	 * Default text colors of the team value views, taken before they are greyed out, so a chosen
	 * team name can be shown in normal colors again.
	 */
	ColorStateList csList;
	
	/**
	 * Team names start empty so updateGameName can concatenate them before any team is chosen.
	 */
	String visitorTeamName = "";
	String homeTeamName = "";
	String scheduledStr = "";
	String gameName = "";
	
	/**
	 * A single Calendar is shared by both pickers, the date label, the game name and the saved
	 * state, and createGame hands this same object to the new GameRecord.
	 */
	Calendar scheduledDate;
	
	int fielderCount = 9;
	int inningsScheduled = 9;
	
	TeamRecord visitorTeam;
	TeamRecord homeTeam;
	
	/**
	 * When true and gameName is non-empty, updateGameName keeps the current name instead of
	 * rebuilding it.
	 */
	boolean gameNameOverride = false;
	
	//-----------------------------------
	//
	// Page Load
	//
	//-----------------------------------
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newgame);
        
		((TextView)this.findViewById(R.id.navbar_title)).setText(R.string.mm_new_game);
		((Button)this.findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
		((Button)this.findViewById(R.id.rightbutton)).setText(R.string.btn_txt_save);
		((Button)this.findViewById(R.id.rightbutton)).setEnabled(false);
		((ViewGroup)this.findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);
		this.findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);

        sdf = new SimpleDateFormat("M/d/yy hh:mma");
        if (scheduledDate == null) {
        	scheduledDate = Calendar.getInstance();
        }
        
        // Builds the name before the labels are filled; with no teams yet it is the date, a space,
        // an empty visitor name, " at ", and an empty home name.
        updateGameName();
        
        // set labels for everything
        ((TextView)findViewById(R.id.visitorTeam_name)).setText(this.getString(R.string.visitor_team_name_label));
        ((TextView)findViewById(R.id.homeTeam_name)).setText(this.getString(R.string.home_team_name_label));
        ((TextView)findViewById(R.id.scheduledDate_name)).setText(R.string.scheduled_date);
        ((TextView)findViewById(R.id.gameName_name)).setText(this.getString(R.string.game_name));
        ((TextView)findViewById(R.id.options_name)).setText(this.getString(R.string.options));
        
        // Must run before the LTGRAY call below, otherwise the grey placeholder color would be
        // saved instead of the default.
        csList = ((TextView)findViewById(R.id.visitorTeam_value)).getTextColors();
        ((TextView)findViewById(R.id.visitorTeam_value)).setTextColor(Color.LTGRAY);
        ((TextView)findViewById(R.id.visitorTeam_value)).setText("Tap to select   >  ");
        
        ((TextView)findViewById(R.id.homeTeam_value)).setTextColor(Color.LTGRAY);
        ((TextView)findViewById(R.id.homeTeam_value)).setText("Tap to select   >  ");
        
        ((TextView)findViewById(R.id.scheduledDate_value)).setText(sdf.format(scheduledDate.getTime()));
        ((TextView)findViewById(R.id.gameName_value)).setText(gameName);
        ((TextView)findViewById(R.id.options_value)).setText(">  ");
        
        findViewById(R.id.visitorTeam_value).setOnClickListener(onVisitorClick);
        findViewById(R.id.homeTeam_value).setOnClickListener(onHomeClick);
        findViewById(R.id.scheduledDate_value).setOnClickListener(onScheduleClick);
        findViewById(R.id.options_value).setOnClickListener(onOptionsClick);
        
        // Only guids, a time and a flag were saved, so team records are fetched again and the
        // labels redrawn from them.
        if (savedInstanceState != null) {
        	gameNameOverride = savedInstanceState.getBoolean("gameNameOverride");
        	
        	String visitor_guid = savedInstanceState.getString("visitor_guid");
        	if (visitor_guid != null) {
        		visitorTeam = DataAccess.getDataAccess().getTeamByGuid(visitor_guid);
        		visitorTeamName = visitorTeam.teamName;
        		((TextView)this.findViewById(R.id.visitorTeam_value)).setTextColor(csList);
        		((TextView)this.findViewById(R.id.visitorTeam_value)).setText(visitorTeamName);
        	}
        	
        	String home_guid = savedInstanceState.getString("home_guid");
        	if (home_guid != null) {
        		homeTeam = DataAccess.getDataAccess().getTeamByGuid(home_guid);
        		homeTeamName = homeTeam.teamName;
        		((TextView)this.findViewById(R.id.homeTeam_value)).setTextColor(csList);
        		((TextView)this.findViewById(R.id.homeTeam_value)).setText(homeTeamName);
        	}
        	
        	scheduledDate.setTimeInMillis(savedInstanceState.getLong("scheduled_date"));
        	((TextView)this.findViewById(R.id.scheduledDate_value)).setText(sdf.format(scheduledDate.getTime()));
        	updateGameName();
        	((TextView)this.findViewById(R.id.gameName_value)).setText(gameName);
        	
        	if (homeTeam != null && visitorTeam != null) {
        		((Button)this.findViewById(R.id.rightbutton)).setEnabled(true);
        	}
        }        
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// A missing key means no team was chosen, and onCreate then reads it back as null.
    	if (visitorTeam != null) {
    		outState.putString("visitor_guid", visitorTeam.guid);
    	}
    	if (homeTeam != null) {
    		outState.putString("home_guid", homeTeam.guid);
    	}
    	outState.putLong("scheduled_date", scheduledDate.getTimeInMillis());
    	outState.putBoolean("gameNameOverride", gameNameOverride);
    	super.onSaveInstanceState(outState);
    }
    
	//-----------------------------------
	//
	// Visitor, etc
	//
	//-----------------------------------
    private View.OnClickListener onVisitorClick = new View.OnClickListener() {
		// autoSelect is passed to TeamPicker; the chosen guid returns through onActivityResult
		// under VISITOR_TEAM.
		public void onClick(View v) {
			Intent i = new Intent(NewGame.this, TeamPicker.class);
			Bundle b = new Bundle();
			b.putBoolean("autoSelect", true);
			i.putExtras(b);
			
			startActivityForResult(i, VISITOR_TEAM);
		}
	};
	private View.OnClickListener onHomeClick = new View.OnClickListener() {
		// Same flow as the visitor button, but the result comes back under HOME_TEAM.
		public void onClick(View v) {
			Intent i = new Intent(NewGame.this, TeamPicker.class);
			Bundle b = new Bundle();
			b.putBoolean("autoSelect", true);
			i.putExtras(b);
			
			startActivityForResult(i, HOME_TEAM);
		}
    };
	
	//-----------------------------------
	//
	// Scheduled Game Date
	//
	//-----------------------------------
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	static final int TIME_DIALOG_ID = 1;
    private View.OnClickListener onScheduleClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Only the date dialog is opened here; the time dialog follows from the date listener.
			NewGame.this.showDialog(DATE_DIALOG_ID);
		}
	};
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Sets only year, month and day, so the hour and minute already stored are kept.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			scheduledDate.set(Calendar.YEAR, year);
			scheduledDate.set(Calendar.MONTH, monthOfYear);
			scheduledDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			((TextView)NewGame.this.findViewById(R.id.scheduledDate_value)).setText(sdf.format(scheduledDate.getTime()));
			updateGameName();
			((TextView)NewGame.this.findViewById(R.id.gameName_value)).setText(gameName);
			// Chains into the time picker, so one tap edits both date and time.
			showDialog(TIME_DIALOG_ID);
		}
	};	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Sets only hour and minute, keeping the date just chosen.
			scheduledDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
			scheduledDate.set(Calendar.MINUTE, minute);
			((TextView)NewGame.this.findViewById(R.id.scheduledDate_value)).setText(sdf.format(scheduledDate.getTime()));
			updateGameName();
			((TextView)NewGame.this.findViewById(R.id.gameName_value)).setText(gameName);
		}
	};
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Under Android's managed-dialog API this runs the first time each id is shown and the
	    // dialog is reused afterwards, so a picker's starting value comes from scheduledDate at
	    // that first showing.
	    switch (id) {
	    case DATE_DIALOG_ID:
	    	return new DatePickerDialog(this, mDateSetListener, scheduledDate.get(Calendar.YEAR), scheduledDate.get(Calendar.MONTH), scheduledDate.get(Calendar.DAY_OF_MONTH));    	
	    case TIME_DIALOG_ID:
	    	return new TimePickerDialog(this, mTimeSetListener, scheduledDate.get(Calendar.HOUR_OF_DAY), scheduledDate.get(Calendar.MINUTE), false);
	    }
	    // Any other id returns no dialog.
	    return null;
	}
	    
	//-----------------------------------
	//
	// Settings Editor
	//
	//-----------------------------------
	private View.OnClickListener onOptionsClick = new View.OnClickListener() {
		public void onClick(View v) {
			// An empty game_guid is sent and the activity is started without a result. createGame
			// reads innings, fielders and mode from default shared preferences only when Save is
			// pressed.
			Intent i = new Intent(NewGame.this, GameSettings.class);
			Bundle b = new Bundle();
			b.putString("game_guid", "");
			i.putExtras(b);
			
			startActivity(i);
		}
    };
				
	//------------------------------------------
	//
	// Display Results of Team Selection
	//
	//------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves the earlier selection and labels unchanged.
		if (requestCode == VISITOR_TEAM && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			String guid = extras.getString("guid");
			
			visitorTeam = DataAccess.getDataAccess().getTeamByGuid(guid);
			visitorTeamName = visitorTeam.teamName;
			updateGameName();

			((TextView)this.findViewById(R.id.visitorTeam_value)).setTextColor(csList);
        	((TextView)this.findViewById(R.id.visitorTeam_value)).setText(visitorTeamName);
        	((TextView)NewGame.this.findViewById(R.id.gameName_value)).setText(gameName);
        	
        	if (homeTeam != null && visitorTeam != null) {
        		((Button)this.findViewById(R.id.rightbutton)).setEnabled(true);
        	}
		}
		
		if (requestCode == HOME_TEAM && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			String guid = extras.getString("guid");
			
			homeTeam = DataAccess.getDataAccess().getTeamByGuid(guid);
			homeTeamName = homeTeam.teamName;
			updateGameName();

			((TextView)this.findViewById(R.id.homeTeam_value)).setTextColor(csList);
        	((TextView)this.findViewById(R.id.homeTeam_value)).setText(homeTeamName);
        	((TextView)NewGame.this.findViewById(R.id.gameName_value)).setText(gameName);
        	
        	if (homeTeam != null && visitorTeam != null) {
        		((Button)this.findViewById(R.id.rightbutton)).setEnabled(true);
        	}
		}
	}
	
	//---------------------------------------
	//
	// Grab the Game Name
	//
	//---------------------------------------
	protected void updateGameName() {
		// Keeps an overridden name; an empty name falls through, clears the flag and is rebuilt.
		if (gameNameOverride && gameName.length() != 0) {
			return;
		}
		gameNameOverride = false;
		// Local date-only format that hides the date-and-time field, because the name carries no
		// time.
		SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy");
		if (visitorTeamName == null) visitorTeamName = "";
		if (homeTeamName == null) homeTeamName = "";
		// Example: visitor "Reds" and home "Blues" give the formatted date, then " Reds at Blues".
		gameName = sdf.format(scheduledDate.getTime()) + " " + visitorTeamName + " at " + homeTeamName;
	}
	
	//----------------------------------------
	//
	// Right Toolbar Button
	// 
	//----------------------------------------
	private ProgressDialog m_dialog;
	private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The dialog is not cancelable, so it stays up until onDestroy dismisses it after
			// createGame calls finish.
			showProgress();
			new CreateGameTask().execute("");
		}
	};
	
	private void showProgress() {
		m_dialog = new ProgressDialog(NewGame.this);
		m_dialog.setMessage(getString(R.string.creating_game));
		m_dialog.setIndeterminate(true);
		m_dialog.setCancelable(false);
		m_dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the dialog if it is still showing so it is not left attached to a finished
		// activity.
		if (m_dialog != null && m_dialog.isShowing()) {
			m_dialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Moves createGame off the UI thread. No onPostExecute is defined, so the flow ends with the
	 * finish call inside createGame.
	 */
	private class CreateGameTask extends AsyncTask<String, Void, Boolean> {
        protected Boolean doInBackground(String... args) {
        	createGame();
        	return true;
        }
	}
	
	/**
	 * Null on the first save, so the record is created and added; a later call on the same
	 * instance would update the fields but skip addGame.
	 */
	GameRecord game = null;
	protected void createGame() {
		boolean newGame = false;
		if (game == null) {
			game = new GameRecord();
			newGame = true;
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
		
	    int fielders = 9;
	    int innings = 9;
	    // Preferences are stored as strings; a missing or non-numeric value leaves the default of
	    // 9.
	    try {
			innings = Integer.parseInt(settings.getString(AppDelegate.KEY_INNINGS, "9"));
		} catch (Exception e) {}
		try {
			fielders = Integer.parseInt(settings.getString(AppDelegate.KEY_FIELDERS, "9"));
		} catch (Exception e) {}
		
		game.gameName = gameName;
		game.inningsScheduled = innings;
		game.fielderCount = fielders;
		// Assigns the Calendar reference itself, so the record and this form share one object.
		game.scheduledTime = scheduledDate;
		game.setSetting("game_mode", settings.getString(AppDelegate.KEY_MODE, "BASEBALL"));
		
		if (newGame) {
			// DataAccess receives the home team before the visitor team.
			DataAccess.getDataAccess().addGame(game, homeTeam, visitorTeam);
		}
		
		// Gamecast data is sent only when the setting equals "ON" in any letter case; the default
		// is "OFF".
		if (settings.getString(AppDelegate.KEY_GAMECAST_TOGGLE, "OFF").equalsIgnoreCase("ON")) {
			game.sendGamecastMetadata(true);
			game.sendGamecastCreation(true);
		}
		
		// RESULT_OK tells the caller a game was created before the activity closes.
		setResult(RESULT_OK);
		finish();
	}
}
