package com.calrolin.omnimoto.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Link;
import com.calrolin.omnimoto.ws.WSManager;
import com.edimotive.omnimoto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Menu of the sections from the feed; tapping one opens RubricheDetailFragment with that section's
 * title and link.
 */
public class RubricheFragment extends CommonFragment implements SimpleAdapter.ViewBinder, AdapterView.OnItemClickListener, WSManager.WSManagerListener, View.OnClickListener
{
	private ListView menuListView;
	private ArrayList<Link> rubriche;
	private ImageView leftArrow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
		
		TextView menuTitle = (TextView) view.findViewById(R.id.menu_header_title);
		menuTitle.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		menuTitle.setText("Rubriche");
		
		leftArrow = (ImageView) view.findViewById(R.id.left_arrow);
		leftArrow.setOnClickListener(this);
		leftArrow.setVisibility(View.VISIBLE);
		view.findViewById(R.id.left_arrow_text).setVisibility(View.VISIBLE);
		
		menuListView = (ListView) view.findViewById(R.id.main_menu_list);
		
		// Hides any soft keyboard still open when this menu appears.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(menuTitle.getWindowToken(), 0);
		
		new WSManager(getActivity()).callLink(this, "http://www.moto-feed.example/mobile/feed/rubriche.json");
		
		return view;
	}
	
	private void loadItems()
	{
		if(getActivity() == null) return;
		
		ArrayList<Map<String, Object>> menuMaps = new ArrayList<Map<String, Object>>();
		// Row 0 is transparent, row 1 gray, row 2 transparent, and so on.
		int i=0;
		for (Link l :rubriche) {
			Map<String, Object> menuItemMap = new HashMap<String, Object>();
			menuItemMap.put("name", l.getTitle());
			
			// alternate row backgrounds
			if(i%2 != 0)
			{
				menuItemMap.put("color", R.color.menu_gray);
			}
			else
			{
				menuItemMap.put("color", android.R.color.transparent);
			}
			menuMaps.add(menuItemMap);
			i++;
		}
		
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), menuMaps, 
				R.layout.view_rubriche_item, new String[] {"name", "icon", "color"}, 
				new int[] {R.id.menu_item_name, R.id.menu_item_icon, R.id.menu_item_container_layout});
		
		adapter.setViewBinder(this);
		menuListView.setAdapter(adapter);
		menuListView.setOnItemClickListener(this);
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation)
	{
		if(view instanceof TextView)
		{
			((TextView)view).setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
			return false;
		}
		else if(view.getId() == R.id.menu_item_container_layout)
		{
			// "color" holds a color resource id, resolved to a color value here.
			view.setBackgroundColor(getResources().getColor((Integer)data));
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Rows are built from rubriche in order, so the position indexes it directly.
		Link rubrica = rubriche.get(position);
		RubricheDetailFragment lastNews = new RubricheDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putString("rubrica_title", rubrica.getTitle());
		arguments.putString("rubrica_href", rubrica.getHref());
		lastNews.setArguments(arguments);
		
		FragmentsManager.getInstance().setContentFragment(lastNews, true);
	}

	@Override
	public void onWSResponse(String url, Object response)
	{
		JSONObject resp = (JSONObject) response;
		JSONObject links = resp.optJSONObject("_links");
		if(links != null)
		{
			JSONArray rubricheArr = links.optJSONArray("rubrica");
			rubriche = new ArrayList<Link>();
			for (int i = 0; i < rubricheArr.length(); i++) {
				JSONObject obj = rubricheArr.optJSONObject(i);
				// Sections titled "test", in any letter case, are dropped before the rows are
				// built.
				if(!obj.optString("title").equalsIgnoreCase("test"))
				{
					rubriche.add(new Link(obj));
				}
			}
		}
		loadItems();
	}

	@Override
	public void onWSError(String url, String errorDescription)
	{
		if(getActivity() == null) return;
		Toast.makeText(getActivity(), "Si è verificato un errore, riprovare.", Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onClick(View v) {
		if(v == leftArrow)
			FragmentsManager.getInstance().setMenuFragment(new MenuFragment());
	}
	
}
