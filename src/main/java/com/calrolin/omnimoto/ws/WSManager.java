/*
 * Sends every portal request through one private call method. For authenticated calls it reads the
 * stored credential on the caller's thread. It then runs the HTTP exchange on a new thread and
 * posts the outcome to the main looper, where exactly one of the listener's two methods runs.
 * Responses are parsed as a JSON array or object, or turned into a list of Article for the news
 * feed. The static handler is shared by all instances, so createMainHandler must run before any
 * request completes.
 */
package com.calrolin.omnimoto.ws;

import android.content.Context;
import android.os.Handler;

import com.calrolin.omnimoto.MainActivity;
import com.calrolin.omnimoto.models.Article;
import com.calrolin.omnimoto.preferences.PreferencesManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chiamate al portale: l'HTTP gira su un altro thread, la risposta (JSON) torna sul thread principale.
 */
public class WSManager {

	/**
	 * Both callbacks run on the main looper; url is the requested address, so one listener can
	 * tell several pending calls apart.
	 */
	public interface WSManagerListener {
		void onWSResponse(String url, Object response);
		void onWSError(String url, String errorDescription);
	}

	private static final String LOGIN_URL = "https://www.news-portal.example/mobile/login.json";
	private static final String REGISTER_URL = "https://www.moto-portal.example/mobile/register.json";
	private static final String USER_PROFILE_URL = "https://www.news-portal.example/mobile/user-profile.json";
	private static final String USER_SETTINGS_URL = "https://www.news-portal.example/mobile/user-settings.json";
	private static final String NOVITA_URL = "http://www.news-portal.example/mobile/feed/rubriche/novita.json";

	private static Handler mainHandler;

	private Context context;

	public static void createMainHandler(MainActivity activity) {
		mainHandler = new Handler(activity.getMainLooper());
	}

	public WSManager(Context context) {
		this.context = context;
	}

	public void callLink(WSManagerListener listener, String url) {
		call(listener, url, null, false, false);
	}

	public void login(WSManagerListener listener, String username, String password) {
		call(listener, LOGIN_URL, form("username", username, "password", password), false, false);
	}

	public void register(WSManagerListener listener, String username, String email, String password, String sex,
			String provincia, String occupazione, String dataNascita, String name, String surname, String citta) {
		call(listener, REGISTER_URL, form("username", username, "email", email, "password", password, "sex", sex,
				"provincia", provincia, "occupazione", occupazione, "data_nascita", dataNascita, "name", name,
				"surname", surname, "citta", citta), false, false);
	}

	public void getUserProfile(WSManagerListener listener) {
		call(listener, USER_PROFILE_URL, null, true, false);
	}

	public void getUserSettings(WSManagerListener listener) {
		call(listener, USER_SETTINGS_URL, null, true, false);
	}

	public void putUserSettings(WSManagerListener listener, String settings) {
		call(listener, USER_SETTINGS_URL, settings, true, false);
	}

	public void getRubricheNovita(WSManagerListener listener) {
		call(listener, NOVITA_URL, null, false, true);
	}

	/**
	 * Builds a form body from name/value pairs: form("username", "a b", "password", null) gives
	 * "username=a+b&password=". Names are not encoded, null values become empty, and the argument
	 * count must be even.
	 */
	private static String form(String... fields) {
		StringBuilder body = new StringBuilder();
		try {
			for (int i = 0; i < fields.length; i += 2) {
				if (i > 0)
					body.append('&');
				body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
			}
		} catch (Exception e) {}
		return body.toString();
	}

	private void call(final WSManagerListener listener, final String url, final String body, boolean authenticated, final boolean articles) {
		// The credential is read on the calling thread; for calls without authentication username
		// stays null, which skips the credential headers below.
		PreferencesManager prefs = authenticated ? new PreferencesManager(context) : null;
		final String username = authenticated ? prefs.getStringPreference("OmniAutoUsername", "") : null;
		final String salt = authenticated ? prefs.getStringPreference("OmniAutoSalt", "") : null;

		new Thread(new Runnable() {
			@Override
			public void run() {
				Object response = null;
				String error = null;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					if (username != null) {
						connection.setRequestProperty("X-Username", username);
						connection.setRequestProperty("X-Salt", salt);
					}
					if (body != null) {
						connection.setDoOutput(true);
						// A body starting with '[' is sent as JSON (the settings upload), any
						// other as form data; setDoOutput(true) makes HttpURLConnection send a
						// POST.
						connection.setRequestProperty("Content-Type", body.startsWith("[") ? "application/json" : "application/x-www-form-urlencoded");
						OutputStream out = connection.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					int code = connection.getResponseCode();
					// A status of 400 or more skips the body and becomes the error text, such as
					// "401", which callers compare against.
					if (code >= 400) {
						error = String.valueOf(code);
					} else {
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream data = new ByteArrayOutputStream();
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0; )
							data.write(buffer, 0, n);
						in.close();
						String text = data.toString("UTF-8").trim();
						// The first character of the trimmed text picks the parser, so the
						// listener receives either a JSONArray or a JSONObject.
						response = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
						// The feed must be an object holding _links.article; any other shape
						// throws and is reported through onWSError.
						if (articles) {
							JSONArray items = ((JSONObject) response).getJSONObject("_links").getJSONArray("article");
							ArrayList<Article> list = new ArrayList<Article>();
							for (int i = 0; i < items.length(); i++)
								list.add(new Article(items.getJSONObject(i)));
							response = list;
						}
					}
				} catch (Exception e) {
					// String.valueOf turns a null message into "null", so error is never null
					// after a failure and the posted callback always takes the error branch.
					error = String.valueOf(e.getMessage());
				} finally {
					if (connection != null)
						connection.disconnect();
				}

				final Object result = response;
				final String errorDescription = error;
				// A handler that has never been set fails here on the worker thread, and then
				// neither callback runs.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (errorDescription != null)
							listener.onWSError(url, errorDescription);
						else
							listener.onWSResponse(url, result);
					}
				});
			}
		}).start();
	}
}
