/*
 * Feeds a video list from string maps, where a null entry shows a loading row. For each normal
 * row, getView starts a VideoDetailClassRequest that fetches the row's href through WSManager. The
 * request parses the response into a DetailVideo and stores its external id and large cover URL in
 * the row's map, and getItem exposes that same map. Recycled views are handed from the request of
 * their old position to the request of their new one, so only the request for the position now
 * shown redraws the row.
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
import com.calrolin.omnimoto.models.DetailVideo;
import com.calrolin.omnimoto.ws.WSManager;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoListAdapter extends SimpleAdapter {

	private Context context;

	private static final int NORMAL_ROW = 0;
	private static final int LOADER_ROW = 1;

	private ArrayList<HashMap<String, String>> data;

	/**
	 * Requests started by getView, matched by the view they own and by their position.
	 */
	private ArrayList<VideoDetailClassRequest> requests;
	
	public VideoListAdapter(Context context,
			ArrayList<HashMap<String, String>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
		this.context = context;

		requests = new ArrayList<VideoDetailClassRequest>();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		HashMap<String, String> map = data.get(position);
		return map != null ? NORMAL_ROW : LOADER_ROW;
	}
	
	/**
	 * Returns the live map rather than a copy, so callers see video_id and cover_url once a
	 * response has stored them; loader positions return null.
	 */
	@Override
	public HashMap<String, String> getItem(int position) {
		return data.get(position);
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		HashMap<String, String> map = data.get(position);

		View rowView;
		// Loader rows get a fresh loading layout, with no request and no binding.
		if (getItemViewType(position) == LOADER_ROW) {
			rowView = (RelativeLayout) inflater.inflate(R.layout.loading_item_layout, null);
		} else {
			// A reused view is detached from its old request before being given to this position's
			// request, so an older response cannot overwrite the item now shown.
			if (convertView != null) {

				rowView = convertView;

				for (VideoDetailClassRequest detailRequest : requests) {
					if (detailRequest.getCurrentView() == rowView) {
						detailRequest.setCurrentView(null);
						break;
					}
				}

				boolean requestFound = false;

				// A finished request is found but not reattached; its stored values are drawn by
				// fillView below.
				for (VideoDetailClassRequest detailRequest : requests) {
					if (detailRequest.getRequestIndex() == position) {
						if (!detailRequest.isFinished()) {
							detailRequest.setCurrentView(rowView);
						}
						requestFound = true;

						break;
					}
				}

				if (!requestFound) {
					VideoDetailClassRequest detailRequest = new VideoDetailClassRequest(
							position, rowView);
					requests.add(detailRequest);
				}

			} else {
				// A new view always starts a new request for this position.
				rowView = inflater.inflate(R.layout.video_item, null);

				VideoDetailClassRequest detailRequest = new VideoDetailClassRequest(
						position, rowView);
				requests.add(detailRequest);
			}

			fillView(rowView, map);
		}

		return rowView;
	}

	private void fillView(View rowView, HashMap<String, String> map) {
		// The title uses the gallery_title id inside the video_item layout.
		TextView title = (TextView) rowView.findViewById(R.id.gallery_title);
		title.setTypeface(AppConfiguration.getBoldAppFont(context));
		title.setText(map.get("title"));

		ImageView videoCover = (ImageView) rowView.findViewById(R.id.video_cover);
		// cover_url is absent until the response stores it, so the cover is filled in later.
		ImageLoader.getInstance().displayImage(map.get("cover_url"), videoCover);
	}

	/**
	 * Each instance fetches one video's details for a row position. Either callback marks it
	 * finished and drops its view.
	 */
	private class VideoDetailClassRequest implements WSManager.WSManagerListener {

		private int actualIndex = 0;
		private View currentView;

		private WSManager wsManager;

		private boolean finished = false;

		public VideoDetailClassRequest(int index, View view) {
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

				// An error object ends the request without changing the row's map.
				finished = true;

				currentView = null;

				return;
			}

			DetailVideo video = new DetailVideo(respObj);

			// store the video id and cover in the row data
			HashMap<String, String> map = data.get(actualIndex);
			// fillView does not draw video_id; it is kept in the map that getItem returns.
			map.put("video_id", video.getExternal_id());
			map.put("cover_url", video.getImg_video_big());

			// The row is redrawn only if this request still owns a view; otherwise the new cover
			// appears the next time getView binds this position.
			if (currentView != null) {
				fillView(currentView, map);
			}

			finished = true;

			currentView = null;
		}

		@Override
		public void onWSError(String url, String errorDescription) {
			// A failed call leaves the map without video_id and cover_url, and getView then stops
			// handing views to this request.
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
