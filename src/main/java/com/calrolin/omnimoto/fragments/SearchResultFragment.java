/*
 * Shows article search hits as a list and loads further pages as the user scrolls to the bottom.
 * onCreateView reads the first page of NewsItem objects and the next-page href from its arguments,
 * then calls fillNewsList, which mirrors news into newsMaps for NewsListAdapter. onScroll triggers
 * requestNextPage, which appends a null placeholder row, marks a request in flight and calls the
 * next-page link. onWSResponse appends the new items, advances or clears nextPage and refills the
 * list. requestingNextPage keeps at most one page request running, a null nextPage ends paging,
 * and tapping a real row opens its article in a NewsDetailFragment.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrolin.omnimoto.adapter.NewsListAdapter;
import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.NewsItem;
import com.calrolin.omnimoto.ws.WSManager;
import com.calrolin.utils.GAUtils;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultFragment extends ListFragment implements
		WSManager.WSManagerListener, SimpleAdapter.ViewBinder, View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	private RelativeLayout fragmentLoader;
	/**
	 * Every item received so far, the first page plus each appended page, in display order.
	 */
	private ArrayList<NewsItem> news;
	/**
	 * Row data for the adapter: one map per news item, possibly followed by a single null entry
	 * while a page loads.
	 */
	private ArrayList<HashMap<String, String>> newsMaps;

	// PAGINATION
	private String nextPage = null;
	/**
	 * True from requestNextPage until a matching response or error arrives; while set, it blocks
	 * further page requests.
	 */
	private boolean requestingNextPage = false;

	private String searchKeywords;
	private String lastCalledURL = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GAUtils.sendScreen(getActivity(), "/Risultati Ricerca");
		View newsView = inflater.inflate(R.layout.fragment_news, container,
				false);

		this.fragmentLoader = (RelativeLayout) newsView
				.findViewById(R.id.fragment_loader);

		// Hides the spinner that SearchFragment showed when it started the search.
		SearchFragment.loader.setVisibility(View.GONE);

		ListView list = (ListView) newsView.findViewById(android.R.id.list);
		// Image loading pauses while the list scrolls or flings; scroll events are still forwarded
		// to this fragment's onScroll.
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true, this);
		list.setOnScrollListener(listener);

		// HEADER advanced custom init
		FragmentsManager.getInstance().setHeaderTitle("Cerca Articolo");
		FragmentsManager.getInstance().getMainActivity().getMenuButton()
				.setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton()
				.setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getBrandButton()
				.setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton()
				.setVisibility(View.GONE);

		// The arguments must hold "news"; "next_page" may be null, which disables paging from the
		// start.
		this.news = (ArrayList<NewsItem>) getArguments().getSerializable("news");
		this.nextPage = getArguments().getString("next_page");
		this.fillNewsList();
		
		return newsView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Row taps go to NewsItemClickListener, not to this fragment's own onItemClick.
		getListView().setOnItemClickListener(new NewsItemClickListener());
	}

	@SuppressLint("DefaultLocale")
	private void fillNewsList() {
		if (getActivity() != null) {
			if (this.newsMaps == null) {
				this.newsMaps = new ArrayList<HashMap<String, String>>();
			}

			// Drop the last mapped entry; the loop below rebuilds it from the news list
			if (this.newsMaps.size() > 0){
				this.newsMaps.remove(this.newsMaps.size() - 1);
			}
				

			// Only items not yet mapped are added. Example: with 10 maps plus a null row and news
			// grown to 20, the removal leaves 10, so i runs from 10 to 19 and adds the ten new
			// items. Titles are upper-cased, and the other display keys get empty strings.
			for (int i = this.newsMaps.size(); i < this.news.size(); i++) {
				NewsItem item = this.news.get(i);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", item.title.toUpperCase());
				map.put("image", "");
				map.put("text", "");
				map.put("date", "");
				map.put("nPhotos", "");
				map.put("nVideos", "");
				map.put("nComments", "");
				map.put("href", item.href);
				this.newsMaps.add(map);
			}

			// The adapter holds newsMaps itself, so later calls only need notifyDataSetChanged.
			if (this.getListAdapter() != null) {
				((SimpleAdapter) this.getListAdapter()).notifyDataSetChanged();
			} else {
				NewsListAdapter newsListAdapter = new NewsListAdapter(
						getActivity(), this.newsMaps,
						R.layout.news_list_item, new String[] { "title",
								"image", "text", "date", "nPhotos", "nVideos",
								"nComments" }, new int[] { R.id.news_title,
								R.id.news_image, R.id.news_content,
								R.id.news_date, R.id.n_photos, R.id.n_videos,
								R.id.n_comments });

				this.setListAdapter(newsListAdapter);
			}

			this.fragmentLoader.setVisibility(View.GONE);
		}
	}

	private void updateListItems() {

		((SimpleAdapter) this.getListAdapter()).notifyDataSetChanged();
	}

	private void requestNextPage() {
		// Skips when a page request is already in flight or there is no next page.
		if (!this.requestingNextPage && this.nextPage != null) {
			// a failed try leaves its loading row in place
			if (this.newsMaps.get(this.newsMaps.size() - 1) != null)
				this.newsMaps.add(null);
			this.updateListItems();
			this.requestingNextPage = true;
			// onWSResponse or onWSError resets requestingNextPage when the reply for this URL
			// comes back.
			new WSManager(getActivity()).callLink(this, this.nextPage);
		}
	}

	@Override
	public void onWSResponse(String url, Object response) {
		// Only replies for a known URL are used; during paging the matching URL is nextPage, which
		// is compared here before it is overwritten below.
		if (url.equalsIgnoreCase("http://www.motoportal.example/mobile/feed/search/article.json?keyword=" + this.searchKeywords)
				|| (this.nextPage != null && url.equalsIgnoreCase(this.nextPage))
				|| (this.lastCalledURL != null && url.equalsIgnoreCase(this.lastCalledURL))) {
			
			JSONObject responseJson = (JSONObject) response;
			if (this.news == null)
				this.news = new ArrayList<NewsItem>();

			JSONObject article = responseJson.optJSONObject("article");
			if (article != null) {
				
				JSONArray results = article.optJSONArray("results");
				for (int i = 0; i < results.length(); i++) {
					JSONObject newsItem = results.optJSONObject(i);
					this.news.add(new NewsItem(newsItem));
				}
				
				
				JSONObject paging = article.optJSONObject("paging");
				if (paging != null) {
					JSONObject next = paging.optJSONObject("next");

					// A next link moves paging forward; without one, nextPage becomes null and
					// further requests stop.
					if (next != null)
						this.nextPage = next.optString("href");
					else
						this.nextPage = null;
				} else {
					this.nextPage = null;
				}
				
				
				// fillNewsList drops the trailing null row and maps the new items.
				this.fillNewsList();
			}

			// Reset even when the reply has no article, so a later scroll to the bottom can
			// request again.
			this.requestingNextPage = false;
		}
	}

	@Override
	public void onWSError(String url, String errorDescription) {
		// Only a failed page request clears the flag, so the next scroll to the bottom requests
		// the same nextPage again.
		if (url.equalsIgnoreCase(this.nextPage)) {
			this.requestingNextPage = false;
		}
	}

	@Override
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {
		boolean isImage = false;
		// TextViews get the app font and return false so SimpleAdapter still writes the text; a
		// brand_selected view is shown or hidden from its Boolean value and reported as bound.
		if (view instanceof TextView) {
			((TextView) view).setTypeface(AppConfiguration
					.getDefaultAppFont(getActivity()));
		} else {
			if (view.getId() == R.id.brand_selected) {
				if ((Boolean) data)
					view.setVisibility(View.VISIBLE);
				else
					view.setVisibility(View.GONE);
				isImage = true;
			}
		}
		return isImage;
	}

	@Override
	public void onClick(View v) {

		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible: with first 15, 5 visible and 20 in total, 15 + 5 ==
		// 20. The flag and nextPage checks in requestNextPage stop repeat requests while the list
		// sits at the bottom.
		if (this.news != null && this.news.size() > 0 && totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
			this.requestNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		
	}

	private class NewsItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Position news.size() is the null loading row appended after the real items, so
			// tapping it opens nothing.
			if (position != news.size()) {
				NewsItem item = news.get(position);

				
				NewsDetailFragment nFragment = new NewsDetailFragment();
				Bundle arguments = new Bundle();
				arguments.putString("news_href", item.href);
				arguments.putString("ga_base", "/News");
				nFragment.setArguments(arguments);
				FragmentsManager.getInstance().setContentFragment(nFragment);	
				
				
			}
		}

	}

}
