/*
 * A list screen whose rows are string maps held in a sectioned adapter. Letter buttons scroll the
 * list to the matching section. A long press opens a context menu with one delete entry, which
 * passes the row's "guid" value to callDeleteItem; that method does nothing here, so subclasses
 * supply the deletion.
 */
package com.cybero.iscore.activities;

import android.app.ListActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.iscore.R;
import com.cybero.iscore.adapters.SeparatedListAdapter;
import com.cybero.iscore.util.Utility;

import java.util.HashMap;

public class AlphabeticListActivity extends ListActivity {

	/**
	 * The only item id added in onCreateContextMenu and the only one onContextItemSelected
	 * handles; any other id returns false.
	 */
	protected static final int CONTEXTMENU_DELETEITEM 		= 0x00000000;

	/**
	 * Key in each row map whose value becomes the context menu header.
	 */
	public final static String ITEM_TITLE = "name";
	
	/**
	 * Both context menu methods read rows from this field, not from getListView().getAdapter(), so
	 * a subclass must assign it before a long press.
	 */
	protected SeparatedListAdapter	m_adapter;

	
	/**
	 * Method called from alphabetic navigation buttons in the list view 
	 * @param view The button view
	 */
	public void alphaClick(View view) {
		ListView list = this.getListView();
		TextView textView = (TextView)view;
		// Only the first character of the button label is used, so a label "M" looks up the
		// section key "M".
		char alpha = textView.getText().charAt(0);
		SeparatedListAdapter adapter = (SeparatedListAdapter)list.getAdapter();
		// Appending "" turns the char into the String key that getIndexOf takes.
		int position = adapter.getIndexOf(alpha+"");
		list.setSelectionFromTop(position, 0);
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// Unchecked cast: every row in the adapter at this position must be a
		// HashMap<String,String>.
		HashMap<String,String> item = (HashMap<String,String>)m_adapter.getItem(info.position);
		String name = Utility.getHashString(item, ITEM_TITLE);
		// An empty name falls back to a fixed header, so the menu title is never blank.
		if(name.length() > 0) {
			menu.setHeaderTitle(name);
		} else {
			menu.setHeaderTitle("Unnamed Team");
		}
		
		menu.add(Menu.NONE, CONTEXTMENU_DELETEITEM, Menu.NONE, R.string.playermanager_delete);
	}
	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch(item.getItemId()) {
		case CONTEXTMENU_DELETEITEM:
			HashMap<String,String> entry = (HashMap<String,String>)m_adapter.getItem(info.position);
			// The row's "guid" value identifies what to delete; the title is not used here.
			String guid = Utility.getHashString(entry, "guid");
			callDeleteItem(guid);
			return true;
		}
		return false;
	}
	
	
	/**
	 * No-op hook that subclasses override to perform the deletion for the given guid.
	 */
	protected void callDeleteItem(String guid) {
		;
	}
}
