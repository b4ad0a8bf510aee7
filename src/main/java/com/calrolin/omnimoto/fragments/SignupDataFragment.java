/*
 * Runs the second step of signup. It collects name, surname, city, sex, province, occupation and
 * birth date, plus acceptance of the terms and privacy notice. It sends these, with the username,
 * email and password taken from the fragment arguments, to a registration web service.
 * onCreateView binds the views and reads the arguments, and onStart sets up the header, the
 * keyboard and both spinners. On submit, checkFields copies the widget values into fields, and
 * onWSResponse later reuses those same fields to save settings and open the profile screen. The
 * loading dialog is shared by the jobs request and the registration request, and each callback
 * dismisses it.
 */
package com.calrolin.omnimoto.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.models.Job;
import com.calrolin.omnimoto.models.Provincia;
import com.calrolin.omnimoto.preferences.PreferencesManager;
import com.calrolin.omnimoto.ws.WSManager;
import com.calrolin.omnimoto.ws.WSManager.WSManagerListener;
import com.edimotive.omnimoto.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Acts as its own click, web-service, date-set and focus listener, so each callback has to tell
 * its source apart by comparing views or links.
 */
public class SignupDataFragment extends CommonFragment
		implements
			OnClickListener,
			WSManagerListener,
			OnDateSetListener,
			OnFocusChangeListener {

	private EditText nameField, surnameField, cityField;
	private ToggleButton sexButton;
	private Spinner provField, occupationField;
	private TextView condizioniText, condizioniTitle, privacyTitle, privacyText, dataNascitaField, sexLabel,
			accountButtonText, titleData;
	private RelativeLayout signupButton;
	private DatePickerDialog dateDialog;
	private ArrayList<Provincia> province;
	private CheckBox condizioniCheck, privacyCheck;
	
	/**
	 * Holds the form values between the submit click and the asynchronous register response, so
	 * the profile screen gets exactly the values that were sent.
	 */
	private String name, surname, email, occupazione, provincia, dataNascita, password, username, citta;
	/**
	 * sesso mirrors the toggle's checked state; checked is sent as "F" and unchecked as "M".
	 */
	private boolean sesso, checkCondizioni, checkPrivacy;
	/**
	 * Set only by onDateSet, with month stored 1-based; each stays -1 until a date is picked.
	 */
	private int day = -1, month = -1, year = -1;
	/**
	 * Shared by the jobs load and the registration call; whichever callback arrives dismisses it.
	 */
	private ProgressDialog loading;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_signup_data, container, false);
		
		titleData = (TextView) v.findViewById(R.id.title_data);
		titleData.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		nameField = (EditText) v.findViewById(R.id.name_field);
		nameField.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		surnameField = (EditText) v.findViewById(R.id.surname_field);
		surnameField.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		cityField = (EditText) v.findViewById(R.id.city_field);
		cityField.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));

		sexLabel = (TextView) v.findViewById(R.id.sex_label);
		sexLabel.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		accountButtonText = (TextView) v.findViewById(R.id.account_button_text);
		accountButtonText.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));

		sexButton = (ToggleButton) v.findViewById(R.id.sex_checkbox);
		// Clearing the text and the on/off labels leaves the toggle showing only its background
		// drawable.
		sexButton.setText(null);
		sexButton.setTextOn(null);
		sexButton.setTextOff(null);
		
		dataNascitaField = (TextView) v.findViewById(R.id.data_nascita_field);
		dataNascitaField.setOnClickListener(this);
		dataNascitaField.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));

		provField = (Spinner) v.findViewById(R.id.provincia_field);
		occupationField = (Spinner) v.findViewById(R.id.occupation_field);
		
		signupButton = (RelativeLayout) v.findViewById(R.id.signup_button);
		signupButton.setOnClickListener(this);
		
		// Loaded once per view creation; loadProvince and checkFields both index into this list
		// with an offset of one for the placeholder row.
		province = AppConfiguration.getProvince(getActivity());
		
		condizioniText = (TextView) v.findViewById(R.id.condizioni_text);
		condizioniText.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		condizioniTitle = (TextView) v.findViewById(R.id.condizioni_title);
		condizioniTitle.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		privacyTitle = (TextView) v.findViewById(R.id.privacy_title);
		privacyTitle.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		privacyText = (TextView) v.findViewById(R.id.privacy_text);
		privacyText.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		condizioniText.setOnClickListener(this);
		privacyText.setOnClickListener(this);
		
		condizioniCheck = (CheckBox) v.findViewById(R.id.condizioni_check);
		privacyCheck = (CheckBox) v.findViewById(R.id.privacy_check);
		
		// Requires the caller to have set arguments with these keys; they are forwarded unchanged
		// to the register call.
		username = getArguments().getString("username");
		email = getArguments().getString("email");
		password = getArguments().getString("password");
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// onStart runs every time the fragment becomes visible, so the header, back button,
		// keyboard and spinners are set up again each time.
		FragmentsManager.getInstance().setHeaderTitle("Registrazione");
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentsManager.getInstance().goBack();
				
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard using titleData's window token, because the focused field may
				// differ from one visit to the next.
				imm.hideSoftInputFromWindow(titleData.getWindowToken(), 0);
			}
		});
		
		// input
		nameField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard at once so the user can start typing the name.
		imm.showSoftInput(nameField, InputMethodManager.SHOW_FORCED);
		
		// Occupations are cached in the static AppConfiguration.jobs; the feed is requested only
		// while that cache is missing or empty, and onWSResponse fills the spinner afterwards.
		if(AppConfiguration.jobs == null || AppConfiguration.jobs.size() == 0) {
			loading = ProgressDialog.show(getActivity(), null, "Caricamento in corso");
			new WSManager(getActivity()).callLink(this, "http://www.auto-portal.example/mobile/feed/jobs.json");
		} else {		
			fillUserJobsSpinner();
		}

		loadProvince();
	}
	
	private void loadProvince() {
		ArrayList<String> list = new ArrayList<String>();
		// The empty first entry is a placeholder, so selected position 0 means "no province
		// chosen".
		list.add("");
		
		for (Provincia p : province) {
			list.add(p.getNome());
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 
				R.layout.spinner_item, R.id.label, list) {
			
			// Overrides only the closed spinner view, reusing v when given; position 0 shows the
			// "Provincia" hint instead of the blank entry, and position 3 shows province.get(2).
			public View getView(int position, View v, ViewGroup parent) {
			
				if(v == null) {
					v = getActivity().getLayoutInflater().inflate(R.layout.spinner_item, null);
				}
			
				TextView spinnerItem = (TextView) v.findViewById(R.id.label);
				spinnerItem.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
				
				if(position == 0) {
					spinnerItem.setText("Provincia");
				} else {
					spinnerItem.setText(province.get(position - 1).getNome());
				}
				
				return v;
			}
		};
		
		provField.setAdapter(adapter);
	}
	
	private void fillUserJobsSpinner() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("");
		
		// Still builds the adapter with only the placeholder when no jobs have loaded, so the
		// spinner is never left without one.
		if (AppConfiguration.jobs != null) {
			for (Job j : AppConfiguration.jobs) {
				list.add(j.getName());
			}
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 
				R.layout.spinner_item, R.id.label, list) {
			
			public View getView(int position, View v, ViewGroup parent) {
			
				if(v == null) {
					v = getActivity().getLayoutInflater().inflate(R.layout.spinner_item, null);
				}
			
				TextView spinnerItem = (TextView) v.findViewById(R.id.label);
				spinnerItem.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
				
				if(position == 0) {
					// Same offset scheme as the provinces: position 0 shows the hint, and position
					// n shows jobs.get(n - 1).
					spinnerItem.setText("Occupazione");
				} else {
					spinnerItem.setText(AppConfiguration.jobs.get(position - 1).getName());
				}
				
				return v;
			}
		};

		occupationField.setAdapter(adapter);
	}
	
	/**
	 * Copies every widget value into the fields even when validation fails. Only the first failing
	 * rule is toasted, in this order: missing fields, then terms, then privacy. Returns true only
	 * when every rule passes.
	 */
	private boolean checkFields() {
		name = nameField.getText().toString().trim();
		surname = surnameField.getText().toString().trim();
		sesso = sexButton.isChecked();
		citta = cityField.getText().toString().trim();
		
		int position = provField.getSelectedItemPosition();
		
		// Sends the province code rather than its name; for example, position 1 maps to
		// province.get(0).getSigla().
		if(position > 0) {
			provincia = province.get(position-1).getSigla();
		} else {
			provincia = "";
		}
		
		position = occupationField.getSelectedItemPosition();
		occupazione = "";
		
		// Stores the job id, not the displayed name; with no selection occupazione stays empty and
		// fails the check below.
		if(position > 0) {
			occupazione = AppConfiguration.jobs.get(position-1).getId();
		}
		
		checkCondizioni = condizioniCheck.isChecked();
		checkPrivacy = privacyCheck.isChecked();
		
		// After a pick this holds the dd/MM/yyyy text written by onDateSet.
		dataNascita = dataNascitaField.getText().toString().trim();
		
		boolean check = false;
		
		if(name == null || surname == null || citta == null || provincia == null 
				|| occupazione == null || dataNascita == null || name.length() == 0 
				|| surname.length() == 0 || citta.length() == 0 || provincia.length() == 0 
				|| occupazione.length() == 0 || dataNascita.length() == 0) {
			Toast.makeText(getActivity(), "Tutti i campi sono obbligatori", Toast.LENGTH_LONG).show();
		} else if(!checkCondizioni) {
			Toast.makeText(getActivity(), "Accettare le condizioni di utilizzo prima di continuare", Toast.LENGTH_LONG).show();
		} else if(!checkPrivacy) {
			Toast.makeText(getActivity(), "Accettare la normativa sulla privacy prima di continuare", Toast.LENGTH_LONG).show();
		} else {
		
			check = true;
		}
		
		return check;
	}
	
	@Override
	public void onClick(View v) {
		
		if(v == signupButton) {
			if(checkFields()) {
				loading = ProgressDialog.show(getActivity(), null, "Registrazione in corso");
			
				// The register call is asynchronous; its result arrives in onWSResponse or
				// onWSError, and either one dismisses this dialog.
				new WSManager(getActivity()).register(this, username, email, password, sesso ? "F" : "M", provincia, occupazione, dataNascita, name, surname, citta);
			}
		} else if(v == dataNascitaField) {
			showDatePickerDialog();
		} else if(v == condizioniText) {
			showTextDialog("Condizioni di utilizzo", getString(R.string.condizioni));
		} else if(v == privacyText) {
			showTextDialog("Informativa Privacy", getString(R.string.privacy));
		}
	}
	
	private void showTextDialog(String title, String text) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(title);

		builder.setMessage(text);
   		
   		// A null listener means Ok simply closes the dialog.
   		builder.setPositiveButton("Ok", null);
		
		builder.create().show();
	}

	@Override
	public void onWSResponse(String link, Object result) {
		// Dispatches on the link string, which must match the URL passed to callLink in onStart.
		if(link.equalsIgnoreCase("http://www.auto-portal.example/mobile/feed/jobs.json")) {
			JSONObject userJobs = ((JSONObject)result).optJSONObject("user_jobs");
			
			if(userJobs != null) {
				Iterator<String> i = userJobs.keys();
				// The cache is replaced only when the response has user_jobs. Each key becomes a
				// job id and each value its name, in the JSONObject's key order.
				AppConfiguration.jobs = new ArrayList<Job>();
				
				while(i.hasNext()) {
					String key = i.next();
					String val = userJobs.optString(key);
					
					AppConfiguration.jobs.add(new Job(key, val));
				}
			}

			fillUserJobsSpinner();
			
		} else if(link.equalsIgnoreCase("https://www.moto-portal.example/mobile/register.json")) {
			// A successful registration is handled here; optInt and optString yield 0 or an empty
			// string when a key is absent.
			int userId = ((JSONObject)result).optInt("id");
			String user = ((JSONObject)result).optString("username");
			String salt = ((JSONObject)result).optString("salt");
			
			PreferencesManager prefs = new PreferencesManager(getActivity());
			// Passes the returned username both as the first and second argument, along with the
			// salt.
			prefs.saveUserSettings(user, user, salt);
			
			Toast.makeText(getActivity(), "Registrazione effettuata con successo", Toast.LENGTH_LONG).show();
			
			// aggiorna menu
			if (FragmentsManager.getInstance().getMenuActualFragment() instanceof MenuFragment) {
				MenuFragment menu = (MenuFragment) FragmentsManager.getInstance().getMenuActualFragment();
				menu.reloadMenu();
			}
			
			Bundle args = new Bundle();
			
			// The registration flag plus the values captured by checkFields are passed to the
			// profile screen.
			args.putBoolean("registration", true);
			
			args.putString("email", email);
			args.putString("name", name);
			args.putString("surname", surname);
			args.putString("citta", citta);
			args.putString("datanascita", dataNascita);
			args.putString("provincia", provincia);
			args.putString("occupazione", occupazione);
			
			ProfileFragment profileFragment = new ProfileFragment();
			profileFragment.setArguments(args);

			FragmentsManager.getInstance().setContentFragment(profileFragment);
		}
		
		// Runs for either link, so both the jobs load and the registration end by closing the
		// loading dialog.
		loading.dismiss();
	}

	@Override
	public void onWSError(String link, String errorMessage) {
		// An error message of "500" is reported as an existing username or email; anything else
		// gets a generic retry message.
		if(errorMessage.equals("500")) {
			Toast.makeText(getActivity(), "Username e/o E-Mail già esistente", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity(), "Si è verificato un errore, riprovare.", Toast.LENGTH_LONG).show();
		}
		
		loading.dismiss();
	}

	private void showDatePickerDialog() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); 
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Opens at today's day and month fifteen years back; for example, a date in 2024 opens the
		// picker in 2009.
		dateDialog = new DatePickerDialog(getActivity(), this, year - 15, month, day);
		dateDialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int yearVal, int monthVal, int dayVal) {
		this.year = yearVal;
		// DatePicker months are zero-based, so one is added; picking 5 March 2008 gives monthVal 2
		// and the text "05/03/2008".
		this.month = monthVal + 1;
		this.day = dayVal;
		
		// Pads day and month to two digits so the text always has the form dd/MM/yyyy.
		dataNascitaField.setText(new StringBuilder()
				.append(this.day < 10 ? "0" + this.day : this.day).append("/")
				.append(this.month < 10 ? "0" + this.month : this.month).append("/")
				.append(this.year));
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Opens the picker when the birth-date field gains focus, as an alternative to tapping it.
		if(v == dataNascitaField && hasFocus) {
			showDatePickerDialog();
		}
	}
}
