/*
 * Lists the pitchers of one side of a game so the user can set its win, loss or save pitcher. It
 * then stores the choice and runs a background stats archive before returning. onCreate reads the
 * game guid and pitcher type from the intent. It chooses a roster from the final score and fills
 * the list with "None" followed by pitcher names. playerSelected maps the tapped row back to
 * playersArray, writes the guid into the matching game field, flushes the game, and starts
 * StatsArchiverAsync behind a spinner. A running worker is carried across configuration changes by
 * onRetainNonConfigurationInstance and reattached in onCreate.
 */
package com.cybero.iscore;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;

public class PitcherSelector extends ListActivity implements Utility.StatsArchiverListener {

	/**
	 * Pitchers of the chosen side; entry n here appears at list position n+1 because position 0
	 * holds "None".
	 */
	ArrayList<PlayerGameRecord> playersArray;
	GameRecord game=null;
	protected ArrayAdapter<String> m_adapter;
	/**
	 * Set from the intent in onCreate before any row can be tapped; matched against GameRecord's
	 * win, lose and save constants.
	 */
	String type="";
    ProgressDialog progressDialog;
    /**
     * Non-null only while an archive is running, which is what onRetainNonConfigurationInstance
     * and onDestroy test.
     */
    Utility.StatsArchiverAsync statsArchiveWorker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pitcherpicker);

		Bundle extras = getIntent().getExtras();
		String gameGuid = extras.getString("game_guid");
		type = extras.getString("pitcher_type");
		
		((TextView)findViewById(R.id.navbar_title)).setText(R.string.mm_pitchers);
		((Button)findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
		((Button)findViewById(R.id.rightbutton)).setVisibility(View.INVISIBLE);
		((ViewGroup)findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);
		
		// The three checks are independent; a type matching none of them leaves the instructions
		// text as laid out.
		if (type.equals(GameRecord.PITCHER_WIN_TYPE))
			((TextView)findViewById(R.id.instructions)).setText(R.string.mm_instructions_win);
		if (type.equals(GameRecord.PITCHER_LOSE_TYPE))
			((TextView)findViewById(R.id.instructions)).setText(R.string.mm_instructions_lose);
		if (type.equals(GameRecord.PITCHER_SAVE_TYPE))
			((TextView)findViewById(R.id.instructions)).setText(R.string.mm_instructions_save);
		
		game = DataAccess.getGameByGuid(gameGuid);
		
		playersArray = new ArrayList<PlayerGameRecord>();
		
		// With no update record there is no score, so no adapter is set and the list stays empty.
		UpdateRecord ur = game.getLastUpdateRecord();
		if (ur != null) {
			// A tie counts as a visitor win: 3-3 makes homeWon false, so win and save list visitor
			// pitchers and lose lists home pitchers.
			boolean homeWon = ur.homeScore > ur.visitorScore;
			if (type.equals(GameRecord.PITCHER_WIN_TYPE) || type.equals(GameRecord.PITCHER_SAVE_TYPE)) {
				if (homeWon)
					game.getHomePitcherList(playersArray);
				else
					game.getVisitorPitcherList(playersArray);
			}
			if (type.equals(GameRecord.PITCHER_LOSE_TYPE)) {
				if (homeWon)
					game.getVisitorPitcherList(playersArray);
				else
					game.getHomePitcherList(playersArray);
			}
			
			// One slot more than the pitcher count for the leading "None": three pitchers give a
			// four-entry array.
			String[] nameArray = new String[playersArray.size() + 1];
			
			nameArray[0] = "None";
			
			for(int n = 0;n<playersArray.size();n++)
				nameArray[n+1] = playersArray.get(n).getPlayerNumberName(true);
			
			m_adapter = new ArrayAdapter<String>(this,R.layout.list_item,nameArray);
			setListAdapter(m_adapter);
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parentview,View view,int position,long id) {
					playerSelected(position);
				}
			});
		}
		
		// The class-name check keeps any other retained object from being cast. A new spinner is
		// shown because the old one went with the destroyed activity, and callbacks are pointed at
		// this instance.
		Object retained = getLastNonConfigurationInstance();
        if (retained != null && retained.getClass().getName().equals("com.cybero.iscore.util.Utility$StatsArchiverAsync")) {
        	statsArchiveWorker = (Utility.StatsArchiverAsync) retained;
        	
        	createProgressDialog(getString(R.string.calculating));

        	statsArchiveWorker.setListener(this);
        }
	}

	public void playerSelected(int position) {
		String pguid;

		// Picking "None" stores an empty guid, clearing that pitcher slot.
		if (position == 0) {
			pguid = "";
		}
		else {
			// Subtract one to undo the "None" offset: position 2 maps to playersArray index 1.
			PlayerGameRecord pgr = playersArray.get(position-1);
			pguid = pgr.guid;
		}
		
		if (type.equals(GameRecord.PITCHER_WIN_TYPE))
			game.pitcherWin = pguid;
		if (type.equals(GameRecord.PITCHER_LOSE_TYPE))
			game.pitcherLose = pguid;
		if (type.equals(GameRecord.PITCHER_SAVE_TYPE))
			game.pitcherSave = pguid;
		
		// The game is written out before the archive task is started, so the new pitcher choice is
		// stored first.
		game.flushToDatabase();
		statsArchiveWorker = new Utility.StatsArchiverAsync(this, 0, null);
		statsArchiveWorker.execute(DataAccess.getCurrentGame(), "Y");
		createProgressDialog(getString(R.string.archiving));
	}


	/**
	 * Expects the spinner from playerSelected or onCreate to exist; clearing the worker means
	 * nothing is retained afterwards.
	 */
	public void statsArchiveComplete(String status, int callbackCode) {
		progressDialog.dismiss();
		progressDialog=null;
		statsArchiveWorker = null;
		
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Not cancelable, so the user cannot back out of the screen while the archive runs.
	 */
	protected void createProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);

        progressDialog.show();
	}

	/**
	 * Passes the running worker to the next instance; when idle, null is returned and nothing
	 * carries over.
	 */
	public Object onRetainNonConfigurationInstance() {
		if (statsArchiveWorker != null)
	     	return statsArchiveWorker;
	    else
	    	return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	    // Detaching the listener stops the worker from calling back into a destroyed activity, and
	    // dismissing the dialog releases its window.
	    if (statsArchiveWorker != null)
	    	statsArchiveWorker.setListener(null);
	    if (progressDialog != null) {
	    	progressDialog.dismiss();
	    	progressDialog = null;
	    }
	}

}
