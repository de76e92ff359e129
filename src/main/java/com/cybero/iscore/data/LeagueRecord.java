/*
 * Maps one row of the league table to a guid, a name and an integer active flag, with load,
 * insert, update and delete all keyed by guid. setActive stores the flag as 1 or 0, and isActive
 * treats only the value 1 as active.
 */
package com.cybero.iscore.data;

import com.cybero.iscore.Database;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class LeagueRecord {
	public String guid;
	public String name;
	protected int active;
	
	public LeagueRecord() {}
	public LeagueRecord(String guid, String name, int active) {
		this.guid = guid;
		this.name = name;
		this.active = active;
	}
	public void loadFromDatabase() {
		Database db = new Database();
		HashMap<String,Object> rec = db.getRecord("SELECT *  FROM league WHERE guid=?",new String[]{guid});
		createFromRecord(rec);
	}
	
	public void createFromRecord(HashMap<String,Object> rec) {
		guid 				= Utility.getHashString(rec, "guid");
		name				= Utility.getHashString(rec, "name");
		active 				= Utility.getHashInt(rec, "active");
	}
	
	public boolean flushToDatabase() {
		Database db = new Database();
		ArrayList conArray = new ArrayList();
		conArray.add(name);
		// Parameters follow placeholder order, with guid last for the WHERE clause.
		conArray.add(active);
		conArray.add(guid);
		return db.executeUpdateWithParams("UPDATE league SET name=?, active=? WHERE guid=?", conArray);
	}
	
	public boolean deleteFromDatabase() {
		Database db = new Database();
		return db.executeUpdateWithParams("DELETE FROM league WHERE guid=?",new String[]{guid});
	}
	
	public boolean insertIntoDatabase()
	{
		Database db = new Database();
		// A null or empty guid is replaced with a generated one before the insert, and the object
		// keeps it for later updates and deletes.
		if ((guid == null) || (guid.length() == 0)) {
			guid = Utility.generateGUID();
		}
		ArrayList conArray = new ArrayList();
		conArray.add(guid);
		conArray.add(name);
		conArray.add(active);
		
		return db.executeUpdateWithParams("INSERT INTO league (guid, name, active) VALUES (?, ?, ?)",conArray);
	}
	public boolean isActive() {
		return active == 1;
	}
	public void setActive(boolean flag) {
		active = flag?1:0;
	}
}
