/*
 * Edits one team's details in a form and either keeps them or discards a newly created
 * placeholder. onCreate looks up the team by the team_guid extra. When none is found, it creates a
 * temporary record, registers it with DataAccess and sets newTeam, so the Back key later asks
 * whether to keep it. The name, short name and manager cells are copied into the record only in
 * saveTeam, while a colour picked in ColorPickerDialog is written to the record as soon as
 * colorChanged fires. saveTeam flushes the record, returns RESULT_OK with the guid and finishes;
 * the other rows open the roster, league, website, stats and quick-roster screens.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cybero.iscore.data.TeamRecord;
import com.cybero.iscore.util.ColorPickerDialog;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is also the ColorPickerDialog listener, so picked colours arrive in colorChanged on
 * this instance.
 */
public class TeamInfo extends Activity implements ColorPickerDialog.OnColorChangedListener {
	/**
	 * team and teamGuid identify the record that every listener reads or changes; newTeam is true
	 * only when onCreate had to create the record, and it makes the Back key ask before keeping
	 * it.
	 */
	TeamRecord team;
	String teamGuid;
	boolean newTeam;
	List<Map<String, ?>> createRecordList;

	/**
	 * Map keys used by createNameValueItem.
	 */
	public static final String ITEM_NAME = "name";
	public static final String ITEM_VALUE = "value";

	public TeamInfo() {
		super();
		team = null;
		teamGuid = "";
		newTeam = false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teaminfo);

		// Title bar...
		((TextView) findViewById(R.id.navbar_title))
				.setText(R.string.mm_team_info);

		((Button) findViewById(R.id.rightbutton)).getBackground()
				.setColorFilter(-2007866804,
						PorterDuff.Mode.MULTIPLY);
		((Button) findViewById(R.id.rightbutton)).setText(R.string.btn_txt_save);
		((Button) findViewById(R.id.rightbutton)).setEnabled(true);
		ViewGroup navbar = (ViewGroup) findViewById(R.id.navbar);
		navbar.setBackgroundResource(R.drawable.gradient1);

		findViewById(R.id.rightbutton).setOnClickListener(
				rightToolbarButtonListener);
		
        ((Button) findViewById(R.id.leftToolbarbutton)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.leftToolbarbutton)).setText(R.string.team_stats);
        ((Button) findViewById(R.id.leftToolbarbutton)).getBackground()
                .setColorFilter(-2002603364, PorterDuff.Mode.MULTIPLY);
        findViewById(R.id.leftToolbarbutton).setOnClickListener(leftToolbarButtonListener);
        
        ((Button) findViewById(R.id.rightToolbarbutton)).setVisibility(View.INVISIBLE);

		// The launching intent must carry extras with a team_guid string; TeamManager.addTeam
		// sends an empty one for a new team.
		Bundle extras = getIntent().getExtras();
		teamGuid = extras.getString("team_guid");
		team = DataAccess.getDataAccess().getTeamByGuid(teamGuid);

		// No stored team matched, so a temporary record with a fresh GUID and an empty name is
		// registered with DataAccess before any other screen is opened with teamGuid; if the user
		// declines to save on Back, onKeyDown removes it again.
		if (team == null) {
			team = new TeamRecord(Utility.generateGUID(), "");
			team.isTemporary = true;
			DataAccess.getDataAccess().addTeam(team);
			teamGuid = team.guid;
			newTeam = true;
			findViewById(R.id.instructions).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.instructions).setVisibility(View.GONE);
		}

		ArrayList<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("label", "Team Name");
		map.put("value", team.teamName);
		map.put("type", "NE");
		mapList.add(map);

		// A new team's league row is hidden, so TeamLeaguePicker is reachable only for teams that
		// already existed when this screen opened.
		if (newTeam) {
			findViewById(R.id.league).setVisibility(View.GONE);
		}

		// Set the row titles.
		((TextView) findViewById(R.id.teamname).findViewById(R.id.cell_name))
				.setText(getString(R.string.team_name));
		((TextView) findViewById(R.id.teamshortname)
				.findViewById(R.id.cell_name))
				.setText(getString(R.string.team_short_name));
		((TextView) findViewById(R.id.manager).findViewById(R.id.cell_name))
				.setText(getString(R.string.manager));
		((TextView) findViewById(R.id.teamcolor).findViewById(R.id.cell_name))
				.setText(getString(R.string.teamcolor));
		((TextView) findViewById(R.id.website).findViewById(R.id.cell_name))
				.setText(getString(R.string.website));
		((TextView) findViewById(R.id.roster).findViewById(R.id.cell_name))
				.setText(getString(R.string.roster));
		((TextView) findViewById(R.id.league).findViewById(R.id.cell_name))
				.setText(getString(R.string.league));

		// Hook up the various listeners.
		findViewById(R.id.website).setOnClickListener(onWebsiteClick);
		findViewById(R.id.roster).setOnClickListener(onRosterClick);
		findViewById(R.id.league).setOnClickListener(onLeagueClick);
		findViewById(R.id.teamcolor).setOnClickListener(onTeamColorClick);

		// Set up the various cell values.
		((TextView) findViewById(R.id.teamname).findViewById(R.id.cell_value))
				.setHint(R.string.type_name);
		((TextView) findViewById(R.id.teamshortname)
				.findViewById(R.id.cell_value))
				.setHint(R.string.type_short_name);
		((TextView) findViewById(R.id.manager).findViewById(R.id.cell_value))
				.setHint(R.string.type_manager);
		((TextView) findViewById(R.id.website).findViewById(R.id.cell_value))
				.setText(">  ");
		((TextView) findViewById(R.id.roster).findViewById(R.id.cell_value))
				.setText(">  ");
		((TextView) findViewById(R.id.league).findViewById(R.id.cell_value))
				.setText(">  ");

		// If we have values, set them too.
		((TextView) findViewById(R.id.teamname).findViewById(R.id.cell_value))
				.setText(team.teamName);
		((TextView) findViewById(R.id.teamshortname)
				.findViewById(R.id.cell_value)).setText(team.teamShortName);
		((TextView) findViewById(R.id.manager).findViewById(R.id.cell_value))
				.setText(team.manager);

		((TextView) findViewById(R.id.teamname).findViewById(R.id.cell_value))
				.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS
						| InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		((TextView) findViewById(R.id.teamshortname)
				.findViewById(R.id.cell_value))
				.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS
						| InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		((TextView) findViewById(R.id.manager).findViewById(R.id.cell_value))
				.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS
						| InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

		TextView colorTE = (TextView) findViewById(R.id.teamcolor)
				.findViewById(R.id.cell_value);

		// teamColor holds hex digits without the leading '#', for example ff00ff00, which parses
		// to opaque green; an empty value leaves the cell with a hint instead of a background.
		if (team.teamColor == null || team.teamColor.length() <= 0) {
			colorTE.setHint("Touch to set");
		} else {
			// Color.parseColor throws IllegalArgumentException for text it cannot read, and the
			// catch shows the same hint as an empty colour.
			try {
				int intColor = Color.parseColor("#"
						+ team.teamColor);
				colorTE.setBackgroundColor(intColor);
			} catch (Exception e) {
				colorTE.setHint("Touch to set");
			}
		}
	}

	/**
	 * Wraps a name and a value into a map under ITEM_NAME and ITEM_VALUE.
	 */
	public Map<String, ?> createNameValueItem(String pName, String pValue) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_NAME, pName);
		item.put(ITEM_VALUE, pValue);

		return item;
	}

	/**
	 * Opens the picker tagged TEAM_COLOR, starting from the stored colour: 0 when none is set,
	 * white when the stored text cannot be parsed. The chosen colour comes back through
	 * colorChanged(String, int).
	 */
	private View.OnClickListener onTeamColorClick = new View.OnClickListener() {

		@Override
		public void onClick(View pView) {
			if (team.teamColor == null || team.teamColor.length() == 0) {
				int defColor = 0;
				new ColorPickerDialog(TeamInfo.this, TeamInfo.this,
						"TEAM_COLOR", defColor, Color.GREEN).show();
			} else {
				try {
					int defColor = Color.parseColor("#"
							+ team.teamColor);
					new ColorPickerDialog(TeamInfo.this, TeamInfo.this,
							"TEAM_COLOR", defColor, Color.GREEN).show();
				} catch (Exception e) {
					int defColor = Color.parseColor("#FFFFFF");
					new ColorPickerDialog(TeamInfo.this, TeamInfo.this,
							"TEAM_COLOR", defColor, Color.GREEN).show();
				}
			}
		}
	};

	/**
	 * Opens TeamWebsite with no extras, so that screen is not told which team is shown.
	 */
	private View.OnClickListener onWebsiteClick = new View.OnClickListener() {

		@Override
		public void onClick(View pView) {
			Intent i;

			i = new Intent(TeamInfo.this, TeamWebsite.class);
			startActivity(i);
		}
	};

	/**
	 * Passes the team under the key team_guid; the league and quick-roster screens get the same
	 * value under guid instead, so the key must match what each target reads.
	 */
	private View.OnClickListener onRosterClick = new View.OnClickListener() {

		@Override
		public void onClick(View pView) {
			Intent i;

			i = new Intent(TeamInfo.this, Roster.class);

			Bundle bundle = new Bundle();
			bundle.putString("team_guid", teamGuid);
			i.putExtras(bundle);

			startActivity(i);
		}
	};

	private View.OnClickListener onLeagueClick = new View.OnClickListener() {

		@Override
		public void onClick(View pView) {
			Intent i;

			i = new Intent(TeamInfo.this, TeamLeaguePicker.class);

			Bundle bundle = new Bundle();
			bundle.putString("guid", teamGuid);
			i.putExtras(bundle);

			startActivity(i);
		}
	};
	
	/**
	 * The left toolbar button and the team_stats menu item both lead to showTeamStats.
	 */
	private View.OnClickListener leftToolbarButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
        	showTeamStats();
        }
    };
    
	private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			saveTeam();
		}
	};

	/**
	 * Edited text lives only in the cells until here, so the three fields are copied into the
	 * record before flushToDatabase writes it. The result bundle returns the guid under guid, and
	 * RESULT_OK is what makes TeamManager rebuild its list.
	 */
	protected void saveTeam() {
		team.teamName = ((TextView) findViewById(R.id.teamname)
				.findViewById(R.id.cell_value)).getText().toString();
		team.teamShortName = ((TextView) findViewById(R.id.teamshortname)
				.findViewById(R.id.cell_value)).getText().toString();
		team.manager = ((TextView) findViewById(R.id.manager)
				.findViewById(R.id.cell_value)).getText().toString();

		team.flushToDatabase();
		
		DataAccess.getDataAccess().clearTeams();

		Bundle bundle = new Bundle();
		bundle.putString("guid", teamGuid);

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.teaminfo_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.team_stats:
        	showTeamStats();
            return true;
        case R.id.quick_roster:
        	showQuickRoster();
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    protected void showTeamStats() {
    	Intent iTeamStats;
    	
		iTeamStats = new Intent(TeamInfo.this, TeamStatsViewer.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("team_guid", teamGuid);
		iTeamStats.putExtras(bundle);

		startActivity(iTeamStats);
    }
    
    protected void showQuickRoster() {
    	Intent i;

		i = new Intent(TeamInfo.this, QuickRoster.class);

		Bundle bundle = new Bundle();
		bundle.putString("guid", teamGuid);
		i.putExtras(bundle);

		startActivity(i);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first Back event is handled and consumed; auto-repeat events from a held
			// key fall through to the default handling.
			if (event.getRepeatCount() == 0) {
				// Check with user about new team save.
				if (newTeam) {
					// Yes runs saveTeam, which sets RESULT_OK; No removes the temporary record
					// from DataAccess and finishes without setting a result, so the caller
					// receives RESULT_CANCELED and does not refresh.
					new AlertDialog.Builder(TeamInfo.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.team_info_save_team)
							.setMessage(R.string.save_new_team)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface pDialog,
												int pWhich) {
											saveTeam();
										}
									})
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface pDialog,
												int pWhich) {
											DataAccess.getDataAccess()
													.removeTeam(team.guid);
											finish();
										}
									}).show();
				} else {
					// An existing team leaves without saveTeam, so text typed in the cells is
					// discarded and no result is set.
					finish();
				}

				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Without a tag, this only repaints the swatch and leaves team.teamColor unchanged.
	 */
	public void colorChanged(int pColor) {
		((TextView) findViewById(R.id.teamcolor).findViewById(R.id.cell_value))
				.setBackgroundColor(pColor);
	}

	/**
	 * The tagged callback repaints the swatch and stores the colour as hex digits on the record;
	 * it reaches the database only when saveTeam later flushes the record. Zero is stored as an
	 * empty string because Integer.toHexString(0) gives 0, and #0 would not parse when the screen
	 * reopens. For Color.BLUE, 0xFF0000FF, the stored text is ff0000ff.
	 */
	@Override
	public void colorChanged(String pTag, int pColor) {
		((TextView) findViewById(R.id.teamcolor).findViewById(R.id.cell_value))
				.setBackgroundColor(pColor);
		if (pColor == 0) {
			team.teamColor = "";
		} else {
			team.teamColor = Integer.toHexString(pColor);
		}
	}
}
