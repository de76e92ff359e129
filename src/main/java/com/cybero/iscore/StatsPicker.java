/*
 * Lets the user choose which stats are shown, using a multiple-choice list of six sections:
 * Batting, Pitching and Fielding from the user stat definitions in PlayerStats, then three QAB
 * criteria sections that each list every QAB field. The list is flat, with each section taking one
 * header row plus one row per field, and onCreate and onListItemClick walk that same layout to
 * turn a row position into a definition entry. Clicks change only the in-memory definitions; the
 * Back key saves them through PlayerStats and returns a result whose recalcRequired flag becomes
 * true only after a QAB row was toggled.
 */
package com.cybero.iscore;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.iscore.adapters.SeparatedListAdapter;
import com.cybero.iscore.data.PlayerStats;
import com.cybero.iscore.util.OrderedHash;

import java.util.ArrayList;
import java.util.HashMap;

//**********************************************************************************
// StatsPicker
//
public class StatsPicker extends ListActivity 
{
	protected String guid = "";
    protected Boolean showQAB = true;
    protected SeparatedListAdapter m_adapter;
    /**
     * One ordered map per stat group, from field name to "Y" or "N", whose order matches the row
     * order in that group's section.
     */
    ArrayList<OrderedHash<String>> statDefs;
    ArrayList<HashMap<String,String>> qabStatDefs;
    
    String groupNamesStr;
    protected boolean recalcRequired = false;
    
    
// *************************************************************************************************************
// onCreate()
// *************************************************************************************************************
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statspicker);
        
        getIntent().getExtras();

        TextView tv = (TextView)findViewById(R.id.navbar_title);
        tv.setText(R.string.mm_stats_picker);

        Button btn = (Button)findViewById(R.id.rightbutton);
        btn.getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
        
        ((Button)findViewById(R.id.rightbutton)).setVisibility(View.INVISIBLE);

        ViewGroup vg = (ViewGroup)findViewById(R.id.navbar);
        vg.setBackgroundResource(R.drawable.gradient1);

        m_adapter = new SeparatedListAdapter(this);
        
        statDefs = new ArrayList<OrderedHash<String>>();
        qabStatDefs = new ArrayList<HashMap<String,String>>(); 
        
        // Load the user stat definitions for the batting, pitching and fielding groups.
        groupNamesStr = "Batting,Pitching,Fielding,QAB 1 Criteria,QAB 2 Criteria,QAB 3 Criteria";
        // The first three names are the stat groups and the last three are the QAB sections,
        // reached as groupNames[i + 3].
        String[] groupNames = groupNamesStr.split(",");

    	for( int i = 0; i < 3; i++ )
    	{
            String group = groupNames[i];
            
            OrderedHash<String> statDef = new OrderedHash<String>();
            PlayerStats.getUserStatsDefinitions(group, statDef);
            statDefs.add(statDef);
    	}

        // Set up the list.
        getListView().setChoiceMode( ListView.CHOICE_MODE_MULTIPLE);
        getListView().setCacheColorHint(Color.TRANSPARENT);        
                
        // Create a section for each stat group. And go through the defs to get fields.
        if ( statDefs != null )
        {
            HashMap<String, HashMap<String, String>> fieldList = PlayerStats.getFieldList();
        	for( int i = 0; i < statDefs.size(); i++ )
        	{
                ArrayAdapter<String> a = new ArrayAdapter<String>(this, R.layout.cell_name_checked);
                OrderedHash<String> statDef = statDefs.get(i);;
                
            	for( int j = 0; j < statDef.size(); j++ )
            	{
            		String fieldName = statDef.keyAtIndex(j);
            		HashMap<String, String>fieldInfo = fieldList.get(fieldName);
                    // Row label is the field's code and description joined by a dash, looked up in
                    // the full field list by field name.
                    a.add((String)fieldInfo.get("code") + "-" + (String)fieldInfo.get("desc"));
               	}
        	
                m_adapter.addSection( groupNames[i], a);            
            } 
            
            if( showQAB )
            {
            	for( int i = 0; i < 3; i++ )
            	{
                    ArrayAdapter<String> a2 = new ArrayAdapter<String>(this, R.layout.cell_name_checked);
                	for( int j = 0; j < PlayerStats.getQABFieldArray().size(); j++ )
                	{
                		// Every QAB section shows the same fields, in getQABFieldArray order,
                		// labelled through getQABFieldList.
                		a2.add(PlayerStats.getQABFieldList().get(PlayerStats.getQABFieldArray().get(j)));
                   	}
                    // A little tricky here since we already got the 1st 3 sections
                    m_adapter.addSection( groupNames[i+3], a2);
            	}
            }
            
            setListAdapter(m_adapter);
            
	        // Now loop through and set the ones that are checked.
            int offset = 0;
        	for( int i = 0; i < statDefs.size(); i++ )
        	{
        		offset++;	// Skip over the group title.
                OrderedHash<String> statDef = statDefs.get(i);
            	for( int j = 0; j < statDef.size(); j++ )
            	{
            		String showField = statDef.valueAtIndex(j);
            		
            		if ( showField.equalsIgnoreCase("Y"))
            		{
            			getListView().setItemChecked(offset, true);
            		}
            		
            		offset++;
            	}
            } 
            
            if (showQAB)
            {

                // Do 3 QABs
                int offset2  = 0;	
                for( int i = 0; i < 3; i++ )
                {
            		// Continues from where the three stat groups ended, stepping over each QAB
            		// section header.
            		offset++;
            		offset2++;
                    // QAB definitions are numbered from 1, so the three sections load definitions
                    // 1, 2 and 3 into qabStatDefs at indexes 0 to 2.
                    qabStatDefs.add( PlayerStats.getQABDefinition(offset2) );
                    HashMap<String, String> statDefs = qabStatDefs.get(i);
                	for( int j = 0; j < PlayerStats.getQABFieldArray().size(); j++ )
                	{
                		String fieldName = PlayerStats.getQABFieldArray().get(j);
                		String showField = "Y";
                		// A field missing from the definition is shown unchecked; only present
                		// values other than "N" are checked.
                		if( statDefs.get(fieldName) == null ) showField = "N";
                		else if(statDefs.get(fieldName).equalsIgnoreCase("N")) showField = "N";
                		
                		if ( showField.equalsIgnoreCase("Y"))
                		{
                			getListView().setItemChecked(offset, true);
                		}
                		
                		offset++;
                	}
                }
            }
        }
    }      
    

// *************************************************************************************************************
// onListItemClick()
// *************************************************************************************************************
    public void onListItemClick(ListView lv, View v, int position, long id) 
    {
        String checkIt = "N";
        // By the time this runs the list has already toggled the row, so the checked state is the
        // new value.
        if ( getListView().isItemChecked(position) ) checkIt = "Y";
    	
    	// First find the section based on hitting this ID.
    	int offset = 0;
    	int i = 0;
    	boolean done = false;
    	for( ; i < 3; i++ )	// For the 3 stat groups.
    	{
            OrderedHash<String> statDef = statDefs.get(i);
            
    		// Example with Batting 10 fields and Pitching 8: for position 15, Batting ends at 11,
    		// so offset becomes 11, Pitching ends at 20, and entry 15 - 11 - 1 = 3 of Pitching is
    		// set.
    		int newEnd = offset + statDef.size() + 1; // +1 to skip over group title
    		
    		if ( position < newEnd )
    		{
    			statDef.setValue(checkIt, (position - offset - 1));
    			done = true;
    			break;
    		}
    		offset = newEnd;
    	}
    	
    	if ( done == false )	// Not found yet so try QAB Def
    	{
    		for( int offset2 = 0; offset2 < 3; offset2++ )
    		{
    			HashMap<String, String> qab = qabStatDefs.get(offset2);
    			// Every QAB section has the same length: one header plus one row per QAB field.
    			int newEnd = offset + 1 + PlayerStats.getQABFieldArray().size();

    			if ( position < newEnd )
    			{
    				// The field name at that row is written as the key, creating the entry if the
    				// definition lacked it.
    				qab.put( PlayerStats.getQABFieldArray().get(position-offset-1), checkIt);
    				
    				// Only QAB changes ask the caller to recalculate; stat group changes leave the
    				// flag as it is.
    				recalcRequired = true;
    				break;
    			}
    			offset = newEnd;
    		}
    	}
    	
    }
    

// *************************************************************************************************************
// onKeyDown
// On the "Back" key the stat and QAB definitions are saved and the result is returned to the calling activity.
// *************************************************************************************************************
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // The repeat count check keeps a held Back key from saving more than once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
        {
            // Set up the list of groups saved in this screen.
            String[] groupNames = groupNamesStr.split(",");
            for( int i = 0; i < 3; i++ )
            {
                OrderedHash<String> statDef = statDefs.get(i );
                String group = groupNames[i];
                
                PlayerStats.setUserStatsDefinitions(group, statDef);
                // This result is replaced by the setResult call with the intent further down.
                setResult(RESULT_OK, null);
            }
            
            for( int i = 0; i < 3; i++ )
            {
                HashMap<String, String> qab = qabStatDefs.get(i);
                // Saved under numbers 1 to 3, the same numbering used when they were loaded.
                PlayerStats.setQABDefinition( i+1, qab);
             }
            
            Intent mIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("recalcRequired", recalcRequired);
            mIntent.putExtras(bundle);
            setResult(RESULT_OK, mIntent);
            
            finish();
            return true;
        }
    	
        // Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }    
}
