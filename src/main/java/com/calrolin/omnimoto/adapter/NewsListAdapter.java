/*
 * Feeds a news list from a list of string maps, where a null entry stands for a loading-indicator
 * row. Each normal row shown by getView gets a DetailClassRequest, which fetches the row's href
 * through WSManager. On success the request writes subtitle, counts, image and a reformatted date
 * back into that same map, and redraws the row with fillView if it still owns a view. Because the
 * list recycles row views, getView first takes a reused view away from the request that held it,
 * then hands it to the request for the new position. A late response for the old position is
 * therefore not drawn into a row that now shows other data.
 */
package com.calrolin.omnimoto.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.ws.WSManager;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * getView is fully overridden and never calls super, so SimpleAdapter's from/to binding is not
 * applied to rows here.
 */
public class NewsListAdapter extends SimpleAdapter {

	private Context context;
	
    /**
     * View type ids returned by getItemViewType. getViewTypeCount returns 2 to match them, so the
     * list only recycles a view into rows of the same type.
     */
    private static final int NORMAL_ROW = 0;
    private static final int LOADER_ROW = 1;

    /**
     * This is the same list passed to the superclass, so maps updated by requests are the ones the
     * adapter shows.
     */
    private ArrayList<HashMap<String, String>> data;
    
    /**
     * Requests started by getView, looked up both by the view they draw into and by their row
     * position.
     */
    private ArrayList<DetailClassRequest> requests;
    
    public NewsListAdapter(Context context, ArrayList<HashMap<String, String>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = data;
        this.context = context;
        
        requests = new ArrayList<NewsListAdapter.DetailClassRequest>();
    }
    
    @Override
    public int getViewTypeCount() {
    	return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Example: for data [map, map, null], positions 0 and 1 are NORMAL_ROW and position 2 is
        // LOADER_ROW.
        HashMap<String, String> map = data.get(position);
        return map != null ? NORMAL_ROW : LOADER_ROW;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	HashMap<String, String> map = data.get(position);
    	
    	View rowView;
    	// Loader rows are inflated each time and get neither a request nor fillView.
    	if (getItemViewType(position) == LOADER_ROW) {
    		rowView = (RelativeLayout) inflater.inflate(R.layout.loading_item_layout, null);
    	} else {
	    	// A recycled view may still be the target of a request for the position it showed
	    	// before, so that request is detached first; otherwise its late response would redraw
	    	// this row with another item's data.
	    	if (convertView != null) {
	    		
	    		rowView = convertView;        		
	    		
	    		for (DetailClassRequest detailRequest : requests) {
	    			if (detailRequest.getCurrentView() == rowView) {
	    				detailRequest.setCurrentView(null);
	    				break;
	    			}
	    		}
	    		
	    		boolean requestFound = false;
	    		
	    		// Example: a view that showed position 0 is reused for position 7. If a request
	    		// for 7 exists and is still running, it takes over the view. If it has finished,
	    		// its results are already in the map for 7 and fillView below draws them. If none
	    		// exists, a new one is started.
	    		for (DetailClassRequest detailRequest : requests) {
	    			if (detailRequest.getRequestIndex() == position) {
	    				if (!detailRequest.isFinished()) {
	    					detailRequest.setCurrentView(rowView);
	    				}
	    				requestFound = true;
	    				
	    				break;
	    			}
	    		}
	    		
	    		if (!requestFound) {
	    			DetailClassRequest detailRequest = new DetailClassRequest(position, rowView);
	    			requests.add(detailRequest);
	    		}
	        	
	        } else {        	
	        	// A freshly inflated view gets a new request for this position without any lookup
	        	// of existing ones.
	        	rowView = inflater.inflate(R.layout.news_list_item, null);
	        	
	        	DetailClassRequest detailRequest = new DetailClassRequest(position, rowView);
	        	requests.add(detailRequest);	        	
	        }
	    	
	    	// Draws whatever the map holds now; fields that are still missing are drawn when the
	    	// request's response arrives.
	    	fillView(rowView, map);
    	}
    	
        return rowView;
    }
    
    /**
     * Expects nPhotos, nVideos, nComments and text to be present in the map, since their values
     * are dereferenced directly.
     */
    private void fillView(View newsView, HashMap<String, String> map) {
    	TextView title = (TextView) newsView.findViewById(R.id.news_title);
        TextView text = (TextView) newsView.findViewById(R.id.news_content);
        TextView date = (TextView) newsView.findViewById(R.id.news_date);
        TextView nPhotos = (TextView) newsView.findViewById(R.id.n_photos);
        TextView nVideos = (TextView) newsView.findViewById(R.id.n_videos);
        TextView nComments = (TextView) newsView.findViewById(R.id.n_comments);
        ProgressBar loadingBar = (ProgressBar) newsView.findViewById(R.id.loading_progress);
        ImageView image = (ImageView) newsView.findViewById(R.id.news_image);
        
        title.setTypeface(AppConfiguration.getBoldAppFont(context));
        text.setTypeface(AppConfiguration.getDefaultAppFont(context));
        date.setTypeface(AppConfiguration.getItalicAppFont(context));
        nPhotos.setTypeface(AppConfiguration.getDefaultAppFont(context));
        nVideos.setTypeface(AppConfiguration.getDefaultAppFont(context));
        nComments.setTypeface(AppConfiguration.getDefaultAppFont(context));
        
        LinearLayout photosContainer = (LinearLayout) newsView.findViewById(R.id.n_photos_container);
        LinearLayout videosContainer = (LinearLayout) newsView.findViewById(R.id.n_videos_container);
        LinearLayout commentsContainer = (LinearLayout) newsView.findViewById(R.id.n_comments_container);
        
        // Each counter is hidden when its value is empty or parses to 0: "" and "0" give GONE, "4"
        // gives VISIBLE. A non-numeric value makes parseInt throw.
        if (map.get("nPhotos").length() == 0 || Integer.parseInt(map.get("nPhotos")) == 0) {
    		photosContainer.setVisibility(View.GONE);
    	} else {
    		photosContainer.setVisibility(View.VISIBLE);
    	}
        
        if (map.get("nVideos").length() == 0 || Integer.parseInt(map.get("nVideos")) == 0) {
    		videosContainer.setVisibility(View.GONE);
    	} else {
    		videosContainer.setVisibility(View.VISIBLE);
    	}
        
        if (map.get("nComments").length() == 0 || Integer.parseInt(map.get("nComments")) == 0) {
    		commentsContainer.setVisibility(View.GONE);
    	} else {
    		commentsContainer.setVisibility(View.VISIBLE);
    	}
        
        ImageLoader.getInstance().displayImage(map.get("image"), image);
        
        // Non-empty text is taken as loaded content, so the progress bar is hidden. An empty
        // subtitle leaves it showing.
        if (!map.get("text").equalsIgnoreCase("")) {
        	loadingBar.setVisibility(View.GONE);
        }
        
        title.setText(map.get("title"));        
        text.setText(map.get("text"));        
        date.setText(map.get("date"));        
        nPhotos.setText(map.get("nPhotos"));        
        nVideos.setText(map.get("nVideos"));        
        nComments.setText(map.get("nComments"));
    }
    
    /**
     * Each instance is one detail fetch for a row position, and construction starts the call at
     * once. Either callback sets finished and drops the view, after which getView no longer
     * attaches views to it.
     */
    @SuppressLint("SimpleDateFormat")
	private class DetailClassRequest implements WSManager.WSManagerListener {
    	
    	/**
    	 * Position in data whose map this request reads href from and writes its results into.
    	 */
    	private int actualIndex = 0;
    	/**
    	 * Row view to redraw on success. It is null once the view has been reused for another
    	 * position or a callback has run.
    	 */
    	private View currentView;
    	
    	private WSManager wsManager;
    	
    	private boolean finished = false;
    	
    	public DetailClassRequest(int index, View view) {
    		
    		wsManager = new WSManager(context);
    		
    		this.actualIndex = index;
			
    		this.currentView = view;
			
			// The map at this index must be non-null and hold href; getView never builds a request
			// for a loader row.
			Map<String, String> map = data.get(actualIndex);
			
			wsManager.callLink(this, map.get("href"));
    	}
    	
    	@Override
        public void onWSResponse(String url, Object response) {
            // A response of any type other than JSONObject would throw ClassCastException here.
            JSONObject respObj = ((JSONObject)response);            
            
            /* Check if any error occured */
            if (respObj.has("error")) {
            	
            	// An error object ends the request without touching the map, so the row keeps its
            	// current values and its progress bar.
            	finished = true;
            	
            	currentView = null;
            	
            	return;
            }
            
            HashMap<String, String> map = data.get(actualIndex);
            
            // Missing fields fall back to optString's "" and optInt's 0. For example, an absent
            // nOfPhotos stores "0", which fillView then hides.
            map.put("text", respObj.optString("subtitle"));
            
            map.put("nPhotos", "" + respObj.optInt("nOfPhotos"));
            map.put("nVideos", "" + respObj.optInt("nOfVideos"));
            map.put("nComments", "" + respObj.optInt("total_comments"));
            
            map.put("image", respObj.optString("img_evidenza_big"));
            
            /* Format date */
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Rewrites the yyyy-MM-dd HH:mm:ss timestamp as day, full month name and year, using
            // the default locale.
            SimpleDateFormat newsdf = new SimpleDateFormat("dd MMMM yyyy");
            Date dataAnnuncio = null;
			try {
				// A missing or unparseable date_time leaves dataAnnuncio null, so an empty date is
				// stored.
				dataAnnuncio = sdf.parse(respObj.optString("date_time"));
			} catch (ParseException e) {
			}
            String dData = dataAnnuncio != null ? newsdf.format(dataAnnuncio) : "";
            
            map.put("date", dData);
            
            // Redraws only if this request still owns a view; otherwise getView picks up the map
            // update the next time it binds this position.
            if (currentView != null) {
            	fillView(currentView, map);
            }
            
            // Once finished, getView stops handing views to this request and draws its stored
            // results from the map instead.
            finished = true;
            
            currentView = null;
    	}
    	
    	@Override
        public void onWSError(String url, String errorDescription) {
            // A transport error leaves the map unchanged, so the row keeps its initial values.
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
