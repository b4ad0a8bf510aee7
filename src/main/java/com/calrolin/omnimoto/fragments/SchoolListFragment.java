/*
 * Shows the lessons of one school fetched from a link, and lets the user open a lesson or toggle
 * an overlay that lists the school's utilities. onCreateView sets up the shared header buttons and
 * finds the list and spinner. onStart then requests the "href" argument through WSManager, and
 * onWSResponse parses the reply into a School and hands it to loadSchool, which fills the list.
 * Only that response sets the school field, so the list click and utility handlers depend on it
 * having arrived first. utilitiesShowed and utilitiesFragment together track whether the overlay
 * is currently in place.
 */
package com.calrolin.omnimoto.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.fragments.views.UtilitiesFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Lesson;
import com.calrolin.omnimoto.models.School;
import com.calrolin.omnimoto.ws.WSManager;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SchoolListFragment extends CommonFragment implements WSManager.WSManagerListener,SimpleAdapter.ViewBinder,AdapterView.OnItemClickListener{

	private ListView listLessons;
	/**
	 * Null until onWSResponse parses the reply.
	 */
	private School school;
	private ProgressBar fragmentLoader;
	private UtilitiesFragment utilitiesFragment;
	/**
	 * True while a UtilitiesFragment occupies the overlay container; only loadUtilitiesFragment
	 * flips it.
	 */
	private boolean utilitiesShowed = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_school,
				container,false);
		
		FragmentsManager.getInstance().getMainActivity().getSearchButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().setHeaderLogo();
		FragmentsManager.getInstance().getMainActivity().setHeaderImageResource(R.drawable.logo_school);
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.VISIBLE);
		// The left header button acts as back navigation through FragmentsManager.
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentsManager.getInstance().goBack();
				
			}
		});
		
		
		this.listLessons = (ListView)rootView.findViewById(R.id.school_list);
		this.fragmentLoader = (ProgressBar)rootView.findViewById(R.id.loader);
		return rootView;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		this.fragmentLoader.setVisibility(View.VISIBLE);
		// Runs on every start, so coming back to this fragment issues a fresh request; the
		// arguments must carry an "href" key.
		String href = getArguments().getString("href");
		new WSManager(getActivity()).callLink(this, href);
	}
	
	private void loadSchool(){
		// The response can arrive after the fragment has been detached; with no activity there is
		// nothing to build the adapter with, so the whole update is skipped.
		if(getActivity() != null){
			ArrayList<HashMap<String, Object>> maps =  new ArrayList<HashMap<String,Object>>();
			
			// One map per lesson, in list order, so a row position equals the lesson's index in
			// getLezioni.
			for(Lesson lesson : this.school.getLezioni()){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("image", lesson.getImg());
				map.put("title", lesson.getTitle());
				map.put("description", lesson.getText());
				Log.i("TEST", lesson.getTitle()+lesson.getText());
				maps.add(map);
			}
			
			// Keys map one-to-one onto view ids in lesson_item: image to R.id.image, title to
			// R.id.title, description to R.id.description.
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), maps, R.layout.lesson_item, 
					new String[]{"image","title","description"},new int[]{R.id.image,R.id.title,R.id.description});
			adapter.setViewBinder(this);
			
			listLessons.setOnItemClickListener(this);
			
			listLessons.setAdapter(adapter);
			
			this.fragmentLoader.setVisibility(View.GONE);
			
			
			// With, say, three utilities the header button reads "3 Utility"; with none it stays
			// hidden.
			if(this.school.getUtilities().size() > 0){
				FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.VISIBLE);
				FragmentsManager.getInstance().getMainActivity().getBrandButton().setText(this.school.getUtilities().size() + " Utility");
				FragmentsManager.getInstance().getMainActivity().getBrandButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The background is picked from the state before the toggle: if the
						// overlay is showing, the button returns to normal and
						// loadUtilitiesFragment then removes the overlay.
						if(utilitiesShowed){
							v.setBackgroundResource(R.drawable.header_button);
						}else{
							v.setBackgroundResource(R.drawable.header_button_selected);
						}
						loadUtilitiesFragment();
					}
				});
			}else{
				FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.GONE);
			}
			
		}
	}

	@Override
	public void onWSResponse(String url, Object response) {
		this.school =  new School((JSONObject)response);
		this.loadSchool();
	}

	@Override
	public void onWSError(String url, String errorDescription) {
		this.fragmentLoader.setVisibility(View.GONE);
	}

	@Override
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {
		boolean isImage = false;
		// For the image key, textRepresentation is the lesson image value as a string, which is
		// passed to ImageLoader as the source; returning true tells SimpleAdapter the view is
		// already bound.
		if(view instanceof ImageView){
			ImageLoader.getInstance().displayImage(textRepresentation, (ImageView)view);
			isImage = true;
		}else{
			// Text views only get the app font here; returning false lets SimpleAdapter set the
			// text itself.
			if(view instanceof TextView){
				((TextView) view).setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
			}
		}
		return isImage;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position indexes straight into the lesson list because loadSchool built one row per
		// lesson in the same order.
		Lesson lesson = this.school.getLezioni().get(position);
		LessonDetailFragment fragment = new LessonDetailFragment();
		fragment.setLesson(lesson);
		FragmentsManager.getInstance().setContentFragment(fragment);
		
	}
	
	private void loadUtilitiesFragment() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		// A shown overlay is removed; otherwise a fresh UtilitiesFragment holding the school's
		// utilities replaces whatever is in R.id.overlay_fragment.
		if(utilitiesShowed){
			trans.remove(utilitiesFragment);
			utilitiesShowed = false;
		}else{
			utilitiesFragment = new UtilitiesFragment();
			utilitiesFragment.setUtilities(school.getUtilities());
			trans.replace(R.id.overlay_fragment, utilitiesFragment);
			utilitiesShowed = true;
		}
		trans.commit();
		
	}
	

}
