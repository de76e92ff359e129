/*
 * Maps one row of the game_update_event table, an event that belongs to a game update, to fields
 * and back. An instance is filled by initWithData, by initWithGuid, which loads the stored row for
 * a known guid, or by createFromRecord from a query result map. insertIntoDatabase,
 * flushToDatabase and deleteFromDatabase each open a new Database and match rows on guid. getXML
 * renders the event as a single EVENT element, and two membership tests sort the type code into
 * batter outs and runner outs.
 */
package com.cybero.iscore.data;

import com.cybero.iscore.Database;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class EventRecord {

	String guid;
	String gameUpdateGuid; // GUID of the owning game update
	public String type;
	public String battingTeamAction;
	public String fieldingTeamAction;
	
	/**
	 * Sets every field without touching the database; a null or empty guid is replaced later by
	 * insertIntoDatabase.
	 */
	public void initWithData(String aGuid, String aGameUpdateGuid, String aType, String aBTAction, String aFTAction) {
		guid = aGuid;
		gameUpdateGuid = aGameUpdateGuid;
		type = aType;
		battingTeamAction = aBTAction;
		fieldingTeamAction = aFTAction;
	}
	
	/**
	 * Only the guid is needed beforehand; every field, guid included, is then overwritten from the
	 * stored row.
	 */
	public static EventRecord initWithGuid(String aGuid) {
		EventRecord result = new EventRecord();
		
		result.guid = aGuid;
		result.loadFromDatabase();
		return result;
	}
	
	public String getGuid() { return guid; }
	
	/**
	 * Clearing the guid makes the next insertIntoDatabase generate a fresh one, so the same event
	 * data can be stored as a new row.
	 */
	public void setGuidNull() {
		guid = null;
	}
	
	public String getGameUpdateGuid() { return gameUpdateGuid; }
	public void setGameUpdateGuid(String aGuid) { gameUpdateGuid = aGuid; }
	
	public boolean insertIntoDatabase()
	{
		// A guid is generated only when none is set, so a caller-supplied guid is kept and this
		// object holds the same key as the inserted row.
		if ((guid == null) || (guid.length() == 0)) {
			guid = Utility.generateGUID();
		}

		Database db = new Database();
		ArrayList conArray = new ArrayList();
		conArray.add(guid);
		conArray.add(gameUpdateGuid);
		conArray.add(type);
		conArray.add(battingTeamAction);
		conArray.add(fieldingTeamAction);

		return db.executeUpdateWithParams(
				"INSERT INTO game_update_event (guid, game_update_guid, type, bt_act, ft_act) VALUES (?, ?, ?, ?, ? )",
				conArray);
	}
	
	public boolean deleteFromDatabase()
	{
		Database db = new Database();
		return db.executeUpdateWithParams("DELETE FROM game_update_event WHERE guid=?",new String[]{guid});
	}
	
	public void loadFromDatabase() {
		Database db = new Database();
		HashMap<String,Object> rec = db.getRecord("SELECT *  FROM game_update_event WHERE guid=?",new String[]{guid});
		createFromRecord(rec);
	}
	
	public void createFromRecord(HashMap<String,Object> rec) {
		guid 				= Utility.getHashString(rec, "guid");
		gameUpdateGuid 		= Utility.getHashString(rec, "game_update_guid");
		type 				= Utility.getHashString(rec, "type");
		battingTeamAction 	= Utility.getHashString(rec, "bt_act");
		fieldingTeamAction 	= Utility.getHashString(rec, "ft_act");
	}
	
	public boolean flushToDatabase() {
		Database db = new Database();
		ArrayList conArray = new ArrayList();
		conArray.add(type);
		conArray.add(battingTeamAction);
		conArray.add(fieldingTeamAction);
		// The guid goes last to match the WHERE placeholder; the game update guid is not part of
		// the update.
		conArray.add(guid);
		return db.executeUpdateWithParams("UPDATE game_update_event SET type=?, bt_act=?, ft_act=? WHERE guid=?", conArray);
	}
	
	public String getXML() {
		String result;
		// Only NOTES events pass their actions through cleanupString, because their text can hold
		// quotes or markup that would end a single-quoted attribute; for example, a b value of
		// Kid's is written as Kids. Other types are written as stored.
		if (type.equalsIgnoreCase("NOTES")) {
			result = "<EVENT type='"+type+"' b='"+ cleanupString(battingTeamAction)+"' f='"+cleanupString(fieldingTeamAction)+"'/>";
		} else {
			result = "<EVENT type='"+type+"' b='"+ battingTeamAction+"' f='"+fieldingTeamAction+"'/>";
		}
		return result;
	}
	
	/**
	 * Removes every apostrophe, ampersand and angle bracket outright rather than escaping them.
	 */
	public String cleanupString(String sIn) {
		String sOut;
		
		sOut = sIn.replaceAll("'", "");
		sOut = sOut.replaceAll("&", "");
		sOut = sOut.replaceAll("<", "");
		sOut = sOut.replaceAll(">", "");
		return sOut;
	}
	
	// Classify the event type as an out for the batter or for a runner
	public boolean isBatterOutEvent() {
		// Wrapping the type in commas matches whole codes only, so a type of K would not match
		// inside Kc; DP appears in both this list and the runner list.
		return ",Kc,Ks,G,FO,LD,BTO,SF,SACBT,IF,HBB,DRTO,RI,LBP,OFFINT,FANINT,THRBAT,BOTHEROUT,OUTOFBOX,OUTOFORDER,DP,".indexOf(","+type+",") != -1;
	}
	
	/**
	 * Uses the same comma-delimited whole-code test as isBatterOutEvent, against the runner list.
	 */
	public boolean isRunnerOutEvent() {
		return ",TOR,DP,TP,RIR,HBBR,CS,PK,MISS,FOR,LBPR,LBER,ROFFINT,PASSRUN,HESITATE,ROTHEROUT,RD,".indexOf(","+type+",") != -1;
	}
}
