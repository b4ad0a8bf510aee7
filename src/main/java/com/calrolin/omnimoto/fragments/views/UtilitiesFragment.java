/*
 * A paged slider of Utility items with left and right arrow buttons. The list can arrive through
 * setUtilities before or after the view is created. loadUtilities runs once both the pager and the
 * list exist, and it builds an adapter that creates one UtilityFragment per item. updateArrows
 * switches each arrow between its active and inactive images based on the current page. It runs
 * after loading and on every page change, whether from a swipe or an arrow tap.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calrolin.omnimoto.models.Utility;
import com.edimotive.omnimoto.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UtilitiesFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private ArrayList<Utility> utilities;
    private ImageButton leftArrow;
    private ImageButton rightArrow;
    private View transLayout; 
    private View utilityFooter;
    
    public UtilitiesFragment() {
    	
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout sliderView = (LinearLayout) inflater.inflate(R.layout.view_utilities, container, false);
        mPager = (ViewPager) sliderView.findViewById(R.id.pager);
        leftArrow = (ImageButton) sliderView.findViewById(R.id.left_arrow);
        rightArrow = (ImageButton) sliderView.findViewById(R.id.right_arrow);
        
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        
        transLayout = sliderView.findViewById(R.id.trans_layout);
        // Clicks on this layout and on the footer reach onClick but match neither arrow, so they
        // are taken with no action.
        transLayout.setOnClickListener(this);
        utilityFooter = sliderView.findViewById(R.id.utility_footer);
        utilityFooter.setOnClickListener(this);
        
        // Handles the case where setUtilities ran before the view existed.
        if(utilities!=null) loadUtilities();
        
        return sliderView;
    }
    
    public void setUtilities(ArrayList<Utility> utilities){
    	this.utilities=utilities;
    	// Handles the case where the view already exists when the list arrives.
    	if(mPager!=null) loadUtilities();
    }

    private class UtilitiesPager extends FragmentStatePagerAdapter {
		
		/**
		 * Keeps each created page by position, so getItem returns the same fragment when asked
		 * again.
		 */
		private HashMap<Integer, Fragment> loadedFragments = new HashMap<Integer, Fragment>();
		
		public UtilitiesPager(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			
			Fragment ret;
			
			if(loadedFragments!=null && loadedFragments.containsKey(position)){
				ret=loadedFragments.get(position);
			}
			else{
				UtilityFragment item = new UtilityFragment();
				item.setUtility(utilities.get(position));
				loadedFragments.put(position, item);
				ret=item;
			}
			return ret;
		}

		@Override
		public int getCount() {
			return utilities.size();
		}
	}
	
	private void loadUtilities() {
		// creating new adapter object
        mPagerAdapter = new UtilitiesPager(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setPageMargin(5);
        // Listening here lets swipes, not only arrow taps, refresh the arrows.
        mPager.setOnPageChangeListener(this);
        
        updateArrows();
	}
	
	private void updateArrows(){
        // The right arrow is inactive on the last page and the left on the first. With one item,
        // page 0 is both, so both arrows are inactive; with 4 items on page 2, both are active.
        if(mPager.getCurrentItem()==(utilities.size()-1)){
        	rightArrow.setImageResource(R.drawable.right_arrow_notactive);
        }else{
        	rightArrow.setImageResource(R.drawable.right_arrow_active);
        }
        if(mPager.getCurrentItem()==0){
        	leftArrow.setImageResource(R.drawable.left_arrow_notactive);
        }else{
        	leftArrow.setImageResource(R.drawable.left_arrow_active);
        }
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int page) {
		updateArrows();
	}

	private void moveNextPage(){
		// Moves one page forward unless already on the last; for example with 3 items page 1 goes
		// to 2, and page 2 stays.
		int actualPage = mPager.getCurrentItem();
		if(actualPage != utilities.size()-1)
			mPager.setCurrentItem(++actualPage);
	}
	
	private void movePrevPage(){
		// Moves one page back unless already on page 0.
		int actualPage = mPager.getCurrentItem();
		if(actualPage != 0)
			mPager.setCurrentItem(--actualPage);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is compared by identity with the stored arrow buttons.
		if(v == leftArrow) movePrevPage();
		else if(v == rightArrow) moveNextPage();
	}
}
