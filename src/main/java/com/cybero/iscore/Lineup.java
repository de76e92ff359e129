/*
 * Runs the lineup screen for the current game: it shows either the home or the visitor lineup in a
 * drag-reorderable list, and a radio group switches between the two. Players are added, edited or
 * quickly created through child activities, and onActivityResult refreshes batting order, adapters
 * and display when they return. Background workers sync a lineup from MLB data or combined data,
 * or upload the game; each reports back through the listener methods and dismisses the shared
 * progress dialog. updateDisplay sets m_adapter and currentTeam, and most other methods depend on
 * it having run. Running workers are handed to the next instance on a configuration change and
 * reattached in onCreate.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cybero.iscore.customview.TouchListView;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.data.TeamPlayerRecord;
import com.cybero.iscore.data.TeamRecord;
import com.cybero.iscore.util.HttpPostTask;
import com.cybero.iscore.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements the three worker listener interfaces, so the sync, lineup-data and upload workers
 * call back into this activity when they finish.
 */
public class Lineup extends ListActivity implements Utility.SyncMLBListener, Utility.ExportListener, Utility.LineupDataListener {
	/**
	 * Item id for the only context-menu entry; onCreateContextMenu adds it and
	 * onContextItemSelected matches it.
	 */
	protected static final int CONTEXTMENU_DELETEITEM = 0;

	/**
	 * One adapter is kept per team so that switching teams only swaps which adapter is shown; both
	 * adapters are rebuilt whenever the lineup lists are reloaded.
	 */
	protected RosterAdapter m_homeAdapter = null;
	protected RosterAdapter m_visitorAdapter = null;
	/**
	 * Always aliases m_homeAdapter or m_visitorAdapter, matching the radio selection;
	 * updateDisplay assigns it.
	 */
	protected RosterAdapter m_adapter = null;
	/**
	 * The team whose lineup is on screen. It stays null until the first updateDisplay call, and
	 * every later handler reads it.
	 */
	TeamGameRecord currentTeam = null;
	ArrayList<PlayerGameRecord> homeLineup;
	ArrayList<PlayerGameRecord> visitorLineup;
	Utility.SyncMLBAsync syncMLBWorker;
	Utility.LineupDataAsync lineupWorker;
	/**
	 * Set by updateMLBComplete and read by changeMLBLineup only after the user accepts the
	 * proposed lineup.
	 */
	ArrayList<PlayerGameRecord> m_syncLineup = null;
	boolean m_pitcherBats = false;
	/**
	 * Carries the worker's message from updateMLBComplete to the two handlers that display it.
	 */
	String mlbResult;
	/**
	 * Single progress dialog shared by all workers; each completion callback dismisses it and sets
	 * it to null, so a callback requires a dialog to be open.
	 */
	private ProgressDialog m_dialog;
	private HttpPostTask httpWorker;

	/**
	 * Read from the launching intent; true means the screen opened fresh and may build a default
	 * lineup.
	 */
	protected boolean m_firstShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below can find the navigation and
        // toolbar views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lineup);
        
		((TextView) findViewById(R.id.navbar_title)).setText(R.string.mm_team_lineup);
		
		((Button) findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x88a2b29c, PorterDuff.Mode.MULTIPLY);
		((Button) findViewById(R.id.rightbutton)).setText(R.string.btn_txt_add);
		
		((ViewGroup) findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);
		// A later setOnClickListener on this same button replaces this listener, so the right nav
		// button ends up calling addPlayer.
		findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
		
		((Button) findViewById(R.id.leftbutton)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.leftbutton)).setText(R.string.btn_txt_done);
		((Button) findViewById(R.id.leftbutton)).getBackground().setColorFilter(0x88a2b29c, PorterDuff.Mode.MULTIPLY);
		findViewById(R.id.leftbutton).setOnClickListener(leftNavButtonListener);
		
		((Button) findViewById(R.id.rightbutton)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.rightbutton)).setText(R.string.btn_txt_add);
		((Button) findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x88a2b29c, PorterDuff.Mode.MULTIPLY);
		// This is the listener the right nav button keeps: it opens the player picker.
		findViewById(R.id.rightbutton).setOnClickListener(rightNavButtonListener);

		((Button) findViewById(R.id.leftToolbarbutton)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.leftToolbarbutton)).setText(R.string.btn_txt_sync);
		((Button) findViewById(R.id.leftToolbarbutton)).getBackground().setColorFilter(0x88a2b29c, PorterDuff.Mode.MULTIPLY);
		// The Sync toolbar button starts an MLB or lineup-data sync for the selected team.
		findViewById(R.id.leftToolbarbutton).setOnClickListener(leftToolbarButtonListener);

		((Button) findViewById(R.id.rightToolbarbutton)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.rightToolbarbutton)).setText(R.string.btn_txt_options);
		((Button) findViewById(R.id.rightToolbarbutton)).getBackground().setColorFilter(0x88a2b29c, PorterDuff.Mode.MULTIPLY);
		// The Options toolbar button opens the option list, whose entries depend on whether the
		// game has started.
		findViewById(R.id.rightToolbarbutton).setOnClickListener(rightToolbarButtonListener);

		// Both radio buttons share one listener, which redraws for the newly checked team and
		// offers a quick lineup if that team is empty.
		findViewById(R.id.homeButton).setOnClickListener(groupListener);
		findViewById(R.id.visitorButton).setOnClickListener(groupListener);		
		
		GameRecord currentGame = DataAccess.getCurrentGame();
		
		// A stored selection of 0 means home; any other value, or no current game, selects the
		// visitor. updateDisplay writes the selection back, so reopening the screen restores it.
		if (currentGame != null && currentGame.currentSelectedLineup == 0) {
			((RadioGroup) findViewById(R.id.teamGroup)).check(R.id.homeButton);
		} else {
			((RadioGroup) findViewById(R.id.teamGroup)).check(R.id.visitorButton);
		}

		// The launching intent must carry extras. A missing "first_show" key reads as false.
		m_firstShow = this.getIntent().getExtras().getBoolean("first_show");
		System.out.println("Here " + (m_firstShow ? "true" : "false") + ":" + (DataAccess.getCurrentGame().hasStarted() == false ? "false" : "true"));
		
		// A fresh default lineup is built only on first show before the game starts, so returning
		// to this screen mid-game keeps the edited lineups.
		if (currentGame != null && currentGame.hasStarted() == false && m_firstShow == true) {
			// only get a new default lineup if we are viewing the lineup prior to the game starting
			currentGame.homeTeam.updateLineup();
			currentGame.visitorTeam.updateLineup();
		}

		if (currentGame != null) {
			// The adapters below are built over these lists, and ArrayAdapter's remove and insert
			// edit them in place.
			homeLineup = currentGame.homeTeam.getLineup();
			visitorLineup = currentGame.visitorTeam.getLineup();
			// If loading from Database, we need to do it for each player to get the appropriate data
			for (int x = 0; x < homeLineup.size(); ++x) {
				// Each player record reads its own stored data before the rows display it.
				homeLineup.get(x).loadFromDatabase();
			}
			
			for (int x = 0; x < visitorLineup.size(); ++x) {
				visitorLineup.get(x).loadFromDatabase();
			}		
		
			m_homeAdapter = new RosterAdapter(homeLineup);
			m_visitorAdapter = new RosterAdapter(visitorLineup);
		}
		
		// Must run before the list listeners and checkForEmptyLineup, because they use currentTeam
		// and m_adapter, which are set here.
		updateDisplay(); // this will set the list view for the selected team

		// The cast requires the layout's list view to be a TouchListView; drag reorder and swipe
		// removal come from its listeners.
		TouchListView tlv = (TouchListView) this.getListView();
		tlv.setDropListener(onDrop);
		tlv.setRemoveListener(onRemove);
		
		registerForContextMenu(getListView());
		
		// After a configuration change, the worker returned by onRetainNonConfigurationInstance
		// comes back here. Its nested class is matched by binary name ("$" separates the nested
		// class), a new dialog replaces the one lost with the old activity, and this instance
		// becomes the worker's listener.
		Object task = getLastNonConfigurationInstance();
		if (task != null) {
			if (task.getClass().getName().equals("com.cybero.iscore.util.Utility$SyncMLBAsync")) {
				syncMLBWorker = (Utility.SyncMLBAsync) task;
				showProgress();
				syncMLBWorker.setListener(this);
			}

			if (task.getClass().getName().equals("com.cybero.iscore.util.Utility$LineupDataAsync")) {
				lineupWorker = (Utility.LineupDataAsync) task;
				showProgress();
				lineupWorker.setListener(this);
			}	

			// The upload worker gets the same message that makeLineupsPublic shows when it starts.
			if (task.getClass().getName().equals("com.cybero.iscore.util.HttpPostTask")) {
				httpWorker = (HttpPostTask) task;
				createProgressDialog(getString(R.string.sending_email));
				httpWorker.setListener(this);
			}
		}
		
		ListView listView = getListView();
		// Tapping a row opens the player detail screen for the team currently shown.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
				// Position indexes m_adapter, so it refers to the displayed team's list and not
				// the other team's.
				PlayerGameRecord player = (PlayerGameRecord) m_adapter.getItem(position);
				Intent i = new Intent(Lineup.this, LineupPlayerInfo.class);
				Bundle b = new Bundle();
				b.putString("player_guid", player.playerGuid);
				b.putString("player_game_guid", player.guid);
				b.putString("team_guid", currentTeam.guid);
				i.putExtras(b);
				// The list position plus 1000 is used as the request code. onActivityResult treats
				// any code other than 0 and 999 as an edit of an existing player.
				startActivityForResult(i, position + 1000);
			}
		});
		
		// Runs after updateDisplay because it reads currentTeam.
		checkForEmptyLineup();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo; 
		// The header shows the name of the long-pressed player, looked up in the adapter for the
		// displayed team.
		menu.setHeaderTitle(((PlayerGameRecord) m_adapter.getItem(info.position)).getPlayerName());
		menu.add(0, CONTEXTMENU_DELETEITEM, 0, R.string.lineup_remove);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case CONTEXTMENU_DELETEITEM:
			// Removes the player from the list, deletes their stored game record, renumbers the
			// batting order and then redraws, in that order, so the redraw shows the new numbers.
			PlayerGameRecord entry = m_adapter.getItem(info.position);
			m_adapter.remove(entry);
			entry.deleteFromDatabase();
			currentTeam.updateBattingOrder();
			updateDisplay();
			return true;
		}
		// Ids other than the remove item are not handled here.
		return false;
	}

	protected boolean isHomeSelected() {
		int rsel = ((RadioGroup) findViewById(R.id.teamGroup)).getCheckedRadioButtonId();
		// True only when the home button is checked; if nothing is checked, this returns false and
		// counts as visitor.
		return (rsel == R.id.homeButton);
	}

	/**
	 * Central refresh that every team change goes through. It stores the selection in the game,
	 * points m_adapter and currentTeam at the selected team, and recolors the ten position labels.
	 * Each label is first reset to gray, then highlighted if some player holds positions 1 through
	 * 10. For example, a lineup with a pitcher (1) and a designated hitter (11) highlights only
	 * the pitcher label, because 11 has no label.
	 */
	protected void updateDisplay() {
		boolean isHome = isHomeSelected();
		DataAccess.getCurrentGame().currentSelectedLineup = isHome ? 0 : 1;
		m_adapter = isHome ? m_homeAdapter : m_visitorAdapter;
		
		GameRecord currentGame = DataAccess.getCurrentGame();
		currentTeam = (isHome == true) ? currentGame.homeTeam : currentGame.visitorTeam;
		
		((TextView) findViewById(R.id.navbar_title)).setText(currentTeam.teamName);
		
		// Uses the same selection as m_adapter, so the highlighted labels and the list describe
		// the same team.
		ArrayList<PlayerGameRecord> players = isHome ? homeLineup : visitorLineup;
		((TextView) findViewById(R.id.confirmPitcher)).setTextColor(Color.LTGRAY);
		((TextView) findViewById(R.id.confirmCatcher)).setTextColor(Color.LTGRAY);
		((TextView) findViewById(R.id.confirmFirstBase)).setTextColor(Color.LTGRAY);
		((TextView) findViewById(R.id.confirmSecondBase)).setTextColor(Color.LTGRAY);
		((TextView) findViewById(R.id.confirmThirdBase)).setTextColor(Color.LTGRAY);
		((TextView) findViewById(R.id.confirmShortStop)).setTextColor(Color.LTGRAY);
		((TextView) findViewById(R.id.confirmLeftField)).setTextColor(Color.LTGRAY);
		((TextView) findViewById(R.id.confirmCenterField)).setTextColor(Color.LTGRAY);
		((TextView) findViewById(R.id.confirmRightField)).setTextColor(Color.LTGRAY);
		((TextView) findViewById(R.id.confirmOtherField)).setTextColor(Color.LTGRAY);

		for (int x = 0; x < players.size(); ++x) {
			if (players.get(x).getPlayerPosition() == 1) ((TextView) findViewById(R.id.confirmPitcher)).setTextColor(0xffffcc66);
			if (players.get(x).getPlayerPosition() == 2) ((TextView) findViewById(R.id.confirmCatcher)).setTextColor(0xffffcc66);
			if (players.get(x).getPlayerPosition() == 3) ((TextView) findViewById(R.id.confirmFirstBase)).setTextColor(0xffffcc66);
			if (players.get(x).getPlayerPosition() == 4) ((TextView) findViewById(R.id.confirmSecondBase)).setTextColor(0xffffcc66);
			if (players.get(x).getPlayerPosition() == 5) ((TextView) findViewById(R.id.confirmThirdBase)).setTextColor(0xffffcc66);
			if (players.get(x).getPlayerPosition() == 6) ((TextView) findViewById(R.id.confirmShortStop)).setTextColor(0xffffcc66);
			if (players.get(x).getPlayerPosition() == 7) ((TextView) findViewById(R.id.confirmLeftField)).setTextColor(0xffffcc66);
			if (players.get(x).getPlayerPosition() == 8) ((TextView) findViewById(R.id.confirmCenterField)).setTextColor(0xffffcc66);
			if (players.get(x).getPlayerPosition() == 9) ((TextView) findViewById(R.id.confirmRightField)).setTextColor(0xffffcc66);
			if (players.get(x).getPlayerPosition() == 10) ((TextView) findViewById(R.id.confirmOtherField)).setTextColor(0xffffcc66);
		}
		// Setting the adapter last makes the list show the newly selected team.
		setListAdapter(m_adapter);
	}

	/**
	 * Opens the player picker with an empty player guid for the displayed team, using request code
	 * 0, which onActivityResult treats as an add.
	 */
	protected void addPlayer() {
		// launch roster
		Intent i = new Intent(this, LineupPlayerPicker.class);
		Bundle b = new Bundle();
		b.putString("player_guid", "");
		b.putString("team_guid", currentTeam.guid);
		i.putExtras(b);
		startActivityForResult(i, 0);
	}
	
	/**
	 * Swapping home and visitor is offered only before the game has started; after that, the list
	 * leaves that entry out.
	 */
	protected void onOptions() {
		if (DataAccess.getCurrentGame().hasStarted() == false) {
			final CharSequence[] items = {getString(R.string.option_lineup_to_roster), getString(R.string.option_swap_teams), getString(R.string.option_public_lineups), getString(R.string.option_email_lineup)};
			showOptions(items);
		} else {
			
			final CharSequence[] items = {getString(R.string.option_lineup_to_roster), getString(R.string.option_public_lineups), getString(R.string.option_email_lineup)};
			showOptions(items);
		}
	}

	/**
	 * The choice is dispatched by comparing label text rather than index, because the two option
	 * arrays differ in length. For example, "public lineups" is index 2 in one array and index 1
	 * in the other.
	 */
	protected void showOptions(final CharSequence[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Option");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals(getString(R.string.option_lineup_to_roster))) {
					// Passing false copies the lineup to the roster without asking the user about
					// each player.
					updateRosterFromLineup(false); // without confirmation box to be displayed
				}
				
				if (items[item].equals(getString(R.string.option_swap_teams))) {
					swapTeams();
				}

				if (items[item].equals(getString(R.string.option_public_lineups))) {
					makeLineupsPublic();
				}

				if (items[item].equals(getString(R.string.option_email_lineup))) {
					emailLineup();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The spinner is not cancelable and is stored in m_dialog, so the worker's completion callback
	 * is what closes it.
	 */
	protected void createProgressDialog(String message) {
        m_dialog = new ProgressDialog(this);
        m_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_dialog.setMessage(message);
        m_dialog.setCancelable(false);
        m_dialog.show();		
	}
	
	/**
	 * Writes the HTML lineup card to a file and hands it to an email app as an attachment. Any
	 * exception on the way, including a null file from getHTMLFile or a failed write, ends in the
	 * same toast.
	 */
	protected void emailLineup() {
		try {
			File file = getHTMLFile("lineup.htm", true);
			FileOutputStream stream = new FileOutputStream(file);
			try {
				// The card is written as UTF-8, and the text/html mail intent below carries it as
				// an attachment.
				Writer fw = new OutputStreamWriter(stream, "UTF-8");
				//write the chars
				fw.write(getLineupHTML());
				//close the file
				fw.flush();
				fw.close();
			} finally {
				// The finally block closes the underlying stream even if writing the HTML throws.
				stream.close();
			}
			
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Lineup");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "The attached file contains the lineup for the " + DataAccess.getCurrentGame().gameName + " game");
			// The attachment is passed as a file: URI built from the path chosen by getHTMLFile.
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getPath()));
			// The chooser lets the user pick among installed apps that accept a send intent.
			startActivity(Intent.createChooser(emailIntent, "Email:"));
		} catch (Exception e) {
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Chooses a file under iScore/tmp on external storage and falls back to the app cache
	 * directory. It returns null, after showing a toast, when neither directory is available or an
	 * exception occurs. With deleteIfExists set, it removes an old copy so that the caller writes
	 * a fresh file.
	 */
	public static File getHTMLFile(String filename, boolean deleteIfExists) {
		File parentDirectory = Environment.getExternalStorageDirectory();
		File tempDirectory = new File(parentDirectory, "/iScore/tmp");
		
		try {
			// mkdirs also returns false when the directory already exists, so exists() is checked
			// rather than the return value.
			tempDirectory.mkdirs();
			if (tempDirectory.exists() == false) {
				// Fallback for when external storage cannot be used.
				tempDirectory = Utility.getContext().getCacheDir();
			}
			
			if (tempDirectory.exists() == false) {
				Toast.makeText(Utility.getContext(), 
						"Could not create PDF file. Be sure you have an SD Card installed", Toast.LENGTH_LONG).show();
				return null;
			}
			
			File file = new File(tempDirectory, filename);
			// Only the file is removed; the directory stays for reuse.
			if (deleteIfExists == true && file.exists()) {
				file.delete(); // delete the existing file
			}
			
			return file;
		} catch (Exception e) {
			Log.e("Scorecard", "Exception in getCurrentGameScorecardFile(): " + tempDirectory.getPath() + ": " + e.getMessage());
			Toast.makeText(Utility.getContext(), 
					"Exception in getCurrentGameScorecardFile: " + e.getMessage(), Toast.LENGTH_LONG).show();
			return null;
		}
	}
	
	/**
	 * Builds the printable lineup card as one HTML string. An outer table holds one column per
	 * team, visitor first and then home. Each column has a batting table with blank Change cells
	 * to fill in, then bench position players grouped by batting hand, then bench pitchers grouped
	 * by throwing hand, with a signature line at the end.
	 */
	protected String getLineupHTML() {
		StringBuffer html = new StringBuffer();
		html.append("<STYLE></STYLE><BODY>");
		html.append("<TABLE border=0 width=900 style='border:3pt solid #000088'><TR><TD>");
		html.append("<TABLE border=0 width=900 style='border:3pt solid #888888'>");
		html.append("<TR><TD colspan=2 align=center style='font-family:Arial;font-size:10pt;font-weight:bold;color:#444444;font-size:16pt'>" + DataAccess.getCurrentGame().gameName + "</TD></TR>");
		html.append("<TR><TD colspan=2 align=center style='font-family:Arial;font-size:10pt;font-weight:bold;color:#444444;font-size:11pt'>" + DataAccess.getCurrentGame().fieldLocation + "</TD></TR>");
		html.append("<TR>");

		// Loop through the home and visitor team together
		for (int x = 0; x < 2; ++x) {
			ArrayList<PlayerGameRecord> batLeft = new ArrayList<PlayerGameRecord>();
			ArrayList<PlayerGameRecord> batSwitch = new ArrayList<PlayerGameRecord>();
			ArrayList<PlayerGameRecord> batRight = new ArrayList<PlayerGameRecord>();
			ArrayList<PlayerGameRecord> pitchLeft = new ArrayList<PlayerGameRecord>();
			ArrayList<PlayerGameRecord> pitchRight = new ArrayList<PlayerGameRecord>();
	
			TeamGameRecord team = null;
			
			GameRecord currentGame = DataAccess.getCurrentGame();
			
			if (x == 0) { 
				// visitor
				team = currentGame.visitorTeam;
			} else {
				// home team
				team = currentGame.homeTeam;
			}
	
			// Lets exactly one pitcher appear in the batting table even when not batting, such as
			// under a designated hitter; after that, other players are handled as bench players.
			boolean pitcherInBatLineup = false;
	
			// The team roster supplies each bench player's primary position and throwing hand,
			// which the game records are not used for here.
			TeamRecord teamRecord = DataAccess.getDataAccess().getTeamByGuid(team.teamGuid);
			teamRecord.loadRoster();
			
			html.append("<TD  valign=top width='50%'><TABLE border=0 width='100%' >");
			
			html.append("<TR><TD align=center style='font-size:14pt;font-weight:bold;color:#444444'>" + team.teamName.toUpperCase() + "</TD></TR>");
	
			// Starters
	      	html.append("<TR><TD>");
			html.append("<TABLE border=0 cellspacing=0 cellpadding=2 width='100%'>");
			html.append("" +
					"<TR>" +
					"<TD style='border-left:2pt solid #666666;border-top:2pt solid #666666;border-bottom:2pt solid #666666'>&nbsp;</TD>" +
					"<TD style='border-top:2pt solid #666666;border-bottom:2pt solid #666666;font-family:Arial;font-size:10pt;font-weight:bold;color:#444444' " +
	        				" align=center width=50%>Original</TD>" +
					"<TD style='border-top:2pt solid #666666;border-bottom:2pt solid #666666;font-family:Arial;font-size:10pt;font-weight:bold;color:#444444' " +
	        				" align=center>Pos</TD>" +
					"<TD style='border-right:2pt solid #666666;border-top:2pt solid #666666;border-bottom:2pt solid #666666;font-family:Arial;font-size:10pt;font-weight:bold;color:#444444' " +
	        				" align=center width=50%>Change</TD>" +
					"</TR>");
	
			// Roster entries keyed by player guid, so bench players can be looked up in constant
			// time.
			HashMap<String, TeamPlayerRecord> rosterMap = new HashMap<String, TeamPlayerRecord>();
	
			for (int y = 0; y < teamRecord.getRoster().size(); ++y) {
				TeamPlayerRecord r = (TeamPlayerRecord) teamRecord.getRoster().get(y);
				rosterMap.put(r.playerGuid, r);
			}
	
			// Counts only batting starters, so a non-batting pitcher row does not use up a number.
			int battingNumber = 1;
	
			for (int y = 0; y < (team.getLineup().size()); ++y) {
				PlayerGameRecord r = team.getLineup().get(y);
	
				// A row goes to the batting table when the player is a starter, or when they are
				// the first pitcher-position player seen. For example, nine batters plus a
				// non-starting pitcher at position 1 gives ten rows numbered 1 to 9, with the
				// pitcher's number cell blank.
				if (r.isStarter != 0 || (pitcherInBatLineup == false && r.getPlayerPosition() == 1)) { // Batting Lineup player
					int position = r.getPlayerPosition();
					
					// Positions 1 to 11 map to abbreviations; any other value prints a
					// non-breaking space.
					String positionName = position == 1 ? "P" : (position == 2 ? "C" : (position == 3 ? "1B" : (position == 4 ? "2B" : (position == 5 ? "3B" : (position == 6 ? "SS" : (position == 7 ? "LF" : (position == 8 ? "CF" : (position == 9 ? "RF" : (position == 10 ? "OF" : (position == 11 ? "DH" : "&nbsp;"))))))))));
	
					html.append("" +
							"<TR>" + 
							"<TD rowspan=2 style='padding-left:2;padding-right:2;border-left:2pt solid #666666;border-right:2pt solid #666666;border-bottom:2pt solid #666666' " +
	        					"align=center>" + (r.isStarter != 0 ? (battingNumber) : "&nbsp;") + "</TD>" +
	        				"<TD rowspan=2 style='padding-left:2;border-right:2pt solid #666666;border-bottom:2pt solid #666666'>" + r.getPlayerNumberForDisplay() + " " + r.getPlayerName() + "</TD>" + 
	        				"<TD style='border-right:2pt solid #666666;border-bottom:2pt solid #666666' align=center>" + positionName + "</TD>" +
	        				"<TD style='border-right:2pt solid #666666;border-bottom:2pt solid #666666'>&nbsp;</TD></TR>" +  
	        				"<TR>" + 
	        				"<TD style='border-right:2pt solid #666666;border-bottom:2pt solid #666666' align=center>&nbsp;</TD>" + 
	        				"<TD style='border-right:2pt solid #666666;border-bottom:2pt solid #666666'>&nbsp;</TD></TR>" +
	        				"");
	
					// Only starters advance the number, which keeps the numbering continuous
					// around a pitcher row.
					if (r.isStarter != 0) ++battingNumber;
					
					// Set for any pitcher row, batting or not, so a later pitcher-position entry
					// falls through to the bench lists.
					if (r.getPlayerPosition() == 1) pitcherInBatLineup = true;
				} else { // Position player
					// Bench players are grouped by their roster entry, so each non-starting lineup
					// player is expected to be on the team roster.
					TeamPlayerRecord r2 = rosterMap.get(r.playerGuid);
					if (r2.playerPosition == 1) { // Pitcher
						// Only "l" or "L" counts as left-handed; any other throwing value,
						// including empty, is listed as right-handed.
						if (r2.throwsStr.equalsIgnoreCase("l")) {
							pitchLeft.add(r);
						} else {
							pitchRight.add(r);
						}
					} else {
						// Batting hand comes from the game record: "l" is left, "b" is switch, and
						// anything else is right.
						if (r.bats.equalsIgnoreCase("l")) { // left-handed batter
							batLeft.add(r);
						} else if (r.bats.equalsIgnoreCase("b")) { // switch batter
							batSwitch.add(r);
						} else { // right-handed batter
							batRight.add(r);
						}
					}
				}
			}
			
			html.append("</TABLE></TD></TR>");
			html.append("<TR><TD align=center style='font-size:14pt;font-weight:bold;color:#444444;padding-top:8'>AVAILABLE POSITION PLAYERS</TD></TR>");
	
			html.append("<TR><TD><TABLE border=0 cellspacing=0 cellpadding=2 width='100%'>");
			html.append("" +
					"<TR>" +
					"<TD style='border-left:2pt solid #666666;border-top:2pt solid #666666;border-bottom:2pt solid #666666;font-family:Arial;font-size:10pt;font-weight:bold;color:#444444' " +
	        				" width='33%' align=center>Left-Handed</TD>" +
					"<TD style='border-top:2pt solid #666666;border-bottom:2pt solid #666666;font-family:Arial;font-size:10pt;font-weight:bold;color:#444444' " +
	        				" align=center width='33%'>Switch</TD>" +
					"<TD style='border-right:2pt solid #666666;border-top:2pt solid #666666;border-bottom:2pt solid #666666;font-family:Arial;font-size:10pt;font-weight:bold;color:#444444' " +
	        				" align=center width='33%' align=center>Right-Handed</TD>" +
					"</TR>");
						
			// The bench table has as many rows as the longest of the three lists, and shorter
			// columns are padded. For example, 2 left, 0 switch and 3 right give 3 rows, with the
			// switch column blank throughout and the left column blank in the third row.
			int total = batLeft.size();
			if (batSwitch.size() > total) total = batSwitch.size();
			if (batRight.size() > total) total = batRight.size();
	
			for (int y = 0; y < total; ++y) {
				html.append("<TR >");
				html.append("<TD style='border-left:2pt solid #666666;border-right:2pt solid #666666;border-bottom:2pt solid #666666'>" + (y < batLeft.size() ? batLeft.get(y).getPlayerName() : "&nbsp;") + "</TD>" +
						"<TD style='border-right:2pt solid #666666;border-bottom:2pt solid #666666'>" + (y < batSwitch.size() ? batSwitch.get(y).getPlayerName() : "&nbsp;") + "</TD>" +
						"<TD style='border-right:2pt solid #666666;border-bottom:2pt solid #666666'>" + (y < batRight.size() ? batRight.get(y).getPlayerName() : "&nbsp;") + "</TD>" +
						"</TR>");
			}
			html.append("</TABLE></TD></TR>");
			
			html.append("<TR><TD align=center style='font-size:14pt;font-weight:bold;color:#444444;padding-top:8'>AVAILABLE PITCHERS</TD></TR>");
	
			html.append("<TR><TD><TABLE border=0 cellspacing=0 cellpadding=2 width='100%'>");
			html.append(
					"" +
					"<TR>" +
					"<TD style='border-left:2pt solid #666666;border-top:2pt solid #666666;border-bottom:2pt solid #666666;font-family:Arial;font-size:10pt;font-weight:bold;color:#444444' " +
	        				" width='50%' align=center>Left-Handed</TD>" +
					"<TD style='border-right:2pt solid #666666;border-top:2pt solid #666666;border-bottom:2pt solid #666666;font-family:Arial;font-size:10pt;font-weight:bold;color:#444444' " +
	        				" align=center width='50%' align=center>Right-Handed</TD>" +
					"</TR>");
	
			// The same padding applies to the two pitcher columns: 1 left and 4 right give 4 rows.
			total = pitchLeft.size();
			if (pitchRight.size() > total) total = pitchRight.size();
	
			for (int y = 0; y < total; ++y) {
				html.append("<TR>");
				html.append("<TD style='border-left:2pt solid #666666;border-right:2pt solid #666666;border-bottom:2pt solid #666666'>" + (y < pitchLeft.size() ? pitchLeft.get(y).getPlayerName() : "&nbsp;") + "</TD>" +
						"<TD style='border-right:2pt solid #666666;border-bottom:2pt solid #666666'>" + (y < pitchRight.size() ? pitchRight.get(y).getPlayerName() : "&nbsp;") + "</TD>" +
						"</TR>");
			}
			html.append("</TABLE></TD></TR>");
			// Closes this team's column; the second pass adds the home column beside it.
			html.append("</TABLE></TD>");
		}
		
		html.append("</TR><TR><TD>&nbsp;</TD></TR>");
		// The signature row spans both team columns.
		html.append("<TR><TD colspan=2 nowrap>MANAGER SIGNATURE_____________________________________________________________</TD></TR>");
		html.append("</TABLE></TD></TR></TABLE></BODY>");
		
		return html.toString();
	}
	
	
	/**
	 * Serializes the whole current game inside a DATA element and posts it, with the sport name
	 * and device id, through an HttpPostTask. The result comes back through exportComplete.
	 */
	protected void makeLineupsPublic() {
		isHomeSelected();
		
		StringBuffer xml = new StringBuffer();
		xml.append("<DATA>");
		DataAccess.getCurrentGame().loadToNodes(xml);
		xml.append("</DATA>");
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("xml", xml.toString());
		params.put("sport", "baseball");
		params.put("dg", Utility.getDeviceId());

		// Reuses the sending-email message for the upload spinner.
		createProgressDialog(getString(R.string.sending_email));
		// The worker is kept in httpWorker so it can be retained across a configuration change and
		// detached in onDestroy.
		httpWorker = (HttpPostTask) new HttpPostTask(this, "PublicLineup", 
				"data.lineup-host.example", 
				"/public_lineup_upload.php", 80, (String) null, 
				params, "Lineup made public ", "Lineup posting failed");
		httpWorker.execute();
	}
	
	/**
	 * Upload completion callback: closes the shared dialog, drops the worker so it is no longer
	 * retained, and shows the result text. A dialog must be open when it is called.
	 */
	public void exportComplete(String result) {
		m_dialog.dismiss();
		m_dialog = null;
		httpWorker = null;
		
		Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();		
	}

	/**
	 * Forwards worker progress to the shared dialog, which must exist at that point.
	 */
	public void setProgressPercent(int percent) {
		m_dialog.setProgress(percent);
	}	

	/**
	 * Copies each player in the displayed lineup into the team's stored roster, passing the
	 * player's lineup index and whether to confirm each change with the user, then reloads the
	 * roster.
	 */
	protected void updateRosterFromLineup(Boolean confirmWithUser) {
		TeamRecord teamRecord = DataAccess.getDataAccess().getTeamByGuid(currentTeam.teamGuid);

		// An unknown team guid ends the method silently, with no roster change.
		if (teamRecord == null) return; // error
		
		teamRecord.loadFromDatabase();
		teamRecord.loadRoster();

		if (currentTeam == null) return; // error
		
        for (int x = 0; x < currentTeam.getLineup().size(); ++x) {
        	PlayerGameRecord p = (PlayerGameRecord) currentTeam.getLineup().get(x);
        	// The index x is the player's place in the lineup list at the time of the copy.
        	teamRecord.addGamePlayerToRoster(p, x, confirmWithUser);
        }

        // The roster is reloaded so later readers see the players that were just added.
        teamRecord.loadRoster(); // reload roster after changes
	}
		
	/**
	 * After the game swaps its teams, the old adapters still wrap the previous lists, so the lists
	 * are fetched again, each player reloads, and both adapters are rebuilt. The radio selection
	 * is unchanged, so the same slot now shows the other team.
	 */
	protected void swapTeams() {
		DataAccess.getCurrentGame().swapTeams();
		
		homeLineup = DataAccess.getCurrentGame().homeTeam.getLineup();
		visitorLineup = DataAccess.getCurrentGame().visitorTeam.getLineup();
		// If loading from Database, we need to do it for each player to get the appropriate data
		for (int x = 0; x < homeLineup.size(); ++x) {
			homeLineup.get(x).loadFromDatabase();
		}
		
		for (int x = 0; x < visitorLineup.size(); ++x) {
			visitorLineup.get(x).loadFromDatabase();
		}		
	
		m_homeAdapter = new RosterAdapter(homeLineup);
		m_visitorAdapter = new RosterAdapter(visitorLineup);

		updateDisplay();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the player picker: on success, the batting order is renumbered and the
		// list redrawn.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				currentTeam.updateBattingOrder();
				m_adapter.notifyDataSetChanged();
				updateDisplay();
			}
		} else if (requestCode == 999) {
			if (resultCode == Activity.RESULT_OK) {
				currentTeam.reloadPlayers();
				currentTeam.createNewBattingOrder(true);
				homeLineup = DataAccess.getCurrentGame().homeTeam.getLineup();
				visitorLineup = DataAccess.getCurrentGame().visitorTeam.getLineup();
				// If loading from Database, we need to do it for each player to get the appropriate data
				for (int x = 0; x < homeLineup.size(); ++x) {
					homeLineup.get(x).loadFromDatabase();
				}
				
				for (int x = 0; x < visitorLineup.size(); ++x) {
					visitorLineup.get(x).loadFromDatabase();
				}
			
				m_homeAdapter = new RosterAdapter(homeLineup);
				m_visitorAdapter = new RosterAdapter(visitorLineup);

				updateDisplay();
			}
		} else {
			// Any other code is an edit of an existing player. The three intervals logged are
			// milliseconds from the start to the end of each step; the roster update at the end
			// asks the user to confirm.
			if (resultCode == Activity.RESULT_OK) {
				long dt = (new Date()).getTime();
				currentTeam.updateBattingOrder();
				long dt2 = (new Date()).getTime();
				m_adapter.notifyDataSetChanged();
				long dt3 = (new Date()).getTime();
				updateDisplay();
				long dt4 = (new Date()).getTime();
				Log.d("jb", "Updating an existing player " + (dt2 - dt) + ":" + (dt3 - dt) + ":" + (dt4 - dt));
				updateRosterFromLineup(true);
			}
		}
	}

	/**
	 * A result starting with "FAILED" shows the error and keeps the screen; any other closes it
	 * with RESULT_OK.
	 */
	public void lineupDataComplete(String xml, int errorCode) {
		// Lineup-data completion callback; it requires the dialog opened by onSync.
		m_dialog.dismiss();
		m_dialog = null;
		if (xml.startsWith("FAILED")) {
			lineupWorker = null;
			// Drops the first eight characters, so a result such as "FAILED: no data" shows "no
			// data".
			showLineupAlert(xml.substring(8));
			return;
		}
		setResult(Activity.RESULT_OK);
		finish();		
	}
	
	/**
	 * Guids beginning with "MLB" go to the MLB sync worker, which takes "HOME" or "VISITOR"; all
	 * others go to the lineup-data worker, which takes a Boolean home flag. The guid must have at
	 * least three characters.
	 */
	protected void onSync() {
		boolean isHome = isHomeSelected();
		
		GameRecord currentGame = DataAccess.getCurrentGame();

		TeamGameRecord team = (isHome == true) ? currentGame.homeTeam : currentGame.visitorTeam;
		String teamGuid = team.teamGuid;
		
		if (teamGuid.substring(0, 3).equals("MLB")) {
			// Opens the retrieving-data spinner that updateMLBComplete later dismisses.
			showProgress();
			syncMLBWorker = new Utility.SyncMLBAsync(this, 0);
			syncMLBWorker.execute(isHomeSelected() ? "HOME" : "VISITOR");
		} else {
	        lineupWorker = new Utility.LineupDataAsync(this, 0);
	        lineupWorker.execute(Boolean.valueOf(isHomeSelected()));
	        // The combining-data dialog is the one lineupDataComplete dismisses.
	        createProgressDialog(getString(R.string.combining_data));			
		}
	}

	protected void checkForEmptyLineup() {
		// Prompts only when the displayed team has no players; currentTeam must already be set.
		if (currentTeam.getLineup().size() == 0) {
			onQuickLineup();
		}
	}
	
	/**
	 * Yes opens QuickRoster for the displayed team with request code 999; No just closes the
	 * prompt.
	 */
	protected void onQuickLineup() {
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.createquicklineup)
        .setMessage(R.string.quicklineupmessage)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// launch quick roster
       		    Intent i = new Intent(Lineup.this, QuickRoster.class);
    		    Bundle b = new Bundle();
    		    b.putString("guid", currentTeam.teamGuid);
    		    i.putExtras(b);
    		    startActivityForResult(i, 999);
            }
        })
        .setNegativeButton(R.string.no, null).show();		
	}
	
	/**
	 * MLB sync callback. A result whose first six characters match "FAILED" in any case is an
	 * error; its text after the first eight characters is shown. Otherwise the proposed lineup is
	 * stored for changeMLBLineup. Both branches post to a handler to show the dialog, then close
	 * the progress dialog and drop the worker. The result must have at least six characters.
	 */
	public void updateMLBComplete(String result, int errorCode, ArrayList<PlayerGameRecord> mlbLineup, boolean pitcherBats) {
		if (result.substring(0, 6).equalsIgnoreCase("FAILED")) {
			mlbResult = result.substring(8);
			mlbFailHandler.sendEmptyMessage(0);
		} else {
			mlbResult = result;
			// switch the players and know who is pitcher in lineup
			m_syncLineup = mlbLineup;
			m_pitcherBats = pitcherBats;
			mlbSuccessHandler.sendEmptyMessage(0);
		}
		m_dialog.dismiss();
		m_dialog = null;
		syncMLBWorker = null;
	}

	//
	// Error Handler
	//
	private Handler mlbFailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showLineupAlert(mlbResult);
		}
	};
	
	/**
	 * Shows the proposed lineup text. OK applies it through changeMLBLineup, and Cancel leaves the
	 * current lineup unchanged.
	 */
	private Handler mlbSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            new AlertDialog.Builder(Lineup.this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(R.string.proposed_lineup)
            .setMessage(mlbResult)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	changeMLBLineup();
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // We don't care
                }
            })
            .show();			
		}
	};
    
	/**
	 * Shared failure dialog for both sync paths: the MLB failure handler and lineupDataComplete.
	 */
	protected void showLineupAlert(String message) {
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.sync_failed)
        .setMessage(message)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// We don't care
            }
        })
        .show();
	}
	
	/**
	 * Used by the Done button when either lineup fails validation.
	 */
	protected void showBatterAlert(String message) {
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.correction_required)
        .setMessage(message)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// We don't care
            }
        })
        .show();
	}
	
    /**
     * This is the menu picked
     */
	private View.OnClickListener leftToolbarButtonListener = new View.OnClickListener() {
		// Toolbar Sync button.
		public void onClick(View v) {
			onSync();
		}
	};
	
    /**
     * This is the menu picked
     */
	private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
		// Toolbar Options button.
		public void onClick(View v) {
			onOptions();
		}
	};

    /**
     * This is the nav bar
     */
	private View.OnClickListener leftNavButtonListener = new View.OnClickListener() {
		// Done button check. First both lineups must be non-empty, then each team must have at
		// least one batter; only then does the screen return RESULT_OK and close.
		public void onClick(View v) {
			// Verify a batting order
        	int homeSize = DataAccess.getCurrentGame().homeTeam.getLineup().size();
        	int visitorSize = DataAccess.getCurrentGame().visitorTeam.getLineup().size();
        	
        	if (homeSize == 0 || visitorSize == 0) {
        		showBatterAlert("Please be sure that there is at least one player in the lineup for both teams and that at least one player from each team is marked as Batting");
        	} else {
        		int homeBatters = DataAccess.getCurrentGame().homeTeam.getBatterCount();
        		int visitorBatters = DataAccess.getCurrentGame().visitorTeam.getBatterCount();
        		
        		if (homeBatters == 0 || visitorBatters == 0) {
        			showBatterAlert("Please be sure that at least one player from each team is marked as Batting");
        		} else {
        			// The result is set before finish() so the caller receives RESULT_OK.
        			setResult(RESULT_OK);
        			finish();
        		}
        	}				
		}
	};
	
	private View.OnClickListener rightNavButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the picker to add a player to the displayed team.
			addPlayer();
		}
	};
	
	private View.OnClickListener groupListener = new View.OnClickListener() {
		// Clicking a radio button checks it before this listener runs, so updateDisplay reads the
		// new selection.
		public void onClick(View view) {
			updateDisplay();
			checkForEmptyLineup();
		}
	};
	

	//
	// Drag and drop
	//	
	private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			// Removing first shifts later items up, and the insert then places the player at index
			// "to" of the shortened list. For example, moving from 2 to 5 in nine rows leaves the
			// player at row 5, and rows 3 to 5 move up one. The batting order is then renumbered.
			PlayerGameRecord o = m_adapter.getItem(from);
			m_adapter.remove(o);
			m_adapter.insert(o, to);
			currentTeam.updateBattingOrder();
		}
	};
	
	private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Unlike the context-menu removal, this only drops the entry from the adapter's list.
			PlayerGameRecord o = m_adapter.getItem(which);
			m_adapter.remove(o);
		}
	};	
	
	/**
	 * Row adapter for a lineup: number, name, position abbreviation, starter label and batting
	 * position. It reuses recycled rows when it can.
	 */
	class RosterAdapter extends ArrayAdapter<PlayerGameRecord> {
		RosterAdapter(ArrayList<PlayerGameRecord> players) {
			super(Lineup.this, R.layout.cell_roster, players);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// A row is inflated only when no recycled view is supplied.
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.cell_roster, parent, false);
			}

			// The starter code shows as blank for 0, "Batting" for 1, "DP" for 2 and "Flex" for
			// any other value.
			PlayerGameRecord player = getItem(position);

			((TextView) row.findViewById(R.id.playerNumber)).setText(player.getPlayerNumberForDisplay());
			((TextView) row.findViewById(R.id.label)).setText("" + player.getPlayerName());
			((TextView) row.findViewById(R.id.fieldPosition)).setText(Baseball.getPositionAbbrev(player.getPlayerPosition()));
			((TextView) row.findViewById(R.id.starter)).setText((player.isStarter == 0 ? "" : (player.isStarter == 1 ? "Batting" : ((player.isStarter == 2 ? "DP" : "Flex")))));
			// Read from currentTeam, which updateDisplay keeps in step with m_adapter; a value of
			// 0 or less shows blank.
			int x = currentTeam.getStartingLineupBattingPositionOfPlayer(player);
			((TextView) row.findViewById(R.id.battingPosition)).setText((x > 0 ? "" + x : ""));

			return row;
		}
	}	
	
	/*
	 * Change the MLB lineup
	 */
    protected void changeMLBLineup() {
		// Applies an accepted MLB lineup. It saves the synced players, arranges batting positions
		// around them, clears every starter flag, marks the synced players as batting, and, when
		// the pitcher does not bat, benches the pitcher but keeps them at field position 1.
		// Clearing must come before marking, or the synced players would lose their flags. For
		// example, ten synced players with pitcherBats false end up as nine batters plus a benched
		// pitcher.
		for (int y = 0; y < m_syncLineup.size(); ++y) {
			PlayerGameRecord p = m_syncLineup.get(y);
			p.flushToDatabase();
		} 	            

		// rearrange the batting positions around the synced lineup
		currentTeam.rearrangeBattingPositions(m_syncLineup, true);

		// reset all the starters and make the new lineup members starters
		for (int y = 0; y < currentTeam.getLineup().size(); ++y) {
			PlayerGameRecord p2 = (PlayerGameRecord) currentTeam.getLineup().get(y);
			p2.isStarter = 0;
		}

		for (int y = 0; y < m_syncLineup.size(); ++y) {
			PlayerGameRecord p = (PlayerGameRecord) m_syncLineup.get(y);
			p.isStarter = 1;
		}
		
		// now set the pitcher if they don't hit
		if (m_pitcherBats == false) {
			for (int y = 0; y < m_syncLineup.size(); ++y) {
				PlayerGameRecord p = (PlayerGameRecord) m_syncLineup.get(y);
				if (p.getPlayerPosition() == 1) { // pitcher
					p.isStarter = 0; // set to bench
					currentTeam.updatePlayerAtFieldPosition(p, 1);
				}
			}
		}
		// Flags the game as having a lineup change, then redraws the list.
		DataAccess.getCurrentGame().setLineupChange(true);
		m_adapter.notifyDataSetChanged();
	}	
    
    /**
     * Indeterminate, non-cancelable spinner used by the MLB sync, both when it starts and when it
     * is reattached.
     */
    private void showProgress() {
		m_dialog = new ProgressDialog(this);
		m_dialog.setMessage(getString(R.string.retrieving_data));
		m_dialog.setIndeterminate(true);
		m_dialog.setCancelable(false);
		m_dialog.show();
    }    
    
    /**
     * if we have a worker, be sure to remove the listener
     */
    @Override
    protected void onDestroy() {
    	// Detaching the listeners keeps workers that finish later from calling into this destroyed
    	// activity; a new instance reattaches them in onCreate.
    	super.onDestroy();

        if (syncMLBWorker != null) syncMLBWorker.setListener(null);
        if (lineupWorker != null) lineupWorker.setListener(null);
        if (httpWorker != null) httpWorker.setListener(null);
    }
    
    @Override
	public Object onRetainNonConfigurationInstance() {
        // Only one worker is kept: the MLB sync worker, else the lineup sync, else the upload.
        if (syncMLBWorker != null) return syncMLBWorker;
        if (lineupWorker != null) return lineupWorker;
        if (httpWorker != null) return httpWorker;
		// With no worker running, null is returned and onCreate skips reattachment.
		return null;
	}	
}
