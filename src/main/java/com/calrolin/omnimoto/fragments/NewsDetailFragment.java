/*
 * Shows one news article and the extras built around it. onCreateView reads the fragment
 * arguments, sets up the main activity's header buttons, binds the views, applies the stored font
 * offset and requests the article href with this fragment as listener. onWSResponse turns the
 * reply into newsArticle. loadNewsData then fills the texts, adds up to three related-item rows
 * and starts a request chain that fills them one at a time, and fetches the versions of the first
 * linked model. SliderContentLoader then builds sliderMaps from the first video, up to ten gallery
 * photos or the main image, and initSlider puts them in the pager. Clicks reach one onClick, which
 * picks its action by comparing the clicked view with the stored buttons.
 */
package com.calrolin.omnimoto.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.views.NewsSliderPageFragment;
import com.calrolin.omnimoto.fragments.views.NewsSliderVideoFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Correlato;
import com.calrolin.omnimoto.models.Gallery;
import com.calrolin.omnimoto.models.Link;
import com.calrolin.omnimoto.models.Modello;
import com.calrolin.omnimoto.models.NewsArticle;
import com.calrolin.omnimoto.models.Photo;
import com.calrolin.omnimoto.models.Versione;
import com.calrolin.omnimoto.models.Video;
import com.calrolin.omnimoto.preferences.PreferencesManager;
import com.calrolin.omnimoto.ws.WSManager;
import com.calrolin.omnimoto.ws.WSManager.WSManagerListener;
import com.calrolin.utils.GAUtils;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the listener for the article request and as the click handler for share, both font
 * buttons, the comments area and the activity's brand button.
 */
public class NewsDetailFragment extends Fragment implements WSManagerListener, OnClickListener
{
	private TextView newsCategory;
	private TextView newsTitle;
	private TextView newsDateAuthor;
	private TextView newsText;
	private TextView numComments;
	private ImageButton shareButton;
	private Button enlargeFont;
	private Button decreaseFont;
	private LinearLayout commentsArea;
	private LinearLayout versioniArea;
	private LinearLayout versioniList;
	private LinearLayout correlatiArea;
	private LinearLayout correlatiList;
	
	private String newsHref;
	private NewsArticle newsArticle;
	private String newsTitleName;
	private ViewPager newsViewPager;
	private ArrayList<HashMap<String, Object>> sliderMaps;
	
	/**
	 * Pixel sizes read from the freshly inflated layout; updateTextsSize adds the stored offset to
	 * these bases, so repeated changes never stack on each other.
	 */
	private float catSize;
	private float titleSize;
	private float dateAuthSize;
	private float newsSize;

	private NewsVideoImagesSliderAdapter pagesAdapter;

	private String gaBase;
	
	/**
	 * Static, so it is shared by every instance; getItem sets it to the adapter's current page
	 * count.
	 */
	public static int itemsCount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Arguments must be set before the fragment is shown; this prefix starts every analytics
		// screen name sent here.
		gaBase = getArguments().getString("ga_base");
		
		View newsView = inflater.inflate(R.layout.fragment_news_detail, container, false);
		
		// The brand button is relabelled and routed to this fragment's onClick but stays hidden
		// until the gallery reply arrives in SliderContentLoader.
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setText("Foto");
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setOnClickListener(this);
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton().setVisibility(View.GONE);
		
		newsTitleName = getArguments().getString("news_title");
		// Falls back to a fixed label when no title was passed; the same value heads the screen
		// and is handed to related articles opened from here.
		if (newsTitleName == null)
			newsTitleName = "News";
		
		FragmentsManager.getInstance().setHeaderTitle(newsTitleName);
		newsHref = getArguments().getString("news_href");
		
		newsCategory = (TextView)newsView.findViewById(R.id.news_category);
		newsCategory.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		newsCategory.setText(newsTitleName);
		
		newsTitle = (TextView)newsView.findViewById(R.id.news_title);
		newsTitle.setTypeface(AppConfiguration.getBoldAppFont(getActivity()));
		
		newsDateAuthor = (TextView)newsView.findViewById(R.id.news_date_author);
		newsDateAuthor.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		newsText = (TextView)newsView.findViewById(R.id.news_text);
		newsText.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		// Lets links in the HTML body respond to taps.
		newsText.setMovementMethod(LinkMovementMethod.getInstance());
		
		commentsArea = (LinearLayout)newsView.findViewById(R.id.comments_area);
		commentsArea.setOnClickListener(this);
		
		shareButton = (ImageButton) newsView.findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);
		
		enlargeFont = (Button)newsView.findViewById(R.id.enlarge_font);
		enlargeFont.setTypeface(AppConfiguration.getBoldAppFont(getActivity()));
		decreaseFont = (Button)newsView.findViewById(R.id.decrease_font);
		decreaseFont.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		enlargeFont.setOnClickListener(this);
		decreaseFont.setOnClickListener(this);
		
		numComments = (TextView)newsView.findViewById(R.id.news_num_comments);
		numComments.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		versioniArea = (LinearLayout)newsView.findViewById(R.id.versioni_area);
		versioniList = (LinearLayout)newsView.findViewById(R.id.versioni_list);
		
		newsViewPager = (ViewPager)newsView.findViewById(R.id.news_view_pager);
		// its pages go with the child manager, made anew each time this fragment is added: none to restore
		newsViewPager.setSaveEnabled(false);
		
		correlatiArea = (LinearLayout)newsView.findViewById(R.id.correlati_area);
		correlatiList = (LinearLayout)newsView.findViewById(R.id.correlati_list);
		
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentsManager.getInstance().goBack();
			}
		});
		
		// Hides any keyboard left open by the previous screen.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(newsTitle.getWindowToken(), 0);
		
		// Bases are captured before updateTextsSize runs, so they hold the layout sizes without
		// any offset.
		catSize = newsCategory.getTextSize();
		titleSize = newsTitle.getTextSize();
		dateAuthSize = newsDateAuthor.getTextSize();
		newsSize = newsText.getTextSize();
		
		updateTextsSize();
		
		WSManager wsManager = new WSManager(getActivity());
		// The reply comes back in onWSResponse of this fragment; onWSError does nothing.
		wsManager.callLink(this, newsHref);
		
		return newsView;
	}
	
	private void updateTextsSize()
	{
		// The offset is in pixels and kept between -5 and 5 by onClick; with a 40 px base and a
		// stored 2, the text is set to 42 px.
		int actual = new PreferencesManager(getActivity()).getIntPreference("OmniAutoCharSize", 0);
		newsCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX,  catSize +actual);
		newsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize + actual);
		newsDateAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateAuthSize + actual);
		newsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newsSize + actual);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void loadNewsData()
	{
		// Screen name is the prefix, then "/Articolo/", then the article title.
		GAUtils.sendScreen(getActivity(), gaBase + "/Articolo/" + newsArticle.getTitle());
		newsTitle.setText(newsArticle.getTitle());
		// Reads the server timestamp and keeps only day, month and year, joined by dots.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat newFormat = new SimpleDateFormat("dd.MM.yyyy");
		Date date = null;
		try
		{
			date = sdf.parse(newsArticle.getDateTime());
		}
		catch (ParseException e)
		{
		}

		String displayTime = newFormat.format(date);
		newsDateAuthor.setText(displayTime);
		
		newsText.setText(Html.fromHtml(newsArticle.getText()));
		// Concatenation with an empty string turns the count into text.
		numComments.setText(""+newsArticle.getTotalComments());
		
		newsCategory.setVisibility(View.VISIBLE);
		
		if (newsArticle.getCorrelati() != null && newsArticle.getCorrelati().size() > 0)
		{
			correlatiArea.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 20);
			
			// Rows are kept by position so updateCorrelato can fill row i when the i-th detail
			// reply arrives.
			correlatiViews = new ArrayList<RelativeLayout>();
			
			// At most three rows: five related items give three rows, two give two.
			for (int i=0; i<3; i++)
			{
				if (newsArticle.getCorrelati().size() > i)
				{
					RelativeLayout corrView = loadCorrelato(newsArticle.getCorrelati().get(i));
					correlatiViews.add(corrView);
					correlatiList.addView(corrView, params);
				}
			}

			// The constructor starts the request chain itself, so no reference is kept.
			new DetailClassRequest();
		}
		
		new AsyncLoadVersione().execute();
	}
	
	/**
	 * Adds up to three version rows, each opening MotoDetailFragment for that version's href.
	 */
	private void loadVersioni(Modello model)
	{
		// The reply can land after the fragment has left its activity; the inflater and fonts need
		// it.
		if (getActivity() == null)
			return;
		ArrayList<Versione> versioni = model.getVersioni();
		if (versioni != null && versioni.size() > 0)
		{
			versioniArea.setVisibility(View.VISIBLE);
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 20);
			for (int i=0; i<3; i++)
			{
				if (versioni.size() > i)
				{
					// Final so the click listener below can capture it.
					final Versione versione = versioni.get(i);
					
					RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.versione_item, null);
					view.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							MotoDetailFragment motoDetail = new MotoDetailFragment();
							Bundle args = new Bundle();
							args.putString("moto_href", versione.getHref());
							motoDetail.setArguments(args);
							FragmentsManager.getInstance().setContentFragment(motoDetail);
						}
					});
					
					ImageView image = (ImageView)view.findViewById(R.id.versione_image);
					TextView versionTitle = (TextView)view.findViewById(R.id.versione_name);
					versionTitle.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
					TextView versionInfo = (TextView)view.findViewById(R.id.versione_info);
					versionInfo.setTypeface(AppConfiguration.getItalicAppFont(getActivity()));
					
					versionTitle.setText(versione.getTitle());
					versionInfo.setText(versione.getInfo());
					ImageLoader.getInstance().displayImage(versione.getImg(), image);

					versioniList.addView(view, params);
				}
			}
		}
	}
	
	
	@Override
	public void onWSResponse(String url, Object response)
	{
		if (getActivity() == null)
			return;
		// The reply is expected to be a JSONObject.
		JSONObject respObj = (JSONObject)response;
		newsArticle = new NewsArticle(respObj);
		// newsArticle must be set before the slider loader starts, since its background work reads
		// it.
		loadNewsData();
		
		SliderContentLoader sliderLoader = new SliderContentLoader();
		sliderLoader.execute();
	}

	@Override
	public void onWSError(String url, String error)
	{
		
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// support-v4 keeps the destroyed child manager of a removed fragment, and Back adds this same fragment again
		try
		{
			// Clears the private child-manager field of the support Fragment, so the next
			// getChildFragmentManager builds a fresh one; if the field cannot be found or set, the
			// exception is swallowed and the old manager stays.
			Field childManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childManager.setAccessible(true);
			childManager.set(this, null);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Can run more than once per article, from onPostExecute and from the gallery reply or error.
	 * Each call makes a new adapter, so the pager shows sliderMaps as it is at that moment.
	 */
	private void initSlider()
	{
		if (getActivity() == null)
			return;
		pagesAdapter = new NewsVideoImagesSliderAdapter(getChildFragmentManager());
		newsViewPager.setAdapter(pagesAdapter);
		// A negative margin makes neighbouring pages overlap by 35 px.
		newsViewPager.setPageMargin(-35);
		newsViewPager.setFadingEdgeLength(20);
		newsViewPager.setHorizontalFadingEdgeEnabled(true);
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == shareButton)
		{
			// Share sends the article's web URL as plain text through the system chooser.
			if (newsArticle != null)
			{
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, newsArticle.getWeburl());
				startActivity(Intent.createChooser(sendIntent, "Condividi"));
			}
		}
		else if (v == enlargeFont)
		{
			// Font buttons do nothing until the article has loaded.
			if (newsArticle != null)
			{
				PreferencesManager pref = new PreferencesManager(getActivity());
				int actual = pref.getIntPreference("OmniAutoCharSize", 0);
				// Upper bound 5: starting at 0, five taps reach 5 and later taps change nothing.
				if (actual != 5)
				{
					actual++;
					pref.putIntPreference("OmniAutoCharSize", actual);
					updateTextsSize();
				}
			}
		}
		else if (v == decreaseFont)
		{
			if (newsArticle != null)
			{
				PreferencesManager pref = new PreferencesManager(getActivity());
				int actual = pref.getIntPreference("OmniAutoCharSize", 0);
				// Lower bound -5, the mirror of the enlarge case.
				if (actual != -5)
				{
					actual--;
					pref.putIntPreference("OmniAutoCharSize", actual);
					updateTextsSize();
				}
			}
		}
		else if (v == FragmentsManager.getInstance().getMainActivity().getBrandButton())
		{
			// Opens GalleryFragment with the href of every gallery link, in list order.
			if (newsArticle != null && newsArticle.getGallery() != null && newsArticle.getGallery().size() > 0)
			{
				GAUtils.sendScreen(getActivity(), gaBase + "/Articolo/" + newsArticle.getTitle() + "/Galleria");
				GalleryFragment gal = new GalleryFragment();
				// The array is sized to the gallery list and filled by the running index i, so
				// each slot is written once.
				String[] hrefs = new String[newsArticle.getGallery().size()];
				int i=0;
				for (Link g: newsArticle.getGallery())
					hrefs[i++] = g.getHref();
				Bundle bundle = new Bundle();
				bundle.putStringArray("gallery_hrefs", hrefs);
				gal.setArguments(bundle);
				FragmentsManager.getInstance().setContentFragment(gal);
			}
		}
		else if (v == commentsArea)
		{
			// Comments are keyed by the href this fragment was opened with, not by any field of
			// the article.
			if (newsArticle == null)
				return;
			CommentsListFragment frag = new CommentsListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("article_href", newsHref);
			frag.setArguments(bundle);
			FragmentsManager.getInstance().setContentFragment(frag);
		}
	}
	
	/**
	 * Makes one page per sliderMaps entry: "video" entries give a video page with its href, and
	 * all others give a photo page with its URL and image index.
	 */
	private class NewsVideoImagesSliderAdapter extends FragmentStatePagerAdapter
	{
		public NewsVideoImagesSliderAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment toRet;
			HashMap<String, Object> itemMap = sliderMaps.get(position);
			// Records the page count each time a page is built.
			itemsCount = getCount();
			if (((String)itemMap.get("type")).equalsIgnoreCase("video"))
			{
				toRet = new NewsSliderVideoFragment();
				Bundle bundle = new Bundle();
				bundle.putString("href",  (String)itemMap.get("href"));
				toRet.setArguments(bundle);
			}
			else
			{
				toRet = new NewsSliderPageFragment();
				Bundle bundle = new Bundle();
				bundle.putString("photo_url",  (String)itemMap.get("photo_url"));
				// The stored Integer is unboxed by the cast.
				bundle.putInt("image_index", (int)itemMap.get("image_index"));
				
				// Gallery photos carry their index and the first gallery's href; -1 marks the
				// main-image fallback, which has no gallery to point to.
				if ((int)itemMap.get("image_index") != -1)
					bundle.putString("gallery_href", newsArticle.getGallery().get(0).getHref());
				
				toRet.setArguments(bundle);
			}
			
			return toRet;
		}

		@Override
		public int getCount()
		{
			return sliderMaps.size();
		}

	};
	
	/**
	 * Builds sliderMaps in the background, then calls initSlider; photo entries are added later by
	 * its own gallery reply handler.
	 */
	private class SliderContentLoader extends AsyncTask<Void, Void, Boolean> implements WSManagerListener
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{
			boolean toRet = true;
			
			// A new list replaces any earlier one, so a reload starts with no pages.
			sliderMaps = new ArrayList<HashMap<String,Object>>();
			
			boolean videoLoaded = loadVideos();
			boolean photosLoaded = loadPhotos();
			boolean useMainImage = false;
			
			// The result is true only when a gallery request was issued; onPostExecute ignores it.
			if (!videoLoaded && !photosLoaded)
			{
				useMainImage = true;
				toRet = false;
			}
			else if (videoLoaded && !photosLoaded)
				toRet = false;
			
			// Neither a video nor a gallery: the article's big image becomes the only page, with
			// index -1.
			if (useMainImage)
			{
				HashMap<String, Object> mainImageMap = new HashMap<String, Object>();
				mainImageMap.put("type",  "photo");
				mainImageMap.put("photo_url", newsArticle.getImgBig());
				mainImageMap.put("image_index", -1);
				sliderMaps.add(mainImageMap);
			}
			
			return toRet;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			initSlider();
		}
		
		/**
		 * Returns true once a video entry has been added.
		 */
		private boolean loadVideos()
		{
			boolean toRet = false;
			
			ArrayList<Video> videos = newsArticle.getVideo();
			if (videos != null && videos.size() > 0)
			{
				// Only the first video goes into the slider
				for (Video video: videos)
				{
					HashMap<String, Object> videoMap = new HashMap<String, Object>();
					videoMap.put("type",  "video");
					videoMap.put("href", video.getHref());
					sliderMaps.add(videoMap);
					toRet = true;
					break;
				}
			}
			
			return toRet;
		}
		
		/**
		 * True means the gallery request was sent, not that photos arrived; the photo entries are
		 * added in onWSResponse.
		 */
		private boolean loadPhotos()
		{
			boolean toRet = false;
			
			ArrayList<Link> gallery = newsArticle.getGallery();
			if (gallery != null && gallery.size() > 0)
			{
				toRet = true;
				Link firstGallery = gallery.get(0);
				WSManager wsManager = new WSManager(getActivity());
				wsManager.callLink(this, firstGallery.getHref());
			}
			
			return toRet;
		}

		@Override
		public void onWSResponse(String url, Object response)
		{
			if (getActivity() == null)
				return;
			JSONObject galleryObj = (JSONObject) response;
			Gallery gallery = new Gallery(galleryObj);
			
			if (gallery.getPhotos() != null)
			{
				// Takes at most ten photos in gallery order; a gallery of 14 yields indexes 0 to
				// 9.
				for (int i=0; i<10; i++)
				{
					if (gallery.getPhotos().size() > i)
					{
						Photo photo = gallery.getPhotos().get(i);
						HashMap<String, Object> photoMap = new HashMap<String, Object>();
						photoMap.put("type",  "photo");
						photoMap.put("photo_url", photo.getImage800());
						photoMap.put("image_index", i);
						sliderMaps.add(photoMap);
					}
				}
			}
			
			// The brand button only appears once the gallery has answered.
			FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.VISIBLE);
			
			initSlider();
		}

		@Override
		public void onWSError(String url, String error)
		{
			// The fallback image is added only if nothing is in the slider yet; with a video and a
			// failed gallery, the video stays the only page.
			if (getActivity() == null || sliderMaps.size() > 0)
				return;
			HashMap<String, Object> mainImageMap = new HashMap<String, Object>();
			mainImageMap.put("type",  "photo");
			mainImageMap.put("photo_url", newsArticle.getImgBig());
			mainImageMap.put("image_index", -1);
			sliderMaps.add(mainImageMap);
			initSlider();
		}
		
	}
	
	/**
	 * Fetches related-article details one at a time: each reply, error reply or failure moves
	 * actualIndex on and sends the next request. The chain ends after three items or at the end of
	 * the list, so calls to updateCorrelato come in row order.
	 */
	private class DetailClassRequest implements WSManagerListener
	{
		private WSManager wsManager;
		private int actualIndex;
		private boolean endReached;
		private boolean stopped;
		
		public DetailClassRequest()
		{
			stopped = false;
			actualIndex = 0;
			endReached = false;
			wsManager = new WSManager(getActivity());
			getDetailFor();
		}
		
		public void restart()
		{
			getDetailFor();
		}
		
		private void getDetailFor()
		{
			// Once stopped, no further requests are sent and late replies are ignored.
			if (stopped)
				return;
			// The limit of three matches the number of rows loadNewsData creates.
			if (actualIndex < 3)
			{
				if (actualIndex < newsArticle.getCorrelati().size())
				{
					Correlato correlato = newsArticle.getCorrelati().get(actualIndex);
					wsManager.callLink(this, correlato.getHref());
				}
				else
					endReached = true;
			}
			else
				endReached = true;
		}

		@Override
		public void onWSResponse(String url, Object response)
		{
			if (stopped || getActivity() == null)
				return;
			JSONObject respObj = (JSONObject) response;
			// A reply holding an "error" key is skipped, and that row keeps only its title.
			if (respObj.has("error"))
			{
				actualIndex++;
				getDetailFor();
			}
			else
			{
				NewsArticle article = new NewsArticle(respObj);
				// actualIndex is still the position of the request that produced this reply, so
				// the matching row is updated.
				updateCorrelato(actualIndex, article, url);
				
				actualIndex++;
				getDetailFor();
			}
		}
		
		@Override
		public void onWSError(String url, String error)
		{
			if (stopped || getActivity() == null)
				return;
			actualIndex++;
			getDetailFor();
		}
	}
	
	/**
	 * Rows made by loadNewsData, in the same order as the related list.
	 */
	private ArrayList<RelativeLayout> correlatiViews;
	
	/**
	 * Builds a placeholder row showing only the title; the counters are hidden until
	 * updateCorrelato fills the row, and the progress bar is left as inflated.
	 */
	private RelativeLayout loadCorrelato(final Correlato correlato)
	{
		LayoutInflater inflater;
		inflater = getActivity().getLayoutInflater();
		RelativeLayout newsView = (RelativeLayout) inflater.inflate(R.layout.news_list_item, null);
		
		TextView title = (TextView) newsView.findViewById(R.id.news_title);
		TextView text = (TextView) newsView.findViewById(R.id.news_content);
		TextView date = (TextView) newsView.findViewById(R.id.news_date);
		TextView nPhotos = (TextView) newsView.findViewById(R.id.n_photos);
		TextView nVideos = (TextView) newsView.findViewById(R.id.n_videos);
		TextView nComments =(TextView) newsView.findViewById(R.id.n_comments);
		ProgressBar bar = (ProgressBar) newsView.findViewById(R.id.loading_progress);
		ImageView view = (ImageView) newsView.findViewById(R.id.news_image);

		title.setTypeface(AppConfiguration.getBoldAppFont(getActivity()));
		text.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		date.setTypeface(AppConfiguration.getItalicAppFont(getActivity()));
		nPhotos.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		nVideos.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		nComments.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		LinearLayout photosContainer = (LinearLayout) newsView.findViewById(R.id.n_photos_container);
		LinearLayout videosContainer = (LinearLayout) newsView.findViewById(R.id.n_videos_container);
		LinearLayout commentsContainer = (LinearLayout) newsView.findViewById(R.id.n_comments_container);

		photosContainer.setVisibility(View.GONE);
		videosContainer.setVisibility(View.GONE);
		commentsContainer.setVisibility(View.GONE);
		
		title.setText(correlato.getTitle());
		
		return newsView;
	}
	
	/**
	 * Fills a placeholder row with the fetched details and makes it open a new detail fragment for
	 * the URL that was fetched, keeping the current category title.
	 */
	@SuppressLint("SimpleDateFormat")
	private void updateCorrelato(int position, NewsArticle article, final String newsURL)
	{
		if (getActivity() == null)
			return;
		RelativeLayout newsView = correlatiViews.get(position);
		
		newsView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NewsDetailFragment detailFragment = new NewsDetailFragment();
				Bundle arguments = new Bundle();
				arguments.putString("news_href", newsURL);
				arguments.putString("news_title", newsTitleName);
				detailFragment.setArguments(arguments);
				FragmentsManager.getInstance().setContentFragment(detailFragment);
			}
		});
		
		TextView title = (TextView) newsView.findViewById(R.id.news_title);
		TextView text = (TextView) newsView.findViewById(R.id.news_content);
		TextView date = (TextView) newsView.findViewById(R.id.news_date);
		TextView nPhotos = (TextView) newsView.findViewById(R.id.n_photos);
		TextView nVideos = (TextView) newsView.findViewById(R.id.n_videos);
		TextView nComments = (TextView) newsView.findViewById(R.id.n_comments);
		ProgressBar loadingBar = (ProgressBar) newsView.findViewById(R.id.loading_progress);
		ImageView image = (ImageView) newsView.findViewById(R.id.news_image);

		title.setTypeface(AppConfiguration.getBoldAppFont(getActivity()));
		text.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		date.setTypeface(AppConfiguration.getItalicAppFont(getActivity()));
		nPhotos.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		nVideos.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		nComments.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));

		LinearLayout photosContainer = (LinearLayout) newsView.findViewById(R.id.n_photos_container);
		LinearLayout videosContainer = (LinearLayout) newsView.findViewById(R.id.n_videos_container);
		LinearLayout commentsContainer = (LinearLayout) newsView.findViewById(R.id.n_comments_container);

		// Each counter appears only when its value is non-zero.
		if (article.getNumPhotos() == 0)		
			photosContainer.setVisibility(View.GONE);
		else 
			photosContainer.setVisibility(View.VISIBLE);

		if (article.getNumVideos() == 0)
			videosContainer.setVisibility(View.GONE);
		else
			videosContainer.setVisibility(View.VISIBLE);

		if (article.getTotalComments() == 0)
			commentsContainer.setVisibility(View.GONE);
		else
			commentsContainer.setVisibility(View.VISIBLE);

		ImageLoader.getInstance().displayImage(article.getImgBig(), image);
		
		// Hiding the progress bar marks the row as loaded.
		loadingBar.setVisibility(View.GONE);

		text.setText(article.getSubtitle());

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Unlike the article header, related rows show the full month name, formatted in the
		// device's default locale.
		SimpleDateFormat newFormat = new SimpleDateFormat("dd MMMM yyyy");
		Date parseData = null;
		try
		{
			parseData = sdf.parse(article.getDateTime());
		}
		catch (ParseException e)
		{
		}
		String displayTime = newFormat.format(parseData);
		date.setText(displayTime);

		nPhotos.setText("" + article.getNumPhotos());
		nVideos.setText("" + article.getNumVideos());
		nComments.setText("" + article.getTotalComments());

		title.setText(article.getTitle());
	}
	
	/**
	 * Sends the request for the first linked model from a background thread; the reply is passed
	 * to loadVersioni, and errors are ignored.
	 */
	private class AsyncLoadVersione extends AsyncTask<Void, Void, Void> implements WSManagerListener
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			// No model links means no request, so the versions area stays as inflated.
			if (newsArticle.getModello() != null && newsArticle.getModello().size() > 0)
			{
				Link modello = newsArticle.getModello().get(0);
				WSManager wsManager = new WSManager(getActivity());
				wsManager.callLink(this, modello.getHref());
			}
			return null;
		}

		@Override
		public void onWSResponse(String url, Object response)
		{
			if (getActivity() == null)
				return;
			JSONObject resp = (JSONObject)response;
			Modello model = new Modello(resp);
			loadVersioni(model);
		}

		@Override
		public void onWSError(String url, String errorDescription)
		{
		}
		
	}
}
