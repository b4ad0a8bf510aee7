/*
 * Shows a list of driving-school image buttons and opens the selected school's detail list. Each
 * onStart hides the soft keyboard, shows the loader and requests the schools feed through
 * WSManager. onWSResponse parses the "schools" array into SchoolItems, and loadListSchools binds
 * their button images to a new SimpleAdapter. A tap passes that school's href to a new
 * SchoolListFragment, which replaces this one as the content fragment.
 */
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
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.SchoolItem;
import com.calrolin.omnimoto.ws.WSManager;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolFragment extends CommonFragment implements WSManager.WSManagerListener, SimpleAdapter.ViewBinder,
		AdapterView.OnItemClickListener {

	private ListView listSchools;
	private ProgressBar fragmentLoader;
	private ArrayList<SchoolItem> schools;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_school, container, false);
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().setHeaderLogo();
		FragmentsManager.getInstance().getMainActivity().setHeaderImageResource(R.drawable.logo_school);
		listSchools = (ListView) view.findViewById(R.id.school_list);
		fragmentLoader = (ProgressBar) view.findViewById(R.id.loader);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the list's window token, so the list view from onCreateView must already exist.
		imm.hideSoftInputFromWindow(listSchools.getWindowToken(), 0);
		fragmentLoader.setVisibility(View.VISIBLE);
		// The feed is fetched again on every start and the list is rebuilt from the result.
		new WSManager(getActivity()).callLink(this, "http://www.auto-feed.example/mobile/feed/schools.json");
	}

	private void loadListSchools() {
		// The response may arrive after the fragment has left its activity, and the adapter needs
		// a Context.
		if (getActivity() == null) return;
		ArrayList<HashMap<String, Object>> schoolsMaps = new ArrayList<HashMap<String, Object>>();
		for (SchoolItem schoolItem : schools) {
			HashMap<String, Object> schoolMap = new HashMap<String, Object>();
			schoolMap.put("image", schoolItem.getImgButton());
			schoolsMaps.add(schoolMap);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), schoolsMaps, R.layout.view_school_item,
				new String[] { "image" }, new int[] { R.id.school_image });
		adapter.setViewBinder(this);
		listSchools.setOnItemClickListener(SchoolFragment.this);
		listSchools.setAdapter(adapter);
		fragmentLoader.setVisibility(View.GONE);
	}

	@Override
	public void onWSResponse(String url, Object response) {
		// The URL is not checked because the schools feed is the only request this fragment makes.
		JSONObject schoolObj = (JSONObject) response;
		JSONArray schoolsArr = schoolObj.optJSONArray("schools");
		schools = new ArrayList<SchoolItem>();
		for (int i = 0; i < schoolsArr.length(); i++) {
			schools.add(new SchoolItem(schoolsArr.optJSONObject(i)));
		}
		loadListSchools();
	}

	@Override
	public void onWSError(String url, String errorDescription) {
		// On failure only the loader is hidden; the list keeps whatever adapter it had.
		fragmentLoader.setVisibility(View.GONE);
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		if (view instanceof ImageView) {
			// SimpleAdapter passes the "image" value as text, and ImageLoader loads it into the
			// row. Returning true skips SimpleAdapter's own image binding.
			ImageLoader.getInstance().displayImage(textRepresentation, (ImageView) view);
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows map one to one to schools with no header row, so the position is the list index.
		SchoolItem school = schools.get(position);
		SchoolListFragment fragment = new SchoolListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("href", school.getHref());
		fragment.setArguments(bundle);
		FragmentsManager.getInstance().setContentFragment(fragment);
	}
}
