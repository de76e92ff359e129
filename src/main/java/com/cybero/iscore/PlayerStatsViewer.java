/*
 * Shows one player's statistics in three modes (a stats table, a hit chart and a pitch chart) and
 * three stat types (batting, pitching and fielding), chosen through two radio groups whose
 * selection survives recreation via the saved instance state. On creation it loads the player
 * record, starts a background request for card image URLs and wires up the listeners. Hit and
 * pitch locations are read only the first time their mode is shown. Emailing builds an XML
 * document of player info, stats rows, optional hit locations and per-position games, innings and
 * starts rebuilt from substitution events, then posts it through an HttpPostTask that is handed to
 * the next activity instance on a configuration change and detached in onDestroy.
 */
package com.cybero.iscore;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.customview.BallPositionView;
import com.cybero.iscore.customview.ScoringPitchPositionView;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.PlayerGameBattingRecord;
import com.cybero.iscore.data.PlayerPitchingRecord;
import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.PlayerStats;
import com.cybero.iscore.data.UpdateRecord;
import com.cybero.iscore.util.HttpPostTask;
import com.cybero.iscore.util.Utility;
import com.cybero.iscore.util.XMLUtility;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class PlayerStatsViewer extends StatsViewer
                               implements Utility.ExportListener
{

	/**
	 * Mode codes saved under "stats_mode" and mapped to the mode radio buttons; they are instance
	 * fields, so each activity has its own copy.
	 */
	protected int	STATS_MODE      = 0;
	protected int	HIT_MODE		= 1;
	protected int	PITCH_MODE		= 2;
	
	/**
	 * Read only in onCreate to pick the initially checked mode button; after that the radio group
	 * itself holds the live mode.
	 */
	protected int	statsMode;
	
	/**
	 * Set once the matching locations are loaded, so the database read and view setup happen once
	 * per activity instance; a recreated activity loads again.
	 */
	protected boolean      hitLocationsLoaded = false;
	protected boolean      pitchLocationsLoaded = false;
	
	protected PlayerRecord player         = null;

	private EmailPlayerActionView emailPlayerActionView;

	/**
	 * Filled by getArchiveHitLocations on the first switch to hit-chart mode and then kept for the
	 * life of the activity.
	 */
	private ArrayList<PlayerGameBattingRecord> batterHistory = new ArrayList<PlayerGameBattingRecord>();
	private ArrayList<UpdateRecord> pitchEventList = new ArrayList<UpdateRecord>();

	/**
	 * The email post in progress, if any; it is returned from onRetainNonConfigurationInstance so
	 * a rotated activity can reattach to it.
	 */
	private HttpPostTask httpWorker;

	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the base class already sees it during its own creation.
		override = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playerstatsviewer);
		
		// The extras must carry "player_guid"; "player_name" is optional and, when null or empty,
		// falls back to the record's first and last name.
		Bundle b = this.getIntent().getExtras();
		String guid = b.getString("player_guid");
		String name = b.getString("player_name");

		player = DataAccess.getDataAccess().getPlayerByGuid(guid);
		if ((name == null) || (name.equals("")))
			name = player.firstName + " " + player.lastName;
		// Started at once with the player guid; its reply only adds card URLs and reveals the
		// right toolbar button, so the screen works without it.
		new ReadCardUrls().execute(guid);

		createToolbar();

		// Scales an 80-unit column by the display factor, for example scale 1.5 gives 120 pixels.
		NAME_COLUMN_WIDTH = Math.round(80 * scale);
		PLAYER_TEXT_1 = " # ";
		PLAYER_TEXT_2 = " Date";

		statsType = GameRecord.BATTING_STATS;

		if (statsType == 0)
			statsType = 1;

		statsMode = STATS_MODE;

		// override defaults from saved instance state if exists
		if (savedInstanceState != null)
		{
			statsType = savedInstanceState.getInt("stats_type");
			statsMode = savedInstanceState.getInt("stats_mode");
		}

		// Only an object whose class is HttpPostTask is taken back; the progress dialog is
		// reopened because that task may still be sending.
		final Object retained = getLastNonConfigurationInstance();
		if (retained != null && ((retained.getClass().getName().equals("com.cybero.iscore.util.HttpPostTask"))))
		{
			httpWorker = (HttpPostTask)retained;
			createProgressDialog(getString(R.string.sending_email));
			httpWorker.setListener(this);  // Reattach the running task to this activity
		}

		TextView title = (TextView)this.findViewById(R.id.playerName);
		title.setText(name);

		// Set up modes and listeners
		RadioGroup rg = (RadioGroup)findViewById(R.id.modeGroup);
		// Any mode other than STATS_MODE or HIT_MODE selects the pitch chart button.
		int id = (statsMode == STATS_MODE) ? R.id.statsButton :
				  ((statsMode == HIT_MODE) ? R.id.hitchartButton : R.id.pitchchartButton);
		rg.check(id);
		rg = (RadioGroup)findViewById(R.id.typeGroup);
		// Likewise, any type other than batting or pitching checks the fielding button.
		id = (statsType == GameRecord.BATTING_STATS) ? R.id.battingButton :
			  ((statsType == GameRecord.PITCHING_STATS) ? R.id.pitchingButton : R.id.fieldingButton);
		rg.check(id);

		findViewById(R.id.battingButton).setOnClickListener(typeGroupListener);
		findViewById(R.id.pitchingButton).setOnClickListener(typeGroupListener);
		findViewById(R.id.fieldingButton).setOnClickListener(typeGroupListener);
		
		findViewById(R.id.statsButton).setOnClickListener(modeGroupListener);
		findViewById(R.id.hitchartButton).setOnClickListener(modeGroupListener);
		findViewById(R.id.pitchchartButton).setOnClickListener(modeGroupListener);
        
		// Applying the restored mode here means a rotation into a chart mode loads that chart
		// immediately.
		setModeUI(((RadioGroup)findViewById(R.id.modeGroup)).getCheckedRadioButtonId());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.playerstatsviewer_menu, menu);
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Derives the mode from the checked button rather than statsMode, which the mode listener
		// never updates; an unmatched id falls back to 0, the stats mode.
		int index = ((RadioGroup)findViewById(R.id.modeGroup)).getCheckedRadioButtonId();
		int newMode = 0;
		newMode = (index == R.id.statsButton) ? STATS_MODE : newMode;
		newMode = (index == R.id.hitchartButton) ? HIT_MODE : newMode;
		newMode = (index == R.id.pitchchartButton) ? PITCH_MODE : newMode;

		outState.putInt("stats_mode", newMode);
		outState.putInt("stats_type", statsType);

		super.onSaveInstanceState(outState);
	}

	protected void loadStats()
	{
		// Times the load and logs the elapsed milliseconds under the "jb" tag.
		long start = (new Date()).getTime();

		// fill a fresh map, then replace the previous stats
		HashMap<String, Object> newData = new HashMap<String, Object>();
		player.getPlayerStats(newData);
		data = newData;
		Log.d("jb", "Load Stats " + ((new Date()).getTime() - start));
	}
	
	protected TextView getStatFieldElement()
	{
		TextView field = new TextView(this);
		return field;
	}
	
	/**
	 * After a type button click, statsType changes only when the checked id matches one of the
	 * three buttons; the current data map is redrawn without reloading it.
	 */
	private View.OnClickListener typeGroupListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int index = ((RadioGroup)findViewById(R.id.typeGroup)).getCheckedRadioButtonId();

			statsType = (index == R.id.battingButton) ? GameRecord.BATTING_STATS : statsType;
			statsType = (index == R.id.pitchingButton) ? GameRecord.PITCHING_STATS : statsType;
			statsType = (index == R.id.fieldingButton) ? GameRecord.FIELDING_STATS : statsType;
			
			showCurrentGroup();
			showData(data);
		}
	};
	
	private View.OnClickListener modeGroupListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int index = ((RadioGroup)findViewById(R.id.modeGroup)).getCheckedRadioButtonId();
			
			setModeUI(index);
		}
	};
	
	/**
	 * Makes exactly one of the three containers visible for a known button id; any other id leaves
	 * the views unchanged.
	 */
	protected void setModeUI(int index)
	{
		if (index == R.id.statsButton)
		{
			findViewById(R.id.frameField).setVisibility(View.GONE);
			findViewById(R.id.statsContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.pitchLocation).setVisibility(View.GONE);
		}
		else if (index == R.id.hitchartButton)
		{
			if (hitLocationsLoaded == false)
			{
				DataAccess.getDataAccess().getArchiveHitLocations(player.guid, batterHistory);
				showHitLocations(batterHistory);
					
				hitLocationsLoaded = true;
			}
			
			findViewById(R.id.frameField).setVisibility(View.VISIBLE);
			findViewById(R.id.statsContainer).setVisibility(View.GONE);
			findViewById(R.id.pitchLocation).setVisibility(View.GONE);
		}
		else if (index == R.id.pitchchartButton)
		{
			if (pitchLocationsLoaded == false)
			{
				// Pitch records are copied into UpdateRecords because the pitch view takes a list
				// of UpdateRecords.
				ArrayList<PlayerPitchingRecord> events = new ArrayList<PlayerPitchingRecord>();
				UpdateRecord d;
				
				DataAccess.getDataAccess().getArchivePitchLocations(player.guid, events);

				// Create UpdateRecords for the different pitches
				for (int i = 0; i < events.size(); i++)
				{
					d = new UpdateRecord();
					PlayerPitchingRecord rec = (PlayerPitchingRecord)events.get(i);
					
					d.setPitchInfo(rec.type, rec.speed, rec.locX, rec.locY);
					
					pitchEventList.add(d);
				}
				
				showPitchLocations(pitchEventList);
					
				pitchLocationsLoaded = true;
			}
			findViewById(R.id.frameField).setVisibility(View.GONE);
			findViewById(R.id.statsContainer).setVisibility(View.GONE);
			findViewById(R.id.pitchLocation).setVisibility(View.VISIBLE);
		}
	}
	
	protected void showHitLocations(ArrayList<PlayerGameBattingRecord> events)
	{
		BallPositionView bp = (BallPositionView)findViewById(R.id.hitLocations);
		bp.setImage((ImageView)findViewById(R.id.imgField));
		
		// Labels count only non-archived records; archived ones are drawn with label 0.
		int hitNumber = 1;
		PlayerGameBattingRecord d;

		bp.clear();
		for (int i = 0; i < events.size(); i++)
		{
			d = (PlayerGameBattingRecord)events.get(i);
			
			// Don't draw an empty event
			if ((d.hitType != 0) || (d.hitStrength != 0) || (d.isHit != 0) || (d.locX != 0) || (d.locY != 0))
				bp.add(d.hitType, d.hitStrength, d.isHit, d.locX, d.locY, (d.archived) ? 0 : hitNumber);

			// The counter also advances for a non-archived record that was skipped as empty, so
			// labels can have gaps: live, empty live, live gives labels 1 and 3.
			if (!d.archived)
				hitNumber++;
		}
		// A single redraw after the whole batch has been added.
		bp.invalidate();		
	}

	/**
	 * Shows the stored pitch history with the current-ball marker hidden.
	 */
	public void showPitchLocations(ArrayList<UpdateRecord> events)
	{
		((ScoringPitchPositionView)findViewById(R.id.pitchLocations)).setHistoryHidden(false);
		((ScoringPitchPositionView)findViewById(R.id.pitchLocations)).setBallHidden(true);
		((ScoringPitchPositionView)findViewById(R.id.pitchLocations)).setPitchLocations(events);
	}

	/**
	 * Reads the recipient and the five include flags from the email dialog's bundle, builds a DATA
	 * document and posts it with the recipient and device id.
	 */
	protected void sendEmail(Bundle bundle)
	{
		String  to              = bundle.getString("to");
		boolean includeBatting  = bundle.getBoolean("includeBatting");
		boolean includePitching = bundle.getBoolean("includePitching");
		boolean includeFielding = bundle.getBoolean("includeFielding");
		boolean includeHitChart = bundle.getBoolean("includeHitChart");
		boolean includePositions = bundle.getBoolean("includePositions");

		Document d = null;
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Parsing a bare DATA element yields a document whose first child is that root, which
			// every section below is appended to.
			InputSource is = new InputSource(new StringReader("<DATA />"));
			d = builder.parse(is);
		}
		catch (Exception e)
		{

		}

		Element dataNode = (Element)d.getFirstChild();
		XMLUtility.setAttribute(dataNode, "deviceguid", Utility.getDeviceId());
		XMLUtility.setAttribute(dataNode, "playerGuid", player.guid);

		// Each include flag is written as the literal text "true" or "false".
		XMLUtility.setAttribute(dataNode, "batting", (includeBatting == true) ? "true" : "false");
		XMLUtility.setAttribute(dataNode, "pitching", (includePitching == true) ? "true" : "false");
		XMLUtility.setAttribute(dataNode, "fielding", (includeFielding == true) ? "true" : "false");
		XMLUtility.setAttribute(dataNode, "hitchart", (includeHitChart == true) ? "true" : "false");
		XMLUtility.setAttribute(dataNode, "positions", (includePositions == true) ? "true" : "false");

		Element playerInfo = d.createElement("PLAYER");
		XMLUtility.setAttribute(playerInfo, "name", player.firstName + " " + player.lastName);
		XMLUtility.setAttribute(playerInfo, "bats", player.bats);
		XMLUtility.setAttribute(playerInfo, "throws", player.throwsStr);
		// Jersey, team and league are sent as fixed values, not taken from the player record.
		XMLUtility.setAttribute(playerInfo, "jersey", "0");
		XMLUtility.setAttribute(playerInfo, "team", "");
		XMLUtility.setAttribute(playerInfo, "league", "");
		dataNode.appendChild(playerInfo);

		String include = PlayerStats.getUsersFieldSelections();
		Element statsInfo = d.createElement("STATS");
		statsInfo.setAttribute("include", include);
		// Stat rows for this player's games in active leagues, skipping deleted games, newest
		// first; "stats_dt=L" is passed through to addQueryToNode unchanged.
		XMLUtility.addQueryToNode(statsInfo, "STAT", 
				  "   SELECT  SS.*, G.game_nm " +
				  "      FROM  stat_summary SS " +
				  " LEFT JOIN  game G ON (SS.game_guid = G.guid) " +
				  "     WHERE  SS.player_game_guid = " + sqlLiteral(player.guid) + " " +
				  "       AND  (SS.game_guid IN ( SELECT GL.game_guid FROM game_league GL INNER JOIN league L ON (GL.league_guid = L.guid AND L.active = 1) ) ) " +
				  "       AND  (G.is_deleted IS NULL OR G.is_deleted=0) " +
				  " ORDER BY  G.start_dt DESC", "stats_dt=L");
		dataNode.appendChild(statsInfo);

		if (includeHitChart == true)
		{
			Element hitInfo = d.createElement("HITLOCATIONS");
			dataNode.appendChild(hitInfo);
			// At most the 50 most recent hit locations, limited to active-league and non-deleted
			// games.
			XMLUtility.addQueryToNode(hitInfo, "HITLOCATION", 
				  "     SELECT  HL.* " +
				  "       FROM  hit_location HL " +
				  " INNER JOIN  game G ON (G.guid = HL.game_guid) " +
				  "     WHERE  HL.player_guid = " + sqlLiteral(player.guid) + " " +
				  "        AND  (HL.game_guid IN ( SELECT GL.game_guid FROM game_league GL INNER JOIN league L ON (GL.league_guid = L.guid AND L.active = 1) ) ) " +
				  "        AND  (G.is_deleted IS NULL OR G.is_deleted=0) " +
				  "  ORDER BY  HL.hit_dt DESC " +
				  "      LIMIT  50 ", "stats_dt=L");
		}

		if (includePositions == true)
		{
			// Per-position totals indexed by the numeric position code, slots 0 to 13.
			int [] gamesplayed = new int[14];
			int [] inningsplayed = new int[14];
			int [] gamesstarted = new int[14];
		
			for (int i = 0; i < 14; i++)
			{
				gamesplayed[i] = 0;
				inningsplayed[i] = 0;
				gamesstarted[i] = 0;
			}

			Database db = new Database();

			// One row per game the player appeared in, with the player's team side and the game's
			// home side.
			String query = " SELECT  PG.player_position, PG.guid as player_game_guid, G.guid as game_guid, PG.team_game_guid, G.home_game_guid " +
							"   FROM  player_game PG, game G " +
							"  WHERE  PG.player_guid = " + sqlLiteral(player.guid) + " " +
							"    AND  ((PG.team_game_guid = G.home_game_guid) OR (PG.team_game_guid = G.visitor_game_guid)) " +
							"    AND  G.guid IN ( SELECT GL.game_guid FROM game_league GL INNER JOIN league L ON (GL.league_guid = L.guid AND L.active = 1) ) " +
							"    AND  (G.is_deleted IS NULL OR G.is_deleted=0) ";

			ArrayList<HashMap<String, Object>> outerRecords = db.getRecords(query, null);

			for (HashMap<String, Object> rec : outerRecords)
			{
				String playerPosition = Utility.getHashString(rec, "player_position");
				String playerGameGuid = Utility.getHashString(rec, "player_game_guid");
				String gameGuid       = Utility.getHashString(rec, "game_guid");
				String teamGameGuid   = Utility.getHashString(rec, "team_game_guid");
				String homeGameGuid   = Utility.getHashString(rec, "home_game_guid");

				// See if the player was the visitor
				boolean visitor = ((homeGameGuid != null) && (homeGameGuid.equalsIgnoreCase(teamGameGuid))) ? false : true;

				// Get the number of innings played
				int innings = 0;
				HashMap<String, Object> stats;

				// The highest inning gives the game length and the lowest runs value flags an
				// uncounted visitor inning.
				query = "SELECT max(inning) as last_inning, min(runs) as min_runs FROM game_summary WHERE game_guid = " + sqlLiteral(gameGuid);
				stats = db.getRecord(query);

				try
				{
					// A missing or non-numeric value leaves innings at 0, so no innings are
					// credited in the loop at the end.
					innings = Integer.parseInt(Utility.getHashString(stats, "last_inning"));
				}
				catch (Exception ex) {}

				int finalScore = 0;
				try
				{
					finalScore = Integer.parseInt(Utility.getHashString(stats, "min_runs"));
				}
				catch (Exception ex) {}

				// Example: a 9-inning game where the player's team is the visitor and min_runs is
				// -1 counts 8 innings.
				if ((visitor == true) && (finalScore < 0))
					innings--;  // a negative run entry means the visitor's last inning is not counted

				// Get all the players on the team
				HashMap<String,String> teamposition = new HashMap<String, String>();
				query = "SELECT guid FROM player_game WHERE team_game_guid = " + sqlLiteral(teamGameGuid);

				ArrayList<HashMap<String, Object>> playerPositions = db.getRecords(query, null);
				for (HashMap<String, Object> pRec : playerPositions)
				{
					String tempPlayerGameGuid = Utility.getHashString(pRec, "guid");
					teamposition.put(tempPlayerGameGuid, "1");
				}

				@SuppressWarnings("unchecked")
				HashMap<String,String> [] inningposition = new HashMap[30];
				for (int outinning = 0; outinning < 30; outinning++)
					inningposition[outinning] = new HashMap<String, String>();

				// The player has to start in the previous position so if there are any position
				// changes in the first inning, they are captured.
				String position = playerPosition;
				// Tracking state: the position currently held and the first inning not yet
				// credited to it.
				int lastinning = 1;

				inningposition[1].put(playerPosition, "1");  // Start off with the starting position

				// Defensive substitution events for the game in time order, each with two
				// comma-separated lists of "playerGameGuid:position" pairs.
				query = "    SELECT  GU.inning, UE.type, UE.ft_act, UE.bt_act " +
						"       FROM  game_update GU " +
						" INNER JOIN  game_update_event UE ON (GU.guid = UE.game_update_guid) " +
						"      WHERE  GU.game_guid = " + sqlLiteral(gameGuid) + " " +
						"        AND  UE.type IN ( 'SUBDEF' ) " +
						"   ORDER BY  GU.update_dt ";

				ArrayList<HashMap<String, Object>> updateRecords = db.getRecords(query, null);

				for (HashMap<String, Object> upRec : updateRecords)
				{
					String from = Utility.getHashString(upRec,"ft_act");
					String toList = Utility.getHashString(upRec, "bt_act");
					int nextInning = 0;

					try
					{
						// An unparsable inning leaves nextInning at 0.
						nextInning = Integer.parseInt(Utility.getHashString(upRec, "inning"));
					}
					catch (Exception ex) {}

					for (int compare = 0; compare < 2; compare++)
					{
						String [] froms;
						if (compare == 0)
							froms = from.split(",");
						else
							froms = toList.split(",");

						for (String froms1 : froms)
						{
							String [] one = froms1.split(":");

							// Entries without a colon are skipped.
							if (one.length < 2)
								continue;

							String fromPos = one[0];
							String toPos = one[1];

							// The first entry for a player not on this team ends the scan of the
							// rest of that list, not just that entry.
							if (teamposition.get(fromPos) == null)
								break;

							// Example: starting at "6", a change in inning 4 to "1" marks innings
							// 1 to 3 with 6, marks inning 4 with 1 and moves the tracking start to
							// 4.
							if (fromPos.equalsIgnoreCase(playerGameGuid) == true)
							{
								// This change involves this player
								// Mark all the innings up to the current one as current
								for (int outinning = lastinning; outinning < nextInning; outinning++)
									inningposition[outinning].put(position, "1");

								inningposition[nextInning].put(toPos, "1");

								lastinning = nextInning;
								position = toPos;
							}
							else
							{
								// When someone else moves into this player's position, innings up
								// to the one before the change are credited and the position
								// becomes "0", so any remaining innings are tallied in slot 0.
								if (toPos.equalsIgnoreCase(position) == true)
								{
									// Another player takes over this player's position, so this player is replaced.
									for (int outinning = lastinning; outinning < nextInning; outinning++)
										inningposition[outinning].put(position, "1");

									lastinning = nextInning;
									position = "0";
								}
							}
						}
					}
				}

				// Player played to the end
				for (int outinning = lastinning; outinning <= innings; outinning++)
					inningposition[outinning].put(position, "1");

				// Per-game tallies, merged into the running totals after every slot is scanned.
				boolean [] gamePlayed = new boolean [14];
				int [] inningPlayed = new int[14];

				for (int outinning = 0; outinning < 14; outinning++)
				{
					gamePlayed[outinning] = false;
					inningPlayed[outinning] = 0;

					// See if this is the position the player started in
					int startposition = -1;
					try
					{
						// A non-numeric starting position stays -1 and matches no slot, so no
						// start is counted.
						startposition = Integer.parseInt(playerPosition);
					}
					catch (Exception ex) {}

					if (startposition == outinning)
						gamesstarted[outinning]++;  // how many games started at that position

					// An inning counts toward a slot when its map holds that slot's number as
					// text; any counted inning also marks the game as played there.
					for (int i = 1; i <= innings; i++)
					{
						if (inningposition[i].get(Integer.toString(outinning)) != null)
						{
							gamePlayed[outinning] = true;
							inningPlayed[outinning]++;  // Player played at this position in this inning so add it up.
						}
					}
				}

				for (int i = 0; i < 14; i++)
				{
					gamesplayed[i] += (gamePlayed[i]  == true) ? 1 : 0;
					inningsplayed[i] += inningPlayed[i];
				}
			}

			// Writes one POSITION element for every slot from 0 to 13, including slots with all
			// zeros.
			Element position = d.createElement("POSITIONS");
			dataNode.appendChild(position);
			for (int i = 0; i < 14; i++)
			{
				Element pos = d.createElement("POSITION");
				XMLUtility.setAttribute(pos, "pos", "" + i);
				XMLUtility.setAttribute(pos, "games", "" + gamesplayed[i]);
				XMLUtility.setAttribute(pos, "innings", "" + inningsplayed[i]);
				XMLUtility.setAttribute(pos, "starts", "" + gamesstarted[i]);
				position.appendChild(pos);
			}
		}

		// The serialized document goes in the "xml" field next to "to" and the device id under
		// "dg".
		String postXml = XMLUtility.getStringFromNode(d);

		HashMap<String, String> values = new HashMap<String, String>();
		values.put("to", to);
		values.put("xml", postXml);
		values.put("dg", Utility.getDeviceId());

		// The activity is the task's listener; the two strings are the messages for success and
		// for failure.
		httpWorker = new HttpPostTask(this, "Email",
						  "www.stats-mailer.example",
						  "/amazonemail/email/email_playercard.php",
						  80,
						  null,
						  values,
						  "Email sent to " + to,
						  "Failed to send email - please try again later");
		httpWorker.execute();
	}

	/**
	 * Hands the current worker, finished or not, to the next instance, whose onCreate reattaches
	 * it.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		if (httpWorker != null)
			return httpWorker;
		else
			return null;
	}

	/**
	 * The listener is cleared so a task still running after rotation does not report to this
	 * destroyed instance.
	 */
	protected void onDestroy()
	{
		super.onDestroy();

		// Disconnect this HttpPostTask if it is in progress
		if (httpWorker != null)
			httpWorker.setListener(null);
	}

	/**
	 * Only the email dialog id is built here, as a translucent dialog without a title; other ids
	 * return null.
	 */
	protected Dialog onCreateDialog(int id)
	{
		if (id == R.id.dialogEmail)
		{
			dialogEmail = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialogEmail.setContentView(R.layout.email_player_stats);
			return dialogEmail;
		}

		return null;
	}

	protected void getEmailStatsView()
	{
		// Email the player stats
		Bundle args = new Bundle();
		// The view wraps the dialog with an empty argument bundle and is stored in the base class
		// field emailStatsView.
		emailStatsView = new EmailPlayerActionView(dialogEmail, args);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The menu email item and the left toolbar button both lead to emailClicked; recalc calls
		// recalcStats with true.
		case R.id.menuEmail: {
			emailClicked();
			return true;
		}
		case R.id.recalc: {
			recalcStats(true);
			return true;
		}
		default: {
			return super.onOptionsItemSelected(item);
		}
		}
	}

	private View.OnClickListener leftToolbarButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			emailClicked();
		}
	};

	private View.OnClickListener flipListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			flipClicked();
		}
	};

	private void flipClicked()
	{
		// Opens the first card URL in a viewer; the button that triggers it is only revealed once
		// m_urls has at least one entry.
		String url = m_urls.get(0);
		Intent requestIntent = new Intent(Intent.ACTION_VIEW);
		requestIntent.setData(Uri.parse(url));
		startActivity(requestIntent);
	}

	/**
	 * Posts the device id and player guid, then parses the reply on the background thread; errors
	 * are printed and the task always returns true.
	 */
	private class ReadCardUrls extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... params)
		{
			String pg = params[0];

			ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("android", "1"));
			values.add(new BasicNameValuePair("guid", Utility.getDeviceId()));
			values.add(new BasicNameValuePair("pg", pg));

			try
			{
				String result = Utility.postData("http://data.card-images.example/getplayerimages.php", values, false);
				processReadData(result);
			}
			catch (Exception e)
			{
				System.out.println(e.toString());
			}

			return true;
		}
	}

	/**
	 * The reply must start with SUCCESS; that first line is skipped and each later line is
	 * tab-separated. Example: a second line "img1<TAB>Front" adds img1 to m_urls and Front to
	 * m_captions.
	 */
	private void processReadData(String result)
	{
		if (result == null)
			return;

		if (result.length() < 1)
			return;

		if (result.startsWith("SUCCESS") == false)
			return;

		String [] lines = result.split("\n");

		for (int i = 1; i < lines.length; i++)
		{
			String [] values = lines[i].split("\t");

			// Lines whose first field is ADDON are kept whole as string arrays in m_addons.
			if (values[0].equalsIgnoreCase("ADDON") == true)
				m_addons.add(values);
			else
			{
				m_urls.add(values[0]);
				m_captions.add(values[1]);
			}
		}

		if (m_urls.size() > 0)
		{
			try
			{
				// This runs on the background thread, so the view change is posted to the UI
				// thread.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						((Button)findViewById(R.id.rightToolbarbutton)).setVisibility(View.VISIBLE);
					}
				});
			}
			catch (Exception ex)
			{
				// Do nothing
			}

		}
	}

	/**
	 * Written from the background task and read when the flip button is clicked; the three lists
	 * grow only in processReadData.
	 */
	private ArrayList<String> m_urls = new ArrayList<String>();
	private ArrayList<String> m_captions = new ArrayList<String>();
	private ArrayList<Object> m_addons = new ArrayList<Object>();

	/**
	 * String.valueOf turns null into the text null, and sqlEscapeString wraps the value in single
	 * quotes with embedded quotes doubled, so it can be placed directly in the SQL text.
	 */
	private static String sqlLiteral(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

}
