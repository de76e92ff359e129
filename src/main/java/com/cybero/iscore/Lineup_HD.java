package com.cybero.iscore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.util.Utility;

/*
 *	Start or edit the lineup
 *	for HD device
 */
public class Lineup_HD extends Lineup {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Raw pixels: the screen height less 100, not scaled by density.
		p.height = Utility.getContext().getResources().getDisplayMetrics().heightPixels - 100;
		getWindow().setAttributes(p);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				PlayerGameRecord rec = m_adapter.getItem(position);
				Intent in = new Intent(Lineup_HD.this, LineupPlayerInfo_HD.class);
				Bundle b = new Bundle();
				// Key names must match those LineupPlayerInfo reads.
				b.putString("player_guid", rec.playerGuid);
				b.putString("player_game_guid", rec.guid);
				b.putString("team_guid", currentTeam.guid);
				in.putExtras(b);
				// The row position plus 1000 is the request code, so the result can be tied back to
				// the edited row.
				startActivityForResult(in, position + 1000);
			}
		});
	}
}
