/*
 * Shows two paged lists, photo galleries and videos, switched by tabs, plus a brand filter panel
 * opened from the header brand button. On creation it requests the first gallery feed, and
 * onWSResponse sorts each response by its URL: the first gallery response chains the video
 * request, and each video response chains the brand request until brands have loaded. Scrolling to
 * the end of a list requests the next page from the href the last response supplied, adding a null
 * placeholder row while it loads; loadPhotos and loadVideos drop that row and append the new rows.
 * Closing the brand panel clears both lists and refetches both feeds with the selected brands as
 * query parameters.
 */
package com.calrolin.omnimoto.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import com.calrolin.omnimoto.adapter.PhotoListAdapter;
import com.calrolin.omnimoto.adapter.VideoListAdapter;
import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Brand;
import com.calrolin.omnimoto.models.Link;
import com.calrolin.omnimoto.ws.WSManager;
import com.calrolin.utils.GAUtils;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FotoVideoFragment extends CommonFragment implements View.OnClickListener, WSManager.WSManagerListener, SimpleAdapter.ViewBinder, AdapterView.OnItemClickListener{

	/**
	 * Mode values, also accepted from the "actual_mode" argument.
	 */
	public static final int PHOTO_MODE = 1;
	public static final int VIDEO_MODE = 2;

	private TextView photoTab;
	private TextView videoTab;
	/**
	 * Starts as photos unless the arguments say otherwise; refreshModeFilter treats any value
	 * other than PHOTO_MODE as video.
	 */
	private int actualMode = PHOTO_MODE;
	private ListView fotoList;
	private ListView videoList;
	private Button brandButton;
	private ListView brandListView;
	private RelativeLayout brandsList;
	private ProgressBar brandsLoader;
	private ProgressBar loadingBar;

	/**
	 * True while the brand panel is shown; the next brand button press hides it and applies the
	 * filter.
	 */
	private boolean brandsVisible = false;

	/**
	 * Parsed gallery links, indexed by row position in PhotoClickListener.
	 */
	private ArrayList<Link> galleries;

	/**
	 * Brands ticked in the panel, matched by reference in addRemoveToFilter; empty means no
	 * filter.
	 */
	private ArrayList<Brand> brandsSelectedForFilter;
	/**
	 * Null until the brand feed has been parsed; the brand button does nothing while this is null
	 * or empty.
	 */
	private ArrayList<Brand> brands;

	/**
	 * Rows backing the video adapter; a trailing null entry is the loading placeholder for the
	 * next page.
	 */
	private ArrayList<HashMap<String,String>> vidMaps;
	
	/**
	 * Rows backing the photo adapter, with the same trailing null placeholder rule as vidMaps.
	 */
	private ArrayList<HashMap<String,String>> galMaps;


	private WSManager wsManager;

	/**
	 * Row 0 is the "all brands" entry and row p is brands.get(p-1), which onItemClick relies on.
	 */
	private ArrayList<HashMap<String, Object>> brandsMaps;

	/**
	 * Filtered feed URLs last requested, which onWSResponse uses to recognise their responses.
	 */
	private String lastPhotoCalledURL = null;
	private String lastVideoCalledURL = null;
	/**
	 * Next-page hrefs taken from paging.next; null means there is no further page to request.
	 */
	private String photoNextPage = null;
	private String videoNextPage = null;
	/**
	 * Set while a next-page request is pending, so repeated onScroll callbacks do not send it
	 * again.
	 */
	private boolean photoRequestingNextPage = false;
	private boolean videoRequestingNextPage = false;

	/**
	 * Configures the shared header, wires the lists and tabs, and resets paging state so a
	 * recreated view starts from the first page; only the gallery request is sent here, and the
	 * other feeds follow from onWSResponse.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		final View view = inflater.inflate(R.layout.fragment_foto_video, container, false);

		FragmentsManager.getInstance().setHeaderTitle("Foto e Video");

		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.VISIBLE);

		FragmentsManager.getInstance().getMainActivity().getBrandButton().setText("Brand");

		fotoList = (ListView) view.findViewById(R.id.foto_list);
		videoList = (ListView) view.findViewById(R.id.video_list);

		photoTab = (TextView) view.findViewById(R.id.foto_tab);
		videoTab = (TextView) view.findViewById(R.id.video_tab);

		photoTab.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		videoTab.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));

		// The wrapper pauses image loading during scrolls and flings and forwards scroll events to
		// the paging listeners.
		fotoList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new PhotoScrollListener()));
		videoList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new VideoScrollListener()));

		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				VideoListAdapter listAdapter = ((VideoListAdapter)videoList.getAdapter());
				// The id is read from the row map at the tapped position.
				final String videoId = listAdapter.getItem(position).get("video_id");
				// The app scheme is tried first; if no activity handles it, the catch falls back
				// to the web watch page for the same id.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"+videoId));
				intent.putExtra("VIDEO_ID", videoId);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
				}
			}
		});

		loadingBar = (ProgressBar) view.findViewById(R.id.loading);

		brandsSelectedForFilter = new ArrayList<Brand>();

		brandListView = (ListView) view.findViewById(R.id.brand_list_view);

		brandsList = (RelativeLayout) view.findViewById(R.id.brand_list);

		brandsLoader = (ProgressBar) view.findViewById(R.id.brands_loader);

		// The key is checked first because getInt returns 0 for a missing key, and 0 would select
		// the video tab.
		if(getArguments() != null && getArguments().get("actual_mode") != null){
			actualMode = getArguments().getInt("actual_mode");
		}

		// The button lives in the activity header, so this fragment registers itself to receive
		// its clicks in onClick.
		brandButton = FragmentsManager.getInstance().getMainActivity().getBrandButton();

		brandButton.setOnClickListener(this);

		photoTab.setOnClickListener(this);
		videoTab.setOnClickListener(this);

		// Clears data from any earlier view so paging and placeholders start fresh.
		galleries = new ArrayList<Link>();
		videos = new ArrayList<Link>();
		galMaps = null;
		vidMaps = null;
		brands = null;
		lastVideoCalledURL = null;
		photoNextPage = null;
		videoNextPage = null;
		photoRequestingNextPage = false;
		videoRequestingNextPage = false;

		// Hides any soft keyboard open on this window.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(brandButton.getWindowToken(), 0);

		// Applies tab colours and list visibility for the current mode before any data arrives.
		refreshModeFilter();

		wsManager = new WSManager(getActivity());

		// The first gallery page uses the unfiltered feed; its response triggers the first video
		// request.
		wsManager.callLink(this, "http://www.feedhost.example/mobile/feed/latestgalleries.json");

		return view;
	}

	/**
	 * Does nothing while a page is pending or when no next page is known; the placeholder is added
	 * only if the last row is not already one, so a row left behind by a failed request is reused.
	 */
	private void requestNextPhotoPage(){
		if(photoRequestingNextPage || photoNextPage == null) return;
		// null entry marks the pending page at the end of the list
		if(galMaps.get(galMaps.size()-1) != null){
			galMaps.add(null);
			notifyGalleries();
		}
		// Set before the call so scroll callbacks during the request return early.
		photoRequestingNextPage = true;
		final WSManager wsM = new WSManager(getActivity());
		wsM.callLink(this, photoNextPage);
	}
	
	private void requestNextVideoPage(){
		if(videoRequestingNextPage || videoNextPage == null) return;
		if(vidMaps.get(vidMaps.size()-1) != null){
			vidMaps.add(null);
			notifyVideos();
		}
		videoRequestingNextPage = true;
		final WSManager wsM = new WSManager(getActivity());
		wsM.callLink(this, videoNextPage);
	}
	
	/**
	 * Clears both lists and detaches their adapters so the next responses build new adapters from
	 * fresh row lists, then requests both feeds with the current brand selection.
	 */
	private void forceReloadFotoVideo(){
		loadingBar.setVisibility(View.VISIBLE);

		if(galleries != null) {
			galleries.clear();
			galMaps = null;
			fotoList.setAdapter(null);
		}

		if(videos != null) {
			videos.clear();
			vidMaps = null;
			videoList.setAdapter(null);
		}

		photoNextPage = null;
		videoNextPage = null;
		photoRequestingNextPage = false;
		videoRequestingNextPage = false;

		String toAdd = "";

		for(Brand brand : brandsSelectedForFilter){
			// Slugs x and y give "?marche[]=x&marche[]=y"; an empty selection adds nothing and the
			// plain feed URL is used.
			toAdd+= (toAdd.length() == 0 ? "?" : "&")+"marche[]="+brand.getSlug();
		}

		// Stored so onWSResponse routes the filtered gallery response to the photo branch.
		lastPhotoCalledURL = "http://www.feedhost.example/mobile/feed/latestgalleries.json"+toAdd;

		new WSManager(getActivity()).callLink(this, lastPhotoCalledURL);

		lastVideoCalledURL = "http://www.feedhost.example/mobile/feed/latestvideos.json"+toAdd;

		new WSManager(getActivity()).callLink(this, lastVideoCalledURL);
	}

	/**
	 * Only switches tab colours and list visibility and sends a screen view; neither list is
	 * reloaded.
	 */
	private void refreshModeFilter(){
		if(actualMode == PHOTO_MODE){
			GAUtils.sendScreen(getActivity(), "/Foto");
			photoTab.setBackgroundColor(getResources().getColor(R.color.tab_selected_background));
			videoTab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			videoList.setVisibility(View.GONE);
			fotoList.setVisibility(View.VISIBLE);
		} else {
			GAUtils.sendScreen(getActivity(), "/Video");
			videoTab.setBackgroundColor(getResources().getColor(R.color.tab_selected_background));
			photoTab.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			videoList.setVisibility(View.VISIBLE);
			fotoList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		// Tab presses change the mode; both lists keep their data.
		if(v == photoTab){
			actualMode = PHOTO_MODE;
			refreshModeFilter();
		} else if(v == videoTab){
			actualMode = VIDEO_MODE;
			refreshModeFilter();
		}

		// Ignored until brands have loaded; opening only shows the panel, while closing applies
		// the current selection by reloading both feeds.
		if(v == brandButton){
			if(brands == null || brands.size() == 0) return;

			if(brandsVisible){
				((Button)v).setBackgroundResource(R.drawable.header_button);
				brandsVisible = false;
				brandsList.setVisibility(View.GONE);
				forceReloadFotoVideo();
			} else {
				((Button)v).setBackgroundResource(R.drawable.header_button_selected);
				brandsVisible = true;
				brandsList.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Drops the trailing placeholder, appends one row per new video, then creates the adapter on
	 * the first batch or notifies it afterwards; it also hides the loading bar and ends the
	 * pending page state.
	 */
	private void loadVideos(List<Link> newVideos){
        if (getActivity() == null) return;
		if(vidMaps == null){
			vidMaps = new ArrayList<HashMap<String,String>>();
		} else if (vidMaps.size() > 0 && vidMaps.get(vidMaps.size()-1) == null) {
			vidMaps.remove(vidMaps.size()-1);
		}
		for(final Link vid : newVideos){
			final HashMap<String,String> map = new HashMap<String, String>();
			map.put("title", vid.getTitle());
			map.put("video_id", "");
			map.put("href", vid.getHref());
			vidMaps.add(map);
		}

		// The adapter keeps the vidMaps list it was given, so later batches only need
		// notifyDataSetChanged.
		if(videoList.getAdapter() == null){
			VideoListAdapter adapter = new VideoListAdapter(getActivity(), vidMaps, R.layout.video_item, new String[]{"title", "video_id"}, new int[]{R.id.gallery_title, R.id.video_cover});
			videoList.setAdapter(adapter);
		} else {
			((SimpleAdapter)videoList.getAdapter()).notifyDataSetChanged();
		}

		loadingBar.setVisibility(View.GONE);
		videoRequestingNextPage = false;
	}
	
	/**
	 * Same flow as loadVideos for gallery rows, and it also resets the photo click listener after
	 * each batch.
	 */
	private void loadPhotos(List<Link> newGalleries){
		if (getActivity() == null) return;
		if(galMaps == null) {
			galMaps = new ArrayList<HashMap<String,String>>();
		} else if (galMaps.size() > 0 && galMaps.get(galMaps.size()-1) == null) {
			galMaps.remove(galMaps.size()-1);
		}
		
		for(final Link gal : newGalleries){

			final HashMap<String,String> map = new HashMap<String, String>();
			map.put("title", gal.getTitle());
			map.put("image", "");
			map.put("href", gal.getHref());
			galMaps.add(map);

		}

		if(fotoList.getAdapter() == null){
			PhotoListAdapter adapter = new PhotoListAdapter(getActivity(), galMaps, R.layout.gallery_item, new String[]{"title", "image"}, new int[]{R.id.gallery_title, R.id.gallery_image});
			fotoList.setAdapter(adapter);
		} else {
			((SimpleAdapter)fotoList.getAdapter()).notifyDataSetChanged();
		}

		fotoList.setOnItemClickListener(new PhotoClickListener());

		loadingBar.setVisibility(View.GONE);
		photoRequestingNextPage = false;
	}

	@Override
	public void onWSResponse(String url, Object response) {
		if (url.equalsIgnoreCase("http://www.feedhost.example/mobile/feed/latestgalleries.json") || (photoNextPage != null && url.equalsIgnoreCase(photoNextPage)) || (lastPhotoCalledURL != null && url.equalsIgnoreCase(lastPhotoCalledURL))){
			final JSONObject respObject = (JSONObject) response;
			JSONObject links = respObject.optJSONObject("_links");
			final ArrayList<Link> newGalleries = new ArrayList<Link>();
			if(links != null){
				JSONObject gallery = links.optJSONObject("gallery");
				if (gallery != null) {
					JSONArray resultArray = gallery.optJSONArray("results");
					if(resultArray != null){
						// Each result is parsed twice, once into galleries for click lookups and
						// once into the batch handed to loadPhotos.
						for(int i=0;i<resultArray.length();i++){
							this.galleries.add(new Link(resultArray.optJSONObject(i)));
							newGalleries.add(new Link(resultArray.optJSONObject(i)));
						}
					} 
					// A next href continues paging, and a missing paging or next object ends it;
					// if the gallery object itself is missing, photoNextPage keeps its old value.
					JSONObject paging = gallery.optJSONObject("paging");
					if(paging != null){
						JSONObject next = paging.optJSONObject("next");
						if(next != null){
							photoNextPage = next.optString("href");
						} else {
							photoNextPage = null;
						}
					} else {
						photoNextPage = null;
					}
				}
			}
			// Runs even with no results so the placeholder is removed and the loading bar hidden.
			loadPhotos(newGalleries);
			// The first video page is chained only from an unfiltered gallery response while no
			// filtered video URL has been set; after a reload, forceReloadFotoVideo requests the
			// videos itself.
			if(lastVideoCalledURL == null && url.equalsIgnoreCase("http://www.feedhost.example/mobile/feed/latestgalleries.json"))
				wsManager.callLink(this, "http://www.feedhost.example/mobile/feed/latestvideos.json");
		} else if (url.equalsIgnoreCase("http://www.feedhost.example/mobile/feed/latestvideos.json") || (videoNextPage != null && url.equalsIgnoreCase(videoNextPage)) || (lastVideoCalledURL != null && url.equalsIgnoreCase(lastVideoCalledURL))){
			final JSONObject respObject = (JSONObject) response;
			JSONObject links = respObject.optJSONObject("_links");
			final ArrayList<Link> newVideos = new ArrayList<Link>();
			if(links != null){
				JSONObject gallery = links.optJSONObject("video");
				if (gallery != null) {
					JSONArray resultArray = gallery.optJSONArray("results");
					if(resultArray != null){
						for(int i=0;i<resultArray.length();i++){
							this.videos.add(new Link(resultArray.optJSONObject(i)));
							newVideos.add(new Link(resultArray.optJSONObject(i)));
						}
					} 
					// Paging for videos follows the same rules as for galleries.
					JSONObject paging = gallery.optJSONObject("paging");
					if(paging != null){
						JSONObject next = paging.optJSONObject("next");
						if(next != null){
							videoNextPage = next.optString("href");
						} else {
							videoNextPage = null;
						}
					} else {
						videoNextPage = null;
					}
				}
			}
			// Same placeholder and loading-bar handling as for photos.
			loadVideos(newVideos);
			// The brand feed is requested after each video response until a non-empty brand list
			// has been stored.
			if(brands == null || brands.size() == 0) new WSManager(getActivity()).callLink(this, "http://www.feedhost.example/mobile/feed/marche.json");
		} else if (url.equalsIgnoreCase("http://www.feedhost.example/mobile/feed/marche.json")){
			final JSONObject respObject = (JSONObject) response;
			JSONObject embObject;
			try {
				// A new brand list replaces the old one, and array entries that are not objects
				// are skipped.
				embObject = respObject.optJSONObject("_embedded");
				if(embObject != null){
					JSONArray brandsArray = embObject.optJSONArray("marca");
					brands = new ArrayList<Brand>();
					for(int i=0;i<brandsArray.length();i++){
						if(brandsArray.optJSONObject(i) == null) continue;
						brands.add(new Brand(brandsArray.getJSONObject(i)));
					}
					loadBrands();
				}

			} catch (JSONException e) {
			};
		}
	}

	/**
	 * Rebuilds brandsMaps in place with a check flag per row: the "all" row is ticked when nothing
	 * is selected, and each brand row is ticked when the selection contains it; the adapter is
	 * created once and notified afterwards.
	 */
	private void loadBrands(){
        if (getActivity() == null) return;
		if(brandsMaps == null){
			brandsMaps = new ArrayList<HashMap<String,Object>>();
		} else {
			brandsMaps.clear();
		}

		final HashMap<String, Object> allMap = new HashMap<String, Object>();
		allMap.put("name", "Tutte le marche");
		allMap.put("show_check", brandsSelectedForFilter.size() == 0);
		brandsMaps.add(allMap);

		for(final Brand b : brands){
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", b.getName());
			map.put("show_check", brandsSelectedForFilter.contains(b));
			brandsMaps.add(map);
		}

		if(brandListView.getAdapter() != null){
			((SimpleAdapter)brandListView.getAdapter()).notifyDataSetChanged();
		} else {
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), brandsMaps, R.layout.brand_list_item, new String[]{"name", "show_check"}, new int[]{R.id.brand_name, R.id.brand_selected});
			adapter.setViewBinder(this);
			brandListView.setAdapter(adapter);
			brandListView.setOnItemClickListener(this);
		}

		brandsLoader.setVisibility(View.GONE);
	}

	/**
	 * A failed page request clears only its own pending flag; any other failure just hides the
	 * loading bar.
	 */
	@Override
	public void onWSError(String url, String errorDescription) {
		// the page's loading row stays at the end of the list: the next scroll asks for the page again
		if(photoRequestingNextPage && url.equalsIgnoreCase(photoNextPage)){
			photoRequestingNextPage = false;
		} else if(videoRequestingNextPage && url.equalsIgnoreCase(videoNextPage)){
			videoRequestingNextPage = false;
		} else {
			loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Before the first batch there is no adapter, so there is nothing to notify.
	 */
	private void notifyGalleries(){
		if(fotoList.getAdapter() != null){
			((SimpleAdapter)fotoList.getAdapter()).notifyDataSetChanged();
		}
	}

	private void notifyVideos(){
		if(videoList.getAdapter() != null){
			((SimpleAdapter)videoList.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Requests the next page when the last row is visible, for example first 5 plus 6 visible
	 * equals a total of 11; it waits until at least one gallery has loaded, so the empty list
	 * during the first load does not trigger it.
	 */
	private class PhotoScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if(galleries != null && galleries.size() > 0 && totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)){
				requestNextPhotoPage();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
	}
	
	/**
	 * Opens GalleryFragment with a one-element href array for the tapped gallery.
	 */
	private class PhotoClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GAUtils.sendScreen(getActivity(), "/Foto/Galleria");
			Link link = galleries.get(position);
			Bundle args = new Bundle();
			args.putStringArray("gallery_hrefs", new String[]{link.getHref()});
			GalleryFragment fragment = new GalleryFragment();
			fragment.setArguments(args);
			FragmentsManager.getInstance().setContentFragment(fragment);
		}
		
	}
	
	/**
	 * Same end-of-list trigger as PhotoScrollListener, applied to the video list.
	 */
	private class VideoScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if(videos != null && videos.size() > 0 && totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)){
				requestNextVideoPage();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
	}

	/**
	 * Used only by the brand adapter. TextViews get the bold font and return false so
	 * SimpleAdapter still sets their text; the check view is shown or hidden from the show_check
	 * boolean and returns true because it has been fully handled.
	 */
	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		if(view instanceof TextView){
			((TextView)view).setTypeface(AppConfiguration.getBoldAppFont(getActivity()));
			return false;
		} else if(view.getId() == R.id.brand_selected){
			boolean value = (Boolean)data;
			if(value) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
			return true;
		}
		return false;
	}

	public void onDetach(){
		super.onDetach();
	}

	/**
	 * Position 0 clears the selection; any other position toggles brands.get(position-1),
	 * following the row order built in loadBrands. The filter only takes effect when the panel is
	 * closed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position == 0){
			brandsSelectedForFilter.clear();
			loadBrands();
		} else {
			final Brand selected = brands.get(position-1);
			addRemoveToFilter(selected);
		}
	}

	/**
	 * Parsed video links, filled in the video branch of onWSResponse.
	 */
	private ArrayList<Link> videos;

	/**
	 * Removes the brand if this exact instance is already selected, otherwise appends it, and in
	 * both cases rebuilds the check marks.
	 */
	private void addRemoveToFilter(Brand brand){
		for(int i=0;i<brandsSelectedForFilter.size();i++){
			if(brandsSelectedForFilter.get(i) == brand) {
				brandsSelectedForFilter.remove(i);
				loadBrands();
				return;
			}
		}
		brandsSelectedForFilter.add(brand);
		loadBrands();
	}
}
