/*
 * Creates or edits one league's name. onCreate looks up the league from the "league_guid" extra,
 * fills the name cell with its name or leaves it empty, and wires the save button to createLeague.
 * createLeague ignores an empty name. Otherwise it stores the name, marks the league active, and
 * either adds a new record or flushes the existing one, then finishes with RESULT_OK.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cybero.iscore.data.LeagueRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeagueInfo extends Activity {
	/**
	 * These are the map keys that createNameValueItem writes.
	 */
	public static final String ITEM_VALUE="value";
    public static final String ITEM_NAME="name";
    String leagueName = "";
    LeagueRecord league = null;
    TextView leagueNameTxt;
    
    List<Map<String,?>> createRecordList; 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.leagueinfo);
		 
		 // Setup the title
		 TextView title = (TextView) findViewById(R.id.navbar_title);
		 title.setText(R.string.mm_league_info);
		 
		 Button rb = (Button) findViewById(R.id.rightbutton);
		 rb.getBackground().setColorFilter(-2007866804, PorterDuff.Mode.MULTIPLY);
		 rb.setText(R.string.btn_txt_save);
		 ViewGroup viewGroup = (ViewGroup) findViewById(R.id.navbar);	
	     viewGroup.setBackgroundResource(R.drawable.gradient1);

		 findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
		
		Bundle extras = getIntent().getExtras(); 
		String leagueGuid = extras.getString("league_guid");
		// If the lookup returns null, the screen starts with an empty name and saving creates a
		// new league.
		league = DataAccess.getDataAccess().getLeagueByGuid(leagueGuid);
		
		leagueName = league != null ? league.name : "";
		
		((TextView) findViewById(R.id.leaguename).findViewById(R.id.cell_name)).setText(getString(R.string.league_name));
		((TextView) findViewById(R.id.leaguename).findViewById(R.id.cell_value)).setHint(R.string.league_name_prompt);
		((TextView) findViewById(R.id.leaguename).findViewById(R.id.cell_value)).setText(leagueName);
		((TextView) findViewById(R.id.leaguename).findViewById(R.id.cell_value)).setInputType(
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		
		// This is the same cell_value view that was set up above, and createLeague reads the saved
		// name from it.
		leagueNameTxt = (TextView) findViewById(R.id.leaguename).findViewById(R.id.cell_value);
	}
	
	 /**
	  * Returns a new two-entry map, for example name "League" and value "x" give {name=League,
	  * value=x}.
	  */
	 public Map<String,?> createNameValueItem(String name, String value){
	        Map<String,String>   item=new HashMap<String,String>();
	        item.put(ITEM_NAME,  name);
	        item.put(ITEM_VALUE, value);
	        return item;
	 }
	
	protected void createLeague() {
		// An empty name returns without saving or finishing, so the screen stays open.
		if (((TextView) findViewById(R.id.leaguename).findViewById(R.id.cell_value)).getText().length() == 0) {
			return;
		}

		// Records whether the league is new, which decides between addLeague and flushToDatabase
		// below.
		boolean createNew = false;
		
		if (league == null) {
			createNew = true;
			league = new LeagueRecord();
		}
		
		league.name = leagueNameTxt.getText().toString();
		// Saving always marks the league active, including an existing league that was unchecked
		// in the manager.
		league.setActive(true);
		
		if (createNew == true) {
			DataAccess.getDataAccess().addLeague(league);
		} else {
			league.flushToDatabase();
		}		
		
		// RESULT_OK makes LeagueManager rebuild its list in onActivityResult.
		setResult(RESULT_OK);
        finish(); 
	}

	private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 createLeague();			  
		 }
	 };
}
