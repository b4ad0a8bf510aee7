/*
 * Shows a sponsor page in a WebView, loading the URL passed in the fragment arguments. Each time
 * it starts, it retitles the shared header, hides the brand, search and menu buttons, and turns
 * the left button into a back control through FragmentsManager.
 */
package com.calrolin.omnimoto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.utils.GAUtils;
import com.edimotive.omnimoto.R;

public class SponsorFragment extends CommonFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GAUtils.sendScreen(getActivity(), "/Sponsor");
		View v = inflater.inflate(R.layout.fragment_sponsor, container, false);
		
		WebView sponsorWeb = (WebView) v.findViewById(R.id.sponsor_web);
		// With a WebViewClient set, links followed inside the page load in this WebView instead of
		// being handed to another app.
		sponsorWeb.setWebViewClient(new WebViewClient());
		// Requires the fragment to be created with an arguments bundle holding a "url" string.
		sponsorWeb.loadUrl(getArguments().getString("url"));
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Done in onStart rather than onCreateView so the header is set again whenever this
		// fragment becomes visible, such as after returning to it.
		FragmentsManager.getInstance().setHeaderTitle("Sponsor");
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.VISIBLE);
		// A fresh listener replaces whatever the previous screen set on the shared left button.
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentsManager.getInstance().goBack();
			}
		});
	}
}
