/*
 * Lets the user choose the batter and the runners on first, second and third for the batting team.
 * That team is the visitor in a top inning and the home team otherwise. Tapping a base button
 * selects a slot, and tapping a lineup row assigns that player to the slot. The list starts with a
 * "None" row, so row p means batting-order index p-1, and -1 means empty. Saving returns the four
 * indexes as result extras.
 */
package com.cybero.iscore;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.TeamGameRecord;

import java.util.ArrayList;

public class TieBreaker extends ListActivity {
	TeamGameRecord team;
	/**
	 * Ordered by slot, 0 batter through 3 third base, matching onClickPosition's argument and
	 * selectedPosition.
	 */
	ArrayList<Button> baseButtons;
	protected int position = -1;
	ArrayList<PlayerGameRecord> lineup;
	/**
	 * Each runner field is a batting-order index, or -1 for an empty base.
	 */
	protected int playerOnBatting;
	protected int playerOnFirst;
	protected int playerOnSecond;
	protected int playerOnThird;
	/**
	 * The slot, 0 to 3, that the next list tap assigns to.
	 */
	protected int selectedPosition;
	
	private RosterAdapter m_lineupAdapter = null;
	/**
	 * Offset by one from the slot number, so slot s uses abbrevIds[s + 1]; entry 0 is never read.
	 */
	private int[] abbrevIds = {0, R.string.abbrevBatter, R.string.abbrev1B, R.string.abbrev2B, R.string.abbrev3B};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tiebreaker);
		
		((TextView) findViewById(R.id.navbar_title)).setText(R.string.mm_tiebreaker);
		((Button)findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
		((Button) findViewById(R.id.rightbutton)).setText(R.string.btn_txt_save);
		((ViewGroup)findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);
		findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
		
		Bundle bundle = this.getIntent().getExtras();
		boolean isTopInning = bundle.getBoolean("top_inning");
		
		playerOnFirst = -1;
		playerOnSecond = -1;
		playerOnThird = -1;
		playerOnBatting = -1;
		
		if (isTopInning)
			team = DataAccess.getCurrentGame().visitorTeam;
		else
			team = DataAccess.getCurrentGame().homeTeam;
		
		// The list shows a "None" record with number -1 at row 0 ahead of the batting order, so
		// each adapter row is the batting-order index plus one.
		ArrayList<PlayerGameRecord> origLineup = team.getBattingOrder();
		ArrayList<PlayerGameRecord> lineup = new ArrayList<PlayerGameRecord> ();
		
		PlayerGameRecord player = new PlayerGameRecord();
		player.setPlayerName("None");
		player.setPlayerNumber(-1);
		lineup.add(0, player);
		
		for (int i = 0; i < origLineup.size(); i++) {
			// Each record is loaded so its name and number are available to the adapter.
			origLineup.get(i).loadFromDatabase();
			lineup.add(origLineup.get(i));
		}
		
		m_lineupAdapter = new RosterAdapter(lineup);
        setListAdapter(m_lineupAdapter);
		
		baseButtons = new ArrayList<Button> ();
		baseButtons.add((Button) findViewById(R.id.btnH));
		baseButtons.add((Button) findViewById(R.id.btn1B));
		baseButtons.add((Button) findViewById(R.id.btn2B));
		baseButtons.add((Button) findViewById(R.id.btn3B));
		
		findViewById(R.id.btn3B).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickPosition(3);
			}
	    });
		
		findViewById(R.id.btn2B).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickPosition(2);
			}
	    });
		
		findViewById(R.id.btn1B).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickPosition(1);
			}
	    });
		
		findViewById(R.id.btnH).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickPosition(0);
			}
	    });

		highlightButton(R.id.btn2B);
		
		// Current batter at bat, previous batter placed on second
		int batting = team.getCurrentBatterIndex() - 1;
		playerOnBatting = batting;
		// If the current batter index is 3, the batter is order index 2 and the runner on second
		// is index 1; if it is 1, the batter is 0 and the runner wraps to the last index, 8 in a
		// nine-player order.
		PlayerGameRecord batter = (PlayerGameRecord) team.getBattingOrder().get(batting);
		Button batterButton = (Button) findViewById(R.id.btnH);
		batterButton.setText(getString(abbrevIds[1]) + "\n" + "#" + batter.getPlayerNumberForDisplay());
		
		int runner1 = batting - 1;
		if (runner1 < 0)
			runner1 = team.getBattingOrder().size() - 1;
		playerOnSecond = runner1;
		PlayerGameRecord player1 = (PlayerGameRecord) team.getBattingOrder().get(runner1);
		Button player1Button = (Button) findViewById(R.id.btn2B);
		player1Button.setText(getString(abbrevIds[3]) + "\n" + "#" + player1.getPlayerNumberForDisplay());
		
		// Second base starts selected, so the first list tap reassigns the runner placed there.
		selectedPosition = 2;
		highlightButton(R.id.btn2B);
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				setSelectedPosition(position);
			}
		});
	}
	
	private void onClickPosition(int position) {
		selectedPosition = position;
		// The slot number picks the matching button through the order of baseButtons.
		highlightButton(baseButtons.get(position).getId());
	}
	
	protected void highlightButton(int id) {
		for (int i = 0; i < baseButtons.size(); i++) {
			Button button = baseButtons.get(i);
			if (button.getId() == id) {
				// The chosen button gets a warm tint; multiplying by white leaves the others
				// untinted. invalidate forces the redraw.
				button.getBackground().setColorFilter(0xffffcc66, PorterDuff.Mode.MULTIPLY);
			}
			else {
				button.getBackground().setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
			}
			button.invalidate();
		}
	}
	
	class RosterAdapter extends ArrayAdapter<PlayerGameRecord> {
		RosterAdapter(ArrayList<PlayerGameRecord> players) {
            super(TieBreaker.this, R.layout.cell_number_name, players);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			
			// Reuses the recycled row when one is given and inflates a new cell only otherwise.
			if (row == null) {
        		LayoutInflater inflater = getLayoutInflater();
        		row = inflater.inflate(R.layout.cell_number_name, parent, false);
        	}
			
			PlayerGameRecord record = getItem(position);
			
			TextView number = ((TextView)row.findViewById(R.id.playerNumber));
			number.setText(record.getPlayerNumberForDisplay());
			
			TextView title = ((TextView)row.findViewById(R.id.label));
			title.setText("" + record.getPlayerName());
			
			return row;
		}
	}
	
	protected void setSelectedButtonText(String text) {
		Button button = baseButtons.get(selectedPosition);
		// The label is the slot abbreviation with the given text on a second line.
		button.setText(getString(abbrevIds[selectedPosition + 1]) + "\n" + text);
	}
	
	protected void setSelectedPosition(int position) {
		this.position = position;
		// Row 0 is "None": it clears the number text, and the stored index becomes 0 - 1 = -1.
		if (position == 0) {
			setSelectedButtonText("");
		}
		else {
			PlayerGameRecord record = m_lineupAdapter.getItem(position);
			
			setSelectedButtonText("# " + record.getPlayerNumberForDisplay());
		}
		// Selecting row 4 while first base is the slot stores playerOnFirst = 3.
		if (selectedPosition == 0) {
			playerOnBatting = position - 1;
		}
		if (selectedPosition == 1) {
			playerOnFirst = position - 1;
		}
		if (selectedPosition == 2) {
			playerOnSecond = position - 1;
		}
		if (selectedPosition == 3) {
			playerOnThird = position - 1;
		}
	}
	
	/**
	 * Returns the four indexes to the caller with RESULT_OK and closes the screen.
	 */
	protected void onSave() {
		Bundle params = new Bundle();
		params.putInt("player_on_batting", playerOnBatting);
		params.putInt("player_on_first", playerOnFirst);
		params.putInt("player_on_second", playerOnSecond);
		params.putInt("player_on_third", playerOnThird);
		
		Intent intent = new Intent();
		intent.putExtras(params);
		setResult(RESULT_OK, intent);		
		finish();
	}

    private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			onSave();
        }
    };
}
