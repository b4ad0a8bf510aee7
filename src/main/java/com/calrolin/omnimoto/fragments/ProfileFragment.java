/*
 * Shows the signed-in user's profile, with the header's brand button reused as a Logout action.
 * onCreateView binds the label and value views and reads the "registration" argument. onStart
 * shows a progress dialog and fills the shared AppConfiguration.jobs list if it is empty, then
 * requests the profile, so job names can be looked up when the profile arrives. A successful
 * profile fills the values and stores the first and last name in preferences. A failed request
 * falls back to values passed in the arguments when registration is set. Both outcomes close the
 * active Facebook session and dismiss the dialog.
 */
package com.calrolin.omnimoto.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Job;
import com.calrolin.omnimoto.preferences.PreferencesManager;
import com.calrolin.omnimoto.ws.WSManager;
import com.edimotive.omnimoto.R;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ProfileFragment extends CommonFragment implements WSManager.WSManagerListener {

	private TextView titleData;
	
	private TextView emailLabel;
	private TextView nameLabel;
	private TextView surnameLabel;
	private TextView dataNascitaLabel;
	private TextView cityLabel;
	private TextView provLabel;
	private TextView occupLabel;
	
	private TextView emailValue;
	private TextView nameValue;
	private TextView surnameValue;
	private TextView dataNascitaValue;
	private TextView cityValue;
	private TextView provValue;
	private TextView occupValue;
	
	/**
	 * When true, a failed profile request shows the values passed in this fragment's arguments
	 * instead.
	 */
	private boolean registration;
	
	/**
	 * Modal dialog shown in each onStart and dismissed by the profile response, the profile error
	 * or onStop.
	 */
	private ProgressDialog loader;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_profile, container, false);
		
		TextView titleAngle = (TextView) view.findViewById(R.id.title_angle);
		titleAngle.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		titleData = (TextView) view.findViewById(R.id.title_data);
		titleData.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		emailValue = (TextView) view.findViewById(R.id.value_email);
		emailValue.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		nameValue = (TextView) view.findViewById(R.id.value_nome);
		nameValue.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		surnameValue = (TextView) view.findViewById(R.id.value_cognome);
		surnameValue.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		cityValue = (TextView) view.findViewById(R.id.value_citta);
		cityValue.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		provValue = (TextView) view.findViewById(R.id.value_provincia);
		provValue.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		dataNascitaValue = (TextView) view.findViewById(R.id.value_datanascita);
		dataNascitaValue.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		occupValue = (TextView) view.findViewById(R.id.value_occupazione);
		occupValue.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		
		emailLabel = (TextView) view.findViewById(R.id.label_email);
		emailLabel.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		nameLabel = (TextView) view.findViewById(R.id.label_nome);
		nameLabel.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		surnameLabel = (TextView) view.findViewById(R.id.label_cognome);
		surnameLabel.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		cityLabel = (TextView) view.findViewById(R.id.label_citta);
		cityLabel.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		provLabel = (TextView) view.findViewById(R.id.label_provincia);
		provLabel.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		dataNascitaLabel = (TextView) view.findViewById(R.id.label_datanascita);
		dataNascitaLabel.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		occupLabel = (TextView) view.findViewById(R.id.label_occupazione);
		occupLabel.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		// getArguments() returns null when no arguments were set; the catch turns that case, or
		// any other failure, into false.
		try{
			registration = getArguments().getBoolean("registration");
		}catch(Exception e){
			registration = false;
		}
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FragmentsManager.getInstance().setHeaderTitle("Profilo");
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setText("Logout");
		// Replaces whatever click listener another fragment put on this shared header button.
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});

		loader = ProgressDialog.show(getActivity(), null, "Caricamento in corso");
		
		// The job list is fetched only once per process through the static field. The profile
		// request always runs after the job request finishes, whether it succeeds or fails.
		if(AppConfiguration.jobs == null){
			loadJobs();
		}else{
			loadProfileData();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Dismissed here too, so the dialog does not remain on screen after the fragment stops
		// while a request is still pending.
		loader.dismiss();
	}
	
	/**
	 * Clears stored login data, refreshes the side menu when a MenuFragment is showing, then
	 * replaces the content with the login screen.
	 */
	private void logout(){
		new PreferencesManager(getActivity()).logout();
		if(FragmentsManager.getInstance().getMenuActualFragment() instanceof MenuFragment)
			((MenuFragment)FragmentsManager.getInstance().getMenuActualFragment()).reloadMenu();
		FragmentsManager.getInstance().setContentFragment(new LoginFragment());
	}
	
	private void loadJobs(){
		new WSManager(getActivity()).callLink(new WSManager.WSManagerListener() {
			
			@Override
			public void onWSResponse(String url, Object response) {
				// "user_jobs" is read as an object whose keys are job ids and whose values are
				// names; each pair becomes one Job.
				JSONObject userJobs = ((JSONObject) response).optJSONObject("user_jobs");
				
				if(userJobs != null){
					Iterator<String> i = userJobs.keys();
					
					AppConfiguration.jobs = new ArrayList<Job>();
					
					while(i.hasNext()){
						String key = i.next();
						String val = userJobs.optString(key);
						AppConfiguration.jobs.add(new Job(key, val));
					}
				}
				
				loadProfileData();
			}
			
			@Override
			public void onWSError(String url, String errorDescription) {
				// A failed job request still goes on to the profile; the occupation then stays
				// unresolved.
				loadProfileData();
			}
		}, "http://www.car-portal.example/mobile/feed/jobs.json");
	}
	
	private void loadProfileData(){
		new WSManager(getActivity()).getUserProfile(this);
	}

	@Override
	public void onWSResponse(String url, Object response) {
		emailValue.setText(((JSONObject) response).optString("email"));
		dataNascitaValue.setText(((JSONObject) response).optString("birthday"));
		cityValue.setText(((JSONObject) response).optString("location"));
		provValue.setText(((JSONObject) response).optString("province"));
		nameValue.setText(((JSONObject) response).optString("firstname"));
		surnameValue.setText(((JSONObject) response).optString("lastname"));
		
		// optInt yields 0 when "job" is missing. The number is turned into text to match Job ids,
		// so 7 matches an id of "7" and the first matching name is shown.
		int jobID = ((JSONObject) response).optInt("job");
		
		if(AppConfiguration.jobs != null){
			for(Job job : AppConfiguration.jobs){
				if(job.getId().equalsIgnoreCase(jobID + "")){
					occupValue.setText(job.getName());
					break;
				}
			}			
		}
		
		// Stored from the text just shown, so a missing field is saved as an empty string.
		new PreferencesManager(getActivity()).putStringPreference("OmniAutoFirstName", nameValue.getText().toString());
		new PreferencesManager(getActivity()).putStringPreference("OmniAutoLastName", surnameValue.getText().toString());
		
		// Any exception from closing the Facebook session, such as there being no active session,
		// is ignored so the dialog below is still dismissed.
		try{
			Session.getActiveSession().closeAndClearTokenInformation();
		}catch(Exception e){}
		
		loader.dismiss();
	}

	@Override
	public void onWSError(String url, String errorDescription) {
		if(registration){
			// These argument keys must match the ones set by whichever fragment opens the profile
			// after registration.
			emailValue.setText(getArguments().getString("email"));
			dataNascitaValue.setText(getArguments().getString("datanascita"));
			cityValue.setText(getArguments().getString("citta"));
			provValue.setText(getArguments().getString("provincia"));
			nameValue.setText(getArguments().getString("name"));
			surnameValue.setText(getArguments().getString("surname"));
			occupValue.setText(getArguments().getString("occupazione"));
		}
		try{
			Session.getActiveSession().closeAndClearTokenInformation();
		}catch(Exception e){}
		
		loader.dismiss();
	}

}
