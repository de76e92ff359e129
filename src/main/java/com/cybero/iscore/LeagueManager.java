/*
 * Lists every league with a checkbox that mirrors its active flag. Tapping a row saves the new
 * flag and clears the cached games, teams and players. The toolbar button and the options menu
 * both open LeagueInfo to add a league. Long-pressing any row except the one with guid "ALL"
 * offers edit and delete. List positions are used directly as indices into getLeagueList, so the
 * adapter must always be filled in that list's order, and reloadData rebuilds it after a delete or
 * a successful edit.
 */
package com.cybero.iscore;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.iscore.data.LeagueRecord;
import com.cybero.iscore.util.OrderedHashMap;

public class LeagueManager extends ListActivity {

	ArrayAdapter<String> m_adapter;
	/**
	 * Item ids for the context menu; onContextItemSelected tells the two items apart by these
	 * values.
	 */
	protected static final int CONTEXTMENU_EDITITEM = 0;
	protected static final int CONTEXTMENU_DELETEITEM = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaguemanager);

		// Setup the title
		TextView title = (TextView) findViewById(R.id.navbar_title);
		title.setText(R.string.mm_league_manager);

		// Setup the button on the right and its action
		Button rb = (Button) findViewById(R.id.rightbutton);
		rb.getBackground().setColorFilter(-2007866804, PorterDuff.Mode.MULTIPLY);
		findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
		rb.setText(R.string.btn_txt_add);

		// Setup the background color
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.navbar);	
		viewGroup.setBackgroundResource(R.drawable.gradient1);

		// The adapter holds only names, and adapter index i stands for league i in getLeagueList.
		m_adapter = new ArrayAdapter<String>(this, R.layout.cell_name_checked);
		OrderedHashMap<LeagueRecord> leagues = DataAccess.getDataAccess().getLeagueList();

		for (int i = 0; i < leagues.size(); i++) {
			m_adapter.add(leagues.get(i).name);
		}

		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setListAdapter(m_adapter);

		// Checked states are applied after the adapter is attached, in the same index order as the
		// names.
		for (int i = 0; i < leagues.size(); i++) {
			getListView().setItemChecked(i, leagues.get(i).isActive());
		}

		registerForContextMenu(getListView());
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// In multiple-choice mode the ListView toggles the row before calling this method, so the
		// value read here is the new state.
		boolean checked = getListView().isItemChecked(position);

		OrderedHashMap<LeagueRecord> leagues = DataAccess.getDataAccess().getLeagueList();
		leagues.get(position).setActive(checked);
		leagues.get(position).flushToDatabase();

		//If one of the leagues change, please reset the data
		DataAccess.getDataAccess().clearGames();
		DataAccess.getDataAccess().clearTeams();
		DataAccess.getDataAccess().clearPlayers();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.leaguemanager_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add:
			addLeague();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		LeagueRecord league;
		OrderedHashMap<LeagueRecord> leagues = DataAccess.getDataAccess().getLeagueList();

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// info.position is the tapped row, which is also the index into the league list.
		league = leagues.get(info.position);
		String guid = league.guid;

		menu.setHeaderTitle((String)m_adapter.getItem(info.position));
		// For the "ALL" league only the header is added, so its menu has no edit or delete item.
		if (guid.equals("ALL") == false) {		
			menu.add(0, CONTEXTMENU_EDITITEM, 0, R.string.leaguemanager_edit);
			menu.add(0, CONTEXTMENU_DELETEITEM, 1, R.string.leaguemanager_delete);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		LeagueRecord league;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		OrderedHashMap<LeagueRecord> leagues = DataAccess.getDataAccess().getLeagueList();

		league = leagues.get(info.position);
		String guid = league.guid;

		switch (item.getItemId()) {
		case CONTEXTMENU_DELETEITEM:
			callDeleteItem(guid);
			return true;
		case CONTEXTMENU_EDITITEM:
			editLeague(guid);
			return true;
		default:
			// Unknown item ids return false, so other handlers may process them.
			return false;
		}
	}	

	protected void callDeleteItem(final String pGuid) {		
		// pGuid is final so the dialog listener can use it; the league is deleted only on Yes, and
		// No just closes the dialog.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.leaguemanager_confirm_delete_title)
		.setMessage(R.string.leaguemanager_confirm_delete)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Delete the item.
				deleteLeague(pGuid);
			}
		})
		.setNegativeButton(R.string.no, null)
		.show();
	}

	protected void addLeague() {
		Intent i = new Intent(this, LeagueInfo.class);
		Bundle b = new Bundle();
		// An empty guid goes to LeagueInfo's lookup; if that lookup returns null, saving there
		// creates a new league.
		b.putString("league_guid", "");
		i.putExtras(b);
		// Request code 0 is the one onActivityResult checks.
		startActivityForResult(i, 0);
	}

	protected void editLeague(String leagueGuid) {
		Intent i = new Intent(this,LeagueInfo.class);
		Bundle b = new Bundle();
		b.putString("league_guid", leagueGuid);
		i.putExtras(b);
		startActivityForResult(i, 0);
	}

	protected void deleteLeague(String pGuid) {
		DataAccess.getDataAccess().removeLeague(pGuid);
		// After a removal the positions shift, so the rows and their checked states are rebuilt.
		reloadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
		// A cancelled LeagueInfo leaves the list as it is.
		if (requestCode == 0 && resultCode == RESULT_OK) { 
			reloadData();			
		}
	}

	protected void reloadData() {
		// The rows are refilled in league-list order, and the checks are set again because checked
		// state is kept by position, not by league.
		m_adapter.clear();
		OrderedHashMap<LeagueRecord> leagues = DataAccess.getDataAccess().getLeagueList();
		for (int i = 0; i < leagues.size(); i++) {
			m_adapter.add(leagues.get(i).name);
		}		
		m_adapter.notifyDataSetChanged();

		for (int i = 0; i < leagues.size(); i++) {
			getListView().setItemChecked(i, leagues.get(i).isActive());
		}
	}

	private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			addLeague();			  
		}
	};
}
