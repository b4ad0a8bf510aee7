package com.calrolin.omnimoto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Brand;
import com.calrolin.omnimoto.ws.WSManager;
import com.calrolin.omnimoto.ws.WSManager.WSManagerListener;
import com.calrolin.utils.GAUtils;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListinoFragment extends CommonFragment implements
		WSManagerListener, ViewBinder, OnItemClickListener {
	private ProgressBar loader;
	private GridView brandsGridView;
	private TextView selectBrandTitle;
	private ArrayList<Brand> brands;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GAUtils.sendScreen(getActivity(), "/Listino");
		View view = inflater.inflate(R.layout.fragment_listino, container,
				false);
		loader = (ProgressBar) view.findViewById(R.id.loader);
		selectBrandTitle = (TextView) view.findViewById(R.id.select_brand);
		selectBrandTitle.setTypeface(AppConfiguration
				.getDefaultAppFont(getActivity()));
		brandsGridView = (GridView) view.findViewById(R.id.brands_gridview);
		FragmentsManager.getInstance().setHeaderTitle("Listino");
		FragmentsManager.getInstance().getMainActivity().getBrandButton()
				.setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton()
				.setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton()
				.setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getMenuButton()
				.setVisibility(View.VISIBLE);

		new WSManager(getActivity()).callLink(this,
				"http://www.feeds.example/mobile/feed/marche.json");

		return view;
	}

	public void onWSResponse(String url, Object response) {
		try {
			JSONObject respObject = (JSONObject) response;
			JSONObject embed = respObject.optJSONObject("_embedded");
			if (embed != null) {
				JSONArray brandsArray = embed.optJSONArray("marca");

				brands = new ArrayList<Brand>();
				for (int i = 0; i < brandsArray.length(); i++) {
					if (brandsArray.optJSONObject(i) == null)
						continue;
					Brand brand = new Brand(brandsArray.getJSONObject(i));
					if (brand.getModels() != null)
							brands.add(brand);
				}

				loadBrands();
			}
		} catch (JSONException e) {

		}
	}

	private void loadBrands() {
		if (getActivity() != null) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

			for (Brand brand : brands) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("image", brand.getLogo());
				list.add(map);
			}

			SimpleAdapter adapter = new SimpleAdapter(getActivity(), list,
					R.layout.brand_grid_item, new String[] { "image" },
					new int[] { R.id.brand_image });
			adapter.setViewBinder(this);
			brandsGridView.setAdapter(adapter);
			brandsGridView.setOnItemClickListener(this);

			loader.setVisibility(View.GONE);
		}
	}

	public void onWSError(String url, String errorDescription) {
	}

	public boolean setViewValue(View view, Object data,
			String textRepresentation) {
		if ((view instanceof ImageView)) {
			ImageLoader.getInstance().displayImage(textRepresentation,
					(ImageView) view);
			return true;
		} else {
			return false;
		}
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		Brand brand = brands.get(position);
		ListinoDetailFragment frag = new ListinoDetailFragment();
		frag.setBrand(brand);
		FragmentsManager.getInstance().setContentFragment(frag);
	}
}
