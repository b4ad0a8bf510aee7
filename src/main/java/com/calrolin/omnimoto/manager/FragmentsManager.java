/*
 * A process-wide singleton that swaps fragments into the activity's drawer and content frames and
 * keeps a back history of content fragments. fragmentsQueue works as a stack: setContentFragment
 * pushes the fragment being replaced, and goBack pops and shows the newest entry. While a
 * WebChromeClient is registered through startPlayingVideo, goBack hides that custom view instead
 * of navigating. setDrawerLayout has to run before content navigation, because both paths close
 * the left drawer.
 */
package com.calrolin.omnimoto.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebChromeClient;

import com.calrolin.omnimoto.MainActivity;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.edimotive.omnimoto.R;

import java.util.ArrayList;

public class FragmentsManager {
	
	private static FragmentsManager _instance;
	
	private MainActivity activity;

	/**
	 * Back stack of earlier content fragments. Its bottom entry can be null, pushed when the first
	 * content fragment replaced nothing.
	 */
	private ArrayList<Fragment> fragmentsQueue;
	private WebChromeClient currentWebChromeClient = null;
	private Fragment actualContentFragment;
	private Fragment actualMenuFragment;
	

	private DrawerLayout mDrawerLayout;
	
	private FragmentsManager(MainActivity activity){

		this.activity = activity;
		this.fragmentsQueue = new ArrayList<Fragment>();

	}

	/**
	 * Returns null until getInstance(MainActivity) has run once.
	 */
	public static FragmentsManager getInstance() {

		return _instance;
	}

	public static FragmentsManager getInstance(MainActivity activity) {

		// Later calls keep the history but rebind to the given activity, so transactions go to
		// that activity's fragment manager.
		if(_instance == null){
			_instance = new FragmentsManager(activity);
		}else
			_instance.setActivity(activity);

		return _instance;
	}

	private void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	public void setDrawerLayout(DrawerLayout dLayout){

		this.mDrawerLayout = dLayout;

	}

	public Fragment getMenuActualFragment(){
		return actualMenuFragment;
	}
	
	public void setMenuFragment(CommonFragment menuFragment){

		actualMenuFragment = menuFragment;

		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(R.id.left_drawer, actualMenuFragment);
		trans.commit();


	}

	public void setContentFragment(Fragment contentFragment){
		
		setContentFragment(contentFragment,false);

	}
	
	public void setContentFragment(Fragment contentFragment, boolean clearQueue){
		

        // Pushes the outgoing fragment, which is null on the first call. Example: showing A then B
        // leaves [null, A]; goBack shows A, and a second goBack pops the null and returns false.
        fragmentsQueue.add(actualContentFragment);
		actualContentFragment = contentFragment;
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.replace(R.id.content_frame, actualContentFragment);
        trans.commit();

        mDrawerLayout.closeDrawer(Gravity.LEFT);
        
        // Clearing after the push drops all history, so the next goBack returns false.
        if(clearQueue)
        	fragmentsQueue.clear();

	}

	/**
	 * Targets any container and leaves the history and actualContentFragment untouched.
	 */
	public void setContentFragment(int viewId, Fragment contentFragment){
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(viewId, contentFragment);
		trans.commit();
	}
	

	/**
	 * Returns true when the back press was consumed and false when there is nothing to go back to.
	 * The fragment being left is not pushed, so there is no forward history.
	 */
	public boolean goBack(){

		if(currentWebChromeClient != null)
			stopPlayingVideo(true);
		else{

			if(fragmentsQueue.size() > 0){


				Fragment backedFragment = fragmentsQueue.remove(fragmentsQueue.size() -1);

				if(backedFragment == null )
					return false;
				else{

					actualContentFragment = backedFragment;
					FragmentManager fm = activity.getSupportFragmentManager();
					FragmentTransaction trans = fm.beginTransaction();
					trans.replace(R.id.content_frame, actualContentFragment);
					trans.commit();

					mDrawerLayout.closeDrawer(Gravity.LEFT);

				}

			}else
				return false;
		}


		return true;

	}

	public void setHeaderTitle(String title){
		activity.setTextTitle(title);
	}

	public void setHeaderLogo(){
		activity.setLogoTitle();
	}

	
	public MainActivity getMainActivity(){
		return activity;
	}

	public void startPlayingVideo(WebChromeClient client){
		currentWebChromeClient = client;

	}

	public void stopPlayingVideo(boolean stopClient){
		if(stopClient)
			currentWebChromeClient.onHideCustomView();

		currentWebChromeClient = null;

	}
	
	

	public Fragment getActualContentFragment() {
		return actualContentFragment;
	}


}
