/*
 * Stand-in for the portal's web server, which cannot be had. Every host the app names
 * (www.news-portal.example, www.feeds.example, ...) is this one portal: the app reaches it through
 * the JVM's proxy settings (http.proxyHost/http.proxyPort), so only the path and the query count.
 * The account calls come over https: a CONNECT to the https proxy port (https.proxyHost/https.proxyPort)
 * gets a tunnel to this portal's TLS side, whose certificate (made with the JDK's keytool) names the hosts
 * the app calls that way; tls() also trusts it, for the app's side. Credentials sent in clear are refused.
 * Every answer is computed from the content in stubs/data (system property portal.data to move it):
 * lists with pages and the marche[] brand filter, search, lookups by href, placeholder images,
 * and the accounts, which live in memory from the seeded users on.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {

	/** The host put in every href the portal hands out; any host leads back here through the proxy. */
	static final String BASE = "http://www.news-portal.example";
	static final int PAGE_SIZE = 4;
	private static final Pattern ITEM = Pattern.compile("/mobile/feed/(article|rubriche|marca|modello|moto|gallery|video|school)/([\\w-]+)\\.json");
	/** Keys of a moto in the data that are references, not fields of the answer. */
	private static final List<String> MOTO_REFS = List.of("model", "info", "articles", "galleries");
	private static final List<String> ACCOUNT = List.of("/mobile/register.json", "/mobile/login.json", "/mobile/user-profile.json", "/mobile/user-settings.json");
	private static final String TLS_HOSTS = "dns:www.news-portal.example,dns:www.moto-portal.example";
	private static final List<String> SIGNUP_FIELDS = List.of("username", "email", "password", "sex", "provincia", "occupazione", "data_nascita", "name", "surname", "citta");

	private interface Item {
		JSONObject of(JSONObject data) throws JSONException;
	}

	private static SSLContext tls;

	private final HttpServer server;
	private final HttpsServer secure;
	private final ServerSocket tunnel;
	private final ExecutorService executor;
	private final JSONObject site;
	/** The content by kind (the path segment of its href), each by slug or id, in the data's order (newest first). */
	private final Map<String, Map<String, JSONObject>> content = new LinkedHashMap<>();
	private final Map<String, JSONObject> users = new LinkedHashMap<>();

	private PortalServer(int port, int tlsPort) throws IOException, JSONException {
		Path dir = Paths.get(System.getProperty("portal.data", "stubs/data"));
		JSONObject listino = read(dir, "listino.json"), news = read(dir, "articles.json"), media = read(dir, "media.json");
		site = read(dir, "portal.json");
		index("marca", listino.optJSONArray("brands"), "slug");
		index("modello", listino.optJSONArray("models"), "slug");
		index("moto", listino.optJSONArray("motos"), "slug");
		index("rubriche", news.optJSONArray("rubriche"), "slug");
		index("article", news.optJSONArray("articles"), "id");
		index("gallery", media.optJSONArray("galleries"), "id");
		index("video", media.optJSONArray("videos"), "id");
		index("school", read(dir, "schools.json").optJSONArray("schools"), "slug");
		JSONArray seed = site.optJSONArray("users");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject user = new JSONObject(seed.optJSONObject(i).toString());
			users.put(user.optString("username"), user.put("id", users.size() + 1).put("salt", token()));
		}

		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "portal-stub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secure.setExecutor(executor);
		secure.createContext("/", this::handle);
		secure.start();
		tunnel = new ServerSocket(tlsPort, 0, InetAddress.getByName("127.0.0.1"));
		executor.execute(this::tunnel);
	}

	public static PortalServer start(int port) throws IOException {
		return start(port, 0);
	}

	/** The portal on the given ports, 0 for free ones: port() is the http proxy, tlsPort() the https proxy. */
	public static PortalServer start(int port, int tlsPort) throws IOException {
		try {
			return new PortalServer(port, tlsPort);
		} catch (JSONException e) {
			throw new IOException("bad portal data", e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public int tlsPort() {
		return tunnel.getLocalPort();
	}

	public void stop() {
		server.stop(0);
		secure.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
		executor.shutdownNow();
	}

	/** The portal's key and certificate for TLS_HOSTS, made once with the JDK's keytool; it trusts that certificate too. */
	public static synchronized SSLContext tls() throws IOException {
		if (tls == null)
			try {
				Path store = Files.createTempDirectory("portal").resolve("portal.p12");
				char[] password = "portal".toCharArray();
				Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
						"-keystore", store.toString(), "-storepass", "portal", "-keyalg", "RSA", "-validity", "30", "-dname", "CN=portal",
						"-ext", "SAN=" + TLS_HOSTS).inheritIO().start();
				if (keytool.waitFor() != 0)
					throw new IOException("keytool failed");
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = Files.newInputStream(store)) {
					keys.load(in, password);
				}
				KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				km.init(keys, password);
				TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tm.init(keys);
				tls = SSLContext.getInstance("TLS");
				tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException("no certificate for the portal", e);
			}
		return tls;
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).port());
	}

	// ---- HTTP

	/** The https proxy: each CONNECT, whatever host it names, is answered 200 and tunnelled to the TLS side. */
	private void tunnel() {
		while (!tunnel.isClosed())
			try {
				Socket client = tunnel.accept();
				executor.execute(() -> connect(client));
			} catch (IOException e) {
				// stop() closed it
			}
	}

	private void connect(Socket client) {
		try {
			InputStream in = client.getInputStream();
			for (int last = 0, c; last != 0x0d0a0d0a; last = last << 8 | c) // the CONNECT request, up to its blank line
				if ((c = in.read()) < 0)
					throw new IOException("no request");
			Socket server = new Socket("127.0.0.1", secure.getAddress().getPort());
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			executor.execute(() -> pipe(server, client));
			pipe(client, server);
		} catch (IOException e) {
			try {
				client.close();
			} catch (IOException closed) {
				// gone already
			}
		}
	}

	/** Copies one way until either side ends, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try (from; to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other way closed them
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Object answer;
		try {
			answer = route(ex, ex.getRequestURI().getPath(), params(ex.getRequestURI().getRawQuery()));
		} catch (Exception e) {
			e.printStackTrace();
			answer = 500;
		}
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		if (answer instanceof byte[]) {
			type = "image/png";
			body = (byte[]) answer;
		} else if (answer instanceof String) {
			type = "text/html; charset=utf-8";
			body = ((String) answer).getBytes(StandardCharsets.UTF_8);
		} else {
			if (answer instanceof Integer) {
				status = (Integer) answer;
				answer = "{\"error\":\"HTTP " + status + "\"}";
			}
			body = answer.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The answer: a JSONObject/JSONArray, a String (HTML page), byte[] (PNG) or an Integer (HTTP error status). */
	private Object route(HttpExchange ex, String path, Map<String, List<String>> q) throws Exception {
		if (ACCOUNT.contains(path) && !(ex instanceof HttpsExchange))
			return 403;
		switch (path) {
		case "/mobile/feed/marche.json": {
			JSONArray brands = new JSONArray();
			for (JSONObject b : all("marca"))
				brands.put(brand(b, true));
			return obj("_embedded", obj("marca", brands));
		}
		case "/mobile/feed/home.json":
			return home();
		case "/mobile/feed/notizie.json":
			return obj("_links", obj("article", page(path, q, byBrand(all("article"), q), this::newsItem)));
		case "/mobile/feed/rubriche.json": {
			JSONArray rubriche = new JSONArray();
			for (JSONObject r : all("rubriche"))
				rubriche.put(link("rubriche", r));
			return obj("_links", obj("rubrica", rubriche));
		}
		case "/mobile/feed/search/article.json": {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject a : all("article"))
				if (lower(a.optString("title")).contains(lower(first(q, "keyword"))))
					found.add(a);
			return obj("article", page(path, q, found, this::newsItem));
		}
		case "/mobile/feed/search/car.json":
			return searchCar(lower(first(q, "keyword")));
		case "/mobile/feed/latestgalleries.json":
			return obj("_links", obj("gallery", page(path, q, byBrand(all("gallery"), q), g -> link("gallery", g))));
		case "/mobile/feed/latestvideos.json":
			return obj("_links", obj("video", page(path, q, byBrand(all("video"), q), v -> link("video", v))));
		case "/mobile/feed/schools.json": {
			JSONArray schools = new JSONArray();
			for (JSONObject s : all("school"))
				schools.put(obj("nome", s.optString("nome"), "slug", s.optString("slug"), "img_button", img(s.optString("img_button")),
						"href", href("school", s.optString("slug")), "intro_text", s.optString("intro_text")));
			return obj("schools", schools);
		}
		case "/mobile/feed/jobs.json":
			return obj("user_jobs", site.optJSONObject("jobs"));
		case "/mobile/register.json":
			return register(params(body(ex)));
		case "/mobile/login.json":
			return login(params(body(ex)));
		case "/mobile/user-profile.json":
			return profile(ex.getRequestHeaders().getFirst("X-Username"), ex.getRequestHeaders().getFirst("X-Salt"));
		case "/mobile/user-settings.json":
			return settings(ex.getRequestHeaders().getFirst("X-Username"), ex.getRequestHeaders().getFirst("X-Salt"),
					ex.getRequestMethod().equals("GET") ? null : body(ex));
		case "/sponsor/index.html":
			return sponsorPage();
		}
		Matcher item = ITEM.matcher(path);
		if (item.matches())
			return item(item.group(1), item.group(2), path, q);
		if (path.startsWith("/img/") && path.endsWith(".png"))
			return png(path.substring(5, path.length() - 4));
		return 404;
	}

	/** One item by its href; an unknown one answers {"error": ...} as the app expects. */
	private JSONObject item(String kind, String id, String path, Map<String, List<String>> q) throws JSONException {
		JSONObject data = content.get(kind).get(id);
		if (data == null)
			return obj("error", "Contenuto non trovato");
		switch (kind) {
		case "article":
			return article(data);
		case "rubriche": {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject a : byBrand(all("article"), q))
				if (a.optString("rubrica").equals(id))
					list.add(a);
			JSONObject page = page(path, q, list, this::feedItem);
			return obj("_links", obj("article", page.opt("results"), "article_paging", page.opt("paging")));
		}
		case "marca":
			return brand(data, true);
		case "modello":
			return model(data);
		case "moto":
			return moto(data);
		case "gallery":
			return gallery(data);
		case "video":
			return obj("title", data.optString("title"), "provider", "youtube", "description", data.optString("description"),
					"external_id", data.optString("external_id"), "external_id_playlist", "", "duration", data.optInt("duration"),
					"img_video_thumb", img(data.optString("img") + "-thumb"), "img_video_big", img(data.optString("img")),
					"marca", brand(get("marca", data.optString("marca")), false));
		default: // school
			return school(data);
		}
	}

	// ---- lists

	/** One page ({@code page} query parameter, from 1) as {results, paging: {next: {href}}}; next is left out on the last page. */
	private JSONObject page(String path, Map<String, List<String>> q, List<JSONObject> list, Item item) throws JSONException {
		int page = Math.max(1, Integer.parseInt(first(q, "page").isEmpty() ? "1" : first(q, "page")));
		JSONArray results = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++)
			results.put(item.of(list.get(i)));
		JSONObject paging = new JSONObject();
		if (page * PAGE_SIZE < list.size()) {
			StringBuilder next = new StringBuilder(BASE + path + "?");
			for (Map.Entry<String, List<String>> p : q.entrySet())
				if (!p.getKey().equals("page"))
					for (String value : p.getValue())
						next.append(enc(p.getKey()).replace("%5B%5D", "[]")).append('=').append(enc(value)).append('&');
			paging.put("next", obj("href", next.append("page=").append(page + 1).toString()));
		}
		return obj("results", results, "paging", paging);
	}

	/** The items of the brands asked for with marche[]=slug (any of them), all without the filter. */
	private static List<JSONObject> byBrand(Collection<JSONObject> items, Map<String, List<String>> q) {
		List<String> slugs = q.getOrDefault("marche[]", List.of());
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject item : items)
			if (slugs.isEmpty() || slugs.contains(item.optString("marca")))
				list.add(item);
		return list;
	}

	private JSONObject newsItem(JSONObject a) throws JSONException {
		return link("article", a);
	}

	/** A rubrica's article, as NewsItem and Article (the novità feed) read it. */
	private JSONObject feedItem(JSONObject a) throws JSONException {
		return link("article", a).putOpt("marca", link("marca", get("marca", a.optString("marca"))))
				.putOpt("modello", link("modello", get("modello", a.optString("modello"))));
	}

	private JSONObject searchCar(String keyword) throws JSONException {
		JSONArray results = new JSONArray();
		for (JSONObject m : all("moto")) {
			JSONObject model = get("modello", m.optString("model"));
			String name = get("marca", model.optString("marca")).optString("name") + " " + m.optString("modello");
			if (lower(name).contains(keyword))
				results.put(obj("name", name, "img", img(m.optString("immagine")), "anno", m.optInt("produz_inizio"), "invendita", true,
						"_links", obj("self", obj("href", href("moto", m.optString("slug"))), "modello", arr(link("modello", model)))));
		}
		return obj("versione", obj("results", results));
	}

	private JSONObject home() throws JSONException {
		JSONArray notizie = new JSONArray(), test = new JSONArray();
		for (JSONObject a : all("article")) {
			if (notizie.length() < 3)
				notizie.put(link("article", a).put("img_evidenza_big", img(a.optString("img"))));
			if (test.length() < 3 && a.optString("rubrica").equals("test"))
				test.put(link("article", a).put("img_evidenza_big", img(a.optString("img"))));
		}
		JSONObject gallery = all("gallery").get(0), video = all("video").get(0), school = all("school").get(0);
		JSONObject sponsor = site.optJSONObject("sponsor");
		return obj("notizie", notizie, "test", test,
				"gallery", link("gallery", gallery).put("img_evidenza_big", img(gallery.optJSONArray("photos").optJSONObject(0).optString("img") + "-800")),
				"video", link("video", video).put("img_evidenza_big", img(video.optString("img"))),
				"school", obj("nome", school.optString("nome"), "href", href("school", school.optString("slug")), "img_button", img(school.optString("img_button"))),
				"sponsor", obj("title", sponsor.optString("title"), "href", BASE + "/sponsor/index.html",
						"img", img(sponsor.optString("img")), "icon", img(sponsor.optString("icon"))));
	}

	private String sponsorPage() {
		JSONObject sponsor = site.optJSONObject("sponsor");
		return "<html><head><meta charset=\"utf-8\"><title>" + sponsor.optString("title") + "</title></head><body><h1>"
				+ sponsor.optString("title") + "</h1><img src=\"" + img(sponsor.optString("img")) + "\"><p>"
				+ sponsor.optString("text") + "</p></body></html>";
	}

	// ---- items

	private JSONObject article(JSONObject a) throws JSONException {
		String id = a.optString("id");
		JSONArray gallery = new JSONArray(), video = new JSONArray(), correlati = new JSONArray();
		int photos = 0;
		for (String g : ids(a, "galleries")) {
			gallery.put(link("gallery", get("gallery", g)));
			photos += get("gallery", g).optJSONArray("photos").length();
		}
		for (String v : ids(a, "videos"))
			video.put(link("video", get("video", v)).put("duration", get("video", v).optInt("duration")));
		for (String c : ids(a, "correlati")) // a correlato no longer in the data keeps its href, which answers {"error": ...}
			correlati.put(get("article", c) == null ? obj("href", href("article", c))
					: link("article", get("article", c)).put("thumb", img(get("article", c).optString("img") + "-thumb")));
		JSONArray comments = a.optJSONArray("comments");
		return obj("id", a.optInt("id"), "title", a.optString("title"), "subtitle", a.optString("subtitle"),
				"img_evidenza_thumb", img(a.optString("img") + "-thumb"), "img_evidenza_big", img(a.optString("img")),
				"date_time", a.optString("date"), "text", a.optString("text"), "web_url", BASE + "/news/" + id + ".html",
				"nOfPhotos", photos, "nOfVideos", video.length(), "total_comments", comments.length(),
				"_links", obj("self", obj("href", href("article", id)),
						"rubrica", arr(link("rubriche", get("rubriche", a.optString("rubrica")))),
						"marca", arr(link("marca", get("marca", a.optString("marca")))),
						"modello", arr(link("modello", get("modello", a.optString("modello")))),
						"gallery", gallery, "correlati", correlati, "video", video, "comment", comments));
	}

	/** A brand as Brand reads it; the short form (in other items' "marca") has no models and also reads as a link {href, title}. */
	private JSONObject brand(JSONObject b, boolean full) throws JSONException {
		String slug = b.optString("slug");
		JSONObject links = obj("self", obj("href", href("marca", slug)));
		JSONArray models = new JSONArray();
		if (full)
			for (JSONObject m : all("modello"))
				if (m.optString("marca").equals(slug))
					models.put(obj("title", m.optString("name"), "immagine", img(m.optString("img")), "href", href("modello", m.optString("slug"))));
		if (models.length() > 0)
			links.put("modello", models);
		return obj("id", b.optInt("id"), "name", b.optString("name"), "slug", slug, "logo", img(b.optString("logo")),
				"title", full ? null : b.optString("name"), "href", full ? null : href("marca", slug), "_links", links);
	}

	/**
	 * A model as Modello reads it (name, segmento, img, its versions). ListinoDetailFragment opens a model's
	 * href as a moto, so the answer also carries the fields and links of the model's first version.
	 */
	private JSONObject model(JSONObject m) throws JSONException {
		JSONArray versions = new JSONArray();
		JSONObject first = null;
		for (JSONObject v : all("moto"))
			if (v.optString("model").equals(m.optString("slug"))) {
				first = first == null ? v : first;
				versions.put(obj("title", v.optString("modello"), "href", href("moto", v.optString("slug")),
						"img", img(v.optString("immagine")), "info", v.optString("info")));
			}
		JSONObject answer = moto(first).put("name", m.optString("name")).put("segmento", m.optString("segmento")).put("img", img(m.optString("img")));
		answer.optJSONObject("_links").put("self", obj("href", href("modello", m.optString("slug")))).put("versione", versions);
		return answer;
	}

	/** A moto as Moto reads it: the data's own fields, its image, brand, articles and galleries. */
	private JSONObject moto(JSONObject m) throws JSONException {
		JSONObject answer = new JSONObject();
		for (Iterator<String> keys = m.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (!MOTO_REFS.contains(key))
				answer.put(key, m.opt(key));
		}
		JSONArray articles = new JSONArray(), galleries = new JSONArray();
		for (String a : ids(m, "articles"))
			articles.put(link("article", get("article", a)));
		for (String g : ids(m, "galleries"))
			galleries.put(link("gallery", get("gallery", g)));
		JSONObject brand = get("marca", get("modello", m.optString("model")).optString("marca"));
		return answer.put("immagine", img(m.optString("immagine"))).put("_links", obj("self", obj("href", href("moto", m.optString("slug"))),
				"marca", arr(brand(brand, false)), "article", articles, "gallery", galleries));
	}

	private JSONObject gallery(JSONObject g) throws JSONException {
		JSONArray photos = new JSONArray(), data = g.optJSONArray("photos");
		for (int i = 0; i < data.length(); i++) {
			String name = data.optJSONObject(i).optString("img");
			photos.put(obj("href", img(name + "-1280"), "title", data.optJSONObject(i).optString("title"), "thumbnail", img(name + "-thumb"),
					"position", i + 1, "dimensions", arr(new JSONObject(), obj("800", img(name + "-800")), obj("1280", img(name + "-1280")))));
		}
		return obj("title", g.optString("title"), "year", g.optString("year"), "marca", brand(get("marca", g.optString("marca")), false),
				"_links", obj("self", obj("href", href("gallery", g.optString("id"))), "photo", photos));
	}

	private JSONObject school(JSONObject s) throws JSONException {
		JSONArray lessons = new JSONArray(), utilities = new JSONArray(), data = s.optJSONArray("lezioni"), utils = s.optJSONArray("utilities");
		for (int i = 0; i < data.length(); i++) {
			JSONObject l = data.optJSONObject(i);
			JSONArray photos = new JSONArray(), foto = l.optJSONArray("foto");
			for (int k = 0; k < foto.length(); k++)
				photos.put(obj("pos", k + 1, "href", img(foto.optJSONObject(k).optString("img")), "description", foto.optJSONObject(k).optString("description")));
			lessons.put(obj("id", i + 1, "pos", i + 1, "slug", l.optString("slug"), "title", l.optString("title"),
					"introtext", l.optString("introtext"), "text", l.optString("text"), "videoyoutube", l.optString("videoyoutube"),
					"img", img(l.optString("img")), "url", BASE + "/school/" + s.optString("slug") + "/" + l.optString("slug") + ".html",
					"galleria", obj("foto", photos)));
		}
		for (int i = 0; i < utils.length(); i++)
			utilities.put(obj("pos", i + 1, "title", utils.optJSONObject(i).optString("title"),
					"text", utils.optJSONObject(i).optString("text"), "img", img(utils.optJSONObject(i).optString("img"))));
		return obj("nome", s.optString("nome"), "slug", s.optString("slug"), "lezioni", lessons, "utilities", obj("utility", utilities));
	}

	/** A 64x48 PNG in a colour made from the image's name (its -thumb/-800/-1280 sizes alike). */
	private static byte[] png(String name) throws IOException {
		int colour = name.replaceAll("-(thumb|800|1280)$", "").hashCode() & 0xffffff;
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 64; x++)
				image.setRGB(x, y, colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- accounts (the credential of a logged-in call comes as the headers X-Username and X-Salt)

	private synchronized Object register(Map<String, List<String>> form) throws JSONException {
		for (JSONObject user : users.values())
			if (user.optString("username").equalsIgnoreCase(first(form, "username")) || user.optString("email").equalsIgnoreCase(first(form, "email")))
				return 500;
		JSONObject user = new JSONObject();
		for (String field : SIGNUP_FIELDS)
			user.put(field, first(form, field));
		users.put(user.optString("username"), user.put("id", users.size() + 1).put("salt", token()));
		return account(user);
	}

	private synchronized Object login(Map<String, List<String>> form) throws JSONException {
		JSONObject user = users.get(first(form, "username"));
		if (user == null || !user.optString("password").equals(first(form, "password")))
			return 401;
		return account(user);
	}

	private synchronized Object profile(String username, String salt) throws JSONException {
		JSONObject user = user(username, salt);
		if (user == null)
			return 401;
		return obj("email", user.optString("email"), "birthday", user.optString("data_nascita"), "location", user.optString("citta"),
				"province", user.optString("provincia"), "firstname", user.optString("name"), "lastname", user.optString("surname"),
				"job", user.optInt("occupazione"));
	}

	/** The stored home settings (a JSON array); a body stores new ones. */
	private synchronized Object settings(String username, String salt, String body) throws JSONException {
		JSONObject user = user(username, salt);
		if (user == null)
			return 401;
		if (body != null)
			user.put("settings", new JSONArray(body));
		return user.has("settings") ? user.get("settings") : 404;
	}

	private JSONObject user(String username, String salt) {
		JSONObject user = username == null ? null : users.get(username);
		return user != null && user.optString("salt").equals(salt) ? user : null;
	}

	private static JSONObject account(JSONObject user) throws JSONException {
		return obj("id", user.optInt("id"), "username", user.optString("username"), "salt", user.optString("salt"));
	}

	// ---- helpers

	private void index(String kind, JSONArray items, String key) {
		Map<String, JSONObject> byKey = new LinkedHashMap<>();
		for (int i = 0; i < items.length(); i++)
			byKey.put(items.optJSONObject(i).optString(key), items.optJSONObject(i));
		content.put(kind, byKey);
	}

	private List<JSONObject> all(String kind) {
		return new ArrayList<>(content.get(kind).values());
	}

	private JSONObject get(String kind, String id) {
		return content.get(kind).get(id);
	}

	/** {href, title} of an item (its title, or name for brands and models), null for none. */
	private static JSONObject link(String kind, JSONObject data) throws JSONException {
		if (data == null)
			return null;
		return obj("href", href(kind, data.has("slug") ? data.optString("slug") : data.optString("id")),
				"title", data.has("title") ? data.optString("title") : data.optString("name"));
	}

	static String href(String kind, String id) {
		return BASE + "/mobile/feed/" + kind + "/" + id + ".json";
	}

	static String img(String name) {
		return BASE + "/img/" + name + ".png";
	}

	/** A JSON object from key, value pairs; null values are left out. */
	private static JSONObject obj(Object... pairs) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2)
			o.putOpt((String) pairs[i], pairs[i + 1]);
		return o;
	}

	/** A JSON array of the values that are not null. */
	private static JSONArray arr(Object... values) {
		JSONArray a = new JSONArray();
		for (Object v : values)
			if (v != null)
				a.put(v);
		return a;
	}

	private static List<String> ids(JSONObject data, String key) {
		List<String> ids = new ArrayList<>();
		JSONArray a = data.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			ids.add(a.optString(i));
		return ids;
	}

	private static JSONObject read(Path dir, String file) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(dir.resolve(file)), StandardCharsets.UTF_8));
	}

	private static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Query or form parameters, decoded, in order; a name may come several times (marche[]). */
	private static Map<String, List<String>> params(String raw) {
		Map<String, List<String>> params = new LinkedHashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static String first(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null ? "" : values.get(0);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String lower(String s) {
		return s.toLowerCase(Locale.ROOT);
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
