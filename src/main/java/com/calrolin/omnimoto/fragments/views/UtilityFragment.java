/*
 * Shows one Utility as an image loaded through Universal Image Loader and a line of text in the
 * app font. The Utility and the views can arrive in either order, and whichever of setUtility and
 * onCreateView comes second fills the views.
 */
package com.calrolin.omnimoto.fragments.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.models.Utility;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UtilityFragment extends Fragment {

	private ImageView image;
	private TextView text;

	private Utility utility;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout sliderView = (RelativeLayout) inflater.inflate(R.layout.view_util, container, false);
		
		image = (ImageView) sliderView.findViewById(R.id.image);
		text = (TextView) sliderView.findViewById(R.id.utility_text);
        text.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		// Handles the case where setUtility ran before the views existed.
		if(utility != null)
			loadUtility();
		
		return sliderView;
	}

	
	public void setUtility(Utility utility){
		
		this.utility = utility;
		
		// image is only set once onCreateView has run. Before that the Utility is just stored and
		// shown later.
		if(image != null)
			loadUtility();
		
	}
	
	
	private void loadUtility(){
		ImageLoader.getInstance().displayImage(utility.getImg(), image);
		text.setText(utility.getText());
	}
	
}
