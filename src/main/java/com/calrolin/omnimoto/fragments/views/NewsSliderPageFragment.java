/*
 * One photo page in a news carousel, set up entirely from its arguments: the photo URL to show,
 * the photo's index and an optional gallery link. When the gallery link is present, a tap opens
 * GalleryActivity positioned on this photo.
 */
package com.calrolin.omnimoto.fragments.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrolin.omnimoto.GalleryActivity;
import com.calrolin.omnimoto.fragments.NewsDetailFragment;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewsSliderPageFragment extends Fragment{
	
	private int imageIndex;
	private String imageUrl;
	private ImageView image;
	private String galleryHref;
	
	private RelativeLayout containerLayout;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.view_news_slider_item, container, false);
		
		containerLayout = (RelativeLayout) rootView.findViewById(R.id.container);
		
		imageIndex = getArguments().getInt("image_index");
		galleryHref = getArguments().getString("gallery_href");
		
		image = (ImageView) rootView.findViewById(R.id.image);
		imageUrl = getArguments().getString("photo_url");
		ImageLoader.getInstance().displayImage(imageUrl, image);
		
		// Adds 25 dp of right padding only when NewsDetailFragment.itemsCount is above 1,
		// otherwise zero padding.
		if(NewsDetailFragment.itemsCount>1){
			containerLayout.setPadding(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()), 0);
		}else containerLayout.setPadding(0, 0, 0, 0);
		
		// Without "gallery_href" the page gets no click listener and taps do nothing.
		if(galleryHref!=null){
			rootView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent galleryIntent = new Intent(getActivity(), GalleryActivity.class);
					galleryIntent.putExtra("gallery_download_url", galleryHref);
					// Passing the index lets the gallery open on the tapped photo rather than on
					// its first one.
					galleryIntent.putExtra("selected_index", imageIndex);
					startActivity(galleryIntent);
				}
			});
		}
		
		return rootView;
	}
}
