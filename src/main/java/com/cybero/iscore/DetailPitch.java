/*
 * Shows every event of one recorded update of the current game as a list, lets the scorer correct
 * those events, and writes the result back. onCreate loads the update at index row, and loadData
 * builds two parallel lists: one of display texts and one of event copies, plus placeholder rows
 * for substitution, notes and score adjustment. Tapping a row calls handleEdit, which either shows
 * an in-screen dialog or starts a child view. The answer comes back through onActivityResult, a
 * dialog dismiss listener or the button handlers, and most paths end in setCorrectedEvent, which
 * edits the copied event at currentEventRow. Saving runs doSaveGameTask on a background task,
 * which merges the copies with the stored events, regenerates substitution and location events,
 * applies score offsets through cascadeUpdate and archives stats.
 */
package com.cybero.iscore;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cybero.iscore.data.EventRecord;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.StatsArchiver;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailPitch extends ListActivity {
	GameRecord game = null;
	/**
	 * Holds the UpdateRecord returned by the safe/out or runner views, fetched by key with
	 * Utility.removeStoredObject; its event list supplies fielder text for the corrected event.
	 */
	UpdateRecord currentUpdate = null;
	/**
	 * Index of the row being edited in both pitchTextArray and updatePitchEventArray. handleEdit
	 * sets it before any dialog or child view opens, and setCorrectedEvent and refreshDisplay
	 * later write to that same index, so it must not change while an edit is pending.
	 */
	int currentEventRow = 0;
	int buttonEditType = 0;	// 0=nothing, 1=ball/intentionalBall, 2=strikeLooking/strikeSwinging, 3=visitor/home substitution
	
	// methods and members for editing various pitch-by-pitch events
	
	ArrayList<String> pitchTextArray;
	/**
	 * Parallel to pitchTextArray: entry i is the event shown in list row i. The adapter and click
	 * handlers index one list with the other's position, so every add or insert must touch both
	 * lists at the same index. Entries are copies carrying the stored event's guid, which
	 * doSaveGameTask uses to match them back.
	 */
	ArrayList<EventRecord> updatePitchEventArray;

	/**
	 * Index into the game's update list of the update being shown, taken from the ur_id extra;
	 * many methods also read row-1 for the lineup before this update.
	 */
	protected int row;
	HashMap playerList;
	/**
	 * Per-update player rows: the first index is the update row, the second is 0 for visitor and 1
	 * for home, and each inner entry is a list of guid, lineup position and fielding position,
	 * with the positions as numeric strings.
	 */
	ArrayList<ArrayList<ArrayList>> updateRowPlayerArray;
	
	/**
	 * Courtesy runner pairs parsed from COURTESY events as first:second of battingTeamAction;
	 * doSaveGameTask writes them back as key:value pairs joined by semicolons.
	 */
	HashMap<String, String> courtesyRunners;
	/**
	 * Second halves of those pairs; isCourtesyRunner checks guids against this list, so
	 * substitution text and events skip these players.
	 */
	ArrayList<String> cRunners;
	
	/**
	 * Lineup of the shown update per team, as 0-based batter and fielder slots holding a
	 * PlayerGameRecord or null. loadPositions fills them and a substitution picker result replaces
	 * them; getSubstitutionChangeText and subUpdate compare them with the previous update's
	 * lineup.
	 */
	ArrayList<PlayerGameRecord> editVisitorFielderList;
	ArrayList<PlayerGameRecord> editVisitorBatterList;
	PlayerGameRecord editVisitorDH;
	ArrayList<PlayerGameRecord> editHomeFielderList;
	ArrayList<PlayerGameRecord> editHomeBatterList;
	PlayerGameRecord editHomeDH;
	
	/**
	 * Run changes applied at save, per team: setRun adds to them, the adjust-score dialog assigns
	 * them, and doSaveGameTask passes them to cascadeUpdate and then resets both to zero.
	 */
	int visitorScoreOffset;
	int homeScoreOffset;
	
	// ball/strike location details
	int baseballPos_x = -1;
	/**
	 * A value of -1 in a location field means unknown. loadData and the safe/out result fill these
	 * fields; doSaveGameTask writes a LOC event only when at least one of the four is not -1.
	 */
	int baseballPos_y = -1;
	int ballStrength = -1;
	int ballType = -1;
	
	/**
	 * Saving dialog shown by saveGame; onDestroy dismisses it if it is still showing, since
	 * doSaveGameTask ends with finish.
	 */
	private ProgressDialog m_dialog;
	private DetailPitchAdapter m_adapter;
	private Button saveButton = null;
	
	// runner action dialog used on phones
	private Dialog dialogRunnerAction;
	/**
	 * Built on the phone-only runner dialog in handleEdit; the dismiss listener reads its result
	 * bundle.
	 */
	private RunnerActionView runnerActionView;

    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.detailpitch);
	    
	    Bundle bundle = this.getIntent().getExtras();
	    // Index of the update to show; row 0 gets the starting-lineup layout below.
	    row = bundle.getInt("ur_id");
	    
	    game = DataAccess.getCurrentGame();
	    
	    TextView titleLabel = (TextView)findViewById(R.id.navbar_title);
	    titleLabel.setText(R.string.mm_detail_pitch);
		
		saveButton = (Button)findViewById(R.id.rightbutton);
		saveButton.getBackground().setColorFilter(0xFF62726C, PorterDuff.Mode.MULTIPLY);
		saveButton.setOnClickListener(rightToolbarButtonListener);
		saveButton.setText(R.string.btn_txt_save);
		
		// Start with no location; loadData fills these only if the update has a stored hit
		// location.
		baseballPos_x = -1;
		baseballPos_y = -1;
		ballStrength = -1;
		ballType = -1;
		
	    // Created before the empty check, so the lists exist even on an early return. In that case
	    // no adapter is set and the list stays empty.
	    playerList = new HashMap();
	    updateRowPlayerArray = new ArrayList<ArrayList<ArrayList>>();
	    pitchTextArray = new ArrayList<String>();
	    updatePitchEventArray = new ArrayList<EventRecord>();
	    
	    // no updates, so nothing to show
	    if (game.getUpdateList().size() == 0)
	    	return;
	    
		// Must run before loadData, because both the position lists and the event texts read
		// playerList and updateRowPlayerArray.
		game.getUpdateListPlayers(playerList, updateRowPlayerArray);
	    
	    loadData();
	    
	    // For the first update the built rows are dropped and a single Starting Lineup row
	    // remains, paired with the first event of update 0. CustomClickWatcher opens the lineup
	    // editor for that row instead of calling handleEdit.
	    if (row == 0) {
	    	pitchTextArray.clear();
	    	updatePitchEventArray.clear();
	    	
	    	pitchTextArray.add("Starting Lineup");
	    	updatePitchEventArray.add(game.getUpdateList().get(0).eventList.get(0));
	    }
	    	
		// The adapter wraps pitchTextArray itself, so later changes to that list appear after
		// notifyDataSetChanged.
		m_adapter = new DetailPitchAdapter(this, R.layout.detailpitch_row, pitchTextArray);
		setListAdapter(m_adapter);
	}
	
	/**
	 * Builds the display rows for the update at row in a fixed order: a substitution row at index
	 * 0, then each visible event in stored order, then a NOTE row and a Game Adjustment row, each
	 * added only if the update has no such event yet. It also loads the lineup lists, the courtesy
	 * runners and the stored hit location. onActivityResult relies on index 0 being the
	 * substitution row when it rewrites that entry.
	 */
	protected void loadData() {
		UpdateRecord u = game.getUpdateList().get(row);
		UpdateRecord lastU = null;
		
		if (row > 0)
			lastU = game.getUpdateList().get(row-1);
		
		// find players corresponding to previous and current updates.
		loadPositions();
		courtesyRunners = new HashMap<String, String>();
		cRunners = new ArrayList<String>();
		
		// determine which players are courtesy runners
		
		String[] info;
		EventRecord event;
		
		for (int i = 0; i < u.eventList.size(); i++) {
			event = u.eventList.get(i);
			
			if (event.type.equalsIgnoreCase("COURTESY")) {
				// Only entries with at least two colon parts count; for example, a
				// battingTeamAction of a:b maps a to b and lists b as a courtesy runner.
				info = event.battingTeamAction.split(":");
				
				if (info.length > 1) {
					cRunners.add(info[1]);
					courtesyRunners.put(info[0], info[1]);
				}
			}
		}
		
		// add substitution row
		pitchTextArray.add("Substitution " + getSubstitutionChangeText());
		
		// add dummy event so we can assign the substitution operation to a specific event, if necessary
		EventRecord sub = new EventRecord();
		// Placeholder event, not stored, that gives the substitution row its own entry. This keeps
		// the parallel lists aligned and lets handleEdit open the team choice for that row.
		sub.initWithData("", "", "SUBSTITUTION", "", "");
		updatePitchEventArray.add(sub);
		
		boolean fndNotesEntry = false;
		boolean fndAdjustEntry = false;
		String evText = "";
		
		// Strength and type come from the most recent LOC event seen so far; events before any LOC
		// get -1 for both.
		int pitchStrength = -1;
		int pitchType = -1;
		
		for (int i = 0; i < u.eventList.size(); i++) {
			event = u.eventList.get(i);
			
			// A LOC battingTeamAction reads x:y:strength:type; strength and type are taken from
			// parts 2 and 3 only when there are four or more parts.
			if (event.type.equalsIgnoreCase("LOC")) {
				info = event.battingTeamAction.split(":");
				
				if (info.length > 3) {
					pitchStrength = Integer.parseInt(info[2]);
					pitchType = Integer.parseInt(info[3]);
				}
			}
			
			// Location and substitution events get no row of their own: the location feeds the
			// other events' text, and the substitution row covers lineup changes. At save, the
			// location is written from the location fields, and substitution events can be
			// regenerated.
			if (event.type.equalsIgnoreCase("LOC") || event.type.equalsIgnoreCase("SUB") || event.type.equalsIgnoreCase("SUBDEF") || event.type.equalsIgnoreCase("SUBOFF")) {
				// do not show these
				// substitution codes write event for us
				// location codes should be part of pitch type code (BIP/strikes)
			}
			else {
				// Rows get a copy with the same guid, so edits here leave u.eventList untouched
				// until doSaveGameTask swaps the copies in by guid. Events whose text comes back
				// empty get neither a row nor a copy.
				EventRecord ev2 = new EventRecord();
				evText = game.getPitchByPitchText(row, event, playerList, updateRowPlayerArray, pitchStrength, pitchType);
				
				if (evText.length()>0) {
					pitchTextArray.add(evText);
					
					ev2.initWithData(event.getGuid(), event.getGameUpdateGuid(), event.type, event.battingTeamAction, event.fieldingTeamAction);
					updatePitchEventArray.add(ev2);
				}
			}
			
			// A stored NOTES or ADJUST event already has its own row, so no empty placeholder is
			// added for that type.
			if (event.type.equalsIgnoreCase("NOTES")) {
				fndNotesEntry = true;
			}
			
			if (event.type.equalsIgnoreCase("ADJUST")) {
				fndAdjustEntry = true;
			}
		}
		
		// enable add notes feature on detailpitch screen
		
		if (!fndNotesEntry) {
			// Placeholder with a blank guid and a blank update guid; doSaveGameTask inserts it
			// only if notes text was typed in.
			pitchTextArray.add("NOTE:");
			
			EventRecord ev3 = new EventRecord();
			ev3.initWithData("", "", "NOTES", "", "");
			updatePitchEventArray.add(ev3);
		}
			
		// enable add adjustment to score feature on detailpitch screen
			
		if (!fndAdjustEntry) {
			// Placeholder that opens the score adjustment dialog; what that dialog yields is the
			// pair of score offsets, not an edited event.
			pitchTextArray.add("Game Adjustment:");
			
			EventRecord ev4 = new EventRecord();
			ev4.initWithData("", "", "ADJUST", "", "");
			updatePitchEventArray.add(ev4);
		}
		
		// The hit location string reads x:y or x:y:strength:type; with fewer than two parts the
		// location fields stay at -1. For example, 120:85:2:1 gives x 120, y 85, strength 2 and
		// type 1.
		String hitLocationText = game.getUpdateEventHitLocation(row);
		String[] hitLoc = hitLocationText.split(":");
		
		if (hitLoc.length > 1) {
			this.baseballPos_x = Integer.parseInt(hitLoc[0]);
			this.baseballPos_y = Integer.parseInt(hitLoc[1]);
			
			if (hitLoc.length > 2) {
				ballStrength = Integer.parseInt(hitLoc[2]);
				ballType = Integer.parseInt(hitLoc[3]);
			}
		}
	}
	
	/**
	 * Refills the four edit lineup lists and both DH fields from the stored lineup of the shown
	 * update, discarding any picker edits made so far.
	 */
	public void loadPositions() {
		editVisitorFielderList = new ArrayList<PlayerGameRecord>();
		editVisitorBatterList = new ArrayList<PlayerGameRecord>();
		editHomeFielderList = new ArrayList<PlayerGameRecord>();
		editHomeBatterList = new ArrayList<PlayerGameRecord>();
		
		editVisitorDH = this.getPositionListsForPlayerRow(row, false, editVisitorBatterList, editVisitorFielderList);
		editHomeDH = this.getPositionListsForPlayerRow(row, true, editHomeBatterList, editHomeFielderList);
	}
	
	/**
	 * Fills batterList and fielderList with one team's lineup at update rowCount and returns that
	 * team's DH player, or null. Both lists are first padded with nulls to the team's batter and
	 * fielder counts, then each player entry is placed at 0-based slot position-1. For rowCount -1
	 * it returns at once with both lists left empty, so callers looping over those lists do
	 * nothing for the first update.
	 */
	protected PlayerGameRecord getPositionListsForPlayerRow(int rowCount, boolean isHomeTeam, ArrayList<PlayerGameRecord> batterList, ArrayList<PlayerGameRecord> fielderList) {
		if (rowCount == -1)
			return null;
		
		TeamGameRecord team = null;
		
		PlayerGameRecord dh = null;
		
		if (isHomeTeam)
			team = game.homeTeam;
		else
			team = game.visitorTeam;
		
		int i, lpos, fpos;
		
		// Null padding reserves a slot for every position, so an empty position compares as null
		// instead of shifting later slots.
		for (i = 0; i < team.getBatterCount(); i++)
			batterList.add(null);
		
		for (i = 0; i < team.getFielderCount(); i++)
			fielderList.add(null);
		
			String playerGuid = "";
			PlayerGameRecord player;
			
			try { 
				// Index 1 selects the home team's entries and 0 the visitor's. Any exception, such
				// as a missing row or a non-numeric position, is swallowed and leaves the lists as
				// filled up to that point.
				ArrayList rowPlayerList = this.updateRowPlayerArray.get(rowCount).get((isHomeTeam==true ? 1 : 0));
				ArrayList playerData;
				
				for (i = 0; i < rowPlayerList.size(); i++) {
					playerData = (ArrayList)rowPlayerList.get(i);
					
					if (playerData == null)
						continue;
					
					playerGuid = (String)playerData.get(0);
					player = team.getPlayerByGuid(playerGuid);
					
					if (player != null) {
						// Positions are 1-based, and a position of 0 or beyond the list size is
						// ignored. For example, lineup position 3 and fielding position 6 set
						// batterList index 2 and fielderList index 5.
						lpos = Integer.parseInt((String)playerData.get(1));
						fpos = Integer.parseInt((String)playerData.get(2));
						
						if (lpos > 0 && lpos <= batterList.size())
							batterList.set((lpos-1), player);
						
						if (fpos > 0 && fpos <= fielderList.size())
							fielderList.set((fpos-1), player);
						
						// Fielding position 11 marks the DH; that player also lands in a fielder
						// slot only if the list has at least 11 entries.
						if (fpos == 11)
							dh = player;
					}
				}
			}
			catch(Exception e) {
			}
		
		return dh;
	}
	
	/**
	 * True only for a non-null player whose guid was listed as the second half of a COURTESY pair
	 * in loadData; false before loadData has run.
	 */
	public boolean isCourtesyRunner(PlayerGameRecord player) {
		if (player==null || player==null)
			return false;
			
		if (cRunners == null)
			return false;
			
		return cRunners.contains(player.guid);
	}
	
	/**
	 * Builds the substitution row text by comparing the previous update's lineup (row-1) with the
	 * edit lists, slot by slot and by object identity. Each changed slot adds one phrase: visitors
	 * first, then home, with batting slots before fielding slots. A slot whose new player is a
	 * courtesy runner is skipped. For example, previous batter slot 0 holding A and new B gives "B
	 * in for A", and fielder slot 5 newly filled by C gives "C in as Shortstop". With no changes,
	 * or for row 0, it returns NONE.
	 */
	public String getSubstitutionChangeText() {
		ArrayList visitorFielders = new ArrayList<PlayerGameRecord>();
		ArrayList visitorBatters = new ArrayList<PlayerGameRecord>();
		ArrayList homeFielders = new ArrayList<PlayerGameRecord>();
		ArrayList homeBatters = new ArrayList<PlayerGameRecord>();
		
		int i;
		PlayerGameRecord lastPlayerVDH, lastPlayerHDH;
		String changeText = "NONE";
		PlayerGameRecord newPlayer, lastPlayer;
		
		// The loops below take their length from these previous-update lists and index the edit
		// lists with the same i, so both must match the same team counts.
		lastPlayerVDH = this.getPositionListsForPlayerRow(row-1, false, visitorBatters, visitorFielders);
		lastPlayerHDH = this.getPositionListsForPlayerRow(row-1, true, homeBatters, homeFielders);
		
		// the DH results are not used otherwise
		if (lastPlayerVDH == lastPlayerHDH && lastPlayerVDH != null)
			System.out.println("dummy");
		
		boolean foundSubChange = false;
		changeText = "VISITOR: ";
		
		for (i = 0; i < visitorBatters.size(); i++) {
			newPlayer = this.editVisitorBatterList.get(i);
			
			// Comparison is by reference, so the same player record in a slot counts as no change,
			// and two nulls count as equal.
			if (visitorBatters.get(i) != newPlayer) {
				if (isCourtesyRunner(newPlayer))
					continue;
				
				lastPlayer = (PlayerGameRecord)visitorBatters.get(i);
				
				if (newPlayer == null)
					changeText += lastPlayer.getPlayerNumberName(true) + " out. ";
				else if (lastPlayer == null)
					changeText += newPlayer.getPlayerNumberName(true) + " in. ";
				else
					changeText += newPlayer.getPlayerNumberName(true) + " in for " + lastPlayer.getPlayerNumberName(true) + ". ";
				
				foundSubChange = true;
			}
		}
		
		for (i = 0; i < visitorFielders.size(); i++) {
			newPlayer = this.editVisitorFielderList.get(i);
			
			if (visitorFielders.get(i) != newPlayer) {
				if (isCourtesyRunner(newPlayer))
					continue;
				
				lastPlayer = (PlayerGameRecord)visitorFielders.get(i);
				
				if (newPlayer == null)
					changeText += lastPlayer.getPlayerNumberName(true) + " out as " + this.getFieldingName(i) + ". ";
				else if (lastPlayer == null)
					changeText += newPlayer.getPlayerNumberName(true) + " in as " + this.getFieldingName(i) + ". ";
				else
					changeText += newPlayer.getPlayerNumberName(true) + " in for " + lastPlayer.getPlayerNumberName(true) + " as " + this.getFieldingName(i) + ". ";
				
				foundSubChange = true;
			}
		}
		
		// Home phrases follow the visitor phrases in one string; foundSubChange decides at the end
		// whether this labelled text or NONE is returned.
		changeText += " HOME: ";
	
		// IMPROVE ME: need to also update batter names if visitor and home batters changed.
		for (i = 0; i < homeBatters.size(); i++) {
			newPlayer = this.editHomeBatterList.get(i);
			
			if (homeBatters.get(i) != newPlayer) {
				if (isCourtesyRunner(newPlayer))
					continue;
				
				lastPlayer = (PlayerGameRecord)homeBatters.get(i);
				
				if (newPlayer == null)
					changeText += lastPlayer.getPlayerNumberName(true) + " out. ";
				else if (lastPlayer == null)
					changeText += newPlayer.getPlayerNumberName(true) + " in. ";
				else
					changeText += newPlayer.getPlayerNumberName(true) + " in for " + lastPlayer.getPlayerNumberName(true) + ". ";
				
				foundSubChange = true;
			}
		}
		
		for (i = 0; i < homeFielders.size(); i++) {
			newPlayer = this.editHomeFielderList.get(i);
			
			if (homeFielders.get(i) != newPlayer) {
				if (isCourtesyRunner(newPlayer))
					continue;
				
				lastPlayer = (PlayerGameRecord)homeFielders.get(i);
				
				if (newPlayer == null)
					changeText += lastPlayer.getPlayerNumberName(true) + " out as " + this.getFieldingName(i) + ". ";
				else if (lastPlayer == null)
					changeText += newPlayer.getPlayerNumberName(true) + " in as " + this.getFieldingName(i) + ". ";
				else
					changeText += newPlayer.getPlayerNumberName(true) + " in for " + lastPlayer.getPlayerNumberName(true) + " as " + this.getFieldingName(i) + ". ";
				
				foundSubChange = true;
			}
		}
		
		if (foundSubChange==true)
			return changeText;
		else
			return "NONE";
	}
	
	// row is index into update list.  i is the subrow of which pitch being displayed, and if i is 0, then it is the top row.
	// non-zero rows correspond to an event on a specific pitch.
	
	protected void handleEdit(int i) {
		// Opens the editor for list row i. The category number the game returns for the event
		// chooses the path. Category 0 edits on this screen with a notes, score or two-button
		// dialog while the list is hidden. Categories 1 and 2 open the safe/out view. Categories 3
		// and 4 open the runner action view, as an activity on tablets or as a dialog on phones.
		this.currentUpdate = new UpdateRecord();
		
		this.currentEventRow = i;
		EventRecord ev = updatePitchEventArray.get(i);
		int category = game.getUpdateRecordEventCategory(ev);
		// For category 1 to 4 events, part 0 is read as a lineup position and part 1 as a base; a
		// missing or non-numeric part keeps the defaults set below.
		String[] parts = ev.battingTeamAction.split(":");
		boolean isOut;
		
		// events edited directly on this screen
		if (category == 0) {
			// courtesy runner change, not much we can do here.  just return.
			if (ev.type.equalsIgnoreCase("COURTESY"))
				return;
			
			// F and COURTESY rows return before the list is hidden, so the screen stays as it is.
			if (ev.type.equalsIgnoreCase("F"))
				return;
			
			// The assigned-error view starts here, and the code below still hides the list;
			// onActivityResult shows it again when an assigned error comes back.
			if (ev.type.equalsIgnoreCase("AE"))
				this.getAssignedError();
			
			// show and prepare notes dialog if notes event was clicked
			
			if (ev.type.equalsIgnoreCase("NOTES")) {
				// Shows the stored notes text; onClickSaveNotesButton writes the edited text back
				// into this row's event.
				findViewById(R.id.notesDialog).setVisibility(View.VISIBLE);
				
				EditText notesText = (EditText)findViewById(R.id.notesText);
				notesText.setText(ev.battingTeamAction);
			}
			
			// Fills the dialog with this update's stored scores so the user edits totals;
			// onClickSaveAdjustScoreButton turns them into offsets.
			if (ev.type.equalsIgnoreCase("ADJUST")) {
				UpdateRecord u = game.getUpdateList().get(row);
				
				findViewById(R.id.adjustScoreDialog).setVisibility(View.VISIBLE);
				
				TextView adjustVisitor = (TextView)findViewById(R.id.adjustVisitor);
				adjustVisitor.setText("" + u.visitorScore);
				
				TextView adjustHome = (TextView)findViewById(R.id.adjustHome);
				adjustHome.setText("" + u.homeScore);
				
				// hide save button while the adjust dialog is shown
				saveButton.setVisibility(View.GONE);
			}
			
			// buttonEditType tells the shared left and right buttons what to do. Value 3 sends
			// them to editSubstitution for visitor or home, 1 to ball or intentional ball, and 2
			// to strike looking or swinging.
			if (ev.type.equalsIgnoreCase("SUBSTITUTION") || ev.type.equalsIgnoreCase("SUBOFF") || ev.type.equalsIgnoreCase("SUBDEF")) {
				findViewById(R.id.buttonsDialog).setVisibility(View.VISIBLE);
				Button b1 = (Button)findViewById(R.id.leftButton);
				b1.setText(R.string.visitor);
				
				Button b2 = (Button)findViewById(R.id.rightButton);
				b2.setText(R.string.home);
				
				buttonEditType = 3;
			}
			
			if (ev.type.equalsIgnoreCase("B") || ev.type.equalsIgnoreCase("Bi")) {
				findViewById(R.id.buttonsDialog).setVisibility(View.VISIBLE);
				Button b1 = (Button)findViewById(R.id.leftButton);
				b1.setText(R.string.ball);
				
				Button b2 = (Button)findViewById(R.id.rightButton);
				b2.setText(R.string.intentional_ball);
				
				buttonEditType = 1;
			}
			
			if (ev.type.equalsIgnoreCase("S") || ev.type.equalsIgnoreCase("Sc") || ev.type.equalsIgnoreCase("Ss")) {
				findViewById(R.id.buttonsDialog).setVisibility(View.VISIBLE);
				
				Button b1 = (Button)findViewById(R.id.leftButton);
				b1.setText(R.string.looking);
				
				Button b2 = (Button)findViewById(R.id.rightButton);
				b2.setText(R.string.swinging);
				
				buttonEditType = 2;
			}
			
			// this section will hide the list of plays in favor of editing this particular play
			
			getListView().setVisibility(View.GONE);
		}
		
		if (category == 1 || category == 2) {
			Bundle data = new Bundle();
			setBundleBaseState(data, this.currentUpdate);
			
			// Category 2 opens the view in out mode and category 1 in safe mode.
			isOut = category != 1;
			
			data.putBoolean("isOut", isOut);
			data.putBoolean("isStrikeout", false);
			data.putBoolean("isQuickPlay", false);
			
			int onTarget = 1;
			try		{ onTarget = Integer.parseInt(parts[1]); }
			catch(Exception e) {}
			
			// The target base becomes a one-bit mask: base 1 gives 1, base 2 gives 2, and base 3
			// gives 4.
			data.putInt("allowedTargetBase", (int)Math.round(Math.pow(2, onTarget-1)));
			data.putInt("ballPositionX", this.baseballPos_x);
			data.putInt("ballPositionY", this.baseballPos_y);
			data.putInt("hitStrenth", this.ballStrength);
			data.putInt("hitType", this.ballType);
			data.putBoolean("editMode", true);
			
			if (Utility.isTablet()) {
				Intent intent = new Intent(this, SafeOutView_HD.class);
		    	intent.putExtras(data);
		    	startActivityForResult(intent, AppDelegate.ACTIVITY_SAFE_OUT_VIEW);
			}
			else {
				Intent intent = new Intent(this, SafeOutView.class);
				intent.putExtras(data);
		    	startActivityForResult(intent, AppDelegate.ACTIVITY_SAFE_OUT_VIEW);
			}
		}
		
		if (category == 3 || category == 4) {
			Bundle data = new Bundle();
			setBundleBaseState(data, this.currentUpdate);
			
			// The previous update tells which half inning was batting, since the runner looked up
			// below belongs to that half.
			UpdateRecord lastU = game.getUpdateList().get(row-1);
			
			int batterRow = 0;
			try		{ batterRow = Integer.parseInt(parts[0]); }
			catch(Exception e) {}
			
			int onBase = 0;
			try		{ onBase = Integer.parseInt(parts[1]); }
			catch(Exception e) {}
			
			// Elements 2 and 5 of the returned array go into the prompt side by side as the
			// runner's label.
			String[] playerMetaInfo = game.getPlayerAtBattingPosition(batterRow, lastU.getTopInning(), row, playerList, updateRowPlayerArray);
			
			data.putString("msg", "What happened to the runner, " + playerMetaInfo[2] + " " + playerMetaInfo[5] + "?");
			data.putString("playerName", "");
			// Category 3 suggests status 1 and category 4 suggests status 0.
			data.putInt("suggestedStatus", (category==3 ? 1 : 0));
			
			// base is 0-based, and availableBases is a one-bit mask of the runner's base: a runner
			// on base 2 gives base 1 and mask 2. With the default of 0, pow gives 0.5 and the int
			// cast gives a mask of 0.
			data.putInt("base", onBase-1);
			data.putInt("suggestedAdvance", 1);
			data.putInt("lineupPos", batterRow);
			data.putBoolean("batterInitiated", false);
			data.putInt("availableBases", (int)Math.pow(2, onBase-1));
			data.putBoolean("locked", true);
			data.putBoolean("pinchRunnerHidden", true);
			
			if (Utility.isTablet()) {
				Intent intent = new Intent(this, RunnerActionView_HD.class);
		    	intent.putExtras(data);
		    	startActivityForResult(intent, AppDelegate.ACTIVITY_RUNNER_ACTION_VIEW);
			}
			else {
				// run the runner action as a dialog on phones
				try { 
					// Removing the old dialog first makes showDialog call onCreateDialog again, so
					// dialogRunnerAction points to a fresh dialog before the listener and view are
					// attached.
					this.removeDialog(R.id.dialogRunnerAction);
				}
				catch(Exception e) {}
				showDialog(R.id.dialogRunnerAction);

				// On dismiss, the view's result bundle, if there is one, goes through the same
				// handler a tablet result uses; a null bundle changes nothing.
				dialogRunnerAction.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Bundle extras = runnerActionView.getResultBundle();
				    	
				    	if (extras != null)
				    		handleRunnerActionUpdate(extras);
					}
				});
				
				runnerActionView = new RunnerActionView(dialogRunnerAction, data);
			}
			
		}
	}
	
	/**
	 * Builds the phone runner dialog as a translucent screen with no title bar and keeps it in
	 * dialogRunnerAction for handleEdit to wire up; any other id gives null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case R.id.dialogRunnerAction:
				dialogRunnerAction = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				dialogRunnerAction.setContentView(R.layout.runner_action);
				return dialogRunnerAction;
			default:
				return null;
		}
	}
	
	/**
	 * Packs the count, score, inning half, handedness, runners and current location fields into
	 * data. It also stores u itself under a key via Utility.storeObject so the child view can
	 * fetch it. handleEdit passes currentUpdate, which it has just replaced with a new
	 * UpdateRecord.
	 */
	private void setBundleBaseState(Bundle data, UpdateRecord u) {
		// initialize pitcher state
		data.putInt("inning", u.getInning());
		data.putInt("balls", u.getBalls());
		data.putInt("strikes", u.getStrikes());
		data.putInt("outs", u.getOuts());
		data.putInt("homeScore", u.homeScore);
		data.putInt("visitorScore", u.visitorScore);
		// topInning is true when the update's getTopInning value is 0, matching setRun, which
		// treats 0 as the visitors batting.
		data.putBoolean("topInning", (u.getTopInning() == 0));
		data.putInt("batterHandedness", u.batterHandedness);
		data.putInt("pitcherHandedness", u.pitcherHandedness);
		// onBase0 carries the value of getHomeLineupPositionAtBat; onBase1 to onBase3 carry the
		// lineup positions on first, second and third.
		data.putInt("onBase0", u.getHomeLineupPositionAtBat());
		data.putInt("onBase1", u.getLineupPosOnFirst());
		data.putInt("onBase2", u.getLineupPosOnSecond());
		data.putInt("onBase3", u.getLineupPosOnThird());
		data.putInt("currentPitchSpeedIndex", ballStrength);
		data.putInt("currentPitchTypeIndex", ballType);
		data.putInt("storedPitchX", baseballPos_x);
		data.putInt("storedPitchY", baseballPos_y);
		
		data.putString("updateRecordKey", Utility.storeObject(u));
	}
	
	/**
	 * Opens the safe/out view with only the getAssignedError flag set; the answer returns through
	 * onActivityResult.
	 */
	public void getAssignedError() {
		Bundle data = new Bundle();
		data.putBoolean("getAssignedError", true);
		
		if (Utility.isTablet()) {
			Intent intent = new Intent(this, SafeOutView.class);
	    	intent.putExtras(data);
	    	startActivityForResult(intent, AppDelegate.ACTIVITY_SAFE_OUT_VIEW);
		}
		else {
			Intent intent = new Intent(this, SafeOutView.class);
	    	intent.putExtras(data);
	    	startActivityForResult(intent, AppDelegate.ACTIVITY_SAFE_OUT_VIEW);
		}
	}
	
	/**
	 * Saves the typed text as the NOTES event's battingTeamAction through
	 * setCorrectedBattingEvent, which also refreshes the row text.
	 */
	public void onClickSaveNotesButton(View view) {
		EditText notesText = (EditText)findViewById(R.id.notesText);
		String notes = notesText.getText().toString();
		
		this.setCorrectedBattingEvent("NOTES", notes);
		
		findViewById(R.id.notesDialog).setVisibility(View.GONE);
		getListView().setVisibility(View.VISIBLE);
	}
	
	public void onClickCancelNotesButton(View view) {
		findViewById(R.id.notesDialog).setVisibility(View.GONE);
		getListView().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Turns the typed totals into offsets against the stored scores: a stored visitor score of 3
	 * and a typed 5 give a visitor offset of +2. Non-numeric input returns at once and leaves the
	 * dialog open. The offsets are assigned outright, replacing any change setRun made earlier in
	 * this session.
	 */
	public void onClickSaveAdjustScoreButton(View view) {
		UpdateRecord u = game.getUpdateList().get(row);
		
		int newVScore;
		int newHScore;
		
		try {
			newVScore = Integer.parseInt(((TextView)findViewById(R.id.adjustVisitor)).getText().toString());
			newHScore = Integer.parseInt(((TextView)findViewById(R.id.adjustHome)).getText().toString());
		}
		catch(Exception e) {
			return;
		}
		
		this.visitorScoreOffset = newVScore - u.visitorScore;
		this.homeScoreOffset = newHScore - u.homeScore;
		
		findViewById(R.id.adjustScoreDialog).setVisibility(View.GONE);
		getListView().setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
	}
	
	public void onClickCancelAdjustScoreButton(View view) {
		findViewById(R.id.adjustScoreDialog).setVisibility(View.GONE);
		getListView().setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Left button: plain ball, strike looking, or the visitor substitution picker, depending on
	 * buttonEditType.
	 */
	public void onClickLeftButton(View view) {
		// ball
		if (buttonEditType == 1)
			this.setCorrectedEvent("B", "");
		
		// strike Looking
		if (buttonEditType == 2)
			this.setCorrectedEvent("Sc", "");
		
		// visitor substitution
		if (buttonEditType == 3)
			editSubstitution(0);
		
		findViewById(R.id.buttonsDialog).setVisibility(View.GONE);
		getListView().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Right button: intentional ball, strike swinging, or the home substitution picker.
	 */
	public void onClickRightButton(View view) {
		// intentional ball
		if (buttonEditType == 1)
			this.setCorrectedEvent("Bi", "");
		
		// strike Swinging
		if (buttonEditType == 2)
			this.setCorrectedEvent("Ss", "");
		
		// home substitution
		if (buttonEditType == 3)
			editSubstitution(1);
		
		findViewById(R.id.buttonsDialog).setVisibility(View.GONE);
		getListView().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Adds runOffset to the batting team's score offset. The batting team comes from the previous
	 * update's getTopInning value: 0 means visitors, anything else means home. For row 0 there is
	 * no previous update, so the visitors get the change.
	 */
	public void setRun(int runOffset) {
		UpdateRecord u = game.getUpdateList().get(row);
		UpdateRecord lastU = null;
		
		if (row > 0)
			lastU = game.getUpdateList().get(row-1);
		
		int top = 0;
		
		if (lastU != null)
			top = lastU.getTopInning();
		
		if (top == 0)
			visitorScoreOffset += runOffset;
		else
			homeScoreOffset += runOffset;
	}
	
	/**
	 * Rewrites the event at currentEventRow with newType and fielderText, then redraws that row.
	 * 1BWE and 2BWE instead split the play into the hit itself and a new SE event for the extra
	 * base, inserted right after it in both parallel lists.
	 */
	public void setCorrectedEvent(String newType, String fielderText) {
		EventRecord e = updatePitchEventArray.get(currentEventRow);
		String[] parts;
		
		// Batting text part 0 is kept. For part 0 of 4, the hit becomes 4:1 and the new SE event
		// 4:2 with the fielder text. The guid NEW tells doSaveGameTask to insert it as a new
		// record.
		if (newType.equalsIgnoreCase("1BWE")) {
			parts = e.battingTeamAction.split(":");
			
			e.type = "1B";
			e.battingTeamAction = parts[0] + ":1";
			e.fieldingTeamAction = "";
			
			EventRecord newE = new EventRecord();
			newE.initWithData("NEW", "", "SE", parts[0]+":2", fielderText);
			
			// Inserting into both lists at currentEventRow+1 keeps the adapter's position-to-event
			// pairing intact.
			updatePitchEventArray.add(currentEventRow+1, newE);
			
			// add new text row
			String newEventRowText = game.getPitchByPitchText(row, updatePitchEventArray.get(currentEventRow+1), playerList, updateRowPlayerArray);
			pitchTextArray.add(currentEventRow+1, newEventRowText);
			
			refreshDisplay();
			return;
		}
		
		if (newType.equalsIgnoreCase("2BWE")) {
			parts = e.battingTeamAction.split(":");
			
			e.type = "2B";
			e.battingTeamAction = parts[0] + ":2";
			e.fieldingTeamAction = "";
			
			EventRecord newE = new EventRecord();
			newE.initWithData("NEW", "", "SE", parts[0]+":3", fielderText);
			
			updatePitchEventArray.add(currentEventRow+1, newE);
			
			// add new text row
			String newEventRowText = game.getPitchByPitchText(row, updatePitchEventArray.get(currentEventRow+1), playerList, updateRowPlayerArray);
			pitchTextArray.add(currentEventRow+1, newEventRowText);
			
			refreshDisplay();
			return;
		}
		
		// Changing an event to NOTSCORED takes one run off the batting team's offset, and changing
		// it away gives the run back. Setting the same type again changes nothing.
		if (newType.equalsIgnoreCase("NOTSCORED") && e.type.equalsIgnoreCase("NOTSCORED") == false) {
			this.setRun(-1);
		}
		
		if (newType.equalsIgnoreCase("NOTSCORED") == false && e.type.equalsIgnoreCase("NOTSCORED")) {
			this.setRun(1);
		}
		
		e.type = newType;
		e.fieldingTeamAction = fielderText;
		
		refreshDisplay();
	}
	
	/**
	 * Replaces the type and batting text of the event at currentEventRow, as used for notes, then
	 * redraws.
	 */
	public void setCorrectedBattingEvent(String newType, String battingText) {
		EventRecord e = updatePitchEventArray.get(currentEventRow);
		e.type = newType;
		e.battingTeamAction = battingText;
		
		refreshDisplay();
	}
	
	/**
	 * Hides all in-screen dialogs, shows the list again and rebuilds the edited row's text from
	 * its event. Row 0 is the substitution or starting-lineup row, whose text is not built from
	 * its event, so it is left alone here.
	 */
	public void refreshDisplay() {
		findViewById(R.id.notesDialog).setVisibility(View.GONE);
		findViewById(R.id.buttonsDialog).setVisibility(View.GONE);
		findViewById(R.id.adjustScoreDialog).setVisibility(View.GONE);
		getListView().setVisibility(View.VISIBLE);
		
		if (currentEventRow > 0) {
			String newEventRowText = game.getPitchByPitchText(row, updatePitchEventArray.get(currentEventRow), playerList, updateRowPlayerArray);
			pitchTextArray.set(currentEventRow, newEventRowText);
			
			m_adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Starts the substitution picker for team 1 (home) or otherwise the visitors. It passes copies
	 * of that team's edit lists, its lineup and its DH through Utility's stored-object keys. The
	 * chosen lists come back in onActivityResult and replace the edit lists.
	 */
	public void editSubstitution(int team) {
		ArrayList batterList = new ArrayList<String>();
		ArrayList fielderList = new ArrayList<String>();
		TeamGameRecord t = DataAccess.getCurrentGame().visitorTeam;
		
		if (team == 1) {
			t = DataAccess.getCurrentGame().homeTeam;
			batterList.addAll(editHomeBatterList);
			fielderList.addAll(editHomeFielderList);
		}
		else {
			batterList.addAll(editVisitorBatterList);
			fielderList.addAll(editVisitorFielderList);
		}
		
		Bundle data = new Bundle();
		data.putString("teamLineupKey", Utility.storeObject(t.getLineup()));
		data.putString("batterListKey", Utility.storeObject(batterList));
		data.putString("fielderListKey", Utility.storeObject(fielderList));
			
		data.putInt("battingPosition", 0);
		data.putInt("fieldingPosition", 1);
		// Mode is 1 when the team does not have all players batting, otherwise 0.
		data.putInt("mode", t.allPlayersBatting() == false ? 1 : 0);
		
		PlayerGameRecord dh = editVisitorDH;
		
		if (team == 1)
			dh = editHomeDH;
		
		data.putString("dhPlayerKey", Utility.storeObject(dh));
		
		data.putBoolean("isHomeTeam", team==1 ? true : false);
    	
		Intent intent = new Intent(this, PlayerSubPickerView.class);
    	intent.putExtras(data);
    	startActivityForResult(intent, AppDelegate.ACTIVITY_PLAYER_SUB_PICKER_VIEW);
	}
	
    /**
     * Applies a runner result. PB and WP get fielder text 2 and 1, the catcher and pitcher numbers
     * used by getFieldingName. PINCH changes nothing. Any other code takes its fielder text from
     * the last event of the returned update, and is skipped if no update came back.
     */
    protected void handleRunnerActionUpdate(Bundle extras) {
    	currentUpdate = (UpdateRecord)Utility.removeStoredObject(extras.getString("currentUpdateKey"));
    	
    	if (extras.getString("playCode").equalsIgnoreCase("PB")) {
    		setCorrectedEvent(extras.getString("playCode"), "2");
    	}
    	else if (extras.getString("playCode").equalsIgnoreCase("WP")) {
    		setCorrectedEvent(extras.getString("playCode"), "1");
    	}
    	else if (extras.getString("playCode").equalsIgnoreCase("PINCH")) {
	    		
    	}
    	else {
    		// grab any fielding text if it is available
    		if (currentUpdate != null) {
    			String fieldingText = "";
    			
    			if (currentUpdate.eventList.size() > 0)
    				fieldingText = currentUpdate.eventList.get(currentUpdate.eventList.size()-1).fieldingTeamAction;
    			
	    		setCorrectedEvent(extras.getString("playCode"), fieldingText);
    		}
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The lineup branch tidies the game's lineup whatever the result; the other branches act
	    // only on RESULT_OK.
	    if (requestCode == AppDelegate.ACTIVITY_LINEUP) {
			DataAccess.getCurrentGame().removeDuplicateFielders();
			DataAccess.getCurrentGame().getNewestLineupUpdate();
    	}
	    
	    if (requestCode == AppDelegate.ACTIVITY_RUNNER_ACTION_VIEW) {
	        if (resultCode == RESULT_OK) {
	        	// retrieve updated argument bundle
	        	Bundle extras = data.getExtras();
	        	
	        	handleRunnerActionUpdate(extras);
	        }
	    }
	    
	    if (requestCode == AppDelegate.ACTIVITY_SAFE_OUT_VIEW) {
	        if (resultCode == RESULT_OK) {
	        	// retrieve updated argument bundle
	        	Bundle extras = data.getExtras();
	        	
	        	// The returned update is fetched by its key and removed from Utility's store.
	        	currentUpdate = (UpdateRecord)Utility.removeStoredObject(extras.getString("currentUpdateKey"));
	        	
        		// handle assigned error (special case)
        		if (extras.getBoolean("assignedError")) {
        			// An assigned error takes its fielder text from the first event of the
        			// returned update.
        			getListView().setVisibility(View.VISIBLE);
        			
        			// IMPROVE ME: capture fielder here
        			
        			this.setCorrectedEvent("AE", currentUpdate.eventList.get(0).fieldingTeamAction);
        		}
        		else {
	            	String fielderText = "";
	            	
	            	UpdateRecord u = currentUpdate;
	            	int i;
	            	EventRecord ev;
	            	
	            	// The first LOC event of the returned update replaces the location fields,
	            	// read as x:y with an optional strength:type, so the location written at save
	            	// matches this edit.
	            	for (i = 0; i < u.eventList.size(); i++) {
	            		ev = u.eventList.get(i);
	            		
	            		if (ev.type.equalsIgnoreCase("LOC")) {
	            			String parts[] = ev.battingTeamAction.split(":");
	            			
	            			// LOC code has coordinates of base baseball stadium view
	            			if (parts.length > 0) {
	            				baseballPos_x = Integer.parseInt(parts[0]);
	            				baseballPos_y = Integer.parseInt(parts[1]);
	            			}
	            			
	            			if (parts.length > 2) {
	            				ballStrength = Integer.parseInt(parts[2]);
	            				ballType = Integer.parseInt(parts[3]);
	            			}
	            			
	            			break;
	            		}
	            	}
	            	
	            	// An out calls setCorrectedEvent here with no fielder text and then again
	            	// below; the later call sets the fielder text that remains.
	            	boolean isOut = extras.getBoolean("isOut");
	            	
		    		if (isOut) {
		    			setCorrectedEvent(extras.getString("playCode"), "");
		    		}
		    		
		    		if (extras.getBoolean("doWalk")) {
		    			setCorrectedEvent(extras.getString("playCode"), "");
		    		}
		    		else {
		    			// catch odd case of strikeout dropped third strike with runner in motion
		    			if (extras.getString("playCode").equalsIgnoreCase("DRTS")) {
		    				// DRTS gets fielder text 2, the catcher position number.
		    				setCorrectedEvent(extras.getString("playCode"), "2");
		    			}
		    			else {
		    				// take the fielder from the last event, if any
		    				fielderText = "";
		    		    	
	    		    		// Any other play takes the fielder text from the last returned event,
	    		    		// or none if the update came back empty.
	    		    		if (currentUpdate.eventList.size() > 0)
	    		    			fielderText = currentUpdate.eventList.get(currentUpdate.eventList.size()-1).fieldingTeamAction;
		    		    	
		    				setCorrectedEvent(extras.getString("playCode"), fielderText);
		    			}
		    		}
	        	}
	        }
	    }
	    
	    if (requestCode == AppDelegate.ACTIVITY_PLAYER_SUB_PICKER_VIEW) {
	        if (resultCode == RESULT_OK) {
	        	// retrieve updated argument bundle
	        	Bundle extras = data.getExtras();
	        	
	        	// The picker's lists replace the edit lists for the chosen team, and the
	        	// substitution row at index 0 is rebuilt from the new comparison.
	        	if (extras.getBoolean("isHomeTeam")) {
	        		editHomeBatterList = (ArrayList)Utility.removeStoredObject(extras.getString("batterListKey"));
	        		editHomeFielderList = (ArrayList)Utility.removeStoredObject(extras.getString("fielderListKey"));
	        	}
	        	else {
	        		editVisitorBatterList = (ArrayList)Utility.removeStoredObject(extras.getString("batterListKey"));
	        		editVisitorFielderList = (ArrayList)Utility.removeStoredObject(extras.getString("fielderListKey"));
	        	}
	        	
	        	// update substitution line on main list on specific event for first row..
	        	
	        	pitchTextArray.set(0, "Substitution " + getSubstitutionChangeText());
	        	
				m_adapter.notifyDataSetChanged();
				
				refreshDisplay();
			}
	    }
	}
	
	private void showProgress() {
		m_dialog = new ProgressDialog(this);
		m_dialog.setMessage(getString(R.string.saving));
		m_dialog.setIndeterminate(true);
		m_dialog.setCancelable(false);
		m_dialog.show();
	}
	
	private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
		@Override
    	public void onClick(View v) {
    		saveGame();
		}
	};
	
    /**
     * Draws each row from pitchTextArray and pairs it with the event at the same index in
     * updatePitchEventArray to decide whether the edit button shows.
     */
    private class DetailPitchAdapter extends ArrayAdapter<String> {

        private ArrayList<String> items;

        public DetailPitchAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.detailpitch_row, parent, false);
                }
                
                String pitchText = items.get(position);
                
                TextView textView = (TextView)v.findViewById(R.id.cell_text);
                textView.setText(pitchText);
                
                Button editButton = (Button)v.findViewById(R.id.editButton);
                EventRecord e = updatePitchEventArray.get(position);
                
                // These event types have no editor, so their edit button is hidden but keeps its
                // space in the row.
                if (e.type.equalsIgnoreCase("F") || e.type.equalsIgnoreCase("GE") || e.type.equalsIgnoreCase("PINCH") || e.type.equalsIgnoreCase("COURTESY") || e.type.equalsIgnoreCase("TIEBREAKER"))
                	editButton.setVisibility(View.INVISIBLE);
                else
                	editButton.setVisibility(View.VISIBLE);
                
                // A new listener each time binds the button to this position, because recycled row
                // views are reused for other positions.
                editButton.setOnClickListener(new CustomClickWatcher(position));
                
                return v;
        }
    }
    
    // Special methods to manage editing of updates
    
    public String getFieldingName(int index) {
    	// Maps a 0-based fielder slot to a position name: index 0 is Pitcher, 5 is Shortstop and 9
    	// is Other Fielder; any index below 0 or above 9 gives ?.
    	int posNum = index+1;
    	
    	if (posNum == 0) {
    		return "?";
    	}
    	
    	if (posNum == 1) {
    		return "Pitcher";
    	}
    	
    	if (posNum == 2) {
    		return "Catcher";
    	}
    	
    	if (posNum == 3) {
    		return "First Baseman";
    	}
    	
    	if (posNum == 4) {
    		return "Second Baseman";
    	}
    	
    	if (posNum == 5) {
    		return "Third Baseman";
    	}
    	
    	if (posNum == 6) {
    		return "Shortstop";
    	}
    	
    	if (posNum == 7) {
    		return "Left Fielder";
    	}
    	
    	if (posNum == 8) {
    		return "Center Fielder";
    	}
    	
    	if (posNum == 9) {
    		return "Right Fielder";
    	}
    	
    	if (posNum == 10) {
    		return "Other Fielder";
    	}
    	
    	return "?";
    }
    
    /**
     * Writes the edited update back and closes the screen. It regenerates substitution events when
     * needed and rebuilds the event list from the stored events, swapping in edited copies by
     * guid. It then puts a LOC event first if a location is known and inserts new SE and notes
     * events. Finally it flushes the update, cascades score offsets from this row on, archives
     * stats and finishes with RESULT_OK, all on the CreateSaveGameTask background thread.
     */
    protected void doSaveGameTask() {
    	UpdateRecord u = game.getUpdateList().get(row);
    	
    	ArrayList<EventRecord> bEvents = new ArrayList<EventRecord>();
    	
    	// subUpdate runs only after the first update, since it compares against row-1. When it
    	// returns true, the stored SUB events are deleted, and its new SUBOFF and SUBDEF events,
    	// already inserted and added to bEvents, take their place.
    	boolean needSubUpdate = false;
    	
    	if (row > 0)
    		needSubUpdate = subUpdate(bEvents, u.getGuid());
    	
    	// create string representation of courtesy runners.
    	String runners = "";
    	
    	// HashMap iteration order is unspecified, so the pair order in this string can differ
    	// between saves.
    	if (courtesyRunners != null) {
	    	for (String key : courtesyRunners.keySet()) {
	    	    String value = courtesyRunners.get(key);
	    	    
	    	    if (runners.length() > 0)
	    	    	runners += ";";
	    	    
	    	    runners += key + ":" + value;
	    	}
    	}
    	
    	u.setCourtesyRunners(runners);
    	
    	for (int i = 0; i < u.eventList.size(); i++) {
    		EventRecord origEvent = u.eventList.get(i);
    		
    		if (needSubUpdate && (origEvent.type.equalsIgnoreCase("SUB") || origEvent.type.equalsIgnoreCase("SUBOFF") || origEvent.type.equalsIgnoreCase("SUBDEF")))
    		{
    			// do not write out SUB, SUBDEF or SUBOFF - they were re-generated from scratch by the subUpdate function.
    			
    			origEvent.deleteFromDatabase();
    			
    			continue;
    		}
    		
    		boolean fnd = false;
    		
    		EventRecord unchangedEvent = null;
    		
        	// A copy with the same guid stands in for the stored event and carries any edit made
        	// on this screen.
        	for (int j = 0; j < this.updatePitchEventArray.size(); j++) {
        		unchangedEvent = updatePitchEventArray.get(j);
        		
        		if (origEvent.getGuid().equals(unchangedEvent.getGuid())) {
        			fnd = true;
        			break;
        		}
        	}
        	
        	if (fnd == true)
        		bEvents.add(unchangedEvent);
        	else {
        		// Stored events without a copy are kept as they are, except LOC events, which the
        		// location step below replaces.
        		if (origEvent.type.equalsIgnoreCase("LOC") == false)
        			bEvents.add(origEvent);
        	}
    	}
    	
    	// The location string is x:y:strength:type from the fields, for example 120:85:2:1. An
    	// existing leading LOC event is updated in place; otherwise a new one is inserted. Either
    	// way it goes to the front of the list.
    	if (baseballPos_x != -1 || baseballPos_y != -1 || ballStrength != -1 || ballType != -1) {
			EventRecord event;
			
    		// generate (write to database) a location code event record
			
			int statusIndex = ballStrength;
			int typeIndex = ballType;
			
			if (u.eventList.size()>0 && u.eventList.get(0).type.equalsIgnoreCase("LOC")) {
				event = u.eventList.get(0);
				event.battingTeamAction = baseballPos_x + ":" + baseballPos_y + ":" + statusIndex + ":" + typeIndex;
			}
			else {
				event = new EventRecord();
				event.initWithData("", u.getGuid(), "LOC", baseballPos_x + ":" + baseballPos_y + ":" + statusIndex + ":" + typeIndex, "");
				event.insertIntoDatabase();
			}
				
			bEvents.add(0, event);
    	}
    	
    	// now, merge in new events that were created locally, but are not yet in database
    	
    	for (int i = 0; i < this.updatePitchEventArray.size(); i++) {
    		EventRecord ev = this.updatePitchEventArray.get(i);
    		
    		// NEW marks the SE events made by setCorrectedEvent's hit splits. For each one, the
    		// first HLD event in the list is removed before the new event is inserted and
    		// appended.
    		if (ev.getGuid().equalsIgnoreCase("NEW")) {
    			// remove previously held HLD event.
    			
    			for (int j = 0; j < bEvents.size(); j++) {
    				if (bEvents.get(j).type.equalsIgnoreCase("HLD")) {
    					bEvents.remove(j);
    					break;
    				}
    			}
    			
    			// Clearing the guid and attaching the update guid before insertIntoDatabase stores
    			// the event as a fresh record of this update.
    			ev.setGuidNull();
    			ev.setGameUpdateGuid(u.getGuid());
    			ev.insertIntoDatabase();
    			
    			bEvents.add(ev);
    		}
    	}
    	
    	for (int i = 0; i < this.updatePitchEventArray.size(); i++) {
    		EventRecord ev = this.updatePitchEventArray.get(i);
    		
    		// A notes placeholder has no update guid and is inserted only when text was typed, so
    		// an untouched NOTE row adds nothing. A stored notes event keeps its update guid and
    		// was handled by the guid match above.
    		if (ev.type.equalsIgnoreCase("NOTES")) {
    			if ((ev.getGameUpdateGuid() == null || ev.getGameUpdateGuid().length()==0) && ev.battingTeamAction.length() > 0) {
	    			ev.setGameUpdateGuid(u.getGuid());
	    			ev.insertIntoDatabase();
	    			bEvents.add(ev);
    			}
    		}
    	}
    	
    	// The update's list is replaced by the merged list, in merged order, before flushing.
    	u.eventList.clear();
    	
    	for (int i = 0; i < bEvents.size(); i++)
    		u.eventList.add(bEvents.get(i));
    	
    	u.flushToDatabase();
    	
    	bEvents.clear();
    	
		// The offsets are reset after cascading, so a later save in the same session does not
		// apply them again.
		game.cascadeUpdate(row, this.visitorScoreOffset, this.homeScoreOffset);
		
		visitorScoreOffset = 0;
		homeScoreOffset = 0;
    	
    	StatsArchiver sa = new StatsArchiver();
    	sa.archiveGame(game, true);
    	
    	setResult(RESULT_OK);
    	finish();
    }
    
    private class CreateSaveGameTask extends AsyncTask<String, Void, Boolean> {
    	@Override
    	protected Boolean doInBackground(final String... args) {
    		doSaveGameTask();
    		return true;
    	}
    }        
    
    /**
     * Dismisses the progress dialog left showing when the save called finish.
     */
    @Override
    protected void onDestroy() {
    	if (m_dialog != null && m_dialog.isShowing())
    		m_dialog.dismiss();
    	super.onDestroy();
    }
    
    public void saveGame() {
    	showProgress();
        
       	// doInBackground ignores the argument string.
       	new CreateSaveGameTask().execute("iscoresports");
    }
    
	/**
	 * Builds SUBOFF and SUBDEF events from lineup changes between the previous update (row-1) and
	 * the edit lists, inserts them and adds them to bEvents. It returns whether the stored
	 * substitution events must be rebuilt. Each slot is encoded as guid:position with a 1-based
	 * position, or :position when emptied, and entries are joined by commas; the DH uses position
	 * 11. Slots whose edited player is a courtesy runner are skipped.
	 */
	public boolean subUpdate(ArrayList<EventRecord> bEvents, String parentUpdateGuid) {
		boolean foundSubUpdate = false;
		
		ArrayList oldVisitorFielders = new ArrayList<PlayerGameRecord>();
		ArrayList oldVisitorBatters = new ArrayList<PlayerGameRecord>();
		ArrayList oldHomeFielders = new ArrayList<PlayerGameRecord>();
		ArrayList oldHomeBatters = new ArrayList<PlayerGameRecord>();
		
		int i;
		PlayerGameRecord oldPlayerVDH, oldPlayerHDH, newPlayerVDH, newPlayerHDH;
		PlayerGameRecord newPlayer;
		
		oldPlayerVDH = this.getPositionListsForPlayerRow(row-1, false, oldVisitorBatters, oldVisitorFielders);
		oldPlayerHDH = this.getPositionListsForPlayerRow(row-1, true, oldHomeBatters, oldHomeFielders);
		
		ArrayList newVisitorFielders = new ArrayList<PlayerGameRecord>();
		ArrayList newVisitorBatters = new ArrayList<PlayerGameRecord>();
		ArrayList newHomeFielders = new ArrayList<PlayerGameRecord>();
		ArrayList newHomeBatters = new ArrayList<PlayerGameRecord>();
	
		// The stored lineup of this update, used only to see whether the edit lists differ from
		// what is already stored.
		newPlayerVDH = this.getPositionListsForPlayerRow(row, false, newVisitorBatters, newVisitorFielders);
		newPlayerHDH = this.getPositionListsForPlayerRow(row, true, newHomeBatters, newHomeFielders);
		
		boolean topOfInning = false;
		String subOnHome = "";
		String subOnVisitor = "";
		String subDefHome = "";
		String subDefVisitor = "";
		
		newPlayer = null;
		
		for (i = 0; i < oldHomeBatters.size(); i++) {
			// if courtesy runner, then do not save to substitution event.
			
			if (this.isCourtesyRunner(this.editHomeBatterList.get(i)) == false) {
				// An edit slot that differs from the previous update becomes an entry: player g
				// put into slot 3 with slot 5 emptied gives g:3,:5. A slot that matches the
				// previous update but not this update's stored lineup means a stored change was
				// undone. That case writes no entry but sets the result to true so the stored
				// events are dropped.
				if (oldHomeBatters.get(i) != this.editHomeBatterList.get(i)) {
					newPlayer = this.editHomeBatterList.get(i);
					
					if (subOnHome.length()>0)
						subOnHome += ",";
					
					if (newPlayer == null)
						subOnHome += ":" + (i+1);
					else
						subOnHome += newPlayer.guid + ":" + (i+1);
				}
				else if (newHomeBatters.get(i) != this.editHomeBatterList.get(i))
					foundSubUpdate = true;
			}
		}
		
		for (i = 0; i < oldVisitorBatters.size(); i++) {
			if (this.isCourtesyRunner(this.editVisitorBatterList.get(i)) == false) {
				if (oldVisitorBatters.get(i) != this.editVisitorBatterList.get(i)) {
					newPlayer = this.editVisitorBatterList.get(i);
					
					if (subOnVisitor.length()>0)
						subOnVisitor += ",";
					
					if (newPlayer == null)
						subOnVisitor += ":" + (i+1);
					else
						subOnVisitor += newPlayer.guid + ":" + (i+1);
				}
				else if (newVisitorBatters.get(i) != this.editVisitorBatterList.get(i))
					foundSubUpdate = true;
			}
		}
		
		if (this.editHomeDH != oldPlayerHDH) {
			newPlayer = editHomeDH;

			// The DH entry, such as g:11, is written first in the home defensive string, before
			// any fielder entries.
			subDefHome += (newPlayer == null ? "" : newPlayer.guid) + ":11";
		}
		else if (this.editHomeDH != newPlayerHDH) {
			foundSubUpdate = true;
		}
		
		for (i = 0; i < oldHomeFielders.size(); i++) {
			if (this.isCourtesyRunner(this.editHomeFielderList.get(i)) == false) {
				if (oldHomeFielders.get(i) != this.editHomeFielderList.get(i)) {
					newPlayer = this.editHomeFielderList.get(i);
					
					if (subDefHome.length()>0)
						subDefHome += ",";
					
					if (newPlayer == null)
						subDefHome += ":" + (i+1);
					else
						subDefHome += newPlayer.guid + ":" + (i+1);
				}
				else if (newHomeFielders.get(i) != this.editHomeFielderList.get(i))
					foundSubUpdate = true;
			}
		}
		
		if (this.editVisitorDH != oldPlayerVDH) {
			subDefVisitor += (this.editVisitorDH == null ? "" : this.editVisitorDH.guid) + ":11";
		}
		else if (this.editVisitorDH != newPlayerVDH) {
			foundSubUpdate = true;
		}
		
		for (i = 0; i < oldVisitorFielders.size(); i++) {
			if (this.isCourtesyRunner(this.editVisitorFielderList.get(i)) == false) {
				if (oldVisitorFielders.get(i) != this.editVisitorFielderList.get(i)) {
					newPlayer = this.editVisitorFielderList.get(i);
					
					if (subDefVisitor.length()>0)
						subDefVisitor += ",";
					
					if (newPlayer == null)
						subDefVisitor += ":" + (i+1);
					else
						subDefVisitor += newPlayer.guid + ":" + (i+1);
				}
				else if (newVisitorFielders.get(i) != this.editVisitorFielderList.get(i))
					foundSubUpdate = true;
			}
		}
		
		// True when the previous update had getTopInning 0, meaning the visitors were batting, or
		// for row 0. The batting team's string goes to battingTeamAction and the other team's to
		// fieldingTeamAction.
		if (row <= 0 || game.getUpdateList().get(row-1).getTopInning() == 0)
			topOfInning = true;
		
		if (subOnHome.length()>0 || subOnVisitor.length()>0) {
			EventRecord event = new EventRecord();
			
			event.initWithData("", parentUpdateGuid, "SUBOFF", topOfInning ? subOnVisitor : subOnHome, topOfInning ? subOnHome : subOnVisitor);
			event.insertIntoDatabase();
			
			bEvents.add(event);
			
			foundSubUpdate = true;
		}
		
		if (subDefHome.length()>0 || subDefVisitor.length()>0) {
			EventRecord event = new EventRecord();
			
			event.initWithData("", parentUpdateGuid, "SUBDEF", topOfInning ? subDefVisitor : subDefHome, topOfInning ? subDefHome : subDefVisitor);
			event.insertIntoDatabase();
			
			bEvents.add(event);
			
			foundSubUpdate = true;
		}
		
		return foundSubUpdate;
	}
	
	/**
	 * Click listener for one row's edit button, holding that row's position.
	 */
	private class CustomClickWatcher implements View.OnClickListener {
		private int position;

		public CustomClickWatcher(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// first row of the first update opens the lineup editor
			if (row == 0 && position == 0) {
			    // Row 0 of update 0 is the Starting Lineup row; the lineup editor's result is
			    // handled in onActivityResult's lineup branch.
			    Bundle bundle = new Bundle();
			    bundle.putBoolean("first_show", false);
    	    	Intent intent = new Intent(DetailPitch.this, Lineup.class);
    	    	intent.putExtras(bundle);
    	    	startActivityForResult(intent, AppDelegate.ACTIVITY_LINEUP);
			}
			else
				handleEdit(position);
		}
	}
}
