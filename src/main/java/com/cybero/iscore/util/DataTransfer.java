/*
 * Imports an XML document of players, teams and game data into the local database. doImport runs
 * three phases in order. processXrefs fills the xrefs map from each team's and player's incoming
 * guid to the guid to use locally. remapGuids rewrites foreign-key attributes in the DOM through
 * that map. writeToDatabase stores the xref pairs and then inserts each record group with doWrite,
 * each call in its own transaction. The doc and xrefs fields carry state between phases, so
 * remapping and writing rely on processXrefs having run first.
 */
package com.cybero.iscore.util;

import com.cybero.iscore.Database;
import com.cybero.iscore.data.GameRecord;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DataTransfer {
	/**
	 * Bookkeeping attribute names on incoming elements; neither becomes an inserted column, except
	 * local_guid when writing to the xref table.
	 */
	protected static String DS_LOCAL_GUID = "local_guid";
	protected static String DS_LOOKUPRESULT = "lookupResult";
	
	/**
	 * Possible lookupResult values; only LR_NEW is tested here, and it makes an element keep its
	 * own guid.
	 */
	static String LR_LOCAL = "local";
	static String LR_XREF = "xref";
	static String LR_NEWXREF = "newxref";
	static String LR_NEW = "new";
	
	/**
	 * Incoming guid, or a remote guid linked to it by an XREF element, mapped to the guid to use
	 * locally; filled by doProcess and read by doRemap and doWriteXrefs.
	 */
	protected HashMap<String, String> xrefs;
	protected Document doc;

	public DataTransfer(Document doc) {
		this.doc = doc;
		this.xrefs = new HashMap<String, String>();
	}
	
	/**
	 * Inserts each element as one row of tablename, one column per attribute, inside one
	 * transaction that runs extraSql first, so the delete and the inserts commit or roll back
	 * together; with a null primarykeycolumn every element is inserted without an existence check.
	 */
	protected void doWrite(ArrayList<Element> records, String tablename, String primarykeycolumn, String extraSql) {
		Database db;
		ArrayList<String> copyParm;
		boolean isXref = false;

		db = new Database();
		try {
			// Only the xref table keeps the local_guid attribute as a column.
			isXref = tablename.equals("xref");
			db.beginTransaction();
			if (extraSql != null) {
				db.executeUpdate(extraSql);
			}
			for (int i = 0; i < records.size(); i++) {
				Element rec = records.get(i);
                String sql;
                String pkAtt;
                String pkValue;

                if (primarykeycolumn != null) {
                    copyParm = new ArrayList<>();
                    sql = "SELECT * FROM " + tablename + " WHERE ";
                    // E.g. "player_guid,team_guid" builds "SELECT * FROM team_player WHERE
                    // player_guid = ? AND team_guid = ?" with two bound values; only the first
                    // name and value are kept for the match test below.
                    String [] pknames = primarykeycolumn.split(",");
                    pkValue = "";
                    pkAtt = "";
                    for (int n = 0; n < pknames.length; n++) {
                        String pkName = pknames[n];
                        String pkVal = rec.getAttribute(pkName);
                        if (n == 0) {
                            pkAtt = pkName;
                            pkValue = pkVal;
                        }
                        else {
                            sql += " AND ";
                        }
                        sql += pkName + " = ?";
                        copyParm.add(pkVal);
                    }
                    HashMap<String, Object> oldrec;
                    oldrec = db.getRecord(sql, copyParm);
                    if (oldrec != null) {
                        String oldRecordPk = Utility.getHashString(oldrec, pkAtt);
                        // A row already stored under the first key value is skipped, not updated.
                        if (oldRecordPk.equals(pkValue)) {
                            continue;
                        }
                    }
                }

				NamedNodeMap attribs = rec.getAttributes();
				copyParm = new ArrayList<>();
				String sqlInsert = "INSERT INTO " + tablename + " ( ";
                String sqlInsertVal = "";
				for (int j = 0; j < attribs.getLength(); j++) {
					Node attrib = attribs.item(j);
					String nname = attrib.getNodeName();
					if (nname != null) {
						// Attributes starting with tmp_, plus is_deleted and lookupResult, are
						// bookkeeping and never become columns.
						if ((nname.length() >= 4) && (nname.substring(0, 4).equals("tmp_"))) {
							continue;
						}
						if (nname.equals("is_deleted")) {
							continue;
						}
						if (nname.equals(DS_LOCAL_GUID)) {
							if (!isXref) {
								continue;
							}
						}
						if (nname.equals(DS_LOOKUPRESULT)) {
							continue;
						}
						if (sqlInsertVal.length() > 0) {
							sqlInsert += ", ";
							sqlInsertVal += ", ";
						}
                        // Column names come from attribute names, so they are quoted with embedded
                        // quotes doubled (a"b becomes "a""b"); values are bound as parameters.
                        sqlInsert += quoteIdentifier(nname);
                        copyParm.add(attrib.getNodeValue());
						sqlInsertVal += "?";
					}
				}
				String sql2 = sqlInsert + " ) VALUES ( ";
				String sql3 = sql2 + sqlInsertVal;
                String finalSql = sql3 + " )";
                // Throwing here skips setTransactionSuccessful, so endTransaction rolls back the
                // whole batch.
                if (!db.executeUpdateWithParams(finalSql, copyParm)) {
                    throw new IllegalStateException("Could not insert into " + tablename);
                }

                // league processing
                if (tablename.equals("game")  ||  tablename.equals("team")  ||  tablename.equals("player")) {
                    // Links the newly inserted row to every active league and to the league with
                    // guid 'ALL'; skipped existing rows never reach this, so they get no new
                    // links.
                    pkAtt = rec.getAttributeNode(primarykeycolumn).getNodeValue();
                    sql = "INSERT INTO " + tablename + "_league (" + tablename + "_guid, league_guid)" +
                            " SELECT ?, guid FROM league WHERE (active = 1  OR  guid = 'ALL')";
                    db.executeUpdateWithParams(sql, new String[] {pkAtt});
                }
			}
			db.setTransactionSuccessful();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// Printed and rethrown; the finally block still ends the transaction.
			throw ex;
		}
		finally {
			db.endTransaction();
		}
	}
	
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Stores each xrefs pair whose two guids differ as a row of xref, in one transaction, skipping
	 * remote guids already present.
	 */
	protected void doWriteXrefs() {
		Database db;
		db = new Database();
		db.beginTransaction();
		try {
			for (String remoteguid : xrefs.keySet()) {
				// Only add reference if it is different
				String localguid = xrefs.get(remoteguid);
				if (remoteguid.equals(localguid)) {
				    continue;
                }

                String sql = "SELECT * FROM xref WHERE remote_guid = ?";
                HashMap<String, Object> oldrec;
                oldrec = db.getRecord(sql, new String[] {remoteguid});
                if (oldrec != null) {
                    String oldRecordPk = Utility.getHashString(oldrec, "remote_guid");
                    if (oldRecordPk.equals(remoteguid)) {
                        continue;
                    }
                }
				sql = "INSERT INTO xref ( local_guid, remote_guid ) VALUES ( ?, ? )";
				if (!db.executeUpdateWithParams(sql, new String[] {localguid, remoteguid})) {
					throw new IllegalStateException("Could not insert into xref");
				}
			}
			db.setTransactionSuccessful();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Writes xrefs, players, teams and team players, then game data only when at least one GAME
	 * element exists; only the first GAME's guids drive the deletes that clear that game's rows
	 * and its two team games before refilling them.
	 */
	public void writeToDatabase() {
		ArrayList<Element> nodes;
        String sql;
        String pkatt;
        String gameguid;

		doWriteXrefs();
		
		nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/PLAYERS/PLAYER");
		doWrite(nodes, "player", "guid", null);

		nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/TEAMS/TEAM");
		doWrite(nodes, "team", "guid", null);

		nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/TEAMS/TEAM/TEAMPLAYER");
		doWrite(nodes, "team_player", "player_guid,team_guid", null);

		nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/GAMES/GAME");
		if ((nodes != null)  &&  (nodes.size() >= 1)) {
			Element node = nodes.get(0);
			// quotes are doubled since these values go into SQL string literals
			pkatt = node.getAttribute("home_game_guid").replace("'", "''");
			String pkatt2 = node.getAttribute("visitor_game_guid").replace("'", "''");
            gameguid = node.getAttribute("guid");
            String sqlGameguid = gameguid.replace("'", "''");
            // Deleting the game row first means the existence check in doWrite, run in the same
            // transaction, no longer finds it, so the row is rewritten.
            sql = "DELETE FROM game WHERE guid = '" + sqlGameguid + "'";
			doWrite(nodes, "game", "guid", sql);

			sql = "DELETE FROM team_game WHERE guid IN ('" + pkatt + "', '" + pkatt2 + "')";
			nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/GAMES/GAME/TEAMGAME");
			// No key column: child rows are always inserted, since the matching rows were deleted
			// just before in the same transaction.
			doWrite(nodes, "team_game", null, sql);

			sql = "DELETE FROM player_game WHERE team_game_guid IN ('" + pkatt + "', '" + pkatt2 + "')";
			nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/GAMES/GAME/TEAMGAME/PLAYERGAME");
			doWrite(nodes, "player_game", null, sql);

			sql = "DELETE FROM game_update_event WHERE game_update_guid IN (SELECT guid FROM game_update WHERE game_guid = '" + sqlGameguid + "')";
			nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/GAMES/GAME/UPDATEEVENTS/UPDATEEVENT");
			doWrite(nodes, "game_update_event", null, sql);

			sql = "DELETE FROM game_update WHERE game_guid = '" + sqlGameguid + "'";
			nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/GAMES/GAME/UPDATES/UPDATE");
			doWrite(nodes, "game_update", null, sql);

            sql = "DELETE FROM stat_summary WHERE game_guid = '" + sqlGameguid + "'";
			nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/GAMES/GAME/STATS/STAT");
			doWrite(nodes, "stat_summary", null, sql);

			sql = "DELETE FROM hit_location WHERE game_guid = '" + sqlGameguid + "'";
			nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/GAMES/GAME/HITLOCATIONS/HITLOCATION");
			doWrite(nodes, "hit_location", null, sql);

			sql = "DELETE FROM game_summary WHERE game_guid = '" + sqlGameguid + "'";
            nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/GAMES/GAME/GAMESUMMARIES/GAMESUMMARY");
            doWrite(nodes, "game_summary", null, sql);

			// Reloads the game just written from the database and hands it to the archiver.
			GameRecord mod = new GameRecord(gameguid);
			mod.loadFromDatabase();
			StatsArchiver archiver = new StatsArchiver();
			archiver.archiveGame(mod, true);
		}
	}

	/**
	 * Replaces att1 and then att2 on each node with its mapped guid when xrefs holds one; if att1
	 * has no mapping, the loop moves to the next node and att2 is left as it is.
	 */
	public void doRemap(ArrayList<Element> nodes, String att1, String att2) {
		String oldguid;
		String newguid;
		
		for (int i = 0; i < nodes.size(); i++) {
			Element node = nodes.get(i);
			if (att1 != null) {
				oldguid = node.getAttribute(att1);
				newguid = xrefs.get(oldguid);
				if (newguid == null) {
					continue;
				}
				node.setAttribute(att1, newguid);
			}
			if (att2 != null) {
				oldguid = node.getAttribute(att2);
				newguid = xrefs.get(oldguid);
				if (newguid == null) {
					continue;
				}
				node.setAttribute(att2, newguid);
			} 
		}
		
	}
	
	/**
	 * Rewrites only references to teams and players, the two element types that processXrefs maps.
	 */
	protected void remapGuids() {
		ArrayList<Element> nodes;
		
		nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/TEAMS/TEAM/TEAMPLAYER");
		doRemap(nodes, "player_guid", "team_guid");
		
		nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/GAMES/GAME/TEAMGAME");
		doRemap(nodes, "team_guid", null);
		
		nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/GAMES/GAME/TEAMGAME/PLAYERGAME");
		doRemap(nodes, "player_guid", null);
		
		nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/GAMES/GAME/STATS/STAT");
		doRemap(nodes, "player_game_guid", null);
		
		nodes = XMLUtility.getRecordsFromXPath(doc, "/DATA/GAMES/GAME/HITLOCATIONS/HITLOCATION");
		doRemap(nodes, "player_guid", null);
	}
	
	/**
	 * Picks the guid each node will use: its own when lookupResult is "new", otherwise its
	 * local_guid attribute. E.g. guid A with lookupResult "xref" and local_guid B maps A to B,
	 * maps the remote_guid of every XREF whose local_guid is A to B, and sets the node's guid to
	 * B.
	 */
	public void doProcess(ArrayList<Element> nodes, String att) {
		String local_guid;
		String remote_guid;
		String xpath;
		String use_guid;
		
		for (int i = 0; i < nodes.size(); i++) {
			Element node = nodes.get(i);
			local_guid = node.getAttribute(att);
			String remoteguid = node.getAttribute(DS_LOOKUPRESULT);
			if (remoteguid.equals(LR_NEW)) {
				use_guid = local_guid;
			}
			else {
				use_guid = node.getAttribute(DS_LOCAL_GUID);
			}
			// The node's own guid is mapped even when unchanged (A to A for new records);
			// doWriteXrefs skips such equal pairs.
			xrefs.put(local_guid, use_guid);
			xpath = "/DATA/XREFS/XREF[@local_guid='" + local_guid + "']";
			ArrayList<Element> matches;
			matches = XMLUtility.getRecordsFromXPath(doc, xpath);
			for (int j = 0; j < matches.size(); j++) {
				Element match = matches.get(j);
				remote_guid = match.getAttribute("remote_guid");
				xrefs.put(remote_guid, use_guid);
			}
			node.setAttribute(att, use_guid);
		}
	}
	
	protected void processXrefs() {
		ArrayList<Element> elems;
		
		// Starts from an empty map so repeated calls keep no mappings from an earlier run.
		xrefs = new HashMap<>();
		elems = XMLUtility.getRecordsFromXPath(doc, "/DATA/TEAMS/TEAM");
		doProcess(elems, "guid");

		elems = XMLUtility.getRecordsFromXPath(doc, "/DATA/PLAYERS/PLAYER");
		doProcess(elems, "guid");
	}

	/**
	 * The order matters: mappings must exist before references are remapped, and remapping must
	 * finish before rows are written.
	 */
	public void doImport() {
		processXrefs();
		remapGuids();
		writeToDatabase();
	}
}
