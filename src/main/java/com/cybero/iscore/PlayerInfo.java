/*
 * Creates or edits a stand-alone player record outside any game. onCreate hides the number,
 * batting status and fielding rows, and hides the league row for a new player. It loads an
 * existing player's name and bats/throws, and defaults both to right-handed for a new player.
 * savePlayer either inserts a new record or flushes the existing one, then clears DataAccess's
 * cached players and finishes with RESULT_OK. Tapping the league row opens PlayerLeaguePicker, but
 * only for a player that already has a guid.
 */
package com.cybero.iscore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.data.PlayerRecord;

public class PlayerInfo extends PlayerInfoBase
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/////// Override the inheritied layout stuff ////////
		findViewById(R.id.playernumber).setVisibility(View.GONE);
		
		// A missing or empty guid means a new player, who has no leagues to edit yet.
		if (playerGuid == null || (playerGuid != null && playerGuid.length() == 0))
			findViewById(R.id.league).setVisibility(View.GONE);

		findViewById(R.id.battingStatus).setVisibility(View.GONE);
		findViewById(R.id.fieldingPosition).setVisibility(View.GONE);
		findViewById(R.id.fieldingPositionNum).setVisibility(View.GONE);
		
		// The listener is attached even when the row is hidden; onClick repeats the guid test.
		findViewById(R.id.league).setOnClickListener(onLeagueClick);
		////////////////////////////////////////////////////

	      player = playerGuid == null || (playerGuid != null && playerGuid.length() < 2) ? null : DataAccess.getDataAccess().getPlayerByGuid(playerGuid);

	      // No player is loaded for a guid shorter than two characters, so the radio groups fall
	      // back to right-handed defaults.
	      if (player != null) {
	         ((RadioGroup)findViewById(R.id.batsGroup)).check(player.bats.equals("r") ? R.id.batsRightButton : (player.bats.equals("l") ? R.id.batsLeftButton : R.id.batsBothButton));
	         ((RadioGroup)findViewById(R.id.throwsGroup)).check(player.throwsStr.equals("r") ? R.id.throwsRightButton : (player.throwsStr.equals("l") ? R.id.throwsLeftButton : R.id.throwsBothButton));
	         ((TextView)findViewById(R.id.firstname).findViewById(R.id.cell_value)).setText(player.firstName);
	         ((TextView)findViewById(R.id.lastname).findViewById(R.id.cell_value)).setText(player.lastName);
	         
	         startingFirstName = player.firstName;		// These fields save the original name so we can tell if it's been changed
	         startingLastName = player.lastName;
	      }
	      else {
	         ((RadioGroup)findViewById(R.id.batsGroup)).check(R.id.batsRightButton);
	         ((RadioGroup)findViewById(R.id.throwsGroup)).check(R.id.throwsRightButton);
	      }
	   }

	private View.OnClickListener onLeagueClick = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Only a stored player has leagues; the guid is passed under the key "guid".
			if (playerGuid != null && playerGuid.length() != 0) {
				Intent intent = new Intent(PlayerInfo.this,PlayerLeaguePicker.class);
		
				Bundle bundle = new Bundle();
				bundle.putString("guid", playerGuid);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		}};
   
   protected void savePlayer() {

      // New-player branch: it builds a fresh record, and isTemp is cleared outright because the
      // user entered the player by hand.
      if (playerGuid == null || (playerGuid != null && playerGuid.length() == 0)) {
         player = new PlayerRecord();

         player.firstName = ((TextView)findViewById(R.id.firstname).findViewById(R.id.cell_value)).getText().toString();
         player.lastName  = ((TextView)findViewById(R.id.lastname).findViewById(R.id.cell_value)).getText().toString();
         
         int throwsId = ((RadioGroup)findViewById(R.id.throwsGroup)).getCheckedRadioButtonId();
         player.throwsStr = throwsId == R.id.throwsBothButton ? "b" : (throwsId == R.id.throwsLeftButton ? "l" : "r");

         int battingId = ((RadioGroup)findViewById(R.id.batsGroup)).getCheckedRadioButtonId();
         player.bats = battingId == R.id.batsBothButton ? "b" : (battingId == R.id.batsLeftButton ? "l" : "r");

         player.isTemp = false;

         // New records are inserted, while existing ones below are flushed.
         player.insertIntoDatabase();
      }
      else {
         player.firstName = ((TextView)findViewById(R.id.firstname).findViewById(R.id.cell_value)).getText().toString();
         player.lastName  = ((TextView)findViewById(R.id.lastname).findViewById(R.id.cell_value)).getText().toString();

         int throwsId = ((RadioGroup)findViewById(R.id.throwsGroup)).getCheckedRadioButtonId();
         player.throwsStr = throwsId == R.id.throwsBothButton ? "b" : (throwsId == R.id.throwsLeftButton ? "l" : "r");

         int battingId = ((RadioGroup)findViewById(R.id.batsGroup)).getCheckedRadioButtonId();
         player.bats = battingId == R.id.batsBothButton ? "b" : (battingId == R.id.batsLeftButton ? "l" : "r");
         
         // Only a rename clears isTemp; editing just bats or throws leaves it as it was.
         if (!startingFirstName.equals(player.firstName) || !startingLastName.equals(player.lastName))
       	  	player.isTemp = false;

         player.flushToDatabase();
      }
      
      // Clear the DataAccess cached player array because the names may have changed
      DataAccess.getDataAccess().clearPlayers();
      
      setResult(RESULT_OK);
      finish();
   }

}
