/*
 * Lets the user rearrange a team's batting order and fielding positions during a game, then hands
 * the edited lists back to the caller. onCreate loads three lists (the players shown in the list,
 * the batting order and the fielding assignments), either from objects stored in Utility under
 * keys passed as extras or from the current game's team named by teamGuid. initializeButtons wires
 * the fielding buttons, batter buttons, list and offense/defense toggle once per inflated layout.
 * A tap on a list row goes through clickedPlayer, which changes batterList or fielderList
 * depending on the toggle. Save stores all three lists back in Utility and returns their keys.
 */
package com.cybero.iscore;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybero.iscore.activities.FtmBaseListActivity;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;

public class PlayerSubPickerView extends FtmBaseListActivity
{
	/**
	 * Not used for any decision here; it is passed on to the player editor and returned in the
	 * save result.
	 */
	private boolean isHomeTeam;

	private PlayerAdapter m_adapter;
	/**
	 * Rows of the player ListView and the list that clickEdit indexes into; it is not reordered by
	 * this screen.
	 */
	private ArrayList<PlayerGameRecord> lineup;
	/**
	 * Batting order indexed by lineup slot minus one; a null entry is shown as "?".
	 */
	private ArrayList<PlayerGameRecord> batterList;
	/**
	 * Fielding assignment indexed by position number minus one (1 = P through 10 = OF); a null
	 * entry means the position is empty and is shown as "?".
	 */
	private ArrayList<PlayerGameRecord> fielderList;
	/**
	 * Holds one button per batter, in slot order, up to the 49 that initializeButtons looks up, so
	 * index i is slot i + 1.
	 */
	private ArrayList<Button> batterButtons;
	/**
	 * When 0, the offense/defense toggle is hidden and the screen is locked to defense.
	 */
	private int mode;
	/**
	 * Selected fielding position, 1-based to match positionIds; 0 or a value past
	 * fielderList.size() means nothing is selected.
	 */
	private int position;
	/**
	 * Selected batting slot, 1-based; 0 or less means no slot is selected.
	 */
	private int lineupPosition;
	private PlayerGameRecord selectedPitcher;
	private PlayerGameRecord dhPlayer;
	private int dhPosition;
	private ListView m_list;
	private float scale;
	private int positionIds[];
	private int abbrevIds[];
	/**
	 * Stops initializeButtons from wiring the same views twice when onStart runs again; cleared
	 * only when the layout is re-inflated.
	 */
	private boolean isInitialized;
	private View m_oldView;

	public PlayerSubPickerView()
	{
		scale = Utility.getContext().getResources().getDisplayMetrics().density;
		// Index 0 is a filler in both arrays so that position numbers 1 to 10 index them directly.
		positionIds = new int[] { 0, R.id.btnFielder1, R.id.btnFielder2, R.id.btnFielder3, R.id.btnFielder4, R.id.btnFielder5,
				R.id.btnFielder6, R.id.btnFielder7, R.id.btnFielder8, R.id.btnFielder9, R.id.btnFielder10 };
		abbrevIds = new int[] { 0, R.string.abbrevP, R.string.abbrevC, R.string.abbrev1B, R.string.abbrev2B, R.string.abbrev3B,
				R.string.abbrevSS, R.string.abbrevLF, R.string.abbrevCF, R.string.abbrevRF, R.string.abbrevOF };
		isInitialized = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The extras must be present; getInt returns 0 for a missing mode, position or slot, which
		// means "none selected" or mode 0.
		Bundle recdExtras = getIntent().getExtras();

		// The objects passed in via the intent are stored in Utility and retrieved here
		String teamGuid = recdExtras.getString("teamGuid");
		// Without a team guid, the caller must have stored the three lists in Utility under the
		// keys it passes.
		if (teamGuid == null)
		{
			lineup = (ArrayList<PlayerGameRecord>) Utility.removeStoredObject(recdExtras.getString("teamLineupKey"));
			batterList = (ArrayList<PlayerGameRecord>) Utility.removeStoredObject(recdExtras.getString("batterListKey"));
			fielderList = (ArrayList<PlayerGameRecord>) Utility.removeStoredObject(recdExtras.getString("fielderListKey"));
		}
		else
		{
			TeamGameRecord tgr = DataAccess.getCurrentGame().homeTeam;
			// Falls back to the visitor team whenever the home team's guid differs; the visitor
			// guid itself is not checked.
			if (!tgr.guid.equals(teamGuid))
			{
				tgr = DataAccess.getCurrentGame().visitorTeam;
			}
			batterList = new ArrayList<PlayerGameRecord>();
			fielderList = new ArrayList<PlayerGameRecord>();
			lineup = tgr.getLineup();
			tgr.getLineupArray(batterList);
			tgr.getFieldingArray(fielderList);
		}

		isHomeTeam = recdExtras.getBoolean("isHomeTeam");
		dhPlayer = (PlayerGameRecord) Utility.removeStoredObject(recdExtras.getString("dhPlayerKey"));
		mode = recdExtras.getInt("mode");
		position = recdExtras.getInt("fieldingPosition");
		lineupPosition = recdExtras.getInt("battingPosition");

		// Only sets the layout; the HD subclass overrides loadUI to pick its own layout, and
		// buttons are wired later in onStart.
		loadUI();
	}

	protected void loadUI()
	{
		setContentView(R.layout.player_selector);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, but after the first run the isInitialized flag makes it return at
		// once.
		initializeButtons();
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Utility.log("onConfigurationChanged");

		// The new layout has fresh views without listeners, so the flag is cleared after inflation
		// to force initializeButtons to wire and fill them again.
		loadUI();
		isInitialized = false;
		initializeButtons();
	}

	/**
	 * Finds the clicked button's index in batterButtons and turns it into a 1-based slot; if no
	 * button matches, lineupPosition stays as it was and only the instruction text is refreshed.
	 */
	private void onClickBatter(View view)
	{
		int lineupNum = 0;
		for (int i = 0; i < batterButtons.size(); i++)
		{
			Button btn = batterButtons.get(i);
			if (view == btn)
			{
				lineupNum = i + 1;
				lineupPosition = lineupNum;
				highlightSelectedBatter();
			}
		}

		updateCurrentLineupPosition();
	}

	/**
	 * Relabels every fielding and batter button from the current lists; for example, a player
	 * whose display number is 12 in batting slot 3 gives "3\n#12".
	 */
	private void updateNames()
	{
		for (int positionNum = 1; positionNum <= 10; positionNum++)
		{
			setText(positionIds[positionNum], getFielderName(getString(abbrevIds[positionNum]), positionNum));
		}

		for (int lineupNum = 0; lineupNum < batterList.size(); lineupNum++)
		{
			// Batters beyond the 49 available buttons are skipped.
			if (lineupNum < batterButtons.size())
			{
				PlayerGameRecord player = batterList.get(lineupNum);
				Button btn = batterButtons.get(lineupNum);
				String txt = player == null ? "?" : String.format("#%s", player.getPlayerNumberForDisplay());
				btn.setText((lineupNum + 1) + "\n" + txt);
			}
		}
	}

	/**
	 * Order matters: listeners and batter buttons first, then the adapter, then the toggle state,
	 * and only then the refresh calls, which rely on batterButtons, m_list and the selected radio
	 * button.
	 */
	@SuppressWarnings("unchecked")
	private void initializeButtons()
	{
		// Return if buttons are already initialized
		if (isInitialized)
			return;

		setFieldObjectPositions(-20, 20, -8, -32, -20);
		Button btn = (Button) findViewById(R.id.btnSave);
		btn.getBackground().setColorFilter(0xff62726c, PorterDuff.Mode.MULTIPLY);

		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onSave();
			}
		});

		btn = (Button) findViewById(R.id.lefttbutton);
		btn.getBackground().setColorFilter(0xff62726c, PorterDuff.Mode.MULTIPLY);

		findViewById(R.id.lefttbutton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onCancel();
			}
		});

		findViewById(R.id.btnFielder1).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClickPitcher();
			}
		});
		findViewById(R.id.btnFielder2).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClickCatcher();
			}
		});
		findViewById(R.id.btnFielder3).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClickFirstBase();
			}
		});
		findViewById(R.id.btnFielder4).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClickSecondBase();
			}
		});
		findViewById(R.id.btnFielder5).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClickThirdBase();
			}
		});
		findViewById(R.id.btnFielder6).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClickShortStop();
			}
		});
		findViewById(R.id.btnFielder7).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClickLeftField();
			}
		});
		findViewById(R.id.btnFielder8).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClickCenterField();
			}
		});
		findViewById(R.id.btnFielder9).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClickRightField();
			}
		});
		findViewById(R.id.btnFielder10).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onClickOtherField();
			}
		});

		findViewById(R.id.optionOffense).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onOffenseSelected();
			}
		});

		findViewById(R.id.optionDefense).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onDefenseSelected();
			}
		});

		m_list = (ListView) findViewById(android.R.id.list);
		// Both a tap and a selection change run the same substitution, so moving the list
		// selection also applies it.
		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				clickedPlayer((PlayerGameRecord) parent.getItemAtPosition(position));
			}
		});
		m_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				clickedPlayer((PlayerGameRecord) parent.getItemAtPosition(position));
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		// Add all the batter buttons to an array so they can be counted later on.
		batterButtons = new ArrayList<Button>();
		int nBatters = batterList.size();
		if (nBatters >= 1)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter1));
		}
		if (nBatters >= 2)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter2));
		}
		if (nBatters >= 3)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter3));
		}
		if (nBatters >= 4)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter4));
		}
		if (nBatters >= 5)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter5));
		}
		if (nBatters >= 6)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter6));
		}
		if (nBatters >= 7)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter7));
		}
		if (nBatters >= 8)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter8));
		}
		if (nBatters >= 9)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter9));
		}
		if (nBatters >= 10)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter10));
		}
		if (nBatters >= 11)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter11));
		}
		if (nBatters >= 12)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter12));
		}
		if (nBatters >= 13)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter13));
		}
		if (nBatters >= 14)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter14));
		}
		if (nBatters >= 15)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter15));
		}
		if (nBatters >= 16)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter16));
		}
		if (nBatters >= 17)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter17));
		}
		if (nBatters >= 18)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter18));
		}
		if (nBatters >= 19)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter19));
		}
		if (nBatters >= 20)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter20));
		}
		if (nBatters >= 21)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter21));
		}
		if (nBatters >= 22)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter22));
		}
		if (nBatters >= 23)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter23));
		}
		if (nBatters >= 24)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter24));
		}
		if (nBatters >= 25)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter25));
		}
		if (nBatters >= 26)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter26));
		}
		if (nBatters >= 27)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter27));
		}
		if (nBatters >= 28)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter28));
		}
		if (nBatters >= 29)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter29));
		}
		if (nBatters >= 30)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter30));
		}
		if (nBatters >= 31)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter31));
		}
		if (nBatters >= 32)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter32));
		}
		if (nBatters >= 33)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter33));
		}
		if (nBatters >= 34)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter34));
		}
		if (nBatters >= 35)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter35));
		}
		if (nBatters >= 36)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter36));
		}
		if (nBatters >= 37)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter37));
		}
		if (nBatters >= 38)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter38));
		}
		if (nBatters >= 39)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter39));
		}
		if (nBatters >= 40)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter40));
		}
		if (nBatters >= 41)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter41));
		}
		if (nBatters >= 42)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter42));
		}
		if (nBatters >= 43)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter43));
		}
		if (nBatters >= 44)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter44));
		}
		if (nBatters >= 45)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter45));
		}
		if (nBatters >= 46)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter46));
		}
		if (nBatters >= 47)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter47));
		}
		if (nBatters >= 48)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter48));
		}
		if (nBatters >= 49)
		{
			batterButtons.add((Button) findViewById(R.id.btnBatter49));
		}

		// Only collected buttons are made visible and wired; buttons past the batter count keep
		// whatever visibility the layout gives them.
		for (int buttonNum = 0; buttonNum < nBatters; buttonNum++)
		{
			if (buttonNum < batterButtons.size())
			{
				final Button b = batterButtons.get(buttonNum);
				b.setVisibility(View.VISIBLE);
				b.setOnClickListener(new Button.OnClickListener()
				{
					public void onClick(View view)
					{
						onClickBatter(view);
					}
				});
			}
		}

		// The adapter is built over lineup itself, so list position i is lineup.get(i), which
		// clickEdit relies on.
		m_adapter = new PlayerAdapter(this, getRowResource(), lineup);
		setListAdapter(m_adapter);
		m_adapter.notifyDataSetChanged();

		// A preselected fielding position opens on the defense tab, and position 0 opens on
		// offense; mode 0 then overrides this to defense with the toggle hidden.
		selectRadioButton(R.id.groupOffenseDefense, position == 0 ? R.id.optionOffense : R.id.optionDefense);
		if (mode == 0)
		{
			setHidden(R.id.groupOffenseDefense, true);
			selectRadioButton(R.id.groupOffenseDefense, R.id.optionDefense);
		}

		updateSelector();
		updateNames();
		updateCurrentPosition();
		highlightSelectedBatter();
		updateCurrentLineupPosition();
		isInitialized = true;
	}

	private void highlightSelectedBatter()
	{
		for (int i = 0; i < batterButtons.size(); i++)
		{
			Button button = batterButtons.get(i);
			int lineupNum = i + 1;
			if (lineupPosition == lineupNum)
			{
				// MULTIPLY with white leaves the background unchanged, so only the selected slot
				// appears tinted.
				button.getBackground().setColorFilter(0xffffcc66, PorterDuff.Mode.MULTIPLY); // Gold
			}
			else
			{
				button.getBackground().setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY); // White
			}
			button.invalidate();
		}
	}

	private void highlightSelectedPosition()
	{
		for (int positionIndex = 1; positionIndex <= 10; positionIndex++)
		{
			Button button = (Button) findViewById(positionIds[positionIndex]);
			if (positionIndex == position)
			{
				button.getBackground().setColorFilter(0xffffcc66, PorterDuff.Mode.MULTIPLY); // Gold
			}
			else
			{
				button.getBackground().setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY); // White
			}
			button.invalidate();
		}
	}

	/**
	 * Shows the slot-specific prompt only when lineupPosition is between 1 and the batter count;
	 * otherwise it asks the user to pick a batter.
	 */
	private void updateCurrentLineupPosition()
	{
		int lineupNum = lineupPosition - 1;
		if (lineupNum >= 0 && lineupNum < batterList.size())
		{
			setText(R.id.lblSubInstructionsOffense, String.format("Select player that should bat in lineup position %d", lineupPosition));
		}
		else
		{
			setText(R.id.lblSubInstructionsOffense, getString(R.string.select_batter_to_sub));
		}
	}

	/**
	 * Highlights the selected fielding button, writes a prompt such as "Select player to replace
	 * <number name> at <position name>", and scrolls the list to the player being replaced.
	 */
	private void updateCurrentPosition()
	{
		int positionNum = position - 1;
		highlightSelectedPosition();

		// Position 10 counts only when fielderList has at least 10 entries; otherwise the generic
		// prompt is shown.
		if (positionNum >= 0 && positionNum < fielderList.size())
		{
			PlayerGameRecord replacePlayer = fielderList.get(positionNum);
			setText(R.id.lblSubInstructions, String.format("Select player%s at %s", (replacePlayer == null ? "" : String.format(" to replace %s", replacePlayer
					.getPlayerNumberName(true))), Baseball.getPositionName(position)));
			if (replacePlayer != null)
			{
				for (int i = 0; i < lineup.size(); i++)
				{
					// Matches by reference, so the player must be the same object in both lists.
					if (lineup.get(i) == replacePlayer)
					{
						m_list.setFocusable(true);
						m_list.setFocusableInTouchMode(true);
						m_list.setSelection(i);
						m_list.requestFocus();
						break;
					}
				}
			}
			else
			{
				m_list.clearChoices();
			}
		}
		else
		{
			setText(R.id.lblSubInstructions, getString(R.string.select_position_to_sub));
		}
	}

	private boolean isOffenseSelected()
	{
		// The radio group, not a field, decides whether a list tap edits the batting order or the
		// fielding.
		return getSelectedRadioButton(R.id.groupOffenseDefense) == R.id.optionOffense;
	}

	private void updateSelector()
	{
		boolean isOffense = isOffenseSelected();
		setViewVisibility(R.id.frameBatting, isOffense ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.frameField, isOffense ? View.GONE : View.VISIBLE);
		setViewVisibility(R.id.lblSubInstructionsOffense, isOffense ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.lblSubInstructions, isOffense ? View.GONE : View.VISIBLE);
	}

	private void onOffenseSelected()
	{
		updateSelector();
	}

	private void onDefenseSelected()
	{
		updateSelector();
	}

	private void onClickPosition(int index)
	{
		position = index;
		updateCurrentPosition();
	}

	private void onClickPitcher()
	{
		onClickPosition(1);
	}

	private void onClickCatcher()
	{
		onClickPosition(2);
	}

	private void onClickFirstBase()
	{
		onClickPosition(3);
	}

	private void onClickSecondBase()
	{
		onClickPosition(4);
	}

	private void onClickThirdBase()
	{
		onClickPosition(5);
	}

	private void onClickShortStop()
	{
		onClickPosition(6);
	}

	private void onClickLeftField()
	{
		onClickPosition(7);
	}

	private void onClickCenterField()
	{
		onClickPosition(8);
	}

	private void onClickRightField()
	{
		onClickPosition(9);
	}

	private void onClickOtherField()
	{
		onClickPosition(10);
	}

	/**
	 * Produces "label\n#number" for the player at the position, or "label\n?" when the slot is
	 * empty or out of range.
	 */
	private String getFielderName(String positionLabel, int positionNum)
	{
		int i = positionNum - 1;
		PlayerGameRecord player = null;
		if (i >= 0 && i < fielderList.size())
		{
			player = fielderList.get(i);
		}
		return String.format("%s\n%s", positionLabel, player == null ? "?" : String.format("#%s", player.getPlayerNumberForDisplay()));
	}

	/**
	 * Puts the player at the selected position; if he already held another position, that one
	 * becomes empty, so a player holds at most one position, and the displaced fielder is not
	 * placed anywhere else.
	 */
	private void selectDefensivePlayer(PlayerGameRecord player)
	{
		// Does nothing until a valid position has been chosen, or when the player is already
		// there.
		if (position < 1 || position > fielderList.size())
			return;

		PlayerGameRecord oldFielder = (PlayerGameRecord) fielderList.get(position - 1);
		if (oldFielder == player)
			return;

		int existingIndex = fielderList.indexOf(player);
		if (existingIndex >= 0)
		{
			// Example: a player at SS (index 5) chosen for P (position 1) leaves index 5 null and
			// index 0 set to that player.
			fielderList.set(existingIndex, null);
		}

		fielderList.set(position - 1, player);
		updateCurrentPosition();
	}

	/**
	 * With no slot selected, tapping a player who is already batting just selects his slot;
	 * otherwise the player is put in the selected slot.
	 */
	private void selectOffensivePlayer(PlayerGameRecord player)
	{
		int currentPosition = batterList.indexOf(player);
		if (lineupPosition <= 0)
		{
			if (currentPosition >= 0)
			{
				lineupPosition = currentPosition + 1;
				highlightSelectedBatter();
			}
		}
		else if (currentPosition != lineupPosition - 1)
		{
			PlayerGameRecord oldBatter = batterList.get(lineupPosition - 1);
			batterList.set(lineupPosition - 1, player);
			if (currentPosition >= 0)
			{
				batterList.set(currentPosition, oldBatter);
			}
		}

		// Also moves the fielding highlight to the player's position, without changing the
		// fielding prompt text.
		int currentFielderIndex = fielderList.indexOf(player);
		if (currentFielderIndex >= 0 && currentFielderIndex < fielderList.size())
		{
			position = currentFielderIndex + 1;
			highlightSelectedPosition();
		}
	}

	private void clickedPlayer(PlayerGameRecord player)
	{
		if (isOffenseSelected())
		{
			selectOffensivePlayer(player);
		}
		else
		{
			selectDefensivePlayer(player);
		}

		// Runs after either kind of change so the button labels match the edited lists.
		updateNames();
	}

	/**
	 * Returns the lists under the same extra names onCreate reads, so the caller can fetch them
	 * from Utility with those keys.
	 */
	private void onSave()
	{
		Bundle bundle = new Bundle();
		bundle.putString("teamLineupKey", Utility.storeObject(lineup));
		bundle.putString("batterListKey", Utility.storeObject(batterList));
		bundle.putString("fielderListKey", Utility.storeObject(fielderList));
		bundle.putBoolean("isHomeTeam", isHomeTeam);

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);

		finish();
	}

	private void onCancel()
	{
		// Finishes without setting a result, so the caller sees the activity's default result and
		// no list keys.
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 0 is the one clickEdit uses to open the player editor; the refresh shows
		// edited names and numbers.
		if (requestCode == 0 && resultCode == RESULT_OK)
		{
			// Update UI/player list to show name change
			m_adapter.notifyDataSetChanged();
			updateNames();
		}
	}

	/**
	 * The clicked view must sit directly inside the row's RelativeLayout so the list can map the
	 * row to its position in lineup.
	 */
	public void clickEdit(View view)
	{
		RelativeLayout row = (RelativeLayout) view.getParent();
		int index = m_list.getPositionForView(row);
		PlayerGameRecord player = lineup.get(index);

		Intent i = new Intent(this, PlayerEditor_HD.class);
		Bundle bundle = new Bundle();
		bundle.putString("player_game_guid", player.guid);
		bundle.putBoolean("isHomeTeam", isHomeTeam);
		i.putExtras(bundle);

		startActivityForResult(i, 0);
	}

	protected int getRowResource()
	{
		return R.layout.player_selector_player;
	}

	/**
	 * Renders the lineup rows with alternating shading (even rows grey) and fills jersey and name
	 * only when the row's player is not null.
	 */
	private class PlayerAdapter extends ArrayAdapter<PlayerGameRecord>
	{
		private ArrayList<PlayerGameRecord> items;

		public PlayerAdapter(Context context, int rowLayoutResourceId, ArrayList<PlayerGameRecord> items)
		{
			super(context, rowLayoutResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if (v == null)
			{
				// New rows are inflated from getRowResource, so the HD subclass's row layout is
				// used here as well.
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(getRowResource(), parent, false);
			}
			PlayerGameRecord p = items.get(position);
			if (position % 2 == 0)
				v.setBackgroundColor(0x44888888);
			else
				v.setBackgroundColor(0x00000000);

			if (p != null)
			{
				TextView tv = (TextView) v.findViewById(R.id.lblJersey);
				if (tv != null)
				{
					tv.setText(p.getPlayerNumberForDisplay());
				}
				tv = (TextView) v.findViewById(R.id.lblName);
				if (tv != null)
				{
					tv.setText(p.getPlayerName());
				}
			}
			return v;
		}
	}
}
