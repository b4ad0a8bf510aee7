/*
 * Builds the home screen from two feeds: a brand feed that fills a horizontal strip of brand
 * logos, and a home feed that fills a set of clickable tiles plus an optional sponsor tile. For an
 * authenticated user, the user-settings call runs first, and its response or error then requests
 * the home feed, so actualSettings is known before the tiles are chosen. Scrolling or tapping the
 * brand strip expands it (trovaAutoShowed true): dark overlays fade in and the top tiles hide. A
 * tap on an overlay, a vertical page scroll or a back press collapses it again. Tile and brand
 * taps open other fragments through FragmentsManager.
 */
package com.calrolin.omnimoto.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Brand;
import com.calrolin.omnimoto.models.HomeBox;
import com.calrolin.omnimoto.models.Sponsor;
import com.calrolin.omnimoto.preferences.PreferencesManager;
import com.calrolin.omnimoto.ws.WSManager;
import com.calrolin.omnimoto.ws.WSManager.WSManagerListener;
import com.calrolin.utils.CustomHorizontalScrollView;
import com.calrolin.utils.CustomHorizontalScrollView.ScrollViewListener;
import com.calrolin.utils.CustomScrollView;
import com.calrolin.utils.CustomScrollView.OnVerticalScrollListener;
import com.calrolin.utils.GAUtils;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own listener for touches, service responses and both scroll directions. The
 * shared flag trovaAutoShowed decides whether a brand tap navigates or only expands the strip.
 */
public class HomeFragment extends CommonFragment implements OnTouchListener,WSManagerListener,OnVerticalScrollListener,ScrollViewListener{
	
	private RelativeLayout listinoBox;
	private CustomScrollView homeScrollView;
	private CustomHorizontalScrollView brandsScrollView; 
	private TextView listinoText;
	private ArrayList<Brand> brands;
	/**
	 * Stays null unless the user-settings call succeeded. When it is set, only tiles whose title
	 * matches an active entry are shown.
	 */
	private JSONArray actualSettings;
	/**
	 * Set by expandListino and cleared by hideListino. The overlay touch handlers, brand clicks,
	 * horizontal scrolls and the back press all read it.
	 */
	private boolean trovaAutoShowed=false;
	private LinearLayout homeBoxTopContainer,sponsorContainer;
	private LinearLayout brandsContainer;
	private LinearLayout homeBoxBottomContainer;
	private LinearLayout centerContainer;
	private RelativeLayout brandsBlackBottom,brandsTopBlack;
	private ImageButton searchButton;
	private Sponsor sponsor;
	/**
	 * The tiles actually laid out. A length of exactly 2 selects a separate layout in loadBoxes.
	 */
	private HomeBox[] homeBoxes;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		GAUtils.sendScreen(getActivity(), "/Home");
		View homeView=inflater.inflate(R.layout.fragment_home, container, false);
		listinoText=(TextView)homeView.findViewById(R.id.trova_auto_text);
		listinoText.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		listinoBox=(RelativeLayout)homeView.findViewById(R.id.trova_auto_box);
		homeBoxTopContainer=(LinearLayout)homeView.findViewById(R.id.home_boxes_top);
		homeBoxBottomContainer=(LinearLayout)homeView.findViewById(R.id.boxes_below);
		sponsorContainer=(LinearLayout)homeView.findViewById(R.id.sponsor_container);
		homeScrollView=(CustomScrollView)homeView.findViewById(R.id.home_scroll_view);
		brandsScrollView=(CustomHorizontalScrollView)homeView.findViewById(R.id.trova_auto_scroll);
		brandsContainer=(LinearLayout)homeView.findViewById(R.id.brands_container);
		centerContainer=(LinearLayout)homeView.findViewById(R.id.center_container);
		centerContainer.setVisibility(View.GONE);
		brandsTopBlack=(RelativeLayout)homeView.findViewById(R.id.brands_black_top);
		brandsBlackBottom=(RelativeLayout)homeView.findViewById(R.id.brands_black_bottom);
		// The search button belongs to the activity header, so its listener is replaced each time
		// this view is created.
		searchButton=FragmentsManager.getInstance().getMainActivity().getSearchButton();
		searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentsManager.getInstance().setContentFragment(new SearchFragment(),true);
			}
		});
		brandsScrollView.setScrollViewListener(this);
		// While expanded, this overlay consumes every touch and collapses the strip when the
		// finger lifts. While collapsed, it returns false so touches reach the views beneath.
		brandsTopBlack.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP && trovaAutoShowed)
					hideListino();
				else if(!trovaAutoShowed)
					return false;
				return true;
			}
		});
		// Unlike the top overlay, this one returns true for every touch, but it collapses the
		// strip only on finger lift while expanded.
		brandsBlackBottom.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if((event.getAction()==MotionEvent.ACTION_UP&& trovaAutoShowed)){
					hideListino();
				}
				return true;
			}
		});
		trovaAutoShowed=false;
		// Makes the menu panel hold a MenuFragment, because loadBoxes passes the sponsor state
		// only to a MenuFragment.
		if(!(FragmentsManager.getInstance().getMenuActualFragment() instanceof MenuFragment))
			FragmentsManager.getInstance().setMenuFragment(new MenuFragment());
		// The brand feed is requested independently of the tile feeds; its response goes to the
		// first branch of onWSResponse.
		new WSManager(getActivity()).callLink(this, "http://www.news-portal.example/mobile/feed/marche.json");
		// Authenticated users fetch settings first. The home feed is then requested from
		// onWSResponse or onWSError, never directly here.
		if(new PreferencesManager(getActivity()).isUserAuthenticated()){
			new WSManager(getActivity()).getUserSettings(this);
		}else{
			new WSManager(getActivity()).callLink(this,"http://www.news-portal.example/mobile/feed/home.json");
		}
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().setHeaderLogo();
		FragmentsManager.getInstance().getMainActivity().setHeaderImageResource(R.drawable.logo_header);
		return homeView;
	}
	
	
	/**
	 * Removes the brand scroller's touch listener and registers for vertical page scrolls, so the
	 * next vertical scroll collapses the strip. The label fades out over 1000 ms and stays
	 * invisible because of fillAfter.
	 */
	private void expandListino(){
		trovaAutoShowed=true;
		showShadow();
		homeBoxTopContainer.setVisibility(View.GONE);
		brandsScrollView.setOnTouchListener(null);
		homeScrollView.setVerticalScrollListener(this);
		AlphaAnimation alphaText=new AlphaAnimation(1f, 0f);
		alphaText.setDuration(1000);
		alphaText.setFillAfter(true);
		listinoText.startAnimation(alphaText);
	}
	
	/**
	 * Never consumes a touch. hideListino installs it on the scroller and box only so their
	 * touches pass through.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	/**
	 * All four feed tiles in the fixed order News, Foto, Video, Prove; loadSettings filters this
	 * array into homeBoxes.
	 */
	private HomeBox[] actualBoxes;
	
	/**
	 * Does nothing when getActivity() is null, which happens if the response arrives after the
	 * fragment has been detached.
	 */
	private void loadBoxes(){
		if(getActivity()!=null){
			LayoutInflater inflater=getActivity().getLayoutInflater();
			
			// The sponsor tile goes into its own container at a fixed 96 dp height with a 10 px
			// bottom margin. The menu fragment is told whether a sponsor exists.
			if(checkSponsor(sponsor)){
				HomeBox promotionBox=new HomeBox(sponsor.getTitle(),
						sponsor.getHref(), 
						sponsor.getImgUrl());
				RelativeLayout boxView=(RelativeLayout) inflater.inflate(R.layout.home_box, null);
				TextView title=(TextView)boxView.findViewById(R.id.box_title);
				title.setText(promotionBox.getTitle());
				title.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
				ImageView image=(ImageView)boxView.findViewById(R.id.box_image);
				ImageLoader.getInstance().displayImage(promotionBox.getImageUrl(), image); 
				// Converts 96 dp to pixels; for example, a display density of 2.0 gives 192 px.
				int px=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,px);
				params.setMargins(0, 0, 0, 10);
				sponsorContainer.addView(boxView,params);
				addClickListenerToBox(promotionBox, boxView);
				if(FragmentsManager.getInstance().getMenuActualFragment() instanceof MenuFragment){
				((MenuFragment)FragmentsManager.getInstance().getMenuActualFragment()).setSponsor(sponsor);
				((MenuFragment)FragmentsManager.getInstance().getMenuActualFragment()).setHasSponsor(true);
				}
			}else if(FragmentsManager.getInstance().getMenuActualFragment() instanceof MenuFragment){
				((MenuFragment)FragmentsManager.getInstance().getMenuActualFragment()).setHasSponsor(false);
				
			}
				
			int index=0;
			// With two tiles, both have zero height and weights 1 and 2, so the first takes one
			// third of the top container and the second two thirds, with a 2 px gap above the
			// second.
			if(homeBoxes.length==2){
				for(HomeBox box:homeBoxes){
					RelativeLayout boxView=(RelativeLayout) inflater.inflate(R.layout.home_box, null);
					TextView title=(TextView)boxView.findViewById(R.id.box_title);
					title.setText(box.getTitle());
					title.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
					ImageView image=(ImageView)boxView.findViewById(R.id.box_image);
					ImageLoader.getInstance().displayImage(box.getImageUrl(), image);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
					if(index==0)
						params.weight=1; 
					else{
						params.setMargins(0, 2, 0, 0);
						params.weight=2;
					}	
					homeBoxTopContainer.addView(boxView,params);
					index++;
					addClickListenerToBox(box, boxView);
				}
			}else{
				// Otherwise the first three tiles share the top container equally (5 px gap above
				// the second and third), and the rest go below in rows of two. With the four
				// default tiles, News, Foto and Video sit on top and Prove sits alone in a row
				// below.
				LinearLayout actualRow=null;
				for(HomeBox box:homeBoxes){
					RelativeLayout boxView=(RelativeLayout) inflater.inflate(R.layout.home_box, null);
					TextView title=(TextView)boxView.findViewById(R.id.box_title);
					title.setText(box.getTitle());
					title.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
					ImageView image=(ImageView)boxView.findViewById(R.id.box_image);
					ImageLoader.getInstance().displayImage(box.getImageUrl(), image);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
					if(index>0 && index<3)
						params.setMargins(0, 5, 0, 0);
					if(index<3)	
						params.weight=1;
					if(index<3){
						homeBoxTopContainer.addView(boxView,params);
					}else{
						// calcIndex counts the lower tiles from 0. An even value starts a new 96
						// dp horizontal row, and an odd value joins the current row with a 5 px
						// left margin. For example, index 3 gives 0 and a new row; index 4 gives 1
						// and the same row.
						int calcIndex=index-3;
						// Zero width with weight 1 makes two tiles split the row equally, while a
						// lone tile in the last row takes the full width.
						LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
						params2.weight=1;
						// boxes after the first three go two per row below
						if((calcIndex+1)%2!=0){
							actualRow=new LinearLayout(getActivity());
							actualRow.setOrientation(LinearLayout.HORIZONTAL);
							int px=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
							homeBoxBottomContainer.addView(actualRow,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, px));
						}else{
							params2.setMargins(5, 0, 0, 0);
						}
						actualRow.addView(boxView,params2);
					}
					index++;
					addClickListenerToBox(box, boxView);
				}
			}
			// The container was hidden in onCreateView, so it appears only once the tiles exist.
			centerContainer.setVisibility(View.VISIBLE);
			// Must run after the lower rows are added, because it measures them.
			setBottomShadowHeight();
		}
	}
	
	private void addClickListenerToBox(HomeBox box,View boxView){
		boxView.setOnClickListener(new HomeBoxClickListener(box));
	}
	
	/**
	 * Dispatches on the request URL, compared case-insensitively.
	 */
	@Override
	public void onWSResponse(String url, Object response) {
		if(url.equalsIgnoreCase("http://www.news-portal.example/mobile/feed/marche.json")){
			// Any exception while parsing brands, such as a missing "marca" array, is caught and
			// ignored, and the brand strip then stays empty.
			try {
				JSONObject respObject=(JSONObject)response;
				JSONObject embed=respObject.optJSONObject("_embedded");
				if(embed!=null){
					JSONArray brandsArray=embed.optJSONArray("marca");
					brands=new ArrayList<Brand>();
					for(int i=0;i<brandsArray.length();i++){
						Brand brand=new Brand(brandsArray.optJSONObject(i));
						// Brands whose getModels() is null are left out of the strip.
						if(brand.getModels()!=null)
							brands.add(brand);
					}
					loadBrands();
				}
			} catch (Exception exc) {
			}
		}else if(url.equalsIgnoreCase("https://www.news-portal.example/mobile/user-settings.json")){
			// Stores the settings array, then chains the home feed request so the tiles are built
			// with these settings.
			actualSettings=(JSONArray)response;
			new WSManager(getActivity()).callLink(this, "http://www.news-portal.example/mobile/feed/home.json");
		}else if(url.equalsIgnoreCase("http://www.news-portal.example/mobile/feed/home.json")){
			String newsImage=null;
			String fotoImage=null;
			String videoImage=null;
			String proveImage=null;
			
			// Each tile image comes from the first entry of "notizie" or "test", or from the
			// "gallery" or "video" object. A missing part leaves that image null.
			JSONArray notizie=((JSONObject)response).optJSONArray("notizie");
			if(notizie!=null && notizie.length()>0){
				JSONObject notizia=notizie.optJSONObject(0);
				if(notizia!=null)
					newsImage=notizia.optString("img_evidenza_big");
			}

			JSONArray test=((JSONObject)response).optJSONArray("test");
			if(test!=null && test.length()>0){
				JSONObject t=test.optJSONObject(0);
				if(t!=null)
					proveImage=t.optString("img_evidenza_big");
			}
			
			JSONObject gallery=((JSONObject)response).optJSONObject("gallery");
			if(gallery!=null)
				fotoImage=gallery.optString("img_evidenza_big");
			
			JSONObject video=((JSONObject)response).optJSONObject("video");
			if(video!=null)
				videoImage=video.optString("img_evidenza_big");
			
			JSONObject school=((JSONObject)response).optJSONObject("school");
			if(school!=null)
				school.optString("img_button");
			
			// This local shadows the field. The field is replaced only when the feed contains a
			// sponsor object, so otherwise it keeps its previous value.
			JSONObject sponsor=((JSONObject)response).optJSONObject("sponsor");
			if(sponsor!=null)
				this.sponsor=new Sponsor(sponsor);
				

			actualBoxes=new HomeBox[]{
					new HomeBox("News", null, newsImage),
					new HomeBox("Foto", null, fotoImage),
					new HomeBox("Video", null, videoImage),
					new HomeBox("Prove", null, proveImage)
					};
			
			// With no settings, all four tiles are shown in the default order, which gives the
			// three-on-top, one-below layout.
			if(actualSettings==null)//prendo quelle di default
				homeBoxes=new HomeBox[]{
					new HomeBox("News", null, newsImage),
					new HomeBox("Foto", null, fotoImage),
					new HomeBox("Video", null, videoImage),
					new HomeBox("Prove", null, proveImage)
				};
			else
				loadSettings();
			loadBoxes();
		}
	}
	
	/**
	 * Copies the active tiles into homeBoxes, keeping their order from actualBoxes. If none are
	 * active, homeBoxes is empty and loadBoxes adds no feed tiles.
	 */
	private void loadSettings(){
		ArrayList<HomeBox> boxes=new ArrayList<HomeBox>();
		
		for(HomeBox box:actualBoxes){
			if(isBoxActive(box))
				boxes.add(box);
		}
		
		homeBoxes=new HomeBox[boxes.size()];
		int i=0;
		for(HomeBox b:boxes){
			homeBoxes[i]=b;
			i++;
		}
	}
	
	/**
	 * The first settings entry whose "title" matches case-insensitively decides. An is_active
	 * value of 1 gives true, and any other or missing value gives false, because optInt defaults
	 * to 0. Tiles absent from the settings are hidden. For example,
	 * [{"title":"news","is_active":1}] leaves only News.
	 */
	private boolean isBoxActive(HomeBox box){
		
		for(int i=0;i<actualSettings.length();i++){
			JSONObject boxObj=actualSettings.optJSONObject(i);
			if(boxObj!=null){
				if(boxObj.optString("title").equalsIgnoreCase(box.getTitle())){
					if(boxObj.optInt("is_active")==1)
						return true;
					else 
						return false;
				}
			}
		}
		
		return false;
	}

	/**
	 * Only a settings failure is handled: the home feed is still requested with actualSettings
	 * null, so the default tiles appear. Errors from the other calls are ignored.
	 */
	@Override
	public void onWSError(String url, String errorDescription) {
		if(url.equalsIgnoreCase("https://www.news-portal.example/mobile/user-settings.json")){
			new WSManager(getActivity()).callLink(this, "http://www.news-portal.example/mobile/feed/home.json");
		}
	}

	/**
	 * Unregisters first, so only the first vertical scroll after an expansion collapses the strip;
	 * expandListino registers again.
	 */
	@Override
	public void onScrollVertically() {
		homeScrollView.setVerticalScrollListener(null);
		hideListino();
	}
	
	/**
	 * Both overlays fade from 0 to 1 over 400 ms and stay opaque because of fillAfter.
	 */
	private void showShadow(){
		AlphaAnimation showTop=new AlphaAnimation(0, 1);
		showTop.setDuration(400);
		showTop.setFillAfter(true);
		
		AlphaAnimation showBottom=new AlphaAnimation(0,1);
		showBottom.setDuration(400);
		showBottom.setFillAfter(true);
		
		brandsTopBlack.setVisibility(View.VISIBLE);
		brandsTopBlack.startAnimation(showTop);
		
		brandsBlackBottom.setVisibility(View.VISIBLE);
		brandsBlackBottom.startAnimation(showBottom);
	}
	
	/**
	 * The overlays are made visible so the fade-out can be seen. onAnimationEnd then sets them
	 * GONE, which removes them from layout and touch handling.
	 */
	private void hideShadow(){
		AlphaAnimation showTop=new AlphaAnimation(1, 0);
		showTop.setDuration(400);
		showTop.setFillAfter(true);
		showTop.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				brandsTopBlack.setVisibility(View.GONE);
			}
		});
		
		
		AlphaAnimation showBottom=new AlphaAnimation(1,0);
		showBottom.setDuration(400);
		showBottom.setFillAfter(true);
		showBottom.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				brandsBlackBottom.setVisibility(View.GONE);
			}
		});
		
		
		brandsTopBlack.setVisibility(View.VISIBLE);
		brandsTopBlack.startAnimation(showTop);
		
		brandsBlackBottom.setVisibility(View.VISIBLE);
		brandsBlackBottom.startAnimation(showBottom);
	}
	
	/**
	 * Reverses expandListino: the label fades back in, the top tiles return, and pass-through
	 * touch listeners are installed on the scroller and box.
	 */
	private void hideListino(){
		trovaAutoShowed=false;
		hideShadow();
		homeBoxTopContainer.setVisibility(View.VISIBLE);
		AlphaAnimation alphaText=new AlphaAnimation(0f, 1f);
		alphaText.setDuration(1000);
		alphaText.setFillAfter(true);
		listinoText.startAnimation(alphaText);
		brandsScrollView.setOnTouchListener(this);
		listinoBox.setOnTouchListener(this);
	}
	
	/**
	 * Returns true only when the press was used to collapse the expanded brand strip.
	 */
	public boolean onBackPressed(){
		if(trovaAutoShowed){
			hideListino();
			return true;
		}
		return false;
	}
	
	/**
	 * measure(0, 0) passes UNSPECIFIED for both dimensions, so the height is the natural height of
	 * the lower rows, each 96 dp. The bottom overlay is sized to that height.
	 */
	private void setBottomShadowHeight(){
		homeBoxBottomContainer.measure(0, 0);
		int height=homeBoxBottomContainer.getMeasuredHeight();
		
		ViewGroup.LayoutParams params = brandsBlackBottom.getLayoutParams();
	    params.height = height;
	    brandsBlackBottom.setLayoutParams(params);
	    brandsBlackBottom.requestLayout();
	}
	
	/**
	 * Places brand logos in vertical columns of four inside the horizontal container; for example,
	 * 10 brands give columns of 4, 4 and 2. When the count is a multiple of four, a trailing empty
	 * column is also added.
	 */
	private void loadBrands(){
		if(getActivity()!=null){
			LayoutInflater inflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int numItemsForColumn = 4;
			
			LinearLayout actualColumn=new LinearLayout(getActivity());
			actualColumn.setOrientation(LinearLayout.VERTICAL);
			brandsContainer.addView(actualColumn,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			int actualNumOfItems = 1;	
			
			Resources r = getResources();
			// Each logo is a 65 dp square cell with 1 px margins on every side.
			int pxWidth=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, r.getDisplayMetrics());
			int pxHeight=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, r.getDisplayMetrics());
			
			for(Brand brand:brands){
				LinearLayout view=(LinearLayout)inflater.inflate(R.layout.brand_grid_item, null);
				ImageView image=(ImageView)view.findViewById(R.id.brand_image);
				ImageLoader.getInstance().displayImage(brand.getLogo(), image);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(pxWidth, pxHeight);
				params.setMargins(1, 1, 1, 1);
				actualColumn.addView(view, params);
				view.setOnClickListener(new BrandClickListener(brand));
				if(actualNumOfItems==numItemsForColumn){
					actualColumn=new LinearLayout(getActivity());
					actualColumn.setOrientation(LinearLayout.VERTICAL); 
					brandsContainer.addView(actualColumn,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					actualNumOfItems = 1;	
				}else{
					actualNumOfItems++;
				}
			}
		}
	}
	
	/**
	 * Any horizontal scroll of the brand strip while it is collapsed expands it.
	 */
	@Override
	public void onScrollChanged(CustomHorizontalScrollView scrollView, int x,int y, int oldx, int oldy) {
		if(!trovaAutoShowed)
			expandListino();
	}
	
	/**
	 * On a collapsed strip, the first tap only expands it; a tap while expanded opens the detail
	 * screen for that brand.
	 */
	private class BrandClickListener implements OnClickListener{

		private Brand brand;
		
		public BrandClickListener(Brand brand){
			this.brand=brand;
		}
		
		@Override
		public void onClick(View v) {
			if(trovaAutoShowed){
				ListinoDetailFragment fragment=new ListinoDetailFragment();
				fragment.setBrand(brand);
				FragmentsManager.getInstance().setContentFragment(fragment);
			}else{
				expandListino();
			}
		}
	}
	
	/**
	 * Routes by tile title, ignoring case. Video reuses FotoVideoFragment with actual_mode set to
	 * VIDEO_MODE. Any other title, the sponsor tile included, opens SponsorFragment with the
	 * current sponsor field's href.
	 */
	private class HomeBoxClickListener implements OnClickListener{

		private HomeBox box;
		
		public HomeBoxClickListener(HomeBox box){
			this.box=box;
		}
		@Override
		public void onClick(View v) {
			if(box.getTitle().equalsIgnoreCase("news")){
				FragmentsManager.getInstance().setContentFragment(new NewsFragment());
			}else if(box.getTitle().equalsIgnoreCase("prove")){
				FragmentsManager.getInstance().setContentFragment(new ProveFragment());
			}else if(box.getTitle().equalsIgnoreCase("foto")){
				FragmentsManager.getInstance().setContentFragment(new FotoVideoFragment());
			}else if(box.getTitle().equalsIgnoreCase("video")){
				FotoVideoFragment fragment=new FotoVideoFragment();
				Bundle b=new Bundle();
				b.putInt("actual_mode", FotoVideoFragment.VIDEO_MODE);
				fragment.setArguments(b);
				FragmentsManager.getInstance().setContentFragment(fragment);
			}else if(box.getTitle().equalsIgnoreCase("school")){
				FragmentsManager.getInstance().setContentFragment(new SchoolFragment());
			}else{
				SponsorFragment frag=new SponsorFragment();
				Bundle args=new Bundle();
				args.putString("url", sponsor.getHref());
				frag.setArguments(args);
				FragmentsManager.getInstance().setContentFragment(frag);
			}
		}
		
	}
	
	/**
	 * Returns false when the sponsor is null or when its href, icon URL, image URL or title is
	 * empty or the literal text "null"; only then is the sponsor tile skipped.
	 */
	private boolean checkSponsor(Sponsor sponsor){
		if(sponsor==null || 
				sponsor.getHref().equals("") ||
				sponsor.getHref().equals("null") ||
				sponsor.getHref()==null ||
				sponsor.getIconImageUrl().equals("") ||
				sponsor.getIconImageUrl().equals("null") ||
				sponsor.getIconImageUrl()==null ||
				sponsor.getImgUrl().equals("") ||
				sponsor.getImgUrl().equals("null") ||
				sponsor.getImgUrl()==null ||
				sponsor.getTitle().equals("") ||
				sponsor.getTitle().equals("null") ||
				sponsor.getTitle()==null)
			return false;
		return true;
	}
}
