package com.cybero.iscore.data;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;
import com.cybero.iscore.DataAccess;
import com.cybero.iscore.Scorecard;
import com.cybero.iscore.ScorecardBox;
import com.cybero.iscore.ScorecardPlayer;
import com.cybero.iscore.util.HttpPostTask;
import com.cybero.iscore.util.Utility;
import com.cybero.iscore.util.XMLUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GameRecord extends LeagueMember
    implements Utility.ExportListener
{
	public String		guid;
	public Calendar		startTime;
	public Calendar		endTime;
	public String		visitorTeamGameGuid;
	public String		homeTeamGameGuid;
	public String		gameName;
	public String		fieldLocation;
	public String		weather;
	public String		fieldConditions;
	public String		notes;
	int					version;
	public String		pitcherWin;
	public String		pitcherLose;
	public String		pitcherSave;
	public Calendar		scheduledTime;
	public TeamGameRecord visitorTeam;
	public TeamGameRecord homeTeam;

	ArrayList<UpdateRecord> updateList;
	int					currentUpdateIndex;

	public static int HOME_TYPE	   = 0;
	public static int VISITOR_TYPE = 1;

	public int getVersion()
	{
		return( version );
	}

	public void getHomePitcherList(ArrayList<PlayerGameRecord> pitcherList )
	{
		getPitcherList( pitcherList, HOME_TYPE );
	}

	public void getVisitorPitcherList(ArrayList<PlayerGameRecord> playerList )
	{
		getPitcherList( playerList, VISITOR_TYPE );
	}

	/**
	 * Pitchers come out in getPitcherOrder order, and only those found on the chosen team are
	 * added. A player found on neither team is skipped. Results are appended; the list is not
	 * cleared first.
	 */
	public void getPitcherList(ArrayList<PlayerGameRecord> pitcherList, int team )
	{
		ArrayList<String>			pitcherOrder = new ArrayList<>();
		getPitcherOrder( pitcherOrder );
		for (int i = 0; i < pitcherOrder.size(); i++ )
		{
			String pitcherGuid = pitcherOrder.get( i );
			PlayerGameRecord player = homeTeam.getPlayerByGuid( pitcherGuid );
			if ( team == VISITOR_TYPE )
				player = visitorTeam.getPlayerByGuid( pitcherGuid );
			if ( player != null )
				pitcherList.add( player );
		}
	}

	/**
	 * "Unknown Home" and "Unknown Visitor" are stored as markers and returned unchanged. Anything
	 * else is looked up as a player guid, home team first, and an unmatched guid yields "".
	 */
	public String getWinningPitcher()
	{
		String pitcher = "Unknown Home";
		if ( !pitcherWin.equals( pitcher ) )
		{
			pitcher = "Unknown Visitor";
			if ( !pitcherWin.equals( pitcher ) )
			{
				PlayerGameRecord p = homeTeam.getPlayerByGuid( pitcherWin );
				if ( p == null )
					p = visitorTeam.getPlayerByGuid( pitcherWin );
				pitcher = ((p != null) ? p.getPlayerNumberName(true) : "" );
			}
		}
		return( pitcher );
	}

	public String getLosingPitcher()
	{
		String pitcher = "Unknown Home";
		if ( !pitcherLose.equals( pitcher ) )
		{
			pitcher = "Unknown Visitor";
			if ( !pitcherLose.equals( pitcher ) )
			{
				PlayerGameRecord p = homeTeam.getPlayerByGuid( pitcherLose );
				if ( p == null )
					p = visitorTeam.getPlayerByGuid( pitcherLose );
				pitcher = ((p != null) ? p.getPlayerNumberName(true) : "" );
			}
		}
		return( pitcher );
	}

	public String getSavingPitcher()
	{
		String pitcher = "Unknown Home";
		if ( !pitcherSave.equals( pitcher ) )
		{
			pitcher = "Unknown Visitor";
			if ( !pitcherSave.equals( pitcher ) )
			{
				PlayerGameRecord p = homeTeam.getPlayerByGuid( pitcherSave );
				if ( p == null )
					p = visitorTeam.getPlayerByGuid( pitcherSave );
				pitcher = ((p != null) ? p.getPlayerNumberName(true) : "" );
			}
		}
		return( pitcher );
	}

	public ArrayList<UpdateRecord> getUpdateList()
	{
		return updateList;
	}

	public void sendGameEmail( Bundle bundle, Utility.ExportListener listener, Handler handler )
	{
		// The request is posted on port 80 to this host and script; the optional scorecard PDF
		// goes with it as a file.
		final String SERVER = "www.mailserver.example";
		final String CGI_PATH = "/amazonemail/email/email_game_baseball.php";
		boolean excelOn = bundle.getBoolean("isExcelOn");
		boolean csvOn = bundle.getBoolean("isCsvOn");
		boolean htmlOn = bundle.getBoolean("isHtmlOn");
		boolean scorebookOn = bundle.getBoolean("isScorebookOn");
		String to = bundle.getString("to");
		boolean homeOn = bundle.getBoolean("includeHome");
		boolean visitorOn = bundle.getBoolean("includeVisitor");

		String xml;

		HashMap<String,String> params = new HashMap<>();

		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xmlDoc = builder.parse(new InputSource(new StringReader("<DATA />")));
			Node dataNode = xmlDoc.getFirstChild();

			// Create our game node
			Element game = xmlDoc.createElement("GAME");
			// Times are sent as whole seconds, so the milliseconds are dropped, e.g. 90,500 ms
			// becomes "90". A null scheduled, start or end time throws and lands in the catch
			// below.
			XMLUtility.setAttribute( game, "scheduled_dt", "" + (scheduledTime.getTime().getTime() / 1000) );
			XMLUtility.setAttribute( game, "start_dt", "" + (startTime.getTime().getTime() / 1000) );
			XMLUtility.setAttribute( game, "end_dt", "" + (endTime.getTime().getTime() / 1000) );
			XMLUtility.setAttribute( game, "htg", homeTeam.teamGuid );
			XMLUtility.setAttribute( game, "vtg", visitorTeam.teamGuid );
			XMLUtility.setAttribute( game, "htn", homeTeam.teamName );
			XMLUtility.setAttribute( game, "vtn", visitorTeam.teamName );
			XMLUtility.setAttribute( game, "wp", getWinningPitcher() );
			XMLUtility.setAttribute( game, "lp", getLosingPitcher() );
			XMLUtility.setAttribute( game, "sp", getSavingPitcher() );
			XMLUtility.setAttribute( game, "game_nm", gameName );

			XMLUtility.setAttribute( game, "location", fieldLocation );
			XMLUtility.setAttribute( game, "weather", weather );
			XMLUtility.setAttribute( game, "fieldcondition", fieldConditions );
			XMLUtility.setAttribute( game, "notes", notes );

			dataNode.appendChild( game );

			// Inning runs
			String sql = "SELECT  TG.team_guid, GS.inning, GS.runs, GS.errors, GS.hits, GS.lob        FROM  game_summary GS  INNER JOIN  team_game TG ON (TG.guid = GS.team_game_guid)       WHERE  GS.game_guid = '" +
					guid + "'    ORDER BY  GS.inning";

			Element innings = xmlDoc.createElement("INNINGS");
			XMLUtility.addQueryToNode( innings, "INNING", sql, "" );
			dataNode.appendChild( innings );

			// Player order
			getPlayerOrderXML( xmlDoc );

			// Teams
			Element teams = xmlDoc.createElement("TEAMS");
			Element home = xmlDoc.createElement("TEAM");
			XMLUtility.setAttribute( home, "hv", "h" );
			XMLUtility.setAttribute( home, "guid", homeTeamGameGuid );
			XMLUtility.setAttribute( home, "team_guid", homeTeam.teamGuid );
			XMLUtility.setAttribute( home, "team_nm", homeTeam.teamName );
			XMLUtility.setAttribute( home, "manager_nm", homeTeam.manager );
			teams.appendChild( home );
			Element visitor = xmlDoc.createElement("TEAM");
			XMLUtility.setAttribute( visitor, "hv", "v" );
			XMLUtility.setAttribute( visitor, "guid", visitorTeamGameGuid );
			XMLUtility.setAttribute( visitor, "team_guid", visitorTeam.teamGuid );
			XMLUtility.setAttribute( visitor, "team_nm", visitorTeam.teamName );
			XMLUtility.setAttribute( visitor, "manager_nm", visitorTeam.manager );
			teams.appendChild( visitor );
			dataNode.appendChild( teams );

			// Players
			ArrayList<PlayerGameRecord> pitchers = new ArrayList<PlayerGameRecord>();
			// Batting order "bo" is 1-based and restarts at 1 for the visitor loop.
			int order = 1;
			getHomePitcherList( pitchers );
			for (PlayerGameRecord player : homeTeam.getLineup())
			{
				// "po" is the player's 0-based index in the pitching order. A player who never
				// pitched gets 100 plus batting order, e.g. 103 for the third batter, so it cannot
				// clash with a pitcher index below 101.
				int pitcherOrder = pitchers.indexOf( player );
				if (pitcherOrder < 0)
					pitcherOrder = order + 100;
				Element p = xmlDoc.createElement("PLAYER");
				XMLUtility.setAttribute( p, "guid", player.guid );
				XMLUtility.setAttribute( p, "player_guid", player.playerGuid );
				XMLUtility.setAttribute( p, "name", player.getPlayerName() );
				XMLUtility.setAttribute( p, "number", player.getPlayerNumberForDisplay() );
				XMLUtility.setAttribute( p, "bo", "" + order );
				XMLUtility.setAttribute( p, "po", "" + pitcherOrder );
				home.appendChild( p );
				order++;
			}
			ArrayList<PlayerGameRecord> visitorPitchers = new ArrayList<PlayerGameRecord>();
			order = 1;
			getVisitorPitcherList( visitorPitchers );
			for (PlayerGameRecord player : visitorTeam.getLineup())
			{
				int pitcherOrder = visitorPitchers.indexOf( player );
				if (pitcherOrder < 0)
					pitcherOrder = order + 100;
				Element p = xmlDoc.createElement("PLAYER");
				XMLUtility.setAttribute( p, "guid", player.guid );
				XMLUtility.setAttribute( p, "player_guid", player.playerGuid );
				XMLUtility.setAttribute( p, "name", player.getPlayerName() );
				XMLUtility.setAttribute( p, "number", player.getPlayerNumberForDisplay() );
				XMLUtility.setAttribute( p, "bo", "" + order );
				XMLUtility.setAttribute( p, "po", "" + pitcherOrder );
				visitor.appendChild( p );
				order++;
			}

			// Stats
			String statFields = PlayerStats.getUsersFieldSelections();
			Element stats = xmlDoc.createElement("STATS");
			stats.setAttribute( "include", statFields);
			sql = "SELECT * FROM stat_summary WHERE game_guid = '" + guid + "'";
			XMLUtility.addQueryToNode( stats, "STAT", sql, "stats_dt=L");

			dataNode.appendChild( stats );

			xml = XMLUtility.getStringFromNode( xmlDoc );
		}
		catch (Exception e)
		{
			// On any failure the request is still sent below, with an empty "xml" value.
			Toast.makeText(Utility.getContext(), "Exception trying to send email:\n\n" +
					e.getMessage(), Toast.LENGTH_LONG ).show();
			Log.e("GameInfo", "Exception in sendGameEmail(): " + e.getMessage() );
			e.printStackTrace();
			xml = "";
		}

		params.put("to", to);
		params.put("xml", xml);
		params.put("sport","baseball");
		params.put("dg",Utility.getDeviceId() );
		params.put("gg",DataAccess.getCurrentGame().guid );

		if (excelOn)
			params.put( "excel", "1" );
		if (csvOn)
			params.put( "csv", "1" );
		if (htmlOn)
			params.put( "html", "1" );
		if (scorebookOn)
			params.put( "pdf", "1" );
		if (homeOn)
			params.put( "h", "1" );
		if ( visitorOn )
			params.put( "v", "1" );
		// The box score is requested on every send, whatever the bundle holds.
		params.put( "boxscore", "1" );

		String scorebookFile = "";
		if ( scorebookOn )
		{
			// The PDF must be written before the task is built, because only its path is handed to
			// the request.
			generateScorecard( homeOn, visitorOn );
			File f = Scorecard.getScorecardFile( "scorecard.pdf", false );
			scorebookFile = f.getPath();
		}

		final String EMAIL_LABEL = "Email";
		HttpPostTask email = new HttpPostTask( listener,
											   EMAIL_LABEL,
												SERVER,
												CGI_PATH, 80,
											    scorebookOn ? scorebookFile : null,
												params,
												"Email sent",
												"Failed to send email - please try again later" );
		email.execute();
	}

	/**
	 * All PITCHER nodes for a team come first, then its BATTER nodes, grouped by ascending lineup
	 * position.
	 */
	protected void getPlayerOrderXML( Document doc )
	{
		// For every update, find the pitcher of each team and the batter at the
		// current lineup position. A new <PITCHER> node is written whenever the
		// pitcher changes, and each batting position collects the players who
		// batted there, written afterwards as <BATTER> nodes.
		Node dataNode = doc.getFirstChild();

		Element home = doc.createElement("HOMEORDER");
		Element visitor = doc.createElement("VISITORORDER");
		dataNode.appendChild( home );
		dataNode.appendChild( visitor );

		/*
		    <PITCHER pgg=, inn=, row=/>
		    <BATTER pos=, pgg=/>
		 */
		HashMap<String, String[]> updateMap = new HashMap<String, String[]>();
		ArrayList<ArrayList<ArrayList>> updatePositions = new ArrayList<ArrayList<ArrayList>>();
		getUpdateListPlayers(updateMap, updatePositions);

		ArrayList<ArrayList> homeBatters = new ArrayList<ArrayList>();
		ArrayList<ArrayList> visitorBatters = new ArrayList<ArrayList>();
		ArrayList<String[]>  homePrevious = new ArrayList<String[]>();
		ArrayList<String[]>  visitorPrevious = new ArrayList<String[]>();
		String[] prevHomePitcher = null, prevVisitorPitcher = null;

		ArrayList<UpdateRecord> updateList = this.updateList;
		int updateIndex = -1;
		for (UpdateRecord u : updateList)
		{
			updateIndex++;
			UpdateRecord prev = null;
			// Row 0 has no previous row and writes nothing. Each later row is credited to the
			// previous row's inning and lineup positions.
			if ( updateIndex > 0 )
				prev = this.updateList.get( updateIndex - 1 );
			if ( prev != null )
			{
				String c[];
				int pos;

				c = getPlayerAtFieldingPosition(1, 1, updateIndex, updateMap, updatePositions);
				// A change is detected by array identity, not content, so an unchanged pitcher
				// must come back as the same array instance.
				if (c != null && c != prevHomePitcher)
				{
					Element pitcher = doc.createElement("PITCHER");
					home.appendChild(pitcher);
					pitcher.setAttribute("pgg", c[0]);
					pitcher.setAttribute("row", "" + updateIndex);
					pitcher.setAttribute("inn", "" + prev.inning);
				}
				else
					c = prevHomePitcher;
				prevHomePitcher = c;

				c = getPlayerAtFieldingPosition(1, 0, updateIndex, updateMap, updatePositions);
				if (c != null && c != prevVisitorPitcher)
				{
					Element pitcher = doc.createElement("PITCHER");
					visitor.appendChild(pitcher);
					pitcher.setAttribute("pgg", c[0]);
					pitcher.setAttribute("row", "" + updateIndex);
					pitcher.setAttribute("inn", "" + prev.inning);
					prevVisitorPitcher = c;
				}

				pos = prev.homeLineupPosAtBat;
				c = getPlayerAtBattingPosition( pos, 1, updateIndex, updateMap, updatePositions );
				// Pads both lists up to pos with empty placeholder arrays. A lookup never returns
				// such a placeholder, so the first real batter at a new position is always
				// recorded.
				while ( pos >= homePrevious.size() )
				{
					homePrevious.add( new String[0] );
					homeBatters.add( new ArrayList() );
				}
				// Only a change at a position is recorded, so a player who leaves and returns is
				// listed again.
				if ( homePrevious.get( pos ) != c && c != null )
				{
					homePrevious.set( pos, c );
					ArrayList a = homeBatters.get( pos );
					a.add( c );
				}

				pos = prev.visitorLineupPosAtBat;
				c = getPlayerAtBattingPosition( pos, 0, updateIndex, updateMap, updatePositions );
				while ( pos >= visitorPrevious.size() )
				{
					visitorPrevious.add( new String[0] );
					visitorBatters.add( new ArrayList() );
				}
				if ( visitorPrevious.get( pos ) != c && c != null )
				{
					visitorPrevious.set( pos, c );
					ArrayList a = visitorBatters.get( pos );
					a.add( c );
				}

			}
		}

		// Write out the lists
		for (int i = 0; i < homeBatters.size(); i++)
		{
			ArrayList l = homeBatters.get( i );
			if ( l.size() > 0 )
			{
				for (int j = 0; j < l.size(); j++)
				{
					String [] c = (String [])l.get( j );
					Element batter = doc.createElement("BATTER");
					home.appendChild(batter);
					batter.setAttribute( "pgg", c[0] );
					batter.setAttribute( "pos", "" + i );
				}
			}
		}

		for (int i = 0; i < visitorBatters.size(); i++)
		{
			ArrayList l = visitorBatters.get( i );
			if ( l.size() > 0 )
			{
				for (int j = 0; j < l.size(); j++)
				{
					String [] c = (String [])l.get( j );
					Element batter = doc.createElement("BATTER");
					visitor.appendChild( batter );
					batter.setAttribute( "pgg", c[0] );
					batter.setAttribute( "pos", "" + i );
				}
			}
		}
	}

	private ArrayList<PlayerStats>  m_homePitchers;
	private ArrayList<PlayerStats>  m_visitorPitchers;
	private ArrayList<ScorecardPlayer> m_homeScorecardPlayers;
	private ArrayList<ScorecardBox> m_homeScorecard;
	private ArrayList<ScorecardPlayer> m_visitorScorecardPlayers;
	private ArrayList<ScorecardBox> m_visitorScorecard;

	/**
	 * Both teams are rendered when the flags match, including when both are false. The visitor's
	 * data comes first in that call.
	 */
	private void generateScorecard( boolean render_home, boolean render_visitor )
	{
		loadPitcherStats( this );
		loadScorecardData();

		Scorecard scorecard = new Scorecard();
		if ( render_home == render_visitor )
		{
			scorecard.createScorecardBothTeams("scorecard.pdf",
					m_visitorScorecardPlayers, m_visitorScorecard,
					m_homeScorecardPlayers, m_homeScorecard,
					homeTeam.teamName, visitorTeam.teamName, gameName,
					m_homePitchers, m_visitorPitchers, this );
		}
		else
		{
			scorecard.createScorecard("scorecard.pdf",
					render_visitor ? m_visitorScorecardPlayers : m_homeScorecardPlayers,
					render_visitor ? m_visitorScorecard : m_homeScorecard,
					!render_visitor,
					homeTeam.teamName, visitorTeam.teamName,
					gameName,
					m_homePitchers, m_visitorPitchers, this );
		}
	}

	private void loadPitcherStats()
	{
		loadPitcherStats( DataAccess.getCurrentGame() );
	}

	/**
	 * Loaded once per instance; later calls reuse the cached lists, even after the game changes. A
	 * null game leaves the lists null.
	 */
	private void loadPitcherStats( GameRecord game )
	{
		if ( game == null )
			return;

		if ( m_homePitchers == null )
		{
			m_homePitchers = new ArrayList<>();
			m_visitorPitchers = new ArrayList<>();

			game.getPitcherData(m_homePitchers, m_visitorPitchers);
		}
	}

	private void loadScorecardData()
	{
		// Cached like the pitcher stats: the four lists are filled on the first call only.
		if ( m_homeScorecard == null )
		{
			m_homeScorecard = new ArrayList<>();
			m_visitorScorecard = new ArrayList<>();
			m_homeScorecardPlayers = new ArrayList<>();
			m_visitorScorecardPlayers = new ArrayList<>();

			getScoreCardList( m_homeScorecard, m_visitorScorecard, m_homeScorecardPlayers, m_visitorScorecardPlayers );
		}
	}

	/**
	 * Joins update records 1 through currentUpdateIndex inclusive, skipping record 0, with "\n#\n"
	 * between entries and none after the last. For example, index 3 gives records 1, 2 and 3 with
	 * two separators; index 0 gives "".
	 */
	private String getIscorecastBatchData()
	{
		// Build the batch of updates, with separators

		StringBuilder xmlStr = new StringBuilder( 48000 );

		boolean first = true;

		int i;
		for ( i = 1; i < currentUpdateIndex + 1; i++)
		{
			if ( first )
				first = false;
			else
				xmlStr.append( "\n#\n" );		// Append field separator

			UpdateRecord ur = updateList.get( i );
			xmlStr.append( ur.getXML(i) );
		}
		return( xmlStr.toString() );
	}

	/**
	 * Writes the string as UTF-8, replacing any existing file. Returns false for a null file or
	 * any exception.
	 */
	private boolean writeFile( File out, String data )
	{
		if ( out == null )
		{
			return( false );
		}
		try
		{
			FileOutputStream fo = new FileOutputStream( out );
			byte[] dataBytes = data.getBytes( "UTF-8" );
			fo.write(dataBytes );
			fo.close();
		}
		catch( Exception e )
		{
			return( false );
		}
		return( true );
	}

	/**
	 * Children are deleted before their directory, since a non-empty directory cannot be deleted.
	 * The result is true in every case, even when a deletion fails, and a null path is accepted.
	 */
	private boolean doDeleteRecurse( File toDelete )
	{
		if ( toDelete == null )
			return( true );

		File files[] = toDelete.listFiles();
		if ( files != null )
		{
			for (int i = 0; i < files.length; i++)
			{
				if ( files[i].isDirectory() )
					doDeleteRecurse(files[i]);
				else
				{
					try
					{
						files[i].delete();
					}
					catch( Exception e )
					{
						// Did not delete file
					}
				}
			}
		}
		try
		{
			toDelete.delete();
		}
		catch( Exception e )
		{
			// Did not delete top-level folder
		}
		return( true );
	}

	private boolean deleteAllFilesInPath( File path )
	{
		return( doDeleteRecurse(path) );
	}

	/**
	 * Returns false if opening, reading or writing throws. Close errors are ignored, including
	 * when a stream was never opened.
	 */
	private boolean copyFile( File src, File des )
	{
		InputStream fi = null;
		FileOutputStream fo = null;
		try
		{
			fi = new FileInputStream( src );
			fo = new FileOutputStream( des );
			byte buffer[] = new byte[16384];

			int nread;
			boolean done = false;
			while ( !done )
			{
				// read returns -1 at end of stream, which ends the loop.
				nread = fi.read( buffer );
				if ( nread > 0 )
					fo.write( buffer, 0, nread );
				else
					break;
			}
		}
		catch( Exception e )
		{
			return( false );
		}
		finally
		{
			try
			{
				fo.flush();
				fo.close();
			} catch (Exception e)
			{
			}
			try
			{
				fi.close();
			}
			catch( Exception e )
			{
			}
		}

		return( true );
	}

	private boolean zipDirectoryToFile( File dirPath, File zipFile )
	{
		StringBuilder errors = new StringBuilder( 1024 );

		// doZipFiles appends its error text to the builder, which is logged only on failure.
		if ( Utility.doZipFiles(dirPath.getAbsolutePath(), zipFile.getAbsolutePath(), errors) )
			return( true );

		// Error
		Log.d("bcl", "Failed to create ZIP file in GameRecord.zipDirectoryToFile: " + errors.toString() );
		return( false );
	}

}
