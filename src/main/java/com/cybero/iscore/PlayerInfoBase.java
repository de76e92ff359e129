/*
 * Shared form for the player screens. It inflates the playerinfo layout, reads player_guid, labels
 * the name, number and league rows, sets keyboard types, and wires the save and player-card
 * buttons. Subclasses override savePlayer, which does nothing here, and load player, whose names
 * showPlayerStats reads. The player-card button and the stats menu item both open
 * PlayerStatsViewer, and only when a guid is present.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cybero.iscore.data.PlayerRecord;

public class PlayerInfoBase extends Activity {
	/**
	 * Loaded by subclasses; showPlayerStats reads its names, so it must be set whenever playerGuid
	 * is non-empty.
	 */
	protected PlayerRecord player;
	/**
	 * Null or empty means there is no stored player.
	 */
	protected String playerGuid = "";
    protected String startingFirstName="";
    protected String startingLastName="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.playerinfo);

	    Bundle extras = getIntent().getExtras();
	    // Callers must start this activity with extras, since getExtras is dereferenced directly.
	    playerGuid = extras.getString("player_guid");

	    ((TextView)findViewById(R.id.navbar_title)).setText(R.string.mm_player_info);
	      
		((Button)findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
		((Button)findViewById(R.id.rightbutton)).setText(R.string.btn_txt_save);
		((ViewGroup)findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);		
		// The save button routes to savePlayer, so each subclass decides what saving means.
		findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
	      
	    /////////  Get rid of "active" checkboxes   ///////
	    findViewById(R.id.inactiveGroup).setVisibility(View.GONE);

	    ////////// Set label text ////////////
	    ((TextView)findViewById(R.id.firstname).findViewById(R.id.cell_name)).setText(getString(R.string.first_name));
	    ((TextView)findViewById(R.id.lastname).findViewById(R.id.cell_name)).setText(getString(R.string.last_name));
	    ((TextView)findViewById(R.id.playernumber).findViewById(R.id.cell_name)).setText(getString(R.string.player_number));
	    ((TextView)findViewById(R.id.league).findViewById(R.id.cell_name)).setText(getString(R.string.league));
	    ((TextView)findViewById(R.id.league).findViewById(R.id.cell_value)).setText(">  ");

	    ((TextView)findViewById(R.id.playernumber).findViewById(R.id.cell_value)).setInputType(InputType.TYPE_CLASS_NUMBER);
	    ((TextView)findViewById(R.id.playernumber).findViewById(R.id.cell_value)).setSelectAllOnFocus(true);
	    ((TextView)findViewById(R.id.firstname).findViewById(R.id.cell_value)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
	    ((TextView)findViewById(R.id.lastname).findViewById(R.id.cell_value)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

	    ((Button)findViewById(R.id.leftToolbarbutton)).setVisibility(View.VISIBLE);
	    ((Button)findViewById(R.id.leftToolbarbutton)).setText(R.string.playercard);
	    ((Button)findViewById(R.id.leftToolbarbutton)).getBackground().setColorFilter(0x88A2B29C, PorterDuff.Mode.MULTIPLY);
	    // The player-card button and the stats menu item share showPlayerStats.
	    findViewById(R.id.leftToolbarbutton).setOnClickListener(leftToolbarButtonListener);
	    
		// With no stored player there are no stats to show, so the card button is disabled.
		if (playerGuid == null || (playerGuid != null && playerGuid.length() == 0))
			((Button)findViewById(R.id.leftToolbarbutton)).setEnabled(false);

	    ((Button)findViewById(R.id.rightToolbarbutton)).setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.playerinfo_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only the stats item is handled here; other items go to the default handling.
	    switch (item.getItemId()) {
	    case R.id.menuStats:
	    	showPlayerStats();
	    	return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	private View.OnClickListener leftToolbarButtonListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			showPlayerStats();
		}};

		private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
			public void onClick(View arg0) {
				savePlayer();
			}};
	
	/**
	 * Passes the guid and a "first last" display name to the stats screen.
	 */
	protected void showPlayerStats() {
			if (playerGuid != null && playerGuid.length() != 0) {
				Intent intent = new Intent(this,PlayerStatsViewer.class);
		
				Bundle bundle = new Bundle();
				bundle.putString("player_guid", playerGuid);
				bundle.putString("player_name", player.firstName + " " + player.lastName);
				intent.putExtras(bundle);

				startActivity(intent);
			}
	}

	/**
	 * Left empty here; without an override the save button does nothing.
	 */
	protected void savePlayer() {
	   }
	
}
