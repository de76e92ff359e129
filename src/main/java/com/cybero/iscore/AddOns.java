package com.cybero.iscore;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cybero.iscore.billing.InApp;
import com.cybero.iscore.data.AddOnData;
import com.cybero.iscore.util.Utility;
import com.cybero.iscore.util.Utility.UpdateMLBAsync;
import com.cybero.iscore.util.Utility.UpdateMLBListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A list activity that lets the user buy MLB rosters through in-app billing,
 * redeem activation codes and download the data of purchased packs.
 * <br>
 * <br>
 * When the activity loads the onCreate() method calls loadAddOnData(). It
 * populates the collection "appStoreProducts" with <code>AddOnData</code>
 * objects that relate to each of the datapacks, and registers in-app purchases
 * that are not yet known to the server.
 * <br>
 * <br>
 * The buttons of each product are inflated by the <code>AddOnAdapter</code>.
 * Its getView() method controls the display of each listed product.
 * <br>
 * <br>
 * During loading the hash map "availableData" is populated with
 * sync_&lt;productID&gt; keys. The value is the last update stamp of the
 * product on the server. getView() compares it with the stamp stored after the
 * last download to tell whether new data exists.
 * <br>
 * <br>
 * The behaviors of the buttons are defined in the onBuyData() and
 * onRefreshData() methods.
 */

public class AddOns extends ListActivity implements UpdateMLBListener {

    /**
     * Rows shown by the adapter. keyList holds one key per row at the same index, and getView and
     * onRefreshData look keys up by row position, so both lists must always be appended together.
     */
    ArrayList<AddOnData> appStoreProducts;

    private UpdateMLBAsync m_updateWorker = null;

    private AddOnAdapter m_adapter;
    /**
     * Counts load passes that registered unmatched store purchases. Registration only happens
     * while this is below 1, so it happens in at most one pass per activity instance.
     */
    int reloadLimit = 0;

    /**
     * Refreshes the list after a data update has finished.
     */
    private Handler mRefreshHandler = new Handler() {
        // The handler was created on the UI thread, so this runs there even when updateMLBComplete
        // is called from elsewhere.
        public void handleMessage(Message msg) {
            m_adapter.notifyDataSetChanged();
        }
    };

    /**
     * Maps "sync_<key>" to the server's last update stamp. A key is absent when the stamp request
     * failed or returned nothing.
     */
    HashMap<String, String> availableData;
    /**
     * Each entry is "<productID>=<comma-separated team codes>". The part before '=' names the
     * sync_ preference.
     */
    ArrayList<String> keyList;// product keys, parallel to appStoreProducts.
    /**
     * Maps a product key to its team array. It is only written for server lines with a non-empty
     * list after '='.
     */
    HashMap keys;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.addons);

        // reading on the navigation toolbar
        TextView v = (TextView) findViewById(R.id.navbar_title);
        v.setText(R.string.mm_add_ons);
        ((Button) findViewById(R.id.rightbutton)).getBackground()
                .setColorFilter(0xFFA2B29C, PorterDuff.Mode.MULTIPLY);
        ((Button) findViewById(R.id.rightbutton)).setVisibility(View.INVISIBLE);
        ((ViewGroup) findViewById(R.id.navbar))
                .setBackgroundResource(R.drawable.gradient1);

        TextView t = (TextView) findViewById(R.id.add_ons_instructions);
        t.setMovementMethod(LinkMovementMethod.getInstance());
        // Parsed as HTML, so "<BR>" breaks the line and the anchor becomes clickable through the
        // movement method set above.
        String webURL = getString(R.string.addons_no_items) + "<BR>"
                + "<a href=\"http://sports-data.example/\">Add Ons</a>";
        t.setLinkTextColor(0xFFFFCC66);
        t.setText(Html.fromHtml(webURL));

        keys = new HashMap();
        keyList = new ArrayList<String>();
        availableData = new HashMap<String, String>();

        appStoreProducts = new ArrayList<AddOnData>();
        m_adapter = new AddOnAdapter(AddOns.this, R.layout.addons_row,
                appStoreProducts);
        setListAdapter(m_adapter);
        // Loading runs on a background thread, so the list starts empty and fills in later.
        loadAddOnData();

        // A worker handed over across a configuration change is reattached when it is an
        // UpdateMLBAsync. The new instance shows a fresh progress dialog and becomes the listener,
        // so completion reaches this activity.
        Object data = getLastNonConfigurationInstance();
        if (data != null) {
            if (data instanceof UpdateMLBAsync) {
                m_updateWorker = (UpdateMLBAsync) data;
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getString(R.string.combining_data));
                progressDialog.setCancelable(false);
                progressDialog.show();
                m_updateWorker.setListener(this);
            }
        }

        EditText editText = ((EditText) findViewById(R.id.activation));
        // Only Enter key-down activates. Returning true consumes it, so the key-up does not
        // trigger a second activation.
        editText.setOnKeyListener(new EditText.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    doActivate();
                    return true;
                }
                return false;
            }
        });
    }

    public void onActivate(View view) {
        doActivate();
    }

    /**
     * Sends the typed code off the UI thread. On "SUCCESS" it clears the field and reloads the
     * products; otherwise it shows the server's text.
     */
    protected void doActivate() {
        String code = ((EditText) findViewById(R.id.activation)).getText()
                .toString();

        if (code.length() == 0) {
            showFailMessage("You must enter an activation code to activate rosters this way.");
        } else {
            // A password is generated and stored only when none exists yet. Later activations
            // reuse it.
            String password = DataAccess.getDataAccess().getNameValue(
                    "password");
            if (password == null || password.length() < 1) {
                password = Utility.generatePassword(8);
                DataAccess.getDataAccess().setNameValue("password", password);
            }

            // A whole number from 0 to 10000000, e.g. 0.12345678 * 10000000 rounds to 1234568. It
            // makes each request's parameters differ.
            double p = Math.random() * 10000000;
            String x = "" + Math.round(p);

            final List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("code", code));
            list.add(new BasicNameValuePair("device", Utility.getDeviceId()));
            list.add(new BasicNameValuePair("p", x));

            // Runs on the common pool via runAsync, so view changes inside must go through
            // runOnUiThread. showFailMessage already does this.
            final Runnable activate = () -> {
                String postResp = null;
                try {
                    postResp = Utility
                            .postData(
                                    "https://sports-data.example/data/redeemcode.php",
                                    list);
                } catch (Exception e) {
                    String msg = "Exception " + e.toString();
                    showFailMessage(msg);
                    return;
                }

                // The first 7 characters are the status and the rest is the message. For example,
                // "ERROR: bad code" gives status "ERROR: " and body "bad code". A reply shorter
                // than 7 characters, including an empty one, counts as no contact.
                if (postResp.length() >= 7) {
                    String returnCode = postResp.substring(0, 7);
                    String body = "";
                    if (postResp.length() >= 8) {
                        body = postResp.substring(7);
                    }

                    if (returnCode.equals("SUCCESS")) {
                        runOnUiThread(() -> {
                            ((EditText) findViewById(R.id.activation)).setText("");
                        });
                        // Called from the background thread; it starts yet another async load.
                        loadAddOnData();
                    } else {
                        showFailMessage(body);
                    }
                } else {
                    showFailMessage("Unable to contact server");
                }
            };

            CompletableFuture.runAsync(activate);
        }
    }

    /**
     * selItem is the row the worker was started for. Storing the stamp seen at load time makes
     * getView show "Current" until the server stamp changes.
     */
    public void updateMLBComplete(String contents, int selItem) {
        // A worker reattached after a rotation can finish before this instance's rows are loaded,
        // and a failed update (contents holds its error) keeps the old stamp.
        if (selItem < keyList.size() && contents.length() == 0) {
            String[] teams = keyList.get(selItem).split("=");
            String team = teams[0];

            // When we are done applying the combined team data file, we want to
            // mark
            // the settings so the application will know whether any updates are
            // available on the server.
            SharedPreferences preferences = getSharedPreferences(getPackageName()
                    + "_preferences", MODE_PRIVATE);
            SharedPreferences.Editor ed = preferences.edit();
            ed.putString("sync_" + team, availableData.get("sync_" + team));
            ed.apply();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // With the worker cleared, onRetainNonConfigurationInstance hands nothing over once the
        // update is finished.
        m_updateWorker = null;

        // Update the screen so the button doesn't just "hang" there.
        mRefreshHandler.sendEmptyMessage(0);
    }

    /**
     * Precondition: a progress dialog is showing, created in onRefreshData or on reattach.
     */
    public void setProgressPercent(int newProgress) {
        progressDialog.setProgress(newProgress);
    }

    protected void createProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Starts an in-app purchase of the MLB product.
     * 
     * @param view
     */
    public void onBuyData(View view) {
        Log.d("IAB", "in onBuyData");
        int selItem = getListView().getPositionForView(view);
        String[] teams = keyList.get(selItem).split("=");
        String team = teams[0];

        // The purchased product always comes from InApp.getMlbProduct(), whichever row was tapped.
        InApp.getInstance(this).doPurchase(InApp.getMlbProduct());
    }

    /**
     * If the data is already purchased, but newer data is available we want to
     * offer the user the option to download the new data.
     * 
     * @param view
     */
    public void onRefreshData(View view) {

        // A row whose key has no team codes after '=' has nothing to refresh. Both branches pass
        // the same arguments, since team is "mlb" in the first.
        int selItem = getListView().getPositionForView(view);
        String[] teams = keyList.get(selItem).split("=");
        String team = teams[0];
        if (teams.length < 2) {
            return;
        }

        if (team.equals("mlb")) {
            String[] keyTeams = teams[1].split(",");
            m_updateWorker = new UpdateMLBAsync(this, selItem);
            m_updateWorker.execute(keyTeams, "mlb");
            createProgressDialog(getString(R.string.combining_data));
        } else {
            String[] keyTeams = teams[1].split(",");
            m_updateWorker = new UpdateMLBAsync(this, selItem);
            m_updateWorker.execute(keyTeams, team);
            createProgressDialog(getString(R.string.combining_data));
        }
    }

    /**
     * Uses a common method to display error message to to the user via an alert
     * dialog.
     * 
     * @param message
     */
    protected void showFailMessage(String message) {
        // Safe to call from any thread; the dialog is built on the UI thread. The title is always
        // the activation-failed string.
        runOnUiThread(() -> {
            new AlertDialog.Builder(AddOns.this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.activation_failed).setMessage(message)
                    .setPositiveButton(R.string.ok, null).show();
        });
    }

    /**
     * Populate the appStoreProducts ArrayList and also place the key set in
     * keyList.
     */
    public void loadAddOnData() {
        final Runnable load = () -> {
            _loadAddOnData();
        };
        CompletableFuture.runAsync(load);
    }

    /**
     * Rebuilds both lists from scratch. The fixed product comes first as row 0, then one row per
     * server key not already listed. Finally, store purchases with no purchased row are
     * registered.
     */
    public void _loadAddOnData() {
        final ArrayList<AddOnData> appStoreProducts = new ArrayList<AddOnData>();
        final ArrayList<String> keyList = new ArrayList<String>();
        final HashMap<String, String> availableData = new HashMap<String, String>();

        double p = Math.random() * 10000000;
        String x = "" + Math.round(p);

        // MLB DataPack
        AddOnData blah1 = new AddOnData();
        blah1.title = "iScore Major League Rosters 2024";
        blah1.description = "A yearly subscription provides the rosters for all teams in the Major Leagues for 2024. The rosters are updated daily. Team lineups are provided for every game just before game time as the teams make them available.";
        blah1.price = "$19.99";
        blah1.productID = "mlb2024";
        blah1.purchased = false;
        appStoreProducts.add(blah1);
        // Team codes follow '=' separated by commas. onRefreshData splits them back into the array
        // given to the worker.
        String teamlist = "ana,hou,oak,tor,atl,mil,stl,chc,ari,la,sf,cle,fla,sea,nym,was,bal,sd,phi,pit,tex,tb,bos,cin,col,kc,det,min,cws,nyy";
        keyList.add("mlb2024=" + teamlist);

        final List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("guid", Utility.getDeviceId()));
        list.add(new BasicNameValuePair("nocache", x));

        String postResp = "";
        try {
            postResp = Utility.postData("https://sports-data.example/data/getkey.php", list, false);
        } catch (Exception e) {
            // We want to quietly ignore if they do not have a
            // connection to the server.
            System.out.println(e.toString());
        }

        // CR is stripped so "\r\n" lines split on "\n". "NOKEY\n" means nothing is on record.
        // Otherwise the first line must be "ISCORE", and each later non-empty line is
        // "<key>=<teams>". For example, "ISCORE\nmlb2024=ana,hou" gives key "mlb2024" with teams
        // {"ana","hou"}.
        if (postResp != null && postResp.length() != 0) {
            postResp = postResp.replaceAll("\r", "");
            if (!postResp.equals("NOKEY\n")) {
                String[] parts = postResp.split("\n");
                if (parts[0].equals("ISCORE")) {

                    String key;
                    blah1 = null;

                    for (int i = 1; i < parts.length; ++i) {

                        if (parts[i].equals("") == false) {
                            String[] blah = parts[i].split("=");
                            key = blah[0];
                            blah1 = new AddOnData();
                            // Exactly "mlb" gets fixed text. Other keys starting with "mlb" are at
                            // least 4 characters long, so the last four always exist and become
                            // the season label, e.g. "mlb2023" gives "2023".
                            if (key.equals("mlb") == true) {
                                blah1.title = "iScore Major League Rosters 2009";
                                blah1.description = "A yearly subscription provides the rosters for all teams in the Major Leagues for 2009. The rosters are updated daily and also contain the statistics for each player.";
                                blah1.productID = key;
                                blah1.purchased = true; // yes, because
                                // user
                                // purchased
                            } else if (key.startsWith("mlb")) {
                                String v = key.substring(key.length() - 4);
                                blah1.title = v + " Major League Daily Rosters, \n"
                                        + "Lineups and Statistics";
                                blah1.description = "A yearly subscription provides the rosters for all teams in the Major Leagues for "
                                        + v
                                        + ". The rosters are updated daily and also contain the statistics for each player. Team lineups are provided for every game just before game"
                                        + " time as the coaches make them available.";
                                blah1.productID = key;
                                blah1.purchased = true; // yes, because
                                // user
                                // purchased
                            }

                            // Iterate through the current array to
                            // determine if
                            // this item already exists. This prevents
                            // multiple
                            // purchases for the same package from
                            // showing up.
                            boolean found = false;
                            for (AddOnData ao : appStoreProducts) {
                                // On a match only the existing row is marked purchased. Its
                                // keyList entry is kept, so the fixed row keeps its full built-in
                                // team list.
                                if (ao.productID.equalsIgnoreCase(blah1.productID) == true) {
                                    ao.purchased = true;
                                    found = true;
                                    break;
                                }
                            }
                            if (found == false) {
                                appStoreProducts.add(blah1);
                                keyList.add(parts[i]);
                            }
                            // "mlb2024=".split("=") yields just ["mlb2024"] because trailing empty
                            // strings are dropped, so no keys entry is made.
                            if (blah.length > 1 && blah[1].equals("") == false) {
                                String[] teams = blah[1].split(",");
                                keys.put(key, teams);
                            }

                            // "hd" is removed only for the update path, e.g. "mlbhd2023" becomes
                            // "mlb2023". The sync_ key keeps the original key.
                            blah[0] = blah[0].replaceAll("hd", "");
                            final List<NameValuePair> paramList = new ArrayList<NameValuePair>();
                            paramList
                                    .add(new BasicNameValuePair("nocache", x));
                            String postRes = null;
                            // A failed or empty stamp request leaves no sync_ entry, so the row
                            // shows "New Data".
                            try {
                                postRes = Utility
                                        .postData(
                                                "https://sports-data.example/data/"
                                                        + blah[0]
                                                        + "/lastupdate.htm", paramList,
                                                false);

                                if (postRes != null && postRes.length() > 0) {
                                    // Remember the server's last update
                                    // stamp for this product.
                                    availableData.put("sync_" + key, postRes);
                                }
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }
                    }
                }
            }
        }

        // check to see if any in-app-billing purchases had been done
        // outside of the application previously.
        Boolean refresh = false;
        // A store sku is matched case-insensitively against purchased rows. Unmatched ones are
        // registered from this background thread.
        List<Map<String, String>> mlbPurchases = InApp.getMLBPurchases();
        for (int i = 0; i < mlbPurchases.size(); i++) {
            Boolean found = false;
            String purchasedOne = mlbPurchases.get(i).get("sku");
            for (int j = 0; j < appStoreProducts.size(); j++) {
                if (appStoreProducts.get(j).productID
                        .equalsIgnoreCase(purchasedOne) == true
                        && appStoreProducts.get(j).purchased == true) {
                    found = true;
                    break;
                }
            }
            if (found == false && reloadLimit < 1) {
                InApp.getInstance(this).registerMLBPurchase(purchasedOne, mlbPurchases.get(i).get("data"), mlbPurchases.get(i).get("signiture"));
                refresh = true;
            }
        }

        if (refresh == true) {
            reloadLimit++;
        }

        // The lists were built off the UI thread; they are swapped in and the adapter notified on it.
        runOnUiThread(() -> {
            AddOns.this.appStoreProducts.clear();
            AddOns.this.appStoreProducts.addAll(appStoreProducts);
            AddOns.this.keyList.clear();
            AddOns.this.keyList.addAll(keyList);
            AddOns.this.availableData.putAll(availableData);
            m_adapter.notifyDataSetChanged();
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops the worker from calling back into this destroyed instance. The next
        // instance reattaches in onCreate.
        if (m_updateWorker != null) {
            m_updateWorker.setListener(null);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Handing the worker over keeps it alive across the configuration change. It is null when
        // idle, so the new instance starts fresh.
        if (m_updateWorker != null) {
            return m_updateWorker;
        } else {
            return null;
        }
    }

    /**
     * List adapter showing each add-on product.
     */
    private class AddOnAdapter extends ArrayAdapter<AddOnData> {

        private ArrayList<AddOnData> items;

        public AddOnAdapter(Context context, int textViewResourceId,
                ArrayList<AddOnData> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.addons_row, parent, false);
            }
            // items is the same list object as appStoreProducts, so reloads show up after
            // notifyDataSetChanged.
            AddOnData o = items.get(position);
            ((TextView) v.findViewById(R.id.title)).setText(o.title);
            ((TextView) v.findViewById(R.id.description)).setText(o.description);
            ((TextView) v.findViewById(R.id.price)).setText(o.price);
            if (o.purchased) {
                v.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
                v.findViewById(R.id.buy).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.refresh).setVisibility(View.GONE);
                v.findViewById(R.id.buy).setVisibility(View.VISIBLE);
            }

            // Purchased rows replace the price with a status. A missing stored stamp reads as ""
            // and a missing server stamp as null; either mismatch shows "New Data". Only equal
            // stamps, e.g. "abc" and "abc", show "Current".
            if (o.purchased == true && keyList != null
                    && position < keyList.size()) {
                String[] teams = keyList.get(position).split("=");
                String team = teams[0];

                SharedPreferences preferences = getSharedPreferences(
                        getPackageName() + "_preferences", MODE_PRIVATE);
                String currentDate = preferences.getString("sync_" + team,
                        "");
                String remoteDate = availableData.get("sync_" + team);

                if (currentDate.equals(remoteDate) == false) {
                    ((TextView) v.findViewById(R.id.price))
                            .setText("New Data");
                } else {
                    ((TextView) v.findViewById(R.id.price))
                            .setText("Current");
                }
            }
            return v;

        }
    }

}
