/*
 * Downloads one shared game or team as XML and builds one list row per incoming team and player.
 * Each row can be cycled between importing the record as new and reusing a local record whose name
 * matches. onCreate starts LoadDataAsync, and loadDataComplete parses the reply and fills five
 * parallel lists (m_nodes, m_choiceGuids, m_choiceLabels, m_choice, m_rows) that share one index
 * per row. Taps change m_choice, and the import button writes each choice into its XML element and
 * starts MapDataAsync. mapDataComplete calls the DataAccess clear methods and then closes the
 * screen with RESULT_OK or shows the failure.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.TeamRecord;
import com.cybero.iscore.util.OrderedHashMap;
import com.cybero.iscore.util.Utility;
import com.cybero.iscore.util.XMLUtility;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Fetches the shared data of one game or team from the sharing server, lets the user map each
 * incoming team and player to a new record or to a local one with the same name, then imports it.
 */
public class DataShareMapping extends ListActivity implements Utility.LoadDataListener, Utility.MapDataListener
{
    /**
     * Map key the adapter binds to the row text; each row also keeps its plain title under "title"
     * so updateRow can rebuild the text after each tap.
     */
    public static final String ITEM_TITLE = "name";

    /**
     * Read from the launching intent's extras and sent unchanged as the dg, fs, game_guid and
     * team_guid request parameters.
     */
    String deviceGuid, fsKey, gameGuid, teamGuid;
    /**
     * Null until loadDataComplete parses a reply. The elements in m_nodes belong to this document,
     * so attributes set on them go with it to MapDataAsync.
     */
    Document m_doc;
    // One entry per incoming TEAM or PLAYER: its element, the local guids it may map to ("" = new)
    // with their labels, and the chosen index.
    ArrayList<Element> m_nodes = new ArrayList<Element>();
    ArrayList<ArrayList<String>> m_choiceGuids = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<String>> m_choiceLabels = new ArrayList<ArrayList<String>>();
    /**
     * Per row, an index into that row's guid and label lists; 0 is always "import as new".
     */
    ArrayList<Integer> m_choice = new ArrayList<Integer>();
    ArrayList<HashMap<String, String>> m_rows = new ArrayList<HashMap<String, String>>();
    SimpleAdapter m_adapter;

    /**
     * Each worker field is set to null when its completion method runs, so a non-null value means
     * a request is still pending; onDestroy clears its listener in that case.
     */
    Utility.LoadDataAsync loadWorker;
    Utility.MapDataAsync mapWorker;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datasharemapping);

        Bundle bundle = getIntent().getExtras();
        deviceGuid = bundle.getString("device_guid");
        fsKey = bundle.getString("key");
        gameGuid = bundle.getString("game_guid");
        teamGuid = bundle.getString("team_guid");

        ((TextView)findViewById(R.id.navbar_title)).setText(bundle.getString("name"));
        ((ViewGroup) findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);

        Button importButton = (Button) findViewById(R.id.rightbutton);
        importButton.getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
        importButton.setText(R.string.import_str);
        // Stays hidden until loadDataComplete has parsed the reply and built the rows, so import
        // cannot start on an empty document.
        importButton.setVisibility(View.INVISIBLE);
        importButton.setOnClickListener(onImportClick);

        m_adapter = new SimpleAdapter(this, m_rows, R.layout.datasharing_item,
                new String[] {ITEM_TITLE}, new int[] {R.id.list_item_title});
        setListAdapter(m_adapter);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dg", deviceGuid));
        params.add(new BasicNameValuePair("fs", fsKey));
        params.add(new BasicNameValuePair("game_guid", gameGuid));
        params.add(new BasicNameValuePair("team_guid", teamGuid));

        loadWorker = new Utility.LoadDataAsync(this, 0);
        // The reply arrives in loadDataComplete, which clears loadWorker and dismisses the dialog
        // opened on the next line.
        loadWorker.execute("https://leagues.scorekeeper.example/getdata.php", params);

        showProgress(getString(R.string.retrieving_data));
    }

    private void showProgress(String msg)
    {
        // The field is overwritten without dismissing an earlier dialog; each show follows a
        // dismiss, because import can only start after loading has finished.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        // Not cancelable, so the dialog stays until the worker's completion method dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgress()
    {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void loadDataComplete(String result, int errorCode)
    {
        loadWorker = null;
        dismissProgress();

        // A null result, or one beginning with FAILED in any case, counts as a failed download;
        // the length test keeps substring from throwing on replies shorter than 6 characters.
        if (result == null || (result.length() >= 6 && result.substring(0, 6).equalsIgnoreCase("FAILED")))
        {
            showAlert(getString(R.string.unable_to_load));
            return;
        }

        try
        {
            // The reply string is turned back into bytes with the platform default charset before
            // it is parsed.
            m_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(result.getBytes()));
        }
        catch (Exception ex)
        {
            System.out.println(ex.toString());
            showAlert(getString(R.string.unable_to_load));
            return;
        }

        OrderedHashMap<TeamRecord> teams = DataAccess.getDataAccess().getTeamList();
        // For each TEAM element, gathers the guids of every local team whose trimmed name equals
        // team_nm ignoring case. For example, two local teams both named Hawks give the choices
        // new, use existing #1 and use existing #2.
        ArrayList<Element> nodes = XMLUtility.getRecordsFromXPath(m_doc, "/DATA/TEAMS/TEAM");
        for (int i = 0; i < nodes.size(); i++)
        {
            Element node = nodes.get(i);
            String name = node.getAttribute("team_nm");
            ArrayList<String> guids = new ArrayList<String>();
            for (int j = 0; j < teams.size(); j++)
            {
                TeamRecord team = teams.get(j);
                if (team.teamName.trim().equalsIgnoreCase(name.trim()))
                {
                    guids.add(team.guid);
                }
            }
            addNode(node, "Team: " + name, guids);
        }

        OrderedHashMap<PlayerRecord> players = DataAccess.getDataAccess().getPlayerList();
        nodes = XMLUtility.getRecordsFromXPath(m_doc, "/DATA/PLAYERS/PLAYER");
        for (int i = 0; i < nodes.size(); i++)
        {
            Element node = nodes.get(i);
            String first = node.getAttribute("first_nm").trim();
            String last = node.getAttribute("last_nm").trim();
            ArrayList<String> guids = new ArrayList<String>();
            for (int j = 0; j < players.size(); j++)
            {
                PlayerRecord player = players.get(j);
                // Both first and last name must match after trimming, ignoring case; a player
                // sharing only one of them is not offered as a match.
                if (player.firstName.trim().equalsIgnoreCase(first) && player.lastName.trim().equalsIgnoreCase(last))
                {
                    guids.add(player.guid);
                }
            }
            addNode(node, "Player: " + first + " " + last, guids);
        }

        // The adapter is refreshed once here, after all rows are added, because addNode changes
        // m_rows without notifying it.
        findViewById(R.id.rightbutton).setVisibility(View.VISIBLE);
        m_adapter.notifyDataSetChanged();
    }

    private void addNode(Element node, String title, ArrayList<String> localGuids)
    {
        ArrayList<String> guids = new ArrayList<String>();
        ArrayList<String> labels = new ArrayList<String>();
        // The empty guid at index 0 is what the import click reads as "import as new".
        guids.add("");
        labels.add("import as new");
        for (int i = 0; i < localGuids.size(); i++)
        {
            guids.add(localGuids.get(i));
            // One match gives the label "use existing"; three matches give "use existing #1"
            // through "use existing #3".
            labels.add("use existing" + (localGuids.size() > 1 ? " #" + (i + 1) : ""));
        }
        m_nodes.add(node);
        m_choiceGuids.add(guids);
        m_choiceLabels.add(labels);
        // Every row starts on "import as new" until the user taps it.
        m_choice.add(0);

        HashMap<String, String> row = new HashMap<String, String>();
        row.put("title", title);
        m_rows.add(row);
        updateRow(m_rows.size() - 1);
    }

    private void updateRow(int position)
    {
        HashMap<String, String> row = m_rows.get(position);
        // For example, the row text becomes "Team: Hawks  ->  use existing #2".
        row.put(ITEM_TITLE, row.get("title") + "  ->  " + m_choiceLabels.get(position).get(m_choice.get(position)));
    }

    /**
     * Each tap moves the row to its next choice: new, then each local record with the same name.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // Wraps with modulo: with two matches the size is 3, so taps go 0, 1, 2, 0. A row with no
        // matches has size 1 and stays at 0.
        m_choice.set(position, (m_choice.get(position) + 1) % m_choiceGuids.get(position).size());
        updateRow(position);
        m_adapter.notifyDataSetChanged();
    }

    private View.OnClickListener onImportClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Ignores taps before a document is parsed or while an import is running, so repeated
            // taps start only one MapDataAsync.
            if (m_doc == null || mapWorker != null)
            {
                return;
            }

            // DataTransfer.doImport reads lookupResult and local_guid on every TEAM and PLAYER.
            for (int i = 0; i < m_nodes.size(); i++)
            {
                String localGuid = m_choiceGuids.get(i).get(m_choice.get(i));
                if (localGuid.length() == 0)
                {
                    // Rows left as new get no local_guid attribute at all.
                    m_nodes.get(i).setAttribute("lookupResult", "new");
                }
                else
                {
                    m_nodes.get(i).setAttribute("lookupResult", "local");
                    m_nodes.get(i).setAttribute("local_guid", localGuid);
                }
            }

            mapWorker = new Utility.MapDataAsync(DataShareMapping.this, 0);
            mapWorker.execute(m_doc);

            showProgress("Importing data...");
        }
    };

    public void mapDataComplete(String status, int callbackCode)
    {
        mapWorker = null;
        dismissProgress();

        // These clears run before the status is checked, so they happen whether the import
        // succeeded or failed.
        DataAccess.getDataAccess().clearPlayers();
        DataAccess.getDataAccess().clearTeams();
        DataAccess.getDataAccess().clearGames();

        if (status.startsWith("FAILED"))
        {
            // Drops the first 8 characters, which begin with FAILED, and shows the rest as the
            // message.
            showAlert(status.substring(8));
            return;
        }
        // Tells the launching activity that the import finished, then closes this screen.
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void showAlert(String msg)
    {
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.import_result_alert)
        .setMessage(msg)
        .setPositiveButton(R.string.ok, null)
        .show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissed here so no progress dialog outlives the activity's window.
        dismissProgress();

        if (loadWorker != null)
        {
            loadWorker.setListener(null);
        }
        if (mapWorker != null)
        {
            mapWorker.setListener(null);
        }
    }
}
