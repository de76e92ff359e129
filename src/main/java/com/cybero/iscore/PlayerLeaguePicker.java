/*
 * Lists a player's leagues through LeaguePicker, minus the ALL entry, and toggles the player's
 * membership as rows are tapped. getLeagueArray loads the player named by the inherited guid and
 * keeps it for onListItemClick, which passes each row's checked state to setLeague.
 */
package com.cybero.iscore;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerLeaguePicker extends LeaguePicker {

   PlayerRecord player=null;
	
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }
   
   /**
    * Scans every entry and removes only the last ALL match; ALL at index 0 of four leaves three
    * rows.
    */
   protected ArrayList<HashMap<String,Object>> getLeagueArray(String guid) {
      player = DataAccess.getDataAccess().getPlayerByGuid(this.guid);
      leagueArray = player.getLeagues();
      
      // Now remove the ALL league if it's there
      int removeIndex = -1;
      for(int t=0;t<leagueArray.size();t++) {
         if (Utility.getHashString(leagueArray.get(t),"guid").equals(AppDelegate.ALL_GUID))
        	 removeIndex = t;
      }
      if (removeIndex != -1)
         leagueArray.remove(removeIndex);
      
      return leagueArray;
   }
   
   /**
    * The position indexes leagueArray after the ALL entry was removed, and the checked state is
    * read after the tap.
    */
   public void onListItemClick(ListView l, View v, int position, long id) {
      boolean selected = getListView().isItemChecked(position);
      
      player.setLeague(Utility.getHashString(leagueArray.get(position),"guid"), selected);
   }
}
