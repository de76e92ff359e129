/*
 * Builds an XML export of one game and the players, teams and cross-references it touches, and
 * returns it as a string. getGameData starts from an empty DATA root and fills the sections XREFS,
 * PLAYERS, TEAMS and GAMES by passing a SQL query and a child tag name to
 * XMLUtility.addQueryToNode under a parent node. Several queries depend on earlier ones: the
 * element returned for a TEAM or GAME is read back with getAttribute to get the guids for the next
 * nested query, so those calls must keep their order.
 */
package com.cybero.iscore;

import com.cybero.iscore.util.XMLUtility;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DataShareExport {
	
	/**
	 * The guid goes into every query as a quoted literal, which is why quotes are doubled first;
	 * for example ab'c becomes ab''c inside the quotes.
	 */
	public static String getGameData(String game_guid) throws Exception
	{
		// escape quotes so the guid can't break out of the SQL literals
		if (game_guid != null)
			game_guid = game_guid.replace("'", "''");

		// Parsing the literal <DATA /> gives a document whose only node is the DATA element, so
		// getFirstChild on the next line returns that root.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader("<DATA />")));
		
		Node nodeData = document.getFirstChild();
		
		Element nodePlayers = document.createElement("PLAYERS");
		nodeData.appendChild(nodePlayers);
	
		 // XREFS is appended right after PLAYERS, so the root's children come out as PLAYERS,
		 // XREFS, TEAMS, GAMES even though XREFS is filled first.
		 Element nodeXRef = document.createElement("XREFS");
		 nodeData.appendChild(nodeXRef);
		   
		   // get visitor team data
		   String sqlStr = 
				 " SELECT  X.* "
			+"	FROM  game G "
            +" INNER JOIN  player_game PG ON (G.visitor_game_guid = PG.team_game_guid) "
            +" INNER JOIN  xref X ON (PG.player_guid = X.local_guid) "
			+"	WHERE  G.guid = '" + game_guid + "' ";
		   // Matches xref.local_guid against the visitor's players; the next three queries do the
		   // same for home players and then for the visitor and home team guids, all as XREF
		   // children of one node.
		   XMLUtility.addQueryToNode(nodeXRef, "XREF", sqlStr, "");
		    
		   // get home team data		    
		   sqlStr = 
		     " SELECT  X.* "
			+"	FROM  game G "
            +" INNER JOIN  player_game PG ON (G.home_game_guid = PG.team_game_guid) "
            +" INNER JOIN  xref X ON (PG.player_guid = X.local_guid) "
			+"	WHERE  G.guid = '" + game_guid + "' ";
		   XMLUtility.addQueryToNode(nodeXRef, "XREF", sqlStr, "");

		   // get visitor team data
		    sqlStr = 
		      " SELECT  X.* "
			+"	FROM  game G "
            +" INNER JOIN  team_game TG ON (TG.guid = G.visitor_game_guid) "
            +" INNER JOIN  xref X ON (TG.team_guid = X.local_guid) "
			+"	WHERE  G.guid = '" + game_guid + "' ";
		    XMLUtility.addQueryToNode(nodeXRef, "XREF", sqlStr, "");
		    
		    // get home team data		    
		    sqlStr = 
			  " SELECT  X.* "
			+"	FROM  game G "
            +" INNER JOIN  team_game TG ON (TG.guid = G.home_game_guid) "
            +" INNER JOIN  xref X ON (TG.team_guid = X.local_guid) "
			+"	WHERE  G.guid = '" + game_guid + "' ";
		    XMLUtility.addQueryToNode(nodeXRef, "XREF", sqlStr, "");
		    //---------------------------------------------------------------------------
			// Player
			// Get all the players for the game

		    //---------------------------------------------------------------------------
		    
		    // get visitor team data
			sqlStr = 
			" SELECT  P.* "
		   +"	FROM  game G "
           +" INNER JOIN  player_game PG ON (G.visitor_game_guid = PG.team_game_guid) "
           +" INNER JOIN  player P ON (PG.player_guid = P.guid) "
		   +"	WHERE  G.guid = '" + game_guid + "' ";
			
			// Players are reached through player_game, whose team_game_guid ties each player to
			// this game's visitor or home team_game.
			XMLUtility.addQueryToNode(nodePlayers, "PLAYER", sqlStr, "");
			   
		    // get home team data		    
		    sqlStr = 
		  	   " SELECT  P.* "
		  	   +"	FROM  game G "
               +" INNER JOIN  player_game PG ON (G.home_game_guid = PG.team_game_guid) "
               +" INNER JOIN  player P ON (PG.player_guid = P.guid) "
		  	   +"	WHERE  G.guid = '" + game_guid + "' ";
			XMLUtility.addQueryToNode(nodePlayers, "PLAYER", sqlStr, "");

		    //---------------------------------------------------------------------------

		    Element nodeTeams = document.createElement("TEAMS");
		    nodeData.appendChild(nodeTeams);
		    	    //---------------------------------------------------------------------------
		    	    // Visitor team

			Element nodeTeam = XMLUtility.addQueryToNode(nodeTeams, "TEAM", 
				"     SELECT  T.* "
            +" FROM  game G "
            +" INNER JOIN  team_game TG ON (TG.guid = G.visitor_game_guid) "
            +"  LEFT JOIN  team T ON (TG.team_guid = T.guid) "
		+"	WHERE  G.guid = '" + game_guid + "' ", "");

			// getAttribute returns an empty string rather than null when the attribute is absent,
			// so the replace call below still works.
			String teamGuid = nodeTeam.getAttribute("guid");

			// The guid read back from the document is escaped the same way as game_guid before it
			// goes into the team_player query.
			XMLUtility.addQueryToNode(nodeTeam, "TEAMPLAYER", "SELECT * FROM team_player WHERE team_guid = '" + teamGuid.replace("'", "''") + "' ", "");
		    
		    //---------------------------------------------------------------------------
		    // Home team

		    nodeTeam = XMLUtility.addQueryToNode(nodeTeams, "TEAM", 
		    	     "     SELECT  T.* "
					+" FROM  game G "
					+" INNER JOIN  team_game TG ON (TG.guid = G.home_game_guid) "
					+"  LEFT JOIN  team T ON (TG.team_guid = T.guid) "
						+"	WHERE  G.guid = '" + game_guid + "' ", "");

			teamGuid = nodeTeam.getAttribute("guid");
			
			XMLUtility.addQueryToNode(nodeTeam, "TEAMPLAYER", "SELECT * FROM team_player WHERE team_guid = '" + teamGuid.replace("'", "''") + "' ", "");

			
			//---------------------------------------------------------------------------

		    Element nodeGames = document.createElement("GAMES");
		    nodeData.appendChild(nodeGames);
		    
		    // The GAME element parents the team_game, update, stat, hit location and summary
		    // sections added below, and its home_game_guid and visitor_game_guid attributes select
		    // the two TEAMGAME rows.
		    Element theGame = XMLUtility.addQueryToNode(nodeGames, "GAME", 
					"SELECT * FROM game WHERE guid = '" + game_guid + "'", "start_dt=L&end_dt=L&scheduled_dt=L&last_update_dt=L&last_export_dt=L&last_sync_dt=L&");
		    
		    // Home is added before visitor here, the reverse of the earlier sections; each
		    // TEAMGAME element then parents the player_game rows for its own guid.
		    Element thisTeam = XMLUtility.addQueryToNode(theGame, "TEAMGAME", 
					"SELECT * FROM team_game WHERE guid = '" + theGame.getAttribute("home_game_guid") + "'", "");
		    XMLUtility.addQueryToNode(thisTeam, "PLAYERGAME", 
					"SELECT * FROM player_game WHERE team_game_guid = '" + thisTeam.getAttribute("guid") + "'", "");
		    
		    thisTeam = XMLUtility.addQueryToNode(theGame, "TEAMGAME", 
		    "SELECT * FROM team_game WHERE guid = '" + theGame.getAttribute("visitor_game_guid") + "'", "");
		    XMLUtility.addQueryToNode(thisTeam, "PLAYERGAME", 
		    "SELECT * FROM player_game WHERE team_game_guid = '" + thisTeam.getAttribute("guid") + "'", "");
		    
		    Element updTag = document.createElement("UPDATES");
		    theGame.appendChild(updTag);
		    XMLUtility.addQueryToNode(updTag, "UPDATE", "SELECT * FROM game_update WHERE game_guid = '" + game_guid + "'", "update_dt=L");

		    updTag = document.createElement("UPDATEEVENTS");
		    theGame.appendChild(updTag);
		    // Events are tied to the game through their parent game_update row via
		    // game_update_guid.
		    XMLUtility.addQueryToNode(updTag, "UPDATEEVENT", 
				" SELECT  GUE.* "
	            +"	FROM  game_update_event GUE "
	            +" INNER JOIN  game_update GU ON (GU.guid = GUE.game_update_guid) "
							+" WHERE  game_guid = '" + game_guid + "' ", "");

		    updTag = document.createElement("STATS");
		    theGame.appendChild(updTag);
		    XMLUtility.addQueryToNode(updTag, "STAT", "SELECT * FROM stat_summary WHERE game_guid = '" + game_guid + "'", "stats_dt=L", true);

		    updTag = document.createElement("HITLOCATIONS");
		    theGame.appendChild(updTag);
		    XMLUtility.addQueryToNode(updTag, "HITLOCATION", "SELECT * FROM hit_location WHERE game_guid = '" + game_guid + "'", "hit_dt=L");

		    updTag = document.createElement("GAMESUMMARIES");
		    theGame.appendChild(updTag);
		    XMLUtility.addQueryToNode(updTag, "GAMESUMMARY", "SELECT * FROM game_summary WHERE game_guid = '" + game_guid + "'", "stats_dt=L");
		    // Serializes the whole document, root included, into the returned string.
		    return XMLUtility.getStringFromNode(document);

	}
}
