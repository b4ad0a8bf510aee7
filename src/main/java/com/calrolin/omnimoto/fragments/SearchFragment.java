/*
 * Lets the user type article keywords, sends them to the article search feed, and shows the hits
 * in a SearchResultFragment placed in the results container. onEditorAction starts the request
 * when the keyboard's search action fires. onWSResponse turns the JSON reply into NewsItem objects
 * plus the next-page link, and the result fragment then takes over display and paging. The static
 * loader spinner is shared with SearchResultFragment, which hides it once it builds its view. The
 * news field survives view recreation, so onCreateView can put the last results back.
 */
package com.calrolin.omnimoto.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Brand;
import com.calrolin.omnimoto.models.NewsItem;
import com.calrolin.omnimoto.ws.WSManager;
import com.calrolin.utils.GAUtils;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends CommonFragment implements WSManager.WSManagerListener, SimpleAdapter.ViewBinder, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	private EditText searchField;
	private TextView selectBrandTitle;
	private ArrayList<Brand> brands;
	private ArrayList<NewsItem> news;
	private String keywords;
	private View results;
	/**
	 * Static so SearchResultFragment can reach the spinner that lives in this fragment's layout;
	 * it points to the view from the most recent onCreateView.
	 */
	public static ProgressBar loader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GAUtils.sendScreen(getActivity(), "/Cerca Articolo");
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		
		this.results = view.findViewById(R.id.results);
		
		this.loader = (ProgressBar)this.results.findViewById(R.id.loader);
		this.loader.setVisibility(View.GONE);
		this.searchField = (EditText)view.findViewById(R.id.search_brand);
		this.searchField.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		this.searchField.setOnEditorActionListener(this);
		this.selectBrandTitle = (TextView)view.findViewById(R.id.select_brand);
		this.selectBrandTitle.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		FragmentsManager.getInstance().setHeaderTitle("Cerca Articolo");
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.VISIBLE);
		
		// Because news is kept across view recreation, returning here re-shows the last results;
		// no next_page is passed, so that restored list does not page further.
		if(news != null){
			try{
				SearchResultFragment fragment = new SearchResultFragment();
				Bundle arguments = new Bundle();
				arguments.putSerializable("news", news);
				fragment.setArguments(arguments);
				FragmentsManager.getInstance().setContentFragment(R.id.results, fragment);
			}catch (Exception e) {}

		}
		
		return view;
	}
	
	
	@Override
	public void onWSResponse(String url, Object response) {
		// Each response replaces the previous results rather than appending to them.
		news = new ArrayList<NewsItem>();
		String nextPage = null;
		JSONObject responseJson = (JSONObject)response;
		// A reply without an "article" object still opens the result fragment, with an empty list
		// and no next page.
		JSONObject article = responseJson.optJSONObject("article");
		if(article != null){
			JSONArray results = article.optJSONArray("results");
			for(int i=0; i<results.length(); i++){
				JSONObject newsItem = results.optJSONObject(i);
				news.add(new NewsItem(newsItem));
			}			
			JSONObject paging = article.optJSONObject("paging");
			// nextPage stays null when there is no paging or next object, and the result fragment
			// reads null as the last page.
			if(paging != null && paging.optJSONObject("next") != null){
				nextPage = paging.optJSONObject("next").optString("href");
			}
		}
		
		
		// The list and the next-page href reach the result fragment through its arguments.
		SearchResultFragment fragment = new SearchResultFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("news", news);
		arguments.putString("next_page", nextPage);
		fragment.setArguments(arguments);
		FragmentsManager.getInstance().setContentFragment(R.id.results, fragment);	
	}

	@Override
	public void onWSError(String url, String errorDescription) {
		// Errors that arrive after the fragment has detached are ignored.
		if(getActivity() == null) return;
		// On failure the spinner shown by onEditorAction is hidden here; on success
		// SearchResultFragment hides it instead.
		this.loader.setVisibility(View.GONE);
		Toast.makeText(getActivity(), "Si è verificato un errore, riprovare.", Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean isImage = false;
		// Images are loaded from textRepresentation by ImageLoader and reported as bound; every
		// other view falls back to SimpleAdapter's default binding.
		if(view instanceof ImageView){
			ImageLoader.getInstance().displayImage(textRepresentation, (ImageView)view);
			isImage = true;
		}
		return isImage;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Brand brand = this.brands.get(position);
		ListinoDetailFragment fragment = new ListinoDetailFragment();
		fragment.setBrand(brand);
		FragmentsManager.getInstance().setContentFragment(fragment);
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handledAction = false;
		
		// Only the keyboard's search action with non-empty text is handled; returning false
		// otherwise leaves other actions to default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			this.keywords = this.searchField.getText().toString();
			if(this.keywords.length()>0){
				try {
					this.loader.setVisibility(View.VISIBLE);
					WSManager manager = new WSManager(getActivity());
					
					// Keywords are URL-encoded as UTF-8, so "moto guzzi" is sent as "moto+guzzi".
					String apiUrl = "http://www.motoportal.example/mobile/feed/search/article.json?keyword=" + URLEncoder.encode(this.keywords, "UTF-8");
					
					manager.callLink(this, apiUrl);
				} catch (Exception e) {}

				
				 // Hides the soft keyboard so the results can be seen.
				 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				
				 handledAction = true;
			}
		}
		
		return handledAction;
	}
	
	
	
	
}
