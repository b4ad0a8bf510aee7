/*
 * Gives the same full-screen pager and sliding header and footer as the web gallery, but takes its
 * photos from two parallel string arrays in the intent: image URLs in "gallery_hrefs" and captions
 * in "gallery_descriptions". onCreate reads both arrays and configures the pager at once. The
 * inner FullScreenImageAdapter inflates one page per URL, loads the image through Universal Image
 * Loader, and calls imageClicked on a tap to toggle the overlays. Both arrays are indexed by page
 * position, so they need equal length and at least one entry. The page count comes from the hrefs,
 * while the first count label uses the descriptions length.
 */
package com.calrolin.omnimoto;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.utils.EllipsizingTextView;
import com.calrolin.utils.TouchImageView;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Timer;
import java.util.TimerTask;

public class LessonGalleryActivity extends Activity
{
	/**
	 * Starting index from "selected_index". Here it is read only once, for setCurrentItem, and is
	 * not updated on page changes.
	 */
	private int currentPage = 0;
	private ViewPager pager;
	/**
	 * One image URL per page; its length is the adapter's page count.
	 */
	private String[] galleryHrefs;
	/**
	 * Captions, matched to galleryHrefs by index.
	 */
	private String[] galleryDescriptions;
	
	private EllipsizingTextView photoTitle;
    private TextView countTitle;
	
	private View headerView;
	private View footerView;
	
	/**
	 * One-shot 3000 ms hide timer. It is rescheduled on each page selection and nulled once a
	 * page-change timer fires, which ends automatic hiding.
	 */
	private Timer exitAnimTimer;
	
	private boolean overlaysOpen = true;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		currentPage = getIntent().getIntExtra("selected_index", 0);
		
		ImageButton closeButton = (ImageButton)findViewById(R.id.gallery_close_button);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
            	finish();
            }
        });        
        headerView = findViewById(R.id.gallery_header);
        footerView = findViewById(R.id.gallery_footer);
        photoTitle = (EllipsizingTextView)findViewById(R.id.gallery_bottom_label);
        photoTitle.setMaxLines(2);
        countTitle = (TextView)findViewById(R.id.gallery_count_label);
        // getStringArrayExtra returns null for an absent extra, and configureGallery reads both
        // arrays right away, so both extras must be present.
        this.galleryHrefs = getIntent().getStringArrayExtra("gallery_hrefs");
        this.galleryDescriptions = getIntent().getStringArrayExtra("gallery_descriptions");
		// No network step is needed, so the pager is set up synchronously, unlike GalleryActivity.
		configureGallery();
	}
	
	protected void onStart()
	{
		super.onStart();
		// A new Timer is needed on each start, because onStop cancels the old one and a cancelled
		// Timer cannot schedule again.
		exitAnimTimer = new Timer();
        // The task runs on the timer thread, so the hide is posted to the main looper.
        exitAnimTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // post a runnable to the handler
                Handler mainHandler=new Handler(getMainLooper());
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        	createExitAnimations();
                        }
                });
            }
         }, 3000);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Keeps a pending hide from firing after the activity is stopped.
		if(exitAnimTimer != null)
			exitAnimTimer.cancel();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        View mainView = findViewById(R.id.main_gallery_container);
        mainView.invalidate();
    }
	
	/**
	 * Called by the adapter's image click listener; it flips the overlays between shown and
	 * hidden.
	 */
	public void imageClicked()
	{
		if(overlaysOpen)
			createExitAnimations();
		else
			createEnterAnimations();
	}
	
	private void configureGallery()
	{
		pager = (ViewPager)findViewById(R.id.gallery_pager);
        pager.setAdapter(new FullScreenImageAdapter());
        pager.setVisibility(View.VISIBLE);
        // The labels start on entry 0; setCurrentItem below fires onPageSelected for any other
        // start index and rewrites them.
        photoTitle.setText(this.galleryDescriptions[0]);
        countTitle.setText("1/"+this.galleryDescriptions.length);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

			@Override
			public void onPageScrollStateChanged(int state) 
			{
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
				
			}

			@Override
			public void onPageSelected(int position) 
			{
				// The timer is only rescheduled while one exists; after a page-change timer has
				// fired and nulled it, later swipes leave the overlays as they are.
				if(exitAnimTimer != null)
				{
					exitAnimTimer.cancel();
					exitAnimTimer = new Timer();
			        exitAnimTimer.schedule(new TimerTask()
			        {
			            @Override
			            public void run()
			            {
			                // post a runnable to the handler
			                Handler mainHandler=new Handler(getMainLooper());
			                    mainHandler.post(new Runnable()
			                    {
			                        @Override
			                        public void run()
			                        {
			                        	createExitAnimations();
			                        	// Nulling the timer marks the automatic hide as used up,
			                        	// so onPageSelected stops scheduling new ones.
			                        	exitAnimTimer = null;
			                        }
			                });
			            }
			         }, 3000);
				}
					
				photoTitle.setText(LessonGalleryActivity.this.galleryDescriptions[position]);
				// The caption is 1-based over the hrefs length: position 2 of 6 shows "3/6".
				countTitle.setText((position+1)+"/"+LessonGalleryActivity.this.galleryHrefs.length);
			}
        });
        pager.setCurrentItem(currentPage);
	}
	
	private void createEnterAnimations()
	{
		if(overlaysOpen)
			return;
		overlaysOpen = true;
		
		// HEADER
		TranslateAnimation headerAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,  0, Animation.RELATIVE_TO_SELF,  0, Animation.RELATIVE_TO_SELF,  -1, Animation.RELATIVE_TO_SELF,  0);
		// The header moves from -1 to 0 of its own height and the footer from +1 to 0 over 400 ms;
		// fillAfter keeps them in place.
		headerAnim.setDuration(400);
		headerAnim.setFillAfter(true);
		headerView.startAnimation(headerAnim);
		
		// FOOTER
		TranslateAnimation footerAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,  0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		
		footerAnim.setDuration(400);
		footerAnim.setFillAfter(true);
		footerView.startAnimation(footerAnim);
	}
	
	private void createExitAnimations()
	{
		if(!overlaysOpen)
			return;
        //HEADER
        TranslateAnimation headerAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,  0, Animation.RELATIVE_TO_SELF,  0, Animation.RELATIVE_TO_SELF,  0, Animation.RELATIVE_TO_SELF, -1);
        // The header slides to -1 and the footer to +1 of their own heights. fillAfter alone keeps
        // them off screen, since their visibility never changes.
        headerAnim.setDuration(400);
        headerAnim.setFillAfter(true);
        headerView.startAnimation(headerAnim);

        // FOOTER
        TranslateAnimation footerAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,  0, Animation.RELATIVE_TO_SELF,  0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);

        footerAnim.setDuration(400);
        footerAnim.setFillAfter(true);
        footerView.startAnimation(footerAnim);

        overlaysOpen = false;
	}


	/**
	 * A non-static inner class, so it reads the activity's arrays and calls imageClicked directly.
	 */
	public class FullScreenImageAdapter extends PagerAdapter
	{
		/**
		 * Caches decoded bitmaps in memory, keeps the view's previous content while loading, and
		 * fades new images in over 400 ms with no start delay.
		 */
		private DisplayImageOptions imageOptions =
				new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.resetViewBeforeLoading(false)
				.displayer(new FadeInBitmapDisplayer(400))
				.delayBeforeLoading(0)
				.build();

			@Override
			public int getCount()
			{
				return LessonGalleryActivity.this.galleryHrefs.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				// The page key is the root view returned by instantiateItem; the cast expects
				// fullscreen_image to have a RelativeLayout root.
				return view == ((RelativeLayout) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View viewLayout = inflater.inflate(R.layout.fullscreen_image, container, false);

				TouchImageView imgDisplay = (TouchImageView)viewLayout.findViewById(R.id.gallery_image);

				// Loads asynchronously into the TouchImageView; the page is returned before the
				// bitmap arrives.
				ImageLoader.getInstance().displayImage(LessonGalleryActivity.this.galleryHrefs[position], imgDisplay, this.imageOptions);

				// A tap on an image toggles the overlays.
				imgDisplay.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						LessonGalleryActivity.this.imageClicked();
					}
				});

				((ViewPager) container).addView(viewLayout);

				// The inflated root doubles as the page key that isViewFromObject and destroyItem
				// receive.
				return viewLayout;
			}

			/**
			 * Removes a page's view when the pager drops it from its offscreen window.
			 */
			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				((ViewPager) container).removeView((RelativeLayout) object);
			}
	}
}
