/*
 * Lets the user pick a game or team that the league server offers and that is not yet stored
 * locally. onCreate reads the device guid and key from the launching intent, starts a
 * Utility.LoadDataAsync request with them and shows a spinner. loadDataComplete parses the
 * returned XML into two lists of maps that back the Games and Teams sections of a
 * SeparatedListAdapter. Tapping a row opens DataShareMapping with that row's values, and an OK
 * result from it repeats the request. A running worker is handed across configuration changes
 * through onRetainNonConfigurationInstance and re-attached in onCreate.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybero.iscore.adapters.SeparatedListAdapter;
import com.cybero.iscore.util.Utility;
import com.cybero.iscore.util.XMLUtility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataShareSelect extends ListActivity implements Utility.LoadDataListener
{
    /**
     * Both come from the extras set by DataSharing and are sent with every data request as dg and
     * fs.
     */
    String deviceGuid, fsKey;
    /**
     * Each map is one list row; its name key is shown through ITEM_TITLE and the other keys are
     * passed to DataShareMapping on click.
     */
    ArrayList<HashMap<String, String>> teamHashList, gameHashList;
    /**
     * Created in onCreate on the UI thread, so a message sent to it runs notifyDataSetChanged
     * there.
     */
    private Handler refreshHandler;
	SeparatedListAdapter m_adapter;
    public static final String ITEM_TITLE = "name";
    /**
     * Non-null only while a request is outstanding; loadDataComplete clears it, and
     * onRetainNonConfigurationInstance and onDestroy depend on that.
     */
    Utility.LoadDataAsync loadWorker;

    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		refreshHandler = new Handler()
		{
		    @Override
		    public void handleMessage(Message msg)
		    {
		    	m_adapter.notifyDataSetChanged();
		    }
		};

	    setContentView(R.layout.datashareselect);
	    
	    Bundle bundle = getIntent().getExtras();
		deviceGuid = bundle.getString("device_guid");
		fsKey = bundle.getString("key");

        ((TextView)findViewById(R.id.navbar_title)).setText(R.string.mm_select_data);
        
    	((Button) findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
    	
    	((Button) findViewById(R.id.rightbutton)).setText(R.string.btn_txt_save);
    	((Button) findViewById(R.id.rightbutton)).setVisibility(View.INVISIBLE);
    	((ViewGroup) findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);

	    // The adapters hold these same list objects, so loadDataComplete clears and refills them
	    // in place rather than replacing them; games form the first section and teams the second.
	    teamHashList = new ArrayList<HashMap<String, String>>();
	    gameHashList = new ArrayList<HashMap<String, String>>();
		m_adapter = new SeparatedListAdapter(this);
		m_adapter.addSection(getString(R.string.games), new SimpleAdapter(this, gameHashList, R.layout.datasharing_item,
	            new String[] {ITEM_TITLE}, new int[] {R.id.list_item_title}));
		m_adapter.addSection(getString(R.string.teams), new SimpleAdapter(this, teamHashList, R.layout.datasharing_item,
	                new String[] {ITEM_TITLE}, new int[] {R.id.list_item_title}));
		try
		{
		    this.setListAdapter(m_adapter);
		}
		catch(Exception ex)
		{
		    System.out.println(ex.toString());
		}

		// A non-null value means the activity was recreated while a request was running, so the
		// existing worker is adopted instead of starting a second request.
		Object data = getLastNonConfigurationInstance();
		
		if(data != null)
		{
		    String className = data.getClass().getName();
		    // The nested class is matched by its binary name, with $ between outer and inner
		    // class.
		    if(className.equals("com.cybero.iscore.util.Utility$LoadDataAsync"))
		    {
		    	loadWorker = (Utility.LoadDataAsync)data;
				        	
		    	progressDialog = new ProgressDialog(this);
		    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    	progressDialog.setMessage(getString(R.string.retrieving_data));
		    	progressDialog.setCancelable(false);
		    	progressDialog.show();
		    	// Pointing the worker at this new instance lets its result reach loadDataComplete
		    	// here instead of the destroyed activity; a new spinner replaces the one lost with
		    	// the old window.
		    	loadWorker.setListener(this);
		    }
		}		
		else
		{
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    
		    params.add(new BasicNameValuePair("dg", deviceGuid));
		    params.add(new BasicNameValuePair("fs", fsKey));

		    loadWorker = new Utility.LoadDataAsync(this, 0);
		    loadWorker.execute("https://leagues.scorekeeper.example/getavailabledata.php", params);
		    
    		progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.retrieving_data));
            progressDialog.setCancelable(false);
            progressDialog.show();
		}

    }
    
    /**
     * Treats a result starting with FAILED as an error and otherwise parses it as XML with TEAMS
     * and GAMES sections.
     */
    public void loadDataComplete(String result, int errorCode) {
        
        loadWorker = null;
        
        // The length check keeps substring from throwing on short replies; on failure the lists
        // keep their previous rows and no refresh is sent.
        if(result.length() >= 6 && result.substring(0, 6).equalsIgnoreCase("FAILED"))
        {
            showAlert(getString(R.string.unable_to_load));
            progressDialog.dismiss();
            progressDialog = null;
            return;
        }

        // Set here and reset to false only in onDestroy.
        DataAccess.FORCE_ALL = true;

        // The DataAccess clear calls run before getTeamByGuid and getGameByGuid are used below to
        // leave out items already present locally.
        DataAccess.getDataAccess().clearPlayers();
        DataAccess.getDataAccess().clearTeams();
        DataAccess.getDataAccess().clearGames();
        
        teamHashList.clear();
        gameHashList.clear();
        
        try
        {
            Document theDoc;
            
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            
            DocumentBuilder builder = factory.newDocumentBuilder();
            
            InputStream is = new ByteArrayInputStream(result.getBytes());
            theDoc = builder.parse(is);
            
            // The document's first child is cast to the root element, so the reply must not have a
            // comment or other node before the root.
            Element rootElement = (Element)theDoc.getFirstChild();
        
            ArrayList<Element> teams = XMLUtility.getChildrenByTagName(rootElement, "TEAMS");
            for(int i = 0; i < teams.size(); i++)
            {
                ArrayList<Element> teamSection = XMLUtility.getChildrenByTagName(teams.get(i), "TEAM");
                for(int j = 0; j < teamSection.size(); j++)
                {
                    Element team = teamSection.get(j);
                    String guid = team.getAttribute("guid");
                    // Teams with an empty guid, or a guid starting with MLB in any letter case,
                    // are not offered.
                    if(guid.length() == 0 || guid.substring(0, 3).equalsIgnoreCase("MLB"))
                    {
                        continue;
                    }
                    
                    if(DataAccess.getDataAccess().getTeamByGuid(guid) == null)
                    {
                        HashMap<String, String> teamHash = new HashMap<String, String>();
                        teamHash.put("name", team.getAttribute("team_nm"));
                        teamHash.put("team_guid", team.getAttribute("guid"));
                        teamHashList.add(teamHash);
                    }
                }
            }
            
            ArrayList<Element> games = XMLUtility.getChildrenByTagName(rootElement, "GAMES");
            for(int i = 0; i < games.size(); i++)
            {
                ArrayList<Element> gameSection = XMLUtility.getChildrenByTagName(games.get(i), "GAME");
                for(int j = 0; j < gameSection.size(); j++)
                {
                    Element game = gameSection.get(j);
                    String guid = game.getAttribute("guid");

                    boolean isIgnore = false;
                    ArrayList<Element> teamGameSection = XMLUtility.getChildrenByTagName(game, "TEAMGAME");
                    // Stops at the first TEAMGAME whose team_guid starts with MLB; one such team
                    // excludes the whole game.
                    for(int k = 0; k < teamGameSection.size() && !isIgnore; k++)
                    {
                        Element teamGame = teamGameSection.get(k);
                        String teamGuid = teamGame.getAttribute("team_guid");
                        
                        if(teamGuid.length() >= 3 && teamGuid.substring(0, 3).equalsIgnoreCase("MLB"))
                        {
                            isIgnore = true;
                        }
                    }

                    if(!isIgnore)
                    {
                        if (DataAccess.getGameByGuid(guid) == null)
                        {
                            // visitor_guid and home_guid come from the GAME element's own
                            // visitor_team_guid and home_team_guid attributes; the TEAMGAME
                            // children serve only the MLB check.
                            HashMap<String, String> gameHash = new HashMap<String, String>();
                            gameHash.put("name", game.getAttribute("game_nm"));
                            gameHash.put("game_guid", game.getAttribute("guid"));
                            gameHash.put("visitor_team_nm", game.getAttribute("visitor_nm"));
                            gameHash.put("home_team_nm", game.getAttribute("home_nm"));
                            gameHash.put("visitor_guid", game.getAttribute("visitor_team_guid"));
                            gameHash.put("home_guid", game.getAttribute("home_team_guid"));
                            gameHashList.add(gameHash);
                        }
                    }
                }
            }
        }

        catch(Exception ex)
        {
            // A parse error shows the alert but still falls through to dismiss the spinner and
            // refresh, so rows added before the error stay listed.
            System.out.println(ex.toString());
            showAlert(getString(R.string.unable_to_load));
        }

		progressDialog.dismiss();
		progressDialog = null;
        refreshHandler.sendEmptyMessage(0);
    }
    
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	// A game row has no team_guid and a team row has no game_guid; the missing one is passed
    	// on as an empty string.
    	HashMap<String, String> item = (HashMap<String, String>) m_adapter.getItem(position);
     	Intent myIntent = new Intent(this, DataShareMapping.class);
     	Bundle b = new Bundle();
     	String gGuid = (item.get("game_guid") == null) ? "" : item.get("game_guid");
     	String tGuid = (item.get("team_guid") == null) ? "" : item.get("team_guid");
     	b.putString("game_guid", gGuid);
     	b.putString("team_guid", tGuid);	
     	b.putString("name", item.get("name"));
     	b.putString("device_guid", deviceGuid);
     	b.putString("key", fsKey);
     	// For team rows these four values are null, since team maps never get those keys.
     	b.putString("visitor_team_nm", item.get("visitor_team_nm"));
     	b.putString("home_team_nm", item.get("home_team_nm"));
     	b.putString("visitor_guid", item.get("visitor_guid"));
     	b.putString("home_guid", item.get("home_guid"));

     	myIntent.putExtras(b);
     	// The request code is the row position; onActivityResult ignores it and reacts only to
     	// RESULT_OK.
     	startActivityForResult(myIntent, position);
     }
    
    public void showAlert(String msg)
    {
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.import_result_alert)
        .setMessage(msg)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        })
        .show();
        
    }
    
	/**
	 * Any OK result from the opened screen repeats the same request as a fresh onCreate, so the
	 * list is rebuilt from the server reply and the local lookups.
	 */
	@Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent intent) {
	  // reload the available data
	  if(resultCode == Activity.RESULT_OK) {

	 	  List<NameValuePair> params = new ArrayList<NameValuePair>();
		    
		    params.add(new BasicNameValuePair("dg", deviceGuid));
		    params.add(new BasicNameValuePair("fs", fsKey));

		    loadWorker = new Utility.LoadDataAsync(this, 0);
		    loadWorker.execute("https://leagues.scorekeeper.example/getavailabledata.php", params);
		    
    		progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.retrieving_data));
            progressDialog.setCancelable(false);
            progressDialog.show();

	  }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Detaching the listener stops a still-running worker from calling back into this
        // destroyed instance; on recreation the new instance re-attaches it in onCreate.
        if(loadWorker != null)
        {
            loadWorker.setListener(null);
        }

        // Undoes the FORCE_ALL flag set in loadDataComplete.
        DataAccess.FORCE_ALL = false;
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Returns the worker only while a request is outstanding, the case onCreate checks for.
        if(loadWorker != null)
        {
            return loadWorker;
        }

        return null;
    }

}
