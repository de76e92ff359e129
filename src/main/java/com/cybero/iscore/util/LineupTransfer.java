package com.cybero.iscore.util;

import com.cybero.iscore.DataAccess;
import com.cybero.iscore.Database;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class LineupTransfer {

	protected static String DS_LOCAL_GUID = "local_guid";
	protected static String DS_LOOKUPRESULT = "lookupResult";
	static String LR_LOCAL = "local";
	static String LR_NEWXREF = "newxref";
	static String LR_XREF = "xref";
	static String LR_NEW = "new";


	protected Document doc = null;
	protected HashMap<String, String> xrefs; // the map from remote guid to local guid

	// This is the only constructor a calling proc needs
	public LineupTransfer(Boolean homeTeam, String icbmXML)
	{
		// Convert the data received into a DOM
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		try {
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
			// the parser does not support these features
		}
		DocumentBuilder builder;
		try {
			builder = dbf.newDocumentBuilder();
			doc = builder.parse(new ByteArrayInputStream(icbmXML.getBytes()));
			addPlayersToTeam(doc, homeTeam);
		} catch (Exception exception) {
			String exceptionText = exception.toString();
			System.out.println(exceptionText);
			throw new IllegalArgumentException(exception);
		}

		xrefs = new HashMap<String, String>();
	}

	// Step1: Mark players as new, local or xref
	//     Remember ALL players need to be mapped to local guids
	//     Players fall into one of three buckets player exists
	//     locally, player is xref'ed locally (new remote guid) or
	//     player does not exist locally
	//     Mark players with a lookup result (lookupResult)
	// now we have a flat list of only players who appear in the lineups
	public void addPlayersToTeam(Document doc, Boolean homeTeam)
	{

		ArrayList<Element> addList = new ArrayList<Element>();
		Database db = new Database();

		// find the team game of the home or visiting team
		Element doc_root = (Element) doc.getFirstChild();

		Element teamEl = null;
		ArrayList<Element> gameArray = XMLUtility.getChildrenByTagName(doc_root, "GAME");
		if (gameArray != null)
		{
			for (int i = 0; i < gameArray.size(); i++)
			{
				Element gameEl = gameArray.get(i);

				// get the home or visiting team guid
				String teamGuid;
				if (homeTeam)
				{
					teamGuid = gameEl.getAttribute("home_game_guid");
				}
				else
				{
					teamGuid = gameEl.getAttribute("visitor_game_guid");
				}


				ArrayList<Element> gameTeams = XMLUtility.getChildrenByTagName(gameEl, "TEAMGAME");
				for (int z = 0; z < gameTeams.size(); z++)
				{
					Element gameTeamEl = gameTeams.get(z);
					String teamGuid2;
					teamGuid2 = gameTeamEl.getAttribute("guid");
					if (teamGuid2.equals(teamGuid))
					{
						teamEl = gameTeamEl;
						break;
					}
				}
				// only the first GAME is used
				break;
			}
		}
		if (teamEl == null)
		{
			throw new IllegalArgumentException("No TEAMGAME matches the selected team");
		}

		// There should be only one PLAYERS element in the import
		ArrayList<Element> playerArray = XMLUtility.getChildrenByTagName(doc_root, "PLAYERS");
		ArrayList<Element> remotePlayers = null;
		for (int i = 0; i < playerArray.size(); i++)
		{
			Element plElement = playerArray.get(i);
			remotePlayers = XMLUtility.getChildrenByTagName(plElement, "PLAYER");
		}

		// For each imported player, decide whether it is local, cross referenced or new
		if (remotePlayers != null)
		{
			for (int i = 0; i < remotePlayers.size(); i++)
			{
				Element playerEl = remotePlayers.get(i);
				String player_guid = playerEl.getAttribute("guid");

				// lookup this player in the team's PLAYERGAME entries to get their number
				ArrayList<Element> playerGames = XMLUtility.getChildrenByTagName(teamEl, "PLAYERGAME");
				Element matchingPlayerGame = null;
				for (int j = 0; j < playerGames.size(); j++)
				{
					Element thisPlayerGame = playerGames.get(j);
					String gamePlayerGuid = thisPlayerGame.getAttribute("player_guid");
					if (gamePlayerGuid.equals(player_guid))
					{
						matchingPlayerGame = playerGames.get(j);
					}
				}

				// Make sure this player was on the roster
				if (matchingPlayerGame != null)
				{

					String player_number="0";
					// set the player number from the record in the matching player game
					if (!player_number.equals("0") || matchingPlayerGame == null)
					{
						// no change
					}
					else
					{
						player_number = matchingPlayerGame.getAttribute("player_number");
					}
					playerEl.setAttribute("tmp_player_number", player_number);

					// Here is where we analyze the player records and place
					// them into the appropriate bucket


					DataAccess dao = DataAccess.getDataAccess();
					if (dao.getPlayerByGuid(player_guid, false) != null)
					{
						playerEl.setAttribute(DS_LOOKUPRESULT, LR_LOCAL);
						playerEl.setAttribute(DS_LOCAL_GUID, player_guid);
					}
					else {
						// check and see if we have an XREF for this ...
						boolean foundXref = false;
						HashMap<String, Object> theXref = db.getRecord("SELECT local_guid FROM xref WHERE remote_guid = ?", new String[]{player_guid});
						// If the record came back non empty, we have a mapped xref
						if (theXref != null && Utility.getHashString(theXref, DS_LOCAL_GUID) != null
								&& Utility.getHashString(theXref, DS_LOCAL_GUID).length() > 0)
						{
							playerEl.setAttribute(DS_LOCAL_GUID, Utility.getHashString(theXref, DS_LOCAL_GUID));
							playerEl.setAttribute(DS_LOOKUPRESULT, LR_XREF);
							foundXref = true;
						}

						if (!foundXref)
						{
							// no local player and no xref: mark as new
							playerEl.setAttribute(DS_LOCAL_GUID, "");
							playerEl.setAttribute(DS_LOOKUPRESULT, LR_NEW);
						}

					}

					if (matchingPlayerGame != null)
					{
						addList.add(matchingPlayerGame);
					}
				} // matching player game was not null

			}
		}

	}




	protected void doWrite(ArrayList<Element> entries, String tableName, String distinctStatement, String preProcessing)
	{
		Database db = new Database();
		try
		{
			boolean xref = tableName.equals("xref");
			db.beginTransaction();
			if (preProcessing != null)
			{
				db.executeUpdate(preProcessing);
			}
			for(int i=0; i<entries.size(); i++)
			{
				Element entry = entries.get(i);

				// Distinct tells us how to maintain uniqueness in the list
				// usually tables are keyed on guid but some tables key on other values
				if (distinctStatement != null)
				{
					ArrayList<String> scanArgs = new ArrayList<String>();
					String scanStatement = "SELECT * FROM " + tableName + " WHERE ";
					String keyField = "";
					String keyValue = "";

					String[] dSplit = distinctStatement.split(",");
					for (int j=0; j < dSplit.length; j++)
					{
						String columnName = dSplit[j];
						String columnValue = entry.getAttribute(columnName);
						if (j == 0)
						{
							keyField = columnName;
							keyValue = columnValue;
						}
						else
						{
							scanStatement += " AND ";
						}
						scanStatement += columnName + " = ?";
						scanArgs.add(columnValue);
					}
					HashMap<String, Object> existingRecord = db.getRecord(scanStatement, scanArgs);
					if (existingRecord != null)
					{
						String scanValue = Utility.getHashString(existingRecord, keyField);
						if (scanValue.equals(keyValue))
						{
							continue;
						}
					}

				}

				// analyze the element and extract the field list for this row
				NamedNodeMap attributes = entry.getAttributes();
				ArrayList<Object> insertArgs = new ArrayList<Object>();
				String columnStatement = "INSERT INTO " + tableName + " ( ";
				String valueStatement = "";
				for (int j=0; j<attributes.getLength(); j++)
				{
					Node attr = attributes.item(j);
					String attrName = attr.getNodeName();
					if (attrName == null)
					{
						continue;
					}
					/* skip all the tmp fields and all lookup result flags */
					if (attrName.length() >= 4 && attrName.substring(0,4).equals("tmp_"))
					{
						continue;
					}
					/* exclude fields which we do not want or we need to handle differently */
					if (attrName.equals("is_deleted")
							|| (attrName.equals(DS_LOCAL_GUID) && !xref)
							|| attrName.equals(DS_LOOKUPRESULT))
					{
						continue;
					}

					// now add the column name and add a placeholder for the
					// argument
					if (valueStatement.length() > 0)
					{
						columnStatement += ", ";
						valueStatement += ", ";
					}
					columnStatement += quoteIdentifier(attrName);

					insertArgs.add(attr.getNodeValue());
					valueStatement += "?";
				}

				columnStatement += " ) VALUES ( ";
				valueStatement += " )";
				columnStatement += valueStatement;
				if (!db.executeUpdateWithParams(columnStatement, insertArgs))
				{
					throw new IllegalStateException("Could not insert into " + tableName);
				}

				/* if we added a game, team or a player also map them to the current league */
				if (tableName.equals("game") || tableName.equals("team") || tableName.equals("player"))
				{
					Attr attr = entry.getAttributeNode(distinctStatement);
					String attrValue = attr.getNodeValue();

					String sqlStr = "INSERT INTO " + tableName + "_league (" + tableName + "_guid, league_guid) " +
							"SELECT ?, guid FROM league WHERE (active = 1  OR  guid = 'ALL')";
					db.executeUpdateWithParams(sqlStr, new String[] {attrValue});
				}
			}

			db.setTransactionSuccessful();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			throw exception;
		}
		finally
		{
			db.endTransaction();
		}
	}

	// quote a column name taken from the imported data as an SQL identifier
	private static String quoteIdentifier(String name)
	{
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	// write xrefs
	protected void doWriteXrefs()
	{
		Database db = new Database();
		db.beginTransaction();
		try
		{
			Set<String> xrefKeys = xrefs.keySet();
			for(String key: xrefKeys)
			{
				String val = xrefs.get(key);
				if (key.equals(val))
				{
					continue; // nothing to write (no mapping)
				}
				// if this xref already exists, no sense doing anything
				HashMap<String, Object> oldRow = db.getRecord("SELECT * FROM xref WHERE remote_guid = ?", new String[] {key});
				if (oldRow != null)
				{
					String oldGuid = Utility.getHashString(oldRow, "remote_guid");
					if (oldGuid.equals(key))
					{
						continue;
					}
				}

				String insertString = "INSERT INTO xref ( local_guid, remote_guid ) VALUES ( ?, ? )";
				if (!db.executeUpdateWithParams(insertString, new String[] {val, key}))
				{
					throw new IllegalStateException("Could not insert into xref");
				}
			}
			db.setTransactionSuccessful();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw exception;
		}
		finally
		{
			db.endTransaction();
		}
	}

	// write to database
	public void writeToDatabase()
	{
		doWriteXrefs();
		doWrite(XMLUtility.getRecordsFromXPath(doc, "/DATA/PLAYERS/PLAYER"), "player", "guid", null);
		doWrite(XMLUtility.getRecordsFromXPath(doc, "/DATA/TEAMS/TEAM/TEAMPLAYER"), "team_player", "player_guid,team_guid", null);

		// only the first GAME is used; its player_game rows are replaced
		ArrayList<Element> gameArray = XMLUtility.getRecordsFromXPath(doc, "/DATA/GAME");
		if (gameArray != null && gameArray.size() >= 1)
		{
			Element gameEl = gameArray.get(0);
			String homeTeamGuid = ((Element)gameEl).getAttribute("home_game_guid");
			String visitingTeamGuid = ((Element)gameEl).getAttribute("visitor_game_guid");

			String archiveCommand = "DELETE FROM player_game WHERE team_game_guid IN ('" + homeTeamGuid.replace("'", "''") + "', '" + visitingTeamGuid.replace("'", "''") + "')";
			doWrite(XMLUtility.getRecordsFromXPath(doc, "/DATA/GAME/TEAMGAME/PLAYERGAME"), "player_game", null, archiveCommand);
		}

	}

	// Now remap all guids to be local from here on out ignore everything with a remote guid
	// (all guids will come from local database and will be be local guids)
	public void doRemap(ArrayList<Element> records, String fieldName, String teamFieldName)
	{
		for(int i=0; i<records.size(); i++)
		{
			Element rec = records.get(i);

			if (fieldName != null)
			{
				String currentVal = rec.getAttribute(fieldName);
				String localVal = xrefs.get(currentVal);

				if (localVal == null)
				{
					continue;
				}
				rec.setAttribute(fieldName, localVal);
			}

			if (teamFieldName != null)
			{
				String currentVal = rec.getAttribute(teamFieldName);
				String localVal = xrefs.get(currentVal);
				// For team records, if there is no mapping leave as is
				if (localVal == null)
				{
					continue;
				}
				rec.setAttribute(teamFieldName, localVal);
			}
		}
	}

	protected void remapGuids()
	{
		doRemap(XMLUtility.getRecordsFromXPath(doc, "/DATA/TEAMS/TEAM/TEAMPLAYER"), "player_guid", "team_guid");
		doRemap(XMLUtility.getRecordsFromXPath(doc, "/DATA/GAME/TEAMGAME/PLAYERGAME"), "player_guid", null);
	}




	public void doProcess(ArrayList<Element> recs, String guidName)
	{
		for(int i=0; i<recs.size(); i++)
		{
			Element rec = recs.get(i);
			// Get the remote guid of the record
			String currentVal = rec.getAttribute(guidName);

			// now get the new guid (this is somewhat convoluted)
			String localVal = "";
			String lookupResult = rec.getAttribute(DS_LOOKUPRESULT);
			if (lookupResult.length() == 0)
			{
				continue; // not on the roster: no lookup result, leave unmapped
			}
			if (lookupResult.equals(LR_NEW))
			{
				// new players keep their own guid
				localVal = currentVal;
			}
			else
			{
				// So there is a guid and this guid was generated directly from a local value
				localVal = rec.getAttribute(DS_LOCAL_GUID);
			}

			// Save this mapping
			xrefs.put(currentVal, localVal);

			// Now get any xrefs we may have for this entity
			String xpath = "/DATA/XREFS/XREF[@local_guid='" + currentVal + "']";
			ArrayList<Element> xrecs = XMLUtility.getRecordsFromXPath(doc, xpath);
			for(int z=0; z<xrecs.size(); z++)
			{
				Element xref = xrecs.get(z);
				String remoteValue = xref.getAttribute("remote_guid");
				xrefs.put(remoteValue, localVal);
			}

			// now finally assign local guid name field to be the local val
			// this will make the insert SAFER for later inserts
			rec.setAttribute(guidName, localVal);

		}
	}


	protected void processXrefs()
	{
		xrefs = new HashMap<String, String>();

		// Process all entitys which could contain xrefs
		doProcess(XMLUtility.getRecordsFromXPath(doc, "/DATA/PLAYERS/PLAYER"), "guid");
	}


	// When finished all player guids should have been mapped to
	// local (existing or newly assigned) guids
	public void doImport()
	{
		processXrefs();
		remapGuids();
		writeToDatabase();
	}
}
