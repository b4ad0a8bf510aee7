/*
 * Shows the comments of one article. onCreateView starts a request for the link passed in the
 * "article_href" argument. The JSON answer is parsed into a NewsArticle, whose comments become
 * rows of a SimpleAdapter. The fragment is also the adapter's view binder, setting the font of
 * each row's text views. The loader spinner is hidden once the rows are set or the request fails,
 * and onStart turns the shared header into a bar with only a back arrow.
 */
package com.calrolin.omnimoto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Comment;
import com.calrolin.omnimoto.models.NewsArticle;
import com.calrolin.omnimoto.ws.WSManager;
import com.calrolin.utils.GAUtils;
import com.edimotive.omnimoto.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CommentsListFragment extends CommonFragment implements WSManager.WSManagerListener, SimpleAdapter.ViewBinder {

	private ListView commentsList;
	private ProgressBar loader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GAUtils.sendScreen(getActivity(), "/Commenti");
		View v = inflater.inflate(R.layout.fragment_comments, container, false);
		
		commentsList = (ListView) v.findViewById(R.id.comments_list);
		loader = (ProgressBar) v.findViewById(R.id.loader);
		
		// The answer arrives later on the main thread through onWSResponse or onWSError;
		// getArguments() must be set, because the link is read from it here.
		new WSManager(getActivity()).callLink(this, getArguments().getString("article_href"));
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		FragmentsManager.getInstance().setHeaderTitle("Commenti");
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.VISIBLE);
		// The left arrow is the only header button left visible, and it returns through
		// FragmentsManager.goBack.
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentsManager.getInstance().goBack();
			}
		});
	}
	
	private void loadComments(ArrayList<Comment> commenti) {
		// Each comment becomes one map, and its four keys line up in order with the four view ids
		// given to SimpleAdapter below; an empty comment list gives an empty ListView and still
		// hides the loader.
		ArrayList<HashMap<String, String>> commentsMaps = new ArrayList<HashMap<String, String>>();
		for (Comment comment : commenti) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("author", comment.getAuthor());
			map.put("title", comment.getTitle());
			map.put("text", comment.getText());
			// The relative time needs a Context, which is why the activity is checked in
			// onWSResponse before this runs.
			map.put("time", comment.getTimeAgo(getActivity()));
			commentsMaps.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), commentsMaps, R.layout.comment_item,
				new String[] { "author", "title", "text", "time" },
				new int[] { R.id.comment_author, R.id.comment_title, R.id.comment_text, R.id.comment_time });
		// The binder runs for every mapped view before SimpleAdapter's own binding.
		adapter.setViewBinder(this);
		commentsList.setAdapter(adapter);
		loader.setVisibility(View.GONE);
	}

	@Override
	public void onWSResponse(String url, Object response) {
		// The answer can come back after the fragment has left its activity; with no Context for
		// fonts and times, it is dropped.
		if (getActivity() == null)
			return;
		NewsArticle article = new NewsArticle((JSONObject) response);
		loadComments(article.getCommenti());
	}

	@Override
	public void onWSError(String url, String errorDescription) {
		// On failure only the spinner goes away; the list stays empty and no message is shown.
		loader.setVisibility(View.GONE);
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		if (view.getId() == R.id.comment_title) {
			((TextView) view).setTypeface(AppConfiguration.getBoldAppFont(getActivity()));
		} else if (view.getId() == R.id.comment_time) {
			((TextView) view).setTypeface(AppConfiguration.getItalicAppFont(getActivity()));
		} else {
			((TextView) view).setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		}
		// Returning false lets SimpleAdapter still set the text, so this binder only picks the
		// typeface: bold for titles, italic for times, default for author and text.
		return false;
	}
}
