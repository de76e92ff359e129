/*
 * Stand-in for the app's web servers: every host the app's code names (stubs/hosts), i.e.
 * leagues.scorekeeper.example (login, data sharing), data.scorekeeper.example (backups, lineups, MLB),
 * scorekeeper.example (my2 admin, scorecast delete), dc.gamesync.example (game sync),
 * dc.gamecast.example / data.gamecast.example / gamecast.example (gamecast and its viewer),
 * dc.viewercount.example, data.discovery.example and data.teamfinder.example (discover pages),
 * sites.diamondapp.example (app links), the e-mail hosts (data.scorefeed.example, www.mailserver.example,
 * www.mailhost.example, www.stats-mailer.example, stats-mail.example), data.lineup-host.example,
 * sports-data.example and data.app-backend.example (add-ons: always unpaid), data.card-images.example
 * and the plain link pages (diamondapp.example, scorekeeping.example).
 * A separate program (stubs/server/run.sh): it keeps what devices upload under a data folder and
 * serves it back. JDK only.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Server {

	static Path data;
	static final AtomicInteger counter = new AtomicInteger();
	static final Map<String, Map<String, Long>> viewers = new ConcurrentHashMap<>();
	static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");

	/** One request: scheme, host, path, query + form + multipart fields, and the uploaded file if any. */
	static class Req {
		String scheme, host, path;
		Map<String, String> p = new LinkedHashMap<>();
		String fileName;
		byte[] file;
		String remote;
		String get(String k) { String v = p.get(k); return v == null ? "" : v; }
	}

	/** A reply: status, content type, body. */
	static class Reply {
		int code; String type; byte[] body;
		Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
	}

	static Reply text(String s) { return new Reply(200, "text/plain; charset=ISO-8859-1", s.getBytes(StandardCharsets.ISO_8859_1)); }
	static Reply xml(String s) { return new Reply(200, "text/xml; charset=ISO-8859-1", ascii(s).getBytes(StandardCharsets.ISO_8859_1)); }
	static Reply html(String s) { return new Reply(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8)); }
	static Reply notFound(String s) { return new Reply(404, "text/plain", s.getBytes(StandardCharsets.ISO_8859_1)); }

	public static void main(String[] args) throws Exception {
		data = Paths.get(args[0]);
		Files.createDirectories(data);
		char[] pass = args[2].toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[1])) { ks.load(in, pass); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", Server::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("app servers stand-in listening on 127.0.0.1:80 and :443, data in " + data.toAbsolutePath());
	}

	static void handle(HttpExchange ex) throws IOException {
		Reply r;
		Req q = new Req();
		try {
			q.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
			q.path = ex.getRequestURI().getPath();
			q.scheme = ex instanceof HttpsExchange ? "https" : "http";
			q.remote = ex.getRemoteAddress().getAddress().getHostAddress() + " " + ex.getRequestHeaders().getFirst("User-Agent");
			parseForm(ex.getRequestURI().getRawQuery(), q.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/form-data"))
				parseMultipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), q);
			else if (ct.startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(body, StandardCharsets.ISO_8859_1), q.p);
			r = route(q);
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply(500, "text/plain", ("FAILED: " + e).getBytes(StandardCharsets.ISO_8859_1));
		}
		System.out.println(new Date() + " " + ex.getRequestMethod() + " " + q.host + q.path + " " + q.p.keySet()
				+ (q.file != null ? " file " + q.fileName + " (" + q.file.length + " bytes)" : "") + " -> " + r.code);
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
	}

	static Reply route(Req q) throws Exception {
		switch (q.host + q.path) {
		case "leagues.scorekeeper.example/login.php": return login(q);
		case "leagues.scorekeeper.example/getavailabledata.php": return availableData(q);
		case "leagues.scorekeeper.example/getdata.php": return sharedData(q);
		case "data.discovery.example/discover/game.php": return discoverGame(q);
		case "data.teamfinder.example/discover/team.php": return discoverTeam(q);
		case "data.discovery.example/discover/game/HASRESULT.gif":
		case "data.teamfinder.example/discover/team/HASRESULT.gif": return new Reply(200, "image/gif", GIF);
		case "sites.diamondapp.example/legacy/game": return legacyGame(q);
		case "dc.gamesync.example/syncgame.jsp": return syncGame(q);
		case "dc.gamecast.example/publish.jsp": return publish(q);
		case "dc.gamecast.example/updategame.php": return updateGame(q);
		case "scorekeeper.example/my2/games_scorecast_delete.php": return deleteScorecast(q);
		case "scorekeeper.example/my2/index.php": return devicePage(q.get("c"));
		case "gamecast.example/": return gamecastHome(q);
		case "data.gamecast.example/cast/baseball/scorecast.html": return viewer(q);
		case "dc.viewercount.example/getviewercount.jsp": return viewerCount(q);
		case "data.gamecast.example/emailLinks.php":
		case "data.scorefeed.example/emailLinks.php":
		case "www.mailserver.example/amazonemail/email/email_game_baseball.php":
		case "www.mailhost.example/amazonemail/email/email_game_baseball.php":
		case "www.stats-mailer.example/amazonemail/email/email_playercard.php":
		case "stats-mail.example/amazonemail/email/email_stats.php": return email(q);
		case "data.lineup-host.example/public_lineup_upload.php": return lineupUpload(q);
		case "data.scorekeeper.example/public_lineup_download.php": return lineupDownload(q);
		case "data.scorekeeper.example/mlb/lineup.php": return text("No MLB lineups are kept on this server");
		case "data.scorekeeper.example/upload_db.php": return uploadDb(q);
		case "data.scorekeeper.example/get_db.php": return getDb(q);
		case "sports-data.example/data/getkey.php": return text("NOKEY");
		case "sports-data.example/data/redeemcode.php": return text("FAILED:Invalid activation code");
		case "data.app-backend.example/inapppurchase5.php":
			write(newFolder("purchases").resolve("request.txt"), fields(q));
			return text("RECORDED: purchase request kept, nothing granted");
		case "data.card-images.example/getplayerimages.php": return text("NONE");
		case "scorekeeper.example/baseball/dsfaq.php":
		case "diamondapp.example/baseball/training.php":
		case "sports-data.example/":
		case "scorekeeping.example/":
			return html("<html><body><h3>" + esc(q.host + q.path) + "</h3><p>Information page of the app's servers stand-in.</p></body></html>");
		}
		if (q.host.equals("sports-data.example") && q.path.matches("/data/[^/]+/lastupdate\\.htm"))
			return text("none");
		if (q.host.equals("data.scorekeeper.example") && q.path.matches("/[^/]+/active/[^/]+_team\\.tab"))
			return notFound("No roster data is kept on this server");
		return notFound("Not found: " + q.host + q.path);
	}

	// ---- sign-in and data sharing (leagues.scorekeeper.example) ----

	static String customerId(String deviceId) {
		return deviceId.length() < 10 ? "" : deviceId.substring(0, 7) + deviceId.substring(deviceId.length() - 3);
	}

	/** Remembers a device that uploaded something; only such devices can sign in. */
	static void noteDevice(String deviceId) throws IOException {
		if (safe(deviceId))
			write(Files.createDirectories(data.resolve("devices")).resolve(deviceId), "");
	}

	static synchronized Properties keys() throws IOException { return load(data.resolve("keys.properties")); }

	static Reply login(Req q) throws Exception {
		String c = q.get("c").trim();
		if (c.length() == 10 && q.get("p").length() > 0 && Files.isDirectory(data.resolve("devices"))) {
			try (DirectoryStream<Path> ds = Files.newDirectoryStream(data.resolve("devices"))) {
				for (Path d : ds) {
					String dev = d.getFileName().toString();
					if (customerId(dev).equalsIgnoreCase(c)) {
						synchronized (Server.class) {
							Properties keys = keys();
							if (keys.getProperty(dev) == null) {
								byte[] b = new byte[12];
								new SecureRandom().nextBytes(b);
								keys.setProperty(dev, String.format("%024x", new java.math.BigInteger(1, b)));
								try (OutputStream out = Files.newOutputStream(data.resolve("keys.properties"))) { keys.store(out, "data sharing keys (fs) per device"); }
							}
							return text("SUCCESS:" + dev + ":" + keys.getProperty(dev));
						}
					}
				}
			}
		}
		return text("Login Failed - check your user name and password");
	}

	static boolean signedIn(Req q) throws IOException {
		return q.get("fs").length() > 0 && q.get("fs").equals(keys().getProperty(q.get("dg")));
	}

	/** Stored synced games (folders with a datashare.xml), newest upload first; only device dg's when dg is given. */
	static List<Path> games(String dg) throws IOException {
		List<Path> out = new ArrayList<>();
		Path root = data.resolve("games");
		if (Files.isDirectory(root))
			try (DirectoryStream<Path> ds = Files.newDirectoryStream(root)) {
				for (Path g : ds)
					if (Files.exists(g.resolve("datashare.xml")) && (dg == null || dg.equals(load(g.resolve("upload.properties")).getProperty("dg"))))
						out.add(g);
			}
		out.sort(Comparator.comparingLong((Path g) -> g.resolve("upload.properties").toFile().lastModified()).reversed());
		return out;
	}

	static Reply availableData(Req q) throws Exception {
		write(data.resolve("sharing-" + q.path.substring(1) + ".txt"), q.scheme + "://" + q.host + q.path);
		if (!signedIn(q))
			return text("FAILED: not signed in - sign in again");
		StringBuilder teams = new StringBuilder(), games = new StringBuilder();
		Set<String> seen = new HashSet<>();
		for (Path g : games(q.get("dg"))) {
			Document d = parse(g.resolve("datashare.xml"));
			for (Element t : all(d, "TEAM"))
				if (t.getAttribute("guid").length() >= 3 && seen.add(t.getAttribute("guid")))
					teams.append("<TEAM guid=\"" + esc(t.getAttribute("guid")) + "\" team_nm=\"" + esc(t.getAttribute("team_nm")) + "\"/>");
			Element game = first(d, "GAME");
			if (game == null)
				continue;
			StringBuilder tgs = new StringBuilder();
			String hn = "", vn = "", hg = "", vg = "";
			for (Element tg : all(d, "TEAMGAME")) {
				if (tg.getAttribute("team_guid").length() < 3)
					continue;
				tgs.append("<TEAMGAME team_guid=\"" + esc(tg.getAttribute("team_guid")) + "\"/>");
				if (tg.getAttribute("guid").equals(game.getAttribute("home_game_guid"))) { hn = tg.getAttribute("team_nm"); hg = tg.getAttribute("team_guid"); }
				if (tg.getAttribute("guid").equals(game.getAttribute("visitor_game_guid"))) { vn = tg.getAttribute("team_nm"); vg = tg.getAttribute("team_guid"); }
			}
			games.append("<GAME guid=\"" + esc(game.getAttribute("guid")) + "\" game_nm=\"" + esc(game.getAttribute("game_nm"))
					+ "\" visitor_nm=\"" + esc(vn) + "\" home_nm=\"" + esc(hn) + "\" visitor_team_guid=\"" + esc(vg)
					+ "\" home_team_guid=\"" + esc(hg) + "\">" + tgs + "</GAME>");
		}
		return xml("<ROOT><TEAMS>" + teams + "</TEAMS><GAMES>" + games + "</GAMES></ROOT>");
	}

	/** One shared game (its stored datashare.xml) or one team (a DATA built from the newest game holding it). */
	static Reply sharedData(Req q) throws Exception {
		write(data.resolve("sharing-" + q.path.substring(1) + ".txt"), q.scheme + "://" + q.host + q.path);
		if (!signedIn(q))
			return text("FAILED: not signed in - sign in again");
		String gameGuid = q.get("game_guid"), teamGuid = q.get("team_guid");
		for (Path g : games(q.get("dg"))) {
			if (gameGuid.length() > 0) {
				if (g.getFileName().toString().equals(gameGuid))
					return xml(read(g.resolve("datashare.xml")));
				continue;
			}
			Document d = parse(g.resolve("datashare.xml"));
			Element team = null;
			for (Element t : all(d, "TEAM"))
				if (t.getAttribute("guid").equals(teamGuid))
					team = t;
			if (team == null || teamGuid.length() == 0)
				continue;
			Set<String> guids = new HashSet<>(Collections.singleton(teamGuid));
			for (Element tp : all(team, "TEAMPLAYER"))
				guids.add(tp.getAttribute("player_guid"));
			Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = (Element) out.appendChild(out.createElement("DATA"));
			Element players = (Element) root.appendChild(out.createElement("PLAYERS"));
			for (Element p : all(d, "PLAYER"))
				if (guids.contains(p.getAttribute("guid")))
					players.appendChild(out.importNode(p, true));
			Element xrefs = (Element) root.appendChild(out.createElement("XREFS"));
			for (Element x : all(d, "XREF"))
				if (guids.contains(x.getAttribute("local_guid")))
					xrefs.appendChild(out.importNode(x, true));
			root.appendChild(out.createElement("TEAMS")).appendChild(out.importNode(team, true));
			return xml(serialize(out));
		}
		return text("FAILED: no such shared data");
	}

	// ---- discover pages and app links ----

	static String field(Element e, String attr) {
		return e.getAttribute(attr).replaceAll("[\t\r\n]", " ");
	}

	static void row(StringBuilder sb, String type, Element e, String attrs) {
		if (sb.length() > 0)
			sb.append("\n");
		if (type != null)
			sb.append(type).append("\t");
		String[] names = attrs.split(" ");
		for (int i = 0; i < names.length; i++)
			sb.append(i > 0 ? "\t" : "").append(field(e, names[i]));
	}

	/** The tab/newline rows that DiscoverHelper imports, for one stored game. */
	static String gameRows(Document d) {
		StringBuilder sb = new StringBuilder();
		Element g = first(d, "GAME");
		if (g == null)
			return "";
		row(sb, "G", g, "guid game_nm home_game_guid visitor_game_guid scheduled_dt fielders innings_scheduled location notes settings");
		for (Element e : all(d, "TEAMGAME")) row(sb, "TG", e, "guid team_nm team_guid manager_nm");
		for (Element e : all(d, "TEAM")) row(sb, "T", e, "guid team_nm team_short_nm manager_nm team_color");
		for (Element e : all(d, "PLAYER")) row(sb, "P", e, "guid first_nm last_nm throws bats notes height weight reach settings");
		for (Element e : all(d, "TEAMPLAYER")) row(sb, "TP", e, "guid player_guid team_guid player_number player_position isStarter batting_order");
		for (Element e : all(d, "PLAYERGAME")) row(sb, "PG", e, "guid player_guid team_game_guid player_number player_position isStarter batting_order notes");
		return sb.toString();
	}

	/** The rows DiscoverTeam imports: the team, then its players in batting order. */
	static String teamRows(Document d, Element team) {
		StringBuilder sb = new StringBuilder();
		row(sb, null, team, "guid team_nm team_short_nm manager_nm team_color");
		List<Element> tps = all(team, "TEAMPLAYER");
		tps.sort(Comparator.comparingInt((Element tp) -> { try { return Integer.parseInt(tp.getAttribute("batting_order")); } catch (Exception e) { return 99; } }));
		for (Element tp : tps)
			for (Element p : all(d, "PLAYER"))
				if (p.getAttribute("guid").equals(tp.getAttribute("player_guid"))) {
					sb.append("\n").append(field(p, "guid")).append("\t").append(field(tp, "guid")).append("\t");
					sb.append(field(p, "first_nm") + "\t" + field(p, "last_nm") + "\t" + field(tp, "player_number") + "\t" + field(tp, "player_position")
							+ "\t" + field(p, "bats") + "\t" + field(p, "throws") + "\t" + field(tp, "isStarter") + "\t" + field(p, "notes"));
				}
		return sb.toString();
	}

	static String discoverPage(String title, String list, String chosen, String rows, String result) {
		return "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body>"
				+ "<h3>" + title + "</h3>" + (list.length() == 0 ? "<p>Nothing has been shared yet.</p>" : "<ul>" + list + "</ul>")
				+ (chosen == null ? "" : "<p>Chosen: <b>" + esc(chosen) + "</b> - tap Import to copy it to this device.</p>"
						+ "<img src=\"" + result + "\" width=\"1\" height=\"1\" alt=\"\">")
				+ "<script>function getResult() { return " + js(rows) + "; }</script></body></html>";
	}

	static Reply discoverGame(Req q) throws Exception {
		StringBuilder list = new StringBuilder();
		String chosen = null, rows = "", guid = "";
		for (Path g : games(null)) {
			Document d = parse(g.resolve("datashare.xml"));
			Element game = first(d, "GAME");
			if (game == null)
				continue;
			String name = game.getAttribute("game_nm");
			list.append("<li><a href=\"game.php?g=" + esc(game.getAttribute("guid")) + "&amp;dg=" + esc(q.get("dg")) + "\">" + esc(name) + "</a></li>");
			if (chosen == null && (q.get("g").length() == 0 || q.get("g").equals(game.getAttribute("guid")))) {
				chosen = name; rows = gameRows(d); guid = game.getAttribute("guid");
			}
		}
		return html(discoverPage("Discover a game", list.toString(), chosen, rows, "/discover/game/HASRESULT.gif?g=" + esc(guid)));
	}

	static Reply discoverTeam(Req q) throws Exception {
		StringBuilder list = new StringBuilder();
		Set<String> seen = new HashSet<>();
		String chosen = null, rows = "", guid = "";
		for (Path g : games(null)) {
			Document d = parse(g.resolve("datashare.xml"));
			for (Element t : all(d, "TEAM")) {
				String tg = t.getAttribute("guid");
				if (tg.length() < 2 || !seen.add(tg))
					continue;
				list.append("<li><a href=\"team.php?t=" + esc(tg) + "&amp;dg=" + esc(q.get("dg")) + "\">" + esc(t.getAttribute("team_nm")) + "</a></li>");
				if (chosen == null && (q.get("t").length() == 0 || q.get("t").equals(tg))) {
					chosen = t.getAttribute("team_nm"); rows = teamRows(d, t); guid = tg;
				}
			}
		}
		return html(discoverPage("Discover a team", list.toString(), chosen, rows, "/discover/team/HASRESULT.gif?t=" + esc(guid)));
	}

	/** App link: the rows of one stored game as JSON {"data": ...} (empty data when unknown). */
	static Reply legacyGame(Req q) throws Exception {
		Path g = data.resolve("games").resolve(safe(q.get("guid")) ? q.get("guid") : "-").resolve("datashare.xml");
		return new Reply(200, "application/json", ("{\"data\":" + js(Files.exists(g) ? gameRows(parse(g)) : "") + "}").getBytes(StandardCharsets.ISO_8859_1));
	}

	// ---- game sync and gamecast ----

	static Reply syncGame(Req q) throws Exception {
		String gg = q.get("gg");
		if (!safe(gg) || !safe(q.get("dg")) || q.file == null)
			return text("FAILED: dg, gg and the sync.zip file are required");
		Path dir = data.resolve("games").resolve(gg), tmp = data.resolve("games").resolve(gg + ".new");
		deleteTree(tmp);
		Files.createDirectories(tmp);
		try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(q.file))) {
			for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
				String name = Paths.get(e.getName().replace('\\', '/')).getFileName().toString();
				if (!e.isDirectory() && safe(name))
					Files.write(tmp.resolve(name), zin.readAllBytes());
			}
		}
		if (!Files.exists(tmp.resolve("datashare.xml"))) {
			deleteTree(tmp);
			return text("FAILED: no datashare.xml in the upload");
		}
		parse(tmp.resolve("datashare.xml"));
		Properties info = new Properties();
		info.putAll(q.p);
		info.setProperty("file", q.fileName);
		store(tmp.resolve("upload.properties"), info);
		deleteTree(dir);
		Files.move(tmp, dir);
		noteDevice(q.get("dg"));
		return text("SUCCESS");
	}

	static Path gamecast(String gguid) throws IOException {
		if (!safe(gguid))
			throw new IOException("bad game guid");
		return Files.createDirectories(data.resolve("gamecast").resolve(gguid));
	}

	static TreeMap<Integer, Path> updates(Path dir) throws IOException {
		TreeMap<Integer, Path> m = new TreeMap<>();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "update-*.xml")) {
			for (Path p : ds)
				m.put(Integer.parseInt(p.getFileName().toString().replaceAll("\\D", "")), p);
		}
		return m;
	}

	/** E8: metadata, one update (seq), an undo (drops the updates after seq) or a full batch (seq 1..n). */
	static Reply publish(Req q) throws Exception {
		Path dir = gamecast(q.get("gguid"));
		Properties info = load(dir.resolve("game.properties"));
		info.setProperty("cguid", q.get("cguid"));
		store(dir.resolve("game.properties"), info);
		noteDevice(q.get("cguid"));
		String d = q.get("data");
		if (q.get("type").equals("metadata"))
			write(dir.resolve("metadata.xml"), d);
		else if (q.get("batch").equals("1")) {
			for (Map.Entry<Integer, Path> e : updates(dir).entrySet())
				if (e.getKey() >= 1) Files.delete(e.getValue());
			String[] parts = d.split("\n#\n");
			for (int i = 0; i < parts.length; i++)
				write(dir.resolve(String.format("update-%06d.xml", i + 1)), parts[i]);
		} else {
			int seq = Integer.parseInt(q.get("seq").trim());
			if (d.startsWith("<UNDO")) {
				for (Path p : updates(dir).tailMap(seq, false).values())
					Files.delete(p);
			} else
				write(dir.resolve(String.format("update-%06d.xml", seq)), d);
		}
		return text("SUCCESS");
	}

	static Reply updateGame(Req q) throws Exception {
		Path dir = gamecast(q.get("gguid"));
		Properties info = load(dir.resolve("game.properties"));
		info.setProperty("cguid", q.get("cguid"));
		info.setProperty("gameName", q.get("attrgameName"));
		store(dir.resolve("game.properties"), info);
		return text("SUCCESS");
	}

	static Reply deleteScorecast(Req q) throws Exception {
		Path dir = data.resolve("gamecast").resolve(safe(q.get("gg")) ? q.get("gg") : "-");
		if (!md5(q.get("c") + q.get("gg") + "YOUR_HASH_SALT").equals(q.get("hk")))
			return text("FAILED: bad hash");
		if (!Files.isDirectory(dir) || !q.get("c").equals(load(dir.resolve("game.properties")).getProperty("cguid")))
			return text("FAILED: no scorecast of this device for that game");
		deleteTree(dir);
		return text("SUCCESS");
	}

	static String attr(String xml, String name) {
		Matcher m = Pattern.compile("\\s" + name + "='([^']*)'").matcher(xml);
		return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : "";
	}

	/** E12 viewer: score, inning and count from the newest update; counts who is watching. */
	static Reply viewer(Req q) throws Exception {
		String g = q.get("g");
		Path dir = data.resolve("gamecast").resolve(safe(g) ? g : "-");
		if (!Files.isDirectory(dir))
			return html("<html><body><p>No gamecast for this game.</p></body></html>");
		viewers.computeIfAbsent(g, k -> new ConcurrentHashMap<>()).put(q.remote, System.currentTimeMillis());
		String meta = Files.exists(dir.resolve("metadata.xml")) ? read(dir.resolve("metadata.xml")) : "";
		TreeMap<Integer, Path> ups = updates(dir);
		String[] st = ups.isEmpty() ? new String[0] : attr(read(ups.lastEntry().getValue()), "status").split(",");
		String name = attr(meta, "gn").length() > 0 ? attr(meta, "gn") : load(dir.resolve("game.properties")).getProperty("gameName", "Game");
		StringBuilder sb = new StringBuilder("<html><head><meta http-equiv=\"refresh\" content=\"30\"><title>" + esc(name) + "</title></head><body>");
		sb.append("<h3>" + esc(name) + "</h3><table border=\"1\"><tr><td>" + esc(attr(meta, "vtn")) + "</td><td>" + (st.length > 6 ? st[6] : "0")
				+ "</td></tr><tr><td>" + esc(attr(meta, "htn")) + "</td><td>" + (st.length > 5 ? st[5] : "0") + "</td></tr></table>");
		if (st.length > 4)
			sb.append("<p>" + ("1".equals(st[4]) ? "Top" : "Bottom") + " of inning " + st[3] + " - balls " + st[0] + ", strikes " + st[1] + ", outs " + st[2] + "</p>");
		sb.append("<p>" + ups.size() + " updates received.</p></body></html>");
		return html(sb.toString());
	}

	static Reply viewerCount(Req q) {
		Map<String, Long> m = viewers.getOrDefault(q.get("gg"), Collections.emptyMap());
		long now = System.currentTimeMillis();
		long watching = m.values().stream().filter(t -> now - t < 5 * 60 * 1000).count();
		return text(watching + "," + m.size());
	}

	/** Home page of the gamecast host: the gamecasts of the device with the Customer ID c. */
	static Reply gamecastHome(Req q) throws Exception {
		if (Files.isDirectory(data.resolve("devices")))
			try (DirectoryStream<Path> ds = Files.newDirectoryStream(data.resolve("devices"))) {
				for (Path d : ds)
					if (q.get("c").length() == 10 && customerId(d.getFileName().toString()).equalsIgnoreCase(q.get("c")))
						return devicePage(d.getFileName().toString());
			}
		return html("<html><body><form><p>Customer ID: <input name=\"c\"> <input type=\"submit\" value=\"Show games\"></p></form></body></html>");
	}

	/** What a device keeps here: synced games, gamecasts and database backups. */
	static Reply devicePage(String dev) throws Exception {
		StringBuilder sb = new StringBuilder("<html><body><h3>Customer ID " + esc(customerId(dev)) + "</h3><h4>Synced games</h4><ul>");
		for (Path g : games(dev)) {
			Element game = first(parse(g.resolve("datashare.xml")), "GAME");
			sb.append("<li>" + esc(game == null ? g.getFileName().toString() : game.getAttribute("game_nm")) + "</li>");
		}
		sb.append("</ul><h4>Gamecasts</h4><ul>");
		if (Files.isDirectory(data.resolve("gamecast")))
			try (DirectoryStream<Path> ds = Files.newDirectoryStream(data.resolve("gamecast"))) {
				for (Path g : ds) {
					Properties info = load(g.resolve("game.properties"));
					if (dev.equals(info.getProperty("cguid")))
						sb.append("<li><a href=\"http://data.gamecast.example/cast/baseball/scorecast.html?g=" + esc(g.getFileName().toString()) + "&amp;dg=" + esc(dev) + "\">"
								+ esc(info.getProperty("gameName", g.getFileName().toString())) + "</a></li>");
				}
			}
		sb.append("</ul><h4>Database backups</h4><ul>");
		Path b = data.resolve("backups").resolve(safe(dev) ? dev : "-");
		if (Files.isDirectory(b))
			try (DirectoryStream<Path> ds = Files.newDirectoryStream(b, "*.sqlite")) {
				for (Path p : ds)
					sb.append("<li>" + esc(p.getFileName().toString()) + ": " + Files.size(p) + " bytes, " + new Date(p.toFile().lastModified()) + "</li>");
			}
		return html(sb.append("</ul></body></html>").toString());
	}

	// ---- e-mail, lineups, backups ----

	/** Writes the message (fields and attached file) into the outbox instead of sending it. */
	static Reply email(Req q) throws Exception {
		if (q.get("to").trim().length() == 0 && q.get("email").trim().length() == 0)
			return text("FAILED: no recipient");
		Path dir = newFolder("outbox");
		write(dir.resolve("message.txt"), "endpoint: " + q.scheme + "://" + q.host + q.path + "\n" + fields(q));
		if (q.file != null)
			Files.write(dir.resolve(safe(q.fileName) ? q.fileName : "attachment"), q.file);
		return text("SUCCESS");
	}

	static Reply lineupUpload(Req q) throws Exception {
		String x = q.get("xml");
		Matcher m = Pattern.compile("<TEAM\\s[^>]*?\\bguid=\"([^\"]*)\"").matcher(x);
		int n = 0;
		while (m.find())
			if (safe(m.group(1))) {
				write(Files.createDirectories(data.resolve("lineups")).resolve(m.group(1) + ".xml"), x);
				n++;
			}
		if (n == 0)
			return text("FAILED: no team in the lineup");
		noteDevice(q.get("dg"));
		return text("SUCCESS");
	}

	static Reply lineupDownload(Req q) throws Exception {
		Path p = data.resolve("lineups").resolve((safe(q.get("t")) ? q.get("t") : "-") + ".xml");
		return Files.exists(p) ? xml(read(p)) : text("FAILED: no public lineup for this team");
	}

	static Reply uploadDb(Req q) throws Exception {
		String guid = q.get("guid"), bf = q.get("bf").matches("\\d{1,2}") ? q.get("bf") : "0";
		if (!safe(guid) || q.file == null || q.file.length == 0)
			return text("FAILED: no database received");
		Path dir = Files.createDirectories(data.resolve("backups").resolve(guid));
		Files.write(dir.resolve("backup-" + bf + ".sqlite"), q.file);
		write(dir.resolve("backup-" + bf + ".txt"), fields(q));
		noteDevice(guid);
		return text("SUCCESS: database backed up (" + q.file.length + " bytes)");
	}

	/** The newest backup of the device, raw, with its Content-Length. */
	static Reply getDb(Req q) throws Exception {
		Path dir = data.resolve("backups").resolve(safe(q.get("guid")) ? q.get("guid") : "-"), newest = null;
		if (Files.isDirectory(dir))
			try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.sqlite")) {
				for (Path p : ds)
					if (newest == null || p.toFile().lastModified() > newest.toFile().lastModified())
						newest = p;
			}
		return newest == null ? notFound("No backup for this device") : new Reply(200, "application/octet-stream", Files.readAllBytes(newest));
	}

	// ---- helpers ----

	static boolean safe(String name) {
		return name != null && name.matches("[A-Za-z0-9_][A-Za-z0-9._-]{0,99}");
	}

	static String fields(Req q) {
		StringBuilder sb = new StringBuilder("received: " + new Date() + "\n");
		for (Map.Entry<String, String> e : q.p.entrySet())
			sb.append(e.getKey()).append(": ").append(e.getValue()).append("\n");
		if (q.file != null)
			sb.append("file: ").append(q.fileName).append(" (").append(q.file.length).append(" bytes)\n");
		return sb.toString();
	}

	static Path newFolder(String kind) throws IOException {
		return Files.createDirectories(data.resolve(kind).resolve(new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "-" + counter.incrementAndGet()));
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts become fields, the part with a filename is the file. */
	static void parseMultipart(byte[] b, String boundary, Req q) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-'))
				break;
			int next = indexOf(b, delim, start);
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] value = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (file.find()) {
				q.fileName = Paths.get(file.group(1).replace('\\', '/')).getFileName().toString();
				q.file = value;
			} else if (name.find())
				q.p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	static int indexOf(byte[] b, byte[] pat, int from) {
		outer:
		for (int i = from; i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (b[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static Document parse(Path p) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(p.toFile());
	}

	static List<Element> all(Document d, String tag) { return list(d.getElementsByTagName(tag)); }
	static List<Element> all(Element e, String tag) { return list(e.getElementsByTagName(tag)); }
	static Element first(Document d, String tag) { List<Element> l = all(d, tag); return l.isEmpty() ? null : l.get(0); }

	static List<Element> list(NodeList nl) {
		List<Element> out = new ArrayList<>();
		for (int i = 0; i < nl.getLength(); i++)
			out.add((Element) nl.item(i));
		return out;
	}

	static String serialize(Document d) throws Exception {
		StringWriter w = new StringWriter();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(d), new StreamResult(w));
		return w.toString();
	}

	/** XML for replies read as ISO-8859-1 by the app: every non-ASCII character as a character reference. */
	static String ascii(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		s.codePoints().forEach(c -> { if (c < 127) sb.append((char) c); else sb.append("&#").append(c).append(';'); });
		return sb.toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A JavaScript/JSON string literal in plain ASCII. */
	static String js(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c == '\n') sb.append("\\n");
			else if (c == '\t') sb.append("\\t");
			else if (c < 32 || c > 126 || c == '<' || c == '>' || c == '&') sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	static String read(Path p) throws IOException { return new String(Files.readAllBytes(p), StandardCharsets.UTF_8); }
	static void write(Path p, String s) throws IOException { Files.write(p, s.getBytes(StandardCharsets.UTF_8)); }

	static Properties load(Path p) throws IOException {
		Properties props = new Properties();
		if (Files.exists(p))
			try (InputStream in = Files.newInputStream(p)) { props.load(in); }
		return props;
	}

	static void store(Path p, Properties props) throws IOException {
		try (OutputStream out = Files.newOutputStream(p)) { props.store(out, null); }
	}

	static void deleteTree(Path dir) throws IOException {
		if (Files.exists(dir))
			try (java.util.stream.Stream<Path> s = Files.walk(dir)) {
				for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator)
					Files.delete(p);
			}
	}
}
