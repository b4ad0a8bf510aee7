package com.calrolin.omnimoto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;

import com.calrolin.omnimoto.LessonGalleryActivity;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.LessonPhoto;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class LessonGalleryFragment extends CommonFragment implements ViewBinder{

	private GridView galleryGridView;
	private ProgressBar loader;
	private String[] galleryHrefs;
	private String actualHref = null;
	private ArrayList<LessonPhoto> photos;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View galView = inflater.inflate(R.layout.fragment_gallery, container, false);
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentsManager.getInstance().goBack();
			}
		});
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentsManager.getInstance().goBack();
			}
		});
		loader = (ProgressBar) galView.findViewById(R.id.loading);
		galleryGridView = (GridView) galView.findViewById(R.id.gallery);
		FragmentsManager.getInstance().setHeaderTitle("Foto");
		if(photos!=null) {
			loadGridView();
		}
		return galView;
	}
	
	public void setPhotos(ArrayList<LessonPhoto> photos) {
		this.photos = photos;
		if(galleryGridView != null) {
			loadGridView();
		}
	}
	
	private void loadGridView() {
		if(getActivity() != null) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
			
			for(LessonPhoto photo : photos) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("image", photo.getHref());
				list.add(map);
			}
			
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.gallery_grid_item, new String[] { "image" }, new int[] { R.id.image });
			adapter.setViewBinder(this);
			galleryGridView.setAdapter(adapter);
			
			galleryGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent(getActivity(), LessonGalleryActivity.class);
					String[] hrefs = new String[photos.size()];
					String[] descriptions = new String[photos.size()];
					int hrefIndex = 0;
					int descriptionIndex = 0;
					for(LessonPhoto photo : photos) {
						hrefs[hrefIndex++] = photo.getHref();
						descriptions[descriptionIndex++] = photo.getDescription();
					}
					
					i.putExtra("gallery_hrefs", hrefs);
					i.putExtra("gallery_descriptions", descriptions);
					i.putExtra("selected_index", position);
					startActivity(i);
				}
			});
			loader.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		if((view instanceof ImageView)) {
			ImageLoader.getInstance().displayImage(textRepresentation, (ImageView)view);
			return true;
		} else {
			return false;
		}
	}
}
