/*
 * Lets the user pick a team and hands its guid back to the calling activity as the result. Teams
 * are shown in one section of a separated list; tapping one calls onTeamSelected, which sets
 * RESULT_OK with a "guid" extra and finishes. The toolbar button opens TeamInfo to create a team.
 * When that returns OK, the new team is either returned at once (autoSelect) or the list is
 * reloaded through setData.
 */
package com.cybero.iscore;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybero.iscore.adapters.SeparatedListAdapter;
import com.cybero.iscore.data.TeamRecord;
import com.cybero.iscore.util.OrderedHashMap;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamPicker extends ListActivity {
    public static final String ITEM_TITLE = "name";
    protected SeparatedListAdapter m_adapter;
    OrderedHashMap<TeamRecord> teamList;
    /**
     * Stays null until setData first runs; setData uses that null to decide whether to build the
     * adapter or only refresh it.
     */
    ArrayList<HashMap<String, Object>> teamHashList = null;
    /**
     * When true, a team created through the toolbar button is returned to the caller straight away
     * instead of being listed.
     */
    Boolean autoSelect = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teampicker);

        TextView Title = (TextView)findViewById(R.id.navbar_title);
        Title.setText(R.string.mm_team_picker);

        ((Button)findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
        ((Button)findViewById(R.id.rightbutton)).setText(R.string.btn_txt_add);
		((Button)findViewById( R.id.rightbutton )).setVisibility(View.VISIBLE);

        ViewGroup bar = (ViewGroup)findViewById(R.id.navbar);
        bar.setBackgroundResource(R.drawable.gradient1);
        findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
        
        teamList = DataAccess.getDataAccess().getTeamList();
        m_adapter = new SeparatedListAdapter( this );

        // With no teams, only the autoSelect extra is read and no adapter is set; adding a team
        // later builds the list through setData.
        if( teamList.size() == 0 )
        {
        	// Defaults to false when the caller sent no "autoSelect" extra.
        	autoSelect = getIntent().getBooleanExtra( "autoSelect", false );
        	return;
        }
        else
        {
            Bundle listData = getIntent().getExtras();
            autoSelect = listData.getBoolean( "autoSelect" );
            setData();
        }
    }

    @Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
        final HashMap<String, Object> item = (HashMap<String, Object>)m_adapter.getItem(position);
        // The item is one of the maps setData built, so it carries the team's "guid".
        String guid = Utility.getHashString( item, "guid" );
        onTeamSelected( guid );
	}
    
    protected void onTeamSelected( String guid )
    {
        Bundle bundle = new Bundle();
        bundle.putString( "guid", guid );
        Intent mIntent = new Intent();
        mIntent.putExtras( bundle );
        // The caller reads the chosen team from the "guid" extra of this result.
        setResult( RESULT_OK, mIntent );
        finish();
    }
    
    private View.OnClickListener rightToolbarButtonListener = new Button.OnClickListener()
    {
        public void onClick(View v) 
        {
        	addTeam();
        }
    };
   
    protected void addTeam()
    {
    	Intent teamInfoIntent = new Intent( this, TeamInfo.class ); 
    	Bundle bundle = new Bundle();
  		bundle.putString( "team_guid", "" );
  		teamInfoIntent.putExtras(bundle);
    	// Request code 0 marks this launch so onActivityResult can tell a new-team result from
    	// others.
    	startActivityForResult( teamInfoIntent, 0 );
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent )
    {
    	if ( requestCode == 0 )
    	{
    		if ( resultCode == RESULT_OK )
    		{
    			if ( autoSelect )
    			{
    				// The guid that TeamInfo returned is passed straight through, so the picker
    				// closes without showing the new team.
    				onTeamSelected( intent.getExtras().getString( "guid" ) );
    			}
    			else
    			{
    				setData();
    			}
    		}
    	}
    	else
    	{
    		// Any other request that returns OK only reloads the list.
    		if ( resultCode == RESULT_OK )
    		{
    			setData();
    		}
    	}
    }

    protected void setData()
    {
    	boolean newData = (teamHashList == null);
        if ( newData )
        {
        	teamHashList = new ArrayList<HashMap<String, Object>>();
        }
        else
        {
        	// The list is cleared rather than replaced because the SimpleAdapter keeps this same
        	// list object, so the notifyDataSetChanged below shows the refilled rows.
        	teamHashList.clear();
        }

    	teamList = DataAccess.getDataAccess().getTeamList();
    	for (int i = 0; i < teamList.size(); i++)
    	{
    		TeamRecord tr = (TeamRecord)teamList.get(i);
    		HashMap<String, Object> team = new HashMap<String, Object>();
    		team.put( ITEM_TITLE, tr.teamName );
    		team.put( "guid", tr.guid );
    		teamHashList.add( team );
    	}
    	
    	if ( newData )
    	{
    		// The whole team list goes into a single section headed by the select-team text; this
    		// and setListAdapter run only on the first fill.
    		m_adapter.addSection( getString(R.string.select_team_text), new SimpleAdapter(this, teamHashList, R.layout.list_item, new String[] { ITEM_TITLE }, new int[] {R.id.list_item_title}) );
    		setListAdapter( m_adapter );
    	}
    	else
    	{
    		m_adapter.notifyDataSetChanged();
    	}
    }
}
