/*
 * One carousel page for a single article: it shows the title, fetches the article's link to get a
 * large image, and opens the news detail screen when tapped. setArticle can run before the view
 * exists. So the title and image are applied both when the data arrives and in onCreateView, and
 * whichever runs last fills the view.
 */
package com.calrolin.omnimoto.fragments.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.NewsDetailFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Article;
import com.calrolin.omnimoto.ws.WSManager;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class HomeSliderPageFragment extends Fragment implements WSManager.WSManagerListener, View.OnClickListener{
	
	private TextView title;
	private ImageView image;
	private Article article;
	private RelativeLayout containerLayout;
	
	/**
	 * Set from the detail reply and kept so that onCreateView can show an image that arrived
	 * before the view did.
	 */
	private String imageUrl;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.view_home_slider_item, container, false);
		
		containerLayout = (RelativeLayout) rootView.findViewById(R.id.container);
		title = (TextView) rootView.findViewById(R.id.title);
		image = (ImageView) rootView.findViewById(R.id.image);
		
		title.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		// Adds 25 dp of right padding only when the carousel has more than one page; with
		// itemsCount 1 the page keeps zero padding and spans the full width.
		if(HomeSlider.itemsCount>1){
			containerLayout.setPadding(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()), 0);
		}else containerLayout.setPadding(0, 0, 0, 0);
        
		if(article!=null) title.setText(article.getTitle());
		if(imageUrl!=null){
			ImageLoader.getInstance().displayImage(imageUrl, image);
		}
		
		rootView.setOnClickListener(this);
		
		return rootView;
	}
	
	public void setArticle(Article article){
		this.article = article;
		// title is still null before onCreateView, which then sets the text from article.
		if(title!=null) title.setText(article.getTitle());
		// The detail request starts as soon as the article is set, and its reply goes to
		// onWSResponse.
		new WSManager(getActivity()).callLink(this, article.getHref());
	}

	@Override
	public void onWSResponse(String url, Object object) {
		JSONObject response = (JSONObject) object;
		imageUrl = response.optString("img_evidenza_big");
		// image is null if the view is not created yet; onCreateView then shows the stored
		// imageUrl.
		if(imageUrl!=null && image!=null){
			ImageLoader.getInstance().displayImage(imageUrl, image);
		}
	}

	@Override
	public void onWSError(String url, String message) {}

	@Override
	public void onClick(View v) {
		// Without an article the tap does nothing.
		if(article!=null){
			NewsDetailFragment frag = new NewsDetailFragment();
			Bundle args = new Bundle();
			args.putString("news_href", article.getHref());
			frag.setArguments(args);
			FragmentsManager.getInstance().setContentFragment(frag);
		}
	}
}
