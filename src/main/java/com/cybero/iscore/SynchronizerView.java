/*
 * Shows the sync settings and sync status screen. onCreate styles the nav bar, checks the radio
 * button matching the stored sync mode, hides the direction radios and loads the HTML report from
 * updateReceive into a WebView. Tapping a mode button saves the choice to Baseball.m_sync_mode and
 * the default shared preferences, then calls GameRecord.syncAllGames. The report is built only in
 * onCreate, so it does not change after a tap.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SynchronizerView extends Activity  {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.synchronizer);  
        
        //
        // Skin the view
        //
        TextView l_tv = ((TextView)(findViewById(R.id.navbar_title)));
        l_tv.setText(R.string.mm_synchronization);
        
        Button l_btn = ((Button)(findViewById(R.id.rightbutton)));
        l_btn.getBackground().setColorFilter(-2007866804, PorterDuff.Mode.MULTIPLY);
        l_btn.setText(R.string.btn_txt_save);
        ((ViewGroup)(findViewById(R.id.navbar))).setBackgroundResource(R.drawable.gradient1);
        
        // The right button is styled and labelled but then hidden, so the screen has no save
        // action and mode changes take effect on each tap.
        findViewById(R.id.rightbutton).setVisibility(View.GONE);
        //
        // Skin the view - END
        //
        
        int l_syncMode = Baseball.getSyncMode();
        findViewById(R.id.syncGroup).findViewById(R.id.wifiOnlyButton).setOnClickListener(syncChangeListener);
        findViewById(R.id.syncGroup).findViewById(R.id.anyButton).setOnClickListener(syncChangeListener);
        findViewById(R.id.syncGroup).findViewById(R.id.neverButton).setOnClickListener(syncChangeListener);
        ((RadioGroup)(findViewById(R.id.syncGroup))).check((l_syncMode == AppDelegate.SYNC_MODE_WIFI_ONLY ? R.id.wifiOnlyButton : (l_syncMode == AppDelegate.SYNC_MODE_ANYTIME ? R.id.anyButton : R.id.neverButton))); 
        
        findViewById(R.id.syncDirectionGroup).setVisibility(View.GONE); // hide the direction radios
        
        WebView l_webView = (WebView)findViewById(R.id.webview);
        l_webView.getSettings().setJavaScriptEnabled(true);
        
        l_webView.setWebViewClient(new MyWebViewClient());
        l_webView.setWebChromeClient(new MyWebChromeClient());
        // With a null encoding the page is read as URL-encoded data, so a literal percent sign or
        // hash mark in the markup must be written as %25 or %23.
        l_webView.loadData(updateReceive(), "text/html; charset=UTF-8", null);
    }

    /**
     * Shared by all three mode buttons; it reads the group's checked id rather than the tapped
     * view, so any id that is not Wi-Fi-only or Any falls through to NEVER.
     */
    private View.OnClickListener syncChangeListener = new View.OnClickListener(){
        
        public void onClick(View v) {
            SharedPreferences l_prefs = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
            SharedPreferences.Editor l_editor = l_prefs.edit();
            
            int l_syncId = ((RadioGroup)findViewById(R.id.syncGroup)).getCheckedRadioButtonId();
            
            if(l_syncId == R.id.wifiOnlyButton){
                Baseball.m_sync_mode = AppDelegate.SYNC_MODE_WIFI_ONLY; 
            }else if(l_syncId == R.id.anyButton){
                Baseball.m_sync_mode = AppDelegate.SYNC_MODE_ANYTIME; 
            }else{
                Baseball.m_sync_mode = AppDelegate.SYNC_MODE_NEVER; 
            }
            // The mode is stored as its decimal string through string concatenation, and commit
            // writes it synchronously before the sync is started.
            l_editor.putString(AppDelegate.KEY_SYNC_MODE, "" + Baseball.m_sync_mode);
            l_editor.commit();
            
            // Runs on every tap, even when the chosen mode is unchanged.
            GameRecord.syncAllGames();
        }
    };
    
    /**
     * Builds the whole page as one string: a style block, then three tables filled from one
     * database query, each table getting a placeholder row when no game lands in it.
     */
    public String updateReceive(){
        
        StringBuffer l_return = new StringBuffer(1024 * 2);
        StringBuffer l_tableRemaining = new StringBuffer(1024 * 2);
        StringBuffer l_tableUpToDate = new StringBuffer(1024 * 2);
        StringBuffer l_tableIncomplete = new StringBuffer(1024 * 2);
        
        l_return.append("<html><head><style>" +
                "\r\n* { -webkit-touch-callout: none;" +
                "-webkit-user-select: none; }" +
                "\r\n.rounded {-moz-border-radius:10px;" +
                "-khtml-border-radius: 10px;" +
                "-webkit-border-radius: 10px;" +
                "border-radius:10px;}" +
                "\r\n.data { background-color:white;" +
                "color:black;" +
                "border:solid 1px black;" +
                "margin-top:5px" +
                " }" +
                "body { margin:20px;" +
                "font-family:Aria;" +
                "font-size:12pt;" +
                "background-color:%23DDDDDD }" +
                
                "\r\ntable { font-family:Arial;" +
                "font-size:12pt" +
                " }" +
                
                
                
                "\r\n</style>" +
                "\r\n</head><body>");
        
        Database l_db = new Database();
        // Reads every game not marked deleted, newest update first, then by end date descending,
        // then by scheduled date.
        ArrayList<HashMap<String, Object>> l_matchingLineupEntries =  l_db.getRecords("   SELECT  game_nm, " 
                + "last_sync_dt, "
                + "last_update_dt, " 
                + "end_dt      FROM  game G    " +   
                " WHERE  (G.is_deleted IS NULL OR G.is_deleted=0) " + 
                " ORDER BY  last_update_dt DESC, end_dt DESC, scheduled_dt ", null);
        for(int l_i = 0; l_i < l_matchingLineupEntries.size(); l_i++){
            HashMap<String, Object> l_map = l_matchingLineupEntries.get(l_i);
            
            String l_game_nm = Utility.getHashString(l_map, "game_nm");
            if(l_game_nm != null){
                // The percent sign is escaped before the hash so the %23 added next is not escaped
                // twice; for example, A#1 becomes A%231.
                l_game_nm = TextUtils.htmlEncode(l_game_nm).replace("%", "%25").replace("#", "%23");
            }
            Calendar l_endDate = Utility.getHashCalendar(l_map, "end_dt");
            Calendar l_syncDate = Utility.getHashCalendar(l_map, "last_sync_dt");
            Calendar l_lastUpdateDate = Utility.getHashCalendar(l_map, "last_update_dt");
            
            // Each date becomes epoch milliseconds, and a missing date or a failed conversion
            // leaves 0.
            long l_l_endDate = 0;
            if(l_endDate != null){
                try{
                    l_l_endDate = l_endDate.getTime().getTime();
                }catch(Exception e){
                    // nothing
                }
            }
            
            long l_l_syncDate = 0;
            if(l_endDate != null){
                try{
                    l_l_syncDate = l_syncDate.getTime().getTime();
                }catch(Exception e){
                    // nothing
                }
            }
            
            long l_l_lastUpdateDate = 0;
            if(l_lastUpdateDate != null){
                try{
                    l_l_lastUpdateDate = l_lastUpdateDate.getTime().getTime();
                }catch(Exception e){
                    // nothing
                }
            }
            
            // An end time under 1000 ms counts as not finished; a finished game is queued when its
            // sync time is older than its update time, and otherwise it is already sent. For
            // example, an end set, no sync (0) and an update at 5000 gives queued, while no sync
            // and no update gives 0 < 0, which is false, so already sent.
            if(l_l_endDate < 1000){
                l_tableIncomplete.append("<tr><td>" + l_game_nm + "</td></tr>");
            }else if(l_l_syncDate < l_l_lastUpdateDate){
                l_tableRemaining.append("<tr><td>" + l_game_nm + "</td></tr>");
            }else{
                // already up-to-date
                l_tableUpToDate.append("<tr><td><i>" + l_game_nm + "</i></td><td></td></tr>");
            }
        }
        
        if(l_tableRemaining.length() < 1){
            l_tableRemaining.append("<tr><td><i>No queued games...</i></td></tr>");
        }
        if(l_tableIncomplete.length() < 1){
            l_tableIncomplete.append("<tr><td><i>No incomplete games...</i></td></tr>");
        }
        if(l_tableUpToDate.length() < 1){
            l_tableUpToDate.append("<tr><td><i>No games synched yet...</i></td></tr>");
        }
        
        // Sections appear in the order queued, waiting for game over, already sent, each inside a
        // rounded data table nested in a 90% wide outer table.
        l_return.append("<center><table width='90%'><tr><td><h2>Queued for Sending</h2><BR><table cellspacing='6' class='rounded data' width='100%25' >");
        
        l_return.append(l_tableRemaining);
        
        l_return.append("</table><BR><h2>Waiting for Game Over</h2><BR><table cellspacing='6' class='rounded data'  width='100%25'>");
        l_return.append(l_tableIncomplete);
        
        l_return.append("</table><BR><h2>Already Sent</h2><BR><table cellspacing='6' class='rounded data'  width='100%25'>");
        l_return.append(l_tableUpToDate);
        
        l_return.append("</table>" +
                "</td></tr></table></center><BR></body></html>");
        
        
        return l_return.toString();
    }
    
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load any navigated URL itself.
            return false;
        }
        
        @Override     
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failed page is replaced with a short connection message, and an alert shows the
            // WebView's error description.
            view.loadData("<i>Verify internet connection and try again.</i>", "text/html; charset=UTF-8", null);
            new AlertDialog.Builder(SynchronizerView.this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("Page Load Error")
            .setMessage(description)
            .setNegativeButton(R.string.ok, null)
            .show();
        }  
    }
    
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            // Confirming and returning true dismisses each JavaScript alert without showing any
            // dialog.
            result.confirm();
            return true;
        }
    }
    
}
