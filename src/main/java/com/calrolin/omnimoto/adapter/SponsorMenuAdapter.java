/*
 * Feeds a list-style menu from a list of maps, one row per map, in list order. For each row, the
 * "name" entry becomes the title in the app's default font and "color" holds a color resource id
 * for the row background. "icon" is either a String passed to the shared image loader or an
 * Integer drawable resource id.
 */
package com.calrolin.omnimoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class SponsorMenuAdapter extends BaseAdapter {
	
	private Context context;
	/** An ArrayList of Maps containing infos relating to this menu **/
	private ArrayList<Map<String, Object>> listMaps;
	
	public SponsorMenuAdapter(Context context, ArrayList<Map<String, Object>> listMaps) {
		this.context = context;
		this.listMaps = listMaps;
	}

	@Override
	public int getCount() {
		return listMaps.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return listMaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// convertView is ignored, so a fresh row is inflated on every call rather than reused.
		View rowView = inflater.inflate(R.layout.view_menu_item, null);
		
		// The icon's runtime type picks the branch: a String goes to the image loader, and
		// anything else is cast to Integer, which throws ClassCastException for other types.
		if (getItem(position).get("icon") instanceof String) {			
			
			TextView title = (TextView) rowView.findViewById(R.id.menu_item_name);
			title.setTypeface(AppConfiguration.getDefaultAppFont(context));
			title.setText(getItem(position).get("name").toString());
	        
			ImageView image = (ImageView) rowView.findViewById(R.id.menu_item_icon);
			ImageLoader.getInstance().displayImage(getItem(position).get("icon").toString(), image);
	        
			RelativeLayout menuContainerLayout = (RelativeLayout) rowView.findViewById(R.id.menu_item_container_layout);        
			// "color" must be an Integer resource id here and in the other branch; it is resolved
			// through getResources().getColor().
			menuContainerLayout.setBackgroundColor(context.getResources().getColor(((Integer)getItem(position).get("color")).intValue()));
			
		} else {	
			
			TextView title = (TextView) rowView.findViewById(R.id.menu_item_name);
			title.setTypeface(AppConfiguration.getDefaultAppFont(context));
			title.setText(getItem(position).get("name").toString());
	        
			ImageView image = (ImageView) rowView.findViewById(R.id.menu_item_icon);
			// The icon is read as a drawable resource id and set directly on the view.
			image.setImageDrawable(context.getResources().getDrawable(((Integer)getItem(position).get("icon")).intValue()));
	        
			RelativeLayout menuContainerLayout = (RelativeLayout) rowView.findViewById(R.id.menu_item_container_layout);        
			menuContainerLayout.setBackgroundColor(context.getResources().getColor(((Integer)getItem(position).get("color")).intValue()));
		}		
	
		return rowView;
	}

}
