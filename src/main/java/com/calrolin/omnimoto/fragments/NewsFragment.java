/*
 * Shows a paged news feed with an optional brand filter, inside the shared header and menu chrome
 * run by FragmentsManager. The first page is requested when the view is built. onWSResponse parses
 * each page into news, and fillNewsList then turns those items into row maps for the list adapter.
 * Scrolling to the end calls requestNextPage, which appends a null placeholder row and asks for
 * the next page's href. The brand list is fetched after the first news response. Toggling the
 * header brand button shows the filter panel, and closing the panel reloads page one with the
 * chosen brands as query parameters.
 */
package com.calrolin.omnimoto.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolin.omnimoto.adapter.NewsListAdapter;
import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Brand;
import com.calrolin.omnimoto.models.NewsItem;
import com.calrolin.omnimoto.ws.WSManager;
import com.calrolin.utils.GAUtils;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends ListFragment implements WSManager.WSManagerListener, SimpleAdapter.ViewBinder, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	
	/**
	 * Parsed items in feed order, across every page loaded since the last reload.
	 */
	private ArrayList<NewsItem> news;
	/**
	 * Adapter rows, one per item in news with the same index, plus at most one trailing null row
	 * while a next page is pending or has failed.
	 */
	private ArrayList<HashMap<String, String>> newsMaps;
	
	/**
	 * Href of the next page taken from the last response, or null when the feed reports no further
	 * page.
	 */
	private String nextPage = null;
	
	/**
	 * Set while a next-page call is in flight so repeated onScroll callbacks at the bottom do not
	 * send duplicate requests; cleared by the response or by an error on nextPage.
	 */
	private boolean requestingNextPage = false;
	
	/**
	 * Flag that indicates if the 'brand filter' box is visible or not 
	 */
	private boolean brandsVisible = false;
	
	private RelativeLayout fragmentLoader;
	
	private RelativeLayout brandsList;
	private ProgressBar brandsLoader;
	
	/** Follow the following "action" buttons:
	 * -brandButton: filters news by brand
	 */
	private Button brandButton;
	
	private ArrayList<Brand> brands;
	private ListView brandListView;
	private ArrayList<HashMap<String, Object>> brandsMaps;
	
	/**
	 * URL of the latest first-page request, kept so its response and error can be matched in the
	 * WSManager callbacks.
	 */
	private String lastCalledURL = null;
	
	/**
	 * Brands used to filter the feed; an empty list means all brands.
	 */
	private ArrayList<Brand> brandsSelectedForFilter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		GAUtils.sendScreen(getActivity(), "/News");
		
		View newsView = inflater.inflate(R.layout.fragment_news, container, false);

		//Initialize the UI components
		fragmentLoader = (RelativeLayout) newsView.findViewById(R.id.fragment_loader);
		brandListView = (ListView) newsView.findViewById(R.id.brand_list_view);
		brandsList = (RelativeLayout) newsView.findViewById(R.id.brand_list);
		brandsLoader = (ProgressBar) newsView.findViewById(R.id.brands_loader);
		
		ListView listView = (ListView) newsView.findViewById(android.R.id.list);
		// Image loading pauses during both scroll and fling, and scroll events are forwarded to
		// this fragment's onScroll, which drives paging.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this);
		listView.setOnScrollListener(listener);
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setText("Brand");
		
		// Created only once, so the filter survives the view being rebuilt while this fragment
		// instance lives.
		if(brandsSelectedForFilter == null){
			brandsSelectedForFilter = new ArrayList<Brand>();
		}
		
		FragmentsManager.getInstance().setHeaderTitle("News");
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton().setVisibility(View.GONE);

		//Initialize the "action" buttons
		//brand
		brandButton = FragmentsManager.getInstance().getMainActivity().getBrandButton();
		brandButton.setOnClickListener(this);
		
		// When items are already held from an earlier view, no request is made; only the loader is
		// hidden and the brand rows are rebuilt.
		if(news == null){
			lastCalledURL = "http://www.news-portal.example/mobile/feed/notizie.json";
			new WSManager(getActivity()).callLink(this, lastCalledURL);
		}else{
			fragmentLoader.setVisibility(View.GONE);
			loadBrands();
		}		
		
		return newsView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		getListView().setOnItemClickListener(new NewsItemClickListener());
		
		//Hide the keyboard
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the header brand button's window token, so onCreateView must have assigned
		// brandButton before this runs.
		imm.hideSoftInputFromWindow(brandButton.getWindowToken(), 0);
	}
	
	/**
	 * Restarts paging from page one. Nothing happens before the first load has created news. For
	 * selected slugs a and b the URL gains "?marche[]=a&marche[]=b".
	 */
	private void forceReloadNews(){
		fragmentLoader.setVisibility(View.VISIBLE);
		if(news != null){
			news.clear();
			newsMaps = null;
			nextPage = null;
			setListAdapter(null);
			String toAdd = "";
			for(Brand b : brandsSelectedForFilter){
				toAdd += ((toAdd.length() == 0) ? "?" : "&") + "marche[]=" + b.getSlug();
			}
			lastCalledURL = "http://www.news-portal.example/mobile/feed/notizie.json" + toAdd;
			new WSManager(getActivity()).callLink(this, lastCalledURL);
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void fillNewsList(){
		if(getActivity() != null){
			if(newsMaps == null){
				newsMaps = new ArrayList<HashMap<String,String>>();
			}
			
			// Drop the trailing placeholder row added while loading the next page
			if(newsMaps.size() > 0){
				// Drops the last row, normally the null placeholder. Because the loop below starts
				// at the new size, a real row removed here is rebuilt from news anyway. Example:
				// 20 items plus placeholder gives 21 rows, the removal gives 20, and after 20 more
				// items the loop fills indices 20 to 39.
				newsMaps.remove(newsMaps.size() - 1);
			}
			
			for(int i = newsMaps.size(); i < news.size(); i++){
				NewsItem item = news.get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				// Only the title and href carry data; the other bound columns are left empty.
				map.put("title", item.title.toUpperCase());
				map.put("image", "");
				map.put("text", "");
				map.put("date", "");
				map.put("nPhotos", "");
				map.put("nVideos", "");
				map.put("nComments", "");
				map.put("href", item.href);
				newsMaps.add(map);
			}
			if(getListAdapter() != null){
				((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
			}else{
				NewsListAdapter adapter = new NewsListAdapter(getActivity(), newsMaps, R.layout.news_list_item, new String[]{"title", "image", "text", "date", "nPhotos", "nVideos", "nComments"}, new int[]{R.id.news_title, R.id.news_image, R.id.news_content, R.id.news_date, R.id.n_photos, R.id.n_videos, R.id.n_comments});
				setListAdapter(adapter);
			}
			fragmentLoader.setVisibility(View.GONE);
		}
	}
	
	private void updateListItems(){
		((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
	}
	
	private void requestNextPage(){
		if(!requestingNextPage && nextPage != null){
			// a failed try leaves its placeholder row in place
			if(newsMaps.get(newsMaps.size() - 1) != null){
				newsMaps.add(null);
			}
			updateListItems();
			requestingNextPage = true;
			new WSManager(getActivity()).callLink(this, nextPage);
		}
	}

	@Override
	public void onWSResponse(String url, Object response) {
		// Accepts the unfiltered first page, the pending next page or the latest filtered URL; any
		// other URL falls through to the brand-list branch.
		if(url.equalsIgnoreCase("http://www.news-portal.example/mobile/feed/notizie.json") || (nextPage != null && url.equalsIgnoreCase(nextPage)) || (lastCalledURL != null && url.equalsIgnoreCase(lastCalledURL))){
			JSONObject resp = (JSONObject) response;
			if(news == null){
				news = new ArrayList<NewsItem>();
			}
			
			JSONObject _links = resp.optJSONObject("_links");
			if(_links != null){
				JSONObject article = _links.optJSONObject("article");
				JSONArray results = article.optJSONArray("results");
				if(results != null){
					for(int i = 0; i < results.length(); i++){
						news.add(new NewsItem(results.optJSONObject(i)));
					}
				}
				
				JSONObject paging = article.optJSONObject("paging");
				if(paging != null){
					JSONObject next = paging.optJSONObject("next");
					if(next != null){
						// An absent next link sets nextPage to null, which stops further paging in
						// requestNextPage.
						nextPage = next.optString("href");
					}else{
						nextPage = null;
					}
				}else{
					nextPage = null;
				}
				fillNewsList();
			}
			
			// Brands are requested after a news response until a non-empty list has arrived.
			if(brands == null || brands.size() == 0){
				new WSManager(getActivity()).callLink(this, "http://www.news-portal.example/mobile/feed/marche.json");
			}
			
			requestingNextPage = false;
		}else if(url.equalsIgnoreCase("http://www.news-portal.example/mobile/feed/marche.json")){
			try{
				JSONObject respObject = (JSONObject) response;
				JSONObject embed = respObject.optJSONObject("_embedded");
				if(embed != null){
					JSONArray brandsArray = embed.optJSONArray("marca");
					
					// A new list is assigned before parsing, so if getJSONObject throws partway
					// through, the catch still shows the brands parsed up to that point.
					brands = new ArrayList<Brand>();
					
					for(int i = 0; i < brandsArray.length(); i++){
						brands.add(new Brand(brandsArray.getJSONObject(i)));
					}
					
					loadBrands();
				}
			}catch(JSONException e){
				loadBrands();
			}
		}
	}
	
	/**
	 * Fills the brand list in the "brandListView" component
	 */
	private void loadBrands(){
		if(getActivity() != null && brands != null){
			if(brandsMaps == null){
				brandsMaps = new ArrayList<HashMap<String,Object>>();
			}else{
				brandsMaps.clear();
			}
			
			HashMap<String, Object> allMap = new HashMap<String, Object>();
			allMap.put("name", "Tutte le marche");
			allMap.put("show_check", brandsSelectedForFilter.size() == 0);
			brandsMaps.add(allMap);
			
			for(Brand b : brands){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", b.getName());
				map.put("show_check", brandsSelectedForFilter.contains(b));
				brandsMaps.add(map);
			}
			
			if(brandListView.getAdapter() != null){
				((SimpleAdapter)brandListView.getAdapter()).notifyDataSetChanged();
			}else{
				SimpleAdapter adapter = new SimpleAdapter(getActivity(), brandsMaps, R.layout.brand_list_item, new String[]{"name", "show_check"}, new int[]{R.id.brand_name, R.id.brand_selected});
				adapter.setViewBinder(this);
				
				brandListView.setAdapter(adapter);
				brandListView.setOnItemClickListener(this);
			}
			
			brandsLoader.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWSError(String url, String errorDescription) {
		// A failed next page only clears the in-flight flag; its placeholder row stays, and the
		// next scroll to the bottom retries.
		if(url.equalsIgnoreCase(nextPage)){
			requestingNextPage = false;
		}else if(url.equalsIgnoreCase(lastCalledURL) && getActivity() != null){
			fragmentLoader.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "Si è verificato un errore, riprovare.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Gives every TextView the app font and returns false so SimpleAdapter still sets its text.
	 * For the brand_selected view, the Boolean "show_check" value sets its visibility, and
	 * returning true stops any further binding.
	 */
	@Override
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {
		if(view instanceof TextView){
			((TextView) view).setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
			
			return false;
		}else if(view.getId() == R.id.brand_selected){
			if((Boolean)data){
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.GONE);
			}
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if(v == brandButton){
			// Closing the panel applies the current selection at once by reloading page one.
			if(brandsVisible){
				v.setBackgroundResource(R.drawable.header_button);
				brandsVisible = false;
				brandsList.setVisibility(View.GONE);
				
				forceReloadNews();
			}else{
				v.setBackgroundResource(R.drawable.header_button_selected);
				brandsVisible = true;
				brandsList.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires once the last visible position reaches the row count, for example first 15,
		// visible 5, total 20.
		if(news != null && news.size() > 0 && totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)){
			requestNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Row 0 clears the filter. Other rows are offset by one because of that "all" row, so row
		// 3 maps to brands.get(2).
		if(position == 0){
			brandsSelectedForFilter.clear();
			loadBrands();
		}else{
			Brand selected = brands.get(position - 1);
			addRemoveToFilter(selected);
		}
	}
	
	/**
	 * Toggles a brand by reference identity: a brand already present is removed, otherwise it is
	 * appended. The check marks are rebuilt either way.
	 */
	private void addRemoveToFilter(Brand brand){
		for(int i = 0; i < brandsSelectedForFilter.size(); i++){
			if(brandsSelectedForFilter.get(i) == brand){
				brandsSelectedForFilter.remove(i);
				loadBrands();
				return;
			}
		}
		brandsSelectedForFilter.add(brand);
		loadBrands();
	}
	
	private class NewsItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// The row at index news.size() is the trailing placeholder, so a tap on it is ignored.
			if(position != news.size()){
				NewsItem item = news.get(position);
				NewsDetailFragment detailFragment = new NewsDetailFragment();
				Bundle arguments= new Bundle();
				arguments.putString("news_href", item.href);
				
				arguments.putString("ga_base", "/News");
				detailFragment.setArguments(arguments);
				
				FragmentsManager.getInstance().setContentFragment(detailFragment);
			}
		}			
	}
}
