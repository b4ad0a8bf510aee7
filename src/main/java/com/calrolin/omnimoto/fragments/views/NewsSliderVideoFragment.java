/*
 * One video page in a news carousel. onCreateView reads the "href" argument, sets the padding from
 * NewsDetailFragment.itemsCount and requests that link. onWSResponse shows the cover image from
 * "img_video_big" and makes the whole page open the video named by "external_id". The video plays
 * outside the app: first through the YouTube app's URI scheme, or in a browser if no app handles
 * that scheme.
 */
package com.calrolin.omnimoto.fragments.views;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrolin.omnimoto.fragments.NewsDetailFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.ws.WSManager;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class NewsSliderVideoFragment extends Fragment implements WSManager.WSManagerListener {

	private String href;
	private ImageView videoCover;
	private RelativeLayout containerLayout;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.view_news_video_item, container, false);
		
		containerLayout = (RelativeLayout) rootView.findViewById(R.id.container);
		
		videoCover = (ImageView) rootView.findViewById(R.id.video_cover);
		href = getArguments().getString("href");
		
		if(NewsDetailFragment.itemsCount>1){
			// Adds 25 dp of right padding only when NewsDetailFragment.itemsCount is above 1.
			containerLayout.setPadding(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()), 0);
		}else containerLayout.setPadding(0, 0, 0, 0);
		
		// Until this reply arrives the page has no cover and no click action; onWSError leaves it
		// that way.
		new WSManager(getActivity()).callLink(this, href);
		
		return rootView;
	}



	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onWSResponse(String url, Object object) {
		
		// Declared final so the click listener can read the reply later.
		final JSONObject obj = (JSONObject) object;

		ImageLoader.getInstance().displayImage(obj.optString("img_video_big"), videoCover);
		try {
			// getView() returns null if the reply arrives after the view is destroyed; the
			// surrounding catch then drops the exception and no listener is set.
			getView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The id is read at click time from the captured reply object.
					String videoId = obj.optString("external_id");
					// The YouTube app handles "vnd.youtube:" URIs; the extra carries the same id.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
					intent.putExtra("VIDEO_ID", videoId);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
					}
				}
			});
		} catch (Exception e) {}
	}



	@Override
	public void onWSError(String url, String message) {}
	
	
	private class VideoWebChromeClient extends WebChromeClient {
		
		private FullscreenHolder mFullscreenContainer;
		private CustomViewCallback mCustomViewCallback;
		private int mOriginalOrientation;
		
		public VideoWebChromeClient() {}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			FragmentsManager.getInstance().startPlayingVideo(this);
			mOriginalOrientation = getActivity().getRequestedOrientation();

			FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
			mFullscreenContainer = new FullscreenHolder(getActivity());
			mFullscreenContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
			decor.addView(mFullscreenContainer, ViewGroup.LayoutParams.MATCH_PARENT);
			mCustomViewCallback = callback;
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		@Override
		public void onHideCustomView() {
			FragmentsManager.getInstance().stopPlayingVideo(false);
			getActivity().setRequestedOrientation(mOriginalOrientation);
			FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
			decor.removeView(mFullscreenContainer);
			mFullscreenContainer = null;
			mCustomViewCallback.onCustomViewHidden();
		}
	}
	

	private class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}
	
	
	private int getScale(){
		Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    int width = display.getWidth();
	    Double val = new Double(width)/new Double(320);
	    val = val * 100d;
	    return val.intValue();
	}
	
}
