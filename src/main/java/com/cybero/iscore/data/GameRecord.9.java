package com.cybero.iscore.data;
import com.cybero.iscore.util.Utility;
import java.util.ArrayList;
import java.util.HashMap;

public class GameRecord extends LeagueMember implements Utility.ExportListener {

	
	private int NO_SWING 		= 0;
	private int SWING 			= 1;
	private int CONTACT 		= 2;

	public PlayerStats getPlayerStats(String position, ArrayList batters, HashMap<String, PlayerStats> battingStats){
		PlayerStats thisBatter = null;

		int batterNum = -1;
		
		try {
			// The text before the first colon is a 1-based batting slot, so "3:..." maps to index
			// 2. An unparsable value leaves -1, and the method then returns null.
			batterNum = Integer.parseInt(position.split(":")[0])-1;
		} catch (Exception e) {
			//TODO: Should probably inform someone that this should throw
		}

		if (batterNum >= 0 && batterNum < batters.size())
			thisBatter = battingStats.get(batters.get(batterNum));
		
		return thisBatter;
	}
	
	/**
	 * Zone 0 feeds the bat_o counters and zone 1 the bat_z ones. Other zone or swing values, or a
	 * null batter, record nothing.
	 */
	public void addPlateDisciplineStat(PlayerStats batter, int swing, int zone) {
		if(swing == NO_SWING) {
			if(zone == 0 && batter != null) batter.inc("bat_o_total");
			if(zone == 1 && batter != null) batter.inc("bat_z_total");
		}
		
		if(swing == SWING) {
			if(zone == 0) {
				if (batter != null) batter.inc("bat_o_swing");
				if (batter != null) batter.inc("bat_o_total");				
			}
			if(zone == 1) {
				if (batter != null) batter.inc("bat_z_swing");
				if (batter != null) batter.inc("bat_z_total");
			}
		}
		
		// Contact also counts as a swing, so per zone contact never exceeds swing, which never
		// exceeds total.
		if(swing == CONTACT) {
			if(zone == 0) {
				if (batter != null) batter.inc("bat_o_swing");
				if (batter != null) batter.inc("bat_o_contact");
				if (batter != null) batter.inc("bat_o_total");
			}
			if(zone == 1) {
				if (batter != null) batter.inc("bat_z_swing");
				if (batter != null) batter.inc("bat_z_contact");
				if (batter != null) batter.inc("bat_z_total");
			}
		}		
	}
	
	public void initQAB(HashMap<String, String> ab){
		// Grab definition of QAB values
		HashMap<String,String> qabFieldList = PlayerStats.getQABFieldList();
		// By default, every field is assumed false.
		// So if a field is doesn't exist in any definition, it gets defaulted to 
		// false. Implicitly.
		int whichqab = 0;
		// Runs for definitions 1, 2 and 3.
		while(++whichqab <= 3){
			
			// Get definition to test against this same number of fields and criteria.
			HashMap<String,String> qabDefinition = PlayerStats.getQABDefinition(whichqab);
			for(String key : qabFieldList.keySet()){
				// If the key is defined and is not set to "No" then this value is Yes.
				String value = (qabDefinition.get(key) != null) && (qabDefinition.get(key).equalsIgnoreCase("N") == false) ? "Y" : "N";
				ab.put("QAB"+whichqab+"_"+key, value);
			}
		}
		// And the collated QAB flags are set to false here. setQAB only ever
		// sets them to "Y", so once set they can't be unset.
		ab.put("QAB1", "N");
		ab.put("QAB2", "N");
		ab.put("QAB3", "N");
	}
	
	public void setQAB(String field, HashMap<String, String> ab){
		// Call initQAB on this map first. A field that isn't in the QAB field list gives null here
		// and throws.
		if(ab.get("QAB1_"+field).equalsIgnoreCase("Y")) ab.put("QAB1", "Y");
		if(ab.get("QAB2_"+field).equalsIgnoreCase("Y")) ab.put("QAB2", "Y");
		if(ab.get("QAB3_"+field).equalsIgnoreCase("Y")) ab.put("QAB3", "Y");
	}
	
}
