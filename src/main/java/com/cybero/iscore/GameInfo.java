/*
 * Shows and edits the current game taken from DataAccess as one sectioned list: a pitch-by-pitch
 * link, per-team stats and scorecards, decision pitchers, game dates, editable details and server
 * options. Text watchers and the date and time pickers change the shared GameRecord in place and
 * set its dirty flag. saveChanges writes that record out when the activity pauses or play starts.
 * Other screens open from row clicks, and a RESULT_OK return rebuilds the list. A full sync runs
 * in a worker kept across configuration changes, and scorecard PDFs are written only after storage
 * permission.
 */
package com.cybero.iscore;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cybero.iscore.activities.FtmBaseActivity;
import com.cybero.iscore.adapters.SeparatedListAdapter;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.PlayerStats;
import com.cybero.iscore.util.HttpPostTask;
import com.cybero.iscore.util.Utility;
import com.cybero.iscore.util.XMLUtility;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Acts as the listener for three flows: export results arrive in exportComplete, full-sync
 * progress and completion arrive in setProgressPercent and sendGamecastComplete, and plain view
 * clicks arrive in onClick.
 */
public class GameInfo extends FtmBaseActivity implements Utility.ExportListener, View.OnClickListener, GameRecord.SendFullGamecastListener {

  public final static String ITEM_CAPTION = "caption";
  public final static String ITEM_ICON = "icon";
  /**
   * Dialog ids and date-type ids are separate spaces, so TIME_DIALOG_ID and SCHEDULED_DT_ID can
   * both be 1: the first goes to showDialog, the second is stored in selectDateType.
   */
  static final int DATE_DIALOG_ID = 0;
  static final int TIME_DIALOG_ID = 1;
  static final int SCHEDULED_DT_ID = 1;
  static final int START_DT_ID = 2;
  static final int END_DT_ID = 3;

  protected SimpleDateFormat sdf;
  HttpPostTask httpWorker;
  ProgressDialog progressDialog;
  private Dialog dialogEmail;
  SeparatedListAdapter adapter;
  /**
   * Selects which game calendar the date and time pickers read and write; 0 matches no type, so
   * onCreateDialog returns null for a picker until a date row has set it.
   */
  protected int selectDateType = 0;
  GameRecord game = null;
  GameRecord.SendFullGamecastAsync syncWorker;
  private EmailGameActionView emailGameActionView;
  /**
   * These six lists are caches filled lazily by loadScorecardData and loadPitcherStats; null means
   * not loaded, and clearExistingData resets them so the next scorecard reads fresh data.
   */
  private ArrayList<ScorecardPlayer> m_homeScorecardPlayers;
  private ArrayList<ScorecardPlayer> m_visitorScorecardPlayers;
  private ArrayList<ScorecardBox> m_homeScorecard;
  private ArrayList<ScorecardBox> m_visitorScorecard;
  private ArrayList<PlayerStats> m_homePitchers;
  private ArrayList<PlayerStats> m_visitorPitchers;
  public final static String SCORECARD_FILENAME = "scorecard.pdf";
  /**
   * Holds the team chosen before a permission request so the scorecard can resume for that team
   * once the result arrives.
   */
  private int currentlySelectedTeamType = 0;
  /**
   * Marks the storage request so onRequestPermissionsResult handles only its own result and passes
   * any other code to the superclass.
   */
  private static final int PERMISSION_REQUEST_CODE = 200;


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.gameinfo);

      getIntent().getExtras();

      getWindow().setSoftInputMode(34);

      // Read once here; every watcher, picker listener and adapter below writes into this same
      // object, which saveChanges later flushes.
      game = DataAccess.getCurrentGame();
      // Pattern gives month and day without padding, a two-digit year, a two-digit 12-hour hour,
      // minutes and the AM/PM marker.
      sdf = new SimpleDateFormat("M/d/yy hh:mma");

      ((TextView)findViewById(R.id.navbar_title)).setText(R.string.mm_game_info);
      ((Button)findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);

      // Add play button listener
      findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
      ((Button)findViewById(R.id.rightbutton)).setText(R.string.btn_txt_play);


      // Set background
      View v = findViewById(R.id.navbar);
      v.setBackgroundResource(R.drawable.gradient1);
      v = null;

      // Set the email button
      ((Button)findViewById(R.id.leftToolbarbutton)).setVisibility(View.VISIBLE);
      ((Button)findViewById(R.id.leftToolbarbutton)).setText(R.string.email);
      ((Button)findViewById(R.id.leftToolbarbutton)).getBackground().setColorFilter(0x88A2B29C, PorterDuff.Mode.MULTIPLY);

      // Add a listener
      findViewById(R.id.leftToolbarbutton).setOnClickListener(leftToolbarButtonListener);
      ((Button)findViewById(R.id.rightToolbarbutton)).setVisibility(View.INVISIBLE);

      //Save game name when it is updated
      EditText et = (EditText) findViewById(R.id.game_name);
      et.setText(game.gameName);
      // Position 10 is the value CustomTextWatcher maps to gameName, apart from the 0 to 5 used by
      // the detail rows.
      et.addTextChangedListener(new CustomTextWatcher(game, 10));
      et = null;

      // A non-null value is the sync worker handed over by onRetainNonConfigurationInstance; a new
      // progress dialog is opened and the worker is re-pointed at this instance, so progress
      // reaches the new screen instead of the destroyed one.
      Object retained = getLastNonConfigurationInstance();
      if (retained != null) {
        this.syncWorker = (GameRecord.SendFullGamecastAsync) retained;
        this.createProgressDialog(getString(R.string.syncing_data));
        this.syncWorker.setListener(this);
      }

      // The adapter built here fixes the row order that the click positions below depend on.
      showData();

      ListView gameInfoListView = (ListView) findViewById(R.id.gameinfo_listview);
      gameInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          // Positions match showData if each section takes one row for its title ahead of its
          // items: title 0, pitch-by-pitch 1, visitor title 2 with rows 3 to 6, home title 7 with
          // rows 8 to 11, and so on through the options at 28 to 30. Adding or removing a row in
          // showData shifts every later number here.
          if(position==1) showPitchByPitch();

          if(position==3) showStats(GameRecord.VISITOR_TYPE,GameRecord.BATTING_STATS);
          if(position==4) showStats(GameRecord.VISITOR_TYPE,GameRecord.PITCHING_STATS);
          if(position==5) showStats(GameRecord.VISITOR_TYPE,GameRecord.FIELDING_STATS);
          if(position==6) showScorecard(GameRecord.VISITOR_TYPE);

          if(position==8) showStats(GameRecord.HOME_TYPE,GameRecord.BATTING_STATS);
          if(position==9) showStats(GameRecord.HOME_TYPE,GameRecord.PITCHING_STATS);
          if(position==10) showStats(GameRecord.HOME_TYPE,GameRecord.FIELDING_STATS);
          if(position==11) showScorecard(GameRecord.HOME_TYPE);

            if(position==13) getPitcher(GameRecord.PITCHER_WIN_TYPE);
            if(position==14) getPitcher(GameRecord.PITCHER_LOSE_TYPE);
            if(position==15) getPitcher(GameRecord.PITCHER_SAVE_TYPE);

            // removeDialog comes first because showDialog reuses a dialog already made for that
            // id; dropping it makes onCreateDialog run again and seed the picker from the calendar
            // just chosen.
            if(position==17) {selectDateType=SCHEDULED_DT_ID; removeDialog(DATE_DIALOG_ID); showDialog(DATE_DIALOG_ID);}
            if(position==18) {selectDateType=START_DT_ID; removeDialog(DATE_DIALOG_ID); showDialog(DATE_DIALOG_ID);}
            if(position==19) {selectDateType=END_DT_ID; removeDialog(DATE_DIALOG_ID); showDialog(DATE_DIALOG_ID);}

            // Rows 21 to 26, the game details, have no case here because they are edited in place
            // through GameDetailsAdapter.
            if(position==28) showLeaguePicker();
            if(position==29) syncScorecast();
        if(position==30) deleteScorecast();
        }
      });

      gameInfoListView = null;

  }

  @Override
  public void onStart() {
    super.onStart();
    // The box score is shown only after the game has started; this runs on every start, so
    // returning from scoring updates it.
    findViewById(R.id.boxscoreView).setVisibility(game.hasStarted() ? View.VISIBLE : View.GONE);
  }

  /**
   * Builds a whole new SeparatedListAdapter from the current game each time, so callers refresh
   * the screen after any change to names, pitchers or dates by calling this again.
   */
  public void showData() {
    adapter = new SeparatedListAdapter(this);

    List<Map<String, ?>> list0 = new LinkedList<Map<String, ?>>();
    list0.add(createIconTextItem(R.drawable.pitcher, getString(R.string.pitch_by_pitch)));

    List<Map<String, ?>> list1 = new LinkedList<Map<String, ?>>();
    list1.add(createIconTextItem(R.drawable.batter, getString(R.string.team_batting)));
    list1.add(createIconTextItem(R.drawable.pitcher, getString(R.string.team_pitching)));
    list1.add(createIconTextItem(R.drawable.fielder, getString(R.string.team_fielding)));
    list1.add(createIconTextItem(R.drawable.scorecardicon, getString(R.string.scorecard)));

    List<Map<String, ?>> list2 = new LinkedList<Map<String, ?>>();
    list2.add(createIconTextItem(R.drawable.batter, getString(R.string.team_batting)));
    list2.add(createIconTextItem(R.drawable.pitcher, getString(R.string.team_pitching)));
    list2.add(createIconTextItem(R.drawable.fielder, getString(R.string.team_fielding)));
    list2.add(createIconTextItem(R.drawable.scorecardicon, getString(R.string.scorecard)));

    // Both team sections share one SimpleAdapter mapping, where the icon and caption keys from
    // createIconTextItem fill the cell's image and text views.
    adapter.addSection(getString(R.string.game_record), new SimpleAdapter(this, list0, R.layout.cell_icon_text, new String[] { ITEM_ICON, ITEM_CAPTION }, new int[] { R.id.cell_icon, R.id.cell_text }));
    adapter.addSection(game.visitorTeam.teamName + " " + getString(R.string.statistics), new SimpleAdapter(this, list1, R.layout.cell_icon_text, new String[] { ITEM_ICON, ITEM_CAPTION }, new int[] { R.id.cell_icon, R.id.cell_text }));
    adapter.addSection(game.homeTeam.teamName + " " + getString(R.string.statistics), new SimpleAdapter(this, list2, R.layout.cell_icon_text, new String[] { ITEM_ICON, ITEM_CAPTION }, new int[] { R.id.cell_icon, R.id.cell_text }));

    // Each caption is the label plus the pitcher name the game returns for that decision, so
    // picking a pitcher and rebuilding the list shows the new name.
    String[] items = {
    		getString(R.string.win) + "      " + game.getWinningPitcher(),
        getString(R.string.lose) + "     " + game.getLosingPitcher(),
        getString(R.string.save) + "     " + game.getSavingPitcher() };
    adapter.addSection(getString(R.string.pitchers), new ArrayAdapter<String>(this, R.layout.list_item, items));

    String[] datesListStrings = {
        getString(R.string.scheduled),
        getString(R.string.started),
        getString(R.string.ended) };
    // A calendar at zero milliseconds counts as unset, so only the label is shown; onCreateDialog
    // uses the same test to start the picker at the current time.
    if(game.scheduledTime.getTimeInMillis()!=0)
      datesListStrings[0] += "    " + sdf.format(game.scheduledTime.getTime());
    if(game.startTime.getTimeInMillis()!=0)
      datesListStrings[1] += "         " + sdf.format(game.startTime.getTime());
    if(game.endTime.getTimeInMillis()!=0)
      datesListStrings[2] += "          " + sdf.format(game.endTime.getTime());
    adapter.addSection(getString(R.string.game_dates), new ArrayAdapter<String>(this, R.layout.list_item, datesListStrings));

    String[] detailsListStrings = {
        "Visitor Team",
        "Home Team",
        "Location",
        "Weather",
        "Field Conditions",
        "Notes" };
    // Details rows get an editable value cell from GameDetailsAdapter rather than a plain text
    // row.
    adapter.addSection("Game Details", new GameDetailsAdapter<String>(this, R.layout.cell_name_edit_game_info, detailsListStrings));

      String[] optionsList = {
              "Leagues",
              "i-Scorecast Synchronize",
              "Delete i-Scorecast"
      };
      adapter.addSection("Options", new ArrayAdapter<String>(this, R.layout.list_item, optionsList));

    ((ListView)findViewById(R.id.gameinfo_listview)).setAdapter(adapter);

    list0 = null;
    list1 = null;
    list2 = null;
    items = null;
    datesListStrings = null;
    detailsListStrings = null;

  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // The email dialog is matched by a resource id, and every other id is treated as a date or
    // time picker.
    if(id == R.id.dialogEmail) {
      dialogEmail = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
      dialogEmail.setContentView(R.layout.email_game_stats);
      return dialogEmail;
    } else {
      // The calendar comes from selectDateType, not from the dialog id, so the date picker and the
      // time picker that follows it work on the same field.
      Calendar c = null;
      if(selectDateType==SCHEDULED_DT_ID)
        c = this.game.scheduledTime;
      if(selectDateType==START_DT_ID)
        c = this.game.startTime;
      if(selectDateType==END_DT_ID)
        c = this.game.endTime;
      if(c==null)
        return null;
      // For an unset field the picker opens at the current date and time; the game calendar is
      // left untouched until a value is chosen.
      if(c.getTimeInMillis()==0)
        c = Calendar.getInstance();

      switch (id) {
      case DATE_DIALOG_ID:
          int year = c.get(Calendar.YEAR);
          int month = c.get(Calendar.MONTH);
          int day = c.get(Calendar.DAY_OF_MONTH);
          return new DatePickerDialog(this, mDateSetListener, year, month, day);
      case TIME_DIALOG_ID:
          int hour = c.get(Calendar.HOUR_OF_DAY);
          int minute = c.get(Calendar.MINUTE);
          // The false flag asks for a 12-hour picker, matching the hh:mma display format.
          return new TimePickerDialog(this, mTimeSetListener, hour, minute, false);
      }
    }
    return null;
  }

  /**
   * Builds one row for the SimpleAdapters in showData; the icon is stored as a resource id under
   * ITEM_ICON and the text under ITEM_CAPTION.
   */
  public Map<String, ?> createIconTextItem(int icon, String caption) {
    Map<String, Object> item = new HashMap<String, Object>();
    item.put(ITEM_ICON, icon);
    item.put(ITEM_CAPTION, caption);
    return item;
  }

  private DatePickerDialog.OnDateSetListener mDateSetListener =
  new DatePickerDialog.OnDateSetListener() {
      // Writes only year, month and day into the selected calendar, keeping its time of day, then
      // opens the time picker so a date pick always continues into a time pick.
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
          if(selectDateType == SCHEDULED_DT_ID) {
            game.scheduledTime.set(Calendar.YEAR, year);
            game.scheduledTime.set(Calendar.MONTH, monthOfYear);
            game.scheduledTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
          }
          if(selectDateType == START_DT_ID) {
            game.startTime.set(Calendar.YEAR, year);
            game.startTime.set(Calendar.MONTH, monthOfYear);
            game.startTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
          }
          if(selectDateType == END_DT_ID) {
            game.endTime.set(Calendar.YEAR, year);
            game.endTime.set(Calendar.MONTH, monthOfYear);
            game.endTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
          }
          // Marked dirty at once, so a date without a time is still saved if the time picker is
          // cancelled.
          game.setDirty(true);
          // The time dialog is removed before showing for the same reason as the date dialog:
          // onCreateDialog must read the calendar again.
          removeDialog(TIME_DIALOG_ID);
          showDialog(TIME_DIALOG_ID);
      }
  };

  private TimePickerDialog.OnTimeSetListener mTimeSetListener =
  new TimePickerDialog.OnTimeSetListener() {
      // Completes the pick by setting hour and minute on the same calendar, then rebuilds the list
      // so the dates section shows the new value.
      public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        if(selectDateType == SCHEDULED_DT_ID) {
          game.scheduledTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
          game.scheduledTime.set(Calendar.MINUTE, minute);
        }
        if(selectDateType == START_DT_ID) {
          game.startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
          game.startTime.set(Calendar.MINUTE, minute);
        }
        if(selectDateType == END_DT_ID) {
          game.endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
          game.endTime.set(Calendar.MINUTE, minute);
        }
              game.setDirty(true);
          showData();
      }
  };

  //Bottom toolbar listeners
  private View.OnClickListener leftToolbarButtonListener = new View.OnClickListener() {
    public void onClick(View v) {
      emailClicked();
    }
  };

  private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
    public void onClick(View v) {
      playGame(v);
    }
  };

  protected void showPitchByPitch() {
    Intent intent = new Intent(this, PitchByPitch.class);
    startActivity(intent);
    intent = null;
  }

  public void playGame(View v) {
    // Flushes pending edits before the scoring screen opens, so it starts from the saved game.
    saveChanges();

    // Tablets get a different scoring activity; both read the current game themselves, so no
    // extras are passed.
    if(Utility.isTablet()){
      Intent i = new Intent(this, ScoringActivity_Multires.class);
      startActivity(i);
    }
    else {
      Intent intent = new Intent(this, ScoringActivity.class);
      startActivity(intent);
      intent = null;
    }

  }

    /**
     * Passes the game guid under the key guid for the league picker.
     */
    public void showLeaguePicker() {
        Intent gameActivity = new Intent(this, GameLeaguePicker.class);

        Bundle b = new Bundle();
        b.putString("guid", game.guid);

        gameActivity.putExtras(b);

        startActivity(gameActivity);
    }

    /**
     * Asks the server to delete this game's scorecast, posting the game guid, the device id and a
     * hash that ties the two together.
     */
    public void deleteScorecast() {
        String response = "";
        ArrayList <NameValuePair> nvps = new ArrayList <>();
        nvps.add(new BasicNameValuePair("gg", game.guid));
        nvps.add(new BasicNameValuePair("c", Utility.getDeviceId()));

        // The hash is the MD5 of device id, then game guid, then a fixed string, in that order; a
        // different order gives a different key.
        String hashString =  Utility.md5(Utility.getDeviceId() +
                game.guid +
                "YOUR_HASH_SALT"
        );
        nvps.add(new BasicNameValuePair("hk", hashString));

        // On any exception the response stays empty, so the success check below fails and only the
        // error toast appears.
        try {
            response = Utility.postData("http://" + AppDelegate.SERVER_URL + "/my2/games_scorecast_delete.php", nvps);
        } catch (Exception e) {
            System.out.println(e.toString());
            Utility.showToastMessage(this, e.toString());
        }

        // Success is any response that contains SUCCESS anywhere; other replies show no message.
        if (response.indexOf("SUCCESS")!=-1) {
            Utility.showToastMessage(this, "Scorecast deleted");
        }

    }

    /**
     * The progress dialog is created before the worker starts, because setProgressPercent writes
     * to it without checking for null.
     */
    public void syncScorecast() {
        this.createProgressDialog(getString(R.string.syncing_data));
        // The worker is kept in syncWorker so a configuration change can hand it to the next
        // instance.
        syncWorker = new GameRecord.SendFullGamecastAsync(this, 0);
        syncWorker.execute(game);
    }

  @Override
  public void sendGamecastComplete(String msg, int sequenceId) {
    syncWorker = null;
    if(progressDialog!=null) {
      progressDialog.dismiss();
      progressDialog = null;
    }

    Utility.showToastMessage(this, msg);
  }

  @Override
  public void setProgressPercent(int percent) {
    // Needs the dialog from createProgressDialog; a dialog dismissed in sendGamecastComplete is
    // null here.
    progressDialog.setProgress(percent);
  }

  /**
   * Replaces the progressDialog reference with a horizontal bar that cannot be cancelled, so only
   * the matching completion callback closes it.
   */
  protected void createProgressDialog(String message) {
    progressDialog = new ProgressDialog(this);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setMessage(message);
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  /**
   * Team and stat types go to StatsViewer as strings, not ints, so the receiver must parse them
   * back.
   */
  public void showStats(int teamType, int statType) {

    Intent statsIntent = new Intent(this, StatsViewer.class);
    Bundle b = new Bundle();
    b.putString("game_guid", game.guid);
    b.putString("team_type", ""+teamType);
    b.putString("stats_type", ""+statType);

    statsIntent.putExtras(b);

    // Started for a result so that a RESULT_OK return rebuilds the list in onActivityResult.
    startActivityForResult(statsIntent, 0);

  }

    /**
     * Opens the pitcher selector for one decision type; the chosen name appears after
     * onActivityResult rebuilds the list.
     */
    public void getPitcher(String pitcherType)
    {

        Intent selectIntent = new Intent(this, PitcherSelector.class);
        Bundle b = new Bundle();
        b.putString("game_guid", game.guid);
        b.putString("pitcher_type", pitcherType);

        selectIntent.putExtras(b);

        startActivityForResult(selectIntent, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode==RESULT_OK)
        {
            showData();
        }
    }

    /*
     * Save the game.
     */
    protected void saveChanges()
    {
        // Both teams are flushed before the game, then the metadata is sent and the game info
        // cleared; nothing is written when no edit has set the dirty flag.
        if (game.isDirty()) {
            game.visitorTeam.flushToDatabase();
            game.homeTeam.flushToDatabase();
            game.flushToDatabase();

            game.sendGamecastMetadata(false);
            game.clearGameInfo();

        }
        // Cleared on both paths so later pauses do not write again until a new edit marks the game
        // dirty.
        game.setDirty(false);
    }

  @Override
  public Object onRetainNonConfigurationInstance() {
    if(syncWorker != null) {
        return syncWorker;
    }
      return null;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaches this instance from the worker so callbacks after destruction do not reach a dead
    // activity; a new instance reattaches in onCreate.
    if(syncWorker!=null) {
      syncWorker.setListener(null);
    }
  }

  //The game information is saved when we move OUT of this window.
  @Override
  protected void onPause() {
    super.onPause();

    // Every pause saves, so edits survive leaving the screen by any route.
    saveChanges();

  }

  /**
   * Maps a row position to one game field: 0 to 5 are the detail rows in GameDetailsAdapter order,
   * 10 is the game name, and any other value changes no field but still marks the game dirty.
   */
  private class CustomTextWatcher implements TextWatcher {

    private GameRecord game;
    private int position;

    public CustomTextWatcher(GameRecord g, int pos) {
      game = g;
      position = pos;

    }

    public void afterTextChanged(Editable s) {
      if(position==0)
        game.visitorTeam.teamName = s.toString();
      else if(position==1)
        game.homeTeam.teamName = s.toString();
      else if(position==2)
        game.fieldLocation = s.toString();
      else if(position==3)
        game.weather = s.toString();
      else if(position==4)
        game.fieldConditions = s.toString();
      else if(position==5)
        game.notes = s.toString();
        else if(position==10)
            game.gameName = s.toString();
      // Each keystroke sets the dirty flag, which is what makes saveChanges write.
      game.setDirty(true);

    }

    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

  }

  /**
   * Loads pitcher stats for both teams in one call, only when the home list is null; the visitor
   * list is created alongside and is assumed loaded whenever the home list is.
   */
  private void loadPitcherStats() {
  	if (m_homePitchers == null) {
  		m_homePitchers = new ArrayList<PlayerStats>();
  		m_visitorPitchers = new ArrayList<PlayerStats>();
  		game.getPitcherData(m_homePitchers, m_visitorPitchers);
  	}
  }
  /**
   * Fills all four scorecard lists in one call; the home box list alone is the null check for all
   * of them.
   */
  private void loadScorecardData() {
  	if (m_homeScorecard == null) {
  		m_homeScorecard = new ArrayList<ScorecardBox>();
  		m_visitorScorecard = new ArrayList<ScorecardBox>();
  		m_homeScorecardPlayers = new ArrayList<ScorecardPlayer>();
  		m_visitorScorecardPlayers = new ArrayList<ScorecardPlayer>();

  		game.getScoreCardList(m_homeScorecard, m_visitorScorecard, m_homeScorecardPlayers, m_visitorScorecardPlayers);
  	}
  }

  /**
   * Without storage permission the request flow runs and returns here later; with it the caches
   * are cleared, so each scorecard reflects the game as it is now.
   */
  public void showScorecard(int team_type) {
    if (!hasPermission()) {
      requestPermissionAndContinue(team_type);
    } else {
      clearExistingData();
      GameRecord brec = DataAccess.getCurrentGame();
      boolean is_visitor = team_type == GameRecord.VISITOR_TYPE;

			loadPitcherStats();
			loadScorecardData();

			Scorecard sc = new Scorecard(this);
			// The flag after the box list is true for the home team; the PDF is then written to
			// SCORECARD_FILENAME and opened.
			sc.createScorecard(SCORECARD_FILENAME, is_visitor ? m_visitorScorecardPlayers : m_homeScorecardPlayers,
					is_visitor ? m_visitorScorecard : m_homeScorecard, !is_visitor, brec.homeTeam.teamName,
					brec.visitorTeam.teamName, brec.gameName, m_homePitchers, m_visitorPitchers, brec);
			sc.viewScorecard(this, SCORECARD_FILENAME);
			sc = null;
			brec = null;

	}
  }

    /**
     * Either storage permission alone counts as enough here.
     */
    private boolean hasPermission() {
          return (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                  PackageManager.PERMISSION_GRANTED) ||
                 (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                          PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Remembers the team first, then asks for both permissions; the explanation dialog appears
     * only when the system says a rationale is due for both.
     */
    private void requestPermissionAndContinue(int team_type) {
        currentlySelectedTeamType = team_type;
        if ( (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                 && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED)) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("File access required");
                alertBuilder.setMessage("Do you want to allow iScore to create a scorecard file");
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
                Log.e("", "permission denied, show dialog");
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        } else {
            // Reached when at least one permission is already granted; hasPermission then returns
            // true, so showScorecard takes its scorecard path.
            showScorecard(team_type);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array means the request ended with no answer, handled below like
                // a denial.
                if (permissions.length > 0 && grantResults.length > 0) {

                    boolean all_permissions_granted = true;

                    // Every requested permission must be granted; one denial out of two closes the
                    // activity instead of showing the scorecard.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                            all_permissions_granted = false;
                    }

                    if (all_permissions_granted) {
                        showScorecard(currentlySelectedTeamType);
                    } else {
                        //Permission Denied
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

  /*
   * Inflate the options menu.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.gameinfo_menu, menu);
    return true;
  }

  /*
   * Perform the action for the selected menu item.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the email item is handled here; other items go to the superclass.
    switch (item.getItemId()) {
      case R.id.menuEmail:
        emailClicked();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Writes the scorecard PDF without opening it, so the email path can attach the file.
   */
  private void generateScorecard(boolean includeHome, boolean includeVisitor) {
    boolean isVisitor = true;

    GameRecord brec = DataAccess.getCurrentGame();

    loadPitcherStats();
    loadScorecardData();

    Scorecard sc = new Scorecard(this);
    // Equal flags select both teams, including the case where neither box was ticked; for example
    // home false and visitor true gives only the visitor card.
    if (includeHome == includeVisitor) {
      sc.createScorecardBothTeams(SCORECARD_FILENAME, m_visitorScorecardPlayers, m_visitorScorecard, m_homeScorecardPlayers, m_homeScorecard, brec.homeTeam.teamName, brec.visitorTeam.teamName, brec.gameName, m_homePitchers, m_visitorPitchers, brec);
    } else {
      isVisitor = includeVisitor;
      sc.createScorecard(SCORECARD_FILENAME,
              isVisitor ? m_visitorScorecardPlayers : m_homeScorecardPlayers,
              isVisitor ? m_visitorScorecard : m_homeScorecard,
              !isVisitor,
              brec.homeTeam.teamName,
              brec.visitorTeam.teamName,
              brec.gameName, m_homePitchers, m_visitorPitchers,
              brec);
    }
    sc = null;
    brec = null;
  }

  /**
   * Email the game stats.
   */
  private void sendGameEmail(Bundle b) {
    // Opens the sending progress dialog before handing the options bundle to the game record;
    // exportComplete, or the error branch in the email dismiss listener, closes it.
    GameRecord rec = DataAccess.getCurrentGame();

    createProgressDialog(getString(R.string.sending_email));

      rec.sendGameEmail(b, this, null);
  }

  /**
   * Email the game stats to the address given in the bundle.
   */
  private void sendGameEmail_old(Bundle b) {
    // Builds an XML summary of the game and posts it with the chosen formats to an email service
    // in a background HttpPostTask, attaching the scorecard PDF when the scorebook option is on.
    Document result = null;

    GameRecord rec = DataAccess.getCurrentGame();

    boolean isExcel = b.getBoolean("isExcelOn"), isCsv = b
        .getBoolean("isCsvOn"), isHtml = b.getBoolean("isHtmlOn"), isPdf = b
        .getBoolean("isScorebookOn");

    String email = "", szXML = "", fileLocation = "";

    email = b.getString("to");
    boolean h = b.getBoolean("includeHome");
    boolean v = b.getBoolean("includeVisitor");

    HashMap<String, String> postParameters = new HashMap<String, String>();

    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      // Parsing a one-element string gives an empty DATA root that the game, innings, teams and
      // stats sections are appended to.
      result = builder.parse(new InputSource(new StringReader("<DATA />")));
      Node dataNode = result.getFirstChild();

      Element fileNode;
      Element gameNode = result.createElement("GAME");
      // Times are sent as epoch seconds: for example 1500000000000 milliseconds becomes
      // 1500000000; an unset calendar is sent as 0.
      XMLUtility.setAttribute(gameNode, "scheduled_dt", ""
          + (rec.scheduledTime.getTime().getTime() / 1000));
      XMLUtility.setAttribute(gameNode, "start_dt", ""
          + (rec.startTime.getTime().getTime() / 1000));
      XMLUtility.setAttribute(gameNode, "end_dt", ""
          + (rec.endTime.getTime().getTime() / 1000));

      XMLUtility.setAttribute(gameNode, "htg", rec.homeTeam.teamGuid);
      XMLUtility.setAttribute(gameNode, "vtg", rec.visitorTeam.teamGuid);
      XMLUtility.setAttribute(gameNode, "htn", rec.homeTeam.teamName);
      XMLUtility.setAttribute(gameNode, "vtn", rec.visitorTeam.teamName);

      XMLUtility.setAttribute(gameNode, "wp", rec.getWinningPitcher());
      XMLUtility.setAttribute(gameNode, "lp", rec.getLosingPitcher());
      XMLUtility.setAttribute(gameNode, "sp", rec.getSavingPitcher());

      XMLUtility.setAttribute(gameNode, "game_nm", rec.gameName);
      XMLUtility.setAttribute(gameNode, "location", rec.fieldLocation);
      XMLUtility.setAttribute(gameNode, "weather", rec.weather);
      XMLUtility.setAttribute(gameNode, "fieldcondition", rec.fieldConditions);
      XMLUtility.setAttribute(gameNode, "notes", rec.notes);

      dataNode.appendChild(gameNode);

      // --- INNINGS
      String query = "SELECT "
          + " TG.team_guid, GS.inning, GS.runs, GS.errors, GS.hits, GS.lob"
          + "        FROM "
          + " game_summary GS "
          + " INNER JOIN "
          + " team_game TG ON (TG.guid = GS.team_game_guid)"
          + "       WHERE "
          + " GS.game_guid = '" + rec.guid + "'" + "    ORDER BY "
          + " GS.inning";

      Element inningsNode = result.createElement("INNINGS");
      // One INNING element is added per row of the per-inning summary, ordered by inning.
      XMLUtility.addQueryToNode(inningsNode, "INNING", query, "");
      dataNode.appendChild(inningsNode);

      // ---TEAMS
      Element teamsNode = result.createElement("TEAMS");

      Element homeTeamNode = result.createElement("TEAM");
      XMLUtility.setAttribute(homeTeamNode, "hv", "h");
      XMLUtility.setAttribute(homeTeamNode, "guid", rec.homeTeamGameGuid);
      XMLUtility.setAttribute(homeTeamNode, "team_guid", rec.homeTeam.guid);
      XMLUtility.setAttribute(homeTeamNode, "team_nm", rec.homeTeam.teamName);
      XMLUtility.setAttribute(homeTeamNode, "manager_nm", rec.homeTeam.manager);

      teamsNode.appendChild(homeTeamNode);

      Element visitorTeamNode = result.createElement("TEAM");
      XMLUtility.setAttribute(visitorTeamNode, "hv", "v");
      XMLUtility.setAttribute(visitorTeamNode, "guid", rec.visitorTeamGameGuid);
      XMLUtility.setAttribute(visitorTeamNode, "team_guid", rec.visitorTeam.guid);
      XMLUtility.setAttribute(visitorTeamNode, "team_nm", rec.visitorTeam.teamName);
      XMLUtility.setAttribute(visitorTeamNode, "manager_nm", rec.visitorTeam.manager);

      teamsNode.appendChild(visitorTeamNode);

      dataNode.appendChild(teamsNode);

      // --- Player Scorecard Data
      ArrayList<PlayerGameRecord> homeP = new ArrayList<PlayerGameRecord>();
      // The pitcher list decides each player's po value below: a player's index in it, or a value
      // above 100 for non-pitchers.
      rec.getHomePitcherList(homeP);

      int count = 1;

      // Home Players
      for (PlayerGameRecord g : rec.homeTeam.getLineup()) {
        // indexOf depends on how PlayerGameRecord defines equality; a batter not found gets count
        // plus 100, so the fourth batter who never pitched gets 104, while the first pitcher gets
        // 0.
        int result_seq = homeP.indexOf(g);
        if (result_seq < 0) {
          result_seq = count + 100;
        }

        fileNode = result.createElement("PLAYER");
        XMLUtility.setAttribute(fileNode, "guid", g.guid);
        XMLUtility.setAttribute(fileNode, "player_guid", g.playerGuid);
        XMLUtility.setAttribute(fileNode, "name", g.getPlayerName());
        XMLUtility.setAttribute(fileNode, "number", g.getPlayerNumberForDisplay());
        // bo is the 1-based batting order, taken from lineup position.
        XMLUtility.setAttribute(fileNode, "bo", "" + count);
        XMLUtility.setAttribute(fileNode, "po", "" + result_seq);

        homeTeamNode.appendChild(fileNode);

        count++;

      }

      // Visitor Players
      ArrayList<PlayerGameRecord> visitorP = new ArrayList<PlayerGameRecord>();
      rec.getVisitorPitcherList(visitorP);
      count = 1;

      for (PlayerGameRecord g : rec.visitorTeam.getLineup()) {
        int result_seq = visitorP.indexOf(g);
        if (result_seq < 0)
          result_seq = count + 100;

        fileNode = result.createElement("PLAYER");
        XMLUtility.setAttribute(fileNode, "guid", g.guid);
        XMLUtility.setAttribute(fileNode, "player_guid", g.playerGuid);
        XMLUtility.setAttribute(fileNode, "name", g.getPlayerName());
          XMLUtility.setAttribute(fileNode, "number", g.getPlayerNumberForDisplay());
        XMLUtility.setAttribute(fileNode, "bo", "" + count);
        XMLUtility.setAttribute(fileNode, "po", "" + result_seq);

        visitorTeamNode.appendChild(fileNode);

        count++;

      }

      // ---STATS
      String fields = PlayerStats.getUsersFieldSelections();

      // The user's chosen stat fields go in the include attribute so the server can limit the
      // columns it reports.
      Element statsNode = result.createElement("STATS");
      statsNode.setAttribute("include", fields);

      query = "SELECT * FROM stat_summary WHERE game_guid = '" + rec.guid
          + "'";
      XMLUtility.addQueryToNode(statsNode, "STAT", query, "stats_dt=L");
      dataNode.appendChild(statsNode);

      szXML = XMLUtility.getStringFromNode(result);

    } catch (Exception ex) {
      Toast.makeText(Utility.getContext(),
          "Exception trying to send email:\n\n" + ex.getMessage(),
          Toast.LENGTH_LONG).show();
      Log.e("GameInfo", "Exception in sendGameEmail(): " + ex.getMessage());
      ex.printStackTrace();
      // On failure the XML is emptied but the post below is still made, with the same recipient
      // and flags.
      szXML = "";
    }

    postParameters.put("to", email);
    postParameters.put("xml", szXML);
    postParameters.put("sport", "baseball");
    postParameters.put("dg", Utility.getDeviceId());
    postParameters.put("gg", DataAccess.getCurrentGame().guid);

    // Each format flag is sent as 1 only when set; a missing key means off.
    if (isExcel) {
      postParameters.put("excel", "1");
    }
    if (isCsv) {
      postParameters.put("csv", "1");
    }
    if (isHtml) {
      postParameters.put("html", "1");
    }
    if (isPdf) {
      postParameters.put("pdf", "1");
    }
    if (h) {
      postParameters.put("h", "1");
    }
    if (v) {
      postParameters.put("v", "1");
    }

    // The PDF is written before the worker is built, because its path is passed as the file to
    // attach.
    if (isPdf) {
      this.generateScorecard(h, v);
      File image = Scorecard.getScorecardFile(SCORECARD_FILENAME, false);
      fileLocation = image.getPath();
    }

    String url = "/amazonemail/email/email_game_baseball.php";
    createProgressDialog(getString(R.string.sending_email));
    // Port 80 with the two messages used for success and failure.
    httpWorker = new HttpPostTask(this, "Email",
        "www.mailhost.example", url, 80,
        (isPdf ? fileLocation : null), postParameters,
        "Email sent", "Failed to send email - please try again later");
    httpWorker.execute();
  }

  private void emailClicked() {
    try {
      // Any earlier email dialog is removed so showDialog builds a fresh one with empty fields; an
      // exception when none exists is ignored.
      removeDialog(R.id.dialogEmail);
    }
    catch (Exception e) {
    }

    // onCreateDialog runs inside showDialog and assigns dialogEmail, so the field is set before
    // the listener is added.
    showDialog(R.id.dialogEmail);
    dialogEmail.setOnDismissListener(new DialogInterface.OnDismissListener() {

      // A null result bundle means the user closed the dialog without sending, so nothing is
      // posted.
      public void onDismiss(DialogInterface dialog) {
        try {
          Bundle b = emailGameActionView.getResultBundle();
          if (b != null) {
            sendGameEmail(b);
          }
        } catch (Exception ex) {
          Toast.makeText(Utility.getContext(),
              "Exception trying to send email:\n\n" + ex.getMessage(),
              Toast.LENGTH_LONG).show();
          Log.e("GameInfo",
              "Exception in sendGameEmail(): " + ex.getMessage());
          ex.printStackTrace();
          // The progress dialog is closed here because an exception means no completion callback
          // will arrive.
          progressDialog.dismiss();
          progressDialog = null;
        }
      }
    });
    Bundle b = new Bundle();

    // The view wraps the dialog that was just shown, starting from an empty bundle; its result is
    // read when the dialog is dismissed.
    emailGameActionView = new EmailGameActionView(dialogEmail, b);
  }

  @Override
  public void exportComplete(String status) {
    // Closes the dialog opened by sendGameEmail and shows the status returned by the export.
    progressDialog.dismiss();
    progressDialog = null;
    Toast.makeText(getApplicationContext(), "Email: " + status,
        Toast.LENGTH_LONG).show();

  }

  private void clearExistingData() {
    // Setting the home lists to null is what makes loadScorecardData and loadPitcherStats reload
    // everything on their next call.
    m_homeScorecard = null;
    m_visitorScorecard = null;
    m_homeScorecardPlayers = null;
    m_visitorScorecardPlayers = null;
    m_homePitchers = null;
    m_visitorPitchers = null;
  }

  private void deleteClicked() {
  }

  public void onClick(View v) {

  }

  /**
   * Shows each detail label with its current game value in an editable cell, and attaches a
   * watcher that writes edits back to the matching field.
   */
  private class GameDetailsAdapter<T> extends ArrayAdapter<T> {

    private T[] items;
    int textViewResourceId;

    public GameDetailsAdapter(Context context, int textViewResourceId,
      T[] items) {
      super(context, textViewResourceId, items);
      this.items = items;
      this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      View v = view;
      if (v == null) {
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(textViewResourceId, parent, false);
      }
      T o = items[position];
      if (o != null) {
        TextView tt = (TextView) v.findViewById(R.id.cell_name);
        if (tt != null) {
          tt.setText((CharSequence) o);
        }

        tt = (TextView) v.findViewById(R.id.cell_value);
        // A recycled cell still carries the watcher from its previous row in its tag; it is
        // removed before setText so the new text is not written into that row's field.
        if (tt != null && tt.getTag(R.id.cell_value) instanceof TextWatcher) {
          tt.removeTextChangedListener((TextWatcher) tt.getTag(R.id.cell_value));
        }

        if (position == 0) {
          if (tt != null) {
            tt.setText(game.visitorTeam.teamName);
          }
        } else if (position == 1) {
          if (tt != null) {
            tt.setText(game.homeTeam.teamName);
          }
        } else if (position == 2) {
          if (tt != null) {
            tt.setText(game.fieldLocation);
          }
        } else if (position == 3) {
          if (tt != null) {
            tt.setText(game.weather);
          }
        } else if (position == 4) {
          if (tt != null) {
            tt.setText(game.fieldConditions);
          }
        } else if (position == 5) {
          if (tt != null) {
            tt.setText(game.notes);
          }
        }
        // The new watcher is added after the value is set, so filling the cell does not mark the
        // game dirty; it is stored in the tag so the next reuse of this view can remove it.
        CustomTextWatcher watcher = new CustomTextWatcher(game, position);
        tt.setTag(R.id.cell_value, watcher);
        tt.addTextChangedListener(watcher);
        tt = null;
      }
      return v;
    }
  }

}
