/*
 * Loads the gallery feeds listed in the "gallery_hrefs" argument one at a time and shows all of
 * their photos in a single thumbnail grid. loadGallery requests the href at actualGalleryLoaded,
 * and each response or error moves on to the next href until the last one, which builds the grid.
 * photoHrefs runs parallel to photos and records each photo's source gallery, so a tap opens
 * GalleryActivity with that gallery's URL and the photo's index within it.
 */
package com.calrolin.omnimoto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.calrolin.omnimoto.GalleryActivity;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Gallery;
import com.calrolin.omnimoto.models.Photo;
import com.calrolin.omnimoto.ws.WSManager;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GalleryFragment extends CommonFragment implements WSManager.WSManagerListener, SimpleAdapter.ViewBinder {

	private String[] galleryHrefs;
	private ArrayList<Photo> photos;
	/**
	 * One entry per photo, in the same order as photos.
	 */
	private ArrayList<String> photoHrefs;
	private GridView galleryGridView;
	private ProgressBar loader;
	/**
	 * Index into galleryHrefs of the request in flight.
	 */
	private int actualGalleryLoaded;
	/**
	 * Href of the pending request, recorded against each photo it returns.
	 */
	private String actualHref = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		final View galView = inflater.inflate(R.layout.fragment_gallery, container, false);
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.VISIBLE);

		FragmentsManager.getInstance().getMainActivity().getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentsManager.getInstance().goBack();
			}
		});

		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.GONE);

		// The brand button is hidden, but this replaces any listener an earlier screen set on it.
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentsManager.getInstance().goBack();
			}
		});

		loader = (ProgressBar) galView.findViewById(R.id.loading);
		galleryGridView = (GridView) galView.findViewById(R.id.gallery);

		FragmentsManager.getInstance().setHeaderTitle("Foto");

		// The arguments must contain this array; FotoVideoFragment passes a single href.
		galleryHrefs = getArguments().getStringArray("gallery_hrefs");


		actualGalleryLoaded = 0;

		photos = new ArrayList<Photo>();
		photoHrefs = new ArrayList<String>();

		loadGallery();
		
		return galView;
	}

	/**
	 * Only one request is in flight at a time, and actualHref is set before the call so the
	 * response is attributed to the right gallery.
	 */
	private void loadGallery(){
		actualHref = galleryHrefs[actualGalleryLoaded];
		new WSManager(getActivity()).callLink(this, actualHref);
	}

	/**
	 * Builds a new adapter from every collected photo, using its thumbnail URL.
	 */
	private void loadGridView(){
		if(getActivity() == null) return;

		final ArrayList<HashMap<String,Object>> maps = new ArrayList<HashMap<String,Object>>();

		for(final Photo photo : photos){
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", photo.getThumbnail());
			maps.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(getActivity(), maps, R.layout.gallery_grid_item, new String[]{"image"}, new int[]{R.id.image});

		adapter.setViewBinder(this);

		galleryGridView.setAdapter(adapter);
		galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent galleryIntent = new Intent(getActivity(), GalleryActivity.class);
				String href = photoHrefs.get(position);
				galleryIntent.putExtra("gallery_download_url", href);
				// With hrefs [A, A, A, B, B], tapping position 4 finds B, whose first index is 3,
				// giving index 1 within gallery B; this works because each gallery's photos are
				// added as one contiguous run.
				galleryIntent.putExtra("selected_index", position - photoHrefs.indexOf(href));
				startActivity(galleryIntent);
			}
		});
		loader.setVisibility(View.GONE);

	}

	@Override
	public void onWSResponse(String url, Object response) {
		final JSONObject galObj = (JSONObject) response;
		final Gallery gal = new Gallery(galObj);
		// Appends this gallery's photos and one copy of its href for each photo.
		photos.addAll(gal.getPhotos());
		for(int i=0;i<gal.getPhotos().size();i++)
			photoHrefs.add(actualHref);

		if(actualGalleryLoaded == galleryHrefs.length-1){
			loadGridView();
		} else {
			actualGalleryLoaded++;
			loadGallery();
		}
	}

	@Override
	public void onWSError(String url, String errorDescription) {
		// A failed gallery is skipped, so the grid still appears with the photos from the other
		// galleries.
		if(actualGalleryLoaded == galleryHrefs.length-1){
			loadGridView();
		} else {
			actualGalleryLoaded++;
			loadGallery();
		}
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		if(view instanceof ImageView){
			ImageLoader.getInstance().displayImage(textRepresentation, (ImageView)view);
			return true;
		}
		return false;
	}
}
