/*
 * Shows the same sectioned player list as PlayerManager within a team context: the team_guid
 * received at start goes along with every player opened from here. A row tap or the Add button
 * takes an Intent from getInfoIntent, adds player_guid (empty for Add) and team_guid, and starts
 * it for a result. Any RESULT_OK that comes back ends the picker with RESULT_OK, so a successful
 * choice returns straight to the caller. Any other result leaves the list as it was.
 */
package com.cybero.iscore;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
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

public class PlayerPicker extends AlphabeticListActivity {
    /**
     * Team guid from the launching Intent, forwarded to every activity this picker opens.
     */
    String teamGuid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playermanager);

        Bundle bundle = this.getIntent().getExtras();
        // The launching Intent must carry extras, because getExtras is used without a check;
        // team_guid is read from them.
        teamGuid = bundle.getString("team_guid");

        m_adapter = new SeparatedListAdapter(this);

        setData();

        TextView title = (TextView)findViewById(R.id.navbar_title);
        title.setText(R.string.mm_player_picker);
        Button rb = (Button)findViewById(R.id.rightbutton);
        rb.getBackground().setColorFilter(Color.argb(136, 82, 98, 76), PorterDuff.Mode.MULTIPLY);
        findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
        rb.setText(R.string.btn_txt_add);

        ViewGroup bar = (ViewGroup)findViewById(R.id.navbar);

        bar.setBackgroundResource(R.drawable.gradient1);

        TextView nothingText = (TextView)findViewById(R.id.instructionText);
        // The picker reuses the player manager layout but shows its own instruction text.
        nothingText.setText(R.string.player_picker_no_items);

        ListView listView = getListView();
        listView.setOnItemClickListener(itemClickListener);
    }

    protected AdapterView.OnItemClickListener itemClickListener =
        new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the row through the clicked list's own adapter, which is m_adapter once
            // setData has run. The row's guid key names the player.
            HashMap<String,Object> item = (HashMap<String,Object>)parent.getAdapter().getItem(
                position);
            String guid = Utility.getHashString(item, "guid");

            // The row position is passed on as the request code.
            onPlayerClicked(guid, position);
        }
    };

    /**
     * Opens the Intent from getInfoIntent for an existing player, carrying both the player's guid
     * and the picker's team guid.
     */
    protected void onPlayerClicked(String guid, int position)
    {
        Intent intent = getInfoIntent();
        Bundle bundle = new Bundle();
        bundle.putString("player_guid", guid);
        bundle.putString("team_guid", teamGuid);
        intent.putExtras(bundle);
        startActivityForResult(intent, position);
    }

    /**
     * Uses the same two-pass grouping as PlayerManager.setData. Non-temporary players with a
     * non-letter initial go into a '#' section appended last, and the rest go under letter
     * sections opened as new initials appear. For initials A, C the headers are A and C only.
     */
    protected void setData()
    {
        OrderedHashMap<PlayerRecord> data = DataAccess.getDataAccess().getPlayerList();

        m_adapter.clear();
        List<HashMap<String,Object>> newSectionList = new ArrayList<HashMap<String,Object>>();
        List<HashMap<String,Object>> digitList = new ArrayList<HashMap<String,Object>>();

        int i = 0;
        for(i = 0; i < data.size(); i++)
        {
            PlayerRecord rec = data.get(i);
            if(rec.isTemp == false)
            {
                HashMap<String,Object> entry = new HashMap<String,Object>();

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
        char currentSection = (char)('A');

        boolean addSection = true;
        for(; i < data.size(); i++)
        {
            PlayerRecord rec = data.get(i);
            if(rec.isTemp == false)
            {
                HashMap<String,Object> entry = new HashMap<String,Object>();

                String currentCompare = rec.lastName;
                entry.put("name", rec.firstName + " " + rec.lastName);
                entry.put("guid", rec.guid);

                char listHead = (char)(' ');
                if(currentCompare.length() > 0)
                    listHead = currentCompare.toUpperCase().charAt(0);
                // An initial lower than currentSection leaves the section unchanged, so that entry
                // is filed under the letter already open.
                while(listHead > currentSection)
                {
                    currentSection++;
                    addSection = true;
                }

                if(addSection)
                {
                    addSection = false;
                    newSectionList = new ArrayList<HashMap<String,Object>>();
                    SimpleAdapter newAdapter = new SimpleAdapter(this, newSectionList, R.layout
                                                                 .list_item, new String[] { "name" },
                                                                 new int[] { R.id.list_item_title }
                                                                );
                    m_adapter.addSection("" + currentSection, newAdapter);
                }
                newSectionList.add(entry);
            }
        }

        // The '#' group is added after every letter section.
        if(digitList.size() > 0)
            m_adapter.addSection("#", new SimpleAdapter(this, digitList, R.layout.list_item,
                                                        new String[] { "name" },
                                                        new int[] { R.id.list_item_title }
                                                       ));

        ListView listView = getListView();
        listView.setAdapter(m_adapter);
    }

    private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            newPlayer();
        }
    };

    protected void newPlayer()
    {
        Intent intent = getInfoIntent();
        Bundle bundle = new Bundle();

        bundle.putString("player_guid", "");
        bundle.putString("team_guid", teamGuid);
        intent.putExtras(bundle);

        // Request code 0 matters little here, because onActivityResult looks only at the result
        // code.
        startActivityForResult(intent, 0);
    }

    /**
     * Request codes are ignored. Both row taps and Add finish the picker on RESULT_OK, passing
     * RESULT_OK back with no data; any other result keeps the picker open without reloading.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Supplies the Intent that both onPlayerClicked and newPlayer fill with player_guid and
     * team_guid extras and then start for a result.
     */
    protected Intent getInfoIntent()
    {
        return null;
    }
}
