/*
 * Shows the versions of one model, or the results of a keyword search, and opens a detail screen
 * for the tapped row. onCreateView adjusts the header buttons, then sends one web request: the
 * model link from the "model_href" argument, or a search request built from the "keywords"
 * argument. onWSResponse tells the two replies apart by comparing the reply URL with modelHref. It
 * parses the reply into versioni or versioniSearch and fills the list through a SimpleAdapter
 * whose rows are bound by setViewValue. onItemClick looks up the tapped entry in whichever of the
 * two lists was filled.
 */
package com.calrolin.omnimoto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Auto;
import com.calrolin.omnimoto.models.Modello;
import com.calrolin.omnimoto.models.Versione;
import com.calrolin.omnimoto.ws.WSManager;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersioniFragment extends CommonFragment implements WSManager.WSManagerListener,AdapterView.OnItemClickListener,SimpleAdapter.ViewBinder {

	
	/**
	 * Assigned only in model mode; onItemClick relies on it staying null in search mode to choose
	 * the search list instead.
	 */
	private ArrayList<Versione>versioni;
	private Modello modello;
		
	private String modelHref;
	private String searchKeywords;
	
	/**
	 * Filled only when a search reply holds at least one result; otherwise it stays null.
	 */
	private ArrayList<Auto> versioniSearch;
	
	private ListView versioniListView;
	private ProgressBar loader;
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_versioni, container, false);
		
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setText("Chiudi");
		
		loader = (ProgressBar) rootView.findViewById(R.id.loader);
		
		FragmentsManager.getInstance().setHeaderTitle("");
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.VISIBLE);
		
		versioniListView = (ListView) rootView.findViewById(R.id.versioni_list);
		
		modelHref = getArguments().getString("model_href");
		String marca = getArguments().getString("marca");
		searchKeywords = getArguments().getString("keywords");
		
		// A "keywords" argument switches the screen to search mode, whatever the other arguments
		// hold.
		if(searchKeywords!=null){
			FragmentsManager.getInstance().setHeaderTitle("Versioni");
			try {
				// The keyword is URL-encoded as UTF-8 so spaces and symbols survive inside the
				// query string.
				new WSManager(getActivity()).callLink(this, "http://www.motoportal.example/mobile/feed/search/car.json?keyword="+URLEncoder.encode(searchKeywords, "UTF-8"));
			} catch (Exception e) {
			}
		}
		else{
			FragmentsManager.getInstance().setHeaderTitle(marca);
			// The model link is requested as is, so its reply can be recognised in onWSResponse by
			// its URL being equal to modelHref.
			new WSManager(getActivity()).callLink(this, modelHref);
		}
			
		 return rootView;
	}
	
	
	private void loadVersioni() {
		// Each row is a map whose keys "name", "info" and "image" line up by index with the three
		// view ids passed to the adapter, so the n-th key fills the n-th view.
		ArrayList<HashMap<String,Object>>modi= new ArrayList<HashMap<String,Object>>();
		versioni = modello.getVersioni();
		for (Versione v: versioni) {
			HashMap<String,Object>mod= new HashMap<String,Object>();
			mod.put("name", v.getTitle());
			mod.put("info",v.getInfo());
			mod.put("image", v.getImg());
			modi.add(mod);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), modi, R.layout.versione_item, new String[]{"name","info","image"}, new int[]{R.id.versione_name,R.id.versione_info,R.id.versione_image});
		adapter.setViewBinder(this);
		versioniListView.setAdapter(adapter);
		versioniListView.setOnItemClickListener(this);
		loader.setVisibility(View.GONE);
	} 	

	private void loadVersioniSearch() {
		ArrayList<HashMap<String,Object>>modi= new ArrayList<HashMap<String,Object>>();
		
		// a search without results leaves versioniSearch unset
		if(versioniSearch!=null){
			for (Auto v: versioniSearch) {
				HashMap<String,Object>mod= new HashMap<String,Object>();
				mod.put("name", v.getName());
				// Appending "" turns the year into a String, so the info text view gets text like
				// the model rows do.
				mod.put("info", v.getAnno()+"");
				mod.put("image", v.getImg());
				modi.add(mod);
			}
		}
		// With no results the adapter gets an empty list, so no rows show, but the loader is still
		// hidden.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), modi, R.layout.versione_item, new String[]{"name","info","image"}, new int[]{R.id.versione_name,R.id.versione_info,R.id.versione_image});
		adapter.setViewBinder(this);
		versioniListView.setAdapter(adapter);
		versioniListView.setOnItemClickListener(this);
		loader.setVisibility(View.GONE);
	} 	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	
		// A null here means the rows came from versioniSearch; positions match because rows were
		// added in list order.
		if(versioni!=null){
			
			Versione versioneClicked= versioni.get(position);
			MotoDetailFragment motoDetail=  new MotoDetailFragment();
			Bundle args = new Bundle();
			args.putString("moto_href", versioneClicked.getHref());
			motoDetail.setArguments(args);	
			FragmentsManager.getInstance().setContentFragment(motoDetail);
		} else{
			Auto v = versioniSearch.get(position);
			MotoDetailFragment motoDetail=  new MotoDetailFragment();
			Bundle args = new Bundle();
			args.putString("moto_href", v.getSelfUrl());
			motoDetail.setArguments(args);	
			FragmentsManager.getInstance().setContentFragment(motoDetail);
		}
	} 	
	
	
	
	@Override
	public void onWSResponse(String url, Object object) {
		// In search mode modelHref can be null; equals then returns false, so the reply takes the
		// search branch.
		if(url.equals(modelHref)){
			modello = new Modello((JSONObject)object);
			loadVersioni();			
		}else{
			// Search hits sit under "versione" then "results"; a missing object or an empty array
			// leaves versioniSearch null and shows an empty list.
			JSONObject versione = ((JSONObject)object).optJSONObject("versione");
			
			if(versione!=null){
				
				JSONArray results = versione.optJSONArray("results");
				if(results!=null && results.length()>0){
					
					versioniSearch= new ArrayList<Auto>();
					
					for (int i = 0; i < results.length(); i++) {
						versioniSearch.add(new Auto(results.optJSONObject(i)));
					}
					
				}
			}
			
			loadVersioniSearch();
			
		}
	}

	@Override
	public void onWSError(String url, String message) {
	
	}



	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean done=false;
		// Text views only get a font here; returning false lets SimpleAdapter then set their text
		// itself.
		if(view instanceof TextView && view.getId()==R.id.versione_name){
			((TextView)view).setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		}
		else if(view instanceof TextView && view.getId()==R.id.versione_info){
			((TextView)view).setTypeface(AppConfiguration.getItalicAppFont(getActivity()));
		}
		// For the image view, textRepresentation is the string form of the "image" value;
		// returning true stops SimpleAdapter from binding it, so ImageLoader alone loads the
		// picture.
		if(view instanceof ImageView){
			ImageLoader.getInstance().displayImage(textRepresentation, (ImageView)view);
			done=true;
		}
		return done;
	}



}
