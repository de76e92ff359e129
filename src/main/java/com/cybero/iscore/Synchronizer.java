/*
 * Keeps a queue of finished game guids whose changes have not reached the server, and pushes them
 * one at a time through a background task. syncGames claims a busy flag under m_lock, fills the
 * queue from the database when it is empty, and calls syncNextGame. syncNextGame checks the sync
 * mode and connectivity, then starts a SynchronizeGameTask for the guid at the head of the queue.
 * The head guid stays queued until success or failed removes it, and both of those call
 * syncNextGame again, so the chain runs until the queue empties or okToSync refuses.
 */
package com.cybero.iscore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class Synchronizer {
    
    /**
     * onPostExecute compares results with ==, so it depends on doInBackground returning these
     * exact constant objects.
     */
    private static String RESULT_NO_GAMES = "No Games Awaiting Sync";
    private static String RESULT_SYNCHING = "Synching";
    private static String RESULT_NO_CONNECTION = "No Connection";
    
    /**
     * Index 0 is the game currently being sent; entries leave only through removeCompletedGame or
     * when a refused sync replaces the whole list.
     */
    private ArrayList<String> m_gameGuids = new ArrayList<String>();
    /**
     * Set under m_lock in syncGames and cleared when the queue runs dry or okToSync refuses, which
     * lets a later syncGames call start a new chain.
     */
    private boolean m_isAlreadySynching = false;
    private Object m_lock = new Object();
    
    private static Synchronizer m_synchronizer = null;
    /**
     * Lazy singleton; the null check and the creation are not under any lock.
     */
    public static Synchronizer getInstance(){
        if(m_synchronizer == null){
            m_synchronizer = new Synchronizer();
        }
        
        return m_synchronizer;
    }
    
    private Synchronizer(){
        // Intentionally left blank
    }
    
    private void removeCompletedGame(String p_gameGuid){
        // Drops the first equal entry; an absent guid leaves the list unchanged.
        m_gameGuids.remove(p_gameGuid);
    }
    
    private void getAllGamesAwaitingSync(){
        
        // Selects finished games (end_dt > 0) that were never synced (null or empty last_sync_dt)
        // or were updated after their last sync; results are appended, so callers invoke this only
        // when the queue is empty.
        String l_columns = " SELECT  guid " +
                "   FROM  game " +
                "  WHERE  end_dt > 0 " +
                "    AND  (last_update_dt IS NULL " +
                " OR  last_update_dt > 0) " +
                "    AND  ((last_sync_dt IS NULL) OR ( last_sync_dt = '' ) OR (last_update_dt > last_sync_dt))";
                
        Database l_db = new Database();
        ArrayList<HashMap<String, Object>> l_games = l_db.getRecords(l_columns, null);
        
        Log.d("bcl", "games to be synched: " + (l_games == null ? 0 : l_games.size()));
        // A null or empty result leaves the queue empty, so the following getNextGameGuid returns
        // null and the chain stops.
        if(l_games != null && l_games.size() > 0){
            for(HashMap<String, Object> l_map : l_games){
                m_gameGuids.add(Utility.getHashString(l_map, "guid"));
            }
        }
        Log.d("bcl", "getAllGamesAwaitingSync complete");
    }
    
    /**
     * doInBackground only reads the head guid and does not remove it; removal is left to success
     * or failed.
     */
    private class SynchronizeGameTask extends AsyncTask<String, Void, String> {
        
        String gameGuid = "";
        
        @Override
        protected String doInBackground(String... values) {
            Log.d("bcl","SynchronizeGameTask thread started");
            gameGuid = Synchronizer.getInstance().getNextGameGuid();
            if(gameGuid == null){
                return RESULT_NO_GAMES;
            }
            GameRecord l_game = new GameRecord(gameGuid);
            l_game.loadFull();
            l_game.syncGameToServer();
            return RESULT_SYNCHING;
        }
        
        protected void onPreExecute() {
        }
        
        protected void onProgressUpdate(Void... values) {
        }
        
        /**
         * For RESULT_NO_GAMES it calls failed(null), which removes nothing and just re-enters
         * syncNextGame; RESULT_SYNCHING does nothing here.
         */
        protected void onPostExecute(String result) {
            if (result == RESULT_NO_GAMES){
                Synchronizer.this.failed(null);
            }else if(result == RESULT_SYNCHING){
            }else if(result == RESULT_NO_CONNECTION){
                Synchronizer.this.failed(gameGuid);
            }
        }
    }
    
    public static NetworkInfo getNetworkInfo(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network, which callers must handle.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info;
    }


 public static boolean isConnected(Context context){
     // Any exception while querying connectivity is logged and treated as no connection.
     boolean l_isConnected = false;
     try{
         NetworkInfo info = Synchronizer.getNetworkInfo(context);                
         l_isConnected = (info != null && info.isConnected());
     }catch(Exception e){
         l_isConnected = false;
         Log.d("bcl", "isConnected(): " +  e.getMessage());
     }
     
     return l_isConnected;
 }
    
 /**
  * True only when the active network is connected and its type is Wi-Fi; mobile data yields false.
  */
 public static boolean isConnectedWifi(Context context){
     NetworkInfo info = Synchronizer.getNetworkInfo(context);
     boolean l_isConnected = (info != null && info.isConnected());
     if(l_isConnected){
         if(info.getType() == ConnectivityManager.TYPE_WIFI){
             return true;
         } else {
             return false;
         }
     } else {
         return false;
     }
 }
 
    public static boolean okToSync(){
        // Lets see if we should sync or not...
        Log.d("bcl", "okToSync()");
        // Checks run in order: NEVER refuses outright, then any missing connection refuses, then
        // WIFI_ONLY refuses without Wi-Fi; for example, WIFI_ONLY on mobile data passes the second
        // check but fails the third.
        int l_syncMode = Baseball.getSyncMode();

        if(l_syncMode == AppDelegate.SYNC_MODE_NEVER){
            
            Log.d("bcl", "Synchronization mode is set to NEVER");
            
            return false;
        }
        
        Log.d("bcl", "okToSync() - checking connectivity");
        if(!Synchronizer.isConnected(Utility.getContext())){
            Log.d("bcl", "okToSync() - no internet - returning FALSE");
            return false;
        }
        
        if(l_syncMode == AppDelegate.SYNC_MODE_WIFI_ONLY && !Synchronizer.isConnectedWifi(Utility.getContext())){
            
            Log.d("bcl", "Synchronization mode is set to WIFI ONLY, and we don't have a WIFI connection");
            return false;
        }
        
        Log.d("bcl", "okToSync() - returning TRUE");
        return true;
    }
    
    private void syncLoop(){
    }
    
    public void syncGames(){
        Log.d("bcl", "syncGames called");
        
        // The lock guards only the busy flag, so a call made while a chain is running returns
        // without queuing anything.
        synchronized(m_lock){
            if(m_isAlreadySynching){
                Log.d("bcl", "syncGames called when it was already running");
                return;
            }
            m_isAlreadySynching = true;
        }
        
        // The database is re-queried only when the queue is empty, so guids left over from an
        // earlier run are sent before new ones are looked up.
        if(m_gameGuids.size() < 1){
            getAllGamesAwaitingSync();
        }
        
        Log.d("bcl", "about to call syncNextGame");
        syncNextGame();
    }
    
    public void syncNextGame(){
        Log.d("bcl", "syncNextGame");
        String l_nextGame = getNextGameGuid();
        
        // getNextGameGuid has already cleared the flag under the lock when it returns null.
        if(l_nextGame == null){
            Log.d("bcl", "syncNextGame - no games found");
            
            m_isAlreadySynching = false;
            return;
        }
        
        if(!Synchronizer.okToSync()){
            Log.d("bcl", "Synchronization aborted (okToSunc returned false)");
            
            m_isAlreadySynching = false;
            // The queue is discarded so the next syncGames rebuilds it from the database.
            m_gameGuids = new ArrayList<String>();
            return;
        }
        
        Log.d("bcl", "syncNextGame - about to do SynchronizeGameTask");
        SynchronizeGameTask l_task = new SynchronizeGameTask();
        l_task.execute();
    }
    
    public void failed(String p_gameGuid){
        // A null guid means there is nothing to remove; a failed game leaves this run's queue but
        // its row still matches the awaiting-sync query, so a later syncGames finds it again.
        if(p_gameGuid != null){
            removeCompletedGame(p_gameGuid);
        }
        syncNextGame();
    }
    
    public void success(String p_gameGuid) {
        removeCompletedGame(p_gameGuid);
        Log.d("bcl", "Game " + p_gameGuid + " successfully synched to server...");
        
        Database l_db = new Database();
        Calendar l_calendar = Calendar.getInstance();
        
        ArrayList<Object> l_paramValues = new ArrayList<Object>();
        // The stored value is seconds as a double; for example, 12345 ms becomes 12.345. Recording
        // it keeps the row out of the awaiting-sync query until last_update_dt exceeds it.
        l_paramValues.add((l_calendar == null ? 0 : l_calendar.getTimeInMillis() / 1000.0));
        l_paramValues.add(p_gameGuid);
        
        l_db.executeUpdateWithParams("UPDATE game SET last_sync_dt = ? WHERE guid = ?", l_paramValues);
        
        // grab next game
        syncNextGame();
    }
    
    /**
     * Reads the head without removing it; on an empty queue it clears the busy flag under m_lock
     * and returns null.
     */
    private String getNextGameGuid(){
        Log.d("bcl", "in getNextGameGuid()");
        
        if(m_gameGuids.size() < 1){
            Log.d("bcl", "getNextGameGuid - no games in list");
            synchronized(m_lock){
                m_isAlreadySynching = false;
                return null;
            }
        }
        
        String l_guid = m_gameGuids.get(0);
        
        Log.d("bcl", "in getNextGameGuid() returning " + l_guid);
        return l_guid;
    }
    
    
}
