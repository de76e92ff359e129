/*
 * Lists stored games and sends the user to the screens that create, discover, open or delete them.
 * The list comes from DataAccess and is shown through GameAdapter. Tapping a row makes that game
 * current and opens GameInfo, and a long press offers deletion behind a confirmation dialog. Every
 * return from a child activity reloads the list and rebuilds the adapter. When started with an
 * importedGameGuid extra, it opens the matching game straight away.
 */
package com.cybero.iscore;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.iscore.data.GameRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

// GameManager
//---------------------------------------------------------------------------------------------------------
public class GameManager extends ListActivity
{
	private ProgressDialog m_ProgressDialog = null;
	private ArrayList<GameRecord> m_games = null;
	private GameAdapter m_adapter;

	/**
	 * This flag is static, so all instances share it. addGame sets it to true and any activity
	 * result resets it.
	 */
	private static boolean m_discoverGame = false;

	/**
	 * The same item id is used when building the context menu and when handling the selection.
	 */
	protected static final int CONTEXTMENU_DELETEITEM  = 0;

	private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	addGame();
	    }
	};

	private View.OnClickListener leftNavButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			discoverGame();
		}
	};

	// --------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	// --------------------------------------------------------------
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gamemanager);

        // set the text in the custom navbar_title
        String title = "";
        title = getResources().getString(R.string.mm_game_manager);
        TextView tv = (TextView)findViewById(R.id.navbar_title);
        tv.setText(title);

        Button rightButton = (Button)findViewById(R.id.rightbutton);
        // The MULTIPLY filters tint the existing button backgrounds instead of replacing them.
        rightButton.getBackground().setColorFilter(0x662d4533, PorterDuff.Mode.MULTIPLY);    // custom toolbar buttons
        findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
        ((Button)findViewById(R.id.rightbutton)).setText(R.string.btn_txt_add);

        Button leftButton = (Button)findViewById(R.id.leftbutton);
        leftButton.setVisibility(View.VISIBLE);
        ((Button)findViewById(R.id.leftbutton)).setText(R.string.btn_discover);
        ((Button)findViewById(R.id.leftbutton)).getBackground().setColorFilter(0x88a2b29c, PorterDuff.Mode.MULTIPLY);    // custom toolbar buttons
        findViewById(R.id.leftbutton).setOnClickListener(leftNavButtonListener);
        
        
        // ArrayAdapter keeps a reference to this list object, so changes to it appear after
        // notifyDataSetChanged.
        m_games = DataAccess.getGameList();

        // Set our custom array adapter as the ListView's adapter.
		m_adapter = new GameAdapter(this, R.layout.gamemanager_row, m_games);
        setListAdapter(this.m_adapter);
		m_adapter.notifyDataSetChanged();
		
		// each row can be longpressed for a context menu (to delete that item)
        registerForContextMenu(this.getListView());
        
        // AppLink: opened from URL scheme
        Intent intent = this.getIntent();
        // This extra is set when the screen is opened from an app link; a normal launch has no
        // such extra.
        String importedGameGuid = intent.getStringExtra("importedGameGuid");
        
        if (importedGameGuid != null) {
            
            Log.d("APPLINK", "importedGameGuid="+importedGameGuid);
            for (int i=0; i < this.m_games.size(); i++) {
                GameRecord game = this.m_games.get(i);
                HashMap<String, Object> map = game.getGameInfo();
                String guid = (String)map.get("guid");
                // Guids are compared ignoring case. The first match becomes the current game and
                // opens with its list index as the request code; with no match the screen stays on
                // the list.
                if (guid.equalsIgnoreCase(importedGameGuid)) {
                    Intent openIntent = new Intent(this, GameInfo.class);
                    Bundle bundle = new Bundle();

                    DataAccess.setCurrentGame(guid);
                    bundle.putString("game_guid", guid);

                    openIntent.putExtras(bundle);
                    startActivityForResult(openIntent, i);
                    return;
                }
                
            }

            return;
        }
    }

	// --------------------------------------------------------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);

	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    
	    // The header falls back to a fixed label when the game name is empty.
	    String title = m_games.get(info.position).gameName;
	    
	    menu.setHeaderTitle(title.length()>0 ? title : "Unnamed Game");
	    menu.add(0, CONTEXTMENU_DELETEITEM, 0, R.string.gamemanager_delete);
	}

	// --------------------------------------------------------------
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

	    switch (item.getItemId()) {
	        case CONTEXTMENU_DELETEITEM:
	        	// info.position indexes m_games directly, which works because the adapter shows
	        	// that list in order.
	        	GameRecord game = m_games.get(info.position);
	            deleteItem(game.guid, game.gameName);
	            return true;
	        default:
	            return false;
	    }
	}
	
	// --------------------------------------------------------------
	protected void deleteItem(final String pGuid, String name)
	{
		// Deletion happens only on Yes; No just closes the dialog with no listener.
		new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(R.string.gamemanager_confirm_delete_title)
	        .setMessage(getString(R.string.gamemanager_confirm_delete)+" "+name+"?")
	        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	DataAccess data = DataAccess.getDataAccess();
	            	// The game is removed through DataAccess, and the refresh shows the removal
	            	// only if that call changes the same list the adapter holds.
	            	data.removeGame(pGuid);
	            	m_adapter.notifyDataSetChanged();  // refresh the list
	            }
	        	})
	        .setNegativeButton(R.string.no, null)
	        .show();
	}

	// --------------------------------------------------------------
	// Open the selected game
	@Override
	public void onListItemClick(ListView list, View v, int position, long id)
	{
		// ArrayAdapter item ids equal positions, so id and position pick the same game here.
		GameRecord game = m_games.get((int)id);
		
		HashMap<String, Object> map = game.getGameInfo();

		Intent i = new Intent(this, GameInfo.class);
        Bundle bundle = new Bundle();
        
        // The current game is set before GameInfo starts, and its guid also goes in the bundle as
        // game_guid.
        DataAccess.setCurrentGame((String)map.get("guid"));
        bundle.putString("game_guid", (String)map.get("guid"));

        i.putExtras(bundle);

	    // The row position serves as the request code, although onActivityResult ignores both
	    // request and result codes.
	    startActivityForResult(i, position);
	}

	// --------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId()) {
	        case R.id.add:
	        	addGame();
	            return true;

	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	// --------------------------------------------------------------
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Runs when any child activity returns, whatever its result, and reads the games again so
		// changes made there appear.
		m_games = DataAccess.getGameList();
		
        // Set our custom array adapter as the ListView's adapter.
		m_adapter = new GameAdapter(this, R.layout.gamemanager_row, m_games);
        setListAdapter(this.m_adapter);
        m_discoverGame = false;
		m_adapter.notifyDataSetChanged();
	}
	
	// --------------------------------------------------------------
    // Custom adapter for displaying an array of games.
	private class GameAdapter extends ArrayAdapter<GameRecord>
	{
		private ArrayList<GameRecord> items;

		public GameAdapter(Context context, int textViewResourceId, ArrayList<GameRecord> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a convertView is reused and a new row is inflated only when it is
			// null. Its text is overwritten when the game info map is present.
			View v = convertView;
			if (v == null) {
			    // getSystemService resolves to the enclosing activity, since this is an inner
			    // class.
			    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    v = vi.inflate(R.layout.gamemanager_row, parent, false);
			}
			
			HashMap<String, Object> map = items.get(position).getGameInfo();
			
            if (map != null) {
				
            	TextView tt = (TextView) v.findViewById(R.id.gamename);
    			TextView dd = (TextView) v.findViewById(R.id.gamedate);
    			TextView visname = (TextView) v.findViewById(R.id.visitorname);
    			TextView homename = (TextView) v.findViewById(R.id.homename);
    			TextView visscore = (TextView) v.findViewById(R.id.visitorscore);
    			TextView homescore = (TextView) v.findViewById(R.id.homescore);
    			TextView period = (TextView) v.findViewById(R.id.period);
    			if (tt != null) {
    				tt.setText((String) map.get("gameName"));
    			}
    			if (dd != null) {
    				// A start time of 0 ms marks a game that has not started; it is shown as
    				// 'Scheduled' plus its scheduledTime in MM/dd/yyyy hh:mma form.
    				Calendar time = (Calendar) map.get("startTime");
    				if (time.getTimeInMillis() == 0) {
    					time = (Calendar) map.get("scheduledTime");
    					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mma");
						dd.setText("Scheduled "+sdf.format(time.getTime()));
    				}
    				else
    				{
    					String dateFrom = "";
    					String dateTo = "";
    					{
    						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mma");
    						dateFrom = sdf.format(time.getTime());
    						// A started game shows its start and end times, and an end time of 0
    						// ms leaves the range open, so the text ends in ' - '.
    						time = (Calendar) map.get("endTime");
    						if (time.getTimeInMillis() == 0)
    						{
    							String new_date = dateFrom + " - ";
    							dd.setText(new_date);
    						}
    						else
    						{
    							sdf = new SimpleDateFormat("MM/dd/yyyy hh:mma");
        						dateTo = sdf.format(time.getTime());
        						String new_date = dateFrom + " - " + dateTo;
        						dd.setText(new_date);
    						}
    					}
    				}
    			}
    			if (visname != null) {
    				// These values are cast to String, so the map must store names, scores and
    				// innings as strings.
    				visname.setText((String)map.get("visitorTeamName"));
    			}
    			if (homename != null) {
    				homename.setText((String)map.get("homeTeamName"));
    			}
    			if (visscore != null) {
    				visscore.setText((String)map.get("visitorScore"));
    			}
    			if (homescore != null) {
    				homescore.setText((String)map.get("homeScore"));
    			}
    			if (period != null) {
    				period.setText((String)map.get("innings"));
    			}
            }
            return v;
		}
	}

	// --------------------------------------------------------------
	protected void discoverGame()
	{
		Intent i = new Intent(this, DiscoverGame.class);
	    Bundle bundle = new Bundle();
	    i.putExtras(bundle);
	    // DiscoverGame opens with request code 3 and an empty bundle, and its return refreshes the
	    // list like any other.
	    startActivityForResult(i, 3);
	}
	
	// --------------------------------------------------------------
	protected void addGame()
	{
        m_discoverGame = true;

        Intent i = new Intent(this, NewGame.class);
        Bundle bundle = new Bundle();
        bundle.putString("game_guid", "");
        i.putExtras(bundle);
        // NewGame receives an empty game_guid and request code 0.
        startActivityForResult(i, 0);
	}
}
