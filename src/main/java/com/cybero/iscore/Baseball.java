/*
 * Serves as the app's launch screen. It fills in a default preference, shows the splash layout
 * whose buttons open the options, team, player, game and league screens, and runs BaseballStartup
 * in the background to prepare the database and sound players; once that finishes it may offer a
 * stats recalculation and syncs all games. It also accepts an incoming link whose path names a
 * scorekeeping game: processDataFromIntent requests that game over HTTP, and loadDataComplete
 * imports the JSON reply and opens GameManager on it. The static members are shared helpers for
 * the rest of the app: event code strings, hit constants, position number mappings, jersey number
 * conversions, the cached sync mode and sound playback through the MediaPlayer instances created
 * at startup. The progressDialog field is shared by the link import spinner and the recalculation
 * progress display.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cybero.iscore.billing.InApp;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.util.AppRater;
import com.cybero.iscore.util.LicenseUtility;
import com.cybero.iscore.util.LicenseUtilityAndroidMarket;
import com.cybero.iscore.util.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Launch activity, and also the listener for its own buttons and for the LoadDataAsync result of a
 * link import.
 */
public class Baseball extends Activity implements View.OnClickListener, Utility.LoadDataListener{

    /**
     * Hit type codes run from 0 to 3; the hit strength and hit result groups below use the same
     * small-integer scheme, each starting at 0.
     */
    public final static int HITTYPE_GROUNDER = 0;
    public final static int HITTYPE_LINEDRIVE = 1;
    public final static int HITTYPE_POPUP = 2;
    public final static int HITTYPE_FLYBALL = 3;

    public final static int HITSTRENGTH_SOFT = 0;
    public final static int HITSTRENGTH_MEDIUM = 1;
    public final static int HITSTRENGTH_HARD = 2;

    public final static int HITRESULT_OUT = 0;
    public final static int HITRESULT_SAFE = 1;
    public final static int HITRESULT_ERROR = 2;

    public static final boolean IS_AMAZON = false;
    /**
     * Empty until onCreate reads the package version name, and stays empty if that lookup throws.
     */
    public static String VERSION = "";

    /**
     * Static, so the players outlive any one activity instance. They are created once in
     * BaseballStartup.doInBackground and reused by the play*Sound methods, which do nothing
     * visible if a player is still null because the resulting exception is caught.
     */
    static MediaPlayer foulMP, strikeMP, ballMP;

    /**
     * Startup spinner shown in onCreate and dismissed in BaseballStartup.onPostExecute; the
     * background task changes its text only through runOnUiThread.
     */
    private ProgressDialog m_dialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    private InApp m_inapp;


    /**
     * String codes for scoring events. Some codes share a value: EVENT_DOUBLE_PLAY and
     * EVENT_RUNNER_OUT_DOUBLE_PLAY are both DP, so a comparison against either constant matches
     * the same code.
     */
    public static final String EVENT_ADJUST = "ADJUST";
    public static final String EVENT_ASSIGNED_ERROR = "AE";
    public static final String EVENT_BALL = "B";
    public static final String EVENT_BALL_INTENTIONAL = "Bi";
    public static final String EVENT_BALL_LOCATION = "LOC";
    public static final String EVENT_DOUBLE = "2B";
    public static final String EVENT_DOUBLE_PLAY = "DP";
    public static final String EVENT_END_INNING = "INN";
    public static final String EVENT_ERROR = "E";
    public static final String EVENT_FIELDERS_CHOICE = "FC";
    public static final String EVENT_FLY_OUT = "FO";
    public static final String EVENT_FOUL = "F";
    public static final String EVENT_GAME_START = "GS";
    public static final String EVENT_GROUND_OUT = "G";
    public static final String EVENT_GROUND_RULE_DOUBLE = "GRD";
    public static final String EVENT_HIT_BY_BALL = "HBB";
    public static final String EVENT_HIT_BY_PITCH = "HBP";
    public static final String EVENT_HOMERUN = "HR";
    public static final String EVENT_IN_PARK_HOMERUN = "IPHR";
    public static final String EVENT_TOO_MANY_HOMERUNS = "XHR";
    public static final String EVENT_INFIELD_FLY = "IF";
    public static final String EVENT_INTENTIONAL_WALK = "IW";
    public static final String EVENT_LINEDRIVE_OUT = "LD";
    public static final String EVENT_RUNNER_DEFENSIVE_INDIFFERENCE = "DI";
    public static final String EVENT_RUNNER_HELD_UP = "HLD";
    public static final String EVENT_RUNNER_INTERFERENCE = "RI";
    public static final String EVENT_RUNNER_OUT_CAUGHT_STEALING = "CS";
    /**
     * Same string as EVENT_DOUBLE_PLAY, so the two constants cannot be told apart by value.
     */
    public static final String EVENT_RUNNER_OUT_DOUBLE_PLAY = "DP";
    public static final String EVENT_RUNNER_OUT_FORCED_OUT = "FOR";
    public static final String EVENT_RUNNER_OUT_HIT_BY_BALL = "HBBR"; //yes, R too
    public static final String EVENT_RUNNER_OUT_PICKED_OFF = "PK";
    public static final String EVENT_RUNNER_OUT_TAGGED_OUT = "TOR";
    public static final String EVENT_RUNNER_OUT_TRIPLE_PLAY = "TP";
    public static final String EVENT_RUNNER_RUNDOWN = "RD";
    public static final String EVENT_RUNNER_SAFE_BALL_OUT_OF_PLAY = "OOP";
    public static final String EVENT_RUNNER_SAFE_ON_ERROR = "SE";
    public static final String EVENT_RUNNER_SAFE_PASSED_BALL = "PB";
    public static final String EVENT_RUNNER_SAFE_PICKOFF_ATTEMPT = "PKA";
    public static final String EVENT_RUNNER_SAFE_WILD_PITCH = "WP";
    public static final String EVENT_RUNNER_STOLEN_BASE = "SB";
    public static final String EVENT_SACRIFICE_BUNT = "SACBT";
    public static final String EVENT_SACRIFICE_FLY = "SF";
    public static final String EVENT_SINGLE = "1B";
    public static final String EVENT_STRIKE = "Sc";
    public static final String EVENT_STRIKE_SWINGING = "Ss";
    public static final String EVENT_STRIKEOUT_LOOKING = "Kc";
    public static final String EVENT_STRIKEOUT_SWINGING = "Ks";
    public static final String EVENT_TRIPLE = "3B";
    public static final String EVENT_WALK = "BB";

    public static final String EVENT_RUNNER_SAFE_PINCH_RUNNER = "PINCH";

    public static final String EVENT_RUNNER_SAFE_ON_THE_THROW = "OTT";
    public static final String EVENT_RUNNER_OUT_MISSED_BASE = "MISS";
    public static final String EVENT_RUNNER_DEFENSIVE_INTERFERENCE = "DEFINT";
    public static final String EVENT_RUNNER_OUT_OFFENSIVE_INTERFERENCE = "ROFFINT";
    public static final String EVENT_FAN_INTERFERENCE = "FANINT";
    public static final String EVENT_CATCHER_INTERFERENCE = "CI";
    public static final String EVENT_OFFENSIVE_INTERFERENCE = "OFFINT";

    public static final String EVENT_RUNNER_OUT_OTHER = "ROTHEROUT";
    public static final String EVENT_BATTER_OTHER_OUT = "BOTHEROUT";
    public static final String EVENT_ILLEGAL_PITCH = "IP";
    public static final String EVENT_BALK = "BK";
    public static final String EVENT_DROPPED_3RD_OUT = "DRTO";
    public static final String EVENT_DROPPED_3RD_SAFE = "DRTS";
    /**
     * Its letters differ from EVENT_DROPPED_3RD_SAFE, so the two codes never compare equal.
     */
    public static final String EVENT_DROPPED_3RD_SAFE_OLD = "DTRS";
    public static final String EVENT_NOTES = "NOTES";
    public static final String EVENT_GAME_OVER = "GE";
    public static final String EVENT_OUT_OF_ORDER = "OUTOFORDER";

    public static final String EVENT_RUNNER_OUT_LEFT_BASE_EARLY = "LBER";
    public static final String EVENT_BUNT_OUT = "BTO";

    public static final String EVENT_SACRIFICE_FLY_SAFE = "SFE";
    public static final String EVENT_SACRIFICE_BUNT_SAFE = "SACBTS";
    public static final String EVENT_SACRIFICE_BUNT_SAFE_ERROR = "SACBTSE";

    public static final String EVENT_BUNT_SINGLE = "BT";

    public static final String EVENT_WILD_PITCH_SAFE = "WPS";

    // substitutes
    public static final String EVENT_SUB_OLDVERSION = "SUB";
    public static final String EVENT_SUB_OFFENSIVE = "SUBOFF";
    public static final String EVENT_SUB_DEFENSIVE = "SUBDEF";

    // quick double plays and ground outs
    public static final String EVENT_QUICK_DP_4_6_3 = "DP463";
    /**
     * Each quick code spells the fielders' position numbers after DP or G, matching the numbering
     * in getPositionFromString. For example, DP643 is shortstop (6) to second base (4) to first
     * base (3), and G53 is third base (5) to first base (3).
     */
    public static final String EVENT_QUICK_DP_1_6_3 = "DP163";
    public static final String EVENT_QUICK_DP_5_4_3 = "DP543";
    public static final String EVENT_QUICK_DP_6_4_3 = "DP643";
    public static final String EVENT_QUICK_DP_3_6_1 = "DP361";
    public static final String EVENT_QUICK_DP_3_6 = "DP36";
    public static final String EVENT_QUICK_G_1_3 = "G13";
    public static final String EVENT_QUICK_G_2_3 = "G23";
    public static final String EVENT_QUICK_G_3_1 = "G31";
    public static final String EVENT_QUICK_G_4_3 = "G43";
    public static final String EVENT_QUICK_G_5_3 = "G53";
    public static final String EVENT_QUICK_G_6_3 = "G63";

    public static final String EVENT_LEFT_BASE_PATH = "LBP";
    public static final String EVENT_RUNNER_OUT_LEFT_BASE_PATH = "LBPR";

    public static final String EVENT_RUNNER_OUT_INTERFERENCE = "RIR";
    public static final String EVENT_OUT_OF_BOX = "OUTOFBOX";

    public static final String EVENT_RUNNER_ADVANCE = "ADV";
    public static final String EVENT_LINEUP = "LINEUP";
    public static final String EVENT_BATTER_SKIP = "SKIP";
    public static final String EVENT_BATTER_SKIP_OUT = "SKIPOUT";
    public static final String EVENT_THROWN_BAT = "THRBAT";

    // Clarification of "safe" result on CS w/ error
    public static final String EVENT_RUNNER_CAUGHT_STEALING_WITH_ERROR = "CSERR";
    public static final String EVENT_RUNNER_SAFE_ERROR = "RE";

    // Batter and runner passed each other, runner out
    public static final String EVENT_RUNNER_OUT_PASSED_RUNNER = "PASSRUN";

    public static final String EVENT_RUNNER_SAFE_COURTESY_RUNNER = "COURTESY";

    // Player stands around between two bases and hopes not to get tagged. Runner is out.
    public static final String EVENT_RUNNER_OUT_HESITATION = "HESITATE";

    public static final String EVENT_RUNNER_SAFE_NOT_SCORED = "NOTSCORED";
    public static final String EVENT_RUNNER_SAFE_ON_SAME_ERROR = "SSE";

    // Tie breaker
    public static final String EVENT_BATTER_TIE_BREAKER = "TB";

    public static final String EVENT_TIE_BREAKER = "TIEBREAKER";

    /**
     * A value of 0 means not yet read. getSyncMode loads the value from preferences on first use
     * and caches it here for later calls.
     */
    public static int m_sync_mode = 0;

	/**
	 * Shared by the link import spinner and the recalculation progress. Null means nothing is
	 * showing, which createProgressDialog and updateHandler both check before creating a dialog.
	 */
	ProgressDialog progressDialog;	


	/**
	 * Set back to null in loadDataComplete once a load finishes.
	 */
	Utility.LoadDataAsync loadWorker;
	Utility.AllStatsArchiverAsync allStatsArchiveWorker;
	
    /**
     * Holds the most recently created instance, set in onCreate; getSharedInstance returns null
     * before the first onCreate.
     */
    private static Baseball m_sharedInstance;
    /**
     * Assigned in onCreate. If the constructor throws, the exception is swallowed and the field
     * keeps its previous value, which is null on first launch.
     */
    private static LicenseUtility m_licenseUtility;
    
    public static LicenseUtility getLicenseUtility()
    {
    	return m_licenseUtility;
    }
    
    public static Baseball getSharedInstance()
    {
        return m_sharedInstance;
    }

    /**
     * One-button alert whose OK button only closes it; used for both import failure paths.
     */
    public void showAlert(String title, String msg)
    {
    	new AlertDialog.Builder(this)
	    	.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
				    ;
			    }
			})
			.show();
    }

	@Override
	public void loadDataComplete(String s, int status) {
        // Dismisses the import spinner first, so the failure alert or the next screen is not left
        // behind a non-cancelable dialog.
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;

        loadWorker = null;

        Log.d("APPLINK", "RESULT " + s);

        // The response must be JSON with a string "data" field. Any exception here, including bad
        // JSON, shows the same failure alert as when doImport returns false.
        try {
            JSONObject mainObj = new JSONObject(s);
            String inDataStr = mainObj.getString("data");

            // DiscoverHelper imports from the data string and reports success through doImport.
            // The GUID it records is then used to reload the game from the database.
            DiscoverHelper discover = new DiscoverHelper(inDataStr);
            if (discover.doImport()) {
                String gameGuid = discover.getImportedGameGuid();

                GameRecord game = DataAccess.getGameByGuid(gameGuid);
                // If getGameByGuid returns null, this call throws and falls into the catch below,
                // so the user sees the same failure alert as for a bad reply.
                game.loadFull();

                game.sendGamecastMetadata(true);

                // The GUID travels to GameManager as the importedGameGuid extra.
                Intent intent = new Intent(this, GameManager.class);
                intent.putExtra("importedGameGuid", gameGuid);
                startActivity(intent);

                Log.d("APPLINK", "igg=" + gameGuid);
            } else {
                showAlert("Failure", "Unable to import the game - please try again later");
            }

        } catch (Exception e) {
            showAlert("Failure", "Unable to import the game - please try again later");
        }


	}

    /**
     * Reads the activity's current intent, so onNewIntent must call setIntent before calling this.
     * The source argument only labels the log line.
     */
    private void processDataFromIntent(String source) {

        Intent intent = getIntent();
        if (intent != null) {
            String intentAction = intent.getAction();
            String intentDataString = intent.getDataString();
            if (intentAction != null && intentDataString != null) {
                // Path segments: [4] topic, [5] game guid, [6] scorecast id
                String []tokenz = intentDataString.split("/");
                if (tokenz.length < 7) { return; }
                String topic = tokenz[4];
                // The topic match ignores case, so Scorekeeping also passes.
                if (! topic.equalsIgnoreCase("scorekeeping")) { return; } // deal only with scorekeeping URLs

                String guid = tokenz[5];
                String scorecast = tokenz[6];

                Log.d("APPLINK", "APPLINK " + source + ": guid=" + guid + ", scorecast=" + scorecast);

                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("guid", guid));
                nvps.add(new BasicNameValuePair("scorecast", scorecast));

                Utility.LoadDataAsync loadDataAsync =
                        new Utility.LoadDataAsync(this, 0);
                // Sends guid and scorecast as name/value pairs from a background task. The reply
                // arrives later in loadDataComplete, which dismisses the spinner created below.
                loadDataAsync.execute("https://sites.diamondapp.example/legacy/game", nvps);

                // Not cancelable, so the spinner stays until loadDataComplete dismisses it; it
                // replaces whatever progressDialog held before.
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(this.getString(R.string.retrieving_data));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    /**
     * Handles a link delivered to an already running instance. setIntent replaces the stored
     * intent so that processDataFromIntent, which reads getIntent, sees the new link rather than
     * the one that started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);

        processDataFromIntent("onNewIntent");
    }

	/**
	 * The startup task is started before processDataFromIntent, so a link import can begin while
	 * the startup spinner is still showing.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
        // Writes ON only when the key has never been written, so a stored OFF choice survives
        // later launches.
        String isGCOn = settings.getString(AppDelegate.KEY_GAMECAST_TOGGLE, "UNSET");
        if (isGCOn.equalsIgnoreCase("UNSET")) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(AppDelegate.KEY_GAMECAST_TOGGLE, "ON");
            editor.commit();
        }


        // Published before the layout step, so static callers can reach this activity even if the
        // splash layout fails to load.
        m_sharedInstance = this;

		// Lifts all StrictMode checks for this thread, so disk and network work done on the UI
		// thread, such as the database and sync calls in onPostExecute, is not flagged.
		StrictMode.ThreadPolicy policy =
				new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// If the splash layout cannot be inflated, the activity only requests portrait and
		// returns. Button wiring, the startup task and link handling are all skipped in that case.
		try {
			setContentView(R.layout.splash);
		} catch (Exception e) {
			// Force portrait display
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return;
		}
	
        // Any failure in the license check is swallowed, so startup continues whatever its
        // outcome.
        try {
        	m_licenseUtility = new LicenseUtilityAndroidMarket();
        	m_licenseUtility.performCheck(getContentResolver(), this);
		} catch(Exception e)
		{
			;
		}

        // Every button routes to onClick, which tells them apart by comparing the clicked view
        // with findViewById results.
        View btnStartNormal = findViewById(R.id.btnOptions);
        btnStartNormal.setOnClickListener(this);

        View btnTeamManager = findViewById(R.id.btnTeamManager);
        btnTeamManager.setOnClickListener(this);

        View btnPlayerManager = findViewById(R.id.btnPlayerManager);
        btnPlayerManager.setOnClickListener(this);

        View btnGameManager = findViewById(R.id.btnGameManager);
        btnGameManager.setOnClickListener(this);

        View btnLeagueManager = findViewById(R.id.btnLeagueManager);
        btnLeagueManager.setOnClickListener(this);

        View helpImg = findViewById(R.id.imgHelp);
        helpImg.setOnClickListener(this);

		// If the version lookup fails, VERSION stays empty and the version label keeps its layout
		// text.
		try {
			String versionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;

			TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
			txtVersion.setText("v" + versionName);
			VERSION = versionName;
		} catch (Exception e) {

		}

        // A null InApp is only logged; onCreate goes on without it.
        m_inapp = InApp.getInstance(this);
        if (m_inapp == null) {
            Log.d("INAPP", "InApp.getInstance returned null");
        }


        // Show a progress meter while all this is going on. Remove afterward.
        m_dialog = new ProgressDialog(Baseball.this);
        m_dialog.setMessage(getString(R.string.starting));
        m_dialog.setIndeterminate(true);
        m_dialog.setCancelable(false);
        // Dismissed in BaseballStartup.onPostExecute; because it is not cancelable, the user waits
        // for startup to finish.
        m_dialog.show();

        // The string argument is not read by doInBackground.
        new BaseballStartup().execute("");

        processDataFromIntent("onCreate");
	}

    /**
     * Splits startup across threads. doInBackground prepares the database and sounds off the UI
     * thread; onPostExecute, back on the UI thread, checks whether stats need recalculation, syncs
     * games, removes the spinner and runs the rating prompt.
     */
    private class BaseballStartup extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected String doInBackground(String[] args) {
            // Sets the files directory before the Database is created and before fixAnyIssues runs
            // on it.
            Database.setFilesDir(Utility.getContext().getFilesDir());
            Database dbaccess = new Database();

            // The null checks keep players made during an earlier launch in the same process,
            // since the fields are static.
            if (foulMP == null) foulMP = MediaPlayer.create(Utility.getContext(), R.raw.foul);
            if (strikeMP == null) strikeMP = MediaPlayer.create(Utility.getContext(), R.raw.strike);
            if (ballMP == null) ballMP = MediaPlayer.create(Utility.getContext(), R.raw.ball);

            try {
                // m_dialog is a UI object, so its message change is posted to the UI thread rather
                // than set from this worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_dialog.setMessage("Verifying Database...");
                    }
                });
                // Any failure while fixing the database is ignored, and startup still returns
                // normally.
                dbaccess.fixAnyIssues();
            } catch (Exception e) {
                ;
            }


            // onPostExecute does not read this result string.
            return "Executed";
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {

        }

        @Override
        protected void onPostExecute(String result) {
            // noRecalc comes from a stored YES flag. The flag is written here when no game needs
            // recalculation, or when the user taps Never in requestRecalcStats; once it is set,
            // later launches skip the count query.
            boolean noRecalc = false;
            int recalcCount = 0;
            try {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
                SharedPreferences.Editor editor = settings.edit();
                if (settings.getString(
                        AppDelegate.KEY_NO_RECALC,
                        "NO").equalsIgnoreCase("YES")) {
                    noRecalc = true;
                }

                if (noRecalc) {
                    System.out.println("Already ran or Never was pressed");
                } else {
                    // A count of 0 saves the flag as YES, so the query is not repeated. A count
                    // of, say, 3 leaves the flag unset and sets recalcCount to 3, which leads to
                    // the prompt below.
                    int needingRecalc = DataAccess.getAllGamesNeedingRecalc(null);
                    System.out.println("Checking games in need: " + needingRecalc);
                    if (needingRecalc < 1) {
                        editor.putString(AppDelegate.KEY_NO_RECALC, "YES");
                    }
                    recalcCount = needingRecalc;
                    editor.commit();
                }

                // sync all games
                try {
                    // Sync errors are caught separately, so they cannot skip the dialog removal
                    // and rating steps. An exception earlier in the preference or count code goes
                    // to the outer catch and skips this sync.
                    GameRecord.syncAllGames();
                } catch (Exception e) {
                    ;
                }
            } catch (Exception e) {
                ;
            }

            // Remove the progress meter.
            try {
                // The field is cleared after dismissal; any exception raised here is ignored.
                m_dialog.dismiss();
                m_dialog = null;
            } catch (Exception e) {
                ;
            }

            try {
                AppRater.app_launched(Baseball.this);
            } catch (Exception e) {
                ;
            }

            // recalcCount stays 0 whenever noRecalc is set or the count query failed, so the
            // prompt appears only after a positive count.
            if ( (! noRecalc) && (recalcCount > 0) ) {
                try {
                    requestRecalcStats(recalcCount);
                } catch (Exception e) {
                    ; // nothing will be shown to the user if we fail here
                }
            }

        }

    };


    /**
     * Reuses progressDialog if one exists and creates one otherwise. In both cases it resets the
     * style, message and cancelability and shows the dialog.
     */
    protected void createProgressDialog(String msg)
    {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    /**
     * Receives progress from AllStatsArchiverAsync, with the percentage in arg1. Created without a
     * looper argument during construction, so it handles messages on the UI thread and can update
     * the dialog directly.
     */
    protected Handler updateHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		// If a message arrives after the dialog was dismissed, the dialog is recreated, so
    		// progress is still shown.
    		if (progressDialog == null) createProgressDialog(getString(R.string.calculating));
    		progressDialog.setMessage("Calculation " + msg.arg1 + "% complete");
    		// For example, arg1 of 45 shows Calculation 45% complete. Only at exactly 100 is the
    		// dialog dismissed and the field cleared.
    		if (msg.arg1 == 100)
    		{
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
    	}
    };
    

    /**
     * Three-way prompt. Recalculate starts AllStatsArchiverAsync with updateHandler for progress
     * and shows a spinner; Never saves the YES flag so later launches skip the check; Later does
     * nothing, so the next launch asks again.
     */
    protected void requestRecalcStats(int recalcCount)
    {
        // The game count is inserted into the localized message with String.format.
        String msg = String.format(getString(R.string.recalc_stats_v4_title), recalcCount);
    	new AlertDialog.Builder(this)
    	.setIcon(null)
    	.setTitle(R.string.recalc_stats_title)
		.setMessage(msg)
		.setPositiveButton(R.string.recalc_stats_recalculate,
			    new DialogInterface.OnClickListener()  {
        			public void onClick(DialogInterface dialog, int whichButton) {
				
        			    // The worker starts before the spinner is created. If an early progress
        			    // message has already created progressDialog, createProgressDialog reuses
        			    // it.
        			    allStatsArchiveWorker = new Utility.AllStatsArchiverAsync(Baseball.this,
				            0, updateHandler);
				    allStatsArchiveWorker.execute();

                    createProgressDialog(getString(R.string.calculating));
			    }
		    }
		)
		.setNegativeButton(R.string.recalc_stats_never,
			    new DialogInterface.OnClickListener()  {
        			public void onClick(DialogInterface dialog, int whichButton) {
				
        			    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
        			    SharedPreferences.Editor editor = settings.edit();
        			    editor.putString(AppDelegate.KEY_NO_RECALC, "YES");
        			    editor.commit();
                    }
                }
        )
		.setNeutralButton(R.string.recalc_stats_later, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
				    ;
			    }
		    }
		)
		.show();
    }

	/**
	 * Sets the database files directory again on every start, not only in the startup task.
	 */
	public void onStart() {
		super.onStart();

		Database.setFilesDir(Utility.getContext().getFilesDir());
	}

	/**
	 * Team, player and game screens first require an active league through checkLeagues; options
	 * and league manager open directly.
	 */
	public void onClick(View v) {
		if (v.equals(findViewById(R.id.btnOptions))) {
			Intent intent = new Intent(this, ProgramOptions.class);
			startActivity(intent);
		} else if (v.equals(findViewById(R.id.imgHelp))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getString(R.string.splash_help_title));
			builder.setMessage(getString(R.string.splash_help_text));

			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton(R.string.splash_help_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Tapping the dialog button hands the training page URL to whatever
							// app handles ACTION_VIEW, usually a browser.
							Intent myIntent = new Intent(Intent.ACTION_VIEW);
							myIntent.setData(Uri.parse("http://diamondapp.example/baseball/training.php"));
							startActivity(myIntent);
						}
					}).show();
		} else if (v.equals(findViewById(R.id.btnTeamManager))) {
			if (!checkLeagues())
				return;
			Intent intent = new Intent(this, TeamManager.class);
			startActivity(intent);
		} else if (v.equals(findViewById(R.id.btnLeagueManager))) {
			Intent intent = new Intent(this, LeagueManager.class);
			startActivity(intent);
		} else if(v.equals(findViewById(R.id.btnPlayerManager)))
		{
			if (!checkLeagues())
				return;

			Intent intent = new Intent(this, PlayerManager.class);
			startActivity(intent);
		} else if(v.equals(findViewById(R.id.btnGameManager)))
		{
			if (!checkLeagues())
				return;

			Intent intent = new Intent(this, GameManager.class);
			startActivity(intent);
		} else
		{
            final CharSequence[] items = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("iScore Options");
			builder.setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) 
						{
							String s = items[item].toString();

                            if (s.toLowerCase().equalsIgnoreCase("import"))
                            {

                            }
							else
                            {
                                Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Baseball.this, ScoringActivity.class);
                                startActivity(intent);
                            }
						}
						
					}
			);
			AlertDialog alert = builder.create();
			alert.show();			
		}
	}
	
	/**
	 * Returns true when a league is active. Otherwise it shows an alert and returns false, so the
	 * caller stops before opening its screen.
	 */
	protected boolean checkLeagues() {
		if (!DataAccess.getDataAccess().hasActiveLeague()) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.league_problem_alert)
					.setMessage(R.string.league_problem)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									;
								}
							}).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Maps a position abbreviation to its number: P through RF give 1 to 9 and DH gives 11. Any
	 * other string gives 0, including lowercase forms such as ss, because matching is case
	 * sensitive. A null argument throws.
	 */
	public static int getPositionFromString(String s)
	{
		if (s.equals("P"))
			return 1;
		else if (s.equals("C"))
			return 2;
		else if (s.equals("1B"))
			return 3;
		else if (s.equals("2B"))
			return 4;
		else if (s.equals("3B"))
			return 5;
		else if (s.equals("SS"))
			return 6;
		else if (s.equals("LF"))
			return 7;
		else if (s.equals("CF"))
			return 8;
		else if (s.equals("RF"))
			return 9;
		else if (s.equals("DH"))
			return 11;
		else
			return 0;
	}

    /**
     * Reads the stored mode only while m_sync_mode is 0. A stored value that is not a number
     * leaves it at 0, and any value outside the three known modes is replaced by
     * SYNC_MODE_WIFI_ONLY. A preference changed after the cached value is set is not seen until
     * m_sync_mode is reset to 0.
     */
    public static int getSyncMode() {
        if (Baseball.m_sync_mode == 0) {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(Utility.getContext());

            try {
                Baseball.m_sync_mode = Integer.parseInt(settings.getString(AppDelegate.KEY_SYNC_MODE,
                        "" + AppDelegate.SYNC_MODE_WIFI_ONLY));
            } catch (Exception e) {
                ;
            }
        }

        if ((Baseball.m_sync_mode == AppDelegate.SYNC_MODE_ANYTIME) ||
                (Baseball.m_sync_mode == AppDelegate.SYNC_MODE_WIFI_ONLY) ||
                (Baseball.m_sync_mode == AppDelegate.SYNC_MODE_NEVER)) {
            // ok we're good
        } else {
            // fall back to the default
            Baseball.m_sync_mode = AppDelegate.SYNC_MODE_WIFI_ONLY;
        }

        return Baseball.m_sync_mode;
    }

    /**
     * Gives player titles for position numbers 1 to 11, with 10 as Other Fielder; any other number
     * gives ?.
     */
    public static String getPlayerPositionName(int pos) {
        String ret = "?";
        switch(pos)
        {
            case 1:
                ret = "Pitcher";
                break;
            case 2:
                ret = "Catcher";
                break;
            case 3:
                ret = "First Baseman";
                break;
            case 4:
                ret = "Second Baseman";
                break;
            case 5:
                ret = "Third Baseman";
                break;
            case 6:
                ret = "Shortstop";
                break;
            case 7:
                ret = "Left Fielder";
                break;
            case 8:
                ret = "Center Fielder";
                break;
            case 9:
                ret = "Right Fielder";
                break;
            case 10:
                ret = "Other Fielder";
                break;
            case 11:
                ret = "Designated Hitter";
                break;
        }
        return ret;
    }

    /**
     * Matches getPositionFromString for 1 to 9 and 11, and also gives OF for 10; any other number
     * gives -.
     */
    public static String getPositionAbbrev(int pos) {
        String ret = "-";
        switch(pos)
        {
            case 1:
                ret = "P";
                break;
            case 2:
                ret = "C";
                break;
            case 3:
                ret = "1B";
                break;
            case 4:
                ret = "2B";
                break;
            case 5:
                ret = "3B";
                break;
            case 6:
                ret = "SS";
                break;
            case 7:
                ret = "LF";
                break;
            case 8:
                ret = "CF";
                break;
            case 9:
                ret = "RF";
                break;
            case 10:
                ret = "OF";
                break;
            case 11:
                ret = "DH";
                break;
        }
        return ret;
    }

    /**
     * Same numbering as getPlayerPositionName, but returns the name of the field area instead of
     * the player's title.
     */
    public static String getPositionName(int pos) {
        String ret = "?";
        switch(pos)
        {
            case 1:
                ret = "Pitcher";
                break;
            case 2:
                ret = "Catcher";
                break;
            case 3:
                ret = "First Base";
                break;
            case 4:
                ret = "Second Base";
                break;
            case 5:
                ret = "Third Base";
                break;
            case 6:
                ret = "Shortstop";
                break;
            case 7:
                ret = "Left Field";
                break;
            case 8:
                ret = "Center Field";
                break;
            case 9:
                ret = "Right Field";
                break;
            case 10:
                ret = "Other Field";
                break;
            case 11:
                ret = "Designated Hitter";
                break;
        }
        return ret;
    }

    /**
     * Skips playback only when the sounds setting is NO, in any case. A clip that is already
     * playing is stopped and prepared again, because a stopped MediaPlayer must be prepared before
     * start replays it from the beginning. Any exception, including one from a null player, is
     * swallowed.
     */
    public static void playBallSound() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
        if (settings.getString(AppDelegate.KEY_SOUNDS_ON, "YES").equalsIgnoreCase("NO")) {
            return;
        }

    	try {
            if (ballMP.isPlaying()) {
                ballMP.stop();
                try {
                    ballMP.prepare();
                } catch (Exception e) {
                    ;
                }
            }
            ballMP.start();
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Same stop, prepare and start sequence as playBallSound, applied to the strike clip.
     */
    public static void playStrikeSound() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
        if (settings.getString(AppDelegate.KEY_SOUNDS_ON, "YES").equalsIgnoreCase("NO")) {
            return;
        }
    	 try {
             if (strikeMP.isPlaying()) {
                 strikeMP.stop();
                 try {
                     strikeMP.prepare();
                 } catch (Exception e) {
                     ;
                 }
             }
             strikeMP.start();
         } catch (Exception e) {
             ;
         }
    }

    /**
     * Same sequence again for the foul clip.
     */
    public static void playFoulSound() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
        if (settings.getString(AppDelegate.KEY_SOUNDS_ON, "YES").equalsIgnoreCase("NO")) {
            return;
        }
    	try {
	        if (foulMP.isPlaying()) {
	            foulMP.stop();
                try {
                    foulMP.prepare();
                } catch (Exception e) {
                    ;
                }
	        }
            foulMP.start();
        } catch (Exception e) {
            ;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* turn a string in to an Int for purpose of getting jersey number */
    public static int jerseyStringToNumber(String s) {
        // Worked examples: 23 gives 23, 07 gives 107 so it stays distinct from 7, 00 gives 100,
        // and 007 gives 7 because it has three characters. Text that is non-numeric, empty or null
        // gives 0. parseInt runs first, so the two-character branch is reached only for strings
        // that parse, and the digit at index 1 is then 0 to 9.
        int ret;

        try {
            ret = Integer.parseInt(s);
            if ((s.charAt(0) == '0') && (s.length() == 2)) {
                // map "0N" to 100 + N so a leading zero is kept
                char zero = '0';
                int digit = (int)(s.charAt(1) - zero);
                ret = 100 + digit;
            }
        }
        catch (Exception e) {
            ret = 0;
        }
        return ret;
    }

    /* turn a number in to a string variation (we'll start with leading 0) */
    public static String jerseyNumberToString(int number) {
        // Reverses jerseyStringToNumber. Any value from 100 to 109, however it arose, prints as 00
        // to 09; negatives print as empty text; everything else prints plainly, so 107 gives 07
        // and 23 gives 23.
        String ret;

        if (number < 0) {
            ret = "";
        } else if ( (number >= 100) && (number <= 109)) {
            ret = "0" + ((number % 100));
        } else {
            ret = "" + number;
        }
        return ret;
    }


    /**
     * Parses with plain parseInt rather than jerseyStringToNumber, so 07 becomes 7 and prints as
     * 7. Text that fails to parse prints as 0.
     */
    public static String jerseyNumberForDisplay(String s)
    {
        int number;

        try {
            number = Integer.parseInt(s);
        } catch (Exception e) {
            number = 0;
        }

        return jerseyNumberToString(number);
    }


}
