/*
 * Shows a discovery web page in a WebView and imports a team and its roster from it into the local
 * database. Resource URLs loaded by the page decide whether the import button is visible. Pressing
 * it runs the page's getResult() inside alert(), so the text comes back through onJsAlert, which
 * only accepts alerts from https pages on the discovery host. verifyImport asks the user to
 * confirm, then doImport parses tab-separated rows and writes the team, league links, players and
 * team_player rows in one database transaction.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscoverTeam extends Activity {

    /**
     * onCreate loads from this host, and isDiscoverPage matches against it; alerts from any other
     * host or scheme get WebView's default handling.
     */
    private static final String DISCOVER_HOST = "data.teamfinder.example";
	 
    /**
     * Bound to the right navbar button in onCreate; a click asks the page for its result.
     */
    private View.OnClickListener importButtonListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View arg0) {
    		importPressed();
    	}
    };
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discoverteam);

        TextView navTitle = (TextView) this.findViewById(R.id.navbar_title);
        navTitle.setText(R.string.discover_team);
        ViewGroup navbar = (ViewGroup) findViewById(R.id.navbar);
        navbar.setBackgroundResource(R.drawable.gradient1);
    
        Button rightButton = (Button) findViewById(R.id.rightbutton);
        rightButton.getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
        findViewById(R.id.rightbutton).setOnClickListener(importButtonListener);
        ((Button) findViewById(R.id.rightbutton)).setText(R.string.import_str);
        // The button stays hidden until a loaded resource URL signals a result (see
        // MyWebViewClient.onLoadResource).
        findViewById(R.id.rightbutton).setVisibility(View.INVISIBLE);

        WebView wv = (WebView) findViewById(R.id.webview);
        WebSettings ws = wv.getSettings();
        // JavaScript is needed for the page itself and for the javascript: URL that importPressed
        // loads.
        ws.setJavaScriptEnabled(true);
        wv.setWebViewClient(new MyWebViewClient());
        wv.setWebChromeClient(new MyWebChromeClient());
        // The query sends the device id, the platform tag "android" and the app version.
        wv.loadUrl("https://" + DISCOVER_HOST + "/discover/team.php?" +
        		"dg=" + Utility.getDeviceId() + "&dt=android&v=" + Baseball.VERSION);
    }
    
    protected void importPressed() {
    	WebView wv = (WebView) findViewById(R.id.webview);
    	// Wrapping getResult() in alert() routes its return value to MyWebChromeClient.onJsAlert,
    	// the only path the result takes back into Java here.
    	wv.loadUrl("javascript:alert(getResult())");
    }
    
    /**
     * Row 0 holds the team (guid, name, short name, manager, color). Each later row holds a player
     * with at least 10 tab-separated fields. The method returns silently on an empty string, fewer
     * than two rows, fewer than five team fields, or a team guid shorter than 2 characters.
     */
    private void doImport(String str) {
    	if (str == null || str.length() < 1) return;
    	
    	Log.d("LogTag", str);
    	
    	String[] rows = str.split( "\\n" );
    	
    	Log.d("LogTag", "Rows = " + rows.length);
    	
    	if (rows.length < 2) return;
    	
    	// A limit of -1 keeps trailing empty fields, so "g1\tName\tN\tMgr\t" still yields 5 parts,
    	// with an empty color instead of 4 parts.
    	String[] parts0 = rows[0].split( "\\t", -1 );
    	
    	Log.d("LogTag", "Parts = " + parts0.length);
    	
    	if (parts0.length < 5) return;
    	
    	String team_guid = parts0[0];
    	String team_name = parts0[1];
    	String team_short_name = parts0[2];
    	String manager_name = parts0[3];
    	String team_color = parts0[4];
    	
    	if (team_guid == null || team_guid.length() < 2) return;
    	
    	Database db = new Database();
  		// Only a team that is not soft-deleted counts as existing, so a deleted team with the same
  		// guid is imported as new.
  		HashMap<String, Object> result = db.getRecord("SELECT team_nm FROM team WHERE guid = ? AND (is_deleted IS NULL OR is_deleted=0) ", new String[] { team_guid });
  		
  		boolean teamExists = false;
  		String existingTeamName = null;
		if (result != null) {
			existingTeamName = Utility.getHashString(result, "team_nm");
		}
		if (existingTeamName != null && existingTeamName.length() > 0) {
			teamExists = true;
		}
		
		// Every write below shares this transaction, and it is marked successful and ended only
		// after the player loop.
		db.beginTransaction();
  		
		// For a new team, any leftover row with this guid, such as a soft-deleted one, is removed
		// before the insert. An existing team keeps its stored name, short name, manager and
		// color.
		if (!teamExists) {
			db.executeUpdateWithParams("DELETE FROM team WHERE guid = ?",
					new String[] { team_guid });
			db.executeUpdateWithParams("INSERT INTO team ( guid, team_nm, team_short_nm, manager_nm, team_color ) " +
				"VALUES ( ?, ?, ?, ?, ? )", new String[] { team_guid, team_name, team_short_name, manager_name, team_color });
		}
		
		// Links the team to each active league and to the 'ALL' league. The NOT IN clause skips
		// leagues that are already linked, so a repeated import adds no duplicate links.
		db.executeUpdateWithParams("INSERT INTO team_league ( team_guid, league_guid ) " +
			"SELECT ?, guid FROM league WHERE ( active = 1  OR  guid = 'ALL' ) AND guid NOT IN " +
			"(SELECT league_guid FROM team_league WHERE team_guid = ?)", 
			new String[] { team_guid, team_guid });
		
		int playerCount = 0;
		// The loop starts at 1 because row 0 is the team; i also becomes the batting order, so the
		// first player row gets 1.
		for (int i = 1; i < rows.length; i++) {
			String[] parts = rows[i].split( "\\t", -1 );
			
			// Rows with fewer than 10 fields, such as a trailing blank line, are skipped and not
			// counted.
			if (parts.length < 10) continue;
			
			String guid = parts[0];
			String team_player_guid = parts[1];
			String first_name = parts[2];
    		String last_name = parts[3];
    		String number = parts[4];
    		String position = parts[5];
    		String bats = parts[6];
    		String throwsStr = parts[7];
    		String starter = parts[8];
    		String notes = parts[9];
    		
    		if (guid == null || guid.length() < 2) continue;
    		
    		// A blank number becomes "0". A non-numeric value such as "7a" throws inside the try,
    		// and the value stays 0.
    		int thePlayerNumber = 0;
    		if (number == null || number.length() < 1) number = "0";
    		try {
    			thePlayerNumber = Integer.parseInt(number);
    		} catch (Exception ex) {
    		}
    		
    		int thePlayerPosition = 0;
    		if (position == null || position.length() < 1) position = "0";
    		try {
    			thePlayerPosition = Integer.parseInt(position);
    		} catch (Exception ex) {
    		}
    		
    		// A soft-deleted player with this guid is purged so it can be inserted again. A live
    		// player row is kept, and its names, bats, throws and notes are not overwritten.
    		db.executeUpdateWithParams("DELETE FROM player WHERE guid = ? AND is_deleted = 1", 
    			new String[] { guid });
			boolean exists = db.recordExists("SELECT guid FROM player WHERE guid = ?", "guid", guid);
			if (!exists) {
				db.executeUpdateWithParams("INSERT INTO player ( guid, first_nm, last_nm, throws, bats, notes ) " +
					"VALUES ( ?, ?, ?, ?, ?, ? )", new String[] { guid, first_name, last_name, throwsStr, bats, notes });
				// Only newly inserted players are linked to the active leagues and 'ALL'.
				db.executeUpdateWithParams("INSERT INTO player_league ( player_guid, league_guid ) " +
					"SELECT ?, guid FROM league WHERE ( active = 1  OR  guid = 'ALL' )", new String[] { guid });
			}
			
			// Reuses result to check whether this player is already on this team.
			result = db.getRecord("SELECT guid FROM team_player WHERE team_guid = ? AND player_guid = ?", new String[] { team_guid, guid });
			
			exists = false;
			String team_player_guid_db = null;
			if (result != null) {
				team_player_guid_db = Utility.getHashString(result, "guid");
			}
			if (result != null && team_player_guid_db.length() > 0) {
				exists = true;
			}

			// An existing team_player row is left as it is, so the imported number, position,
			// starter flag and order are not applied to it.
			if (!exists) {
				ArrayList<Object> values = new ArrayList<Object>();
				values.add(team_player_guid);
				values.add(guid);
				values.add(team_guid);
				values.add(thePlayerNumber);
				values.add(thePlayerPosition);
				values.add(starter);
				values.add(i);
				db.executeUpdateWithParams("INSERT INTO team_player ( guid, player_guid, team_guid, player_number, player_position, isStarter, batting_order ) " +
					"VALUES ( ?, ?, ?, ?, ?, ?, ? )", values);
			}
			
			// Counts every player row that passed the checks, including players already on the
			// team.
			playerCount++;
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
		
		// Runs after the transaction ends, clearing the team and player data held by DataAccess.
		DataAccess.getDataAccess().clearTeams();
		DataAccess.getDataAccess().clearPlayers();
		
		String messg = null;
		// The message for an existing team reports no count; the message for a new team reports
		// how many player rows were processed.
		if (teamExists) {
			messg = "Successfully updated team '" + team_name + "'";
		} else {
			messg = "Successfully added " + playerCount + " players to new team '" + team_name + "'";
		}
		
		new AlertDialog.Builder(this)
         .setIcon(android.R.drawable.ic_dialog_alert)
         .setTitle( "Import Complete" )
         .setMessage( messg )
         .setNegativeButton(R.string.ok, null).show();
    }
    
    /**
     * Checks only that there are at least two rows and reads the first field as the team guid;
     * doImport does the full validation. Both confirm dialogs pass the same string to doImport,
     * and "No" does nothing. An empty string or a single row shows the no-players dialog.
     */
    private void verifyImport(final String str) {
    	
    	String[] rows = str.split( "\\n" );
    	if (rows.length > 1) {
    		// If row 0 contains no tab, parts has one element and team_guid is the whole row.
    		String[] parts = rows[0].split( "\\t", -1 );
        	String team_guid = parts[0];
    		Database db = new Database();
    		HashMap<String, Object> result = db.getRecord("SELECT team_nm FROM team WHERE guid = ? AND (is_deleted IS NULL OR is_deleted=0) ", new String[] { team_guid });
    		
    		boolean teamExists = false;
      		String existingTeamName = null;
      		if (result != null) {
    			existingTeamName = Utility.getHashString(result, "team_nm");
    		}
    		if (existingTeamName != null && existingTeamName.length() > 0) {
    			teamExists = true;
    		}
    		
    		if (teamExists) {
    			new AlertDialog.Builder(this)
    			.setIcon(android.R.drawable.ic_dialog_alert)
    			.setTitle( R.string.team_exists )
    			.setMessage( R.string.team_exists_message )
    			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) { 
    				doImport(str);
    				return;
    		}})
    		.setNegativeButton(R.string.no, null)
    		.show();
    		} else {
    			new AlertDialog.Builder(this)
    			.setIcon(android.R.drawable.ic_dialog_alert)
    			.setTitle( R.string.confirm_import_team )
    			.setMessage( R.string.confirm_import_team_message )
    			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) { 
    				doImport(str);
    				return;
    		}})
    		.setNegativeButton(R.string.no, null)
    		.show();
    		}
    		
    	} else {
    		new AlertDialog.Builder(this)
             .setIcon(android.R.drawable.ic_dialog_alert)
             .setTitle( R.string.no_players )
             .setMessage( R.string.no_players_message )
             .setNegativeButton(R.string.ok, null).show();
        	
    	}
    }
    
    private class MyWebViewClient extends WebViewClient {
    	@Override
    	public void onLoadResource(WebView view, String url) {
    		System.out.println("URL: " + url);
    		// Only resource URLs containing "/team" change the button: it is shown if "HASRESULT"
    		// appears anywhere in the URL and hidden otherwise. Other URLs leave its state as it
    		// is.
    		if (url.indexOf("/team") >= 0) {
    			int loc = url.indexOf("HASRESULT");
    			if (loc >= 0) {
    				findViewById(R.id.rightbutton).setVisibility(View.VISIBLE);
    			} else {
    				findViewById(R.id.rightbutton).setVisibility(View.INVISIBLE);
    			}
    		}
    	}
    	
    	public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
    		// Replaces the failed page with a short notice and also shows an error dialog.
    		view.loadData("<i>Verify internet connection and try again.</i>", "text/html; charset=UTF-8", null);
    		new AlertDialog.Builder(DiscoverTeam.this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle( "Page Load Error" )
            .setMessage( "Discovery requires a working internet connection. Please try again later." )
            .setNegativeButton(R.string.ok, null).show();
    	}
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		return false; // Allow all URLs to be loaded in the WebView
    	}
    }
    
    private class MyWebChromeClient extends WebChromeClient {
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    		if (!isDiscoverPage(url)) {
    			return super.onJsAlert(view, url, message, result);
    		}
    		String str = message;
    		if (str == null) str = "";
    		verifyImport(str);
    		// Confirming the result releases the page's script, which is blocked on alert().
    		result.confirm();
    		return true;
    	}

    	/**
    	 * Requires the https scheme and an exact, case-insensitive host match; http URLs and
    	 * subdomains return false, and a null URL returns false.
    	 */
    	private boolean isDiscoverPage(String url) {
    		if (url == null) return false;
    		Uri uri = Uri.parse(url);
    		return "https".equalsIgnoreCase(uri.getScheme())
    				&& DISCOVER_HOST.equalsIgnoreCase(uri.getHost());
    	}
      }
     
}
