/*
 * Shows one news section ("rubrica") as an endlessly scrolling list of headlines, with a slide-in
 * panel for filtering by brand. onCreateView asks WSManager for the section feed, and onWSResponse
 * appends the parsed NewsItems to news. fillNewsList then mirrors those items into newsMaps for
 * the list adapter and starts the one-time brand feed request. Reaching the bottom of the list
 * calls requestNextPage, which adds a null footer row to newsMaps and fetches nextPage. Closing
 * the brand panel calls forceReloadNews, which clears the list and refetches the section with the
 * chosen brands added as query parameters.
 */
package com.calrolin.omnimoto.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class RubricheDetailFragment extends ListFragment implements WSManager.WSManagerListener, SimpleAdapter.ViewBinder, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	
	/**
	 * Parsed headlines in feed order; stays null until the first response arrives.
	 */
	private ArrayList<NewsItem> news;
	/**
	 * Adapter rows mirroring news one to one, plus a trailing null entry while a next page is
	 * loading.
	 */
	private ArrayList<HashMap<String, String>> newsMaps;
	private ListView brandListView;
	private Button brandButton;
	private boolean brandsVisible = false;
	private ArrayList<Brand> brands;
	private RelativeLayout fragmentLoader;
	private ProgressBar brandsLoader;
	private RelativeLayout brandsList;
	/**
	 * Rows of the brand panel; row 0 is always the "all brands" entry, so brand i sits at row i+1.
	 */
	private ArrayList<HashMap<String, Object>> brandsMaps;
	private ArrayList<Brand> brandsSelectedForFilter;
	/**
	 * Link to the next feed page from "article_paging", or null when the feed has no more pages.
	 */
	private String nextPage = null;
	private boolean requestingNextPage = false;
	/**
	 * URL of the latest full load (section link plus any brand filter), used to recognise its
	 * response or error.
	 */
	private String lastCalledURL = null;
	private String rubricaTitle;
	private String rubricaHref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rubricaTitle = getArguments().getString("rubrica_title");
		rubricaHref = getArguments().getString("rubrica_href");
		GAUtils.sendScreen(getActivity(), "/Rubriche/"+rubricaTitle);
		
		View view= inflater.inflate(R.layout.fragment_news, container, false);
		fragmentLoader = (RelativeLayout) view.findViewById(R.id.fragment_loader);
		brandListView = (ListView) view.findViewById(R.id.brand_list_view);
		brandsList = (RelativeLayout) view.findViewById(R.id.brand_list);
		brandsLoader = (ProgressBar) view.findViewById(R.id.brands_loader);
		ListView list = (ListView) view.findViewById(android.R.id.list);
		
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true,
		        true, this);
		
		list.setOnScrollListener(listener);
		

		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setText("Brand");
		
		if(brandsSelectedForFilter == null)
			brandsSelectedForFilter = new ArrayList<Brand>();
		
		FragmentsManager.getInstance().setHeaderTitle(rubricaTitle);
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton().setVisibility(View.GONE);
		brandButton = FragmentsManager.getInstance().getMainActivity().getBrandButton();
		brandButton.setOnClickListener(this);
		
		// When news is already filled from an earlier load, no request is made; the loader is
		// hidden and the brand panel is rebuilt from the data already held.
		if(news == null)
		{
			lastCalledURL = rubricaHref;
			new WSManager(getActivity()).callLink(this, lastCalledURL);
		}
		else
		{
			fragmentLoader.setVisibility(View.GONE);
			loadBrands();
		}
		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Set here rather than in onCreateView because getListView() needs the created view; the
		// fragment's own onItemClick serves the brand list instead.
		getListView().setOnItemClickListener(new NewsItemClickListener());
	}
	
	private class NewsItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// the last row is the loading footer
			if(position != news.size()) {
				
				NewsItem selectedNews = news.get(position); 

				NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
				Bundle arguments = new Bundle();
				arguments.putString("news_href", selectedNews.href);
				arguments.putString("news_title", rubricaTitle);
				arguments.putString("ga_base", "/Rubriche/"+rubricaTitle);
				newsDetailFragment.setArguments(arguments);
				
				FragmentsManager.getInstance().setContentFragment(newsDetailFragment);
			}
		}
	}

	/**
	 * Does nothing while news is still null, that is before the first response. Otherwise it
	 * empties the list and rebuilds the URL from the current filter.
	 */
	private void forceReloadNews()
	{
		fragmentLoader.setVisibility(View.VISIBLE);
		if(news != null)
		{	
			news.clear();
			newsMaps = null;
			nextPage = null;
			setListAdapter(null);
			String toAdd = "";
			// Builds the query one brand at a time: with slugs "a" and "b" the URL becomes
			// rubricaHref + "?marche[]=a&marche[]=b"; with no brands it stays rubricaHref.
			for (Brand brand : brandsSelectedForFilter) {
				toAdd+=(toAdd.length() == 0?"?":"&")+"marche[]="+brand.getSlug();
			}
			
			lastCalledURL = rubricaHref+toAdd;
			
			new WSManager(getActivity()).callLink(this, lastCalledURL);
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void fillNewsList()
	{
		// The response can arrive after the fragment has left its activity, and building the
		// adapter needs a Context.
		if(getActivity() == null) return;
		
		if(newsMaps == null)
			newsMaps = new ArrayList<HashMap<String,String>>();
		
		// drop the loading footer added by requestNextPage
		if(newsMaps.size()>0) {
			newsMaps.remove(newsMaps.size()-1);
		}
		
		// Starts at the current row count, so only newly appended items are mapped: with 20 rows
		// plus the footer (21), removing the footer leaves 20, and if news now holds 40 the loop
		// adds rows 20 to 39.
		for (int i = newsMaps.size(); i < news.size(); i++) {
			NewsItem currentNews = news.get(i);
			HashMap<String, String> newsMap = new HashMap<String, String>();
			// Only the title carries content; the other keys are blank so each bound view in the
			// row shows empty text.
			newsMap.put("title", currentNews.title.toUpperCase());
			newsMap.put("image", "");
			newsMap.put("text", "");
			newsMap.put("date", "");
			newsMap.put("nPhotos", "");
			newsMap.put("nVideos", "");
			newsMap.put("nComments", "");
			newsMap.put("href", currentNews.href);
			newsMaps.add(newsMap);
		}
		
		// Reusing the adapter keeps the scroll position on later pages. After forceReloadNews the
		// adapter is null, so a new one is built.
		if(getListAdapter() != null)
		{
			((SimpleAdapter)getListAdapter()).notifyDataSetChanged();
		}
		else
		{
			NewsListAdapter adapter = new NewsListAdapter(getActivity(), newsMaps,
					R.layout.news_list_item, new String[] {"title", "image", "text",
				"date", "nPhotos", "nVideos", "nComments"}, 
				new int[] {R.id.news_title, R.id.news_image, R.id.news_content, 
				R.id.news_date, R.id.n_photos, R.id.n_videos, R.id.n_comments });
			
			setListAdapter(adapter);
		}
		fragmentLoader.setVisibility(View.GONE);
	}
	
	private void updateListItems()
	{
		((SimpleAdapter)getListAdapter()).notifyDataSetChanged();
	}
	
	private void requestNextPage()
	{
		// The flag stops repeated scroll callbacks from starting a second request for the same
		// page. A null nextPage means the last page has been reached.
		if(!requestingNextPage && nextPage != null)
		{
			// a failed try leaves its loading footer in place
			if(newsMaps.get(newsMaps.size()-1) != null)
				newsMaps.add(null);
			updateListItems();
			requestingNextPage = true;
			// The response is recognised in onWSResponse by comparing its URL with nextPage, so
			// nextPage must not change until that response arrives.
			new WSManager(getActivity()).callLink(this, nextPage);
		}
	}
	
	@Override
	public void onWSResponse(String url, Object response)
	{
		// Accepts the fixed news feed, the pending next page or the latest full load. Anything
		// else is checked against the brand feed below.
		if(url.equalsIgnoreCase("http://www.moto-feed.example/mobile/feed/notizie.json") ||
				(nextPage != null && url.equalsIgnoreCase(nextPage)) || 
				(lastCalledURL!=null && url.equalsIgnoreCase(lastCalledURL)))
		{
			
			JSONObject resp = (JSONObject) response;
			
			if(news == null)
				news = new ArrayList<NewsItem>();
	
			JSONObject _links = resp.optJSONObject("_links");
			
			if(_links != null) {
				
				// "article" can be either a plain array or an object wrapping a "results" array;
				// both shapes are read.
				JSONArray results = _links.optJSONArray("article");
				if(results == null) {
					results = _links.optJSONObject("article").optJSONArray("results");
				}
				
				for (int i = 0; i < results.length(); i++) {
					news.add(new NewsItem(results.optJSONObject(i)));
				}
				
				// nextPage is replaced only after the items are appended. When the paging block or
				// its "next" link is missing, nextPage becomes null and infinite scroll stops.
				JSONObject paging = _links.optJSONObject("article_paging");
				
				if(paging != null) {
					JSONObject next = paging.optJSONObject("next");
					if(next != null) {
						nextPage = next.optString("href");
					} else {
						nextPage = null;
					}
				} else {
					nextPage = null;
				}
				
				// fill the list of news
				fillNewsList();
			}
			
			// The brand feed is requested after a news response whenever brands is still null or
			// empty.
			if(brands == null || brands.size() == 0)
				new WSManager(getActivity()).callLink(this, "http://www.moto-feed.example/mobile/feed/marche.json");
			
			// Cleared even when "_links" is missing, so a later scroll can try again.
			requestingNextPage = false;
		}
		else if(url.equalsIgnoreCase("http://www.moto-feed.example/mobile/feed/marche.json"))
		{
			try
			{
				JSONObject respObject = (JSONObject) response;
				JSONObject embed = respObject.optJSONObject("_embedded");
				if(embed != null)
				{
					JSONArray brandsArray = embed.optJSONArray("marca");
					brands = new ArrayList<Brand>();
					for (int i = 0; i < brandsArray.length(); i++) {
						brands.add(new Brand(brandsArray.getJSONObject(i)));
					}
					loadBrands();
				}
			} catch (JSONException ex)
			{
				loadBrands();
			}
		}
	}
	
	private void loadBrands() {
		
		// With no brands parsed yet there is nothing to show, and the panel loader stays visible.
		if(getActivity() == null || brands == null) return;

		if(brandsMaps == null)
		{
			brandsMaps = new ArrayList<HashMap<String,Object>>();
		}
		else
		{
			// The list is cleared in place rather than replaced, because the existing
			// SimpleAdapter holds this same list object.
			brandsMaps.clear();
		}
		
		HashMap<String, Object> allMap = new HashMap<String, Object>();
		allMap.put("name", "Tutte le marche");
		// "All brands" is shown as checked exactly when no brand filter is active.
		allMap.put("show_check", brandsSelectedForFilter.size() == 0);
		brandsMaps.add(allMap);
		
		for (Brand b :brands) {
			HashMap<String, Object> brandMap = new HashMap<String, Object>();
			brandMap.put("name", b.getName());
			// contains() checks each brand against the current filter to set its row's check mark.
			brandMap.put("show_check", brandsSelectedForFilter.contains(b));
			brandsMaps.add(brandMap);
		}
		if(brandListView.getAdapter() != null)
		{
			((SimpleAdapter)brandListView.getAdapter()).notifyDataSetChanged();
		}
		else
		{
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), brandsMaps,
					R.layout.brand_list_item, new String[] {"name", "show_check"},
					new int[] {R.id.brand_name, R.id.brand_selected});
			adapter.setViewBinder(this);
			brandListView.setAdapter(adapter);
			brandListView.setOnItemClickListener(this);
		}
		brandsLoader.setVisibility(View.GONE);
	}
	
	@Override
	public void onWSError(String url, String errorDescription)
	{
		// A failed next page only clears the flag, so the next scroll to the bottom retries it.
		// equalsIgnoreCase returns false when nextPage is null.
		if(url.equalsIgnoreCase(nextPage))
		{
			requestingNextPage = false;
		}
		else if(url.equalsIgnoreCase(lastCalledURL) && getActivity() != null)
		{
			fragmentLoader.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "Si è verificato un errore, riprovare.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public boolean setViewValue(View view, Object data,	String textRepresentation)
	{
		// Text views get the app font, and false lets SimpleAdapter still set their text.
		if(view instanceof TextView)
		{
			((TextView)view).setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
			return false;
		}
		else if(view.getId() == R.id.brand_selected)
		{
			// The row's "show_check" Boolean decides whether the check mark is visible. Returning
			// true stops SimpleAdapter from binding it again.
			boolean toShow = (Boolean)data;
			if(toShow)
			{
				view.setVisibility(View.VISIBLE);
			}
			else
			{
				view.setVisibility(View.GONE);
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View v)
	{
		if(v == brandButton)
		{
			// Closing the panel applies the filter: forceReloadNews refetches with the brands
			// chosen while it was open.
			if(brandsVisible)
			{
				brandsVisible = false;
				brandsList.setVisibility(View.GONE);
				forceReloadNews();
			}
			else
			{
				brandsVisible = true;
				brandsList.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if(news!= null && news.size()>0 && totalItemCount>0)
		{
			// Fires once the last row, footer included, is on screen. news.size()>0 keeps the
			// first, still empty list from triggering paging.
			if(firstVisibleItem + visibleItemCount == totalItemCount)
				requestNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// row 0 is "all brands"
		if(position == 0)
		{
			brandsSelectedForFilter.clear();
			loadBrands();
		}
		else
		{
			// Subtracts one because row 0 is the "all brands" entry.
			Brand selected = brands.get(position-1);
			addRemoveToFilter(selected);
		}
	}
	
	/**
	 * Toggles a brand in the filter, then rebuilds the panel rows so the check marks match. The
	 * match is by reference, which works because the brand comes from the brands list itself.
	 */
	private void addRemoveToFilter(Brand brand) {
		
		for (int i = 0; i < brandsSelectedForFilter.size(); i++) {
			if(brandsSelectedForFilter.get(i) == brand)
			{
				brandsSelectedForFilter.remove(i);
				loadBrands();
				return;
			}
		}
		brandsSelectedForFilter.add(brand);
		loadBrands();
	}
}
