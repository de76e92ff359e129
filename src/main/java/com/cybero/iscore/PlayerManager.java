/*
 * Shows every non-temporary player from DataAccess as a list split into letter sections, and sends
 * the user on to edit, add, merge or delete players. setData rebuilds the inherited m_adapter from
 * the player list. onCreate calls it once, and deletePlayer and onActivityResult call it again
 * after a change. Row taps and the add action open PlayerInfo with a player_guid extra, which is
 * empty for a new player. The left toolbar button and the merge menu item open PlayerMerge with
 * request code 3, and onActivityResult uses the request code to decide whether to reload.
 */
package com.cybero.iscore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybero.iscore.activities.AlphabeticListActivity;
import com.cybero.iscore.adapters.SeparatedListAdapter;
import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.util.OrderedHashMap;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerManager extends AlphabeticListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playermanager);


        // m_adapter must exist before setData runs, because setData clears it and refills it with
        // sections.
        m_adapter = new SeparatedListAdapter(this);

        setData();

        TextView title = (TextView) findViewById(R.id.navbar_title);
        title.setText(R.string.mm_player_manager);
        Button rb = (Button) findViewById(R.id.rightbutton);
        // mutate gives this button its own copy of the drawable state, so the multiply tint does
        // not spread to other views that share the same background drawable.
        rb.getBackground().mutate().setColorFilter(Color.argb(136, 82, 98, 76), PorterDuff.Mode.MULTIPLY);
        findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
        rb.setText(R.string.btn_txt_add);

        ViewGroup bar = (ViewGroup) findViewById(R.id.navbar);

        bar.setBackgroundResource(R.drawable.gradient1);
        findViewById(R.id.leftToolbarbutton).setOnClickListener(leftToolbarButtonListener);

        ListView listView = getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {public void onItemClick(AdapterView<?> a, View v, int position,
    long id) {
            // position counts across the whole sectioned list, including headers.
            // m_adapter.getItem maps it back to the row map built in setData, whose guid key
            // identifies the player.
            HashMap<String, Object> item = (HashMap<String, Object>) m_adapter.getItem(position);
            String guid = Utility.getHashString(item, "guid");

            Intent intent = new Intent(PlayerManager.this, PlayerInfo.class);
            Bundle bundle = new Bundle();
            bundle.putString("player_guid", guid);
            intent.putExtras(bundle);
            // The row position doubles as the request code. A tap on row 0 therefore takes the
            // same branch as Add in onActivityResult, and a tap on row 3 takes the merge branch,
            // which reloads whatever the result.
            startActivityForResult(intent, position);
        }


        });

        // Lets a long press on a row raise a context menu for that row.
        registerForContextMenu(getListView());
    }

    /**
     * Rebuilds m_adapter in two passes over the player list, skipping records whose isTemp is set.
     * The first pass collects players whose upper-cased last-name initial sorts below 'A' (an
     * empty last name counts as a space) and stops at the first record with a letter initial. The
     * second pass resumes at that same index, so that record is not lost, and files the rest under
     * letter sections.
     */
    protected void setData()
    {
        OrderedHashMap<PlayerRecord> data = DataAccess.getDataAccess().getPlayerList();

        m_adapter.clear();
        List<HashMap<String, Object>> newSectionList = new ArrayList<HashMap<String, Object>>();
        List<HashMap<String, Object>> digitList = new ArrayList<HashMap<String, Object>>();

        int i = 0;
        for(i = 0; i < data.size(); i++)
        {
            PlayerRecord rec = data.get(i);
            if(rec.isTemp == false)
            {
                HashMap<String, Object> entry = new HashMap<String, Object>();

                String currentCompare = rec.lastName;
                entry.put("name", rec.firstName + " " + rec.lastName);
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
        // Sections open lazily: currentSection steps forward to each new initial, and addSection
        // marks that the next entry needs a header. For initials A, B, D the headers are A, B and
        // D; C is stepped over with no header because no entry arrives for it.
        char currentSection = (char)('A');

        boolean addSection = true;
        for(; i < data.size(); i++)
        {
            PlayerRecord rec = data.get(i);
            if(rec.isTemp == false)
            {
                HashMap<String, Object> entry = new HashMap<String, Object>();

                String currentCompare = rec.lastName;
                entry.put("name", rec.firstName + " " + rec.lastName);
                entry.put("guid", rec.guid);

                char listHead = (char)(' ');
                if(currentCompare.length() > 0)
                    listHead = currentCompare.toUpperCase().charAt(0);
                // An initial below currentSection, such as a digit that follows letters, leaves
                // the section as it is and the entry joins it. So this gives one header per
                // initial only when records arrive in ascending last-name order.
                while(listHead > currentSection)
                {
                    currentSection++;
                    addSection = true;
                }

                if(addSection)
                {
                    addSection = false;
                    // The SimpleAdapter keeps a reference to this list, so the entries added
                    // below, up to the next header, appear in the section just created.
                    newSectionList = new ArrayList<HashMap<String, Object>>();
                    SimpleAdapter newAdapter = new SimpleAdapter(this, newSectionList, R.layout.list_item,
                                                                 new String[] {
                                                                     "name"
                                                                 }, new int[] {
                        R.id.list_item_title
                    });
                    m_adapter.addSection("" + currentSection, newAdapter);
                }
                newSectionList.add(entry);
            }
        }

        // The '#' group is added after every letter section, so players with non-letter initials
        // show at the end of the list.
        if(digitList.size() > 0)
            m_adapter.addSection("#", new SimpleAdapter(this, digitList, R.layout.list_item,
                                                        new String[] {
                             "name"
                         }, new int[] {
                R.id.list_item_title
            }));

        ListView listView = getListView();
        // Setting the adapter again after each rebuild makes the ListView redraw with the new
        // sections.
        listView.setAdapter(m_adapter);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.playermanager_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.add:
            addPlayer();
            return true;
        case R.id.merge:
            mergePlayers();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    protected View.OnClickListener leftToolbarButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            mergePlayers();
        }
    };

    private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            addPlayer();
        }
    };

    /**
     * Overrides the base-class delete hook with a yes/no confirmation. Only Yes reaches
     * deletePlayer; No closes the dialog and changes nothing.
     */
    @Override
    protected void callDeleteItem(final String pGuid)
    {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
            R.string.playermanager_confirm_delete_title).setMessage(
            R.string.playermanager_confirm_delete).setPositiveButton(R.string.yes,
                                                                     new DialogInterface.
                                                                     OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deletePlayer(pGuid);
            }
        }).setNegativeButton(R.string.no, null).show();
    }

    protected void deletePlayer(String pGuid)
    {
        DataAccess.getDataAccess().removePlayer(pGuid);

        // The whole list is rebuilt from DataAccess, so the removed player's row and any section
        // it emptied disappear.
        setData();
    }

    protected void mergePlayers()
    {
        Intent intent = new Intent(PlayerManager.this, PlayerMerge.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // Request code 3 makes onActivityResult reload the list whatever result code comes back,
        // because a merge changes the player list.
        startActivityForResult(intent, 3);
    }

    protected void addPlayer()
    {
        Intent intent = new Intent(this, PlayerInfo.class);
        Bundle bundle = new Bundle();

        // An empty player_guid, unlike the guids stored in the rows, names no existing player.
        bundle.putString("player_guid", "");
        intent.putExtras(bundle);

        startActivityForResult(intent, 0);
    }

    /**
     * Request code 0 (Add) and any row position reload only on RESULT_OK, so a cancelled edit
     * keeps the current list. Code 3 (merge) always reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 0)
        {
            if(resultCode == RESULT_OK)
                setData();
        }
        else if(requestCode == 3)
            setData();
        else
        {
            if(resultCode == RESULT_OK)
                setData();
        }
    }
}
