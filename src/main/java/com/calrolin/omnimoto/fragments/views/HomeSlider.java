/*
 * Shows up to ten news articles as a horizontally swiping carousel. onStart requests the articles
 * each time the fragment starts. onWSResponse trims the list, builds a pager adapter and attaches
 * it; the progress bar is hidden on both success and error. The adapter creates one
 * HomeSliderPageFragment per article. Just before creating one, it stores the page count in the
 * static itemsCount, which each page reads to choose its padding.
 */
package com.calrolin.omnimoto.fragments.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calrolin.omnimoto.models.Article;
import com.calrolin.omnimoto.ws.WSManager;
import com.edimotive.omnimoto.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeSlider extends Fragment implements WSManager.WSManagerListener{
	
	/**
	 * Shared by all instances; written in getItem before the new page's view exists, so that page
	 * sees the current count when its onCreateView runs.
	 */
	public static int itemsCount=0;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private ProgressBar progressLoading;
    private ArrayList<Article> articles;
    
    public HomeSlider() {
    	
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout sliderView = (RelativeLayout) inflater.inflate(R.layout.view_home_slider, container, false);
        
        progressLoading = (ProgressBar) sliderView.findViewById(R.id.view_progress_bar);
        
        mPager = (ViewPager) sliderView.findViewById(R.id.pager);

        return sliderView;
    }

	@Override
	public void onStart() {
		super.onStart();
        new WSManager(getActivity()).getRubricheNovita(this);
	}
    
	
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Keeps each created page by position, so getItem hands back the same fragment, with its
		 * request already started, when asked again.
		 */
		private HashMap<Integer, Fragment> loadedFragments = new HashMap<Integer, Fragment>();
		
		
		
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			
			Fragment ret;
			
			if(loadedFragments!=null && loadedFragments.containsKey(position)){
				ret=loadedFragments.get(position);
			}
			else{
				itemsCount=getCount();
				HomeSliderPageFragment item = new HomeSliderPageFragment();
				item.setArticle(articles.get(position));
				loadedFragments.put(position, item);
				ret=item;
			}
			return ret;
		}

		@Override
		public int getCount() {
			return articles.size();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onWSResponse(String url, Object object) {
		progressLoading.setVisibility(View.GONE);
		// The reply to this request is cast to a list of Article, so the listener must deliver
		// exactly that type.
		ArrayList<Article> temp = (ArrayList<Article>) object;		
		articles = new ArrayList<Article>();
		// Copies at most the first ten items; for example 14 articles give 10 pages and 3 give 3.
		for(int i=0; i<10 && temp.size()>i; i++){
			articles.add(temp.get(i));
		}
		
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        // A negative margin of 35 pixels pulls neighbouring pages together so part of the next one
        // shows; a single page keeps the default margin.
        if(mPagerAdapter.getCount()>1){
        	mPager.setPageMargin(-35);
        }
        mPager.setFadingEdgeLength(20);
        mPager.setHorizontalFadingEdgeEnabled(true);
        mPager.setAdapter(mPagerAdapter);		
	}


	@Override
	public void onWSError(String url, String message) {
		progressLoading.setVisibility(View.GONE);
	}
}
