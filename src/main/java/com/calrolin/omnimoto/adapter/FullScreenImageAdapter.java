/*
 * Supplies the pages of a ViewPager photo gallery. Each page inflates a full-screen layout and
 * loads one photo's 1280 image into a TouchImageView through the shared ImageLoader. Taps on the
 * image are forwarded to the owning GalleryActivity. The page count follows the gallery's photo
 * list, and the inflated root is both the page's view and the key object the pager hands back to
 * isViewFromObject and destroyItem.
 */
package com.calrolin.omnimoto.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calrolin.omnimoto.GalleryActivity;
import com.calrolin.omnimoto.models.Gallery;
import com.calrolin.utils.TouchImageView;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class FullScreenImageAdapter extends PagerAdapter
{
	private GalleryActivity activity;
	private Gallery gallery;

	/**
	 * Shared by every page: bitmaps stay in the memory cache, so paging back to a photo does not
	 * download it again, and each arriving bitmap fades in over 400 ms.
	 */
	private DisplayImageOptions imageOptions =
			new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.resetViewBeforeLoading(false)
			.displayer(new FadeInBitmapDisplayer(400))
			.delayBeforeLoading(0)
			.build();

	public FullScreenImageAdapter(GalleryActivity activity, Gallery gallery)
	{
		this.activity = activity;
		this.gallery = gallery;
	}

	@Override
	public int getCount()
	{
		return gallery.getPhotos().size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the inflated root itself, so identity comparison matches a page
		// to its view; the cast requires the layout's root to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View viewLayout = inflater.inflate(R.layout.fullscreen_image, container, false);

		TouchImageView imgDisplay = (TouchImageView)viewLayout.findViewById(R.id.gallery_image);

		// Loading is asynchronous: the page is added and returned before the bitmap arrives, and
		// the fade-in shows it later.
		ImageLoader.getInstance().displayImage(gallery.getPhotos().get(position).getImage1280(), imgDisplay, this.imageOptions);

		imgDisplay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.imageClicked();
			}
		});

		((ViewPager) container).addView(viewLayout);

		// This view is the key object the pager stores for the page; destroyItem removes exactly
		// this view.
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((RelativeLayout) object);
	}
}
