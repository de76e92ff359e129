/*
 * Edits a player as they appear in the current game, covering both the team's roster entry found
 * by player_game_guid and the underlying player record. onCreate fills the name, bats/throws and
 * jersey number from those two records. It also hides the league, batting status and fielding rows
 * that the shared layout includes. savePlayer runs from the base class's save button; it writes
 * the form back to both records and flushes each one. Changing either name marks the player as no
 * longer temporary.
 */
package com.cybero.iscore;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.PlayerRecord;

public class PlayerEditor extends PlayerInfoBase {
	/**
	 * Stays null when the roster lookup fails, and savePlayer then saves nothing.
	 */
	PlayerRecord player=null;
	PlayerGameRecord pgr=null;
	String playerGameGuid;
	/**
	 * Names as loaded, compared in savePlayer to detect a rename.
	 */
	String startingFirstName="";
	String startingLastName="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   
    	Bundle extras = getIntent().getExtras();
    	playerGameGuid = extras.getString("player_game_guid");
    	boolean isHomeTeam = extras.getBoolean("isHomeTeam");
        
		((TextView)findViewById(R.id.navbar_title)).setText(R.string.mm_player_editor);
	      
	    GameRecord game = DataAccess.getCurrentGame();
		// isHomeTeam picks which roster is searched for the guid.
		if (isHomeTeam)
			pgr = game.homeTeam.getPlayerByGuid(playerGameGuid);
		else
			pgr = game.visitorTeam.getPlayerByGuid(playerGameGuid);
		
		// With no roster entry the form is left blank and both record fields stay null.
		if (pgr != null) {
			player = DataAccess.getDataAccess().getPlayerByGuid(pgr.playerGuid);
		
			((RadioGroup)findViewById(R.id.batsGroup)).check(player.bats.equals("r") ? R.id.batsRightButton : (player.bats.equals("l") ? R.id.batsLeftButton : R.id.batsBothButton));
			((RadioGroup)findViewById(R.id.throwsGroup)).check(player.throwsStr.equals("r") ? R.id.throwsRightButton : (player.throwsStr.equals("l") ? R.id.throwsLeftButton : R.id.throwsBothButton));
			((TextView)findViewById(R.id.firstname).findViewById(R.id.cell_value)).setText(player.firstName);
			((TextView)findViewById(R.id.lastname).findViewById(R.id.cell_value)).setText(player.lastName);
			((TextView)findViewById(R.id.playernumber).findViewById(R.id.cell_value)).setText(pgr.getPlayerNumberForDisplay());
			((TextView)findViewById(R.id.playernumber).findViewById(R.id.cell_value)).setSelectAllOnFocus(true);
			
			startingFirstName = player.firstName;
			startingLastName = player.lastName;
		}

		/// The following items don't apply to the player editor, so hide them
		findViewById(R.id.league).setVisibility(View.GONE);
		findViewById(R.id.battingStatus).setVisibility(View.GONE);
		findViewById(R.id.fieldingPosition).setVisibility(View.GONE);
		findViewById(R.id.fieldingPositionNum).setVisibility(View.GONE);
	   }
	
   /**
    * Sets RESULT_OK and finishes even when player is null and nothing was written.
    */
   protected void savePlayer() {
      if (player != null) {
	         player.firstName = ((TextView)findViewById(R.id.firstname).findViewById(R.id.cell_value)).getText().toString();
	         player.lastName  = ((TextView)findViewById(R.id.lastname).findViewById(R.id.cell_value)).getText().toString();
	         
	         // A changed first or last name sets isTemp to false; unchanged names leave the flag
	         // as it was.
	         if (!player.firstName.equals(startingFirstName) || !player.lastName.equals(startingLastName))
	        	 player.isTemp = false;

	         int throwsId = ((RadioGroup)findViewById(R.id.throwsGroup)).getCheckedRadioButtonId();
	         // Any checked id other than both or left, including no selection, stores "r".
	         player.throwsStr = throwsId == R.id.throwsBothButton ? "b" : (throwsId == R.id.throwsLeftButton ? "l" : "r");
	
	         int battingId = ((RadioGroup)findViewById(R.id.batsGroup)).getCheckedRadioButtonId();
	         player.bats = battingId == R.id.batsBothButton ? "b" : (battingId == R.id.batsLeftButton ? "l" : "r");
	         
	         if (pgr != null) {
	               // The roster entry keeps its own display name, built as first and last name
	               // joined by one space.
	               pgr.setPlayerName(player.firstName + " " + player.lastName);
	               
	               // Stays 0 when the jersey text fails to parse, for example when the field is
	               // empty.
	               int number = 0;
	               try {
	            	   number = Baseball.jerseyStringToNumber(((TextView)findViewById(R.id.playernumber).findViewById(R.id.cell_value)).getText().toString());
	               }
	               catch(Exception e) {			/* It's okay if the number won't parse. */ }
	               pgr.setPlayerNumber(number);
	
	               // The roster entry gets the same bats/throws codes, read again from the radio
	               // groups.
	               throwsId = ((RadioGroup)findViewById(R.id.throwsGroup)).getCheckedRadioButtonId();
	               pgr.throwsStr = throwsId == R.id.throwsBothButton ? "b" : (throwsId == R.id.throwsLeftButton ? "l" : "r");
	
	               battingId = ((RadioGroup)findViewById(R.id.batsGroup)).getCheckedRadioButtonId();
	               pgr.bats = battingId == R.id.batsBothButton ? "b" : (battingId == R.id.batsLeftButton ? "l" : "r");
	
	               // The two records are flushed separately, the roster entry first and then the
	               // player.
	               pgr.flushToDatabase();
	         }

	         player.flushToDatabase();
	      }
	      
	      setResult(RESULT_OK);
	      finish();
	   }
}
