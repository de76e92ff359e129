/*
 * Holds one snapshot of a game's state (count, outs, inning, score, lineup positions at bat and on
 * base, per-team pitch counts, pitch details, handedness and courtesy runners) together with the
 * EventRecords attached to it. It stores that snapshot in the game_update table and renders it as
 * an UPDATE XML element. A new snapshot is built with the two-argument constructor, filled through
 * setters and addEvent, then written by insertIntoDatabase. An existing one is read through
 * initWithGuid, loadFromDatabase or createFromRecord plus loadEvents, and later rewritten with
 * flushToDatabase or removed with deleteFromDatabase. Each database method opens its own Database,
 * and the INSERT column list, the UPDATE SET list, createFromRecord and the XML status string all
 * follow the same field order.
 */
package com.cybero.iscore.data;

import com.cybero.iscore.Database;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Both constructors leave every int status field at 0; only initWithGuid sets them to -1.
 */
public class UpdateRecord
{
	/**
	 * Stays null until initWithGuid, createFromRecord or insertIntoDatabase assigns it, and it is
	 * the key every later load, flush and delete uses.
	 */
	String guid;
	String gameGuid;
	/**
	 * Must be set before insertIntoDatabase, flushToDatabase or either XML method is called, since
	 * each of them reads getTimeInMillis on it.
	 */
	Calendar updateTime;
	/**
	 * Public and ordered; the order of its entries is the order events are inserted, flushed and
	 * emitted as XML.
	 */
	public ArrayList<EventRecord> eventList;
	
	int balls;
	int strikes;
	int outs;
	int inning;
	int topInning;
	public int homeScore;
	public int visitorScore;
	int homeLineupPosAtBat;
	int visitorLineupPosAtBat;
	int lineupPosOnFirst;
	int lineupPosOnSecond;
	int lineupPosOnThird;
	int homePitchCountBalls;
	int homePitchCountStrikes;
	int visitorPitchCountBalls;
	int visitorPitchCountStrikes;
	int pitchType;
	int pitchSpeed;
	int pitchX;
	int pitchY;
	public int batterHandedness;
	public int pitcherHandedness;
	/**
	 * Written to the database as given, null included; in the XML status it is appended by string
	 * concatenation, so a null value appears as the text null.
	 */
	String courtesyRunners;
	
	public UpdateRecord(String theGameGuid, Calendar theUpdateTime)
	{
		gameGuid = theGameGuid;
		updateTime = theUpdateTime;
		eventList = new ArrayList<EventRecord>();
	}
	
	/**
	 * Used before createFromRecord fills every field; guid, gameGuid and updateTime are null until
	 * then.
	 */
	public UpdateRecord()
	{
		eventList = new ArrayList<EventRecord>();
	}
	
	/**
	 * Reads only update_dt and game_guid for the given guid and leaves eventList untouched; the
	 * status fields are reset rather than loaded, so a full load needs loadFromDatabase instead.
	 */
	public void initWithGuid(String guid)
	{
		this.guid = guid;
		
		Database db = new Database();
		HashMap<String, Object> updateMap = db.getRecordWithTypes(
				"SELECT update_dt, game_guid FROM game_update WHERE guid=?", 
				new String[] {guid}, 
				"update_dt=L");
		updateTime = Utility.getHashCalendar(updateMap, "update_dt");
		gameGuid = Utility.getHashString(updateMap, "game_guid");
		
		// Puts -1 in every status value, so a later insert writes -1 to each column that no setter
		// has changed.
		balls = -1;
		strikes = -1;
		outs = -1;
		inning = -1;
		topInning = -1;
		homeScore = -1;
		visitorScore = -1;
		homeLineupPosAtBat = -1;
		visitorLineupPosAtBat = -1;
		lineupPosOnFirst = -1;
		lineupPosOnSecond = -1;
		lineupPosOnThird = -1;
		homePitchCountBalls = -1;
		homePitchCountStrikes = -1;
		visitorPitchCountBalls = -1;
		visitorPitchCountStrikes = -1;
		pitchType = -1;
		pitchSpeed = -1;
		pitchX = -1;
		pitchY = -1;
		batterHandedness = -1;
		pitcherHandedness = -1;
		courtesyRunners = null;
	}
	
	public String getGuid()
	{
		return guid;
	}
	
	/**
	 * A guid already present is reused and only a null or empty one is replaced, so the event rows
	 * stamped below always receive the same key as the game_update row.
	 */
	public void insertIntoDatabase()
	{
		// Generate our GUID.
		if (guid == null || guid.length() == 0) {
			guid = Utility.generateGUID();
		}
		
		// Insert a record into the game_update table.
		Database db = new Database();
		// The parameters must stay in exactly the order of the column list in the INSERT below;
		// adding a column means adding a parameter at the matching position.
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(guid);
		// Stores the time as fractional seconds, e.g. 1500 ms becomes 1.5.
		params.add(Double.valueOf(updateTime.getTimeInMillis() / 1000.0));
		params.add(this.gameGuid);
		params.add(Integer.valueOf(balls));
		params.add(Integer.valueOf(strikes));
		params.add(Integer.valueOf(outs));
		params.add(Integer.valueOf(inning));
		params.add(Integer.valueOf(topInning));
		params.add(Integer.valueOf(homeScore));
		params.add(Integer.valueOf(visitorScore));
		params.add(Integer.valueOf(homeLineupPosAtBat));
		params.add(Integer.valueOf(visitorLineupPosAtBat));
		params.add(Integer.valueOf(lineupPosOnFirst));
		params.add(Integer.valueOf(lineupPosOnSecond));
		params.add(Integer.valueOf(lineupPosOnThird));
		params.add(Integer.valueOf(homePitchCountBalls));
		params.add(Integer.valueOf(homePitchCountStrikes));
		params.add(Integer.valueOf(visitorPitchCountBalls));
		params.add(Integer.valueOf(visitorPitchCountStrikes));
		params.add(Integer.valueOf(pitchType));
		params.add(Integer.valueOf(pitchSpeed));
		params.add(Integer.valueOf(pitchX));
		params.add(Integer.valueOf(pitchY));
		params.add(Integer.valueOf(batterHandedness));
		params.add(Integer.valueOf(pitcherHandedness));
		params.add(courtesyRunners);
		db.executeUpdateWithParams(
				"INSERT INTO game_update ( " +
				"guid, " +
				"update_dt, " +
				"game_guid, " +
				"balls, " +
				"strikes, " +
				"outs, " +
				"inning, " +
				"top_inning, " +
				"home_score, " +
				"visitor_score, " +
				"home_at_bat, " +
				"visitor_at_bat, " +
				"first, " +
				"second, " +
				"third, " +
				"home_pc_balls, " +
				"home_pc_strikes, " +
				"visitor_pc_balls, " +
				"visitor_pc_strikes, " +
				"pitch_type, " +
				"pitch_speed, " +
				"pitch_x, " +
				"pitch_y, " +
				"batter_handedness, " +
				"pitcher_handedness, " +
				"courtesy_runners " +				
				") VALUES (  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				params);
		
		// Insert all the EventRecords associated with this UpdateRecord.
		for(int i = 0; i < eventList.size(); i++) {
			EventRecord er = eventList.get(i);
			// Stamped here, after the guid exists, because events created through addEvent before
			// insertion carry a null parent guid.
			er.gameUpdateGuid = this.guid;
			er.insertIntoDatabase();
		}
	}

	public void deleteFromDatabase()
	{
		// Delete this record and all associated records.
		Database db = new Database();
		// The parent row is removed first; the loop and the final sweep then clear the child rows
		// by this same guid.
		db.executeUpdateWithParams("DELETE FROM game_update WHERE guid=?", new String[] {this.guid});
		
		// The events held in eventList are deleted first, then any remaining event rows that
		// point back to this record in game_update_event.
		for(int i = 0; i < eventList.size(); i++) {
			EventRecord er = eventList.get(i);
			er.deleteFromDatabase();
		}
		db.executeUpdateWithParams("DELETE FROM game_update_event WHERE game_update_guid=?", new String[] {this.guid});
	}
	
	/**
	 * Requires guid to be set already; when no row matches, the fields and eventList are left
	 * exactly as they were.
	 */
	public void loadFromDatabase()
	{
		Database db = new Database();
		HashMap<String, Object> updateRecord = db.getRecordWithTypes("SELECT * FROM game_update WHERE guid=?",
				new String[] {this.guid}, "update_dt=L");
		if (updateRecord != null)
		{
			// Populate the members of this record.
			createFromRecord(updateRecord);
			
			// Populate our events list.
			loadEvents();
		}
	}
	
	/**
	 * Fills every field from the column names used by the INSERT, but does not touch eventList, so
	 * callers that need events follow it with loadEvents.
	 */
	public void createFromRecord(HashMap<String, Object> updateRecord)
	{
		guid = Utility.getHashString(updateRecord, "guid");
		gameGuid = Utility.getHashString(updateRecord, "game_guid");
		updateTime = Utility.getHashCalendar(updateRecord, "update_dt");
		balls = Utility.getHashInt(updateRecord, "balls");
		strikes = Utility.getHashInt(updateRecord, "strikes");
		outs = Utility.getHashInt(updateRecord, "outs");
		inning = Utility.getHashInt(updateRecord, "inning");
		topInning = Utility.getHashInt(updateRecord, "top_inning");
		homeScore = Utility.getHashInt(updateRecord, "home_score");
		visitorScore = Utility.getHashInt(updateRecord, "visitor_score");
		homeLineupPosAtBat = Utility.getHashInt(updateRecord, "home_at_bat");
		visitorLineupPosAtBat = Utility.getHashInt(updateRecord, "visitor_at_bat");
		lineupPosOnFirst = Utility.getHashInt(updateRecord, "first");
		lineupPosOnSecond = Utility.getHashInt(updateRecord, "second");
		lineupPosOnThird = Utility.getHashInt(updateRecord, "third");
		homePitchCountBalls = Utility.getHashInt(updateRecord, "home_pc_balls");
		homePitchCountStrikes = Utility.getHashInt(updateRecord, "home_pc_strikes");
		visitorPitchCountBalls = Utility.getHashInt(updateRecord, "visitor_pc_balls");
		visitorPitchCountStrikes = Utility.getHashInt(updateRecord, "visitor_pc_strikes");
		pitchType = Utility.getHashInt(updateRecord, "pitch_type");
		pitchSpeed = Utility.getHashInt(updateRecord, "pitch_speed");
		pitchX = Utility.getHashInt(updateRecord, "pitch_x");
		pitchY = Utility.getHashInt(updateRecord, "pitch_y");
		batterHandedness = Utility.getHashInt(updateRecord, "batter_handedness");
		pitcherHandedness = Utility.getHashInt(updateRecord, "pitcher_handedness");
		courtesyRunners = Utility.getHashString(updateRecord, "courtesy_runners");
	}
	
	/**
	 * Replaces the in-memory events with the rows stored under this guid; events added through
	 * addEvent but not yet inserted are discarded, and the SQL sets no ordering.
	 */
	public void loadEvents()
	{
		if (eventList == null) {
			eventList = new ArrayList<EventRecord>();
		}
		// Clearing first keeps repeated calls from duplicating events.
		eventList.clear();
		
		Database db = new Database();
		ArrayList<HashMap<String, Object>> eventRecordList = db.getRecords("SELECT * FROM game_update_event WHERE game_update_guid=?",
				new String[] {this.guid});
		for(int i = 0; i < eventRecordList.size(); i++) {
			HashMap<String, Object> theEventRecord = eventRecordList.get(i);
			
			EventRecord theEvent = new EventRecord();
			theEvent.createFromRecord(theEventRecord);
			
			// Add this record to our event list.
			eventList.add(theEvent);
		}		
	}
	
	/**
	 * Rewrites the existing row matched by guid; guid and gameGuid themselves are never changed
	 * here.
	 */
	public boolean flushToDatabase()
	{
		Database db = new Database();

		ArrayList<Object> params = new ArrayList<Object>();
		params.add(Double.valueOf(updateTime.getTimeInMillis() / 1000.0));
		params.add(Integer.valueOf(balls));
		params.add(Integer.valueOf(strikes));
		params.add(Integer.valueOf(outs));
		params.add(Integer.valueOf(inning));
		params.add(Integer.valueOf(topInning));
		params.add(Integer.valueOf(homeScore));
		params.add(Integer.valueOf(visitorScore));
		params.add(Integer.valueOf(homeLineupPosAtBat));
		params.add(Integer.valueOf(visitorLineupPosAtBat));
		params.add(Integer.valueOf(lineupPosOnFirst));
		params.add(Integer.valueOf(lineupPosOnSecond));
		params.add(Integer.valueOf(lineupPosOnThird));
		params.add(Integer.valueOf(homePitchCountBalls));
		params.add(Integer.valueOf(homePitchCountStrikes));
		params.add(Integer.valueOf(visitorPitchCountBalls));
		params.add(Integer.valueOf(visitorPitchCountStrikes));
		params.add(Integer.valueOf(pitchType));
		params.add(Integer.valueOf(pitchSpeed));
		params.add(Integer.valueOf(pitchX));
		params.add(Integer.valueOf(pitchY));
		params.add(Integer.valueOf(batterHandedness));
		params.add(Integer.valueOf(pitcherHandedness));
		params.add(courtesyRunners);
		// Added last because it binds the WHERE placeholder that follows the SET list.
		params.add(guid);
		
		// Update all of our events.
		for(int i = 0; i < eventList.size(); i++) {
			eventList.get(i).flushToDatabase();
		}
		
		return db.executeUpdateWithParams(
				"UPDATE game_update SET " +
				"update_dt=?, " +
				"balls=?, " +
				"strikes=?, " +
				"outs=?, " +
				"inning=?, " +
				"top_inning=?, " +
				"home_score=?, " +
				"visitor_score=?, " +
				"home_at_bat=?, " +
				"visitor_at_bat=?, " +
				"first=?, " +
				"second=?, " +
				"third=?, " +
				"home_pc_balls=?, " +
				"home_pc_strikes=?, " +
				"visitor_pc_balls=?, " +
				"visitor_pc_strikes=?, " +
				"pitch_type=?, " +
				"pitch_speed=?, " +
				"pitch_x=?, " +
				"pitch_y=?, " +
				"batter_handedness=?, " +
				"pitcher_handedness=?, " +
				"courtesy_runners=? " +
				"WHERE guid=?",
		params);
	}
	
	/**
	 * The only way to set these four pitch fields, since they have getters but no individual
	 * setters.
	 */
	public void setPitchInfo(int pitchType, int pitchSpeed, int pitchX, int pitchY)
	{
		this.pitchType = pitchType;
		this.pitchSpeed = pitchSpeed;
		this.pitchX = pitchX;
		this.pitchY = pitchY;
	}
	
	/**
	 * The event copies guid as it is now, null for a record not yet inserted; it reaches the
	 * database only through insertIntoDatabase or a later event flush.
	 */
	public EventRecord addEvent(String eventType, String battingTeamAction, String fieldingTeamAction)
	{
		// Create a new event record.
		EventRecord er = new EventRecord();
		er.gameUpdateGuid = guid;
		er.type = eventType;
		er.battingTeamAction = battingTeamAction;
		er.fieldingTeamAction = fieldingTeamAction;
		
		// Add it to the list.
		eventList.add(er);
		return er;
	}

	/**
	 * Matches SUB, SUBDEF and SUBOFF without regard to case; every event's type must be non-null,
	 * or equalsIgnoreCase throws.
	 */
	public boolean hasSubstitutionEvent()
	{
		if (eventList != null) {
			for(int i = 0; i < eventList.size(); i++) {
				EventRecord er = eventList.get(i);
				if (er.type.equalsIgnoreCase("SUB") || er.type.equalsIgnoreCase("SUBDEF") || er.type.equalsIgnoreCase("SUBOFF")) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * updateIndex is written unchanged as the index attribute; status lists the 22 int fields and
	 * then courtesyRunners, comma-separated in database column order, e.g. right after
	 * initWithGuid it reads twenty-two -1 values followed by null.
	 */
	public String getXML(int updateIndex)
	{
		String eventXml = "";
		
		for(int i = 0; i < eventList.size(); i++) {
			eventXml += eventList.get(i).getXML();
		}
		
		return "<UPDATE" +
					" ts='" + Double.toString(updateTime.getTimeInMillis() / 1000.0) + "'" +
					" index='" + updateIndex + "'" +
					" status='" + 
						balls + "," +
						strikes + "," +
						outs + "," +
						inning + "," +
						topInning + "," +
						homeScore + "," +
						visitorScore + "," +
						homeLineupPosAtBat + "," +
						visitorLineupPosAtBat + "," +
						lineupPosOnFirst + "," +
						lineupPosOnSecond + "," +
						lineupPosOnThird + "," +
						homePitchCountBalls + "," +
						homePitchCountStrikes + "," +
						visitorPitchCountBalls + "," +
						visitorPitchCountStrikes + "," +
						pitchType + "," + 
						pitchSpeed + "," + 
						pitchX + "," +
						pitchY + "," +
						batterHandedness + "," +
						pitcherHandedness + "," + 
						courtesyRunners +
					"'>" + 
						eventXml +
				"</UPDATE>";
	}
	
	/**
	 * Same layout as getXML except that the index is fixed at 0 and each LINEUP event is replaced
	 * by a short EVENT element carrying the given batting and fielding team guids instead of the
	 * event's own XML.
	 */
	public String getFirstXML(String batTeamGuid, String fieldTeamGuid)
	{
		String eventXml = "";
		
		for(int i = 0; i < eventList.size(); i++) {
			EventRecord er = eventList.get(i);
			
			if (er.type.equalsIgnoreCase("LINEUP")) {
				eventXml += "<EVENT type='" + er.type + "' b='" + batTeamGuid + "' f='" + fieldTeamGuid + "'/>";
			} else {
				eventXml += er.getXML();
			}
		}

		return "<UPDATE" +
				" ts='" + Double.toString(updateTime.getTimeInMillis() / 1000.0) + "'" +
				" index='0'" +
				" status='" + 
					balls + "," +
					strikes + "," +
					outs + "," +
					inning + "," +
					topInning + "," +
					homeScore + "," +
					visitorScore + "," +
					homeLineupPosAtBat + "," +
					visitorLineupPosAtBat + "," +
					lineupPosOnFirst + "," +
					lineupPosOnSecond + "," +
					lineupPosOnThird + "," +
					homePitchCountBalls + "," +
					homePitchCountStrikes + "," +
					visitorPitchCountBalls + "," +
					visitorPitchCountStrikes + "," + 
					pitchType + "," + 
					pitchSpeed + "," + 
					pitchX + "," +
					pitchY + "," +
					batterHandedness + "," +
					pitcherHandedness + "," +
					courtesyRunners +
				"'>" + 
					eventXml +
			"</UPDATE>";
	}
	
	/**
	 * These accessors do no range checks, so any int, -1 included, is stored and later persisted
	 * as given.
	 */
	public void setBalls(int theBalls) { this.balls = theBalls; }
	public int getBalls() { return this.balls; }
	
	public void setStrikes(int theStrikes) { this.strikes = theStrikes; }
	public int getStrikes() { return this.strikes; }

	public void setOuts(int theOuts) { this.outs = theOuts; }
	public int getOuts() { return this.outs; }

	public void setInning(int theInning) { this.inning = theInning; }
	public int getInning() { return this.inning; }

	public void setTopInning(int theTopInning) { this.topInning = theTopInning; }
	public int getTopInning() { return this.topInning; }
	
	public void setHomeScore(int theHomeScore) { this.homeScore = theHomeScore; }
	public int getHomeScore() { return this.homeScore; }

	public void setVisitorScore(int theVisitorScore) { this.visitorScore = theVisitorScore; }
	public int getVisitorScore() { return this.visitorScore; }
	
	public void setHomeLineupPositionAtBat(int thePos) { this.homeLineupPosAtBat = thePos; }
	public int getHomeLineupPositionAtBat() { return this.homeLineupPosAtBat; }
	
	public void setVisitorLineupPositionAtBat(int thePos) { this.visitorLineupPosAtBat = thePos; }
	public int getVisitorLineupPositionAtBat() { return this.visitorLineupPosAtBat; }
	
	public void setLineupPosOnFirst(int thePos) { this.lineupPosOnFirst = thePos; }
	public int getLineupPosOnFirst() { return this.lineupPosOnFirst; }
	
	public void setLineupPosOnSecond(int thePos) { this.lineupPosOnSecond = thePos; }
	public int getLineupPosOnSecond() { return this.lineupPosOnSecond; }
	
	public void setLineupPosOnThird(int thePos) { this.lineupPosOnThird = thePos; }
	public int getLineupPosOnThird() { return this.lineupPosOnThird; }
	
	public void setHomePitchCountBalls(int thePitchCountBalls) { this.homePitchCountBalls = thePitchCountBalls; }
	public int getHomePitchCountBalls() { return this.homePitchCountBalls; }
	
	public void setHomePitchCountStrikes(int thePitchCountStrikes) { this.homePitchCountStrikes = thePitchCountStrikes; }
	public int getHomePitchCountStrikes() { return this.homePitchCountStrikes; }
	
	public void setVisitorPitchCountBalls(int thePitchCountBalls) { this.visitorPitchCountBalls = thePitchCountBalls; }
	public int getVisitorPitchCountBalls() { return this.visitorPitchCountBalls; }
	
	public void setVisitorPitchCountStrikes(int thePitchCountStrikes) { this.visitorPitchCountStrikes = thePitchCountStrikes; }
	public int getVisitorPitchCountStrikes() { return this.visitorPitchCountStrikes; }
	
	public void setBatterHandedness(int bats) { this.batterHandedness = bats; }
	public int getBatterHandedness() { return this.batterHandedness; }
	
	public void setPitcherHandedness(int throws_) { this.pitcherHandedness = throws_; }
	public int getPitcherHandedness() { return this.pitcherHandedness; }
	
	public void setCourtesyRunners(String carString) { this.courtesyRunners = carString; }
	public String getCourtesyRunners() { return this.courtesyRunners; }
	
	/**
	 * Read-only here; the pitch fields change only through setPitchInfo or createFromRecord.
	 */
	public int getPitchSpeed() { return this.pitchSpeed; }
	
	public int getPitchType() { return this.pitchType; }
	
	public int getPitchX() { return this.pitchX; }
	
	public int getPitchY() { return this.pitchY; }
}
