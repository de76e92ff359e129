/*
 * Links a record, identified by a guid, to leagues through a join table whose name and key column
 * come from table_name and guid_name. insertIntoDatabase(guid) adds a row for each active league
 * and then one for AppDelegate.ALL_GUID. The two-argument form adds a single link, and
 * deleteFromDatabase removes every link for the guid. League state is read from a query row whose
 * cnt column is compared against 1.
 */
package com.cybero.iscore.data;

import com.cybero.iscore.AppDelegate;
import com.cybero.iscore.Database;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class LeagueMember {
	/**
	 * The table and column names are joined into the SQL text, since placeholders can bind only
	 * values.
	 */
	String table_name;
	String guid_name;
	public void setLeagueState(HashMap<String,Object> rec) {
		// A count of exactly 1 passes true and any other count passes false, the same test as
		// isLeagueActive.
		if (Utility.getHashInt(rec, "cnt")==1)
			setLeague(Utility.getHashString(rec, "guid"), true);
		else
			setLeague(Utility.getHashString(rec, "guid"), false);
	}
	public static boolean isLeagueActive(HashMap<String,Object> rec) {
		return Utility.getHashInt(rec, "cnt")==1;
	}
	public void setLeague(String guid, boolean flag) {
		
	}
	public boolean deleteFromDatabase(String guid) {
		Database db = new Database();
		return db.executeUpdateWithParams("DELETE FROM "+table_name+" WHERE "+guid_name+"=?",new String[]{guid});
	}
	public boolean insertIntoDatabase(String guid) {
		Database db = new Database();
		ArrayList<HashMap<String,Object>> leagues = db.getRecords("SELECT guid, name, active FROM league WHERE active=1 ", null);
		for (int i=0;i<leagues.size();i++) {
			String league_guid = Utility.getHashString(leagues.get(i), "guid");
			// ALL_GUID is skipped here even when it is an active league, so the unconditional
			// insert below adds that link exactly once.
			if (!league_guid.equals(AppDelegate.ALL_GUID)) {
				ArrayList params = new ArrayList();
				params.add(guid);
				params.add(league_guid);
				db.executeUpdateWithParams("INSERT INTO "+table_name+" ("+guid_name+",league_guid) VALUES(?,?)", params);
			}
		}
		ArrayList params = new ArrayList();
		params.add(guid);
		params.add(AppDelegate.ALL_GUID);
		// The returned result reflects only this final ALL_GUID insert.
		return db.executeUpdateWithParams("INSERT INTO "+table_name+" ("+guid_name+",league_guid) VALUES(?,?)", params);
	}
	public ArrayList<HashMap<String,Object>> getLeagues() {
		return null;
	}
	public boolean insertIntoDatabase(String guid, String league_guid) {
		Database db = new Database();
		ArrayList params = new ArrayList();
		params.add(guid);
		params.add(league_guid);
		return db.executeUpdateWithParams("INSERT INTO "+table_name+" ("+guid_name+",league_guid) VALUES(?,?)", params);
	}
}
