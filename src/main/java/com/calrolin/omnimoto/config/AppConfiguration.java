/*
 * Holds app-wide static configuration: the side-menu entries, the jobs list, the app typefaces and
 * the provinces parsed from a raw JSON resource. Callers read the two static lists directly.
 */
package com.calrolin.omnimoto.config;

import android.content.Context;
import android.graphics.Typeface;

import com.calrolin.omnimoto.models.Job;
import com.calrolin.omnimoto.models.Provincia;
import com.calrolin.omnimoto.objects.MenuItem;
import com.edimotive.omnimoto.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONArray;

public class AppConfiguration {

	/**
	 * Wrapped in an ArrayList so the shared list can be changed at runtime; every entry uses the
	 * same icon drawable.
	 */
	public static ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>(Arrays.asList(
			new MenuItem("Home", R.drawable.menu_icon),
			new MenuItem("News", R.drawable.menu_icon),
			new MenuItem("Listino", R.drawable.menu_icon),
			new MenuItem("Rubriche", R.drawable.menu_icon),
			new MenuItem("Prove", R.drawable.menu_icon),
			new MenuItem("Foto e Video", R.drawable.menu_icon),
			new MenuItem("School", R.drawable.menu_icon),
			new MenuItem("My OmniMoto.it", R.drawable.menu_icon),
			new MenuItem("Account", R.drawable.menu_icon)));

	// occupazioni lette da jobs.json
	public static ArrayList<Job> jobs;

	public static Typeface getDefaultAppFont(Context context) {
		return Typeface.DEFAULT;
	}

	public static Typeface getBoldAppFont(Context context) {
		return Typeface.DEFAULT_BOLD;
	}

	public static Typeface getItalicAppFont(Context context) {
		return Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
	}

	/**
	 * Builds a new list on each call from the raw resource, one Provincia per array element; any
	 * exception returns what was added so far.
	 */
	public static ArrayList<Provincia> getProvince(Context context) {
		ArrayList<Provincia> province = new ArrayList<Provincia>();
		try {
			InputStream in = context.getResources().openRawResource(R.raw.province);
			// The \\A delimiter makes next() return the whole stream as one token; an empty
			// resource makes next() throw, giving an empty list.
			JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			for (int i = 0; i < array.length(); i++)
				province.add(new Provincia(array.getJSONObject(i)));
		} catch (Exception e) {}
		return province;
	}
}
