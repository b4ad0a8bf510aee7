/*
 * Feeds a gallery list from string maps, where a null entry shows a loading row. Each normal row
 * drawn by getView gets a PhotoDetailClassRequest that fetches the row's href through WSManager.
 * It turns the response into a Gallery and stores the first photo's image URL in the row's map.
 * Recycled views are passed from the request of their old position to the request of their new
 * one, and only the request holding a view redraws it when its response arrives.
 */
package com.calrolin.omnimoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.models.Gallery;
import com.calrolin.omnimoto.ws.WSManager;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhotoListAdapter extends SimpleAdapter {

	private Context context;

	private static final int NORMAL_ROW = 0;
	private static final int LOADER_ROW = 1;

	private ArrayList<HashMap<String, String>> data;

	/**
	 * Requests started by getView, searched by the view they own and by their position.
	 */
	private ArrayList<PhotoDetailClassRequest> requests;
	
	public PhotoListAdapter(Context context,
			ArrayList<HashMap<String, String>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
		this.context = context;

		requests = new ArrayList<PhotoDetailClassRequest>();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		HashMap<String, String> map = data.get(position);
		// A null map means the row is a loading indicator rather than a gallery.
		return map != null ? NORMAL_ROW : LOADER_ROW;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		HashMap<String, String> map = data.get(position);

		View rowView;
		if (getItemViewType(position) == LOADER_ROW) {
			rowView = (RelativeLayout) inflater.inflate(R.layout.loading_item_layout, null);
		} else {
			// A reused view is first detached from the request that drew it, so that request's
			// late result does not land in this row. The view then goes to the unfinished request
			// for this position, or a new request is started if none exists.
			if (convertView != null) {

				rowView = convertView;

				for (PhotoDetailClassRequest detailRequest : requests) {
					if (detailRequest.getCurrentView() == rowView) {
						detailRequest.setCurrentView(null);
						break;
					}
				}

				boolean requestFound = false;

				for (PhotoDetailClassRequest detailRequest : requests) {
					if (detailRequest.getRequestIndex() == position) {
						if (!detailRequest.isFinished()) {
							detailRequest.setCurrentView(rowView);
						}
						requestFound = true;

						break;
					}
				}

				if (!requestFound) {
					PhotoDetailClassRequest detailRequest = new PhotoDetailClassRequest(
							position, rowView);
					requests.add(detailRequest);
				}

			} else {
				// A new view always gets a new request for this position.
				rowView = inflater.inflate(R.layout.gallery_item, null);

				PhotoDetailClassRequest detailRequest = new PhotoDetailClassRequest(
						position, rowView);
				requests.add(detailRequest);
			}

			// Until the response arrives, the row shows whatever title and image the map already
			// holds.
			fillView(rowView, map);
		}

		return rowView;
	}

	/**
	 * Binds only the title and image keys; all other map entries are ignored here.
	 */
	private void fillView(View rowView, HashMap<String, String> map) {
		TextView title = (TextView) rowView.findViewById(R.id.gallery_title);
		title.setTypeface(AppConfiguration.getBoldAppFont(context));
		title.setText(map.get("title"));

		ImageView image = (ImageView) rowView.findViewById(R.id.gallery_image);
		ImageLoader.getInstance().displayImage(map.get("image"), image);
	}

	/**
	 * Each instance fetches one gallery's details for a row position and drops its view once
	 * either callback has run.
	 */
	private class PhotoDetailClassRequest implements WSManager.WSManagerListener {

		private int actualIndex = 0;
		private View currentView;

		private WSManager wsManager;

		private boolean finished = false;

		public PhotoDetailClassRequest(int index, View view) {
			wsManager = new WSManager(context);

			this.actualIndex = index;

			this.currentView = view;

			Map<String, String> map = data.get(actualIndex);

			wsManager.callLink(this, map.get("href"));
		}

		@Override
		public void onWSResponse(String url, Object response) {
			JSONObject respObj = ((JSONObject) response);

			/* Check if any error occured */
			if (respObj.has("error")) {

				// An error object ends the request and leaves the map untouched.
				finished = true;

				currentView = null;

				return;
			}

			// Only the first photo of the parsed gallery is used.
			Gallery detailGalleryModel = new Gallery(respObj);

			// use the first photo of the gallery as the row image
			HashMap<String, String> map = data.get(actualIndex);
			// With a null or empty photo list the image key is left as it was, so the row keeps
			// its existing image.
			if (detailGalleryModel.getPhotos() != null && detailGalleryModel.getPhotos().size() > 0)
				map.put("image", detailGalleryModel.getPhotos().get(0).getImage800());

			// The row is redrawn only if this request still owns a view; otherwise the stored
			// image is shown the next time getView binds this position.
			if (currentView != null) {
				fillView(currentView, map);
			}

			finished = true;

			currentView = null;
		}

		@Override
		public void onWSError(String url, String errorDescription) {
			// A failed call leaves the map unchanged and stops any later view handover to this
			// request.
			finished = true;

			currentView = null;
		}

		public View getCurrentView() {
			return currentView;
		}

		public void setCurrentView(View view) {
			this.currentView = view;
		}

		public int getRequestIndex() {
			return actualIndex;
		}

		public boolean isFinished() {
			return finished;
		}
	}
}
