/*
 * Shows one game's per-player statistics for the home or visiting team as an editable spreadsheet:
 * a fixed name column beside a horizontally scrolling value table, with the two vertical scrolls
 * kept in step. Loading runs in the background: CreateLoadTask calls loadStats to fill the shared
 * data map, then showCurrentGroup to sort rows and build column definitions, and
 * loadCompleteHandler draws it all on the main thread through showData. Edited cells are written
 * through StatsArchiver.setStat, then the data reloads. A full recalculation runs in
 * Utility.StatsArchiverAsync, which is kept across configuration changes and reports back through
 * statsArchiveComplete. A games filter popover hosts a WebView page whose script returns the
 * user's choices through a JavaScript alert that MyWebChromeClient intercepts.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cybero.iscore.activities.FtmBaseDialogController;
import com.cybero.iscore.data.FielderStats;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PitcherStats;
import com.cybero.iscore.data.PlayerStats;
import com.cybero.iscore.util.OrderedHash;
import com.cybero.iscore.util.StatsArchiver;
import com.cybero.iscore.util.Utility;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class StatsViewer extends Activity
							implements Utility.StatsArchiverListener, TextWatcher, Utility.ExportListener, PopoverView.PopoverViewDelegate
{
	/**
	 * Screen density from the shared context, used to turn the dp sizes below into pixels; at
	 * density 2.0, ROW_HEIGHT becomes round(30 * 2) = 60 px. Field initializers run when the
	 * activity is constructed, so Utility.getContext() must already be set by then.
	 */
	final float scale = Utility.getContext().getResources().getDisplayMetrics().density;
	
	ArrayList<PlayerStats>	playerBattingStats;
	ArrayList<PitcherStats>	playerPitchingStats;
	ArrayList<FielderStats>	playerFieldingStats;
	
	/**
	 * onCreate sets this to an empty list; showData declares a local of the same name that shadows
	 * it, and reads the overrides from the data map instead.
	 */
	ArrayList<HashMap> overrideData;
	
	protected Dialog dialogEmail;
	ProgressDialog progressDialog;
	Utility.StatsArchiverAsync statsArchiveWorker;
	
	/**
	 * Opaque ARGB fill used for the header rows and for every second visible data row.
	 */
	int ALT_COLOR = 0xFFBBCCBB;
	/**
	 * Every size here is a dp value scaled to pixels once, at construction; NAME_COLUMN_WIDTH can
	 * be replaced in onCreate from an intent extra.
	 */
	int NAME_PADDING = Math.round(4 * scale);
	int PADDING = Math.round(10 * scale);
	int CHAR_WIDTH = Math.round(8 * scale);
	int ROW_HEIGHT = Math.round(30 * scale);
	int HEADER_HEIGHT = Math.round(40 * scale);
	int COL_WIDTH = Math.round(40 * scale);
	int NUM_ROWS = Math.round(15 * scale);
	int NUM_COLS = Math.round(15 * scale);
	int NAME_COLUMN_WIDTH = Math.round(120 * scale);
    
    
    
	String playerGuidMapping[];	
	String lockedLabelMapping[];	
	/**
	 * Leading spaces pad the two name-column header labels; their tags, not these texts, choose
	 * the sort column.
	 */
	String PLAYER_TEXT_1 = " # ";
	String PLAYER_TEXT_2 = " Player";
	/**
	 * Shared by showGroup, onClickHeader and sortData; sortData reads them from a background task
	 * after the main thread sets them.
	 */
	protected String sortColumn;
	protected boolean sortDescending;
	/**
	 * teamType chooses between the home and visiting team in loadStats; statsType chooses the
	 * starting group in showCurrentGroup.
	 */
	int teamType = 0;
	int statsType = 0;
	/**
	 * Always the cell whose edit will be committed next; handleStatEdit reads it and then sets it
	 * to null.
	 */
	EditText currentEditText = null;	//Reference needs to go away once focus is lost
	
	/**
	 * Each entry maps label, filter, order and sortdirection; the index order Batting 0, Pitching
	 * 1, Fielding 2 must match showCurrentGroup.
	 */
	public ArrayList<HashMap<String, String>> groups;
	/**
	 * showGroup reads an entry only when the index is in range, so an empty list just skips that
	 * step.
	 */
	public ArrayList<String> categories;
	
	/**
	 * selGroup is passed to PlayerStats.getUserStatsDefinitions to choose columns; selFilter names
	 * an integer stat, and rows where it is 0 are hidden in showData, so "pit_games" drops players
	 * who did not pitch.
	 */
	protected String selGroup = "";
	protected String selFilter = "";
	protected GameRecord game;
	/**
	 * Holds "rows" (PlayerStats, last one treated as totals), "columns" (added by showGroup) and
	 * "overrides" (keyed by player guid), as read below.
	 */
	protected HashMap<String, Object> data;
	/**
	 * While false, onPrepareOptionsMenu removes the email item; when true, onCreate stops after
	 * building the groups and skips the layout and intent extras.
	 */
	boolean override = false;
	/**
	 * Set while a recalculation worker is running so onStart does not begin a second load;
	 * statsArchiveComplete clears it.
	 */
	protected boolean recalcInProgress;
	protected FtmBaseDialogController	emailStatsView;
	
	
	//Override methods
	@Override public void onStart() {
		super.onStart();
		
		// Skips the reload while a recalculation runs, since the archiver's completion triggers
		// one. recalcInProgress is cleared when the recalculation completes.
		if (!recalcInProgress) updateData();
	}
	
	/**
	 * Sets up the groups, reattaches a recalculation kept from a previous instance, reads the
	 * intent extras and builds the toolbar; the data itself is loaded later, from onStart.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	overrideData = new ArrayList<HashMap>();
    	// Panning instead of resizing keeps the spreadsheet layout unchanged when the keyboard
    	// opens for a cell edit.
    	getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    	//Initialize filters data
    	groups = new ArrayList<HashMap<String, String>>();
    	categories = new ArrayList<String>();

    	//Stat groups are hard coded
    	HashMap groupData = new HashMap<String, String>();
		// Batting has no row filter and sorts by bat_seq ascending, since any direction other than
		// "D" is treated as ascending.
		groupData.put("label", "Batting");
		groupData.put("filter", "");
		groupData.put("order", "bat_seq");
		groupData.put("sortdirection", "U");
		groups.add(groupData);	    	
    	groupData = new HashMap<String, String>();
		// Pitching hides players whose pit_games is 0; with no sortdirection key, get returns null
		// and showGroup sorts ascending.
		groupData.put("label", "Pitching");
		groupData.put("filter", "pit_games");
		groupData.put("order", "pit_seq");
		groups.add(groupData);
    	
    	groupData = new HashMap<String, String>();
    	// Fielding uses the batting order and no filter, like Batting.
    	groupData.put("label", "Fielding");
    	groupData.put("filter", "");
    	groupData.put("order", "bat_seq");
    	groupData.put("sortdirection", "U");
    	groups.add(groupData);
    	
    	
    	if (override) return;
		//Look for recalc process in progress
		recalcInProgress = false;
		// Returns whatever onRetainNonConfigurationInstance gave before a configuration change;
		// the string comparison uses the binary name of the nested class, with "$".
		Object retained = getLastNonConfigurationInstance();
		if (retained != null && retained.getClass().getName().equals("com.cybero.iscore.util.Utility$StatsArchiverAsync")) {
			statsArchiveWorker = (Utility.StatsArchiverAsync)retained;
			// Points the running worker at this new instance, so statsArchiveComplete reaches the
			// live activity; onDestroy detached it from the old one.
			statsArchiveWorker.setListener(this);
			recalcInProgress = true;	//Don't allow force reload on recalc
		}
    	
    	setContentView(R.layout.statsviewer);
        
        // team_type and stats_type arrive as strings and are parsed below, so a missing or
        // non-numeric value throws NumberFormatException.
        Bundle extras = getIntent().getExtras();
        String strGameGuid = extras.getString("game_guid");
        String strTeamType = extras.getString("team_type");
        String strStatType = extras.getString("stats_type");
        teamType = Integer.parseInt(strTeamType);
        statsType = Integer.parseInt(strStatType);
        
        //Get column width, if override provided
        int columnWidth = extras.getInt("name_column_width");
        if (columnWidth > 0) NAME_COLUMN_WIDTH = Math.round(columnWidth * scale);
           
        
        
        // Retrieve game object
        game = DataAccess.getGameByGuid(strGameGuid);
        
        
        //Set up toolbar items
        createToolbar();
        ((TextView)findViewById(R.id.navbar_title)).setText(R.string.mm_statistics);
        ((ViewGroup)findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);
        ((Button)findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
        ((Button)findViewById(R.id.rightbutton)).setText(R.string.statsviewer_recalc_short);
        findViewById(R.id.rightbutton).setOnClickListener(rightNavbarButtonListener);     

        
        System.out.println("Ready");
	}

	/**
	 * Navbar button for recalculation; it goes through the confirmation dialog rather than
	 * starting the worker directly.
	 */
	private View.OnClickListener rightNavbarButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			requestRecalcStats();
		}
	};

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    	// Update update stats type
    	if( ((findViewById(R.id.typeGroup) != null)) )
    	{
	    	// Maps the checked radio button to a stats type constant; with no matching button the
	    	// saved type is 0.
	    	int selectedButton = ((RadioGroup)findViewById(R.id.typeGroup)).getCheckedRadioButtonId();
	    	int type = (selectedButton == R.id.battingButton) ? GameRecord.BATTING_STATS :
	    				(selectedButton == R.id.pitchingButton) ? GameRecord.PITCHING_STATS :
	    				(selectedButton == R.id.fieldingButton) ? GameRecord.FIELDING_STATS : 0;
	    	
	    	savedInstanceState.putInt("stats_type", type);    	
    	}
    	
    	super.onSaveInstanceState(savedInstanceState);
    }
    
    
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.statsviewer_menu, menu);
		return true;
	}
    
	/**
	 * Called before each display of the menu, so the email item is removed every time while
	 * override is false.
	 */
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		if (override == false) menu.removeItem(R.id.menuEmail);
		return super.onPrepareOptionsMenu(menu);
	}
	
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.recalc:
        	requestRecalcStats();
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
	/**
	 * Runs on the CreateLoadTask background thread; the elapsed milliseconds are logged under the
	 * tag "jb" and printed.
	 */
	protected void loadStats() {
    	long l1 = new Date().getTime(); // current time
    	
    	// A fresh map is filled on every load and replaces the previous one once complete.
    	HashMap<String, Object> newData = new HashMap<String, Object>();
    	
		// Only HOME_TYPE reads the home team; any other teamType value reads the visitor team.
		if (teamType == GameRecord.HOME_TYPE) {
        	game.homeTeam.getStatsData(newData, game.guid);
		} else {
        	game.visitorTeam.getStatsData(newData, game.guid);
		}
		data = newData;
		
        long l2 = new Date().getTime(); // current time
        
        String msg = "Load Stats " + (l2 - l1);
        Log.d("jb", msg);
        System.out.println(msg);
	}
	
	/**
	 * Three buttons: Yes calls recalcStats(false), No calls recalcStats(true), and Cancel does
	 * nothing.
	 */
	protected void requestRecalcStats() {
		new AlertDialog.Builder(this)
		.setIcon(null)
		.setTitle(R.string.recalc_stats_title)
		.setMessage(R.string.recalc_stats_msg)
		.setPositiveButton(R.string.recalc_stats_yes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	recalcStats(false);
		    }
		})
		.setNegativeButton(R.string.recalc_stats_no, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	recalcStats(true);
		    }
		})
		.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	//User cancelled the dialog
		    	
		    }
		})
		.show();
	}
	
	/**
	 * A new worker is made on every call, with this activity as listener and updateHandler
	 * receiving progress; the flag reaches it as "Y" or "N" beside the game. The progress dialog
	 * opened here is dismissed in statsArchiveComplete.
	 */
	protected void recalcStats(boolean archiveFlag) {
		statsArchiveWorker = new Utility.StatsArchiverAsync(this, 0, updateHandler);
		statsArchiveWorker.execute(game, archiveFlag ? "Y" : "N");
		createProgressDialog(getString(R.string.calculating));
	}

	/**
	 * Listener callback for the archiver; clears the dialog, worker and flag, then posts to
	 * refreshHandler so the reload runs as a handler message on the main thread.
	 */
	public void statsArchiveComplete(String action, int status) {
		if (progressDialog != null) {
			// Failures from dismiss are ignored so the rest of the cleanup always runs.
			try { progressDialog.dismiss(); } catch (Exception e) { }
		}
		progressDialog = null;
		statsArchiveWorker = null;
		recalcInProgress = false;

		refreshHandler.sendEmptyMessage(0);
	}
	
	
	//Create header bar with buttons, set callback handlers
	protected void createToolbar() {
		//Left button
		((Button)findViewById(R.id.leftToolbarbutton)).setVisibility(View.VISIBLE) ;
		((Button)findViewById(R.id.leftToolbarbutton)).setText(R.string.email) ;
		findViewById(R.id.leftToolbarbutton).setOnClickListener(leftToolbarButtonListener);
		
		((Button)findViewById(R.id.rightToolbarbutton)).setVisibility(View.VISIBLE) ;
		((Button)findViewById(R.id.rightToolbarbutton)).setText(R.string.tools_settings) ;
		findViewById(R.id.rightToolbarbutton).setOnClickListener(rightToolbarButtonListener);
		
		Button button = (Button)findViewById(R.id.filterButton);
		if (button != null) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(filterListener);
			findViewById(R.id.filterlabel).setOnClickListener(filterListener);
		}
	}

	// Email dialog
	@Override protected Dialog onCreateDialog(int id) {
	    // Only R.id.dialogEmail builds a dialog, with a translucent untitled theme; any other id
	    // returns null.
	    Dialog  dialog = null;
	    switch(id) {
	    case R.id.dialogEmail:
			dialogEmail = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		    dialogEmail.setContentView(R.layout.email_game_stats);
		    dialog = dialogEmail;
		    break;
	    }
	    return dialog;
	}
	
	/**
	 * removeDialog drops the cached managed dialog so onCreateDialog builds a fresh one;
	 * showDialog creates it at once, which sets dialogEmail before the dismiss listener is
	 * attached. getEmailStatsView then binds the controller to that dialog.
	 */
	protected void emailClicked() {
		try{
			removeDialog(R.id.dialogEmail);
		} catch( Exception e) {}
		
		showDialog(R.id.dialogEmail);
		dialogEmail.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				try{
					// A null result bundle skips sending; otherwise the email is sent on
					// CreateEmailTask while the progress dialog is shown, and any exception here
					// is ignored.
					Bundle b = emailStatsView.getResultBundle();
					if (b != null) 
					{
					    createProgressDialog(getString(R.string.sending_email));
						new CreateEmailTask(b).execute();
					}
				}catch(Exception e) {
				}
				
			}
			});
		
		getEmailStatsView();
	}
	
	/**
	 * Creates the view controller for the email dialog
	 */
	protected void getEmailStatsView() {	
		//Create bundle to be passed to view
		Bundle bundleStats = new Bundle();
	
		// The controller attaches to dialogEmail, so the dialog must already be shown, as
		// emailClicked does first.
		emailStatsView = new EmailGameActionView(dialogEmail, bundleStats);
	}

    /**
     * Runs on the CreateEmailTask background thread and sends the game from
     * DataAccess.getCurrentGame(), not the game field; emailHandler gets the progress messages.
     */
    protected void sendEmail(final Bundle b) {
    	DataAccess.getCurrentGame().sendGameEmail(b, this, emailHandler);
    }
    
    /**
     * Expects the progress dialog opened for the email to still exist; it is then dropped so the
     * next createProgressDialog makes a new one.
     */
    public void exportComplete(String s) {
		progressDialog.dismiss();
		progressDialog = null;
		Toast.makeText(getApplicationContext(), "Email: " + s, Toast.LENGTH_LONG).show();
    }
    
	/**
	 * Forwards a percentage to the open progress dialog, which must exist.
	 */
	public void setProgressPercent(int percent) {
		progressDialog.setProgress(percent);
	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Results other than RESULT_OK are ignored.
		if (resultCode != Activity.RESULT_OK) return;
				
		if (requestCode == AppDelegate.ACTIVITY_STATS_PICKER) {
			// When the stats picker asks for a recalculation, it runs with the archive flag set,
			// and recalcInProgress keeps a later onStart from starting its own load. Otherwise
			// only the column set changes, so columns are rebuilt and the table redrawn without
			// reloading.
			boolean recalcRequired = data.getExtras().getBoolean("recalcRequired");
			if (recalcRequired) {
				recalcStats(true);
				recalcInProgress = true;
			} else {
		    	//Refresh filters
				showCurrentGroup(); //populates the fields
		    	showData(this.data);
			}
		} else {
			showCurrentGroup(); //populates the fields
	    	showData(this.data);
		}
	}

    
    
    public void showCurrentGroup() {
		// BATTING_STATS maps to group 0, PITCHING_STATS to 1, and every other value to 2
		// (Fielding), always with category 0.
		showGroup(statsType == GameRecord.BATTING_STATS ? 0 : statsType == GameRecord.PITCHING_STATS ? 1 : 2,0);
    }
    
    
	/**
	 * Sorts the row list in place by sortColumn and sortDescending; returns without work when
	 * there is no data or no rows.
	 */
	public void sortData() {
		if (data == null) return;
		
		ArrayList rows = (ArrayList)data.get("rows");
        if (rows != null && rows.size() > 0) PlayerStats.sortArray(rows, sortColumn, "", sortDescending);
	}
    
	
	//Sort by group, then category, then set column definitions for values
	public void showGroup(int group, int category) {
		// Does nothing until loadStats has filled data.
		if (data == null) return;
		
		int numGroups = groups.size();
		String groupStatsSortColumn = "";
		String groupStatsSortDirection = "";
		// An index of -1 or past the end leaves the sort unchanged and clears selGroup and
		// selFilter below.
		if (group != -1 && group < numGroups) {
			groupStatsSortColumn = groups.get(group).get("order");
			groupStatsSortDirection = groups.get(group).get("sortdirection");
		}
		// Only groups with an order key resort: Batting sets sortColumn to "bat_seq", ascending,
		// and sorts the rows.
		if (groupStatsSortColumn != null && groupStatsSortColumn.length() > 0) {
			sortDescending = false;
			if (groupStatsSortDirection != null && groupStatsSortDirection.equalsIgnoreCase("D")) sortDescending = true;
			sortColumn = groupStatsSortColumn;
			sortData();
		}
		
		selGroup = "";
		selFilter = "";
		if (group != -1 && group < numGroups) {
			selGroup = groups.get(group).get("label");
			selFilter = groups.get(group).get("filter");
		}
		
		int numCategories = categories.size();
		if (category != -1 && category < numCategories) {
			String catVal = categories.get(category);
		}
		
		// The list is placed in data before it is filled, replacing any previous column set, so
		// showData sees exactly the columns chosen here.
		ArrayList columnDefinitions = new ArrayList();
		data.put("columns", columnDefinitions);
		
		HashMap<String, HashMap<String,String>> allStats = PlayerStats.getFieldList();
		OrderedHash<String> userDefinedStats = new OrderedHash<String>();
		// Fills an ordered map from stat key to its flag for the selected group; only keys flagged
		// "Y" become columns, in that order.
		PlayerStats.getUserStatsDefinitions(selGroup, userDefinedStats);		
		
		for (int i = 0; i < userDefinedStats.size(); i++) {
			if (userDefinedStats.valueAtIndex(i).equalsIgnoreCase("Y")) {
				HashMap<String,String> existingColumn = allStats.get(userDefinedStats.keyAtIndex(i));
				if (existingColumn != null) {
					String size = "";	
					// Width in characters is the code length, at least 3: "HR" gives 3 and a
					// five-letter code gives 5.
					size += existingColumn.get("code").length() >= 3 ? existingColumn.get("code").length() : 3;
					existingColumn.put("size", size);
					columnDefinitions.add(existingColumn);
				}
			}
		}
		
		//Double check column widths
		ArrayList rows = (ArrayList)data.get("rows");
		
		//Run through rows
		if (rows != null) {
			for (int i = 0; i < rows.size(); i++) {
				PlayerStats entry = (PlayerStats)rows.get(i);
				//Apply quick filter, if requested
		        if (selFilter.length() > 0 && entry.getIntVal(selFilter) == 0) continue;
			}
		}
		
		//Run through columns
		for (int i = 0; i < columnDefinitions.size(); i++) {
			HashMap entry = (HashMap)columnDefinitions.get(i);
		}
		
		//Get last row for totals
		if (rows != null && rows.size() > 0) {
			// The last row is treated as the totals row, and any column is widened to its totals
			// value length plus 1; for size 3 and a totals value of ".312", the size becomes 5.
			PlayerStats entry = (PlayerStats)rows.get(rows.size() - 1);
			//Run stats, setting stat column width based on totals
			for (int i = 0; i < userDefinedStats.size(); i++) {
				if (userDefinedStats.valueAtIndex(i).equalsIgnoreCase("Y")) {
					HashMap<String,String> existingColumn = allStats.get(userDefinedStats.keyAtIndex(i));
					if (existingColumn == null) continue;
					String value = entry.getVal(userDefinedStats.keyAtIndex(i));
					int length = value.length();
					int space = Integer.parseInt(existingColumn.get("size"));
					if (length + 1 > space) {
						existingColumn.put("size", "" + (length + 1));
						System.out.println(userDefinedStats.keyAtIndex(i) + ":" + (length + 1));
					}
				}
			}
			
		}
	}
	
	
	/**
	 * Rebuilds the whole spreadsheet each call: a name column with a fixed header above a
	 * scrolling names table, and beside it a horizontal scroll holding the column header row above
	 * a scrolling values table. Rows come from the argument, but columns and overrides come from
	 * the data field; every caller passes that field.
	 */
	public void showData(HashMap<String,Object> data) {
    	if (data == null) return;
    	
    	LinearLayout container = (LinearLayout)findViewById(R.id.layout_spreadsheet);
    	container.removeAllViews();
    	
    	LinearLayout nameColumn = new LinearLayout(this);
    	nameColumn.setOrientation(LinearLayout.VERTICAL);
    	
    	LinkedScrollView namesScroll = new LinkedScrollView(this);
        namesScroll.setVerticalScrollBarEnabled(false);
        TableLayout namesTable = new TableLayout(this);
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams();
        layoutParams.width = NAME_COLUMN_WIDTH;
        namesTable.setLayoutParams(layoutParams);
    	
    	//Get data fields
    	ArrayList rows = (ArrayList)data.get("rows");
        ArrayList columns = (ArrayList)this.data.get("columns");
        HashMap overrideData = (HashMap)this.data.get("overrides");
		// Pixels per character of column size; a size of 5 at density 2.0 gives 5 * 28 = 140 px.
		final int WIDTH_MULTIPLIER = Math.round(14 * scale);
		
    	//Names Column
		int newRowMarker = 0;
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
            	PlayerStats entry = (PlayerStats)rows.get(i);
                //Apply quick filter, if requested
            	if (selFilter.length() > 0 && entry.getIntVal(selFilter) == 0) continue;
            	
            	TableRow row = new TableRow(this);
            	if (newRowMarker % 2 == 1) row.setBackgroundColor(ALT_COLOR);
            	
            	//Create cell for number column
            	TextView name = new TextView(this);
           	    String playerNumber = Baseball.jerseyNumberForDisplay(entry.getVal("player_number"));
           	    name.setText(playerNumber);
           	    name.setGravity(Gravity.CENTER_VERTICAL);
           	    name.setMinHeight(ROW_HEIGHT);
                name.setPadding(NAME_PADDING, 0, 0, 0);               
                row.addView(name);
                row.setMinimumHeight(ROW_HEIGHT);
                
                //Create cell for name column
                name = new TextView(this);
                name.setText(entry.getVal("player_name"));
                name.setGravity(Gravity.CENTER_VERTICAL);
                name.setMinHeight(ROW_HEIGHT);
                name.setPadding(NAME_PADDING, 0, 0, 0);
                name.setTypeface(null, Typeface.ITALIC);
                row.addView(name);
                row.setMinimumHeight(ROW_HEIGHT);
 
            	namesTable.addView(row);
            	newRowMarker++;
            }
        }
        
        namesScroll.addView(namesTable);
        
        //Header Column
        TableLayout namesHeader = new TableLayout(this);
        TableLayout.LayoutParams namesHeaderLayoutParams = new TableLayout.LayoutParams();
        namesHeaderLayoutParams.width = NAME_COLUMN_WIDTH;
        namesHeader.setLayoutParams(layoutParams);        
        TableRow namesHeaderRow = new TableRow(this);
    	namesHeaderRow.setBackgroundColor(ALT_COLOR);
        namesHeader.addView(namesHeaderRow);
        nameColumn.addView(namesHeader);
        
        //Header label in namesHeaderRow (TableRow)
        TextView rowHeader = new TextView(this);
   	    rowHeader.setText(PLAYER_TEXT_1);
   	    rowHeader.setPadding(NAME_PADDING, 0, 0, 0);
   	    namesHeaderRow.addView(rowHeader);
       	rowHeader.setBackgroundColor(ALT_COLOR);
       	rowHeader.setTextSize(16);
       	rowHeader.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
   		// The tag is the key onClickHeader sorts by, so clicking this header sorts by player
   		// number.
   		rowHeader.setTag("player_number");
   		rowHeader.setClickable(true);
   		rowHeader.setOnClickListener(onClickHeader);
   		rowHeader.setMinimumHeight(HEADER_HEIGHT);
   		rowHeader.setGravity(Gravity.CENTER_VERTICAL);

        rowHeader = new TextView(this);
   	    rowHeader.setText(PLAYER_TEXT_2);
   	    rowHeader.setPadding(NAME_PADDING, 0, 0, 0);
   	    namesHeaderRow.addView(rowHeader);
       	rowHeader.setBackgroundColor(ALT_COLOR);
       	rowHeader.setTextSize(16);
       	rowHeader.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
   		rowHeader.setClickable(true);
   		rowHeader.setTag("player_name");
   		rowHeader.setOnClickListener(onClickHeader);
   		rowHeader.setMinimumHeight(HEADER_HEIGHT);
   		rowHeader.setGravity(Gravity.CENTER_VERTICAL);       	
        
        
        // The header is added before the scroll view, so it stays in place while the names scroll.
        nameColumn.addView(namesScroll);

        
        //Values Portion  (contains table header and value rows)
        HorizontalScrollView hscroll = new HorizontalScrollView(this);
        hscroll.setHorizontalScrollBarEnabled(false);
        LinearLayout valueContainer = new LinearLayout(this);
        valueContainer.setOrientation(LinearLayout.VERTICAL);        
        TableLayout valuesTable = new TableLayout(this);
        TableRow columnHeaderRow = new TableRow(this);
        columnHeaderRow.setBackgroundColor(ALT_COLOR);
        
        //Add row heights here
        columnHeaderRow.setMinimumHeight(ROW_HEIGHT);
        columnHeaderRow.setGravity(Gravity.CENTER_VERTICAL);
        
        valuesTable.addView(columnHeaderRow);
        valueContainer.addView(valuesTable);
        
        //Header Values
        if (columns != null) {
        	for (int i = 0; i < columns.size(); i++) {
        		HashMap column = (HashMap)columns.get(i);
        		String fieldname = (String)column.get("code");
            	String name = (String)column.get("name");
            	int field_width = Integer.parseInt((String)column.get("size"));
                int widthVal = field_width * WIDTH_MULTIPLIER;
                
                TextView columnHeader = new TextView(this);
        		columnHeader.setGravity(Gravity.CENTER);
        		columnHeader.setText(fieldname);
        		columnHeader.setMinWidth(widthVal);
        		columnHeader.setMinHeight(HEADER_HEIGHT);
        		// The header shows the short code but is tagged with the stat name, which is what
        		// onClickHeader sorts by.
        		columnHeader.setTag(name);
        		columnHeader.setClickable(true);
        		columnHeader.setOnClickListener(onClickHeader);
        		columnHeader.setTextSize(16);
        		columnHeader.setTypeface(Typeface.DEFAULT, Typeface.BOLD);      		
        		columnHeaderRow.addView(columnHeader);
        	}
        }        
        
        
        //ScrollView for values
        LinkedScrollView valuesScroll = new LinkedScrollView(this);
        valuesScroll.setVerticalScrollBarEnabled(false);
        // A second table for the body, placed inside the vertical scroll so the header table above
        // it stays fixed.
        valuesTable = new TableLayout(this);
        
        //Values
        newRowMarker = 0;
    	if (rows != null && columns != null) for (int i = 0; i < rows.size(); i++) {
    		PlayerStats entry = (PlayerStats)rows.get(i);
            //Apply quick filter, if requested
        	if (selFilter.length() > 0 && entry.getIntVal(selFilter) == 0) continue;
        	
        	HashMap overrideRow = null;
        	// Overrides are looked up per player guid; a field whose override value is "A" is
        	// drawn in red below.
        	if (overrideData != null) overrideRow = (HashMap)overrideData.get(entry.getVal("player_guid"));
        	
        	String pname = entry.getVal("player_name");
        	// Rows named TOTAL or OPPONENT, compared case-insensitively, are drawn read-only.
        	boolean bTotalsOrAverages = pname.equalsIgnoreCase("TOTAL") || pname.equalsIgnoreCase("OPPONENT");
        	
    		TableRow row = new TableRow(this);
        	if (newRowMarker % 2 == 1) row.setBackgroundColor(ALT_COLOR);
        	
        	//Add row heights here
        	row.setMinimumHeight(ROW_HEIGHT);

        	
        	for (int col = 0; col < columns.size(); col++) {
        		HashMap column = (HashMap)columns.get(col);
        		String name = (String)column.get("name");
        		int field_width = Integer.parseInt((String)column.get("size"));
        		String fieldToOverride = (String)column.get("name");
        		String overrideValue = entry.getVal(fieldToOverride);
        		boolean bOverridden = false;
        		if (overrideRow != null) {
        			String v = (String)overrideRow.get(fieldToOverride);
        			bOverridden = v != null && v.equalsIgnoreCase("A");
        		}
        		
                int widthVal = field_width * WIDTH_MULTIPLIER;
            	
        		TextView cell;
        		// A cell is a bold read-only label when its column is marked calculated, its row
        		// is a TOTAL or OPPONENT row, or it is the last source row (checked by index i,
        		// not the visible count). Every other cell is an editable field.
        		if ((column.get("calculated") != null  &&  ((String)column.get("calculated")).equalsIgnoreCase("true")) ||
        			bTotalsOrAverages  ||  i == rows.size()-1) {
        			//Create label and assume bold
        			cell = new TextView(this);
    				cell.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        		} else {
        			cell = getStatFieldElement();
        			cell.setWidth(widthVal);	
        			if (bOverridden) cell.setTextColor(Color.RED);

        			//Tag
        			HashMap<String,Object> fieldInfo = new HashMap<String,Object>();
        			// old_value is the displayed value; handleStatEdit compares the edited text
        			// against it to decide whether anything changed.
        			fieldInfo.put("old_value", overrideValue);
        			fieldInfo.put("field", name);
        			fieldInfo.put("player_guid", entry.getVal("player_guid"));        			
        			cell.setTag(fieldInfo);        			
        		}   	
            	cell.setTextSize(16);
            	cell.setGravity(Gravity.CENTER);
            	cell.setText(overrideValue);
            	cell.setMinWidth(widthVal);
            	cell.setMinHeight(ROW_HEIGHT);
            	row.addView(cell);
        	}
        	valuesTable.addView(row);
        	newRowMarker++;
    	}
    	
    	valuesScroll.addView(valuesTable);
    	valueContainer.addView(valuesScroll);
        hscroll.addView(valueContainer);        
        
        //Add table
        container.addView(nameColumn);
        container.addView(hscroll);
        
        // Each scroll view lists the other, so moving either one vertically scrolls the other to
        // the same position.
        valuesScroll.others.add(namesScroll);
        namesScroll.others.add(valuesScroll);
	}
	
	/**
	 * Borderless numeric field that commits through handleStatEdit on the Done action, the Enter
	 * key, a click or a focus change. Each listener calls handleStatEdit before replacing
	 * currentEditText, so a pending edit in the previous cell is saved first.
	 */
	protected TextView getStatFieldElement(){
		EditText v = new EditText(this);
		v.setBackgroundDrawable(null);
    	v.setHeight(ROW_HEIGHT);
    	v.setPadding(0,0,0,0);
		v.setClickable(true);
		v.setOnClickListener(onClickStat);
		
		//Numeric input with a Done action on the soft keyboard
		v.setInputType(InputType.TYPE_CLASS_NUMBER);
		v.setOnKeyListener(onSoftKeyboardDonePress);
		v.setImeOptions(EditorInfo.IME_ACTION_DONE);
		v.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		        // Done commits the edit and hides the keyboard; returning true consumes every
		        // editor action, including non-Done ones.
		        if (actionId == EditorInfo.IME_ACTION_DONE){
		        	handleStatEdit();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((EditText)view).getApplicationWindowToken(), 0);
		        	currentEditText = null;
		        }
		        return true;
		    }
		});
		v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When cell A loses focus, the commit saves A and clears currentEditText; when
				// cell B then gains focus, the commit finds null and returns, and B becomes
				// current.
				StatsViewer.this.handleStatEdit();		
				if (hasFocus) StatsViewer.this.currentEditText  = (EditText)v;				
			}
		});
		
		// The activity's TextWatcher methods are empty, so typing alone triggers nothing; changes
		// are applied only on commit.
		v.addTextChangedListener(this);
        return v;
	}

    /**
     * Commits currentEditText by comparing its parsed text with the tagged old_value; only a
     * difference writes the stat and reloads the spreadsheet.
     */
    protected void handleStatEdit() {
    	if (currentEditText == null) return;
    	HashMap info = (HashMap)currentEditText.getTag();
    	String field = Utility.getHashString(info, "field");
    	String player_guid = Utility.getHashString(info, "player_guid");

    	boolean bChanged = true;
    	String newVal_s;
    	
    	// Innings pitched is the only decimal field; it is stored both as typed and as a derived
    	// outs count.
    	if( field.equalsIgnoreCase("pit_ip") ) {
    		double oldValue = Utility.getHashDouble(info, "old_value");
        	double newValue = 0;
        	// Empty or unparseable text counts as 0, so clearing a cell that held 2 writes 0.
        	try{newValue  = Double.parseDouble( currentEditText.getText().toString() );}catch(Exception e){}
        	if( oldValue == newValue ) bChanged = false;
        	
        	
        	newVal_s = newValue + "";
        	if( bChanged ) {
            	// Outs are innings times three, rounded: 4.2 gives round(12.6) = 13 outs.
            	String val_s = "" + Math.round(newValue*3.0);
            	String stat = "pit_outs";
            	StatsArchiver.setStat(stat, val_s, player_guid, game.guid);
        	}
    	} else {
    		int oldValue = Utility.getHashInt(info, "old_value");
        	int newValue = 0;
        	try{newValue  = Integer.parseInt( currentEditText.getText().toString() );}catch(Exception e){}
        	if( oldValue == newValue ) bChanged = false;
        	
        	newVal_s = newValue + "";
    	}
    	
    	if( bChanged ) {
    		Toast.makeText(Utility.getContext(), "Updating...", Toast.LENGTH_SHORT).show();
    		
    		StatsArchiver.setStat(field, newVal_s, player_guid, game.guid);
			
    	    // Removing the old cells before reloading means no stale field, with its old tag, can
    	    // be edited while the new data loads.
    	    LinearLayout container = (LinearLayout)findViewById(R.id.layout_spreadsheet);
	    	container.removeAllViews();
    	    
    	    updateData();
    	}
    	
        currentEditText = null;	//Nullifying this prevents two or more updates
    }


    
    
    
	
    //Anon functions
	protected View.OnClickListener leftToolbarButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			emailClicked();
		}
	};
	
	/**
	 * Receives the email progress percentage in arg1 and shows it in the progress dialog, which
	 * must exist.
	 */
	protected Handler emailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.setMessage("Emailing " + msg.arg1 + "% complete");
		}
	};
	
    protected View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent;		
	        Bundle bundle;
	        //Launch stats picker
			intent = new Intent(StatsViewer.this, StatsPicker.class);
			bundle = new Bundle();
			startActivityForResult(intent, AppDelegate.ACTIVITY_STATS_PICKER);
		}
    };
    
    
    private View.OnKeyListener onSoftKeyboardDonePress = new View.OnKeyListener() {
        @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
            // If the event is for the "enter" button
            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            	handleStatEdit();
            	currentEditText = null;
            	//hide keyboard
            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(((EditText)v).getApplicationWindowToken(), 0);
            }
            return false;
        }
    };
    
    private View.OnClickListener onClickHeader = new View.OnClickListener() {
        public void onClick(View v) {
        	TextView tv = (TextView)v;
        	String tag = (String)tv.getTag();
        	
        	// Clicking the current sort column flips the direction; a new column keeps the current
        	// direction, so after a descending sort every new column also sorts descending until
        	// clicked again.
        	if (tag.equalsIgnoreCase(sortColumn)) {
        		sortDescending = !sortDescending;
        	} else {
        		sortColumn = tag;
        	}
        	// The completion message can only be handled after this click handler returns on the
        	// main thread, so hiding the dialog always follows the show call on the next line.
        	new CreateSortTask().execute("iscoresports");
    		createProgressDialog(getString(R.string.sorting));
        }
    };

    
    private View.OnClickListener onClickStat = new View.OnClickListener() {
        public void onClick(View v) {
        	// Commits any pending edit in the previously current cell before this one becomes
        	// current.
        	handleStatEdit();
        	currentEditText = (EditText)v;
        }
    };
	
	//Handler updating the progress dialog with task progress
    protected Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message can arrive after the dialog has been dropped, so a null dialog is
			// skipped.
			if (progressDialog != null) progressDialog.setMessage("Calculation " + msg.arg1 + "% complete");
		}
    };

    /**
     * Posted from statsArchiveComplete so the reload starts on the main thread from a cleared
     * spreadsheet.
     */
    protected Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	    	LinearLayout container = (LinearLayout)findViewById(R.id.layout_spreadsheet);
	    	container.removeAllViews();
	    	updateData();
		}
    };
    
    /**
     * Runs on the main thread after each background task and redraws from the data field; hide
     * keeps the ProgressDialog instance for createProgressDialog to reuse, and any exception is
     * ignored.
     */
    protected Handler loadCompleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
	        	showData(StatsViewer.this.data);
				progressDialog.hide();
			} catch (Exception e) { }
		}
    };    
    
    /**
     * Loading and group setup run off the main thread, and drawing is handed to
     * loadCompleteHandler because views may only be touched on the main thread.
     */
    protected class CreateLoadTask extends AsyncTask<String, Void, Boolean>{
    	@Override protected Boolean doInBackground(final String... args) {
    		loadStats();
    		showCurrentGroup(); //populates the fields
    		loadCompleteHandler.sendEmptyMessage(0);
    		return true;
    	}
    }
    
    protected class CreateSortTask extends AsyncTask<String, Void, Boolean>{
    	@Override protected Boolean doInBackground(final String... args) {
    		sortData();
    		loadCompleteHandler.sendEmptyMessage(0);
    		return true;
    	}
    }    
    
    /**
     * Keeps the bundle from the email dialog; after sending, the same completion handler redraws
     * the table and hides the dialog.
     */
    protected class CreateEmailTask extends AsyncTask<String, Void, Boolean>{
    	protected Bundle bundle;
    	CreateEmailTask(final Bundle bundle) {
    		this.bundle = bundle;
    	}
    	
    	@Override protected Boolean doInBackground(final String... args) {
    		sendEmail(bundle);
    		loadCompleteHandler.sendEmptyMessage(0);
    		return true;
    	}
    }     
    
	/**
	 * Shows the spinner and starts a background load; called from onStart, refreshHandler,
	 * handleStatEdit and after a changed filter.
	 */
	protected void updateData() {
		createProgressDialog(getString(R.string.calculating));
    	new CreateLoadTask().execute("iscoresports");
	}
	
	/**
	 * Reuses one dialog until a callback sets the field to null, after which the next call makes a
	 * new one; it cannot be cancelled, so the user waits for the task.
	 */
	protected void createProgressDialog(String msg) {
		if (progressDialog == null) progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
    
    /**
     * Only a running archiver is carried to the next instance, where onCreate reattaches it;
     * otherwise nothing is retained.
     */
    @Override public Object onRetainNonConfigurationInstance() {
    	if (statsArchiveWorker != null) return statsArchiveWorker;
    	return null;
    }
    
    /**
     * Dismisses the dialog tied to this window and detaches the worker, so a recalculation
     * finishing during a configuration change does not call back into this destroyed instance.
     */
    @Override protected void onDestroy() {
    	super.onDestroy();
		if (progressDialog != null) {
			try { progressDialog.dismiss(); } catch (Exception e) { }
		}
		progressDialog = null;
		
		if (statsArchiveWorker != null) statsArchiveWorker.setListener(null);
    }
    
    /**
     * Mirrors its scroll position onto each view in others. The target's cascadeScroll is false
     * during scrollTo, so its own onScrollChanged stops there: scrolling the names to t = 120
     * moves the values to 120 without the values scrolling the names back.
     */
    private class LinkedScrollView extends ScrollView {
    	public ArrayList<LinkedScrollView> others = new ArrayList<StatsViewer.LinkedScrollView>();
    	public boolean cascadeScroll = true;
    	
    	public LinkedScrollView(Context context) {
			super(context);
    	}
    	
        @Override protected void onScrollChanged(int l, int t, int oldl, int oldt){
            super.onScrollChanged(l, t, oldl, oldt);

            if (!cascadeScroll) return;
            
        	for (int i=0; i<others.size(); i++) {
        		others.get(i).cascadeScroll = false;
        		others.get(i).scrollTo(l, t);
        		others.get(i).cascadeScroll = true;
			}
        } 
    }
    
    /**
     * Last decoded filter string received from the page; a repeat of the same value does not
     * reload.
     */
    protected String m_current_filter = null;
    /**
     * Kept so reopening the popover shows the same page with its current selections instead of
     * rebuilding it.
     */
    private WebView m_savedWebView = null;
    
    /**
     * Uses alert() as the channel from the filter page: popoverViewWillDismiss runs
     * alert(getFilter()), and the message arrives here. URL decoding turns each %09 into a tab, so
     * "Includes All Games against All Opponents%09all%09games..." splits with parts[0] as the
     * summary shown in the filter label. If decoding fails, the raw text is used.
     */
    private class MyWebChromeClient extends WebChromeClient {
    	@Override public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    		if (message == null) message = "";
    		try{message = URLDecoder.decode(message, "UTF-8");}catch(Exception e){}
    		if (m_current_filter == null  ||  !m_current_filter.equals(message)) {
    			m_current_filter = message;
    			String[] parts = message.split("\t");
    			((TextView)findViewById(R.id.filterlabel)).setText(parts[0]);
    			updateData();
    		}
    		// Confirming ends the script's alert and returning true marks it handled, so no alert
    		// dialog is shown.
    		result.confirm();
    		return true;
    	}
    }  

	@Override public void popoverViewWillShow(PopoverView view) {
		// Called when the popover view is about to be displayed
	}	
	
	@Override public void popoverViewDidShow(PopoverView view) {
		// Called when the popover view is displayed
	}
	
	/**
	 * Loading a javascript: URL makes the page call getFilter and pass the result to alert, which
	 * MyWebChromeClient catches before the popover closes.
	 */
	@Override public void popoverViewWillDismiss(PopoverView view) {
		String alertFilter = "javascript:alert(getFilter())";
		((WebView)view.findViewById(R.id.webview)).loadUrl(alertFilter);		
	}

	
	@Override public void popoverViewDidDismiss(PopoverView view) {
		// Called when the popover view dismissed
	}

	// Escapes text placed into the filter HTML
	private static String htmlEscape(String s) {
		return s == null ? "" : TextUtils.htmlEncode(s);
	}

    /**
     * Builds the filter page: six selects (game count, game type, opponent, start date, end date,
     * multi-select leagues) and a getFilter script. The script returns a readable summary followed
     * by the raw values, each separated by %09: count, type, opponent guid, start, end and
     * comma-separated league guids. m_opponents, m_gameDates and m_leagues are all read, so each
     * must be set first.
     */
    private String getFilterHtml() {
    	StringBuilder html = new StringBuilder(1024*16);
    	html.append("<html>\n");
    	html.append("<head>\n");
    	html.append("<meta name='viewport' content='width=280, minimum-scale=1, maximum-scale=1'>\n");
    	html.append("<style>\n");
    	html.append("body { margin:0px;font-size:12pt;font-family:Arial; }\n");
    	html.append("select { width:100%;font-size:12pt;font-family:Arial; }\n");
    	html.append("</style>\n");
    	html.append("<script language='javascript'>\n");
    	html.append("function getFilter()\n");
    	html.append("{\n");
    	html.append("\tvar oppText = getOptionText('opponent'); var opp = document.getElementById('opponent').value;\n");
    	html.append("\tvar numgamesText = getOptionText('numgames'); var numgames = document.getElementById('numgames').value;\n");
    	html.append("\tvar gametypeText = getOptionText('gametype'); var gametype = document.getElementById('gametype').value;\n");
    	html.append("\tvar gamelimitText = numgamesText + ' ' + gametypeText;\n");
    	html.append("\tvar startText = getOptionText('startdt'); var startdt = document.getElementById('startdt').value;\n");
    	html.append("\tvar endText = getOptionText('enddt'); var enddt = document.getElementById('enddt').value;\n");
    	html.append("\tvar dateRangeText = '';\n");
    	// 'oldest' and 'newest' leave that end open: with start at Oldest and a chosen end date,
    	// the summary reads "on or before" that date.
    	html.append("\tvar hasStart = (startdt != 'oldest'  &&  startdt != 'newest');\n");
    	html.append("\tvar hasEnd = (enddt != 'oldest'  &&  enddt != 'newest');\n");
    	html.append("\tif (hasStart  &&  hasEnd)\n");
    	html.append("\t{\n");
    	html.append("\t\tdateRangeText = ' between ' + startText + ' and ' + endText;\n");
    	html.append("\t}\n");
    	html.append("\telse if (hasStart)\n");
    	html.append("\t{\n");
    	html.append("\t\tdateRangeText = ' on or after ' + startText;\n");
    	html.append("\t}\n");
    	html.append("\telse if (hasEnd)\n");
    	html.append("\t{\n");
    	html.append("\t\tdateRangeText = ' on or before ' + endText;\n");
    	html.append("\t}\n");
    	html.append("\tvar nLeagues = 0;\n");
    	html.append("\tvar leagueNames = '';\n");
    	html.append("\tvar leagueGuids = '';\n");
    	html.append("\tvar leagues = document.getElementById('leagues');\n");
    	// The first option is All; when it is selected the individual leagues are ignored and
    	// leagueGuids stays empty.
    	html.append("\tvar isAllLeague = leagues.options[0].selected;\n");
    	html.append("\tif (!isAllLeague) for (var i=1; i<leagues.options.length; i++)\n");
    	html.append("\t{\n");
    	html.append("\t\tif (!leagues.options[i].selected) continue;\n");
    	html.append("\t\tif (leagueNames.length > 0) leagueNames += ', ';\n");
    	html.append("\t\tleagueNames += leagues.options[i].text;\n");
    	html.append("\t\tif (leagueGuids.length > 0) leagueGuids += ',';\n");
    	html.append("\t\tleagueGuids += leagues.options[i].value;\n");
    	html.append("\t\tnLeagues += 1;\n");
    	html.append("\t}\n");
    	html.append("\tvar s = 'Includes ' + gamelimitText + ' against ' + oppText + dateRangeText;\n");
    	html.append("\tif (leagueNames.length > 0) s += ' in league' + (nLeagues > 1 ? 's ':' ') + leagueNames;\n");
    	// %09 is a URL-encoded tab; MyWebChromeClient decodes the message before splitting on
    	// tabs.
    	html.append("\treturn (s + '%09' + numgames + '%09' + gametype + '%09' + opp + '%09' + startdt + '%09' + enddt + '%09' + leagueGuids);\n");
    	html.append("}\n");
    	html.append("</script>\n");
    	html.append("<script language='javascript'>\n");
    	html.append("function getOptionText(elementName)\n");
    	html.append("{\n");
    	html.append("\tvar element = document.getElementById(elementName);\n");
    	html.append("\tvar text = element.options[element.selectedIndex].text;\n");
    	html.append("\treturn text;\n");
    	html.append("}\n");
    	html.append("</script>\n");
    	html.append("</head>\n");
    	html.append("<body>\n");
    	html.append("<table width='100%' cellspacing='0' cellpadding='2'><tr><td style='background-color:black;color:white;font-weight:bold;font_size:12pt;font-family:Arial;padding:4px' align='center'>Games Filter</td></tr></table>");
    	html.append("<table width='100%' cellspacing='0' cellpadding='6'><tr><td>");    	
    	html.append("Include:<br>\n");
    	html.append("<table cellpadding='0' cellspacing='0' width='100%'><tr><td>");
    	html.append("<select name='numgames' id='numgames' data-native-menu='true'>\n");
    	html.append("<option value='all'>All</option>\n");
    	html.append("<option value='5'>Last 5</option>\n");
    	html.append("<option value='10'>Last 10</option>\n");
    	html.append("<option value='15'>Last 15</option>\n");
    	html.append("<option value='20'>Last 20</option>\n");
    	html.append("<option value='25'>Last 25</option>\n");
    	html.append("<option value='30'>Last 30</option>\n");
    	html.append("</select>\n");
    	html.append("</td><td align='right'>");
    	html.append("<select name='gametype' id='gametype' data-native-menu='true'>\n");
    	html.append("<option value='games'>Games</option>\n");
    	html.append("<option value='wins'>Wins</option>\n");
    	html.append("<option value='losses'>Losses</option>\n");
    	html.append("<option value='home'>Home Games</option>\n");
    	html.append("<option value='away'>Away Games</option>\n");
    	html.append("</select>\n");
    	html.append("</td></tr></table><br>\n");
    	html.append("Against:<br>\n");
    	html.append("<select name='opponent' id='opponent' data-native-menu='true'>\n");
    	html.append("<option value='all'>All Opponents</option>\n");
    	for (int i=0; i<m_opponents.size(); i++) {
    		HashMap<String,Object> opp = m_opponents.get(i);
    		html.append("<option value='");
    		html.append(Utility.getHashString(opp, "guid"));
    		html.append("'>");
    		html.append(htmlEscape(Utility.getHashString(opp, "team_nm")));
    		html.append("</option>\n");
    	}
    	
    	html.append("</select>\n");
    	html.append("<br><br>\n");
    	html.append("Between Dates:<br>\n");
    	html.append("<table width='100%'><tr><td>");
    	html.append("<select name='startdt' id='startdt' data-native-menu='true'>\n");
    	// Oldest is preselected as the start and Newest, added last in the end list, as the end,
    	// so the default covers every date.
    	html.append("<option value='oldest' selected>Oldest</option>\n");
    	
        final SimpleDateFormat mdy_formatter = new SimpleDateFormat("yyyy-MM-dd");
    	String prevStartDt = "";
    	// Each game date is formatted to a day; dates in 1969 or 1970 are left out, and a day
    	// equal to the one just added is skipped, so only adjacent repeats collapse.
    	for (int i=0; i<m_gameDates.size(); i++)
    	{
    		Calendar scheduleDt = Utility.getHashCalendar(m_gameDates.get(i), "scheduled_dt");
    		if (scheduleDt == null) continue;
    		String dt = mdy_formatter.format(scheduleDt.getTime());
       		if (dt.startsWith("1970")  ||  dt.startsWith("1969")) continue;
    		if (prevStartDt.equalsIgnoreCase(dt)) continue;
    		html.append("<option value='");
    		html.append(dt);
    		html.append("'>");
    		html.append(dt);
    		html.append("</option>\n");
    		prevStartDt = dt;
    	}
    	html.append("</select>\n");
    	html.append("</td><td align='center'>-</td><td>");
    	html.append("<select name='enddt' id='enddt' data-native-menu='true'>\n");

    	String prevEndDt = "";
    	for (int i=0; i<m_gameDates.size(); i++)
    	{
    		Calendar scheduleDt = Utility.getHashCalendar(m_gameDates.get(i), "scheduled_dt");
    		if (scheduleDt == null) continue;
    		String dt = mdy_formatter.format(scheduleDt.getTime());
       		if (dt.startsWith("1970")  ||  dt.startsWith("1969")) continue;
    		if (prevEndDt.equalsIgnoreCase(dt)) continue;
    		html.append("<option value='");
    		html.append(dt);
    		html.append("'>");
    		html.append(dt);
    		html.append("</option>\n");
    		prevEndDt = dt;
    	}

    	html.append("<option value='newest' selected>Newest</option>\n");
    	html.append("</select>\n");
    	html.append("</td></tr>\n");
    	html.append("</table>\n");
    	html.append("<br>\n");
		// The pseudo-league whose guid is "ALL" carries the active flag that preselects the All
		// option.
		boolean isAllLeagueActive = false;
		for (int i=0; i<m_leagues.size(); i++) {
			HashMap<String,Object> league = m_leagues.get(i);
			String leagueGuid = Utility.getHashString(league, "guid");
			if (!leagueGuid.equalsIgnoreCase("ALL")) continue;
			isAllLeagueActive = Utility.getHashString(league, "active").equalsIgnoreCase("1");
		}
    	html.append("In League(s):<br>\n");
    	html.append("<select name='leagues' id='leagues' multiple='multiple' data-native-menu='yes'>\n");
    	html.append("<option value='all'");
    	if (isAllLeagueActive) html.append(" selected");
    	html.append(">All</option>\n");
    	
		for (int i=0; i<m_leagues.size(); i++) {
			HashMap<String,Object> league = m_leagues.get(i);
			String leagueName = Utility.getHashString(league, "name");
			String leagueGuid = Utility.getHashString(league, "guid");
			String leagueActive = Utility.getHashString(league, "active");
			// The ALL entry is skipped here; each other league is preselected when its active flag
			// is "1".
			if (leagueGuid.equalsIgnoreCase("ALL")) continue;
	    	html.append("<option value='");
	    	html.append(leagueGuid);
	    	html.append("'");
	    	if (leagueActive.equalsIgnoreCase("1")) html.append(" selected");
	    	html.append(">");
	    	html.append(htmlEscape(leagueName));
	    	html.append("</option>\n");
		}    	
    	
    	html.append("</select>\n");
    	html.append("</td></tr></table>");
    	html.append("</body>\n");
    	html.append("</html>");
    	return html.toString();
    }
    
    /**
     * Source lists for the filter page: opponents supply guid and team_nm, game dates supply
     * scheduled_dt, and leagues supply guid, name and active.
     */
    protected ArrayList<HashMap<String,Object>> m_opponents;
    protected ArrayList<HashMap<String,Object>> m_gameDates;
    protected ArrayList<HashMap<String,Object>> m_leagues;
    
    /**
     * Generate and display the games filter popover
     */
    protected void showFilterPopup() {
		// A saved WebView is first removed from its old parent, since a view can have only one
		// parent, then given to the new popover. The page HTML is generated only on the first
		// show; later shows reuse the loaded page. JavaScript must be on for getFilter, and the
		// chrome client is attached on every show.
		RelativeLayout view = (RelativeLayout)findViewById(R.id.rootLayout);
		final View startView = findViewById(R.id.filterButton);
		boolean useSavedWebView = (m_savedWebView != null);
		if (useSavedWebView) {
			try{((ViewGroup)m_savedWebView.getParent()).removeView(m_savedWebView);}catch(Exception e){}
		}
		PopoverView pw = (useSavedWebView) ? new PopoverView(this, m_savedWebView) : new PopoverView(this, R.layout.statsfilterpopup);
		pw.setContentSizeForViewInPopover(new Point((int)(300*scale), (int)(340*scale)));
		pw.setDelegate(this);
		pw.showPopoverFromRectInViewGroup(view, PopoverView.getFrameForView(startView), 15, true);
		
        WebView webview = (WebView) pw.findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new MyWebChromeClient());    		
        
        if (!useSavedWebView) {
        	String html = getFilterHtml();
        	webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        	m_savedWebView = webview;
        }
	}
    
    /**
     * Attached to both the filter button and its label, so either one opens the popover.
     */
    protected View.OnClickListener filterListener = new View.OnClickListener() {
		public void onClick(View v) {
			showFilterPopup();
		}
    };

	/**
	 * Empty TextWatcher callbacks; cell edits are read only when handleStatEdit commits them.
	 */
	@Override public void afterTextChanged(Editable s) { }
	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	@Override public void onTextChanged(CharSequence s, int start, int before,	int count) { }
	
	
    
}
