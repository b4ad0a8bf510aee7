/*
 * Shows a full-screen, swipeable photo gallery loaded from a web service, with a header and footer
 * overlay that slide away after a delay or on a tap. onCreate wires the close and share buttons
 * and asks WSManager to fetch the URL from the intent. onWSResponse builds a Gallery from the JSON
 * and only then does configureGallery attach the pager adapter, so the pager and the share button
 * have no data before that callback. overlaysOpen records whether the overlays are on screen and
 * guards both slide animations. exitAnimTimer hides the overlays 3 seconds after start or after a
 * page change.
 */
package com.calrolin.omnimoto;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolin.omnimoto.adapter.FullScreenImageAdapter;
import com.calrolin.omnimoto.models.Gallery;
import com.calrolin.omnimoto.ws.WSManager;
import com.calrolin.utils.EllipsizingTextView;
import com.edimotive.omnimoto.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GalleryActivity extends Activity implements WSManager.WSManagerListener
{
	/**
	 * Index of the shown photo. It is seeded from the "selected_index" extra, applied to the pager
	 * once the gallery loads, then updated on every page change so that sharing picks the visible
	 * photo.
	 */
	private int currentPage = 0;
	private ViewPager pager;
	private Gallery gallery;
	
	private EllipsizingTextView photoTitle;
    private TextView countTitle;
	
	private View headerView;
	private View footerView;
	
	/**
	 * One-shot timer that hides the overlays after 3000 ms. It is replaced on each page selection
	 * and set to null once a page-change timer fires, which stops later swipes from rescheduling
	 * it.
	 */
	private Timer exitAnimTimer;
	
	/**
	 * True while the header and footer are on screen; both animation methods check it, so a
	 * repeated call of the same kind does nothing.
	 */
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
        
        ImageButton shareButton = (ImageButton)findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                // The gallery stays null until the web service responds, so a tap before loading
                // is ignored.
                if(gallery == null)
                	return;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares the image800 URL of the photo at currentPage as plain text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, gallery.getPhotos().get(currentPage).getImage800());
                startActivity(Intent.createChooser(sendIntent, "Condividi"));
            }
        });
        
        headerView = findViewById(R.id.gallery_header);
        footerView = findViewById(R.id.gallery_footer);
        photoTitle = (EllipsizingTextView)findViewById(R.id.gallery_bottom_label);
        photoTitle.setMaxLines(2);
        countTitle = (TextView)findViewById(R.id.gallery_count_label);
        
		String galleryDownloadURL = getIntent().getStringExtra("gallery_download_url");
		WSManager wm = new WSManager(this);
		// The result comes back through onWSResponse or onWSError on this listener; the pager
		// stays unconfigured until then.
		wm.callLink(this, galleryDownloadURL);
	}
	
	protected void onStart()
	{
		super.onStart();
		
		// A new Timer is needed on each start, because onStop cancels the old one and a cancelled
		// java.util.Timer cannot schedule again.
		exitAnimTimer = new Timer();
        // TimerTask runs on the timer's background thread, so the hide is posted to the main
        // looper, where views may be animated.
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
		// Cancelling keeps a pending hide from firing after the activity leaves the screen.
		if(exitAnimTimer != null)
			exitAnimTimer.cancel();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        // Forces the container to redraw with the new configuration.
        View mainView = findViewById(R.id.main_gallery_container);
        mainView.invalidate();
    }
	
	/**
	 * Toggles the overlays: hides them if shown, shows them if hidden.
	 */
	public void imageClicked()
	{
		if(overlaysOpen)
			createExitAnimations();
		else
			createEnterAnimations();
	}
	
	/**
	 * Runs only after onWSResponse has set gallery, and it expects at least one photo, since photo
	 * 0 is read unconditionally. The labels are first filled for photo 0. setCurrentItem at the
	 * end then moves to currentPage, which fires onPageSelected when the index is not 0; for
	 * example, selected_index 3 of 10 photos ends with "4/10".
	 */
	private void configureGallery()
	{
		pager = (ViewPager)findViewById(R.id.gallery_pager);
        pager.setAdapter(new FullScreenImageAdapter(this, gallery));
        pager.setVisibility(View.VISIBLE);
        photoTitle.setText(gallery.getPhotos().get(0).getTitle());
        countTitle.setText("1/"+gallery.getPhotos().size());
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
				// The timer is only rescheduled while one exists; once a page-change timer has
				// fired and nulled it, later swipes no longer hide the overlays automatically.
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
			                        	exitAnimTimer = null;
			                        }
			                });
			            }
			         }, 3000);
				}
					
				photoTitle.setText(gallery.getPhotos().get(position).getTitle());
				// The count is 1-based: position 0 of 5 photos shows "1/5".
				countTitle.setText((position+1)+"/"+gallery.getPhotos().size());
				currentPage = position;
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
		// The header translation above runs from -1 to 0 of its own height, so it slides in from
		// above over 400 ms; the footer runs from +1 to 0, so it rises from below. fillAfter keeps
		// the end position.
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
        // The header moves from 0 to -1 of its own height and the footer from 0 to +1. fillAfter
        // leaves them off screen, and that is the only thing keeping them hidden, since their
        // visibility is never changed.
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
	
	@Override
	public void onWSResponse(String url, Object response) 
	{
		// Expects WSManager to deliver a JSONObject for this call; any other type throws
		// ClassCastException here.
		JSONObject galleryObj = ((JSONObject)response);
		
		gallery = new Gallery(galleryObj);
		
		configureGallery();
	}
	
	@Override
	public void onWSError(String url, String errorDescription) 
	{
		// On a load error the user gets a long toast and the activity closes, since there is
		// nothing to show.
		Toast.makeText(this, "Si è verificato un errore, riprovare.", Toast.LENGTH_LONG).show();
		finish();
	}
}
