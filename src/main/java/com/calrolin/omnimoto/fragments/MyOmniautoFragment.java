/*
 * Shows a signed-in user's four home boxes and lets them choose which ones are active.
 * onCreateView shows a progress dialog and requests the saved settings. That response, or its
 * failure, triggers a home feed request, whose response builds the boxes, applies the saved flags
 * and fills the grid through loadBoxes, which closes the dialog. The modifica button toggles an
 * edit mode in which taps switch boxes on or off, and leaving edit mode uploads the choices.
 */
package com.calrolin.omnimoto.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.HomeBox;
import com.calrolin.omnimoto.preferences.PreferencesManager;
import com.calrolin.omnimoto.ws.WSManager;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOmniautoFragment extends CommonFragment implements WSManager.WSManagerListener, SimpleAdapter.ViewBinder, AdapterView.OnItemClickListener, View.OnClickListener {

	private GridView boxesGrid;
	private TextView titleData, titleAngle, pageIntroText;
	private TextView modificaButtonText;
	private RelativeLayout modificaButton;

	/**
	 * boxes and boxMaps stay in the same order, so a grid position indexes both.
	 */
	private ArrayList<HomeBox> boxes;
	private ArrayList<HashMap<String, Object>> boxMaps;
	
	/**
	 * Settings array returned by the server, or null when none could be loaded.
	 */
	private JSONArray actualSettings;
	
	/**
	 * Count of selected boxes other than Prove, recomputed by every loadBoxes call.
	 */
	private int numBoxSelected = 0;
	private boolean modifying = false;

	private ProgressDialog loading;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_myomniauto, container, false);

		titleData = ((TextView) view.findViewById(R.id.title_data));
		titleData.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));

		PreferencesManager prefs = new PreferencesManager(getActivity());
		String firstName = prefs.getStringPreference("OmniAutoFirstName", "");
		String lastName = prefs.getStringPreference("OmniAutoLastName", "");
		
		titleData.setText("Benvenuto " + firstName + " " + lastName);
		
		titleAngle = ((TextView) view.findViewById(R.id.title_angle));
		titleAngle.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));

		pageIntroText = ((TextView) view.findViewById(R.id.my_intro));
		pageIntroText.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));

		modificaButton = (RelativeLayout) view.findViewById(R.id.modifica_button);
		modificaButton.setOnClickListener(this);
		
		modificaButtonText = (TextView) view.findViewById(R.id.modifica_button_text);
		modificaButtonText.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));

		boxesGrid = (GridView) view.findViewById(R.id.box_grid);

		// Dismissed in loadBoxes once the boxes are shown, or in onWSError when the feed fails.
		loading = ProgressDialog.show(getActivity(), null, "Caricamento in corso");
		
		WSManager ws = new WSManager(getActivity());
		ws.getUserSettings(this);
		
		return view;
	}
	
	/**
	 * Creates the adapter only on the first call. Later calls just notify it, which works because
	 * boxMaps is cleared and refilled as the same list object.
	 */
	private void loadBoxes() {
		
		numBoxSelected = 0;
		
		if (boxMaps == null)
			boxMaps = new ArrayList<HashMap<String,Object>>();
		else
			boxMaps.clear();

		HashMap<String, Object> map;

		for (HomeBox box : boxes) {
			
			map = new HashMap<String, Object>();

			// box_image holds either a URL string or a drawable resource id, and setViewValue
			// tells them apart by type.
			if (box.getImageUrl() != null)
				map.put("box_image", box.getImageUrl());
			else
				map.put("box_image", box.getImageResource());
			
			map.put("box_name", box.getTitle());
			
			// The "Prove" box is always shown and cannot be toggled
			if (!box.getTitle().equalsIgnoreCase("Prove")) {
				if (box.isSelected()) numBoxSelected++;
				map.put("is_selected", box.isSelected());
			} else {
				// A null flag makes setViewValue hide all three edit views, so Prove never shows
				// add or delete controls.
				map.put("is_selected", null);
			}
			
			boxMaps.add(map);
		}

		if (boxesGrid.getAdapter() == null) {
			// "is_selected" appears three times so the same flag reaches the overlay, the add
			// button and the delete button.
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), boxMaps, R.layout.my_omni_box,
					new String[]{"box_image", "box_name", "is_selected", "is_selected", "is_selected"}, 
					new int[]{R.id.box_image, R.id.box_title, R.id.disabled_overlay, R.id.add_button, R.id.delete_button});

			adapter.setViewBinder(this);
			
			boxesGrid.setAdapter(adapter);
			boxesGrid.setOnItemClickListener(this);
		} else {
			((SimpleAdapter)boxesGrid.getAdapter()).notifyDataSetChanged();
		}
		
		loading.dismiss();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		FragmentsManager.getInstance().setHeaderTitle("My OmniMoto");		
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.GONE);
	}

	@Override
	public void onWSResponse(String url, Object response) {
		// The requests are chained: the settings JSONArray is stored first, and only then is the
		// feed fetched. A response for any other URL is handled as the feed JSONObject.
		if (url.equalsIgnoreCase("https://www.news-portal.example/mobile/user-settings.json")) {
			
			actualSettings = (JSONArray) response;
			
			(new WSManager(getActivity())).callLink(this, "http://www.bikes-portal.example/mobile/feed/home.json");
			
		} else {
			
			// Images come from the first entry of notizie and test and from the gallery and video
			// objects. A missing section leaves that image null.
			String newsImage = null, fotoImage = null, videoImage = null, proveImage = null;

			JSONArray notizie = ((JSONObject)response).optJSONArray("notizie");
			if (notizie != null && notizie.length() > 0) {
				JSONObject notizia = notizie.optJSONObject(0);
				if (notizia != null)
					newsImage = notizia.optString("img_evidenza_big");
			}

			JSONArray test = ((JSONObject)response).optJSONArray("test");
			if (test != null && test.length() > 0) {
				JSONObject testObj = test.optJSONObject(0);
				if (testObj != null)
					proveImage = testObj.optString("img_evidenza_big");
			}

			JSONObject gallery = ((JSONObject)response).optJSONObject("gallery");
			if (gallery != null)
				fotoImage = gallery.optString("img_evidenza_big");

			JSONObject video = ((JSONObject)response).optJSONObject("video");
			if (video != null)
				videoImage = video.optString("img_evidenza_big");

			boxes = new ArrayList<HomeBox>();
			boxes.add(new HomeBox("News", null, newsImage));
			boxes.add(new HomeBox("Foto", null, fotoImage));
			boxes.add(new HomeBox("Video", null, videoImage));
			boxes.add(new HomeBox("Prove", null, proveImage));
			
			if (actualSettings == null) {

				// No saved settings: enable every box
				for (HomeBox box : boxes) {
					if (box.getTitle().equalsIgnoreCase("News") || 
							box.getTitle().equalsIgnoreCase("Foto") || 
							box.getTitle().equalsIgnoreCase("Video") || 
							box.getTitle().equalsIgnoreCase("Prove"))
						box.setSelected(true);
				}
				
			} else {
				loadSettings();
			}
			
			loadBoxes();
		}
	}
	
	private void loadSettings() {
		for (HomeBox box : boxes) {
			box.setSelected(isBoxActive(box));
		}
	}
	
	/**
	 * The first entry whose title matches, ignoring case, decides, and is_active must be exactly
	 * 1. A box with no entry counts as inactive.
	 */
	private boolean isBoxActive(HomeBox box) {
		
		for (int i = 0; i < actualSettings.length(); i++) {
			
			JSONObject boxObj = actualSettings.optJSONObject(i);
			if (boxObj != null && boxObj.optString("title").equalsIgnoreCase(box.getTitle())) {
				return boxObj.optInt("is_active") == 1;
			}
		}
		
		return false;
	}
	
	@Override
	public void onWSError(String url, String errorDescription) {
		// A failed settings request still loads the feed, so every box defaults to active. Only a
		// failed feed request shows the toast and closes the dialog.
		if (url.equalsIgnoreCase("https://www.news-portal.example/mobile/user-settings.json")) {
			
			actualSettings = null;
			
			(new WSManager(getActivity())).callLink(this, "http://www.bikes-portal.example/mobile/feed/home.json");
		} else {
			Toast.makeText(getActivity(), "Si è verificato un errore, riprovare.", Toast.LENGTH_LONG).show();
			loading.dismiss();
		}
	}

	/**
	 * Acts only in edit mode and never on Prove. An unselected box is always switched on, and a
	 * selected one is switched off only while more than one is active. Example: with News and Foto
	 * on and Video off, numBoxSelected is 2. Tapping News turns it off and leaves 1, and a
	 * following tap on Foto shows the toast instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (modifying) {
			HomeBox box = boxes.get(position);
			
			if (!boxes.get(position).getTitle().equalsIgnoreCase("Prove")) {
				
				if (!box.isSelected())
					box.setSelected(!box.isSelected());
				else if (numBoxSelected > 1)
					box.setSelected(box.isSelected() ? false : true);
				else
					Toast.makeText(getActivity(), "Devi avere almeno 2 box attivi", Toast.LENGTH_LONG).show();
				
				loadBoxes();
			}
		}
	}

	/**
	 * Text views get the app font but return false, so their text is still set. Outside edit mode,
	 * or when the flag is null, the overlay and both buttons are hidden. In edit mode an inactive
	 * box shows the overlay and the add button, and an active one shows the delete button.
	 */
	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean returnVal = false;
		
		if (view instanceof TextView) {
			((TextView)view).setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		}
		
		if (view.getId() == R.id.box_image) {
			
			if (data instanceof String)
				ImageLoader.getInstance().displayImage(textRepresentation, (ImageView) view);
			else
				((ImageView)view).setImageResource((Integer)data);
			
			returnVal = true;
		} else if (view.getId() == R.id.disabled_overlay) {
			if (data != null && modifying) {
				boolean viewVal = (Boolean) data;
				
				if (viewVal)
					view.setVisibility(View.GONE);
				else
					view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
			
			returnVal = true;
		} else if (view.getId() == R.id.add_button) {
			if (data != null && modifying) {
				boolean viewVal = (Boolean) data;
				
				if (viewVal)
					view.setVisibility(View.GONE);
				else
					view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
			
			returnVal = true;
		} else if (view.getId() == R.id.delete_button) {
			if (data != null && modifying) {
				boolean viewVal = (Boolean) data;
				
				if (viewVal)
					view.setVisibility(View.VISIBLE);
				else
					view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.GONE);
			}
			
			returnVal = true;
		}
		
		return returnVal;
	}

	@Override
	public void onClick(View v) {
		// Ignored until the feed has produced boxes, so edit mode cannot start before the grid is
		// filled.
		if (v == modificaButton && boxes != null)
			onPressedModifica();
	}
	
	/**
	 * modifying flips before loadBoxes, so the rows redraw in the new mode. Saving happens on the
	 * way out of edit mode.
	 */
	private void onPressedModifica() {
		if (modifying) {
			modificaButton.setBackgroundResource(R.drawable.rounded_button_light_black);
			modificaButtonText.setText("Modifica home");
			
			sendSettings();
		} else {
			modificaButton.setBackgroundResource(R.drawable.rounded_button_light_cian);
			modificaButtonText.setText("Salva Modifiche");
		}
		
		modifying = !modifying;
		
		loadBoxes();
	}
	
	/**
	 * Sends every box, Prove included, with its title and an is_active of 1 or 0, with href and
	 * img empty. isBoxActive reads this same title and is_active shape back.
	 */
	private void sendSettings() {
		
		JSONArray jsonArray = new JSONArray();
		
		try {
			
			for (HomeBox box : boxes) {
				JSONObject obj = new JSONObject();
				obj.put("href", "");
				obj.put("title", box.getTitle());
				obj.put("img", "");
				obj.put("is_active", box.isSelected() ? 1 : 0);
				
				jsonArray.put(obj);
			}
			
			(new WSManager(getActivity())).putUserSettings(this, jsonArray.toString());
		} catch (Exception e) {}
	}
}
