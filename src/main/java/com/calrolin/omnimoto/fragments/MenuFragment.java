/*
 * Builds the side menu list from the configured menu items and routes taps to screens through
 * FragmentsManager. reloadMenu turns each item into a row map with an alternating background color
 * and leaves out the personal-area row for signed-out users. When a sponsor is set, it appends a
 * sponsor row and uses SponsorMenuAdapter. Otherwise a SimpleAdapter binds the rows, with this
 * fragment as its ViewBinder for fonts and row colors.
 */
package com.calrolin.omnimoto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrolin.omnimoto.adapter.SponsorMenuAdapter;
import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Sponsor;
import com.calrolin.omnimoto.objects.MenuItem;
import com.calrolin.omnimoto.preferences.PreferencesManager;
import com.edimotive.omnimoto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MenuFragment extends CommonFragment implements SimpleAdapter.ViewBinder, AdapterView.OnItemClickListener {

	private ListView menuListView;
	private ArrayList<Map<String, Object>> menuMaps;
	private boolean hasSponsor = false;
	private Sponsor sponsor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);

		TextView title = ((TextView) rootView.findViewById(R.id.menu_header_title));
		title.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));

		menuListView = ((ListView) rootView.findViewById(R.id.main_menu_list));
		reloadMenu();

		return rootView;
	}

	/**
	 * Clears and refills menuMaps and sets a new adapter on every call, so it can run again after
	 * sign-in or sponsor changes. menuListView must already be set by onCreateView.
	 */
	public void reloadMenu() {
		if (menuMaps == null)
			menuMaps = new ArrayList<Map<String,Object>>();
		else
			menuMaps.clear();

		Map<String, Object> map;
		// i counts rows actually added, so skipped items keep the alternation intact. For a
		// signed-out user with items A, My OmniMoto.it, B: A is transparent (i=0), the personal
		// row is skipped without incrementing i, and B is gray (i=1).
		int i = 0;

		for (MenuItem item : AppConfiguration.menuItems) {

			map = item.getMap();

			// Alternate row background colors
			if (i % 2 != 0)	map.put("color", R.color.menu_gray);
			else map.put("color", android.R.color.transparent);

			// The personal area entry is only shown to authenticated users
			if (item.getName().equalsIgnoreCase("My OmniMoto.it") && !(new PreferencesManager(getActivity())).isUserAuthenticated()) continue;

			menuMaps.add(map);
			i++;
		}
		
		// The sponsor row continues the same alternation. sponsor must be set before hasSponsor
		// becomes true, because its icon URL and title are read here.
		if (hasSponsor) {

			map = new HashMap<String, Object>();

			map.put("icon", sponsor.getIconImageUrl());
			map.put("name", sponsor.getTitle());

			if (i % 2 != 0)	map.put("color", R.color.menu_gray);
			else map.put("color", android.R.color.transparent);

			menuMaps.add(map);

			SponsorMenuAdapter adapter = new SponsorMenuAdapter(getActivity(), menuMaps);
			menuListView.setAdapter(adapter);

		} else {

			// The keys map by position to the view ids. "color" holds a color resource id, which
			// setViewValue turns into the container's background.
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), menuMaps, R.layout.view_menu_item,
					new String[]{"name", "icon", "color"}, 
					new int[]{R.id.menu_item_name, R.id.menu_item_icon, R.id.menu_item_container_layout} );

			adapter.setViewBinder(this);

			menuListView.setAdapter(adapter);

		}
		
		menuListView.setOnItemClickListener(this);
	}

	/**
	 * Text views get the app font and return false, so SimpleAdapter still sets their text. The
	 * container returns true, so the color id is used only as a background. Other views, such as
	 * the icon, fall to SimpleAdapter's own binding.
	 */
	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {

		if (view instanceof TextView) {
			((TextView)view).setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));

		} else if (view.getId() == R.id.menu_item_container_layout) {
			view.setBackgroundColor(getResources().getColor((Integer)data));
			return true;
		}

		return false;
	}

	/**
	 * Routes by display name, ignoring case. Rubriche replaces the menu panel instead of the
	 * content. Account opens the profile or the login screen depending on sign-in state.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		PreferencesManager prefs = new PreferencesManager(getActivity());

		String menuTitle = (String) menuMaps.get(position).get("name");
		if (menuTitle.equalsIgnoreCase("Account")) {

			if (prefs.isUserAuthenticated()) {
				FragmentsManager.getInstance().setContentFragment(new ProfileFragment(), true);
			} else {
				FragmentsManager.getInstance().setContentFragment(new LoginFragment(), true);
			}

		} else if (menuTitle.equalsIgnoreCase("Home")) {
			FragmentsManager.getInstance().setContentFragment(new HomeFragment(), true);
		} else if (menuTitle.equalsIgnoreCase("news")) {
			FragmentsManager.getInstance().setContentFragment(new NewsFragment(), true);
		} else if (menuTitle.equalsIgnoreCase("Listino")) {
			FragmentsManager.getInstance().setContentFragment(new ListinoFragment(), true);
		} else if (menuTitle.equalsIgnoreCase("Rubriche")) {
			FragmentsManager.getInstance().setMenuFragment(new RubricheFragment());
		} else if (menuTitle.equalsIgnoreCase("Prove")) {
			FragmentsManager.getInstance().setContentFragment(new ProveFragment(), true);
		} else if (menuTitle.equalsIgnoreCase("Foto e Video")) {
			FragmentsManager.getInstance().setContentFragment(new FotoVideoFragment(), true);
		} else if (menuTitle.equalsIgnoreCase("School")) {
			FragmentsManager.getInstance().setContentFragment(new SchoolFragment(), true);
		} else if (menuTitle.equalsIgnoreCase("My OmniMoto.it")) {
			FragmentsManager.getInstance().setContentFragment(new MyOmniautoFragment(), true);
		} else {

			// Any name not matched above is taken as the sponsor row, and its link goes to
			// SponsorFragment as the url argument.
			SponsorFragment frag = new SponsorFragment();

			Bundle args = new Bundle();
			args.putString("url", getSponsor().getHref());

			frag.setArguments(args);

			FragmentsManager.getInstance().setContentFragment(frag);
		}
	}
	
	public boolean getHasSponsor() {
		return hasSponsor;
	}

	/**
	 * Reloads right away so the sponsor row appears or disappears. setSponsor does not reload, so
	 * call it first.
	 */
	public void setHasSponsor(boolean hasSponsor) {
		this.hasSponsor = hasSponsor;
		reloadMenu();
	}

	public Sponsor getSponsor() {
		return sponsor;
	}

	public void setSponsor(Sponsor sponsor) {
		this.sponsor = sponsor;
	}
}
