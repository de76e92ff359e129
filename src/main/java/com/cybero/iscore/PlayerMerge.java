/*
 * Lets the user pick one player in a "from" list and another in a "to" list, then merges the pair
 * through PlayerMerger. setData builds both lists from the same DataAccess player list into two
 * separate selectable adapters. A row tap stores that row as its adapter's selection. The Merge
 * toolbar button asks for confirmation and calls mergePlayers, which reads both selections, stops
 * on a circular-reference message, runs the merge, and rebuilds both lists with the selections
 * cleared. alphaClick scrolls either list to a letter section.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybero.iscore.adapters.SelectableSeparatedListAdapter;
import com.cybero.iscore.adapters.SeparatedListAdapter;
import com.cybero.iscore.data.PlayerMerger;
import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.util.OrderedHashMap;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerMerge extends Activity {
    /**
     * Adapter for fromList; its selected row supplies from_guid to the merge.
     */
    protected SelectableSeparatedListAdapter from_adapter;

    /**
     * Adapter for toList; its selected row supplies to_guid to the merge.
     */
    protected SelectableSeparatedListAdapter to_adapter;

    /**
     * One PlayerMerger serves both the circular-reference check and the merge itself.
     */
    protected PlayerMerger pm;

    /**
     * Key under which each row map stores the display name, bound to list_item_title in every
     * section adapter.
     */
    public static final String ITEM_TITLE = "name";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playermerge);

        from_adapter = new SelectableSeparatedListAdapter(this);
        to_adapter = new SelectableSeparatedListAdapter(this);
        pm = new PlayerMerger();

        // Each list gets its own adapter and its own row maps, so a selection in one list never
        // marks a row in the other.
        setData((ListView)findViewById(R.id.fromList), from_adapter);
        setData((ListView)findViewById(R.id.toList), to_adapter);

        TextView title = (TextView)findViewById(R.id.navbar_title);
        title.setText(R.string.mm_player_merge);
        Button rb = (Button)findViewById(R.id.rightbutton);
        rb.getBackground().setColorFilter(Color.argb(136, 82, 98, 76), PorterDuff.Mode.MULTIPLY);
        findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
        rb.setText(R.string.btn_txt_merge);

        ViewGroup bar = (ViewGroup)findViewById(R.id.navbar);

        bar.setBackgroundResource(R.drawable.gradient1);

        ListView listView = (ListView)findViewById(R.id.fromList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position,
                                    long id) {
                HashMap<String,Object> item = (HashMap<String,Object>)from_adapter.getItem(position);

                // setSelected stores the row map itself. notifyDataSetChanged makes the rows
                // redraw so the highlight moves to the tapped row.
                from_adapter.setSelected(item);
                from_adapter.notifyDataSetChanged();
            }
        });

        listView = (ListView)findViewById(R.id.toList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position,
                                    long id) {
                to_adapter.setSelected((HashMap<String,Object>)to_adapter.getItem(position));
                to_adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Picks the list by the parent of the tapped letter: a letter inside alphabet_bar2 drives
     * toList, and any other letter drives fromList. The letter's first character is looked up as a
     * section header with getIndexOf, and that position is scrolled to the top of the list.
     */
    public void alphaClick(View v) {
        ListView list = (ListView)findViewById(R.id.fromList);

        if(((LinearLayout)v.getParent()).getId() == R.id.alphabet_bar2)
            list = (ListView)findViewById(R.id.toList);

        char c = ((TextView)v).getText().charAt(0);
        SeparatedListAdapter a = (SeparatedListAdapter)list.getAdapter();
        int position = a.getIndexOf("" + (char)c);

        list.setSelectionFromTop(position, 0);
    }

    private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            HashMap<String,Object> fromitem = (HashMap<String,Object>)from_adapter.getSelected();
            HashMap<String,Object> toitem = (HashMap<String,Object>)to_adapter.getSelected();
            // If either side has no selection, an information dialog is shown. Its OK button still
            // calls mergePlayers, which then returns without change because one selection is null.
            if((toitem == null) || (fromitem == null))
            {
                new AlertDialog.Builder(PlayerMerge.this).setIcon(
                    android.R.drawable.ic_dialog_info).setTitle(
                    R.string.playermerge_need_info_title).setMessage(
                    R.string.playermerge_need_info).setPositiveButton(R.string.ok,
                                                                      new DialogInterface.
                                                                      OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                              mergePlayers();
                          }
                      }).show();
            }
            else
            {
                // Both sides are selected, so the user is asked to confirm. Cancel keeps both
                // selections and merges nothing.
                new AlertDialog.Builder(PlayerMerge.this).setIcon(
                    android.R.drawable.ic_dialog_info).setTitle(
                    R.string.playermerge_confirm_title).setMessage(
                    R.string.playermerge_confirm).setPositiveButton(R.string.ok,
                                                                    new DialogInterface.
                                                                    OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                              mergePlayers();
                          }
                      }).setNegativeButton(R.string.cancel, null).show();
            }
        }
    };

    /**
     * Does nothing unless both lists have a selection.
     */
    protected void mergePlayers()
    {
        HashMap<String,Object> fromitem = (HashMap<String,Object>)from_adapter.getSelected();
        HashMap<String,Object> toitem = (HashMap<String,Object>)to_adapter.getSelected();

        if(toitem != null)
        {
            if(fromitem != null)
            {
                String from_guid = Utility.getHashString(fromitem, "guid");
                String to_guid = Utility.getHashString(toitem, "guid");

                // A non-null result is shown as the failure message, and the method returns before
                // merging, leaving both selections in place. A null result lets the merge go
                // ahead.
                String circularRef = pm.checkCircularReferences(to_guid, from_guid);
                if(circularRef != null)
                {
                    new AlertDialog.Builder(PlayerMerge.this).setIcon(
                        android.R.drawable.ic_dialog_alert).setTitle(
                        R.string.playermerge_fail).setMessage(circularRef).setPositiveButton(R
                                                                                                 .
                                                                                                 string
                                                                                                 .
                                                                                                 ok,
                                                                                             new DialogInterface.
                                                                                             OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {}
                          }).show();
                    return;
                }

                pm.doMerge(to_guid, from_guid);

                // Clears DataAccess's player data after the merge, before both lists are rebuilt
                // from getPlayerList below.
                DataAccess.getDataAccess().clearPlayers();
                new AlertDialog.Builder(PlayerMerge.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.playermerge_complete).setMessage(R.string.playermerge_complete_msg).setPositiveButton(R.string.ok,null).show();

                // Selections are cleared before the rebuild, because the stored row maps belong to
                // the lists being replaced.
                from_adapter.setSelected(null);
                to_adapter.setSelected(null);

                setData((ListView)findViewById(R.id.fromList), from_adapter);
                setData((ListView)findViewById(R.id.toList), to_adapter);

                from_adapter.notifyDataSetChanged();
                to_adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses the same two-pass grouping as PlayerManager.setData. Non-temporary players with a
     * non-letter initial collect into a '#' section added last, and the rest fall into letter
     * sections that open as initials appear. It fills the adapter passed in and attaches it to
     * cView, so one method serves both lists.
     */
    protected void setData(ListView cView, SelectableSeparatedListAdapter adapter)
    {
        OrderedHashMap<PlayerRecord> data = DataAccess.getDataAccess().getPlayerList();

        adapter.clear();
        List<HashMap<String,Object>> newSectionList = new ArrayList<HashMap<String,Object>>();
        List<HashMap<String,Object>> digitList = new ArrayList<HashMap<String,Object>>();

        int i = 0;
        for(i = 0; i < data.size(); i++)
        {
            PlayerRecord rec = (PlayerRecord)data.get(i);
            if(rec.isTemp == false)
            {
                HashMap<String,Object> entry = new HashMap<String,Object>();

                String currentCompare = rec.lastName;
                entry.put(ITEM_TITLE, rec.firstName + " " + rec.lastName);
                entry.put("guid", rec.guid);

                char listHead = (char)(' ');
                if(currentCompare.length() > 0)
                    listHead = currentCompare.toUpperCase().charAt(0);
                if(listHead < 'A')
                {
                    digitList.add(entry);
                }
                else
                    break;
            }
        }
        // Sections open lazily: currentSection advances to each new initial, and only letters that
        // actually have players get a header.
        char currentSection = (char)('A');

        boolean addSection = true;
        for(; i < data.size(); i++)
        {
            PlayerRecord rec = (PlayerRecord)data.get(i);
            if(rec.isTemp == false)
            {
                HashMap<String,Object> entry = new HashMap<String,Object>();

                String currentCompare = rec.lastName;
                entry.put(ITEM_TITLE, rec.firstName + " " + rec.lastName);
                entry.put("guid", rec.guid);

                char listHead = (char)(' ');
                if(currentCompare.length() > 0)
                    listHead = currentCompare.toUpperCase().charAt(0);
                // An initial lower than the current section does not move it back, so such an
                // entry joins the section already open.
                while(listHead > currentSection)
                {
                    currentSection++;
                    addSection = true;
                }

                if(addSection)
                {
                    addSection = false;
                    // The section adapter keeps this list, so the entries added below, until the
                    // next header, show under this letter.
                    newSectionList = new ArrayList<HashMap<String,Object>>();
                    SimpleAdapter newAdapter = new SimpleAdapter(this, newSectionList, R.layout
                                                                 .list_item, new String[] { ITEM_TITLE },
                                                                 new int[] { R.id.list_item_title }
                                                                );
                    adapter.addSection("" + currentSection, newAdapter);
                }
                newSectionList.add(entry);
            }
        }

        // Added after the letter sections, so the '#' group appears at the end of each list.
        if(digitList.size() > 0)
            adapter.addSection("#", new SimpleAdapter(this, digitList, R.layout.list_item,
                                                      new String[] { ITEM_TITLE },
                                                      new int[] { R.id.list_item_title }
                                                     ));

        cView.setAdapter(adapter);
    }
}
