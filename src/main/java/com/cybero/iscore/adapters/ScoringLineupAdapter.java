/*
 * Fills a list view with one row per batting-order slot of a team game record: slot number,
 * jersey, name and current position. getCount, getItem and getView read the team's batting order
 * again on every call, so the rows always follow whatever that list holds when the list view asks.
 */
package com.cybero.iscore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybero.iscore.R;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.util.Utility;

public class ScoringLineupAdapter extends BaseAdapter
{
	private TeamGameRecord m_team;
	
	public ScoringLineupAdapter(Context context, TeamGameRecord team)
	{
		m_team = team;
	}

	/**
	 * Sets the label only when the row layout has a view with that id, so a layout missing one of
	 * these labels is skipped instead of failing.
	 */
	private void updateTextView(View v, int id, String text, String blankReference)
	{
		TextView tv = (TextView)v.findViewById(id);
		if(tv != null)
			tv.setText(text);

		if(text != null && text.length() == 0)
		{
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if(v == null)
		{
			LayoutInflater vi = (LayoutInflater)Utility.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row is reused as it is, and every label is rewritten below so that values
			// from its previous slot do not linger.
			v = vi.inflate(R.layout.cell_lineup_scoringscreen, null);
		}
		
		// Slots are numbered from 1, so position 0 shows "1".
		updateTextView(v, R.id.lblOrder, "" + (position + 1), "lineup position");
		
		// A slot can hold null for an empty place in the order, which the else branch handles.
		PlayerGameRecord player = m_team.getBattingOrder().get(position);
		if(player != null)
		{
			updateTextView(v, R.id.lblJersey, player.getPlayerNumberForDisplay(), "jersey");
			updateTextView(v, R.id.lblName, player.getPlayerName(), "name");
			updateTextView(v, R.id.lblPosition, player.getCurrentPositionName(), "position name");
		}
		else // No player in this slot. Show placeholders in every field.
		{
			updateTextView(v, R.id.lblJersey, "-", "null jersey");
			updateTextView(v, R.id.lblName, "", "null name");
			updateTextView(v, R.id.lblPosition, "", "null position");
		}
		
		return v;
	}

	@Override
	public int getCount()
	{
		return m_team.getBattingOrder().size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_team.getBattingOrder().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row IDs are just positions, so they change whenever the batting order is reordered.
		return position;
	}
	
}
